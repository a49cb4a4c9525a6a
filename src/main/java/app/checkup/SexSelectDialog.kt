/*
 * Shows a dialog for choosing male or female and saves the choice in the default SharedPreferences
 * as 1 or 2 under one key, then closes. onCreate loads the preferences, sets up the layout and
 * wires both buttons. onStart then fills the info text from the stored value. Call setWidth and
 * setHeight before the dialog is first shown, because initViews reads them while onCreate runs.
 */
package app.checkup

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.preference.PreferenceManager
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

class SexSelectDialog(private val mContext: Context) : Dialog(mContext, StyleRes.dialogStyle) {

    private lateinit var preferences: SharedPreferences
    private var width: Int = 0
    private var height: Int = 0
    private lateinit var infoText: TextView
    private lateinit var manButton: Button
    private lateinit var womanButton: Button

    private fun initViews() {
        // Width and height start at 0, so if the setters are not called first, the window is sized
        // 0 by 0.
        window!!.setLayout(width, height)

        infoText = findViewById(ViewIds.infoText)
        manButton = findViewById(ViewIds.manButton)
        womanButton = findViewById(ViewIds.womanButton)

        manButton.setOnClickListener { selectMan(it) }
        womanButton.setOnClickListener { selectWoman(it) }
    }

    private fun selectMan(view: View) {
        val edit = this.preferences.edit()
        // Stores 1 for man, and selectWoman stores 2 under the same key. apply() writes in the
        // background, so dismiss() does not wait for the write to finish.
        edit.putInt("PrefStandardValueSetSeibetu", 1)
        edit.apply()
        dismiss()
    }

    private fun selectWoman(view: View) {
        val edit = this.preferences.edit()
        edit.putInt("PrefStandardValueSetSeibetu", 2)
        edit.apply()
        dismiss()
    }

    fun setHeight(height: Int) {
        this.height = height
    }

    fun setWidth(width: Int) {
        this.width = width
    }

    fun updateInfo() {
        // If the key has never been saved, this reads 0.
        val seibetu = preferences.getInt("PrefStandardValueSetSeibetu", 0)
        // Only the stored value 2 shows the female label; all other values show the male label
        val string = when (seibetu) {
            2 -> mContext.getString(StringIds.sexInfoFormat, mContext.getString(StringIds.sexFemale))
            else -> mContext.getString(StringIds.sexInfoFormat, mContext.getString(StringIds.sexMale))
        }
        infoText.text = string
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.mContext)

        // Must come before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(LayoutIds.sexSelectDialog)

        initViews()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every show, so the text matches the last saved choice.
        updateInfo()
    }

    companion object {
    }
}
