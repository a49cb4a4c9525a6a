/*
 * Renders each EventEntry as a row with an optional header for its start date and a line showing
 * the time range. The range reads start time, a dash, then the end time. The end date is inserted
 * only when the packed start and end days differ.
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
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class EventEntryAdapter extends ArrayAdapter<EventEntry> {
    private Context context;
    private LayoutInflater inflater;

    public EventEntryAdapter(Context context, List<EventEntry> objects) {
        super(context, 0, objects);

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        EventEntry entry = getItem(pos);
        // A new row is inflated for every position, so header visibility is set in both branches
        // below.
        convertView = inflater.inflate(LayoutIds.eventEntryItem, null);

        if (entry.isFlagged()) {
            convertView.findViewById(ViewIds.headerLayout).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(ViewIds.dateText)).setText(String.valueOf(entry.getStartDateText()));
            TextView mDayName = (TextView) convertView.findViewById(ViewIds.dayNameText);
            mDayName.setText(entry.getDayName());
            mDayName.setTextColor(entry.getColor());
        } else {
            convertView.findViewById(ViewIds.headerLayout).setVisibility(View.GONE);
        }

        TextView mTimeText = (TextView) convertView.findViewById(ViewIds.timeText);
        String text = entry.getStartTimeText() + " - ";

        // show the end date only when the event spans more than one day
        if (entry.getStartKey() != entry.getEndKey()) {
            // E.g. 22:00 ending at 01:30 on the next day gives "22:00 - <end date> 01:30", while a
            // same-day event gives "09:00 - 10:30".
            text += entry.getEndDateText() + " ";
        }

        text += entry.getEndTimeText();

        mTimeText.setText(text);

        return convertView;
    }
}
