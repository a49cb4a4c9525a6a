package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import app.db.MealRecord;
import app.glucose2.ThumbnailAdapter;
import app.glucose2.ThumbnailRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Past meal photos, newest first, for the meal entry (MealInput): picking one hands that meal's
 * photo, nutrients, comment and meal type over in AppState (takePicMealData and the past* values)
 * and returns RESULT_OK.
 */
public class MealPhotoList2 extends BaseActivity {
    private final ArrayList<MealRecord> meals = new ArrayList<MealRecord>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mealPhotoList);
        ArrayList<MealRecord> all = new ArrayList<MealRecord>();
        new MealRecord().loadRangeFiltered(all, 1900, 1, 1, 9999, 12, 31, true);
        ArrayList<ThumbnailRecord> rows = new ArrayList<ThumbnailRecord>();
        for (int i = all.size() - 1; i >= 0; i--) {
            MealRecord meal = all.get(i);
            if (meal.getPicData() == null) continue;
            ThumbnailRecord row = new ThumbnailRecord();
            row.setYear(meal.getYear9());
            row.setMonth(meal.getMonth9());
            row.setDay(meal.getDay());
            row.setNote(meal.getTimeText() + " " + meal.getComment());
            row.setImageBytes(meal.getPicData());
            rows.add(row);
            meals.add(meal);
        }
        ListView list = findViewById(ViewIds.mealPhotoList);
        list.setAdapter(new ThumbnailAdapter(this, rows));
        list.setOnItemClickListener((parent, view, position, id) -> pick(meals.get(position)));
    }

    private void pick(MealRecord meal) {
        AppState.takePicMealData = meal.getPicData();
        AppState.pastCalorie = meal.getCalorie();
        AppState.pastCarbo = meal.getCarbo();
        AppState.pastProtein = meal.getProteins();
        AppState.pastLipid = meal.getLipid();
        AppState.pastFiber = meal.getFiber();
        AppState.pastSalt = meal.getSaltAmount();
        AppState.pastExtCarbo = meal.getCarbo();
        AppState.pastSugar = meal.getSugar();
        AppState.pastVitaminA = meal.getVitaminA();
        AppState.pastVitaminD = meal.getVitaminD();
        AppState.pastVitaminE = meal.getVitaminE();
        AppState.pastVitaminB1 = meal.getVitaminB1();
        AppState.pastVitaminB2 = meal.getVitaminB2();
        AppState.pastVitaminB6 = meal.getVitaminB6();
        AppState.pastVitaminB12 = meal.getVitaminB12();
        AppState.pastVitaminC = meal.getVitaminC();
        AppState.pastPotassium = meal.getPotassium();
        AppState.pastCalcium = meal.getCalcium();
        AppState.pastMagnesium = meal.getMagnesium();
        AppState.pastIron = meal.getIron();
        AppState.pastComment = meal.getComment();
        AppState.pastHasComment = meal.getComment().length() > 0;
        AppState.pastMealType = meal.getMealType();
        setResult(RESULT_OK);
        finish();
    }
}
