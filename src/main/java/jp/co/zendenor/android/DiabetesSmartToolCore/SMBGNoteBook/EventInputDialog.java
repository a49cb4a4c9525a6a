/*
 * Runs the event entry screen as a dialog on top of EventInput. onCreate reads the event kind and
 * record id from the launching intent, where a negative id means a new record. It then fills the
 * date, time, memo and daily-memo radio either from extras or from the current clock.
 * BtnInput_Click inserts or updates an EventRecord in AppState.mainDb, stores per-kind preferences
 * and shows a confirmation. originalMemo and savedMeasTime hold the last saved state, which
 * updateEditedFlag compares against before BtnGluInput_Click hands off to the glucose dialog. A
 * touch outside the window closes it.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;

import app.db.EventRecord;
import app.db.EventMaster;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;

/**
 * イベント入力（ダイアログモード）
 */
public class EventInputDialog extends EventInput
{
	/**
	 * Static, so it is shared by all instances, and it is reassigned from the default preferences
	 * each time BtnInput_Click saves.
	 */
	private static SharedPreferences prefs;
	private EditText memoEdit;
	private Button primaryButton2;
	private Button deleteButton2;
	private Button cancelButton2;
	private TextView memoView;
	/**
	 * Memo text as loaded or as last saved; updateEditedFlag treats any difference from the
	 * current text as an edit.
	 */
	private String originalMemo;
	/**
	 * Set only from restored instance state, and read only by updateDisplay to pick the radio
	 * button.
	 */
	boolean pdfFlag;
	/**
	 * A negative value means a new record; it decides insert versus update, whether the delete
	 * button shows, and which confirmation texts are used.
	 */
	private int eventId2;
	private int eventKind2;
	private String dialogTitle2;
	private String dialogMessage2;

	private AlertDialog.Builder dialogBuilder;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// ダイアログモードを使用
		useAltLayout = true;

		super.onCreate(savedInstanceState);

		memoEdit = (EditText) findViewById(R.id.memoInput);

		primaryButton2 = (Button) findViewById(R.id.primaryButton);
		deleteButton2 = (Button) findViewById(R.id.deleteButton);
		cancelButton2 = (Button) findViewById(R.id.cancelButton);

		memoView = (TextView) findViewById(R.id.EM_EVENT_NAME);

		Bundle extras;
		extras = getIntent().getExtras();
		extras = getIntent().getExtras();
		// If the extra is absent, the kind defaults to 3 and the id defaults to -1, so the screen
		// opens as a new entry.
		eventKind2 = extras.getInt("EVENT_KBN", 3);
		eventId2 = extras.getInt("EVENT_ID", -1);

		EventMaster eventtype = new EventMaster();
		eventtype.setEventKbn(eventKind2);
		Boolean blret;
		// The event name is written to memoView only when loadByEventKbn returns true; otherwise
		// memoView keeps its layout text.
		blret = eventtype.loadByEventKbn();
		if (blret == true)
		{
			memoView.setText(eventtype.getEventName());
		}

		// タイトルにはイベント区分が入る
		if (useAltLayout)
		{
			TextView subTextView = (TextView) findViewById(R.id.TXT_SPINNER_SUB);
			subTextView.setText(eventtype.getEventName());
		}

		// For a new record the date and time come from the clock. Calendar.MONTH is zero-based, so
		// March reads 2 and is stored as 3.
		if (eventId2 < 0)
		{
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH) + 1;
			day = cal.get(Calendar.DATE);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
			memoEdit.setText("");
		}
		else
		{
			// For an edit, the date, time and memo all come from the caller's extras.
			year = extras.getInt("MeasYear");
			month = extras.getInt("MeasMonth");
			day = extras.getInt("MeasDay");
			hour = extras.getInt("MeasHour");
			minute = extras.getInt("MeasMinute");
			memoEdit.setText(extras.getString("Memo"));

			// Only EventRecord.dailyMemoFlgOn checks dailyMemoRadio; any other value checks
			// notDailyMemoRadio. BtnInput_Click writes the flag back the same way.
			if (extras.getInt("DailyMemoFlg") == EventRecord.dailyMemoFlgOn)
			{
				RadioGroup rg = (RadioGroup) findViewById(R.id.pdfDisplayGroup);
				rg.check(R.id.dailyMemoRadio);
			}
			else
			{
				RadioGroup rg = (RadioGroup) findViewById(R.id.pdfDisplayGroup);
				rg.check(R.id.notDailyMemoRadio);
			}
		}

		// Taken after the memo is filled in, so that loading a record never counts as a user
		// change.
		originalMemo = memoEdit.getText().toString();

		Intent intent;
		intent = getIntent();
		Bundle bundleP;
		bundleP = intent.getExtras();
		if (bundleP != null)
		{
			// When the screen is reopened from GluInput, that screen's date and time override both
			// branches above, and the base class's UpdateDate is then called.
			if ((bundleP.getString("FromActivity") != null) && bundleP.getString("FromActivity").equals("GluInput"))
			{
				year = bundleP.getInt("MeasYear");
				month = bundleP.getInt("MeasMonth");
				day = bundleP.getInt("MeasDay");
				hour = bundleP.getInt("MeasHour");
				minute = bundleP.getInt("MeasMinute");

				super.UpdateDate();

			}
		}

		// Button text and confirmation title and message are chosen once here, from the same
		// new-versus-edit test used in the save.
		if (eventId2 < 0)
		{
			deleteButton2.setVisibility(View.GONE);
			primaryButton2.setText(StringIds.G2);
			dialogTitle2 = getResources().getString(StringIds.n8);
			dialogMessage2 = getResources().getString(StringIds.m8);
		}
		else
		{
			deleteButton2.setVisibility(View.VISIBLE);
			primaryButton2.setText(StringIds.E2);
			dialogTitle2 = getResources().getString(StringIds.c8);
			dialogMessage2 = getResources().getString(StringIds.b8);
		}

		// ポップアップのサイズを設定
		getWindow().setLayout(
			WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.MATCH_PARENT);

	}

	/**
	 * 血糖入力ボタン押下
	 */
	@Override
	public void BtnGluInput_Click(View v)
	{
		// Setting this makes BtnInput_Click skip its confirmation dialog while the hand-off is in
		// progress.
		launchingGluInput = true;

		// 血糖入力画面へ遷移
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.GluInputDialog");
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A MeasID of -1 together with FromActivity "EventInput" passes the current date and time
		// on to the glucose dialog.
		i.putExtra("MeasID", -1);
		i.putExtra("FromActivity", "EventInput");
		i.putExtra("MeasYear", year);
		i.putExtra("MeasMonth", month);
		i.putExtra("MeasDay", day);
		i.putExtra("MeasHour", hour);
		i.putExtra("MeasMinute", minute);

		// 編集中フラグを更新
		updateEditedFlag();

		// EditGmnMode was refreshed just above, before startWithConfirm receives the intent.
		startWithConfirm(i);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// onSaveInstanceState stores these values as strings, so they are parsed back with
		// Integer.valueOf; the key names must match on both sides.
		year = Integer.valueOf(savedInstanceState.getString("MeasYear"));
		month = Integer.valueOf(savedInstanceState.getString("MeasMonth"));
		day = Integer.valueOf(savedInstanceState.getString("MeasDay"));
		hour = Integer.valueOf(savedInstanceState.getString("MeasHour"));
		minute = Integer.valueOf(savedInstanceState.getString("MeasMinute"));
		// This key was written from isDailyMemo, so pdfFlag takes on the checkbox state from
		// before the restart.
		pdfFlag = savedInstanceState.getBoolean("PDFFLg");
		eventKind2 = savedInstanceState.getInt("EventKbn");
		memoView.setText(savedInstanceState.getString("Memo"));

		updateDisplay();
	}

	/**
	 * Redraws the header from the current fields. For example, hour 9 and minute 5 render as
	 * "09:05". Saturday and Sunday take ColorIds colours and other days are white. Any exception
	 * is swallowed, so a failing step leaves the later steps undone.
	 */
	private void updateDisplay()
	{
		try
		{
			// 日時
			yearText.setText(AppState.formatMonthYearPadded(year, month));
			dayText.setText(String.valueOf(day));
			timeText.setText(String.format("%02d:%02d", hour, minute));

			// 曜日
			String strWeek = AppState.getWeekdayName(year, month, day);
			weekText.setText(strWeek);
			int daytype = AppState.getWeekdayNumber(year, month, day);
			if (daytype == Calendar.SATURDAY)
			{
				weekText.setTextColor(getResources().getColor(ColorIds.p));
			}
			else if (daytype == Calendar.SUNDAY)
			{
				weekText.setTextColor(getResources().getColor(ColorIds.r));

			}
			else
			{
				weekText.setTextColor(Color.WHITE);
			}

			// PDFフラグ
			if (pdfFlag)
			{
				RadioGroup rg = (RadioGroup) findViewById(R.id.pdfDisplayGroup);
				rg.check(R.id.dailyMemoRadio);
			}
			else
			{
				RadioGroup rg = (RadioGroup) findViewById(R.id.pdfDisplayGroup);
				rg.check(R.id.notDailyMemoRadio);
			}
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * Writes the date and time as strings and the kind as an int; this must stay in step with
	 * onRestoreInstanceState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putString("MeasYear", Integer.toString(year));
		savedInstanceState.putString("MeasMonth", Integer.toString(month));
		savedInstanceState.putString("MeasDay", Integer.toString(day));
		savedInstanceState.putString("MeasHour", Integer.toString(hour));
		savedInstanceState.putString("MeasMinute", Integer.toString(minute));
		savedInstanceState.putInt("EventKbn", eventKind2);
		savedInstanceState.putString("Memo", memoView.getText().toString());
		savedInstanceState.putBoolean("PDFFLg", isDailyMemo);
	}

	/**
	 * 入力ボタン押下
	 */
	@Override
	public void BtnInput_Click(View v)
	{
		try
		{
			// イベントDB更新
			if (eventId2 < 0)
			{
				// A new record starts with level, clear flag, status and device id all 0, and both
				// sync timestamps set to now.
				EventRecord eventrecord = new EventRecord();

				eventrecord.setYear(year);
				eventrecord.setMonth(month);
				eventrecord.setDay(day);
				eventrecord.setHour(hour);
				eventrecord.setMinute(minute);
				eventrecord.setEventKbn(eventKind2);
				eventrecord.setDeviceId(0);
				eventrecord.setMemo(memoEdit.getText().toString());
				eventrecord.setLevel(0);
				eventrecord.setClearFlg(0);
				eventrecord.setStatus(0);
				eventrecord.setSyncEntDatetime(AppState.currentTimestamp());
				eventrecord.setSyncKeyDatetime(AppState.currentTimestamp());
				eventrecord.setDailyMemoFlg(isDailyMemo ? EventRecord.dailyMemoFlgOn : EventRecord.defaultDailyMemoFlg);
				eventrecord.insertRecord(AppState.mainDb);
			}
			else
			{
				EventRecord eventrecord_before = new EventRecord();
				EventRecord eventrecord_after = new EventRecord();
				boolean blrecord;

				eventrecord_after.setRecordId(eventId2);
				eventrecord_after.setYear(year);
				eventrecord_after.setMonth(month);
				eventrecord_after.setDay(day);
				eventrecord_after.setHour(hour);
				eventrecord_after.setMinute(minute);
				eventrecord_after.setEventKbn(eventKind2);
				eventrecord_after.setDeviceId(0);
				eventrecord_after.setMemo(memoEdit.getText().toString());

				// 更新前のイベントデータを取得
				eventrecord_before.setRecordId(eventId2);
				// Loads the stored row so that its level, clear flag and sync key time carry over.
				// When the load fails, those fields keep a fresh EventRecord's values and the
				// update still runs.
				blrecord = eventrecord_before.loadById();

				// レコード更新
				if (blrecord == true)
				{
					eventrecord_after.setLevel(eventrecord_before.getLevel());
					eventrecord_after.setClearFlg(eventrecord_before.getClearFlg());
					// An edit always resets status to 0 and stamps a new entry time, but it keeps
					// the original sync key time.
					eventrecord_after.setStatus(0);
					eventrecord_after.setSyncEntDatetime(AppState.currentTimestamp());
					eventrecord_after.setSyncKeyDatetime(eventrecord_before.getSyncKeyDatetime());
				}

				eventrecord_after.setDailyMemoFlg(isDailyMemo ? EventRecord.dailyMemoFlgOn : EventRecord.defaultDailyMemoFlg);

				eventrecord_after.updateRecord(AppState.mainDb);
			}

			// PDFフラグ保存
			SharedPreferences.Editor editor;
			// Stores the choice per event kind: for kind 3 the key is "PrefEventPDFDisplayVal3",
			// set to 1 for a daily memo and 2 otherwise.
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			editor = prefs.edit();
			if (isDailyMemo)
			{
				editor.putInt("PrefEventPDFDisplayVal" + String.valueOf(eventKind2), 1);
			}
			else
			{
				editor.putInt("PrefEventPDFDisplayVal" + String.valueOf(eventKind2), 2);
			}
			// 現在入力中のメモを設定ファイルに保存する
			if (!memoEdit.getText().toString().equals(""))
			{
				// Only a non-empty memo is saved as this kind's history entry; an empty memo
				// leaves the previous entry in place.
				editor.putString("pref_event_memo_rireki_" + String.valueOf(eventKind2), memoEdit.getText().toString());
			}
			editor.commit();

			// 編集中フラグの更新前に日付などのキーをセット
			savedMeasTime = formatDateTimeKey();
			originalMemo = memoEdit.getText().toString();

			// The confirmation is skipped while a glucose-input launch is under way.
			if (launchingGluInput == false)
			{
				dialogBuilder = new AlertDialog.Builder(this);

				dialogBuilder.setTitle(dialogTitle2);
				dialogBuilder.setMessage(dialogMessage2);

				dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (useAltLayout)
						{
							// イベント入力ダイアログを閉じる
							finish();
						}
						else
						{
							// テキスト未入力状態にする
							memoEdit.setText("");
							originalMemo = memoEdit.getText().toString();
						}
					}
				});

				dialogBuilder.show();
			}

			// The flag is set only once the database write and preference commit have finished
			// without an exception.
			BaseActivity.setDoukiFlg(true);

		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Sets EditGmnMode. For a new record only the memo is compared; for an edit, a change to
	 * either the memo or the date-time key counts.
	 */
	protected void updateEditedFlag()
	{

		String memo = memoEdit.getText().toString();
		String dateTimeKey = formatDateTimeKey();

		if (eventId2 < 0)
		{
			// 新規：メモが変更された場合
			if (originalMemo.equals(memo) == false)
			{
				EditGmnMode = true;
			}
			else
			{
				EditGmnMode = false;
			}
		}
		else
		{
			// 編集：メモまたは日時キーが変更された場合
			if (originalMemo.equals(memo) == false ||
				savedMeasTime.equals(dateTimeKey) == false)
			{
				EditGmnMode = true;
			}
			else
			{
				EditGmnMode = false;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// 画面外を判定するための矩形を組み立てる
		Rect dialog_rect = new Rect();
		Window window = getWindow();
		// The decor view's hit rectangle is compared with the event's coordinates; a touch outside
		// it finishes the activity, but the event is still dispatched.
		window.getDecorView().getHitRect(dialog_rect);

		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		if (!dialog_rect.contains(x, y))
		{
			// 外をタッチしたならダイアログを閉じる
			finish();
		}

		return super.dispatchTouchEvent(ev);
	}
}
