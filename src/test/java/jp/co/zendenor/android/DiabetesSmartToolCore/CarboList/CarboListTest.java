/*
 * Robolectric test that takes the own-food list through a full cycle: a category is created, a
 * food is added to it, edited and deleted, and the list is then reset from the settings screen.
 * Each step builds its screen either from the intent the previous screen started or directly, then
 * checks the outcome in the M_MENU2 and M_MENU_CATEGORY2 tables through CarboCountDbHelper's
 * writable database. Small helpers type into fields, confirm the latest alert dialog, flatten a
 * view tree's texts and select a spinner entry by its label. The steps depend on each other, so
 * their order cannot change.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.meal.CarboCountDbHelper;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainMeal;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

import static jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount.CarboCalActivityTest.button;

@RunWith(RobolectricTestRunner.class)
public class CarboListTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        // Reset before any screen opens the food database in this test.
        CarboCountDbHelper.resetInstance();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void confirm() {
        // Presses the positive button of the most recent dialog, then idles the main looper so
        // work posted by the dialog's handler runs before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the text views under the view, each after a bar. */
    private static String shown(View view) {
        // A TextView ends the recursion, and the bar keeps separate views apart: a row holding
        // "Onigiri" and "110 g" gives "|Onigiri|110 g".
        if (view instanceof TextView) return "|" + ((TextView) view).getText();
        StringBuilder texts = new StringBuilder();
        // Views that are neither text nor groups add nothing; a group concatenates its children's
        // texts depth first, in child order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.append(shown(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    private static String food(String column) {
        // Looks the row up by the name typed in the test; once that food is deleted no row matches
        // and this returns null.
        return first("SELECT " + column + " FROM M_MENU2 WHERE MENU_NAME = 'Onigiri'");
    }

    private static String first(String sql) {
        Cursor c = CarboCountDbHelper.getInstance(AppState.appContext, "").getWritableDatabase().rawQuery(sql, null);
        // Only the first column of the first row is read, and an empty result gives null; the
        // cursor is closed right after.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    private static void pickCategory(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every matching position is selected, so with duplicate labels the last one wins and
            // with no match the selection is left as it was.
            if (spinner.getItemAtPosition(i).equals(name)) spinner.setSelection(i);
        }
        // Idling lets the spinner's selection listener run before the caller types.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ownFoodIsAddedToANewCategoryEditedDeletedAndTheListResetFromTheApp() {
        Intent start = new Intent(Intent.ACTION_MAIN).setClassName(app, MainMeal.class.getName()).putExtra("DISP_MODE", 21);
        MainMeal mealTab = Robolectric.buildActivity(MainMeal.class, start).setup().get();
        mealTab.findViewById(ViewIds.CarboList_Button).performClick();
        MainActivity list = Robolectric.buildActivity(MainActivity.class, shadowOf(mealTab).getNextStartedActivity()).setup().get();

        list.findViewById(ViewIds.category_info_button).performClick();
        // The started intent is taken off the queue so it cannot be returned to a later
        // getNextStartedActivity call; the category screen is built without it.
        shadowOf(list).getNextStartedActivity();
        CtgAddActivity category = Robolectric.buildActivity(CtgAddActivity.class).setup().get();
        type(category, ViewIds.editCategoryName, "Snacks");
        type(category, ViewIds.editDispNum, "1");
        category.findViewById(ViewIds.btnAdd).performClick();
        assertEquals(app.getString(StringIds.msgAddComplete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        list.findViewById(ViewIds.menu_add_button).performClick();
        MenuAddActivity add = Robolectric.buildActivity(MenuAddActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // The new category must already be offered in the spinner, which shows the category
        // screen's insert reached this screen.
        pickCategory(add.findViewById(ViewIds.categorySpinner), "Snacks");
        type(add, ViewIds.nameInput, "Onigiri");
        type(add, ViewIds.proteinInput, "110");
        type(add, ViewIds.fiberInput, "39.4");
        type(add, ViewIds.carboInput, "39.0");
        type(add, ViewIds.menuIdInput, "1 piece");
        type(add, ViewIds.dispNumInput, "1");
        add.findViewById(ViewIds.saveButton).performClick();
        // The carbohydrate input is stored in SUGAR and the menu-id input's text in BIKOU.
        assertEquals("39.0", food("SUGAR"));
        assertEquals("1 piece", food("BIKOU"));

        // edited from the food list, as its edit button opens the edit screen
        Intent edit = new Intent(app, MenuUpdateActivity.class).putExtra("ID", Integer.parseInt(food("MENU_ID")));
        MenuUpdateActivity update = Robolectric.buildActivity(MenuUpdateActivity.class, edit).setup().get();
        type(update, ViewIds.edt_percent, "38.5");
        update.findViewById(ViewIds.btn_update).performClick();
        assertEquals("38.5", food("SUGAR"));

        MenuInfoActivity info = Robolectric.buildActivity(MenuInfoActivity.class).setup().get();
        pickCategory(info.findViewById(ViewIds.categorySpinner), "Snacks");
        // the amount reads in grams and the delete question fits a food
        assertTrue(shown(info.findViewById(ViewIds.menuTable)).matches("(?s).*\\|110(\\.0)? g.*"));
        // The shared button helper finds the button in the table whose label is the delete string.
        button(info.findViewById(ViewIds.menuTable), app.getString(StringIds.delete)).performClick();
        assertEquals("Delete this entry?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // After confirming, the food's row is gone and the lookup yields null.
        assertEquals(null, food("SUGAR"));

        SettingInit reset = Robolectric.buildActivity(SettingInit.class).setup().get();
        // Called directly with a null view, as its click handler would be.
        reset.btnClick_Init(null);
        confirm();
        // After the reset three foods remain and the added category no longer exists.
        assertEquals("3", first("SELECT COUNT(*) FROM M_MENU2"));
        assertEquals("0", first("SELECT COUNT(*) FROM M_MENU_CATEGORY2 WHERE CTG_NAME = 'Snacks'"));
    }
}
