/*
 * Adapter that shows each meal summary as a row with its name, weight and carbohydrate, plus a
 * delete button. The button does no work itself. It passes the click to the list as an item click
 * for that row, so the list's item click listener decides what happens.
 */
package app.meal;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class MealSummaryAdapter extends ArrayAdapter<MealSummary> {

    private Context context;
    private Display display;
    private LayoutInflater inflater;
    private DisplayMetrics metrics;
    private WindowManager windowManager;

    public MealSummaryAdapter(Context context, List<MealSummary> objects) {
        // Resource id 0 is passed because getView inflates its own layout and never asks the base
        // class for a view.
        super(context, 0, objects);

        this.context = context;
       
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        this.display = windowManager.getDefaultDisplay();
        this.metrics = new DisplayMetrics();
        display.getMetrics(metrics);
       
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, so convertView is not reused and each row gets its
        // own listener.
        MealSummary entity = getItem(position); 
       
        //抽出するレイアウトを設定
        convertView = inflater.inflate(LayoutIds.meal_summary_item, null);
       
        TextView textView = (TextView) convertView.findViewById(ViewIds.summaryNameText); 
        // String.valueOf shows a null name as the text null; weight and carbohydrate print as
        // float text, for example 3 as 3.0.
        textView.setText(String.valueOf(entity.getName()));
       
        TextView textView2 = (TextView) convertView.findViewById(ViewIds.fatText); 
        textView2.setText(String.valueOf(entity.getWeight()));
       
        TextView textView3 = (TextView) convertView.findViewById(ViewIds.carbohydrateText); 
        textView3.setText(String.valueOf(entity.getCarbohydrate()));
       
        Button button = (Button) convertView.findViewById(ViewIds.deleteButton);
       
        // Button click event
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // parent must be a ListView or this cast throws; performItemClick passes the
                // button as the view and 0 as the row id.
                ListView listView = (ListView)parent;
                listView.performItemClick(v, position, 0);
            }
        });
         
        return convertView;
    }
}
