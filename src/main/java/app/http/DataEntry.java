/*
 * Holds one dosing-check row and writes it as a "__"-joined entry ending in "::", the form
 * MeasurementRecord joins into its entry list.
 */
package app.http;

import app.db.MedicineCheckDosing;

public class DataEntry extends BaseRecord {

    private int dosingDate;
    private int timezoneId;
    private int checkHour;
    private int checkMin;
    private double dosage;
    private int checkedFlg;

    public void load(MedicineCheckDosing medicineCheckDosing) {
        this.dosingDate = medicineCheckDosing.getDosingDate();
        this.timezoneId = medicineCheckDosing.getTimezoneId();
        this.checkHour = medicineCheckDosing.getCheckHour();
        this.checkMin = medicineCheckDosing.getCheckMin();
        this.dosage = medicineCheckDosing.getDosage();
        this.checkedFlg = medicineCheckDosing.getCheckedFlg();
    }

    public String toRecordString() {
        // Dosage prints through double-to-string, so 2 prints as "2.0". The trailing "::" is the
        // part MeasurementRecord strips from the last entry.
        return this.dosingDate + "__" + this.timezoneId + "__" + this.checkHour + "__" + this.checkMin + "__" + this.dosage + "__" + this.checkedFlg + "::";
    }
}
