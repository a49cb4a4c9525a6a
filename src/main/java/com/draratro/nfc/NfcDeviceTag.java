package com.draratro.nfc;

import com.draratro.nfc.err.NfcTagIllegalModeException;
import com.draratro.nfc.err.NfcTagInvalidDataException;
import com.draratro.nfc.err.NfcTagInvalidParamException;
import com.draratro.nfc.err.NfcTagInvalidResponseException;
import com.draratro.nfc.err.NfcTagIoException;
import com.draratro.nfc.err.NfcTagNotConnectedException;
import com.draratro.nfc.err.NfcTagNotSupportedException;
import com.draratro.nfc.err.NfcTagStatusFlag1Exception;
import com.draratro.nfc.util.NfcLog;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A measuring device behind a dynamic tag. The phone writes one command to the device's mailbox
 * (the write service, padded to whole blocks with the byte sum of the command in the last byte,
 * as the pedometer JP700 is addressed) and reads the device's reply from the read service: two
 * length bytes, then the status (0 = done), the device's 5-byte ID, its clock (year - 2000, month
 * 1-12, day, hour, minute, second) and what the command asked for, numbers big-endian. A reply
 * longer than 12 blocks is read 12 blocks at a time.
 *
 * @category NfcTag
 */
public abstract class NfcDeviceTag extends NfcDynamicTag implements DeviceInfo {

    private static final String TAG = "NfcDeviceTag";

    /**
     * Command: the device's ID and clock only.
     */
    protected static final int OP_INFO = 0x01;

    /**
     * Blocks read at one time, the dynamic tag's limit.
     */
    private static final int READ_BLOCKS = 12;

    private byte[] mDeviceId;
    private Calendar mClock;

    protected NfcDeviceTag(final NfcDynamicTag tag) {
        super(tag);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDeviceId() {
        return (mDeviceId != null) ? NfcLog.toHexString(mDeviceId) : null;
    }

    /**
     * The device's clock as its last reply gave it.
     *
     * @return the clock, or null before the first reply
     */
    public Calendar getClock() {
        return mClock;
    }

    /**
     * Reads the device's ID and clock.
     *
     * @param parameters what the device is told with the command
     */
    public void readDeviceInfo(final byte... parameters) throws NfcTagIllegalModeException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagIoException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagStatusFlag1Exception, NfcTagInvalidResponseException {
        byte[] command = new byte[1 + parameters.length];
        command[0] = OP_INFO;
        System.arraycopy(parameters, 0, command, 1, parameters.length);
        exchange(command);
    }

    /**
     * Sends one command and reads the device's reply.
     *
     * @param command the command code, then its parameters
     * @return the reply after the device's ID and clock
     * @throws NfcTagInvalidDataException the device refused the command
     */
    protected ByteBuffer exchange(final byte[] command) throws NfcTagIllegalModeException,
            NfcTagNotConnectedException, NfcTagNotSupportedException, NfcTagIoException, NfcTagInvalidDataException,
            NfcTagInvalidParamException, NfcTagStatusFlag1Exception, NfcTagInvalidResponseException {
        NfcLog.d(TAG, "exchange " + (command[0] & 0xFF));
        byte[] frame = Arrays.copyOf(command, (16 + command.length) / 16 * 16);
        byte checksum = 0;
        for (byte b : command) {
            checksum += b;
        }
        frame[frame.length - 1] = checksum;
        write(frame);

        byte[] reply = read(READ_BLOCKS);
        int length = 2 + (((reply[0] & 0xFF) << 8) | (reply[1] & 0xFF));
        for (int block = READ_BLOCKS; reply.length < length; block += READ_BLOCKS) {
            int[] blocks = new int[Math.min(READ_BLOCKS, (length - reply.length + BLOCK_LEN - 1) / BLOCK_LEN)];
            for (int i = 0; i < blocks.length; i++) {
                blocks[i] = block + i;
            }
            byte[] more = read(blocks);
            reply = Arrays.copyOf(reply, reply.length + more.length);
            System.arraycopy(more, 0, reply, reply.length - more.length, more.length);
        }
        if (length < 14) {
            throw new NfcTagInvalidDataException();
        }

        ByteBuffer in = ByteBuffer.wrap(reply, 2, length - 2);
        if (in.get() != 0) {
            throw new NfcTagInvalidDataException();
        }
        mDeviceId = new byte[5];
        in.get(mDeviceId);
        mClock = getDate(in);
        return in;
    }

    /**
     * Reads a date: year - 2000, month 1-12, day, hour, minute, second.
     */
    protected static Calendar getDate(final ByteBuffer in) {
        Calendar date = Calendar.getInstance();
        date.clear();
        int year = 2000 + (in.get() & 0xFF);
        int month = (in.get() & 0xFF) - 1;
        date.set(year, month, in.get(), in.get(), in.get(), in.get());
        return date;
    }

    /**
     * Writes a date as {@link #getDate(ByteBuffer)} reads it.
     */
    protected static void putDate(final ByteBuffer out, final Calendar date) {
        out.put((byte) (date.get(Calendar.YEAR) - 2000));
        out.put((byte) (date.get(Calendar.MONTH) + 1));
        out.put((byte) date.get(Calendar.DAY_OF_MONTH));
        out.put((byte) date.get(Calendar.HOUR_OF_DAY));
        out.put((byte) date.get(Calendar.MINUTE));
        out.put((byte) date.get(Calendar.SECOND));
    }
}
