package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.os.Bundle;
import android.view.View;

// メモ用のカメラ撮影アクティビティ
public class TakePicMemo extends TakePicMeal
{
    // アクティビティの初期化
	// メモモードに切り替え，サイレント撮影ボタンを隠す
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set after the base class has initialised.
        memoMode = true;
        // The silent button stays present but hidden in memo mode.
        silentTakePicButton.setVisibility(View.INVISIBLE); 
    }
}
