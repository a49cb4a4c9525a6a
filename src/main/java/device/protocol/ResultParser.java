/*
 * Decodes result frames into one shared ScheduleItem and returns it as text through
 * IntArrayText.toText. A frame whose byte 2 is -127 goes to parseVersion, which reads a UTF-8
 * label and three trailing bytes. Any other frame may carry eight bytes for the bounds. The same
 * ScheduleItem is reused across calls, so fields that are not overwritten keep values from earlier
 * frames.
 */
package device.protocol;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import util.ByteCodec;
import util.IntArrayText;

public class ResultParser {

    private ScheduleItem state;

    private static ResultParser instance;

    public synchronized static ResultParser getInstance() {
        if (instance == null) {
            instance = new ResultParser();
        }
        return instance;
    }

    private ResultParser() {
        this.state = new ScheduleItem();
    }

    public String parse(byte[] data) {
        if (data[2] == -127) {
            this.parseVersion(data);
            // setBottom records which branch ran: 1 after a version frame and 0 otherwise.
            this.state.setBottom(1);
        } else {
            this.state.setBottom(0);
            // A frame shorter than 12 bytes skips setBounds, so the bounds from an earlier frame
            // stay in place.
            if (data.length >= 12) {
                ScheduleItem.Bounds frameItem = new ScheduleItem.Bounds();
                frameItem.setMarginLeft(ByteCodec.byteToInt(data[4]));
                frameItem.setMarginTop(ByteCodec.byteToInt(data[5]));
                frameItem.setMarginRight(ByteCodec.byteToInt(data[6]));
                frameItem.setMarginBottom(ByteCodec.byteToInt(data[7]));
                frameItem.setPaddingLeft(ByteCodec.byteToInt(data[8]));
                frameItem.setPaddingTop(ByteCodec.byteToInt(data[9]));
                frameItem.setPaddingRight(ByteCodec.byteToInt(data[10]));
                frameItem.setPaddingBottom(ByteCodec.byteToInt(data[11]));
                this.state.setBounds(frameItem);
            }
        }
        return IntArrayText.toText(this.state);
    }

    public void parseVersion(byte[] data) {
        try {
            // Clearing bounds first means a version frame never reports bounds left over from an
            // earlier frame.
            this.state.setBounds(null);
            int codeLen = ByteCodec.bytesToInt(Arrays.copyOfRange(data, 4, 5));
            // Byte 4 gives the label length. If that length runs past the frame, copyOfRange pads
            // with zero bytes, so the label gains NUL characters instead of failing.
            byte[] codeData = Arrays.copyOfRange(data, 5, 5 + codeLen);
            String label = new String(codeData, "utf-8");
            this.state.setLabel(label);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A frame under 18 bytes keeps top, right and left from earlier calls, while the label has
        // already been updated.
        if (data.length < 18) {
            return;
        }
        this.state.setTop(ByteCodec.byteToInt(data[16]));
        this.state.setRight(ByteCodec.byteToInt(data[17]));
        this.state.setLeft(ByteCodec.byteToInt(data[15]));
    }
}
