/*
 * Groups one record's parsed rows. Medicines and doses are built from split string arrays, and the
 * texts, numbers, codes, counts, names and tags lists receive raw values. JahisDocument.addSection
 * sets seq from the first medicine or dose, so rows must be added before the block is passed to
 * it.
 */
package app.glucose3;

import java.util.ArrayList;
import java.util.List;

public class RecordBlock {
    /**
     * Set only by setSeq, which JahisDocument.addSection calls.
     */
    private int seq;
    private boolean flagged;
    private boolean locked = false;
    private List<Dose2> doses = new ArrayList<Dose2>();
    private List<String> tags = new ArrayList<String>();
    private List<String> names = new ArrayList<String>();
    private List<String> codes = new ArrayList<String>();
    private List<Integer> counts = new ArrayList<Integer>();
    private List<String> texts = new ArrayList<String>();
    private List<Integer> numbers = new ArrayList<Integer>();
    private List<Medicine> items = new ArrayList<Medicine>();
    /**
     * Blocks start visible; only setVisible changes this.
     */
    private boolean visible = true;

    /**
     * Needs at least five columns. Column 0 is ignored, and column 1 must parse as an int or a
     * NumberFormatException is thrown before anything is added. For example,
     * {"x","4","c","n","k","1","memo"} gives index 4 and type "1", so note is "".
     */
    public void addItem(String[] v) {
        if (v == null) {
            return;
        }
        int size = v.length;
        if (size < 5)
            return;
        Medicine item = new Medicine();
        item.setIndex(Integer.parseInt(v[1]));
        item.setCode(v[2]);
        item.setName(v[3]);
        item.setCategory(v[4]);
        // Arrays of exactly five columns get type "" and so take the column-6 branch below, which
        // also yields "".
        String type = size > 5 ? v[5] : "";
        item.setType(type);
        item.setExtra("");
        item.setRemark("");
        String note = "";
        if (type.equals("1")) {
            note = "";
        } else {
            note = size > 6 ? v[6] : "";
        }
        item.setNote(note);

        items.add(item);
    }

    public void addText(String text) {
        texts.add(text);
    }

    public void addNumber(int number) {
        numbers.add(number);
    }

    public void addCode(String code) {
        codes.add(code);
    }

    public void addCount(int count) {
        counts.add(count);
    }

    public void addName(String name) {
        names.add(name);
    }

    /**
     * Needs at least six columns, and column 1 must be an int. For example,
     * {"x","2","c","u","r",""} gives index 2 and days -1, while "7" in the last column gives days
     * 7.
     */
    public void addDose(String[] v) {
        if (v == null) {
            return;
        }
        int size = v.length;
        if (size < 6)
            return;
        Dose2 dose = new Dose2();
        dose.setIndex(Integer.parseInt(v[1]));
        dose.setCode(v[2]);
        dose.setUnit(v[3]);
        dose.setRoute(v[4]);
        // Only an empty string maps to -1. Any other non-numeric text throws
        // NumberFormatException.
        dose.setDays(v[5].equals("") ? -1 : Integer.parseInt(v[5]));

        doses.add(dose);
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    public boolean isFlagged() {
        return flagged;
    }

    public List<Medicine> getItems() {
        return this.items;
    }

    public List<String> getTexts() {
        return this.texts;
    }

    public List<Integer> getNumbers() {
        return this.numbers;
    }

    public List<String> getCodes() {
        return this.codes;
    }

    public List<Integer> getCounts() {
        return this.counts;
    }

    public List<String> getNames() {
        return this.names;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public int getSeq() {
        return seq;
    }

    public List<Dose2> getDoses() {
        return this.doses;
    }

    public List<String> getTags() {
        return this.tags;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }
}
