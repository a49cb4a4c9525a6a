package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import esmbp.ActivityChecker;

public class BottomNavActivity2 extends SmbgMenuActivity {

    @Override
    protected void onResume(){

        super.onResume();

        // In the edition that ActivityChecker detects, the screen sets its own tab, so the
        // selected id and the bar are left unchanged here.
        if(! ActivityChecker.isActive()) {

            // mark this screen as the current bottom navigation item
            AppState.currentScreenCode = 13;

            BottomNavBarUpdate(this);
        }
    }
}
