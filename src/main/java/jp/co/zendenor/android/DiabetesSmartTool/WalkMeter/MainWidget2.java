/*
 * Counts walking steps from the accelerometer and shows today's total on a home-screen widget. The
 * provider only starts the nested service when widgets update and stops it when the last widget is
 * removed. The service owns one RemoteViews, the counters and the database manager. initialize
 * must run before refreshDisplay, since it creates the views, widget manager and sensor manager
 * that every later update uses. Each accelerometer event goes through peak detection into pending,
 * daily and hourly counts, and the hourly total is saved to the database. Widget taps come back to
 * the same service as actions, and a receiver tracks screen state and settings changes.
 */
package jp.co.zendenor.android.DiabetesSmartTool.WalkMeter;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartTool.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.ServiceActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.WalkMeterConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import app.db.MetaSettingHelper;
import app.sync.BloodSugarRecord;
import app.sync.DbHelper;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;

/**
 * WalkMeter ウィジェット提供クラス
 */
public class MainWidget2 extends AppWidgetProvider 
{

    @Override
    public void onDeleted(final Context context, int[] appWidgetIds) 
	{
		super.onDeleted(context, appWidgetIds);
		// Removing the last widget stops the counting service, and onDestroy marks the mode as off.
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MainWidget2.class)).length > 0) {
			return;
		}
		context.stopService(new Intent(context, jp.co.zendenor.android.DiabetesSmartTool.WalkMeter.MainWidget2.WidgetService.class));
    }

	/**
	 * On Android O and later the service must be started in the foreground, and onStartCommand
	 * then calls startForeground. Any exception from starting it is ignored, so the update itself
	 * still completes.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetId)
	{
		super.onUpdate(context, appWidgetManager, appWidgetId);
		try {
			Intent intent = new Intent(context, jp.co.zendenor.android.DiabetesSmartTool.WalkMeter.MainWidget2.WidgetService.class);
			// FIRST_ACTION matches the empty branch in onStartCommand, so this start only
			// initializes, refreshes the display and checks the stored mode.
			intent.setAction("FIRST_ACTION");
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(intent);
			} else {
				context.startService(intent);
			}
		}catch(Exception ex) {
		}
	}
	
	
	/**
	 * (用途)WidgetServiceクラス
	 */
	public static class WidgetService extends Service implements SensorEventListener {
		
		/**
		 * Used as the wake lock tag in initialize.
		 */
		public static final String TAG 									= WidgetService.class.getName();
		
		private AppWidgetManager widgetManager;
	    private ComponentName widgetName;
		/**
		 * A single RemoteViews is kept and changed in place, and each updateAppWidget call pushes
		 * all of its accumulated text, colour and click settings to the widget.
		 */
		private RemoteViews views;
		
		private SimpleDateFormat dateFormat;
		
		private long nowTime; 
		
		private long lastSensorTime; // 加速度センサー値取得時間
		private long lastStepTime; 	// 最新歩行時間
	    private long lastStopTime; 	// 歩行停止時間
	    /**
	     * Steps detected but not yet added to the counts. Once this reaches stepThreshold the
	     * whole batch is added, and after that each step is added one by one until a stop timeout
	     * resets it to zero.
	     */
	    private long pendingSteps; 	// 保留歩数
		
		private long dailySteps = 0; 	 // ウィジットに表示する値
		/**
		 * Total for the current hour, cleared at minute 00 and by the settings broadcast.
		 * saveSteps writes it as the row for the hour key from GetTimeNow.
		 */
		private long timezoneSteps = 0;	 // 時間帯歩数
	    
	    /**
	     * Keeps the midnight clear from running again on later events within 00:00. It is cleared
	     * once the time is past that minute.
	     */
	    private boolean Check_0_Time_flg = false;	// 0時かを判断する
	    /**
	     * Holds the yyyyMMddHHmm string of the last hourly reset, so the reset runs once per hour.
	     */
	    private String Last_Time = "";				// 最新時
		private String Now_Date = "";				// 最新日時
	    private String Last_gc = "";				// 最新日時(gc処理用)
		
		private float Ax = 0;
		private float Ay = 0;
		private float Az = 0;
		/**
		 * Acceleration magnitude in units of g plus accel_offset. Laccel is the previous processed
		 * value and is used to tell rising samples from falling ones.
		 */
		private float accel = 0;
		private float Laccel = 0;
		private float accel_offset = 0;
		/**
		 * Values at the latest trough and peak. Their difference is compared with sensitivity to
		 * accept a step.
		 */
		private float status_accel_low = 0;
		private float status_accel_high = 0;
		
		/**
		 * Time of the latest non-falling sample, which is treated as the peak time.
		 */
		private long status_time_high;
		
		private SensorManager sensorManager; // センサーのマネージャ
		private WalkDbManager walkDb;
		private PowerManager.WakeLock wakeLock;
		
	    private int stepThreshold = WalkMeterConstants.DEFAULT_START_STEPS;  // 歩数閾値
	    /**
	     * Minimum peak-to-trough difference in g. It is looked up in STEP_THRESHOLDS by the stored
	     * sensitivity index.
	     */
	    private float sensitivity = WalkMeterConstants.STEP_THRESHOLDS[WalkMeterConstants.DEFAULT_SENSITIVITY];
		
		/**
		 * Counts accelerometer events while checkServiceMode is set. The stored mode is read on
		 * every second event, and the counter then starts again from zero.
		 */
		private int getcount = 0;
		private boolean initialized = false;
		/**
		 * True when the previous sample rose or stayed level, meaning a peak may be in progress.
		 */
		private boolean statuspush = false;
        /**
         * Controls whether the step label is pushed while counting. Steps are still counted while
         * it is false.
         */
        private boolean screenOn = false;
        private boolean checkServiceMode = false;

		/* (非 Javadoc)
		 * @see android.app.Service#onBind(android.content.Intent)
		 */
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
		
        /**
         * Builds yyyyMMddHHmm and then replaces the minutes with "00", giving the key of the
         * current hour. For a four-digit year the first 10 characters run through the hour, so
         * 14:37 produces a key ending in 1400.
         */
        private String GetTimeNow() {

            String NowDate;
            Calendar mycal = Calendar.getInstance();
            NowDate = String.valueOf(mycal.get(Calendar.YEAR)) + String.format("%1$02d", (mycal.get(Calendar.MONTH) + 1))
                    + String.format("%1$02d", mycal.get(Calendar.DATE)) + String.format("%1$02d", mycal.get(Calendar.HOUR_OF_DAY))
                    + String.format("%1$02d", mycal.get(Calendar.MINUTE));
            NowDate = NowDate.substring(0, 10) + "00";

            return NowDate;
        }

        /**
         * Registers this service for the default accelerometer at normal delay. The widget label
         * is set to on only for STATE_ON. A failure is logged, and the label is left unchanged.
         */
        private void startSensor(int mode) {
            try {
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
                if (mode == WalkMeterConstants.STATE_ON) {
                    views.setTextViewText(R.id.lbl_sensor_flg2, getResources().getString(R.string.walkmeter_sensor_on));
                    views.setTextColor(R.id.lbl_sensor_flg2, Color.parseColor("#00FFFF"));
                    widgetManager.updateAppWidget(widgetName, views);
                }
            } catch (Exception e) {
                Date nowDate = new Date();
                SimpleDateFormat SdF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                logError("registerListenerエラー date=" + SdF.format(nowDate) + " msg=" + e.getMessage());
            }
        }

        /**
         * Static entry point that the anonymous receiver uses to reach log.
         */
        static void trace(String s) {
            WidgetService.log(s);
        }

		/**
		 * Flips the stored sensor mode to a transitional state and opens ServiceActivity.
		 * onSensorChanged later reads the final mode from the database.
		 */
		private void clickMainMenu()
		{		
			boolean tryOpen = true;
			int opencnt = 0;
			
			try
			{
	            while (tryOpen)
	            {
		            opencnt++;
		            // Allows at most five attempts to create the database manager, with 50 ms
		            // sleeps between failures.
		            if (opencnt > 5) {
		            	break;
		            }
					
		            try
		            {
						// DB操作用クラスをアタッチ
						DbHelper.resetInstance();
						// Only a constructor that returns without throwing ends the loop. Each
						// attempt first resets DbHelper.
						walkDb = new WalkDbManager(getBaseContext());
						tryOpen = false;
		            }
		            catch (Exception ex)
		            {
		            	Thread.sleep(50);
		            }				    
	            }
	            
				// Still true here means all five attempts threw, so the stored mode is not touched
				// and no screen opens.
				if (tryOpen)
				{
					return;
				}

                int wRmt = 0;

				// This makes onSensorChanged watch the stored mode until ServiceActivity moves it
				// out of the TURNING state. A final STATE_OFF then stops the service, and any other
				// mode shows the sensor as on.
				checkServiceMode = true;
				getcount = 0;
                // Any stored mode other than STATE_OFF is treated as on and is moved to turning
                // off.
                if (walkDb.getSensorFlg() == WalkMeterConstants.STATE_OFF) {
                    log("service_chk now=off");
                    walkDb.updateSensorFlg2(WalkMeterConstants.STATE_TURNING_ON);
                    wRmt = WalkMeterConstants.STATE_TURNING_ON;
                } else {
                    log("service_chk now=on");
                    walkDb.updateSensorFlg2(WalkMeterConstants.STATE_TURNING_OFF);
                    wRmt = WalkMeterConstants.STATE_TURNING_OFF;
                }
                // startSensor only updates the label for STATE_ON, so with a TURNING state the label
                // stays as it was until onSensorChanged confirms the mode.
                startSensor(wRmt);
           	
				// サービス画面表示
				Intent startIntent = new Intent(this, ServiceActivity.class);
				startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				startIntent.setAction(Intent.ACTION_MAIN);
				// Intentにパラメタを設定
				startIntent.putExtra("MODE", 2);
				// NEW_TASK is required to start an activity from a service context.
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(startIntent);
			}
			catch (Exception ex)
			{
				logError("clickMainMenu exception. " + ex.getMessage());
			}
		}
		
		/**
		 * Reloads counts and settings from the database first, then opens the app's main activity
		 * by class name with a START_MODE extra.
		 */
		private void clickWalkInfo()
		{
			try
			{
		    	// 表示更新
				refreshDisplay();
				
				// メイン画面表示
            	Intent startIntent = new Intent();
            	startIntent.setClassName(getBaseContext().getPackageName(),
                    "jp.co.zendenor.android.DiabetesSmartToolCore.MainActivity");
				startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				startIntent.setAction(Intent.ACTION_MAIN);
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startIntent.putExtra("START_MODE", 13);
				startActivity(startIntent);
			}
			catch (Exception ex)
			{
				logError("clickWalkInfo exception. " + ex.getMessage());
			}
		}
		
		private static void log(String message) {
        }

		private void logError(String message){
		}
		
		/**
		 * An interrupt during the sleep is ignored.
		 */
		private void sleep(int itime){
			try
			{
				Thread.sleep(itime);
			}
			catch (Exception ex)
			{
				
			}
		}
		
		/**
		 * initialized is set before the setup steps, so later calls skip initialize even if a step
		 * below throws.
		 */
		private void initialize(){
			try {
				log("init...");
				
				sleep(50);	//ペンディング
				
				initialized = true;
				
				// センサーマネージャを取得
				sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				PowerManager powerMgr = (PowerManager) getSystemService(POWER_SERVICE);
				// A partial wake lock keeps the CPU running while the screen is off, so sensor
				// events keep arriving. It is acquired below and released in onDestroy.
				wakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
				
				views = new RemoteViews(getPackageName(), R.layout.walkmeter_widget2_main);
		    
				// The component name is built from the app's package name, so it matches this
				// provider only when that name is the prefix of this class's Java package.
				widgetName = new ComponentName(this, getPackageName() + ".WalkMeter.MainWidget2");
				widgetManager = AppWidgetManager.getInstance(this);
				// One receiver is registered under three filters. The single unregisterReceiver in
				// onDestroy removes all of them.
				registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
				registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
				registerReceiver(receiver, new IntentFilter("jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.ChangeSetting"));
				wakeLock.acquire();

				// Has to follow the creation of views and widgetManager, which it uses.
				setClickHandlers();
			}
			catch(Exception e) {
	            Date nowDate = new Date();
	            SimpleDateFormat SdF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	            log("init処理エラー date=" + SdF.format(nowDate) + " msg=" + e.getMessage());
			}
		}
		
		/**
		 * Rebuilds both counters from the database and reapplies the stored settings. Pending
		 * steps are not part of the loaded counts and are not reset here.
		 */
		private void refreshDisplay()
		{
			log("init Display...");
			
		    sleep(50);	//ペンディング
			
			try {
				log("init Display last_hosuu=" + timezoneSteps);

	            Calendar Now = Calendar.getInstance();
	            // Also serves as the formatter that onSensorChanged uses for Now_Date.
	            dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
	            
				if (AppState.metaHelper == null) {
					log("OpenHelperMeta null...");
					AppState.metaHelper = new MetaSettingHelper(getApplicationContext(), "db_DiabetesSmartTool_meta", 7);
					AppState.metaDb = AppState.metaHelper.getWritableDatabase();
				}
				if (AppState.dataDirPath == null) {
					log("SDDatabasePath null...");
					AppState.dataDirPath = AppState.getSdDbDir(getPackageName());
				}
				
				// walkDb may already exist from an earlier refresh or from clickMainMenu.
				// Otherwise the same five-attempt retry as in clickMainMenu is used.
				if (walkDb == null)
				{
		        	// waitをかける
					sleep(50);
					
					log("init Display create db...");

					boolean tryOpen = true;
					int opencnt = 0;
		            while (tryOpen)
		            {
			            opencnt++;
			            if (opencnt > 5) {
			            	break;
			            }
						
			            try
			            {
							// DB操作用クラスをアタッチ
							walkDb = new WalkDbManager(this);
							tryOpen = false;
			            }
			            catch (Exception ex)
			            {
			            	Thread.sleep(50);
			            }				    
		            }
				}

		        WalkRecord wh = new WalkRecord();

                // yyyyMMdd, the same as the first eight characters of the hour key.
                String today = String.valueOf(Now.get(Calendar.YEAR)) + String.format("%1$02d", (Now.get(Calendar.MONTH) + 1))
                        + String.format("%1$02d", Now.get(Calendar.DATE));
                String timezone = GetTimeNow();
                log("init Display timezone=" + timezone);

				long today_hosuu = 0;
				long timezone_hosuu = 0;

				// データ取得(今日の総歩数+時間帯歩数)
				walkDb.getLatestEntry(wh);
				// An empty date from getLatestEntry leaves both counts at zero. It also clears the
				// hourly and gc markers so their checks can run again.
				if (!wh.getDate().equals("")) {
					today_hosuu = walkDb.getWalkSum(today);	
					timezone_hosuu = walkDb.convertEntry(timezone);
				}
				else
				{
					Last_Time = "";
					Last_gc = "";
				}
				// 歩行数成功ログ
				dailySteps = today_hosuu;
				timezoneSteps = timezone_hosuu;
				log("init Display db today hosuu=" + String.valueOf(today_hosuu));
				log("init Display db timezone hosuu=" + String.valueOf(timezone_hosuu));
				
		        if (screenOn)
		        {
			        // 表示更新
		            views.setTextViewText(R.id.txt_walk_value, String.valueOf(today_hosuu));
		            widgetManager.updateAppWidget(widgetName, views);
		        }

				// オフセットクリア
				accel_offset = 0;

				// Runs last, so whether the sensor is registered follows the stored setting.
				loadSetting();

			}
            catch (Exception ex) {
	            Date nowDateE = new Date();
	            SimpleDateFormat SdFE = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	            logError("init Displayエラー date=" + SdFE.format(nowDateE) + " msg=" + ex.getMessage());
            }
		}

		/**
		 * Reads the stored settings into the sensor state, sensitivity and stepThreshold. When no
		 * settings exist it inserts defaults and leaves the sensor off. On any exception it falls
		 * back to the defaults with the sensor stopped.
		 */
		private void loadSetting()
		{
			log("loadSetting!!");
			
		    // waitをかける
			sleep(50);

			int sensor_mode = 0;
			int sensitivity_id = 0;
			int step_threshold = 1;
			
			try {
				// 設定情報取得メソッドを呼ぶ
				BloodSugarRecord WMS = new BloodSugarRecord();
				int rc = walkDb.getSetting(WMS);
	            // A positive result means a stored settings row was read into WMS. Otherwise the
	            // default row is inserted below.
	            if (rc > 0) {
    				// センサー使用/未使用を表すシステム定数取得&センサーリスナー切替
	            	sensor_mode  = WMS.getSensorFlg();
					if (sensor_mode == WalkMeterConstants.STATE_OFF) {
						log("sensor off...");
						stopSensor();
						
					} else{
						log("sensor on...");
						startSensor(WalkMeterConstants.STATE_ON);
					}
					
					// An index outside STEP_THRESHOLDS throws below and ends in the catch,
					// which stops the sensor and uses the defaults.
					sensitivity_id = WMS.getKandoKbn();
					// 閾値取得
					step_threshold = WMS.getStartCount();
					// Start count and start time both 0 mark settings that were never saved, so the stored
					// threshold is replaced by the default.
					if(WMS.getStartCount() == 0 && WMS.getStartTime() == 0)
					{
						step_threshold = WalkMeterConstants.DEFAULT_START_STEPS;	// 初回は歩数閾値をリセットする。
					}
					
				}else
				{
					log("loadSetting no data...");
					
					String[] pMsg = new String[1];
					// 設定マスタテーブル未作成
		            walkDb.insertDefaultSetting(pMsg); 
		           	log("addSettingDefData msg=" + pMsg[0]);

					stopSensor();

		            //DEFAULT
					sensitivity_id = WalkMeterConstants.DEFAULT_SENSITIVITY;
					step_threshold = WalkMeterConstants.DEFAULT_START_STEPS;
				}
				
				// Signal感度定数取得
				sensitivity = WalkMeterConstants.STEP_THRESHOLDS[sensitivity_id];
				stepThreshold = step_threshold;
				
			}
			catch (Exception ex)
			{
				logError("loadSetting exception. " + ex.getMessage());
				
				stopSensor();
				
				//DEFAULT
				sensitivity = WalkMeterConstants.STEP_THRESHOLDS[WalkMeterConstants.DEFAULT_SENSITIVITY];
				stepThreshold = WalkMeterConstants.DEFAULT_START_STEPS;
			}

		}
		
		/**
		 * Writes the running hourly total as one row keyed by date and the hour's HHmm. It updates
		 * the row when a positive value is already stored for that key and inserts one otherwise.
		 * It is called after every counted step, so the row keeps growing through the hour. A
		 * total of zero writes nothing.
		 */
		private void saveSteps(){
			try {
				if(timezoneSteps > 0){
					
					String keydate = GetTimeNow();
					
					WalkRecord wh = new WalkRecord();
					wh.setDate(keydate.substring(0,8)); // yyyyMMdd
					wh.setTime(keydate.substring(8,12)); // HHmm
					wh.setSteps(timezoneSteps);
					wh.setRecordType(WalkMeterConstants.RECORD_TYPE);
					String updateDBlog="";
					
					if ((walkDb.getEntryValue(keydate)) > 0) {
						walkDb.updateWalkData(wh);
						updateDBlog = "DB更新(update) date=" + Now_Date + " hosuu=" + String.valueOf(timezoneSteps) + " zone=" + keydate.substring(8,12);
					}else{
						walkDb.addWalkData(wh);
						updateDBlog = "DB登録(insert) date=" + Now_Date + " hosuu=" + String.valueOf(timezoneSteps) + " zone=" + keydate.substring(8,12);
					}

					log(updateDBlog);
					
				}

	        }
	        catch (Exception ex) {
	            Date nowDateE = new Date();
	            SimpleDateFormat SdFE = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	            logError("歩数登録処理エラー date=" + SdFE.format(nowDateE) + " msg=" + ex.getMessage());
	        }
		}
		
		/**
		 * Points three widget areas at this service with different actions. All three use request
		 * code 0, but the differing actions keep the PendingIntents apart.
		 */
		private void setClickHandlers(){
			log("init setOnClickPending ...");
			
			Intent active = new Intent(this, WidgetService.class);
			active.setAction("CLICK_LOGO2");
			PendingIntent actionPendingIntent = PendingIntent.getService(this,0,active,PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.lay_logo2, actionPendingIntent);
			
			Intent active2 = new Intent(this, WidgetService.class);
			active2.setAction("CLICK_WALK_VALUE2");
			PendingIntent actionPendingIntent2 = PendingIntent.getService(this,0,active2,PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.lay_walk2, actionPendingIntent2);
			
			Intent active4 = new Intent(this, WidgetService.class);
			active4.setAction("CLICK_SENSOR_FLG2");
			PendingIntent actionPendingIntent4 = PendingIntent.getService(this,0,active4,PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.lay_sensor_flg2, actionPendingIntent4);
			
	        // Pushes the click settings, which the reused views then carry into every later
	        // update.
	        widgetManager.updateAppWidget(widgetName, views);
		}
		
		/**
		 * Unregisters this listener from every sensor and shows the sensor label as off.
		 */
		private void stopSensor(){
			sensorManager.unregisterListener(this);

            views.setTextViewText(R.id.lbl_sensor_flg2, getResources().getString(R.string.walkmeter_sensor_off));
			views.setTextColor(R.id.lbl_sensor_flg2, Color.parseColor("#7DFFFFFF"));
			widgetManager.updateAppWidget(widgetName, views);
		}
		
		  /**
		   * Reattaches the click handlers and reloads counts and settings into the same views
		   * object.
		   */
		  @Override
		  public void onConfigurationChanged(Configuration newConfig) {
	        
	        super.onConfigurationChanged(newConfig);
			sleep(50);	//ペンディング
			log("onConfigurationChanged hosuu=" + String.valueOf(dailySteps));
			setClickHandlers();
			refreshDisplay();
		  }

		@Override
		// サービスの初回生成時に呼ばれる
		public void onCreate() {
			super.onCreate();
			log("onCreate()");
		
			// Counting and label updates start as if the screen were on until the receiver reports
			// otherwise.
			screenOn = true;
			
			// 初回起動処理
			if (!initialized) {
				initialize();
			}

			// onStartCommand refreshes again right after this, so a first start loads the display
			// twice.
			refreshDisplay();

		}

		@Override
		// 終了時
		public void onDestroy() {
			// The teardown order is receiver, sensor, wake lock, then marking the mode off in the
			// database. A throw at any step skips the rest, but DbHelper is still reset in the
			// catch.
			super.onDestroy();
			log("onDestroy...");
			try {
				unregisterReceiver(receiver);
				stopSensor();
				
				wakeLock.release();
				
				// サービス停止
				walkDb.updateSensorFlg2(WalkMeterConstants.STATE_OFF);
				DbHelper.resetInstance();
				
			} catch (Exception ex) {
				logError("onDestroy err. " + ex.getMessage());
        		DbHelper.resetInstance();
			}
		}
		
		/* 端末のセンサー値が変化した場合に呼ばれる
		 */
		@Override
		public void onSensorChanged(SensorEvent event) {
			
			// 加速度センサーの情報のみを処理する
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			
				// オフ時判定用
				if(checkServiceMode){
					// 2回目の取得時にサービス状態を確認する
					getcount = getcount + 1;
				
					// While checkServiceMode is set, the mode is read on every second event.
					// TURNING states keep the check going until ServiceActivity stores a final
					// mode.
					if(getcount == 2){
						// サービス状態の確認中でなければ判定する
						if (walkDb.getSensorFlg() != WalkMeterConstants.STATE_TURNING_ON && walkDb.getSensorFlg() != WalkMeterConstants.STATE_TURNING_OFF) {
				        
						    checkServiceMode = false;
							BloodSugarRecord WMS = new BloodSugarRecord();
							
					        if(walkDb.getSensorFlg() == WalkMeterConstants.STATE_OFF){
					        	
					        	// センサーリスナー解除
								stopSensor();
								
					        	// Stops the service and returns before step detection.
					        	// lastSensorTime is not updated for this event.
					        	stopSelf();
					        	return;
					        	
					        }else{

					            views.setTextViewText(R.id.lbl_sensor_flg2, getResources().getString(R.string.walkmeter_sensor_on));
								views.setTextColor(R.id.lbl_sensor_flg2, Color.parseColor("#00FFFF"));
								widgetManager.updateAppWidget(widgetName, views);
					        	
					        }
					        
						}
						// Reset even when the mode was still transitional, so the next check comes
						// two events later.
						getcount = 0;
					}
	
				}
				
				// Events within 180 ms of the last fully processed event are dropped. Early
				// returns leave lastSensorTime unchanged, so that gap is measured from the last
				// complete pass.
				Date now = new Date();
				nowTime = now.getTime();
		        // 最後に処理した時間から180ミリ秒以内なら処理しない
		        if (nowTime - lastSensorTime < 180) {
		            return;
		        }
		        
			
				Ax = event.values[0];
			    Ay = event.values[1];
			    Az = event.values[2];
			    
				// Divides the vector length by 9.8 to get g. A device at rest with (0, 0, 9.8)
				// gives 1.0.
				accel = (float) ((Math.sqrt(Math.pow(Ax, 2) + Math.pow(Ay, 2) + Math.pow(Az, 2))) / 9.8);
				accel += accel_offset;
				
		    	if (dateFormat == null)
		    	{
		    		dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
		    	}
		    	// Format yyyyMMddHHmm, so indexes 8 to 11 hold HHmm and index 11 is the last digit
		    	// of the minute.
		    	Now_Date = dateFormat.format(now);
		    	
		    	// 最後の歩行から一定時間を過ぎた場合に保留歩数をクリア
		    	if (pendingSteps > 0) {
		    		
					if (pendingSteps < stepThreshold) {
						// Below the threshold, held steps are dropped after
						// SHORT_STOP_SEC seconds without a new step.
						if (now.getTime() >= lastStepTime + WalkMeterConstants.SHORT_STOP_SEC * 1000) {
							pendingSteps = 0;
		                    log("歩数停止(1) date=" + lastStopTime);
		                }
		            }

		            // If the check above has just reset pendingSteps to zero, this block is
		            // skipped.
		            if (pendingSteps >= stepThreshold) {
		                // At or past the threshold, the wait is LONG_STOP_SEC seconds.
		                // Only the count still to be reached is reset; counted steps stay.
		                if (now.getTime() >= lastStepTime + WalkMeterConstants.LONG_STOP_SEC * 1000) {
		                    pendingSteps = 0;
		                    log("歩数停止(2) date=" + lastStopTime);
		                }
		            }
		        }
		    	
		        // 加速度が下降に転じた場合
		        if (accel < Laccel) {
		            // 直前がピークだった場合　判定実行
		            if (statuspush) {
		                // ピークからの時間内か　かつ　感度以上の加速度差　かつ　前回の歩行から一定時間経過した場合に1歩とする
		                if (nowTime - status_time_high <= WalkMeterConstants.MAX_PEAK_INTERVAL_MS) {
		                    // Peak minus the trough before the rise. For example, a high of 1.3
		                    // and a low of 0.9 give 0.4, which is compared with sensitivity.
		                    if (status_accel_high - status_accel_low >= sensitivity) {
		                        if (nowTime - lastStepTime >= WalkMeterConstants.MIN_STEP_INTERVAL_MS) {
		                            lastStepTime = nowTime;
		                            pendingSteps ++;
		                            // 閾値に達した時点で保留歩数をまとめて加算し、以降は1歩ずつ加算
		                            if (pendingSteps >= stepThreshold) {
		                                // With a threshold of 10, steps 1 to 9 only stay pending,
		                                // the 10th adds 10 to both counts, and the 11th adds 1.
		                                if (pendingSteps == stepThreshold) {
		                                    dailySteps += pendingSteps;
		                                    timezoneSteps += pendingSteps;
		                                } else {
		                                    dailySteps++;
		                                    timezoneSteps++;
		                                }

		                                if (screenOn) {
											views.setTextViewText(R.id.txt_walk_value, String.valueOf(dailySteps));
											widgetManager.updateAppWidget(widgetName, views);
										}
			
		                                // Saves the hourly total after every counted step, so a
		                                // stop loses at most the pending steps.
		                                saveSteps();
		                            }
		                        }
		                    }
		                }
		            }

		            // Updated after the step check, so the check above used the trough from before
		            // this peak. Through a falling run this ends as that run's lowest value.
		            status_accel_low = accel;
		            statuspush = false;

		        } else {
		            //　ピーク加速度フラグをtrueに
		            status_accel_high = accel;
		            // Equal values also count as rising, so status_time_high moves to the last
		            // sample of a rise or plateau.
		            statuspush = true;
		            status_time_high = nowTime;
		        }
		        // 加速度更新
		        Laccel = accel;
				
				
				//▼時間帯処理

                // 10分毎のガベージコレクション
                if (Now_Date.subSequence(11, 12).equals("0")) {
                    if (Last_gc == null) {
                        Last_gc = "";
                    }
                    // Last_gc allows one System.gc call per minute ending in 0, although many
                    // events arrive in that minute.
                    if (!Now_Date.equals(Last_gc)) {
                        System.gc();
						// ログ
						log("10分毎にSystem.gc()");
                        Last_gc = Now_Date;
                    }
                }

				// 時間帯歩数の初期化処理
                if (Now_Date.subSequence(10, 12).equals("00")) {
                    if (Last_Time == null) {
                        Last_Time = "";
                    }
                    // Runs once per hour at minute 00. saveSteps has already written the previous
                    // hour's total under its own key.
                    if (!Now_Date.equals(Last_Time)) {
						
						log("60分毎初期化処理  date=" + Now_Date);
						
						Last_Time = Now_Date;
						timezoneSteps = 0;
						
            		}
            	}
				
				// 歩数クリア処理(0:00)
                try {
                    // Clears only the daily total, at 00:00. The hourly block above clears
                    // timezoneSteps in the same event.
                    if (Now_Date.subSequence(11, 12).equals("0") && Check_0_Time_flg == false) {
                        if (Now_Date.subSequence(8, 12).equals("0000")) {
                            Check_0_Time_flg = true;
                            dailySteps = 0;
							log("歩数クリア date=" + Now_Date);
							log("歩数クリア Check_0_Time_flg=" + Check_0_Time_flg);
                            if (screenOn) {
								views.setTextViewText(R.id.txt_walk_value, "0");
								widgetManager.updateAppWidget(widgetName, views);
                            }
                        }
                    }
                    // Rearms the midnight clear once the minute has passed 00:00.
                    if (!Now_Date.subSequence(8, 12).equals("0000") && Check_0_Time_flg == true) {
                        Check_0_Time_flg = false;
						log("Check_0_Time_flg=" + Check_0_Time_flg);
                    }
                } catch (Exception exx) {
                    SimpleDateFormat SdFX = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					log("10分タイマー処理エラー date=" + SdFX.format(now) + " msg=" + exx.getMessage());
                }
				
                // Recorded only after a full pass, which starts the next 180 ms window.
                lastSensorTime = nowTime;
			}

		}

		@Override
		// センサーの精度が変化した場合に呼ばれる
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
		
		/**
		 * Always goes foreground on Android O and later, then initializes if needed, reloads the
		 * display and handles the tap action. The service is stopped when the stored mode is off.
		 */
		@Override
	    public int onStartCommand(final Intent intent, int flags, int startId) {
	        super.onStartCommand(intent, flags, startId);
	        log("onStart!!");

			// フォアグランドサービス化
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				Context context = getApplicationContext();
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				String CHANNEL_ID = "Notification_chID_background";
				NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getResources().getString(R.string.service_notification_name),
						NotificationManager.IMPORTANCE_MIN);

				if(manager != null){

					manager.createNotificationChannel(channel);

					 Notification notification = new Notification.Builder(context,CHANNEL_ID)
							.setContentTitle(getString(R.string.service_notification_name))
							.setContentText(getString(R.string.service_notification_startup))
							.setAutoCancel(true)
							.setWhen(System.currentTimeMillis())
							.setSmallIcon(R.drawable.ic_launcher_through)
							.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
							.build();

					// Must follow a startForegroundService start, which onUpdate uses on these
					// versions.
					startForeground(1, notification);
				}
			}
	        
	        screenOn = true;
            if (!initialized)
            {
				initialize();
			}
			refreshDisplay();
			
	        String act = "NONE";
	        try
	        {
	        	// On a sticky restart the intent can be null. getAction then throws, and act stays
	        	// "NONE".
	        	act = intent.getAction();
	        }
	        catch (Exception ex)
	        {	
	        }
	        
	        try
	        {
	        	log("Start act=" + act);
	        	// Tapping either the logo or the sensor label toggles the mode through
	        	// clickMainMenu.
	        	if ("CLICK_LOGO2".equals(act) || "CLICK_SENSOR_FLG2".equals(act)){
	        		log("ロゴ(センサーフラグ)選択!!");
		        	
					clickMainMenu();
					
				}else if ("CLICK_WALK_VALUE2".equals(act)){
					log("歩数選択!!");
					clickWalkInfo();
					
				}else if(act.equals("FIRST_ACTION")){
					
				}
	        	
	            // ウィジェットがオフ？
	            if (walkDb.getSensorFlg() == WalkMeterConstants.STATE_OFF) {
	            	// サービス停止
	    			log("stopSelf...");
	            	// After clickMainMenu the stored mode is a TURNING state, so a toggle tap does
	            	// not stop the service here. onSensorChanged makes that decision later.
	            	stopSelf();
	            }
			}
			catch (Exception ex) {
				Date nowDateE = new Date();
				SimpleDateFormat SdF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				logError("Start処理エラー date=" + SdF.format(nowDateE) + " msg=" + ex.getMessage());
			}
			
	        // START_STICKY makes the system recreate the service after it is killed, with a null
	        // intent.
	        return START_STICKY;
	    }
	    
		/**
		 * ブロードキャスト受信クラス(スクリーン状態・設定変更)
		 */
		public BroadcastReceiver receiver = new BroadcastReceiver() {
			/**
			 * ブロードキャスト受信時に呼び出されるメソッド
			 */
			@Override
			public void onReceive(Context context, Intent intent) {
                // Screen off only stops label pushes, and counting goes on. Screen on pushes the
                // current daily total right away.
                try {
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        WidgetService.trace("SCREEN_OFF...");
                        screenOn = false;
                        System.gc();
                        WidgetService.trace("System.gc();");
					}
					else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
							WidgetService.trace("SCREEN_ON...");
							screenOn = true;
							views.setTextViewText(R.id.txt_walk_value, String.valueOf(dailySteps));
							widgetManager.updateAppWidget(widgetName, views);
					}
					else if (intent.getAction().equals("jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.ChangeSetting")) {
						WidgetService.trace("ACTION_WALK_SENSOR_CHANGE...");
						// refreshDisplay then replaces this value with the stored hourly total and
						// reloads the changed settings.
						timezoneSteps = 0; // 時間帯歩数を初期化
						refreshDisplay();
					}
                }
                catch (Exception ex) {
                    Date nowDateIN = new Date();
                    SimpleDateFormat SdFIN = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                    logError("BroadcastReceiverエラー date=" + SdFIN.format(nowDateIN) + " msg=" + ex.getMessage());
                }
			}
		};		
	}
}
