/*
 * Reuses the day event list, but removes its row listeners so taps do nothing.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

public class EvtDispView extends EvtDisp2 {

	@Override
	protected void CreateInit() {
		super.CreateInit();

		eventList.setOnItemLongClickListener(null);
		eventList.setOnItemClickListener(null);
	}
}
