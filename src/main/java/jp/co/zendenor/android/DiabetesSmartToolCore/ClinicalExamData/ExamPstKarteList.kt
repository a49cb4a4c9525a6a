/*
 * Shows a patient's locally stored exam image records for a chosen date range, keeps that local
 * table in step with the image server, and opens the record input screen for a tapped row or for a
 * new record. onCreate reads the user token from preferences and the patient token from the
 * launching intent, then sets up the layout. CreateInit binds the views and sets the default
 * seven-day range. Each onResume runs an optional coupon check, then a fixed series of server sync
 * steps, then rebuilds the list. The range fields, the sort flag and the showAllDays flag are
 * shared state that reloadList reads every time it runs.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.database.CursorWindow
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.preference.PreferenceManager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import androidx.core.content.ContextCompat

import app.db.ShotInfoRecord

import app.checkup.ImageApiClient
import app.checkup.CouponChecker
import app.checkup.RecordItem
import app.checkup.RecordAdapter

import device.FeatureFlags

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CheckboxDialog
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds

/**
 * The nullable view fields are assigned only in CreateInit and are later dereferenced with !!, so
 * any method that touches them must run after CreateInit.
 */
class ExamPstKarteList : SmbgMenuActivity() {
    /**
     * Both range bounds are 17-digit strings in the same layout, built by CreateInit and the range
     * button handlers and passed unchanged to the record loader.
     */
    private var startDate = ""
    private var endDate = ""
    /**
     * userToken comes from preferences and is sent with the shot-list, status and record-update
     * calls; pstToken comes from the intent, is used for image URL, download and upload calls, and
     * is forwarded to the input screen.
     */
    private var userToken: String? = ""
    private var pstToken: String? = ""
    private val apiClient = ImageApiClient()
    /**
     * sortAscending flips on each sort tap; showAllDays chooses which loader method reloadList
     * calls with the same bounds.
     */
    private var sortAscending = false
    private var showAllDays = false

    private val purchaseChecker = CouponChecker()
    private var btn7Days: Button? = null
    private var btnAllDays: Button? = null
    private var recordList: ListView? = null
    private var fab: FloatingActionButton? = null
    private var emptyView: LinearLayout? = null


    /**
     * Must run after setContentView, because findViewById returns null before the layout is set
     * and the non-null casts below would then throw.
     */
    override fun CreateInit() {
        super.CreateInit()

        btn7Days = findViewById<View>(ViewIds.btn7Days) as Button
        btnAllDays = findViewById<View>(ViewIds.btnAllDays) as Button
        emptyView = findViewById<View>(ViewIds.emptyLayout) as LinearLayout
        recordList = findViewById<View>(ViewIds.recordList) as ListView

        recordList!!.isScrollingCacheEnabled = false
        // A tap opens the input screen by explicit class name and passes it the tapped row's
        // record id, image id, upload date and delete flag, plus pstToken.
        recordList!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val listView1 = parent as ListView
            val item = listView1.getItemAtPosition(position)
            val d = item as RecordItem

            val intent = Intent()
            intent.setClassName(AppConstants.packageName,
                "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.ClinicalRecordsInput")
            intent.putExtra("MeasID", d.getRecordId())
            intent.putExtra("ImageID", d.getImageId())
            intent.putExtra("PstToken", pstToken)
            intent.putExtra("UpLoadDate", d.getUploadDate())
            intent.putExtra("PicDeleteFlg", d.getPicDeleteFlg())
            startActivity(intent)
        }

        // Every init starts with sortAscending false, whatever value was in effect before.
        sortAscending = false

        // The floating button is optional in the layout; when it is absent, fab stays null and no
        // tint is applied.
        val showFab = findViewById<View>(ViewIds.fab) != null
        if (showFab) {
            fab = findViewById<View>(ViewIds.fab) as FloatingActionButton
            fab!!.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, ColorIds.fabTint))
        }

        // Sets the default seven-day window that the range buttons later recompute the same way.
        val c = Calendar.getInstance()
        c.time = Date()
        // In this pattern, 0 is not a SimpleDateFormat letter, so the nine zeros are copied
        // literally and mark midnight; both patterns give 17 characters (4+2+2 then 9 zeros,
        // versus 4+2+2+2+2+2+3).
        val ymdFormat: DateFormat = SimpleDateFormat("yyyyMMdd000000000")
        val hmsFormat: DateFormat = SimpleDateFormat("yyyyMMddHHmmssSSS")
        endDate = hmsFormat.format(c.time)
        // The end bound is taken first and the day is subtracted afterward, so the start is
        // midnight seven days back; if today is day N, the window covers dates N-7 through N,
        // eight calendar dates.
        c.add(Calendar.DAY_OF_MONTH, -7)
        startDate = ymdFormat.format(c.time)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Uses reflection to raise the static cursor window size to 10*1024*1024 = 10485760 bytes
        // before any records are loaded; if the field is missing or access is refused, the error
        // is only logged and the default size stays.
        try {
            val field = CursorWindow::class.java.getDeclaredField("sCursorWindowSize")
            field.isAccessible = true
            field.set(null, 10 * 1024 * 1024)
        } catch (e: Exception) {
            Log.d("ExamPstKarteList", "onCreate:error=" + e.message)
        }

        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        // The token falls back to an empty string when the preference is absent.
        userToken = sp.getString("SmartOneHealthUserPrefToken", "")

        val extras = intent.extras
        // pstToken is null when the intent has no extras; Kotlin's nullable equals then returns
        // false against "NG", so a null token goes on to the normal setup.
        pstToken = extras?.getString("pstToken")

        // On "NG", the method returns before setContentView and CreateInit, and the dialog's OK
        // button finishes the activity; onResume repeats this check so that the unbound views are
        // never used.
        if (pstToken.equals("NG")) {
            val defaultBuilder = AlertDialog.Builder(this)
            defaultBuilder.setTitle(resources.getString(StringIds.tokenErrorTitle))
            defaultBuilder.setMessage(resources.getString(StringIds.tokenErrorMessage))
            defaultBuilder.setPositiveButton("OK") { dialog, which -> finish() }
            defaultBuilder.show()
            return
        }

        setContentView(LayoutIds.examPstKarteList)

        val tGuidance = findViewById<View>(ViewIds.guidanceText) as TextView
        val fitted = AppState.fitTextSize(getText(StringIds.guidanceText).toString(), displayWidth, metrics)
        tGuidance.textSize = fitted.toFloat()

        // The prompt appears only on API 33 and above, only while notifications are off, and only
        // until the user's checkbox choice has been saved under the preference key that the
        // callback writes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            if (!nm.areNotificationsEnabled() &&
                !prefs.getBoolean("PrefNotificationPermissionDialogChart", false)) {

                val pkg = packageName
                val editor = prefs.edit()
                val callback = NotificationSettingsCallback(editor, pkg, this)
                val dialog = CheckboxDialog(
                    this, callback, 0,
                    getString(StringIds.notificationPermissionMessage),
                    getString(StringIds.notificationPermissionCheckbox), false
                )

                // The fresh LayoutParams replace the dialog window's attributes so that the dialog
                // is centered; dialog.window!! throws if the dialog has no window.
                val params = WindowManager.LayoutParams()
                params.gravity = Gravity.CENTER
                dialog.window!!.attributes = params
                dialog.setTitle(resources.getString(StringIds.notificationPermissionTitle))
                dialog.show()
            }
        }

        // Runs last, after the layout exists.
        CreateInit()
    }

    /**
     * Writes the dialog's checkbox state to the same preference key that onCreate tests, so
     * ticking it suppresses later prompts; the positive button also opens the system notification
     * settings for this app's package.
     */
    class NotificationSettingsCallback(
        private val editor: SharedPreferences.Editor,
        private val packageName: String,
        private val activity: ExamPstKarteList
    ) : CheckboxDialog.CheckboxDialogListener {

        /**
         * Each checkbox change is saved at once with apply, which writes asynchronously.
         */
        override fun onCheckedChanged(checked: Boolean) {
            editor.putBoolean("PrefNotificationPermissionDialogChart", checked)
            editor.apply()
        }

        override fun onClick(dialog: DialogInterface, which: Int, checked: Boolean) {
            editor.putBoolean("PrefNotificationPermissionDialogChart", checked)
            editor.apply()

            // The standard settings action needs the package extra to open this app's page rather
            // than a general list.
            val intent = Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName)
            activity.startActivity(intent)
        }
    }

    /**
     * Runs every time the screen becomes visible, including after returning from the input screen,
     * so the list reflects changes made there.
     */
    override fun onResume() {
        super.onResume()
        if (pstToken.equals("NG")) return

        // The coupon check runs only when the feature flag is on; both tokens are read from the
        // default shared preferences, the second through the application context.
        if (FeatureFlags.isEnabled(this)) {
            val token = android.preference.PreferenceManager.getDefaultSharedPreferences(this)
                .getString("SmartOneHealthUserPrefToken", "")
            val userId = android.preference.PreferenceManager.getDefaultSharedPreferences(AppState.appContext)
                .getString("SmartOneHealthUserPrefID", "")

            // Only an explicit negative result closes the screen
            if (purchaseChecker?.checkCouponStatus(token, userId) == false) {
                finish()
                return
            }
            Log.d("kakin", "◆ ExamPstKarteList onResume　購入確認：OK")
        }

        // These steps run in this order on the calling thread: seed the local table, fill missing
        // pictures, send pending pictures, update the server records, refresh statuses, then
        // redraw. A step that hits an error shows its own dialog and returns, and the later steps
        // still run.
        syncShots()
        downloadImages()
        uploadImages()
        syncDeletions()
        updateStatuses()
        updateRangeButtons()
        reloadList()
    }

    /**
     * Re-anchors the seven-day window at the current moment, so the end bound moves forward each
     * tap; any exception is ignored and the previous range and list stay.
     */
    fun Btn7days_Click(V: View) {
        try {
            val c = Calendar.getInstance()
            c.time = Date()
            val ymdFormat = SimpleDateFormat("yyyyMMdd000000000")
            val hmsFormat = SimpleDateFormat("yyyyMMddHHmmssSSS")

            endDate = hmsFormat.format(c.time)
            c.add(Calendar.DAY_OF_MONTH, -7)
            startDate = ymdFormat.format(c.time)
            showAllDays = false

            updateRangeButtons()
            reloadList()
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Computes the same seven-day bounds as Btn7days_Click; only showAllDays differs, which makes
     * reloadList call loadRecordsForSync instead of loadRecordsByDate.
     */
    fun BtnAlldays_Click(V: View) {
        try {
            val c = Calendar.getInstance()
            c.time = Date()
            val ymdFormat = SimpleDateFormat("yyyyMMdd000000000")
            val hmsFormat = SimpleDateFormat("yyyyMMddHHmmssSSS")

            endDate = hmsFormat.format(c.time)
            c.add(Calendar.DAY_OF_MONTH, -7)
            startDate = ymdFormat.format(c.time)
            showAllDays = true

            updateRangeButtons()
            reloadList()
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Keeps the current range and only reverses the order in which the loader is asked to return
     * rows.
     */
    fun BtnSort_Click(v: View?) {
        sortAscending = !sortAscending
        reloadList()
    }

    /**
     * Opens the input screen with empty ids and dates, in a new task, as the entry point for a new
     * record; any exception is ignored.
     */
    fun Btn_Click(v: View?) {
        try {
            val nextIntent = Intent(Intent.ACTION_MAIN)
            nextIntent.setClassName(AppConstants.packageName,
                "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.ClinicalRecordsInput")
            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            nextIntent.putExtra("MeasID", "")
            nextIntent.putExtra("ImageID", "")
            nextIntent.putExtra("PstToken", pstToken)
            nextIntent.putExtra("UpLoadDate", "")
            nextIntent.putExtra("PicDeleteFlg", "")
            startActivity(nextIntent)
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Rebuilds the list from the local store on each call; if any step throws, the previous
     * adapter and visibility stay as they were.
     */
    private fun reloadList() {
        val records = ArrayList<RecordItem>()
        Calendar.getInstance()

        try {
            val loader = ShotInfoRecord()
            val rows = ArrayList<ShotInfoRecord>()
            rows.clear()

            // rows is the output list that the loader receives; it is read only when the loader
            // returns true, otherwise the list is shown empty.
            val loaded = if (showAllDays)
                loader.loadRecordsForSync(rows, sortAscending, startDate, endDate)
            else
                loader.loadRecordsByDate(rows, sortAscending, startDate, endDate)

            if (loaded) {
                for (i in rows.indices) {
                    val item = RecordItem()
                    item.setRecordId(rows[i].recordId)
                    item.setImageId(rows[i].imageId)
                    // Picture bytes are fetched with a separate lookup by record id for each row,
                    // not taken from the loaded row.
                    item.setImageData(loader.getPicDataById(item.getRecordId()))
                    item.setAppStatus(rows[i].appStatus)
                    item.setSvrStatus(rows[i].svrStatus)
                    item.setSendDate(rows[i].sendDate)
                    item.setUploadDate(rows[i].uploadDate)
                    item.setInputDate(rows[i].inputDate)
                    item.setDataId(rows[i].dataId)
                    item.setDeviceId(rows[i].deviceId)
                    item.setLevel(rows[i].level)
                    item.setClearFlg(rows[i].clearFlg)
                    item.setSyncEntDatetime(rows[i].syncEntDatetime)
                    item.setSyncKeyDatetime(rows[i].syncKeyDatetime)
                    records.add(item)
                }
            }

            // The adapter is set even when the list is empty, which clears rows from a previous
            // load while the empty view is shown.
            val adapter = RecordAdapter(this, records)
            if (records.isEmpty()) {
                emptyView!!.visibility = View.VISIBLE
                recordList!!.visibility = View.GONE
            } else {
                emptyView!!.visibility = View.GONE
                recordList!!.visibility = View.VISIBLE
            }
            recordList!!.adapter = adapter
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Gives the active range button the "on" background and the other button the "off" one, based
     * on showAllDays; btn7Days and btnAllDays must already be bound.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun updateRangeButtons() {
        if (showAllDays) {
            btn7Days!!.background = resources.getDrawable(ColorIds.rangeButtonOff)
            btnAllDays!!.background = resources.getDrawable(ColorIds.rangeButtonOn)
        } else {
            btn7Days!!.background = resources.getDrawable(ColorIds.rangeButtonOn)
            btnAllDays!!.background = resources.getDrawable(ColorIds.rangeButtonOff)
        }
    }

    /**
     * Seeds the local table from the server shot list only when the store has no data at all. Each
     * entry becomes a row with no picture data, appStatus 2, device id 0, and its upload time also
     * used as syncKeyDatetime; downloadImages later fills in the bytes. A missing delete_flg is
     * stored as 0. A null response does nothing.
     */
    private fun syncShots() {
        val store = ShotInfoRecord()
        if (store.hasAnyData()) return

        val response = apiClient.fetchShotInfo(userToken.toString())
        if (response != null) {
            if (response.getBoolean("success")) {
                val data = response.getJSONObject("data")
                val shots = data.getJSONArray("shot_info")
                for (i in 0 until shots.length()) {
                    val entry = shots.getJSONObject(i)
                    val imageId = entry.getString("image_id")
                    val dataId = entry.getString("data_id")
                    val svrStatus = entry.getString("status")
                    val uploadDate = entry.getString("upload_datetime")
                    val inputDate = entry.getString("status_datetime")
                    val deleteFlag = if (entry.has("delete_flg")) entry.getInt("delete_flg") else 0

                    val rec = ShotInfoRecord()
                    rec.setImageId(imageId)
                    rec.setPicData(null)
                    rec.setSvrStatus(svrStatus.toInt())
                    rec.setAppStatus(2)
                    rec.setSendDate(uploadDate)
                    rec.setUploadDate(uploadDate)
                    rec.setInputDate(inputDate)
                    rec.setDataId(dataId)
                    rec.setDeviceId(0)
                    rec.level = 0
                    rec.setClearFlg(0)
                    rec.setStatus(0)
                    rec.setSyncEntDatetime(AppState.currentTimestamp())
                    rec.setSyncKeyDatetime(uploadDate)
                    rec.setPicDeleteFlg(deleteFlag)
                    rec.insert(AppState.mainDb)
                }
            } else {
                // On a failure response, only the first error's fields are read, and their values
                // are not used; the dialog can't be cancelled, and its OK button finishes the
                // activity.
                val errors = response.getJSONArray("errors")
                val err = errors.getJSONObject(0)
                err.getString("error_code")
                err.getString("message")

                AlertDialog.Builder(this)
                    .setTitle(getString(StringIds.errorTitle))
                    .setMessage(getString(StringIds.fetchErrorMessage))
                    .setCancelable(false)
                    .setPositiveButton(StringIds.ok) { dialog, which -> finish() }
                    .show()
            }
        }
    }

    /**
     * Each row without picture data is fetched in two calls: first a download URL, then the bytes.
     * A null URL skips that row. Null bytes show a dialog and stop the remaining downloads, and
     * rows already updated keep their pictures.
     */
    private fun downloadImages() {
        try {
            val store = ShotInfoRecord()
            val targets = ArrayList<ShotInfoRecord>()
            targets.clear()

            if (store.loadWithoutImageData(targets)) {
                for (i in targets.indices) {
                    val imageId = targets[i].imageId
                    val downloadUrl = apiClient.fetchImageUrl(pstToken.toString(), imageId)
                    if (downloadUrl != null) {
                        val bytes = apiClient.downloadImage(pstToken.toString(), downloadUrl)
                        if (bytes == null) {
                            AlertDialog.Builder(this)
                                .setTitle(getString(StringIds.errorTitle))
                                .setMessage(getString(StringIds.downloadErrorMessage))
                                .setCancelable(false)
                                .setPositiveButton(StringIds.ok) { dialog, which -> }
                                .show()
                            return
                        } else {
                            try {
                                // This inner try limits a failure to the current row; the loop
                                // goes on with the next image.
                                val missing = ArrayList<ShotInfoRecord>()
                                missing.clear()
                                // Only the first row that matches the image id is updated; its
                                // fields are copied into store together with the new bytes and a
                                // fresh syncEntDatetime before the update is written.
                                if (store.loadMissingPicturesByImageId(missing, imageId)) {
                                    store.recordId = missing[0].recordId
                                    store.imageId = missing[0].imageId
                                    store.setPicData(bytes)
                                    store.setAppStatus(missing[0].appStatus)
                                    store.setSvrStatus(missing[0].svrStatus)
                                    store.setSendDate(missing[0].sendDate)
                                    store.setUploadDate(missing[0].uploadDate)
                                    store.setInputDate(missing[0].inputDate)
                                    store.setDataId(missing[0].dataId)
                                    store.setDeviceId(missing[0].deviceId)
                                    store.level = missing[0].level
                                    store.setClearFlg(missing[0].clearFlg)
                                    store.setStatus(missing[0].status)
                                    store.setSyncEntDatetime(AppState.currentTimestamp())
                                    store.update(AppState.mainDb)
                                }
                            } catch (e: Exception) {
                                // ignore
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Asks the server for the status of each row returned by loadPendingUpload, by image id. A
     * null response skips that row, while a failure response shows a dialog and stops checking the
     * remaining rows.
     */
    private fun updateStatuses() {
        try {
            val store = ShotInfoRecord()
            val rows = ArrayList<ShotInfoRecord>()
            rows.clear()

            if (store.loadPendingUpload(rows)) {
                for (i in rows.indices) {
                    val imageId = rows[i].imageId
                    rows[i].getUploadDate()

                    val resp = apiClient.fetchImageStatus(userToken.toString(), imageId)
                    if (resp != null) {
                        if (resp.getBoolean("success")) {
                            val data = resp.getJSONObject("data")
                            data.getString("appli_id")
                            data.getString("image_id")
                            val dataId = data.getString("data_id")
                            val status = data.getString("status")
                            val updated = data.getString("status_datetime")

                            // A status of "0" leaves the row untouched; any other value, for
                            // example "3", is written along with data_id and status_datetime to
                            // the row matched by its syncKeyDatetime.
                            if (status.toInt() != 0) {
                                store.updateServerStatus(AppState.mainDb,
                                    status.toInt(), dataId, updated, rows[i].syncKeyDatetime)
                            }
                        } else {
                            val errors = resp.getJSONArray("errors")
                            for (k in 0 until errors.length()) {
                                val err = errors.getJSONObject(k)
                                err.getString("error_code")
                                err.getString("message")
                            }

                            AlertDialog.Builder(this)
                                .setTitle(getString(StringIds.errorTitle))
                                .setMessage(getString(StringIds.fetchErrorMessage))
                                .setCancelable(false)
                                .setPositiveButton(StringIds.ok) { dialog, which -> }
                                .show()
                            return
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * Sends each pending picture, loaded by record id, with the row's syncKeyDatetime as the
     * serial. Each success is marked right away, so if a later upload returns null, the earlier
     * rows stay marked and the loop stops for this resume.
     */
    private fun uploadImages() {
        try {
            val store = ShotInfoRecord()
            val items = ArrayList<ShotInfoRecord>()
            items.clear()

            if (store.loadPendingSend(items)) {
                for (i in items.indices) {
                    val serial = items[i].syncKeyDatetime
                    val picData = store.getPicDataById(items[i].recordId)

                    val result = apiClient.uploadImage(pstToken.toString(), serial, picData)
                    if (result == null) {
                        AlertDialog.Builder(this)
                            .setTitle(getString(StringIds.errorTitle))
                            .setMessage(getString(StringIds.uploadErrorMessage))
                            .setCancelable(false)
                            .setPositiveButton(StringIds.ok) { dialog, which -> }
                            .show()
                        return
                    }

                    store.markUploaded(AppState.mainDb, items[i].syncKeyDatetime, result)
                }
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    /**
     * For each row from loadUploadingRecords, calls updateImageRecord with the user token, the
     * image id, the upload date and 0. A success marks the row by its syncKeyDatetime. A failure
     * response shows a dialog and stops the loop, and a null response skips the row.
     */
    private fun syncDeletions() {
        try {
            val store = ShotInfoRecord()
            val items = ArrayList<ShotInfoRecord>()
            items.clear()

            if (store.loadUploadingRecords(items)) {
                for (i in items.indices) {
                    val imageId = items[i].imageId
                    val updated = items[i].getUploadDate()

                    val resp = apiClient.updateImageRecord(userToken.toString(), imageId, updated, 0)
                    if (resp != null) {
                        if (resp.getBoolean("success")) {
                            store.markSendStarted(AppState.mainDb, items[i].syncKeyDatetime)
                        } else {
                            val errors = resp.getJSONArray("errors")
                            for (k in 0 until errors.length()) {
                                val err = errors.getJSONObject(0)
                                err.getString("error_code")
                                err.getString("message")
                            }

                            AlertDialog.Builder(this)
                                .setTitle(getString(StringIds.errorTitle))
                                .setMessage(getString(StringIds.updateErrorMessage))
                                .setCancelable(false)
                                .setPositiveButton(StringIds.ok) { dialog, which -> }
                                .show()
                            return
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // ignore
        }
    }
}
