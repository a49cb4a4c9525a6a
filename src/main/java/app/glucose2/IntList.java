/*
 * Collects int values in order in a growable list and reads them back by zero-based index.
 */
package app.glucose2;

import java.util.ArrayList;

public class IntList {
private ArrayList<Integer> values = new ArrayList<Integer>();    

public IntList() {
    values.clear();
}

public void addValue(int val) {
    values.add(val);
}

public int getValue(int i) {
    return values.get(i);
}

public int size() {
    return values.size();
}
}
