/*
 * Each self-check test reaches its screens either by building them directly with open or by
 * following the intent the previous screen started, using follow, which also asserts the target
 * class. It acts through clicks and checks rows in `AppState.mainDb` through count. setUp gives
 * AppState the per-test application and opens the databases first.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db2.DmRecordDao;
import app.db2.DmResult;
import jp.co.zendenor.android.DiabetesSmartToolCore.DMLifeChk.InputDMActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.DMLifeChk.ResultDMActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.EyeCheck.EyeCheck;
import jp.co.zendenor.android.DiabetesSmartToolCore.EyeCheck.EyeCheckDisp;
import jp.co.zendenor.android.DiabetesSmartToolCore.FootVibTest.VibTest;
import jp.co.zendenor.android.DiabetesSmartToolCore.FootVibTest.VibTestDisp;

/** The self-checks: the vision test, the foot vibration test and the lifestyle questionnaire. */
@RunWith(RobolectricTestRunner.class)
public class SelfCheckTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /**
     * Takes the next started intent and fails unless it targets the given class. A null intent
     * means the click started nothing, and the call then throws.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent().setClassName(AppConstants.packageName, screen.getName())).setup().get();
    }

    /**
     * Returns the first column of the first row, so it suits single-value queries such as
     * COUNT(*). The cursor is closed before returning.
     */
    private static int count(String sql) {
        Cursor c = AppState.mainDb.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void visionTestSavesTheLastLevelSeenAndListsIt() {
        MenuListOther other = Robolectric.buildActivity(MenuListOther.class).setup().get();
        other.findViewById(ViewIds.eyeCheck).performClick();
        jp.co.zendenor.android.DiabetesSmartToolCore.EyeCheck.Main menu = follow(other, jp.co.zendenor.android.DiabetesSmartToolCore.EyeCheck.Main.class);
        menu.findViewById(ViewIds.layout_eyecheck_menu_eyecheck).performClick();
        EyeCheck test = follow(menu, EyeCheck.class);

        // After two Next clicks the level label ends in 3, and Save then stores LEVEL 3.
        test.findViewById(ViewIds.BtnNext).performClick();
        test.findViewById(ViewIds.BtnNext).performClick();
        assertEquals(app.getString(StringIds.eyeCheckLevel) + 3, ((TextView) test.findViewById(ViewIds.lblLevel)).getText().toString());
        test.findViewById(ViewIds.BtnSave).performClick();
        assertEquals(1, count("SELECT COUNT(*) FROM T_EYECHECK_DT WHERE LEVEL = 3"));

        menu.findViewById(ViewIds.layout_eyecheck_menu_eyecheckdisp).performClick();
        EyeCheckDisp history = follow(menu, EyeCheckDisp.class);
        assertEquals(1, ((ListView) history.findViewById(ViewIds.lstMeasData)).getAdapter().getCount());
    }

    @Test
    public void vibrationTestVibratesTheLevelsPatternAndSavesWhatWasFelt() {
        jp.co.zendenor.android.DiabetesSmartToolCore.FootVibTest.Main menu = open(jp.co.zendenor.android.DiabetesSmartToolCore.FootVibTest.Main.class);
        menu.findViewById(ViewIds.footVibLevel5Layout).performClick();
        // The controller is kept rather than just the activity, so the screen can be paused and
        // stopped at the end.
        ActivityController<VibTest> screen = Robolectric.buildActivity(VibTest.class, shadowOf(menu).getNextStartedActivity()).setup();
        VibTest test = screen.get();

        test.findViewById(ViewIds.vibStartButton).performClick();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // For level 5 the pattern is five pairs of 3000 ms and 100 ms.
        assertArrayEquals(new long[] { 3000, 100, 3000, 100, 3000, 100, 3000, 100, 3000, 100 }, shadowOf(vibrator).getPattern());
        test.findViewById(ViewIds.vibStopButton).performClick();
        // Stopping stores the test as LEVEL 5 with CLEAR_FLG 1.
        assertEquals(1, count("SELECT COUNT(*) FROM T_VIBRATE_DT WHERE LEVEL = 5 AND CLEAR_FLG = 1"));
        screen.pause().stop(); // as the finished screen is stopped on a phone, so its timer shows no dialog in a later test

        // The handler is called directly, with a null view.
        menu.BtnDisp_Click(null);
        VibTestDisp history = follow(menu, VibTestDisp.class);
        assertEquals(1, ((ListView) history.findViewById(ViewIds.vibHistoryList)).getAdapter().getCount());
    }

    @Test
    public void lifestyleAnswersGiveTheirLevelAndRatio() throws Exception {
        // Clears earlier answers and results so that `loadResult` sees only this run's output.
        new DmRecordDao(app).deleteLife();
        new DmRecordDao(app).deleteResult();
        InputDMActivity input = open(InputDMActivity.class);
        // The fields are paired by index with the values below, so both arrays must stay the same
        // length, which is seven.
        int[] fields = { ViewIds.ageText, ViewIds.bloodPressureText, ViewIds.hba1cText, ViewIds.hdlText, ViewIds.ldlText,
                ViewIds.totalCholesterolText, ViewIds.triglycerideText };
        String[] values = { "50", "130", "7.2", "55", "120", "200", "150" };
        for (int i = 0; i < fields.length; i++) {
            ((EditText) input.findViewById(fields[i])).setText(values[i]);
        }
        input.findViewById(ViewIds.saveButton).performClick();
        // The result screen is built from the intent that the save button started for a result.
        ResultDMActivity result = Robolectric.buildActivity(ResultDMActivity.class, shadowOf(input).getNextStartedActivityForResult().intent)
                .setup().get();
        Thread.sleep(2500); // the result is worked out on its own thread behind a two-second progress dialog
        // Runs the work the background thread posted to the main thread, so the ratio text is
        // filled in.
        shadowOf(Looper.getMainLooper()).idle();

        // HbA1c 7.2 is level 2: ratio 1.2
        assertEquals("1.2", ((TextView) result.findViewById(ViewIds.ratioText)).getText().toString());
        // The saved result records level "2", matching the ratio shown on screen.
        DmResult stored = new DmResult();
        new DmRecordDao(app).loadResult(stored);
        assertEquals("2", stored.getLevel());
    }
}
