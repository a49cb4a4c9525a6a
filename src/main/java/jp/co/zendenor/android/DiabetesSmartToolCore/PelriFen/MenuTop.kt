/*
 * Shows the PelriFen top menu and sends each entry to the next screen. onCreate chooses the
 * scrolling or the plain layout and then calls createInit. createInit binds the back button and
 * the two menu entries, which Button_Click and BtnBack_Click compare against by identity.
 * Button_Click sends the measurement entry straight to SokuteiStep when a challenge with a
 * positive check id is active, and to Main otherwise.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.pelrifen.PelriFenAlarm
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavActivity
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

/**
 * Top menu of PelriFen: one entry starts a measurement, the other opens ChallengeDisp.
 */
class MenuTop : BottomNavActivity() {

    private lateinit var backButton: TextView
    private lateinit var sokuteiStepLayout: LinearLayout
    private lateinit var sokuteiStepViewLayout: LinearLayout
    private lateinit var contentLayout: LinearLayout
    private lateinit var scrollView: BounceScrollView

    override fun BtnBack_Click(v: View) {
        try {
            // Only the bound back button closes the screen; any other view passed in is ignored.
            if (v == backButton) {
                this.finish()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Example: an active challenge with check id 4 opens SokuteiStep with CHECK_ID 4. With no
     * challenge, or with an id of 0, Main opens so the user can pick a check there.
     */
    fun Button_Click(v: View) {
        val intent = Intent(Intent.ACTION_MAIN)
        if (v == sokuteiStepLayout) {
            var checkId = -1
            val challenging = PelriFenAlarm.isChallengeActive(this)
            if (challenging) checkId = PelriFenAlarm.getCheckId(this)

            if (checkId > 0) {
                intent.putExtra("CHECK_ID", checkId)
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.SokuteiStep")
            } else {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.Main")
            }
        }
        // The challenge view entry opens ChallengeDisp and needs no check id.
        if (v == sokuteiStepViewLayout) {
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen.ChallengeDisp")
        }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        this.startActivity(intent)
    }

    override fun createInit() {
        super.createInit()
        // These lookups need the content view that onCreate sets just before it calls createInit.
        backButton = findViewById(ViewIds.btn_back)
        sokuteiStepLayout = findViewById(ViewIds.layout_menu_sokuteistep)
        sokuteiStepViewLayout = findViewById(ViewIds.layout_menu_sokuteistepview)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            setContentView(LayoutIds.pelrifen_menutop_scroll)
            contentLayout = findViewById(ViewIds.layout_main)
            scrollView = findViewById(ViewIds.scrollview1)
        } else {
            setContentView(LayoutIds.pelrifen_menutop)
        }
        createInit()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // scrollView exists only from API 9; unlike Main, bounce stays off here.
        if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            scrollView.setLuckyMode(false)
            scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS)
        }
    }
}
