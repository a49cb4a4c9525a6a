/*
 * Lets the user choose how activity data is handled: not at all, through an app, or through a
 * cloud account, and keeps the choice as an int under "PrefActivitySettingType". On creation it
 * shows or hides the cloud section depending on AppState's link and join state, then restores the
 * radio buttons from preferences. It may start CloudCheckTask, which queries a remote API off the
 * UI thread and leaves its result in checkResult and checkError. dismissHandler then passes that
 * result to checkCloudSetting, which may switch and save the selection. mInitializing suppresses
 * radio events until that check finishes. Picking "none" or "app" while linked, joined and holding
 * stored credentials starts CloudOffTask, whose outcome goes to resultHandler, which either saves
 * the choice or shows an error and closes the screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import FeatureGateOne.ConnectivityChecker;
import app.http.HttpPostSender;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.CloudSettingActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.nfc.MediWalkInfoActivity;

public class SettingActivityType extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    ///////////////////////// イベント /////////////////////////

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both radio groups use this listener, but only the on/off group is handled; changes in
        // the device group do nothing here.
        if( group == mTypeOnOptionGroup) {
            // 活動量オプションON/OFFラジオボタン
            if( mInitializing == true ){
                // Calls to check() in CreateInit and checkCloudSetting also fire this listener,
                // and the flag keeps them from saving or starting network work.
                return;
            }

            // Only "none" and "app" set this, so choosing the cloud option never starts the off
            // task.
            boolean cloudCheck = false;

            if( checkedId == ViewIds.rdo_activity_type_no ) {
                // 反映しない
                updateRadioState(ACTIVITY_TYPE_NONE);
                mActivityType = ACTIVITY_TYPE_NONE;
                cloudCheck = true;
            } else if( checkedId == ViewIds.rdo_activity_type_appli ){
                // アプリ反映
                updateRadioState(ACTIVITY_TYPE_APP);
                mActivityType = ACTIVITY_TYPE_APP;
                cloudCheck = true;
            } else {
                // eSMBGで活動量を管理する
                updateRadioState(ACTIVITY_TYPE_CLOUD);
                mActivityType = ACTIVITY_TYPE_CLOUD;

                // こちらの場合は共有プリファレンスに保存
                SharedPreferences.Editor prefsEditor = mPref.edit();
                // The cloud choice is written here at once; because cloudCheck stays false, the
                // else branch below saves it again through saveActivityType.
                prefsEditor.putInt("PrefActivitySettingType", ACTIVITY_TYPE_CLOUD);
                prefsEditor.commit();
            }
            // クラウドチェックフラグ設定
            saveCloudCheckFlag();

            // All five conditions must hold; for example, choosing "none" while linked and joined
            // with a stored ID but an empty password skips the server call and saves locally.
            if(AppState.isLinked() == true  // eSMBG機能ログイン済み
                    && AppState.isCloudOptionJoined() == true  // eSMBG機能加入済み
                    && cloudCheck == true
                    && mPref.getString(PREF_DALVAREN_LOGIN_ID, "").equals("") != true  // IDが保存済み
                    && mPref.getString(PREF_DALVAREN_LOGIN_PW, "").equals("") != true  // PWが保存済み
            ) {
                // クラウド機能契約がアクティブな場合
                showDialog(ID_DIALOG_PROGRESS);

                // The new type is saved only when CloudOffTask reports success to resultHandler;
                // the spinner dialog stays up until then.
                Thread backThread = new Thread(new CloudOffTask());
                backThread.start();

            } else {
                // 同期処理を行わずに設定を保存する
                saveActivityType();
            }
        }
    }

    /**
     * 活動量連携アプリ説明表示ボタン押下イベント
     * @param view
     */
    public void BtnMediWalkInfo_Click(View view)
    {
        try
        {
            Intent intent = new Intent(this, MediWalkInfoActivity.class);
            startActivity(intent);
        }
        catch( Exception ex )
        {
        }
    }

    /**
     * eSMBG活動量登録ボタン押下イベント
     * @param view
     */
    public void BtnCloudSetting_Click(View view)
    {
        try
        {
            // Both the stored ID and password must be non-empty to go straight to the web page;
            // otherwise a three-way dialog is offered.
            if( mPref.getString(PREF_DALVAREN_LOGIN_ID, "").equals("") != true &&
                    mPref.getString(PREF_DALVAREN_LOGIN_PW, "").equals("") != true ) {

                // 活動量設定ページへ遷移する
                openActivityWebPage();
            } else {
                // ID/PWが未保存の場合

                // 新規登録か、アカウント設定かを選択させる
                mDlg = new AlertDialog.Builder(this);
                mDlg.setTitle(getResources().getString(StringIds.setting_dialog_title_activity_dalvaren_entry));
                mDlg.setMessage(getResources().getString(StringIds.setting_dialog_info_activity_dalvaren_entry));
                mDlg.setPositiveButton(getResources().getString(StringIds.setting_dialog_btn_activity_new_entry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Web画面で登録させる
                                openEntryPage();
                            }
                        }
                );
                // The neutral button opens the account setting screen, while the positive one
                // opens the sign-up page in a browser.
                mDlg.setNeutralButton(getResources().getString(StringIds.setting_dialog_btn_activity_id_setting),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // アカウント設定画面へ遷移する
                                openCloudSettingActivity();
                            }
                        }
                );
                // Cancel has an empty listener and just closes the dialog.
                mDlg.setNegativeButton(getResources().getString(StringIds.btnCancel_Text),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                mDlg.show();
            }
        }
        catch(Exception ex)
        {
        }
    }

    ///////////////////////// オーバーライド /////////////////////////

    /**
     * 初期処理
     */
    @Override
    protected void CreateInit()
    {
        super.CreateInit();

        // 初期化中はラジオボタンの処理を行わない
        mInitializing = true;

        // mPref must be set before anything below reads preferences, including the listener that
        // the check() calls trigger.
        mPref = PreferenceManager.getDefaultSharedPreferences(this);

        mLine4_CloudOpt = (LinearLayout)findViewById( ViewIds.line4_cloud_opt );
        mLine2_CloudOpt = (LinearLayout)findViewById( ViewIds.line2_cloud_opt );
        mLayout_ActivityCloud = (LinearLayout)findViewById( ViewIds.layout_activity_cloud );
 
        // 活動量機器オンオフラジオボタン
        mTypeOnOptionGroup = (RadioGroup) findViewById(ViewIds.rdo_activity_type);
        // Registering listeners before the check() calls below is harmless because mInitializing
        // is already true.
        mTypeOnOptionGroup.setOnCheckedChangeListener(this);

        // 活動量機器選択ラジオボタン
        mTypeDeviceGroup = (RadioGroup) findViewById(ViewIds.rdo_activity_appli);
        mTypeDeviceGroup.setOnCheckedChangeListener(this);

        mFootwalkerInfoBtn = (Button) findViewById(ViewIds.btn_cloud_setting);

        // 活動量管理ラジオボタン
        mRdoNo = (RadioButton) findViewById(ViewIds.rdo_activity_type_no);
        mRdoActApp = (RadioButton) findViewById(ViewIds.rdo_activity_type_appli);
        mRdoActCloud = (RadioButton) findViewById(ViewIds.rdo_activity_type_cloud);
        mRdoMtktAppli = (RadioButton) findViewById(ViewIds.rdo_activity_appli_mtkt02);

        // 一応チェックしておく
        mTypeDeviceGroup.check(ViewIds.rdo_activity_appli_mtkt02);

        // eSMBGの加入状態に応じて活動量連携セクションの表示/非表示を切り替える
        if( AppState.isLinked() == true && AppState.isCloudOptionJoined() == true ){
            // The cloud layouts and the cloud radio button are shown only when the account is both
            // linked and joined.
            setLayoutsVisible( true );
        } else {
            setLayoutsVisible( false );

            // 未契約の場合は強制的に「反映しない」にする
            if( mPref.getInt("PrefActivitySettingType", ACTIVITY_TYPE_NONE) == ACTIVITY_TYPE_CLOUD ) {
                // こちらの場合は共有プリファレンスに保存
                SharedPreferences.Editor prefsEditor = mPref.edit();
                // A stored cloud choice is lowered to "none" when not joined, so a hidden option
                // is not restored later.
                prefsEditor.putInt("PrefActivitySettingType", ACTIVITY_TYPE_NONE);
                prefsEditor.commit();
            }
        }

        // クラウドチェックフラグがfalseの場合
        if(mPref.getBoolean(PREF_ACTIVITY_CLOUD_CHECK, true) != true) {
            //  ★クラウドチェックがFalseのとき(サーバ本処理を行う)
            if(AppState.isLinked() == true &&
                    AppState.isCloudOptionJoined() == true) {
                // クラウド設定無しの場合にしておく
                mTypeOnOptionGroup.check(ViewIds.rdo_activity_type_no);
                // This branch runs when the check flag is stored as false; a missing flag counts
                // as true. The screen is forced to "none" and the check runs even without stored
                // credentials.
                updateRadioState(ACTIVITY_TYPE_NONE);

                // クラウドcheckを行う(ID/PWがまだない可能性あり)
                showDialog(ID_DIALOG_PROGRESS);

                Thread backThread = new Thread(new CloudCheckTask());
                backThread.start();
                // Returning here leaves mInitializing true; checkCloudSetting clears it once the
                // check result arrives.
                return;
            }
        } else {
            // 活動量機器ON/OFF設定、既存保存データを参照してラジオボタンを配置する
            boolean check = false;

            // Restores the radio buttons from the saved type; any value other than 0 or 1 is shown
            // as cloud.
            if( mPref.getInt("PrefActivitySettingType", ACTIVITY_TYPE_NONE) == ACTIVITY_TYPE_NONE){
                // 反映しない
                mTypeOnOptionGroup.check(ViewIds.rdo_activity_type_no);
                updateRadioState(ACTIVITY_TYPE_NONE);
                check = true;

            } else if(mPref.getInt("PrefActivitySettingType", ACTIVITY_TYPE_NONE) == ACTIVITY_TYPE_APP){
                // アプリに反映する
                mTypeOnOptionGroup.check(ViewIds.rdo_activity_type_appli);
                updateRadioState(ACTIVITY_TYPE_APP);
                check = true;

            } else {
                // 活動量はCLOUDで管理する
                mTypeOnOptionGroup.check(ViewIds.rdo_activity_type_cloud);
                updateRadioState(ACTIVITY_TYPE_CLOUD);
            }

            if( check == true ){
                // A re-check runs only for a saved "none" or "app" with full credentials; a saved
                // cloud choice skips it.
                if (AppState.isLinked() == true &&
                        AppState.isCloudOptionJoined() == true &&
                        mPref.getString(PREF_DALVAREN_LOGIN_ID, "").equals("") != true &&
                        mPref.getString(PREF_DALVAREN_LOGIN_PW, "").equals("") != true) {
                    // クラウドcheckを行う
                    showDialog(ID_DIALOG_PROGRESS);

                    Thread backThread = new Thread(new CloudCheckTask());
                    backThread.start();
                    return;
                }
            }
        }

        // Reached only when no background check was started; otherwise the radios stay locked
        // until checkCloudSetting runs.
        mInitializing = false;
    }

    /**
     * Activityが生成された時に呼ばれます。
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before CreateInit, which looks up every view by id.
        setContentView(LayoutIds.setting_activity_select);

        CreateInit();
    }

    /**
     * プログレスダイアログを作成します。
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Only ID_DIALOG_PROGRESS is built here. The instance is kept in progressDialog_ so that
        // both background tasks' handlers can dismiss it. Through showDialog, Android builds the
        // dialog once per id and reuses it afterwards.
        ProgressDialog dialog = null;

        switch(id){
            case ID_DIALOG_PROGRESS:

                dialog = new ProgressDialog(this);

                dialog.setMessage(getString(StringIds.dialog_msg_wait));
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setCancelable(false);
                dialog.show();

                progressDialog_ = dialog;
                break;

            default:
                return super.onCreateDialog(id);
        }

        return dialog;
    }

    ///////////////////////// ユーザ定義 /////////////////////////

    // 活動量タイプ
    private static final int ACTIVITY_TYPE_NONE = 0;
    /**
     * These values are stored in preferences and compared with checkResult: 0 means none, -1 marks
     * a failed call, and any other result is treated as cloud.
     */
    private static final int ACTIVITY_TYPE_APP = 1;
    private static final int ACTIVITY_TYPE_CLOUD = 2;

    // 活動量登録ボタン
    private Button mFootwalkerInfoBtn;

    // 活動量管理なし
    private RadioButton mRdoNo;
    // 活動量管理アプリ
    private RadioButton mRdoActApp;
    // 活動量管理クラウド
    private RadioButton mRdoActCloud;
    // 活動量機器選択
    private RadioButton mRdoMtktAppli;

    /**
     * The on/off group drives all saving; the device group only gets a default selection and is
     * enabled or disabled with it.
     */
    private RadioGroup mTypeOnOptionGroup;
    private RadioGroup mTypeDeviceGroup;

    // チェックAPIへアクセスする際のプログレスダイアログ
    private ProgressDialog progressDialog_;

    // ラジオボタン無効化フラグ
    private boolean mInitializing = false;

    // 共有プリファレンス参照
    private SharedPreferences mPref;

    // 選択した結果保持(onCheckChangedで保持、ACTIVITY_TYPE定数参照)
    private int mActivityType;

    // クラウド関連のレイアウト
    private LinearLayout mLine4_CloudOpt;
    private LinearLayout mLine2_CloudOpt;
    private LinearLayout mLayout_ActivityCloud;

    // ダイアログ
    private AlertDialog.Builder mDlg;

    // プログレスダイアログID
    private static final int ID_DIALOG_PROGRESS		 = 15;

    /**
     * 活動量登録セクションの表示/非表示を切り替えます
     * @param isvisible
     */
    private void setLayoutsVisible(boolean isvisible){
        // The two divider lines, the cloud section and the cloud radio button are always shown or
        // hidden together.
        if( isvisible == true ){
            mLine4_CloudOpt.setVisibility(View.VISIBLE);
            mLine2_CloudOpt.setVisibility(View.VISIBLE);
            mLayout_ActivityCloud.setVisibility(View.VISIBLE);
            mRdoActCloud.setVisibility(View.VISIBLE);
        } else {
            mLine4_CloudOpt.setVisibility(View.GONE);
            mLine2_CloudOpt.setVisibility(View.GONE);
            mLayout_ActivityCloud.setVisibility(View.GONE);
            mRdoActCloud.setVisibility(View.GONE);
        }
    }

    /**
     * ラジオボタン状態を変更します。
     * @param state
     */
    private void updateRadioState(int state){
        // NONE disables the device option and the cloud button. APP enables only the device
        // option. Any other state, such as CLOUD, enables only the cloud button.
        if(state == ACTIVITY_TYPE_NONE){
            mRdoMtktAppli.setEnabled(false);
            mRdoMtktAppli.setTextColor(Color.GRAY);

            mFootwalkerInfoBtn.setEnabled(false);

        } else if(state == ACTIVITY_TYPE_APP){
            mRdoMtktAppli.setEnabled(true);
            mRdoMtktAppli.setTextColor(Color.BLACK);

            mFootwalkerInfoBtn.setEnabled(false);

        } else {
            mRdoMtktAppli.setEnabled(false);
            mRdoMtktAppli.setTextColor(Color.GRAY);

            mFootwalkerInfoBtn.setEnabled(true);
        }
    }

    /**
     * クラウドチェックを行うクラスです。
     */
    private class CloudCheckTask implements Runnable
    {
        /**
         * Posts the stored credentials, a timestamp, and device and OS info to the get-settings
         * URL. On success it records the server's result code in checkResult; on failure it stores
         * -1 and the error text.
         */
        public void run()
        {
            try{
                AppState.logError("cloud activity_setting check start!!");

                HttpPostSender request;
                // チェックAPI
                AppState.urlPrefix = AppConstants.cloudPrefix;
                if( ConnectivityChecker.isConnected() == true )
                {
                    request = new HttpPostSender(true, AppConstants.urlScheme + AppConstants.getActivitySettingUrl);
                } else {
                    request = new HttpPostSender(true, AppConstants.urlScheme + AppState.urlPrefix + AppConstants.getActivitySettingUrl);
                }

                // Credentials are read through the application context and may be empty strings on
                // the first-check path, which does not require them.
                request.addParam("USER_ID", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString(PREF_DALVAREN_LOGIN_ID, ""));
                request.addParam("USER_PW", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString(PREF_DALVAREN_LOGIN_PW, ""));

                String sendTime = AppState.currentTimestamp();
                request.addParam("SEND_TIME", sendTime);

                String deviceInfo = AppState.getDeviceInfo();
                request.addParam("DEVICE_INFO", deviceInfo);
                deviceInfo = AppState.getOsVersionInfo();
                request.addParam("APPLI_INFO", deviceInfo);

                // Only a true return leads to reading a result code; any other outcome is handled
                // as -1 below.
                if(request.sendForCount(5000, 5000, 1) == true)
                {
                    checkResult = request.getResultCode();

                    AppState.logError("cloud activity_setting ret=" + String.valueOf(checkResult));
                }
                else
                {
                    // 通信エラー等、何らかのエラーが返ってきた場合はエラーを返して処理を抜ける
                    checkResult = -1;
                    checkError = request.getErrorMessage();
                    AppState.logError("cloud activity_setting fail." + checkError);
                }
            }
            catch( Exception e ){
            }
            // Sent after the try/catch so the spinner is always dismissed; if an exception was
            // caught first, checkResult keeps its earlier value, 0 on a first run.
            dismissHandler.sendEmptyMessage(0);
        }
    }

    // チェックAPI実行後のHandler
    private Handler dismissHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs on the main thread, so checkCloudSetting may touch views and show dialogs.
            progressDialog_.dismiss();

            // チェックの判定処理を行う
            checkCloudSetting();
        }
    };
    /**
     * Written by the worker thread and read only after dismissHandler runs, so the message send
     * orders the write before the read.
     */
    private int checkResult;    // チェック結果を保持
    private String checkError;  // チェック結果が異常だった場合のメッセージ

    /**
     * 実行後チェックAPI結果を確認します。
     */
    private void checkCloudSetting()
    {
        // チェックの判定処理を行う
        try{
            // With the check flag false: 0 saves "none", -1 shows an error and closes the screen
            // without saving the flag, so the check repeats next time, and any other code saves
            // cloud. Both saving branches set the flag to true.
            if(mPref.getBoolean(PREF_ACTIVITY_CLOUD_CHECK, true) != true){
                // ★クラウドチェックがFalseのとき

                if( checkResult == ACTIVITY_TYPE_NONE ) {
                    // 状態を「反映しない」にする
                    mTypeOnOptionGroup.check(ViewIds.rdo_activity_type_no);
                    mActivityType = ACTIVITY_TYPE_NONE;
                    saveActivityType();
                    updateRadioState(ACTIVITY_TYPE_NONE);
                    saveCloudCheckFlag();

                } else if( checkResult == -1 ) {
                    // チェックでエラーが出た場合は元画面に戻す
                    mDlg = new AlertDialog.Builder(this);
                    mDlg.setTitle(getResources().getString(StringIds.setting_dialog_title_activity_cloud_check_error));
                    mDlg.setMessage(getResources().getString(StringIds.setting_dialog_info_activity_cloud_check_error));
                    mDlg.setCancelable(false);
                    mDlg.setPositiveButton(getResources().getString(StringIds.btn_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                    mDlg.show();

                    return;

                } else {
                    // クラウド設定の状態にする
                    mTypeOnOptionGroup.check(ViewIds.rdo_activity_type_cloud);
                    mActivityType = ACTIVITY_TYPE_CLOUD;
                    saveActivityType();
                    updateRadioState(ACTIVITY_TYPE_CLOUD);
                    saveCloudCheckFlag();
                }
            } else {
                // With the flag already true, only a code other than 0 and -1 prompts the user; a
                // -1 here falls through and simply unlocks the radios.
                if( checkResult != 0 && checkResult != -1 ){
                    // 活動量機器設定を変更するよう画面上に出す
                    mDlg = new AlertDialog.Builder(this);
                    mDlg.setTitle(getResources().getString(StringIds.setting_dialog_title_activity_set_update));
                    mDlg.setMessage(getResources().getString(StringIds.setting_dialog_info_activity_set_update));
                    mDlg.setCancelable(false);
                    mDlg.setPositiveButton(getResources().getString(StringIds.btn_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // クラウドに変更する
                                    mTypeOnOptionGroup.check(ViewIds.rdo_activity_type_cloud);
                                    mActivityType = ACTIVITY_TYPE_CLOUD;
                                    saveActivityType();
                                    updateRadioState(ACTIVITY_TYPE_CLOUD);

                                    // ラジオボタン稼動再開
                                    mInitializing = false;
                                }
                            });
                    mDlg.show();

                    return;
                }
            }

            // ラジオボタン稼動再開
            mInitializing = false;
        }
        catch(Exception ex){
        }
    }

    /**
     * アクティビティタイプ（活動量取得機能のON/OFF）をプリファレンスに保存します。
     */
    private void saveActivityType(){
        // アクティビティタイプをプリファレンスに保存する
        SharedPreferences.Editor prefsEditor = mPref.edit();
        // commit() writes synchronously, so the value is stored before the method returns.
        prefsEditor.putInt("PrefActivitySettingType", mActivityType);
        prefsEditor.commit();
    }

    /**
     * eSMBGの新規登録ページをブラウザで開きます。
     */
    private void openEntryPage(){
        try{
            Uri uri = Uri.parse(AppConstants.entryUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch(Exception ex) {
        }
    }

    /**
     * クラウド設定画面を開きます。
     */
    private void openCloudSettingActivity(){
        try{
            Intent intent = new Intent(this, CloudSettingActivity.class);
            // Request code 13 identifies this launch in any result callback.
            startActivityForResult(intent, 13);
        } catch(Exception ex) {
        }
    }

    private static final String PREF_DALVAREN_LOGIN_ID = "prefeSMBGLoginID";
    private static final String PREF_DALVAREN_LOGIN_PW = "prefeSMBGLoginPassword";
    /**
     * Builds an id, pw and dt query, encrypts the whole string with AppState.encryptDesEde, and
     * opens the result as the ucd parameter in a browser.
     */
    private void openActivityWebPage(){
        try{
            // Webリクエストパラメータ形式: ID・PW・日時
            String rParam = "id=" + mPref.getString(PREF_DALVAREN_LOGIN_ID, "") +
                    "&pw=" + mPref.getString(PREF_DALVAREN_LOGIN_PW, "") +
                    "&dt=" + AppState.currentTimestamp();
            String key = "ENCRYPTION_KEY_PLACEHOLDER";

            // パラメータを暗号化する
            rParam = AppState.encryptDesEde(rParam, key);

            // The encrypted text is appended without URL encoding.
            String openUri = AppConstants.setActivityUrl + "?ucd=" + rParam;

            // ブラウザ起動
            Uri uri = Uri.parse(openUri);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch(Exception ex) {
        }
    }

    /**
     * 共有プリファレンスにクラウドチェックフラグを保存します。
     */
    private static final String PREF_ACTIVITY_CLOUD_CHECK = "PrefActivitySettingCloudCheck";
    /**
     * Always stores true; once any save path calls this, CreateInit no longer takes the
     * first-check branch.
     */
    private void saveCloudCheckFlag(){
        SharedPreferences.Editor prefsEditor = mPref.edit();
        prefsEditor.putBoolean(PREF_ACTIVITY_CLOUD_CHECK, true);
        prefsEditor.commit();
    }

    /**
     * Only CloudOffTask sends to this handler: 0 saves the newly selected type, and any other
     * value shows an error that closes the screen, leaving the stored type unchanged.
     */
    private Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog_.dismiss();

            // APIに応じた処理
            if (msg.what == 0) {

                // 成功
                // 活動量取得機能ON/OFF設定の設定を保存する
                saveActivityType();

            } else {

                // 失敗
                showCloudSetError();
            }
        }
    };

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and it finishes the activity.
     */
    private void showCloudSetError(){
        mDlg = new AlertDialog.Builder(this);
        mDlg.setTitle(getResources().getString(StringIds.setting_dialog_title_activity_cloud_set_error));
        mDlg.setMessage(getResources().getString(StringIds.setting_dialog_info_activity_cloud_set_error));
        mDlg.setCancelable(false);
        mDlg.setPositiveButton(getResources().getString(StringIds.btn_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        mDlg.show();
    }

    /**
     * クラウドOFF同期処理を行います。
     */
    private class CloudOffTask implements Runnable
    {
        /**
         * Sends the same fields as CloudCheckTask to the set-settings URL with USE_KBN 0, then
         * reports 0 for a successful send and 1 otherwise.
         */
        public void run()
        {
            try{
                AppState.logError("cloud activity_setting off start!!");

                HttpPostSender request;
                AppState.urlPrefix = AppConstants.cloudPrefix;
                if( ConnectivityChecker.isConnected() == true )
                {
                    request = new HttpPostSender(true, AppConstants.urlScheme + AppConstants.setActivitySettingUrl);
                } else {
                    request = new HttpPostSender(true, AppConstants.urlScheme + AppState.urlPrefix + AppConstants.setActivitySettingUrl);
                }

                request.addParam("USER_ID", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString(PREF_DALVAREN_LOGIN_ID, ""));
                request.addParam("USER_PW", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString(PREF_DALVAREN_LOGIN_PW, ""));

                String sendTime = AppState.currentTimestamp();
                request.addParam("SEND_TIME", sendTime);

                String deviceInfo = AppState.getDeviceInfo();
                request.addParam("DEVICE_INFO", deviceInfo);
                deviceInfo = AppState.getOsVersionInfo();
                request.addParam("APPLI_INFO", deviceInfo);

                // 利用区分はオフ
                request.addParam("USE_KBN", String.valueOf(0));

                // If an exception is caught below, no message is sent, so the spinner dialog stays
                // open.
                if(request.sendForCount(5000, 5000, 1) == true)
                {
                    resultHandler.sendEmptyMessage(0);
                }
                else
                {
                    // 通信エラー等、何らかのエラーが返ってきた場合はエラーを返して処理を抜ける
                    resultHandler.sendEmptyMessage(1);
                }
            }
            catch( Exception e ){
            }
        }
    }
}
