/*
 * Builds one list row per DiaryEntry. getView inflates the diary-item layout for each position,
 * then fills it in. A flagged entry gets a date and weekday header. Every row gets the time, a
 * level icon when maxValue is 1 or 2, and a marker when extra is 1. The level, score and blood
 * sugar are shown as text, and the note block appears only for a non-empty note. In a restricted
 * build, total decides whether the sign icon shows.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

//センサデータ履歴リストのアダプタ
public class DiaryAdapter extends ArrayAdapter<DiaryEntry> {
    /**
     * Fetched once in the constructor and used for every row.
     */
    private LayoutInflater inflater;
    private Context context;
    private WindowManager windowManager; // ディスプレイサイズ取得用
    private Display display; // ディスプレイサイズ取得用
    private DisplayMetrics metrics; // ディスプレイサイズ取得用
    //コンストラクタ
    public DiaryAdapter(Context context, List<DiaryEntry> objects) {
        //必須
        super(context, 0, objects);
        this.context = context;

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
        DiaryEntry record = getItem(position);

        //カスタムレイアウトから view を作る
        View view = inflater.inflate(LayoutIds.layoutDiaryItem, null);

        //日付
        if (record.isFlagged()) {
            // Only flagged entries get the date header; other rows hide it with GONE, so it takes
            // no space.
            view.findViewById(ViewIds.layoutDayHeader).setVisibility(View.VISIBLE);
            TextView textDay = (TextView) view.findViewById(ViewIds.textDay);
            textDay.setText(String.valueOf(record.getDateText()));
            TextView textWeek = (TextView) view.findViewById(ViewIds.textWeekday);
            textWeek.setText(record.getWeekdayLabel());
            textWeek.setTextColor(record.getWeekdayColor());
        }
        else {
            view.findViewById(ViewIds.layoutDayHeader).setVisibility(View.GONE);
        }

        //時間
        TextView textTime = (TextView) view.findViewById(ViewIds.textTime);
        // The hour and minute are zero-padded, so hour 7 and minute 5 become "07:05".
        textTime.setText(String.valueOf(record.getTimeText()));

        //最大値アイコン
        if (record.getMaxValue() == 1) {
            ((ImageView) view.findViewById(ViewIds.imgLevel)).setImageResource(DrawableIds.entryKind1Icon);
            ((ImageView) view.findViewById(ViewIds.imgLevel)).setVisibility(View.VISIBLE);
        } else if (record.getMaxValue() == 2) {
            ((ImageView) view.findViewById(ViewIds.imgLevel)).setImageResource(DrawableIds.entryKind2Icon);
            ((ImageView) view.findViewById(ViewIds.imgLevel)).setVisibility(View.VISIBLE);
        }
        else {
            ((ImageView) view.findViewById(ViewIds.imgLevel)).setVisibility(View.INVISIBLE);
        }

        // Only the value 1 shows the marker; every other value hides it with INVISIBLE, which
        // keeps its space.
        if (record.getExtra() == 1) {
            //ハイライトアイコン
            ((ImageView) view.findViewById(ViewIds.imgHighlight)).setImageResource(DrawableIds.medicineMark);
            ((ImageView) view.findViewById(ViewIds.imgHighlight)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) view.findViewById(ViewIds.imgHighlight)).setVisibility(View.INVISIBLE);
        }

        TextView textValue = (TextView) view.findViewById(ViewIds.textLevel);
        // Level and score are ints and print as plain decimal numbers.
        textValue.setText(String.valueOf(record.getLevel()));
        //スコア
        TextView textScore = (TextView) view.findViewById(ViewIds.textScore);
        textScore.setText(String.valueOf(record.getScore()));
        TextView textBloodSugar = (TextView) view.findViewById(ViewIds.textBloodSugar);
        // getBloodSugar already returns text, so a negative reading shows as "---" here.
        textBloodSugar.setText(String.valueOf(record.getBloodSugar()));

        // The note must not be null here. An empty string hides the whole note block with GONE.
        if(record.getNote().length() > 0) {
            //ノート
            ((LinearLayout) view.findViewById(ViewIds.layoutNote)).setVisibility(View.VISIBLE);
            TextView textNote = (TextView) view.findViewById(ViewIds.textNoteBody);
            textNote.setText(record.getNote());
        }
        else {
            ((LinearLayout) view.findViewById(ViewIds.layoutNote)).setVisibility(View.GONE);
        }

        //サインアイコン
        if (AppState.isRestrictedBuild()) {
            // Outside restricted builds, the sign icon keeps whatever visibility the layout gives
            // it. In a restricted build, total 1 hides it and any other value shows it.
            if (record.getTotal() == 1) {
                ((ImageView) view.findViewById(ViewIds.imgSign)).setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) view.findViewById(ViewIds.imgSign)).setVisibility(View.VISIBLE);
            }
        }

        // A fresh view is built for each call, so every branch above starts from the layout's
        // defaults.
        return view;
    }
}
