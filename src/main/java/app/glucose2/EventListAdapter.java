/*
 * Binds self-measured glucose records to list rows. For each position, getView inflates a new row
 * layout and fills it from that record: the measurement time, the glucose value with its unit, a
 * time-zone label and an after-meal icon. The context given to the constructor both creates the
 * inflater and resolves the label strings, so it has to stay valid while the adapter is in use.
 */
package app.glucose2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.SmbgRecord;

import java.util.List;

public class EventListAdapter extends ArrayAdapter<SmbgRecord> {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Resource id 0 is passed to the superclass because getView builds every row itself rather
     * than using a default text layout.
     */
    public EventListAdapter(Context context, List<SmbgRecord> list) {
        super(context, 0, list);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CharSequence mealName = "";
        SmbgRecord smbgRecord = null;
        TextView textView = null;
        // The record comes from the list given to the constructor and is used without a null
        // check, so every entry must be non-null.
        smbgRecord = getItem(position);
        // A new row is inflated on every call and convertView is discarded, so no view state
        // carries over from a recycled row.
        convertView = inflater.inflate(jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds.smbgListRow, null);

        // 食後
        if (1 == smbgRecord.getShokugo()) {
            ((ImageView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.afterMealIcon)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.afterMealIcon)).setVisibility(View.INVISIBLE);
        }

        // 測定時間
        ((TextView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.measTimeText)).setText(String.format("%02d:%02d" , smbgRecord.getMeasHour() , smbgRecord.getMeasMinute()));

        // 血糖値
        ((TextView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.glucoseText)).setText(smbgRecord.getGlucoseDisplayText() +
                        jp.co.zendenor.android.DiabetesSmartToolCore.AppState.getGlucoseUnitName(false)
        );

        // 食事区分(時間帯)
        textView = (TextView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.timeZoneText);

        // Codes 1 through 8 each select their own label string; any other code, 0 included, leaves
        // mealName empty, so the time-zone text shows blank.
        switch (smbgRecord.getTimeZone()) {
        case 1:
            mealName = context.getText(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.timeZoneLabel1);
            break;
        case 2:
            mealName = context.getText(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.timeZoneLabel2);
            break;
        case 3:
            mealName = context.getText(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.timeZoneLabel3);
            break;
        case 4:
            mealName = context.getText(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.timeZoneLabel4);
            break;
        case 5:
            mealName = context.getText(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.timeZoneLabel5);
            break;
        case 6:
            mealName = context.getText(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.timeZoneLabel6);
            break;
        case 7:
            mealName = context.getText(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.timeZoneLabel7);
            break;
        case 8:
            mealName = context.getText(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.timeZoneLabel8);
            break;
        }

        textView.setText(mealName);

        // 食事区分(食後)
        if (0 == smbgRecord.getShokugo()) {
            ((ImageView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.afterMealIcon)).setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.afterMealIcon)).setVisibility(View.VISIBLE);
        }

        // The second shokugo check decides the icon: 0 leaves the after-meal icon hidden and any
        // other value, 2 for example, leaves it visible.
        return convertView;
    }
}
