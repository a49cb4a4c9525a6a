/*
 * Tests the meal search flow against a LocalServer that stands in for the meal API. setUp starts
 * the server, points the static MealSearch.apiUrl at it and posts two menus that later searches
 * find. tearDown stops the server and restores the URL. The first test goes from keyword search to
 * the nutrient summary, picks a half portion and checks the values that reach MealInput and the
 * history. The other tests seed the history table directly, or open MealNutrientsSummary with a
 * JSON extra. post and await are public static helpers: one sends a request to the local server,
 * the other polls with the main looper.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.meal.MealHistoryDbHelper;
import app.meal.MealSearchHistoryDb;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealInput;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealInputTest;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CaloMealKeyInputActivityTest {
    private Application app;
    private LocalServer server;
    /**
     * MealSearch.apiUrl is static, so its value before the test is kept here and restored in
     * tearDown.
     */
    private String savedUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        // appStarted and foodInputType are static app state and are set before any screen is
        // built.
        AppState.appStarted = true;
        AppState.foodInputType = 0;
        // Port 0 is passed and the real port is read back with port(), so the URL is built only
        // after the server is listening.
        server = new LocalServer(0);
        savedUrl = MealSearch.apiUrl;
        MealSearch.apiUrl = "http://127.0.0.1:" + server.port() + "/meals/v1/";
        // Two menus from one store. Only the first has curry in its name.
        post(MealSearch.apiUrl + "meals", "{\"store_name\":\"Station Cafe\",\"menu_name\":\"Chicken curry\",\"image_url\":\"\",\"source_image_url\":\"\",\"calorie\":\"640\",\"protein\":\"21.5\",\"lipid\":\"18.2\",\"carbohydrate\":\"96.4\",\"available_carbohydrate\":\"90.0\",\"fiber\":\"6.4\",\"salt_amount\":\"3.1\",\"menu_id\":\"m1\"}");
        post(MealSearch.apiUrl + "meals", "{\"store_name\":\"Station Cafe\",\"menu_name\":\"Green salad\",\"image_url\":\"\",\"source_image_url\":\"\",\"calorie\":\"85\",\"protein\":\"2.0\",\"lipid\":\"5.0\",\"carbohydrate\":\"7.5\",\"available_carbohydrate\":\"5.0\",\"fiber\":\"2.5\",\"salt_amount\":\"0.8\",\"menu_id\":\"m2\"}");
    }

    @After
    public void tearDown() {
        // The server is stopped and the URL restored. Without the restore, later tests would still
        // send requests to the stopped server.
        server.stop();
        MealSearch.apiUrl = savedUrl;
    }

    /** Adds data to a service of the local server. */
    public static void post(String url, String body) throws Exception {
        // setDoOutput(true) makes the request a POST. Reading the response code makes the exchange
        // finish before the caller goes on; the code itself is not checked.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        conn.getResponseCode();
        conn.disconnect();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Tries done up to 200 times, 25 ms apart, about 5 s. Each pass idles the main looper so
        // that results posted from other threads reach the views. On timeout it returns quietly
        // and leaves the next assertion to fail.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void menuFoundByKeywordIsScaledToThePortionAddedToTheMealAndKeptInTheHistory() throws Exception {
        // The meal screen comes from MealInputTest's shortcut helper. The chosen menu's values end
        // up in its fields.
        MealInput meal = MealInputTest.openFromShortcut();
        meal.findViewById(ViewIds.calMealButton).performClick();
        Intent searchIntent = shadowOf(meal).getNextStartedActivity();
        CaloMealKeyInputActivity search = Robolectric.buildActivity(CaloMealKeyInputActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(ViewIds.keywordEdit)).setText("curry");
        search.findViewById(ViewIds.searchButton).performClick();
        ListView found = search.findViewById(ViewIds.resultListView);
        await(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        // Only the chicken curry matches curry; the salad is not listed.
        assertEquals(1, found.getAdapter().getCount());

        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        Intent summaryIntent = shadowOf(search).getNextStartedActivity();
        MealNutrientsSummary summary = Robolectric.buildActivity(MealNutrientsSummary.class, summaryIntent).setup().get();
        // Half of 96.4 g of carbohydrate is 48.2.
        summary.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.R.id.percent_half).performClick();
        assertEquals("48.2", ((TextView) summary.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.R.id.carbohydrate_value)).getText().toString());
        summary.findViewById(jp.co.zendenor.android.DiabetesSmartToolCore.R.id.save_button).performClick();
        // Results are passed back by hand, innermost first: the summary's code goes to the search
        // screen, then the search screen's code goes to the meal screen. Both carry null data.
        shadowOf(search).receiveResult(summaryIntent, shadowOf(summary).getResultCode(), null);
        shadowOf(meal).receiveResult(searchIntent, shadowOf(search).getResultCode(), null);
        // 640 kcal at half a portion is 320.
        assertEquals("320", ((EditText) meal.findViewById(ViewIds.calorieEdit)).getText().toString());
        assertEquals("48.2", ((EditText) meal.findViewById(ViewIds.carboEdit)).getText().toString());

        // opened again, the screen lists the chosen menu with its portion
        CaloMealKeyInputActivity again = Robolectric.buildActivity(CaloMealKeyInputActivity.class).setup().get();
        ListView history = again.findViewById(ViewIds.resultListView);
        await(() -> history.getAdapter() != null && history.getAdapter().getCount() > 0);
        assertEquals(app.getString(StringIds.historyTitle), ((TextView) again.findViewById(ViewIds.statusText)).getText().toString());
        // The history row keeps the 50% portion chosen above.
        assertEquals("50%", ((TextView) history.getAdapter().getView(0, null, history).findViewById(ViewIds.intakePercentText)).getText().toString());
    }

    @Test
    public void historyRowAboveARowWithoutACalorieOpensItsSummary() throws Exception {
        // the history helper is one for the process, so rows of other tests are cleared first and these after
        android.database.sqlite.SQLiteDatabase db = MealHistoryDbHelper.getInstance(app, "").getWritableDatabase();
        db.execSQL("DELETE FROM T_MEAL_SEARCH_HISTORY_DT");
        try {
            // Each row holds a menu id, name, calorie and sync key. Tea has an empty calorie and
            // Fried rice has 700.
            String[][] rows = {{"h2", "Tea", "", "20240101000000"}, {"h1", "Fried rice", "700", "20240102000000"}};
            for (String[] row : rows) {
                MealSearchHistoryDb history = new MealSearchHistoryDb(app);
                history.setMenuId(row[0]);
                history.setMenuName(row[1]);
                history.setCalorie(row[2]);
                history.setPercent(100);
                history.setSyncKeyDatetime(row[3]);
                history.save();
            }
            CaloMealKeyInputActivity screen = Robolectric.buildActivity(CaloMealKeyInputActivity.class).setup().get();
            ListView list = screen.findViewById(ViewIds.resultListView);
            await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            // Only one of the two saved rows is expected in the list.
            assertEquals(1, list.getAdapter().getCount());

            // Tapping position 0 must start the summary screen.
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            assertEquals(MealNutrientsSummary.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        } finally {
            db.execSQL("DELETE FROM T_MEAL_SEARCH_HISTORY_DT");
        }
    }

    @Test
    public void aCancelledCustomPortionGoesBackToTheWholeMenusValuesAndANullNutrientShowsAsMissing() {
        // Opened straight with a selectSummary JSON in which fiber is null.
        Intent open = new Intent(app, MealNutrientsSummary.class).putExtra("selectSummary",
                "{\"menu_name\":\"Chicken curry\",\"calorie\":\"640\",\"carbohydrate\":\"96.4\",\"fiber\":null}");
        ActivityController<MealNutrientsSummary> screen = Robolectric.buildActivity(MealNutrientsSummary.class, open).setup();
        MealNutrientsSummary summary = screen.get();
        // Half is picked first, then custom, which starts another screen. The pause and resume
        // around the cancelled result follow the lifecycle of returning from that screen.
        summary.findViewById(R.id.percent_half).performClick();
        summary.findViewById(R.id.percent_custom).performClick();
        screen.pause();
        shadowOf(summary).receiveResult(shadowOf(summary).getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
        screen.resume();
        // After the cancel the group is on percent_one, not the percent_half picked before, and
        // the values are the whole menu's.
        assertEquals(R.id.percent_one, ((android.widget.RadioGroup) summary.findViewById(R.id.percent_group)).getCheckedRadioButtonId());
        assertEquals("96.4", ((TextView) summary.findViewById(R.id.carbohydrate_value)).getText().toString());
        // The null fiber is shown as a dash.
        assertEquals("-", ((TextView) summary.findViewById(R.id.fiber_value)).getText().toString());
    }
}
