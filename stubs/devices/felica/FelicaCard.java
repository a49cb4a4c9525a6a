// Stand-in base for FeliCa devices (hosts the app reads over NFC-F): answers Polling for its
// system codes and Read/Write Without Encryption frames as a card does; each device keeps what
// its services hold.
package devices.felica;

import java.io.IOException;
import java.util.Arrays;

public abstract class FelicaCard {

    private final byte[] idm;
    private final int[] systemCodes;

    protected FelicaCard(byte[] idm, int... systemCodes) {
        this.idm = idm;
        this.systemCodes = systemCodes;
    }

    public byte[] getIdm() {
        return idm;
    }

    /**
     * The card's answer to one FeliCa frame (length, command code, ...). A card stays silent,
     * which the phone sees as an IOException, when polled for a system code it does not have.
     */
    public byte[] transceive(byte[] frame) throws IOException {
        switch (frame[1]) {
            case 0x00: { // Polling: system code, request code, time slot
                int systemCode = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
                if (systemCode != 0xFFFF && Arrays.stream(systemCodes).noneMatch(c -> c == systemCode)) {
                    throw new IOException("no card answers system code " + Integer.toHexString(systemCode));
                }
                return concat(new byte[] {18, 0x01}, idm, new byte[8]);
            }
            case 0x06: { // Read Without Encryption: IDm, services, blocks
                int service = service(frame);
                int[] blocks = blocks(frame);
                byte[] data = Arrays.copyOf(read(service, blocks), 16 * blocks.length);
                return concat(new byte[] {(byte) (13 + data.length), 0x07}, idm,
                        new byte[] {0, 0, (byte) blocks.length}, data);
            }
            case 0x08: { // Write Without Encryption: IDm, services, blocks, then the data
                int service = service(frame);
                int[] blocks = blocks(frame);
                write(service, blocks, Arrays.copyOfRange(frame, frame.length - 16 * blocks.length, frame.length));
                return concat(new byte[] {12, 0x09}, idm, new byte[] {0, 0});
            }
            default:
                throw new IOException("command " + frame[1]);
        }
    }

    private static int service(byte[] frame) {
        return (frame[11] & 0xFF) | ((frame[12] & 0xFF) << 8);
    }

    /** The block list after the services: 2-byte elements (0x80, block) or 3-byte ones. */
    private static int[] blocks(byte[] frame) {
        int pos = 11 + 2 * frame[10];
        int[] blocks = new int[frame[pos++]];
        for (int i = 0; i < blocks.length; i++) {
            if ((frame[pos] & 0x80) != 0) {
                blocks[i] = frame[pos + 1] & 0xFF;
                pos += 2;
            } else {
                blocks[i] = (frame[pos + 1] & 0xFF) | ((frame[pos + 2] & 0xFF) << 8);
                pos += 3;
            }
        }
        return blocks;
    }

    /** What the service holds in these blocks, 16 bytes a block (shorter is padded with zeros). */
    protected abstract byte[] read(int service, int[] blocks);

    /** The phone wrote these blocks of the service. */
    protected abstract void write(int service, int[] blocks, byte[] data);

    protected static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] out = new byte[n];
        int pos = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, pos, p.length);
            pos += p.length;
        }
        return out;
    }
}
