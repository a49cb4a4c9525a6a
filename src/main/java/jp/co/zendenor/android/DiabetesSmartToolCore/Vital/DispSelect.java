/*
 * Shows a menu of weight and blood-glucose buttons, each opening its own display activity.
 * onCreate sets the layout, resets app state with AppState.initAppState and attaches the two
 * listener fields to the button layouts.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class DispSelect extends BaseActivity {

    /** 体重ボタンクリックリスナー */
    private View.OnClickListener wtListener = new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            
            // 体重表示画面呼び出し
            openWeightDisp( view );
        }
    };
    
    /** 血糖値ボタンクリックリスナー */
    private View.OnClickListener bdListener = new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            
            // 血糖値表示画面呼び出し
            openBloodDisp( view );
        }
    };
    
    /**
     * 体重ボタンリスナー処理
     *
     * @param view ボタンViewオブジェクト
     * @return なし
     */
    private void openWeightDisp( View view )
    {
        /* 体重表示画面呼び出し */
        Intent intent = new Intent( Intent.ACTION_MAIN );
        // The target is named by its full class-name string inside AppConstants.packageName and
        // started with FLAG_ACTIVITY_NEW_TASK, the same as the blood-glucose path below.
        intent.setClassName( AppConstants.packageName,
                             "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.WeightDisp" );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity( intent );
    }
    
    /**
     * 血糖値ボタンリスナー処理
     *
     * @param view ボタンViewオブジェクト
     * @return なし
     */
    private void openBloodDisp( View view )
    {
        /* 血糖値表示画面呼び出し */
        Intent intent = new Intent( Intent.ACTION_MAIN );
        intent.setClassName( AppConstants.packageName,
                             "jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodDisp" );
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity( intent );
    }
    
    /**
     * 初期状態画面表示設定処理
     *
     * @param savedInstanceState 保存されたインスタンス
     * @return なし
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The layout must be set before the findViewById calls below; initAppState runs on each
        // creation of this menu, before either display screen can be opened from it.
        setContentView( LayoutIds.vitalDispSelect );
        
        /* アプリ状態情報初期化 */
        AppState.initAppState();

        /* 体重ボタンイベントをセット */
        LinearLayout ll = (LinearLayout)findViewById(ViewIds.weightButton);
        // The buttons are LinearLayouts, so the listener goes on the layout itself and the whole
        // area responds to a tap.
        ll.setOnClickListener(wtListener);

        /* 血糖値ボタンイベントをセット */
        ll = (LinearLayout)findViewById(ViewIds.bloodButton);
        ll.setOnClickListener(bdListener);

    }
}
