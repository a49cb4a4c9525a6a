package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

/**
 * Adds nothing to DailyGraphActivity2; it exists as a separate activity that launchNextGraph can
 * start.
 */
public class GraphDisp02_Land extends DailyGraphActivity2 {

}
