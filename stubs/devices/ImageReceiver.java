/*
 * Shared piece of the meter stand-ins (devices) that take a custom screen image after answering
 * 'C': the meter's end of the block transfer. Blocks are SOH + 128 bytes or STX + 1024 bytes (after
 * the block number and its complement, before the CRC): the header block (file name, NUL, size) is
 * answered ACK C, each data block ACK, the first EOT NAK, the second ACK C, and the empty closing
 * block ACK, after which image holds the bytes the header announced.
 */
package devices;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ImageReceiver {
    public byte[] image; // the image taken, null until the closing block is in
    private final ByteArrayOutputStream block = new ByteArrayOutputStream(); // the block being received
    private ByteArrayOutputStream received;
    private int imageSize;
    private int eots;

    /** Takes the bytes of one report or frame; returns the meter's answer, or null while a block is still coming. */
    public byte[] take(byte[] data) {
        if (data.length == 1 && data[0] == 4 && block.size() == 0) {   // EOT: NAK first, then ACK C
            return ++eots == 1 ? new byte[]{0x15} : new byte[]{6, 0x43};
        }
        block.write(data, 0, data.length);
        byte[] b = block.toByteArray();
        int size = b[0] == 2 ? 1024 : 128;
        if (b.length < size + 5) return null;
        block.reset();
        byte[] payload = Arrays.copyOfRange(b, 3, 3 + size);
        if (received == null) {                                        // header: name, NUL, size
            int end = 0;
            while (payload[end] != 0) end++;
            int start = end + 1, stop = start;
            while (payload[stop] >= '0' && payload[stop] <= '9') stop++;
            imageSize = Integer.parseInt(new String(payload, start, stop - start, StandardCharsets.ISO_8859_1));
            received = new ByteArrayOutputStream();
            return new byte[]{6, 0x43};
        } else if (eots == 2) {                                        // closing block: the image is in
            image = Arrays.copyOf(received.toByteArray(), imageSize);
        } else {
            received.write(payload, 0, payload.length);
        }
        return new byte[]{6};
    }
}
