/*
 * Models one pen reading as an immutable value. fromByteArray decodes the eight-byte system id
 * into company code, product code, a base32 extension id and a 64-bit uid. Every later change,
 * such as attaching a configuration and clock start or a parsed dose log, goes through a set
 * method that copies all fields into a new instance. The session builds a pen from the id, checks
 * isNovoPenSystemId, calls setNovoPenConfiguration, and later calls setDoseLog and
 * setDoseLogErrorDose on the result.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc;

import com.pelbera.digitalhealth.novopen.sdk.DoseLog;
import com.pelbera.digitalhealth.novopen.sdk.DoseLogSize;
import com.pelbera.digitalhealth.novopen.sdk.NovoPen;
import com.pelbera.digitalhealth.novopen.sdk.NovoPenConfiguration;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * The NovoPenNfc implements a NovoPen. It represents the state of the system at the exact time where the NovoPenNfc
 * was instantiated - changes of pen data are reflected by creating a new object instance.
 * In principle, multiple instances of NovoPenNfc can be created for a given pen.
 *
 * Obtain instances of NovoPenNfc through {@link NovoPenSession#associate(com.pelbera.digitalhealth.novopen.sdk.TimeNowProvider, NovoPenSessionCallback)}.
 */
public class NovoPenNfc implements NovoPen {

    public static final long serialVersionUID = 3L;

    /**
     * The same eight system id bytes read as a big-endian long; getSystemId and getUid both return
     * it.
     */
    private final long uid;
    private final ByteArray systemIdByteArray;
    private final int companyCode;
    private final int productCode;
    private final String extensionId;
    private final Date lastInternalClockStart;
    private final NovoPenConfiguration novoPenConfiguration;
    private final DoseLogNfc doseLog;
    /**
     * Null until setDoseLogErrorDose is called; equals ignores it, as it does
     * lastInternalClockStart.
     */
    private final DoseEntry doseLogErrorDose;

    // Constructor for a pen whose configuration has not been fetched yet
    private NovoPenNfc(
            long uid,
            ByteArray systemIdByteArray,
            int companyCode,
            int productCode,
            String extensionId) {
        // Starts with no configuration or clock start and an empty dose log whose second argument
        // is null.
        this(uid, systemIdByteArray, companyCode, productCode, extensionId, null, null, new DoseLogNfc(new ArrayList<>(), null), null);
    }

    // New fully initialized pen (e.g., when setting configuration, this is where it's created)
    private NovoPenNfc(
            long uid,
            ByteArray systemIdByteArray,
            int companyCode,
            int productCode,
            String extensionId,
            Date lastInternalClockStart,
            NovoPenConfiguration novoPenConfiguration,
            DoseLogNfc doseLog,
            DoseEntry doseLogErrorDose) {
        this.uid = uid;
        this.systemIdByteArray = systemIdByteArray;
        this.companyCode = companyCode;
        this.productCode = productCode;
        this.extensionId = extensionId;
        this.lastInternalClockStart = lastInternalClockStart;
        this.novoPenConfiguration = novoPenConfiguration;
        this.doseLog = doseLog;
        this.doseLogErrorDose = doseLogErrorDose;
    }

    static NovoPenNfc fromByteArray(ByteArray systemIdByteArray) {
        // Rejects anything but exactly eight bytes, since the uid below reads a full long from
        // them.
        if (systemIdByteArray == null || systemIdByteArray.getLength() != 8) {
            throw new IllegalArgumentException("systemIdByteArray must have length 8");
        }
        // Bytes 0 to 2 form a 24-bit big-endian company code.
        final int companyCode = systemIdByteArray.copyOfRange(0, 3).asBigEndian();
        // Reads bytes 3 and 4 as 16 bits and drops the low six, leaving the top ten; for example,
        // 0x00 0x40 gives 0x0040 >> 6 = 1.
        final int productCode = systemIdByteArray.copyOfRange(3, 5).asBigEndian() >> 6;
        // Bytes 4 to 7, which share byte 4 with the product code; only the low 30 bits are used
        // below.
        final int extensionId = systemIdByteArray.copyOfRange(4).asBigEndian();
        final byte[] bytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            // Splits the low 30 bits into six 5-bit groups, placing the most significant group
            // first; an id of 33 (0b100001) yields {0, 0, 0, 0, 1, 1} before toBase32 turns them
            // into the serial number.
            bytes[5 - i] = (byte) (extensionId >> (i * 5) & 0b11111);
        }
        final String extensionIdAsBase32 = ByteArray.of(bytes).toBase32();
        final long uid = ByteBuffer.wrap(systemIdByteArray.getBytes()).order(ByteOrder.BIG_ENDIAN).getLong();
        return new NovoPenNfc(uid, systemIdByteArray, companyCode, productCode, extensionIdAsBase32);
    }

    static NovoPenNfc fromUid(long uid) {
        // Writes the uid back as eight big-endian bytes and decodes them, so fromUid(x).getUid()
        // returns x.
        final ByteBuffer byteBuffer = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN).putLong(uid);
        return fromByteArray(ByteArray.of(byteBuffer.array()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        NovoPenNfc that = (NovoPenNfc) o;
        // Compares id, configuration and dose log; hashCode uses only the id bytes, which still
        // gives equal objects equal hashes.
        return Objects.equals(systemIdByteArray, that.systemIdByteArray) &&
               Objects.equals(novoPenConfiguration, that.novoPenConfiguration) &&
               Objects.equals(doseLog, that.doseLog);
    }

    @Override
    public int getCompanyCode() {
        return companyCode;
    }

    @Override
    public DoseLog getDoseLog() {
        return doseLog;
    }

    @Override
    public DoseEntry getDoseLogErrorDose() {
        return doseLogErrorDose;
    }

    public String getExtensionId() {
        return extensionId;
    }

    @Override
    public Date getLastInternalClockStart() {
        return lastInternalClockStart;
    }

    @Override
    public NovoPenConfiguration getNovoPenConfiguration() {
        return novoPenConfiguration;
    }

    @Override
    public int getProductCode() {
        return productCode;
    }

    @Override
    public String getSerialNumber() {
        return getExtensionId();
    }

    @Override
    public long getSystemId() {
        return uid;
    }

    public ByteArray getSystemIdByteArray() {
        return systemIdByteArray;
    }

    public long getUid() {
        return uid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(systemIdByteArray);
    }

    public boolean isNovoPenSystemId() {
        // Association rejects any pen whose decoded codes are not exactly these two values.
        return companyCode == 5221 && productCode == 1;
    }

    NovoPenNfc setDoseLog(DoseLogNfc doseLog) {
        // Each set method copies every other field unchanged, so the receiver stays as it was and
        // callers must keep the returned instance.
        return new NovoPenNfc(uid, systemIdByteArray, companyCode, productCode, extensionId, lastInternalClockStart, novoPenConfiguration, doseLog, doseLogErrorDose);
    }

    NovoPenNfc setDoseLogErrorDose(DoseEntry doseLogErrorDose) {
        return new NovoPenNfc(uid, systemIdByteArray, companyCode, productCode, extensionId, lastInternalClockStart, novoPenConfiguration, doseLog, doseLogErrorDose);
    }

    NovoPenNfc setNovoPenConfiguration(NovoPenConfiguration conf, Date lastInternalClockStart) {
        return new NovoPenNfc(uid, systemIdByteArray, companyCode, productCode, extensionId, lastInternalClockStart, conf, doseLog, doseLogErrorDose);
    }

    @Override
    public String toString() {
        return "NovoPenNfc{" +
               "\n uid=" + uid +
               "\n systemIdByteArray=" + systemIdByteArray +
               "\n companyCode=" + companyCode +
               "\n productCode=" + productCode +
               "\n extensionId='" + extensionId + '\'' +
               "\n lastInternalClockStart=" + lastInternalClockStart +
               "\n novoPenConfiguration=" + novoPenConfiguration +
               "\n doseLog=" + doseLog +
               '}';
    }

    public NovoPenNfc withDoseLogSize(DoseLogSize maxDoseLogSize) {
        // A null dose log leaves the pen as it is; otherwise the log is resized through DoseLogNfc
        // and wrapped in a new pen.
        if (doseLog != null) {
            return setDoseLog(doseLog.withDoseLogSize(maxDoseLogSize));
        } else {
            return this;
        }
    }
}
