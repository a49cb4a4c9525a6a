/*
 * Runs a Libre scan end to end with a fake sensor. The ShadowSensorNfcV shadow, registered for
 * this class, is given the LibreSensor through its static field, and the scan reads from it. The
 * test enables NFC, turns on the preferences that show the sensor row and opens LibreMain from the
 * NFC menu. It then delivers a tag-discovered intent, waits for the success status, and checks the
 * shown glucose and the rows written to T_SMBG_LIBRE_DT.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.OpenLibre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import devices.libre.LibreSensor;
import devices.libre.ShadowSensorNfcV;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.nfc.Main;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSensorNfcV.class)
public class LibreMainTest {

    @Test
    public void aScannedSensorShowsItsGlucoseAndStoresItsHistory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        // openDatabases reports success; asserting it stops the test at once if the databases did
        // not open.
        assertTrue(AppState.openDatabases(context));
        // NFC is reported as present and the adapter as enabled, so the NFC screens find a usable
        // adapter.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("PrefControlModeGlu", true).putBoolean("PrefGluLibreData", true).commit();
        LibreSensor sensor = new LibreSensor(new byte[] {(byte) 0xE0, 0x07, 0, 0, 0x12, 0x34, 0x56, 0x78}, 600);
        // Sets one current reading of 120 and two history readings, 110 and 95; these are the
        // three values the table check expects.
        sensor.setCurrent(120);
        sensor.addHistory(110);
        sensor.addHistory(95);
        // The field is static, so it must be set before the scan reads from the sensor.
        ShadowSensorNfcV.sensor = sensor;

        // The NFC menu shows the sensor row when the Libre data is on.
        Main menu = Robolectric.buildActivity(Main.class).setup().get();
        // Tapping the row starts LibreMain; its intent is taken from the shadow and used to build
        // the screen under test.
        menu.findViewById(ViewIds.libreViewId).performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        ActivityController<LibreMain> controller = Robolectric.buildActivity(LibreMain.class, open).setup();

        // The mock tag carries the sensor's UID and the tech list 5, the NfcV technology number,
        // with one empty extras bundle.
        Tag tag = Tag.createMockTag(sensor.getUid(), new int[] {5}, new Bundle[] {new Bundle()}, 0L);
        // newIntent delivers the tag the way the system delivers it to a running activity.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        TextView status = controller.get().findViewById(ViewIds.statusText);
        String ok = context.getString(StringIds.scanOkMessage);
        // Polls up to 250 rounds of 20 ms, about 5 s, until the status shows the success text; if
        // it never does, the assertion below fails.
        for (int i = 0; i < 250 && !ok.contentEquals(status.getText()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(ok, status.getText().toString());
        // The expected text comes from the app's own formatter for 120, so the check follows
        // whatever format that helper uses.
        assertEquals(AppState.formatGlucoseValue(120f), ((TextView) controller.get().findViewById(ViewIds.glucoseText)).getText().toString());

        // Two history values (status 2 for the first, 3 for the last) and the current reading (101).
        List<String> rows = new ArrayList<>();
        // Ordering by STATUS_TYPE makes the expected list independent of insert order.
        Cursor c = AppState.mainDb.rawQuery("SELECT GLUCOSE || '|' || STATUS_TYPE FROM T_SMBG_LIBRE_DT ORDER BY STATUS_TYPE", null);
        while (c.moveToNext()) rows.add(c.getString(0));
        c.close();
        assertEquals(List.of("95|2", "110|3", "120|101"), rows);
    }
}
