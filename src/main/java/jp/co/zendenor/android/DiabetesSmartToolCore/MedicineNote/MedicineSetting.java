/*
 * Preference screen for the medicine note, built from the medicine_setting resource. Its dose-time
 * entry opens SetDoseTime, and its alarm-time entry edits the string stored under
 * "prefMedicineNoteAlartTime", with alarmTimeListener accepting only whole numbers from 1 to 99.
 * The static getAlarmTime and setAlarmTime read and write the same key from any Context, and both
 * getAlarmTime and onCreate write the default_alarm_time resource into it when it is empty.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class MedicineSetting extends PreferenceActivity {

    /** アラームの時間を検証するリスナー */
    private Preference.OnPreferenceChangeListener alarmTimeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Returning false rejects the change, so the stored value and summary stay as they
            // were.
            return validateAlarmTime(preference, newValue);
        }
    };

    /**
     * アラームの時間を検証します。
     *
     * @param preference Preferenceオブジェクト
     * @param newValue アラームの時間
     * @return true 設定値が適切な場合
     */
    private boolean validateAlarmTime(Preference preference, Object newValue) {
        String value = newValue.toString();

        if (null == value) {
            return false;
        }

        // Accepts only digit strings with a value from 1 to 99. "5", "99" and "007" pass; "0",
        // "100" and "5.5" fail; "abc" makes parseFloat throw, which returns false.
        try {
            // 数字のみで且つ１以上９９以下の場合Okとする
            if ((0 < Float.parseFloat(value)) && (100 > Float.parseFloat(value)) && value.matches("[0-9]+")) {
                // Preferenceのサマリ表示をセットします
                preference.setSummary(value + " " + getString(StringIds.alarm_time_unit));
                // Returning true lets the preference store the new value, after its summary has
                // been updated with the unit.
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
    /**
     * アラーム時間を取得します
     */
    public static String getAlarmTime(Context context) {
        // The "" default stands for a key that has never been written.
        String gStr = PreferenceManager.getDefaultSharedPreferences(context).getString("prefMedicineNoteAlartTime",  "");
        if (gStr == "") {
            // Seeds the default on first read so later reads and the settings screen see the same
            // value; commit writes it synchronously.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            String defaultAlarmTime = context.getString(StringIds.default_alarm_time);
            editor.putString("prefMedicineNoteAlartTime", defaultAlarmTime);
            editor.commit();
            return context.getString(StringIds.default_alarm_time);
        }

        return gStr;
    }

    /**
     * アラーム時間を設定します
     */
    public static void setAlarmTime(Context context, String str) {
        // Writes the string as given, without the 1–99 check the screen applies.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString( "prefMedicineNoteAlartTime", str );
        editor.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 設定画面のリソースを設定します
        addPreferencesFromResource(LayoutIds.medicine_setting);

        /** 服用時間設定ボタン */
        final PreferenceScreen medicineNoteDoseTimeButton = (PreferenceScreen) findPreference("prefMedicineNoteDoseTime");
        // 服用時間設定ボタンのクリック通知を設定します
        medicineNoteDoseTimeButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // The dose-time entry opens SetDoseTime; returning true marks the click as
                // handled.
                Intent intent = new Intent(MedicineSetting.this, SetDoseTime.class);
                startActivity(intent);
                return true;
            }
        });

        try {
            // 前回設定値を読み込みます
            String logined = PreferenceManager.getDefaultSharedPreferences(
                    MedicineSetting.this).getString("prefMedicineNoteAlartTime",  "");

            // 初回起動時デフォルト値設定
            if( logined.equals("") ){
                // Same first-run seeding as getAlarmTime, so the summary and edit text below never
                // start empty.
                logined = getString(StringIds.default_alarm_time);
                SharedPreferences pref_def = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = pref_def.edit();
                editor.putString("prefMedicineNoteAlartTime", logined);
                editor.commit();
            }
                        // アラームの時間を取得します
            EditTextPreference alarmTime = (EditTextPreference) getPreferenceScreen()
                    .findPreference("prefMedicineNoteAlartTime");

            // アラームの時間にリスナーを設定します
            alarmTime.setOnPreferenceChangeListener(alarmTimeListener);

            // アラームの時間のサマリ表示をセットします
            alarmTime.setSummary(logined + " " + MedicineSetting.this.getString(StringIds.alarm_time_unit));
            // Pre-fills the edit dialog with the loaded value, to match the summary set just
            // above.
            alarmTime.setText(logined);

        } catch (Exception e) {
                // エラー無視
                e.getMessage();
        } //End Of Try

    } // End Of onCreate
    } // End Of MedicineSetting
