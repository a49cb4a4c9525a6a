/*
 * Turns each ReadingEntry into a row with an optional date header, its time and note, and a
 * multi-line block that lists each BasalInfo item's start time and rate. The block is built by
 * string concatenation, with a newline between items and none after the last one. Rows are
 * inflated fresh on each call, so the header has its visibility set both ways.
 */
package app.reading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class ReadingEntryAdapter extends ArrayAdapter<ReadingEntry> {
    private Context context;
    private LayoutInflater inflater;

    public ReadingEntryAdapter(Context context, List<ReadingEntry> objects) {
        super(context, 0, objects);

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ReadingEntry entry = getItem(pos);
        convertView = inflater.inflate(LayoutIds.readingEntryItem, null);

        if (entry.isFlagged()) {
            convertView.findViewById(ViewIds.headerLayout).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(ViewIds.dateText)).setText(String.valueOf(entry.getDateText()));
            TextView mDayName = (TextView) convertView.findViewById(ViewIds.dayNameText);
            mDayName.setText(entry.getDayName());
            mDayName.setTextColor(entry.getColor());
        } else {
            convertView.findViewById(ViewIds.headerLayout).setVisibility(View.GONE);
        }

        ((TextView) convertView.findViewById(ViewIds.timeText)).setText(entry.getTimeText());
        ((TextView) convertView.findViewById(ViewIds.noteText)).setText(String.valueOf(entry.getNote()));

        TextView mInfusions = (TextView) convertView.findViewById(ViewIds.infusionsText);
        String s = "";

        // Each line is the start time, three spaces, then the rate with three decimals
        // right-aligned to seven characters and the rate unit, e.g. 0.85 -> "  0.850". An empty
        // item list leaves the text empty. The list must be non-null.
        for (int i = 0; i < entry.getItems().size(); i++) {
            String value = String.format("%.03f", entry.getItems().get(i).getInsulinRate());
            // The last item omits the trailing newline, so the text ends on the final item.
            if (i == entry.getItems().size() - 1) {
                s += entry.getItems().get(i).getStartTimeFormatted()+ "   " +
                        String.format("%7s", value) + context.getResources().getString(StringIds.rateUnit);
            }
            else
                s += entry.getItems().get(i).getStartTimeFormatted()+ "   " +
                        String.format("%7s", value) + context.getResources().getString(StringIds.rateUnit)
                        + "\n";
        }

        mInfusions.setText(s);


        return convertView;
    }
}
