// Stand-in for the GT-1840 glucose meter (a device): a FeliCa card that keeps a mailbox on
// service 0x0009 and speaks the meter's text protocol on it.
package devices.felica;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's FelicaNfcReader writes its frames to the mailbox and reads the answers back:
 * ENQ/ACK/EOT control frames, the header record, R|m| (sequence), R|M| (stored count),
 * R|e| + ssssnnnn| (records oldest first, six 32-byte records a frame), W|D| and W|T| (clock),
 * W|m|3| (deletes the custom screen image) and W|I|0C6B0 + seconds + | (ACK, then C: the meter
 * takes the new image as 128-byte blocks, one a frame, through devices.ImageReceiver).
 */
public class Gt1840Meter extends FelicaCard {
    public static final byte[] IDM = {0x02, (byte) 0xFE, 0x41, 0x70, 0x11, 0x22, 0x33, 0x44};

    final String serial;
    public String clock; // yyyyMMddHHmm
    final List<String> records = new ArrayList<>(); // newest last, 32 ASCII chars each
    final List<String> received = new ArrayList<>(); // text commands written to the meter
    public byte[] image; // the custom screen image it shows, none when null
    private devices.ImageReceiver upload; // while it takes an image

    private List<byte[]> replies = new ArrayList<>();
    private int replyIndex;
    private int counter = 0x10;
    private String lastCommand = "";

    public Gt1840Meter(String serial, String clock) {
        super(IDM, 0xFE00);
        this.serial = serial;
        this.clock = clock;
    }

    /** One 32-byte record: marker, seq (hex), mg/dL low and high byte (hex), mmHHddMMyy, flags (hex), event, detail. */
    public void addRecord(int mgdl, int year, int month, int day, int hour, int minute, int flags) {
        int seq = records.size();
        String r = String.format("A0%04x%02x%02x%02d%02d%02d%02d%02d%02x01%02x", seq, mgdl & 0xFF, mgdl >> 8,
                minute, hour, day, month, year % 100, flags, 0);
        records.add(String.format("%-32s", r).replace(' ', '0'));
    }

    @Override
    protected void write(int service, int[] blocks, byte[] data) {
        onFrame(data);
    }

    /** The mailbox's answer; a reply spanning several frames is read one frame after another. */
    @Override
    protected byte[] read(int service, int[] blocks) {
        byte[] reply = replies.isEmpty() ? new byte[0] : replies.get(replyIndex);
        if (replyIndex < replies.size() - 1) replyIndex++;
        return reply;
    }

    private void onFrame(byte[] f) {
        if (upload != null && f[0] == 0) { // a block (or EOT) of the image
            byte[] answer = upload.take(Arrays.copyOfRange(f, 2, 2 + (f[1] & 0xFF)));
            reply(concat(new byte[]{0, (byte) answer.length}, answer));
            if (upload.image != null) {
                image = upload.image;
                upload = null;
            }
        } else if (f[0] == 16 && f[1] == 4) { // start of communication: meter answers ENQ
            reply(control(0x05));
        } else if ((f[0] & 0xFF) == 0x91) { // end of communication
            reply(control(0x04));
        } else if (f[0] == 0 && f[1] == 1) { // one control byte from the phone
            int c = f[2] & 0xFF;
            if (c == 0x06) reply(header());
            else if (c == 0x92) reply(control(0x04));
            else if (c == 0x05) reply(control(0x06));
        } else if (f[0] == 0) { // one '|'-terminated piece of a text command
            String piece = new String(f, 2, f[1], StandardCharsets.US_ASCII);
            received.add(piece);
            text(piece);
        }
    }

    private void text(String piece) {
        if (piece.equals("R|") || piece.equals("W|")) {
            lastCommand = piece;
            reply(control(0x06));
        } else if (lastCommand.equals("R|") && piece.equals("m|")) {
            reply(payload(counter, "m|" + String.format("%04x", records.size() - 1) + "|"));
        } else if (lastCommand.equals("R|") && piece.equals("M|")) {
            reply(payload(counter, "M|" + String.format("%03d", records.size()) + "|"));
        } else if (lastCommand.equals("R|") && piece.equals("e|")) {
            lastCommand = "e|";
            reply(new byte[]{(byte) counter, 1, 0x06});
        } else if (lastCommand.equals("e|")) {
            int newest = Integer.parseInt(piece.substring(0, 4), 16);
            int count = Integer.parseInt(piece.substring(4, 8), 16);
            List<byte[]> frames = new ArrayList<>();
            for (int i = 0; i < count; i += 6) {
                byte[] frame = new byte[2 + 6 * 32];
                frame[0] = (byte) ++counter;
                frame[1] = (byte) 192;
                for (int k = 0; k < 6 && i + k < count; k++) {
                    byte[] rec = records.get(newest - count + 1 + i + k).getBytes(StandardCharsets.US_ASCII);
                    System.arraycopy(rec, 0, frame, 2 + 32 * k, 32);
                }
                frames.add(frame);
            }
            replies = frames;
            replyIndex = 0;
            lastCommand = "";
        } else if (lastCommand.equals("W|") && (piece.equals("D|") || piece.equals("T|") || piece.equals("I|") || piece.equals("m|"))) {
            lastCommand = piece;
            reply(control(0x06));
        } else if (lastCommand.equals("I|") && piece.startsWith("0C6B0")) { // ready for the image: ACK, then C
            reply(control(0x06));
            replies.add(control(0x43));
            upload = new devices.ImageReceiver();
            lastCommand = "";
        } else if (lastCommand.equals("m|") && piece.equals("3|")) { // delete the image
            image = null;
            reply(control(0x06));
        } else if (lastCommand.equals("D|")) { // W|D|yymmdd|: set the date
            clock = "20" + piece.substring(0, 6) + clock.substring(8);
            reply(control(0x06));
        } else if (lastCommand.equals("T|")) { // W|T|hhmm|: set the time
            clock = clock.substring(0, 8) + piece.substring(0, 4);
            reply(control(0x06));
        } else {
            reply(control(0x06));
        }
    }

    private byte[] header() {
        String h = "H|\\^&|||^GT\\1840^18401-" + serial + "^1.00|||||||||" + clock + "|";
        return payload(0, h);
    }

    private static byte[] control(int c) {
        return new byte[]{0, 1, (byte) c};
    }

    private static byte[] payload(int first, String text) {
        byte[] t = text.getBytes(StandardCharsets.US_ASCII);
        return concat(new byte[]{(byte) first, (byte) t.length}, t);
    }

    private void reply(byte[] r) {
        replies = new ArrayList<>();
        replies.add(r);
        replyIndex = 0;
    }
}
