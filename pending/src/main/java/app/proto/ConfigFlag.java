package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

/**
 * Flag pairing a ConfigAction, stored as its raw number, with an enabled switch.
 */
public final class ConfigFlag extends GeneratedMessageV3 implements
        MessageOrBuilder {
    private static final ConfigFlag defaultInstance;
    @Deprecated
    public static final Parser<ConfigFlag> PARSER = new AbstractParser<ConfigFlag>() {
    };

    static {
        defaultInstance = new ConfigFlag();
    }

    private byte memoizedIsInitialized = -1;
    private int modeValue;
    private boolean enabled;

    private ConfigFlag() {
        modeValue = 0;
        enabled = false;
    }

    public static ConfigFlag getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Numbers without a ConfigAction constant read as CONFIG. For example, modeValue 5 returns
     * CONFIG.
     */
    public ConfigAction getMode() {
        ConfigAction result = ConfigAction.fromNumberLegacy(modeValue);
        return result == null ? ConfigAction.CONFIG : result;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
