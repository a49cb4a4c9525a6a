/*
 * Holds a decoded GPS track: device id, mode and sequence number plus a list of timestamped points
 * with latitude, longitude and altitude. LocationBuffer.parse fills it and turns it into text.
 */
package device.protocol;

import java.util.List;

public class GpsTrack {
    private List<GpsPoint> points;
    private int sequence;
    private int mode;
    private int deviceId;
    /**
     * version has no setter, so every track carries 2.
     */
    private int version = 2;

    public void setSequence(int seq) {
        this.sequence = seq;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through the track.
     */
    public void setPoints(List<GpsPoint> points) {
        this.points = points;
    }

    /**
     * Static nested, so points are created without an enclosing track.
     */
    public static class GpsPoint {

        private int hour;
        private int minute;
        private int second;
        private double latitude;
        private double longitude;
        private float altitude;

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setAltitude(float altitude) {
            this.altitude = altitude;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }

        public void setSecond(int second) {
            this.second = second;
        }
    }
}
