/*
 * Decodes a byte message into an activity record: parse reads a fixed header of type, id, date,
 * time and a point count, then reads that many 14-byte point records into ActivityPoint objects.
 * Header values go through the setters, while points are appended straight to items. Only
 * deviceVersion 2 is decoded; any other version leaves the object as it was. parse returns the
 * same instance either way.
 */
package device.protocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import util.ByteCodec;
import util.Checksum;

public class ActivityData {

    private int type;
    private int id;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    private int count;
    private String name;
    /**
     * items starts empty and is never cleared here, so calling parse twice on one instance appends
     * the second message's points after the first.
     */
    private List<ActivityPoint> items = new ArrayList<ActivityPoint>();

    /**
     * Inner, non-static class, so each point belongs to an enclosing ActivityData; parse gives it
     * a position in signed decimal degrees plus speed and duration as decoded by ByteCodec.
     */
    public class ActivityPoint {

        private double latitude;
        private double longitude;
        private int speed;
        private int duration;

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }
    }

    public ActivityData parse(int deviceVersion, byte[] cmdBytes) {
        if (deviceVersion == 2) {
            // Header layout after the first four bytes: type at byte 4, a two-byte id at 5 and 6,
            // date and time bytes at 7 to 12, and the point count at 13.
            int type = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 4, 5));
            int id = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 5, 7));
            // Year is stored as an offset from 2000, and month and day are zero-based, so a month
            // byte of 0 becomes 1.
            int year = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 7, 8)) + 2000;
            int month = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 8, 9)) + 1;
            int day = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 9, 10)) + 1;
            int hour = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 10, 11));
            int minute = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 11, 12));
            int second = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 12, 13));
            int count = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 13, 14));
            setType(type);
            setId(id);
            setYear(year);
            setMonth(month);
            setDay(day);
            setHour(hour);
            setMinute(minute);
            setSecond(second);
            setCount(count);

            // name comes from Checksum.readString over the whole message, not from a fixed slice.
            String name = Checksum.readString(cmdBytes, false);
            setName(name);

            // Point i occupies bytes 14 + 14i to 27 + 14i: five latitude bytes, five longitude
            // bytes, two speed bytes and two duration bytes, so the second point starts at byte
            // 28. If the message is shorter than the count promises, copyOfRange pads with zero
            // bytes past the end and throws once a start index passes the length.
            for (int i = 0; i < count; i++) {
                ActivityPoint activityPoint = new ActivityPoint();
                int latitudeD0 = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 14 + i * 14, 15 + i * 14));
                int latitudeD1 = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 15 + i * 14, 16 + i * 14));
                int latitudeD2 = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 16 + i * 14, 17 + i * 14));
                int latitudeD3 = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 17 + i * 14, 18 + i * 14));
                int latitudeD4 = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 18 + i * 14, 19 + i * 14));
                // A fifth byte of 0 keeps the coordinate positive; any other value negates it.
                int latitudeSign = (latitudeD4 == 0) ? 1 : -1;
                int longitudeD0 = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 19 + i * 14, 20 + i * 14));
                int longitudeD1 = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 20 + i * 14, 21 + i * 14));
                int longitudeD2 = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 21 + i * 14, 22 + i * 14));
                int longitudeD3 = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 22 + i * 14, 23 + i * 14));
                int longitudeD4 = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 23 + i * 14, 24 + i * 14));
                int longitudeSign = (longitudeD4 == 0) ? 1 : -1;
                int speed = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 24 + i * 14, 26 + i * 14));
                int duration = ByteCodec.bytesToInt(Arrays.copyOfRange(cmdBytes, 26 + i * 14, 28 + i * 14));
                // Degrees, minutes, seconds and hundredths of a second: bytes 22, 30, 15 and 50
                // give 22 + 30/60 + 15.5/3600 ≈ 22.50431. The sum is computed in float before it
                // is widened to double.
                activityPoint.setLatitude((double) latitudeSign * (latitudeD0 + latitudeD1 / 60.0f + (latitudeD2 + latitudeD3 / 100.0f) / 3600));
                activityPoint.setLongitude((double) longitudeSign * (longitudeD0 + longitudeD1 / 60.0f + (longitudeD2 + longitudeD3 / 100.0f) / 3600));
                activityPoint.setDuration(duration);
                activityPoint.setSpeed(speed);
                this.items.add(activityPoint);
            }
        }
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }

}
