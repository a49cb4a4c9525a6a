/*
 * Drives the storage layer against real SQLite files under Robolectric. AppState.openDatabases
 * builds the main schema, and records then insert themselves into AppState.mainDb and load whole
 * days back. WalkDbManager and MenuDatabase keep separate step and menu stores. Several tests
 * first write an older on-disk layout with a throwaway SQLiteOpenHelper and close it. They then
 * open the same file name through the app's helper, so its upgrade path runs over the existing
 * rows.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.meal.MealIntakeRecord;
import app.meal.MealSearchRecord;
import app.meal.MenuDatabase;
import app.sync.ActivityType;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Context context;

    /**
     * Static state outlives a test while the application object does not, so the context is set
     * and both helpers are reset before any test opens a database.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        app.sync.DbHelper.resetInstance();
        app.meal.CarboCountDbHelper.resetInstance();
    }

    /**
     * Returns the integer in the first column of the first row. It is meant for aggregate queries
     * such as COUNT(*), which always return one row, and it closes the cursor before returning.
     */
    private static int count(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void freshInstallSavesAndReadsBackReadingMealWalkDayAndMenu() throws Exception {
        assertTrue(AppState.openDatabases(context));
        // In LIKE, the first _ matches any one character and the escaped \_ matches a literal
        // underscore. This counts tables such as T_BOLUS or M_EVENT, whose second character is an
        // underscore.
        assertEquals(54, count(AppState.mainDb, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name LIKE '_\\_%' ESCAPE '\\'"));
        assertEquals(6, count(AppState.mainDb, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'view'"));

        SmbgRecord reading = new SmbgRecord();
        reading.setYear(2024); reading.setMonth(5); reading.setDay(3);
        reading.setMeasHour(7); reading.setMeasMinute(30);
        reading.setGlucose(123);
        reading.insertRecord(AppState.mainDb);
        SmbgRecord day = new SmbgRecord();
        day.setYear(2024); day.setMonth(5); day.setDay(3);
        ArrayList<SmbgRecord> readings = new ArrayList<>();
        // Only the date fields of day are set; they select the day whose readings are loaded into
        // the list.
        assertTrue(day.loadRecordsOfDay(readings));
        assertEquals(1, readings.size());
        assertEquals(123, readings.get(0).getGlucose());
        // The view joins the date parts into zero-padded yyyyMMddHHmm, so 2024, 5, 3, 7, 30 gives
        // 202405030730.
        assertEquals(1, count(AppState.mainDb, "SELECT COUNT(*) FROM V_SMBG_DT WHERE MEAS_DATETIME = '202405030730'"));

        MealRecord meal = new MealRecord();
        meal.setYear(2024); meal.setMonth(5); meal.setDay(3);
        meal.setMeasHour(12); meal.setMeasMinute(0);
        meal.setMealType(2); meal.setCalorie(520); meal.setCarbo(64.5);
        meal.setComment(""); meal.setRecipeId(""); meal.setFavoriteFlag(0);
        meal.setSyncEntDatetime(AppState.currentTimestamp()); meal.setSyncKeyDatetime(AppState.currentTimestamp());
        meal.insertRecord(AppState.mainDb);
        MealRecord mealDay = new MealRecord();
        mealDay.setYear(2024); mealDay.setMonth(5); mealDay.setDay(3);
        ArrayList<MealRecord> meals = new ArrayList<>();
        assertTrue(mealDay.loadDay(meals));
        assertEquals(1, meals.size());
        assertEquals(64.5, meals.get(0).getCarbo(), 0.001);

        WalkDbManager walk = new WalkDbManager(context);
        WalkRecord steps = new WalkRecord();
        steps.setEntryDate("20240503");
        steps.setWalkValue(4321);
        walk.replaceWalkData2(steps);
        WalkRecord stored = new WalkRecord();
        assertTrue(walk.getWalkData2ByDate("20240503", stored));
        assertEquals(4321, stored.getWalkValue());
        assertTrue(walk.hasWalkData2("20240503"));

        // As the start does: an empty menu list is filled from the asset archive, line by line.
        MenuDatabase menus = new MenuDatabase(context);
        assertEquals(0, menus.countCategories());
        ZipInputStream zip = new ZipInputStream(context.getAssets().open("menu_db.zip"));
        // A ZipInputStream reads nothing until getNextEntry positions it on an entry. This call
        // selects the archive's first file, whose lines are the statements run below.
        zip.getNextEntry();
        BufferedReader lines = new BufferedReader(new InputStreamReader(zip));
        for (String line; (line = lines.readLine()) != null; ) {
            if (!line.equals("")) menus.execute(line);
        }
        assertTrue(menus.countCategories() > 0);
        ArrayList<MealIntakeRecord> foods = new ArrayList<>();
        // searchFoods returns the number of hits and appends them to foods; carbohydrate comes
        // back as text.
        assertEquals(1, menus.searchFoods(0, 0, "banana", foods));
        assertEquals("22.5", foods.get(0).getCarbo());

        // The menu row is carried in MealSearchRecord setters. The sort index is the category that
        // loadMenus(list, 1) reads back, count is the next free menu id, and calorie is the
        // display position one past the category's highest.
        MealSearchRecord own = new MealSearchRecord();
        own.setSortIndex(1);
        own.setCount(menus.nextMenuId());
        own.setStoreName("Onigiri");
        own.setImageUrl("110.0");
        own.setFiber("39.4");
        own.setProteins("179");
        own.setCalorie(menus.maxMenuDispNum(1) + 1);
        assertTrue(menus.insertMenu(own));
        ArrayList<MealSearchRecord> list = new ArrayList<>();
        assertTrue(menus.loadMenus(list, 1));
        boolean found = false;
        // Category 1 also holds menus loaded from the archive, so the list is scanned for a row
        // matching both name and fiber rather than checked by position.
        for (MealSearchRecord r : list) found |= "Onigiri".equals(r.getStoreName()) && "39.4".equals(r.getFiber());
        assertTrue(found);
    }

    @Test
    public void upgradeFromLegacyLayoutKeepsRowsAndShowsThem() {
        AppState.openDatabases(context); // meta database, read by the record constructors
        // A version-40 helper writes the old table layout with one meal row and one bolus row. Its
        // onUpgrade is not reached, because the file is created fresh here.
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "db_old", null, 40) {
            @Override public void onCreate(SQLiteDatabase db) {
                db.execSQL(MealRecord.createLegacyTableSql());
                db.execSQL(BolusRecord.getLegacyCreateTableSql());
                db.execSQL("INSERT INTO T_MEAL_DT (MEAS_YEAR, MEAS_MONTH, MEAS_DAY, MEAS_HOUR, MEAS_MINUTE, CARBO) VALUES (2020, 1, 2, 8, 0, 45.5)");
                db.execSQL("INSERT INTO T_BOLUS (MEAS_YEAR, MEAS_MONTH, MEAS_DAY, NORMAL_VALUE) VALUES (2020, 1, 2, 3.5)");
            }
            @Override public void onUpgrade(SQLiteDatabase db, int o, int n) { }
        };
        // Opening the database writable runs onCreate and writes the file. Both handles are closed
        // so the next helper can open the same file.
        old.getWritableDatabase().close();
        old.close();

        // Same file name at version 51, so opening it runs SubOpenHelper's upgrade from 40 over
        // the rows just written.
        SubOpenHelper helper = new SubOpenHelper(context, "db_old", 51, "");
        SQLiteDatabase db = helper.getWritableDatabase();
        // The bolus row survives the upgrade and reads as not deleted. T_SMBG_DT exists but is
        // empty, M_EVENT has seeded rows, and the view count matches a fresh install.
        assertEquals(1, count(db, "SELECT COUNT(*) FROM T_BOLUS WHERE NORMAL_VALUE = 3.5 AND DELETE_FLG = 0"));
        assertEquals(0, count(db, "SELECT COUNT(*) FROM T_SMBG_DT"));
        assertTrue(count(db, "SELECT COUNT(*) FROM M_EVENT") > 0);
        assertEquals(6, count(db, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'view'"));

        // loadDay reads from AppState.mainDb, so the upgraded database is swapped in for the
        // query. The original is restored in finally, even if an assertion fails.
        SQLiteDatabase saved = AppState.mainDb;
        AppState.mainDb = db;
        try {
            MealRecord day = new MealRecord();
            day.setYear(2020); day.setMonth(1); day.setDay(2);
            ArrayList<MealRecord> meals = new ArrayList<>();
            assertTrue(day.loadDay(meals));
            assertEquals(1, meals.size());
            assertEquals(45.5, meals.get(0).getCarbo(), 0.001);
        } finally {
            AppState.mainDb = saved;
            helper.close();
        }
    }

    @Test
    public void hourlySumMergesSourceRowsIntoOneRowPerHour() {
        AppState.openDatabases(context);
        WalkDbManager walk = new WalkDbManager(context);
        // Three source rows: 09:10 with 300 steps, 09:40 with 200 and 10:05 with 50.
        for (String[] r : new String[][] { { "0910", "300" }, { "0940", "200" }, { "1005", "50" } }) {
            WalkRecord wd = new WalkRecord();
            wd.setEntryDate("20240503");
            wd.setEntryTime(r[0]);
            wd.setWalkValue(Long.parseLong(r[1]));
            wd.setDataMode(ActivityType.DATA_MODE_SOURCE);
            walk.addWalkData(wd);
        }
        assertTrue(walk.updateWalkSum());
        ArrayList<WalkRecord> hours = new ArrayList<>();
        // updateWalkSum groups the rows by hour, giving hour 09 with 300 + 200 = 500 and hour 10
        // with 50; the day total is 550.
        assertEquals(2, walk.getHourlyWalkSums("20240503", hours));
        assertEquals("09", hours.get(0).getEntryTime());
        assertEquals(500, hours.get(0).getWalkValue());
        assertEquals(550, walk.getWalkSum("20240503"));
    }

    @Test
    public void serverActivitySyncEndingWithHourlyRowsKeepsThem() {
        AppState.openDatabases(context);
        Integer[] counts = { 0, 0, 0 };
        // One server line whose fields are separated by double commas. Afterwards the date has one
        // row in T_ACTIVITY_EXT_DT and counts[1] reads 1.
        assertTrue(new ActivityRecord().syncActivityRecordsFull(AppState.mainDb, new String[] {
                "127,,20240503,,0900,,1.5,,300,,20240503090000000,,127,,1,,0,,0,,0,,App,,Band,,S1" }, counts));
        assertEquals(1, count(AppState.mainDb, "SELECT COUNT(*) FROM T_ACTIVITY_EXT_DT WHERE ENTRY_DATE = '20240503'"));
        assertEquals(1, counts[1].intValue());
    }

    @Test
    public void stepRangeKeepsTheDayMinimumWhenNoExternalStepsExist() {
        AppState.openDatabases(context);
        WalkDbManager walk = new WalkDbManager(context);
        WalkRecord wd = new WalkRecord();
        wd.setEntryDate("20240503");
        wd.setEntryTime("0900");
        wd.setWalkValue(500);
        walk.addWalkData(wd);
        int[] range = new int[2];
        // The deprecated Date constructor takes years since 1900 and a zero-based month. So (124,
        // 4, 3) is 3 May 2024, used here as both ends of the range.
        walk.getMaxMinValue(new java.util.Date(124, 4, 3), new java.util.Date(124, 4, 3), range);
        assertEquals(500, range[0]);
        assertEquals(500, range[1]);
    }

    @Test
    public void walkDatabaseUpgradeKeepsOldStepRows() {
        AppState.openDatabases(context);
        // A version-3 WalkMeter.db with the old T_WALK_DATA table and one 1234-step row. After it
        // is closed, the shared helper is reset so WalkDbManager opens the file anew and upgrades
        // it.
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "WalkMeter.db", null, 3) {
            @Override public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE T_WALK_DATA (ENTRY_DATE TEXT, ENTRY_TIME TEXT, WALK_VALUE INTEGER, DALVAREN_SEND INTEGER)");
                ContentValues v = new ContentValues();
                v.put("ENTRY_DATE", "20200102"); v.put("ENTRY_TIME", "0800"); v.put("WALK_VALUE", 1234); v.put("DALVAREN_SEND", 0);
                db.insert("T_WALK_DATA", null, v);
            }
            @Override public void onUpgrade(SQLiteDatabase db, int o, int n) { }
        };
        old.getWritableDatabase().close();
        old.close();
        app.sync.DbHelper.resetInstance();

        WalkDbManager walk = new WalkDbManager(context);
        assertEquals(1234, walk.getWalkSum("20200102"));
        assertTrue(walk.updateWalkSum());
        // The sum is the same before and after updateWalkSum, so the old row is neither dropped
        // nor counted twice.
        assertEquals(1234, walk.getWalkSum("20200102"));
    }
    @Test
    public void carbMenuUpgradeFromVersion3KeepsMenusAndAddsFiberAndSugar() {
        AppState.openDatabases(context);
        // A version-3 menu store with the older M_MENU_CATEGORY2 and M_MENU2 tables and one Rice
        // row.
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "CarboCount.db", null, 3) {
            @Override public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE M_MENU_CATEGORY2(ctg_id int primary key, ctg_name text, color text, disp_num int)");
                db.execSQL("CREATE TABLE M_MENU2(ctg_id int, menu_id int primary_key, menu_name text, keyword text, disp_num int, volume text, energy text, protein text, liqid text, carbo text, salt text, BIKOU TEXT)");
                db.execSQL("INSERT INTO M_MENU_CATEGORY2 VALUES(1, 'Category 1', -11333, 1)");
                db.execSQL("INSERT INTO M_MENU2 VALUES(1, 1, 'Rice', '', 1, '100.0', '168', '', '', '37.1', '', '')");
            }
            @Override public void onUpgrade(SQLiteDatabase db, int o, int n) { }
        };
        old.getWritableDatabase().close();
        old.close();

        MenuDatabase menus = new MenuDatabase(context);
        ArrayList<MealSearchRecord> list = new ArrayList<>();
        assertTrue(menus.loadMenus(list, 1));
        assertEquals(1, list.size());
        // After the upgrade, getFiber returns the value 37.1 from the legacy carbo column.
        assertEquals("37.1", list.get(0).getFiber());

        MealSearchRecord own = new MealSearchRecord();
        own.setSortIndex(1);
        own.setCount(menus.nextMenuId());
        own.setStoreName("Bread");
        own.setFiber("28.0");
        own.setPercent("26.6");
        own.setCalorie(menus.maxMenuDispNum(1) + 1);
        assertTrue(menus.insertMenu(own));
        list.clear();
        assertTrue(menus.loadMenus(list, 1));
        assertEquals(2, list.size());
        // The new menu takes display position 2, after Rice, so it is second in the list and its
        // percent reads back unchanged.
        assertEquals("26.6", list.get(1).getPercent());
    }

    @Test
    public void carbMenuUpgradeFromVersion1AddsMenusOfBothLaterSteps() {
        AppState.openDatabases(context);
        // A version-1 store with empty M_MENU_CATEGORY and M_MENU tables, so every menu found
        // afterwards comes from the upgrade steps.
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "CarboCount.db", null, 1) {
            @Override public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE M_MENU_CATEGORY(category_id int primary key, category_name text, disp_num int)");
                db.execSQL("CREATE TABLE M_MENU(category_id int, menu_id int primary key, menu_name text, keyword text, disp_num int, energy text, protein text, liqid text, carbo text, salt text)");
            }
            @Override public void onUpgrade(SQLiteDatabase db, int o, int n) { }
        };
        old.getWritableDatabase().close();
        old.close();

        MenuDatabase menus = new MenuDatabase(context);
        ArrayList<MealSearchRecord> list = new ArrayList<>();
        // category 998 comes from the version-2 step, which needs the version-1 step's tables
        assertTrue(menus.loadMenus(list, 998));
        assertEquals(6, list.size());
    }
}
