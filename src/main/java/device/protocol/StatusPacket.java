/*
 * Decodes a binary status payload into a mutable record of date, readings, cell and temperature
 * statistics, fault, protection and balance values. A caller invokes parse on an instance, which
 * reads a fixed 16-byte header and then treats the 32-bit value at bytes 12 to 15 as presence
 * flags: flags 0 to 12 each gate one fixed-size block, read in flag order at a shared cursor.
 * Fields are written only through setters and parse never clears them, so an instance parsed twice
 * keeps values from the earlier payload in any block the later one omits. A shared pool of up to
 * 20 instances is declared for reuse.
 */
package device.protocol;

import androidx.core.util.Pools;

import java.util.Arrays;

import util.ByteCodec;
import util.Checksum;
import util.IntArrayText;

public class StatusPacket {
    /**
     * SynchronizedPool synchronizes acquire and release, so this one static pool of at most 20
     * spare instances can be shared across threads.
     */
    private static final Pools.SynchronizedPool<StatusPacket> pool = new Pools.SynchronizedPool<>(20);
    private int mode;
    private int count;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int serial;
    /**
     * Set last in parse from Checksum.compute over the whole payload; it stays null if decoding
     * throws before that step.
     */
    private String decoded;
    private String label;
    private int flag;
    private float voltage;
    private int capacity;
    private float temperature;
    private int level;
    private int rate;
    private int phase;
    private int percent;
    private int minVolt;
    private int maxVolt;
    /**
     * parse writes errorCode only when block 7 is present, so on a fresh instance -1000 marks that
     * no error word arrived.
     */
    private int errorCode = -1000;
    private int avgVolt;
    private int cycles;
    private int fullCapacity;
    private int remain;
    private int chargeCount;
    private int health;
    private double energy;
    private int cellMax;
    private int cellMin;
    private int cellAvg;
    private int warn;
    private int alarm;
    private int tempMax;
    private int tempMin;
    private int tempAvg;
    private int tempAlarm;
    private int tempStatus;
    private int tempSensor;
    private int tempHigh;
    private int cellFault;
    private int commFault;
    private int voltFault;
    private int tempFault;
    private int fault;
    private int balanceState;
    private int cellOverVolt;
    private int cellUnderVolt;
    private int packOverVolt;
    private int packUnderVolt;
    private int chargeState;
    private int cellBalance;
    private int rsv1;
    private int rsv2;
    private int rsv3;
    private int rsv4;

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setFullCapacity(int capacity) {
        this.fullCapacity = capacity;
    }
    public void setChargeCount(int count) {
        this.chargeCount = count;
    }

    public void setMaxVolt(int value) {
        this.maxVolt = value;
    }

    public void setTempAlarm(int alarm) {
        this.tempAlarm = alarm;
    }

    public void setTempAvg(int avg) {
        this.tempAvg = avg;
    }

    public void setTempHigh(int high) {
        this.tempHigh = high;
    }

    public void setTempSensor(int count) {
        this.tempSensor = count;
    }

    public void setTempStatus(int status) {
        this.tempStatus = status;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setErrorCode(int error) {
        this.errorCode = error;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setBalanceState(int state) {
        this.balanceState = state;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setRsv4(int rsv4) {
        this.rsv4 = rsv4;
    }

    /**
     * Returns null only for a payload shorter than 16 bytes and otherwise returns this, even when
     * decoding throws partway, so the return value does not tell a full decode from a partial one.
     * A null payload throws inside the try and also ends with this returned. Bytes 0 to 3 are not
     * read here.
     */
    public StatusPacket parse(byte[] payload) {
        try {
            if (payload.length < 16) {
                return null;
            }

            setMode(ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 4, 5)));
            setCount(ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 5, 7)));
            // Date parts arrive offset: a year byte n becomes 2000 + n, and month and day are sent
            // zero-based, so a month byte of 0 is stored as 1.
            setYear(ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 7, 8)) + 2000);
            setMonth(ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 8, 9)) + 1);
            setDay(ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 9, 10)) + 1);
            setHour(ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 10, 11)));
            setMinute(ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 11, 12)));

            // The same 32-bit value is stored as serial and split into bit flags that decide which
            // blocks follow.
            int serial = ByteCodec.bytesToInt(Arrays.copyOfRange(payload, 12, 16));
            setSerial(serial);
            // each set flag marks an optional block that follows in order
            byte[] groups = ByteCodec.toBitArray(serial);

            // The cursor starts after the 16-byte header and each present block moves it by that
            // block's size. With only flags 0 and 2 set, block 0 spans 16 to 28, the cursor
            // becomes 29, block 2 spans 29 to 34 and the cursor ends at 35.
            int cursor = 16;
            if (groups[0] == 1) {
                // Arrays.copyOfRange pads with zeros when a block runs past the payload's end, so
                // a truncated block decodes as zeros; it throws only when the cursor itself lies
                // beyond the payload, and the catch below absorbs that.
                byte[] data = Arrays.copyOfRange(payload, cursor, cursor + 13);
                int flag = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 0, 1));
                // The label is built from five 16-bit words at block offsets 1 to 10; bytes 11 and
                // 12 of this 13-byte block are skipped but still counted in the cursor step.
                int[] words = new int[]{
                        ByteCodec.bytesToInt(Arrays.copyOfRange(data, 1, 3)),
                        ByteCodec.bytesToInt(Arrays.copyOfRange(data, 3, 5)),
                        ByteCodec.bytesToInt(Arrays.copyOfRange(data, 5, 7)),
                        ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7, 9)),
                        ByteCodec.bytesToInt(Arrays.copyOfRange(data, 9, 11))
                };
                setLabel(IntArrayText.toText(words));
                setFlag(flag);
                cursor += 13;
            }

            if (groups[1] == 1) {
                byte[] data = Arrays.copyOfRange(payload, cursor, cursor + 10);
                // Voltage and temperature are sent in tenths: a raw 523 becomes 52.3f.
                setVoltage(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 0, 2)) * 0.1f);
                setCapacity(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 2, 4)));
                setTemperature(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 6)) * 0.1f);
                setLevel(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 8)));

                // Masking with 0xFF before the shift keeps the high nibble from sign-extending. A
                // byte of 0x3A gives phase 3 from the high nibble and rate 10 from the low one.
                int high = ByteCodec.byteToInt((byte) ((data[8] & 0xFF) >> 4));
                int low = ByteCodec.byteToInt((byte) (data[8] & 0x0F));
                setRate(low);
                setPhase(high);
                setPercent(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 9, 10)));
                cursor += 10;
            }

            if (groups[2] == 1) {
                byte[] data = Arrays.copyOfRange(payload, cursor, cursor + 6);
                setMinVolt(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 0, 2)));
                setMaxVolt(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 2, 4)));
                setAvgVolt(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 6)));
                cursor += 6;
            }

            if (groups[3] == 1) {
                byte[] data = Arrays.copyOfRange(payload, cursor, cursor + 14);
                setCycles(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 0, 2)));

                int full = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 2, 6));
                setFullCapacity(full);

                setRemain(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 10)));
                setChargeCount(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 10, 12)));

                // One 16-bit word feeds both health and the energy choice below.
                int remaining = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 12, 14));
                setHealth(remaining);

                // A positive word is used as energy directly; for zero, energy falls back to 20
                // times the natural log of the full capacity, so full = 100 gives about 92.1. A
                // full capacity of 0 makes Math.log return negative infinity.
                if (remaining > 0) {
                    setEnergy(remaining);
                } else {
                    setEnergy(Math.log(full) * 20.0);
                }

                cursor += 14;
            }

            if (groups[4] == 1) {
                byte[] data = Arrays.copyOfRange(payload, cursor, cursor + 6);
                setCellMax(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 0, 2)));
                // setMinCell stores into cellMin.
                setMinCell(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 2, 4)));
                setCellAvg(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 6)));
                cursor += 6;
            }

            if (groups[5] == 1) {
                byte[] data = Arrays.copyOfRange(payload, cursor, cursor + 3);
                int part1 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 0, 2));
                int part2 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 2, 3));
                setWarn(part1);
                setAlarm(part2);
                cursor += 3;
            }

            if (groups[6] == 1) {
                byte[] data = Arrays.copyOfRange(payload, cursor, cursor + 17);
                // Field widths differ within this 17-byte block: max takes 2 bytes, min and avg 4
                // each, alarm 2, status 1, sensor 2 and high 2.
                int max = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 0, 2));
                int min = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 2, 6));
                int avg = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 10));
                int alarm = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 10, 12));
                int status = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 12, 13));
                int sensor = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 13, 15));
                int high = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 15, 17));

                setTempMax(max);
                setTempMin(min);
                setTempAvg(avg);
                setTempAlarm(alarm);
                setTempStatus(status);
                setTempSensor(sensor);
                setTempHigh(high);

                cursor += 17;
            }

            // The only place parse changes errorCode, which keeps its -1000 default when this
            // block is absent.
            if (groups[7] == 1) {
                byte[] data = Arrays.copyOfRange(payload, cursor, cursor + 2);
                setErrorCode(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 0, 2)));
                cursor += 2;
            }

            if (groups[8] == 1) {
                byte[] data = Arrays.copyOfRange(payload, cursor, cursor + 2);
                setFault(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 0, 2)));
                cursor += 2;
            }

            if (groups[9] == 1) {
                byte[] data = Arrays.copyOfRange(payload, cursor, cursor + 7);
                // Widths are 2, 2, 2 and 1 bytes; by setter order, b goes to tempFault and c to
                // voltFault.
                int a = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 0, 2));
                int b = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 2, 4));
                int c = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 6));
                int d = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 7));
                setCellFault(a);
                setTempFault(b);
                setVoltFault(c);
                setCommFault(d);
                cursor += 7;
            }

            if (groups[10] == 1) {
                byte[] data = Arrays.copyOfRange(payload, cursor, cursor + 2);
                setBalanceState(ByteCodec.bytesToInt(Arrays.copyOfRange(data, 0, 2)));
                cursor += 2;
            }

            if (groups[11] == 1) {
                // Widths are 2, 4, 4, 2 and 1 bytes, adding up to the 13-byte step.
                byte[] data = Arrays.copyOfRange(payload, cursor, cursor + 13);
                int a = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 0, 2));
                int b = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 2, 6));
                int c = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 6, 10));
                int d = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 10, 12));
                int e = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 12, 13));

                setCellOverVolt(a);
                setCellUnderVolt(b);
                setPackOverVolt(c);
                setPackUnderVolt(d);
                setChargeState(e);

                cursor += 13;
            }

            // The last block, 1 + 2 + 2 + 2 + 2 = 9 bytes; the cursor is not advanced after it
            // because no later block is read.
            if (groups[12] == 1) {
                byte[] data = Arrays.copyOfRange(payload, cursor, cursor + 9);
                int v1 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 0, 1));
                int v2 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 1, 3));
                int v3 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 3, 5));
                int v4 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 5, 7));
                int v5 = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 7, 9));

                setCellBalance(v1);
                setRsv1(v2);
                setRsv2(v3);
                setRsv3(v4);
                setRsv4(v5);
            }

            // Reached only when every present block decodes without an exception.
            setDecoded(Checksum.compute(payload, false));
        } catch (Exception e) {
            // After a failure, fields set before the failing step keep their new values and later
            // ones keep their old ones.
            e.printStackTrace();
        }
        return this;
    }

    public void setRsv2(int rsv2) {
        this.rsv2 = rsv2;
    }

    public void setRsv3(int rsv3) {
        this.rsv3 = rsv3;
    }

    public void setWarn(int warn) {
        this.warn = warn;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public void setRsv1(int rsv1) {
        this.rsv1 = rsv1;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public void setCellBalance(int balance) {
        this.cellBalance = balance;
    }

    public void setAvgVolt(int avg) {
        this.avgVolt = avg;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setVoltFault(int fault) {
        this.voltFault = fault;
    }

    public void setTempFault(int fault) {
        this.tempFault = fault;
    }

    public void setCellFault(int fault) {
        this.cellFault = fault;
    }

    public void setCommFault(int fault) {
        this.commFault = fault;
    }

    public void setCellAvg(int avg) {
        this.cellAvg = avg;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public void setPackUnderVolt(int under) {
        this.packUnderVolt = under;
    }

    public void setPackOverVolt(int over) {
        this.packOverVolt = over;
    }

    public void setChargeState(int state) {
        this.chargeState = state;
    }

    public void setCellUnderVolt(int under) {
        this.cellUnderVolt = under;
    }

    public void setCellOverVolt(int over) {
        this.cellOverVolt = over;
    }

    public void setFault(int fault) {
        this.fault = fault;
    }

    public void setVoltage(float v) {
        this.voltage = v;
    }

    public void setDecoded(String decoded) {
        this.decoded = decoded;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMinVolt(int minVolt) {
        this.minVolt = minVolt;
    }

    public void setTempMax(int tempMax) {
        this.tempMax = tempMax;
    }

    public void setTempMin(int tempMin) {
        this.tempMin = tempMin;
    }

    public void setCycles(int cycles) {
        this.cycles = cycles;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTemperature(float temp) {
        this.temperature = temp;
    }

    public void setEnergy(double energy) {
        this.energy = energy;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public void setMinCell(int minVolt) {
        this.cellMin = minVolt;
    }

    public void setCellMax(int maxVolt) {
        this.cellMax = maxVolt;
    }
}
