/*
 * Runs a scan-and-import flow for clinical exam data. On creation it opens a QR scanner. The
 * scanned text goes to a DeviceResultParser, which calls back into this activity through the
 * ParserListener methods. Those callbacks either open an input screen pre-filled with the parsed
 * JSON, or write the parsed values into VariousTable and Hba1cRecord rows in AppState.mainDb.
 * Every path ends in a dialog whose OK button, or a started input screen, finishes the activity.
 * In the restricted build, a SyncActivity runs after saving and then shows the completion dialog
 * through CompletionCallback.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import app.checkup.DeviceResultParser
import app.checkup.ParserListener
import app.checkup.SyncActivity
import app.db.Hba1cRecord
import app.db.VariousTable
import com.google.zxing.integration.android.IntentIntegrator
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.QRCodeCaptureActivity
import org.json.JSONObject

/**
 * Registered as the parser's listener in onActivityResult, so every ParserListener override below
 * runs on this instance in response to one scanned payload.
 */
class QRInput : Activity(), ParserListener {

    /**
     * Holds only the dialog from the most recent showProgress call, so hideProgress dismisses that
     * one.
     */
    private var progressDialog: ProgressDialog? = null


    /**
    Handle complete process
     */
    private fun showFinishDialog() {
        // Used by both save paths and by CompletionCallback; its OK button finishes the activity,
        // so it marks the end of a successful import.
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(resources.getString(StringIds.saveCompleteTitle))
        alertDialog.setMessage(resources.getString(StringIds.saveCompleteMessage))
        alertDialog.setPositiveButton("OK") { _, _ -> finish() }
        alertDialog.show()
    }

    /**
    Set and start activity result of QR code
     */
    fun startQrScan() {

        // Requests only QR codes from camera 0, with no beep, no saved barcode image and an
        // unlocked orientation, using QRCodeCaptureActivity as the scanner screen; the result
        // comes back through onActivityResult.
        val integrator = IntentIntegrator(this)
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
        integrator.setPrompt(getString(StringIds.scanPrompt))
        integrator.setCameraId(0)
        integrator.setBeepEnabled(false)
        integrator.setBarcodeImageEnabled(false)
        integrator.setOrientationLocked(false)
        integrator.setCaptureActivity(QRCodeCaptureActivity::class.java)
        integrator.initiateScan()

    }

    /**
     * on create: start scanning right away
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The scanner opens as soon as the activity is created, so this activity shows no screen
        // of its own before scanning.
        startQrScan()
    }

    /**
     * on Activity Result
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {

        try {

            // Returns null when the request code is not the scanner's, so any other activity
            // result falls through to the superclass below.
            val result =
                IntentIntegrator.parseActivityResult(requestCode, resultCode, intent)

            if (result != null) {
                // Null contents means no code was read, for example when the scanner was backed
                // out of, so the activity closes without parsing.
                if (result.contents == null) {
                    finish()
                } else {
                    // A fresh parser is made for each scan; from here on, control returns to this
                    // activity only through the listener callbacks.
                    val deviceParser = DeviceResultParser()
                    deviceParser.setListener(this)
                    deviceParser.submitData(result.contents)
                }
            } else {
                super.onActivityResult(requestCode, resultCode, intent)
            }

        } catch (qe: Exception) {
            qe.message
        }

    }

    /**
     * on resume
     */
    override fun onResume() {
        super.onResume()
    }

    /**
     * on pause
     */
    override fun onPause() {
        super.onPause()
    }

    /**
     * check if network is available
     */
    override fun isNetworkAvailable(): Boolean {

        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network counts as offline; the dialog's OK then finishes the activity, and
        // false is returned to the caller.
        if (cm.activeNetworkInfo == null) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(this.resources.getString(StringIds.networkErrorMessage))
            builder.setPositiveButton("OK") { _, _ -> finish() }
            builder.show()
            return false
        } else {
            return true
        }
    }


    /**
     * show progress dialog
     */
    override fun showProgress() {

        // Each call builds a new spinner dialog and replaces the stored reference.
        progressDialog = ProgressDialog(this)
        progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog?.setMessage(resources.getString(StringIds.progressMessage))
        progressDialog?.setCancelable(false)
        progressDialog?.setCanceledOnTouchOutside(true)
        progressDialog?.show()

    }

    /**
     * hide progress dialog
     */
    override fun hideProgress() {

        // The safe call makes this a no-op when showProgress was never called.
        progressDialog?.dismiss()

    }

    /**
     * parse and open input form from abbott
     */
    override fun openInputFromAbbott(mAbbottData: JSONObject?) {

        try {

            val intent = Intent(Intent.ACTION_MAIN)
            val packageName = AppConstants.packageName
            // The restricted build opens the InputList screen and the other builds open the Input
            // screen; both receive the same extras.
            val className = if (AppState.isRestrictedBuild()) {
                "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.InputList"
            } else {
                "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.Input"
            }
            intent.setClassName(packageName, className)

            // A null argument fails at the non-null assertion, and a missing key throws; either
            // exception is caught below, so the activity just finishes without opening a screen.
            val date = mAbbottData!!.getString("date")

            // Expects a dash-separated year-month-day value of at least ten characters: characters
            // 0–3 are the year, 5–6 the month and 8–9 the day, skipping the separators at indexes
            // 4 and 7. For example, month text "04" becomes the integer 4.
            val Period = date.substring(0, 4)
            val Year = Period.toInt()
            val Period2 = date.substring(5, 7)
            val Month = Period2.toInt()
            val Period3 = date.substring(8, 10)
            val Day = Period3.toInt()

            // The input screen is started in a new task because this activity finishes right after
            // starting it.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("Year", Year)
            intent.putExtra("Month", Month)
            intent.putExtra("Day", Day)
            intent.putExtra("Cflg", 1)

            val tempTable = app.db.VariousTable()
            // Checks the parsed date against VariousTable; the flag sent below tells the input
            // screen whether that date already has data.
            val exists = tempTable.hasDataOnDate(Year, Month, Day)

            if (exists) {
                // For this source, 5 means a record exists on the date and 4 means none does.
                intent.putExtra("IqviaCheck", 5)
            } else {
                intent.putExtra("IqviaCheck", 4)
            }

            // The whole parsed JSON is passed on as a string, so the input screen can read its own
            // fields from it.
            intent.putExtra("IqviaData", mAbbottData.toString())

            startActivity(intent)

        } catch (e: Exception) {
            e.message
        }

        // Runs whether or not the launch succeeded, so this activity never stays open after this
        // callback.
        finish()

    }

    /**
     * parse and open input form from medical
     */
    override fun openInputFromMedical(mMedicalData: JSONObject?) {
        // With no parsed data, the input screen is opened without any date extras.
        if (mMedicalData == null) {
            try {

                val intent = Intent(Intent.ACTION_MAIN)
                val packageName = AppConstants.packageName
                if (AppState.isRestrictedBuild()) {
                    //日付選択せずに入力
                    intent.setClassName(packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.InputList")

                    // Value 3 marks an open without a date; both build branches send the same
                    // value.
                    intent.putExtra("IqviaCheck", 3)

                } else {
                    //日付選択せずに入力
                    intent.setClassName(packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.Input")

                    intent.putExtra("IqviaCheck", 3)
                }

                startActivity(intent)

            } catch (e: Exception) {
                e.message
            }

            finish()


        } else {
            try {

                val intent = Intent(Intent.ACTION_MAIN)
                val packageName = AppConstants.packageName
                if (AppState.isRestrictedBuild()) {
                    intent.setClassName(packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.InputList")
                } else {
                    intent.setClassName(packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.Input")
                }

                // Unlike the other source, this date is read from "checkup_date" and has no
                // separators.
                val date = mMedicalData.getString("checkup_date")

                // Expects at least eight digits in year-month-day order with no separators:
                // characters 0–3 are the year, 4–5 the month and 6–7 the day. For example, the
                // month digits "12" become 12.
                val Period = date.substring(0, 4)
                val Year = Period.toInt()
                val Period2 = date.substring(4, 6)
                val Month = Period2.toInt()
                val Period3 = date.substring(6, 8)
                val Day = Period3.toInt()

                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("Year", Year)
                intent.putExtra("Month", Month)
                intent.putExtra("Day", Day)
                intent.putExtra("Cflg", 1)

                val tempTable = app.db.VariousTable()
                val exists = tempTable.hasDataOnDate(Year, Month, Day)

                // For this source, 2 means a record exists on the date and 1 means none does.
                if (exists) {
                    intent.putExtra("IqviaCheck", 2)
                } else {
                    intent.putExtra("IqviaCheck", 1)
                }

                intent.putExtra("IqviaData", mMedicalData.toString())

                startActivity(intent)

            } catch (e: Exception) {
                e.message
            }

            finish()

        }

    }


    /**
     * show error dialog
     */
    override fun showErrorDialog(deviceResultParser: DeviceResultParser?) {

        val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
        // Reached when the parser reports an unreadable scan; OK closes the activity, so the user
        // must reopen it to scan again.
        alertDialog.setMessage(resources.getString(StringIds.readErrorMessage))
        alertDialog.setPositiveButton("OK") { _, _ -> finish() }
        alertDialog.show()

    }


    /**
     * validate data and save
     */
    override fun validateAndSave(deviceResultParser: DeviceResultParser?) {

        try {

            // Counts as no data only when all seventeen fields checked here are empty strings. The
            // dialog below does not finish the activity. A null parser throws at the assertion and
            // is reported through the save-error dialog at the end.
            if (deviceResultParser!!.value01 == "" &&
                deviceResultParser.value02 == "" &&
                deviceResultParser.value03 == "" &&
                deviceResultParser.value18 == "" &&
                deviceResultParser.value04 == "" &&
                deviceResultParser.value05 == "" &&
                deviceResultParser.value06 == "" &&
                deviceResultParser.value07 == "" &&
                deviceResultParser.value08 == "" &&
                deviceResultParser.value09 == "" &&
                deviceResultParser.value10 == "" &&
                deviceResultParser.value11 == "" &&
                deviceResultParser.value12 == "" &&
                deviceResultParser.value13 == "" &&
                deviceResultParser.value14 == "" &&
                deviceResultParser.value15 == "" &&
                deviceResultParser.value17 == ""
            ) {
                // OK only closes the dialog and leaves this activity open.
                val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
                alertDialog.setMessage(resources.getString(StringIds.noDataMessage))
                alertDialog.setPositiveButton("OK") { _, _ -> }
                alertDialog.show()

            } else {

                // Both records are filled from the same parser: VariousTable takes the measurement
                // values and Hba1cRecord takes the HbA1c value.
                val TVariousDt = VariousTable()
                TVariousDt.loadFromRecord(deviceResultParser)

                val THba1cDt = Hba1cRecord()
                THba1cDt.loadFromSource(deviceResultParser)

                // The overwrite prompt appears if either table already has a record on the parsed
                // date; a conflict in one table is enough.
                val chkFlg: Boolean =
                    ((TVariousDt.existsOnMeasDate()) || (THba1cDt.existsOnDate()))

                // Data already exists for this date: ask before overwriting
                if (chkFlg) {

                    val alert: AlertDialog.Builder = AlertDialog.Builder(this)

                    alert.setTitle(resources.getString(StringIds.overwriteConfirmTitle))
                    alert.setMessage(resources.getString(StringIds.overwriteConfirmMessage))

                    // This handler runs after validateAndSave has returned, when Yes is tapped, so
                    // the surrounding try/catch does not cover any exception thrown inside it.
                    alert.setPositiveButton(
                        resources.getString(StringIds.buttonYes)
                    ) { _, _ ->

                        val inVar = VariousTable()

                        // A separate query object is keyed by the parsed date so that the stored
                        // row can be loaded without touching the values to be saved.
                        inVar.setYear(TVariousDt.year9)
                        inVar.setMonth(TVariousDt.month9)
                        inVar.setDay(TVariousDt.day)

                        // Returns whether an active stored row was loaded into inVar; the update
                        // and delete paths below need both this and existsOnMeasDate to be true.
                        val existResultVar = inVar.loadActiveByMeasDate()

                        // Sixteen fields decide the VariousTable action. value18 is left out
                        // because it decides only the HbA1c action below. Any non-empty field
                        // writes the record; if all are empty, the stored record is marked
                        // deleted.
                        if (!(deviceResultParser.value01 == "") ||
                            !(deviceResultParser.value02 == "") ||
                            !(deviceResultParser.value03 == "") ||
                            !(deviceResultParser.value04 == "") ||
                            !(deviceResultParser.value05 == "") ||
                            !(deviceResultParser.value06 == "") ||
                            !(deviceResultParser.value07 == "") ||
                            !(deviceResultParser.value08 == "") ||
                            !(deviceResultParser.value09 == "") ||
                            !(deviceResultParser.value10 == "") ||
                            !(deviceResultParser.value11 == "") ||
                            !(deviceResultParser.value12 == "") ||
                            !(deviceResultParser.value13 == "") ||
                            !(deviceResultParser.value14 == "") ||
                            !(deviceResultParser.value15 == "") ||
                            !(deviceResultParser.value17 == "")
                        ) {
                            // If a row exists on the date but could not be loaded as active,
                            // neither branch writes anything.
                            if ((inVar.existsOnMeasDate())) {
                                //Update
                                if (existResultVar) {
                                    // An update keeps the stored row's id, level, clearFlg and
                                    // sync key time, and refreshes only the sync entry time to
                                    // now.
                                    TVariousDt.setRecordId(inVar.recordId)
                                    TVariousDt.setLevel(inVar.level)
                                    TVariousDt.setClearFlg(inVar.clearFlg)
                                    TVariousDt.setSyncEntDatetime(AppState.currentTimestamp())
                                    TVariousDt.setSyncKeyDatetime(inVar.syncKeyDatetime)

                                    //Update
                                    TVariousDt.updateRecord(AppState.mainDb)
                                }

                            } else {

                                //Insert Flag
                                TVariousDt.setLevel(0)
                                TVariousDt.setClearFlg(0)
                                TVariousDt.setStatus(0)
                                // A new row gets both sync timestamps set to the same current
                                // time.
                                TVariousDt.setSyncEntDatetime(AppState.currentTimestamp())
                                TVariousDt.setSyncKeyDatetime(AppState.currentTimestamp())

                                //Create
                                TVariousDt.insertRecord(AppState.mainDb)

                            }


                        } else {

                            //Delete
                            if ((inVar.existsOnMeasDate())) {
                                // The delete path needs only the stored record id; markDeleted is
                                // called instead of a physical delete, as the "Flag Update"
                                // comment states.
                                if (existResultVar) {
                                    TVariousDt.setRecordId(inVar.recordId)

                                    //Flag Update
                                    TVariousDt.markDeleted(AppState.mainDb)
                                }
                            }

                        }

                        // The HbA1c check mirrors the VariousTable one, using the year, month and
                        // day taken from THba1cDt.
                        val inHb = Hba1cRecord()

                        inHb.year = THba1cDt.year4
                        inHb.month = THba1cDt.month4
                        inHb.day = THba1cDt.day4

                        val existDat =
                            inHb.loadByDate(THba1cDt.year4, THba1cDt.month4, THba1cDt.day4)

                        // Only value18 decides the HbA1c action: non-empty writes the record,
                        // empty marks any stored record deleted.
                        if (!(deviceResultParser.value18 == "")) {
                            //HbA1cが存在する場合
                            if ((inHb.existsOnDate())) {
                                if (existDat) {
                                    // Unlike the VariousTable update, the status is also reset to
                                    // 0 here.
                                    THba1cDt.setRecordId(inHb.recordId)
                                    THba1cDt.setLevel(inHb.level)
                                    THba1cDt.setClearFlg(inHb.clearFlg)
                                    THba1cDt.setStatus(0)
                                    THba1cDt.setSyncEntDatetime(AppState.currentTimestamp())
                                    THba1cDt.setSyncKeyDatetime(inHb.syncKeyDatetime)

                                    THba1cDt.updateRecord(AppState.mainDb)
                                }

                            } else {

                                //Insert HbA1c
                                //Write to field and insert
                                THba1cDt.setLevel(0)
                                THba1cDt.setClearFlg(0)
                                THba1cDt.setStatus(0)
                                THba1cDt.setSyncEntDatetime(AppState.currentTimestamp())
                                THba1cDt.setSyncKeyDatetime(AppState.currentTimestamp())

                                // The new HbA1c record is written with replaceRecord rather than
                                // insertRecord.
                                THba1cDt.replaceRecord(AppState.mainDb)

                            }

                        } else {

                            //HbA1cが存在し、既存データがある場合
                            if (inHb.existsOnDate()) {

                                // As with VariousTable, a record that exists on the date but did
                                // not load leaves the table unchanged.
                                if (existDat) {

                                    //Flag Update
                                    THba1cDt.setRecordId(inHb.recordId)
                                    THba1cDt.markDeleted(AppState.mainDb)

                                }
                            }

                        }

                        // Non-restricted builds finish right after the completion dialog.
                        // Restricted builds configure a sync first, and CompletionCallback shows
                        // the same dialog once the sync completes.
                        if (!AppState.isRestrictedBuild()) {
                            showFinishDialog()
                        } else {
                            val myCb = SyncActivity()
                            myCb.configure(this, CompletionCallback(this))
                        }

                    }

                    // No leaves both tables untouched and closes the activity.
                    alert.setNegativeButton(
                        resources.getString(StringIds.buttonNo)
                    ) { _, _ -> finish() }

                    alert.show()

                } else {

                    //結果の設定
                    TVariousDt.setLevel(0)
                    // With no existing data on the date, both records are written unconditionally,
                    // using the same fresh-row defaults as the insert paths above.
                    TVariousDt.setClearFlg(0)
                    TVariousDt.setStatus(0)
                    TVariousDt.setSyncEntDatetime(AppState.currentTimestamp())
                    TVariousDt.setSyncKeyDatetime(AppState.currentTimestamp())

                    //Add to database
                    TVariousDt.insertRecord(AppState.mainDb)

                    //結果の設定
                    THba1cDt.setLevel(0)
                    THba1cDt.setClearFlg(0)
                    THba1cDt.setStatus(0)
                    THba1cDt.setSyncEntDatetime(AppState.currentTimestamp())
                    THba1cDt.setSyncKeyDatetime(AppState.currentTimestamp())

                    //Add to database
                    THba1cDt.replaceRecord(AppState.mainDb)

                    // Same ending as the overwrite path: a completion dialog, or a sync followed
                    // by that dialog in the restricted build.
                    if (!AppState.isRestrictedBuild()) {
                        showFinishDialog()
                    } else {
                        val myCb = SyncActivity()
                        myCb.configure(this, CompletionCallback(this))
                    }

                }

            }

        } catch (tmp: Exception) {

            // Catches exceptions thrown while checking and saving before any prompt is shown; OK
            // closes the activity.
            val alertDialog: AlertDialog.Builder = AlertDialog.Builder(this)
            alertDialog.setTitle(resources.getString(StringIds.saveErrorTitle))
            alertDialog.setMessage(resources.getString(StringIds.saveErrorMessage))
            alertDialog.setPositiveButton("OK") { _, _ -> finish() }
            alertDialog.show()
        }
    }

    /**
     * Keeps a reference to the activity so that the sync's completion can reach the private
     * showFinishDialog.
     */
    private class CompletionCallback(private val input: QRInput) : SyncActivity.Callback {
        override fun onComplete() {
            input.showFinishDialog()
        }
    }

}
