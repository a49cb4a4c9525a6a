/*
 * Tests the walk meter screens: the main screen with its day graph and help, the steps graph
 * opened from the vital tab, the second day list and the input help. Native graphics mode makes
 * the graphs draw real pixels, which draw and changed from VitalGraphTest render and compare.
 * setUp makes AsyncTask work run at once on the calling thread, so data has loaded before
 * assertions; tearDown undoes it. countSteps writes an hourly row for today through WalkDbManager,
 * the way the step counter stores counts.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter;

import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalGraphTest.changed;
import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalGraphTest.draw;
import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalInputTest.fromVitalTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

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

import app.sync.DbHelper;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/** The walk screens: the walk meter's main screen with its graphs and help, the steps graph and the second list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalkScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        // Closes the static walk database helper so this test opens its own file.
        DbHelper.closeAll();
        // Runnable::run runs each AsyncTask's work on the calling thread, so loading has finished
        // when setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Restores the default executor so other test classes get normal AsyncTask behaviour.
        ShadowPausedAsyncTask.reset();
    }

    static String today() {
        // %<t reuses the same Calendar for month and day, giving yyyyMMdd.
        return String.format("%tY%<tm%<td", Calendar.getInstance());
    }

    /** An hour of counted steps, as the widget's step service writes it. */
    static void countSteps(String hour, long steps) {
        // hour is four digits, hours then minutes, as in "0100" below.
        WalkRecord row = new WalkRecord();
        row.setEntryDate(today());
        row.setEntryTime(hour);
        row.setWalkValue(steps);
        new WalkDbManager(AppState.appContext).addWalkData(row);
    }

    @Test
    public void walkMeterShowsTodaysStepsAndDrawsThemByHour() {
        Intent open = new Intent(app, MainActivity.class);
        countSteps("0100", 1200);
        countSteps("0200", 800);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // The two hourly rows add up to 1200 + 800 = 2000.
        assertEquals("2000", ((TextView) main.findViewById(ViewIds.total_steps_text)).getText().toString());

        main.findViewById(ViewIds.day_graph_button).performClick();
        Intent day = shadowOf(main).getNextStartedActivity();
        assertEquals(GraphDayActivity.class.getName(), day.getComponent().getClassName());
        Bitmap drawn = draw(GraphDayActivity.class, day, ViewIds.graphImage);
        // Deleting all walk rows and redrawing the same intent must change the image, so the first
        // drawing did show the steps.
        new WalkDbManager(app).execRaw("DELETE FROM T_WALK_DATA");
        assertTrue(changed(draw(GraphDayActivity.class, day, ViewIds.graphImage), drawn) > 20);

        main.findViewById(ViewIds.help_button).performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The help screen only has to start without failing.
        Robolectric.buildActivity(HelpActivity.class, help).setup();
    }

    @Test
    public void dayGraphScaleFitsAnHourOfManySteps() {
        countSteps("0900", 5000);
        Bitmap day = draw(GraphDayActivity.class, new Intent(app, GraphDayActivity.class), ViewIds.graphImage);
        // inside the 9 o'clock column, a tenth of the plot height below its top: above a bar that fits
        assertEquals(Color.WHITE, day.getPixel((int) (day.getWidth() * (0.1f + 0.83f * 9.5f / 24)), (int) (day.getHeight() * 0.182f)));
    }

    @Test
    public void stepsGraphDrawsTodaysSteps() {
        // The vital tab's panel intent must name GraphJikeiActivity.
        Intent open = fromVitalTab(ViewIds.walkJikeiGraphPanel);
        assertEquals(GraphJikeiActivity.class.getName(), open.getComponent().getClassName());
        Bitmap empty = draw(GraphJikeiActivity.class, open, ViewIds.imgGraph);
        countSteps("0900", 6500);
        assertTrue(changed(empty, draw(GraphJikeiActivity.class, open, ViewIds.imgGraph)) > 20);
    }

    @Test
    public void secondListShowsTheDaysStepsAndOpensTheDay() {
        WalkRecord day = new WalkRecord();
        day.setEntryDate(today());
        day.setWalkValue(7300);
        // replaceWalkData2 stores a whole day's total with no hour, which the second list shows as
        // one row.
        new WalkDbManager(app).replaceWalkData2(day);
        WalkDisp2 list = Robolectric.buildActivity(WalkDisp2.class).setup().get();
        ListView rows = list.findViewById(ViewIds.walkList);
        assertEquals(1, rows.getCount());
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(WalkInput.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inputHelpExplainsTheChosenSource() {
        WalkInputHelp help = Robolectric.buildActivity(WalkInputHelp.class).setup().get();
        assertEquals(app.getString(StringIds.helpTextDefault), ((TextView) help.findViewById(ViewIds.helpText)).getText().toString());
        // Value 1 selects imported steps, and the help switches to the text explaining that
        // source.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PrefActivityDisp", 1).commit();
        help = Robolectric.buildActivity(WalkInputHelp.class).setup().get();
        assertEquals(app.getString(StringIds.helpTextExternal), ((TextView) help.findViewById(ViewIds.helpText)).getText().toString());
    }
}
