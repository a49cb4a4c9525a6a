/*
 * Lets the user pick between two API servers with a radio group and store two demo URLs in the
 * default shared preferences. The pick is kept both in the "PrefDebugCloudServer" preference and
 * in the static AppConstants.initialized, which refreshUrlDisplay and the cloud reset button read.
 * CreateInit loads the flag and both stored URLs into the views. Each radio change writes the
 * flag, calls onServerChanged, reloads every AppConstants URL through loadServerUrls and redraws
 * the display. Saving the server URL also reloads the URLs, while saving the cloud URL calls
 * onServerChanged.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class SettingDemoServerSelect extends BaseActivity4 implements RadioGroup.OnCheckedChangeListener {
    /**
     * Static and assigned in CreateInit; the click and radio handlers read it and rely on
     * CreateInit having run first, and it keeps its value across instances of this screen.
     */
    private static SharedPreferences preferences;
    private RadioGroup serverGroup;
    private EditText serverUrlInput;
    private EditText cloudUrlInput;
    private Button saveServerButton;
    private Button resetServerButton;
    private Button saveCloudButton;
    private Button resetCloudButton;
    private LinearLayout serverLayout;
    private TextView summaryText;
    private TextView urlText;
    private RadioButton radioProduction;
    private RadioButton radioDebug;

    /**
     * Re-reads the scheme, the cloud prefix and every URL held in AppConstants from UrlConfig.
     * Service endpoints pass true and page links pass false; the addresses named in full (demo data,
     * insulin list, recipe check) take the demo server URL in place of their host. This must run
     * again after the server choice or the demo server URL changes, or the stored constants keep the
     * old values.
     */
    private void loadServerUrls() {
        // Each call overwrites every field listed, so no value from an earlier load survives a
        // reload.
        AppConstants.urlScheme = AppState.getScheme();
        AppConstants.cloudPrefix = AppState.getCloudPrefix();
        AppConstants.supportUrl = UrlConfig.getServerUrl("SUPPORT_URL", true);
        AppConstants.supportUrlG = UrlConfig.getServerUrl("SUPPORT_URL_G", true);
        AppConstants.newReceiveUrl2 = UrlConfig.getServerUrl("dalvaRen_NEWRECEIVE_URL2", true);
        AppConstants.getDeviceIdUrl = UrlConfig.getServerUrl("dalvaRen_GETDEVICEID_URL", true);
        AppConstants.newUrl2 = UrlConfig.getServerUrl("dalvaRen_NEWURL2", true);
        AppConstants.checkIdPassUrl = UrlConfig.getServerUrl("dalvaRen_CHECK_IDPASS_URL", true);
        AppConstants.checkIdPassUrl2 = UrlConfig.getServerUrl("dalvaRen_CHECK_IDPASS_URL2", true);
        AppConstants.getDataUrl = UrlConfig.getServerUrl("dalvaRen_GET_DATA_URL", true);
        AppConstants.endGetDataUrl = UrlConfig.getServerUrl("dalvaRen_END_GET_DATA_URL", true);
        AppConstants.appLogUrl = UrlConfig.getServerUrl("dalvaRen_APPLOG_URL", true);
        AppConstants.getInfoImgUrl = UrlConfig.getServerUrl("dalvaRen_GET_INFO_IMG_URL", true);
        AppConstants.getEmgInfoUrl = UrlConfig.getServerUrl("dalvaRen_GET_EMG_INFO_URL", true);
        AppConstants.emgChkLogUrl = UrlConfig.getServerUrl("dalvaRen_EMG_CHK_LOG_URL", true);
        AppConstants.getActivitySettingUrl = UrlConfig.getServerUrl("dalvaRen_GET_ACTIVITY_SETTING_URL", true);
        AppConstants.setActivitySettingUrl = UrlConfig.getServerUrl("dalvaRen_SET_ACTIVITY_SETTING_URL", true);
        AppConstants.medicalFacilitiesUrl = UrlConfig.getServerUrl("dalvaRen_MEDICAL_FACILITIES_URL", true);
        AppConstants.healthyMealLogUrl = UrlConfig.getServerUrl("dalvaRen_OISHI_KENKO_LOG_URL", true);
        AppConstants.extAppStatusUrl = UrlConfig.getServerUrl("dalvaRen_EXT_APP_STATUS_URL", true);
        AppConstants.smartAppMenuStatusUrl = UrlConfig.getServerUrl("dalvaRen_SMART_APP_MENU_STATUS_URL", true);
        AppConstants.videoCallStatusUrl = UrlConfig.getServerUrl("dalvaRen_VIDEO_CALL_STATUS_URL", true);
        AppConstants.carboListCheckIdPassUrl = UrlConfig.getServerUrl("CarboListDl_CHECK_IDPASS_URL", true);
        AppConstants.carboListUpdatePassUrl = UrlConfig.getServerUrl("CarboListDl_UPDATE_PASS_URL", true);
        AppConstants.carboListUploadUrl = UrlConfig.getServerUrl("CarboListDl_UPLOAD_URL", true);
        AppConstants.carboListDownloadUrl = UrlConfig.getServerUrl("CarboListDl_DOWNLOAD_URL", true);
        AppConstants.checkDomain1 = UrlConfig.getServerUrl("dalvaRen_CHECK_DOMAIN1", true);
        AppConstants.checkDomain2 = UrlConfig.getServerUrl("dalvaRen_CHECK_DOMAIN2", true);
        AppConstants.checkDomainHealthyMeal = UrlConfig.withDemoServer(AppConstants.ApiUrl.dalvaRen_CHECK_DOMAIN_OISHIKENKO.getUrl());
        AppConstants.hidLogUrl = UrlConfig.getServerUrl("dalvaRen_HIDLOG_URL", true);
        AppConstants.nfcLogUrl = UrlConfig.getServerUrl("dalvaRen_NFCLOG_URL", true);
        AppConstants.bleLogUrl = UrlConfig.getServerUrl("dalvaRen_BLELOG_URL", true);
        AppConstants.privacyPolicyUrl = UrlConfig.getServerUrl("PRIVACY_POLICY_URL", false);
        AppConstants.privacyPolicyUrlG = UrlConfig.getServerUrl("PRIVACY_POLICY_URL_G", false);
        AppConstants.faqUrl = UrlConfig.getServerUrl("FAQ_URL", false);
        AppConstants.faqUrlG = UrlConfig.getServerUrl("FAQ_URL_G", false);
        AppConstants.inquiryUrl = UrlConfig.getServerUrl(".INQUIRY_URL", false);
        AppConstants.inquiryUrlG = UrlConfig.getServerUrl(".INQUIRY_URL_G", false);
        AppConstants.facebookUrl = UrlConfig.getServerUrl(".FACEBOOK_URL", false);
        AppConstants.widgetWalkUrl = UrlConfig.getServerUrl(".WIDGET_WALK_URL", false);
        AppConstants.versionInfoUrl = UrlConfig.getServerUrl(".VERSION_INFO_URL", false);
        AppConstants.versionInfoUrlG = UrlConfig.getServerUrl(".VERSION_INFO_URL_G", false);
        AppConstants.weCheckInfoUrl = UrlConfig.getServerUrl(".WECHECK_INFO_URL", false);
        AppConstants.weCheckInfoUrlEn = UrlConfig.getServerUrl(".WECHECK_INFO_URL_EN", false);
        AppConstants.demoUrl = UrlConfig.withDemoServer(AppConstants.InfoUrl.dalvaRen_DEMO_URL.getUrl());
        AppConstants.demoWalkUrl = UrlConfig.withDemoServer(AppConstants.InfoUrl.dalvaRen_DEMO_WALK_URL.getUrl());
        AppConstants.insulinGetUrl = UrlConfig.withDemoServer(AppConstants.InfoUrl.INSULIN_GET_URL.getUrl());
    }

    /**
     * Shown after either save; its OK button has no listener, so pressing it only closes the
     * dialog.
     */
    private void showChangedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("確認")
                .setMessage("URLを変更しました。")
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Empty here and protected, so a subclass can override it; it runs on every radio change and
     * after a cloud URL save.
     */
    protected void onServerChanged() {
    }

    /**
     * Redraws from AppConstants.initialized alone: true checks the debug radio and shows the
     * staging address, false checks production and shows the main address; summaryText always
     * shows UrlConfig.getDefaultDomain().
     */
    protected void refreshUrlDisplay() {
        try {
            if (AppConstants.initialized) {
                radioProduction.setChecked(false);
                radioDebug.setChecked(true);
                urlText.setText("https://staging.service.example/api/1.0/");
            } else {
                radioProduction.setChecked(true);
                radioDebug.setChecked(false);
                urlText.setText("https://service.example/api/1.0/");
            }
            summaryText.setText(UrlConfig.getDefaultDomain());
        } catch (Exception ex) {
            // Any exception while redrawing closes the screen.
            finish();
        }
    }

    public void BtnBack_Click(View view) {
        try {
            finish();
        } catch (Exception ignored) {
        }
    }

    /**
     * Dispatches on the clicked view; the reset buttons only refill an input field and store
     * nothing until the matching save button is pressed.
     */
    public void Button_Click(View view) {
        try {
            if (view == resetServerButton) {
                // The server reset value is the same text refreshUrlDisplay puts in summaryText.
                serverUrlInput.setText(UrlConfig.getDefaultDomain());
            }
            if (view == resetCloudButton) {
                // The cloud reset value follows the current radio choice and matches the address
                // refreshUrlDisplay shows in urlText.
                if (AppConstants.initialized) {
                    cloudUrlInput.setText("https://staging.service.example/api/1.0/");
                } else {
                    cloudUrlInput.setText("https://service.example/api/1.0/");
                }
            }
            if (view == saveCloudButton) {
                // An empty field saves nothing and shows no dialog.
                if (cloudUrlInput.getText().toString().length() > 0) {
                    SharedPreferences prefs = preferences;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(UrlConfig.DEMO_API_URL_PREF_KEY, cloudUrlInput.getText().toString());
                    // commit writes synchronously, so the value is stored before onServerChanged
                    // and the dialog run.
                    editor.commit();
                    onServerChanged();
                    showChangedDialog();
                }
            } else if (view == saveServerButton && serverUrlInput.getText().toString().length() > 0) {
                SharedPreferences prefs = preferences;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(UrlConfig.DEMO_URL_PREF_KEY, serverUrlInput.getText().toString());
                editor.commit();
                // The server URL save reloads every AppConstants URL straight after its commit.
                loadServerUrls();
                showChangedDialog();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void CreateInit() {
        super.CreateInit();
        try {
            // Must be assigned before the preference reads below and before any handler uses the
            // static field.
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            serverGroup = (RadioGroup) findViewById(ViewIds.JC);
            serverGroup.setOnCheckedChangeListener(this);
            radioProduction = (RadioButton) findViewById(ViewIds.LC);
            radioDebug = (RadioButton) findViewById(ViewIds.KC);
            serverLayout = (LinearLayout) findViewById(ViewIds.no);
            summaryText = (TextView) findViewById(ViewIds.PN);
            urlText = (TextView) findViewById(ViewIds.ON);
            serverUrlInput = (EditText) findViewById(ViewIds.s6);
            cloudUrlInput = (EditText) findViewById(ViewIds.r6);
            saveCloudButton = (Button) findViewById(ViewIds.T3);
            saveServerButton = (Button) findViewById(ViewIds.U3);
            resetCloudButton = (Button) findViewById(ViewIds.k4);
            resetServerButton = (Button) findViewById(ViewIds.l4);
            // When AppState.isCloudSettingAllowed returns false the serverLayout view is hidden;
            // the radio group stays visible.
            if (!AppState.isCloudSettingAllowed(this)) {
                serverLayout.setVisibility(View.GONE);
            }
            // Read before refreshUrlDisplay, which draws from it; it defaults to false, the
            // production choice.
            AppConstants.initialized = preferences.getBoolean("PrefDebugCloudServer", false);
            // Each field shows an empty string when nothing has been saved yet.
            cloudUrlInput.setText(preferences.getString(UrlConfig.DEMO_API_URL_PREF_KEY, ""));
            serverUrlInput.setText(preferences.getString(UrlConfig.DEMO_URL_PREF_KEY, ""));
            refreshUrlDisplay();
        } catch (Exception ignored) {
        }
    }

    /**
     * LC turns the flag off and KC turns it on, and the value is committed at once. Example:
     * tapping KC stores true, then loadServerUrls rebuilds the URLs and refreshUrlDisplay checks
     * the debug radio and shows its address.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == serverGroup) {
            if (checkedId == ViewIds.LC) {
                AppConstants.initialized = false;
            } else if (checkedId == ViewIds.KC) {
                AppConstants.initialized = true;
            }
            SharedPreferences prefs = preferences;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("PrefDebugCloudServer", AppConstants.initialized);
            editor.commit();
        }
        // These three calls run for any group passed in, not only serverGroup.
        onServerChanged();
        loadServerUrls();
        refreshUrlDisplay();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.r4);
        CreateInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
