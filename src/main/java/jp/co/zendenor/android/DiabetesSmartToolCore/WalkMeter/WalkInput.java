/*
 * Activity screen where the user keys a day's step count on a digit keypad and stores it through
 * WalkDbManager. onCreate picks a layout and title from the intent extras and the screen height,
 * then calls CreateInit. CreateInit binds the views, fixes year, month and day from the extras or
 * from today, and calls UpdateDate. UpdateDate loads the day's stored or imported count into the
 * display and keeps it in lastValue. btnInput_Click checks the keyed number and compares it with
 * any existing daily total, then calls saveMeasurement directly or after a confirm dialog;
 * saveMeasurement writes the record and refreshes the screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.db.ActivityExtDayRecord;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.IntUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import app.sync.WalkDbManager;
import app.sync.WalkRecord;

/**
 * Extends DateTimeInputActivity2 and reads and writes its year, month, day, label, dateRow,
 * yearView, dayView, summaryView, EditGmnMode and mUpdFlg, which are not declared here.
 */
public class WalkInput extends DateTimeInputActivity2 {

    /**
     * Holds the keyed digits, or the placeholder "-----" when there is no value; every reader
     * parses it with IntUtils.parseIntOrDefault(..., -1), so the placeholder or empty text reads
     * as -1.
     */
    private TextView valueView;
    private Button digit1Button;
    private Button digit2Button;
    private Button digit3Button;
    private Button digit4Button;
    private Button digit5Button;
    private Button digit6Button;
    private Button digit7Button;
    private Button digit8Button;
    private Button digit9Button;
    private Button digit0Button;
    /**
     * Bound in CreateInit and set INVISIBLE there.
     */
    private Button hiddenButton;
    private Button clearButton;
    private Button actionButton;
    private Button deleteButton;
    private Button cancelButton;

    /**
     * UpdateDate sets statusStoredImage when the store already has a record for the day, and
     * statusEmptyImage otherwise.
     */
    private ImageView statusImage;

    private WalkDbManager walkStore;

    /**
     * Register or update texts, chosen by UpdateDate and shown by saveMeasurement in its result
     * dialog.
     */
    private String dialogTitle;
    private String dialogMessage;

    /**
     * True when the date was fixed by the extras and the date row is hidden. UpdateDate uses it to
     * decide whether to look up an ActivityExtDayRecord for the button label and dialog texts.
     * saveMeasurement uses it to decide whether to clear the display after a new record.
     */
    private boolean dateFromIntent;
    private boolean fromMeasMenu;
    /**
     * The count shown when the day was last loaded or saved, or -1 for the placeholder;
     * updateModeFlag compares the display against it.
     */
    private int lastValue;

    private AlertDialog.Builder resultDialogBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout and title follow the extras. A launch with no extras, or one from
        // DailyGraphAddMeasMenu with isEntry true, gets the entry title and may get the tall
        // layout. Every other case gets walkInput with the edit title.
        Bundle bunExtra = getIntent().getExtras();
        if (bunExtra != null)
        {
            if (bunExtra.getString("FromActivity")!= null)
            {
                if (bunExtra.getString("FromActivity").equals("DailyGraphAddMeasMenu"))
                {
                    if (bunExtra.getBoolean("isEntry")){
                        // getDisplayHeight() below 854 keeps the regular layout; 854 or more uses
                        // walkInputTall.
                        if( getDisplayHeight() < 854){
                            setContentView(LayoutIds.walkInput);
                        }
                        else {
                            setContentView(LayoutIds.walkInputTall);
                        }
                        ((TextView)findViewById(ViewIds.titleText)).setText(getText(StringIds.entryScreenTitle));
                    } else {
                        setContentView(LayoutIds.walkInput);
                        ((TextView)findViewById(ViewIds.titleText)).setText(getText(StringIds.editScreenTitle));
                    }
                } else {
                    setContentView(LayoutIds.walkInput);
                    ((TextView)findViewById(ViewIds.titleText)).setText(getText(StringIds.editScreenTitle));
                }
            } else {
                setContentView(LayoutIds.walkInput);
                ((TextView)findViewById(ViewIds.titleText)).setText(getText(StringIds.editScreenTitle));
            }
        } else {
            if( getDisplayHeight() < 854){
                setContentView(LayoutIds.walkInput);
            }
            else {
                setContentView(LayoutIds.walkInputTall);
            }
            ((TextView)findViewById(ViewIds.titleText)).setText(getText(StringIds.entryScreenTitle));
        }
        // Runs after setContentView because CreateInit looks up views in the layout chosen above.
        CreateInit();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * On Yes, marks the day's stored record deleted and then shows the completion dialog; No only
     * closes the dialog.
     */
    private void showDeleteConfirm(){
        new AlertDialog.Builder(WalkInput.this)
                .setTitle(getResources().getString(StringIds.deleteConfirmTitle))
                .setMessage(getResources().getString(StringIds.deleteConfirmMessage))
                .setPositiveButton(getResources().getString(StringIds.yesLabel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The key is the unpadded year followed by a two-digit month and
                                // day, so month 3 and day 5 make the key end in "0305"; the other
                                // store calls build it the same way.
                                walkStore.markWalkData2Deleted(String.valueOf(year)+String.format("%02d",month)+ String.format("%02d", day));
                                showSavedDialog();
                            }
                        })
                .setNegativeButton(getResources().getString(StringIds.noLabel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).show();
    }

    /**
     * Shows the deletedTitle and deletedMessage texts with an OK button that finishes the
     * activity, then calls BaseActivity.setDoukiFlg(true). Any exception is ignored, so a failure
     * before that call leaves the flag unchanged.
     */
    private void showSavedDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try {
            builder.setTitle(getResources().getString(StringIds.deletedTitle));
            builder.setMessage(getResources().getString(StringIds.deletedMessage));
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            finish();
                        }
                    });
            builder.show();
            BaseActivity.setDoukiFlg(true);
        }catch (Exception e){
        }
    }

    /**
     * Sets EditGmnMode when the displayed count differs from lastValue. Both sides map "-----" to
     * -1, so an empty display that was empty on load counts as unchanged, while clearing a loaded
     * 3000 counts as changed.
     */
    private void updateModeFlag(){
        int curVal;
        curVal = IntUtils.parseIntOrDefault(valueView.getText().toString(), -1);
        formatDateTime();
        EditGmnMode = (lastValue != curVal);
    }

    /**
     * Refreshes EditGmnMode before the parent's menu handler runs, so that handler sees the
     * current state.
     */
    @Override
    public void Menu_Click(View v) {
        updateModeFlag();
        super.Menu_Click(v);
    }

    /**
     * Same refresh before the parent's SMBG menu handler.
     */
    @Override
    public void Smbg_Menu_Click(View v) {
        updateModeFlag();
        super.Smbg_Menu_Click(v);
    }

    /**
     * Appends the pressed digit to the display, clearing the placeholder first. If the source is
     * not a digit button and the text is empty, parseInt("") throws, the exception is swallowed,
     * and the display stays empty.
     */
    public void BtnNum_Click(View view) {
        try {
            if( valueView.getText().toString().equals("-----")==true ){
                valueView.setText("");
            }
            // The length is checked before appending, so at most five digits fit; this keeps keyed
            // values within 99999.
            if( valueView.getText().toString().length()>=5){return;}
            if(view == digit1Button) {valueView.setText( valueView.getText() + "1");}
            if(view == digit2Button) {valueView.setText( valueView.getText() + "2");}
            if(view == digit3Button) {valueView.setText( valueView.getText() + "3");}
            if(view == digit4Button) {valueView.setText( valueView.getText() + "4");}
            if(view == digit5Button) {valueView.setText( valueView.getText() + "5");}
            if(view == digit6Button) {valueView.setText( valueView.getText() + "6");}
            if(view == digit7Button) {valueView.setText( valueView.getText() + "7");}
            if(view == digit8Button) {valueView.setText( valueView.getText() + "8");}
            if(view == digit9Button) {valueView.setText( valueView.getText() + "9");}
            if(view == digit0Button) {valueView.setText( valueView.getText() + "0");}
            // Re-parsing strips leading zeros: "0" followed by "1" becomes "01", which is shown as
            // "1".
            valueView.setText(String.valueOf(Integer.parseInt(valueView.getText().toString())));
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Resets the display to the placeholder without touching lastValue, so updateModeFlag then
     * reports a change if a value had been loaded.
     */
    public void BtnClear_Click(View view) {
        if(view == clearButton) {
            valueView.setText("-----");
        }
    }

    public void BtnCancel_Click(View view) {
        try {
            if(view == cancelButton) {
                finish();
            }
        } catch (Exception e) {
            return;
        }
    }

    public void BtnDelete_Click(View view) {
        try {
            showDeleteConfirm();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Validates the keyed value, checks whether the day already has data, and either saves
     * directly or asks before overwriting. Any exception ends the handler without a dialog.
     */
    public void btnInput_Click(View view) {
        try {
            AlertDialog.Builder ad;
            int scrolledVal;
            // The placeholder and empty text both parse to -1 and fall into the invalid-value
            // dialog.
            scrolledVal = IntUtils.parseIntOrDefault(valueView.getText().toString(),-1);
            if(scrolledVal < 0) {
                ad = new AlertDialog.Builder(this);
                ad.setTitle(getResources().getString(StringIds.invalidValueTitle));
                ad.setMessage(getResources().getString(StringIds.invalidValueMessage));
                ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                ad.show();
                return;
            }else {
                // Larger values get the out-of-range dialog, which is built from resource ids
                // directly.
                if (scrolledVal <= 99999) {
                    boolean isOK = false;
                    String resultStr;
                    // A one-element array that getDayTotal and the loop below fill as an out
                    // parameter.
                    int total[] = new int[1];
                    String strDate =  String.valueOf(year)+String.format("%02d",month)+ String.format("%02d", day);
                    // When PrefActivityDisp and PrefActivityDisp2 are both 1, existing data is
                    // looked for in two places: the store summary for the day, and every
                    // ActivityExtDayRecord row for the day. total keeps the largest non-negative
                    // step2 that exceeds the summary's steps. For example, a summary of 3000 and
                    // rows of 2500 and 4200 end with total 4200 and isOK true. Otherwise
                    // getDayTotal's result alone decides.
                    if( (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1)&&(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 1) ){
                        ArrayList<WalkRecord> alData = new ArrayList<WalkRecord>();
                        walkStore.getWalkSummaries2(strDate, strDate, alData);
                        if(alData.size() > 0 ) {
                            isOK = true;
                            total[0] = (int)alData.get(0).getSteps();
                        }
                        // リストから検索
                        ActivityExtDayRecord src = new ActivityExtDayRecord();
                        ArrayList<ActivityExtDayRecord> mydata = new ArrayList<ActivityExtDayRecord>();
                        src.loadByDateSpan(strDate, strDate, mydata);
                        for (int i=0 ; i<mydata.size() ; i++) {
                            if ( (mydata.get(i).getStep2() >= 0) && (total[0] < mydata.get(i).getStep2()) ){
                                isOK = true;
                                total[0] = mydata.get(i).getStep2();
                            }
                        }
                    }else {
                        isOK = walkStore.getDayTotal(strDate, total);
                    }
                    // With no existing data the value is saved at once; otherwise Yes in the
                    // overwrite dialog saves and No leaves everything as it was.
                    if (isOK != true) {
                        saveMeasurement();
                    } else {
                        String msgTitle = getResources().getString(StringIds.overwriteConfirmTitle);
                        // The message depends on the source of the existing data: a stored record
                        // comes first, then the external-import message under the same preference
                        // pair, then the total message.
                        if(walkStore.hasWalkData2(String.valueOf(year)+String.format("%02d",month)+ String.format("%02d", day)) == true) {
                            resultStr = getResources().getString(StringIds.overwriteStoredMessage);
                        } else {
                            if( (PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0) == 1)&&(PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp2", 0) == 1) ) {
                                resultStr = getResources().getString(StringIds.overwriteExternalMessage);
                            }else{
                                resultStr = getResources().getString(StringIds.overwriteTotalMessage);
                            }
                        }
                        ad = new AlertDialog.Builder(this).
                                setTitle(msgTitle).
                                setMessage(resultStr).
                                setPositiveButton(getResources().getString(StringIds.yesLabel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                saveMeasurement();
                                            }
                                        }).
                                setNegativeButton(getResources().getString(StringIds.noLabel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                        ad.show();
                    }
                } else {
                    ad = new AlertDialog.Builder(this).
                            setTitle(StringIds.outOfRangeTitle).
                            setMessage(StringIds.outOfRangeMessage).
                            setPositiveButton(StringIds.okLabel, null);
                    ad.show();
                }
            }
        } catch (Exception e) {
            return;
        }

    }

    /**
     * Runs the parent's date update, then sets the button label, delete visibility and
     * saved-dialog texts. It then fills the display from the first source that applies and records
     * that value as the baseline.
     */
    @Override
    protected void UpdateDate() {
        // 親クラスの処理
        super.UpdateDate();

        // 追加の処理
        int total[] = new int[1];
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // For an extras-fixed date, an ActivityExtDayRecord found for the day selects the update
        // texts and shows delete unless hasKnownType() is true. No record selects the register
        // texts.
        if(dateFromIntent == true) {
            ActivityExtDayRecord ds = new ActivityExtDayRecord();
            if( ds.loadByDate(String.format("%04d%02d%02d",year,month,day))==true ){
                if( ds.hasKnownType()){
                    deleteButton.setVisibility(View.GONE);
                }else{
                    deleteButton.setVisibility(View.VISIBLE);
                }
                actionButton.setText(StringIds.updateButtonLabel);
                dialogTitle = getResources().getString(StringIds.updateSavedTitle);
                dialogMessage = getResources().getString(StringIds.updateSavedMessage);
            }else{
                deleteButton.setVisibility(View.GONE);
                actionButton.setText(StringIds.registerButtonLabel);
                dialogTitle = getResources().getString(StringIds.registerSavedTitle);
                dialogMessage = getResources().getString(StringIds.registerSavedMessage);
            }
        } else {
            deleteButton.setVisibility(View.GONE);
            actionButton.setText(StringIds.registerButtonLabel);
            dialogTitle = getResources().getString(StringIds.registerSavedTitle);
            dialogMessage = getResources().getString(StringIds.registerSavedMessage);
        }
        // Source priority: a stored record wins and always shows delete, overriding the visibility
        // set above. Next comes an import from ActivityExtDayRecord when PrefActivityDisp is 1,
        // and last getDayTotal. Both later branches hide delete.
        if(walkStore.hasWalkData2(String.valueOf(year)+String.format("%02d",month)+ String.format("%02d", day)) == true) {
            if(walkStore.getDayTotal(String.valueOf(year)+String.format("%02d",month)+ String.format("%02d", day), total) == true) {
                valueView.setText(String.valueOf(total[0]));
            } else {
                valueView.setText("-----");
            }
            statusImage.setImageResource(DrawableIds.statusStoredImage);
            deleteButton.setVisibility(View.VISIBLE);
        }else if(pref.getInt("PrefActivityDisp", 0) == 1) {		// 他コントからの歩数取込みあり
            ActivityExtDayRecord rec = new ActivityExtDayRecord();
            rec.setDeleteFlg(-1);
            // The placeholder is shown if the load fails or if getDeleteFlg2() or getStep2() is
            // negative; otherwise step2 is shown.
            if((rec.loadByDate(String.format("%04d%02d%02d",year,month,day)) == false) || (rec.getDeleteFlg2() < 0) || (rec.getStep2() < 0)) {
                // 歩数データなし
                valueView.setText("-----");
            }else {
                // 歩数データあり
                valueView.setText(String.valueOf(rec.getStep2()));
            }
            statusImage.setImageResource(DrawableIds.statusEmptyImage);
            deleteButton.setVisibility(View.GONE);
        } else {
            if(walkStore.getDayTotal(String.valueOf(year)+String.format("%02d",month)+ String.format("%02d", day), total) == false) {
                valueView.setText("-----");
            } else {
                valueView.setText(String.valueOf(total[0]));
            }
            statusImage.setImageResource(DrawableIds.statusEmptyImage);
            deleteButton.setVisibility(View.GONE);
        }
        // This baseline is what updateModeFlag compares against later.
        lastValue = IntUtils.parseIntOrDefault(valueView.getText().toString(), -1);
    }

    /**
     * Binds the views and clears their texts, then sets the button backgrounds for the API level
     * and fixes the date from the extras or from today. It finishes with label and UpdateDate.
     */
    @Override
    protected void CreateInit() {
        // 親クラスの処理
        super.CreateInit();

        valueView = (TextView) findViewById(ViewIds.walkValueText);		valueView.setText("-----");

        // 初期化 for DateTimeInputActivity2
        yearView = (TextView) findViewById(ViewIds.yearText);				yearView.setText("");
        dayView = (TextView) findViewById(ViewIds.dayText);				dayView.setText("");
        summaryView = (TextView) findViewById(ViewIds.summaryText);			summaryView.setText("");

        digit1Button = (Button)findViewById(ViewIds.digit1Button);
        digit2Button = (Button)findViewById(ViewIds.digit2Button);
        digit3Button = (Button)findViewById(ViewIds.digit3Button);
        digit4Button = (Button)findViewById(ViewIds.digit4Button);
        digit5Button = (Button)findViewById(ViewIds.digit5Button);
        digit6Button = (Button)findViewById(ViewIds.digit6Button);
        digit7Button = (Button)findViewById(ViewIds.digit7Button);
        digit8Button = (Button)findViewById(ViewIds.digit8Button);
        digit9Button = (Button)findViewById(ViewIds.digit9Button);
        digit0Button = (Button)findViewById(ViewIds.digit0Button);
        hiddenButton = (Button)findViewById(ViewIds.hiddenButton);
        clearButton = (Button)findViewById(ViewIds.clearButton);
        actionButton = (Button)findViewById(ViewIds.actionButton);
        deleteButton = (Button)findViewById(ViewIds.deleteButton);
        cancelButton = (Button)findViewById(ViewIds.cancelButton);
        dateRow = (LinearLayout) findViewById(ViewIds.dateRow);
        statusImage = (ImageView) findViewById(ViewIds.statusImage);
        // Must exist before the UpdateDate call at the end, which queries the store.
        walkStore = new WalkDbManager(this);

        hiddenButton.setVisibility(View.INVISIBLE);

        // O and later use setBackgroundResource; LOLLIPOP_MR1 up to O uses Context.getDrawable;
        // older versions go through ContextCompat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            actionButton.setBackgroundResource(DrawableIds.btnInputBackground);
            clearButton.setBackgroundResource(DrawableIds.btnClearBackground);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            actionButton.setBackground(getApplicationContext().getDrawable(DrawableIds.btnInputBackground));
            clearButton.setBackground(getApplicationContext().getDrawable(DrawableIds.btnClearBackground));
        }else {
            actionButton.setBackground(ContextCompat.getDrawable(getApplicationContext(),DrawableIds.btnInputBackground));
            clearButton.setBackground(ContextCompat.getDrawable(getApplicationContext(),DrawableIds.btnClearBackground));
        }

        Bundle bun;
        bun = getIntent().getExtras();
        // With extras, the date comes from Year, Month and Day (getInt yields 0 for a missing
        // key), and the date row is hidden. An isEntry launch also shows delete here, though
        // UpdateDate may hide it again.
        if(bun != null) {
            year = bun.getInt("Year");
            month = bun.getInt("Month");
            day = bun.getInt("Day");

            dateRow.setVisibility(View.INVISIBLE);
            dateFromIntent = true;
            if (bun.getBoolean("isEntry")) deleteButton.setVisibility(View.VISIBLE);
        } else {
            Calendar today;
            today = Calendar.getInstance();
            year = today.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based; adding 1 gives the 1 to 12 month that the store keys
            // are built from.
            month = today.get(Calendar.MONTH) + 1;
            day = today.get(Calendar.DATE);

            dateRow.setVisibility(View.VISIBLE);
            dateFromIntent = false;
        }

        ///////////////////////////////////////
        // 日付
        fromMeasMenu = false;
        // A second pass over the extras: a launch from DailyGraphAddMeasMenu overrides the date
        // with MeasYear, MeasMonth and MeasDay. isEntry true shows the date row and clears
        // dateFromIntent; otherwise the row is hidden and the date is fixed.
        bun = getIntent().getExtras();
        if(bun != null) {
            if (bun.getString("FromActivity") != null) {
                if (bun.getString("FromActivity").equals("DailyGraphAddMeasMenu")) {
                    year = bun.getInt("MeasYear");
                    month = bun.getInt("MeasMonth");
                    day = bun.getInt("MeasDay");
                    fromMeasMenu = true;
                    if (bun.getBoolean("isEntry")) {
                        dateRow.setVisibility(View.VISIBLE);
                        dateFromIntent = false;
                    }
                    else
                    {
                        dateRow.setVisibility(View.INVISIBLE);
                        dateFromIntent = true;
                    }
                }
            }
        }
        // Runs last because UpdateDate needs the date, the store and the bound views from the
        // steps above.
        label = formatDateTime();

        UpdateDate();
    }

    /**
     * Writes the displayed count as the day's record; btnInput_Click calls it only after checking
     * that the value is between 0 and 99999.
     */
    public void saveMeasurement() {
        WalkRecord rec = new WalkRecord();
        int walkVal;
        walkVal = IntUtils.parseIntOrDefault(valueView.getText().toString(), -1);
        rec.setDate(String.valueOf(year)+String.format("%02d",month)+ String.format("%02d", day));
        rec.setSteps(walkVal);
        rec.setDeleteFlg(0);
        // An existing record is updated and any other is written with replaceWalkData2; mUpdFlg
        // records which path ran, for the OK handler below.
        if(walkStore.hasWalkData2(String.valueOf(year)+String.format("%02d",month)+ String.format("%02d", day)) == true) {
            mUpdFlg = true;
            walkStore.updateWalkData2(rec);
        } else {
            mUpdFlg = false;
            walkStore.replaceWalkData2(rec);
        }
        // Refreshes label, the baseline and the screen before the dialog, so the status image and
        // delete button already reflect the saved record.
        label = formatDateTime();
        lastValue = IntUtils.parseIntOrDefault(valueView.getText().toString(), -1);
        UpdateDate();

        resultDialogBuilder = new AlertDialog.Builder(this);
        // Uses the texts set by UpdateDate; these depend on dateFromIntent and the
        // ActivityExtDayRecord lookup, not on which write path ran.
        resultDialogBuilder.setTitle(dialogTitle);
        resultDialogBuilder.setMessage(dialogMessage);

        resultDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){

                // After an update, OK finishes the screen. After a new record on a date chosen on
                // screen, the display is reset to the placeholder and lastValue to -1, ready for
                // another entry.
                if (mUpdFlg) {
                    finish();
                    System.gc();
                } else{
                    if(!dateFromIntent)
                    {
                        // 結果をクリアする。
                        valueView.setText("-----");
                        lastValue = IntUtils.parseIntOrDefault(valueView.getText().toString(), -1);
                    }
                }
            }
        });
        resultDialogBuilder.show();
        // The flag is set as soon as the dialog is shown, before OK is pressed.
        BaseActivity.setDoukiFlg(true);
    }


}
