package jp.co.zendenor.android.DiabetesSmartToolCore.oishi_kenko;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Recipe search (opened after the terms are agreed): a keyword with energy and carbohydrate ranges,
 * the carbohydrate range taken as available carbohydrate when that box is ticked, or the
 * favourites. Both lists open in RecipeList, and result 3 (a recipe put into a meal) is handed up.
 */
public class SearchActivity extends BottomNavResumeSubActivity {

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString().trim();
    }

    /* 「検索」ボタン押下 */
    public void BtnSearch_Click(View v) {
        boolean available = ((CheckBox) findViewById(ViewIds.availableCarboCheck)).isChecked();
        String carboMin = text(ViewIds.carboMinEdit), carboMax = text(ViewIds.carboMaxEdit);
        Intent intent = new Intent(this, RecipeList.class);
        intent.putExtra("Recipe_Request", "SEARCH");
        intent.putExtra("Recipe_Keyword", text(ViewIds.recipeKeywordEdit));
        intent.putExtra("Recipe_Calorie_min", text(ViewIds.calorieMinEdit));
        intent.putExtra("Recipe_Calorie_max", text(ViewIds.calorieMaxEdit));
        intent.putExtra("Recipe_Carbo_min", available ? "" : carboMin);
        intent.putExtra("Recipe_Carbo_max", available ? "" : carboMax);
        intent.putExtra("Recipe_Available_Carbo_min", available ? carboMin : "");
        intent.putExtra("Recipe_Available_Carbo_max", available ? carboMax : "");
        startActivityForResult(intent, 51);
    }

    /* 「お気に入り」ボタン押下 */
    public void BtnFavorite_Click(View v) {
        startActivityForResult(new Intent(this, RecipeList.class).putExtra("Recipe_Request", "FAVORITE"), 51);
    }

    public void BtnBack_Click(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 51 && resultCode == 3) {
            setResult(resultCode);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.recipeSearch);
        CreateInit();
    }
}
