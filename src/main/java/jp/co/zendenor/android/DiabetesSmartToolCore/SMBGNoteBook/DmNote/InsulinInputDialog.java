/*
 * Insulin entry screen shown as a full-window dialog on top of InsulinInput. onCreate sets
 * portrait before the base setup, then finds the dose text and the insulin-type spinner. The
 * glucose button opens GluInputDialog with the current date and time, calling updateEditedFlag and
 * then leaveWithConfirm. A touch outside the window closes the screen. The date, time, dose text
 * and insulin type are kept across recreation as strings in the saved-state bundle.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinInput;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class InsulinInputDialog extends InsulinInput {
    TextView   insulinDtText;
    Spinner    insulinTypeSpinner;

	// 初期化
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// ダイアログ判定
    	portrait = true;

    	// portrait is assigned just before this call, so the base onCreate already sees it as
    	// true.
    	super.onCreate(savedInstanceState);

        // View
    	insulinDtText      = (TextView)findViewById(ViewIds.textInsulinValue);
        insulinTypeSpinner = (Spinner)findViewById(ViewIds.spinnerInsulin);

        getWindow().setLayout(
		    LayoutParams.FILL_PARENT,
		    LayoutParams.FILL_PARENT);
    }

    /* 測定日再表示 */
    private void refreshDisplay() {
       // Rebuilds the date header from the date and time fields. An exception ends the update
       // quietly and leaves any later fields unchanged. Saturday and Sunday get their own colours,
       // and other days are shown in white.
       try {
    	   yearText.setText(AppState.formatMonthYearPadded(year, month));
           dayText.setText(String.valueOf(day));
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


	// 血糖登録画面に遷移
    @Override
    public void BtnGluInput_Click(View v){
		// The flag is set before the launch, so it is already true while updateEditedFlag and
		// leaveWithConfirm run.
		gluInputRequested  = true;

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.GluInputDialog");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// MeasID is fixed at -1 here rather than taken from a record on this screen.
		intent.putExtra("MeasID", -1);
		intent.putExtra("FromActivity", "InsulinInput");
		intent.putExtra("MeasYear", year);
		intent.putExtra("MeasMonth", month);
		intent.putExtra("MeasDay", day);
		intent.putExtra("MeasHour", hour);
		intent.putExtra("MeasMinute", minute);
		
		//ダイアログ起動
		updateEditedFlag();
		// updateEditedFlag is called first, so whatever it updates is current when
		// leaveWithConfirm receives the intent.
		leaveWithConfirm(intent);

    }

    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A touch outside the decor view's hit rectangle finishes the screen, and the event is
		// still passed to super either way.
		Rect acdDialogRect = new Rect();
		//現在位置のダイアログの範囲を取得
		getWindow().getDecorView().getHitRect(acdDialogRect);
		//現在位置のダイアログ範囲外がタッチされた場合画面を閉じる
		if(!acdDialogRect.contains((int)event.getX(),(int)event.getY())) {
			this.finish();
		}
		return super.dispatchTouchEvent(event);
	}

    // フリーズ時現在の状態を保存
	@Override
	protected void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		icicle.putString("MeasYear",   Integer.toString(year));
		icicle.putString("MeasMonth",  Integer.toString(month));
		icicle.putString("MeasDay",    Integer.toString(day));
		icicle.putString("MeasHour",    Integer.toString(hour));
		icicle.putString("MeasMinute",  Integer.toString(minute));
		icicle.putString("InsulinDt",  insulinDtText.getText().toString());
		// The type is stored one-based, so spinner position 0 is saved as "1".
		icicle.putString("InsulinType", Integer.toString(insulinTypeSpinner.getSelectedItemPosition() + 1));
	}
	
	// フリーズ復帰時状態を再取得
	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
		// Each getString result is parsed with Integer.valueOf, which throws if the key is absent.
		year   = Integer.valueOf(icicle.getString("MeasYear"));
		month  = Integer.valueOf(icicle.getString("MeasMonth"));
		day    = Integer.valueOf(icicle.getString("MeasDay"));
		hour   = Integer.valueOf(icicle.getString("MeasHour"));
		minute = Integer.valueOf(icicle.getString("MeasMinute"));
		refreshDisplay();
		insulinDtText.setText(icicle.getString("InsulinDt"));
		// Subtracts the one added on save, so "1" selects position 0 again.
		insulinTypeSpinner.setSelection(Integer.valueOf(icicle.getString("InsulinType"))-1);
	}

}
