package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

/**
 * List screens with the bottom navigation bar. The same base as BaseActivity6 under another name.
 */
public class BaseListActivity extends BaseActivity6 {
}
