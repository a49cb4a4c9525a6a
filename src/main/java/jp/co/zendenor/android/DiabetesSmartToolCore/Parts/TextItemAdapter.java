/*
 * ArrayAdapter that shows ListItem labels in a spinner. Both the closed spinner view and each
 * drop-down row come from getItemView, which inflates the spinner item layout and sets the label.
 * The only difference between them is whether the label scrolls horizontally.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/** テキストアイテムメニュー */
public class TextItemAdapter extends ArrayAdapter<ListItem> {

	/** LayoutInflater */
	private LayoutInflater inflater;

	private Context context;
	private Display display;
	private WindowManager windowManager;
	private ListItem[] items;

	/** テキストアイテムメニュー */
	public TextItemAdapter(Context context, int layoutId, ListItem[] items) {
		super(context, layoutId, items);
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ListItem[items.length];
		// The adapter reads labels from this shallow copy, so later changes to slots of the
		// caller's array do not show here, though the ListItem objects are shared.
		this.items = items.clone();
		this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		this.display = windowManager.getDefaultDisplay();
	}


	/** アイテムViewの生成 */
	public View getItemView(int position, View convertView, ViewGroup parent,
							boolean dropDown) {
		// Viewの生成。
		View itemView = this.inflater.inflate(LayoutIds.spinnerTextItem, parent, false);

		// ラベルTextViewの取得。
		TextView labelText = (TextView) itemView
				.findViewById(ViewIds.itemLabel);

		// ドロップダウンリスト選択時か否かで横スクロールを設定。
		if (dropDown) {
			// Drop-down rows let the label wrap; the closed spinner keeps it on one line that
			// scrolls past the view's width.
			labelText.setHorizontallyScrolling(false);
		} else {
			labelText.setHorizontallyScrolling(true);
		}

		// ラベルに文字を設定。
		labelText.setText(this.items[position].getLabel());

		// A new item view is inflated on every call and convertView is not consulted; position
		// must be within the copied items array.
		return itemView;
	}

	/** ドロップダウンリスト用のViewを取得。 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Drop-down rows pass true, so long labels wrap.
		return getItemView(position, convertView, parent, true);
	}

	/** Spinnerに表示されるViewを取得。 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view shown in the closed spinner passes false, keeping the label on one line.
		return getItemView(position, convertView, parent, false);
	}

}
