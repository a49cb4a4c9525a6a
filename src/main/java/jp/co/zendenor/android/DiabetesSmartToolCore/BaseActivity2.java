/*
 * Base activity shared by the app's screens. In onCreate and onResume it makes landscape windows
 * fullscreen and refills the static AppState context and databases when the process has lost them.
 * In onStop it schedules sync alarms and clears notifications. A running sync is tracked through
 * the SharedPreferences flags PrefDoukiNow, PrefDoukiCancel and PrefDoukiPID. onResume restores a
 * spinner dialog for that sync and starts a worker thread that polls the flag every 100 ms; when
 * polling ends, a main-thread Handler dismisses the dialog and, if the screen is still visible,
 * either waits again or calls AppState.cancelDoukiAlarm. Google Fit sync starts from onCreate, and
 * again after permission request 13371, when a signed-in account exists.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.db.MetaSetting;
import app.db.MetaSettingHelper;
import app.db.SubOpenHelper;
import app.sync.WalkDbManager;
import state2.SharedState;

import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.GoogleFitSynchronize;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.AlertDialogFactory;

//ALL画面基底クラス
public class BaseActivity2 extends AppCompatActivity {
    protected final		int baseWidth					= 854;				//原版での横幅
	/**
	 * Read in onCreate and onResume; when a subclass sets it false, landscape screens keep the
	 * status bar instead of adding FLAG_FULLSCREEN.
	 */
	protected boolean	hideStatusBar					= true;				//ステータスバーを消すか調整するか
	/**
	 * Built by AlertDialogFactory in onCreate for subclasses to use; showStorageDialog replaces it
	 * with a plain builder when it runs.
	 */
	protected AlertDialog.Builder			alertBuilder;
	/**
	 * Kept so showStorageDialog can tell whether its dialog is already on screen and not stack a
	 * second copy.
	 */
	private AlertDialog						storageDialog;
	/**
	 * Last value read from PrefDoukiNow; both the UI thread and the polling threads write it.
	 */
	private boolean		doukiNow;
	private boolean		doukiChecked;
	/**
	 * True between onStop and the next onResume; polling threads exit on it and the handlers then
	 * skip their follow-up step.
	 */
	private boolean		isStopped;
	/**
	 * Static, so one instance is shared by all screens; it is assigned in onResume and
	 * waitForDouki, and the static flag methods below throw and log inside their catch if it is
	 * still null.
	 */
	private static SharedPreferences prefs;
	/**
	 * Created in onCreate, replaced for dialog 12 in onCreateDialog, and reassigned in
	 * onPrepareDialog so the handlers dismiss the dialog actually shown.
	 */
	private ProgressDialog					progressDialog;
	/**
	 * Created with the no-argument constructor on the thread that builds the activity, so
	 * handleMessage runs on the main thread; WaitDoukiRunnable posts here when polling ends,
	 * because the dialog must be dismissed on that thread.
	 */
	private Handler		doukiHandler		= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			AppState.logError("AllBaseActvity progressDialog dismiss!!");
			// Polling ended while the screen is visible, so waitForDouki reads PrefDoukiNow again
			// and shows the non-cancelable wait only if a sync is still marked as running.
			if(isStopped == false)		{
				//外から待ち状態に入る
				AppState.logError("AllBaseActvity waitDoukiNow(2)");
				waitForDouki();
			}
		}
	};
	/**
	 * Counterpart for WaitDoukiCancelRunnable: once polling ends it closes the wait dialog and, if
	 * the screen is visible, calls goToNextScreen.
	 */
	private Handler		waitHandler		= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			AppState.logError("AllBaseActvity progressDialog(wait) dismiss!!");
			if(isStopped == false)		{
				goToNextScreen();
			}
		}
	};
	
	//ONCREATE:アプリ起動時や復帰時や自身の画面回転時に発生　初期化処理込み
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 横向きのときはステータスバーを非表示にする
		if(this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE && hideStatusBar) {
			// 横向きのときステータスバー消す
			Window thisWindow = getWindow();
			thisWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// AppState keeps these in static fields, which are null again after the process is
		// recreated, so they are refilled from this activity.
		if(AppState.appContext == null) {		//バックグラウンドから復帰した場合
			AppState.appContext = getApplicationContext();
			AppConstants.packageName = AppState.appContext.getPackageName();		//アプリ名（パッケージ名含む）
		}
		//アプリ初回起動時、アプリプロセス終了時、データベースオブジェクト初期化
		if(AppState.metaDb == null || AppState.metaHelper == null || AppState.mainDb == null || AppState.subHelper == null) {
			// Runs if any of the four handles is null, so a setup that left mainDb null (storage
			// not ready) is attempted again here and in onResume.
			initDatabases();
		}

		if(AppState.appContext == null) {		//バックグラウンドから復帰した場合
			AppState.appContext = getApplicationContext();
			AppConstants.packageName = AppState.appContext.getPackageName();		//アプリ名（パッケージ名含む）
		}
		fixBackgroundRepeat(findViewById(android.R.id.content).getRootView());	//背景画像拡大対応
		// Assigned after initDatabases, so it overwrites any builder that showStorageDialog stored
		// during that call.
		alertBuilder = AlertDialogFactory.createAlertDialog(this);
		progressDialog = new ProgressDialog(this);
		syncGoogleFit();
	}

	/**
	 * Opens the meta database, reads the save type from MetaSetting, then opens the main database
	 * in the chosen directory; repeated calls reuse an existing meta helper but create a new main
	 * helper each time the storage check passes.
	 */
	protected void initDatabases() {
		try {
			/**
			 * メタDB初期化
			 */
			if (AppState.metaHelper == null) {
				AppState.metaHelper = new MetaSettingHelper(getApplicationContext(), "db_DiabetesSmartTool_meta", 7);
			}
			// getWritableDatabase is called on every pass, even when the helper already existed.
			AppState.metaDb = AppState.metaHelper.getWritableDatabase();
			/**
			 * データ保存先の解決
			 */
			AppState.dataDirPath = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
					? AppState.getExternalDbDir(this, getPackageName())
					: AppState.getSdDbDir(getPackageName());

			MetaSetting metaSet = new MetaSetting();
			metaSet.loadFromDb();
			// Stays empty unless the save type is 2, and this empty string is what SubOpenHelper
			// receives in that case.
			String dataDir = "";

			boolean canInitMainDb = true;
			int storageType = metaSet.getDataSaveKbn();
			// With save type 2 the main database goes under dataDirPath, which needs external
			// storage to be ready.
			if (storageType == 2) {
				dataDir = AppState.dataDirPath + "/";
				if (!AppState.isExternalStorageReady()) {
					canInitMainDb = false;
					// subHelper and mainDb stay null, so the null checks in onCreate and onResume
					// call initDatabases again, as does the dialog's retry button.
					showStorageDialog();
				}
			}

			if (canInitMainDb) {
				AppState.subHelper = new SubOpenHelper(getApplicationContext(), "db_DiabetesSmartTool", 51, dataDir);
				AppState.mainDb = AppState.subHelper.getWritableDatabase();
				WalkDbManager walkDbManager = new WalkDbManager(this);
			}

		} catch (Exception e) {
			// Any exception ends setup at that point, whether from MetaSetting or from opening a
			// database; the dialog shows the error text followed by the exception message.
			new AlertDialog.Builder(this).setTitle(R.string.error_title).setMessage(this.getResources().getString(R.string.error_message) + e.getMessage()).setPositiveButton(R.string.ok, null).show();
		}
	}
    protected void showStorageDialog() {
        // Prevents a second copy when initDatabases runs again from retry or onResume while
        // storage is still missing.
        if (storageDialog != null && storageDialog.isShowing()) return;
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getResources().getString(R.string.storage_title));
        alertBuilder.setMessage(getResources().getString(R.string.storage_message));
        // Not cancelable, so back cannot close it while the database is unopened; the user must
        // pick retry or exit.
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry runs the whole setup again, reusing the existing meta database helper.
                // The dialog is closed first, so a storage still not ready can show it again.
                dialog.dismiss();
                initDatabases();
            }
        });
        alertBuilder.setNegativeButton(getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
				// Closes only this activity.
				finish();
            }
        });
        storageDialog = alertBuilder.show();
    }
	
	//ONRESUME:当該画面に戻ってきた時、又はFront画面に遷移してきた時に呼ばれる
	@Override
	protected void onResume() {
		super.onResume();
		// 横向きのときはステータスバーを非表示にする
		if(this.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE && hideStatusBar) {
			// 横向きのときステータスバー消す
			Window thisWindow = getWindow();
			thisWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Lets newly started polling threads run and handlers do their follow-up again.
		isStopped = false;

		// Fills the static prefs used by onStart, onStop and the static flag methods; onStart runs
		// before onResume, so on the first screen of a process onStart still sees null.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		//バックグラウンドから復帰した場合
		if(AppState.appContext == null) {
			AppState.appContext = getApplicationContext();
			AppConstants.packageName = AppState.appContext.getPackageName();		//アプリ名（パッケージ名含む）
		}
		//アプリ初回起動時、アプリプロセス終了時、データベースオブジェクト初期化
		if(AppState.metaDb == null || AppState.metaHelper == null || AppState.mainDb == null || AppState.subHelper == null) {
			initDatabases();
		}

		if(AppState.appContext == null) {		//バックグラウンドから復帰した場合
			AppState.appContext = getApplicationContext();
			AppConstants.packageName = AppState.appContext.getPackageName();		//アプリ名（パッケージ名含む）
		}

		// Released on every resume, without checking whether the lock is held.
		AppState.screenLock.release();
		AppState.setAlarmActive(false);
		//アラーム鳴動中の場合
		try {
			// A ringing alarm's ringtone and vibration in SharedState are stopped as soon as any
			// screen comes to the front; exceptions here are ignored.
			if(AppState.isAlarmRinging()) {
				if(SharedState.ringtone != null) SharedState.ringtone.stop();
				if(SharedState.vibrator != null) SharedState.vibrator.cancel();
			}
		}
		catch(Exception ex) {
			String tMessage = ex.getMessage();
		}

		//同期設定時の同期処理ダイアログ待ち状態復元(onResumeまで来るケースは完全復帰したときだけ、なのでここでチェック）
		try {
			// doukiChecked is not assigned anywhere in this class, so this branch runs on each
			// resume.
			if(doukiChecked == false) {
				if(AppState.isSmbgAutoSyncEnabled(this)) {
					doukiNow = prefs.getBoolean("PrefDoukiNow", false);
					if(doukiNow) {			//同期処理待ち
						// The flags live in SharedPreferences and outlive the process, so the
						// stored PID is compared with the current one; a PID written by a process
						// that has since been killed never matches, and the flags are cleared
						// below.
						if(prefs.getInt("PrefDoukiPID", 0) == android.os.Process.myPid()) {			//同一プロセスで同期処理中の場合
							// No cancel requested: dialog 11 with title and cancel button, polled
							// by WaitDoukiRunnable. Cancel already requested: dialog 12 without a
							// cancel button, polled by WaitDoukiCancelRunnable.
							if(prefs.getBoolean("PrefDoukiCancel", false) == false) {					//キャンセル要求なし
								//ダイアログ復元
								AppState.logError("AllBaseActvity onResume progressDialog show!!");
								showDialog(11);
								Thread t = new Thread(new WaitDoukiRunnable());
								t.start();
							}
							else {																		//キャンセル要求あり
								//ダイアログ復元（キャンセル不可）
								AppState.logError("AllBaseActvity onResume progressDialog(wait) show!!");
								showDialog(12);
								Thread t = new Thread(new WaitDoukiCancelRunnable());
								t.start();
							}
						}
						else {								//別プロセスの同期処理の場合は、同期取り消し
							//同期関連フラグクリア
							AppState.logError("AllBaseActvity onResume douki process wrong!!. forced termination...");
							clearDoukiFlags();
						}
					}
					else {									//同期処理中でない場合
						//同期処理開始
						AppState.cancelDoukiAlarm(this);
					}
				}
			}
		}
		catch(Exception ex) {
			AppState.logError("AllBaseActvity onResume err. " + ex.getMessage());
		}	
	}

	//ONDESTROY:アプリ終了時に呼ばれる
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}

	//ONSTART:アプリ起動時、復帰時に呼ばれる
	@Override
	protected void onStart() {
	    super.onStart();
	    // Below API 14 the started and stopped counts are kept by hand in MainApplication; onStop
	    // increments the stopped count to match.
	    if(AppState.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH) == false) {				//4.0未満の場合
			MainApplication application = MainApplication.from(BaseActivity2.this);					//アプリの複数Activity管理に利用
		    application.incrementStartedCount();
		}
	    if(MainApplication.from(this).isTransitionPending()) {										//アプリが起動中又は復旧してきた場合
		    try {
				// On the first screen of a process prefs can still be null here; the empty catch
				// then skips the splash check.
				int cnt = prefs.getInt("PrefTopViewDispCnt", 0);
				//TopViewを５回表示している場合は、SplashDisplayを表示する
				if(cnt == 5) {
					// Only a count of exactly 5 resets the counter and opens SplashDisplay in a
					// new task; this method never increments it.
					cnt = 0;
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("PrefTopViewDispCnt", cnt);
					editor.commit();
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SplashDisplay");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
			catch(Exception ex) {
			}
	    }
	}

	//ONSTOP:アプリHome遷移時、他アプリ遷移時、スリープ時、アプリ終了時に呼ばれる
	@Override
	protected void onStop() {
		super.onStop();
		// Makes running polling loops exit within about 100 ms, after which their handlers only
		// dismiss the dialog.
		isStopped = true;

		if(AppState.appContext == null) {		//バックグラウンドから復帰した場合
			AppState.appContext = getApplicationContext();
			AppConstants.packageName = AppState.appContext.getPackageName();		//アプリ名（パッケージ名含む）
		}
		// 同期設定がONの場合のアラーム設定処理
		try {
			if(AppState.isSmbgAutoSyncEnabled(this)) {
				// PrefDouki, written by setDoukiFlag, chooses between setDoukiAlarm and
				// setDoukiAlarmBg.
				if(prefs.getBoolean("PrefDouki", false)) {
					AppState.logError("AllBaseActvity onStop isDoukiSetting_setDoukiAlarmManager");
					AppState.setDoukiAlarm(this);
				}
				else {
					AppState.logError("AllBaseActvity onStop isDoukiSetting_setDoukiAlarmManagerBG");
					AppState.setDoukiAlarmBg(this);
				}
			}
		}
		catch(Exception ex) {
			AppState.logError("AllBaseActvity onStop err. " + ex.getMessage());
		}
		//Notificationの処理（既に出ているものは除去）
		AppState.cancelNotification(this);
		if(AppState.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH) == false) {				//4.0未満の場合
			MainApplication application = MainApplication.from(BaseActivity2.this);					//アプリの複数Activity管理に利用
			application.incrementStoppedCount();
		}
	}

	//ONKEYDOWN:戻るボタン押下 or 下メニューのHomeボタン押下時に呼ばれる
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	//背景画像をタイル表示に設定する
	public static void fixBackgroundRepeat(View view) {
		// Only a BitmapDrawable background is changed; a null background or another drawable type
		// is left as it is.
		Drawable bg = view.getBackground();
		if(bg != null) {
			if(bg instanceof BitmapDrawable){
				BitmapDrawable bmp = (BitmapDrawable) bg;
				bmp.mutate(); // make sure that we aren't sharing state anymore
				bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
		}
	}

	protected DisplayMetrics getMetrics()
	{
		// Metrics of the default display without system decoration areas, unlike getRealMetrics.
		Display disp	= getWindowManager().getDefaultDisplay();
		DisplayMetrics dm	= new DisplayMetrics();
		disp.getMetrics(dm);
		return dm;
	}

	// サービスを開始
	private void syncGoogleFit() {
		// Without a last signed-in Google account, no sync is started.
		GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);
		if(googleSignInAccount == null) return;

		//GoogleFit同期場合、サービスを開始
		if(ComFunc.CheckGoogleFitSyncStart(this) == true) {
			GoogleFitSynchronize.getInstance(googleSignInAccount);
			GoogleFitSynchronize.BuildSync(this, 1);
		}
	}

	protected int getDisplayWidth()
	{
		WindowManager w = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();

		Point p = new Point();
		// getRealSize includes system decoration areas such as the navigation bar, unlike
		// getMetrics in getMetrics.
		d.getRealSize(p);

		return p.x;
	}

	/**
	 * Counterpart of getMetrics that fills dm with the full display size, decoration areas
	 * included.
	 */
	protected DisplayMetrics getRealMetrics()
	{
		Display disp	= getWindowManager().getDefaultDisplay();
		DisplayMetrics dm	= new DisplayMetrics();
		disp.getRealMetrics(dm);

		return dm;
	}	
	
	//同期確認メッセージのダイアログを生成
	@Override
	protected Dialog onCreateDialog(int id) {
		// Under the managed-dialog API this runs once per id; later showDialog calls reuse that
		// dialog and only onPrepareDialog runs.
		switch(id) {
		case 11:
			// Dialog 11 reuses the ProgressDialog made in onCreate and adds a title, then falls
			// into case 12 for the shared message and spinner.
			progressDialog.setTitle(getString(R.string.douki_title));
			//break through
		case 12:
			if(id == 12) {
				// Dialog 12 gets a fresh ProgressDialog, so it has no title, no cancel button and
				// no cancel listener.
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setMessage(getString(R.string.douki_message));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			if(id == 11) {
				// Cancelling only records PrefDoukiCancel for the sync side to read, then switches
				// to the non-cancelable wait if PrefDoukiNow is still set.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						AppState.logError("AllBaseActvity progressDialog onCancel!! ");

						//ダイアログがキャンセルされたときに中断フラグを設定する
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("PrefDoukiCancel", true);
						editor.commit();
						//同期が終わるのを待つ
						AppState.logError("AllBaseActvity waitDoukiNow(1)");
						waitForDouki();
					}
				});
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// cancel() rather than dismiss(), so the OnCancelListener above runs.
						dialog.cancel();
					}
				});
			}
			break;
			
		default:
			return super.onCreateDialog(id);
		}
		progressDialog.show();
		return progressDialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if(id == 11 || id == 12) {
			// Points the field at the managed dialog for this id, because case 12 replaced it with
			// a new object and the handlers dismiss whatever the field holds.
			progressDialog = (ProgressDialog) dialog;
		}
	}

	//同期処理開始
	private void goToNextScreen() {
		// Runs after a cancelled sync has finished waiting; its only action is
		// AppState.cancelDoukiAlarm.
		AppState.cancelDoukiAlarm(this);
	}

	/**
	 * Shows the non-cancelable wait dialog 12 only while PrefDoukiNow is true; otherwise it does
	 * nothing.
	 */
	private void waitForDouki() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		doukiNow = prefs.getBoolean("PrefDoukiNow", false);
		if(doukiNow) {			//同期処理中の場合
			AppState.logError("AllBaseActvity progressDialog(wait) show!!");
			showDialog(12);
			Thread t = new Thread(new WaitDoukiCancelRunnable());
			t.start();
		}
	}

	//waitDouki( ダイアログがキャンセルされたときに起動)
	private class WaitDoukiCancelRunnable implements Runnable {
		/**
		 * Polls PrefDoukiNow every 100 ms until it is false or the screen stops; an exception such
		 * as an interrupt also ends the loop, and waitHandler is messaged in every case.
		 */
		public void run() {
			try {
				while(true) {
					doukiNow = prefs.getBoolean("PrefDoukiNow", false);
					if(!doukiNow)	break;
					if(isStopped)	break;
					Thread.sleep(100);
				}
			}
			catch(Exception ex) {
				
			}
			waitHandler.sendEmptyMessage(0);			//ダイアログ閉じ処理
		}
	}
	
	//waitDouki( ダイアログが表示されているときに起動）
	private class WaitDoukiRunnable implements Runnable {
		/**
		 * Same polling as WaitDoukiCancelRunnable, but it reports to doukiHandler, which can move
		 * on to the wait phase instead of calling goToNextScreen.
		 */
		public void run() {
			try {
				while(true) {
					doukiNow = prefs.getBoolean("PrefDoukiNow", false);
					if(!doukiNow)	break;
					if(isStopped)	break;
					Thread.sleep(100);
				}
			}
			catch(Exception ex) {
				
			}
			doukiHandler.sendEmptyMessage(0);			//ダイアログ閉じ処理
		}
	}

	/**
	 * PrefDoukiNow・PrefDoukiCancelフラグをクリアする
	 */
	public static void clearDoukiFlags() {
		// Uses the static prefs; if no screen has reached onResume yet, the exception is logged
		// and neither flag changes.
		try {
			SharedPreferences.Editor editor;
			editor = prefs.edit();
			editor.putBoolean("PrefDoukiNow", false);
			editor.putBoolean("PrefDoukiCancel", false);
			editor.commit();
		}
		catch(Exception ex) {
			AppState.logError("AllBaseActvity endDoukiManual err. " + ex.getMessage());
		}
	}

	/**
	 * 同期処理フラグを設定する
	 * @param aDoukiFlag		true:設定　false:未設定
	 */
	public static void setDoukiFlag(boolean aDoukiFlag) {
		// PrefDouki is read in onStop to pick which sync alarm is set; like clearDoukiFlags, this
		// needs prefs to be assigned.
		try {
			AppState.logError("AllBaseActvity setDoukiFlg " + aDoukiFlag);
			SharedPreferences.Editor editor;
			editor = prefs.edit();
			editor.putBoolean("PrefDouki", aDoukiFlag);
			editor.commit();
		}
		catch(Exception ex) {
			AppState.logError("AllBaseActvity setDoukiFlg err. " + ex.getMessage());
		}
	}

	/**
	 * アプリのパーミッション要求結果ハンドラ
	 * @param requestCode		要求コード
	 * @param permissions		要求したパーミッション
	 * @param grantResults		許可結果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			// Google Fit sync is retried after this request code whatever grantResults hold; other
			// codes only reach super.
			case  13371:
				syncGoogleFit();
				break;
		}
	}

}
