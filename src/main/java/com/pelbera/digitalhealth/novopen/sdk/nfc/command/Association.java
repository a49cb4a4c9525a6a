/*
 * Reads the pen's association file. The select request built here picks the file. The inherited
 * execute then reads the file's length, fetches it in slices of at most 255 bytes, parses it into
 * an AgentAssociationRequest and updates the session from its PHD header. The capabilities
 * response read earlier supplies the file id, so that read must come before this step.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.command;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ApduException;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.ApduRequest;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.ApduRequestBuilder;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.PHDSession;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.AgentAssociationRequest;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.CapabilitiesResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.EmptyResponse;

import java.io.IOException;

public class Association extends AbstractReadFile<AgentAssociationRequest> {

	/**
	 * Read from the pen before this command; only its association file id is used here.
	 */
	private final CapabilitiesResponse capabilitiesResponse;

	private Association(CapabilitiesResponse capabilitiesResponse) {
		this.capabilitiesResponse = capabilitiesResponse;
	}

	/**
	 * Read association state of a connected pen.
	 *
	 * @param phdSession The session containing the active NFC connection.
	 * @return The {@link AgentAssociationRequest} read from the pen.
	 * @throws ApduException If unable to send or receive messages.
	 */
	public static AgentAssociationRequest doExecute(PHDSession phdSession, CapabilitiesResponse capabilitiesResponse) throws ApduException, IOException {
		// A new instance is made for each call, since each one holds the capabilities response it
		// was given.
		return new Association(capabilitiesResponse).execute(phdSession);
	}

	@Override
	protected ApduRequest<EmptyResponse> getFileRequest(PHDSession phdSession) {
		return ApduRequestBuilder
				.createSelectRequest("SELECT_CAPABILITIES", EmptyResponse::new)
				.setParameters(ByteArray.of(0x00, 0x0C))
				.setData(capabilitiesResponse.getAssociationFileId())
				.build();
	}

	@Override
	protected AgentAssociationRequest handleResponse(ByteArray completeResponse) {
		return new AgentAssociationRequest(completeResponse);
	}
}
