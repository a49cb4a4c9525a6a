/*
 * Tests CarboCalActivity, the carbohydrate calculator reached from CarboInputActivity2. Foods can
 * be picked from MenuSelectActivity and weighed, or typed in grams of carbohydrate, and each is
 * added to a running total. Foods can be deleted from the calculator's rows or from
 * CarboCalListActivity, which shows its content in a dialog. The foods are held in
 * AppState.carboItems. setUp clears that list, and the second test fills it before building the
 * screen. Every screen is built from the intent its caller started, and results are passed back
 * through the shadows.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.meal.CarboCountDbHelper;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.CarboList.MenuSelectActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class CarboCalActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        // The helper is reset and carboItems cleared, so foods from another test are not in the
        // calculator's list at start.
        CarboCountDbHelper.resetInstance();
        AppState.carboItems = null;
    }

    /** The first enabled button with this text under the view. */
    public static Button button(View view, String text) {
        // Depth-first over the view tree: the view itself is checked first, then each child in
        // order, and the first match wins. Disabled buttons with the right text are skipped. It
        // returns null when nothing matches, so a caller that clicks the result fails with a
        // NullPointerException.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text) && view.isEnabled()) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void keys(CarboCalActivity cal, int... ids) {
        // Clicks each id in the given order, as taps on the calculator keypad.
        for (int id : ids) cal.findViewById(id).performClick();
    }

    @Test
    public void foodsPickedByWeightAndTypedAreSummedIntoTheCalculatorsCarbohydrateAndCanBeDeleted() {
        CarboInputActivity2 calc = Robolectric.buildActivity(CarboInputActivity2.class).setup().get();
        calc.findViewById(ViewIds.carboCalButton).performClick();
        Intent calIntent = shadowOf(calc).getNextStartedActivity();
        CarboCalActivity cal = Robolectric.buildActivity(CarboCalActivity.class, calIntent).setup().get();

        // cooked rice from the own food list (36.8 g sugar per 100 g), 150 g of it
        cal.btnClick_Search(null);
        Intent pick = shadowOf(cal).getNextStartedActivity();
        MenuSelectActivity select = Robolectric.buildActivity(MenuSelectActivity.class, pick).setup().get();
        // Idles the main looper so the select screen's table is filled before its button is
        // searched for.
        shadowOf(Looper.getMainLooper()).idle();
        // The first enabled selectLabel button in menuTable is clicked. The select screen's own
        // result code and intent are then handed to the calculator.
        button(select.findViewById(ViewIds.menuTable), app.getString(jp.co.zendenor.android.DiabetesSmartToolCore.StringIds.selectLabel)).performClick();
        shadowOf(cal).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        keys(cal, ViewIds.button1, ViewIds.button5, ViewIds.button0);
        // 36.8 g per 100 g times 150 g gives 55.2 g.
        assertEquals("55.2", ((TextView) cal.findViewById(ViewIds.carboInput)).getText().toString());
        cal.findViewById(ViewIds.buttonAdd).performClick();

        // a food typed as 20 g of carbohydrate
        keys(cal, ViewIds.button2, ViewIds.button0, ViewIds.buttonAdd);
        // 55.2 + 20 = 75.2.
        assertEquals("75.2", ((TextView) cal.findViewById(ViewIds.totalCarbo)).getText().toString());

        // the list screen shows both foods and the same total
        cal.btnClick_MenuList(null);
        Robolectric.buildActivity(CarboCalListActivity.class, shadowOf(cal).getNextStartedActivity()).setup();
        // The list screen shows its content in a dialog, so its views are looked up on the latest
        // dialog rather than on the activity.
        assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(ViewIds.foodList)).getAdapter().getCount());
        assertEquals("75.2", ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.totalCarbo)).getText().toString());

        // the row's Delete button takes the rice off the sum once confirmed
        ListView foods = cal.findViewById(ViewIds.foodList);
        // Row 0 is the rice, the first food added.
        View row = foods.getAdapter().getView(0, null, foods);
        assertEquals(app.getString(StringIds.deleteButton), ((Button) row.findViewById(ViewIds.deleteButton)).getText().toString());
        row.findViewById(ViewIds.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 75.2 - 55.2 leaves the typed 20.0.
        assertEquals("20.0", ((TextView) cal.findViewById(ViewIds.totalCarbo)).getText().toString());

        cal.findViewById(ViewIds.buttonEnd).performClick();
        // buttonEnd finishes with a result. Passed back to CarboInputActivity2, the total is
        // expected in its saltEdit.
        shadowOf(calc).receiveResult(calIntent, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
        assertEquals("20.0", ((EditText) calc.findViewById(ViewIds.saltEdit)).getText().toString());
    }

    @Test
    public void aReopenedWeighedFoodKeepsItsOwnCarbsPerGramAndFoodsDeletedOnTheListScreenLeaveTheList() {
        // 150 g of cooked rice (55.2 g) weighed earlier; the calculator is opened again, its rice
        // tapped in the list and set to 100 g
        app.meal.MealSummary rice = new app.meal.MealSummary();
        rice.setName("Rice");
        rice.setWeight(150f);
        // 55.2 g in 150 g is 0.368 g of carbohydrate per gram.
        rice.setCarbohydrate(55.2f);
        AppState.carboItems = new java.util.ArrayList<>(java.util.Collections.singletonList(rice));
        CarboCalActivity again = Robolectric.buildActivity(CarboCalActivity.class).setup().get();
        ListView foods = again.findViewById(ViewIds.foodList);
        foods.performItemClick(foods.getAdapter().getView(0, null, foods), 0, 0);
        // Clear comes first so that 100 replaces 150 rather than being appended. 0.368 × 100 =
        // 36.8.
        keys(again, ViewIds.buttonClear, ViewIds.button1, ViewIds.button0, ViewIds.button0);
        assertEquals("36.8", ((TextView) again.findViewById(ViewIds.carboInput)).getText().toString());

        // the only food deleted on the list screen is gone from the calculator's list too
        again.btnClick_MenuList(null);
        Intent listIntent = shadowOf(again).getNextStartedActivity();
        Robolectric.buildActivity(CarboCalListActivity.class, listIntent).setup();
        ListView listed = ShadowDialog.getLatestDialog().findViewById(ViewIds.foodList);
        // The only row's delete is tapped and then confirmed.
        listed.getAdapter().getView(0, null, listed).findViewById(ViewIds.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The list screen's result comes back as cancelled with an empty intent, and the
        // calculator's list is still expected to be empty.
        shadowOf(again).receiveResult(listIntent, android.app.Activity.RESULT_CANCELED, new Intent());
        assertEquals(0, foods.getAdapter().getCount());
    }
}
