/*
 * Shows the help layout and, on every resume, sets the shared screen code to 15 and refreshes the
 * bottom navigation bar; CreateInit only runs the base setup.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter;

import android.os.Bundle;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;

public class HelpActivity extends BaseActivity4 {

	@Override
	protected void CreateInit() {

		super.CreateInit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.help);

		CreateInit();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Update nav bar index
		AppState.currentScreenCode = 15;
		BottomNavBarUpdate(this);
	}
}
