/*
 * Checks GlucoseSeries, which turns stored sensor readings into a day's list of GlucoseRecord. A
 * finger-stick reading on the same day shifts the sensor values. Gaps of more than fifteen minutes
 * split the list into segments, marked in each record's status type.
 */
package app.glucose.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.LibreSmbgRecord;
import app.db.SmbgRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

@RunWith(RobolectricTestRunner.class)
public class GlucoseSeriesTest {

    private Context context;
    private int year, month, day;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        // Two days back from today. Calendar months run from 0, so 1 is added to get the 1-12
        // month the records store.
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DATE, -2);
        year = twoDaysAgo.get(Calendar.YEAR);
        month = twoDaysAgo.get(Calendar.MONTH) + 1;
        day = twoDaysAgo.get(Calendar.DATE);
    }

    /**
     * Inserts a sensor reading for the set-up day with status type 1 and serial SENSOR1.
     */
    private void libre(int hour, int minute, int glucose) {
        LibreSmbgRecord r = new LibreSmbgRecord();
        r.setYear(year); r.setMonth(month); r.setDay(day);
        r.setMeasHour(hour); r.setMeasMinute(minute);
        r.setGlucose(glucose);
        r.setStatusType(1);
        r.setSerialId("SENSOR1");
        r.insertRecord(AppState.mainDb);
    }

    @Test
    public void sensorReadingsAreShiftedOntoTheFingerStickReading() {
        assertTrue(AppState.openDatabases(context));
        libre(10, 0, 100);
        libre(10, 15, 110);
        SmbgRecord stick = new SmbgRecord();
        stick.setYear(year); stick.setMonth(month); stick.setDay(day);
        stick.setMeasHour(10); stick.setMeasMinute(15);
        stick.setGlucose(130);
        stick.insertRecord(AppState.mainDb);

        // Only the two sensor readings come back. The 10:15 stick value of 130 is 20 above the
        // sensor's 110, and the same offset moves the 10:00 value of 100 to 120.
        List<GlucoseRecord> series = new GlucoseSeries().getRecords(context, year, month, day);

        assertEquals(2, series.size());
        assertEquals(120f, series.get(0).getValue(), 0.01f);
        assertEquals(130f, series.get(1).getValue(), 0.01f);
        assertTrue(series.get(0).isFlagged() && series.get(1).isFlagged());
    }

    private static GlucoseRecord reading(int hour, int minute) {
        GlucoseRecord r = new GlucoseRecord();
        // Date as a yyyymmdd integer.
        r.setDateInt(20240503);
        r.setMeasHour(hour);
        r.setMeasMinute(minute);
        r.setSerialId("SENSOR1");
        r.setStatusType(1);
        return r;
    }

    @Test
    public void aGapOfMoreThanFifteenMinutesStartsANewSegment() {
        List<GlucoseRecord> list = new ArrayList<>();
        list.add(reading(10, 0));
        list.add(reading(10, 15));
        list.add(reading(11, 0));
        list.add(reading(11, 15));

        GlucoseSeries series = new GlucoseSeries();
        // 10:15 to 11:00 is 45 minutes, over the fifteen-minute limit, so the list splits into two
        // segments of two. The record closing the first segment gets type 3 and the one opening
        // the second gets type 2.
        series.assignSegmentTypes(list);

        assertEquals(2, series.filterByKind(list, 0).size());
        assertEquals(2, series.filterByKind(list, 1).size());
        assertEquals(3, list.get(1).getStatusType());
        assertEquals(2, list.get(2).getStatusType());
    }
}
