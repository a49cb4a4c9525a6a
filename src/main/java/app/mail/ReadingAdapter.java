/*
 * Adapts a list of ReadingItem rows to list rows. For each position it inflates a new row layout
 * and copies the item's image, text and number fields into the row's child views. The constructor
 * gets the layout inflater and the default display metrics once. getView ignores the view passed
 * in and inflates a new row on every call. Any exception or OutOfMemoryError is logged and
 * swallowed, and getView then returns the row inflated so far, or null if inflation itself failed.
 */
package app.mail;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * リーディングデータ一覧のリストを表示するアダプタクラス
 *
 */
public class ReadingAdapter extends ArrayAdapter<ReadingItem> {

    /** 親画面のレイアウトインフレータ */
    private LayoutInflater inflater;
    /** ウィンドウマネージャ */
    private WindowManager windowManager;
    /** ウィンドウ表示 */
    private Display display;
    /** 表示エリアのメトリクス */
    private DisplayMetrics metrics;

    public ReadingAdapter(
            Context context,
            List<ReadingItem> objects) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default view creation is never used.
        super(context, 0, objects);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 各端末の画面サイズを取得する
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View target, ViewGroup targetParent) {
        // 途中で失敗した場合は、それまでに生成したビューを返す
        View itemView = null;
        // getItem throws for a position out of range, and a null row makes the first getter throw;
        // both cases end in the catch blocks below.
        try {
            // 対象のリーディングデータを取得する
            ReadingItem row = getItem(position);
            // 行のレイアウトをインフレートする
            itemView = inflater.inflate(LayoutIds.reading_list_item, null);

            ImageView thumbView = (ImageView)itemView.findViewById(ViewIds.reading_image);
            // 画像を設定する
            thumbView.setImageBitmap(row.getImage());

            TextView text1View = (TextView)itemView.findViewById(ViewIds.reading_title);
            // タイトルを設定する
            text1View.setText(String.valueOf(row.getTitle()));

            TextView text4View = (TextView)itemView.findViewById(ViewIds.reading_category);
            // カテゴリを設定する
            text4View.setText(String.valueOf(row.getCategory()));

            TextView text5View = (TextView)itemView.findViewById(ViewIds.reading_value);
            // Float values are printed through String.valueOf, so 5.0f shows as "5.0".
            text5View.setText(String.valueOf(row.getValue()));

            TextView text6View = (TextView)itemView.findViewById(ViewIds.reading_unit_label);
            // A space is put in front of the unit label, and a null label is appended as " null".
            text6View.setText(" " + row.getUnitLabel());

            TextView text7View = (TextView)itemView.findViewById(ViewIds.carbs_caption);
            // An int passed to setText is used as a string resource id, not as a number to
            // display.
            text7View.setText(StringIds.carbs_caption);

            TextView text8View = (TextView)itemView.findViewById(ViewIds.reading_carbs);
            text8View.setText(String.valueOf(row.getCarbs()));

            TextView text9View = (TextView)itemView.findViewById(ViewIds.reading_label);
            text9View.setText(" " + row.getLabel());

            TextView text10View = (TextView)itemView.findViewById(ViewIds.sugar_caption);
            text10View.setText(StringIds.sugar_caption);

            TextView text11View = (TextView) itemView.findViewById(ViewIds.reading_sugar);
            text11View.setText(String.valueOf(row.getSugar()));

            TextView text12View = (TextView) itemView.findViewById(ViewIds.reading_footer);
            text12View.setText(" " + row.getFooter());

            // 種別に応じて表示を切り替える
            if (row.getKind() == 0) {
                // Kind 0 shows only the hyphen view, kind 1 shows only the text view, and kind 2
                // or any other value shows both.
                itemView.findViewById(ViewIds.kind_hyphen).setVisibility(View.VISIBLE);
                itemView.findViewById(ViewIds.kind_text).setVisibility(View.GONE);
            } else if(row.getKind() == 1) {
                itemView.findViewById(ViewIds.kind_hyphen).setVisibility(View.GONE);
                itemView.findViewById(ViewIds.kind_text).setVisibility(View.VISIBLE);
            } else if(row.getKind() == 2) {
                itemView.findViewById(ViewIds.kind_hyphen).setVisibility(View.VISIBLE);
                itemView.findViewById(ViewIds.kind_text).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(ViewIds.kind_hyphen).setVisibility(View.VISIBLE);
                itemView.findViewById(ViewIds.kind_text).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // The position is logged so a failed row can be traced; itemView may be partly filled
            // or still null.
            Log.e(ReadingAdapter.class.getSimpleName(), "getView failed at position " + position, e);
        } catch (OutOfMemoryError e) {
            Log.e(ReadingAdapter.class.getSimpleName(), "getView out of memory at position " + position, e);
        }
        return itemView;
    }
}
