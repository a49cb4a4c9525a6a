/*
 * Translates between tab positions, screen codes and activity class names for the bottom bar, and
 * colors its icons and labels. Each of the four enums has a pair of linear lookups, by index and
 * by code, that return null when nothing matches. A tap travels through selectAndGetScreenId, from
 * index to code, and then through getActivityClassName, from code to a class name that depends on
 * the variant checks. An empty name marks a code with no target. AppState.currentTabIndex is
 * written by selectAndGetScreenId and read by getTitleResId.
 */
package app.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import esmbp.ActivityChecker;
import app.modes.AppVariantChecker;
import device.FeatureFlags;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class NavHelper {
    /**
     * Scans values() in declaration order and returns the first match, so an index no constant
     * has, such as 5 or -1, gives null; the other seven lookups work the same way.
     */
    static ScreenKind kindFromIndex(int idx) {
        for(ScreenKind value : ScreenKind.values()) {
            if (value.getIndex() == idx) {
                return value;
            }
        }

        return null;
    }

    static ScreenKind kindFromCode(int code) {
        for(ScreenKind value : ScreenKind.values()) {
            if (value.getCode() == code) {
                return value;
            }
        }

        return null;
    }

    static MenuTab tabFromIndex(int idx) {
        for(MenuTab value : MenuTab.values()) {
            if (value.getIndex() == idx) {
                return value;
            }
        }

        return null;
    }


    static MenuTab tabFromCode(int code) {
        for(MenuTab value : MenuTab.values()) {
            if (value.getCode() == code) {
                return value;
            }
        }

        return null;
    }

    static NoteCategory categoryFromIndex(int idx) {
        for(NoteCategory value : NoteCategory.values()) {
            if (value.getIndex() == idx) {
                return value;
            }
        }

        return null;
    }

    static NoteCategory categoryFromCode(int code) {
        for(NoteCategory value : NoteCategory.values()) {
            if (value.getCode() == code) {
                return value;
            }
        }

        return null;
    }

    static NoteSubcategory subcategoryFromIndex(int idx) {
        for(NoteSubcategory value : NoteSubcategory.values()) {
            if (value.getIndex() == idx) {
                return value;
            }
        }

        return null;
    }

    static NoteSubcategory subcategoryFromCode(int code) {
        for(NoteSubcategory value : NoteSubcategory.values()) {
            if (value.getCode() == code) {
                return value;
            }
        }

        return null;
    }

    // =========================
    // Helper Functions
    // =========================

    static void highlightSelected(ImageView[] icons, int selectedIndex) {
        // Disables only the icon at selectedIndex and enables all others; an index outside the
        // array leaves every icon enabled.
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = icons[i];
            if (selectedIndex == i) {
                icon.setEnabled(false);
            } else {
                icon.setEnabled(true);
            }
        }
    }

    /**
     * The suppression covers Resources.getColorStateList, which is called below without the
     * ContextCompat wrapper.
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    static void colorSelectedText(TextView[] labels, int selectedIndex, Activity activity, int selectedColor) {
        final int baseTextColors[] = {
                ColorIds.navLabelColor1,
                ColorIds.navLabelColor2,
                ColorIds.navLabelColor3,
                ColorIds.navLabelColor4,
                ColorIds.navLabelColor5
        };
        // The selected label gets one resolved color, while the others get their base color as a
        // state list; more than five labels would run past baseTextColors.
        for (int i = 0; i < labels.length; i++) {
            TextView lbl = labels[i];
            if (selectedIndex == i) {
                lbl.setTextColor(ContextCompat.getColor(activity, selectedColor));
            } else {
                lbl.setTextColor(activity.getResources().getColorStateList(baseTextColors[i]));
            }
        }
    }

    // =========================
    // Navigation Helper Functions
    // =========================

    // Stores the tapped tab index and returns the screen code (11-15) of that tab for the running variant
    static int selectAndGetScreenId(Activity activity, int index) {
        // The index is stored before the code is resolved, so getTitleResId already reflects the
        // tap.
        AppState.currentTabIndex = index;

        // Same order of checks as BottomNavigation.initNavBar, but these calls take the activity.
        if (ActivityChecker.isActiveIn(activity)) {
            return NavHelper.subcategoryFromIndex(index).getCode();
        } else if (AppVariantChecker.isOfficialPackage(activity)) {
            return NavHelper.tabFromIndex(index).getCode();
        } else if (FeatureFlags.isActiveIn(activity)) {
            return NavHelper.kindFromIndex(index).getCode();
        } else {
            return NavHelper.categoryFromIndex(index).getCode();
        }
    }

    /**
     * Codes 11 to 15 pick one getter each; any other code returns the empty string, which
     * onNavItemClick treats as having no target.
     */
    static String getActivityClassName(Activity activity, int curId) {
        String className = "";
        switch (curId) {
            case 11:
                className = NavHelper.getGlucoseClassName(activity);
                break;
            case 12:
                className = NavHelper.getMealClassName(activity);
                break;
            case 13:
                className = NavHelper.getVitalClassName(activity);
                break;
            case 14:
                className = NavHelper.getOtherClassName(activity);
                break;
            case 15:
                className = NavHelper.getSettingsClassName(activity);
                break;
        }

        return className;
    }

    /**
     * These getters check ActivityChecker first, then AppState.isRestrictedEnvironment, and otherwise fall
     * back to a DiabetesSmartToolCore class.
     */
    static String getMealClassName(Activity activity) {
        if (ActivityChecker.isActiveIn(activity)) {
            return "jp.co.zendenor.android.SmarteSMBPJPN.BP.MainMeal";
        } else if (AppState.isRestrictedEnvironment(activity)) {
            return "jp.co.zendenor.android.smart_one_health_core.YD.MainLifeRecord";
        } else {
            return "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainMeal";
        }
    }

    static String getOtherClassName(Activity activity) {
        if (ActivityChecker.isActiveIn(activity)) {
            return "jp.co.zendenor.android.SmarteSMBPJPN.BP.MainOther";
        } else if (AppState.isRestrictedEnvironment(activity)) {
            return "jp.co.zendenor.android.smart_one_health_core.YD.MainOther";
        } else {
            return "jp.co.zendenor.android.DiabetesSmartToolCore.MenuListOther";
        }
    }

    /**
     * Unlike the other getters, this one branches on AppVariantChecker and FeatureFlags instead of
     * AppState.isRestrictedEnvironment, giving four possible targets.
     */
    static String getSettingsClassName(Activity activity) {
        if (ActivityChecker.isActiveIn(activity)) {
            return "jp.co.zendenor.android.SmarteSMBPJPN.BP.MenuListSetting";
        } else if (AppVariantChecker.isOfficialPackage(activity)) {
            return "jp.co.zendenor.android.smart_one_health.YD.MainMenuSettings";
        } else if (FeatureFlags.isActiveIn(activity)) {
            return "jp.co.zendenor.android.smart_one_health_core.YD.MainMenuSettings";
        } else {
            return "jp.co.zendenor.android.DiabetesSmartToolCore.SettingMain";
        }
    }

    /**
     * The ActivityChecker branch gives an empty name, so in that case a tap on the code 11 tab
     * starts nothing.
     */
    static String getGlucoseClassName(Activity activity) {
        if (ActivityChecker.isActiveIn(activity)) {
            return "";
        } else if (AppState.isRestrictedEnvironment(activity)) {
            return "jp.co.zendenor.android.smart_one_health_core.YD.MainActivity";
        } else {
            return "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG";
        }
    }

    static String getVitalClassName(Activity activity) {
        if (ActivityChecker.isActiveIn(activity)) {
            return "jp.co.zendenor.android.SmarteSMBPJPN.BP.MainActivity";
        } else if (AppState.isRestrictedEnvironment(activity)) {
            return "jp.co.zendenor.android.smart_one_health_core.YD.MainInspection";
        } else {
            return "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainVital";
        }
    }

    /**
     * Reads AppState.currentTabIndex as last stored; indexes 0 to 4 give the five tab titles, and
     * anything else gives -1, which showTitle treats as no title.
     */
    static int getTitleResId() {
        switch (AppState.currentTabIndex) {
            case 0:
                return StringIds.tabTitle1;
            case 1:
                return StringIds.tabTitle2;
            case 2:
                return StringIds.tabTitle3;
            case 3:
                return StringIds.tabTitle4;
            case 4:
                return StringIds.tabTitle5;
            default:
                return -1;
        }
    }
}
