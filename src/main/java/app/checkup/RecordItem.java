/*
 * Plain holder filled through setters. The record id, image id and bytes, send, upload and input
 * dates and the picture-deleted flag can be read back; the status, data id, device id, level,
 * clear flag and the two sync times are stored but have no getters.
 */
package app.checkup;

/**
 * One exam-sheet photo of the health-record list (ClinicalExamData.ExamPstKarteList): the values of
 * its T_SHOT_INFO row (ShotInfoRecord) and its picture.
 */
public class RecordItem {
    /**
     * Zero until set, like every int field here.
     */
    private int recordId;
    private String imageId;
    /**
     * Kept as the array given, so changes to that array show through getImageData and in the
     * picture RecordAdapter decodes.
     */
    private byte[] imageData;
    private int appStatus;
    private int svrStatus;
    /**
     * sendDate and inputDate are shown by RecordAdapter exactly as stored, so any formatting has
     * to be done before they are set.
     */
    private String sendDate;
    private String uploadDate;
    private String inputDate;
    private String dataId;
    private int deviceId;
    private int level;
    private int clearFlg;
    private String syncEntDatetime;
    private String syncKeyDatetime;
    private int picDeleteFlg;

    public int getRecordId() { return recordId; }
    public void setRecordId(int recordId) { this.recordId = recordId; }
    public String getImageId() { return imageId; }
    public void setImageId(String imageId) { this.imageId = imageId; }
    public byte[] getImageData() { return imageData; }
    public void setImageData(byte[] imageData) { this.imageData = imageData; }
    public void setAppStatus(int appStatus) { this.appStatus = appStatus; }
    public void setSvrStatus(int svrStatus) { this.svrStatus = svrStatus; }
    public String getSendDate() { return sendDate; }
    public void setSendDate(String sendDate) { this.sendDate = sendDate; }
    public String getUploadDate() { return uploadDate; }
    public void setUploadDate(String uploadDate) { this.uploadDate = uploadDate; }
    public String getInputDate() { return inputDate; }
    public void setInputDate(String inputDate) { this.inputDate = inputDate; }
    public void setDataId(String dataId) { this.dataId = dataId; }
    public void setDeviceId(int deviceId) { this.deviceId = deviceId; }
    public void setLevel(int level) { this.level = level; }
    public void setClearFlg(int clearFlg) { this.clearFlg = clearFlg; }
    public void setSyncEntDatetime(String syncEntDatetime) { this.syncEntDatetime = syncEntDatetime; }
    public void setSyncKeyDatetime(String syncKeyDatetime) { this.syncKeyDatetime = syncKeyDatetime; }
    /** The picture-deleted flag the photo screen is opened with. */
    public int getPicDeleteFlg() { return picDeleteFlg; }
}
