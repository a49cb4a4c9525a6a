/*
 * Value object for a dose log size that is never below 5, with shared constants for 5 and 800, and
 * equality and hashing by size alone.
 */
package com.pelbera.digitalhealth.novopen.sdk;

import java.util.Objects;

public class DoseLogSize {
    private static final int DOSE_LOG_SIZE_FULL_NOVO_PEN = 800;
    private static final int DOSE_LOG_SIZE_MINIMUM = 5;
    public static final DoseLogSize FULL_NOVO_PEN = new DoseLogSize(DOSE_LOG_SIZE_FULL_NOVO_PEN);
    public static final DoseLogSize MINIMUM = new DoseLogSize(DOSE_LOG_SIZE_MINIMUM);
    private final int size;

    public DoseLogSize(int size) {
        // Rejects anything under the minimum, so new DoseLogSize(4) throws while new
        // DoseLogSize(5) is accepted.
        if (size < DOSE_LOG_SIZE_MINIMUM)
            throw new IllegalArgumentException("size must be >= " + DOSE_LOG_SIZE_MINIMUM);
        this.size = size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The exact class check means a subclass instance never equals a plain one, even when the
        // sizes match.
        if (o == null || getClass() != o.getClass())
            return false;
        DoseLogSize that = (DoseLogSize) o;
        return size == that.size;
    }

    public int getSize() {
        return size;
    }

    @Override
    public int hashCode() {
        return Objects.hash(size);
    }
}
