package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Intent;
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
 * Past meal photos, newest first, for the meal entry (MealInput): a row opens that meal in
 * MealPhotoInfo; using it there hands its photo, nutrients, comment and meal type over in AppState
 * (takePicMealData and the past* values) and this list returns RESULT_OK.
 */
public class MealPhotoList2 extends BaseActivity {
    private static final int REQUEST_INFO = 1;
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

    /** The row's meal opens in MealPhotoInfo, which hands it over in AppState when it is used. */
    private void pick(MealRecord meal) {
        AppState.recordId = meal.getRecordId();
        startActivityForResult(new Intent(this, MealPhotoInfo.class), REQUEST_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_INFO && resultCode != RESULT_CANCELED) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
