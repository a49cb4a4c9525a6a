/*
 * Shows the timezone_attention layout in a list activity and leaves setup and resume to the
 * superclass.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import android.os.Bundle;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseListActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

public class TimezoneAttention extends BaseListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.timezone_attention);

		CreateInit();
	}

	@Override
	protected void CreateInit() {
		super.CreateInit();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
