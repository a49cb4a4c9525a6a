/*
 * Turns each SlotStore in the list into one note row holding up to five entry slots, each with a
 * colour swatch, a text label and a number followed by the bloodGlucoseUnit string. getView reads
 * the item's primary ints as per-slot flags. A non-negative flag shows slot i and fills it from
 * the item's secondary int, text and double at position i. A negative flag hides the slot. The
 * constructor caches the inflater and context that getView uses.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class NoteListAdapter extends ArrayAdapter<SlotStore>{
	
    private LayoutInflater inflater;
    private Context context;
	
	public NoteListAdapter(Context context, List<SlotStore> items){
        // The layout resource given to ArrayAdapter is 0 because getView inflates its own row
        // layout instead.
        super(context, 0 , items);
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);
    }
    	      	
	@Override
	 public View getView(int position, View view, ViewGroup parents){
	  // データを取り出す
		SlotStore item = getItem(position);
		Integer[] resultStatus = item.getPrimaryInts();
		// Each call inflates a fresh row with no parent, so every slot starts from its
		// layout-defined state before the loop below sets it.
		View newView = inflater.inflate(LayoutIds.noteListRow, null);
		LinearLayout mainLayout;
		// Array order maps flag index i to slot i, so resultStatus may hold at most five entries
		// or the lookup below goes out of bounds.
		LinearLayout[] elementLayout = {(LinearLayout) newView.findViewById(ViewIds.firstEntryLayout), 
				(LinearLayout) newView.findViewById(ViewIds.secondEntryLayout),
				(LinearLayout) newView.findViewById(ViewIds.thirdEntryLayout),
				(LinearLayout) newView.findViewById(ViewIds.fourthEntryLayout),
				(LinearLayout) newView.findViewById(ViewIds.fifthEntryLayout),
				};
		
		for(int i = 0; i < resultStatus.length; i++){
			if(resultStatus[i] >= 0){
				mainLayout = elementLayout[i];
				// Each slot's children are expected in this order: index 0 a LinearLayout colour
				// bar, 1 the text, 2 the value.
				LinearLayout colorStatus = (LinearLayout) mainLayout.getChildAt(0);
				colorStatus.setBackgroundColor(item.getSecondaryInt(i));		
				
				TextView timeStatus = (TextView) mainLayout.getChildAt(1);
				timeStatus.setText(item.getText(i));
				
				TextView bloodStatus = (TextView) mainLayout.getChildAt(2);
				// String.valueOf on a double keeps the decimal part, so 120.0 with a unit string U
				// is shown as "120.0U".
				bloodStatus.setText(String.valueOf(item.getDouble(i)) + context.getResources().getString(StringIds.bloodGlucoseUnit));
				
				mainLayout.setVisibility(View.VISIBLE);
			}else{
				mainLayout = elementLayout[i];
				mainLayout.setVisibility(View.GONE);
			}
		}
	    
		return newView;
	 }

	private WindowManager windowManager;
	private Display display;
	private DisplayMetrics metrics;
}
