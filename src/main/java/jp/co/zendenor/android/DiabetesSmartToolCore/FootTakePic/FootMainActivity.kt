/*
 * Foot photo menu screen. One panel leads to a camera screen after a series of checks, a second
 * opens a photo list, and a third handler opens a separate vibration test screen. Button_Click
 * stores the tapped view in pendingView. For the camera panel it consults
 * AppState.checkCameraPermission before handing over to openCameraWithChecks. That method checks
 * SDK level, camera hardware, Bluetooth, network and the CAMERA permission in that order, showing
 * a dialog and stopping at the first check that fails. onRequestPermissionsResult with request
 * code 100 replays pendingView through the same checks once permission is granted.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.FootTakePic

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity2
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView

class FootMainActivity : BaseActivity2() {

    // View references
    private lateinit var layoutFootMenuThird: LinearLayout
    private lateinit var layoutFootMenuFourth: LinearLayout
    private lateinit var layout_foottakepic_menu_foottakepic: LinearLayout
    private lateinit var layout_foottakepic_menu_foottakepicdisp: LinearLayout

    // Stores the View that was clicked, so it can be replayed after
    // a permission dialog resolves.
    private var pendingView: View? = null

    // BounceScrollView — only inflated when SDK >= 9
    private lateinit var scrollview1: BounceScrollView

    // ── Button_Click ─────────────────────────────────────────────────────────

    fun Button_Click(v: View) {
        try {
            val mainIntent = Intent(Intent.ACTION_MAIN)

            // Stored before any check, so a permission result that arrives later can reopen the
            // camera path for this same view.
            pendingView = v

            if (v == layout_foottakepic_menu_foottakepic) {
                val status = AppState.checkCameraPermission(this)
                // Only status 1 or 2 continues here. Any other value returns at once, leaving
                // pendingView set for onRequestPermissionsResult to use.
                if (status != 1 && status != 2) {
                    return
                }
                // pendingView was just set to v, so v is what gets passed on.
                pendingView?.let { openCameraWithChecks(it) }
            }

            if (v == layout_foottakepic_menu_foottakepicdisp) {
                // The target is addressed by the package name from AppConstants plus a fully
                // qualified class name.
                mainIntent.setClassName(AppConstants.packageName,
                    "jp.co.zendenor.android.DiabetesSmartToolCore.FootTakePic.PicDispActivity")
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(mainIntent)
            }

        } catch (e: Exception) {
            // The message is read and discarded, so any exception in this handler is swallowed.
            e.message
        }
    }

    // ── openCameraWithChecks ─────────────────────────────────────────────────
    // Runs the pre-checks and opens the camera screen when all of them pass
    private fun openCameraWithChecks(view: View) {
        // One builder serves whichever check fails first. Each failing branch shows its message
        // and returns without starting anything.
        val alt = AlertDialogFactory.createAlertDialog(this)

        AppState.checkCameraPermission(this)

        val intent = Intent(Intent.ACTION_MAIN)

        // Only the camera panel has a branch here, and that branch sets TakePicCamera as the
        // target.
        when {
            view == layout_foottakepic_menu_foottakepic -> {
                // The order decides which single message the user sees. For example, an old device
                // that also has no network gets only the SDK message.
                if (!AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
                    // Android version too old
                    alt.setTitle(resources.getString(StringIds.sdkCheckTitle))
                        .setMessage(resources.getString(StringIds.sdkCheckMessage))
                        .setPositiveButton("OK", null)
                        .show()
                    return
                }

                if (!AppState.hasCamera(this)) {
                    alt.setTitle(resources.getString(StringIds.deviceCheckTitle))
                        .setMessage(resources.getString(StringIds.deviceCheckMessage))
                        .setPositiveButton("OK", null)
                        .show()
                    return
                }

                if (!AppState.isBluetoothReady()) {
                    alt.setTitle(resources.getString(StringIds.bluetoothCheckTitle))
                        .setMessage(resources.getString(StringIds.bluetoothCheckMessage))
                        .setPositiveButton("OK", null)
                        .show()
                    return
                }

                if (!AppState.isNetworkConnected(this)) {
                    alt.setTitle(resources.getString(StringIds.networkCheckTitle))
                        .setMessage(resources.getString(StringIds.networkCheckMessage))
                        .setPositiveButton("OK", null)
                        .show()
                    return
                }

                // Checked last, so a missing camera permission is reported only after the device
                // and connectivity checks have passed.
                if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Camera permission not granted
                    alt.setTitle(resources.getString(StringIds.cameraPermissionTitle))
                        .setMessage(resources.getString(StringIds.cameraPermissionMessage))
                        .setPositiveButton("OK", null)
                        .show()
                    return
                }

                // The capture flag is reset before the camera screen is started.
                AppState.setCaptureFlag(false)
                intent.setClassName(AppConstants.packageName,
                    "jp.co.zendenor.android.DiabetesSmartToolCore.FootTakePic.TakePicCamera")
            }
        }

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    // ── CreateInit ───────────────────────────────────────────────────────────

    override fun CreateInit() {
        super.CreateInit()

        layout_foottakepic_menu_foottakepic = findViewById(ViewIds.layout_foottakepic_menu_foottakepic)
        layout_foottakepic_menu_foottakepicdisp = findViewById(ViewIds.layout_foottakepic_menu_foottakepicdisp)
        layoutFootMenuThird = findViewById(ViewIds.layoutFootMenuThird)
        layoutFootMenuFourth = findViewById(ViewIds.layoutFootMenuFourth)
    }

    // ── btnfootvibClick ──────────────────────────────────────────────────────

    fun btnfootvibClick(v: View) {
        // Records the view in the same way as Button_Click, although this path starts its screen
        // directly without any checks.
        pendingView = v

        val intent = Intent()
        intent.setClassName(AppConstants.packageName,
            "jp.co.zendenor.android.DiabetesSmartToolCore.FootVibTest.Main")
        startActivity(intent)
    }

    // ── lifecycle ────────────────────────────────────────────────────────────

    public override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)

            // Only this branch binds scrollview1. onWindowFocusChanged uses the same condition
            // before touching it.
            if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {      // API 9
                setContentView(LayoutIds.footMainScroll)
                scrollview1 = findViewById(ViewIds.scrollview1)
            } else {
                setContentView(LayoutIds.footMain)
            }

            // CreateInit depends on the layout set above, so that its findViewById calls find the
            // menu panels.
            CreateInit()
        } catch (e: Exception) {
            e.message
        }
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only request code 100 is handled, and results for any other code are ignored.
        if (100 == requestCode) {
            try {
                // The result arrays are empty when the permission request is interrupted, and
                // returning here avoids indexing into them.
                if (grantResults.isEmpty()) return

                // Only the first result is examined, matching a request for a single permission.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted — replay the original click
                    pendingView?.let { openCameraWithChecks(it) }
                }

            } catch (e: Exception) {
                e.message
            }
        }
    }

    // ── onWindowFocusChanged ─────────────────────────────────────────────────

    public override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            // Runs on every focus change, so the scroll settings are reapplied each time the
            // window regains or loses focus.
            scrollview1.setLuckyMode(false)
            scrollview1.setOverScrollMode(View.OVER_SCROLL_ALWAYS)
        }
    }
}
