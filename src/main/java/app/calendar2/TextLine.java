/*
 * Holds one wrapped segment of a WeekRow's text. The segment has a column, 0 or 1, set by
 * wrapText, and a line position set by WeekRow.setOffset. Both values stay -1 until they are
 * assigned.
 */
package app.calendar2;

public class TextLine {
    private String text;
    private int charOffset;
    private int lineIndex;

    public TextLine() {
        charOffset = -1;
        lineIndex = -1;
        text = "";
    }

    public String getText() {
        return text;
    }

    public int getCharOffset() {
        return charOffset;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLineIndex(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public void setCharOffset(int charOffset) {
        this.charOffset = charOffset;
    }
}
