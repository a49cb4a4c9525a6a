/*
 * Keeps Google Fit sign-in, permission and display flags and sync timestamps in the default
 * SharedPreferences, builds Google Fit read requests for calories and steps, and turns the
 * responses into database rows. CreateHistoryData picks one of three query builders from a fetch
 * mode, and each builder derives its time window from the clock or from timestamp strings that the
 * Save methods store. GetData takes the response to such a request, turns each data set into a
 * ReadData through dumpDataSet, rounds start times to the mode's slot and hands the list to
 * SaveDataBase or SaveDataBase_day. Timestamps are read back with the "yyyy/MM/dd HH:mm:ss"
 * pattern, so values written under these keys have to follow it. Many setters and getters use
 * AppState.appContext rather than a passed context, so that context has to be set before they run.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.db.ActivityExtDayRecord;
import app.db.ActivityExtDb;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

import app.clock.SerialUtil;

import glucose.AppLog;

/**
 * Only static helpers, with no instance state; everything shared between calls lives in
 * SharedPreferences or the app database.
 */
public class ComFunc {

	/**
	 * Fetch modes: the tens digit picks the time window (1 is one month back from now, 2 runs from
	 * the stored last-data time to now, 3 is the stored period), and the units digit picks the
	 * bucket length (0 is 60 minutes, 1 is 15 minutes, 2 is one day).
	 */
	public static final int LIST_Activity_ONE_WEEK = 20;
	public static final int LIST_Activity_ONE_DAY15m = 21;
	public static final int LIST_Activity_ONE_DAY = 22;
	
	public static final int LIST_Activity_ONE_MONTH = 10;
	public static final int LIST_Activity_ONE_MONTH_DAY15m = 11;
	public static final int LIST_Activity_ONE_MONTH_DAY = 12;
	
	public static final int LIST_Activity_PERIOD = 30;
	public static final int LIST_Activity_PERIOD_DAY15m = 31;
	public static final int LIST_Activity_PERIOD_DAY = 32;

	/**
	 * Reset to an empty string whenever the sign-in flag is switched on or off.
	 */
	public static final String PrefGooglefitNextSyncTime = "PrefGooglefitNextSyncTime";
	
	public static void saveSD(Context context, String str){
		
	
	}
	
	////////////////////////////////
	//Check SigninPref
	public static final String PrefSigninGooglefit = "PrefSigninGooglefit";
	/**
	 * True only when the stored int is exactly 1; a key that was never written falls back to -9
	 * and reads as false.
	 */
	public static boolean CheckSignInGoogleFitPref(Context context) {
		return (PreferenceManager.getDefaultSharedPreferences(context)
            .getInt(PrefSigninGooglefit, -9) == 1) ? true : false;
	}
	/**
	 * Also clears the next-sync-time string. The commit happens synchronously, so the flag is
	 * visible to the next read as soon as this returns.
	 */
	public static void SignInGoogleFitPref_ON() {
		
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(
				AppState.appContext).edit();
		
		e.putInt(PrefSigninGooglefit, 1);
		e.putString(PrefGooglefitNextSyncTime, "");
		e.commit();
	}
	/**
	 * Writes 0 rather than removing the key, so CheckSignInGoogleFitPref reads false either way.
	 */
	public static void SignInGoogleFitPref_off() {
		
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(
				AppState.appContext).edit();
		e.putInt(PrefSigninGooglefit, 0);
		e.putString(PrefGooglefitNextSyncTime, "");
		e.commit();
	}
	
	////////////////////////////////
	//Check PermissionPref
	public static final String PrefPermissionGooglefit = "PrefPermissionGooglefit";
	/**
	 * Same rule as the sign-in check: only a stored 1 counts, and a missing key reads as -9.
	 */
	public static boolean CheckPermissionGoogleFitPref(Context context) {
		return (PreferenceManager.getDefaultSharedPreferences(context)
            .getInt(PrefPermissionGooglefit, -9) == 1) ? true : false;
				
	}
	/**
	 * Unlike the sign-in setters, this leaves the next-sync-time string alone.
	 */
	public static void PermissionGoogleFitPref_ON() {
		
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(
				AppState.appContext).edit();
		e.putInt(PrefPermissionGooglefit, 1);
		e.commit();
	}
	public static void PermissionGoogleFitPref_off() {
		
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(
				AppState.appContext).edit();
		e.putInt(PrefPermissionGooglefit, 0);
		e.commit();
	}
	
	////////////////////////////////
	//Check Agree, context
	public static final String PrefDouiGooglefit = "PrefDouiGooglefit";
	/**
	 * Only the reset to 0 is written here; the value 1 has to come from elsewhere for this check
	 * to pass.
	 */
	public static boolean CheckAgreeGoogleFitPref(Context context) {
		return (PreferenceManager.getDefaultSharedPreferences(context)
            .getInt(PrefDouiGooglefit, -9) == 1) ? true : false;
				
	}
	/**
	 * Uses the passed context, not AppState.appContext.
	 */
	public static void AgreeGoogleFitPref_off(Context context) {
		
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(
				context).edit();
		e.putInt(PrefDouiGooglefit, 0);
		e.commit();
	}

	////////////////////////////////
	// Settings Pref Activity Disp
	public static final String PrefActivityWalkmeterGooglefitDisp = "PrefActivityWalkmeterGooglefitDisp";
	/**
	 * Gates CheckGoogleFitSyncStart; a missing key reads as -9, which is false.
	 */
	public static boolean CheckActivityWalkmeterGooglefitPref(Context context) {
		return (PreferenceManager.getDefaultSharedPreferences(context)
            .getInt(PrefActivityWalkmeterGooglefitDisp, -9) == 1) ? true : false;
				
	}

	/// nothing
	public static final String PrefActivityDisp_nothing = "PrefActivityDisp_nothing";
	/**
	 * The default here is 0 rather than -9, but a missing key still reads as false.
	 */
	public static boolean CheckActivityWalkmeterGooglefitNothing(Context context) {
		return (PreferenceManager.getDefaultSharedPreferences(context)
            .getInt(PrefActivityDisp_nothing, 0) == 1) ? true : false;
				
	}

	//////////////////
	
	public static boolean  CheckGoogleFitSync(Context context){
		// Needs both a last signed-in Google account and read access to the four fitness data
		// types that IsGoogleFitPermission requests.
		GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);
		if (signInAccount == null || IsGoogleFitPermission (context) == false) {
			return false;
		}
			return true;
	}

    /**
     * Compares whole minutes since the stored last-data time, even though the variable is called
     * hour. For example, a stored time of 10:00:00 checked at 10:59:59 gives 59 minutes and
     * returns false. An empty or unparsable stored string gives a null date, which returns true.
     */
    public static boolean CheckGoogleFitLastDataTime_1h(){
		
		//情報取得時間
		Date dateLastDay = GetGoogleFitPrefLastDataTime_Data();
		//現在時間
		Date currentTime = new Date();

		// Reached, for example, after InitGoogleFitPrefLastDataTime stores an empty string,
		// because parsing "" throws and the getter returns null.
		if (dateLastDay == null) {
			return true;
		}
		long termByLastDate = currentTime.getTime() - dateLastDay.getTime();
		long hour = termByLastDate / (1000 * 60) ;
		return (hour >= 60) ? true : false;
	}
	
    /**
     * Same minute arithmetic as the one-hour check, with a 15-minute threshold; for example, 14
     * minutes and 59 seconds truncates to 14 and returns false.
     */
    public static boolean CheckGoogleFitLastDataTime_15min(){
		
		//情報取得時間
		Date dateLastDay = GetGoogleFitPrefLastDataTime_Data();
		//現在時間
		Date currentTime = new Date();

		if (dateLastDay == null) {
			return true;
		}
		long termByLastDate = currentTime.getTime() - dateLastDay.getTime();
		long hour = termByLastDate / (1000 * 60) ;
		return (hour >= 15) ? true : false;
	}
	
    public static boolean CheckGoogleFitLastDataTime_1day(){
		
    	// Parsing with a date-only pattern reads just the leading "yyyy/MM/dd" and ignores the
    	// trailing time, so both sides become local midnights.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		//情報取得時間
		Date dateLastDay = GetGoogleFitPrefLastDataTime_Day();
		//現在時間
		Date currentTime = null;
		try {
			currentTime = sdf.parse(SerialUtil.currentDateTime());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		if (dateLastDay == null) {
			return true;
		}
		long termByLastDate = currentTime.getTime() - dateLastDay.getTime();
		long hour = termByLastDate / (1000 * 60) ;
		// 1440 minutes is one day, so the result is true once the stored day is at least one
		// calendar day before today.
		return (hour >= (1440)) ? true : false;
	}

    /**
     * All four conditions must hold: a live account with Fit permission, plus the stored sign-in,
     * permission and display flags. Otherwise the failure is logged and false is returned.
     */
    public static boolean CheckGoogleFitSyncStart(Context context){
		
    	if (CheckGoogleFitSync(context) == true && 
			CheckSignInGoogleFitPref(context) == true && 
			CheckPermissionGoogleFitPref(context) == true && 
			CheckActivityWalkmeterGooglefitPref(context) == true
			){

    		return true;
    	}else{
    		AppLog.log("Pref WalkmeterGooglefit err!");
    		saveSD(context, "[ComFunc]CheckGoogleFitSyncStart: err!"); 
    		return false;
    	}
	}
	
	/**
	 * Both stored flags are cleared before the sign-out request is sent, so they read as off even
	 * if sign-out fails. The completion listener does nothing.
	 */
	public static void GooglefitSignOut(final Activity activity , GoogleSignInClient mClient){
    	PermissionGoogleFitPref_off();
		SignInGoogleFitPref_off();
		
		mClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
	}
 
	/**
	 * Holds the last-data time as a "yyyy/MM/dd HH:mm:ss" string; Default_queryFitnessData uses it
	 * as the start of its window.
	 */
	private static final String PrefGooglefitLastModifiedTimr = "PrefGooglefitLastModifiedTimr";
	
	/**
	 * Start of the stored sync period used by Period_queryFitnessData.
	 */
	private static final String PrefGooglefitStartSyncTimr = "PrefGooglefitStartSyncTimr";

	/**
	 * End of the stored sync period; it is always written together with the start.
	 */
	private static final String PrefGooglefitEndSyncTimr = "PrefGooglefitEndSyncTimr";

	/**
	 * Stores SerialUtil.currentDateTime() as is; the getters parse it with the "yyyy/MM/dd
	 * HH:mm:ss" pattern.
	 */
	public static void SaveGoogleFitPrefLastDataTime() {
		
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(
				AppState.appContext).edit();
		e.putString(PrefGooglefitLastModifiedTimr, SerialUtil.currentDateTime());
		e.commit();
	}
	
	/**
	 * Stores local midnight of today instead of the current time. For example, a call at 14:37
	 * stores the same day's 00:00:00, so the next default query starts at the beginning of today.
	 */
	public static void SaveGoogleFitPrefLastDataTime_data() {
		
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(
				AppState.appContext).edit();
		
		long startTime;
		//Calendar型カレンダーの生成
		Calendar calendar = Calendar.getInstance();
		//カレンダーのセット
		calendar.setTime( new Date() );

		// 00:00
		startTime = new GregorianCalendar(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0)
						.getTimeInMillis(); 

        // The millisecond value is formatted directly, so it is written in the same pattern the
        // getters parse.
        e.putString(PrefGooglefitLastModifiedTimr, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(startTime));
		e.commit();
	}
    /**
     * An empty string makes the last-data getters return null, so the 1h, 15min and 1day checks
     * all report true. Default_queryFitnessData then fails on the null date and returns no
     * request.
     */
    public static void InitGoogleFitPrefLastDataTime() {
		
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(
				AppState.appContext).edit();
		
        Log.w("ComFunc", "InitGoogleFitPrefLastDataTime !!");
		e.putString(PrefGooglefitLastModifiedTimr, "");
		e.commit();
	}
	
    /**
     * A missing key falls back to SerialUtil.currentDateTime() as the stored value. Any
     * ParseException is printed and null is returned.
     */
    public static Date GetGoogleFitPrefLastDataTime_Data(){
		
        SimpleDateFormat sdf = null;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
		String time = sharedPref.getString(PrefGooglefitLastModifiedTimr, SerialUtil.currentDateTime());

        sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
    }
	
    /**
     * Day-precision version of the getter above: only the leading date part of the stored string
     * is parsed.
     */
    public static Date GetGoogleFitPrefLastDataTime_Day(){
		
        SimpleDateFormat sdf = null;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
		String time = sharedPref.getString(PrefGooglefitLastModifiedTimr, SerialUtil.currentDateTime());

        sdf = new SimpleDateFormat("yyyy/MM/dd");
        
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
    }
	
	
	////////////////
	//GooglefitPeriodData
	public static void SaveGoogleFitPrefInitPeriodDataTime() {
		
		// After this, both period getters fail to parse "" and return null.
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(
				AppState.appContext).edit();
		e.putString(PrefGooglefitStartSyncTimr, "");
		e.putString(PrefGooglefitEndSyncTimr, "");
		e.commit();
	}
	
	/**
	 * Ignores the call when either value is empty, so a half-set period is never stored. The
	 * strings are expected to be "yyyy/MM/dd HH:mm:ss".
	 */
	public static void SaveGoogleFitPrefPeriodDataTime(String startTime , String  endTime) {
		
		if (startTime.equals("") || endTime.equals("")){
			return ;
		}
		
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(
				AppState.appContext).edit();
		e.putString(PrefGooglefitStartSyncTimr,  startTime);
		e.putString(PrefGooglefitEndSyncTimr,  endTime);
		e.commit();
	}
	
    /**
     * A missing key falls back to SerialUtil.currentDateTime(); a parse failure returns null.
     */
    public static Date GetGoogleFitPrefPeriodStartTime_Data(){
		
        SimpleDateFormat sdf = null;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
		String time = sharedPref.getString(PrefGooglefitStartSyncTimr, SerialUtil.currentDateTime());

        sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
    }
	
    /**
     * Same as the start getter, but for the end key.
     */
    public static Date GetGoogleFitPrefPeriodEndTime_Data(){
		
        SimpleDateFormat sdf = null;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
		String time = sharedPref.getString(PrefGooglefitEndSyncTimr, SerialUtil.currentDateTime());

        sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        
		Date date = null;
		try {
			date = sdf.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
    }
	
    /**
     * Standard sign-in that also asks for the email address; the options match
     * getGoogleClient_Context.
     */
    public static GoogleSignInClient getGoogleClient_Activity(Activity activity){
 		
 		// Configure Google Sign In
         GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                 .requestEmail()
                 .build();
         return GoogleSignIn.getClient(activity, gso);
	}
	
    /**
     * Same options as getGoogleClient_Activity, bound to a plain context.
     */
    public static GoogleSignInClient getGoogleClient_Context(Context context){
		
		// Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        return GoogleSignIn.getClient(context, gso);
	}

    /**
     * Requests read access to raw and aggregate step counts and calories, which are the same types
     * the query builders aggregate. It asks whether the last signed-in account holds all of them;
     * any exception, including one caused by having no account, returns false.
     */
    public static boolean IsGoogleFitPermission(Context context){

        boolean ret = false;


		try{

		    FitnessOptions fitnessOptions =
				FitnessOptions.builder()
						.addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
						.addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
						.addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
						.addDataType(DataType.AGGREGATE_CALORIES_EXPENDED, FitnessOptions.ACCESS_READ)
						.build();

		    GoogleSignInAccount gsa = GoogleSignIn.getLastSignedInAccount(context);

		    ret =  GoogleSignIn.hasPermissions(gsa, fitnessOptions) ;
		    if (ret == false){
		    	return false;
			}else{
				return true;
			}
		}catch(Exception e){
			e.getMessage();
			return false;
		}
 
    }

	public static final String PrefWeightGooglefitDisp = "PrefWeightGooglefitDisp";
	//体重
	public static boolean isCheckedGoogleFitWeight(Context context){

		return  (PreferenceManager.getDefaultSharedPreferences(
				context).getInt(PrefWeightGooglefitDisp,0) == 1) ? true : false;
	}
	public static void SyncGoogleFitWeight_on(){

		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(
				AppState.appContext).edit();
		e.putInt(PrefWeightGooglefitDisp, 1);
		e.commit();
	}
	public static void SyncGoogleFitWeight_off(){

		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(
				AppState.appContext).edit();
		e.putInt(PrefWeightGooglefitDisp, 0);
		e.commit();
	}

	///////////////////////////////////////////////////////
    public static DataReadRequest InitPast_month_queryFitnessData(int fetchMode) {

    	// Bucket length in minutes; a mode outside the three month modes leaves it at 0.
    	int Period = 0;

		switch (fetchMode) {
			case LIST_Activity_ONE_MONTH:
				Period = 60;
				break;
			case LIST_Activity_ONE_MONTH_DAY15m:
				Period = 15;
				break;
			case LIST_Activity_ONE_MONTH_DAY:
				Period = 24 * 60;
				break;
		}

		// Form the query for the month up to the current time
        DataReadRequest readRequest = null;
		try{

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// get start of the calendar day
			Calendar now = Calendar.getInstance();
			now.setTime(new Date());

			long startTime ;
			long endTime;

			// Daily mode: the end is next local midnight and the start is one month before it. For
			// example, at 14:37 on the 20th, the end is the 21st at 00:00 and the start is the
			// 21st of the previous month at 00:00. Calendar clamps the day when the earlier month
			// is shorter.
			if (fetchMode == LIST_Activity_ONE_MONTH_DAY){
				// 00:00
				//カレンダーのセット
				Calendar calendar = new GregorianCalendar(now.get(Calendar.YEAR),
						now.get(Calendar.MONTH), now.get(Calendar.DATE), 0, 0);
				calendar.add(Calendar.HOUR_OF_DAY, 24);
				//UTC時間の取得
				endTime = calendar.getTimeInMillis() ;
				calendar.add(Calendar.MONTH , -1);
				startTime = calendar.getTimeInMillis() ;

			}else{
				// Hourly and 15-minute modes: the end is the top of the next hour and the start is
				// the same instant one month earlier. For example, 14:37 gives an end of 15:00.
				Calendar calendar = new GregorianCalendar(now.get(Calendar.YEAR),
						now.get(Calendar.MONTH), now.get(Calendar.DATE), now.get(Calendar.HOUR_OF_DAY), 0);
				calendar.add(Calendar.HOUR_OF_DAY, 1);
				//UTC時間の取得
				endTime = calendar.getTimeInMillis();

                calendar.add(Calendar.MONTH, -1);
                //UTC時間の取得
                startTime = calendar.getTimeInMillis();
			}

			java.text.DateFormat dateFormat1 = DateFormat.getDateInstance();

			// Both aggregations share one request, so each time bucket in the response carries a
			// calories data set and a steps data set. Any exception in building it leaves the
			// result null.
			readRequest = new DataReadRequest.Builder()
					.aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
					.aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
					.bucketByTime(Period, TimeUnit.MINUTES)
					.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
					.build();

		}catch (Exception e) {
			e.getMessage();
		}

		return readRequest;
	}
////////////////////////////////////////////////////

    private static DataReadRequest Period_queryFitnessData(int fetchMode) {

		// Bucket length in minutes, as in the month query; a mode outside the period modes leaves
		// it at 0.
		int Period = 0;
		switch (fetchMode) {
			case LIST_Activity_PERIOD:
				Period = 60;
				break;
			case LIST_Activity_PERIOD_DAY15m:
				Period = 15;
				break;
			case LIST_Activity_PERIOD_DAY:
				Period = 60 * 24;
				break;
		}

		// Form the query for the stored sync period
		DataReadRequest readRequest = null;
		try{

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

			long startTime ;
			long endTime;

			Calendar now = Calendar.getInstance();
			Calendar last = Calendar.getInstance();

			// Reads the stored period; if either string is empty or unparsable, setTime fails on
			// the null date and the catch returns null.
			Date dateLast = GetGoogleFitPrefPeriodStartTime_Data();
			Date dateNow = GetGoogleFitPrefPeriodEndTime_Data();

			now.setTime(dateNow);
			last.setTime(dateLast);

			// Daily mode covers whole days. For example, a stored start of 10:20 on the 5th and an
			// end of 08:10 on the 7th give a window from the 5th at 00:00 to the 7th at 23:59:59.
			if (fetchMode == LIST_Activity_PERIOD_DAY){

				Calendar endCalendar = new GregorianCalendar(now.get(Calendar.YEAR),
						now.get(Calendar.MONTH), now.get(Calendar.DATE), 0, 0);
				// 00:00
				endCalendar.add(Calendar.HOUR_OF_DAY , 24) ;
				endCalendar.add(Calendar.SECOND , -1) ;
				endTime = endCalendar.getTimeInMillis() ;

				Calendar stCalendar = new GregorianCalendar(last.get(Calendar.YEAR),
						last.get(Calendar.MONTH), last.get(Calendar.DATE), 0, 0);

				//UTC時間の取得
				startTime = stCalendar.getTimeInMillis() ;

			}else{

				// Hourly modes: the end becomes the last second of the end hour (08:10 gives
				// 08:59:59) and the start is truncated to its hour (10:20 gives 10:00).
				Calendar endCalendar = new GregorianCalendar(now.get(Calendar.YEAR),
						now.get(Calendar.MONTH), now.get(Calendar.DATE), now.get(Calendar.HOUR_OF_DAY), 0);
				endCalendar.add(Calendar.HOUR_OF_DAY , 1) ;
				endCalendar.add(Calendar.SECOND , -1) ;
				endTime = endCalendar.getTimeInMillis() ;

				Calendar stCalendar = new GregorianCalendar(last.get(Calendar.YEAR),
						last.get(Calendar.MONTH), last.get(Calendar.DATE), last.get(Calendar.HOUR_OF_DAY), 0);

				//UTC時間の取得
				startTime = stCalendar.getTimeInMillis();
			}

			// A stored start later than the end gives no request.
			if (endTime < startTime){
				return null;
			}

			readRequest = new DataReadRequest.Builder()
					.aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
					.aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
					.bucketByTime(Period, TimeUnit.MINUTES)
					.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
					.build();
		}catch (Exception e) {
			e.getMessage();
		}

		return readRequest;
	}
	/**
	 * Same window rules as Period_queryFitnessData, except that the end comes from the current
	 * time and the start from the stored last-data time.
	 */
	public static DataReadRequest Default_queryFitnessData(int fetchMode) {

		long startTime ;
		long endTime;

		int Period = 0;
		switch (fetchMode) {
			case LIST_Activity_ONE_WEEK:
				Period = 60;
				break;
			case LIST_Activity_ONE_DAY15m:
				// 15mごと
				Period = 15;
				break;
			case LIST_Activity_ONE_DAY:
				// one day 1440m
				Period = 60 * 24;
				break;
		}

		// Form the query from the last stored data time up to now
		DataReadRequest readRequest = null;
		try{

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			// get start of the calendar day
			Calendar now = Calendar.getInstance();
			Calendar last = Calendar.getInstance();

			// A null last-data time, for example after InitGoogleFitPrefLastDataTime, makes
			// setTime fail, and the catch then returns a null request.
			Date dateLast = GetGoogleFitPrefLastDataTime_Data();
			Date dateNow = new Date();

			now.setTime(dateNow);
			last.setTime(dateLast);

			// Daily mode: from 00:00 of the last-data day to 23:59:59 of today.
			if (fetchMode == LIST_Activity_ONE_DAY){

				Calendar endCalendar = new GregorianCalendar(now.get(Calendar.YEAR),
						now.get(Calendar.MONTH), now.get(Calendar.DATE), 0, 0);
				// 00:00
				endCalendar.add(Calendar.HOUR_OF_DAY , 24) ;
				endCalendar.add(Calendar.SECOND , -1) ;
				endTime = endCalendar.getTimeInMillis() ;

				Calendar stCalendar = new GregorianCalendar(last.get(Calendar.YEAR),
						last.get(Calendar.MONTH), last.get(Calendar.DATE), 0, 0);

				//UTC時間の取得
				startTime = stCalendar.getTimeInMillis();

			}else{

				// Hourly and 15-minute modes: from the start of the last-data hour to the last
				// second of the current hour. For example, a stored 09:40 with a current time of
				// 14:37 gives 09:00 to 14:59:59.
				Calendar endCalendar = new GregorianCalendar(now.get(Calendar.YEAR),
						now.get(Calendar.MONTH), now.get(Calendar.DATE), now.get(Calendar.HOUR_OF_DAY), 0);
				endCalendar.add(Calendar.HOUR_OF_DAY , 1) ;
				endCalendar.add(Calendar.SECOND , -1) ;
				endTime = endCalendar.getTimeInMillis() ;

				Calendar stCalendar = new GregorianCalendar(last.get(Calendar.YEAR),
						last.get(Calendar.MONTH), last.get(Calendar.DATE), last.get(Calendar.HOUR_OF_DAY), 0);
				//UTC時間の取得
				startTime = stCalendar.getTimeInMillis();
			}

			// Guards against a stored last-data time that lies after the current hour.
			if (endTime < startTime){
				return null;
			}
			readRequest = new DataReadRequest.Builder()
					.aggregate(DataType.TYPE_CALORIES_EXPENDED, DataType.AGGREGATE_CALORIES_EXPENDED)
					.aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
					.bucketByTime(Period, TimeUnit.MINUTES)
					.setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
					.build();
		}catch (Exception e) {
			e.getMessage();
		}

		return readRequest;
	}
	/////////////////////////////////////////////////
	public static DataReadRequest CreateHistoryData(int fetchMode) {

		// Dispatches on the tens group of the fetch mode; an unknown mode, or a builder that
		// returns null, gives null.
		DataReadRequest mData = null;
		switch (fetchMode) {
			case ComFunc.LIST_Activity_ONE_WEEK:
			case ComFunc.LIST_Activity_ONE_DAY15m:
			case ComFunc.LIST_Activity_ONE_DAY:
				mData = Default_queryFitnessData(fetchMode);
				break;
			case ComFunc.LIST_Activity_PERIOD:
			case ComFunc.LIST_Activity_PERIOD_DAY15m:
			case ComFunc.LIST_Activity_PERIOD_DAY:
				mData = Period_queryFitnessData(fetchMode);
				break;
			case ComFunc.LIST_Activity_ONE_MONTH:
			case ComFunc.LIST_Activity_ONE_MONTH_DAY15m:
			case ComFunc.LIST_Activity_ONE_MONTH_DAY:
				mData = InitPast_month_queryFitnessData(fetchMode);
				break;
		}

		if (mData == null){
			return null;
		}
		return mData;
	}

	/**
	 * Folds one data set into a single ReadData. Each data point overwrites the start and end
	 * times, the field name and the steps or calories value, so when a set holds several points
	 * the last one wins.
	 */
	public static ReadData dumpDataSet(DataSet _dataSet) {

		 try {
			java.text.DateFormat dateFormat1 = DateFormat.getTimeInstance();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

			ReadData readData = new ReadData();

				for (DataPoint _dp : _dataSet.getDataPoints()) {

				readData.setStartTime( sdf.format(_dp.getStartTime(TimeUnit.MILLISECONDS)));
				readData.setEndTime(sdf.format(_dp.getEndTime(TimeUnit.MILLISECONDS)));

				for(Field field : _dp.getDataType().getFields()) {

					readData.setFieldName(field.getName());
					// The value is converted to text and parsed again; a non-numeric value throws,
					// and the catch turns the whole data set into null.
					String str = String.valueOf(_dp.getValue(field));

					//歩数、Activityの場合のみ取得
					if (field.getName().equals("steps")){
						readData.setStep(Integer.parseInt(str));

					}else
					if (field.getName().equals("calories")){
						readData.setCalory(Double.parseDouble(str));
					}
			}
		}

			// no value is stored as -1
		 	 if (readData.getStep() <= 0 ){
		 		readData.setStep(-1);
			}
			if (readData.getCalory() <= 0 ){
				readData.setCalory(-1);
			}

			// A ReadData without both times is dropped by returning null, and GetData skips null
			// results.
			if (readData.getStartTime().equals("") || readData.getEndTime().equals("")){
				return null;
			}

			return readData;

		} catch (Exception e) {
			e.getMessage();
			return null;
		}
	}

	/**
	 * The caller supplies the response to a request from CreateHistoryData and the same fetch
	 * mode, which decides both the rounding and the rows written. Any exception is swallowed, so
	 * rows written before a failure stay in the database.
	 */
	public static void GetData(DataReadResponse dataReadResponse , int fetchMode) {

		try{

            //dataを取得し、DataBaseに保存する

			ArrayList<ReadData> readDataList = new ArrayList<>();

            // Aggregated requests return their data in buckets; the top-level data sets are read
            // only when there are no buckets.
            if (dataReadResponse.getBuckets().size() > 0) {
                AppLog.log("Number of returned buckets of DataSets is: "
                        + dataReadResponse.getBuckets().size());
                for (Bucket bucket : dataReadResponse.getBuckets()) {
                    List<DataSet> datase2l = bucket.getDataSets();
                    for (DataSet dataset2 : datase2l) {
						ReadData readData = dumpDataSet(dataset2);
						if (readData != null) {
							readDataList.add(readData);
						}
                    }
                }
            } else if (dataReadResponse.getDataSets().size() > 0) {
				for (DataSet dataset : dataReadResponse.getDataSets()) {
					ReadData readData = dumpDataSet(dataset);
					if (readData != null) {
						readDataList.add(readData);
					}
				}
			}


			// Start times are rounded before saving, so entries line up with the slot keys used
			// for the database rows. Daily modes save through SaveDataBase_day and return here.
			// Unknown modes save nothing.
			switch (fetchMode) {
				case LIST_Activity_ONE_DAY15m:
				case LIST_Activity_ONE_MONTH_DAY15m:
				case LIST_Activity_PERIOD_DAY15m:
					//15分ごとの編集処理
					CreateReadData_15m(readDataList);
					break;
				case LIST_Activity_ONE_MONTH_DAY:
				case LIST_Activity_ONE_DAY:
				case LIST_Activity_PERIOD_DAY:
					CreateReadData_1day(readDataList);
					SaveDataBase_day(readDataList);
					return;
				case LIST_Activity_ONE_WEEK:
				case LIST_Activity_ONE_MONTH:
				case LIST_Activity_PERIOD:
					CreateReadData_1h(readDataList);
					// 1h
					break;
				default:
					return;

			}
            // Only the hourly and 15-minute modes reach this line; the fetch mode is passed on so
            // it can set the time kind of each row.
            SaveDataBase(readDataList , fetchMode);

		}catch(Exception e){
			e.getMessage();
		}
	}

	/**
	 * Time kind is 1 for the 15-minute modes and 2 for the hourly ones; any other mode leaves 0.
	 * Rows are always written with data kind 5.
	 */
	private static void SaveDataBase(ArrayList<ReadData> readDataList , int fetchMode) {

		int GoogleTimeKbn = 0;
		switch (fetchMode) {
			case LIST_Activity_ONE_WEEK:
				GoogleTimeKbn = 2;
				break;
			case LIST_Activity_ONE_DAY15m:
				GoogleTimeKbn = 1;
				break;
			case LIST_Activity_ONE_MONTH:
				GoogleTimeKbn = 2;
				break;
			case LIST_Activity_ONE_MONTH_DAY15m:
				GoogleTimeKbn = 1;
				break;
			case LIST_Activity_PERIOD:
				GoogleTimeKbn = 2;
				break;
			case LIST_Activity_PERIOD_DAY15m:
				GoogleTimeKbn = 1;
				break;
		}

		MyFitData myFitData = null;

		// Collects every processed row for ActivityExtDayRecord.insertAll, whether it was inserted
		// or updated below.
		List<MyFitData>	myFitDatalist = new ArrayList<MyFitData>();

		myFitData = new MyFitData();

        for (int i = 0; i < readDataList.size(); i++) {

            // Each row gets its own sync timestamp, taken when that row is built.
            String syncDateTime = AppState.currentTimestamp();

			// The rounded start time "yyyy/MM/dd HH:mm:ss" becomes an eight-digit date and a
			// four-digit HHmm time; for example, a start at 14:15:00 gives the time "1415".
			String entryDate = CreateENTRY_DATE_TEXT(readDataList.get(i).getStartTime());
			String entryTime = CreateENTRY_TIME_TEXT(readDataList.get(i).getStartTime());

			myFitData.setEntryDate(entryDate);
			myFitData.setEntryTime(entryTime);

			myFitData.setActivity(readDataList.get(i).getCalory());
			myFitData.setStep(readDataList.get(i).getStep());
			// Data kind 5 and the time kind together with the date and time form the lookup key
			// for isNotRegisteredByKind.
			myFitData.setDataKbn(5);

			myFitData.setTimeKbn(GoogleTimeKbn);
			myFitData.setSyncEntDateTime(syncDateTime);
			myFitData.setDeviceId(0);
			myFitData.setSubId(0);
			myFitData.setDeleteFlg(0);
			myFitData.setDALVAREN_SeNo(0);

			myFitDatalist.add(myFitData);

			// not yet registered: insert, otherwise update
			if (ActivityExtDb.isNotRegisteredByKind(
					myFitData.getEntryDate(),myFitData.getEntryTime(),
					myFitData.getDataKbn(),myFitData.getTimeKbn()) ) {
				ActivityExtDb.insertGoogleFitData(myFitData, AppState.mainDb);
			}else{
				// Existing rows are updated only when isNotRegisteredFit agrees for the field
				// name; that name is the last field dumpDataSet saw in the data set.
				if (ActivityExtDb.isNotRegisteredFit(readDataList.get(i).getFieldName(), myFitData)){
					ActivityExtDb.updateGoogleFitData(myFitData, readDataList.get(i).getFieldName(), AppState.mainDb);
				}
			}
			// A new object is made after each add, so every list entry is a distinct row and none
			// is changed by later iterations.
			myFitData = new MyFitData();

		}

		// Skips the batch call when the response produced no entries.
		if (!myFitDatalist.isEmpty()){
			ActivityExtDayRecord.insertAll(myFitDatalist, AppState.mainDb);
		}
	}


	/**
	 * Daily rows carry only an entry date, with no entry time, and time kind 1. They go only to
	 * ActivityExtDayRecord.insertAll, not through the ActivityExtDb insert-or-update path.
	 */
	private static void SaveDataBase_day(ArrayList<ReadData> readDataList) {

		MyFitData myFitData = null;

		List<MyFitData>	myFitDatalist = new ArrayList<MyFitData>();

		myFitData = new MyFitData();

		for (int i = 0; i < readDataList.size(); i++) {

			String syncDateTime = AppState.currentTimestamp();

			String entryDate = CreateENTRY_DATE_TEXT(readDataList.get(i).getStartTime());

			myFitData.setEntryDate(entryDate);

			myFitData.setActivity(readDataList.get(i).getCalory());

			myFitData.setStep(readDataList.get(i).getStep());
			myFitData.setDataKbn(5);
			myFitData.setTimeKbn(1);

			myFitData.setSyncEntDateTime(syncDateTime);
			myFitData.setDeviceId(0);
			myFitData.setSubId(0);
			myFitData.setDeleteFlg(0);
			myFitData.setDALVAREN_SeNo(0);

			myFitDatalist.add(myFitData);
			// A new object after each add keeps the list entries distinct.
			myFitData = new MyFitData();
		}

		if (!myFitDatalist.isEmpty()){
			ActivityExtDayRecord.insertAll(myFitDatalist, AppState.mainDb);
		}
	}

	static void SaveDebug_DB(Context context, List<ReadData> readDataList, List<MyFitData> myFitDatalist, int mode, int timeKbn) {
	}

	// round the start time down to the day
	private static void CreateReadData_1day( ArrayList<ReadData> readDataList) {

		// Index 11 is where the hour starts in "yyyy/MM/dd HH:mm:ss", so replacing from there to
		// the end sets the time to midnight; for example, 14:37:25 becomes 00:00:00.
		for (int i = 0; i < readDataList.size(); i++) {

			if (!readDataList.get(i).getStartTime().endsWith("00:00")) {
				StringBuilder b = new StringBuilder(readDataList.get(i).getStartTime());
				b.replace(11, b.length(), "00:00:00");
				readDataList.get(i).setStartTime(String.valueOf(b));
			}
		}
	}

	// round the start time down to the hour
	private static void CreateReadData_1h( ArrayList<ReadData> readDataList) {

            // Index 14 is the first minute digit, so the replacement keeps the hour and zeroes the
            // minutes and seconds; for example, 14:37:25 becomes 14:00:00.
            for (int i = 0; i < readDataList.size(); i++) {

                if (!readDataList.get(i).getStartTime().endsWith("00:00")) {
                    StringBuilder b = new StringBuilder(readDataList.get(i).getStartTime());
                    b.replace(14, b.length(), "00:00");
                    readDataList.get(i).setStartTime(String.valueOf(b));
                }
            }
	}
////////////////////////////////
	////////////////////////////////
	private static void CreateReadData_15m(ArrayList<ReadData> readDataList) {

	// If an entry has a short or non-numeric start time, the exception stops the loop and later
	// entries stay unrounded.
	try{
		for (int i = 0; i < readDataList.size(); i++) {

			StringBuilder b = new StringBuilder(readDataList.get(i).getStartTime());
				// Characters 14 to 15 are the minutes; they are snapped down to the quarter hour,
				// so 37 becomes "30:00" and 14 becomes "00:00".
				int number = Integer.parseInt(new StringBuilder(readDataList.get(i).getStartTime()).substring(14, 16));

			if (0 <= number  && number <= 14) {
				b.replace(14, b.length(), "00:00");
				readDataList.get(i).setStartTime(String.valueOf(b));

			}else if (15 <= number  && number <= 29) {

				b.replace(14, b.length(), "15:00");
				readDataList.get(i).setStartTime(String.valueOf(b));

			}else if (30 <= number  && number <= 44) {

				b.replace(14, b.length(), "30:00");
				readDataList.get(i).setStartTime(String.valueOf(b));

			}else if (45 <= number  && number <= 59) {

				b.replace(14, b.length(), "45:00");
				readDataList.get(i).setStartTime(String.valueOf(b));
			}

	    }
	}catch(Exception e){
		e.getMessage();
	}
	}
    /**
     * Requires at least 10 characters, otherwise substring throws; "yyyy/MM/dd" becomes
     * "yyyyMMdd".
     */
    public static String CreateENTRY_DATE_TEXT(String startTime){
		
		//yyyy/mm/dd
		String entryDate = "";

        entryDate = String.valueOf(new StringBuilder(startTime).substring(0, 10));
		entryDate = entryDate.replace("/", "");
		return entryDate;
	}
	
    /**
     * Takes the characters from length minus 8 up to length minus 2, which for "HH:mm:ss" is
     * "HH:mm:"; removing the colons leaves "HHmm". For example, "14:15:00" gives "1415".
     */
    public static String CreateENTRY_TIME_TEXT(String startTime){
		
		String entryTime = "";

		String entryDate = startTime;
		entryTime = new StringBuilder(entryDate).substring(entryDate.length() - 8, entryDate.length() - 2);
		entryTime = entryTime.replace(":", "");
		return entryTime;
	}
 	
}
