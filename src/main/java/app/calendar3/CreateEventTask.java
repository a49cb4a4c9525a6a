/*
 * Inserts or updates one CalendarEvent in the user's primary Google Calendar off the UI thread.
 * The constructor builds the Calendar client from the credential and shows a progress dialog at
 * once. doInBackground calls upsertEvent, which lists upcoming events to choose between update and
 * insert, then returns the event's web link. An auth error launches the recovery intent and
 * returns a marker string, and other failures request a manual calendar sync. onPostExecute hides
 * the dialog and opens VisitListActivity unless auth was requested.
 */
package app.calendar3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.calendar.model.EventReminder;
import com.google.api.services.calendar.model.Events;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.VisitReminder.VisitListActivity;

public class CreateEventTask extends AsyncTask<Void, Void, String> {

    /**
     * Built and shown in the constructor, so the task must be constructed on the UI thread.
     */
    ProgressDialog progressDialog;
    private com.google.api.services.calendar.Calendar calendarService = null;
    private GoogleAccountCredential credential;
    private Exception error = null;
    private Activity activity;
    private CalendarEvent event;

    public CreateEventTask(GoogleAccountCredential credential, Activity activity, CalendarEvent event) {
        this.credential = credential;
        this.activity = activity;
        this.event = event;
        progressDialog = new ProgressDialog(this.activity);
        progressDialog.setMessage("Updating Calendar. Please Wait");

        HttpTransport transport = new NetHttpTransport();
        JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

        Log.e("==========AUTH==", "Account: " + credential.getSelectedAccount());

        // The client signs every request with the given credential; the application name comes
        // from the app's string resources.
        calendarService = new com.google.api.services.calendar.Calendar.Builder(
                transport, jsonFactory, credential)
                .setApplicationName(this.activity.getString(StringIds.appName))
                .build();

        progressDialog.show();

    }

    /**
     * Runs on the background thread after a failed upsert; it dismisses the dialog, then asks
     * Android for a manual sync of the calendar provider for the selected account.
     */
    private void requestContentSync() {
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        ContentResolver.requestSync(credential.getSelectedAccount(),
                CalendarContract.Calendars.CONTENT_URI.getAuthority(), settingsBundle);
    }

    private String upsertEvent() throws IOException {

        String url;
        Event response;
        DateTime now = new DateTime(System.currentTimeMillis());
        // Only events starting from now are listed, at most 30, expanded to single instances; an
        // existing event outside this window is missed here and reaches the insert path instead.
        Events events = calendarService.events().list("primary")
                .setMaxResults(30)
                .setTimeMin(now)
                .setOrderBy("startTime")
                .setSingleEvents(true)
                .execute();
        List<Event> items = events.getItems();
        boolean found = false;
        Log.e("==========EVT==", "EVENT PAL: " + this.event.getId());
        for(Event item : items) {
            Log.e("==========EVT==", "EVENT CAL: " + item.getId());
            // A match only sets found; the loop keeps scanning the remaining items.
            if(item.getId().equals(this.event.getId())) {
                Log.e("==========EVT==", "EVENT FOUND");
                found = true;
            }
        }
        // Reusing the local id as the server id lets later runs and DeleteEventTask find this
        // event, and makes a duplicate insert fail with a conflict.
        Event newEvent = new Event()
                .setId(this.event.getId())
                .setSummary(this.event.getSummary())
                .setLocation("")
                .setDescription(this.event.getDescription())
                .setVisibility("default");



        // Both times are sent with the device's default time zone id.
        DateTime startDate = new DateTime(this.event.getStartTime() );
        newEvent.setStart(new EventDateTime()
                .setDateTime(startDate)
                .setTimeZone(TimeZone.getDefault().getID()));
        DateTime endDate = new DateTime(this.event.getEndTime() );
        newEvent.setEnd(new EventDateTime()
                .setDateTime(endDate)
                .setTimeZone(TimeZone.getDefault().getID()));

        // An email reminder 1440 minutes (24 hours) before and a popup 10 minutes before.
        EventReminder[] reminders = new EventReminder[]{
                new EventReminder()
                        .setMethod("email")
                        .setMinutes(1440),
                new EventReminder()
                        .setMethod("popup")
                        .setMinutes(10)
        };
        // Default reminders are turned off so that only these two overrides apply.
        Event.Reminders rem = new Event.Reminders()
                .setUseDefault(false)
                .setOverrides(Arrays.asList(reminders));

        newEvent.setReminders(rem);

        // an insert failing with anything but a conflict is rethrown to the caller
        response = newEvent;
        // For an event the list missed, for example one more than 30 entries ahead, the insert
        // gets 409 and falls back to an update of the same id.
        if(!found) {
            try {
                response = calendarService.events().insert("primary", newEvent).execute();
            }catch(GoogleJsonResponseException gje){
                GoogleJsonError cow = gje.getDetails();
                int n = cow.getCode();
                if(n == 409) { //we already inserted - update the existing event instead
                    response = calendarService.events().update("primary", newEvent.getId(), newEvent).execute();
                } else {
                    throw gje;
                }
            }
        }else{
            response = calendarService.events().update("primary", newEvent.getId(), newEvent).execute();
        }

        // url can be null when the server response carries no link.
        url = response.getHtmlLink();

        return url;


    }

    /**
     * Returns the event link, "AUTH Requested" after launching consent, or "Content Resync" after
     * any other failure.
     */
    @Override
    protected String doInBackground(Void... params) {
        try {
            return upsertEvent();
        } catch (UserRecoverableAuthIOException e) {
            e.printStackTrace();
            // Request code 1001 hands the consent screen's result to the activity, which has to
            // start the task again afterwards.
            activity.startActivityForResult(e.getIntent(), 1001);
            return "AUTH Requested";
        } catch (Exception e) {
            e.printStackTrace();
            requestContentSync();
            return "Content Resync";
        }
    }

    @Override
    protected void onPostExecute(String url) {
        super.onPostExecute(url);
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
            // Only the auth marker keeps the user on the current screen; a link or the resync
            // marker both open VisitListActivity.
            if(!url.equals("AUTH Requested")) {
                Intent i = new Intent(activity, VisitListActivity.class);
                activity.startActivity(i);
            }
        }catch(Exception ignored){
            ignored.printStackTrace();
        }
    }

    /**
     * Adds nothing, because the dialog is already showing from the constructor.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
