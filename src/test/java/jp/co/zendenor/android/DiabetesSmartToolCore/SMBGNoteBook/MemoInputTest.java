/*
 * Drives the memo screen through five cases: saving a memo with a self-rating, reopening it from
 * the memo list to edit it, confirming a second memo on the same day, the licence check in front
 * of the camera, and attaching a photo from the picker. Each test opens the screen through the
 * launcher shortcut activity. The outcome is checked by querying the T_SMBGMEMO_DT rows whose
 * DELETE_FLG is 0, and by reading the message of the latest alert dialog. setUp points AppState at
 * the test application, opens its databases and clears AppState.pictureData.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts.AppShortcuts_MemoInput;

@RunWith(RobolectricTestRunner.class)
public class MemoInputTest {
    /**
     * The test application, used to grant permissions and to resolve the expected message strings.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        // pictureData is a static field, so it is cleared here; otherwise a photo picked in one
        // test could still be set when the next test saves.
        AppState.pictureData = null;
    }

    /** Opens the memo screen the way the launcher shortcut does. */
    private static MemoInput openFromShortcut() {
        // The shortcut activity only starts another screen. The intent it starts is checked to be
        // MemoInput and is then used to build the screen, so any extras the shortcut adds reach
        // it.
        AppShortcuts_MemoInput shortcut = Robolectric.buildActivity(AppShortcuts_MemoInput.class).setup().get();
        Intent intent = shadowOf(shortcut).getNextStartedActivity();
        assertEquals(MemoInput.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MemoInput.class, intent).setup().get();
    }

    /**
     * Types the text and presses OK. Any confirmation dialog that the press raises is left open
     * for the caller to answer.
     */
    private static void save(MemoInput screen, String text) {
        ((EditText) screen.findViewById(R.id.inpMemo)).setText(text);
        screen.findViewById(R.id.btnMemoInputOK).performClick();
    }

    /**
     * Counts only rows not flagged deleted, ordered by ID, so moveToLast gives the newest memo.
     * The caller must close the cursor.
     */
    private static Cursor liveMemos() {
        return AppState.mainDb.rawQuery(
                "SELECT MEMO, SELF_ASS FROM T_SMBGMEMO_DT WHERE DELETE_FLG = 0 ORDER BY ID", null);
    }

    private static String latestMessage() {
        // Reads the most recent alert dialog only, so it has to be called before another dialog
        // opens.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void memoWithItsSelfRatingIsSaved() {
        MemoInput screen = openFromShortcut();

        // The test expects the drp2_t choice to be stored as 3 in SELF_ASS.
        screen.findViewById(R.id.drp2_t).performClick();
        save(screen, "walked to the station");

        Cursor c = liveMemos();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("walked to the station", c.getString(0));
        assertEquals(3, c.getInt(1));
        c.close();
        // A first memo of the day is stored at once and only reports that it was added.
        assertEquals(app.getString(StringIds.memoAddedMessage), latestMessage());
    }

    @Test
    public void listOpensTheSavedMemoForEditing() {
        save(openFromShortcut(), "first note");

        // Built without extras, the list shows every live memo, which here is one.
        MemoDisp list = Robolectric.buildActivity(MemoDisp.class).setup().get();
        ListView listView = list.findViewById(ViewIds.listView);
        assertEquals(1, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        listView.performItemClick(row, 0, 0);

        Intent editIntent = shadowOf(list).getNextStartedActivity();
        // The memo row starts MemoInput in edit mode, which is seen here by the delete button
        // being visible.
        MemoInput edit = Robolectric.buildActivity(MemoInput.class, editIntent).setup().get();
        assertEquals("first note", ((EditText) edit.findViewById(R.id.inpMemo)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnMemoDel).getVisibility());
        save(edit, "first note, edited");
        // Saving an edit asks for confirmation. The positive button commits it, and idling the
        // main looper runs work posted after the click. The count stays 1 because the edit updates
        // the row instead of adding one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Cursor c = liveMemos();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("first note, edited", c.getString(0));
        c.close();
        assertEquals(true, edit.isFinishing());
    }

    @Test
    public void aSecondMemoOnTheSameDayIsAddedOnlyAfterConfirmation() {
        MemoInput screen = openFromShortcut();
        save(screen, "morning");
        // Answers the first save's dialog so that the duplicate warning becomes the latest dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        save(screen, "evening");
        // The second save on the same day shows the duplicate warning and writes nothing while it
        // waits.
        assertEquals(app.getString(StringIds.duplicateMemoMessage), latestMessage());
        Cursor c = liveMemos();
        assertEquals(1, c.getCount());
        c.close();

        // Only after the warning is accepted and the looper idles does a second row appear,
        // sorting last by ID.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        c = liveMemos();
        assertEquals(2, c.getCount());
        c.moveToLast();
        assertEquals("evening", c.getString(0));
        c.close();
    }

    @Test
    public void cameraStaysBehindTheLicenceCheck() {
        // With CAMERA granted, a missing permission cannot be what stops the camera, so the
        // licence error and the absence of any started activity show the licence check at work.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MemoInput screen = openFromShortcut();

        screen.findViewById(R.id.btnCam).performClick();

        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals(app.getString(StringIds.licenseErrorMessage), latestMessage());
    }

    @Test
    public void memoWithAPhotoFromThePickerIsSavedWithIt() throws Exception {
        // With READ_MEDIA_IMAGES granted, the gallery handler is expected to start ACTION_PICK
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MemoInput screen = openFromShortcut();
        screen.BtnGetGallery_Click(null);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real PNG in the cache directory gives the picker result a file URI that the screen can
        // read.
        File picture = new File(app.getCacheDir(), "memo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked image has to be held by the screen until OK is pressed, because PIC_DATA must
        // be non-null in the saved row.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        save(screen, "plate at lunch");
        Cursor c = AppState.mainDb.rawQuery("SELECT MEMO, PIC_DATA FROM T_SMBGMEMO_DT WHERE DELETE_FLG = 0", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("plate at lunch", c.getString(0));
        assertNotNull(c.getBlob(1));
        c.close();
    }
}
