/*
 * Robolectric tests for the home screen MainSMBG. The first test stores SMBG readings and checks
 * the latest value, the average and the three-day graph. Others check that rows on each footer
 * page start the expected screens, that the footer mode buttons show and hide rows, and that the
 * Libre row appears when NFC and two preferences are set. The helper opened clicks a view and
 * returns the class name of the activity that click started.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.SmbgRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DmNote.MainActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MainSMBGTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /**
     * Stores one reading on the given day at hour:05, with no sync timestamps set.
     */
    private static void saveReading(Calendar day, int hour, int glucose) {
        SmbgRecord reading = new SmbgRecord();
        reading.setYear(day.get(Calendar.YEAR));
        reading.setMonth(day.get(Calendar.MONTH) + 1);
        reading.setDay(day.get(Calendar.DAY_OF_MONTH));
        reading.setMeasHour(hour);
        reading.setMeasMinute(5);
        reading.setGlucose(glucose);
        reading.insertRecord(AppState.mainDb);
    }

    @Test
    public void homeShowsTheSavedReadingsInTheSummaryAndTheLastThreeDaysInTheGraph() {
        Calendar day = Calendar.getInstance();
        // One reading of 123 today at 0:05 and one of 131 exactly three days earlier at the same
        // time.
        saveReading(day, 0, 123);
        day.add(Calendar.DATE, -3);
        saveReading(day, 0, 131);
        // top sections: glucose summary (2) and three-day graph (4)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PrefTopGraph", 6).commit();

        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();

        // The latest value is today's 123.
        assertEquals("123", ((TextView) home.findViewById(ViewIds.latestGlucoseText)).getText().toString());
        // Both readings count toward the average: (123 + 131) / 2 = 254 / 2 = 127.
        assertEquals("127", ((TextView) home.findViewById(ViewIds.weekAverageText)).getText().toString());
        // A drawable in the right graph image shows that the graph section was drawn.
        assertNotNull(((ImageView) home.findViewById(ViewIds.graphRightImage)).getDrawable());
        // the reading of three days ago is before the graph's three days
        assertEquals(1, home.day3Graph.graphPoints.size());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only the activity
     * started by its own click.
     */
    private static String opened(android.app.Activity screen, int row) {
        screen.findViewById(row).performClick();
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void memoAndRecordsRowsOpenTheMemoEntryAndTheMemoList() {
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();

        assertEquals(MemoInput.class.getName(), opened(home, ViewIds.record_button));
        assertEquals(MemoDisp.class.getName(), opened(home, ViewIds.data_disp_button));
    }

    @Test
    public void footerListAndGraphButtonsShowTheirPagesRows() {
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();

        // The second mode button shows the history row and hides the graph row; isShown is false
        // if the view or any parent is hidden.
        home.findViewById(ViewIds.secondModeButton).performClick();
        assertTrue(home.findViewById(ViewIds.history_button).isShown());
        assertFalse(home.findViewById(ViewIds.hendou_graph_button).isShown());
        assertEquals(MainActivity.class.getName(), opened(home, ViewIds.history_button));

        // The third mode button reverses this: the graph row is shown and the glucose input row is
        // hidden.
        home.findViewById(ViewIds.thirdModeButton).performClick();
        assertTrue(home.findViewById(ViewIds.hendou_graph_button).isShown());
        assertFalse(home.findViewById(ViewIds.glu_input_button).isShown());
        assertEquals(GraphHendouDisp01.class.getName(), opened(home, ViewIds.hendou_graph_button));
    }

    @Test
    public void listPagesMoreAndReportRowsOpenTheirMenusWhoseTilesOpenTheirScreens() {
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        home.findViewById(ViewIds.secondModeButton).performClick();
        assertTrue(home.findViewById(ViewIds.optional_disp_button).isShown());
        assertTrue(home.findViewById(ViewIds.report_button).isShown());

        // The More row opens DispSelect, and that menu's glucose tile opens GluDisp2.
        home.findViewById(ViewIds.optional_disp_button).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(DispSelect.class.getName(), more.getComponent().getClassName());
        DispSelect menu = Robolectric.buildActivity(DispSelect.class, more).setup().get();
        assertEquals(GluDisp2.class.getName(), opened(menu, ViewIds.GLU_DISP_BUTTON));

        // The report row opens OutputSelect, its PDF tile starts GluPdfOut, and that screen shows
        // its next button once it is built.
        home.findViewById(ViewIds.report_button).performClick();
        Intent choice = shadowOf(home).getNextStartedActivity();
        assertEquals(OutputSelect.class.getName(), choice.getComponent().getClassName());
        OutputSelect output = Robolectric.buildActivity(OutputSelect.class, choice).setup().get();
        output.findViewById(ViewIds.pdfButtonLayout).performClick();
        Intent pdf = shadowOf(output).getNextStartedActivity();
        assertEquals(GluPdfOut.class.getName(), pdf.getComponent().getClassName());
        GluPdfOut pdfOut = Robolectric.buildActivity(GluPdfOut.class, pdf).setup().get();
        assertTrue(pdfOut.findViewById(ViewIds.nextButton).isShown());
    }

    @Test
    public void libreUsersHomeShowsTheLibreReadRow() {
        // The device is made to report NFC, and both preferences are set, before the home screen
        // is built.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("PrefControlModeGlu", true).putBoolean("PrefGluLibreData", true).commit();

        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();

        assertTrue(home.findViewById(ViewIds.libre_read_button).isShown());
    }
}
