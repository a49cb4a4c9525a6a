/*
 * Decodes one observation record when the mark is 2. The first 20 bytes hold the date, type,
 * serial number and two temperatures. The last four binary digits of the type byte then choose one
 * of three layouts starting at byte 20. Every field starts at -1, so -1 marks a value the record
 * did not supply.
 */
package device.protocol;

import java.util.Arrays;

public class ObservationFrame {

    /**
     * The -1 defaults survive for any field that the selected branch does not fill.
     */
    private int year = -1;
    private int month = -1;
    private int day = -1;
    private int type = -1;
    private int serial = -1;
    private float highTemp = -1f;
    private float lowTemp = -1f;
    private int hour = -1;
    private int minute = -1;
    private int second = -1;
    private int rainfall = -1;
    private int humidity = -1;
    private int pressure = -1;
    private int windSpeed = -1;
    private int windDir = -1;
    private int level = -1;
    private int gust = -1;
    private int dewPoint = -1;
    private int status = -1;

    /**
     * A mark other than 2 returns this unchanged. There is no try block, so a buffer shorter than
     * 4 bytes throws out of parse. Bytes past the end of a longer buffer read as zero because of
     * Arrays.copyOfRange padding.
     */
    public ObservationFrame parse(int mark, byte[] buffer) {
        if (mark == 2) {
            // The year is stored minus 2000, and the month and day are zero-based, so each gets an
            // offset.
            int year =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 4, 5)) + 2000;
            int month =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 5, 6)) + 1;
            int day =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 6, 7)) + 1;
            int type =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 7, 8));
            int serial =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 8, 12));
            // Both temperatures are 4-byte values in tenths. A raw value of 253 becomes 25.3.
            float highTemperature =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 12, 16))*0.1f;
            float lowTemperature =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 16, 20))*0.1f;
            setYear(year);
            setMonth(month);
            setDay(day);
            setType(type);
            setSerial(serial);
            setHighTemp(highTemperature);
            setLowTemp(lowTemperature);
            // 类型字节低四位决定后续数据
            String typeBinary =  util.ByteCodec.toBinaryString((byte) type).substring(4, 8);
            // Only the patterns 0001, 0010 and 0011 are handled. Any other pattern leaves every
            // field after lowTemp at -1.
            if (typeBinary.equalsIgnoreCase("0001")){
                // Time of day as three 2-byte values from bytes 20 to 25, followed by a 1-byte
                // rainfall value at byte 26.
                int hour =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 20, 22));
                int minute =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 22, 24));
                int second =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 24, 26));
                int rainfall =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 26, 27));
                setHour(hour);
                setMinute(minute);
                setSecond(second);
                setRainfall(rainfall);
            }else if (typeBinary.equalsIgnoreCase("0010")){
                // Humidity, pressure and wind speed come from bytes 20 to 25, and bytes 26 to 27
                // feed both windDir and level.
                int humidity =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 20, 22));
                int pressure =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 22, 24));
                int windSpeed =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 24, 26));
                int pressureTrend =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 26, 28));
                int airQuality =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 26, 28));
                setHumidity(humidity);
                setPressure(pressure);
                setWindSpeed(windSpeed);
                setWindDir(pressureTrend);
                setLevel(airQuality);
            }else if (typeBinary.equalsIgnoreCase("0011")){
                // Gust, dew point and status come from bytes 20 to 25.
                int windGust =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 20, 22));
                int dewPoint =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 22, 24));
                int emg =  util.ByteCodec.bytesToInt(Arrays.copyOfRange(buffer, 24, 26));
                setGust(windGust);
                setDewPoint(dewPoint);
                setStatus(emg);
            }
        }
        return this;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLowTemp(float lowTemp) {
        this.lowTemp = lowTemp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDewPoint(int dewPoint) {
        this.dewPoint = dewPoint;
    }

    public void setHighTemp(float highTemp) {
        this.highTemp = highTemp;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setRainfall(int rainfall) {
        this.rainfall = rainfall;
    }

    public void setPressure(int pressure) {
        this.pressure = pressure;
    }

    public void setWindDir(int windDir) {
        this.windDir = windDir;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setGust(int gust) {
        this.gust = gust;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
