/*
 * Shows the options screen for exporting blood glucose data as CSV and then starts the display
 * screen with the chosen options. Three DeepRadioGroups choose the period mode (one month or a
 * date range), whether to send mail, and Shift_JIS or UTF-8. onCheckedIdChanged stores each choice
 * in the static prefs and swaps the two period layouts. CreateInit must run first because it
 * assigns prefs and every view field that the later callbacks dereference. onWindowFocusChanged
 * restores the radios from prefs on each focus gain and onDestroy saves them again, while
 * BtnDisp_Click checks the range and packs everything into extras for GluCsvDisp.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.glucose2.ChartView;
import app.glucose2.MonthGraphView;

import java.util.Calendar;

import device.FeatureFlags;

import app.modes.AppVariantChecker;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DeepRadioGroup;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;

/* =============================================================================
 * 血糖データCSV出力画面
 * ============================================================================= */
public class GluCsvOut extends DatePickerActivity implements DeepRadioGroup.CheckedChangeListener {

    /**
     * Static, so every instance shares it; it stays null until CreateInit assigns it, yet
     * onDestroy, onWindowFocusChanged and onCheckedIdChanged all dereference it.
     */
    private static SharedPreferences prefs;

    // レイアウト切替用（期間種別で切り替え）
    private LinearLayout monthRangeLayout;  // 1ヶ月以内用レイアウト
    /**
     * onCheckedIdChanged shows one of these two layouts and hides the other; onDestroy and
     * BtnDisp_Click read the period mode from which one is visible rather than from the radios.
     */
    private LinearLayout dateRangeLayout;   // 日付日数指定用レイアウト

    // ── 表示期間種別選択（1か月以内／日付期間指定）
    private DeepRadioGroup periodGroup;
    private RadioButton monthModeRadio;   // 1ヶ月以内
    private RadioButton dateModeRadio;    // 日付期間指定

    // ── メール送信有無選択（送信する／送信しない）
    private DeepRadioGroup mailGroup;
    private RadioButton mailOnRadio;    // 送信する
    private RadioButton mailOffRadio;   // 送信しない

    // ── 文字コード選択（Shift_JIS／UTF-8）
    private DeepRadioGroup codeGroup;
    private RadioButton sjisRadio;      // Shift_JIS
    private RadioButton utf8Radio;      // UTF-8

    // ── 日付移動ボタン（1ヶ月以内用）
    private Button nextMonthButton;
    private Button prevMonthButton;
    private TextView dateText;

    /**
     * year and month drive the month-mode label and are always sent as the YEAR and MONTH extras;
     * month is 1-based, in the range 1 to 12.
     */
    private int year;
    private int month;

    private final int requestCode = 93;

    /**
     * Assigned a fresh builder for each range error in BtnDisp_Click.
     */
    private AlertDialog.Builder dialogBuilder;

    // =========================================================================
    // 表示用日付テキストを更新
    // =========================================================================
    private void updateDateText() {
        // Called after every change to year or month, so the label always matches the values that
        // BtnDisp_Click sends.
        dateText.setText(AppState.formatMonthYearPadded(year, month));
    }

    // =========================================================================
    // 画面破棄時
    // =========================================================================
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 選択状態を保存
        SharedPreferences.Editor ed = prefs.edit();

        // 期間種別設定（1ヶ月以内／日付期間指定）
        if (monthRangeLayout.getVisibility() == View.VISIBLE) {
            // The period mode is stored as the string "1" or "2" and is chosen by which layout is
            // visible; onWindowFocusChanged parses it back with Integer.parseInt.
            ed.putString("SelectCSVKikan", String.valueOf(1));
        } else {
            ed.putString("SelectCSVKikan", String.valueOf(2));
        }

        // メール送信有無設定
        if (mailOnRadio.isChecked()) {
            ed.putBoolean("PrefCSVSendMailFlg", true);
        } else {
            ed.putBoolean("PrefCSVSendMailFlg", false);
        }

        // 文字コード設定（Shift_JIS／UTF-8）
        if (sjisRadio.isChecked()) {
            // true means Shift_JIS; any other state, including a checked UTF-8 radio, stores
            // false.
            ed.putBoolean("StrCodeFlg", true);
        } else {
            ed.putBoolean("StrCodeFlg", false);
        }

        // commit() writes synchronously, so the saved choices are stored before the screen goes
        // away.
        ed.commit();
    }

    // =========================================================================
    // SJIS未対応の場合は機能を隠す
    // =========================================================================
    @Override
    public void onResume() {
        super.onResume();

        try {
            // The extra layout is shown only when the device supports Shift_JIS and the feature
            // flag is on, and hidden otherwise; if an exception is thrown, the visibility stays as
            // it was.
            if (AppState.isSjisSupported() == false) {
                ((LinearLayout)findViewById(ViewIds.extraLayoutId)).setVisibility(LinearLayout.GONE);
            } else {
                // 機能の非表示を実施
                if (!FeatureFlags.isFeatureEnabled()){
                    ((LinearLayout) findViewById(ViewIds.extraLayoutId)).setVisibility(LinearLayout.GONE);
                } else {
                    ((LinearLayout) findViewById(ViewIds.extraLayoutId)).setVisibility(LinearLayout.VISIBLE);
                }
            }
        } catch (Exception e) {
            // 例外発生時はなにもしない
        }
    }

    // =========================================================================
    // 画面が表示された際に（再表示時）にも実行されるようにする。
    // =========================================================================
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // This runs on every focus gain, including after a dialog or the next screen closes, so
        // the radios are reset from the stored preferences each time. onCheckedIdChanged is called
        // directly so the layouts switch and the value is written back even when setChecked raises
        // no callback.
        if (hasFocus) {
            // 選択状態をデフォルト値または保存した保存値で初期化
            // 表示期間種別設定
            if (Integer.parseInt(prefs.getString("SelectCSVKikan", String.valueOf(1))) == 1) {
                // Any stored value other than 1 selects date mode, which matches the "2" that
                // onDestroy and onCheckedIdChanged write.
                monthModeRadio.setChecked(true);  // 1ヶ月以内
                onCheckedIdChanged(periodGroup, ViewIds.monthModeId);
            } else {
                dateModeRadio.setChecked(true);   // 日付期間指定
                onCheckedIdChanged(periodGroup, ViewIds.dateModeId);
            }

            // メール送信有無設定
            if (!prefs.contains("PrefCSVSendMailFlg")) {
                mailOnRadio.setChecked(true);  // 送信する
                onCheckedIdChanged(mailGroup, ViewIds.mailOnId);
            } else if (prefs.getBoolean("PrefCSVSendMailFlg", true) == true) {
                mailOnRadio.setChecked(true);  // 送信する
                onCheckedIdChanged(mailGroup, ViewIds.mailOnId);
            } else {
                mailOffRadio.setChecked(true); // 送信しない
                onCheckedIdChanged(mailGroup, ViewIds.mailOffId);
            }

            // 文字コード設定（Shift_JIS／UTF-8）
            if (!prefs.contains("StrCodeFlg")) {
                sjisRadio.setChecked(true);  // デフォルトはShift_JIS
                onCheckedIdChanged(codeGroup, ViewIds.sjisId);
            } else if (prefs.getBoolean("StrCodeFlg", true) == true) {
                sjisRadio.setChecked(true);  // Shift_JIS
                onCheckedIdChanged(codeGroup, ViewIds.sjisId);
            } else {
                utf8Radio.setChecked(true);  // UTF-8
                onCheckedIdChanged(codeGroup, ViewIds.utf8Id);
            }
        }
    }

    // =========================================================================
    // 初期処理
    // =========================================================================
    @Override
    protected void CreateInit() {
        // Any exception inside is swallowed, so the setup steps after the failing one do not run
        // and their fields stay unset.
        try {
            // rows, daysBack, years, months and days are inherited fields. daysBack is set to 92
            // before super.CreateInit() runs, and BtnDisp_Click rejects a range whose day
            // difference is larger.
            rows = new LinearLayout[2];
            rows[0] = (LinearLayout) findViewById(ViewIds.firstRowId);
            rows[1] = (LinearLayout) findViewById(ViewIds.secondRowId);

            // prefs is static and is assigned only here; every preference read and write in this
            // class goes through it, including onCheckedIdChanged, which setChecked below calls.
            prefs = PreferenceManager.getDefaultSharedPreferences(this);

            // 日数超過エラー閾値設定
            daysBack = 92;

            // 親クラスの初期処理
            super.CreateInit();

            // レイアウト取得（表示期間種別で切り替え）
            monthRangeLayout = (LinearLayout) findViewById(ViewIds.monthRangeId);    // 1ヶ月以内用レイアウト
            dateRangeLayout = (LinearLayout) findViewById(ViewIds.dateRangeId);      // 日付日数指定用レイアウト

            // 表示期間種別選択（1か月以内／日付期間指定）
            periodGroup = (DeepRadioGroup) findViewById(ViewIds.periodGroupId);
            // The same listener serves all three groups; onCheckedIdChanged tells them apart by
            // comparing the group reference with these fields.
            periodGroup.setOnCheckedChangeListener(this);
            monthModeRadio = (RadioButton) findViewById(ViewIds.monthModeId);    // 1ヶ月以内
            dateModeRadio = (RadioButton) findViewById(ViewIds.dateModeId);      // 日付期間指定

            // メール送信有無選択（送信する／送信しない）
            mailGroup = (DeepRadioGroup) findViewById(ViewIds.mailGroupId);
            mailGroup.setOnCheckedChangeListener(this);
            mailOnRadio = (RadioButton) findViewById(ViewIds.mailOnId);          // 送信する
            mailOffRadio = (RadioButton) findViewById(ViewIds.mailOffId);        // 送信しない

            // 文字コード選択（Shift_JIS／UTF-8）
            codeGroup = (DeepRadioGroup) findViewById(ViewIds.codeGroupId);
            codeGroup.setOnCheckedChangeListener(this);
            sjisRadio = (RadioButton) findViewById(ViewIds.sjisId);              // Shift_JIS
            utf8Radio = (RadioButton) findViewById(ViewIds.utf8Id);              // UTF-8

            // 初期化 デフォルトでShift_JISを選択
            // The listener is already set and stores what this checks, so Shift_JIS is checked
            // only when UTF-8 was not saved; onWindowFocusChanged then checks the saved choice.
            sjisRadio.setChecked(prefs.getBoolean("StrCodeFlg", true));

            // 日付移動ボタンを取得（1ヶ月以内用）
            nextMonthButton = (Button) findViewById(ViewIds.nextMonthId);
            prevMonthButton = (Button) findViewById(ViewIds.prevMonthId);
            dateText = (TextView) findViewById(ViewIds.dateTextId);

            // 現在の年月を初期値に
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so one is added; a Calendar value of 0 becomes month
            // 1.
            month = calendar.get(Calendar.MONTH) + 1;
            updateDateText();

            // いずれかの条件に該当する場合はレイアウトを隠し、注記を表示
            boolean isRestrictedVersion = FeatureFlags.isRestricted();
            // Either flag alone is enough to hide the restricted layout and show the note in its
            // place; when both are false, neither view is touched.
            boolean isOfficialBuild = AppVariantChecker.isOfficialBuild();
            boolean shouldHideElements = isRestrictedVersion
                                         || isOfficialBuild;

            if (shouldHideElements) {
                LinearLayout restrictedLayout = (LinearLayout) findViewById(ViewIds.restrictedLayoutId);
                // Each view is null-checked, so a layout without that view is left as it is.
                if (restrictedLayout != null) {
                    restrictedLayout.setVisibility(View.GONE);
                }

                TextView restrictedNote = (TextView) findViewById(ViewIds.restrictedNoteId);
                if (restrictedNote != null) {
                    restrictedNote.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            // なにもしない
            e.getMessage();
        }
    }

    // =========================================================================
    // ラジオボタン変化時処理
    // =========================================================================
    @Override
    public void onCheckedIdChanged(DeepRadioGroup group, int checkedId) {
        // Each call gets a new editor and commits it, even when no branch below wrote anything.
        SharedPreferences.Editor ed = prefs.edit();

        // Each branch writes only when the radio matching checkedId is actually checked, so an
        // event for a radio that is being unchecked stores nothing.
        if (group == periodGroup) {
            // 表示期間種別変更時
            if (checkedId == ViewIds.monthModeId) {
                // 1ヶ月以内選択
                if (monthModeRadio.isChecked()) {
                    // This visibility is the period mode that onDestroy saves and BtnDisp_Click
                    // reads.
                    monthRangeLayout.setVisibility(LinearLayout.VISIBLE);
                    dateRangeLayout.setVisibility(LinearLayout.GONE);
                    ed.putString("SelectCSVKikan", String.valueOf(1));
                }
            } else if (checkedId == ViewIds.dateModeId) {
                // 日付期間指定選択
                if (dateModeRadio.isChecked()) {
                    monthRangeLayout.setVisibility(LinearLayout.GONE);
                    dateRangeLayout.setVisibility(LinearLayout.VISIBLE);
                    ed.putString("SelectCSVKikan", String.valueOf(2));
                }
            }
        } else if (group == mailGroup) {
            // メール送信有無変更時
            if (checkedId == ViewIds.mailOnId) {
                // 送信する選択
                if (mailOnRadio.isChecked()) {
                    ed.putBoolean("PrefCSVSendMailFlg", true);
                }
            } else if (checkedId == ViewIds.mailOffId) {
                // 送信しない選択
                if (mailOffRadio.isChecked()) {
                    ed.putBoolean("PrefCSVSendMailFlg", false);
                }
            }
        } else if (group == codeGroup) {
            // 文字コード変更時
            if (checkedId == ViewIds.sjisId) {
                // Shift_JIS選択
                if (sjisRadio.isChecked()) {
                    ed.putBoolean("StrCodeFlg", true);
                }
            } else if (checkedId == ViewIds.utf8Id) {
                // UTF-8選択
                if (utf8Radio.isChecked()) {
                    ed.putBoolean("StrCodeFlg", false);
                }
            }
        }

        ed.commit();
    }

    // =========================================================================
    // ボタン押下処理
    // =========================================================================
    public void BtnDisp_Click(View v) {
        // Any exception is swallowed, and in that case the next screen is not started.
        try {

            Intent nextActivity;

            // 期間選択時のチェック
            if (dateRangeLayout.getVisibility() == View.VISIBLE) {
                // yyyyMMdd形式の数値に変換
                int sttiYyyyMMdd = years[0] * 10000 + months[0] * 100 + days[0];
                // These checks run only in date mode. Each date is packed as a yyyyMMdd number:
                // month 3 and day 7 add 300 + 7 = 307 to the year times 10000, which gives the
                // eight digits the "yyyymmdd" pattern reads.
                int endiYyyyMMdd = years[1] * 10000 + months[1] * 100 + days[1];

                // 開始日と終了日の日付比較
                int daysDif = (int) AppState.daysBetweenDateStrings("yyyymmdd", String.valueOf(sttiYyyyMMdd), String.valueOf(endiYyyyMMdd));

                // A negative difference shows the range-order error and returns without starting
                // the next screen.
                if (daysDif < 0) {
                    dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle(getResources().getString(StringIds.errorTitle));
                    dialogBuilder.setMessage(getResources().getString(StringIds.errorRangeOrder));
                    dialogBuilder.setPositiveButton("OK", null);
                    dialogBuilder.show();
                    return;
                }

                // 日数チェック
                if (daysDif > daysBack) {
                    // Only a difference above daysBack fails, so a difference of exactly 92 still
                    // proceeds.
                    dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle(getResources().getString(StringIds.errorTitle));
                    dialogBuilder.setMessage(getResources().getString(StringIds.errorRangeTooLong));
                    dialogBuilder.setPositiveButton("OK", null);
                    dialogBuilder.show();
                    return;
                }
            }

            // 次画面の起動
            nextActivity = new Intent(Intent.ACTION_MAIN);
            // The target is named by package and class string with ACTION_MAIN, not by a class
            // reference.
            nextActivity.setClassName(AppConstants.packageName,
                    "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluCsvDisp");

            // 次画面へ渡すパラメータ
            nextActivity.putExtra("YEAR", year);
            // YEAR, MONTH and the start and end date extras below are all sent in both modes;
            // KIKAN_MODE tells the next screen which set applies.
            nextActivity.putExtra("MONTH", month);

            // 表示期間種別を渡す（1:1ヶ月以内 / 2:日付期間指定）
            if (monthRangeLayout.getVisibility() == View.VISIBLE) {
                nextActivity.putExtra("KIKAN_MODE", 1);
            } else {
                nextActivity.putExtra("KIKAN_MODE", 2);
            }

            // 期間指定時の開始日を渡す
            nextActivity.putExtra("YEAR_STR", years[0]);
            nextActivity.putExtra("MONTH_STR", months[0]);
            nextActivity.putExtra("DAY_STR", days[0]);

            // 期間指定時の終了日を渡す
            nextActivity.putExtra("YEAR_END", years[1]);
            nextActivity.putExtra("MONTH_END", months[1]);
            nextActivity.putExtra("DAY_END", days[1]);

            // メール送信有無を渡す
            nextActivity.putExtra("MAIL_DIALOG", mailOnRadio.isChecked() ? "OK" : "NG");

            // 文字コードを渡す
            if (sjisRadio.isChecked()) {
                // Shift_JIS選択時
                if (AppState.isSjisSupported()) {
                    // Shift_JIS対応端末の場合
                    nextActivity.putExtra("CODE_DIALOG", "SJIS");
                } else {
                    // Shift_JIS非対応端末の場合
                    nextActivity.putExtra("CODE_DIALOG", "ASCII");
                }
            } else if (utf8Radio.isChecked()) {
                // UTF-8選択時
                nextActivity.putExtra("CODE_DIALOG", "UTF-8");
            } else {
                // A Shift_JIS choice on a device without Shift_JIS support sends "ASCII" instead.
                // This last branch runs when neither radio is checked and sends "SJIS" without
                // that support check.
                nextActivity.putExtra("CODE_DIALOG", "SJIS");
            }



            // 期間情報を設定（1ヶ月以内は年月、期間指定は開始日・終了日）
            if (monthRangeLayout.getVisibility() == View.VISIBLE) {
                // 1ヶ月以内の場合
                MonthGraphView chart = new MonthGraphView(this);
                chart.setYear(year);
                chart.setMonth(month);
            } else {
                // 期間指定の場合
                ChartView chart = new ChartView(this);
                chart.setStartYear(years[0]);
                chart.setStartMonth(months[0]);
                chart.setStartDay(days[0]);
                chart.setEndYear(years[1]);
                chart.setEndMonth(months[1]);
                chart.setEndDay(days[1]);
            }

            // 次画面の起動
            nextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(nextActivity);

        } catch (Exception e) {
            // なにもしない
            e.getMessage();
        }
    }

    // =========================================================================
    // 年月変更ボタン押下処理（1ヶ月以内用）
    // =========================================================================
    public void BtnYMChange_Click(View v) {
        try {
            // Next from December wraps to January of the following year; month 12 becomes month 1
            // and year goes up by one.
            if (v == nextMonthButton) {
                // 翌月処理
                if (month == 12) {
                    month = 1;
                    year++;
                } else {
                    month++;
                }
            }
            // Previous stops at January 1900 and returns without refreshing the label. From
            // January it wraps to December of the year before.
            if (v == prevMonthButton) {
                // 先月処理
                if (year == 1900 && month == 1) {
                    return;  // 最小年月の場合は何もしない
                }
                if (month == 1) {
                    month = 12;
                    year--;
                } else {
                    month--;
                }
            }
            // Also runs for any other view passed in, in which case year and month are unchanged.
            updateDateText();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // =========================================================================
    // 生成時
    // =========================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before CreateInit, because CreateInit finds every view with
        // findViewById.
        setContentView(LayoutIds.glucoseCsvOut);
        CreateInit();
    }
}
