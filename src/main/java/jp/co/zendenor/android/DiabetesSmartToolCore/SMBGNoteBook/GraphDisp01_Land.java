/*
 * A landscape screen that inherits all of its behaviour from DailyGraphActivity.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

public class GraphDisp01_Land extends DailyGraphActivity {

}
