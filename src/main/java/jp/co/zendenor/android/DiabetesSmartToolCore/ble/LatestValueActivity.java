/*
 * Shows the most recent meter reading for a few seconds and then closes itself. Date, time, value,
 * high/low flag and range class all come from intent extras. The value is converted to the unit
 * chosen by AppState and coloured by its range class. The static isScreenShown flag is true from
 * onCreate until the screen closes, so other code can tell whether the screen is showing.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.db.MetaSetting;

import java.math.BigDecimal;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@SuppressWarnings("deprecation")
public class LatestValueActivity extends BaseActivity {
	/**
	 * Set true in onCreate. Cleared by every path that finishes the activity and again in
	 * onDestroy.
	 */
	public static boolean isScreenShown;

    private TextView valueView;
    private TextView unitView;

    private static SharedPreferences prefs;

    /**
     * Holds the delayed auto-close. onDestroy clears it so a pending finish never runs against a
     * destroyed activity.
     */
    private final Handler closeHandler = new Handler();

    private TextView dateView;
    private TextView timeView;

 
    /**
     * Any exception here, such as a missing or non-numeric MEAS_VALUE, is swallowed. The remaining
     * steps, including the unit label and the close timer, are then skipped and the screen stays
     * open.
     */
    private void CreateInit() {
        try {
	        prefs = PreferenceManager.getDefaultSharedPreferences(this);

	        dateView = findViewById(ViewIds.latestDate);
	        timeView = findViewById(ViewIds.latestTime);
	        valueView = findViewById(ViewIds.latestValue);
	        unitView = findViewById(ViewIds.latestUnit);

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
    	        dateView.setText(extras.getString("MEAS_DATE"));
    	        timeView.setText(extras.getString("MEAS_TIME"));
            	
	            // MEAS_HIGH_LOW 2 shows "Hi" and 1 shows "Lo". Any other value, including a
	            // missing key read as 0, formats the number in MEAS_VALUE.
	            if (extras.getInt("MEAS_HIGH_LOW") == 2) {
	                valueView.setText("Hi");
	            }
	            else if (extras.getInt("MEAS_HIGH_LOW") == 1) {
	                valueView.setText("Lo");
	            }
	            else {
	                valueView.setText(formatValue(Integer.parseInt(extras.getString("MEAS_VALUE"))));
	            }
                // Range class 1 and 10 get their own colours. Class 0 and every other value share
                // the default colour.
                switch (extras.getInt("MEAS_SCOPEKBN")) {
            	case 0: valueView.setTextColor(getResources().getColor(ColorIds.measScopeDefault)); break;
            	case 1: valueView.setTextColor(getResources().getColor(ColorIds.measScope1)); break;
            	case 10: valueView.setTextColor(getResources().getColor(ColorIds.measScope10)); break; 
            	default:
            		valueView.setTextColor(getResources().getColor(ColorIds.measScopeDefault));
            		break;
                }
            }
            else {
            	isScreenShown = false;
            	finish();
            }

    		MetaSetting meta = new MetaSetting();
    		meta.loadFromDb();
    		
    		// Unit class 0 uses the mg/dL label. Every other class uses mmol, matching the
    		// division in convertValue.
    		if (AppState.getGlucoseUnitKbn() == 0) {
    	        unitView.setText(StringIds.unitMgdl);
    		}
    		else {
    	        unitView.setText(StringIds.unitMmol);
    		}
    		
    		// BleSplushGmn holds seconds and defaults to 5. 0 closes the screen at once; for
    		// example, 5 posts the close after 5000 ms.
    		int displaySeconds = prefs.getInt("BleSplushGmn", 5);
    		if (displaySeconds == 0) {
    			isScreenShown = false;
    	    	finish();
    		}
    		else {
	    		closeHandler.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	isScreenShown = false;
		    	    	finish();
		            }
		        }, displaySeconds * 1000);
    		}
        } catch (Exception ex) {
        }
    }
  
	/**
	 * Class 0 returns the raw value unchanged. Otherwise the value is divided by 18 and rounded
	 * half-up to one decimal place; for example, 100 / 18 = 5.555… gives 5.6.
	 */
	public float convertValue(int rawValue) {
		if (AppState.getGlucoseUnitKbn() == 0)
			return rawValue;
		return new BigDecimal((float)rawValue / 18).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	try {
	        super.onCreate(savedInstanceState);
	        BluetoothLeService.logDebug("LatestValueActivity-onCreate");
	        
	        setContentView(LayoutIds.latestValueActivity);
	        // Set before CreateInit so the flag is already true if CreateInit finishes the
	        // activity early and clears it again.
	        isScreenShown = true; 

	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
	    		BluetoothLeService.logDebug("LatestValueActivity-NotificationCancel");
	    		NotificationManager notifyManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
	    	    // Remove the measurement notification that opened this screen
	    	    notifyManager.cancel(201);
	    	}

	        CreateInit();
    	}         
    	catch (Exception e) {
    		BluetoothLeService.logDebug("LatestValueActivity-onCreate err" + e.getMessage());
    	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothLeService.logDebug("LatestValueActivity-onDestroy");
        closeHandler.removeCallbacksAndMessages(null);
		try {
	    	isScreenShown = false; 
		}
		catch (Exception e) {
			e.getMessage();
		}
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        BluetoothLeService.logDebug("LatestValueActivity-onPause");
    }
 
    @Override
    protected void onRestart() {
        super.onRestart();
        BluetoothLeService.logDebug("LatestValueActivity-onRestart");
    }
 
    @Override
    protected void onResume() {
        super.onResume();
        BluetoothLeService.logDebug("LatestValueActivity-onResume");
    }
     
    @Override
    protected void onStart() {
        super.onStart();
        BluetoothLeService.logDebug("LatestValueActivity-onStart");
    }
     
    @Override
    protected void onStop() {
        super.onStop();
        BluetoothLeService.logDebug("LatestValueActivity-onStop");
    }

	/**
	 * Converts with convertValue first, then formats through AppState. "Hi" and "Lo" never pass
	 * through here.
	 */
	public String formatValue(int rawValue) {
		return AppState.formatGlucoseValue(convertValue(rawValue));
	}
}
