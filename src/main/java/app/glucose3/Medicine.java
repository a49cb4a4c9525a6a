/*
 * Plain holder for one medicine row. RecordBlock.addItem fills it from a split line, and
 * JahisDocument reads its index to order sections.
 */
package app.glucose3;

public class Medicine {

    /**
     * Parsed from column 1. JahisDocument.addSection uses it as the block's seq.
     */
    private int index;
    private String code;
    private String name;
    private String category;
    /**
     * From column 5, or "" when the row has only five columns.
     */
    private String type;
    /**
     * Taken from column 6, but forced to "" whenever type is "1", even if column 6 holds text.
     */
    private String note;
    /**
     * addItem always sets this and remark to "".
     */
    private String extra;
    private String remark;

    public String getNote() {
        return note;
    }

    public String getType() {
        return type;
    }

    public String getRemark() {
        return remark;
    }

    public String getExtra() {
        return extra;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getCategory() {
        return category;
    }

    public int getIndex() {
        return index;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
