/*
 * Decodes one summary record into header date fields, optional data sections and a checksum text.
 * The header spans bytes 4 to 13, and its last byte is a flag byte. The bits of the flag byte,
 * expanded by util.ByteCodec.toBitArray, select a 37-byte Levels section and a 6-byte wind
 * section, which are placed back to back after the header.
 */
package device.protocol;

import java.util.Arrays;

public class SummaryFrame {

    private int dayOfWeek;
    private int dayOfYear;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;
    private int flagByte;
    private Levels extendedData;
    private Triple windData;
    private String description;

    /**
     * Returns this after filling it in place. There is no exception handling, so a buffer shorter
     * than 4 bytes throws. The Levels and wind objects are set only when their sections are
     * present.
     */
    public SummaryFrame parse(byte[] buffer) {
        // The day of the week is a single byte, and the day of the year is a 2-byte value at bytes
        // 5 to 6.
        int dayOfWeek =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 4, 5));
        int dayOfYear =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 5, 7));
        // The year is stored minus 2000, and the month and day are zero-based.
        int year =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 7, 8)) + 2000;
        int month =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 8, 9)) + 1;
        int day =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 9, 10)) + 1;
        int hour =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 10, 11));
        int minute =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 11, 12));
        int second =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 12, 13));
        int flagByte =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 13, 14));
        setDayOfWeek(dayOfWeek);
        setDayOfYear(dayOfYear);
        setYear(year);
        setMonth(month);
        setDay(day);
        setHour(hour);
        setMinute(minute);
        setSecond(second);
        setFlagByte(flagByte);
        // 标记字节的各位决定后续有哪些数据段
        byte[] typeArray =  util.ByteCodec.toBitArray(flagByte);
        // Requires typeArray[2] to be set and the buffer to be at least 51 bytes, which is the 14
        // header bytes plus the 37-byte section. With a shorter buffer the section is skipped even
        // when its bit is set.
        if (typeArray[2] == 1 && buffer.length >= 51) {
            int ans = 37;
            byte[] weather = Arrays.copyOfRange(buffer, 14, 14 + ans);
            Levels data = new Levels();
            data.setAlphaCode( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 0, 2)));
            data.setBetaCode( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 2, 3)));
            data.setGammaCode( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 3, 5)));
            // Two values are stored in tenths. A raw value of 125 becomes 12.5.
            data.setRatioLow( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 5, 7)) / 10f);
            data.setRatioHigh( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 7, 9)) / 10f);
            data.setLevelF( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 9, 11)));
            data.setLevelG( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 11, 13)));
            data.setLevelH( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 13, 15)));
            data.setLevelI( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 15, 17)));
            data.setLevelJ( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 17, 19)));
            data.setLevelK( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 19, 21)));
            data.setLevelL( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 21, 23)));
            data.setLevelM( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 23, 25)));
            data.setLevelN( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 25, 27)));
            data.setLevelO( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 27, 29)));
            data.setLevelP( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 29, 31)));
            data.setLevelQ( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 31, 33)));
            data.setLevelR( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 33, 35)));
            data.setLevelS( util.ByteCodec.bytesToInt(Arrays.copyOfRange(weather, 35, 37)));
            setExtendedData(data);
        }
        if (typeArray[7] == 1) {
            int index;
            // Repeats the exact test used for the Levels section, so the wind section starts at
            // byte 51 only when that section was decoded, and at byte 14 otherwise.
            if (typeArray[2] == 1 && buffer.length >= 51) {
                index = 51;
            } else {
                index = 14;
            }
            // If the buffer ends early, Arrays.copyOfRange pads the missing bytes with zeros. For
            // example, with a 16-byte buffer and a start of 14, the last four bytes read as zero.
            byte[] windBytes = Arrays.copyOfRange(buffer, index, index + 6);
            int windDirection =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(windBytes, 0, 2));
            int windSpeed =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(windBytes, 2, 4));
            int temperatureValue =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(windBytes, 4, 6));
            // Triple holds the wind direction first, the speed second, and the temperature value
            // third.
            Triple wind = new Triple();
            wind.setSecond(windSpeed);
            wind.setThird(temperatureValue);
            wind.setFirst(windDirection);
            setWindData(wind);
        }
        // The checksum is computed over the whole buffer and stored as the description.
        setText( util.Checksum.compute(buffer, false));
        return this;
    }

    public void setText(String description) {
        this.description = description;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setFlagByte(int flagByte) {
        this.flagByte = flagByte;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setWindData(Triple windData) {
        this.windData = windData;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setDayOfYear(int dayOfYear) {
        this.dayOfYear = dayOfYear;
    }

    public void setExtendedData(Levels extendedData) {
        this.extendedData = extendedData;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
