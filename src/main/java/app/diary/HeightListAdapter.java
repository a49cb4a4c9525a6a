/*
 * Binds height records, each a map from string keys to values, to list rows. getView reuses the
 * recycled view when one is given and reads the entry at the position from the list kept by the
 * constructor. It writes the entry's id, date, weekday text and height value into the row as
 * strings. The weekday text is colored according to a separate numeric weekday key.
 */
package app.diary;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class HeightListAdapter extends ArrayAdapter<HashMap<String, Object>> {
    private ArrayList<HashMap<String, Object>> items;
    private LayoutInflater inflater;

    public HeightListAdapter(Context context, int resourceId,
                             List<HashMap<String, Object>> objects) {
        super(context, resourceId, objects);

        // The list passed in must be an ArrayList, or this cast throws ClassCastException. The
        // adapter keeps the same list reference, so getView reads the same entries the base class
        // holds.
        items = (ArrayList<HashMap<String, Object>>) objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row already has its child views, so a row is inflated only when none is
        // given.
        if (view == null) {
            view = inflater.inflate(LayoutIds.height_list_item, null);
        }

        HashMap<String, Object> item = items.get(position);
        // A null entry skips every setter, and the view is returned as it is.
        if (item != null) {
            TextView textView;
            textView = (TextView) view.findViewById(ViewIds.height_id);
            // String.valueOf turns a missing key into the text "null" instead of failing.
            textView.setText(String.valueOf(item.get("height_id")));

            textView = (TextView) view.findViewById(ViewIds.height_date);
            textView.setText(String.valueOf(item.get("height_date")));

            textView = (TextView) view.findViewById(ViewIds.height_youbi);
            textView.setText(String.valueOf(item.get("height_youbi")));

            int color = Color.BLACK;
            // height_youbi_id must parse as an int. Saturday and Sunday get their own colours,
            // and every other value keeps black.
            if (Integer.parseInt(String.valueOf(item.get("height_youbi_id"))) == Calendar.SATURDAY) {
                color = AppState.appContext.getResources().getColor(ColorIds.saturday); // 土
            } else if (Integer.parseInt(String.valueOf(item.get("height_youbi_id"))) == Calendar.SUNDAY) {
                color = AppState.appContext.getResources().getColor(ColorIds.sunday); // 日
            }
            // textView still points at the weekday view here, so only the weekday text takes the
            // color. For example, a height_youbi_id of 1 gives the Sunday color, while 4 keeps
            // black.
            textView.setTextColor(color);

            textView = (TextView) view.findViewById(ViewIds.height_value);
            textView.setText(String.valueOf(item.get("height_value")));
        }

        return view;
    }
}
