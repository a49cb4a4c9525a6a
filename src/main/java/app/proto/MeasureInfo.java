/*
 * Reads an enum-coded data kind and two int32 bounds from the band's bytes. The kind is stored as
 * its raw number and turned into a DataType2 only when getMeasureType is called.
 */
package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/**
 * A measurement setting: its data kind and raw range.
 */
public final class MeasureInfo extends BandMessage implements MessageOrBuilder {
    public static final Parser<MeasureInfo> PARSER = new AbstractParser<MeasureInfo>() {
        @Override
        public MeasureInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new MeasureInfo(input, extensionRegistry);
        }
    };
    private static final MeasureInfo DEFAULT_INSTANCE = new MeasureInfo();

    /**
     * Kept as the number read by readEnum, so writeTo sends back whatever number arrived, whether
     * or not the getter can map it.
     */
    private int measureType;
    /**
     * No relation between rawLow and rawHigh is checked here.
     */
    private int rawLow;
    private int rawHigh;

    private MeasureInfo() {
    }

    public static MeasureInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public DataType2 getMeasureType() {
        // When DataType2.forNumber returns null for the stored number, HEALTH_DATA is reported
        // instead; the field itself is left as read.
        DataType2 result = DataType2.forNumber(measureType);
        return result == null ? DataType2.HEALTH_DATA : result;
    }

    public int getRawLow() {
        return rawLow;
    }

    public int getRawHigh() {
        return rawHigh;
    }

    private MeasureInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: measureType = in.readEnum(); return true;
                case 2: rawLow = in.readInt32(); return true;
                case 3: rawHigh = in.readInt32(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Zero values are omitted: a measure type of 0 and a missing field give the same bytes.
        if (measureType != 0) output.writeEnum(1, measureType);
        if (rawLow != 0) output.writeInt32(2, rawLow);
        if (rawHigh != 0) output.writeInt32(3, rawHigh);
    }
}
