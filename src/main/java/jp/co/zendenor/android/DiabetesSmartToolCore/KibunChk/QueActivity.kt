/*
 * Runs the questionnaire screen. onCreate initializes the app, loads the layout and, on a fresh
 * start, shows a QuestionFragment in the container. The on-screen back button and the hardware
 * back key both close the activity.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.KibunChk

import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View

import app.questionnaire.QuestionFragment

import helpers.AppInitializer

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity3
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

class QueActivity : BaseActivity3() {
    override fun BtnBack_Click(view: View) {
        try {
            finish()
        } catch (e: Exception) {
        }
    }

    /**
     * The base class hook runs first. Then a new QuestionFragment created with "QueFragment_start"
     * replaces whatever is in que_container, and the transaction goes on the back stack under the
     * name "QueFragment".
     */
    override fun showQueFragment() {
        super.showQueFragment()
        val beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.addToBackStack("QueFragment")
        beginTransaction.replace(
            ViewIds.que_container,
            QuestionFragment.newInstance("QueFragment_start")
        )
        beginTransaction.commit()
    }

    override fun onCreate(bundle: Bundle?) {
        try {
            super.onCreate(bundle)
            // App initialization runs before the layout is set and before any fragment is created.
            AppInitializer.initialize(this)
            setContentView(LayoutIds.activity_que)
            // Any exception during setup is logged and the activity is closed. A recreated
            // activity keeps its restored fragment and only sets up the navigation bar again.
            if (bundle == null) showQueFragment() else createInit()
        } catch (e: Exception) {
            Log.e("QueActivity", "onCreate failed", e)
            finish()
        }
    }

    /**
     * The back key finishes the activity and returns false, so the event is reported as not
     * consumed. Every other key goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode != KeyEvent.KEYCODE_BACK) super.onKeyDown(
            keyCode,
            event
        ) else {
            finish()
            false
        }
    }
}
