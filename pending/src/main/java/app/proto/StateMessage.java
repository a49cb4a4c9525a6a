package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

/**
 * Read-only message that groups several optional sub-messages. Every getter falls back to its
 * type's empty default instead of returning null.
 */
public final class StateMessage extends GeneratedMessageV3 implements MessageOrBuilder {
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
    private ConfigWrapper config_;
    private OptionsMessage zoneConfig_;

    private StateMessage() {
        // All sub-message fields stay null until parsing fills them.
        memoizedIsInitialized = -1;
    }

    public static StateMessage getSensorState() {
        // This static method returns the shared empty instance, not parsed data, so every field
        // reads as its default.
        return DEFAULT_INSTANCE;
    }

    private StatsMessage imageConfig_;

    public StatsMessage getImageState() {
        // A null field gives the shared empty instance of the field's type, never null.
        return imageConfig_ == null ? StatsMessage.getDefaultInstance() : imageConfig_;
    }

    private CounterMessage stateConfig_;

    public CounterMessage getStateConfig() {
        return stateConfig_ == null ? CounterMessage.getDefaultInstance() : stateConfig_;
    }

    private LimitsMessage sensorConfig_;

    public LimitsMessage getAudioState() {
        return sensorConfig_ == null ? LimitsMessage.getDefaultInstance() : sensorConfig_;
    }

    private SensorVector audioConfig_;

    public SensorVector getZoneState() {
        return audioConfig_ == null ? SensorVector.getDefaultInstance() : audioConfig_;
    }

    private MotionStatus imageConfig2_;

    public MotionStatus getLensState() {
        return imageConfig2_ == null ? MotionStatus.getDefaultInstance() : imageConfig2_;
    }

    private IntValues lensConfig_;

    public IntValues getImageState2() {
        return lensConfig_ == null ? IntValues.getDefaultInstance() : lensConfig_;
    }

    public OptionsMessage getZoneConfig() {
        // The same null fallback applies: absent and empty read the same here.
        return zoneConfig_ == null ? OptionsMessage.getDefaultInstance() : zoneConfig_;
    }

    private MeasureInfo extraConfig_;

    public MeasureInfo getExtraConfig() {
        return extraConfig_ == null ? MeasureInfo.getDefaultInstance() : extraConfig_;
    }

    public ConfigWrapper getConfig() {
        return config_ == null ? ConfigWrapper.getDefaultInstance() : config_;
    }
}
