/*
 * Holds one colored legend entry, made of a color value, a label and a count, and offers two ways
 * to turn the count and label into display text.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class ColorLabelItem {
	private int color;
	private String label;
	private int count;

	public int getColor() {
		return this.color;
	}

	/**
	 * Joins the count and label with a colon, so count 3 and label "Red" give "3:Red", and a label
	 * that was never set shows as "null".
	 */
	public String describe() {
		return String.valueOf(this.count) + ":" + this.label;
	}

	public String formatLabel(Context context) {
		String tempLabel = "";
		// The label must be non-null here. An empty label is replaced by the label_default string,
		// so count 2 gives the prefix, then "2(", then the default text, then ")".
		if (this.label.length() == 0) {
			tempLabel = context.getResources().getString(StringIds.label_prefix) +
					String.valueOf(this.count) +
					"(" + context.getResources().getString(StringIds.label_default) + ")";
		} else {
			tempLabel = context.getResources().getString(StringIds.label_prefix) +
					String.valueOf(this.count) +
					"(" + this.label + ")";
		}
		return tempLabel;
	}


	public int getCount() {
		return this.count;
	}


	public String getLabel() {
		return this.label;
	}


	public void setColor(int color) {
		this.color = color;
	}


	public void setCount(int count) {
		this.count = count;
	}


	public void setLabel(String label) {
		this.label = label;
	}

}
