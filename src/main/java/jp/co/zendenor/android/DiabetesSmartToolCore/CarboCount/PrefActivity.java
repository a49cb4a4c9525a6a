/*
 * Shows the carb-count preferences, a carb unit type list and an amount per unit, and keeps each
 * entry's summary text in step with its stored value. The change listeners check a new value and
 * update the summary before it is saved; the amount must parse as a float strictly between 0 and
 * 1000. The static getters let other code read both settings, writing the defaults "gi" and "10.0"
 * when a stored value is empty. onCreate fills the static fields, then shows summaries for stored
 * values or writes the defaults. Both onCreate and onStop set result code 4.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleIds;

public class PrefActivity extends PreferenceActivity {
    /**
     * These static fields are shared by all instances. unitSuffix is filled in onCreate and must
     * be set before onOneCarboChanged builds a summary.
     */
    private static String unitSuffix;
    private static String carboTypeValue;
    private static String oneCarboValue;

    /** 糖質単位のリスナ */
    private Preference.OnPreferenceChangeListener carboTypeChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return onCarboTypeChanged(preference, newValue);
        }
    };

    /**
     * 糖質単位変更
     * @param preference 糖質選択PReference
     * @param newValue 変更後のvalue(ラジオボタン)
     */
    private boolean onCarboTypeChanged(Preference preference, Object newValue) {
        if (newValue != null) {
            ListPreference lst = (ListPreference) preference;
            // The new value must be one of the list's entry values. Its index picks the matching
            // display label for the summary.
            int index = lst.findIndexOfValue((String) newValue);
            preference.setSummary(lst.getEntries()[index]);
            // true lets the list save the value. A null value returns false and is rejected.
            return true;
        }
        return false;
    }

    /** 糖質/1単位のリスナ **/
    private Preference.OnPreferenceChangeListener oneCarboChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return onOneCarboChanged(preference, newValue);
        }
    };

    /**
     * 糖質/1単位変更
     * @param preference 糖質/1単位Preference
     * @param newValue 変更後のvalue(入力文字列)
     */
    private boolean onOneCarboChanged(Preference preference, Object newValue) {
        boolean ret = false;
        String carboText = newValue.toString();

        if (carboText != null) {
            try {
                // 0より大きく1000未満のみOK
                if ((Float.parseFloat(carboText) > 0.0f) && (Float.parseFloat(carboText) < 1000.0f)) {
                    // The summary shows the text as typed, for example "12.5" followed by the unit
                    // suffix.
                    preference.setSummary(carboText + " " + unitSuffix);
                    ret = true;
                }
            } catch (Exception ex) {
                ret = false;
            }
        }

        // Returning false keeps the previously stored value.
        return ret;
    }

    /**
     * 設定からデフォルトの糖質単位を読み出す
     */
    public static String getCarboType(Context context) {
        // An empty string stands for a setting that was never stored.
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString("carbocount_pref1_lst_carbo_type",
                "");

        // 設定が一度も読み込まれていないときはデフォルト値を設定
        if (value == "") {
            // The default is written back, so the preference screen and later reads see the same
            // value.
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            edit.putString("carbocount_pref1_lst_carbo_type", "gi");
            edit.commit();
            value = "gi";
        }

        return value;
    }

    /**
     * 設定からデフォルトの1単位を読み出す
     */
    public static String getOneCarbo(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString("carbocount_pref1_edt_one_carbo", "");

        // 設定が一度も読み込まれていないときはデフォルト値を設定
        if (value == "") {
            // 小数点第1位まで
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context)
                    .edit();
            edit.putString("carbocount_pref1_edt_one_carbo", "10.0");
            edit.commit();
            value = "10.0";
        }

        return value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set at once, so the caller gets result 4 however the screen is left.
        setResult(4);

        // xmlから設定を作成
        addPreferencesFromResource(StyleIds.carboCountPreferences);

        // The keys come from string resources here but are literals in the getters and below, so
        // the two must match.
        ListPreference lst = (ListPreference) findPreference(getText(StringIds.prefKeyCarboType));
        lst.setOnPreferenceChangeListener(carboTypeChangeListener);

        EditTextPreference editSec = (EditTextPreference) findPreference(getText(StringIds.prefKeyOneCarbo));
        editSec.setOnPreferenceChangeListener(oneCarboChangeListener);

        // 設定値を読み出し
        unitSuffix = getString(StringIds.carboUnitSuffix);
        // 糖質単位(ラジオボタンから設定)
        carboTypeValue = PreferenceManager.getDefaultSharedPreferences(this).getString("carbocount_pref1_lst_carbo_type", "");

        // 糖質量1単位(文字列から設定)
        oneCarboValue = PreferenceManager.getDefaultSharedPreferences(this).getString("carbocount_pref1_edt_one_carbo", "");

        PreferenceManager.getDefaultSharedPreferences(this);

        // 糖質単位(ラジオボタンから設定)
        if (carboTypeValue != "") {
            // The stored value must be one of the list's values for the index to pick an entry.
            int index = lst.findIndexOfValue(carboTypeValue);
            // 選択肢名をリストバーに表示
            lst.setSummary(lst.getEntries()[index]);
        } else {
            // 設定が一度も読み込まれていないときはデフォルト値を設定
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // On a first run the default is saved but no summary is set in this branch.
            edit.putString("carbocount_pref1_lst_carbo_type", "gi");
            edit.commit();
        }

        // 糖質量1単位(文字列から設定)
        if (oneCarboValue != "") {
            findPreference("carbocount_pref1_edt_one_carbo").setSummary(oneCarboValue + " " + unitSuffix);
        } else {
            // 設定が一度も読み込まれていないときはデフォルト値を設定
            // 小数点第1位まで
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // As with the list, this branch writes the default without setting a summary.
            edit.putString("carbocount_pref1_edt_one_carbo", "10.0");
            edit.commit();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Result 4 is set again each time the screen stops.
        setResult(4);
    }
}
