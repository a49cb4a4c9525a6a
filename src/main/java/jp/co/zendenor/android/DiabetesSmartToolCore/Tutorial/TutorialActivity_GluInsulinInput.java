/*
 * Five-page tutorial built on TutorialBaseActivity, supplying only its page images and layout.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial;

import android.os.Bundle;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

public class TutorialActivity_GluInsulinInput extends TutorialBaseActivity {

	/**
	 * Only the first five page and indicator slots of the base arrays are used.
	 */
	@Override
	protected int[] getPageImageIds() {
		return new int[] { DrawableIds.gluInsulinInputPage1,
								DrawableIds.gluInsulinInputPage2,
								DrawableIds.gluInsulinInputPage3,
								DrawableIds.gluInsulinInputPage4,
								DrawableIds.gluInsulinInputPage5 };
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.tutorialGluInsulinInput);
        // Needs the content view already set to find its views.
        CreateInit();
    }
}
