/*
 * Receiver that rebuilds background work from an app context. It does not check the intent action,
 * so every broadcast it gets runs the same sequence. It opens the meta database into AppState,
 * enqueues a one-time MainAlarmWorker, then starts the BLE service and, when enabled, the
 * BluetoothSPP service. After that it schedules the background douki alarm, restarts the Google
 * Fit sync service, schedules PelriFenAlarm and sets up app shortcuts. Each Bluetooth start has
 * its own try, so its failure does not stop later steps, while any other exception skips the rest
 * and is only logged.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import app.db.MetaSettingHelper;
import app.pelrifen.PelriFenAlarm;
import app.meter2.ServiceController;
import app.shortcut.AppShortcutSetup;
import glucose.AppLog;

import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.GoogleFitSyncBroadcastReceiver;
import jp.co.zendenor.android.DiabetesSmartToolCore.blcon.BlconReceiver;
import jp.co.zendenor.android.DiabetesSmartToolCore.blcon.BluetoothSPP;
import jp.co.zendenor.android.DiabetesSmartToolCore.ble.BluetoothLeService;

public class StartReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppState.logError("StartReceiver onReceive");
		Log.d("StartReceiver", "onReceive");
		try{
			BluetoothLeService.logDebug("StartReceiver onReceive");
			// Unlike BaseActivity.openDatabase, a new meta helper is always created here, and no
			// main database is opened.
			AppState.metaHelper = new MetaSettingHelper(context.getApplicationContext(), "db_DiabetesSmartTool_meta", 7);
			AppState.metaDb = AppState.metaHelper.getWritableDatabase();
			Log.d("StartReceiver", "SQLitedbMeta: ");
			// The SD database directory is used on every Android version, with no Q check.
			AppState.dataDirPath = AppState.getSdDbDir(context.getPackageName());
			Log.d("StartReceiver", "gSDDatabasePath: ");

			// The same name, Init_default, goes into the input data under KeyWorkName and onto the
			// request as its tag.
			Data inputData = new Data.Builder().putString("KeyWorkName","Init_default").build();
			OneTimeWorkRequest DcwWork = new OneTimeWorkRequest.Builder(MainAlarmWorker.class)
					.setInputData(inputData).addTag("Init_default").build();
			AlarmScheduler.log("[StartReceiver.onReceive] "
								+ "OneTimeWorkRequest: \"" + "Init_default" + "\"");
			WorkManager.getInstance(context).enqueue(DcwWork);
			Log.d("StartReceiver", "MainAlarmManager mAlarmManager.Init_default(arg0)");
			AppState.logError("StartReceiver WorkManager getInstance");



			// A failure starting the BLE service is logged, and the SPP and alarm steps still run.
			try{
				BluetoothLeService.logDebug("leService開始startService(start_receiver)...");
				Log.d("StartReceiver", "BleService開始: ");
				AppLog.log("startService(start_receiver)...");
				ServiceController.startBleService(context);
				Log.d("StartReceiver", "BleService開始: startBluetoothLeService");
			}catch(Exception e){
				BluetoothLeService.logDebug("leService開始startService(start_receiver)ERR"+e.getMessage());
				AppLog.log("startService(start_receiver)ERR"+e.getMessage());
			}

			try{
				int sdkVersion=Build.VERSION.SDK_INT;
				BluetoothSPP.log("onReceive_BluetoothSPPService開始");
				Log.d("StartReceiver", "BluetoothSPPService開始: ");
				// The SPP service starts only when BlconReceiver.isBlconEnabled reports the
				// setting on; otherwise it is just logged.
				if(BlconReceiver.isBlconEnabled(context)){
					BluetoothSPP.log("startService(start_receiver)...設定で血圧計・体組成計がOnになっているか");
					Log.d("StartReceiver", "BluetoothSPPService開始: BlconReceiver.IsBlcon");
					final Intent intentSer = new Intent(context, BluetoothSPP.class);
					// From Android 8 (O) a service started from the background must use
					// startForegroundService; older versions use startService.
					if(sdkVersion>=Build.VERSION_CODES.O){
						Log.d("StartReceiver", "BluetoothSPPService開始: アプリ終了時にBluetoothが機能しない不具合対応");
						BluetoothSPP.log("Build.VERSION_CODES.O");
						context.startForegroundService(intentSer);
						Log.d("StartReceiver", "BluetoothSPPService開始: startForegroundService");
					}else {
						context.startService(intentSer);
						Log.d("StartReceiver", "BluetoothSPPService開始: startService");
					}
				}else {
					BluetoothSPP.log("onReceive_設定で血圧計・体組成計がOFF");
					Log.d("StartReceiver", "BluetoothSPPService開始: onReceive_設定で血圧計・体組成計がOFF");
				}
			}catch (Exception e){
				BluetoothSPP.log("startService(start_receiver)...err"+e.getMessage());
				Log.d("StartReceiver", "BluetoothSPPService開始: catch (Exception e)"+e.getMessage());
				e.getMessage();
			};

			//同期用AlarmManagerの実施
			if(AppState.isSmbgAutoSyncEnabled(context)) {
				// The background variant is always used here; the PrefDouki choice made in
				// BaseActivity.onStop is not consulted.
				AppState.setDoukiAlarmBg(context);
				Log.d("StartReceiver", "同期用AlarmManagerの実施: setDoukiAlarmManagerBG");
			}
			// As in BaseActivity, this requires a signed-in Google account and
			// ComFunc.CheckGoogleFitSyncStart to pass.
			if((GoogleSignIn.getLastSignedInAccount(context) != null) &&
					(ComFunc.CheckGoogleFitSyncStart(context))){
				// On Android 7 (N) and above the service is stopped first so that StartService
				// begins a fresh run.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					GoogleFitSyncBroadcastReceiver.StopService(context);
				}
				GoogleFitSyncBroadcastReceiver.StartService(context);
				Log.d("StartReceiver", "GoogleFit 同期用AlarmManagerの実施: GoogleFitSyncBroadcastReceiver ");
			}

			//チャレンジ食後120の実施
			PelriFenAlarm.scheduleAlarm(context);
			Log.d("StartReceiver", "チャレンジ食後120の実施: setAlarmManager - Final end");

			//アプリショートカット設定
			AppShortcutSetup.setupFirstShortcuts(context);
			Log.d("StartReceiver", "アプリショートカット設定: FirstSettingAppShortcuts - Total end (StartReceiver)");
		}catch (Exception e){
			BluetoothSPP.log("StartReceiver err"+e.getMessage());
			AppState.logError("StartReceiver err. "+e.getMessage());
			Log.d("StartReceiver", "catch (Exception e): " + e.getMessage());
		}
	}
}
