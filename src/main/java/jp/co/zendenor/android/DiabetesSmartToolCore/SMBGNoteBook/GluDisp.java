/*
 * Lists every blood glucose measurement from table T_SMBG_DT, newest day first, and lets the user
 * open or delete one. loadRecords turns each cursor row into a SummaryRecord and marks the first
 * row of each date active. It runs on create and again after each delete. A tap sends the row's
 * values to GluInput, while a long press asks for confirmation, marks the record deleted in
 * AppState.mainDb and reloads the list near the removed row through delPosition. A load failure
 * shows error code 001 and closes the screen when that dialog is dismissed.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.db.SmbgRecord;

import app.glucose2.SummaryAdapter;
import app.glucose2.SummaryRecord;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.MyListView;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * 血糖値の測定記録を一覧表示するアクティビティ
 */
@Deprecated
public class GluDisp extends Activity {

    /**
     * Activity画面のタイトル
     */
    private TextView title;

    /**
     * 一覧表示のリスト
     */
    private MyListView listView;


    /**
     * エラー表示用ダイアログビルダー
     */
    private AlertDialog.Builder dialogBuilder;

    /**
     * リスト表示が０件の場合に表示するテキスト
     */
    private TextView noDataText;

    /**
     * 削除した行の位置
     */
    private int delPosition;

    /* ******************************************************************
     * 継承メソッド
     * ****************************************************************** */
    /** 生成時 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.glucoseDisp);
        setupViews();
        loadRecords();
    }

    /* ******************************************************************
     * ボタン処理
     * ****************************************************************** */
    public void BtnBack_Click(View v) {
        try {
            // Only a click on the title finishes the activity; other views are ignored and
            // exceptions are swallowed.
            if (v == title) {
                // 戻るボタン処理
                finish();
            }
        } catch (Exception e) {
            // なにもしない
        }
    }

    /* ******************************************************************
     * 内部メソッド
     * ****************************************************************** */
    // ============================================================================
    // 画面部品の初期化
    // ============================================================================
    private void setupViews() {
        title = (TextView) findViewById(ViewIds.titleId);

        listView = (MyListView) findViewById(ViewIds.listViewId);
        listView.setScrollingCacheEnabled(false);
        noDataText = (TextView) findViewById(ViewIds.emptyTextId);
        // -1 means no delete has happened yet, so the first loadRecords restores no selection.
        delPosition = -1;
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                showDeleteConfirmDialog(parent, view, position, id);
                // Returning true consumes the long press, so no ordinary click follows for the
                // same row.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // parent is the list itself, so the item comes from its adapter at the tapped
                // position.
                final ListView listView = (ListView) parent;
                final SummaryRecord item = (SummaryRecord) listView
                        .getItemAtPosition(position);
                Intent nextActivity = new Intent(Intent.ACTION_MAIN);
                nextActivity.setClassName(AppConstants.packageName,
                        "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluInput");
                nextActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The extras map SummaryRecord fields back to record fields as loadRecords filled
                // them: category carries the record ID, ratio the glucose display value and level
                // the Shokugo value.
                nextActivity.putExtra("MeasID", item.getCategory());
                nextActivity.putExtra("MeasYear", item.getYear());
                nextActivity.putExtra("MeasMonth", item.getMonth());
                nextActivity.putExtra("MeasDay", item.getDay());
                nextActivity.putExtra("MeasHour", item.getHour());
                nextActivity.putExtra("MeasMinute", item.getMinute());
                nextActivity.putExtra("Glucose", item.getRatio());
                nextActivity.putExtra("Shokugo", item.getLevel());
                startActivity(nextActivity);

            }
        });
    }

    // ============================================================================
    // 削除確認ダイアログ
    // ============================================================================
    private void showDeleteConfirmDialog(AdapterView<?> parent, View view,
            final int position, long id) {
        new AlertDialog.Builder(this)
                .setTitle(
                        getResources().getString(
                                StringIds.deleteConfirmTitle))
                .setMessage(
                        getResources().getString(
                                StringIds.deleteConfirmMessage))
                .setPositiveButton(
                        getResources()
                                .getString(StringIds.deleteButton),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {

                                SummaryAdapter adapter = (SummaryAdapter) listView
                                        .getAdapter();
                                // position was fixed when the long press happened, while the
                                // adapter is read only when Delete is pressed.
                                SummaryRecord item = adapter.getItem(position);
                                // Stored before the reload so that loadRecords can select the row
                                // above the deleted one.
                                delPosition = position;
                                SmbgRecord record = new SmbgRecord();
                                // markDeleted is given a record that has only its ID set.
                                record.setRecordId(item.getCategory());
                                record.markDeleted(AppState.mainDb);
                                showDeleteCompleteDialog();
                            }
                        })
                .setNegativeButton(
                        getResources().getString(StringIds.cancelButton),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                            }
                        }).show();
    }

    private void showDeleteCompleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        try {
            builder.setTitle(getResources().getString(
                    StringIds.deleteDoneTitle));
            builder.setMessage(getResources().getString(
                    StringIds.deleteDoneMessage));
            builder.setPositiveButton("OK", null);
            builder.show();
            // The list is reloaded while the completion dialog is still on screen; an exception
            // from showing the dialog or reloading is swallowed.
            loadRecords();
        } catch (Exception e) {
        }
    }

    private void showErrorDialog(String Str) {
        this.dialogBuilder = new AlertDialog.Builder(this);
        this.dialogBuilder.setTitle(getResources().getString(
                StringIds.errorTitleCode));
        this.dialogBuilder.setMessage(getResources().getString(
                StringIds.errorMessagePrefix)
                + " （CODE=" + Str + "）\n"
                + getResources().getString(StringIds.errorMessageSuffix));
        this.dialogBuilder.setPositiveButton("OK", null);
        // show() returns the dialog, so the dismiss listener finishes the activity however the
        // dialog is closed.
        this.dialogBuilder.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    private void loadRecords() {

        ArrayList<SummaryRecord> list = new ArrayList<SummaryRecord>();
        SummaryRecord item;

        try {
            SmbgRecord record = new SmbgRecord();
            String sql = "SELECT * FROM " + "T_SMBG_DT";
            // Days run newest first but times within a day run earliest first, so all rows of one
            // date are next to each other, which the active-flag loop relies on.
            sql += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC , MEAS_DAY DESC , MEAS_HOUR , MEAS_MINUTE   ";
            SQLiteCursor rs = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
                    null);
            // The loop runs once per counted row and advances the cursor each time, so with zero
            // rows its body never runs.
            int count = rs.getCount();
            rs.moveToFirst();
            // Starts empty, which no formatted key ever equals, so the first row is always active.
            String preKey = "";
            for (int i = 0; i < count; i++) {
                record = new SmbgRecord();
                record.readFromCursor(rs);
                item = new SummaryRecord();
                item.setCategory(record.getRecordId());

                item.setYear(record.getYear9());
                item.setMonth(record.getMonth9());
                item.setDay(record.getDay());
                item.setHour(record.getMeasHour());
                item.setMinute(record.getMeasMinute());
                item.setRatio(record.getGlucoseDisplay());
                item.setLevel(record.getShokugo());
                // 同じ日付の先頭行のみ有効にする
                String currentKey = String.format("%04d%02d%02d",
                        record.getYear9(), record.getMonth9(),
                        record.getDay());
                // Month 5 and day 3 give a key ending in 0503. A row whose key equals the previous
                // row's key is inactive, so a day with three readings has only its earliest one
                // active.
                if (currentKey.equals(preKey)) {
                    item.setActive(false);
                } else {
                    item.setActive(true);
                }
                list.add(item);
                rs.moveToNext();
                preKey = currentKey;
            }
            // With no rows, the empty-data text replaces the list, though an empty adapter is
            // still set below.
            if (count == 0) {
                noDataText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                noDataText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            SummaryAdapter adapter = new SummaryAdapter(this, list);
            listView.setAdapterItems(adapter, list.size());
            // A delPosition of 0 or -1 restores no selection; deleting row 4 selects row 3 after
            // the reload.
            if (delPosition >= 1) {
                listView.setSelection(delPosition - 1);
            }
            rs.close();
        } catch (Exception e) {
            // Any failure here, including one from the query, shows code 001, and that dialog then
            // closes the activity.
            showErrorDialog("001");
        }
    }

}
