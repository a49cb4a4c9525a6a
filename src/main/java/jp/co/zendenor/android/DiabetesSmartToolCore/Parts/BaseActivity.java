package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

/**
 * Screens with the bottom navigation bar that may switch the sync handling off
 * (setDoukiUnavailableFlg). The same base as BaseActivity6 under another name.
 */
public class BaseActivity extends BaseActivity6 {
}
