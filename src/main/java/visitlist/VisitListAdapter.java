package visitlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import app.db.VisitReminder;

/**
 * Rows of the visit reminder list: the hospital name (or the slot's default name) and the
 * visit date and time (or that none is set).
 */
public class VisitListAdapter extends ArrayAdapter<VisitListItem> {

    public VisitListAdapter(Context context, List<VisitListItem> items) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        VisitReminder reminder = getItem(position).getReminder();
        ((TextView) row.findViewById(android.R.id.text1)).setText(reminder.getMedicalNameOrDefault(getContext()));
        ((TextView) row.findViewById(android.R.id.text2)).setText(reminder.getDateTimeText(getContext()));
        return row;
    }
}
