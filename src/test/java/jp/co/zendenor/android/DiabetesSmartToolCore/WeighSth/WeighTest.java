/*
 * Tests a kitchen scale that weighs from the phone's tilt. Calibration runs through Cal0_1 to
 * Cal2_2: a flat reading, then pitch readings under a lighter and a heavier weight. Each step
 * passes values onward as intent extras, and the last one saves them as a MireNo row. Weigh02
 * turns pitch into grams by interpolating between stored points, and adds the carbohydrate of a
 * food picked from MenuListActivity. Tests share the current controller, which open() pauses
 * before starting the next screen. An orientation sensor is registered in setUp, and tilt feeds it
 * events.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WeighSth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import app.mireno.MireNo;
import app.mireno.MireNoRepository;
import app.mireno.WeighDbHelper;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.MenuListOther;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class WeighTest {
    private Application app;
    private Sensor orientation;
    private ActivityController<? extends Activity> current;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        // Drops the weigh database helper's shared instance so each test starts from an empty
        // store.
        WeighDbHelper.resetInstance();
        // Registers an orientation sensor with the shadow sensor manager so the screens find one
        // and tilt can feed it events.
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(orientation);
    }

    /** Starts the screen from the intent the previous one sent; the previous one pauses, as it would. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // A wrong navigation fails here instead of building the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        if (current != null) {
            // The previous screen pauses before the next starts, matching the real lifecycle
            // order.
            current.pause();
        }
        ActivityController<T> next = Robolectric.buildActivity(type, intent).setup();
        current = next;
        return next.get();
    }

    private static Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Null when the click started nothing, which the validation test relies on.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The phone's tilt sensor reports pitch y and roll z, n times; returns what the screen started. */
    private Intent tilt(Activity screen, float y, float z, int n) {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < n; i++) {
            // Values are azimuth 0, pitch y and roll z; n identical readings with rising
            // timestamps give the screen a steady tilt to read.
            shadowOf(sm).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(orientation, new float[] {0f, y, z}).setTimestamp(i).build());
        }
        // Runs work the events posted, so any screen started in response is recorded before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Intent enterWeight(Activity screen, String text) {
        ((EditText) screen.findViewById(ViewIds.weightInput)).setText(text);
        return click(screen, ViewIds.confirmButton);
    }

    private Weigh01Activity openFromOtherTab() {
        MenuListOther other = Robolectric.buildActivity(MenuListOther.class).setup().get();
        return open(Weigh01Activity.class, click(other, ViewIds.weigh));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String lastAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void storeCalibration() {
        // phone flat at pitch 0; 100 g tilts it to 10, 500 g to 20
        MireNo cal = new MireNo();
        cal.setWeighLow("100.0");
        cal.setWeighHigh("500.0");
        cal.setSensorLow("10.0");
        cal.setSensorHigh("20.0");
        // Flat roll (X) and pitch (Y) references of 0.
        cal.setSensorX("0.0");
        cal.setSensorY("0.0");
        new MireNoRepository(app).insert(cal);
    }

    @Test
    public void twoWeightCalibrationIsSaved() {
        Weigh01Activity menu = openFromOtherTab();
        // nothing calibrated yet: weighing starts the calibration
        Cal0_1Activity flat = open(Cal0_1Activity.class, click(menu, ViewIds.weighButton));

        // Confirming starts the flat reading, taken from the following tilt at pitch 2, roll 1.
        flat.findViewById(ViewIds.confirmButton).performClick();
        // Then 50 g gives pitch 7 and 200 g gives pitch 17; the last tilt saves without starting a
        // screen.
        Cal1_1Activity light = open(Cal1_1Activity.class, tilt(flat, 2f, 1f, 300));
        Cal1_2Activity lightOn = open(Cal1_2Activity.class, enterWeight(light, "50"));
        Cal2_1Activity heavy = open(Cal2_1Activity.class, tilt(lightOn, 7f, 1f, 300));
        Cal2_2Activity heavyOn = open(Cal2_2Activity.class, enterWeight(heavy, "200"));
        tilt(heavyOn, 17f, 1f, 300);

        MireNo saved = new MireNo();
        assertEquals(1, new MireNoRepository(app).load(saved));
        assertEquals("50.0", saved.getWeighLow());
        assertEquals("200.0", saved.getWeighHigh());
        // Flat pitch 2 is stored as SensorY and flat roll 1 as SensorX.
        assertEquals(2f, Float.parseFloat(saved.getSensorY()), 0.01f);
        assertEquals(1f, Float.parseFloat(saved.getSensorX()), 0.01f);
        assertEquals(7f, Float.parseFloat(saved.getSensorLow()), 0.01f);
        assertEquals(17f, Float.parseFloat(saved.getSensorHigh()), 0.01f);

        heavyOn.findViewById(ViewIds.doneButton).performClick();
        // The done button finishes with result code 5 for the screen that opened the calibration.
        assertEquals(5, shadowOf(heavyOn).getResultCode());
    }

    @Test
    public void screenOffWhileWaitingForStillnessKeepsTheReference() {
        Cal0_1Activity flat = open(Cal0_1Activity.class, new Intent(app, Cal0_1Activity.class));
        flat.findViewById(ViewIds.confirmButton).performClick();
        // Pausing and resuming after confirming must not lose the flat reading passed on as
        // CAL_BASE_VALUE_Y.
        current.pause().resume();
        assertEquals(2f, tilt(flat, 2f, 1f, 300).getFloatExtra("CAL_BASE_VALUE_Y", 0f), 0.01f);
    }

    @Test
    public void rotatedLastCalibrationScreenStoresTheWeightsItWasGiven() {
        // The extras stand for what the earlier screens pass on; recreate() then rebuilds the
        // screen as a rotation does.
        open(Cal2_2Activity.class, new Intent(app, Cal2_2Activity.class)
                .putExtra("CAL_LOW_WEIGH_VAL", 50f).putExtra("CAL_HEIGH_WEIGH_VAL", 200f)
                .putExtra("CAL_LOW_SENSOR_VAL", 7f).putExtra("CAL_BASE_VALUE_X", 1f).putExtra("CAL_BASE_VALUE_Y", 2f));
        tilt(current.recreate().get(), 17f, 1f, 300);
        MireNo saved = new MireNo();
        assertEquals(1, new MireNoRepository(app).load(saved));
        assertEquals("50.0", saved.getWeighLow());
        assertEquals("200.0", saved.getWeighHigh());
    }

    @Test
    public void scaleWithoutCalibrationShowsNoWeight() {
        // nothing calibrated and the calibration it opens left at once
        Weigh02Activity scale = open(Weigh02Activity.class, new Intent(app, Weigh02Activity.class));
        // With nothing calibrated, a pitch of 5 still reads "0.0".
        tilt(scale, 5f, 0f, 10);
        assertEquals("0.0", text(scale, ViewIds.weighText));
    }

    @Test
    public void weighingShowsWeightAndCarbohydrateOfTheChosenFood() {
        storeCalibration();
        Weigh01Activity menu = openFromOtherTab();
        Weigh02Activity scale = open(Weigh02Activity.class, click(menu, ViewIds.weighButton));
        // Kept because open() replaces current with the food list.
        ActivityController<? extends Activity> scaleScreen = current;

        Intent toList = click(scale, ViewIds.menuButton);
        MenuListActivity list = open(MenuListActivity.class, toList);
        ListView foods = list.findViewById(ViewIds.menuList);
        // Builds the list's item views so an item can be clicked.
        shadowOf(foods).populateItems();
        shadowOf(foods).performItemClick(0); // Rice (1 bowl): 150 g holding 55.7 g carbohydrate
        // Choosing a food finishes the list with result code 3.
        assertEquals(3, shadowOf(list).getResultCode());
        current.pause();
        // The list pauses, its result reaches the scale as onActivityResult, then the scale
        // resumes and becomes current again.
        shadowOf(scale).receiveResult(toList, 3, shadowOf(list).getResultIntent());
        current = scaleScreen.resume();
        assertEquals("Rice (1 bowl)", text(scale, ViewIds.menuNameText));

        // 15 lies between 10 (100 g) and 20 (500 g): 300 g, of which 300 * 55.7 / 150 carbohydrate
        tilt(scale, 15f, 0f, 300);
        // (15 − 10) / (20 − 10) = 0.5 of the 400 g between 100 g and 500 g gives 100 + 200 = 300.0
        // g; the carbohydrate works out to 111.4.
        assertEquals("300.0", text(scale, ViewIds.weighText));
        assertEquals("111.4", text(scale, ViewIds.carboText));
    }

    @Test
    public void weightBelowTheLighterPointAndBelowFlat() {
        storeCalibration();
        Weigh02Activity scale = open(Weigh02Activity.class, click(openFromOtherTab(), ViewIds.weighButton));

        // 5 lies halfway from flat (0 g) to 10 (100 g)
        tilt(scale, 5f, 0f, 300);
        // Halfway along 0 g to 100 g gives 0.5 × 100 = 50.0.
        assertEquals("50.0", text(scale, ViewIds.weighText));
        // tilted the other way reads as nothing on the scale
        tilt(scale, -3f, 0f, 300);
        assertEquals("0.0", text(scale, ViewIds.weighText));
    }

    @Test
    public void weightEntriesMustBeNumbersInRangeAndTheSecondHeavier() {
        Cal1_1Activity light = open(Cal1_1Activity.class, new Intent(app, Cal1_1Activity.class)
                .putExtra("CAL_BASE_VALUE_X", 0f).putExtra("CAL_BASE_VALUE_Y", 0f));
        // Non-numeric text shows the format error and starts nothing.
        assertNull(enterWeight(light, "abc"));
        assertEquals(app.getString(StringIds.weightFormatErrorMessage), lastAlert());
        // 1000 and 0 are both out of range, while 999.9 below is accepted and passed on as
        // CAL_LOW_WEIGH_VAL.
        assertNull(enterWeight(light, "1000"));
        assertEquals(app.getString(StringIds.weightRangeErrorMessage), lastAlert());
        assertNull(enterWeight(light, "0"));
        assertEquals(app.getString(StringIds.weightRangeErrorMessage), lastAlert());
        Intent next = enterWeight(light, "999.9");
        assertEquals(999.9f, next.getFloatExtra("CAL_LOW_WEIGH_VAL", 0f), 0f);

        Cal2_1Activity heavy = open(Cal2_1Activity.class, new Intent(app, Cal2_1Activity.class)
                .putExtra("CAL_LOW_WEIGH_VAL", 50f).putExtra("CAL_LOW_SENSOR_VAL", 7f));
        // A heavier weight equal to the lighter 50 is refused; 50.1 is enough to move on to
        // Cal2_2.
        assertNull(enterWeight(heavy, "50"));
        assertEquals(app.getString(StringIds.weightOrderErrorMessage), lastAlert());
        assertEquals(Cal2_2Activity.class.getName(),
                enterWeight(heavy, "50.1").getComponent().getClassName());
    }
}
