/*
 * Each Kind pairs a cloud type id with a RowSource, which reads one table's unsent rows in a
 * period and writes them as one DATA string, and a Marker, which then flags those rows sent. The
 * public send methods first run start, which resets the error state, checks login and network and
 * gets the device id; sendKinds then walks a Kind array in order, posting one request per
 * non-empty kind, and sendAll goes on to receive. fail is the only place an error is recorded, and
 * every post is built by sender, so the device id, mode and common parameters go with each
 * request.
 */
package app.dalvaren.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import FeatureGateOne.ConnectivityChecker;
import app.db.BasalInfo;
import app.db.BasalRecord2;
import app.db.BasalTempRecord;
import app.db.BloodPressureRecord;
import app.db.BolusRecord;
import app.db.EventRecord;
import app.db.Hba1cRecord;
import app.db.InsulinRecord;
import app.db.LibreSmbgRecord;
import app.db.MealRecord;
import app.db.MedicineCheckDosing;
import app.db.MedicineImage;
import app.db.MedicineRecord;
import app.db.MetaSetting;
import app.db.PompStopRecord;
import app.db.RecordBase;
import app.db.SmbgMemo;
import app.db.SmbgRecord;
import app.db.Spo2Data;
import app.db.TempRecord;
import app.db.TimeZoneRecord;
import app.db.TwoDaysEntry;
import app.db.VariousTable;
import app.db.WeightRecord;
import app.http.CalibrationRecord;
import app.http.ControlRecord;
import app.http.DetailRecord;
import app.http.ExtendedRecord;
import app.http.HeaderRecord;
import app.http.HttpPostSender;
import app.http.MeasurementRecord;
import app.http.MeterResult;
import app.http.NoteRecord;
import app.http.SettingRecord;
import app.http.TestRecord;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.LoginUploadClient;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * The cloud sync engine. It sends the rows that the cloud has not had yet (DALVAREN_SEND 0 or 10,
 * entered in the period asked for), one kind at a time, as "recordId,,field,,…;;" rows to
 * SMT_DataSend3, and marks them sent (DALVAREN_SEND + 1) except the ids the cloud refused. A full
 * sync then asks GetDataURL for the rows that the account's other devices sent since the last
 * sync, fetches them from SMT_DataReceive2, applies them through ServerDataUpdater, confirms them
 * with EndGetData and keeps the cloud's time as the last sync time. The first sync of a device
 * gets its device id from CreateDeviceID and stamps the local rows' device ids and sync keys.
 * Callers read hasError() and getErrorMessage() afterwards.
 */
public class CloudSyncUpdate {

    /** The lower bound of "every period" for SYNC_ENT_DATETIME (yyyyMMddHHmmssSSS). */
    public static final String ALL_FROM = "00000000000000000";

    private final Context context;
    /**
     * Fixed for the object's life and sent as SEND_KBN with every post.
     */
    private final int mode;
    /**
     * Starts from mode but can be changed by setAutoSync before start; it controls the
     * PrefDoukiNow flags and the cancel checks.
     */
    private boolean autoSync;
    /**
     * Set only by close; nothing here refuses work after it.
     */
    private boolean closed;
    private boolean hasError;
    private String errorMessage = "";
    /**
     * Zero until start succeeds; then the login client's result code, posted as DEVICE_ID by every
     * sender.
     */
    private int deviceId;

    /**
     * Returns the joined rows of the period, or "" when there are none, which makes sendKinds skip
     * the kind.
     */
    private interface RowSource {
        String collect(String from, String to);
    }

    /** Marks the kind's unsent rows of [from, to) sent, except the ones the cloud refused ('id','id',…). */
    private interface Marker {
        void mark(String from, String to, String refused);
    }

    /**
     * One cloud data kind: the DATA_KBN number, how its rows are read and how they are marked once
     * posted.
     */
    private static class Kind {
        final int type;
        final RowSource source;
        final Marker marker;

        /** A kind whose table is in the main database, marked by ID. */
        Kind(int type, String table, RowSource source) {
            // Marks by ID in the main database; refused is the reply's quoted list, passed on
            // unchanged.
            this(type, source, (from, to, refused) -> RecordBase.updateDalvarenSendSyncDateExcept(AppState.mainDb, table, from, to, refused));
        }

        Kind(int type, RowSource source, Marker marker) {
            this.type = type;
            this.source = source;
            this.marker = marker;
        }
    }

    /** The notebook's kinds, with the type ids that ServerDataUpdater reads back. */
    private static final Kind[] RECORD_KINDS = {
            new Kind(100, SmbgRecord.getTableName(), (from, to) -> {
                ArrayList<SmbgRecord> list = new ArrayList<>();
                new SmbgRecord().loadUnsentRecordsInSyncRange(list, from, to);
                return rows(list, CloudSyncUpdate::glucoseRow);
            }),
            new Kind(101, MealRecord.getTableName(), (from, to) -> {
                ArrayList<MealRecord> list = new ArrayList<>();
                new MealRecord().collectNotSent(list, from, to, false);
                return rows(list, meal -> { DetailRecord row = new DetailRecord(); row.load(meal); return row.toCsv(); });
            }),
            new Kind(102, InsulinRecord.getTableName(), (from, to) -> {
                ArrayList<InsulinRecord> list = new ArrayList<>();
                new InsulinRecord().loadNotSentBetween(list, from, to);
                return rows(list, CloudSyncUpdate::insulinRow);
            }),
            new Kind(103, EventRecord.getTableName(), (from, to) -> {
                ArrayList<EventRecord> list = new ArrayList<>();
                new EventRecord().loadNotSentBetween(list, from, to);
                return rows(list, CloudSyncUpdate::eventRow);
            }),
            new Kind(104, BloodPressureRecord.getTableName(), (from, to) -> {
                ArrayList<BloodPressureRecord> list = new ArrayList<>();
                new BloodPressureRecord().loadUnsentBetween(list, from, to);
                return rows(list, blood -> { ExtendedRecord row = new ExtendedRecord(); row.load(blood); return row.toRecordString(); });
            }),
            new Kind(109, SmbgMemo.getTableName(), (from, to) -> {
                ArrayList<SmbgMemo> list = new ArrayList<>();
                new SmbgMemo().loadUnsentBySyncRange(list, from, to);
                return rows(list, memo -> { TestRecord row = new TestRecord(); row.load(memo); return row.toRecordString(); });
            }),
            new Kind(110, Hba1cRecord.getTableName(), (from, to) -> {
                ArrayList<Hba1cRecord> list = new ArrayList<>();
                new Hba1cRecord().getNotSentByDatetimeRange(list, from, to);
                return rows(list, CloudSyncUpdate::hba1cRow);
            }),
            new Kind(111, TwoDaysEntry.getTableName(), (from, to) -> {
                ArrayList<TwoDaysEntry> list = new ArrayList<>();
                new TwoDaysEntry().selectUnsentBySyncRange(list, from, to);
                return rows(list, check -> { MeterResult row = new MeterResult(); row.load(check); return row.toCsv(); });
            }),
            new Kind(112, BasalRecord2.getTableName(), (from, to) -> {
                ArrayList<BasalRecord2> list = new ArrayList<>();
                new BasalRecord2().loadPendingRecords(list);
                // Every pending basal row is loaded, and those whose SYNC_ENT_DATETIME falls
                // before from or at or after to are dropped by string comparison, which keeps time
                // order because the stamps are fixed-width digits in yyyyMMddHHmmssSSS form.
                list.removeIf(basal -> basal.getSyncEntDatetime().compareTo(from) < 0 || basal.getSyncEntDatetime().compareTo(to) >= 0);
                ArrayList<BasalInfo> times = new ArrayList<>();
                // The basal time entries are loaded once and attached to each basal row with the
                // same sync key; an entry whose key matches no row kept above is not sent in this
                // kind.
                new BasalInfo().loadUnsentSyncKeys(times);
                return rows(list, basal -> {
                    HeaderRecord row = new HeaderRecord();
                    row.load(basal);
                    times.stream().filter(time -> time.getSyncKeyDatetime().equals(basal.getSyncKeyDatetime())).forEach(row::addEntry);
                    return row.toRecordString();
                });
            }),
            new Kind(114, BasalTempRecord.getTableName(), (from, to) -> {
                ArrayList<BasalTempRecord> list = new ArrayList<>();
                new BasalTempRecord().loadNotSentInRange(list, from, to);
                return rows(list, CloudSyncUpdate::basalTempRow);
            }),
            new Kind(115, BolusRecord.getTableName(), (from, to) -> {
                ArrayList<BolusRecord> list = new ArrayList<>();
                new BolusRecord().queryUnsentBetween(list, from, to);
                return rows(list, CloudSyncUpdate::bolusRow);
            }),
            new Kind(116, PompStopRecord.getTableName(), (from, to) -> {
                ArrayList<PompStopRecord> list = new ArrayList<>();
                new PompStopRecord().findNotSentBySyncDate(list, from, to);
                return rows(list, CloudSyncUpdate::pompStopRow);
            }),
            // a day's steps are kept in the walk database, whose rows have no ID: they go and are marked by their sync keys
            new Kind(117, (from, to) -> rows(walkDays(from, to), CloudSyncUpdate::walkRow), (from, to, refused) -> {
                // The marker reads the period's unsent days again rather than reusing the list
                // that was posted.
                WalkDbManager walkDb = new WalkDbManager(AppState.appContext);
                for (WalkRecord walk : walkDays(from, to)) {
                    // refused is text such as 'k1','k2'; the quotes keep one key from matching
                    // inside a longer one.
                    if (!refused.contains("'" + walk.getSyncKeyDatetime() + "'")) {
                        walk.setDalvarenSend(walk.getDalvarenSend() + 1);
                        walkDb.updateWalkData2Sync(walk, walk.getSyncKeyDatetime());
                    }
                }
            }),
            new Kind(118, TempRecord.getTableName(), (from, to) -> {
                ArrayList<TempRecord> list = new ArrayList<>();
                new TempRecord().loadUnsentBetween(list, from, to);
                return rows(list, temp -> { NoteRecord row = new NoteRecord(); row.load(temp); return row.toRecordString(); });
            }),
            // the time zones go as one row of their starts, while any of them is unsent
            new Kind(119, TimeZoneRecord.getTableName(), (from, to) -> {
                ArrayList<TimeZoneRecord> list = new ArrayList<>();
                new TimeZoneRecord().loadBySyncRange(list, from, to);
                // An empty list also returns here, because noneMatch is true for no elements, so
                // list.get(0) below always has a zone.
                if (list.stream().noneMatch(zone -> zone.getDeviceId() % 10 == 0)) {
                    return "";
                }
                CalibrationRecord row = new CalibrationRecord();
                row.load(list);
                // All loaded zones become a single row under the first zone's record id.
                return list.get(0).getRecordId() + ",," + row.toRecordString() + ";;";
            }),
            new Kind(124, MedicineRecord.tableName(), (from, to) -> {
                ArrayList<MedicineRecord> list = new ArrayList<>();
                new MedicineRecord().loadNotSent(list, from, to);
                ArrayList<MedicineImage> images = new ArrayList<>();
                new MedicineImage().loadUnsentByTimeRange(images, from, to);
                ArrayList<MedicineCheckDosing> checks = new ArrayList<>();
                new MedicineCheckDosing().loadNotSent(checks, from, to);
                return rows(list, medicine -> {
                    MeasurementRecord row = new MeasurementRecord();
                    row.load(medicine);
                    // Images and dosing checks are joined to their medicine by equal sync key, in
                    // the same way as the basal time entries.
                    images.stream().filter(image -> image.getSyncKeyDatetime().equals(medicine.getSyncKeyDatetime())).forEach(row::addSample);
                    checks.stream().filter(check -> check.getSyncKeyDatetime().equals(medicine.getSyncKeyDatetime())).forEach(row::addEntry);
                    return row.toRecordString();
                });
            }),
            new Kind(130, WeightRecord.getTableName(), (from, to) -> {
                ArrayList<WeightRecord> list = new ArrayList<>();
                new WeightRecord().loadUnsentInSyncRange(list, from, to);
                return rows(list, weight -> { SettingRecord row = new SettingRecord(); row.load(weight); return row.toRecordString(); });
            }),
            new Kind(131, VariousTable.getTableName(), (from, to) -> {
                ArrayList<VariousTable> list = new ArrayList<>();
                new VariousTable().getNotSendKikan(list, from, to);
                return rows(list, CloudSyncUpdate::examRow);
            }),
            new Kind(134, Spo2Data.getTableName(), (from, to) -> {
                ArrayList<Spo2Data> list = new ArrayList<>();
                new Spo2Data().loadUnsentBySyncTime(list, from, to);
                return rows(list, spo2 -> { ControlRecord row = new ControlRecord(); row.load(spo2); return row.toRecordString(); });
            }),
    };

    /** The sensor readings (SMBGNoteBook.Libre), sent on their own. */
    private static final Kind[] LIBRE_KINDS = {
            new Kind(105, LibreSmbgRecord.getTableName(), (from, to) -> {
                ArrayList<LibreSmbgRecord> list = new ArrayList<>();
                new LibreSmbgRecord().loadNotSendKikanData(list, from, to, true);
                return rows(list, CloudSyncUpdate::libreRow);
            }),
    };

    /**
     * @param mode 2 for a sync the user starts (MainSMBG, SyncActivity), 1 for the automatic one
     *             (DtDoukiReceiver); it is sent as SEND_KBN
     */
    public CloudSyncUpdate(Context context, int mode) {
        this.context = context;
        this.mode = mode;
        // Any mode other than 1 starts as a user-started sync; setAutoSync can still change that.
        this.autoSync = mode == 1;
    }

    /** An automatic sync marks itself running (PrefDoukiNow) and stops when a cancel is asked. */
    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    /** Sends every unsent row, then receives the cloud's rows. */
    public void sendAll() {
        // sendKinds returns false on any failure, refusal or cancel, so receive runs only when
        // start succeeded and no kind failed. The upper bound is now, so rows entered later wait
        // for the next sync.
        if (start() && sendKinds(RECORD_KINDS, ALL_FROM, AppState.currentTimestamp())) {
            receive();
        }
    }

    /** Sends the unsent rows entered in [from, to) (yyyyMMddHHmmssSSS). */
    public void sendPeriod(String from, String to) {
        if (start()) {
            // No receive follows a period send, so the last sync time is left as it was.
            sendKinds(RECORD_KINDS, from, to);
        }
    }

    /** Sends the unsent sensor readings entered in [from, to). */
    public void sendLibrePeriod(String from, String to) {
        if (start()) {
            sendKinds(LIBRE_KINDS, from, to);
        }
    }

    /** Sends one comment for the people who may see the account's records. */
    public void sendComment(String comment) {
        if (!start()) {
            return;
        }
        HttpPostSender sender = sender(AppConstants.newUrl2);
        sender.addParam("COMMENT", comment);
        // Only a failure is recorded; on success hasError stays false as start set it.
        if (!sender.send()) {
            fail(sender.getErrorMessage());
        }
    }

    public boolean hasError() {
        return hasError;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
        // PrefDoukiNow is cleared only for an automatic sync, the same case in which start set it.
        if (autoSync) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("PrefDoukiNow", false).commit();
        }
    }

    /** Checks the login and the network and makes sure the device has its cloud device id. */
    private boolean start() {
        // Reset at each start, so hasError after a call reflects that call only.
        hasError = false;
        errorMessage = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (autoSync) {
            // commit writes the flags synchronously, so they are stored before any network work
            // begins.
            prefs.edit().putBoolean("PrefDoukiNow", true).putBoolean("PrefDoukiCancel", false)
                    .putInt("PrefDoukiPID", android.os.Process.myPid()).commit();
        }
        LoginUploadClient client = new LoginUploadClient(context);
        if (client.getLoginId().length() == 0 || client.getPassword().length() == 0) {
            return fail(context.getString(StringIds.CLOUD_LOGIN_EMPTY_ERR));
        }
        if (!AppState.isNetworkConnected(context)) {
            return fail(context.getString(StringIds.CLOUD_NETWORK_ERR));
        }
        // A result code of 0 means the device has no cloud id yet: uploadData asks the cloud for
        // one, a code still at 0 is a failure, and a new code is saved into the meta settings.
        if (client.getResultCode() == 0) {
            client.uploadData(AppConstants.cloudPrefix);
            if (client.getResultCode() == 0) {
                return fail(client.getErrorMessage());
            }
            client.updateMetaSetting(AppState.metaDb, client.getResultCode());
        }
        // On later syncs the stored code is reused, so this is the id every post carries.
        deviceId = client.getResultCode();
        // These two stamping calls run on every successful start, not only after a new id has been
        // fetched.
        AppState.updateAllDeviceIds(context, client);
        AppState.updateSyncKeyDatetimeAll(context, client);
        return true;
    }

    private boolean sendKinds(Kind[] kinds, String from, String to) {
        for (Kind kind : kinds) {
            // Checked before each kind, so a cancelled automatic sync stops between kinds and the
            // kinds already posted stay marked.
            if (autoSync && AppState.isDoukiCancelled(context)) {
                return false;
            }
            String data = kind.source.collect(from, to);
            // An empty kind makes no request.
            if (data.length() == 0) {
                continue;
            }
            HttpPostSender sender = sender(AppConstants.newUrl2);
            sender.addParam("DATA_KBN", String.valueOf(kind.type));
            sender.addParam("DATA", data);
            // A failed post ends the loop at once and leaves this kind unmarked, so its rows are
            // collected again next time.
            if (!sender.sendForStatus()) {
                return fail(sender.getErrorMessage());
            }
            // the rows the cloud refused stay unsent and go again next time
            kind.marker.mark(from, to, sender.getQuotedList());
            // Refused rows record an error but the loop goes on with the next kind; the false
            // return at the end still keeps sendAll from receiving.
            if (sender.getErrorCount() > 0) {
                fail(context.getString(StringIds.sync_err_default));
            }
        }
        return !hasError;
    }

    private void receive() {
        // The last sync time from the meta database is the point from which GetDataURL reports new
        // rows.
        MetaSetting meta = new MetaSetting();
        meta.loadFromDb();
        HttpPostSender ask = sender(AppConstants.getDataUrl);
        ask.addParam("SYNC_TIME", meta.getSyncDatetime());
        // On any failure in this method the sync time stays unchanged, so the next sync asks for
        // the same span again.
        if (!ask.parseResult()) {
            fail(ask.getErrorMessage());
            return;
        }
        // With nothing waiting, the fetch and confirm steps are skipped and only the cloud's time
        // is stored.
        if (ask.getCount() > 0) {
            HttpPostSender fetch = sender(AppConstants.newReceiveUrl2);
            fetch.addParam("TICKET", ask.getPayload());
            if (!fetch.sendForString()) {
                fail(fetch.getErrorMessage());
                return;
            }
            ServerDataUpdater updater = new ServerDataUpdater();
            // Filled by updateServerData: counts[1] is sent back as COUNT, and counts[3] equal to
            // 1 ends the method without confirming or moving the sync time.
            Integer[] counts = new Integer[4];
            if (!updater.updateServerData(fetch.getBody(), counts, context)) {
                fail(context.getString(StringIds.sync_err_default));
                return;
            }
            if (counts[3] == 1) {
                return;
            }
            HttpPostSender end = sender(AppConstants.endGetDataUrl);
            end.addParam("TICKET", ask.getPayload());
            end.addParam("COUNT", String.valueOf(counts[1]));
            if (!end.send()) {
                fail(end.getErrorMessage());
                return;
            }
        }
        // Reached only after an empty report or a confirmed fetch; the cloud's send time, not the
        // device clock, becomes the start of the next request.
        meta.setSyncDatetime(ask.getSendTime());
        meta.update(AppState.metaDb);
    }

    /** A post to the cloud with the account, the device and the kind of sync. */
    private HttpPostSender sender(String url) {
        // ConnectivityChecker.isConnected compares the package name with the WeCheck edition's;
        // for that edition the URL is scheme plus url, and for any other build cloudPrefix is put
        // between them.
        HttpPostSender sender = new HttpPostSender(true, ConnectivityChecker.isConnected()
                ? AppConstants.urlScheme + url : AppConstants.urlScheme + AppConstants.cloudPrefix + url);
        sender.addCommonParams();
        sender.addParam("DEVICE_ID", String.valueOf(deviceId));
        sender.addParam("SEND_KBN", String.valueOf(mode));
        return sender;
    }

    /** Keeps the error as the callers show it: a cloud reply by its code, other texts as they are. */
    private boolean fail(String message) {
        hasError = true;
        // A message starting with "$$" is a cloud code that SyncStatusStore turns into text; null
        // becomes "". Every failure is also saved through SyncStatusStore.
        errorMessage = message == null ? "" : message.startsWith("$$") ? SyncStatusStore.getErrorMessage(message) : message;
        SyncStatusStore.saveErrorMessage(errorMessage, true);
        // Always false, so callers can write "return fail(...)".
        return false;
    }

    /**
     * Each row function ends its row with ";;", so rows are joined without a separator; an empty
     * list gives "", which sendKinds skips.
     */
    private static <T> String rows(List<T> list, Function<T, String> row) {
        StringBuilder data = new StringBuilder();
        for (T item : list) {
            data.append(row.apply(item));
        }
        return data.toString();
    }

    // The rows below follow the field order that ServerDataUpdater reads, after the record id.

    private static String glucoseRow(SmbgRecord r) {
        // Only free text is passed through UrlEncodeUtil in these rows; ids, keys, flags and
        // numbers are written as their plain string form, glucose rows having no encoded field at
        // all.
        return r.getRecordId() + ",," + r.getDateKey() + ",," + r.getTimeText() + ",," + r.getGlucose() + ",," + r.getShokugo()
                + ",," + r.getTimeZone() + ",," + r.getTimeZoneKbn() + ",," + r.getDataType() + ",," + r.getLevel()
                + ",," + r.getClearFlg() + ",," + r.getStatus() + ",," + r.getSyncEntDatetime() + ",," + r.getControlFlg()
                + ",," + r.getTempErrFlg() + ",," + r.getGlucoseScopeKbn() + ",," + r.getCauseKbn() + ",," + r.getAfterMealTime()
                + ",," + r.getHighlowFlg() + ",," + r.getSyncKeyDatetime() + ",," + r.getC48EventKbn() + ";;";
    }

    private static String insulinRow(InsulinRecord r) {
        // The insulin name, title and pen name are UTF-8 encoded; the other fields go as they are.
        return r.getRecordId() + ",," + r.getDateKey() + ",," + r.getTimeKey() + ",," + r.getInsulinId()
                + ",," + UrlEncodeUtil.encodeUtf8(r.getInsulinName()) + ",," + r.getInsulin() + ",," + r.getLevel()
                + ",," + r.getClearFlg() + ",," + r.getStatus() + ",," + r.getSyncEntDatetime() + ",," + r.getSyncKeyDatetime()
                + ",," + UrlEncodeUtil.encodeUtf8(r.getTitle()) + ",," + r.getNovopenKbn() + ",," + UrlEncodeUtil.encodeUtf8(r.getNovopenName())
                + ",," + r.getNovopenProductCode() + ",," + r.getNovopenSerialNumber() + ",," + r.getNovopenDatetime()
                + ",," + r.getNovopenCounter() + ";;";
    }

    private static String eventRow(EventRecord r) {
        return r.getRecordId() + ",," + r.getDateKey() + ",," + r.getHourMinuteKey() + ",," + r.getEventKbn()
                + ",," + UrlEncodeUtil.encodeUtf8(r.getMemo()) + ",," + r.getLevel() + ",," + r.getClearFlg() + ",," + r.getStatus()
                + ",," + r.getSyncEntDatetime() + ",," + r.getDailyMemoFlg() + ",," + r.getSyncKeyDatetime() + ";;";
    }

    private static String hba1cRow(Hba1cRecord r) {
        return r.getRecordId() + ",," + r.getDateString() + ",," + UrlEncodeUtil.encodeUtf8(r.getHba1c()) + ",," + r.getLevel()
                + ",," + r.getClearFlg() + ",," + r.getStatus() + ",," + r.getSyncEntDatetime() + ",," + r.getSyncKeyDatetime() + ";;";
    }

    private static String basalTempRow(BasalTempRecord r) {
        return r.getRecordId() + ",," + r.getMeasDateInt() + ",," + r.getMeasTimeString() + ",," + r.getTimeLength() + ",," + r.getInsulinRate()
                + ",," + r.getInsulinPercent() + ",," + r.getCancelDatetime() + ",," + r.getLevel() + ",," + r.getClearFlg() + ",," + r.getStatus()
                + ",," + r.getSyncEntDatetime() + ",," + r.getSyncKeyDatetime() + ";;";
    }

    private static String bolusRow(BolusRecord r) {
        return r.getRecordId() + ",," + r.getDateInt() + ",," + r.getTimeString() + ",," + r.getNormalValue() + ",," + r.getSquareValue()
                + ",," + r.getTimeLength() + ",," + r.getSortOrder() + ",," + r.getCancelDatetime() + ",," + r.getLevel() + ",," + r.getClearFlg()
                + ",," + r.getStatus() + ",," + r.getSyncEntDatetime() + ",," + r.getSyncKeyDatetime() + ";;";
    }

    private static String pompStopRow(PompStopRecord r) {
        return r.getRecordId() + ",," + r.getMeasStartDate() + ",," + r.getMeasStartTime() + ",," + r.getMeasEndDate() + ",," + r.getMeasEndTime()
                + ",," + r.getLevel() + ",," + r.getClearFlg() + ",," + r.getStatus() + ",," + r.getSyncEntDatetime() + ",," + r.getSyncKeyDatetime() + ";;";
    }

    private static ArrayList<WalkRecord> walkDays(String from, String to) {
        ArrayList<WalkRecord> list = new ArrayList<>();
        // A new WalkDbManager on the app context is opened for each call, once when rows are
        // collected and again when they are marked.
        new WalkDbManager(AppState.appContext).getNotSendData2(list, from, to);
        return list;
    }

    private static String walkRow(WalkRecord r) {
        // The sync key fills the record-id slot and appears again as the last field; that key is
        // what the walk marker looks for in the refused list.
        return r.getSyncKeyDatetime() + ",," + r.getDate() + ",," + r.getSteps() + ",," + r.getLevel() + ",," + r.getClearFlg()
                + ",," + r.getStatus() + ",," + r.getSyncEntDatetime() + ",," + r.getSyncKeyDatetime() + ";;";
    }

    private static String examRow(VariousTable r) {
        // Layout: id, date key, 17 encoded exam values, five status and sync fields, 17 more
        // encoded values ending with the institution name, two flags, then data id and height, 2 +
        // 17 + 5 + 17 + 2 + 2 = 45 fields in all.
        return r.getRecordId() + ",," + r.getMeasDateKey() + texts(r.getSbp(), r.getDbp(), r.getBg(), r.getLdlC(), r.getHdlC(), r.getTg(), r.getAst(),
                r.getAlt(), r.getAmy(), r.getLa(), r.getBun(), r.getCre(), r.getEgfr(), r.getAlb(), r.getProCre(), r.getUpDay(), r.getUpQualitative())
                + ",," + r.getLevel() + ",," + r.getClearFlg() + ",," + r.getStatus() + ",," + r.getSyncEntDatetime() + ",," + r.getSyncKeyDatetime()
                + texts(r.getWeight(), r.getBmi(), r.getWaist(), r.getEcg(), r.getHb(), r.getTc(), r.getNonHdlC(), r.getUric(), r.getTp(), r.getAlbumin(),
                r.getGgtp(), r.getSp(), r.getCystatin(), r.getEgfrC(), r.getUs(), r.getHematuria(), r.getInstitutionName())
                + ",," + r.getUnchangeableFlg() + ",," + r.getDataType() + texts(r.getDataId(), r.getHeight()) + ";;";
    }

    /** Free texts, each after ",," and encoded as the receiving side unpads them. */
    private static String texts(String... values) {
        // Each value brings its own leading ",," so callers add none; with no values the result is
        // "".
        StringBuilder text = new StringBuilder();
        for (String value : values) {
            text.append(",,").append(UrlEncodeUtil.encodeUtf8(value));
        }
        return text.toString();
    }

    /** Sensor readings in the glucose row's first fields, then the sensor's own. */
    private static String libreRow(LibreSmbgRecord r) {
        // %04d pads the time of day to four digits: 930 becomes "0930".
        return r.getRecordId() + ",," + r.getMeasDate() + ",," + String.format("%04d", r.getMeasTimeOfDay()) + ",," + r.getGlucose()
                + ",," + r.getShokugo() + ",," + r.getTimeZoneKbn() + ",," + r.getHighLowFlag() + ",," + r.getStatusType()
                + ",," + r.getSerialId() + ",," + r.getLevel() + ",," + r.getClearFlg() + ",," + r.getStatus()
                + ",," + r.getSyncEntDatetime() + ",," + r.getSyncKeyDatetime() + ";;";
    }
}
