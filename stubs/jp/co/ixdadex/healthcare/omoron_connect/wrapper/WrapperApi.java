/*
 * Stand-in for the partner health app's wrapper SDK (jp.co.ixdadex...omoron_connect.wrapper), a
 * vendor SDK that no registry serves. The real SDK reads the devices and readings that the partner
 * companion app holds; that app and its meters are not part of this build, so this plain stand-in
 * lets the project's code run: it answers with the state of a companion app that holds no
 * registered device and no reading (empty lists, count 0).
 */
package jp.co.ixdadex.healthcare.omoron_connect.wrapper;

import android.content.Context;

import java.util.ArrayList;

public class WrapperApi {
    public WrapperApi(Context context, String serviceName, String token) {
    }

    /** Devices registered in the companion app; none here. */
    public ArrayList<EquipmentInfo> getDeveiceList(boolean registeredOnly) {
        return new ArrayList<>();
    }

    /** Readings of deviceType for the comma-separated index ids between start and end; none here. */
    public ArrayList<VitalData> GetVitalData(String deviceType, String indexIds, long start, long end,
                                             int sortOrder, int offset, int limit, boolean divided,
                                             int userId, String serialId) {
        return new ArrayList<>();
    }

    /** Number of readings GetVitalData would return for the same range; 0 here. */
    public int GetVitalDataCount(String deviceType, String indexIds, long start, long end) {
        return 0;
    }
}
