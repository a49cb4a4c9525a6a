/*
 * Holds one fixed integer resource ID, assigned in a static initializer.
 */
package app.ble.constants;

public final class ResourceIds {

    public static final int stringResId;

    static {
        stringResId = 2132082699;
    }
}
