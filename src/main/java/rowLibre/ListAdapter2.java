/*
 * Binds each ListItem to a row inflated from the vibration history layout, reusing a recycled row
 * when the list passes one. The date line is shown only on a day's first row, and the felt mark
 * reads yes only when the clear flag is exactly 1; any other value shows no.
 */
package rowLibre;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Rows of the foot vibration history: the date above the first test of each day, then the time,
 * the level and whether the vibration was felt.
 */
public class ListAdapter2 extends ArrayAdapter<ListItem> {
    private final LayoutInflater inflater;

    public ListAdapter2(Context context, List<ListItem> items) {
        // Resource 0 is enough because getView is overridden and inflates its own layout, so
        // ArrayAdapter never builds a row itself.
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(LayoutIds.vibHistoryItem, parent, false);
        ListItem item = getItem(position);
        TextView dateText = view.findViewById(ViewIds.dateText);
        // Visibility is set both ways on every call, since a recycled row may still carry the
        // previous item's state.
        dateText.setVisibility(item.isFirstOfDay() ? View.VISIBLE : View.GONE);
        // The date is filled in even when hidden. The time line below pads only the minute: hour 9
        // and minute 5 show as 9:05.
        dateText.setText(AppState.formatDateWithWeekday(item.getYear(), item.getMonth(), item.getDay()));
        ((TextView) view.findViewById(ViewIds.timeText)).setText(String.format("%d:%02d", item.getHour(), item.getMinute()));
        ((TextView) view.findViewById(ViewIds.levelValueText)).setText(getContext().getString(StringIds.vibLevelLabel) + item.getLevel());
        ((TextView) view.findViewById(ViewIds.clearMarkText)).setText(item.getClearFlg() == 1
                ? getContext().getString(StringIds.vibResultYes) : getContext().getString(StringIds.vibResultNo));
        return view;
    }
}
