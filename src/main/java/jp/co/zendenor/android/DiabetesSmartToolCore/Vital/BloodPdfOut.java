/*
 * Lets the user pick the period and contents of a blood PDF, then launches BloodPdfDisp with those
 * choices as intent extras. onCreate sets the layout and runs CreateInit, which starts data sync
 * for categories 0 and 1, sets the inherited date rows and a 41-day limit, binds the views and
 * shows the current month. The period radio switches between a single-month layout, moved by next
 * and back buttons, and a start/end day layout supplied by DatePickerActivity. BtnDisp_Click and
 * onDestroy take the period mode from whichever layout is visible. Choices are written to shared
 * preferences as they change and on destroy, and are reapplied each time the window gains focus.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.db.IxdadexTable;

import app.modes.AppVariantChecker;

import app.ixdadex.DataSyncTask;

import device.FeatureFlags;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DeepRadioGroup;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Screen for choosing a PDF period and its options. The period is either one calendar month
 * (monthPeriodLayout) or a start/end day range (dayPeriodLayout). The choices are saved in shared
 * preferences, and the display button starts BloodPdfDisp.
 */
public class BloodPdfOut extends DatePickerActivity
        implements DeepRadioGroup.CheckedChangeListener {
    /** 期間選択ラジオボタングループ */
    private DeepRadioGroup mPeriodGroup;
    /** 1月/1日 ラジオボタンオブジェクト */
    private RadioButton mPeriodMRadio;
    /** 1日/3月/6月 ラジオボタンオブジェクト */
    private RadioButton mPeriodDRadio;
    /** メールグループ */
    private DeepRadioGroup mMailGroup;
    /** 送信する ラジオボタンオブジェクト */
    private RadioButton mMailOnRadio;
    /** 送信しない ラジオボタンオブジェクト */
    private RadioButton mMailOffRadio;
    /** 血糖値チェックボタンオブジェクト */
    private CheckBox mGlucoseCheck;
    /** 測定値チェックボタンオブジェクト */
    private CheckBox mMeasValueCheck;
    /** 帯グラフチェックボタンオブジェクト */
    private CheckBox mObiValueCheck;
    /** 日付テキスト */
    private TextView dateDsp;
    /** pub変数：現環境保持パラメータ */
    private static SharedPreferences prefs;
    /** 年格納 */
    private int year;
    /** 月格納 */
    private int month;
    /** 表示モード格納 */
    private LinearLayout monthPeriodLayout,dayPeriodLayout;
    private final int requestCode = 42;
    /** Buttonオブジェクト */
    private Button nextBtn,backBtn;
    /**
     * Rebuilt each time BtnDisp_Click shows a range error; the two error cases differ only in the
     * message string.
     */
    private android.app.AlertDialog.Builder dlgbuilder;
    /** データ同期設定用タスクオブジェクト */
    private DataSyncTask omDataSync = null;
    /** チェックボタン状態復元済みフラグ */
    private boolean mChecksRestored = false;

    /**
     * OMRONデータ同期処理開始
     *
     * @return none
     */
    private void startSync() {
        // Categories 0 and 1 are checked on their own: each gets a DataSyncTask only when
        // IxdadexTable.loadCollaboByCategory returns a record for it, so zero, one or two tasks
        // may start, and omDataSync ends up referring to the last one started.
        try {
            Log.i("BloodPdfOut", "StartIXDADEXSync"+
                "---------CTG_VITAL_BLOOD--------");
            //ＯＭＲＯＮ連携デバイスかチェック
            if (IxdadexTable.loadCollaboByCategory(0) != null) {
                //連携デバイスが存在すれば データ同期処理開始
                this.omDataSync = new DataSyncTask(this,0);
                this.omDataSync.execute();
            } else {
                //連携デバイスがなければ処理しない
                Log.i("BloodPdfOut", "[ERR]連携するデバイスがない");
            }
            Log.i("BloodPdfOut", "StartIXDADEXSync"+
                "---------CTG_VITAL_BLOOD--------");
            //ＯＭＲＯＮ連携デバイスかチェック
            if (IxdadexTable.loadCollaboByCategory(1) != null) {
                //連携デバイスが存在すれば データ同期処理開始
                this.omDataSync = new DataSyncTask(this,1);
                this.omDataSync.execute();
            } else {
                //連携デバイスがなければ処理しない
                Log.i("BloodPdfOut", "[ERR]連携するデバイスがない");
            }
        } catch (Exception e) {
            String ErrStr = e.getMessage();
            // Any exception from the lookup or from starting a task is logged and caught here, so
            // the rest of CreateInit still runs.
            Log.e("BloodPdfOut", "StartIXDADEXSync failed", e);
        }
    }

    /**
     * 年月更新処理
     *
     * @return なし
     */
    private void timeUpdate()
    {
        String tmp;
        // Called after every change to year or month, so the text shows the month that a
        // month-mode PDF will cover.
        tmp = AppState.formatMonthYearPadded(year, month);
        dateDsp.setText(tmp);
    }

    /**
     * 閉じるボタンクリック
     *
     * @param view クリックされたViewオブジェクト
     * @return なし
     */
    private void CloseBtn_Click(View view)
    {
        finish();
    }

    /**
     * 表示ボタンクリック
     *
     * @param view クリックされたViewオブジェクト
     * @return なし
     */
    public void BtnDisp_Click(View view)
    {
        try {
            int kikan;
            // Range checks apply only in day-range mode; month mode always covers one full
            // calendar month.
            if ( dayPeriodLayout.getVisibility() == View.VISIBLE ) // 1日, 3月, 6月 表示時
            {
                // 日付チェック
                int start = years[0] * 10000 + months[0] * 100 + days[0];
                int end = years[1] * 10000 + months[1] * 100 + days[1];
                String calType = "yyyymmdd";
                int retAt = AppState.dayDiffFromStrings(calType, String.valueOf(start), String.valueOf(end));
                // A negative difference means the end date comes before the start, and a
                // difference above daysBack (41, set in CreateInit) is too long; either case shows
                // a dialog and returns without launching anything.
                if (retAt < 0) {
                    // 範囲の逆転注意ダイアログ
                    dlgbuilder = new android.app.AlertDialog.Builder(this);
                    dlgbuilder.setTitle(getResources().getString(StringIds.rangeErrorTitle));
                    dlgbuilder.setMessage(getResources().getString(StringIds.rangeReversedMessage));
                    dlgbuilder.setPositiveButton("OK", null);
                    dlgbuilder.show();
                    return;
                }
                else if (retAt > daysBack) {
                    // 範囲超過注意ダイアログ
                    dlgbuilder = new android.app.AlertDialog.Builder(this);
                    dlgbuilder.setTitle(getResources().getString(StringIds.rangeErrorTitle));
                    dlgbuilder.setMessage(getResources().getString(StringIds.rangeTooLongMessage));
                    dlgbuilder.setPositiveButton("OK", null);
                    dlgbuilder.show();
                    return;
                }
            }
            // The target activity is named by a string inside AppConstants.packageName, so
            // renaming BloodPdfDisp means changing this literal too.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(AppConstants.packageName,
                "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodPdfDisp");
            if ( monthPeriodLayout.getVisibility() == View.VISIBLE ) { // 1月表示時
                // KIKAN_MODE 1 marks month mode, and the start is always day 1 of the shown month.
                kikan = 1;
                int year_str = this.year;   // 年
                int month_str = this.month; // 月
                int day_str = 1;
                Calendar cal = Calendar.getInstance();
                // Calendar months are zero-based, hence month - 1; getActualMaximum then gives
                // that month's last day, e.g. 30 for month 4, or 29 for month 2 in a leap year,
                // which is sent as DAY_END.
                cal.set(this.year, this.month - 1, 1);
                int day_end = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                int year_end = year_str;
                int month_end = month_str;
                intent.putExtra("KIKAN_MODE", kikan); // 期間モード
                intent.putExtra("YEAR_STR", year_str); // 年
                intent.putExtra("MONTH_STR", month_str); // 月
                intent.putExtra("DAY_STR", day_str); // 日
                intent.putExtra("YEAR_END", year_end); // 年
                intent.putExtra("MONTH_END", month_end); // 月
                intent.putExtra("DAY_END", day_end); // 日
                // MAIL_DIALOG is "OK" when the send radio is checked and "NG" otherwise; the
                // day-range branch repeats the same rule.
                if (mMailOnRadio.isChecked()) {
                    intent.putExtra("MAIL_DIALOG", "OK"); // 送信時ダイアログ表示フラグ
                } else {
                    intent.putExtra("MAIL_DIALOG", "NG"); // 送信時ダイアログ表示フラグ
                }
            } else { // 1日, 3月, 6月 表示時
                // KIKAN_MODE 2 marks day-range mode; start and end come from the inherited picker
                // arrays, index 0 for the start row and 1 for the end row, in the order set in
                // CreateInit.
                kikan = 2;
                intent.putExtra("KIKAN_MODE", kikan); // 期間モード
                intent.putExtra("YEAR_STR", years[0]); // 年
                intent.putExtra("MONTH_STR", months[0]); // 月
                intent.putExtra("DAY_STR", days[0]); // 日
                intent.putExtra("YEAR_END", years[1]); // 年
                intent.putExtra("MONTH_END", months[1]); // 月
                intent.putExtra("DAY_END", days[1]); // 日
                if (mMailOnRadio.isChecked()) {
                    intent.putExtra("MAIL_DIALOG", "OK"); // 送信時ダイアログ表示フラグ
                } else {
                    intent.putExtra("MAIL_DIALOG", "NG"); // 送信時ダイアログ表示フラグ
                }
            }

            // Each option checkbox is sent as 1 when checked and 0 otherwise, whatever the period
            // mode.
            if ( mGlucoseCheck.isChecked() ) {
                intent.putExtra("GLUDISP_MODE", 1); // 血糖値
            } else {
                intent.putExtra("GLUDISP_MODE", 0); // 血糖値
            }

            if ( mMeasValueCheck.isChecked() ) {
                intent.putExtra("MEASVAL_MODE", 1); // 測定値
            } else {
                intent.putExtra("MEASVAL_MODE", 0); // 測定値
            }

            if ( mObiValueCheck.isChecked() ) {
                intent.putExtra("OBIDISP_MODE", 1); // 帯グラフ
            } else {
                intent.putExtra("OBIDISP_MODE", 0); // 帯グラフ
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } catch (Exception ex) {
        }
    }

    /**
     * 移動ボタンクリック
     *
     * @param view クリックされたViewオブジェクト
     * @return なし
     */
    public void BtnYMChange_Click(View view)
    {
        try {
            // Next wraps December to January of the following year, with no upper limit.
            if ( view == nextBtn )
            {
                if ( month == 12 )
                {
                    month = 1;
                    year++;
                } else {
                    month++;
                }
            }
            if ( view == backBtn )
            {
                // Back stops at January 1900 by returning before timeUpdate, which leaves the
                // display unchanged; otherwise January wraps to December of the previous year.
                if( year == 1900 && month == 1 )
                {
                    return;
                }
                if ( month == 1 )
                {
                    month = 12;
                    year--;
                } else {
                    month--;
                }
            }
            timeUpdate();
        } catch (Exception ex) {
        }
    }

    /**
     * 初期状態画面表示設定処理
     *
     * @return なし
     */
    @Override
    protected void CreateInit()
    {
        try {
            //同期処理を開始
            startSync();

            // rows and daysBack are inherited fields set before super.CreateInit(), so they
            // already hold these values while that call runs; index 0 is the start-date row and 1
            // the end-date row.
            rows = new LinearLayout[]{
                (LinearLayout) findViewById(ViewIds.startDateRow),
                (LinearLayout) findViewById(ViewIds.endDateRow),
            };
            // Day-range limit used by BtnDisp_Click: a start-to-end difference above 41 is
            // rejected.
            daysBack = 41;

            super.CreateInit();

            /* ControlObjectセット ControlObject*/
            monthPeriodLayout = (LinearLayout)findViewById( ViewIds.monthPeriodLayout );
            dayPeriodLayout = (LinearLayout)findViewById( ViewIds.dayPeriodLayout );

            mPeriodGroup = (DeepRadioGroup) findViewById( ViewIds.periodRadioGroup );
            // Both radio groups report to onCheckedIdChanged, which tells them apart by comparing
            // the group against these fields.
            mPeriodGroup.setOnCheckedChangeListener( this );
            mPeriodMRadio = (RadioButton) findViewById( ViewIds.periodMonthRadio );
            mPeriodDRadio = (RadioButton) findViewById( ViewIds.periodDayRadio );

            mMailGroup = (DeepRadioGroup) findViewById( ViewIds.mailRadioGroup );
            mMailGroup.setOnCheckedChangeListener( this );
            mMailOnRadio = (RadioButton) findViewById( ViewIds.mailOnRadio );
            mMailOffRadio = (RadioButton) findViewById( ViewIds.mailOffRadio );

            nextBtn = (Button)findViewById(ViewIds.nextButton);
            backBtn = (Button)findViewById(ViewIds.backButton);

            mGlucoseCheck = (CheckBox) findViewById( ViewIds.glucoseCheck );
            mMeasValueCheck = (CheckBox) findViewById( ViewIds.measValueCheck );
            mObiValueCheck = (CheckBox) findViewById( ViewIds.obiValueCheck );

            dateDsp = (TextView)findViewById( ViewIds.dateText );

            /* 現時刻取得 */
            Calendar today = Calendar.getInstance();
            // Month mode opens on the current month; Calendar.MONTH is zero-based, so 1 is added
            // to keep month in 1 to 12.
            year = today.get(Calendar.YEAR);
            month = today.get(Calendar.MONTH) + 1;

            timeUpdate(); /* 時刻更新 */

            /* 環境保持パラメータ保持 */
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // When either check passes, the header area is hidden, and the close text, if the
            // layout has it, is shown and wired to finish the activity.
            if (FeatureFlags.isEnabled() || AppVariantChecker.isOfficialBuild()) {
                findViewById(ViewIds.headerArea).setVisibility(View.GONE);

                // 閉じるボタン
                TextView closeTextView = (TextView) findViewById(ViewIds.closeText);
                if (closeTextView != null) {
                    closeTextView.setVisibility(View.VISIBLE);
                    closeTextView.setOnClickListener(view -> CloseBtn_Click(view));
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * チェックグループボタン処理
     *
     * @param group   DeepRadioGroupオブジェクト
     * @param checkId 選択されたラジオボタンID
     * @return なし
     */
    @Override
    public void onCheckedIdChanged( DeepRadioGroup group, int checkId )
    {
        // Handles both radio groups. Each branch writes only when the matching radio is actually
        // checked, and the edit is committed at the end even if nothing was put. A period change
        // swaps the layouts, so month and day-range controls are never visible together.
        int kikan;
        SharedPreferences.Editor edit;

        /* プリファレンス編集用にオープン */
        edit = prefs.edit();

        /*
         * 期間設定変更
         */
        if( group == mPeriodGroup )
        {
            // SelectBloodPDFKikan is stored as a string, "1" for month and "2" for day range, and
            // onWindowFocusChanged reads it back with Integer.parseInt.
            if( checkId == ViewIds.periodMonthRadio )
            {
                /* １ヶ月期間が選択されているかチェック */
                if( mPeriodMRadio.isChecked() )
                {
                    monthPeriodLayout.setVisibility( View.VISIBLE );
                    dayPeriodLayout.setVisibility( View.GONE );
                    kikan = 1;
                    edit.putString( "SelectBloodPDFKikan", String.valueOf( kikan ) );
                }
            }
            else if( checkId == ViewIds.periodDayRadio )
            {
                /* １日期間が選択されているかチェック */
                if( mPeriodDRadio.isChecked() )
                {
                    monthPeriodLayout.setVisibility( View.GONE );
                    dayPeriodLayout.setVisibility( View.VISIBLE );
                    kikan = 2;
                    edit.putString( "SelectBloodPDFKikan", String.valueOf( kikan ) );
                }
            }
        }
        /*
         * メール送信設定変更
         */
        else if( group == mMailGroup )
        {
            // PrefBloodPDFSendMailFlg true means send mail; onWindowFocusChanged treats a missing
            // key as true.
            if( checkId == ViewIds.mailOnRadio )
            {
                /* 送信する が選択されているかチェック */
                if( mMailOnRadio.isChecked() )
                {
                    edit.putBoolean( "PrefBloodPDFSendMailFlg", true );
                }
            }
            else if( checkId == ViewIds.mailOffRadio )
            {
                /* 送信しない が選択されているかチェック */
                if( mMailOffRadio.isChecked() )
                {
                    edit.putBoolean( "PrefBloodPDFSendMailFlg", false );
                }
            }
        }
        // commit() writes synchronously, so the choice is already stored when onWindowFocusChanged
        // next reapplies it.
        edit.commit();
    }

    /**
     * Activity生成処理
     *
     * @param savedInstanceState 保存されたインスタンス
     * @return なし
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // The layout must be set before CreateInit, which looks up every view by id.
        setContentView( LayoutIds.bloodPdfOut );
        CreateInit(); /* 初期設定 */
    }

    /**
     * Activity終了処理
     *
     * @return なし
     */
    @Override
    protected void onDestroy()
    {
        int kikan;
        SharedPreferences.Editor edit;

        // Saves the whole screen state. The period mode comes from which layout is visible and the
        // mail flag from the send radio; the three checkbox values are written to preferences only
        // here.
        super.onDestroy();

        /* プリファレンス編集用にオープン */
        edit = prefs.edit();

        /* 期間選択状態編集 */
        if( monthPeriodLayout.getVisibility() == View.VISIBLE )
        {
            kikan = 1;
        }
        else
        {
            kikan = 2;
        }
        edit.putString( "SelectBloodPDFKikan", String.valueOf( kikan ) );
        /* PDFメール送信種別 */
        if(mMailOnRadio.isChecked()){
            edit.putBoolean("PrefBloodPDFSendMailFlg", true);
        }else{
            edit.putBoolean("PrefBloodPDFSendMailFlg", false);
        }

        /* 血糖値表示 */
        edit.putBoolean("PrefBloodPDFDispGlucose", mGlucoseCheck.isChecked());
        /* 測定値表示 */
        edit.putBoolean("PrefBloodPDFDispMeasVal", mMeasValueCheck.isChecked());
        /* 帯グラフ */
        edit.putBoolean("PrefBloodPDFDispObiVal", mObiValueCheck.isChecked());

        edit.commit(); /* 環境保持パラメータ書き込み */
    }

    /**
     *
     * 画面フォーカス変換時処理
     *
     * @param hasFocus true フォーカス取得／false フォーカス開放
     * @return なし
     */
    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        // Defaults to 1, so a missing SelectBloodPDFKikan value selects month mode.
        int kikan = 1;

        super.onWindowFocusChanged( hasFocus );

        /* フォーカスを取得した場合 */
        if( hasFocus )
        {
            /* 期間選択状態取得 */
            kikan = Integer.parseInt( prefs.getString( "SelectBloodPDFKikan",
                String.valueOf( kikan ) ) );

            /* 「月」が選択されていたかチェック */
            if( kikan == 1 )
            {
                // Each restore both checks the radio and calls onCheckedIdChanged directly, so the
                // layout and stored value are set even if checking fires no listener. Choices are
                // stored as soon as they change, so reapplying them on every focus gain keeps the
                // user's latest selection.
                mPeriodMRadio.setChecked( true );
                onCheckedIdChanged( mPeriodGroup, ViewIds.periodMonthRadio );
            }
            else
            {
                mPeriodDRadio.setChecked( true );
                onCheckedIdChanged( mPeriodGroup, ViewIds.periodDayRadio );
            }

            // Off is selected only when the key exists and holds false; a missing key, or true,
            // selects on.
            if (prefs.contains( "PrefBloodPDFSendMailFlg" ) &&
                !prefs.getBoolean( "PrefBloodPDFSendMailFlg", true )) {
                mMailOffRadio.setChecked( true );
                onCheckedIdChanged( mMailGroup, ViewIds.mailOffRadio );
            }
            else
            {
                mMailOnRadio.setChecked( true );
                onCheckedIdChanged( mMailGroup, ViewIds.mailOnRadio );
            }

            /* 環境保持パラメータからチェックボタン状態設定値を復元 */
            if( !mChecksRestored )
            {
                // mChecksRestored limits this to one run per instance, so later focus gains, e.g.
                // after BloodPdfDisp closes, do not undo boxes the user has ticked since.
                mGlucoseCheck.setChecked( prefs.getBoolean( "PrefBloodPDFDispGlucose", false ) );
                // On the first focus gain, the checkboxes take the values last saved in onDestroy, default unchecked.
                mMeasValueCheck.setChecked( prefs.getBoolean( "PrefBloodPDFDispMeasVal", false ) );
                mObiValueCheck.setChecked( prefs.getBoolean( "PrefBloodPDFDispObiVal", false ) );
                mChecksRestored = true;
            }
        }
    }
}
