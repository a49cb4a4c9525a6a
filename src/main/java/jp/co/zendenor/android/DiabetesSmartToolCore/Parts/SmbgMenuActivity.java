/*
 * Runs a menu screen of four navigation buttons whose layout, highlighted mode and graph intent
 * are all handled by MainNavigation through the NavigationCallback methods. CreateInit sizes the
 * buttons from the shared AppState.buttonWidth and computes that width first if it is still -1.
 * onResume reapplies the screen's display mode and takes a menu code from
 * AppState.currentScreenCode. Smbg_Menu_Click opens the screen for that code, with an OK/Cancel
 * prompt while EditGmnMode is set.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.app.Activity;
import android.app.AlertDialog;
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

public class SmbgMenuActivity extends BaseActivity6 implements NavigationCallback {

    private int menuSelection;
    private int savedPageIndex;
    private final int columns = 3;
    private final float widthRatio = 0.32f;

    /**
     * Reapplies the current global display mode to the buttons and refreshes the bottom bar, the
     * same two steps onResume ends with, but without restoring a saved mode.
     */
    public void refreshNavigation() {
        onModeSelected(this, AppState.dispMode);
        BottomNavBarUpdate(this);
    }

    public void navigateMenu12(Activity activity, View view) {
        MainNavigation.openMealOrRecordScreen(this, activity, view);
    }

    public void BtnBack_Click(View view) {
        try {
            finish();
        } catch (Exception e) {
        }
    }

    public SmbgMenuActivity() {
    }

    public void navigateMenu14(Activity activity, View view) {
        MainNavigation.openMainOtherScreen(this, activity, view);
    }

    @Override
    protected void CreateInit() {
        try {
            super.CreateInit();

            // Uses the real display metrics for the density. For example, a 1200 px width at
            // density 3 gives (1200 - 60) / 3 = 380, times 0.32 = 121.6, stored as 121 in the
            // shared AppState.buttonWidth when it is still -1.
            DisplayMetrics realMetrics = getRealMetrics();
            float density = realMetrics.density;
            if (AppState.buttonWidth == -1) {
                AppState.buttonWidth = (int) ((getDisplayWidth() - (int) (20.0f * density)) / 3 * 0.32f);
            }
            // Recovers the column width from the shared button width: 121 / 0.32 = 378.125,
            // truncated to 378, which MainNavigation.resizeButtons then uses for the layout.
            int width = (int) (AppState.buttonWidth / widthRatio);
            this.layoutButtons(this, density, width);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public void navigateMenu11(Activity activity, View view) {
        MainNavigation.openSmbgScreen(this, activity, view);
    }

    public void navigateMenu13(Activity activity, View view) {
        MainNavigation.openVitalScreen(this, activity, view);
    }

    /**
     * Which screen opens depends on menuSelection, not on the clicked view. Codes 11 to 14 each
     * open one screen, and -1 or any other code does nothing. While EditGmnMode is set, the choice
     * runs only after OK, and Cancel closes the prompt and stays on this screen.
     */
    public void Smbg_Menu_Click(View view) {
        if (EditGmnMode) {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(StringIds.edit_mode_confirm_title))
                    .setMessage(getResources().getString(StringIds.edit_mode_confirm_message))
                    .setPositiveButton(getResources().getString(StringIds.dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (menuSelection) {
                        case 11:
                            navigateMenu11(SmbgMenuActivity.this, view);
                            break;

                        case 12:
                            navigateMenu12(SmbgMenuActivity.this, view);
                            break;

                        case 13:
                            navigateMenu13(SmbgMenuActivity.this, view);
                            break;

                        case 14:
                            navigateMenu14(SmbgMenuActivity.this, view);
                            break;
                    }
                }
            }).setNegativeButton(this.getResources().getString(StringIds.dialog_cancel),
                    new DialogInterface.OnClickListener() {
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
        // -1 means not chosen yet, so onResume takes the value from AppState.currentScreenCode.
        menuSelection = -1;
        AppInitializer.initialize(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This saves the mode this screen had, because other screens may change
        // AppState.dispMode while it is paused.
        savedPageIndex = AppState.dispMode;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A saved mode of 0 or less, as on a first resume before any pause, leaves
            // AppState.dispMode as it is. Both branches then push the mode to the buttons.
            if (savedPageIndex > 0) {
                AppState.dispMode = savedPageIndex;
                onModeSelected(this, AppState.dispMode);
            } else {
                onModeSelected(this, AppState.dispMode);
            }
            BottomNavBarUpdate(this);
            // This is copied only once. Later resumes keep the first value even if
            // AppState.currentScreenCode changes.
            if (menuSelection < 0) {
                menuSelection = AppState.currentScreenCode;
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Receives the column width computed in CreateInit and passes it, together with the density,
     * to MainNavigation.resizeButtons.
     */
    public void layoutButtons(Activity activity, float density, int buttonWidth) {
        MainNavigation.resizeButtons(this, activity, density, buttonWidth);
    }
}
