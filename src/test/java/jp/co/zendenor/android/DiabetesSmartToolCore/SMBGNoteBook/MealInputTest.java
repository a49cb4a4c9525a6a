/*
 * Robolectric tests for the meal entry screen MealInput, opened through the launcher shortcut
 * activity. The first test fills the meal type, calories, carbohydrate, a supplement comment and a
 * gallery photo. It saves and checks the T_MEAL_DT row, then checks that the day list shows the
 * meal. The second test saves a meal, then presses save on the cleared form and checks that a
 * question is shown and no second row is written.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppShortcuts.AppShortcuts_MealInput;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MealInputTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    /** Opens the meal entry the way the launcher shortcut does. */
    public static MealInput openFromShortcut() {
        // Building the shortcut activity starts MealInput; the assertion makes sure of that before
        // MealInput is built from the same intent.
        AppShortcuts_MealInput shortcut = Robolectric.buildActivity(AppShortcuts_MealInput.class).setup().get();
        Intent intent = shadowOf(shortcut).getNextStartedActivity();
        assertEquals(MealInput.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MealInput.class, intent).setup().get();
    }

    /**
     * Reads the current text of an EditText on the given screen.
     */
    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void mealWithTypeNumberPadAmountSupplementAndGalleryPhotoIsSavedAndListed() throws Exception {
        MealInput meal = openFromShortcut();
        meal.findViewById(ViewIds.mealTypeButton).performClick();
        // The type picker's result code alone, 3, with no data, becomes the stored MEAL_TYPE 3.
        shadowOf(meal).receiveResult(shadowOf(meal).getNextStartedActivity(), 3, null);
        ((EditText) meal.findViewById(ViewIds.calorieEdit)).setText("520");

        // the carbohydrate through the number pad: 68.5 added to the empty field
        meal.BtnInputCarbo_Click(null);
        // The pad is a separate activity built from the intent the carbohydrate button started;
        // its result code and intent are forwarded to the meal screen.
        Intent padIntent = shadowOf(meal).getNextStartedActivity();
        ComNumInputAddDialog pad = Robolectric.buildActivity(ComNumInputAddDialog.class, padIntent).setup().get();
        for (int key : new int[]{R.id.add_button6, R.id.add_button8, R.id.add_button10, R.id.add_button5}) {
            pad.findViewById(key).performClick();
        }
        pad.findViewById(R.id.add_button_ws).performClick();
        shadowOf(meal).receiveResult(padIntent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        assertEquals("68.5", text(meal, ViewIds.carboEdit));

        // a supplement: the second food with the third amount goes into the comment
        meal.BtnHosyoku_Click(null);
        Intent hosyokuIntent = shadowOf(meal).getNextStartedActivity();
        HosyokuSelect hosyoku = Robolectric.buildActivity(HosyokuSelect.class, hosyokuIntent).setup().get();
        // The food and amount lists sit in the dialog that HosyokuSelect shows; positions 1 and 2
        // pick the second food and the third amount.
        ListView foods = ShadowDialog.getLatestDialog().findViewById(ViewIds.hosyokuPrimaryList);
        foods.performItemClick(foods.getAdapter().getView(1, null, foods), 1, 1);
        ListView amounts = ShadowDialog.getLatestDialog().findViewById(ViewIds.hosyokuSecondaryList);
        amounts.performItemClick(amounts.getAdapter().getView(2, null, amounts), 2, 2);
        ShadowDialog.getLatestDialog().findViewById(ViewIds.hosyokuOkButton).performClick();
        assertEquals(2003, shadowOf(hosyoku).getResultCode());
        // The meal screen gets that result with null data, yet the comment is still filled, so the
        // comment text does not travel in this result intent.
        shadowOf(meal).receiveResult(hosyokuIntent, 2003, null);
        assertEquals("Juice 1 serving", text(meal, ViewIds.commentEdit));

        // a photo from the gallery: the picker hands back a picture file
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Once the permission is granted, the gallery button is expected to start an ACTION_PICK
        // intent.
        meal.BtnGetGallery_Click(null);
        Intent pick = shadowOf(meal).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 80 by 60 PNG is written to the cache so that the file URI handed back points at a
        // readable image.
        File picture = new File(app.getCacheDir(), "lunch.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(meal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Receiving the picture sets AppState.takePicMealData, which is later stored as PIC_DATA.
        assertNotNull(AppState.takePicMealData);

        // The save succeeds without a confirmation step and shows the registered message.
        meal.findViewById(ViewIds.primaryButton).performClick();
        assertEquals(app.getString(StringIds.registeredMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Exactly one row that is not deleted holds the type, calories, carbohydrate, comment and
        // a picture blob entered above.
        Cursor c = AppState.mainDb.rawQuery("SELECT MEAL_TYPE, CALORIE, CARBO, COMMENT, PIC_DATA FROM T_MEAL_DT WHERE DELETE_FLG = 0", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(3, c.getInt(0));
        assertEquals(520, c.getInt(1));
        assertEquals(68.5, c.getDouble(2), 0.001);
        assertEquals("Juice 1 serving", c.getString(3));
        assertNotNull(c.getBlob(4));
        c.close();

        // the day's meal list shows it
        MealDisp2 list = Robolectric.buildActivity(MealDisp2.class).setup().get();
        // The day list built without extras shows this one saved meal.
        assertEquals(1, ((ListView) list.findViewById(ViewIds.listMeal)).getAdapter().getCount());
    }

    @Test
    public void savingAnEmptyMealAfterASaveAsksFirst() {
        MealInput meal = openFromShortcut();
        ((EditText) meal.findViewById(ViewIds.calorieEdit)).setText("300");
        // After saving with 300 kcal, the positive button is pressed and the looper idled, so the
        // save finishes and the form is reset.
        meal.findViewById(ViewIds.primaryButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // the form is cleared for the next meal; saving it empty gives the code's question
        meal.findViewById(ViewIds.primaryButton).performClick();
        // The empty form brings up the empty-entry question instead of being saved.
        assertEquals(app.getString(StringIds.emptyEntryMessage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The count covers all rows, deleted or not, so a single row shows that pressing save on
        // the empty form wrote nothing.
        Cursor c = AppState.mainDb.rawQuery("SELECT ID FROM T_MEAL_DT", null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
