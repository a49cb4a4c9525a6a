/*
 * List adapter for ResultItem rows, where each row has a spinner for choosing the item's kind.
 * getView reuses rows through a ViewHolder tag and records each item's position as its rank. It
 * fills date, time, value and unit, and binds a new IconTextAdapter and selection listener to the
 * spinner on every call. Spinner positions are 0-based while kinds are 1-based, and previousIndex
 * and nextIndex convert between them. The listener writes the chosen kind back into the item, so
 * the list of items carries the user's choices. In staging builds with PrefDisplayMode stored as
 * false, the spinner adapter is created with enabled set to false.
 */
package app.clock;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.GT1840.GluSaveActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.IconTextAdapter;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class SpinnerItemAdapter extends ArrayAdapter<ResultItem> {

    /**
     * Static, so each new adapter replaces the preferences object shared by all instances.
     */
    protected static SharedPreferences prefs;
    private Context context;
    private LayoutInflater inflater;
    private GluSaveActivity saveActivity;

    public SpinnerItemAdapter(Context context, List<ResultItem> list) {
        super(context, 0, list);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        saveActivity = new GluSaveActivity();
    }

    /**
     * Spinner position to kind: position 0 becomes kind 1.
     */
    private int nextIndex(int i) {
        //スピナ->自分
        return i + 1;
    }

    /**
     * Kind to spinner position: kind 3 becomes position 2.
     */
    private int previousIndex(int i) {
        //自分->スピナ
        return i - 1;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The item comes from the list held by ArrayAdapter, and any change made through the
        // spinner lands on that same object.
        final ResultItem item = getItem(position);
        //順位を覚えておく。
        item.setRank(position);
        ViewHolder h = null;
        // Inflates and looks up views only for new rows; a recycled row already carries its
        // ViewHolder in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.resultRow, null);
            h = new ViewHolder();
            h.spinner = (Spinner) convertView.findViewById(ViewIds.kindSpinner);
            h.dateView = (TextView) convertView.findViewById(ViewIds.dateText);
            h.labelView = (TextView) convertView.findViewById(ViewIds.dayOfWeekText);
            h.kindIcon = (ImageView) convertView.findViewById(ViewIds.kindIcon);
            h.timeView = (TextView) convertView.findViewById(ViewIds.timeText);
            h.valueView = (TextView) convertView.findViewById(ViewIds.valueText);
            h.unitView = (TextView) convertView.findViewById(ViewIds.unitText);

            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        // Both branches set visibility because a recycled row may still have the other state from
        // the item it showed before.
        if (item.isValid()) {
            convertView.findViewById(ViewIds.dateArea).setVisibility(View.VISIBLE);
            h.dateView.setText(item.getDateText() + "");
            h.labelView.setText(item.getLabel());
            h.labelView.setTextColor(item.getColor());
        } else {

            //日時エリアは表示しない
            convertView.findViewById(ViewIds.dateArea).setVisibility(View.GONE);
        }
        // The kind icon is always hidden in these rows, unlike HistoryAdapter, which shows it for
        // kind 1.
        h.kindIcon.setVisibility(View.INVISIBLE);
        h.timeView.setText(item.getTimeText() + "");
        h.valueView.setText(item.getValueText());
        h.unitView.setText(AppState.getGlucoseUnitName(false));

        Boolean enabled = true;
        // Only the staging build with PrefDisplayMode stored as false turns entries off; a missing
        // preference reads as true and leaves them on.
        if ((AppState.isStagingBuild() && !prefs.getBoolean("PrefDisplayMode", true))) enabled = false;

        //スピナ初期設定
        String[] types = context.getResources().getStringArray(ArrayIds.kinds);
        // A new adapter and listener are set on every bind, so a recycled row's spinner stops
        // reporting to the item it showed before.
        h.spinner.setAdapter(new IconTextAdapter(context, LayoutIds.spinnerItem, types, enabled));
        h.spinner.setSelection(previousIndex(item.getKind()));
        // The listener captures this call's item. If the spinner reports the initial selection,
        // nextIndex gives back the current kind and the check below leaves the item unchanged.
        h.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                try {
                    Spinner spinner = (Spinner) parent;
                    // Converts the selected spinner position to a 1-based kind before comparing it
                    // with the item's kind.
                    int position = spinner.getSelectedItemPosition();
                    position = nextIndex(position);
                    if (position != item.getKind()) {
                        item.setKind(position);
                    }

                } catch (Exception ex) {
                    // On error the message goes to standard error and the selection is not written
                    // to the item.
                    System.err.println(ex.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return convertView;

    }


    /**
     * Caches a row's child views so recycled rows skip findViewById; the date area is still looked
     * up on each bind.
     */
    static class ViewHolder {
        Spinner spinner;
        TextView dateView;
        TextView labelView;
        ImageView kindIcon;
        TextView timeView;
        TextView valueView;
        TextView unitView;
    }
}
