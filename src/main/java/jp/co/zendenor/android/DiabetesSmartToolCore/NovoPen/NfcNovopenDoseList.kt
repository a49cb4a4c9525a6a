/*
 * Lists the doses read from a pen over NFC as checkable rows and saves the chosen rows as insulin
 * records. onCreate reads the pen id, dose count and raw log text from the launching intent. It
 * looks up the pen's product code, serial number and name, then parses the text into doseRows.
 * Depending on the mode, it drops doses already stored, then builds the list and the insulin
 * spinner. Row state lives in checkedMap and enabledMap, keyed by position. The adapter re-applies
 * both maps on each bind, and its click listeners write back to them. btnRegistdose saves rows
 * that are both enabled and checked, copying each row into the shared fields that saveDose reads.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.NovoPen

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.Spinner
import android.widget.TextView
import com.pelbera.digitalhealth.novopen.sdk.ScanFilter
import com.pelbera.digitalhealth.novopen.sdk.manager.ManagerFactory
import app.storage.DatabaseHelper
import app.db.InsulinRecord
import app.db.InsulinRecord2
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ColorItemAdapter
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ColorLabelItem
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.nfc.NfcBaseActivity

class NfcNovopenDoseList : NfcBaseActivity() {


    /**
     * Holds the launching intent. onCreate reads the extras from it, and BtnBack_Click reuses the
     * same object to start the scan screen.
     */
    private var intent: Intent? = null  //インテントを取得

    /**
     * Pen identifier from the systemid extra. It is the key for every queryColumn lookup and the
     * only entry in the NFC scan filter.
     */
    private var systemId: Long = 0
    private var firstTime: Long = 0
    /**
     * Number of dose entries to parse from doseLogText. removeDuplicateDoses lowers it to the
     * number of rows kept, and every later loop over doseRows, checkedMap and enabledMap runs from
     * 0 until this value.
     */
    private var doseCount = 0
    private var doseLogText: String? = null
    private var novopenText: String? = null
    private var novopenList = ArrayList<String>()

    /**
     * Set from the ProcessMode extra. In modeAdvanced, rows already stored start checked and then
     * get locked. In modeExtended, stored or older rows are dropped and the remaining rows are
     * checked.
     */
    private var processMode = 0
    private var listView: ListView? = null
    /**
     * These date, time and dose fields are scratch state: btnRegistdose fills them for one row
     * right before saveDose copies them into a record.
     */
    private var year = 0
    private var month = 0
    private var day = 0
    private var hour = 0
    private var minute = 0
    /**
     * Insulin id, name and hotcode follow the spinner selection and are applied to every row
     * saved.
     */
    private var insulinType = 0
    private var insulinName = ""
    private var doseAmount: Double? = 0.0
    private var hotcode = ""
    private var penName = ""
    private var productCode = ""
    private var serialNumber = ""
    private var registerDate = ""
    private var doseDateText = ""
    /**
     * Column 0 of the current dose row as a Long. isDuplicateDose compares it with stored
     * counters, so callers set it before calling.
     */
    private var doseId: Long = 0
    /**
     * Latest stored pen datetime for this serial number. removeDuplicateDoses treats it as a
     * 14-digit compact time string and drops rows that are not later than it.
     */
    private var lastDoseDate: String? = null
    private val tableName = "T_NOVOPEN_DATA"
    private val manager by lazy { ManagerFactory.getManager(this) }
    private var recordsLoaded = true
    /**
     * Each row appended by parseNovopenData holds uid, companyCode, productCode, extensionId and
     * lastInternalClockStart, in that order.
     */
    private var novopenRows = arrayOf<Array<String>>()
    /**
     * One array per dose: 0 secondsSinceInternalClockStart, 1 units (may be the text NaN), 2
     * penStatus as an integer code, 3 statusReporter, 4 doseTime in the text form that
     * toCompactDate parses.
     */
    private var doseRows = arrayOf<Array<String>>()
    /**
     * fromKeys and toViewIds are parallel arrays: key n of each row map is bound to view id n, so
     * check goes to the checkbox and img goes to the status image.
     */
    private val fromKeys = arrayOf("check","date","data","twarn","img")
    private val toViewIds = intArrayOf(ViewIds.doseCheckBox, ViewIds.doseDateText, ViewIds.doseDataText, ViewIds.doseWarningText, ViewIds.doseStatusImage)
    /**
     * Per-row checkbox and enabled state, keyed by position from 0 until doseCount. They outlive
     * the row views, which the list creates and reuses.
     */
    val checkedMap: MutableMap<Int, Boolean> = HashMap()
    val enabledMap: MutableMap<Int, Boolean> = HashMap()
    /**
     * Used only for its query methods: loading stored pen records, and the latest pen datetime and
     * insulin name for a serial number.
     */
    private val dbHelper = InsulinRecord()
    /**
     * Stored records with pen data, filled by loadDoseRecords and scanned by isDuplicateDose.
     */
    private val dbRecords = ArrayList<InsulinRecord>()
    /**
     * Parallel to the spinner items: index n holds the title of the insulin shown at spinner
     * position n.
     */
    private val hotcodeList = ArrayList<String>()
    private val insulinIds = ArrayList<Int>()
    private val insulinNames = ArrayList<String>()
    private var insulinSpinner: Spinner? = null


    /**
     * インスリンをデータベースに登録
     * @return 正常=true 異常=false
     */
    private fun saveDose(): Boolean {

        // Builds a new record from the shared fields and inserts it. Any exception, including a
        // null doseAmount or a failed insert, becomes false so the caller can show an error.
        return try {
            val insulinRecord = InsulinRecord()

            // 測定日時
            insulinRecord.year = year
            insulinRecord.month = month
            insulinRecord.day = day
            insulinRecord.measHour = hour
            insulinRecord.measMinute = minute

            // インスリン種類　タイトル
            insulinRecord.insulinId = insulinType
            insulinRecord.insulinName = insulinName
            insulinRecord.insulin = doseAmount!!

            // 血糖値
            insulinRecord.level = 0                                         // Level
            insulinRecord.clearFlg = 0
            insulinRecord.status = 0                                        // ステータス

            // 更新日時
            insulinRecord.syncEntDatetime = AppState.currentTimestamp()      // 登録日時
            insulinRecord.syncKeyDatetime = AppState.currentTimestamp()      // 更新日時

            insulinRecord.title = hotcode

            // ノボペン
            insulinRecord.novopenKbn = 1                                    // ノボペンデータあり
            insulinRecord.novopenName = penName                             // ノボペン名
            insulinRecord.novopenProductCode = productCode                  // ProductCode
            insulinRecord.novopenSerialNumber = serialNumber                // SerialNumber
            insulinRecord.novopenCounter = doseId                           // DoseID
            insulinRecord.novopenDatetime = doseDateText                    // 投与日時

            insulinRecord.insertRecord( AppState.mainDb )
            true
        } catch (e: Exception) {
            false
        }

    }


    /**
     * チェックボックスの状態を復元する
     */
    private fun restoreCheckStates() {

        // Runs three passes over the rows. adapter.getView is called with no convertView, so each
        // call builds a fresh view that is not the one on screen. What lasts is the value written
        // into enabledMap and checkedMap, which MyAdapter.getView applies when the visible rows
        // are bound.
        if (doseCount != 0) {

            val adapter = listView?.adapter as MyAdapter //リストビューアダプタ取得

            // 高度モードの場合は、チェック済みのチェックボックスを無効化
            if (processMode == AppConstants.modeAdvanced) {

                // In advanced mode, a box checked at this point marks a row that onCreate found
                // already stored, so locking it keeps it out of the save loop.
                for (i in 0 until doseCount) {

                    val view = adapter.getView(i, null, listView!!)
                    val ch = view.findViewById<View>(ViewIds.doseCheckBox) as CheckBox

                    //チェックされているチェックボックスの無効化
                    Log.d(NfcNovopenDoseList::class.java.simpleName, "($i)ch.isChecked=" + ch.isChecked)
                    if (ch.isChecked) {

                        enabledMap[i] = false
                        ch.isEnabled = enabledMap[i]!!
                    }
                }
            }

            //ステータスに応じてチェックボックスを無効化
            for (i in 0 until doseCount) {

                val view = adapter.getView(i, null, listView!!)
                val ch = view.findViewById<View>(ViewIds.doseCheckBox) as CheckBox

                // Status 16 and 512 always lock the row, and 32 locks it only when units is NaN.
                // Status 1 leaves the row enabled, any other nonzero code locks it, and 0 changes
                // nothing. For example, status 32 with units 2.5 stays selectable.
                val mer = doseRows[i][2].toInt()
                if (mer != 0) {

                    if (mer == 16 || mer == 512) {

                        enabledMap[i] = false
                        ch.isEnabled = enabledMap[i]!!

                    } else if (mer == 32) {

                        if (doseRows[i][1]!! == "NaN") {
                            enabledMap[i] = false
                            ch.isEnabled = enabledMap[i]!!
                        }

                    } else if (mer == 1) {
                        //正常に記録
                    } else {
                        //エラーまたは未設定のものを無効化
                        enabledMap[i] = false
                        ch.isEnabled = enabledMap[i]!!
                    }
                }
            }

            //追加からのインテントの場合に、追加されたデータのみチェックボックスをオン
            for (i in 0 until doseCount) {

                val view = adapter.getView(i, null, listView!!)
                val ch = view.findViewById<View>(ViewIds.doseCheckBox) as CheckBox
                val mer = doseRows[i][2].toInt()
                // This local holds column 1, the units, not the dose id.
                val doseid = doseRows[i][1]!!

                //エラーまたは未設定の行はチェック無し
                if (mer == 0 || mer != 0 && doseid != "NaN") {

                    //追加処理であれば、チェックを入れる
                    if (processMode == AppConstants.modeExtended) {

                        ch.isChecked = true
                        checkedMap[i] = ch.isChecked
                    }
                }
            }
        }
    }


    /**
     * 重複データの判別
     * @param position 参照データの位置
     * @return true:重複する false:重複しない
     */
    private fun isDuplicateDose(position: Int): Boolean {

        // A stored record matches when it carries pen data and its product code, serial number and
        // counter equal the productCode, serialNumber and doseId fields, and its insulin equals
        // this row's units. Only the units come from position; the caller must set the other three
        // fields.
        val size = dbRecords!!.size
        for ( i in 0 until size ) {

            //ノボペンデータを持っていて
            if ( dbRecords!![i].novopenKbn != 0 ) {
                //ProductCodeとSerialNumberとDoseIdが一致すれば
                if ( dbRecords!![i].novopenProductCode == productCode &&
                    dbRecords!![i].novopenSerialNumber == serialNumber &&
                    dbRecords!![i].novopenCounter == doseId
                ) {
                    //Insulinも一致していれば重複しているため、Trueを返す
                    val value = if ( doseRows[position][1] == "NaN" ) {
                        // NaN units are compared as 0.0, so a stored dose of 0.0 with the same
                        // keys counts as a duplicate. The match uses exact Double equality.
                        0.0
                    } else {
                        doseRows[position][1]!!.toDouble()
                    }
                    if ( dbRecords!![i].insulin == value ) {
                        return true
                    }
                }
            }

        }
        return false
    }


    /**
     * YYYYMMddHHmmssに変換
     * @return 日付文字列
     */
    private fun toCompactDate(doseDateText: String): String {

        // Parses text with day name, month name, time, numeric zone and year in US locale. It
        // reformats the result in the default time zone, and a parse failure throws to the caller.
        val sdf = SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US)
        val date = sdf.parse(doseDateText)

        // The fixed 14-digit output lets removeDuplicateDoses compare two of these strings with
        // compareTo and get time order.
        val df = SimpleDateFormat("yyyyMMddHHmmss")
        return df.format(date)
    }


    /**
     * yyyy/MM/dd(E)<改行>HH:mmに変換
     * @return 日付文字列
     */
    private fun toDisplayDate(doseDateText: String): String {

        val sdf = SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US)
        val date = sdf.parse(doseDateText)

        // The day-of-week name uses the default locale, and the newline splits the date and the
        // time over two lines in the row's date view.
        val df = SimpleDateFormat("yyyy/MM/dd(E)\nHH:mm")
        return df.format(date)
    }


    /**
     * ノボペンデータをフォーマットし、ノボペン行リストに展開
     */
    private fun parseNovopenData() {

        // Each value is the text after its key plus one character, up to the next newline. The
        // offset is the key length plus one: uid has 3 letters, so +4, and lastInternalClockStart
        // has 22, so +23. Searches start at 0, so the first occurrence of each key wins.
        val noPenText = novopenText!!

        // UID取得
        var start = noPenText.indexOf("uid", 0) + 4
        var end = noPenText.indexOf("\n", start)
        val uid = noPenText.substring(start, end)

        // CompanyCode取得
        start = noPenText.indexOf("companyCode", 0) + 12
        end = noPenText.indexOf("\n", start)
        val companyCode = noPenText.substring(start, end)

        // ProductCode取得
        start = noPenText.indexOf("productCode", 0) + 12
        end = noPenText.indexOf("\n", start)
        // This local shadows the productCode field; the field keeps the value set by queryColumn.
        val productCode = noPenText.substring(start, end)

        // ExtensionId取得
        start = noPenText.indexOf("extensionId", 0) + 12
        end = noPenText.indexOf("\n", start)
        val extensionId = noPenText.substring(start, end)

        // LastInternalClockStart時刻取得
        start = noPenText.indexOf("lastInternalClockStart", 0) + 23
        end = noPenText.indexOf("\n", start)
        val lastInternalClockStart = noPenText.substring(start, end)

        // ノボペン行リストに追加
        novopenRows = novopenRows.plus(arrayOf(uid, companyCode, productCode, extensionId, lastInternalClockStart))

        // ドーズログフォーマット
        // 各項目は直前のドーズログの終端から検索する
        var end2 = 0
        // end2 carries the search start: each entry's fields are searched for after the previous
        // entry's closing brace, so iteration i reads the i-th entry. doseCount must not exceed
        // the number of entries in the text.
        for (i in 0 until doseCount) {

            val doseLogText = this.doseLogText!!

            // デートタイム
            val start2 = doseLogText.indexOf("secondsSinceInternalClockStart", end2) + 31
            val stop2 = doseLogText.indexOf("\n", start2)
            val secondsSinceInternalClockStart = doseLogText.substring(start2, stop2)

            // データ
            val start3 = doseLogText.indexOf("units", end2) + 6
            val stop3 = doseLogText.indexOf("\n", start3)
            val units = doseLogText.substring(start3, stop3)

            // ペンステータス
            val start4 = doseLogText.indexOf("penStatus", end2) + 10
            val stop4 = doseLogText.indexOf("\n", start4)
            val penStatus = doseLogText.substring(start4, stop4)

            // ステータスリポータ
            val start5 = doseLogText.indexOf("statusReporter", end2) + 15
            val stop5 = doseLogText.indexOf("\n", start5)
            val statusReporter = doseLogText.substring(start5, stop5)

            // doseTime
            val start6 = doseLogText.indexOf("doseTime", end2) + 9
            // doseTime ends at a closing brace rather than a newline, and that brace position
            // becomes the search start for the next entry.
            end2 = doseLogText.indexOf("}", start6)
            val doseTime = doseLogText.substring(start6, end2)

            doseRows = doseRows.plus(arrayOf(secondsSinceInternalClockStart, units, penStatus, statusReporter, doseTime))
        }
    }


    @SuppressLint("SimpleDateFormat")
    private fun currentDateText(): String {
        // 現在日時を取得する
        val calendar = Calendar.getInstance()
        val date = calendar.time
        // The pattern starts with a space, so the returned text begins with one.
        val sdf = SimpleDateFormat(" yyyy/MM/dd HH:mm")
        return sdf.format(date)
    }

    /**
     * Tableの記録を読み込み
     * @param systemid
     * @param dataDetail
     * @return dataDetailの内容
     */
    private fun queryColumn(systemid: Long, dataDetail: String): String {
        // Opens a helper for each call and closes it in finally. It returns the first column of
        // the first matching row; no row, or any exception, gives an empty string.
        return try {
            // Connect to database
            val dbHelper = DatabaseHelper(applicationContext, "")
            try {
                val fvdb = dbHelper.readableDatabase
                fvdb.rawQuery("select $dataDetail from $noOpenDataTag where system_id=$systemid", null).use { cursor ->
                    val numRows = cursor.count
                    if (numRows > 0) {
                        cursor.moveToFirst()
                        cursor.getString(0)
                    } else {
                        ""
                    }
                }
            } finally {
                dbHelper.close()
            }
        } catch (e: Exception) {
            Log.e("selectData", e.toString())
            ""
        }
    }


    /**
     * 重複のないデータを生成する
     * (注)以下の条件を満たすすべてのデータは省かれる
     *     1)ProductCodeとSerialNumberとDoseIdがDBにあって かつ インスリン注入量が一致
     *     2)直近のインスリン画面記録情報の投与時間以前
     */
    private fun removeDuplicateDoses() {

        // Keeps a row only when it is not a duplicate and, if lastDoseDate is known, its compact
        // time is strictly later. A row at exactly lastDoseDate gets compareTo 0 and is dropped;
        // one a second later gets a positive result and is kept.
        var noDuplicateRows = arrayOf<Array<String>>()
        var count: Int = 0

        // クラス宣言doseRowsからの１行読み込み
        for (i in 0 until doseCount) {

            // クラス宣言変数に読み込み
            doseId = doseRows[i][0]!!.toLong()
            doseDateText = toCompactDate(doseRows[i][4]!!)

            // 重複個所の判別
            val duplicate: Boolean = isDuplicateDose(i)
            val lastDoseDate = this.lastDoseDate

            // 重複個所以外のデータを無限長配列(noDuplicateRows)に追い出す。
            if(    !(                                                        //「重複または過去と判別されたデータ」以外のデータを追い出す。
                       duplicate                                             // 1)重複または
                    || (lastDoseDate != null && toCompactDate(doseRows[i][4]!!).compareTo(lastDoseDate) <= 0)    // 2)過去か同じタイミングの記録日時データ
                )
            )
            {
                noDuplicateRows = noDuplicateRows.plus(doseRows[i])
                count++
            }
        }

        // 一度doseRowsを初期化(空)にして
        doseRows = arrayOf()

        // 重複のないdoseRowsを無限長配列(noDuplicateRows)から再代入する
        for (i in 0 until count) {
            doseRows = doseRows.plus(noDuplicateRows[i])
        }

        // 重複のないdoseCountを改めて代入する
        doseCount = count
    }


    /**
     * 戻るボタン
     */
    fun BtnBack_Click(view: View?) {
        try {
            // Reuses the incoming intent, so its extras go back to the scan screen along with
            // ProcessMode. Any exception is ignored, and if it happens before finish the screen
            // stays open.
            intent!!.putExtra("ProcessMode", processMode)
            //インテントを設定
            intent!!.setClassName( packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.NovoPen.NfcNovopenScan")
            //次画面を起動
            startActivity(intent!!)
            finish()
        } catch (e: Exception) {
            // Exceptionは利用されない
        }
    }


    /**
     * 登録ボタン
     */
    fun btnRegistdose(view: View?) {

        // Shows one of two dialogs. If no enabled row is checked, it shows a notice and returns.
        // Otherwise it asks for confirmation, and the Yes handler does the saving.
        try {
            //データ未選択時にはアラートを出して終了させる
            var isCheck = false
            // Loops over enabledMap and also reads checkedMap. Both maps hold the same keys, 0
            // until doseCount, set in onCreate, so the !! holds. Only rows that are both enabled
            // and checked are saved below.
            for ((key, value) in enabledMap) {
                if (value && checkedMap.get(key)!!) { isCheck = true }
            }

            if ( !(isCheck) ) {
                val builder  = AlertDialog.Builder( this )
                builder.setTitle( StringIds.registerTitle )
                builder.setMessage( StringIds.noSelectionMessage )
                builder.setPositiveButton( "OK" ) { dialog, whichButton -> }
                builder.show()
                return
            }

            // 選択したデータを読み込み、パラメータに入れる。
            // その内容をsaveDoseを実行して保存。
            val builder = AlertDialog.Builder( this )
            builder.setIcon( 0 )
            builder.setTitle( StringIds.registerTitle )
            builder.setMessage( StringIds.registerConfirmMessage )
            builder.setPositiveButton( StringIds.dialogYes ) { dialog, whichButton ->

                // 選択した配列化されたデータ行情報を読み込み、保存
                for (i in 0 until doseCount) {
                    if (enabledMap[i]!!) {
                        if (checkedMap.get(i)!!) {
                            // Units of NaN parse to Double.NaN rather than throwing.
                            doseAmount = doseRows[i][1]!!.toDouble()

                            val temp = toCompactDate(doseRows[i][4]!!)
                            // Slices the 14-digit compact time: 0..4 year, 4..6 month, 6..8 day,
                            // 8..10 hour, 10..12 minute. Seconds are not used.
                            year = temp.substring(0, 4).toInt()
                            month = temp.substring(4, 6).toInt()
                            day = temp.substring(6, 8).toInt()

                            hour = temp.substring(8, 10).toInt()
                            minute = temp.substring(10, 12).toInt()

                            //項目を設定
                            doseId = doseRows[i][0]!!.toLong()
                            doseDateText = toCompactDate(doseRows[i][4]!!)

                            //保存処理
                            val result = saveDose()
                            // On the first failure, an error dialog is shown and the handler
                            // returns. Rows saved before it stay in the database, and the
                            // completion dialog is not shown.
                            if (!result) {
                                val builder = AlertDialog.Builder(this)
                                builder.setTitle(StringIds.errorTitle)
                                builder.setMessage(StringIds.saveErrorMessage)
                                builder.setPositiveButton("OK") { dialog, whichButton -> }
                                builder.show()
                                return@setPositiveButton
                            }
                        }
                    }
                }
                val builder2 = AlertDialog.Builder( this )
                builder2.setTitle( StringIds.registerCompleteTitle )
                builder2.setMessage( StringIds.registerCompleteMessage )
                // The screen closes only from this dialog's OK, and touching outside the dialog
                // cannot dismiss it.
                builder2.setPositiveButton( "OK" ) { dialog, whichButton -> finish() }
                builder2.show().setCanceledOnTouchOutside( false )
            }
            builder.setNegativeButton( StringIds.dialogNo ) { dialog, whichButton -> }
            builder.show()

        } catch (e: Exception) {
            // Exceptionは利用されない
        }
    }


    fun doseListCboxClick(view: View?) {
        // 未使用
    }


    fun showCautionDialog(position: Int?) {

        // Called from the status image click in MyAdapter. A status of 0 shows nothing. For 32 the
        // text depends on whether units is NaN, and codes not listed reuse the NaN text of 32.
        val mer = doseRows[position!!][2]!!.toInt()
        if (mer != 0) {
            try {
                //ステータスを取得してダイアログに表示
                var caution = ""
                when (mer) {
                    1 -> caution = resources.getString( StringIds.novopenListCaution23 )
                    4 -> caution = resources.getString( StringIds.novopenListCaution31 )
                    16 -> caution = resources.getString( StringIds.novopenListCaution12 )
                    32 -> caution = if ( doseRows[position][1] == "NaN" ) {
                        resources.getString( StringIds.novopenListCaution4A )
                    } else {
                        resources.getString( StringIds.novopenListCautionWithUnits )
                    }
                    512 -> caution = resources.getString( StringIds.novopenListCaution11 )
                    1024 -> caution = resources.getString( StringIds.novopenListCaution32 )
                    else -> caution = resources.getString( StringIds.novopenListCaution4A )
                }

                val diagMecgs = AlertDialog.Builder( this )
                diagMecgs.setTitle( StringIds.cautionTitle )
                diagMecgs.setMessage( caution )
                diagMecgs.setPositiveButton( "OK" ) { dialog, whichButton -> }
                diagMecgs.show()
            } catch (er: Exception) {
                er.message
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {

        // Order matters below. The intent extras must be read before parseNovopenData, and
        // queryColumn must fill productCode and serialNumber before isDuplicateDose runs.
        // loadDoseRecords must fill dbRecords before removeDuplicateDoses, and the maps and list
        // adapter must exist before restoreCheckStates.
        super.onCreate(savedInstanceState)

        // インテント取得
        intent = getIntent()

        // レイアウト設定
        setContentView(LayoutIds.novopenDoseList)

        // インテントから値を取得
        systemId = intent!!.getLongExtra("systemid", 0)
        firstTime = intent!!.getLongExtra("firsttime", 0)
        doseCount = intent!!.getIntExtra("dosesize", 0)
        doseLogText = intent!!.getStringExtra("doselog")
        novopenText = intent!!.getStringExtra("novopen")
        // The cast needs the listnovopen extra to be present; a missing extra makes it throw.
        novopenList = intent!!.getStringArrayListExtra("listnovopen") as ArrayList<String>

        processMode = intent!!.getIntExtra("ProcessMode", 0)

        val pens = listOf(systemId)
        // Starts a scan limited to this one pen, passing the current time in milliseconds.
        manager.startNfcScan(this, ScanFilter.withRegisteredNovoPensAndDoseLog(pens), System.currentTimeMillis())

        productCode = queryColumn(systemId, "product_code")
        serialNumber = queryColumn(systemId, "selial_number")
        penName = queryColumn(systemId, "pen_name")
        registerDate = queryColumn(systemId, "register_date")

        // 受信時刻表示用
        val txtRTime = this.findViewById<TextView>(ViewIds.receiveTimeText)
        txtRTime.text = currentDateText()

        // 件数表示用
        val txtDoseCount = this.findViewById<TextView>(ViewIds.doseCountText)
        txtDoseCount.text = doseCount.toString()

        // ペン名表示
        val txtPenName = this.findViewById<TextView>(ViewIds.penNameText)
        txtPenName.text = queryColumn(systemId, "pen_name")
        txtPenName.isEnabled = false

        // 構造データのパースと行リスト化
        parseNovopenData()

        // With no doses, the duplicate checks, maps and list are all skipped; restoreCheckStates
        // later does nothing for the same reason.
        if ( doseCount != 0 ) {

            // SerialNumberで直近の投与日時を取得
            lastDoseDate = dbHelper.getLatestNovopenDatetime(serialNumber)

            // インスリン記録をすべて読み込み
            loadDoseRecords()

            // 処理モード変数が「追加処理」の場合
            // 重複のないデータを生成
            if (processMode == AppConstants.modeExtended) {
                // Only extended mode shrinks the rows, so the count text is refreshed to match.
                removeDuplicateDoses()
                txtDoseCount.text = doseCount.toString()
            }

            // count==0ならばダミー表示に切り替え
            if (doseCount == 0) {

                // ダミー表示
                val txtView = this.findViewById<View>(ViewIds.noDataText) as TextView
                txtView.visibility = TextView.VISIBLE

                val button = this.findViewById<View>(ViewIds.registerButton) as Button
                button.isEnabled = false

            } else {

                val txtView = this.findViewById<View>(ViewIds.noDataText) as TextView
                txtView.visibility = TextView.GONE

                val button = this.findViewById<View>(ViewIds.registerButton) as Button
                button.isEnabled = true
            }

            // チェックボックスとデータ行のリスティングと展開
            val dataList = ArrayList<HashMap<String, Any>>()
            // Both maps get an entry for every row before any lookup, which the !! reads in
            // btnRegistdose and restoreCheckStates rely on.
            checkedMap.clear()
            enabledMap.clear()
            for (i in 0 until doseCount) {
                checkedMap[i] = false //未チェック
                enabledMap[i] = true //選択可能

            }
            for (i in 0 until doseCount) {

                //項目を設定
                doseId = doseRows[i][0]!!.toLong()
                // isDuplicateDose needs doseId set for this row.
                doseDateText = toCompactDate(doseRows[i][4]!!)

                // 重複判別及びチェックをオンに
                var isList: Boolean = false
                // In advanced mode, rows already stored start checked, and restoreCheckStates then
                // locks them.
                if (processMode == AppConstants.modeAdvanced) {
                    if (isDuplicateDose(i)) {
                        checkedMap[i] = true // チェックオン
                        isList = true
                    }
                }

                val item = HashMap<String, Any>()

                // 日付文字列変更
                val temp = toDisplayDate(doseRows[i][4]!!)

                // 処理モードが「高度モード」の場合のみチェックボックスをチェック
                val mer = doseRows[i][2]!!.toInt()
                item["date"] = temp
                item["data"] = doseRows[i][1]!!
                item["check"] = processMode == AppConstants.modeAdvanced && isList

                // Status 0 gets no image or warning, and 16 and 512 get the error image and the
                // warning. Status 1 and 32 get the info image only, and any other code gets the
                // info image and the warning. The enabled rules for the same codes are in
                // restoreCheckStates.
                if (mer != 0) {
                    if (mer == 16 || mer == 512) {
                        item["img"] = DrawableIds.statusError
                        item["twarn"] = resources.getString(StringIds.novopenListWarning)
                    } else if (mer == 32) {
                        item["img"] = DrawableIds.statusInfo
                    } else if (mer == 1) {
                        item["img"] = DrawableIds.statusInfo
                    } else {
                        item["img"] = DrawableIds.statusInfo
                        item["twarn"] = resources.getString(StringIds.novopenListWarning)
                    }
                }
                dataList.add(item)
            }

            // アダプタ生成
            listView = this.findViewById<View>(ViewIds.doseListView) as ListView
            val adapter = MyAdapter(this, dataList, LayoutIds.novopenDoseListRow, fromKeys, toViewIds)
            listView?.adapter = adapter
        }

        // インスリンスピナーの表示を格納するリスト
        val dbRecords2 = ArrayList<InsulinRecord2>()
        val dbHelper2 = InsulinRecord2()
        dbHelper2.loadAll( dbRecords2 )

        hotcodeList.clear()

        // 無記入データ(=削除データ)を除く
        var i = dbRecords2.size - 1
        while (i >= 0) {
            if (dbRecords2[i].insulinName == "") {
                dbRecords2.removeAt(i)
            }
            i--
        }

        // インスリンスピナーの表示を格納する配列の生成
        val sArray = arrayOfNulls<ColorLabelItem>( dbRecords2.size )
        for (i in sArray.indices) {
            sArray[i] = ColorLabelItem()
        }

        // インスリン情報の初期化
        insulinIds.clear()
        insulinNames.clear()
        insulinType = 0
        insulinName = ""
        hotcode = ""

        var isDisp2 = 0

        for (j in dbRecords2.indices ) {

            // インスリンレコード情報の保存
            insulinIds.add( dbRecords2[j].recordId )
            insulinNames.add( dbRecords2[j].insulinName )

            // HOTcodeリスト
            hotcodeList.add( dbRecords2[j].title )

            // インスリンスピナーの表示を設定
            sArray[j]!!.count = dbRecords2[j].recordId
            sArray[j]!!.label = dbRecords2[j].insulinName
            sArray[j]!!.color = dbRecords2[j].color2

            // インスリンスピナーの初期項目を選択
            // デフォルトを表示する項目でない場合、最初の項目を選択
            if ( dbRecords2[j].defaultDisp == InsulinRecord2.ultraFastDefaultDisp || j == 0 ) {
                insulinType = sArray[j]!!.count
                insulinName = sArray[j]!!.label
                hotcode = dbRecords2[j].title
                isDisp2 = j
            }
        }

        // カスタムアダプタ生成 (Spinner オブジェクトの設定)
        insulinSpinner = this.findViewById<View>(ViewIds.insulinSpinner) as Spinner
        val adapter2 = ColorItemAdapter(this, LayoutIds.spinnerColorItem, sArray)
        insulinSpinner!!.adapter = adapter2

        // 直近のインスリン注入の種類を取得
        val latestInsulinName = dbHelper.getLatestInsulinName( serialNumber )

        // 参照データがある場合
        if ( latestInsulinName != null ) {
            // 直近のインスリン注入種類をInsulinSpinnerに表示
            val size = dbRecords2.size
            for (i in 0 until size) {
                if (dbRecords2[i].insulinName == latestInsulinName) {
                    isDisp2 = i
                    break
                }
            }
        }

        // インスリンスピナーのデフォルト値変更、設定したデフォルト値から
        insulinSpinner!!.setSelection(isDisp2)

        // 選択時のイベントリスナー
        insulinSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected( parent: AdapterView<*>, view: View, position: Int, id: Long ) {
                // 選択中の項目を取得
                val spinner2 = parent as Spinner
                // position can index hotcodeList because that list was filled in the same order as
                // the spinner items.
                val item = spinner2.selectedItem as ColorLabelItem
                insulinType = item.count
                insulinName = item.label
                hotcode = hotcodeList[position]
            }
            override fun onNothingSelected( parent: AdapterView<*>? ) {}
        }

        // チェックボックスの状態を復元する
        restoreCheckStates()

    }


    fun loadDoseRecords() {

        // Refills dbRecords from the stored pen records. On failure the dialog does not block, so
        // onCreate goes on with whatever was loaded, and the screen closes only when OK is
        // pressed.
        dbRecords!!.clear()

        // dbRecordsにレコードを読み込み
        recordsLoaded = dbHelper.loadNovopenRecords( dbRecords )

        if (!recordsLoaded) {
            val builder = AlertDialog.Builder( this )
            builder.setTitle( StringIds.errorTitle )
            builder.setMessage( StringIds.loadErrorMessage )
            builder.setPositiveButton( "OK" ) { dialog, whichButton ->
                // データベースがエラーのため、本画面を終了する
                finish()
            }
            builder.show()
        }
    }

    /**
     * Doseテーブルに読み込んだデータをListに展開
     */
    private inner class MyAdapter(
        context: Context?,
        data: List<Map<String, Any>>,
        resource: Int,
        from: Array<String>,
        to: IntArray?
    ) : SimpleAdapter(context, data, resource, from, to) {

        /**
         * Row views are reused for other positions, so the checked and enabled state is re-applied
         * from the maps on each bind, overriding what the check key bound.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

            val view: View = super.getView( position, convertView, parent )

            //チェックボックス
            val cb = view.findViewById<View>( ViewIds.doseCheckBox ) as CheckBox

            //ステータス画像
            val bt = view.findViewById<View>( ViewIds.doseStatusImage ) as ImageView

            //データ項目のチェックボックスの状態を復元
            if (checkedMap[position] != null) {
                cb.isChecked = checkedMap[position]!!
            }

            //チェックボックスの有効状態を復元
            if (enabledMap[position] != null) {
                cb.isEnabled = enabledMap.get(position)!!
            }

            // ステータス・イメージのオン時処理
            bt.setOnClickListener{ showCautionDialog(position) }

            //チェックボックスのオンオフ
            cb.setOnClickListener {
                // チェックボックス状態を保存
                checkedMap[position] = cb.isChecked
            }
            return view
        }
    }

}
