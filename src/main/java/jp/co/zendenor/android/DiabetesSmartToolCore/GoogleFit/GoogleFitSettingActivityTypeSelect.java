/*
 * Settings screen that links the app to Google Fit and chooses how activity data is graphed.
 * CreateInit runs from both onCreate and onResume. It builds the sign-in client and the
 * FitnessOptions scopes, mirrors the current sync state into the sign-in and permission flags kept
 * by ComFunc, binds the views, and calls RunAndUpdate to show the account and start a sync.
 * Signing in runs through a confirmation dialog, then the activity-recognition runtime permission,
 * then the sign-in intent, then the Fit scope request; each answer arrives in onActivityResult or
 * onRequestPermissionsResult. The graph choice lives in default SharedPreferences under
 * PrefActivityDisp2 and PrefActivityDisp_nothing, reached through the static shareP field, and
 * setActivityGraphMode copies it into the label.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import app.db.ActivityExtDayRecord;
import app.db.ActivityExtDb;

import app.navigation.BottomNavigation;

import app.clock.SerialUtil;

import java.io.InputStream;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StatusDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class GoogleFitSettingActivityTypeSelect extends BaseActivity4 {

    private TextView txt_setting_activity_graph_val = null;
    private TextView txt_setting_activity_googlefit_val = null;

    private ImageView img_menu;


    private LinearLayout layout_setting_activity_graph;
    private LinearLayout layout_setting_activity_googlefit;
    private LinearLayout layout_setting_activity_googlefit_signout;
    private LinearLayout layout_googlefit_resync;

    /**
     * Action waiting for confirmation in ShowDialog: 1 is sign in, 2 is sign out, 0 is none.
     * Cancel resets it to 0, and so does OK once the action has run.
     */
    private int m_mode = 0;

    public static final int SettingActivityTypeSelectNON = 0;
    /**
     * Same value as the literal 4 that CreateInit compares with ActivityWalkmeterSetting to decide
     * whether the graph row is shown.
     */
    public static final int SettingActivityTypeSelectGOOGLEFIT = 4;

    /**
     * Static, so every instance shares it. It is assigned in CreateInit and again in
     * SettingGoogleFit. The dialog handlers and setActivityGraphMode read it, so they depend on
     * CreateInit having run first.
     */
    private static SharedPreferences shareP;
    /**
     * Label of the option currently selected in the graph dialog. The OK handler compares it with
     * the option strings to decide which prefs to write.
     */
    private String mDataName;

    private AsyncTaskProgressDialog m_HistoryAPIThread;
    private AsyncTaskProgressDialog m_HistoryAPIThreadFirst;

    private AlertDialog.Builder alertDialogBuilder;

    private SignInButton signInButton;
    private Button signOutButton;
    private LinearLayout profileSection;
    private ImageView mProfileImage;
    private TextView textViewName, textViewEmail;
    private final int LAUNCHED_DALVAREN_ID_SETTING = 13;

    private Context mContext;
    /**
     * Account from the last successful sign-in. RunAndUpdate falls back to it when the cached
     * last-signed-in account has no email.
     */
    private GoogleSignInAccount mAccount;
    private GoogleSignInClient mGoogleSignInClient = null;
    /**
     * Built in CreateInit and null before then. Every hasPermissions and requestPermissions call
     * in this class passes it.
     */
    private FitnessOptions fitnessOptions;

    /**
     * Called after a successful sign-in. If the last signed-in account lacks the Fit scopes, it
     * launches the consent flow with request code 1, and the answer comes back in
     * onActivityResult. Otherwise it sets the permission flag, refreshes and syncs, and turns on
     * the activity display prefs straight away.
     */
    private void GoogleFitPermission() {
        try {
            if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(GoogleFitSettingActivityTypeSelect.this), fitnessOptions)) {
                GoogleSignIn.requestPermissions(GoogleFitSettingActivityTypeSelect.this, 1, GoogleSignIn.getLastSignedInAccount(GoogleFitSettingActivityTypeSelect.this), fitnessOptions);
            } else {
                ComFunc.PermissionGoogleFitPref_ON();
                RunAndUpdate();
                SettingGoogleFit();
            }
        } catch (Exception e) {
            String str = e.getMessage();
        }
    }

    /**
     * Does nothing unless a last-signed-in account exists. The cached account can come back
     * without an email; if mAccount is also empty, it starts the sign-in flow and returns.
     * Otherwise it uses mAccount when the email is missing and the cached account when it is
     * present, for both the profile display and the sync.
     */
    private void RunAndUpdate() {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
        if (googleSignInAccount != null)
        {
            if (googleSignInAccount.getEmail() == null && mAccount == null )
            {
                SignIn();
                return;
            }

            if (googleSignInAccount.getEmail() == null) {
                updateUI(mAccount);
                googleSignInAccount = mAccount;
            } else {
                updateUI(googleSignInAccount);
            }

            RunGoogleFitSync(googleSignInAccount);
        }
    }

    /**
     * Skips a null account, and stops unless ComFunc.CheckGoogleFitSyncStart allows a start.
     * BuildSync takes no account, so getInstance(account) is called before it; the receiver's
     * service is started last.
     */
    private void RunGoogleFitSync(GoogleSignInAccount account)
    {
        if (account == null) return;
        if (!ComFunc.CheckGoogleFitSyncStart(this)) return;

        GoogleFitSynchronize.getInstance(account);
        GoogleFitSynchronize.BuildSync(this, 0);
        GoogleFitSyncBroadcastReceiver.StartService(this);
    }

    /**
     * Turns the activity display on (PrefActivityDisp 1), clears the nothing option, and turns off
     * weight sync through ComFunc. It then commits and refreshes the graph label. shareP is
     * reloaded here, so this method does not rely on CreateInit having set it.
     */
    private void SettingGoogleFit() {

        try {
            SharedPreferences.Editor editor;

            // SharedPreferences のインスタンスを生成
            shareP = PreferenceManager.getDefaultSharedPreferences(GoogleFitSettingActivityTypeSelect.this);
            editor = shareP.edit();
            editor.putInt("PrefActivityDisp", 1);
            editor.putInt("PrefActivityDisp_nothing", 0);
            ComFunc.SyncGoogleFitWeight_off();

            // commit stores the values before setActivityGraphMode reads them back through shareP.
            editor.commit();/* To change the preferences. */

            setActivityGraphMode();

        } catch (Exception e) {
            String str = e.getMessage();
        }

    }

    /**
     * Opens a StatusDialog sized to 90% of the display width and 80% of its height; a 1080x1920
     * display gives 972x1536. Status code 351 is set only when the tap came from the help row or
     * its icon; any other view opens the dialog without a status code.
     */
    public void Help_OnClick(View view){
        try
        {
            WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            Point size = new Point();
            disp.getSize(size);
            int width = size.x;
            int height = size.y;
            StatusDialog sDialog = new StatusDialog(this);
            sDialog.setDialogWidth((int)(width * 0.9));
            sDialog.setDialogHeight((int)(height * 0.8));

            LinearLayout lw = (LinearLayout)findViewById(ViewIds.layout_help);
            ImageView im = (ImageView)findViewById(ViewIds.img_help);
            if (view == lw || view == im) {
                sDialog.setStatusCode(351);

            }

            sDialog.show();
        }
        catch (Exception ex)
        {

        }
    }


    /**
     * Shows the single-choice dialog for the graph source and preselects the row for type: 0 picks
     * the first option, 1 the second, and any other value the nothing option at index 2. In the
     * restricted environment the list holds only the first two options.
     */
    private void  updateActivityGraphMode(int type)
    {
        String[] dataName = null;
        try {
            boolean bfg =false;
            bfg = AppState.isRestrictedEnvironment(this);

            if (bfg) {
                dataName = new String[]
                {getResources().getString(StringIds.activity_graph_option1),
                        getResources().getString(StringIds.activity_graph_option2)};

            }else {
                dataName = new String[]
                        {getResources().getString(StringIds.activity_graph_option1),
                                getResources().getString(StringIds.activity_graph_option2),
                                getResources().getString(StringIds.activity_graph_option_nothing)};

            }
            int index = 0;
            if (type == 0) {
                mDataName =  getString(StringIds.activity_graph_option1);
            }
            else if( type == 1) {
                mDataName =  getString(StringIds.activity_graph_option2);
                index = 1;
            }
            else{
                mDataName =  getString(StringIds.activity_graph_option_nothing);
                index = 2;
            }

            // Final copy so the anonymous item listener can index the array.
            final String[] items = dataName;
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(getString(StringIds.activity_graph_select_title))
                    .setSingleChoiceItems(dataName, index, new DialogInterface.OnClickListener() {
                        // Only records the choice; nothing is stored until OK is pressed.
                        public void onClick(DialogInterface dialog, int which) {
                            // アラートダイアログのアイテムが選択された時
                            mDataName = items[which];
                        }
                    })
                    .setPositiveButton(StringIds.dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {


                            // Option 1 asks for a second Yes/No confirmation, then stores
                            // PrefActivityDisp2 = 0. Option 2 stores 1 at once. The remaining
                            // nothing case only sets PrefActivityDisp_nothing to 1 and leaves
                            // PrefActivityDisp2 unchanged, so that earlier value comes back if
                            // nothing is cleared later.
                            if(mDataName.equals(getString(StringIds.activity_graph_option1)) ){
                                new AlertDialog.Builder(GoogleFitSettingActivityTypeSelect.this)
                                        .setTitle(getString(StringIds.activity_graph_confirm_title))
                                        .setMessage(getString(StringIds.activity_graph_confirm_message))
                                        .setPositiveButton(getString(StringIds.dialog_yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                SharedPreferences.Editor editor;
                                                editor = shareP.edit();
                                                editor.putInt("PrefActivityDisp2", 0);
                                                editor.putInt("PrefActivityDisp_nothing", 0);
                                                editor.commit();/* To change the preferences. */
                                                setActivityGraphMode();
                                            }
                                        })
                                        .setNegativeButton(getString(StringIds.dialog_no), null)
                                        .show();
                            }
                            else if(mDataName.equals(getResources().getString(StringIds.activity_graph_option2))){

                                SharedPreferences.Editor editor;
                                editor = shareP.edit();
                                editor.putInt("PrefActivityDisp2", 1);
                                editor.putInt("PrefActivityDisp_nothing", 0);
                                editor.commit();/* To change the preferences. */
                                setActivityGraphMode();

                            }else{

                                SharedPreferences.Editor editor;
                                editor = shareP.edit();
                                editor.putInt("PrefActivityDisp_nothing", 1);
                                editor.commit();/* To change the preferences. */
                                setActivityGraphMode();

                            }
                        }
                    })
                    .setNegativeButton(StringIds.dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
        } catch (Exception e) {
            // Any exception while building the dialog closes the screen.
            finish();
        }

    }

    /**
     * Derives the label from the prefs: PrefActivityDisp2 = 0 shows option 1, 1 shows option 2,
     * and PrefActivityDisp_nothing = 1 overrides both with the nothing text. For example,
     * PrefActivityDisp2 = 1 with nothing = 1 first sets option 2, then ends on the nothing text.
     * shareP must already be loaded.
     */
    private void  setActivityGraphMode()
    {
            if(shareP.getInt("PrefActivityDisp2", 0)== 0) {
                txt_setting_activity_graph_val.setText(getString(StringIds.activity_graph_option1));
            }
            else if(shareP.getInt("PrefActivityDisp2", 1)== 1) {
                txt_setting_activity_graph_val.setText(getString(StringIds.activity_graph_option2));
            }
            if(shareP.getInt("PrefActivityDisp_nothing", 0)== 1) {
                txt_setting_activity_graph_val.setText(getString(StringIds.activity_graph_option_nothing));
            }
    }

    /**
     * Offers to install the Google Fit app. The positive button opens the app's store page through
     * an ACTION_VIEW intent started from the given context; the negative button only logs the
     * button index.
     */
    public void ShowAppnstallDialog(final Context context){
        try
        {
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(context);
            alertDlg.setTitle(context.getResources().getString(StringIds.install_dialog_title));

            alertDlg.setMessage(context.getResources().getString(StringIds.googlefit_install_message));

            alertDlg.setPositiveButton(
                    context.getResources().getString(StringIds.install_dialog_positive),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.apps.fitness");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                        }
                    }
            );
            alertDlg.setNegativeButton(
                    context.getResources().getString(StringIds.install_dialog_negative),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelボタンクリック処理
                            android.util.Log.d("AlertDialog", "Negative which :" + which);
                        }
                    }
            );

            alertDlg.show();
        }
        catch (Exception ex)
        {
            String err = ex.getMessage();
        }

    }

    /**
     * Counts the Fit app as installed when the package manager returns a launch intent for its
     * package; any exception counts as not installed.
     */
    public boolean isAppInstalled(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if(pm.getLaunchIntentForPackage("com.google.android.apps.fitness") == null) return false;

        } catch (Exception e) {
            String str = e.getMessage();
            return false;
        }

        return true;
    }


    /**
     * Sign-in button handler. Without the Fit app it offers the install dialog. With the app, and
     * only while the ComFunc sign-in flag is off, it queues sign-in (m_mode 1) and asks for
     * confirmation; when the flag is already on, the tap does nothing.
     */
    private View.OnClickListener OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
                try {
                    if (!isAppInstalled(GoogleFitSettingActivityTypeSelect.this)) {
                        ShowAppnstallDialog(GoogleFitSettingActivityTypeSelect.this);
                    }
                    else{
                        if(!ComFunc.CheckSignInGoogleFitPref(getApplicationContext()))
                        {
                            m_mode = 1;
                            ShowDialog();
                        }
                    }
                } catch (Exception e) {

                }

        }
    };


    /**
     * Queues sign-out and asks for confirmation; the sign-out itself runs from the OK button in
     * ShowDialog.
     */
    public void Logout_Click(View v)
    {
        try {
            m_mode = 2;
            ShowDialog();
        }catch (Exception ex){
        }
    }

    /**
     * Shared click handler that matches the graph row and the resync row by view identity. For the
     * graph row, the dialog's preselection comes from PrefActivityDisp2 and is forced to 2 when
     * ComFunc reports that the nothing option is active.
     */
    public void Button_Click(View view){


        try{

            if(view == layout_setting_activity_graph){

                int mode = shareP.getInt("PrefActivityDisp2", 0);

                if(ComFunc.CheckActivityWalkmeterGooglefitNothing(mContext))mode = 2;
                updateActivityGraphMode(mode);
            }

            if(view == layout_googlefit_resync){
                // Starts PeriodResync by explicit package and class name rather than by class
                // reference.
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.PeriodResync");
                startActivity(intent);
            }


        }catch (Exception ex)
        {
            String str = ex.getMessage();
        }

    }

    /**
     * getResult throws ApiException when sign-in failed, which skips every step below. On success
     * the account is stored in mAccount for RunAndUpdate, the sign-in flag is set, and the Fit
     * scope check follows.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            mAccount = account;
            ComFunc.SignInGoogleFitPref_ON();
            GoogleFitPermission();
        } catch (ApiException e) {
        }
    }

    /**
     * Launches the sign-in UI with request code 10, handled in onActivityResult. It needs
     * mGoogleSignInClient, which CreateInit creates.
     */
    private void SignIn()
    {
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), 10);
    }

    /**
     * Clears both flags and resets the UI before the asynchronous signOut call, so the screen
     * shows signed-out before the client finishes. The completion listener is empty.
     */
    private void SignOut() {
        ComFunc.PermissionGoogleFitPref_off();
        ComFunc.SignInGoogleFitPref_off();
        updateUI(null);
        mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
            }
        });
    }

    /**
     * Stops unless ComFunc.CheckGoogleFitSync passes. It removes today's rows from both activity
     * tables, records the last sync time, then starts two history tasks for the same account that
     * differ only in their list argument.
     */
    private void StartGoogleFitSync()
    {
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);

        if (!ComFunc.CheckGoogleFitSync(this)) return;

        // Both deletes use the entry-date text built from the current time, so only today's rows
        // are affected.
        ActivityExtDb.deleteByDate(AppState.mainDb, ComFunc.CreateENTRY_DATE_TEXT(SerialUtil.currentDateTime()));
        ActivityExtDayRecord.deleteByDateText(AppState.mainDb, ComFunc.CreateENTRY_DATE_TEXT(SerialUtil.currentDateTime()));
        ComFunc.SaveGoogleFitPrefLastDataTime_data();//万歩の最終同期日

        m_HistoryAPIThreadFirst = new AsyncTaskProgressDialog(this, this, googleSignInAccount, ComFunc.LIST_Activity_ONE_DAY15m);
        m_HistoryAPIThreadFirst.execute();

        // Each task is kept in its own field, so onPause can dismiss both progress dialogs.
        m_HistoryAPIThread = new AsyncTaskProgressDialog(this, this, googleSignInAccount, ComFunc.LIST_Activity_ONE_DAY);
        m_HistoryAPIThread.execute();
    }

    /**
     * With an account, it fills in name and email, loads the photo in the background when a URL
     * exists, shows the profile, sign-out and resync controls, and hides sign-in. With null, it
     * restores the default name, email and image and swaps the buttons back.
     */
    private void updateUI(GoogleSignInAccount account) {
        if (account != null) {
            String personName = account.getDisplayName();
            String personEmail = account.getEmail();
            if(account.getPhotoUrl() != null){
                Uri personPhoto = account.getPhotoUrl();
                new DownloadImageTask(mProfileImage).execute(String.valueOf(personPhoto));
            }
            textViewName.setText(personName);
            textViewEmail.setText(personEmail);

            profileSection.setVisibility(View.VISIBLE);
            signOutButton.setVisibility(View.VISIBLE);
            signInButton.setVisibility(View.GONE);
            layout_googlefit_resync.setVisibility(View.VISIBLE);

        } else {
            textViewName.setText(getString(StringIds.googlefit_default_name));
            textViewEmail.setText(getString(StringIds.googlefit_default_email));
            mProfileImage.setImageDrawable(AppState.appContext.getResources().getDrawable(DrawableIds.default_profile_image));
            signOutButton.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);
            layout_googlefit_resync.setVisibility(View.GONE);
        }
    }



    /**
     * Plain error alert whose single OK button only closes it.
     */
    private void ErrMessageDialog(String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(StringIds.error_title));
        builder.setMessage(message);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
        AlertDialog alertDlg = builder.create();
        alertDlg.show();
    }


    /**
     * Loads the image at urls[0] off the main thread. try-with-resources closes the stream; on any
     * failure the result stays null and onPostExecute still passes it to setImageBitmap.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap image = null;
            try (InputStream in = new java.net.URL(urldisplay).openStream()) {
                image = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return image;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * Runs on every onCreate and onResume. The sign-in and permission flags are first set from
     * ComFunc.CheckGoogleFitSync so they match the sync state. The scopes read steps and calories,
     * and weight is added outside the restricted environment. After binding views, the graph row
     * is shown only when ActivityWalkmeterSetting is 4.
     */
    @Override
    protected void CreateInit()
    {
        super.CreateInit();

        try {

            mGoogleSignInClient = GoogleSignIn.getClient(this,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .build());

            if (ComFunc.CheckGoogleFitSync(this))
            {
                ComFunc.PermissionGoogleFitPref_ON();
                ComFunc.SignInGoogleFitPref_ON();
            }
            else
            {
                ComFunc.PermissionGoogleFitPref_off();
                ComFunc.SignInGoogleFitPref_off();
            }

            if (AppState.isRestrictedEnvironment(this))
            {
                fitnessOptions = FitnessOptions.builder()
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                        .build();
            }
            else {
                fitnessOptions = FitnessOptions.builder()
                        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
                        .addDataType(DataType.TYPE_WEIGHT)
                        .build();
            }

            m_mode = 0;

            profileSection = (LinearLayout) findViewById(ViewIds.profile_section);
            signOutButton = (Button) findViewById(ViewIds.sign_out_button);
            signInButton = (SignInButton) findViewById(ViewIds.sign_in_button);
            // The label is changed by casting the button's first child to TextView; if that
            // throws, the catch below skips the rest of CreateInit.
            TextView tv = (TextView) signInButton.getChildAt(0);
            tv.setText("Sign in with Google");
            signInButton.setOnClickListener(OnClickListener);
            textViewName = (TextView) findViewById(ViewIds.text_view_name);
            textViewEmail = (TextView) findViewById(ViewIds.text_view_email);
            mProfileImage = (ImageView)findViewById(ViewIds.profile_image);

            layout_setting_activity_googlefit = (LinearLayout)findViewById(ViewIds.layout_setting_activity_googlefit);
            layout_setting_activity_googlefit_signout = (LinearLayout)findViewById(ViewIds.layout_setting_activity_googlefit_signout);
            layout_setting_activity_graph = (LinearLayout)findViewById(ViewIds.layout_setting_activity_graph);
            layout_googlefit_resync = (LinearLayout)findViewById(ViewIds.layout_googlefit_resync);

            TextView txt_warning =  (TextView)findViewById(ViewIds.txt_warning);

            txt_setting_activity_graph_val = (TextView)findViewById(ViewIds.txt_setting_activity_graph_val);
            txt_setting_activity_googlefit_val = (TextView)findViewById(ViewIds.txt_setting_activity_googlefit_val);
            img_menu = (ImageView)findViewById(ViewIds.img_menu);

            shareP = PreferenceManager.getDefaultSharedPreferences(this);

            int mode = shareP.getInt("ActivityWalkmeterSetting", 0);
            if (mode == 4)
            {
                layout_setting_activity_graph.setVisibility(View.VISIBLE);
                layout_setting_activity_graph.setBackgroundResource(DrawableIds.setting_row_background);
            }
            // Comes after the view lookups because updateUI writes into those views;
            // setActivityGraphMode then needs shareP, loaded above.
            RunAndUpdate();
            setActivityGraphMode();
        }catch(Exception e){
            String err = e.getMessage();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before CreateInit looks up its views.
        setContentView(LayoutIds.activity_googlefit_setting_type_select);

        mContext = this;
        CreateInit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppState.currentScreenCode = 15;
        // Records this screen in AppState before the bottom navigation is rebuilt.
        BottomNavBarUpdate(this);

        // Because onCreate also calls CreateInit, a fresh launch runs it twice, each time
        // rebuilding the client and calling RunAndUpdate.
        CreateInit();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the progress dialogs of both tasks started.
        if(m_HistoryAPIThread != null){
            if(m_HistoryAPIThread.m_ProgressDialog!=null && m_HistoryAPIThread.m_ProgressDialog.isShowing()){
                m_HistoryAPIThread.m_ProgressDialog.dismiss();
            }
        }
        if(m_HistoryAPIThreadFirst != null){
            if(m_HistoryAPIThreadFirst.m_ProgressDialog!=null && m_HistoryAPIThreadFirst.m_ProgressDialog.isShowing()){
                m_HistoryAPIThreadFirst.m_ProgressDialog.dismiss();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 150 is the activity-recognition request from PermissionActivityRecognition.
        // ShowDialog stopped before SignIn while that request was pending, so a grant continues
        // the sign-in from here. An empty result array is ignored.
        if (150 == requestCode) {
            if (0 < grantResults.length) {
                // パーミッションが許可された場合の処理
                if (PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                    SignIn();
                }
            }
        } else if (13371 == requestCode) {
            RunAndUpdate();
        }
    }

    /**
     * Returns 1 when the permission is already granted and 3 when it was just requested, with the
     * answer arriving in onRequestPermissionsResult. Below Android 10, where no runtime permission
     * exists, it returns 4, and on an exception 999. ShowDialog continues only on 1 or 4.
     */
    protected int PermissionActivityRecognition(){

        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACTIVITY_RECOGNITION},150);
                    return 3;
                } else {
                    return 1;
                }
            }
            return 4;
        }
        catch (Exception ex)
        {
            String str = ex.getMessage();
            return 999;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled Fit permission request (RESULT_CANCELED with requestCode 1) signs out if the
        // scopes are still missing. Then the prefs never stay on without the scopes.
        if (resultCode == Activity.RESULT_CANCELED &&  requestCode == 1) {
            if (!GoogleSignIn.hasPermissions(GoogleSignIn.getLastSignedInAccount(GoogleFitSettingActivityTypeSelect.this), fitnessOptions)) {
                SignOut();
            }
        }
        else if(resultCode == RESULT_OK){

            // Code 1 is the Fit scope request from GoogleFitPermission. The permission flag is set
            // if still off, then the same refresh and pref setup as the already-granted path runs.
            if (requestCode == 1) {
                if(ComFunc.CheckPermissionGoogleFitPref(getApplicationContext()) == false){
                    ComFunc.PermissionGoogleFitPref_ON();
                }
                RunAndUpdate();
                SettingGoogleFit();
            }
            // Code 10 is the sign-in intent from SignIn. Success goes to handleSignInResult, which
            // chains into the scope check; failure shows the error dialog.
            if (requestCode == 10) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    // Signed in successfully, show authenticated UI.
                    Task<GoogleSignInAccount> acct = GoogleSignIn.getSignedInAccountFromIntent(data);
                    handleSignInResult(acct);
                }
                else{
                    ErrMessageDialog(getResources().getString(StringIds.googlefit_sign_in_error));
                }
            }
        }
    }

    /**
     * Picks the message from m_mode, and on OK runs the queued action. For sign-in, result 3
     * (permission pending) or 999 returns early and leaves m_mode at 1; a later grant reaches
     * SignIn through onRequestPermissionsResult.
     */
    private void ShowDialog() {
        String msg = "";
        if(m_mode == 1)msg=getResources().getString(StringIds.googlefit_sign_in_confirm);
        if(m_mode == 2)msg=getResources().getString(StringIds.googlefit_sign_out_confirm);
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setTitle(StringIds.confirm_title);
        alertDlg.setMessage(msg);
        alertDlg.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(m_mode == 2){
                            SignOut();
                        }else if(m_mode == 1){

                            int result = PermissionActivityRecognition();

                            if(!(result == 1 || result == 4)) return;
                            SignIn();
                        }
                        m_mode = 0;
                    }
                }
        );

        alertDlg.setNegativeButton(
                getResources().getString(StringIds.dialog_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelボタンクリック処理
                        m_mode = 0;
                    }
                }
        );
        alertDlg.create().show();
    }

    //画面名表示
    @Override
    public void setHeaderTitle(Activity activity)
    {
        // The navigation hooks below all delegate to BottomNavigation with this activity as host.
        BottomNavigation.showTitle(this, activity);
    }

    /**
     * Sets up the five-item bar; AdjustButton_eSMBP below sets up the four-item variant.
     */
    public void AdjustButton(Activity activity)
    {
        BottomNavigation.setupNavBarFive(this, activity);
    }

    public void AdjustButton_eSMBP(Activity activity)
    {
        BottomNavigation.setupNavBarFour(this, activity);
    }

    public void Menu_StartActivity(Activity activity, View view)
    {
        BottomNavigation.onNavItemClick(this, activity, view);
    }

    public void BtnBack_Click(View v)
    {
        // Closes without further saving; each graph choice was already committed when it was
        // confirmed.
        finish();
    }

    @Override
    public void AppExitAlertDialog(Activity activity)
    {
        BottomNavigation.showStartDialog(this, activity);
    }

    public void BottomNavBarUpdate(Activity activity)
    {
        BottomNavigation.initNavBar(this, activity);
    }



    //キャンセル時の終了アラートダイヤログ呼び出し
    @Override
    public void CancelEditAlertDialog(Activity activity, View view, Boolean finishActivity)
    {
        // Passes finishActivity through unchanged to the confirmation flow.
        BottomNavigation.startActivityWithConfirm(this, activity, view, finishActivity);
    }


    /**
     * Shows the Google Fit row in its signed-in state: value text, sign-out icon and a visible
     * sign-out row.
     */
    public void ShowSignoutLayout(){
        txt_setting_activity_googlefit_val.setText(getResources().getString(StringIds.googlefit_setting_value));
        img_menu.setImageResource(DrawableIds.ic_menu_sign_out);
        layout_setting_activity_googlefit_signout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse of ShowSignoutLayout: clears the value text, shows the sign-in icon and hides the
     * sign-out row.
     */
    private void ShowSignintLayout(){
        txt_setting_activity_googlefit_val.setText("");
        img_menu.setImageResource(DrawableIds.ic_menu_sign_in);
        layout_setting_activity_googlefit_signout.setVisibility(View.GONE);
    }
}
