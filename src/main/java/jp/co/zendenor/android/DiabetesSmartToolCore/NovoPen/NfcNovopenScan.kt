/*
 * Drives the NFC scan screen. Depending on processMode, it either hands a newly found pen to
 * registration or passes a registered pen's dose log to a list screen. Each onResume resets the
 * scan gate, reloads the SDK's registered pens, subscribes modelConsumer and restarts the scan
 * with a filter chosen by processMode; onPause stops the scan and unsubscribes. Models reach
 * handleSdkModel through modelConsumer.accept, and handleSdkModel adds extras to the launching
 * intent itself before restarting it against NfcNovopenRegist or NfcNovopenDoseList. SDK errors
 * reach onError and appear as at most one dialog at a time, held in pendingDialog.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.NovoPen

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.pelbera.digitalhealth.novopen.sdk.Manager
import com.pelbera.digitalhealth.novopen.sdk.ScanFilter
import com.pelbera.digitalhealth.novopen.sdk.SdkError
import com.pelbera.digitalhealth.novopen.sdk.SdkModel
import com.pelbera.digitalhealth.novopen.sdk.SdkModelConsumer
import com.pelbera.digitalhealth.novopen.sdk.manager.ManagerFactory

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.nfc.NfcBaseActivity

import app.storage.DatabaseHelper

class NfcNovopenScan : NfcBaseActivity() {
    private var launchIntent: Intent? = null
    /**
     * ProcessMode extra, default 0. It is compared with modeStandard, modeExtended and
     * modeAdvanced to pick the filter, the mode label and which SDK events lead to another screen.
     */
    private var processMode: Int = 0
    private var productCode: String? = null
    private var serialNumber: String? = null
    /**
     * Set to 0 while waiting and to 1 once an unregistered pen has been handed to registration;
     * every onResume sets it back to 0. onError shows nothing while it is 1.
     */
    private var scanState: Int = 0
    /**
     * Error dialog currently shown by onError; it is dismissed before a new one takes its place.
     */
    private var pendingDialog: AlertDialog? = null
    private var systemId: Long = 0
    private var firstTime: Long = 0
    private var doseSize: Int = 0
    private var doseLogText: String? = null
    private var penText: String? = null
    private val tableName = "T_NOVOPEN_DATA"
    /**
     * Starts as [0]. loadRegisteredIds removes that 0 and appends each stored system_id, and the
     * list is then passed to the registered-pen scan filter.
     */
    private var registeredSystemIds = listOf(0L)
    private val managerLazy: Manager by lazy {
        ManagerFactory.getManager (this)
    }
    private val manager : Manager
        get() = managerLazy

    /**
     * Only ever appended to, once per handled registered-pen update, and sent whole as the
     * listnovopen extra, so it holds every pen text this activity instance has seen.
     */
    private val penListText = ArrayList<String>()

    private fun handleSdkModel(model: SdkModel) {

        Log.d("NfcNovopenScan : ", "onNewSdkModel")
        if (model.unregisteredNovoPen == null) {
            Log.d("NfcNovopenScan : ", "onNewSdkModel---> Not Scan")
            // Only REGISTERED_NOVO_PEN_UPDATED is acted on. The pen is looked up by the system id
            // of latestSynchronizedNovoPen, checking as many positions as registeredSystemIds
            // holds; with no match, index 0 is used.
            if (model.latestAction.name == "REGISTERED_NOVO_PEN_UPDATED") {
                var sendPen = 0
                for (ii in registeredSystemIds.indices) {
                    if (model.latestSynchronizedNovoPen.systemId == model.registeredNovoPens[ii].systemId) {
                        sendPen = ii
                        break
                    }
                }
                systemId = model.registeredNovoPens[sendPen].systemId
                firstTime = model.registeredNovoPens[sendPen].lastInternalClockStart.time
                doseSize = model.registeredNovoPens[sendPen].doseLog.doses.size
                doseLogText = model.registeredNovoPens[sendPen].doseLog.toString()
                penText = model.registeredNovoPens[sendPen].toString()
                penListText.add(model.registeredNovoPens[sendPen].toString())
                // In standard mode a registered-pen update is read but leads nowhere. In the other
                // two modes the intent gets the pen's data and this screen finishes in favour of
                // the dose list.
                if (processMode == AppConstants.modeExtended || processMode == AppConstants.modeAdvanced) {
                    launchIntent?.putExtra("systemid", systemId)
                    launchIntent?.putExtra("firsttime", firstTime)
                    launchIntent?.putExtra("dosesize", doseSize)
                    launchIntent?.putExtra("doselog", doseLogText)
                    launchIntent?.putExtra("novopen", penText)
                    launchIntent?.putExtra("listnovopen", penListText)
                    launchIntent?.putExtra("processmode", this.processMode)
                    // The launching intent is reused, so its original extras, such as ProcessMode,
                    // travel along with the new ones.
                    launchIntent!!.setClassName(this.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.NovoPen.NfcNovopenDoseList")
                    startActivity(launchIntent)
                    finish( )
                }
            }
        } else {
            // The scanState gate lets only the first unregistered-pen model start registration.
            // Unsubscribing stops further models until onResume subscribes again, and this screen
            // stays on the back stack.
            if (scanState == 0) {
                scanState = 1
                Log.d("NfcNovopenScan : ", "onNewSdkModel---> OK Scan")
                manager.unsubscribe(modelConsumer)
                productCode = model.unregisteredNovoPen.productCode.toString()
                serialNumber = model.unregisteredNovoPen.serialNumber
                // These keys are the ones NfcNovopenRegist.onCreate reads.
                launchIntent?.putExtra("Pcode", productCode)
                launchIntent?.putExtra("Snumber", serialNumber)
                launchIntent?.putExtra("Sid", model.unregisteredNovoPen.systemId)
                launchIntent!!.setClassName(this.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.NovoPen.NfcNovopenRegist")
                startActivity(launchIntent)
            }
            else
                Log.d("NfcNovopenScan : ", "onNewSdkModel---> allready Scan")
        }
    }

    /**
     * Example: starting from [0] with stored ids 11 and 12, the result is [11, 12]. The minus
     * operator removes one 0L occurrence. A query failure is logged and leaves whatever was built
     * before it.
     */
    private fun loadRegisteredIds() 
    {
        try {
            val databaseHelper = DatabaseHelper(applicationContext, "")
            val sQLiteDatabase = databaseHelper.readableDatabase
            registeredSystemIds = registeredSystemIds - 0L
            val str = "select system_id from $tableName"
            val rawQuery = sQLiteDatabase.rawQuery(str, null)
            if (rawQuery.count > 0) {
                rawQuery.moveToFirst()
                while (!rawQuery.isAfterLast) {
                    val systemId: Long = rawQuery.getLong(0)
                    registeredSystemIds = registeredSystemIds + systemId
                    rawQuery.moveToNext()
                }
            }
            rawQuery.close()
        } catch (e: Exception) {
            Log.e("selectData", e.toString())
        }
    }

    fun BtnBack_Click(view: View) {
        Log.d("NfcNovopenScan : ", "Back_Click")
        onBackPressed()
    }

    /**
     * Reads AUTO_TIME from Settings.System. A value of 0 or less opens a dialog whose positive
     * button launches the date settings screen and whose negative button only closes it. If the
     * setting is missing, the exception is swallowed and no dialog appears.
     */
    fun checkAutoTimeSetting() {
        try {
            val autoTime = android.provider.Settings.System.getInt(contentResolver, android.provider.Settings.System.AUTO_TIME)
            if (autoTime <= 0) {
                AlertDialog.Builder(this)
                        .setTitle(this.getResources().getString(StringIds.auto_time_dialog_title))
                        .setMessage(this.getResources().getString(StringIds.auto_time_dialog_message))
                        .setPositiveButton(this.getResources().getString(StringIds.auto_time_dialog_settings)) { dialog, sumthin ->
                            val intent = Intent()
                            intent.setAction(android.provider.Settings.ACTION_DATE_SETTINGS)
                            startActivity(intent)
                        }
                        .setNegativeButton(this.getResources().getString(StringIds.auto_time_dialog_cancel), null)
                        .show()
                        .setCanceledOnTouchOutside(false)
            }
        } catch (e: android.provider.Settings.SettingNotFoundException) {
        }
    }

    override fun onBackPressed() {
        // With GoBackFlag set, back opens SettingMain, clearing the activities above it, instead
        // of returning to the previous screen.
        if (this.getIntent().getBooleanExtra("GoBackFlag", false)) {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingMain")
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
        } else
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("NfcNovopenScan : ", "onCreate")
        launchIntent = this.getIntent()
        // getIntExtra gives 0 when ProcessMode is absent.
        processMode = launchIntent?.getIntExtra("ProcessMode", 0)!!
        setContentView( LayoutIds.activity_nfc_novopen_scan)
        val displayText = AppState.getScanInfoText(this)
        val infoText = findViewById<TextView>(ViewIds.txt_scan_info)
        infoText.setText(displayText)
        infoText.movementMethod = ScrollingMovementMethod()
    }

    /**
     * Null models and null errors are ignored; everything else goes to handleSdkModel or the
     * dialogs below.
     */
    private val modelConsumer = object : SdkModelConsumer {
        override fun accept(model: SdkModel?)
        {
            Log.d("<<7>> NfcNovopenScan : ","accept")
            model?.let {
                Log.d("<<7>> NfcNovopenScan : ","let")
                Log.d("NovoPenViewModel", "ManagerState: ${model.state}, action: ${model.latestAction}")
                handleSdkModel(model)
            }
        }

        override fun onError(error: SdkError?) 
        {
            Log.d("<<7>> NfcNovopenScan : ","onError")
            error?.let {
                // Errors are shown only before a pen has been handed to registration.
                if (scanState == 0) {
                    try {
                        // A filter mismatch means the tapped pen did not pass the current filter.
                        // Standard mode scans only unregistered pens, so it shows the
                        // registered-pen message; the other modes show the unregistered-pen
                        // message.
                        if (error.code == SdkError.Code.FILTER_DOES_NOT_MATCH) {
                            if (pendingDialog != null) {
                                pendingDialog!!.dismiss()
                                pendingDialog = null
                            }
                            if (processMode == AppConstants.modeStandard) {
                                pendingDialog = AlertDialog.Builder(this@NfcNovopenScan)
                                        .setTitle(StringIds.novopen_dailog_title_error)
                                        .setMessage(StringIds.novopen_dailog_error_registered)
                                        .setPositiveButton("OK") { dialog, sumthin -> }
                                        .show()
                            } else {
                                pendingDialog = AlertDialog.Builder(this@NfcNovopenScan)
                                        .setTitle(StringIds.novopen_dailog_title_error)
                                        .setMessage(StringIds.novopen_dailog_error_unregistered)
                                        .setPositiveButton("OK") { dialog, sumthin -> }
                                        .show()
                            }
                            return
                        }
                        // TAG_LOST replaces any shown dialog with its own; any other error code
                        // shows nothing.
                        if (error.code == SdkError.Code.TAG_LOST) {
                            if (pendingDialog != null) {
                                pendingDialog!!.dismiss()
                                pendingDialog = null
                            }
                            pendingDialog = AlertDialog.Builder(this@NfcNovopenScan)
                                    .setTitle(StringIds.novopen_dailog_title_error)
                                    .setMessage(StringIds.novopen_dailog_error_tag_lost)
                                    .setPositiveButton("OK") { dialog, sumthin -> }
                                    .show()
                        }
                    } catch (e: Exception) {
                        Log.d(this::class.java.simpleName, e.toString())
                    }
                }
            }
        }
    }


    override fun onPause() {
        super.onPause()
        Log.d("NfcNovopenScan : ", "onPause")
        // This undoes what onResume set up, so scanning and the subscription last only while the
        // screen is resumed.
        this.manager.stopNfcScan(this)
        this.manager.unsubscribe(modelConsumer)
    }

    override fun onResume( ) {
        super.onResume()
        Log.d("NfcNovopenScan : ", "onResume")
        // The gate is reset so a pen can be handed to registration again after returning from
        // NfcNovopenRegist.
        scanState = 0
        this.manager.reloadRegisteredNovoPens()
        // Any running scan is stopped and the consumer subscribed before the mode-specific scan
        // below starts.
        this.manager.stopNfcScan(this)
        this.manager.subscribe(modelConsumer)
        this.checkAutoTimeSetting()
        val modeText = findViewById<TextView>(ViewIds.txt_scan_mode)
        if( this.processMode == AppConstants.modeStandard) {
            modeText.setText(StringIds.novopen_scan_mode_register)
            this.manager.startNfcScan(this, ScanFilter.withOnlyUnregisteredNovoPensAndNoDoseLog(), System.currentTimeMillis())
        } else {
            if( this.processMode == AppConstants.modeExtended)
                modeText.setText(StringIds.novopen_scan_mode_extended)
            else
                modeText.setText(StringIds.novopen_scan_mode_advanced)
            // The ids must be loaded before the filter is built from them; the scan guide is
            // hidden in these two modes.
            this.loadRegisteredIds()
            this.manager.startNfcScan(this, ScanFilter.withRegisteredNovoPensAndDoseLog(registeredSystemIds), System.currentTimeMillis())
            findViewById<LinearLayout>(ViewIds.layout_scan_guide).visibility = View.GONE
        }
    }

}
