package jp.co.zendenor.android.DiabetesSmartToolCore.GT1840;

import android.content.Context;

/**
 * Base of the GT-1840 screens: the bottom-navigation base (Parts.BaseActivity) plus the context
 * the screens read their resources through.
 */
public class BaseActivity extends jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity {

    protected Context context;

    /**
     * Called after setContentView: binds the context.
     */
    protected void initLayout() {
        context = getApplicationContext();
    }
}
