/*
 * Hosts MeasurementSettingsFragment inside the pelrifen_setting layout. The fragment is placed
 * into layout_main after AppInitializer has run.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.PelriFen

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import helpers.AppInitializer
import app.pelrifen.MeasurementSettingsFragment
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

class SettingActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppInitializer.initialize(this)
        setContentView(LayoutIds.pelrifen_setting)
        // replace swaps out any fragment already in layout_main.
        supportFragmentManager
            .beginTransaction()
            .replace(ViewIds.layout_main, MeasurementSettingsFragment())
            .commit()
    }

    /**
     * Closes the settings screen. v is not read and may be null.
     */
    fun BtnBack_Click(v: View?) {
        try {
            this.finish()
        } catch (e: Exception) {
        }
    }
}
