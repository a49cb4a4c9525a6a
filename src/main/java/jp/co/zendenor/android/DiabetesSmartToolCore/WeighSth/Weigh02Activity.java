/*
 * Converts the orientation sensor's tilt into a weight. It loads the stored calibration, or starts
 * calibration when none exists. Each reading is smoothed with the same 0.9/0.1 filter and drawn on
 * two gauges. Every 10 smoothed axis-1 readings are averaged and mapped through two linear
 * segments to a weight, which is rounded to one decimal. Choosing a menu in MenuListActivity
 * returns result 3, which sets the menu name, reloads the calibration and sets a carbohydrate
 * ratio that turns each later weight into a carbohydrate figure.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WeighSth;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

import app.mireno.MireNo;
import app.mireno.MireNoRepository;

public class Weigh02Activity extends BaseActivity2 implements SensorEventListener {

    MireNo calibration;
    /**
     * Three calibration points define the weight mapping: base Y gives weight 0, breakpointSensor
     * gives breakpointWeigh (the stored low values), and topSensor gives topWeigh (the stored high
     * values).
     */
    float breakpointWeigh;
    float topWeigh;
    float breakpointSensor;
    float topSensor;
    private TextView weighText;
    private TextView carboText;
    private TextView axis1Text;
    private TextView axis2Text;
    private ImageView heightBar;
    private ImageView widthBar;
    private float baseValueX = (float) 0.0;
    private float baseValueY = (float) 0.0;
    private float smoothedAxis2 = (float) 0.0;
    private float smoothedAxis1 = (float) 0.0;
    private float previousAxis2 = (float) 0.0;
    private float previousAxis1 = (float) 0.0;
    /**
     * Mean of the last 10 smoothed axis-1 values, which is the input to the weight mapping.
     */
    private float averageSensor = (float) 0.0;

    /**
     * Counts readings from 1 to 10. The first nine are added to sensorSum in the else branch and
     * the tenth in the averaging line, then both reset.
     */
    private int sampleCount;
    /**
     * Stays 0 until a menu is chosen; while it is 0 the carbohydrate text is not updated.
     */
    private float carboRatio = (float) 0.0;
    private float sensorSum = (float) 0.0;
    private float scaledDensity = (float) 0.0;
    private float weigh = (float) 0.0;
    private float carboWeigh = (float) 0.0;

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View a_v) {
            openMenuList(a_v);
        }
    };
    private SensorManager sensorManager;

    private void openMenuList(View a_v) {
        startActivityForResult(new Intent(Weigh02Activity.this, MenuListActivity.class), 1);
    }


    @Override
    protected void CreateInit() {

        super.CreateInit();

    }

    @Override
    public void onAccuracyChanged(Sensor a_sensor, int a_accuracy) {
    }

    /**
     * Received data from child Activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Codes 1, 2 and 5 close this screen and pass the code up; code 3 is a menu choice
            // from MenuListActivity.
            if ((resultCode == 1) || (resultCode == 2) || (resultCode == 5)) {
                setResult(resultCode);
                finish();

            } else if (resultCode == 3) {
                Bundle bundle = data.getExtras();
                ((TextView) findViewById(ViewIds.menuNameText)).setText(bundle.getString("MENU_NAME"));

                // Reload the stored calibration.
                MireNoRepository mireNoRepository = new MireNoRepository(Weigh02Activity.this);
                calibration = new MireNo();
                mireNoRepository.load(calibration);
                breakpointSensor = Float.valueOf(calibration.getSensorLow()).floatValue();
                breakpointWeigh = Float.valueOf(calibration.getWeighLow()).floatValue();
                topSensor = Float.valueOf(calibration.getSensorHigh()).floatValue();
                topWeigh = Float.valueOf(calibration.getWeighHigh()).floatValue();
                baseValueX = Float.valueOf(calibration.getSensorX()).floatValue();  // 基準センサー値X
                baseValueY = Float.valueOf(calibration.getSensorY()).floatValue();  // 基準センサー値Y

                // The ratio is carbohydrate per unit of weight, for example 30 / 150 = 0.2. A
                // WEIGH of 0 makes it infinite, or NaN when both are 0.
                float carbo = Float.valueOf(bundle.getString("CARBO_WEIGH")).floatValue();
                // This local shadows the weigh field, which is left unchanged here.
                float weigh = Float.valueOf(bundle.getString("WEIGH")).floatValue();
                carboRatio = carbo / weigh;


                // onResume runs after this callback and registers the listener on this manager.
                sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Call base class.
        super.onCreate(savedInstanceState);

        // Create the view.
        setContentView(LayoutIds.weigh02);

        // Get display metrics.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        scaledDensity = displayMetrics.scaledDensity;

        // 機器校正
        MireNoRepository mireNoRepository = new MireNoRepository(Weigh02Activity.this);
        calibration = new MireNo();
        int strCnt = mireNoRepository.load(calibration);

        // Without a stored row the calibration fields stay 0.0, so the mapping divides 0 by 0 and
        // gives NaN, which is then shown as 0.0.
        if (strCnt > 0) {
            breakpointSensor = Float.valueOf(calibration.getSensorLow()).floatValue();
            breakpointWeigh = Float.valueOf(calibration.getWeighLow()).floatValue();
            topSensor = Float.valueOf(calibration.getSensorHigh()).floatValue();
            topWeigh = Float.valueOf(calibration.getWeighHigh()).floatValue();
            baseValueX = Float.valueOf(calibration.getSensorX()).floatValue();  // 基準センサー値X
            baseValueY = Float.valueOf(calibration.getSensorY()).floatValue();  // 基準センサー値Y
        } else {
            Intent intent = null;
            intent = new Intent(this, Cal0_1Activity.class);
            startActivityForResult(intent, 1);
        }


        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        weighText = (TextView) findViewById(ViewIds.weighText);
        carboText = (TextView) findViewById(ViewIds.carboText);

        axis1Text = (TextView) findViewById(ViewIds.axis1Text);
        axis2Text = (TextView) findViewById(ViewIds.axis2Text);
        heightBar = (ImageView) findViewById(ViewIds.heightBar);
        widthBar = (ImageView) findViewById(ViewIds.widthBar);
        // The filter starts from the calibration base instead of 0.
        previousAxis2 = baseValueX;
        previousAxis1 = baseValueY;


        ((Button) findViewById(ViewIds.menuButton)).setOnClickListener(menuClickListener);


        CreateInit();
    }

    @Override
    protected void onPause() {
        // Call base class.
        super.onPause();

        // Unregister listener.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        // Call base class.
        super.onResume();

        // Register listener
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        // Without an orientation sensor no readings arrive and the weight text never changes.
        if (sensors.size() > 0) {
            Sensor s = sensors.get(0);
            sensorManager.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
        }
    }

    // Event handler of sensor data is changed
    @Override
    public void onSensorChanged(SensorEvent a_event) {
        if (a_event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
            // Smooth values of axis 2 and axis 1.
            smoothedAxis2 = previousAxis2 * (float) 0.9 + a_event.values[SensorManager.DATA_Z] * (float) 0.1;
            // Same filter as in calibration, so the smoothed axis-1 values are comparable with the
            // stored sensor points.
            smoothedAxis1 = previousAxis1 * (float) 0.9 + a_event.values[SensorManager.DATA_Y] * (float) 0.1;

            // Show axis1 and axis2.
            axis1Text.setText(String.valueOf(smoothedAxis1));
            axis2Text.setText(String.valueOf(smoothedAxis2));

            // Show bar of axis 1 gauge.
            heightBar.setLayoutParams(new LinearLayout.LayoutParams(1, (int) (scaledDensity * (float) 68) - (int) ((smoothedAxis1 - baseValueY) * (float) 15)));

            // Show bar of axis 2 gauge.
            widthBar.setLayoutParams(new LinearLayout.LayoutParams((int) (scaledDensity * (float) 128) - (int) ((smoothedAxis2 - baseValueX) * (float) 15), 1));

            // Display value of weight, if count is 10
            if (++sampleCount == 10) {
                // The tenth value is added here and the sum is divided by 10. For example, nine
                // values summing to 90 plus a tenth of 10 give an average of 10.
                averageSensor = (sensorSum += smoothedAxis1) / sampleCount;

                // Example with base Y 0, breakpoint 10 → 50 and top 20 → 200: an average of 5
                // gives 25, and 15 gives 150 × 5 / 10 + 50 = 125. Values above topSensor
                // extrapolate, and values below base Y give a negative weight.
                if (averageSensor <= breakpointSensor) {
                    // Linear between the base value and the breakpoint.
                    weigh = (averageSensor - baseValueY) * breakpointWeigh / (breakpointSensor - baseValueY);
                } else {
                    // Linear between the breakpoint and the top value.
                    weigh = (topWeigh - breakpointWeigh) * (averageSensor - breakpointSensor) / (topSensor - breakpointSensor) + breakpointWeigh;
                }

                // Without calibration values the mapping gives no number; show 0.0 then.
                if (Float.isNaN(weigh)) {
                    weigh = (float) 0.0;
                }

                // Round to one decimal place (half up).
                BigDecimal bg = null;
                // BigDecimal takes the exact binary value of the float, so rounding works on it;
                // for example, 2.25 becomes 2.3.
                bg = new BigDecimal(Float.valueOf(weigh).floatValue());
                weigh = bg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                // A non-positive weight is shown as 0.0, but the field keeps the negative value,
                // so the carbohydrate figure below also comes out non-positive and shows 0.0.
                if (weigh > 0 ) {
                    weighText.setText(String.valueOf(weigh));
                } else {
                    weighText.setText("0.0");
                }

                // The carbohydrate figure is based on the already rounded weight, for example
                // 125.0 × 0.2 = 25.0, and is rounded the same way.
                if (carboRatio != 0) {
                    // Round to one decimal place (half up).
                    bg = new BigDecimal(Float.valueOf(weigh * carboRatio).floatValue());
                    carboWeigh = bg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    if (carboWeigh > 0) {
                        carboText.setText(String.valueOf(carboWeigh));
                    } else {
                        carboText.setText("0.0");
                    }
                }
                // Both accumulators reset so each average covers the next 10 readings only.
                sampleCount = 0;
                sensorSum = (float) 0.0;
            } else {
                sensorSum += smoothedAxis1;
            }

            // Keep value as previous data.
            previousAxis2 = smoothedAxis2;
            previousAxis1 = smoothedAxis1;
        }
    }

}
