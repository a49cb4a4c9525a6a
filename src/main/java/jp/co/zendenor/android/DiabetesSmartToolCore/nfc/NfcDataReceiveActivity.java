/*
 * Shows the result of an NFC data read held in AppState.receivedData: header text fields, a list
 * whose row format depends on getCount(), then a chain of dialogs. onCreate sets the layout and
 * calls CreateInit, which closes the screen when no result exists, fills the fields, calls
 * loadList when records exist and finally calls showDataStatusDialog. Pressing OK on that dialog
 * calls showTimeWarning, which may lead to NfcTimeSettingActivity. BtnAllData_Click raises
 * AppState.nfcAttachRequested and restarts the attach flow in place of this screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.nfc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.clock.HistoryAdapter;
import app.clock.HistoryItem;
import app.db.ActivityExtDayRecord;
import app.db.SmbgRecord;
import app.db.TempRecord;
import app.device.NfcErrorCodes;
import app.diary.DayEntryAdapter;
import app.diary.DiaryEntryFlagged;
import app.diary.StepHistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * 測定機器データ取込画面
 */
public class NfcDataReceiveActivity extends BaseActivity
{
    /** 測定直接入力データ種別 */
    private int allDataKind;

	/** 接続状態 */
    private TextView statusText = null;

    /** ヒントメッセージ */
    private TextView hintText = null;
	
    /** 日付 */
    private TextView dateText = null;	
	
    /** 測定機器名 */
    private TextView nameText = null;
    
    /** 測定数 */
    private TextView countText = null;
    
    /** 測定範囲 */
    private TextView rangeText = null;
    
    /** 総数 */
    private TextView totalText = null;
    
    /** リスト */
    private ListView listView;

	/** ダイアログ */
	private AlertDialog.Builder	dialogBuilder;
	
    /*************************************************************
     * 機能		: 時刻差チェック
     *
     * パラメータ	: なし
     *				:
     * 戻り値		: なし
     **************************************************************/
    private void showTimeWarning()
    {
	    // The warning shows when the absolute value of getPageNumber() is 5 or more: -5 and 7 both
	    // trigger it, 4 does not.
	    if (Math.abs(AppState.receivedData.getPageNumber()) >= 5)
	    {
	    	// ダイアログを表示する
	    	dialogBuilder = new AlertDialog.Builder(this);
			// The shared dialogBuilder field is replaced each time a dialog is built, so it refers
			// only to the most recent dialog.
			dialogBuilder.setTitle(getResources().getString(StringIds.timeWarningTitle));
			dialogBuilder.setMessage(getResources().getString(StringIds.timeWarningMessage));
			// Not cancelable, so the user must choose one of the two buttons.
			dialogBuilder.setCancelable(false);
	 		dialogBuilder.setPositiveButton(getResources().getString(StringIds.timeWarningPositive), new DialogInterface.OnClickListener()
	 		{
	 			@Override
	 			public void onClick(DialogInterface dialog, int which)
	 			{
	 				// Positiveボタンが押された時の処理を書く
	 				openTimeSettings();
	 			}
	 		});
	 		// Cancel only closes the dialog, leaving the user on this screen.
	 		dialogBuilder.setNegativeButton(getResources().getString(StringIds.cancelLabel), new DialogInterface.OnClickListener() {
	 		    @Override
	 		    public void onClick(DialogInterface dialog, int which)
	 		    {
	 		        // Negativeボタンでは何もしない
	 		    }
	 		});
	 		// ダイアログを表示する
	 		dialogBuilder.show();
	    }    	
    }
    
    /*************************************************************
     * 機能		: 時刻差補正画面
     *
     * パラメータ	: なし
     *				:
     * 戻り値		: なし
     **************************************************************/
    private void openTimeSettings()
    {
    	// The time-setting screen replaces this one, so Back does not return to the stale result.
    	Intent intent = new Intent(NfcDataReceiveActivity.this, NfcTimeSettingActivity.class);
    	startActivity(intent);

    	finish();
    }
    
    /*************************************************************
     * 機能		: 状態ダイアログ表示
     *
     * パラメータ	: なし
     *				:
     * 戻り値		: なし
     **************************************************************/
    private void showDataStatusDialog()
    {
    	String title, message;
    	
    	// The title is the same in both cases; only the message depends on whether any records
    	// were read.
    	if (AppState.receivedData.getRecordCount() == 0)
    	{
    		title = getResources().getString(StringIds.dataStatusTitle);
    		message = getResources().getString(StringIds.noDataMessage);
    	}
    	else
    	{
    		title = getResources().getString(StringIds.dataStatusTitle);
    		message = getResources().getString(StringIds.dataMessage);
    	}
    	// If either string resource is empty, the method returns without a dialog, and
    	// showTimeWarning is then never reached either.
    	if ((title.equals("")) || (message.equals("")))
    	{
    		return;
    	}

    	// ダイアログを表示する
    	dialogBuilder = new AlertDialog.Builder(this);
    	dialogBuilder.setTitle(title);
    	dialogBuilder.setMessage(message);
    	dialogBuilder.setCancelable(false);
 		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
 		{
 			@Override
 			public void onClick(DialogInterface dialog, int which)
 			{
 		 		// The time warning is chained from OK, so it always follows the status dialog and
 		 		// never shows at the same time.
 		 		showTimeWarning();
 			}
 		});
 		// ダイアログを表示する
 		dialogBuilder.show();
    }

    /*************************************************************
     * 機能		 : 測定機器データ一覧表示
     *
     * パラメータ	: なし
     *				:
     * 戻り値		: なし
     **************************************************************/
    private void showDeviceData()
    {
        // Each glucose record becomes one row and is always marked valid.
        ArrayList<HistoryItem> historyList = new ArrayList<HistoryItem>();
    	
		for (SmbgRecord rec: AppState.receivedData.getGlucoseList())
		{
			HistoryItem item = new HistoryItem();

	        item.setYear(rec.getYear());
	        item.setMonth(rec.getMonth());
	        item.setDay(rec.getDay());
	        item.setHour(rec.getMeasHour());
	        item.setMinute(rec.getMeasMinute());
	        item.setKind(rec.getShokugo());
	        item.setValue(rec.getGlucoseDisplay());
	        item.setFlags(rec.getHighlowFlg());
	        item.setCategory(rec.getTimeZone());
	        item.setValid(true);
	        
	        historyList.add(item);
		}
		
        // ヒストリデータアダプタ
        HistoryAdapter adapter = new HistoryAdapter(this, historyList);
		// The list is looked up by id again here rather than through the listView field.
		ListView listview = (ListView)findViewById(ViewIds.listViewId);
		listview.setAdapter(adapter);		
    }
    
    /*************************************************************
     * 機能		 : データ種別ごとの一覧表示
     *
     * パラメータ	: なし
     *				:
     * 戻り値		: なし
     **************************************************************/
    private void loadList()
    {
		try
		{
			// getCount() selects the row format: 1 shows daily activity summaries, 2 shows flagged
			// temperature events and 4 shows meter glucose. Any other value leaves the list
			// without an adapter.
			if (AppState.receivedData.getCount() == 1)
			{
				int youbi_id;
				
				String dateTmp;
				ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
				for (int i=0; i < AppState.receivedData.getSummaries().size(); i++)
				{
					// Only summaries flagged by isDirty() are listed.
					if (((ActivityExtDayRecord)AppState.receivedData.getSummaries().get(i)).isDirty()) {
						HashMap<String, Object> item = new HashMap<String, Object>();
						dateTmp = ((ActivityExtDayRecord)AppState.receivedData.getSummaries().get(i)).getDate();
	
						// Characters 0–4, 4–6 and 6–8 of the date string are read as year, month
						// and day; this happens before the truncation below, so a string shorter
						// than 8 throws and is swallowed by the catch.
						String youbiStr = AppState.getWeekdayName(Integer.parseInt(dateTmp.substring(0,4)),Integer.parseInt(dateTmp.substring(4,6)),Integer.parseInt(dateTmp.substring(6,8)));
						youbi_id = AppState.getWeekdayNumber(Integer.parseInt(dateTmp.substring(0,4)),Integer.parseInt(dateTmp.substring(4,6)),Integer.parseInt(dateTmp.substring(6,8)));
						//先頭8桁(YYYYMMDD)のみ使用
						if (dateTmp.length() >= 8)
							dateTmp = dateTmp.substring(0, 8);
						String dateStr = AppState.formatDate(Integer.parseInt(dateTmp.substring(0,4)),Integer.parseInt(dateTmp.substring(4,6)),Integer.parseInt(dateTmp.substring(6,8)));
						item.put("id", ((ActivityExtDayRecord)AppState.receivedData.getSummaries().get(i)).getDataKbn2());
						item.put("youbi_id", youbi_id);
						item.put("date", dateStr);
						item.put("date_db", dateTmp);
						item.put("youbi", youbiStr);
						// Activity is shown to one decimal place, so 3.14159 becomes "3.1".
						item.put("activity", String.format("%.1f", ((ActivityExtDayRecord)AppState.receivedData.getSummaries().get(i)).getValue()) );
						item.put("step", ((ActivityExtDayRecord)AppState.receivedData.getSummaries().get(i)).getStep2());
						listData.add(item);
					}
				}
				
				StepHistoryAdapter adapter= new StepHistoryAdapter(this, LayoutIds.layoutStepHistory, listData);
				ListView listView01 = (ListView) this.findViewById(ViewIds.listViewId);
				listView01.setAdapter(adapter);
			}
			else if (AppState.receivedData.getCount() == 2)
			{
				String befDate;
				boolean isDate=false;
				befDate="";
				ArrayList<DiaryEntryFlagged> listData = new ArrayList<DiaryEntryFlagged>();
				for (int i=0; i < AppState.receivedData.getEventList().size(); i++)
				{
					// Only events whose getFlagged() is true are listed.
					if (((TempRecord)AppState.receivedData.getEventList().get(i)).getFlagged()){
						DiaryEntryFlagged item = new DiaryEntryFlagged();
						item.setRecordId(((TempRecord)AppState.receivedData.getEventList().get(i)).getRecordId());
						item.setYear(((TempRecord)AppState.receivedData.getEventList().get(i)).getYear());
						item.setMonth(((TempRecord)AppState.receivedData.getEventList().get(i)).getMonth());
						item.setDay(((TempRecord)AppState.receivedData.getEventList().get(i)).getDay());
						item.setHour(((TempRecord)AppState.receivedData.getEventList().get(i)).getHour());
						item.setMinute(((TempRecord)AppState.receivedData.getEventList().get(i)).getMinute());
		
						// The converted temperature string is parsed and shown to two decimal
						// places, so "36.5" becomes "36.50"; text that does not parse throws and
						// the list is left without an adapter.
						double temp = Double.parseDouble(((TempRecord)AppState.receivedData.getEventList().get(i)).getTempConverted());
						item.setLabel(String.format("%.2f", temp));
						
						// A row is highlighted when its date key differs from the previous listed
						// row's, so the first row of each consecutive run of equal keys is
						// highlighted.
						if (befDate.equals(((TempRecord)AppState.receivedData.getEventList().get(i)).getDateKeyString()))
						    isDate = false;
						else
							isDate = true;
						item.setHighlighted(isDate);
						
						item.setUrgent(((TempRecord)AppState.receivedData.getEventList().get(i)).getPendingDelete());
						item.setFlagged(((TempRecord)AppState.receivedData.getEventList().get(i)).getNeedsSync());
						befDate = ((TempRecord)AppState.receivedData.getEventList().get(i)).getDateKeyString();
						listData.add(item);
					}
				}
				
				// UI更新(アダプタにセット)
				DayEntryAdapter adapter = new DayEntryAdapter(this, listData);
				// The adapter is set only after the whole loop succeeds.
				ListView listview = (ListView) this.findViewById(ViewIds.listViewId);
				listview.setAdapter(adapter);
			}
	    	else if (AppState.receivedData.getCount() == 4)
	    	{
	    		// Meter data uses the simpler history rows built in showDeviceData.
	    		showDeviceData();
	    	}
		}
        catch (Exception e)
    	{
		}
    }
	
    /*************************************************************
     * 機能		: 再設定処理
     *
     * パラメータ	: なし
     *
     * 戻り値		: なし
     **************************************************************/
	public void BtnAllData_Click(android.view.View v)
	{
		// Raises the attach flag, then reopens NfcAttachActivity with ALLDATA_KBN_N and the attach
		// kind, closing this screen.
		Intent intent;
		try
		{			
			// 未接続エラー処理のフラグON
			AppState.nfcAttachRequested = true;
	    	// The flag set above lets NFCReceiverActivity forward the next scanned tag to the
	    	// attach screen.
	    	intent = new Intent(this, NfcAttachActivity.class);
	    	intent.putExtra("ALLDATA_KBN", NfcErrorCodes.ALLDATA_KBN_N);
	    	intent.putExtra("ATTACH_KBN", NfcErrorCodes.kindAttach);
	    	startActivity(intent);

	    	// ここで画面を閉じる
	    	finish();
		}
		catch (Exception e)
		{
		}
	}
	
    /*************************************************************
     * 機能		: 初期処理
     *
     * パラメータ	: なし
     *
     * 戻り値		: なし
     **************************************************************/
	@Override
	protected void CreateInit()
	{
		// The base initialisation runs first, then the screen closes when no read result exists,
		// because every field below reads AppState.receivedData.
		super.CreateInit();
		// 読込結果がなければ画面を閉じる
		if (AppState.receivedData == null)
		{
			finish();
			return;
		}
    	// インテントオブジェクトからバンドルオブジェクトを取得
    	try
		{
    		// With no extras, getExtras() returns null, so the catch falls back to
    		// DEFAULT_ALLDATA_KBN.
    		Bundle extras = getIntent().getExtras();
    		allDataKind = extras.getInt("ALLDATA_KBN", NfcErrorCodes.DEFAULT_ALLDATA_KBN);
		}
		catch (Exception e)
		{
			allDataKind = NfcErrorCodes.DEFAULT_ALLDATA_KBN;
		}
    	// 接続状態TextView
		statusText = (TextView)findViewById(ViewIds.statusViewId);
    		
    	// ヒントTextView
		hintText = (TextView)findViewById(ViewIds.hintViewId);

	    // 日付TextView
		dateText = (TextView)findViewById(ViewIds.dateViewId);
		
	    // 測定機器名TextView
		nameText = (TextView)findViewById(ViewIds.nameViewId);
	    
	    // 測定数TextView
		countText = (TextView)findViewById(ViewIds.countViewId);
	    
	    // 測定範囲TextView
		rangeText = (TextView)findViewById(ViewIds.rangeViewId);
	    
	    // 総数TextView
		totalText = (TextView)findViewById(ViewIds.totalViewId);
	    
	    // 測定情報一覧ListView
		listView = (ListView)findViewById(ViewIds.listViewId);
		// スクロールキャッシュなしモード
		listView.setScrollingCacheEnabled(false);
	    
	    // ヒントメッセージ
		boolean isHint  = false;
		// The hint shows only when the screen was opened with the default kind, including when no
		// extras were passed.
		if (allDataKind == NfcErrorCodes.DEFAULT_ALLDATA_KBN)
		{
			isHint = true;
		}
	    if (isHint)
	    {
	    	hintText.setVisibility(View.VISIBLE);
	    	
	    }
	    else
	    {
	    	hintText.setVisibility(View.GONE);
	    	
	    }
	    
	    // 日付欄にデバイス名を表示
		dateText.setText(AppState.receivedData.getDeviceName());

	    // 測定機器名
	    nameText.setText(AppState.receivedData.getDeviceId());
	    
	    // 測定数
	    countText.setText(AppState.receivedData.getSerialNumber()
	    		+ " (" + String.valueOf(AppState.receivedData.getPageNumber()) + ")");
	    
	    // 測定範囲
		rangeText.setText(AppState.receivedData.getPatientName().equals(AppState.receivedData.getPatientId()) ? AppState.receivedData.getPatientName() : AppState.receivedData.getPatientName() + " - " + AppState.receivedData.getPatientId());
	    
	    // 総数
	    totalText.setText(String.valueOf(AppState.receivedData.getRecordCount()));

		// リストのセット
    	if (AppState.receivedData.getRecordCount() > 0)
    	{
    		// The list is filled only when there is at least one record; otherwise it stays hidden
    		// with the no-data message.
    		statusText.setText(getResources().getString(StringIds.dataMessage));
    		loadList();

    		// リストを表示
    		listView.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		statusText.setText(getResources().getString(StringIds.noDataMessage));
    		listView.setVisibility(View.GONE);
    	}

    	// 測定機器データの場合は一部表示を無効にする
    	if (AppState.receivedData.getCount() == 4)
    	{
    		// 再アタッチボタン：無効
			Button button3 = (Button)findViewById(ViewIds.button3Id);
			button3.setVisibility(View.GONE);
			
			// ヒントメッセージ：無効
			TextView textView11 = (TextView)findViewById(ViewIds.hintViewId);
			textView11.setVisibility(View.GONE);
			
			// 背景：無効
			LinearLayout linearLayout1 = (LinearLayout)findViewById(ViewIds.layout1Id);
			linearLayout1.setVisibility(View.GONE);
	
			if (AppState.receivedData.getRecordCount() == 0)
			{
				LinearLayout linearLayout = (LinearLayout)findViewById(ViewIds.layout2Id);
				linearLayout.setVisibility(View.GONE);
			}
    	}
    	// Runs last, after every view has been filled, and starts the dialog chain that may lead
    	// to the time warning.
    	showDataStatusDialog();
		
	}

	/*************************************************************
     * 機能		: アプリ起動時に呼び出され、画面構築を行う
     *
     * パラメータ	: savedInstanceState (Bundle)
     *
     * 戻り値		: なし
     **************************************************************/
    @Override  
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

    	// The layout must be set before CreateInit, because CreateInit looks up views in it.
    	setContentView(LayoutIds.nfcDataReceiveLayout);

		CreateInit();	
    }
}
