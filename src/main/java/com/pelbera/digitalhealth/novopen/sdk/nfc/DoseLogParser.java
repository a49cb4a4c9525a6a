/*
 * Turns raw dose-log bytes into DoseEntry records, 12 bytes at a time, and sorts each record as
 * new or already known. withDoseEntryData can be called again with further chunks, because the
 * state carries over between calls. Once complete is set, it ignores any later data. Parsing
 * completes on any of these: a run of matchCount records matching the start of currentDoses, a
 * recoverable or CRC error, a dose-log error dose when segmentUsageCount is 1, or a count of new
 * doses equal to segmentUsageCount. getDoseLog and getDoseLogErrorDose return null until then.
 */
package com.pelbera.digitalhealth.novopen.sdk.nfc;

import android.util.Log;

import com.pelbera.digitalhealth.novopen.sdk.DebugExecutor;
import com.pelbera.digitalhealth.novopen.sdk.Dose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DoseLogParser {

    private static final int DOSE_ENTRY_SIZE = 12;
    private static final String TAG = DoseLogParser.class.getSimpleName();

    private final Date dateStart;
    private final Date synchronizationTime;
    final List<Dose> currentDoses;
    final int segmentUsageCount;
    final int matchCount;
    final List<DoseEntry> newDoses = new ArrayList<>();
    /**
     * Records that match currentDoses so far; they stay here on trial until a mismatch shows they
     * were new after all.
     */
    final List<DoseEntry> matches = new ArrayList<>();

    private boolean complete;
    private DoseEntry doseLogErrorDose;

    public DoseLogParser(Date dateStart, int segmentUsageCount, Date synchronizationTime) {
        this(dateStart, segmentUsageCount, new ArrayList<>(), synchronizationTime);
    }

    public DoseLogParser(Date dateStart, int segmentUsageCount, List<Dose> currentDoses, Date synchronizationTime) {
        DebugExecutor.execute(() -> {
            Log.d(TAG, String.format("DoseLogParser dateStart: %s, segmentUsageCount: %s, currentDoses: %s",
                    dateStart, segmentUsageCount, currentDoses));
        });
        if (currentDoses == null) {
            throw new IllegalArgumentException("Current doses can not be null");
        }
        this.dateStart = dateStart;
        this.segmentUsageCount = segmentUsageCount;
        this.currentDoses = Collections.unmodifiableList(currentDoses);
        this.synchronizationTime = synchronizationTime;
        // At most five consecutive matches are needed; with no current doses this is 0, and
        // matching never succeeds.
        this.matchCount = Math.min(5, currentDoses.size());
    }

    /**
     * Gives the error record a made-up time: the present time if it is the first new dose,
     * otherwise one second before the previous new dose, so 10:00:05 becomes 10:00:04.
     */
    private void addRecoverableError(DoseEntry doseEntry) {
        if (newDoses.isEmpty()) {
            doseEntry.setDoseTime(new Date());
        } else {
            DoseEntry lastDose = newDoses.get(newDoses.size() - 1);
            doseEntry.setDoseTime(new Date(lastDose.getDoseTime().getTime() - 1000L));
        }
        newDoses.add(doseEntry);
    }

    /**
     * The k-th record in a run is compared with the k-th current dose, so a run must follow
     * currentDoses in order from its start.
     */
    private boolean matches(DoseEntry doseEntry) {
        if (currentDoses.isEmpty()) {
            return false;
        }
        int matchNumber = matches.size();
        if (matchNumber < currentDoses.size()) {
            return doseEntry.matches(currentDoses.get(matchNumber));
        }
        return false;
    }

    /**
     * New doses come first, then all current doses. Matched records are left out because they
     * duplicate the current doses.
     */
    DoseLogNfc getDoseLog() {
        if (!this.isComplete()) {
            return null;
        }
        ArrayList<Dose> writeDoses = new ArrayList<>(getNewDoseEntries());
        writeDoses.addAll(currentDoses);
        DebugExecutor.execute(() -> {
            Log.d(TAG, "COMPLETE LOG size: " + writeDoses.size());
        });
        return new DoseLogNfc(writeDoses, new Date());
    }

    DoseEntry getDoseLogErrorDose() {
        if (!this.isComplete()) {
            return null;
        }
        return doseLogErrorDose;
    }

    public List<DoseEntry> getNewDoseEntries() {
        return new ArrayList<>(newDoses);
    }

    public boolean isComplete() {
        return complete;
    }

    public DoseLogParser withDoseEntryData(ByteArray byteArray) {
        if (complete) {
            return this;
        }

        // Integer division drops a trailing partial record: 30 bytes give 2 records, and the last
        // 6 bytes are not kept for the next call.
        int numberOfDoses = byteArray.getLength() / DOSE_ENTRY_SIZE;

        ByteArrayReader reader = new ByteArrayReader(byteArray);
        for (int i = 0; i < numberOfDoses; i++) {

            DoseEntry doseEntry = DoseEntry.fromByteArray(dateStart, reader.copyOfRange(DOSE_ENTRY_SIZE), synchronizationTime);

            // The dose-log error check runs first, and only when exactly one new dose is expected.
            if (segmentUsageCount == 1 && doseEntry.isDoseLogErrorDose()) {
                doseLogErrorDose = doseEntry;
                complete = true;
            } else if (matches(doseEntry)) {
                matches.add(doseEntry);
                complete = matches.size() == matchCount || doseEntry.isRecoverableOrCrcError();
            } else {
                // A mismatch breaks the run, so the trial matches count as new doses and a fresh
                // run must begin again at currentDoses.get(0).
                newDoses.addAll(matches);
                matches.clear();

                if (doseEntry.isRecoverableOrCrcError()) {
                    addRecoverableError(doseEntry);
                    complete = true;
                } else {
                    newDoses.add(doseEntry);
                    complete = newDoses.size() == segmentUsageCount;
                }
            }

            if (complete) {
                break;
            }
        }
        return this;
    }
}
