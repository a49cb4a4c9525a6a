/*
 * Static information screen: onCreate shows the MediWalk information layout and runs the base
 * class's initialisation, with no controls of its own.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.nfc;

import android.os.Bundle;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

public class MediWalkInfoActivity extends jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity
{
	/*************************************************************
	*機能        : コントロールの初期化
	*                
	*パラメータ    : なし
	*
	*戻り値        : なし
	**************************************************************/
	@Override
	protected void CreateInit()
	{
		// Adds nothing to the base initialisation.
		super.CreateInit();
	}

	/*************************************************************
	* 関数名	：	onCreate
	* 機能		：	アプリ起動時に呼び出され、画面構築を行う
	* 
	* 引数		：	savedInstanceState (Bundle) オブジェクト
	* 
	* 戻値	：	なし
	**************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	// The layout is set before CreateInit so that the base class can find its views.
    	setContentView(LayoutIds.mediWalkInfoLayout);

		CreateInit();
	}

}
