/*
 * Holds one IsoDep connection and the message counter for a PHD exchange with a pen. It sends the
 * capability-container, capabilities and application-select requests directly. The other exchange
 * steps go to command classes, which receive this session. The counter keeps the link-control
 * nibble 0x8 high and a 4-bit count low. Each outgoing request moves the count from even to odd,
 * and each accepted agent reply moves it to the next even value. Before any request, the counter
 * must be set by start or by a first reply of 0x80.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.request;

import android.nfc.tech.IsoDep;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ApduException;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.command.Association;
import com.pelbera.digitalhealth.novopen.sdk.nfc.command.ConfigEventReport;
import com.pelbera.digitalhealth.novopen.sdk.nfc.command.ConfirmEventReport;
import com.pelbera.digitalhealth.novopen.sdk.nfc.command.GetMDSAttributes;
import com.pelbera.digitalhealth.novopen.sdk.nfc.command.Segment;
import com.pelbera.digitalhealth.novopen.sdk.nfc.command.SegmentInfo;
import com.pelbera.digitalhealth.novopen.sdk.nfc.command.TriggerSegmentData;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.ConfirmedEventReport;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.MDSAttributeResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.SegmentInfoResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.SegmentResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.TriggerSegmentDataResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.AgentAssociationRequest;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.CapabilitiesResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.EmptyResponse;

import java.io.IOException;

public class PHDSession {

    /**
     * This high nibble is ORed onto every count the session sends and is required in every count
     * it accepts.
     */
    static final int LINK_CONTROL_CONNECTED = 0x80;
    /**
     * The count lives in the low nibble, so 15 is the largest value before it wraps to 0.
     */
    static final int MAX_COUNT = 0x0F;

    private final IsoDep isoDep;
    /**
     * Stays -1 until start or the first agent reply sets it. Even values allow the next request,
     * and odd values mean a reply is awaited.
     */
    private int messageCount = -1;

    public PHDSession(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    public void abort(SegmentResponse currentSegmentResponse) throws ApduException, IOException {
        // A new Segment is built from the given response on each call, and the session keeps no
        // segment state of its own.
        Segment segment = new Segment(currentSegmentResponse);
        segment.abort(this);
    }

    public AgentAssociationRequest agentAssociationRequest(CapabilitiesResponse capabilitiesResponse)
            throws ApduException, IOException {
        return Association.doExecute(this, capabilitiesResponse);
    }

    public EmptyResponse appSelect(String appName) throws ApduException, IOException {

        // Built on each call rather than shared, because the data depends on appName. The expected
        // length of 0 is still appended, since only -1 leaves it out.
        ApduRequest<EmptyResponse> request =
                ApduRequestBuilder.createSelectRequest("APP_SELECT", EmptyResponse::new)
                        .setParameters(ByteArray.of(0x04, 0x00))
                        .setData(ByteArray.of(appName, " "))
                        .setExpectedResponseLength(0)
                        .build();

        return request.execute(this.isoDep);
    }

    public void confirmEventReport() throws ApduException, IOException {
        ConfirmEventReport.doExecute(this);
    }

    public ConfirmedEventReport confirmedEventReport(AgentAssociationRequest agentAssociationRequest)
            throws ApduException, IOException {
        return ConfigEventReport.doExecute(this, agentAssociationRequest);
    }

    public IsoDep getIsoDep() {
        return isoDep;
    }

    public MDSAttributeResponse getMDSAttributes() throws ApduException, IOException {
        return new GetMDSAttributes().execute(this);
    }

    /**
     * Advances the even count to the next odd one and returns it with the link-control nibble.
     * From 0 it returns 0x81 and leaves 1; from 14 it returns 0x8F and leaves 15. A second call
     * before an agent reply fails because the count is then odd.
     */
    public int getNextPhdRequestCount() {
        if (messageCount == -1) {
            throw new IllegalStateException("Message count not initialized by agent");
        }
        if ((messageCount & 0x01) == 0x01) {
            throw new IllegalStateException("Message count not in request state");
        }

        return LINK_CONTROL_CONNECTED | ++messageCount;
    }

    public SegmentInfoResponse getSegmentInfoResponse() throws ApduException, IOException {
        return SegmentInfo.doExecute(this);
    }


    public SegmentResponse getSegmentResponse(SegmentResponse currentSegmentResponse) throws ApduException, IOException {
        Segment segment = new Segment(currentSegmentResponse);
        return segment.execute(this);
    }

    public TriggerSegmentDataResponse getTriggerSegmentDataResponse(SegmentInfoResponse segmentInfoResponse)
            throws ApduException, IOException {
        return TriggerSegmentData.doExecute(this, segmentInfoResponse);
    }

    public CapabilitiesResponse readCapabilities() throws ApduException, IOException {
        return ApduRequest.READ_CAPABILITIES.execute(isoDep);
    }

    public EmptyResponse selectCapabilityContainer() throws ApduException, IOException {
        return ApduRequest.SELECT_CAPABILITY_CONTAINER.execute(isoDep);
    }

    /**
     * Accepts the count from an agent reply only when it lies between 0x80 and 0x8F and its low
     * nibble is even. That nibble must also equal the current count plus one, with 15 wrapping to
     * 0. On success the counter is set to that value.
     */
    public void setMessageCountFromAgentResponse(int phdRequestCount) {

        // Values below 0x80 pass this test but fail the link-control check next. That includes
        // negative values, whose shifted result is negative.
        if (phdRequestCount > (LINK_CONTROL_CONNECTED | MAX_COUNT)) {
            throw new IllegalArgumentException("Message count from response invalid: " + phdRequestCount);
        }

        // Upper four bits are link control bits
        if ((phdRequestCount >> 4) != (LINK_CONTROL_CONNECTED >> 4)) {
            throw new IllegalArgumentException("Unexpected link control: " + (phdRequestCount >> 4));
        }

        // Lower four bits are message count
        int phdResponseCount = phdRequestCount & 0x0f;
        if ((phdResponseCount & 0x01) != 0) {
            throw new IllegalStateException("Current session not in response state." + " Current message count: " + messageCount);
        }

        // After a request leaves the count at 15, only 0x80 is accepted; after it leaves 3, only
        // 0x84. While the count is still -1 the expected value is 0, so a reply of 0x80 starts the
        // session.
        int expectedNextCount = messageCount == MAX_COUNT ? 0 : messageCount + 1;
        if (expectedNextCount != phdResponseCount) {
            throw new IllegalStateException(String.format("Current session not in response state" +
                            " message expectedNextCount: %s, nextMessageCount %s, phdCount: %s",
                    expectedNextCount, phdResponseCount, phdRequestCount));
        }

        messageCount = expectedNextCount;
    }

    /**
     * Discards any earlier count and sets 0, the even state in which getNextPhdRequestCount may be
     * called.
     */
    public void start() {
        messageCount = 0;
    }
}
