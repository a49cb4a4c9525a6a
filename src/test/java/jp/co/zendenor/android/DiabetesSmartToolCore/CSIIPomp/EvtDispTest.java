/*
 * Checks that the event button of the pump records menu opens EvtDisp with its header shown and
 * only the day's pump events listed. Two events are saved for today at 08:00 with kinds 3 and 101,
 * and the list is expected to hold one of them, so the screen filters events by kind.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.EventRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class EvtDispTest {
    private Application app;

    /**
     * Sets the static AppState context and opens the databases before the test, which saveEvent
     * writes through.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /**
     * Saves an event dated today at 08:00 with the given kind and memo, with both sync timestamps
     * set to the current time; Calendar.MONTH counts from 0, hence the +1.
     */
    private static void saveEvent(int kind, String memo) {
        Calendar today = Calendar.getInstance();
        EventRecord event = new EventRecord();
        event.setYear(today.get(Calendar.YEAR));
        event.setMonth(today.get(Calendar.MONTH) + 1);
        event.setDay(today.get(Calendar.DAY_OF_MONTH));
        event.setHour(8);
        event.setMinute(0);
        event.setEventKbn(kind);
        event.setMemo(memo);
        event.setSyncEntDatetime(AppState.currentTimestamp());
        event.setSyncKeyDatetime(AppState.currentTimestamp());
        event.insertRecord(AppState.mainDb);
    }

    @Test
    public void pumpMenuOpensTheDaysPumpEventsUnderItsHeader() {
        saveEvent(3, "walk");
        saveEvent(101, "pump");

        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        // The menu is opened from the started intent without checking its class first.
        home.findViewById(ViewIds.bottom_layout).performClick();
        MenuDisp menu = Robolectric.buildActivity(MenuDisp.class, shadowOf(home).getNextStartedActivity()).setup().get();
        menu.findViewById(ViewIds.eventButton).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(EvtDisp.class.getName(), next.getComponent().getClassName());

        EvtDisp events = Robolectric.buildActivity(EvtDisp.class, next).setup().get();
        TextView header = events.findViewById(ViewIds.headerText);
        assertEquals(View.VISIBLE, header.getVisibility());
        // The header text must equal the "TXT_HEADER_STRING" extra the menu put in the intent.
        assertEquals(next.getStringExtra("TXT_HEADER_STRING"), header.getText().toString());
        // Two events were saved, but only one row is listed.
        assertEquals(1, ((ListView) events.findViewById(ViewIds.event_list)).getAdapter().getCount());
    }
}
