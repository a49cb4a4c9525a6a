package jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.sync.WalkDbManager;
import app.sync.WalkRecord;

/**
 * Fitデータ同期処理
 */
public class GoogleFitSensorService  extends JobService implements GoogleFitUtilsV2.iGoogleFitUtilsV2, GoogleApiClient.OnConnectionFailedListener {
    public static final String TAG = "GoogleFitSensorService";
    private static final String KEY_PREF_MSYNC_OVERWRITE = "PrefMsyncOverwrite";

    private GoogleFitUtilsV2 googleFitUtils;
    private WalkDbManager mWalkDB;
    private SharedPreferences sPref;
    private Context context = null;
    private JobParameters jobParameters;

    /** The system creates the service; its own context serves the Google Fit calls. */
    public GoogleFitSensorService(){
        this.context = this;
    }

    /**　コンストラクタ　*/
    public GoogleFitSensorService(Context context){
        // Google Fit calls use this context, while onStartJob opens preferences and the database
        // with the service's own context.
        this.context = context;
    }


    /**
     *　Google Fit データ読み込み
     * @param dataSet
     */
    public void DataEntryToday(DataSet dataSet)
    {
        // The writes run off the caller's thread. mWalkDB and sPref must already be set by
        // onStartJob, and the job it started ends once they are done.
        new android.os.AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                DateFormat dFormat = DateFormat.getTimeInstance();
                DateFormat dFormatDate = DateFormat.getDateInstance();
                for (DataPoint dp : dataSet.getDataPoints()) {
                    WalkRecord record = new WalkRecord();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(dp.getTimestamp(TimeUnit.MILLISECONDS));

                    for (Field field : dp.getDataType().getFields()) {
                        Log.e(TAG, "\tField: " + field.getName() + " Value: " + dp.getValue(field));
                    }
                    // Date key is yyyyMMdd in the device time zone. Calendar months start at 0, so
                    // month index 2 with day 5 gives "0305".
                    record.setDate(""+calendar.get(Calendar.YEAR)
                            +String.format("%02d", calendar.get(Calendar.MONTH) + 1)
                            +String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
                    // Steps are parsed from the value's string form into a Long.
                    record.setSteps(Long.valueOf(dp.getValue(Field.FIELD_STEPS).toString()));
                    record.setStatus(0);

                    // A day that is already stored is overwritten only when
                    // KEY_PREF_MSYNC_OVERWRITE is true; otherwise its count is kept. A new day is
                    // always written.
                    if(mWalkDB.hasWalkData2(""+calendar.get(Calendar.YEAR)
                            +String.format("%02d", calendar.get(Calendar.MONTH) + 1)
                            +String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)))){
                        // 上書き許可の場合
                        if(sPref.getBoolean(KEY_PREF_MSYNC_OVERWRITE, false)) {
                            // 同一日データの時は上書き
                            mWalkDB.updateWalkData2(record);
                        }
                    } else {
                        mWalkDB.replaceWalkData2(record);
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                jobFinished(jobParameters, false);
            }
        }.execute();
    }


    // Google Fit連携機能　ここから
    @Override
    public void onSignedIn(Task<GoogleSignInAccount> task) {
        // Today's total for the account is saved by DataEntryToday.
        Fitness.getHistoryClient(context, task.getResult())
                .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                .addOnSuccessListener(this::DataEntryToday);
    }

    @Override
    public void onSignedOut(boolean b) {

    }

    @Override
    public void onRecordRecieved(DataReadResult result) {

    }

    @Override
    public void onDailyRecordRecieved(long steps) {

    }
    // Google Fit連携機能　ここまで

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {

        sPref = PreferenceManager.getDefaultSharedPreferences(this);
        this.jobParameters = jobParameters;

        // The first start on an instance creates the helper, listener and database. Each start
        // hands the last signed-in account on to onSignedIn, which reads and saves today's total.
        if(googleFitUtils == null) {
            googleFitUtils = new GoogleFitUtilsV2(context);
            googleFitUtils.setListener(this);
            mWalkDB = new WalkDbManager(this);
        }
        onSignedIn(Tasks.forResult(googleFitUtils.SilentSignIn(context)));
        // true means the job is treated as still running after this method returns, until
        // DataEntryToday calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // true asks for the job to be rescheduled when it is stopped early.
        return true;
    }


    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
