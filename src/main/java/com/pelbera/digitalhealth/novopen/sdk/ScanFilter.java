/*
 * Describes which scan results to accept: whether to include the dose log, whether to accept only
 * unregistered devices, and an optional list of allowed system IDs. validateResult applies the
 * last two settings to one scanned result.
 */
package com.pelbera.digitalhealth.novopen.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScanFilter {
    public static final ScanFilter DEFAULT = new ScanFilter(true, false, null);

    public final boolean includeDoseLog;
    public final boolean onlyUnregisteredNovoPens;

    /**
     * If null or empty, no systemIds will be filtered.
     */
    public final List<Long> systemIds;

    public ScanFilter(boolean includeDoseLog, boolean onlyUnregisteredNovoPens, List<Long> systemIds) {
        this.includeDoseLog = includeDoseLog;
        this.onlyUnregisteredNovoPens = onlyUnregisteredNovoPens;
        // A null list becomes an empty unmodifiable list, so validateResult can call isEmpty and
        // contains without a null check. A non-null list is wrapped as a read-only view.
        this.systemIds = systemIds != null ? Collections.unmodifiableList(systemIds) : Collections.unmodifiableList(new ArrayList<>());
    }

    public static ScanFilter withOnlyUnregisteredNovoPensAndDoseLog() {
        return new ScanFilter(true, true, null);
    }

    public static ScanFilter withOnlyUnregisteredNovoPensAndNoDoseLog() {
        return new ScanFilter(false, true, null);
    }

    public static ScanFilter withRegisteredNovoPensAndDoseLog(List<Long> systemIds) {
        return new ScanFilter(true, false, systemIds);
    }

    @Override
    public String toString() {
        return "ScanFilter{\n"
                + " includeDoseLog=" + includeDoseLog + "\n"
                + " onlyUnregisteredNovoPens=" + onlyUnregisteredNovoPens + "\n"
                + " systemIds=" + systemIds + "}";
    }

    public boolean validateResult(long systemId, boolean isNovoPenKnown) {
        if (onlyUnregisteredNovoPens && isNovoPenKnown)
            return false;
        // The ID list is consulted only when the unregistered-only flag is off. With IDs [7], ID 7
        // passes and ID 8 fails; an empty list lets every ID through.
        if (!onlyUnregisteredNovoPens && !systemIds.isEmpty())
            return systemIds.contains(systemId);
        return true;
    }
}
