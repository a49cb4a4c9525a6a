/*
 * Holds one time slot, filled through setters as TimeSlotListParser does. toString passes the
 * whole object to IntArrayText.toText.
 */
package device.protocol;

import util.IntArrayText;

public class TimeSlotInfo {

    private int steps;
    private int start;
    private int end;
    private int type;

    public void setEnd(int end) {
        this.end = end;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    @Override
    public String toString() {
        return IntArrayText.toText(this);
    }

}
