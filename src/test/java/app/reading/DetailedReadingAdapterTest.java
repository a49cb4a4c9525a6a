/*
 * Robolectric tests of DetailedReadingAdapter rows for temp basal readings. A row shows a header
 * only for the first reading of a day, then a clock time, a duration built from minutes, and
 * either a rate or a percentage. The reading() helper fixes the date and the time at 09:05 and
 * varies only the flag, minutes, rate and percent, so any difference between rows comes from those
 * fields.
 */
package app.reading;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class DetailedReadingAdapterTest {

    private static DetailedReading reading(boolean firstOfDay, int minutes, double rate, int percent) {
        DetailedReading r = new DetailedReading();
        r.setFlagged(firstOfDay);
        r.setYear(2024); r.setMonth(5); r.setDay(3);
        r.setHour(9); r.setMinute(5);
        r.setMinutes(minutes);
        r.setValue(rate);
        r.setIndex(percent);
        // The stamp is empty by default, and the first test expects the stamp area to be hidden
        // for it.
        r.setStamp("");
        return r;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tempBasalRowsShowDurationAndRateOrPercent() {
        Context context = RuntimeEnvironment.getApplication();
        // The app-wide context is set before the adapter inflates any row.
        AppState.appContext = context;
        DetailedReadingAdapter adapter = new DetailedReadingAdapter(context,
                List.of(reading(true, 135, 1.25, 0), reading(false, 45, -1, 120)));
        FrameLayout parent = new FrameLayout(context);

        View first = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, first.findViewById(ViewIds.headerLayout).getVisibility());
        assertEquals("09:05", text(first, ViewIds.timeText));
        // 135 minutes is expected as 2h15min, since 135 = 2 × 60 + 15.
        assertEquals("2h15min", text(first, ViewIds.durationText));
        // The rate is expected with three decimals, padded on the left to seven characters and
        // followed by U/h.
        assertEquals("  1.250U/h", text(first, ViewIds.valueText));
        assertEquals(View.GONE, first.findViewById(ViewIds.stampLayout).getVisibility());

        View second = adapter.getView(1, null, parent);
        assertEquals(View.GONE, second.findViewById(ViewIds.headerLayout).getVisibility());
        // Under an hour, only minutes are shown, with no hours part.
        assertEquals("45min", text(second, ViewIds.durationText));
        // With the rate at -1, the row shows the percent, 120, instead of a rate.
        assertEquals("120%", text(second, ViewIds.valueText));
    }

    @Test
    public void rowWithoutStampHidesTheStampArea() {
        Context context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        DetailedReading noStamp = reading(true, 45, 1.0, 0);
        // A null stamp is checked alongside the empty stamp covered in the first test.
        noStamp.setStamp(null);
        View row = new DetailedReadingAdapter(context, List.of(noStamp)).getView(0, null, new FrameLayout(context));
        assertEquals(View.GONE, row.findViewById(ViewIds.stampLayout).getVisibility());
    }
}
