/*
 * A preference screen for the PDF period setting "SelectPDFKikan", offering value 1 (monthly) or 2
 * (range) with labels from string resources. The summary shows the selected label and is refreshed
 * on each preference change while the screen is resumed. If the preference cannot be found or set
 * up, the screen closes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * PDF出力期間の設定画面クラス
 */
@Deprecated
public class GluPdfOutSettingApp
	extends PreferenceActivity
	implements SharedPreferences.OnSharedPreferenceChangeListener {

	/** 期間設定タイトル文字列 */
	private String[] entryLabels;
	/** 期間設定値 */
	private String[] entryValues;
	/** 期間設定 */
	private ListPreference kikanPreference;

	/**
	 * 設定値を画面に反映
	 */
	private void updateSummary() {
		// A null or empty entry means the stored value matches neither option. The value is then
		// reset to the first option "1" with its label, so the summary is never blank.
		if( kikanPreference.getEntry() == null || kikanPreference.getEntry().length() == 0 ) {
			kikanPreference.setValue( entryValues[0] );
			kikanPreference.setSummary( entryLabels[0] );
		}
		else {
			kikanPreference.setSummary( kikanPreference.getEntry() );
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		entryLabels = new String[] {
				  getResources().getString(StringIds.pdfKikanMonthly)
				, getResources().getString(StringIds.pdfKikanRange) };
		entryValues = new String[] { String.valueOf(1), String.valueOf(2) };
		addPreferencesFromResource(LayoutIds.gluPdfOutSetting);
		// 期間設定の取得
		try {
			// A missing or non-ListPreference entry throws here and the catch finishes the
			// activity.
			kikanPreference = (ListPreference)getPreferenceScreen().findPreference("SelectPDFKikan");
			kikanPreference.setEntries( entryLabels );
			kikanPreference.setEntryValues( entryValues );
			updateSummary();
		}
		catch(Exception ex) {
			finish();
		}
	}

	/* (非 Javadoc)
	 * @see android.preference.PreferenceActivity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	/* (非 Javadoc)
	 * @see android.preference.PreferenceActivity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so summaries update only while the screen
		// is in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	/* (非 Javadoc)
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
	 */
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		updateSummary();
	}
}
