/*
 * Turns each Measurement into a list row. getView inflates the row layout and fills the time,
 * glucose and result texts, and it shows the date header, serial number and image only when the
 * item calls for them. The inflater and default display are looked up once in the constructor, and
 * the display's width is passed to the item's image decoding. An image decoding failure, including
 * running out of memory, hides the image instead of failing the row.
 */
package app.glucose2;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class ItemAdapter extends ArrayAdapter<Measurement> {
    private Context context;
    private Display display;
    private LayoutInflater inflater;
    private WindowManager windowManager;

    public ItemAdapter(Context context, List<Measurement> list) {
        super(context, 0, list);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.display = this.windowManager.getDefaultDisplay();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Measurement item = getItem(i);
        // A new row is inflated on every call and the view passed in is not reused, so no state
        // from an earlier item carries over.
        View row = this.inflater.inflate(LayoutIds.measurementRow, null);
        if (item.isValid()) {
            // GONE also gives up the space of the hidden part.
            row.findViewById(ViewIds.dateHeader).setVisibility(View.VISIBLE);
            ((TextView) row.findViewById(ViewIds.dateText)).setText(item.getDateText() + "");
            TextView textView = (TextView) row.findViewById(ViewIds.dateLabel);
            textView.setText(item.getDateLabel());
            textView.setTextColor(item.getStatusColor());
        } else {
            row.findViewById(ViewIds.dateHeader).setVisibility(View.GONE);
        }
        ((TextView) row.findViewById(ViewIds.timeText)).setText(item.getTimeText() + "");
        ((TextView) row.findViewById(ViewIds.glucoseText)).setText(item.getGlucoseText());
        ((TextView) row.findViewById(ViewIds.resultText)).setText(item.getResultText());
        TextView serialView = (TextView) row.findViewById(ViewIds.serialNumberText);
        // getSerialNumber must not return null, since length() is called on it; an empty serial
        // removes the view from the layout.
        if (item.getSerialNumber().length() == 0) {
            serialView.setVisibility(View.GONE);
        } else {
            serialView.setVisibility(View.VISIBLE);
            serialView.setText(item.getSerialNumber());
        }
        ImageView imageView = (ImageView) row.findViewById(ViewIds.image);
        try {
            if (item.getImageData() == null) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(null);
                imageView.setImageBitmap(item.decodeImage(this.display.getWidth()));
            }
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; the row
            // is still returned, without the image.
            Toast.makeText(this.context, "OutOfMemoryError", Toast.LENGTH_LONG).show();
            imageView.setVisibility(View.GONE);
        } catch (Exception ignored) {
            imageView.setVisibility(View.GONE);
        }
        return row;
    }
}
