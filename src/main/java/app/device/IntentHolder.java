/*
 * Holds one Intent in a static field shared across the whole process; it is null until code
 * assigns it.
 */
package app.device;

import android.content.Intent;

public class IntentHolder {
    public static Intent intent = null;
}
