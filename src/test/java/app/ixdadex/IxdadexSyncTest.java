/*
 * Feeds VitalData readings from blood pressure, scale and thermometer models into IxdadexSync and
 * reads the resulting rows back from the vital tables. The helpers build readings for serial SN1
 * with one time in every time slot, so each test controls the minute a reading falls on. Readings
 * of the same minute merge into one row. A later temperature fetch is checked against the stored
 * rows for that serial.
 */
package app.ixdadex;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.ixdadex.healthcare.omoron_connect.wrapper.VitalData;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

@RunWith(RobolectricTestRunner.class)
public class IxdadexSyncTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        app.sync.DbHelper.resetInstance();
        AppState.openDatabases(context);
    }

    private static VitalData reading(int indexId, long time, int value) {
        // The index id picks the measurement. Here 1, 2 and 3 end up as BLOOD_H, BLOOD_L and
        // PULSE, and 257 and 259 as WEIGHT and BODY_FAT.
        return new VitalData("HEM-7600T", indexId, "SN1", 3, time, time, time, time, value, 0, 0, "+09:00", null);
    }

    private static VitalData temperature(long time, int tenths) {
        // Temperature values are given in tenths, so 365 stands for 36.5 degrees.
        return new VitalData("MC-6800B-J", 4865, "SN1", 3, time, time, time, time, tenths, -1, 0, "+09:00", null);
    }

    @Test
    public void bloodPressureReadingsOfOneMinuteBecomeOneRow() {
        Calendar at = Calendar.getInstance();
        // Calendar months start at 0. The 15 seconds are dropped, and the row keeps 7:30.
        at.set(2024, Calendar.MAY, 3, 7, 30, 15);
        long time = at.getTimeInMillis();
        ArrayList<VitalData> list = new ArrayList<>();
        list.add(reading(1, time, 128));
        list.add(reading(2, time, 82));
        list.add(reading(3, time, 70));

        IxdadexSync.syncBloodPressure(context, list);

        Cursor c = AppState.mainDb.rawQuery("SELECT YEAR, MONTH, DAY, HOUR, MINUTE, BLOOD_H, BLOOD_L, PULSE, ENTRY_KBN, SOURCE_DEVICE_SERIAL FROM T_VITAL_BLOOD_DT WHERE DELETE_FLG = 0", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("2024/5/3 7:30", c.getInt(0) + "/" + c.getInt(1) + "/" + c.getInt(2) + " " + c.getInt(3) + ":" + c.getInt(4));
        assertEquals(128, c.getInt(5));
        assertEquals(82, c.getInt(6));
        assertEquals(70, c.getInt(7));
        assertEquals(1, c.getInt(8));
        assertEquals("SN1", c.getString(9));
        c.close();
    }

    @Test
    public void weightOnlyReadingLeavesBodyFatEmptyUntilTheMinutesBodyFatArrives() {
        Calendar at = Calendar.getInstance();
        at.set(2024, Calendar.NOVEMBER, 13, 7, 30, 15);
        ArrayList<VitalData> list = new ArrayList<>();
        list.add(reading(257, at.getTimeInMillis(), 64));
        IxdadexSync.syncWeight(context, list);
        // BODY_FAT is an empty string rather than NULL, since a NULL would print as null here. The
        // later body-fat reading of the same minute then fills that same row instead of adding a
        // new one.
        assertEquals("64.0,;", weightRows());
        list.set(0, reading(259, at.getTimeInMillis(), 22));
        IxdadexSync.syncWeight(context, list);
        assertEquals("64.0,22;", weightRows());
    }

    private static String weightRows() {
        Cursor c = AppState.mainDb.rawQuery("SELECT WEIGHT, BODY_FAT FROM T_VITAL_WEIGHT_DT WHERE DELETE_FLG = 0", null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getString(0)).append(',').append(c.getString(1)).append(';');
        }
        c.close();
        return rows.toString();
    }

    @Test
    public void storedTemperatureWithNoReadingIsMarkedDeleted() {
        Calendar at = Calendar.getInstance();
        at.set(2024, Calendar.MAY, 3, 10, 0, 0);
        long ten = at.getTimeInMillis();
        long minute = 60 * 1000L;
        ArrayList<VitalData> stored = new ArrayList<>();
        stored.add(temperature(ten, 365));
        stored.add(temperature(ten + 30 * minute, 368));
        IxdadexSync.syncTemperature(context, stored);

        // the 10:15 and 10:45 readings have no stored row; the stored 10:30 row has no reading
        ArrayList<VitalData> fetched = new ArrayList<>();
        fetched.add(temperature(ten, 365));
        fetched.add(temperature(ten + 15 * minute, 366));
        fetched.add(temperature(ten + 45 * minute, 367));
        // Fetched readings from 9:00 on are compared with SN1's stored rows. Afterwards the query
        // finds only the 10:00 row, so the readings without a stored row add nothing.
        IxdadexSync.updateTempDeviceNames(context, "SN1", ten - 60 * minute, fetched);

        Cursor c = AppState.mainDb.rawQuery("SELECT MINUTE FROM T_VITAL_TEMP_DT WHERE SOURCE_DEVICE_SERIAL = 'SN1' ORDER BY MINUTE", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }

    @Test
    public void measurementTakesItsExponentAndNonPositiveValuesAreDropped() {
        // applyExponent shifts the decimal point by the exponent, so 365 with -1 gives 36.5. It
        // returns an empty string for zero or negative input.
        assertEquals("36.5", IxdadexSync.applyExponent("365", -1));
        assertEquals("72", IxdadexSync.applyExponent("72", 0));
        assertEquals("", IxdadexSync.applyExponent("0", -1));
        assertEquals("", IxdadexSync.applyExponent("-5", 0));
        // Known model names map to type codes, and an unknown name gives -999.
        assertEquals(0, IxdadexSync.deviceTypeCode("HEM-7600T"));
        assertEquals(5, IxdadexSync.deviceTypeCode("MC-6800B-J"));
        assertEquals(-999, IxdadexSync.deviceTypeCode("XYZ-1"));
    }
}
