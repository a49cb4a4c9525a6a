/*
 * Reads a glucose sensor over NFC and shows the sensor serial, start time, scan date and time and
 * current glucose. It also stores the sensor's history samples and the current reading in the app
 * database. onCreate binds the views and looks up the NFC adapter. onResume turns on foreground
 * dispatch for NfcV tags through a pending result with request code 1, so a discovered tag comes
 * back through onActivityResult, or through onNewIntent, into handleIntent. handleIntent hands the
 * tag to NfcTagReader. The public methods showReadingMessage, showResult and showSensor then
 * update the screen with a status, a result code checked against okCode, or a parsed scan.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.OpenLibre;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.db.LibreSmbgRecord;
import app.glucose.history.GlucoseRecord;
import app.util2.DateFormats;

import device.FeatureFlags;

import app.modes.AppVariantChecker;

import nfc.NfcTagReader;

import scan.GlucoseSample;
import scan.RawGlucoseParser;
import scan.ScanResult2;
import scan.SensorInfo;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Activity that drives NFC scanning, rendering of the result and persistence of the readings; it
 * relies on bindViews running before any method that writes to a view.
 */
public class LibreMain extends SmbgMenuActivity {

    private static final String TAG = "LibreApp::" + LibreMain.class.getSimpleName();

    private NfcAdapter  nfcAdapter;


    private TextView    statusView, glucoseView, serialView, startTimeView,
                        dateView, timeView, modeView;

    private int         modeValue = 1,
                        idleValue = 0;

    /**
     * Result code that showResult treats as a successful scan; any other value is shown as a
     * failure.
     */
    private int         okCode = 101;

    private TextView logView;


    private ImageView   iconView;

    private Tag         nfcTag;

    private SharedPreferences prefs;

    /**
     * Created in onCreate; showSensor does not use this field and builds its own local record
     * objects for each insert.
     */
    private LibreSmbgRecord smbgRecord;

    /**
     * Localized status texts, loaded once in bindViews and reused by the status and result
     * methods.
     */
    String          nfcOffMessage, noAdapterMessage, scanFailMessage,
                    scanOkMessage, readingMessage, noDataMessage;


    /**
     * Must run after bindViews because it writes to statusView. With no adapter, both the status
     * and the log get noAdapterMessage; with an adapter that is switched off, only the status line
     * gets nfcOffMessage.
     */
    private void initNfc() {


        nfcAdapter = ((NfcManager) getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();

        if (nfcAdapter != null) {
            Log.d(TAG, "Found NFC Adapter");
            logMessage("Found NFC Adapter");
            if (!nfcAdapter.isEnabled()) statusView.setText(nfcOffMessage);
                     
        }else{

            Log.e(TAG, "No NFC Adapter found!");
            logMessage("No NFC Adapter found!");

            statusView.setText(noAdapterMessage);
            appendLog(noAdapterMessage + "\n");
        }
    }

    /**
     * Looks up every view and message string and fills in placeholder values, so it has to run
     * before initNfc or any display update.
     */
    private void bindViews() {
        statusView = (TextView) findViewById(ViewIds.statusText);
        glucoseView = (TextView) findViewById(ViewIds.glucoseText);
        serialView = (TextView) findViewById(ViewIds.serialText);
        startTimeView = (TextView) findViewById(ViewIds.startTimeText);
        dateView = (TextView) findViewById(ViewIds.dateText);
        timeView = (TextView) findViewById(ViewIds.timeText);
        modeView = (TextView) findViewById(ViewIds.modeText);

        logView = (TextView) findViewById(ViewIds.logText);

        iconView = (ImageView) findViewById(ViewIds.iconImage);

        nfcOffMessage = getResources().getString(StringIds.nfcOffMessage);
        noAdapterMessage = getResources().getString(StringIds.noAdapterMessage);
        scanFailMessage = getResources().getString(StringIds.scanFailMessage);
        scanOkMessage = getResources().getString(StringIds.scanOkMessage);
        readingMessage = getResources().getString(StringIds.readingMessage);
        noDataMessage = getResources().getString(StringIds.noDataMessage);

        iconView.setImageResource(DrawableIds.defaultIcon);

        serialView.setText("---");
        startTimeView.setText("---");
        dateView.setText("--/--/--");
        timeView.setText("00:00");
        modeView.setText("");

        // A unit code of 0 selects the primary unit label and any other value selects the
        // secondary one; showSensor uses the same test when it labels logged readings.
        if (AppState.getGlucoseUnitKbn() == 0) {
            modeView.setText(getString(StringIds.modeLabelPrimary));
        } else {
            modeView.setText(getString(StringIds.modeLabelSecondary));
        }

        boolean hidSupported = FeatureFlags.isHidEnabled();
        boolean officialBuild = AppVariantChecker.isOfficialBuild();

        // The optional panel is made visible only when HID is enabled or the build is official;
        // otherwise it keeps whatever visibility the layout gives it.
        if (hidSupported || officialBuild) {
            findViewById(ViewIds.optionalPanel).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call adds a newline before the line, and callers also end their text with a newline, so
     * entries are separated by a blank line.
     */
    private void appendLog(String line) {
        logView.setText(logView.getText() + "\n" + line);
    }

    /**
     * Posts logMessage to the UI thread, so callers may invoke this from a background thread.
     */
    private void logOnUiThread(final String msg) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                logMessage(msg);
            }
        });
    }

    // Messages are discarded; logging is disabled.
    public static void logMessage(String msg) {
    }

    /**
     * Left-pads with '0' up to aLen characters, and leaves longer strings unchanged. For example,
     * "88" with 3 gives "088", and "1234" with 3 gives "1234". A null input is treated as length
     * 0, so null with 3 gives "000", while null with 0 returns null.
     */
    public static String padLeft(String aStr, int aLen) {
        int strLen = aStr != null ? aStr.length() : 0;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < (aLen - strLen); i++) {
            sb.append("0");
        }
        if (aStr != null) sb.append(aStr);

        if (sb.length() > 0) {
            return sb.toString();
        }
        return aStr;
    }

    /**
     * Stores the intent as the current one and clears the display before checking it, so even an
     * ignored intent leaves the placeholders showing.
     */
    private void handleIntent(Intent intent) {
        setIntent(intent);
        resetDisplay();

        // Check if Intent has just been opened from history
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            // An activity reopened from recents carries its old intent, and returning here keeps
            // that stale tag from being read again.
            return;
        }

        // Handle intents delivered via NFC
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            // The tag comes from the NFC dispatch extra; a fresh NfcTagReader is created for each
            // discovery and given a one-element array holding this tag.
            nfcTag = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            NfcTagReader nfcReader = new NfcTagReader(this);

            Tag[] tags = new Tag[1];
            tags[0] = nfcTag;
            nfcReader.execute(tags);
        }
    }

    /**
     * Restores the same placeholders that bindViews sets, but leaves modeView empty without
     * restoring the unit label, and does not touch glucoseView.
     */
    private void resetDisplay() {
        iconView.setImageResource(DrawableIds.defaultIcon);
        statusView.setText("");
        serialView.setText("---");
        startTimeView.setText("---");
        dateView.setText("--/--/--");
        timeView.setText("00:00");
        modeView.setText("");
    }

    /**
     * Joins the parts into one digit string, padding only single-character month, day, hour and
     * minute with a leading zero. For example, month "3", day "5", hour "9" and minute "7" become
     * "03050907" after the year; the year and any longer part pass through as given.
     */
    public String buildTimestamp(String year, String month, String day, String hour, String minute ) {

        return  year + ((month.length() == 1)? "0"+month:month)  +
                ((day.length() == 1)? "0"+day:day)
                + ((hour.length() == 1)? "0"+hour:hour) + ((minute.length() == 1)? "0"+minute:minute);
    }

    /**
     * Short time style, using the Japanese locale when AppState reports a Japanese locale and
     * English otherwise.
     */
    public DateFormat timeFormat() {
        return java.text.DateFormat.getTimeInstance(DateFormat.SHORT, (AppState.isJapaneseLocale()) ? Locale.JAPANESE : Locale.ENGLISH);
    }

    /**
     * The display is reset first, so after this call the status text is the only value shown.
     */
    public void showResult(int result) {

        resetDisplay();

        if (result == okCode) {
            statusView.setText(scanOkMessage);
            appendLog(scanOkMessage + "\n");
        } else {
            statusView.setText(scanFailMessage);
            appendLog(scanFailMessage + "\n");
        }
    }

    public void showReadingMessage() {
        statusView.setText(readingMessage);
    }

    /**
     * Shows the sensor details and the current reading, then replaces matching history records in
     * the database. Any exception is logged and shown as a scan failure; records inserted before a
     * failure stay stored.
     */
    public void showSensor(ScanResult2 scan2Data) {
        try {
            SensorInfo sensorInfo = new SensorInfo(scan2Data.getSensorData());
            // Medium date and short time in the default locale, used only for the sensor start
            // time.
            DateFormat dateFormat = java.text.DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

            serialView.setText(sensorInfo.getSerial());
            logMessage("センサーID:" + sensorInfo.getSerial());
            startTimeView.setText(dateFormat.format(new Date(sensorInfo.getStartTime())));
            logMessage("開始日時:" + dateFormat.format(new Date(sensorInfo.getStartTime())));

            RawGlucoseParser rawGlucoseParser = new RawGlucoseParser(scan2Data.getRawData());
            dateView.setText(DateFormats.dateFormat.format(scan2Data.getScanTime()));
            logMessage("測定日:" + DateFormats.dateFormat.format(scan2Data.getScanTime()));

            timeView.setText(timeFormat().format(scan2Data.getScanTime()));
            logMessage("測定時間:" + timeFormat().format(scan2Data.getScanTime()));

            // The parser yields the value as a string; if it is not a number, parseFloat throws,
            // and the catch block below reports a scan failure.
            float currentGlucose = Float.parseFloat(rawGlucoseParser.parsedData.getGlucoseValue());
            String glucoseStr = String.valueOf(AppState.formatGlucoseValue(currentGlucose));
            glucoseView.setText(glucoseStr);

            logMessage("予測血糖値:" + glucoseStr);

            // Writes a summary of the values just displayed to the on-screen log, using the
            // current status text as its first line.
            appendLog(statusView.getText()+"\n"+dateView.getText() + " " + timeView.getText() +"\n"+getResources().getString(StringIds.serialLabel)+" "+serialView.getText()+"\n"+getResources().getString(StringIds.startTimeLabel)+" "+startTimeView.getText()+"\n");

            // save data to DB
            String logsGlucose = "";
            List<GlucoseSample> glucoseHistoryList = scan2Data.getSamples();

            // With no history samples, nothing is stored (not even the current reading), and the
            // glucose view shows "---".
            if (glucoseHistoryList.size() > 0) {
                for(int i=0; i< glucoseHistoryList.size(); i++) {
                    GlucoseSample history = glucoseHistoryList.get(i);
                    LibreSmbgRecord smbgRecord = new LibreSmbgRecord();

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(history.getTimestamp());

                    float glucose = history.getGlucose();

                    // Calendar.MONTH is zero-based, hence the +1; the result has minute
                    // resolution, so samples within the same minute get the same timestamp.
                    String timestamp = buildTimestamp(String.valueOf(cal.get(Calendar.YEAR)), String.valueOf(cal.get(Calendar.MONTH) + 1),
                            String.valueOf(cal.get(Calendar.DATE)), String.valueOf(cal.get(Calendar.HOUR_OF_DAY)),
                            String.valueOf(cal.get(Calendar.MINUTE)));

                    // Rounds to the nearest integer before padding, so 87.6 becomes "088".
                    String glucoseLen3 = padLeft(String.valueOf(Math.round(glucose)), 3);

                    // The sync key has the form serial_timestamp_glucose and identifies a stored
                    // sample for deduplication and deletion.
                    String syncKeyDateTime = sensorInfo.getSerial() + "_" + timestamp + "_" + glucoseLen3;

                    int year = cal.get(Calendar.YEAR);
                    int month = cal.get(Calendar.MONTH) + 1;
                    int day = cal.get(Calendar.DATE);
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    int minute = cal.get(Calendar.MINUTE);

                    // Removes any earlier copy stored under this exact key. If no match below is
                    // found, this call's result decides whether the sample is inserted.
                    boolean deleteOk = smbgRecord.deleteBySyncKey(AppState.mainDb, syncKeyDateTime);
                    // Moves the calendar back five minutes to get the start of the duplicate
                    // window. For example, a sample at 10:03 searches from 09:58 to 10:03;
                    // Calendar handles rollover across hour, day and year boundaries.
                    cal.add(Calendar.MINUTE, -5);

                    String yearMin = String.valueOf(cal.get(Calendar.YEAR));
                    String monthMin = String.valueOf(cal.get(Calendar.MONTH) + 1);
                    String dayMin = String.valueOf(cal.get(Calendar.DATE));
                    String hourMin = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                    String minMin = String.valueOf(cal.get(Calendar.MINUTE));

                    String timestampFrom = buildTimestamp(yearMin, monthMin, dayMin, hourMin, minMin);

                    String timestampTo = buildTimestamp(String.valueOf(year), String.valueOf(month), String.valueOf(day), String.valueOf(hour),
                            String.valueOf(minute));

                    // Finds records for the same sensor and glucose value whose timestamps fall
                    // between the two keys built above.
                    List<GlucoseRecord> matchList = smbgRecord.findByGlucoseInRange(timestampFrom, timestampTo, sensorInfo.getSerial(), glucose);

                    // Also finds records for the same sensor stored at exactly the same minute,
                    // whatever their value, and merges both lists so each one is deleted.
                    List<GlucoseRecord> groupDupList = smbgRecord.findByTimestamp(year, month, day, hour, minute, sensorInfo.getSerial());

                    matchList.addAll(groupDupList);


                    for (GlucoseRecord match : matchList) {
                        // Each iteration overwrites deleteOk, so the later insert depends only on
                        // the outcome of the last delete performed.
                        deleteOk = smbgRecord.deleteBySyncKey(AppState.mainDb, match.getSyncEntDatetime());

                    }

                    // If that last delete did not succeed, this sample is skipped and is not added
                    // to logsGlucose.
                    if (deleteOk) {
                        smbgRecord.setYear(year);
                        smbgRecord.setMonth(month);
                        smbgRecord.setDay(day);
                        smbgRecord.setMeasHour(hour);
                        smbgRecord.setMeasMinute(minute);

                        // The integer field truncates (87.6 is stored as 87), while the sync key
                        // uses the rounded value; the float keeps the exact reading.
                        smbgRecord.setGlucose((int) glucose);
                        smbgRecord.setGlucoseConverted(glucose);
                        smbgRecord.setC48EventKbn(0);
                        smbgRecord.setMemo("");
                        smbgRecord.setDeviceId(0);
                        smbgRecord.setDataType(10);
                        smbgRecord.setLevel(0);
                        smbgRecord.setClearFlg(0);
                        smbgRecord.setSyncEntDatetime(AppState.currentTimestamp());
                        smbgRecord.setSyncKeyDatetime(syncKeyDateTime);

                        // The first sample gets status 2, the last gets 3 and those in between get
                        // 1; a lone sample gets 2 because index 0 is checked first.
                        if (i == 0) {
                            smbgRecord.setStatusType(2);
                        } else if (i == (glucoseHistoryList.size() - 1)) {
                            smbgRecord.setStatusType(3);
                        } else {
                            smbgRecord.setStatusType(1);
                        }

                        smbgRecord.setTemperature("");
                        smbgRecord.setSerialId(sensorInfo.getSerial());

                        smbgRecord.insertRecord(AppState.mainDb);

                        // Collects one line per stored sample: date, time, formatted value and
                        // unit label.
                        logsGlucose = logsGlucose + (DateFormats.dateFormat.format(history.getTimestamp()) + " " + timeFormat().format(history.getTimestamp()) + " " + String.valueOf(AppState.formatGlucoseValue(glucose)) + (AppState.getGlucoseUnitKbn() == 0 ? getString(StringIds.modeLabelPrimary) : getString(StringIds.modeLabelSecondary)) + "\n");

                    }
                }

                // The current reading is stored after the history, with status 101, and no
                // matching records are deleted first.
                LibreSmbgRecord smbgRecord2 = new LibreSmbgRecord();
                Calendar cal2 = Calendar.getInstance();
                cal2.setTimeInMillis(scan2Data.getScanTime());

                String timestamp2 = buildTimestamp(String.valueOf(cal2.get(Calendar.YEAR)), String.valueOf(cal2.get(Calendar.MONTH) + 1),
                        String.valueOf(cal2.get(Calendar.DATE)), String.valueOf(cal2.get(Calendar.HOUR_OF_DAY)),
                        String.valueOf(cal2.get(Calendar.MINUTE)));

                String glucoseLen32 = padLeft(String.valueOf(Math.round(currentGlucose)), 3);

                String syncKeyDateTime2 = sensorInfo.getSerial() + "_" + timestamp2 + "_" + glucoseLen32;

                smbgRecord2.setYear(cal2.get(Calendar.YEAR));
                smbgRecord2.setMonth(cal2.get(Calendar.MONTH) + 1);
                smbgRecord2.setDay(cal2.get(Calendar.DATE));
                smbgRecord2.setMeasHour(cal2.get(Calendar.HOUR_OF_DAY));
                smbgRecord2.setMeasMinute(cal2.get(Calendar.MINUTE));
                smbgRecord2.setGlucose((int) currentGlucose);
                smbgRecord2.setGlucoseConverted(currentGlucose);
                smbgRecord2.setC48EventKbn(0);
                smbgRecord2.setMemo("");
                smbgRecord2.setDeviceId(0);
                smbgRecord2.setDataType(10);
                smbgRecord2.setLevel(0);
                smbgRecord2.setClearFlg(0);
                smbgRecord2.setSyncEntDatetime(AppState.currentTimestamp());
                smbgRecord2.setSyncKeyDatetime(syncKeyDateTime2);

                smbgRecord2.setStatusType(101);

                smbgRecord2.setTemperature("");
                smbgRecord2.setSerialId(sensorInfo.getSerial());

                smbgRecord2.insertRecord(AppState.mainDb);


            } else {
                glucoseView.setText("---");
                logsGlucose += noDataMessage;
            }

            // Passes the collected sample lines, or noDataMessage, to the UI-thread logger.
            logOnUiThread(logsGlucose);

        } catch (Exception ex) {
            // Any failure, including parse or database errors, is shown as a scan failure, and
            // records already inserted are kept.
            Log.e(TAG, "Failed to store scan data", ex);
            statusView.setText(scanFailMessage);
            appendLog(scanFailMessage + "\n");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 matches the pending result created in onResume, so this is where
        // foreground-dispatched tag intents arrive.
        if (requestCode == 1) {
            handleIntent(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.libreMain);

         TextView modeTV = (TextView) findViewById(ViewIds.headerText);

        // Sizes the header text so the header label fits the display width.
        modeTV.setTextSize(AppState.fitTextSize(getText(StringIds.headerLabel).toString(), getDisplayWidth(), getMetrics()));


        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        smbgRecord = new LibreSmbgRecord();

        bindViews();
        initNfc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Tag intents delivered to the running activity take the same path as pending results.
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dispatch is turned off while the activity is not in the foreground; a
        // NullPointerException from the adapter is caught and ignored.
        if(nfcAdapter != null) {
            try {
                nfcAdapter.disableForegroundDispatch(this);
            }catch (NullPointerException ex){
                ex.getMessage();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Looks up the adapter again in case it was missing when initNfc ran.
        if(nfcAdapter == null)
            nfcAdapter =((NfcManager) getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();

        if(nfcAdapter != null) {
            try {
                nfcAdapter.isEnabled();
            } catch (NullPointerException ex) {
                ex.getMessage();
            }
            try {
                nfcAdapter.isEnabled();
            } catch (NullPointerException ex) {
                ex.getMessage();
            }
            // Results of the dispatch come back to onActivityResult with request code 1.
            PendingIntent pendingIntent = createPendingResult(1, new Intent(), 0);


            // Setup an intent filter for all TECH based dispatches
            IntentFilter[] filters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
            // Only tags that expose the NfcV technology are dispatched to this activity.
            String[][] techLists = new String[][]{new String[]{NfcV.class.getName()}};

            try {

                // Dispatch is enabled only when a pending result was created; a
                // NullPointerException during setup is caught and ignored.
                if (pendingIntent != null) {
                    nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, techLists);

                }
            } catch (NullPointerException ex) {
                ex.getMessage();
            }
        }
    }
}
