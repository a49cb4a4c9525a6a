/*
 * Shows a seven-page tutorial by handing its page images and layout to TutorialBaseActivity, which
 * does the paging.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial;

import android.os.Bundle;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

public class TutorialActivity_ActiveMeterHelp extends TutorialBaseActivity {

	/**
	 * Order is page order: entry i is loaded into pageImageViewIds[i] of the layout.
	 */
	@Override
	protected int[] getPageImageIds() {

		return new int[] {	DrawableIds.activeMeterHelpPage1,
								DrawableIds.activeMeterHelpPage2,
								DrawableIds.activeMeterHelpPage3,
								DrawableIds.activeMeterHelpPage4,
								DrawableIds.activeMeterHelpPage5,
								DrawableIds.activeMeterHelpPage6,
								DrawableIds.activeMeterHelpPage7};
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.tutorialActiveMeterHelp);
        // Runs after setContentView because CreateInit finds views in that layout.
        CreateInit();
    }
}
