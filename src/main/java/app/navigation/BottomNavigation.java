/*
 * Sizes a four- or five-button bottom navigation bar, marks its current tab and turns taps on it
 * into activity launches. The setup methods size each button from the display width, replace a -1
 * AppState.currentScreenCode with a default and then call NavCallback.BottomNavBarUpdate.
 * initNavBar converts the screen code into a tab index through the enum picked by the
 * ActivityChecker, AppVariantChecker and FeatureFlags checks. onNavItemClick goes the other way,
 * from a button to a screen code and a class name given by NavHelper. AppState.currentTabIndex is
 * written on both paths and read by showTitle, so showTitle belongs after one of them.
 */
package app.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import esmbp.ActivityChecker;
import app.modes.AppVariantChecker;
import device.FeatureFlags;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public final class BottomNavigation {

    /**
     * Each button is one fifth of the display width wide and 0.833 of that tall, with the cast
     * truncating: 1080 px gives 216 wide and 216 * 0.833 = 179.928, so 179 tall.
     */
    public static void setupNavBarFive(NavCallback callback, final Activity activity) {

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();

        // ApiLevel 26からRealMetricsを取得する
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Real metrics cover the whole display, including space taken by system bars, so the
            // width is not reduced by them.
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        } else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(realDisplayMetrics);
        }

        // Buttonのサイズを決める
        int iWidth = realDisplayMetrics.widthPixels / 5;
        int iHeight = (int) (iWidth * 0.833f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iWidth, iHeight);
        params.width = iWidth;
        params.height = iHeight;

        // One LayoutParams instance is shared by all five buttons, so every button gets the same
        // size.
        activity.findViewById(ViewIds.navButton1).setLayoutParams(params);
        activity.findViewById(ViewIds.navButton2).setLayoutParams(params);
        activity.findViewById(ViewIds.navButton3).setLayoutParams(params);
        activity.findViewById(ViewIds.navButton4).setLayoutParams(params);
        activity.findViewById(ViewIds.navButton5).setLayoutParams(params);

        // -1 means no screen has been chosen yet; 11 is the code at index 0 in MenuTab,
        // NoteCategory and ScreenKind, so the first tab starts out selected.
        if (AppState.currentScreenCode == -1) {
            AppState.currentScreenCode = 11;
        }

        // Called last so the callback sees the final sizes and a screen code other than -1.
        callback.BottomNavBarUpdate(activity);
    }

    /**
     * Sizes four buttons the same way as setupNavBarFive, but reads metrics with getMetrics on
     * every API level.
     */
    public static void setupNavBarFour(NavCallback callback, final Activity activity) {

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();

        activity.getWindowManager().getDefaultDisplay().getMetrics(realDisplayMetrics);

        // Buttonのサイズを決める
        int iWidth = realDisplayMetrics.widthPixels / 5;
        int iHeight = (int) (iWidth * 0.833f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iWidth, iHeight);
        params.width = iWidth;
        params.height = iHeight;

        activity.findViewById(ViewIds.navButton1).setLayoutParams(params);
        activity.findViewById(ViewIds.navButton2).setLayoutParams(params);
        activity.findViewById(ViewIds.navButton3).setLayoutParams(params);
        activity.findViewById(ViewIds.navButton4).setLayoutParams(params);

        // 13 is the code at index 0 of NoteSubcategory, the only four-entry enum.
        if (AppState.currentScreenCode == -1) {
            AppState.currentScreenCode = 13;
        }

        callback.BottomNavBarUpdate(activity);
    }

    /**
     * Confirming picks a target, stores its screen code and launches it; cancelling only closes
     * the dialog.
     */
    public static void showStartDialog(NavCallback callback, final Activity activity) {
        (new AlertDialog.Builder(activity))
                .setTitle(activity.getResources().getString(StringIds.startDialogTitle))
                .setMessage(activity.getResources().getString(StringIds.startDialogMessage))
                .setPositiveButton(
                        activity.getResources().getString(StringIds.dialogPositive),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent;
                                // The first check that holds wins, in the same order initNavBar
                                // uses to map a code back to a tab.
                                if (ActivityChecker.isActive()) {
                                    AppState.currentScreenCode = 13;
                                    intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.SmarteSMBPJPN.BP.MainActivity");

                                } else if (AppVariantChecker.isOfficialBuild()) {
                                    AppState.currentScreenCode = 13;
                                    intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.smart_one_health_core.YD.MainActivity");

                                } else if (FeatureFlags.isActive()) {
                                    // No class is named here: ACTION_MAIN with CATEGORY_HOME is
                                    // resolved by the system to a home screen activity.
                                    AppState.currentScreenCode = 14;
                                    intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_HOME);

                                } else {
                                    AppState.currentScreenCode = 11;
                                    intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG");
                                }

                                // The extras and the flag go on whichever intent the branches
                                // built; setFlags replaces earlier flags, and
                                // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing
                                // instance of the target.
                                intent.putExtra("DISP_MODE", 21);
                                intent.putExtra("END_MODE", 1);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(intent);

                            }
                        })
                .setNegativeButton(
                        activity.getResources().getString(StringIds.dialogNegative),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
    }

    /**
     * For example, code 12 in the default branch is NoteCategory.Meal with index 1, so the second
     * icon is disabled and the second label gets navSelectedColor2.
     */
    public static void initNavBar(NavCallback callback, final Activity activity) {
        int curId;
        int screenId;
        final int COLOR_ID[] = {
                ColorIds.navSelectedColor1,
                ColorIds.navSelectedColor2,
                ColorIds.navSelectedColor3,
                ColorIds.navSelectedColor4,
                ColorIds.navSelectedColor5
        };
        ImageView[] icons = {
                activity.findViewById(ViewIds.navIcon1),
                activity.findViewById(ViewIds.navIcon2),
                activity.findViewById(ViewIds.navIcon3),
                activity.findViewById(ViewIds.navIcon4),
                activity.findViewById(ViewIds.navIcon5)
        };
        TextView[] labels = {
                activity.findViewById(ViewIds.navLabel1),
                activity.findViewById(ViewIds.navLabel2),
                activity.findViewById(ViewIds.navLabel3),
                activity.findViewById(ViewIds.navLabel4),
                activity.findViewById(ViewIds.navLabel5)
        };

        // Determine selected menu index based on variant
        if (ActivityChecker.isActive()) {
            screenId = NavHelper.subcategoryFromCode(AppState.currentScreenCode).getIndex();
        } else if (AppVariantChecker.isOfficialBuild()) {
            screenId = NavHelper.tabFromCode(AppState.currentScreenCode).getIndex();
        } else if (FeatureFlags.isActive()) {
            screenId = NavHelper.kindFromCode(AppState.currentScreenCode).getIndex();
        } else {
            screenId = NavHelper.categoryFromCode(AppState.currentScreenCode).getIndex();
        }

        curId = screenId;
        AppState.currentTabIndex = curId;

        NavHelper.highlightSelected(icons, curId);

        // The same index picks the color, so it has to stay within 0 to 4.
        NavHelper.colorSelectedText(labels, curId, activity, COLOR_ID[curId]);
    }

    /**
     * showDialog is unboxed, so a null value throws NullPointerException; with false,
     * Menu_StartActivity runs at once.
     */
    public static void startActivityWithConfirm(NavCallback callback, final Activity activity, final View view, final Boolean showDialog) {
        if (showDialog) {
            (new AlertDialog.Builder(activity))
                    .setTitle(activity.getResources().getString(StringIds.confirmDialogTitle))
                    .setMessage(activity.getResources().getString(StringIds.confirmDialogMessage))
                    .setPositiveButton(
                            activity.getResources().getString(StringIds.dialogPositive),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.Menu_StartActivity(activity, view);
                                }
                            })
                    .setNegativeButton(
                            activity.getResources().getString(StringIds.dialogNegative),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .show();
        } else {
            callback.Menu_StartActivity(activity, view);
        }
    }

    /**
     * Each button is compared in turn with the tapped view, and a match sets id to that tab's
     * screen code; a view that matches no button leaves id at -1, and nothing happens.
     */
    public static void onNavItemClick(NavCallback callback, Activity activity, View view) {
        int id = -1;

        if (view == activity.findViewById(ViewIds.navButton1)) {
            id = NavHelper.selectAndGetScreenId(activity, 0);
        }
        if (view == activity.findViewById(ViewIds.navButton2)) {
            id = NavHelper.selectAndGetScreenId(activity, 1);
        }
        if (view == activity.findViewById(ViewIds.navButton3)) {
            id = NavHelper.selectAndGetScreenId(activity, 2);
        }
        if (view == activity.findViewById(ViewIds.navButton4)) {
            id = NavHelper.selectAndGetScreenId(activity, 3);
        }
        if (view == activity.findViewById(ViewIds.navButton5)) {
            id = NavHelper.selectAndGetScreenId(activity, 4);
        }
        // Screen codes run from 11 to 15, so any positive id means a button matched.
        if (id > 0) {
            AppState.currentScreenCode = id;
            Intent intent = new Intent(Intent.ACTION_MAIN);
            String className = NavHelper.getActivityClassName(activity, AppState.currentScreenCode);
            // An empty name, as returned for code 11 when ActivityChecker.isActiveIn holds, skips
            // the launch, but the screen code stays updated.
            if (!className.equals("")) {
                intent.setClassName(AppConstants.packageName, className);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * getTitleResId returns -1 for a tab index outside 0 to 4, which hides the title view.
     */
    public static void showTitle(NavCallback callback, Activity activity) {
        TextView tv_title = (TextView) activity.findViewById(ViewIds.titleLabel);
        int resId = NavHelper.getTitleResId();
        if (resId > 0) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(activity.getString(resId));
        } else {
            tv_title.setVisibility(View.GONE);
        }
    }
}
