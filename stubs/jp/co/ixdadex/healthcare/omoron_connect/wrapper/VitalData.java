/*
 * Stand-in for the partner health app's wrapper SDK (vendor SDK, no registry serves it): one
 * reading (an index id with a measurement scaled by 10^exponent, times in epoch milliseconds),
 * with only the getters the project calls.
 */
package jp.co.ixdadex.healthcare.omoron_connect.wrapper;

import java.util.ArrayList;

public class VitalData {
    private final String deviceType;
    private final int indexId;
    private final String serialId;
    private final int userId;
    private final long startDate;
    private final long endDate;
    private final long startDateLocal;
    private final long endDateLocal;
    private final int measurement;
    private final int exponent;
    private final int unit;
    private final String timeZone;
    private final ArrayList<DividedVitalData> dividedVitalData;

    public VitalData(String deviceType, int indexId, String serialId, int userId, long startDate, long endDate,
                     long startDateLocal, long endDateLocal, int measurement, int exponent, int unit,
                     String timeZone, ArrayList<DividedVitalData> dividedVitalData) {
        this.deviceType = deviceType;
        this.indexId = indexId;
        this.serialId = serialId;
        this.userId = userId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startDateLocal = startDateLocal;
        this.endDateLocal = endDateLocal;
        this.measurement = measurement;
        this.exponent = exponent;
        this.unit = unit;
        this.timeZone = timeZone;
        this.dividedVitalData = dividedVitalData;
    }

    public String getDeviceType() { return deviceType; }
    public int getIndexId() { return indexId; }
    public String getSerialId() { return serialId; }
    public int getUserId() { return userId; }
    public long getStartDate() { return startDate; }
    public long getEndDate() { return endDate; }
    public long getStartDateLocal() { return startDateLocal; }
    public long getEndDateLocal() { return endDateLocal; }
    public int getMeasurement() { return measurement; }
    public int getExponent() { return exponent; }
    public int getUnit() { return unit; }
    public String getTimeZone() { return timeZone; }
    public ArrayList<DividedVitalData> getDividedVitalData() { return dividedVitalData; }
}
