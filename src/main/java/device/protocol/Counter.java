/*
 * Wraps a single int value that is set once by the constructor.
 */
package device.protocol;

public class Counter {
    
    private int value;
    
    public Counter(int value) {
        this.value = value;
    }
}
