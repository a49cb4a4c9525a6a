/*
 * Edits or deletes one registered pen. onCreate reads the product code, serial number, system id
 * and name from the launching intent and fills the four text views, taking the register date from
 * T_NOVOPEN_DATA by system id. It also starts an NFC scan through the SDK manager. While the user
 * types, the activity watches the name field and rolls back names that validatePenName reports as
 * typeFirst. btnChange validates the name, checks it against the other pens, writes it and closes
 * the screen. btnDeletet removes the table row and then the SDK registration. Each database method
 * opens its own DatabaseHelper.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.NovoPen

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.TextView

import com.pelbera.digitalhealth.novopen.sdk.Manager
import com.pelbera.digitalhealth.novopen.sdk.ScanFilter
import com.pelbera.digitalhealth.novopen.sdk.manager.ManagerFactory

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.nfc.NfcBaseActivity

import app.storage.DatabaseHelper

class NfcNovopenEdit : NfcBaseActivity(), TextWatcher {
    /**
     * Holds the launching intent. It is read once in onCreate and stays null until then.
     */
    private var intent: Intent? = null
    private var productCode: String? = null
    private var serialNumber: String? = null
    /**
     * This is the key for every query, update and delete on this screen. It stays 0 if the intent
     * has no "Sid" extra.
     */
    private var systemId: Long = 0
    private var penName: String? = null
    private val tableName = "T_NOVOPEN_DATA"

    // 戻るボタンの処理
     fun BtnBack_Click(v: View) {
        try {
            finish()
        } catch (e: Exception) {
        }
    }

     /**
      * Holds the last name that was accepted while typing. beforeTextChanged writes it, and the
      * error dialog in onTextChanged uses it to restore the field. It is null until the first
      * edit.
      */
     private var savedPenName: String? = null

    /**
     * Only logs the text; validation happens in the other two callbacks.
     */
    override fun afterTextChanged(s: Editable) {
        val edNovoPen: TextView = findViewById(ViewIds.txt_penname)
        Log.d("NovoPen aTextChanged", "KeyCode=$s -> " + edNovoPen.text)
    }
    /**
     * At this point both s and the field hold the text before the edit. The text is saved only if
     * it does not validate as typeFirst, so a rejected name never becomes the fallback.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        val edNovoPen: TextView = findViewById(ViewIds.txt_penname)
        Log.d("NovoPen bTextChanged", "KeyCode=$s -> " + edNovoPen.text)
        // ペン名保管

        val nvPenName = NfcNovopenRegist().validatePenName(edNovoPen.text.toString())
        if (nvPenName != AppConstants.typeFirst) {
            savedPenName = s.toString()
        }
    }
    /**
     * Checks the new text after each change. Only typeFirst is rejected here; the other validation
     * results are checked only when btnChange runs. Restoring savedPenName changes the text again,
     * so these callbacks run once more with a value that was not typeFirst when it was saved.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        val edNovoPen: TextView = findViewById(ViewIds.txt_penname)
        Log.d("NovoPen TextChanged", "KeyCode=$s -> " + edNovoPen.text)
        // ペン名入力チェック
        val nvPenName = NfcNovopenRegist().validatePenName(edNovoPen.text.toString())
        if (nvPenName == AppConstants.typeFirst) {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(StringIds.novopen_dialog_error_title)
                .setMessage(StringIds.novopen_dailog_error_name1)
                .setPositiveButton("OK") { _: DialogInterface, _: Int ->
                    // 保管していたテキストに差し替える
                    edNovoPen.text = savedPenName
                }
                .show()
            return
        }
    }
    // 変更ボタンの処理
     fun btnChange(v: View) {
        // Runs four checks in order: empty name, validatePenName, duplicate name, then the
        // database update. The first check that fails shows an error dialog and returns. On
        // success, a dialog that cannot be cancelled closes the activity when OK is pressed. Any
        // exception is caught and no dialog is shown.
        try {
            // ペン名項目取得
            val edNovoPen: TextView = findViewById(ViewIds.txt_penname)
            var strMsg = ""
            // ペン名の未入力チェック
            if (edNovoPen.text.toString() == "") {
                AlertDialog.Builder(this).setTitle(StringIds.novopen_dialog_error_title).setMessage(StringIds.novopen_error_empty_name)
                    .setPositiveButton("OK") { _: DialogInterface, _: Int -> }.show()
                return
            }
            // ペン名入力チェック
            val nvPenName = NfcNovopenRegist().validatePenName(edNovoPen.text.toString())
            // Turns the validation result into its error message. A result other than the four
            // known types leaves strMsg empty, and the dialog still appears.
            if (nvPenName != AppConstants.typeNone) {
                if (nvPenName == AppConstants.typeFirst) {
                    strMsg = resources.getString(StringIds.novopen_dailog_error_name1)
                } else if (nvPenName == AppConstants.typeSecond) {
                    strMsg = resources.getString(StringIds.novopen_dailog_error_name2)
                } else if (nvPenName == AppConstants.typeThird) {
                    strMsg = resources.getString(StringIds.novopen_dailog_error_name3)
                } else if (nvPenName == AppConstants.typeFourth) {
                    strMsg = resources.getString(StringIds.novopen_dailog_error_name4)
                }
                AlertDialog.Builder(this).setTitle(StringIds.novopen_dialog_error_title).setMessage(strMsg)
                    .setPositiveButton("OK") { _: DialogInterface, _: Int -> }.show()
                return
            }
            // ペン名の重複チェック
            val recCount = countByPenName(edNovoPen.text.toString())
            if (recCount != 0) {
                AlertDialog.Builder(this).setTitle(StringIds.novopen_dialog_error_title).setMessage(StringIds.novopen_error_duplicate_name)
                    .setPositiveButton("OK") { _: DialogInterface, _: Int -> }.show()
                return
            }
            // ペン名のDB更新
            val ans = updatePenName(systemId, edNovoPen.text.toString())
            if (!ans) {
                var strMsg2: String
                strMsg2 = resources.getString(StringIds.novopen_error_update)
                AlertDialog.Builder(this).setTitle(StringIds.novopen_dialog_error_title).setMessage(strMsg2)
                    .setPositiveButton("OK"
                    ) { _: DialogInterface, _: Int -> }.show()
                return
            } else {
                AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(StringIds.novopen_change_title)
                    .setMessage(StringIds.novopen_change_message)
                    .setPositiveButton("OK") { _: DialogInterface, _: Int ->
                        finish()
                    }
                    .show()
            }

            // この画面を閉じて、NfcNovopenListが表示されます
        } catch (e: Exception) {
            val message = e.message
        }
    }

    // 削除ボタンの処理
     fun btnDeletet(v: View) {
        try {
            val here: Context = this
            AlertDialog.Builder(this)
                .setIcon(0)
                .setTitle(StringIds.novopen_delete_title)
                .setMessage(StringIds.novopen_delete_message)
                .setPositiveButton(StringIds.yes) { _: DialogInterface, _: Int ->
                    // 削除を実行
                    val ans = deleteRecord(systemId)
                    if (ans) {
                        // Novopen公式SDKの登録を削除
                        manager.deleteRegisteredNovoPen(systemId)
                        try {
                            AlertDialog.Builder(here).setTitle(StringIds.novopen_deleted_title)
                                .setMessage(StringIds.novopen_deleted_message)
                                .setPositiveButton("OK"
                                ) { _: DialogInterface, _: Int ->
                                    finish()
                                }
                                .show()
                        } catch (e: Exception) {
                            val message = e.message
                        }
                    } else {
                        try {
                            AlertDialog.Builder(here).setTitle(StringIds.novopen_dialog_error_title).setMessage(StringIds.novopen_error_delete)
                                .setPositiveButton("OK"
                                ) { _: DialogInterface, _: Int -> }
                                .show()
                        } catch (e: Exception) {
                            val message = e.message
                        }
                    }
                }
                .setNegativeButton(StringIds.no) { _: DialogInterface, _: Int -> }
                .show()

        } catch (e: Exception) {
            val message = e.message
        }
    }

    /**
     * Created on first use, which is the startNfcScan call in onCreate. The same instance is used
     * later for deleteRegisteredNovoPen.
     */
    private val manager: Manager by lazy { ManagerFactory.getManager(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.nfc_novopen_edit)

        intent = getIntent()  //Intentを取得
        val scanFilter = ScanFilter.withOnlyUnregisteredNovoPensAndNoDoseLog()
        manager.startNfcScan(this, scanFilter)

        // 選択されたNPenの情報を取得
        productCode = intent?.getStringExtra("Pcode");      //Intentに保存された情報を取得
        serialNumber = intent?.getStringExtra("Snumber");
        // getIntent is used just before this line, so the non-null assertion holds here. A missing
        // "Sid" extra gives 0.
        systemId = intent?.getLongExtra("Sid", 0)!!;
        penName = intent?.getStringExtra("NPname");

        var edNovoPen: TextView = findViewById(ViewIds.txt_pnum)
        edNovoPen.text = productCode;
        edNovoPen = findViewById(ViewIds.txt_snum)
        edNovoPen.text = serialNumber;
        // Comes back empty when no row exists for systemId or the query fails.
        var edString = queryRegisterDate(systemId);
        edNovoPen = findViewById(ViewIds.txt_dtime)
        edNovoPen.text = edString;
        edNovoPen = findViewById(ViewIds.txt_penname)
        edNovoPen.text = penName;
        // The watcher is attached after the initial name is set, so loading the screen does not
        // trigger validation or the error dialog.
        edNovoPen.addTextChangedListener(this)
    }

    /**
     * Counts rows that have the given name and a different system_id than the pen being edited.
     * Both values are bound as query arguments. On an exception the error is logged and 0 is
     * returned, which lets the duplicate check pass.
     */
    private fun countByPenName(penName: String): Int {
        var rcnt = 0
        try {
            val helper = DatabaseHelper(applicationContext, "")
            val db = helper.readableDatabase
            var query = "select * from $tableName where pen_name= ? and system_id <> ? "
            val cursor = db.rawQuery(query, arrayOf(penName, systemId.toString()))
            rcnt = cursor.count
            cursor.close()
            helper.close()
        } catch (e: Exception) {
            Log.e("selectData", e.toString())
        }

        return rcnt
    }
    /**
     * The Long id is put straight into the SQL text, so only digits enter the query. Returns
     * register_date from the first matching row, or "" when there is no row or an exception
     * occurs.
     */
    private fun queryRegisterDate(system_id: Long): String {
        var quryStr = ""
        try {
            val helper = DatabaseHelper(applicationContext, "")
            val db = helper.readableDatabase
            // register_date
            val query = "select register_date from $tableName where system_id=$system_id"
            val cursor = db.rawQuery(query, null)
            if (cursor.count > 0) {
                cursor.moveToFirst()
                quryStr = cursor.getString(0)
            }
            cursor.close()
            helper.close()
        } catch (e: Exception) {
            Log.e("selectData", e.toString())
        }
        return quryStr
    }
    /**
     * Sets pen_name on every row whose system_id matches. The query variable holds the column name
     * first and then the where clause. The method returns false only if an exception is caught.
     */
    private fun updatePenName(system_id: Long, penName: String): Boolean {
        var query = ""
        try {
            val helper = DatabaseHelper(applicationContext, "")
            val db = helper.writableDatabase
            query = "pen_name"
            val cv = ContentValues()
            cv.put(query, penName)
            query = "system_id = ?"
            val whereArgs = arrayOf(system_id.toString())
            db.update(tableName, cv, query, whereArgs)
        } catch (e: Exception) {
            Log.e("updateData", e.toString())
            return false
        }
        return true
    }
    /**
     * Deletes every row whose system_id matches. It returns true even if no row was deleted and
     * false only when an exception is caught.
     */
    private fun deleteRecord(system_id: Long): Boolean {
        var query = ""
        try {
            val helper = DatabaseHelper(applicationContext, "")
            val db = helper.writableDatabase
            query = "system_id = ?"
            val whereArgs = arrayOf(system_id.toString())
            db.delete(tableName, query, whereArgs)
        } catch (e: Exception) {
            Log.e("deleteData", e.toString())
            return false
        }
        return true
    }
}
