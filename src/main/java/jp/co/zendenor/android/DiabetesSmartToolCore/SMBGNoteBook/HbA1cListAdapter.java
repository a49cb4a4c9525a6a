/*
 * Adapter that renders one HbA1c row per map in a list. It fills the id, date, weekday and value
 * texts from fixed map keys and colours the weekday by its numeric id. Rows are recycled through
 * convertView, so every bound property, colour included, is set again on each call.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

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

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class HbA1cListAdapter extends ArrayAdapter<HashMap<String, Object>> {

	private ArrayList<HashMap<String, Object>> items;
	private LayoutInflater inflater;

	/**
	 * The list is cast to ArrayList, so callers must pass an ArrayList or construction fails with
	 * ClassCastException; getView reads rows from this same reference.
	 */
	public HbA1cListAdapter(Context context, int textViewResourceId,
			List<HashMap<String, Object>> objects) {
		super(context, textViewResourceId, objects);
		items = (ArrayList<HashMap<String, Object>>)objects;

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is offered; otherwise it inflates a new one with no
		// parent.
		final View view = convertView != null ? convertView
				: inflater.inflate(jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds.hba1cListRow, null);
		HashMap<String, Object> item = items.get(position);

		// Each field is shown through String.valueOf, so a missing key appears as the text "null"
		// instead of throwing.
		if (item != null) {

			((TextView) view.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.hba1cIdText)).setText(String.valueOf(item.get("hba1c_id")));
			((TextView) view.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.hba1cDateText)).setText(String.valueOf(item.get("hba1c_date")));
			((TextView) view.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.hba1cWeekdayText)).setText(
					String.valueOf(item.get("hba1c_youbi")));

			// Weekday id 7 gets the Saturday colour and id 1 the Sunday colour; any other id
			// resets to black, which matters because a recycled view would otherwise keep a
			// weekend colour. The id must be numeric: a missing key becomes "null", which
			// Integer.parseInt rejects with NumberFormatException.
			if(Integer.parseInt(String.valueOf(item.get("hba1c_youbi_id"))) == 7){
				((TextView)view.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.hba1cWeekdayText)).setTextColor(AppState.appContext.getResources().getColor(jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds.saturday));

			}else if(Integer.parseInt(String.valueOf(item.get("hba1c_youbi_id"))) == 1){
				((TextView)view.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.hba1cWeekdayText)).setTextColor(AppState.appContext.getResources().getColor(jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds.sunday));
			}else {
				((TextView)view.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.hba1cWeekdayText)).setTextColor(Color.BLACK);
			}

			((TextView) view.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds.hba1cValueText)).setText(String.valueOf(item.get("hba1c_value")));
			
		}

		return view;	
	}


}
