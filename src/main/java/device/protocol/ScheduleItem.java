/*
 * Describes a labelled item placed by four edge coordinates plus a Bounds that carries a margin
 * and a padding for each side. The class exposes only setters, and Bounds is attached through
 * setBounds. Edge values and insets are kept separate, so a caller can change the spacing without
 * moving the edges.
 */
package device.protocol;

public class ScheduleItem {
    private String label;
    private int left;
    private int top;
    private int right;
    private int bottom;
    private Bounds bounds;

    /**
     * Holds eight insets, a margin and a padding for each of the left, top, right and bottom
     * sides. Each one starts at 0 until it is set.
     */
    public static class Bounds {
        private int marginLeft;
        private int marginTop;
        private int marginRight;
        private int marginBottom;
        private int paddingLeft;
        private int paddingTop;
        private int paddingRight;
        private int paddingBottom;

        public void setPaddingBottom(int paddingBottom) {
            this.paddingBottom = paddingBottom;
        }

        public void setPaddingRight(int paddingRight) {
            this.paddingRight = paddingRight;
        }

        public void setPaddingTop(int paddingTop) {
            this.paddingTop = paddingTop;
        }

        public void setPaddingLeft(int paddingLeft) {
            this.paddingLeft = paddingLeft;
        }

        public void setMarginBottom(int marginBottom) {
            this.marginBottom = marginBottom;
        }

        public void setMarginRight(int marginRight) {
            this.marginRight = marginRight;
        }

        public void setMarginTop(int marginTop) {
            this.marginTop = marginTop;
        }

        public void setMarginLeft(int marginLeft) {
            this.marginLeft = marginLeft;
        }
    }

    /**
     * Stores the reference that is passed in, so later changes to that Bounds object show through
     * this item.
     */
    public void setBounds(Bounds bounds) {
        this.bounds = bounds;
    }

    public void setRight(int right) {
        this.right = right;
    }


    public void setTop(int top) {
        this.top = top;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
