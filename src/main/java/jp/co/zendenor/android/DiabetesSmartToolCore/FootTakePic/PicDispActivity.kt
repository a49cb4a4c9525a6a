package jp.co.zendenor.android.DiabetesSmartToolCore.FootTakePic

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity3

/**
 * Picture list screen. Its sort and delete buttons and its title are published through the
 * companion.
 */
class PicDispActivity : BaseActivity3() {

        /**
         * The companion fields hold the views of the most recently created instance, and each new
         * instance overwrites them. Reading them before initViews has run throws
         * UninitializedPropertyAccessException.
         */
        companion object {
            // Accessible from other classes in the same module via PicDispActivity.btnSort, etc.
            lateinit var btnSort       : Button
            lateinit var btnDelete     : Button
            lateinit var lblTitle      : TextView
        }

        override fun initViews() {
            super.initViews()
            btnDelete   = findViewById(ViewIds.btnDelete)
            btnSort     = findViewById(ViewIds.btnSort)
            lblTitle    = findViewById(ViewIds.lblTitle)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(LayoutIds.picDisp)
            // initViews must follow setContentView, because the lookups need the inflated layout.
            initViews()
        }

        // Pops the fragment back stack, or finishes the activity when it is empty.
        override fun BtnBack_Click(V: View) {
            try {
                if (supportFragmentManager.backStackEntryCount == 0) {
                    // No fragments on the back stack — finish the whole Activity
                    finish()
                } else {
                    // Pop the top fragment — the previous one becomes visible
                    supportFragmentManager.popBackStack()
                }
            } catch (e: Exception) {
                e.message
            }
        }
    }
