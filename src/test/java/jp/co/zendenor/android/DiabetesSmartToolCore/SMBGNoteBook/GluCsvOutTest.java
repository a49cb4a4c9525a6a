/*
 * Robolectric tests for the glucose CSV export screen. setUp reports external storage as mounted
 * and registers MediaFiles under the "media" authority, so a write through MediaStore lands in a
 * cache file the test can read. The first test stores readings on the first and last day of this
 * month and just outside it, runs the export through GluCsvDisp, waits for the save to finish,
 * then checks both the file named in the result message and the media copy. The other tests check
 * only the extras GluCsvOut passes on, including an encoding choice that is still set when the
 * screen opens again.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class GluCsvOutTest {
    private Application app;

    /** The device's MediaStore: each inserted entry is a file in the cache folder. */
    public static class MediaFiles extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media.csv"),
                    ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_TRUNCATE);
        }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        // Storage is reported as mounted before the export runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaFiles.class, "media");
    }

    private GluCsvOut openFromHome() {
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        home.findViewById(ViewIds.csv_out_button).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(GluCsvOut.class, opened).setup().get();
    }

    /**
     * month0 is zero-based, and Calendar.set is lenient, so day 0 rolls back to the last day of
     * the month before. In a 30-day month, day 31 rolls forward to the 1st of the next month.
     */
    private static Calendar day(int year, int month0, int day) {
        Calendar c = Calendar.getInstance();
        c.set(year, month0, day);
        return c;
    }

    @Test
    public void thisMonthsReadingsAreSavedAsCsvInShiftJis() throws Exception {
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR), m0 = now.get(Calendar.MONTH);
        // last is this month's length, 28 to 31.
        int last = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        DailyLogTest.saveReading(day(y, m0, 1), 7, 110);
        DailyLogTest.saveReading(day(y, m0, last), 20, 145);
        DailyLogTest.saveReading(day(y, m0, 0), 9, 99);         // last day of the month before
        DailyLogTest.saveReading(day(y, m0, last + 1), 9, 98);  // first day of the month after

        GluCsvOut out = openFromHome();
        // Choosing Shift-JIS is expected to send "SJIS" to the display screen.
        out.findViewById(ViewIds.sjisId).performClick();
        out.BtnDisp_Click(null);
        Intent shown = shadowOf(out).getNextStartedActivity();
        assertEquals("SJIS", shown.getStringExtra("CODE_DIALOG"));
        GluCsvDisp disp = Robolectric.buildActivity(GluCsvDisp.class, shown).setup().get();
        disp.findViewById(ViewIds.saveFileButton).performClick();

        // The save completes after the click. The loop polls up to 250 times, 20 ms apart, about 5
        // seconds in all, idling the main looper each round until the latest dialog is neither
        // missing nor a ProgressDialog.
        Dialog result = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 250 && (result == null || result instanceof ProgressDialog); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            result = ShadowDialog.getLatestDialog();
        }
        String message = shadowOf((AlertDialog) result).getMessage().toString();
        String done = app.getString(StringIds.csvSaveDoneMessage);
        assertTrue(message, message.startsWith(done));
        // The message is the done text followed by the saved file's path, so the path is whatever
        // follows the done text.
        File saved = new File(message.substring(done.length()));
        // The name comes from the year and the zero-padded one-based month, so month 3 gives
        // glucose_<year>-03.csv.
        assertEquals(String.format("glucose_%04d-%02d.csv", y, m0 + 1), saved.getName());

        for (File f : new File[] {saved, new File(app.getCacheDir(), "media.csv")}) {
            List<String> lines = Files.readAllLines(f.toPath(), Charset.forName("Shift_JIS"));
            // Both copies have five lines: the header sits at index 2 and the two in-month
            // readings follow. The readings from the neighbouring months are left out. Each line
            // is date, HH:MM (minute 05 from saveReading), glucose, and a trailing comma.
            assertEquals(5, lines.size());
            assertEquals(app.getString(StringIds.csvColumnHeader), lines.get(2));
            assertEquals(y + "/" + (m0 + 1) + "/1,07:05,110,", lines.get(3));
            assertEquals(y + "/" + (m0 + 1) + "/" + last + ",20:05,145,", lines.get(4));
        }
    }

    @Test
    public void utf8AndNoMailChosenOnTheScreenAreWhatTheExportIsGiven() {
        GluCsvOut out = openFromHome();
        out.findViewById(ViewIds.utf8Id).performClick();
        out.findViewById(ViewIds.mailOffId).performClick();
        out.BtnDisp_Click(null);
        Intent shown = shadowOf(out).getNextStartedActivity();
        assertEquals("UTF-8", shown.getStringExtra("CODE_DIALOG"));
        assertEquals("NG", shown.getStringExtra("MAIL_DIALOG"));
        // KIKAN_MODE is expected to be 1 when no period is chosen; the default of 0 makes a
        // missing extra fail.
        assertEquals(1, shown.getIntExtra("KIKAN_MODE", 0));
    }

    @Test
    public void utf8ChosenEarlierIsStillChosenWhenTheScreenOpensAgain() {
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        home.findViewById(ViewIds.csv_out_button).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        // The window is given focus after setup, as on a device, before the UTF-8 option is
        // clicked.
        ActivityController<GluCsvOut> first = Robolectric.buildActivity(GluCsvOut.class, opened).setup().windowFocusChanged(true);
        first.get().findViewById(ViewIds.utf8Id).performClick();
        // The first screen is torn down completely before a second one is built from the same
        // intent, so the UTF-8 choice can only reach it through stored state.
        first.pause().stop().destroy();

        GluCsvOut again = Robolectric.buildActivity(GluCsvOut.class, opened).setup().windowFocusChanged(true).get();
        again.BtnDisp_Click(null);
        assertEquals("UTF-8", shadowOf(again).getNextStartedActivity().getStringExtra("CODE_DIALOG"));
    }
}
