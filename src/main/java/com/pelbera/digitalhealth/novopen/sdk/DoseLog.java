package com.pelbera.digitalhealth.novopen.sdk;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The doses read from a NovoPen, newest first.
 */
public interface DoseLog extends Serializable {

    List<Dose> getDoses();

    Date getLastDoseLogSynchronization();

    /**
     * The doses read by the latest synchronization.
     */
    List<Dose> getLastSynchronizedDoses();

    int getSize();
}
