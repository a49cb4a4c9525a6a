package com.pelbera.digitalhealth.novopen.sdk.nfc.command;

import android.util.Log;

import com.pelbera.digitalhealth.novopen.sdk.DebugExecutor;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ApduException;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.NDEFFile;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.ApduRequest;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.ApduRequestBuilder;
import com.pelbera.digitalhealth.novopen.sdk.nfc.request.PHDSession;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.FileLengthResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.Tag4DataStream;

import java.io.IOException;

/**
 * Abstract class implementing behaviour for reading files from the pen.
 *
 * @param <T> The {@link NDEFFile} that is read.
 */
abstract class AbstractReadFile<T extends NDEFFile> {

	/**
	 * Upper bound of one READ BINARY slice, because the expected response length has to fit in a
	 * single byte.
	 */
	private static final int MAX_FILE_LENGTH = 255;
	private static final String TAG = AbstractReadFile.class.getSimpleName();

	/**
	 * @param phdSession The session containing the active NFC connection.
	 * @return A {@link NDEFFile} matching the class of T.
	 * @throws ApduException This throws an ApduException should anything go wrong in the communication.
	 */
	public T execute(PHDSession phdSession) throws ApduException, IOException {
		// The order is fixed: send the subclass request, optionally wait, read the file length,
		// read the body in slices, update the session state, then send UPDATE_NDEF.
		FileLengthResponse response;
		int round = 0;
		int length;

		getFileRequest(phdSession).execute(phdSession.getIsoDep());

		// Only Segment overrides the wait. With 0, no sleep happens.
		long waitInMillis = waitAfterGetFileRequestInMillis();
		if (waitInMillis > 0) {
			try {
				DebugExecutor.execute(() -> Log.d(TAG, "SLEEPING: " + waitInMillis));
				Thread.sleep(waitInMillis);
			} catch (InterruptedException e) {
				// An interrupt during the wait ends the command as an ApduException.
				throw new ApduException("WAIT EXCEPTION", e);
			}
		}

		response = ApduRequest.READ_FILE_LENGTH.execute(phdSession.getIsoDep());

		ByteArray completeResponse = ByteArray.of(new byte[0]);
		length = response.getFileLength();
		// A length of 0 skips the loop, so handleResponse receives an empty array. Example: a
		// length of 600 reads 255, 255 and 90 bytes in rounds 0, 1 and 2.
		int sliceLength = Math.min(MAX_FILE_LENGTH, length);
		while (sliceLength > 0) {
			// P1/P2 encode the read offset: 2 (length header) + 255 * round
			Tag4DataStream readFileResponse = ApduRequestBuilder
					.createReadBinaryRequest("READ_FILE", Tag4DataStream::new)
					.setParameters(ByteArray.of((2 + MAX_FILE_LENGTH * round) >> 8, (2 + MAX_FILE_LENGTH * round) & 0xFF))
					.setExpectedResponseLength(sliceLength)
					.build()
					.execute(phdSession.getIsoDep());
			completeResponse = completeResponse.concat(readFileResponse.getResponseBytes());
			length -= sliceLength;
			sliceLength = Math.min(MAX_FILE_LENGTH, length);
			round++;
		}

		T result = handleResponse(completeResponse);

		// Start/update session states
		int phdHeader = result.getPhdHeader();
		// A header of 0 starts the session. Any other value sets the message count from the pen's
		// reply.
		if (phdHeader == 0) {
			phdSession.start();
		} else {
			phdSession.setMessageCountFromAgentResponse(phdHeader);
		}

		// Sent after every read, including an empty one.
		ApduRequest.UPDATE_NDEF.execute(phdSession.getIsoDep());

        return result;
	}

	protected abstract ApduRequest<?> getFileRequest(PHDSession phdSession);

	protected abstract T handleResponse(ByteArray completeResponse);

	@SuppressWarnings("SameReturnValue") // for overrides
	protected long waitAfterGetFileRequestInMillis() {
		// The default is no wait.
		return 0;
	}
}
