/*
 * Turns each history record, a map of named fields, into one row of a list view. A row view is
 * reused when the list hands one back and inflated only otherwise. Each field is shown as the
 * string form of its map value, and the weekday label is colored from a separate numeric day code.
 */
package app.history2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * @ClassName		HistoryListAdapter
 * @Description		ヒストリ表示を行うHistoryListAdapter
 */
public class HistoryListAdapter extends ArrayAdapter<HashMap<String, Object>> {

	private final ArrayList<HashMap<String, Object>> items;
	private final LayoutInflater inflater;

	/**
	 * @Description	コンストラクタ
	 * @param		context			Context : アプリケーションコンテキスト
	 * @param		textViewResId	int : View のリソースID
	 * @param		items			List<HashMap<String,Object>> : 表示するデータ
	 * @ReturnValue	なし
	 */
	public HistoryListAdapter(Context context, int textViewResId, List<HashMap<String, Object>> items) {

		super(context, textViewResId, items);

		// The cast means callers must pass an ArrayList, since any other List type throws
		// ClassCastException here.
		this.items = (ArrayList<HashMap<String, Object>>)items;
		this.inflater
		= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * @Description		画面に描画される View 毎にコールバックされる
	 * @param			position
	 * @param			convertView
	 * @param			parent
	 * @ReturnValue		View : 描画する行の View
	 */
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// Inflating only when no recycled view is given keeps scrolling from creating a new row
		// for every position.
		if (view == null) {
			view = inflater.inflate(LayoutIds.historyItemLayout, null);
		}

		HashMap<String, Object> item = items.get(position);

		if (item != null) {

            ((TextView) view.findViewById(ViewIds.idText)).setText(String.valueOf(item.get("id")));
            ((TextView) view.findViewById(ViewIds.dateText)).setText(String.valueOf(item.get("date")));
            ((TextView) view.findViewById(ViewIds.youbiText)).setText(String.valueOf(item.get("youbi")));
            // 土日の曜日に色をつける（7:土曜日、1:日曜日）
            TextView tv_youbi = (TextView) view.findViewById(ViewIds.youbiText);
            // The day code is parsed from its string form, so a missing or non-numeric youbi_id
            // throws NumberFormatException; for example, 7 selects the Saturday color and 1 the
            // Sunday color.
            if( Integer.parseInt(String.valueOf(item.get("youbi_id"))) == 7){
                tv_youbi.setTextColor(AppState.appContext.getResources().getColor(ColorIds.saturdayColor));
            }else if( Integer.parseInt(String.valueOf(item.get("youbi_id"))) == 1){
                tv_youbi.setTextColor(AppState.appContext.getResources().getColor(ColorIds.sundayColor));
            }else{
                // Black must be set explicitly because a recycled row may still carry a weekend
                // color.
                tv_youbi.setTextColor(Color.BLACK);
            }
            ((TextView) view.findViewById(ViewIds.activityText)).setText(String.valueOf(item.get("activity")));
            ((TextView) view.findViewById(ViewIds.calorieText)).setText(String.valueOf(item.get("calorie")));
            ((TextView) view.findViewById(ViewIds.sinoutText)).setText(String.valueOf(item.get("sinout")));
        }

		// For a null item the view is returned unfilled, so a recycled row keeps its earlier text.
		return view;
    }

}
