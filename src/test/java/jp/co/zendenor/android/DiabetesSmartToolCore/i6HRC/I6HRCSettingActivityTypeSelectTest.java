/*
 * Robolectric tests of the band's profile settings screen, driving it the way a user would and
 * then checking what it stored. Gender and activity-graph mode are picked in list dialogs through
 * chooseAndConfirm. Height and weight go through the numeric keypad activity. The screen starts
 * the keypad for a result, typeOnKeypad runs that keypad with the same intent, and the test hands
 * its result back with receiveResult. Stored values are read back through SettingRecord by key,
 * and through the default shared preferences for the graph mode.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import app.db.SettingRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class I6HRCSettingActivityTypeSelectTest {

    /** Opens the screen by class name, as SettingMain does. */
    private static I6HRCSettingActivityTypeSelect open() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC.I6HRCSettingActivityTypeSelect");
        // setup() takes the activity through create, start and resume, so its views exist and
        // clicks on them work straight away.
        return Robolectric.buildActivity(I6HRCSettingActivityTypeSelect.class, intent).setup().get();
    }

    /**
     * Relies on the click just before it having shown a list dialog, because it acts on the most
     * recent dialog. The main looper is idled so that work posted by the positive button runs
     * before the caller reads storage or labels.
     */
    private static void chooseAndConfirm(int item) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A new SettingRecord is loaded for each call, so the value read is the one in storage at that
     * moment, not one cached by the screen.
     */
    private static String saved(String key) {
        SettingRecord record = new SettingRecord();
        record.load(key);
        return record.getValue();
    }

    /** Types keys on the band's keypad, opened with the extras the screen put on it, and returns its result. */
    private static Intent typeOnKeypad(Intent keypadIntent, int... keys) {
        // The keypad is built from the exact intent the screen started, so it sees the extras the
        // screen put on it, such as DEFAULT_VALUE.
        ActivityController<I6HRCComNumInputDialog> c = Robolectric.buildActivity(I6HRCComNumInputDialog.class, keypadIntent).setup();
        I6HRCComNumInputDialog keypad = c.get();
        for (int key : keys) {
            keypad.findViewById(key).performClick();
        }
        // The assertion that follows makes any keypad refusal fail the test here, so callers only
        // ever get back an accepted result.
        keypad.findViewById(ViewIds.btnInput).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(keypad).getResultCode());
        return shadowOf(keypad).getResultIntent();
    }

    @Test
    public void genderHeightWeightAndGraphModeAreSaved() {
        I6HRCSettingActivityTypeSelect screen = open();

        screen.findViewById(ViewIds.genderLayout).performClick();
        // Index 1 is the second list entry, stored as "1" and shown as "Female".
        chooseAndConfirm(1);
        assertEquals("1", saved("KEY_GENDER"));
        assertEquals("Female", ((TextView) screen.findViewById(ViewIds.genderText)).getText().toString());

        // height: the keypad opens at the female default and returns what was typed
        screen.findViewById(ViewIds.heightLayout).performClick();
        // The recorded intent is used twice: to build the keypad and to match the request when its
        // result is handed back to the screen.
        Intent toKeypad = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The default depends on the gender chosen just before; the keypad opens at "156.6" after
        // Female is picked.
        assertEquals("156.6", toKeypad.getStringExtra("DEFAULT_VALUE"));
        // Clear empties the default before the digits, so the keypad reads 172. The screen stores
        // that as "172.0" and shows it as "172.0cm".
        Intent height = typeOnKeypad(toKeypad, ViewIds.btnClear, ViewIds.btnNum1, ViewIds.btnNum7, ViewIds.btnNum2);
        shadowOf(screen).receiveResult(toKeypad, Activity.RESULT_OK, height);
        assertEquals("172.0", saved("KEY_HEIGHT"));
        assertEquals("172.0cm", ((TextView) screen.findViewById(ViewIds.heightText)).getText().toString());

        screen.findViewById(ViewIds.weightLayout).performClick();
        toKeypad = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("57.0", toKeypad.getStringExtra("DEFAULT_VALUE"));
        // The keypad is skipped here: a result intent carrying the value under extra "DT" is
        // enough, and "60.5" is stored unchanged.
        shadowOf(screen).receiveResult(toKeypad, Activity.RESULT_OK, new Intent().putExtra("DT", "60.5"));
        assertEquals("60.5", saved("KEY_WEIGHT"));

        screen.findViewById(ViewIds.activityGraphLayout).performClick();
        chooseAndConfirm(1);
        // Choosing graph mode 1 writes the same value under two preference keys, and both are
        // checked.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(screen);
        assertEquals(1, prefs.getInt("PrefActivityDisp2", 0));
        assertEquals(1, prefs.getInt("PrefActivityDisp", 0));

        // a second save of a key updates its one row
        screen.findViewById(ViewIds.genderLayout).performClick();
        // Gender is saved again as index 0; reading back "0" shows the later save replaced the
        // earlier value for that key.
        chooseAndConfirm(0);
        assertEquals("0", saved("KEY_GENDER"));
    }

    @Test
    public void keypadRefusesHeightOutsideRangeAndReturnsNothing() {
        // Height 60 is typed into the keypad to check that it refuses the value and stays open
        // without returning a result.
        I6HRCSettingActivityTypeSelect screen = open();
        screen.findViewById(ViewIds.heightLayout).performClick();
        Intent toKeypad = shadowOf(screen).getNextStartedActivityForResult().intent;

        ActivityController<I6HRCComNumInputDialog> c = Robolectric.buildActivity(I6HRCComNumInputDialog.class, toKeypad).setup();
        I6HRCComNumInputDialog keypad = c.get();
        keypad.findViewById(ViewIds.btnClear).performClick();
        keypad.findViewById(ViewIds.btnNum6).performClick();
        keypad.findViewById(ViewIds.btnNum0).performClick();
        // The display shows "60" and not the default with digits added, confirming that clear
        // emptied it first.
        assertEquals("60", ((TextView) keypad.findViewById(ViewIds.txtValue)).getText().toString());
        keypad.findViewById(ViewIds.btnInput).performClick();

        // The keypad is neither finishing nor holding a result intent, so the screen would receive
        // nothing for this entry.
        assertEquals(false, keypad.isFinishing());
        assertNull(shadowOf(keypad).getResultIntent());
    }
}
