/*
 * Builds one row per SummaryReading. The row holds an optional date header, the time, the two
 * values each right-aligned to seven characters with their units, the duration in hours with its
 * unit, and a timestamp line when a stamp is present. All text comes preformatted from the
 * SummaryReading getters. The adapter only appends resource units and sets visibility.
 */
package app.reading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class SummaryReadingAdapter extends ArrayAdapter<SummaryReading> {
    private Context context;
    private LayoutInflater inflater;

    public SummaryReadingAdapter(Context context, List<SummaryReading> objects) {
        super(context, 0, objects);

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        SummaryReading reading = getItem(pos);

        // A new row is inflated for every position, so header and stamp visibility are set in both
        // branches.
        convertView = inflater.inflate(LayoutIds.summaryReadingItem, null);

        // Flagged readings show the date from getDateLabel and the weekday in its weekend color.
        // Others hide the header with GONE, so it keeps no space.
        if (reading.isFlagged()) {
            convertView.findViewById(ViewIds.headerLayout).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(ViewIds.dateText)).setText(String.valueOf(reading.getDateLabel()));
            TextView mDayName = (TextView) convertView.findViewById(ViewIds.dayNameText);
            mDayName.setText(reading.getDayName());
            mDayName.setTextColor(reading.getColor());
        } else {
            convertView.findViewById(ViewIds.headerLayout).setVisibility(View.GONE);
        }

        ((TextView) convertView.findViewById(ViewIds.timeText)).setText(reading.getTimeText());

        ((TextView) convertView.findViewById(ViewIds.valueAText)).setText(
                String.format("%7s", reading.getValueA()) +
                        context.getResources().getText(StringIds.valueAUnit));
        ((TextView) convertView.findViewById(ViewIds.valueBText)).setText(
                String.format("%7s", reading.getValueB()) +
                context.getResources().getText(StringIds.valueBUnit));

        // The duration shows hours with two decimals, e.g. 45 minutes -> "0.75" followed by the
        // duration unit.
        TextView mDuration = (TextView) convertView.findViewById(ViewIds.durationText);

        mDuration.setText(reading.getDurationHours() + context.getResources().getText(StringIds
                .durationUnit));

        LinearLayout mStampWrap = (LinearLayout)convertView.findViewById(ViewIds.stampLayout);
        TextView mStamp = (TextView)convertView.findViewById(ViewIds.stampText);
        // A null or empty stamp hides the stamp line. A non-empty stamp that is not 12 characters
        // long shows the line with empty text.
        if (reading.getStamp() == null || reading.getStamp().length() == 0) {
            mStampWrap.setVisibility(View.GONE);
        }
        else {
            mStampWrap.setVisibility(View.VISIBLE);
            mStamp.setText(reading.getStampText());
        }


        return convertView;
    }
}
