/*
 * Robolectric tests for the event list of one day. saveEvent writes EventRecord rows for a day,
 * hour and kind, using the current timestamp for both sync times. The first test opens EvtDisp2
 * from the home screen, checks how many events each day lists, steps back one day, and checks that
 * clicking an item starts EventInput with that event's fields. The second test opens the list with
 * nothing saved and expects only the empty message.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

import app.db.EventRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class EvtDisp2Test {
    private static final String PKG = "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /**
     * Month is stored one-based from Calendar's zero-based field, and the minute is always 0.
     */
    private static void saveEvent(Calendar day, int hour, int kind, String memo) {
        EventRecord event = new EventRecord();
        event.setYear(day.get(Calendar.YEAR));
        event.setMonth(day.get(Calendar.MONTH) + 1);
        event.setDay(day.get(Calendar.DAY_OF_MONTH));
        event.setHour(hour);
        event.setMinute(0);
        event.setEventKbn(kind);
        event.setMemo(memo);
        event.setSyncEntDatetime(AppState.currentTimestamp());
        event.setSyncKeyDatetime(AppState.currentTimestamp());
        event.insertRecord(AppState.mainDb);
    }

    @Test
    public void eventListShowsTheDaysEventsMovesByDayAndOpensAnEventForEditing() {
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        saveEvent(today, 7, 3, "walk");
        saveEvent(today, 12, 4, "sick");
        // Kind 101 is expected to be left out of the list, so today shows 2 of its 3 events.
        saveEvent(today, 13, 101, "kept out of the list");
        saveEvent(yesterday, 9, 3, "swim");
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();

        home.findViewById(ViewIds.evt_disp_button).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(PKG + "EvtDisp2", opened.getComponent().getClassName());
        EvtDisp2 events = Robolectric.buildActivity(EvtDisp2.class, opened).setup().get();

        ListView list = events.findViewById(ViewIds.event_list);
        assertEquals(2, list.getAdapter().getCount());

        events.findViewById(ViewIds.prev_day_button).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // The row view is built from the adapter and passed with position 0 and id 0 to
        // performItemClick, which calls the list's item-click listener.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);

        Intent edit = shadowOf(events).getNextStartedActivity();
        assertEquals(PKG + "EventInput", edit.getComponent().getClassName());
        assertEquals(3, edit.getIntExtra("EVENT_KBN", 0));
        assertEquals("swim", edit.getStringExtra("Memo"));
        // The intent carrying yesterday's day shows that the list moved back one day before the
        // click.
        assertEquals(yesterday.get(Calendar.DAY_OF_MONTH), edit.getIntExtra("MeasDay", 0));
    }

    @Test
    public void aDayWithoutEventsShowsTheEmptyNote() {
        // Started by class name with no extras; this test saves no events, so the shown day is
        // empty.
        Intent start = new Intent(Intent.ACTION_MAIN).setClassName(app, PKG + "EvtDisp2");
        EvtDisp2 events = Robolectric.buildActivity(EvtDisp2.class, start).setup().get();

        assertEquals(View.VISIBLE, events.findViewById(ViewIds.empty_message).getVisibility());
        assertEquals(View.GONE, events.findViewById(ViewIds.event_list).getVisibility());
    }
}
