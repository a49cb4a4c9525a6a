package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

/**
 * Screens with the bottom navigation bar. The same base as BaseActivity6 under the name most
 * screens use.
 */
public class BaseActivity4 extends BaseActivity6 {
}
