/*
 * Confirmation shown after registration succeeds; pressing back returns result 9, so the
 * registration screen closes as well.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import android.os.Bundle;
import android.view.KeyEvent;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

public class NewEntryEnd extends BaseActivity4 {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.new_entry_end);

		CreateInit();
	}

	@Override
	protected void CreateInit() {
		super.CreateInit();
	}

	//バックキー押下
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets result 9 and finishes this screen; other keys go to the superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(9);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	
}
