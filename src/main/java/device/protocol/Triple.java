/*
 * Holds three ints, each written independently through its own setter, with no getters.
 */
package device.protocol;

public class Triple {
    private int first;
    private int second;
    private int third;

    public void setThird(int value) {
        third = value;
    }

    public void setSecond(int value) {
        second = value;
    }

    public void setFirst(int value) {
        first = value;
    }
}
