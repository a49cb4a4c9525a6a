/*
 * Builds one list row per DetailedReading. The row holds an optional date header, the time, a
 * duration, the value or index, and an optional timestamp line. The duration text is chosen from
 * the reading's hour and minute parts so that zero parts are left out. Layout weights and margins
 * are adjusted when FeatureFlags does not report a wide screen. Rows are inflated fresh on each
 * call, so every optional section has its visibility set both ways.
 */
package app.reading;

import device.FeatureFlags;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class DetailedReadingAdapter extends ArrayAdapter<DetailedReading> {
    private Context context;
    private LayoutInflater inflater;

    public DetailedReadingAdapter(Context context, List<DetailedReading> objects) {
        super(context, 0, objects);

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        DetailedReading reading = getItem(pos);
        convertView = inflater.inflate(LayoutIds.detailedReadingItem, null);

        // Flagged readings show the date and the weekday name in its weekend color. All others
        // collapse the header with GONE so that it takes no space.
        if (reading.isFlagged()) {
            convertView.findViewById(ViewIds.headerLayout).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(ViewIds.dateText)).setText(String.valueOf(reading.getDateText()));
            TextView mDayName = (TextView) convertView.findViewById(ViewIds.dayNameText);
            mDayName.setText(reading.getDayName());
            mDayName.setTextColor(reading.getColor());
        } else {
            convertView.findViewById(ViewIds.headerLayout).setVisibility(View.GONE);
        }

        ((TextView) convertView.findViewById(ViewIds.timeText)).setText(reading.getTimeText());

        TextView mDuration = (TextView) convertView.findViewById(ViewIds.durationText);

        // Three cases: 0 h 45 min -> "45" plus the minutes unit; 2 h 0 min -> "2" plus the hours
        // unit; 2 h 15 min -> "2", the hours unit, "15", then the minutes unit. A zero total shows
        // "0" with the minutes unit.
        String durationText = "";
        if (reading.getHours() == 0) {
           durationText = reading.getMinutePart() + context.getResources().getString(StringIds.minutesUnit);
        } else {
            if (reading.getMinutePart() == 0) {
                durationText = reading.getHours() + context.getResources().getString(StringIds.hoursUnit);
            } else {
                durationText = reading.getHours() + context.getResources().getString(
                        StringIds.hoursUnit) +
                        reading.getMinutePart() +
                        context.getResources().getString(StringIds.minutesUnit);
            }
        }

        mDuration.setText(durationText);

        // On a non-wide screen the duration gets width 0 and weight 2, so the LinearLayout sizes
        // it by weight rather than by its content.
        if (!FeatureFlags.isWideScreen()) {
            LinearLayout.LayoutParams mDurationParams = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);

            mDuration.setLayoutParams(mDurationParams);
        }

        TextView mValue = (TextView) convertView.findViewById(ViewIds.valueText);
        // Three decimals, later right-aligned in seven characters, e.g. 5.2 -> "  5.200", so the
        // values line up in a column.
        String val = String.format("%.3f", reading.getValue());

        // For a negative value the row shows the index with its suffix instead of a number. Zero
        // still counts as a value and is shown.
        if (reading.getValue() >= 0) {
            mValue.setText(String.format("%7s", val) + context.getResources().getString(StringIds
                    .valueUnit));
        }
        else {
            mValue.setText(reading.getIndex() + context.getResources().getString(StringIds.indexSuffix));
        }

        // On non-wide screens only the right margin is set to 0, and the other three margins are
        // kept. The cast relies on the layout giving this view margin params.
        if (!FeatureFlags.isWideScreen()) {
            ViewGroup.MarginLayoutParams valueParams = (ViewGroup.MarginLayoutParams) mValue
                    .getLayoutParams();
            valueParams.setMargins(valueParams.leftMargin, valueParams.topMargin,
                    0, valueParams.bottomMargin);
            mValue.setLayoutParams(valueParams);
        }

        LinearLayout mStampWrap = (LinearLayout)convertView.findViewById(ViewIds.stampLayout);
        TextView mStamp = (TextView)convertView.findViewById(ViewIds.stampText);
        // A null or empty stamp hides the whole stamp line. A non-empty stamp whose length is not
        // 12 still shows the line, but with empty text, because getStampText returns "" for it.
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
