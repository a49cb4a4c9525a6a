/*
 * Robolectric tests of the questionnaire fragment, hosted in a bare FragmentActivity inside a
 * container with a generated id. The app databases are opened first because the result is read
 * back from AnswerDatabase. The tests step through the screens by clicking start, a choice, next
 * or end result, and back. After each step settle() sleeps and drains the main looper, so the
 * delayed re-enabling of the buttons has run before the next click.
 */
package app.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class QuestionFragmentTest {

    private static void settle() throws InterruptedException {
        Thread.sleep(500); // the screen re-enables its buttons 350 ms after each step
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FragmentActivity openQuestionnaire() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The app-wide context is set before the databases are opened and before the fragment is
        // added.
        AppState.appContext = activity.getApplicationContext();
        AppState.openDatabases(activity);
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), QuestionFragment.Companion.newInstance("")).commitNow();
        return activity;
    }

    @Test
    public void answeringEveryQuestionShowsAndRecordsTheTotal() throws Exception {
        FragmentActivity activity = openQuestionnaire();

        activity.findViewById(ViewIds.btnStart).performClick();
        settle();
        // Five questions; the third choice of each is worth 2 points.
        for (int q = 1; q <= 5; q++) {
            activity.findViewById(ViewIds.rdoChk3).performClick();
            // The fifth question ends with the end-result button instead of next.
            activity.findViewById(q < 5 ? ViewIds.btnNext : ViewIds.btnEndResult).performClick();
            settle();
        }

        String[] latest = new String[4];
        // The latest result is expected to be loaded into the array, with the total at index 2: 5
        // questions × 2 points = 10.
        assertEquals(1, new AnswerDatabase(activity).loadLatestResult(latest));
        assertEquals("10", latest[2]);
        assertEquals("10 points",
                ((android.widget.TextView) activity.findViewById(ViewIds.txtResultPoint)).getText().toString());
    }

    @Test
    public void backOnTheFirstQuestionClosesTheScreen() throws Exception {
        FragmentActivity activity = openQuestionnaire();
        activity.findViewById(ViewIds.btnStart).performClick();
        settle();
        activity.findViewById(ViewIds.btnBack).performClick();
        // On the first question there is nothing to go back to, so back is expected to finish the
        // host activity.
        assertTrue(activity.isFinishing());
    }
}
