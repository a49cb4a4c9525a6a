/*
 * Moves the app's eight database files between two storage locations and records the location in
 * use as the save mode, 1 or 2, in the meta settings. A confirmed button press with the
 * write-storage permission leads to startExport, which closes the shared connection, shows a
 * progress dialog and starts run on a worker thread. run calls the mode 1 or mode 2 copy routine,
 * which sets exportSucceeded and resultMessage, then posts an empty message so showExportResult
 * runs on the handler's thread. That method reopens the database, calls a delete method chosen by
 * serverMode and reports the outcome.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.Manifest;
import app.db.MetaSetting;
import app.db.SubOpenHelper;
import app.db2.DmDbHelper;
import app.db2.DmRecordDao;
import app.meal.CarboCountDbHelper;
import app.meal.MenuDatabase;
import app.storage.DatabaseHelper;
import app.storage.NfcAvailabilityChecker;
import app.questionnaire.AnswerDatabase;
import app.questionnaire.KibunDatabaseHelper;
import app.sync.DbHelper;
import app.sync.WalkDbManager;
import app.mireno.MireNoRepository;
import app.mireno.WeighDbHelper;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinDBManager;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinMasterDbHelper;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * The activity is its own Runnable, so the worker thread runs run() on this instance and writes
 * the same fields that showExportResult later reads on the handler's thread.
 */
public class SettingDataSave extends BaseActivity4 implements RadioGroup.OnCheckedChangeListener, Runnable {
    private RadioGroup storageGroup;
    private Button exportButton;
    private MetaSetting dataManager;
    /**
     * Save mode read when the screen opens, falling back to 1 if reading throws; onCheckedChanged
     * compares against it, and it changes only after a successful run.
     */
    private int serverMode;
    /**
     * Set in startExport to 1 when the kE radio is checked, otherwise 2; run uses it to pick the
     * copyDatabaseFromSd routine (1) or the copyDatabaseToSd routine (2).
     */
    private int exportMode;
    /**
     * Written by the worker and read by showExportResult once the handler message arrives; each
     * path of both copy routines, including their catch blocks, assigns it.
     */
    private boolean exportSucceeded;
    /**
     * Failure text for the result dialog: either a step's message plus a common suffix, or an
     * exception's message, which can be null.
     */
    private String resultMessage;
    private Thread exportThread;
    private ProgressDialog progressDialog = null;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the activity; any message, whatever its what value, leads to showExportResult.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SettingDataSave.this.showExportResult();
        }
    };

    /**
     * Checks the eight database files in a fixed order with copyDatabaseToSd, stopping at the
     * first failure. Later steps are skipped and the progress bar stays where it stopped. Storage
     * availability is re-read before every file, not just once. Only when all pass is mode 2 saved
     * and progress taken to 9, which equals the dialog's max.
     */
    private void checkDatabasesMode2() {
        // Holds the message of the step that failed; later steps are skipped, so no later file can
        // overwrite it.
        String errorMessage = "";
        boolean allChecksPassed;
        try {
            if (AppState.isExternalStorageReady()) {
                String dbName = "db_DiabetesSmartTool";
                if (AppState.copyDatabaseToSd(this, dbName)) {
                    allChecksPassed = true;
                } else {
                    errorMessage = getResources().getString(StringIds.VA);
                    allChecksPassed = false;
                }
            } else {
                errorMessage = getResources().getString(StringIds.Zs);
                allChecksPassed = false;
            }

            if (allChecksPassed) {
                // Each step waits half a second first; a fully successful run sleeps nine times,
                // about 4.5 seconds in all, before progress reaches 9.
                Thread.sleep(500);
                progressDialog.setProgress(1);

                if (AppState.isExternalStorageReady()) {
                    String dbName = "WalkMeter.db";
                    if (AppState.copyDatabaseToSd(this, dbName)) {
                        allChecksPassed = true;
                    } else {
                        errorMessage = getResources().getString(StringIds.jB);
                        allChecksPassed = false;
                    }
                } else {
                    errorMessage = getResources().getString(StringIds.Zs);
                    allChecksPassed = false;
                }
            }

            if (allChecksPassed) {
                Thread.sleep(500);
                progressDialog.setProgress(2);

                if (AppState.isExternalStorageReady()) {
                    String dbName = "WeighSth.db";
                    if (AppState.copyDatabaseToSd(this, dbName)) {
                        allChecksPassed = true;
                    } else {
                        errorMessage = getResources().getString(StringIds.kB);
                        allChecksPassed = false;
                    }
                } else {
                    errorMessage = getResources().getString(StringIds.Zs);
                    allChecksPassed = false;
                }
            }

            if (allChecksPassed) {
                Thread.sleep(500);
                progressDialog.setProgress(3);

                if (AppState.isExternalStorageReady()) {
                    String dbName = "KibunChk.db";
                    if (AppState.copyDatabaseToSd(this, dbName)) {
                        allChecksPassed = true;
                    } else {
                        errorMessage = getResources().getString(StringIds.WA);
                        allChecksPassed = false;
                    }
                } else {
                    errorMessage = getResources().getString(StringIds.Zs);
                    allChecksPassed = false;
                }
            }

            if (allChecksPassed) {
                Thread.sleep(500);
                progressDialog.setProgress(4);

                if (AppState.isExternalStorageReady()) {
                    String dbName = "CarboCount.db";
                    if (AppState.copyDatabaseToSd(this, dbName)) {
                        allChecksPassed = true;
                    } else {
                        errorMessage = getResources().getString(StringIds.FA);
                        allChecksPassed = false;
                    }
                } else {
                    errorMessage = getResources().getString(StringIds.Zs);
                    allChecksPassed = false;
                }
            }

            if (allChecksPassed) {
                Thread.sleep(500);
                progressDialog.setProgress(5);

                if (AppState.isExternalStorageReady()) {
                    String dbName = "insulinMaster.db";
                    if (AppState.copyDatabaseToSd(this, dbName)) {
                        allChecksPassed = true;
                    } else {
                        errorMessage = getResources().getString(StringIds.Cw);
                        allChecksPassed = false;
                    }
                } else {
                    errorMessage = getResources().getString(StringIds.Zs);
                    allChecksPassed = false;
                }
            }

            if (allChecksPassed) {
                Thread.sleep(500);
                progressDialog.setProgress(6);

                if (AppState.isExternalStorageReady()) {
                    String dbName = "DMLifeChk.db";
                    if (AppState.copyDatabaseToSd(this, dbName)) {
                        allChecksPassed = true;
                    } else {
                        errorMessage = getResources().getString(StringIds.r0);
                        allChecksPassed = false;
                    }
                } else {
                    errorMessage = getResources().getString(StringIds.Zs);
                    allChecksPassed = false;
                }
            }

            if (allChecksPassed) {
                Thread.sleep(500);
                progressDialog.setProgress(7);

                if (AppState.isExternalStorageReady()) {
                    String dbName = "novopenMaster.db";
                    if (AppState.copyDatabaseToSd(this, dbName)) {
                        allChecksPassed = true;
                    } else {
                        errorMessage = getResources().getString(StringIds.jm);
                        allChecksPassed = false;
                    }
                } else {
                    errorMessage = getResources().getString(StringIds.Zs);
                    allChecksPassed = false;
                }
            }

            if (allChecksPassed) {
                Thread.sleep(500);
                progressDialog.setProgress(8);
                // On this path the stored mode changes only after all eight copies returned true,
                // and it is written through AppState.metaDb.
                dataManager.setDataSaveKbn(2);
                dataManager.update(AppState.metaDb);
                Thread.sleep(500);
                progressDialog.setProgress(9);
                exportSucceeded = true;
            } else {
                exportSucceeded = false;
                // Example: if the third file fails, the text is the kB string followed by the Ct
                // string, and the bar stays at 2.
                String fullMessage = errorMessage + getResources().getString(StringIds.Ct);
                resultMessage = fullMessage;
            }

        } catch (Exception e) {
            exportSucceeded = false;
            resultMessage = e.getMessage();
        }
    }

    /**
     * Same file order as checkDatabasesMode2, but it uses copyDatabaseFromSd. The sleep and
     * progress step run whether or not a check failed, so the bar always reaches 8 before the
     * result. On success it saves mode 1.
     */
    private void checkDatabasesMode1() {
        // Keeps the first failing step's message: once ok is false no later copy runs, so nothing
        // replaces it.
        String msg = "";
        try {
            boolean ok;
            if (AppState.isExternalStorageReady()) {
                if (AppState.copyDatabaseFromSd(this, "db_DiabetesSmartTool")) {
                    ok = true;
                } else {
                    msg = getResources().getString(StringIds.VA);
                    ok = false;
                }
            } else {
                msg = getResources().getString(StringIds.Zs);
                ok = false;
            }

            Thread.sleep(500);
            progressDialog.setProgress(1);

            if (ok) {
                if (AppState.isExternalStorageReady()) {
                    if (AppState.copyDatabaseFromSd(this, "WalkMeter.db")) {
                        ok = true;
                    } else {
                        msg = getResources().getString(StringIds.jB);
                        ok = false;
                    }
                } else {
                    msg = getResources().getString(StringIds.Zs);
                    ok = false;
                }
            }

            // Example: if the second file fails, no further copy runs, but seven more half-second
            // waits still move the bar from 2 to 8, about 3.5 seconds, before the failure is
            // shown.
            Thread.sleep(500);
            progressDialog.setProgress(2);

            if (ok) {
                if (AppState.isExternalStorageReady()) {
                    if (AppState.copyDatabaseFromSd(this, "WeighSth.db")) {
                        ok = true;
                    } else {
                        msg = getResources().getString(StringIds.kB);
                        ok = false;
                    }
                } else {
                    msg = getResources().getString(StringIds.Zs);
                    ok = false;
                }
            }

            Thread.sleep(500);
            progressDialog.setProgress(3);

            if (ok) {
                if (AppState.isExternalStorageReady()) {
                    if (AppState.copyDatabaseFromSd(this, "KibunChk.db")) {
                        ok = true;
                    } else {
                        msg = getResources().getString(StringIds.WA);
                        ok = false;
                    }
                } else {
                    msg = getResources().getString(StringIds.Zs);
                    ok = false;
                }
            }

            Thread.sleep(500);
            progressDialog.setProgress(4);

            if (ok) {
                if (AppState.isExternalStorageReady()) {
                    if (AppState.copyDatabaseFromSd(this, "CarboCount.db")) {
                        ok = true;
                    } else {
                        msg = getResources().getString(StringIds.FA);
                        ok = false;
                    }
                } else {
                    msg = getResources().getString(StringIds.Zs);
                    ok = false;
                }
            }

            Thread.sleep(500);
            progressDialog.setProgress(5);

            if (ok) {
                if (AppState.isExternalStorageReady()) {
                    if (AppState.copyDatabaseFromSd(this, "insulinMaster.db")) {
                        ok = true;
                    } else {
                        msg = getResources().getString(StringIds.Cw);
                        ok = false;
                    }
                } else {
                    msg = getResources().getString(StringIds.Zs);
                    ok = false;
                }
            }

            Thread.sleep(500);
            progressDialog.setProgress(6);

            if (ok) {
                if (AppState.isExternalStorageReady()) {
                    if (AppState.copyDatabaseFromSd(this, "DMLifeChk.db")) {
                        ok = true;
                    } else {
                        msg = getResources().getString(StringIds.r0);
                        ok = false;
                    }
                } else {
                    msg = getResources().getString(StringIds.Zs);
                    ok = false;
                }
            }

            Thread.sleep(500);
            progressDialog.setProgress(7);

            if (ok) {
                if (AppState.isExternalStorageReady()) {
                    if (AppState.copyDatabaseFromSd(this, "novopenMaster.db")) {
                        ok = true;
                    } else {
                        msg = getResources().getString(StringIds.jm);
                        ok = false;
                    }
                } else {
                    msg = getResources().getString(StringIds.Zs);
                    ok = false;
                }
            }

            Thread.sleep(500);
            progressDialog.setProgress(8);

            if (ok) {
                // Mode 1 is stored only when every file copied; the step to 9 happens only here,
                // so a failed run ends at 8.
                dataManager.setDataSaveKbn(1);
                dataManager.update(AppState.metaDb);
                Thread.sleep(500);
                progressDialog.setProgress(9);
                exportSucceeded = true;
            } else {
                exportSucceeded = false;
                // The failure text is the failing step's message followed by the ct string.
                msg = msg + getResources().getString(StringIds.ct);
                resultMessage = msg;
            }

        } catch (Exception e) {
            exportSucceeded = false;
            resultMessage = e.getMessage();
        }
    }

    /**
     * Entry point once permission is granted. The shared connection and its helper are closed
     * before the worker starts; showExportResult then calls reopenDatabase to create new ones.
     */
    private void startExport() {
        try {
            // Both shared objects are closed on the UI thread before the worker copies any file;
            // reopenDatabase later assigns new ones to the same AppState fields.
            AppState.mainDb.close();
            AppState.subHelper.close();

            // It stays disabled after the run; only onCheckedChanged enables it again.
            exportButton.setEnabled(false);
            // The kE radio stands for mode 1, matching the radio CreateInit checks when serverMode
            // is 1.
            if (((RadioButton) findViewById(ViewIds.kE)).isChecked()) {
                exportMode = 1;
            } else {
                exportMode = 2;
            }
            // Cleared for each run; each failure path sets it again before the result dialog reads
            // it.
            resultMessage = "";
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(StringIds.Ws);
            progressDialog.setMessage(getResources().getString(StringIds.Ys));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Nine steps: one per copied file and a last one after the save mode is written.
            progressDialog.setMax(9);
            // Not cancelable, so the dialog stays up until run dismisses it after the copy routine
            // returns.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The worker runs this activity's run(); startExport returns at once, leaving the UI
            // thread free.
            exportThread = new Thread(this);
            exportThread.start();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Reopens the main database at the location the stored mode points to, then resets the
     * per-feature helpers before their objects are created again. Any exception is passed on to
     * the caller, which leaves whatever was reopened up to that point.
     */
    private void reopenDatabase() {
        try {
            // A fresh MetaSetting is loaded, so the path follows the mode stored at this moment,
            // which after a rollback is serverMode again.
            MetaSetting setting = new MetaSetting();
            setting.loadFromDb();

            // Save mode 2 keeps the database in the external directory
            String dbPath;
            // Mode 2 gives AppState.dataDirPath plus a slash; any other value, 1 included, passes
            // an empty path to SubOpenHelper.
            if (setting.getDataSaveKbn() == 2) {
                dbPath = AppState.dataDirPath + "/";
            } else {
                dbPath = "";
            }

            AppState.subHelper = new SubOpenHelper(getApplicationContext(),
                    "db_DiabetesSmartTool", 51, dbPath);
            // This writable connection replaces the one closed in startExport.
            AppState.mainDb = AppState.subHelper.getWritableDatabase();

            DbHelper.resetInstance();
            WeighDbHelper.resetInstance();
            KibunDatabaseHelper.closeInstance();
            CarboCountDbHelper.resetInstance();
            InsulinMasterDbHelper.clearInstance();
            DmDbHelper.resetInstance();
            DatabaseHelper.resetInstance();
            // These objects are created only for what their constructors do and are not kept; they
            // run after all the reset and clear calls above.
            new WalkDbManager(this);
            new MireNoRepository(this);
            new AnswerDatabase(this);
            new MenuDatabase(this);
            new DmRecordDao(this);
            new InsulinDBManager(this);
            new NfcAvailabilityChecker(getApplicationContext());

            System.gc();
        } catch (Exception e) {
            // Checked and unchecked exceptions alike leave as a RuntimeException wrapping the
            // cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs on the handler's thread after the worker finishes. Example: serverMode 1, user chose
     * lE, all copies succeed: mode 2 is already stored, the database reopens under dataDirPath,
     * deleteDatabaseFiles is called because serverMode is still 1, the success dialog shows, and
     * serverMode becomes 2.
     */
    private void showExportResult() {
        AlertDialog.Builder builder = null;
        if (exportSucceeded) {
            try {
                // Alarms are set up again before the reopen; an exception from either sends
                // control to the rollback branch below.
                new AlarmScheduler().initDefault(this);
                reopenDatabase();
                try {
                    // serverMode still holds the mode from before the run, so the delete call
                    // chosen follows where the files were before the copy.
                    if (serverMode == 2) {
                        AppState.deleteSdDatabaseFiles();
                    } else {
                        AppState.deleteDatabaseFiles(this);
                    }
                } catch (Exception e) {
                }
                new AlertDialog.Builder(this)
                        .setTitle(StringIds.at)
                        .setMessage(StringIds.bt)
                        .setPositiveButton(StringIds.I2, null)
                        .show();
                // Updating serverMode makes onCheckedChanged compare against the new mode, so
                // picking the same radio again keeps the button disabled.
                serverMode = dataManager.getDataSaveKbn();
                return;
            } catch (Exception e) {
                // Rollback: the pre-run mode is stored again before the reopen, so the database
                // opens at the old location; a second reopen failure is ignored.
                dataManager.setDataSaveKbn(serverMode);
                dataManager.update(AppState.metaDb);
                new AlarmScheduler().initDefault(this);
                try {
                    reopenDatabase();
                } catch (Exception ex) {
                }
                builder = new AlertDialog.Builder(this).setTitle(StringIds.ht).setMessage(e.getMessage());
            }
        } else {
            // For the same serverMode this calls the opposite delete method from the success
            // branch.
            try {
                if (serverMode == 2) {
                    AppState.deleteDatabaseFiles(this);
                } else {
                    AppState.deleteSdDatabaseFiles();
                }
            } catch (Exception e) {
            }
            // The pre-run mode is written back even though a failed copy routine never saved a new
            // one.
            dataManager.setDataSaveKbn(serverMode);
            dataManager.update(AppState.metaDb);
            try {
                reopenDatabase();
            } catch (Exception e) {
            }
            builder = new AlertDialog.Builder(this).setTitle(StringIds.ht).setMessage(resultMessage);
        }
        // builder is never null here, because the only path that leaves it null returns early
        // after showing its own dialog.
        builder.setPositiveButton(StringIds.I2, null).show();
    }

    /**
     * The positive answer checks WRITE_EXTERNAL_STORAGE through AppState.checkPermission with
     * request code 1 and starts the export at once if it is granted; otherwise the export starts
     * only from onRequestPermissionsResult. The negative button does nothing.
     */
    public void Button_Click(View v) {
        try {
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(StringIds.Us))
                    .setMessage(getResources().getString(StringIds.Xs))
                    .setPositiveButton(getResources().getString(StringIds.j8), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            boolean granted = AppState.isGranted(AppState.checkPermission(SettingDataSave.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1));
                            if (granted) {
                                startExport();
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(StringIds.h8), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void CreateInit() {
        super.CreateInit();
        storageGroup = (RadioGroup) findViewById(ViewIds.jE);
        // The listener is attached before the initial check below, so that check already calls
        // onCheckedChanged; the checked radio matches serverMode, so the button stays disabled.
        storageGroup.setOnCheckedChangeListener(this);
        exportButton = (Button) findViewById(ViewIds.w4);
        dataManager = new MetaSetting();
        dataManager.loadFromDb();
        // An exception while reading the mode falls back to 1.
        try {
            serverMode = dataManager.getDataSaveKbn();
        } catch (Exception e) {
            serverMode = 1;
        }
        // Only mode 1 checks kE; mode 2 and any other value check lE.
        if (serverMode == 1) {
            storageGroup.check(ViewIds.kE);
        } else {
            storageGroup.check(ViewIds.lE);
        }
        RadioButton radioStorage = (RadioButton) findViewById(ViewIds.kE);
        RadioButton radioCloud = (RadioButton) findViewById(ViewIds.lE);
        TextView usbImagenttv = (TextView) findViewById(ViewIds.wA);
        TextView materialProblemstv = (TextView) findViewById(ViewIds.xA);
        TextView serverProblemstv = (TextView) findViewById(ViewIds.yA);
        TextView cannotConnecttv = (TextView) findViewById(ViewIds.zA);
        TextView problemstv = (TextView) findViewById(ViewIds.AA);
        // Without ready external storage both radios are disabled and the button is hidden, and
        // one notice text is shown in place of the other four.
        if (AppState.isExternalStorageReady()) {
            radioStorage.setEnabled(true);
            radioCloud.setEnabled(true);
            // The button starts disabled on both branches.
            exportButton.setEnabled(false);
            usbImagenttv.setVisibility(View.GONE);
            materialProblemstv.setVisibility(View.VISIBLE);
            serverProblemstv.setVisibility(View.VISIBLE);
            cannotConnecttv.setVisibility(View.VISIBLE);
            problemstv.setVisibility(View.VISIBLE);
            exportButton.setVisibility(View.VISIBLE);
        } else {
            radioStorage.setEnabled(false);
            radioCloud.setEnabled(false);
            exportButton.setEnabled(false);
            usbImagenttv.setVisibility(View.VISIBLE);
            materialProblemstv.setVisibility(View.GONE);
            serverProblemstv.setVisibility(View.GONE);
            cannotConnecttv.setVisibility(View.GONE);
            problemstv.setVisibility(View.GONE);
            exportButton.setVisibility(View.GONE);
        }
    }

    /**
     * Enables the button only when the picked radio names a mode other than serverMode: kE with
     * serverMode 2, or lE with serverMode 1. Example: with serverMode 1, tapping lE enables it and
     * tapping kE again disables it; with any other serverMode both radios disable it.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == storageGroup) {
            if (checkedId == ViewIds.kE) {
                if (serverMode == 2) {
                    exportButton.setEnabled(true);
                } else {
                    exportButton.setEnabled(false);
                }
            } else if (checkedId == ViewIds.lE) {
                if (serverMode == 1) {
                    exportButton.setEnabled(true);
                } else {
                    exportButton.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.p4);
        CreateInit();
    }

    /**
     * Starts the export only for request code 120 with a non-empty result whose first entry is
     * granted; an empty array, as from a cancelled request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (120 == requestCode) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startExport();
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void run() {
        try {
            // Set to true first; both copy routines assign it again on each path, on success and
            // in their catch blocks alike.
            exportSucceeded = true;
            if (exportMode == 1) {
                checkDatabasesMode1();
            } else {
                checkDatabasesMode2();
            }
        } catch (Exception e) {
            resultMessage = e.getMessage();
            exportSucceeded = false;
        }
        // The dialog is dismissed before the message is sent, so it is gone by the time
        // showExportResult runs.
        progressDialog.dismiss();
        progressHandler.sendEmptyMessage(0);
    }
}
