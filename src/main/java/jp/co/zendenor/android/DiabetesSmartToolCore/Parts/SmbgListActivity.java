/*
 * Runs a menu screen whose navigation buttons open four other screens, and hands button layout,
 * button states and graph intent creation to MainNavigation through the NavigationCallback
 * methods. createInit sizes the buttons from a width kept in AppState and shared with other
 * screens. onResume restores the display mode this screen had when paused and takes its menu code
 * once from AppState.currentScreenCode. Smbg_Menu_Click then opens the screen for that code, first
 * asking for confirmation while edit mode is on.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import app.db.MetaSetting;
import app.navigation.MainNavigation;
import app.navigation.NavigationCallback;
import helpers.AppInitializer;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class SmbgListActivity extends BaseSubActivity implements NavigationCallback {

    protected int menuSelection;
    private int savedPageIndex;
    private final int columns = 3;
    private final float widthRatio = 0.32f;

    @Override
    public void BtnBack_Click(View view) {
        try {
            finish();
        } catch (Exception e) {
        }
    }

    public SmbgListActivity() {
    }

    @Override
    protected void createInit() {
        try {
            super.createInit();

            // 画面サイズを取得
            DisplayMetrics dm = getMetrics();
            float density = dm.density;

            // -1 marks the shared width as not yet computed, and once it is set, every screen that
            // reads it reuses the value. For example, a 1080 px wide display at density 3 gives
            // (1080 - 60) / 3 = 340, times 0.32 = 108.8, stored as 108.
            if (AppState.buttonWidth == -1) {
                AppState.buttonWidth = (int) ((this.getDisplayWidth() - (int) (20.0f * density)) / 3 * 0.32f);
            }

            // Dividing by widthRatio turns the button width back into a column width. 108 / 0.32 =
            // 337.5, truncated to 337, which is slightly below the original 340 because of the
            // earlier truncation.
            int width = (int) (AppState.buttonWidth / widthRatio);
            this.layoutButtons(this, density, width);

        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void layoutButtons(Activity activity, float density, int iButtonWid) {
        MainNavigation.resizeButtons(this, activity, density, iButtonWid);
    }

    public void navigateMenu12(Activity activity, View view) {
        MainNavigation.openMealOrRecordScreen(this, activity, view);
    }

    public void navigateMenu14(Activity activity, View view) {
        MainNavigation.openMainOtherScreen(this, activity, view);
    }

    public void navigateMenu11(Activity activity, View view) {
        MainNavigation.openSmbgScreen(this, activity, view);
    }

    /**
     * Navigation depends on menuSelection, not on which view was clicked. Codes 11 to 14 each open
     * one screen, and any other value, including -1 before the first onResume, does nothing. In
     * edit mode an OK/Cancel dialog comes first, and Cancel leaves the screen as it is.
     */
    public void Smbg_Menu_Click(final View view) {
        if (editMode) {
            AlertDialogFactory.createAlertDialog(this)
                    .setTitle(getResources().getString(StringIds.edit_mode_confirm_title))
                    .setMessage(getResources().getString(StringIds.edit_mode_confirm_message))
                    .setPositiveButton(getResources().getString(StringIds.dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (menuSelection) {
                        case 11:
                            navigateMenu11(SmbgListActivity.this, view);
                            break;

                        case 12:
                            navigateMenu12(SmbgListActivity.this, view);
                            break;

                        case 13:
                            navigateMenu13(SmbgListActivity.this, view);
                            break;

                        case 14:
                            navigateMenu14(SmbgListActivity.this, view);
                            break;
                    }
                }
            }).setNegativeButton(this.getResources().getString(StringIds.dialog_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        } else {
            switch (menuSelection) {
                case 11:
                    navigateMenu11(this, view);
                    break;

                case 12:
                    navigateMenu12(this, view);
                    break;

                case 13:
                    navigateMenu13(this, view);
                    break;

                case 14:
                    navigateMenu14(this, view);
                    break;
            }
        }
    }

    public void navigateMenu13(Activity activity, View view) {
        MainNavigation.openVitalScreen(this, activity, view);
    }

    @Override
    public void onModeSelected(Activity activity, int mode) {
        MainNavigation.updateButtonStates(this, activity, mode);
    }

    @Override
    public Intent createIntent(MetaSetting meta) {
        return MainNavigation.createGraphIntent(this, meta);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 lets onResume fill this from AppState.currentScreenCode.
        menuSelection = -1;
        AppInitializer.initialize(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the mode shown here so onResume can put it back if other screens changed
        // AppState.dispMode in the meantime.
        savedPageIndex = AppState.dispMode;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A saved mode of 0 or less, as on the first resume before any pause, keeps the
            // current AppState.dispMode. Both branches then apply that mode to the buttons.
            if (savedPageIndex > 0) {
                AppState.dispMode = savedPageIndex;
                onModeSelected(this, AppState.dispMode);
            } else {
                onModeSelected(this, AppState.dispMode);
            }
            BottomNavBarUpdate(this);
            // Copied only on the first resume, so later changes to AppState.currentScreenCode do
            // not change this screen's menu code.
            if (menuSelection < 0) {
                menuSelection = AppState.currentScreenCode;
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
