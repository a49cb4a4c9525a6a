/*
 * Stand-in for the partner health app's wrapper SDK (jp.co.ixdadex...omoron_connect.wrapper), a
 * vendor SDK that no registry serves. The real SDK reads the devices and readings that the partner
 * companion app holds; that app and its meters are not part of this build, so this plain stand-in
 * answers from the devices and readings put in its two lists (by a test or a run): the device list
 * and the readings of one device type by index id, time range, user and serial, oldest first.
 */
package jp.co.ixdadex.healthcare.omoron_connect.wrapper;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WrapperApi {
    /** Devices registered in the companion app. */
    public static final List<EquipmentInfo> devices = new ArrayList<>();
    /** Readings the companion app holds. */
    public static final List<VitalData> readings = new ArrayList<>();

    public WrapperApi(Context context, String serviceName, String token) {
    }

    /** Devices registered in the companion app; with registeredOnly, those flagged registered. */
    public ArrayList<EquipmentInfo> getDeveiceList(boolean registeredOnly) {
        ArrayList<EquipmentInfo> list = new ArrayList<>();
        for (EquipmentInfo device : devices) {
            if (!registeredOnly || device.getRegisteredFlag() == 1) list.add(device);
        }
        return list;
    }

    /**
     * Readings of deviceType for the comma-separated index ids that start between start and end
     * (epoch ms), of the user and, unless null, the serial; oldest first for sortOrder 1, else
     * newest first; from offset, at most limit (-1: all). Without divided, readings come without
     * their period slices.
     */
    public ArrayList<VitalData> GetVitalData(String deviceType, String indexIds, long start, long end,
                                             int sortOrder, int offset, int limit, boolean divided,
                                             int userId, String serialId) {
        ArrayList<VitalData> list = new ArrayList<>();
        for (VitalData reading : matching(deviceType, indexIds, start, end)) {
            if (reading.getUserId() != userId || (serialId != null && !serialId.equals(reading.getSerialId()))) continue;
            list.add(divided ? reading : new VitalData(reading.getDeviceType(), reading.getIndexId(), reading.getSerialId(),
                    reading.getUserId(), reading.getStartDate(), reading.getEndDate(), reading.getStartDateLocal(),
                    reading.getEndDateLocal(), reading.getMeasurement(), reading.getExponent(), reading.getUnit(),
                    reading.getTimeZone(), null));
        }
        list.sort((a, b) -> sortOrder == 1 ? Long.compare(a.getStartDate(), b.getStartDate()) : Long.compare(b.getStartDate(), a.getStartDate()));
        int to = limit < 0 ? list.size() : Math.min(list.size(), offset + limit);
        return new ArrayList<>(list.subList(Math.min(offset, to), to));
    }

    /** Number of readings of deviceType for the index ids between start and end. */
    public int GetVitalDataCount(String deviceType, String indexIds, long start, long end) {
        return matching(deviceType, indexIds, start, end).size();
    }

    private static List<VitalData> matching(String deviceType, String indexIds, long start, long end) {
        List<String> ids = Arrays.asList(indexIds.split(","));
        List<VitalData> list = new ArrayList<>();
        for (VitalData reading : readings) {
            if (reading.getDeviceType().equals(deviceType) && ids.contains(String.valueOf(reading.getIndexId()))
                    && reading.getStartDate() >= start && reading.getStartDate() <= end) {
                list.add(reading);
            }
        }
        return list;
    }
}
