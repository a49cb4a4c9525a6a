/*
 * A list row whose display text is simply its inherited label.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

/** ItemTextAdapter の1行。ListItem と同じく番号と表示文字を持つ */
public class TextItem extends ListItem {

	/** 行に表示する文字 */
	public String getDisplayText() {
		return getLabel();
	}
}
