/*
 * Feeds an array of TextItem entries to a spinner and shows each one as a single TextView filled
 * from getDisplayText. getView and getDropDownView both go through getItemView, and the two differ
 * only in text wrapping.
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

public class ItemTextAdapter extends ArrayAdapter<TextItem> {
    private TextItem[] items;
    private LayoutInflater inflater;
    private Context context;
    private WindowManager windowManager;
    private Display display;

    public ItemTextAdapter(Context context, int resource, TextItem[] objects) {
        super(context, resource, objects);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new TextItem[objects.length];
        // The clone copies the array but not the items, so later swaps in the caller's array do
        // not reach this adapter.
        items = objects.clone();

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

    }

    /**
     * Inflates a new spinner_item_text row on every call. position must be a valid index into
     * items.
     */
    public View getItemView(int position, View convertView, ViewGroup parent, boolean isDropDown) {
        View ll;
        ll = inflater.inflate(LayoutIds.spinner_item_text, parent, false);

        TextView textViewItem = (TextView) ll.findViewById(ViewIds.text_item);  //項目

        // Drop-down rows wrap long text, while the selected view keeps the text on one line that
        // scrolls horizontally.
        if (isDropDown) {
            textViewItem.setHorizontallyScrolling(false);
        } else {
            textViewItem.setHorizontallyScrolling(true);
        }
        textViewItem.setText(items[position].getDisplayText());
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
