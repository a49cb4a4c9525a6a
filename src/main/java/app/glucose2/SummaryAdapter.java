/*
 * Builds a list row for each SummaryRecord. Active records show a date header and level 1 shows
 * the level icon. The time, formatted value, glucose unit name and rank label are always filled.
 * Rank labels are resolved as string resources through the context given to the constructor.
 */
package app.glucose2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

import java.util.List;

public class SummaryAdapter extends ArrayAdapter<SummaryRecord> {

    private Context context;
    private LayoutInflater inflater;

    public SummaryAdapter(Context context, List<SummaryRecord> objects) {
        super(context, 0, objects);
        // Kept so getView can resolve the rank string resources.
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SummaryRecord r = getItem(position);
        // A new row is inflated on each call and convertView is not reused, so each row starts
        // from the layout's defaults.
        View view = inflater.inflate(LayoutIds.summaryListItem, null);

        // Active rows show the date, weekday name and weekday color. Other rows collapse the date
        // area with GONE.
        if (r.getActive()) {
            view.findViewById(ViewIds.dateArea).setVisibility(View.VISIBLE);
            TextView idTextView = (TextView)view.findViewById(ViewIds.dateText);
            idTextView.setText(String.valueOf(r.getDateText()));
            TextView statTextView = (TextView)view.findViewById(ViewIds.dayOfWeekText);
            statTextView.setText(r.getSummary());
            statTextView.setTextColor(r.getColor());
        } else {
            view.findViewById(ViewIds.dateArea).setVisibility(View.GONE);
        }

        ImageView imageView = (ImageView)view.findViewById(ViewIds.levelIcon);

        // Only level 1 shows the icon. Any other level, including 0 or a negative value, hides it
        // with INVISIBLE so its space remains.
        if (r.getLevel() == 1) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }

        TextView dateTextView = (TextView)view.findViewById(ViewIds.timeText);
        dateTextView.setText(String.valueOf(r.getTimeText()));

        TextView ratioTextView = (TextView)view.findViewById(ViewIds.valueText);
        ratioTextView.setText(r.getRatioText());

        TextView unitTextView = (TextView)view.findViewById(ViewIds.unitText);
        // The unit name is read from AppState for every row rather than stored in the record.
        unitTextView.setText(AppState.getGlucoseUnitName(false));

        TextView rankTextView = (TextView)view.findViewById(ViewIds.rankText);
        CharSequence rankTextSequence;

        // Ranks 1 through 8 map one-to-one to the rank1 to rank8 strings. Any other value, such as
        // 0 or 9, leaves the rank text empty.
        switch (r.getRank()) {
            case 8: rankTextSequence = context.getText(StringIds.rank8); break;
            case 7: rankTextSequence = context.getText(StringIds.rank7); break;
            case 6: rankTextSequence = context.getText(StringIds.rank6); break;
            case 5: rankTextSequence = context.getText(StringIds.rank5); break;
            case 4: rankTextSequence = context.getText(StringIds.rank4); break;
            case 3: rankTextSequence = context.getText(StringIds.rank3); break;
            case 2: rankTextSequence = context.getText(StringIds.rank2) ; break;
            case 1: rankTextSequence = context.getText(StringIds.rank1); break;
            default: rankTextSequence = "";
        }

        rankTextView.setText(rankTextSequence);

        return view;
    }
}
