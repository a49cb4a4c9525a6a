/*
 * Turns each DiaryEntryFlagged into one list row. getView inflates the day-entry layout anew for
 * every position, then fills it in. A highlighted entry gets a date and weekday header. Every row
 * gets the time, the label and the unit name from AppState.getTempUnitName, plus urgent and
 * flagged icons that are hidden with INVISIBLE when not set. The constructor gets the inflater and
 * reads the default display's metrics.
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

import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

//センサデータ履歴リストのアダプタ
public class DayEntryAdapter extends ArrayAdapter<DiaryEntryFlagged> {
    /**
     * Fetched once in the constructor and used for every row.
     */
    private LayoutInflater inflater;
    private Context context;
    private WindowManager windowManager; // ディスプレイサイズ取得用
    private Display display; // ディスプレイサイズ取得用
    private DisplayMetrics metrics; // ディスプレイサイズ取得用

    //コンストラクタ
    public DayEntryAdapter(Context context, List<DiaryEntryFlagged> objects) {
        //必須
        super(context, 0, objects);
        this.context = context;

        //ディスプレイサイズ取得用
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        metrics = new DisplayMetrics(); // ディスプレイのサイズを取得するクラス
        display.getMetrics(metrics);
    }

    //このメソッドは画面表示の度に呼ばれる
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //リスト位置に応じたデータを取得
        DiaryEntryFlagged record = getItem(position);

        //カスタムレイアウトから view を作る
        View view = inflater.inflate(LayoutIds.layoutDayEntry, null);

        // GONE removes the header's space, so a row without highlight shows only its entry line.
        if (record.isHighlighted()) {
            view.findViewById(ViewIds.layoutDayHeader).setVisibility(View.VISIBLE);
            TextView textDay = (TextView) view.findViewById(ViewIds.textDay);
            textDay.setText(String.valueOf(record.getDate()));
            TextView textWeek = (TextView) view.findViewById(ViewIds.textWeekday);
            textWeek.setText(record.getWeekdayName());
            // The weekday colour comes from the entry itself, so each day can be coloured on its
            // own.
            textWeek.setTextColor(record.getWeekdayColor());
        } else {
            view.findViewById(ViewIds.layoutDayHeader).setVisibility(View.GONE);
        }
        TextView textTime = (TextView) view.findViewById(ViewIds.textTime);
        textTime.setText(String.valueOf(record.formatTime()));
        TextView textValue = (TextView) view.findViewById(ViewIds.textValue);
        textValue.setText(String.valueOf(record.getLabel()));
        TextView textTitle = (TextView) view.findViewById(ViewIds.textTitle);
        // The same unit name goes on every row, whatever the entry holds.
        textTitle.setText(AppState.getTempUnitName());

        //「至急」アイコン
        if (record.isUrgent()) {
            ((ImageView) view.findViewById(ViewIds.imgUrgent)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) view.findViewById(ViewIds.imgUrgent)).setVisibility(View.INVISIBLE);
        }

        //フラグアイコン
        if (record.isFlagged()) {
            ((ImageView) view.findViewById(ViewIds.imgFlagged)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) view.findViewById(ViewIds.imgFlagged)).setVisibility(View.INVISIBLE);
        }
        // Each call returns a newly inflated view, so nothing from an earlier row carries over
        // into this one.
        return view;
    }
}
