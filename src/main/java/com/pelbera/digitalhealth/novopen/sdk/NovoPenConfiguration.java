package com.pelbera.digitalhealth.novopen.sdk;

/**
 * A NovoPen's configuration, read during association.
 */
public interface NovoPenConfiguration {

    int getClearTimeout();

    int getDevConfigurationId();

    String getManufacturer();

    String getModel();

    int getOperationalState();

    int getPMStoreCapability();

    int getPMStoreNumberOfSegments();

    String getPmStoreLabelString();

    /**
     * Seconds since the pen's internal clock started.
     */
    int getRtc();

    String getSoftwareRevision();

    int getStoreCapacityCount();

    int getStoreSampleAlgorithm();

    int getStoreUsageCount();

    int getUnitOfMeasure();
}
