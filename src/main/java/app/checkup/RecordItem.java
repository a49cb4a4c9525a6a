package app.checkup;

/**
 * One exam-sheet photo of the health-record list (ClinicalExamData.ExamPstKarteList): its T_SHOT_INFO
 * row (kind), image id (deviceName), picture, statuses, dates and sync values.
 */
public class RecordItem {
    private int kind;
    private String deviceName;
    private byte[] imageData;
    private int status;
    private int subStatus;
    private String dateTime;
    private String note;
    private String detailText;
    private String comment;
    private int typeCode;
    private int recordCount;
    private int flag;
    private String source;
    private String serial;
    private int priority;

    public int getKind() { return kind; }
    public void setKind(int kind) { this.kind = kind; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public byte[] getImageData() { return imageData; }
    public void setImageData(byte[] imageData) { this.imageData = imageData; }
    public void setStatus(int status) { this.status = status; }
    public void setSubStatus(int subStatus) { this.subStatus = subStatus; }
    public String getDateTime() { return dateTime; }
    public void setDateTime(String dateTime) { this.dateTime = dateTime; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getDetailText() { return detailText; }
    public void setDetailText(String detailText) { this.detailText = detailText; }
    public void setComment(String comment) { this.comment = comment; }
    public void setTypeCode(int typeCode) { this.typeCode = typeCode; }
    public void setRecordCount(int recordCount) { this.recordCount = recordCount; }
    public void setFlag(int flag) { this.flag = flag; }
    public void setSource(String source) { this.source = source; }
    public void setSerial(String serial) { this.serial = serial; }
    /** The picture-deleted flag the photo screen is opened with. */
    public int getPriority() { return priority; }
}
