/*
 * Holds a single int that is written only through its setter.
 */
package device.protocol;

public class RawValue {

    private int value;

    public void setValue(int value) {
        this.value = value;
    }
}
