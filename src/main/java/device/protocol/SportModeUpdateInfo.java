/*
 * Decodes a 14-byte exercise update into steps, calories, distance, minutes, heart and mode.
 * Decoding happens only when the four header bytes match fixed constants. Null input, any other
 * length and a mismatched header all leave the fields untouched. toString prints the fields under
 * exercise-prefixed labels.
 */
package device.protocol;

import app.log.Logger;

/**
 * 解析14字节的运动模式更新包，多字节数值为小端序
 */
public class SportModeUpdateInfo {

    private int steps;

    private int calories;

    private int distance;

    private int minutes;

    private int lkHeart;

    private int mode;

    public void parse(byte[] data) {
        if (data == null) {
            return;
        }
        if (data.length != 14)
            return;
        // Each byte is masked with 0xFF so it is compared as unsigned. Without the mask, data[0]
        // would be negative and never equal 0x8B.
        if ((data[0] & 0xFF) == 0x8B && (data[1] & 0xFF) == 0x07 && (data[2] & 0xFF) == 0x81 && (data[3] & 0xFF) == 0x0A) {
            Logger.debug("sportsync", "解析运动数据");
            // The low byte comes first. For example, byte 4 = 0x10 and byte 5 = 0x02 give 0x0210 =
            // 528. Each 16-bit field ranges from 0 to 65535.
            int step = ((data[5] & 0xFF) << 8) | (data[4] & 0xFF);
            setSteps(step);
            int cal = ((data[7] & 0xFF) << 8) | (data[6] & 0xFF);
            setCalories(cal);
            int dis = ((data[9] & 0xFF) << 8) | (data[8] & 0xFF);
            setDistance(dis);
            int mi = ((data[11] & 0xFF) << 8) | (data[10] & 0xFF);
            setMinutes(mi);
            // Heart and mode are single unsigned bytes, ranging from 0 to 255.
            int heart = data[12] & 0xFF;
            setLkHeart(heart);
            int pattern = data[13] & 0xFF;
            setMode(pattern);

        }
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setLkHeart(int lkHeart) {
        this.lkHeart = lkHeart;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    @Override
    public String toString() {
        return "SportModeUpdateInfo{" +
                "exerciseSteps=" + steps +
                ", exerciseCalories=" + calories +
                ", exerciseDistance=" + distance +
                ", exerciseMinutes=" + minutes +
                ", exerciseLkHeart=" + lkHeart +
                ", exerciseMode=" + mode +
                '}';
    }
}
