/*
 * Five tabs, each with a bar position 0 to 4 and a screen code 11 to 15; each code is its index
 * plus 11.
 */
package app.navigation;

enum MenuTab {
    Vital(0, 11),

    Life_records(1, 12),

    Inspection(2, 13),

    Connection(3, 14),

    Setting(4, 15);

    private final int index;
    private final int code;

    MenuTab(int index, int code) {
        this.index = index;
        this.code = code;
    }

    public int getIndex() {
        return this.index;
    }

    public int getCode() {
        return this.code;
    }
}
