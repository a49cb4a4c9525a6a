/*
 * Stand-in for the GT-7120 family USB meter (a device), which speaks plain text in unframed reports:
 * ENQ -> its product code, "COMMAND" -> ACK, R000|..R002| -> settings, R003| -> serial number,
 * R100| -> record count, R102nnn| -> record nnn (value, yyMMddHHmm, flags) or NAK past the last.
 * Readings are given by a test or run through addRecord.
 */
package usbmeter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TextGlucoseMeter extends UsbHidMeter {
    public String productCode = "GT-7120";
    public String serialNo = "7654321";
    public final List<String> records = new ArrayList<>();

    public void addRecord(int mgdl, int year, int month, int day, int hour, int minute) {
        records.add(String.format("%04d%02d%02d%02d%02d%02d00", mgdl, year % 100, month, day, hour, minute));
    }

    @Override
    public void receive(byte[] report) {
        int end = 0;
        while (end < report.length && report[end] != 0) end++;
        String text = new String(report, 0, end, StandardCharsets.ISO_8859_1);
        if (text.equals("\u0005")) {
            reply(productCode + "01\r");
        } else if (text.equals("COMMAND")) {
            send(new byte[]{6});
        } else if (text.equals("R000|") || text.equals("R001|")) {
            reply("0\r");
        } else if (text.equals("R002|")) {
            reply("0001\r");
        } else if (text.equals("R003|")) {
            reply(serialNo + "\r");
        } else if (text.equals("R100|")) {
            reply(String.format("%03d\r", records.size()));
        } else if (text.startsWith("R102")) {
            int index = Integer.parseInt(text.substring(4, 7));
            if (index < records.size()) reply(records.get(index) + "\r");
            else send(new byte[]{0x15});
        }
    }

    private void reply(String text) {
        send(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
