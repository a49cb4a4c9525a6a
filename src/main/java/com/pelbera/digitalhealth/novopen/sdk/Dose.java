package com.pelbera.digitalhealth.novopen.sdk;

import com.pelbera.digitalhealth.novopen.sdk.nfc.PenStatus;
import com.pelbera.digitalhealth.novopen.sdk.nfc.StatusReporter;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * One dose of a NovoPen's dose log.
 */
public interface Dose extends Serializable {

    Date getDoseTime();

    Set<PenStatus> getPenStatus();

    int getPenStatusBitFlag();

    int getSecondsSinceInternalClockStart();

    Set<StatusReporter> getStatusReporter();

    int getStatusReporterBitFlag();

    /**
     * When the dose was read from the pen.
     */
    Date getSynchronizedDate();

    /**
     * Units of insulin, NaN when the pen recorded none.
     */
    float getUnits();

    /**
     * Whether the pen recorded the dose without any error.
     */
    boolean isValid();
}
