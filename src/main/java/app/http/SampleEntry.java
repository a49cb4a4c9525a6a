/*
 * Holds one medicine image as an index and raw bytes and writes it as a "__"-joined entry ending
 * in "::" for MeasurementRecord's sample list.
 */
package app.http;

import app.db.MedicineImage;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;

public class SampleEntry extends BaseRecord {

    private int indexNo;
    private byte[] picData;

    public void load(MedicineImage medicineImage) {
        this.indexNo = medicineImage.getIndexNo();
        this.picData = medicineImage.getPicData();
    }

    public String toRecordString() {
        // The bytes go through AppState.encodeToString and then UrlEncodeUtil.encodeUtf8, with no
        // exception handling here.
        return this.indexNo + "__" + UrlEncodeUtil.encodeUtf8(AppState.encodeToString(this.picData)) + "::";
    }
}
