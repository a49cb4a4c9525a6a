/*
 * Builds protobuf messages by hand with CodedOutputStream, field number by field number, embedding
 * each inner message as a length-delimited byte array. The innermost message is written first
 * because the outer one needs its finished bytes. Each test then checks the JSON text
 * PacketDecoder returns, or the getters of a parsed StatusReport.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.CodedOutputStream;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.proto.StatusReport;
import util.IntArrayText;

/** The band's protobuf history packets (SDK types 4 and 5), read through app.proto by field number. */
public class PacketDecoderTest {

    /**
     * Lets each test write a message's fields inline as a lambda.
     */
    private interface Fields {
        void write(CodedOutputStream out) throws IOException;
    }

    private static byte[] message(Fields fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        fields.write(out);
        // CodedOutputStream buffers its writes, so without this flush the returned array could be
        // short or empty.
        out.flush();
        return bytes.toByteArray();
    }

    @Test
    public void anRriHistoryPacketGivesItsIntervalsSequenceAndCases() throws IOException {
        byte[] start = message(out -> out.writeInt32(1, 1700000000));
        byte[] header = message(out -> out.writeByteArray(1, start));
        byte[] rri = message(out -> {
            out.writeByteArray(1, header);
            // Wire type 2 makes field 2 a packed repeated field, so its length prefix must equal
            // the varints' total size: 800 and 810 take two bytes each, giving 4.
            out.writeTag(2, 2); // packed intervals
            out.writeUInt32NoTag(CodedOutputStream.computeInt32SizeNoTag(800) + CodedOutputStream.computeInt32SizeNoTag(810));
            out.writeInt32NoTag(800);
            out.writeInt32NoTag(810);
        });
        byte[] packet = message(out -> {
            out.writeInt32(1, 7);
            out.writeInt32(15, 99); // a field this phone does not know is skipped
            out.writeByteArray(7, rri);
        });
        byte[] wrapper = message(out -> {
            // Field 1 holds the packet's type, 4 here, and field 4 carries the packet itself.
            out.writeEnum(1, 4);
            out.writeByteArray(4, packet);
        });

        String json = PacketDecoder.decodeHistory(wrapper);

        assertTrue(json, json.contains("\"rawData\":[800,810]"));
        assertTrue(json, json.contains("\"seq\":7"));
        // The packet's value 7 must show both as seq and as dataType, and the wrapper's type 4 as
        // dataCase.
        assertTrue(json, json.contains("\"dataType\":7") && json.contains("\"dataCase\":4"));
        // Tag 0x0A opens field 1 with a length of 5, but only one byte follows, so the decoder
        // must give null.
        assertNull(PacketDecoder.decodeHistory(new byte[]{0x0A, 0x05, 0x01}));
        // A lone 0xFF is a tag whose continuation bit promises more bytes that never come.
        assertEquals("", PacketDecoder.decodeSimple(new byte[]{(byte) 0xFF}));
    }

    @Test
    public void anUpdateDescriptionWithOnlyItsSecondSegmentKeepsThatSegment() throws IOException {
        byte[] detail = message(out -> out.writeString(2, "band.bin"));
        byte[] segment = message(out -> out.writeByteArray(3, detail));
        // Only field 3 of the description is written, so the result must hold exactly one object:
        // no "},{" between entries.
        byte[] desc = message(out -> out.writeByteArray(3, segment));

        String json = PacketDecoder.decodeSession(message(out -> out.writeByteArray(4, desc)));

        assertTrue(json, json.startsWith("[{") && json.contains("\"fileName\":\"band.bin\"") && !json.contains("},{"));
    }

    @Test
    public void theSettingsAutoSwitchReachesTheResult() throws IOException {
        // Only field 1 is set; callEnabled must fall back to false when its field is absent.
        String json = PacketDecoder.decodeStatus(message(out -> out.writeBool(1, true)));

        assertTrue(json, json.contains("\"autoEnabled\":true") && json.contains("\"callEnabled\":false"));
    }

    @Test
    public void aRealtimePacketWithTheMotionTimeOnlyGivesTheTime() throws IOException {
        byte[] seconds = message(out -> out.writeInt32(1, 95));
        byte[] rtData = message(out -> out.writeByteArray(1, seconds));

        // decodeRealtime returns an object rather than text, so it is serialised here for the
        // assertions.
        String json = IntArrayText.toText(PacketDecoder.decodeRealtime(message(out -> out.writeByteArray(1, rtData))));

        // The time flag must be true because its message is present, and key false because its
        // message was never written.
        assertTrue(json, json.contains("\"time\":true") && json.contains("\"seconds\":95") && json.contains("\"key\":false"));
    }

    @Test
    public void aStatusReportGivesItsNestedRequestCodeAndSwitch() throws IOException {
        byte[] request = message(out -> {
            out.writeString(2, "sync");
            out.writeInt32(3, 4);
        });
        // The generated parser reads the nested request message back through the report's getters.
        StatusReport report = StatusReport.PARSER.parseFrom(message(out -> {
            out.writeByteArray(1, request);
            out.writeInt32(2, 7);
            out.writeBool(3, true);
        }));

        assertEquals("sync", report.getRequest().getName());
        assertEquals(4, report.getRequest().getCount());
        assertEquals(7, report.getCode());
        assertTrue(report.isEnabled());
    }
}
