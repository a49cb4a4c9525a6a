/*
 * Lists the registered pens from the SDK. onCreate starts an NFC scan and sets the layout.
 * onResume resets loadState, subscribes modelConsumer and asks the manager to reload the pens. The
 * consumer shows the list for the first usable model, and showPens then unsubscribes, so later
 * models are ignored until the next resume. Each name comes from T_NOVOPEN_DATA by system id, or
 * from the serial number if no name is found. Tapping a row opens NfcNovopenEdit with that pen's
 * details, and delete-all clears the table and then the SDK registrations.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.NovoPen

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import com.pelbera.digitalhealth.novopen.sdk.Manager
import com.pelbera.digitalhealth.novopen.sdk.ScanFilter
import com.pelbera.digitalhealth.novopen.sdk.SdkError
import com.pelbera.digitalhealth.novopen.sdk.SdkModel
import com.pelbera.digitalhealth.novopen.sdk.SdkModelConsumer
import com.pelbera.digitalhealth.novopen.sdk.manager.ManagerFactory

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.nfc.NfcBaseActivity

import app.storage.DatabaseHelper

class NfcNovopenList : NfcBaseActivity() {
    private var intent: Intent? = null
    /**
     * 0 means the list has not been built since the last onResume, and 1 means showPens has run.
     */
    private var loadState = 0
    private var penName: String? = null

    /**
     * Clears the SDK registrations only if the table delete succeeded. On success, pressing OK
     * closes the list. On failure, an error dialog is shown and the screen stays open.
     */
    private fun confirmDeleteAll(here: NfcNovopenList, dialog: DialogInterface, which: Int) {
        val ans = here.deleteAllData()
        if (ans) {
            here.manager.deleteAll()
            AlertDialog.Builder(here).setTitle(StringIds.novopen_deleted_title).setMessage(StringIds.novopen_deleted_message)
                .setPositiveButton("OK"
                ) { _: DialogInterface, _: Int -> here.finish() }
                .show()
        } else {
            AlertDialog.Builder(here).setTitle(StringIds.novopen_dialog_error_title).setMessage(StringIds.novopen_error_delete)
                .setPositiveButton("OK"
                ) { _: DialogInterface, _: Int -> }
                .show()
        }
    }

    private fun onDeleteAllCancelled(dialog: DialogInterface, which: Int) {
        // Do nothing
    }


    // 戻るボタンの処理
    fun BtnBack_Click(v: View) {
        try {
            finish()
        } catch (e: Exception) {
        }
    }

    // 全消去ボタンの処理
    fun btnAlldelete(v: View) {
        try {
            val here: NfcNovopenList = this
            AlertDialog.Builder(this).setIcon(0).setTitle(StringIds.novopen_alldelete_title).setMessage(StringIds.novopen_alldelete_message)
                .setPositiveButton(StringIds.yes) { dialog: DialogInterface, which: Int ->
                    confirmDeleteAll(here, dialog, which)
                }
                .setNegativeButton(StringIds.no) { dialog: DialogInterface, which: Int ->
                    onDeleteAllCancelled(dialog, which)
                }
                .show()

        } catch (e: Exception) {
            val message = e.message
        }
    }

    /**
     * Removes every row from the table. Returns true unless an exception is thrown.
     */
    private fun deleteAllData(): Boolean {
        try {
            val helper: DatabaseHelper = DatabaseHelper(applicationContext, "")
            val db: SQLiteDatabase = helper.writableDatabase
            db.execSQL("delete from $tableName;")
            return true
        } catch (e: java.lang.Exception) {
            Log.e("deleteAllData", e.toString())
        }
        return false
    }

    /**
     * Created on first use, the startNfcScan call in onCreate. The same instance handles
     * subscribing, reloading and deleteAll.
     */
    private val manager: Manager by lazy { ManagerFactory.getManager(this) }
    private val tableName: String = "T_NOVOPEN_DATA"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent = getIntent()  //Intentを取得
        val scanFilter = ScanFilter.withOnlyUnregisteredNovoPensAndNoDoseLog()
        manager.startNfcScan(this, scanFilter)

        setContentView(LayoutIds.nfc_novopen_list)
    }

    // SDKコンシューマーの定義
    private val modelConsumer: SdkModelConsumer = object : SdkModelConsumer {
        // Handles two cases. An initialized model with no pens builds an empty list, disables
        // delete-all and shows the no-pen text. A model with pens builds the list even if it is
        // not initialized, enables delete-all and hides that text. Because of the loadState check,
        // at most one branch runs per resume. Example: the first model after onResume has 2 pens,
        // so only the second branch runs.
        override fun accept(model: SdkModel?) {
            Log.d("<>NfcNovopenList : ", "accept")
            model?.let {
                Log.d("<>NfcNovopenList : ", "let")
                if (loadState == 0 && model.isInitialized && model.registeredNovoPens.size == 0) {
                    loadState = 1
                    showPens(it)
                    val btnDelAll: Button = findViewById(ViewIds.btn_alldelete)
                    btnDelAll.isEnabled = false
                    val textMsg: TextView = findViewById(ViewIds.txt_no_pen)
                    textMsg.visibility = View.VISIBLE
                }
                if (model.registeredNovoPens.size != 0) {
                    if (loadState == 0) {
                        loadState = 1
                        showPens(it)
                        val btnDelAll: Button = findViewById(ViewIds.btn_alldelete)
                        btnDelAll.isEnabled = true
                        val textMsg: TextView = findViewById(ViewIds.txt_no_pen)
                        textMsg.visibility = View.GONE
                    }
                }
            }
        }

        // Errors are only logged, and the list stays as it was.
        override fun onError(error: SdkError) {
            Log.d("<>NfcNovopenList : ", "onError")
        }
    }

    override fun onResume() {
        super.onResume()

        // Resetting this lets the list rebuild each time the screen returns, for example after a
        // rename in NfcNovopenEdit.
        loadState = 0
        // SDKコンシューマーの登録
        manager.subscribe(modelConsumer)
        // SDKのペン一覧の更新
        manager.reloadRegisteredNovoPens()
    }

    override fun onPause() {
        super.onPause()
        Log.d("<>NfcNovopenList : ", "onPause")
        // SDKコンシューマーの登録解除
        manager.unsubscribe(modelConsumer)
    }

    /**
     * Unsubscribes first, so each resume renders only one model. The names array is built in the
     * same order as registeredNovoPens, so a list position indexes both.
     */
    fun showPens(sdkModel: SdkModel) {
        manager.unsubscribe(modelConsumer)

        var farray: Array<String> = arrayOf()

        val penCount = sdkModel.registeredNovoPens.size
        for (i in 0..<penCount) {
            // ペン名取得
            penName = queryPenName(sdkModel.registeredNovoPens[i].systemId);

            // queryPenName returns "" when there is no row or the query fails, and then the serial
            // number is shown instead.
            if (penName == "") {
                penName = sdkModel.registeredNovoPens[i].serialNumber.toString()
            }
            farray = farray + penName.toString()
        }

        val ListView = findViewById<ListView>(ViewIds.list_novopen)
        val adapter = ArrayAdapter(this, LayoutIds.novopen_list_item, farray)

        // リストビューにアダプタをセット
        ListView.setAdapter(adapter)

        // Reuses the intent that launched this activity. It adds the Pcode, Snumber, Sid and
        // NPname extras that NfcNovopenEdit reads, then points the intent at that class. NPname
        // gets the displayed text, which may be the fallback serial number.
        ListView.onItemClickListener = AdapterView.OnItemClickListener { parent: AdapterView<*>?, clickedView: View?, position: Int, id: Long ->
            if (sdkModel.registeredNovoPens.size == 0) return@OnItemClickListener
            // Product Codeの設定
            intent?.putExtra("Pcode", sdkModel.registeredNovoPens[position].productCode.toString())
            // Serial Numberの設定
            intent?.putExtra("Snumber", sdkModel.registeredNovoPens[position].serialNumber)
            // System ID の設定
            intent?.putExtra("Sid", sdkModel.registeredNovoPens[position].systemId)
            // Pen Name の設定
            intent?.putExtra("NPname", farray[position])
            // インテントのターゲット情報を構築
            intent?.setClassName(packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.NovoPen.NfcNovopenEdit")
            // インテントを実行
            startActivity(intent)
        }
    }

    /************************************************************
     * データベースからペン名を取得
     *
     * 引数  : Long システムID
     * 戻値  :　String ペン名
     * その他 :
     */
    private fun queryPenName(system_id: Long): String {
        // Returns pen_name from the first matching row, or "" when there is no row or an exception
        // occurs. cursor.use closes the cursor in either case.
        var penName = ""
        try {
            val helper: DatabaseHelper = DatabaseHelper(applicationContext, "")
            val db: SQLiteDatabase = helper.readableDatabase
            val query = "select pen_name from $tableName where system_id=$system_id"
            val cursor: Cursor = db.rawQuery(query, null)
            cursor.use {
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    penName = cursor.getString(0)
                }
            }
        } catch (e: Exception) {
            Log.e("selectData", e.toString())
        }
        return penName
    }

}
