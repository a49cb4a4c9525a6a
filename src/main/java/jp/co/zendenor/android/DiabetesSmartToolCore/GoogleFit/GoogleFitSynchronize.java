/*
 * Reads step, calorie and weight history from the Google Fit History API and stores it in the app
 * database. Static entry points keep one lazily created singleton and start two AsyncTasks per
 * call, one for 15-minute buckets and one for daily buckets. GoogleFitAsync runs from an Activity
 * and takes its account from the singleton, while GoogleFitAsyncBroadcast takes a Context and an
 * explicit account. Each task builds a DataReadRequest and issues the read, and its success
 * listener turns buckets into ReadData rows, snaps their start times, and passes them to SaveToDB
 * or SaveToDBWeight. 15-minute runs outside MODE_PERIOD move a stored checkpoint that MODE_PAST
 * reads back.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;

import app.db.ActivityExtDayRecord;
import app.db.ActivityExtDb;
import app.db.WeightRecord;
import app.clock.SerialUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

import glucose.AppLog;

/**
 * <pre>
 * Google Fit データ同期のの処理を行います。
 *
 * 本クラスは Google Fit から情報を連携しDBに保存する機能を提供します。
 * 歩数、アクティビティ、体重データの同期を行います。
 * </pre>
 */
public class GoogleFitSynchronize {

    /**
     * Shared-preferences key for the start time, as yyyy/MM/dd HH:mm:ss text, of the last saved
     * 15-minute calorie bucket; SaveToDB writes it and MODE_PAST activity requests start from it.
     */
    private static final String PREF_GOOGLE_SYNC_CP = "GOOGLESYNCCHECKPOINT";

    /**
     * MODE_INIT reads from 48 hours before today's midnight, MODE_PAST resumes from the stored
     * checkpoint, and MODE_PERIOD uses a caller-given range; only MODE_PERIOD results are
     * forwarded to the callback.
     */
    public static final int MODE_INIT = 0;
    public static final int MODE_PAST = 1;
    public static final int MODE_PERIOD = 2;

    /**
     * Fetch modes choose the activity bucket width, the start-time rounding in parseGoogleApiRes
     * and the target table in SaveToDB.
     */
    public static final int FMODE_DEFAULT = 0;
    public static final int FMODE_DAILY = 1;

    /**
     * Bucket widths in minutes. FETCH_DAILY is 60 * 24 = 1440, one bucket per day, and
     * FETCH_DEFAULT is also the step used to floor minutes to quarter hours.
     */
    private static final int FETCH_DEFAULT = 15;
    private static final int FETCH_MINUTE = 1;
    private static final int FETCH_DAILY = (60 * 24);


    /**
     * Tells parseGoogleApiRes whether a response holds activity rows, saved by SaveToDB, or weight
     * rows, saved by SaveToDBWeight.
     */
    public static final int PARSE_ACTIVITY = 0;
    public static final int PARSE_WEIGHT = 1;

    /**
     * Volatile so the double-checked locking in the factory methods hands other threads a fully
     * built object.
     */
    private static volatile GoogleFitSynchronize instance;

    /**
     * Latest request built by a GoogleFitAsync task; every such task writes this one field on the
     * singleton and then reads it back to issue its read.
     */
    private DataReadRequest mDataReadRequest = null;
    /**
     * Last task started for each fetch mode; each BuildSync or BuildSyncBroadcast call replaces
     * these with new tasks.
     */
    private GoogleFitAsync gSync_def, gSync_day;
    private GoogleFitAsyncBroadcast gSyncB_def, gSyncB_day;

    /**
     * Account used by GoogleFitAsync reads. Only getInstance sets it, so getInstance has to run
     * with the signed-in account before BuildSync starts reads.
     */
    private GoogleSignInAccount mGoogleSignInAccount = null;


    // ======================================================================================
    // region Constructors
    // ======================================================================================

    /**
     * Google Fit データ同期のの処理を行う Google Fit 同期クラスを生成します。
     * <p>コンストラクタは非公開、 getInstance() によるシングルトンのみ使用され
     * Google Fit 同期クラスの生成を管理します。</p>
     */
    private GoogleFitSynchronize() {
        // Rejects a second construction, for example one made through reflection, once the
        // singleton exists.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get single instance of this class.");
        }
    }

    // ======================================================================================
    // endregion Constructors
    // ======================================================================================


    // ======================================================================================
    // region Public
    // ======================================================================================

    /**
     * 本クラスは、Google Fit から情報を連携しDBに保存する機能を提供します。<br>
     * 前回同期日以降の歩数、アクティビティ、体重データの同期を行います
     *
     * @param context コンテキスト
     */
    public static void BuildSync(Activity context, int mode) {
        // Tasks start only when the singleton already exists; if it is null, this call creates it
        // without an account and returns. Both tasks go to the default AsyncTask executor, which
        // runs them one after another, so the 15-minute task runs before the daily one.
        ComFunc.saveSD(context, "[GoogleFitSynchronize]BuildSync mode: " + mode);


        if (instance == null) {
            synchronized (GoogleFitSynchronize.class) {
                if (instance == null) {
                    instance = new GoogleFitSynchronize();
                }
            }
        } else {
            try {
                // A null Activity makes this call throw, and the catch below logs the error
                // instead of passing it on.
                if (context.getApplicationContext() != null) {
                    instance.gSync_def = new GoogleFitAsync(context, mode, FMODE_DEFAULT);
                    if (instance.gSync_def.getStatus() != AsyncTask.Status.RUNNING) {
                        instance.gSync_def.execute();
                    }

                    instance.gSync_day = new GoogleFitAsync(context, mode, FMODE_DAILY);
                    if (instance.gSync_day.getStatus() != AsyncTask.Status.RUNNING) {
                        instance.gSync_day.execute();
                    }
                }
            } catch (Exception e) {
                ComFunc.saveSD(context, "[Exception][GoogleFitSynchronize]BuildSync err: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * 本クラスは、Google Fit から情報を連携しDBに保存する機能を提供します。<br>
     * 前回同期日以降の歩数、アクティビティ、体重データの同期を行います
     *
     * @param context コンテキスト
     * @param start   同期開始時刻
     * @param end     同期終了時刻
     */
    public static void BuildSync(Activity context, int mode, Calendar start, Calendar end) {
        // Works like the mode-only overload but also passes start and end to both tasks. The
        // bounds are used only in MODE_PERIOD, and a null bound falls back to a default in
        // makeReqForActAndSteps.
        ComFunc.saveSD(context, "[GoogleFitSynchronize]BuildSync mode: " + mode);

        if (instance == null) {
            synchronized (GoogleFitSynchronize.class) {
                if (instance == null) {
                    instance = new GoogleFitSynchronize();
                }
            }
        } else {
            try {
                if (context.getApplicationContext() != null) {
                    instance.gSync_def = new GoogleFitAsync(context, mode, FMODE_DEFAULT, start, end);

                    ComFunc.saveSD(context, "[GoogleFitSynchronize]BuildSync "
                            + "gSync_def: " + instance.gSync_def.getStatus() + "gSync_day: " + instance.gSync_def.getStatus());

                    if (instance.gSync_def.getStatus() != AsyncTask.Status.RUNNING) {
                        instance.gSync_def.execute();
                    }

                    instance.gSync_day = new GoogleFitAsync(context, mode, FMODE_DAILY, start, end);
                    if (instance.gSync_day.getStatus() != AsyncTask.Status.RUNNING) {
                        instance.gSync_day.execute();
                    }
                }
            } catch (Exception e) {
                ComFunc.saveSD(context, "[Exception][GoogleFitSynchronize]BuildSync err: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }


    /**
     * 本クラスは、Google Fit から情報を連携しDBに保存する機能を提供します。<br>
     * 前回同期日以降の歩数、アクティビティ、体重データの同期を行います(続き)
     *
     * @param context コンテキスト
     */
    public static void BuildSyncBroadcast(Context context, GoogleSignInAccount mGoogleSignInAccount, int mode) {

        // Unlike BuildSync, this creates the singleton if needed and still starts both tasks in
        // the same call, so a background caller needs no earlier getInstance. The account goes to
        // each task directly and is not read from the singleton.
        ComFunc.saveSD(context, "[GoogleFitSynchronize]BuildSyncBroadcast mode: " + mode);
        if (instance == null) {
            synchronized (GoogleFitSynchronize.class) {
                if (instance == null) {
                    instance = new GoogleFitSynchronize();
                }
            }
        }
        if (instance != null) {
            try {
                if (context != null) {
                    instance.gSyncB_def = new GoogleFitAsyncBroadcast(context, mGoogleSignInAccount, mode, FMODE_DEFAULT);
                    if (instance.gSyncB_def.getStatus() != AsyncTask.Status.RUNNING) {
                        instance.gSyncB_def.execute();
                    }

                    instance.gSyncB_day = new GoogleFitAsyncBroadcast(context, mGoogleSignInAccount, mode, FMODE_DAILY);
                    if (instance.gSyncB_day.getStatus() != AsyncTask.Status.RUNNING) {
                        instance.gSyncB_day.execute();
                    }
                }
            } catch (Exception e) {
                ComFunc.saveSD(context, "[Exception][GoogleFitSynchronize]BuildSyncBroadcast err: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds one MyFitData per ReadData at the same index, so readDataList.get(i) and
     * myFitDataList.get(i) describe the same row in every loop below. It runs inside the read's
     * success listener. Its finally always reports, with s empty on success or holding the error
     * text, and SetPeriodCaptureCallback passes that on only for MODE_PERIOD.
     */
    private void SaveToDB(Context con, List<ReadData> readDataList, int mode, int fMode) {
        ComFunc.saveSD(con, "[SaveToDB] mode:" + mode + "  fetchMode:" + fMode);
        ArrayList<MyFitData> myFitDataList = new ArrayList<>();
        String s = "";
        try {
            for (int i = 0; i < readDataList.size(); i++) {
                MyFitData m = new MyFitData();
                // The entry date comes from the already rounded start time. The entry time is
                // filled only for 15-minute rows, so daily rows are keyed by date alone.
                m.setEntryDate(ComFunc.CreateENTRY_DATE_TEXT(readDataList.get(i).getStartTime()));
                if (fMode == FMODE_DEFAULT) { // Google Fit Interval 15mins(Default)
                    m.setEntryTime(ComFunc.CreateENTRY_TIME_TEXT(readDataList.get(i).getStartTime()));
                }
                // Each row takes the timestamp read during its own loop pass as its sync time.
                String syncdate = AppState.currentTimestamp();

                m.setActivity(readDataList.get(i).getCalory());
                m.setStep(readDataList.get(i).getStep());

                // These fixed kind and id values are also the keys that isNewRecordByKind and
                // isNotRegisteredByKind look up below, so changing them changes which stored rows
                // are matched.
                m.setDataKbn(5);
                m.setTimeKbn(1);
                m.setSyncEntDateTime(syncdate);
                m.setDeviceId(0);
                m.setSubId(0);
                m.setDeleteFlg(0);
                m.setDALVAREN_SeNo(0);
                myFitDataList.add(m);
            }

            // An empty list writes nothing, leaves the checkpoint alone and skips the debug dump,
            // but still reaches the callback in finally.
            if (!myFitDataList.isEmpty()) {

                // Daily rows go to ActivityExtDayRecord, keyed by date. 15-minute rows go to
                // ActivityExtDb, keyed by date and time.
                if (fMode != FMODE_DEFAULT) {

                    if (fMode == FMODE_DAILY) {
                        for (int i = 0; i < myFitDataList.size(); i++) {
                            // A new key is inserted. An existing key is updated only when
                            // isNewFitRecord reports a difference for the row's field name, so
                            // reading overlapping windows again does not add duplicate days. A
                            // bucket's calorie row and step row share one key, and the field name
                            // tells which value each row brings.
                            if (ActivityExtDayRecord.isNewRecordByKind(myFitDataList.get(i).getEntryDate(), myFitDataList.get(i).getDataKbn(), myFitDataList.get(i).getTimeKbn())) {
                                ActivityExtDayRecord.insertFitData(myFitDataList.get(i), AppState.mainDb);
                            } else {
                                if (ActivityExtDayRecord.isNewFitRecord(readDataList.get(i).getFieldName(), myFitDataList.get(i))) {
                                    ActivityExtDayRecord.updateFitData(myFitDataList.get(i), readDataList.get(i).getFieldName(), AppState.mainDb);
                                }
                            }
                        }
                    }

                } else {

                    for (int i = 0; i < myFitDataList.size(); i++) {
                        // Same insert-or-update rule for 15-minute rows, matched on date, time and
                        // the fixed kinds, with the row's field name passed to the comparison and
                        // the update.
                        if (ActivityExtDb.isNotRegisteredByKind(myFitDataList.get(i).getEntryDate(), myFitDataList.get(i).getEntryTime(),
                                myFitDataList.get(i).getDataKbn(), myFitDataList.get(i).getTimeKbn())) {
                            ActivityExtDb.insertGoogleFitData(myFitDataList.get(i), AppState.mainDb);

                        } else {
                            if (ActivityExtDb.isNotRegisteredFit(readDataList.get(i).getFieldName(), myFitDataList.get(i))) {
                                ActivityExtDb.updateGoogleFitData(myFitDataList.get(i), readDataList.get(i).getFieldName(), AppState.mainDb);
                            }
                        }
                    }

                }

                // The checkpoint only moves for non-period runs in 15-minute mode. The loop walks
                // backwards from the last element and stores the start time of the first entry
                // whose field name is "calories". For size 4 it checks indexes 3, 2, 1, 0.
                if (mode != MODE_PERIOD && fMode == FMODE_DEFAULT) {
                    // isFound stops the walk at the first match. If no row is a calories row, the
                    // checkpoint stays where it was.
                    boolean isFound = false;
                    for (int i = 1; i <= readDataList.size(); i++) {
                        if (readDataList.get(readDataList.size() - i).getFieldName().equals("calories")) {
                            AppLog.log("==========ENDPOINT===" + readDataList.get(readDataList.size() - i).getStartTime());

                            setLastSyncCheckpoint(con, readDataList.get(readDataList.size() - i).getStartTime());
                            isFound = true;
                        }

                        if (isFound) {
                            break;
                        }
                    }
                }

                // The debug dump receives both lists after the database writes, so it shows the
                // rounded times that were saved.
                ComFunc.SaveDebug_DB(con, readDataList, myFitDataList, mode, fMode);
            }
        } catch (Exception e) {
            // The message is kept for the finally block instead of being rethrown, so a failed
            // save still reaches a MODE_PERIOD listener.
            s = "Synchronization Failed" + " SaveToDB" + " Exception:" + e.getMessage();
        } finally {
            SetPeriodCaptureCallback(mode, fMode, s);
        }
    }

    /**
     * 体重データ保存
     *
     * @param context
     * @param readData
     */
    private void SaveToDBWeight(Context context, List<ReadData> readData) {
        // Inserts or updates one WeightRecord per row, keyed by its start time. The text is
        // yyyy/MM/dd HH:mm:ss, so each part is cut at fixed offsets; for 09:05 the minute comes
        // from offsets 14 to 16 and parses as 5. There is no catch here, so a parse error
        // propagates to the caller.
        ComFunc.saveSD(context, "[GoogleFitAsync]SaveToDBWeight:");

        for (int i = 0; i < readData.size(); i++) {

            WeightRecord weightData = new WeightRecord();
            //すでに登録いているものがあるかどうか
            String entryDateTime = readData.get(i).getStartTime();
            // -1 means no Google Fit record has this start time yet, so a new record is inserted.
            int iNo = WeightRecord.findGoogleFitRecordId(entryDateTime);
            if (iNo == -1) {
                //登録
                /* 体重記録の初期化 */

                //重複がなければ登録する
                weightData.setYear(Integer.parseInt(entryDateTime.substring(0, 4)));
                weightData.setMonth(Integer.parseInt(entryDateTime.substring(5, 7)));
                weightData.setDay(Integer.parseInt(entryDateTime.substring(8, 10)));
                weightData.setHour(Integer.parseInt(entryDateTime.substring(11, 13)));
                weightData.setMinute(Integer.parseInt(entryDateTime.substring(14, 16)));
                weightData.setWeightConverted(readData.get(i).getWeight());
                weightData.setLevel(0);
                weightData.setClearFlg(0);
                weightData.setStatus(0);
                weightData.setSyncEntDatetime(AppState.currentTimestamp());
                weightData.setSyncKeyDatetime(AppState.currentTimestamp());
                weightData.setSourceName("Google fit");

                weightData.insertWeightRecord(AppState.mainDb);

            } else {

                // An existing record is rewritten only when it cannot be loaded or its displayed
                // weight text differs from the Fit value, so reading the same month again leaves
                // unchanged weights alone. setRecordId makes updateRecord target the found row.
                if (!weightData.loadById(iNo) || !weightData.getWeightForDisplay().equals(readData.get(i).getWeight())) {
                    //登録
                    /* 体重記録の初期化 */
                    weightData.setRecordId(iNo);

                    weightData.setYear(Integer.parseInt(entryDateTime.substring(0, 4)));
                    weightData.setMonth(Integer.parseInt(entryDateTime.substring(5, 7)));
                    weightData.setDay(Integer.parseInt(entryDateTime.substring(8, 10)));
                    weightData.setHour(Integer.parseInt(entryDateTime.substring(11, 13)));
                    weightData.setMinute(Integer.parseInt(entryDateTime.substring(14, 16)));
                    weightData.setWeightConverted(readData.get(i).getWeight());
                    weightData.setLevel(0);
                    weightData.setClearFlg(0);
                    weightData.setStatus(0);
                    weightData.setSyncEntDatetime(AppState.currentTimestamp());
                    weightData.setSyncKeyDatetime(AppState.currentTimestamp());
                    weightData.setDeviceId(0);
                    weightData.setSourceName("Google fit");

                    weightData.updateRecord(AppState.mainDb);

                }
            }
        }
    }

    /**
     * Google アカウントを設定したシングルトンインスタンスを返す。
     *
     * @param mGoogleSignInAccount Google アカウント
     */
    public static GoogleFitSynchronize getInstance(GoogleSignInAccount mGoogleSignInAccount) {

        // Creates the singleton on first use. Every call, including one with null, then overwrites
        // the stored account, so all later GoogleFitAsync reads use the last caller's account.
        if (instance == null) {
            synchronized (GoogleFitSynchronize.class) {
                if (instance == null) {
                    instance = new GoogleFitSynchronize();
                    instance.mGoogleSignInAccount = mGoogleSignInAccount;
                }
            }
        }

        instance.mGoogleSignInAccount = mGoogleSignInAccount;
        return instance;
    }

    /**
     * Whole days between the two instants in either order. The remainder is cut off, so 13 days
     * and 23 hours gives 13.
     */
    private static long daysBetween(Calendar startDate, Calendar endDate) {
        long end = endDate.getTimeInMillis();
        long start = startDate.getTimeInMillis();
        return TimeUnit.MILLISECONDS.toDays(Math.abs(end - start));
    }

    /**
     * Flattens one DataSet into one ReadData. Every data point writes into the same object, so
     * with several points the last point's times win and the field name ends as the last field
     * seen. Values go by field name into step, calorie or weight. Times use the yyyy/MM/dd
     * HH:mm:ss text that the rounding code and SaveToDBWeight cut at fixed offsets.
     */
    private ReadData dumpDataSet(DataSet dataSet) {

        try {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            ReadData rData = new ReadData();
            for (DataPoint dp : dataSet.getDataPoints()) {

                rData.setStartTime(dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
                rData.setEndTime(dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)));

                for (Field f : dp.getDataType().getFields()) {

                    rData.setFieldName(f.getName());

                    String val = String.valueOf(dp.getValue(f));

                    if (f.getName().equals("steps")) {
                        rData.setStep(Integer.parseInt(val));
                    } else if (f.getName().equals("calories")) {
                        rData.setCalory(Double.parseDouble(val));
                    } else if (f.getName().equals("weight")) {
                        rData.setWeight(val);
                    }
                }
            }

            // Values of zero or below are stored as -1, so an empty bucket saves -1 rather than 0.
            if (rData.getStep() <= 0) {
                rData.setStep(-1);
            }

            if (rData.getCalory() <= 0) {
                rData.setCalory(-1);
            }

            // The row is returned only when both times were set. In any other case, and after any
            // exception, the caller gets null and skips this data set.
            if (!rData.getStartTime().equals("") && !rData.getEndTime().equals("")) {
                return rData;
            }
            if (rData.getStartTime().equals("")) {
            }
            if (rData.getEndTime().equals("")) {
            }

        } catch (Exception e) {
            // Logged with a null context, because this method is given none.
            ComFunc.saveSD(null, "[Exception]dumpDataSet err:" + e.getMessage());
        }

        return null;

    }


    // ======================================================================================
    // endregion Public
    // ======================================================================================


    // ======================================================================================
    // region Interface
    // ======================================================================================

    private static CallBackTask PeriodCaptureCallbacktask;

    /**
     * Both hooks do nothing by default, so a listener overrides only the fetch mode it needs.
     */
    public abstract static class CallBackTask {
        public void CallBack_DEFAULT(String result) {
        }

        public void CallBack_DAILY(String result) {
        }
    }

    /**
     * A single static listener is kept; a new call replaces the old one, and passing null turns
     * reporting off.
     */
    public static void setOnCallBack(CallBackTask callback) {
        PeriodCaptureCallbacktask = callback;
    }

    /**
     * Only MODE_PERIOD results are passed on, to CallBack_DEFAULT or CallBack_DAILY according to
     * fetch mode. Other modes and unknown fetch modes are dropped, and nothing happens when no
     * listener is set.
     */
    public static void SetPeriodCaptureCallback(int mode, int fetchMode, String result) {
        if (PeriodCaptureCallbacktask == null) {
            return;
        }

        switch (mode) {
            case MODE_PERIOD:
                switch (fetchMode) {
                    case FMODE_DEFAULT:
                        PeriodCaptureCallbacktask.CallBack_DEFAULT(result);
                        break;
                    case FMODE_DAILY:
                        PeriodCaptureCallbacktask.CallBack_DAILY(result);
                        break;
                }
                break;
        }
    }

    public static Date getLastSyncCheckpoint() {
        // When no checkpoint is stored, the default is the current time from SerialUtil, so a
        // first MODE_PAST run starts near now. Text that does not parse as yyyy/MM/dd HH:mm:ss
        // gives null.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
        String strDate = pref.getString(PREF_GOOGLE_SYNC_CP, SerialUtil.currentDateTime());

        SimpleDateFormat strSdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = null;
        try {
            AppLog.log("==========LASTCHECK===" + strDate);
            date = strSdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }


    /**
     * apply updates the in-memory preferences at once and writes to disk later, so the next
     * getLastSyncCheckpoint already sees the new value.
     */
    private void setLastSyncCheckpoint(Context con, String newDate) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(con).edit();
        editor.putString(PREF_GOOGLE_SYNC_CP, newDate);
        editor.apply();
    }


    // ======================================================================================
    // endregion Interface
    // ======================================================================================


    // ======================================================================================
    // region Asynchronous Task
    // ======================================================================================

    /**
     * データ同期処理を非同期処理で行います。
     */
    public static class GoogleFitAsyncBroadcast extends AsyncTask<Void, Void, String> {
        /**
         * Fixed for the life of the task; fetchMode picks the bucket width and the start-time
         * rounding.
         */
        private int mode = 0, fetchMode = 0;

        private DataReadRequest mDataReadRequest = null;
        private GoogleSignInAccount mGoogleSignInAccount = null;
        /**
         * The Context is held weakly, so a finished task does not keep it reachable.
         */
        private WeakReference<Context> weakActivity;

        public GoogleFitAsyncBroadcast(Context context, GoogleSignInAccount account, int mode, int fMode) {
            weakActivity = new WeakReference<>(context);

            this.mode = mode;
            this.fetchMode = fMode;
            this.mGoogleSignInAccount = account;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ComFunc.saveSD(weakActivity.get().getApplicationContext(), "[GoogleFitAsyncBroadcast]onPreExecute:");
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Up to two separate reads are issued. The status only says whether the activity read
            // was started or skipped. Weight is read only outside a restricted environment and
            // only when the weight option is checked.
            Context context = weakActivity.get().getApplicationContext();
            ComFunc.saveSD(context, "[GoogleFitAsyncBroadcast]doInBackground:");
            String status = "Synchronization Failed";

            if (ComFunc.CheckGoogleFitSyncStart(weakActivity.get().getApplicationContext())) {

                // 歩数／アクティビティ情報同期
                if (!ComFunc.CheckActivityWalkmeterGooglefitNothing(weakActivity.get().getApplicationContext())) {

                    mDataReadRequest = makeReqForActAndSteps();
                    AppLog.log("==========HISTORY=== CREATE HISTORY SUCCESS");

                    if (mDataReadRequest == null) {
                        status = "Synchronization Failed";

                    } else {

                        // readData returns at once. Parsing and saving happen later in the success
                        // listener, which runs on the main thread because no executor is given.
                        Fitness.getHistoryClient(weakActivity.get().getApplicationContext(), mGoogleSignInAccount)
                                .readData(mDataReadRequest)
                                .addOnSuccessListener(
                                        dataReadResponse -> {
                                            parseGoogleApiRes(dataReadResponse, PARSE_ACTIVITY);
                                        });
                        // N/A only means the read was issued; its outcome is not known when
                        // doInBackground returns.
                        status = "N/A";
                    }
                } else {
                    status = "N/A";
                }

                if (!AppState.isRestrictedEnvironment(context)) {
                    if (ComFunc.isCheckedGoogleFitWeight(weakActivity.get().getApplicationContext())) {
                        mDataReadRequest = makeReqForWeight(mode, fetchMode);
                        AppLog.log("==========HISTORY=== CREATE HISTORY SUCCESS");
                        if (mDataReadRequest == null) {
                            // A weight request that could not be built returns early and replaces
                            // whatever status the activity step set.
                            return "Synchronization Failed";
                        }
                        Fitness.getHistoryClient(weakActivity.get().getApplicationContext(), mGoogleSignInAccount)
                                .readData(mDataReadRequest)
                                .addOnSuccessListener(
                                        dataReadResponse -> {
                                            parseGoogleApiRes(dataReadResponse, PARSE_WEIGHT);
                                        });
                    }
                }

            } else {
                status = "Synchronization Failed to Start";
            }
            return status;
        }

        /**
         * Collects rows from all buckets, snaps their start times and saves them. Rounding runs
         * inside the bucket loop over the whole list so far; snapping a time twice gives the same
         * result, so rows rounded in an earlier pass do not change. An empty response saves
         * nothing and reports nothing.
         */
        private void parseGoogleApiRes(DataReadResponse dataReadResult, int pMode) {
            ComFunc.saveSD(weakActivity.get().getApplicationContext(), "[GoogleFitAsyncBroadcast]parseGoogleApiRes:");
            ComFunc.saveSD(weakActivity.get().getApplicationContext(), "pMode:" + pMode + "fetchMode:" + fetchMode);
            List<ReadData> readData = new ArrayList<>();

            if (dataReadResult.getBuckets().size() > 0) {
                for (Bucket bucket : dataReadResult.getBuckets()) {
                    List<DataSet> dataSets = bucket.getDataSets();

                    for (int i = 0; i < dataSets.size(); i++) {
                        ReadData i_readData = instance.dumpDataSet(dataSets.get(i));
                        if (i_readData != null) {
                            readData.add(i_readData);
                        }
                    }

                    if (pMode == PARSE_WEIGHT) {
                        for (int i = 0; i < readData.size(); i++) {
                            Log.e("==========WEIGHT==", "Data B Size: " + readData.size());
                            StringBuilder sb = new StringBuilder(readData.get(i).getStartTime());
                            readData.get(i).setStartTime(String.valueOf(sb));
                        }

                        // Daily weight rows are moved to the start of their hour: 09:05:10 becomes
                        // 09:00:00.
                        if (fetchMode == FMODE_DAILY) {
                            for (int i = 0; i < readData.size(); i++) {
                                if (!readData.get(i).getStartTime().endsWith("00:00")) {
                                    StringBuilder sb = new StringBuilder(readData.get(i).getStartTime());
                                    sb.replace(14, sb.length(), "00:00");
                                    readData.get(i).setStartTime(String.valueOf(sb));
                                }
                            }
                        }

                    } else {
                        switch (fetchMode) {
                            case FMODE_DEFAULT:

                                for (int i = 0; i < readData.size(); i++) {
                                    StringBuilder sb = new StringBuilder(readData.get(i).getStartTime());
                                    // Offsets 14 to 16 of yyyy/MM/dd HH:mm:ss hold the minutes.
                                    // They are floored to the quarter hour and the seconds zeroed,
                                    // so they match the 15-minute keys: 10:37:12 becomes 10:30:00
                                    // and 10:14:59 becomes 10:00:00.
                                    int min = Integer.parseInt(new StringBuilder(readData.get(i).getStartTime()).substring(14, 16));

                                    if (0 <= min && min <= 14) {
                                        sb.replace(14, sb.length(), "00:00");
                                    } else if (15 <= min && min <= 29) {
                                        sb.replace(14, sb.length(), "15:00");
                                    } else if (30 <= min && min <= 44) {
                                        sb.replace(14, sb.length(), "30:00");
                                    } else if (45 <= min && min <= 59) {
                                        sb.replace(14, sb.length(), "45:00");
                                    }

                                    readData.get(i).setStartTime(String.valueOf(sb));
                                }

                                break;
                            // Daily rows keep their hour and only lose minutes and seconds; a
                            // start that already ends in 00:00 is left as it is.
                            case FMODE_DAILY:
                                for (int i = 0; i < readData.size(); i++) {
                                    if (!readData.get(i).getStartTime().endsWith("00:00")) {
                                        StringBuilder sb = new StringBuilder(readData.get(i).getStartTime());
                                        sb.replace(14, sb.length(), "00:00");
                                        readData.get(i).setStartTime(String.valueOf(sb));
                                    }
                                }

                                break;
                        }
                    }
                }

                // Activity rows go to SaveToDB with this task's mode and fetch mode, which can
                // move the checkpoint. Weight rows go to SaveToDBWeight, whose exceptions are
                // caught here because it has no catch of its own.
                if (weakActivity.get().getApplicationContext() != null) {
                    if (pMode == PARSE_ACTIVITY) {
                        AppLog.log("==========DBSIZE=== SaveToDB Size: " + readData.size());
                        ComFunc.saveSD(weakActivity.get().getApplicationContext(), "==========DBSIZE=== SaveToDB Size: " + readData.size());
                        instance.SaveToDB(weakActivity.get().getApplicationContext(), readData, mode, fetchMode);

                    } else {
                        AppLog.log("==========DBSIZE=== SaveToDBWeight Size: " + readData.size());
                        try {
                            instance.SaveToDBWeight(weakActivity.get().getApplicationContext(), readData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Builds a calories and estimated-steps request whose window does not depend on mode. Any
         * exception returns null, which doInBackground reports as a failed sync.
         */
        private DataReadRequest makeReqForActAndSteps() {
            try {
                ComFunc.saveSD(weakActivity.get().getApplicationContext(), "[GoogleFitAsyncBroadcast]makeReqForActAndSteps:");
                AppLog.log("==========HISTORY=== CREATE HISTORY");
                Calendar cal = Calendar.getInstance();
                Date now = new Date();
                cal.setTime(now);

                SimpleDateFormat cDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                AppLog.log("==========HISTORY=== CREATE HISTORY INIT");

                Calendar cHistEnd = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

                // Floors the current minute to a multiple of FETCH_DEFAULT, for example 37 / 15 *
                // 15 = 30. Seconds are already gone because the calendar is built from minute
                // fields.
                if (cHistEnd.get(Calendar.MINUTE) % GoogleFitSynchronize.FETCH_DEFAULT != 0) {
                    int switchMin = (cHistEnd.get(Calendar.MINUTE) / GoogleFitSynchronize.FETCH_DEFAULT) * GoogleFitSynchronize.FETCH_DEFAULT;

                    cHistEnd = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), switchMin);
                }

                // The start is the rounded end time, three days earlier, snapped to midnight in
                // daily mode. With 15-minute buckets
                // that is 3 * 96 = 288 buckets. For example, at 10:07 the window runs from 10:00
                // three days ago to 10:00 today.
                Calendar cHistStart = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cHistEnd.get(Calendar.MINUTE));

                // 過去３日分を取得する
                cHistStart.add(Calendar.DAY_OF_MONTH, -3);
                // Daily buckets start at midnight, so each 1440-minute bucket covers one calendar
                // day instead of a day offset by the current time.
                if (fetchMode == FMODE_DAILY) {
                    cHistStart = new GregorianCalendar(cHistStart.get(Calendar.YEAR), cHistStart.get(Calendar.MONTH),
                            cHistStart.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                }

                AppLog.log("==========HISTORY=== END HISTORY CALIBRATED");

                long lStart = cHistStart.getTimeInMillis();
                long lEnd = cHistEnd.getTimeInMillis();

                AppLog.log("==========HISTORY=== Start: " + cHistStart.getTime() + ", End: " + cHistEnd.getTime());
                ComFunc.saveSD(weakActivity.get().getApplicationContext(), "Start: " + cDate.format(cHistStart.getTime()) + " End:" + cDate.format(cHistEnd.getTime()));

                // Steps come from the estimated_steps stream derived by Google Play services and
                // are aggregated into the same buckets as the calories.
                DataSource estimatedStepSource = new DataSource.Builder()
                        .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                        .setType(DataSource.TYPE_DERIVED)
                        .setStreamName("estimated_steps")
                        .setAppPackageName("com.google.android.gms")
                        .build();

                AppLog.log("==========HISTORY=== DATA SOURCE BUILT");

                // An aggregated read returns one bucket per time slice, with one DataSet per
                // aggregate, and parseGoogleApiRes turns each DataSet into its own ReadData row.
                return new DataReadRequest.Builder()
                        .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
                        .aggregate(estimatedStepSource, DataType.AGGREGATE_STEP_COUNT_DELTA)
                        .bucketByTime(fetchMode == FMODE_DAILY ? FETCH_DAILY : FETCH_DEFAULT, TimeUnit.MINUTES)
                        .setTimeRange(lStart, lEnd, TimeUnit.MILLISECONDS)
                        .build();
            } catch (Exception e) {
                ComFunc.saveSD(weakActivity.get().getApplicationContext(), "[Exception][GoogleFitAsyncBroadcast]makeReqForActAndSteps:" + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }

        /**
         * The window depends on mode. MODE_INIT runs from 48 hours before today's midnight to now.
         * MODE_PAST starts and ends at the current minute and then moves the start back 30
         * minutes, giving the last half hour. Any other mode runs from today's midnight to now.
         */
        private DataReadRequest makeReqForWeight(int mode, int fetchMode) {
            try {
                ComFunc.saveSD(weakActivity.get().getApplicationContext(), "[GoogleFitAsyncBroadcast]makeReqForWeight:");
                AppLog.log("==========HISTORY=== CREATE HISTORY");
                Calendar cal = Calendar.getInstance();
                Date now = new Date();
                cal.setTime(now);

                SimpleDateFormat cDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                AppLog.log("==========HISTORY=== CREATE HISTORY INIT");

                //　開始日
                Calendar cHistStart;

                switch (mode) {


                    case GoogleFitSynchronize.MODE_PAST:
                        Date currentDate = new Date();
                        int quarters;
                        int minute;
                        Calendar current = Calendar.getInstance();
                        current.setTime(currentDate);

                        minute = current.get(Calendar.MINUTE);
                        if (minute % FETCH_DEFAULT != 0) {
                            quarters = minute / FETCH_DEFAULT;
                        }

                        cHistStart = new GregorianCalendar(current.get(Calendar.YEAR), current.get(Calendar.MONTH),
                                current.get(Calendar.DAY_OF_MONTH), current.get(Calendar.HOUR_OF_DAY), current.get(Calendar.MINUTE));
                        break;

                    default:
                        cHistStart = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH), 0, 0);
                        break;
                }

                AppLog.log("==========HISTORY=== HISTORY MODE SELECTED");

                int minute;
                int quarters;
                minute = cal.get(Calendar.MINUTE);
                if (minute % FETCH_DEFAULT != 0) {
                    quarters = minute / FETCH_DEFAULT;
                }

                Calendar cHistEnd = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

                AppLog.log("==========HISTORY=== END HISTORY CALIBRATED");

                switch (mode) {
                    case GoogleFitSynchronize.MODE_INIT:
                        cHistStart.add(Calendar.HOUR_OF_DAY, -48);
                        break;
                    case GoogleFitSynchronize.MODE_PAST:
                        if (daysBetween(cHistStart, cHistEnd) >= 30) {
                            cHistStart.add(Calendar.HOUR_OF_DAY, -29 * 24);
                        }

                        cHistStart.add(Calendar.MINUTE, -30);
                        break;
                }

                AppLog.log("==========HISTORY=== START HISTORY MODE SELECTED");

                AppLog.log("==========HISTORY=== FETCH HISTORY MODE SELECTED");

                long lStart = cHistStart.getTimeInMillis();
                long lEnd = cHistEnd.getTimeInMillis();

                AppLog.log("==========HISTORY=== Start: " + cHistStart.getTime() + ", End: " + cHistEnd.getTime());
                ComFunc.saveSD(weakActivity.get().getApplicationContext(), "Start: " + cDate.format(cHistStart.getTime()) + " End:" + cDate.format(cHistEnd.getTime()));

                AppLog.log("==========HISTORY=== DATA SOURCE BUILT");

                // TYPE_WEIGHT is read without aggregation, in buckets of FETCH_MINUTE, one minute
                // wide.
                return new DataReadRequest.Builder()
                        .read(DataType.TYPE_WEIGHT)
                        .bucketByTime(FETCH_MINUTE, TimeUnit.MINUTES)
                        .setTimeRange(lStart, lEnd, TimeUnit.MILLISECONDS)
                        .build();
            } catch (Exception e) {
                ComFunc.saveSD(weakActivity.get().getApplicationContext(), "[Exception][GoogleFitAsyncBroadcast]makeReqForWeight:" + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Only logs; this task never calls the period callback from here.
         */
        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            ComFunc.saveSD(weakActivity.get().getApplicationContext(), "[GoogleFitAsyncBroadcast]onPostExecute:" + res);
            AppLog.log("==========BROADCAST=== Post Execute: " + res);
        }
    }


    /**
     * データ同期処理を非同期処理で行います。
     */
    public static class GoogleFitAsync extends AsyncTask<Void, Void, String> {

        /**
         * Held weakly so a pending task or listener does not keep a closed Activity alive;
         * parseGoogleApiRes checks for a cleared reference.
         */
        private WeakReference<Activity> weakActivity;
        /**
         * Used only in MODE_PERIOD. Either bound may be null, and makeReqForActAndSteps then puts
         * in a default.
         */
        private Calendar periodStartTime, periodEndTime;

        private int mode = MODE_INIT, fetchMode = FMODE_DEFAULT;

        public GoogleFitAsync(Activity context, int mode, int fMode) {
            weakActivity = new WeakReference<>(context);
            this.mode = mode;
            this.fetchMode = fMode;
        }

        /**
         * Used by the range overload of BuildSync.
         */
        public GoogleFitAsync(Activity context, int mode, int fMode, Calendar start, Calendar end) {
            weakActivity = new WeakReference<>(context);

            this.mode = mode;
            this.fetchMode = fMode;
            this.periodStartTime = start;
            this.periodEndTime = end;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ComFunc.saveSD(weakActivity.get().getApplicationContext(), "[GoogleFitAsync]onPreExecute");
            AppLog.log("==========FIT== Synchronization Start");
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                ComFunc.saveSD(weakActivity.get().getApplicationContext(), "[GoogleFitAsync]doInBackground");
                String status = "Fitness Synchronization Failed";

                // CheckGoogleFitSyncStart controls both reads. When it fails, the status goes back
                // through onPostExecute, which in MODE_PERIOD passes it to the callback.
                if (ComFunc.CheckGoogleFitSyncStart(weakActivity.get().getApplicationContext())) {

                    // The activity request is built before the check for activity sync being
                    // turned off, so a build failure reports failure even when the read would have
                    // been skipped.
                    instance.mDataReadRequest = makeReqForActAndSteps(mode, fetchMode, periodStartTime, periodEndTime);
                    // 歩数／アクティビティ情報同期
                    if (instance.mDataReadRequest == null) {
                        status = "Synchronization Failed";
                    } else {
                        if (!ComFunc.CheckActivityWalkmeterGooglefitNothing(weakActivity.get().getApplicationContext())) {
                            try {
                                // The account comes from the singleton, so getInstance must have
                                // been called with an account before this task runs. Later results
                                // are reported from SaveToDB's finally or the failure listener,
                                // not from onPostExecute.
                                Fitness.getHistoryClient(weakActivity.get().getApplicationContext(), instance.mGoogleSignInAccount)
                                        .readData(instance.mDataReadRequest)
                                        .addOnSuccessListener(
                                                dataReadResponse -> {
                                                    parseGoogleApiRes(dataReadResponse, PARSE_ACTIVITY);
                                                })
                                        .addOnFailureListener(err -> SetPeriodCaptureCallback(mode, fetchMode, "Fitness Synchronization Failed"));
                                status = "N/A";
                            } catch (Exception e) {
                                status = "Fitness Synchronization Failed";
                            }
                        } else {
                            // The activity read is skipped, so an empty result is reported from
                            // onPostExecute.
                            status = "";
                        }
                    }

                    // Weight sync runs after the activity read and separately from it. Its result
                    // never reaches the period callback.
                    if (ComFunc.isCheckedGoogleFitWeight(weakActivity.get().getApplicationContext())) {
                        // 体重情報同期
                        instance.mDataReadRequest = makeReqForWeight();
                        if (instance.mDataReadRequest == null) {
                            return "Synchronization Failed";
                        }

                        try {
                            Fitness.getHistoryClient(weakActivity.get().getApplicationContext(), instance.mGoogleSignInAccount)
                                    .readData(instance.mDataReadRequest)
                                    .addOnSuccessListener(
                                            dataReadResponse -> {
                                                parseGoogleApiRes(dataReadResponse, PARSE_WEIGHT);
                                            });
                        } catch (Exception e) {
                            return "Fitness Synchronization Failed";
                        }
                    }

                } else {
                    status = "Synchronization Failed to Start";
                }

                return status;
            } catch (Exception e) {
                String status = "Fitness Exception:" + e.getMessage();
                // Exceptions become a status string, which onPostExecute passes to the callback.
                return status;
            }
        }

        /**
         * Runs in the success listener after doInBackground has returned. If the Activity is gone,
         * an activity response reports failure and nothing is saved, and a weight response is
         * dropped. Rows are flattened and snapped as in the broadcast task, but here weight rows
         * keep their exact start times in both fetch modes.
         */
        private void parseGoogleApiRes(DataReadResponse dataReadResult, int pMode) {
            Activity activity = weakActivity.get();
            if (activity == null) {
                if (pMode == PARSE_ACTIVITY) {
                    SetPeriodCaptureCallback(mode, fetchMode, "Synchronization Failed");
                }
                return;
            }
            ComFunc.saveSD(activity.getApplicationContext(), "[GoogleFitAsync]parseGoogleApiRes mode: " + mode + " fetchMode:" + fetchMode);
            List<ReadData> readData = new ArrayList<>();

            // When an activity response has buckets, SaveToDB's finally does the reporting. When
            // it has none, the else branch below reports an empty result so a MODE_PERIOD listener
            // still gets an answer.
            if (dataReadResult.getBuckets().size() > 0) {
                for (Bucket bucket : dataReadResult.getBuckets()) {
                    List<DataSet> dataSets = bucket.getDataSets();

                    for (int i = 0; i < dataSets.size(); i++) {
                        ReadData i_readData = instance.dumpDataSet(dataSets.get(i));

                        if (i_readData != null) {
                            readData.add(i_readData);
                        }
                    }

                    if (pMode == PARSE_WEIGHT) {
                        Log.e("==========WEIGHT==", "Data Size: " + readData.size());

                        for (int i = 0; i < readData.size(); i++) {
                            StringBuilder sb = new StringBuilder(readData.get(i).getStartTime());
                            readData.get(i).setStartTime(String.valueOf(sb));
                        }

                    } else {
                        switch (fetchMode) {
                            case FMODE_DEFAULT:

                                for (int i = 0; i < readData.size(); i++) {
                                    StringBuilder sb = new StringBuilder(readData.get(i).getStartTime());
                                    int min = Integer.parseInt(new StringBuilder(readData.get(i).getStartTime()).substring(14, 16));

                                    if (0 <= min && min <= 14) {
                                        sb.replace(14, sb.length(), "00:00");
                                    } else if (15 <= min && min <= 29) {
                                        sb.replace(14, sb.length(), "15:00");
                                    } else if (30 <= min && min <= 44) {
                                        sb.replace(14, sb.length(), "30:00");
                                    } else if (45 <= min && min <= 59) {
                                        sb.replace(14, sb.length(), "45:00");
                                    }

                                    readData.get(i).setStartTime(String.valueOf(sb));

                                }

                                break;
                            case FMODE_DAILY:
                                for (int i = 0; i < readData.size(); i++) {
                                    if (!readData.get(i).getStartTime().endsWith("00:00")) {
                                        StringBuilder sb = new StringBuilder(readData.get(i).getStartTime());
                                        sb.replace(14, sb.length(), "00:00");
                                        readData.get(i).setStartTime(String.valueOf(sb));
                                    }
                                }
                                break;
                        }
                    }
                }

                // SaveToDB catches and reports its own errors. Exceptions from SaveToDBWeight,
                // such as a start time that cannot be parsed, end here and are only logged.
                try {
                    if (weakActivity != null) {
                        if (activity.getApplicationContext() != null) {
                            if (pMode == PARSE_ACTIVITY) {
                                AppLog.log("==========DBSIZE=== SaveToDB Size: " + readData.size());
                                instance.SaveToDB(activity.getApplicationContext(), readData, mode, fetchMode);
                            } else {
                                AppLog.log("==========DBSIZE=== SaveToDBWeight Size: " + readData.size());
                                instance.SaveToDBWeight(activity.getApplicationContext(), readData);
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.log("==========ErrDB== Exception : " + e.getMessage());
                }

            } else if (pMode == PARSE_ACTIVITY) {
                SetPeriodCaptureCallback(mode, fetchMode, "");
            }
        }


        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // The Activity may be gone by now, and then a null context is passed to the log call.
            Activity activity = weakActivity.get();
            ComFunc.saveSD(activity != null ? activity.getApplicationContext() : null, "[GoogleFitAsync]onPostExecute :" + res);
            AppLog.log("==========FIT== Synchronization End : " + res);

            // "N/A" means a read was issued, so nothing is
            // reported here. In MODE_PERIOD the report comes from SaveToDB or the failure
            // listener when the read completes. Any other status is passed to the callback.
            if (!res.equals("N/A")) {
                GoogleFitSynchronize.SetPeriodCaptureCallback(mode, fetchMode, res);
            }
        }


        /**
         * Builds the calories and estimated-steps request: mode picks the window and fetchMode the
         * bucket width, 15 or 1440 minutes. Any exception returns null, for example a null
         * checkpoint, which makes Calendar.setTime throw, and doInBackground then reports a failed
         * sync.
         */
        private DataReadRequest makeReqForActAndSteps(int mode, int fetchMode, Calendar periodStartTime, Calendar periodEndTime) {
            try {
                ComFunc.saveSD(weakActivity.get().getApplicationContext(), "[GoogleFitSynchronize]makeReqForActAndSteps mode: " + mode  + " fetchMode:" + fetchMode);
                SimpleDateFormat cDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                Calendar cal = Calendar.getInstance();
                Date now = new Date();
                cal.setTime(now);

                Calendar cHistStart;

                int fgetminute = 0;
                switch (fetchMode) {
                    case FMODE_DEFAULT:
                        fgetminute = FETCH_DEFAULT;
                        break;
                    case FMODE_DAILY:
                        fgetminute = FETCH_DAILY;
                        break;
                }
                long lStart = 0;
                long lEnd = 0;

                // MODE_PERIOD uses the given bounds as they are, with no quarter-hour rounding and
                // no midnight snap even in daily mode. A null start becomes 48 hours before
                // today's midnight and a null end becomes today's midnight, so with neither given
                // the window is the two full days before today.
                if (mode == MODE_PERIOD) {
                    Calendar _startTime = periodStartTime;
                    Calendar _endTime = periodEndTime;

                    if (_startTime == null) {
                        _startTime = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH), 0, 0);
                        _startTime.add(Calendar.HOUR_OF_DAY, -48);
                    }
                    if (_endTime == null) {
                        _endTime = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH), 0, 0);
                    }

                    lStart = _startTime.getTimeInMillis();
                    lEnd = _endTime.getTimeInMillis();

                    ComFunc.saveSD(weakActivity.get().getApplicationContext(), "[MODE_PERIOD] Start: " + cDate.format(_startTime.getTime()) + " End:" + cDate.format(_endTime.getTime()));

                } else {
                    if (mode == MODE_PAST) {

                        // MODE_PAST resumes from the checkpoint floored to a quarter hour; a
                        // checkpoint at 09:37 gives 09:30.
                        Date lastSyncCheckpoint = getLastSyncCheckpoint();
                        int quarters;
                        int minute;
                        Calendar lastEnd = Calendar.getInstance();
                        lastEnd.setTime(lastSyncCheckpoint);

                        minute = lastEnd.get(Calendar.MINUTE);
                        if (minute % FETCH_DEFAULT != 0) {
                            quarters = minute / FETCH_DEFAULT;
                            minute = quarters * FETCH_DEFAULT;
                        }

                        cHistStart = new GregorianCalendar(lastEnd.get(Calendar.YEAR), lastEnd.get(Calendar.MONTH),
                                lastEnd.get(Calendar.DAY_OF_MONTH), lastEnd.get(Calendar.HOUR_OF_DAY), minute);

                    } else {
                        // MODE_INIT starts from today's midnight, and the 48-hour shift below
                        // turns that into two full days before today.
                        cHistStart = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH), 0, 0);
                    }

                    int minute;
                    int quarters;
                    // The end is now floored to a quarter hour with the seconds dropped, so
                    // 10:07:45 gives 10:00 and the bucket that starts at 10:00 is not in the
                    // range.
                    minute = cal.get(Calendar.MINUTE);
                    if (minute % FETCH_DEFAULT != 0) {
                        quarters = minute / FETCH_DEFAULT;
                        minute = quarters * FETCH_DEFAULT;
                    }

                    Calendar cHistEnd = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), minute);

                    switch (mode) {
                        case MODE_INIT:
                            cHistStart.add(Calendar.HOUR_OF_DAY, -48);
                            break;
                        case MODE_PAST:
                            // When the checkpoint is 14 or more whole days old, the start moves 13
                            // more days back. Every MODE_PAST start then moves back 30 minutes, so
                            // a checkpoint at 09:30 gives 09:00 and the two buckets before it are
                            // read again. SaveToDB updates those rows only where values differ.
                            if (daysBetween(cHistStart, cHistEnd) >= 14) {
                                cHistStart.add(Calendar.HOUR_OF_DAY, -13 * 24);
                            }
                            cHistStart.add(Calendar.MINUTE, -30);
                            break;
                    }

                    switch (fetchMode) {
                        case FMODE_DEFAULT:
                            lStart = cHistStart.getTimeInMillis();
                            lEnd = cHistEnd.getTimeInMillis();

                            ComFunc.saveSD(weakActivity.get().getApplicationContext(), "[FMODE_DEFAULT] Start: " + cDate.format(cHistStart.getTime()) + " End:" + cDate.format(cHistEnd.getTime()));

                            break;
                        // Daily requests start at midnight of the computed start day so buckets
                        // line up with calendar days. The end stays at the floored current time,
                        // so today's bucket is partial.
                        case FMODE_DAILY:
                            Calendar cHistStartModify = new GregorianCalendar(cHistStart.get(Calendar.YEAR), cHistStart.get(Calendar.MONTH),
                                    cHistStart.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

                            lStart = cHistStartModify.getTimeInMillis();
                            lEnd = cHistEnd.getTimeInMillis();

                            ComFunc.saveSD(weakActivity.get().getApplicationContext(), "[FMODE_DAILY] Start: " + cDate.format(cHistStartModify.getTime()) + " End:" + cDate.format(cHistEnd.getTime()));
                            break;

                    }
                }

                // Same derived estimated_steps source as the broadcast task, so both tasks store
                // step counts from one stream.
                DataSource estimatedStepSource = new DataSource.Builder()
                        .setDataType(DataType.TYPE_STEP_COUNT_DELTA)
                        .setType(DataSource.TYPE_DERIVED)
                        .setStreamName("estimated_steps")
                        .setAppPackageName("com.google.android.gms")
                        .build();

                // Each bucket is fgetminute wide. Its calorie and step DataSets become separate
                // ReadData rows with the same start time, and SaveToDB tells them apart by field
                // name.
                return new DataReadRequest.Builder()
                        .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
                        .aggregate(estimatedStepSource, DataType.AGGREGATE_STEP_COUNT_DELTA)
                        .bucketByTime(fgetminute, TimeUnit.MINUTES)
                        .setTimeRange(lStart, lEnd, TimeUnit.MILLISECONDS)
                        .build();
            } catch (Exception e) {
                ComFunc.saveSD(weakActivity.get().getApplicationContext(), "[Exception][GoogleFitSynchronize]makeReqForActAndSteps err: " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }


        /**
         * Reads raw weight from one calendar month before the current minute up to that minute, in
         * FETCH_DEFAULT buckets, for every mode. Any exception returns null, and doInBackground
         * returns a failure status.
         */
        private DataReadRequest makeReqForWeight() {
            try {
                ComFunc.saveSD(weakActivity.get().getApplicationContext(), "[GoogleFitAsync]makeReqForWeight");

                Log.e("==========WEIGHT==", "MAKE REQUEST");

                Calendar cal = Calendar.getInstance();
                Date now = new Date();
                cal.setTime(now);

                SimpleDateFormat cDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                int quarters;
                int minute;
                minute = cal.get(Calendar.MINUTE);
                if (minute % FETCH_DEFAULT != 0) {
                    quarters = minute / FETCH_DEFAULT;
                }

                Calendar cHistEnd = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

                // Adding -1 month clamps the day of month, so from the 31st the start lands on the
                // last day of the previous month.
                Calendar cHistStart =
                        new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

                //　体重の取得は過去１か月とする
                cHistStart.add(Calendar.MONTH, -1);

                AppLog.log("==========HISTORY=== Start: " + cHistStart.getTime() + ", End: " + cHistEnd.getTime());
                ComFunc.saveSD(weakActivity.get().getApplicationContext(), "Start: " + cDate.format(cHistStart.getTime()) + " End:" + cDate.format(cHistEnd.getTime()));
                long lStart = cHistStart.getTimeInMillis();
                long lEnd = cHistEnd.getTimeInMillis();

                return new DataReadRequest.Builder()
                        .read(DataType.TYPE_WEIGHT)
                        .bucketByTime(FETCH_DEFAULT, TimeUnit.MINUTES)
                        .setTimeRange(lStart, lEnd, TimeUnit.MILLISECONDS)
                        .build();
            } catch (Exception e) {
                ComFunc.saveSD(weakActivity.get().getApplicationContext(), "[Exception][GoogleFitAsync]makeReqForWeight:" + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }


    }
    // ======================================================================================
    // endregion Asynchronous Task
    // ======================================================================================

}
