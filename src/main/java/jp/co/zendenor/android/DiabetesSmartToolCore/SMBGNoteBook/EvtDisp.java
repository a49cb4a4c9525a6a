/*
 * Lists stored events from T_EVENT_DT, newest date first, filtered by the year, month, day, kind
 * and excluded-kind extras of the starting intent. onCreate reads those extras and picks a layout,
 * initViews wires the list, and loadEvents builds the query and fills the adapter. Tapping a row
 * opens EventInput with that row's fields. Long-pressing asks for confirmation, marks the record
 * deleted, shows a notice and reloads. The filter fields and selectedPosition are shared between
 * these methods, and any load failure shows an error dialog that closes the screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.db.EventRecord;
import app.db.EventMaster;
import app.glucose2.MeasurementAdapter;
import app.glucose2.MeasurementRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.MyListView;

// イベント一覧表示(EvtDisp)
@Deprecated
public class EvtDisp extends Activity {

	// 画面項目

	// イベントデータ
	protected int measYear;
	/**
	 * Like measYear, a value of 0 means this part of the date is not filtered on.
	 */
	protected int measMonth;
	protected int measDay;
	/**
	 * Nonzero restricts the list to this one event kind.
	 */
	protected int eventKbn;
	/**
	 * Nonzero removes this kind from the list, in addition to the kind 101 that loadEvents always
	 * excludes.
	 */
	protected int excludedEventKbn;

    /**
     * Holds the builder from the latest showErrorDialog call.
     */
    protected AlertDialog.Builder	dialogBuilder;
	protected TextView				backButton;

	protected MyListView			eventList;
	protected TextView				emptyText;

	/**
	 * Stays -1 until a deletion is confirmed, then holds the deleted row's index so loadEvents can
	 * scroll near it.
	 */
	protected int    selectedPosition;

	/**
	 * Closes the screen only when the clicked view is backButton; any exception is swallowed.
	 */
	public void BtnBack_Click(View v) {
		try {
			
			// 前の画面に戻る
			if (v == backButton) {
				finish();
			}
		} catch(Exception ex) {}
	}

	protected void initViews() {
		backButton = (TextView) findViewById(ViewIds.TVw1);

		eventList = (MyListView) findViewById(ViewIds.LVw2);
		// The scrolling cache is turned off for this list.
		eventList.setScrollingCacheEnabled(false);

		emptyText = (TextView) findViewById(ViewIds.empty_message);
		
		// Reset here so the first loadEvents does not move the selection.
		selectedPosition = -1;
		
		// リスト上でのロングクリック.
		eventList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				showDeleteDialog( parent,  v,  position,  id);
				// Returning true consumes the long press.
				return true;
			}
		});
		
		// クリック
		eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Each row is a MeasurementRecord built by loadEvents, where getReading holds the
				// event's record id.
				MeasurementRecord item = (MeasurementRecord) ((ListView) parent).getItemAtPosition(position);
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EventInput");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The reading carries the record id that loadEvents copied in, so EventInput
				// receives the id of the tapped event.
				intent.putExtra("EVENT_ID", item.getReading());
				intent.putExtra("EVENT_KBN", item.getTag());
				intent.putExtra("MeasYear", item.getYear());
				intent.putExtra("MeasMonth", item.getMonth());
				intent.putExtra("MeasDay", item.getDay());
				intent.putExtra("MeasHour", item.getHour());
				intent.putExtra("MeasMinute", item.getMinute());
				intent.putExtra("Memo", item.getComment());
				startActivity(intent);
			}
		});
	}
	//削除ダイアログ
	protected void showDeleteDialog(final AdapterView<?> parent, final View view, final int pos, final long id) {
		
	        // ダブルチェックをし、OKだった場合は、削除を行う。
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(StringIds.delete_confirm_title))
			.setMessage(getResources().getString(StringIds.delete_confirm_message))
			.setPositiveButton(getResources().getString(StringIds.delete_confirm_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The row is read from the adapter when OK is pressed, using the position
					// captured at long-press time.
					MeasurementRecord item = ((MeasurementAdapter) eventList.getAdapter()).getItem(pos);
				
					// 選択した位置を覚えておく
				    selectedPosition = pos;
				    
					// イベント情報削除実行.
					EventRecord rec = new EventRecord();
					// Only the record id is set on a fresh EventRecord before markDeleted runs
					// against the main database.
					rec.setRecordId(item.getReading());
					rec.markDeleted(AppState.mainDb);
					// showDeletedDialog also reloads the list, which applies selectedPosition.
					showDeletedDialog();
				}
			})
			.setNegativeButton(getResources().getString(StringIds.delete_confirm_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.show();
			
	}
	
	
    /**
     * Shows the done notice and reloads right away, without waiting for OK; exceptions are
     * swallowed here.
     */
    protected void showDeletedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		try {
			builder.setTitle(getResources().getString(StringIds.delete_done_title));
			builder.setMessage(getResources().getString(StringIds.delete_done_message));
			builder.setPositiveButton("OK", null);
			builder.show();
			// リストを更新
			loadEvents();
		} catch(Exception ex) {
		}
    }

    // エラーメッセージ表示
    protected void showErrorDialog(String errorCode) {
    	// With code "001" the text is the error message, then " （CODE=001）", a line break, then
    	// the footer string.
    	String message = getResources().getString(StringIds.error_message)
    					+ " （CODE=" + errorCode + "）"
    					+ "\n" + getResources().getString(StringIds.error_message_footer);
    	dialogBuilder = new AlertDialog.Builder(this);
    	dialogBuilder.setTitle(getResources().getString(StringIds.error_title));
    	dialogBuilder.setMessage(message);
    	dialogBuilder.setPositiveButton("OK", null);
    	// The listener is attached after show(), so dismissing the dialog in any way finishes the
    	// activity.
    	AlertDialog errorDialog = dialogBuilder.show();
    	// The screen closes once the error dialog is dismissed.
    	errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
    		@Override
    		public void onDismiss(DialogInterface dialog) {
    			finish();
    		}
    	});
    }

    /**
     * Builds the SQL from the filter fields, converts each row into a MeasurementRecord with a
     * date-separator flag, and replaces the list contents.
     */
    protected void loadEvents() {
		ArrayList<MeasurementRecord> arrEvents = new ArrayList<MeasurementRecord>();

    	try {

    		new EventRecord();
    		String sSql = "SELECT * FROM " + "T_EVENT_DT";
    		// Rows with no year are never listed, and kind 101 is always left out.
    		sSql += " WHERE MEAS_YEAR IS NOT NULL ";
    		sSql += "   AND EVENT_KBN != 101";
    		// イベント区分が指定されている場合
    		if (this.eventKbn != 0) {
        		// Each filter is appended only when its field is nonzero, so an activity started
        		// with no extras lists all rows that pass the base conditions.
        		sSql += "   AND EVENT_KBN = " + eventKbn + " ";
        	}
    		if (this.excludedEventKbn != 0) {
        		sSql += "   AND EVENT_KBN != " + excludedEventKbn + " ";
        	}
    		// 測定年が指定されている場合
        	if (this.measYear != 0) {
        		sSql += "   AND MEAS_YEAR = " + this.measYear + " ";
        	}
        	// 測定月が指定されている場合
        	if (this.measMonth != 0) {
        		sSql += "   AND MEAS_MONTH = " + this.measMonth + " ";
        	}
        	// 測定日が指定されている場合
         	if (this.measDay != 0) {
        		sSql += "   AND MEAS_DAY = " + this.measDay + " ";
        	}
        	// Dates run newest first, but within one day times run earliest first; a day's 08:00
        	// row comes before its 19:30 row.
        	sSql += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC, MEAS_DAY DESC, MEAS_HOUR , MEAS_MINUTE  ";

	       	SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sSql, null);
    	  	//カーソルから、取り出す
        	int count = cursor.getCount();
        	// The loop reads exactly count rows, advancing the cursor once per pass.
        	cursor.moveToFirst();

       		arrEvents.clear();

       		int i = 0;
       		String prevDate = "";
			while(i<count) {

				EventRecord rec = new EventRecord();
				rec.loadFromCursor(cursor);

				MeasurementRecord r = new MeasurementRecord();
				r.setReading(rec.getRecordId());
				r.setYear(rec.getYear9());				// 年
				r.setMonth(rec.getMonth9());			// 月
				r.setDay(rec.getDay());				    // 日
				r.setHour(rec.getHour());
				r.setMinute(rec.getMinute());
				r.setTag(rec.getEventKbn());			// イベント区分
				r.setComment(rec.getMemo());			// メモ

				// イベント区分マスタからイベント名を取得
				EventMaster eventType = new EventMaster();
				eventType.setEventKbn(rec.getEventKbn());
				// If the master lookup fails, the note is left unset for that row.
				if(eventType.loadByEventKbn()) {
					r.setNote(eventType.getEventName());
				}
				// イベントサムネイル
				r.setThumbnail(rec.getPicData());

			    // 日付区切り
			    // 直前の日付と異なる場合、フラグON
				String date = String.format("%04d%02d%02d", rec.getYear9(), rec.getMonth9(), rec.getDay());
				// Rows are grouped by date, so only the first row of each day is flagged; year 5,
				// month 3, day 7 gives "00050307", and a following row with the same key is not
				// flagged.
				if(date.equals(prevDate)) {
					r.setFlagged(false);
				} else {
					r.setFlagged(true);
				}

				arrEvents.add(r);
				cursor.moveToNext();
				i++;
				prevDate = date;

			}
			MeasurementAdapter adapter = new MeasurementAdapter(this, arrEvents);

			// The empty message replaces the list when the query returned no rows.
			if (count == 0) {
				emptyText.setVisibility(android.view.View.VISIBLE);
				eventList.setVisibility(android.view.View.GONE);
			} else {
				emptyText.setVisibility(android.view.View.GONE);
				eventList.setVisibility(android.view.View.VISIBLE);
			}

			eventList.setAdapterItems(adapter, arrEvents.size() );

			//削除後のイベントの場所を指定
			if ( selectedPosition >= 1) {
				eventList.setSelection(selectedPosition-1);
			}

			cursor.close();

		} catch(Exception ex) {
			// Any failure during the query or mapping shows code "001", whose dismissal closes
			// this screen.
			showErrorDialog("001");
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
		int layoutId;

		Intent intent = getIntent();
        // Missing extras default to 0, which loadEvents treats as no filter.
        measYear    = intent.getIntExtra("MEAS_YEAR", 0);
        measMonth   = intent.getIntExtra("MEAS_MONTH", 0);
        measDay     = intent.getIntExtra("MEAS_DAY", 0);
        eventKbn    = intent.getIntExtra("EVENT_KBN", 0);
        excludedEventKbn = intent.getIntExtra("NOT_EVENT_KBN", 0);

		// Starting with a year switches to landscape and the evtdisp2 layout; otherwise the
		// evtdisp layout is used.
		if (measYear != 0) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			layoutId = LayoutIds.evtdisp2;
		} else {
			layoutId = LayoutIds.evtdisp;
		}

        // The layout must be set before initViews looks up views, and initViews must run before
        // loadEvents uses eventList and emptyText.
        setContentView(layoutId);
        initViews();
        loadEvents();

	}
}
