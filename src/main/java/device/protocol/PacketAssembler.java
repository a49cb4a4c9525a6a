/*
 * Collects packets into one byte buffer and decodes it into at most 30 eight-byte records rendered
 * as text by IntArrayText. addPacket skips repeats by checksum and restarts the buffer on a packet
 * whose third byte is 1. parseRecords empties the buffer and returns text once at least one record
 * passes its filter. Otherwise it returns null and keeps the buffer for more packets. The
 * synchronized getInstance creates one shared instance lazily.
 */
package device.protocol;

import app.log.Logger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import util.ByteCodec;
import util.Checksum;
import util.IntArrayText;

public class PacketAssembler extends DeviceStatusParser {

    private static PacketAssembler instance;
    /**
     * Starts null; a starting packet replaces it with an empty array.
     */
    private byte[] buffer;
    private List<String> seenHashes = new ArrayList<>();

    public class Record {

        int heartRate;
        int stepCount;
        int bloodPressure;
        int calorie;
        int distance;
        int speed;
        int seconds;

        public void setBloodPressure(int i) {
            this.bloodPressure = i;
        }

        public void setSeconds(int i) {
            this.seconds = i;
        }

        public void setCalorie(int i) {
            this.calorie = i;
        }

        public void setDistance(int i) {
            this.distance = i;
        }

        public void setStepCount(int i) {
            this.stepCount = i;
        }

        public void setSpeed(int i) {
            this.speed = i;
        }

        public void setHeartRate(int i) {
            this.heartRate = i;
        }
    }

    private PacketAssembler() {
    }

    public synchronized static PacketAssembler getInstance() {
        if (PacketAssembler.instance == null) {
            instance = new PacketAssembler();
        }
        return instance;
    }

    public void addPacket(byte[] packet) {
        String checksum = Checksum.compute(packet, false);
        boolean contains = seenHashes.contains(checksum);
        if (contains) {
            Logger.info("-----contains msg------");
            return;
        }
        seenHashes.add(checksum);

        // The starting packet's first four bytes are dropped here too, so records begin at buffer
        // index 0.
        if (packet[2] == 1) {
            buffer = new byte[0];
            seenHashes.clear();
            seenHashes.add(checksum);
        }
        byte[] subBytes = Arrays.copyOfRange(packet, 4, packet.length);
        buffer = Checksum.concat(buffer, subBytes);
    }

    /**
     * True when the byte's high bit is set; for example, (byte) 0x80 gives true.
     */
    public boolean isNegative(byte i) {
        return i < 0;
    }

    public String parseRecords() {
        List<Record> recordList = new ArrayList<>();
        // Record i reads bytes 8i to 8i+7: a two-byte heart rate, then one byte each for steps,
        // blood pressure, calorie, distance, speed and seconds.
        for (int i = 0; i < 30; i++) {
            try {
                /*
                 * heartrate
                 */
                byte[] subBytes = Arrays.copyOfRange(this.buffer, i * 8, (i * 8) + 2);
                int heartRate = ByteCodec.bytesToInt(subBytes);
                /*
                 * stepCount
                 */
                subBytes = Arrays.copyOfRange(this.buffer, (i * 8) + 2, (i * 8) + 3);
                int stepCount = ByteCodec.bytesToInt(subBytes);
                /*
                 * bloodPressure
                 */
                subBytes = Arrays.copyOfRange(this.buffer, (i * 8) + 3, (i * 8) + 4);
                int bloodPressure = ByteCodec.bytesToInt(subBytes);
                /*
                 * calorie
                 */
                subBytes = Arrays.copyOfRange(this.buffer, (i * 8) + 4, (i * 8) + 5);
                int calorie = ByteCodec.bytesToInt(subBytes);
                /*
                 * distance
                 */
                subBytes = Arrays.copyOfRange(this.buffer, (i * 8) + 5, (i * 8) + 6);
                int distance = ByteCodec.bytesToInt(subBytes);
                /*
                 * speed
                 */
                subBytes = Arrays.copyOfRange(this.buffer, (i * 8) + 6, (i * 8) + 7);
                int speed = ByteCodec.bytesToInt(subBytes);
                /*
                 * seconds
                 */
                subBytes = Arrays.copyOfRange(this.buffer, (i * 8) + 7, (i * 8) + 8);
                int seconds = ByteCodec.bytesToInt(subBytes);

                Record record = new Record();
                record.setHeartRate(heartRate);
                record.setStepCount(stepCount);
                record.setBloodPressure(bloodPressure);
                record.setCalorie(calorie);
                record.setDistance(distance);
                record.setSpeed(speed);
                record.setSeconds(seconds);
                // A record is kept only when heart rate, step count and blood pressure are all
                // nonzero, which drops all-zero slots.
                if (heartRate != 0 && stepCount != 0 && bloodPressure != 0) {
                    recordList.add(record);
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        String recordStr = null;
        if (recordList.size() > 0) {
            this.buffer = new byte[0];
            seenHashes.clear();
            recordStr = IntArrayText.toText(recordList);
        }
        return recordStr;
    }
}
