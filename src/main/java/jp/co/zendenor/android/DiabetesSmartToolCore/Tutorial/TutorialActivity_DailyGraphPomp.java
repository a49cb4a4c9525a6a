/*
 * Ten-page tutorial; it only names its page images and layout, and TutorialBaseActivity drives
 * paging, indicators and image loading.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial;

import android.os.Bundle;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

public class TutorialActivity_DailyGraphPomp extends TutorialBaseActivity {

	/**
	 * Ten entries; index i fills pageImageViewIds[i] and lights indicatorIds[i] in the base class.
	 */
	@Override
	protected int[] getPageImageIds() {

		return new int[] { DrawableIds.dailyGraphPompPage1,
								DrawableIds.dailyGraphPompPage2,
								DrawableIds.dailyGraphPompPage3,
								DrawableIds.dailyGraphPompPage4,
								DrawableIds.dailyGraphPompPage5,
								DrawableIds.dailyGraphPompPage6,
								DrawableIds.dailyGraphPompPage7,
								DrawableIds.dailyGraphPompPage8,
								DrawableIds.dailyGraphPompPage9,
								DrawableIds.dailyGraphPompPage10};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.tutorialDailyGraphPomp);
		// Order matters: CreateInit searches the layout set on the line above.
		CreateInit();
	}
}
