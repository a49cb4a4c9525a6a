/*
 * Binds blood pressure records to list rows. For each position getView inflates a new row and
 * fills in the time, an entry-kind icon, a medicine mark and the high, low and pulse values.
 * formatTime and formatValue supply the time and pulse text. If anything fails while a row is
 * being filled, a fallback row layout is returned instead, so the list always gets a view.
 */
package app.glucose2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.BloodPressureRecord;

import java.util.List;

public class ResultListAdapter extends ArrayAdapter<BloodPressureRecord> {
    private Context context;
    private LayoutInflater inflater;

    /**
     * The resource id 0 goes unused because getView inflates every row itself.
     */
    public ResultListAdapter(Context context, List<BloodPressureRecord> list) {
        super(context, 0, list);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public String formatValue(BloodPressureRecord bloodPressureRecord) {
        // A negative pulse such as −1 shows as "---"; 0 and above print as the number, so 72 gives
        // "72".
        String value = "---";
        if (bloodPressureRecord.getPulse() >= 0) {
            value = String.valueOf(bloodPressureRecord.getPulse());
        }
        return value;
    }

    public String formatTime(BloodPressureRecord bloodPressureRecord) {
        // %02d pads each part to two digits, so 9 and 5 give 09:05.
        return String.format("%02d:%02d" , bloodPressureRecord.getHour() , bloodPressureRecord.getMinute());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BloodPressureRecord bloodPressureRecord = null;
        TextView textView = null;
        try {
            // The whole fill runs inside the try, so any failure, such as a null record, falls
            // through to the fallback layout.
            bloodPressureRecord = getItem(position);
            // A new row is inflated on each call; the incoming convertView is replaced.
            convertView = inflater.inflate(jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds.bloodPressureListRow, null);

            textView = (TextView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.timeText);
            textView.setText(String.valueOf(formatTime(bloodPressureRecord)));

            // Entry kinds 1 and 2 each pick their own icon; any other value hides the icon, but
            // INVISIBLE still keeps its space in the layout so the columns stay aligned.
            if (1 == bloodPressureRecord.getEntryKbn()) {
                ((ImageView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.entryKindIcon)).setImageResource(jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds.entryKind1Icon);
                ((ImageView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.entryKindIcon)).setVisibility(View.VISIBLE);
            }
            else if (2 == bloodPressureRecord.getEntryKbn()) {
                ((ImageView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.entryKindIcon)).setImageResource(jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds.entryKind2Icon);
                ((ImageView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.entryKindIcon)).setVisibility(View.VISIBLE);
            }
            else {
                ((ImageView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.entryKindIcon)).setVisibility(View.INVISIBLE);
            }

            // Only a flag of exactly 1 shows the medicine mark; any other value hides it.
            if (1 == bloodPressureRecord.getMedicineFlg()) {
                ((ImageView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.medicineIcon)).setImageResource(jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds.medicineMark);
                ((ImageView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.medicineIcon)).setVisibility(View.VISIBLE);
            }
            else {
                ((ImageView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.medicineIcon)).setVisibility(View.INVISIBLE);
            }

            ((TextView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.bloodHighText)).setText(String.valueOf(bloodPressureRecord.getBloodH()));

            ((TextView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.bloodLowText)).setText(String.valueOf(bloodPressureRecord.getBloodL()));

            ((TextView) convertView.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.pulseText)).setText(String.valueOf(formatValue(bloodPressureRecord)));

        } catch (Exception e) {
            e.getMessage();
            // The fallback row replaces whatever part of the normal row was already filled, so a
            // failing record still yields a view and the list keeps drawing.
            convertView = inflater.inflate(jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds.fallbackListRow, null);
            return convertView;
        }
        return convertView;
    }
}
