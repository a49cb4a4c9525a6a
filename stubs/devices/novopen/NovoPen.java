// Stand-in for the NovoPen insulin pen (a device): an NFC Forum Type 4 tag that carries IEEE
// 11073-20601 messages in an NDEF "PHD" file (PHDC), answering the phone's APDUs from the doses a
// test or run gives it.
package devices.novopen;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each session (the application selected) starts with the pen's association request in its NDEF file. Whenever the phone writes one of its
 * messages to the file, the pen puts its answer there: the configuration report for the
 * association response, an empty message for the confirmation, the MDS attributes for a GET,
 * the segment information or transfer answer for an action, then the dose log, newest dose
 * first, a few doses a segment data report, until the phone aborts.
 */
public class NovoPen {

    private static final byte[] APP_ID = {(byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01};
    private static final int CC_FILE = 0xE103;
    private static final int NDEF_FILE = 0xE104;
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final byte[] NOT_FOUND = {0x6A, (byte) 0x82};
    private static final byte[] EMPTY_NDEF = {0x00, 0x03, (byte) 0xD0, 0x00, 0x00};
    private static final int DOSES_A_SEGMENT = 4;

    private final byte[] systemId;
    private final String firmware;
    /** Seconds since the pen's clock started. */
    private final int rtc;
    private final List<int[]> doses = new ArrayList<>();
    private int selected;
    private byte[] file;

    /**
     * @param extensionId the pen's own 30-bit number (its serial number)
     * @param firmware its software revision, e.g. "01.08.01"
     * @param rtc seconds since its clock started
     */
    public NovoPen(int extensionId, String firmware, int rtc) {
        // Company code 5221 (3 bytes), product code 1 (10 bits), then the extension id.
        systemId = new byte[] {0x00, 0x14, 0x65, 0x00, (byte) (0x40 | ((extensionId >> 24) & 0x3F)),
            (byte) (extensionId >> 16), (byte) (extensionId >> 8), (byte) extensionId};
        this.firmware = firmware;
        this.rtc = rtc;
    }

    /** One dose, newest first: when (seconds of the pen's clock), units in tenths, pen status bits. */
    public void addDose(int seconds, int tenthUnits, int penStatus) {
        doses.add(new int[] {seconds, tenthUnits, penStatus});
    }

    /** The tag's UID, which tells the phone a pen is touched. */
    public byte[] tagId() {
        return new byte[] {0x3F, 0x10, 0x00, 0x02, systemId[5], systemId[6], systemId[7]};
    }

    public byte[] transceive(byte[] apdu) {
        int ins = apdu[1] & 0xFF;
        int offset = ((apdu[2] & 0xFF) << 8) | (apdu[3] & 0xFF);
        if (ins == 0xA4) { // SELECT: the application by name, which starts a new session, or a file by id
            if (apdu[2] == 0x04) {
                file = withLength(message(0, associationRequest()));
                return Arrays.equals(Arrays.copyOfRange(apdu, 5, 5 + apdu[4]), APP_ID) ? OK : NOT_FOUND;
            }
            selected = ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
            return selected == CC_FILE || selected == NDEF_FILE ? OK : NOT_FOUND;
        }
        if (ins == 0xB0) { // READ BINARY: offset in P1 P2, length in Le
            byte[] content = selected == CC_FILE ? capabilityContainer() : file;
            int length = apdu[apdu.length - 1] & 0xFF;
            return concat(Arrays.copyOfRange(content, offset, Math.min(content.length, offset + length)), OK);
        }
        if (ins == 0xD6 && selected == NDEF_FILE) { // UPDATE BINARY: the phone's message
            byte[] data = Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF));
            file = Arrays.equals(data, EMPTY_NDEF) ? data : answer(Arrays.copyOfRange(data, 2, data.length));
            return OK;
        }
        return NOT_FOUND;
    }

    /** CC length, mapping version, MLe, MLc, then the NDEF file control TLV. */
    private static byte[] capabilityContainer() {
        return new byte[] {0x00, 0x0F, 0x20, 0x00, (byte) 0xFF, 0x00, (byte) 0xFF, 0x04, 0x06,
            (byte) 0xE1, 0x04, 0x04, 0x00, 0x00, 0x00};
    }

    /** The pen's answer to the phone's NDEF message, as the file's content. */
    private byte[] answer(byte[] ndef) {
        int count = 0x80 | (((ndef[6] & 0x0F) + 1) & 0x0F);
        ByteBuffer apdu = ByteBuffer.wrap(ndef, 7, ndef.length - 7).slice();
        if (!apdu.hasRemaining()) {
            return withLength(message(count, segment(0)));
        }
        int choice = apdu.getShort(0) & 0xFFFF;
        if (choice == 0xE300) { // association response
            return withLength(message(count, configurationReport()));
        }
        int invokeId = apdu.getShort(6) & 0xFFFF;
        int dataChoice = apdu.getShort(8) & 0xFFFF;
        if (dataChoice == 0x0103) { // GET of the MDS attributes
            return withLength(message(count, mdsAttributes(invokeId)));
        }
        if (dataChoice == 0x0107) { // confirmed action: segment information or transfer
            int action = apdu.getShort(14) & 0xFFFF;
            return withLength(message(count, action == 0x0C0D ? segmentInfo(invokeId) : transferStarted(invokeId)));
        }
        int eventType = apdu.getShort(18) & 0xFFFF;
        if (eventType == 0x0D21 && (apdu.get(33) & 0xFF) == 0x80) { // segment confirmed: the next one
            int next = (apdu.getShort(26) & 0xFFFF) + (apdu.getShort(30) & 0xFFFF);
            return withLength(message(count, segment(next)));
        }
        if (eventType == 0x0D21) { // aborted
            return EMPTY_NDEF;
        }
        return withLength(message(count, new byte[0])); // configuration confirmed
    }

    private byte[] associationRequest() {
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        write(info, 0x80000000, 4); // protocol version
        write(info, 0xA000, 2); // encoding rules
        write(info, 0x80000000, 4); // nomenclature version
        write(info, 0, 4); // functional units
        write(info, 0x00800000, 4); // system type: agent
        write(info, 8, 2);
        info.write(systemId, 0, 8);
        write(info, 0x4000, 2); // dev-config-id
        write(info, 0x00010100, 4); // data request mode capabilities
        write(info, 0, 4); // option list
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        write(body, 0x80000000, 4); // association version
        write(body, 1, 2);
        write(body, info.size() + 4, 2);
        write(body, 20601, 2); // data protocol id
        write(body, info.size(), 2);
        body.write(info.toByteArray(), 0, info.size());
        return apdu(0xE200, body.toByteArray());
    }

    private byte[] configurationReport() {
        byte[] pmStore = object(61, 1,
                attribute(2387, 0, 2), attribute(2637, 0, 2), attribute(2385, 1, 2),
                attribute(2369, 800, 4), attribute(2371, 0, 2), attribute(2372, doses.size(), 4),
                attribute(2647, text("Doses")));
        byte[] metric = object(6, 2, attribute(2454, 5472, 2));
        ByteArrayOutputStream event = new ByteArrayOutputStream();
        write(event, 0x4000, 2); // config report id
        write(event, 2, 2);
        write(event, pmStore.length + metric.length, 2);
        event.write(pmStore, 0, pmStore.length);
        event.write(metric, 0, metric.length);
        return eventReport(0, 0x0101, 0, 0x0D1C, event.toByteArray());
    }

    private byte[] mdsAttributes(int invokeId) {
        byte[] model = concat(text("Novo Nordisk"), text("NovoPen 6"));
        ByteArrayOutputStream spec = new ByteArrayOutputStream();
        String[] entries = {serial(), "1", "1.0", firmware};
        write(spec, entries.length, 2);
        int length = 0;
        for (String e : entries) length += 6 + e.length();
        write(spec, length, 2);
        for (int i = 0; i < entries.length; i++) {
            write(spec, i + 1, 2);
            write(spec, 0, 2);
            write(spec, entries[i].length(), 2);
            spec.write(entries[i].getBytes(StandardCharsets.US_ASCII), 0, entries[i].length());
        }
        byte[] attributes = concat(attribute(2344, model), attribute(2349, spec.toByteArray()), attribute(2447, rtc, 4));
        ByteArrayOutputStream get = new ByteArrayOutputStream();
        write(get, 0, 2); // MDS handle
        write(get, 3, 2);
        write(get, attributes.length, 2);
        get.write(attributes, 0, attributes.length);
        return data(invokeId, 0x0203, get.toByteArray());
    }

    private byte[] segmentInfo(int invokeId) {
        byte[] attributes = concat(attribute(2338, 0, 2), attribute(2427, doses.size(), 4));
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        write(info, 1, 2); // one segment
        write(info, attributes.length + 6, 2);
        write(info, 0, 2); // its instance number
        write(info, 2, 2);
        write(info, attributes.length, 2);
        info.write(attributes, 0, attributes.length);
        return action(invokeId, 0x0C0D, info.toByteArray());
    }

    private byte[] transferStarted(int invokeId) {
        return action(invokeId, 0x0C1C, new byte[] {0, 0, 0, 0}); // segment 0, success
    }

    /** A segment data report with the doses from this index on. */
    private byte[] segment(int index) {
        int count = Math.max(0, Math.min(DOSES_A_SEGMENT, doses.size() - index));
        ByteBuffer entries = ByteBuffer.allocate(12 * count);
        for (int i = index; i < index + count; i++) {
            int[] d = doses.get(i);
            entries.putInt(d[0]).put((byte) 0xFF).put((byte) 0x00).putShort((short) d[1]).putShort((short) 0)
                    .putShort((short) d[2]);
        }
        ByteBuffer info = ByteBuffer.allocate(16 + entries.capacity());
        info.putShort((short) 0).putShort((short) 0).putShort((short) index).putShort((short) 0)
                .putShort((short) count).putShort((short) (index == 0 ? 0x8000 : 0))
                .putShort((short) entries.capacity()).put(entries.array());
        return eventReport(index + 1, 0x0101, 1, 0x0D21, Arrays.copyOf(info.array(), info.position()));
    }

    private String serial() {
        return String.valueOf(((systemId[4] & 0x3F) << 24) | ((systemId[5] & 0xFF) << 16)
                | ((systemId[6] & 0xFF) << 8) | (systemId[7] & 0xFF));
    }

    private static byte[] eventReport(int invokeId, int choice, int handle, int eventType, byte[] info) {
        ByteBuffer report = ByteBuffer.allocate(10 + info.length);
        report.putShort((short) handle).putInt(-1).putShort((short) eventType).putShort((short) info.length).put(info);
        return data(invokeId, choice, report.array());
    }

    private static byte[] action(int invokeId, int actionType, byte[] args) {
        ByteBuffer result = ByteBuffer.allocate(6 + args.length);
        result.putShort((short) 1).putShort((short) actionType).putShort((short) args.length).put(args);
        return data(invokeId, 0x0207, result.array());
    }

    /** A presentation APDU: octet string length, invoke id, data choice and its length. */
    private static byte[] data(int invokeId, int choice, byte[] content) {
        ByteBuffer prst = ByteBuffer.allocate(8 + content.length);
        prst.putShort((short) (6 + content.length)).putShort((short) invokeId).putShort((short) choice)
                .putShort((short) content.length).put(content);
        return apdu(0xE700, prst.array());
    }

    private static byte[] apdu(int choice, byte[] body) {
        return concat(new byte[] {(byte) (choice >> 8), (byte) choice, (byte) (body.length >> 8), (byte) body.length}, body);
    }

    /** An NDEF record of type "PHD": the PHD header (message counter), then the APDU. */
    private static byte[] message(int counter, byte[] apdu) {
        return concat(new byte[] {(byte) 0xD1, 0x03, (byte) (apdu.length + 1), 'P', 'H', 'D', (byte) counter}, apdu);
    }

    private static byte[] withLength(byte[] ndef) {
        return concat(new byte[] {(byte) (ndef.length >> 8), (byte) ndef.length}, ndef);
    }

    private static byte[] object(int objectClass, int handle, byte[]... attributes) {
        byte[] all = concat(attributes);
        ByteBuffer object = ByteBuffer.allocate(8 + all.length);
        object.putShort((short) objectClass).putShort((short) handle).putShort((short) attributes.length)
                .putShort((short) all.length).put(all);
        return object.array();
    }

    private static byte[] attribute(int id, int value, int size) {
        return attribute(id, Arrays.copyOfRange(ByteBuffer.allocate(4).putInt(value).array(), 4 - size, 4));
    }

    private static byte[] attribute(int id, byte[] value) {
        return concat(new byte[] {(byte) (id >> 8), (byte) id, (byte) (value.length >> 8), (byte) value.length}, value);
    }

    private static byte[] text(String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        return concat(new byte[] {(byte) (b.length >> 8), (byte) b.length}, b);
    }

    private static void write(ByteArrayOutputStream out, int value, int size) {
        for (int i = size - 1; i >= 0; i--) out.write(value >> (8 * i));
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
