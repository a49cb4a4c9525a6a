/*
 * Checks that a stored meal with a photo can be found from the meal entry's past-photo list, shown
 * in an info dialog, marked favourite, and handed back to fill the entry. The meal is written
 * straight into mainDb. Each screen is then built from the intent the previous one started, so the
 * chain goes meal entry, photo list, info. Results travel back the other way, with each result
 * code handed to its caller through receiveResult in that order. The state the steps share lives
 * in AppState: its databases, recordId and the meal photo bytes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.MealRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MealPhotoInfoTest {
    @Test
    public void aPastMealOpenedFromThePhotoListShowsItsValuesAndFillsTheMealEntry() {
        Application app = RuntimeEnvironment.getApplication();
        // AppState needs the context and open databases before insertRecord can write to mainDb.
        AppState.appContext = app;
        AppState.openDatabases(app);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // An 80×60 bitmap compressed to JPEG at quality 90 gives real image bytes; their count is
        // compared with AppState.takePicMealData at the end, so the photo must come back with the
        // same length.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        MealRecord past = new MealRecord();
        past.setYear(2026);
        past.setMonth(12);
        past.setDay(1);
        past.setMeasHour(12);
        past.setMeasMinute(5);
        past.setMealType(2);
        past.setCalorie(640);
        past.setCarbo(82.5);
        past.setComment("Curry rice");
        past.setPicData(photo.toByteArray());
        past.setRecipeId("");
        // It is the only meal stored, so it becomes row 0 of the photo list.
        past.insertRecord(AppState.mainDb);

        // the meal entry's past photo button opens the list; its row opens the meal's info
        MealInput meal = MealInputTest.openFromShortcut();
        // The click handler is called directly with a null view rather than through a button.
        meal.BtnPastPic_Click(null);
        Intent listIntent = shadowOf(meal).getNextStartedActivity();
        MealPhotoList2 list = Robolectric.buildActivity(MealPhotoList2.class, listIntent).setup().get();
        ListView rows = list.findViewById(ViewIds.mealPhotoList);
        // performItemClick needs a row view, so the adapter builds the first row before it is
        // clicked.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent infoIntent = shadowOf(list).getNextStartedActivity();
        MealPhotoInfo info = Robolectric.buildActivity(MealPhotoInfo.class, infoIntent).setup().get();
        // The info screen shows its content in a dialog, so the views are looked up on the latest
        // dialog rather than on the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(ViewIds.photoImage).getVisibility());
        assertEquals("Energy：640kcal\nCarbohydrate：82.5g", ((TextView) dialog.findViewById(ViewIds.caloriesCarbsText)).getText().toString());
        assertEquals("Comment：Curry rice", ((TextView) dialog.findViewById(ViewIds.commentText)).getText().toString());

        // marking it a favourite saves the flag at once
        dialog.findViewById(ViewIds.favoriteToggle).performClick();
        // The test takes AppState.recordId as the row id of the meal on show; after one toggle
        // click its FAVORITE_FLG must already read 1.
        try (Cursor c = AppState.mainDb.rawQuery("SELECT FAVORITE_FLG FROM T_MEAL_DT WHERE ID = ?", new String[] {String.valueOf(AppState.recordId)})) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }

        // using it hands the meal back through the list into the entry's fields
        dialog.findViewById(ViewIds.buttonSave).performClick();
        // The info screen returns the record id itself as its result code.
        assertEquals(AppState.recordId, shadowOf(info).getResultCode());
        // Handing that code to the list must make the list finish, and the list's own result code
        // is then handed on to the entry.
        shadowOf(list).receiveResult(infoIntent, shadowOf(info).getResultCode(), null);
        assertTrue(list.isFinishing());
        shadowOf(meal).receiveResult(listIntent, shadowOf(list).getResultCode(), null);
        assertEquals("640", ((EditText) meal.findViewById(ViewIds.calorieEdit)).getText().toString());
        assertEquals("82.5", ((EditText) meal.findViewById(ViewIds.carboEdit)).getText().toString());
        assertEquals("Curry rice", ((EditText) meal.findViewById(ViewIds.commentEdit)).getText().toString());
        // Only the byte count is compared, not the bytes.
        assertEquals(photo.size(), AppState.takePicMealData.length);
    }
}
