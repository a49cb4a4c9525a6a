/*
 * Shows one month of daily step totals in a list, with buttons to page between months and to flip
 * the sort order. onCreate applies the layout and calls CreateInit, which binds the views, sets
 * the month to the current one, starts a background sync and shows the walk tab. Each time the
 * screen resumes, and after every button press, the list is rebuilt. A saved preference chooses
 * between a loader that reads only local records and one that also merges in IXDADEX day records.
 * If either loader fails, an error dialog appears and the screen closes when the dialog is
 * dismissed.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.db.IxdadexTable;
import app.db.ActivityExtDayRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.NoteTabController;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.NoteBookConfig;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import app.sync.ActivityType;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;
import app.sync.EntryComparator;
import app.sync.WalkDayItem;
import app.sync.WalkDayAdapter;

import app.ixdadex.DataSyncTask;

import esmbp.ActivityChecker;

/**
 * Monthly list of daily step totals, either from this device alone or merged with IXDADEX data, with
 * month paging and a sort toggle.
 */
public class WalkDisp2 extends BottomNavActivity2 implements NoteBookConfig {
    /**
     * The month being displayed; month is 1-based (January is 1) because it is set from
     * Calendar.MONTH plus one.
     */
    private int year, month;
    private TextView monthLabel;
    private Button prevButton, nextButton;
    protected TextView emptyView;
    protected ListView listView;
    protected AlertDialog.Builder dialogBuilder;

    private DataSyncTask ixdadexSync;

    /**
     * false means ascending order; the loaders pass this flag to the database query or to
     * EntryComparator.
     */
    private boolean sortDescending;

    //AlertDialog
    private void showErrorDialog(String str) {
        // A new builder is created on each call and overwrites the field.
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(StringIds.errorTitle));

        String _msg = "";
        // The code passed in, always "001" from the loaders, is shown inside the message between
        // the title text and the detail text.
        _msg = getResources().getString(StringIds.errorMessage) + " （CODE=" + str + "）"
                + "\n" + getResources().getString(StringIds.errorDetail);
        dialogBuilder.setMessage(_msg);
        dialogBuilder.setPositiveButton("OK", null);
        // Any load failure closes this screen once the error dialog is dismissed.
        dialogBuilder.setOnDismissListener(dialog -> finish());
        dialogBuilder.show();
    }

    //DBからリスト作成
    private void loadDbList() {
        final ArrayList<WalkDayItem> monitorList = new ArrayList<WalkDayItem>();
        try {
            //Month Label
            monthLabel.setText(AppState.formatMonthYearPadded(year,month));
            WalkDbManager db = new WalkDbManager(this);
            ArrayList<WalkRecord> wlkTotalList = new ArrayList<WalkRecord>();
            wlkTotalList.clear();

            // The bounds are the year, the two-digit month and then "00" or "99", so for month 3
            // they end in "0300" and "0399" and cover every yyyyMMdd key of that month. If the
            // query returns false, the list stays empty and the empty view is shown.
            if (db.getWalkSummariesSorted(String.valueOf(year) + String.format("%02d", month) + "00", String.valueOf(year) + String.format("%02d", month) + "99", wlkTotalList, sortDescending) == true) {
                String wkKey = "";
                // wkKey starts empty, so the first record is always kept; after that only a record
                // whose date key differs from the previous one is added. Only adjacent duplicates
                // are dropped, so one row per day depends on the results being grouped by date.
                for (int i = 0; i < wlkTotalList.size(); i++) {
                    if (wkKey.equals(wlkTotalList.get(i).getDateKey()) == false) {
                        WalkDayItem item = new WalkDayItem();
                        // The date key is parsed as yyyyMMdd; a key that is too short or not
                        // numeric throws, and the catch shows the error dialog.
                        item.setYear(Integer.parseInt(wlkTotalList.get(i).getDateKey().substring(0, 4)));
                        item.setMonth(Integer.parseInt(wlkTotalList.get(i).getDateKey().substring(4, 6)));
                        item.setDay(Integer.parseInt(wlkTotalList.get(i).getDateKey().substring(6, 8)));
                        // Steps are narrowed to int for display.
                        item.setSteps((int) wlkTotalList.get(i).getSteps());
                        item.setRecordType(wlkTotalList.get(i).getRecordType());
                        monitorList.add(item);
                    }
                    wkKey = wlkTotalList.get(i).getDateKey();
                }
            }

            // When no day was found, the empty text is shown and the list is hidden, but the
            // adapter is still set.
            WalkDayAdapter adapter = new WalkDayAdapter(this, monitorList);

            if (monitorList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            // ListViewにadapterを設定する。
            listView.setAdapter(adapter);

        } catch (Exception e) {
            showErrorDialog("001");
        }
    }

    //DBからリスト作成
    private void loadCombinedList(){
        final ArrayList<WalkDayItem> monitorList = new ArrayList<WalkDayItem>();
        try
        {
            //Month Label
            monthLabel.setText(AppState.formatMonthYearPadded(year,month));
            WalkDbManager db = new WalkDbManager(this);
            ArrayList<WalkRecord> wlkTotalList = new ArrayList<WalkRecord>();
            wlkTotalList.clear();

            // The return value is not checked here, unlike in loadDbList; the list is filled with
            // this device's records for the same key range.
            db.getWalkSummaries2( String.valueOf(year) + String.format("%02d",month) + "00",  String.valueOf(year) + String.format("%02d",month) + "99", wlkTotalList);

            ActivityExtDayRecord omrData = new ActivityExtDayRecord();
            ArrayList<ActivityExtDayRecord> omrTotalList = new ArrayList<ActivityExtDayRecord>();
            omrData.loadByDateSpan(String.valueOf(year) + String.format("%02d",month) + "00",  String.valueOf(year) + String.format("%02d",month) + "99", omrTotalList);

            // Each IXDADEX day with a step count of zero or more becomes a WalkRecord tagged
            // IXDADEX. Days with a negative count are skipped.
            for(int i = 0;i < omrTotalList.size();i++){
                if (omrTotalList.get(i).getStep2() >= 0) {
                    WalkRecord wrData = new WalkRecord();
                    wrData.setDateKey(omrTotalList.get(i).getDate());
                    wrData.setSteps(omrTotalList.get(i).getStep2());
                    wrData.setRecordType(ActivityType.IXDADEX);
                    wlkTotalList.add(wrData);
                }
            }
            // ソート
            Collections.sort(wlkTotalList, sortDescending ? new EntryComparator(false, false) : new EntryComparator(true, false));

            // This uses the same first-per-date dedupe as loadDbList.
            String wkKey = "";
            for (int i = 0; i < wlkTotalList.size(); i++) {
                if (wkKey.equals(wlkTotalList.get(i).getDateKey()) == false) {
                    WalkDayItem item = new WalkDayItem();
                    item.setYear(Integer.parseInt(wlkTotalList.get(i).getDateKey().substring(0, 4)));
                    item.setMonth(Integer.parseInt(wlkTotalList.get(i).getDateKey().substring(4, 6)));
                    item.setDay(Integer.parseInt(wlkTotalList.get(i).getDateKey().substring(6, 8)));
                    item.setSteps((int) wlkTotalList.get(i).getSteps());
                    item.setRecordType(wlkTotalList.get(i).getRecordType());
                    monitorList.add(item);
                }
                wkKey = wlkTotalList.get(i).getDateKey();
            }
            WalkDayAdapter adapter = new WalkDayAdapter(this, monitorList);

            if (monitorList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            // ListViewにadapterを設定する。
            listView.setAdapter(adapter);
        }
        catch(Exception e){
            showErrorDialog("001");
        }
    }

    /**
     * A sync task is started only if loadCollaboByCategory(2) finds a linked entry. The same
     * category number is passed to DataSyncTask. Any exception ends the attempt without affecting
     * the rest of CreateInit.
     */
    private void startIxdadexSync() {
        try {
            Log.i("WalkDisp", "StartIXDADEXSync-----------------");
            // connecting deviceの取得
            if (IxdadexTable.loadCollaboByCategory(2) != null) {
                // 連携データの同期
                ixdadexSync = new DataSyncTask(this, 2);
                ixdadexSync.execute();
            } else {
                Log.i("WalkDisp", "[ERR]連携するデバイスがない");
            }
        }
        catch (Exception e) {
            String ww1 = e.getMessage();
        }
    }

    /**
     * Both month buttons call this handler; comparing the view to each button chooses the
     * direction.
     */
    public void BtnMonth_Click(View view) {
        try
        {
            //前月・翌月ボタン
            Calendar cal = Calendar.getInstance();
            // The day is set to 1 so that adding a month cannot roll over from a long month, for
            // example from the 31st. month minus 1 converts to Calendar's 0-based month.
            cal.set(year, month - 1,1);

            if (view == prevButton) {
                cal.add(Calendar.MONTH, -1);
            }
            if (view == nextButton) {
                cal.add(Calendar.MONTH, 1);
            }

            // Date.getYear counts from 1900 and getMonth is 0-based. Going back from month 1 gives
            // month 12 of the previous year.
            year = cal.getTime().getYear() + 1900;
            month = cal.getTime().getMonth() + 1;

            // リスト更新
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            // An unset preference reads as 0 and shows only this device's data; any other value
            // merges in IXDADEX data.
            if (pref.getInt("PrefActivityDisp", 0) == 0) {
                loadDbList();
            } else {
                loadCombinedList();
            }
        }
        catch(Exception e){
        }
    }

    /**
     * Each press reverses the order and reloads the current month with whichever loader the
     * preference selects.
     */
    public void BtnSort_Click(View view) {

        // Toggle
        sortDescending = !sortDescending;

        // 再描画
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if(pref.getInt("PrefActivityDisp",0) == 0){
            loadDbList();
        }
        else{
            loadCombinedList();
        }

    }

    @Override
    protected void CreateInit() {

        // The sync is started before the views are looked up; DataSyncTask runs separately from
        // this setup.
        super.CreateInit();

        startIxdadexSync();

        monthLabel = (TextView)findViewById(ViewIds.monthTitle);
        prevButton = (Button)findViewById(ViewIds.prevMonth);
        nextButton = (Button)findViewById(ViewIds.nextMonth);
        emptyView = (TextView)findViewById(ViewIds.emptyText);
        listView = (ListView)findViewById(ViewIds.walkList);
        // The scrolling cache is turned off for the list view.
        listView.setScrollingCacheEnabled(false);
        //個別データクリック
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view,int position,long id) {

                // The tapped row's WalkDayItem supplies the year, month and day that open
                // WalkInput for that day, launched in a new task.
                WalkDayItem item = (WalkDayItem)((ListView) parent).getItemAtPosition(position);
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.WalkInput");
                //別タスク化させる
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Year",item.getYear());
                intent.putExtra("Month",item.getMonth());
                intent.putExtra("Day",item.getDay());
                startActivity(intent);
            }
        });

        // The screen starts on the current month in ascending order. The list itself is first
        // filled in onResume, which runs after onCreate.
        Calendar calNow = Calendar.getInstance();
        year = calNow.get(Calendar.YEAR);
        month = calNow.get(Calendar.MONTH) + 1;
        sortDescending = false;

        // Shows the walk-list tab through NoteTabController.
        launchScreen(this,NoteScreen.WALK_LIST);
    }

    public void launchScreen(Activity calledActivity, NoteScreen targetScreen) {
        NoteTabController.showTab(this,calledActivity,targetScreen);
    }

    /**
     * Activityが最初に生成されるときに呼び出されます。レイアウトを適用します。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.walkDisp2);
        // CreateInit must run after setContentView, because its findViewById calls need the layout
        // to be in place.
        CreateInit();
    }

    /**
     * 再開します。
     */
    @Override
    protected void onResume() {
        super.onResume();

        // リスト更新
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The list is reloaded on every resume, so changes made on other screens, such as
        // WalkInput, appear when the user comes back.
        if(pref.getInt("PrefActivityDisp",0) == 0){
            loadDbList();
        }
        else{
            loadCombinedList();
        }

        // Both checks set the current screen code and refresh the bottom bar. The restricted-build
        // check runs second, so its code 12 replaces 14 when both conditions are true.
        if(ActivityChecker.isActive()) {
            AppState.currentScreenCode = 14;
            BottomNavBarUpdate(this);
        }
        if(AppState.isRestrictedBuild()){
            AppState.currentScreenCode = 12;
            BottomNavBarUpdate(this);
        }
    }

    /**
     * 一時停止します。
     */
    @Override
    protected void onPause() {
        super.onPause();
    }


}
