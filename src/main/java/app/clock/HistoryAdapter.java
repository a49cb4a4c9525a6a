/*
 * Builds one list row per HistoryItem for a history list. Each call to getView inflates a new row
 * and fills it in three parts. The date area shows only for valid items, the kind icon shows only
 * for kind 1, and the category label is picked from string resources for categories 1–8. Time,
 * value and the glucose unit name from AppState are always filled. Any exception while building a
 * row is logged through AppState and the row comes back as null.
 */
package app.clock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class HistoryAdapter extends ArrayAdapter<HistoryItem> {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Passes 0 as the layout resource because getView inflates its own row layout; the list is
     * handed to ArrayAdapter, which serves getItem.
     */
    public HistoryAdapter(Context context, List<HistoryItem> list) {
        // 複数表示分の呼び出し
        super(context, 0, list);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            final HistoryItem item = getItem(position);
            // A new row is inflated on every call and convertView is ignored, so nothing from a
            // previously shown item can carry over.
            convertView = inflater.inflate(LayoutIds.historyRow, null);
            // Invalid items get the date area set to GONE, so the row takes no space for it.
            if (item.isValid()) {
                convertView.findViewById(ViewIds.dateArea).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(ViewIds.dateText)).setText(item.getDateText() + "");
                ((TextView) convertView.findViewById(ViewIds.dayOfWeekText)).setText(item.getLabel());
                ((TextView) convertView.findViewById(ViewIds.dayOfWeekText)).setTextColor(item.getColor());
            } else {
                convertView.findViewById(ViewIds.dateArea).setVisibility(View.GONE);
            }
            ImageView kindIcon = (ImageView) convertView.findViewById(ViewIds.kindIcon);
            // Only kind 1 shows the icon; INVISIBLE still keeps the icon's space, so the rest of
            // the row stays aligned.
            if (item.getKind() == 1) kindIcon.setVisibility(View.VISIBLE);
            else kindIcon.setVisibility(View.INVISIBLE);
            ((TextView) convertView.findViewById(ViewIds.timeText)).setText(item.getTimeText() + "");
            ((TextView) convertView.findViewById(ViewIds.valueText)).setText(item.getValueText());
            ((TextView) convertView.findViewById(ViewIds.unitText)).setText(AppState.getGlucoseUnitName(false));

            TextView tv = ((TextView) convertView.findViewById(ViewIds.categoryText));
            // Starts empty, so a category outside 1–8, such as 0, shows blank text rather than a
            // stale label.
            CharSequence cat = "";
            switch (item.getCategory()) {
                case 1:
                    cat = context.getText(StringIds.beforeBreakfast);
                    break;
                case 2:
                    cat = context.getText(StringIds.afterBreakfast);
                    break;
                case 3:
                    cat = context.getText(StringIds.beforeLunch);
                    break;
                case 4:
                    cat = context.getText(StringIds.afterLunch);
                    break;
                case 5:
                    cat = context.getText(StringIds.beforeDinner);
                    break;
                case 6:
                    cat = context.getText(StringIds.afterDinner);
                    break;
                case 7:
                    cat = context.getText(StringIds.midnight);
                    break;
                case 8:
                    cat = context.getText(StringIds.other);
                    break;

            }
            tv.setText(cat);

        } catch (Exception e) {
            // Covers any failure while filling the row, such as a null item; the message is logged
            // and null is returned in place of a view.
            AppState.logError("getView err. " + e.getMessage());
            return null;
        }

        return convertView;

    }
}
