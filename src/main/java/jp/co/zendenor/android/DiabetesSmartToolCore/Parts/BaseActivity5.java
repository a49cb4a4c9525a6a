package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

/**
 * AppCompat sub-screens (Kotlin) that set up their views in initViews: the same base as
 * BaseActivity3.
 */
public class BaseActivity5 extends BaseActivity3 {
}
