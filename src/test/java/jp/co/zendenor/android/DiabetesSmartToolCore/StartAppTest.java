/*
 * Each pass builds the activity named by the current intent, runs it to resumed, moves the main
 * looper's clock forward 2 seconds so delayed hand-offs fire, and takes the next started intent
 * from the shadow application. The chain ends when no activity was started or after 10 hops. The
 * screen left last must be the notebook's main class; its decor view is printed by printTexts and
 * then rendered into a fixed 1080x1920 bitmap.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README: opens the app the way a user does (the manifest's launcher
 * intent), follows each screen it hands on to through the splash timing, and stops at the first
 * screen that stays. Prints its title and the texts of its visible views, and writes a screenshot
 * to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void launcherLandsOnTheNotebookHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch, so the screens find the notification permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no launcher in the manifest", intent);

        Activity screen = null;
        for (int hops = 0; intent != null && hops < 10; hops++) {
            screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            System.out.println("started " + screen.getClass().getName());
            // idleFor moves the clock forward, so tasks posted with delays of up to 2 seconds run
            // without any real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            intent = shadowOf(app).getNextStartedActivity();
        }

        assertEquals("jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG", screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
        printTexts(root);

        // The view is not attached to a real display, so it is measured and laid out at an exact
        // 1080x1920 before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // This relative path is resolved against the working directory; the target folder must
        // already exist, or FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View v) {
        // An invisible or gone view is skipped together with its whole subtree; visible texts
        // print in depth-first order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
