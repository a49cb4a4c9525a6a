/*
 * Screen that shows the medicine alarm time in a TextView, edits it through a numeric dialog, and
 * opens the dose-time screen. The value lives in default SharedPreferences under
 * "prefMedicineNoteAlartTime", the same key MedicineSetting uses. The static alarmTimeView lets
 * the static setAlarmTime refresh the display whenever this screen exists, and onDestroy
 * unregisters it.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * 服用時間および服用アラーム時間設定画面クラス
 *
 */
public class MedicineSettingSoh extends SmbgMenuActivity {

	/**
	 * Static, assigned in onCreate and cleared in onDestroy. setAlarmTime updates it while this
	 * screen exists.
	 */
	private static TextView alarmTimeView;
    /**
     * This activity, kept for use inside the dialog callback.
     */
    private Context context;

	public static String getAlarmTime( Context context ){
		String gStr =
		PreferenceManager.getDefaultSharedPreferences(context).getString( "prefMedicineNoteAlartTime",  "" ) ;
		// An unset key seeds the default_alarm_time resource and returns it.
		if( gStr == "" ){
			 SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			 String defaultAlarmTime = context.getString(StringIds.default_alarm_time);
			 editor.putString( "prefMedicineNoteAlartTime", defaultAlarmTime );
			 editor.commit();
			return context.getString(StringIds.default_alarm_time);
		}
		return gStr;
	}


	public static void setAlarmTime( Context context, String str ){
	      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		  editor.putString( "prefMedicineNoteAlartTime", str );
		  editor.commit();
		  // The display is updated only while a screen has registered its view.
		  if( alarmTimeView != null ){
			  alarmTimeView.setText(str);
		  }
   	}

	@Override
	public void onDestroy(){
		// Clears the static only if it still holds this instance's view, so a newer instance's
		// registration is kept.
		if( alarmTimeView == findViewById(ViewIds.alarm_time_text) ){
			alarmTimeView = null;
		}
		super.onDestroy();
	}


	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.medicine_setting_soh);

        context = this;
		// Registers the view so setAlarmTime can refresh it.
		alarmTimeView = (TextView) findViewById(ViewIds.alarm_time_text);


		String alarmTime = getAlarmTime( context );


		// A value of "" or "0" is shown as "10" on screen only; nothing is stored.
		if( alarmTime.equals("") || alarmTime.equals("0") ){
			alarmTime = "10";
		}



		alarmTimeView.setText(alarmTime);


	}

	public void Button_Click_Alarm(View v){
		try{
		final EditText input = new EditText(this);
		// The dialog starts with the stored value.
		input.setText(getAlarmTime(context));
		input.setMaxLines(1);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);

		new AlertDialog.Builder(this)
			.setTitle(getResources().getString(StringIds.alarm_time_title))
			.setMessage(
					 getResources().getString(StringIds.alarm_time_message) )
			.setView(input)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					String alarmTime = input.getText().toString();
					// Empty input closes the dialog without changes.
					if( alarmTime.equals("") ){
						return;
					}
					try{
						// Parsing then re-formatting normalises the value: "007" is saved as "7".
						// Values outside 1–99, and non-numbers, are dropped silently.
						int alamInt = Integer.parseInt(alarmTime);
						if( alamInt > 99 || alamInt < 1){
							return;
						}
						alarmTime = String.valueOf(alamInt);
					}catch(Exception e){
						return;
					}
					// Stores the value and, through alarmTimeView, updates the screen.
					setAlarmTime( context, alarmTime );

				}
			})
			.setNegativeButton(
					getResources().getString(StringIds.negative_button),
	            new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			})
			.show();
		}catch(Exception e){
			e.getMessage();
			e.printStackTrace();
		}
	}

	public void Button_Click_Dose(View v){
		try{
	        // Names SetDoseTime by package and class string and starts it in a new task.
	        Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.setClassName(AppConstants.packageName,
	          "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.SetDoseTime");
	          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	          startActivity(intent);
		}catch(Exception e){
			e.getMessage();
			e.printStackTrace();
		}
	}
}
