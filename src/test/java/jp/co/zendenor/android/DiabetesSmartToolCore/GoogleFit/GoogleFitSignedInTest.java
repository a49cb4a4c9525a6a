/*
 * Tests the paths by which the app pulls Google Fit data for a signed-in user: the Fit settings
 * screen, sign-in from the weight settings, the vital tab's activity row, the older GoogleFitSync,
 * the scheduled broadcast, a chosen-period resync and the step job service. Each test signs an
 * account in and puts another app's points into Fit for that account with inFit. Where needed it
 * sets the Fit preferences with fitChosen. It then triggers one path and waits with waitFor for
 * the background sync to fill the tables, before checking rows through query. The After method
 * waits for the shared AsyncTask pool to drain, so one test's sync cannot write into the next
 * test's tables.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit;

import static jp.co.zendenor.android.DiabetesSmartToolCore.IXDADEXConnect.IXDADEXConnectActivityTest.installApp;
import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalInputTest.fromVitalTab;
import static jp.co.zendenor.android.DiabetesSmartToolCore.Vital.VitalInputTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.sync.DbHelper;
import app.sync.WalkDbManager;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.SettingMain;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFitWeight.GoogleFitWeightSettingActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Vital.ActivityExtDisp;
import jp.co.zendenor.android.DiabetesSmartToolCore.Vital.WeightDisp;

/**
 * The Google Fit jobs for a signed-in user. Sign-in is the real play-services-auth library, given its
 * account on the test side as its own sign-in screen stores it; Fit is the stand-in, holding what the
 * test inserts for that account.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleFitSignedInTest {
    private Application app;

    /**
     * Each test starts with AppState pointing at this test's application and with its databases
     * open.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
    }

    @After
    public void signOut() throws Exception {
        // a sync still running would write into the next test's tables
        ThreadPoolExecutor syncs = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both the active count and the queue are checked, because a task still waiting in the
        // queue would start after the check.
        waitFor(() -> syncs.getActiveCount() == 0 && syncs.getQueue().isEmpty());
        zbn.zbc(app).zbd();
    }

    /**
     * Builds an account for the address. Its granted scopes are those implied by read access to
     * step count and calories plus weight access. It is not stored here, so inFit can fill Fit
     * before any sign-in.
     */
    private GoogleSignInAccount account(String email) {
        FitnessOptions granted = FitnessOptions.builder().addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ).addDataType(DataType.TYPE_WEIGHT).build();
        return GoogleSignInAccount.zaa("id-" + email, null, email, "Hanako Sato", "Hanako", "Sato", null,
                4102444800L, email, new HashSet<>(granted.getImpliedScopes()));
    }

    /**
     * Builds the account and passes it, with the default sign-in options, into the sign-in
     * library. It is returned so the test can put Fit data under the same account.
     */
    private GoogleSignInAccount signIn(String email) {
        GoogleSignInAccount account = account(email);
        zbn.zbc(app).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        return account;
    }

    /** Google Fit chosen as the walk source, weight import on, signed in with Fit granted. */
    private void fitChosen(int weight) {
        // commit writes synchronously, so the screens built next read these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PrefActivityWalkmeterGooglefitDisp", 1)
                .putInt(ComFunc.PrefWeightGooglefitDisp, weight).putInt(ComFunc.PrefSigninGooglefit, 1)
                .putInt(ComFunc.PrefPermissionGooglefit, 1).commit();
    }

    /** Another app's data, kept in Fit for the account. */
    private void inFit(GoogleSignInAccount account, DataType type, long at, float value) {
        DataSource source = new DataSource.Builder().setAppPackageName("com.example.tracker").setDataType(type)
                .setType(DataSource.TYPE_RAW).build();
        // Each point covers one minute, starting at the given time.
        DataPoint.Builder point = DataPoint.builder(source).setTimeInterval(at, at + 60000, TimeUnit.MILLISECONDS);
        Field field = type.getFields().get(0);
        // Step count's first field is a 32-bit integer, so the value is cast; calories and weight
        // take the float as it is.
        if (field.getFormat() == Field.FORMAT_INT32) point.setField(field, (int) value); else point.setField(field, value);
        Fitness.getHistoryClient(app, account).insertData(DataSet.builder(source).add(point.build()).build());
    }

    /** The reads run in the background and answer on the main thread. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String format(String pattern, long at) {
        return new SimpleDateFormat(pattern).format(at);
    }

    private static long yesterdayAtTen() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 10);
        yesterday.set(Calendar.MINUTE, 0);
        // Drops seconds and milliseconds, so the point starts exactly at 10:00 and lands in the
        // quarter-hour row stored as 1000.
        return yesterday.getTimeInMillis() / 60000 * 60000;
    }

    @Test
    public void theGoogleFitSettingsBringFitsStepsCaloriesAndWeightIntoTheAppsTables() throws Exception {
        GoogleSignInAccount account = signIn("fit1@example.com");
        fitChosen(1);
        long at = yesterdayAtTen();
        inFit(account, DataType.TYPE_STEP_COUNT_DELTA, at, 1200);
        inFit(account, DataType.TYPE_CALORIES_EXPENDED, at, 80.5f);
        // Weight three hours before the steps, at 07:00 yesterday.
        inFit(account, DataType.TYPE_WEIGHT, at - 3 * 3600000, 65.4f);

        SettingMain settings = Robolectric.buildActivity(SettingMain.class).setup().get();
        settings.findViewById(R.id.GoogleFitSettingLayout).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        // The screen is opened with the intent SettingMain started, as a tap would open it.
        GoogleFitSettingActivityTypeSelect screen = Robolectric.buildActivity(GoogleFitSettingActivityTypeSelect.class, open).setup().get();
        assertEquals("Hanako Sato", ((TextView) screen.findViewById(ViewIds.text_view_name)).getText().toString());

        String day = format("yyyyMMdd", at);
        // Waits for both the weight row and the day's 1200 steps before checking the rest.
        waitFor(() -> !query("SELECT ID FROM T_VITAL_WEIGHT_DT").isEmpty()
                && query("SELECT STEP FROM T_ACTIVITY_EXT_DAY_DT WHERE ENTRY_DATE = '" + day + "'").equals("1200;"));
        // One quarter-hour row at 1000 holds both the steps and the calories, and the day row
        // below holds the same totals.
        assertEquals("1000,1200,80.5;", query("SELECT ENTRY_TIME, STEP, ACTIVITY FROM T_ACTIVITY_EXT_DT WHERE ENTRY_DATE = '" + day + "'"));
        assertEquals("1200,80.5;", query("SELECT STEP, ACTIVITY FROM T_ACTIVITY_EXT_DAY_DT WHERE ENTRY_DATE = '" + day + "'"));
        assertEquals("65.4,Google fit;", query("SELECT WEIGHT, SOURCE_NAME FROM T_VITAL_WEIGHT_DT"));
    }

    @Test
    public void signingInFromTheWeightSettingsBringsFitsWeightIntoTheWeightList() throws Exception {
        installApp(app, "com.google.android.apps.fitness", "2.0");
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        // Two minutes ago, truncated to the minute, so the list's HH:mm matches format exactly.
        long at = System.currentTimeMillis() / 60000 * 60000 - 120000;
        // The weight goes into Fit before sign-in, under an account built the same way as the one
        // signed in later.
        inFit(account("fit2@example.com"), DataType.TYPE_WEIGHT, at, 58.2f);

        SettingMain settings = Robolectric.buildActivity(SettingMain.class).setup().get();
        settings.findViewById(R.id.GoogleFitSyncLayout).performClick();
        GoogleFitWeightSettingActivity screen = Robolectric.buildActivity(GoogleFitWeightSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ((ViewGroup) screen.findViewById(ViewIds.sign_in_button)).getChildAt(0).performClick();
        // Confirms the dialog raised by the sign-in button before the sign-in request is made.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult signInScreen;
        // Earlier started activities are skipped until the request with code 10, the sign-in
        // screen whose result is delivered below.
        do signInScreen = shadowOf(screen).getNextStartedActivityForResult(); while (signInScreen.requestCode != 10);
        // the library's sign-in screen stores the account and answers with it
        GoogleSignInAccount account = signIn("fit2@example.com");
        // Delivers the result as the sign-in screen would, with the account and a success status
        // in the extras.
        shadowOf(screen).receiveResult(signInScreen.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        assertEquals("Hanako Sato", ((TextView) screen.findViewById(ViewIds.google_account_name)).getText().toString());
        assertTrue(((android.widget.ToggleButton) screen.findViewById(ViewIds.google_fit_weight_toggle)).isChecked());

        Intent list = fromVitalTab(ViewIds.weightDispPanel);
        // The first WeightDisp starts the Fit weight sync. A second one is built after the row
        // arrives, so its list is loaded with that row.
        Robolectric.buildActivity(WeightDisp.class, list).setup();
        waitFor(() -> !query("SELECT ID FROM T_VITAL_WEIGHT_DT").isEmpty());
        ListView weights = Robolectric.buildActivity(WeightDisp.class, list).setup().get().findViewById(ViewIds.list_weight);
        @SuppressWarnings("unchecked")
        HashMap<String, Object> row = (HashMap<String, Object>) weights.getAdapter().getItem(0);
        assertEquals(format("HH:mm", at), row.get("weight_time"));
        // Only the leading digits are checked, leaving the list's number format free.
        assertTrue(row.get("weight_value").toString().startsWith("58.2"));
    }

    @Test
    public void theVitalTabsActivityRowSyncsTodayFromFitIntoTheActivityList() throws Exception {
        GoogleSignInAccount account = signIn("fit3@example.com");
        fitChosen(0);
        // the current quarter hour: only the activity row's own sync reads it, the screens' syncs stop before it
        long quarter = System.currentTimeMillis() / 900000 * 900000;
        inFit(account, DataType.TYPE_STEP_COUNT_DELTA, quarter, 300);
        inFit(account, DataType.TYPE_CALORIES_EXPENDED, quarter, 21.5f);

        Intent open = fromVitalTab(ViewIds.activityExtDispPanel);
        String day = format("yyyyMMdd", quarter);
        // Waits for both the quarter-hour row and a day row with calories above zero.
        waitFor(() -> query("SELECT STEP FROM T_ACTIVITY_EXT_DT").equals("300;")
                && !query("SELECT ID FROM T_ACTIVITY_EXT_DAY_DT WHERE ENTRY_DATE = '" + day + "' AND ACTIVITY > 0").isEmpty());
        // The quarter-hour row's time is the quarter's start, written as HHmm.
        assertEquals(format("HHmm", quarter) + ",300,21.5;", query("SELECT ENTRY_TIME, STEP, ACTIVITY FROM T_ACTIVITY_EXT_DT"));

        ActivityExtDisp list = Robolectric.buildActivity(ActivityExtDisp.class, open).setup().get();
        ListView days = list.findViewById(ViewIds.TA);
        @SuppressWarnings("unchecked")
        HashMap<String, Object> row = (HashMap<String, Object>) days.getAdapter().getItem(0);
        assertEquals(day, row.get("date_db"));
        // The day's calories are shown with one decimal, so the expected text is formatted the
        // same way.
        assertTrue(row.get("activity").toString().startsWith(String.format("%.1f", 21.5)));
    }

    @Test
    public void theOlderFitSyncSavesFitsStepsAndCaloriesByQuarterHourAndByDay() throws Exception {
        GoogleSignInAccount account = signIn("fit4@example.com");
        fitChosen(0);
        long at = yesterdayAtTen();
        inFit(account, DataType.TYPE_STEP_COUNT_DELTA, at, 900);
        inFit(account, DataType.TYPE_CALORIES_EXPENDED, at, 60.5f);

        // The older sync is given the account directly, instead of being reached from a screen.
        GoogleFitSync.setInstanceParameters(account, 0, 0);
        GoogleFitSync.Build(app);
        String day = format("yyyyMMdd", at);
        waitFor(() -> query("SELECT STEP, ACTIVITY FROM T_ACTIVITY_EXT_DAY_DT WHERE ENTRY_DATE = '" + day + "'").equals("900,60.5;"));
        assertEquals("1000,900,60.5;", query("SELECT ENTRY_TIME, STEP, ACTIVITY FROM T_ACTIVITY_EXT_DT WHERE ENTRY_DATE = '" + day + "'"));
        assertEquals("900,60.5;", query("SELECT STEP, ACTIVITY FROM T_ACTIVITY_EXT_DAY_DT WHERE ENTRY_DATE = '" + day + "'"));
    }

    @Test
    public void theScheduledFitSyncSavesEachDaysWholeStepsIntoTheDayTable() throws Exception {
        GoogleSignInAccount account = signIn("fit7@example.com");
        fitChosen(0);
        long at = yesterdayAtTen();
        inFit(account, DataType.TYPE_STEP_COUNT_DELTA, at, 600);
        // Two points an hour apart, 600 and 300 steps, must add up to 900 in yesterday's day row.
        inFit(account, DataType.TYPE_STEP_COUNT_DELTA, at + 3600000, 300);

        // The explicit intent goes straight to the receiver that runs the scheduled sync.
        app.sendBroadcast(new Intent(app, GoogleFitSyncBroadcastReceiver.class));
        String day = format("yyyyMMdd", at);
        waitFor(() -> query("SELECT STEP FROM T_ACTIVITY_EXT_DAY_DT WHERE ENTRY_DATE = '" + day + "'").equals("900;"));
        assertEquals("900;", query("SELECT STEP FROM T_ACTIVITY_EXT_DAY_DT WHERE ENTRY_DATE = '" + day + "'"));
    }

    @Test
    public void theResyncRowReadsTheChosenDaysAgainFromFit() throws Exception {
        GoogleSignInAccount account = signIn("fit6@example.com");
        fitChosen(0);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -5); // outside the two days the settings screen's own sync reads
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 30);
        // Truncated to the minute, so the quarter-hour row reads 0930.
        long at = day.getTimeInMillis() / 60000 * 60000;
        inFit(account, DataType.TYPE_STEP_COUNT_DELTA, at, 400);
        inFit(account, DataType.TYPE_CALORIES_EXPENDED, at, 25.5f);

        GoogleFitSettingActivityTypeSelect settings = Robolectric.buildActivity(GoogleFitSettingActivityTypeSelect.class).setup().get();
        settings.findViewById(ViewIds.layout_googlefit_resync).performClick();
        PeriodResync screen = Robolectric.buildActivity(PeriodResync.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Both ends of the period are set to the same day, so the resync covers just that day.
        for (int picker : new int[] {ViewIds.startDatePicker, ViewIds.endDatePicker}) {
            ((DatePicker) screen.findViewById(picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        }
        screen.findViewById(ViewIds.resyncButton).performClick();

        String date = format("yyyyMMdd", at);
        waitFor(() -> query("SELECT STEP, ACTIVITY FROM T_ACTIVITY_EXT_DAY_DT WHERE ENTRY_DATE = '" + date + "'").equals("400,25.5;")
                && !query("SELECT ID FROM T_ACTIVITY_EXT_DT WHERE ENTRY_DATE = '" + date + "'").isEmpty());
        // The resync fills both the quarter-hour table and the day table for the chosen date, and
        // ends with the done message.
        assertEquals("0930,400,25.5;", query("SELECT ENTRY_TIME, STEP, ACTIVITY FROM T_ACTIVITY_EXT_DT WHERE ENTRY_DATE = '" + date + "'"));
        assertEquals(app.getString(StringIds.googlefit_resync_done),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theFitJobSavesTodaysStepsIntoTheWalkTable() throws Exception {
        DbHelper.closeAll(); // the walk database helper is a static singleton; this test opens its own file
        Calendar midnight = Calendar.getInstance();
        // Today at 00:00 once truncated to the minute, so the 700 steps fall inside today.
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        inFit(signIn("fit5@example.com"), DataType.TYPE_STEP_COUNT_DELTA, midnight.getTimeInMillis() / 60000 * 60000, 700);

        // Starts the job service with the job-dispatcher execute action, as the scheduler would
        // deliver it.
        Robolectric.buildService(GoogleFitSensorService.class, new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE")).create().startCommand(0, 1);
        WalkDbManager walks = new WalkDbManager(app);
        // A one-element array lets the lambda get the total back from getDayTotal. It starts at
        // -1, so a total that is never written cannot pass for 700.
        int[] steps = {-1};
        // The wait ends once getDayTotal returns true for today's date.
        waitFor(() -> walks.getDayTotal(format("yyyyMMdd", System.currentTimeMillis()), steps));
        assertEquals(700, steps[0]);
    }

    @Test
    public void theFitJobEndsOnceTodaysStepsAreSaved() throws Exception {
        DbHelper.closeAll();
        inFit(signIn("fit6@example.com"), DataType.TYPE_STEP_COUNT_DELTA, System.currentTimeMillis() / 60000 * 60000, 300);

        GoogleFitSensorService job = Robolectric.buildService(GoogleFitSensorService.class,
                new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE")).create().startCommand(0, 1).get();
        // Passes only when the service stops itself after saving today's steps.
        waitFor(() -> shadowOf(job).isStoppedBySelf());
        assertTrue(shadowOf(job).isStoppedBySelf());
    }
}
