/*
 * Reuses TakePicMeal2's capture screen for memos, setting memoMode to 1 after the parent's setup
 * runs.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.os.Bundle;

// メモ用のカメラ撮影アクティビティ
public class TakePicMemo2 extends TakePicMeal2
{
    // アクティビティの初期化
	// メモモードに切り替える
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        memoMode = 1;
    }
}
