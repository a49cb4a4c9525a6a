package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;

// Covers the daily scale settings dialog, which reads the display modes from the preferences
// and reloads the graph when one of them changed, plus a helper that parses an "HHmm" time string.
public class DailyGraphActivity2 extends BaseActivity {
	
	protected ArrayList<Integer>[] indexLists;
	protected ArrayList<Integer>[] drawnIndexes;

	protected static SharedPreferences prefs;
	protected DailyScaleSettingsDialog dataSource;
	protected boolean initialized;
	protected int glucoseMode;
	protected int bloodPressureMode;
	protected int stepsMode;
	protected int activityMode;
	protected int basalMode;
	protected int bolusMode;
	protected int showValues;
	protected boolean glucoseEnabled;
	protected int dailyTotalMode;
	protected int glucoseScheduleMode;
	protected Boolean controlModeGlu;
	protected ProgressDialog progressDialog;
	protected int dayOffset;
	protected int requestCode = 101;

	public void BtnSetting_Click(View view)
	{
		try
		{
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// The static prefs is refreshed on every click because the dismiss listener reads it.
			prefs = PreferenceManager.getDefaultSharedPreferences(this);

			DailyScaleSettingsDialog dialog = new DailyScaleSettingsDialog(this);
			dialog.setActivity(this);
			dataSource = dialog;
			WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			// Anchors the dialog to the bottom-right corner with no offset.
			wmlp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			wmlp.x = 0;
			wmlp.y = 0;

			dialog.getWindow().setAttributes(wmlp);
			// The dialog takes 85% of each display dimension, e.g. 1080 px wide gives 918 px.
			dialog.setWidth((int)((double)(display.getWidth())*0.85));
			dialog.setHeight((int)((double)(display.getHeight())*0.85));
			dialog.setCanceledOnTouchOutside(true);

			// Snapshot the current modes so the dismiss handler can tell whether the dialog
			// changed anything and skip a needless reload.
			final int preGlucoseMode = glucoseMode;
			final int preStepsMode = stepsMode;
			final int preActivityMode = activityMode;
			final int preBasalMode = basalMode;
			final int preBolusMode = bolusMode;
			final int preShowValues = showValues;
			final boolean preGlucoseEnabled = this.glucoseEnabled;
			final int preGlucoseScheduleMode = glucoseScheduleMode;
			final int preDailyTotalMode = dailyTotalMode;
			final int preBloodPressureMode = bloodPressureMode;
			final boolean preControlModeGlu = controlModeGlu;

			computeShownDate(dayOffset);

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface di)
				{
					// The Libre flag decides which preference key the glucose mode is read from.
					if(prefs.getBoolean("PrefGluLibreData", false))
						glucoseMode = prefs.getInt("PrefDailyScaleLibreGlucoseMode", 0);
					else
						glucoseMode = prefs.getInt("PrefDailyScaleGlucoseMode", 0);

					bloodPressureMode = prefs.getInt("PrefDailyScaleBloodPressureMode", 0);
					stepsMode = prefs.getInt("PrefDailyScaleStepsMode", 0);
					activityMode = prefs.getInt("PrefDailyScaleActivityMode", 0);
					basalMode = prefs.getInt("PrefDailyScaleBasalMode", 0);
					bolusMode = prefs.getInt("PrefDailyScaleBolusMode", 0);
					glucoseScheduleMode = prefs.getInt("PrefDailyGluScheduleMode", 0);
					showValues = prefs.getInt("PrefDailyGluValMode", 0);
					glucoseEnabled = prefs.getBoolean("PrefGluLibreData", false);
					// Unlike the other modes, the daily total mode defaults to 1 when the
					// preference is absent.
					dailyTotalMode = prefs.getInt("PrefDailyDailyTotalMode", 1);
					bloodPressureMode = prefs.getInt("PrefDailyScaleBloodPressureMode", 0);
					controlModeGlu = prefs.getBoolean("PrefControlModeGlu", false);

					// Extended mode also compares blood pressure, the Libre flag and the glucose
					// control mode; outside it, changing only those does not reload the graph.
					if(AppState.isExtendedMode())
					{
						if(preGlucoseMode == glucoseMode && preBloodPressureMode == bloodPressureMode &&
								preStepsMode == stepsMode && preActivityMode == activityMode &&
								preBasalMode == basalMode && preBolusMode == bolusMode && preShowValues == showValues &&
								preGlucoseEnabled == glucoseEnabled && preGlucoseScheduleMode == glucoseScheduleMode &&
								preDailyTotalMode == dailyTotalMode && preControlModeGlu == controlModeGlu.booleanValue())
							return;
						syncSelectedDate();
					}
					else
					{
						if(preGlucoseMode == glucoseMode && preStepsMode == stepsMode &&
								preActivityMode == activityMode && preBasalMode == basalMode && preBolusMode == bolusMode &&
								preShowValues == showValues && preGlucoseScheduleMode == glucoseScheduleMode && preDailyTotalMode == dailyTotalMode)
							return;
						syncSelectedDate();
					}

					// Reached only when at least one compared setting differs from its snapshot.
					reloadGraph(defaultMode);
				}
			});
			dialog.show();
		}
		catch(Exception ex){try{ex.getMessage();}catch(Exception ee){}}
	}

	protected float parseTime(String str)
	{
		float time = 0.0f;
		// Expects "HHmm" in the first four characters, e.g. "0930" gives timeToX(9, 30); null,
		// short or non-numeric input returns 0.0f.
		try{time = timeToX(Integer.parseInt(str.substring(0, 2)), Integer.parseInt(str.substring(2, 4)));} catch(Exception ex){}
		return time;
	}

	protected final String label;
	protected final Bitmap.Config bitmapConfig2;
	protected final int hourMarkCount;
	protected final int columnCount2;
	protected final int cellWidth;
	protected final int cellHeight;
	protected final int borderSize;
	protected final int colorStepMid;
	protected final int gridColumns;
	protected int defaultMode, glucoseRange, changeCount, lastValue,
					dayOffset2;
}
