/*
 * Builds the line for one medicine record with two nested lists: image samples and dosing checks.
 * load copies the header fields, and addSample and addEntry each append one SampleEntry or
 * DataEntry. toRecordString writes the header fields, then the joined samples, then the joined
 * entries, then the two codes, separated by ",," and ending in ";;". Inside a nested list, entries
 * are split by "::" and their fields by "__". Each String field written to the line goes through
 * encodeField.
 */
package app.http;

import app.db.MedicineCheckDosing;
import app.db.MedicineImage;
import app.db.MedicineRecord;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;

public class MeasurementRecord extends BaseRecord {

    private int dosingInterval;
    private double dailyDose;
    private int taniId;
    private String taniName;
    private String usage;
    private int checkDosingFlg;
    private int alartFlg;
    private int soundLevel;
    private int mannerSoundFlg;
    private String memo;
    private String yjCode;
    private String pmCode;
    private String medicineName;
    private int medicineKbn;
    private String medicineCode;
    private int categoryId;
    private String categoryName;
    private int startDate;
    private int endDate;
    private int dosingPeriod;
    /**
     * Starts empty, and samples are written in the order addSample was called.
     */
    private ArrayList<SampleEntry> sampleEntries = new ArrayList<>();
    private ArrayList<DataEntry> dataEntries;

    /**
     * Any encoder exception turns only that one field into an empty string, so the rest of the
     * line is still built.
     */
    private String encodeField(String value) {
        try {
            return UrlEncodeUtil.encodeWithCharset(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // The last entry drops its trailing "::" separator.
    private String joinEntries() {
        String buffer = "";
        // For example, entries "1__2__8__0__1.0__1::" and "1__3__12__0__0.5__0::" join as
        // "1__2__8__0__1.0__1::1__3__12__0__0.5__0". An empty list gives an empty field.
        for (int i = 0; i < this.dataEntries.size(); i++) {
            buffer = i == this.dataEntries.size() - 1
                    ? (buffer + this.dataEntries.get(i).toRecordString().substring(0, this.dataEntries.get(i).toRecordString().length() - 2))
                    : (buffer + this.dataEntries.get(i).toRecordString());
        }
        return buffer;
    }

    // The last entry drops its trailing "::" separator.
    private String joinSamples() {
        String buffer = "";
        // This joins the same way as joinEntries. SampleEntry strings end in "::", so the two
        // characters removed from the last one are that separator.
        for (int i = 0; i < this.sampleEntries.size(); i++) {
            buffer = i == this.sampleEntries.size() - 1
                    ? (buffer + this.sampleEntries.get(i).toRecordString().substring(0, this.sampleEntries.get(i).toRecordString().length() - 2))
                    : (buffer + this.sampleEntries.get(i).toRecordString());
        }
        return buffer;
    }

    /**
     * Copies header fields only and leaves both lists untouched, so samples and entries can be
     * added before or after this call.
     */
    public void load(MedicineRecord medicineRecord) {
        this.recordId = medicineRecord.getRecordId();
        this.medicineName = medicineRecord.getMedicineName();
        this.medicineKbn = medicineRecord.getMedicineKbn();
        this.medicineCode = medicineRecord.getMedicineCode();
        this.categoryId = medicineRecord.getCategoryId();
        this.categoryName = medicineRecord.getCategoryName();
        this.startDate = medicineRecord.getStartDate();
        this.endDate = medicineRecord.getEndDate();
        this.dosingPeriod = medicineRecord.getDosingPeriod();
        this.dosingInterval = medicineRecord.getDosingInterval();
        this.dailyDose = medicineRecord.getDailyDose();
        this.taniId = medicineRecord.getTaniId();
        this.taniName = medicineRecord.getTaniName();
        this.usage = medicineRecord.getUsage();
        this.checkDosingFlg = medicineRecord.getCheckDosingFlg();
        this.alartFlg = medicineRecord.getAlartFlg();
        this.soundLevel = medicineRecord.getSoundLevel();
        this.mannerSoundFlg = medicineRecord.getMannerSoundFlg();
        this.memo = medicineRecord.getMemo();
        this.level = medicineRecord.getLevel();
        this.clearFlg = medicineRecord.getClearFlg();
        this.status = medicineRecord.getStatus();
        this.syncEntDatetime = medicineRecord.getSyncEntDatetime();
        this.syncKeyDatetime = medicineRecord.getSyncKeyDatetime();
        this.yjCode = medicineRecord.getYjCode();
        this.pmCode = medicineRecord.getPmCode();
    }

    /**
     * Each call appends, so passing the same row twice adds it twice.
     */
    public void addEntry(MedicineCheckDosing medicineCheckDosing) {
        DataEntry dataEntry = new DataEntry();
        dataEntry.load(medicineCheckDosing);
        this.dataEntries.add(dataEntry);
    }

    public void addSample(MedicineImage medicineImage) {
        SampleEntry sampleEntry = new SampleEntry();
        sampleEntry.load(medicineImage);
        this.sampleEntries.add(sampleEntry);
    }

    public String toRecordString() {
        // dailyDose prints via double-to-string, e.g. 3 gives "3.0". Samples are written before
        // entries, and yjCode and pmCode come last, after both lists.
        return this.recordId + ",," + encodeField(this.medicineName) + ",," + this.medicineKbn + ",," + encodeField(this.medicineCode) + ",," + this.categoryId + ",," + encodeField(this.categoryName) + ",," + this.startDate + ",," + this.endDate + ",," + this.dosingPeriod + ",," + this.dosingInterval + ",," + this.dailyDose + ",," + this.taniId + ",," + encodeField(this.taniName) + ",," + encodeField(this.usage) + ",," + this.checkDosingFlg + ",," + this.alartFlg + ",," + this.soundLevel + ",," + this.mannerSoundFlg + ",," + encodeField(this.memo) + ",," + this.level + ",," + this.clearFlg + ",," + this.status + ",," + this.syncEntDatetime + ",," + this.syncKeyDatetime + ",," + joinSamples() + ",," + joinEntries() + ",," + encodeField(this.yjCode) + ",," + encodeField(this.pmCode) + ";;";
    }

    /**
     * dataEntries is created here, while sampleEntries is created at its declaration, so both
     * lists are empty before any add call.
     */
    public MeasurementRecord() {
        this.sampleEntries.clear();
        this.dataEntries = new ArrayList<>();
        this.dataEntries.clear();
    }

    /**
     * Returns the end date copied by load, or 0 before load runs.
     */
    public int getEndDate() {
        return this.endDate;
    }

    public int getStartDate() {
        return this.startDate;
    }
}
