/*
 * Preference screen that fills a list picker with picture sizes from AppState.cameraSizesType0 and
 * shows the selected entry as its summary. onCreate loads the entries and value list; if anything
 * fails, the screen closes. While the screen is resumed it listens for shared-preference changes
 * and refreshes the summary on each change, unregistering in onPause.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

/**
 * 写真サイズの選択項目を表示する設定画面クラス.
 */
public class SettingApp extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Static and only read in the shown code; onListValueChosen writes through it.
	 */
	private static SharedPreferences prefs;

	private ListPreference pictureSizePref;


	/**
	 * 選択された値の表示名を summary に設定し、値を保存する.
	 *
	 * @param pref 選択項目
	 * @param newValue 設定値
	 * @return 値を受け付けた場合 true
	 */
	private boolean onListValueChosen(final Preference pref, final Object newValue) {
		boolean result = false;
		if (newValue != null) {
			CharSequence newName = "";
			final ListPreference listPref = (ListPreference)pref;
			final String setValue = (String) newValue;
			// Maps the chosen stored value back to its position, so the summary shows the matching
			// display entry.
			final int index = listPref.findIndexOfValue(setValue);
			newName = listPref.getEntries()[index].toString();
			pref.setSummary(newName);
			result = true;
			final SharedPreferences.Editor editor = SettingApp.prefs.edit();
			// The value is stored under the "prefShutterSound" key, not under the picker's own
			// key.
			editor.putString("prefShutterSound", setValue);
			editor.commit();
		}
		return result;
	}


	/**
	 * Listのpickerのsummary(Preferenceの名前の下に小さいサイズで表示される任意の文字列)を設定する.
	 *
	 */
	private void refreshSummary() {
		CharSequence newName = "";
		// With no current entry (nothing stored yet, or a stored value outside the list), the
		// picker is reset to value "0" and the first size name is shown.
		if (this.pictureSizePref.getEntry() == null || this.pictureSizePref.getEntry().length() == 0) {
			this.pictureSizePref.setValue("0");
			newName = AppState.cameraSizesType0.getPictureSizeList().toArray()[0].toString();
		}
		else {
			newName = this.pictureSizePref.getEntry();
		}
		this.pictureSizePref.setSummary(newName);
	}


	/**
	 * onCreate() overridden.
	 *
	 * @param savedInstanceState
	 *            saved state
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(LayoutIds.settingAppPrefs);
		try {
			this.pictureSizePref = (ListPreference) getPreferenceScreen()
					.findPreference("BKSelectPictureSize");

			// Entries (display names) and entry values come from two lists that must line up index
			// by index.
			this.pictureSizePref.setEntries((String[]) AppState.cameraSizesType0.getPictureSizeList()
					.toArray(new String[0]));
			this.pictureSizePref.setEntryValues((String[]) AppState.cameraSizesType0.getPictureSizeLabels()
					.toArray(new String[0]));

			this.refreshSummary();
		} catch (Exception ex) {
			// Any failure while setting up the picker closes the screen instead of showing it half
			// set up.
			finish();
		}
	}


	/**
	 * Forwards a change to onListValueChosen; returning false rejects a null value.
	 */
	private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(final Preference pref, final Object newValue) {
			return onListValueChosen(pref, newValue);
		}
	};


	// ================================================================================
	// SharedPreferences.OnSharedPreferenceChangeListener
	// ================================================================================
	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		// Runs for any key change, not just the picture size.
		this.refreshSummary();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed; onPause removes it, so there are no callbacks while the
		// screen is paused.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

}
