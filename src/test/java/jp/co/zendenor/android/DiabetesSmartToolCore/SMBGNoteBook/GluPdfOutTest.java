/*
 * Follows the glucose PDF from the home screen through GluPdfOut, which builds the display intent,
 * to GluPdfDisp, whose action button writes the file. setUp marks external storage as mounted and
 * registers GluCsvOutTest's media provider, so the write has somewhere to go. save() drives
 * GluPdfDisp and pumps the main looper until the saved-file dialog shows, then reads back the file
 * named in that dialog's message. firstPage() cuts out the first JPEG stream so two renders can be
 * compared. The tests cover a month with readings, including its T_LOG_PDF row, and a date range
 * whose end falls before its start.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import app.db.SmbgRecord;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/** The glucose PDF, from the home screen's PDF row to the file GluPdfDisp writes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GluPdfOutTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        // The mounted storage state and the provider under the "media" authority have to be in
        // place before any screen tries to save.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(GluCsvOutTest.MediaFiles.class, "media");
    }

    /**
     * Clicking content_layout on a fresh MainSMBG starts GluPdfOut. Replaying the captured intent
     * gives GluPdfOut the same extras the home screen sets.
     */
    private static GluPdfOut openFromHome() {
        MainSMBG home = Robolectric.buildActivity(MainSMBG.class).setup().get();
        home.findViewById(ViewIds.content_layout).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(GluPdfOut.class, opened).setup().get();
    }

    /** Saves the shown pages and returns the PDF that the result dialog names. */
    private byte[] save(Intent shown) throws Exception {
        GluPdfDisp disp = Robolectric.buildActivity(GluPdfDisp.class, shown).setup().get();
        disp.findViewById(ViewIds.actionButton).performClick();
        // The latest dialog right after the click shows which path the save took: an overwrite
        // question when the file already exists, or otherwise the progress and result dialogs.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {  // the file is there already: overwrite
            ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The loop runs for up to 500 rounds of 20 ms, about 10 seconds. It keeps going while the
        // latest dialog is hidden, is still the ProgressDialog, or is an alert whose message does
        // not yet start with pdfSavedMessage. Each round idles the main looper so that work posted
        // from the background save can run.
        for (int i = 0; i < 500 && (!(d = ShadowDialog.getLatestDialog()).isShowing() || d instanceof ProgressDialog
                || !shadowOf((AlertDialog) d).getMessage().toString().startsWith(app.getString(StringIds.pdfSavedMessage))); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String message = shadowOf((AlertDialog) d).getMessage().toString();
        // The file path is whatever follows the pdfSavedMessage prefix in the dialog text, so the
        // prefix length is cut off the front.
        File pdf = new File(message.substring(app.getString(StringIds.pdfSavedMessage).length()));
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return Files.readAllBytes(pdf.toPath());
    }

    /** The JPEG of the first page. */
    private static byte[] firstPage(byte[] pdf) {
        // ISO-8859-1 maps each byte to exactly one char, so string indexes equal byte offsets and
        // can be handed to copyOfRange.
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        // Finds the first "stream" after the first "/DCTDecode" entry and skips the 7 characters
        // of "stream\n", which assumes a single line-feed after the keyword.
        int start = text.indexOf("stream", text.indexOf("/DCTDecode")) + "stream\n".length();
        // The end offset is exclusive and stops at "endstream", so the returned bytes are the
        // stream body of the first JPEG image.
        return Arrays.copyOfRange(pdf, start, text.indexOf("endstream", start));
    }

    @Test
    public void theMonthsReadingsAreWrittenAsPdfPages() throws Exception {
        Calendar now = Calendar.getInstance();
        // With zone 1 the reading is at hour 8 with 250, and with zone 6 it is at hour 18 with 60,
        // both on day 1 of the current month.
        for (int zone : new int[] {1, 6}) {  // as GluInput saves them: with the time zone of the day
            SmbgRecord reading = new SmbgRecord();
            reading.setYear(now.get(Calendar.YEAR));
            // Calendar months are 0-based, while the record stores them 1-based.
            reading.setMonth(now.get(Calendar.MONTH) + 1);
            reading.setDay(1);
            reading.setMeasHour(6 + 2 * zone);
            reading.setTimeZone(zone);
            reading.setGlucose(zone == 1 ? 250 : 60);
            reading.insertRecord(AppState.mainDb);
        }

        GluPdfOut out = openFromHome();
        // The display button handler is called directly, with a null view, so the screen's default
        // range is used.
        out.BtnDisp_Click(null);
        Intent shown = shadowOf(out).getNextStartedActivity();
        // The default format string is checked as the exact text the screen passes on.
        assertEquals("1,11,2", shown.getStringExtra("GRAPH_FORMAT"));
        byte[] pdf = save(shown);

        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        // Splitting on "/Type /Page\n" gives one more part than there are matches, so 4 parts mean
        // 3 page objects. "/Type /Pages" is not counted because an "s" follows instead of the
        // newline.
        assertEquals(3, text.split("/Type /Page\n").length - 1);
        // The logged range runs from the 1st of the month to its last day, written as yyyyMMdd.
        // For example, a 30-day month ends in month + "30". The last day is always 28 to 31, so no
        // zero padding is needed.
        String month = String.format("%04d%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
        android.database.Cursor log = AppState.mainDb.rawQuery("SELECT START_DATE, END_DATE FROM T_LOG_PDF", null);
        assertTrue(log.moveToFirst());
        assertEquals(month + "01", log.getString(0));
        assertEquals(month + now.getActualMaximum(Calendar.DAY_OF_MONTH), log.getString(1));
        log.close();

        // the same month without its readings prints another summary page
        AppState.mainDb.execSQL("DELETE FROM T_SMBG_DT");
        assertFalse(Arrays.equals(firstPage(pdf), firstPage(save(shown))));
    }

    @Test
    public void aRangeThatEndsBeforeItStartsGivesThePeriodMessage() {
        GluPdfOut out = openFromHome();
        // The month mode is chosen first, and then the end-date picker inside endDateRow is
        // opened.
        out.findViewById(ViewIds.monthRadio).performClick();
        out.findViewById(ViewIds.endDateRow).findViewById(ViewIds.layPickDate).performClick();
        // The end date is moved 40 days back, which the test expects to put it before the range
        // start.
        Calendar early = Calendar.getInstance();
        early.add(Calendar.DATE, -40);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(early.get(Calendar.YEAR), early.get(Calendar.MONTH), early.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date-set callback update the screen before the display
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        out.BtnDisp_Click(null);

        // No display screen is started, and the dialog shows the pdfPeriodOrderError text.
        assertNull(shadowOf(out).getNextStartedActivity());
        assertEquals(app.getString(StringIds.pdfPeriodOrderError),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
