// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no registry serves
// to this build: only the members the app calls. Fit is a host: HistoryClient keeps the data points
// inserted for each signed-in account and answers reads from what it holds; signed out, a read fails.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Answers Fit history calls from points kept in a static map per account email, shared by every
 * client for that email and held only in process memory, unlike Google Fit, which keeps them on
 * the device and its servers; with no account, each call gives a failed task with
 * SIGN_IN_REQUIRED.
 */
public class HistoryClient {
    /** What Fit holds, per account (keyed by its email). */
    private static final Map<String, List<DataPoint>> held = new HashMap<>();

    private final GoogleSignInAccount account;

    HistoryClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Void> insertData(DataSet dataSet) {
        if (account == null) {
            return Tasks.forException(signInRequired());
        }
        synchronized (held) {
            points().addAll(dataSet.getDataPoints());
        }
        return Tasks.forResult(null);
    }

    /** Read types give their points as held; aggregated types one summed point per bucket. */
    public Task<DataReadResponse> readData(DataReadRequest request) {
        if (account == null) {
            return Tasks.forException(signInRequired());
        }
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long width = request.getBucketDuration(TimeUnit.MILLISECONDS);
        DataReadResponse response = new DataReadResponse();
        if (width <= 0) {
            for (DataType type : request.getDataTypes()) {
                response.getDataSets().add(collect(type, start, end, false));
            }
            for (DataType type : request.getAggregatedDataTypes()) {
                response.getDataSets().add(collect(type, start, end, true));
            }
            return Tasks.forResult(response);
        }
        for (long from = start; from < end; from += width) {
            long to = Math.min(from + width, end);
            Bucket bucket = new Bucket();
            for (DataType type : request.getAggregatedDataTypes()) {
                addIfHeld(bucket, collect(type, from, to, true));
            }
            for (DataType type : request.getDataTypes()) {
                addIfHeld(bucket, collect(type, from, to, false));
            }
            if (!bucket.getDataSets().isEmpty()) {
                response.getBuckets().add(bucket);
            }
        }
        return Tasks.forResult(response);
    }

    /** Today's total of the type, from local midnight to now. */
    public Task<DataSet> readDailyTotal(DataType dataType) {
        if (account == null) {
            return Tasks.forException(signInRequired());
        }
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        return Tasks.forResult(collect(dataType, midnight.getTimeInMillis(), System.currentTimeMillis(), true));
    }

    private static void addIfHeld(Bucket bucket, DataSet set) {
        if (!set.isEmpty()) {
            bucket.getDataSets().add(set);
        }
    }

    /** The points of the type that start in [from, to), or their sum as one point over the range. */
    private DataSet collect(DataType type, long from, long to, boolean aggregate) {
        DataSource source = new DataSource.Builder().setDataType(type).setType(DataSource.TYPE_DERIVED).build();
        DataSet.Builder set = DataSet.builder(source);
        Field field = type.getFields().get(0);
        double sum = 0;
        boolean any = false;
        synchronized (held) {
            for (DataPoint point : points()) {
                long at = point.getStartTime(TimeUnit.MILLISECONDS);
                if (point.getDataType() != type || at < from || at >= to) {
                    continue;
                }
                any = true;
                if (aggregate) {
                    sum += point.getValue(field).asFloat();
                } else {
                    set.add(point);
                }
            }
        }
        if (aggregate && any) {
            DataPoint.Builder total = DataPoint.builder(source).setTimeInterval(from, to, TimeUnit.MILLISECONDS);
            if (field.getFormat() == Field.FORMAT_INT32) {
                total.setField(field, (int) Math.round(sum));
            } else {
                total.setField(field, (float) sum);
            }
            set.add(total.build());
        }
        return set.build();
    }

    private List<DataPoint> points() {
        String key = String.valueOf(account.getEmail());
        List<DataPoint> points = held.get(key);
        if (points == null) {
            points = new ArrayList<>();
            held.put(key, points);
        }
        return points;
    }

    private static ApiException signInRequired() {
        return new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
    }
}
