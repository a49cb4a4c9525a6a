/*
 * Sub-screen activity that runs the base class's createInit and then its own layout step on
 * creation, and on every resume records screen code 14 in the shared AppState before handing
 * itself to the inherited BottomNavBarUpdate.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.os.Bundle;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/** BottomNavigationControll Activity */
public class BottomNavActivity extends BaseSubActivity {
	private final float dimFactor = 0.25f;
	private final int defaultTab = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void createInit() {
		super.createInit();
		prepareLayout();
	}

	/** Prepare Layout */
	private void prepareLayout() {

	}

	/** Update the bottom navigation bar */
	@Override
	protected void onResume() {
		super.onResume();
		AppState.currentScreenCode = 14;
		BottomNavBarUpdate(this);
	}

}
