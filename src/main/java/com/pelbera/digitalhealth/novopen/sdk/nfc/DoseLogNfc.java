/*
 * Holds an ordered list of doses together with the time of the last dose-log synchronization. It
 * can encode every dose as back-to-back 12-byte records, and it can cut the list down to a maximum
 * size. getLastSynchronizedDoses takes the synchronization date of the first entry as the latest
 * sync and returns every entry that shares that date.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc;

import com.pelbera.digitalhealth.novopen.sdk.Dose;
import com.pelbera.digitalhealth.novopen.sdk.DoseLog;
import com.pelbera.digitalhealth.novopen.sdk.DoseLogSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class DoseLogNfc implements DoseLog {

    public static final long serialVersionUID = 2L;
    private final Date lastDoseLogSynchronization;
    /**
     * The constructor keeps the caller's list itself rather than a copy, so later changes to that
     * list show through getDoses.
     */
    private final ArrayList<Dose> internalList;

    public DoseLogNfc(ArrayList<Dose> internalList, Date lastDoseLogSynchronization) {
        this.lastDoseLogSynchronization = lastDoseLogSynchronization;
        this.internalList = internalList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DoseLogNfc that = (DoseLogNfc) o;
        return Objects.equals(internalList, that.internalList) &&
                Objects.equals(lastDoseLogSynchronization, that.lastDoseLogSynchronization);
    }

    @Override
    public List<Dose> getDoses() {
        return Collections.unmodifiableList(internalList);
    }

    @Override
    public Date getLastDoseLogSynchronization() {
        return lastDoseLogSynchronization;
    }

    /**
     * Entries with no synchronization date never match; if the first entry has none, the result is
     * empty. A null or empty list also yields an empty list.
     */
    @Override
    public List<Dose> getLastSynchronizedDoses() {
        if (internalList != null && !internalList.isEmpty()) {
            Date syncDate = internalList.get(0).getSynchronizedDate();
            return internalList.stream()
                    .filter(dose -> dose.getSynchronizedDate() != null && dose.getSynchronizedDate().equals(syncDate))
                    .collect(Collectors.toList());
        }
        return Collections.unmodifiableList(new ArrayList<>());
    }

    @Override
    public int getSize() {
        return internalList.size();
    }

    @Override
    public int hashCode() {
        return Objects.hash(internalList, lastDoseLogSynchronization);
    }

    /**
     * Each dose is cast to DoseEntry, so any other Dose implementation throws ClassCastException.
     * An empty list encodes to zero bytes.
     */
    ByteArray toByteArray() {
        return internalList.stream()
                .map(dose -> ((DoseEntry) dose).toByteArray())
                .reduce(ByteArray.of(new byte[0]), ByteArray::concat);
    }

    @Override
    public String toString() {
        return "DoseLogNfc{" +
                "internalList=" + internalList +
                '}';
    }

    /**
     * Keeps the first getSize() entries in a fresh list, so the result does not depend on the
     * subList view; a list that already fits returns this.
     */
    DoseLogNfc withDoseLogSize(DoseLogSize doseLogSize) {
        if (internalList != null && internalList.size() > doseLogSize.getSize()) {
            return new DoseLogNfc(new ArrayList<>(internalList.subList(0, doseLogSize.getSize())), lastDoseLogSynchronization);
        }
        return this;
    }
}
