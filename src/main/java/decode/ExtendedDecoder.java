package decode;

import app.walk.WalkDayData;
import util.IntArrayText;

/**
 * The band's detail walk data (command 0x89, kind 1): one day record whose values are the steps
 * of each minute from 00:00, handed on as app.walk.WalkDayData.
 */
public class ExtendedDecoder {

    private static final DecodeBuffer buffer = new DecodeBuffer();

    public static void feed(byte[] fragment) {
        buffer.append(fragment);
    }

    public static String getResult() {
        DecodeBuffer.DayValues record = buffer.getDayValues();
        WalkDayData walk = new WalkDayData();
        walk.year = record.year;
        walk.month = record.month;
        walk.day = record.day;
        walk.minuteSteps = record.values;
        return IntArrayText.toText(walk);
    }
}
