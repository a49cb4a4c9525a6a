/*
 * Shows the glucose records of one month or of a chosen date range as CSV lines, saves them as a
 * CSV file and can then offer to mail it. onCreate loads the records and builds the title and
 * creation date. The save button leads to saveCsv, which names the file, picks a target and starts
 * WriteTask on a worker thread. The worker writes the rows and posts to handler, which on the main
 * thread dismisses the progress dialog and shows the result; OK on success may lead to the mail
 * prompt. The records, title, period, encoding choice, output stream and writeFailed are fields
 * shared by these steps.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.db.SmbgRecord;
import app.db.TimeZoneRecord;
import app.fileexport.ImageFileExporter;
import app.integrity.PackageChecker;
import app.modes.AppVariantChecker;
import device.FeatureFlags;
import FeatureGateOne.ConnectivityChecker;
import esmbp.ActivityChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * An activity whose state CreateInit fills in during onCreate; every later step, from the save
 * button to the mail prompt, reads those fields rather than receiving values as arguments.
 */
public class GluCsvDisp extends BaseActivity {
    // Widgets
    private TextView headerView;
    private ListView listView;
    private Button saveButton;
    private TextView titleView;
    private TextView periodView;
    private TextView recordsView;
    /**
     * Created anew for each write and dismissed by handler when the worker reports back; it is not
     * cancelable, so the user waits for the write to end.
     */
    private ProgressDialog progressDialog;

    /**
     * Field separator of every CSV row, both in the saved file and in the on-screen preview;
     * values are written without quoting.
     */
    private final String delimiter = ",";
    /**
     * File under saveDir that writeCsvFile truncates and rewrites on every save, on every SDK
     * level.
     */
    private File outputFile;
    private String fileName;
    /**
     * saveDir plus fileName; it is shown in both result dialogs, scanned through scanClient and
     * attached by sendCsvMail.
     */
    private String filePath;
    /**
     * Chosen in CreateInit: an app-specific external directory on Q and later, shared external
     * storage before that, or empty when no storage is mounted.
     */
    private String saveDir;

    private Context context;

    // Intent extras
    private int year;
    private int month;
    /**
     * 1 means a whole month taken from year and month; any other value uses the start and end
     * fields as an explicit range.
     */
    private int periodMode;
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int monthEnd;
    private int dayEnd;
    private String title;
    /**
     * Only the exact value OK turns on the mail prompt after a successful save.
     */
    private String mailDialog;
    /**
     * Selects the CSV charset: SJIS, ASCII or UTF-8, with anything else falling back to Shift_JIS.
     */
    private String codeDialog;
    /**
     * Today's date as yyyy/MM/dd, written after the created-date label on the second CSV line and
     * shown above the preview.
     */
    private String period;

    private SmbgRecord dataSource;
    /**
     * Filled once by CreateInit and read in order by both writers and by showRecords.
     */
    private ArrayList<SmbgRecord> records;

    private AlertDialog.Builder dialogBuilder;

    /**
     * Replaced after each complete write; shared with scanClient, whose callbacks scan the file
     * and then disconnect it.
     */
    private MediaScannerConnection mediaScanner;
    /**
     * Set only on Q and later, to the MediaStore stream that saveCsv opens; writeCsvToStream
     * writes and closes it.
     */
    private FileOutputStream outputStream;
    /**
     * Reset before each write, set by the worker thread on failure and read on the main thread by
     * showResultDialog; volatile makes the worker's write visible there.
     */
    private volatile boolean writeFailed;

    private Handler handler;
    int limit = 100;

    /**
     * The Handler is built without a Looper argument, so it binds to the looper of the thread that
     * constructs the activity; each empty message from a worker therefore ends the progress dialog
     * and shows the result on that thread.
     */
    public GluCsvDisp () {
        this.handler = new Handler() {
            public void handleMessage( Message msg ) {
                GluCsvDisp.this.progressDialog.dismiss();
                GluCsvDisp.this.showResultDialog();
            }
        };
    }

    /**
     * Runs off the main thread. On Q and later it writes the same rows twice, first to outputFile
     * and then to the MediaStore stream, and only the second step posts to handler; before Q
     * writeCsvAndNotify writes outputFile and posts by itself.
     */
    private class WriteTask implements Runnable
    {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                writeCsvFile();
                writeCsvToStream(outputStream);
            }
            else
            {
                writeCsvAndNotify();
            }

        }
    }

    /**
     * On success OK goes on to confirmMailThenFinish; on failure OK only closes the dialog, so the
     * activity stays open for another try.
     */
    private void showResultDialog() {
        // Success is judged by whether saveDir exists and no write failed, not by whether the
        // file itself does.
        File file = new File(saveDir);
        if (file.exists() && !writeFailed) {
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getResources().getString(StringIds.csvSaveDoneTitle));
            dialogBuilder.setMessage(getResources().getString(StringIds.csvSaveDoneMessage) + this.filePath);
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    GluCsvDisp.this.confirmMailThenFinish();
                }
            });
            dialogBuilder.show();
        } else {
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getResources().getString(StringIds.csvSaveFailedTitle));
            dialogBuilder.setMessage(getResources().getString(StringIds.csvSaveFailedMessage) + this.filePath);
            dialogBuilder.setPositiveButton("OK", (DialogInterface.OnClickListener) null);
            dialogBuilder.show();
        }
    }

    /**
     * Must run on the main thread since it shows a dialog; clearing writeFailed before the worker
     * starts keeps a failure from an earlier save from carrying over.
     */
    private void startWriteTask() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(StringIds.savingProgressMessage));
        progressDialog.setCancelable(false);
        progressDialog.show();
        writeFailed = false;
        new Thread(new WriteTask()).start();
    }

    /**
     * Any exception from writeCsvFile, unchecked ones included, marks the write failed, and the
     * finally block posts to handler on every outcome so the progress dialog is always dismissed.
     */
    private void writeCsvAndNotify() {
        try {
            writeCsvFile();
        } catch (Exception e) {
            e.getMessage();
            writeFailed = true;
        } finally {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Writes the same header lines and rows as writeCsvFile into the given stream. Each failure
     * sets writeFailed and returns, yet the outer finally still closes the stream and posts to
     * handler, so one message is sent per call. A null codeDialog makes equals throw, which the
     * general catch turns into a failed write.
     */
    private void writeCsvToStream(FileOutputStream outputStream) {
        try {
            try {
                System.gc();
                OutputStreamWriter writer;

                // Matching is exact and case-sensitive; for example lowercase sjis matches none of
                // the three names and falls to the Shift_JIS default.
                if (codeDialog.equals("SJIS")) {

                    writer = new OutputStreamWriter(outputStream, "Shift_JIS");

                }else if (codeDialog.equals("ASCII")) {

                    writer = new OutputStreamWriter(outputStream, "US-ASCII");

                } else if (codeDialog.equals("UTF-8")) {

                    writer = new OutputStreamWriter(outputStream, "UTF-8");

                }else{
                    writer = new OutputStreamWriter(outputStream, "Shift_JIS");
                }


                // Header block: the title, then the created-date label followed by period, then
                // the column header, each ended by the platform line separator.
                writer.write(title);
                writer.write(System.getProperty("line.separator"));
                writer.write(getResources().getString(StringIds.csvCreatedDateLabel) + period);
                writer.write(System.getProperty("line.separator"));
                writer.write(getResources().getString(StringIds.csvColumnHeader));
                writer.write(System.getProperty("line.separator"));

                // Declared outside the loop, so a record whose time-zone code is outside 1 to 8
                // keeps the label of the row before it, or an empty label on the first row.
                String timeStatus = "";
                for (int idx = 0; idx < records.size(); idx++) {
                    // Date parts are joined unpadded while hour and minute are padded to two
                    // digits; for example hour 7 and minute 5 give 07:05.
                    String date = records.get(idx).getYear9() + "/" + records.get(idx).getMonth9() + "/" + records.get(idx).getDay();
                    String time = String.format("%1$02d", records.get(idx).getMeasHour()) + ":" + String.format("%1$02d", records.get(idx).getMeasMinute());
                    String measVal = records.get(idx).getGlucoseDisplayText();

                    switch (records.get(idx).getTimeZone()) {
                        case 1:
                            timeStatus = context.getResources().getString(StringIds.timeZoneLabel1);
                            break;
                        case 2:
                            timeStatus = context.getResources().getString(StringIds.timeZoneLabel2);
                            break;
                        case 3:
                            timeStatus = context.getResources().getString(StringIds.timeZoneLabel3);
                            break;
                        case 4:
                            timeStatus = context.getResources().getString(StringIds.timeZoneLabel4);
                            break;
                        case 5:
                            timeStatus = context.getResources().getString(StringIds.timeZoneLabel5);
                            break;
                        case 6:
                            timeStatus = context.getResources().getString(StringIds.timeZoneLabel6);
                            break;
                        case 7:
                            timeStatus = context.getResources().getString(StringIds.timeZoneLabel7);
                            break;
                        case 8:
                            timeStatus = context.getResources().getString(StringIds.timeZoneLabel8);
                            break;
                    }
                    writer.write(date + delimiter + time + delimiter + measVal + delimiter + timeStatus);
                    writer.write(System.getProperty("line.separator"));
                }

                // Closing the writer also closes the stream under it, so the explicit stream close
                // after it and closeQuietly in finally act on a stream that is already closed.
                writer.flush();
                writer.close();
                outputStream.close();
                System.gc();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                writeFailed = true;
                return;
            } catch (IOException e) {
                e.printStackTrace();
                writeFailed = true;
                return;
            } catch (Exception e) {
                e.getMessage();
                writeFailed = true;
                return;
            }

            // Reached only after a full write. Any earlier connection is disconnected first so
            // that one connection at a time drives scanClient; failures here are ignored and do
            // not count as a failed write.
            try {
                if (mediaScanner != null) {
                    mediaScanner.disconnect();
                }
                mediaScanner = new MediaScannerConnection(getApplicationContext(), scanClient);
                mediaScanner.connect();
            } catch (Exception e) {
                ;
            }
        } finally {
            closeQuietly(outputStream);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Writes the CSV to outputFile, truncating earlier content since append is false, then asks
     * the media scanner to index it. It does not post to handler, so its callers do; on failure it
     * returns before the scan, and only FileNotFoundException and IOException are caught here.
     */
    private void writeCsvFile() {
        FileOutputStream outputStream = null;
        try {
            System.gc();
            outputStream = new FileOutputStream(outputFile, false);
            OutputStreamWriter writer;

            if (codeDialog.equals("SJIS")) {

                writer = new OutputStreamWriter(outputStream, "Shift_JIS");

            }else if (codeDialog.equals("ASCII")) {

                writer = new OutputStreamWriter(outputStream, "US-ASCII");

            } else if (codeDialog.equals("UTF-8")) {

                writer = new OutputStreamWriter(outputStream, "UTF-8");

            }else{
                writer = new OutputStreamWriter(outputStream, "Shift_JIS");
            }


            writer.write(title);
            writer.write(System.getProperty("line.separator"));
            writer.write(getResources().getString(StringIds.csvCreatedDateLabel) + period);
            writer.write(System.getProperty("line.separator"));
            writer.write(getResources().getString(StringIds.csvColumnHeader));
            writer.write(System.getProperty("line.separator"));

            String timeStatus = "";
            for (int idx = 0; idx < records.size(); idx++) {
                String date = records.get(idx).getYear9() + "/" + records.get(idx).getMonth9() + "/" + records.get(idx).getDay();
                String time = String.format("%1$02d", records.get(idx).getMeasHour()) + ":" + String.format("%1$02d", records.get(idx).getMeasMinute());
                String measVal = records.get(idx).getGlucoseDisplayText();

                switch (records.get(idx).getTimeZone()) {
                    case 1:
                        timeStatus = context.getResources().getString(StringIds.timeZoneLabel1);
                        break;
                    case 2:
                        timeStatus = context.getResources().getString(StringIds.timeZoneLabel2);
                        break;
                    case 3:
                        timeStatus = context.getResources().getString(StringIds.timeZoneLabel3);
                        break;
                    case 4:
                        timeStatus = context.getResources().getString(StringIds.timeZoneLabel4);
                        break;
                    case 5:
                        timeStatus = context.getResources().getString(StringIds.timeZoneLabel5);
                        break;
                    case 6:
                        timeStatus = context.getResources().getString(StringIds.timeZoneLabel6);
                        break;
                    case 7:
                        timeStatus = context.getResources().getString(StringIds.timeZoneLabel7);
                        break;
                    case 8:
                        timeStatus = context.getResources().getString(StringIds.timeZoneLabel8);
                        break;
                }
                writer.write(date + delimiter + time + delimiter + measVal + delimiter + timeStatus);
                writer.write(System.getProperty("line.separator"));
            }

            writer.flush();
            writer.close();
            outputStream.close();
            System.gc();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            writeFailed = true;
            return;
        } catch (IOException e) {
            e.printStackTrace();
            writeFailed = true;
            return;
        } finally {
            // Closes the stream on the early returns as well; on the normal path it is already
            // closed by then.
            closeQuietly(outputStream);
        }

        try {
            if (mediaScanner != null) {
                mediaScanner.disconnect();
            }
            mediaScanner = new MediaScannerConnection(getApplicationContext(), scanClient);
            mediaScanner.connect();
        } catch (Exception e) {
            ;
        }
    }

    /**
     * Null-safe close used in finally blocks; a close failure is only printed and never changes
     * writeFailed.
     */
    private void closeQuietly(FileOutputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides the file name and target, then starts the write either directly or after an
     * overwrite prompt. An exception anywhere here is swallowed, in which case no write task
     * starts and no dialog appears.
     */
    private void saveCsv() {
        try {
            String mdYear;
            // Month mode gives the prefix plus a four-digit year, a hyphen and a two-digit month,
            // so month 4 becomes 04; range mode gives two eight-digit yyyyMMdd parts joined by a
            // hyphen.
            if (periodMode == 1) {
                mdYear = String.format("%04d-%02d", year, month);
                fileName = getResources().getString(StringIds.csvFileNamePrefix)  + mdYear  + ".csv";
            } else {
                mdYear =String.format("%04d%02d%02d-%04d%02d%02d", startYear, startMonth, startDay, endYear, monthEnd, dayEnd);
                fileName = getResources().getString(StringIds.csvFileNamePrefix) + mdYear  + ".csv";
            }

            filePath = saveDir + File.separator + fileName;

            File saveFile = new File(filePath);
            // This local shadows the saveDir field; it is the parent of filePath, which is the
            // field's directory, so mkdirs creates that directory when it is missing.
            File saveDir = saveFile.getParentFile();
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }

            outputFile = new File(filePath);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                // Name of the subfolder under Documents. It defaults to "dalvaRen", and the first
                // check that passes replaces it. The order of the checks therefore decides which
                // name wins when several pass.
                String strOut = "dalvaRen";

                if (ConnectivityChecker.isActive()) {

                    strOut = "WeCheck";

                } else if (PackageChecker.isTrustedBuild()) {

                    strOut = "TaraTsek";

                } else if (ActivityChecker.isActive()) {

                    strOut = "eSMBP";

                } else if (AppVariantChecker.isOfficialBuild()) {

                    strOut = "SmartOneHealth";

                } else if (FeatureFlags.isActive() ) {
                    strOut = "SaluDi";
                }

                // Describes a new entry under Documents for the MediaStore; DATE_ADDED is stored
                // in seconds and DATE_TAKEN in milliseconds, hence the division only on the first.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/csv");
                values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + strOut);
                values.put(MediaStore.Files.FileColumns.TITLE, "saveCSV");
                values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                values.put(MediaStore.Files.FileColumns.DATE_TAKEN, System.currentTimeMillis());

                Uri extarnalUri = MediaStore.Files.getContentUri("external");
                // insert creates the entry, and the write descriptor opened on it becomes
                // outputStream, which WriteTask later hands to writeCsvToStream.
                Uri item = getContentResolver().insert(extarnalUri, values);

                try {
                    ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(item, "w");
                    outputStream = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
                    startWriteTask();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                // Before Q an existing file is overwritten only after the user answers yes; no
                // leaves it untouched and starts nothing.
                if (outputFile.exists()) {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(StringIds.overwriteConfirmTitle))
                            .setMessage(getResources().getString(StringIds.overwriteConfirmMessage))
                            .setPositiveButton(getResources().getString(StringIds.buttonYes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startWriteTask();
                                        }
                                    })
                            .setNegativeButton(getResources().getString(StringIds.buttonNo),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ;
                                        }
                                    })
                            .show();
                } else {
                    startWriteTask();
                }
            }

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * The connection is used only to learn when the scanner is ready. The scan itself goes through
     * the connection's scanFile with filePath, and onScanCompleted then disconnects it.
     */
    MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        public void onMediaScannerConnected() {
            String[] path = new String[]{GluCsvDisp.this.filePath};
            String[] mimeType = new String[]{"application/csv"};
            GluCsvDisp.this.mediaScanner.scanFile(path[0], mimeType[0]);
        }

        public void onScanCompleted(String path, Uri uri) {
            GluCsvDisp.this.mediaScanner.disconnect();
        }
    };

    /**
     * Collects the non-empty addresses stored under the three PrefPDFOutMail keys, in key order,
     * so zero to three recipients are passed and the array is empty when none is set. The file at
     * filePath goes to ImageFileExporter with two empty strings and the application/csv type.
     */
    private void sendCsvMail() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        ArrayList<String> sendTo = new ArrayList();
        sendTo.clear();
        if (pref.getString("PrefPDFOutMail1", "").length() > 0) {
            sendTo.add(pref.getString("PrefPDFOutMail1", ""));
        }

        if (pref.getString("PrefPDFOutMail2", "").length() > 0) {
            sendTo.add(pref.getString("PrefPDFOutMail2", ""));
        }

        if (pref.getString("PrefPDFOutMail3", "").length() > 0) {
            sendTo.add(pref.getString("PrefPDFOutMail3", ""));
        }

        ImageFileExporter.shareFileByEmail(this, this, sendTo.toArray(new String[0]), "", "", filePath, "application/csv");
    }

    /**
     * Called only from the success dialog. With mailDialog equal to OK the user is asked first:
     * yes records PrefAlbumMailDisp as true and starts the mail without finishing, no finishes.
     * Any other value finishes at once.
     */
    private void confirmMailThenFinish() {
        if (mailDialog.equals("OK")) {
            (new AlertDialog.Builder(this)).setTitle(getResources().getString(StringIds.mailConfirmTitle)).setMessage(getResources().getString(StringIds.mailConfirmMessage)).setPositiveButton(getResources().getString(StringIds.buttonYes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(GluCsvDisp.this).edit();
                    editor.putBoolean("PrefAlbumMailDisp", true);
                    // commit writes the preference synchronously, before the mail call starts.
                    editor.commit();
                    GluCsvDisp.this.sendCsvMail();
                }
            }).setNegativeButton(getResources().getString(StringIds.buttonNo), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    GluCsvDisp.this.finish();
                }
            }).show();
        } else {
            finish();
        }
    }

    //表示
    private void showRecords() {
        // Fills the preview with title, period and one line per record with the same columns as
        // the file, each line ended by a newline character rather than the platform separator.
        try {
            listView = (ListView) this.findViewById(ViewIds.csvListView);
            listView.setVisibility(View.VISIBLE);
            titleView = (TextView) findViewById(ViewIds.csvTitleText);
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            periodView = (TextView) findViewById(ViewIds.csvDateText);
            periodView.setText(period);
            periodView.setVisibility(View.VISIBLE);
            TimeZoneRecord timeZoneRecord = new TimeZoneRecord();
            ArrayList timeRecords = new ArrayList();
            timeRecords.clear();
            // When loadAll reports failure the method returns after title and period are shown but
            // before any record text is set.
            if(!timeZoneRecord.loadAll(timeRecords)){
                return;
            }
            String timeStatus = "";
            String printRecordsCsv = "";
            // Walks backwards and prepends each line, so the text keeps the order of records; for
            // records A then B it builds B's line first and ends as A's line followed by B's line.
            for (int idx = records.size()-1; idx >= 0; idx--) {
                String date = records.get(idx).getYear9() + "/" + records.get(idx).getMonth9() + "/" + records.get(idx).getDay();
                String time = String.format("%1$02d", records.get(idx).getMeasHour()) + ":" + String.format("%1$02d",records.get(idx).getMeasMinute());
                String measVal = records.get(idx).getGlucoseDisplayText();

                // As in the writers, a code outside 1 to 8 keeps the previous record's label.
                switch (records.get(idx).getTimeZone()) {
                    case 1:
                        timeStatus = context.getResources().getString(StringIds.timeZoneLabel1);
                        break;
                    case 2:
                        timeStatus = context.getResources().getString(StringIds.timeZoneLabel2);
                        break;
                    case 3:
                        timeStatus = context.getResources().getString(StringIds.timeZoneLabel3);
                        break;
                    case 4:
                        timeStatus = context.getResources().getString(StringIds.timeZoneLabel4);
                        break;
                    case 5:
                        timeStatus = context.getResources().getString(StringIds.timeZoneLabel5);
                        break;
                    case 6:
                        timeStatus = context.getResources().getString(StringIds.timeZoneLabel6);
                        break;
                    case 7:
                        timeStatus = context.getResources().getString(StringIds.timeZoneLabel7);
                        break;
                    case 8:
                        timeStatus = context.getResources().getString(StringIds.timeZoneLabel8);
                        break;
                }
                printRecordsCsv = date + delimiter + time + delimiter + measVal + delimiter + timeStatus + "\n" + printRecordsCsv;
            }
            recordsView = (TextView) findViewById(ViewIds.csvDataText);
            recordsView.setText(printRecordsCsv);
            recordsView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Only request code 120 is handled here; only the first grant result is checked, and a grant
     * goes straight to saveCsv.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (120 == requestCode) {
            try {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveCsv();
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    public void BtnBack_Click(View v) {
        try {
            finish();
        } catch (Exception e) {
            ;
        }
    }

    /**
     * From Q on the permission check is skipped; before Q saveCsv runs only when the storage
     * permission check reports a grant, and otherwise this click does nothing more.
     */
    public void BtnSaveFile_Click(View v) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    || AppState.isGranted(AppState.checkStoragePermission(this))) {
                saveCsv();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Reads the intent extras, picks saveDir, works out the date range, loads its records and,
     * when loading succeeds, builds title and period and fills the preview. A failed load leaves
     * title, period and the preview unset.
     */
    protected void CreateInit() {
        try {
            int min;
            int max;
            int beginDay;
            int berforEndDay;
            int berforEndMonth;
            int berforEndYear;
            context = this;
            headerView = findViewById(ViewIds.headerText);
            saveButton = findViewById(ViewIds.saveFileButton);
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                Calendar calendar = Calendar.getInstance();
                // Each extra falls back to today; Calendar months start at 0, hence the +1 to
                // match the 1-based month extras.
                year = extras.getInt("YEAR", calendar.get(Calendar.YEAR));
                month = extras.getInt("MONTH", calendar.get(Calendar.MONTH) + 1);
                periodMode = extras.getInt("KIKAN_MODE", 1);
                startYear = extras.getInt("YEAR_STR", calendar.get(Calendar.YEAR));
                startMonth = extras.getInt("MONTH_STR", calendar.get(Calendar.MONTH) + 1);
                startDay = extras.getInt("DAY_STR", calendar.get(Calendar.DAY_OF_MONTH));
                endYear = extras.getInt("YEAR_END", calendar.get(Calendar.YEAR));
                monthEnd = extras.getInt("MONTH_END", calendar.get(Calendar.MONTH) + 1);
                dayEnd = extras.getInt("DAY_END", calendar.get(Calendar.DAY_OF_MONTH));
                mailDialog = extras.getString("MAIL_DIALOG");
                codeDialog = extras.getString("CODE_DIALOG");
            } else {
                finish();
            }
            // Storage state is checked first; when it is not mounted no directory is chosen and
            // saveDir stays empty.
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveDir = this.getExternalFilesDir(null).getPath() + "/" + AppConstants.getAppName() + "/csv";
                } else {
                    saveDir = Environment.getExternalStorageDirectory().getPath() + "/" + AppConstants.getAppName() + "/csv";
                }
            } else {
                saveDir = "";
            }
            // Month mode spans day 1 to the month's last day; for month 4, cal.set(year, 3, 1) and
            // getActualMaximum give 30. In range mode the start and end extras pass through
            // unchanged, with min and max holding the start year and month.
            if (periodMode == 1) {
                min = year;
                max = month;
                Calendar cal = Calendar.getInstance();
                cal.set(min, max - 1, 1);
                berforEndDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                berforEndYear = min;
                berforEndMonth = max;
                beginDay = 1;
            } else {
                min = startYear;
                max = startMonth;
                beginDay = startDay;
                berforEndYear = endYear;
                berforEndMonth = monthEnd;
                berforEndDay = dayEnd;
            }

            dataSource = new SmbgRecord();
            records = new ArrayList();
            records.clear();
            // Bounds are passed as start year, month and day, then end year, month and day.
            if (dataSource.loadRecordsInDateRange(records, min, max, beginDay, berforEndYear, berforEndMonth, berforEndDay, true)) {
                if (periodMode == 1) {
                    title = getResources().getString(StringIds.csvMonthTitlePrefix) + AppState.formatMonthYearPadded(min, max);
                } else {
                    // Range titles read yyyy/MM/dd-yyyy/MM/dd after the prefix, all parts
                    // zero-padded.
                    title = getResources().getString(StringIds.csvPeriodTitlePrefix) + String.format("%1$04d/", min) + String.format("%1$02d/", max) + String.format("%1$02d-", beginDay) + String.format("%1$04d/", berforEndYear) + String.format("%1$02d/", berforEndMonth) + String.format("%1$02d", berforEndDay);
                }
                Calendar calendar = Calendar.getInstance();
                period = String.format("%1$04d/", calendar.get(Calendar.YEAR)) + String.format("%1$02d/", calendar.get(Calendar.MONTH) + 1) + String.format("%1$02d", calendar.get(Calendar.DAY_OF_MONTH));
                showRecords();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * The layout is set before CreateInit because CreateInit looks up its views by id.
     */
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        this.setContentView( LayoutIds.glu_csv_disp );
        this.CreateInit();
    }

    /**
     * Only requests a garbage collection after the base cleanup; any exception from that request
     * is ignored.
     */
    protected void onDestroy() {
        super.onDestroy();

        try {
            System.gc();
        } catch (Exception e) {
            ;
        }

    }
}
