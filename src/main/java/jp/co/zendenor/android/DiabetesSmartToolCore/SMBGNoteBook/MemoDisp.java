/*
 * Shows one month of memo records from the local database as a thumbnail list, with buttons to
 * step between months and to flip the sort order. Each of those buttons changes the year, month or
 * sort fields and then calls loadMemos. loadMemos rebuilds the SQL, fills ThumbnailRecord items
 * from the cursor and sets a new adapter. onResume also calls loadMemos, so the list is read again
 * each time the screen comes back to the front. CreateInit must run before the first load, because
 * it finds the views and sets the starting month. Tapping a row opens the memo input screen with
 * that record's id and date.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.db.SmbgMemo;

import device.FeatureFlags;

import app.glucose2.ThumbnailAdapter;
import app.glucose2.ThumbnailRecord;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

//  ---肯書帳---メモ一覧画面
public class MemoDisp extends SmbgMenuActivity {

	// 大枠表示用
	protected TextView backView;

	/**
	 * The footer and info text are only used in CreateInit, where a wide screen hides the footer
	 * and shows a notice in its place.
	 */
	private LinearLayout footerLayout;
	private TextView infoText;

	// 固有表示用
	private TextView headerText;
	/**
	 * BtnMonth_Click tells the previous and next buttons apart by comparing view references.
	 */
	private Button prevMonthButton;
	private Button extraButton;
	private Button nextMonthButton;
	/**
	 * These are protected so that MemoDispView can clear the click listeners after this class has
	 * set them.
	 */
	protected ListView listView;
	protected LinearLayout emptyView;

	// 条件・設定
	private int selectedIndex;
	/**
	 * CreateInit sets this to false, which means newest first; BtnSort_Click flips it.
	 */
	private boolean sortAscending;
	/**
	 * The year, and the month from 1 to 12, of the list on screen. They feed both the header text
	 * and the WHERE clause.
	 */
	private int year;
	private int month;

	protected AlertDialog.Builder dialogErr;

	// エラーダイアログを表示
	private void showErrorDialog(String errCode) {
		// The screen finishes once the dialog is dismissed, so a load failure closes the list
		// instead of leaving it half filled.
		dialogErr = new AlertDialog.Builder(MemoDisp.this);
		// The message adds the error code in parentheses and then a retry hint, so a load failure
		// shows CODE=001.
		dialogErr.setTitle(getResources().getString(StringIds.errSystemErrorTitle));
		dialogErr.setMessage(getResources().getString(StringIds.errSystemErrorText)
				+ " （CODE=" + errCode + "）" + "\n"
				+ getResources().getString(StringIds.errSystemErrorRetry));
		dialogErr.setPositiveButton("OK", null);
		dialogErr.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialogErr.show();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// データ読み込み
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	private void loadMemos() {
		// 変数初期化
		String sql;
		int i;

		// DB参照変数
		SmbgMemo clsDT01 = null;
		SQLiteCursor cursor = null;
		// A new list is built on every load and handed to a new adapter, so a reload never adds to
		// the previous month's rows.
		ArrayList<ThumbnailRecord> items = new ArrayList<ThumbnailRecord>();

		// Any exception while setting the header, running the query or reading rows goes to the
		// catch below. The catch closes the cursor and shows error 001.
		try {
			// タイトル編集
			headerText.setText(AppState.formatMonthYearPadded(year, month));

			// 測定データ読み込み
			clsDT01 = new SmbgMemo();
			// The query is built by joining strings. Year and month are ints, so only numbers go
			// into it. Rows whose DELETE_FLG is not 0 are left out.
			sql = "SELECT * FROM T_SMBGMEMO_DT";
			// 月条件
			sql = sql + " WHERE MEAS_YEAR = " + year;
			sql = sql + "   AND MEAS_MONTH = " + month;
			sql = sql + "   AND DELETE_FLG = " + "0" + " ";
			// ソート条件
			if (sortAscending)
				sql = sql
						+ " ORDER BY MEAS_YEAR, MEAS_MONTH, MEAS_DAY,  SYNC_ENT_DATETIME ";
			else
				sql = sql
						+ " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC , MEAS_DAY DESC,  SYNC_ENT_DATETIME DESC ";

			// With no selection arguments, the second parameter is null.
			cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
					null);
			// The row count drives the loop, so the return value of moveToNext is not checked.
			// moveToFirst puts the cursor on row 0 before the first read.
			int dataCount = cursor.getCount();
			cursor.moveToFirst();

			// 取得件数分ループ
			for (i = 0; i < dataCount; i++) {
				// Each row gets a fresh SmbgMemo, so every list item is filled from its own
				// object.
				clsDT01 = new SmbgMemo();
				clsDT01.readFromCursor(cursor);

				// タイトル
				String title = String
						.format("%04d%02d%02d", clsDT01.getYear9(),
								clsDT01.getMonth9(), clsDT01.getDay());
				// コメント
				String comment = clsDT01.getMemo();
				// 画像データ
				byte[] imgBinary = clsDT01.getPicData();
				// 内部ID
				int tag = clsDT01.getRecordId();
				// 画像連番
				int sequence = clsDT01.getSelfAssess();

				// The tag carries the record id that the click handler sends as MeasID. The
				// sequence is taken from getSelfAssess.
				ThumbnailRecord item = new ThumbnailRecord();
				item.setTag(tag);
				item.setYear(clsDT01.getYear9());
				item.setMonth(clsDT01.getMonth9());
				item.setDay(clsDT01.getDay());
				item.setNote(comment);
				item.setImageBytes(imgBinary);
				item.setSequence(sequence);

				items.add(item);
				cursor.moveToNext();
			}

			// アダプター設定
			ThumbnailAdapter adapter = new ThumbnailAdapter(this, items);
			// With zero rows the empty marker replaces the list. The new empty adapter is still
			// set, so no rows from the previous month remain.
			if (dataCount == 0) {
				// データなしマーク
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				// データ表示
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			listView.setAdapter(adapter);

			// 選択位置設定
			if (selectedIndex >= 1) {
				// setSelection counts from 0, hence the minus one. For example, a selectedIndex of
				// 3 scrolls to position 2, the third row.
				listView.setSelection(selectedIndex - 1);
			}

			// The cursor is closed here on success and in the catch on failure, so once opened it
			// is closed on both paths.
			cursor.close();

		} catch (Exception em) {
			// The cursor is still null if the failure comes before rawQuery returns, for example
			// while setting the header.
			if (cursor != null)
				cursor.close();
			showErrorDialog("001");
		}

	}

	// バックボタン押下
	@Override
	public void BtnBack_Click(View view) {
		try {
			// Only the back label finishes the screen; any other view passed in is ignored.
			if (view == backView)
				finish();
		} catch (Exception em) {
		}
	}

	/**
	 * Moves the shown month back or forward by one, across year ends, then reloads the list.
	 */
	public void BtnMonth_Click(View view) {
		try {
			Calendar calendar = Calendar.getInstance();
			// Calendar months start at 0, so month 1 is passed as 0, and the day is fixed at 1.
			// For example, year Y with month 1 and the previous button gives year Y-1 with month
			// 12.
			calendar.set(year, month - 1, 1);

			if (view == prevMonthButton)
				calendar.add(Calendar.MONTH, -1);
			if (view == nextMonthButton)
				calendar.add(Calendar.MONTH, 1);
			// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1.
			year = calendar.getTime().getYear() + 1900;
			month = calendar.getTime().getMonth() + 1;
			loadMemos();

		} catch (Exception em) {
		}
	}

	/**
	 * Switches between ascending and descending order and reads the same month again.
	 */
	public void BtnSort_Click(View view) {
		sortAscending = !sortAscending;
		loadMemos();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 画面初期化処理
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void CreateInit() {

		// 各部品取得
		super.CreateInit();

		// These lookups read the inflated layout, so CreateInit must run after setContentView.
		headerText = (TextView) findViewById(ViewIds.headerText);
		prevMonthButton = (Button) findViewById(ViewIds.prevMonthButton);
		extraButton = (Button) findViewById(ViewIds.extraButton);
		nextMonthButton = (Button) findViewById(ViewIds.nextMonthButton);
		backView = (TextView) findViewById(ViewIds.backView);
		listView = (ListView) findViewById(ViewIds.listView);
		listView.setScrollingCacheEnabled(false);
		emptyView = (LinearLayout) findViewById(ViewIds.emptyView);
		// -1 means there is no row to scroll to on the next load.
		selectedIndex = -1;

		footerLayout = (LinearLayout) findViewById(ViewIds.footerLayout);
		infoText = (TextView) findViewById(ViewIds.infoText);

		// ワイド画面ではフッターを隠し、案内文を表示
		if (FeatureFlags.isWideScreen() == true) {
			// On wide screens the footer is hidden and the info text shows the not-available
			// notice.
			footerLayout.setVisibility(View.GONE);
			infoText.setText(this.getText(StringIds.notAvailableText));
		}

		// リスト選択時の処理
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// アイテム(行)選択時のイベント
				ListView listView = (ListView) parent;

				// 選択アイテム取得
				ThumbnailRecord item = (ThumbnailRecord) listView
						.getItemAtPosition(position);
				// The row's tag (its record id) and its date go to the input screen as MeasID,
				// MeasYear, MeasMonth and MeasDay.
				final int tag = item.getTag();
				final int year = item.getYear();
				final int month = item.getMonth();
				final int day = item.getDay();

				// 編集画面へ遷移
				Intent intent = new Intent(Intent.ACTION_MAIN);
				// The target activity is named by a string of package and class, so renaming that
				// class is not caught at compile time.
				intent.setClassName(
						AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MemoInput");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("MeasID", tag);
				intent.putExtra("MeasYear", year);
				intent.putExtra("MeasMonth", month);
				intent.putExtra("MeasDay", day);
				startActivity(intent);
			}
		});

		// 当月表示
		Calendar calendar = Calendar.getInstance();
		// The screen opens on the current month with newest entries first; onResume then does the
		// first load.
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		sortAscending = false;

	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Create処理
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// 親処理
		super.onCreate(savedInstanceState);

		// レイアウト割り当て
		setContentView(LayoutIds.memodisp_layout);

		// 画面初期化処理
		CreateInit();

	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Resume時処理（画面表示中処理）
	//
	// //////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onResume() {

		// 親処理
		super.onResume();

		// 画面再構築・データ再読み込み
		loadMemos();

	}
}
