/*
 * Holds an enabled flag and a count, each written only by its setter.
 */
package device.protocol;

public class FlagConfig {
    private boolean enabled;
    private int count;

    public void setCount(int count) {
        this.count = count;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
