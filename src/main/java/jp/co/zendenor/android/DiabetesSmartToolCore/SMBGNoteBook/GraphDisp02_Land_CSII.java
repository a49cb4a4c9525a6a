package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

/**
 * The daily graph as the pump (CSII) notebook opens it: MainSMBG, MainMeal, the navigation,
 * TotalInsulinList and the amidakuji screen start this name for pump users. Like
 * GraphDisp02_Land it adds nothing to DailyGraphActivity2, which tells the two apart only by
 * class.
 */
public class GraphDisp02_Land_CSII extends DailyGraphActivity2 {

}
