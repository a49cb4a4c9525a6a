/*
 * Plain holder pairing an int id with row text; setText stores what getLabel later returns.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

/** リスト・スピナーの1行(番号と表示文字) */
public class ListItem {

	private int id;
	/**
	 * Null until setText is called, so getLabel on a fresh item returns null.
	 */
	private String text;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** 行に表示する文字 */
	public String getLabel() {
		return text;
	}
}
