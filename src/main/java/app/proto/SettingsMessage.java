/*
 * Carries a flat set of settings: ten booleans and five int32 values on fields 1 to 15. The static
 * parseFrom decodes bytes through PARSER into the private stream constructor, which fills
 * whichever fields are present. writeTo writes them back in field-number order, leaving out false
 * and 0. Only some fields have getters, but every field is parsed and written back.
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

public final class SettingsMessage extends BandMessage implements MessageOrBuilder {
    @Deprecated
    public static final Parser<SettingsMessage> PARSER = new AbstractParser<SettingsMessage>() {
        @Override
        public SettingsMessage parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new SettingsMessage(input, extensionRegistry);
        }
    };
    private static final SettingsMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new SettingsMessage();
    }

    private byte memoizedIsInitialized;
    /**
     * Fields 1 to 7, in declaration order.
     */
    private boolean enableAuto_;
    private boolean enableVibrate_;
    private boolean enableCache_;
    private boolean enableSync_;
    private boolean enableSound_;
    private boolean enableNotify_;
    private boolean enableLog_;
    /**
     * Fields 8 to 11: retry count, min size, page size, max size, in that order on the wire.
     */
    private int retryCount_;
    private int minSize_;
    private int pageSize_;
    private int maxSize_;
    /**
     * Fields 12 to 14; levelCode_ below is field 15.
     */
    private boolean enableDebug_;
    private boolean enableTrace_;
    private boolean enableMetrics_;
    private int levelCode_;

    /**
     * Every field starts at its wire default, which is also what Java gives a field that is never
     * set, so these assignments only make the starting state explicit.
     */
    private SettingsMessage() {
        memoizedIsInitialized = -1;
        enableAuto_ = false;
        enableVibrate_ = false;
        enableCache_ = false;
        enableSync_ = false;
        enableSound_ = false;
        enableNotify_ = false;
        enableLog_ = false;
        retryCount_ = 0;
        minSize_ = 0;
        pageSize_ = 0;
        maxSize_ = 0;
        enableDebug_ = false;
        enableTrace_ = false;
        enableMetrics_ = false;
        levelCode_ = 0;
    }

    /**
     * Throws InvalidProtocolBufferException if the bytes cannot be parsed.
     */
    public static SettingsMessage parseFrom(
            byte[] data)
            throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public int getRetryCount() {
        return retryCount_;
    }

    /**
     * Nothing here keeps minSize_ <= pageSize_ <= maxSize_; values come back exactly as parsed.
     */
    public int getMaxSize() {
        return maxSize_;
    }


    public int getMinSize() {
        return minSize_;
    }


    public int getPageSize() {
        return pageSize_;
    }


    public boolean isEnableCache() {
        return enableCache_;
    }

    public boolean isEnableSync() {
        return enableSync_;
    }

    public boolean isEnableLog() {
        return enableLog_;
    }

    public boolean isEnableSound() {
        return enableSound_;
    }

    public boolean isEnableVibrate() {
        return enableVibrate_;
    }

    public boolean isEnableAuto() {
        return enableAuto_;
    }

    public boolean isEnableNotify() {
        return enableNotify_;
    }

    private SettingsMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            // Field numbers up to 15 fit in a one-byte tag: field 15 as a varint is tag 120, while
            // field 16 would need two bytes.
            switch (tag >>> 3) {
                case 1: enableAuto_ = in.readBool(); return true;
                case 2: enableVibrate_ = in.readBool(); return true;
                case 3: enableCache_ = in.readBool(); return true;
                case 4: enableSync_ = in.readBool(); return true;
                case 5: enableSound_ = in.readBool(); return true;
                case 6: enableNotify_ = in.readBool(); return true;
                case 7: enableLog_ = in.readBool(); return true;
                case 8: retryCount_ = in.readInt32(); return true;
                case 9: minSize_ = in.readInt32(); return true;
                case 10: pageSize_ = in.readInt32(); return true;
                case 11: maxSize_ = in.readInt32(); return true;
                case 12: enableDebug_ = in.readBool(); return true;
                case 13: enableTrace_ = in.readBool(); return true;
                case 14: enableMetrics_ = in.readBool(); return true;
                case 15: levelCode_ = in.readInt32(); return true;
                // Any other number returns false without reading from the stream.
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // A false boolean and a zero integer both equal the wire default, so an all-default
        // message writes no bytes; enabling only sync writes two bytes, tag 32 and value 1.
        if (enableAuto_) output.writeBool(1, true);
        if (enableVibrate_) output.writeBool(2, true);
        if (enableCache_) output.writeBool(3, true);
        if (enableSync_) output.writeBool(4, true);
        if (enableSound_) output.writeBool(5, true);
        if (enableNotify_) output.writeBool(6, true);
        if (enableLog_) output.writeBool(7, true);
        // A negative count is written as a ten-byte varint, since writeInt32 sign-extends to 64
        // bits.
        if (retryCount_ != 0) output.writeInt32(8, retryCount_);
        if (minSize_ != 0) output.writeInt32(9, minSize_);
        if (pageSize_ != 0) output.writeInt32(10, pageSize_);
        if (maxSize_ != 0) output.writeInt32(11, maxSize_);
        if (enableDebug_) output.writeBool(12, true);
        if (enableTrace_) output.writeBool(13, true);
        if (enableMetrics_) output.writeBool(14, true);
        if (levelCode_ != 0) output.writeInt32(15, levelCode_);
    }
}
