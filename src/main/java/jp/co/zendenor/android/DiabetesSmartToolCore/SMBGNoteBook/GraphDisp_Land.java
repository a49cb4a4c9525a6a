/*
 * Lists every date that has blood glucose readings, newest first, as rows of a chart list, and
 * opens the event screen for the date at the top of the list. initViews looks up the views and
 * display metrics at creation, and loadDateList runs on each gain of window focus, after layout,
 * so the list's height is known when it is passed to the chart adapter. A failed load shows an
 * error dialog that closes the screen. The back and event handlers act only when the view passed
 * in is their own button.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.SmbgRecord;
import app.db.RecordBase;

import app.glucose2.DateKey;
import app.glucose2.GlucoseChartAdapter;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.MyListView;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@Deprecated
public class GraphDisp_Land extends Activity
{
	private MyListView listView;
    private TextView titleText;
    private Button eventButton;
	private AlertDialog.Builder dialogBuilder;
	private LinearLayout rootLayout;
	private DisplayMetrics metrics;
	private Display display;

	private void initViews(){
		this.titleText = (TextView)findViewById(ViewIds.titleButton);
		this.eventButton = (Button)findViewById(ViewIds.eventButton);
		this.listView =(MyListView)findViewById(ViewIds.dateList);
		listView.setScrollingCacheEnabled(false);
        this.rootLayout = (LinearLayout)findViewById(ViewIds.graphLayout);
        display = this.getWindowManager().getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);
	}

    /**
     * エラーダイアログを表示して画面を閉じる
     */
    private void showErrorDialog(String errorCode){


        dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle(getResources().getString(StringIds.errorTitle));

        dialogBuilder.setMessage(getResources().getString(StringIds.errorMessage) + " （CODE="+errorCode+"）\n"+
                getResources().getString(StringIds.errorMessageSub));

        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { finish(); }
        });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) { finish(); }
        });

        dialogBuilder.show();

        // The screen closes once the dialog is dismissed with OK or cancelled.

    }

	/**
	 * Queries distinct measurement dates from T_SMBG_DT, sorted newest first, and converts each
	 * row into a DateKey.
	 */
	private void loadDateList(){

	           ArrayList<DateKey> resultList = new ArrayList<DateKey>();

		try{

				//DBより日付データを取得
				new SmbgRecord();

				String query = "SELECT DISTINCT MEAS_YEAR, MEAS_MONTH, MEAS_DAY  FROM T_SMBG_DT";

				query += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC, MEAS_DAY DESC ";



				// Any failure from here to the close, including a bad query, ends in the error
				// dialog with code "001".
				SQLiteCursor c = (SQLiteCursor)AppState.mainDb.rawQuery(query, null);
				int ndx = c.getCount();


				c.moveToFirst();

				resultList.clear();
	           		for(int i = 0; i < ndx; i++){


	           			// Each row goes through an SmbgRecord so the DateKey is filled from the
	           			// record's getYear9, getMonth9 and getDay values.
	           			RecordBase record =new SmbgRecord();

	           			record.setYear(c.getInt(0));
		           		record.setMonth(c.getInt(1));
		           		record.setDay(c.getInt(2));

		           		DateKey key = new DateKey();
		           		key.setYear(record.getYear9());
		           		key.setMonth(record.getMonth9());
		           		key.setDay(record.getDay());

	           			resultList.add(key);
	           			c.moveToNext();
	           		}

   	                 GlucoseChartAdapter adapter = new GlucoseChartAdapter(this,resultList,this.getWindowManager());
	           		// The list height is only non-zero after layout, which is why this runs from
	           		// onWindowFocusChanged rather than onCreate.
	           		adapter.setChartHeight(this.listView.getHeight());
	           		this.listView.setAdapterItems(adapter,resultList.size());

	           		c.close();

    }catch(Exception e){ showErrorDialog("001");}


	}


    public void BtnBack_Click(View w)
    {
	    try{
		    if( w == this.titleText )
		    {
		    	finish();
		    }
		}catch(Exception e){}

    }

      public void BtnEvtDisp_Click(View w)
    {
	    try{
		    if( w == this.eventButton )
		    {
		    	Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName( AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EvtDisp");

					// The event screen opens for the date of the first visible row, with event
					// type 1, as a new task.
					int firstVisible = listView.getFirstVisiblePosition();


					DateKey dateKey = (DateKey) listView.getItemAtPosition(firstVisible);

					intent.putExtra("MEAS_YEAR",dateKey.getYear());
					intent.putExtra("MEAS_MONTH",dateKey.getMonth());
					intent.putExtra("MEAS_DAY",dateKey.getDay() );
					intent.putExtra("EVENT_KBN", 1);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			 		startActivity(intent);
		    }
		}catch(Exception e){}

    }




	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.graphLand);
        initViews();


    }
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

	    super.onWindowFocusChanged(hasFocus);

	    // Each time focus returns, for example after the event screen closes, the list is rebuilt
	    // with a new adapter.
	    if(hasFocus){
	        loadDateList();
	    }
	}


}
