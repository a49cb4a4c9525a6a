/*
 * Checks that the pump's bolus, stop and temporary basal lists opened from DailyGraphAddMeasMenu
 * show only the day the menu was opened for. setUp opens the databases on the Robolectric
 * application, saves a CSII display setting and moves day back two days. menu() passes day to the
 * menu as year, month and day extras, and saveBolus stores records on chosen dates. Each test
 * clicks a menu button, takes the started intent from the shadow and builds the list activity from
 * that intent, so the list gets whatever the menu put in it.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.BolusRecord;
import app.db.MetaSetting;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.DailyGraphAddMeasMenu;

/** The pump's day lists, opened from the daily graph's add-record menu for one day. */
@RunWith(RobolectricTestRunner.class)
public class PumpDayListsTest {

    /**
     * The date under test. setUp sets it to two days before today, so the day after it, used in
     * the first test for a bolus that must stay off the list, is still in the past.
     */
    private final Calendar day = Calendar.getInstance();

    /**
     * The CSII setting is loaded, changed and written back before any screen is built. With it
     * saved, the first test expects the menu's insulin layout to be visible. The assert makes
     * setup fail if the databases do not open.
     */
    @Before
    public void setUp() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        app.sync.DbHelper.resetInstance();
        assertTrue(AppState.openDatabases(AppState.appContext));
        MetaSetting meta = new MetaSetting();
        meta.loadFromDb();
        meta.setCsiiDispKbn(1);
        meta.update(AppState.metaDb);
        day.add(Calendar.DATE, -2);
    }

    /** The add-record menu for `day`, as the daily graph opens it. */
    private DailyGraphAddMeasMenu menu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyGraphAddMeasMenu.class);
        // Calendar months start at 0, so one is added, as saveBolus does, to keep the extras and
        // the stored records on the same numbering.
        intent.putExtra("MeasYear", day.get(Calendar.YEAR));
        intent.putExtra("MeasMonth", day.get(Calendar.MONTH) + 1);
        intent.putExtra("MeasDay", day.get(Calendar.DAY_OF_MONTH));
        return Robolectric.buildActivity(DailyGraphAddMeasMenu.class, intent).setup().get();
    }

    /**
     * Stores one bolus at hour:00 on the date held by at, with a time length of 30. Only at's date
     * fields are read, so a calendar moved by a day gives a record on another date.
     */
    private static void saveBolus(Calendar at, int hour, double normal) {
        BolusRecord rec = new BolusRecord();
        rec.setYear(at.get(Calendar.YEAR));
        rec.setMonth(at.get(Calendar.MONTH) + 1);
        rec.setDay(at.get(Calendar.DAY_OF_MONTH));
        rec.setMeasHour(hour);
        rec.setMeasMinute(0);
        rec.setNormalValue(normal);
        rec.setTimeLength(30);
        rec.insert(AppState.mainDb);
    }

    @Test
    public void bolusListShowsTheBolusesOfTheMenusDayOnly() {
        saveBolus(day, 8, 4.0);
        saveBolus(day, 19, 6.0);
        // Cloned so that moving it a day leaves day unchanged, since menu() reads day afterwards.
        Calendar other = (Calendar) day.clone();
        other.add(Calendar.DATE, 1);
        saveBolus(other, 8, 2.0);

        DailyGraphAddMeasMenu menu = menu();
        assertEquals(View.VISIBLE, menu.findViewById(ViewIds.layoutGluInsulin).getVisibility());
        menu.findViewById(ViewIds.btnBolusDtList).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(BolusDtListYMD.class.getName(), next.getComponent().getClassName());

        BolusDtListYMD list = Robolectric.buildActivity(BolusDtListYMD.class, next).setup().get();
        ListView rows = list.findViewById(ViewIds.dataList);
        // Two rows, the 08:00 and 19:00 boluses of day; the bolus saved on the following day is
        // not counted.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(View.GONE, list.findViewById(ViewIds.emptyLayout).getVisibility());
    }

    @Test
    public void stopAndTemporaryBasalListsOpenOnTheMenusDayAndShowItEmpty() {
        DailyGraphAddMeasMenu menu = menu();
        menu.findViewById(ViewIds.btnPompStopList).performClick();
        Intent stops = shadowOf(menu).getNextStartedActivity();
        assertEquals(PompStopDtListYMD.class.getName(), stops.getComponent().getClassName());
        PompStopDtListYMD stopList = Robolectric.buildActivity(PompStopDtListYMD.class, stops).setup().get();
        // No records are saved in this test, so the list is expected to show its empty view.
        assertEquals(View.VISIBLE, stopList.findViewById(ViewIds.emptyLayout).getVisibility());

        // The same menu is clicked again. getNextStartedActivity removes each intent it returns,
        // so temps is the basal list's intent and not the stop list's.
        menu.findViewById(ViewIds.btnBasalTempList).performClick();
        Intent temps = shadowOf(menu).getNextStartedActivity();
        assertEquals(BasalDtTempListYMD.class.getName(), temps.getComponent().getClassName());
        BasalDtTempListYMD tempList = Robolectric.buildActivity(BasalDtTempListYMD.class, temps).setup().get();
        assertEquals(View.VISIBLE, tempList.findViewById(ViewIds.EMPTY_VIEW).getVisibility());
    }
}
