/*
 * Serves as the app's start-up splash screen: it prepares storage and databases, starts background
 * services, alarms and music, and then, after a 1.5 second delay, forwards to one of several next
 * screens and finishes. onCreate sets the splash image and calls initDatabases, and then calls
 * initApp unless a storage permission answer is still pending. The storageReady flag is shared by
 * all of these steps: initDatabases sets it first, every storage or database error path clears it,
 * and proceedToNextScreen does nothing while it is false. The retry, reset and permission dialogs
 * run initDatabases or handleCheckResult again before navigating. On tablets with a network
 * connection, CheckIpTask posts to a server and stores the answer in a private preferences file.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import app.meal.MenuDatabase;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.db.MedicalFacility;
import app.db.MetaSetting;
import app.db.MetaSettingHelper;
import app.db.SubOpenHelper;

import app.sync.WalkDbManager;
import app.ble2.BluetoothServiceHelper;
import app.meter2.ServiceController;
import app.modes.AppVariantChecker;
import app.integrity.PackageChecker;
import esmbp.ActivityChecker;
import FeatureGateOne.ConnectivityChecker;
import device.FeatureFlags;
import glucose.AppLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EventInputSelect;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluInput;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainMeal;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG;
import jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.SettingActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.blcon.BlconReceiver;
import jp.co.zendenor.android.DiabetesSmartToolCore.blcon.BluetoothSPP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * メイン
 *
 */
public class MainActivity2 extends AppCompatActivity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

	/**
	 * Receives every event passed through onTouchEvent; of the listener callbacks, only
	 * onDoubleTap has an effect.
	 */
	GestureDetector gestureDetector;

	/**
	 * Assigned in initDatabases after the meta database opens; handleDbError reads it to decide
	 * whether the external storage permission dialog applies (save kind 2).
	 */
	private MetaSetting ms = null;
	/**
	 * Kept so that later callbacks (permission results, handleCheckResult) can pass the creation
	 * bundle on to initApp and restoreSession.
	 */
	private Bundle savedInstanceState = null;
	/**
	 * Gate for navigation: initDatabases sets it to true first, and any storage, permission or
	 * database failure sets it back to false.
	 */
	private boolean storageReady = false;

    /**
     * Assigned on the worker thread in copyMenuDatabase.
     */
    private MenuDatabase dbm;

	// 外部ストレージの読み込み＆書き込み権限
	private static String[] perStr = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Only assigned in onCreate's tablet branch, which is also the only place CheckIpTask is
	 * started, so onPostExecute writes to this file.
	 */
	private SharedPreferences spLocation;

	/**
	 * Reassigned by every dialog method, so it holds the most recently built dialog.
	 */
	private AlertDialog.Builder builder;

	/**
	 * 外部ストレージエラーダイアログの表示
	 */
	private void showRetryDialog()
	{
		// Captured so the button lambdas can call this activity's private handlers.
		MainActivity2 act = this;
		// Not cancelable, so the user must choose: Retry runs initDatabases again and navigates,
		// Cancel finishes, and the neutral button opens the reset confirmation.
		builder = AlertDialogFactory.createAlertDialog(this)
				.setTitle(getResources().getString(R.string.External_storage_error))
				.setMessage(getResources().getString(R.string.LABELS_KEY_Der9010w00MP_4_0))
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.Der9010w00MP_4_0_Retry0),
						(dialog, which) -> act.onRetryAccepted(dialog, which))
				.setNegativeButton(
						getResources().getString(R.string.Der9010w00MP_4_0_Cancel0),
						(dialog, which) -> act.onRetryCancelled(dialog, which))
				.setNeutralButton(
						getResources().getString(R.string.Der9010w00MP_4_0_Initialize0),
						(dialog, which) -> act.onResetNeutral(dialog, which));
		builder.show();

    }

	/**
	 * Each branch posts a Runnable on a Handler for the current thread, runs it 1500 ms later to
	 * start the next activity, and then finishes. When storageReady is false it returns at once,
	 * so the splash stays behind whatever error dialog is open.
	 */
	private void proceedToNextScreen() {
		if (!storageReady) {
            return;
        }
        // Special activity variant: goes to a BP main screen in another package, opened by class
        // name.
        if (ActivityChecker.isSpecialActivity()) {
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClassName(MainActivity2.this, "jp.co.zendenor.android.SmarteSMBPJPN.BP.MainActivity");
                    MainActivity2.this.startActivity(intent);
                    MainActivity2.this.overridePendingTransition(AnimIds.enter, AnimIds.exit);
                    MainActivity2.this.finish();
                }
            };
            handler.postDelayed(r, 1500);
        } else if (AppState.isRestrictedEnvironment(this)) {
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    if (PreferenceManager.getDefaultSharedPreferences(MainActivity2.this).getBoolean("PrefDemoSmartOneHealthLoginCancel", false) == false) {
                        intent = new Intent();
                        intent.setClassName(MainActivity2.this, "jp.co.zendenor.android.smart_one_health_core.User.ServiceinfoActivity");
                        MainActivity2.this.overridePendingTransition(AnimIds.enter, AnimIds.exit);
                        MainActivity2.this.startActivity(intent);
                    } else {
                        intent = new Intent();
                        intent.setClassName(MainActivity2.this, "jp.co.zendenor.android.smart_one_health_core.YD.MainActivity");
                        MainActivity2.this.startActivity(intent);
                        MainActivity2.this.overridePendingTransition(AnimIds.enter, AnimIds.exit);
                    }
                    MainActivity2.this.finish();
                }
            };
            handler.postDelayed(r, 1500);
		} else {
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    // doubleTapRegion is 1 only if onDoubleTap saw a double tap in the marked part
                    // of the icon before this delay ran out. In that case SettingMain opens in a
                    // new task with DISP_KBN 3 and the top view disabled. Otherwise MainSMBG
                    // opens.
                    if(doubleTapRegion == 1) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        MainApplication.setTopViewEnabled(false);
                        intent.putExtra("DISP_KBN", 3);
                        intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingMain");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MainActivity2.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(MainActivity2.this, MainSMBG.class);
                        MainActivity2.this.startActivity(intent);
                        MainActivity2.this.overridePendingTransition(AnimIds.enter, AnimIds.exit);
                    }
                    MainActivity2.this.finish();

                    // finish() does not end this Runnable, so the display counter is still reset
                    // afterwards; commit writes synchronously.
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity2.this);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putInt("PrefTopViewDispCnt", 0);
                    edit.commit();
                }
            };
            handler.postDelayed(r, 1500);
        }
	}

	/**
	 * Runs once read and write storage permissions are granted. restoreFromSd returns either
	 * "success" or a message that is shown as a toast. On success the database setup runs again,
	 * and old databases are deleted, alarms re-armed and navigation started only if that setup
	 * left storageReady true.
	 */
	private void handleCheckResult() {
		String result = AppState.restoreFromSd(this);
		if (result.equals("success")) {
			initDatabases();
			if (storageReady) {
				AppState.deleteOldDatabases(this);
				restoreSession(savedInstanceState);
				proceedToNextScreen();
			}
		} else {
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			storageReady = false;
		}
	}

	/**
	 * Three results: null when the device has no adapter, otherwise the adapter's enabled state.
	 * initApp treats null the same as disabled.
	 */
	private Boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return (adapter == null) ? null : adapter.isEnabled();
    }

	/**
	 * Runs on the worker thread started by initApp. If the menu database already has categories it
	 * returns, so the import only happens while the category count is zero. Only the first entry
	 * of the asset archive is extracted into the files directory. Each non-empty line of that file
	 * is then passed to dbm.execute as a separate command. Exceptions are printed and ignored.
	 */
	private void copyMenuDatabase() {
		try {
			dbm = new MenuDatabase(this);
			if (dbm.countCategories() != 0) {
				return;
			}
			InputStream in = this.getResources().getAssets().open("menu_db.zip", AssetManager.ACCESS_STREAMING);
			try (ZipInputStream istream = new ZipInputStream(in)) {
			ZipEntry zipEntry = istream.getNextEntry();
			// An archive with no entries leaves the menu database as it is.
			if (zipEntry == null) return;
			File outFile = new File(this.getFilesDir().toString(), zipEntry.getName());
			try {
				// Both paths are made canonical and the entry's path must begin with the files
				// directory. For example, an entry named "../x" resolves above that directory,
				// throws, and the method returns without writing anything.
				validateZipEntryPath(outFile, this.getFilesDir().toString());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			String outPath = outFile.getCanonicalPath();
			FileOutputStream fos = new FileOutputStream(outPath, false);
			int length;
			byte[] buffer = new byte[1024];
			// read returns -1 at the end of the current entry, so this loop copies exactly one
			// entry.
			while ((length = istream.read(buffer, 0, 1024)) > -1) {
				fos.write(buffer, 0, length);
			}
			fos.close();
			istream.closeEntry();
			// The file is read line by line. Each line goes to execute on its own, so a command
			// must fit on a single line.
			try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(outPath)))) {
			String command;
			while ((command = br.readLine()) != null) {
				if (!command.equals("")) {
					dbm.execute(command);
				}
			}
			}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only called on API 33 and above. It navigates at once if notifications are already granted,
	 * or if the system says a rationale should be shown (the user has declined before). Otherwise
	 * it asks with request code 160, and onRequestPermissionsResult navigates for 160 whatever the
	 * answer.
	 */
	private void requestNotificationPermission() {
		int result = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);
		boolean denied = shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
		if (result == PackageManager.PERMISSION_GRANTED || denied) {
			proceedToNextScreen();
		} else {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.POST_NOTIFICATIONS },
					160);
		}
	}

	/**
	 * getCanonicalPath resolves ".." segments and symbolic links before the prefix comparison.
	 */
	private void validateZipEntryPath(File file, String intendedDir) throws Exception {
		String cIntendedDir = new File(intendedDir).getCanonicalPath();
		String cFilePath = file.getCanonicalPath();
		if (!cFilePath.startsWith(cIntendedDir)) {
			throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", cFilePath));
		}
	}

	/**
	 * Does nothing when ready is false. storageDir is either "" or the external data directory
	 * ending in "/". It opens the main database at version 51 and stores both the helper and the
	 * writable handle in AppState. After that it only checks that a WalkDbManager can be built;
	 * the instance is discarded.
	 */
	private void openMainDatabase(boolean ready, String storageDir) {
		if (!ready) {
			return;
		}
		AppState.subHelper = new SubOpenHelper(getApplicationContext(), "db_DiabetesSmartTool", 51, storageDir);
		AppState.mainDb = AppState.subHelper.getWritableDatabase();

		// 最大5回まで再試行する
		String errMsg = "";
		int flg = 1;
		// i is incremented before the check, so attempts run with i = 1 to 5, 100 ms apart. The
		// loop stops early once flg becomes 0; after five failures flg is still 1.
		for (int i = 0; flg != 0 && ++i <= 5; ) {
			try {
				WalkDbManager walkDbManager = new WalkDbManager(this);
				flg = 0;
			} catch (Exception e) {
				errMsg = e.getMessage();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
		}
		// The message from the last failed attempt is appended to the error text, and clearing
		// storageReady blocks navigation.
		if (flg != 0) {
			builder = AlertDialogFactory.createAlertDialog(this)
					.setTitle(R.string.Applicationkosh_title)
					.setMessage(this.getResources().getString(R.string.ErrorMessage_001) + errMsg)
					.setPositiveButton(R.string.btn_title_ok, null);
			builder.show();
			storageReady = false;
		}
	}

	/**
	 * Joins the entries as key=value pairs separated by "&", in HashMap iteration order, with both
	 * sides URL-encoded as UTF-8. For example, {CHECK_CODE=in} becomes "CHECK_CODE=in", and a
	 * space would be encoded as "+".
	 */
	private String buildQueryString(HashMap<String, String> params) throws UnsupportedEncodingException {
		StringBuilder queryBuilder = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (first) {
				first = false;
			} else {
				queryBuilder.append("&");
			}
			queryBuilder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
			queryBuilder.append("=");
			queryBuilder.append(URLEncoder.encode(param.getValue(), "UTF-8"));
		}
		return queryBuilder.toString();
	}

	/**
	 * Saves data save kind 1 to the meta database. initDatabases only takes the external branch
	 * for kind 2, so the following call opens the main database with an empty directory. The local
	 * ms hides the field; initDatabases reloads the field itself.
	 */
	private void onResetAccepted(DialogInterface dialog, int which) {
		MetaSetting ms = new MetaSetting();
		ms.loadFromDb();
		ms.setDataSaveKbn(1);
		ms.update(AppState.metaDb);
		initDatabases();
		proceedToNextScreen();
	}

	/**
	 * Declining the reset closes the splash without navigating.
	 */
	private void onResetCancelled(DialogInterface dialog, int which) {
		finish();
	}

	/**
	 * Runs the whole database setup again; if storage is still not ready, the retry dialog appears
	 * again.
	 */
	private void onRetryAccepted(DialogInterface dialog, int which) {
		initDatabases();
		proceedToNextScreen();
	}

	private void onRetryCancelled(DialogInterface dialog, int which) {
		finish();
	}

	/**
	 * The neutral (Initialize) button only leads to the reset confirmation; nothing changes until
	 * that dialog's OK is pressed.
	 */
	private void onResetNeutral(DialogInterface dialog, int which) {
		showResetConfirmDialog();
	}

	/**
	 * OK handler for the storage permission dialog in handleDbError. If both permissions are
	 * already granted it restores straight away; otherwise it asks for both with request code 122,
	 * and the answer arrives in onRequestPermissionsResult.
	 */
	private void onStoragePermissionRetry(DialogInterface dialog, int which) {
		int chk_w = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int chk_r = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
		if (chk_w == PackageManager.PERMISSION_GRANTED && chk_r == PackageManager.PERMISSION_GRANTED) {
			handleCheckResult();
		} else {
			ActivityCompat.requestPermissions(this, perStr, 122);
		}
	}

	/**
	 * Called from onCreate when no permission answer is pending, or from the request 120 result.
	 * It updates the header, imports the menu on a worker thread, prepares music and alarms, and
	 * starts Bluetooth services that are not running. It then either routes to a START_MODE screen
	 * or continues to the notification prompt and the delayed navigation.
	 */
	private void initApp(Bundle savedInstanceState) {
		updateHeader();

		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
                    // Cleared camera size lists are presumably rebuilt by code that reads them
                    // later.
                    AppState.cameraSizesType1 = null;
					AppState.cameraSizesType0 = null;
                    if (!ActivityChecker.isSpecialActivity()) {
                        copyMenuDatabase();
                    }
                }
			}).start();
		} catch (Exception e) { }

		startBackgroundMusic();

		new AlarmScheduler().initDefault(this);

		try {
		    final int SDK_INT = Build.VERSION.SDK_INT;

			// The BLE service is started only if none of the three listed names is among the
			// running services. From API 29 on: an enabled adapter starts it normally; a disabled
			// adapter with a saved BleMacAddress starts it as a foreground service; with neither,
			// nothing starts. Older versions always start it.
			if (!isServiceRunning("jp.co.zendenor.android.DiabetesSmartToolCore.ble.BluetoothLeService")
				&& !isServiceRunning("jp.co.zendenor.android.DiabetesSmartToolCore.ble_gt7510.BluetoothLeService")
				&& !isServiceRunning("jp.co.array.android.DiabetesSmartToolCore.ble_onyx.")) {
				AppLog.log("startService(main_activity2)...");
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				if (SDK_INT >= Build.VERSION_CODES.Q) {
					Boolean btStatus = isBluetoothEnabled();

					// Bluetooth有効時
					if (btStatus != null && btStatus) {
						ServiceController.startBleService(this);
					} else if (pref.getString("BleMacAddress", "").length() > 0) {
						// Bluetooth無効時
						Log.d("ComFuncBle", "stopBluetoothLeService().startForegroundService()");
						Intent intent = ServiceController.buildBleServiceIntent(this);
						startForegroundService(intent);
					}
				} else {
					// Android9以前の場合
					ServiceController.startBleService(this);
				}
			}
			// The walk meter service needs a saved WalkMeterMacAddress, and the helper is checked
			// again before starting so no second instance is launched.
			if (!isServiceRunning("jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC.BluetoothLeReceiver")) {
				AppLog.log("startWalkMeterService(main_activity2)...");
				if (PreferenceManager.getDefaultSharedPreferences(this).getString("WalkMeterMacAddress", "").length() > 0) {
					if (!BluetoothServiceHelper.Companion.isBluetoothLeServiceRunning(this)) {
						BluetoothServiceHelper.Companion.startBluetoothLeService(this);
					}
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}

		try {
		    final int SDK_INT = Build.VERSION.SDK_INT;

			// Runs only when BLCON is enabled and the SPP service is not already running. It uses
			// startForegroundService on API 26 and above and startService below that.
			if(BlconReceiver.isBlconEnabled(this)) {
				BluetoothSPP.log("startService_main2 BluetoothSPPService開始:"+BlconReceiver.isServiceRunning(this, "jp.co.zendenor.android.DiabetesSmartToolCore.blcon.BluetoothSPP"));
				if (!isServiceRunning("jp.co.zendenor.android.DiabetesSmartToolCore.blcon.BluetoothSPP")) {
					Intent i = new Intent(this, BluetoothSPP.class);
					BluetoothSPP.log("startService_main2 startService-----------");

					if (SDK_INT >= Build.VERSION_CODES.O) { // Android8以上
						startForegroundService(i);
					} else {
						startService(i);
					}
				}
			}
		} catch (Exception e) {
			BluetoothSPP.log("startService_main2 _ERR:"+e.getMessage());
			e.getMessage();
		}

		AppState.setDoukiAlarm(this);

		AlarmScheduler.setMealAlarm(this);

		// START_MODE routing only happens on a fresh start (no saved state, or an empty one).
		// Modes 11 to 14 each set AppState.startScreenMode and, except 13, startSubMode 21; for
		// example, 13 opens SettingActivity with screen mode 14. Each mode finishes and returns,
		// so neither the notification prompt nor the delayed navigation runs. With no extras,
		// getExtras() is null and the exception is ignored. A missing key reads as 0, which
		// matches no mode.
		if(savedInstanceState == null || savedInstanceState.isEmpty()) {
			try {
				int startMode = getIntent().getExtras().getInt("START_MODE");
				if (startMode == 11) {
					Intent intent = new Intent(this, EventInputSelect.class);
					AppState.startScreenMode = 11;
					AppState.startSubMode = 21;
					startActivityForResult(intent, 0);
					finish();
					return;
				} else if (startMode == 12) {
					Intent intent = new Intent(this, MainMeal.class);
					AppState.startScreenMode = 12;
					AppState.startSubMode = 21;
					intent.putExtra("DISP_MODE", 21);
					intent.putExtra("QUICK_MODE", true);
					startActivityForResult(intent, 0);
					finish();
					return;
				} else if (startMode == 13) {
					Intent intent = new Intent(this, SettingActivity.class);
					AppState.startScreenMode = 14;
					startActivityForResult(intent, 0);
					finish();
					return;
				} else if (startMode == 14) {
					Intent intent = new Intent(this, GluInput.class);
					AppState.startScreenMode = 12;
					AppState.startSubMode = 21;
					startActivityForResult(intent, 0);
					finish();
					return;
				}
			} catch (Exception e) { }
		}

		// TIRAMISU is API 33, where posting notifications needs a runtime permission.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			requestNotificationPermission();
		} else {
			proceedToNextScreen();
		}
	}

	/**
	 * storageReady is set to true first, and each failure path below clears it. The meta database
	 * (version 7) opens before MetaSetting is loaded. The external directory is chosen by API
	 * level and always stored in AppState.dataDirPath. subDir is then reset to "" and only becomes
	 * that path again for save kind 2 with permission granted.
	 */
	private void initDatabases() {
		try {
			storageReady = true;
			AppState.metaHelper = new MetaSettingHelper(getApplicationContext(), "db_DiabetesSmartTool_meta", 7);
			AppState.metaDb = AppState.metaHelper.getWritableDatabase();
			boolean dbReady = true;

			String subDir;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				subDir = AppState.getExternalDbDir(this, getPackageName());
			} else {
				subDir = AppState.getSdDbDir(getPackageName());
			}
			AppState.dataDirPath = subDir;

			ms = new MetaSetting();
			ms.loadFromDb();
			subDir = "";

			// Save kind 2 means external storage. Without write permission, permissionPending is
			// set and the method returns before the main database opens, so onCreate skips initApp
			// until the request 120 result arrives.
			if (ms.getDataSaveKbn() == 2) {
				int result = AppState.checkPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
				if (AppState.isGranted(result)) {
					subDir = AppState.dataDirPath + "/";
					// Permission is granted but storage is not usable: the retry dialog is shown
					// and the main database is not opened.
					if (!AppState.isExternalStorageReady()) {
						showRetryDialog();
						storageReady = false;
						dbReady = false;
					}
				} else {
					permissionPending = true;
					return;
				}
			}

			openMainDatabase(dbReady, subDir);
		} catch (Exception e) {
			// Any exception, including one from opening a database, goes to handleDbError with its
			// message.
			handleDbError(e.getMessage());
		}
	}

	/**
	 * Picks a dialog from the error. If the connectivity or install check fails, it shows the
	 * generic error dialog and returns. If the message is neither of the two known cannot-open
	 * messages, it shows the generic dialog. If it is one of them and the save kind is 2, it shows
	 * the permission dialog that leads to onStoragePermissionRetry. With a known message and any
	 * other save kind, no dialog appears. storageReady ends up false on every path.
	 */
	private void handleDbError(String errMessage) {
		try {
			String expectedMsg1 = "Cannot open database '/storage/emulated/0/Android/data/" + getPackageName()
					+ "/files/data/" + getPackageName() + "/databases/db_DiabetesSmartTool': Directory /storage/emulated/0/Android/data/"
					+ getPackageName() + "/files/data/" + getPackageName() + "/databases doesn't exist";
			if (!ConnectivityChecker.isAvailable(this) || !ActivityChecker.isInstalled(this)) {
				builder = AlertDialogFactory.createAlertDialog(this)
						.setTitle(R.string.Applicationkosh_title)
						.setMessage(this.getResources().getString(R.string.ErrorMessage_001) + errMessage)
						.setPositiveButton(R.string.btn_title_ok, null);
				builder.show();
				storageReady = false;
				return;
			} else if (!expectedMsg1.equals(errMessage) && !"unknown error (code 14 SQLITE_CANTOPEN): Could not open database".equals(errMessage)) {
				builder = AlertDialogFactory.createAlertDialog(this)
						.setTitle(R.string.Applicationkosh_title)
						.setMessage(this.getResources().getString(R.string.ErrorMessage_001) + errMessage)
						.setPositiveButton(R.string.btn_title_ok, null);
				builder.show();
			} else if (ms.getDataSaveKbn() == 2) {
				MainActivity2 act = this;
				builder = AlertDialogFactory.createAlertDialog(this)
						.setTitle(R.string.Applicationkosh_title)
						.setMessage(R.string.External_storage_permission)
						.setPositiveButton(R.string.btn_title_ok,
								(dialog, which) -> act.onStoragePermissionRetry(dialog, which));
				builder.show();
			}
			storageReady = false;
		} catch (Exception e1) {
			e1.getMessage();
		}
	}

	/**
	 * Builds a looping MediaPlayer on a worker thread and stores it in AppState.mediaPlayer. It is
	 * not started here. The field is set to null first, so readers see null until creation
	 * finishes. The application context is preferred over the activity.
	 */
	private void startBackgroundMusic() {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					AppState.mediaPlayer = null;
					Context ctx = AppState.appContext;
					if (ctx == null) ctx = MainActivity2.this;
					AppState.mediaPlayer = MediaPlayer.create(ctx, ResourceIds2.bgm);
					AppState.mediaPlayer.setLooping(true);
				}
			}).start();
		} catch (Exception e) {}
	}

	/**
	 * Confirmation for switching data storage: OK saves save kind 1 and retries, Cancel finishes
	 * the activity.
	 */
	private void showResetConfirmDialog() {
		MainActivity2 act = this;
		builder = AlertDialogFactory.createAlertDialog(this)
				.setTitle(getResources().getString(R.string.LABELS_KEY_Der1800w02EC_1_0))
				.setMessage(getResources().getString(R.string.LABELS_KEY_Der1800w02EC_2_0))
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.Der1800w02EC_OK_BTL0),
						(dialog, which) -> act.onResetAccepted(dialog, which))
				.setNegativeButton(
						getResources().getString(R.string.Der1800w02EC_CANCEL_BTL0),
						(dialog, which) -> act.onResetCancelled(dialog, which));
		builder.show();
	}

	/**
	 * True while the external storage permission answer is outstanding; while it is set, onCreate
	 * does not run initApp.
	 */
	private boolean permissionPending = false;
	/**
	 * 0 by default; onDoubleTap sets it to 1, and proceedToNextScreen's default branch then opens
	 * the settings screen.
	 */
	private int doubleTapRegion = 0;

	/**
	 * The bundle is not used. It repeats initApp's alarm setup: default alarms, the douki alarm
	 * and the meal alarm.
	 */
	public void restoreSession(Bundle savedInstanceState) {
        new AlarmScheduler().initDefault(this);

		AppState.setDoukiAlarm(this);

		AlarmScheduler.setMealAlarm(this);
	}

	/**
	 * Matches the exact class name against each running service's component class. A name that
	 * matches no class, such as a bare package prefix, returns false.
	 */
	public boolean isServiceRunning(String serviceName) {
		boolean result = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		//呼び出し時の引数には、取得サービス数の最大値を指定する。
		List<ActivityManager.RunningServiceInfo> listServiceInfo = am.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < listServiceInfo.size(); i++)
		{
			String serviceFullName = listServiceInfo.get(i).service.getClassName();

			if ( serviceFullName.equals( serviceName ) ) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * The order matters. The splash image is set before the database work, and initDatabases must
	 * run before initApp, because initApp's navigation depends on storageReady and is skipped
	 * while the permission answer is pending.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;

		// Marks the app as started but not yet resumed, as seen by code that reads these AppState
		// flags.
		AppState.activityResumed = false;
		AppState.appStarted = true;	

		setContentView(LayoutIds.main2);

		gestureDetector = new GestureDetector(this, this);

		builder = AlertDialogFactory.createAlertDialog(this);

		if(AppState.appContext == null) AppState.appContext = getApplicationContext();

		// The first match wins: tablet, then special activity, then the trusted image. The trusted
		// image applies for a trusted build, or for a build that is not official, has the feature
		// flag off and is an eng build; && binds tighter than ||.
		if (ConnectivityChecker.isTablet()) {
			((ImageView) findViewById(R.id.icon)).setImageResource(DrawableIds.splashTablet);
		} else if (ActivityChecker.isSpecialActivity()) {
			((ImageView) findViewById(R.id.icon)).setImageResource(DrawableIds.splashSpecial);
		} else if (PackageChecker.isTrustedBuild()
				|| !AppVariantChecker.isOfficialBuild() && !FeatureFlags.isFeatureEnabled() && AppState.isEngBuild()) {
			((ImageView) findViewById(R.id.icon)).setImageResource(DrawableIds.splashTrusted);
		} else {
			((ImageView) findViewById(R.id.icon)).setImageResource(DrawableIds.splashDefault);
		}
		AppState.appContext = getApplicationContext();

		initDatabases();

		if(!permissionPending) {
			initApp(savedInstanceState);
		}

		// The IP check only runs on tablets whose active network is both available and connected.
		if(ConnectivityChecker.isTablet()) {
			spLocation = getSharedPreferences("SP_LOCATION_KEY", Context.MODE_PRIVATE);
			NetworkInfo networkInfo = ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			boolean isConnected = networkInfo != null && networkInfo.isAvailable() &&
					networkInfo.isConnected();
			Log.e("CONNECTION", isConnected + "");
			if(isConnected)
				new CheckIpTask().execute();
		}
	}

	/**
	 * doInBackground posts the form "CHECK_CODE=in" and returns the response body, or "" after any
	 * I/O error. onPostExecute saves "ok"/"true" only when both fields match. Any other values
	 * save "ng"/"false". An empty or invalid body throws JSONException, so nothing is saved.
	 */
	public class CheckIpTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... strings) {
			String url = "https://api-server.example/web_api/smart/checkip";

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("CHECK_CODE", "in");

			String current = "";
			URL cUrl;
			// Create the urlConnection
			HttpURLConnection urlConnection = null;

			try {
				String requestString = buildQueryString(params);
				byte[] postData = requestString.getBytes(StandardCharsets.UTF_8);
				int postDataLength = postData.length;

				cUrl = new URL(url);
				urlConnection = (HttpURLConnection) cUrl.openConnection();
				urlConnection.setDoOutput( true );
				// Redirects are not followed, so a 3xx reply is read as it stands.
				urlConnection.setInstanceFollowRedirects(false);
				urlConnection.setRequestMethod( "POST" );
				urlConnection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
				urlConnection.setRequestProperty( "charset", "utf-8");
				// Content-Length is the byte count of the UTF-8 encoded body, not its character
				// count.
				urlConnection.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
				urlConnection.setUseCaches( false);

				DataOutputStream wr = new DataOutputStream( urlConnection.getOutputStream());
				wr.write(postData);
				wr.close();

				Log.e("DataOutputStream", "SUCCESS");

				InputStream inputStream = urlConnection.getInputStream();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				// Reads one character at a time with the reader's default charset, adding each to
				// current; the whole body so far is printed after every character.
				int data = inputStreamReader.read();
				while (data != -1) {
					char ch = (char) data;
					data = inputStreamReader.read();
					current += ch;
					System.out.print(current);
				}
				Log.e("CURRENT: ", current);
			} catch (MalformedURLException e) {
				Log.e("MalformedURLException", e.getMessage());
			} catch (SocketTimeoutException e) {
				Log.e("SocketTimeoutException", e.getMessage());
			} catch (IOException e) {
				Log.e("IOException", e.getMessage());
			} finally {
				Log.e("FINALLY", "urlConnection.disconnect()");
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			return current;
		}

		@Override
		protected void onPostExecute(String data) {
			Log.e("data", data);
			try {
				JSONObject jsonObject = new JSONObject(data);
				String result = jsonObject.getString("result");
				String success = jsonObject.getString("success");
				Log.e("result", result);
				Log.e("success", success);

				SharedPreferences.Editor editor = spLocation.edit();

				// Both fields must match exactly; for example, success "True" counts as a failure
				// and stores "ng"/"false".
				if(result.equals("ok") && success.equals("true")) {
					Log.e("CONDITION", "SUCCESS");
					editor.putString("SP_CHECKCODE_RESULT_KEY", "ok");
					editor.putString("SP_CHECKCODE_SUCCESS_KEY", "true");
				} else {
					Log.e("CONDITION", "FAIL");
					editor.putString("SP_CHECKCODE_RESULT_KEY", "ng");
					editor.putString("SP_CHECKCODE_SUCCESS_KEY", "false");
				}
				editor.apply();

				// Reading the values back right after apply() returns them from memory, so these
				// logs show the new values.
				Log.e("SP_RESULT", spLocation.getString("SP_CHECKCODE_RESULT_KEY", "ng"));
				Log.e("SP_SUCCESS", spLocation.getString("SP_CHECKCODE_SUCCESS_KEY", "false"));

			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("JSONException", e.getMessage());
			}
		}

	}

	/**
	 * Request 120 resumes the setup that initDatabases deferred. storageReady is still true from
	 * that call, the main database opens in the external directory unless storage is not ready,
	 * and initApp runs. A denial only clears the flag, so the splash stays. Request 122 needs both
	 * perStr permissions before restoring. Request 160 always navigates.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			if(120 == requestCode) {
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					permissionPending = false;
					boolean dbReady = true;

					String subDir = AppState.dataDirPath + "/";
					if(!AppState.isExternalStorageReady()) {
						showRetryDialog();
						storageReady = false;
						dbReady = false;
					}
					openMainDatabase(dbReady, subDir);
					initApp(savedInstanceState);
				} else {
					permissionPending = false;
				}
			} else if(122 == requestCode) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					handleCheckResult();
				}
			} else if(160 == requestCode) {
				proceedToNextScreen();
			}
		} catch(Exception e) {
			e.getMessage();
		}
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	/**
	 * Checks whether the double tap fell in the band between 1/6 and 5/6 of the icon's width and
	 * between 1/5 and 2/5 of its height. For example, a 600x1000 icon gives w=100 and h=200, so x
	 * must be in (100,500) and y in (200,400). The division is done on ints, and the touch
	 * coordinates are compared with the icon's size, not its position. The flag is never reset to
	 * 0.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		ImageView icon = (ImageView)findViewById(R.id.icon);
		float w = (icon.getRight() - icon.getLeft())/6;
		float h = (icon.getBottom() - icon.getTop())/5;
		if(w < x && x < w * 5 && h < y && y < h * 2) {
			doubleTapRegion = 1;
		}

		return false;
	}

	/**
	 * This and the other listener callbacks not used by this screen do nothing and return false.
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	/**
	 * Passes each event to the detector so onDoubleTap can fire, and returns false whatever the
	 * detector reports.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		this.gestureDetector.onTouchEvent(event);
		return false;
	}
	
	/** ヘッダ更新
	 */
	public void updateHeader()
	{
		// Without a facility, nothing changes. Logo flag 0 means text only: an empty name hides
		// both views, otherwise the logo becomes INVISIBLE (it keeps its space) and the name is
		// shown. Any other flag swaps in the facility splash image, shows the logo (with its
		// bitmap when one exists) and shows the name if it is not empty. Exceptions are ignored.
		try {
			MedicalFacility fd = new MedicalFacility();
			if (fd.hasFacility()) {
				if (fd.getLogoFlag() == 0) {//0の時はテキストのみロゴ無し
					if (fd.getFacilitiesName().length() == 0) {
						((ImageView) findViewById(R.id.facility_logo)).setVisibility(View.GONE);
						((TextView) findViewById(R.id.facility_name)).setVisibility(View.GONE);
					} else {
						((ImageView) findViewById(R.id.facility_logo)).setVisibility(View.INVISIBLE);
						((TextView) findViewById(R.id.facility_name)).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.facility_name)).setText(fd.getFacilitiesNameWithNewlines());
					}
				} else {
					if (ConnectivityChecker.isTablet()) {
						((ImageView) findViewById(R.id.icon)).setImageResource(DrawableIds.splashTabletFacility);
					} else {
						((ImageView) findViewById(R.id.icon)).setImageResource(DrawableIds.splashFacility);
					}
					((ImageView) findViewById(R.id.facility_logo)).setVisibility(View.VISIBLE);
					Bitmap logoBitmap = fd.getLogoBitmap();
					if (logoBitmap != null) {
						((ImageView) findViewById(R.id.facility_logo)).setImageBitmap(logoBitmap);
					}
					if (fd.getFacilitiesName().length() == 0) {
						((TextView) findViewById(R.id.facility_name)).setVisibility(View.GONE);
					} else {
						((TextView) findViewById(R.id.facility_name)).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.facility_name)).setText(fd.getFacilitiesNameWithNewlines());
					}
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}
}
