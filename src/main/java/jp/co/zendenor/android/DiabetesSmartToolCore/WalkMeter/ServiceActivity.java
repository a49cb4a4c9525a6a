/*
 * Shows a dialog that lets the user switch the step sensor on or off for a home-screen widget,
 * then stores the choice in the walk database and refreshes the widget. onCreate reads the "MODE"
 * extra and opens the database with up to five retries, and only then calls showWidgetDialog, so
 * walkDb and context are set before any dialog listener runs. The flag field holds the sensor
 * state read when the dialog opened: cancelling or pressing back writes that same value back,
 * while the OK button writes the radio selection instead. Every exit path from the dialog finishes
 * the activity.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;

import app.sync.ActivityType;
import app.sync.DbHelper;
import app.sync.WalkDbManager;

import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleRes;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

// 歩数計ウィジェットのセンサー設定
public class ServiceActivity extends BaseActivity {
	//region //---------メンバー定義---------------------------------------------
	protected WalkDbManager walkDb;
	/**
	 * Base context captured in onCreate once the database is open; the OK handler uses it for the
	 * widget manager and the package name.
	 */
	protected Context context;
	/**
	 * Sensor state read when the dialog opened (SENSOR_ON or SENSOR_OFF), written back unchanged
	 * on cancel or back; it keeps its previous value if reading the stored flag throws.
	 */
	protected int flag;
	/**
	 * Value of the "MODE" intent extra; 1 selects the mode-1 widget layout and any other value
	 * selects the default layout.
	 */
	protected int mode;
	//endregion //---------メンバー定義--------------------------------------------
	
	// ログ出力は行わない
	private void log(String msg) {
	}
	
	private void closeActivity() {
		finish();
	}
	
	//region //---------------------------メニュー設定--------------------------------
	// Activity状態
	private void showWidgetDialog() {

		final Dialog dialog = new Dialog(ServiceActivity.this, StyleRes.dialogStyle);
		dialog.setContentView(LayoutIds.sensorSettingDialog);

		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back writes the open-time flag back, so leaving by back keeps the stored
				// setting; database errors are ignored. Returning false still lets the dialog
				// handle the key itself.
				if(keyCode == KeyEvent.KEYCODE_BACK) {
					try {
						walkDb.updateSensorFlg2(flag);
					} catch(Exception e) {}
					dialog.dismiss();
					closeActivity();
				}
				return false;
			}
		});

		dialog.setOnCancelListener(new Dialog.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					walkDb.updateSensorFlg2(flag);
				} catch(Exception e) {}
				dialog.dismiss();
				closeActivity();
			}
		});
		
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int w_width = metrics.widthPixels;
		// The dialog is 91% of the screen width, e.g. 1080 px gives a margin of (int)97.2 = 97 and
		// a width of 983 px.
		int w_margin = (int)(w_width * 0.09f);
		dialog.getWindow().setLayout(w_width - w_margin, LinearLayout.LayoutParams.WRAP_CONTENT);

		RadioGroup radioGroup1 = (RadioGroup) dialog.findViewById(ViewIds.sensorRadioGroup);

		try {
			// Only SENSOR_ENABLED checks the On radio; any other stored value selects Off.
			if (walkDb.getSensorFlg() == ActivityType.SENSOR_ENABLED) {
				radioGroup1.check(ViewIds.sensorOnRadio);
				flag = ActivityType.SENSOR_ON;
				this.log("Activity st_flg=on");
			} else {
				radioGroup1.check(ViewIds.sensorOffRadio);
				flag = ActivityType.SENSOR_OFF;
				this.log("Activity st_flg=off");
			}
		}
		catch(Exception e){
			// On a read error the Off radio is shown while flag keeps whatever value it already
			// had.
			radioGroup1.check(ViewIds.sensorOffRadio);				
		}

		Button openButton = (Button) dialog.findViewById(ViewIds.dialogOkButton);
		openButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the On radio directly, so any state other than checked saves SENSOR_OFF.
				RadioButton radioButton1 = (RadioButton) dialog.findViewById(ViewIds.sensorOnRadio);
				int newFlag;
				if (radioButton1.isChecked()) {
					newFlag = ActivityType.SENSOR_ON;
				} else {
					newFlag = ActivityType.SENSOR_OFF;
				}
				try {
					walkDb.updateSensorFlg2(newFlag);
				} catch(Exception e) {}

				// The widget id stays 0 when the intent has no extras.
				int widgetId = 0;
				Bundle extras = getIntent().getExtras();
				if( extras != null ) {
					widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
				}else {
					dialog.dismiss();
					closeActivity();
				}
				
				// ウィジット更新
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

				RemoteViews appWidgetViews = null;
				if (mode == 1) {
					appWidgetViews = new RemoteViews(context.getPackageName(), LayoutIds.walkWidgetMode1);
				} else {
					appWidgetViews = new RemoteViews(context.getPackageName(), LayoutIds.walkWidgetDefault);
				}
				// Replaces the widget's views with a fresh layout chosen by mode.
				appWidgetManager.updateAppWidget(widgetId, appWidgetViews);

				Intent resultValue = new Intent();
				// 結果をセットしておく
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				// RESULT_OK with the widget id in the result tells the launcher that widget
				// configuration finished.
				setResult(RESULT_OK, resultValue);

				dialog.dismiss();
				closeActivity();
			}
		});
		dialog.show();
	}
	//endregion //---------------------------メニュー設定--------------------------------

	//
	//            Activity
	//
	//region //---------override----------------------------------------------------------------	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// A window feature must be requested before content is set, so this comes before
		// super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setDoukiUnavailableFlg(true);
		super.onCreate(savedInstanceState);
		this.log("Activity onCreate..");
		
		try {
			// A non-empty saved state, as after recreation, ends the activity instead of reopening
			// the dialog.
			if(savedInstanceState != null && !savedInstanceState.isEmpty()) {
				this.log("Activity onCreate mode err...");
				//  エラー
				finish();
				return;
			} else {
				// Throws if the intent has no extras; the outer catch turns that into an error
				// alert.
				mode = getIntent().getExtras().getInt("MODE");
				this.log("Activity onCreate mode=" + String.valueOf(mode));
			}

			boolean isDbLockErr = true;
			int count = 0;
			// At most five tries with a 100 ms sleep after each failure: count runs 1 to 5, and
			// the sixth pre-increment to 6 stops the loop even if still locked, about 500 ms at
			// worst.
			while( isDbLockErr == true && ++count <= 5 ) {
				try {
					DbHelper.checkLock();

					walkDb = new WalkDbManager(this.getBaseContext());

					isDbLockErr = false;
				}catch(Exception e1) {
					Thread.sleep(100);
					this.log("Activity onCreate db err. " + e1.getMessage());
				}
			}

			// The alert cannot be cancelled, so the only way out is OK, which finishes the
			// activity.
			if( isDbLockErr == true ) {
				new AlertDialog.Builder(this).setTitle("err..").setMessage("walk db lock err.").setCancelable(false)
						.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								closeActivity();
							}
						}).show();
				return;
			}

			this.log("Activity onCreate db init...");

			context = this.getBaseContext();

			showWidgetDialog();
		}catch(Exception e) {
			this.log("Activity onCreate err. " + e.getMessage());
			new AlertDialog.Builder(this).setTitle("err..").setMessage(e.getMessage()).setCancelable(false)
					.setPositiveButton(StringIds.ok, (d, which) -> closeActivity()).show();
		}
	}
	//endregion //---------override---------------------------------------------------------------
}
