/*
 * Decodes one binary detail record into this object's fields, plus a checksum-derived remark.
 * parse first reads a fixed header from bytes 4 to 12, including a type byte. The type byte is
 * expanded with util.ByteCodec.toBitArray, and each set position adds one optional segment in a
 * fixed order. A single offset cursor walks through the segments. The decoded values are stored
 * through setters. Many fields hold values whose names differ from their source, such as the year
 * going into cycle.
 */
package device.protocol;

import androidx.core.util.Pools;

import java.util.Arrays;

public class DetailFrame {

    /**
     * A lock-guarded androidx pool that holds at most 20 released DetailFrame instances.
     */
    private static final Pools.SynchronizedPool<DetailFrame> POOL = new Pools.SynchronizedPool<>(20);

    private int index;
    private int address;
    private int channel;
    private int cycle;
    private int duration;
    private int elevation;
    private int flags;
    private int grade;
    private int horizon;
    private float ratio;
    private int rate;
    private float weight;
    private int hour;
    private int pressure;
    private int number;
    private int count;
    private int priority;
    private int quality;
    private int range;
    private int sign;
    private int tier;
    private int unit;
    private int volume;
    private int width;
    private int extra;
    private double score;
    private int zone;
    private int mode;
    private int code;
    /**
     * This is the only field with a non-zero default. It stays -1000 unless the two-byte segment
     * at typeArray[4] is present.
     */
    private int level = -1000;
    /**
     * Holds the result of util.Checksum.compute over the whole input buffer, which is set as the
     * last step of parse.
     */
    private String remark;
    private String label;

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    /**
     * Fills this instance in place and returns it for chaining; mark is not read. A field whose
     * segment is absent keeps the value it had before the call.
     */
    public DetailFrame parse(int mark, byte[] buffer) {
        // Any exception is printed and swallowed, and this is still returned. Fields set before
        // the failure stay set. Arrays.copyOfRange pads with zeros when the end index passes the
        // buffer length, and throws only when the start index does.
        try {
            // Header layout: byte 4 is the address, bytes 5 to 6 are the channel, bytes 7 to 11
            // hold the date and time, and byte 12 is the type byte.
            int address =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 4, 5));
            int channel =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 5, 7));
            // The date bytes are stored with offsets: the year is stored minus 2000, and the month
            // and day are zero-based. A stored month byte of 0 therefore becomes 1.
            int year =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 7, 8)) + 2000;
            int month =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 8, 9)) + 1;
            int day =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 9, 10)) + 1;
            int hour =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 10, 11));
            int minute =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 11, 12));
            int type =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 12, 13));
            // The header values are stored in fields with unrelated names: year goes to cycle,
            // month to duration, day to elevation, hour to flags, minute to grade, and the type
            // byte to horizon.
            setAddress(address);
            setChannel(channel);
            setCycle(year);
            setDuration(month);
            setElevation(day);
            setFlags(hour);
            setGrade(minute);
            setHorizon(type);
            // 类型字节的各位决定后续有哪些数据段
            byte[] typeArray =  util.ByteCodec.toBitArray(type);
            // Segments start right after the header, and each one present advances the cursor by
            // its length. The order of these checks is therefore the byte order on the wire. For
            // example, with only typeArray[2] and typeArray[6] set, the first segment covers bytes
            // 13 to 22 and the second covers bytes 23 to 36.
            int offset = 13;
            if (typeArray[2] == 1) {
                byte[] typeValue = Arrays.copyOfRange(buffer, offset, offset + 10);
                int antigenIntensity =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(typeValue, 0, 2));
                int antigenType =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(typeValue, 2, 4));
                int temperature =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(typeValue, 4, 6));
                int humidity =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(typeValue, 6, 8));
                // Byte 8 of the segment packs two 4-bit values. For example, 0x35 gives 3 in the
                // high nibble, which goes to pressure, and 5 in the low nibble, which goes to
                // count.
                int pm1 =  util.ByteCodec.byteToInt((byte) ((typeValue[8] & 0xFF) >> 4));
                int num =  util.ByteCodec.byteToInt((byte) (typeValue[8] & 0xf));
                int ageOfHigh =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(typeValue, 9, 10));
                // Two values are stored in tenths and scaled by 0.1. A raw value of 250 becomes
                // 25.0.
                setRatio(antigenIntensity * 0.1f);
                setRate(antigenType);
                setWeight(temperature * 0.1f);
                setHour(humidity);
                setPressure(pm1);
                setCount(num);
                setNumber(ageOfHigh);
                offset += 10;
            }
            if (typeArray[7] == 1) {
                byte[] source = Arrays.copyOfRange(buffer, offset, offset + 7);
                int priority =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(source, 0, 2));
                int quality =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(source, 2, 4));
                int range =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(source, 4, 6));
                int sign =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(source, 6, 7));
                setPriority(priority);
                setQuality(quality);
                setRange(range);
                setSign(sign);
                offset = offset + 7;
            }
            if (typeArray[6] == 1) {
                byte[] interferent = Arrays.copyOfRange(buffer, offset, offset + 14);
                setTier(util.ByteCodec.bytesToInt(Arrays.copyOfRange(interferent, 0, 2)));
                int unit =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(interferent, 2, 6));
                setUnit(unit);
                setVolume(util.ByteCodec.bytesToInt(Arrays.copyOfRange(interferent, 6, 10)));
                setWidth(util.ByteCodec.bytesToInt(Arrays.copyOfRange(interferent, 10, 12)));
                int extra =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(interferent, 12, 14));
                setExtra(extra);
                // 无该值时由 unit 推算
                if ( extra > 0) {
                    setScore(extra);
                } else {
                    // Uses the natural log scaled by 20. For example, a unit of 100 gives ln(100)
                    // × 20 ≈ 92.1.
                    double score =  Math.log(unit)*20;
                    setScore(score);
                }
                offset = offset + 14;
            }
            if (typeArray[5] == 1) {
                byte[] arrayPress = Arrays.copyOfRange(buffer, offset, offset + 6);
                setZone(util.ByteCodec.bytesToInt(Arrays.copyOfRange(arrayPress, 0, 2)));
                setMode(util.ByteCodec.bytesToInt(Arrays.copyOfRange(arrayPress, 2, 4)));
                setCode(util.ByteCodec.bytesToInt(Arrays.copyOfRange(arrayPress, 4, 6)));

                offset = offset + 6;
            }
            // This two-byte segment is the only place in parse that changes level from its -1000
            // default.
            if (typeArray[4] == 1) {
                byte[] temp = Arrays.copyOfRange(buffer, offset, offset + 2);
                setLevel(util.ByteCodec.bytesToInt(
                        Arrays.copyOfRange(temp, 0, 2)));
                offset = offset + 2;
            }
            // This is the last segment, at 13 bytes. It reads byte 0 as ranking and bytes 1 to 10
            // as five two-byte values. Bytes 11 and 12 are not read, and the offset is not
            // advanced because nothing follows.
            if (typeArray[3] == 1) {
                int[] source = new int[5];
                byte[] allergen = Arrays.copyOfRange(buffer, offset, offset + 13);
                int ranking =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(allergen, 0, 1));
                source[0] =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(allergen, 1, 3));
                source[1] =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(allergen, 3, 5));
                source[2] =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(allergen, 5, 7));
                source[3] =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(allergen, 7, 9));
                source[4] =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(allergen, 9, 11));
                // The five values are turned into text by util.IntArrayText.toText and stored as
                // the label. The ranking byte is stored separately in index.
                setLabel( util.IntArrayText.toText(source));
                setIndex(ranking);
            }
            // The checksum covers the whole buffer whatever segments are present. It is skipped if
            // any earlier step threw.
            setRemark( util.Checksum.compute(buffer, false));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return this;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setRange(int range) {
        this.range = range;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public void setTier(int tier) {
        this.tier = tier;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public void setHorizon(int horizon) {
        this.horizon = horizon;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
