package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

/**
 * Viewer for [MealDisp]
 */
@Deprecated
public class MealDispView extends MealDisp {

	/**
	 * Clears the listeners after the superclass call, so list rows ignore taps.
	 */
	@Override
	protected void disableItemClicks() {
	    super.disableItemClicks();

		listView.setOnItemClickListener(null);
		listView.setOnItemLongClickListener(null);
	}



}
