/*
 * Pulls stored data segments from the pen, one read per instance: each Segment sends one request,
 * and the inherited execute reads the pen's reply and parses it as a SegmentResponse. Without a
 * previous response, the request is an empty PHD message followed by a 100 ms wait. With one, it
 * is a confirm built by SegmentRequest.confirm from that response, with no wait. abort instead
 * sends a request built by SegmentRequest.abort and reads nothing back.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.command;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ApduException;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.NDEFFile;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.SegmentRequest;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.SegmentResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ApduType;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.ApduRequest;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.ApduRequestBuilder;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.PHDSession;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.EmptyResponse;

import java.io.IOException;

public class Segment extends AbstractReadFile<SegmentResponse> {

	private final SegmentResponse previousSegmentResponse;
	/**
	 * For example, new Segment() waits 100 ms after its request, while new Segment(previous) waits
	 * 0, which the base class treats as no sleep at all.
	 */
	private final long waitAfterGet;

	public Segment() {
		this(null);
	}

	public Segment(SegmentResponse previousSegmentResponse) {
		this.previousSegmentResponse = previousSegmentResponse;
		waitAfterGet = previousSegmentResponse == null ? 100 : 0;
	}

	/**
	 * Needs a Segment built with a previous response, because that response is passed straight to
	 * SegmentRequest.abort.
	 */
	public void abort(PHDSession phdSession) throws ApduException, IOException {
		previousSegmentResponse.getEntryIndex();

		ByteArray data = SegmentRequest.abort(previousSegmentResponse, 128)
				.toByteArray();
		NDEFFile ndefFile = new NDEFFile(ApduType.PresentationAPDU, phdSession.getNextPhdRequestCount(), data);

		ApduRequest<?> apduRequest = ApduRequestBuilder
				.createUpdateBinaryRequest("abort", EmptyResponse::new)
				.setNDEFFile(ndefFile)
				.build();

		apduRequest.execute(phdSession.getIsoDep());
	}

	@Override
	protected ApduRequest<?> getFileRequest(PHDSession phdSession) {
		ApduRequestBuilder<EmptyResponse> apduRequestBuilder;
		if (previousSegmentResponse == null) {
			// Null APDU type and a zero-byte payload; only the request count changes between
			// calls.
			NDEFFile ndefFile = new NDEFFile(null, phdSession.getNextPhdRequestCount(), ByteArray.of(new byte[0]));
			apduRequestBuilder = ApduRequestBuilder
					.createUpdateBinaryRequest("EMPTY PHD", EmptyResponse::new)
					.setNDEFFile(ndefFile);
		} else {
			previousSegmentResponse.getEntryIndex();

			ByteArray data = SegmentRequest.confirm(previousSegmentResponse, 128)
					.toByteArray();
			NDEFFile ndefFile = new NDEFFile(ApduType.PresentationAPDU, phdSession.getNextPhdRequestCount(), data);

			apduRequestBuilder = ApduRequestBuilder
					.createUpdateBinaryRequest("NEXT SEGMENT", EmptyResponse::new)
					.setNDEFFile(ndefFile);
		}
		return apduRequestBuilder
				.build();
	}

	@Override
	protected SegmentResponse handleResponse(ByteArray completeResponse) {
		return new SegmentResponse(completeResponse);
	}

	@Override
	protected long waitAfterGetFileRequestInMillis() {
		return waitAfterGet;
	}
}
