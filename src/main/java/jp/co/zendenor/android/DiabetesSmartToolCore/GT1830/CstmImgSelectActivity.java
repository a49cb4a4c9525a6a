/*
 * Lets the user choose which meter family to open the custom image flow for. The GT7510 button
 * appears only when the PrefExtAppStatus_GT7510Show preference is 1. CreateInit runs in both
 * onCreate and onResume, so the button's visibility is re-read whenever the screen returns to the
 * front.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT1830;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class CstmImgSelectActivity extends BaseActivity4 {
    
    @Override
    protected void CreateInit() {
        super.CreateInit();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Any value other than 1, including an absent key (default 0), hides the button.
        if (pref.getInt("PrefExtAppStatus_GT7510Show", 0) == 1) {
            ((Button) findViewById(ViewIds.button_gt7510)).setVisibility(View.VISIBLE);
        } else {
            ((Button) findViewById(ViewIds.button_gt7510)).setVisibility(View.GONE);
        }
    }
    
    /**
     * Opens the GT1830 image selection screen. An exception from startActivity is caught, and the
     * screen stays as it is.
     */
    public void BtnGt1830_Click(View v){
        try {
            Intent intent = new Intent(this, CstmImg1Activity.class);
            startActivity(intent);
        } catch (Exception e) {
            String st = e.getMessage();
        }
    }
    
    /**
     * Opens the CstmImg1Activity from the GT7510 package, which has the same class name as the
     * GT1830 one.
     */
    public void BtnGt7510_Click(View v){
        try {
            Intent intent = new Intent(this, jp.co.zendenor.android.DiabetesSmartToolCore.GT7510.CstmImg1Activity.class);
            startActivity(intent);
        } catch (Exception e) {
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_cstm_img_select);
        CreateInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppState.currentScreenCode = 15;
        BottomNavBarUpdate(this);
        // Refreshes the GT7510 button, since the preference may have changed while the screen was
        // hidden.
        CreateInit();
    }
}
