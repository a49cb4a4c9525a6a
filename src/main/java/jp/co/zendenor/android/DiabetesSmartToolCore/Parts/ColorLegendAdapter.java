/*
 * Feeds an array of ColorLabelItem entries to a spinner and shows each one as a color swatch next
 * to its formatted label. The closed spinner view and each drop-down row are both built by
 * getItemView, and the two differ only in whether the label text wraps.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class ColorLegendAdapter extends ArrayAdapter<ColorLabelItem> {
    private ColorLabelItem[] items;
    private Context context;
    private LayoutInflater inflater;

    public ColorLegendAdapter(Context context, int resource, ColorLabelItem[] objects) {
        super(context, resource, objects);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ColorLabelItem[objects.length];
        // Cloning copies the array but not the items. Replacing entries in the caller's array
        // later does not change this adapter, while the item objects themselves stay shared.
        items = objects.clone();
    }

    /**
     * Inflates a new row from spinner_item_color on each call, paints the swatch with the item's
     * color and fills the text from formatLabel. position must be a valid index into items.
     */
    public View getItemView(int position, View convertView, ViewGroup parent, boolean isDropDown) {
        View ll;
        ll = inflater.inflate(LayoutIds.spinner_item_color, parent, false);

        LinearLayout llColor = (LinearLayout) ll.findViewById(ViewIds.layout_color);
        TextView textViewColor = (TextView) ll.findViewById(ViewIds.text_color);
        textViewColor.setBackgroundColor(items[position].getColor());

        TextView textViewValue = (TextView) ll.findViewById(ViewIds.text_value);
        // Drop-down rows let long labels wrap onto more lines, while the selected view keeps the
        // label on one line that scrolls horizontally.
        if (isDropDown) {
            textViewValue.setHorizontallyScrolling(false);
        } else {
            textViewValue.setHorizontallyScrolling(true);
        }


        textViewValue.setText((items[position]).formatLabel(this.context));
        return ll;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // ドロップダウン項目の View を返す
        return getItemView(position, convertView, parent, true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 選択項目の View を返す
        return getItemView(position, convertView, parent, false);
    }
}
