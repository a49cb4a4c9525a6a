package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

/**
 * The daily graph as insulin pump (CSII) users open it: the same screen, which draws the bolus
 * and basal rows when MetaSetting's CSII display setting is 1.
 */
public class GraphDisp02_Land_CSII extends DailyGraphActivity2 {
}
