/*
 * Robolectric tests of the two-day challenge: checks are entered from its menu, stored in
 * T_2DAYS_DT, shown on the register screen and drawn into a sheet that is saved as a PDF. setUp
 * opens AppState's databases and marks external storage as mounted, so a PDF can be written under
 * the app's external files directory. follow asserts which activity a screen started and builds it
 * from that intent, so each step checks the navigation as well as the content. Later steps read
 * the rows that earlier steps wrote to AppState.mainDb.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Challenge2Days;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.MenuListOther;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class TwoDayCheckTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Fails when the next started intent targets another class; with no started intent, reading
     * its component throws instead.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void challengeRowOpensTheMenuWhereACheckIsRegisteredShownAndWrittenToPdf() throws Exception {
        MenuListOther other = Robolectric.buildActivity(MenuListOther.class).setup().get();
        other.findViewById(ViewIds.challenge2Days).performClick();
        MenuTop menu = follow(other, MenuTop.class);
        // With no saved checks the challenge list is empty; the last step expects one entry.
        assertEquals(0, ((ListView) menu.findViewById(ViewIds.challengeList)).getAdapter().getCount());

        menu.findViewById(ViewIds.challengeEntryLayout).performClick();
        Entry entry = follow(menu, Entry.class);
        entry.findViewById(ViewIds.chk_1_1).performClick();
        entry.findViewById(ViewIds.chk_4).performClick();
        entry.findViewById(ViewIds.btnInput).performClick();
        Cursor c = AppState.mainDb.rawQuery("SELECT CHECK_01_1, CHECK_04, CHECK_05 FROM T_2DAYS_DT", null);
        c.moveToFirst();
        // Checks 1_1 and 4 were clicked and check 5 was not, so the stored flags read 1, 1 and 0.
        assertEquals("1|1|0", c.getInt(0) + "|" + c.getInt(1) + "|" + c.getInt(2));
        c.close();

        // btnInput also starts the register screen, built here from the entry's next intent.
        RegisterInfo info = Robolectric.buildActivity(RegisterInfo.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        // Looked up inside checkRow04 so that row's title is the one read.
        TextView bedtime = info.findViewById(ViewIds.checkRow04).findViewById(ViewIds.itemTitleText);
        assertEquals(app.getString(StringIds.check04Title), bedtime.getText().toString());

        // Called directly with a null view, as its click handler would be.
        info.BtnMakePDF_Click(null);
        PDFDisp sheet = follow(info, PDFDisp.class);
        sheet.findViewById(ViewIds.actionButton).performClick();
        File pdf = new File(app.getExternalFilesDir(null), AppConstants.getAppName() + "/pdf");
        // Polls up to 250 times at 20 ms, about 5 s, idling the looper each time, until the folder
        // holds a file; list() is null while the folder does not yet exist.
        for (int i = 0; i < 250 && (pdf.list() == null || pdf.list().length == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pdf.list()[0].startsWith("CHALLENGE48"));

        // A new menu lists the saved check as one entry.
        menu = Robolectric.buildActivity(MenuTop.class).setup().get();
        assertEquals(1, ((ListView) menu.findViewById(ViewIds.challengeList)).getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sheetPrintsTheHoursEnteredAfterAMeal() {
        MenuTop menu = Robolectric.buildActivity(MenuTop.class).setup().get();
        menu.findViewById(ViewIds.challengeEntryLayout).performClick();
        Entry entry = follow(menu, Entry.class);
        entry.findViewById(ViewIds.chk_1_2).performClick();
        ((EditText) entry.findViewById(ViewIds.txtCheck_1_2_time)).setText("1.5");
        entry.findViewById(ViewIds.btnInput).performClick();
        RegisterInfo info = follow(entry, RegisterInfo.class);
        info.BtnMakePDF_Click(null);
        PDFDisp sheet = follow(info, PDFDisp.class);
        // The sheet is drawn when its window gains focus, so the call is made by hand.
        sheet.onWindowFocusChanged(true);
        Bitmap drawn = ((BitmapDrawable) ((ImageView) sheet.findViewById(ViewIds.imgGraph)).getDrawable()).getBitmap();

        // the after-breakfast row (second column, first line) as the sheet draws it, with its hours
        Bitmap expected = Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), Bitmap.Config.ARGB_8888);
        expected.eraseColor(Color.WHITE);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(30);
        // A check mark, then the title, the hours typed (1.5) and the unit, as one string.
        new Canvas(expected).drawText("\u2713 " + app.getString(StringIds.check01_2Title) + "1.5" + app.getString(StringIds.check01_2Unit),
                drawn.getWidth() / 2 + 60, 800, text);
        // Only the band from y = 765 up to 809, from that x to the right edge, is compared, which
        // covers the text above its baseline at 800; each pixel must match exactly.
        for (int x = drawn.getWidth() / 2 + 60; x < drawn.getWidth(); x++) {
            for (int y = 765; y < 810; y++) {
                assertEquals(expected.getPixel(x, y), drawn.getPixel(x, y));
            }
        }
    }

    @Test
    public void editingACheckShowsItsStartDateOrTodayWhileNoneIsSet() {
        Entry entry = Robolectric.buildActivity(Entry.class).setup().get();
        entry.findViewById(ViewIds.chk_4).performClick();
        entry.findViewById(ViewIds.btnInput).performClick();
        RegisterInfo info = follow(entry, RegisterInfo.class);
        // BtnUpdate_Click reopens the entry form; with no start date stored, the date field shows
        // today.
        info.BtnUpdate_Click(null);
        Calendar today = Calendar.getInstance();
        // Calendar months start at zero, hence the +1 before formatting.
        assertEquals(AppState.formatDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)),
                ((TextView) follow(info, Entry.class).findViewById(ViewIds.txtStartDate1)).getText().toString());

        // START_DATE is stored as an integer of year, month and day digits; the reopened form
        // shows it through AppState.formatDate.
        AppState.mainDb.execSQL("UPDATE T_2DAYS_DT SET START_DATE = 20240305");
        info.BtnUpdate_Click(null);
        assertEquals(AppState.formatDate(2024, 3, 5),
                ((TextView) follow(info, Entry.class).findViewById(ViewIds.txtStartDate1)).getText().toString());
    }
}
