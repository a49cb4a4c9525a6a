/*
 * Five bar positions 0 to 4 paired with codes 11 to 15, used when FeatureFlags is the first check
 * to hold.
 */
package app.navigation;

enum ScreenKind {
    Vital(0, 11),

    Life_records(1, 12),

    Inspection(2, 13),

    Library(3, 14),

    Setting(4, 15);

    private final int index;
    private final int code;

    ScreenKind(int index, int code) {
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
