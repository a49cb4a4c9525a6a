package app.device;

/**
 * Codes of the NFC device screens: the errors NfcAttachActivity and NfcTimeSettingActivity
 * show, and the values of the ATTACH_KBN and ALLDATA_KBN extras the screens hand on.
 */
public class NfcErrorCodes {

    /** No device ID or name was read. */
    public static final int ERROR_A = 1;
    /** A device the app does not take data from. */
    public static final int ERROR_B = 2;
    public static final int ERROR_C = 3;
    /** The user stopped the save. */
    public static final int ERROR_D = 4;
    /** The device's data could not be taken in. */
    public static final int ERROR_E = 5;
    /** The data could not be saved. */
    public static final int ERROR_F = 6;
    public static final int ERROR_H = 8;

    public static final int CODE_I = 9;
    public static final int CODE_J = 10;
    public static final int CODE_K = 11;
    public static final int CODE_L = 12;

    /** ATTACH_KBN: opened by a tag; waits a moment before reading it. */
    public static final int DEFAULT_ATTACH_KBN = 0;
    /** ATTACH_KBN: opened from the NFC menu or to read again. */
    public static final int kindAttach = 1;
    /** ATTACH_KBN: the tag in the intent is read at once. */
    public static final int ATTACH_KBN_RESUME = 2;

    /** ALLDATA_KBN: only what is new since the last read. */
    public static final int DEFAULT_ALLDATA_KBN = 0;
    /** ALLDATA_KBN: everything the device holds. */
    public static final int ALLDATA_KBN_N = 1;

    // NfcTimeSettingActivity
    public static final int READ_FAILED = 101;
    public static final int UNSUPPORTED_DEVICE = 102;
    public static final int WRITE_FAILED = 103;
    public static final int DEVICE_WARNING = 104;
    public static final int TIMEOUT = 105;
    public static final int TAG_LOST = 106;
    public static final int TIME_SETTING_FAILED = 107;
}
