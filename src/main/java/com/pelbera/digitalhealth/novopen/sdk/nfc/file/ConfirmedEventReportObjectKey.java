package com.pelbera.digitalhealth.novopen.sdk.nfc.file;

import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.MdcPartObj;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.PartitionNomenclature;

/**
 * The objects of the pen's configuration report, each by its class and handle: the PM-store
 * that holds the dose log (handle 1) and the numeric metric of the doses (handle 2).
 */
public enum ConfirmedEventReportObjectKey {
    VMO_PMSTORE(MdcPartObj.MDC_MOC_VMO_PMSTORE, PartitionNomenclature.Object),
    VMO_METRIC_NU_SUPERVISORY(MdcPartObj.MDC_MOC_VMO_METRIC_NU, PartitionNomenclature.Metric);

    private final MdcPartObj mdcPartObj;
    private final PartitionNomenclature handle;

    ConfirmedEventReportObjectKey(MdcPartObj mdcPartObj, PartitionNomenclature handle) {
        this.mdcPartObj = mdcPartObj;
        this.handle = handle;
    }

    /**
     * Null for an object the report is not read for.
     */
    public static ConfirmedEventReportObjectKey getByPartAndNomenclature(MdcPartObj mdcPartObj,
            PartitionNomenclature handle) {
        for (ConfirmedEventReportObjectKey key : values()) {
            if (key.mdcPartObj == mdcPartObj && key.handle == handle) {
                return key;
            }
        }
        return null;
    }
}
