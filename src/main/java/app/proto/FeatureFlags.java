/*
 * Decodes an int32 mode, a repeated int32 id list and nine boolean switches from the band's bytes.
 * parseFrom and PARSER both reach the private parsing constructor, which feeds each tag to
 * BandMessage.readFields. Ids grow through addInts and go back out through writeInts. Because
 * writeTo always packs the ids and drops false and zero values, equality, which compares encoded
 * bytes, treats packed and unpacked input, and absent and explicit defaults, as the same.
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
import java.util.Collections;
import java.util.List;

/**
 * The band's media telemetry: mode, item ids and the switches of recording and playback.
 */
public final class FeatureFlags extends BandMessage implements MessageOrBuilder {
    public static final Parser<FeatureFlags> PARSER = new AbstractParser<FeatureFlags>() {
        @Override
        public FeatureFlags parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new FeatureFlags(input, extensionRegistry);
        }
    };
    private static final FeatureFlags DEFAULT_INSTANCE = new FeatureFlags();

    private int mode;
    /**
     * Starts as the shared empty list; addInts swaps in a fresh ArrayList on the first id, so the
     * empty list itself is never added to.
     */
    private List<Integer> ids = Collections.emptyList();
    private boolean recordingEnabled;
    private boolean pauseEnabled;
    private boolean muteEnabled;
    private boolean loopEnabled;
    private boolean repeatEnabled;
    private boolean shuffleEnabled;
    private boolean soundEnabled;
    private boolean vibrationEnabled;
    private boolean lightEnabled;

    private FeatureFlags() {
    }

    public static FeatureFlags getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Delegates to PARSER, which throws InvalidProtocolBufferException for malformed input rather
     * than returning a partial message.
     */
    public static FeatureFlags parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public int getMode() {
        return mode;
    }

    /**
     * Returns the list held by the message, in the order the ids arrived across all occurrences of
     * field 2.
     */
    public List<Integer> getIdsList() {
        return ids;
    }

    public int getIdsCount() {
        return ids.size();
    }

    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    public boolean isPauseEnabled() {
        return pauseEnabled;
    }

    public boolean isMuteEnabled() {
        return muteEnabled;
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public boolean isRepeatEnabled() {
        return repeatEnabled;
    }

    public boolean isShuffleEnabled() {
        return shuffleEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public boolean isLightEnabled() {
        return lightEnabled;
    }

    private FeatureFlags(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                case 1: mode = in.readInt32(); return true;
                // Field 2 may come packed (wire type 2, many ids after one length) or as one id
                // per tag. addInts checks the tag's wire type, handles either form, and appends to
                // whatever earlier occurrences added.
                case 2: ids = addInts(ids, tag, in); return true;
                case 3: recordingEnabled = in.readBool(); return true;
                case 4: pauseEnabled = in.readBool(); return true;
                case 5: muteEnabled = in.readBool(); return true;
                case 6: loopEnabled = in.readBool(); return true;
                case 7: repeatEnabled = in.readBool(); return true;
                case 8: shuffleEnabled = in.readBool(); return true;
                case 9: soundEnabled = in.readBool(); return true;
                case 10: vibrationEnabled = in.readBool(); return true;
                case 11: lightEnabled = in.readBool(); return true;
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (mode != 0) output.writeInt32(1, mode);
        // writeInts writes nothing for an empty list; otherwise it writes one packed field: ids
        // [1, 300] give tag 0x12, length 3, then 01 AC 02.
        writeInts(output, 2, ids);
        if (recordingEnabled) output.writeBool(3, true);
        if (pauseEnabled) output.writeBool(4, true);
        if (muteEnabled) output.writeBool(5, true);
        if (loopEnabled) output.writeBool(6, true);
        if (repeatEnabled) output.writeBool(7, true);
        if (shuffleEnabled) output.writeBool(8, true);
        if (soundEnabled) output.writeBool(9, true);
        if (vibrationEnabled) output.writeBool(10, true);
        if (lightEnabled) output.writeBool(11, true);
    }
}
