/*
 * Lets the user pick a start and end date, then uploads each kind of locally stored health record
 * in that range to a server reached over Wi-Fi, with a progress bar and a running log. CreateInit
 * and UpdateDate keep six date fields and their labels in step. Button_Click checks the range and,
 * after confirmation, startSendThread runs run() on a background thread. run() sends a start
 * status, then for each record category loads rows through a load helper, uploads them through a
 * send helper and marks them sent, stopping at the first failure, and finally sends an end status.
 * The worker reports to the UI only through messageHandler, whose codes 0, 1 and 2 finish the run,
 * update the progress text and redraw the log.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SVT;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.TextView;

import app.db.BasalInfo;
import app.db.BasalRecord2;
import app.db.BasalTempRecord;
import app.db.BloodPressureRecord;
import app.db.BolusRecord;
import app.db.EventRecord;
import app.db.EyeCheckRecord;
import app.db.Hba1cRecord;
import app.db.InsulinRecord;
import app.db.MealRecord;
import app.db.PompStopRecord;
import app.db.SmbgMemo;
import app.db.SmbgRecord;
import app.db.SvtLogEntry;
import app.db.TwoDaysEntry;
import app.db.VibrateRecord;
import app.db.WeightRecord;

import app.sync.WalkDbManager;
import app.sync.WalkRecord;

import app.upload.UploadDataEncoder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Implements Runnable so that the activity itself is the body of sendThread; run() reads and
 * writes the same fields the UI thread uses, with messageHandler as the hand-off point between
 * them.
 */
public class SendKikan extends BaseActivity4 implements Runnable {
	
    // progress dialog
    private ProgressDialog progressDialog = null;
    /**
     * Maximum of the horizontal progress bar. In a run without failures, run() advances the bar
     * once for the start report, twice for each of the thirteen single-table categories (read,
     * then send or skip), five times for the pump group and once for the end report.
     */
    private int progressMax = 30;
    /**
     * Text of the on-screen log. run() creates a new one at its start and appends to it from the
     * worker thread, and refreshLogView shows it on the UI thread after each message 2.
     */
    private StringBuffer logBuffer;
    /**
     * Text for the progress dialog. run() writes it just before posting message 1, so the handler
     * can apply it on the UI thread.
     */
    private String progressMessage;
    /**
     * Counter behind the progress bar; resetProgress sets it to 0 and nextProgressStep
     * pre-increments it, so the first step shows 1.
     */
    private int progressCount;
    /**
     * Error text for a failed run, set by the first failing phase in run(). run() sets it to an
     * empty string once Wi-Fi checks out and again when every phase succeeds.
     */
    private String resultMessage;
    /**
     * Outcome of the last run; ShowDialogDataSendEnd branches on it when message 0 arrives.
     */
    private boolean sendSucceeded;
    /**
     * yyyyMMddHHmmss stamp of when run() started, also stored in UploadDataEncoder.dlId.
     */
    private String timeStamp;
    /**
     * Sum of the four pump-related lists loaded in the basal phase; it decides whether that phase
     * uploads anything and is the count logged afterwards.
     */
    private int totalRecordCount;
    /**
     * The start and end panels reuse the same child view ids, so every child lookup in CreateInit
     * goes through its panel rather than through the activity.
     */
    private View startPanel;
    private View endPanel;
    /**
     * Chosen start date. Month is 1-based (1 = January) throughout the class; only the calls that
     * open DatePickerAlertDialog pass month - 1.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    /**
     * Chosen end date, with the same 1-based month convention as the start fields.
     */
    private int endYear;
    private int endMonth;
    private int endDay;
    /**
     * Builder for the invalid-range alert; Button_Click makes a new one on each failed check.
     */
    private AlertDialog.Builder alertBuilder;
    /**
     * Set by isWifiEnabled and read by fillWifiInfo, so isWifiEnabled must run first; run() calls
     * fillWifiInfo only after isWifiEnabled returned true.
     */
    private WifiManager wifiManager;

    /**
     * 送信ボタン
     */
    private Button sendButton;

    /**
     * カレンダー日付選択ボタン
     */
    private Button startDatePickButton;
    /**
     * btnPicDate_Click tells the two pick buttons apart by comparing the clicked view with these
     * references.
     */
    private Button endDatePickButton;

    /**
     * TODAYボタン
     */
    private Button startTodayButton;
    /**
     * btnPicToday_Click tells the two TODAY buttons apart by reference in the same way.
     */
    private Button endTodayButton;

    /**
     * 日付表示エリア
     */
    protected TextView startYearText;
    /**
     * Start-date labels, filled by UpdateDate from the start fields.
     */
    protected TextView startMonthText;
    protected TextView startDayText;
    protected TextView startWeekdayText;
    /**
     * End-date labels, filled by UpdateDate from the end fields.
     */
    protected TextView endYearText;
    protected TextView endMonthText;
    protected TextView endDayText;
    protected TextView endWeekdayText;
	
    /**
     * Default shared preferences, assigned in CreateInit. run() and ShowDialogDataSendEnd read the
     * user id and login values from it, so they depend on CreateInit having run first.
     */
    private static SharedPreferences prefs = null;

	/**
	 * Worker thread running this activity's run(); startSendThread creates a new one for each
	 * confirmed send.
	 */
	private Thread sendThread;
	
    /**
     * 作成時初期化処理
     */
	@Override
    protected void CreateInit() {
		
		super.CreateInit();
		
	    // Loaded before anything can start a send, because run() reads the ids and login values
	    // from it.
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    
        // 送信ボタン
        sendButton = (Button) findViewById(ViewIds.send_button);

        // 開始日・終了日パネル
        startPanel = findViewById(ViewIds.start_date_panel);
        endPanel = findViewById(ViewIds.end_date_panel);
        
        // カレンダー選択ボタン
        startDatePickButton = (Button) startPanel.findViewById(ViewIds.pick_date_button);
        endDatePickButton = (Button) endPanel.findViewById(ViewIds.pick_date_button);
        
        // TODAY選択ボタン
        startTodayButton = (Button) startPanel.findViewById(ViewIds.today_button);
        endTodayButton = (Button) endPanel.findViewById(ViewIds.today_button);
        
        // 日付表示ラベル（開始日）
        startYearText = (TextView)startPanel.findViewById(ViewIds.year_text);
        // Labels start blank; the UpdateDate call at the end of this method fills them.
        startYearText.setText("");
        startMonthText = (TextView)startPanel.findViewById(ViewIds.month_text);
        startMonthText.setText("");
        startDayText = (TextView)startPanel.findViewById(ViewIds.day_text);
        startDayText.setText("");
        startWeekdayText = (TextView)startPanel.findViewById(ViewIds.weekday_text);
        startWeekdayText.setText("");
        
        // 日付表示ラベル（終了日）
        endYearText = (TextView)endPanel.findViewById(ViewIds.year_text);
        endYearText.setText("");
        endMonthText = (TextView)endPanel.findViewById(ViewIds.month_text);
        endMonthText.setText("");
        endDayText = (TextView)endPanel.findViewById(ViewIds.day_text);
        endDayText.setText("");
        endWeekdayText = (TextView)endPanel.findViewById(ViewIds.weekday_text);
        endWeekdayText.setText("");
        
        // 開始年月日終了年月日を初期化
        Calendar cal = Calendar.getInstance();
        // The end date defaults to today. Calendar.MONTH is 0-based, hence the + 1.
        endYear = cal.get(Calendar.YEAR);
        endMonth = cal.get(Calendar.MONTH) + 1;
        endDay = cal.get(Calendar.DATE);
        // The start date defaults to one month before today. Calendar.add clamps the day, so
        // starting from March 31 the start date becomes the last day of February.
        cal.add(Calendar.MONTH, -1);
        startYear = cal.get(Calendar.YEAR);
        startMonth = cal.get(Calendar.MONTH) + 1;
        startDay = cal.get(Calendar.DATE);
        
        // 日付表示部分更新
        UpdateDate();

	}

    /**
     * 開始日・終了日表示のUPDATE処理
     */
    protected void UpdateDate() {
    	
    	// Any exception while filling labels lands in the empty catch below, which can leave the
    	// start labels updated and the end labels unchanged.
    	try {
    	
        // 開始年
        if(AppState.isJapaneseLocale()) {
            startYearText.setText(String.valueOf(startYear) + getString(StringIds.year_suffix));
            startMonthText.setText(String.valueOf(startMonth));
            startDayText.setText(String.valueOf(startDay));
        }
        else {
            startYearText.setText(String.valueOf(startYear));
            startMonthText.setText(AppConstants.monthLabelsEn[startMonth]);
            startDayText.setText(String.valueOf(startDay));
        }

        // 開始曜日
        final String startWeekdayString = AppState.getWeekdayName(startYear, startMonth, startDay);
        startWeekdayText.setText(startWeekdayString);
        
        // 開始曜日の色を変える
        final int startWeekday = AppState.getWeekdayNumber(startYear, startMonth, startDay);
        // Saturday and Sunday get their own resource colors; every other day is white.
        switch(startWeekday) {
          case Calendar.SATURDAY:
            startWeekdayText.setTextColor(getResources().getColor(ColorIds.saturday_color));
            break;
          case Calendar.SUNDAY:
            startWeekdayText.setTextColor(getResources().getColor(ColorIds.sunday_color));
            break;
          default:
            startWeekdayText.setTextColor(Color.WHITE);
            break;

        }
      
        // 終了年
        if(AppState.isJapaneseLocale()) {
            endYearText.setText(String.valueOf(endYear) + getString(StringIds.year_suffix));
            endMonthText.setText(String.valueOf(endMonth));
            endDayText.setText(String.valueOf(endDay));
        }
        else {
            endYearText.setText(String.valueOf(endYear));
            endMonthText.setText(AppConstants.monthLabelsEn[endMonth]);
            endDayText.setText(String.valueOf(endDay));
        }

        // 終了曜日
        final String endWeekdayString = AppState.getWeekdayName(endYear, endMonth, endDay);
        endWeekdayText.setText(endWeekdayString);
        
        // 終了曜日の色を変える
        final int endWeekday = AppState.getWeekdayNumber(endYear, endMonth, endDay);
        switch(endWeekday) {
          case Calendar.SATURDAY:
          	endWeekdayText.setTextColor(getResources().getColor(ColorIds.saturday_color));
              break;
          case Calendar.SUNDAY:
          	endWeekdayText.setTextColor(getResources().getColor(ColorIds.sunday_color));
              break;
          default:
            endWeekdayText.setTextColor(Color.WHITE);
            break;

          }
      
    	}
    	catch(Exception ex){
    	}

    }

    /**
	 * 日付選択ボタンのクリック処理
	 */
	public void btnPicDate_Click(View v) {
		
        // Identity comparison against the stored buttons; a view that matches neither does
        // nothing.
        if(v == startDatePickButton) {
        	
        	// 開始日日付選択ダイアログを表示
        	showStartDateDialog();

        } else if(v == endDatePickButton) {

        	// 終了日日付選択ダイアログを表示
        	showEndDateDialog();
        	
        }
	}
	
    /**
     * Listener in DatePickerDialog form, which reports a 0-based month and so adds 1 before
     * storing. The pick buttons themselves open DatePickerAlertDialog through showStartDateDialog
     * and showEndDateDialog.
     */
    DatePickerDialog.OnDateSetListener startDateListener
    = new DatePickerDialog.OnDateSetListener() {
 
      @Override
      public void onDateSet(DatePicker view, int year, int month, int day) {
      	
      	startYear = year;
      	startMonth = month + 1;
      	startDay = day;

      	// 日付表示を更新
      	UpdateDate();

      }
    };
	
    /**
     * Opens a date picker seeded with the current start date, passing the month 0-based. On OK the
     * callback stores year, month and day and redraws; cancel leaves the fields untouched.
     */
    public void showStartDateDialog() {
    	
		new DatePickerAlertDialog(this, 
				new DatePickerAlertDialog.DateSelectCallback() {
			@Override
			public void onCancel() { }
			@Override
			public void onClick(DialogInterface dialog, int which, int year, int month, int day) {
				
				startYear = year;
				// Stored without adjustment, so this callback's month goes straight into the
				// 1-based field that UpdateDate and isDateRangeValid read.
				startMonth = month;
				startDay = day;

		      	// 日付表示を更新
	    		UpdateDate();

			}
		}, startYear, startMonth - 1, startDay, "").show();
        
    }

    /**
     * End-date counterpart of showStartDateDialog, seeded with the current end date and again
     * passing the month as endMonth - 1.
     */
    public void showEndDateDialog() {

		new DatePickerAlertDialog(this, 
				new DatePickerAlertDialog.DateSelectCallback() {
			@Override
			public void onCancel() { }
			@Override
			public void onClick(DialogInterface dialog, int which, int year, int month, int day) {
				
				endYear = year;
				// Like the start callback, the month is stored as given into the 1-based end
				// field.
				endMonth = month;
				endDay = day;

		      	// 日付表示を更新
	    		UpdateDate();

			}
		}, endYear, endMonth - 1, endDay, "").show();
    	
    }

    /**
     * End-date counterpart of startDateListener, also converting the 0-based month to 1-based.
     */
    DatePickerDialog.OnDateSetListener endDateListener
    = new DatePickerDialog.OnDateSetListener() {
 
      @Override
      public void onDateSet(DatePicker view, int year, int month, int day) {
      	
      	endYear = year;
      	endMonth = month + 1;
      	endDay = day;

      	// 日付表示を更新
      	UpdateDate();

      }
    };
	
    /**
	 * TODAYボタンのクリック処理
	 */
	public void btnPicToday_Click(View v) {
		
      	// One Calendar snapshot serves whichever TODAY button was pressed.
      	Calendar cal = Calendar.getInstance();

        // Only the panel whose TODAY button was tapped changes; the display is redrawn either way.
        if(v == startTodayButton) {

        	// 現在年月日を再セットし日付表示を更新
        	startYear = cal.get(Calendar.YEAR);
        	startMonth = cal.get(Calendar.MONTH) + 1;
        	startDay = cal.get(Calendar.DATE);
        	
        } else if(v == endTodayButton) {
        	
        	// 現在年月日を再セットし日付表示を更新
        	endYear = cal.get(Calendar.YEAR);
        	endMonth = cal.get(Calendar.MONTH) + 1;
        	endDay = cal.get(Calendar.DATE);

        }
        
    	// 日付表示を更新
    	UpdateDate();
		
	}
	

    /** 
     * アクティビティ生成時の処理
     */
    @Override 
	public void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);

		// The layout must be set before CreateInit, since every findViewById there depends on it.
		setContentView(LayoutIds.send_kikan);
		
		// Warning shown when Wi-Fi is off at the time the screen opens; run() checks Wi-Fi again
		// at send time.
		if (!isWifiEnabled()) {
			((TextView)findViewById(ViewIds.wifi_warning_text)).setVisibility(View.VISIBLE);
		} else {
			((TextView)findViewById(ViewIds.wifi_warning_text)).setVisibility(View.GONE);
		}
		
		// 画面表示を維持
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 画面初期化
        CreateInit();
		
    }

    /**
     * イベントハンドラ
     * クリックイベント
     * @param v
     */
    public void Button_Click(View v) {

    	// Exceptions while building the dialogs end up in the empty catch, so a failed click does
    	// nothing visible.
    	try {
    		
            // Only the send button is handled here. An invalid range gets an alert and nothing
            // else; a valid one gets a yes/no dialog.
            if(v == sendButton) {

            	// 開始日または終了日不正チェック
            	if (!isDateRangeValid()) {
            		
            		// アラート表示処理
            		alertBuilder = new AlertDialog.Builder(this);
            		alertBuilder.setTitle(getResources().getString(StringIds.date_range_error_title));
            		alertBuilder.setMessage(getResources().getString(StringIds.date_range_error_message));
            		// No listener is attached, so OK only closes the alert.
            		alertBuilder.setPositiveButton(StringIds.ok, null);
            		alertBuilder.show();
            		
            	} else {
            		
                	// 確認ダイアログをだし「はい」だったら次を続ける。
            		new AlertDialog.Builder(this)
            		.setTitle(getResources().getString(StringIds.send_confirm_title))
            		.setMessage(getResources().getString(StringIds.send_confirm_message))
            		.setPositiveButton(getResources().getString(StringIds.yes),
            				new DialogInterface.OnClickListener() {
            			@Override
            			public void onClick(DialogInterface dialog, int which){
            				// The upload starts only from the yes button. This runs on the UI
            				// thread, which shows the dialog and hands the work to the worker
            				// thread.
            				startSendThread();
            			}
            		})
            		.setNegativeButton(getResources().getString(StringIds.no), 
            				new DialogInterface.OnClickListener() {
            			@Override
            			public void onClick(DialogInterface dialog, int which){
            				// Cancel button does nothing.
            			}
            		})
            		.show();
                	
            	}
                
            }

        }
        catch(Exception ex ) {
        }
    	
    }
    
    @Override
    protected void onPause() {
    	
    	// Keeping the screen on ends when the activity pauses; a running send thread is not
    	// stopped here.
    	super.onPause();
    	
		// 画面表示維持解除
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
    }

	/**
	 * Encodes the weight list and uploads it in one call. A null or empty payload is a failure
	 * with "no send data..."; otherwise the return value and resultMsg[0] are whatever uploadData
	 * returns and writes. An exception becomes false with a message naming this method, so callers
	 * see only a boolean and the text in resultMsg[0].
	 */
	private boolean sendWeightData(ArrayList<WeightRecord> recs, String[] resultMsg) {
		
    	try {

    		String jsonData = UploadDataEncoder.encodeWeightData(recs);
    		// Returning here keeps an empty payload from being uploaded; run() prefixes this text
    		// with the category's send error.
    		if(jsonData == null  || jsonData == "") {
    			resultMsg[0] = "no send data...";
    			return false;
    		}

    		// Each send helper passes its own fixed second argument (5 here, 0 for glucose, 1 for
    		// meals, up to 17 for the second walk table). Every data upload passes 2 as the third,
    		// while the status reports pass 0 and 1.
    		return UploadDataEncoder.uploadData(jsonData, 5, 2, resultMsg);
    		
    	} catch(Exception ex) {
    		// The exception text replaces resultMsg[0], so run()'s error message names this
    		// method.
    		resultMsg[0] = "sendWeightData unexpected err!!. " + ex.getMessage();
    		return false;
    	}
		
	}

	/** 
	 * ダイアログデータ送信終了時の表示処理
	 */
	private void ShowDialogDataSendEnd() {

        // Success path: log line, completion dialog, then one row in the send log table. Failure
        // path: log and show resultMessage, then enable the send button.
        if(sendSucceeded) {
			logBuffer.append("\n" + getResources().getString(StringIds.send_complete_message));
	    	refreshLogView();
			new AlertDialog.Builder(SendKikan.this)
				.setTitle(StringIds.send_complete_title)
				.setMessage(StringIds.send_complete_message)
                .setPositiveButton(StringIds.ok, null)
				.show();
	    	// データ送受信ログの書き込み。
	    	try {
		    	// A failure writing this log row is only reported through AppState.logError; the
		    	// user still sees the success dialog.
		    	SvtLogEntry entry = new SvtLogEntry();
		    	// The table-name column receives the current timestamp from AppState.
		    	entry.setTableName(AppState.currentTimestamp());
		    	entry.setUserId(prefs.getString("svt_pref1_edt_user_id", ""));
		    	// serverHost is the address run() chose: either the configured IP or the derived
		    	// .1 address.
		    	entry.setIpAddr(UploadDataEncoder.serverHost);
		    	entry.setSendMode(SvtLogEntry.SEND_MODE_TWO);
		    	// Dates are stored as yyyymmdd text; for example, 2024, 3, 5 becomes 20240305. The
		    	// year is not padded.
		    	entry.setStartDate(String.valueOf(startYear) +
		    			String.format("%02d", startMonth) +
		    			String.format("%02d", startDay));
		    	entry.setEndDate(String.valueOf(endYear) +
		    			String.format("%02d", endMonth) +
		    			String.format("%02d", endDay));
		    	entry.setSendKbn(SvtLogEntry.SEND_KBN_DEFAULT);
		    	entry.insert(AppState.mainDb);
		    	
	    	} catch(Exception ex) {
	    		
	    		AppState.logError("SVTLog err! msg=" + ex.getMessage());
	    		
	    	}
	    	
        } else {
			// resultMessage already carries the failing phase's label and the server's or
			// exception's text.
			logBuffer.append("\n" + resultMessage);
	    	refreshLogView();
			new AlertDialog.Builder(SendKikan.this)
					.setTitle(StringIds.send_error_title)
					.setMessage(resultMessage)
	                .setPositiveButton(StringIds.ok, null)
					.show();
			// Enabled here only on the failure path; the success path leaves the button as it is.
			sendButton.setEnabled(true);
        }
		
		// 画面表示維持解除
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	/**
	 * 
	 * 血糖値測定記録のうち指定日の範囲内の記録を取得する。
	 * 
	 * @param recs
	 */
	private void loadGluRecords(ArrayList<SmbgRecord> recs) throws Exception {
		// Fills recs with glucose records in the chosen range. A false return from the loader
		// becomes an Exception without a message; run() catches it as a read failure and appends
		// the exception's message. The catch only rethrows.
		try {

	    	// 血糖値測定記録
	    	if (!new SmbgRecord().loadRecordsInDateRange(recs, startYear, startMonth, startDay,
	    			endYear, endMonth, endDay, true)) {
	            throw new Exception();
	    	}
    	} catch (Exception ex) {
    		throw ex;
    	}
		
	}

	/**
	 * Meal counterpart of loadGluRecords, reading through MealRecord.loadRangeFiltered with the
	 * same false-to-exception rule.
	 */
	private void loadMealRecords(ArrayList<MealRecord> recs) throws Exception {
		
		try {

	    	// 食事記録
	    	if (!new MealRecord().loadRangeFiltered(recs, startYear, startMonth, startDay,
	    			endYear, endMonth, endDay, true)) {
	            throw new Exception();
	    	}
    	} catch (Exception ex) {
    		throw ex;
    	}
		
	}

	/**
	 * Insulin loader; loadInRangeFull takes two flags after the dates instead of one, and a false
	 * return again becomes an exception.
	 */
	private void loadInsRecords(ArrayList<InsulinRecord> recs) throws Exception {

		try {

	    	// インスリン記録
	    	if (!new InsulinRecord().loadInRangeFull(recs, startYear, startMonth, startDay,
	    			endYear, endMonth, endDay, true, false)) {
	            throw new Exception();
	    	}
    	} catch (Exception ex) {
    		throw ex;
    	}
	}

	/**
	 * Event records in the date range, with the same false-to-exception rule.
	 */
	private void loadEventRecords(ArrayList<EventRecord> recs) throws Exception {
		try {

	    	// イベント記録
	    	if (!new EventRecord().loadListByDateRangeFiltered(recs, startYear, startMonth, startDay,
	    			endYear, endMonth, endDay, true)) {
	            throw new Exception();
	    	}
    	} catch (Exception ex) {
    		throw ex;
    	}
		
	}

	/**
	 * Blood pressure records in the date range; a false return aborts the run as a read error.
	 */
	private void loadBloodRecords(ArrayList<BloodPressureRecord> recs) throws Exception {
		try {

	    	// 血圧値測定記録
	    	if (!new BloodPressureRecord().loadRangeFiltered(recs, startYear, startMonth, startDay,
	    			endYear, endMonth, endDay, true)) {
	            throw new Exception();
	    	}
    	} catch (Exception ex) {
    		throw ex;
    	}
		
	}

	/**
	 * Weight records in the date range; the list is later sent whole by sendWeightData.
	 */
	private void loadWeightRecords(ArrayList<WeightRecord> recs) throws Exception {
		try {

	    	// 体重記録
	    	if (!new WeightRecord().loadRangeFiltered(recs, startYear, startMonth, startDay,
	    			endYear, endMonth, endDay, true)) {
	            throw new Exception();
	    	}
    	} catch (Exception ex) {
    		throw ex;
    	}
		
	}

	/**
	 * 
	 * 歩数計記録のうち指定日の範囲内の記録を取得する。
	 * 
	 * @param recs
	 */
	private void loadWalkRecords(ArrayList<WalkRecord> recs) {
		// Unlike the table loaders, this ignores any return value from WalkDbManager and declares
		// no checked exception. Only unchecked exceptions leave it, and run() reports those as a
		// read error.
		try {

    		WalkDbManager walkDbMgr = new WalkDbManager(this);

            // 歩数計記録
	    	walkDbMgr.getWalkDataRangeFiltered(recs, startYear, startMonth, startDay, 
	    			endYear, endMonth, endDay, true);
    	} catch (Exception ex) {
    		throw ex;
    	}
		
	}

	/**
	 * Second walk table, read with queryWalkData2 and handled like loadWalkRecords.
	 */
	private void loadWalk2Records(ArrayList<WalkRecord> recs) {
		try {

    		WalkDbManager walkDbMgr = new WalkDbManager(this);

            // 歩数計記録
	    	walkDbMgr.queryWalkData2(recs, startYear, startMonth, startDay, 
	    			endYear, endMonth, endDay, true);
    	} catch (Exception ex) {
    		throw ex;
    	}
		
	}

	/**
	 * 
	 * 眼底検査日記録のうち指定日の範囲内の記録を取得する。
	 * 
	 * @param recs
	 */
	private void loadEyeCheckRecords(ArrayList<EyeCheckRecord> recs) throws Exception {
		// The eye check loader takes no trailing flag, unlike most loaders here; a false return
		// still becomes an exception.
		try {

	    	// 眼科検査日記録
	    	if (!new EyeCheckRecord().loadByDateRange(recs,
	    			startYear, startMonth, startDay, endYear, endMonth, endDay)) {
	            throw new Exception();
	    	}
    	} catch (Exception ex) {
    		throw ex;
    	}
		
	}

	/**
	 * Foot vibration threshold records for the range, read with loadPeriod.
	 */
	private void loadFootVibRecords(ArrayList<VibrateRecord> recs) throws Exception {
		try {

	    	// 振動覚閾値記録
	    	if (!new VibrateRecord().loadPeriod(recs,
	    			startYear, startMonth, startDay, endYear, endMonth, endDay)) {
	            throw new Exception();
	    	}
    	} catch (Exception ex) {
    		throw ex;
    	}
		
	}

	/**
	 * Device memo records for the range, read with queryByDateRangeFiltered.
	 */
	private void loadMemoRecords(ArrayList<SmbgMemo> recs) throws Exception {
		try {

	    	// 機器メモ
	    	if (!new SmbgMemo().queryByDateRangeFiltered(recs,
	    			startYear, startMonth, startDay, endYear, endMonth, endDay, true)) {
	            throw new Exception();
	    	}
    	} catch (Exception ex) {
    		throw ex;
    	}
		
	}

	/**
	 * HbA1c records for the range, read with queryRange.
	 */
	private void loadHbA1cRecords(ArrayList<Hba1cRecord> recs) throws Exception {
		try {

	    	// HbA1c記録
	    	if (!new Hba1cRecord().queryRange(recs,
	    			startYear, startMonth, startDay, endYear, endMonth, endDay, true)) {
	            throw new Exception();
	    	}
    	} catch (Exception ex) {
    		throw ex;
    	}
		
	}

	/**
	 * The only category selected by sync datetime strings instead of y/m/d. formatDateTime builds
	 * the lower bound from the start day with 0 as its last argument and the upper bound from the
	 * end day with 1.
	 */
	private void loadTwoDaysRecords(ArrayList<TwoDaysEntry> recs) throws Exception {
		try {

	    	// ２日データ記録
	    	if (!new TwoDaysEntry().selectBySyncDatetimeRange(recs,
	    			UploadDataEncoder.formatDateTime(startYear, startMonth, startDay, 0),
	    			UploadDataEncoder.formatDateTime(endYear, endMonth, endDay, 1), true)) {
	            throw new Exception();
	    	}
    	} catch (Exception ex) {
    		throw ex;
    	}
		
	}

	/**
	 * Used by the two-day phase of run(); on true, run() updates each sent entry by its record id
	 * rather than by date range.
	 */
	private boolean sendTwoDaysData(ArrayList<TwoDaysEntry> twoDaysRecords, String[] resultMsg) {
		
    	try {

    		String jsonData = UploadDataEncoder.encodeTwoDaysData(twoDaysRecords);
    		if(jsonData == null  || jsonData == "") {
    			resultMsg[0] = "no send data...";
    			return false;
    		}

    		return UploadDataEncoder.uploadData(jsonData, 11, 2, resultMsg);
    		
    	} catch(Exception ex) {
    		resultMsg[0] = "send2DaysData unexpected err!!. " + ex.getMessage();
    		return false;
    	}
	}

	/**
	 * Sends basal patterns and their detail rows in one payload; infoRecords holds the detail rows
	 * that loadBasalRecords found by sync key.
	 */
	private boolean sendBasalData(ArrayList<BasalRecord2> basalRecords, 
			ArrayList<BasalInfo> infoRecords, String[] resultMsg) {
		
    	try {

    		String jsonData = UploadDataEncoder.encodeBasalData(basalRecords, infoRecords);
    		if(jsonData == null  || jsonData == "") {
    			resultMsg[0] = "no send data...";
    			return false;
    		}

    		return UploadDataEncoder.uploadData(jsonData, 12, 2, resultMsg);
    		
    	} catch(Exception ex) {
    		resultMsg[0] = "sendBasalData unexpected err!!. " + ex.getMessage();
    		return false;
    	}
		
	}
	
	/**
	 * Temporary basal changes; on true, run() calls BasalTempRecord.incrementDalvarenSend with no
	 * date range.
	 */
	private boolean sendBasalTmpData(ArrayList<BasalTempRecord> basalTmpRecords, String[] resultMsg) {
		
    	try {

    		String jsonData = UploadDataEncoder.encodeBasalTmpData(basalTmpRecords);
    		if(jsonData == null  || jsonData == "") {
    			resultMsg[0] = "no send data...";
    			return false;
    		}

    		return UploadDataEncoder.uploadData(jsonData, 14, 2, resultMsg);
    		
    	} catch(Exception ex) {
    		resultMsg[0] = "sendBasalTmpData unexpected err!!. " + ex.getMessage();
    		return false;
    	}
		
	}

	/**
	 * Blood pressure upload; on true, run() marks the blood pressure rows in the chosen range.
	 */
	private boolean sendBloodData(ArrayList<BloodPressureRecord> bloodRecords, String[] resultMsg) {
		
    	try {

    		String jsonData = UploadDataEncoder.encodeBloodData(bloodRecords);
    		if(jsonData == null  || jsonData == "") {
    			resultMsg[0] = "no send data...";
    			return false;
    		}

    		return UploadDataEncoder.uploadData(jsonData, 4, 2, resultMsg);
    		
    	} catch(Exception ex) {
    		resultMsg[0] = "sendBloodData unexpected err!!. " + ex.getMessage();
    		return false;
    	}
		
	}
	
	/**
	 * Part of the pump group in run(); a failure puts the bolus label into resultMessage.
	 */
	private boolean sendBolusData(ArrayList<BolusRecord> bolusRecords, String[] resultMsg) {
		
    	try {

    		String jsonData = UploadDataEncoder.encodeBolusData(bolusRecords);
    		if(jsonData == null  || jsonData == "") {
    			resultMsg[0] = "no send data...";
    			return false;
    		}

    		return UploadDataEncoder.uploadData(jsonData, 15, 2, resultMsg);
    		
    	} catch(Exception ex) {
    		resultMsg[0] = "sendBolusData unexpected err!!. " + ex.getMessage();
    		return false;
    	}
		
	}

	/**
	 * Event upload; on true, run() increments the send column for events in the range.
	 */
	private boolean sendEventData(ArrayList<EventRecord> eventRecords, String[] resultMsg) {
		
    	try {

    		String jsonData = UploadDataEncoder.encodeEventData(eventRecords);
    		if(jsonData == null  || jsonData == "") {
    			resultMsg[0] = "no send data...";
    			return false;
    		}

    		return UploadDataEncoder.uploadData(jsonData, 3, 2, resultMsg);
    		
    	} catch(Exception ex) {
    		resultMsg[0] = "sendEventData unexpected err!!. " + ex.getMessage();
    		return false;
    	}
		
	}
	
	/**
	 * Eye check upload; on true, run() calls EyeCheckRecord.markSentInRange for the chosen dates.
	 */
	private boolean sendEyeChkData(ArrayList<EyeCheckRecord> eyeRecords, String[] resultMsg) {
		
    	try {

    		String jsonData = UploadDataEncoder.encodeEyeChkData(eyeRecords);
    		if(jsonData == null  || jsonData == "") {
    			resultMsg[0] = "no send data...";
    			return false;
    		}

    		return UploadDataEncoder.uploadData(jsonData, 7, 2, resultMsg);
    		
    	} catch(Exception ex) {
    		resultMsg[0] = "sendEyeChkData unexpected err!!. " + ex.getMessage();
    		return false;
    	}
		
	}
	
	/**
	 * Foot vibration upload; on true, run() increments the send column over the period.
	 */
	private boolean sendFootVibData(ArrayList<VibrateRecord> vibRecords, String[] resultMsg) {
		
    	try {

    		String jsonData = UploadDataEncoder.encodeFootVibData(vibRecords);
    		if(jsonData == null  || jsonData == "") {
    			resultMsg[0] = "no send data...";
    			return false;
    		}

    		return UploadDataEncoder.uploadData(jsonData, 8, 2, resultMsg);
    		
    	} catch(Exception ex) {
    		resultMsg[0] = "sendFootVibData unexpected err!!. " + ex.getMessage();
    		return false;
    	}
		
	}
	
	/**
	 * Glucose upload with second argument 0; on true, run() calls
	 * SmbgRecord.markPendingInDateRange.
	 */
	private boolean sendGluData(ArrayList<SmbgRecord> gluRecords, String[] resultMsg) {
		
    	try {

    		String jsonData = UploadDataEncoder.encodeGluData(gluRecords);
    		if(jsonData == null  || jsonData == "") {
    			resultMsg[0] = "no send data...";
    			return false;
    		}

    		return UploadDataEncoder.uploadData(jsonData, 0, 2, resultMsg);
    		
    	} catch(Exception ex) {
    		resultMsg[0] = "sendGluData unexpected err!!. " + ex.getMessage();
    		return false;
    	}
		
	}
	
	/**
	 * HbA1c upload; on true, run() adds to the send column for the range through
	 * updateDalvarenSendRangeAdd10.
	 */
	private boolean sendHbA1cData(ArrayList<Hba1cRecord> HbA1cRecords, String[] resultMsg) {
		
    	try {

    		String jsonData = UploadDataEncoder.encodeHbA1cData(HbA1cRecords);
    		if(jsonData == null  || jsonData == "") {
    			resultMsg[0] = "no send data...";
    			return false;
    		}

    		return UploadDataEncoder.uploadData(jsonData, 10, 2, resultMsg);
    		
    	} catch(Exception ex) {
    		resultMsg[0] = "sendHbA1cData unexpected err!!. " + ex.getMessage();
    		return false;
    	}
		
	}
	
	/**
	 * Insulin upload; on true, run() calls InsulinRecord.bumpSendFlagsInDateRange.
	 */
	private boolean sendInsData(ArrayList<InsulinRecord> insRecords, String[] resultMsg) {
		
    	try {

    		String jsonData = UploadDataEncoder.encodeInsData(insRecords);
    		if(jsonData == null  || jsonData == "") {
    			resultMsg[0] = "no send data...";
    			return false;
    		}

    		return UploadDataEncoder.uploadData(jsonData, 2, 2, resultMsg);
    		
    	} catch(Exception ex) {
    		resultMsg[0] = "sendInsData unexpected err!!. " + ex.getMessage();
    		return false;
    	}
		
	}

	/**
	 * 食事データを5件ずつに分けて送信する。
	 */
	private boolean sendMealData(ArrayList<MealRecord> mealRecords, String[] resultMsg) {
		
    	try {
    		// sendRecords holds the group being built. sendCnt counts records in groups the server
    		// accepted, so it is a multiple of 5 until the tail goes out.
    		ArrayList<MealRecord> sendRecords = new ArrayList<MealRecord>();
    		int sendCnt = 0;
    		for (int i = 0 ; i < mealRecords.size(); i++) {
    			// A new list every fifth record, so each full group holds indices i-4 to i.
    			if (i % 5 == 0) {
    				sendRecords = new ArrayList<MealRecord>();
    			}
    			sendRecords.add(mealRecords.get(i));
    			// A group is uploaded when it reaches five records (i = 4, 9, 14, ...); i = 0
    			// never matches remainder 4 anyway. With 12 records, groups 0-4 and 5-9 go out
    			// here and sendCnt ends at 10.
    			if ((i > 0) && (i % 5 == 4)) {
    				String jsonData = UploadDataEncoder.encodeMealData(sendRecords);
    				if(jsonData == null  || jsonData == "") {
    	    			resultMsg[0] = "no send data...";
    	    			return false;
    	    		}
    				// A failed group stops the loop, and sendCnt still counts only the groups
    				// before it.
    				if (!UploadDataEncoder.uploadData(jsonData, 1, 2, resultMsg)) {
    					break;
    				}
    				sendCnt = i + 1;
            		// Clearing right after a successful group leaves an empty list if no record
            		// follows.
            		sendRecords.clear();
        		}
    		}
    		// When every record went out in the loop, no tail is left. When all full groups went
    		// out, the remaining 1 to 4 records are sent as a last group.
    		if (sendCnt == mealRecords.size()) {
        		// Exact multiple of five, for example 10 records with sendCnt 10. The record total
        		// replaces the server text in resultMsg[0], so run() logs it as the sent count.
        		resultMsg[0] = String.valueOf(mealRecords.size());
        		return true;
    		} else if (sendCnt == mealRecords.size() - mealRecords.size() % 5) {
				String jsonData = UploadDataEncoder.encodeMealData(sendRecords);
				if(jsonData == null  || jsonData == "") {
	    			resultMsg[0] = "no send data...";
	    			return false;
	    		}
				if (UploadDataEncoder.uploadData(jsonData, 1, 2, resultMsg)) {
					resultMsg[0] = String.valueOf(mealRecords.size());
					return true;
				}
    		}
    		// A number after "no=" in the server text is offset by sendCnt, the records already
    		// accepted. For example, a failure in the second group replying "no=3" reports no=8.
    		// If the text holds no such number, parsing throws, the empty catch keeps the server
    		// text, and false is returned.
    		try {
    			// 途中まで送信済みなので連番は返信内容から取得。
        		resultMsg[0] = 
        				getResources().getString(StringIds.meal_send_error) + "no=" + 
        				String.valueOf(sendCnt + 
        						Integer.parseInt(resultMsg[0].split("no=")[1]));
    		} catch(Exception ex){}
    		// Reached after a failed group, a failed tail upload, or a failed tail after all.
    		return false;
    	} catch(Exception ex) {
    		resultMsg[0] = "sendMealData unexpected err!!. " + ex.getMessage();
    		return false;
    	}
	}

	/**
	 * Device memo upload; on true, run() calls SmbgMemo.updateSendStatusInRange.
	 */
	private boolean sendMemoData(ArrayList<SmbgMemo> memoRecords, String[] resultMsg) {
		
    	try {

    		String jsonData = UploadDataEncoder.encodeMemoData(memoRecords);
    		if(jsonData == null  || jsonData == "") {
    			resultMsg[0] = "no send data...";
    			return false;
    		}

    		return UploadDataEncoder.uploadData(jsonData, 9, 2, resultMsg);
    		
    	} catch(Exception ex) {
    		resultMsg[0] = "sendMemoData unexpected err!!. " + ex.getMessage();
    		return false;
    	}
		
	}


	/**
	 * Pump stop upload, the last of the pump group. Its second argument, 16, is also the one
	 * sendStatusData passes.
	 */
	private boolean sendPompStopData(ArrayList<PompStopRecord> pompStopRecords, String[] resultMsg) {
		
    	try {

    		String jsonData = UploadDataEncoder.encodePumpStopData(pompStopRecords);
    		if(jsonData == null  || jsonData == "") {
    			resultMsg[0] = "no send data...";
    			return false;
    		}

    		return UploadDataEncoder.uploadData(jsonData, 16, 2, resultMsg);
    		
    	} catch(Exception ex) {
    		resultMsg[0] = "sendPompStopData unexpected err!!. " + ex.getMessage();
    		return false;
    	}
		
	}

	/**
	 * First walk table upload; on true, run() calls markWalkDataSent for the chosen range.
	 */
	private boolean sendWalkData(ArrayList<WalkRecord> walkRecords, String[] resultMsg) {
		
    	try {

    		String jsonData = UploadDataEncoder.encodeWalkData(walkRecords);
    		if(jsonData == null  || jsonData == "") {
    			resultMsg[0] = "no send data...";
    			return false;
    		}

    		return UploadDataEncoder.uploadData(jsonData, 6, 2, resultMsg);
    		
    	} catch(Exception ex) {
    		resultMsg[0] = "sendWalkData unexpected err!!. " + ex.getMessage();
    		return false;
    	}
		
	}

	/**
	 * Second walk table upload. When this returns false and resultMsg[0] equals the
	 * walk2_skip_response string, run() logs a skip instead of failing.
	 */
	private boolean sendWalk2Data(ArrayList<WalkRecord> walkRecords, String[] resultMsg) {
		
    	try {

    		String jsonData = UploadDataEncoder.encodeWalkData2(walkRecords);
    		if(jsonData == null  || jsonData == "") {
    			resultMsg[0] = "no send data...";
    			return false;
    		}

    		return UploadDataEncoder.uploadData(jsonData, 17, 2, resultMsg);
    		
    	} catch(Exception ex) {
    		resultMsg[0] = "sendWalkData2 unexpected err!!. " + ex.getMessage();
    		return false;
    	}
		
	}

	/**
	 * Sends an empty payload with second argument 16 and err as the third. run() calls it with 0
	 * before any data and with 1 after all data. The empty string goes straight to uploadData,
	 * without the no-data check the data helpers make.
	 */
	private boolean sendStatusData(String[] resultMsg, int err) {
		
    	try {
    		
    		return UploadDataEncoder.uploadData("", 16, err, resultMsg);
    		
    	} catch(Exception ex) {
    		resultMsg[0] = "sendStatusData unexpected err!!. " + ex.getMessage();
    		return false;
    	}
		
	}

	/**
	 * Two-step read: first the basal rows in the date range, then the BasalInfo rows whose sync
	 * keys match those rows' getSyncKeyDatetime values, one key per basal row in list order. With
	 * no basal rows the second query is skipped and biRecs stays empty.
	 */
	private void loadBasalRecords(ArrayList<BasalRecord2> bsRecs, ArrayList<BasalInfo> biRecs) throws Exception {

		try {

	    	// 基礎値記録
	    	if (!new BasalRecord2().loadDateRangeFiltered(bsRecs, startYear, startMonth, startDay, 
	    			endYear, endMonth, endDay, true)) {
	            throw new Exception();
	    	}
	    	
	    	// 基礎値詳細記録
	    	if (bsRecs.size() > 0) {
	        	String[] key = new String[bsRecs.size()];
		    	for (int i = 0 ; i < bsRecs.size() ; i ++) {
		    		key[i] = bsRecs.get(i).getSyncKeyDatetime();
		    	}
		    	if(!new BasalInfo().loadBySyncKeys(biRecs, key)) {
		            throw new Exception();
		    	}
	    	}
    	} catch (Exception ex) {
    		throw ex;
    	}

	}

	/**
	 * Temporary basal records for the range; part of the pump group's single read phase.
	 */
	private void loadBasalTmpRecords(ArrayList<BasalTempRecord> recs) throws Exception {

		try {

	    	// 基礎値一時変更記録
	    	if (!new BasalTempRecord().loadDateRangeFiltered(recs, startYear, startMonth, startDay, 
	    			endYear, endMonth, endDay, true)) {
	            throw new Exception();
	    	}
    	} catch (Exception ex) {
    		throw ex;
    	}

	}

	/**
	 * Bolus records for the range, read with queryRangeFiltered.
	 */
	private void loadBolusRecords(ArrayList<BolusRecord> recs) throws Exception {

		try {

	    	// ボーラス記録
	    	if (!new BolusRecord().queryRangeFiltered(recs, startYear, startMonth, startDay, 
	    			endYear, endMonth, endDay, true)) {
	            throw new Exception();
	    	}
    	} catch (Exception ex) {
    		throw ex;
    	}

	}

	/**
	 * Pump stop records for the range, read with queryInRange.
	 */
	private void loadPompStopRecords(ArrayList<PompStopRecord> recs) throws Exception {

		try {

	    	// ポンプ停止記録
	    	if (!new PompStopRecord().queryInRange(recs, startYear, startMonth, startDay, 
	    			endYear, endMonth, endDay, true)) {
	            throw new Exception();
	    	}
    	} catch (Exception ex) {
    		throw ex;
    	}

	}

	/**
	 * Marks walk rows in the chosen range as uploaded by adding 10 to DALVAREN_SEND for rows still
	 * at 0 or 1. They become 10 or 11 and no longer match this WHERE clause on a later run. The
	 * statement goes through WalkDbManager.execRaw, and any exception is caught and ignored.
	 */
	private void markWalkDataSent(SQLiteDatabase db,
			int fromYear, int fromMonth, int fromDay, 
			int toYear, int toMonth, int toDay) {
	    	
    	WalkDbManager walkDbMgr = new WalkDbManager(this);
    	try {
			
			String orgSql = "";
	        int searchDatetime;
	    	// Date bound as yyyymmdd: 2024, 3, 5 gives 2024*10000 + 3*100 + 5 = 20240305, compared
	    	// with ENTRY_DATE as a quoted string.
	    	searchDatetime = fromYear * 10000 +
	    	fromMonth * 100 + fromDay;

	    	orgSql += "UPDATE T_WALK_DATA ";
	    	orgSql += "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
	    	orgSql += " WHERE (DALVAREN_SEND = 0 ";
	    	orgSql += "   OR   DALVAREN_SEND = 1) ";
	    	// 開始日
	    	orgSql += " AND ( ENTRY_DATE >= ";
	    	orgSql += " '" + searchDatetime + "' ";
	    	// 終了日
	    	searchDatetime = toYear * 10000 + toMonth * 100 + toDay;
	    	// The upper bound is built the same way from the end date. Both bounds use >= and <=,
	    	// so the end day itself is included.
	    	orgSql += "   AND ENTRY_DATE <= ";
	    	orgSql += " '" + searchDatetime + "') ";

			walkDbMgr.execRaw(orgSql);

    	} catch (Exception ex) { 
    		ex.getMessage();
    	}
		
	}

	/**
	 * Same update as markWalkDataSent, applied to T_WALK_DATA2 after sendWalk2Data succeeds.
	 */
	private void markWalkData2Sent(SQLiteDatabase db,
			int fromYear, int fromMonth, int fromDay, 
			int toYear, int toMonth, int toDay) {
	    	
    	WalkDbManager walkDbMgr = new WalkDbManager(this);
    	try {
			
			String orgSql = "";
	        int searchDatetime;
	    	searchDatetime = fromYear * 10000 +
	    	fromMonth * 100 + fromDay;

	    	orgSql += "UPDATE T_WALK_DATA2 ";
	    	orgSql += "   SET DALVAREN_SEND = DALVAREN_SEND + 10 ";
	    	orgSql += " WHERE (DALVAREN_SEND = 0 ";
	    	orgSql += "   OR   DALVAREN_SEND = 1) ";
	    	// 開始日
	    	orgSql += " AND ( ENTRY_DATE >= ";
	    	orgSql += " '" + searchDatetime + "' ";
	    	// 終了日
	    	searchDatetime = toYear * 10000 + toMonth * 100 + toDay;
	    	orgSql += "   AND ENTRY_DATE <= ";
	    	orgSql += " '" + searchDatetime + "') ";

			walkDbMgr.execRaw(orgSql);

    	} catch (Exception ex) { 
    		ex.getMessage();
    	}
	            	
    }

	
	/**
	 * 送信実行スレッド起動
	 */
	private void startSendThread() {

		// ダイアログ表示
		
		try {

			// The dialog is modal and not cancelable, so it stays until run() dismisses it at the
			// end; its maximum is progressMax.
			progressDialog = new ProgressDialog(this);
	    	progressDialog.setTitle(StringIds.send_progress_title);
	    	progressDialog.setMessage(getResources().getString(StringIds.send_progress_initial));
	    	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	    	progressDialog.setMax(progressMax);
	    	progressDialog.setCancelable(false);
	    	progressDialog.show();
	    	
	    	// The worker runs this activity's run(). An exception while showing the dialog or
	    	// starting the thread ends up in the empty catch.
	    	sendThread = new Thread(this);
	    	sendThread.start();
		
		} catch (Exception ex) {
			
		}

	}

	@Override
	public void run() {
		
		try {
			
			// Assumed true until a phase fails; the final block sets it from wifiOk.
			sendSucceeded = true;

			// wifiOk starts as the Wi-Fi check result, then acts as the continue flag for every
			// later phase. Each phase runs only while it is true, and the first failure clears it,
			// so all remaining phases, including the end report, are skipped.
			boolean wifiOk = false;

			// Filled by fillWifiInfo with five slots: 0 SSID, 1 dotted IP, 2 the .1 address of the
			// same /24, 3 MAC, 4 signal text.
			String[] wifiInfo = new String[5]; 
			// One-slot out parameter shared by every send helper; each call overwrites the
			// previous server text.
			String[] resultMsg = new String[1];
			
			// One list per category. Each is filled by its loader and stays empty when its phase
			// is skipped.
			ArrayList<SmbgRecord> gluRecords = new ArrayList<SmbgRecord>();
			ArrayList<MealRecord> mealRecords = new ArrayList<MealRecord>();
			ArrayList<InsulinRecord> insRecords = new ArrayList<InsulinRecord>();
			ArrayList<EventRecord> eventRecords = new ArrayList<EventRecord>();
			ArrayList<BloodPressureRecord> bloodRecords = new ArrayList<BloodPressureRecord>();
			ArrayList<WeightRecord> weRecords = new ArrayList<WeightRecord>();
            ArrayList<WalkRecord> walkRecords = new ArrayList<WalkRecord>();
            ArrayList<WalkRecord> walkRecords2 = new ArrayList<WalkRecord>();
			ArrayList<EyeCheckRecord> eyeChkRecords = new ArrayList<EyeCheckRecord>();
			ArrayList<VibrateRecord> footVibRecords = new ArrayList<VibrateRecord>();
			ArrayList<SmbgMemo> memoRecords = new ArrayList<SmbgMemo>();
			ArrayList<Hba1cRecord> HbA1cRecords = new ArrayList<Hba1cRecord>();
			ArrayList<TwoDaysEntry> twoDaysRecords = new ArrayList<TwoDaysEntry>();
            ArrayList<BasalRecord2> basalRecords = new ArrayList<BasalRecord2>();
            ArrayList<BasalInfo> infoRecords = new ArrayList<BasalInfo>();
            ArrayList<BasalTempRecord> basalTmpRecords = new ArrayList<BasalTempRecord>();
            ArrayList<BolusRecord> bolusRecords = new ArrayList<BolusRecord>();
            ArrayList<PompStopRecord> pompStopRecords = new ArrayList<PompStopRecord>();
        	
        	// A new buffer for each run, so the log shows only this attempt.
        	logBuffer = new StringBuffer();
        	logBuffer.append(getResources().getString(StringIds.send_log_header));
        	// Message 2 asks the UI thread to redraw the log; one follows nearly every append in
        	// this method.
        	messageHandler.sendEmptyMessage(2);
	    	
	    	// データ送信日時の設定。
	    	java.text.DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
	    	// Local time at the start of the run, for example 20240305142530.
	    	timeStamp = String.valueOf(df.format(new Date()));
	    	logBuffer.append("\n" + getResources().getString(StringIds.send_datetime_label) + timeStamp);
	    	messageHandler.sendEmptyMessage(2);
	    	
	    	// Upload identity goes onto UploadDataEncoder's static fields before any upload call
	    	// in this run: the run stamp, the patient id, and the login id and password from
	    	// preferences (empty when unset).
	    	UploadDataEncoder.dlId = timeStamp;
	    	UploadDataEncoder.patientId = prefs.getString("svt_pref1_edt_user_id", "");
	    	UploadDataEncoder.userId = prefs.getString("prefeSMBGLoginID", "");
	    	UploadDataEncoder.userPassword = prefs.getString("prefeSMBGLoginPassword", "");
	    	
	    	// Counter back to 0, so this run's steps start at 1.
	    	resetProgress();

			logBuffer.append("\n" + getResources().getString(StringIds.wifi_check_label));
	    	messageHandler.sendEmptyMessage(2);
			// Wi-Fi must be enabled and report a non-empty SSID. Either failure sets its own error
			// text and leaves wifiOk false.
			if (!isWifiEnabled()) {
				resultMessage = getResources().getString(StringIds.wifi_disabled_error);
				logBuffer.append(" " + getResources().getString(StringIds.result_ng));
				messageHandler.sendEmptyMessage(2);
	        } else {
	        	// WiFi接続情報の取得
	        	fillWifiInfo(wifiInfo);
	        	if (!wifiInfo[0].equals("")) {
	        		logBuffer.append(" " + getResources().getString(StringIds.result_ok) +
	        				"(ssid=" + wifiInfo[0] + ",ip=" + wifiInfo[2] + "," + wifiInfo[4] +")");
	        		messageHandler.sendEmptyMessage(2);
	        		UploadDataEncoder.serverHost = PreferenceManager.getDefaultSharedPreferences(this)
	        				.getString("svt_pref1_edt_user_ip", "").equals("") ?
	        						wifiInfo[2] : 
	        					PreferenceManager.getDefaultSharedPreferences(this)
	        						.getString("svt_pref1_edt_user_ip", "");
	        		logBuffer.append("\n access ip:" + UploadDataEncoder.serverHost);
	        		messageHandler.sendEmptyMessage(2);
	        		wifiOk = true;
	        		resultMessage = "";
	        	} else{
	        		resultMessage = getResources().getString(StringIds.wifi_not_connected_error);
	        		logBuffer.append(" " + getResources().getString(StringIds.result_ng));
	        		messageHandler.sendEmptyMessage(2);
	        	}
	        }
			
			if (wifiOk) {
				// Start status report: the first step of the bar, then sendStatusData with 0. A
				// failure stops every data phase.
				progressDialog.setProgress(nextProgressStep());
				progressMessage = getResources().getString(StringIds.start_status_label);
		    	messageHandler.sendEmptyMessage(1);
				logBuffer.append("\n" + 
						getResources().getString(StringIds.start_status_label));
		    	messageHandler.sendEmptyMessage(2);
		    	if (sendStatusData(resultMsg, 0)) {
    				logBuffer.append(" " + 
    						getResources().getString(StringIds.result_ok));
    		    	messageHandler.sendEmptyMessage(2);
		    	} else {
	        		resultMessage = getResources().getString(StringIds.start_status_error) +
	        				resultMsg[0];
	        		wifiOk = false;
	        	}
		    	
			}
			
			// 履歴
			String strProgress = getResources().getString(StringIds.glucose_label);
			// Read phase: one step, progress text through message 1, log line through message 2,
			// then the loader. An exception stops the run with the read error plus the exception's
			// message.
			if (wifiOk) {
				// 血糖値測定データの読み込み
				progressDialog.setProgress(nextProgressStep());
				progressMessage = strProgress + getResources().getString(StringIds.reading_progress);
		    	messageHandler.sendEmptyMessage(1);
				logBuffer.append("\n" + 
						strProgress + getResources().getString(StringIds.reading_log));
		    	messageHandler.sendEmptyMessage(2);
				try {
					loadGluRecords(gluRecords);
					logBuffer.append(" " + String.valueOf(gluRecords.size()) + 
							getResources().getString(StringIds.record_count_unit));
			    	messageHandler.sendEmptyMessage(2);
				} catch (Exception ex) {
		        	resultMessage = strProgress +
		        			getResources().getString(StringIds.read_error) + ex.getMessage();
		        	wifiOk = false;
				}
			}
			
			// Send phase: it uploads only when there are records, and otherwise just advances the
			// bar. Each category therefore moves the bar by two in a run without failures.
			if (wifiOk) {
				// 血糖値測定データの送信
				if (gluRecords.size() > 0) {
					progressDialog.setProgress(nextProgressStep());
					progressMessage = strProgress + getResources().getString(StringIds.sending_progress);
			    	messageHandler.sendEmptyMessage(1);
					logBuffer.append("\n" + 
							strProgress + getResources().getString(StringIds.sending_log));
			    	messageHandler.sendEmptyMessage(2);
					if (sendGluData(gluRecords, resultMsg)) {
						// 履歴送信済みデータの更新
        				logBuffer.append(" " + resultMsg[0] + 
        								getResources().getString(StringIds.record_count_unit) + 
        						getResources().getString(StringIds.sent_suffix));
        		    	messageHandler.sendEmptyMessage(2);
						// Rows in the chosen range are marked only after the server accepted the
						// upload.
						SmbgRecord.markPendingInDateRange(AppState.mainDb,
								startYear, startMonth, startDay, endYear, endMonth, endDay);
						
					} else {
		        		resultMessage = strProgress +
		        				getResources().getString(StringIds.send_error) +
		        				resultMsg[0];
		        		wifiOk = false;
					}
				} else {
					progressDialog.setProgress(nextProgressStep());
				}
			}

			// The meal phase has the same read-then-send shape. sendMealData splits its upload
			// into groups of five, and the logged count is the record total that helper returns.
			strProgress = getResources().getString(StringIds.meal_label);
			if (wifiOk) {
				// 食事データの読み込み
				progressDialog.setProgress(nextProgressStep());
				progressMessage = strProgress + getResources().getString(StringIds.reading_progress);
		    	messageHandler.sendEmptyMessage(1);
				logBuffer.append("\n" + 
						strProgress + getResources().getString(StringIds.reading_log));
		    	messageHandler.sendEmptyMessage(2);
				try {
					loadMealRecords(mealRecords);
					logBuffer.append(" " + String.valueOf(mealRecords.size()) + 
							getResources().getString(StringIds.record_count_unit));
			    	messageHandler.sendEmptyMessage(2);
				} catch (Exception ex) {
		        	resultMessage = strProgress +
		        			getResources().getString(StringIds.read_error) + ex.getMessage();
		        	wifiOk = false;
				}
			}
			
			if (wifiOk) {
				// 食事データの送信
				if (mealRecords.size() > 0) {
					progressDialog.setProgress(nextProgressStep());
					progressMessage = strProgress + getResources().getString(StringIds.sending_progress);
			    	messageHandler.sendEmptyMessage(1);
					logBuffer.append("\n" + 
							strProgress + getResources().getString(StringIds.sending_log));
			    	messageHandler.sendEmptyMessage(2);
					if (sendMealData(mealRecords, resultMsg)) {
						// 履歴送信済みデータの更新
        				logBuffer.append(" " + resultMsg[0] +  
        								getResources().getString(StringIds.record_count_unit) + 
        						getResources().getString(StringIds.sent_suffix));
        		    	messageHandler.sendEmptyMessage(2);
						// Meal rows in the range are advanced only after every group went out; a
						// partial send marks none of them.
						MealRecord.advanceStatusInDateRange(AppState.mainDb,
								startYear, startMonth, startDay, endYear, endMonth, endDay);
					} else {
		        		resultMessage = strProgress +
		        				getResources().getString(StringIds.send_error) +
		        				resultMsg[0];
		        		wifiOk = false;
					}
				} else {
					progressDialog.setProgress(nextProgressStep());
				}
			}
			
			// Insulin phase; the loader passes two flags, and the marking call runs only after a
			// successful upload.
			strProgress = getResources().getString(StringIds.insulin_label);
			if (wifiOk) {
				// インスリンデータの読み込み
				progressDialog.setProgress(nextProgressStep());
				progressMessage = strProgress + getResources().getString(StringIds.reading_progress);
		    	messageHandler.sendEmptyMessage(1);
				logBuffer.append("\n" + 
						strProgress + getResources().getString(StringIds.reading_log));
		    	messageHandler.sendEmptyMessage(2);
				try {
					loadInsRecords(insRecords);
					logBuffer.append(" " + String.valueOf(insRecords.size()) + 
							getResources().getString(StringIds.record_count_unit));
			    	messageHandler.sendEmptyMessage(2);
				} catch (Exception ex) {
		        	resultMessage = strProgress +
		        			getResources().getString(StringIds.read_error) + ex.getMessage();
		        	wifiOk = false;
				}
			}
			
			if (wifiOk) {
				// インスリンデータの送信
				if (insRecords.size() > 0) {
					progressDialog.setProgress(nextProgressStep());
					progressMessage = strProgress + getResources().getString(StringIds.sending_progress);
			    	messageHandler.sendEmptyMessage(1);
					logBuffer.append("\n" + 
							strProgress + getResources().getString(StringIds.sending_log));
			    	messageHandler.sendEmptyMessage(2);
					if (sendInsData(insRecords, resultMsg)) {
						// 履歴送信済みデータの更新
        				logBuffer.append(" " + resultMsg[0] +  
        								getResources().getString(StringIds.record_count_unit) + 
        						getResources().getString(StringIds.sent_suffix));
        		    	messageHandler.sendEmptyMessage(2);
						InsulinRecord.bumpSendFlagsInDateRange(AppState.mainDb,
								startYear, startMonth, startDay, endYear, endMonth, endDay);
					} else {
		        		resultMessage = strProgress +
		        				getResources().getString(StringIds.send_error) +
		        				resultMsg[0];
		        		wifiOk = false;
					}
				} else {
					progressDialog.setProgress(nextProgressStep());
				}
			}
			
			// Event phase, same read-then-send shape as glucose.
			strProgress = getResources().getString(StringIds.event_label);
			if (wifiOk) {
				// イベントデータの読み込み
				progressDialog.setProgress(nextProgressStep());
				progressMessage = strProgress + getResources().getString(StringIds.reading_progress);
		    	messageHandler.sendEmptyMessage(1);
				logBuffer.append("\n" + 
						strProgress + getResources().getString(StringIds.reading_log));
		    	messageHandler.sendEmptyMessage(2);
				try {
					loadEventRecords(eventRecords);
					logBuffer.append(" " + String.valueOf(eventRecords.size()) + 
							getResources().getString(StringIds.record_count_unit));
			    	messageHandler.sendEmptyMessage(2);
				} catch (Exception ex) {
		        	resultMessage = strProgress +
		        			getResources().getString(StringIds.read_error) + ex.getMessage();
		        	wifiOk = false;
				}
			}
			
			if (wifiOk) {
				// イベントデータの送信
				if (eventRecords.size() > 0) {
					progressDialog.setProgress(nextProgressStep());
					progressMessage = strProgress + getResources().getString(StringIds.sending_progress);
			    	messageHandler.sendEmptyMessage(1);
					logBuffer.append("\n" + 
							strProgress + getResources().getString(StringIds.sending_log));
			    	messageHandler.sendEmptyMessage(2);
					if (sendEventData(eventRecords, resultMsg)) {
						// 履歴送信済みデータの更新
        				logBuffer.append(" " + resultMsg[0] +  
        								getResources().getString(StringIds.record_count_unit) + 
        						getResources().getString(StringIds.sent_suffix));
        		    	messageHandler.sendEmptyMessage(2);
						EventRecord.incrementDalvarenSendInRange(AppState.mainDb,
								startYear, startMonth, startDay, endYear, endMonth, endDay);
					} else {
		        		resultMessage = strProgress +
		        				getResources().getString(StringIds.send_error) +
		        				resultMsg[0];
		        		wifiOk = false;
					}
				} else {
					progressDialog.setProgress(nextProgressStep());
				}
			}

			// Blood pressure phase, same shape; marking uses markDalvarenSendRangeAll over the
			// chosen dates.
			strProgress = getResources().getString(StringIds.blood_pressure_label);
			if (wifiOk) {
				// 血圧測定データの読み込み
				progressDialog.setProgress(nextProgressStep());
				progressMessage = strProgress + getResources().getString(StringIds.reading_progress);
		    	messageHandler.sendEmptyMessage(1);
				logBuffer.append("\n" + 
						strProgress + getResources().getString(StringIds.reading_log));
		    	messageHandler.sendEmptyMessage(2);
				try {
					loadBloodRecords(bloodRecords);
					logBuffer.append(" " + String.valueOf(bloodRecords.size()) + 
							getResources().getString(StringIds.record_count_unit));
			    	messageHandler.sendEmptyMessage(2);
				} catch (Exception ex) {
		        	resultMessage = strProgress +
		        			getResources().getString(StringIds.read_error) + ex.getMessage();
		        	wifiOk = false;
				}
			}
			
			if (wifiOk) {
				// 血圧測定データの送信
				if (bloodRecords.size() > 0) {
					progressDialog.setProgress(nextProgressStep());
					progressMessage = strProgress + getResources().getString(StringIds.sending_progress);
			    	messageHandler.sendEmptyMessage(1);
					logBuffer.append("\n" + 
							strProgress + getResources().getString(StringIds.sending_log));
			    	messageHandler.sendEmptyMessage(2);
					if (sendBloodData(bloodRecords, resultMsg)) {
						// 履歴送信済みデータの更新
        				logBuffer.append(" " + resultMsg[0] +  
        								getResources().getString(StringIds.record_count_unit) + 
        						getResources().getString(StringIds.sent_suffix));
        		    	messageHandler.sendEmptyMessage(2);
						BloodPressureRecord.markDalvarenSendRangeAll(AppState.mainDb,
								startYear, startMonth, startDay, endYear, endMonth, endDay);
					} else {
		        		resultMessage = strProgress +
		        				getResources().getString(StringIds.send_error) +
		        				resultMsg[0];
		        		wifiOk = false;
					}
				} else {
					progressDialog.setProgress(nextProgressStep());
				}
			}

			// Weight phase, same shape; marking increments the send column for the range.
			strProgress = getResources().getString(StringIds.weight_label);
			if (wifiOk) {
				// 体重測定データの読み込み
				progressDialog.setProgress(nextProgressStep());
				progressMessage = strProgress + getResources().getString(StringIds.reading_progress);
		    	messageHandler.sendEmptyMessage(1);
				logBuffer.append("\n" + 
						strProgress + getResources().getString(StringIds.reading_log));
		    	messageHandler.sendEmptyMessage(2);
				try {
					loadWeightRecords(weRecords);
					logBuffer.append(" " + String.valueOf(weRecords.size()) + 
							getResources().getString(StringIds.record_count_unit));
			    	messageHandler.sendEmptyMessage(2);
				} catch (Exception ex) {
		        	resultMessage = strProgress +
		        			getResources().getString(StringIds.read_error) + ex.getMessage();
		        	wifiOk = false;
				}
			}
			
			if (wifiOk) {
				// 体重測定データの送信
				if (weRecords.size() > 0) {
					progressDialog.setProgress(nextProgressStep());
					progressMessage = strProgress + getResources().getString(StringIds.sending_progress);
			    	messageHandler.sendEmptyMessage(1);
					logBuffer.append("\n" + 
							strProgress + getResources().getString(StringIds.sending_log));
			    	messageHandler.sendEmptyMessage(2);
					if (sendWeightData(weRecords, resultMsg)) {
						// 履歴送信済みデータの更新
        				logBuffer.append(" " + resultMsg[0] +  
        								getResources().getString(StringIds.record_count_unit) + 
        						getResources().getString(StringIds.sent_suffix));
        		    	messageHandler.sendEmptyMessage(2);
						WeightRecord.incrementDalvarenSendRange(AppState.mainDb,
								startYear, startMonth, startDay, endYear, endMonth, endDay);
					} else {
		        		resultMessage = strProgress +
		        				getResources().getString(StringIds.send_error) +
		        				resultMsg[0];
		        		wifiOk = false;
					}
				} else {
					progressDialog.setProgress(nextProgressStep());
				}
			}
			
			// Walk data come from WalkDbManager rather than the main database, and marking goes
			// through markWalkDataSent.
			strProgress = getResources().getString(StringIds.walk_label);
			if (wifiOk) {
				// 歩数計送信データの読み込み
				progressDialog.setProgress(nextProgressStep());
				progressMessage = strProgress + getResources().getString(StringIds.reading_progress);
		    	messageHandler.sendEmptyMessage(1);
				logBuffer.append("\n" + 
						strProgress + getResources().getString(StringIds.reading_log));
		    	messageHandler.sendEmptyMessage(2);
				try {
					loadWalkRecords(walkRecords);
					logBuffer.append(" " + String.valueOf(walkRecords.size()) + 
							getResources().getString(StringIds.record_count_unit));
			    	messageHandler.sendEmptyMessage(2);
				} catch (Exception ex) {
		        	resultMessage = strProgress +
		        			getResources().getString(StringIds.read_error) + ex.getMessage();
		        	wifiOk = false;
				}
			}
			
			if (wifiOk) {
				// 歩数計送信データの送信
				if (walkRecords.size() > 0) {
					progressDialog.setProgress(nextProgressStep());
					progressMessage = strProgress + getResources().getString(StringIds.sending_progress);
			    	messageHandler.sendEmptyMessage(1);
					logBuffer.append("\n" + 
							strProgress + getResources().getString(StringIds.sending_log));
			    	messageHandler.sendEmptyMessage(2);
					if (sendWalkData(walkRecords, resultMsg)) {
						// 履歴送信済みデータの更新
        				logBuffer.append(" " + resultMsg[0] +  
        								getResources().getString(StringIds.record_count_unit) + 
        						getResources().getString(StringIds.sent_suffix));
        		    	messageHandler.sendEmptyMessage(2);
        		    	// アップロード済に変更。
        		    	markWalkDataSent(AppState.mainDb,
        		    			startYear, startMonth, startDay, endYear, endMonth, endDay);
					} else {
		        		resultMessage = strProgress +
		        				getResources().getString(StringIds.send_error) +
		        				resultMsg[0];
		        		wifiOk = false;
					}
				} else {
					progressDialog.setProgress(nextProgressStep());
				}
			}
			
			// Second walk table phase. Unlike the others, one specific server reply counts as a
			// skip rather than a failure.
			strProgress = getResources().getString(StringIds.walk2_label);
			if (wifiOk) {
				// 歩数計2送信データの読み込み
				progressDialog.setProgress(nextProgressStep());
				progressMessage = strProgress + getResources().getString(StringIds.reading_progress);
		    	messageHandler.sendEmptyMessage(1);
				logBuffer.append("\n" + 
						strProgress + getResources().getString(StringIds.reading_log));
		    	messageHandler.sendEmptyMessage(2);
				try {
					loadWalk2Records(walkRecords2);
					logBuffer.append(" " + String.valueOf(walkRecords2.size()) + 
							getResources().getString(StringIds.record_count_unit));
			    	messageHandler.sendEmptyMessage(2);
				} catch (Exception ex) {
		        	resultMessage = strProgress +
		        			getResources().getString(StringIds.read_error) + ex.getMessage();
		        	wifiOk = false;
				}
			}

			if (wifiOk) {
				// 歩数計2送信データ送信
				if (walkRecords2.size() > 0) {
					progressDialog.setProgress(nextProgressStep());
					progressMessage = strProgress + getResources().getString(StringIds.sending_progress);
			    	messageHandler.sendEmptyMessage(1);
					logBuffer.append("\n" + 
							strProgress + getResources().getString(StringIds.sending_log));
			    	messageHandler.sendEmptyMessage(2);
					if (sendWalk2Data(walkRecords2, resultMsg)) {
						// 履歴送信済みデータの更新
        				logBuffer.append(" " + resultMsg[0] +  
        								getResources().getString(StringIds.record_count_unit) + 
        						getResources().getString(StringIds.sent_suffix));
        		    	messageHandler.sendEmptyMessage(2);
        		    	// アップロード済に変更。
        		    	markWalkData2Sent(AppState.mainDb,
        		    			startYear, startMonth, startDay, endYear, endMonth, endDay);
					} else {
		        		// The walk2_skip_response reply is not fatal: the log notes a skip, wifiOk
		        		// stays true and the rows stay unmarked.
		        		if (!resultMsg[0].equals(getResources().getString(StringIds.walk2_skip_response))) {
			        		resultMessage = strProgress +
			        				getResources().getString(StringIds.send_error) +
			        				resultMsg[0];
			        		wifiOk = false;
		        		} else {
	        				logBuffer.append(" " + 
	        						getResources().getString(StringIds.walk2_skipped));
	        		    	messageHandler.sendEmptyMessage(2);
		        		}
					}
				} else {
					progressDialog.setProgress(nextProgressStep());
				}
			}

			// Eye check phase, same read-then-send shape.
			strProgress = getResources().getString(StringIds.eye_check_label);
			if (wifiOk) {
				// 眼底検査データの読み込み
				progressDialog.setProgress(nextProgressStep());
				progressMessage = strProgress + getResources().getString(StringIds.reading_progress);
		    	messageHandler.sendEmptyMessage(1);
				logBuffer.append("\n" + 
						strProgress + getResources().getString(StringIds.reading_log));
		    	messageHandler.sendEmptyMessage(2);
				try {
					loadEyeCheckRecords(eyeChkRecords);
					logBuffer.append(" " + String.valueOf(eyeChkRecords.size()) + 
							getResources().getString(StringIds.record_count_unit));
			    	messageHandler.sendEmptyMessage(2);
				} catch (Exception ex) {
		        	resultMessage = strProgress +
		        			getResources().getString(StringIds.read_error) + ex.getMessage();
		        	wifiOk = false;
				}
			}
			
			if (wifiOk) {
				// 眼底検査データの送信
				if (eyeChkRecords.size() > 0) {
					progressDialog.setProgress(nextProgressStep());
					progressMessage = strProgress + getResources().getString(StringIds.sending_progress);
			    	messageHandler.sendEmptyMessage(1);
					logBuffer.append("\n" + 
							strProgress + getResources().getString(StringIds.sending_log));
			    	messageHandler.sendEmptyMessage(2);
					if (sendEyeChkData(eyeChkRecords, resultMsg)) {
						// 履歴送信済みデータの更新
        				logBuffer.append(" " + resultMsg[0] +  
        								getResources().getString(StringIds.record_count_unit) + 
        						getResources().getString(StringIds.sent_suffix));
        		    	messageHandler.sendEmptyMessage(2);
						EyeCheckRecord.markSentInRange(AppState.mainDb,
								startYear, startMonth, startDay, endYear, endMonth, endDay);
					} else {
		        		resultMessage = strProgress +
		        				getResources().getString(StringIds.send_error) +
        						resultMsg[0];
		        		wifiOk = false;
					}
				} else {
					progressDialog.setProgress(nextProgressStep());
				}
			}
			
			// Foot vibration phase, same read-then-send shape.
			strProgress = getResources().getString(StringIds.foot_vibration_label);
			if (wifiOk) {
				// 振動覚閾値の読み込み
				progressDialog.setProgress(nextProgressStep());
				progressMessage = strProgress + getResources().getString(StringIds.reading_progress);
		    	messageHandler.sendEmptyMessage(1);
				logBuffer.append("\n" + 
						strProgress + getResources().getString(StringIds.reading_log));
		    	messageHandler.sendEmptyMessage(2);
				try {
					loadFootVibRecords(footVibRecords);
					logBuffer.append(" " + String.valueOf(footVibRecords.size()) + 
							getResources().getString(StringIds.record_count_unit));
			    	messageHandler.sendEmptyMessage(2);
				} catch (Exception ex) {
		        	resultMessage = strProgress +
		        			getResources().getString(StringIds.read_error) + ex.getMessage();
		        	wifiOk = false;
				}
			}
			
			if (wifiOk) {
				// 振動覚閾値の送信
				if (footVibRecords.size() > 0) {
					progressDialog.setProgress(nextProgressStep());
					progressMessage = strProgress + getResources().getString(StringIds.sending_progress);
			    	messageHandler.sendEmptyMessage(1);
					logBuffer.append("\n" + 
							strProgress + getResources().getString(StringIds.sending_log));
			    	messageHandler.sendEmptyMessage(2);
					if (sendFootVibData(footVibRecords, resultMsg)) {
						// 履歴送信済みデータの更新
        				logBuffer.append(" " + resultMsg[0] +  
        								getResources().getString(StringIds.record_count_unit) + 
        						getResources().getString(StringIds.sent_suffix));
        		    	messageHandler.sendEmptyMessage(2);
						VibrateRecord.incrementDalvarenSendPeriod(AppState.mainDb,
								startYear, startMonth, startDay, endYear, endMonth, endDay);
					} else {
		        		resultMessage = strProgress +
		        				getResources().getString(StringIds.send_error) +
        						resultMsg[0];
		        		wifiOk = false;
					}
				} else {
					progressDialog.setProgress(nextProgressStep());
				}
			}
			
			// Device memo phase, same read-then-send shape.
			strProgress = getResources().getString(StringIds.memo_label);
			if (wifiOk) {
				// 機器メモの読み込み
				progressDialog.setProgress(nextProgressStep());
				progressMessage = strProgress + getResources().getString(StringIds.reading_progress);
		    	messageHandler.sendEmptyMessage(1);
				logBuffer.append("\n" + 
						strProgress + getResources().getString(StringIds.reading_log));
		    	messageHandler.sendEmptyMessage(2);
				try {
					loadMemoRecords(memoRecords);
					logBuffer.append(" " + String.valueOf(memoRecords.size()) + 
							getResources().getString(StringIds.record_count_unit));
			    	messageHandler.sendEmptyMessage(2);
				} catch (Exception ex) {
		        	resultMessage = strProgress +
		        			getResources().getString(StringIds.read_error) + ex.getMessage();
		        	wifiOk = false;
				}
			}

			if (wifiOk) {
				// 機器メモの送信
				if (memoRecords.size() > 0) {
					progressDialog.setProgress(nextProgressStep());
					progressMessage = strProgress + getResources().getString(StringIds.sending_progress);
			    	messageHandler.sendEmptyMessage(1);
					logBuffer.append("\n" + 
							strProgress + getResources().getString(StringIds.sending_log));
			    	messageHandler.sendEmptyMessage(2);
					if (sendMemoData(memoRecords, resultMsg)) {
						// 履歴送信済みデータの更新
        				logBuffer.append(" " + resultMsg[0] +  
        								getResources().getString(StringIds.record_count_unit) + 
        						getResources().getString(StringIds.sent_suffix));
        		    	messageHandler.sendEmptyMessage(2);
						SmbgMemo.updateSendStatusInRange(AppState.mainDb,
								startYear, startMonth, startDay, endYear, endMonth, endDay);
					} else {
		        		resultMessage = strProgress +
		        				getResources().getString(StringIds.send_error) +
        						resultMsg[0];
		        		wifiOk = false;
					}
				} else {
					progressDialog.setProgress(nextProgressStep());
				}
			}
			
			// HbA1c phase, same read-then-send shape.
			strProgress = getResources().getString(StringIds.hba1c_label);
			if (wifiOk) {
				// HbA1cデータの読み込み
				progressDialog.setProgress(nextProgressStep());
				progressMessage = strProgress + getResources().getString(StringIds.reading_progress);
		    	messageHandler.sendEmptyMessage(1);
				logBuffer.append("\n" + 
						strProgress + getResources().getString(StringIds.reading_log));
		    	messageHandler.sendEmptyMessage(2);
				try {
					loadHbA1cRecords(HbA1cRecords);
					logBuffer.append(" " + String.valueOf(HbA1cRecords.size()) + 
							getResources().getString(StringIds.record_count_unit));
			    	messageHandler.sendEmptyMessage(2);
				} catch (Exception ex) {
		        	resultMessage = strProgress +
		        			getResources().getString(StringIds.read_error) + ex.getMessage();
		        	wifiOk = false;
				}
			}
			
			if (wifiOk) {
				// HbA1cデータの送信
				if (HbA1cRecords.size() > 0) {
					progressDialog.setProgress(nextProgressStep());
					progressMessage = strProgress + getResources().getString(StringIds.sending_progress);
			    	messageHandler.sendEmptyMessage(1);
					logBuffer.append("\n" + 
							strProgress + getResources().getString(StringIds.sending_log));
			    	messageHandler.sendEmptyMessage(2);
					if (sendHbA1cData(HbA1cRecords, resultMsg)) {
						// 履歴送信済みデータの更新
        				logBuffer.append(" " + resultMsg[0] +  
        								getResources().getString(StringIds.record_count_unit) + 
        						getResources().getString(StringIds.sent_suffix));
        		    	messageHandler.sendEmptyMessage(2);
						Hba1cRecord.updateDalvarenSendRangeAdd10(AppState.mainDb,
								startYear, startMonth, startDay, endYear, endMonth, endDay);
					} else {
		        		resultMessage = strProgress +
		        				getResources().getString(StringIds.send_error) +
        						resultMsg[0];
		        		wifiOk = false;
					}
				} else {
					progressDialog.setProgress(nextProgressStep());
				}
			}

			// Two-day phase; rows are selected by sync datetime and marked one by one.
			strProgress = getResources().getString(StringIds.two_days_label);
			if (wifiOk) {
				// 2daysデータの読み込み
				progressDialog.setProgress(nextProgressStep());
				progressMessage = strProgress + getResources().getString(StringIds.reading_progress);
		    	messageHandler.sendEmptyMessage(1);
				logBuffer.append("\n" + 
						strProgress + getResources().getString(StringIds.reading_log));
		    	messageHandler.sendEmptyMessage(2);
				try {
					loadTwoDaysRecords(twoDaysRecords);
					logBuffer.append(" " + String.valueOf(twoDaysRecords.size()) + 
							getResources().getString(StringIds.record_count_unit));
			    	messageHandler.sendEmptyMessage(2);
				} catch (Exception ex) {
		        	resultMessage = strProgress +
		        			getResources().getString(StringIds.read_error) + ex.getMessage();
		        	wifiOk = false;
				}
			}
			
			if (wifiOk) {
				// 2daysデータの送信
				if (twoDaysRecords.size() > 0) {
					progressDialog.setProgress(nextProgressStep());
					progressMessage = strProgress + getResources().getString(StringIds.sending_progress);
			    	messageHandler.sendEmptyMessage(1);
					logBuffer.append("\n" + 
							strProgress + getResources().getString(StringIds.sending_log));
			    	messageHandler.sendEmptyMessage(2);
			    	if (sendTwoDaysData(twoDaysRecords, resultMsg)) {
						// 履歴送信済みデータの更新
        				logBuffer.append(" " + resultMsg[0] +  
        								getResources().getString(StringIds.record_count_unit) + 
        						getResources().getString(StringIds.sent_suffix));
        		    	messageHandler.sendEmptyMessage(2);
			    		// Each sent entry is updated by its own record id, matching the
			    		// datetime-based selection rather than a y/m/d range.
			    		for (int i = 0; i < twoDaysRecords.size(); i++) {
			    			TwoDaysEntry.updateDalvarenSendForId(AppState.mainDb, twoDaysRecords.get(i).getRecordId());
			    		}
			    	} else {
		        		resultMessage = strProgress +
		        				getResources().getString(StringIds.send_error) +
        						resultMsg[0];
		        		wifiOk = false;
			    	}
				} else {
					progressDialog.setProgress(nextProgressStep());
				}
			}

			// Pump group: four lists are read in one phase and counted in totalRecordCount. Any
			// loader exception aborts the group and the run.
			strProgress = getResources().getString(StringIds.basal_label);
			if (wifiOk) {
				// 基礎値データの読み込み
				progressDialog.setProgress(nextProgressStep());
				progressMessage = strProgress + getResources().getString(StringIds.reading_progress);
		    	messageHandler.sendEmptyMessage(1);
				logBuffer.append("\n" + 
						strProgress + getResources().getString(StringIds.reading_log));
		    	messageHandler.sendEmptyMessage(2);
				try {
					loadBasalRecords(basalRecords, infoRecords);
					logBuffer.append("\n " +  
							getResources().getString(StringIds.basal_pattern_label) + ": " +
							String.valueOf(basalRecords.size()) +  
							getResources().getString(StringIds.record_count_unit));
			    	messageHandler.sendEmptyMessage(2);
					loadBasalTmpRecords(basalTmpRecords);
					logBuffer.append("\n " +  
							getResources().getString(StringIds.basal_temp_label) + ": " +
							String.valueOf(basalTmpRecords.size()) +  
							getResources().getString(StringIds.record_count_unit));
			    	messageHandler.sendEmptyMessage(2);
					loadBolusRecords(bolusRecords);
					logBuffer.append("\n " + 
							getResources().getString(StringIds.bolus_label) + ": " +
							String.valueOf(bolusRecords.size()) +  
							getResources().getString(StringIds.record_count_unit));
			    	messageHandler.sendEmptyMessage(2);
					loadPompStopRecords(pompStopRecords);
					logBuffer.append("\n " + 
							getResources().getString(StringIds.pump_stop_label) + ": " +
							String.valueOf(pompStopRecords.size()) +  
							getResources().getString(StringIds.record_count_unit));
			    	messageHandler.sendEmptyMessage(2);
					// Computed only after all four loads succeed. This total decides whether the
					// send block runs and is the count logged at its end.
					totalRecordCount = basalRecords.size() + basalTmpRecords.size() + 
							bolusRecords.size() + pompStopRecords.size();
				} catch (Exception ex) {
		        	resultMessage = strProgress +
		        			getResources().getString(StringIds.read_error) + ex.getMessage();
		        	wifiOk = false;
				}
			}
			
			if (wifiOk) {
				// 基礎値データの送信
				if (totalRecordCount > 0) {
					progressDialog.setProgress(nextProgressStep());
					progressMessage = strProgress + getResources().getString(StringIds.sending_progress);
			    	messageHandler.sendEmptyMessage(1);
					logBuffer.append("\n" + 
							strProgress + getResources().getString(StringIds.sending_log));
			    	messageHandler.sendEmptyMessage(2);
			    	
			    	if(basalRecords.size() > 0) {
			    		if (sendBasalData(basalRecords, infoRecords, resultMsg)) {
			    			// 履歴送信済みデータの更新
			    			BasalRecord2.markUnsentAsQueued(AppState.mainDb);
			    		} else {
			    			resultMessage = strProgress + "(" +
				        			getResources().getString(StringIds.basal_pattern_label) + ")" +
				        			getResources().getString(StringIds.send_error) +
		    						resultMsg[0];
			        		wifiOk = false;
			    		}
			    	}
			    	
			    	if (wifiOk) {
			    		// One step for each later sub-upload, taken even when that list is empty.
			    		progressDialog.setProgress(nextProgressStep());
				    	if(basalTmpRecords.size() > 0) {
				    		if (sendBasalTmpData(basalTmpRecords, resultMsg)) {
				    			// 履歴送信済みデータの更新
				    			BasalTempRecord.incrementDalvarenSend(AppState.mainDb);
				    		} else {
				    			resultMessage = strProgress + "(" +
					        			getResources().getString(StringIds.basal_temp_label) + ")" +
					        			getResources().getString(StringIds.send_error) +
			    						resultMsg[0];
				        		wifiOk = false;
				    		}
				    	}
			    	}
			    	
			    	if (wifiOk) {
			    		progressDialog.setProgress(nextProgressStep());
				    	if(bolusRecords.size() > 0) {
				    		if (sendBolusData(bolusRecords, resultMsg)) {
				    			// 履歴送信済みデータの更新
				    			BolusRecord.advanceSendStatus(AppState.mainDb);
				    		} else {
				    			resultMessage = strProgress + "(" +
					        			getResources().getString(StringIds.bolus_label) + ")" +
					        			getResources().getString(StringIds.send_error) +
			    						resultMsg[0];
				        		wifiOk = false;
				    		}
				    	}
			    	}
			    	
			    	if (wifiOk) {
			    		progressDialog.setProgress(nextProgressStep());
				    	if(pompStopRecords.size() > 0) {
				    		if (sendPompStopData(pompStopRecords, resultMsg)) {
				    			// 履歴送信済みデータの更新
				    			PompStopRecord.updateDalvarenSendPending(AppState.mainDb);
				    		} else {
				    			resultMessage = strProgress + "(" +
					        			getResources().getString(StringIds.pump_stop_label) + ")" +
					        			getResources().getString(StringIds.send_error) +
			    						resultMsg[0];
				        		wifiOk = false;
				    		}
				    	}
			    	}
			    	
	    			// The sent count is logged only when all four sub-uploads succeeded.
	    			if (wifiOk) {
						// 履歴送信済みデータの更新
        				logBuffer.append(" " + String.valueOf(totalRecordCount) +  
        								getResources().getString(StringIds.record_count_unit) + 
        						getResources().getString(StringIds.sent_suffix));
        		    	messageHandler.sendEmptyMessage(2);
	    			}
			    	
				} else {
					// Empty group: four steps stand in for the send block's one step plus its
					// three inner steps.
					progressDialog.setProgress(nextProgressStep());
					progressDialog.setProgress(nextProgressStep());
					progressDialog.setProgress(nextProgressStep());
					progressDialog.setProgress(nextProgressStep());
				}
			}

			if (wifiOk) {
				// 終了報告
				progressDialog.setProgress(nextProgressStep());
				progressMessage = getResources().getString(StringIds.end_status_label);
		    	messageHandler.sendEmptyMessage(1);
				logBuffer.append("\n" + 
						getResources().getString(StringIds.end_status_label));
		    	messageHandler.sendEmptyMessage(2);
		    	if (sendStatusData(resultMsg, 1)) {
    				logBuffer.append(" " + 
    						getResources().getString(StringIds.result_ok));
    		    	messageHandler.sendEmptyMessage(2);
		    	} else {
	        		resultMessage = getResources().getString(StringIds.end_status_error) + 
	        				resultMsg[0];
	        		wifiOk = false;
	        	}
		    	
			}
			
			// The final outcome comes from wifiOk alone; resultMessage is cleared on success.
			if (wifiOk) {

				sendSucceeded = true;
				resultMessage = "";
				
			} else {

				sendSucceeded = false;
				
			}
			
		} catch (Exception exp) {
			// An unexpected exception anywhere in the sequence ends the run as failed, with its
			// message.
			sendSucceeded = false;
			resultMessage = getResources().getString(StringIds.unexpected_error) + exp.getMessage();
		}
		// The dialog is dismissed on both paths before message 0 brings up the result dialog.
		progressDialog.dismiss();
    	messageHandler.sendEmptyMessage(0);
    	
	}

	/**
	 * 送信終了ダイアログ・プログレス表示・ログ表示の更新
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The handler is created along with the activity, so its messages run on the UI
			// thread. Code 0 ends the run, 1 sets the progress text and 2 redraws the log; other
			// codes are ignored.
			switch (msg.what) {
			case 0:
				ShowDialogDataSendEnd();
				break;
			case 1:
				progressDialog.setMessage(progressMessage);
				break;
			case 2:
				refreshLogView();
				break;
			} 

		} 
	};

    /**
     * プログレスバーの進捗をリセット
     */
	private void resetProgress() {
		progressCount = 0;
	}

    /**
     * プログレスバーの次の一歩
     */
	private int nextProgressStep() {
		// Pre-increment returns the new count, for example 1 on the first call after a reset.
		return ++progressCount;
	}

    /**
     * ログ表示欄の更新
     */
	private void refreshLogView() {
		// Shows the whole buffer each time and scrolls to the bottom, so the latest line is
		// visible.
		final TextView textView = (TextView)findViewById(ViewIds.log_text);
		textView.setText(logBuffer.toString());
		((ScrollView)findViewById(ViewIds.log_scroll)).fullScroll(View.FOCUS_DOWN);
	}

	/**
	 * Compares the dates as yyyymmdd integers; 2024/3/5 gives 20240305. An equal start and end is
	 * accepted, and any parse failure returns false.
	 */
	private boolean isDateRangeValid() {
		boolean result = false;
		try {
			int start = Integer.parseInt(String.format("%04d", startYear) + 
					String.format("%02d", startMonth) + String.format("%02d", startDay));
			int end = Integer.parseInt(String.format("%04d", endYear) + 
					String.format("%02d", endMonth) + String.format("%02d", endDay));
			if (start <= end) {
				result = true;
			}
		} catch (Exception e) {}
		return result;
	}
	
    /**
     * Also stores the WifiManager in the field that fillWifiInfo reads. Only WIFI_STATE_ENABLED
     * counts; enabling, disabling and unknown states return false.
     */
    private boolean isWifiEnabled() {
	    wifiManager = (WifiManager) 
	    		getApplicationContext().getSystemService(WIFI_SERVICE);
		int mWifiState = wifiManager.getWifiState();
		if (mWifiState == WifiManager.WIFI_STATE_ENABLED) {
			return true;
		}
		return false;
	}

	/**
	 * Reads the current connection into the five slots used by run(). A null SSID becomes the
	 * empty string, which run() treats as not connected.
	 */
	private void fillWifiInfo(String[] retInfo) {
    	WifiInfo wi = wifiManager.getConnectionInfo();
        if (wi.getSSID() == null) {
        	retInfo[0] = "";
        } else {
        	retInfo[0] = String.format("%s", wi.getSSID());
        }
        int ipAddress = wi.getIpAddress();
        retInfo[1] = String.format("%02d.%02d.%02d.%02d",
				(ipAddress >> 0 & 0xff),
				(ipAddress >> 8 & 0xff),
				(ipAddress >> 16 & 0xff),
				(ipAddress >> 24 & 0xff) );
        // 同一サブネットの .1 のアドレス
        retInfo[2] = String.format("%d.%d.%d.1",
        		(ipAddress >> 0 & 0xff),
				(ipAddress >> 8 & 0xff),
				(ipAddress >> 16 & 0xff) );
        retInfo[3] = String.format("%s", wi.getMacAddress());
        int rxLevel = wi.getRssi();
        // calculateSignalLevel with 5 levels returns 0 to 4, hence the /4 in the text.
        int level = WifiManager.calculateSignalLevel(rxLevel , 5);
        retInfo[4] = String.format("rssi=%d,lvl=%d/4", 
        			rxLevel, level);
	}

}
