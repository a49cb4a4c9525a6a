/*
 * Five-page tutorial; paging, indicators and image loading come from TutorialBaseActivity.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial;

import android.os.Bundle;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

public class TutorialActivity_InsulinNameChange extends TutorialBaseActivity {

	/**
	 * Entry i becomes the image of page i; wrap-around paging joins the fifth page back to the
	 * first.
	 */
	@Override
	protected int[] getPageImageIds() {
		return new int[] { DrawableIds.insulinNameChangePage1,
				DrawableIds.insulinNameChangePage2,
				DrawableIds.insulinNameChangePage3,
				DrawableIds.insulinNameChangePage4,
				DrawableIds.insulinNameChangePage5 };
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.tutorialInsulinNameChange);
        // Called after the layout is set so its view lookups succeed.
        CreateInit();
    }

}
