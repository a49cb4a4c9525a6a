/*
 * Five-entry insulin screen shown as a full-window dialog over InsulinInputMulti. onCreate sets
 * isLandscape before the base setup runs. Before moving to GluInputDialog, the screen recomputes
 * EditGmnMode by comparing the five dose fields with savedDoses, then hands the intent to
 * startAfterConfirm. A touch outside the window closes the screen. Only the measurement date and
 * time are kept in the saved-state bundle.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinInputMulti;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

public class InsulinInputmultiDialog extends InsulinInputMulti {

	@Override
    public void onCreate(Bundle savedInstanceState) {

    	// 画面判定設定
    	isLandscape = true;
     	
    	// isLandscape is assigned above, so it already holds true while the base onCreate runs.
    	super.onCreate(savedInstanceState);

    	// 画面表示設定
    	getWindow().setLayout(
    		    LayoutParams.FILL_PARENT,
    		    LayoutParams.FILL_PARENT);
	}
	
    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A touch outside the decor view's hit rectangle finishes the screen; the event is still
		// dispatched to super afterwards.
		Rect acdDialogRect = new Rect();
		//現在位置のダイアログの範囲を取得
		getWindow().getDecorView().getHitRect(acdDialogRect);
		//現在位置のダイアログ範囲外がタッチされた場合画面を閉じる
		if(!acdDialogRect.contains((int)event.getX(),(int)event.getY())) {
			this.finish();
		}
		return super.dispatchTouchEvent(event);
	}

    /** 変更検出 */
	private void detectChanges() {
		// The flag is cleared first, so the method leaves it true only when a difference is found.
		EditGmnMode = false;

		Double[] curDoses = new Double[5];
		
		// Index i maps to doseInput1 through doseInput5, and each field's text is parsed with -1.0
		// passed as the fallback value.
		for(int i=0; i<5; i++) {
			switch(i) {
			case 0 : curDoses[i] = NumberUtils.parseDoubleOrDefault(doseInput1.getText().toString() , -1.0); break;
			case 1 : curDoses[i] = NumberUtils.parseDoubleOrDefault(doseInput2.getText().toString() , -1.0); break;
			case 2 : curDoses[i] = NumberUtils.parseDoubleOrDefault(doseInput3.getText().toString() , -1.0); break;
			case 3 : curDoses[i] = NumberUtils.parseDoubleOrDefault(doseInput4.getText().toString() , -1.0); break;
			case 4 : curDoses[i] = NumberUtils.parseDoubleOrDefault(doseInput5.getText().toString() , -1.0); break;
			default: return;
			}
		}
		// savedDoses must hold at least five entries, which are compared pairwise through
		// equalsRounded; the first unequal pair ends the loop.
		for (int i = 0; i < 5; i++) {
			if (!NumberUtils.equalsRounded(savedDoses[i], curDoses[i])) {
				EditGmnMode = true; //差分が見つかったらそこで判定終了
				break;
			}
		}
    }
	

	/* 測定日再表示 */
	private void refreshDisplay() {
	   // Called from onRestoreInstanceState once all five date-time fields are back. Any exception
	   // ends the update silently and leaves the remaining fields unchanged.
	   try {
		   yearText.setText(AppState.formatMonthYearPadded(year, month));
		   dayText.setText(String.valueOf(day));
		   // The %02d format pads each value, so hour 7 and minute 3 show as 07:03.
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
			   weekText.setTextColor(Color.WHITE);
		   }
	   } catch (Exception e) {
		   return;
	   }	          	
	}

    // 血糖画面に遷移
    @Override
    public void BtnGluInput_Click(View v){
		// 血糖登録の場合は、変更検出を実行
		gluInputPending=true;

 
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.GluInputDialog");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// This button always sends MeasID -1, and FromActivity names this multi-entry screen.
		intent.putExtra("MeasID", -1);
		intent.putExtra("FromActivity", "InsulinInputMulti");
		intent.putExtra("MeasYear", year);
		intent.putExtra("MeasMonth", month);
		intent.putExtra("MeasDay", day);
		intent.putExtra("MeasHour", hour);
		intent.putExtra("MeasMinute", minute);
							
		//ダイアログ起動
		detectChanges();
		// detectChanges runs immediately before this call, so EditGmnMode reflects the dose fields
		// as they were at the moment of the click.
		startAfterConfirm(intent);
    }

    // フリーズ時現在の状態を保存
	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		// Only the date and time are written here; this class does not add the dose fields to the
		// bundle.
		super.onSaveInstanceState(icicle);
		icicle.putString("MeasYear",   Integer.toString(year));
		icicle.putString("MeasMonth",  Integer.toString(month));
		icicle.putString("MeasDay",    Integer.toString(day));
		icicle.putString("MeasHour",    Integer.toString(hour));
		icicle.putString("MeasMinute",  Integer.toString(minute));
	}
	
	// フリーズ復帰時状態を再取得
	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
		// Parses back the strings written on save. A missing key yields null, and Integer.valueOf
		// then throws.
		year   = Integer.valueOf(icicle.getString("MeasYear"));
		month  = Integer.valueOf(icicle.getString("MeasMonth"));
		day    = Integer.valueOf(icicle.getString("MeasDay"));
		hour   = Integer.valueOf(icicle.getString("MeasHour"));
		minute = Integer.valueOf(icicle.getString("MeasMinute"));
		refreshDisplay();
	}

}
