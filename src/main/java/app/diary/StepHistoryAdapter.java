/*
 * Fills step-history rows from maps keyed "id", "date", "youbi", "youbi_id", "activity" and
 * "step". getView reuses convertView when there is one, and inflates the layout only when there is
 * not. Every value is shown through String.valueOf. youbi_id 7 gives the Saturday colour, 1 the
 * Sunday colour, and any other value black.
 */
package app.diary;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

//歩数履歴リスト用のアダプタ
public class StepHistoryAdapter extends ArrayAdapter<HashMap<String, Object>> {
    private LayoutInflater inflater;
    /**
     * The same list object passed to the base adapter, read by position in getView.
     */
    private ArrayList<HashMap<String, Object>> records;

    public StepHistoryAdapter(Context context, int resource,
                              List<HashMap<String, Object>> objects) {

        //必須
        super(context, resource, objects);
        // Callers must pass an ArrayList, or this cast throws ClassCastException.
        records = (ArrayList<HashMap<String, Object>>) objects;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //このメソッドは毎回呼ばれる
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A reused row keeps the previous entry's values, so each field below is written again.
        if (view == null) {
            //レイアウトファイルから view を作る処理
            view = inflater.inflate(LayoutIds.layoutStepHistory, null);
        }

        //リスト位置に応じたデータを取得
        HashMap<String, Object> record = records.get(position);

        // A null record leaves a reused row showing the earlier entry unchanged.
        if (record != null) {
            TextView textId = (TextView) view.findViewById(ViewIds.textId);
            // A missing key shows as the text "null".
            textId.setText(String.valueOf(record.get("id")));
            TextView textDate = (TextView) view.findViewById(ViewIds.textDate);
            textDate.setText(String.valueOf(record.get("date")));
            TextView textYoubi = (TextView) view.findViewById(ViewIds.textYoubi);
            textYoubi.setText(String.valueOf(record.get("youbi")));

            int textColor = Color.BLACK;
            // youbi_id must be an Integer or a numeric string. Any other value throws
            // NumberFormatException, which is not caught here.
            if (Integer.parseInt(String.valueOf(record.get("youbi_id"))) == 7) {
                //土曜日
                textColor = AppState.appContext.getResources().getColor(ColorIds.colorSaturday);
            } else if (Integer.parseInt(String.valueOf(record.get("youbi_id"))) == 1) {
                //日曜日
                textColor = AppState.appContext.getResources().getColor(ColorIds.colorSunday);
            }
            // Always set, so the colour of a reused row is reset.
            textYoubi.setTextColor(textColor);

            TextView textActivity = (TextView) view.findViewById(ViewIds.textActivity);
            textActivity.setText(String.valueOf(record.get("activity")));

            TextView textStep = (TextView) view.findViewById(ViewIds.textStep);
            // The step count is shown as given, with no number formatting.
            textStep.setText(String.valueOf(record.get("step")));
        }
        return view;
    }
}
