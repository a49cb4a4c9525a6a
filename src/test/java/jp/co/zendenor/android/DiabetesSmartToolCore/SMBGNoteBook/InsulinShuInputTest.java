/*
 * Robolectric tests for the insulin-name settings screen. Each test builds the screen and drives
 * it through view clicks, direct handler calls and faked activity results. It then checks the
 * M_INSULIN table in AppState.mainDb and the default shared preferences. The last test adds a
 * search screen that downloads an insulin list. For that test it serves a prebuilt SQLite file
 * from a LocalServer, points AppConstants.insulinGetUrl at it, and queues AsyncTask work on a
 * paused executor. Each of these overrides is undone in a finally block so that later tests see
 * the normal setup.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;


import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import localserver.FileService;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class InsulinShuInputTest {
    /**
     * Set fresh in setUp for each test and used to read shared preferences and string resources.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The context is assigned before the databases are opened with that same context, so the
        // screens and the queries in these tests work on the same AppState.mainDb.
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /** The settings screen opens it by class name. */
    private InsulinShuInput open() {
        // Builds the screen from a MAIN intent that carries its class name, the way the settings
        // screen starts it; setup() takes the activity through create, start and resume before the
        // test touches any view.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinShuInput");
        return Robolectric.buildActivity(InsulinShuInput.class, intent).setup().get();
    }

    @Test
    public void nameFromTheSearchIsStoredWithItsCodeAndClearsThePresets() {
        // The preset is stored before the screen opens, so the final assertion can show that
        // saving a new name removes it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PrefInsuDo01", "1:4.0").commit();
        InsulinShuInput screen = open();

        // Clicking the second name field must start the search screen, and the edit id it passes
        // (2) marks which field asked for the name.
        screen.findViewById(ViewIds.nameInput2).performClick();
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(InsulinShuSearchInput.class.getName(), search.getComponent().getClassName());
        assertEquals(2, search.getIntExtra("INSULIN_EDIT_ID", 0));
        // The fake search result repeats edit id 2, and the later query finds the name and code in
        // row ID 2, so this id chooses the table row that is written.
        Intent picked = new Intent().putExtra("INSULIN_SEARCH", "Rapid U-100")
                .putExtra("INSULIN_HOTCODE", "1234567").putExtra("INSULIN_EDIT_ID", 2);
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, picked);

        // The save handler is called directly and then asks for confirmation. The main looper is
        // idled after the positive button so that any work the button posts has finished before
        // the table is read.
        screen.BtnInput_Click(null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Row 2 must now hold both the picked name and its code.
        Cursor c = AppState.mainDb.rawQuery("SELECT INSULIN_NAME, HOTCODE FROM M_INSULIN WHERE ID = 2", null);
        c.moveToFirst();
        assertEquals("Rapid U-100", c.getString(0));
        assertEquals("1234567", c.getString(1));
        c.close();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("PrefInsuDo01"));
    }

    @Test
    public void allNamesEmptyIsRefused() {
        InsulinShuInput screen = open();
        // All five name fields are blanked so that the save has no name to store.
        for (int id : new int[]{ViewIds.nameInput1, ViewIds.nameInput2, ViewIds.nameInput3, ViewIds.nameInput4, ViewIds.nameInput5}) {
            ((EditText) screen.findViewById(id)).setText("");
        }

        // With every field empty, the handler shows the input error dialog instead of writing.
        screen.BtnInput_Click(null);

        assertEquals(app.getString(StringIds.inputErrorMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Four named rows are still present, so the refused save did not blank the stored names.
        Cursor c = AppState.mainDb.rawQuery("SELECT COUNT(*) FROM M_INSULIN WHERE INSULIN_NAME <> ''", null);
        c.moveToFirst();
        assertEquals(4, c.getInt(0));
        c.close();
    }

    @Test
    public void searchFindsTheNameInTheDownloadedListAndHandsItBack() throws Exception {
        // the insulin list as an earlier visit downloaded it; this visit fetches it again from
        // the server, which here runs on this machine
        File list = app.getDatabasePath("insulinMaster.db");
        // The list is written as a real SQLite file with two items, and only one of them contains
        // "Rapid". Its bytes are then handed to the local server.
        list.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(list, null);
        db.execSQL("CREATE TABLE item(hotcode TEXT, sales_name TEXT, maker TEXT, insulin_flg TEXT)");
        db.execSQL("INSERT INTO item VALUES('1111111', 'Rapid U-100 pen', 'Maker A', '1')");
        db.execSQL("INSERT INTO item VALUES('2222222', 'Basal U-100 pen', 'Maker B', '1')");
        db.close();
        // the insulin list on the local replacement server, where the app's own address setting points
        LocalServer server = new LocalServer(0);
        FileService files = server.service(FileService.class);
        files.put("insulinMaster.db", Files.readAllBytes(list.toPath()));
        // The original download address is kept here and restored in finally, because the field is
        // static and would otherwise leak into other tests.
        String url = AppConstants.insulinGetUrl;
        AppConstants.insulinGetUrl = server.root() + "/files/insulinMaster.db";
        // The helper instance is cleared before the screen opens and again in finally, so neither
        // this test nor a later one starts with a helper created earlier.
        InsulinMasterDbHelper.clearInstance();
        // the download task runs when the test lets it, and is finished before the search
        PausedExecutorService background = new PausedExecutorService();
        // AsyncTasks now queue on the paused executor and only run when runAll is called, so the
        // download is sure to have finished before the keyword search.
        ShadowPausedAsyncTask.overrideExecutor(background);
        try {
            InsulinShuInput screen = open();
            screen.findViewById(ViewIds.nameInput3).performClick();
            Intent searchIntent = shadowOf(screen).getNextStartedActivity();
            // The search activity is built from the intent that the third name field started, so
            // it carries edit id 3.
            InsulinShuSearchInput search = Robolectric.buildActivity(InsulinShuSearchInput.class, searchIntent).setup().get();
            // runAll performs the background download; idling the main looper then delivers
            // whatever the task posts back to the UI thread.
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one fetch reached the server, even though a copy of the list already existed
            // on the device.
            assertEquals(1, files.downloads());

            // The keyword "Rapid" matches one of the two items, so the result list must hold a
            // single row.
            EditText keyword = (EditText) search.findViewById(ViewIds.q6);
            keyword.setText("Rapid");
            search.BtnSearch_Click(keyword);
            ListView results = (ListView) search.findViewById(ViewIds.aB);
            assertEquals(1, results.getAdapter().getCount());
            // The item view is passed as null; only position 0, the "Rapid U-100 pen" row, matters
            // here.
            results.performItemClick(null, 0, 0);

            // The result hands back the item's sales name and hotcode, together with the edit id 3
            // it received, so the settings screen can fill the right field.
            Intent picked = shadowOf(search).getResultIntent();
            assertEquals("Rapid U-100 pen", picked.getStringExtra("INSULIN_SEARCH"));
            assertEquals("1111111", picked.getStringExtra("INSULIN_HOTCODE"));
            assertEquals(3, picked.getIntExtra("INSULIN_EDIT_ID", 0));
        } finally {
            // The teardown runs even when an assertion fails: the executor is shut down, the
            // address is restored, the server is stopped and the helper is cleared.
            background.shutdown();
            AppConstants.insulinGetUrl = url;
            server.stop();
            InsulinMasterDbHelper.clearInstance();
        }
    }
}
