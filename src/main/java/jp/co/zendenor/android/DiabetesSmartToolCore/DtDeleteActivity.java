/*
 * Deletes stored records older than a cutoff picked in a period spinner, then compacts the
 * database. A confirmation dialog leads to startDeletion, which shows a horizontal progress dialog
 * and runs this activity on a new thread. run computes the cutoff, walks each group of tables in a
 * fixed order with a matching delete helper, then trims the device data. The cutoff is held in
 * shared fields and packed into one year-month-day integer by every query builder, so run must set
 * those fields before any builder is called. Progress text and the final result pass through
 * progressMessage, succeeded and errorMessage, and reach the screen through progressHandler.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Spinner;

import app.db.BasalInfo;
import app.db.BasalRecord2;
import app.db.PompStopRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import app.sync.WalkDbManager;

import java.util.ArrayList;
import java.util.Calendar;

public class DtDeleteActivity
extends BaseActivity4
implements Runnable
{
  /**
   * Cleared in the first step group, each matched on MEAS_YEAR, MEAS_MONTH and MEAS_DAY. Its
   * progress text is the smbgLabels entry with the same index, so that resource array needs at
   * least as many entries.
   */
  private String[]  smbgTables           = { "T_SMBG_DT", "T_MEAL_DT", "T_INSULIN_DT", "T_EVENT_DT", "T_SMBGMEMO_DT", "T_CHECK_RIREKI", "T_FOOT_PIC", "T_VIBRATE_DT",
      "T_EYECHECK_DT", "T_VARIOUS_DT"                };
  private String[]  basalBolusTables     = { "T_SMBG_DT", "T_MEAL_DT", "T_INSULIN_DT", "T_EVENT_DT", "T_SMBGMEMO_DT", "T_BASAL_TEMP", "T_BOLUS",
      "T_VARIOUS_DT"                                   };
  /**
   * Read from AppState.appContext while the activity object is being constructed, so that context
   * must already exist by then. Each *Labels array is indexed in parallel with its table array,
   * and a short one throws inside run, which reports failure.
   */
  private String[]  smbgLabels           = AppState.appContext.getResources().getStringArray(R.array.smbg_delete_labels);
  private String[]  vitalTables          = { "T_HBA1C_DT", "T_VITAL_WEIGHT_DT", "T_VITAL_BLOOD_DT", "T_VITAL_TEMP_DT"                  };
  private String[]  vitalTablesAlt       = { "T_HBA1C_DT", "T_VITAL_WEIGHT_DT", "T_VITAL_BLOOD_DT", "T_VITAL_TEMP_DT"                  };
  private String[]  vitalLabels          = AppState.appContext.getResources().getStringArray(R.array.vital_delete_labels);
  private String[]  twoDayTables         = { "T_2DAYS_DT"                                                                               };
  private String[]  twoDayTablesAlt      = { "T_2DAYS_DT"                                                                               };
  private String[]  twoDayLabels         = AppState.appContext.getResources().getStringArray(R.array.two_day_delete_labels);
  private String[]  activityTables       = { "T_ACTIVITY_EXT_DT", "T_ACTIVITY_EXT_DAY_DT"                                               };
  private String[]  activityTablesAlt    = { "T_ACTIVITY_EXT_DT", "T_ACTIVITY_EXT_DAY_DT"                                               };
  private String[]  activityLabels       = AppState.appContext.getResources().getStringArray(R.array.activity_delete_labels);
  private String[]  medicineTables       = { "T_MEDICINE_DT"                                                                            };
  private String[]  medicineTablesAlt    = { "T_MEDICINE_DT"                                                                            };
  private String[]  medicineLabels       = AppState.appContext.getResources().getStringArray(R.array.medicine_delete_labels);
  private String[]  walkTables           = { "T_WALK_DATA", "T_WALK_DATA2"                                                              };
  private String[]  walkTablesAlt        = { "T_WALK_DATA", "T_WALK_DATA2"                                                              };
  private String[]  walkLabels           = AppState.appContext.getResources().getStringArray(R.array.walk_delete_labels);

  /**
   * One progress step per table in the six groups, plus one for the device-data step: 10 + 4 + 1 +
   * 2 + 1 + 2 + 1 = 21, the bar maximum that run reaches at the end.
   */
  private int       totalSteps           = smbgTables.length + vitalTables.length + twoDayTables.length + activityTables.length + medicineTables.length + walkTables.length + 1;

  private Spinner   periodSpinner;
  private boolean   succeeded;
  private String    errorMessage;

  private String    progressMessage;                                                                                              // メッセージを各スレッドから呼び出すために用意。

  private ProgressDialog          progressDialog            = null;
  private ProgressDialog          secondaryProgressDialog   = null;

  private Thread                  deleteThread;
  /**
   * Set only at the start of run on the worker thread and read by every query builder. The month
   * is 1-based.
   */
  private int                     cutoffYear, cutoffMonth, cutoffDay;

  /**
   * Created in a field initializer, so it is bound to the looper of the thread that constructs the
   * activity, and handleMessage runs there rather than on the delete thread. A what of 0 means run
   * has finished; any other value means progressMessage changed.
   */
  private Handler                 progressHandler           = new Handler()
  {
                                                              
                                                              // ここで画面に描画する。
                                                              
                                                              @Override
                                                              public void handleMessage(Message msg)
                                                              {
                                                                                   
                                                                                   if (msg.what == 0)
                                                                                   {
                                                                                     showResultDialog();
                                                                                   }
                                                                                   else
                                                                                   {
                                                                                     // progressMessage is read when the message is
                                                                                     // handled, so if run has already overwritten it, the
                                                                                     // newer text is shown.
                                                                                     progressDialog.setMessage(progressMessage);
                                                                                   }
                                                              }
                                                              
                                                            };

  // ------------------------------------------------------------------------
  // SQLクエリ組み立て補助
  // ------------------------------------------------------------------------

  private String buildYearQuery(boolean del, String table, boolean needExtra)
  {
    // In each builder, del picks between a DELETE and a COUNT query over the same WHERE clause,
    // and needExtra appends getExtraCondition. The cutoff is packed as year * 10000 + month * 100
    // + day, so month 3 and day 5 add 305, and the integers sort in date order. The row side packs
    // YEAR, MONTH and DAY the same way, and rows with a NULL YEAR never match.
    String query = (del ? "DELETE FROM " : "SELECT COUNT(*) AS CNT FROM ") + table + " ";
    query += " WHERE YEAR IS NOT NULL ";
    query += "   AND (YEAR * 10000 + ";
    query += "        MONTH * 100 + ";
    query += "        DAY) <= ";
    query += cutoffYear * 10000 + cutoffMonth * 100 + cutoffDay;
    if (needExtra) query += getExtraCondition();
    return query;
  }

  private String buildEndDateQuery(boolean del, String table, boolean needExtra)
  {
    String query = (del ? "DELETE FROM " : "SELECT COUNT(*) AS CNT FROM ") + table + " ";
    // END_DATE is compared directly with the packed integer, so that column must hold its date in
    // the same year-month-day digit form.
    query += " WHERE END_DATE <= ";
    query += cutoffYear * 10000 + cutoffMonth * 100 + cutoffDay;
    if (needExtra) query += getExtraCondition();
    return query;
  }

  private String buildStartDateQuery(boolean del, String table, boolean needExtra)
  {
    String query = (del ? "DELETE FROM " : "SELECT COUNT(*) AS CNT FROM ") + table + " ";
    query += " WHERE START_DATE <= ";
    // Here the packed cutoff is wrapped in single quotes, so it enters the comparison as a text
    // literal, unlike in buildEndDateQuery and buildEntryDateQuery.
    query += " '" + (cutoffYear * 10000 + cutoffMonth * 100 + cutoffDay) + "' ";
    if (needExtra) query += getExtraCondition();
    return query;
  }

  private String buildEntryDateQuotedQuery(boolean del, String table, boolean needExtra)
  {
    String query = (del ? "DELETE FROM " : "SELECT COUNT(*) AS CNT FROM ") + table + " ";
    // This is the quoted twin of buildEntryDateQuery. deleteEntryDateTable uses it for
    // main-database tables, while the walk tables go through the unquoted form.
    query += " WHERE ENTRY_DATE <= ";
    query += " '" + (cutoffYear * 10000 + cutoffMonth * 100 + cutoffDay) + "' ";
    if (needExtra) query += getExtraCondition();
    return query;
  }

  private String buildEntryDateQuery(boolean del, String table, boolean needExtra)
  {
    String query = (del ? "DELETE FROM " : "SELECT COUNT(*) AS CNT FROM ") + table + " ";
    query += " WHERE ENTRY_DATE <= ";
    query += cutoffYear * 10000 + cutoffMonth * 100 + cutoffDay;
    if (needExtra) query += getExtraCondition();
    return query;
  }

  private String buildMeasEndQuery(boolean del, String table, boolean needExtra)
  {
    String query = (del ? "DELETE FROM " : "SELECT COUNT(*) AS CNT FROM ") + table + " ";
    // Matches on the MEAS_*_END columns, so a row counts as old by when its measurement ended, not
    // when it began.
    query += " WHERE MEAS_YEAR_END IS NOT NULL ";
    query += "   AND (MEAS_YEAR_END * 10000 + ";
    query += "        MEAS_MONTH_END * 100 + ";
    query += "        MEAS_DAY_END) <= ";
    query += cutoffYear * 10000 + cutoffMonth * 100 + cutoffDay;
    if (needExtra) query += getExtraCondition();
    return query;
  }

  private String buildMeasQuery(boolean del, String table, boolean needExtra)
  {
    String query = (del ? "DELETE FROM " : "SELECT COUNT(*) AS CNT FROM ") + table + " ";
    // Because the test is <=, rows dated exactly on the cutoff day are deleted too.
    query += " WHERE MEAS_YEAR IS NOT NULL ";
    query += "   AND (MEAS_YEAR * 10000 + ";
    query += "        MEAS_MONTH * 100 + ";
    query += "        MEAS_DAY) <= ";
    query += cutoffYear * 10000 + cutoffMonth * 100 + cutoffDay;
    if (needExtra) query += getExtraCondition();
    return query;
  }

  // ------------------------------------------------------------------------
  // DB操作補助
  // ------------------------------------------------------------------------

  private void deleteMeasTable(SQLiteDatabase db, String table)
  {
    // Each delete helper catches and drops its own exception. A failing table therefore does not
    // stop run from moving on, and does not stop it from setting succeeded to true.
    try
    {
      db.execSQL(buildMeasQuery(true, table, false));
    }
    catch (Exception e)
    {
    }
  }

  private void deleteYearTable(SQLiteDatabase db, String table)
  {
    try
    {
      db.execSQL(buildYearQuery(true, table, false));
    }
    catch (Exception e)
    {
    }
  }

  private void deleteEndDateTable(SQLiteDatabase db, String table)
  {
    try
    {
      db.execSQL(buildEndDateQuery(true, table, false));
    }
    catch (Exception e)
    {
    }
  }

  private void deleteEntryDateTable(SQLiteDatabase db, String table)
  {
    try
    {
      db.execSQL(buildEntryDateQuotedQuery(true, table, false));
    }
    catch (Exception e)
    {
      e.getMessage();
      e.getMessage();
    }
  }
  
  private void deleteMedicineTables(SQLiteDatabase db, String table)
  {
    try
    {
      String query;
      // Both dependent tables are cleared first, through a subquery on the SYNC_KEY_DATETIME of
      // T_MEDICINE_DT. The order matters: once those T_MEDICINE_DT rows are gone, the subqueries
      // find no keys and the dependent rows stay. These two statements always name T_MEDICINE_DT,
      // whatever table is passed in.
      query  = "DELETE FROM T_MEDICINE_CHECK_DOSING";
      query += " WHERE " + "SYNC_KEY_DATETIME";
      query += " IN ( ";
      query += "   SELECT SYNC_KEY_DATETIME";
      query += "   FROM T_MEDICINE_DT";
      query += "   WHERE START_DATE <= '" + (cutoffYear * 10000 + cutoffMonth * 100 + cutoffDay) + "') ";
      db.execSQL(query);
      
      query = "DELETE FROM T_MEDICINE_IMG";
      query += " WHERE " + "SYNC_KEY_DATETIME";
      query += " IN ( ";
      query += "   SELECT SYNC_KEY_DATETIME";
      query += "   FROM T_MEDICINE_DT";
      query += "   WHERE START_DATE <= '" + (cutoffYear * 10000 + cutoffMonth * 100 + cutoffDay) + "') ";
      db.execSQL(query);
      
      // The parent rows go last, matched on START_DATE with the same quoted cutoff the subqueries
      // used.
      db.execSQL(buildStartDateQuery(true, table, false));
    }
    catch (Exception e)
    {
      String str = e.getMessage();
      str = e.getMessage();
    }
  }
  
  /**
   * Walk data is reached through WalkDbManager rather than AppState.mainDb.
   */
  private void deleteEntryDateRows(WalkDbManager db, String table)
  {
    try
    {
      // Runs the unquoted ENTRY_DATE query through WalkDbManager.execRaw. run passes in a newly
      // built manager for each walk table.
      db.execRaw(buildEntryDateQuery(true, table, false));
    }
    catch (Exception e)
    {
    }
  }

  private void deleteBasalBefore(SQLiteDatabase db, BasalRecord2 oldestBasal)
  {
    try
    {
      // Two statements together remove the T_BASAL rows that come before oldestBasal. The first
      // removes rows on earlier days. The second removes rows on the same day whose hour * 100 +
      // minute is below getMeasHhmm() (for example, hour 7 and minute 30 pack to 730). Rows at or
      // after that day and time are kept.
      String query = "DELETE FROM T_BASAL ";
      query += " WHERE MEAS_YEAR IS NOT NULL ";
      query += "   AND (MEAS_YEAR * 10000 + ";
      query += "        MEAS_MONTH * 100 + ";
      query += "        MEAS_DAY) < ";
      query += oldestBasal.getMeasDateNumber();
      db.execSQL(query);

      query = "DELETE FROM T_BASAL ";
      query += " WHERE MEAS_YEAR IS NOT NULL ";
      query += "   AND (MEAS_YEAR * 10000 + ";
      query += "        MEAS_MONTH * 100 + ";
      query += "        MEAS_DAY) = ";
      query += oldestBasal.getMeasDateNumber();
      query += "   AND (MEAS_HOUR * 100 + ";
      query += "        MEAS_MINUTE) < ";
      query += oldestBasal.getMeasHhmm();
      db.execSQL(query);
    }
    catch (Exception e)
    {
    }
  }

  private void cleanupDatabase(SQLiteDatabase db)
  {
    try
    {
      // Delegates to BasalInfo.deleteUnmatchedSyncKeys on the same database. run calls it only
      // after deleteBasalBefore has trimmed T_BASAL.
      BasalInfo basalInfo = new BasalInfo();
      basalInfo.deleteUnmatchedSyncKeys(db);
    }
    catch (Exception e)
    {
    }
  }

  private void deleteMeasEnd(SQLiteDatabase db)
  {
    try
    {
      // The table name comes from PompStopRecord.getTableName(), and rows are matched on their end
      // date.
      db.execSQL(buildMeasEndQuery(true, PompStopRecord.getTableName(), false));
    }
    catch (Exception e)
    {
    }
  }

  // ------------------------------------------------------------------------
  // UI
  // ------------------------------------------------------------------------

  private void showResultDialog()
  {
    AlertDialog.Builder dlgResult;
    // Reads succeeded and errorMessage as run left them, and is reached only through
    // progressHandler after run's finally block. On failure, the exception text is added in
    // brackets after the error resource text; a null message shows as the word null.
    if (succeeded)
    {
      dlgResult = new AlertDialog.Builder(this).setTitle(R.string.R_NoticeConfirm).setMessage(R.string.M_DataDeleteOK);
    }
    else
    {
      String msg = getResources().getString(R.string.M_DataDeleteError) + "[" + errorMessage + "]";
      dlgResult = new AlertDialog.Builder(this).setTitle(R.string.R_Error).setMessage(msg);
    }
    dlgResult.setPositiveButton(R.string.R_Done, null).show();
  }

  private void startDeletion()
  {
    // The bar maximum is totalSteps, and the dialog cannot be cancelled, so it stays up until run
    // dismisses it.
    progressDialog = new ProgressDialog(this);
    progressDialog.setTitle(R.string.R_DataDelete);
    progressDialog.setMessage(getResources().getString(R.string.M_WaitForDelete));
    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressDialog.setMax(totalSteps);
    progressDialog.setCancelable(false);
    progressDialog.show();

    // Reset before the thread starts so a second run in the same activity cannot show a stale
    // result.
    errorMessage = "";
    succeeded = false;

    // A new Thread is built on every confirmation, running this activity's run method.
    deleteThread = new Thread(this);
    deleteThread.start();
  }

  // ------------------------------------------------------------------------
  // イベントリスナ
  // ------------------------------------------------------------------------

  public void BtnDelete_Click(View v)
  {
    AlertDialog.Builder dlgDelete;
    try
    {
      // Deletion starts only from the Yes button; No just closes the dialog.
      dlgDelete = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.R_DataDeleteConfirm)).setMessage(getResources().getString(R.string.M_DataDeleteConfirm));
      dlgDelete.setPositiveButton(getResources().getString(R.string.R_Yes), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          startDeletion();
        }
                                  }).setNegativeButton(getResources().getString(R.string.R_No), new DialogInterface.OnClickListener()
                                  {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                      // 処理なし
                                    }
                                  }).show();

    }
    catch (Exception e)
    {
    }
  }

  // =========================================================================
  // override: 画面イベント
  // =========================================================================

  @Override
  protected void CreateInit()
  {
    super.CreateInit();

    try
    {
      periodSpinner = (Spinner) findViewById(R.id.spinnerDeletePeriod);
      // Selects the last entry. Under run's formula this is the longest period: with n entries,
      // the cutoff is n * 3 months back.
      periodSpinner.setSelection(periodSpinner.getCount() - 1);
    }
    catch (Exception e)
    {
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The layout must be set first, because CreateInit looks up spinnerDeletePeriod in it.
    setContentView(R.layout.dt_delete);
    CreateInit();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    AppState.currentScreenCode = 15;
    BottomNavBarUpdate(this);
  }

  // ========================================================================
  // Runnable: 削除処理本体
  // ========================================================================

  @Override
  public void run()
  {
    try
    {
      Calendar cal = Calendar.getInstance();
      // Position p moves back (p + 1) * 3 months from now, so position 0 gives 3 months and
      // position 3 gives 12. Calendar.add rolls the year over and clamps the day when the target
      // month is shorter.
      cal.add(Calendar.MONTH, (periodSpinner.getSelectedItemPosition() + 1) * 3 * -1);
      cutoffYear = cal.get(Calendar.YEAR);
      // Calendar.MONTH is zero-based, so one is added to get the 1 to 12 month the packed cutoff
      // uses.
      cutoffMonth = cal.get(Calendar.MONTH) + 1;
      cutoffDay = cal.get(Calendar.DAY_OF_MONTH);

      // Each loop raises step before deleting, so the bar already counts the table in progress.
      int step = 0;

      // --- SMBG系テーブル ---
      for (int i = 0; i < smbgTables.length; i++)
      {
        step++;
        progressDialog.setProgress(step);
        progressMessage = smbgLabels[i] + " " + getResources().getString(R.string.M_Deleting);
        // A what of 1 tells the handler to copy progressMessage into the dialog.
        progressHandler.sendEmptyMessage(1);
        deleteMeasTable(AppState.mainDb, smbgTables[i]);
        // Each table pauses 300 ms, and one more pause follows the device data. A run therefore
        // lasts at least 21 × 0.3 = 6.3 seconds on top of the SQL work. An interrupt here ends the
        // run through the catch as a failure.
        Thread.sleep(300);
      }

      // --- バイタル系テーブル ---
      for (int i = 0; i < vitalTables.length; i++)
      {
        step++;
        progressDialog.setProgress(step);
        progressMessage = vitalLabels[i] + " " + getResources().getString(R.string.M_Deleting);
        progressHandler.sendEmptyMessage(1);
        deleteYearTable(AppState.mainDb, vitalTables[i]);
        Thread.sleep(300);
      }

      // --- 2日間データ系テーブル ---
      for (int i = 0; i < twoDayTables.length; i++)
      {
        step++;
        progressDialog.setProgress(step);
        progressMessage = twoDayLabels[i] + " " + getResources().getString(R.string.M_Deleting);
        progressHandler.sendEmptyMessage(1);
        deleteEndDateTable(AppState.mainDb, twoDayTables[i]);
        Thread.sleep(300);
      }

      // --- アクティビティ系テーブル ---
      for (int i = 0; i < activityTables.length; i++)
      {
        step++;
        progressDialog.setProgress(step);
        progressMessage = activityLabels[i] + " " + getResources().getString(R.string.M_Deleting);
        progressHandler.sendEmptyMessage(1);
        deleteEntryDateTable(AppState.mainDb, activityTables[i]);
        Thread.sleep(300);
      }
      
      for (int i = 0; i < medicineTables.length; i++)
      {
        step++;
        progressDialog.setProgress(step);
        progressMessage = medicineLabels[i] + " " + getResources().getString(R.string.M_Deleting);
        progressHandler.sendEmptyMessage(1);
        deleteMedicineTables(AppState.mainDb, medicineTables[i]);
        Thread.sleep(300);
      }
      
      for (int i = 0; i < walkTables.length; i++)
      {
        step++;
        progressDialog.setProgress(step);
        progressMessage = walkLabels[i] + " " + getResources().getString(R.string.M_Deleting);
        progressHandler.sendEmptyMessage(1);
        // A fresh WalkDbManager is built with this activity for each walk table.
        deleteEntryDateRows(new WalkDbManager(this), walkTables[i]);
        Thread.sleep(300);
      }

      // --- VACUUM 第1回 ---
      progressMessage = getResources().getString(R.string.M_Optimizing);
      // The VACUUM below has no catch of its own, so an error there skips all remaining steps and
      // the run is reported as failed.
      progressHandler.sendEmptyMessage(1);
      // The walk tables are handled through WalkDbManager, and AppState.mainDb is vacuumed here,
      // before the device data is touched.
      AppState.mainDb.execSQL("VACUUM");

      // --- デバイスデータ削除 ---
      progressDialog.setProgress(step + 1);
      // The device-data step takes the last progress slot, step + 1, which equals totalSteps.
      progressMessage = getResources().getString(R.string.R_PumpDelete);
      progressHandler.sendEmptyMessage(1);

      BasalRecord2 basalTemp = new BasalRecord2();
      ArrayList<BasalRecord2> basalList = new ArrayList<BasalRecord2>();
      // loadDateRange fills basalList with 0, 0, 0 as the start and the cutoff as the end. T_BASAL
      // is trimmed only when the call returns true and the list is not empty, keeping rows from
      // the list's last entry onward.
      if (basalTemp.loadDateRange(basalList, 0, 0, 0, cutoffYear, cutoffMonth, cutoffDay))
      {
        if (basalList.size() > 0)
        {
          BasalRecord2 lastBasal = basalList.get(basalList.size() - 1);
          deleteBasalBefore(AppState.mainDb, lastBasal);
          cleanupDatabase(AppState.mainDb);
        }
      }

      // These two tables are matched on MEAS_* like the first group, and are cleared after T_BASAL
      // has been trimmed.
      deleteMeasTable(AppState.mainDb, "T_BASAL_TEMP");
      deleteMeasTable(AppState.mainDb, "T_BOLUS");
      // Uses the table named by PompStopRecord.getTableName(), compared on its MEAS_*_END columns.
      deleteMeasEnd(AppState.mainDb);

      Thread.sleep(300);

      // --- VACUUM 第2回 ---
      progressMessage = getResources().getString(R.string.M_Optimizing);
      progressHandler.sendEmptyMessage(1);
      // The second VACUUM compacts after the device rows are gone. As with the first, an error
      // here sends control to the catch.
      AppState.mainDb.execSQL("VACUUM");

      // Reached only if nothing above threw. Errors swallowed inside the helpers do not prevent
      // it.
      succeeded = true;
    }
    catch (Exception e)
    {
      errorMessage = e.getMessage();                                                                                  // メッセージはバルーン等の出力不可なので、メッセージを格納して区切り後に呼び出す。
      succeeded = false;
    }
    finally
    {
      // The finally block always closes the progress dialog and sends a what of 0, on success or
      // failure, so showResultDialog always runs.
      progressDialog.dismiss();
      progressHandler.sendEmptyMessage(0);                                                                            // 描画が必要なダイアログの表示はHandlerで
    }
  }

  // =========================================================================
  // 追加抽出条件
  // =========================================================================

  public String getExtraCondition()
  {
    // Returns an empty string, so needExtra adds nothing here. A subclass can override this method
    // to append a condition, but every builder call in this class passes false.
    return "";
  }
}
