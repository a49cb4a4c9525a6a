/*
 * Shows the colour picker over a plain activity and drives its first content view with synthetic
 * touches. A press on the ring at angle 0 picks red. A press and release on the button area then
 * reports that colour once through the callback and closes the dialog.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {

    /**
     * Sends one event at (x, y) with equal down and event times and recycles it after dispatch.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void ringPicksHueAndButtonConfirmsAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> chosen = new ArrayList<>();
        ColorPickerDialog dialog = new ColorPickerDialog(activity, chosen::add, 0xFF0000FF, 470, 320);
        dialog.show();
        // The wheel is the first child of the content frame, and the touches go straight to it.
        View wheel = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);

        // radius 200: the ring's right edge (angle 0) is red; the button lies 240..300 below the center
        touch(wheel, MotionEvent.ACTION_DOWN, 200 + 190, 200);
        touch(wheel, MotionEvent.ACTION_DOWN, 200, 200 + 270);
        touch(wheel, MotionEvent.ACTION_UP, 200, 200 + 270);

        // Only the button release reports a colour: a single entry, opaque red rather than the
        // starting blue.
        assertEquals(List.of(0xFFFF0000), chosen);
        assertFalse(dialog.isShowing());
    }
}
