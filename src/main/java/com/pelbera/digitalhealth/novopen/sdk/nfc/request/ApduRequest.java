/*
 * Builds one command APDU, sends it over an IsoDep tag and turns the raw reply into a typed result
 * through its ResponseHandler. Requests are made through ApduRequestBuilder and hold only final
 * fields. The four shared constants are reused by every caller. execute puts together the class
 * byte, the instruction code, the parameters, optional length-prefixed data and an optional
 * expected length. It logs the request and reply through DebugExecutor and passes the reply bytes
 * to the handler.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.request;

import android.nfc.tech.IsoDep;
import android.util.Log;

import com.pelbera.digitalhealth.novopen.sdk.DebugExecutor;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ApduException;
import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.CapabilitiesResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.EmptyResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.FileLengthResponse;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.Tag4DataStream;
import com.pelbera.digitalhealth.novopen.sdk.nfc.tag.InstructionCode;

import java.io.IOException;

public class ApduRequest<T extends Tag4DataStream> {

    private static final String TAG = ApduRequest.class.getSimpleName();

    /**
     * Sent as 00, the SELECT code, 00 0C, then the length 02 and the two data bytes. No expected
     * length is appended because the builder default of -1 is kept.
     */
    public static final ApduRequest<EmptyResponse> SELECT_CAPABILITY_CONTAINER =
            ApduRequestBuilder.createSelectRequest("SELECT_CAPABILITY_CONTAINER", EmptyResponse::new)
                    .setParameters(ByteArray.of(0x00, 0x0c))
                    .setData(ByteArray.of(0xe1, 0x03))
                    .build();

    public static final ApduRequest<EmptyResponse> UPDATE_NDEF =
            ApduRequestBuilder.createUpdateBinaryRequest("UPDATE_NDEF", EmptyResponse::new)
                    .setParameters(ByteArray.of(0x00, 0x00))
                    .setData(ByteArray.of(0x00, 0x03, 0xD0, 0x00, 0x00))
                    .build();

    /**
     * Carries no data field, so the command is the header and parameters followed by an expected
     * length of 2.
     */
    public static final ApduRequest<FileLengthResponse> READ_FILE_LENGTH =
            ApduRequestBuilder.createReadBinaryRequest("READ_FILE_LENGTH", FileLengthResponse::new)
                    .setParameters(ByteArray.of(0x00, 0x00))
                    .setExpectedResponseLength(2)
                    .build();

    public static final ApduRequest<CapabilitiesResponse> READ_CAPABILITIES =
            ApduRequestBuilder.createReadBinaryRequest("READ_CAPABILITIES", CapabilitiesResponse::new)
                    .setParameters(ByteArray.of(0x00, 0x00))
                    .setExpectedResponseLength(15)
                    .build();

    private final String name;

    private final InstructionCode instructionCode;
    private final ResponseHandler<T> responseHandler;
    private final ByteArray parameters;
    private final ByteArray data;
    /**
     * -1 means no trailing expected-length value is sent. Any value of 0 or more is appended, so 0
     * is still sent.
     */
    private final int expectedResponseLength;

    protected ApduRequest(String name, InstructionCode instructionCode, ByteArray parameters,
                          ByteArray commandData, int expectedResponseLength,
                          ResponseHandler<T> responseHandler) {
        this.name = name;
        this.instructionCode = instructionCode;
        this.parameters = parameters;
        this.data = commandData;
        this.expectedResponseLength = expectedResponseLength;
        this.responseHandler = responseHandler;
    }

    public T execute(IsoDep tag) throws ApduException, IOException {
        // Init data bytes
        ByteArray dataBytes = data != null && data.getLength() > 0 ?
                ByteArray.of(data.getLength()).concat(data) :
                ByteArray.of(new byte[0]);

        // Create then run command as byte array
        ByteArray command = ByteArray.of(0x00, instructionCode.code)
                .concat(parameters)
                .concat(dataBytes);
        if (expectedResponseLength > -1) {
            command = command.concat(ByteArray.of(expectedResponseLength));
        }
        // The logging lambda needs an effectively final variable, and command may have been
        // reassigned just above, so it is copied here.
        ByteArray finalCommand = command;

        DebugExecutor.execute(() -> Log.d(TAG, String.format("----------\nname: %s\nrequest: %s", name, finalCommand.toHex())));

        // Blocks until the tag replies. An IOException from the transceive call reaches the caller
        // unhandled.
        byte[] responseBytes = tag.transceive(command.getBytes());

        DebugExecutor.execute(() -> Log.d(TAG, String.format("\nresponse: %s\n", ByteArray.of(responseBytes).toHex())));

        // Process response
        return responseHandler.processResponseBytes(responseBytes);
    }
}
