/*
 * Two public, mutable static flags, both starting true, that any code may change.
 */
package app.ble.constants;

public class FeatureFlags {

    public static boolean debugEnabled = true;

    public static boolean logEnabled = true;

}
