/*
 * Shows every stored meal record in one scrolling list and lets the user open a record for editing
 * or delete it with a long press. onCreate sets the layout, initViews wires the list listeners,
 * and loadList queries the meal table, turns each row into a Measurement and hands the rows to the
 * list. A confirmed delete marks the record deleted, then showSaved shows a notice and calls
 * loadList again, which uses selectedPosition to scroll back near the removed row. A failure while
 * loading shows an error dialog that closes the screen when dismissed.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.db.MealRecord;

import app.glucose2.ItemAdapter;
import app.glucose2.Measurement;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.MyListView;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@Deprecated
public class MealDisp extends Activity {

	/** 一覧のListView */
	protected MyListView listView;

	private TextView emptyView;
	protected TextView backButton;
	/** 選択位置(削除後リスト再表示時のscrollbar用) */
	private int selectedPosition;

	/**
	 * 画面部品の取得
	 * */
	protected void initViews() {
		backButton = (TextView) this.findViewById(ViewIds.btnBack);

		listView = (MyListView) findViewById(ViewIds.listMeal);
		listView.setScrollingCacheEnabled(false);

		// 空リスト時に表示する文言
		emptyView = (TextView) this.findViewById(ViewIds.txtNoData);

		// ListViewの行選択の位置を初期化
		selectedPosition = -1;

		// リスト行長押し時の処理
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Returning true consumes the long press, so the same gesture does not also fire the
			// row tap that opens the editor.
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 削除確認ダイアログ表示
				confirmDelete(parent, view, position, id);

				// イベントを消費する
				return true;
			}
		});

		// リスト行タップ時の処理
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// タップされた行の測定情報を取得
				ListView listView = (ListView) parent;
				Object item = listView.getItemAtPosition(position);
				// The adapter's items are Measurement objects built by loadList, so their fields
				// carry meal data: flags is the record id, glucose the carbohydrate value,
				// resultNumber the calorie value and serialNumber the comment.
				Measurement meas = (Measurement) item;

				Log.i("MealDisp", "call MealInput!!");
				Intent intentSubAct = new Intent(Intent.ACTION_MAIN);
				intentSubAct.setClassName(AppConstants.packageName,
										"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealInput");
				intentSubAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// 値のセット
				intentSubAct.putExtra("MeasID", meas.getFlags());
				intentSubAct.putExtra("MeasYear", meas.getYear());
				intentSubAct.putExtra("MeasMonth", meas.getMonth());
				intentSubAct.putExtra("MeasDay", meas.getDay());
				intentSubAct.putExtra("MeasHour", meas.getHour());
				intentSubAct.putExtra("MeasMinute", meas.getMinute());

				intentSubAct.putExtra("CarboDT", meas.getGlucose());
				intentSubAct.putExtra("CalorieDT", meas.getResultNumber());

				intentSubAct.putExtra("Comment", meas.getSerialNumber());

				if (meas.getImageData() == null) {
					// "no" and "ok" tell the editor whether to read picture bytes from
					// AppState.takePicMealData; a row without a picture leaves that field as it
					// was.
					intentSubAct.putExtra("PicMealFlg", "no");
				}
				else {
					intentSubAct.putExtra("PicMealFlg", "ok");
					// The picture bytes go through AppState.takePicMealData instead of the intent.
					// Cloning the array means changes made by the next screen never touch the
					// array held by the list item.
					AppState.takePicMealData = meas.getImageData().clone();
				}

				startActivity(intentSubAct);

			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because every findViewById there looks up views
		// from it.
		setContentView(LayoutIds.mealDisp);

		initViews();

		// リスト再表示
		loadList();

	}

	/**
	 * 戻るボタン押下イベント
	 */
	public void BtnBack_Click(View v) {
		try {
			// Takes a View so it fits the click-handler signature; it finishes only when that view
			// is the back button, and any exception is ignored.
			if (v == backButton) {
				finish();
			}
		}
		catch (Exception e) {
			// 何にもしない
		}
	}

	/**
	 * リスト上長押し時の処理
	 * @param parent
	 * @param view
	 * @param position
	 */
	private void confirmDelete(AdapterView<?> parent, View view,
			final int position, final long id) {

		// 削除確認ダイアログ
		AlertDialog.Builder builderDel = new AlertDialog.Builder(this);
		builderDel.setTitle(getResources().getString(StringIds.deleteTitle));
		builderDel.setMessage(getResources().getString(StringIds.deleteMessage));

		builderDel.setPositiveButton(getResources().getString(StringIds.deleteOk),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						ItemAdapter adapter = (ItemAdapter) listView.getAdapter();
						Measurement m = adapter.getItem(position);

						// Stored before the delete so the reload that showSaved triggers can
						// scroll back to this spot.
						selectedPosition = position;

						// データ削除
						MealRecord record = new MealRecord();
						// Only the record id is set on this MealRecord before markDeleted is
						// called with the shared database.
						record.setRecordId(m.getFlags());
						record.markDeleted(AppState.mainDb);

						// 完了メッセージ
						showSaved();
					}
				});

		builderDel.setNegativeButton(getResources().getString(StringIds.deleteCancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 何もしない
					}
				});

		builderDel.show();
	}

	/**
	 * 完了メッセージの表示
	 */
	private void showSaved() {

		AlertDialog.Builder builderError = new AlertDialog.Builder(this);
		try {

			builderError.setTitle(getResources().getString(StringIds.completeTitle));
			builderError.setMessage(getResources().getString(StringIds.completeMessage));
			builderError.setPositiveButton("OK", null);
			// The notice is shown before loadList runs; if loading then fails, the error dialog
			// appears as well.
			builderError.show();

			// リストを再表示
			loadList();
		}
		catch (Exception e) {
			// 何にもしない
		}
	}

	/** エラー */
	protected AlertDialog.Builder builder;

	/**
	 * エラー処理
	 */
	private void showError(String code) {
		builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(StringIds.errorTitle));
		// The code goes inside the brackets of the message, so a load failure reads as the error
		// text, CODE=001, then the footer.
		builder.setMessage(getResources().getString(StringIds.errorMessage) + " （CODE=" + code + "）\n"
				+ getResources().getString(StringIds.errorFooter));
		builder.setPositiveButton("OK", null);
		// Any error closes this screen once the dialog is dismissed.
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		builder.show();
	}

	/**
	 * リスト再表示
	 */
	private void loadList() {

		ArrayList<Measurement> itemList = new ArrayList<Measurement>();

		try {

			MealRecord record = new MealRecord();

			// 年月日は降順、時分は昇順
			String sql = "SELECT * FROM " + "T_MEAL_DT"
				+ " ORDER BY MEAS_YEAR DESC , MEAS_MONTH DESC , MEAS_DAY DESC , MEAS_HOUR  , MEAS_MINUTE   ";

			SQLiteCursor cur;

			// The query has no WHERE clause, so all rows of the table come back; the day grouping
			// below relies on rows of one day being adjacent, which the date-first ordering
			// ensures.
			cur = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);

			int cursorCount = cur.getCount();

			// The cursor starts on the first row and moves once at the end of each pass, so the
			// loop reads exactly cursorCount rows.
			cur.moveToFirst();

			itemList.clear();
			// Starts empty, so the first row never matches it and is always marked as the first of
			// its day.
			String strYMDprev = "";
			for (int i = 0; i < cursorCount; i++) {

				// 測定記録情報を取得
				record = new MealRecord();
				record.readCursor(cur);

				Measurement meas = new Measurement();

				meas.setFlags(record.getRecordId());
				meas.setYear(record.getYear9());
				meas.setMonth(record.getMonth9());
				meas.setDay(record.getDay());
				meas.setHour(record.getMeasHour());
				meas.setMinute(record.getMeasMinute());

				meas.setGlucose(record.getCarbo());
				meas.setResultNumber(record.getCalorie());
				meas.setImageData(record.getPicData());

				meas.setSerialNumber(record.getComment());

				// Zero padding keeps the key unambiguous: without it, month 1 day 12 and month 11
				// day 2 would both end in 112 after the year.
				String strYMDcurrent = String.format("%04d%02d%02d", record.getYear9(),
										record.getMonth9(), record.getDay());
				if (strYMDcurrent.equals(strYMDprev)) {
					// valid is true only on the first row of each day: three meals on one day give
					// true, false, false.
					meas.setValid(false);
				}
				else {
					meas.setValid(true);
				}

				// データリストに追加
				itemList.add(meas);

				cur.moveToNext();

				strYMDprev = strYMDcurrent;
			}

			// アダプタにデータを設定
			ItemAdapter adapter = new ItemAdapter(this, itemList);

			if (cursorCount == 0) {
				// データなし
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}

			// 一覧を表示
			listView.setAdapterItems(adapter, itemList.size());

			// 削除後リスト表示時のscrollbar位置
			if (selectedPosition >= 1) {
				// After deleting the row at index 5 the list scrolls to index 4; deleting index 0
				// leaves selectedPosition at 0, which skips this step.
				listView.setSelection(selectedPosition - 1);
			}

			cur.close();

		}
		catch (Exception e) {

			// Any exception from the query, the cursor reads or the list setup ends here with code
			// 001.
			showError("001");
		}

	}

}
