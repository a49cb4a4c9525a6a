package jp.co.zendenor.android.DiabetesSmartTool.WalkMeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import app.sync.ActivityType;
import app.sync.BloodSugarRecord;
import app.sync.DbHelper;
import app.sync.WalkDbManager;
import jp.co.zendenor.android.DiabetesSmartTool.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.ServiceActivity;

/**
 * The home-screen walk widgets: placing one starts its step service, which counts the steps the
 * accelerometer (Robolectric's sensor shadow) feels and shows today's total on the widget.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkWidgetTest {
    private Application app;
    private SensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        DbHelper.closeAll();
        sensors = app.getSystemService(SensorManager.class);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
    }

    /** Walking: the acceleration (in g) rises and falls once a step, a sample every 200 ms. */
    private void walk(int steps) throws InterruptedException {
        for (int i = 0; i <= 2 * steps; i++) {
            float g = i % 2 == 0 ? 0.7f : 1.3f;
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, g * 9.8f}).build());
            Thread.sleep(200);
        }
    }

    private static long todaysSteps(Application app) {
        return new WalkDbManager(app).getWalkSum(String.format("%tY%<tm%<td", Calendar.getInstance()));
    }

    /** The widget: the views the service last pushed to it, laid out. */
    private View widget(Object service) throws Exception {
        java.lang.reflect.Field views = service.getClass().getDeclaredField("views");
        views.setAccessible(true);
        return ((RemoteViews) views.get(service)).apply(app, new FrameLayout(app));
    }

    /** The steps on the widget. */
    private String shown(Object service) throws Exception {
        return ((TextView) widget(service).findViewById(R.id.txt_walk_value)).getText().toString();
    }

    /** What Android 14 (the target) asks of a service that calls startForeground: a declared type and that type's permission. */
    public static void assertForegroundAllowed(Class<?> service, int type, String permission) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        assertEquals(type, pm.getServiceInfo(new ComponentName(app, service), 0).getForegroundServiceType());
        assertTrue(Arrays.asList(pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions).contains(permission));
    }

    @Test
    public void widgetShowsTheStepsCountedWithTheSensorOn() throws Exception {
        BloodSugarRecord setting = new BloodSugarRecord();
        setting.setSensorFlg(ActivityType.SENSOR_ON);
        setting.setKandoKbn(ActivityType.KANDO_KBN_DEFAULT);
        setting.setStartCount(1); // counting starts with the first step
        setting.setStartTime(ActivityType.ADJUST_STOP_TIME_DEFAULT);
        new WalkDbManager(app).insertSetting(setting);

        shadowOf(AppWidgetManager.getInstance(app)).createWidget(MainWidget1.class, R.layout.walkmeter_widget1_main);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MainWidget1.WidgetService.class.getName(), start.getComponent().getClassName());
        MainWidget1.WidgetService service = Robolectric.buildService(MainWidget1.WidgetService.class, start)
                .create().startCommand(0, 1).get();
        assertForegroundAllowed(MainWidget1.WidgetService.class, ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH, android.Manifest.permission.FOREGROUND_SERVICE_HEALTH);
        // the health type also needs one of its sensor permissions held; this one is granted at install
        assertForegroundAllowed(MainWidget1.WidgetService.class, ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH, android.Manifest.permission.HIGH_SAMPLING_RATE_SENSORS);

        walk(3);
        assertEquals(3, todaysSteps(app));
        assertEquals("3", shown(service));
    }

    @Test
    public void sensorFlagTurnsCountingOnThroughTheSensorDialog() throws Exception {
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(MainWidget2.class, R.layout.walkmeter_widget2_main);
        MainWidget2.WidgetService service = Robolectric.buildService(MainWidget2.WidgetService.class,
                shadowOf(app).getNextStartedService()).create().get();
        assertForegroundAllowed(MainWidget2.WidgetService.class, ServiceInfo.FOREGROUND_SERVICE_TYPE_HEALTH, android.Manifest.permission.FOREGROUND_SERVICE_HEALTH);

        // A tap on the widget's sensor flag reaches the service, which asks whether to turn the sensor on.
        widget(service).findViewById(R.id.lay_sensor_flg2).performClick();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), ask.getComponent().getClassName());
        ServiceActivity screen = Robolectric.buildActivity(ServiceActivity.class, ask).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(ViewIds.sensorOnRadio)).setChecked(true);
        // OK refreshes widget 0 (the service passes no widget id), which a launcher ignores; the
        // widget host's shadow only takes ids it knows.
        shadowOf(AppWidgetManager.getInstance(screen.getBaseContext())).bindAppWidgetId(0, new ComponentName(app, MainWidget2.class));
        dialog.findViewById(ViewIds.dialogOkButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityType.SENSOR_ON, new WalkDbManager(app).getSensorFlg());

        walk(10); // the default start needs 7 steps in a row: the 7th adds all 7, each later step one
        assertEquals("10", shown(service));
    }

    @Test
    public void removingOneOfTwoWidgets1KeepsTheStepServiceOfTheOther() {
        int kept = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MainWidget1.class, R.layout.walkmeter_widget1_main);
        new MainWidget1().onDeleted(app, new int[] {kept + 1}); // the second widget, already gone from the home screen
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void removingOneOfTwoWidgets2KeepsTheStepServiceOfTheOther() {
        int kept = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MainWidget2.class, R.layout.walkmeter_widget2_main);
        new MainWidget2().onDeleted(app, new int[] {kept + 1}); // the second widget, already gone from the home screen
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void serviceScreenStartedWithoutExtrasOpens() {
        Robolectric.buildActivity(jp.co.zendenor.android.DiabetesSmartTool.WalkMeter.ServiceActivity.class,
                new Intent(app, jp.co.zendenor.android.DiabetesSmartTool.WalkMeter.ServiceActivity.class)).setup();
    }
}
