/*
 * Splits a text blob into lines and checks that each line's first comma-separated column is an
 * integer or starts with JAHISTC. It reports the result through a JahisListener. parse stores the
 * text and reads it at once, appending each line to the public lines list before checking it.
 */
package app.glucose3;

import android.util.Log;

import java.io.BufferedReader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * setListener must be called before parse, because readLines calls the listener without a null
 * check.
 */
public class JahisParser implements Serializable {
    private JahisListener listener = null;
    public ArrayList<String> lines = new ArrayList<String>();
    public String text;

    private void readLines() {
        try {
            String line;
            StringReader sr;
            sr = new StringReader(text);
            BufferedReader br = new BufferedReader(sr);
            while ((line = br.readLine()) != null) {
                Log.d("", line);
                // The line is stored before the check, so the rejected line is still the last
                // entry in lines.
                lines.add(line);
                String[] columns = line.split(",");
                // An empty line splits to [""], which is neither numeric nor JAHISTC-prefixed, so
                // it stops the loop. A line such as "1,abc" passes.
                if (isNumeric(columns[0]) == false && columns[0].startsWith("JAHISTC") == false) {
                    listener.onParseError(this);
                    break;
                }
            }
            // Runs after the loop ends, whether the loop ends at the end of the text or through
            // the break.
            listener.onParseComplete(this);
        } catch (Exception e) {
            String s = e.getMessage();
        }
    }

    /**
     * Uses Integer.parseInt, so "-3" and "+5" count as numeric, but "1.5", "" and values outside
     * the int range do not.
     */
    public static boolean isNumeric(String param) {
        try {
            Integer.parseInt(param);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }


    public void setListener(JahisListener listener) {
        this.listener = listener;
    }

    public void parse(String s) {
        this.text = s;
        readLines();
    }
}
