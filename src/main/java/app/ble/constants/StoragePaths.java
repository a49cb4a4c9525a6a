/*
 * Mutable relative path prefix; its trailing slash lets callers append names directly.
 */
package app.ble.constants;

public class StoragePaths {

    public static String basePath = "Melsavia/melsavia_3/";
}
