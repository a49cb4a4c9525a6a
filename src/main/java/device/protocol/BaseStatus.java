/*
 * Base type holding a status code for subclasses to set.
 */
package device.protocol;

public class BaseStatus {

    protected int statusCode;

}
