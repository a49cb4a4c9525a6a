/*
 * Reassembles a location track from a series of packets. append skips repeated packets by checksum
 * and accumulates their bytes. parse decodes the buffer into a GpsTrack rendered by IntArrayText
 * once it holds a complete nonzero 8-byte header, and returns null otherwise. A packet whose third
 * byte is 1 starts a new track. buildReport reports the last decoded header and drops the shared
 * instance.
 */
package device.protocol;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import util.ByteCodec;
import util.Checksum;
import util.IntArrayText;

public class LocationBuffer {

    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile LocationBuffer instance;
    private List<Byte> buffer = new LinkedList<>();
    private int flag = 0x0000000;

    private int deviceId;
    private int mode;
    private int sequence;
    /**
     * Checksums of packets seen since the last reset, used to skip repeats.
     */
    private List<String> seenHashes = new LinkedList<>();

    public static class LocationPoint {

        private boolean valid = true;
        private int deviceId;
        private int mode;
        private int sequence;

        public void setDeviceId(int deviceId) {
            this.deviceId = deviceId;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }
    }

    public static LocationBuffer getInstance() {
        if (instance == null) {
            synchronized (LocationBuffer.class) {
                if (instance == null) {
                    instance = new LocationBuffer();
                }
            }
        }
        return instance;
    }

    public void append(byte[] payload) {
        String checksum = Checksum.compute(payload, false);
        boolean contains = seenHashes.contains(checksum);
        if (contains) {
            return;
        }
        seenHashes.add(checksum);
        // Records the third byte of the last accepted packet; reset returns it to zero.
        this.flag = payload[2];

        byte[] payloadData = payload;
        // A starting packet is kept whole, first four bytes included, so the header later read at
        // buffer bytes 4 to 7 is that packet's bytes 4 to 7. Continuation packets contribute only
        // their bytes from index 4 onward.
        if (payload[2] == 1) {
            this.buffer.clear();
            // The hash list restarts with only this packet's checksum, so packets from the
            // abandoned track can be accepted again.
            seenHashes.clear();
            seenHashes.add(checksum);
        } else {
            payloadData = Arrays.copyOfRange(payload, 4, payload.length);
        }
        /*
         * 装入buffer
         */
        for (int i = 0; i < payloadData.length; i++) {
            this.buffer.add(payloadData[i]);
        }
    }

    public void reset() {
        this.buffer.clear();
        seenHashes.clear();
        this.flag = 0x0000000;
    }

    public boolean isStartByte(byte realByte) {
        return realByte == (byte) 0x8F;
    }

    public String parse(byte[] payload) {
        /*
         * 装入buffer
         */
        append(payload);
        // With fewer than 8 bytes the header is incomplete, so everything buffered so far is
        // discarded and null is returned.
        if (this.buffer.size() < 8) {
            reset();
        } else {
            int i = 0;
            int size = this.buffer.size();
            byte[] buffers = new byte[size];
            Iterator<Byte> it = this.buffer.iterator();
            while (it.hasNext()) {
                buffers[i++] = it.next().byteValue();
            }
            int did = ByteCodec.bytesToInt(Arrays.copyOfRange(buffers, 4, 6));
            int mod = ByteCodec.byteToInt(buffers[6]);
            int seq = ByteCodec.byteToInt(buffers[7]);
            if (did == 0 || mod == 0 || seq == 0) {
                reset();
            } else {
                // These survive reset, so buildReport can still report them after a decode.
                this.deviceId = did;
                this.mode = mod;
                this.sequence = seq;

                GpsTrack gpsTrack = new GpsTrack();
                gpsTrack.setDeviceId(did);
                gpsTrack.setMode(mod);
                gpsTrack.setSequence(seq);

                List<GpsTrack.GpsPoint> points = new LinkedList<>();
                // each point takes 15 bytes after the 8-byte header
                for (int k = 8, points_size = 8; k < size && size - points_size >= 15; k += 15) {
                    points_size += 15;
                    GpsTrack.GpsPoint point = new GpsTrack.GpsPoint();
                    point.setHour(ByteCodec.byteToInt(buffers[k + 0]));
                    point.setMinute(ByteCodec.byteToInt(buffers[k + 1]));
                    point.setSecond(ByteCodec.byteToInt(buffers[k + 2]));
                    int latitudeD0 = ByteCodec.byteToInt(buffers[k + 3]);
                    int latitudeD1 = ByteCodec.byteToInt(buffers[k + 4]);
                    int latitudeD2 = ByteCodec.byteToInt(buffers[k + 5]);
                    int latitudeD3 = ByteCodec.byteToInt(buffers[k + 6]);
                    int latitudeD4 = ByteCodec.byteToInt(buffers[k + 7]);
                    int latitudeSign = (latitudeD4 == 0) ? 1 : -1;
                    int longitudeD0 = ByteCodec.byteToInt(buffers[k + 8]);
                    int longitudeD1 = ByteCodec.byteToInt(buffers[k + 9]);
                    int longitudeD2 = ByteCodec.byteToInt(buffers[k + 10]);
                    int longitudeD3 = ByteCodec.byteToInt(buffers[k + 11]);
                    int longitudeD4 = ByteCodec.byteToInt(buffers[k + 12]);
                    int longitudeSign = (longitudeD4 == 0) ? 1 : -1;
                    int altitudeD0 = ByteCodec.byteToInt(buffers[k + 13]);
                    int altitudeD1 = ByteCodec.byteToInt(buffers[k + 14]);
                    // The second byte is a fraction scaled by its own digit count: 12 and 5 give
                    // 12.5, and 12 and 25 give 12.25.
                    float altitude = (float) (altitudeD0 + altitudeD1 / Math.pow(10d, (double) String.valueOf(altitudeD1).length()));
                    point.setAltitude(altitude);
                    // Uses the same degree, minute, second and hundredths layout as ActivityData;
                    // a nonzero fifth byte means negative.
                    point.setLatitude((double) latitudeSign * (latitudeD0 + latitudeD1 / 60.0F + (latitudeD2 + latitudeD3 / 100.0F) / 3600.0F));
                    point.setLongitude((double) longitudeSign * (longitudeD0 + longitudeD1 / 60.0F + (longitudeD2 + longitudeD3 / 100.0F) / 3600.0F));
                    points.add(point);
                }
                gpsTrack.setPoints(points);

                String jsonText = IntArrayText.toText(gpsTrack);
                // Clears the buffer and hash list after a decode, so following packets build a new
                // track from empty.
                reset();
                return jsonText;
            }
        }
        return null;
    }

    public String buildReport() {
        LocationPoint point = new LocationPoint();
        point.setDeviceId(deviceId);
        point.setMode(mode);
        point.setSequence(sequence);
        String text = IntArrayText.toText(point);
        // Clearing instance makes the next getInstance call create a new LocationBuffer with an
        // empty buffer and hash list.
        this.deviceId = 0;
        this.mode = 0;
        this.sequence = 0;
        instance = null;
        return text;
    }
}
