package com.pelbera.digitalhealth.novopen.sdk;

import java.io.Serializable;
import java.util.Date;

/**
 * A NovoPen as the SDK read it: its identity, configuration and dose log.
 */
public interface NovoPen extends Serializable {

    int getCompanyCode();

    DoseLog getDoseLog();

    /**
     * The pen's dose-log error record, when its log held only that.
     */
    Dose getDoseLogErrorDose();

    /**
     * When the pen's internal clock started: the time its doses count their seconds from.
     */
    Date getLastInternalClockStart();

    NovoPenConfiguration getNovoPenConfiguration();

    int getProductCode();

    String getSerialNumber();

    long getSystemId();
}
