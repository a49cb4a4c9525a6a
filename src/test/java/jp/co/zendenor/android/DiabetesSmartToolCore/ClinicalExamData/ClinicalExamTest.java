package jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.checkup.ApiConfig;
import app.db.VariousTable;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.MenuListOther;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ClinicalExamTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void storedResultsAreListedByDateAndGraphed() {
        Calendar now = Calendar.getInstance();
        VariousTable result = new VariousTable();
        result.setYear(now.get(Calendar.YEAR));
        result.setMonth(now.get(Calendar.MONTH) + 1);
        result.setDay(now.get(Calendar.DATE));
        result.setSbp("128");
        result.setBg("110");
        result.setSyncKeyDatetime(AppState.currentTimestamp());
        result.insertRecord(AppState.mainDb);

        MenuListOther other = Robolectric.buildActivity(MenuListOther.class).setup().get();
        other.findViewById(ViewIds.clinicalExam).performClick();
        MainActivity menu = follow(other, MainActivity.class);
        menu.findViewById(ViewIds.layout_menu_clinicexam_edit).performClick();
        ExamDataDisp dates = follow(menu, ExamDataDisp.class);
        assertEquals(1, ((ListView) dates.findViewById(ViewIds.lst_meas_data)).getAdapter().getCount());

        menu.findViewById(ViewIds.layout_menu_clinicexam_graph).performClick();
        ExamGraphDisp graphs = follow(menu, ExamGraphDisp.class);
        shadowOf(Looper.getMainLooper()).idle();
        graphs.onWindowFocusChanged(true); // the graphs are drawn once the laid-out screen has focus
        assertNotNull(((ImageView) graphs.findViewById(ViewIds.P8)).getDrawable());
    }

    @Test
    public void linkGivesTheServersPassCodeAndThenAnAccessToken() throws Exception {
        LocalServer server = new LocalServer(0);
        String cooperations = ApiConfig.Companion.getStagingCooperationsUrl();
        String healthApi = ApiConfig.Companion.getHealthApiStagingUrl();
        ApiConfig.Companion.setStagingCooperationsUrl("http://127.0.0.1:" + server.port() + "/records/cooperations");
        ApiConfig.Companion.setHealthApiStagingUrl("http://127.0.0.1:" + server.port() + "/health");
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("SmartOneHealthUserPrefID", "user-1")
                    .putString("SmartOneHealthUserPrefToken", "user-token").commit();
            ExamPstKarteLink link = Robolectric.buildActivity(ExamPstKarteLink.class).setup().get();
            link.btnLink_Click(link.findViewById(ViewIds.statusText));
            waitFor(() -> shadowOf(link).peekNextStartedActivityForResult() != null);
            Intent passIntent = shadowOf(link).getNextStartedActivityForResult().intent;
            assertEquals("000001", passIntent.getStringExtra("PassCode"));

            ExamPstKartePass pass = Robolectric.buildActivity(ExamPstKartePass.class, passIntent).setup().get();
            assertEquals("000001", ((EditText) pass.findViewById(ViewIds.passCodeEdit)).getText().toString());
            pass.BtnBack_Click(null);
            shadowOf(link).receiveResult(passIntent, Activity.RESULT_OK, shadowOf(pass).getResultIntent());
            waitFor(link::isFinishing);
            assertTrue(link.isFinishing());
            assertEquals("OK", shadowOf(link).getResultIntent().getStringExtra("PASS_CODE_RESULT"));
        } finally {
            ApiConfig.Companion.setStagingCooperationsUrl(cooperations);
            ApiConfig.Companion.setHealthApiStagingUrl(healthApi);
            server.stop();
        }
    }
}
