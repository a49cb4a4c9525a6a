/*
 * Publishes the app's launcher shortcuts on Android 7.1 (API 25) and later, using a bitmask kept
 * in the default shared preferences under "PrefAppShortcuts". setupFirstShortcuts reads that mask,
 * picks and stores a default on first run, and passes it to setShortcuts. setShortcuts clears all
 * dynamic shortcuts, walks a resource array of single-bit values, and calls one add method for
 * each value whose bit is also set in the mask, so the array order sets the order in which
 * shortcuts are added. Each add method builds one ShortcutInfo with a fixed id, an icon, labels
 * and an ACTION_VIEW intent to its own activity, and logs any failure instead of rethrowing it.
 */
package app.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Arrays;

import esmbp.ActivityChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts.AppShortcuts_BloodInput;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts.AppShortcuts_DmNote;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts.AppShortcuts_EventInput;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts.AppShortcuts_GluInput;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts.AppShortcuts_HbA1cInput;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts.AppShortcuts_InsulinInput;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts.AppShortcuts_MealInput;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts.AppShortcuts_MedicineNote;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts.AppShortcuts_MemoInput;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts.AppShortcuts_WeightInput;
import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * All work goes through static methods that take the Context to use, so callers never need an
 * instance of this Activity subclass.
 */
public class AppShortcutSetup extends Activity {

    /**
     * Shared holder for the default preferences. Each method that reads it first reassigns it from
     * its own Context, so no value carries over between calls; setupFirstShortcuts uses a local
     * variable instead.
     */
    private static SharedPreferences preferences;
    /**
     * ショートカット追加
     * @param context
     */
    public static final Boolean setupFirstShortcuts(Context context) {
        // Returns true once the mask has been handled, including on devices below API 25 where
        // nothing is published. It returns false only when an exception escapes here, because
        // failures inside setShortcuts are caught there and don't reach this catch.
        try {
            AppState.logError("AppShortcuts_Com FirstSettingAppShortcuts");

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // -1 means no mask has been stored yet. Any other stored value, 0 included, is reused
            // as it is, so a mask saved earlier survives restarts.
            int flag = preferences.getInt("PrefAppShortcuts", -1);

            SharedPreferences.Editor prefEditor = preferences.edit();
            if (-1 == flag){
                // ShortcutManager exists only from API 25 (N_MR1), so older devices get no
                // shortcuts and only the -1 marker is written.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    // The checks run in this order, so when ActivityChecker.isEnabled is true its
                    // mask wins even if the environment is also restricted.
                    if (ActivityChecker.isEnabled(context)) {
                        // 0x164 is 356 = 256 + 64 + 32 + 4, the bits that setShortcuts maps to the
                        // blood, memo, event and meal shortcuts, each added only if the resource
                        // array also lists that value.
                        flag = 0x164;
                        prefEditor.putInt("PrefAppShortcuts", flag);
                        setShortcuts(context,flag);
                    } else if (AppState.isRestrictedEnvironment(context)) {
                        // 0x74 is 116 = 64 + 32 + 16 + 4, the bits for memo, event, medicine note
                        // and meal. The medicine note is still subject to the display-mode check
                        // in setShortcuts.
                        flag = 0x74;
                        prefEditor.putInt("PrefAppShortcuts", flag);
                        setShortcuts(context,flag);
                    } else {
                        // 0x65 is 101 = 64 + 32 + 4 + 1, the bits for memo, event, meal and
                        // glucose input.
                        flag = 0x65;
                        prefEditor.putInt("PrefAppShortcuts", flag);
                        setShortcuts(context,flag);
                    }
                }else{
                    // Storing -1 explicitly keeps the first-run branch active, so every later call
                    // on an old device repeats this path and still publishes nothing.
                    prefEditor.putInt("PrefAppShortcuts", -1);
                }
                // The default mask is committed only after setShortcuts returns. setShortcuts
                // catches its own failures, so the mask is saved even when some shortcuts could
                // not be added.
                prefEditor.commit();
            }else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    // The stored mask is republished on every call, so labels that depend on
                    // PrefDisplayMode and changes to the resource array take effect without
                    // changing the mask.
                    setShortcuts(context,flag);
                }else{
                    prefEditor.putInt("PrefAppShortcuts", -1);
                }
            }
            return true;
        }
        catch (Exception e) {
            AppState.logError("AppShortcuts_Com FirstSettingAppShortcuts err. " + e.getMessage());
        }
        return false;
    }

    /**
     * Clears only the dynamic shortcuts. It returns quietly below API 25, and a failure from the
     * system service is logged and swallowed, so setShortcuts still goes on to add shortcuts.
     */
    private static void removeAllShortcuts(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                return;
            } else {
                AppState.logError("AppShortcuts_Com RemoveAll_AppShortcuts");

                ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
                // Clearing first makes the result depend only on the current mask and array: a
                // shortcut whose bit has been turned off disappears and is not left over from an
                // earlier call.
                shortcutManager.removeAllDynamicShortcuts();
            }
        }catch (Exception e) {
            AppState.logError("AppShortcuts_Com RemoveAll_AppShortcuts err. " + e.getMessage());
        }
    }

    /**
     * Handles bit 256. The id "shortcut_bloodInput" is the key the system uses for this shortcut,
     * so changing it turns it into a different shortcut; the same holds for every id in the add
     * methods.
     */
    private static void addBloodInputShortcut(Context context){
        try {
            AppState.logError("AppShortcuts_Com Set_BloodInput");
            Intent intent = new Intent(context, AppShortcuts_BloodInput.class);
            intent.setAction(Intent.ACTION_VIEW);

            Icon icon = Icon.createWithResource(context,DrawableIds.ic_shortcut_blood_input);
            ShortcutInfo info = new ShortcutInfo.Builder(context,"shortcut_bloodInput")
                    .setIcon(icon)
                    .setLongLabel(context.getResources().getString(StringIds.shortcut_longlabel_blood_default))
                    .setShortLabel(context.getResources().getString(StringIds.shortcut_shortlabel_blood_default))
                    .setIntent(intent)
                    .build();

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            // Adds to the set built by earlier add calls in the same pass. If the system rejects
            // the addition, for example because the per-activity shortcut limit is exceeded, the
            // catch below logs it and only this shortcut is missing.
            shortcutManager.addDynamicShortcuts(Arrays.asList(info));
        }catch (Exception e) {
            AppState.logError("AppShortcuts_Com Set_BloodInput err. " + e.getMessage());
        }
    }

    /**
     * Handles bit 2. Its labels depend on the display mode, while the icon, id and target activity
     * stay the same.
     */
    private static void addDmNoteShortcut(Context context) {
        try {
            AppState.logError("AppShortcuts_Com Set_DmNote手帳形式");

            String defaultName ="";
            String defaultShortLabel ="";
            preferences= PreferenceManager.getDefaultSharedPreferences(context);
            // The calendar wording is used only when isStagingBuild() is true and PrefDisplayMode
            // is false. PrefDisplayMode counts as true when it is unset, so a missing preference
            // gives the book labels.
            if(AppState.isStagingBuild() && !preferences.getBoolean("PrefDisplayMode",true)){
                defaultName = context.getResources().getString(StringIds.shortcut_longlabel_dmnote_calendar_default);
                defaultShortLabel = context.getResources().getString(StringIds.shortcut_shortlabel_dmnote_calendar_default);
            }else{
                defaultName = context.getResources().getString(StringIds.shortcut_longlabel_dmnote_book_default);
                defaultShortLabel = context.getResources().getString(StringIds.shortcut_shortlabel_dmnote_book_default);
            }

            Intent intent = new Intent(context, AppShortcuts_DmNote.class);
            intent.setAction(Intent.ACTION_VIEW);

            Icon icon = Icon.createWithResource(context,DrawableIds.ic_shortcut_dm_note);
            ShortcutInfo info = new ShortcutInfo.Builder(context,"shortcut_dmNote")
                    .setIcon(icon)
                    .setLongLabel(defaultName)
                    .setShortLabel(defaultShortLabel)
                    .setIntent(intent)
                    .build();

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            shortcutManager.addDynamicShortcuts(Arrays.asList(info));
        }catch (Exception e) {
            AppState.logError("AppShortcuts_Com Set_DmNote err. " + e.getMessage());
        }
    }

    /**
     * Handles bit 32 and opens AppShortcuts_EventInput, using fixed default labels.
     */
    private static void addEventInputShortcut(Context context){
        try {
            AppState.logError("AppShortcuts_Com Set_EventInputイベント");
            Intent intent = new Intent(context, AppShortcuts_EventInput.class);
            intent.setAction(Intent.ACTION_VIEW);

            Icon icon = Icon.createWithResource(context,DrawableIds.ic_shortcut_event_input);
            ShortcutInfo info = new ShortcutInfo.Builder(context,"shortcut_eventInput")
                    .setIcon(icon)
                    .setLongLabel(context.getResources().getString(StringIds.shortcut_longlabel_event_default))
                    .setShortLabel(context.getResources().getString(StringIds.shortcut_shortlabel_event_default))
                    .setIntent(intent)
                    .build();

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            shortcutManager.addDynamicShortcuts(Arrays.asList(info));
        }catch (Exception e) {
            AppState.logError("AppShortcuts_Com Set_EventInput err. " + e.getMessage());
        }
    }

    /**
     * Handles bit 1, the lowest bit setShortcuts checks. It is part of the 0x65 default but not of
     * the other two defaults.
     */
    private static void addGluInputShortcut(Context context){
        try {
            AppState.logError("AppShortcuts_Com Set_GluInput血糖値");
            Intent intent = new Intent(context, AppShortcuts_GluInput.class);
            intent.setAction(Intent.ACTION_VIEW);

            Icon icon = Icon.createWithResource(context,DrawableIds.ic_shortcut_glu_input);
            ShortcutInfo info = new ShortcutInfo.Builder(context,"shortcut_gluInput")
                    .setIcon(icon)
                    .setLongLabel(context.getResources().getString(StringIds.shortcut_longlabel_gluinput_default))
                    .setShortLabel(context.getResources().getString(StringIds.shortcut_shortlabel_gluinput_default))
                    .setIntent(intent)
                    .build();

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            shortcutManager.addDynamicShortcuts(Arrays.asList(info));
        }catch (Exception e) {
            AppState.logError("AppShortcuts_Com Set_GluInput err. " + e.getMessage());
        }
    }

    /**
     * Handles bit 128, which none of the three first-run defaults include, so it appears only when
     * a stored mask sets that bit. Unlike the other add methods, it logs nothing before it starts,
     * only on failure.
     */
    private static void addHbA1cInputShortcut(Context context){
        try {
            Intent intent = new Intent(context, AppShortcuts_HbA1cInput.class);
            intent.setAction(Intent.ACTION_VIEW);

            Icon icon = Icon.createWithResource(context,DrawableIds.ic_shortcut_hba1c_input);
            ShortcutInfo info = new ShortcutInfo.Builder(context,"shortcut_HbA1cInput")
                    .setIcon(icon)
                    .setLongLabel(context.getResources().getString(StringIds.shortcut_longlabel_hba1c_default))
                    .setShortLabel(context.getResources().getString(StringIds.shortcut_shortlabel_hba1c_default))
                    .setIntent(intent)
                    .build();

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            shortcutManager.addDynamicShortcuts(Arrays.asList(info));
        }catch (Exception e) {
            AppState.logError("AppShortcuts_Com Set_HbA1cInput err. " + e.getMessage());
        }
    }
    /**
     * Handles bit 8, which is also absent from all three first-run defaults.
     */
    private static void addInsulinInputShortcut(Context context){
        try {
            AppState.logError("AppShortcuts_Com Set_InsulinInputインスリン");
            Intent intent = new Intent(context, AppShortcuts_InsulinInput.class);
            intent.setAction(Intent.ACTION_VIEW);

            Icon icon = Icon.createWithResource(context,DrawableIds.ic_shortcut_insulin_input);
            ShortcutInfo info = new ShortcutInfo.Builder(context,"shortcut_insulinInput")
                    .setIcon(icon)
                    .setLongLabel(context.getResources().getString(StringIds.shortcut_longlabel_insulin_default))
                    .setShortLabel(context.getResources().getString(StringIds.shortcut_shortlabel_insulin_default))
                    .setIntent(intent)
                    .build();

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            shortcutManager.addDynamicShortcuts(Arrays.asList(info));
        }catch (Exception e) {
            AppState.logError("AppShortcuts_Com Set_InsulinInput err. " + e.getMessage());
        }
    }

    /**
     * Handles bit 4, which is set in all three first-run defaults.
     */
    private static void addMealInputShortcut(Context context){
        try {
            AppState.logError("AppShortcuts_Com Set_MealInput食事");
            Intent intent = new Intent(context, AppShortcuts_MealInput.class);
            intent.setAction(Intent.ACTION_VIEW);

            Icon icon = Icon.createWithResource(context,DrawableIds.ic_shortcut_meal_input);
            ShortcutInfo info = new ShortcutInfo.Builder(context,"shortcut_mealInput")
                    .setIcon(icon)
                    .setLongLabel(context.getResources().getString(StringIds.shortcut_longlabel_meal_default))
                    .setShortLabel(context.getResources().getString(StringIds.shortcut_shortlabel_meal_default))
                    .setIntent(intent)
                    .build();

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            shortcutManager.addDynamicShortcuts(Arrays.asList(info));
        }catch (Exception e) {
            AppState.logError("AppShortcuts_Com Set_MealInput err. " + e.getMessage());
        }
    }

    /**
     * Handles bit 16, and is reached only after the display-mode check in setShortcuts has passed.
     */
    private static void addMedicineNoteShortcut(Context context){
        try {
            AppState.logError("AppShortcuts_Com Set_MedicineNoteお薬ノート");
            Intent intent = new Intent(context, AppShortcuts_MedicineNote.class);
            intent.setAction(Intent.ACTION_VIEW);

            Icon icon = Icon.createWithResource(context,DrawableIds.ic_shortcut_medicine_note);
            ShortcutInfo info = new ShortcutInfo.Builder(context,"shortcut_medicineNote")
                    .setIcon(icon)
                    .setLongLabel(context.getResources().getString(StringIds.shortcut_longlabel_medicine_note_default))
                    .setShortLabel(context.getResources().getString(StringIds.shortcut_shortlabel_medicine_note_default))
                    .setIntent(intent)
                    .build();

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            shortcutManager.addDynamicShortcuts(Arrays.asList(info));
        }catch (Exception e) {
            AppState.logError("AppShortcuts_Com Set_MedicineNote err. " + e.getMessage());
        }
    }

    private static void addMemoInputShortcut(Context context){
        try {
            String defaultName ="";
            String defaultShortLabel ="";
            preferences= PreferenceManager.getDefaultSharedPreferences(context);
            // Uses the same rule as addDmNoteShortcut: calendar labels only for a staging build
            // with PrefDisplayMode false, and book labels in every other case, including when the
            // preference is unset.
            if(AppState.isStagingBuild() && !preferences.getBoolean("PrefDisplayMode",true)){
                defaultName = context.getResources().getString(StringIds.shortcut_longlabel_memo_calendar_default);
                defaultShortLabel = context.getResources().getString(StringIds.shortcut_shortlabel_memo_calendar_default);
            }else{
                defaultName = context.getResources().getString(StringIds.shortcut_longlabel_memo_book_default);
                defaultShortLabel = context.getResources().getString(StringIds.shortcut_shortlabel_memo_book_default);
            }
            Intent intent = new Intent(context, AppShortcuts_MemoInput.class);
            intent.setAction(Intent.ACTION_VIEW);

            Icon icon = Icon.createWithResource(context,DrawableIds.ic_shortcut_memo_input);
            ShortcutInfo info = new ShortcutInfo.Builder(context,"shortcut_memoInput")
                    .setIcon(icon)
                    .setLongLabel(defaultName)
                    .setShortLabel(defaultShortLabel)
                    .setIntent(intent)
                    .build();

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            shortcutManager.addDynamicShortcuts(Arrays.asList(info));
        }catch (Exception e) {
            AppState.logError("AppShortcuts_Com Set_MemoInput err. " + e.getMessage());
        }
    }

    /**
     * Handles bit 512, the highest value setShortcuts checks.
     */
    private static void addWeightInputShortcut(Context context){
        try {
            AppState.logError("AppShortcuts_Com Set_WeightInput");
            Intent intent = new Intent(context, AppShortcuts_WeightInput.class);
            intent.setAction(Intent.ACTION_VIEW);

            Icon icon = Icon.createWithResource(context,DrawableIds.ic_shortcut_weight_input);
            ShortcutInfo info = new ShortcutInfo.Builder(context,"shortcut_weightInput")
                    .setIcon(icon)
                    .setLongLabel(context.getResources().getString(StringIds.shortcut_longlabel_weight_default))
                    .setShortLabel(context.getResources().getString(StringIds.shortcut_shortlabel_weight_default))
                    .setIntent(intent)
                    .build();

            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            shortcutManager.addDynamicShortcuts(Arrays.asList(info));
        }catch (Exception e) {
            AppState.logError("AppShortcuts_Com Set_WeightInput err. " + e.getMessage());
        }
    }
    /**
     * Replaces the published dynamic shortcuts with those selected by flag. The only caller in
     * this class runs it on API 25 or later. It returns true unless loading the resource array
     * fails; failures on single entries don't change the result.
     */
    public static Boolean setShortcuts(Context context,int flag){
        try {
            AppState.logError("AppShortcuts_Com SettingAppShortcuts");

            removeAllShortcuts(context);

            String [] checkItems = null;
            // A restricted environment reads a different candidate list,
            // check_list_items_default_calorie, so the same mask can yield different shortcuts
            // there.
            if(AppState.isRestrictedEnvironment(context)==true){
                checkItems = context.getResources().getStringArray(ArrayIds.check_list_items_default_calorie);
            }else{
                checkItems = context.getResources().getStringArray(ArrayIds.check_list_items_default);
            }
            // The array order decides the order of the addDynamicShortcuts calls. A value listed
            // twice is handled twice, and a value that appears nowhere in the array is never
            // added, whatever the mask says.
            for (int i = 0; i < checkItems.length; i++) {
                try {
                    // Integer.parseInt throws NumberFormatException for an entry that is not a
                    // number. The empty inner catch skips that entry without logging, and the loop
                    // goes on.
                    AppState.logError("AppShortcuts_Com :"+Integer.parseInt(checkItems[i]));
                    // Each branch needs the entry to equal one bit exactly and that bit to be set
                    // in flag. For example, with flag 0x164 (356) the entry "4" gives 4 & 356 = 4,
                    // so the meal shortcut is added, while "1" gives 1 & 356 = 0, so nothing is
                    // added. An entry such as "3" matches no branch.
                    if(Integer.parseInt(checkItems[i]) == 1 && (Integer.parseInt(checkItems[i]) & flag) == 1){
                        addGluInputShortcut(context);
                    }else if(Integer.parseInt(checkItems[i]) == 2 && (Integer.parseInt(checkItems[i]) & flag) == 2){
                        addDmNoteShortcut(context);
                    }else if(Integer.parseInt(checkItems[i]) == 4 && (Integer.parseInt(checkItems[i]) & flag) == 4){
                        addMealInputShortcut(context);
                    }else if(Integer.parseInt(checkItems[i]) == 8 && (Integer.parseInt(checkItems[i]) & flag) == 8){
                        addInsulinInputShortcut(context);
                    }else if(Integer.parseInt(checkItems[i]) == 16 && (Integer.parseInt(checkItems[i]) & flag) == 16){
                        preferences= PreferenceManager.getDefaultSharedPreferences(context);
                        // The medicine note is added unless isStagingPackage(context) is true and
                        // PrefDisplayMode is false. This check uses isStagingPackage, not the
                        // isStagingBuild check used for the labels.
                        if(!AppState.isStagingPackage(context) || preferences.getBoolean("PrefDisplayMode",true)){
                            addMedicineNoteShortcut(context);
                        }
                    }else if(Integer.parseInt(checkItems[i]) == 32 && (Integer.parseInt(checkItems[i]) & flag) == 32){
                        addEventInputShortcut(context);
                    }else if(Integer.parseInt(checkItems[i]) == 64 && (Integer.parseInt(checkItems[i]) & flag) == 64){
                        addMemoInputShortcut(context);
                    }else if(Integer.parseInt(checkItems[i]) == 128 && (Integer.parseInt(checkItems[i]) & flag) == 128){
                        addHbA1cInputShortcut(context);
                    }else if(Integer.parseInt(checkItems[i]) == 256  && (Integer.parseInt(checkItems[i]) & flag) == 256){
                        addBloodInputShortcut(context);
                    }else if(Integer.parseInt(checkItems[i]) == 512  && (Integer.parseInt(checkItems[i]) & flag) == 512){
                        addWeightInputShortcut(context);
                    }
                }
                catch (Exception e) {
                }
            }
            // Reached even when every entry was skipped, so true doesn't mean any shortcut was
            // published.
            return true;
        }
        catch (Exception e) {
            AppState.logError("AppShortcuts_Com SettingAppShortcuts err. " + e.getMessage());
        }
        return false;
    }

}
