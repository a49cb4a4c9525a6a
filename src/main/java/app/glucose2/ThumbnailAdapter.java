/*
 * Builds one row per ThumbnailRecord showing its date, weekday name and color, note, a thumbnail
 * image and an optional stamp. Screen density is read once in the constructor and used to limit
 * every thumbnail to 60 density-independent pixels wide. Images are decoded by the record, which
 * caches the result in its own bitmap field.
 */
package app.glucose2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

import java.util.List;

public class ThumbnailAdapter extends ArrayAdapter<ThumbnailRecord> {

    private Context context;
    private LayoutInflater inflater;
    private WindowManager windowManager;
    private Display display;
    private DisplayMetrics metrics;

    /**
     * Stamp drawables are indexed by sequence minus one, so the usable non-zero sequences are 1 to
     * 5. Any other non-zero value throws ArrayIndexOutOfBoundsException in getView.
     */
    private int[] iconIds = {
            DrawableIds.stamp1, DrawableIds.stamp2, DrawableIds.stamp3, DrawableIds.stamp4, DrawableIds.stamp5
    };

    public ThumbnailAdapter(Context context, List<ThumbnailRecord> objects) {
        super(context, 0, objects);
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        this.display = windowManager.getDefaultDisplay();
        this.metrics = new DisplayMetrics();
        // Metrics are captured once here and reused for every row this adapter draws.
        this.display.getMetrics(this.metrics);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ThumbnailRecord r = getItem(position);
        View view = inflater.inflate(LayoutIds.thumbnailListItem, null);

        TextView idTextView = (TextView)view.findViewById(ViewIds.dateText);
        idTextView.setText(String.valueOf(r.getDateText()));

        TextView statTextView = (TextView)view.findViewById(ViewIds.dayOfWeekText);
        statTextView.setText(r.getSummary());
        statTextView.setTextColor(r.getColor());

        TextView memoTextView = (TextView)view.findViewById(ViewIds.commentText);
        // String.valueOf turns a null note into the text "null".
        memoTextView.setText(String.valueOf(r.getNote()));

        ImageView thumbnailImageView = (ImageView)view.findViewById(ViewIds.thumbnailImage);
        byte[] imageBytes = r.getImageBytes();
        thumbnailImageView.setVisibility(View.VISIBLE);
        // The width limit below is metrics.density * 60 truncated to int, for example 120 pixels
        // at density 2.0. If the record's loader returns null, the image view is left empty.
        thumbnailImageView.setImageBitmap(null);
        // Without stored image data a placeholder resource is shown instead.
        thumbnailImageView.setImageBitmap(imageBytes == null ?
                r.loadResourceBitmap(context, DrawableIds.noImage, (int)(metrics.density * 60.0f)) :
                r.loadScaledBitmap((int)(metrics.density * 60.0f)));

        ImageView memoImageView = (ImageView)view.findViewById(ViewIds.stampImage);
        // With sequence 0 the stamp view keeps whatever visibility the layout gives it.
        if (r.getSequence() != 0) {
          memoImageView.setVisibility(View.VISIBLE);
          memoImageView.setImageResource(iconIds[r.getSequence() - 1]);
        }

        return view;
    }

}
