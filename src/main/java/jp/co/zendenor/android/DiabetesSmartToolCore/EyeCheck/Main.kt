/*
 * Eye check menu screen that opens one of two further screens depending on which menu panel was
 * tapped. onCreate picks a scrolling or a plain layout by SDK level. It then calls initViews to
 * bind the two panels that Button_Click compares against. When the scrolling layout is in use,
 * onWindowFocusChanged configures the bouncing scroll view on every focus change.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.EyeCheck

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity3
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView

class Main : BaseActivity3() {

    // --- layout-declared widgets ---
    private lateinit var layoutMenuPanel: LinearLayout
    /**
     * Bound only in the GINGERBREAD-or-newer branch of onCreate. onWindowFocusChanged reads it
     * under the same check, so it is never read before being set.
     */
    private lateinit var scrollview1: BounceScrollView
    private lateinit var layout_eyecheck_menu_eyecheck: LinearLayout
    private lateinit var layout_eyecheck_menu_eyecheckdisp: LinearLayout

    // --- event handlers ---

    fun Button_Click(V: View) {
        val mainIntent = Intent(Intent.ACTION_MAIN)

        // Matching is by view identity. If V is neither panel, no component is set and the bare
        // ACTION_MAIN intent is still passed to startActivity.
        if (V == layout_eyecheck_menu_eyecheck) {
            mainIntent.setClassName(this, "jp.co.zendenor.android.DiabetesSmartToolCore.EyeCheck.EyeCheck")
        }
        if (V == layout_eyecheck_menu_eyecheckdisp) {
            mainIntent.setClassName(this, "jp.co.zendenor.android.DiabetesSmartToolCore.EyeCheck.EyeCheckDisp")
        }

        // Assigning flags replaces any flags already on the intent rather than adding to them.
        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(mainIntent)
    }

    // --- lifecycle ---

    override fun initViews() {
        super.initViews()

        layout_eyecheck_menu_eyecheck = findViewById(ViewIds.layout_eyecheck_menu_eyecheck)
        layout_eyecheck_menu_eyecheckdisp = findViewById(ViewIds.layout_eyecheck_menu_eyecheckdisp)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The scrolling layout also has a menu panel and the scroll view, so those two are bound
        // only in this branch.
        if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            setContentView(LayoutIds.eyecheckMainScroll)
            layoutMenuPanel = findViewById(ViewIds.layoutMenuPanel)
            scrollview1 = findViewById(ViewIds.scrollview1)
        } else {
            setContentView(LayoutIds.eyecheckMain)
        }

        initViews()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            scrollview1.setLuckyMode(false)
            scrollview1.overScrollMode = View.OVER_SCROLL_ALWAYS
        }
    }
}
