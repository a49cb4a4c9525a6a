/*
 * Tells the pen to start sending a data segment. getFileRequest writes a confirmed action of type
 * MDC_ACT_SEG_TRIG_XFER, addressed to the object handle and segment id from a SegmentInfoResponse.
 * The inherited execute then reads the reply as a TriggerSegmentDataResponse. SegmentInfo must
 * therefore run first to supply those ids.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.command;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ApduException;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.NDEFFile;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.SegmentInfoResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.TriggerSegmentDataResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ActionType;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ApduType;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.Choice;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ChoiceType;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.ApduRequest;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.ApduRequestBuilder;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.PHDSession;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.EmptyResponse;

import java.io.IOException;

public class TriggerSegmentData extends AbstractReadFile<TriggerSegmentDataResponse> {

	/**
	 * Supplies the object handle and segment id; each instance is bound to the one response it was
	 * given.
	 */
	private final SegmentInfoResponse segmentInfoResponse;

	public TriggerSegmentData(SegmentInfoResponse segmentInfoResponse) {
		this.segmentInfoResponse = segmentInfoResponse;
	}

	public static TriggerSegmentDataResponse doExecute(PHDSession phdSession, SegmentInfoResponse segmentInfoResponse)
			throws ApduException, IOException {
		return new TriggerSegmentData(segmentInfoResponse).execute(phdSession);
	}

	@Override
	protected ApduRequest<?> getFileRequest(PHDSession phdSession) {
		// The handle and segment id are each written as two big-endian bytes, so handle 300
		// becomes 0x01 0x2C and segment id 5 becomes 0x00 0x05. The id alone gets a length prefix,
		// then the whole payload from 0x00 0x24 gets another.
		ByteArray data = ByteArray.of(0x00, 0x24)
				.concat(new Choice(ChoiceType.roivCmipConfirmedAction, 8).toByteArray())
				.concat(ByteArray.toBigEndian(segmentInfoResponse.getObjectHandle(), 2))
				.concat(ActionType.MDC_ACT_SEG_TRIG_XFER.toByteArray())
				.concat(ByteArray.toBigEndian(segmentInfoResponse.getSegmentId(), 2)
								.withLengthPrefix())
				.withLengthPrefix();
		NDEFFile ndefFile = new NDEFFile(ApduType.PresentationAPDU, phdSession.getNextPhdRequestCount(), data);

		return ApduRequestBuilder
				.createUpdateBinaryRequest("SEGMENT DATA TRIGGER", EmptyResponse::new)
				.setNDEFFile(ndefFile)
				.build();
	}

	@Override
	protected TriggerSegmentDataResponse handleResponse(ByteArray completeResponse) {
		return new TriggerSegmentDataResponse(completeResponse);
	}
}
