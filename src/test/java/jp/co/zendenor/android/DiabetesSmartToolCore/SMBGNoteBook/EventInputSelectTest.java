/*
 * Robolectric test that clicking the second event-kind layout on the event selection screen starts
 * EventInput with EVENT_KBN set to 2. setUp points AppState at the test application and opens its
 * databases first.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class EventInputSelectTest {

    @Before
    public void setUp() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        AppState.openDatabases(AppState.appContext);
    }

    @Test
    public void eventKindOpensEventInputWithItsKind() {
        EventInputSelect select = Robolectric.buildActivity(EventInputSelect.class).setup().get();

        select.findViewById(ViewIds.INPUT_ADD_KIND_2_LAYOUT).performClick();

        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals("jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EventInput",
                next.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of matching.
        assertEquals(2, next.getIntExtra("EVENT_KBN", -1));
    }
}
