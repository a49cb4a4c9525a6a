package com.draratro.nfc.pedometer;

import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.NfcDynamicTagDetector;
import com.draratro.nfc.NfcTag;
import com.draratro.nfc.err.NfcTagException;
import com.draratro.nfc.util.NfcLog;

/**
 * Detector class for Mi700BT. Only Mi700BT is detected by this class. Even if the
 * other devices having FeliCa function are touched to Android device, detect() does nothing.
 */
public class PedometerMi700Detector extends NfcDynamicTagDetector {
	private static final String TAG = "PedometerMi700Detector";
	private int mReadType;
    /**
     * Default of 91 days applies to the zero- and one-argument constructors, which skip the 10 -
     * 91 check. Only READ_LONG_DAILY_DATA uses this value.
     */
    private int mReadNDays = 91;
    private boolean mReadJogging = false;

	@Override
    protected Class getTagClass() {
		return PedometerMi700.class;
	}

	/**
	 * Create a PedometerMi700Detector instance for default reading type.
	 */
	public PedometerMi700Detector() {
		this(READ_STEP_DATA);
	}

	/**
	 * Create a PedometerMi700Detector instance for specific reading type
	 *
	 * @param readType reading type
	 * @see PedometerMi700Detector#READ_NONE
	 * @see PedometerMi700Detector#READ_STEP_DATA
	 * @see PedometerMi700Detector#READ_DAILY_DATA
	 * @see PedometerMi700Detector#READ_HOURLY_DATA
	 * @see PedometerMi700Detector#READ_ALL_HOURLY_DATA
     * @see PedometerMi700Detector#READ_LONG_DAILY_DATA
	 */
	public PedometerMi700Detector(int readType) {
		mReadType = readType;
	}

    /**
     * Create a PedometerMi700Detector instance for specific reading type
     *
     * @param readType reading type
     * @param nDays num of days to read.
     *   Range: 10 - 91
     * @param jogging jogging flag used when reading long daily data
     * @throws IllegalArgumentException nDays is out of range
     * @see PedometerMi700Detector#READ_NONE
     * @see PedometerMi700Detector#READ_STEP_DATA
     * @see PedometerMi700Detector#READ_DAILY_DATA
     * @see PedometerMi700Detector#READ_LONG_DAILY_DATA
     */
    public PedometerMi700Detector(int readType, int nDays, boolean jogging) {
        // The range is enforced for every read type, even types that never use nDays.
        if(nDays < 10 || nDays > 91)
            throw new IllegalArgumentException();
        mReadType = readType;
        mReadNDays = nDays;
        mReadJogging = jogging;
    }

	@Override
    protected NfcTag detect(NfcTag tag) {
		NfcLog.d(TAG, "detect");
		NfcDynamicTag dynamicTag = (NfcDynamicTag)super.detect(tag);
		if (dynamicTag == null) {
			return null;
		}
		// A tag whose IDm does not match is returned as the plain dynamic tag, and nothing is read
		// from it.
		if (NfcDynamicTagDetector.matchIdm(dynamicTag, PedometerMi700.IDM_MATCH)) {
			PedometerMi700 mi700 = new PedometerMi700(dynamicTag);
			// Listeners are notified before any read, so they get the tag even if the read below
			// fails.
			callTagDetected(mi700);
			try {
				if (mReadType == READ_STEP_DATA) {
					mi700.readStepData();
				} else if (mReadType == READ_DAILY_DATA) {
					mi700.readDailyData();
				} else if (mReadType == READ_HOURLY_DATA) {
					mi700.readHourlyData(1);
				} else if (mReadType == READ_ALL_HOURLY_DATA) {
					// This differs from READ_HOURLY_DATA only in passing 8 instead of 1.
					mi700.readHourlyData(8);
				} else if (mReadType == READ_LONG_DAILY_DATA) {
                    mi700.readLongDailyData(mReadNDays, mReadJogging);
                }
            } catch (NfcTagException e) {
				NfcLog.d(TAG, "Error:" + e);
			}
			return mi700;
		} else {
			return dynamicTag;
		}
	}

	/**
	 * Constant for reading nothing.
	 */
	public static final int READ_NONE = 0;
	/**
	 * Constant for reading step data.
	 */
	public static final int READ_STEP_DATA = 1;
	/**
	 * Constant for reading daily data.
	 */
	public static final int READ_DAILY_DATA = 2;
	/**
	 * Constant for reading hourly data.
	 */
	public static final int READ_HOURLY_DATA = 3;
	/**
	 * Constant for reading all hourly data.
	 */
	public static final int READ_ALL_HOURLY_DATA = 4;
    /**
     * Constant for reading long daily data.
     */
    public static final int READ_LONG_DAILY_DATA = 5;
}
