/*
 * Checks that ServiceController.startBleService picks the service class from the paired meter type
 * held in preferences. It then runs that service against one GlucoseProfileMeter reading. The
 * shared receive helper pairs the meter, asserts the chosen class and builds the service from the
 * recorded intent. It then links the meter through GattLink and checks the saved glucose row,
 * notification 202 and the latest-value screen. Each test then adds what its meter type stores.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.MeterRecord;
import app.meter2.ServiceController;
import blemeter.GlucoseProfileMeter;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/** The Glucose Profile services, each started by ServiceController for the meter type paired. */
@RunWith(RobolectricTestRunner.class)
public class GlucoseProfileServiceTest {
    private static final String METER = "00:11:22:33:44:66";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /** Pairs the meter type, starts its service as the app does and lets the meter send its reading. */
    private void receive(String pairedType, Class<? extends Service> expected, String meterName) {
        // The address, meter name and paired type are the inputs the controller and service read.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("BleMacAddress", METER)
                .putString("BleMeterName", meterName).putString("BlePairingDevice", pairedType).commit();
        ServiceController.startBleService(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // The start is only recorded, so the expected class is built from that intent and started
        // once.
        Robolectric.buildService(expected, started).create().startCommand(0, 1);

        GlucoseProfileMeter meter = new GlucoseProfileMeter();
        meter.addReading(143, 2026, 3, 4, 19, 5);
        // The newest GATT object opened for the address is the one the service just created.
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(METER)).getBluetoothGatts();
        GattLink.connect(gatts.get(gatts.size() - 1), meter);
        // Thirty idles give the posted exchange room to finish.
        for (int i = 0; i < 30; i++) shadowOf(Looper.getMainLooper()).idle();

        // Looks the reading up by its measured date and time, 2026-03-04 19:05, among rows not
        // flagged as deleted.
        try (Cursor c = AppState.mainDb.rawQuery("SELECT GLUCOSE FROM T_SMBG_DT WHERE MEAS_YEAR = 2026 AND MEAS_MONTH = 3"
                + " AND MEAS_DAY = 4 AND MEAS_HOUR = 19 AND MEAS_MINUTE = 5 AND DELETE_FLG = 0", null)) {
            c.moveToFirst();
            assertEquals(143, c.getInt(0));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(202));
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(LatestValueActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("143", shown.getStringExtra("MEAS_VALUE"));
    }

    @Test
    public void gPlusMeterReadingIsSavedWithItsSequenceAndShown() {
        receive("GT-1072", jp.co.zendenor.android.DiabetesSmartToolCore.ble_g_plus.BluetoothLeService.class, "1072ABC");
        // The sequence is kept under "GT-1072" and the meter name.
        assertEquals(1, new MeterRecord().getLatestSequenceNo("GT-1072", "1072ABC"));
    }

    @Test
    public void btOptionMeterReadingIsSavedAndShown() {
        receive("GT-1070", jp.co.zendenor.android.DiabetesSmartToolCore.ble_bt_option.BluetoothLeService.class, "BTOPT-01");
        // The sequence is looked up under "GT7120" and the meter name, not under the paired type
        // "GT-1070".
        assertEquals(1, new MeterRecord().getLatestSequenceNo("GT7120", "BTOPT-01"));
    }

    @Test
    public void gt7120MeterReadingIsSavedAndShown() {
        // Only the shared checks in receive apply to this meter type.
        receive("GT7120", jp.co.zendenor.android.DiabetesSmartToolCore.ble_onyx.BluetoothLeServiceOnyx.class, "GT7120-01");
    }
}
