package com.pelbera.digitalhealth.novopen.sdk.nfc;

import android.nfc.tech.IsoDep;
import android.os.SystemClock;

import com.pelbera.digitalhealth.novopen.sdk.Dose;
import com.pelbera.digitalhealth.novopen.sdk.NovoPen;
import com.pelbera.digitalhealth.novopen.sdk.SdkError;
import com.pelbera.digitalhealth.novopen.sdk.TimeNowProvider;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.ConfirmedEventReport;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.MDSAttributeResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.SegmentInfoResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.SegmentResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.TriggerSegmentDataResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.PHDSession;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.AgentAssociationRequest;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.CapabilitiesResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * The NovoPenSession expedites communication with a NovoPen over NFC (IsoDep). NovoPenSession uses an android
 * provided IsoDep connection to establish connection as well as utilizing PHDSession to accomplish different
 * actions utilizing the APDU protocol.
 */
public class NovoPenSession {
    private static final String TAG = NovoPenSession.class.getSimpleName();

    /**
     * The pen's software revision must match one of these strings exactly. Any other value fails
     * association with UNSUPPORTED_FIRMWARE_VERSION.
     */
    private static final List<String> SUPPORTED_FIRMWARE_VERSIONS = Collections.unmodifiableList(Arrays.asList(
            "01.08.00",
            "01.08.01"
    ));

    static final String APP_ID = "d2 76 00 00 85 01 01";

    /**
     * getDoseLog reuses an association only within this many milliseconds of its completion. After
     * that, the pen is associated again.
     */
    private static final long TIMEOUT_IN_MILLIS = 300L;
    /**
     * Zero until the first association. While novoPenNfc is still null, isAssociated is false
     * regardless of this value.
     */
    private long associationTime = 0L;

    final PHDSession phdSession;
    private NovoPenNfc novoPenNfc;
    private final SessionTimer sessionTimer;

    NovoPenSession(PHDSession phdSession) {
        // elapsedRealtime is monotonic and unaffected by wall-clock changes, so the timeout cannot
        // be skewed by clock adjustments.
        this(phdSession, SystemClock::elapsedRealtime);
    }

    NovoPenSession(PHDSession phdSession, SessionTimer sessionTimer) {
        this.phdSession = phdSession;
        this.novoPenNfc = null;
        this.sessionTimer = sessionTimer;
    }

    private boolean isAssociated() {
        final long timePassed = sessionTimer.getElapsedRealtime() - associationTime;
        // if timePassed is not lower than the timeout threshold, new association is needed.
        return novoPenNfc != null && timePassed < TIMEOUT_IN_MILLIS;
    }

    /**
     * Creates a new NovoPenSession instance from an IsoDep instance
     *
     * @param isoDep A connection to the NFC tag of the pen
     * @return a new NovoPenSession
     */
    public static NovoPenSession newSession(IsoDep isoDep) {
        return new NovoPenSession(new PHDSession(isoDep));
    }

    /**
     * Associates with the pen connected over this tags IsoDep and reads its configuration.
     * Please note that calling associate requires that a connection with the tag has already been made.
     *
     * @param timeNowProvider       Implementation of type {@link TimeNowProvider}
     * @param novoPenSessionCallback Callback that allows you to react to different states of the association
     * @throws ApduException if something goes wrong while talking to pen
     */
    public NovoPenNfc associate(TimeNowProvider timeNowProvider, NovoPenSessionCallback novoPenSessionCallback) throws ApduException, IOException {
        try {
            // Any failure here, not only ApduException, is reported as
            // INVALID_APP_SELECT_NDEF_RESPONSE. The callback fires only after selection succeeds.
            phdSession.appSelect(APP_ID);
        } catch (Exception e) {
            throw new SdkError("Invalid NDEF response", SdkError.Code.INVALID_APP_SELECT_NDEF_RESPONSE);
        }
        novoPenSessionCallback.onAppSelected();
        final AgentAssociationRequest agentAssociationRequest;
        // The session takes the pen only once association has passed every check below.
        final NovoPenNfc unconfiguredNovoPen;
        try {
            phdSession.selectCapabilityContainer();
            final CapabilitiesResponse capabilitiesResponse = phdSession.readCapabilities();
            agentAssociationRequest = phdSession.agentAssociationRequest(capabilitiesResponse);
            // The system id from the association request decides whether this is a pen at all,
            // before any report is read.
            unconfiguredNovoPen = NovoPenNfc.fromByteArray(agentAssociationRequest.getSystemIdBytes());
            if (!unconfiguredNovoPen.isNovoPenSystemId()) {
                throw new SdkError("SystemId not a valid novopen systemId", SdkError.Code.NOT_A_NOVO_PEN);
            }
        } catch (ApduException e) {
            // An ApduException with an OK status is passed on unchanged. Any other status means
            // the tag did not answer like a pen, so it becomes NOT_A_NOVO_PEN.
            if (e.isStatusOk()) {
                throw e;
            }
            throw new SdkError("Invalid NDEF response", SdkError.Code.NOT_A_NOVO_PEN);
        }
        final ConfirmedEventReport confirmedEventReport = phdSession.confirmedEventReport(agentAssociationRequest);
        phdSession.confirmEventReport();
        final MDSAttributeResponse mdsAttributes = phdSession.getMDSAttributes();
        // Taken after the last exchange, so the timeout window counts from the end of association.
        associationTime = this.sessionTimer.getElapsedRealtime();

        final NovoPenConfigurationImpl novoPenConfiguration = new NovoPenConfigurationImpl(confirmedEventReport, mdsAttributes);
        if (!SUPPORTED_FIRMWARE_VERSIONS.contains(novoPenConfiguration.getSoftwareRevision())) {
            throw new SdkError(
                    String.format("Firmware version %s is not supported", novoPenConfiguration.getSoftwareRevision()),
                    SdkError.Code.UNSUPPORTED_FIRMWARE_VERSION
            );
        }

        // RTC seconds are subtracted from the current UTC time. For example, now 1,000,000 ms and
        // RTC 600 give 400,000 ms. The 1000L keeps the product long, so RTC values above about 2.1
        // million seconds do not overflow int.
        Date lastInternalClockStart = new Date(timeNowProvider.getCurrentUtcMillis() - novoPenConfiguration.getRtc() * 1000L);
        novoPenNfc = unconfiguredNovoPen.setNovoPenConfiguration(novoPenConfiguration, lastInternalClockStart);
        return novoPenNfc;
    }

    public void close() throws IOException {
        // Both close and connect check the connection state first, so calling either twice has no
        // further effect.
        if (phdSession.getIsoDep().isConnected()) {
            phdSession.getIsoDep().close();
        }
    }

    public void connect() throws IOException {
        if (!phdSession.getIsoDep().isConnected()) {
            phdSession.getIsoDep().connect();
        }
    }

    /**
     * Reads dose data from the pen connected over this tags IsoDep.
     *
     * @param novoPen              A NovoPen object containing a already parsed dose log
     * @param timeNowProvider      Implementation of type {@link TimeNowProvider}
     * @param novoPenSessionCallback Callback that allows you to react to different states of the association
     * @return a new {@link NovoPenNfc} including the parsed dose log
     * @throws ApduException if something goes wrong while talking to pen
     */
    public NovoPenNfc getDoseLog(NovoPen novoPen, TimeNowProvider timeNowProvider, NovoPenSessionCallback novoPenSessionCallback) throws ApduException, IOException {
        // Re-associates when there is no association or it is older than TIMEOUT_IN_MILLIS. This
        // refreshes the novoPenNfc used below.
        if (!isAssociated()) {
            associate(timeNowProvider, novoPenSessionCallback);
        }
        // Doses already held by the given pen are handed to the parser, and a null pen starts from
        // an empty list. A non-null pen must return a non-null dose log.
        List<Dose> existingDoses = Optional.ofNullable(novoPen)
                .map(pen -> pen.getDoseLog().getDoses())
                .orElse(new ArrayList<>());

        final SegmentInfoResponse segmentInfoResponse = phdSession.getSegmentInfoResponse();
        // The clock start comes from this session's association, not from the novoPen argument.
        final DoseLogParser parser = new DoseLogParser(
                novoPenNfc.getLastInternalClockStart(),
                segmentInfoResponse.getSegmentUsageCount(),
                existingDoses, new Date(timeNowProvider.getCurrentUtcMillis())
        );
        final TriggerSegmentDataResponse triggerSegment = phdSession.getTriggerSegmentDataResponse(segmentInfoResponse);

        if (!TriggerSegmentDataResponse.Status.SUCCESS.equals(triggerSegment.getStatus())) {
            throw new SdkError(
                    "Invalid status from trig segment data response. " + "Status: " + triggerSegment.getStatus(),
                    SdkError.Code.DOSE_LOG_NOT_AVAILABLE
            );
        }

        SegmentResponse lastSegmentResponse = null;
        // Each request passes the previous response, null for the first. The loop stops only when
        // the parser reports completion, so no segment is fetched if it is already complete.
        while (!parser.isComplete()) {
            lastSegmentResponse = phdSession.getSegmentResponse(lastSegmentResponse);
            parser.withDoseEntryData(lastSegmentResponse.getSegmentData());
        }

        // Abort is sent only when at least one segment was read.
        if (lastSegmentResponse != null) {
            phdSession.abort(lastSegmentResponse);
        }
        // The new instance replaces the session's pen, so later calls build on this dose log.
        novoPenNfc = novoPenNfc.setDoseLog(parser.getDoseLog()).setDoseLogErrorDose(parser.getDoseLogErrorDose());
        return novoPenNfc;
    }

}
