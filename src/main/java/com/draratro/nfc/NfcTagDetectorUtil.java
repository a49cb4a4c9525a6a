/*
 * Supplies tag detectors. One method concatenates detector arrays. Two factories return fixed
 * lists of newly constructed detectors, and the second matches the first except that it omits
 * NdefType3TagDetector. Order in each list matters because NfcTagManager.detect tries detectors in
 * array order and returns the first tag whose class equals a detector's tag class.
 */
package com.draratro.nfc;

import com.draratro.nfc.bpmonitor.BpMonitorUa772NfcDetector;
import com.draratro.nfc.pedometer.PedometerEx950Detector;
import com.draratro.nfc.pedometer.PedometerFs500ADetector;
import com.draratro.nfc.pedometer.PedometerFs700Detector;
import com.draratro.nfc.pedometer.PedometerFs750Detector;
import com.draratro.nfc.pedometer.PedometerJp700Detector;
import com.draratro.nfc.pedometer.PedometerMi700Detector;
import com.draratro.nfc.pedometer.PedometerMtn200Detector;
import com.draratro.nfc.pedometer.PedometerMtn210Detector;
import com.draratro.nfc.pedometer.PedometerUw101NfcDetector;
import com.draratro.nfc.pedometer.PedometerUw201NfcDetector;
import com.draratro.nfc.wscale.WScaleUc324NfcDetector;
import com.draratro.nfc.wscale.WScaleUc411NfcDetector;

/**
 * NfcTagDetectorの配列を操作するユーティリティクラス。
 * 
 * @category NfcTag
 */
public class NfcTagDetectorUtil {

    /**
     * デバッグ用。
     */
    private static final String TAG = "NfcTagDetectorUtil";

    /**
     * コンストラクタを非公開化する。
     */
    private NfcTagDetectorUtil() {

    }

    /**
     * 指定した複数の配列を一つにまとめ、新しい配列を生成して返す。
     * 
     * @param detectors 配列の配列
     * @return まとめられた配列
     */
    public static NfcTagDetector[] append(final NfcTagDetector[]... detectors) {
        // The first pass sizes the result. A null inner array throws NullPointerException here,
        // and calling with no arguments yields an empty array.
        int length = 0;
        for (int i = 0; i < detectors.length; i++) {
            length += detectors[i].length;
        }
        NfcTagDetector[] retList = new NfcTagDetector[length];

        int counter = 0;
        for (int i = 0; i < detectors.length; i++) {
            // Copies each input in argument order, keeping duplicates and null entries. Appending
            // arrays of 2 and 3 detectors gives 5, with the second array at indices 2 to 4.
            System.arraycopy(detectors[i], 0, retList, counter, detectors[i].length);
            counter += detectors[i].length;
        }
        return retList;
    }

    /**
     * 通常のタグを検出するNfcTagDetectorの配列を返す。
     * 
     * @return 通常のタグを検出するNfcTagDetectorの配列
     */
    public static NfcTagDetector[] getRegularDetectors() {

        // Every call constructs new detector instances, so separate calls never share detector
        // objects.
        return new NfcTagDetector[] {
            new NdefType3TagDetector(),
            new BpMonitorUa772NfcDetector(),
            new PedometerFs500ADetector(),
            new PedometerFs700Detector(),
            new PedometerFs750Detector(),
            new PedometerMi700Detector(),
            new PedometerMtn200Detector(),
            new PedometerMtn210Detector(),
            new PedometerEx950Detector(),
            new PedometerJp700Detector(),
            new PedometerUw101NfcDetector(),
            new PedometerUw201NfcDetector(),
            new WScaleUc324NfcDetector(),
            new WScaleUc411NfcDetector(1,
                    0,
                    1750,
                    32,
                    true)
        };
    }

    /**
     * {@link #getRegularDetectors()} から、{@link NdefType3TagDetector} を取り除いた配列を返す。
     * 
     * @return 通常のFelicaタグを検出するNfcTagDetectorの配列
     */
    public static NfcTagDetector[] getRegularNfcDynamicTagDetectors() {
        // This list is built separately rather than by filtering getRegularDetectors. A detector
        // added to that list must also be added here to keep the two lists in step.
        return new NfcTagDetector[] {
                new BpMonitorUa772NfcDetector(),
                new PedometerFs500ADetector(),
                new PedometerFs700Detector(),
                new PedometerFs750Detector(),
                new PedometerMi700Detector(),
                new PedometerMtn200Detector(),
                new PedometerMtn210Detector(),
                new PedometerEx950Detector(),
                new PedometerJp700Detector(),
                new PedometerUw101NfcDetector(),
                new PedometerUw201NfcDetector(),
                new WScaleUc324NfcDetector(),
                new WScaleUc411NfcDetector(1,
                        0,
                        1750,
                        32,
                        true)
        };
    }

}
