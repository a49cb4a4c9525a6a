package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class BottomNavActivity2 extends SmbgMenuActivity {

    @Override
    protected void onResume(){

        super.onResume();

        // While navigation updates are suppressed, the selected id and the bar are left unchanged.
        if(! AppState.isNavUpdateSuppressed()) {

            // mark this screen as the current bottom navigation item
            AppState.selectedNavId = 13;

            BottomNavBarUpdate(this);
        }
    }
}
