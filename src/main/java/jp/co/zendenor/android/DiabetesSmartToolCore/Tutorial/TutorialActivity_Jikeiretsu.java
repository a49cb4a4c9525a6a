/*
 * Seven-page tutorial that only provides its images and layout to TutorialBaseActivity.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial;

import android.os.Bundle;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

public class TutorialActivity_Jikeiretsu extends TutorialBaseActivity {

	/**
	 * Order sets page order; the base class loads at most three of these at once.
	 */
	@Override
	protected int[] getPageImageIds() {
		return new int[] { DrawableIds.jikeiretsuPage1,
				DrawableIds.jikeiretsuPage2,
				DrawableIds.jikeiretsuPage3,
				DrawableIds.jikeiretsuPage4,
				DrawableIds.jikeiretsuPage5,
				DrawableIds.jikeiretsuPage6,
				DrawableIds.jikeiretsuPage7 };
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.tutorialJikeiretsu);
        // Runs after setContentView so the base lookups find this layout's views.
        CreateInit();
    }
}
