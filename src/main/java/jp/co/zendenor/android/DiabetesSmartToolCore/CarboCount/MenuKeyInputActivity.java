/*
 * onCreate opens the menu DB once, and every press of the search button queries it again. The
 * button trims the keyword, looks up the matching foods, shows their count and lists them in the
 * rows that MenuListCtgActivity.foodRows builds.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount;

import app.meal.MealIntakeRecord;
import app.meal.MenuDatabase;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Menu DB searched by keyword (opened from MenuTopActivity): foods whose name or keyword holds the
 * text, with their carbohydrate and energy.
 */
public class MenuKeyInputActivity extends BottomNavResumeSubActivity {
    /**
     * Opened in onCreate; the search button relies on that having run first.
     */
    private MenuDatabase menuDb;

    /* 「検索」ボタン押下 */
    public void BtnSearch_Click(View v) {
        String keyword = ((EditText) findViewById(ViewIds.keywordEdit)).getText().toString().trim();
        ArrayList<MealIntakeRecord> foods = new ArrayList<MealIntakeRecord>();
        // A blank keyword skips the query. The count then shows 0 and the list is replaced with an
        // empty one.
        if (!keyword.equals("")) {
            // Both leading arguments are 0 here, while the category list passes 1 and a category
            // id with an empty keyword.
            menuDb.searchFoods(0, 0, keyword, foods);
        }
        ((TextView) findViewById(ViewIds.searchCountText)).setText(getString(StringIds.carboSearchCount, foods.size()));
        ((ListView) findViewById(ViewIds.foodList)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, MenuListCtgActivity.foodRows(this, foods)));
    }

    /* 「戻る」ボタン押下 */
    public void BtnBack_Click(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.menuKeyInput);
        CreateInit();
        menuDb = new MenuDatabase(this);
    }
}
