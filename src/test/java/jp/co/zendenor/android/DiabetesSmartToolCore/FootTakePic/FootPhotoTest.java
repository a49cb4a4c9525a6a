/*
 * Walks the foot photo flow through Robolectric. The flow goes from the other-menu to the foot
 * menu and on to the camera screen, whose capture request is answered with a small grey bitmap.
 * The save screen's button must then write one row to T_FOOT_PIC. The same foot menu then opens
 * the photo list, which must show that one entry, and clicking it must add a PicMailFragment under
 * its tag. setUp grants the camera permission, reports a camera feature and enables Bluetooth
 * before any screen is built.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.FootTakePic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.zennotro.PicMailFragment;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.MenuListOther;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class FootPhotoTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.openDatabases(app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /**
     * Takes the next intent the given screen started, checks that it targets the expected class
     * and builds that screen from it, so each step starts only from what the previous screen
     * actually launched.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void shotFromTheCameraIsSavedAndListed() {
        MenuListOther other = Robolectric.buildActivity(MenuListOther.class).setup().get();
        other.findViewById(ViewIds.footCheck).performClick();
        FootMainActivity menu = follow(other, FootMainActivity.class);
        menu.findViewById(ViewIds.layout_foottakepic_menu_foottakepic).performClick();
        TakePicCamera camera = follow(menu, TakePicCamera.class);

        // the device's camera (the host) hands back its shot
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GRAY);
        // The bitmap goes back under the "data" extra, where ACTION_IMAGE_CAPTURE returns its
        // thumbnail when no output uri is given.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        PicSaveActivity save = follow(camera, PicSaveActivity.class);
        save.findViewById(ViewIds.BtnPicSave).performClick();
        // The count is read right after the click with no looper idle, so the save must have
        // written the row by the time performClick returns.
        Cursor c = AppState.mainDb.rawQuery("SELECT COUNT(*) FROM T_FOOT_PIC", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();

        menu.findViewById(ViewIds.layout_foottakepic_menu_foottakepicdisp).performClick();
        PicDispActivity list = follow(menu, PicDispActivity.class);
        // Runs queued main-thread work so the list's adapter is filled before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView photos = list.findViewById(ViewIds.lstEvtData);
        assertEquals(1, photos.getAdapter().getCount());
        // Clicks position 0 with no view; a fragment commit is applied later on the main thread,
        // hence the idle before the lookup.
        photos.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getSupportFragmentManager().findFragmentByTag("PicInfoFragment") instanceof PicMailFragment);
    }
}
