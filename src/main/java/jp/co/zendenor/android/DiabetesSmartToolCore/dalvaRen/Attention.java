/*
 * Shows the attention layout as a simple screen: the back button finishes the activity, and each
 * onResume sets AppState.currentScreenCode to 15 and then calls BottomNavBarUpdate so the shared
 * bottom bar reflects this screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import android.os.Bundle;
import android.view.View;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * ご注意画面
 */
public class Attention extends BaseActivity4 {

    /**
     * OnCreateメソッド
     *
     * @see Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.attention);
        CreateInit();
    }

    /**
     * 初期化処理<br>
     *
     */
    @Override
    protected void CreateInit() {
        super.CreateInit();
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
        // This runs on every return to the screen, not just on creation, so the shared screen code
        // is put back after other screens have changed it.
        super.onResume();
        // AppState.currentNavItem設定
        AppState.currentScreenCode = 15;
        // ボトムナビゲーションバーの更新
        BottomNavBarUpdate(this);
    }

}
