/*
 * Stand-in for the partner health app's wrapper SDK (vendor SDK, no registry serves it): one
 * device registered in the companion app, with only the getters the project calls.
 */
package jp.co.ixdadex.healthcare.omoron_connect.wrapper;

public class EquipmentInfo {
    private final String deviceType;
    private final String serialId;
    private final int userId;
    private final int registeredFlag;

    public EquipmentInfo(String deviceType, String serialId, int userId, int registeredFlag) {
        this.deviceType = deviceType;
        this.serialId = serialId;
        this.userId = userId;
        this.registeredFlag = registeredFlag;
    }

    public String getDeviceType() { return deviceType; }
    public String getSerialId() { return serialId; }
    public int getUserId() { return userId; }
    public int getRegisteredFlag() { return registeredFlag; }
}
