/*
 * Exposes two Java-callable static database helpers that never use the database argument: running
 * SQL throws UnsupportedOperationException for any input, and the transaction query answers false.
 */
package app.db.compat

import android.annotation.SuppressLint
import androidx.sqlite.db.SupportSQLiteDatabase

object SqliteCompat {
    // Not supported: always throws.
    @JvmStatic
    fun execSQL(
        database: SupportSQLiteDatabase?,
        sql: String,
        @SuppressLint("ArrayReturn") args: Array<Any?>?,
    ) {
        throw UnsupportedOperationException()
    }

    // Always reports false.
    @JvmStatic
    fun isInTransaction(database: SupportSQLiteDatabase?): Boolean {
        return false
    }
}
