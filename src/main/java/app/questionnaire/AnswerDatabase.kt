/*
 * Reads and writes questionnaire answers and results in the KibunChk database. On construction it
 * chooses the database folder from MetaSetting and opens a writable handle through the shared
 * KibunDatabaseHelper. Every method goes through a nullable database, so a missing handle gives no
 * change and a count of 0. Answers are keyed by question number, so callers insert a new answer
 * and update an existing one.
 */
package app.questionnaire

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.db.MetaSetting
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState

class AnswerDatabase(context: Context) {

    private val database: SQLiteDatabase?

    private val answerTable: String = "T_KIBUN_QUE_ANSWER"
    private val resultTable: String = "T_KIBUN_RESULT"

    /**
     * MetaSetting must be loaded first, because its dataSaveKbn value picks the path prefix used
     * to open the database.
     */
    init {
        val metaSetting = MetaSetting()
        metaSetting.loadFromDb()

        // Save type 2 keeps the database under AppState.dataDirPath
        val dbPath = if (metaSetting.dataSaveKbn == 2) {
            "${AppState.dataDirPath}/"
        } else {
            ""
        }

        // obtain reuses the first helper it built. A different dbPath passed later has no effect
        // until KibunDatabaseHelper.closeInstance is called.
        val helper = KibunDatabaseHelper.obtain(context, dbPath)
        this.database = helper?.writableDatabase
    }

    /**
     * que_no is the primary key, so inserting a question number that is already stored fails;
     * SQLiteDatabase.insert reports that with -1, not an exception. Use updateAnswer for such
     * rows.
     */
    fun insertAnswer(queNo: Int, ansNo: Int, point: Int) {
        try {
            val values = ContentValues()
            values.put("que_no", queNo)
            values.put("ans_no", ansNo)
            values.put("point", point)
            database?.insert(answerTable, null, values)
        } catch (ex: Exception) {
            ex.message
        }
    }

    /**
     * Errors are caught here and not passed back to the caller.
     */
    fun insertResult(resNo: Int, resDate: String?, total: Int, queVersion: Int) {
        try {
            val values = ContentValues()
            values.put("res_no", resNo)
            values.put("res_date", resDate)
            values.put("total", total)
            values.put("que_version", queVersion)
            database?.insert(resultTable, null, values)
        } catch (ex: Exception) {
            ex.message
        }
    }

    fun clearAnswers() {
        database?.delete(answerTable, null, null)
    }

    /**
     * que_no is the primary key, so the result is 0 or 1 and tells whether an answer exists yet.
     * Any exception also gives 0.
     */
    fun countAnswers(queNo: Int): Int {
        return try {
            var count = 0
            database?.query(
                answerTable,
                arrayOf("que_no", "ans_no", "point"),
                "que_no=?",
                arrayOf(queNo.toString()),
                null, null, null
            )?.let {
                count = it.count
                it.close()
            }
            count
        } catch (_: Exception) {
            0
        }
    }

    /**
     * The ans_no is read only when exactly one row matches. For example, a stored row (3, 2, 5)
     * returns 2 for question 3. No row, a null database or an exception all return 0.
     */
    fun findAnswer(queNo: Int): Int {
        return try {
            val record = arrayOfNulls<String>(3)
            database?.query(
                answerTable,
                arrayOf("que_no", "ans_no", "point"),
                "que_no=?",
                arrayOf(queNo.toString()),
                null, null, null
            )?.let { cursor ->
                val count = cursor.count
                cursor.moveToFirst()
                if (count == 1) {
                    record[0] = cursor.getString(0)
                    record[1] = cursor.getString(1)
                    record[2] = cursor.getString(2)
                }
                cursor.close()
            }
            if (record[1] != null) record[1]!!.toInt() else 0
        } catch (_: Exception) {
            0
        }
    }

    /**
     * Appends each answer row to aryAns as three strings, in the order que_no, ans_no, point, and
     * returns the row count. If an exception stops the loop, rows already appended stay in the
     * list and 0 is returned.
     */
    fun loadAnswers(aryAns: ArrayList<Array<String>>): Int {
        return try {
            var count = 0
            database?.query(
                answerTable,
                arrayOf("que_no", "ans_no", "point"),
                null, null, null, null, null
            )?.let { cursor ->
                count = cursor.count
                cursor.moveToFirst()
                for (i in 0 until count) {
                    aryAns.add(arrayOf(cursor.getString(0), cursor.getString(1), cursor.getString(2)))
                    cursor.moveToNext()
                }
                cursor.close()
            }
            count
        } catch (ex: Exception) {
            ex.message
            0
        }
    }

    /**
     * Sorting by res_no descending with a limit of "1" picks only the newest result. For example,
     * with res_no 1, 2 and 5 stored, row 5 is picked. resData needs at least four slots. The
     * return value is 1 when a row was copied, and 0 otherwise.
     */
    fun loadLatestResult(resData: Array<String>): Int {
        return try {
            var count = 0
            database?.query(
                resultTable,
                arrayOf("res_no", "res_date", "total", "que_version"),
                null, null, null, null, "res_no desc", "1"
            )?.let { cursor ->
                count = cursor.count
                cursor.moveToFirst()
                for (i in 0 until count) {
                    resData[0] = cursor.getString(0)
                    resData[1] = cursor.getString(1)
                    resData[2] = cursor.getString(2)
                    resData[3] = cursor.getString(3)
                    cursor.moveToNext()
                }
                cursor.close()
            }
            count
        } catch (_: Exception) {
            0
        }
    }

    /**
     * Changes only the row whose que_no matches. If no such row exists, nothing is written and no
     * error is raised.
     */
    fun updateAnswer(queNo: Int, ansNo: Int, point: Int) {
        try {
            val values = ContentValues()
            values.put("que_no", queNo)
            values.put("ans_no", ansNo)
            values.put("point", point)
            database?.update(answerTable, values, "que_no=?", arrayOf(queNo.toString()))
        } catch (ex: Exception) {
            ex.message
        }
    }
}
