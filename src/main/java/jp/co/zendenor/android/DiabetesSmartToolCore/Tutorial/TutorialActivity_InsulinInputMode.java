/*
 * Six-page tutorial that supplies its image ids and layout; TutorialBaseActivity handles all
 * paging and image loading.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial;

import android.os.Bundle;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

public class TutorialActivity_InsulinInputMode extends TutorialBaseActivity {

	/**
	 * pageCount in the base class is this array's length, so six pages are cycled.
	 */
	@Override
	protected int[] getPageImageIds() {
		return new int[] { DrawableIds.insulinInputModePage1,
								DrawableIds.insulinInputModePage2,
								DrawableIds.insulinInputModePage3,
								DrawableIds.insulinInputModePage4,
								DrawableIds.insulinInputModePage5,
								DrawableIds.insulinInputModePage6 };
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.tutorialInsulinInputMode);
        // Must follow setContentView because it looks up the flipper and buttons.
        CreateInit();
    }
}
