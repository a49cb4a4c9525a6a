/*
 * Robolectric tests for TutorialActivity_AppStart, the first-run tutorial. It has a six-page
 * ViewFlipper turned by next and prev buttons and by sideways flings. Page indicators mark the
 * current page by background colour. A checkbox, once ticked and the screen closed, stores the
 * preference that records the tutorial as seen. The tests launch it by class name through a helper
 * and read the indicators through indicatorOn after each page change.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AppState keeps its context in a static field, so it is set again for each test's new
        // application.
        AppState.appContext = app;
    }

    /** Started the way MainSMBG starts it on first run: an Intent naming the class. */
    private TutorialActivity_AppStart startAppStart() {
        Intent intent = new Intent();
        intent.setClassName(app, "jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial.TutorialActivity_AppStart");
        return Robolectric.buildActivity(TutorialActivity_AppStart.class, intent).setup().get();
    }

    private boolean indicatorOn(TutorialActivity_AppStart screen, int indicatorId) {
        // Each indicator's state comes from its ColorDrawable background. It counts as on when the
        // colour equals the pageIndicatorOn resource colour.
        int color = ((ColorDrawable) screen.findViewById(indicatorId).getBackground()).getColor();
        return color == app.getResources().getColor(ColorIds.pageIndicatorOn);
    }

    @Test
    public void pagingAndTickingTheBoxStopsTheTutorialAtStart() {
        TutorialActivity_AppStart screen = startAppStart();
        ViewFlipper flipper = screen.findViewById(ViewIds.tutorialFlipper);
        assertEquals(0, flipper.getDisplayedChild());
        assertTrue(indicatorOn(screen, ViewIds.pageIndicator1));

        screen.findViewById(ViewIds.tutorialNextButton).performClick();
        // The next button moves from child 0 to child 1. The light moves from indicator 1 to
        // indicator 2.
        assertEquals(1, flipper.getDisplayedChild());
        assertTrue(indicatorOn(screen, ViewIds.pageIndicator2));
        assertFalse(indicatorOn(screen, ViewIds.pageIndicator1));

        screen.findViewById(ViewIds.appStartDisplayCheckBox).performClick();
        // Ticking the box, then closing, stores PREF_KEY_TUTORIAL_APPSTART_DISP as true and marks
        // onboarding done. A null view is enough for the close handler here.
        screen.ButtonClose_Click(null);

        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PREF_KEY_TUTORIAL_APPSTART_DISP", false));
        assertTrue(AppState.isOnboardingDone(app));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pagesWrapAroundAndOnlyFastSidewaysFlingsTurnThem() {
        TutorialActivity_AppStart screen = startAppStart();
        ViewFlipper flipper = screen.findViewById(ViewIds.tutorialFlipper);

        // back from the first page shows the last
        screen.findViewById(ViewIds.tutorialPrevButton).performClick();
        // Prev on page 0 wraps to child index 5, the last of six pages, and lights indicator 6.
        assertEquals(5, flipper.getDisplayedChild());
        assertTrue(indicatorOn(screen, ViewIds.pageIndicator6));

        long t = SystemClock.uptimeMillis();
        // Two events 200 px apart at the same height, 50 ms apart. Passing them in the other order
        // reverses the fling's direction.
        MotionEvent right = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0);
        MotionEvent left = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0);
        // too slow: ignored
        assertFalse(screen.onFling(right, left, -250, 0));
        assertEquals(5, flipper.getDisplayedChild());
        // more vertical than sideways: ignored
        assertFalse(screen.onFling(right, left, -500, 800));
        assertEquals(5, flipper.getDisplayedChild());
        // a fast leftward fling goes on, from the last page to the first
        assertTrue(screen.onFling(right, left, -500, 200));
        assertEquals(0, flipper.getDisplayedChild());
        assertTrue(indicatorOn(screen, ViewIds.pageIndicator1));
        // a rightward fling goes back
        assertTrue(screen.onFling(left, right, 500, 0));
        assertEquals(5, flipper.getDisplayedChild());
    }
}
