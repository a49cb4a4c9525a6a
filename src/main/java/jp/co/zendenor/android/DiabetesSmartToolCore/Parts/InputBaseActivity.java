package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

/**
 * Input screens with the bottom navigation bar. The same base as BaseActivity6 under another name.
 */
public class InputBaseActivity extends BaseActivity6 {
}
