/*
 * Models one history record: a version, a total and a count, plus a list of float bounds boxes.
 * The data type and case are inherited from HistoryBase. All values are written through setters
 * and not read in this class.
 */
package device.protocol;

import java.util.List;

public class HistoryRecord extends HistoryBase {

    private int version;
    private int total;
    private int count;
    private List<Bounds> items;

    /**
     * Four float edges of one box; the setters may run in any order, and nothing relates top to
     * bottom or left to right.
     */
    public static class Bounds {
        private float top;
        private float left;
        private float bottom;
        private float right;

        public void setBottom(float bottom) {
            this.bottom = bottom;
        }

        public void setTop(float top) {
            this.top = top;
        }

        public void setLeft(float left) {
            this.left = left;
        }

        public void setRight(float right) {
            this.right = right;
        }
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to that list change this record.
     */
    public void setItems(List<Bounds> items) {
        this.items = items;
    }

    public void setDataCase(int dataCase) {
        this.dataCase = dataCase;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
