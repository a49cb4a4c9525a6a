/*
 * Links the app to a Google account for Google Fit and lets the user turn weight syncing on or
 * off. Sign-in first checks that the Fit app can be launched, asks for confirmation, checks the
 * activity-recognition permission, then starts the sign-in intent; the result returns through
 * onActivityResult to handleSignInResult, which records the sign-in and requests Fit data access.
 * The fields signedInAccount and dialogType carry state between these callbacks, and
 * updateAccountViews redraws the screen from signedInAccount. onCreate must build signInClient and
 * fitnessOptions before any click or result handler runs, because those handlers use both.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFitWeight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.InputStream;
import java.net.URL;

import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.GoogleFitSyncBroadcastReceiver;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.GoogleFitSynchronize;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StatusDialog;

import glucose.AppLog;

public class GoogleFitWeightSettingActivity extends BaseActivity4 {

    /**
     * Mirrors the toggle. onCreate loads it from ComFunc.isCheckedGoogleFitWeight, and the toggle
     * listener updates it afterwards.
     */
    private boolean googleFitWeightEnabled = false;

    private ToggleButton googleFitWeightToggle;
    private TextView toggleTextView;

    private SignInButton signInButton;
    private Button signOutButton;

    private ImageView profileImageView;

    /**
     * Stays null until onCreate builds it. SignIn and SignOut call methods on it directly.
     */
    private GoogleSignInClient signInClient = null;

    /**
     * A null value means the screen is shown as not linked. It is restored in onCreate only when
     * the sign-in preference flag is set, and it is cleared before each sign-out.
     */
    private GoogleSignInAccount signedInAccount;
    private FitnessOptions fitnessOptions;

    /**
     * Static, so every instance of this activity shares it. Both onCreate and SettingGoogleFit
     * reassign it to the default preferences.
     */
    private static SharedPreferences preferences;
    /**
     * Holds the pending confirmation. ShowDialog reads 1 as link and 2 as unlink, and 0 means
     * nothing is pending.
     */
    private int dialogType;

    /**
     * Also fires when code calls setChecked and the state actually changes. For example,
     * SettingGoogleFit checking the toggle turns weight sync on, and updateAccountViews unchecking
     * it turns weight sync off.
     */
    private CompoundButton.OnCheckedChangeListener weightToggleListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        googleFitWeightEnabled = true;
                        ComFunc.SyncGoogleFitWeight_on();
                    } else {
                        googleFitWeightEnabled = false;
                        ComFunc.SyncGoogleFitWeight_off();
                    }
                }
            };

    private View.OnClickListener signInClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any exception is dropped without feedback. The button also does nothing if
                    // an account is already held.
                    try {
                        if(signedInAccount == null) {
                            if (!isAppInstalled(GoogleFitWeightSettingActivity.this)) {
                                ShowAppnstallDialog(GoogleFitWeightSettingActivity.this);
                            } else {
                                // When the preference already says signed in, no confirmation
                                // dialog appears.
                                if (!ComFunc.CheckSignInGoogleFitPref(getApplicationContext())) {
                                    // Google フィットと連携
                                    dialogType = 1;
                                    ShowDialog();
                                }
                            }
                        }
                    }catch(Exception e){
                    }
                }
            };

    private View.OnClickListener signOutClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The account is cleared before SignOut so that the views SignOut refreshes on
                    // completion show the signed-out state. Unlike sign-in, no confirmation is
                    // asked.
                    if(signedInAccount != null) {
                        // 連携解除
                        signedInAccount = null;
                        SignOut();
                    }
                }
            };
    private void ErrMessageDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 確認ダイアログの生成
        builder.setTitle(getString(StringIds.error_title));
        builder.setMessage(msg);
        // OK only dismisses the dialog.
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });
        AlertDialog dlg = builder.create();
        // ダイアログの表示
        dlg.show();
    }

    /**
     * Request code 1 routes the permission result to onActivityResult. When access is already
     * held, it skips the request and goes straight to marking the permission and enabling the Fit
     * settings.
     */
    private void GoogleFitPermission(){
        try {
            if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(this), fitnessOptions)) {
                GoogleSignIn.requestPermissions(
                        this,
                        1,
                        GoogleSignIn.getLastSignedInAccount(this),
                        fitnessOptions);
            } else {
                ComFunc.PermissionGoogleFitPref_ON();
            // Google Fit 同期
                SettingGoogleFit();
            }

        } catch(Exception ex){
            String s = ex.getMessage();
        }
    }

    /**
     * Signed in: shows sign-out, enables the toggle and loads the profile photo in the background.
     * Signed out: shows sign-in, greys the label, and unchecks and disables the toggle; through
     * the listener this turns weight sync off.
     */
    private void updateAccountViews() {
        String strDisplayName ="";
        String strEmail = "";

        TextView accountView = (TextView) findViewById(ViewIds.google_account_name);
        TextView emailView = (TextView) findViewById(ViewIds.google_account_email);

        if (signedInAccount != null) {
            strDisplayName = signedInAccount.getDisplayName();
            strEmail = signedInAccount.getEmail();

            signInButton.setVisibility(View.GONE);
            signOutButton.setVisibility(View.VISIBLE);

            googleFitWeightToggle.setEnabled(true);

            toggleTextView.setTextColor(Color.BLACK);

            Uri ProfileUri = signedInAccount.getPhotoUrl();
            // The image loader starts only for a non-null photo URL; otherwise the image view
            // keeps its current content.
            if( signedInAccount.getPhotoUrl() != null){
                ProfileUri = signedInAccount.getPhotoUrl();
                // Set the profile image
                new ProfileImageLoader(profileImageView).execute(String.valueOf(ProfileUri));
            }
        }else{
            strDisplayName = getString(StringIds.google_account_not_signed_in);
            strEmail = getString(StringIds.google_email_not_signed_in);

            signInButton.setVisibility(View.VISIBLE);
            signOutButton.setVisibility(View.GONE);

            googleFitWeightToggle.setChecked(false);
            googleFitWeightToggle.setEnabled(false);

            toggleTextView.setTextColor(Color.GRAY);
        }
        accountView.setText(strDisplayName);
        emailView.setText(strEmail);
    }

    /**
     * Does nothing when no last account exists. A last account without an email restarts sign-in,
     * unless this screen already holds an account, in which case that account is used for the
     * sync.
     */
    private void RunAndUpdate(){
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount gsa;
        gsa = GoogleSignIn.getLastSignedInAccount(this);
        if(gsa != null){
            if(gsa.getEmail()==null){
                if(signedInAccount == null){
                    SignIn();
                    return;
                }else
                    gsa = signedInAccount;
            }
            updateAccountViews();

            // ログインしている場合、接続なければ接続、あればＧｏｏｇｌｅフィット同期
            RunGoogleFitSync(gsa);
        }
    }

    /**
     * The sync singleton is given the account before BuildSync runs, and the service starts only
     * after the sync is built. Nothing happens unless ComFunc.CheckGoogleFitSyncStart allows it.
     */
    private void RunGoogleFitSync(GoogleSignInAccount gsa){
        if (gsa != null){
            if(ComFunc.CheckGoogleFitSyncStart(this)){

                // 同期データのクエリを受信、その後、イベント処理を行う
                GoogleFitSynchronize.getInstance(gsa);
                GoogleFitSynchronize.BuildSync(this, 0);
                GoogleFitSyncBroadcastReceiver.StartService(this);
            }
        }
    }

    /**
     * Sets three display flags to 1 and checks the toggle, which turns weight sync on through the
     * listener. apply writes the preferences asynchronously.
     */
    private void SettingGoogleFit() {
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putInt("PrefActivityDisp", 1);
            editor.putInt("PrefActivityWalkmeterGooglefitDisp", 1);
            editor.putInt("PrefActivityDisp_nothing", 1);
            googleFitWeightToggle.setChecked(true);
            editor.apply();

        } catch(Exception ex){
            String s = ex.getMessage();
        }
    }

    private void ShowDialog(){
        // Any dialogType other than 1 or 2 leaves the message empty.
        String text="";
        if(dialogType == 2){
            text = this.getResources().getString(StringIds.google_fit_unlink_message);
        }else if(dialogType == 1){
            text = this.getResources().getString(StringIds.google_fit_link_message);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Uses the resource-id overload, so the title is resolved from resources.
        builder.setTitle(StringIds.confirm_title);
        builder.setMessage(text);
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(dialogType == 2){
                    SignOut();
                }else  if(dialogType == 1){
                    int nRes;
                    // Result 1 means the permission is granted, and 4 means the API level is below
                    // Q, where none is needed. Result 3 means a request went out with code 150;
                    // dialogType stays 1, and onRequestPermissionsResult calls SignIn once the
                    // permission is granted. Result 999 also returns early without resetting
                    // dialogType.
                    nRes = PermissionActivityRecognition();
                    if((nRes == 1) || (nRes == 4)){
                        SignIn();
                    }else{
                        // Keep the dialog type until the permission result arrives
                        return;
                    }
                }
                dialogType = 0;
            }
        });
        builder.setNegativeButton(getResources().getString(StringIds.cancel), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogType = 0;
            }
        });
        builder.create().show();
    }
    /**
     * Request code 10 is matched in onActivityResult.
     */
    private void SignIn() {
        startActivityForResult(signInClient.getSignInIntent(), 10);
    }

    /**
     * Both preference flags are cleared right away, but the views refresh only when the sign-out
     * task completes, whether it succeeded or failed.
     */
    private void SignOut() {
        ComFunc.PermissionGoogleFitPref_off();
        ComFunc.SignInGoogleFitPref_off();

        signInClient.signOut()
            .addOnCompleteListener(this,
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            updateAccountViews();
                        }
                    });
    }

    /**
     * getResult throws ApiException on failure, so the sign-in flag and the permission request
     * only happen for a real account. Failures are just logged.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            signedInAccount = account;
            ComFunc.SignInGoogleFitPref_ON();

            GoogleFitPermission();

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            AppLog.log(e.getMessage());
        }
    }

    public void BtnBack_Click(View v) {
        finish();
    }
    /**
     * Sizes the dialog from the screen. For example, a 1080×1920 display gives 972×1536. Status
     * code 351 is set only when the help layout or help icon was tapped; otherwise the dialog
     * shows without it.
     */
    public void Help_OnClick(View view) {
        try {
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            Point pntSize = new Point();
            disp.getSize(pntSize);
            int w = pntSize.x;
            int h = pntSize.y;

            StatusDialog dialog = new StatusDialog(this);
            dialog.setDialogWidth((int) (w * 0.9));
            dialog.setDialogHeight((int) (h * 0.8));

            // [ヘルプ] アイコン押下
            LinearLayout  llHelp = (LinearLayout) findViewById(ViewIds.help_layout);
            ImageView iHelp = (ImageView)findViewById(ViewIds.help_icon);

            // Compares view identity, so only these two exact views select the help content.
            if((view == llHelp) || (view == iHelp)) {
                // ヘルプ画面の表示
                dialog.setStatusCode(351);
            }

            dialog.show();


        } catch (Exception e) {
            return;
        }
    }
    /**
     * On API 29 and above, a granted permission returns 1, and a missing one triggers a request
     * with code 150 and returns 3. Below API 29, bPfRes stays true, so nRes becomes 1 and is then
     * overwritten with 4.
     */
    protected int PermissionActivityRecognition(){
        int nRes = 0;

        boolean bPfRes = true;
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if(ContextCompat.checkSelfPermission(GoogleFitWeightSettingActivity.this, android.Manifest.permission.ACTIVITY_RECOGNITION)!= PackageManager.PERMISSION_GRANTED){
                    bPfRes = false;
                }
            }

            if(!bPfRes){
                // パーミッション拒否時初回起動で、OKを押してもアクセス許可されないため、再度パーミッション許可ダイアログを表示する。
                if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q){ // API 29
                    ActivityCompat.requestPermissions(GoogleFitWeightSettingActivity.this, new String[]{android.Manifest.permission.ACTIVITY_RECOGNITION}, 150);
                    nRes = 3; // 再度パーミッション確認ダイアログを表示
                }
            }else {
                nRes = 1; // パーミッション OK
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                nRes = 4; // パーミッション不要
            }
        }catch (Exception e){
            nRes = 999;
        }
        return nRes;
    }
    /**
     * The positive button opens the Play Store listing for the Fit package with ACTION_VIEW. The
     * negative button only logs which button was pressed.
     */
    public void ShowAppnstallDialog(final Context context){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getResources().getString(StringIds.google_fit_install_title));
            builder.setMessage(context.getResources().getString(StringIds.google_fit_install_message));
            builder.setPositiveButton(context.getResources().getString(StringIds.install_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface which, int which1) {
                    Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + "com.google.android.apps.fitness");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });
            builder.setNegativeButton(context.getResources().getString(StringIds.install_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface which, int which1) {
                    AppLog.log("Negative which :" + which1);
                }
            });
            builder.show();
        }catch (Exception ex){
            String s = ex.getMessage();
        }
    }

    /**
     * Returns true only when the package manager returns a launch intent for the Fit package. An
     * exception leaves the result false.
     */
    public  boolean isAppInstalled(Context context){
        boolean flg = false;
        try {
            //簡単に言うとgoogleでも、その他アプリでもできる可能性あり
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.fitness");
            if (intent == null) {
                //null
                flg = false;
            } else {
                //Not null
                flg = true;
            }
        }catch (Exception ex){
            String s = ex.getMessage();
        }
        return flg;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled permission request (code 1) unlinks the account only if Fit access is still
        // missing for the last signed-in account.
        if(resultCode == Activity.RESULT_CANCELED && requestCode == 1){
            if (!GoogleSignIn.hasPermissions(
                    GoogleSignIn.getLastSignedInAccount(this),
                    fitnessOptions)) {
                signedInAccount = null;
                SignOut();
            }
        }else if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 1) {
                // Runs once per grant: the preference flag blocks the update and the settings
                // change from repeating.
                if (!ComFunc.CheckPermissionGoogleFitPref(getApplicationContext())) {
                    ComFunc.PermissionGoogleFitPref_ON();
                    RunAndUpdate();
                    // Google Fit 同期
                    SettingGoogleFit();
                }
            }
            // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
            if (requestCode == 10) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // A failed sign-in shows the error dialog instead of handling the account.
                // updateAccountViews still runs afterwards because the result code was OK.
                if (result.isSuccess()) {
                    // The Task returned from this call is always completed, no need to attach a listener.
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    handleSignInResult(task);
                } else {
                    String s = getResources().getString(StringIds.google_sign_in_failed);
                    ErrMessageDialog(s);
                }
            }
            updateAccountViews();
        }
    }

    /**
     * Order matters here. The views and toggle listener are wired first, then the sign-in client
     * and the preference flags are set up, then fitnessOptions is built, and only then are the
     * account and the toggle state restored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_google_fit_weight_setting);

        // [Google Fitから連携]　トグル
        this.googleFitWeightToggle = (ToggleButton) findViewById(ViewIds.google_fit_weight_toggle);
        this.googleFitWeightToggle.setOnCheckedChangeListener(weightToggleListener);

        this.toggleTextView = (TextView) findViewById(ViewIds.google_fit_weight_toggle);

        signInButton = (SignInButton) findViewById(ViewIds.sign_in_button);
        signInButton.setOnClickListener(signInClickListener);

        TextView mSignInButtonTextView = (TextView) signInButton.getChildAt(0);
        // Replaces the sign-in button's label text through its first child view.
        mSignInButtonTextView.setText("Sign in with Google");

        signOutButton = (Button) findViewById(ViewIds.sign_out_button);
        signOutButton.setOnClickListener(signOutClickListener);

        profileImageView = (ImageView) findViewById(ViewIds.google_account_image);

        //Preference
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            // Google Sign In
            GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            signInClient = GoogleSignIn.getClient(this, signInOptions);

            Intent intent = signInClient.getSignInIntent();

            // 重要
            if (ComFunc.CheckGoogleFitSync(this)) {
                ComFunc.PermissionGoogleFitPref_ON();
                ComFunc.SignInGoogleFitPref_ON();
            } else {
                ComFunc.PermissionGoogleFitPref_off();
                ComFunc.SignInGoogleFitPref_off();
            }

            // Requests read access to step and calorie data, both raw and aggregated. Weight is
            // added with the overload that takes no access argument.
            fitnessOptions = FitnessOptions.builder()
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                    .addDataType(DataType.TYPE_WEIGHT)
                    .build();

        } catch (Exception e) {
            AppLog.log(e.getMessage());
        }

        // Restores the account only when the stored flag says signed in; otherwise signedInAccount
        // stays null and the screen shows as signed out.
        if (ComFunc.CheckSignInGoogleFitPref(this)) {
            signedInAccount = GoogleSignIn.getLastSignedInAccount(this);
        }
        this.googleFitWeightEnabled = ComFunc.isCheckedGoogleFitWeight(this);
        // The listener is already registered, so if this changes the toggle's state it also calls
        // the matching ComFunc on or off method.
        this.googleFitWeightToggle.setChecked(googleFitWeightEnabled);
        updateAccountViews();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 計測パーミッション承認に対する処理
        if(150 == requestCode){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // permit
                SignIn();
            }
        }else if (requestCode == 13371 ) {
            RunAndUpdate();
        }
    }
    @Override
    protected void onResume(){
        super.onResume();

        //Update bottom bar
        AppState.currentScreenCode = 15;
        BottomNavBarUpdate(this);
        CreateInit();   // 共通のボタン押下制御設定
    }
    /**
     * Downloads the profile image off the UI thread and sets it on the UI thread. A failed
     * download yields null, which clears the image.
     */
    private class ProfileImageLoader extends AsyncTask<String, Void, Bitmap> {

        ImageView imageView;

        public ProfileImageLoader(ImageView imageView) {
            this.imageView = imageView;
        }

        protected Bitmap doInBackground(String... args) {
            Bitmap bitmap = null;
            InputStream inputStream = null;
            try {
                String uri = args[0];
                URL urlConnection = new URL(uri);
                inputStream = urlConnection.openStream();
                // Decodes only when a stream was opened. The finally block closes the stream
                // whether or not decoding succeeded.
                if(inputStream != null) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }
}
