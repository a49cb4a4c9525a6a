/*
 * Shared base holding the data type and case written by subclasses.
 */
package device.protocol;

public class HistoryBase {

    protected int dataType;

    protected int dataCase;
}
