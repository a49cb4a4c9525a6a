/*
 * Turns each MeterEntry into a list row. getView inflates a fresh entryRow layout on every call,
 * shows a date header only for flagged entries and a sequence header only for highlighted ones,
 * then fills in the time, note and glucose fields.
 */
package app.glucose2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class EntryAdapter extends ArrayAdapter<MeterEntry> {

private LayoutInflater inflater;
private Context context;

public EntryAdapter( Context context, List<MeterEntry> items )
    {
    // Resource 0 is passed because getView builds every row itself and never uses ArrayAdapter's
    // default view.
    super( context, 0, items );
    this.context = context;
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

@Override
public View getView( int position, View convertView, ViewGroup parent )
    {
    // Get the data item for this position
    MeterEntry entry = getItem(position);
    // Inflating with a null parent gives a standalone row.
    View view = inflater.inflate( LayoutIds.entryRow, null );
    if (entry.isFlagged()) {
        // Date row
        view.findViewById( ViewIds.dateRow ).setVisibility( View.VISIBLE );
        TextView dateText = (TextView) view.findViewById(ViewIds.dateText);
        dateText.setText(String.valueOf(entry.getDateText()));
        TextView dayText = (TextView) view.findViewById(ViewIds.dayText);
        dayText.setText(entry.getDayLabel());
        // Weekend days get their own colors from getStatusColor; other days show white.
        dayText.setTextColor( entry.getStatusColor() );
    } else {
        view.findViewById( ViewIds.dateRow ).setVisibility( View.GONE );
    }
    if (entry.isHighlighted()) {
        // Highlighted row
        view.findViewById( ViewIds.sequenceRow ).setVisibility( View.VISIBLE );
        TextView summaryText = (TextView) view.findViewById(ViewIds.sequenceText);
        // Example: sequence 3 shows as the sequencePrefix string, a space, then 3.
        summaryText.setText(context.getResources().getString(StringIds.sequencePrefix) + " " + String.valueOf(entry.getSequence()));
    } else {
        view.findViewById( ViewIds.sequenceRow ).setVisibility( View.GONE );
    }
    TextView timeText = (TextView) view.findViewById(ViewIds.timeText);
    timeText.setText(String.valueOf(entry.getTimeText()));
    TextView noteText = (TextView) view.findViewById(ViewIds.noteText);
    noteText.setText(String.valueOf(entry.getNote()));
    TextView valText = (TextView) view.findViewById(ViewIds.valueText);
    // Status 1 selects rowCarb for the value; any other status uses defaultText.
    if (entry.getStatus() == 1)
        valText.setTextColor( context.getResources().getColor(ColorIds.rowCarb) );
    else
        valText.setTextColor( context.getResources().getColor(ColorIds.defaultText) );
    // String.valueOf prints the Double in Java form, so 120 shows as 120.0 and a null glucose as
    // null.
    valText.setText(String.valueOf(entry.getGlucose()));
    return view;
    }
}
