/*
 * Robolectric tests for the blood pressure PDF flow. The first checks that a tick on the
 * month-choosing screen survives a later focus event. The second inserts a reading for the current
 * month and expects the PDF preview to change and a PDF file to be written to external storage
 * with one page per fourteen days. Each test points AppState at the Robolectric application and
 * opens its databases before building any screen. The preview helper and VitalGraphTest.changed
 * together compare the drawings taken before and after the insert.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalGraphTest.changed;
import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalInputTest.fromVitalTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.db.BloodPressureRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/** The blood pressure PDF: the month chosen on BloodPdfOut, its pages drawn and written by BloodPdfDisp. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BloodPdfTest {

    /**
     * Fires the window-focus change before reading the ImageView's drawable, then returns an
     * immutable ARGB_8888 copy. Later drawing into the screen's own bitmap therefore cannot alter
     * a picture already kept for comparison. The cast assumes the drawable is a BitmapDrawable.
     */
    private static Bitmap preview(ActivityController<BloodPdfDisp> pdf) {
        pdf.windowFocusChanged(true);
        ImageView view = pdf.get().findViewById(ViewIds.imgPreview);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
    }

    @Test
    public void aTickedBoxStaysTickedWhenTheScreenRegainsFocus() {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        BloodPdfOut choose = Robolectric.buildActivity(BloodPdfOut.class).setup().get();
        // Focus comes first so the click acts on a screen already in its focused state; the second
        // focus event is the one the assertion guards against.
        choose.onWindowFocusChanged(true);
        CheckBox values = choose.findViewById(ViewIds.measValueCheck);
        values.performClick();
        choose.onWindowFocusChanged(true); // as when a dialog over it closes
        assertTrue(values.isChecked());
    }

    @Test
    public void monthsReadingsAreDrawnAndWrittenToAPdf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the PDF goes to external storage
        // The intent comes from tapping the PDF panel on the vital tab, so the screen starts with
        // the extras the tab gives it.
        BloodPdfOut choose = Robolectric.buildActivity(BloodPdfOut.class, fromVitalTab(ViewIds.bloodPdfPanel)).setup().get();
        choose.onWindowFocusChanged(true);
        // The click handler is called directly with a null view; it must lead to BloodPdfDisp, as
        // checked next.
        choose.BtnDisp_Click(null);
        Intent open = shadowOf(choose).getNextStartedActivity();
        assertEquals(BloodPdfDisp.class.getName(), open.getComponent().getClassName());
        // Baseline drawing with no reading stored yet.
        Bitmap empty = preview(Robolectric.buildActivity(BloodPdfDisp.class, open).setup());

        Calendar today = Calendar.getInstance();
        BloodPressureRecord reading = new BloodPressureRecord();
        reading.setYear2(today.get(Calendar.YEAR));
        reading.setMonth2(today.get(Calendar.MONTH) + 1);
        reading.setDay2(1);
        reading.setHour(7);
        reading.setBloodH(141);
        reading.setBloodL(92);
        reading.setPulse(66);
        reading.setEntryKbn(1);
        reading.setMemo("");
        reading.insert(AppState.mainDb);
        // A fresh BloodPdfDisp is built from the same intent after the insert, so the new record
        // is part of what it draws.
        ActivityController<BloodPdfDisp> pdf = Robolectric.buildActivity(BloodPdfDisp.class, open).setup();
        // More than 20 differing pixels count as the reading having been drawn; a redraw of the
        // same data gives 0.
        assertTrue(changed(empty, preview(pdf)) > 20);

        pdf.get().BtnSaveFile_Click(null);
        // The expected name is built from today's four-digit year and two-digit month, and %<tm
        // reuses the same Calendar argument.
        File file = new File(app.getExternalFilesDir(null), AppConstants.getAppName() + "/pdf/BloodPressure_"
                + String.format("%tY-%<tm", today) + ".pdf");
        // the saving dialog closes when the writing thread reports that the file is written
        android.app.Dialog saving = ShadowDialog.getLatestDialog();
        // Polls up to 300 times at 100 ms, about 30 seconds in all. Each pass idles the main
        // looper so the writing thread's report can run there and close the dialog. If it never
        // closes, the loop just ends and the file read below fails.
        for (int i = 0; i < 300 && saving.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // ISO-8859-1 maps every byte to one char, so binary streams inside the PDF cannot break
        // the decoding or the page count.
        String pdfText = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdfText.startsWith("%PDF"));
        int days = today.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The regex matches "/Type /Page" followed by any char but 's', so "/Pages" is not
        // counted. The expected count is ceil(days / 14): 31 days give (31+13)/14 = 3 pages, and
        // 28 days give 41/14 = 2.
        assertEquals((days + 13) / 14, pdfText.split("/Type\\s*/Page[^s]").length - 1);
    }
}
