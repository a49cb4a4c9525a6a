/*
 * Robolectric test of sharing the own-food list through a local HTTP server: the list is uploaded,
 * its share id is looked up, its password is changed, and it is downloaded again onto an emptied
 * list. setUp starts a LocalServer on a free port, stores login credentials in the default shared
 * preferences, saves six static AppConstants URL fields and points them at the server; tearDown
 * stops the server and restores those fields so later tests see the values they had before. The
 * screens do their network work on worker threads and report through handlers, so each step goes
 * through await, which sleeps and idles the main looper until the expected dialog or text appears.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboListDL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.meal.CarboCountDbHelper;
import app.meal.MealSearchRecord;
import app.meal.MenuDatabase;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainMeal;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CarboListShareTest {
    private Application app;
    private LocalServer server;
    private String[] saved;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        CarboCountDbHelper.resetInstance();
        // Port 0 lets the server pick a free port; server.base() then gives the address the URLs
        // below are built from.
        server = new LocalServer(0);
        // The login must be stored before any sharing screen reads it; commit writes it
        // synchronously.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefeSMBGLoginID", "hanako").putString("prefeSMBGLoginPassword", "secret").commit();
        // The order here fixes the indices tearDown restores from.
        saved = new String[]{AppConstants.urlScheme, AppConstants.cloudPrefix, AppConstants.carboListCheckIdPassUrl,
                AppConstants.carboListUpdatePassUrl, AppConstants.carboListUploadUrl, AppConstants.carboListDownloadUrl};
        // the app's server setting, pointed at the local server
        AppConstants.urlScheme = "http://";
        AppConstants.cloudPrefix = "";
        AppConstants.carboListCheckIdPassUrl = server.base() + "CRB_CheckID.aspx";
        AppConstants.carboListUpdatePassUrl = server.base() + "CRB_UpdatePass.aspx";
        AppConstants.carboListUploadUrl = server.base() + "CRB_Upload.aspx";
        AppConstants.carboListDownloadUrl = server.base() + "CRB_Download.aspx";
    }

    @After
    public void tearDown() {
        server.stop();
        AppConstants.urlScheme = saved[0];
        AppConstants.cloudPrefix = saved[1];
        AppConstants.carboListCheckIdPassUrl = saved[2];
        AppConstants.carboListUpdatePassUrl = saved[3];
        AppConstants.carboListUploadUrl = saved[4];
        AppConstants.carboListDownloadUrl = saved[5];
    }

    /** Lets a screen's worker thread finish and its handler show the outcome. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s; on timeout it returns without failing, leaving
        // the caller's assertion to report it.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String latestMessage() {
        // Before any dialog has been shown the latest dialog is null and this yields an empty
        // string, so the await predicates compare against text rather than null.
        ShadowAlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return dialog == null ? "" : dialog.getMessage().toString();
    }

    private ArrayList<MealSearchRecord> foods() {
        ArrayList<MealSearchRecord> foods = new ArrayList<>();
        // Reads the foods now stored through MenuDatabase into a new list.
        new MenuDatabase(app).loadMenus(foods, -1);
        return foods;
    }

    @Test
    public void uploadedListIsFoundByItsIdAndPasswordAndReplacesAnotherList() throws Exception {
        Intent start = new Intent(Intent.ACTION_MAIN).setClassName(app, MainMeal.class.getName()).putExtra("DISP_MODE", 21);
        MainMeal mealTab = Robolectric.buildActivity(MainMeal.class, start).setup().get();
        mealTab.findViewById(ViewIds.CarboListDL_Button).performClick();
        MainActivity share = Robolectric.buildActivity(MainActivity.class, shadowOf(mealTab).getNextStartedActivity()).setup().get();
        // The size before upload is the size expected after the download.
        int ownFoods = foods().size();

        share.findViewById(ViewIds.buttonUpload).performClick();
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        // isShown needs the button and all its ancestors visible, so this checks the screen offers
        // the upload.
        assertTrue(upload.findViewById(ViewIds.uploadButton).isShown());
        upload.findViewById(ViewIds.uploadButton).performClick();
        await(() -> latestMessage().equals(app.getString(StringIds.uploadSuccessMessage)));
        assertEquals(app.getString(StringIds.uploadSuccessMessage), latestMessage());

        share.findViewById(ViewIds.buttonIdCheck).performClick();
        IDCheckActivity check = Robolectric.buildActivity(IDCheckActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        TextView dataId = check.findViewById(ViewIds.textDataId);
        // The data id arrives from a worker thread; it is read again later as the id to download.
        await(() -> dataId.getText().length() > 0);
        // The shown name is the login id stored in setUp.
        assertEquals("hanako", ((TextView) check.findViewById(ViewIds.textDataName)).getText().toString());

        check.findViewById(ViewIds.buttonChangePassword).performClick();
        PWChangeActivity password = Robolectric.buildActivity(PWChangeActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
        ((EditText) password.findViewById(ViewIds.passwordEdit)).setText("share42");
        password.findViewById(ViewIds.submitButton).performClick();
        await(() -> latestMessage().equals(app.getString(StringIds.pwChangeSuccessMessage)));
        assertEquals(app.getString(StringIds.pwChangeSuccessMessage), latestMessage());

        // on another phone, with its own food list emptied
        new MenuDatabase(app).deleteAllMenus();
        share.findViewById(ViewIds.buttonDownload).performClick();
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        ((EditText) download.findViewById(ViewIds.editDataId)).setText(dataId.getText());
        ((EditText) download.findViewById(ViewIds.editDataPassword)).setText("share42");
        download.findViewById(ViewIds.buttonDownload).performClick();
        // The download asks for confirmation first; pressing the positive button starts the
        // worker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> latestMessage().equals(app.getString(StringIds.downloadSuccessMessage)));
        assertEquals(app.getString(StringIds.downloadSuccessMessage), latestMessage());
        // Same number of foods as were uploaded, and the first food keeps the percent value it had
        // when it was sent.
        assertEquals(ownFoods, foods().size());
        assertEquals("36.8", foods().get(0).getPercent());
    }
}
