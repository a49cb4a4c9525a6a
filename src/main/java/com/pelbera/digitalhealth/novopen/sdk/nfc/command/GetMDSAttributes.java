package com.pelbera.digitalhealth.novopen.sdk.nfc.command;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.MDSAttributeResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.NDEFFile;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ApduType;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.Choice;
import com.pelbera.digitalhealth.novopen.sdk.nfc.phdc.ChoiceType;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.ApduRequest;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.ApduRequestBuilder;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.PHDSession;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.EmptyResponse;

/**
 * Asks the pen for all attributes of its MDS object (handle 0) with a GET and reads the answer.
 */
public class GetMDSAttributes extends AbstractReadFile<MDSAttributeResponse> {

	@Override
	protected ApduRequest<EmptyResponse> getFileRequest(PHDSession phdSession) {
		// Invoke id, then the GET: handle 0 and an empty attribute id list (count 0, length 0),
		// which asks for every attribute.
		ByteArray data = ByteArray.of(0x00, 0x34)
				.concat(new Choice(ChoiceType.roivCmipGet, 6).toByteArray())
				.concat(ByteArray.of(0x00, 0x00, 0x00, 0x00, 0x00, 0x00))
				.withLengthPrefix();
		NDEFFile ndefFile = new NDEFFile(ApduType.PresentationAPDU, phdSession.getNextPhdRequestCount(), data);

		return ApduRequestBuilder
				.createUpdateBinaryRequest("GET MDS ATTRIBUTES", EmptyResponse::new)
				.setNDEFFile(ndefFile)
				.build();
	}

	@Override
	protected MDSAttributeResponse handleResponse(ByteArray completeResponse) {
		return new MDSAttributeResponse(completeResponse);
	}
}
