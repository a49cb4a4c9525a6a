/*
 * Holds a parsed document's header fields and an ordered list of record blocks. Blocks should
 * enter through addSection, which stamps each one with a sequence number before keeping it.
 */
package app.glucose3;

import java.util.ArrayList;

public class JahisDocument {
    private String header;
    private String kind;
    private String date;
    private String name;
    /**
     * Count and version start at 1, not 0, when no setter is called.
     */
    private int count = 1;
    private int version = 1;
    private ArrayList<RecordBlock> sections = new ArrayList<RecordBlock>();

    /**
     * The first medicine's index wins even when doses also exist. For example, a block whose first
     * item has index 3 gets seq 3. A block with only doses takes the first dose's index. A block
     * with neither returns early and is never added.
     */
    public void addSection(RecordBlock block) {
        int index = 0;
        if (block.getItems().size() > 0) {
            index = block.getItems().get(0).getIndex();
        } else if (block.getDoses().size() > 0) {
            index = block.getDoses().get(0).getIndex();
        } else {
            return;
        }
        block.setSeq(index);
        sections.add(block);
    }

    public String getKind() {
        return kind;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Returns the live list, so blocks added through it skip the seq stamping that addSection
     * does.
     */
    public ArrayList<RecordBlock> getSections() {
        return sections;
    }

    public String getDate() {
        return date;
    }

    public String getHeader() {
        return header;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
