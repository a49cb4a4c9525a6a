/*
 * Robolectric tests of the NFC screens reached after an attach. In the first test, a thermometer
 * whose clock is 30 minutes behind is read, and the test follows the dialogs from the receive
 * screen to the clock-setting screen. A second touch there sets the device clock, which must then
 * be within a minute of system time. In the second test, the MediWalk info button opens an
 * information screen, and the view tree is searched for its text.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import app.device.NfcErrorCodes;
import devices.felica.FelicaTouch;
import devices.felica.ShadowFelicaNfcF;
import devices.felica.W520Thermometer;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFelicaNfcF.class)
public class NfcTimeSettingActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppState.appContext = context;
        assertTrue(AppState.openDatabases(context));
    }

    /**
     * Acts on the latest alert dialog, so a dialog must have just been shown. The looper is idled
     * so that what the button triggers runs before the next check.
     */
    private static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDeviceClockFarOffLeadsToTheClockSettingWhichSetsIt() throws Exception {
        Calendar behind = Calendar.getInstance();
        // Thirty minutes behind is well past the 5-minute limit that the warning below refers to.
        behind.add(Calendar.MINUTE, -30);
        W520Thermometer thermometer = new W520Thermometer(new byte[] {1, 2, 3, 4, 5}, behind);
        thermometer.addTemperature(Calendar.getInstance(), 36600, 0, 0);
        FelicaTouch.nfcOn(context, thermometer);
        AppState.nfcAttachRequested = true;
        // The attach screen is opened directly with the attach kind extra, instead of going
        // through the NFC menu.
        Intent attach = new Intent(context, NfcAttachActivity.class).putExtra("ATTACH_KBN", NfcErrorCodes.kindAttach);
        ActivityController<NfcAttachActivity> attachScreen = Robolectric.buildActivity(NfcAttachActivity.class, attach).setup();
        FelicaTouch.awaitListening(attachScreen.get());
        attachScreen.newIntent(FelicaTouch.touch(context, NfcAttachActivity.class, thermometer));
        Intent received = FelicaTouch.nextStarted(attachScreen.get());
        assertNotNull(received);

        // The received data, then the warning that the device clock is 5 minutes or more off.
        NfcDataReceiveActivity receive = Robolectric.buildActivity(NfcDataReceiveActivity.class, received).setup().get();
        // The first press closes the received-data dialog; the second one accepts the clock
        // warning and starts the time-setting screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(context.getString(StringIds.timeWarningMessage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent setting = shadowOf(receive).getNextStartedActivity();
        assertEquals(NfcTimeSettingActivity.class.getName(), setting.getComponent().getClassName());

        ActivityController<NfcTimeSettingActivity> settingScreen = Robolectric.buildActivity(NfcTimeSettingActivity.class, setting).setup();
        FelicaTouch.awaitListening(settingScreen.get());
        settingScreen.newIntent(FelicaTouch.touch(context, NfcTimeSettingActivity.class, thermometer));
        assertEquals(context.getString(StringIds.time_done_message), FelicaTouch.nextDialogMessage().toString());
        // The device clock started about 1,800,000 ms off; after the second touch it must be less
        // than 60,000 ms off.
        long off = Math.abs(thermometer.clock.getTimeInMillis() - System.currentTimeMillis());
        assertTrue("device clock off by " + off + " ms", off < 60_000);
    }

    @Test
    public void theMediWalkInfoButtonOpensItsInformation() {
        FelicaTouch.nfcOn(context, null);
        AppState.nfcAttachRequested = true;
        NfcAttachActivity attach = Robolectric.buildActivity(NfcAttachActivity.class,
                new Intent(context, NfcAttachActivity.class)).setup().get();
        // The click handler is called directly with a null view rather than through a button
        // click.
        attach.BtnMediWalkInfo_Click(null);
        Intent info = shadowOf(attach).getNextStartedActivity();
        assertEquals(MediWalkInfoActivity.class.getName(), info.getComponent().getClassName());
        MediWalkInfoActivity screen = Robolectric.buildActivity(MediWalkInfoActivity.class, info).setup().get();
        assertTrue(shows(screen.getWindow().getDecorView(), context.getString(StringIds.mediwalk_info_text)));
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches as
        // long as its content is the same.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        // Searches child views depth first and returns true at the first TextView whose text
        // matches exactly; it returns false if none does.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
