/*
 * Runs the second calibration step. It reads the low and high weights, the low sensor value and
 * the base X/Y values from the intent extras, then listens to the orientation sensor and smooths
 * each reading. It draws two gauge bars from the smoothed values. When the smoothed axis-1 value
 * rises above the low sensor value, it shows a spinner dialog and counts consecutive readings that
 * each stay within 0.1 of the one before. After more than 50 such readings it stores the
 * calibration through MireNoRepository and shows the done button. A DismissWaiter thread polls
 * dialogShowing and hands the dismissal to dismissHandler.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WeighSth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

import app.mireno.MireNo;
import app.mireno.MireNoRepository;

/**
 * Calibration Activity.<br>
 * Waits until the sensor value settles above the low sensor value and stores the calibration.
 */
public class Cal2_2Activity extends BaseActivity2 implements SensorEventListener {

    /**
     * Obtained in onCreate; onResume registers this activity on it and onPause unregisters it.
     */
    private SensorManager sensorManager;
    float lowWeighValue;
    float highWeighValue;
    /**
     * Threshold that the smoothed axis-1 value must exceed before stability counting starts; it is
     * also stored as the sensorLow value.
     */
    float lowSensorValue;
    /**
     * Raised when the progress dialog is shown and lowered by onPause or when the count passes 50.
     * DismissWaiter dismisses the dialog once it is lowered.
     */
    private boolean dialogShowing;
    /**
     * Once set, onSensorChanged stops updating the texts and gauges and skips the stability check.
     */
    private boolean completed;
    private ProgressDialog progressDialog;
    private ImageView widthBar;
    private ImageView heightBar;
    private TextView axis1Text;
    private TextView axis2Text;

    /**
     * Zero point of both gauges and starting value of the smoothing filter; both values are stored
     * unchanged in the calibration row.
     */
    private float baseValueX = (float) 0.0;
    private float baseValueY = (float) 0.0;
    private float axis2 = (float) 0.0;
    private float axis1 = (float) 0.0;
    /**
     * Previous smoothed values, seeded from the base values in onCreate so the filter starts at
     * the baseline instead of at 0.
     */
    private float prevAxis2 = (float) 0.0;
    private float prevAxis1 = (float) 0.0;
    /**
     * Set to 0 when the dialog appears and whenever a reading leaves the band; the 51st stable
     * reading in a row completes calibration.
     */
    private int count; // consecutive stable readings
    /**
     * Screen scaled density, used to size the gauge bars in pixels.
     */
    private float displayUnit;
    /**
     * The handler is created as a field when the activity is constructed, so the dismiss runs on
     * that thread rather than on the waiter thread.
     */
    private Handler dismissHandler = new Handler() {@Override public void handleMessage(Message a_msg) {progressDialog.dismiss();}};
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {@Override public void onClick(View a_v) {onCancelClicked(a_v);}};

    // Waits until the dialog flag is down, then dismisses the progress dialog.
    private class DismissWaiter implements Runnable {
        /**
         * Checks the flag every 100 ms and sends an empty message when it is down. An interrupt
         * ends the wait early and still dismisses the dialog.
         */
        @Override
        public void run() {
            try {
                while (dialogShowing) { Thread.sleep(100); }
            } catch (Exception e) {
                // Nothing to do.
            }
            dismissHandler.sendEmptyMessage(0);
        }
    }

    // Executed when done is pressed
    private void onCancelClicked(View a_v) {
        // Result code 5 goes back to whichever activity started this one.
        setResult(5);
        finish();
    }

    @Override
    protected void CreateInit() {
        super.CreateInit();
    }

    /**
     * Accuracy changes are ignored; only the readings are used.
     */
    @Override public void onAccuracyChanged(Sensor a_sensor, int a_accuracy) {}

    /**
     * Received data from child Activity.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Children started with request code 1 that return 1, 2 or 4 close this screen as well and
        // pass the same code up; any other code keeps it open.
        if (requestCode == 1) {
            if (resultCode == 1 || resultCode == 2|| resultCode == 4 ) {
                setResult(resultCode);

                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void onCreate(Bundle a_savedInstanceState) {
        // Call base class.
        super.onCreate(a_savedInstanceState);

        // Create the view.
        setContentView(LayoutIds.cal2_2);

        // Keep the soft keyboard hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Get intent in calibration value.
        // A restored instance re-reads the extras from the intent too.
        try {
            // If there are no extras, the NullPointerException is caught and an alert is shown. A
            // missing key yields 0.0 from Bundle.getFloat, and fields read before a failure keep
            // their values.
            lowWeighValue = getIntent().getExtras().getFloat("CAL_LOW_WEIGH_VAL");
            highWeighValue = getIntent().getExtras().getFloat("CAL_HEIGH_WEIGH_VAL");
            lowSensorValue = getIntent().getExtras().getFloat("CAL_LOW_SENSOR_VAL");

            baseValueX = getIntent().getExtras().getFloat("CAL_BASE_VALUE_X");
            baseValueY = getIntent().getExtras().getFloat("CAL_BASE_VALUE_Y");
        } catch (Exception e) {
            // The alert only informs the user; the screen keeps running with whatever values were
            // read.
            new AlertDialog.Builder(this).setTitle(StringIds.calibrationErrorTitle).setMessage(StringIds.calibrationErrorMessage).setPositiveButton(StringIds.okButton, null).show();
        }

        ((Button) findViewById(ViewIds.doneButton)).setVisibility(View.GONE);

        axis1Text = (TextView) findViewById(ViewIds.axis1Text);
        axis2Text = (TextView) findViewById(ViewIds.axis2Text);
        heightBar = (ImageView) findViewById(ViewIds.heightBar);
        widthBar = (ImageView) findViewById(ViewIds.widthBar);
        // Axis 2 is compared against base X and axis 1 against base Y, matching the gauge
        // formulas.
        prevAxis2 = baseValueX;
        prevAxis1 = baseValueY;

        // Get display metrics.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        displayUnit = displayMetrics.scaledDensity;
        dialogShowing = false;
        completed = false;
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

    }


    /**
     * showDialog(2) creates the spinner here on first use, and the Activity keeps it for later
     * calls with the same id.
     */
    @Override protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:

                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(getString(StringIds.calibrationProgressTitle));
                progressDialog.setMessage(getString(StringIds.calibrationProgressMessage));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Lowering the flag lets a waiting DismissWaiter dismiss the dialog. After resuming, a reading
     * still above the threshold shows the dialog again and restarts the count.
     */
    @Override protected void onPause() {
        // Call base class.
        super.onPause();

        // Unregister listener.
        sensorManager.unregisterListener(this);

        // Flag down.
        dialogShowing = false;
    }

    /**
     * Only the first orientation sensor is used, at UI rate. Without one no readings arrive and
     * calibration never completes.
     */
    @Override protected void onResume() {
        // Call base class.
        super.onResume();

        // Register listener
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if (sensors.size() > 0) {
            Sensor s = sensors.get(0);
            sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
        }

        CreateInit();

    }

    // Event handler of sensor data is changed
    @Override public void onSensorChanged(SensorEvent a_event) {
        if (a_event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // Smooth values of axis 2 and axis 1.
            axis2 = prevAxis2 * (float) 0.9 + a_event.values[SensorManager.DATA_Z] * (float) 0.1;
            // Exponential smoothing, new = 0.9 × previous + 0.1 × reading. For example, a previous
            // value of 10 and a reading of 20 give 11.
            axis1 = prevAxis1 * (float) 0.9 + a_event.values[SensorManager.DATA_Y] * (float) 0.1;

            // Show axis2,axis1
            if (!completed) {
                axis1Text.setText(String.valueOf(axis1));
                axis2Text.setText(String.valueOf(axis2));

                // Draw gauge.
                heightBar.setLayoutParams(new LinearLayout.LayoutParams(1, (int) (displayUnit * (float) 68) - (int) ((axis1 - baseValueY) * (float) 15)));
                // Each bar shrinks by 15 px per unit above its base value. With density 2 and
                // axis2 two units above base X, the width is 256 − 30 = 226 px. The height bar
                // does the same from 68.
                widthBar.setLayoutParams(new LinearLayout.LayoutParams((int) (displayUnit * (float) 128) - (int) ((axis2 - baseValueX) * (float) 15), 1));

                // Check axis2 and axis1.
                if (!dialogShowing && axis1 > lowSensorValue) {
                    // The flag is raised before the waiter thread starts; otherwise the waiter
                    // would see it down and dismiss the dialog at once.
                    if (!dialogShowing) {
                        // Show progress dialog.
                        showDialog(2);

                        // Flag up.
                        dialogShowing = true;

                        // Create the dismiss waiter thread.
                        new Thread(new DismissWaiter()).start();

                        // Stability counting starts fresh each time the dialog appears.
                        count = 0;
                    }
                } else if (dialogShowing) {
                    // Count readings that stay within 0.1 of the previous one.
                    if (axis1 > lowSensorValue && axis1 <= prevAxis1 + (float) 0.1 && axis1 >= prevAxis1 - (float) 0.1) {
                        // A reading counts when it is above the threshold and within ±0.1 of the
                        // previous smoothed value. For example, a previous value of 12.30 lets
                        // 12.35 count, while 12.45 resets the count.
                        if (++count > 50) {
                            // Flag down.
                            dialogShowing = false;

                            // Lowering dialogShowing lets the waiter dismiss the spinner;
                            // completed freezes the display.
                            completed = true;

                            // Store the calibration.
                            MireNoRepository mireNoRepository = new MireNoRepository(Cal2_2Activity.this);

                            MireNo mireNo = new MireNo();
                            MireNo mireNo2 = new MireNo();
                            mireNo.setWeighLow(String.valueOf(lowWeighValue));
                            mireNo.setWeighHigh(String.valueOf(highWeighValue));
                            mireNo.setSensorLow(String.valueOf(lowSensorValue));
                            // The settled smoothed axis-1 value becomes the high sensor point. All
                            // values are stored as strings and parsed back with Float.valueOf when
                            // weighing.
                            mireNo.setSensorHigh(String.valueOf(axis1));
                            mireNo.setSensorX(String.valueOf(baseValueX));
                            mireNo.setSensorY(String.valueOf(baseValueY));

                            // A positive load count means a calibration row exists, so it is
                            // overwritten. Otherwise a new row is inserted. mireNo2 serves only
                            // this check.
                            if(mireNoRepository.load(mireNo2) > 0) {
                                mireNoRepository.update(mireNo);
                            } else {
                                mireNoRepository.insert(mireNo);
                            }

                            ((ImageView) findViewById(ViewIds.calibrationStatusImage)).setImageResource(DrawableIds.calibrationDone);

                            // The done button becomes visible only after the row is saved, and
                            // pressing it returns result 5.
                            Button btn =  (Button) findViewById(ViewIds.doneButton);
                            btn.setVisibility(View.VISIBLE);
                            btn.setOnClickListener(cancelClickListener);
                        }
                    } else {
                        // A reading outside the band, or one at or below the threshold, resets the
                        // count while the dialog stays up.
                        count = 0;
                    }
                }
            }

            // Save axis1 and axis2.
            prevAxis2 = axis2;
            // The previous values keep updating after completion, so the filter stays current.
            prevAxis1 = axis1;
        }
    }
}
