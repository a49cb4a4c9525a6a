/*
 * Registers a newly scanned pen under a name the user types. onCreate starts an NFC scan limited
 * to unregistered pens without dose logs, reads the product code, serial number and system id from
 * the launching intent, shows the first two, and attaches this activity as the name field's
 * TextWatcher. While the user types, the watcher callbacks keep the last acceptable text and roll
 * back input that validatePenName rejects as typeFirst. btnRegist runs validation, a
 * duplicate-name lookup and the database insert in that order. Only after the insert succeeds does
 * it tell the SDK manager to save and then discard the pending unregistered pen, before moving on
 * to the pen list.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.NovoPen

import android.app.AlertDialog
import android.content.ContentValues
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

import java.text.SimpleDateFormat
import java.util.Date

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.nfc.NfcBaseActivity

import app.storage.DatabaseHelper

class NfcNovopenRegist : NfcBaseActivity(), TextWatcher {
    private var currentIntent: Intent? = null
    private var penCode: String? = null
    private var serialNumber: String? = null
    private var systemId: Long = 0
    /**
     * Text captured before each edit, used to refill the name field when new text fails the
     * typeFirst rule; null until the first edit.
     */
    private var previousPenName :String? = null
    /**
     * Built on first access with this activity and reused by every later use of manager; onCreate
     * makes that first access.
     */
    private val managerLazy: Manager by lazy {
        ManagerFactory.getManager (this)
    }

    private val manager: Manager
        get() = managerLazy

    /**
     * Counts rows of T_NOVOPEN_DATA whose pen_name equals name exactly, with name bound as a query
     * argument; use closes the cursor. Any exception is logged and yields 0, which btnRegist reads
     * as no duplicate.
     */
    private fun countPensByName(name: String): Int {
        try {
            val databaseHelper = DatabaseHelper(applicationContext, "")
            val sQLiteDatabase = databaseHelper.readableDatabase
            val str = "select * from T_NOVOPEN_DATA where pen_name= ? "
            val rawQuery = sQLiteDatabase.rawQuery(str, arrayOf(name))
            return rawQuery.use { it.count }
        } catch (e: Exception) {
            Log.e("selectData", e.toString())
            return 0
        }
    }

    /**
     * Adds one pen row stamped with the current time as year/month/day hour:minute, formatted with
     * the default locale and time zone. insertOrThrow raises on a failed insert, so that failure,
     * or one while opening the database, turns into false instead of true.
     */
    private fun insertPenData(systemid: Long, pcode: String, snumber: String, name: String): Boolean {
        try {
            val sQLiteDatabase = DatabaseHelper(applicationContext, "").writableDatabase
            val str = "yyyy/MM/dd HH:mm"
            val format = SimpleDateFormat(str)
            val date = format.format(Date())
            val contentValues = ContentValues()
            contentValues.put("system_id", systemid)
            contentValues.put("product_code", pcode)
            contentValues.put("selial_number", snumber)
            contentValues.put("pen_name", name)
            contentValues.put("register_date", date)
            sQLiteDatabase.insertOrThrow("T_NOVOPEN_DATA", null, contentValues)
        } catch (e: Exception) {
            Log.e("insertData", e.toString())
            return false
        }

        return true
    }

    fun BtnBack_Click(view: View) {
        Log.d(NfcNovopenRegist::class.java.simpleName, "BtnBack_Click() ")
        try {
            finish( )
        } catch (e: Exception) {
        }
    }

    // Returns one of the AppConstants type codes describing whether the pen name is acceptable
    fun validatePenName(Pname: String): Int {
        val charCount = Pname.length
        // Every index is checked, so for a surrogate pair codePointAt returns the combined code
        // point at the first index and the lone low surrogate at the next. Whichever of these
        // AppState's checks flag makes the whole name typeFirst before any later rule is tried.
        for (i in 0 until charCount) {
            val currentChar = Pname.codePointAt(i)
            if (AppState.isHighSurrogate(currentChar) || AppState.isLowSurrogate(currentChar))
                return AppConstants.typeFirst
        }
        // After trimming, the rules apply in order. A blank name gives typeSecond. A length
        // changed by trimming gives typeThird, e.g. " ab" trims to "ab", 3 versus 2. An inner
        // newline gives typeFourth, e.g. "a\nb". Anything else is typeNone. A newline at either
        // end is trimmed away, so it yields typeThird and not typeFourth.
        val strTrim = Pname.trim()
        if ("" != strTrim)
            return if (Pname.length != strTrim.length) AppConstants.typeThird else if (Pname.contains("\n")) AppConstants.typeFourth else AppConstants.typeNone
        else
            return AppConstants.typeSecond

    }

    override fun afterTextChanged(s: Editable?) {
        val insertText = findViewById<TextView>(ViewIds.txt_penname)
        Log.d("NovoPen aTextChanged", "KeyCode=" + s + " -> " + insertText.text)
    }

    /**
     * s holds the text before the edit and becomes the rollback value unless the field already
     * fails the typeFirst rule, so a rejected state is never saved as the restore point.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        val insertText = findViewById<TextView>(ViewIds.txt_penname)
        Log.d("NovoPen bTextChanged", "KeyCode=" + s + " -> " + insertText.text)
        if( validatePenName(insertText.text.toString()) != AppConstants.typeFirst)
            previousPenName = s.toString()
    }

    /**
     * The checks run in order: empty field, validatePenName, duplicate name, then the insert. Each
     * failure shows an error dialog with only an OK button and returns, leaving the field as
     * typed. Any exception in between is swallowed.
     */
    fun btnRegist(View: View) {
        try {
            val insertText = findViewById<TextView>(ViewIds.txt_penname)
            // An empty field gets its own message here, although validatePenName would classify it
            // as typeSecond.
            if ("" == insertText.text.toString()) {
                AlertDialog.Builder(this)
                        .setTitle(StringIds.novopen_dailog_title_error)
                        .setMessage(StringIds.novopen_dailog_error_empty)
                        .setPositiveButton("OK") { _, _ ->
                        }
                        .show()
                return
            } else {
                val resultType = validatePenName(insertText.text.toString())
                if (resultType != AppConstants.typeNone) {
                    var alertmessage: String = ""
                    if (resultType == AppConstants.typeFirst)
                        alertmessage = this.getResources().getString(StringIds.novopen_dailog_error_name1)
                    else if (resultType == AppConstants.typeSecond)
                        alertmessage = this.getResources().getString(StringIds.novopen_dailog_error_name2)
                    else if (resultType == AppConstants.typeThird)
                        alertmessage = this.getResources().getString(StringIds.novopen_dailog_error_name3)
                    else if (resultType == AppConstants.typeFourth)
                        alertmessage = this.getResources().getString(StringIds.novopen_dailog_error_name4)
                    AlertDialog.Builder(this)
                            .setTitle(StringIds.novopen_dailog_title_error)
                            .setMessage(alertmessage)
                            .setPositiveButton("OK") { _, _ ->
                            }
                            .show()
                    return
                }
            }
            if (countPensByName(insertText.text.toString()) != 0) {
                AlertDialog.Builder(this)
                        .setTitle(StringIds.novopen_dailog_title_error)
                        .setMessage(StringIds.novopen_dailog_error_duplicate)
                        .setPositiveButton("OK") { _, _ ->
                        }
                        .show()
                return
            } else {
                val inserttext = findViewById<TextView>(ViewIds.txt_penname)
                // penCode and serialNumber are nullable, and toString on null gives the text
                // "null", so an absent extra would be stored as that text.
                if (!insertPenData(systemId, penCode.toString(), serialNumber.toString(), inserttext.text.toString())) {
                    AlertDialog.Builder(this)
                            .setTitle(StringIds.novopen_dailog_title_error)
                            .setMessage(StringIds.novopen_dailog_error_regist)
                            .setPositiveButton("OK") { _, _ ->
                            }
                            .show()
                    return
                }
                // The SDK is told to save and discard the pending pen only once the local row
                // exists; a failed insert returns above and leaves the pen pending.
                manager.saveUnregisteredNovoPen()
                manager.discardUnregisteredNovoPen()
                // The dialog is not cancelable, so only OK leaves it. OK stops the NFC scan and
                // reuses this activity's own intent, retargeted at NfcNovopenList. CLEAR_TOP with
                // SINGLE_TOP brings an instance of that list already in the task forward instead
                // of stacking a new one.
                AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle(StringIds.novopen_dailog_title_complete)
                        .setMessage(StringIds.novopen_dailog_regist_complete)
                        .setPositiveButton("OK") { _, _ ->
                            manager.stopNfcScan(this)
                            val this_intent = this.getIntent()
                            this_intent.setClassName(this.getPackageName(), "jp.co.zendenor.android.DiabetesSmartToolCore.NovoPen.NfcNovopenList")
                            this_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            this@NfcNovopenRegist.startActivity( this_intent )
                        }
                        .show()
                return
            }

        }catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("NfcNovopenRegist : ", "onCreate")
        // The scan uses the same filter as the standard mode of the scan screen and starts before
        // the layout is set.
        this.manager.startNfcScan(this, ScanFilter.withOnlyUnregisteredNovoPensAndNoDoseLog())
        setContentView( LayoutIds.activity_nfc_novopen_regist)
        this.currentIntent = this.intent
        penCode = this.currentIntent?.getStringExtra("Pcode")
        serialNumber = this.currentIntent?.getStringExtra("Snumber")
        // getLongExtra gives 0 when Sid is absent; the !! only fails if the activity has no
        // intent.
        systemId = this.currentIntent?.getLongExtra("Sid", 0)!!
        val codeText = findViewById<TextView>(ViewIds.txt_pnum)
        codeText.text = penCode
        val numberText = findViewById<TextView>(ViewIds.txt_snum)
        numberText.text = serialNumber

        val insertText = findViewById<TextView>(ViewIds.txt_penname)
        // This activity is its own TextWatcher, so the three callbacks in this class receive every
        // edit of the name field.
        insertText.addTextChangedListener(this)
    }
    override fun onPause( ) {
        super.onPause()
        Log.d("NfcNovopenRegist : ", "onPause")
        // Pausing asks the manager to discard the pending unregistered pen, the same call
        // btnRegist makes after saving it.
        this.manager.discardUnregisteredNovoPen()
    }

    /**
     * Runs after every change. When the new text fails the typeFirst rule, a non-cancelable dialog
     * appears, and its OK writes previousPenName back into the field, which fires these callbacks
     * again.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val insertText = findViewById<TextView>(ViewIds.txt_penname)
        Log.d("NovoPen TextChanged", "KeyCode=" + s + " -> " + insertText.text)
        var resultType = validatePenName(insertText.text.toString())
        if (resultType == AppConstants.typeFirst) {
            AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(StringIds.novopen_dailog_title_error)
                    .setMessage(StringIds.novopen_dailog_error_name1)
                    .setPositiveButton("OK") { _, _ ->
                        insertText.setText(previousPenName)
                    }
                    .show()
        }
    }
}
