/*
 * Holds four independent on/off switches, each written only by its own setter and never read
 * within this class.
 */
package device.protocol;

public class SwitchFlags2 {
    private boolean findPhoneOn;
    private boolean alarmOn;
    private boolean sleepOn;
    private boolean heartRateOn;

    public void setAlarmOn(boolean alarmOn) {
        this.alarmOn = alarmOn;
    }

    public void setSleepOn(boolean sleepOn) {
        this.sleepOn = sleepOn;
    }

    public void setHeartRateOn(boolean heartRateOn) {
        this.heartRateOn = heartRateOn;
    }

    public void setFindPhoneOn(boolean findPhoneOn) {
        this.findPhoneOn = findPhoneOn;
    }
}
