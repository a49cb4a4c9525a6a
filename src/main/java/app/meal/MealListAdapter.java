/*
 * Adapter that fills each meal list row from a map of values: store name, menu name, calorie and
 * intake percent as text, plus a bitmap or a placeholder image. It keeps its own reference to the
 * data list so that getView can read each row's map by position.
 */
package app.meal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class MealListAdapter extends SimpleAdapter
{
    private final LayoutInflater inflater;
    /**
     * The same list object that was passed to the constructor, not a copy, so changes to it show
     * on the next getView.
     */
    private final List<? extends Map<String, Object>> items;

    public MealListAdapter(final Context context,
                           final List<? extends Map<String, Object>> data,
                           final int resource,
                           final String[] from,
                           final int[] to)
    {
        super(context, data, resource, from, to);
        this.items = data;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        View view = convertView;
        // A recycled row is reused as is, so every field below is set again on each call to
        // overwrite the old values.
        if (view == null)
        {
            view = this.inflater.inflate(LayoutIds.meal_list_item, null);
        }

        final Map<String, Object> item = this.items.get(position);

        // 店名
        final TextView storeNameView = (TextView)view.findViewById(ViewIds.storeNameText);
        // requireNonNull throws NullPointerException if the map lacks the key or holds null, so
        // each row map needs sName, mName, calorie and intakePar.
        storeNameView.setText(Objects.requireNonNull(item.get("sName")).toString());

        // メニュー名
        final TextView menuNameView = (TextView)view.findViewById(ViewIds.menuNameText);
        menuNameView.setText(Objects.requireNonNull(item.get("mName")).toString());

        // カロリー
        final TextView calorieView = (TextView)view.findViewById(ViewIds.calorieText);
        calorieView.setText(Objects.requireNonNull(item.get("calorie")).toString());

        // 摂取割合
        final TextView intakeParView = (TextView)view.findViewById(ViewIds.intakePercentText);
        intakeParView.setText(Objects.requireNonNull(item.get("intakePar")).toString());

        // 画像
        final ImageView imageView = (ImageView)view.findViewById(ViewIds.mealImage);
        final Bitmap image = (Bitmap)item.get("image");
        // A missing or null image falls back to the noMealImage drawable.
        if (image == null)
        {
            imageView.setImageResource(DrawableIds.noMealImage);
        }
        else
        {
            imageView.setImageBitmap(image);
        }

        return view;
    }
}
