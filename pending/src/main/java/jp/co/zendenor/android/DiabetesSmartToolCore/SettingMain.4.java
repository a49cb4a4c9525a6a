package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.db.MetaSetting;
import app.shortcut.AppShortcutSetup;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;

// Settings screen: option dialogs that change display, measurement and sync settings,
// and their save handlers.
public class SettingMain extends BaseActivity4 {
    protected static SharedPreferences preferences;
    private LinearLayout reviewLayout;
    private LinearLayout bloodGraphLayout;
    private LinearLayout sectionPanel;
    private LinearLayout dispModeLayout;
    private TextView sectionLabel;
    protected LinearLayout rootLayout;
    private MetaSetting graphPanel;
    /**
     * Holds the label currently picked in whichever option dialog is open. Each dialog seeds it
     * with the stored setting, its list listener overwrites it, and its OK handler reads it back.
     * If OK is pressed without touching the list, the seeded value is saved again unchanged.
     */
    private String selectedOption;
    protected LinearLayout rowGraph;
    protected LinearLayout glucoseLayout;
    private String[] choiceLabels;
    private ImageView tanitaIcon;
    private LinearLayout tanitaLayout;
    private LinearLayout googleFitLayout;
    private TextView googleFitLabel;
    private ImageView googleFitIcon;
    protected LinearLayout cloudPanel;
    private LinearLayout ixdadexLayout;
    private TextView ixdadexLabel;
    private ImageView ixdadexIcon;
    private LinearLayout extraLayout;
    protected LinearLayout syncPanel;
    private LinearLayout jawboneLayout;
    private TextView jawboneLabel;
    private LinearLayout pairingPanel;
    private LinearLayout shortcutsLayout;
    protected LinearLayout loginLayout;
    private LinearLayout pdfLayout;
    private final int dialogTitleResId;
    private final int tempUnitCount;
    private int unitSetting;

    /**
     * Shows an On/Off choice for display mode. The list is ordered On, Off, so an unchecked state
     * preselects index 1.
     */
    private void updateDisplayMode(boolean isChecked) {
        try {
            final String[] values = new String[] { getResources().getString(StringIds.displayModeOn), getResources().getString(StringIds.displayModeOff) };
            int choice = 0;
            if (isChecked == false) {
                selectedOption = getString(StringIds.displayModeOff);
                choice = 1;
            } else {
                selectedOption = getString(StringIds.displayModeOn);
            }

            String title = getString(StringIds.displayModeTitle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Anything but the Off label counts as on. Both labels must stay
                            // distinct in every translation, or a pick cannot be told apart.
                            boolean displayMode = !(selectedOption.equals(getString(StringIds.displayModeOff)));
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("PrefDisplayMode", displayMode);

                            // commit() writes synchronously, so the new flag is already stored
                            // when the screen refresh and the shortcut rebuild below run.
                            editor.commit();

                            updateSetting();
                            // The app shortcuts are rebuilt only after a display mode change.
                            AppShortcutSetup.setupFirstShortcuts(SettingMain.this);
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateDisplayMode err. " + e.getMessage());
            this.finish();
        }
    }

    /**
     * One On/Off dialog shared by three settings, chosen by ID: 19 is mail sending, 21 is SD
     * saving, 32 is dalvaRen auto-sync. Any other ID shows an untitled dialog whose OK stores nothing
     * but still refreshes the screen.
     */
    private void updateDoMode(final int ID,final  boolean isChecked) {
        try {
            String title = "";
            final String[] values = new String[] { getResources().getString(StringIds.doModeOn), getResources().getString(StringIds.doModeOff) };
            int choice = 0;
            if (isChecked == true) {
                selectedOption = getString(StringIds.doModeOn);
            } else {
                selectedOption = getString(StringIds.doModeOff);
                choice = 1;
            }

            if (ID == 19) {
                title = getString(StringIds.mailSendTitle);
            } else if (ID == 21) {
                title = getString(StringIds.sdSaveTitle);
            } else if (ID == 32) {
                title = getString(StringIds.dalvarenAutoSyncTitle);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only an exact match with the On label turns the flag on.
                            boolean isDoMode =selectedOption.equals(getString(StringIds.doModeOn));
                            SharedPreferences.Editor editor = preferences.edit();
                            if (ID == 19) {
                                editor.putBoolean("PrefMailSendFlg", isDoMode);

                                editor.commit();
                            } else if (ID == 21) {
                                editor.putBoolean("PrefSDSaveFlg", isDoMode);

                                editor.commit();
                            } else if (ID == 32) {
                                editor.putBoolean("PrefDalvarenAutoDoukiFlg", isDoMode);

                                editor.commit();

                                // Only the auto-sync flag is applied right away. The call comes
                                // after commit(), so the stored flag is already the new one.
                                applyAutoSyncSetting(true);
                            }
                            updateSetting();
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateDoMode err. " + e.getMessage());
            this.finish();
        }
    }

    /**
     * Three-way choice for how events appear in the PDF. choice must be 0 to 2. Any other value
     * throws on the array lookup, which the catch handles by logging and closing the screen.
     */
    private void updateEventPDFDisplay(int choice) {
        try {
            final String[] values = new String[] { getResources().getString(StringIds.eventPdfDisplayMode0), getResources().getString(StringIds.eventPdfDisplayMode1), getResources().getString(StringIds.eventPdfDisplayMode2) };

            selectedOption = values[choice];

            String title = getString(StringIds.eventPdfDisplayTitle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // This local shadows the parameter. It is recomputed from the picked
                            // label so the stored int is 0, 1 or 2.
                            int choice = 0;
                            if (selectedOption.equals(values[0])) {
                                choice = 0;
                            } else if (selectedOption.equals(values[1])) {
                                choice = 1;
                            } else {
                                // Any label that is neither of the first two falls through to 2.
                                choice = 2;
                            }
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt(
                                            "PrefEventPDFDisplay",
                                            choice);

                            editor.commit();

                            updateSetting();
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateEventPDFDisplay err. " + e.getMessage());
            this.finish();
        }
    }

    /**
     * No dialog here. The picked size label comes from selectedOption, which must already have
     * been set by the caller. Only ID 23 is stored, but the screen is refreshed for any ID.
     */
    private void updateFrontCameraSize(int ID) {
        try {
            //保存処理
            int pos = 0;
            // The index into this list is what gets stored, not the size text. The saved value
            // therefore stays meaningful only while the list keeps the same order.
            String[] fc = AppState.camera.getFrontPictureSizes();
            for(int i = 0;i < fc.length;i++)
            {
                if(fc[i].equals(selectedOption))
                {
                    // If the label is not in the list, pos stays 0 and the first size is saved.
                    // For example, with sizes {A, B, C} and label B, the stored value is "1".
                    pos = i;
                    break;
                }
            }
            if(ID == 23) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(
                        "FRSelectPictureSize",
                        String.valueOf(pos));

                editor.commit();
            }
            updateSetting();

        } catch (Exception e) {
            AppState.logError("SettingMain updateFrontCameraSize err. " + e.getMessage());
            this.finish();
        }
    }
    /**
     * The list is ordered Off, On here, the reverse of the display-mode dialog, so checked maps to
     * index 1.
     */
    private void updateGluInputFormat(boolean isChecked) {
        try {
            final String[] values = new String[] { getResources().getString(StringIds.gluInputFormatOff), getResources().getString(StringIds.gluInputFormatOn) };
            int choice = 0;
            if (isChecked == false) {
                selectedOption = getString(StringIds.gluInputFormatOff);
            } else {
                selectedOption = getString(StringIds.gluInputFormatOn);
                choice = 1;
            }

            String title = getString(StringIds.gluInputFormatTitle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Anything but the Off label enables the simple input format.
                            boolean isSimpleInputFormat = !(selectedOption.equals(getString(StringIds.gluInputFormatOff)));
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(
                                    "PrefGluInputFormat",
                                    isSimpleInputFormat);

                            editor.commit();

                            updateSetting();
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateGluInputFormat err. " + e.getMessage());
            this.finish();
        }
    }

    /**
     * The list is ordered Off, On, so checked maps to index 1.
     */
    private void updateGluListFormat(boolean isChecked) {
        try {
            final String[] values = new String[] { getResources().getString(StringIds.gluListFormatOff), getResources().getString(StringIds.gluListFormatOn) };
            int choice = 0;
            if (isChecked == false) {
                selectedOption = getString(StringIds.gluListFormatOff);
            } else {
                selectedOption = getString(StringIds.gluListFormatOn);
                choice = 1;
            }

            String title = getString(StringIds.gluListFormatTitle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Anything but the Off label enables the list format.
                            boolean isDoorListFormat = !(selectedOption.equals(getString(StringIds.gluListFormatOff)));
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(
                                    "PrefGluListFormat",
                                    isDoorListFormat);

                            editor.commit();

                            updateSetting();
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateGluListFormat err. " + e.getMessage());
            this.finish();
        }
    }

    /**
     * The list is ordered On, Off, so unchecked maps to index 1.
     */
    private void updateGluMeasTiming(boolean isChecked) {
        try {
            final String[] values = new String[] { getResources().getString(StringIds.gluMeasTimingOn), getResources().getString(StringIds.gluMeasTimingOff) };
            int choice = 0;
            if (isChecked == true) {
                selectedOption = getString(StringIds.gluMeasTimingOn);
            } else {
                selectedOption = getString(StringIds.gluMeasTimingOff);
                choice = 1;
            }

            String title = getString(StringIds.gluMeasTimingTitle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Anything but the Off label turns measurement timing on.
                            boolean isMeasTiming = !(selectedOption.equals(getString(StringIds.gluMeasTimingOff)));
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(
                                    "PrefGluMeasTiming",
                                    isMeasTiming);

                            editor.commit();

                            updateSetting();
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateGluMeasTiming err. " + e.getMessage());
            this.finish();
        }
    }

    /**
     * Two-unit choice for glucose. A glucoseTaniKbn of 0 preselects the first unit, and any
     * non-zero value preselects the second.
     */
    private void updateGlucoseTani(int ID, int glucoseTaniKbn) {
        try {
            final String[] values = new String[] { getResources().getString(StringIds.glucoseTani0), getResources().getString(StringIds.glucoseTani1) };
            int choice = 0;
            if (glucoseTaniKbn == 0) {
                selectedOption = getString(StringIds.glucoseTani0);
            } else {
                selectedOption = getString(StringIds.glucoseTani1);
                choice = 1;
            }

            String title = getString(StringIds.glucoseTaniTitle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Anything but the first unit's label maps to kbn 1, so only 0 or 1 is
                            // ever passed on.
                            boolean isSecondTani = !(selectedOption.equals(getString(StringIds.glucoseTani0)));

                            // Unlike the other dialogs, this setting is not written to
                            // SharedPreferences. It is set on graphPanel and then passed the
                            // database, before the screen refresh.
                            graphPanel.setGlucoseTaniKbn(isSecondTani ? 1 : 0);
                            graphPanel.update(AppState.mainDb);
                            updateSetting();
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateGlucoseTani err. " + e.getMessage());
            this.finish();
        }
    }

    /**
     * The list is ordered Off, On, so checked maps to index 1.
     */
    private void updateGlutabKbn(boolean isChecked) {
        try {
            final String[] values = new String[] { getResources().getString(StringIds.gluFukidashiOff), getResources().getString(StringIds.gluFukidashiOn) };
            int choice = 0;
            if (isChecked == false) {
                selectedOption = getString(StringIds.gluFukidashiOff);
            } else {
                selectedOption = getString(StringIds.gluFukidashiOn);
                choice = 1;
            }

            String title = getString(StringIds.gluFukidashiTitle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Anything but the Off label turns the flag on.
                            boolean isGlutabKbn = !(selectedOption.equals(getString(StringIds.gluFukidashiOff)));
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(
                                    "PrefGluFukidashi",
                                    isGlutabKbn);

                            editor.commit();

                            updateSetting();
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateGlutabKbn err. " + e.getMessage());
            this.finish();
        }
    }

    /**
     * The list is ordered Show, Hide, so a hidden state preselects index 1.
     */
    private void updateHbA1cMenu(boolean isChecked) {
        try {
            final String[] values = new String[] { getResources().getString(StringIds.hbA1cMenuShow), getResources().getString(StringIds.hbA1cMenuHide) };
            int choice = 0;
            if (isChecked == true) {
                selectedOption = getString(StringIds.hbA1cMenuShow);
            } else {
                selectedOption = getString(StringIds.hbA1cMenuHide);
                choice = 1;
            }

            String title = getString(StringIds.hbA1cMenuTitle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only an exact match with the Show label makes the menu visible.
                            boolean isHbA1cMenu = selectedOption.equals(getString(StringIds.hbA1cMenuShow));
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(
                                    "PrefHbA1cMenuDisp",
                                    isHbA1cMenu);

                            editor.commit();

                            updateSetting();

                            // Called after the flag is committed so the menu is rebuilt from the
                            // new value.
                            refreshMenu();
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateHbA1cMenu err. " + e.getMessage());
            this.finish();
        }
    }
    /**
     * Picks a measurement time for one slot. typeId 11 to 14 map to PrefMeasTime02 to 05, and 37
     * maps to PrefMeasTime06. Preferences hold the value form, while the dialog lists the label
     * form.
     */
    private void updatePelriFenTime(final int typeId) {
        try {
            String title = "";
            int choice = 0;
            final String[] values = getResources().getStringArray(ArrayIds.measTimeLabels);
            switch (typeId) {
                case 11:
                    // Converts the stored value, or the slot's default, into its label. The
                    // arguments are read as (from array, to array, key).
                    selectedOption = findArrayValue(ArrayIds.measTimeValues,ArrayIds.measTimeLabels,preferences.getString("PrefMeasTime02", getString(StringIds.defaultMeasTime02)));
                    title = getString(StringIds.measTime02Title);
                    break;
                case 12:
                    selectedOption = findArrayValue(ArrayIds.measTimeValues,ArrayIds.measTimeLabels,preferences.getString("PrefMeasTime03", getString(StringIds.defaultMeasTime03)));
                    title = getString(StringIds.measTime03Title);
                    break;
                case 13:
                    selectedOption = findArrayValue(ArrayIds.measTimeValues,ArrayIds.measTimeLabels,preferences.getString("PrefMeasTime04", getString(StringIds.defaultMeasTime04)));
                    title = getString(StringIds.measTime04Title);
                    break;
                case 14:
                    selectedOption = findArrayValue(ArrayIds.measTimeValues,ArrayIds.measTimeLabels,preferences.getString("PrefMeasTime05", getString(StringIds.defaultMeasTime05)));
                    title = getString(StringIds.measTime05Title);
                    break;
                case 37:
                    selectedOption = findArrayValue(ArrayIds.measTimeValues,ArrayIds.measTimeLabels,preferences.getString("PrefMeasTime06", getString(StringIds.defaultMeasTime06)));
                    title = getString(StringIds.measTime06Title);
                    break;
            }
            // If the label is not in the list, choice stays 0 and the first entry shows as picked.
            // selectedOption still holds the unmatched label until the user taps an entry.
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(selectedOption)) {
                    choice = i;
                    break;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Converts the picked label back to its stored value. This is the
                            // reverse of the lookup used to seed the dialog.
                            String value = findArrayValue(ArrayIds.measTimeLabels, ArrayIds.measTimeValues, selectedOption);
                            // The new time is checked against the slot's rules before anything is
                            // written. An invalid pick leaves the stored times untouched.
                            boolean isValid = isMeasTimeValid(typeId, value);

                            if (isValid) {
                                SharedPreferences.Editor editor = preferences
                                        .edit();

                                // The key switch here must list the same typeIds as the one above.
                                // An unknown typeId reaches commit() with no change.
                                switch (typeId) {
                                    case 11:
                                        editor.putString(
                                                "PrefMeasTime02",
                                                value);
                                        break;
                                    case 12:
                                        editor.putString(
                                                "PrefMeasTime03",
                                                value);
                                        break;
                                    case 13:
                                        editor.putString(
                                                "PrefMeasTime04",
                                                value);
                                        break;
                                    case 14:
                                        editor.putString(
                                                "PrefMeasTime05",
                                                value);
                                        break;
                                    case 37:
                                        editor.putString(
                                                "PrefMeasTime06",
                                                value);
                                        break;
                                }

                                editor.commit();

                                // Reloads the measurement times before the screen refresh, so the
                                // refresh shows the new value.
                                refreshMeasTimes();

                                updateSetting();
                            } else {
                                // The dialog still closes, since standard AlertDialog buttons
                                // dismiss it, so the user has to reopen it to pick again.
                                showMeasTimeError();
                            }
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updatePelriFenTime err. " + e.getMessage());
            this.finish();
        }
    }
}
