/*
 * Shows the registered menus of one category as a hand-built table, with a spinner to choose the
 * category and Update and Delete buttons on each row. onCreate binds the views and measures column
 * widths and pixel sizes once. Each onResume runs CreateInit, which reloads the categories into
 * the spinner and restores the last choice from AppState. Choosing a spinner entry calls
 * showEntries, which clears the table, loads that category's menus from MenuDatabase and appends a
 * header, data rows and separator lines through the three add...Column builders. Update opens
 * MenuUpdateActivity with the menu's id. Delete asks for confirmation, removes the record and, if
 * that works, reruns CreateInit.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboList;

import app.meal.MealSearchRecord;
import app.meal.MenuDatabase;
import app.meal.SyncStatusRecord;

import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * The column widths and dp sizes are set once in onCreate and read by every row builder, so rows
 * are only correct when built after onCreate. categoryArray is replaced on each CreateInit, and
 * the spinner listener searches it to turn a label back into a category id.
 */
public class MenuInfoActivity extends BottomNavResumeSubActivity {

    /**
     * カテゴリースピナー
     */
    private Spinner categorySpinner;
    /**
     * テーブルレイアウト
     */
    private TableLayout table;
    /**
     * カテゴリ
     */
    private ArrayList<SyncStatusRecord> categoryArray;
    /**
     * 1列目の幅
     */
    private int column1Width;
    /**
     * 2列目の幅
     */
    private int column2Width;
    /**
     * 3列目の幅
     */
    private int column3Width;
    /**
     * 4列目の幅
     */
    private int column4Width;
    /**
     * 拡大率
     */
    private float density;
    /**
     * 1dp相当のサイズ
     */
    private int dp1;
    /**
     * 2dp相当のサイズ
     */
    private int dp2;
    /**
     * 3dp相当のサイズ
     */
    private int dp3;
    /**
     * 4dp相当のサイズ
     */
    private int dp4;
    /**
     * ダイアログ
     */
    private Builder builder;

    /**
     * 一覧表示行の追加
     *
     * @param top 一覧行のデータ
     * @param is_last 一覧行 最後の項目か
     * @param is_matter 一覧行 偶数行か（背景を白にする）
     */
    private void addMenuEntryColumn(MealSearchRecord top,
                                    boolean is_last, boolean is_matter) {
        TableRow tableRow;		//テーブル行
        TextView textView;		//テキスト（枠内）
        TextView text_carbo;	//テキスト（炭水化物）
        TextView text_store;	//テキスト（店舗）
        TableLayout tableStore;		//店舗情報
        TableRow tableRowStore;		//店舗情報（テーブル行）
        TableRow tableRowCarbo;		//炭水化物情報（テーブル行）
        Button btn_update;	//修正ボタン
        Button btn_delete;	//削除ボタン
        int bgcolor;		//背景色

        LinearLayout ll1;
        LinearLayout ll2;
        LinearLayout ll3;
        try
        {
            TableRow listRow = (TableRow) findViewById(ViewIds.menuListRow);
            // These record values are copied into locals because the button listeners below
            // capture them. getSortIndex becomes the category id and getCount the menu id.
            // getStoreName and getCalorie fill the delete dialog's store name and display order.
            int ctgId = top.getSortIndex();
            int menu_id = top.getCount();
            String store = top.getStoreName();
            int dispNum = top.getCalorie();

            //奇数行のみ
            if(!is_matter)
            {
                //背景色（CSSカラー）
                bgcolor = Integer.parseInt(top.getSourceUrl());
            }
            else
            {
                //背景色（白固定）
                bgcolor = Color.rgb(255, 255, 255);
            }

            //テーブル行の追加
            tableRow = new TableRow(this);
            // Odd rows (is_matter false) take their colour from Integer.parseInt(getSourceUrl()),
            // and even rows are fixed white. If that text is not a decimal integer, parsing throws
            // and the catch below drops the whole row.
            tableRow.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // Only the last row gets bottom padding. Every row's dp1 top padding exposes the dark
            // grey row background as the line above it, so the bottom edge needs its own line
            // once, on the final row.
            if(!is_last)
            {
                tableRow.setPadding(dp1, dp1, dp1, 0);
            }
            else
            {
                tableRow.setPadding(dp1, dp1, dp1, dp1);
            }
            // This grey shows through every padding and margin in the row, so it becomes the cell
            // borders.
            tableRow.setBackgroundColor(Color.rgb(61, 61, 61));

            //テキストの追加
            textView = new TextView(this);
            textView.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.rgb(0, 0, 0));
            textView.setPadding(dp2, dp2, dp2, dp2);
            textView.setTextSize(16);
            textView.setBackgroundColor(bgcolor);
            // The first column shows getCalorie(), the same value later passed to the delete as
            // its display order.
            textView.setText(String.valueOf(top.getCalorie()));
            textView.setMaxWidth(column1Width);
            textView.setMinimumWidth(50);

            // The second column is a nested two-row table, with the store name on top and the
            // amount text below, each row backed in black.
            tableStore = new TableLayout(this);
            tableRowStore = new TableRow(this);
            tableRowCarbo = new TableRow(this);

            text_store = new TextView(this);
            text_carbo = new TextView(this);

            tableStore.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            tableRowStore.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (float)1.0));
            tableRowCarbo.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (float)1.0));

            tableRowStore.setBackgroundColor(Color.rgb(0, 0, 0));
            tableRowCarbo.setBackgroundColor(Color.rgb(0, 0, 0));

            text_store.setLayoutParams(new LayoutParams
                    (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (float)1.0));
            text_carbo.setLayoutParams(new LayoutParams
                    (LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (float)1.0));

            text_store.setGravity(Gravity.CENTER);
            text_store.setTextColor(Color.rgb(0, 0, 0));
            text_store.setPadding(dp2, dp2, dp2, dp2);
            text_store.setTextSize(16);

            text_carbo.setGravity(Gravity.CENTER);
            text_carbo.setTextColor(Color.rgb(0, 0, 0));
            text_carbo.setPadding(dp2, dp2, dp2, dp2);
            text_carbo.setTextSize(16);

            //背景色
            text_store.setBackgroundColor(bgcolor);
            text_carbo.setBackgroundColor(bgcolor);

            String carboStr = "";
            // carboStr stays empty when getImageUrl() is null or empty, so the unit suffix never
            // appears alone; serveStr works the same way with getMenuId(). Example: "45" and "1
            // bowl" give "45", then the unit suffix, then " (1 bowl)".
            if(top.getImageUrl() != null && !top.getImageUrl().equals(""))
            {
                carboStr = top.getImageUrl() + getString(StringIds.unitSuffix);
            }

            String serveStr = "";
            if(top.getMenuId() != null && !top.getMenuId().equals(""))
            {
                serveStr = " (" + top.getMenuId() + ")";
            }

            text_store.setText(top.getStoreName());
            text_store.setMaxWidth(column2Width);
            text_store.setMinimumWidth(50);

            text_carbo.setText(carboStr + serveStr);
            text_carbo.setMaxWidth(column2Width);
            text_carbo.setMinimumWidth(50);

            ll1 = new LinearLayout(this);
            LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, (float)1.0);
            // This dp1 top margin lets the black background of tableRowCarbo show as a thin line
            // between the store name and the amount text.
            param.setMargins(0, dp1, 0, 0);
            ll1.setLayoutParams(param);

            tableRowStore.addView(text_store);
            tableStore.addView(tableRowStore);

            ll1.addView(text_carbo);
            tableRowCarbo.addView(ll1);
            tableStore.addView(tableRowCarbo);

            // ll1 is reused here as the outer wrapper of the whole second column. Its dp1 left
            // margin leaves a strip of the grey row background as the divider after the first
            // column. ll2 and ll3 use the same margin for the button columns.
            ll1 = new LinearLayout(this);
            param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            param.setMargins(dp1, 0, 0, 0);
            ll1.setLayoutParams(param);
            ll1.addView(tableStore);

            //----------
            //更新ボタンの追加
            //----------
            //枠取得
            ll2 = new LinearLayout(this);
            ll2.setPadding(dp2, dp2, dp2, dp2);

            //背景色
            ll2.setBackgroundColor(bgcolor);

            //設置場所
            ll2.setGravity(Gravity.CENTER);

            LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params2.setMargins(dp1, 0, 0, 0);
            ll2.setLayoutParams(params2);

            btn_update = new Button(this);
            LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            btn_update.setLayoutParams(p);
            btn_update.setGravity(Gravity.CENTER);
            btn_update.setText(getString(StringIds.update));

            btn_update.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The button disables itself before opening the edit screen, so a second tap
                    // cannot start it twice. It stays disabled until showEntries rebuilds the
                    // rows.
                    v.setEnabled(false);
                    UpdateStart(menu_id);
                }
            });

            // The max width caps the button at the third column's share of the screen, and the
            // minimum stops it collapsing on narrow displays.
            btn_update.setMaxWidth(column3Width);
            btn_update.setMinimumWidth(60);

            ll2.addView(btn_update);

            //----------
            //削除ボタンの追加
            //----------
            //枠取得
            ll3 = new LinearLayout(this);
            ll3.setPadding(dp2, dp2, dp2, dp2);

            //背景色
            ll3.setBackgroundColor(bgcolor);

            //設置場所
            ll3.setGravity(Gravity.CENTER);

            LayoutParams params3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params3.setMargins(dp1, 0, 0, 0);
            ll3.setLayoutParams(params3);

            btn_delete = new Button(this);
            LayoutParams p2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            btn_delete.setLayoutParams(p2);
            btn_delete.setGravity(Gravity.CENTER);
            btn_delete.setText(getString(StringIds.delete));

            btn_delete.setOnClickListener(new View.OnClickListener()
            {
                // menu_id, ctgId, store and dispNum are captured when the row is built, so the
                // dialog uses this row's values even if the list changes later.
                public void onClick(View v)
                {
                    //確認メッセージ
                    DeleteConfirm(menu_id, ctgId, store, dispNum);
                }
            });

            // The delete button is capped by the fourth column's width, matching the delete header
            // cell.
            btn_delete.setMaxWidth(column4Width);
            btn_delete.setMinimumWidth(60);

            ll3.addView(btn_delete);

            //----------
            //テーブル行へエントリー
            //----------
            //テキストエントリー（枠内）
            tableRow.addView(textView);
            //テキストエントリー（メニュー情報）
            tableRow.addView(ll1);
            //ボタンのエントリー（修正）
            tableRow.addView(ll2);
            //ボタンのエントリー（削除）
            tableRow.addView(ll3);
            // Cells are added in header order (value, menu info, update, delete) so that each
            // lines up under its header column.
            table.addView(tableRow);
        }
        catch(Exception ex)
        {
            // 行の追加に失敗した場合はその行を表示しない
        }
    }

    /**
     * 一覧表示 ヘッダ行の追加
     */
    private void addMenuHeaderColumn() {
        TableRow tableRow;			//テーブル行
        TableRow tableRow2;			//テーブル行
        TableRow tableRow3;			//テーブル行
        TableRow tableRow4;			//テーブル行
        TextView textView;			//テキスト（枠内）
        TextView textView2;			//テキスト（カテゴリ）
        TextView textView3;			//テキスト（登録編集）
        TextView textView4;			//テキスト（削除）
        LinearLayout ll1;

        try {
            //テーブル行の追加
            tableRow = new TableRow(this);
            tableRow.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The header uses the same grey frame as data rows but never gets bottom padding,
            // because showEntries adds it only when at least one data row follows.
            tableRow.setPadding(dp1, dp1, dp1, 0);
            tableRow.setBackgroundColor(Color.rgb(61, 61, 61));

            //テキストの追加
            textView = new TextView(this);
            textView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.rgb(255, 255, 255));
            textView.setPadding(dp2, dp2, dp2, dp2);
            textView.setTextSize(15);
            // Header cells use white size-15 text on the headerBackground drawable, where data
            // cells use black size-16 text on bgcolor.
            textView.setBackgroundResource(DrawableIds.headerBackground);
            textView.setText(getString(StringIds.headerCarbo));
            textView.setMaxWidth(column1Width);
            textView.setMinimumWidth(50);

            // Columns two to four are each wrapped in a white-backed TableRow holding a
            // LinearLayout with a dp1 left margin. As a result, the divider between header cells
            // shows white rather than the grey used in data rows.
            tableRow2 = new TableRow(this);
            tableRow2.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            tableRow2.setBackgroundColor(Color.rgb(255, 255, 255));

            textView2 = new TextView(this);
            textView2.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            textView2.setGravity(Gravity.CENTER);
            textView2.setTextColor(Color.rgb(255, 255, 255));
            textView2.setPadding(dp2, dp2, dp2, dp2);
            textView2.setTextSize(15);
            textView2.setBackgroundResource(DrawableIds.headerBackground);
            textView2.setText(getString(StringIds.headerMenu));
            textView2.setMaxWidth(column2Width);
            textView2.setMinimumWidth(50);

            ll1 = new LinearLayout(this);
            LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            param.setMargins(dp1, 0, 0, 0);
            ll1.setLayoutParams(param);
            ll1.addView(textView2);

            tableRow2.addView(ll1);

            tableRow3 = new TableRow(this);
            tableRow3.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            tableRow3.setBackgroundColor(Color.rgb(255, 255, 255));

            textView3 = new TextView(this);
            textView3.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            textView3.setGravity(Gravity.CENTER);
            textView3.setTextColor(Color.rgb(255, 255, 255));
            textView3.setPadding(dp2, dp2, dp2, dp2);
            textView3.setTextSize(15);
            textView3.setBackgroundResource(DrawableIds.headerBackground);
            textView3.setText(getString(StringIds.headerUpdate));
            textView3.setMaxWidth(column3Width);
            textView3.setMinimumWidth(50);

            ll1 = new LinearLayout(this);
            param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            param.setMargins(dp1, 0, 0, 0);
            ll1.setLayoutParams(param);
            ll1.addView(textView3);

            tableRow3.addView(ll1);

            tableRow4 = new TableRow(this);
            tableRow4.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            tableRow4.setBackgroundColor(Color.rgb(255, 255, 255));

            textView4 = new TextView(this);
            textView4.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            textView4.setGravity(Gravity.CENTER);
            textView4.setTextColor(Color.rgb(255, 255, 255));
            textView4.setPadding(dp2, dp2, dp2, dp2);
            textView4.setTextSize(15);
            textView4.setBackgroundResource(DrawableIds.headerBackground);
            textView4.setText(getString(StringIds.headerDelete));
            textView4.setMaxWidth(column4Width);
            textView4.setMinimumWidth(50);

            ll1 = new LinearLayout(this);
            param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            param.setMargins(dp1, 0, 0, 0);
            ll1.setLayoutParams(param);
            ll1.addView(textView4);

            tableRow4.addView(ll1);

            //テキストエントリー（枠内）
            tableRow.addView(textView);
            //テキストエントリー（カテゴリ）
            tableRow.addView(tableRow2);
            //テキストエントリー（登録編集）
            tableRow.addView(tableRow3);
            //テキストエントリー（削除）
            tableRow.addView(tableRow4);

            table.addView(tableRow);
        }
        catch(Exception ex)
        {
            // ヘッダ行の追加に失敗した場合は表示しない
        }
    }

    /**
     * 区切り線
     */
    private void addMenuLineColumn() {
        TableRow tableRow;		//テーブル行
        ImageView line1;		//線1
        ImageView line2;		//線2
        ImageView line3;		//線3
        ImageView line4;		//線4

        try {
            // This separator row sits between sort groups: the same grey frame with dp1 top
            // padding, and four images, one per column.
            tableRow = new TableRow(this);
            tableRow.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            tableRow.setPadding(dp1, dp1, dp1, 0);
            tableRow.setBackgroundColor(Color.rgb(61, 61, 61));

            // Each separator cell is an image stretched with FIT_XY to the column width and dp2
            // pixels high.
            line1 = new ImageView(this);
            line1.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, dp2));
            line1.setScaleType(ScaleType.FIT_XY);
            line1.setImageResource(DrawableIds.separatorLine);

            line2 = new ImageView(this);
            line2.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, dp2));
            line2.setScaleType(ScaleType.FIT_XY);
            line2.setImageResource(DrawableIds.separatorLine);

            line3 = new ImageView(this);
            line3.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, dp2));
            line3.setScaleType(ScaleType.FIT_XY);
            line3.setImageResource(DrawableIds.separatorLine);

            line4 = new ImageView(this);
            line4.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, dp2));
            line4.setScaleType(ScaleType.FIT_XY);
            line4.setImageResource(DrawableIds.separatorLine);

            tableRow.addView(line1);
            tableRow.addView(line2);
            tableRow.addView(line3);
            tableRow.addView(line4);
            table.addView(tableRow);
        }
        catch(Exception ex)
        {
            // 区切り線の追加に失敗した場合は表示しない
        }
    }

    /**
     * 特定のカテゴリのメニューを表示する
     *
     * @param category_id メニューカテゴリID
     */
    private void showEntries(int category_id)
    {
        // Each call rebuilds the table from scratch. Views are cleared before loading, so a
        // category with no menus leaves an empty table and only the no-menu text.
        MenuDatabase db = new MenuDatabase(this);
        ArrayList<MealSearchRecord> tmp = new ArrayList<MealSearchRecord>();
        table.removeAllViews();

        //炭水化物の取得
        db.loadMenus(tmp, category_id);

        //炭水化物の追加
        if(tmp.size() > 0)
        {
            // The visibility of noMenuText follows whether the loaded list has any entries; the
            // else branch below shows it again.
            TextView carbo_text = (TextView)findViewById(ViewIds.noMenuText);
            carbo_text.setVisibility(View.GONE);

            //ヘッダ部分の追加
            addMenuHeaderColumn();

            // pos counts rows within the current sort group and restarts after each separator, so
            // shading starts afresh in every group. old_sort_pos only matters from i = 1 on.
            // Example: sort indices 1,1,1,2,2 give pos 1,2,3, a separator, then 1,2. Rows two and
            // five are white, the others use their own colour, and only the fifth gets is_last.
            int old_sort_pos = 0;
            int pos = 0;

            for(int i = 0; i < tmp.size(); i++)
            {
                //索引１以上
                if(i > 0)
                {
                    //ソート番号が変われば罫線を追加
                    if(old_sort_pos != tmp.get(i).getSortIndex())
                    {
                        //罫線の追加
                        addMenuLineColumn();
                        pos = 0;
                    }
                }

                pos = pos + 1;

                //表示行の追加
                boolean is_matter = false;

                //偶数の場合のみ
                if(pos % 2 == 0)
                {
                    is_matter = true;
                }

                //最後のアイテムの場合
                if(i == tmp.size() -1)
                {
                    //表示行の追加
                    addMenuEntryColumn(tmp.get(i), true, is_matter);
                }
                else
                {
                    //表示行の追加
                    addMenuEntryColumn(tmp.get(i), false, is_matter);
                }

                // The sort index is remembered after the row is added, so the next pass compares
                // against this row.
                old_sort_pos = tmp.get(i).getSortIndex();
            }
        }
        else
        {
            TextView carbo_text = (TextView)findViewById(ViewIds.noMenuText);
            carbo_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 確認メッセージ（削除）
     *
     * @param id メニューID
     * @param ctgId カテゴリID
     * @param store 店舗名
     * @param dispNum 表示順
     */
    private void DeleteConfirm(final int id, final int ctgId, final String store, final int dispNum)
    {
        // The format string gets the store name as its only argument. Yes passes id, ctgId and
        // dispNum on to Delete. No has an empty handler, so the dialog just closes and nothing
        // changes.
        String message = String.format(getResources().getString(StringIds.deleteConfirmMessage), store);
        new Builder(MenuInfoActivity.this)
            .setTitle(getResources().getString(StringIds.deleteConfirmTitle))
            .setMessage(message)
            .setPositiveButton(getResources().getString(StringIds.yes), new android.content.DialogInterface.OnClickListener() {

                /**
                 * ダイアログのボタンクリック処理
                 *
                 * @param dialog ダイアログ
                 * @param which クリックボタン
                 */
                public void onClick(DialogInterface dialog, int which) {
                    //削除処理
                    Delete(id, ctgId, dispNum);
                }
            })
            // ”いいえ”を選択した場合
            .setNegativeButton(getResources().getString(StringIds.no), new android.content.DialogInterface.OnClickListener() {
                /**
                 * ダイアログのボタンクリック処理
                 *
                 * @param dialog ダイアログ
                 * @param which クリックボタン
                 */
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
    }

    /**
     * メニュー削除
     *
     * @param id メニューID
     * @param ctgId カテゴリID
     * @param dispNum 表示順
     */
    private void Delete(int id, int ctgId, int dispNum)
    {
        // Both branches build a dialog and result.show() displays whichever one was built. The
        // boolean from deleteMenu picks the branch.
        Builder result = null;

        MenuDatabase db = new MenuDatabase(this);

        //メニュー削除
        if(db.deleteMenu(id, ctgId, dispNum))
        {
            result = new Builder(MenuInfoActivity.this)
                    .setTitle(getResources().getString(StringIds.deleteCompleteTitle))
                    .setMessage(getResources().getString(StringIds.deleteCompleteMessage))
                    .setPositiveButton(getResources().getString(StringIds.ok), new android.content.DialogInterface.OnClickListener() {

                /**
                 * ダイアログのボタンクリック処理
                 *
                 * @param dialog ダイアログ
                 * @param which クリックボタン
                 */
                public void onClick(DialogInterface dialog, int which) {
                    // After a successful delete, OK reruns CreateInit, which reloads the
                    // categories and resets the spinner from AppState.selectedCategoryId.
                    CreateInit();
                }
                })
            ;
        }
        else
        {
            //エラーメッセージ
            builder = new Builder(MenuInfoActivity.this);
            // The error path also keeps its builder in the builder field. Its OK button has no
            // listener, so the dialog only closes and the table is left as it was.
            result = builder;
            result.setTitle(getString(StringIds.errorTitle));
            result.setMessage(getString(StringIds.deleteErrorMessage));
            result.setPositiveButton(getString(StringIds.ok), null);
        }

        result.show();
    }

    /**
     * 更新画面呼び出し
     *
     * @param id メニューID
     */
    private void UpdateStart(int id)
    {
        // The edit screen receives the menu id as the int extra "ID". Request code 1 is shared
        // with the add screen, and no result is read here because onResume reruns CreateInit when
        // this screen comes back.
        Intent intent = new Intent(this, MenuUpdateActivity.class);
        intent.putExtra("ID", id);
        startActivityForResult(intent, 1);
    }

    /**
     * 戻るボタンのクリックイベント
     *
     * @param view ビュー
     */
    public void BtnBack_Click(View view)
    {
        // Finishing the activity returns to whichever screen started it.
        finish();
    }

    @Override
    protected void CreateInit() {

        // The screen code is assigned before super.CreateInit(), so anything reading it during
        // that call sees 43.
        AppState.currentScreenCode = 43;
        super.CreateInit();

        // Any failure while loading is swallowed, leaving whatever the spinner and table already
        // showed.
        try {
            MenuDatabase db = new MenuDatabase(this);
            // A fresh list is loaded on every call, so the spinner listener always searches the
            // same categories that back the current adapter.
            categoryArray = new ArrayList<SyncStatusRecord>();
            db.loadAllCategories(categoryArray);
            categorySpinner.setPromptId(StringIds.categoryPrompt);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            // idx stays -1 when no category's getPageNo() equals AppState.selectedCategoryId; the
            // spinner then keeps its default position. If several match, the last one wins.
            int idx = -1;
            for (int i = 0; i < categoryArray.size(); i++) {
                adapter.add(categoryArray.get(i).getKeyword());
                if (AppState.selectedCategoryId == categoryArray.get(i).getPageNo()) {
                    idx = i;
                }
            }

            // CreateInit never draws rows itself. The table is filled only by the spinner's
            // selection listener installed in onCreate.
            categorySpinner.setAdapter(adapter);
            if (idx != -1) {
                categorySpinner.setSelection(idx);
            }

        } catch (Exception ex) {
            // カテゴリの読み込みに失敗した場合は何もしない
        }
    }

    /**
     * メニュー登録画面呼び出し
     *
     * @param view ビュー
     */
    public void btnClick_Add(View view)
    {
        // The add screen shares request code 1 with editing, and a new menu shows up once onResume
        // reruns CreateInit.
        Intent intent = new Intent(this, MenuAddActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate only binds views, installs the listener and measures sizes. The spinner's
        // content comes from CreateInit, which onResume calls after onCreate.
        super.onCreate(savedInstanceState);
        // setContentView must come before the findViewById calls below, or they would find no
        // views.
        setContentView(LayoutIds.menuInfo);

        categorySpinner = (Spinner)findViewById(ViewIds.categorySpinner);
        table = (TableLayout)findViewById(ViewIds.menuTable);

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            /**
             *
             * @param parent スピナー
             * @param view ビュー
             * @param position 選択位置
             * @param id ID
             */
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                Spinner spinner = (Spinner) parent;
                String item = (String) spinner.getSelectedItem();
                // A label is mapped back to its category by its getKeyword() text. The fixed label
                // checked first requests category -1 and records -1 as the choice.
                if(item.equals("全カテゴリー"))
                {
                    showEntries(-1);
                    AppState.selectedCategoryId = -1;
                }
                else
                {
                    // Every category whose keyword equals the label is shown in turn. With
                    // duplicate keywords, the last match is what stays on screen and in AppState.
                    for (int i=0; i<categoryArray.size(); i++)
                    {
                        if(item.equals(categoryArray.get(i).getKeyword())) {
                            showEntries(categoryArray.get(i).getPageNo());
                            AppState.selectedCategoryId = categoryArray.get(i).getPageNo();
                        }
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // 何も選択されなかった時
            }
        });

        //各サイズの取得
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // scaledDensity includes the user's font-size setting, so the border sizes below grow with
        // that setting too.
        density = dm.scaledDensity;

        //画面幅を1:3:2:2の4列に割る
        column1Width = (int) ((dm.widthPixels * 1.0) / 8.0);
        column2Width = (int) ((dm.widthPixels * 3.0) / 8.0);
        column3Width = (int) ((dm.widthPixels * 2.0) / 8.0);
        column4Width = (int) ((dm.widthPixels * 2.0) / 8.0);

        //1dpのサイズ
        BigDecimal big1 = new BigDecimal(density * 1);
        // Each size is density times n, truncated toward zero by ROUND_DOWN and then parsed from
        // the scale-0 string. Example: density 2.625 gives dp1 = 2, dp2 = 5, dp3 = 7 and dp4 = 10.
        // Below 1.0, dp1 becomes 0 and the thin borders disappear.
        big1 = big1.setScale(0, BigDecimal.ROUND_DOWN);
        String str = big1.toString();
        dp1 = Integer.parseInt(str);

        //2dpのサイズ
        BigDecimal big2 = new BigDecimal(density * 2);
        big2 = big2.setScale(0, BigDecimal.ROUND_DOWN);
        str = big2.toString();
        dp2 = Integer.parseInt(str);

        //3dpのサイズ
        BigDecimal big3 = new BigDecimal(density * 3);
        big3 = big3.setScale(0, BigDecimal.ROUND_DOWN);
        str = big3.toString();
        dp3 = Integer.parseInt(str);

        //4dpのサイズ
        BigDecimal big4 = new BigDecimal(density * 4);
        big4 = big4.setScale(0, BigDecimal.ROUND_DOWN);
        str = big4.toString();
        dp4 = Integer.parseInt(str);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume is what refreshes the list after returning from the add or
        // update screens.
        CreateInit();
    }
}
