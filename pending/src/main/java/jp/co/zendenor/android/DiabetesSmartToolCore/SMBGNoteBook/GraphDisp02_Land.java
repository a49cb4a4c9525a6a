package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

/**
 * Adds nothing to GraphBaseActivity; it exists as a separate activity that launchNextGraph can
 * start.
 */
public class GraphDisp02_Land extends GraphBaseActivity {

}
