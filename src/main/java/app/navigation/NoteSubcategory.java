/*
 * Four bar positions 0 to 3 with codes 13, 12, 14 and 15; there is no code 11, so position 0 maps
 * to 13.
 */
package app.navigation;

enum NoteSubcategory {
    Vitals(0, 13),

    Meal(1, 12),

    Other(2, 14),

    Settings(3, 15);

    private final int index;
    private final int code;

    NoteSubcategory(int index, int code) {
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
