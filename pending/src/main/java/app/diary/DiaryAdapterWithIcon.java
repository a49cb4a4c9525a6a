/*
 * Binds DiaryEntryCommented items to list rows that show an icon, a time, a label, a comment and,
 * for some entries, a date header. The constructor gets the layout inflater from the context. For
 * each position, getView inflates a new row, fills it from the entry's derived date, weekday,
 * time, label and comment, and returns it. The icon and the header are chosen row by row inside
 * getView, so no choice carries over from one row to the next.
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import build.BuildFlavor;
import feature.FeatureToggle;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class DiaryAdapterWithIcon extends ArrayAdapter<DiaryEntryCommented> {
    private Context hostContext;
    private Display display;
    private DisplayMetrics metrics;
    private WindowManager windowManager;

    private LayoutInflater inflater;

    public DiaryAdapterWithIcon(Context context, List<DiaryEntryCommented> items) {
        super(context, 0, items);

        hostContext = context;

        inflater = ((LayoutInflater) context.getSystemService("layout_inflater"));

        windowManager = (WindowManager) context.getSystemService("window");
        display = windowManager.getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DiaryEntryCommented item = getItem(position);

        // The passed-in view is not reused, and each call builds a new row with no parent, so
        // every field below is set again on every call.
        View view2 = inflater.inflate(LayoutIds.diary_icon_list_item, null);
        ImageView imageView = (ImageView) view2.findViewById(ViewIds.diary_icon);
        int drawableId = DrawableIds.diary_icon_default;

        // The variant icon is used when either check is true. The default assigned above stays
        // only when both are false.
        if (BuildFlavor.isOfficialBuild() || FeatureToggle.isEnabled()) {
            drawableId = DrawableIds.diary_icon_variant;
        }

        imageView.setBackgroundResource(drawableId);

        // Highlighted entries show the header with the formatted date and the weekday name in the
        // weekday's color. For example, a Saturday entry gets the saturday resource color from
        // getWeekdayColor. Other entries set the header to GONE, so it takes no space in the row.
        if (item.isHighlighted()) {
            view2.findViewById(ViewIds.date_header).setVisibility(View.VISIBLE);
            ((TextView) view2.findViewById(ViewIds.date_text)).setText(String.valueOf(item.getDate()));

            TextView textView = (TextView) view2.findViewById(ViewIds.weekday_text);

            textView.setText(item.getWeekdayName());
            int colorId = item.getWeekdayColor();
            textView.setTextColor(colorId);
        } else {
            view2.findViewById(ViewIds.date_header).setVisibility(View.GONE);
        }

        ((TextView) view2.findViewById(ViewIds.time_text)).setText(String.valueOf(item.formatTime()));
        ((TextView) view2.findViewById(ViewIds.label_text)).setText(String.valueOf(item.getLabel()));

        // getComment must not be null, because length() is called on it. An empty comment shows
        // the placeholder "- - -" instead of a blank line.
        if (item.getComment().length() > 0) {
            ((TextView) view2.findViewById(ViewIds.comment_text)).setText(String.valueOf(item.getComment()));
        } else {
            ((TextView) view2.findViewById(ViewIds.comment_text)).setText("- - -");
        }

        return view2;
    }
}
