// Stand-in for the wrist band SDK's scan result (outside code, not served by any registry): the
// name, address and signal strength of one advertising device, as the SDK hands it to the app.
package scan;

import java.io.Serializable;

public class DeviceScanResult implements Serializable {
    private final String name;
    private final String address;
    private final int rssi;

    public DeviceScanResult(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public DeviceScanResult(String name, String address) {
        this(name, address, 0);
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }
}
