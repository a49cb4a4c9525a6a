package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.Manifest;
import app.db.ActivityExtDayRecord;
import app.db.ActivityExtDb;
import app.db.BasalInfo;
import app.db.BasalRecord2;
import app.db.BasalSetting;
import app.db.BasalTempRecord;
import app.db.BloodPressureRecord;
import app.db.BolusRecord;
import app.db.CheckRecord;
import app.db.DoseTimeRecord;
import app.db.EventRecord;
import app.db.Hba1cRecord;
import app.db.InsulinRecord;
import app.db.InsulinRecord2;
import app.db.LibreSmbgRecord;
import app.db.MealRecord;
import app.db.MedicineCheckDosing;
import app.db.MedicineRecord;
import app.db.MetaSetting;
import app.db.MetaSettingHelper;
import app.db.IxdadexTable;
import app.db.PompStopRecord;
import app.db.SmbgMemo;
import app.db.SmbgRecord;
import app.db.Spo2Data;
import app.db.SubOpenHelper;
import app.db.TempRecord;
import app.db.TimeZoneRecord;
import app.db.TwoDaysEntry;
import app.db.VariousTable;
import app.db.VisitReminder;
import app.db.WeightRecord;
import app.db2.DmDbHelper;
import app.db2.DmRecordDao;
import app.device.PedometerData;
import app.http.HttpPostSender;
import app.meal.CarboCountDbHelper;
import app.meal.MealSummary;
import app.meal.MenuDatabase;
import app.modes.AppVariantChecker;
import app.questionnaire.AnswerDatabase;
import app.questionnaire.KibunDatabaseHelper;
import app.sync.DbHelper;
import app.sync.WalkDbManager;
import app.mireno.MireNoRepository;
import app.mireno.WeighDbHelper;
import app.storage.NfcAvailabilityChecker;
import device.FeatureFlags;
import glucose.AppLog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CameraSizeSelector;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.LoginUploadClient;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.TextCodec;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinDBManager;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinMasterDbHelper;
import jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.DtDoukiReceiver;

public class AppState
{
	/**
	 * Set to Boolean.FALSE together with cachedFlag in the static initializer, so both start
	 * equal.
	 */
	public static Boolean cachedFlagCopy;
	public static String textA;
	public static String textB;
	public static int versionV;
	/**
	 * Application context that most helpers below use for resources, preferences and the package
	 * manager. It must be assigned before any of them runs; while it is null they throw, or return
	 * their fallback where they catch.
	 */
	public static Context appContext;
	public static byte[] imageData;
	public static String textC;
	public static String textD;
	public static String textE;
	public static String textF;
	public static boolean openAppNoticePending;
	public static String textG;
	public static int countZ;
	public static boolean showRecipeNotice;
	public static String textH;
	public static boolean startupPending;
	public static String textI;
	public static String textJ;
	public static String textK;
	public static String textL;
	public static String textM;
	public static String textN;
	public static String textO;
	public static double statA;
	public static double statB;
	public static double statC;
	public static double statD;
	public static double statE;
	public static double statH;
	public static double statI;
	public static double statJ;
	public static double statK;
	public static double statL;
	public static double statM;
	public static double statN;
	public static double statO;
	public static double statP;
	public static double statQ;
	/**
	 * Text of the last failure from checkServerAvailability. That method empties it on entry and
	 * fills it only when both domains fail.
	 */
	public static String errorMessage;
	public static double statR;
	public static double statS;
	public static double statT;
	public static double statU;
	/**
	 * Sync key of the dose that setMedicineAlarm last scheduled, so the alarm screen can tell
	 * which medicine record rang.
	 */
	public static String medicineSyncKey;
	public static String keyDate;
	public static String keyInfo;
	public static String keyInfo2;
	public static String textU2;
	public static String textF0;
	/**
	 * Empty after checkServerAvailability when the first domain answered, and
	 * AppConstants.cloudPrefix when only the second one did. Callers read it to choose the server
	 * to talk to next.
	 */
	public static String urlPrefix;
	/**
	 * Both ends stay null until initDateRange fills in a default 90-day span; a caller can set
	 * them earlier to keep its own range.
	 */
	public static Date startDate;
	public static Date endDate;
	public static boolean activityResumed;
	public static boolean startupNoticeEnabled;
	/**
	 * The int codes from here on start at -1 (see the static initializer), and readers take -1 as
	 * "not chosen yet".
	 */
	public static int currentScreenCode;
	public static int startScreenMode;
	public static String textV;
	public static String textW;
	public static String textX;
	public static String textY;
	public static String textZ;
	/**
	 * Bottom-navigation tab last selected; getHeaderTitle accepts 0 to 4 and shows nothing for -1.
	 */
	public static int currentTabIndex;
	public static int dispMode;
	public static int buttonWidth;
	public static int menuItemWidth;
	public static int startSubMode;
	public static boolean appStarted;
	/**
	 * False while initCameraSizes is building the two camera size selectors and true once both
	 * exist; a background build sets it from its own thread.
	 */
	public static boolean menuReady;
	public static ArrayList<MealSummary> mealSummaries;
	public static MediaPlayer mediaPlayer;
	/**
	 * Created once in the static initializer with kinds 101 and 102. The kind decides which
	 * ringtone and which ringer rule each player uses.
	 */
	public static AlarmPlayer medicineAlarmPlayer;
	public static AlarmPlayer mealAlarmPlayer;
	public static NotificationManager notificationManager;
	/**
	 * Directory for databases kept on shared storage, set by openDatabases: the app's external
	 * files area from API 29 on, the legacy external path before. It is also the source and target
	 * of the SD copy helpers.
	 */
	public static String dataDirPath;
	public static PedometerData pedometerData;
	/**
	 * Camera size selectors for type 0 and type 1, built by initCameraSizes only when either one
	 * is missing.
	 */
	public static CameraSizeSelector cameraSizesType0;
	public static CameraSizeSelector cameraSizesType1;
	/**
	 * Helper and writable handle of the main database, opened by openDatabases at version 51.
	 */
	public static SubOpenHelper subHelper;
	public static SQLiteDatabase mainDb;
	/**
	 * Helper and writable handle of the meta database, opened at version 7 before the main
	 * database because the storage setting read from it decides where the main one lives.
	 */
	public static MetaSettingHelper metaHelper;
	public static SQLiteDatabase metaDb;
	/**
	 * Picture bytes the camera screen hands back. clearMemoState moves them into pictureData for a
	 * memo; for a meal they stay here.
	 */
	public static byte[] takePicMealData;
	public static byte[] pictureData;
	public static Boolean cachedFlag;
	public static Bitmap cachedBitmap;
	public static int cachedGraphWidth;
	public static int cachedGraphHeight;
	public static int countY;
	/**
	 * Both start at -1. They are separate from the alarm time that getAlarmTime reads from
	 * MetaSetting.
	 */
	public static int reminderHour;
	public static int reminderMinute;
	public static int selectedHour;
	public static int selectedMinute;
	/**
	 * Set through setAlarmActive; isAlarmRinging counts it as ringing together with the two
	 * players.
	 */
	public static boolean alarmActive;
	public static int menuTextSize;
	public static boolean fromMenuTop;
	public static boolean fromOishiKenko;
	/**
	 * One wake lock holder for the whole app, so a later acquire replaces the earlier lock instead
	 * of adding another.
	 */
	public static final ScreenLock screenLock = new ScreenLock();
	/**
	 * Cleared by recreateDatabasesIfNeeded before initAllDatabases runs. If it is true after that
	 * call, every database file of the current storage place is overwritten and deleted.
	 */
	public static boolean needsRebuild;
	/**
	 * Written by each call to getGlucoseUnitKbn with a freshly loaded setting, and cleared by
	 * clearMetaSetting.
	 */
	private static MetaSetting metaSetting;

	/**
	 * Rings one reminder as a looping ringtone or a repeating vibration and stops it after a given
	 * number of seconds. playAlarm picks the outputs and calls startAlarm; stopAlarm ends it,
	 * either from a caller or from the timer that startAlarm arms.
	 */
	public static class AlarmPlayer
	{
		private Vibrator vibrator;
		private MediaPlayer player;
		/**
		 * Chosen by playAlarm before each start. stopAlarm reads the same flags to know which
		 * output to stop, so they must not change while an alarm plays.
		 */
		private boolean useVibration;
		private boolean useSound;
		private int alarmKind;
		/**
		 * Stops startAlarm from starting a second alarm over one that is playing; playAlarm clears
		 * it before each new start.
		 */
		private boolean isPlaying;
		/**
		 * Timer that calls stopAlarm when the duration runs out; stopAlarm cancels it so it cannot
		 * fire after a manual stop.
		 */
		private Timer stopTimer;

		public AlarmPlayer(int kind)
		{
			this.alarmKind = kind;
		}

		/**
		 * Does nothing while an alarm is already playing. Otherwise it starts the chosen outputs,
		 * marks the player as playing and arms the stop timer.
		 */
		private void startAlarm(final Context context, int option, int durationSeconds)
		{
			try
			{
				AppLog.log("[AlarmCom_MediaPlayer]startAlerm ");
				if (!this.isPlaying)
				{
					long[] pattern;
					if (this.useVibration)
					{
						this.vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
						// Vibrator pattern in milliseconds, alternating off and on: wait 0,
						// vibrate 1000, pause 500, vibrate 300, pause 100, vibrate 50. The repeat
						// index 0 below loops the whole pattern until cancel.
						pattern = new long[] {0L, 1000L, 500L, 300L, 100L, 50L};
						// From API 26 the VibrationEffect form is used when the vibrator supports
						// amplitude control; otherwise the long[] overload plays the same looping
						// pattern.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
						{
							if (this.vibrator.hasAmplitudeControl())
							{
								VibrationEffect effect = VibrationEffect.createWaveform(pattern, 0);
								this.vibrator.vibrate(effect);
							}
							else
							{
								this.vibrator.vibrate(pattern, 0);
							}
						}
						else
						{
							this.vibrator.vibrate(pattern, 0);
						}
					}

					if (this.useSound)
					{
						// The stream type must be set before setDataSource and prepare. prepare
						// blocks until the ringtone is ready, and looping keeps it playing until
						// stopAlarm.
						try
						{
							this.player.setAudioStreamType(AudioManager.STREAM_ALARM);
							// Kind 101 uses the default notification sound and every other kind
							// the default alarm sound.
							if (this.alarmKind == 101)
							{
								AppLog.log("[AlarmCom_MediaPlayer]startAlerm mode MEDICINE");
								this.player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
							}
							else
							{
								AppLog.log("[AlarmCom_MediaPlayer]startAlerm mode MEAL");
								this.player.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
							}

							this.player.setLooping(true);
							this.player.prepare();
							this.player.seekTo(0);
							this.player.start();
						}
						catch (Exception e)
						{
						}
					}

					// Set before the timer is scheduled so that the timer's stopAlarm sees an
					// alarm that is playing.
					this.isPlaying = true;

					try
					{
						// The timer runs on its own thread; the delay is the duration in
						// milliseconds, for example 30 seconds gives 30000 ms.
						this.stopTimer = new Timer();
						this.stopTimer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								stopAlarm();
							}
						}, durationSeconds * 1000);
					}
					catch (Exception e)
					{
						AppLog.log("[AlarmCom_MediaPlayer]Timer err:" + e.getMessage());
					}
				}
			}
			catch (Exception e)
			{
				AppLog.log("[AlarmCom_MediaPlayer]startAlerm err:" + e.getMessage());
			}

		}

		/**
		 * Stops any current alarm and makes a fresh MediaPlayer, because stopAlarm releases the
		 * old one. It then decides between sound and vibration and starts the alarm.
		 */
		public void playAlarm(Context context, int soundMode, int option, int durationSeconds)
		{
			try
			{
				AppLog.log("[AlarmCom_MediaPlayer]PlayAlarm ");
				this.stopAlarm();
				this.isPlaying = false;
				this.player = new MediaPlayer();
				AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				// Vibration only is the starting choice, and it stays when the ringer mode matches
				// none of the three cases below.
				this.useVibration = true;
				this.useSound = false;
				// The medicine kind with soundMode 1 always plays sound, even in vibrate or silent
				// mode; otherwise, for either kind, a normal ringer gives sound and vibrate or
				// silent gives vibration.
				if (this.alarmKind == 101)
				{
					if (soundMode == 1)
					{
						this.useVibration = false;
						this.useSound = true;
					}
					else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
					{
						this.useVibration = false;
						this.useSound = true;
					}
					else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
					{
						this.useVibration = true;
						this.useSound = false;
					}
					else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
					{
						this.useVibration = true;
						this.useSound = false;
					}
				}
				else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
				{
					this.useVibration = false;
					this.useSound = true;
				}
				else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
				{
					this.useVibration = true;
					this.useSound = false;
				}
				else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
				{
					this.useVibration = true;
					this.useSound = false;
				}

				this.startAlarm(context, option, durationSeconds);
			}
			catch (Exception e)
			{
				AppLog.log("[AlarmCom_MediaPlayer]PlayAlarm err:" + e.getMessage());
			}

		}

		/**
		 * Ends the current alarm: the timer first, then each output that was started, and finally
		 * the player, which is released and dropped.
		 */
		public void stopAlarm()
		{
			try
			{
				AppLog.log("[AlarmCom_MediaPlayer]stopAlerm ");
				if (this.stopTimer != null)
				{
					this.stopTimer.cancel();
					this.stopTimer = null;
				}

				if (this.isPlaying)
				{
					// Cancels the vibrator only when vibration was chosen, because the vibrator
					// field is set only in that case.
					if (this.useVibration)
					{
						this.vibrator.cancel();
					}

					if (this.useSound)
					{
						this.player.stop();
					}

					// The player is released even when sound was off, because playAlarm creates
					// one for every alarm.
					if (this.player != null)
					{
						this.player.release();
						this.player = null;
					}

					this.isPlaying = false;
				}

			}
			catch (Exception e)
			{
				AppLog.log("[AlarmCom_MediaPlayer]stopAlerm err:" + e.getMessage());
			}

		}

		public boolean isAlarming()
		{
			return this.isPlaying;
		}
	}

	/**
	 * Wake lock that an alarm takes to turn the screen on while it rings; a screen coming to the
	 * front releases it.
	 */
	public static class ScreenLock
	{
		private PowerManager.WakeLock wakeLock;

		public synchronized void acquire(Context context)
		{
			// Releases any lock held from an earlier call first, so calling acquire twice leaves
			// only one lock held.
			release();
			wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "DiabetesSmartTool:alarm");
			// The 60000 ms timeout lets the system drop the lock after one minute even if release
			// is never called.
			wakeLock.acquire(60000L);
		}

		public synchronized void release()
		{
			// A timed lock may have run out already, and releasing a lock that is no longer held
			// throws, hence the isHeld check.
			if (wakeLock != null && wakeLock.isHeld())
			{
				wakeLock.release();
			}
			wakeLock = null;
		}
	}

	/**
	 * Sets the startup values: -1 in the screen, tab, size and reminder codes as the unset mark,
	 * empty key strings, version 1, and both startup flags on.
	 */
	static
	{
		cachedFlagCopy = cachedFlag = Boolean.FALSE;
		startDate = null;
		endDate = null;
		currentScreenCode = -1;
		startScreenMode = -1;
		urlPrefix = "";
		reminderHour = -1;
		menuTextSize = -1;
		reminderMinute = -1;
		keyDate = "";
		keyInfo = "";
		keyInfo2 = "";
		imageData = null;
		versionV = 1;
		currentTabIndex = -1;
		dispMode = -1;
		buttonWidth = -1;
		menuItemWidth = -1;
		startupPending = true;
		startupNoticeEnabled = true;
		startSubMode = -1;
		cachedBitmap = null;
		metaSetting = null;

		// Kinds 101 and 102 select the medicine and meal behaviour in playAlarm and startAlarm.
		medicineAlarmPlayer = new AlarmPlayer(101);
		mealAlarmPlayer = new AlarmPlayer(102);
	}

	/**
	 * Returns the number of cameras from API 9 on. Before that it opens the default camera just to
	 * see that one exists, releases it and answers 1. Any exception gives 0.
	 */
	public static int getCameraCount()
	{
		int count;
		Camera camera;

		try
		{
			count = 1;
			if (isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
			{
				count = Camera.getNumberOfCameras();
				camera = null;
			}
			else
			{
				camera = Camera.open();
			}

			if (camera == null)
			{
				return count;
			}
		}
		catch (Exception e)
		{
			e.getMessage();
			return 0;
		}

		// Reached only on the pre-API-9 path after Camera.open returned a camera; releasing it
		// frees the device for the app's own camera screens.
		camera.release();
		return count;
	}

	/**
	 * True when the running API level is at least the given level, for example 28 on a device with
	 * API 30.
	 */
	public static boolean isSdkAtLeast(int level)
	{
		boolean result = false;

		try
		{
			if (Build.VERSION.SDK_INT >= level)
			{
				result = true;
			}
		}
		catch (Exception e)
		{
		}

		return result;
	}

	/**
	 * Version name from the package manager, or "" when the package cannot be found.
	 */
	public static String getAppVersionName(Context context)
	{
		String versionName = "";

		try
		{
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		return versionName;
	}

	/**
	 * True when the package manager knows the fixed package name below; uses appContext.
	 */
	public static boolean isWalkMeterInstalled()
	{
		PackageManager packageManager = appContext.getPackageManager();
		boolean installed = false;

		try
		{
			packageManager.getApplicationInfo("jp.co.zendenor.android.diabeteswalkmeter", 0);
			installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		return installed;
	}

	/**
	 * Standard offset of the default time zone in whole hours. The raw offset leaves out daylight
	 * saving time, and integer division truncates toward zero, so +5:30 gives 5 and -3:30 gives
	 * -3.
	 */
	public static int getTimeZoneOffsetHours()
	{
		try
		{
			return TimeZone.getDefault().getRawOffset() / 3600000;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Opens the named database in the directory the storage setting selects and returns its user
	 * version. openOrCreateDatabase creates an empty file when none exists, whose version is 0;
	 * any failure gives -1. The handle is closed in the finally block either way.
	 */
	public static int getDbVersion(Context context, String name)
	{
		try
		{
			MetaSetting setting = new MetaSetting();
			setting.loadFromDb();
			String prefix = "";
			if (setting.getDataSaveKbn() == 2)
			{
				prefix = dataDirPath + "/";
			}

			SQLiteDatabase database = context.openOrCreateDatabase(prefix + name, 0, null);
			try
			{
				return database.getVersion();
			}
			finally
			{
				database.close();
			}
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * A build counts as restricted when either the feature flag or the official-build check says
	 * so.
	 */
	public static boolean isRestrictedBuild()
	{
		boolean featureBuild = FeatureFlags.isBuildEnabled();
		boolean officialBuild = AppVariantChecker.isOfficialBuild();
		return featureBuild || officialBuild;
	}

	/**
	 * Runtime counterpart of isRestrictedBuild, checked against the installed package. Every sync
	 * alarm helper uses it to choose which receiver the broadcast goes to.
	 */
	public static boolean isRestrictedEnvironment(Context context)
	{
		boolean featurePackage = FeatureFlags.isPackageEnabled(context);
		boolean officialPackage = AppVariantChecker.isOfficialPackage(context);
		return featurePackage || officialPackage;
	}

	/**
	 * Builds a key name, for example "X" gives "BASE_X", or "DEBUG_BASE_X" when allowDebug is set
	 * and AppConstants.initialized is true.
	 */
	public static String prefixBaseName(String name, boolean allowDebug)
	{
		String prefix = "BASE_";
		if (allowDebug && AppConstants.initialized)
		{
			prefix = "DEBUG_BASE_";
		}

		return prefix + name;
	}

	/**
	 * Restricted builds always use https. Other builds use http only while
	 * AppConstants.initialized is true, and https otherwise.
	 */
	public static String getScheme()
	{
		String scheme;
		if (isRestrictedBuild())
		{
			scheme = "https://";
		}
		else if (AppConstants.initialized)
		{
			scheme = "http://";
		}
		else
		{
			scheme = "https://";
		}

		return scheme;
	}

	/**
	 * Yields "cloud." only in a build that is not restricted while AppConstants.initialized is
	 * false; every other case gives "".
	 */
	public static String getCloudPrefix()
	{
		String prefix = "";
		if (!isRestrictedBuild())
		{
			if (AppConstants.initialized)
			{
				prefix = "";
			}
			else
			{
				prefix = "cloud.";
			}
		}

		return prefix;
	}

	/**
	 * Finds the largest text size from 20 downward at which half of the measured text is narrower
	 * than half the width minus 80 dp. The returned number is the size before it is multiplied by
	 * density.
	 */
	public static int fitTextSize(String text, int width, DisplayMetrics metrics)
	{
		try
		{
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setTextSize(20 * metrics.density);
			float halfText = paint.measureText(text) / 2.0F;
			// The width is halved with integer division. Example: width 1000 px at density 2 gives
			// 500 - 160 = 340 px; text 800 px wide at size 20 (half 400) shrinks step by step
			// until its half width falls below 340, near size 16.
			float limit = width / 2 - 80 * metrics.density;
			int size = 20;
			// Shrink the text until half of it fits into the available half width
			for (; !(limit > halfText) && size > 1; halfText = paint.measureText(text) / 2.0F)
			{
				size--;
				paint.setTextSize(size * metrics.density);
			}
			return size;
		}
		catch (Exception e)
		{
			return 20;
		}
	}

	/**
	 * Splits a yyyymmdd number into its parts, for example 20240315 gives year 2024, month
	 * floor(315 / 100) = 3 and day 15. It returns Calendar's day of week, from 1 for Sunday to 7
	 * for Saturday, so that date gives 6.
	 */
	public static int getDayOfWeek(int yyyymmdd)
	{
		int year = (int)Math.floor(yyyymmdd / 10000.0);
		int month = (int)Math.floor((yyyymmdd - year * 10000) / 100.0);
		int day = yyyymmdd % 100;
		return getWeekdayNumber(year, month, day);
	}

	/**
	 * From API 26 on, asks for portrait only when the screen is not portrait already; below API 26
	 * it does nothing. The log lines only record which orientation was found.
	 */
	@SuppressLint("SourceLockedOrientationActivity")
	public static void lockPortrait(Activity activity)
	{
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				int orientation = activity.getResources().getConfiguration().orientation;
				if (orientation != Configuration.ORIENTATION_PORTRAIT)
				{
					if (orientation != Configuration.ORIENTATION_LANDSCAPE)
					{
						Log.i("ScreenOrientation", "\u30c7\u30d5\u30a9\u30eb\u30c8");
					}
					else
					{
						Log.i("ScreenOrientation", "\u6a2a\u65b9\u5411");
					}
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else
				{
					Log.i("ScreenOrientation", "\u7e26\u65b9\u5411");
				}
			}
		}
		catch (Exception e)
		{
			Log.i("ScreenOrientation", "ERR" + e.getMessage());
		}
	}

	/**
	 * From API 26 on, returns without a request when the screen is already landscape, and
	 * otherwise asks for landscape.
	 */
	@SuppressLint("SourceLockedOrientationActivity")
	public static void lockLandscape(Activity activity)
	{
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				int orientation = activity.getResources().getConfiguration().orientation;
				switch (orientation)
				{
					case Configuration.ORIENTATION_PORTRAIT:
					{
						Log.i("ScreenOrientation", "PORTRAIT \u7e26\u65b9\u5411");
						break;
					}
					case Configuration.ORIENTATION_LANDSCAPE:
					{
						Log.i("ScreenOrientation", "PORTRAIT \u6a2a\u65b9\u5411");
						return;
					}
					default:
					{
						Log.i("ScreenOrientation", "PORTRAIT \u30c7\u30d5\u30a9\u30eb\u30c8");
					}
				}

				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		catch (Exception e)
		{
			Log.i("ScreenOrientation", "ERR" + e.getMessage());
		}

	}

	/**
	 * From API 26 on, always asks for SCREEN_ORIENTATION_BEHIND, which takes the orientation of
	 * the activity underneath; the switch only logs the current orientation.
	 */
	public static void lockBehindsOrientation(Activity activity)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			int orientation = activity.getResources().getConfiguration().orientation;
			switch (orientation)
			{
				case Configuration.ORIENTATION_PORTRAIT:
				{
					Log.i("ScreenOrientation", "BEHINDS_\u7e26\u65b9\u5411");
					break;
				}
				case Configuration.ORIENTATION_LANDSCAPE:
				{
					Log.i("ScreenOrientation", "BEHINDS_\u6a2a\u65b9\u5411");
					break;
				}
				default:
				{
					Log.i("ScreenOrientation", "BEHINDS_\u30c7\u30d5\u30a9\u30eb\u30c8");
					break;
				}
			}

			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
		}
	}

	/**
	 * With unit setting 0 the value stays as stored. Otherwise it is divided by 18 and rounded
	 * half up to one decimal, for example 100 gives 5.555… and then 5.6.
	 */
	public static float convertGlucoseUnit(float value)
	{
		// getGlucoseUnitKbn loads MetaSetting from the database on each call, so every conversion
		// costs one settings load.
		return getGlucoseUnitKbn() == 0 ? value : (new BigDecimal(value / 18.0F)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * Multiplies by 18 and rounds half up to a whole number, for example 5.6 gives 100.8 and then
	 * 101.
	 */
	public static float mmolToMgdl(float value)
	{
		return (new BigDecimal(value * 18.0F)).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * Turns a glucose value entered in the user's unit back into mg/dL, the unit the settings keep.
	 */
	public static float reverseConvertGlu(float value)
	{
		return getGlucoseUnitKbn() == 0 ? value : mmolToMgdl(value);
	}

	/**
	 * Divides by 18 and rounds to one decimal whatever the unit setting, unlike
	 * convertGlucoseUnit.
	 */
	public static float mgdlToMmol(float value)
	{
		return (new BigDecimal(value / 18.0F)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static float convertGlucoseUnitInt(int value)
	{
		return convertGlucoseUnit(value);
	}

	/**
	 * Unit 0 shows a whole number through Math.round, so 99.5 gives "100"; the other unit shows
	 * one decimal. String.format follows the default locale, so the decimal mark can be a comma.
	 */
	public static String formatGlucoseValue(float value)
	{
		return getGlucoseUnitKbn() == 0 ? String.format("%d", Math.round(value)) : String.format("%.1f", (new BigDecimal(value)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
	}

	public static String formatGlucoseInt(int value)
	{
		return formatGlucoseValue(value);
	}

	/**
	 * Shows one more decimal than formatGlucoseValue: one for unit 0 and two for the other unit.
	 */
	public static String formatGlucoseDecimal(float value)
	{
		BigDecimal decimal = new BigDecimal(value);
		return getGlucoseUnitKbn() == 0 ? String.format("%.1f", decimal.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()) : String.format("%.2f", decimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
	}

	/**
	 * alternative chooses the second wording of each unit name; both branches read the unit
	 * setting first.
	 */
	public static String getGlucoseUnitName(boolean alternative)
	{
		if (alternative)
		{
			return getGlucoseUnitKbn() == 0 ? appContext.getResources().getString(StringIds.glucoseUnitMgdlAlt) : appContext.getResources().getString(StringIds.glucoseUnitMmolAlt);
		}
		else
		{
			return getGlucoseUnitKbn() == 0 ? appContext.getResources().getString(StringIds.glucoseUnitMgdl) : appContext.getResources().getString(StringIds.glucoseUnitMmol);
		}
	}

	public static String getTempUnitName()
	{
		return getTempUnitKbn() == 0 ? appContext.getResources().getString(StringIds.tempUnitCelsius) : appContext.getResources().getString(StringIds.tempUnitFahrenheit);
	}

	public static String getWeightUnitName()
	{
		return getWeightUnitKbn() == 0 ? appContext.getResources().getString(StringIds.weightUnitKg) : appContext.getResources().getString(StringIds.weightUnitLb);
	}

	/**
	 * Loads MetaSetting anew on each call and keeps it in the static field, so a changed unit
	 * setting is seen on the next call. Callers take 0 as "no conversion" and any other value as
	 * the divide-by-18 unit.
	 */
	public static int getGlucoseUnitKbn()
	{
		metaSetting = new MetaSetting();
		metaSetting.loadFromDb();
		return metaSetting.getGlucoseTaniKbn();
	}

	/**
	 * Stored in the default preferences and 0 when never set; getTempUnitName takes 0 as the first
	 * unit.
	 */
	public static int getTempUnitKbn()
	{
		return PreferenceManager.getDefaultSharedPreferences(appContext).getInt("PrefTempTaniKbn", 0);
	}

	/**
	 * Same storage and default as the temperature unit; getWeightUnitName takes 0 as the first
	 * unit.
	 */
	public static int getWeightUnitKbn()
	{
		return PreferenceManager.getDefaultSharedPreferences(appContext).getInt("PrefWeightTaniKbn", 0);
	}

	public static int getOneValueAlt()
	{
		return 1;
	}

	/**
	 * A null or empty device name gives false, and a name that contains any of the three markers
	 * gives false; every other name gives true. code is only written to the log.
	 */
	public static boolean isRegionAllowed(String deviceName, String code)
	{
		boolean allowed = true;
		AppLog.log("IsRegionFilter-----------------");
		AppLog.log("deviceName:" + deviceName);
		AppLog.log("code:" + code);
		if (deviceName != null && deviceName.length() > 0)
		{
			if (deviceName.indexOf("EPJP") != -1)
			{
				AppLog.log("FILTER_EPJP");
				allowed = false;
			}
			else if (deviceName.indexOf("EBUS") != -1)
			{
				AppLog.log("FILTER_EBUS");
				allowed = false;
			}
			else if (deviceName.indexOf("EAM2") != -1)
			{
				AppLog.log("FILTER_EAM2");
				allowed = false;
			}
			else
			{
				AppLog.log("true");
			}
		}
		else
		{
			allowed = false;
		}

		return allowed;
	}

	public static void logError(String message)
	{
	}

	/**
	 * Builds the two camera size selectors only when either one is missing, and clears menuReady
	 * while they are being built. With inBackground set the method returns at once, so callers
	 * must wait for menuReady to become true.
	 */
	public static void initCameraSizes(boolean inBackground)
	{
		if (cameraSizesType0 == null || cameraSizesType1 == null)
		{
			menuReady = false;
			if (inBackground)
			{
				(new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						AppState.cameraSizesType0 = new CameraSizeSelector(AppState.appContext, 0);
						AppState.cameraSizesType1 = new CameraSizeSelector(AppState.appContext, 1);
						AppState.menuReady = true;
					}
				})).start();
			}
			else
			{
				cameraSizesType0 = new CameraSizeSelector(appContext, 0);
				cameraSizesType1 = new CameraSizeSelector(appContext, 1);
				menuReady = true;
			}
		}
	}

	/**
	 * Encrypts the UTF-8 text with DESede in ECB mode with PKCS5 padding, keyed by the 16-byte MD5
	 * digest of keyText, and encodes the result with TextCodec. Any failure, at setup or at
	 * doFinal, gives "".
	 */
	public static String encryptDesEde(String text, String keyText)
	{
		byte[] plain = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		byte[] key = md5Bytes(keyText);

		try
		{
			Cipher cipher = Cipher.getInstance("DESEDE/ECB/PKCS5Padding");
			// The literal 1 is Cipher.ENCRYPT_MODE.
			cipher.init(1, new SecretKeySpec(key, "DESede"));
			try
			{
				return TextCodec.encode(cipher.doFinal(plain));
			}
			catch (Exception e)
			{
				logError("encrypt[1] err! " + e.getMessage());
				return "";
			}
		}
		catch (Exception e)
		{
			logError("encrypt[2] err! " + e.getMessage());
			return "";
		}
	}

	/**
	 * MD5 digest of the UTF-8 bytes, always 16 bytes long, or null if the digest cannot be made.
	 */
	public static final byte[] md5Bytes(String text)
	{
		try
		{
			return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		}
		catch (Exception e)
		{
			logError("md5 err! " + e.getMessage());
			return null;
		}
	}

	/**
	 * Posts the user's credentials to the first check domain; on success urlPrefix stays empty.
	 * Otherwise it tries the second domain and, if that works, sets urlPrefix to the cloud prefix.
	 * When both fail it keeps the second sender's error text and answers false.
	 */
	public static boolean checkServerAvailability(Context context)
	{
		urlPrefix = "";
		errorMessage = "";
		HttpPostSender sender = new HttpPostSender(true, AppConstants.checkDomain1);
		addUserCredentials(sender, context);
		if (sender.send())
		{
			return true;
		}

		HttpPostSender fallbackSender = new HttpPostSender(true, AppConstants.checkDomain2);
		addUserCredentials(fallbackSender, context);
		if (fallbackSender.send())
		{
			urlPrefix = AppConstants.cloudPrefix;
			return true;
		}

		errorMessage = fallbackSender.getErrorMessage();
		return false;
	}

	/**
	 * Sends the same credential post to the meal-service check domain and returns what
	 * trySendDefault reports.
	 */
	public static boolean postCredentials(Context context)
	{
		HttpPostSender sender = new HttpPostSender(true, AppConstants.checkDomainHealthyMeal);
		addUserCredentials(sender, context);
		return sender.trySendDefault();
	}

	/**
	 * Adds three parameters: the stored login ID, the stored password (both "" when unset) and the
	 * current UTC timestamp. Errors are dropped, so the sender may go out with fewer parameters.
	 */
	public static void addUserCredentials(HttpPostSender sender, Context context)
	{
		try
		{
			sender.addParam("USER_ID", PreferenceManager.getDefaultSharedPreferences(context).getString("prefeSMBGLoginID", ""));
			sender.addParam("USER_PW", PreferenceManager.getDefaultSharedPreferences(context).getString("prefeSMBGLoginPassword", ""));
			sender.addParam("SEND_TIME", currentTimestamp());
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * Current time in UTC as 17 digits, for example 2024-03-15 09:30:05.123 UTC gives
	 * "20240315093005123". The sync timestamps use this form, and minutesSinceLastSync reads it
	 * back.
	 */
	public static String currentTimestamp()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Calendar calendar = Calendar.getInstance();
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(calendar.getTime());
	}

	/**
	 * True for the three package names listed below. result starts true, so an exception while
	 * reading the name also answers true.
	 */
	public static boolean isReleasePackage(Context context)
	{
		boolean result = true;

		try
		{
			String packageName = context.getPackageName();
			if (!packageName.equals("jp.co.zendenor.android.DiabetesSmartTool")
					&& !packageName.equals("jp.co.zendenor.android.DiabetesSmartTool.staging")
					&& !packageName.equals("jp.co.zendenor.android.SmarteSMBPJPN"))
			{
				result = false;
			}
		}
		catch (Exception e)
		{
			e.getMessage();
		}

		return result;
	}

	/**
	 * True for the first two of those package names only; an exception also answers true.
	 */
	public static boolean isStagingPackage(Context context)
	{
		boolean result = true;

		try
		{
			String packageName = context.getPackageName();
			if (!packageName.equals("jp.co.zendenor.android.DiabetesSmartTool")
					&& !packageName.equals("jp.co.zendenor.android.DiabetesSmartTool.staging"))
			{
				result = false;
			}
		}
		catch (Exception e)
		{
			e.getMessage();
		}

		return result;
	}

	/**
	 * Same check as isReleasePackage, made against AppConstants.packageName instead of the running
	 * package; a null name throws inside the try and answers true.
	 */
	public static boolean isReleaseBuild()
	{
		boolean result = true;

		try
		{
			String packageName = AppConstants.packageName;
			if (!packageName.equals("jp.co.zendenor.android.DiabetesSmartTool")
					&& !packageName.equals("jp.co.zendenor.android.DiabetesSmartTool.staging")
					&& !packageName.equals("jp.co.zendenor.android.SmarteSMBPJPN"))
			{
				result = false;
			}
		}
		catch (Exception e)
		{
			e.getMessage();
		}

		return result;
	}

	/**
	 * True for the first two names only, checked against AppConstants.packageName.
	 */
	public static boolean isStagingBuild()
	{
		boolean result = true;

		try
		{
			String packageName = AppConstants.packageName;
			if (!packageName.equals("jp.co.zendenor.android.DiabetesSmartTool")
					&& !packageName.equals("jp.co.zendenor.android.DiabetesSmartTool.staging"))
			{
				result = false;
			}
		}
		catch (Exception e)
		{
			e.getMessage();
		}

		return result;
	}

	/**
	 * True only when AppConstants.packageName is the one name below; an exception answers true.
	 */
	public static boolean isEngBuild()
	{
		boolean result = true;

		try
		{
			if (!AppConstants.packageName.equals("jp.co.zendenor.android.DiabetesSmartToolEng"))
			{
				result = false;
			}
		}
		catch (Exception e)
		{
			e.getMessage();
		}

		return result;
	}

	/**
	 * Writes the client's result code as the device ID into the two glucose reading tables,
	 * stopping at the first table that reports false.
	 */
	public static boolean updateDeviceIdAndSubId(Context context, LoginUploadClient client)
	{
		boolean result;

		try
		{
			if (!(new SmbgRecord()).updateDeviceIdAndSubId(mainDb, SmbgRecord.getTableName(), client.getResultCode()))
			{
				return false;
			}

			result = (new LibreSmbgRecord()).updateDeviceIdAndSubId(mainDb, LibreSmbgRecord.getTableName(), client.getResultCode());
		}
		catch (Exception e)
		{
			logError("ComFunc UpdateTbl_DeviceIDandSubID err!! msg=" + e.getMessage());
			return false;
		}

		return result;
	}

	/**
	 * Writes the client's result code as the device ID into every record table in turn, the
	 * walking database included, and returns false at the first table that fails. No transaction
	 * is opened here, so a failure part-way leaves the earlier tables already changed.
	 */
	public static boolean updateAllDeviceIds(Context context, LoginUploadClient client)
	{
		boolean result;

		try
		{
			if (!(new SmbgRecord()).updateDeviceIdAndSubId(mainDb, SmbgRecord.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new LibreSmbgRecord()).updateDeviceIdAndSubId(mainDb, LibreSmbgRecord.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new MealRecord()).updateDeviceIdAndSubId(mainDb, MealRecord.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new InsulinRecord()).updateDeviceIdAndSubId(mainDb, InsulinRecord.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new EventRecord()).updateDeviceIdAndSubId(mainDb, EventRecord.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new BloodPressureRecord()).updateDeviceIdAndSubId(mainDb, BloodPressureRecord.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new WeightRecord()).updateDeviceIdAndSubId(mainDb, WeightRecord.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new TempRecord()).updateDeviceIdAndSubId(mainDb, TempRecord.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new Spo2Data()).updateDeviceIdAndSubId(mainDb, Spo2Data.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new SmbgMemo()).updateDeviceIdAndSubId(mainDb, SmbgMemo.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new Hba1cRecord()).updateDeviceIdAndSubId(mainDb, Hba1cRecord.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new TwoDaysEntry()).updateDeviceIdAndSubId(mainDb, TwoDaysEntry.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new CheckRecord()).updateDeviceIdAndSubId(mainDb, CheckRecord.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new BasalRecord2()).updateDeviceIdAndSubId(mainDb, BasalRecord2.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new BasalTempRecord()).updateDeviceIdAndSubId(mainDb, BasalTempRecord.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new BolusRecord()).updateDeviceIdAndSubId(mainDb, BolusRecord.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new PompStopRecord()).updateDeviceIdAndSubId(mainDb, PompStopRecord.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new MedicineRecord()).updateDeviceIdAndSubId(mainDb, MedicineRecord.tableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new VariousTable()).updateDeviceIdAndSubId(mainDb, VariousTable.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new TimeZoneRecord()).updateDeviceIdAndSubId(mainDb, TimeZoneRecord.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new InsulinRecord2()).updateDeviceIdAndSubId(mainDb, InsulinRecord2.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new BasalSetting()).updateDeviceIdAndSubId(mainDb, BasalSetting.getTableName(), client.getResultCode()))
			{
				return false;
			}

			if (!(new DoseTimeRecord()).updateDeviceIdAndSubId(mainDb, DoseTimeRecord.getTableName(), client.getResultCode()))
			{
				return false;
			}

			// The walking data sits in its own database, so it goes through its manager instead of
			// mainDb.
			if (!(new WalkDbManager(context)).updateDeviceId(client.getResultCode()))
			{
				return false;
			}

			if (!(new ActivityExtDb()).updateDeviceIdAndSubId(mainDb, ActivityExtDb.getTableName(), client.getResultCode()))
			{
				return false;
			}

			result = (new ActivityExtDayRecord()).updateDeviceIdAndSubId(mainDb, ActivityExtDayRecord.getTableName(), client.getResultCode());
		}
		catch (Exception e)
		{
			logError("ComFunc UpdateTbl_DeviceIDandSubID err!! msg=" + e.getMessage());
			return false;
		}

		return result;
	}

	/**
	 * Refreshes the sync key datetime of the two glucose reading tables, stopping at the first
	 * false.
	 */
	public static boolean updateSyncKeyDatetime(Context context, LoginUploadClient client)
	{
		boolean result;

		try
		{
			if (!(new SmbgRecord()).updateSyncKeyDatetime(mainDb, SmbgRecord.getTableName()))
			{
				return false;
			}

			result = (new LibreSmbgRecord()).updateSyncKeyDatetime(mainDb, LibreSmbgRecord.getTableName());
		}
		catch (Exception e)
		{
			logError("ComFunc UpdateTbl_SyncKeyDateTime err!! msg=" + e.getMessage());
			return false;
		}

		return result;
	}

	/**
	 * Refreshes the sync key datetime of every record table in turn. The basal information and the
	 * walking database take the client's result code as well. The first false stops the run, and
	 * tables done before it stay changed.
	 */
	public static boolean updateSyncKeyDatetimeAll(Context context, LoginUploadClient client)
	{
		boolean result;

		try
		{
			if (!(new SmbgRecord()).updateSyncKeyDatetime(mainDb, SmbgRecord.getTableName()))
			{
				return false;
			}

			if (!(new LibreSmbgRecord()).updateSyncKeyDatetime(mainDb, LibreSmbgRecord.getTableName()))
			{
				return false;
			}

			if (!(new MealRecord()).updateSyncKeyDatetime(mainDb, MealRecord.getTableName()))
			{
				return false;
			}

			if (!(new InsulinRecord()).updateSyncKeyDatetime(mainDb, InsulinRecord.getTableName()))
			{
				return false;
			}

			if (!(new EventRecord()).updateSyncKeyDatetime(mainDb, EventRecord.getTableName()))
			{
				return false;
			}

			if (!(new BloodPressureRecord()).updateSyncKeyDatetime(mainDb, BloodPressureRecord.getTableName()))
			{
				return false;
			}

			if (!(new WeightRecord()).updateSyncKeyDatetime(mainDb, WeightRecord.getTableName()))
			{
				return false;
			}

			if (!(new TempRecord()).updateSyncKeyDatetime(mainDb, TempRecord.getTableName()))
			{
				return false;
			}

			if (!(new Spo2Data()).updateSyncKeyDatetime(mainDb, Spo2Data.getTableName()))
			{
				return false;
			}

			if (!(new SmbgMemo()).updateSyncKeyDatetime(mainDb, SmbgMemo.getTableName()))
			{
				return false;
			}

			if (!(new Hba1cRecord()).updateSyncKeyDatetime(mainDb, Hba1cRecord.getTableName()))
			{
				return false;
			}

			if (!(new TwoDaysEntry()).updateSyncKeyDatetime(mainDb, TwoDaysEntry.getTableName()))
			{
				return false;
			}

			if (!(new CheckRecord()).updateSyncKeyDatetime(mainDb, CheckRecord.getTableName()))
			{
				return false;
			}

			if (!(new BasalRecord2()).updateSyncKeyDatetime(mainDb, BasalRecord2.getTableName()))
			{
				return false;
			}

			if (!(new BasalTempRecord()).updateSyncKeyDatetime(mainDb, BasalTempRecord.getTableName()))
			{
				return false;
			}

			if (!(new BolusRecord()).updateSyncKeyDatetime(mainDb, BolusRecord.getTableName()))
			{
				return false;
			}

			if (!(new PompStopRecord()).updateSyncKeyDatetime(mainDb, PompStopRecord.getTableName()))
			{
				return false;
			}

			if (!(new MedicineRecord()).updateSyncKeyDatetime(mainDb, MedicineRecord.tableName()))
			{
				return false;
			}

			if (!(new VariousTable()).updateSyncKeyDatetime(mainDb, VariousTable.getTableName()))
			{
				return false;
			}

			if (!(new BasalInfo()).updateSyncKeyDateTime(mainDb, client.getResultCode()))
			{
				return false;
			}

			result = (new WalkDbManager(context)).updateSyncKeyDateTime(client.getResultCode());
		}
		catch (Exception e)
		{
			logError("ComFunc UpdateTbl_SyncKeyDateTime err!! msg=" + e.getMessage());
			return false;
		}

		return result;
	}

	/**
	 * For package p this gives the external storage root, then "/data/p/databases"; "" on any
	 * exception.
	 */
	public static String getSdDbDir(String packageName)
	{
		try
		{
			return Environment.getExternalStorageDirectory().getPath() + "/data/" + packageName + "/databases";
		}
		catch (Exception e)
		{
			e.getMessage();
			return "";
		}
	}

	/**
	 * Same layout under the app's external files directory. Should getExternalFilesDir return
	 * null, string concatenation turns it into the text "null".
	 */
	public static String getExternalDbDir(Context context, String packageName)
	{
		try
		{
			return context.getExternalFilesDir(null) + "/data/" + packageName + "/databases";
		}
		catch (Exception e)
		{
			e.getMessage();
			return "";
		}
	}

	/**
	 * Writes the backup copy of the UUID under its own key. An empty UUID is not stored, so an
	 * existing backup is never replaced with "".
	 */
	private static void saveUuidToPrefs(Context context, String uuid)
	{
		try
		{
			if (uuid.length() <= 0)
			{
				return;
			}

			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putString("PreferenceUUID", uuid);
			editor.commit();
		}
		catch (Exception e)
		{
			e.getMessage();
		}

	}

	/**
	 * Backup copy of the UUID, or "" when it was never written or cannot be read.
	 */
	private static String loadUuidFromPrefs(Context context)
	{
		try
		{
			return PreferenceManager.getDefaultSharedPreferences(context).getString("PreferenceUUID", "");
		}
		catch (Exception e)
		{
			e.getMessage();
			return "";
		}
	}

	/**
	 * Keeps one install UUID under a main key and a backup key in the same preferences. Both
	 * empty: a new random UUID is written to both. Main empty but backup set: the backup is copied
	 * to main. Main set: main wins, and the backup is rewritten unless it already holds the same
	 * value. Any exception gives "".
	 */
	public static String getOrCreateUuid(Context context)
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String uuid = prefs.getString("prefeUUID", "");
			String savedUuid = loadUuidFromPrefs(context);
			boolean saveMain = false;
			boolean saveBackup = true;
			if (uuid.equals("") && savedUuid.equals(""))
			{
				uuid = UUID.randomUUID().toString();
				saveMain = true;
			}
			else if (uuid.equals(""))
			{
				uuid = savedUuid;
				saveMain = true;
				saveBackup = false;
			}
			else if (!savedUuid.equals("") && uuid.equals(savedUuid))
			{
				saveBackup = false;
			}

			if (saveMain)
			{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("prefeUUID", uuid);
				editor.commit();
			}

			if (saveBackup)
			{
				saveUuidToPrefs(context, uuid);
			}

			return uuid;
		}
		catch (Exception e)
		{
			e.getMessage();
			return "";
		}
	}

	/**
	 * Asks for this process's own memory state and answers true only for foreground importance;
	 * any error answers false.
	 */
	public static boolean isAppForeground(Context context)
	{
		try
		{
			ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
			ActivityManager.getMyMemoryState(info);
			return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		catch (Exception e)
		{
			logError("checkAppForeground err! " + e.getMessage());
			return false;
		}
	}

	/**
	 * Writes the hour and minute into the meta database; failures are dropped.
	 */
	public static void setAlarmTime(int hour, int minute)
	{
		try
		{
			(new MetaSetting()).updateAlarmTime(metaDb, hour, minute);
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * An hour of -1 means no alarm time is set. If getAlarmTime cannot fill the array, times[0]
	 * stays null, unboxing it throws, and the method answers false.
	 */
	public static boolean isAlarmTimeSet(Context context)
	{
		int hour;

		try
		{
			Integer[] times = new Integer[2];
			getAlarmTime(times);
			hour = times[0];
		}
		catch (Exception e)
		{
			return false;
		}

		return hour != -1;
	}

	/**
	 * Answers 1 when the camera permission is granted, 2 below API 23 where no runtime permission
	 * exists, 3 after starting a request whose answer comes to onRequestPermissionsResult with
	 * code 100, and 999 on an exception.
	 */
	public static int checkCameraPermission(Activity activity)
	{
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED)
				{
					return 1;
				}

				ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
				ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.CAMERA}, 100);
				return 3;
			}

			return 2;
		}
		catch (Exception e)
		{
			return 999;
		}
	}

	/**
	 * From API 31 on, a granted Bluetooth scan permission already answers 1. Otherwise it checks
	 * fine location from API 23 on. Unlike the other checks, it returns 3 without starting a
	 * request, so the caller must ask for the permission itself.
	 */
	public static int checkLocationPermission(Activity activity)
	{
		try
		{
			int sdk = Build.VERSION.SDK_INT;
			if (sdk >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED)
			{
				return 1;
			}

			if (sdk >= Build.VERSION_CODES.M)
			{
				if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PermissionChecker.PERMISSION_GRANTED)
				{
					return 1;
				}

				ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
				return 3;
			}

			return 2;
		}
		catch (Exception e)
		{
			return 999;
		}
	}

	/**
	 * Same codes as checkCameraPermission for reading the calendar; the request uses code 110.
	 */
	public static int checkReadCalendarPermission(Activity activity)
	{
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR) == PermissionChecker.PERMISSION_GRANTED)
				{
					return 1;
				}

				ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CALENDAR);
				ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_CALENDAR}, 110);
				return 3;
			}

			return 2;
		}
		catch (Exception e)
		{
			e.getMessage();
			return 999;
		}
	}

	/**
	 * Same codes for writing external storage; the request uses code 120.
	 */
	public static int checkStoragePermission(Activity activity)
	{
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED)
				{
					return 1;
				}

				ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 120);
				return 3;
			}

			return 2;
		}
		catch (Exception e)
		{
			return 999;
		}
	}

	/**
	 * Requests calendar writing and account access together under the caller's request code, but
	 * only the calendar permission is checked for answer 1.
	 */
	public static int checkWriteCalendarPermission(Activity activity, int requestCode)
	{
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR) == PermissionChecker.PERMISSION_GRANTED)
				{
					return 1;
				}

				ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_CALENDAR);
				ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_CALENDAR, Manifest.permission.GET_ACCOUNTS}, requestCode);
				return 3;
			}

			return 2;
		}
		catch (Exception e)
		{
			return 999;
		}
	}

	/**
	 * The checks run in this order: below API 23 gives 2; mode 1 from API 29 on gives 4 with no
	 * request; a media permission below API 33 gives 5; granted gives 1; otherwise a request with
	 * code 120 starts and the answer is 3. 999 means an exception.
	 */
	public static int checkPermission(Activity activity, String permission, int mode)
	{
		try
		{
			int sdk = Build.VERSION.SDK_INT;
			if (sdk < Build.VERSION_CODES.M)
			{
				return 2;
			}

			if (mode == 1 && sdk >= Build.VERSION_CODES.Q)
			{
				return 4;
			}

			if (sdk < Build.VERSION_CODES.TIRAMISU && (permission.equals(Manifest.permission.READ_MEDIA_AUDIO)
					|| permission.equals(Manifest.permission.READ_MEDIA_IMAGES)
					|| permission.equals(Manifest.permission.READ_MEDIA_VIDEO)))
			{
				return 5;
			}

			if (PermissionChecker.checkSelfPermission(activity, permission) == PermissionChecker.PERMISSION_GRANTED)
			{
				return 1;
			}

			ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
			ActivityCompat.requestPermissions(activity, new String[] {permission}, 120);
			return 3;
		}
		catch (Exception e)
		{
			return 999;
		}
	}

	/**
	 * Same order of checks as checkPermission, but the request uses the caller's request code.
	 */
	public static int checkPermissionWithCode(Activity activity, String permission, int mode, int requestCode)
	{
		try
		{
			int sdk = Build.VERSION.SDK_INT;
			if (sdk < Build.VERSION_CODES.M)
			{
				return 2;
			}

			if (mode == 1 && sdk >= Build.VERSION_CODES.Q)
			{
				return 4;
			}

			if ((permission.equals(Manifest.permission.READ_MEDIA_AUDIO) || permission.equals(Manifest.permission.READ_MEDIA_IMAGES)
					|| permission.equals(Manifest.permission.READ_MEDIA_VIDEO)) && sdk < Build.VERSION_CODES.TIRAMISU)
			{
				return 5;
			}

			if (PermissionChecker.checkSelfPermission(activity, permission) == PermissionChecker.PERMISSION_GRANTED)
			{
				return 1;
			}

			ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
			ActivityCompat.requestPermissions(activity, new String[] {permission}, requestCode);
			return 3;
		}
		catch (Exception e)
		{
			return 999;
		}
	}

	/**
	 * Answers true only when the storage state is "mounted", compared without regard to case;
	 * read-only, removed and every other state answer false.
	 */
	public static boolean isExternalStorageReady()
	{
		boolean ready = false;

		try
		{
			String state = Environment.getExternalStorageState();
			if (state.equalsIgnoreCase("mounted"))
			{
				ready = true;
			}
			else if (!state.equalsIgnoreCase("mounted_ro")
					&& !state.equalsIgnoreCase("removed")
					&& !state.equalsIgnoreCase("shared")
					&& !state.equalsIgnoreCase("bad_removal")
					&& !state.equalsIgnoreCase("checking")
					&& !state.equalsIgnoreCase("nofs")
					&& !state.equalsIgnoreCase("unmountable"))
			{
				state.equalsIgnoreCase("unmounted");
			}

			return ready;
		}
		catch (Exception e)
		{
			e.getMessage();
			return false;
		}
	}

	/**
	 * Copies the named database from the app's database directory to dataDirPath, creating that
	 * directory when needed; without the main file it answers false. The -shm, -wal and -journal
	 * companions are copied too when present, so a WAL database opened at the target still sees
	 * pages not yet checkpointed into the main file.
	 */
	public static boolean copyDatabaseToSd(Context context, String name)
	{
		try
		{
			File dir = new File(dataDirPath);
			if (!dir.exists() && !dir.mkdirs())
			{
				throw new IOException("FAILED_TO_CREATE_PATH_ON_SD");
			}

			String dbPath = context.getDatabasePath(name).getPath();
			String shmPath = context.getDatabasePath(name + "-shm").getPath();
			String walPath = context.getDatabasePath(name + "-wal").getPath();
			String journalPath = context.getDatabasePath(name + "-journal").getPath();
			String sdDbPath = dataDirPath + "/" + name;
			String sdShmPath = dataDirPath + "/" + name + "-shm";
			String sdWalPath = dataDirPath + "/" + name + "-wal";
			String sdJournalPath = dataDirPath + "/" + name + "-journal";
			if (!new File(dbPath).exists())
			{
				return false;
			}

			// transferTo copies the whole file from offset 0, and the FileOutputStream truncates
			// any older file at the target first.
			try (FileChannel source = (new FileInputStream(dbPath)).getChannel();
					FileChannel target = (new FileOutputStream(sdDbPath)).getChannel())
			{
				source.transferTo(0L, source.size(), target);
			}
			if (new File(shmPath).exists())
			{
				try (FileChannel shmSource = (new FileInputStream(shmPath)).getChannel();
						FileChannel shmTarget = (new FileOutputStream(sdShmPath)).getChannel())
				{
					shmSource.transferTo(0L, shmSource.size(), shmTarget);
				}
			}

			if (new File(walPath).exists())
			{
				try (FileChannel walSource = (new FileInputStream(walPath)).getChannel();
						FileChannel walTarget = (new FileOutputStream(sdWalPath)).getChannel())
				{
					walSource.transferTo(0L, walSource.size(), walTarget);
				}
			}

			if (new File(journalPath).exists())
			{
				try (FileChannel journalSource = (new FileInputStream(journalPath)).getChannel();
						FileChannel journalTarget = (new FileOutputStream(sdJournalPath)).getChannel())
				{
					journalSource.transferTo(0L, journalSource.size(), journalTarget);
				}
			}

			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Reverse of copyDatabaseToSd: copies the database and its existing companions from
	 * dataDirPath back into the app's database directory. Without a main file on shared storage it
	 * answers false.
	 */
	public static boolean copyDatabaseFromSd(Context context, String name)
	{
		try
		{
			File dir = new File(dataDirPath);
			if (!dir.exists() && !dir.mkdirs())
			{
				throw new IOException("FAILED_TO_CREATE_PATH_ON_SD");
			}

			String dbPath = context.getDatabasePath(name).getPath();
			String shmPath = context.getDatabasePath(name + "-shm").getPath();
			String walPath = context.getDatabasePath(name + "-wal").getPath();
			String journalPath = context.getDatabasePath(name + "-journal").getPath();
			String sdDbPath = dataDirPath + "/" + name;
			String sdShmPath = dataDirPath + "/" + name + "-shm";
			String sdWalPath = dataDirPath + "/" + name + "-wal";
			String sdJournalPath = dataDirPath + "/" + name + "-journal";
			if (!new File(sdDbPath).exists())
			{
				return false;
			}

			try (FileChannel source = (new FileInputStream(sdDbPath)).getChannel();
					FileChannel target = (new FileOutputStream(dbPath)).getChannel())
			{
				source.transferTo(0L, source.size(), target);
			}
			if (new File(sdShmPath).exists())
			{
				try (FileChannel shmSource = (new FileInputStream(sdShmPath)).getChannel();
						FileChannel shmTarget = (new FileOutputStream(shmPath)).getChannel())
				{
					shmSource.transferTo(0L, shmSource.size(), shmTarget);
				}
			}

			if (new File(sdWalPath).exists())
			{
				try (FileChannel walSource = (new FileInputStream(sdWalPath)).getChannel();
						FileChannel walTarget = (new FileOutputStream(walPath)).getChannel())
				{
					walSource.transferTo(0L, walSource.size(), walTarget);
				}
			}

			if (new File(sdJournalPath).exists())
			{
				try (FileChannel journalSource = (new FileInputStream(sdJournalPath)).getChannel();
						FileChannel journalTarget = (new FileOutputStream(journalPath)).getChannel())
				{
					journalSource.transferTo(0L, journalSource.size(), journalTarget);
				}
			}

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Answers false unless the fixed legacy databases directory already exists; it then makes sure
	 * dataDirPath exists. The exception text only ends the try.
	 */
	public static boolean ensureSdDatabasesDir(String packageName)
	{
		try
		{
			String legacyPath = "/storage/emulated/0/data/" + packageName + "/databases";
			if (!new File(legacyPath).exists())
			{
				throw new IOException("v52 FAILED_TO_CREATE_PATH_ON_SD");
			}

			File dir = new File(dataDirPath);
			if (!dir.exists() && !dir.mkdirs())
			{
				throw new IOException("FAILED_TO_CREATE_PATH_ON_SD");
			}

			return true;
		}
		catch (Exception e)
		{
			e.getMessage();
			return false;
		}
	}

	/**
	 * Overwrites and deletes every file in the legacy databases directory and in the external one,
	 * then deletes the four directories. It answers false when either listing is null, which
	 * happens when the directory is missing or unreadable.
	 */
	public static boolean deleteOldDatabases(Context context)
	{
		try
		{
			String legacyDbDir = "/storage/emulated/0/data/" + context.getPackageName() + "/databases";
			String externalDbDir = context.getExternalFilesDir(null) + "/data/" + context.getPackageName() + "/databases";
			String legacyDir = "/storage/emulated/0/data/" + context.getPackageName();
			String externalDir = context.getExternalFilesDir(null) + "/data/" + context.getPackageName();
			if (!ensureSdDatabasesDir(context.getPackageName()))
			{
				return false;
			}

			File[] legacyFiles = new File(legacyDbDir).listFiles();
			if (legacyFiles == null)
			{
				return false;
			}

			File[] externalFiles = new File(externalDbDir).listFiles();
			if (externalFiles == null)
			{
				return false;
			}

			try
			{
				for (File file : legacyFiles)
				{
					if (file.exists())
					{
						wipeAndDelete(file);
					}
				}

				for (File file : externalFiles)
				{
					if (file.exists())
					{
						wipeAndDelete(file);
					}
				}

				// Each databases directory is deleted before its parent, because Files.delete
				// fails on a directory that still holds entries.
				Files.delete(Paths.get(legacyDbDir));
				Files.delete(Paths.get(externalDbDir));
				Files.delete(Paths.get(legacyDir));
				Files.delete(Paths.get(externalDir));
				return true;
			}
			catch (IOException e)
			{
				System.out.println(e);
				return false;
			}
		}
		catch (Exception e)
		{
			e.getMessage();
			return false;
		}
	}

	/**
	 * Overwrites and deletes the eight databases kept under dataDirPath together with their
	 * journal, shm and wal companions; missing files are skipped. An IOException ends the run,
	 * leaving the remaining files in place.
	 */
	public static void deleteSdDatabaseFiles()
	{
		try
		{
			wipeAndDelete(new File(dataDirPath + "/db_DiabetesSmartTool"));
			wipeAndDelete(new File(dataDirPath + "/WalkMeter.db"));
			wipeAndDelete(new File(dataDirPath + "/WeighSth.db"));
			wipeAndDelete(new File(dataDirPath + "/KibunChk.db"));
			wipeAndDelete(new File(dataDirPath + "/DMLifeChk.db"));
			wipeAndDelete(new File(dataDirPath + "/CarboCount.db"));
			wipeAndDelete(new File(dataDirPath + "/insulinMaster.db"));
			wipeAndDelete(new File(dataDirPath + "/novopenMaster.db"));
			wipeAndDelete(new File(dataDirPath + "/db_DiabetesSmartTool-journal"));
			wipeAndDelete(new File(dataDirPath + "/db_DiabetesSmartTool-shm"));
			wipeAndDelete(new File(dataDirPath + "/db_DiabetesSmartTool-wal"));
			wipeAndDelete(new File(dataDirPath + "/WalkMeter.db-journal"));
			wipeAndDelete(new File(dataDirPath + "/WalkMeter.db-shm"));
			wipeAndDelete(new File(dataDirPath + "/WalkMeter.db-wal"));
			wipeAndDelete(new File(dataDirPath + "/WeighSth.db-journal"));
			wipeAndDelete(new File(dataDirPath + "/WeighSth.db-shm"));
			wipeAndDelete(new File(dataDirPath + "/WeighSth.db-wal"));
			wipeAndDelete(new File(dataDirPath + "/KibunChk.db-journal"));
			wipeAndDelete(new File(dataDirPath + "/KibunChk.db-shm"));
			wipeAndDelete(new File(dataDirPath + "/KibunChk.db-wal"));
			wipeAndDelete(new File(dataDirPath + "/DMLifeChk.db-journal"));
			wipeAndDelete(new File(dataDirPath + "/DMLifeChk.db-shm"));
			wipeAndDelete(new File(dataDirPath + "/DMLifeChk.db-wal"));
			wipeAndDelete(new File(dataDirPath + "/CarboCount.db-journal"));
			wipeAndDelete(new File(dataDirPath + "/CarboCount.db-shm"));
			wipeAndDelete(new File(dataDirPath + "/CarboCount.db-wal"));
			wipeAndDelete(new File(dataDirPath + "/insulinMaster.db-journal"));
			wipeAndDelete(new File(dataDirPath + "/insulinMaster.db-shm"));
			wipeAndDelete(new File(dataDirPath + "/insulinMaster.db-wal"));
			wipeAndDelete(new File(dataDirPath + "/novopenMaster.db-journal"));
			wipeAndDelete(new File(dataDirPath + "/novopenMaster.db-shm"));
			wipeAndDelete(new File(dataDirPath + "/novopenMaster.db-wal"));
		}
		catch (Exception e)
		{
			e.getMessage();
		}
	}

	/**
	 * Same list of files, taken from the app's internal database directory.
	 */
	public static void deleteDatabaseFiles(Context context)
	{
		try
		{
			wipeAndDelete(new File(context.getDatabasePath("db_DiabetesSmartTool").getPath()));
			wipeAndDelete(new File(context.getDatabasePath("WalkMeter.db").getPath()));
			wipeAndDelete(new File(context.getDatabasePath("WeighSth.db").getPath()));
			wipeAndDelete(new File(context.getDatabasePath("KibunChk.db").getPath()));
			wipeAndDelete(new File(context.getDatabasePath("DMLifeChk.db").getPath()));
			wipeAndDelete(new File(context.getDatabasePath("CarboCount.db").getPath()));
			wipeAndDelete(new File(context.getDatabasePath("insulinMaster.db").getPath()));
			wipeAndDelete(new File(context.getDatabasePath("novopenMaster.db").getPath()));
			wipeAndDelete(new File(context.getDatabasePath("db_DiabetesSmartTool").getPath() + "-journal"));
			wipeAndDelete(new File(context.getDatabasePath("db_DiabetesSmartTool").getPath() + "-shm"));
			wipeAndDelete(new File(context.getDatabasePath("db_DiabetesSmartTool").getPath() + "-wal"));
			wipeAndDelete(new File(context.getDatabasePath("WalkMeter.db").getPath() + "-journal"));
			wipeAndDelete(new File(context.getDatabasePath("WalkMeter.db").getPath() + "-shm"));
			wipeAndDelete(new File(context.getDatabasePath("WalkMeter.db").getPath() + "-wal"));
			wipeAndDelete(new File(context.getDatabasePath("WeighSth.db").getPath() + "-journal"));
			wipeAndDelete(new File(context.getDatabasePath("WeighSth.db").getPath() + "-shm"));
			wipeAndDelete(new File(context.getDatabasePath("WeighSth.db").getPath() + "-wal"));
			wipeAndDelete(new File(context.getDatabasePath("KibunChk.db").getPath() + "-journal"));
			wipeAndDelete(new File(context.getDatabasePath("KibunChk.db").getPath() + "-shm"));
			wipeAndDelete(new File(context.getDatabasePath("KibunChk.db").getPath() + "-wal"));
			wipeAndDelete(new File(context.getDatabasePath("DMLifeChk.db").getPath() + "-journal"));
			wipeAndDelete(new File(context.getDatabasePath("DMLifeChk.db").getPath() + "-shm"));
			wipeAndDelete(new File(context.getDatabasePath("DMLifeChk.db").getPath() + "-wal"));
			wipeAndDelete(new File(context.getDatabasePath("CarboCount.db").getPath() + "-journal"));
			wipeAndDelete(new File(context.getDatabasePath("CarboCount.db").getPath() + "-shm"));
			wipeAndDelete(new File(context.getDatabasePath("CarboCount.db").getPath() + "-wal"));
			wipeAndDelete(new File(context.getDatabasePath("insulinMaster.db").getPath() + "-journal"));
			wipeAndDelete(new File(context.getDatabasePath("insulinMaster.db").getPath() + "-shm"));
			wipeAndDelete(new File(context.getDatabasePath("insulinMaster.db").getPath() + "-wal"));
			wipeAndDelete(new File(context.getDatabasePath("novopenMaster.db").getPath() + "-journal"));
			wipeAndDelete(new File(context.getDatabasePath("novopenMaster.db").getPath() + "-shm"));
			wipeAndDelete(new File(context.getDatabasePath("novopenMaster.db").getPath() + "-wal"));
		}
		catch (Exception e)
		{
			e.getMessage();
		}
	}

	/**
	 * Overwrites the start of an existing file with 10 × 1024 = 10240 random bytes and then
	 * deletes it; a missing file is left alone. "rws" mode writes content and metadata through to
	 * the device on each write. A file shorter than 10240 bytes grows to that size before
	 * deletion, and the result of delete is not checked.
	 */
	public static void wipeAndDelete(File file) throws IOException
	{
		if (file.exists())
		{
			// Overwrite the start of the file with random data before deleting it
			RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rws");
			SecureRandom random = new SecureRandom();
			byte[] buffer = new byte[1024];
			for (int i = 0; i < 10; i++)
			{
				random.nextBytes(buffer);
				randomAccessFile.write(buffer);
			}
			randomAccessFile.close();
			file.delete();
		}
	}

	/**
	 * Case-sensitive suffix match, for example ".db" accepts "a.db" but not "a.DB".
	 */
	public static FilenameFilter endsWithFilter(final String suffix)
	{
		return new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				return name.endsWith(suffix);
			}
		};
	}

	/**
	 * Reads a file from the app's private files directory in 1 KiB chunks. Answers null when the
	 * file does not exist or a read fails; both streams are closed in finally.
	 */
	public static byte[] readInternalFileBytes(Context context, String name)
	{
		context.getFilesDir().getPath();
		if (!(new File(context.getFilesDir().getPath() + "/" + name)).exists())
		{
			return null;
		}

		byte[] buffer = new byte[1024];
		InputStream input = null;
		ByteArrayOutputStream output = null;
		try
		{
			input = context.openFileInput(name);
			output = new ByteArrayOutputStream();
			while (true)
			{
				int read = input.read(buffer);
				if (read == -1)
				{
					break;
				}

				output.write(buffer, 0, read);
			}

			return output.toByteArray();
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			try
			{
				if (input != null)
				{
					input.close();
				}

				if (output != null)
				{
					output.close();
				}
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * MODE_PRIVATE replaces any earlier content of the file; write errors are dropped, so the
	 * caller cannot tell whether the write worked.
	 */
	public static void writeInternalFile(Context context, byte[] data, String name)
	{
		OutputStream output = null;

		try
		{
			output = context.openFileOutput(name, Context.MODE_PRIVATE);
			output.write(data, 0, data.length);
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	/**
	 * Decodes with the platform default charset, UTF-8 on Android; null when readInternalFileBytes
	 * found no file.
	 */
	public static String readInternalFileText(Context context, String name)
	{
		byte[] data = readInternalFileBytes(context, name);
		return data != null ? new String(data) : null;
	}

	/**
	 * Encodes with the platform default charset, the same one readInternalFileText decodes with.
	 */
	public static void writeTextFile(Context context, String text, String name)
	{
		writeInternalFile(context, text.getBytes(), name);
	}

	/**
	 * From API 26 on, true when the starting intent carries the daily-dialog extra set to true;
	 * below API 26, or on any error, false.
	 */
	public static boolean isDailyDialogIntent(Activity activity)
	{
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity.getIntent().getBooleanExtra("CallingDailyDialog", false))
			{
				return true;
			}
		}
		catch (Exception e)
		{
		}

		return false;
	}

	public static boolean hasCamera(Context context)
	{
		return context.getPackageManager().hasSystemFeature("android.hardware.camera");
	}

	/**
	 * Goes through every camera index and answers true if any one faces back. Before API 9 there
	 * is no facing information, so any camera counts. A count of 0 answers false.
	 */
	public static boolean hasBackCamera()
	{
		boolean result = false;

		try
		{
			int count = getCameraCount();
			boolean found = false;
			for (int i = 0; i < count; i++)
			{
				if (isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
				{
					Camera.CameraInfo info = new Camera.CameraInfo();
					Camera.getCameraInfo(i, info);
					if (info.facing != Camera.CameraInfo.CAMERA_FACING_BACK)
					{
						continue;
					}
				}

				found = true;
			}

			result = found;
		}
		catch (Exception e)
		{
		}

		return result;
	}

	/**
	 * Below API 9 there is no facing information, so it answers false; otherwise true at the first
	 * camera that faces front.
	 */
	public static boolean hasFrontCamera()
	{
		try
		{
			if (!isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
			{
				return false;
			}

			int count = getCameraCount();
			for (int i = 0; i < count; ++i)
			{
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				{
					return true;
				}
			}
		}
		catch (Exception e)
		{
		}

		return false;
	}

	public static boolean hasFrontCameraFeature(Context context)
	{
		return context.getPackageManager().hasSystemFeature("android.hardware.camera.front");
	}

	/**
	 * True for UTF-16 high surrogates, U+D800 to U+DBFF.
	 */
	public static boolean isHighSurrogate(int ch)
	{
		return Character.MIN_HIGH_SURROGATE <= ch && Character.MAX_HIGH_SURROGATE >= ch;
	}

	/**
	 * True for UTF-16 low surrogates, U+DC00 to U+DFFF.
	 */
	public static boolean isLowSurrogate(int ch)
	{
		return Character.MIN_LOW_SURROGATE <= ch && Character.MAX_LOW_SURROGATE >= ch;
	}

	/**
	 * Kinds 1 to 8 map to their own icon; any other kind falls back to the kind 1 icon.
	 */
	public static int getColorIdForKind(int kind)
	{
		switch (kind)
		{
			case 1:
				return DrawableIds.kind1Icon;
			case 2:
				return DrawableIds.kind2Icon;
			case 3:
				return DrawableIds.kind3Icon;
			case 4:
				return DrawableIds.kind4Icon;
			case 5:
				return DrawableIds.kind5Icon;
			case 6:
				return DrawableIds.kind6Icon;
			case 7:
				return DrawableIds.kind7Icon;
			case 8:
				return DrawableIds.kind8Icon;
			default:
				return DrawableIds.kind1Icon;
		}
	}

	/**
	 * Takes a yyyymmdd day and returns the Saturday colour, the Sunday colour, or black for
	 * weekdays.
	 */
	public static int getColorByKind(int yyyymmdd)
	{
		int dayOfWeek = getDayOfWeek(yyyymmdd);
		if (dayOfWeek == Calendar.SATURDAY)
		{
			return appContext.getResources().getColor(ColorIds.saturdayText);
		}
		else
		{
			return dayOfWeek == Calendar.SUNDAY ? appContext.getResources().getColor(ColorIds.sundayText) : Color.BLACK;
		}
	}

	/**
	 * Only kinds 1, 2, 4 and 5 are accepted; 3 and every other value are not.
	 */
	public static boolean isValidKind(int kind)
	{
		return kind == 1 || kind == 2 || kind == 4 || kind == 5;
	}

	/**
	 * Looks the key up in the first string array and returns the entry at the same index in the
	 * second array; the first match wins. No match, or a value array too short for that index,
	 * gives "".
	 */
	public static String lookupArrayValue(int keyArrayId, int valueArrayId, String key)
	{
		int index = -1;

		try
		{
			String[] keys = appContext.getResources().getStringArray(keyArrayId);
			for (int i = 0; i < keys.length; ++i)
			{
				if (keys[i].equals(key))
				{
					index = i;
					break;
				}
			}

			if (index >= 0)
			{
				return appContext.getResources().getStringArray(valueArrayId)[index];
			}

			return "";
		}
		catch (Exception e)
		{
		}

		return "";
	}

	/**
	 * Combines the platform release with the app's version name; "" on error.
	 */
	public static String getOsVersionInfo()
	{
		try
		{
			return "OS ver:" + Build.VERSION.RELEASE + " Android ver:" + getAppVersionName(appContext);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Compares the language of the current configuration, for example "ru", with the given code.
	 */
	public static boolean isLocaleLanguage(String language)
	{
		try
		{
			return appContext.getResources().getConfiguration().locale.getLanguage().equals(language);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static String getDeviceInfo()
	{
		try
		{
			return "Android " + Build.MANUFACTURER + " " + Build.PRODUCT + " " + Build.MODEL;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Running only counts when auto sync is enabled, the running flag is set, and the stored
	 * process ID equals this process. A flag left behind by a process that has since died
	 * therefore does not count.
	 */
	public static boolean isDoukiRunning(Context context)
	{
		return isSmbgAutoSyncEnabled(context) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PrefDoukiNow", false)
				&& PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefDoukiPID", 0) == android.os.Process.myPid();
	}

	/**
	 * Same process-ID rule for the second running flag, without the auto-sync condition.
	 */
	public static boolean isDoukiAppliRunning(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PrefDoukiAppliExecNow", false)
				&& PreferenceManager.getDefaultSharedPreferences(context).getInt("PrefDoukiAppliExecPID", 0) == android.os.Process.myPid();
	}

	public static boolean isDoukiCancelled(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PrefDoukiCancel", false);
	}

	/**
	 * While the running flag is set it only logs and schedules nothing. Otherwise it cancels the
	 * pending sync alarm and sets a one-shot alarm 60 seconds from now.
	 */
	public static void setDoukiAlarm(Context context)
	{
		String message;
		if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PrefDoukiNow", false))
		{
			try
			{
				cancelDoukiAlarm(context);
				logError("ComFunc setDoukiAlarmManager");
				Intent intent;
				// Restricted editions send the broadcast to a receiver named by class name, the
				// others to DtDoukiReceiver. cancelDoukiAlarm makes the same choice, so the two
				// intents match.
				if (isRestrictedEnvironment(context))
				{
					intent = new Intent();
					intent.setClassName(context.getPackageName(), "jp.co.zendenor.android.smart_one_health_core.cloud.AutoCloudSyncReceiver");
				}
				else
				{
					intent = new Intent(context, DtDoukiReceiver.class);
				}

				intent.setAction("DOUKI_ACTION");
				int sdk = Build.VERSION.SDK_INT;
				PendingIntent broadcast;
				// From API 31 a PendingIntent must state its mutability, so FLAG_MUTABLE is
				// passed; request code 0 with the same action is what cancelDoukiAlarm looks up.
				if (sdk >= Build.VERSION_CODES.S)
				{
					broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
				}
				else
				{
					broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				}

				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.add(Calendar.SECOND, 60);
				AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				// From API 23, setExactAndAllowWhileIdle fires even while the device dozes; older
				// levels use setExact.
				if (sdk >= Build.VERSION_CODES.M)
				{
					alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
					return;
				}

				alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
				return;
			}
			catch (Exception e)
			{
				message = "ComFunc setDoukiAlarmManager err! msg=" + e.getMessage();
			}
		}
		else
		{
			message = "ComFunc setDoukiAlarmManager(no set)";
		}

		logError(message);
	}

	/**
	 * Schedules the next background sync for when an hour since the last sync is up. Example: a
	 * sync 20 minutes ago gives 40 minutes; 75 minutes ago gives -15, which is replaced by a
	 * random 30 to 59 minutes. If minutesSinceLastSync fails it returns -1, which gives 61
	 * minutes.
	 */
	public static void setDoukiAlarmBg(Context context)
	{
		try
		{
			cancelDoukiAlarm(context);
			logError("ComFunc setDoukiAlarmManagerBG");
			Intent intent;
			if (isRestrictedEnvironment(context))
			{
				intent = new Intent();
				intent.setClassName(context.getPackageName(), "jp.co.zendenor.android.smart_one_health_core.cloud.AutoCloudSyncReceiver");
			}
			else
			{
				intent = new Intent(context, DtDoukiReceiver.class);
			}

			intent.setAction("DOUKI_ACTION");
			int sdk = Build.VERSION.SDK_INT;
			PendingIntent broadcast;
			if (sdk >= Build.VERSION_CODES.S)
			{
				broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
			}
			else
			{
				broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			long nextMinutes = 60L - minutesSinceLastSync();
			if (nextMinutes <= 0L)
			{
				nextMinutes = new Random().nextInt(30) + 30;
			}

			logError("ComFunc setDoukiAlarmManagerBG NEXT_MIN:" + String.valueOf(nextMinutes));
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.MINUTE, (int)nextMinutes);
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if (sdk >= Build.VERSION_CODES.M)
			{
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
			}
			else
			{
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
			}
		}
		catch (Exception e)
		{
			logError("ComFunc setDoukiAlarmManagerBG err! msg=" + e.getMessage());
		}
	}

	/**
	 * Cancels any pending sync alarm and sets the next one exactly 60 minutes from now, with the
	 * same receiver choice and flags as setDoukiAlarm.
	 */
	public static void setDoukiAlarmBgSys(Context context)
	{
		try
		{
			cancelDoukiAlarm(context);
			logError("ComFunc setDoukiAlarmManagerBG_Sys");
			Intent intent;
			if (isRestrictedEnvironment(context))
			{
				intent = new Intent();
				intent.setClassName(context.getPackageName(), "jp.co.zendenor.android.smart_one_health_core.cloud.AutoCloudSyncReceiver");
			}
			else
			{
				intent = new Intent(context, DtDoukiReceiver.class);
			}

			intent.setAction("DOUKI_ACTION");
			int sdk = Build.VERSION.SDK_INT;
			PendingIntent broadcast;
			if (sdk >= Build.VERSION_CODES.S)
			{
				broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
			}
			else
			{
				broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.MINUTE, 60);
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if (sdk >= Build.VERSION_CODES.M)
			{
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
			}
			else
			{
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
			}
		}
		catch (Exception e)
		{
			logError("ComFunc setDoukiAlarmManagerBG_Sys err! msg=" + e.getMessage());
		}
	}

	/**
	 * nextInt(31) gives 0 to 30, so the alarm fires between 16 and 46 minutes from now.
	 */
	public static void setDoukiAlarmRandomized(Context context)
	{
		try
		{
			cancelDoukiAlarm(context);
			logError("ComFunc setDoukiAlarmManager15_45MinuteAfter");
			Intent intent;
			if (isRestrictedEnvironment(context))
			{
				intent = new Intent();
				intent.setClassName(context.getPackageName(), "jp.co.zendenor.android.smart_one_health_core.cloud.AutoCloudSyncReceiver");
			}
			else
			{
				intent = new Intent(context, DtDoukiReceiver.class);
			}

			intent.setAction("DOUKI_ACTION");
			int sdk = Build.VERSION.SDK_INT;
			PendingIntent broadcast;
			if (sdk >= Build.VERSION_CODES.S)
			{
				broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
			}
			else
			{
				broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			calendar.add(Calendar.MINUTE, new Random().nextInt(31) + 16);
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			if (sdk >= Build.VERSION_CODES.M)
			{
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
			}
			else
			{
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
			}
		}
		catch (Exception e)
		{
			logError("ComFunc setDoukiAlarmManagerBG_Sys err! msg=" + e.getMessage());
		}
	}

	/**
	 * Rebuilds the intent with the same receiver, action and request code 0 as the set helpers,
	 * because AlarmManager cancels only a PendingIntent that matches on these.
	 */
	public static void cancelDoukiAlarm(Context context)
	{
		logError("ComFunc cancelDoukiAlarmManager");
		try
		{
			Intent intent;
			if (isRestrictedEnvironment(context))
			{
				intent = new Intent();
				intent.setClassName(context.getPackageName(), "jp.co.zendenor.android.smart_one_health_core.cloud.AutoCloudSyncReceiver");
			}
			else
			{
				intent = new Intent(context, DtDoukiReceiver.class);
			}

			intent.setAction("DOUKI_ACTION");
			PendingIntent pendingIntent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			{
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
			}
			else
			{
				pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
		}
		catch (Exception e)
		{
			logError("ComFunc cancelDoukiAlarmManager err! msg=" + e.getMessage());
		}

	}

	/**
	 * Cancels the earlier medicine alarm first and then schedules the next due dose, if there is
	 * one. When no dose is due, or its sync key is null or empty, it returns with no alarm set.
	 * Request code -1 keeps this PendingIntent apart from the sync alarm's code 0.
	 */
	public static void setMedicineAlarm(Context context)
	{
		AppLog.log("[ComFunc.setMedicineAlarmManager]");
		MedicineCheckDosing dosing = new MedicineCheckDosing();
		try
		{
			cancelMedicineAlarm(context);
			Intent intent = new Intent(context, MedicineReceivedActivity.class);
			intent.setAction("MEDICINE_ALARM");
			int sdk = Build.VERSION.SDK_INT;
			PendingIntent broadcast;
			if (sdk >= Build.VERSION_CODES.S)
			{
				broadcast = PendingIntent.getBroadcast(context, -1, intent, PendingIntent.FLAG_MUTABLE);
			}
			else
			{
				broadcast = PendingIntent.getBroadcast(context, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			if (!dosing.loadNextDue())
			{
				AppLog.log("[ComFunc.setMedicineAlarmManager]!booBuffer return");
				return;
			}

			if (dosing.getSyncKeyDatetime() == null)
			{
				AppLog.log("[ComFunc.setMedicineAlarmManager]getSYNC_KEY_DATETIME null return");
				return;
			}

			if (dosing.getSyncKeyDatetime().length() == 0)
			{
				AppLog.log("[ComFunc.setMedicineAlarmManager]getSYNC_KEY_DATETIME length() == 0 return");
				return;
			}

			Calendar calendar = Calendar.getInstance();
			// Calendar months count from 0, hence the -1. Seconds are set to 0, while the
			// milliseconds keep the current time's value.
			calendar.set(dosing.getYear(), dosing.getMonth() - 1, dosing.getDay(), dosing.getCheckHour(), dosing.getCheckMin(), 0);
			medicineSyncKey = dosing.getSyncKeyDatetime();
			AppLog.log("[ComFunc.setMedicineAlarmManager]MedicineAlermSyncKeyEntDateTime:" + medicineSyncKey);
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// From API 23 the alarm is set as an alarm clock. The system then shows it as the next
			// alarm, and the info intent opens the main screen; older levels use setExact.
			if (sdk >= Build.VERSION_CODES.M)
			{
				Intent showIntent = new Intent().setClassName(context, "jp.co.zendenor.android.DiabetesSmartToolCore.MainActivity2");
				PendingIntent showPendingIntent = sdk >= Build.VERSION_CODES.S ? PendingIntent.getActivity(context, 0, showIntent, PendingIntent.FLAG_IMMUTABLE)
						: PendingIntent.getActivity(context, 0, showIntent, 0);
				alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), showPendingIntent), broadcast);
			}
			else
			{
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), broadcast);
			}
		}
		catch (Exception e)
		{
			AppLog.log("[ComFunc.setMedicineAlarmManager]Err:" + e.getMessage());
			logError("ComFunc setMedicineAlarmManager err! msg=" + e.getMessage());
		}
	}

	public static void cancelMedicineAlarm(Context context)
	{
		try
		{
			Intent intent = new Intent(context, MedicineReceivedActivity.class);
			intent.setAction("MEDICINE_ALARM");
			PendingIntent pendingIntent;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			{
				pendingIntent = PendingIntent.getBroadcast(context, -1, intent, PendingIntent.FLAG_MUTABLE);
			}
			else
			{
				pendingIntent = PendingIntent.getBroadcast(context, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
		}
		catch (Exception e)
		{
			logError("ComFunc cancelMedicineAlarmManager err! msg=" + e.getMessage());
		}
	}

	/**
	 * Fills times[0] with the hour and times[1] with the minute from the meta setting, so the
	 * array needs at least two slots. On failure the slots are left as they were.
	 */
	public static void getAlarmTime(Integer[] times)
	{
		try
		{
			MetaSetting setting = new MetaSetting();
			setting.loadFromDb();
			times[0] = setting.getAlarmHour();
			times[1] = setting.getAlarmMinute();
		}
		catch (Exception e)
		{
			AppLog.log("[ComFunc.GetAlarmTime] Exception=" + e.getMessage());
		}
	}

	/**
	 * True only when a login ID and a password are stored and the auto-sync switch is on.
	 */
	public static boolean isSmbgAutoSyncEnabled(Context context)
	{
		String loginId = PreferenceManager.getDefaultSharedPreferences(context).getString("prefeSMBGLoginID", "");
		String password = PreferenceManager.getDefaultSharedPreferences(context).getString("prefeSMBGLoginPassword", "");
		boolean autoSync = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PrefDalvarenAutoDoukiFlg", false);
		return !loginId.equals("") && !password.equals("") && autoSync;
	}

	/**
	 * True when the installed APK of the named package lies outside "/data/"; false when that
	 * package is not installed.
	 */
	public static boolean isSideloaded()
	{
		PackageManager packageManager = appContext.getPackageManager();
		boolean sideloaded = false;

		try
		{
			sideloaded = !packageManager.getApplicationInfo("jp.co.zendenor.android.DiabetesSmartToolCore", 0).sourceDir.startsWith("/data/");
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		return sideloaded;
	}

	/**
	 * Whole minutes from the stored last-sync time to the current UTC time, truncated, so 59.9
	 * minutes gives 59. An empty stored value is treated as 1970. Example: "20240315090000000"
	 * against "20240315093005123" gives 30. Any failure gives -1.
	 */
	public static long minutesSinceLastSync()
	{
		try
		{
			MetaSetting setting = new MetaSetting();
			setting.loadFromDb();
			String lastSync = setting.getSyncDatetime();
			if (lastSync.equals(""))
			{
				lastSync = "19700101000000000";
			}

			String now = currentTimestamp();
			Calendar lastCalendar = Calendar.getInstance();
			Calendar nowCalendar = Calendar.getInstance();
			// Both stamps are read into calendars of the same zone field by field, so their
			// difference in milliseconds gives the time between them.
			lastCalendar.set(Integer.parseInt(lastSync.substring(0, 4)), Integer.parseInt(lastSync.substring(4, 6)) - 1,
					Integer.parseInt(lastSync.substring(6, 8)) - 1, Integer.parseInt(lastSync.substring(8, 10)),
					Integer.parseInt(lastSync.substring(10, 12)), Integer.parseInt(lastSync.substring(12, 14)));
			nowCalendar.set(Integer.parseInt(now.substring(0, 4)), Integer.parseInt(now.substring(4, 6)) - 1,
					Integer.parseInt(now.substring(6, 8)) - 1, Integer.parseInt(now.substring(8, 10)),
					Integer.parseInt(now.substring(10, 12)), Integer.parseInt(now.substring(12, 14)));
			return (nowCalendar.getTimeInMillis() - lastCalendar.getTimeInMillis()) / 1000L / 60L;
		}
		catch (Exception e)
		{
			logError("ComFunc getLastSyncElaspedMinute err! msg=" + e.getMessage());
			return -1L;
		}
	}

	/**
	 * Turns each visit reminder due by now into an event record of kind 102 and then marks that
	 * reminder as handled, so it is not added a second time. now is read as yyyyMMddHHmm, for
	 * example 202403150930. A failure part-way leaves the reminders already handled as they are.
	 */
	public static void registerDoctorAppts(Context context)
	{
		try
		{
			long now = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis())));
			ArrayList reminders = new ArrayList<>();
			reminders.clear();
			if (new VisitReminder(context).loadEventsUntil(now, reminders))
			{
				for (int i = 0; i < reminders.size(); i++)
				{
					VisitReminder reminder = (VisitReminder)reminders.get(i);
					EventRecord event = new EventRecord();
					event.setYear(reminder.getYear9());
					event.setMonth(reminder.getMonth9());
					event.setDay(reminder.getDay());
					event.setHour(reminder.getMeasHour());
					event.setMinute(reminder.getMeasMinute());
					event.setEventKbn(102);
					event.setMemo(reminder.getMedicalName() + reminder.getMedicalTel() + "\n" + reminder.getMemo());
					event.setStatus(0);
					event.setSyncEntDatetime(currentTimestamp());
					event.setSyncKeyDatetime(currentTimestamp());
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					int pdfDisplay = 1;
					int displayMode = prefs.getInt("PrefEventPDFDisplay", 1);
					// Display mode 1 gives 1, modes other than 0 and 1 give 2, and mode 0 takes
					// the stored per-kind value (default 2), with 1 giving 1 and anything else
					// giving 2. The result is written back so later events of this kind start from
					// it.
					if (displayMode != 0 ? displayMode != 1
							: prefs.getInt("PrefEventPDFDisplayVal" + String.valueOf(102), 2) != 1)
					{
						pdfDisplay = 2;
					}

					event.setDailyMemoFlg(pdfDisplay);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("PrefEventPDFDisplayVal" + String.valueOf(102), pdfDisplay);
					editor.commit();
					event.insertRecord(mainDb);
					VisitReminder updated = new VisitReminder(context);
					updated.setRecordId(reminder.getRecordId());
					updated.setAddEvent(0);
					updated.updateAddEvent(mainDb);
				}
			}
		}
		catch (Exception e)
		{
			logError("CheckAndRegisterAddEventDoctorApptData_err:" + e.getMessage());
		}
	}

	/**
	 * A range up to 1 allows 2 days, 2 allows 7, and anything larger allows 10.
	 */
	public static int getMaxDaysForRange(int range)
	{
		if (range <= 1)
		{
			return 2;
		}

		if (range <= 2)
		{
			return 7;
		}

		return 10;
	}

	/**
	 * Fills only the ends that are null: today as the end, and 89 days back as the start, which
	 * makes a 90-day span when both days are counted.
	 */
	public static void initDateRange()
	{
		Calendar calendar = Calendar.getInstance();
		if (endDate == null)
		{
			endDate = new Date();
		}

		if (startDate == null)
		{
			calendar.add(Calendar.DAY_OF_MONTH, -89);
			startDate = calendar.getTime();
		}

	}

	/**
	 * Parses with the given pattern under the Japanese locale; null when the text does not match.
	 */
	public static Date parseDateWithFormat(String text, String pattern)
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.JAPANESE);

		try
		{
			return format.parse(text);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/**
	 * Parses "yyyy/MM/dd" in the default locale and zone; null when the text does not match.
	 */
	public static Date parseSlashDate(String text)
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

		try
		{
			return format.parse(text);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/**
	 * Whole days from otherDate to date, negative when date is earlier, for example 2024-03-15
	 * against 2024-03-10 gives 5. Both calendars keep only the date and the remainder of the
	 * difference is dropped.
	 */
	public static int daysBetweenDates(Date date, Date otherDate)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(date.getYear() + 1900, date.getMonth(), date.getDate());
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Calendar otherCalendar = Calendar.getInstance();
		otherCalendar.set(otherDate.getYear() + 1900, otherDate.getMonth(), otherDate.getDate());
		otherCalendar.set(Calendar.HOUR, 0);
		otherCalendar.set(Calendar.MINUTE, 0);
		otherCalendar.set(Calendar.SECOND, 0);
		otherCalendar.set(Calendar.MILLISECOND, 0);
		return (int)((calendar.getTimeInMillis() - otherCalendar.getTimeInMillis()) / 86400000L);
	}

	/**
	 * The pattern text "yyyy/mm/dd" means the inputs already have slashes; any other pattern
	 * treats them as 8-digit yyyymmdd. Returns end minus start in days, for example "20240301" to
	 * "20240315" gives 14. A parse failure gives 0, the same as for equal days.
	 */
	public static long daysBetweenDateStrings(String pattern, String start, String end)
	{
		String startText;
		String endText;
		if (pattern.equals("yyyy/mm/dd"))
		{
			startText = start + " 00:00:00";
			endText = end + " 00:00:00";
		}
		else
		{
			// These substrings run outside the try, so an input shorter than 8 characters throws
			// to the caller.
			startText = start.substring(0, 4) + "/" + start.substring(4, 6) + "/" + start.substring(6, 8) + " 00:00:00";
			endText = end.substring(0, 4) + "/" + end.substring(4, 6) + "/" + end.substring(6, 8) + " 00:00:00";
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date startDateValue;
		Date endDateValue;
		try
		{
			startDateValue = format.parse(startText);
			endDateValue = format.parse(endText);
		}
		catch (Exception e)
		{
			return 0L;
		}

		return (endDateValue.getTime() - startDateValue.getTime()) / 86400000L;
	}

	/**
	 * Absolute number of minutes between the two times after seconds and milliseconds are cut, for
	 * example 09:00:45 and 09:30:10 give 30. The caller's calendars are changed, because the
	 * seconds are zeroed in place.
	 */
	public static int minutesBetween(Calendar calendar, Calendar otherCalendar)
	{
		long minutes;

		try
		{
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			otherCalendar.set(Calendar.SECOND, 0);
			otherCalendar.set(Calendar.MILLISECOND, 0);
			long difference = (calendar.getTime().getTime() - otherCalendar.getTime().getTime()) / 60000L;
			minutes = difference < 0L ? difference * -1L : difference;
		}
		catch (Exception e)
		{
			return -1;
		}

		return (int)minutes;
	}

	/**
	 * Date counts years from 1900 and months from 0, hence the two adjustments.
	 */
	public static String formatDateOf(Date date)
	{
		return formatDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
	}

	/**
	 * Splits yyyymmdd the same way as getDayOfWeek and formats the parts with padding.
	 */
	public static String formatYyyymmdd(int yyyymmdd)
	{
		int year = (int)Math.floor(yyyymmdd / 10000.0);
		int month = (int)Math.floor((yyyymmdd - year * 10000) / 100.0);
		return formatDate(year, month, yyyymmdd % 100);
	}

	public static String formatDate(int year, int month, int day)
	{
		return formatDateLocalized(year, month, day, true);
	}

	public static String formatDateWithWeekdayInt(int yyyymmdd)
	{
		int year = (int)Math.floor(yyyymmdd / 10000.0);
		int month = (int)Math.floor((yyyymmdd - year * 10000) / 100.0);
		return formatDateWithWeekday(year, month, yyyymmdd % 100);
	}

	public static String formatDateWithWeekday2(int yyyymmdd)
	{
		return formatDateWithWeekdayInt(yyyymmdd);
	}

	/**
	 * Japanese uses its own pattern. Other languages read the system "date_format" setting and
	 * pick the matching one of three patterns, or the default one when the setting is missing or
	 * different. Each pattern gets the year, the English month label for this month, the day and
	 * the weekday name; any exception gives "".
	 */
	public static String formatDateWithWeekday(int year, int month, int day)
	{
		try
		{
			if (isJapaneseLocale())
			{
				return String.format(appContext.getString(StringIds.dateWeekdayFormatJa), year, month, day, getWeekdayName(year, month, day));
			}

			String dateFormat = Settings.System.getString(appContext.getContentResolver(), "date_format");
			if (dateFormat == null)
			{
				return String.format(appContext.getString(StringIds.dateWeekdayFormatDefault), year, AppConstants.monthLabelsEn[month], day, getWeekdayName(year, month, day));
			}

			if (dateFormat.equals("MM-dd-yyyy"))
			{
				return String.format(appContext.getString(StringIds.dateWeekdayFormatMdy), year, AppConstants.monthLabelsEn[month], day, getWeekdayName(year, month, day));
			}

			if (dateFormat.equals("dd-MM-yyyy"))
			{
				return String.format(appContext.getString(StringIds.dateWeekdayFormatDmy), year, AppConstants.monthLabelsEn[month], day, getWeekdayName(year, month, day));
			}

			if (dateFormat.equals("yyyy-MM-dd"))
			{
				return String.format(appContext.getString(StringIds.dateWeekdayFormatYmd), year, AppConstants.monthLabelsEn[month], day, getWeekdayName(year, month, day));
			}

			return String.format(appContext.getString(StringIds.dateWeekdayFormatDefault), year, AppConstants.monthLabelsEn[month], day, getWeekdayName(year, month, day));
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * padded changes only the Japanese pattern; other languages choose the pattern from the system
	 * date format as formatDateWithWeekday does.
	 */
	public static String formatDateLocalized(int year, int month, int day, boolean padded)
	{
		try
		{
			if (isJapaneseLocale())
			{
				if (padded)
				{
					return String.format(appContext.getString(StringIds.dateFormatJaPadded), year, month, day);
				}

				return String.format(appContext.getString(StringIds.dateFormatJa), year, month, day);
			}

			String dateFormat = Settings.System.getString(appContext.getContentResolver(), "date_format");
			if (dateFormat == null)
			{
				return String.format(appContext.getString(StringIds.dateFormatDefault), year, AppConstants.monthLabelsEn[month], day);
			}

			if (dateFormat.equals("MM-dd-yyyy"))
			{
				return String.format(appContext.getString(StringIds.dateFormatMdy), year, AppConstants.monthLabelsEn[month], day);
			}

			if (dateFormat.equals("dd-MM-yyyy"))
			{
				return String.format(appContext.getString(StringIds.dateFormatDmy), year, AppConstants.monthLabelsEn[month], day);
			}

			if (dateFormat.equals("yyyy-MM-dd"))
			{
				return String.format(appContext.getString(StringIds.dateFormatYmd), year, AppConstants.monthLabelsEn[month], day);
			}

			return String.format(appContext.getString(StringIds.dateFormatDefault), year, AppConstants.monthLabelsEn[month], day);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static String formatMonthDayPadded(int month, int day)
	{
		return formatMonthDay(month, day, true);
	}

	/**
	 * Japanese writes month/day, padded "03/05" or plain "3/5"; other languages put the day first
	 * with the month label, for example "05" and the label for March.
	 */
	public static String formatMonthDay(int month, int day, boolean padded)
	{
		if (isJapaneseLocale())
		{
			if (padded)
			{
				return String.format("%02d/%02d", month, day);
			}

			return String.format("%d/%d", month, day);
		}
		else if (padded)
		{
			return String.format("%02d %s", day, AppConstants.monthLabelsEn[month]);
		}
		else
		{
			return String.format("%d %s", day, AppConstants.monthLabelsEn[month]);
		}
	}

	public static String formatMonthYearPadded(int year, int month)
	{
		try
		{
			return formatMonthYear(year, month, true);
		}
		catch (Exception e)
		{
			e.getMessage();
			return "";
		}
	}

	/**
	 * Japanese has a padded and a plain pattern. Russian takes the local month labels and every
	 * other language the English ones, both with the padded pattern.
	 */
	public static String formatMonthYear(int year, int month, boolean padded)
	{
		try
		{
			if (isJapaneseLocale())
			{
				if (padded)
				{
					return String.format(appContext.getString(StringIds.monthYearFormatPadded), year, month);
				}

				return String.format(appContext.getString(StringIds.monthYearFormat), year, month);
			}

			if (isLocaleLanguage("ru"))
			{
				return String.format(appContext.getString(StringIds.monthYearFormatPadded), year, AppConstants.monthLabelsLocal[month]);
			}

			return String.format(appContext.getString(StringIds.monthYearFormatPadded), year, AppConstants.monthLabelsEn[month]);
		}
		catch (Exception e)
		{
			e.getMessage();
			return "";
		}
	}

	public static String formatCountLabel(int count)
	{
		try
		{
			return String.format(appContext.getString(StringIds.countFormat), count);
		}
		catch (Exception e)
		{
			e.getMessage();
			return "";
		}
	}

	/**
	 * Status 0 gives the off text and status 1 the on text. Status 2 gives the on text when detail
	 * is 0; detail 1 gives the done text and any other detail the failed text, each followed by
	 * the local time. Every other status gives "". A null utcTimestamp throws before the status is
	 * looked at.
	 */
	public static String getSyncStatusText(Activity activity, String utcTimestamp, int status, int detail)
	{
		String localTimestamp = utcToLocalTimestamp(utcTimestamp);
		// Local timestamps longer than 12 characters become "yyyy/MM/dd HH:mm"; shorter ones show
		// dashes.
		String dateText = localTimestamp != null && localTimestamp.length() > 12
				? localTimestamp.substring(0, 4) + "/" + localTimestamp.substring(4, 6) + "/" + localTimestamp.substring(6, 8) + " "
				+ localTimestamp.substring(8, 10) + ":" + localTimestamp.substring(10, 12) : "----/--/-- --:--";
		if (status == 0)
		{
			return activity.getResources().getString(StringIds.syncStatusOff);
		}

		if (status != 1)
		{
			if (status != 2)
			{
				return "";
			}

			if (detail != 0)
			{
				int textId = detail == 1 ? StringIds.syncStatusDone : StringIds.syncStatusFailed;
				return activity.getResources().getString(textId) + "(" + dateText + ")";
			}
		}

		return activity.getResources().getString(StringIds.syncStatusOn);
	}

	/**
	 * Reads the 17-digit or 14-digit UTC form and writes it back in the default zone with the same
	 * pattern. For example "20240315093005" gives "20240315183005" at UTC+9. A value that cannot
	 * be parsed is returned unchanged.
	 */
	public static String utcToLocalTimestamp(String timestamp)
	{
		try
		{
			SimpleDateFormat format;
			if (timestamp.length() > 14)
			{
				format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			}
			else
			{
				format = new SimpleDateFormat("yyyyMMddHHmmss");
			}

			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = format.parse(timestamp);
			format.setTimeZone(TimeZone.getDefault());
			timestamp = format.format(date);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return timestamp;
	}

	/**
	 * Decodes through TextCodec; null when decoding fails.
	 */
	public static byte[] decodeToBytes(String text)
	{
		try
		{
			return TextCodec.decode(text);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Encodes through TextCodec; "" when encoding fails.
	 */
	public static String encodeToString(byte[] data)
	{
		try
		{
			return TextCodec.encode(data);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * URL-encodes as UTF-8; "" on failure.
	 */
	public static String urlEncode(String text)
	{
		try
		{
			return UrlEncodeUtil.encodeWithCharset(text, "UTF-8");
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static void showInfoDialog(Context context)
	{
		try
		{
			new AlertDialog.Builder(context).setTitle(context.getResources().getString(StringIds.infoDialogTitle))
					.setMessage(context.getResources().getString(StringIds.infoDialogMessage)).setPositiveButton("OK", null).show();
		}
		catch (Exception e)
		{
			e.getMessage();
		}
	}

	/**
	 * Japanese takes the first character of the full weekday name; Russian the short name plus
	 * "."; other languages the first three letters, so "Friday" gives "Fri". Names come from
	 * DateFormatSymbols of the default locale.
	 */
	public static String getWeekdayName(int year, int month, int day)
	{
		GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day);
		DateFormatSymbols symbols = new DateFormatSymbols();
		String weekday = symbols.getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)];
		if (isJapaneseLocale())
		{
			return weekday.substring(0, 1);
		}

		if (isLocaleLanguage("ru"))
		{
			return symbols.getShortWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)] + ".";
		}

		return weekday.substring(0, 3);
	}

	/**
	 * Same as getWeekdayName, except that other languages keep only one letter, so "Friday" gives
	 * "F".
	 */
	public static String getWeekdayShortName(int year, int month, int day)
	{
		GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day);
		DateFormatSymbols symbols = new DateFormatSymbols();
		String weekday = symbols.getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)];
		if (isJapaneseLocale())
		{
			return weekday.substring(0, 1);
		}

		if (isLocaleLanguage("ru"))
		{
			return symbols.getShortWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)] + ".";
		}

		return weekday.substring(0, 1);
	}

	/**
	 * Calendar's day of week for the date, 1 for Sunday to 7 for Saturday; month is counted from 1
	 * here.
	 */
	public static int getWeekdayNumber(int year, int month, int day)
	{
		return (new GregorianCalendar(year, month - 1, day)).get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Builds two yyyyMMdd strings, for example 2024, 3, 5 gives "20240305", and returns the first
	 * date minus the second in days. A failure gives -1, which is also the answer for "one day
	 * earlier".
	 */
	public static int daysBetweenYmd(int year, int month, int day, int otherYear, int otherMonth, int otherDay)
	{
		try
		{
			return daysBetweenDates(new SimpleDateFormat("yyyyMMdd")
					.parse(String.valueOf(year) + String.format("%02d", month) + String.format("%02d", day)),
					new SimpleDateFormat("yyyyMMdd")
					.parse(String.valueOf(otherYear) + String.format("%02d", otherMonth) + String.format("%02d", otherDay)));
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * The pattern "yyyymmdd" adds the slashes first; any other pattern means the inputs have them
	 * already. Any error gives -1.
	 */
	public static int dayDiffFromStrings(String pattern, String start, String end)
	{
		try
		{
			if (pattern.equals("yyyymmdd"))
			{
				start = start.substring(0, 4) + "/" + start.substring(4, 6) + "/" + start.substring(6, 8);
				end = end.substring(0, 4) + "/" + end.substring(4, 6) + "/" + end.substring(6, 8);
			}

			return (int) daysBetweenDateStrings("yyyy/mm/dd", start, end);
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	/**
	 * Months from otherDate to date, counted on the first of each month. Example: Jan 10 against
	 * Mar 20 steps Jan to Feb to Mar and gives -2; Mar against Jan steps back through Feb, Jan and
	 * Dec and gives 2; the same month gives 0.
	 */
	public static int monthsBetween(Date date, Date otherDate)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		Calendar otherCalendar = Calendar.getInstance();
		otherCalendar.setTime(otherDate);
		otherCalendar.set(Calendar.DAY_OF_MONTH, 1);
		int months;
		if (calendar.before(otherCalendar))
		{
			months = 0;

			while (calendar.before(otherCalendar))
			{
				calendar.add(Calendar.MONTH, 1);
				months--;
			}
		}
		else
		{
			months = -1;

			while (!calendar.before(otherCalendar))
			{
				calendar.add(Calendar.MONTH, -1);
				++months;
			}
		}

		return months;
	}

	/**
	 * Pads to "yyyyMMdd" and "HHmm", for example 20240230 and 930 give "202402300930", which is
	 * invalid because the day does not exist.
	 */
	public static boolean isInvalidDateTime(int yyyymmdd, int hhmm)
	{
		return isInvalidTimestamp(String.format("%08d", yyyymmdd) + String.format("%04d", hhmm));
	}

	/**
	 * A year that is not 4 digits is invalid. Otherwise the text is parsed and formatted again;
	 * the lenient parser rolls impossible values forward, for example Feb 30 to Mar 1, so a
	 * changed text means invalid input.
	 */
	public static boolean isInvalidDateTimeParts(int year, int month, int day, int hour, int minute)
	{
		boolean matches;

		try
		{
			if (String.valueOf(year).length() != 4)
			{
				return true;
			}

			String text = String.format("%04d%02d%02d%02d%02d", year, month, day, hour, minute);
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
			matches = text.equals(format.format(format.parse(text)));
		}
		catch (Exception e)
		{
			return true;
		}

		return !matches;
	}

	/**
	 * Same parse-and-format round trip on a ready 12-character "yyyyMMddHHmm" text; any other
	 * length is invalid.
	 */
	public static boolean isInvalidTimestamp(String text)
	{
		try
		{
			if (text.length() != 12)
			{
				return true;
			}

			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
			return !text.equals(format.format(format.parse(text)));
		}
		catch (Exception e)
		{
			return true;
		}
	}

	/**
	 * Checks appContext's configuration for the language code "ja"; false on error.
	 */
	public static boolean isJapaneseLocale()
	{
		try
		{
			return appContext.getResources().getConfiguration().locale.getLanguage().equals("ja");
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Same check on the given context instead of appContext.
	 */
	public static boolean isJapanese(Context context)
	{
		try
		{
			if (context.getResources().getConfiguration().locale.getLanguage().equals("ja"))
			{
				return true;
			}
		}
		catch (Exception e)
		{
		}

		return false;
	}

	/**
	 * Fills the two bracketed placeholders of the notice string with two other string resources.
	 */
	public static String buildNovopenText(Context context)
	{
		return context.getString(StringIds.novopenNotice).replace("[novopen_solution]", context.getString(StringIds.novopenSolution))
				.replace("[novopen_developer]", context.getString(StringIds.novopenDeveloper));
	}

	/**
	 * Draws an integer from min to max inclusive (note the order: max first), for example max 3
	 * and min 1 give 1 to 3. It tries at most three times to avoid the excluded value, so the
	 * excluded value can still come back.
	 */
	public static int randomInRange(int max, int min, int excluded)
	{
		int value = 1;
		for (int attempt = 0; attempt < 3; attempt++)
		{
			value = (int)Math.floor(Math.random() * (max - min + 1)) + min;
			if (value != excluded)
			{
				break;
			}
		}

		return value;
	}

	/**
	 * Shifts each code point from 12449 to 12531 down by 96 (12449 - 12353). Two other code points
	 * map to single fixed characters, and 12532 becomes two characters.
	 */
	public static String katakanaToHiragana(String text)
	{
		StringBuffer buffer = new StringBuffer(text);
		for (int i = 0; i < buffer.length(); i++)
		{
			int ch = buffer.charAt(i);
			char converted;
			if (ch >= 12449 && ch <= 12531)
			{
				converted = (char)(ch - 12449 + 12353);
			}
			else if (ch == 12533)
			{
				converted = '\u304b';
			}
			else if (ch == 12534)
			{
				converted = '\u3051';
			}
			else
			{
				if (ch == 12532)
				{
					buffer.setCharAt(i, '\u3046');
					// The index skips past the inserted second character, so the loop does not
					// look at it again.
					i++;
					buffer.insert(i, '\u309b');
				}
				continue;
			}

			buffer.setCharAt(i, converted);
		}

		return buffer.toString();
	}

	public static int getUnitOne()
	{
		return 1;
	}

	public static int getValueTwo()
	{
		return 2;
	}

	/**
	 * Goes through String.valueOf so the decimal text is rounded, not the binary double; 2.675
	 * with 2 digits gives 2.68. Locale.US keeps "." as the decimal mark for parseDouble. A null
	 * value throws.
	 */
	public static double roundDouble(int digits, Double value)
	{
		BigDecimal decimal = new BigDecimal(String.valueOf(value));
		return Double.parseDouble(String.format(Locale.US, "%.0" + digits + "f", decimal.setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue()));
	}

	/**
	 * Each of the four ASCII separators becomes "%" followed by a full-width character, so stored
	 * text cannot break the separator syntax; unescapeSpecialChars undoes it. None of the four
	 * characters is special in a regex, so replaceAll matches them literally.
	 */
	public static String escapeSpecialChars(String text)
	{
		return text.replaceAll(":", "%\uff1a").replaceAll(";", "%\uff1b").replaceAll(",", "%\uff0c").replaceAll("=", "%\uff1d");
	}

	public static String unescapeSpecialChars(String text)
	{
		return text.replaceAll("%\uff1a", ":").replaceAll("%\uff1b", ";").replaceAll("%\uff0c", ",").replaceAll("%\uff1d", "=");
	}

	/**
	 * Kinds 2 and 3 have labels; every other kind gives "".
	 */
	public static String getLabelByKind(int kind)
	{
		String label;
		if (kind != 2)
		{
			if (kind != 3)
			{
				label = "";
			}
			else
			{
				label = appContext.getResources().getString(StringIds.kind3Label);
			}
		}
		else
		{
			label = appContext.getResources().getString(StringIds.kind2Label);
		}

		return label;
	}

	/**
	 * Text longer than maxLength keeps maxLength - 1 characters and adds the suffix, for example
	 * "abcdef", 4 and "~" give "abc~". Null or empty gives "", and maxLength 0 on a long text
	 * throws.
	 */
	public static String truncateWithSuffix(String text, int maxLength, String suffix)
	{
		if (text != null && !text.equals(""))
		{
			if (text.length() <= maxLength)
			{
				return text;
			}

			return text.substring(0, maxLength - 1) + suffix;
		}

		return "";
	}

	public static String identity(String text)
	{
		return text;
	}

	/**
	 * One "*" per character; null or empty gives "".
	 */
	public static String maskString(String text)
	{
		String masked = "";
		if (text != null && !text.equals(""))
		{
			for (int i = 0; i < text.length(); ++i)
			{
				masked = masked + "*";
			}
		}

		return masked;
	}

	/**
	 * Appends to a comma list, quoting when asked: "" and "a" give "'a'", and "'a'" with "b" gives
	 * "'a','b'". The value is put in as it is, with nothing inside it escaped.
	 */
	public static String appendQuoted(String list, String value, boolean quoted)
	{
		if (list.equals(""))
		{
			if (quoted)
			{
				value = "'" + value + "'";
			}
		}
		else if (quoted)
		{
			value = list + ",'" + value + "'";
		}
		else
		{
			value = list + "," + value;
		}

		return value;
	}

	/**
	 * "L" in either case pads on the left, anything else on the right. Left: "5", 4, "ab" gives
	 * "ab5" and then "aab5", because the last copy is cut from its end to fit. Right: whole copies
	 * are added and the result is cut, so "5", 4, "ab" gives "5aba". A text longer than length is
	 * cut to length; empty padding throws.
	 */
	public static String padString(String text, String direction, int length, String padding)
	{
		if (padding == null || padding.length() == 0)
		{
			throw new IllegalArgumentException("\u633f\u5165\u3059\u308b\u6587\u5b57\u5217\u306e\u5024\u304c\u4e0d\u6b63\u3067\u3059\u3002addStr=" + padding);
		}

		String base = text == null ? "" : text;
		StringBuffer buffer = new StringBuffer(base);
		while (length > buffer.length())
		{
			if (direction.equalsIgnoreCase("l"))
			{
				int total = buffer.length() + padding.length();
				if (total > length)
				{
					String part = padding.substring(0, padding.length() - (total - length));
					buffer.insert(0, part);
					padding = part;
					continue;
				}

				buffer.insert(0, padding);
				continue;
			}

			buffer.append(padding);
		}

		if (buffer.length() == length)
		{
			return buffer.toString();
		}

		return buffer.toString().substring(0, length);
	}

	public static String padLeft(String text, int length, String padding)
	{
		return padString(text, "L", length, padding);
	}

	public static String padRight(String text, int length, String padding)
	{
		return padString(text, "R", length, padding);
	}

	/**
	 * Full-width digits move down by 65296 - 48 onto "0" to "9", and the full-width period becomes
	 * "."; all other characters stay.
	 */
	public static String fullWidthDigitsToHalf(String text)
	{
		StringBuffer buffer = new StringBuffer(text);

		for (int i = 0; i < buffer.length(); ++i)
		{
			char ch = buffer.charAt(i);
			if (ch >= '\uff10' && ch <= '\uff19')
			{
				buffer.setCharAt(i, (char)(ch - 65296 + 48));
			}

			if (ch == '\uff0e')
			{
				buffer.setCharAt(i, '.');
			}
		}

		return buffer.toString();
	}

	/**
	 * Opens the meta database, sets dataDirPath for the API level, and reads the storage setting.
	 * With setting 2 it answers false before opening anything more unless shared storage is
	 * mounted. Only then does it open the main database in that place; false on any exception.
	 */
	public static boolean openDatabases(Context context)
	{
		try
		{
			metaDb = (metaHelper = new MetaSettingHelper(context, "db_DiabetesSmartTool_meta", 7)).getWritableDatabase();
			dataDirPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getExternalDbDir(context, context.getPackageName()) : getSdDbDir(context.getPackageName());
			MetaSetting setting = new MetaSetting();
			setting.loadFromDb();
			String prefix = "";
			if (setting.getDataSaveKbn() == 2)
			{
				prefix = dataDirPath + "/";
				if (!isExternalStorageReady())
				{
					logError("OpenDataBase err. SD Unavailable..");
					return false;
				}
			}

			mainDb = (subHelper = new SubOpenHelper(context, "db_DiabetesSmartTool", 51, prefix)).getWritableDatabase();
			return true;
		}
		catch (Exception e)
		{
			logError("OpenDataBase err. msg=" + e.getMessage());
			return false;
		}
	}

	/**
	 * Opens the meta database only if no helper exists yet and closes it again only in that case.
	 * It runs initAllDatabases and, when needsRebuild was set during that run, overwrites and
	 * deletes every database file of the current storage place. Exceptions are dropped.
	 */
	public static void recreateDatabasesIfNeeded(Context context)
	{
		boolean openedHere = false;

		try
		{
			needsRebuild = false;
			if (metaHelper == null)
			{
				metaDb = (metaHelper = new MetaSettingHelper(context, "db_DiabetesSmartTool_meta", 7)).getWritableDatabase();
				openedHere = true;
			}

			initAllDatabases(context);
			if (needsRebuild)
			{
				MetaSetting setting = new MetaSetting();
				setting.loadFromDb();
				if (setting.getDataSaveKbn() == 2)
				{
					deleteSdDatabaseFiles();
				}
				else
				{
					deleteDatabaseFiles(context);
				}
			}

			if (openedHere)
			{
				metaDb.close();
				metaHelper.close();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Opens the main database through its own helper so that creation or upgrade runs, and resets
	 * the singletons of the other database helpers. Building each manager afterwards then opens
	 * its database fresh against the current files. Exceptions are rethrown to the caller.
	 */
	public static void initAllDatabases(Context context)
	{
		try
		{
			MetaSetting setting = new MetaSetting();
			setting.loadFromDb();
			String prefix = setting.getDataSaveKbn() == 2 ? dataDirPath + "/" : "";
			SQLiteOpenHelper helper = new SubOpenHelper(context, "db_DiabetesSmartTool", 51, prefix);
			SQLiteDatabase database = helper.getWritableDatabase();
			DbHelper.resetInstance();
			WeighDbHelper.resetInstance();
			KibunDatabaseHelper.closeInstance();
			CarboCountDbHelper.resetInstance();
			InsulinMasterDbHelper.clearInstance();
			DmDbHelper.resetInstance();
			new WalkDbManager(context);
			new MireNoRepository(context);
			new AnswerDatabase(context);
			new MenuDatabase(context);
			new DmRecordDao(context);
			new InsulinDBManager(context);
			new NfcAvailabilityChecker(context);
			System.gc();
			database.close();
			helper.close();
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * True when any network is active; this does not show that it reaches the internet.
	 */
	public static boolean isNetworkConnected(Context context)
	{
		try
		{
			return ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
		}
		catch (Exception e)
		{
			e.getMessage();
			return false;
		}
	}

	/**
	 * Restores from the legacy shared directory. It checks that the directory and the main
	 * database file exist and that the storage setting is 2, copies every file into dataDirPath,
	 * and then copies the seven databases into the app's internal directory. Last it switches the
	 * storage setting to 1. It returns a message for the user, "success", or the exception text.
	 */
	public static String restoreFromSd(Context context)
	{
		try
		{
			String legacyDbDir = "/storage/emulated/0/data/" + context.getPackageName() + "/databases";
			if (!ensureSdDatabasesDir(context.getPackageName()))
			{
				return context.getResources().getString(StringIds.sdDirMissing);
			}

			File[] files = new File(legacyDbDir).listFiles();
			if (files == null)
			{
				// The suffixes "_1" and "_2" tell a listing that failed apart from a directory
				// that is empty.
				return context.getResources().getString(StringIds.sdNoFiles) + "_1";
			}

			if (files.length < 1)
			{
				return context.getResources().getString(StringIds.sdNoFiles) + "_2";
			}

			boolean hasMainDb = false;
			for (File file : files)
			{
				if (file.getName().equals("db_DiabetesSmartTool"))
				{
					hasMainDb = true;
				}
			}

			if (!hasMainDb)
			{
				return context.getResources().getString(StringIds.sdMainDbMissing);
			}

			// Opens a new meta helper and replaces the shared handles with it, so later code works
			// on this connection.
			metaDb = (metaHelper = new MetaSettingHelper(context.getApplicationContext(), "db_DiabetesSmartTool_meta", 7)).getWritableDatabase();
			MetaSetting setting = new MetaSetting();
			setting.loadFromDb();
			if (setting.getDataSaveKbn() != 2)
			{
				return context.getResources().getString(StringIds.sdNotInUse);
			}

			int missingCount = 0;
			for (File file : files)
			{
				if (!file.exists())
				{
					missingCount++;
				}
				else
				{
					String targetPath = dataDirPath + "/" + file.getName();
					try (FileChannel source = (new FileInputStream(file)).getChannel();
							FileChannel target = (new FileOutputStream(targetPath)).getChannel())
					{
						source.transferTo(0L, source.size(), target);
					}
				}
			}

			if (missingCount != 0)
			{
				return context.getResources().getString(StringIds.sdCopyFailed);
			}

			if (!copyDatabaseFromSd(context, "db_DiabetesSmartTool"))
			{
				return context.getResources().getString(StringIds.sdRestoreFailed) + "(db_DiabetesSmartTool)";
			}

			if (!copyDatabaseFromSd(context, "WalkMeter.db"))
			{
				return context.getResources().getString(StringIds.sdRestoreFailed) + "(WalkMeter)";
			}

			if (!copyDatabaseFromSd(context, "WeighSth.db"))
			{
				return context.getResources().getString(StringIds.sdRestoreFailed) + "(WeighSth)";
			}

			if (!copyDatabaseFromSd(context, "KibunChk.db"))
			{
				return context.getResources().getString(StringIds.sdRestoreFailed) + "(KibunChk)";
			}

			if (!copyDatabaseFromSd(context, "CarboCount.db"))
			{
				return context.getResources().getString(StringIds.sdRestoreFailed) + "(CarboCount)";
			}

			if (!copyDatabaseFromSd(context, "insulinMaster.db"))
			{
				return context.getResources().getString(StringIds.sdRestoreFailed) + "(SMBGNoteBook)";
			}

			if (!copyDatabaseFromSd(context, "DMLifeChk.db"))
			{
				return context.getResources().getString(StringIds.sdRestoreFailed) + "(DMLifeChk)";
			}

			setting.setDataSaveKbn(1);
			setting.update(metaDb);
			Thread.sleep(500L);
			return "success";
		}
		catch (Exception e)
		{
			return e.getMessage();
		}
	}

	/**
	 * Checks the eight walk-meter display keys in a fixed order. The first, third, fourth, sixth
	 * or seventh key answers 1; the second or fifth answers 2; the eighth answers 2 only in an
	 * official build. No key set answers 0.
	 */
	public static int activityDisplayType(SharedPreferences prefs)
	{
		if (prefs.getInt("PrefActivityWalkmeterWalkwidgetDisp", 0) != 1)
		{
			if (prefs.getInt("PrefActivityWalkmeterFitbitDisp", 0) != 1)
			{
				if (prefs.getInt("PrefActivityWalkmeterGooglefitDisp", 0) == 1
						|| prefs.getInt("PrefActivityWalkmeterIXDADEXConnectDisp", 0) == 1)
				{
					return 1;
				}

				if (prefs.getInt("PrefActivityWalkmeterJawboneDisp", 0) != 1)
				{
					if (prefs.getInt("PrefActivityWalkmeterMediwalkDisp", 0) == 1
							|| prefs.getInt("PrefActivityWalkmeterI6HRCDisp", 0) == 1)
					{
						return 1;
					}

					if (!AppVariantChecker.isOfficialBuild() || prefs.getInt("PrefActivityWalkmeterTanitaDisp", 0) != 1)
					{
						return 0;
					}
				}
			}

			return 2;
		}

		return 1;
	}

	/**
	 * Mode 0 and any mode other than 1, 3 and 4 recompute the type from the keys. Mode 1 makes the
	 * second key the only one on and gives type 2. Mode 3 changes nothing. Mode 4 with enable
	 * makes the eighth key the only one on and gives 2; without enable it gives 0. The type is
	 * stored only when it differs.
	 */
	public static void applyActivitySetting(SharedPreferences prefs, int mode, boolean enable)
	{
		SharedPreferences.Editor editor = prefs.edit();
		int settingType;
		if (mode != 0)
		{
			if (mode != 1)
			{
				if (mode == 3)
				{
					return;
				}

				if (mode != 4)
				{
					settingType = activityDisplayType(prefs);
				}
				else if (!enable)
				{
					settingType = 0;
				}
				else
				{
					if (prefs.getInt("PrefActivityWalkmeterTanitaDisp", 0) != 1)
					{
						editor.putInt("PrefActivityWalkmeterWalkwidgetDisp", 0);
						editor.putInt("PrefActivityWalkmeterFitbitDisp", 0);
						editor.putInt("PrefActivityWalkmeterGooglefitDisp", 0);
						editor.putInt("PrefActivityWalkmeterIXDADEXConnectDisp", 0);
						editor.putInt("PrefActivityWalkmeterJawboneDisp", 0);
						editor.putInt("PrefActivityWalkmeterMediwalkDisp", 0);
						editor.putInt("PrefActivityWalkmeterI6HRCDisp", 0);
						editor.putInt("PrefActivityWalkmeterTanitaDisp", 1);
						editor.putInt("PrefActivityDisp", 1);
						editor.putInt("PrefActivityDisp2", 0);
						editor.commit();
					}

					settingType = 2;
				}
			}
			else
			{
				if (prefs.getInt("PrefActivityWalkmeterFitbitDisp", 0) != 1)
				{
					editor.putInt("PrefActivityWalkmeterWalkwidgetDisp", 0);
					editor.putInt("PrefActivityWalkmeterFitbitDisp", 1);
					editor.putInt("PrefActivityWalkmeterGooglefitDisp", 0);
					editor.putInt("PrefActivityWalkmeterIXDADEXConnectDisp", 0);
					editor.putInt("PrefActivityWalkmeterJawboneDisp", 0);
					editor.putInt("PrefActivityWalkmeterMediwalkDisp", 0);
					editor.putInt("PrefActivityWalkmeterI6HRCDisp", 0);
					editor.putInt("PrefActivityWalkmeterTanitaDisp", 0);
					editor.putInt("PrefActivityDisp", 1);
					editor.putInt("PrefActivityDisp2", 0);
					editor.commit();
				}

				settingType = 2;
			}
		}
		else
		{
			settingType = activityDisplayType(prefs);
		}

		if (prefs.getInt("PrefActivitySettingType", 0) != settingType)
		{
			editor.putInt("PrefActivitySettingType", settingType);
		}

		editor.apply();
	}

	/**
	 * Mode 4 turns the weight or blood-pressure display flag on and clears the linked rows of
	 * category 1 for weight or category 0 for blood pressure; any other mode turns the flag off.
	 * Both flags are written with apply.
	 */
	public static void applyTanitaSettings(SharedPreferences prefs, int weightMode, int bloodPressureMode)
	{
		SharedPreferences.Editor editor = prefs.edit();
		if (weightMode == 4)
		{
			editor.putInt("PrefVitalWeightTanitaDisp", 1);
			IxdadexTable.clearCollaboByCategory(mainDb, 1);
		}
		else
		{
			editor.putInt("PrefVitalWeightTanitaDisp", 0);
		}

		if (bloodPressureMode == 4)
		{
			editor.putInt("PrefVitalBloodPressureTanitaDisp", 1);
			IxdadexTable.clearCollaboByCategory(mainDb, 0);
		}
		else
		{
			editor.putInt("PrefVitalBloodPressureTanitaDisp", 0);
		}

		editor.apply();
	}

	public static void setAlarmActive(boolean active)
	{
		alarmActive = active;
	}

	/**
	 * Counts as ringing while the flag is set or either player is playing.
	 */
	public static boolean isAlarmRinging()
	{
		return alarmActive || medicineAlarmPlayer.isAlarming() || mealAlarmPlayer.isAlarming();
	}

	/**
	 * Whether a result of checkPermission/checkPermissionWithCode lets the job go on: 1 granted,
	 * 2 no runtime permissions below API 23, 4 not needed from API 29.
	 */
	public static boolean isGranted(int result)
	{
		return result == 1 || result == 2 || result == 4;
	}

	/**
	 * True only while both shared handles exist and are open.
	 */
	public static boolean isDataAvailable()
	{
		return mainDb != null && mainDb.isOpen() && metaDb != null && metaDb.isOpen();
	}

	/**
	 * PrefDisplayMode as the number the graphs and the server format use: 1 when on (the
	 * default), 2 when off.
	 */
	public static int getDisplayMode()
	{
		return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("PrefDisplayMode", true) ? 1 : 2;
	}

	/**
	 * Whether the user keeps a CSII (insulin pump) notebook: MetaSetting's CSII display setting 1.
	 */
	public static boolean isCsiiUser()
	{
		MetaSetting setting = new MetaSetting();
		setting.loadFromDb();
		return setting.getCsiiDispKbn() == 1;
	}

	/**
	 * Removes notification 201, the meter-data-received notice the BLE services post, once the
	 * user has been in the app (as the latest-value screen does).
	 */
	public static void cancelNotification(Context context)
	{
		try
		{
			((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(201);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Notification channel that the note screens set up on API 26 and later (callers check the
	 * level). acquire creates it when it is missing and answers whether this call created it; the
	 * screen that created it removes it again with release when it is destroyed.
	 */
	public static final String SCREEN_CHANNEL_ID = "Notification_chID_screen";

	/**
	 * Answers false when the manager is missing or the channel already exists, so only the caller
	 * that created the channel gets true. The channel is shown under the package name at low
	 * importance.
	 */
	public static boolean acquire(Context context)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null || manager.getNotificationChannel(SCREEN_CHANNEL_ID) != null)
		{
			return false;
		}
		manager.createNotificationChannel(new android.app.NotificationChannel(SCREEN_CHANNEL_ID,
				context.getPackageName(), NotificationManager.IMPORTANCE_LOW));
		return true;
	}

	/**
	 * Deletes the channel whoever created it.
	 */
	public static void release(Context context)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null)
		{
			manager.deleteNotificationChannel(SCREEN_CHANNEL_ID);
		}
	}

	// The voice clips need an audio output on this device.
	public static boolean isReadoutSupported(Context context)
	{
		return context != null && context.getSystemService(Context.AUDIO_SERVICE) != null;
	}

	// The voice clips are Japanese: read aloud also where the device's region is Japan.
	public static boolean isReadoutRegion(Context context)
	{
		try
		{
			return context.getResources().getConfiguration().locale.getCountry().equals("JP");
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Unpadded form of formatMonthDay.
	 */
	public static String formatMonthDay(int month, int day)
	{
		return formatMonthDay(month, day, false);
	}

	/**
	 * Header text of the input screens: the title of the bottom-navigation tab last selected
	 * (currentTabIndex 0-4), or "" when none is.
	 */
	public static String getHeaderTitle()
	{
		int[] titles = { StringIds.tabTitle1, StringIds.tabTitle2, StringIds.tabTitle3, StringIds.tabTitle4, StringIds.tabTitle5 };
		return (currentTabIndex >= 0 && currentTabIndex < titles.length) ? appContext.getString(titles[currentTabIndex]) : "";
	}

	/** Default of "PrefMealCameraMode": 1, the meal camera stays off until the user picks a mode. */
	public static int getDefaultMealCameraMode()
	{
		return 1;
	}

	/** Default of "PrefMealCameraMode2": 1, as for the first meal camera mode. */
	public static int getDefaultMealCameraMode2()
	{
		return 1;
	}

	/** Launcher app shortcuts (ShortcutManager) exist from API 25 on. */
	public static boolean isShortcutSupported()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
	}

	/** True while the user takes glucose data from the Libre sensor ("PrefGluLibreData"). */
	public static boolean isLibreMode()
	{
		return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("PrefGluLibreData", false);
	}

	/** Wide (tablet-sized) screens: smallest width of 600 dp or more. */
	public static boolean isWideLayout()
	{
		return appContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	/**
	 * Any screen whose smallest width is under 600 dp.
	 */
	public static boolean isPhoneLayout()
	{
		return !isWideLayout();
	}

	/** The start tutorial has been turned off by the user (TutorialActivity_AppStart's check box). */
	public static boolean isOnboardingDone(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_KEY_TUTORIAL_APPSTART_DISP", false);
	}

	/** Smartwatch features run only on a watch device. */
	public static boolean isWearEnabled(Context context)
	{
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH);
	}

	/** The stored password as the settings screen shows it: one mark per character. */
	public static String decodePassword(String password)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < password.length(); i++)
		{
			sb.append('*');
		}
		return sb.toString();
	}

	/** Tells the user that the device is offline. */
	public static void showOfflineNotice(Context context)
	{
		// Short toast with the offline text resource.
		android.widget.Toast.makeText(context, StringIds.offlineNotice, android.widget.Toast.LENGTH_SHORT).show();
	}

	/**
	 * Whether the cloud server's address may be changed on the demo server screen. Editions that
	 * run on their own fixed service (isRestrictedEnvironment) keep their server.
	 */
	public static boolean isCloudSettingAllowed(Context context)
	{
		return !isRestrictedEnvironment(context);
	}

	/**
	 * Drops the meta setting held in memory, so that the next read loads it from the meta
	 * database that has just been replaced.
	 */
	public static void clearMetaSetting(Context context)
	{
		metaSetting = null;
	}

	/**
	 * True while a photo input screen waits for the camera screen, so that a recreated input screen
	 * keeps the picture it holds.
	 */
	public static boolean returningFromCamera;

	/** Whether the last camera screen handed back a picture (AppState.takePicMealData). */
	public static boolean captureFlag;

	/**
	 * Lets the camera screen report directly whether a picture came back.
	 */
	public static void setCaptureFlag(boolean flag)
	{
		captureFlag = flag;
	}

	/**
	 * Locks a photo input screen to its current orientation, so that a turn while the camera or
	 * gallery is open does not rebuild it. Returns false where the platform refuses the lock (a
	 * translucent screen on Android 8.0); only a lock taken is released by releaseCamera.
	 */
	public static boolean shouldReleaseCamera(Activity activity)
	{
		try
		{
			activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * UNSPECIFIED hands the orientation back to the system, ending the lock that
	 * shouldReleaseCamera took.
	 */
	public static void releaseCamera(Activity activity)
	{
		try
		{
			activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
		catch (Exception e)
		{
			e.getMessage();
		}
	}

	/** Closing the meal camera: the shot stays in takePicMealData for the meal input screen. */
	public static void clearState(Activity activity)
	{
		captureFlag = takePicMealData != null;
	}

	/** Closing the memo camera: the shot becomes the memo's picture (pictureData). */
	public static void clearMemoState(Activity activity)
	{
		// The picture is moved and takePicMealData emptied, so a meal screen opened later does not
		// take the memo's shot.
		captureFlag = takePicMealData != null;
		if (captureFlag)
		{
			pictureData = takePicMealData;
			takePicMealData = null;
		}
	}

	/** Licence of the photo input screens' camera; only the licence server grants it. */
	public static boolean licensed;

	/** Connection to that licence server. */
	public static app.license.LicenseConnector connector = new app.license.LicenseConnector();

	/**
	 * Whether the user holds a paid plan. The app holds no purchase or billing service, so this
	 * answers unpaid.
	 */
	public static boolean isPremiumUser()
	{
		return false;
	}

	/** The dalvaRen account counts as linked once its login ID and password are stored. */
	public static boolean isLinked()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		return !prefs.getString("prefeSMBGLoginID", "").equals("") && !prefs.getString("prefeSMBGLoginPassword", "").equals("");
	}

	/** Whether a meter has been registered (a row in T_METER_DT). */
	public static boolean hasDeviceData()
	{
		// True only when the load succeeds and returns at least one row.
		java.util.ArrayList<app.db.MeterRecord> meters = new java.util.ArrayList<>();
		return new app.db.MeterRecord().loadAll(meters) && meters.size() > 0;
	}

	/**
	 * Whether the visit reminder's calendar sync (device calendar and Google Calendar) is off:
	 * the restricted editions, which also go without the app's notification channels, have none.
	 */
	public static boolean isSyncDisabled(Context context)
	{
		return isRestrictedEnvironment(context);
	}

	/** Whether this runtime can encode text as Shift_JIS (the CSV export falls back to ASCII when not). */
	public static boolean isSjisSupported()
	{
		try
		{
			return java.nio.charset.Charset.isSupported("Shift_JIS");
		}
		catch (Exception e)
		{
			return false;
		}
	}

	// ---- notebook graphs ----

	/** Whether the screen shows the night (dark) theme. */
	public static boolean isDarkTheme(Context context)
	{
		// Keeps only the night bits of uiMode and compares them with "yes".
		int night = context.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
		return night == android.content.res.Configuration.UI_MODE_NIGHT_YES;
	}

	/**
	 * Whether the daily graph's glucose alarm can notify: 1 when notifications are allowed, 2 when
	 * the permission has just been asked for (the answer comes to the activity's
	 * onRequestPermissionsResult with request code 110), 3 when the user has refused it before.
	 */
	public static int checkScheduleAlarm(Activity activity)
	{
		// Below API 33 no permission is needed, so the answer is 1. When the rationale should be
		// shown, it answers 3 without asking.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || androidx.core.content.ContextCompat.checkSelfPermission(activity,
				android.Manifest.permission.POST_NOTIFICATIONS) == android.content.pm.PackageManager.PERMISSION_GRANTED)
		{
			return 1;
		}
		if (activity.shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS))
		{
			return 3;
		}
		androidx.core.app.ActivityCompat.requestPermissions(activity,
				new String[] { android.Manifest.permission.POST_NOTIFICATIONS }, 110);
		return 2;
	}

	// --- USB and Bluetooth meters (GT1830, GT7510, GT7120, ble_*) ---

	/** Whether the shared storage that a database kept on the SD card needs is mounted. */
	public static boolean isSdCardMounted()
	{
		// Compares the storage state with MEDIA_MOUNTED, so a read-only mount answers false.
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
	}

	/**
	 * Whether a GT-7120 family meter's answer names a meter whose records this app takes: a serial
	 * number was read, and the product code is one whose record format the reader knows.
	 */
	public static boolean isOwnSerialNo(String serialNo, String productCode)
	{
		// Needs a non-empty serial number and one of the three product codes listed.
		return serialNo != null && serialNo.length() > 0
				&& ("GT7110".equals(productCode) || "GT7210".equals(productCode) || "GT7120".equals(productCode));
	}

	// ---- Meals and carbohydrates: values the meal screens hand to each other ----

	/** The carbohydrate calculator's food list (CarboCalActivity), reset when the calculator opens. */
	public static java.util.ArrayList<MealSummary> carboItems;

	/** Set before a food search opens: 1 from the meal entry, 2 from the carbohydrate calculator. */
	public static int keyInputMode;

	/** Set while the meal-nutrition search was opened from the meal entry. */
	public static boolean fromCalMealKeyInput;

	/** The food-list category last chosen (CTG_ID), -1 for none. */
	public static int selectedCategoryId = -1;

	/** Set before the past meal photo list opens; 1 when the meal entry picks from it. */
	public static int photoListMode;

	/**
	 * A food chosen in a search or recipe screen, for the meal entry (MealInput): 1 replaces the
	 * entry's calories and carbohydrate, any other type adds the food to its list.
	 */
	public static int foodInputType;
	/**
	 * Values of the chosen food, filled in before the meal entry reads them according to
	 * foodInputType.
	 */
	public static String pendingFoodName, pendingRecipeId;
	public static String pendingCalorie, pendingCarbo, pendingProtein, pendingLipid, pendingFiber, pendingSalt, pendingSugar;
	public static String pendingVitaminA, pendingVitaminD, pendingVitaminE, pendingVitaminB1, pendingVitaminB2, pendingVitaminB6;
	public static String pendingVitaminB12, pendingVitaminC, pendingPotassium, pendingCalcium, pendingMagnesium, pendingIron;

	/** A past meal picked from the photo list; its photo goes to takePicMealData. -1 means no value. */
	public static int pastCalorie, pastMealType;
	public static double pastCarbo, pastProtein, pastLipid, pastFiber, pastSalt, pastExtCarbo, pastSugar;
	public static double pastVitaminA, pastVitaminD, pastVitaminE, pastVitaminB1, pastVitaminB2, pastVitaminB6;
	public static double pastVitaminB12, pastVitaminC, pastPotassium, pastCalcium, pastMagnesium, pastIron;
	public static boolean pastHasComment;
	public static String pastComment;

	/**
	 * The result of delete is not checked.
	 */
	public static void deleteImageFile(java.io.File file)
	{
		file.delete();
	}

	/** The WeCheck and TaraTsek editions keep no meal reminders (as MainMeal hides its reminder rows). */
	public static boolean isReminderDisabled()
	{
		return FeatureGateOne.ConnectivityChecker.isConnected() || app.integrity.PackageChecker.isTrustedBuild();
	}

	/** No edition of this build enters a meal as carbohydrate alone. */
	public static boolean isCarboOnly()
	{
		return false;
	}

	// ---- vitals and walking ----

	/** Opens the shared databases for a screen started on its own, before anything else has opened them. */
	public static void initAppState()
	{
		// Opens the databases only if either handle is missing. openDatabases can fail and its
		// result is not kept, so callers check isDataAvailable afterwards.
		if (mainDb == null || metaDb == null)
		{
			openDatabases(appContext);
		}
	}

	/** The editions with the glucose notebook (the DiabetesSmartTool packages) can lay glucose over the vital graphs. */
	public static boolean isGluModeAvailable()
	{
		return isStagingBuild();
	}

	/** The restricted editions offer the glucose overlay only while the glucose control mode is on. */
	public static boolean isPermittedMode()
	{
		return isRestrictedBuild();
	}

	// ---- medicine note, clinical exams and self-checks ----

	/** The year as the year lists head it: "2025年" in Japanese, "2025" elsewhere. */
	public static String formatYearLabel(int year)
	{
		// The Japanese form adds the year suffix from resources; other languages show the plain
		// number.
		return isJapaneseLocale() ? year + appContext.getString(StringIds.yearSuffix) : String.valueOf(year);
	}

	/** Whether each dose row of the medicine note also names its dose time (morning, noon ...). */
	public static boolean isDosingTimeVisible()
	{
		return true;
	}

	/** The vision test's pictures, numbered 1 to 8. */
	public static int pictureResId(int number)
	{
		int[] pictures = { DrawableIds.eyeCheckPic1, DrawableIds.eyeCheckPic2, DrawableIds.eyeCheckPic3, DrawableIds.eyeCheckPic4,
				DrawableIds.eyeCheckPic5, DrawableIds.eyeCheckPic6, DrawableIds.eyeCheckPic7, DrawableIds.eyeCheckPic8 };
		// Numbers 1 to 8 map to indexes 0 to 7; 0 or 9 throws ArrayIndexOutOfBoundsException.
		return pictures[number - 1];
	}

	/** Whether Bluetooth is on, which the foot photo menu asks before it opens the camera. */
	public static boolean isBluetoothReady()
	{
		// False when the device has no Bluetooth adapter at all.
		android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	// ---- NFC devices ----

	/** What the NFC attach screen read and saved last: the received-data and clock-setting screens show and use it. */
	public static app.device.PedometerData receivedData;

	/** Set when the user asks to attach an NFC device; the attach screen only runs while it is set. */
	public static boolean nfcAttachRequested;

	/** Cleared with nfcAttachRequested when the attach screen closes. */
	public static boolean nfcBusy;

	/** Minutes of the session timeout, set as the NFC menu opens. */
	public static int sessionTimeout;

	/** Whether this phone has NFC. */
	public static boolean isNfcAvailable()
	{
		return appContext.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_NFC);
	}

	/** Where the NFC devices are not read: while a debugger is attached to the app. */
	public static boolean isBlockedEnvironment(Context context)
	{
		return android.os.Debug.isDebuggerConnected();
	}

	/** Whether the phone is rooted: an su binary on one of the system's paths. */
	public static boolean isRootedDevice(Context context)
	{
		// Looks for a file named "su" in each of the four directories and answers true at the
		// first one found.
		for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/system/sbin/", "/su/bin/"})
		{
			if (new java.io.File(dir + "su").exists())
			{
				return true;
			}
		}
		return false;
	}

	/** How to hold a NovoPen to the phone, shown on the NovoPen scan screen. */
	public static String getScanInfoText(Context context)
	{
		return context.getString(StringIds.novopen_scan_info);
	}

	// ---- notebook, the rest (DM notebook, PDF output, old notebook screens) ----

	/** Whether the device has a calendar that the PDF export's schedule option reads (GluPdfOut). */
	public static boolean isPdfSupported()
	{
		// True when a content provider answers to the calendar authority.
		return appContext.getPackageManager().resolveContentProvider(android.provider.CalendarContract.AUTHORITY, 0) != null;
	}

	/** Whether the app may read that calendar. */
	public static boolean isPdfAllowed()
	{
		return androidx.core.content.ContextCompat.checkSelfPermission(appContext,
				android.Manifest.permission.READ_CALENDAR) == android.content.pm.PackageManager.PERMISSION_GRANTED;
	}

	/** Whether a reading that is not deleted is already saved at this minute (GT-7510 over BLE skips it). */
	public static boolean isDuplicateRecord(int year, int month, int day, int hour, int minute)
	{
		// The five parts are bound as string arguments, and try-with-resources closes the cursor.
		// COUNT(*) always gives one row, so moveToFirst only fails if the query itself cannot run.
		try (android.database.Cursor c = mainDb.rawQuery("SELECT COUNT(*) FROM T_SMBG_DT WHERE MEAS_YEAR = ? AND MEAS_MONTH = ?"
				+ " AND MEAS_DAY = ? AND MEAS_HOUR = ? AND MEAS_MINUTE = ? AND DELETE_FLG = 0", new String[] {String.valueOf(year),
				String.valueOf(month), String.valueOf(day), String.valueOf(hour), String.valueOf(minute)}))
		{
			return c.moveToFirst() && c.getInt(0) > 0;
		}
	}

	/** The meal that the past meal photo list opens in MealPhotoInfo (its T_MEAL_DT id). */
	public static int recordId;

	/** Width to height of the meal photo frame in MealPhotoInfo: the camera's 4:3. */
	public static final DisplayRatio displayRatio = new DisplayRatio(4, 3);

	/**
	 * Fixed width-to-height pair; both values are final, so the shared instance cannot change.
	 */
	public static class DisplayRatio
	{
		private final int ratioWidth;
		private final int ratioHeight;

		public DisplayRatio(int ratioWidth, int ratioHeight)
		{
			this.ratioWidth = ratioWidth;
			this.ratioHeight = ratioHeight;
		}

		public int getRatioWidth()
		{
			return ratioWidth;
		}

		public int getRatioHeight()
		{
			return ratioHeight;
		}
	}

	/** The day of the meal last shown in MealPhotoInfo, beside selectedHour and selectedMinute. */
	public static int selectedYear, selectedMonth, selectedDay;

	/**
	 * Keeps the day of the meal shown last, next to selectedHour and selectedMinute.
	 */
	public static void setSelectedDate(int year, int month, int day)
	{
		selectedYear = year;
		selectedMonth = month;
		selectedDay = day;
	}

	/**
	 * Whether the cloud account's service has been taken up: the login check accepted it
	 * ("prefeSMBGAuth" 2) or it predates that check ("prefeSMBGAuthOldFlg"), as dalvaRen.Main reads it.
	 */
	public static boolean isCloudOptionJoined()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		return prefs.getInt("prefeSMBGAuth", 0) == 2 || prefs.getBoolean("prefeSMBGAuthOldFlg", false);
	}
}
