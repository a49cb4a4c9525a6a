/*
 * Process-wide static session values: a pending Intent, a counter, a summary record and log
 * entries.
 */
package app.core;

import android.content.Intent;

import java.util.ArrayList;

public class SessionState {
    public static Intent pendingIntent;
    public static int counter;
    public static DateTimeRecord summary;
    public static ArrayList<LogEntry> records;

    public static void log(String val) {
    }
}
