package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import localserver.CloudService;

/** The cloud send screens against the local replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    private LocalCloud local;

    @Before
    public void setUp() throws Exception {
        local = new LocalCloud();
    }

    @After
    public void tearDown() {
        local.close();
    }

    /** Opens the screen by class name, as dalvaRen.Main does, and presses its send button. */
    private <T extends DtAllSend> AlertDialog send(Class<T> screen) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(AppConstants.packageName, screen.getName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        activity.findViewById(ViewIds.sendButton).performClick();
        LocalCloud.waitFor(() -> result() != null);
        return result();
    }

    private static AlertDialog result() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private static String column(String sql) {
        try (Cursor c = AppState.mainDb.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void sendAllSendsTheNewReadingsAndTakesInTheOtherDevicesOnes() throws Exception {
        LocalCloud.saveGlucose(2024, 5, 1, 123);
        // a reading that another phone of the account sent earlier
        local.cloud.addRow(LocalCloud.ID, 100,
                "20240502,,0815,,141,,0,,-1,,0,,0,,2,,7,,0,,20240502081500000,,0,,0,,0,,0,,0,,0,,00002000000000007,,0");

        AlertDialog done = send(DtAllSend.class);

        assertEquals("All data has been sent.", shadowOf(done).getMessage().toString());
        List<CloudService.Row> sent = local.cloud.rows(LocalCloud.ID, 100);
        assertEquals(2, sent.size());
        assertEquals("20240501", sent.get(1).fields.get(0));
        assertEquals("123", sent.get(1).fields.get(2));
        assertEquals("1", column("SELECT DALVAREN_SEND FROM T_SMBG_DT WHERE GLUCOSE = 123"));
        assertEquals("20240502", column("SELECT MEAS_YEAR * 10000 + MEAS_MONTH * 100 + MEAS_DAY FROM T_SMBG_DT WHERE GLUCOSE = 141"));
    }
}
