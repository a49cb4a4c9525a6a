/*
 * Both levels share one ListView, and the showingFoods flag tells which level it is showing. The
 * categories are loaded once in onCreate and the category list is shown first. A tap on a category
 * queries that category's foods and switches the flag. Back then returns to the categories instead
 * of closing the screen. foodRows is shared with the keyword search screen, so both list foods in
 * the same row format.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount;

import app.meal.MealIntakeRecord;
import app.meal.MenuCategory;
import app.meal.MenuDatabase;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Menu DB browsed by category (opened from MenuTopActivity). The category list comes first; a tapped
 * category lists its foods with their carbohydrate and energy. Back returns to the categories.
 */
public class MenuListCtgActivity extends BottomNavResumeSubActivity {
    private MenuDatabase menuDb;
    private ListView listView;
    private TextView titleText;
    /**
     * A list position indexes this list directly, so the adapter in showCategories must be built
     * from it in the same order.
     */
    private ArrayList<MenuCategory> categories = new ArrayList<MenuCategory>();
    /**
     * While this is true, taps on rows are ignored and Back shows the categories again.
     */
    private boolean showingFoods = false;

    /** One row per food: name, carbohydrate (g) and energy (kcal) as the menu DB holds them. */
    static ArrayList<String> foodRows(Context context, ArrayList<MealIntakeRecord> foods) {
        ArrayList<String> rows = new ArrayList<String>();
        for (MealIntakeRecord food : foods) {
            // The row string takes the name, then the carbohydrate, then the energy, in that
            // order.
            rows.add(context.getString(StringIds.carboFoodRow, food.getMenuName(), food.getCarbo(), food.getEnergy()));
        }
        return rows;
    }

    private void showCategories() {
        showingFoods = false;
        titleText.setText(StringIds.carboMenuCategoryTitle);
        ArrayList<String> names = new ArrayList<String>();
        for (MenuCategory category : categories) {
            names.add(category.getCategoryName());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    private void showFoods(MenuCategory category) {
        showingFoods = true;
        titleText.setText(category.getCategoryName());
        ArrayList<MealIntakeRecord> foods = new ArrayList<MealIntakeRecord>();
        // The leading 1 and the category id select the foods by category, with an empty keyword.
        // The keyword search passes 0, 0 and its text instead.
        menuDb.searchFoods(1, category.getCategoryId(), "", foods);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, foodRows(this, foods)));
    }

    /* 「戻る」ボタン押下 */
    public void BtnBack_Click(View v) {
        if (showingFoods) {
            showCategories();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.menuListCtg);
        CreateInit();

        titleText = (TextView) findViewById(ViewIds.ctgTitleText);
        listView = (ListView) findViewById(ViewIds.ctgList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In the food view a position would not index categories, so taps do nothing
                // there.
                if (!showingFoods) {
                    showFoods(categories.get(position));
                }
            }
        });

        menuDb = new MenuDatabase(this);
        // The list is filled before showCategories builds its adapter. If the query returns no
        // categories, the list stays empty.
        menuDb.loadMenuCategories(categories);
        showCategories();
    }
}
