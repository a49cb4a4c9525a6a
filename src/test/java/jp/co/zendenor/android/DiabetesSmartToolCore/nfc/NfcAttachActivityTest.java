/*
 * Robolectric tests of reading simulated FeliCa devices over NFC into the app's database.
 * attachFromMenu follows the user's path: NFC is switched on with the device, the attach screen is
 * opened from the NFC menu, and the touch is delivered to it as a new intent once it is listening.
 * Each test then checks the rows written to the main database with rows(), the screens started, or
 * AppState.receivedData. Other tests cover how the NFC receiver routes a touch, a pulse oximeter
 * being refused on attach, and the tag library's detector returning only measurements after a
 * given one.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.draratro.nfc.AndroidNfcTagManager;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.NfcTagDetector;
import com.draratro.nfc.NfcTagListener;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.pulseoximeter.PulseOximeter;
import com.draratro.nfc.pulseoximeter.PulseOximeterZsNs05Detector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.core.SessionState;
import app.device.IntentHolder;
import devices.felica.EtC215SThermometer;
import devices.felica.Gt1840Meter;
import devices.felica.FelicaCard;
import devices.felica.FelicaTouch;
import devices.felica.MsFr201GlucoseMeter;
import devices.felica.MtKt02Pedometer;
import devices.felica.ShadowFelicaNfcF;
import devices.felica.W520Thermometer;
import devices.felica.ZsNs05PulseOximeter;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * The FeliCa NfcF shadow is installed for every test, so tags built by FelicaTouch answer reads
 * from the simulated devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFelicaNfcF.class)
public class NfcAttachActivityTest {

    /**
     * Every device here uses this serial; it is stored as the hex digits "123456789A" seen in the
     * serial columns.
     */
    private static final byte[] SERIAL = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A};

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        assertTrue(AppState.openDatabases(context));
        // Cleared so that record counts read from receivedData come only from this test's touches.
        AppState.receivedData = null;
    }

    /**
     * Builds a local time daysAgo days back at hour:minute with zero seconds and milliseconds. For
     * example, at(1, 7, 15) is yesterday at 07:15:00.000.
     */
    private static Calendar at(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The user chooses "attach" in the NFC menu, then touches the device; returns the attach screen. */
    private NfcAttachActivity attachFromMenu(FelicaCard device) throws Exception {
        FelicaTouch.nfcOn(context, device);
        Main menu = Robolectric.buildActivity(Main.class).setup().get();
        menu.findViewById(ViewIds.attachViewId).performClick();
        Intent attach = shadowOf(menu).getNextStartedActivity();
        assertEquals(NfcAttachActivity.class.getName(), attach.getComponent().getClassName());
        // The started intent is passed to the builder as is, so the attach screen gets exactly the
        // extras the menu set.
        ActivityController<NfcAttachActivity> controller = Robolectric.buildActivity(NfcAttachActivity.class, attach).setup();
        FelicaTouch.awaitListening(controller.get());
        // The touch is delivered only after awaitListening returns, as a new intent to the screen
        // that is already running.
        controller.newIntent(FelicaTouch.touch(context, NfcAttachActivity.class, device));
        return controller.get();
    }

    /**
     * Returns the first column of every result row as a string, in query order; an empty result
     * gives an empty list.
     */
    private List<String> rows(String sql) {
        List<String> out = new ArrayList<>();
        Cursor c = AppState.mainDb.rawQuery(sql, null);
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        return out;
    }

    @Test
    public void pedometerTouchSavesItsDaysAndHoursAndShowsThem() throws Exception {
        MtKt02Pedometer pedometer = new MtKt02Pedometer(SERIAL, Calendar.getInstance());
        pedometer.addDay(at(0, 0, 0), 5000, 120000, 30, 1500250, 3500);
        pedometer.addDay(at(1, 0, 0), 8000, 200000, 45, 1800000, 5600);
        // The hourly entry at 09:00 is expected to be stored as ENTRY_TIME "0900", as checked
        // below.
        pedometer.addHour(at(0, 9, 0), 1200, 30000, 10, 60000, 800);

        NfcAttachActivity attach = attachFromMenu(pedometer);
        Intent shown = FelicaTouch.nextStarted(attach);
        assertNotNull(shown);
        assertEquals(NfcDataReceiveActivity.class.getName(), shown.getComponent().getClassName());

        // A first read takes today only; total calories arrive in thousandths of a kilocalorie.
        assertEquals(List.of("5000|1500.25"),
                rows("SELECT STEP || '|' || ACTIVITY FROM T_ACTIVITY_EXT_DAY_DT ORDER BY ENTRY_DATE DESC"));
        assertEquals(List.of("0900|1200|MT-KT02|123456789A"), rows(
                "SELECT ENTRY_TIME || '|' || STEP || '|' || SOURCE_DEVICE_NAME || '|' || SOURCE_DEVICE_SERIAL FROM T_ACTIVITY_EXT_DT"));

        NfcDataReceiveActivity received = Robolectric.buildActivity(NfcDataReceiveActivity.class, shown).setup().get();
        // One record received; the date view shows the device's name string, and the list holds
        // one row.
        assertEquals("1", ((TextView) received.findViewById(ViewIds.totalViewId)).getText().toString());
        assertEquals(context.getString(StringIds.nfc_device_mt_kt02),
                ((TextView) received.findViewById(ViewIds.dateViewId)).getText().toString());
        assertEquals(1, ((ListView) received.findViewById(ViewIds.listViewId)).getAdapter().getCount());
    }

    @Test
    public void w520TouchSavesTemperaturesAndTheirEvents() throws Exception {
        W520Thermometer thermometer = new W520Thermometer(SERIAL, Calendar.getInstance());
        // Flag 0x00020000 marks the measurement for a type 9 event.
        thermometer.addTemperature(at(0, 7, 30), 37800, 0, 0x00020000);
        // 36500 would be stored as 36.500; this older reading is not expected to be stored at all.
        thermometer.addTemperature(at(1, 7, 15), 36500, 0, 0);

        // With no earlier read stored, the newest measurement is taken.
        assertNotNull(FelicaTouch.nextStarted(attachFromMenu(thermometer)));

        // 37800 is stored as "37.800", so temperatures arrive in thousandths of a degree.
        assertEquals(List.of("37.800|ET-W520|123456789A"),
                rows("SELECT TEMP || '|' || SOURCE_DEVICE_NAME || '|' || SOURCE_DEVICE_SERIAL FROM T_VITAL_TEMP_DT"));
        // Only the flagged measurement produces an event row, with EVENT_KBN 9.
        assertEquals(List.of("9"), rows("SELECT EVENT_KBN FROM T_EVENT_DT"));
    }

    @Test
    public void etC215STouchTakesOnlyTheMeasurementsAfterTheLastOneRead() throws Exception {
        EtC215SThermometer thermometer = new EtC215SThermometer(SERIAL, Calendar.getInstance());
        // These values are in hundredths of a degree: 3650 is stored as "36.500" and 3710 as
        // "37.100".
        thermometer.addTemperature(1, 3650, at(1, 7, 0));
        thermometer.addTemperature(2, 3710, at(0, 7, 0));
        assertNotNull(FelicaTouch.nextStarted(attachFromMenu(thermometer)));
        // The first touch on this device reads both of its measurements.
        assertEquals(2, AppState.receivedData.getRecordCount());

        // The next touch names the newest measurement read, so only the later one comes.
        thermometer.addTemperature(3, 3820, at(0, 21, 0));
        assertNotNull(FelicaTouch.nextStarted(attachFromMenu(thermometer)));
        assertEquals(1, AppState.receivedData.getRecordCount());
        // Three rows after two touches: measurement 2 was not stored again, and 3820 became
        // "38.200".
        assertEquals(List.of("36.500", "37.100", "38.200"), rows("SELECT TEMP FROM T_VITAL_TEMP_DT ORDER BY TEMP"));
    }

    @Test
    public void glucoseMeterTouchSavesItsReadingsAsGlucoseRecords() throws Exception {
        MsFr201GlucoseMeter meter = new MsFr201GlucoseMeter(SERIAL, Calendar.getInstance(), 0);
        meter.addReading(at(0, 12, 10), 142, 4, 8);
        meter.addReading(at(0, 7, 5), 98, 0, 7);
        NfcAttachActivity attach = attachFromMenu(meter);
        // With no sequence stored yet, only the newest reading is taken.
        assertNotNull(FelicaTouch.nextStarted(attach));

        // Only the 12:10 reading of 142 is stored; the 07:05 reading of 98 is left out.
        assertEquals(List.of("142|1|FIT_123456789A0000008"),
                rows("SELECT GLUCOSE || '|' || SHOKUGO || '|' || SYNC_KEY_DATETIME FROM T_SMBG_DT"));
    }

    @Test
    public void theReceiverHandsGt1840TagsToTheMeterScreenAndOtherDevicesToTheAttachScreen() {
        // NFC is switched on with no device for this test; each touch passes its device
        // explicitly.
        FelicaTouch.nfcOn(context, null);
        // The attach request flag is set before each touch to the receiver.
        AppState.nfcAttachRequested = true;
        Gt1840Meter meter = new Gt1840Meter("1234567", "202601010000");
        NFCReceiverActivity receiver = Robolectric.buildActivity(NFCReceiverActivity.class,
                FelicaTouch.touch(context, NFCReceiverActivity.class, meter)).setup().get();
        // A GT1840 tag is routed to that meter's own attach screen, and the tech-discovered intent
        // is kept in SessionState.pendingIntent.
        assertEquals(jp.co.zendenor.android.DiabetesSmartToolCore.GT1840.NfcAttachActivity.class.getName(),
                shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());
        assertEquals(NfcAdapter.ACTION_TECH_DISCOVERED, SessionState.pendingIntent.getAction());

        AppState.nfcAttachRequested = true;
        Intent touch = FelicaTouch.touch(context, NFCReceiverActivity.class,
                new W520Thermometer(SERIAL, Calendar.getInstance()));
        receiver = Robolectric.buildActivity(NFCReceiverActivity.class, touch).setup().get();
        assertEquals(NfcAttachActivity.class.getName(), shadowOf(receiver).getNextStartedActivity().getComponent().getClassName());
        // The same intent object that reached the receiver is kept in IntentHolder for the attach
        // screen.
        assertEquals(touch, IntentHolder.intent);
    }

    @Test
    public void pulseOximeterIsRefusedAsAnUnsupportedDevice() throws Exception {
        ZsNs05PulseOximeter oximeter = new ZsNs05PulseOximeter(SERIAL, Calendar.getInstance());
        oximeter.addMeasurement(at(0, 8, 0), 975, 72, 1);
        attachFromMenu(oximeter);
        // The attach screen refuses this device with the nfc_error_b message instead of starting
        // the receive screen.
        assertEquals(context.getString(StringIds.nfc_error_b), FelicaTouch.nextDialogMessage().toString());
    }

    @Test
    public void aPulseOximeterReadAfterTheLastKnownMeasurementHandsEveryLaterOne() throws Exception {
        ZsNs05PulseOximeter oximeter = new ZsNs05PulseOximeter(SERIAL, Calendar.getInstance());
        oximeter.addMeasurement(at(0, 9, 0), 970, 70, 3);
        oximeter.addMeasurement(at(0, 8, 30), 975, 72, 2);
        oximeter.addMeasurement(at(0, 8, 0), 980, 74, 1);
        FelicaTouch.nfcOn(context, oximeter);
        // A plain activity is enough here, because the tag library is driven directly without the
        // app's screens.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Tag tag = FelicaTouch.touch(context, Activity.class, oximeter).getParcelableExtra(NfcAdapter.EXTRA_TAG);
        List<NfcTag> read = new ArrayList<>();
        new AndroidNfcTagManager(screen).readTag(tag,
                new NfcTagDetector[] {new PulseOximeterZsNs05Detector(1, 980, 74, at(0, 8, 0))}, new NfcTagListener() {
                    public void started() { }
                    public void stopped() { }
                    public void tagDetected(NfcTag t) { }
                    public void dataRead(NfcTag t) { read.add(t); }
                    public void errorOccurred(NfcTagException e) { }
                });
        // Only dataRead callbacks are collected; if none arrived, read.get(0) throws and the test
        // fails.
        assertEquals(2, ((PulseOximeter) read.get(0)).getPulseOximeterData().length);
    }
}
