/*
 * Switches an activity into the medicine-tab view. It hides the general tab bar, shows the
 * medicine tab bar and disables the button for the screen already on view. Each button opens the
 * other medicine screen by class name and finishes the current activity, so switching replaces the
 * screen rather than stacking it. The method returns early when the feature is off or the medicine
 * layout is missing.
 */
package app.glucose3;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineNoteConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public final class MedicineTabs {
    /**
     * Log tag shared with the other medicine-note screens through MedicineNoteConstants.
     */
    private static final String tag = MedicineNoteConstants.tagPrefix;

    public static void showMode(final Activity activity, MedicineNoteConstants.ScreenMode mode) {
        // Exits only when both flags are false; either one being true is enough to show the tabs.
        if (!MedicineNoteConstants.featureEnabled && !MedicineNoteConstants.isTargetVariant) {
            // ここで処理を終了させる。
            // つまり、服薬タブを表示させないようにする。
            return;
        }

        // The general tab bar is hidden before the medicine layout is checked, so it stays hidden
        // even when the method then returns.
        LinearLayout tabLayout = (LinearLayout)activity.findViewById(ViewIds.tabLayout);
        if (tabLayout != null) {
            tabLayout.setVisibility(View.GONE);
        }

        LinearLayout medicineLayout = (LinearLayout)activity.findViewById(ViewIds.medicineTabLayout);
        if (medicineLayout == null) {
            Log.e(tag, "Medicine is no exist.");
            return;
        }

        // From here on, the list and register buttons are used without null checks.
        medicineLayout.setVisibility(View.VISIBLE);

        Button listButton = (Button)activity.findViewById(ViewIds.medicineListButton);
        Button registButton = (Button)activity.findViewById(ViewIds.medicineRegistButton);
        // Any other mode leaves both buttons enabled.
        if (mode == MedicineNoteConstants.ScreenMode.MEDICINE_LIST) {
            // 現在「服薬リスト」を表示しているので、
            // 「服薬リスト」を非活性に設定する。
            listButton.setEnabled(false);
        } else if (mode == MedicineNoteConstants.ScreenMode.MEDICINE_REGIST) {
            // 現在「服薬登録・編集」を表示しているので、
            // 「服薬登録・編集」を非活性に設定する。
            registButton.setEnabled(false);
        }

        // Passes KIKAN_ID 3 to the list screen and then finishes this activity, so Back does not
        // return here.
        listButton.setOnClickListener(v -> {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.putExtra("KIKAN_ID", 3);
            intent.setClassName(
                    AppConstants.packageName,
                    "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineDispTabList");
            activity.startActivity(intent);
            activity.finish();
        });

        // The register screen is started with no extras, unlike the list screen.
        registButton.setOnClickListener(v -> {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(
                    AppConstants.packageName,
                    "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineDispTabRegist");
            activity.startActivity(intent);
            activity.finish();
        });
    }
}
