/*
 * Pulls calorie and step totals from the Google Fit History API and stores them in the local
 * activity tables, once in 15-minute buckets and once in day buckets. One shared instance holds
 * the sign-in account, the current run Mode and the pending read request. setInstanceParameters
 * stores the account and modes. Build's first call only creates the instance, and each later call
 * starts both background tasks. Each task builds a time window from Mode and the sync times kept
 * in SharedPreferences, reads history, aligns bucket start times, inserts or updates rows and
 * writes back new sync times. When a task finishes in the past or follow-up pass, a timer
 * re-enters Build and switches Mode to the other pass.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import app.clock.SerialUtil;
import app.db.ActivityExtDayRecord;
import app.db.ActivityExtDb;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
  * Google Fitと同期を行うためのクラス
  */
@Deprecated
public class GoogleFitSync {
    /**
     * Created lazily by Build or getInstance with double-checked locking; volatile makes a fully
     * built object visible to every thread that reads the field.
     */
    private static volatile GoogleFitSync instance;

    /**
     * Mode and fetchMode use separate value sets that share numbers: MODE_INIT equals MODE_DEF (0)
     * and MODE_DAY equals MODE_PAST (1), so comparing against either name of a pair gives the same
     * result. In SaveToDB's switch on the run mode, the MODE_DEF case is the initial pass.
     */
    private static final int MODE_INIT = 0;
    private static final int MODE_DEF = 0;      //fetchMode: 15分単位の同期
    private static final int MODE_DAY = 1;      //fetchMode: 1日単位の同期
    private static final int MODE_CONT = 2;     //Mode: Googleへのアクセス２回目
    private static final int MODE_PAST = 1;     //Mode: Google同期

    //Google Fit Paramater: Mode/
    private int Mode = MODE_INIT;   //CreateDataHistory()から参照する

    private int fetchMode = MODE_DEF;

    /**
     * Bucket widths in minutes; 1440 is 24 × 60, one whole day.
     */
    private static final int MIN_15MN = 15;
    private static final int MIN_1DAY = 1440;

    //Google Fit Paramaters
    private DataReadRequest mDataReadRequest = null;
    /**
     * Account passed to the History client in readHistory; it stays null until
     * setInstanceParameters stores one.
     */
    private GoogleSignInAccount mGoogleSignInAccount = null;

    /**
     * Shared by InitAlarm and setAlarm; setAlarm dereferences both, so it is reached only through
     * InitAlarm, which sets them first.
     */
    private static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;

    // True while one follow-up Build is waiting on a timer, so only one task per cycle schedules it.
    private static volatile boolean followUpScheduled = false;

    //コンストラクタ
    private GoogleFitSync() {
        // Refuses a second construction, so the double-checked creation in Build and getInstance
        // stays the only source of the instance.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get single instance of this class.");
        }
    }

    /**
     * GoogleFitSync クラスの初期設定、２回目以降の呼び出しでは同期タスクを起動する
     * @param ctx Context
     * @return GoogleFitSync
     */
    public static GoogleFitSync Build(Context ctx) {
        // The first call only creates the instance and starts no sync; data is read only on later
        // calls, made by the caller or by the follow-up timers.
        if (instance == null) {
            synchronized(GoogleFitSync.class) {
                if (instance == null) {
                    instance = new GoogleFitSync();
                }
            }
        }
        else {
            // ２Run目以降の同期は、BackGroundにて行う
            AsyncTask<Void, Void, String> progressAsync = new GoogleSynchronization(ctx, instance.Mode, MODE_DEF);
            if (progressAsync.getStatus() != AsyncTask.Status.RUNNING) {
                progressAsync.execute();
            }
            AsyncTask<Void, Void, String> progressAsync_DAY = new GoogleSynchronizationDay(ctx, instance.Mode, MODE_DAY);
            if  (progressAsync_DAY.getStatus() != AsyncTask.Status.RUNNING && progressAsync_DAY.getStatus() != AsyncTask.Status.FINISHED) {
                progressAsync_DAY.execute();
            }
        }
        return instance;
    }

    /**
     * 問い合わせ期間を作成する(retreive: 15min/day)
     * @return DataReadRequest GoogleFit:HistoryAPIへ送信するParameterが設定されたDataReadRequestオブジェクト
     */
    private DataReadRequest CreateDataHistory(int fetchMode) {
        // Returns an aggregate request for calories and steps, or null when the window runs
        // backwards or any step throws, for example when a stored sync time fails to parse and the
        // null Date reaches Calendar.setTime. The window starts at midnight of the start day,
        // which is then moved back according to Mode, and it ends according to fetchMode.
        try {
            Calendar cal = Calendar.getInstance();
            Calendar calLast = Calendar.getInstance();

            Date date1 = new Date(); //date1 = 読込開始日
            Date date2 = new Date(); //date2 = 読込終了日

            //Google Fitの問い合わせ時間間隔を決める
            int Spaneminute = MIN_15MN;
            // Any fetchMode other than the two known ones keeps the 15-minute width.
            if (fetchMode == MODE_DEF) {
                Spaneminute = MIN_15MN;
            } else if (fetchMode == MODE_DAY) {
                Spaneminute = MIN_1DAY;
            }

            //モードによって時刻設定を変更する
            if (GoogleFitSync.instance.Mode == MODE_PAST)
            {
                // Both getters read the same preference key, so in the past pass date1 and date2
                // are the same stored moment.
                date1 = getLastStartTimeGoogleSync();
                date2 = getLastEndTimeGoogleSync();
            }
            else if (GoogleFitSync.instance.Mode == MODE_CONT)
            {
                // The follow-up pass reads from the separately stored last-modified time up to
                // now.
                date1 = getLastLastTimeGoogleSync();
                date2 = new Date();
                calLast.setTime(date1);
                cal.setTime(date2);
                long NowTime = cal.getTimeInMillis();
                long LastTime = calLast.getTimeInMillis();

                final long milesecondsofminute = 60 * 1000;
                // Example: last sync at 10:05 and now 10:12 gives a period of 7 minutes, under 15,
                // so both ends fall back to 10:05, and the 15-minute end below rounds that down to
                // 10:00.
                long period = NowTime - LastTime;
                long period15 = milesecondsofminute * MIN_15MN;
                //前回同期から15分経っていない場合は、前回同期時刻までとする
                if (period < period15) {
                    date1 = getLastLastTimeGoogleSync();
                    date2 = getLastLastTimeGoogleSync();
                }
            }
            // In MODE_INIT both dates stay at the current time, so only the 72-hour shift below
            // widens the window.
            cal.setTime(date1);
            calLast.setTime(date2);

            int y1 = cal.get(Calendar.YEAR);
            int m1 = cal.get(Calendar.MONTH);
            int d1 = cal.get(Calendar.DAY_OF_MONTH);
            int y2 = calLast.get(Calendar.YEAR);
            int m2 = calLast.get(Calendar.MONTH);
            int d2 = calLast.get(Calendar.DAY_OF_MONTH);

            Calendar startCal, endCal;
            if(fetchMode == MODE_DEF) {
                //終了時刻の分を15分単位に切り捨てる
                int min = calLast.get(Calendar.MINUTE);
                // Example: an end time of 10:37 gives min 30, so the window stops at 10:30 and the
                // bucket that is still filling is not read. The five-argument GregorianCalendar
                // sets seconds to zero.
                if(min%Spaneminute != 0) {
                    min = (min / Spaneminute) *Spaneminute;
                }
                startCal = new GregorianCalendar(y1, m1, d1, 0, 0);
                endCal = new GregorianCalendar (y2, m2, d2, calLast.get(Calendar.HOUR_OF_DAY), min);
            }
            else if(fetchMode == MODE_DAY){
                startCal = new GregorianCalendar(y1, m1, d1, 0, 0);
                // d2+1 relies on the lenient GregorianCalendar to roll over into the next month or
                // year, so the last day is read up to its end.
                endCal = new GregorianCalendar (y2, m2, d2+1, 0, 0, 0);    //時刻を0に変換、日付を＋１日する
            }
            else {
                startCal = new GregorianCalendar(y1, m1, d1, 0, 0);
                endCal = new GregorianCalendar (y2, m2, d2, 0, 0);
            }

            //モードによって開始日時を前に戻す
            if (Mode == MODE_INIT)
            {
                // Example: an initial 15-minute run at 10:37 reads from midnight three days
                // earlier up to 10:30 today.
                startCal.add(Calendar.HOUR_OF_DAY, -72);   //開始日時は３日前に変更する
            }
            else if (Mode == MODE_PAST)
            {
                startCal.add(Calendar.HOUR_OF_DAY, -24);   //開始日時は１日前に変更する
            }

            //UNIX TIMEを取り出して、DataReadRequest　に渡す
            long startTime = startCal.getTimeInMillis();
            long endTime = endCal.getTimeInMillis();

            // The calling task treats null as a failure and skips the read.
            if (endTime < startTime)    //期間が逆転した場合は関数を抜ける
            {
                return null;
            }

            // Both data types are summed into buckets Spaneminute minutes wide across the window;
            // GetData later unpacks each bucket's data sets.
            DataReadRequest readRequest =
                    new DataReadRequest.Builder()
                            .aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
                            .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
                            .bucketByTime(Spaneminute, TimeUnit.MINUTES)
                            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                            .build();
            return readRequest;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * データ取得のイベント処理
     * @param dataReadResponse DataReadResponse
     * @return String ログ向けのメッセージ
     */
    private static String GetData(Context ctx, DataReadResponse dataReadResponse, int runmode, int fetchMode) {
        // Runs inside the History API success listener. The returned text serves only as a log
        // message; the real output is the rows that SaveToDB writes.
        String ReturnMessay = "";
        try {
            List<ReadData> dataList = new ArrayList<>();    //Cal/Stepを保持するコレクション
            if (dataReadResponse.getBuckets().size() > 0) {
                for (Bucket bucket : dataReadResponse.getBuckets()) {
                    List<DataSet> dataSets = bucket.getDataSets();
                    for(int i=0; i<dataSets.size(); i++) {
                        // ComFunc.dumpDataSet may return null, and those data sets are dropped.
                        ReadData d = ComFunc.dumpDataSet(dataSets.get(i));
                        if (d!=null) {
                            dataList.add(d);
                        }
                    }
                }
            }
            //Calorie/Stepsのデータの開始時刻を区切りの時刻に揃える
            if(fetchMode == MODE_DEF) {
                //15分単位に切り捨てる
                for (int i = 0; i < dataList.size(); i++)
                {
                    // Start times are text in yyyy/MM/dd HH:mm:ss form, so characters 14–15 are
                    // the minutes and everything from index 14 on is mm:ss.
                    StringBuilder time = new StringBuilder(dataList.get(i).getStartTime());
                    StringBuilder mimim = new StringBuilder(dataList.get(i).getStartTime());
                    int minimint = Integer.parseInt(mimim.substring(14, 16));   //分の値
                    // The four ranges cover 0–59. Example: …10:37:12 becomes …10:30:00, so all
                    // readings from one quarter hour share one start.
                    if(0 <= minimint && minimint <= 14) {
                        time.replace(14, time.length(), "00:00");
                        dataList.get(i).setStartTime(String.valueOf(time));
                    }
                    else if(15 <= minimint && minimint <= 29) {
                        time.replace(14, time.length(), "15:00");
                        dataList.get(i).setStartTime(String.valueOf(time));
                    }
                    else if(30 <= minimint && minimint <= 44) {
                        time.replace(14, time.length(), "30:00");
                        dataList.get(i).setStartTime(String.valueOf(time));
                    }
                    else if(45 <= minimint && minimint <= 59) {
                        time.replace(14, time.length(), "45:00");
                        dataList.get(i).setStartTime(String.valueOf(time));
                    }
                }
            }
            else if(fetchMode==MODE_DAY){
                for (int i = 0; i < dataList.size(); i++)
                {
                    // Day rows get minutes and seconds set to zero while the hour stays as it was;
                    // rows already ending in 00:00 are left unchanged.
                    if(!dataList.get(i).getStartTime().endsWith("00:00"))   //まだ修正していないデータ
                    {
                        StringBuilder time = new StringBuilder(dataList.get(i).getStartTime());
                        time.replace(14, time.length(), "00:00");
                        dataList.get(i).setStartTime(String.valueOf(time));
                    }
                }
            }
            // An empty dataList makes get(0) throw, so the catch returns an error message and
            // SaveToDB is never reached.
            ReturnMessay = "Result Size: " + dataList.size() + " Sample Data [0]: " + dataList.get(0).getStartTime() + " " + dataList.get(0).getEndTime() +" " + dataList.get(0).getCalory();
            ReturnMessay += " " + SaveToDB(ctx, dataList, runmode, fetchMode);
        } catch (Exception e) {
            e.printStackTrace();
            ReturnMessay = "Get Data Error: " + e.toString();
        }
        return ReturnMessay;
    }

    // Alerm Managerの設定
    public static void InitAlarm(Context ctx)
    {
        // The first call, with no manager or intent yet, looks up AlarmManager and uses
        // FLAG_UPDATE_CURRENT; later calls pass flags 0. The same explicit intent and fixed
        // request code give the same PendingIntent each time, so setRepeating replaces the earlier
        // alarm instead of adding another.
        int flgCr = 0;
        if (alarmManager==null || alarmIntent==null)
        {
            alarmManager = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
            flgCr = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        Intent _intent = new Intent(ctx, GoogleFitSync.class);
        alarmIntent = PendingIntent.getBroadcast(ctx, 1337, _intent, flgCr);
        setAlarm();
    }

    /**
     * Google FitのRead Snapshotのデータへのアクセス
     * @param dataSets List
     * @return List
     */
    private static List<ReadData> dumpDataSets(List<DataSet> dataSets, int runmode) {

        // Makes one ReadData per DataSet. Each data point in a set overwrites the times and values
        // of the points before it, so the last point wins. An exception stops the loop and returns
        // the rows built so far.
        List<ReadData> ReadDataList = new ArrayList<>();

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy/MM/dd");
            SimpleDateFormat dateFormatTime = new SimpleDateFormat("HH:mm:ss");

            for (int i = 0; i < dataSets.size(); i++) {

                ReadData readData = new ReadData();

                DataSet ds = dataSets.get(i);
                for (int j = 0; j < ds.getDataPoints().size(); j++) {
                    DataPoint dp = ds.getDataPoints().get(j);
                    readData.setStartTime(dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)));
                    readData.setEndTime(dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)));

                    for (int k = 0; k < dp.getDataType().getFields().size(); k++) {
                        //Google Fitのフィールド名（column）で使うものにだけ値を登録する
                        Field field = dp.getDataType().getFields().get(k);
                        if (field.getName().equals("calories"))
                        {
                            // Calories are parsed from the value's text form, and steps are read
                            // as an int; every other field is only logged.
                            double calory = Double.parseDouble(dp.getValue(field).asString());
                            readData.setCalory(calory);
                        }
                        if (field.getName().equals("steps"))
                        {
                            int step = dp.getValue(field).asInt();
                            readData.setStep(step);
                        }
                        Log.e("==GFIT==", "DataPoint: [" + j + "]"
                                + " Field: " + field.getName()
                                + ", " +  dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS))
                                + ", " +  dateFormat.format(dp.getEndTime(TimeUnit.MILLISECONDS)));
                    }
                }
                // Zero or negative totals become -1, so a missing reading and a zero reading share
                // the same value.
                if(readData.getStep() <= 0) {
                    readData.setStep(-1);
                }
                if(readData.getCalory() <= 0.0) {
                    readData.setCalory(-1);
                }
                ReadDataList.add(readData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("==GFIT==", "DataList Size: " + ReadDataList.size());
        return ReadDataList;
    }

    //Paramater-Check
    private void SetParameters(GoogleSignInAccount _GoogleSignInAccount, int _InitMode, int _fetchMode) {
        // Writes through the static instance, which is this same object when reached through
        // setInstanceParameters.
        instance.mGoogleSignInAccount = _GoogleSignInAccount;

        //通信実行モードを設定
        instance.Mode = _InitMode;
        instance.fetchMode = _fetchMode;
    }

    //フィットネスHistory取得APIを起動・再度起動
    private Task<DataReadResponse> readHistory(Context ctx, int runmode, int fetchMode) {
        // Reads the shared mDataReadRequest at call time, so each task assigns that field just
        // before calling. The returned Task completes later, after doInBackground has already
        // returned. The failure listener does nothing, so a failed read writes no rows and no sync
        // times.
        Task<DataReadResponse> response =
                Fitness.getHistoryClient(ctx, mGoogleSignInAccount)
                        .readData(mDataReadRequest)
                        .addOnSuccessListener(
                                dataReadResponse -> {
                                    // 取得データを処理する
                                    GetData(ctx, dataReadResponse, runmode, fetchMode);
                                })
                        .addOnFailureListener(
                                e -> {
                                });

        return response;
    }

    //非同期でのGoogle Fit同期タスク
    public static class GoogleSynchronization extends AsyncTask<Void, Void, String> {
        private Context context;
        /**
         * Snapshot of instance.Mode taken when Build created the task; SaveToDB uses it to choose
         * which sync time to record.
         */
        private int mode;
        private int fetchMode;

        public GoogleSynchronization(Context ctx, int _mode, int _fetchMode) {
            context = ctx;
            mode = _mode;
            fetchMode = _fetchMode;
        }

        @Override
        protected String doInBackground(Void... params) {
            // 実行したい非同期処理：GoogleFit同期処理
            if(ComFunc.CheckGoogleFitSyncStart(context)) {
                // The request is stored in the shared field that readHistory reads.
                GoogleFitSync.getInstance().mDataReadRequest = GoogleFitSync.getInstance().CreateDataHistory(fetchMode);
                if(GoogleFitSync.getInstance().mDataReadRequest != null) {
                    GoogleFitSync.getInstance().readHistory(context, mode, fetchMode);
                }
                else{
                    return "Synchronization Failed";
                }
            }else {
                //Googleからの同期を通さない
                return "Synchronization Failed to Start";
            }
            // "N/A" means the read was started, not that its data has arrived.
            return "N/A";
        }

        @Override
        protected void onPostExecute(String result) {
            // 非同期処理が終わった後の処理（このメソッドはUIスレッドで動く）
            super.onPostExecute(result);

            // Schedules the next pass whatever result holds: PAST waits 25 s and switches to CONT,
            // and CONT waits 15 s and switches back to PAST, each time by re-entering Build.
            // MODE_INIT schedules nothing. followUpScheduled lets only the first of the two tasks
            // from one Build schedule the next pass.
            if (GoogleFitSync.getInstance().Mode == MODE_PAST && !followUpScheduled) {
                followUpScheduled = true;
                // A one-shot Timer: its run method cancels it first so the timer thread does not
                // stay alive.
                Timer normalSyncTimer = new Timer();
                normalSyncTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // 25000ms 後に実行したい処理
                        normalSyncTimer.cancel();
                        // Mode changes before Build so the new tasks capture CONT as their run
                        // mode, and the flag clears first so one of them can schedule the
                        // following step.
                        GoogleFitSync.instance.Mode = MODE_CONT;  //２回目のSync
                        followUpScheduled = false;
                        GoogleFitSync.Build(context);
                    }
                }, 25000);
            } else if (GoogleFitSync.getInstance().Mode == MODE_CONT && !followUpScheduled) {
                followUpScheduled = true;
                Timer NormalSyncTimer = new Timer();
                NormalSyncTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // 15000ms 後に実行したい処理
                        NormalSyncTimer.cancel();
                        GoogleFitSync.instance.Mode = MODE_PAST;
                        followUpScheduled = false;
                        GoogleFitSync.Build(context);
                    }
                }, 15000);
            }
        }
    }

    //非同期でのGoogle Fit同期タスク（１日指定のロード）
    public static class GoogleSynchronizationDay extends AsyncTask<Void, Void, String> {
        private Context context;

        private int mode;
        private int fetchMode;

        public GoogleSynchronizationDay(Context ctx, int _mode, int _fetchMode) {
            context = ctx;
            mode = _mode;
            fetchMode = _fetchMode;
        }

        @Override
        protected String doInBackground(Void... params) {
            if(ComFunc.CheckGoogleFitSyncStart(context)) {

                GoogleFitSync.getInstance().mDataReadRequest = GoogleFitSync.getInstance().CreateDataHistory(fetchMode);
                if(GoogleFitSync.getInstance().mDataReadRequest != null) {
                    GoogleFitSync.getInstance().readHistory(context, mode, fetchMode);
                }
                else{
                    return "Synchronization Failed";
                }
            }else {
                //Googleからの同期を通さない
                return "Synchronization Failed to Start";
            }
            return "N/A";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // 非同期処理が終わった後の処理（このメソッドはUIスレッドで動く）

            if (followUpScheduled) {
                return;
            }
            // The switch has no default, so MODE_INIT schedules no follow-up.
            switch (GoogleFitSync.getInstance().Mode) {
                case MODE_PAST: {
                    followUpScheduled = true;
                    Timer normalSyncTimer = new Timer();
                    normalSyncTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // 25000ms 後に実行したい処理
                            normalSyncTimer.cancel();
                            GoogleFitSync.instance.Mode = MODE_CONT;  //２回目のSync
                            followUpScheduled = false;
                            GoogleFitSync.Build(context);
                        }
                    }, 25000);
                    break;
                }
                case MODE_CONT: {
                    followUpScheduled = true;
                    Timer NormalSyncTimer = new Timer();
                    NormalSyncTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // 15000ms 後に実行したい処理
                            NormalSyncTimer.cancel();
                            GoogleFitSync.instance.Mode = MODE_PAST;
                            followUpScheduled = false;
                            GoogleFitSync.Build(context);
                        }
                    }, 15000);
                    break;
                }
            }
        }
    }

    //アラーム設定を行う（毎日0時に繰り返す）
    private static Calendar setAlarm()
    {
        // The trigger is today's 00:00, keeping the current seconds and milliseconds, and it
        // repeats every 86,400,000 ms (24 × 60 × 60 × 1000, which fits in an int).
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(System.currentTimeMillis());
        start.set(Calendar.HOUR_OF_DAY, 00);
        start.set(Calendar.MINUTE, 00);
        long interval = 24 * 60 * 60 * 1000;  //毎日同時刻に起動する

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, start.getTimeInMillis(), interval, alarmIntent);
        return start;
    }

    //DBに保存する
    private static String SaveToDB(Context ctx, List<ReadData> dataList, int runmode, int fetchMode) {
        String ReturnMessage = "";
        List<MyFitData> daList = new ArrayList<>();

        //登録データリストを作成する
        for(int i=0; i< dataList.size(); i++) {
            // Each ReadData becomes one MyFitData row dated by its start time, with time kind 1
            // and device, sub-id, delete flag and sequence number set to zero.
            MyFitData mfd = new MyFitData();
            mfd.setEntryDate(ComFunc.CreateENTRY_DATE_TEXT(dataList.get(i).getStartTime()));
            // Day rows get no entry time; the day-table checks below take only a date and the two
            // kinds.
            if(fetchMode == MODE_DEF) {
                mfd.setEntryTime(ComFunc.CreateENTRY_TIME_TEXT(dataList.get(i).getStartTime()));
            }
            mfd.setActivity(dataList.get(i).getCalory());
            mfd.setStep(dataList.get(i).getStep());
            mfd.setDataKbn(5); //GoogleFit
            mfd.setTimeKbn(1);
            mfd.setSyncEntDateTime(AppState.currentTimestamp());
            mfd.setDeviceId(0);
            mfd.setSubId(0);
            mfd.setDeleteFlg(0);
            mfd.setDALVAREN_SeNo(0);
            daList.add(mfd);
        }

        if(!daList.isEmpty()) {
            // daList and dataList are read at the same index, which holds because daList was built
            // from dataList in the same order.
            if(fetchMode == MODE_DEF) { //15分単位の登録
                for(int i=0; i<daList.size(); i++ ) {
                    // A new slot is inserted. Otherwise only the row's named field is written, and
                    // only when that value is not stored yet.
                    if(ActivityExtDb.isNotRegisteredByKind(daList.get(i).getEntryDate(),
                            daList.get(i).getEntryTime(),
                            daList.get(i).getDataKbn(),
                            daList.get(i).getTimeKbn())) {
                        ActivityExtDb.insertGoogleFitData(daList.get(i), AppState.mainDb);
                    }
                    else {
                        if (ActivityExtDb.isNotRegisteredFit(dataList.get(i).getFieldName(), daList.get(i))) {
                            ActivityExtDb.updateGoogleFitData(daList.get(i), dataList.get(i).getFieldName(), AppState.mainDb);
                        }
                    }
                }
            }
            else if(fetchMode == MODE_DAY){
                //1日単位の登録
                for(int i=0; i<daList.size(); i++ ) {
                    // Day rows follow the same insert-or-update rule, matched by date, data kind
                    // and time kind.
                    if(ActivityExtDayRecord.isNewRecordByKind(daList.get(i).getEntryDate(),
                            daList.get(i).getDataKbn(),
                            daList.get(i).getTimeKbn())) {
                        ActivityExtDayRecord.insertFitData(daList.get(i), AppState.mainDb);
                    }
                    else{
                        if (ActivityExtDayRecord.isNewFitRecord(dataList.get(i).getFieldName(), daList.get(i))) {
                            ActivityExtDayRecord.updateFitData(daList.get(i), dataList.get(i).getFieldName(), AppState.mainDb);
                        }
                    }
                }
            }

            //今回実行分の時刻を保存し、次回の同期に使う
            if(fetchMode == MODE_DEF) {  //１５分同期モード
                // Sync times are recorded only for 15-minute reads, chosen by the run mode
                // captured when the task was built; day reads never change them.
                switch (runmode) {
                    case MODE_PAST:
                        // Counts the calorie rows. Fewer than 94 stores the last row's start as
                        // the resume point; otherwise the first row's start is stored. Both
                        // setters write the same key.
                        int calCount = 0;
                        for(int i=0;i<dataList.size();i++)
                        {
                            if(dataList.get(i).getFieldName().equals("calories")) {
                                calCount++;
                            }
                        }
                        if(calCount<94) {
                            Log.e("==========GFS=====", dataList.get(dataList.size()-1).getStartTime() + " restart");
                            GoogleFitSync.instance.setLastStartTimeGoogleSync(dataList.get(dataList.size()-1).getStartTime());
                            GoogleFitSync.instance.setLastEndTimeGoogleSync(dataList.get(dataList.size()-1).getStartTime());
                        }
                        else {
                            GoogleFitSync.instance.setLastStartTimeGoogleSync(dataList.get(0).getStartTime());
                            GoogleFitSync.instance.setLastEndTimeGoogleSync(dataList.get(0).getStartTime());
                        }
                        break;
                    // Stores the last row's end under the last-modified key, which the next CONT
                    // pass reads as the start of its window.
                    case MODE_CONT:
                        // Google Fit同期が完了した時刻を保存する
                        GoogleFitSync.instance.setLastLastTimeGoogleSync(dataList.get(dataList.size()-1).getEndTime());
                        break;
                    // The initial pass (run mode 0) seeds both keys: the first row's start for the
                    // past pass and the last row's end for the follow-up pass.
                    case MODE_DEF:  //初回同期時の処理
                        GoogleFitSync.instance.setLastStartTimeGoogleSync(dataList.get(0).getStartTime());
                        GoogleFitSync.instance.setLastEndTimeGoogleSync(dataList.get(0).getStartTime());
                        GoogleFitSync.instance.setLastLastTimeGoogleSync(dataList.get(dataList.size()-1).getEndTime());

                        break;
                }
            }

            ReturnMessage = " DataList Sample[0]: " + dataList.get(0).getStartTime()+" "+dataList.get(0).getCalory() + " SQL Union Insert Size: " + daList.size() + " Sample [0]: " + daList.get(0).getEntryDate() + " " + daList.get(0).getEntryTime() + " " + daList.get(0).getActivity();
            // Only the past and initial passes reach SaveDebug; fetchMode is passed as its runmode
            // argument.
            if(runmode == MODE_PAST || runmode == MODE_DEF) {
                SaveDebug(ctx, dataList, fetchMode);
            }
        }
        return ReturnMessage;
    }

    public static void SaveDebug(Context ctx, List<ReadData> dataList, int runmode) {
    }

    /**
     * Same double-checked creation as Build, but it never starts tasks; the tasks use it to reach
     * the shared request and Mode.
     */
    public static GoogleFitSync getInstance() {
        if (instance == null) {
            synchronized(GoogleFitSync.class) {
                if (instance == null) {
                    instance = new GoogleFitSync();
                }
            }
        }
        return instance;
    }

    /**
     * 最終同期時刻を取得する
     * @return Date 最終同期時刻
     */
    public static Date getLastEndTimeGoogleSync() {
        // Reads the same key that getLastStartTimeGoogleSync reads and both setters write, so
        // start and end are one stored value. When nothing is stored it parses the text from
        // SerialUtil.currentDateTime(); unparsable text yields null.
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
        Date dt;
        String defaultText = SerialUtil.currentDateTime();
        String storedText = mPreferences.getString("PrefGooglefitStartSyncTimr", defaultText);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            dt = simpleDateFormat.parse(storedText);
        } catch (ParseException e) {
            e.printStackTrace();
            dt = null;
        }
        return dt;
    }

    /**
     * 最終同期時刻を取得する
     * @return Date 最終同期時刻
     */
    public static Date getLastStartTimeGoogleSync() {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);

        String defaultText = SerialUtil.currentDateTime();
        String storedText = mPreferences.getString("PrefGooglefitStartSyncTimr", defaultText);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            return simpleDateFormat.parse(storedText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 最終同期時刻を設定する
     * @param value 最終同期時刻(文字列　yyyy/MM/dd HH:mm:ss)
     */
    private void setLastEndTimeGoogleSync(String value) {
        // apply updates the in-memory preferences at once and writes to disk later, so a getter
        // called right afterwards already sees the new value.
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("PrefGooglefitStartSyncTimr", value);
        editor.apply();
    }

    /**
     * 最終同期時刻を設定する
     * @param value 最終同期時刻(文字列　yyyy/MM/dd HH:mm:ss)
     */
    private void setLastStartTimeGoogleSync(String value) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("PrefGooglefitStartSyncTimr", value);
        editor.apply();
    }

    /**
     * 最終最終同期時刻を取得する(２回目の同期のため)
     * @return Date 最終同期時刻
     */
    public static Date getLastLastTimeGoogleSync() {
        // Uses a key separate from the start/end pair; only the follow-up pass reads it, as the
        // start of its window.
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);

        String defaultText = SerialUtil.currentDateTime();
        String storedText = mPreferences.getString("PrefGooglefitLastModifiedTimr", defaultText);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            return simpleDateFormat.parse(storedText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 最終最終同期時刻を設定する(２回目の同期のため)
     * @param value 最終同期時刻(文字列　yyyy/MM/dd HH:mm:ss)
     */
    private void setLastLastTimeGoogleSync(String value) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString("PrefGooglefitLastModifiedTimr", value);
        editor.apply();
    }

    //GoogleFit Setting　change -> parameter capture
    public static GoogleFitSync setInstanceParameters(GoogleSignInAccount _GoogleSignInAccount, int _InitMode, int _fetchMode)
    {
        // Creates the instance if needed, then stores the account and modes, so later requests
        // from readHistory use this account and the next Build captures _InitMode.
        if (GoogleFitSync.instance == null) {
            GoogleFitSync.getInstance();
        }

        GoogleFitSync.instance.SetParameters(_GoogleSignInAccount, _InitMode, _fetchMode);
        return GoogleFitSync.instance;
    }
}
