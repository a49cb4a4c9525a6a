/*
 * Feeds AverageEntry objects into a list by inflating one row layout per position and filling its
 * text fields from the entry's preformatted getters. A flagged entry shows a header with its year
 * and month, so whoever sets the flags decides where month groups begin. The mean gets the amount
 * unit appended. The detail text puts the median and the total on two labelled lines, each
 * followed by the unit. An icon appears only for entries that have samples.
 */
package app.reading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class AverageEntryAdapter extends ArrayAdapter<AverageEntry> {
    private Context context;
    private LayoutInflater inflater;

    public AverageEntryAdapter(Context context, List<AverageEntry> objects) {
        super(context, 0, objects);

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        AverageEntry entry = getItem(pos);
        // The row is inflated with no parent and starts from the layout's defaults on every call,
        // so the visibility of the header and the icon is set in both branches below.
        convertView = inflater.inflate(LayoutIds.averageEntryItem, null);

        if (entry.isFlagged()) {
            convertView.findViewById(ViewIds.headerLayout).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(ViewIds.yearMonthText)).setText(
                    String.valueOf(entry.getYearMonth()));

        } else {
            convertView.findViewById(ViewIds.headerLayout).setVisibility(View.GONE);
        }

        ((TextView) convertView.findViewById(ViewIds.dayText)).setText(
                String.format("%02d", entry.getDay()));

        // The day number above is zero-padded, e.g. 5 -> "05". The weekday name takes
        // AverageEntry.getColor, which is black on weekdays.
        TextView mDayName = (TextView)convertView.findViewById(ViewIds.dayNameText);
        mDayName.setText(entry.getDayName());
        mDayName.setTextColor(entry.getColor());

        ((TextView) convertView.findViewById(ViewIds.meanText)).setText(entry.getMean() +
                context.getResources().getText(StringIds.amountUnit));
        ((TextView) convertView.findViewById(ViewIds.detailText)).setText(
                context.getResources().getText(StringIds.medianLabel) + entry.getMedian() +
                context.getResources().getText(StringIds.amountUnit) + "\n" +
                context.getResources().getText(StringIds.totalLabel) + entry.getTotal() +
                context.getResources().getText(StringIds.amountUnit));

        ImageView mList = (ImageView)convertView.findViewById(ViewIds.listImage);

        // With no samples the icon is made INVISIBLE rather than GONE, so it still takes up its
        // space in the row.
        if (entry.getSampleCount() > 0) {
            mList.setVisibility(View.VISIBLE);
        }
        else {
            mList.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
