/*
 * Holds shared static date and time formatters and two public, mutable boolean flags that any
 * caller may change.
 */
package app.util2;

import java.text.DateFormat;
import java.util.Locale;

public class DateFormats {
    /**
     * Short time style fixed to the German locale; the other two formatters use the default
     * locale.
     */
    public final static DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.GERMAN);
    public final static DateFormat dateFormat = DateFormat.getDateInstance();
    public final static DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    public static boolean enabled = true;
    public static boolean logging = false;
}
