/*
 * Glucose entry screen shown as a full-window dialog, built on GluInput and reusing its date,
 * time, glucose value and meal-timing fields. onCreate sets isTablet before the base setup runs,
 * then looks up the views this class uses. The hypoglycemia and insulin buttons each start another
 * entry screen and pass the current measurement date and time as extras. A touch outside the
 * window's bounds closes the screen. The date, time, glucose text and meal timing are kept across
 * recreation as strings in the saved-state bundle and are parsed back with Integer.valueOf.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluInput;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class GluInputDialog extends GluInput {
    /**
     * These are looked up in onCreate after the base setup. They stay null until then, and the
     * save and restore handlers read them.
     */
    TextView   glucoseDtText;
    ImageButton mealTimingIcon;
    Spinner measTimingSpinner;
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// タブレット判定
    	isTablet = true;
     	

    	// isTablet is assigned above this call, so it is already true while the base class's
    	// onCreate runs.
    	super.onCreate(savedInstanceState);

        // View
    	glucoseDtText   = (TextView)findViewById(ViewIds.glucose_value);
    	mealTimingIcon  = (ImageButton)findViewById(ViewIds.button_shokugo);
    	measTimingSpinner = (Spinner)findViewById(ViewIds.spinner_timing);

		// 画面表示
    	getWindow().setLayout(
    		    LayoutParams.FILL_PARENT,
    		    LayoutParams.FILL_PARENT);
    }
    
    /* 測定日再表示 */
    private void refreshDisplay() {
        // Redraws the date header from year, month, day, hour and minute. If any exception is
        // thrown the update stops partway: fields set before the failure keep their new text, and
        // the later ones keep their old values.
        try {
            yearText.setText(AppState.formatMonthYearPadded(year, month));
            dayText.setText(String.valueOf(day));
            // The values are zero-padded, so hour 9 and minute 5 show as 09:05.
            timeText.setText(String.format("%02d:%02d", hour, minute));
			
			String week = AppState.getWeekdayName(year, month, day);
			weekText.setText(week);
			// 日曜日、土曜日で曜日の色を変える
			int wReturn = AppState.getWeekdayNumber(year, month, day);
			if(wReturn == Calendar.SATURDAY){		//その日が土曜日の場合
				weekText.setTextColor(getResources().getColor(ColorIds.p));
			} else if(wReturn == Calendar.SUNDAY){	//その日が日曜日の場合
				weekText.setTextColor(getResources().getColor(ColorIds.r));
			} else {	
				// Every day other than Sunday or Saturday falls back to white text.
				weekText.setTextColor(Color.WHITE);
			}
	    } catch (Exception e) {
            return;
	    }          	
    }

    @Override
    public void BtnHypoglycemiaInput_Click(View v){
		// 低血糖登録画面を起動
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// The target activity is named by a class string, so renaming that activity breaks this
		// launch without any compile error.
		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EventInputDialog");
		intent.putExtra("EVENT_KBN", 7);	// 低血糖
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("FromActivity", "GluInput");
		// The date and time go under the same Meas* keys that the insulin launch below uses.
		intent.putExtra("MeasYear", year);
		intent.putExtra("MeasMonth", month);
		intent.putExtra("MeasDay", day);
		intent.putExtra("MeasHour", hour);
		intent.putExtra("MeasMinute", minute);
		// addFlags keeps the CLEAR_TOP set above and adds FLAG_ACTIVITY_NEW_TASK to it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//ダイアログ起動
		checkEditMode();
		// checkEditMode is called before the launch helper, so any state it sets is current when
		// the helper receives the intent.
		guardedStartHypoInput(intent);
    }
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Compares the touch point with the decor view's hit rectangle. A touch outside it
		// finishes the activity, but the event is still handed to super afterwards.
		Rect acdDialogRect = new Rect();
		//現在位置のダイアログの範囲を取得
		getWindow().getDecorView().getHitRect(acdDialogRect);
		//現在位置のダイアログ範囲外がタッチされた場合画面を閉じる
		if(!acdDialogRect.contains((int)event.getX(),(int)event.getY())) {
			this.finish();
		}
		return super.dispatchTouchEvent(event);
	}

    @Override
    public void BtnInsulinInput_Click(View v){
		// インスリン登録画面を起動

    	Intent intent = new Intent(Intent.ACTION_MAIN);

    	// An unset preference reads as 0 and picks the simple insulin dialog; any other value
    	// picks the multi-entry dialog.
    	if( sharedPrefs.getInt("PrefInsulinInputMode", 0) == 0 ){
    		// シンプル入力のインテントを設定
    		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.InsulinInputDialog");

    	}else{
    		// 5箇所入力のインテントを設定
    		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.InsulinInputmultiDialog");
    	}

    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("FromActivity", "GluInput");
		intent.putExtra("MeasYear", year);
		intent.putExtra("MeasMonth", month);
		intent.putExtra("MeasDay", day);
		intent.putExtra("MeasHour", hour);
		intent.putExtra("MeasMinute", minute);
		
		// ダイアログ起動
		checkEditMode();
		// This mirrors the hypoglycemia button: checkEditMode first, then the guarded launch
		// helper.
		guardedStartInsulinInput(intent);
    }
        
    // フリーズ時現在の状態を保存
	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		// Every value is stored as a String, so the restore step parses each key back with
		// Integer.valueOf. A missing key returns null there and the parse throws.
		super.onSaveInstanceState(icicle);
		icicle.putString("MeasYear",   Integer.toString(year));
		icicle.putString("MeasMonth",  Integer.toString(month));
		icicle.putString("MeasDay",    Integer.toString(day));
		icicle.putString("MeasHour",    Integer.toString(hour));
		icicle.putString("MeasMinute",  Integer.toString(minute));
		icicle.putString("GlucoseDt",  glucoseDtText.getText().toString());
		// With PrefGluMeasTiming on (the default), the spinner position is stored one-based, so
		// position 2 is saved as "3". With it off, the raw mealFlag is stored. The restore step
		// reads the same preference to decide how to decode the value, so the value only
		// round-trips if the preference has not changed in between.
		icicle.putString("MeasTiming", Integer.toString(sharedPrefs.getBoolean("PrefGluMeasTiming", true) ?  measTimingSpinner.getSelectedItemPosition() + 1 : mealFlag ));
	}
	
	// フリーズ復帰時状態を再取得
	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
		year   = Integer.valueOf(icicle.getString("MeasYear"));
		month  = Integer.valueOf(icicle.getString("MeasMonth"));
		day    = Integer.valueOf(icicle.getString("MeasDay"));
		hour   = Integer.valueOf(icicle.getString("MeasHour"));
		minute = Integer.valueOf(icicle.getString("MeasMinute"));
		// Runs only after all five date-time fields are restored, because it reads every one of
		// them.
		refreshDisplay();
		glucoseDtText.setText(icicle.getString("GlucoseDt"));
		// 食事タイミング
		if(sharedPrefs.getBoolean("PrefGluMeasTiming", true)){
		    // Undoes the one-based offset from the save step, so "3" selects position 2.
		    measTimingSpinner.setSelection(Integer.valueOf(icicle.getString("MeasTiming"))-1);
		}else{
			this.mealFlag = Integer.valueOf(icicle.getString("MeasTiming"));				 
			// A mealFlag of 0 shows O4; any other value shows P4.
			this.mealTimingIcon.setImageResource(mealFlag == 0 ? DrawableIds.O4 : DrawableIds.P4);
		}
	}

}
