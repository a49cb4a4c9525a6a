/*
 * Copies one memo row, with memo text, picture bytes and a self-assessment value, and writes it as
 * a ",,"-joined line ending in ";;".
 */
package app.http;

import app.db.SmbgMemo;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;

public class TestRecord extends BaseRecord {

    private String memo = "";
    private byte[] picData;
    private int selfAssess;

    /**
     * An encoder exception yields an empty memo field instead of failing the line.
     */
    private String encodeMemo() {
        try {
            return UrlEncodeUtil.encodeWithCharset(this.memo, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public void load(SmbgMemo smbgMemo) {
        this.recordId = smbgMemo.getRecordId();
        // Only a date is loaded, so timeKey stays 0 and is never written.
        this.dateInt = smbgMemo.getMeasDateKey();
        this.memo = smbgMemo.getMemo();
        this.picData = smbgMemo.getPicData();
        this.selfAssess = smbgMemo.getSelfAssess();
        this.level = smbgMemo.getLevel();
        this.clearFlg = smbgMemo.getClearFlg();
        this.status = smbgMemo.getStatus();
        this.syncEntDatetime = smbgMemo.getSyncEntDatetime();
        this.syncKeyDatetime = smbgMemo.getSyncKeyDatetime();
    }

    public int getSelfAssess() {
        return this.selfAssess;
    }

    public String toRecordString() {
        // The picture goes through AppState.encodeToString and then UrlEncodeUtil.encodeUtf8
        // outside any try/catch, so an exception there reaches the caller. A date of 123 prints as
        // "00000123".
        return this.recordId + ",," + String.format("%08d", this.dateInt) + ",," + encodeMemo() + ",," + this.level + ",," + this.clearFlg + ",," + this.status + ",," + this.syncEntDatetime + ",," + this.syncKeyDatetime + ",," + UrlEncodeUtil.encodeUtf8(AppState.encodeToString(this.picData)) + ",," + getSelfAssess() + ";;";
    }
}
