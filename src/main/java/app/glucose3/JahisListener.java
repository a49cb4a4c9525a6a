/*
 * Callbacks that JahisParser fires after reading the lines or on a bad line.
 */
package app.glucose3;

import java.util.EventListener;

public interface JahisListener extends EventListener {
    void onParseComplete(JahisParser parser);
    void onParseError(JahisParser parser);
}
