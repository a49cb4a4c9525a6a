/*
 * Startup screen that prepares shared app state and checks whether the stored main database is old
 * enough to need a backup before upgrade. It then either backs up the databases into a timestamped
 * zip or hands control to MainActivity2. onCreate runs initialization, which ends in
 * proceedAfterDbCheck; that method consults needsDatabaseUpgrade and then asks the user, starts
 * the backup through startBackupIfPermitted, or calls openNextScreen. The backup body, run(),
 * executes on a worker thread and reports progress and its result to the main thread through a
 * Handler. The result dialog then either continues to openNextScreen or closes the activity.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import app.db.MetaSetting;
import app.db.MetaSettingHelper;
import app.db2.DmDbHelper;
import app.meal.CarboCountDbHelper;
import app.questionnaire.KibunDatabaseHelper;
import app.sync.DbHelper;
import app.mireno.WeighDbHelper;
import helpers.AppInitializer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Implements Runnable so that backupThread can execute run(), the backup body, with this activity
 * as its target; run() relies on the paths, context and dialog prepared by initialization and
 * startBackupTask.
 */
public class MainActivity extends Activity implements Runnable {

    /**
     * Folder for the zip, built in initialization from the app-specific external files directory
     * plus AppConstants.getAppName(); run() creates it with any missing parents.
     */
    private String backupDirectory;
    /**
     * Zip file name fixed once per launch in initialization, so every backup started from this
     * activity instance writes to the same name.
     */
    private String backupFileName;

    /**
     * Created in startBackupTask and dismissed at the end of run(); the handler's progress updates
     * assume it is non-null.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Worker thread for run(); a new thread is created on each startBackupTask call.
     */
    private Thread backupThread;

    /**
     * Set by run() on the backup thread and read by showBackupCompletedPopup after the handler
     * receives message 0.
     */
    private boolean backupSucceeded;
    /**
     * Error text shown as the failure dialog's message; run() sets it to an empty string on
     * success.
     */
    private String resultMessage;
    /**
     * Step label written by run() just before it sends message 1, which makes the handler copy it
     * into the progress dialog.
     */
    private String progressMessage;

    /**
     * Application context captured in initialization; run() builds its file and database paths
     * from it, so initialization must have run first.
     */
    private Context appContext;

    /**
     * Default shared preferences assigned in initialization; being static, it is shared by all
     * instances of this activity.
     */
    private static SharedPreferences _prefs;

    /**
     * Bundle kept from onCreate; openNextScreen forwards START_MODE only when this is null or
     * empty, that is on a fresh launch rather than a recreation.
     */
    private Bundle savedInstanceState;

    /**
     * True when the last needsDatabaseUpgrade call showed the storage error dialog;
     * proceedAfterDbCheck then does nothing and leaves the retry or exit choice to that dialog.
     */
    private boolean storageErrorShown;

    // 自動バックアップ時にバックアップを取得するバージョン
    private final int[] autobackupVersions = {9, 14, 40};

    // バックアップ進捗表示ハンドラ
    private final Handler handler = new Handler() {
        // The handler is bound to the Looper of the thread that constructed the activity, the main
        // thread, so dialogs are touched there while run() works on backupThread.
        @Override
        public void handleMessage(Message msg) {
            // Message 0 means the backup finished and the result dialog is due; any other value
            // means progressMessage holds a new step label.
            if (msg.what == 0) {
                MainActivity.this.showBackupCompletedPopup();
            } else {
                // プログレスダイアログにて進捗状況表示
                progressDialog.setMessage(progressMessage);
            }
        }
    };

    /**
     * Order matters: the bundle is kept first for openNextScreen, the screen scale and
     * AppInitializer are applied before the layout is inflated, and initialization needs the
     * layout because it looks up views. initialization may already start the next screen and call
     * finish, but onCreate still runs to its end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        AppState.logError("app start!!");
        // 画面の倍率を設定
        loadScreenScale();
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_main);
        // アプリ初期化
        initialization();

        // Restricted builds copy the pn_id and pn_type extras into default shared preferences.
        if (AppState.isRestrictedBuild()) {
            String id = getIntent().getStringExtra("pn_id");
            String type = getIntent().getStringExtra("pn_type");
            Log.d("dalvaRen MainActivity", "◆ dalvaRen MainActivity onCreate() id="+id+"/ type="+type);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = preferences.edit();
            // A missing extra gives null here, and putString with a null value removes the key
            // instead of storing anything.
            editor.putString("pn_id", id);
            editor.putString("pn_type", type);
            editor.apply();
        }
    }

    // 画面の倍率を設定
    private void loadScreenScale(){
        // Passes the current font scale and display densities, together with the PrefScreenZoom
        // preferences file, to AppInitializer.applyScreenZoom.
        Context appContext = getApplicationContext();
        Configuration config = appContext.getResources().getConfiguration();
        // 画面の密度の取得
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        // 保存している画面の倍率を取得
        SharedPreferences pref = getSharedPreferences("PrefScreenZoom", MODE_PRIVATE);
        // 画面の倍率を設定
        AppInitializer screenZoom = new AppInitializer(this, pref);
        screenZoom.applyScreenZoom(
            getApplicationContext(),
            config.fontScale,
            metrics.scaledDensity,
            metrics.density,
            metrics.densityDpi
        );
    }

    // バックアップ結果ダイアログを表示
    private void showBackupCompletedPopup() {
        AlertDialog.Builder dialog;
        // On success the only button, OK, continues to openNextScreen; on failure resultMessage is
        // shown and OK finishes the activity, so startup does not go on after a failed backup.
        if (backupSucceeded) {
            dialog = new AlertDialog.Builder(this).setTitle(
                    R.string.BackupCmp).setMessage(
                    R.string.BackupCmpMsg);
            dialog.setPositiveButton(R.string.ok,
                    (dialogInterface, i) -> MainActivity.this.onResultConfirmed(dialogInterface, i));
        } else {
            dialog = new AlertDialog.Builder(this).setTitle(
                    R.string.BackupDf).setMessage(resultMessage);
            dialog.setPositiveButton(R.string.ok,
                    (dialogInterface, i) -> MainActivity.this.onResultExit(dialogInterface, i));
        }
        dialog.show();
    }

    // DB更新を選択した場合の処理
    private void onUpgradeConfirmed(DialogInterface dialogInterface, int i) {
        // Yes on the upgrade prompt starts the backup, subject to the storage permission check.
        startBackupIfPermitted();
    }

    // ストレージ権限を確認してからバックアップを開始
    private void startBackupIfPermitted() {
        // From Android 10 (Q) on, the backup starts without any permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startBackupTask();
            return;
        }
        int permission = AppState.checkStoragePermission(this);
        // Below Q, only results 1 or 2 from AppState.checkStoragePermission start the backup here;
        // any other value starts nothing from this method, and onRequestPermissionsResult acts on
        // request code 120 when that arrives.
        if (permission == 1 || permission == 2) {
            startBackupTask();
        }
    }

    // DB更新しない場合の処理
    private void onUpgradeDeclined(DialogInterface dialogInterface, int i) {
        // 「いいえ」ボタン押下時の処理
        openNextScreen();
    }

    // MainActivity最後に開く画面を決める
    private void openNextScreen() {
        // Ends this activity by starting MainActivity2 and calling finish. Any exception is logged
        // and then rethrown to the caller.
        try {
            FirebaseAnalytics.getInstance(this);
            AppState.initCameraSizes(true);

            // The pending notice is shown once and the flag is cleared, so later calls skip it.
            if(AppState.openAppNoticePending == true) {
                new AlertDialog.Builder(this).setTitle(R.string.open_app_Auth)
                    .setMessage(R.string.open_app_warn)
                    .setPositiveButton(R.string.ok, null)
                    .show();
                AppState.openAppNoticePending = false;
            }

            // 0 stands for no special start mode and leads to the plain MainActivity2 launch
            // below.
            int iStartMode = 0;

            // START_MODE is honored only on a fresh launch; after a recreation with saved state
            // the normal launch is used.
            if ((savedInstanceState == null) || (savedInstanceState.isEmpty())) {

                // To avoid NullPointerException
                try {
                    Bundle br = getIntent().getExtras();
                    // getInt returns 0 when the key is absent, and a null extras bundle throws
                    // here and is caught below; both cases fall through to the normal launch.
                    iStartMode = br.getInt("START_MODE");

                    // Modes 11 to 15 each start MainActivity2 with ACTION_MAIN and the same
                    // START_MODE value, then return so the default launch is skipped. For example
                    // START_MODE 13 starts MainActivity2 with START_MODE 13, while 16 gets the
                    // plain launch.
                    if (iStartMode == 11) {
                        Intent mIntent = new Intent();
                        mIntent.setClassName(getBaseContext().getPackageName(), "jp.co.zendenor.android.DiabetesSmartToolCore.MainActivity2");
                        mIntent.setAction(Intent.ACTION_MAIN);
                        mIntent.putExtra("START_MODE", 11);
                        startActivity(mIntent);
                        finish();
                        return;
                    } else if (iStartMode == 12) {
                        Intent mIntent = new Intent();
                        mIntent.setClassName(getBaseContext().getPackageName(), "jp.co.zendenor.android.DiabetesSmartToolCore.MainActivity2");
                        mIntent.setAction(Intent.ACTION_MAIN);
                        mIntent.putExtra("START_MODE", 12);
                        startActivity(mIntent);
                        finish();
                        return;
                    } else if (iStartMode == 13) {
                        Intent mIntent = new Intent();
                        mIntent.setClassName(getBaseContext().getPackageName(), "jp.co.zendenor.android.DiabetesSmartToolCore.MainActivity2");
                        mIntent.setAction(Intent.ACTION_MAIN);
                        mIntent.putExtra("START_MODE", 13);
                        startActivity(mIntent);
                        finish();
                        return;
                    } else if (iStartMode == 14) {
                        Intent mIntent = new Intent();
                        mIntent.setClassName(getBaseContext().getPackageName(), "jp.co.zendenor.android.DiabetesSmartToolCore.MainActivity2");
                        mIntent.setAction(Intent.ACTION_MAIN);
                        mIntent.putExtra("START_MODE", 14);
                        startActivity(mIntent);
                        finish();
                        return;
                    } else if (iStartMode == 15) {
                        Intent mIntent = new Intent();
                        mIntent.setClassName(getBaseContext().getPackageName(), "jp.co.zendenor.android.DiabetesSmartToolCore.MainActivity2");
                        mIntent.setAction(Intent.ACTION_MAIN);
                        mIntent.putExtra("START_MODE", 15);
                        startActivity(mIntent);
                        finish();
                        return;
                    }
                } catch (Exception ex) {
                    // 失敗した場合はログを残して通常起動する
                    AppState.logError(ex.getMessage());
                }
            }

            // Show MainActivity2
            Intent mIntent = new Intent();
            // Default path: MainActivity2 with no START_MODE extra.
            mIntent.setClassName(getBaseContext().getPackageName(), "jp.co.zendenor.android.DiabetesSmartToolCore.MainActivity2");
            startActivity(mIntent);
            finish();

        } catch (Exception e) {
            AppState.logError(e.getMessage());
            throw e;
        }
    }

    /**
     * OK on the success dialog continues to the next screen.
     */
    private void onResultConfirmed(DialogInterface dialogInterface, int i) {
        // 次の画面を開く
        openNextScreen();
    }

    /**
     * OK on the failure dialog closes this activity.
     */
    private void onResultExit(DialogInterface dialogInterface, int i) {
        // アプリを終了させる
        finish();
    }

    /**
     * Retry reruns the whole check, which shows the same dialog again if storage is still not
     * ready.
     */
    private void onRetryConfirmed(DialogInterface dialogInterface, int i) {
        // 「はい」ボタン押下時の処理
        // 再度DBバージョンをチェック
        proceedAfterDbCheck();
    }

    /**
     * Exit on the storage error dialog closes this activity.
     */
    private void onRetryExit(DialogInterface dialogInterface, int i) {
        // 「いいえ」ボタン押下時の処理
        // アプリを終了
        finish();
    }

    // DBバージョンをチェックし、更新が必要か判定
    private boolean needsDatabaseUpgrade() {
        // Returns true only when the main database has a nonzero version below one of
        // autobackupVersions. It returns false for a new database and for any exception. It also
        // returns false, and sets storageErrorShown, when data save setting 2 is in use and
        // storage is not ready.
        boolean check = false;
        // Reset on each call so that a later successful retry clears the earlier storage error.
        storageErrorShown = false;
        try {
            // バージョンチェック
            MetaSetting ms = new MetaSetting();
            // Fills AppState.appContext if it is still null before the meta settings are loaded.
            if (AppState.appContext == null) {
                AppState.appContext = getApplicationContext();
            }
            ms.loadFromDb();
            String pfN = "";
            // Data save setting 2 keeps the main DB under AppState.dataDirPath, so storage must
            // be available first. If it is not, the retry dialog is shown and false is returned.
            if (ms.getDataSaveKbn() == 2) {
                // With this prefix the main database is opened as AppState.dataDirPath +
                // "/db_DiabetesSmartTool" instead of under the default database directory.
                pfN = AppState.dataDirPath + "/";
                // SDカードの存在を確認
                boolean ret = AppState.isExternalStorageReady();
                if (!ret) {
                    storageErrorShown = true;
                    showDatabaseErrorDialog();
                    return check;
                }
            }
            // バージョンを取得
            SQLiteDatabase db = openOrCreateDatabase(pfN + "db_DiabetesSmartTool", MODE_PRIVATE, null);
            // openOrCreateDatabase creates an empty file when none exists, and its user version
            // then reads 0.
            int version = db.getVersion();
            db.close();
            if (version == 0) {
                // 初起動のためアップグレード処理無し
                return check;
            }
            // 51以下の対象バージョンより現在のバージョンが古ければアップグレード
            for (int ver : autobackupVersions) {
                // With entries 9, 14 and 40, all of them no greater than 51, a stored version of
                // 12 is below 14 and returns true. A version of 40 or more matches no entry and
                // leaves the result false.
                if (51 >= ver && version < ver) {
                    check = true;
                    return check;
                }
            }
        } catch (Exception exception) {
            // An error while reading settings or opening the database counts as no upgrade needed.
            check = false;
        }
        return check;
    }

    // SD容量不足Dialog表示
    protected void showDatabaseErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getResources().getString(R.string.dlg_LowSDSpaceTitle));
        builder.setMessage(getResources().getString(R.string.dlg_LowSDSpaceMsg));
        // Not cancelable, so the user must pick retry or exit, and the flow continues only through
        // those two callbacks.
        builder.setCancelable(false);

        // Yes/No Buttonの配置
        builder.setPositiveButton(getResources().getString(R.string.s3_2_02),
            (dialogInterface, i) -> MainActivity.this.onRetryConfirmed(dialogInterface, i));
        builder.setNegativeButton(getResources().getString(R.string.s3_2_03),
            (dialogInterface, i) -> MainActivity.this.onRetryExit(dialogInterface, i));

        // Create the AlertDialog
        builder.show();
    }

    // 初期化処理
    protected void initialization() {
        // Must run after setContentView because it looks up views. It ends by calling
        // proceedAfterDbCheck, so everything it sets here is in place before the database check or
        // backup starts.
        AppState.appContext = getApplicationContext();
        _prefs = PreferenceManager.getDefaultSharedPreferences(this);

        appContext = getApplicationContext();

        // The meta database is opened at version 7 through MetaSettingHelper; getWritableDatabase
        // creates or upgrades it as that helper defines.
        AppState.metaHelper = new MetaSettingHelper(appContext, "db_DiabetesSmartTool_meta", 7);
        AppState.metaDb = AppState.metaHelper.getWritableDatabase();
        // フォルダ名を設定
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // The data folder path depends on the platform level; needsDatabaseUpgrade and run()
            // both build database paths from it for data save setting 2, so it must be set before
            // proceedAfterDbCheck.
            AppState.dataDirPath = AppState.getExternalDbDir(MainActivity.this, getPackageName());
        } else {
            AppState.dataDirPath = AppState.getSdDbDir(getPackageName());
        }

        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date_str = simpleDateFormat.format(date);
        // Fourteen-digit local timestamp to the second plus the (autobackup).bk suffix; two
        // launches within the same second produce the same name.
        backupFileName = date_str + "(autobackup).bk";

        // getExternalFilesDir(null) gives the app-specific external files folder, which is joined
        // with the app name to form the backup folder.
        backupDirectory = MainActivity.this.getExternalFilesDir(null).getPath() + "/" + AppConstants.getAppName();

        TextView textView = (TextView) findViewById(R.id.trgtFile);
        // Shows the full target path of the zip on screen.
        textView.setText(backupDirectory + "/" + backupFileName);

        LinearLayout ss_btn_layout = (LinearLayout) findViewById(R.id.ss_btn_layout);
        LinearLayout btn_layout = (LinearLayout) findViewById(R.id.btn_layout);
        LinearLayout noop_btn_layout = (LinearLayout) findViewById(R.id.noop_btn_layout);
        // All three button rows stay hidden while this screen runs the check and the backup.
        ss_btn_layout.setVisibility(View.INVISIBLE);
        btn_layout.setVisibility(View.INVISIBLE);
        noop_btn_layout.setVisibility(View.INVISIBLE);

        SharedPreferences.Editor ed = _prefs.edit();
        // PrefDoukiAppliExecNow is reset to false on every start of this activity.
        ed.putBoolean("PrefDoukiAppliExecNow", false);
        ed.apply();

        // The database check comes last, after all paths, databases and views above are ready.
        proceedAfterDbCheck();
    }

    // DBバージョンチェック後の処理
    private void proceedAfterDbCheck() {
        // Three outcomes: ask before an upgrade backup, back up without asking when
        // IS_FORCED_UPDATE is set, or go straight to the next screen. While the storage
        // error dialog is shown, none of them happens.
        if(needsDatabaseUpgrade()) {
            // DB更新確認ダイアログの表示
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.AttTitle))
                    .setMessage(getResources().getString(R.string.q3msg))
                    .setPositiveButton(getResources().getString(R.string.yes),
                        (dialogInterface, i) -> MainActivity.this.onUpgradeConfirmed(dialogInterface, i))
                    .setNegativeButton(getResources().getString(R.string.no),
                        (dialogInterface, i) -> MainActivity.this.onUpgradeDeclined(dialogInterface, i))
                    .show();
        } else if (!storageErrorShown) {
            // 自動バックアップ
            boolean isForcedUpdate = getIntent().getBooleanExtra("IS_FORCED_UPDATE", false);
            // With IS_FORCED_UPDATE in the launch intent the backup runs without a prompt;
            // otherwise startup goes straight to the next screen.
            if (isForcedUpdate) {
                startBackupIfPermitted();
            } else {
                openNextScreen();
            }
        }
    }

    // 自動バックアップ開始/中断処理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // ストレージ権限リクエストの結果
        if (120 == requestCode) {
            // A grant starts the backup. A denial, or an empty result from an interrupted request,
            // skips the backup and opens the next screen. Other request codes are ignored.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)  {
                // 自動バックアップ開始処理
                startBackupTask();
            } else {
                // 自動バックアップ中断処理
                openNextScreen();
            }
        }
    }

    // 自動バックアップ開始処理
    private void startBackupTask() {
        // Shows a non-cancelable horizontal progress dialog and starts run() on a new thread. An
        // exception during this setup is printed, and nothing further is started.
        try {
            progressDialog = new ProgressDialog(MainActivity.this);  //インスタンス生成
            progressDialog.setTitle(R.string.AtBackupTitle);
            progressDialog.setMessage(getResources().getString(R.string.AtBackupMsg));  //メッセージの設定
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);   //プログレスダイアログのスタイル設定

            // Twelve steps: 1 for the settings file, 2 for starting the database zip, and 3 to 12
            // for the ten target file slots.
            progressDialog.setMax(12);  //最大値の設定
            progressDialog.setCancelable(false);

            progressDialog.show();   //プログレスダイアログの開始
            // The activity itself is the Runnable, so the new thread executes run().
            backupThread = new Thread(MainActivity.this);
            backupThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 自動バックアップ処理
    @Override
    public void run() {

        // Runs on backupThread. Each stage runs only while continueBackup stays true, so the first
        // failure skips the rest and its message becomes resultMessage. The half-second sleeps
        // pace the progress display. Every path ends by dismissing the progress dialog and sending
        // message 0, which makes the handler show the result dialog on the main thread.
        try {
            backupSucceeded = true;
            String errorMessage = "";
            boolean continueBackup = false;

            // Without ready storage no backup is attempted, and the cancel message is reported.
            if (!AppState.isExternalStorageReady()) {
                Thread.sleep(500);
                errorMessage = getResources().getString(R.string.AtResBackupCancelError);
            } else {
                continueBackup = true;
            }
            if (continueBackup) {
                try {
                    // メタデータをバックアップ
                    Thread.sleep(500);
                    progressDialog.setProgress(1);
                    progressMessage = getResources().getString(R.string.AtBackupMeta);
                    // Message 1 tells the handler to copy progressMessage into the dialog, so
                    // progressMessage must be set before sending.
                    handler.sendEmptyMessage(1);

                    // Writes the settings snapshot that becomes the first zip entry.
                    writeBackupConfig();
                    Thread.sleep(500);
                    // The settings step counts as done only if backup_config.dat exists in the
                    // files directory.
                    File output = new File(appContext.getFilesDir().getPath() + "/backup_config.dat");
                    if (!output.exists()) {
                        errorMessage = getResources().getString(R.string.AtMetaBackupError);
                        continueBackup = false;
                    }
                } catch (Exception e) {
                    continueBackup = false;
                    Thread.sleep(500);
                    errorMessage = getResources().getString(R.string.AtMetaBackupError) + e.getMessage();
                }
            }
            if (continueBackup) {
                try {
                    Thread.sleep(500);
                    progressDialog.setProgress(2);
                    // DB情報をバックアップ
                    progressMessage = getResources().getString(R.string.AtBackupDb);
                    handler.sendEmptyMessage(1);
                    // Ten slots: 0 the settings file, 1 the meta database, 2 to 9 the main
                    // database and seven other databases; the array length also drives the
                    // progress steps.
                    String[] targetFile = new String[10];
                    targetFile[0] = appContext.getFilesDir().getPath() + "/backup_config.dat";
                    targetFile[1] = appContext.getDatabasePath("db_DiabetesSmartTool_meta").getPath();

                    // データ保存設定を取得
                    MetaSetting ms = new MetaSetting();
                    ms.loadFromDb();
                    int dataSaveKbn = ms.getDataSaveKbn();
                    // Any value other than 2 reads the databases from the default database
                    // directory; setting 2 reads them from AppState.dataDirPath.
                    if (dataSaveKbn != 2) {
                        // データ保存フォルダが内部ストレージの場合
                        targetFile[2] = appContext.getDatabasePath("db_DiabetesSmartTool").getPath();
                        targetFile[3] = appContext.getDatabasePath("WalkMeter.db").getPath();
                        targetFile[4] = appContext.getDatabasePath("WeighSth.db").getPath();
                        targetFile[5] = appContext.getDatabasePath("KibunChk.db").getPath();
                        targetFile[6] = appContext.getDatabasePath("CarboCount.db").getPath();
                        targetFile[7] = appContext.getDatabasePath("DMLifeChk.db").getPath();
                        targetFile[8] = appContext.getDatabasePath("insulinMaster.db").getPath();
                        targetFile[9] = appContext.getDatabasePath("novopenMaster.db").getPath();

                    } else {
                        // データ保存フォルダがSDカードの場合
                        targetFile[2] = appContext.getDatabasePath(AppState.dataDirPath + "/db_DiabetesSmartTool").getPath();
                        targetFile[3] = appContext.getDatabasePath(AppState.dataDirPath + "/WalkMeter.db").getPath();
                        targetFile[4] = appContext.getDatabasePath(AppState.dataDirPath + "/WeighSth.db").getPath();
                        targetFile[5] = appContext.getDatabasePath(AppState.dataDirPath + "/KibunChk.db").getPath();
                        targetFile[6] = appContext.getDatabasePath(AppState.dataDirPath + "/CarboCount.db").getPath();
                        targetFile[7] = appContext.getDatabasePath(AppState.dataDirPath + "/DMLifeChk.db").getPath();
                        targetFile[8] = appContext.getDatabasePath(AppState.dataDirPath + "/insulinMaster.db").getPath();
                        targetFile[9] = appContext.getDatabasePath(AppState.dataDirPath + "/novopenMaster.db").getPath();

                    }
                    // Files are copied into the zip in chunks of up to 1024 bytes.
                    final byte[] data = new byte[1024];
                    int count;
                    ZipOutputStream zos = null;

                    // A failed mkdirs stops the backup with the folder error message.
                    File dir = new File(backupDirectory);
                    if (!dir.exists()) {
                        if (!dir.mkdirs()) {
                            errorMessage = getResources().getString(R.string.AtBackupDirError);
                            continueBackup = false;
                        }
                    }

                    if (continueBackup) {
                        try {
                            // Opening the FileOutputStream replaces any existing file of the same
                            // name.
                            zos = new ZipOutputStream(new FileOutputStream(backupDirectory + "/" + backupFileName));
                        } catch (Exception e) {
                            errorMessage = getResources().getString(R.string.AtBackupStreamErr) + e.getMessage();
                            continueBackup = false;
                        }
                    }
                    if (continueBackup) {
                        try {
                            for (int k = 0; k < targetFile.length; k++) {
                                // A missing file is skipped without error, but progress still
                                // advances for its slot.
                                if (new File(targetFile[k]).exists()) {
                                    FileInputStream fis = new FileInputStream(targetFile[k]);
                                    try {
                                    // Entries are named by the last path segment, so the zip is
                                    // flat; for example a path ending in /databases/WalkMeter.db
                                    // becomes the entry WalkMeter.db.
                                    String p = targetFile[k].substring(targetFile[k].lastIndexOf("/") + 1);
                                    // DBファイル情報をzipファイルに追加
                                    ZipEntry ze = new ZipEntry(p);
                                    zos.putNextEntry(ze);
                                    while ((count = fis.read(data)) != -1) {
                                        zos.write(data,0,count);
                                    }
                                    } finally {
                                        fis.close();
                                    }
                                    // Reached only after the input stream is closed and the copy
                                    // finished; if reading threw, control goes to the catch
                                    // instead.
                                    zos.closeEntry();
                                }
                                // progress バーの進捗状況を表示
                                Thread.sleep(500);
                                // Slot k maps to progress k + 3, so the last slot, 9, reaches the
                                // maximum of 12.
                                progressDialog.setProgress(k  + 3);
                            }
                            zos.close();
                        } catch (Exception e) {
                            errorMessage = getResources().getString(R.string.AtBackupWriteErr) + e.getMessage();
                            continueBackup = false;
                            // The zip stream is also closed on failure, and a second error from
                            // closing is ignored.
                            try { zos.close(); } catch (Exception ignored) { }
                        }
                    }
                } catch (Exception e) {
                    continueBackup = false;
                    Thread.sleep(500);
                    errorMessage = getResources().getString(R.string.AtBackupError) + e.getMessage();
                }
            }
            // continueBackup still true means every stage succeeded.
            if (continueBackup) {
                backupSucceeded = true;
                resultMessage = "";
            } else {
                backupSucceeded = false;
                resultMessage = errorMessage;
            }
        } catch (Exception e) {
            // An exception outside the inner handlers, such as an interrupted sleep, is reported
            // with the storage error prefix.
            backupSucceeded = false;
            resultMessage = getResources().getString(R.string.AtBackupSdError) + e.getMessage();
        }

        // プログレスバーを終了
        progressDialog.dismiss();
        // 結果を表示
        handler.sendEmptyMessage(0);
    }

    // バックアップ設定ファイルを作成
    private void writeBackupConfig() {
        // Collects the data save setting, the versions of the meta and main databases, the
        // versions from DbHelper, WeighDbHelper, CarboCountDbHelper, KibunDatabaseHelper and
        // DmDbHelper, and the exported preferences, then saves them as backup_config.dat. run()
        // then looks for that file in the files directory.
        MetaSetting ms = new MetaSetting();
        ms.loadFromDb();
        PreferenceBackup bcw = new PreferenceBackup();
        bcw.setDataSaveKbn(ms.getDataSaveKbn());
        int meta = AppState.getDbVersion(this, "db_DiabetesSmartTool_meta");
        bcw.setMetaDbVersion(meta);

        int diabetes = AppState.getDbVersion(this, "db_DiabetesSmartTool");
        bcw.setMainDbVersion(diabetes);

        bcw.setWalkDbVersion(DbHelper.getDbVersion(this));
        bcw.setWeighDbVersion(WeighDbHelper.getSavedVersion(this));
        bcw.setCarboDbVersion(CarboCountDbHelper.getDbVersion(this));
        bcw.setKibunDbVersion(KibunDatabaseHelper.getDbVersion(this));
        bcw.setDmlifeDbVersion(DmDbHelper.getDbVersion(this));

        // Preferences are exported into the same object before saving, so they are written
        // together with the versions.
        bcw.exportPreferences(appContext);
        // ファイルに書き込み
        bcw.saveSettings(appContext, "backup_config.dat");
    }
}
