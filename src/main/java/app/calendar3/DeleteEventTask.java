/*
 * Deletes one event by id from the user's primary Google Calendar off the UI thread. It looks for
 * the id among the next 30 upcoming single events and deletes any match. The dialog is shown in
 * onPreExecute and hidden in onPostExecute, which opens VisitListActivity only when a deletion
 * happened. As in CreateEventTask, an auth error launches the recovery intent, and any other
 * failure requests a manual calendar sync.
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
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.Events;

import java.io.IOException;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.VisitReminder.VisitListActivity;

public class DeleteEventTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Created in the constructor but shown only in onPreExecute.
         */
        ProgressDialog progressDialog;
        private com.google.api.services.calendar.Calendar calendarService = null;
        private GoogleAccountCredential credential;
        private Exception error = null;
        private Activity activity;
        /**
         * Expected to be the same id CreateEventTask assigned to the server event.
         */
        private String eventId = null;

        public DeleteEventTask(GoogleAccountCredential credential, Activity activity, String eventId) {
            this.credential = credential;
            this.activity = activity;
            this.eventId = eventId;
            progressDialog = new ProgressDialog(this.activity);
            progressDialog.setMessage("Updating Calendar. Please Wait");

            HttpTransport transport = new NetHttpTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            calendarService = new com.google.api.services.calendar.Calendar.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName(this.activity.getString(StringIds.appName))
                    .build();
        }

        /**
         * Unlike CreateEventTask's version, this one leaves the dialog to onPostExecute.
         */
        private void requestContentSync() {

            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            ContentResolver.requestSync(credential.getSelectedAccount(),
                    CalendarContract.Calendars.CONTENT_URI.getAuthority(), settingsBundle);
        }

        /**
         * Searches the same window as CreateEventTask, from now and at most 30 entries, so an
         * event outside it is not deleted and the result is false.
         */
        private Boolean deleteMatchingEvent() throws IOException {
            boolean fnd = false;
            DateTime now = new DateTime(System.currentTimeMillis());
            Events events = calendarService.events().list("primary")
                    .setMaxResults(30)
                    .setTimeMin(now)
                    .setOrderBy("startTime")
                    .setSingleEvents(true)
                    .execute();
            List<Event> items = events.getItems();
            Log.e("==========EVT==", "EVENT DEL PAL: " + this.eventId);
            for(Event item : items) {
                Log.e("==========EVT==", "EVENT DEL CAL: " + item.getId());
                if(item.getId().equals(this.eventId)) {
                    Log.e("==========EVT==", "EVENT FOUND");
                    fnd = true;
                    // Each matching item triggers one delete call; an exception here skips the
                    // return and goes to doInBackground's handlers.
                    calendarService.events().delete("primary", eventId).execute();
                }
            }
            // True only if a delete call completed without throwing.
            return fnd;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return deleteMatchingEvent();
            } catch (UserRecoverableAuthIOException e) {
                e.printStackTrace();
                // Request code 1001 hands the consent screen's result to the activity; returning
                // false keeps the user on the current screen.
                this.activity.startActivityForResult(e.getIntent(), 1001);
                return false;
            } catch (Exception e) {
                error = e;
                e.printStackTrace();
                // The failure is recorded and a manual sync is requested, and false suppresses
                // navigation.
                requestContentSync();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean v) {
            super.onPostExecute(v);
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            // Navigates only after an actual deletion; not found, auth or failure all leave the
            // screen as it is.
            if(v){
                Intent i = new Intent(activity, VisitListActivity.class);
                activity.startActivity(i);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog covers the whole network
            // call.
            progressDialog.show();
        }
    }
