/*
 * A serializable shape for a batch of decoded item records, as built by FrameParser.encodeItems.
 * The count comes from the packet header, and the items list holds only the records that passed
 * the filter.
 */
package device.protocol;

import java.util.List;

public class ItemBatch {

    /**
     * Starts at 1, and no setter is shown for it.
     */
    private int version = 1;
    private int count;
    private List<Item> items;

    public static class Item {

        private int id;
        private int value;
        private int strength;
        private int age;

        public int getId() {
            return id;
        }

        public int getValue() {
            return value;
        }

        public int getStrength() {
            return strength;
        }

        public void setStrength(int strength) {
            this.strength = strength;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setAge(int age) {
            this.age = age;
        }
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
