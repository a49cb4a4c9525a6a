/*
 * Shows a settings screen where the user picks one activity-data type, opens its login page, picks
 * a graph display mode or grants step-count access through Google Sign-In. CreateInit reads the
 * stored "ActivityWalkmeterSetting" value and shows only the matching type row and label, plus the
 * graph-mode row, then shows the stored graph mode as text. Button_Click dispatches taps: type
 * rows go to openLoginPage when a login ID and password are stored, or to a dialog offering the
 * entry website or cloud settings when they are not. The graph-mode dialog writes
 * "PrefActivityDisp2" and refreshes the label through setActivityGraphMode. The static prefs field
 * is assigned only in CreateInit, which runs from both onCreate and onResume, so every handler
 * relies on CreateInit having run first.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.CloudSettingActivity;

public class SettingActivityTypeSelect extends BaseActivity4
{
    private LinearLayout firstTypeLayout;
    private LinearLayout secondTypeLayout;
    private LinearLayout graphModeLayout;
    private LinearLayout thirdTypeLayout;
    private LinearLayout fourthTypeLayout;
    private LinearLayout fitnessLayout;
    /**
     * Request code passed with the cloud settings screen; onActivityResult below acts only on
     * request code 1, which belongs to the fitness permission request.
     */
    private final int cloudSettingRequestCode=13;
    /**
     * Static, so it is shared by every instance of this screen; it is reassigned on each
     * CreateInit call before any handler reads it.
     */
    private static SharedPreferences prefs;
    /**
     * Read from the "LoginURL" intent extra on each CreateInit call; it stays null if the extra is
     * absent.
     */
    private String loginUrl;
    private AlertDialog.Builder dialogBuilder;
    private TextView graphModeText;
    /**
     * Holds the label text, not the index, of the mode currently chosen in the graph-mode dialog;
     * the OK handler turns it back into 0 or 1 by comparing strings.
     */
    private String selectedGraphMode;
    private void openWebsite() {
        Uri webpage = Uri.parse(AppConstants.entryUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }
    /**
     * Builds a plain query from the stored credentials and a timestamp, appends an act value
     * chosen by type, encrypts it with AppState.encryptDesEde and opens loginUrl with the result
     * in the ucd parameter.
     */
    private void openLoginPage(int type) {
        try {
            // An empty URL skips navigation; a null URL throws here and is absorbed by the catch
            // below, so nothing opens either way.
            if (!loginUrl.equals("")) {
                String code;
                // Uses the same two preference keys that Button_Click checks for non-empty values
                // before calling this method.
                code = "id=" + prefs.getString("prefeSMBGLoginID", "") + "&pw=" + prefs.getString("prefeSMBGLoginPassword", "") + "&dt=" + AppState.currentTimestamp();
                // 活動種別取得
                switch (type){
                    // Type 1 appends act=1, 2 appends act=2, 7 appends act=4 and 8 appends act=5;
                    // for example type 7 gives "id=...&pw=...&dt=...&act=4". Any other type adds
                    // no act parameter.
                    case 1:
                        code = code + "&act=1";
                        break;
                    case 2:
                        code = code + "&act=2";
                        break;
                    case 7:
                        code = code + "&act=4";
                        break;
                    case 8:
                        code = code + "&act=5";
                        break;
                }
                // ucd生成
                code = AppState.encryptDesEde(code, "e-smbg");
                // The encrypted string is concatenated directly after "?ucd=" with no encoding
                // step in this method.
                Uri webpage = Uri.parse(loginUrl + "?ucd=" + code);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure, such as a null URL, an encryption error or no activity able to handle
            // the VIEW intent, ends the method without opening a page.
            return;
        }
    }
    private void openCloudSettings() {
        Intent intent=new Intent(this, CloudSettingActivity.class);
        startActivityForResult(intent,cloudSettingRequestCode);
    }
    /**
     * A stored value of 0, which is also the default when the key is unset, shows the first mode
     * label; any other value shows the second.
     */
    private void setActivityGraphMode() {
        if(prefs.getInt("PrefActivityDisp2", 0)==0){
            graphModeText.setText(getString(StringIds.activityGraphModeFirst));
        }
        else{
            graphModeText.setText(getString(StringIds.activityGraphModeSecond));
        }
    }
    /**
     * mode is the stored "PrefActivityDisp2" value: 0 preselects item 0 and anything else item 1.
     * selectedGraphMode is set to the preselected label so that pressing OK without touching the
     * list keeps the current mode.
     */
    private void updateActivityGraphMode(int mode){
        try {
                final String modeLabels[] = new String[]{getResources().getString(StringIds.activityGraphModeFirst),getResources().getString(StringIds.activityGraphModeSecond)};
                int selectedMode = 0;
                if(mode==0) {
                    selectedMode = 0;
                    selectedGraphMode=getString(StringIds.activityGraphModeFirst);
                }
                else {
                    selectedMode = 1;
                    selectedGraphMode=getString(StringIds.activityGraphModeSecond);
                }
                String title = getString(StringIds.activityGraphModeTitle);
           new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(
                            title)
                    .setSingleChoiceItems(modeLabels, selectedMode,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // whichButton is the list index; the label is stored, so the
                                    // two labels must stay distinct for the OK handler to tell
                                    // them apart.
                                    selectedGraphMode = modeLabels[whichButton];
                                }
                            })
                    .setPositiveButton(StringIds.dialogOk,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    int selectedMode;
                                    // Example: choosing the second label fails this comparison and
                                    // saves mode 1; any label other than the first string maps to
                                    // 1.
                                    if (selectedGraphMode.equals(getString(StringIds.activityGraphModeFirst))) {
                                        selectedMode = 0;
                                    } else {
                                        selectedMode = 1;
                                    }
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // Every confirmation sets "PrefActivityDisp" to 1, whichever
                                    // mode was chosen.
                                    editor.putInt("PrefActivityDisp", 1);
                                    editor.putInt("PrefActivityDisp2", selectedMode);
                                    // commit writes synchronously, so setActivityGraphMode on the
                                    // next line reads the value just saved.
                                    editor.commit();
                                    setActivityGraphMode();
                                }
                            })
                    .setNegativeButton(StringIds.dialogCancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                }
                            }).show();
        }
        catch (Exception ex) {
            // A failure while building the dialog is logged and the screen is closed.
            AppState.logError("SettingActivityTypeSelect updateActivityGraphMode err. " + ex.getMessage());
           finish();
        }
    }
    /**
     * Requests write access to step-count delta and aggregate data for the last signed-in account.
     * If the account lacks it, the request goes out with code 1 and the result arrives in
     * onActivityResult; otherwise onFitnessAuthorized is called at once, so both paths end in the
     * same method.
     */
    private void requestFitnessPermission() {
        try {

            FitnessOptions fitnessOptions = FitnessOptions.builder()
                    .addDataType(DataType.TYPE_STEP_COUNT_DELTA,FitnessOptions.ACCESS_WRITE)
                    .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA,FitnessOptions.ACCESS_WRITE)

                    .build();
            if (!GoogleSignIn.hasPermissions(
                    GoogleSignIn.getLastSignedInAccount(this),
                    fitnessOptions)) {
                GoogleSignIn.requestPermissions(
                        this,
                        1, // RequestCode
                        GoogleSignIn.getLastSignedInAccount(this),
                        fitnessOptions);
            } else {
                                onFitnessAuthorized();
            }
        }
        catch (Exception ex) {
            String msg = ex.getMessage();
        }
    }
    private void onFitnessAuthorized() {
        // 権限取得後の処理はなし
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 1 reaches onFitnessAuthorized; cancelled
        // requests and request code 13 are ignored.
        if(resultCode== RESULT_OK) {

            switch (requestCode) {
                case 1:
                    //Google APIアクセス権限取得時
                    onFitnessAuthorized();
                    break;
            }

        }
    }

    /**
     * 戻るボタンクリック時処理
     * @param view 画面
     */

    public void BtnBack_Click(View view)
    {
        finish();
    }

    /**
     * 種別ボタンクリック時処理
     * ログイン情報があればログイン画面に遷移、なければ案内ダイアログを表示
     * @param view ビュー
     */
    public void Button_Click(View view)
    {
        // Any exception thrown while handling a tap is swallowed, so a failed tap leaves the
        // screen unchanged.
        try {

            // The four type rows share one login check; CreateInit shows at most one of them,
            // since each setting value shows a different row or none.
            if (view == firstTypeLayout || view == secondTypeLayout|| view == thirdTypeLayout|| view == fourthTypeLayout) {
                // Either an empty login ID or an empty password leads to the guidance dialog
                // instead of the login page.
                if(prefs.getString("prefeSMBGLoginID", "").equals("")||prefs.getString("prefeSMBGLoginPassword", "").equals("")) {
                    dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle(getResources().getString(StringIds.loginRequiredTitle));
                    dialogBuilder.setMessage(getResources().getString(StringIds.loginRequiredMessage));
                    dialogBuilder.setPositiveButton(getResources().getString(StringIds.openWebsiteButton), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openWebsite();
                        }
                    });
                    // The neutral button opens the cloud settings screen, where the stored
                    // credentials can be entered before returning.
                    dialogBuilder.setNeutralButton(getResources().getString(StringIds.cloudSettingsButton), (new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openCloudSettings();
                        }
                    }));
                    dialogBuilder.setNegativeButton(getResources().getString(StringIds.dialogCancel), (new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }));
                    dialogBuilder.show();
                    }
                else{
                    // Row-to-type mapping: first row 1, second 2, third 7, fourth 8, the same
                    // numbers CreateInit uses when deciding which row to show.
                    if(view==firstTypeLayout){
                        openLoginPage(1);
                    }
                    if(view==secondTypeLayout){
                        openLoginPage(2);
                    }
                    if(view==thirdTypeLayout){
                        openLoginPage(7);
                    }
                    if(view==fourthTypeLayout){
                        openLoginPage(8);
                    }
                    }

            }
            if(view == graphModeLayout){
                // Passes the stored mode so the dialog opens with the current choice selected.
                updateActivityGraphMode(prefs.getInt("PrefActivityDisp2",0));
            }
            if(view==fitnessLayout){
                requestFitnessPermission();
            }
        }
        catch (Exception ex){
        }
    }

    /**
     * CreateInit処理
     */

    @Override
    protected void CreateInit()
    {
        // Calls the base initialization before looking up this screen's views.
        super.CreateInit();
        try {
            firstTypeLayout=(LinearLayout)findViewById(ViewIds.firstTypeLayout);
            thirdTypeLayout=(LinearLayout)findViewById(ViewIds.thirdTypeLayout);
            fourthTypeLayout=(LinearLayout)findViewById(ViewIds.fourthTypeLayout);
            secondTypeLayout=(LinearLayout)findViewById(ViewIds.secondTypeLayout);
            graphModeLayout=(LinearLayout)findViewById(ViewIds.graphModeLayout) ;
            TextView labelA=(TextView)findViewById(ViewIds.labelA);
            TextView labelB=(TextView)findViewById(ViewIds.labelB);
            TextView labelC=(TextView)findViewById(ViewIds.labelC);
            TextView labelD=(TextView)findViewById(ViewIds.labelD);
            TextView labelE=(TextView)findViewById(ViewIds.labelE);
            graphModeText=(TextView)findViewById(ViewIds.graphModeText);
            // Assigned after the view lookups; if a lookup or cast throws first, the empty catch
            // leaves prefs unassigned on first run and setActivityGraphMode is skipped.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // Defaults to 0 when unset; 0 and any value outside 1, 2, 3, 4, 7 and 8 match no case,
            // so visibility stays as the layout defines it.
            int ActivitySetting=prefs.getInt("ActivityWalkmeterSetting",0);
            loginUrl=getIntent().getStringExtra("LoginURL");
            // Setting 1 shows labelA and the first row, 2 labelD and the second row, 3 labelE and
            // no type row, 4 no label and no type row, 7 labelB and the third row, 8 labelC and
            // the fourth row; the graph-mode row is visible in every case.
            switch (ActivitySetting){
                case 1:

                    labelA.setVisibility(View.VISIBLE);
                    labelB.setVisibility(View.GONE);
                    labelC.setVisibility(View.GONE);
                    labelD.setVisibility(View.GONE);
                    labelE.setVisibility(View.GONE);
                    firstTypeLayout.setVisibility(View.VISIBLE);
                    thirdTypeLayout.setVisibility(View.GONE);
                    fourthTypeLayout.setVisibility(View.GONE);
                    secondTypeLayout.setVisibility(View.GONE);
                    graphModeLayout.setVisibility(View.VISIBLE);
                    graphModeLayout.setBackgroundResource(DrawableIds.graphModeBackground);
                    break;
                case 2:
                    labelA.setVisibility(View.GONE);
                    labelB.setVisibility(View.GONE);
                    labelC.setVisibility(View.GONE);
                    labelD.setVisibility(View.VISIBLE);
                    labelE.setVisibility(View.GONE);
                    firstTypeLayout.setVisibility(View.GONE);
                    thirdTypeLayout.setVisibility(View.GONE);
                    fourthTypeLayout.setVisibility(View.GONE);
                    secondTypeLayout.setVisibility(View.VISIBLE);
                    graphModeLayout.setVisibility(View.VISIBLE);
                    graphModeLayout.setBackgroundResource(DrawableIds.graphModeBackground);
                    break;
                case 3:
                    labelA.setVisibility(View.GONE);
                    labelB.setVisibility(View.GONE);
                    labelC.setVisibility(View.GONE);
                    labelD.setVisibility(View.GONE);
                    labelE.setVisibility(View.VISIBLE);
                    firstTypeLayout.setVisibility(View.GONE);
                    thirdTypeLayout.setVisibility(View.GONE);
                    fourthTypeLayout.setVisibility(View.GONE);
                    secondTypeLayout.setVisibility(View.GONE);
                    graphModeLayout.setVisibility(View.VISIBLE);
                    // Only setting 3 uses this background, the case where the graph-mode row is
                    // the only row shown.
                    graphModeLayout.setBackgroundResource(DrawableIds.graphModeBackgroundOnly);
                    break;
                case 4:
                    labelA.setVisibility(View.GONE);
                    labelB.setVisibility(View.GONE);
                    labelC.setVisibility(View.GONE);
                    labelD.setVisibility(View.GONE);
                    labelE.setVisibility(View.GONE);
                    firstTypeLayout.setVisibility(View.GONE);
                    thirdTypeLayout.setVisibility(View.GONE);
                    fourthTypeLayout.setVisibility(View.GONE);
                    secondTypeLayout.setVisibility(View.GONE);
                    graphModeLayout.setVisibility(View.VISIBLE);
                    graphModeLayout.setBackgroundResource(DrawableIds.graphModeBackground);
                    break;
                case 7:
                    labelA.setVisibility(View.GONE);
                    labelB.setVisibility(View.VISIBLE);
                    labelC.setVisibility(View.GONE);
                    labelD.setVisibility(View.GONE);
                    labelE.setVisibility(View.GONE);
                    firstTypeLayout.setVisibility(View.GONE);
                    thirdTypeLayout.setVisibility(View.VISIBLE);
                    fourthTypeLayout.setVisibility(View.GONE);
                    secondTypeLayout.setVisibility(View.GONE);
                    graphModeLayout.setVisibility(View.VISIBLE);
                    graphModeLayout.setBackgroundResource(DrawableIds.graphModeBackground);
                    break;
                case 8:
                    labelA.setVisibility(View.GONE);
                    labelB.setVisibility(View.GONE);
                    labelC.setVisibility(View.VISIBLE);
                    labelD.setVisibility(View.GONE);
                    labelE.setVisibility(View.GONE);
                    firstTypeLayout.setVisibility(View.GONE);
                    thirdTypeLayout.setVisibility(View.GONE);
                    fourthTypeLayout.setVisibility(View.VISIBLE);
                    secondTypeLayout.setVisibility(View.GONE);
                    graphModeLayout.setVisibility(View.VISIBLE);
                    graphModeLayout.setBackgroundResource(DrawableIds.graphModeBackground);
                    break;
            }
            // Runs after the switch on every init, so the mode label matches the stored preference
            // each time the screen resumes.
            setActivityGraphMode();

        }
        catch(Exception ex) {

        }
    }


    /**
     * Sizes a StatusDialog to 90% of the display width and 80% of its height, then picks a status
     * code by whether the tapped view is a help row or its image. For a 1080 by 1920 display the
     * dialog is 972 by 1536. A view matching none of the four pairs shows the dialog with no
     * status code set.
     */
    public void Help_OnClick(View view)
    {
        try {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display disp = wm.getDefaultDisplay();
            Point size = new Point();
            disp.getSize(size);
            int x = size.x;
            int y = size.y;
            StatusDialog dialog = new StatusDialog(this);
            // The int cast truncates, so 0.9 times an odd width drops the fraction.
            dialog.setDialogWidth((int) (x * 0.9));
            dialog.setDialogHeight((int) (y * 0.8));
            LinearLayout walkmeter=(LinearLayout)findViewById(ViewIds.walkmeterHelp);
            ImageView walkmeterImage=(ImageView)findViewById(ViewIds.walkmeterHelpImage);
            LinearLayout recipo=(LinearLayout)findViewById(ViewIds.recipoHelp);
            ImageView recipoImage=(ImageView)findViewById(ViewIds.recipoHelpImage);
            LinearLayout walkscope=(LinearLayout)findViewById(ViewIds.walkscopeHelp);
            ImageView walkscopeImage=(ImageView)findViewById(ViewIds.walkscopeHelpImage);
            LinearLayout google=(LinearLayout)findViewById(ViewIds.googleHelp);
            ImageView googleImage=(ImageView)findViewById(ViewIds.googleHelpImage);
            if(view==walkmeter || view==walkmeterImage){
                dialog.setStatusCode(321);
            }
            if(view==recipo || view==recipoImage){
                dialog.setStatusCode(381);
            }
            if(view==walkscope || view==walkscopeImage){
                dialog.setStatusCode(331);
            }
            if(view==google || view==googleImage){
                dialog.setStatusCode(411);
            }
            dialog.show();
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before CreateInit, because CreateInit finds its views in it.
        setContentView(LayoutIds.settingActivityTypeSelect);
        CreateInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //ボトムナビバー
        //処理分岐判断
        AppState.currentScreenCode = 15;
        //ボトムナビバー設定
        BottomNavBarUpdate(this);
        // Runs CreateInit again on each resume, re-reading preferences and the intent, so settings
        // changed on other screens show up when the user returns.
        CreateInit();
    }

}
