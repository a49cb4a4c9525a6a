/*
 * Stand-in for the GT-1830 family USB meter (a device). Reports are framed [checksum][length][data]
 * both ways. It answers the phone's link handshake (ACK -> its prompt lines; 0x92 -> EOT; ENQ -> ACK), "R|" and "W|" with
 * ACK, the settings queries P| S| F| L| K| M| m| with "X|value|" + ACK, "e|" with ACK, and a record
 * request "ssssnnnn|" with the newest records, one report each ("E|" + 24 characters), the last one
 * ending with ACK. Records are given by a test or run through addRecord. It holds a custom screen
 * image, which "W|", "m|", "3|" delete, and which "W|", "I|", "0C6B0" + seconds + "|" replace: the
 * meter then answers C and takes the image as 1K blocks (STX, number, its complement, 1024 bytes,
 * CRC): the header block (file name, size) with ACK C, each data block with ACK, the first EOT
 * with NAK, the second with ACK C, and the empty closing block with ACK.
 */
package usbmeter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FramedGlucoseMeter extends UsbHidMeter {
    public String productCode = "GT-1830";
    public String serialNo = "1234567";
    public final List<String> records = new ArrayList<>(); // oldest first
    public byte[] image; // the custom screen image it shows, none when null
    private String lastCommand = "";
    private devices.ImageReceiver upload; // while it takes an image

    /** One reading: mg/dL, date and time; meal timing code 1..8 (0: none set on the meter). */
    public void addRecord(int mgdl, int year, int month, int day, int hour, int minute, int timing) {
        records.add(String.format("%04X%02X%02X%02d%02d%02d%02d%02d00%d000", records.size() + 1, mgdl & 0xFF, mgdl >> 8,
                minute, hour, day, month, year % 100, timing));
    }

    @Override
    public void receive(byte[] report) {
        byte[] data = slice(report, 2, report[1] & 0xFF);
        if (upload != null) {
            byte[] answer = upload.take(data);
            if (answer != null) reply(answer);
            if (upload.image != null) {
                image = upload.image;
                upload = null;
            }
            return;
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int first = data.length > 0 ? data[0] & 0xFF : -1;
        if (data.length == 1) {
            if (first == 0x92) reply(new byte[]{4});        // EOT: the meter is ready
            else if (first == 5) reply(new byte[]{6});      // ENQ -> ACK
            else if (first == 0x91) reply(new byte[]{4});   // release
            else if (first == 6) {                          // ACK opens the link: the prompt lines
                StringBuilder line = new StringBuilder();
                while (line.length() < 62) line.append(productCode).append(' ');
                reply(ascii(line.substring(0, 62)));
                reply(ascii("\r\n"));
            }
            return;
        }
        String previous = lastCommand;
        lastCommand = text;
        if (text.equals("R|") || text.equals("W|") || text.equals("e|") || text.equals("I|")) {
            reply(new byte[]{6});
        } else if (text.equals("m|") && previous.equals("W|")) {
            reply(new byte[]{6});                          // write: the screen image
        } else if (text.startsWith("0C6B0") && previous.equals("I|")) {
            reply(new byte[]{6});                          // ready for the image
            reply(new byte[]{0x43});
            upload = new devices.ImageReceiver();
        } else if (text.equals("3|") && previous.equals("m|")) {
            image = null;                                  // delete it
            reply(new byte[]{6});
        } else if (text.length() == 2 && text.charAt(1) == '|') {
            reply(withAck("" + text.charAt(0) + "|" + setting(text.charAt(0)) + "|"));
        } else if (text.matches("[0-9A-F]{8}\\|")) {
            int count = Integer.parseInt(text.substring(4, 8), 16);
            for (int i = records.size() - count; i < records.size(); i++) {
                byte[] record = ("E|" + records.get(i)).getBytes(StandardCharsets.ISO_8859_1);
                reply(i == records.size() - 1 ? withAck(record) : record);
            }
        } else {
            reply(new byte[]{6});
        }
    }

    private String setting(char query) {
        switch (query) {
            case 'P': return productCode;
            case 'S': return serialNo;
            case 'F': return "0060110160220010000000000";  // meal time zones
            case 'L': return "250";
            case 'K': return "070";
            case 'M': return String.format("%03d", records.size());
            case 'm': return String.format("%04X", records.size());
            default: return "";
        }
    }

    private byte[] withAck(String text) {
        return withAck(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static byte[] withAck(byte[] data) {
        byte[] out = java.util.Arrays.copyOf(data, data.length + 1);
        out[data.length] = 6;
        return out;
    }

    private void reply(byte[] data) {
        byte[] report = new byte[64];
        report[1] = (byte) data.length;
        System.arraycopy(data, 0, report, 2, data.length);
        send(report);
    }
}
