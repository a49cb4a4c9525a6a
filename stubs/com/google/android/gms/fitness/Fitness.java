// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no registry serves
// to this build. Google Fit is a remote fitness service that is not rebuilt here: this file holds
// only the members the app calls, and the stand-in never connects, so a read reports that the
// Fit API is not available (the signed-out path).
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Fitness {
    private Fitness() {
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(account);
    }
}
