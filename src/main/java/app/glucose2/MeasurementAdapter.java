/*
 * Turns each MeasurementRecord into a list row. The date header shows only for flagged records,
 * while the time and note are always filled. The comment line collapses when it is empty, the memo
 * icon depends on the record's sequence value, and the event icon is picked from its tag. Display
 * text and weekday color come from the record's own getters, and drawables are loaded through
 * AppState.appContext rather than the adapter's context.
 */
package app.glucose2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.EventRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

import java.util.List;

public class MeasurementAdapter extends ArrayAdapter<MeasurementRecord> {

    private LayoutInflater inflater;

    public MeasurementAdapter(Context context, List<MeasurementRecord> objects) {
        // Resource id 0 is passed because getView inflates its own layout and never relies on the
        // ArrayAdapter default row.
        super(context, 0, objects);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MeasurementRecord r = getItem(position);
        // A fresh row is inflated on every call and convertView is not reused, so no state carries
        // over from another record. Inflating with a null parent means the XML root's layout
        // parameters are not applied.
        View view = inflater.inflate(LayoutIds.measurementListItem, null);

        // Flagged rows show the date area with the date, weekday name and weekday color. Other
        // rows collapse it with GONE so it takes no space.
        if (r.getFlagged()) {
            view.findViewById(ViewIds.dateArea).setVisibility(View.VISIBLE);
            TextView idTextView = (TextView)view.findViewById(ViewIds.dateText);
            idTextView.setText(String.valueOf(r.getDateText()));
            TextView statTextView = (TextView)view.findViewById(ViewIds.dayOfWeekText);
            statTextView.setText(r.getSummary());
            // getColor returns -1 for weekdays, which as an ARGB int is 0xFFFFFFFF.
            statTextView.setTextColor(r.getColor());
        } else {
            view.findViewById(ViewIds.dateArea).setVisibility(View.GONE);
        }

        TextView dateTextView = (TextView)view.findViewById(ViewIds.timeText);
        dateTextView.setText(String.valueOf(r.getTimeText()));

        TextView eventTextView = (TextView)view.findViewById(ViewIds.noteText);
        eventTextView.setText(r.getNote());

        TextView commentTextView = (TextView)view.findViewById(ViewIds.commentText);
        // A null comment and an empty comment are both treated as absent, and the view is removed
        // from the layout with GONE rather than left as a blank line.
        if (r.getComment() == null || r.getComment().length() == 0) {
            commentTextView.setVisibility(View.GONE);
        } else {
            commentTextView.setVisibility(View.VISIBLE);
            commentTextView.setText(r.getComment());
        }

        ImageView memoImageView = (ImageView)view.findViewById(ViewIds.memoIcon);
        // INVISIBLE keeps the icon's space, so the rows stay aligned whether or not a memo icon is
        // shown.
        if (r.getSequence() == EventRecord.dailyMemoFlgOn) {
            memoImageView.setVisibility(View.VISIBLE);
        } else {
            memoImageView.setVisibility(View.INVISIBLE);
        }

        ImageView eventImageView = (ImageView)view.findViewById(ViewIds.eventIcon);
        // Made visible first so that only the default branch of the switch below has to hide it.
        eventImageView.setVisibility(View.VISIBLE);

        // Tags without an icon (101 among them) hide the image.
        switch (r.getTag()) {
            case 2:
                eventImageView.setImageDrawable(AppState.appContext.getResources().getDrawable(DrawableIds.mealIcon));
                break;
            case 102:
                eventImageView.setImageDrawable(AppState.appContext.getResources().getDrawable(DrawableIds.medicationIcon));
                break;
            case 3:
                eventImageView.setImageDrawable(AppState.appContext.getResources().getDrawable(DrawableIds.insulinIcon));
                break;
            case 4:
                eventImageView.setImageDrawable(AppState.appContext.getResources().getDrawable(DrawableIds.exerciseIcon));
                break;
            case 5:
                eventImageView.setImageDrawable(AppState.appContext.getResources().getDrawable(DrawableIds.sickDayIcon));
                break;
            case 6:
                eventImageView.setImageDrawable(AppState.appContext.getResources().getDrawable(DrawableIds.toiletIcon));
                break;
            case 7:
                eventImageView.setImageDrawable(AppState.appContext.getResources().getDrawable(DrawableIds.bloodMeasurementIcon));
                break;
            case 8:
                eventImageView.setImageDrawable(AppState.appContext.getResources().getDrawable(DrawableIds.ketoneBodyIcon));
                break;
            case 9:
                eventImageView.setImageDrawable(AppState.appContext.getResources().getDrawable(DrawableIds.urineIcon));
                break;
            case 10:
                eventImageView.setImageDrawable(AppState.appContext.getResources().getDrawable(DrawableIds.weightIcon));
                break;
            // INVISIBLE rather than GONE keeps the icon's slot, so rows without an icon keep the
            // same layout width.
            default:
                eventImageView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

}
