/*
 * Opens the latest-reading screen with one reading passed as intent extras, checks that the value
 * appears in its latestValue view, and then moves the main looper's clock forward to show that the
 * screen closes itself once the number of seconds stored under "BleSplushGmn" has passed.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class LatestValueActivityTest {

    @Test
    public void showsTheReadingAndClosesAfterTheSetSeconds() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        // The 10-second setting is committed before the activity is built, so it is already in
        // place when setup() creates the screen.
        PreferenceManager.getDefaultSharedPreferences(AppState.appContext).edit().putInt("BleSplushGmn", 10).commit();
        Intent intent = new Intent(AppState.appContext, LatestValueActivity.class)
                .putExtra("MEAS_DATE", "2026/01/02").putExtra("MEAS_TIME", "08:15")
                .putExtra("MEAS_VALUE", "132").putExtra("MEAS_SCOPEKBN", 0).putExtra("MEAS_HIGH_LOW", 0);
        LatestValueActivity screen = Robolectric.buildActivity(LatestValueActivity.class, intent).setup().get();

        assertEquals("132", ((TextView) screen.findViewById(ViewIds.latestValue)).getText().toString());
        // Nine seconds is below the 10 set, so the screen must still be open; two more make
        // eleven, past the limit, so it must then be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
    }
}
