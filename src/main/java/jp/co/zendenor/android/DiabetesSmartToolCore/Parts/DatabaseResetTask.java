/*
 * Wipes the app's databases and default shared preferences on a worker thread while a progress
 * dialog is shown, then reopens fresh databases. startReset shows the dialog and submits a
 * ResetWorker, which runs resetAll and posts its result back to the main thread, where
 * dismissProgress closes the dialog. The database handles live in static AppState fields, so
 * screens that read those fields get the reopened handles after a reset.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.db.MetaSetting;
import app.db.MetaSettingHelper;
import app.db.SubOpenHelper;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class DatabaseResetTask {

    private ProgressMessageDialog progressDialog;

    private Context context;

    private String[] carboTables = {"T_CARBO_DATA"};
    private String[] walkTables = {"T_WALK_CAL",
            "T_WALK_DATA","T_WALK_DATA2","T_WALK_SETTING"};
    private String[] weighTables = {"T_WEIGH_CAL"};
    private String[] dmTables = {"T_DM_LIFE", "T_DM_RESULT"};
    private String[] kibunTables = {"T_KIBUN_QUE_ANSWER", "T_KIBUN_RESULT"};

    public DatabaseResetTask(Context context) {
        this.context = context;
    }

    /**
     * Returns "success" or an error message. An empty string from resetDatabases counts as success
     * and leads on to clearing preferences, while any other string skips that step and is passed
     * up unchanged.
     */
    private String resetAll() {
        try {
            String result = resetDatabases();
            return result.equals("") ? clearPreferences() : result;
        } finally {
            System.gc();
        }
    }

    /**
     * The steps run in a fixed order: read the storage kind, close every open handle, delete the
     * files, recreate the databases, then open new helpers and store them back in AppState.
     */
    private String resetDatabases() {
        try {
            // Opens the meta database when no helper exists yet, so the settings can be read and
            // the close calls below have a handle to close.
            if (AppState.metaHelper == null) {
                AppState.metaHelper = new MetaSettingHelper(this.context, "db_DiabetesSmartTool_meta", 7);
                AppState.metaDb = AppState.metaHelper.getWritableDatabase();
            }

            MetaSetting metaSetting = new MetaSetting();
            metaSetting.loadFromDb();
            int dataSaveKbn = metaSetting.getDataSaveKbn();
            AppState.mainDb.close();
            AppState.subHelper.close();
            AppState.metaDb.close();
            AppState.metaHelper.close();
            Thread.sleep(300L);

            String dbPath = "";
            // A storage kind of 2 deletes the SD files and passes AppState.dataDirPath with a
            // trailing slash to the new SubOpenHelper. Any other value deletes the context's
            // database files and passes an empty path.
            if (dataSaveKbn == 2) {
                dbPath = AppState.dataDirPath + "/";
                AppState.deleteSdDatabaseFiles();
            } else {
                AppState.deleteDatabaseFiles(this.context);
            }
            Thread.sleep(1000L);
            AppState.initAllDatabases(this.context);
            Thread.sleep(300L);
            AppState.subHelper = new SubOpenHelper(this.context, "db_DiabetesSmartTool", 51, dbPath);
            AppState.mainDb = AppState.subHelper.getWritableDatabase();
            AppState.metaHelper = new MetaSettingHelper(this.context, "db_DiabetesSmartTool_meta", 7);
            AppState.metaDb = AppState.metaHelper.getWritableDatabase();
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return "Failed to delete all database" + e.getMessage();

        } catch (Exception e) {
            e.printStackTrace();
            return "Failed to delete all database" + e.getMessage();
        }
        return "";
    }

    private String clearPreferences() {
        try {
            // apply() changes the preferences in memory at once and writes them to disk in the
            // background. The result is "success" even if the sleep is interrupted.
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().clear().apply();
            Thread.sleep(300L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return "success";
    }

    /**
     * Must be called on the main thread because it creates and shows a dialog. The single-thread
     * executor runs the one worker, and shutdown lets that task finish before the thread ends.
     */
    public void startReset() {
        showProgressDialog();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new ResetWorker());
        executor.shutdown();
    }

    /**
     * Closes the dialog. A result other than "success" is the error message, which is shown.
     */
    void dismissProgress(String result) {
        progressDialog.dismiss();
        if (!result.equals("success")) {
            new AlertDialog.Builder(context).setMessage(result).setPositiveButton(StringIds.button_ok, null).show();
        }
    }

    void showProgressDialog() {
        progressDialog = new ProgressMessageDialog(
                this.context,
                new ProgressMessageDialog.ProgressDialogListener() {

        },
                0, "",
                context.getString(StringIds.reset_progress_message),
                false,
                15
        );
        progressDialog.show();
    }

    public class ResetWorker implements Runnable {

        Handler handler;
        private String result;

        public ResetWorker() {
            // The Handler is bound to the main looper, so the posted dismissProgress call runs on
            // the UI thread whichever thread runs this worker.
            handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void run() {
            result = resetAll();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress(result);
                }
            });
        }
    }

}
