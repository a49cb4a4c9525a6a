/*
 * Base activity that other screens extend so that shared app state is ready on every create and
 * resume: the process context, package name, meta database and main database in AppState, plus
 * Google Fit sync when an account is signed in. It also tracks a douki run through default
 * SharedPreferences keys (PrefDoukiNow, PrefDoukiCancel, PrefDoukiPID, PrefDouki). The static
 * writers below set these keys, and onResume reads them to show progress dialog 11 or 12. While a
 * dialog is shown, a background thread polls PrefDoukiNow every 100 ms until it clears or onStop
 * sets mOnStopFlg. The static writers use whatever preferences object onResume or waitDoukiNow
 * last stored in shareP.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.db.MetaSetting;
import app.db.MetaSettingHelper;
import app.db.SubOpenHelper;
import app.sync.WalkDbManager;
import state2.SharedState;

import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.GoogleFitSynchronize;

public class BaseActivity extends Activity {

	// 同期中のサービス通信を行うスレッドの終了を通知するためのフラグ
	private boolean mDoukiNowFlg;
	/**
	 * Set in onStop and cleared in onResume; each polling thread checks it between 100 ms sleeps,
	 * and the dismiss handlers skip their follow-up work while it is set.
	 */
	private boolean mOnStopFlg;
	/**
	 * A subclass sets this through setDoukiUnavailableFlg to make onResume skip all douki dialog
	 * and alarm handling.
	 */
	private boolean mDoukiUnavailableFlg;

	protected final int SCROLL_ACTIVITY_HEIGHT = 854;

	/**
	 * Read in onCreate and onResume; only while true does a landscape screen get FLAG_FULLSCREEN,
	 * and nothing here ever clears that flag once it is added.
	 */
	protected boolean mFullScreenFlg = true;

	/**
	 * Shared by dialogs 11 and 12; onCreateDialog builds it and onPrepareDialog re-points it when
	 * a managed dialog is reused, so the handlers dismiss the one most recently shown.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Reused by both database dialogs, each of which replaces it with a fresh builder.
	 */
	private AlertDialog.Builder alertDialogBuilder;

	/**
	 * Static so that startDoukiManual, endDoukiManual and setDoukiFlg can reach it without an
	 * activity; it is assigned only in onResume and waitDoukiNow.
	 */
	private static SharedPreferences shareP;

	/**
	 * mutate() gives this view its own drawable state, so the repeat tile mode does not spread to
	 * other views sharing the bitmap; a missing or non-bitmap background is left unchanged.
	 */
	public static void fixBackgroundRepeat(View view) {
		Drawable bg = view.getBackground();
		if ( bg != null ) {
			if ( bg instanceof BitmapDrawable ) {
				BitmapDrawable bmp = (BitmapDrawable) bg;
				bmp.mutate();
				bmp.setTileModeXY( Shader.TileMode.REPEAT, Shader.TileMode.REPEAT );
			}
		}
	}

	/**
	 * Non-cancelable prompt: OK stores save kind 1 and reopens the databases, so with kind 1
	 * openDatabase uses an empty directory prefix; Cancel finishes the activity.
	 */
	protected void ShowDBReNewDialog(){

		alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(getResources().getString(StringIds.dbRenewTitle));

		alertDialogBuilder.setMessage(getResources().getString(StringIds.dbRenewMessage));

		alertDialogBuilder.setCancelable(false);

		alertDialogBuilder.setPositiveButton(
				getResources().getString(StringIds.dbRenewOk),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						MetaSetting wMeta = new MetaSetting();

						wMeta.loadFromDb();

						wMeta.setDataSaveKbn(1);

						// The setting must be persisted first, because openDatabase reloads it
						// from the database to choose the directory.
						wMeta.update(AppState.metaDb);

						openDatabase();
					}
				});

		alertDialogBuilder.setNegativeButton(
				getResources().getString(StringIds.dbRenewCancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		alertDialogBuilder.show();

	}

	/**
	 * Shown by openDatabase when save kind 2 finds external storage not ready; Retry runs
	 * openDatabase again, which can bring this dialog back, and Cancel finishes the activity.
	 */
	protected void ShowSDDBErrDialog(){

		alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setTitle(getResources().getString(StringIds.sddbErrTitle));

		alertDialogBuilder.setMessage(getResources().getString(StringIds.sddbErrMessage));

		alertDialogBuilder.setCancelable(false);

		alertDialogBuilder.setPositiveButton(
				getResources().getString(StringIds.sddbErrRetry),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openDatabase();
					}
				});

		alertDialogBuilder.setNegativeButton(
				getResources().getString(StringIds.sddbErrCancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		alertDialogBuilder.show();
	}

	/**
	 * Uses Display.getHeight, which can leave out system decorations, whereas getDisplayWidth uses
	 * getRealSize for the full display, so the two values may describe different areas.
	 */
	@SuppressWarnings("deprecation")
	protected int getDisplayHeight() {
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		final Display display = wm.getDefaultDisplay();

		return display.getHeight();
	}

	@SuppressWarnings("deprecation")
	protected int getDisplayWidth() {
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		final Display display = wm.getDefaultDisplay();

		final Point displaySize = new Point();
		display.getRealSize(displaySize);

		return displaySize.x;
	}

	/**
	 * Metrics for the application area; getRealMetrics below reports the whole physical display
	 * instead.
	 */
	protected DisplayMetrics getMetrics() {

		Display display = getWindowManager().getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();

		display.getMetrics(metrics);

		return metrics;
	}

	protected DisplayMetrics getRealMetrics() {

		Display display = getWindowManager().getDefaultDisplay();

		DisplayMetrics metrics = new DisplayMetrics();

		display.getRealMetrics(metrics);

		return metrics;
	}

	protected void setDoukiUnavailableFlg(boolean unavailableFlg){

		mDoukiUnavailableFlg = unavailableFlg;
	}

	/**
	 * Landscape full screen is applied before any content is set, then shared state is filled,
	 * then the databases are opened if needed, and finally Google Fit sync starts.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE) {

			if(mFullScreenFlg) {
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}

		// Only the first activity in a process fills the shared context and package name; later
		// activities keep the existing values.
		if(AppState.appContext == null){
			AppState.appContext = getApplicationContext();
			AppConstants.packageName = AppState.appContext.getPackageName();
		}

		// If any one of the four shared database handles is missing, openDatabase runs again and
		// refreshes all of them.
		if(AppState.metaDb == null
				|| AppState.metaHelper== null
				|| AppState.mainDb == null
				|| AppState.subHelper== null) {

			openDatabase();
		}

		if(AppState.appContext == null){
			AppState.appContext = getApplicationContext();
			AppConstants.packageName = AppState.appContext.getPackageName();
		}

		// The window's root view, so a tiled bitmap background on the whole window gets repeat
		// mode.
		View root = (View) findViewById(
				android.R.id.content
				).getRootView();

		fixBackgroundRepeat(root);

		RunGoogleFitSync();
	}

	/**
	 * Runs only when a Google account is signed in and ComFunc.CheckGoogleFitSyncStart passes. The
	 * singleton is obtained with that account before BuildSync is called with mode 1.
	 */
	private void RunGoogleFitSync(){
		GoogleSignInAccount SignAccount = GoogleSignIn.getLastSignedInAccount(this);

		if((SignAccount != null ) && (ComFunc.CheckGoogleFitSyncStart(this))) {

			GoogleFitSynchronize Sync = GoogleFitSynchronize.getInstance(SignAccount);

			GoogleFitSynchronize.BuildSync(this,1);
		}
	}

	/**
	 * Id 11 is cancelable: cancelling stores PrefDoukiCancel true, then waits through
	 * waitDoukiNow. Id 12 is a plain spinner. Any other id goes to Activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch(id) {
			// 同期中ダイアログ（キャンセル可）
			case 11:
			{
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle(getString(StringIds.doukiTitle));
				progressDialog.setMessage(getString(StringIds.doukiWaitMessage));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

						AppState.logError("AllBaseActvity progressDialog onCancel!! ");

						// commit writes synchronously, so the cancel flag is already stored when
						// waitDoukiNow and the next onResume read it.
						SharedPreferences.Editor ed = shareP.edit();

						ed.putBoolean("PrefDoukiCancel", true);

						ed.commit();

						AppState.logError("AllBaseActvity waitDoukiNow(1)");

						waitDoukiNow();
					}
				});
				// The Cancel button calls dialog.cancel() so that it runs the same listener as the
				// Back key.
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringIds.cancel),
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
			}break;

			// 同期終了待ちダイアログ
			case 12:
			{
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(StringIds.doukiWaitMessage));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}break;

			default:
			{
				return super.onCreateDialog(id);
			}
		}

		progressDialog.show();

		return progressDialog;
	}

	/**
	 * Activity reuses managed dialogs after they are first created, so the field must be refreshed
	 * here; otherwise a later dismiss could target a stale instance.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if((id == 11 || id == 12) && dialog instanceof ProgressDialog) {
			progressDialog = (ProgressDialog) dialog;
		}
	}

	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * After request 13371 returns, sync is retried whatever grantResults holds; RunGoogleFitSync's
	 * own checks decide whether it starts.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String permissions[],
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if ( requestCode == 13371 ) {
			RunGoogleFitSync();
		}
	}

	protected void onResume() {
		super.onResume();

		if(getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE){

			if(mFullScreenFlg) {
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}

		// Cleared before any polling thread starts, so threads started below run until
		// PrefDoukiNow turns false.
		mOnStopFlg = false;

		shareP = PreferenceManager.getDefaultSharedPreferences(this);

		if(AppState.appContext == null){
			AppState.appContext = getApplicationContext();
			AppConstants.packageName = AppState.appContext.getPackageName();
		}

		if(AppState.metaDb == null
				|| AppState.metaHelper== null
				|| AppState.mainDb == null
				|| AppState.subHelper== null) {

			openDatabase();
		}

		if(AppState.appContext == null){
			AppState.appContext = getApplicationContext();
			AppConstants.packageName = AppState.appContext.getPackageName();
		}

		// The screen lock is released and the alarm-active state cleared each time an activity
		// comes to the front.
		AppState.screenLock.release();

		AppState.setAlarmActive(false);

		// If an alarm is still ringing, its ringtone and vibration are stopped; any failure here
		// is ignored so the rest of onResume still runs.
		try{
			if(AppState.isAlarmRinging()){
				if(SharedState.ringtone != null)
					SharedState.ringtone.stop();

				if(SharedState.vibrator!= null)
					SharedState.vibrator.cancel();
			}

		}catch(Exception e){
			e.getMessage();
		}

		try{
			if(!mDoukiUnavailableFlg && AppState.isSmbgAutoSyncEnabled(this)){

				mDoukiNowFlg = shareP.getBoolean("PrefDoukiNow", false);

				if(mDoukiNowFlg) {

					// PrefDoukiPID identifies the process that marked the run. Another pid,
					// including the default 0, means the flag came from a different process, so
					// endDoukiManual clears it.
					int pid = shareP.getInt("PrefDoukiPID", 0);

					if(pid == android.os.Process.myPid()) {

						// Not cancelled: show cancelable dialog 11, then wait again when the run
						// ends. Already cancelled: show wait dialog 12, then only cancel the douki
						// alarm.
						if(!shareP.getBoolean("PrefDoukiCancel", false)) {

							AppState.logError("AllBaseActvity onResume progressDialog show!!");

							showDialog(11);

							// Polls off the UI thread. An exception from sleep or the preference
							// read ends the loop early, and the message is still sent, so the
							// dialog is always dismissed.
							new Thread(new Runnable() {
								@Override
								public void run() {

									try {
										// The assignment inside the condition keeps mDoukiNowFlg
										// equal to the latest stored value on every pass.
										while(mDoukiNowFlg = shareP.getBoolean("PrefDoukiNow", false)) {

											if(mOnStopFlg){
												break;
											}
											Thread.sleep(100);
										}
									} catch (Exception e) {
									}

									handler.sendEmptyMessage(0);
								}

								// This Handler is created while the Runnable is built on the UI
								// thread in onResume, so handleMessage runs there and may touch
								// the dialog.
								private Handler handler = new Handler() {
									public void handleMessage(Message msg) {

										progressDialog.dismiss();

										AppState.logError("AllBaseActvity progressDialog dismiss!!");

										// This is reached after the flag read false, so
										// waitDoukiNow shows dialog 12 only if a new run started
										// in the meantime.
										if(!mOnStopFlg) {

											AppState.logError("AllBaseActvity waitDoukiNow(2)");

											waitDoukiNow();
										}
									}
								};

							}).start();

						}else{

							AppState.logError("AllBaseActvity onResume progressDialog(wait) show!!");

							showDialog(12);

							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										while(mDoukiNowFlg
												= shareP.getBoolean("PrefDoukiNow", false)) {

											if(mOnStopFlg){
												break;
											}
											Thread.sleep(100);
										}
									} catch (Exception e) {
									}

									handlerWait.sendEmptyMessage(0);
								}

								private Handler handlerWait = new Handler() {

									public void handleMessage(Message msg) {
										progressDialog.dismiss();

										AppState.logError("AllBaseActvity progressDialog(wait) dismiss!!");

										if(!mOnStopFlg) {
											cancelDoukiAlarmManager();
										}
									}
								};

							}).start();
						}
					}else {

						AppState.logError(
								"AllBaseActvity onResume douki process wrong!!. forced termination...");

						endDoukiManual();
					}

				} else {

					// No run is in progress, so any pending douki alarm is cancelled.
					AppState.cancelDoukiAlarm(this);
				}
			}

		} catch (Exception e) {

			AppState.logError("AllBaseActvity onResume err. " + e.getMessage());
		}
	}

	@Override
	protected void onStart() {

		super.onStart();

		// Started and stopped counts are kept only below API 14 (ICE_CREAM_SANDWICH). Keep this
		// call paired with the one in onStop.
		if(!AppState.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			MainApplication.from(this).incrementStartedCount();
		}

		// Only when a transition is pending and PrefTopViewDispCnt is exactly 5 is the counter
		// reset to 0 and SplashDisplay started in a new task. Any other count does nothing. Before
		// the first onResume shareP is still unset, and the empty catch absorbs that.
		if(MainApplication.from(this).isTransitionPending() == true){

			try{
				if(shareP.getInt("PrefTopViewDispCnt", 0) == 5) {

					SharedPreferences.Editor ed = shareP.edit();

					ed.putInt("PrefTopViewDispCnt", 0);

					ed.commit();

					Intent intent = new Intent(Intent.ACTION_MAIN);

					intent.setClassName(AppConstants.packageName,
							"jp.co.zendenor.android.DiabetesSmartToolCore.SplashDisplay");

					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(intent);
				}
			} catch (Exception e) {}
		}
	}

	protected void onStop() {

		super.onStop();

		// Set before the alarm work so that running polling threads leave their loops at their
		// next check.
		mOnStopFlg = true;

		if(AppState.appContext == null){
			AppState.appContext = getApplicationContext();
			AppConstants.packageName = AppState.appContext.getPackageName();
		}

		try{
			// With auto sync enabled, PrefDouki true schedules setDoukiAlarm and false schedules
			// setDoukiAlarmBg.
			if(AppState.isSmbgAutoSyncEnabled(this)) {

				if(shareP.getBoolean("PrefDouki", false)) {

					AppState.logError("AllBaseActvity onStop isDoukiSetting_setDoukiAlarmManager");

					AppState.setDoukiAlarm(this);
				}else{

					AppState.logError("AllBaseActvity onStop isDoukiSetting_setDoukiAlarmManagerBG");

					AppState.setDoukiAlarmBg(this);
				}
		   }

		} catch (Exception e) {

			AppState.logError("AllBaseActvity onStop err. " + e.getMessage());
		}

		// The notification is cancelled on every stop, whether or not auto sync is enabled.
		AppState.cancelNotification(this);

		if(!AppState.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
			MainApplication.from(this).incrementStoppedCount();
		}
	}

	/**
	 * The meta database opens first because its save kind decides where the app database goes.
	 * Kind 2 puts it under AppState.dataDirPath and needs external storage; otherwise the
	 * directory prefix is empty. An exception here can leave the AppState fields partly set.
	 */
	protected void openDatabase(){

		try{

			// An existing meta helper is kept, but metaDb is fetched from it again on every call.
			if(AppState.metaHelper == null) {
				AppState.metaHelper =
					new MetaSettingHelper(getApplicationContext()
							 ,"db_DiabetesSmartTool_meta"
							 ,7);
			}

			AppState.metaDb  = AppState.metaHelper.getWritableDatabase();

			// On Android 10 (Q) and above an app-specific external directory is used; older
			// versions use the SD database directory.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				AppState.dataDirPath = AppState.getExternalDbDir(this, getPackageName());
			} else {
				AppState.dataDirPath = AppState.getSdDbDir(getPackageName());
			}

			// 1: DBを開く, 0: SDカードが使えないので開かない
			int openDbFlg = 1;

			MetaSetting wMeta = new MetaSetting();

			wMeta.loadFromDb();

			String appDbDir = "";

			if(wMeta.getDataSaveKbn() == 2) {

				appDbDir = AppState.dataDirPath + "/";

				if(!AppState.isExternalStorageReady()){

					openDbFlg = 0;

					// When storage is missing the main helper is not created, so mainDb and
					// subHelper keep their previous values and the dialog offers a retry.
					ShowSDDBErrDialog();
				}
			}

			if(openDbFlg == 1) {

				// Each successful call builds a new helper with schema version 51 and replaces the
				// one in AppState.
				AppState.subHelper =
					new SubOpenHelper(getApplicationContext()
							 ,"db_DiabetesSmartTool"
							 ,51
							 ,appDbDir);

				AppState.mainDb  = AppState.subHelper.getWritableDatabase();

				WalkDbManager wWALK = new WalkDbManager(this);
			}

		}catch(Exception ex){

			// The exception message is appended to the resource text; the activity stays open
			// after OK.
			new AlertDialog.Builder(this)
				.setTitle(StringIds.dbOpenErrTitle)
				.setMessage(getResources().getString(
						StringIds.dbOpenErrMessage) + ex.getMessage())
				.setPositiveButton(StringIds.ok, null)
				.show();


		}
	}

	private void cancelDoukiAlarmManager() {

		AppState.cancelDoukiAlarm(this);
	}

	/**
	 * Resets PrefDoukiCancel to false, so a run started here shows cancelable dialog 11, not 12,
	 * on the next onResume.
	 */
	public static void startDoukiManual(){

		try{
			AppState.logError("AllBaseActvity startDoukiManual");

			SharedPreferences.Editor ed = shareP.edit();

			ed.putBoolean("PrefDoukiNow", true);

			ed.putBoolean("PrefDoukiCancel", false);

			ed.commit();

		}catch(Exception e){

			AppState.logError("AllBaseActvity startDoukiManual err. " + e.getMessage());
		}
	}

	/**
	 * Clearing both keys makes polling threads leave their loops at the next check, and the next
	 * onResume then cancels the douki alarm.
	 */
	public static void endDoukiManual(){

		try{
			SharedPreferences.Editor ed = shareP.edit();

			ed.putBoolean("PrefDoukiNow", false);

			ed.putBoolean("PrefDoukiCancel", false);

			ed.commit();

		}catch(Exception e){

			AppState.logError("AllBaseActvity endDoukiManual err. " + e.getMessage());
		}
	}

	/**
	 * PrefDouki is read in onStop to choose between setDoukiAlarm (true) and setDoukiAlarmBg
	 * (false).
	 */
	public static void setDoukiFlg(boolean doukiFlg){

		try{
			AppState.logError("AllBaseActvity setDoukiFlg " + doukiFlg);

			SharedPreferences.Editor ed = shareP.edit();

			ed.putBoolean("PrefDouki", doukiFlg);

			ed.commit();

		}catch(Exception e){

			AppState.logError("AllBaseActvity setDoukiFlg err. " + e.getMessage());
		}
	}

	/**
	 * Reloads preferences. If a run is still marked, it shows wait dialog 12 and polls as onResume
	 * does, cancelling the douki alarm when the run ends without onStop. If no run is marked,
	 * nothing is shown and the alarm is left alone.
	 */
	private void waitDoukiNow(){

		shareP = PreferenceManager.getDefaultSharedPreferences(this);

		mDoukiNowFlg = shareP.getBoolean("PrefDoukiNow", false);

		if(mDoukiNowFlg) {

			AppState.logError("AllBaseActvity progressDialog(wait) show!!");

			showDialog(12);

			new Thread(new Runnable() {
				@Override
				public void run() {

					try {
						while(mDoukiNowFlg
								= shareP.getBoolean("PrefDoukiNow", false)) {

							if(mOnStopFlg){
								break;
							}
							Thread.sleep(100);
						}

					} catch (Exception e) {
					}

					handlerWaitDouki.sendEmptyMessage(0);
				}

				// Built on the UI thread, because waitDoukiNow is called from dialog and Handler
				// callbacks there.
				private Handler handlerWaitDouki = new Handler() {

					public void handleMessage(Message msg) {

						progressDialog.dismiss();

						AppState.logError("AllBaseActvity progressDialog(wait) dismiss!!");

						if(!mOnStopFlg) {
							cancelDoukiAlarmManager();
						}
					}
				};

			}).start();

		}
	}
}
