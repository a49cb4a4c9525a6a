/*
 * Collects the parts of one APDU request and hands them unchanged to ApduRequest. Callers start
 * from one of the three static factories, which fix the instruction code and response handler
 * through private setters. They may then override the parameters, data and expected length before
 * calling build. Parts left unset keep their defaults: parameters 00 00, no data and no expected
 * length.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc.request;

import com.pelbera.digitalhealth.novopen.sdk.nfc.ByteArray;
import com.pelbera.digitalhealth.novopen.sdk.nfc.file.NDEFFile;
import com.pelbera.digitalhealth.novopen.sdk.nfc.response.Tag4DataStream;
import com.pelbera.digitalhealth.novopen.sdk.nfc.tag.InstructionCode;

public class ApduRequestBuilder<T extends Tag4DataStream> {

    private final String name;
    private InstructionCode instructionCode;
    /**
     * Default parameter bytes. Requests that need other values must call setParameters.
     */
    private ByteArray parameters = ByteArray.of(0x00, 0x00);
    private ByteArray data;
    /**
     * -1 tells ApduRequest.execute to leave off the expected-length value.
     */
    private int expectedResponseLength = -1;
    private ResponseHandler<T> responseHandler;

    /**
     * Package-private, so code outside this package must go through the factory methods.
     */
    ApduRequestBuilder(String name) {
        this.name = name;
    }

    public static <T extends Tag4DataStream> ApduRequestBuilder<T> createReadBinaryRequest(String name,
                                                                                           ResponseHandler<T> responseHandler) {
        return new ApduRequestBuilder<T>(name)
                .setInstructionCode(InstructionCode.READ_BINARY)
                .setResponseHandler(responseHandler);
    }

    public static <T extends Tag4DataStream> ApduRequestBuilder<T> createSelectRequest(String name,
                                                                                       ResponseHandler<T> responseHandler) {
        return new ApduRequestBuilder<T>(name)
                .setInstructionCode(InstructionCode.SELECT)
                .setResponseHandler(responseHandler);
    }

    public static <T extends Tag4DataStream> ApduRequestBuilder<T> createUpdateBinaryRequest(String name,
                                                                                             ResponseHandler<T> responseHandler) {
        return new ApduRequestBuilder<T>(name)
                .setInstructionCode(InstructionCode.UPDATE_BINARY)
                .setResponseHandler(responseHandler);
    }

    private ApduRequestBuilder<T> setInstructionCode(InstructionCode instructionCode) {
        this.instructionCode = instructionCode;
        return this;
    }

    private ApduRequestBuilder<T> setResponseHandler(ResponseHandler<T> responseHandler) {
        this.responseHandler = responseHandler;
        return this;
    }

    public ApduRequest<T> build() {
        // Fields are passed as they are, with no checks. Each call makes a new request that refers
        // to the same ByteArray objects.
        return new ApduRequest<>(name, instructionCode, parameters, data, expectedResponseLength,
                responseHandler);
    }

    public ApduRequestBuilder<T> setData(ByteArray data) {
        this.data = data;
        return this;
    }

    public ApduRequestBuilder<T> setExpectedResponseLength(int expectedResponseLength) {
        this.expectedResponseLength = expectedResponseLength;
        return this;
    }

    /**
     * Replaces any data set earlier.
     */
    public ApduRequestBuilder<T> setNDEFFile(NDEFFile file) {

        ByteArray ndef = file.toByteArray();

        // Prepend ndef length to ndef bytes
        setData(ByteArray.of(0x00, ndef.getLength()).concat(ndef));

        return this;
    }

    public ApduRequestBuilder<T> setParameters(ByteArray parameters) {
        this.parameters = parameters;
        return this;
    }
}
