/*
 * ArrayAdapter that fills an examRecordItem row for each RecordItem: it decodes the stored picture
 * bytes into the image view and shows the input and send dates as text.
 */
package app.checkup;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Rows of the health-record photo list: the picture, when it was taken (inputDate) and when it
 * was sent (sendDate).
 */
public class RecordAdapter extends ArrayAdapter<RecordItem> {
    private final LayoutInflater inflater;

    public RecordAdapter(Context context, List<RecordItem> items) {
        // Resource id 0 is passed because getView inflates and fills its own rows and does not use
        // ArrayAdapter's text binding.
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given; a new one is inflated without attaching, since the
        // list attaches it.
        View view = convertView != null ? convertView : inflater.inflate(LayoutIds.examRecordItem, parent, false);
        RecordItem item = getItem(position);
        // A null picture clears the image, so a recycled row does not keep the previous item's
        // photo.
        byte[] picture = item.getImageData();
        ((ImageView) view.findViewById(ViewIds.imgPic)).setImageBitmap(
                picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length));
        ((TextView) view.findViewById(ViewIds.dateText)).setText(item.getInputDate());
        ((TextView) view.findViewById(ViewIds.timeText)).setText(item.getSendDate());
        return view;
    }
}
