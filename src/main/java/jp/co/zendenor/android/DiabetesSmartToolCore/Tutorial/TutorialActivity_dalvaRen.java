/*
 * Sixteen-page tutorial, filling every slot of the base class's view id arrays, with three buttons
 * that jump straight to fixed pages. Each jump sets the flipper's displayed child and then
 * refreshes indicators and images through refreshPageViews.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial;

import android.os.Bundle;
import android.view.View;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

public class TutorialActivity_dalvaRen extends TutorialBaseActivity {

	/**
	 * Zero-based flipper child positions: 1, 6 and 11 are the second, seventh and twelfth
	 * children.
	 */
	private final int firstPageIndex = 1;
	private final int secondPageIndex = 6;
	private final int thirdPageIndex = 11;


	@Override
	protected int[] getPageImageIds() {
		// Sixteen entries, the most the base arrays allow; a seventeenth would index past them.
		return new int[] { DrawableIds.dalvaRenPage1,
								DrawableIds.dalvaRenPage2,
								DrawableIds.dalvaRenPage3,
								DrawableIds.dalvaRenPage4,
								DrawableIds.dalvaRenPage5,
								DrawableIds.dalvaRenPage6,
								DrawableIds.dalvaRenPage7,
								DrawableIds.dalvaRenPage8,
								DrawableIds.dalvaRenPage9,
								DrawableIds.dalvaRenPage10,
								DrawableIds.dalvaRenPage11,
								DrawableIds.dalvaRenPage12,
								DrawableIds.dalvaRenPage13,
								DrawableIds.dalvaRenPage14,
								DrawableIds.dalvaRenPage15,
								DrawableIds.dalvaRenPage16};
	}


    /** button1クリック */
    public void btnTutorial_dalvaRen01_Click(View view) {
    	try {
    		// No animation is set here, so the flipper keeps whichever in and out animations were
    		// set last.
    		pageFlipper.setDisplayedChild(firstPageIndex);
    		// 表示更新
    		refreshPageViews();
		} catch (Exception ex) {
		}
     }
    /** button2クリック */
    public void btnTutorial_dalvaRen02_Click(View view) {
    	try {
    		pageFlipper.setDisplayedChild(secondPageIndex);
    		// 表示更新
    		refreshPageViews();
		} catch (Exception ex) {
		}
     }
    /** button3クリック */
    public void btnTutorial_dalvaRen03_Click(View view) {
    	try {
    		pageFlipper.setDisplayedChild(thirdPageIndex);
    		// 表示更新
    		refreshPageViews();
		} catch (Exception ex) {
		}
     }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.tutorialDALVAREN);
        // CreateInit ends with a refresh, so the screen opens on the flipper's first child with
        // its indicator lit.
        CreateInit();
    }
}
