/*
 * Binds foot picture rows for a list and reuses recycled row views. For each position it shows or
 * hides the date header from the item's selected flag. It then writes the formatted date and the
 * time (hour 9 and minute 5 give "9:05") and decodes the stored image bytes into the row's image
 * view.
 */
package app.history;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Rows of the foot picture list (FootTakePic.PicDispFragment): the date above the first picture of
 * each day, then the time and the picture.
 */
public class ResultAdapter extends ArrayAdapter<ResultItem> {
    private final LayoutInflater inflater;

    public ResultAdapter(Context context, List<ResultItem> items) {
        // Resource 0 is never inflated by the base class because getView inflates footPicItem
        // itself.
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(LayoutIds.footPicItem, parent, false);
        ResultItem item = getItem(position);
        TextView dateText = view.findViewById(ViewIds.dateText);
        // Visibility is set both ways because a recycled view may come from a row that showed its
        // date.
        dateText.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        dateText.setText(AppState.formatDateWithWeekday(item.getYear(), item.getMonth(), item.getDay()));
        ((TextView) view.findViewById(ViewIds.timeText)).setText(String.format("%d:%02d", item.getHour(), item.getMinute()));
        // The bytes are decoded on every bind. A null array sets a null bitmap, which clears any
        // picture left in a recycled view.
        byte[] picture = item.getIconData();
        ((ImageView) view.findViewById(ViewIds.imgPic)).setImageBitmap(
                picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length));
        return view;
    }
}
