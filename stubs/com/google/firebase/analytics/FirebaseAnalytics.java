// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry
// serves to this build. Analytics is a remote service that is not rebuilt here: the app only
// calls getInstance(Context) at start, and this stand-in records nothing and sends nothing.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
