/*
 * Sets up Google account authorization for calendar access around a host Activity. initCredential
 * or resetCredential builds a GoogleAccountCredential with the two calendar scopes and exponential
 * back-off. verifyAccount then checks Play Services, the network and whether an account is
 * selected. When no account is selected, chooseAccount reuses the name saved in the activity's
 * private preferences, asks for GET_ACCOUNTS, or launches the account picker. The credential field
 * stays null until initCredential or resetCredential runs, so one of them must be called before
 * verifyAccount, deleteEvent or getCredential.
 */
package app.calendar3;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;

import java.util.Arrays;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class CalendarAuthHelper {

    private GoogleAccountCredential credential;
    private Activity activity;

    /**
     * Both credential builders pass these scopes, so every task built from getCredential asks for
     * full calendar and event access.
     */
    public static final String[] SCOPES = { "https://www.googleapis.com/auth/calendar", "https://www.googleapis.com/auth/calendar.events" };

    public CalendarAuthHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows a resolution dialog only for user-resolvable statuses; for any other status nothing
     * happens and verifyAccount carries on.
     */
    private void checkPlayServices(){
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int status = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (apiAvailability.isUserResolvableError(status)) {
            showPlayServicesErrorDialog(status);
        }
    }

    /**
     * Request code 1003 matches the permission request below, which lets EasyPermissions rerun
     * this method once GET_ACCOUNTS is granted.
     */
    @AfterPermissionGranted(1003)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.GET_ACCOUNTS)) {
            // Load previously selected account name
            SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
            String accountName = settings.getString("accountName", null);
            // With a saved name, verifyAccount runs again and now sees a selected account, so it
            // does not loop back here; without one, the picker's result under request code 1000
            // goes to the activity's onActivityResult.
            if (accountName != null) {
                credential.setSelectedAccountName(accountName);
                verifyAccount();
            } else {
                // Select an account
                activity.startActivityForResult(credential.newChooseAccountIntent(),1000);
            }
        } else {
            // Request the GET_ACCOUNTS permission via a user dialog
            EasyPermissions.requestPermissions(
                    activity,
                    "This app needs to access your Google account (via Contacts).",
                    1003,
                    Manifest.permission.GET_ACCOUNTS);
        }
    }

    /**
     * Returns false when there is no active network as well as when it is not yet connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Request code 1002 identifies this dialog's result in the activity.
     */
    private void showPlayServicesErrorDialog(final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        apiAvailability.getErrorDialog(activity, connectionStatusCode, 1002).show();
    }

    /**
     * Passes the current credential, so initCredential or resetCredential must have run first.
     */
    public void deleteEvent(String id) {
        new DeleteEventTask(credential, activity, id).execute();
    }

    /**
     * Restores the saved account but does not verify it, unlike resetCredential.
     */
    public void initCredential(){
        credential = GoogleAccountCredential.usingOAuth2(
                activity, Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());

        // Load previously selected account name
        SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
        String accountName = settings.getString("accountName", null);
        if (accountName != null) {
            credential.setSelectedAccountName(accountName);
        }

    }

    /**
     * The new credential has no selected account, so verifyAccount falls into chooseAccount, which
     * picks up the saved name again if one exists.
     */
    public void resetCredential() {
        credential = GoogleAccountCredential.usingOAuth2(
                activity, Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
        verifyAccount();
    }

    public GoogleAccountCredential getCredential(){
        return this.credential;
    }

    /**
     * A Play Services problem only shows a dialog and does not stop the checks; a missing network
     * stops them before any account selection.
     */
    public void verifyAccount() {
        if (!isPlayServicesAvailable()) {
            checkPlayServices();
        }
        if (!isNetworkConnected()) {
            Toast.makeText(activity, "No network connection available.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (credential.getSelectedAccountName() == null) {
            chooseAccount();
        }
    }


}
