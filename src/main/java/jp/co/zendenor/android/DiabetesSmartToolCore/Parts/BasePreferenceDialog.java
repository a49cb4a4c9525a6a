package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.os.Bundle;

import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * Dialog fragment of the app's own dialog preferences. newInstance of a subclass puts the
 * preference key into the arguments under argumentKey; the key is handed on under the name the
 * library reads before it looks the preference up.
 */
public abstract class BasePreferenceDialog extends PreferenceDialogFragmentCompat {

    protected static String argumentKey = ARG_KEY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null && !arguments.containsKey(ARG_KEY)) {
            arguments.putString(ARG_KEY, arguments.getString(argumentKey));
        }
        super.onCreate(savedInstanceState);
    }
}
