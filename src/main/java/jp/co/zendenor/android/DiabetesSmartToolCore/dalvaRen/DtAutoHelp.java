/*
 * Shows the dtAutoHelp layout and hides its time-adjust section when
 * FeatureGateOne.ConnectivityChecker.isConnected returns true for this context. The back button
 * finishes the activity, and each onResume sets AppState.currentScreenCode to 15 and refreshes the
 * bottom navigation bar.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * データ自動送信画面
 */
public class DtAutoHelp extends BaseActivity4 {

    /**
     * OnCreateメソッド
     *
     * @see Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.dtAutoHelp);
        CreateInit();
    }

    /**
     * 初期化処理<br>
     *
     */
    @Override
    protected void CreateInit() {
        super.CreateInit();

        LinearLayout layout;

        // タイム調整不要なWi-Fi機種
        if(FeatureGateOne.ConnectivityChecker.isConnected(this)){
            // The check runs only once, in CreateInit, so a change in connection after the screen
            // opens does not show or hide the section again. GONE also removes the section's space
            // from the layout.
            layout = (LinearLayout)findViewById(ViewIds.timeAdjustLayout);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * 戻るボタンのクリック
     *
     * @param v Viewオブジェクト
     */
    public void BtnBack_Click(View v) {

        // 終了
        try {
            finish();
        } catch (Exception e) {
        } finally {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // AppState.currentNavItem設定
        AppState.currentScreenCode = 15;
        // ボトムナビゲーションバーの更新
        BottomNavBarUpdate(this);
    }



}
