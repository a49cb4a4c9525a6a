/*
 * Answers the pen's association request and reads back its reply. getFileRequest writes an
 * association response into the pen's NDEF file, and the inherited execute then reads the pen's
 * answer and parses it as a ConfirmedEventReport. The AgentAssociationRequest from Association
 * supplies most fields, so that step must run first. The session's request count is drawn when the
 * request is built.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.command;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ApduException;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.ConfirmedEventReport;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.NDEFFile;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ApduType;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.AssociationResult;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.ApduRequest;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.ApduRequestBuilder;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.PHDSession;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.AgentAssociationRequest;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.EmptyResponse;

import java.io.IOException;

public class ConfigEventReport extends AbstractReadFile<ConfirmedEventReport> {

	/**
	 * Source of the protocol, version, functional unit and system id fields that are echoed back
	 * in the response.
	 */
	private final AgentAssociationRequest agentAssociationRequest;

	private ConfigEventReport(AgentAssociationRequest agentAssociationRequest) {
		this.agentAssociationRequest = agentAssociationRequest;
	}

	/**
	 * Set configuration of PHDC.
	 *
	 * @param phdSession The session containing the active NFC connection.
	 * @param agentAssociationRequest Read from pen using {@link Association#doExecute(PHDSession, com.pelbera.digitalhealth.novopen.sdk.nfc.response.CapabilitiesResponse)}.
	 * @return The {@link ConfirmedEventReport} read from the pen.
	 * @throws ApduException If unable to send or receive messages.
	 */
	public static ConfirmedEventReport doExecute(PHDSession phdSession, AgentAssociationRequest agentAssociationRequest)
			throws ApduException, IOException {
		return new ConfigEventReport(agentAssociationRequest).execute(phdSession);
	}

	@Override
	protected ApduRequest<EmptyResponse> getFileRequest(PHDSession phdSession) {
		ByteArray phdClassReserved = ByteArray.of(0x80, 0x00, 0x00, 0x00);

		// The payload starts with the result code ACCEPTED_UNKNOWN_CONFIG, followed by the pen's
		// own values copied field by field. The system id bytes pass through reverse() before
		// being appended, and ten zero bytes close the record.
		ByteArray data = ByteArray.of(0x00, AssociationResult.ACCEPTED_UNKNOWN_CONFIG.code)
				.concat(agentAssociationRequest.getDataProtocolId())
				.concat(agentAssociationRequest.getDataProtocolInfoLength())
				.concat(agentAssociationRequest.getProtocolVersion())
				.concat(0x80, 0x00)
				.concat(agentAssociationRequest.getNomenclatureVersion())
				.concat(agentAssociationRequest.getFunctionalUnits())
				.concat(phdClassReserved) //systype
				.concat(agentAssociationRequest.getSystemIdLength())
				.concat(agentAssociationRequest.getSystemIdBytes().reverse())
				.concat(new byte[10]); //Config id + tag len + 5 * data
		// Wrapped as an AssociationResponse APDU, numbered with the session's next request count.
		NDEFFile ndefFile = new NDEFFile(ApduType.AssociationResponse, phdSession.getNextPhdRequestCount(), data);

		return ApduRequestBuilder
				.createUpdateBinaryRequest("ASSOCIATION_REQUEST", EmptyResponse::new)
				.setNDEFFile(ndefFile)
				.build();
	}

	@Override
	protected ConfirmedEventReport handleResponse(ByteArray completeResponse) {
		return new ConfirmedEventReport(completeResponse);
	}
}
