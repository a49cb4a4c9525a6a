/*
 * Drives the USB attach flow end to end under Robolectric. Each test plugs a meter object in
 * through ShadowHidConnection and lets HIDAttachActivity route the attach intent by product ID,
 * then opens the receive screen it started. The receive screens download in the background, so the
 * tests poll with waitFor until the screen's result list has the expected row count. They then
 * check the rows saved in the main database and the latest sequence number kept for the meter. The
 * reset tests attach twice with the same serial number and check that the second, renumbered
 * download still arrives.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT1830;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;

import app.clock.SerialUtil;
import app.db.MeterRecord;
import app.meter.MeterUtil;
import app.db.SmbgRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.GT7120.GT7120GluReceiveActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import usbmeter.FramedGlucoseMeter;
import usbmeter.TextGlucoseMeter;
import usbmeter.UsbHidMeter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHidConnection.class)
public class HIDAttachActivityTest {
    /**
     * Robolectric's application, whose shadow records the activities HIDAttachActivity starts, so
     * attach can read back the routed intent.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Plugs the meter in as the system does (the attach intent) and opens the screen it routes to. */
    private Activity attach(UsbHidMeter meter, int productId, Class<?> expected) {
        Intent plugged = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra("device", ShadowHidConnection.plugIn(meter, productId));
        // setup runs the attach activity through its lifecycle; its routing choice is seen only
        // through the next started intent, and the assert below fails if it opened another screen.
        Robolectric.buildActivity(HIDAttachActivity.class, plugged).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The routed screen is built from the very intent HIDAttachActivity sent, so it gets
        // whatever extras were passed on, and setup starts its download.
        return (Activity) Robolectric.buildActivity(expected.asSubclass(Activity.class), next).setup().get();
    }

    /**
     * Polls up to 200 times, sleeping 50 ms and then running the main looper's queued work, which
     * is where the background download posts its results; that is about 10 s in all. It returns
     * quietly on timeout, so the assertions that follow report the failure.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Before results arrive the list has no adapter, which counts as 0 rows.
     */
    private static int listed(Activity screen) {
        ListView list = screen.findViewById(ViewIds.result_list);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void meterTextWithZeroPaddingIsDecodedWhole() {
        // The seven bytes end in three zero bytes that must not become part of the text, so only
        // the four characters before them come back.
        assertEquals("R|0A", SerialUtil.decodeAscii(new byte[] { 'R', '|', '0', 'A', 0, 0, 0 }));
    }

    @Test
    public void gt1830ReadingsAreDownloadedSavedAndListed() throws Exception {
        FramedGlucoseMeter meter = new FramedGlucoseMeter();
        meter.addRecord(95, 2026, 1, 1, 7, 30, 1);
        meter.addRecord(132, 2026, 1, 2, 8, 15, 2);
        final Activity screen = attach(meter, 21, GluReceiveActivity.class);
        waitFor(() -> listed(screen) == 2);

        SmbgRecord saved = new SmbgRecord();
        // The sync key is the serial number padded to 7 characters followed by the record number
        // padded to 10; "0002" picks the second reading, the 132 taken at 8:15.
        assertTrue(saved.loadBySyncKey(AppState.mainDb, SerialUtil.padLeft(meter.serialNo, 7) + SerialUtil.padLeft("0002", 10)));
        assertEquals(132, saved.getGlucose());
        assertEquals(8, saved.getMeasHour());
        // Two records downloaded leave 2 as the latest sequence number stored for this product
        // code and serial number.
        assertEquals(2, new MeterRecord().getLatestSequenceNo(meter.productCode, meter.serialNo));
        assertEquals(2, listed(screen));
    }

    @Test
    public void gt1830ReadingsTakenAfterTheMeterWasResetAreDownloaded() throws Exception {
        FramedGlucoseMeter before = new FramedGlucoseMeter();
        before.serialNo = "1830001";
        before.addRecord(95, 2026, 1, 1, 7, 30, 1);
        before.addRecord(132, 2026, 1, 2, 8, 15, 2);
        final Activity first = attach(before, 21, GluReceiveActivity.class);
        waitFor(() -> listed(first) == 2);
        // the same meter after a reset numbers its readings from 1 again
        FramedGlucoseMeter after = new FramedGlucoseMeter();
        // Same serial number as the first meter, so the latest sequence number of 2 stored by the
        // first download applies to it.
        after.serialNo = before.serialNo;
        after.addRecord(140, 2026, 1, 5, 12, 0, 3);
        final Activity second = attach(after, 21, GluReceiveActivity.class);
        waitFor(() -> listed(second) == 1);

        assertEquals(1, listed(second));
        // The stored latest sequence number goes back down from 2 to the renumbered meter's 1, and
        // its single reading is listed even though 1 is below the stored 2.
        assertEquals(1, new MeterRecord().getLatestSequenceNo(after.productCode, after.serialNo));
    }

    @Test
    public void gt7120ReadingsAreDownloadedSavedAndListed() throws Exception {
        TextGlucoseMeter meter = new TextGlucoseMeter();
        meter.addRecord(101, 2026, 2, 3, 6, 45);
        meter.addRecord(180, 2026, 2, 3, 12, 10);
        final Activity screen = attach(meter, 20, GT7120GluReceiveActivity.class);
        waitFor(() -> listed(screen) == 2);

        SmbgRecord saved = new SmbgRecord();
        // GT-7120 keys carry the reading's time where GT-1830 keys carry a record number:
        // 2026-02-03 12:10 becomes 26, 02, 03 and 1210, so this key finds the 180 reading.
        assertTrue(saved.loadBySyncKey(AppState.mainDb, SerialUtil.padLeft(meter.serialNo, 7) + "2602031210"));
        assertEquals(180, saved.getGlucose());
        assertEquals(2, listed(screen));
    }

    @Test
    public void gt7510ReadingsAreDownloadedSavedAndListed() throws Exception {
        FramedGlucoseMeter meter = new FramedGlucoseMeter();
        meter.productCode = "GT-7510";
        meter.addRecord(210, 2026, 3, 4, 19, 5, 5);
        // Product ID 34 must route to the GT7510 package's receive screen, which has the same
        // simple name as the GT1830 one, hence the full name.
        final Activity screen = attach(meter, 34, jp.co.zendenor.android.DiabetesSmartToolCore.GT7510.GluReceiveActivity.class);
        waitFor(() -> listed(screen) == 1);

        SmbgRecord saved = new SmbgRecord();
        // GT-7510 records are keyed by product code, serial number and sample number.
        assertTrue(saved.loadBySyncKey(AppState.mainDb, MeterUtil.padLeftZeros(meter.productCode, 5)
                + MeterUtil.padLeftZeros(meter.serialNo, 7) + MeterUtil.padLeftZeros("0001", 5)));
        assertEquals(210, saved.getGlucose());
        assertEquals(1, new MeterRecord().getLatestSequenceNo(meter.productCode, meter.serialNo));
        // the result reads right for a single reading
        assertEquals("Readings received: 1.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void gt7510ReadingsTakenAfterTheMeterWasResetAreDownloaded() throws Exception {
        FramedGlucoseMeter before = new FramedGlucoseMeter();
        before.productCode = "GT-7510";
        before.serialNo = "7510001";
        before.addRecord(110, 2026, 3, 1, 7, 0, 1);
        before.addRecord(120, 2026, 3, 2, 7, 0, 1);
        final Activity first = attach(before, 34, jp.co.zendenor.android.DiabetesSmartToolCore.GT7510.GluReceiveActivity.class);
        waitFor(() -> listed(first) == 2);
        // the same meter after a reset numbers its readings from 1 again
        FramedGlucoseMeter after = new FramedGlucoseMeter();
        after.productCode = "GT-7510";
        after.serialNo = before.serialNo;
        after.addRecord(210, 2026, 3, 4, 19, 5, 5);
        final Activity second = attach(after, 34, jp.co.zendenor.android.DiabetesSmartToolCore.GT7510.GluReceiveActivity.class);
        waitFor(() -> listed(second) == 1);

        assertEquals(1, listed(second));
        // As with the GT-1830, the stored latest sequence number follows the reset meter back down
        // to 1.
        assertEquals(1, new MeterRecord().getLatestSequenceNo(after.productCode, after.serialNo));
    }
}
