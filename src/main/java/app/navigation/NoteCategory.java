/*
 * Five bar positions 0 to 4 paired with codes 11 to 15, each code being its index plus 11; used
 * when no variant check holds.
 */
package app.navigation;

enum NoteCategory {
    Glucose(0, 11),

    Meal(1, 12),

    Vitals(2, 13),

    Other(3, 14),

    Settings(4, 15);

    private final int index;
    private final int code;

    NoteCategory(int index, int code) {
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
