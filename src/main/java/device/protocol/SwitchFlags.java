/*
 * Carries seven boolean switches named call, message, heart, sit, roll, wrist and auto. Each has
 * exactly one setter that overwrites its field with the given value, so calling it again with
 * false turns the switch back off. Nothing in this class reads the fields.
 */
package device.protocol;

/**
 * Seven independent on/off flags, all false until set. Setting one never changes another.
 */
public class SwitchFlags {

    private boolean callEnabled;
    private boolean messageEnabled;
    private boolean heartEnabled;
    private boolean sitEnabled;
    private boolean rollEnabled;
    private boolean wristEnabled;
    private boolean autoEnabled;

    public void setMessageEnabled(boolean messageEnabled) {
        this.messageEnabled = messageEnabled;
    }

    public void setHeartEnabled(boolean heartEnabled) {
        this.heartEnabled = heartEnabled;
    }

    public void setWristEnabled(boolean wristEnabled) {
        this.wristEnabled = wristEnabled;
    }

    public void setSitEnabled(boolean sitEnabled) {
        this.sitEnabled = sitEnabled;
    }

    public void setCallEnabled(boolean callEnabled) {
        this.callEnabled = callEnabled;
    }

    public void setRollEnabled(boolean rollEnabled) {
        this.rollEnabled = rollEnabled;
    }

    public void setAutoEnabled(boolean autoEnabled) {
        this.autoEnabled = autoEnabled;
    }

}
