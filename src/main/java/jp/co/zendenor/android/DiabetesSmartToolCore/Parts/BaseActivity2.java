package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

/**
 * AppCompat sub-screens with the bottom navigation bar and a back button: BaseSubActivity, whose
 * init step these screens call CreateInit.
 */
public class BaseActivity2 extends BaseSubActivity {

    protected void CreateInit() {
        createInit();
    }
}
