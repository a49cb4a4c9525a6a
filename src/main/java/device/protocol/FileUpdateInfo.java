/*
 * Holds the parameters of a file update: type, MTU, maximum size, validity, update type, file
 * name, size, CRC, an offset with its own CRC, and a status. The class exposes only setters, and
 * toString is the only way it reads the values back.
 */
package device.protocol;

public class FileUpdateInfo {
    private int type;
    private int mtu;
    private int maxSize;
    private boolean valid;
    private int fuType;
    private String fileName;
    private int fileSize;
    /**
     * Stored as a signed int, so a 32-bit CRC with its top bit set prints as a negative number in
     * toString.
     */
    private int fileCrc32;
    private int fileOffset;
    private int crc32AtOffset;
    private int status;

    public void setCrc32AtOffset(int crc32AtOffset) {
        this.crc32AtOffset = crc32AtOffset;
    }

    public void setFileCrc32(int fileCrc32) {
        this.fileCrc32 = fileCrc32;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileOffset(int fileOffset) {
        this.fileOffset = fileOffset;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setFuType(int fuType) {
        this.fuType = fuType;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * The file name is wrapped in single quotes, and a null name prints as 'null'. The other
     * fields print as raw numbers and booleans.
     */
    @Override
    public String toString() {
        return "ProtoBufFileUpdateInfo{" + "type=" + type + ", mtu=" + mtu + ", maxSize=" + maxSize
                + ", valid=" + valid + ", fuType=" + fuType + ", fileName='" + fileName + '\''
                + ", fileSize=" + fileSize + ", fileCrc32=" + fileCrc32 + ", fileOffset="
                + fileOffset + ", crc32AtOffset=" + crc32AtOffset + ", status=" + status + '}';
    }
}
