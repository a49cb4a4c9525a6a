/*
 * Input filter that accepts an edit only when the whole inserted text is ASCII letters and digits,
 * and otherwise drops it.
 */
package app.inputfilter;

import android.text.InputFilter;
import android.text.Spanned;

public class AlphanumericInputFilter implements InputFilter {

    public AlphanumericInputFilter() {}

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The whole source is tested, not just start..end. Typing "ab-" rejects all three
        // characters, while a deletion's empty source becomes "" and the deletion still goes
        // ahead.
        String result = source.toString();
        if (result.matches("^[a-zA-Z0-9]+$")) {
            return source;
        } else {
            return "";
        }
    }
}
