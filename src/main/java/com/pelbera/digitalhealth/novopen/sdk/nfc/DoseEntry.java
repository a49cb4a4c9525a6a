/*
 * Holds one dose record from the pen. It decodes and encodes the record's 12-byte big-endian
 * layout: 4 bytes of seconds since the pen's internal clock started, a 4-byte units field, 2 bytes
 * of status reporter flags and 2 bytes of pen status flags. fromByteArray turns the seconds into a
 * wall-clock dose time from a given clock start. DoseLogParser uses the package-private predicates
 * to decide whether a record is new, already known, or an error that ends parsing.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc;

import com.pelbera.digitalhealth.novopen.sdk.Dose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class DoseEntry implements Dose {

    public static final long serialVersionUID = 1L;
    /**
     * isValid holds only when the decoded pen status set equals this one-element set exactly.
     */
    private static final Set<PenStatus> VALID_PEN_STATUS = new HashSet<>(
            Collections.singleton(PenStatus.VALID));
    /**
     * Units field that marks a record with no unit reading; it decodes to Float.NaN and is written
     * back unchanged.
     */
    static final ByteArray NaN = ByteArray.of(0x00, 0x7F, 0xFF, 0xFF);

    private final int secondsSinceInternalClockStart;
    /**
     * Not final because setDoseTime can replace it.
     */
    private Date doseTime;
    private final float units;
    private final int penStatus;
    private final int statusReporter;
    private final Date synchronizedDate;

    public DoseEntry(int secondsSinceInternalClockStart, float units, int penStatus, int statusReporter, Date doseTime, Date synchronizedDate) {
        this.secondsSinceInternalClockStart = secondsSinceInternalClockStart;
        this.units = units;
        this.penStatus = penStatus;
        this.statusReporter = statusReporter;
        this.doseTime = doseTime;
        this.synchronizedDate = synchronizedDate;
    }

    /**
     * Fields are read in wire order, so the status reporter comes before the pen status, the
     * reverse of the constructor's argument order. Only the last two bytes of the units field
     * count, in tenths: {FF, 00, 00, 2D} gives 45 / 10 = 4.5. The seconds are widened to long
     * before the multiply by 1000, so the millisecond value cannot overflow int.
     */
    public static DoseEntry fromByteArray(Date clockStart, ByteArray byteArray, Date synchronizedDate) {
        ByteArrayReader reader = new ByteArrayReader(byteArray);
        int secondsSinceInternalClockStart = reader.readUInt32();
        ByteArray rawUnits = reader.copyOfRange(4);
        float units = NaN.equals(rawUnits) ? Float.NaN :
                ((float) rawUnits.copyOfRange(2).asBigEndian()) / 10f;
        int statusReporter = reader.readUInt16();
        int penStatus = reader.readUInt16();
        Date doseTime = new Date(clockStart.getTime() + secondsSinceInternalClockStart * 1000L);
        return new DoseEntry(secondsSinceInternalClockStart, units, penStatus, statusReporter, doseTime, synchronizedDate);
    }

    /**
     * synchronizedDate takes no part in equality or the hash. Float.compare makes two NaN unit
     * values equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DoseEntry doseEntry = (DoseEntry) o;
        return secondsSinceInternalClockStart == doseEntry.secondsSinceInternalClockStart &&
                Float.compare(doseEntry.units, units) == 0 &&
                penStatus == doseEntry.penStatus &&
                statusReporter == doseEntry.statusReporter &&
                Objects.equals(doseTime, doseEntry.doseTime);
    }

    @Override
    public Date getDoseTime() {
        return doseTime;
    }

    @Override
    public Set<PenStatus> getPenStatus() {
        return PenStatus.fromBitFlag(penStatus);
    }

    @Override
    public int getPenStatusBitFlag() {
        return penStatus;
    }

    @Override
    public int getSecondsSinceInternalClockStart() {
        return secondsSinceInternalClockStart;
    }

    @Override
    public Set<StatusReporter> getStatusReporter() {
        return StatusReporter.fromBitFlag(statusReporter);
    }

    @Override
    public int getStatusReporterBitFlag() {
        return statusReporter;
    }

    @Override
    public Date getSynchronizedDate() {
        return synchronizedDate;
    }

    @Override
    public float getUnits() {
        return units;
    }

    @Override
    public int hashCode() {
        return Objects.hash(secondsSinceInternalClockStart, doseTime, units, penStatus, statusReporter);
    }

    /**
     * True only when the pen status decodes to exactly one status, and that status is marked as a
     * dose-log error.
     */
    boolean isDoseLogErrorDose() {
        List<PenStatus> list = new ArrayList<>(this.getPenStatus());
        return list.size() == 1 && list.get(0).isDoseLogErrorStatus;
    }

    boolean isRecoverableOrCrcError() {
        return PenStatus.ST_RECOVERABLE_ERR.isSetIn(penStatus) || PenStatus.ST_CRC_CORRUPTED.isSetIn(penStatus);
    }

    @Override
    public boolean isValid() {
        return VALID_PEN_STATUS.equals(getPenStatus());
    }

    /**
     * A recoverable error with no unit reading is matched on its clock seconds alone. Any other
     * record must also agree on units and the pen status bits. Float.equals counts NaN as equal to
     * NaN. The status reporter is never compared.
     */
    boolean matches(final Dose doseToCompare) {
        if (doseToCompare == null) {
            return false;
        }
        if (PenStatus.ST_RECOVERABLE_ERR.isSetIn(getPenStatusBitFlag()) && Float.valueOf(getUnits()).equals(Float.NaN)) {
            return doseToCompare.getSecondsSinceInternalClockStart() == getSecondsSinceInternalClockStart();
        } else {
            return doseToCompare.getSecondsSinceInternalClockStart() == getSecondsSinceInternalClockStart() &&
                    Float.valueOf(doseToCompare.getUnits()).equals(Float.valueOf(getUnits())) &&
                    doseToCompare.getPenStatusBitFlag() == getPenStatusBitFlag();
        }
    }

    /**
     * Returns this so the call can be chained; DoseLogParser uses it to give recoverable-error
     * records a time of their own.
     */
    DoseEntry setDoseTime(Date doseTime) {
        this.doseTime = doseTime;
        return this;
    }

    /**
     * Inverse of fromByteArray: units are multiplied by ten and cut to an int, then written after
     * the {FF, 00} filler. 4.5 is written as {FF, 00, 00, 2D}, while 4.55 becomes 45 and reads
     * back as 4.5.
     */
    public ByteArray toByteArray() {
        ByteArray encodedUnits;
        if (Float.valueOf(units).isNaN()) {
            encodedUnits = NaN;
        } else {
            encodedUnits = ByteArray.of(0xFF, 0x00)
                    .concat(ByteArray.toBigEndian((int) (units * 10), 2));
        }
        return ByteArray.toBigEndian(secondsSinceInternalClockStart, 4)
                .concat(encodedUnits)
                .concat(ByteArray.toBigEndian(statusReporter, 2))
                .concat(ByteArray.toBigEndian(penStatus, 2));
    }

    @Override
    public String toString() {
        return "\nDoseEntry{\n" +
                " secondsSinceInternalClockStart=" + secondsSinceInternalClockStart + "\n" +
                " units=" + units + "\n" +
                " penStatus=" + penStatus + "\n" +
                " statusReporter=" + statusReporter + "\n" +
                " doseTime=" + doseTime +
                '}';
    }
}
