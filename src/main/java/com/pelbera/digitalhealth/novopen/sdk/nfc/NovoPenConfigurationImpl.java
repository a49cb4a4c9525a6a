/*
 * Adapts two parsed pen responses into the NovoPenConfiguration view. The confirmed event report
 * supplies the configuration id and the PM-store and supervisory-metric attributes, while the MDS
 * attribute response supplies model info, clock and software revision. Nothing is decoded up
 * front: each getter looks up its attribute when called and reads a big-endian integer or ASCII
 * text from it, so a missing or short attribute fails only when that getter runs.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc;

import com.pelbera.digitalhealth.novopen.sdk.NovoPenConfiguration;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.ConfirmedEventReport;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.MDSAttributeResponse;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;

import static com.pelbera.digitalhealth.novopen.sdk.nfc.file.ConfirmedEventReportObjectKey.VMO_METRIC_NU_SUPERVISORY;
import static com.pelbera.digitalhealth.novopen.sdk.nfc.file.ConfirmedEventReportObjectKey.VMO_PMSTORE;
import static com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.MdcPartObj.MDC_ATTR_METRIC_STORE_CAPAC_CNT;
import static com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.MdcPartObj.MDC_ATTR_METRIC_STORE_SAMPLE_ALG;
import static com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.MdcPartObj.MDC_ATTR_METRIC_STORE_USAGE_CNT;
import static com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.MdcPartObj.MDC_ATTR_NUM_SEG;
import static com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.MdcPartObj.MDC_ATTR_OP_STAT;
import static com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.MdcPartObj.MDC_ATTR_PM_STORE_CAPAB;
import static com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.MdcPartObj.MDC_ATTR_PM_STORE_LABEL_STRING;
import static com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.MdcPartObj.MDC_ATTR_UNIT_CODE;

public class NovoPenConfigurationImpl implements NovoPenConfiguration, Serializable {
    public static final long serialVersionUID = 2L;

    /**
     * Source of the configuration id and of every PM-store and unit attribute; the getters that
     * read it do not check it for null.
     */
    private final ConfirmedEventReport confirmedEventReport;
    /**
     * Source of manufacturer, model, RTC and software revision; only getSoftwareRevision tolerates
     * this being null.
     */
    private final MDSAttributeResponse mdsAttributeResponse;

    NovoPenConfigurationImpl(
            ConfirmedEventReport confirmedEventReport,
            MDSAttributeResponse mdsAttributeResponse) {
        this.confirmedEventReport = confirmedEventReport;
        this.mdsAttributeResponse = mdsAttributeResponse;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        NovoPenConfigurationImpl that = (NovoPenConfigurationImpl) o;
        // Two configurations are equal only when both wrapped responses are equal, the same two
        // fields that hashCode hashes.
        return Objects.equals(confirmedEventReport, that.confirmedEventReport) &&
               Objects.equals(mdsAttributeResponse, that.mdsAttributeResponse);
    }

    @Override
    public int getClearTimeout() {
        return 0;
    }

    @Override
    public int getDevConfigurationId() {
        return confirmedEventReport.getConfigReportId();
    }

    @Override
    public String getManufacturer() {
        // Manufacturer is entry 0 of the model info list and the model name is entry 1, so the
        // list needs at least two entries for both getters to work.
        return mdsAttributeResponse.getModelInfo().get(0);
    }

    @Override
    public String getModel() {
        // Only the first 7 characters of the reported model name are used
        final String modelNameWithMoreCharacters = mdsAttributeResponse.getModelInfo().get(1);
        // Keeps characters 0 to 6; a reported name shorter than seven characters makes substring
        // throw StringIndexOutOfBoundsException.
        return modelNameWithMoreCharacters.substring(0, 7);
    }

    @Override
    public int getOperationalState() {
        // Like the other 16-bit getters, reads the first two bytes of the attribute value as an
        // unsigned big-endian number, so 0x00 0x01 gives 1.
        return confirmedEventReport
               .getAttribute(VMO_PMSTORE, MDC_ATTR_OP_STAT)
               .asUInt16BigEndian(0);
    }

    @Override
    public int getPMStoreCapability() {
        return confirmedEventReport
               .getAttribute(VMO_PMSTORE, MDC_ATTR_PM_STORE_CAPAB)
               .asUInt16BigEndian(0);
    }

    @Override
    public int getPMStoreNumberOfSegments() {
        return confirmedEventReport
               .getAttribute(VMO_PMSTORE, MDC_ATTR_NUM_SEG)
               .asUInt16BigEndian(0);
    }

    @Override
    public String getPmStoreLabelString() {
        final ByteArray pmStoreLabelString = confirmedEventReport.getAttribute(VMO_PMSTORE, MDC_ATTR_PM_STORE_LABEL_STRING);
        // The value starts with a two-byte big-endian length followed by that many ASCII bytes, so
        // 0x00 0x03 followed by three characters gives length 3 and text from offsets 2 to 4.
        final int len = pmStoreLabelString.asUInt16BigEndian(0);
        return pmStoreLabelString.asAscii(2, len);
    }

    @Override
    public int getRtc() {
        return mdsAttributeResponse.getRtc();
    }

    @Override
    public String getSoftwareRevision() {
        // Falls back to UNKNOWN when the MDS response or the revision is null; association then
        // rejects it, since UNKNOWN is not in the supported firmware list.
        return Optional.ofNullable(mdsAttributeResponse)
               .map(response -> response.getAttributes().getProductSpecification().getSoftwareRevision())
               .orElse("UNKNOWN");
    }

    @Override
    public int getStoreCapacityCount() {
        // Capacity and usage counts are read as four-byte big-endian values from offset 0, unlike
        // the two-byte fields around them.
        return confirmedEventReport
               .getAttribute(VMO_PMSTORE, MDC_ATTR_METRIC_STORE_CAPAC_CNT)
               .asInt32BigEndian(0);
    }

    @Override
    public int getStoreSampleAlgorithm() {
        return confirmedEventReport
               .getAttribute(VMO_PMSTORE, MDC_ATTR_METRIC_STORE_SAMPLE_ALG)
               .asUInt16BigEndian(0);
    }

    @Override
    public int getStoreUsageCount() {
        return confirmedEventReport
               .getAttribute(VMO_PMSTORE, MDC_ATTR_METRIC_STORE_USAGE_CNT)
               .asInt32BigEndian(0);
    }

    @Override
    public int getUnitOfMeasure() {
        // Unlike the other attribute getters, this one looks under the supervisory metric object
        // rather than the PM store.
        return confirmedEventReport
               .getAttribute(VMO_METRIC_NU_SUPERVISORY, MDC_ATTR_UNIT_CODE)
               .asUInt16BigEndian(0);
    }

    @Override
    public int hashCode() {
        return Objects.hash(confirmedEventReport, mdsAttributeResponse);
    }
}
