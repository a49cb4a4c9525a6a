/*
 * Writes four bytes through ImageFileExporter and reads them back from a folder named after the
 * package inside the app's external files directory. It then asks for a share URI for the same
 * file name.
 */
package app.fileexport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

@RunWith(RobolectricTestRunner.class)
public class ImageFileExporterTest {

    @Test
    public void aSavedFileIsSharedThroughTheFileProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.appContext = activity.getApplicationContext();
        AppConstants.packageName = activity.getPackageName();
        byte[] data = {1, 2, 3, 4};

        ImageFileExporter.saveFileToPackageDir(activity, "graph.jpg", data);

        // Expected location: external files directory, then a folder with the package name, then
        // graph.jpg.
        File saved = new File(new File(activity.getExternalFilesDir(null), activity.getPackageName()), "graph.jpg");
        assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
        Uri uri = ImageFileExporter.getShareFileUri(activity, activity, "graph.jpg", true);
        assertEquals("content", uri.getScheme());
        // The authority is the package name, then .fileprovider., then the package name again; for
        // a package p it is p.fileprovider.p.
        assertEquals(activity.getPackageName() + ".fileprovider." + activity.getPackageName(), uri.getAuthority());
    }
}
