/*
 * Runs a pedometer behind a home-screen widget. The provider starts WidgetService when widgets
 * update and stops it once no instance is left. The service registers for accelerometer events and
 * turns each sampled magnitude into units of gravity. It counts a step when a rise and fall in
 * that magnitude is large enough and well spaced, and it adds steps to the day and hour totals
 * only once a run reaches a start-step count. Each counted step is saved to the walk database and
 * shown on the widget. A sensor state flag, stored through WalkDbManager and read in
 * onStartCommand and onSensorChanged, decides whether the service keeps listening or stops itself.
 * init must run before refreshDisplay, because refreshDisplay calls loadSettings, and that uses
 * the views, widget manager and sensor manager that init creates.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartTool.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import app.db.MetaSettingHelper;
import jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.ServiceActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.WalkMeterConstants;
import app.sync.BloodSugarRecord;
import app.sync.DbHelper;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;

/**
 * The provider itself holds no counting state; it only starts and stops WidgetService, which does
 * all drawing and counting.
 */
public class MainWidget1 extends AppWidgetProvider {

	/**
	 * ウィジェットが削除されたとき
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		// セービス停止
		Intent serviceIntent = new Intent(context, WidgetService.class);
		// Removing the last widget stops the step service. Its onDestroy unregisters the sensor, releases
		// the wake lock and stores STATE_OFF.
		int[] remainingIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, MainWidget1.class));
		// The check queries the manager's current id list for this provider rather than
		// appWidgetIds, which holds the ids being deleted.
		if( remainingIds == null || remainingIds.length == 0 ){
			context.stopService( serviceIntent );
		}

	}

	/**
	 * ウィジェットが更新されたとき
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager awm, int[] appWidgetIds) {
		super.onUpdate(context, awm, appWidgetIds);

		// セービス起動
		try{

			// FIRST_ACTION matches no click branch in onStartCommand, so this start only
			// initialises the service, reloads counts and rechecks the stored sensor state.
			Intent wdgInt = new Intent(context, WidgetService.class);
			wdgInt.setAction("FIRST_ACTION");
			// From API 26 a background start needs startForegroundService, paired with the
			// startForeground call that onStartCommand makes on the same versions.
			if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ){
				context.startForegroundService( wdgInt );
			}else{
				context.startService( wdgInt );
			}

		}catch(Exception e){
		}

	}

	/**
	 * サービス
	 */
	public static class WidgetService extends Service implements SensorEventListener {

		// --------------------------------------------------
		// フィールド定義
		// --------------------------------------------------

		/** 歩数データ処理用オブジェクト */
		private WalkDbManager db;

		// ウェイクロック
		private PowerManager.WakeLock wakeLock;

		// 画面制御用RemoteViews
		private RemoteViews views;
		// ウィジェットコンポーネント
		private ComponentName widgetName;
		// AppWidgetManager
		private AppWidgetManager appWidgetManager;

		// 初期化フラグ（true:初期済み false:未初期）
		private boolean initialized = false;
		// ウィジェット画面状態（true:表示中  false:非表示）
		private boolean flg_screen = false;

		// サービス起動
		public static final String TAG = WidgetService.class.getName();

		// 動作状態確認中フラグ
		private boolean checking ;
		// センサーON後イベント発生回数
		private int cnt_sensor_event;

		// --------------------------------------------------
		// フィールド変数(日付)
		// --------------------------------------------------

		/**
		 * 10分時刻フィールド
		 */
		// 前回ガベージコレクション実行時刻
		private String last_10m = "";

		/**
		 * 時刻フィールド
		 */

		// 前回時間帯初期化時刻
		private String last_minutes = "";

		/**
		 * 日付フィールド
		 */

		// 日付フォーマット型
		private SimpleDateFormat datefmt;

		// 現在時刻
		private String td = "";

		/**
		 * 歩数設定フィールド関連
		 */
		// 前回歩数判定時刻
		private long time_pitch2 = 0;

		/**
		 * 歩数データフィールド関連
		 */
		// 連続歩数
		private long step_count = 0;
		// 今日の歩数
		private long dayhosuu = 0;
		// この時間帯の歩数
		private long last_hosuu = 0;

		/**
		 * 加速度センサー関連フィールド
		 */
		// X軸
		private float x1 = 0;
		// Y軸
		private float y1 = 0;
		// Z軸
		private float z1 = 0;
		// 以前の加速度
		private float accel2 = 0;
		// 加速度補正値
		private float offset = 0;
		// 加速度の山の値
		private float peak_accel;
		// 加速度の谷の値
		private float bottom_accel;
		// 加速度の山の時刻
		private long peak_time;
		// 加速度上昇中フラグ
		private boolean peak_flg = false;
		// センサーマネージャ
		private SensorManager mSensorManager;

		// 現在の加速度
		private float l_n = 0;
		// 前回センサー処理時刻
		private long others_pitch_time = 0;
		// 今回センサー処理時刻
		private long now;

		// 歩数判定しきい値
		private float l_n2 = WalkMeterConstants.STEP_THRESHOLDS[WalkMeterConstants.DEFAULT_SENSITIVITY];

		// 歩数カウント開始歩数
		private int dayfewsteps = WalkMeterConstants.DEFAULT_START_STEPS;

		/**
		 * 時刻関連フィールド
		 */
		private long zikan;

		/**
		 * Set when the day total is cleared during the 00:00 minute, so the clear happens once per
		 * midnight. It is reset on the first sample whose hour and minute are no longer 0000.
		 */
		private boolean flag_0_Time = false;

		/**
		 * 画面状態受信処理
		 */
		public BroadcastReceiver screenReceiver = new BroadcastReceiver() {
			@Override
	        public void onReceive(Context context, Intent intent) {
				try{

					if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
						/**
						 * 画面OFF時
						 */
						log("SCREEN_OFF...");

						// 画面表示停止
						flg_screen = false;

						// ガベージコレクション
						System.gc();
						// Clearing flg_screen stops onSensorChanged from pushing RemoteViews while
						// the screen is dark; counting itself continues.
						log("System.gc();");

					} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
						/**
						 * 画面ON時
						 */
						log("SCREEN_ON...");

						// 画面表示再開
						flg_screen = true;

						/*
						 * 画面制御呼び出し
						 */

						// 歩数表示
						views.setTextViewText(R.id.txt_walk_value,String.valueOf(dayhosuu));
						// Counted steps reach the widget only while flg_screen is true, so
						// screen-on pushes the day total that built up in memory meanwhile.
						appWidgetManager.updateAppWidget(widgetName, views);

					} else if (intent.getAction().equals("jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.ChangeSetting")) {
						/**
						 * 設定変更通知時
						 */
						log("ACTION_WALK_SENSOR_CHANGE...");

						// 歩数初期化
						last_hosuu = 0;

						// 画面再表示
						refreshDisplay();

					}

				} catch (Exception e) {

					//エラーログ保存
	        		Date date_nw = new Date();
		    	    // The timestamped message goes to logError, whose body is empty, so the
		    	    // failure leaves no trace.
		    	    SimpleDateFormat formatter = null;
		    	    String log_time = "";
		    	    formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		    	    log_time = formatter.format(date_nw);
					logError("BroadcastReceiverエラー" +
	        				" date=" + log_time +
	        				" msg=" + e.getMessage());

				}
	        }
	    };

		// --------------------------------------------------
		// 内部メソッド
		// --------------------------------------------------



		/**
		 * 時間帯キーを取得
		 * @return yyyyMMddHH00形式の時刻
		 */
		private String getCurrentTimeKey(){
			// Builds yyyyMMddHHmm with zero-padded month, day, hour and minute, then keeps the
			// first ten characters, up to the hour, and appends 00. A time of 14:37 gives a key
			// ending in 1400, so every minute of an hour shares one key.
			Calendar c =  Calendar.getInstance();
    		String time = c.get(Calendar.YEAR)
    				+ String.format("%1$02d", (c.get(Calendar.MONTH) + 1))
    				+ String.format("%1$02d", c.get(Calendar.DAY_OF_MONTH))
    				+ String.format("%1$02d", c.get(Calendar.HOUR_OF_DAY))
    				+ String.format("%1$02d", c.get(Calendar.MINUTE));
   		    return time.substring(0, 10) + "00";
		}

   		/**
   		 * センサー監視開始
   		 * @param flg 動作状態
   		 */
		private void startSensor( int flg ){

			// 加速度センサーの利用開始
			try {
				// The listener is registered for every flg value. Only STATE_ON relabels the
				// widget at once; the turning states leave the label for onSensorChanged to set
				// once the stored state settles.
				mSensorManager.registerListener(
						this,
						mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_NORMAL);

				if( flg == WalkMeterConstants.STATE_ON ){
					// ウジェット画面更新
					views.setTextViewText(R.id.lbl_sensor_flg, getResources().getString( R.string.walkmeter_sensor_on ));
					views.setTextColor(R.id.lbl_sensor_flg, Color.parseColor("#00FFFF"));
					appWidgetManager.updateAppWidget(widgetName, views);
				}

			} catch (Exception e) {

				//エラーログ保存
        		Date date_nw = new Date();
	    	    SimpleDateFormat formatter = null;
	    	    String log_time = "";
	    	    formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    	    log_time = formatter.format(date_nw);
				logError("registerListenerエラー" +
        				" date=" + log_time +
        				" msg=" + e.getMessage());
			}

		}

		/**
		 * ログ出力
		 */
		static void log(String message){
			// Delegates to trace, whose body is empty, so log calls produce no output.
			trace(message);
		}

		/**
		 * イベント登録
		 */
		private void openEventInput(){

			try {

				// Counts are reloaded before the launch. This launch differs from
				// openMealTimeInput and openWalkInfo only in its START_MODE value.
				refreshDisplay();
				Intent intent = new Intent();
				intent.setClassName(this.getBaseContext().getPackageName(),
						"jp.co.zendenor.android.DiabetesSmartToolCore.MainActivity");
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setAction(Intent.ACTION_MAIN);
				// NEW_TASK is needed because the activity is started from a Service context rather
				// than from an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.putExtra("START_MODE", 11);
				startActivity(intent);

			}catch(Exception e){
            	// エラーログ記録
				logError("clickEventInput exception. " + e.getMessage() );
			}
		}

		/**
		 * スリープ
		 */
		private void sleep( int wait ){
			try{
				// Any interruption is swallowed, so the caller always continues after at most the
				// requested milliseconds.
				Thread.sleep(wait);
			}catch(Exception e){
			}
		}

		/**
		 * トレース(出力なし)
		 */
		private static void trace(String message){
		}

		/**
		 * 歩数計メニュー起動
		 */
		private void openServiceMenu(){

			try {

				/*
				 * データベース接続処理を5回まで試行する
				 */

				// リトライフラグ
				boolean rty_flg = true;
				// リトライカウンタ
				int rty_count = 0;

				// リトライ処理
				while( rty_flg ){
					// DbHelper.resetInstance runs before every attempt, so each retry builds a
					// fresh WalkDbManager. Each failure waits 50 ms, and the finally block breaks
					// after the fifth failure, about 250 ms of waiting in all.
					try{

						// ロック解除
						DbHelper.resetInstance();

						//歩数データベース制御生成
						this.db = new WalkDbManager(this.getBaseContext());

						// リトライフラグ更新
						rty_flg = false;

					}catch(Exception e){

						// 処理待ち
						Thread.sleep(50);

					}finally{

						// リトライカウンタ加算
						if( rty_flg ){
							if( ++rty_count >= 5 ){
								break;
							}
						}
					}
				}

				// rty_flg still true means all five attempts failed, so no state is toggled and no
				// menu opens.
				if( rty_flg ){
					return;
				}

				// センサーイベント回数初期化
				checking = true;
				// With checking set and the counter at zero, onSensorChanged re-reads the stored
				// state on every second sample until it leaves the turning states.
				cnt_sensor_event = 0;

				// 動作状態を取得
				int flg = 0;
				// The stored state is toggled: OFF becomes TURNING_ON and any other value becomes
				// TURNING_OFF. The sensor is started in both cases, so sensor events keep driving
				// the confirmation check.
				if( this.db.getSensorFlg() == WalkMeterConstants.STATE_OFF ){

					// センサーON
					trace( "service_chk now=off" );
					db.updateSensorFlg2( WalkMeterConstants.STATE_TURNING_ON );
					flg = WalkMeterConstants.STATE_TURNING_ON;

				}else{

					// センサーOFF
					trace( "service_chk now=on" );
					db.updateSensorFlg2( WalkMeterConstants.STATE_TURNING_OFF );
					flg = WalkMeterConstants.STATE_TURNING_OFF;

				}

				// センサー監視開始
				startSensor( flg );

				// 歩数計サービスメニュー起動
				Intent i = new Intent( this, ServiceActivity.class );
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.setAction(Intent.ACTION_MAIN);
				i.putExtra("MODE", 1);
				i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// ServiceActivity starts after the turning state has been written, so it opens
				// with that state already stored.
				startActivity(i);

			}catch(Exception e){
            	// エラーログ記録
				logError("clickMainMenu exception. " + e.getMessage() );
			}
		}

		/**
		 * センサー値ログ出力(出力なし)
		 */
		private void logSensor( String message ){
		}

		/**
		 * 食事時刻登録
		 */
		private void openMealTimeInput(){

			try {

				// Same flow as openEventInput, with its own START_MODE value.
				refreshDisplay();
				Intent intent = new Intent();
				intent.setClassName(this.getBaseContext().getPackageName(),
						"jp.co.zendenor.android.DiabetesSmartToolCore.MainActivity");
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setAction(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.putExtra("START_MODE", 12);
				startActivity(intent);

			}catch(Exception e){
            	// エラーログ記録
				logError("clickMeatTimeInput exception. " + e.getMessage() );
			}
		}

		/**
		 * エラーログ出力(出力なし)
		 */
	    private void logError( String message ){
	    }

		/**
		 * 歩行情報表示
		 */
		private void openWalkInfo(){

			try {

				// Same flow as openEventInput, with its own START_MODE value.
				refreshDisplay();
				Intent intent = new Intent();
				intent.setClassName(this.getBaseContext().getPackageName(),
						"jp.co.zendenor.android.DiabetesSmartToolCore.MainActivity");
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setAction(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.putExtra("START_MODE", 13);
				startActivity(intent);

			}catch(Exception e){
            	// エラーログ記録
				logError("clickWalkInfo exception. " + e.getMessage() );
			}
		}

		/**
		 * 初期処理
		 */
		private void init(){

			// initialized is set before any setup step, so init never runs again for this instance
			// even if a later step throws. The receiver registrations matter because screen on and
			// off broadcasts reach only receivers registered at runtime, and the wake lock taken
			// here is released only in onDestroy.
			try{

				trace( "init..." );
				sleep(50);

				// 初期化済を設定
				initialized = true;

				// Sensor初期化
				mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

				// WakeLock初期化
		        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		        // A partial wake lock keeps the CPU running with the screen off, so sensor events
		        // continue to be processed.
		        this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

				// 画面制御用RemoteViews
				views = new RemoteViews( getPackageName(), R.layout.walkmeter_widget1_main );
				// ウィジェットコンポーネント
				widgetName = new ComponentName(this, getPackageName() + ".WalkMeter.MainWidget1");
				// updateAppWidget with a ComponentName replaces the views of every instance of
				// that provider, so all placed widgets show the same count.
				appWidgetManager = AppWidgetManager.getInstance(this);

		        // スクリーンOFF受信登録
		        registerReceiver(
		        		screenReceiver,
		        		new IntentFilter(Intent.ACTION_SCREEN_OFF));

		        // スクリーンON受信登録
		        registerReceiver(
		        		screenReceiver,
		        		new IntentFilter(Intent.ACTION_SCREEN_ON));

		        // 設定変更受信登録
		        registerReceiver(
		        		screenReceiver,
		        		new IntentFilter("jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.ChangeSetting"));

		        // WakeLock取得
		        wakeLock.acquire();
		        // (1)ボタンイベント設定
				bindClickEvents();

		    } catch (Exception e) {

				//エラーログ保存
        		Date date_nw = new Date();
	    	    SimpleDateFormat formatter = null;
	    	    String log_time = "";
	    	    formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    	    log_time = formatter.format(date_nw);
				logError("init処理エラー" +
        				" date=" + log_time +
        				" msg=" + e.getMessage());

		    }
		}

		/**
		 * 画面表示(表画面処理)
		 */
		private void refreshDisplay(){

			// Reloads the day and hour totals from the database, shows the day total if the screen
			// is on, clears the offset and reapplies stored settings. Every start command, click
			// and configuration change passes through here.
			boolean rty_flg = true;
			int rty_count = 0;

			trace( "init Display...");
			sleep(50);

			try{

				trace( "init Display last_hosuu=" + last_hosuu);

				// 時刻設定
				Calendar c = Calendar.getInstance();

				// システム日付処理制御生成
				datefmt = new SimpleDateFormat("yyyyMMddHHmm");

				// The shared AppState handles are created here only when no other component has
				// set them yet.
				if( AppState.metaHelper == null ){
					trace( "OpenHelperMeta null...");
					// DBオープンヘルパー生成
					AppState.metaHelper = new MetaSettingHelper(this.getApplicationContext(), "db_DiabetesSmartTool_meta", 7);
					AppState.metaDb = AppState.metaHelper.getWritableDatabase();
				}

				if( AppState.dataDirPath == null ){
					trace( "SDDatabasePath null...");
					AppState.dataDirPath = AppState.getSdDbDir( this.getPackageName() );
				}

				// If all five attempts fail, this.db stays null; the getLatestEntry call below
				// then throws, and the catch ends the refresh.
				if( this.db == null ){

					sleep(50);
					trace( "init Display create db...");

					// 書き込みロックリトライ
					rty_flg = true;
					rty_count = 0;
					while( rty_flg ){
						try{

							this.db = new WalkDbManager( this );

							rty_flg = false;

						}catch(Exception e){

							// 処理待ち
							Thread.sleep(50);

						}finally{

							// リトライカウンタ加算
							if( rty_flg ){
								if( ++rty_count >= 5 ){
									break;
								}
							}
						}
					}
				}

				// 歩数情報抽出
				WalkRecord walkRecord = new WalkRecord();
				// The day key is yyyyMMdd, the same eight characters that begin the hour key from
				// getCurrentTimeKey.
				String today = "" +
						c.get(Calendar.YEAR) +
		    			String.format("%1$02d", (c.get(Calendar.MONTH) + 1)) +
		    			String.format("%1$02d", (c.get(Calendar.DAY_OF_MONTH)));
				String timezone = this.getCurrentTimeKey();
				trace( "init Display timezone=" + timezone );

				// 歩数取得
				db.getLatestEntry( walkRecord );

				// 抽出データ有無判 (1)
				if( walkRecord.getDate().equals("")==false ){

					// 今日の歩数を取得
					dayhosuu = db.getWalkSum( today );
					// Both totals are read from the database rather than kept from memory, so a
					// restarted service continues from the stored counts.
					last_hosuu = db.convertEntry( timezone );

				}else{

					// データなし
					last_minutes = "";
					last_10m = "";
					// An empty date from getLatestEntry means no stored walk data. The counters
					// and the 10-minute and hourly markers then start from zero.
					dayhosuu = 0;
					last_hosuu = 0;

				}

				trace( "init Display db today hosuu=" + String.valueOf(dayhosuu ));
				trace( "init Display db timezone hosuu=" + String.valueOf(last_hosuu ));

				// 画面表示処理 (1)
				if( flg_screen ){

					// 歩数表示
					views.setTextViewText(R.id.txt_walk_value,String.valueOf(dayhosuu));
					// Views are pushed only while flg_screen is true; the screen-on branch of the
					// receiver covers the rest.
					appWidgetManager.updateAppWidget(widgetName, views);

				}

				// 補正無し
				offset = 0.0f;

				// 設定初期化メソッド呼出
				loadSettings();

		    } catch (Exception e) {

				//エラーログ保存
        		Date date_nw = new Date();
	    	    SimpleDateFormat formatter = null;
	    	    String log_time = "";
	    	    formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    	    log_time = formatter.format(date_nw);
				logError("init Displayエラー" +
        				" date=" + log_time +
        				" msg=" + e.getMessage());

		    }
		}

		/**
		 * 設定値読込(パラメータ反映)
		 */
		private void loadSettings() {

			// A stored setting row drives the sensor state, the threshold index and the start-step
			// count. With no row, defaults are inserted and the sensor is stopped.
			trace( "loadSetting!!" );
			sleep(50);

			try {
				// 設定状態処理生成
				BloodSugarRecord setting = new BloodSugarRecord();

				// データ登録
				if ( db.getSetting( setting ) > 0){

					// 歩数センサー登録
					if( setting.getSensorFlg() == WalkMeterConstants.STATE_OFF ){
						trace("sensor off...");
						// センサー停止
						this.stopSensor();

					}else{
						trace("sensor on...");
						// センサー設定
						startSensor( WalkMeterConstants.STATE_ON );

					}

					// 歩数判定しきい値取得
					l_n2 = WalkMeterConstants.STEP_THRESHOLDS[setting.getKandoKbn()];

					// Start time and start count both zero count as unset and use the default. Any
					// other pair uses the stored count as is; with a count of 0, the first step
					// already exceeds it, so every step adds one.
					if( setting.getStartTime() == 0 && setting.getStartCount() == 0 ){
						// カウント開始歩数をデフォルトに更新
						dayfewsteps = WalkMeterConstants.DEFAULT_START_STEPS;
					}else{
						// カウント開始歩数取得
						dayfewsteps = setting.getStartCount();
					}

				}else{

					// 設定無し

					// デフォルトデータ登録
					trace("loadSetting no data...");
					String msg[] = new String[1];
					db.insertDefaultSetting( msg );
					trace("addSettingDefData msg=" + msg[0]);

					// センサー停止
					this.stopSensor();

					// 歩数判定しきい値をデフォルトに更新
					l_n2 = WalkMeterConstants.STEP_THRESHOLDS[WalkMeterConstants.DEFAULT_SENSITIVITY];

					// カウント開始歩数を設定
					dayfewsteps = WalkMeterConstants.DEFAULT_START_STEPS;

				}

			} catch (Exception e) {

				// This is also reached when getKandoKbn gives an index outside STEP_THRESHOLDS. A
				// sensor just started above is then stopped, and both values fall back to the
				// defaults.
				logError("loadSetting exception. " + e.getMessage() );

				// 設定初期化
				this.stopSensor();
				l_n2 = WalkMeterConstants.STEP_THRESHOLDS[WalkMeterConstants.DEFAULT_SENSITIVITY];
				dayfewsteps = WalkMeterConstants.DEFAULT_START_STEPS;

			}
		}

		/**
		 * 歩数保存処理
		 */
		private void saveSteps() {

			// Runs after each counted step and stores the whole running hour total, last_hosuu,
			// not the single step, under the current hour key.
			try {
				// Zero means nothing has been counted this hour, so no row is written.
				if ( last_hosuu > 0 ) {
					// 時刻設定
					String timezone = this.getCurrentTimeKey();

					/*
					 * データベース書き込み処理
					 */

	        		WalkRecord walkRecord = new WalkRecord();

					// 日付
					walkRecord.setDate( timezone.substring(0, 8) );
					// 時間
					walkRecord.setTime( timezone.substring(8, 12) );
					// 歩数
					walkRecord.setSteps( last_hosuu );
					// 種別
					walkRecord.setRecordType( WalkMeterConstants.RECORD_TYPE );

		    		String msg = "";

		        	// データ有無確認
		    		if( db.getEntryValue( timezone ) > 0 ){

		    			// データ更新
			        	db.updateWalkData( walkRecord );
		        		// td is set by onSensorChanged, so the message carries the time of the
		        		// last processed sample.
		        		msg = "DB更新(update)"
		        				+ " date=" + td
		        				+ " hosuu=" + String.valueOf( last_hosuu )
		        				+ " zone=" + timezone.substring(8, 12);

		    		}else{

			        	// データ登録
			        	db.addWalkData( walkRecord );
		        		msg = "DB登録(insert)"
		        				+ " date=" + td
		        				+ " hosuu=" + String.valueOf( last_hosuu )
		        				+ " zone=" + timezone.substring(8, 12);

		    		}

		    		// trace discards the message.
		    		trace( msg );

				}

			} catch (Exception e) {

				//エラーログ保存
        		Date date_nw = new Date();
	    	    SimpleDateFormat formatter = null;
	    	    String log_time = "";
	    	    formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    	    log_time = formatter.format(date_nw);
				logError("終了時歩数登録処理エラー" +
        				" date=" + log_time +
        				" msg=" + e.getMessage());

			}
		}

		/**
		 * ウィジェット画面押下イベント設定
		 */
		private void bindClickEvents(){
			// Every PendingIntent uses request code 0 with FLAG_UPDATE_CURRENT. They still stay
			// separate because each intent has its own action, and intent matching compares
			// actions.
			Intent intent = null;
			PendingIntent pendingIntent = null;

			trace( "init setOnClickPending ...");

			// イベント登録ボタン
			intent = new Intent(this, WidgetService.class);
			intent.setAction("CLICK_EVENT");
			pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.lay_event, pendingIntent);

			// 食事時刻登録
			intent = new Intent(this, WidgetService.class);
			intent.setAction("CLICK_MEAL_TIME");
			pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.lay_mealtime, pendingIntent);

			// ロゴ押下時
			intent = new Intent(this, WidgetService.class);
			intent.setAction("CLICK_LOGO");
			pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.lay_logo, pendingIntent);

			// 歩数表示ボタン
			intent = new Intent(this, WidgetService.class);
			intent.setAction("CLICK_WALK_VALUE");
			pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.lay_walk, pendingIntent);

			// センサーフラグボタン
			intent = new Intent(this, WidgetService.class);
			intent.setAction("CLICK_SENSOR_FLG");
			pendingIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.lay_sensor_flg, pendingIntent);

			// ウィジットに書出
			appWidgetManager.updateAppWidget(widgetName, views);

		}

		/**
		 * センサー監視停止
		 */
		private void stopSensor(){

			// センサーのリスナを停止
			mSensorManager.unregisterListener(this);

			// ウィジェット画面更新
			views.setTextViewText(R.id.lbl_sensor_flg, getResources().getString( R.string.walkmeter_sensor_off ));
			// The off label colour here and the on colour in startSensor and onSensorChanged let
			// the widget show the listening state.
			views.setTextColor(R.id.lbl_sensor_flg, Color.parseColor("#7DFFFFFF"));
			appWidgetManager.updateAppWidget(widgetName, views);

		}

		// --------------------------------------------------
		// イベントリスナ
		// --------------------------------------------------

		/**
		 * 回転イベント処理
		 */
		@Override
		public void onConfigurationChanged(Configuration changedDisplay) {
			// Rebinds the click intents, which also pushes the views, then reloads counts and
			// settings from the database.
			super.onConfigurationChanged(changedDisplay);

			sleep(50);

			trace("onConfigurationChanged hosuu=" + String.valueOf(dayhosuu));

			// イベントを再登録する
			bindClickEvents( );

			// 画面再描画
			refreshDisplay();

		}

		/**
		 * 作成イベント処理
		 */
		@Override
		public void onCreate() {
			super.onCreate();
			trace("onCreate()");
	        // The screen is assumed on at creation, so the first refresh draws the count.
	        flg_screen = true;

			// 画面初期処理呼出
			if( initialized == false ){
				// onStartCommand repeats this guard, so init runs exactly once whichever callback
				// comes first.
				init();
			}

			// 画面再描画
			refreshDisplay();

		}

		/**
		 * 削除イベント処理
		 */
		@Override
		public void onDestroy(){
			super.onDestroy();

			trace( "onDestroy..." );

			// A throw at any step skips the rest. The catch still resets DbHelper, but the stored
			// state may then not become OFF.
			try{

				// スクリーン受信処理解除
		        unregisterReceiver(this.screenReceiver);

		        // センサー停止
		        stopSensor();

		        // WakeLock解除
		        wakeLock.release();

		        // 動作状態を停止に設定
				db.updateSensorFlg2( WalkMeterConstants.STATE_OFF );

				// ロック解除
				DbHelper.resetInstance();

		    } catch (Exception e) {

		    	// エラーログ記録
				logError("onDestroy err. " + e.getMessage() );

		    	// ロック解除
				DbHelper.resetInstance();

		    }
		}

		/**
		 * 精度変化イベント処理
		 */
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			// 処理なし
		}

		/**
		 * センサー値変化イベント処理
		 */
		@Override
		public void onSensorChanged(SensorEvent event) {

			// Only the accelerometer is registered, so this check guards against other sensor
			// types.
			if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
				return;
			}

			/*
			 * センサーイベント発生回数制御
			 */
			if( checking ){

				// 2回目のイベント毎に動作状態を再確認
				if (++cnt_sensor_event == 2) {

					// 動作状態再参照処理を行う
					if( db.getSensorFlg() != WalkMeterConstants.STATE_TURNING_ON
							&& db.getSensorFlg() != WalkMeterConstants.STATE_TURNING_OFF ){

						// 切替中でなければ確認終了
						checking = false;

						// 状態参照
						BloodSugarRecord setting = new BloodSugarRecord();
						// Only states other than the two turning states get here. OFF stops
						// listening and ends the service; any other value relabels the widget as
						// on. While a turning state remains, checking stays true and the counter
						// restarts, so the database is read on every second sample.
						int chk = db.getSensorFlg();
						if( chk == WalkMeterConstants.STATE_OFF ){

							// 停止
							stopSensor();
							// stopSelf leads to onDestroy, which writes STATE_OFF again and
							// releases the wake lock.
							stopSelf();
							return;
						}

						// ウジェット画面更新
						views.setTextViewText(R.id.lbl_sensor_flg, getResources().getString( R.string.walkmeter_sensor_on ));
						views.setTextColor(R.id.lbl_sensor_flg, Color.parseColor("#00FFFF"));
						appWidgetManager.updateAppWidget(widgetName, views);

					}

					// イベント発生回数を初期化
					cnt_sensor_event = 0;

				}

			}

			// 時刻設定
			Date date = new Date();
			// others_pitch_time advances only when a sample passes the 180 ms gate. At most about
			// five samples a second reach step detection, and earlier ones are dropped without
			// touching any field.
			now = date.getTime();

			/*
			 * 前回処理から180ミリ秒経過してるときだけ処理する
			 */
			//今取れた時刻とひとつ前に計測した時刻の差分
			long d_time = now - others_pitch_time;
			//180ミリ秒経ってるかどうか調べる
			if (d_time >= 180L) {

				// センサー値取得処理 加速度センサーの x, y, z ともに最新の値を取得
				x1 = event.values[0];
				y1 = event.values[1];
				z1 = event.values[2];

				//重力加速度を１として計算
				l_n = (float) (Math.sqrt( Math.pow(x1, 2) + Math.pow(y1, 2) + Math.pow(z1, 2) ) / 9.8);

				// The magnitude is expressed in units of gravity, so a device at rest reads about
				// one; for example, (0, 0, 9.8) gives 1.0. offset is set to 0 in refreshDisplay.
				l_n += this.offset;
				logSensor( "sensor=" + String.valueOf( l_n ) );

				if( datefmt == null ){
					// Created here when a sample arrives before refreshDisplay has set the
					// formatter.
					datefmt = new SimpleDateFormat("yyyyMMddHHmm");
				}

				//現在時刻作成
				td = datefmt.format(date);

				// 歩数設定時間確認
				if( step_count > 0 ){

					// 開始歩数未満のまま一定時間歩いていなければキャンセル
					if( (step_count < dayfewsteps) && ( date.getTime() >= (time_pitch2 + (WalkMeterConstants.SHORT_STOP_SEC * 1000))) ) {
							// Steps below dayfewsteps stay only in step_count. On reaching
							// dayfewsteps, the whole run is added to the day and hour totals at
							// once. With a start count of 10, the tenth step adds 10 and each
							// later step adds one. A run of 4 with no step for SHORT_STOP_SEC is
							// dropped uncounted.
							step_count = 0;
							trace("歩数停止(1) date=" + this.zikan);
						}

					// 開始歩数を超えた後に一定時間歩いていなければキャンセル
					if( step_count >= dayfewsteps && (date.getTime() >= (time_pitch2 + (WalkMeterConstants.LONG_STOP_SEC * 1000))) ){
							// A run at or past the start steps that is idle for LONG_STOP_SEC only
							// restarts, and totals already counted stay.
							step_count = 0;
							trace("歩数停止(2) date=" + this.zikan);
						}
					}

				/*
				 * 加速度の山と谷から歩数を判定し、
				 * 開始歩数に達してから歩数カウント実施
				 */

				//今回取れた加速度とひとつ前に計測した加速度を比較し、今回のほうが小さければ下降中
				if (l_n < accel2) {
					// 直前まで上昇中だった（山を越えた）
					if (peak_flg) {

						// 山からの経過時間、山と谷の差、前の歩からの経過時間を確認
						if ( (now - peak_time) <= WalkMeterConstants.MAX_PEAK_INTERVAL_MS
								&& (peak_accel - bottom_accel) >= l_n2
								&& (now - time_pitch2) >= WalkMeterConstants.MIN_STEP_INTERVAL_MS ) {

							// 前回歩行時刻を今回の時刻に更新
							time_pitch2 = now;

							// 連続歩数に1を足す
							step_count = step_count + 1;

							// 開始歩数以上の時カウント開始
							if (step_count >= dayfewsteps) {

								// 開始歩数に達したときはそれまでの歩数をまとめて足す
								if (step_count == dayfewsteps) {

									// step_count数を加算する
									dayhosuu = dayhosuu + step_count;

									// 時間帯の歩数に加算
									last_hosuu = last_hosuu + step_count;

								} else {

									// 以後１歩1歩加算
									dayhosuu = dayhosuu + 1;

									// 時間帯の歩数に1を足す
									last_hosuu = last_hosuu + 1;

								}

								// 総歩数をウジェット画面に表示
								if( flg_screen ){

									// 歩数表示
									views.setTextViewText(R.id.txt_walk_value,String.valueOf(dayhosuu));
									// Only shown while flg_screen is true; saveSteps still runs
									// with the screen off.
									appWidgetManager.updateAppWidget(widgetName, views);

								}

								// データ保存
								saveSteps( );

							}
						}

					}

					// 谷の値を更新
					bottom_accel = l_n;
					// A falling sample becomes the valley. When a fall follows a rise, the last
					// peak is therefore compared with the valley stored before that rise.
					peak_flg = false;

				} else {

					// 上昇中は山の値と時刻を更新
					peak_flg = true;
					// Rising or equal samples overwrite the peak. For samples 0.9 (stored as a
					// valley), 1.1, 1.3, 1.0 with threshold 0.3, the fall to 1.0 compares 1.3 with
					// 0.9. The difference 0.4 meets the threshold, so a step counts if the peak
					// and step intervals also pass.
					peak_accel = l_n;
					peak_time = now;

				}

				// 比較に使った加速度を今回の加速度に更新
				accel2 = l_n;

				// 10分毎にガベージコレクション
				String chk_10m = td.subSequence(11,12).toString();
				// td is yyyyMMddHHmm, so index 11 is the last minute digit. It is 0 at minutes 00,
				// 10, 20, 30, 40 and 50.
				if( chk_10m.equals("0") ){

					if( last_10m == null ){
						last_10m = "";
					}

					// last_10m holds the full minute string, so the collection runs once in each
					// such minute, not on every sample in it.
					if( !td.equals(last_10m) ){

						System.gc();
						trace("10分毎にSystem.gc()");
						last_10m = td;

					}

				}

				chk_10m = td.subSequence(10,12).toString();
				// Index 10 to 12 is the minute, so the first sample in minute 00 of each hour
				// zeroes the in-memory hour count; rows already stored stay.
				if( chk_10m.equals("00") ){

					if( last_minutes == null ){
						last_minutes = "";
					}

					// last_minutes holds the full time string, so the reset happens once per hour
					// even though many samples fall in that minute.
					if( !td.equals(last_minutes) ){

						trace("60分毎初期化処理  date=" + td );
						last_minutes = td;

						// この時間帯の歩数を0に
						last_hosuu = 0;

					}
				}

				try{

					// Index 8 to 12 equal to 0000 means 00:00, so the day total is cleared once at
					// midnight. The hourly block above has already zeroed last_hosuu in the same
					// minute.
					if( td.subSequence(11,12).toString().equals("0") && flag_0_Time == false && td.subSequence(8, 12).toString().equals("0000") ){

						flag_0_Time = true;

						// 一日の歩数を0に
						dayhosuu = 0;

						trace("歩数クリア date=" + td );
						trace("歩数クリア Check_0_Time_flg=" + flag_0_Time );

						// 歩数表示
						if( flg_screen ){

							// 歩数表示
							views.setTextViewText(R.id.txt_walk_value,"0");
							appWidgetManager.updateAppWidget(widgetName, views);

						}

					}

					// Clearing the flag after the 00:00 minute arms the clear for the next
					// midnight.
					if( td.subSequence(8, 12).toString().equals("0000") == false && flag_0_Time ){
						flag_0_Time = false;
						trace("Check_0_Time_flg=" + flag_0_Time );
					}

				} catch (Exception e) {

					// trace discards this message too.
					trace("10分タイマー処理エラー date=" +
							new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date) +
							" msg=" + e.getMessage());

				}

				// 今回の処理時刻を保存
				others_pitch_time = now;
			}

		}

		/**
		 * スタートコード
		 */
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			super.onStartCommand(intent, flags, startId);
			trace( "onStart!!" );

	        // Android8.0以上はstartForegroundを使う
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

	            // 通知チャネル登録
	            Context context = getApplicationContext();
	            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	            CharSequence name = getResources().getString(R.string.service_notification_name);
	            // IMPORTANCE_MIN keeps the required foreground notification as quiet as the
	            // platform allows.
	            NotificationChannel channel = new NotificationChannel(
	                            "Notification_chID_background",
	                            name,
	                            NotificationManager.IMPORTANCE_MIN);
	            if (notificationManager != null) {

	                notificationManager.createNotificationChannel(channel);

	                // 通知ステータス登録
	                String appName = getString(R.string.service_notification_name);                            //　アプリ名
	                String status = getString(R.string.service_notification_startup);   //　起動中表示
	                Bitmap notIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);    // 通知アイコン

	                Notification notification = new Notification.Builder(context, "Notification_chID_background")
	                        .setContentTitle( appName )
	                        .setContentText( status)
	                        .setAutoCancel(true)
	                        .setWhen(System.currentTimeMillis())
	                        .setSmallIcon( R.drawable.ic_launcher_through )
	                        .setLargeIcon( notIcon )
	                        .build();

	                // startForeground runs here, pairing with startForegroundService in onUpdate,
	                // but only when the notification manager was obtained.
	                startForeground(1, notification);
	            }
	        }

			// 画面状態設定
	        this.flg_screen = true;

			// 画面初期処理呼出
			if( this.initialized == false ){
				// Each start command reloads counts and settings, so every widget click sees
				// current database values.
				init();
			}

			// 画面再描画
			refreshDisplay();

			String action = "NONE";

			try{
				// After a START_STICKY restart the system may pass a null intent. The exception is
				// swallowed, and action stays NONE, which matches no branch.
				action = intent.getAction();
			}catch(Exception e){
				;
			}

			try {

				trace( "Start act=" + action );

				if("CLICK_EVENT".equals(action)){

					// イベント登録呼出
					trace( "イベント登録選択!!" );
					MainWidget1.WidgetService.this.openEventInput();

				} else if ( "CLICK_MEAL_TIME".equals(action)) {

					// 食事時刻入力
					trace( "食事時刻選択!!" );
					MainWidget1.WidgetService.this.openMealTimeInput();

				} else if ( "CLICK_LOGO".equals(action)
						|| "CLICK_SENSOR_FLG".equals(action) ) {

					// 歩数計サービス制御メニュー
					trace( "ロゴ(センサーフラグ)選択!!" );
					MainWidget1.WidgetService.this.openServiceMenu();

				} else if ( "CLICK_WALK_VALUE".equals(action)) {

					// 歩数表示
					trace( "歩数選択!!" );
					MainWidget1.WidgetService.this.openWalkInfo();

				} else if ( action.equals("FIRST_ACTION")) {
					;
				}

				// 動作状態再参照処理を行う
				if( this.db.getSensorFlg() == WalkMeterConstants.STATE_OFF ){

					// 停止
					trace("stopSelf...");

					// Every start command, clicks included, ends the service if the stored state
					// is OFF. A turning state written by openServiceMenu keeps it running.
					stopSelf();

				}

			}catch(Exception e){

				//エラーログ保存
        		Date date_nw = new Date();
	    	    SimpleDateFormat formatter = null;
	    	    String log_time = "";
	    	    formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    	    log_time = formatter.format(date_nw);
				logError("Start処理エラー" +
        				" date=" + log_time +
        				" msg=" + e.getMessage());

			}

			// START_STICKY asks the system to recreate the service after it is killed, which is
			// why a null intent is handled above.
			return START_STICKY;

		}

		/**
		 * バインドイベント処理(未使用／インターフェース実装のため存在のみ)
		 */
		@Override
		public IBinder onBind(Intent intent) {

			// バインド不能
			return null;

		}
	}
}
