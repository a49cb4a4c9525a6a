/*
 * Shows one month of body-temperature records as a list, with month paging and a sort-order
 * toggle. CreateInit starts a background data sync when a linked device exists, wires the list so
 * a tap opens TempInput for that record, and starts on the current month. onResume calls
 * reloadList every time, and the month and sort buttons change year, month or sortDecrement before
 * calling it. reloadList turns each stored record into a DiaryEntry2 row and highlights the first
 * row of each date. If loading fails, an error dialog is shown, and dismissing it closes the
 * screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.db.IxdadexTable;
import app.db.TempRecord;

import app.diary.DiaryAdapter2;
import app.diary.DiaryEntry2;

import app.ixdadex.DataSyncTask;

import app.modes.AppVariantChecker;

import device.FeatureFlags;

import esmbp.ActivityChecker;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabNavigation;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class TempDisp extends BottomNavActivity2 implements TabConstants
{
    // 連携処理
    private DataSyncTask    mDataSync;

    /**
     * Month title, and the view handlers compare against these button references.
     */
    private TextView	titleView;
    private Button	    prevMonthButton;
    private Button	    nextMonthButton;
    protected TextView      emptyView;
    protected ListView      listView;
    protected AlertDialog.Builder dialogBuilder;

    /**
     * year and month give the displayed month; month runs 1–12.
     */
    private int     year;
    private int     month;

    /**
     * Passed as the ordering flag to loadByYearMonth. It starts false and BtnSort_Click flips it.
     */
    private boolean	sortDecrement;

    // エラーメッセージ出力
    private void    showError( String id )
    {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(StringIds.errorTitle));
        // The code is appended to the message, for example "001" from reloadList.
        dialogBuilder.setMessage(getResources().getString(StringIds.errorMessage)+" （CODE="+id+"）\n"+getResources().getString(StringIds.errorDetail));
        dialogBuilder.setPositiveButton("OK", null);
        // The screen closes once the dialog is dismissed.
        dialogBuilder.setOnDismissListener(dialog -> finish());
        dialogBuilder.show();
    }

    // 表示リストを更新
    private void    reloadList( )
    {
        String         oldDate = "";
        DiaryEntry2           entry;
        ArrayList<DiaryEntry2> data = new ArrayList<DiaryEntry2>();

        // 指定の月のデータを読み出す
        try
        {
            // The title is updated first, so it shows the new month even if loading then fails.
            String s = AppState.formatMonthYearPadded(year, month);

            titleView.setText( s );

            // データを読み込む
            TempRecord curData = new TempRecord();
            curData.setYear(year);
            curData.setMonth(month);
            ArrayList<TempRecord> logArray = new ArrayList<TempRecord>();

            logArray.clear();

            // A false result leaves data empty, so the empty-text view is shown.
            boolean result = curData.loadByYearMonth(logArray, sortDecrement);

            if ( result != true )
            {
                // データが存在しない
            }
            else
            {

                for( int loop = 0; loop < logArray.size(); loop++ )
                {
                    // データを作成
                    entry = new DiaryEntry2();

                    entry.setRecordId(logArray.get(loop).getRecordId());
                    entry.setYear(logArray.get(loop).getYear());
                    entry.setMonth(logArray.get(loop).getMonth());
                    entry.setDay(logArray.get(loop).getDay());
                    entry.setHour(logArray.get(loop).getHour());
                    entry.setMinute(logArray.get(loop).getMinute());

                    // （変換後）体温の記録値の構築
                    double curTemp = Double.parseDouble(logArray.get(loop).getTempConverted());
                    // The converted value is shown with two decimals, for example 36.5 becomes
                    // "36.50". String.format uses the device's default locale for the decimal
                    // separator.
                    String tempString = String.format("%.2f", curTemp);
                    entry.setComment(tempString);

                    // 日付が変わった行を区切りとして強調する

                    if ( oldDate.equals(logArray.get(loop).getDateKeyString()) )
                    {
                        // Only the first row of each date is highlighted. For date keys A, A, B
                        // the flags are true, false, true; the first row is compared against the
                        // empty starting value.
                        entry.setHighlighted(false);
                    }
                    else
                    {
                        entry.setHighlighted(true);
                    }
                    // Updated after the comparison so the next row compares against this one.
                    oldDate = logArray.get(loop).getDateKeyString();
                    data.add(entry);
                }
            }

            // ---------------------------
            //  カスタムアダプターを作成
            // ---------------------------

            // アダプターにリストをセット
            DiaryAdapter2    diaryAdapter  = new DiaryAdapter2(this,data);

            // リストが０件の場合はテキスト表示にする

            if ( data.size() == 0 )
            {
                // With no rows, the empty-text view replaces the list; the adapter is still set
                // below.
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            else
            {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            // アダプターをリストに設定
            listView.setAdapter(diaryAdapter);

        }
        catch( Exception e )
        {
            // Any failure, such as a temperature string that does not parse, shows error 001.
            // Closing that dialog also closes the screen.
            showError("001");
        }
    }

    //  OMRONデータ同期
    private void    startIxdadexSync( )
    {
        try
        {
            Log.i("TempDisp","StartIXDADEXSync-----------------");

            // 連携するデバイスを保持しているか判定する。
            if ( IxdadexTable.loadCollaboByCategory( 5 ) == null )
            {
                // With no linked device for category 5, no sync starts and only a log line is
                // written.
                Log.i("TempDisp","[ERR]連携するデバイスがない");
            }
            else
            {
                // Kept in mDataSync. The task runs in the background while the screen finishes
                // setting up.
                mDataSync = new DataSyncTask(this, 5);
                mDataSync.execute();
            }
        }
        catch( Exception e )
        {
            e.getMessage();
            // A failed sync start is only logged, so the screen still opens.
            Log.e("TempDisp", "StartIXDADEXSync failed", e);
        }
    }

    public void    BtnMonth_Click(View view)
    {
        try
        {
            Calendar cal = Calendar.getInstance();

            // Day 1 keeps month arithmetic from spilling over, since a 31st plus one month could
            // skip a month. Calendar months are zero-based, hence month - 1.
            cal.set(year, month - 1, 1);

            // ボタンがタップされた時に表示カレンダー月を進める
            if ( view == prevMonthButton )
            {
                // Adding -1 to the first month of a year rolls back to the last month of the
                // previous year.
                cal.add(Calendar.MONTH, -1);
            }
            if ( view == nextMonthButton )
            {
                cal.add(Calendar.MONTH, 1);
            }

            // Date.getYear counts from 1900 and Date.getMonth is zero-based, hence +1900 and +1.
            // Paging forward from the last month of a year gives year + 1 and month 1. Other views
            // reload the same month.
            year = cal.getTime().getYear() + 1900;
            month = cal.getTime().getMonth() + 1;

            reloadList();
        }
        catch( Exception e )
        {
            // 何もしない
        }
    }

    // ---------------------------
    //  ソート
    // ---------------------------
    public void    BtnSort_Click(View view)
    {
        // Each tap reverses the order and reloads the current month.
        sortDecrement = !sortDecrement;
        reloadList();
    }

    // ---------------------------

    @Override
    protected void CreateInit()
    {
        super.CreateInit();

        // The sync starts before any views are looked up.
        startIxdadexSync();   // IXDADEX

        titleView       = (TextView) findViewById(ViewIds.monthTitle);
        prevMonthButton = (Button) findViewById(ViewIds.prevMonthButton);
        nextMonthButton = (Button) findViewById(ViewIds.nextMonthButton);
        emptyView       = (TextView)findViewById(ViewIds.emptyText);
        listView        = (ListView)findViewById(ViewIds.listView);
        // The scrolling cache is turned off for this list.
        listView.setScrollingCacheEnabled(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent,View view, int position, long id)
            {
                ListView     listView = (ListView)parent;

                // The row's record ID is passed as the "ID" extra to TempInput.
                DiaryEntry2         listItem = (DiaryEntry2)listView.getItemAtPosition(position);

                Intent     intent = new Intent(Intent.ACTION_MAIN);    // 転送用

                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.TempInput");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ID",listItem.getRecordId() );
                startActivity(intent);
            }
        });

      // 処理の初期化
        Calendar cal = Calendar.getInstance();

        // Only the starting month and order are set here; the first list load happens in onResume.
        year  = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;

        sortDecrement = false;

      /* トグルスイッチ設定 */
       openTab(this, TabType.TAB_LIST, AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.TempGraph2");
        // The tab switch and diary title are shown only in the new layout or an official build.
        boolean newLayout = FeatureFlags.isNewLayout();
        boolean officialBuild = AppVariantChecker.isOfficialBuild();
        if ( newLayout || officialBuild )
        {
            //トグルスイッチを表示にする
            View     group   = findViewById(ViewIds.tabSwitch);
            group.setVisibility(View.VISIBLE);
            // タイトル変更
            TextView     view = (TextView)findViewById(ViewIds.titleText);
            CharSequence s    = getString(StringIds.tempDiaryTitle);
            view.setText(s);
        }
    }

    /* タブ切り替えボタンの設定 */
    public void openTab(Activity originalActivity, TabType tab, String packageName, String className)
    {
        // Delegates the tab-switch setup to TabNavigation, with this activity as the host.
        TabNavigation.setupTabSwitch(this, originalActivity, tab, packageName, className);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // -------------------------------
        //  レイアウトファイル設定
        // -------------------------------

        setContentView(LayoutIds.tempDisp);

        TextView titleView = (TextView)findViewById(ViewIds.titleText);
        // The title's text size is fitted to the display width.
        titleView.setTextSize( AppState.fitTextSize(getText(StringIds.tempTitle).toString(),getDisplayWidth(),getMetrics()) );

        // Runs after the layout is set, because it looks up views by ID.
        CreateInit();
    }

    // 画面が再表示なのでリロード
    @Override
    protected void onResume()
    {
        super.onResume();

        // Reloading on every resume shows changes made while another screen was in front.
        reloadList();

        // The screen code is set and the bottom bar updated only when the bottom navigation is
        // enabled.
        if (ActivityChecker.isBottomNavEnabled()) {
            // Bottom bar
            AppState.currentScreenCode = 14;
            // 選択ボタンを更新
            BottomNavBarUpdate(this);
        }
    }
}
