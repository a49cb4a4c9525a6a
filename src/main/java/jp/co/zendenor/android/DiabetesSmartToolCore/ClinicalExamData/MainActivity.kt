/*
 * Builds the clinical-exam menu screen, deciding which menu rows are visible and opening other
 * screens by class name when a row is tapped. onCreate sets the layout and then calls initViews,
 * so every lateinit view is bound before any click handler reads it. A hidden chart menu appears
 * in two cases: when stored preferences allow it, or after five quick taps on the settings view
 * followed by a code typed into a dialog, which is then saved. Two activity-result launchers fetch
 * an access token off the main thread, then open the chart list, or a linking screen if no token
 * came back.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import java.util.Calendar

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity3
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ProgressDialogFactory
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

import app.checkup.ImageApiClient
import FeatureGateOne.ConnectivityChecker
import device.FeatureFlags
import helpers.AppInitializer
import app.integrity.PackageChecker
import app.modes.AppVariantChecker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : BaseActivity3() {
    /**
     * Button_Click matches these four rows by identity, so the view it receives must be one of
     * these exact instances.
     */
    private lateinit var qrMenuLayout: LinearLayout
    private lateinit var inputMenuLayout: LinearLayout
    private lateinit var editMenuLayout: LinearLayout
    private lateinit var graphMenuLayout: LinearLayout

    private lateinit var contentLayout: LinearLayout
    private lateinit var scrollView: BounceScrollView
    private lateinit var karteMenuLayout: LinearLayout
    /**
     * Number of settings taps in the current quick streak; only a value of exactly 5 opens the
     * code dialog.
     */
    private var kTapCount = 0
    /**
     * Time in milliseconds of the latest settings tap; 0 means there has been no tap yet, so the
     * next tap starts a new streak.
     */
    private var kTapFTime: Long = 0
    /**
     * These two rows are always shown or hidden together with karteMenuLayout.
     */
    private lateinit var karteL1Layout: LinearLayout
    private lateinit var karteL2Layout: LinearLayout



    override fun initViews() {
        super.initViews()

        karteMenuLayout = findViewById(ViewIds.layout_menu_clinicexam_karte)
        karteL1Layout = findViewById(ViewIds.layout_menu_clinicexam_karte_l1)
        karteL2Layout = findViewById(ViewIds.layout_menu_clinicexam_karte_l2)

        qrMenuLayout = findViewById(ViewIds.layout_menu_clinicexam_qr)
        inputMenuLayout = findViewById(ViewIds.layout_menu_clinicexam_input)
        editMenuLayout = findViewById(ViewIds.layout_menu_clinicexam_edit)
        graphMenuLayout = findViewById(ViewIds.layout_menu_clinicexam_graph)

        // QRコード登録
        @Suppress("KotlinConstantConditions")
        if (ConnectivityChecker.isActive()) {
            // The QR row is hidden whenever ConnectivityChecker.isActive() is true; otherwise it
            // is shown only when PackageChecker.isTrustedBuild() is false.
            qrMenuLayout.visibility = View.GONE
        } else {
            if (PackageChecker.isTrustedBuild()) {
                qrMenuLayout.visibility = View.GONE
            } else {
                qrMenuLayout.visibility = View.VISIBLE
            }
        }

        // Karte Menu
        karteMenuLayout.visibility = View.GONE
        // All chart rows start hidden, and the two checks below can only make them visible, so
        // passing either check is enough.
        karteL1Layout.visibility = View.GONE
        karteL2Layout.visibility = View.GONE

        if (AppVariantChecker.isOfficialBuild()) {
            val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            // A missing key reads as 0 and keeps the rows hidden; any non-zero stored value shows
            // them.
            val authFlag = preferences.getInt("SmartOneHealthUserPrefSoc", 0)
            if (authFlag != 0) {
                karteMenuLayout.visibility = View.VISIBLE
                karteL1Layout.visibility = View.VISIBLE
                karteL2Layout.visibility = View.VISIBLE
            }
        }

        // カルテメニューの表示制御
        if(FeatureFlags.isKarteUnlockEnabled(this)) {
            try {
                // loginPrefs is created here on first use, because Setting_OnClick later writes
                // through this same object.
                if (AppConstants.loginPrefs == null) {
                  AppConstants.loginPrefs = getSharedPreferences("SaluDiKey", Context.MODE_PRIVATE)
                }
                // Only the exact string "1", as written by the code dialog, shows the rows; the
                // empty default and the cleared value both leave them hidden.
                if (AppConstants.loginPrefs.getString("saludiKey", "") == "1") {
                    karteMenuLayout.visibility = View.VISIBLE
                    karteL1Layout.visibility = View.VISIBLE
                    karteL2Layout.visibility = View.VISIBLE
                }
            } catch (e: Exception) { }
        }

        if(esmbp.ActivityChecker.isBottomNavEnabled()) {
            AppState.currentScreenCode = 13
            BottomNavBarUpdate(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // callConfirmUserRegi dereferences appContext with !!, so this assignment must happen
        // before any token fetch.
        appContext = this
        AppInitializer.initialize(this)

        // contentLayout and scrollView are assigned only from API 9 on. Reading them on older
        // versions throws, because they are lateinit.
        if(AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            setContentView(LayoutIds.activity_clinical_exam_main_scroll)
            contentLayout = findViewById(ViewIds.layout_content)
            scrollView = findViewById(ViewIds.scroll_view)
        } else {
            setContentView(LayoutIds.activity_clinical_exam_main)
        }

        kTapCount = 0
        kTapFTime = 0
        // initViews must come after setContentView, because its findViewById calls can only find
        // views in the layout set above.
        initViews()
    }

    fun Button_Click(v:View) {
        try {
            // Only the block that matches the tapped row sets a target class on this shared
            // intent.
            val i = Intent(Intent.ACTION_MAIN)

            if (v === qrMenuLayout) {
                // The QR screen opens only when checkCameraPermission returns 1 or 2; any other
                // value returns without starting anything, and onRequestPermissionsResult opens
                // the same screen once the permission is granted.
                val permission = AppState.checkCameraPermission(this)
                if (permission != 1 && permission != 2) {
                    return
                }
                i.setClassName(
                    AppConstants.packageName,
                    "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.QRInput"
                )
            }
            if (v === inputMenuLayout) {
                // When bottom navigation is enabled, the list versions of the input and graph
                // screens open instead of the single-screen versions.
                if (esmbp.ActivityChecker.isBottomNavEnabled())
                    i.setClassName(
                        AppConstants.packageName,
                        "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.InputList"
                    ) else
                    i.setClassName(
                        AppConstants.packageName,
                        "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.Input"
                    )
            }
            if (v === editMenuLayout) i.setClassName(
                AppConstants.packageName,
                "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.ExamDataDisp"
            )
            if (v === graphMenuLayout) {
                if (esmbp.ActivityChecker.isBottomNavEnabled())
                    i.setClassName(
                        AppConstants.packageName,
                        "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.ExamGraphDispList"
                    ) else
                    i.setClassName(
                        AppConstants.packageName,
                        "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.ExamGraphDisp"
                    )
            }

            // Each target is named by a package and class-name string, so renaming one of those
            // activities also means changing its string here.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(i)
        } catch (err: Exception) {
            err.message
        }
    }

    /**
     * @fun お医者さんのカルテ
     * @Param View
    */
    fun Setting_OnClick(v:View) {
        // A tap within 1000 ms of the previous one adds to the streak, and a longer gap restarts
        // the count at 1. For example, taps at 0, 400, 900, 1500 and 2300 ms are never more than
        // 800 ms apart, so the fifth tap brings the count to 5.
        try {

            val currentTime = Calendar.getInstance().timeInMillis

            if (kTapFTime == 0L) {
                kTapFTime = currentTime
                kTapCount = 1
            } else if (currentTime - kTapFTime <= 1000L) {
                kTapCount++
                kTapFTime = currentTime
            } else {
                kTapFTime = currentTime
                kTapCount = 1
            }

            // The dialog opens only on exactly the fifth tap and only while the unlock flag is on;
            // a sixth quick tap raises the count to 6 and opens nothing.
            if(kTapCount == 5 && FeatureFlags.isKarteUnlockEnabled(this)){
                val editView = EditText(this@MainActivity)
                val alertDialog = AlertDialogFactory.createAlertDialog(this)

                val activity = this@MainActivity // ここで外側の MainActivity をキャプチャ
                alertDialog.apply {
                    setIcon(android.R.drawable.ic_dialog_info)
                    setTitle(getString(StringIds.code_input_title))
                    setView(editView)
                    setPositiveButton(getString(StringIds.ok_button)) { _, _ ->
                        with(editView.text.toString().trim { it <= ' ' }) {
                            // 全角英数字を半角に変換
                            var str = ""
                            // Here this is the entered text with leading and trailing characters
                            // up to the space character removed; the outer views are reached
                            // through the captured activity because this no longer refers to the
                            // activity.
                            for (ch in this) {
                                // Subtracting 65248 turns a full-width digit or Latin letter into
                                // its ASCII form; for example, 'Ａ' (65313) becomes 'A' (65). All
                                // other characters are kept unchanged.
                                str += if (ch in '０'..'９' || ch in 'Ａ'..'Ｚ' || ch in 'ａ'..'ｚ') (ch.code - 65248).toChar() else ch
                            }
                            // A match saves "1" under saludiKey, the value initViews checks, so
                            // the rows stay visible on later launches; a mismatch hides the rows
                            // and clears the saved value.
                            if (str == "5818") {
                                try {
                                    val editor = AppConstants.loginPrefs.edit()
                                    editor.putString("saludiKey", "1")
                                    editor.apply()
                                    activity.karteMenuLayout.visibility = View.VISIBLE
                                    activity.karteL1Layout.visibility = View.VISIBLE
                                    activity.karteL2Layout.visibility = View.VISIBLE
                                } catch (ne: Exception) {}
                            } else {
                                activity.karteMenuLayout.visibility = View.GONE
                                activity.karteL1Layout.visibility = View.GONE
                                activity.karteL2Layout.visibility = View.GONE
                                try {
                                    val editor = AppConstants.loginPrefs.edit()
                                    editor.putString("saludiKey", "")
                                    editor.apply()
                                } catch (ne: Exception) {}
                            }
                        }
                    }
                    // Cancel leaves both the rows and the saved value as they were.
                    setNegativeButton(getString(StringIds.cancel_button)) { _, _ -> }
                    show()
                }
            }

        } catch (e: Exception){
            // Any failure while counting taps or building the dialog is logged, and then this
            // screen closes.
            AppState.logError("SettingMain Setting_OnClick err. " + e.message)
            this.finish()
        }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        try {
            val i = Intent(Intent.ACTION_MAIN)

            // Only request code 100 is handled. The QR input screen opens only if the first result
            // is granted; an empty result array, which an interrupted request can return, starts
            // nothing.
            if (100 == requestCode) {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    i.setClassName(
                        AppConstants.packageName,
                        "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.QRInput"
                    )
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(i)
                }
            }
        } catch (err: Exception) { err.message }
    }

    // Local Attributes
    private var pstToken: String? = null
    /**
     * onCreate sets appContext, and callConfirmUserRegi fills pstToken; both launchers read
     * pstToken only after that call has returned.
     */
    private var appContext: Context? = null

    /**
     * The launchers are created in property initializers because registerForActivityResult must be
     * called before the activity is started. This one continues only on RESULT_OK with a non-null
     * data intent.
     */
    private val getResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            if (activityResult != null && activityResult.resultCode == RESULT_OK
                && activityResult.data != null
            ) {
                val connMgr =
                    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connMgr.activeNetworkInfo
                // If there is no active network, only an alert is shown and no fetch is attempted.
                if (networkInfo == null) {
                    alertBuilder = AlertDialogFactory.createAlertDialog(this)
                    alertBuilder.setMessage(resources.getString(StringIds.network_unavailable))
                        .setPositiveButton("OK") { _, _ -> }
                        .show()
                } else {
                    // The user cannot dismiss this spinner, so it stays on screen until the fetch
                    // below returns.
                    val progressDialog = ProgressDialogFactory.createProgressDialog(this).apply {
                        setProgressStyle(ProgressDialog.STYLE_SPINNER)
                        setMessage(getString(StringIds.progress_message))
                        setCancelable(false)
                        setCanceledOnTouchOutside(false)
                        show()
                    }
                    // lifecycleScope runs this coroutine on the main thread, so the dismiss and
                    // startActivity calls run there, while the fetch itself runs on
                    // Dispatchers.Default. The coroutine is cancelled if the activity is
                    // destroyed.
                    lifecycleScope.launch {

                        callConfirmUserRegi()

                        progressDialog.dismiss()

                        // A non-empty token opens the chart list, with the token added as an extra
                        // to the intent that started this activity. A null or empty token opens
                        // the linking screen instead, and its result comes back through
                        // getResult2Launcher.
                        if (pstToken != null && pstToken!!.isNotEmpty()) {
                            intent.putExtra("pstToken", pstToken)
                            intent.setClassName(
                                AppConstants.packageName,
                                "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.ExamPstKarteList"
                            )
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        } else {
                            val intent2 =
                                Intent(appContext, ExamPstKarteLink::class.java)
                            intent2.putExtra("pstToken", pstToken)
                            getResult2Launcher.launch(intent2)
                        }
                    }
                }
            }
        }
    /**
     * Repeats the network check and token fetch after the linking screen returns. Unlike the first
     * launcher, an empty token here opens nothing, so the linking screen is not reopened from this
     * path.
     */
    private val getResult2Launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            if (activityResult != null && activityResult.resultCode == RESULT_OK &&
                activityResult.data != null
            ) {
                val connMgr =
                    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connMgr.activeNetworkInfo
                if (networkInfo == null) {
                    alertBuilder = AlertDialogFactory.createAlertDialog(this)
                    alertBuilder.setMessage(resources.getString(StringIds.network_unavailable))
                        .setPositiveButton("OK") { _, _ -> }
                        .show()
                } else {
                    val progressDialog = ProgressDialogFactory.createProgressDialog(this).apply {
                        setProgressStyle(ProgressDialog.STYLE_SPINNER)
                        setMessage(getString(StringIds.progress_message))
                        setCancelable(false)
                        setCanceledOnTouchOutside(false)
                        show()
                    }
                    lifecycleScope.launch {
                        callConfirmUserRegi()

                        progressDialog.dismiss()

                        if (pstToken != null && pstToken!!.isNotEmpty()) {
                            intent.putExtra("pstToken", pstToken)
                            intent.setClassName(
                                AppConstants.packageName,
                                "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.ExamPstKarteList"
                            )
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        }
                    }
                }
            }
        }

    suspend fun callConfirmUserRegi() {
        // 保存済みトークンから pstToken を取得
        withContext(Dispatchers.Default) {
            // Runs on Dispatchers.Default, off the main thread. appContext!! throws if onCreate
            // has not set it, and a missing saved token is passed on as the empty default.
            val prefs = PreferenceManager.getDefaultSharedPreferences(appContext!!)
            val dToken: String? = prefs.getString("SmartOneHealthUserPrefToken", "")
            val apiClient = ImageApiClient()
            val token = apiClient.fetchAccessToken(dToken)
            // pstToken is written inside withContext, and callers read it only after this suspend
            // function returns, so they see the new value.
            pstToken = token.toString()
        }
    }
}
