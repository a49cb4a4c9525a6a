/*
 * Decodes one raw record byte array at fixed offsets into a ParsedRecord, wraps it in a
 * RecordDecoder result carrying the record number as its value, and returns that result's text
 * form.
 */
package app.decode;

import java.util.Arrays;

import app.record.ParsedRecord;
import record.ResultRecord;
import util.ByteCodec;
import util.IntArrayText;

public class RecordDecoder extends ResultRecord {
    private ParsedRecord record;

    public void setRecord(ParsedRecord rec) {
        this.record = rec;
    }

    public static String decode(byte[] recBytes) {
        RecordDecoder out = new RecordDecoder();
        ParsedRecord recMeta = new ParsedRecord();
        // Record number is bytes 4-5; bytes 6, 7, 8 and 9 hold year, month, day and mode.
        int recordNumber = ByteCodec.bytesToInt(Arrays.copyOfRange(recBytes, 4, 6));
        // Year is stored as an offset from 2000 and month and day count from zero, so raw bytes
        // 24, 2, 4 give 2024, 3, 5.
        int recYear = ByteCodec.byteToInt(recBytes[6]) + 2000;
        int recMonth = ByteCodec.byteToInt(recBytes[7]) + 1;
        int recDay = ByteCodec.byteToInt(recBytes[8]) + 1;
        int recMode = ByteCodec.byteToInt(recBytes[9]);
        int recHour = ByteCodec.bytesToInt(Arrays.copyOfRange(recBytes, 10, 12));
        int recMinute = ByteCodec.bytesToInt(Arrays.copyOfRange(recBytes, 12, 14));
        // Stored in tenths, so raw 125 gives 12.5.
        float recMinutes = ByteCodec.bytesToInt(Arrays.copyOfRange(recBytes, 16, 18)) * 0.1f;
        recMeta.setYear(recYear);
        recMeta.setMonth(recMonth);
        recMeta.setDay(recDay);
        recMeta.setHour(recHour);
        recMeta.setMinute(recMinute);
        recMeta.setTotalMinutes(recMinutes);
        recMeta.setRecordNumber(recordNumber);
        recMeta.setMode(recMode);
        out.setValue(recordNumber);
        // a date of all 0xFF bytes marks an unused record
        if (recYear - 2000 == 255 && recMonth - 1 == 255 && recDay - 1 == 255) {
            out.setValid(true);
        }
        // Modes 1 and 7 read bytes 18-19 as the mode value and 20-21 as rpm; any other mode reads
        // 18-19 as the extra value.
        if (recMode != 1 && recMode != 7) {
            recMeta.setBaseValue(ByteCodec.bytesToInt(Arrays.copyOfRange(recBytes, 14, 16)));
            recMeta.setExtraValue(ByteCodec.bytesToInt(Arrays.copyOfRange(recBytes, 18, 20)));
        } else {
            recMeta.setModeValue(ByteCodec.bytesToInt(Arrays.copyOfRange(recBytes, 18, 20)));
            float recRpm = ByteCodec.bytesToInt(Arrays.copyOfRange(recBytes, 20, 22)) * 0.1f;
            // Rounding to one decimal drops float noise from the 0.1f scaling, so raw 123 yields
            // 12.3.
            recMeta.setRpm(Math.round(10.0f * recRpm) / 10.0f);
            recMeta.setBaseValue(ByteCodec.bytesToInt(Arrays.copyOfRange(recBytes, 14, 16)));
        }
        out.setIndex(2);
        out.setRecord(recMeta);
        return IntArrayText.toText(out);
    }
}
