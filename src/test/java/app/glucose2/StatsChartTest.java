/*
 * Feeds four values into bucket 0 of StatsChart's ValueBuckets and checks the text and numbers the
 * report table shows, plus what an empty bucket gives.
 */
package app.glucose2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

@RunWith(RobolectricTestRunner.class)
public class StatsChartTest {

    @Test
    public void bucketsGiveTheReportTableStatistics() {
        AppState.appContext = RuntimeEnvironment.getApplication();
        // ValueBuckets is an inner class, so it is created through a StatsChart instance.
        StatsChart.ValueBuckets buckets = new StatsChart().new ValueBuckets();
        for (float v : new float[]{8, 2, 6, 4}) {
            buckets.add(0, v);
        }

        // Sorted, the values are 2, 4, 6, 8. The median is (4 + 6) / 2 = 5, and the mean 20 / 4 is
        // also 5.
        assertEquals("5", buckets.median(0));
        assertEquals("5", buckets.averageText(0));
        assertEquals("3", buckets.stdDeviation(0));
        assertEquals(8f, buckets.maximum(0), 0f);
        assertEquals(2f, buckets.minimum(0), 0f);
        // Bucket 1 got no values, so the text statistics show - and the minimum is -1.
        assertEquals("-", buckets.median(1));
        assertEquals("-", buckets.averageText(1));
        assertEquals(-1f, buckets.minimum(1), 0f);
    }
}
