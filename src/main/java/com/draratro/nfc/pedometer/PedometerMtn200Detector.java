package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

/**
 * Detector class for MTN200. Only MTN200 is detected by this class. Even if the
 * other devices having FeliCa function are touched to Android device, detect() does nothing.
 *
 */
public class PedometerMtn200Detector extends NfcDynamicTagDetector {

    private static final String TAG = "PedometerMtn200Detector";
    private int mReadType = READ_STEP_DATA;
    private int mReadNDays;

    /**
     * Constants for reading type
     */
    public static final int READ_NONE = 0;
    public static final int READ_STEP_DATA = 1;
    public static final int READ_DAILY_DATA = 2;
    public static final int READ_LONG_DAILY_DATA = 3;
    public static final int READ_HOURLY_DATA = 4;

    @Override
    protected Class getTagClass() {
        return PedometerMtn200.class;
    }

    /**
     * Create a PedometerMtn200Detector instance for default reading type.
     */
    public PedometerMtn200Detector() {
        // Passing 0 days is accepted because the day range is only checked for long daily and
        // hourly reads.
        this(READ_STEP_DATA, 0);
    }

    /**
     * Create a PedometerMtn200Detector instance for specified reading type
     *
     * @param readType Reading type
     * @param readNDays Number of days to read (10 - 91 for long daily data, 1 - 8 for hourly data)
     * @see PedometerMtn200Detector#READ_NONE
     * @see PedometerMtn200Detector#READ_STEP_DATA
     * @see PedometerMtn200Detector#READ_DAILY_DATA
     * @see PedometerMtn200Detector#READ_LONG_DAILY_DATA
     * @see PedometerMtn200Detector#READ_HOURLY_DATA
     */
    public PedometerMtn200Detector(int readType, int readNDays) {
        // && binds tighter than ||, so each range applies only to its own type. Long daily needs
        // 10 - 91 and hourly needs 1 - 8, and other types accept any readNDays.
        if (readType == READ_LONG_DAILY_DATA && (readNDays < 10 || readNDays > 91)
                || readType == READ_HOURLY_DATA && (readNDays < 1 || readNDays > 8)) {
            throw new IllegalArgumentException();
        }
        mReadType = readType;
        mReadNDays = readNDays;
    }

    @Override
    protected NfcTag detect(NfcTag tag) {
        NfcLog.d(TAG, "detect");
        NfcDynamicTag dynamicTag = (NfcDynamicTag) super.detect(tag);
        if (dynamicTag == null) {
            return null;
        }
        if (NfcDynamicTagDetector.matchIdm(dynamicTag, PedometerMtn200.IDM_MATCH)) {
            PedometerMtn200 mtn200 = new PedometerMtn200(dynamicTag);
            // Listeners are notified before any read, so they get the tag even if the read below
            // fails.
            callTagDetected(mtn200);
            try {
                if (mReadType == READ_STEP_DATA) {
                    mtn200.readStepData();
                } else if (mReadType == READ_DAILY_DATA) {
                    mtn200.readDailyData();
                } else if (mReadType == READ_LONG_DAILY_DATA) {
                    // Long daily and hourly reads are the only ones that use mReadNDays.
                    mtn200.readLongDailyData(mReadNDays);
                } else if (mReadType == READ_HOURLY_DATA) {
                    mtn200.readHourlyData(mReadNDays);
                }
            } catch (NfcTagException e) {
                NfcLog.d(TAG, "Error:" + e);
            }
            return mtn200;
        } else {
            return dynamicTag;
        }
    }
}
