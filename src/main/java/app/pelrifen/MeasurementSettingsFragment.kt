/*
 * Edits one stored settings record (checkId 9): a name, a comment, five measurement-time choices
 * and a PrefUndouUmu choice. onCreatePreferences binds the preferences, loads the record and
 * copies its values onto the screen through refreshPreferences. While the fragment is resumed,
 * each shared-preference change rebuilds the record from the current preference values in
 * applySettings, writes it to AppState.mainDb, and then refreshes the summaries. User edits to a
 * measurement time first pass through shouldRejectChange, which blocks any edit that would leave
 * all five times at "-1".
 */
package app.pelrifen

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.db.CheckRecord2
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds

class MeasurementSettingsFragment : PreferenceFragmentCompat(),
                                    SharedPreferences.OnSharedPreferenceChangeListener {
    private lateinit var menuPref: EditTextPreference
    private lateinit var commentPref: EditTextPreference
    private lateinit var measureTime2Pref: ListPreference
    private lateinit var measureTime3Pref: ListPreference
    private lateinit var measureTime4Pref: ListPreference
    private lateinit var measureTime5Pref: ListPreference
    private lateinit var measureTime6Pref: ListPreference
    private lateinit var undoUmuPref: ListPreference
    /**
     * The record being edited; onCreatePreferences loads it, and applySettings replaces it with a
     * new instance before saving.
     */
    private lateinit var meterSettings: CheckRecord2
    /**
     * The PrefUndouUmu value, parsed to Int, that makes applySettings choose 2 and 3 instead of 1
     * for checkKbn2 and checkKbn3.
     */
    private val checkedValue = 1
    /**
     * Stays false while refreshPreferences runs, so preference writes made there cannot start
     * another refresh from onSharedPreferenceChanged.
     */
    private var summariesLoaded = false

    // At least one measurement time must stay enabled; "-1" marks a disabled time.
    private fun shouldRejectChange(prefKey: String, newValue: String): Boolean {
        // Builds the five values as they would be after the edit: the current values, with the
        // pending value swapped in for the preference whose key matches.
        var t2 = measureTime2Pref.value
        var t3 = measureTime3Pref.value
        var t4 = measureTime4Pref.value
        var t5 = measureTime5Pref.value
        var t6 = measureTime6Pref.value

        when (prefKey) {
            measureTime2Pref.key -> t2 = newValue
            measureTime3Pref.key -> t3 = newValue
            measureTime4Pref.key -> t4 = newValue
            measureTime5Pref.key -> t5 = newValue
            measureTime6Pref.key -> t6 = newValue
        }

        // Example: t2 through t5 are already "-1" and the user picks "-1" for time 6, so every
        // value matches and the edit is refused.
        val allDisabled = t2 == "-1"
            && t3 == "-1"
            && t4 == "-1"
            && t5 == "-1"
            && t6 == "-1"

        if (allDisabled) {
            AlertDialog.Builder(activity)
                .setTitle(StringIds.measureTimeRequiredTitle)
                .setMessage(StringIds.measureTimeRequiredMessage)
                .setPositiveButton(StringIds.dialogPositiveButton, null).show()
            // Returning true makes the change listener return false, so the ListPreference keeps
            // its old value.
            return true
        }
        return false
    }

    private fun refreshPreferences() {
        // Setting the preference values below persists them, which can call
        // onSharedPreferenceChanged and so applySettings; the false flag keeps that call from
        // refreshing again.
        summariesLoaded = false
        // A non-empty name the user typed wins; only a null or empty text is replaced by the name
        // stored in the record.
        if (menuPref.text != null && menuPref.text!!.isNotEmpty()) {
            menuPref.summary = menuPref.text
        } else {
            menuPref.text = meterSettings.checkName
            menuPref.summary = meterSettings.checkName
        }

        if (commentPref.text != null && commentPref.text!!.isNotEmpty()) {
            commentPref.summary = commentPref.text
        } else {
            commentPref.text = meterSettings.message
            commentPref.summary = meterSettings.message
        }

        // The record's integers are turned into strings so that each value can match an entry
        // value of its ListPreference.
        measureTime2Pref.value = meterSettings.measTime2.toString()
        measureTime3Pref.value = meterSettings.measTime3.toString()
        measureTime4Pref.value = meterSettings.measTime4.toString()
        measureTime5Pref.value = meterSettings.measTime5.toString()
        measureTime6Pref.value = meterSettings.measTime6.toString()

        // entry is the label for the value just set, so each summary shows the chosen option's
        // label.
        measureTime2Pref.summary = measureTime2Pref.entry
        measureTime3Pref.summary = measureTime3Pref.entry
        measureTime4Pref.summary = measureTime4Pref.entry
        measureTime5Pref.summary = measureTime5Pref.entry
        measureTime6Pref.summary = measureTime6Pref.entry
        undoUmuPref.summary = undoUmuPref.entry
        summariesLoaded = true
    }

    /**
     * These listeners run only for user edits; values set in code, as in refreshPreferences, skip
     * this check.
     */
    private fun onMeasureTime2Changed(preference: Preference, newValue: Any): Boolean =
        !shouldRejectChange(preference.key, newValue.toString())

    private fun onMeasureTime3Changed(preference: Preference, newValue: Any): Boolean =
        !shouldRejectChange(preference.key, newValue.toString())

    private fun onMeasureTime4Changed(preference: Preference, newValue: Any): Boolean =
        !shouldRejectChange(preference.key, newValue.toString())

    private fun onMeasureTime5Changed(preference: Preference, newValue: Any): Boolean =
        !shouldRejectChange(preference.key, newValue.toString())

    private fun onMeasureTime6Changed(preference: Preference, newValue: Any): Boolean =
        !shouldRejectChange(preference.key, newValue.toString())

    private fun showWarningDialog() {
        // Any exception while building or showing the dialog is caught, so no warning appears and
        // the preference change still goes through.
        try {
            val alertDialog = AlertDialog.Builder(activity)
            alertDialog.setTitle(resources.getString(StringIds.undouUmuWarningTitle))
            alertDialog.setMessage(resources.getString(StringIds.undouUmuWarningMessage))
            alertDialog.setPositiveButton("OK") { _, _ -> onWarningDismissed() }
            alertDialog.show()
        } catch (t: Exception) { }
    }

    private fun onWarningDismissed() {}

    private fun applySettings() {
        try {
            // Every field is set from the preferences on a new record, so nothing from the loaded
            // record carries over except what the screen holds.
            meterSettings = CheckRecord2()
            meterSettings.checkId = 9
            meterSettings.checkName = menuPref.text
            meterSettings.message = commentPref.text
            meterSettings.checkKbn1 = 1
            // Time 1 is always saved enabled (checkKbn1 = 1) with a time of 0; only times 2 to 6
            // come from the screen.
            meterSettings.measTime1 = 0

            // toInt throws on a null or non-numeric value, and the catch below then skips the save
            // for this change.
            meterSettings.measTime2 = measureTime2Pref.value.toInt()
            // A negative time such as "-1" saves checkKbn 0. Example: time 3 at "30" with
            // PrefUndouUmu at "1" saves checkKbn3 = 3; with any other PrefUndouUmu value it saves
            // 1.
            if (measureTime2Pref.value.toInt() < 0)
                meterSettings.checkKbn2 = 0
            else
                meterSettings.checkKbn2 = if (undoUmuPref.value.toInt() == checkedValue)
                    2 else 1

            meterSettings.measTime3 = measureTime3Pref.value.toInt()
            if (measureTime3Pref.value.toInt() < 0)
                meterSettings.checkKbn3 = 0
            else
                meterSettings.checkKbn3 = if (undoUmuPref.value.toInt() == checkedValue)
                    3 else 1

            meterSettings.measTime4 = measureTime4Pref.value.toInt()
            if (measureTime4Pref.value.toInt() < 0)
                meterSettings.checkKbn4 = 0
            else
                meterSettings.checkKbn4 = 1

            meterSettings.measTime5 = measureTime5Pref.value.toInt()
            if (measureTime5Pref.value.toInt() < 0)
                meterSettings.checkKbn5 = 0
            else
                meterSettings.checkKbn5 = 1

            meterSettings.measTime6 = measureTime6Pref.value.toInt()
            if (measureTime6Pref.value.toInt() < 0)
                meterSettings.checkKbn6 = 0
            else
                meterSettings.checkKbn6 = 1

            // Writes the record to AppState.mainDb; an exception here is caught as well, so a
            // failed write leaves no trace on screen.
            meterSettings.updateInDatabase(AppState.mainDb)
        } catch (t: Exception) { }
    }

    @SuppressLint("ResourceType")
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(LayoutIds.measurementSettingsPreferences, rootKey)

        // The casts assume the resource declares these keys with these preference types; a missing
        // key or another type throws here.
        menuPref = preferenceScreen.findPreference<Preference>("PrefMenu") as EditTextPreference
        commentPref = preferenceScreen.findPreference<Preference>("PrefComment") as EditTextPreference
        measureTime2Pref = preferenceScreen.findPreference<Preference>("PrefMeasTime02") as ListPreference
        measureTime2Pref.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                onMeasureTime2Changed(preference, newValue)
            }
        measureTime3Pref = preferenceScreen.findPreference<Preference>("PrefMeasTime03") as ListPreference
        measureTime3Pref.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                onMeasureTime3Changed(preference, newValue)
            }
        measureTime4Pref = preferenceScreen.findPreference<Preference>("PrefMeasTime04") as ListPreference
        measureTime4Pref.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                onMeasureTime4Changed(preference, newValue)
            }
        measureTime5Pref = preferenceScreen.findPreference<Preference>("PrefMeasTime05") as ListPreference
        measureTime5Pref.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                onMeasureTime5Changed(preference, newValue)
            }
        measureTime6Pref = preferenceScreen.findPreference<Preference>("PrefMeasTime06") as ListPreference
        measureTime6Pref.onPreferenceChangeListener =
            Preference.OnPreferenceChangeListener { preference, newValue ->
                onMeasureTime6Changed(preference, newValue)
            }
        undoUmuPref = preferenceScreen.findPreference<Preference>("PrefUndouUmu") as ListPreference

        // Gives PrefUndouUmu a default before applySettings parses it with toInt.
        if (undoUmuPref.value == null)
            undoUmuPref.value = getString(StringIds.undouUmuDefault)

        // Loads record 9 and fills the screen from it; the change listener is not registered yet,
        // so these writes do not call applySettings.
        meterSettings = CheckRecord2()
        meterSettings.checkId = 9
        meterSettings.loadById()
        refreshPreferences()
    }

    /**
     * The listener is active only between onResume and onPause, so background or programmatic
     * writes outside that window are not saved to the database.
     */
    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // The warning appears only when PrefUndouUmu changes to "1"; the change is saved either
        // way.
        if (key == undoUmuPref.key)
            if (undoUmuPref.value == "1")
                showWarningDialog()

        // Any key change, including the name and comment, rebuilds and saves the whole record.
        applySettings()
        // refreshPreferences sets the values again, and those writes return here with
        // summariesLoaded false, so they save without looping.
        if (summariesLoaded)
            refreshPreferences()
    }
}
