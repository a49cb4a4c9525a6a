package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.db.BolusRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/** The pump's one-day graph, started directly (nothing in the app opens it) over a reading and a bolus saved for today. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphDisp01LandCsiiTest {

    @Before
    public void setUp() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        app.sync.DbHelper.resetInstance();
        assertTrue(AppState.openDatabases(AppState.appContext));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void drawsTheDaysBolusAsATouchMarkAndItsTotal() {
        Calendar today = Calendar.getInstance();
        NotebookGraphsTest.saveReading(today, 8, 150);
        BolusRecord bolus = new BolusRecord();
        bolus.setYear(today.get(Calendar.YEAR));
        bolus.setMonth(today.get(Calendar.MONTH) + 1);
        bolus.setDay(today.get(Calendar.DAY_OF_MONTH));
        bolus.setMeasHour(12);
        bolus.setMeasMinute(0);
        bolus.setNormalValue(2.5);
        bolus.insert(AppState.mainDb);
        ArrayList<BolusRecord> saved = new ArrayList<>();
        bolus.loadDayRecords(saved);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GraphDisp01_Land_CSII.class);
        intent.putExtra("YEAR", today.get(Calendar.YEAR));
        intent.putExtra("MONTH", today.get(Calendar.MONTH) + 1);
        intent.putExtra("DAY", today.get(Calendar.DAY_OF_MONTH));
        GraphDisp01_Land_CSII graph = Robolectric.buildActivity(GraphDisp01_Land_CSII.class, intent).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();

        // the whole day was drawn: a failure part way shows an "Exception" toast
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, graph.barRects.size());
        DailyGraphActivity.BitmapItem mark = null;
        for (DailyGraphActivity.BitmapItem item : graph.bitmapItems) {
            if (item.thirdValueIndex == saved.get(0).getRecordId()) mark = item;
        }
        assertNotNull(mark);
        // the mark is centred on 12:00, the middle of the day's axis
        assertEquals(graph.density2 + graph.graphWidth / 2, (mark.left + mark.right) / 2, 1f);
        assertTrue(graph.titleView.getText().toString().contains("bolus 2.500 U"));
    }
}
