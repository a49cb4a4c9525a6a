/*
 * Supplies menu rows, each a newly inflated layout with a label and two icons. getView and
 * getDropDownView both delegate to getItemView, with a flag for the collapsed or the drop-down
 * form. The row's position picks which icon shows and where the label is read from. Labels come
 * from resource string arrays, not from the objects passed to the constructor.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class ImageTextArrayAdapter extends ArrayAdapter<String> {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Unboxed in getItemView, so a null altLabels makes every row fail with an exception.
	 */
	private Boolean useAltLabels = true;

	public ImageTextArrayAdapter(Context context, int resource, String[] objects,Boolean altLabels) {

		super(context, resource, objects);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		useAltLabels = altLabels;

	}

	/**
	 * convertView is not reused; a new row is inflated on every call.
	 */
	public View getItemView(int position, View convertView, ViewGroup parent, boolean showIcon) {
		try{
			String[] customViewLabels;
			// The collapsed view always uses menuLabels. The drop-down uses menuLabels when
			// useAltLabels is true, and dropDownMenuLabels otherwise.
			if (showIcon)
				customViewLabels = context.getResources().getStringArray(ArrayIds.menuLabels);
			else
				customViewLabels = useAltLabels ? context.getResources().getStringArray(ArrayIds.menuLabels) : context.getResources().getStringArray(ArrayIds.dropDownMenuLabels);

			View customView = inflater.inflate(LayoutIds.imageTextItem, parent, false);

			ImageView topIcon = (ImageView) customView.findViewById(ViewIds.menuTopIcon);
			ImageView bottomIcon = (ImageView) customView.findViewById(ViewIds.menuBottomIcon);

			// Cases use one-based row numbers: rows 1, 3 and 5 show the top icon, and rows 2, 4
			// and 6 show the bottom icon. Rows past 8 keep the layout's own visibility.
			switch(position + 1) {
			case 1:
			case 3:
				topIcon.setVisibility(android.view.View.VISIBLE);
				bottomIcon.setVisibility(android.view.View.GONE);
				break;

			case 5:
				topIcon.setVisibility(android.view.View.VISIBLE);
				bottomIcon.setVisibility(android.view.View.GONE);
				break;

			case 2:
			case 4:
				bottomIcon.setVisibility(android.view.View.VISIBLE);
				topIcon.setVisibility(android.view.View.GONE);
				break;

			case 6:
				bottomIcon.setVisibility(android.view.View.VISIBLE);
				topIcon.setVisibility(android.view.View.GONE);
				break;

			case 7:
				// In the collapsed view both icons are GONE. In the drop-down the bottom icon is
				// INVISIBLE, so it still takes up space and the label lines up with rows that show
				// it.
				if (showIcon){
					bottomIcon.setVisibility(android.view.View.GONE);
					topIcon.setVisibility(android.view.View.GONE);
				}else{
					bottomIcon.setVisibility(android.view.View.INVISIBLE);
					topIcon.setVisibility(android.view.View.GONE);
				}

				break;

			case 8:
				if (showIcon){
					bottomIcon.setVisibility(android.view.View.GONE);
					topIcon.setVisibility(android.view.View.GONE);
				}else{
					bottomIcon.setVisibility(android.view.View.INVISIBLE);
					topIcon.setVisibility(android.view.View.GONE);
				}
				break;

			}

			TextView tv = (TextView) customView.findViewById(ViewIds.menuLabel);
			// A position outside the label array throws, and the error is passed to the caller.
			tv.setText(customViewLabels[position]);

			return customView;
		}catch(Exception ex){
			// Any failure is rethrown unchecked, with the same message and the original exception
			// as its cause.
			String errMsg = ex.getMessage();
			throw new RuntimeException(errMsg, ex);
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent, true);
	}
	
}
