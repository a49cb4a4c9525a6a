/*
 * Settings screen for the cloud login ID and password, the auto-sync checkbox, the last sync time,
 * the timezone entry and a browser link. Editing the credentials resets the stored consent and
 * auth state, then runs CloudConsentTask on a worker thread; consentHandler brings its result back
 * to the UI thread, where handleConsentResult chooses the next step. One of those steps opens
 * UserConsent; its result comes back through onActivityResult and can start CloudUpdateTask, whose
 * outcome updateHandler applies. Worker threads pass results to the handlers through the fields
 * cloudConsentResult, consentErrorMessage and updateFailed. The outcome is kept in the default
 * preference keys prefeSMBGConsent, prefeSMBGConsentCloudCheck and prefeSMBGAuth, and
 * updateSummaries reads prefeSMBGAuth to choose the suffix shown after the ID and password.
 */
package app.dalvaren.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import FeatureGateOne.ConnectivityChecker;
import app.db.MetaSetting;
import app.http.HttpPostSender;
import app.modes.AppVariantChecker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CheckboxDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.EditIdTextPreference;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.EditPasswdTextPreference;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.IdPreferenceDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PasswordPreferenceDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.CloudSettingActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.UserConsent;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes;

/**
 * The preference-change listener is registered in onResume and removed in onPause, so edits only
 * reach onSharedPreferenceChanged while the screen is in front.
 */
public class DalvarenSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Last ID this screen acted on. onLoginChanged compares it with the preference value to detect
	 * an edit, so it must hold "" rather than null.
	 */
	private String loginId = "";
	private SharedPreferences prefs;

	private final int retryLimit = 3 ;
    /**
     * Written by CloudConsentTask on its worker thread and read by handleConsentResult after
     * consentHandler gets the message; the message itself carries no data.
     */
    private int cloudConsentResult;
    private String consentErrorMessage;
    /**
     * Last password this screen acted on, kept in step with loginId by onLoginChanged and emptied
     * by clearPassword.
     */
    private String loginPassword = "";
    /**
     * Set by CloudUpdateTask before it posts to updateHandler, which then picks the success or
     * failure branch from it.
     */
    private boolean updateFailed = false;
    /**
     * Reused by both error dialogs in the browser-link click listener.
     */
    private AlertDialog.Builder alertBuilder;
    /**
     * Created without an explicit Looper, so it is bound to the thread that builds the fragment,
     * and handleConsentResult runs there and can touch views and dialogs.
     */
    private Handler consentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is a static field of another activity; the null check covers the
            // case where it was never created.
            if (CloudSettingActivity.progressDialog != null) CloudSettingActivity.progressDialog.dismiss();
            handleConsentResult();
        }
    };
    /**
     * Receives the empty message from CloudUpdateTask and applies its outcome on the UI thread.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (CloudSettingActivity.progressDialog != null) CloudSettingActivity.progressDialog.dismiss();
            if (!updateFailed) {
                // Success stores consent true, cloud check true and auth 2; updateSummaries then
                // shows the success suffix for auth 2.
                saveConsentState(true, true, 2);
                updateSummaries();
            } else {
                showAuthFailedDialog();
            }
        }
    };

    /**
     * Starts the consent check for the current credentials. Without an active network it records
     * the error and stops; otherwise it shows the progress dialog and starts CloudConsentTask.
     */
    private void checkCloudConsent() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // With no active network, auth goes to 0 and the password is emptied, so the check
            // runs again only after the user enters a password again.
            if (ni == null) {
                SyncStatusStore.saveErrorMessage(getString(StringIds.CLOUD_NETWORK_ERR), false);
                saveAuthType(0);
                clearPassword();
                new AlertDialog.Builder(getActivity(), StyleRes.dialogStyle)
                        .setIcon(DrawableIds.alert_icon)
                        .setTitle(getString(StringIds.CLOUD_ERR_TITLE))
                        .setMessage(getString(StringIds.CLOUD_ERR_MESSAGE))
                        .setPositiveButton(getString(StringIds.OK_STR), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                return;
            }
            // Also refreshes the shared prefs field, which later code such as handleConsentResult
            // uses.
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = prefs.edit();
            // walkmeter動機用フラグ確認
            if (prefs.getBoolean("PrefActivityWalkmeterSettingCloudCheck", false)) {
                // Clearing this flag lets updateSummaries start CloudSendTask again once auth next
                // reaches 2.
                editor.putBoolean("PrefActivityWalkmeterSettingCloudCheck", false);
                editor.commit();
            }
            // Shown before the thread starts; both handlers dismiss
            // CloudSettingActivity.progressDialog when a task ends.
            getActivity().showDialog(15);
            new Thread(new CloudConsentTask()).start();
        } catch (Exception e) {
            // Any unexpected exception here closes the host activity.
            getActivity().finish();
        }
    }

    /**
     * Acts on the code stored by CloudConsentTask. Codes 0, 1 and 2 come from the server and 3
     * marks a failed send; any other value does nothing.
     */
    private void handleConsentResult() {
        try {
            switch (cloudConsentResult) {
                case 0:
                    // Only the cloud-check flag is set here. Consent and auth stay unchanged until
                    // UserConsent returns to onActivityResult.
                    saveConsentCloudCheck(true);
                    launchUserConsent();
                    break;
                case 1:
                    // The notice appears only when the "do not show again" flag is false and
                    // auto-sync is not yet on.
                    saveConsentState(true, true, 2);
                    updateSummaries();
                    if (!prefs.getBoolean("PrefeSMBGS_NotShowMessage", false)
                            && !prefs.getBoolean("PrefDalvarenAutoDoukiFlg", false)) {
                        showAutoDoukiNotice();
                    }
                    break;
                case 2:
                    // Auth 1 makes updateSummaries store the auth error and add its suffix.
                    saveAuthType(1);
                    updateSummaries();
                    new AlertDialog.Builder(getActivity(), StyleRes.dialogStyle)
                            .setIcon(DrawableIds.alert_icon)
                            .setTitle(getString(StringIds.CLOUD_AUTH_FAILED))
                            .setMessage(getString(StringIds.CLOUD_AUTH_MESSAGE))
                            .setPositiveButton(getString(StringIds.OK_STR), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    break;
                case 3:
                    // Consent and cloud check go false and auth goes to 0. The dialog text comes
                    // from SyncStatusStore, using the sender's error message.
                    saveConsentState(false, false, 0);
                    clearPassword();
                    new AlertDialog.Builder(getActivity(), StyleRes.dialogStyle)
                            .setIcon(DrawableIds.alert_icon)
                            .setTitle(getString(StringIds.CLOUD_ERROR))
                            .setMessage(SyncStatusStore.getErrorMessage(consentErrorMessage))
                            .setPositiveButton(getString(StringIds.OK_STR), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    break;
            }
        } catch (Exception e) {
            getActivity().finish();
        }
    }

    /**
     * When ConnectivityChecker.isConnected() is true the URL is scheme plus path; otherwise
     * cloudPrefix goes between them.
     */
    private HttpPostSender createConsentRequest(String cloudPrefix) {
        if (ConnectivityChecker.isConnected()) {
            return new HttpPostSender(true, AppConstants.urlScheme + AppConstants.checkIdPassUrl2);
        }
        return new HttpPostSender(true, AppConstants.urlScheme + cloudPrefix + AppConstants.checkIdPassUrl2);
    }

    private void hideScreenIfRestricted(PreferenceScreen preferenceScreen) {
        // In restricted builds the screen is hidden, although its click listener is still
        // attached.
        if (AppState.isRestrictedBuild()) {
            preferenceScreen.setVisible(false);
        }
    }

    /**
     * While prefeSMBGAuthOldFlg is true, updateSummaries shows plain values and promptAuthIfNeeded
     * stays silent; any credential change turns it off.
     */
    private void clearOldAuthFlag() {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppState.appContext).edit();
            editor.putBoolean("prefeSMBGAuthOldFlg", false);
            editor.commit();
        } catch (Exception e) { }
    }

    /**
     * Empties both the stored password preference and the field. Exceptions, such as a missing
     * preference, are swallowed.
     */
    private void clearPassword() {
        try {
            ((EditPasswdTextPreference) getPreferenceScreen().findPreference("prefeSMBGLoginPassword")).setText("");
            loginPassword = "";
        } catch (Exception e) { }
    }

    /**
     * Writes all three state keys in one synchronous commit, so readers never see a mix of old and
     * new values.
     */
    private void saveConsentState(boolean consent, boolean cloudCheck, int authType) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppState.appContext).edit();
            editor.putBoolean("prefeSMBGConsent", consent);
            editor.putBoolean("prefeSMBGConsentCloudCheck", cloudCheck);
            editor.putInt("prefeSMBGAuth", authType);
            editor.commit();
        } catch (Exception e) { }
    }

    /**
     * Changes only the cloud-check flag; consent and auth keep their values.
     */
    private void saveConsentCloudCheck(boolean cloudCheck) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppState.appContext).edit();
            editor.putBoolean("prefeSMBGConsentCloudCheck", cloudCheck);
            editor.commit();
        } catch (Exception e) { }
    }

    private void saveAuthType(int authType) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppState.appContext).edit();
            editor.putInt("prefeSMBGAuth", authType);
            editor.commit();
        } catch (Exception e) { }
    }

    private void launchUserConsent() {
        try {
            Intent intent = new Intent(getActivity(), UserConsent.class);
            // Request code 3 is the one onActivityResult matches to handle the consent result.
            startActivityForResult(intent, 3);
        } catch (Exception e) { }
    }

    /**
     * The dialog cannot be cancelled, so the reset runs only on OK: consent false, cloud check
     * true, auth 0, password emptied, then summaries refreshed.
     */
    private void showAuthFailedDialog() {
        try {
            new AlertDialog.Builder(getContext(), StyleRes.dialogStyle)
                    .setIcon(DrawableIds.alert_icon)
                    .setTitle(getString(StringIds.CLOUD_UPDATE_ERR_TITLE))
                    .setMessage(getString(StringIds.CLOUD_UPDATE_ERR_MESSAGE))
                    .setCancelable(false)
                    .setPositiveButton(getString(StringIds.OK_STR), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            saveConsentState(false, true, 0);
                            clearPassword();
                            updateSummaries();
                        }
                    }).show();
        } catch (Exception e) { }
    }

    private void startCloudUpdate() {
        try {
            // Same progress dialog as the consent check; updateHandler dismisses it.
            getActivity().showDialog(15);
            new Thread(new CloudUpdateTask()).start();
        } catch (Exception e) { }
    }

    private void promptAuthIfNeeded() {
        // Prompts only when both credentials are non-empty, the old-auth flag is off, and auth is
        // neither 2 nor 1. In practice that means auth 0, the state left after a credential change
        // or a reset.
        if (!loginId.equals("") && !loginPassword.equals("")
                && !PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean("prefeSMBGAuthOldFlg", false)
                && PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("prefeSMBGAuth", 0) != 2
                && PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("prefeSMBGAuth", 0) != 1) {
            showAuthFailedDialog();
        }
    }

    private void clearNoticeIfDisplayed() {
        // Clears the stored error only when it equals one of three known messages; any other
        // message, such as the network error, is kept.
        String errorMsg = getDoukiErrorMsg();
        if (errorMsg.equals(getString(StringIds.CLOUD_LOGIN_EMPTY_ERR))
                || errorMsg.equals(getString(StringIds.CLOUD_AUTH_ERR))
                || errorMsg.equals(getString(StringIds.TAG_ERROR_MESSAGE))) {
            SyncStatusStore.clearErrorPrefs();
        }
    }

    /**
     * For restricted builds only: copies the stored ID and password into the alternate pair's
     * summaries. The switch shows the stored value when on and eight asterisks when off.
     */
    private void updateLoginSummaries() {
        PreferenceScreen idPref =
                (PreferenceScreen) getPreferenceScreen().findPreference("prefeSOHLoginID");
        SwitchPreference passwordPref =
                (SwitchPreference) getPreferenceScreen().findPreference("prefeSOHPassword");
        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            if (idPref != null) {
                idPref.setSummary(prefs.getString("prefeSMBGLoginID", ""));
            }
            if (passwordPref != null) {
                passwordPref.setSummaryOn(prefs.getString("prefeSMBGLoginPassword", ""));
                passwordPref.setSummaryOff("********");
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private DialogFragment createPreferenceDialog(Preference preference) {
        // The password type is tested first. Any other type returns null, so
        // onDisplayPreferenceDialog falls back to the default dialog.
        if (preference instanceof EditPasswdTextPreference) {
            return PasswordPreferenceDialog.newInstance(preference.getKey());
        } else if (preference instanceof EditIdTextPreference) {
            return IdPreferenceDialog.newInstance(preference.getKey());
        }
        return null;
    }

    /**
     * Shows or hides the standard ID and password pair. onCreatePreferences always sets it to the
     * opposite of the alternate pair.
     */
    private void setLoginPrefsVisible(boolean visible) {
        DialogPreference idPref =
                (DialogPreference) getPreferenceScreen().findPreference("prefeSMBGLoginID");
        DialogPreference passwordPref =
                (DialogPreference) getPreferenceScreen().findPreference("prefeSMBGLoginPassword");
        if (idPref != null) {
            idPref.setVisible(visible);
        }
        if (passwordPref != null) {
            passwordPref.setVisible(visible);
        }
    }

    private void setSohLoginVisible(boolean visible) {
        Preference idPref =
                (PreferenceScreen) getPreferenceScreen().findPreference("prefeSOHLoginID");
        Preference passwordPref =
                (SwitchPreference) getPreferenceScreen().findPreference("prefeSOHPassword");
        if (idPref != null) {
            idPref.setVisible(visible);
        }
        if (passwordPref != null) {
            passwordPref.setVisible(visible);
        }
    }

    /**
     * Compares the preference values with loginId and loginPassword, resets stored state on a
     * change, and starts a new consent check when both values are present. It also refreshes
     * summaries and the sync-time line.
     */
    private void onLoginChanged() {
        try {
            EditIdTextPreference idPref =
                    (EditIdTextPreference) getPreferenceScreen().findPreference("prefeSMBGLoginID");
            EditPasswdTextPreference passwordPref =
                    (EditPasswdTextPreference) getPreferenceScreen().findPreference("prefeSMBGLoginPassword");
            CheckBoxPreference autoDoukiCheck =
                    (CheckBoxPreference) findPreference("PrefDalvarenAutoDoukiFlg");
            PreferenceScreen syncTimePref =
                    (PreferenceScreen) findPreference("PrefDalvarenDoukiTime");

            hideAutoDoukiCheckbox(autoDoukiCheck);

            idPref.getText();
            passwordPref.getText();
            String newId = idPref.getText();
            // A missing preference text is treated as "", so the comparisons below never see null.
            if (newId == null) newId = "";
            String newPassword = passwordPref.getText();
            if (newPassword == null) newPassword = "";

            updateSummaries();
            autoDoukiCheck.setSummary(autoDoukiCheck.isChecked() ? StringIds.SETTING_ON : StringIds.SETTING_OFF);

            // 同期日時取得
            MetaSetting metaSetting = new MetaSetting();
            metaSetting.loadFromDb();
            String syncDatetime = metaSetting.getSyncDatetime();
            // An empty timestamp becomes the same sentinel the next test checks, so both give the
            // "no time" summary.
            if (syncDatetime.equals("")) syncDatetime = "19700101000000000";
            if (syncDatetime.equals("19700101000000000")) {
                syncTimePref.setSummary(StringIds.settings_description_cloud_notime);
            } else {
                try {
                    Calendar cal = Calendar.getInstance();
                    // Reads characters 0–3 as year, 4–5 as month, 6–7 as day, 8–9 as hour, 10–11
                    // as minute and 12–13 as second; characters after 14 are ignored. Month has 1
                    // subtracted because Calendar months start at 0. A string that is too short or
                    // not numeric throws, and the catch below shows the time-error summary.
                    cal.set(Integer.parseInt(syncDatetime.substring(0, 4)),
                            Integer.parseInt(syncDatetime.substring(4, 6)) - 1,
                            Integer.parseInt(syncDatetime.substring(6, 8)),
                            Integer.parseInt(syncDatetime.substring(8, 10)),
                            Integer.parseInt(syncDatetime.substring(10, 12)),
                            Integer.parseInt(syncDatetime.substring(12, 14)));
                    // Calendar.add carries over into the date. For example, 23:00 plus 9 hours
                    // becomes 08:00 on the next day.
                    cal.add(Calendar.HOUR_OF_DAY, AppState.getTimeZoneOffsetHours());
                    // Month gets 1 added back for formatDate, and the time part is formatted
                    // separately as HH:mm:ss.
                    syncTimePref.setSummary(
                            AppState.formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                                    cal.get(Calendar.DATE)) + " "
                                    + new SimpleDateFormat("HH:mm:ss").format(cal.getTime()));
                } catch (Exception e) {
                    syncTimePref.setSummary(StringIds.settings_description_cloud_timeerror);
                }
            }

            boolean credentialsChanged = false;
            // A different ID resets the stored device id before any consent state changes.
            if (!loginId.equals(newId)) {
                MetaSetting repo = new MetaSetting();
                repo.resetDeviceId(AppState.metaDb);
            }
            // A new ID wipes consent, cloud check and auth. A new password alone resets only auth
            // to 0, so the existing consent is kept.
            if (!loginId.equals(newId) || !loginPassword.equals(newPassword)) {
                clearOldAuthFlag();
                if (!loginId.equals(newId)) {
                    saveConsentState(false, false, 0);
                } else {
                    saveAuthType(0);
                }
                // The fields are updated and a check started only when both values are non-empty;
                // credentialsChanged then skips the plain copy below.
                if (!newId.equals("") && !newPassword.equals("")) {
                    loginId = newId;
                    loginPassword = newPassword;
                    checkCloudConsent();
                    credentialsChanged = true;
                }
            }
            // Otherwise the fields still take the new values, including empty ones, so the next
            // call compares against what is stored now.
            if (!credentialsChanged) {
                loginId = newId;
                loginPassword = newPassword;
            }
        } catch (Exception e) { }
    }

    /**
     * Sets the ID and password summaries from prefeSMBGAuth and, on success, may start
     * CloudSendTask. It runs after every state change in this screen.
     */
    private void updateSummaries() {
        try {
            EditIdTextPreference idPref =
                    (EditIdTextPreference) getPreferenceScreen().findPreference("prefeSMBGLoginID");
            EditPasswdTextPreference passwordPref =
                    (EditPasswdTextPreference) getPreferenceScreen().findPreference("prefeSMBGLoginPassword");
            idPref.getText();
            String rawPassword = passwordPref.getText();
            if (rawPassword == null) rawPassword = "";
            String maskedPassword = "";
            // One asterisk per character; for example, "abc" becomes "***".
            for (int i = 0; i < rawPassword.length(); i++) {
                maskedPassword += "*";
            }
            String currentId = idPref.getText();
            if (currentId == null) currentId = "";
            String currentPassword = passwordPref.getText();
            if (currentPassword == null) currentPassword = "";

            PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("prefeSMBGAuthOldFlg", false);

            // No status suffix when either value is empty or the old-auth flag is on.
            if (currentId.equals("") || currentPassword.equals("")
                    || PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("prefeSMBGAuthOldFlg", false)) {
                idPref.setSummary(currentId);
                passwordPref.setSummary(currentPassword);
            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("prefeSMBGAuth", 0) == 2) {
                idPref.setSummary(currentId + "  （" + getContext().getResources().getString(StringIds.CLOUD_AUTH_SUCC) + "）");
                passwordPref.setSummary(maskedPassword + "  （" + getContext().getResources().getString(StringIds.CLOUD_AUTH_SUCC) + "）");
                clearNoticeIfDisplayed();
                // CloudSendTask sets this flag after a successful send, so later refreshes skip
                // sending until checkCloudConsent clears it.
                if (!prefs.getBoolean("PrefActivityWalkmeterSettingCloudCheck", false)) {
                    new Thread(new CloudSendTask()).start();
                }
            } else if (PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("prefeSMBGAuth", 0) == 1) {
                // Auth 1 stores the auth error before labelling, which lets clearNoticeIfDisplayed
                // remove it after a later success.
                SyncStatusStore.saveErrorMessage(getString(StringIds.CLOUD_AUTH_ERR), false);
                idPref.setSummary(currentId + "  （" + getContext().getResources().getString(StringIds.CLOUD_AUTH_ERR) + "）");
                passwordPref.setSummary(maskedPassword + "  （" + getContext().getResources().getString(StringIds.CLOUD_AUTH_ERR) + "）");
            } else {
                idPref.setSummary(currentId + "  （" + getContext().getResources().getString(StringIds.CLOUD_AUTH_NONE) + "）");
                passwordPref.setSummary(maskedPassword + "  （" + getContext().getResources().getString(StringIds.CLOUD_AUTH_NONE) + "）");
            }
        } catch (Exception e) { }
    }

	// エラー情報を取得
	public String getDoukiErrorMsg() {
		// Also reassigns the shared prefs field. Returns "" when no error is stored.
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		return prefs.getString("PrefDoukiErrMsg", "") ;
	}

	/**
	 * 自動同期チェックボックス制御
	 */
    public void hideAutoDoukiCheckbox(CheckBoxPreference about){
        // 自動同期チェックボックス制御
        if ( AppState.isRestrictedBuild() == true) {
        	// Only ever hides the checkbox; nothing here makes it visible again.
        	about.setVisible(false);
        }
	}


	/**
	 * 同期時間設定設定説明ダイアログ
	 */
	public void showAutoDoukiNotice() {
		// The listener records the "do not show again" choice both when the box changes and when
		// the button is pressed. The button also turns auto-sync on.
		try {
			CheckboxDialog myDlg = new CheckboxDialog(
					getActivity(),
						new CheckboxDialog.CheckboxDialogListener(){

					          @Override
					          public void onCheckedChanged(boolean isChecked) {
					        	  //チェックボックスの状態が変化したときの処理を記述する
					        	  //isCheckedには変化後のチェックボックスの状態が入っている
					        	  //ダイアログのCheckBoxはユーザの意思でダイアログ表示のON/OFFを切り替えるためのものです。
					        	  // 表示した「次回から表示しない」の状態を保持し、
					        	  // 次回から「次回から表示しない」のチェック状態を
					        	  // このダイアログ上で表示します
								  SharedPreferences.Editor editor = prefs.edit();
								  // Uses the prefs field, which checkCloudConsent assigned before
								  // this dialog can appear.
								  editor.putBoolean("PrefeSMBGS_NotShowMessage", isChecked);
								  editor.commit();					          }

					          @Override
					          public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					        	  //ボタンが押されたときの処理を記述する
			                	  CheckBoxPreference autoDoukiCheck = (CheckBoxPreference)findPreference("PrefDalvarenAutoDoukiFlg");
			                	  // Checking the preference stores PrefDalvarenAutoDoukiFlg, and
			                	  // onSharedPreferenceChanged handles that key by calling
			                	  // onLoginChanged.
			                	  autoDoukiCheck.setChecked(true);					        	  //ダイアログのCheckBoxはユーザの意思でダイアログ表示のON/OFFを切り替えるためのものです。
					        	  // 表示した「次回から表示しない」の状態を保持し、
					        	  // 次回から「次回から表示しない」のチェック状態を
					        	  // このダイアログ上で表示します
								  SharedPreferences.Editor editor = prefs.edit();
								  editor.putBoolean("PrefeSMBGS_NotShowMessage", isChecked);
								  editor.commit();
					          }

						},
						StyleRes.dialogStyle,
						getString(StringIds.ESMBGS_NOTICE_MESSAGE),
						getString(StringIds.CLOUD_MESSAGE1),false );
				// A fresh LayoutParams replaces the window's attributes, with only the gravity set
				// to centre.
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				params.gravity = Gravity.CENTER;

				myDlg.getWindow().setAttributes(params);
				myDlg.show();
			} catch (Exception e) {
				e.getMessage();

			}
	}


	/*
	 * クラウド用スレッド
	 */
	private class CloudSendTask implements Runnable {
		/**
		 * Fixed at construction from the connectivity check and the build variant; run() only
		 * reads it.
		 */
		private String syncUrl = "";
		private boolean isDalvarenEndpoint = false;
		private CloudSendTask(){
    		// Sets the global AppState.urlPrefix on the constructing thread, before the URL choice
    		// below uses it.
    		AppState.urlPrefix = AppConstants.cloudPrefix ;
		    if (ConnectivityChecker.isConnected()) {
			    this.syncUrl = AppConstants.urlScheme + AppConstants.getActivitySettingUrl;
            } else if (AppVariantChecker.isOfficialBuild()) {
                this.syncUrl = AppConstants.bodyScaleUpdateUrl;
            } else {
				 this.syncUrl = AppConstants.urlScheme + AppState.urlPrefix + AppConstants.getActivitySettingUrl;
            }
			// The response format and the send method both depend on whether the chosen URL is
			// this endpoint.
			this.isDalvarenEndpoint = syncUrl.equals(AppConstants.bodyScaleUpdateUrl);
		}


		@Override
		public void run() {
			try {
				SharedPreferences.Editor editor = prefs.edit();

				HttpPostSender http = new HttpPostSender(true, syncUrl);
				// Credentials are read from stored preferences, not from the fields, so the values
				// that passed authentication are sent.
				http.addParam("USER_ID", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("prefeSMBGLoginID", ""));
				http.addParam("USER_PW", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("prefeSMBGLoginPassword", ""));
				http.addParam("SEND_TIME", AppState.currentTimestamp());
				http.addParam("DEVICE_INFO", AppState.getDeviceInfo());
				http.addParam("APPLI_INFO", AppState.getOsVersionInfo());

				boolean isSendSuccess = false;
				if (isDalvarenEndpoint) {
					http.addParam("SEND_TIME", AppState.currentTimestamp());
					// The two endpoints use different send methods with the same three arguments.
					isSendSuccess = http.sendAndStore(5000, 5000, 1);
				} else {
					isSendSuccess = http.sendForCount(5000, 5000, 1);
				}
				if (isSendSuccess) {
					int activity_type = 0;
					int bg = 0;
					int exposure = 0;
	        		if (isDalvarenEndpoint) {
	        			// The response is split on ",,". For example, "2,,1,,0" gives
	        			// activity_type 2, bg 1 and exposure 0. Fewer than three parts or a
	        			// non-number throws, and the outer catch drops the whole result.
	        			String[] tmp = http.getResponse().split(",,");
	        			activity_type = Integer.parseInt(tmp[0]);
	        			bg = Integer.parseInt(tmp[1]);
	        			exposure = Integer.parseInt(tmp[2]);
					} else {
						activity_type = http.getResultCode();
					}
					AppState.logError("DtDoukiReceiver SyncDalvaRenSend activity_cloud_type=" + String.valueOf(activity_type));
					AppState.applyActivitySetting(prefs, activity_type, isDalvarenEndpoint);
					// Marking the check done stops updateSummaries from starting another send.
					editor.putBoolean("PrefActivityWalkmeterSettingCloudCheck", true);
					editor.apply();
					if (isDalvarenEndpoint) {
						AppState.applyTanitaSettings(prefs, bg, exposure);
					}
				} else {
					// On failure, a fallback display type is computed and written only when it
					// differs from the stored one.
					int failureType = AppState.activityDisplayType(prefs);
					if (prefs.getInt("PrefActivitySettingType", 0) != failureType) {
						editor.putInt("PrefActivitySettingType", failureType);
						editor.apply();
					}
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	/*
	 * クラウド同期チェック用スレッド
	 */
	private class CloudConsentTask implements Runnable {

		/**
		 * Runs off the UI thread and always ends by messaging consentHandler, so the progress
		 * dialog is dismissed even after an exception.
		 */
		@Override
		public void run() {
		    try {
                AppState.logError("cloud userconsent check start!!");

                // Sets the global prefix and keeps a local copy for building the URL.
                final String cloudPrefix=AppState.urlPrefix = AppConstants.cloudPrefix;
                final HttpPostSender sender = createConsentRequest(cloudPrefix);
                sender.addCommonParams();
                if (sender.send()) {
                    cloudConsentResult = sender.getResultCode();
                    AppState.logError("cloud userconsent ret=" + String.valueOf(cloudConsentResult));
                } else {
                    // Code 3 marks a failed send so handleConsentResult shows the sender's error
                    // message.
                    cloudConsentResult = 3;
                    consentErrorMessage = sender.getErrorMessage();
                    AppState.logError("cloud userconsent fail." + consentErrorMessage);
                }
            } catch(Exception e) {}
			consentHandler.sendEmptyMessage(0);
		}
	}


    /*
     * クラウド更新用スレッド
     */
    private class CloudUpdateTask implements Runnable {

        /**
         * Sends the same request as the consent check and reports the result only through
         * updateFailed and updateHandler.
         */
        @Override
        public void run() {
            try {
                AppState.logError("cloud userconsent update start!!");

                final String cloudPrefix=AppState.urlPrefix = AppConstants.cloudPrefix;
                final HttpPostSender http = createConsentRequest(cloudPrefix);
                http.addCommonParams();
                if (http.send()) {
                    updateFailed = false;
                    // Success clears the stored error only if it is the update error this task
                    // writes.
                    if (getDoukiErrorMsg().equals(getString(StringIds.TAG_ERROR_MESSAGE2))) {
                        SyncStatusStore.clearErrorPrefs();
                    }
                } else {
                    updateFailed = true;
                    // Failure stores the update error before updateHandler shows the auth-failed
                    // dialog.
                    SyncStatusStore.saveErrorMessage(getString(StringIds.TAG_ERROR_MESSAGE2), true);
                }
            } catch (Exception ex) {
            }
            updateHandler.sendEmptyMessage(0);
        }
    }

	/**
	 * Handles the UserConsent result for request code 3. Result 1 starts the update; 0 (the value
	 * of Activity.RESULT_CANCELED) stores the update error. Every result other than 1 resets
	 * consent false, cloud check true and auth 0, then empties the password.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 3) {
                switch (resultCode) {
                    case 1:
                        startCloudUpdate();
                        break;
                    case 0:
                        SyncStatusStore.saveErrorMessage(getString(StringIds.TAG_ERROR_MESSAGE2), true);
                        break;
                }
                if (resultCode != 1) {
                    saveConsentState(false, true, 0);
                    clearPassword();
                    updateSummaries();
                }
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception e) { }
	}



	/**
	 * 設定画面初期表示
	 */
	@SuppressLint("ResourceType")
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// Preference.xmlで設定した設定のレイアウト
		setPreferencesFromResource(LayoutIds.dalvaren_preferences, rootKey);

        // タイムゾーンチェック
        PreferenceScreen tzPref =
            (PreferenceScreen) findPreference("PrefDalvarenTimezone");
        // Opens the timezone input activity by class name in a new task; the click is consumed.
        tzPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

            	// タイムゾーン設定入力画面を呼び出し
            	Intent intent = new Intent(Intent.ACTION_MAIN);
            	intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.TimezoneInput2");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            }
        });

        // Opens the browser link only when both credentials are set and auth is 2 or the old-auth
        // flag is on. Otherwise it shows one of two error dialogs.
        PreferenceScreen etsuranPref = (PreferenceScreen) findPreference("PrefDalvarenSetEtsuran");
        hideScreenIfRestricted(etsuranPref);
        etsuranPref.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener(){
        	public boolean onPreferenceClick(Preference preference){
        		// Reads the live preference text, not the fields.
        		String loginId = ((EditIdTextPreference)getPreferenceScreen().findPreference("prefeSMBGLoginID")).getText();
        		String loginPass = ((EditPasswdTextPreference)getPreferenceScreen().findPreference("prefeSMBGLoginPassword")).getText();

                prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                if (loginId == null || loginPass == null || loginId.length() == 0 || loginPass.length() == 0) {
                    // Missing credentials also store the login-empty error, which
                    // clearNoticeIfDisplayed removes after a later success.
                    SyncStatusStore.saveErrorMessage(getString(StringIds.CLOUD_LOGIN_EMPTY_ERR), false);

                    alertBuilder = new AlertDialog.Builder(getActivity(), StyleRes.dialogStyle);
                    alertBuilder.setTitle(getActivity().getResources().getString(StringIds.ETSURAN_ERROR_TITLE));
                    alertBuilder.setMessage(getActivity().getResources().getString(StringIds.ETSURAN_ERROR_MESSAGE));
                    alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                    	// 何も返さない
                        }
                    });
                    alertBuilder.show();

                    return true;
                }

                if (prefs.getInt("prefeSMBGAuth", 0) != 2
                        && !prefs.getBoolean("prefeSMBGAuthOldFlg", false)){

                    alertBuilder = new AlertDialog.Builder(getActivity(), StyleRes.dialogStyle);
                    alertBuilder.setTitle(getActivity().getResources().getString(StringIds.ETSURAN_AUTH_ERROR_TITLE));
                    alertBuilder.setMessage(getActivity().getResources().getString(StringIds.ETSURA_AUTH_ERROR_MESSAGE));
                    alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                    	// 何も返さない
                        }
                    });
                    alertBuilder.show();

                    return true;
                }

        		// Builds the "id=…&pw=…&dt=…" query, encrypts it with AppState.encryptDesEde, and
        		// passes the result as the ucd parameter to an ACTION_VIEW intent.
        		String tmp = "id=" + loginId + "&pw=" + loginPass + "&dt=" + AppState.currentTimestamp();
        		tmp = AppState.encryptDesEde(tmp, "ENCRYPTION_KEY_PLACEHOLDER");
        		Uri uri = Uri.parse(AppConstants.setEtsuranUrl + "?ucd=" + tmp);
        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        		startActivity(intent);
        		return true;
        	}
        }
        );

        PreferenceScreen Douki = (PreferenceScreen) findPreference("PrefDalvarenDoukiTime");
        // Returning true consumes the click, so the sync-time item does nothing when tapped.
        Douki.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener(){
            public boolean onPreferenceClick(Preference preference){
            	return true;
            }
        }
        );

        // Seeds the fields from the stored preferences; an exception or a null value becomes "".
        try {
            EditIdTextPreference edidTextLogId =
                (EditIdTextPreference) getPreferenceScreen().findPreference("prefeSMBGLoginID");
            loginId = edidTextLogId.getText();
        } catch (Exception e) {
        	loginId = "";
        }
        if (loginId == null) {
        	loginId = "";
        }
        try {
            EditPasswdTextPreference edidTextPasswd =
                (EditPasswdTextPreference) getPreferenceScreen().findPreference("prefeSMBGLoginPassword");
            loginPassword = edidTextPasswd.getText();
        } catch (Exception e) {
             loginPassword = "";
        }
        if (loginPassword == null) {
        	loginPassword = "";
        }

		// The fields now equal the preference values, so no change is detected here. This call
		// only refreshes the summaries, the checkbox and the sync time.
		onLoginChanged();
        // ログイン警告
        try {
        	if (loginPassword != "" || updateFailed == true) {
        		promptAuthIfNeeded();
        	}
           } catch (Exception e) {
        	   e.getMessage();
           }

        // Restricted builds hide the standard pair and show the alternate pair with its summaries;
        // other builds do the reverse.
        if (AppState.isRestrictedBuild()) {
        	setLoginPrefsVisible(false);
        	setSohLoginVisible(true);
            updateLoginSummaries();
        } else {
        	setLoginPrefsVisible(true);
        	setSohLoginVisible(false);
        }
    }
    /**
     * The "CustomPreference" tag check stops a second custom dialog from opening while one is
     * showing, for example on a double tap.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

        // Do nothing while a custom preference dialog is already shown.
    	FragmentManager fm = getFragmentManager();
    	Fragment f = fm.findFragmentByTag("CustomPreference");
    	if (f != null) {
    		return;
    	}

        DialogFragment f2 = createPreferenceDialog(preference);
        if (f2 != null) {
          // The target fragment lets the custom dialog reach this fragment.
          f2.setTargetFragment(this, 0);
          f2.show(getFragmentManager(), "CustomPreference");
       } else {
          super.onDisplayPreferenceDialog(preference);
       }
    }

	/**
	 * Unregisters the listener first, so the writes below do not call back into this screen.
	 */
	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		CheckBoxPreference autoDoukiCheck_1 = (CheckBoxPreference)findPreference("PrefDalvarenAutoDoukiFlg");
		try {
			// With auto-sync on, missing credentials or no network are recorded as errors. With it
			// off, the sync time and errors are cleared.
			if (autoDoukiCheck_1.isChecked() == true) {
				EditIdTextPreference edidTextLogId =
						(EditIdTextPreference) getPreferenceScreen().findPreference("prefeSMBGLoginID");
				EditPasswdTextPreference edidTextPasswd =
						(EditPasswdTextPreference) getPreferenceScreen().findPreference("prefeSMBGLoginPassword");
				String syncLoginId = edidTextLogId.getText();
				String syncPasswd = edidTextPasswd.getText();
				if (syncLoginId == null || syncPasswd == null || syncLoginId.equals("") || syncPasswd.equals("")) {
					SyncStatusStore.saveErrorMessage(getString(StringIds.CLOUD_LOGIN_EMPTY_ERR), false);
				}

			       ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			       NetworkInfo ni = cm.getActiveNetworkInfo();
			       if (ni == null){
			    	   SyncStatusStore.saveErrorMessage(getString(StringIds.CLOUD_NETWORK_ERR), false);
			       }
			} else {
				SyncStatusStore.clearSyncTime();
				SyncStatusStore.clearErrorPrefs();
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// Paired with onPause, so the listener is registered at most once while the screen is
		// visible.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	// TextPreferenceの値が変更された時に呼び出される

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the two login keys, the auto-sync flag and the sync-time key lead to
		// onLoginChanged; other keys return early.
		EditIdTextPreference edidTextLogId =
					(EditIdTextPreference) getPreferenceScreen().findPreference("prefeSMBGLoginID");
		EditPasswdTextPreference edidTextPasswd =
					(EditPasswdTextPreference) getPreferenceScreen().findPreference("prefeSMBGLoginPassword");

		if (key.equals("prefeSMBGLoginID") || key.equals("prefeSMBGLoginPassword")) {

		// ログイン情報の前後のスペースを除去
			String pre =sharedPreferences.getString(key, "") ;
			// Compares the stored value with its trimmed form; for example, " abc " becomes "abc".
			String nxt = sharedPreferences.getString(key, "").trim() ;

			// An ID with spaces is stored back trimmed; a password with spaces is emptied. Both
			// return here, and the refresh waits for the change event of the corrected value.
			if ( !pre.equals(nxt) ) {
				if ( key.equals( "prefeSMBGLoginID") ) {
					edidTextLogId.setText(nxt) ;
				} else {
					edidTextPasswd.setText("");
				}
				return ;
			}
			String passwreg = sharedPreferences.getString("prefeSMBGLoginPassword", "");

			// IDを右房した場合にはパスワードをクリア
			if( key.equals("prefeSMBGLoginID")  && !pre.equals( loginId ) && !passwreg.equals("")) {
				edidTextPasswd.setText("");
				return ;
			}
		} else if ((!key.equals("PrefDalvarenAutoDoukiFlg")) && (!key.equals("PrefDalvarenDoukiTime"))) {
			return;
		}
		onLoginChanged();
	}
}
