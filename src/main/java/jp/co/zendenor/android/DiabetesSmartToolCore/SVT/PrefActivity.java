/*
 * Edits a user ID and an IP address stored in the default shared preferences under the svt_pref1
 * keys. onCreate loads the preference screen, attaches validating change listeners to both fields
 * and shows the stored values as summaries. When no IP address is stored, onCreate writes the
 * upload server host as the default. While the screen is resumed, the activity also listens to
 * storage changes. It trims stored strings and puts the default host back whenever the IP value
 * becomes empty. The listener is unregistered in onPause.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SVT;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import app.upload.UploadDataEncoder;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleIds;

public class PrefActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Static, and assigned only in onCreate from the stored values.
	 */
	private static String userId; //UserID
	private static String userIp; //IP address
	/**
	 * The listener objects are kept as fields and only forward to the private handlers below.
	 */
	private Preference.OnPreferenceChangeListener userIdChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			return onUserIdChange(preference,newValue);
		}
	};
	private Preference.OnPreferenceChangeListener userIpChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			return onUserIpChange(preference,newValue);
		}
	};
/**
 * Constructor
 */
	public PrefActivity(){
		super();
	}
/**
 * UserID entry event handler
 * @param newValue UserID
 * @return result : the result of event handling
 */
	private boolean onUserIdChange(Preference preference,Object newValue) {
		// Returning false makes the Preference reject the entry, so the stored user ID stays
		// unchanged. This is the default whenever a check fails or throws.
		boolean result = false;
		String checkStr = newValue.toString();
		if(checkStr == null){
			checkStr = "";
		}
		try{
			// Checks run on the trimmed text. For example, " ab12 " is accepted with summary
			// "ab12"; "ab-12" or a 16-character ID is rejected. The stored value is the untrimmed
			// entry, which onSharedPreferenceChanged trims afterwards.
			checkStr = checkStr.trim();
			if(checkStr.equals("") == false){
				if(checkStr.length() <= 15){
					if(checkStr.matches("[0-9a-zA-Z]+")){ //Single-byte alphanumeric characters only
						preference.setSummary(checkStr);
						result = true;
					}
				}
			}else{
				// An empty or all-space ID is accepted and clears the summary.
				preference.setSummary(checkStr);
				result = true;
			}
		}catch(Exception e){
		}
		return result;
	}
/**
 * IP address input event handling
 * @param newValue IP address
 * @return result： return true
 */
	private boolean onUserIpChange(Preference preference,Object newValue) {
		String checkStr = newValue.toString();
		if(checkStr == null){
			checkStr = "";
		}
		// Any non-blank value is accepted without format checks and becomes the summary.
		checkStr = checkStr.trim();
		if(checkStr.equals("") == false)
			preference.setSummary(checkStr);
		else{
			// A blank entry shows and stores the default server host. Because true is returned,
			// the preference then saves the entered blank value. onSharedPreferenceChanged catches
			// that empty value and writes the default again.
			preference.setSummary(UploadDataEncoder.serverHost);
	    	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	    	editor.putString("svt_pref1_edt_user_ip", UploadDataEncoder.serverHost);
	    	editor.commit();
		}
		return true;
	}
/**
 * Initialization eventhandling
 * @param savedInstanceState Saved information
 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(StyleIds.appStyleIdB);//load application preferences
		// Looks up both preferences by keys from string resources; the later summary lookups use
		// the literal svt_pref1 keys.
		EditTextPreference editTxtPrefUserId = (EditTextPreference)findPreference(getText(StringIds.prefKeyUserId));
		editTxtPrefUserId.setOnPreferenceChangeListener(userIdChangeListener);//set up event handler for UserID edit (SVT)
		EditTextPreference editTxtPrefUserIp = (EditTextPreference)findPreference(getText(StringIds.prefKeyUserIp));
		editTxtPrefUserIp.setOnPreferenceChangeListener(userIpChangeListener);//set up event handler for IP address edit (SVT)
		userId = PreferenceManager.getDefaultSharedPreferences(this).getString("svt_pref1_edt_user_id","");//Get UserID
		userIp = PreferenceManager.getDefaultSharedPreferences(this).getString("svt_pref1_edt_user_ip","");//Get IP address
    	SharedPreferences comPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		if(!userId.equals("")){
			Preference preference = findPreference("svt_pref1_edt_user_id");
			preference.setSummary(userId);
		}else{
			//UserID is not set
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	    	// An absent user ID is written back as an explicit empty string.
	    	editor.putString("svt_pref1_edt_user_id", "");
	    	editor.commit();
		}
		if(!userIp.equals("")){
			Preference preference = findPreference("svt_pref1_edt_user_ip");
			preference.setSummary(userIp);
		}else{
			findPreference("svt_pref1_edt_user_ip").setSummary(UploadDataEncoder.serverHost);
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	    	editor.putString("svt_pref1_edt_user_ip", UploadDataEncoder.serverHost);
	    	editor.commit();
			// The default host is also set on the edit preference, so its dialog opens with that
			// value.
			editTxtPrefUserIp.setText(UploadDataEncoder.serverHost);
		}
	}
/**
 * On pause eventhandling
 */
	@Override
	protected void onPause() {
		super.onPause();
		// The change listener is only active between onResume and onPause, so edits are handled
		// only while this screen is in front.
		getPreferenceScreen().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
	}
/**
 * Resume eventhandling
 */
	@Override
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);
	}

	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Both values read the same stored string; aftStr is its trimmed form. They differ only
		// when there is leading or trailing whitespace.
		String befStr = sharedPreferences.getString(key, "");//value before change
		String aftStr = sharedPreferences.getString(key, "").trim();//value after change
		boolean isRest = false;
		if(!befStr.equals(aftStr)){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, aftStr);
			// The commit stores the trimmed value, which notifies this listener again. On that
			// second call the value is already trimmed, so this branch is skipped.
			editor.commit();
			isRest = true;
		}
		// An IP value that is empty after trimming is replaced with the default server host.
		if(key.equals("svt_pref1_edt_user_ip") && aftStr.equals("")){
			// IP address is empty, then restore the default
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, UploadDataEncoder.serverHost);
			editor.commit();
	    	isRest = true;
		}
		// If nothing was rewritten, the IP edit preference text is set to the stored value so the
		// dialog matches storage.
		if(!isRest && key.equals("svt_pref1_edt_user_ip")){
			EditTextPreference editTxtPrefUserIp = (EditTextPreference)findPreference(key);
			editTxtPrefUserIp.setText(aftStr);
		}
	}
}
