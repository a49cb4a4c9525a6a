/*
 * Asks the pen for segment information. getFileRequest writes a confirmed action of type
 * MDC_ACT_SEG_GET_INFO into the NDEF file, and the inherited execute reads the pen's reply and
 * parses it as a SegmentInfoResponse. A single shared instance serves every call because the class
 * keeps no state.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.command;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ApduException;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.NDEFFile;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.SegmentInfoResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ActionType;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ApduType;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.Choice;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ChoiceType;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.ApduRequest;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.ApduRequestBuilder;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.PHDSession;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.EmptyResponse;

import java.io.IOException;

public class SegmentInfo extends AbstractReadFile<SegmentInfoResponse> {

	private static final SegmentInfo INSTANCE = new SegmentInfo();

	private SegmentInfo() {
	}

	public static SegmentInfoResponse doExecute(PHDSession phdSession) throws ApduException, IOException {
		return INSTANCE.execute(phdSession);
	}

	@Override
	protected ApduRequest<EmptyResponse> getFileRequest(PHDSession phdSession) {
		// Built inside out: 0x00 0x00 gets a length prefix, is appended to 0x00 0x01, and that
		// pair is prefixed again. After all parts are concatenated, the whole payload starting
		// with 0x00 0x14 receives one more length prefix.
		ByteArray data = ByteArray.of(0x00, 0x14)
				.concat(new Choice(ChoiceType.roivCmipConfirmedAction, 12).toByteArray())
				.concat(ByteArray.of(0x01, 0x00))
				.concat(ActionType.MDC_ACT_SEG_GET_INFO.toByteArray())
				.concat(ByteArray.of(0x0, 0x1)
								.concat(ByteArray.of(0x0, 0x0)
										.withLengthPrefix())
								.withLengthPrefix())
				.withLengthPrefix();
		NDEFFile ndefFile = new NDEFFile(ApduType.PresentationAPDU, phdSession.getNextPhdRequestCount(), data);

		return ApduRequestBuilder
				.createUpdateBinaryRequest("SEGMENT INFO", EmptyResponse::new)
				.setNDEFFile(ndefFile)
				.build();
	}

	@Override
	protected SegmentInfoResponse handleResponse(ByteArray completeResponse) {
		return new SegmentInfoResponse(completeResponse);
	}
}
