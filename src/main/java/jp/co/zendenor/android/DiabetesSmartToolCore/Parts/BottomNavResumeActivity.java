/*
 * Sets the shared screen code to 12 each time the screen resumes, then refreshes the bottom
 * navigation bar through the inherited update call.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class BottomNavResumeActivity extends SmbgMenuActivity {
	public BottomNavResumeActivity(){
		super();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// ボトムナビ仕様
		AppState.currentScreenCode = 12;
		BottomNavBarUpdate(this);
	}
}
