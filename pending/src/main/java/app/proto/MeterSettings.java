package app.proto;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;

/**
 * Message with three flags and five int values, readable only through getters. The private
 * constructor leaves every flag false and every value 0.
 */
public final class MeterSettings extends GeneratedMessageV3 implements MessageOrBuilder {

    /**
     * Shared instance returned by getDefaultInstance, with all fields at their zero values.
     */
    private static final MeterSettings DEFAULT_INSTANCE = new MeterSettings();
    @Deprecated

    public static final Parser<MeterSettings> PARSER = new AbstractParser<MeterSettings>() {};


    private byte memoizedIsInitialized;
    private boolean enabledA;
    private boolean enabledB;
    private boolean enabledC;
    private int valueD;
    private int valueE;
    private int valueF;
    private int valueG;
    private int valueH;

    private MeterSettings() {
        // -1 means the initialized check has not been computed yet.
        memoizedIsInitialized = -1;
        enabledA = false;
        enabledB = false;
        enabledC = false;
        valueD = 0;
        valueE = 0;
        valueF = 0;
        valueG = 0;
        valueH = 0;
    }

    public static MeterSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public int getValueE() {
        return valueE;
    }

    public int getValueF() {
        return valueF;
    }

    public int getValueD() {
        return valueD;
    }

    public int getValueH() {
        return valueH;
    }

    public int getValueG() {
        return valueG;
    }

    public boolean isEnabledB() {
        return enabledB;
    }

    public boolean isEnabledA() {
        return enabledA;
    }

    public boolean isEnabledC() {
        return enabledC;
    }
}
