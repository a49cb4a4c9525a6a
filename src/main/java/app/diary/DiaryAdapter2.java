/*
 * Binds DiaryEntry2 items to list rows that show a time, the entry's comment and a unit label from
 * AppState, plus a date header for highlighted entries. The constructor gets the layout inflater
 * from the context. getView inflates a new row on each call and fills it from the entry's derived
 * values.
 */
package app.diary;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class DiaryAdapter2 extends ArrayAdapter<DiaryEntry2> {
    private Context hostContext;
    private Display display;
    private DisplayMetrics metrics;
    private WindowManager windowManager;

    private LayoutInflater inflater;

    public DiaryAdapter2(Context context, List<DiaryEntry2> items) {
        super(context, 0, items);

        hostContext = context;

        // Uses the named Context constants, which hold the same service names that the icon
        // adapter passes as plain literals.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiaryEntry2 item = getItem(position);

        // convertView is ignored and a new row is inflated each time, so every view set below
        // starts from the layout's defaults.
        View view = inflater.inflate(LayoutIds.diary_list_item, null);

        // A highlighted entry shows the header with its formatted date and its weekday name in the
        // weekday color. Any other entry hides the header with GONE.
        if (item.isHighlighted()) {
            view.findViewById(ViewIds.date_header).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(ViewIds.date_text)).setText(String.valueOf(item.getDate()));

            TextView textView = (TextView) view.findViewById(ViewIds.weekday_text);

            textView.setText(item.getWeekdayName());
            int colorId = item.getWeekdayColor();
            textView.setTextColor(colorId);
        } else {
            view.findViewById(ViewIds.date_header).setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(ViewIds.time_text)).setText(String.valueOf(item.formatTime()));
        ((TextView) view.findViewById(ViewIds.entry_text)).setText(String.valueOf(item.getComment()));

        ((TextView) view.findViewById(ViewIds.placeholder_text)).setText(AppState.getTempUnitName());

        return view;
    }
}
