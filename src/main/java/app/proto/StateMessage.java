/*
 * Aggregates nine nested messages on fields 1 to 9: ConfigWrapper, OptionsMessage, StatsMessage,
 * CounterMessage, LimitsMessage, SensorVector, MotionStatus, IntValues and MeasureInfo. Parsing
 * stores each as it arrives; each getter returns the stored message or, when it was absent, that
 * type's getDefaultInstance(). writeTo writes every non-null one back in field order. Getter names
 * differ from field names, so follow the field numbers.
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

public final class StateMessage extends BandMessage implements MessageOrBuilder {
    @Deprecated
    public static final Parser<StateMessage> PARSER = new AbstractParser<StateMessage>() {
        @Override
        public StateMessage parsePartialFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new StateMessage(input, extensionRegistry);
        }
    };
    private static final StateMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new StateMessage();
    }

    private byte memoizedIsInitialized;
    /**
     * Fields 1 and 2; the rest are declared beside their getters.
     */
    private ConfigWrapper config_;
    private OptionsMessage zoneConfig_;

    private StateMessage() {
        memoizedIsInitialized = -1;
    }

    /**
     * Returns the shared instance built by the private no-argument constructor, with every nested
     * message absent.
     */
    public static StateMessage getSensorState() {
        return DEFAULT_INSTANCE;
    }

    private StatsMessage imageConfig_;

    /**
     * Returns field 3, the StatsMessage stored in imageConfig_.
     */
    public StatsMessage getImageState() {
        return imageConfig_ == null ? StatsMessage.getDefaultInstance() : imageConfig_;
    }

    private CounterMessage stateConfig_;

    public CounterMessage getStateConfig() {
        // Returns field 4, the CounterMessage stored in stateConfig_.
        return stateConfig_ == null ? CounterMessage.getDefaultInstance() : stateConfig_;
    }

    private LimitsMessage sensorConfig_;

    /**
     * Returns field 5, the LimitsMessage stored in sensorConfig_.
     */
    public LimitsMessage getAudioState() {
        return sensorConfig_ == null ? LimitsMessage.getDefaultInstance() : sensorConfig_;
    }

    private SensorVector audioConfig_;

    /**
     * Returns field 6, the SensorVector stored in audioConfig_.
     */
    public SensorVector getZoneState() {
        return audioConfig_ == null ? SensorVector.getDefaultInstance() : audioConfig_;
    }

    private MotionStatus imageConfig2_;

    /**
     * Returns field 7, the MotionStatus stored in imageConfig2_.
     */
    public MotionStatus getLensState() {
        return imageConfig2_ == null ? MotionStatus.getDefaultInstance() : imageConfig2_;
    }

    private IntValues lensConfig_;

    /**
     * Returns field 8, the IntValues stored in lensConfig_.
     */
    public IntValues getImageState2() {
        return lensConfig_ == null ? IntValues.getDefaultInstance() : lensConfig_;
    }

    public OptionsMessage getZoneConfig() {
        return zoneConfig_ == null ? OptionsMessage.getDefaultInstance() : zoneConfig_;
    }

    private MeasureInfo extraConfig_;

    public MeasureInfo getExtraConfig() {
        // Returns field 9, the MeasureInfo stored in extraConfig_.
        return extraConfig_ == null ? MeasureInfo.getDefaultInstance() : extraConfig_;
    }

    public ConfigWrapper getConfig() {
        return config_ == null ? ConfigWrapper.getDefaultInstance() : config_;
    }

    private StateMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        this();
        readFields(input, (tag, in) -> {
            switch (tag >>> 3) {
                // A repeated occurrence of any of these fields replaces the earlier message
                // instead of merging into it.
                case 1: config_ = in.readMessage(ConfigWrapper.PARSER, extensionRegistry); return true;
                case 2: zoneConfig_ = in.readMessage(OptionsMessage.PARSER, extensionRegistry); return true;
                case 3: imageConfig_ = in.readMessage(StatsMessage.PARSER, extensionRegistry); return true;
                case 4: stateConfig_ = in.readMessage(CounterMessage.PARSER, extensionRegistry); return true;
                case 5: sensorConfig_ = in.readMessage(LimitsMessage.PARSER, extensionRegistry); return true;
                case 6: audioConfig_ = in.readMessage(SensorVector.PARSER, extensionRegistry); return true;
                case 7: imageConfig2_ = in.readMessage(MotionStatus.PARSER, extensionRegistry); return true;
                case 8: lensConfig_ = in.readMessage(IntValues.PARSER, extensionRegistry); return true;
                case 9: extraConfig_ = in.readMessage(MeasureInfo.PARSER, extensionRegistry); return true;
                // Any other number returns false without reading.
                default: return false;
            }
        });
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Nine independent checks: absent fields cost nothing, so a parsed empty StateMessage
        // writes zero bytes.
        if (config_ != null) output.writeMessage(1, config_);
        if (zoneConfig_ != null) output.writeMessage(2, zoneConfig_);
        if (imageConfig_ != null) output.writeMessage(3, imageConfig_);
        if (stateConfig_ != null) output.writeMessage(4, stateConfig_);
        if (sensorConfig_ != null) output.writeMessage(5, sensorConfig_);
        if (audioConfig_ != null) output.writeMessage(6, audioConfig_);
        if (imageConfig2_ != null) output.writeMessage(7, imageConfig2_);
        if (lensConfig_ != null) output.writeMessage(8, lensConfig_);
        if (extraConfig_ != null) output.writeMessage(9, extraConfig_);
    }
}
