/*
 * Binds WalkDayItem objects to Android's built-in two-line row; only the date and the steps are
 * written, and the item's type is not displayed.
 */
package app.sync;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * List adapter of the walk day list: the date on the first line, the steps on the second.
 */
public class WalkDayAdapter extends ArrayAdapter<WalkDayItem> {

	private final LayoutInflater inflater;

	public WalkDayAdapter(Context context, List<WalkDayItem> items) {
		super(context, android.R.layout.simple_list_item_2, items);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; both texts are overwritten below, so no value from an
		// earlier item remains.
		View view = convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		// getItem reads from the list given to the constructor.
		WalkDayItem item = getItem(position);
		((TextView) view.findViewById(android.R.id.text1))
				.setText(AppState.formatDate(item.getYear(), item.getMonth(), item.getDay()));
		((TextView) view.findViewById(android.R.id.text2)).setText(String.valueOf(item.getSteps()));
		return view;
	}
}
