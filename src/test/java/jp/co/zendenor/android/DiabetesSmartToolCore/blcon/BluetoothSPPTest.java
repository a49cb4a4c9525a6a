/*
 * Runs the classic Bluetooth meter path end to end under Robolectric. It bonds two named devices
 * on the shadow adapter and turns the meter service on through the settings dialog. It then starts
 * BluetoothSPP from the intent that dialog recorded and lets each meter connect through the
 * SppLink shadow. Afterwards it checks the rows both readings left in the blood pressure and
 * weight tables, the first answer the monitor received, the notification, and the first row of the
 * blood pressure list. The test changes the JVM-wide default time zone, and tearDown restores it.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.blcon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SettingMain;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodDisp;
import jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalInputTest;
import sppmeter.BloodPressureMonitor;
import sppmeter.CompositionScale;

/** The blood pressure monitor and the scale over classic Bluetooth, once the user turns the service on in the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SppLink.class)
public class BluetoothSPPTest {
    /**
     * Captured when the instance is built, before the test switches to Tokyo time, so that
     * tearDown can put the original default back for later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Flattens a result into one string. Columns are joined by commas and each row ends with a
     * semicolon, so a row of 2 and 3 reads "2,3;". No rows give an empty string, and each value is
     * read through getString.
     */
    private static String query(String sql) {
        StringBuilder rows = new StringBuilder();
        // Try-with-resources closes the cursor on every exit, including a failing query.
        try (Cursor c = AppState.mainDb.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) rows.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
            }
        }
        return rows.toString();
    }

    @Test
    public void readingsOfTheMonitorAndTheScaleAreSavedAndNotified() throws Exception {
        // the meters keep UTC; the phone shows it in its zone's standard time
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        Application app = RuntimeEnvironment.getApplication();
        // The app's static state needs the context and the open databases before any screen or
        // service uses them.
        AppState.appContext = app;
        AppState.openDatabases(app);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // BLUETOOTH_CONNECT is the runtime permission Android requires for bonded-device and
        // connection calls on newer platform levels.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BloodPressureMonitor monitor = new BloodPressureMonitor();
        CompositionScale scale = new CompositionScale();
        BluetoothDevice bp = adapter.getRemoteDevice("00:09:1F:00:00:01");
        BluetoothDevice bc = adapter.getRemoteDevice("00:09:1F:00:00:02");
        // Each device takes the name its meter object holds.
        shadowOf(bp).setName(monitor.name);
        shadowOf(bc).setName(scale.name);
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(bp);
        bonded.add(bc);
        // Both devices appear as already bonded, so no pairing step runs in this test.
        shadowOf(adapter).setBondedDevices(bonded);

        // the user turns the meters' service on in the settings
        SettingMain settings = Robolectric.buildActivity(SettingMain.class).setup().get();
        // The row with this id opens a choice dialog. Item 0 is then picked and confirmed with the
        // positive button.
        settings.findViewById(ViewIds.BackCameraSizeLayout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the confirmation posted to the main looper. Only after this is the service
        // start recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the start but does not run it, so the test builds the service itself
        // from the same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothSPP.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1 are passed to onStartCommand.
        Robolectric.buildService(BluetoothSPP.class, started).create().startCommand(0, 1);

        Calendar at = Calendar.getInstance();
        // Seconds are zeroed because the stored rows keep only year to minute, so the expected
        // text can be built from this same Calendar.
        at.set(Calendar.SECOND, 0);
        monitor.addReading(128, 82, 66, at);
        // Each connect blocks until that meter's link thread ends or its 20-second limit passes,
        // so the monitor's exchange is over before the scale connects.
        SppLink.connect(bp, monitor);
        scale.addReading(64.5f, 21.3f, at);
        SppLink.connect(bc, scale);

        // Calendar months start at 0, hence the +1. A reading at 2 March, 09:05 local time gives
        // "<year>,3,2,9,5,", with no zero padding.
        String when = at.get(Calendar.YEAR) + "," + (at.get(Calendar.MONTH) + 1) + "," + at.get(Calendar.DAY_OF_MONTH) + ","
                + at.get(Calendar.HOUR_OF_DAY) + "," + at.get(Calendar.MINUTE) + ",";
        assertEquals(when + "128,82,66,A&D,BP-851PBT,5140300123;", query("SELECT YEAR, MONTH, DAY, HOUR, MINUTE, BLOOD_H, BLOOD_L, PULSE,"
                + " SOURCE_NAME, SOURCE_DEVICE_NAME, SOURCE_DEVICE_SERIAL FROM T_VITAL_BLOOD_DT WHERE DELETE_FLG = 0"));
        assertEquals(when + "64.5,21.3,BC-411PBT;", query("SELECT YEAR, MONTH, DAY, HOUR, MINUTE, WEIGHT, BODY_FAT, SOURCE_DEVICE_NAME"
                + " FROM T_VITAL_WEIGHT_DT WHERE DELETE_FLG = 0"));
        // The first entry the monitor recorded from the phone during its exchange.
        assertEquals("PWA2", monitor.answers.get(0));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 201 must have been posted by the service.
        assertNotNull(shadowOf(nm).getNotification(201));
        // The list screen opens as it would from the vital tab. Its first row's level text must
        // show the systolic value 128.
        BloodDisp list = Robolectric.buildActivity(BloodDisp.class, VitalInputTest.fromVitalTab(ViewIds.bloodDispPanel)).setup().get();
        ListView rows = list.findViewById(ViewIds.listData);
        assertEquals("128", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(ViewIds.textLevel)).getText().toString());
    }
}
