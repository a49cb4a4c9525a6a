/*
 * Covers the custom image jobs for the meter families, with Robolectric shadows replacing the USB
 * HID connection, MediaStore's bitmap loading and the NFC-F connection. Each pick test clicks a
 * settings row and then a family button, then answers the pick screen's camera request with a file
 * uri. It answers the crop request with a PNG of chosen size and colour, then opens the preview
 * the pick screen starts and reads its ImageView. Send and delete tests build a waiting screen,
 * then either plug in a FramedGlucoseMeter through HIDAttachActivity or touch a Gt1840Meter over
 * FeliCa. They confirm the dialog and read the bytes the meter kept. Native graphics mode gives
 * bitmaps real pixels, so sizes and colours can be read back.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT1830;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.SessionState;
import devices.felica.FelicaTouch;
import devices.felica.Gt1840Meter;
import devices.felica.ShadowFelicaNfcF;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.GT1840.NfcAttachActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.SettingMain;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import usbmeter.FramedGlucoseMeter;

/** The custom screen image jobs of the USB meters (GT-1830 and GT-7510) and the NFC GT-1840, against the meter stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHidConnection.class, CustomImageTest.ShadowMediaBitmap.class, ShadowFelicaNfcF.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomImageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric glue: MediaStore's getBitmap decodes what the uri holds, as on a device (the default shadow makes a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMediaBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream is closed after decoding; decodeStream returns null rather than throwing
            // for bytes that are not an image.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    // Polls the condition up to 200 times, sleeping 50 ms and idling the main looper between
    // checks, so about ten seconds in all. It returns quietly on time-out, leaving the caller's
    // next assertion to fail.
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // True only for the latest alert dialog, while it is showing and has exactly this title; an
    // earlier dialog still on screen underneath does not count.
    private static boolean shown(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
    }

    // Builds whatever Activity class the intent names, so routing decided by the app is followed
    // without the test naming the class; asSubclass throws ClassCastException if the target is not
    // an Activity.
    private static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Clicks the settings' row and opens the screen it starts. */
    private Activity fromSettings(int row) throws Exception {
        return open(settingsRow(row));
    }

    /** Clicks the settings' row: the screen it starts. */
    private Intent settingsRow(int row) {
        // This class has no set-up method, so each route into the settings opens the databases
        // here first.
        AppState.openDatabases(app);
        SettingMain settings = Robolectric.buildActivity(SettingMain.class).setup().get();
        settings.findViewById(row).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    /** A picture as a host app (camera, crop) hands it back: a PNG file in one colour. */
    private Uri picture(int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Named by size, so two pictures of the same size within a test share one file and the
        // later one overwrites the earlier.
        File file = new File(app.getCacheDir(), width + "x" + height + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Plugs the meter in while a screen waits for it, and opens the screen the attach intent routes to. */
    private Activity attach(FramedGlucoseMeter meter, int productId, Class<?> expected) throws Exception {
        // Clears earlier started intents so the one read after the attach is the routing from
        // HIDAttachActivity, not one left from a previous screen.
        shadowOf(app).clearNextStartedActivities();
        Intent plugged = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra("device", ShadowHidConnection.plugIn(meter, productId));
        // Only setup is run; the route is read as soon as it returns.
        Robolectric.buildActivity(HIDAttachActivity.class, plugged).setup();
        Intent routed = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), routed.getComponent().getClassName());
        return open(routed);
    }

    /** The settings' custom image row, the family's button on the screen it opens, a photo and its crop: returns the preview it opens. */
    private Activity pickAndCrop(int familyButton, Uri cropped) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        Activity select = fromSettings(R.id.CustomImgSelectLayout);
        select.findViewById(familyButton).performClick();
        return pickAndCrop(open(shadowOf(select).getNextStartedActivity()), cropped);
    }

    /** A photo taken on the pick screen and its crop: returns the preview it opens. */
    private Activity pickAndCrop(Activity pick, Uri cropped) throws Exception {
        // Registers an activity for ACTION_CHOOSER so the chooser wrapping the crop request can
        // resolve. The registration stays for the rest of the test, which the temp file test
        // relies on after its first pickAndCrop.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        chooser.activityInfo.applicationInfo = new ApplicationInfo();
        chooser.activityInfo.applicationInfo.packageName = "android";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        pick.findViewById(ViewIds.button_camera).performClick();
        Uri photo = picture(600, 800, Color.GRAY);
        // Answers the camera request with the photo uri as data; the pick screen then starts a
        // crop, wrapped in a chooser whose EXTRA_INTENT carries the photo.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadowOf(pick).getNextStartedActivityForResult().intent;
        assertEquals(photo, ((Intent) crop.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        shadowOf(pick).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(cropped));
        // After the crop result the pick screen starts the preview for a result; that intent is
        // opened and returned.
        return open(shadowOf(pick).getNextStartedActivityForResult().intent);
    }

    // Reads the bitmap the preview put in the given ImageView; a ClassCastException here means the
    // view holds something other than a BitmapDrawable.
    private static Bitmap previewed(Activity preview, int imageView) {
        return ((BitmapDrawable) ((ImageView) preview.findViewById(imageView)).getDrawable()).getBitmap();
    }

    @Test
    public void pickedAndCroppedImageReachesThePreviewOfEachMeterFamily() throws Exception {
        // A crop already at 176 x 198 keeps its height of 198 and its red at (100, 100) in the
        // GT-1830 preview.
        Bitmap shown = previewed(pickAndCrop(ViewIds.button_gt1830, picture(176, 198, Color.RED)), ViewIds.image_custom);
        assertEquals(198, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(100, 100));

        // The GT-7510 part of each test first stores 1 under this key before the settings are
        // opened again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PrefExtAppStatus_GT7510Show", 1).commit();
        shown = previewed(pickAndCrop(ViewIds.button_gt7510, picture(176, 220, Color.BLUE)), ViewIds.imageView1);
        assertEquals(220, shown.getHeight());
        // Row 200 lies below row 198, so reading blue there shows the preview holds the taller
        // 220-row image.
        assertEquals(Color.BLUE, shown.getPixel(100, 200));
    }

    @Test
    public void cropOfAnotherSizeIsScaledToTheMeterSizeAndPreviewed() throws Exception {
        // Twice the meter size in each direction: 352 x 396 must come out as 176 x 198, and 352 x
        // 440 as 176 x 220 below.
        Bitmap shown = previewed(pickAndCrop(ViewIds.button_gt1830, picture(352, 396, Color.RED)), ViewIds.image_custom);
        assertEquals(176, shown.getWidth());
        assertEquals(198, shown.getHeight());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PrefExtAppStatus_GT7510Show", 1).commit();
        shown = previewed(pickAndCrop(ViewIds.button_gt7510, picture(352, 440, Color.BLUE)), ViewIds.imageView1);
        assertEquals(176, shown.getWidth());
        assertEquals(220, shown.getHeight());
    }

    @Test
    public void cropIsWrittenToTheTempFileThePreviewDeletesNotOverThePhoto() throws Exception {
        // Robolectric glue: FileProvider keeps the roots of the first test's temp folders, where a device has one set.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("PrefExtAppStatus_GT7510Show", 1).commit();
        pickAndCrop(ViewIds.button_gt1830, picture(176, 198, Color.RED)); // grants the camera and sets up the crop chooser
        // For each family, the crop request must carry an EXTRA_OUTPUT uri whose last segment
        // matches the file name later passed to the preview as tmp_path. The crop therefore writes
        // into that temp file and not over the photo.
        for (int family : new int[] {ViewIds.button_gt1830, ViewIds.button_gt7510}) {
            Activity select = fromSettings(R.id.CustomImgSelectLayout);
            select.findViewById(family).performClick();
            Activity pick = open(shadowOf(select).getNextStartedActivity());
            pick.findViewById(ViewIds.button_camera).performClick();
            Uri photo = picture(600, 800, Color.GRAY);
            shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
            Intent crop = shadowOf(pick).getNextStartedActivityForResult().intent;
            // The output uri sits on the crop intent wrapped inside the chooser, not on the
            // chooser itself.
            Uri output = ((Intent) crop.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            shadowOf(pick).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(picture(176, 220, Color.BLUE)));
            String tmpPath = shadowOf(pick).getNextStartedActivityForResult().intent.getStringExtra("tmp_path");
            assertEquals(new File(tmpPath).getName(), output.getLastPathSegment());
        }
    }

    @Test
    public void previewedImageIsSentToTheMeterPluggedInWhileThePreviewWaits() throws Exception {
        // GT-1830: the preview as the pick screen opens it; the meter keeps the image as RGB565.
        Robolectric.buildActivity(CstmImg2Activity.class, new Intent(app, CstmImg2Activity.class).putExtra("exec_meter_mode", 1)
                .putExtra("cstm_img", picture(176, 198, Color.RED)).putExtra("tmp_path", "")).setup();
        // The preview built above is already waiting when attach routes the plugged-in meter to
        // CstmImg2Activity.
        FramedGlucoseMeter meter = new FramedGlucoseMeter();
        attach(meter, 21, CstmImg2Activity.class);
        assertEquals(true, shown(app.getString(StringIds.title_confirm)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(app.getString(StringIds.successTitle)));
        // 176 x 198 pixels at two bytes each; the pixel at row 150, column 20 starts at byte 2 *
        // (176 * 150 + 20). Red in RGB565 is 0xF800, so 0xF8 comes first and 0 second.
        assertEquals(176 * 198 * 2, meter.image.length);
        assertEquals((byte) 0xF8, meter.image[2 * (176 * 150 + 20)]);
        assertEquals(0, meter.image[2 * (176 * 150 + 20) + 1]);

        // GT-7510: its preview, opened the same way, sends 176 x 220.
        Robolectric.buildActivity(jp.co.zendenor.android.DiabetesSmartToolCore.GT7510.CstmImg2Activity.class,
                new Intent().putExtra("exec_meter_mode", 3).putExtra("cstm_img", picture(176, 220, Color.BLUE)).putExtra("tmp_path", "")).setup();
        meter = new FramedGlucoseMeter();
        meter.productCode = "GT-7510";
        attach(meter, 34, jp.co.zendenor.android.DiabetesSmartToolCore.GT7510.CstmImg2Activity.class);
        assertEquals(true, shown(app.getString(StringIds.title_confirm)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The GT-7510 path ends on completeTitle, where the GT-1830 one ends on successTitle.
        waitFor(() -> shown(app.getString(StringIds.completeTitle)));
        assertEquals(176 * 220 * 2, meter.image.length);
        // Blue in RGB565 is 0x001F, so the last pixel (row 219, column 175) holds 0 then 0x1F;
        // only its second byte is checked.
        assertEquals(0x1F, meter.image[2 * (176 * 219 + 175) + 1]);
    }

    /** Opens the GT-1840 screen the intent starts, touches the meter to it while it waits, and returns what it shows. */
    private CharSequence touch(Intent started, Gt1840Meter meter) throws Exception {
        ActivityController<NfcAttachActivity> screen = Robolectric.buildActivity(NfcAttachActivity.class, started).setup();
        screen.pause().newIntent(FelicaTouch.touch(app, NfcAttachActivity.class, meter)).resume();
        CharSequence shown = FelicaTouch.nextDialogMessage();
        screen.pause().stop().destroy();
        return shown;
    }

    @Test
    public void gt1840ImageIsSentToTheMeterTouchedAfterTheSendAndTheDeleteClearsIt() throws Exception {
        Gt1840Meter meter = new Gt1840Meter("1234567", "202601010000");
        // Turns NFC on with this meter, then clears the session's pending intent and the started
        // list so the send starts from a known state.
        FelicaTouch.nfcOn(app, meter);
        SessionState.pendingIntent = null;
        shadowOf(app).clearNextStartedActivities();
        Activity preview = pickAndCrop(fromSettings(R.id.CstmImg1Layout), picture(176, 220, Color.GREEN));
        ((ViewGroup) preview.findViewById(ViewIds.layout_regist)).getChildAt(0).performClick();
        assertEquals(app.getString(StringIds.custom_image_done), touch(shadowOf(preview).getNextStartedActivity(), meter));
        assertEquals(176 * 220 * 2, meter.image.length);
        // Green in RGB565 is 0x07E0, so the last pixel, at byte 2 * (176 * 220 - 1), holds 0x07
        // then 0xE0.
        assertEquals(0x07, meter.image[2 * (176 * 220 - 1)]);
        assertEquals((byte) 0xE0, meter.image[2 * (176 * 220 - 1) + 1]);

        // Touching the same meter on the screen the NfcAttachLayout row starts must report the
        // delete and leave the meter with no image.
        assertEquals(app.getString(StringIds.delete_image_done), touch(settingsRow(R.id.NfcAttachLayout), meter));
        assertNull(meter.image);
    }

    @Test
    public void imageOnTheMeterIsDeletedWhenItIsPluggedInWhileTheDeleteScreenWaits() throws Exception {
        FramedGlucoseMeter meter = new FramedGlucoseMeter();
        // A one-byte image, so the null check below shows the delete cleared it rather than it
        // never being set.
        meter.image = new byte[]{1};
        // The settings' delete screen is opened and left waiting; the return value is not kept
        // because the plug-in routes to the delete screen for that meter.
        fromSettings(R.id.ActivityLayout);
        attach(meter, 21, CstmImgDelActivity.class);
        assertEquals(true, shown(app.getString(StringIds.title_confirm)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(app.getString(StringIds.successTitle)));
        assertNull(meter.image);
        // The success dialog must still be up once the wait has ended.
        assertEquals(true, shown(app.getString(StringIds.successTitle)));

        // GT-7510: the settings open the same delete screen; plugging it in routes to its own.
        meter = new FramedGlucoseMeter();
        meter.productCode = "GT-7510";
        meter.image = new byte[]{1};
        fromSettings(R.id.ActivityLayout);
        attach(meter, 34, jp.co.zendenor.android.DiabetesSmartToolCore.GT7510.CstmImgDelActivity.class);
        assertEquals(true, shown(app.getString(StringIds.title_confirm)));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shown(app.getString(StringIds.completeTitle)));
        assertNull(meter.image);
    }
}
