/*
 * Shows one month of weight records as a list with weekday colour, BMI and body fat, plus month
 * stepping and an ascending or descending sort toggle. CreateInit starts a background sync, sets
 * the current month and wires the tab switch to the graph screen; onResume rebuilds the list each
 * time. refreshList loads WeightRecords for year and month in the order set by sortDescending and
 * turns each one into a map of keys read by WeightAdapter. A row click opens WeightInput2 with
 * request code 1, and the list is rebuilt when that screen returns.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.db.HeightRecord;
import app.db.IxdadexTable;
import app.db.WeightRecord;

import app.diary.BmiRecord;
import app.diary.WeightAdapter;

import app.ixdadex.DataSyncTask;

import app.modes.AppVariantChecker;

import device.FeatureFlags;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.TabNavigation;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * 体重一覧表示Activity.
 */
public class WeightDisp extends BottomNavActivity2 implements TabConstants {

    /** 表示: 年月 */
    private TextView  monthLabel;
    /** 表示: 年月移動ボタン(前月). */
    private Button prevMonthButton;
    /** 表示: 年月移動ボタン(次月). */
    private Button nextMonthButton;
    
    /** 表示年 */
    private int year;
    /** 表示月 */
    private int month;

    /** 逆順表示フラグ */
    private boolean sortDescending;
    
    /** Omron同期処理 */
    private DataSyncTask  ixdadexSync;
    
    /**
     * Omron同期を開始する.
     */
    private void startIxdadexSync() {

        // A sync task for category 1 is started only when loadCollaboByCategory(1) returns a
        // record; otherwise only a log line is written. Exceptions are logged, not rethrown.
        try {
            Log.i("WeightDisp","StartIXDADEXSync-----------------");

            if (IxdadexTable.loadCollaboByCategory(1) != null) {
                ixdadexSync = new DataSyncTask(this, 1);
                ixdadexSync.execute();
            } else {
                Log.i("WeightDisp","[ERR]連携するデバイスがない");
            }

        } catch (Exception e) {
            String es = e.getMessage();
            Log.e("WeightDisp", "StartIXDADEXSync failed", e);
        }

    
    }
    
    /**
     * 日付からBMI値を計算.
     * @param weight 体重
     * @param date 日付情報
     * @return BMI
     */
    private String calcBmi(String weight, String date) {
        // "---" is returned when no height is found or when any step throws.
        String bmi = "---";

        try {
            HeightRecord hr = new HeightRecord();
            // date is read as yyyyMMdd: year from characters 0 to 4, month from 4 to 6, day from
            // the last two.
            hr.setYear3(Integer.parseInt(date.substring(0, 4)));
            hr.setMonth3(Integer.parseInt(date.substring(4, 6)));
            hr.setDay3(Integer.parseInt(date.substring(date.length() - 2)));
            // The record passes itself as the lookup key. Only when a height is found is BMI
            // computed from the weight and that height.
            if (hr.loadLatestBefore(hr)) {
                bmi = BmiRecord.calcBmi(weight, hr.getHeight());
            }
        } catch (Exception e) {
        }
        return bmi;
    }

    /**
     * 日付から曜日色を取得.
     * @param y 年
     * @param m 月
     * @param d 日
     * @return 色
     */
    private int getWeekdayColor(int y, int m, int d) {
        // Saturday and Sunday get their own colors. Every other day returns white, which is
        // passed to the adapter unchanged.
        int youbiId = AppState.getWeekdayNumber(y, m, d);
        if (youbiId == Calendar.SATURDAY) {
            // Colours come from the application context's resources, so this works independently
            // of the activity instance.
            return AppState.appContext.getResources().getColor(ColorIds.saturday);
        }
        if (youbiId == Calendar.SUNDAY) {
            return AppState.appContext.getResources().getColor(ColorIds.sunday);
        }
        return Color.WHITE;
    }

    /**
     * 表示をリフレッシュ.
     */
    private void refreshList() {
        // 年月表示
        monthLabel.setText(AppState.formatMonthYearPadded(year, month));

        // リストデータの取得
        WeightRecord wr = new WeightRecord();
        ArrayList<WeightRecord> list = new ArrayList<WeightRecord>();

        wr.setYear(year);
        wr.setMonth(month);
        list.clear();
        // Fills the list with the shown month's records; sortDescending picks the order.
        wr.loadMonth(list, sortDescending);

        // 曜日データの設定
        String disptmp = "";
        String disp;
        
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        int i;
        if (list.size() > 0){
            for (i = 0; i < list.size(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();

                // The date key must start with yyyyMMdd, because weekday name and number are
                // parsed from those fixed positions.
                String processDate = list.get(i).getDateKey();
                String youbi = AppState.getWeekdayName(
                    Integer.parseInt(processDate.substring(0, 4)),
                    Integer.parseInt(processDate.substring(4, 6)),
                    Integer.parseInt(processDate.substring(6, 8)));
                int youbi_id = AppState.getWeekdayNumber(
                    Integer.parseInt(processDate.substring(0, 4)),
                    Integer.parseInt(processDate.substring(4, 6)),
                    Integer.parseInt(processDate.substring(6, 8)));

                // Trims the key to exactly yyyyMMdd, the form stored as weight_date_db and parsed
                // again by the click listener.
                if (processDate.length() >= 8) {
                	processDate = processDate.substring(0, 8);
                }
                
                disp = AppState.formatDate(
                    Integer.parseInt(processDate.substring(0, 4)),
                    Integer.parseInt(processDate.substring(4, 6)),
                    Integer.parseInt(processDate.substring(6, 8)));

                // 日付
                map.put("weight_id", list.get(i).getRecordId());
                map.put("weight_youbi_id", youbi_id);
                map.put("weight_date", disp);
                // disptmp holds the previous row's formatted date, so only the first row of each
                // date gets true. For example, two readings on one day give true and then false.
                map.put("weight_date_disp", disptmp.equals(disp) ? false : true);
                map.put("weight_time", list.get(i).getTimeString());
                // Stored as HHmm text; WeightItemClickListener splits it at characters 0 to 2 and
                // 2 to 4.
                map.put("weight_time_db", list.get(i).getTimeKey());
                map.put("weight_date_db", processDate);
                map.put("weight_youbi", youbi);
                map.put("weight_youbi_color",
                    getWeekdayColor(
                        Integer.parseInt(processDate.substring(0, 4)),
                        Integer.parseInt(processDate.substring(4, 6)),
                        Integer.parseInt(processDate.substring(6, 8))));

                //BMIの設定
                String bmi = calcBmi(list.get(i).getWeight(), processDate);			
                map.put("bmi_value", bmi);
                
                //体重の設定
                String wight = list.get(i).getWeightForDisplay() + " " + AppState.getWeightUnitName();
                map.put("weight_value",wight);
                
                //体脂肪の設定
                if (list.get(i).getBodyFatFormatted().length() == 0) {
                    map.put("body_fat_value", "--- " + getString(StringIds.unit_body_fat));
                } else {
                    try {
                        if (Double.parseDouble(list.get(i).getBodyFatFormatted()) < 0) {
                            map.put("body_fat_value", "--- " + getString(StringIds.unit_body_fat));
                        } else {
                        	map.put("body_fat_value", list.get(i).getBodyFatFormatted() + " " + getString(StringIds.unit_body_fat));
                        }
                    } catch (NumberFormatException e) {
                    	map.put("body_fat_value", "--- " + getString(StringIds.unit_body_fat));
                    }
                }
                
                data.add(map);
                // Updated after the row is added so that the next row compares with this one.
                disptmp = disp;
            }
            
            // A new adapter and click listener are set on every refresh, replacing the previous
            // ones.
            WeightAdapter adapter = new WeightAdapter(this, LayoutIds.weight_disp_row,data);	
            ListView weightList = findViewById(ViewIds.list_weight);
            weightList.setAdapter(adapter);
            weightList.setOnItemClickListener(new WeightItemClickListener());
            weightList.setVisibility(View.VISIBLE);
            
            TextView weightNoData = findViewById(ViewIds.txt_no_data);
            weightNoData.setVisibility(View.GONE);

        } else {
            
            
            // An empty month hides the list and shows the no-data label instead.
            ListView weightList = findViewById(ViewIds.list_weight);
            weightList.setVisibility(View.GONE);
            
            TextView weightNoData = findViewById(ViewIds.txt_no_data);
            weightNoData.setVisibility(View.VISIBLE);
            
        }
    }

    /**
     * 前月次月ボタン押下.
     * @param view 当該ビュー
     */
    public void BtnMonth_Click(View view) {
        try {
            Calendar cal = Calendar.getInstance();
            // Day 1 of the shown month (zero-based month) is used so that adding a month never
            // spills over. For example, December + 1 gives January of the next year.
            cal.set(year, month - 1, 1);

            if(view == prevMonthButton) {
                cal.add(Calendar.MONTH, -1);
            }

            if(view == nextMonthButton) {
                cal.add(Calendar.MONTH, 1);
            }


            // Date.getYear counts from 1900 and getMonth is zero-based, so both are shifted back
            // to a calendar year and a 1 to 12 month.
            year = cal.getTime().getYear() + 1900;
            month = cal.getTime().getMonth() + 1;

            // 再表示
            refreshList();

        } catch (Exception e) {
        }
    }

    /**
     * ソートボタン押下.
     * @param view 当該ビュー
     */
    public void BtnSort_Click(View view) {

        // Each press flips the order and reloads the current month.
        sortDescending = !sortDescending;
        refreshList();
    }

    /**
     * 画面初期表示設定.
     */
    @Override
    protected void CreateInit() {
        super.CreateInit();
        
        // The sync is started before the views below are bound.
        startIxdadexSync();
        
        monthLabel = findViewById(ViewIds.txt_month);
        prevMonthButton = findViewById(ViewIds.btn_prev_month);
        nextMonthButton = findViewById(ViewIds.btn_next_month);

        // Starts on the current month in ascending order.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        sortDescending = false;
        // Sets up the list tab to switch to the WeightGraph2 screen by class name.
        launchGraphTab(this, TabType.TAB_LIST,AppConstants.packageName,
                "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.WeightGraph2");

        // アプリモードによりメニューとタイトルを切替
        boolean isRegistered = FeatureFlags.isEnabled();
        boolean isOfficial = AppVariantChecker.isOfficialBuild();
        // Registered or official builds show the extra menu and the alternate title.
        if (isRegistered || isOfficial) {
            findViewById(ViewIds.extra_menu).setVisibility(View.VISIBLE);
            TextView titleText = findViewById(ViewIds.txt_title);
            titleText.setText(getString(StringIds.title_weight_alt));        	
        }
        
    }

	
    /**
     * Delegates to TabNavigation.setupTabSwitch, passing this activity along with the given tab
     * and target class.
     */
    public void launchGraphTab(Activity thisActivity,TabType clickedTabName,String packageName,String className) {
		TabNavigation.setupTabSwitch(this,thisActivity,
				clickedTabName,
				packageName,
				className);
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.weight_disp);
        TextView titleText;
        titleText = findViewById(ViewIds.txt_title);
        // The title size is fitted to the display width for the title_weight text; CreateInit may
        // then replace the text itself.
        titleText.setTextSize(
            AppState.fitTextSize(
                getText(StringIds.title_weight).toString(),
                getDisplayWidth(), getMetrics()));
        CreateInit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // 「記録」からの戻り
        if (requestCode == 1) {
            refreshList();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * 記録リストのアイテムクリック.
     */
    class WeightItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            HashMap<String, Object> item;
            Intent intent;
            
            // Map values are stored as Objects, so they are turned into strings and then parsed
            // into the int extras that WeightInput2 reads.
            item = (HashMap<String, Object>) parent
                .getItemAtPosition(position);
            String rid = String.valueOf(item.get("weight_id"));
            String ymd = String.valueOf(item.get("weight_date_db"));
            String hi  = String.valueOf(item.get("weight_time_db"));
            
            intent = new Intent(WeightDisp.this, WeightInput2.class);
            intent.putExtra("ID", Integer.parseInt(rid));
            intent.putExtra("Year", Integer.parseInt(ymd.substring(0, 4)));
            intent.putExtra("Month", Integer.parseInt(ymd.substring(4, 6)));
            intent.putExtra("Day", Integer.parseInt(ymd.substring(6, 8)));
            intent.putExtra("Hour", Integer.parseInt(hi.substring(0,2)));
            intent.putExtra("Minute", Integer.parseInt(hi.substring(2,4)));
                                        
            // Request code 1 matches the refresh branch in onActivityResult.
            startActivityForResult(intent, 1);
        }
    }
}
