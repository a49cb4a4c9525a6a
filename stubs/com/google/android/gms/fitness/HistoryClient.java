// Stand-in for Google Fit (com.google.android.gms:play-services-fitness), which no registry serves
// to this build. Google Fit is a remote fitness service that is not rebuilt here: this file holds
// only the members the app calls, and the stand-in never connects, so a read reports that the
// Fit API is not available (the signed-out path).
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HistoryClient {
    private final GoogleSignInAccount account;

    HistoryClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<DataReadResponse> readData(DataReadRequest request) {
        return Tasks.forException(unavailable());
    }

    public Task<DataSet> readDailyTotal(DataType dataType) {
        return Tasks.forException(unavailable());
    }

    private ApiException unavailable() {
        int code = account == null ? CommonStatusCodes.SIGN_IN_REQUIRED : CommonStatusCodes.API_NOT_CONNECTED;
        return new ApiException(new Status(code));
    }
}
