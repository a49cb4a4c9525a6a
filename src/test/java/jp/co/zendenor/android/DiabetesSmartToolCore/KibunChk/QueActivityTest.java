/*
 * Walks the mood questionnaire from the Other menu through its five questions. It checks the score
 * both on the result screen and in the answer database. Every click is followed by settle(), which
 * sleeps for real time and then drains the main looper before the next step.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.KibunChk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.questionnaire.AnswerDatabase;
import app.questionnaire.KibunDatabaseHelper;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.MenuListOther;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class QueActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        // Closes the shared helper instance so the test does not reuse one left open by an earlier
        // test.
        KibunDatabaseHelper.closeInstance();
    }

    private static void settle() throws InterruptedException {
        Thread.sleep(500); // the questionnaire re-enables its buttons 350 ms after each step
        // Idling after the real sleep runs the posted re-enable task before the next click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answeredQuestionnaireShowsAndSavesItsScore() throws Exception {
        MenuListOther other = Robolectric.buildActivity(MenuListOther.class).setup().get();
        other.findViewById(ViewIds.kibunCheck).performClick();
        Intent intent = shadowOf(other).getNextStartedActivity();
        assertEquals(QueActivity.class.getName(), intent.getComponent().getClassName());
        QueActivity que = Robolectric.buildActivity(QueActivity.class, intent).setup().get();
        settle();

        que.findViewById(ViewIds.btnStart).performClick();
        settle();
        // five questions; the third choice of each is worth 2 points
        for (int q = 1; q <= 5; q++) {
            que.findViewById(ViewIds.rdoChk3).performClick();
            que.findViewById(q < 5 ? ViewIds.btnNext : ViewIds.btnEndResult).performClick();
            settle();
        }

        String[] latest = new String[4];
        // The call must return 1 and put the total at index 2: five answers worth 2 points each
        // give 10.
        assertEquals(1, new AnswerDatabase(que).loadLatestResult(latest));
        assertEquals("10", latest[2]);
        assertEquals("10 points", ((TextView) que.findViewById(ViewIds.txtResultPoint)).getText().toString());
    }
}
