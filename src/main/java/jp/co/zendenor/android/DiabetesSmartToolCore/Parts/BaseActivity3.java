package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

/**
 * AppCompat sub-screens (Kotlin) with the bottom navigation bar and a back button:
 * BaseSubActivity, whose init step these screens call initViews, bindViews, showStatusText or
 * showQueFragment.
 */
public class BaseActivity3 extends BaseSubActivity {

    protected void initViews() {
        createInit();
    }

    protected void bindViews() {
        createInit();
    }

    protected void showStatusText() {
        createInit();
    }

    protected void showQueFragment() {
        createInit();
    }
}
