/*
 * Holds four ints that callers set through setters. Nothing here reads them back or checks their
 * range.
 */
package device.protocol;

public class AlarmSettings {
    private int second;
    private int third;
    private int fourth;
    private int first;

    public void setSecond(int second) {
        this.second = second;
    }

    public void setFourth(int fourth) {
        this.fourth = fourth;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setThird(int third) {
        this.third = third;
    }

}
