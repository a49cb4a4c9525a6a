/*
 * Hooks a screen into the shared bottom navigation bar and keeps a per-screen copy of the global
 * display mode. CreateInit clears the edit flag and builds a four- or five-button bar depending on
 * ActivityChecker.isActive(), but nothing in this class calls it, so a subclass has to. Every tap
 * handler passes this activity to a static BottomNavigation helper. onPause saves
 * AppState.dispMode and onResume writes it back before the bar refresh.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import app.navigation.BottomNavigation;
import app.navigation.NavCallback;
import esmbp.ActivityChecker;

public class BaseActivity6 extends BaseActivity implements NavCallback {

    /**
     * AppState.dispMode as it was at this screen's last onPause; it stays 0 until the first pause.
     */
    private int mSMBGLastDispMode;
    protected int mLastDispMode;
    protected boolean mUpdFlg;
    protected boolean EditGmnMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void CreateInit() {
        try {
            EditGmnMode = false;

            if (ActivityChecker.isActive()) {
                AdjustButton_eSMBP(this);
            } else {
                AdjustButton(this);
            }
        } catch (Exception e) {
            // Any failure while building the bar is caught and dropped, so the screen carries on
            // without it.
            e.getMessage();
        }
    }

    //App終了
    public void AppExitAlertDialog(Activity _act) {
        BottomNavigation.showStartDialog(this, _act);
    }

    /**
     * 5ボタン用
     * @param _act
     */
    public void AdjustButton(Activity _act) {
        BottomNavigation.setupNavBarFive(this, _act);
    }

    /**
     * SmbPと4ボタンの場合
     * @param _act
     */
    public void AdjustButton_eSMBP(Activity _act) {
        BottomNavigation.setupNavBarFour(this, _act);
    }

    /**
     * 共通画面遷移
     * @param _act
     * @param _view
     */
    @Override
    public void Menu_StartActivity(Activity _act, View _view) {
        BottomNavigation.onNavItemClick(this, _act, _view);
    }

    /**
     * 画面タイトル
     */
    public void setHeaderTitle(Activity _act) {
        BottomNavigation.showTitle(this, _act);
    }

    /**
     * Popup表示判断
     * @param _act
     * @param _view
     * @param _isEdit
     */
    public void CancelEditAlertDialog(Activity _act, View _view, Boolean _isEdit) {
        BottomNavigation.startActivityWithConfirm(this, _act, _view, _isEdit);
    }

    //App終了ボタン　画面からのみ処理
    public void BtnAppExit_Click(View v) {
        AppExitAlertDialog(this);
    }

    //メニューボタンイベント処理 画面からのみ 処理
    public void Menu_Click(View v) {
        // Hands over the current edit flag, which CreateInit resets to false, together with the
        // tapped view.
        CancelEditAlertDialog(this, v, EditGmnMode);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Skipped before the first pause, while the field is still 0, so a fresh screen keeps
			// whatever global mode is current.
			if (mSMBGLastDispMode > 0) {
				AppState.dispMode = mSMBGLastDispMode;
			}
			BottomNavBarUpdate(this);
			// A negative value means the mode has not been captured yet. The field starts at 0, so
			// this runs only if it was set below zero elsewhere.
			if (mLastDispMode < 0) {
				mLastDispMode = AppState.dispMode;
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}
    
    @Override
    protected void onPause(){
    	super.onPause();
    	mSMBGLastDispMode = AppState.dispMode;
    }
    
	@Override
	public void BottomNavBarUpdate(Activity _act) {
		BottomNavigation.initNavBar(this, _act);

	}

}
