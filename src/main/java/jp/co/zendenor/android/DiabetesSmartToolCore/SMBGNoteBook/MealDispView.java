/*
 * Shows MealDisp with its list's click and long-click listeners removed after view setup.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

/**
 * Viewer for [MealDisp]
 */
@Deprecated
public class MealDispView extends MealDisp {

	@Override
	protected void initViews() {
	    super.initViews();

		listView.setOnItemClickListener(null);
		listView.setOnItemLongClickListener(null);
	}



}
