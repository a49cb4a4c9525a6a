package jp.co.zendenor.android.DiabetesSmartToolCore.GT1830;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import usbmeter.FramedGlucoseMeter;

/** The custom screen image jobs of the USB meters, against the meter stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHidConnection.class)
public class CustomImageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean shown(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
    }

    /** Plugs the meter in while the screen waits for it: the attach intent routes to the screen again. */
    private Intent attach(FramedGlucoseMeter meter, int productId) {
        Intent plugged = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra("device", ShadowHidConnection.plugIn(meter, productId));
        Robolectric.buildActivity(HIDAttachActivity.class, plugged).setup();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void imageOnTheMeterIsDeletedWhenItIsPluggedInWhileTheDeleteScreenWaits() throws Exception {
        FramedGlucoseMeter meter = new FramedGlucoseMeter();
        meter.image = new byte[]{1};
        Robolectric.buildActivity(CstmImgDelActivity.class).setup();
        Intent routed = attach(meter, 21);
        assertEquals(CstmImgDelActivity.class.getName(), routed.getComponent().getClassName());
        Robolectric.buildActivity(CstmImgDelActivity.class, routed).setup();
        assertEquals(true, shown(app.getString(StringIds.title_confirm)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> shown(app.getString(StringIds.successTitle)));
        assertNull(meter.image);
        assertEquals(true, shown(app.getString(StringIds.successTitle)));
    }
}
