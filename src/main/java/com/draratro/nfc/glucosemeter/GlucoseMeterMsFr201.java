package com.draratro.nfc.glucosemeter;

import com.draratro.nfc.NfcDeviceTag;
import com.draratro.nfc.NfcDynamicTag;
import com.draratro.nfc.err.NfcTagIllegalModeException;
import com.draratro.nfc.err.NfcTagInvalidDataException;
import com.draratro.nfc.err.NfcTagInvalidParamException;
import com.draratro.nfc.err.NfcTagInvalidResponseException;
import com.draratro.nfc.err.NfcTagIoException;
import com.draratro.nfc.err.NfcTagNotConnectedException;
import com.draratro.nfc.err.NfcTagNotSupportedException;
import com.draratro.nfc.err.NfcTagStatusFlag1Exception;

import java.nio.ByteBuffer;

/**
 * Blood glucose meter MS-FR201. It answers with its model (0 for FIT, 1 for FIT-S) and all its
 * readings, newest first: date, glucose in thousandths of mg/dL, unit, flags and sequence number.
 *
 * @see GlucoseMeterMsFr201Detector
 */
public class GlucoseMeterMsFr201 extends NfcDeviceTag implements GlucoseMeter {

    protected static final byte[] IDM_MATCH = {0x00, 0x31, 0x00, 0x02, 0x01, 0x50};

    /**
     * Command: the readings.
     */
    private static final int OP_READ = 0x40;

    private static final String[] MODEL_NAMES = {"FIT", "FIT-S"};

    private String mDeviceName;
    private GlucoseMeterMsFr201Data[] mData;

    protected GlucoseMeterMsFr201(NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * The model, FIT or FIT-S.
     *
     * @return the model, or null before the meter is read or for a model it does not name
     */
    @Override
    public String getDeviceName() {
        return mDeviceName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GlucoseMeterMsFr201Data[] readGlucoseData() throws NfcTagIllegalModeException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagInvalidResponseException, NfcTagIoException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagStatusFlag1Exception {
        ByteBuffer in = exchange(new byte[] {OP_READ});
        int model = in.get();
        mDeviceName = (model >= 0 && model < MODEL_NAMES.length) ? MODEL_NAMES[model] : null;
        GlucoseMeterMsFr201Data[] data = new GlucoseMeterMsFr201Data[in.getShort()];
        for (int i = 0; i < data.length; i++) {
            data[i] = new GlucoseMeterMsFr201Data(getDate(in), in.getInt(), in.get(), in.getInt(),
                    in.getShort() & 0xFFFF);
        }
        mData = data;
        return data;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GlucoseMeterMsFr201Data[] getGlucoseData() {
        return mData;
    }
}
