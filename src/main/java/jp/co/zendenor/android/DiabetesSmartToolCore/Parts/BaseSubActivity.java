/*
 * Base for sub-screens that share the bottom navigation bar and keep their own copy of the global
 * display mode. createInit clears editMode and builds a four- or five-button bar depending on
 * ActivityChecker.isActive(); nothing in this class calls it. Tap handlers route through static
 * BottomNavigation helpers, and the back handler just closes the screen. onPause stores
 * AppState.dispMode in savedDispMode, and onResume writes it back before the bar refresh.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity2;
import app.navigation.BottomNavigation;
import app.navigation.NavCallback;
import esmbp.ActivityChecker;

public class BaseSubActivity extends BaseActivity2 implements NavCallback {

    protected int lastDispMode;
    protected boolean updateFlag;
    protected boolean editMode;
    /**
     * Mode from this screen's last onPause; it is 0 before the first pause, which onResume treats
     * as nothing to restore.
     */
    private int savedDispMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void createInit() {
        try {
            editMode = false;

            if (ActivityChecker.isActive()) {
                adjustButtonESmbp(this);
            } else {
                adjustButton(this);
            }
        } catch (Exception e) {
            // A setup failure is caught and dropped, so the screen stays open without a bar.
            e.getMessage();
        }
    }

    //App終了
    public void showAppExitDialog(Activity _act) {
        BottomNavigation.showStartDialog(this, _act);
    }

    /**
     * 5ボタン用
     * @param _act
     */
    public void adjustButton(Activity _act) {
        BottomNavigation.setupNavBarFive(this, _act);
    }

    /**
     * SmbPと4ボタンの場合
     * @param _act
     */
    public void adjustButtonESmbp(Activity _act) {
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
     * Popup表示判断
     * @param _act
     * @param _view
     * @param _isEdit
     */
    public void showEditDialog(Activity _act, View _view, Boolean _isEdit) {
        BottomNavigation.startActivityWithConfirm(this, _act, _view, _isEdit);
    }

    //App終了ボタン　画面からのみ処理
    public void BtnAppExit_Click(View v) {
        showAppExitDialog(this);
    }

    //メニューボタンイベント処理 画面からのみ 処理
    public void Menu_Click(View v) {
        // Passes the current editMode, reset to false by createInit, together with the tapped
        // view.
        showEditDialog(this, v, editMode);
    }
    
    //戻るボタンイベント処理
    public void BtnBack_Click(View v){
    	// Closes this screen with finish(), which returns to the previous activity in the task.
    	finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (savedDispMode > 0) {
                AppState.dispMode = savedDispMode;
            }
            // Called after the restore, so AppState.dispMode already holds this screen's value
            // when the bar is rebuilt.
            BottomNavBarUpdate(this);

            // A negative value means the mode has not been captured yet. The field starts at 0, so
            // this runs only if it was set below zero elsewhere.
            if (lastDispMode < 0) {
                lastDispMode = AppState.dispMode;
            }
        } catch (Exception e) {
            e.getMessage();
        }
       
    }
    
    @Override
    protected void onPause(){
    	super.onPause();
    	savedDispMode = AppState.dispMode;
    }
    
    @Override
    public void BottomNavBarUpdate(Activity _act) {
        BottomNavigation.initNavBar(this, _act);

    }

}
