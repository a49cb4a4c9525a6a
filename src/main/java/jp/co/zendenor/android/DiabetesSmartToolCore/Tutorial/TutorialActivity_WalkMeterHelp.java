/*
 * Three-page tutorial supplying images and layout to TutorialBaseActivity.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial;

import android.os.Bundle;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

public class TutorialActivity_WalkMeterHelp extends TutorialBaseActivity {

	/**
	 * With three pages the current, previous and next pages cover every image, so all three stay
	 * loaded.
	 */
	@Override
	protected int[] getPageImageIds() {
		return new int[] {	DrawableIds.walkMeterHelpPage1,
								DrawableIds.walkMeterHelpPage2,
								DrawableIds.walkMeterHelpPage3};
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.tutorialWalkMeterHelp);
        // Follows setContentView so its views exist.
        CreateInit();
    }
}
