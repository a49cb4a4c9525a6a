package device.protocol;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import util.IntArrayText;

/** The band's detail record (SDK type 2, data type 100, sub type 1). */
public class DetailFrameTest {

    @Test
    public void aPackedByteWithAHighNibbleOfEightOrMoreGivesBothNibbles() {
        byte[] frame = new byte[23];
        frame[12] = 0x04; // type: only the bit 2 segment follows
        frame[13 + 8] = (byte) 0x93;

        String json = IntArrayText.toText(new DetailFrame().parse(2, frame));

        assertTrue(json, json.contains("\"pressure\":9,") && json.contains("\"count\":3,"));
    }
}
