/*
 * Menu screen that starts one of seven note-book screens, chosen by which layout was clicked.
 * CreateInit keeps each layout in a field, and Button_Click compares the clicked view to those
 * fields by identity to pick the target class name.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class DispSelect extends SmbgMenuActivity {

    /**
     * Each field holds a clickable layout that Button_Click maps to one target screen.
     */
    private LinearLayout gluDispBtnL;
    private LinearLayout mealDispBtnL;
    private LinearLayout insulinDispBtnL;
    private LinearLayout evtDispBtnL;
    private LinearLayout memoDispBtnL;
    private LinearLayout insulinShuInputBtnL;
    private LinearLayout hbA1cDispBtnL;
    private TextView backBtn;

    /*
     * Back Button Event
     * */
    @Override
    public void BtnBack_Click(View cv) {
        // Finishes only when the click came from the back button.
        try {
            if (cv == backBtn)
                finish();
        } catch (Exception e) {
        }
    }

    /*
     * Button Event
     * */
    public void Button_Click(View cv) {
        // The target is set by class name inside the app package and started in a new task.
        Intent Pintent = new Intent(Intent.ACTION_MAIN);

        // Views are matched by reference to the fields set in CreateInit, so CreateInit must run
        // before any click.
        if (cv == gluDispBtnL) {
            Pintent.setClassName((AppConstants.packageName),
                    "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluDisp2");
        }

        if (cv == mealDispBtnL) {
            Pintent.setClassName((AppConstants.packageName),
                    "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealDisp2");
        }

        if (cv == insulinDispBtnL) {
            Pintent.setClassName((AppConstants.packageName),
                    "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinDisp");
        }

        if (cv == evtDispBtnL) {
            Pintent.setClassName((AppConstants.packageName),
                    "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EvtDisp2");
        }

        if (cv == memoDispBtnL) {
            Pintent.setClassName((AppConstants.packageName),
                    "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MemoDisp");
        }

        if (cv == insulinShuInputBtnL) {
            Pintent.setClassName((AppConstants.packageName),
                    "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinShuInput");
        }

        if (cv == hbA1cDispBtnL) {
            Pintent.setClassName((AppConstants.packageName),
                    "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.HbA1cDisp");
        }

        // Every click starts the screen as a new task.
        Pintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Pintent);
    }

    @Override
    protected void CreateInit() {
        super.CreateInit();

        // Each field is looked up once here; Button_Click depends on these exact references.
        gluDispBtnL = (LinearLayout) findViewById(ViewIds.GLU_DISP_BUTTON);
        mealDispBtnL = (LinearLayout) findViewById(ViewIds.MEAL_DISP_BUTTON);
        insulinDispBtnL = (LinearLayout) findViewById(ViewIds.INSULIN_DISP_BUTTON);
        evtDispBtnL = (LinearLayout) findViewById(ViewIds.EVT_DISP_BUTTON);
        memoDispBtnL = (LinearLayout) findViewById(ViewIds.MEMO_DISP_BUTTON);
        insulinShuInputBtnL = (LinearLayout) findViewById(ViewIds.INSULIN_SHU_INPUT_BUTTON);
        hbA1cDispBtnL = (LinearLayout) findViewById(ViewIds.HBA1C_DISP_BUTTON);
        backBtn = (TextView) findViewById(ViewIds.BACK_BUTTON);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before CreateInit looks up the views.
        setContentView(LayoutIds.DISP_SELECT);
        CreateInit();
    }
}
