/*
 * Holds one note row's values: ID, photo bytes, type code, memo, label text and two flags, all set
 * once in the constructor with getters only.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

public class NoteRecord {
    private int recordId;
    private byte[] photo;
    private int typeCode;
    private String memo;
    private String label;
    private boolean pending;
    private boolean synced;
    
    /**
     * The photo array is stored and returned as given, without copying.
     */
    public NoteRecord(int id, byte[] pic, int type, String text, String timeText, boolean pend, boolean done) {
        this.recordId = id;
        this.photo = pic;
        this.typeCode = type;
        this.memo = text;
        this.label = timeText;
        this.pending = pend;
        this.synced = done;
    }
    
    public int getRecordId() {
        return recordId;
    }
    
    public byte[] getPhoto() {
        return photo;
    }
    
    public int getTypeCode() {
        return typeCode;
    }
    
    public String getMemo() {
        return memo;
    }
    
    public String getLabel() {
        return label;
    }
    
    public boolean isPending() {
        return pending;
    }
    
    public boolean isSynced() {
        return synced;
    }
}
