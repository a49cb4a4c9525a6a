/*
 * Tests the recipe search flow on Robolectric against a local HTTP server that holds the recipes.
 * setUp points the recipe API and log URLs at that server, uploads one PNG photo and posts three
 * recipes, and tearDown restores the static URL fields it changed. The first test walks from the
 * meal entry through the terms, search, list, detail and arrange screens. It then hands each
 * result back to the screen below and checks the meal fields and the favourites list. The second
 * test checks that a recipe whose energy has no unit does not hide the other matches.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.oishi_kenko;

import static jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount.CaloMealKeyInputActivityTest.await;
import static jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount.CaloMealKeyInputActivityTest.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.mail.RecipeApiClient;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealInput;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealInputTest;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class RecipeTest {
    private Application app;
    private LocalServer server;
    /**
     * The five static values setUp overwrites, in the order tearDown reads them back by index.
     */
    private String[] saved;

    /**
     * Builds one recipe's JSON with nine nutrition entries, where available carbohydrate is carbon
     * minus 3, so 72.0 gives "69.0 g".
     */
    private static String recipe(String id, String title, int energy, double carbon, String photo) {
        StringBuilder n = new StringBuilder();
        String[][] values = {{"energy", energy + " kcal"}, {"carbon", carbon + " g"}, {"computed_carbohydrate_available", (carbon - 3) + " g"}, {"protein", "20.0 g"},
                {"fat", "12.5 g"}, {"cholesterol", "40 mg"}, {"salt", "2.1 g"}, {"fibers_total", "3.0 g"}, {"potassium", "450 mg"}};
        // A comma goes before every entry but the first, because the builder is empty only before
        // the first append.
        for (String[] v : values) n.append(n.length() == 0 ? "" : ",").append("{\"name\":\"").append(v[0]).append("\",\"value\":\"").append(v[1]).append("\"}");
        return "{\"id\":\"" + id + "\",\"title\":\"" + title + "\",\"author_name\":\"Aiko\",\"photo_url\":\"" + photo + "\",\"nutritions\":[" + n
                + "],\"ingredients\":[{\"position\":\"1\",\"display_name\":\"Rice\",\"quantity\":\"200 g\",\"is_section_header\":\"false\"}],\"steps\":[{\"position\":\"1\",\"text\":\"Cook it.\"}]}";
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        server = new LocalServer(0);
        // Saved before any field is changed so tearDown can put each back.
        saved = new String[]{RecipeApiClient.apiUrl, AppConstants.urlScheme, AppConstants.cloudPrefix, AppConstants.bleLogUrl, AppConstants.healthyMealLogUrl};
        RecipeApiClient.apiUrl = "http://127.0.0.1:" + server.port() + "/recipes/v1/";
        AppConstants.urlScheme = "http://";
        AppConstants.cloudPrefix = "";
        AppConstants.bleLogUrl = server.base() + "BleLog.aspx";
        AppConstants.healthyMealLogUrl = server.base() + "OishiKenkoLog.aspx";
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A 64 by 48 PNG that every posted recipe names as its photo.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        HttpURLConnection conn = (HttpURLConnection) new URL(RecipeApiClient.apiUrl + "photos/bowl.png").openConnection();
        // Writing a body makes the connection send a POST.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(photo.toByteArray());
        }
        // Reading the response code sends the upload and waits for it to finish before the recipes
        // that point to the photo are posted.
        conn.getResponseCode();
        // Only r1 both has "Rice" in its title and carbohydrate between 50 and 80; r2 has 31.0 g
        // and r3 has no "Rice".
        post(RecipeApiClient.apiUrl + "recipes", recipe("r1", "Salmon rice bowl", 520, 72.0, RecipeApiClient.apiUrl + "photos/bowl.png"));
        post(RecipeApiClient.apiUrl + "recipes", recipe("r2", "Rice porridge", 150, 31.0, RecipeApiClient.apiUrl + "photos/bowl.png"));
        post(RecipeApiClient.apiUrl + "recipes", recipe("r3", "Vegetable soup", 120, 12.0, RecipeApiClient.apiUrl + "photos/bowl.png"));
    }

    @After
    public void tearDown() {
        // The server stops before the URLs are restored, so nothing later reaches it through the
        // test addresses.
        server.stop();
        RecipeApiClient.apiUrl = saved[0];
        AppConstants.urlScheme = saved[1];
        AppConstants.cloudPrefix = saved[2];
        AppConstants.bleLogUrl = saved[3];
        AppConstants.healthyMealLogUrl = saved[4];
    }

    /**
     * Takes the intent the previous screen started, checks that it targets the expected class, and
     * builds that activity with the same intent so its extras arrive.
     */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands a screen's result back to the screen that opened it. */
    private static void back(Activity from, Activity to) {
        // Only the result code travels back, because the data intent is null.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(), null);
    }

    @Test
    public void recipeFoundAfterTheTermsIsFavouredAndPutIntoTheMealEntry() throws Exception {
        // commit writes synchronously, so the value is stored before MealInput opens.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("PrefOishiKenkoShowCheck", true).commit();
        MealInput meal = MealInputTest.openFromShortcut();
        meal.findViewById(ViewIds.oishiKenkoButton).performClick();
        KiyakuActivity terms = open(meal, KiyakuActivity.class);
        terms.BtnDoui_OK(null);
        SearchActivity search = open(terms, SearchActivity.class);

        // rice dishes with 50 to 80 g of carbohydrate
        ((EditText) search.findViewById(ViewIds.recipeKeywordEdit)).setText("Rice");
        ((EditText) search.findViewById(ViewIds.carboMinEdit)).setText("50");
        ((EditText) search.findViewById(ViewIds.carboMaxEdit)).setText("80");
        search.BtnSearch_Click(null);
        RecipeList list = open(search, RecipeList.class);
        ListView recipes = list.findViewById(ViewIds.recipeList);
        // The list adapter is set only after the search answer arrives, so the test polls instead
        // of reading it at once.
        await(() -> recipes.getAdapter() != null);
        // One row: r1 at 72.0 g.
        assertEquals(1, recipes.getAdapter().getCount());

        // Clicks row 0 through the view the adapter builds for it.
        recipes.performItemClick(recipes.getAdapter().getView(0, null, recipes), 0, 0);
        RecipeInfoActivity info = open(list, RecipeInfoActivity.class);
        // The body becomes visible once the details are loaded, and the buttons below act on them.
        await(() -> info.findViewById(ViewIds.recipe_body_layout).getVisibility() == View.VISIBLE);
        // Favouriting comes before adding to the meal so the favourites list checked at the end
        // has this recipe.
        info.BtnFavorit_Click(null);
        info.BtnAddMeal_Click(null);
        RecipeArrange arrange = open(info, RecipeArrange.class);
        arrange.findViewById(ViewIds.btn_set_one).performClick();
        // Results go back in reverse order of opening, each screen to its opener, until the meal
        // screen has the chosen values.
        back(arrange, info);
        back(info, list);
        back(list, search);
        back(search, terms);
        back(terms, meal);
        // 520 and 72.0 are r1's energy and carbon, without their units.
        assertEquals("520", ((EditText) meal.findViewById(ViewIds.calorieEdit)).getText().toString());
        assertEquals("72.0", ((EditText) meal.findViewById(ViewIds.carboEdit)).getText().toString());

        // the favourite is listed from the search screen
        search.BtnFavorite_Click(null);
        // The search screen stays usable after its result was handed back, so it opens the
        // favourites list.
        RecipeList favourites = open(search, RecipeList.class);
        ListView saved = favourites.findViewById(ViewIds.recipeList);
        await(() -> saved.getAdapter() != null);
        assertEquals(1, saved.getAdapter().getCount());
    }

    @Test
    public void aRecipeWhoseEnergyLacksItsUnitLeavesTheOtherRecipesListed() throws Exception {
        post(RecipeApiClient.apiUrl + "recipes",
                recipe("r4", "Rice cake", 200, 45.0, RecipeApiClient.apiUrl + "photos/bowl.png").replace("200 kcal", "200"));
        // Started directly, without the terms screen.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(ViewIds.recipeKeywordEdit)).setText("Rice");
        search.BtnSearch_Click(null);
        RecipeList list = open(search, RecipeList.class);
        ListView recipes = list.findViewById(ViewIds.recipeList);
        await(() -> recipes.getAdapter() != null);
        // Two rows, r1 and r2, so the unitless r4 is left out while the others stay listed.
        assertEquals(2, recipes.getAdapter().getCount());
    }
}
