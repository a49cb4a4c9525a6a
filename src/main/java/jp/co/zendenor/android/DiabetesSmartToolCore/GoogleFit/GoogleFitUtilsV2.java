/*
 * Wraps Google Sign-In and the Fitness history client for step counts. SignIn builds options with
 * the step-count read extension and the two fitness read scopes, stores the resulting client in
 * mGoogleSignInClient and launches the sign-in screen; SignOut, getAccount and the one-argument
 * fetchDailyResult all use that client, so SignIn must have run first on the same instance.
 * fetchDailyResult reads today's step total and passes it to the listener. The listener is static,
 * so the last setListener call on any instance receives the callbacks from every instance.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleFitUtilsV2 {

    public static  final String TAG = "BasicHistoryApi";

    //--------- your context ----------
    private Context context;

    // ------- request Code ----------
    private static final int REQ_CODE = 543;

    private static iGoogleFitUtilsV2 listener;

    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Of these callbacks, only onSignedOut and onDailyRecordRecieved are called in this class.
     */
    public interface iGoogleFitUtilsV2 {

        void onSignedIn(Task<GoogleSignInAccount> task);

        void onSignedOut(boolean status);

        void onRecordRecieved(DataReadResult result);

        void onDailyRecordRecieved(long steps);

    }

    public GoogleFitUtilsV2(Context c) {
        context = c;
    }

    private GoogleSignInOptionsExtension buildFitnessAPI() {
        return FitnessOptions.builder()
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
                .build();
    }

    private GoogleSignInOptions buildSignInOptions() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .addExtension(buildFitnessAPI())
                .requestScopes(new Scope(GoogleComDef.FITNESS_BODY_READ))
                .requestScopes(new Scope(GoogleComDef.FITNESS_ACTIVITY_READ))
                .build();
    }

    public void SignIn(Context context, Activity activity) {
        GoogleSignInOptions options = buildSignInOptions();
        mGoogleSignInClient = GoogleSignIn.getClient(context, options);

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result goes to the activity's onActivityResult with request code 543, not back to
        // this class.
        activity.startActivityForResult(signInIntent, REQ_CODE);
    }

    public void SignOut() {
        // The listener receives true once sign-out completes, whether or not it succeeded.
        mGoogleSignInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                listener.onSignedOut(true);
            }
        });
    }

    /**
     * Returns only the cached account, which may be null.
     */
    public GoogleSignInAccount SilentSignIn(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    public void fetchDailyResult(Context context) {

        Fitness.getHistoryClient(context, getAccount())
                .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                .addOnCompleteListener(new OnCompleteListener<DataSet>() {
                    @Override
                    public void onComplete(@NonNull Task<DataSet> task) {
                        if (task.isSuccessful()) {
                            DataSet ds = task.getResult();
                            // An empty set gives 0 steps; otherwise the first data point's step
                            // field is read as an int and widened to long. A failed task produces
                            // no callback at all.
                            long res = ds.isEmpty()
                                    ? 0
                                    : ds.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
                            listener.onDailyRecordRecieved(res);
                        }
                    }
                });
    }

    /**
     * Same as the other overload, but the caller supplies the account, so mGoogleSignInClient is
     * not needed.
     */
    public void fetchDailyResult(Context context, GoogleSignInAccount signInAccount) {

        Fitness.getHistoryClient(context, signInAccount)
                .readDailyTotal(DataType.TYPE_STEP_COUNT_DELTA)
                .addOnCompleteListener(new OnCompleteListener<DataSet>() {
                    @Override
                    public void onComplete(@NonNull Task<DataSet> task) {
                        if (task.isSuccessful()) {
                            DataSet ds = task.getResult();
                            long res = ds.isEmpty()
                                    ? 0
                                    : ds.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
                            listener.onDailyRecordRecieved(res);
                        }
                    }
                });
    }

    public GoogleSignInAccount getAccount() {
        // silentSignIn may still be pending; if its task is not already successful, the cached
        // account is used instead of waiting.
        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        GoogleSignInAccount account = task.isSuccessful()
                ? task.getResult()
                : GoogleSignIn.getLastSignedInAccount(context);
        return account;
    }

    public void setListener(iGoogleFitUtilsV2 _listener) {
        // Writes the static field, replacing the listener for every instance.
        listener = _listener;
    }
}
