package jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.meal.MenuDatabase;
import app.meal.MenuDetail;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Result of the carbohydrate count (opened by CarboInputActivity once its inputs are saved): the
 * dose for the carbohydrate, by grams per unit ("gi") or units per carbohydrate unit, plus the
 * correction (current − target glucose) / insulin effect, from the stored T_CARBO_DATA row.
 */
public class CarboResultActivity extends BottomNavResumeSubActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.carboResult);
        CreateInit();
        MenuDetail data = new MenuDetail();
        if (new MenuDatabase(this).loadCarboData(data) <= 0) {
            return;
        }
        float carbo = Float.parseFloat(data.getSalt());
        float meal = PrefActivity.getCarboType(this).equals("gi")
                ? carbo / Float.parseFloat(data.getProtein())
                : carbo / Float.parseFloat(PrefActivity.getOneCarbo(this)) * Float.parseFloat(data.getCalorie());
        float correction = (Float.parseFloat(data.getCarb()) - Float.parseFloat(data.getFiber())) / Float.parseFloat(data.getFat());
        ((TextView) findViewById(ViewIds.mealDoseText)).setText(String.format("%.1f", meal));
        ((TextView) findViewById(ViewIds.correctionDoseText)).setText(String.format("%.1f", correction));
        ((TextView) findViewById(ViewIds.totalDoseText)).setText(getString(StringIds.carboResultUnits, Math.round((meal + correction) * 10) / 10f));
    }

    public void BtnBack_Click(View v) {
        finish();
    }
}
