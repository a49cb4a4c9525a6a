/*
 * Sends a fixed confirm event report to the pen and reads its next file as a plain NDEFFile
 * through the inherited execute, which also updates the session from the reply's PHD header.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.command;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ApduException;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.NDEFFile;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ApduType;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.ApduRequest;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.ApduRequestBuilder;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.PHDSession;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.EmptyResponse;

import java.io.IOException;

public class ConfirmEventReport extends AbstractReadFile<NDEFFile> {

	/**
	 * One shared instance serves every call, since the class keeps no state; the request count
	 * comes from the session each time the request is built.
	 */
	private static final ConfirmEventReport INSTANCE = new ConfirmEventReport();

	private ConfirmEventReport() {
	}

	/**
	 * Send PHDC confirm event report.
	 *
	 * @param phdSession The session containing the active NFC connection.
	 * @return The {@link NDEFFile} read from the pen.
	 * @throws ApduException If unable to send or receive messages.
	 */
	public static NDEFFile doExecute(PHDSession phdSession)
			throws ApduException, IOException {
		return INSTANCE.execute(phdSession);
	}

	@Override
	protected ApduRequest<EmptyResponse> getFileRequest(PHDSession phdSession) {
		ByteArray phdClassReserved = ByteArray.of(0xFF, 0xFF, 0xFF, 0xFF);
		ByteArray event_time = ByteArray.of(0x0D, 0x1C, 0x00, 0x04, 0x40, 0x0A, 0x00, 0x00);

		// Every byte here is constant, so each call sends the same payload apart from the request
		// count in the NDEF wrapper.
		ByteArray data = ByteArray.of(0x00, 0x14)
				.concat(ByteArray.of(0x00, 0x00, 0x02, 0x01, 0x00, 0x0E, 0x00, 0x00))
				.concat(phdClassReserved)
				.concat(event_time);
		NDEFFile ndefFile = new NDEFFile(ApduType.PresentationAPDU, phdSession.getNextPhdRequestCount(), data);

		return ApduRequestBuilder
				.createUpdateBinaryRequest("CONFIRM EVENT REPORT", EmptyResponse::new)
				.setNDEFFile(ndefFile)
				.build();
	}

	@Override
	protected NDEFFile handleResponse(ByteArray completeResponse) {
		// No type more specific than NDEFFile is used for the reply.
		return new NDEFFile(completeResponse);
	}
}
