/*
 * Each test rebuilds the app's static state in setUp and starts one screen with Robolectric. It
 * then repeats one pattern: a click, the positive button of the confirmation through
 * confirmLatest, and awaitDialog polling the main looper until the result dialog with a given
 * title appears, because the screens finish their work on a worker thread. The outcome is then
 * read from AppState.mainDb through count and readingsWith, from files under the data or backup
 * folders, or from the default SharedPreferences. Glucose values such as 111 or 121 act as markers
 * that a test inserts and later counts. Static state is shared by all tests in the process:
 * AppState fields, the external storage state, and AppConstants.initialized, which the demo server
 * test resets.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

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

import app.db.BasalRecord2;
import app.db.MealRecord;
import app.db.MetaSetting;
import app.db.SmbgRecord;

/**
 * The settings sub-screens that SettingMain opens by class name: each is started with the intent
 * SettingMain builds, driven through its views and dialogs, and checked in the databases, files and
 * preferences it writes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsDataTest {

    /**
     * Application context, reassigned before every test and used for preferences, string lookups
     * and file paths.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The static field outlives a test, so it is pointed at this test's application before
        // anything opens a database.
        AppState.appContext = context;
        // Storage counts as mounted at the start of every test; aFailedMoveLeavesTheDatabaseOpen
        // switches it to unmounted on purpose so that a move fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A false return from opening the databases ends the test here rather than in a later
        // query.
        assertTrue(AppState.openDatabases(context));
        // A fresh app data folder each test: drop the novopen helper of the last one.
        app.storage.DatabaseHelper.resetInstance();
        AppState.initAllDatabases(context);
    }

    /** Starts a screen the way SettingMain does: ACTION_MAIN with the class name set. */
    private static <T extends Activity> T start(Class<T> type) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(AppConstants.packageName, type.getName());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be clicked straight away.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Depth-first search that checks the root before its children and returns the first match in
     * child order, or null when no view of the type is under root; callers use it to reach a
     * dialog's EditText or a screen's first Button.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Assumes the latest dialog is an AlertDialog with a positive button; idling the main looper
     * afterwards runs whatever the click posted before the test continues.
     */
    private static void confirmLatest() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's worker thread run until the dialog titled with resId appears. */
    private static AlertDialog awaitDialog(Activity activity, int resId) throws InterruptedException {
        String title = activity.getString(resId);
        // 1200 rounds with a 50 ms sleep give the worker up to about 60 seconds; each round first
        // drains the main looper so that results posted from the worker get shown.
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            // ProgressDialog is an AlertDialog subclass, so it is excluded explicitly;
            // String.valueOf lets a dialog without a title be compared instead of causing a
            // NullPointerException.
            if (latest instanceof AlertDialog && !(latest instanceof android.app.ProgressDialog)
                    && title.equals(String.valueOf(shadowOf((AlertDialog) latest).getTitle()))) {
                return (AlertDialog) latest;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog titled " + title + "; latest: "
                + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /**
     * Meant for single-value queries such as SELECT COUNT(*), which always yield exactly one row,
     * so the result of moveToFirst is not checked; the cursor is closed before returning.
     */
    private static int count(String sql) {
        Cursor c = AppState.mainDb.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /**
     * Stores a reading at 08:00 of the given day; the month gets +1 because Calendar counts
     * January as 0, which matches the raw SQL insert further down.
     */
    private static void insertReading(Calendar day, int glucose) {
        SmbgRecord reading = new SmbgRecord();
        reading.setYear(day.get(Calendar.YEAR));
        reading.setMonth(day.get(Calendar.MONTH) + 1);
        reading.setDay(day.get(Calendar.DAY_OF_MONTH));
        reading.setMeasHour(8);
        reading.setMeasMinute(0);
        reading.setGlucose(glucose);
        reading.insertRecord(AppState.mainDb);
    }

    /**
     * Months are taken off before days, and Calendar clamps the day to fit the shorter month, so
     * from the 31st of a month monthsAgo(1, 0) lands on the last day of the month before;
     * monthsAgo(12, 1) from the 15th gives the 14th of the same month a year earlier.
     */
    private static Calendar monthsAgo(int months, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, -months);
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    /**
     * Each test inserts distinct glucose values, so a count by value tells which of its readings
     * survived.
     */
    private static int readingsWith(int glucose) {
        return count("SELECT COUNT(*) FROM T_SMBG_DT WHERE GLUCOSE = " + glucose);
    }

    // ---- data save location ----------------------------------------------------------------

    @Test
    public void dataSaveMovesTheDatabasesToExternalStorage() throws Exception {
        // The marker reading is made before the move, so the last assertion shows that the data
        // travelled with the database file.
        insertReading(Calendar.getInstance(), 111);
        SettingDataSave screen = start(SettingDataSave.class);
        Button move = screen.findViewById(ViewIds.w4);
        // The move button stays disabled until the option clicked on the next line is chosen.
        assertFalse(move.isEnabled());
        screen.<android.widget.RadioButton>findViewById(ViewIds.lE).performClick();
        assertTrue(move.isEnabled());

        move.performClick();
        // The first dialog is the confirmation; the move then runs in the background, and the test
        // waits for its closing dialog.
        confirmLatest();
        awaitDialog(screen, StringIds.at);

        MetaSetting meta = new MetaSetting();
        meta.loadFromDb();
        // The stored data-save value must read 2 once the move has finished.
        assertEquals(2, meta.getDataSaveKbn());
        assertTrue(new File(AppState.dataDirPath, "db_DiabetesSmartTool").exists());
        assertTrue(new File(AppState.dataDirPath, "WalkMeter.db").exists());
        // The file is moved, not copied: it is gone from the app's database folder, and the open
        // handle now points into dataDirPath.
        assertFalse(context.getDatabasePath("db_DiabetesSmartTool").exists());
        assertEquals(AppState.dataDirPath + "/db_DiabetesSmartTool", AppState.mainDb.getPath());
        assertEquals(1, readingsWith(111));
    }

    @Test
    public void aFailedMoveLeavesTheDatabaseOpen() throws Exception {
        insertReading(Calendar.getInstance(), 111);
        SettingDataSave screen = start(SettingDataSave.class);
        screen.<android.widget.RadioButton>findViewById(ViewIds.lE).performClick();
        // Storage is unmounted after the option is picked but before the move starts, so the move
        // itself is the step that fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

        screen.findViewById(ViewIds.w4).performClick();
        confirmLatest();
        awaitDialog(screen, StringIds.ht);

        // The query goes through AppState.mainDb, so it succeeds only if that handle is still open
        // and usable after the failure.
        assertEquals(1, readingsWith(111));
    }

    // ---- glucose limits --------------------------------------------------------------------

    private static AlertDialog openLimitDialog(SettingGluLowerUpperSelect screen, int rowId, String value) {
        // Clicking the row opens an input dialog; the value goes into its first EditText, and the
        // caller presses the positive button.
        screen.findViewById(rowId).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(value);
        return dialog;
    }

    @Test
    public void glucoseLimitsSaveTheUpperLimitAndRefuseALowerLimitAboveIt() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SettingGluLowerUpperSelect screen = start(SettingGluLowerUpperSelect.class);

        AlertDialog upper = openLimitDialog(screen, ViewIds.upperRangeRow, "200");
        upper.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default of 180 applies only when the key is missing, so reading 200 proves the upper
        // value was written.
        assertEquals(200, prefs.getInt("PrefGluGraphLineUpper", 180));
        // The row shows the saved number followed by the unit string.
        assertEquals("200" + screen.getString(StringIds.unitMgdl),
                ((TextView) screen.findViewById(ViewIds.upperValueText)).getText().toString());

        // The lower limit must stay below the upper one.
        AlertDialog lower = openLimitDialog(screen, ViewIds.lowerRangeRow, "200");
        lower.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A lower value equal to the upper one, 200 against 200, is rejected: the preference still
        // reads 70 and an error dialog is shown.
        assertEquals(70, prefs.getInt("PrefGluGraphLineLower", 70));
        assertEquals(screen.getString(StringIds.invalidRangeMessage),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // 199 is one below the upper limit and is accepted, so the lower limit must be strictly
        // less than the upper one.
        lower = openLimitDialog(screen, ViewIds.lowerRangeRow, "199");
        lower.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(199, prefs.getInt("PrefGluGraphLineLower", 70));
    }

    // ---- data delete -----------------------------------------------------------------------

    private static void deleteThroughScreen() throws Exception {
        DtDeleteActivity screen = start(DtDeleteActivity.class);
        // The first Button in the view tree is pressed, so this depends on the delete button
        // coming before any other button in the layout.
        find(screen.getWindow().getDecorView(), Button.class).performClick();
        confirmLatest();
        awaitDialog(screen, R.string.R_NoticeConfirm);
    }

    @Test
    public void dataDeleteRemovesRecordsOlderThanTheChosenPeriod() throws Exception {
        // With a 12-month period the cutoff falls between these readings: the one a day past 12
        // months is deleted, while the 11-month reading and today's reading are kept.
        insertReading(monthsAgo(12, 1), 101);
        insertReading(monthsAgo(11, 0), 102);
        insertReading(Calendar.getInstance(), 103);

        // The spinner starts on its longest period, 12 months.
        deleteThroughScreen();

        assertEquals(0, readingsWith(101));
        assertEquals(1, readingsWith(102));
        assertEquals(1, readingsWith(103));
    }

    private static void insertBasal(Calendar day, int basalId) {
        BasalRecord2 basal = new BasalRecord2();
        basal.setYear(day.get(Calendar.YEAR));
        basal.setMonth(day.get(Calendar.MONTH) + 1);
        basal.setDay(day.get(Calendar.DAY_OF_MONTH));
        basal.setMeasHour(9);
        basal.setMeasMinute(0);
        basal.setBasalId(basalId);
        basal.setBasalName("basal" + basalId);
        basal.insertRecord(AppState.mainDb);
    }

    @Test
    public void dataDeleteKeepsTheBasalSettingStillInEffectAtTheCutoff() throws Exception {
        // Basal rows sit at 14, 13 and 1 month back; the 13-month row is past the 12-month cutoff
        // but is the newest setting before it, so it is still in effect and kept, while the
        // 14-month row is removed.
        insertBasal(monthsAgo(14, 0), 1);
        insertBasal(monthsAgo(13, 0), 2);
        insertBasal(monthsAgo(1, 0), 3);

        deleteThroughScreen();

        assertEquals(0, count("SELECT COUNT(*) FROM T_BASAL WHERE BASAL_ID = 1"));
        assertEquals(1, count("SELECT COUNT(*) FROM T_BASAL WHERE BASAL_ID = 2"));
        assertEquals(1, count("SELECT COUNT(*) FROM T_BASAL WHERE BASAL_ID = 3"));
    }

    @Test
    public void libreDeleteWithTheLastPeriodEmptiesTheLibreTable() throws Exception {
        // One row is for a day far in the past and one is for today; both must be gone, so the
        // screen's starting period removes every row whatever its date.
        AppState.mainDb.execSQL("INSERT INTO T_SMBG_LIBRE_DT (MEAS_YEAR, MEAS_MONTH, MEAS_DAY) VALUES (?, ?, ?)",
                new Object[] {2001, 1, 1});
        Calendar today = Calendar.getInstance();
        AppState.mainDb.execSQL("INSERT INTO T_SMBG_LIBRE_DT (MEAS_YEAR, MEAS_MONTH, MEAS_DAY) VALUES (?, ?, ?)",
                new Object[] {today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)});
        jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.Libre.DataLibreDeleteActvity screen =
                start(jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.Libre.DataLibreDeleteActvity.class);
        find(screen.getWindow().getDecorView(), Button.class).performClick();
        confirmLatest();
        awaitDialog(screen, StringIds.deleteDoneTitle);

        assertEquals(0, count("SELECT COUNT(*) FROM T_SMBG_LIBRE_DT"));
    }

    // ---- backup and restore ----------------------------------------------------------------

    private File backupDir() {
        // Backups are written to, and listed from, this folder named after the app under the app's
        // external files directory.
        return new File(context.getExternalFilesDir(null), AppConstants.getAppName());
    }

    private File backupThroughScreen() throws Exception {
        DataBackupActvity screen = start(DataBackupActvity.class);
        // The target path is read from the screen before the click, so the returned File is where
        // the backup is expected to be.
        String path = ((TextView) screen.findViewById(ViewIds.backupPathText)).getText().toString();
        screen.findViewById(ViewIds.backupButton).performClick();
        confirmLatest();
        awaitDialog(screen, StringIds.backupDoneTitle);
        return new File(path);
    }

    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Entry names are collected in archive order; only the names are read, not the
            // contents.
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) names.add(e.getName());
        }
        return names;
    }

    @Test
    public void backupZipsTheConfigAndEveryDatabase() throws Exception {
        File zip = backupThroughScreen();

        // Besides the file's folder and suffix, each name listed below must be an entry, and the
        // backup log table must hold one row after this single run.
        assertEquals(backupDir(), zip.getParentFile());
        assertTrue(zip.getName().endsWith(".bk"));
        List<String> names = entries(zip);
        for (String name : new String[] {"backup_config.dat", "db_DiabetesSmartTool_meta", "db_DiabetesSmartTool",
                "WalkMeter.db", "WeighSth.db", "KibunChk.db", "CarboCount.db", "DMLifeChk.db", "insulinMaster.db", "novopenMaster.db"}) {
            assertTrue(name + " in " + names, names.contains(name));
        }
        assertEquals(1, count("SELECT COUNT(*) FROM T_LOG_DB_BACKUP"));
    }

    private DataRestoreActvity restoreThroughScreen(File backup, int resultTitle) throws Exception {
        DataRestoreActvity screen = start(DataRestoreActvity.class);
        // The restore screen must show the same folder the backup screen writes to.
        assertEquals(backupDir().getPath(), ((TextView) screen.findViewById(ViewIds.txt_backup_path)).getText().toString());
        screen.findViewById(ViewIds.btn_restore).performClick();
        confirmLatest();
        // After the confirmation, a list dialog offers the backups; with one file in the folder
        // its name is the first item, and clicking it starts the restore.
        ShadowAlertDialog list = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(backup.getName(), list.getItems()[0].toString());
        list.clickOnItem(0);
        // resultTitle decides which ending the caller expects, the success dialog or the error
        // dialog.
        awaitDialog(screen, resultTitle);
        return screen;
    }

    @Test
    public void restoreBringsBackTheDataAndSettingsOfABackup() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The backup captures reading 121 and an upper limit of 190; afterwards 122 is added, 121
        // deleted and the limit set to 150, and the restore must bring back exactly the earlier
        // state.
        insertReading(Calendar.getInstance(), 121);
        prefs.edit().putInt("PrefGluGraphLineUpper", 190).commit();
        File backup = backupThroughScreen();

        insertReading(Calendar.getInstance(), 122);
        AppState.mainDb.execSQL("DELETE FROM T_SMBG_DT WHERE GLUCOSE = 121");
        prefs.edit().putInt("PrefGluGraphLineUpper", 150).commit();

        restoreThroughScreen(backup, StringIds.restore_done_title);

        assertEquals(1, readingsWith(121));
        assertEquals(0, readingsWith(122));
        assertEquals(190, prefs.getInt("PrefGluGraphLineUpper", 180));
        // The main handle must be open again once the restore is done.
        assertTrue(AppState.mainDb.isOpen());
        // The extracted copies are removed again.
        assertFalse(new File(backupDir(), "db_DiabetesSmartTool").exists());
    }

    @Test
    public void restoreRefusesABackupOfANewerDatabaseVersion() throws Exception {
        // A backup is built by hand: a config that claims main database version 52 and meta
        // version 7, zipped with a copy of the current main database under its usual name.
        PreferenceBackup config = new PreferenceBackup();
        config.setMainDbVersion(52);
        config.setMetaDbVersion(7);
        config.setDataSaveKbn(1);
        config.exportPreferences(context);
        config.saveSettings(context, "backup_config.dat");
        backupDir().mkdirs();
        File backup = new File(backupDir(), "20240101000000.bk");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(backup))) {
            // The config written by saveSettings is read back from the app's files folder.
            for (File f : new File[] {new File(context.getFilesDir(), "backup_config.dat"), context.getDatabasePath("db_DiabetesSmartTool")}) {
                out.putNextEntry(new ZipEntry(f.getName()));
                try (FileInputStream in = new FileInputStream(f)) {
                    byte[] buf = new byte[4096];
                    // Copies in 4 KB chunks until read signals the end of the file with -1.
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                out.closeEntry();
            }
        }
        // This reading is added after the archive was made, so it survives only if the refused
        // restore leaves the current data untouched.
        insertReading(Calendar.getInstance(), 131);

        restoreThroughScreen(backup, StringIds.restore_error_title);

        // The error text is the version message followed by the name of the refused database.
        assertEquals(context.getString(StringIds.restore_version_error) + "db_DiabetesSmartTool",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(1, readingsWith(131));
    }

    // ---- optimize --------------------------------------------------------------------------

    @Test
    public void optimizeShrinksWideMealPhotos() throws Exception {
        // A 1600x1200 JPEG, wider than the 640 pixels the optimizer must bring it down to.
        Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        MealRecord meal = new MealRecord();
        meal.setYear(2024); meal.setMonth(5); meal.setDay(3);
        meal.setMeasHour(12); meal.setMeasMinute(0);
        meal.setMealType(2); meal.setComment(""); meal.setRecipeId("");
        meal.setPicData(jpeg.toByteArray());
        meal.setSyncEntDatetime(AppState.currentTimestamp()); meal.setSyncKeyDatetime(AppState.currentTimestamp());
        meal.insertRecord(AppState.mainDb);

        DataOptimizeActivity screen = start(DataOptimizeActivity.class);
        screen.findViewById(ViewIds.btn_optimize).performClick();
        confirmLatest();
        awaitDialog(screen, StringIds.optimize_done_title);

        Cursor c = AppState.mainDb.rawQuery("SELECT PIC_DATA FROM T_MEAL_DT", null);
        assertTrue(c.moveToFirst());
        byte[] stored = c.getBlob(0);
        c.close();
        // inJustDecodeBounds makes decodeByteArray fill in only outWidth and outHeight, without
        // building the bitmap.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(stored, 0, stored.length, bounds);
        assertEquals(640, bounds.outWidth);
        // The screen records a finished run by setting this preference to 1.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefKeyOptimize", 0));
    }

    // ---- demo server -----------------------------------------------------------------------

    @Test
    public void demoServerScreenStoresTheServerChoiceAndTheDemoUrl() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SettingDemoServerSelect screen = start(SettingDemoServerSelect.class);

        screen.<android.widget.RadioButton>findViewById(ViewIds.KC).performClick();
        // Choosing the option writes the preference at once, with no separate save step, and sets
        // AppConstants.initialized.
        assertTrue(prefs.getBoolean("PrefDebugCloudServer", false));
        assertTrue(AppConstants.initialized);

        screen.<EditText>findViewById(ViewIds.s6).setText("demo.example/x/");
        // The typed address is checked in the preferences after this view is clicked.
        screen.findViewById(ViewIds.U3).performClick();
        assertEquals("demo.example/x/", prefs.getString(UrlConfig.DEMO_URL_PREF_KEY, ""));
        // initialized is static and would stay true for later tests in the same process, so it is
        // set back.
        AppConstants.initialized = false;
    }
}
