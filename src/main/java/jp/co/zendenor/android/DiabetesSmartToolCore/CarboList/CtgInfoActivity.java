/*
 * Shows every category except those numbered 999 or 998 as a table and lets the user edit or
 * delete each one. `onCreate` works out the column widths and pixel spacing from the screen
 * metrics. `onResume` then calls `CreateInit`, which reloads the categories and rebuilds the table
 * from scratch, so the list is current each time the screen returns from the add or update screen.
 * Each row's Edit button opens `CtgUpdateActivity` with the category number. Its Delete button
 * goes through a confirmation dialog, then `MenuDatabase.deleteCategory`, and rebuilds the table
 * after a successful delete.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboList;

import app.meal.SyncStatusRecord;
import app.meal.MenuDatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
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
 * Category maintenance screen class
 *
 */
public class CtgInfoActivity extends BottomNavResumeSubActivity {

    /**
     * Table that holds the header row and one row per category; `CreateInit` empties and refills
     * it on every resume, and it is looked up in `onCreate` before the first resume uses it.
     */
    private TableLayout tableLayout;
    private float scaledDensity;

    /**
     * Column widths in pixels, set in `onCreate` as fractions of the screen width (1/8, 2/8, 3/8,
     * 2/8); they stay 0 if read before `onCreate` has run.
     */
    private int columnWidthSmall = 0;
    private int columnWidthMedium = 0;
    private int columnWidthLarge = 0;
    private int columnWidthAction = 0;

    private AlertDialog.Builder dialogBuilder;
    /**
     * Spacing in pixels, worked out in `onCreate` as 1, 2, 3 and 4 times `scaledDensity`, rounded
     * down.
     */
    private int margin;
    private int padding;
    private int paddingLarge;
    private int paddingXLarge;

    /**
     *  Add the headings to the table
     */
    private void addHeaderRow() {

        // Any exception while building the header is swallowed, and the table is then left without
        // a header row.
        try {

            // Create header row
            TableRow menuRow = new TableRow(this);
            // The outer row has a dark gray background and `margin` padding; the cells sit inside
            // it with left margins, so the gray shows through as grid lines around and between the
            // header cells.
            menuRow.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            menuRow.setPadding(margin, margin, margin, 0);
            menuRow.setBackgroundColor(Color.rgb(61, 61, 61));

            TextView colorTextView = new TextView(this);
            colorTextView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            colorTextView.setGravity(Gravity.CENTER);
            colorTextView.setTextColor(Color.rgb(255, 255, 255));
            colorTextView.setPadding(padding, padding, padding, padding);
            colorTextView.setTextSize(15);
            colorTextView.setBackgroundResource(DrawableIds.headerBackground);
            colorTextView.setText(getString(StringIds.headerColor));
            // Each header cell's maximum width matches the column width used for the same column
            // in `addRecordRow`, so headers and data line up.
            colorTextView.setMaxWidth(this.columnWidthSmall);
            colorTextView.setMinimumWidth(50);

            //Create name column header
            TableRow headerRow1 = new TableRow(this);
            headerRow1.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            headerRow1.setBackgroundColor(Color.rgb(255, 255, 255));

            TextView tv2 = new TextView(this);
            tv2.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tv2.setGravity(Gravity.CENTER);
            tv2.setTextColor(Color.rgb(255, 255, 255));
            tv2.setPadding(padding, padding, padding, padding);
            tv2.setTextSize(15);
            tv2.setBackgroundResource(DrawableIds.headerBackground);
            tv2.setText(getString(StringIds.headerName));
            tv2.setMaxWidth(columnWidthLarge);
            tv2.setMinimumWidth(50);

            // The cell is wrapped in a layout with a left margin of `margin` pixels, which opens
            // the gray gap that separates it from the previous column.
            LinearLayout llGrayBackground2 = new LinearLayout(this);
            LinearLayout.LayoutParams llParams2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            llParams2.setMargins(margin, 0, 0, 0);
            llGrayBackground2.setLayoutParams(llParams2);
            llGrayBackground2.addView(tv2);
            headerRow1.addView(llGrayBackground2);

            //Create edit column header
            TableRow headerRow2 = new TableRow(this);
            headerRow2.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            headerRow2.setBackgroundColor(Color.rgb(255, 255, 255));

            TextView tv3 = new TextView(this);
            tv3.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tv3.setGravity(Gravity.CENTER);
            tv3.setTextColor(Color.rgb(255, 255, 255));
            tv3.setPadding(padding, padding, padding, padding);
            tv3.setTextSize(15);
            tv3.setBackgroundResource(DrawableIds.headerBackground);
            tv3.setText(getString(StringIds.headerEdit));
            tv3.setMaxWidth(columnWidthMedium);
            tv3.setMinimumWidth(50);

            LinearLayout llGrayBackground3 = new LinearLayout(this);
            LinearLayout.LayoutParams llParams3 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            llParams3.setMargins(margin, 0, 0, 0);
            llGrayBackground3.setLayoutParams(llParams3);
            llGrayBackground3.addView(tv3);
            headerRow2.addView(llGrayBackground3);

            //Create delete column header
            TableRow headerRow3 = new TableRow(this);
            headerRow3.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            headerRow3.setBackgroundColor(Color.rgb(255, 255, 255));

            TextView editingHeaderView = new TextView(this);
            editingHeaderView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            editingHeaderView.setGravity(Gravity.CENTER);
            editingHeaderView.setTextColor(Color.rgb(255, 255, 255));
            editingHeaderView.setPadding(padding, padding, padding, padding);
            editingHeaderView.setTextSize(15);
            editingHeaderView.setBackgroundResource(DrawableIds.headerBackground);
            editingHeaderView.setText(getString(StringIds.headerDelete));
            editingHeaderView.setMaxWidth(columnWidthAction);
            editingHeaderView.setMinimumWidth(50);

            LinearLayout llGrayBackground4 = new LinearLayout(this);
            LinearLayout.LayoutParams llParams4 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            llParams4.setMargins(margin, 0, 0, 0);
            llGrayBackground4.setLayoutParams(llParams4);
            llGrayBackground4.addView(editingHeaderView);
            headerRow3.addView(llGrayBackground4);

            // add header views to tables
            menuRow.addView(colorTextView);
            // Adding the cells in this order fixes the column order (color, name, edit, delete),
            // which must match the order used in `addRecordRow`.
            menuRow.addView(headerRow1);
            menuRow.addView(headerRow2);
            menuRow.addView(headerRow3);

            // insert header row into table layout
            tableLayout.addView(menuRow);

        } catch (Exception ex){}
    }

    /**
     * Add a category row into the table
     * @param record SyncStatusRecord
     * @param endRow Last Record
     */
    private void addRecordRow(SyncStatusRecord record, boolean endRow, boolean oddRow) {

        // If the record's sort order cannot be parsed as an integer, the exception is caught at
        // the end, and the row is never added because the add happens last.
        try {
            TableRow row = (TableRow) findViewById(ViewIds.tableRow);
            // These values are copied into final locals so the button listeners below can capture
            // them; they are the category number, name and display number.
            final int pageNo = record.getPageNo();
            final String keyword = record.getKeyword();
            final int maxdispnum = record.getLimit();

            // create empty row
            TableRow databaseRow1 = new TableRow(this);
            databaseRow1.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Only the last row gets bottom padding, so the gray border closes under the final row
            // and is not doubled between rows.
            if (endRow == false) {
                databaseRow1.setPadding(margin, margin, margin, 0);
            } else {
                databaseRow1.setPadding(margin, margin, margin, margin);
            }
            databaseRow1.setBackgroundColor(Color.rgb(61, 61, 61));

            TextView colorTextView = new TextView(this);
            colorTextView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            colorTextView.setGravity(Gravity.CENTER);
            colorTextView.setTextColor(Color.rgb(0, 0, 0));
            colorTextView.setPadding(padding, padding, padding, padding);
            colorTextView.setTextSize(16);

            // Alternating shade: rows with `oddRow` false get the darker cream, rows with `oddRow`
            // true the lighter one.
            if (oddRow == false) {
                colorTextView.setBackgroundColor(Color.rgb(249, 242, 219));
            } else {
                colorTextView.setBackgroundColor(Color.rgb(253, 249, 234));
            }
            // The record's sort order string holds the category color as a decimal ARGB integer,
            // the same value the update screen stores from its color picker.
            colorTextView.setBackgroundColor(Integer.parseInt(record.getSortOrder()));
            // The color cell's text is the category's display number, taken from `getLimit`.
            colorTextView.setText(String.valueOf(record.getLimit()));
            colorTextView.setMaxWidth(columnWidthSmall);
            colorTextView.setMinimumWidth(50);

            LinearLayout ll1 = new LinearLayout(this);
            LinearLayout.LayoutParams params1 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params1.setMargins(margin, 0, 0, 0);
            ll1.setLayoutParams(params1);

            TextView keywordTextView = new TextView(this);
            keywordTextView.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            keywordTextView.setGravity(Gravity.CENTER);
            keywordTextView.setTextColor(Color.rgb(0, 0, 0));
            keywordTextView.setPadding(padding, padding, padding, padding);
            keywordTextView.setTextSize(16);

            if (oddRow == false) {
                keywordTextView.setBackgroundColor(Color.rgb(249, 242, 219));
            } else {
                keywordTextView.setBackgroundColor(Color.rgb(253, 249, 234));
            }

            keywordTextView.setBackgroundColor(Integer.parseInt(record.getSortOrder()));
            keywordTextView.setText(record.getKeyword());
            keywordTextView.setMaxWidth(this.columnWidthLarge);
            // Setting the minimum width as well as the maximum to the large column width keeps the
            // name column at a fixed width, however long or short the name is.
            keywordTextView.setMinimumWidth(this.columnWidthLarge);

            ll1.addView(keywordTextView);

            LinearLayout ll2 = new LinearLayout(this);
            ll2.setPadding(padding, padding, padding, padding);
            if (oddRow == false) {
                ll2.setBackgroundColor(Color.rgb(249, 242, 219));
            } else {
                ll2.setBackgroundColor(Color.rgb(253, 249, 234));
            }
            ll2.setGravity(Gravity.CENTER);

            ll2.setBackgroundColor(Integer.parseInt(record.getSortOrder()));

            LinearLayout.LayoutParams params2 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params2.setMargins(margin, 0, 0, 0);
            ll2.setLayoutParams(params2);

            Button statusButton = new Button(this);
            statusButton.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            statusButton.setGravity(Gravity.CENTER);
            statusButton.setText(getString(StringIds.edit));
            statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button disables itself before opening the update screen, so a quick
                    // second tap cannot start a second screen. The table is rebuilt with new
                    // buttons when this screen resumes, so the disabled button is discarded.
                    v.setEnabled(false);
                    openUpdateScreen(pageNo);
                }
            });
            statusButton.setMaxWidth(this.columnWidthMedium);
            statusButton.setMinimumWidth(60);

            ll2.addView(statusButton);

            LinearLayout ll3 = new LinearLayout(this);
            ll3.setPadding(padding, padding, padding, padding);
            if (oddRow == false) {
                ll3.setBackgroundColor(Color.rgb(249, 242, 219));
            } else {
                ll3.setBackgroundColor(Color.rgb(253, 249, 234));
            }
            ll3.setGravity(Gravity.CENTER);

            ll3.setBackgroundColor(Integer.parseInt(record.getSortOrder()));

            LinearLayout.LayoutParams params3 = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params3.setMargins(margin, 0, 0, 0);
            ll3.setLayoutParams(params3);

            Button deleteButton = new Button(this);
            deleteButton.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            deleteButton.setGravity(Gravity.CENTER);
            deleteButton.setText(getString(StringIds.delete));
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // No database change happens here; the delete only runs after the user
                        // confirms in the dialog.
                        confirmDelete(pageNo, keyword, maxdispnum);
                }
            });
            deleteButton.setMaxWidth(this.columnWidthAction);
            deleteButton.setMinimumWidth(60);
            ll3.addView(deleteButton);

            // add views to table
            databaseRow1.addView(colorTextView);
            // Same column order as the header row built in `addHeaderRow`.
            databaseRow1.addView(ll1);
            databaseRow1.addView(ll2);
            databaseRow1.addView(ll3);

            // add table row to table
            this.tableLayout.addView(databaseRow1);
        }
        catch (Exception ex) { String excep = ex.getMessage(); }
    }

    /**
     * Ask user confirmation before category deletion
     * @param ctgno Category number
     * @param keyword Category name
     */
    private void confirmDelete(final int ctgno, String keyword, final int prevMaxDispNum){

        // Display confirmation dialog
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(StringIds.deleteConfirmTitle))
                .setMessage(String.format(getResources().getString(StringIds.deleteConfirmMessage), keyword))
                .setPositiveButton(getResources().getString(StringIds.yes),
                        new DialogInterface.OnClickListener(){
                              // The display number captured when the row was built goes to
                              // `deleteRecord` together with the category number.
                              public void onClick(DialogInterface dialog, int which) {
                                  // Delete record if user confirms
                                  deleteRecord(ctgno, prevMaxDispNum);
                              }
                          })
                .setNegativeButton(getResources().getString(StringIds.no), new DialogInterface.OnClickListener(){
                              public void onClick(DialogInterface dialog, int which) {
                                  // No action required if user cancels
                              }
                          })
                .show();
    }

    /**
     * Delete category record
     * @param ctgno Category Number
     */
    private void deleteRecord(int ctgno, final int prevMaxDispNum) {

        // Both branches assign this builder, so the single `show` call at the end covers success
        // and failure alike.
        AlertDialog.Builder confirmDeleteDialog;
        // Delete category from database
        MenuDatabase database = new MenuDatabase(this);
        // `deleteCategory` receives the category's display number as well as its number and
        // returns whether the delete succeeded.
        if (database.deleteCategory(ctgno, prevMaxDispNum)) {
            confirmDeleteDialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(StringIds.deleteCompleteTitle))
                    .setMessage(getResources().getString(StringIds.deleteCompleteMessage))
                    .setPositiveButton(getResources().getString(StringIds.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Refresh screen on successful deletion
                                    CreateInit();
                                }
                            });
        } else {
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getString(StringIds.errorTitle));
            dialogBuilder.setMessage(getString(StringIds.deleteFailedMessage));
            // A null listener means tapping OK only closes the dialog, and the table is left as it
            // was.
            dialogBuilder.setPositiveButton(getString(StringIds.ok), null);
            confirmDeleteDialog = dialogBuilder;
        }
        confirmDeleteDialog.show();
    }

    /**
     * Create Category page
     */
    @Override
    protected void CreateInit() {

        // The screen code is set before the base class initialisation runs.
        AppState.currentScreenCode = 41;
        super.CreateInit();

        try {
            //Get datalist from database
            MenuDatabase database = new MenuDatabase(this);
            ArrayList<SyncStatusRecord> itemList = new ArrayList<SyncStatusRecord>();

            // `loadAllCategories` fills the list passed in rather than returning a new one.
            database.loadAllCategories(itemList);
            int listcount = 0;
            // The loop walks backwards so that removing an entry does not shift entries still to
            // be visited. For example, with three records where index 1 has page number 999, index
            // 2 is kept (count 1), index 1 is removed, and index 0 is kept (count 2).
            for (int index = itemList.size()-1; index >= 0; index--) {
                if (itemList.get(index).getPageNo() == 999 || itemList.get(index).getPageNo() == 998) {
                    itemList.remove(index);
                } else {
                    listcount++;
                }
            }

            // The old rows are cleared first; without this, every resume would append a second
            // copy of the table.
            tableLayout.removeAllViews();

            // insert items into table
            if (listcount > 0) {
                ((TextView)findViewById((ViewIds.emptyText))).setVisibility(View.GONE);
                addHeaderRow();
                // `rorcount` starts at 1 for the first row, so rows 1, 3, 5… get `oddRow` false
                // and rows 2, 4, 6… get `oddRow` true.
                int rorcount = 0;
                for (int index = 0; index < itemList.size(); index++) {
                    //oddrow处理
                    rorcount++;
                    boolean oddRow;
                    if (rorcount%2 == 0){
                        oddRow = true;
                    } else {
                        oddRow = false;
                    }
                    // Only the final record is marked as the end row, which gives it the closing
                    // bottom padding.
                    if (index == itemList.size()-1) {
                        addRecordRow(itemList.get(index), true, oddRow);
                    } else {
                        addRecordRow(itemList.get(index), false, oddRow);
                    }
                }
            } else {
                ((TextView)findViewById((ViewIds.emptyText))).setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {}
    }

    /**
     * Add Button Click action
     * @param v View
     */
    public void btnClick_Add(View v) {

        // The add screen is started for a result, but the list refresh comes from `onResume`
        // calling `CreateInit` when this screen returns to the foreground.
        Intent manualAddItemActivity = new Intent(this, CtgAddActivity.class);
        startActivityForResult(manualAddItemActivity, 1);
    }

    /**
     * Back Button Click Processing
     * @param v View
     */
    public void BtnBack_Click(View v) {
        finish();
    }

    /**
     * Open Category Update Screen
     * @param ctgno Category Number
     */
    private void openUpdateScreen(int ctgno) {
        Intent updateItemActivity = new Intent(this, CtgUpdateActivity.class);
        // The category number goes under the key "ID", which `CtgUpdateActivity.onCreate` reads
        // back with `getInt`.
        updateItemActivity.putExtra("ID", ctgno);
        startActivityForResult(updateItemActivity, 1);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Create layout
        setContentView(LayoutIds.ctgInfo);
        // The table must be found here because `onResume`, which runs after `onCreate`,
        // immediately fills it through `CreateInit`.
        this.tableLayout = (TableLayout) findViewById(ViewIds.categoryTable);

        // get screen width to find width of each table column
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.scaledDensity = metrics.scaledDensity;
        // The column widths come from the full screen width in pixels. For example, a width of
        // 1080 gives 135 for the small column, 405 for the large column, and 270 for the medium
        // and action columns; together they add up to the whole width.
        int displayWidth = metrics.widthPixels;
            this.columnWidthSmall = (int) ((float) displayWidth * 1.0 / 8.0);
            this.columnWidthLarge = (int) ((float) displayWidth * 3.0 / 8.0);
            this.columnWidthMedium = (int) ((float) displayWidth * 2.0 / 8.0);
            this.columnWidthAction = (int) ((float) displayWidth * 2.0 / 8.0);

        // Each spacing is a multiple of `scaledDensity`, so it follows the device density and font
        // scale.
        BigDecimal bigDecimalMargin = new BigDecimal(1 * this.scaledDensity);
        BigDecimal bigDecimalPadding = new BigDecimal(2 * this.scaledDensity);
        BigDecimal bigDecimalPaddingLarge = new BigDecimal(3 * this.scaledDensity);
        BigDecimal bigDecimalPaddingXLarge = new BigDecimal(4 * this.scaledDensity);

        // `setScale(0, ROUND_DOWN)` truncates toward zero before parsing. For example, a
        // `scaledDensity` of 2.75 gives a margin of 2, padding of 5, large padding of 8 and
        // extra-large padding of 11.
        this.margin = Integer.parseInt(bigDecimalMargin.setScale(0, BigDecimal.ROUND_DOWN).toString());
        this.padding = Integer.parseInt(bigDecimalPadding.setScale(0, BigDecimal.ROUND_DOWN).toString());
        this.paddingLarge = Integer.parseInt(bigDecimalPaddingLarge.setScale(0, BigDecimal.ROUND_DOWN).toString());
        this.paddingXLarge = Integer.parseInt(bigDecimalPaddingXLarge.setScale(0, BigDecimal.ROUND_DOWN).toString());

    }

    /**
     * onResume The actual data on the screen is updated
     */
    @Override
    protected void onResume() {

        super.onResume();
        // Rebuilding on every resume keeps the table in step with changes made on the add and
        // update screens.
        CreateInit();

    }
}
