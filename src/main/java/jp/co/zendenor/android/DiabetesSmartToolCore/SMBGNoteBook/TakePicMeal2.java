/*
 * Captures a meal photo through a camera fragment and returns it as a downscaled JPEG in
 * AppState.takePicMealData. onCreate picks CameraFragment below Android P and Camera2Fragment from
 * P on, registers this activity as the fragment's ImageListener, and hides the system bars. The
 * fragment calls onImageAvailable with the capture. That method may save the full image, then
 * downscales it and finishes with RESULT_OK, unless storage permission is still needed; in that
 * case onRequestPermissionsResult repeats the same steps from pendingJpeg. onDestroy clears either
 * memo or general AppState state depending on memoMode.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.Image;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import app.camera.Camera2Fragment;
import app.camera.CameraFragment;
import app.camera.ImageListener;
import app.fileexport.ImageFileExporter;
import helpers.AppInitializer;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BitmapLoader;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class TakePicMeal2 extends AppCompatActivity implements ImageListener {

    private CameraFragment cameraFragment;
    private Camera2Fragment camera2Fragment;
    /**
     * Full-size capture kept for onRequestPermissionsResult; null until onImageAvailable stores
     * one.
     */
    private byte[] pendingJpeg;

    /**
     * 1 selects the memo preference key and memo state clearing; onCreate sets 0.
     */
    protected int memoMode;
    /**
     * Reports RESULT_OK only; the image itself travels through AppState.takePicMealData, which
     * callers set first.
     */
    protected void finishWithResult() {
        try {
            Log.i("TakePicMeal2", "MessInputOK");

            setResult(Activity.RESULT_OK);
            finish();
        } catch (Exception e) {
            Log.i("TakePicMeal2", "MessInputOK err:" + e.getMessage());
            e.getMessage();
        }
    }

    /**
     * Names the file yyyyMMddHHmmss.jpg in local time, so two saves within one second share a
     * name; a failed write is only logged and capture continues.
     */
    protected void savePicture(byte[] data) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = sdf.format(calendar.getTime()) + ".jpg";

        try {
            ImageFileExporter.saveFileToPackageDir(AppState.appContext, fileName, data);
        } catch (IOException e) {
            Log.i("TakePicMeal2", "SavePic err:" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onImageAvailable(Image image) {
        try {
            Log.i("TakePicMeal2", "onCameraImageRecieve");

            // Only plane 0 is read, and its bytes are saved as .jpg and decoded as an encoded
            // image, so the fragment must deliver JPEG images.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            // Closed right after copying so the producer can reuse the image buffer; the copied
            // bytes stay valid.
            image.close();

            Log.i("TakePicMeal2", "mTakePicFlg: " + memoMode);

            boolean saveJpgFlg = false;
            if (memoMode == 1) {
                saveJpgFlg = PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("PrefGalleryMemoSaveFlg", false);
            } else {
                saveJpgFlg = PreferenceManager.getDefaultSharedPreferences(this)
                        .getBoolean("PrefGallerySaveFlg", false);
            }
            if (saveJpgFlg) {
                int permission = AppState.checkPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                pendingJpeg = bytes;
                // When permission is missing, the method returns before any hand-over and a grant
                // resumes from pendingJpeg.
                if (!AppState.isGranted(permission)) {
                    Log.i("TakePicMeal2", "SaveJpgFlg return");
                    return;
                } else {
                    savePicture(bytes);
                    Log.i("TakePicMeal2", "SavePic(bytes)");
                }
            }
            // The full image is decoded with ImageSettings.maxImageSize and re-encoded at
            // ImageSettings.jpegQuality before hand-over, as in TakePicMeal.
            BitmapLoader bitmapLoader = new BitmapLoader(Bitmap.Config.ARGB_8888);
            Bitmap bmp = bitmapLoader.decodeScaledBytes(bytes, ImageSettings.maxImageSize);
            ByteArrayOutputStream out2 = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, ImageSettings.jpegQuality, out2);
            // キャプチャ画像を渡す
            AppState.takePicMealData = out2.toByteArray().clone();

            finishWithResult();
            Log.i("TakePicMeal2", "MessInputOK()");

        } catch (Exception e) {
            Log.i("TakePicMeal2", "onCameraImageRecieve err:" + e.getMessage());
            e.getMessage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("TakePicMeal2", "onCreate" );
        super.onCreate(savedInstanceState);

        AppInitializer.initialize(this);

        setContentView(LayoutIds.takePicMeal2Layout);

        memoMode = 0;
        pendingJpeg = null;

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (null == savedInstanceState) {
            Log.i("TakePicMeal2", "null == savedInstanceState)");
            // The two fragments live in different managers: the framework manager for
            // CameraFragment and the support manager for Camera2Fragment.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                cameraFragment = CameraFragment.newInstance();
                cameraFragment.setImageListener(this);
                // Immersive sticky mode hides the navigation and status bars, and a swipe shows
                // them only briefly.
                getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        );
                getFragmentManager().beginTransaction()
                        .add(ViewIds.fragmentContainer, cameraFragment)
                        .commit();
            } else {
                camera2Fragment = Camera2Fragment.newInstance();
                camera2Fragment.setImageListener(this);
                getWindow().getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        );
                getSupportFragmentManager().beginTransaction()
                        .add(ViewIds.fragmentContainer, camera2Fragment)
                        .commit();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("TakePicMeal2", "onDestroy" );

        if(memoMode == 1)
        {
            AppState.clearMemoState(this);
        }
        else
        {
            AppState.clearState(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try
        {
            if (pendingJpeg.length <= 0)
                return;

            // Only code 120 is handled; other codes and a denial leave the activity open without a
            // result.
            if(120 == requestCode)
            {
                // On grant, the save, downscale and hand-over steps that onImageAvailable stopped
                // before run here from pendingJpeg.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 画像を保存する
                    savePicture(pendingJpeg);

                    BitmapLoader bitmapLoader = new BitmapLoader(Bitmap.Config.ARGB_8888);
                    Bitmap bmp = bitmapLoader.decodeScaledBytes(pendingJpeg, ImageSettings.maxImageSize);

                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.JPEG, ImageSettings.jpegQuality, out);
                    // キャプチャ画像を渡す
                    AppState.takePicMealData = out.toByteArray().clone();

                    finishWithResult();
                }
            }
        }
        catch(Exception e)
        {
            e.getMessage();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("TakePicMeal2", "onStop" );
    }

}
