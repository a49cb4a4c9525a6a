package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

/**
 * HbA1cグラフ画面 (the simple display mode, AppState.getDisplayMode() other than 2): the home's
 * "HbA1c graph" row and SMBGNoteBook.Main open it. It draws the saved HbA1c values as
 * GraphHba1cDisp02, the full display mode's graph, does.
 */
public class GraphHba1cDisp01 extends GraphHba1cDisp02 {

}
