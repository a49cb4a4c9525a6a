/*
 * Fills weight-list rows from maps of prepared display values. getView reuses convertView when
 * there is one, and inflates the layout only when there is not. The date header shows only when
 * "weight_date_disp" is true. The time, weight, body fat and BMI are shown as text. The BMI label
 * and value are made transparent in one branch and black in the other.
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

//体重リスト用のアダプタ
public class WeightAdapter extends ArrayAdapter<HashMap<String, Object>> {
    private LayoutInflater inflater;
    /**
     * The same list object the base adapter holds, read by position in getView.
     */
    private ArrayList<HashMap<String, Object>> records;

    //コンストラクタ
    public WeightAdapter(Context context, int resource,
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
        // A reused row keeps its old text, visibility and colours, so each branch below sets them
        // again.
        if (view == null) {
            //レイアウトファイルから view を作る処理
            view = inflater.inflate(LayoutIds.layoutWeightItem, null);
        }

        //リスト位置に応じたデータを取得
        HashMap<String, Object> record = records.get(position);

        // A null record leaves a reused row showing the previous entry.
        if (record != null) {
            TextView textId = (TextView) view.findViewById(ViewIds.textId);
            textId.setText(String.valueOf(record.get("weight_id")));

            // "weight_date_disp" must hold a Boolean; a missing key throws when the value is
            // unboxed.
            if ((boolean) record.get("weight_date_disp")) {
                view.findViewById(ViewIds.layoutDayHeader).setVisibility(View.VISIBLE);
                TextView textDay = (TextView) view.findViewById(ViewIds.textDay);
                textDay.setText(String.valueOf(record.get("weight_date")));
                TextView textWeek = (TextView) view.findViewById(ViewIds.textWeekday);
                textWeek.setText(String.valueOf(record.get("weight_youbi")));
                // "weight_youbi_color" must hold an Integer colour value for this cast to work.
                textWeek.setTextColor((int) record.get("weight_youbi_color"));
            } else {
                view.findViewById(ViewIds.layoutDayHeader).setVisibility(View.GONE);
            }
            TextView textTime = (TextView) view.findViewById(ViewIds.textTime);
            textTime.setText(String.valueOf(record.get("weight_time")));
            TextView textWeight = (TextView) view.findViewById(ViewIds.textWeight);
            textWeight.setText(String.valueOf(record.get("weight_value")));
            TextView textBodyFat = (TextView) view.findViewById(ViewIds.textBodyFat);
            textBodyFat.setText(String.valueOf(record.get("body_fat_value")));
            TextView textBmiLabel = (TextView) view.findViewById(ViewIds.textBmiLabel);
            TextView textBmi = (TextView) view.findViewById(ViewIds.textBmi);
            if (String.valueOf(record.get("bmi_value")) == "---") {
                // Transparent text keeps the BMI label and value in the layout but unseen, so the
                // row's shape does not change.
                textBmiLabel.setTextColor(Color.TRANSPARENT);
                textBmi.setTextColor(Color.TRANSPARENT);
            } else {
                textBmi.setText(String.valueOf(record.get("bmi_value")));
                // Reset to black because a reused row may have been made transparent earlier.
                textBmiLabel.setTextColor(Color.BLACK);
                textBmi.setTextColor(Color.BLACK);
            }
        }
        return view;
    }
}
