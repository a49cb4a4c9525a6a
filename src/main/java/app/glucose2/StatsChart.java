/*
 * Extends ChartBase with ValueBuckets, which stores float readings in eleven numbered columns and
 * reports statistics per column. Each statistic returns - or -1 when its column is empty. Column
 * indexes must be 0 to 10.
 */
package app.glucose2;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class StatsChart extends ChartBase {
public class ValueBuckets {
    ArrayList<Float> buckets[] = new ArrayList[11];

    public ValueBuckets() {
        for(int i=0; i<11; i++) {
            buckets[i] = new ArrayList<Float>();
            buckets[i].clear();
        }
    }
    
    /**
     * An empty column gives 0, which averageText then shows as -.
     */
    public float average(int col)    { 
        if (buckets[col].size() == 0)
            return 0;
        float total = 0;
        for(int i=0; i<buckets[col].size(); i++)
            total += buckets[col].get(i);
        return total / buckets[col].size();
    }
    
    public String averageText(int col)    { 
        if (average(col) <= 0)
            return "-";
        return AppState.formatGlucoseValue(average(col));
    }
    
    public String median(int col)  {
        if (buckets[col].size() == 0)
            return "-";
        // Sorts the column in place, so its stored order stays changed. Example: 4, 8, 6, 2 sorts
        // to 2, 4, 6, 8, and the median is (6 + 4) / 2 = 5.
        Collections.sort(buckets[col]);
        float mid = 0;
        if (buckets[col].size() % 2 == 0) {
            mid = (buckets[col].get(buckets[col].size()/2) + buckets[col].get((buckets[col].size()/2) - 1))/2;
        } else {
            mid = buckets[col].get((buckets[col].size()-1)/2);
        }
        return AppState.formatGlucoseValue(mid);
    }
    
    public String stdDeviation(int col) {
        if (buckets[col].size() == 0)
            return "-";
        // The sample formula divides by n - 1, so a single value gets 0 directly. For 2 and 4 the
        // mean is 3, the squared deviations sum to 2, and the result is sqrt(2), about 1.41.
        if (buckets[col].size() == 1)
            return AppState.formatGlucoseValue(0);
        float mean = average(col);
        float sd = 0;
        for(int i=0; i < buckets[col].size(); i++) {
            sd += Math.pow(buckets[col].get(i) - mean, 2.0);
        }
        return AppState.formatGlucoseValue( (float)Math.sqrt( sd / (float)(buckets[col].size()-1) ) );
    }
    
    public float maximum(int col) {
        // Returns -1 when the column is empty.
        float max = -1;
        for(int i=0; i < buckets[col].size(); i++) {
            if (buckets[col].get(i) > max)
                max = buckets[col].get(i);
        }
        return max;
    }
    
    public float minimum(int col) {
        float min = -1;
        for(int i=0; i < buckets[col].size(); i++) {
            if (min < 0)
                min = buckets[col].get(i);
            else {
                if (buckets[col].get(i) < min)
                    min = buckets[col].get(i);
            }
        }
        return min;
    }
    
    public int count(int col) {
        return buckets[col].size();
    }
    
    public void add(int col, float val) {
        buckets[col].add(val);
    }
}
}
