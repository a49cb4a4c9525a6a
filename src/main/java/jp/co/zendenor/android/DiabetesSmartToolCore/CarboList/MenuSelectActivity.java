/*
 * Shows a category spinner and a table of menu records loaded from MenuDatabase, and lets the user
 * pick one record, whose getCount value goes back to the caller as the "MENU_ID" extra with
 * RESULT_OK. onCreate binds the views, installs the spinner listener and turns display metrics
 * into column widths and pixel margins. onResume calls CreateInit, which reloads the categories
 * into the spinner and reselects the one stored in AppState.selectedCategoryId. A spinner
 * selection calls showItems, which clears the table and rebuilds it from a header row, item rows
 * and separator rows between sort-index groups. The row builders read the width and margin fields,
 * so those must be set in onCreate before any table is built.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboList;

import app.meal.MenuDatabase;
import app.meal.MealSearchRecord;
import app.meal.SyncStatusRecord;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CarboMenuActivity;

public class MenuSelectActivity extends CarboMenuActivity
{
    /**
     * Entries are the category keywords in the same order as categories; the listener maps a
     * chosen entry back to a category by comparing text, not by position.
     */
    private Spinner categorySpinner;
    /**
     * Rebuilt on every CreateInit and searched by keyword in the spinner listener to find the page
     * number passed to showItems.
     */
    private ArrayList<SyncStatusRecord> categories;

    /**
     * Cleared and refilled by showItems each time the spinner selection changes.
     */
    private TableLayout tlFood;

    /**
     * Taken from DisplayMetrics.scaledDensity and multiplied in onCreate to get the margin fields
     * below in whole pixels.
     */
    private float density;
    /**
     * Column widths in pixels, used as the max width of both header and item cells so the four
     * columns line up.
     */
    private int colWidCategory;
    private int colWidDescription;
    private int colWidAmount;
    private int colWidButton;

    /**
     * Density-scaled gaps: rowMargin is row padding and the left margin between columns,
     * cellMargin is text padding and separator height, margin4 pads header cells and the button
     * wrapper.
     */
    private int rowMargin;
    private int cellMargin;
    private int margin3;
    private int margin4;


    /**
     * Hands menuId back under the "MENU_ID" extra with RESULT_OK and closes the activity, so the
     * starting activity gets it in onActivityResult.
     */
    private void finishMenuSelect(int menuId)
    {
        Intent intent = new Intent();

        intent.putExtra("MENU_ID", menuId);

        setResult(RESULT_OK, intent);

        finish();
    }


    /**
     * Builds one four-cell row (name, carbohydrate text, amount, select button) for a record and
     * appends it to tlFood. isLast adds bottom padding and isOdd picks the cell background. The
     * row is added only at the end, so anything that throws earlier leaves this record out of the
     * table.
     */
    private void addItemRow(final MealSearchRecord menu, boolean isLast, boolean isOdd)
    {
        try
        {
            int sort = menu.getSortIndex();
            // Final so the click listener can capture it; this is the value finishMenuSelect
            // returns.
            final int id = menu.getCount();

            final String menuName = menu.getStoreName();
            final String calorie = String.valueOf(menu.getCalorie());

            // When isOdd is true the cells are white; otherwise getSourceUrl is parsed as an
            // integer and used as the ARGB color, and a parse failure throws to the outer catch.
            int backgroundColor = isOdd? Color.rgb(0xFF,0xFF,0xFF): Integer.parseInt(menu.getSourceUrl());

            TableRow row = new TableRow(this);
            row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            // Only the last row gets bottom padding; other rows rely on the next row's top
            // padding, so the dark gap between rows appears once instead of twice.
            if (!isLast)
                row.setPadding(rowMargin,rowMargin,rowMargin,0);
            else
                row.setPadding(rowMargin,rowMargin,rowMargin,rowMargin);
            // This dark gray shows through the row padding and the column margins, drawing the
            // grid lines around the cell backgrounds.
            row.setBackgroundColor(Color.rgb(0x3D,0x3D,0x3D));

            // The name cell goes into the row directly, so the first column has no left margin;
            // the other three are wrapped to get one.
            TextView tvName = new TextView(this);
            tvName.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
            tvName.setGravity(Gravity.CENTER);
            tvName.setTextColor(Color.rgb( 0x0, 0x0, 0x0));
            tvName.setPadding(cellMargin, cellMargin, cellMargin, cellMargin);
            tvName.setTextSize(16);
            tvName.setBackgroundColor(backgroundColor);
            tvName.setText(menu.getStoreName());
            tvName.setMaxWidth(colWidCategory);
            tvName.setMinimumWidth(50);

            // The wrapper's left margin of rowMargin leaves a strip of the row's dark background
            // visible as the line between columns.
            LinearLayout llColorCategory = new LinearLayout(this);
            LinearLayout.LayoutParams layoutColorCategory = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
            layoutColorCategory.setMargins(rowMargin, 0, 0, 0);
            llColorCategory.setLayoutParams(layoutColorCategory);

            TextView tvDescription = new TextView(this);
            tvDescription.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
            tvDescription.setGravity(Gravity.CENTER);
            tvDescription.setTextColor(Color.rgb( 0x0, 0x0, 0x0));
            tvDescription.setPadding(cellMargin, cellMargin, cellMargin, cellMargin);
            tvDescription.setTextSize(16);
            tvDescription.setBackgroundColor(backgroundColor);

            {
                // Builds HTML for Html.fromHtml: a non-empty getImageUrl becomes that value plus
                // the unit suffix, else the noCarboValue text in red. A non-empty getMenuId is
                // added on a new line in parentheses, so "12.5" with "A" gives the value and
                // suffix, a line break, then "(A)".
                StringBuilder sb = new StringBuilder();
                if (menu.getImageUrl() != null && !menu.getImageUrl().equals(""))
                {
                    sb.append(menu.getImageUrl());
                    sb.append(getString(StringIds.unitSuffix));
                }
                else
                    sb.append("<font color='red'>").append(getString(StringIds.noCarboValue)).append("</font>");

                String carbo = sb.toString();

                if (menu.getMenuId() != null && !menu.getMenuId().equals(""))
                    carbo = carbo + "<br />(" + menu.getMenuId() + ")";

                tvDescription.setText(Html.fromHtml(carbo));
            }
            tvDescription.setMaxWidth(colWidDescription);
            tvDescription.setMinimumWidth(50);
            llColorCategory.addView(tvDescription);


            LinearLayout llColorAmount = new LinearLayout(this);
            LinearLayout.LayoutParams layoutColorAmount = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
            layoutColorAmount.setMargins(rowMargin, 0, 0, 0);
            llColorAmount.setLayoutParams(layoutColorAmount);

            TextView tvAmount = new TextView(this);
            tvAmount.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
            tvAmount.setGravity(Gravity.CENTER);
            tvAmount.setTextColor(Color.rgb( 0x3E, 0x61, 0xAC));
            tvAmount.setTypeface(Typeface.DEFAULT_BOLD);
            tvAmount.setPadding(cellMargin, cellMargin, cellMargin, cellMargin);
            tvAmount.setTextSize(16);
            tvAmount.setBackgroundColor(backgroundColor);
            // A null or empty percent shows as "--" followed by the unit suffix.
            tvAmount.setText(valueOrDash(menu.getPercent()) + getString(StringIds.unitSuffix));
            tvAmount.setMaxWidth(colWidAmount);
            tvAmount.setMinimumWidth(50);
            llColorAmount.addView(tvAmount);

            LinearLayout llButton = new LinearLayout(this);

            llButton.setPadding(margin4,margin4,margin4,margin4);
            llButton.setBackgroundColor(backgroundColor);

            LinearLayout.LayoutParams paramBtn = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
            paramBtn.setMargins(rowMargin, 0, 0, 0);
            llButton.setLayoutParams(paramBtn);
            llButton.setGravity(Gravity.CENTER_VERTICAL);

            // The click disables the button first, so further taps on it are ignored while the
            // activity finishes.
            Button button = new Button(this);
            button.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
            button.setGravity(Gravity.CENTER);
            button.setText(getString(StringIds.selectLabel));
            button.setOnClickListener(new Button.OnClickListener()
            {
                public void onClick(View v)
                {
                    v.setEnabled(false);
                    finishMenuSelect(id);
                }
            });
            // The button is enabled only when getImageUrl parses as a float above zero; "3.2"
            // enables it, while "0", a negative value, a non-numeric text or null (parseFloat
            // throws) disable it.
            try
            {
                Float per = Float.parseFloat(menu.getImageUrl());
                button.setEnabled(per > 0);
            }
            catch (Exception e)
            {
                button.setEnabled(false);
            }
            // A missing percent also disables it, as valueOrDash returns "--" for null or empty; a
            // percent that is literally "--" has the same effect.
            if (valueOrDash(menu.getPercent()).equals("--"))
                button.setEnabled(false);
            llButton.addView(button);

            // This order sets the column order and must match the header row built in
            // addHeaderRow.
            row.addView(tvName);
            row.addView(llColorCategory);
            row.addView(llColorAmount);
            row.addView(llButton);

            tlFood.addView(row);
        }
        catch (Exception e)
        {
            e.getMessage();
            e.getMessage();
        }
    }

    /**
     * Builds the header row with the same four columns, max widths and rowMargin spacing as the
     * item rows so the columns align. Each header cell sits in its own nested TableRow with a
     * light gray background, uses the headerBackground drawable with white 15sp text, and the last
     * column shows the selectLabel text instead of a button.
     */
    private void addHeaderRow()
    {
        try
        {
            TableRow row = new TableRow(this);
            row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            row.setPadding(rowMargin,rowMargin,rowMargin,0);
            row.setBackgroundColor(Color.rgb(0x3D,0x3D,0x3D));


            TextView tvName = new TextView(this);
            TextView tvDescription = new TextView(this);
            TextView tvAmount = new TextView(this);
            TextView tvButton = new TextView(this);

            // The nested row gives each header cell its own light gray backing inside the dark
            // outer row.
            TableRow rowName = new TableRow(this);
            rowName.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            rowName.setBackgroundColor(Color.rgb(0xB2,0xB2,0xB2));

            tvName.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
            tvName.setGravity(Gravity.CENTER);
            tvName.setTextColor(Color.rgb( 0xFF, 0xFF, 0xFF));

            tvName.setPadding(margin4, margin4, margin4, margin4);
            tvName.setTextSize(15);
            tvName.setBackgroundResource(DrawableIds.headerBackground);
            tvName.setText(getString(StringIds.headerName));
            tvName.setMaxWidth(colWidCategory);
            tvName.setMinimumWidth(50);
            rowName.addView(tvName);

            TableRow rowDescription = new TableRow(this);
            rowDescription.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            rowDescription.setBackgroundColor(Color.rgb(0xB2,0xB2,0xB2));

            tvDescription.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
            tvDescription.setGravity(Gravity.CENTER);
            tvDescription.setTextColor(Color.rgb( 0xFF, 0xFF, 0xFF));
            tvDescription.setPadding(margin4, margin4, margin4, margin4);
            tvDescription.setTextSize(15);
            tvDescription.setBackgroundResource(DrawableIds.headerBackground);
            tvDescription.setText(getString(StringIds.headerDescription));
            tvDescription.setMaxWidth(colWidDescription);
            tvDescription.setMinimumWidth(50);
            LinearLayout llColorCategory = new LinearLayout(this);
            LinearLayout.LayoutParams layoutColorCategory = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
            layoutColorCategory.setMargins(rowMargin, 0, 0, 0);
            llColorCategory.setLayoutParams(layoutColorCategory);
            llColorCategory.addView(tvDescription);
            rowDescription.addView(llColorCategory);

            TableRow rowAmount = new TableRow(this);
            rowAmount.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            rowAmount.setBackgroundColor(Color.rgb(0xB2,0xB2,0xB2));

            tvAmount.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
            tvAmount.setGravity(Gravity.CENTER);
            tvAmount.setTextColor(Color.rgb( 0xFF, 0xFF, 0xFF));
            tvAmount.setPadding(margin4, margin4, margin4, margin4);
            tvAmount.setTextSize(15);
            tvAmount.setBackgroundResource(DrawableIds.headerBackground);
            tvAmount.setText(getString(StringIds.headerAmount));
            tvAmount.setMaxWidth(colWidAmount);
            tvAmount.setMinimumWidth(50);
            LinearLayout llColorAmount = new LinearLayout(this);
            LinearLayout.LayoutParams layoutColorAmount = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
            layoutColorAmount.setMargins(rowMargin, 0, 0, 0);
            llColorAmount.setLayoutParams(layoutColorAmount);
            llColorAmount.addView(tvAmount);
            rowAmount.addView(llColorAmount);

            TableRow rowButton = new TableRow(this);
            rowButton.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            rowButton.setBackgroundColor(Color.rgb(0xB2,0xB2,0xB2));

            tvButton.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT));
            tvButton.setGravity(Gravity.CENTER);
            tvButton.setTextColor(Color.rgb( 0xFF, 0xFF, 0xFF));
            tvButton.setPadding(margin4, margin4, margin4, margin4);
            tvButton.setTextSize(15);
            tvButton.setBackgroundResource(DrawableIds.headerBackground);
            tvButton.setText(getString(StringIds.selectLabel));
            tvButton.setMaxWidth(colWidButton);
            tvButton.setMinimumWidth(50);
            LinearLayout llButton = new LinearLayout(this);
            LinearLayout.LayoutParams layoutButton = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
            layoutButton.setMargins(rowMargin, 0, 0, 0);
            llButton.setLayoutParams(layoutButton);
            llButton.addView(tvButton);
            rowButton.addView(llButton);



            row.addView(rowName);
            row.addView(rowDescription);
            row.addView(rowAmount);
            row.addView(rowButton);

            tlFood.addView(row);
        }
        catch (Exception e)
        {
            e.getMessage();
            e.getMessage();
        }
    }
    /**
     * Adds a row of four separatorLine images, one per column, each stretched with FIT_XY to the
     * column width and cellMargin tall; showItems inserts it where the sort index changes.
     */
    private void addSeparatorRow()
    {
        try
        {
            TableRow row = new TableRow(this);
            row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            row.setPadding(rowMargin,rowMargin,rowMargin,0);
            row.setBackgroundColor(Color.rgb(0x3D,0x3D,0x3D));

            ImageView imgName = new ImageView(this);
            imgName.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, cellMargin));
            imgName.setScaleType(ImageView.ScaleType.FIT_XY);
            imgName.setImageResource(DrawableIds.separatorLine);

            ImageView imgDecription = new ImageView(this);
            imgDecription.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, cellMargin));
            imgDecription.setScaleType(ImageView.ScaleType.FIT_XY);
            imgDecription.setImageResource(DrawableIds.separatorLine);

            ImageView imgAmount = new ImageView(this);
            imgAmount.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, cellMargin));
            imgAmount.setScaleType(ImageView.ScaleType.FIT_XY);
            imgAmount.setImageResource(DrawableIds.separatorLine);

            ImageView imgButton = new ImageView(this);
            imgButton.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, cellMargin));
            imgButton.setScaleType(ImageView.ScaleType.FIT_XY);
            imgButton.setImageResource(DrawableIds.separatorLine);

            row.addView(imgName);
            row.addView(imgDecription);
            row.addView(imgAmount);
            row.addView(imgButton);

            tlFood.addView(row);
        }
        catch (Exception e)
        {
            e.getMessage();
            e.getMessage();
        }
    }
    /**
     * Loads the records for selectedType (the listener passes -1 for its special entry) into a new
     * list and rebuilds the table: header first, then one row per record. A separator goes
     * wherever a record's sort index differs from the previous record's, so groups are only as
     * contiguous as the order loadMenus returns. An empty result hides the table content and shows
     * noItemsText instead.
     */
    private void showItems(int selectedType)
    {
        MenuDatabase mDB = new MenuDatabase(this);
        ArrayList<MealSearchRecord>  menus = new ArrayList<MealSearchRecord>();
        int tmpType = -1;
        int tmpRowIndex
                = 0;

        // Clearing first keeps repeated spinner selections from stacking one table under another.
        tlFood.removeAllViews();

        mDB.loadMenus(menus,selectedType);
        if (menus.size() > 0)
        {
            ((TextView)findViewById(ViewIds.noItemsText)).setVisibility(View.GONE);
            addHeaderRow();
            for (int i = 0; i < menus.size(); i++)
            {
                // The first record never gets a separator, so the header sits directly above the
                // first group.
                if (i > 0)
                {
                    if (tmpType != menus.get(i).getSortIndex())
                    {
                        addSeparatorRow();
                        // Resetting the counter restarts the row striping at the start of each
                        // group.
                        tmpRowIndex = 0;
                    }
                }

                tmpRowIndex++;

                // The counter is 1 for a group's first row, so isOdd is false and that row uses
                // the record's own color; the second row has 2, isOdd true, and is white, and so
                // on alternately.
                boolean isOdd = (tmpRowIndex % 2 == 0);

                // Only the last record of the whole list is flagged, giving the table its bottom
                // border.
                if (i == menus.size() - 1)
                    addItemRow(menus.get(i), true, isOdd);
                else
                    addItemRow(menus.get(i), false, isOdd);
                // Remembered for the next comparison; the starting -1 is never compared because
                // the first pass skips the check.
                tmpType = menus.get(i).getSortIndex();
            }
        }
        else
            ((TextView)findViewById(ViewIds.noItemsText)).setVisibility(View.VISIBLE);
    }

    /**
     * Null or zero-length input gives "--"; any other string, even only spaces, is returned
     * unchanged.
     */
    private String valueOrDash(String s)
    {
        return (s == null) || (s.length() <= 0)? "--": s;
    }


    /**
     * Reloads categories from a new MenuDatabase and refills the spinner with their keywords in
     * list order. It then reselects the entry whose page number equals
     * AppState.selectedCategoryId; the table itself is filled by the spinner listener, not here.
     */
    @Override
    protected void CreateInit()
    {
        AppState.currentScreenCode = 40;
        super.CreateInit();
        try
        {
            MenuDatabase mDB = new MenuDatabase(this);

            // A new list and adapter on each call keep categories from piling up when onResume
            // runs again.
            categories = new ArrayList<SyncStatusRecord>();

            mDB.loadAllCategories(categories);
            categorySpinner.setPromptId(StringIds.categoryPrompt);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            int  oldSelectCategory = -1;
            for (int i = 0; i < categories.size(); i++)
            {
                adapter.add(categories.get(i).getKeyword());
                // Matches on getPageNo, the same value the listener stores; if several categories
                // share a page number the last one is selected.
                if (AppState.selectedCategoryId == categories.get(i).getPageNo())
                    oldSelectCategory = i;
            }
            categorySpinner.setAdapter(adapter);
            // -1 means no category matched, for example after the listener's special entry stored
            // -1, and the spinner keeps its default position.
            if(oldSelectCategory != -1)
                categorySpinner.setSelection(oldSelectCategory);
        }
        catch (Exception e)
        {
            e.getMessage();
            e.getMessage();
        }
    }

    /**
     * Binds the layout views and the spinner listener, then derives column widths and margins from
     * the display. These fields are set here before onResume runs CreateInit, and
     * selectedCategoryId is reset to -1 at the end, so a new instance starts with no remembered
     * category.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.menuSelect);

        categorySpinner = (Spinner)findViewById(ViewIds.categorySpinner);
        tlFood = (TableLayout) findViewById(ViewIds.menuTable);

        categorySpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener()
                {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The selected text, not the position, decides what loads; categories are
                        // matched by keyword to get the page number used as the showItems filter.
                        Spinner spinner = (Spinner)parent;
                        String strCate = (String) spinner.getSelectedItem();

                        // This entry passes -1 instead of a page number, and selectedCategoryId is
                        // reset to -1 on this path.
                        if(strCate.equals("全カテゴリー"))
                        {
                            showItems(-1);
                            AppState.selectedCategoryId = -1;
                        }
                        else
                        {
                            // The loop does not stop at a match, so categories sharing a keyword
                            // each rebuild the table and the last one's page number is kept.
                            for (int i = 0; i < categories.size(); i++)
                            {
                                if (strCate.equals(categories.get(i).getKeyword()))
                                {
                                    showItems(categories.get(i).getPageNo());
                                    AppState.selectedCategoryId = categories.get(i).getPageNo();
                                }
                            }
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent)
                    {
                        //do nothing
                    }
                }
        );



        // Metrics of the default display supply the screen width and scaled density below.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);


        // scaledDensity includes the user's font scale, so all margins grow with larger system
        // text.
        density = dm.scaledDensity;

        // The four fractions total 2.4+1.8+1.8+2.0 = 8 of 8 parts, so the columns share the full
        // screen width; a 1080-pixel screen gives 324, 243, 243 and 270.
        colWidCategory = (int) ((dm.widthPixels * 2.4f) / 8.0f);
        colWidDescription = (int) ((dm.widthPixels * 1.8f) / 8.0f);
        colWidAmount = (int) ((dm.widthPixels * 1.8f) / 8.0f);
        colWidButton = (int) ((dm.widthPixels * 2.0f) / 8.0f);

        // Each margin is density times 1 to 4 rounded down to a whole pixel; with density 2.625
        // rowMargin is 2, cellMargin 5, margin3 7 and margin4 10.
        rowMargin = Integer.parseInt(new BigDecimal(density * 1).setScale(0, BigDecimal.ROUND_DOWN).toString());
        cellMargin = Integer.parseInt(new BigDecimal(density * 2).setScale(0, BigDecimal.ROUND_DOWN).toString());
        margin3 = Integer.parseInt(new BigDecimal(density * 3).setScale(0, BigDecimal.ROUND_DOWN).toString());
        margin4 = Integer.parseInt(new BigDecimal(density * 4).setScale(0, BigDecimal.ROUND_DOWN).toString());
        //Initial value of selectedCategoryId
        AppState.selectedCategoryId = -1;
    }
    /**
     * Running CreateInit on every resume reloads the categories and the remembered selection
     * whenever the activity returns to the foreground.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        CreateInit();
    }

}
