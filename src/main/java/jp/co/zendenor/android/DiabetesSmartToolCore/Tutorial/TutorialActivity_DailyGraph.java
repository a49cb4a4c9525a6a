/*
 * Nine-page tutorial whose page images and layout are supplied to TutorialBaseActivity, which
 * handles flipping, indicators and image loading.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial;

import android.os.Bundle;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

public class TutorialActivity_DailyGraph extends TutorialBaseActivity {

	/**
	 * Nine entries, within the sixteen-slot view id arrays of the base class.
	 */
	@Override
	protected int[] getPageImageIds() {

		return new int[] {	DrawableIds.dailyGraphPage1,
								DrawableIds.dailyGraphPage2,
								DrawableIds.dailyGraphPage3,
								DrawableIds.dailyGraphPage4,
								DrawableIds.dailyGraphPage5,
								DrawableIds.dailyGraphPage6,
								DrawableIds.dailyGraphPage7,
								DrawableIds.dailyGraphPage8,
								DrawableIds.dailyGraphPage9};
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.tutorialDailyGraph);
        // Called only after the layout is set, since it looks up views in it.
        CreateInit();
    }
}
