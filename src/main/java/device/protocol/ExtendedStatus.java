/*
 * Extends BaseStatus with a battery level and starts statusCode at -1.
 */
package device.protocol;

public class ExtendedStatus extends BaseStatus {

    private int batteryLevel;

    public ExtendedStatus() {
        this.statusCode = -1;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
}
