/*
 * Lets the user take a photo or choose a gallery image, has an external crop app cut it to 176
 * pixels wide by 198 or 220 high (the height depends on the meter mode), and hands the result to
 * CstmImg2Activity. Control runs from a button handler through a permission check, to the camera
 * (result code 100) or the document picker (104), then to the crop chooser (102). The crop result
 * is size-checked, rescaled if needed, and sent on with result code 103. The activity results
 * share captureUri, tmpFile and meterMode, and the first two are kept across recreation through
 * the saved instance state.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT1830;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import app.fileexport.ImageFileExporter;
import helpers.AppInitializer;

/**
 * Each source, camera or picker, and the crop step run in another app, so the state each step
 * needs is kept in fields between onActivityResult calls.
 */
public class CstmImg1Activity extends BaseActivity4 {

    /**
     * Static, and reassigned by CreateInit on every create and resume. launchGalleryPicker,
     * launchCamera and onActivityResult use it, so they rely on CreateInit having run first.
     */
    private static SharedPreferences prefs;

    /**
     * MediaStore row that launchCamera creates for the camera to write into. It is the crop input
     * when the camera result carries no data URI.
     */
    private Uri captureUri;
    /**
     * Taken from the "EXEC_METER_MODE" extra, default 1. Mode 2 selects a height of 220 and a 4:5
     * crop; any other value selects 198 and 8:9.
     */
    private int meterMode;
    /**
     * The rationale dialog currently on screen, or null; the dialog buttons dismiss it through
     * this field.
     */
    private AlertDialog permissionDialog;

    /**
     * File the crop app writes into; its path is also passed to CstmImg2Activity as "tmp_path".
     */
    private File tmpFile;
    /**
     * Positions in permissions, used by checkPermissions and onRequestPermissionsResult to pick
     * the camera or storage entry.
     */
    private final int cameraPermissionIndex   = 0;
    private final int storagePermissionIndex  = 1;

    private final String[] permissions = new String[] {
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Check if the CAMERA and WRITE_EXTERNAL_STORAGE permissions were granted and request them if necessary
     * 
     * 
     * @return 0 - rationale dialog shown (permissions not granted), 
     *         1 - permissions were granted, 
     *         2 - pre-marshmallow sdk, 
     *         3 - permissions requested, 
     *         999 - error
     */
    private int checkPermissions() {
        try {
            // Both grants are read before the SDK check, but below M they are not used.
            final boolean bCameraPermitted = hasPermission(permissions[cameraPermissionIndex]);
            final boolean bStoragePermitted = hasPermission(permissions[storagePermissionIndex]);

            // permission not required prior to marshmallow
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Before API 23 permissions are granted at install time, so no runtime request is
                // made.
                return 2;
            }

            // for version M (marshmallow) and above verify that required permissions were
            // granted by the user
            if (bCameraPermitted && bStoragePermitted) {
                return 1;
            }
            // Neither permission is granted
            else if (!bCameraPermitted && !bStoragePermitted) {
                // Also check if ActivityCompat.shouldShowRequestPermissionRationale returns true as to why the permissions are needed.
                if (ActivityCompat.shouldShowRequestPermissionRationale( this, permissions[storagePermissionIndex])) {
                    // Whether to show the rationale depends only on the storage permission. After
                    // the dialog is shown the method falls through to return 0, and the real
                    // request waits for the OK button.
                    requestPermissionsWithRationale(permissions, 101);
                }
                else {
                    // go on to request the permissions here
                    ActivityCompat.requestPermissions(this, permissions, 101);
                    // Returning 3 means a request is in flight; the answer arrives in
                    // onRequestPermissionsResult with code 101.
                    return 3;
                }
            }
            // CAMERA permission is not granted
            else if (!bCameraPermitted) {
                    // go on to request the permission here
                    ActivityCompat.requestPermissions(this, new String[] { permissions[cameraPermissionIndex]}, 101);
                    // Only the camera permission is requested, since storage is already granted.
                    return 3;

            }
            // storage permission is not granted
            else if (!bStoragePermitted) {
                // Also check if ActivityCompat.shouldShowRequestPermissionRationale returns true as to why the permission is needed.
                if (ActivityCompat.shouldShowRequestPermissionRationale( this, permissions[storagePermissionIndex])) {

                    // Falls through to return 0 while the dialog waits for the user.
                    requestPermissionWithRationale(permissions[storagePermissionIndex], 101);
                }
                else {
                    ActivityCompat.requestPermissions(this, new String[] { permissions[storagePermissionIndex]}, 101);
                    return 3;
                }

            }

            // Reached only after a rationale dialog was shown.
            return 0;
        }
        catch (Exception e) {
            // Any exception during the checks maps to 999.
            return 999;
        }
    }

    /**
     * Presents an alert dialog explaining why the permission is needed and requests it when the user confirms
     *
     * @param permission the permission being requested
     * @param requestCode the request code passed to the permission request
     */
    private void requestPermissionWithRationale(final String permission, final int requestCode) {

        try {
            // Only one rationale dialog is shown at a time. Each button and a cancel clear the field
            // so that a later call can show the dialog again.
            if (permissionDialog == null) {
                // permission is not granted by the user
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(StringIds.permission_title);
                builder.setMessage(StringIds.permission_message);

                // offer an explanation on why this permission is needed and proceed to update the permission request
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Requests just the one permission passed in, under the caller's request
                        // code.
                        ActivityCompat.requestPermissions(CstmImg1Activity.this, new String[] { permission}, requestCode);

                        permissionDialog.dismiss();
                        permissionDialog = null;
                    }
                });

                // close dialog
                builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        permissionDialog.dismiss();
                        permissionDialog = null;
                    }
                });

                // A cancel (back key or touch outside) already closes the dialog, so only the
                // field is cleared.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        permissionDialog = null;
                    }
                });

                // The created dialog is discarded; show() builds and shows its own dialog, and
                // that one is kept in permissionDialog.
                builder.create();
                permissionDialog = builder.show();
            }
        }
        catch (Exception e) {

        }
    }

    /**
     * Presents an alert dialog explaining why the permissions are needed and requests them when the user confirms
     *
     * @param permissions string array of the permissions being requested
     * @param requestCode the request code passed to the permission request
     */
    private void requestPermissionsWithRationale(final String[] permissions, final int requestCode) {

        // There is no null check on permissionDialog here, so each call builds and shows a new
        // dialog and overwrites the field.
        try {
            // permission is not granted by the user
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringIds.permission_title);
            builder.setMessage(StringIds.permission_message);

            // offer an explanation on why this permission is needed and proceed to update the permission request
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // Requests the whole array again under one code, so onRequestPermissionsResult
                    // sees every entry together.
                    ActivityCompat.requestPermissions(CstmImg1Activity.this, permissions, requestCode);

                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
            });

            // close dialog
            builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    permissionDialog = null;
                }
            });

            builder.create();
            permissionDialog = builder.show();
        }
        catch (Exception e) {

        }

    }



    /**
     * Opens the system document picker for images; the chosen document comes back to
     * onActivityResult with code 104.
     */
    private void launchGalleryPicker() {
        try {
            Editor edit = prefs.edit();
            edit.putBoolean("PrefAlbumMailDisp",true);
            edit.commit();

            // ACTION_OPEN_DOCUMENT returns a document URI, which onActivityResult decodes with
            // DocumentsContract to find the MediaStore row.
            Intent getIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            getIntent.addCategory(Intent.CATEGORY_OPENABLE);
            getIntent.setType("image/*");
            startActivityForResult(getIntent, 104);

        }
        catch (Exception ex) {
            // Failures are swallowed; the message is only held in a local.
            String error =ex.getMessage();
        }
    }

    private void launchCamera() {

        try {
            // The path built here is used only as the MediaStore title; the camera does not write
            // to this private folder.
            String TempPath = getFilesDir().getPath();


                String FilePath = TempPath + "/cstm_img.jpg";


                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE , FilePath);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                ContentResolver cr = getContentResolver();
                // Inserting creates an entry in the shared images collection and returns its
                // content URI. The camera writes its photo to that URI through EXTRA_OUTPUT.
                captureUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                Editor edit = prefs.edit();
                edit.putBoolean("PrefAlbumMailDisp",true);
                edit.commit();

                Intent intentCamera = new Intent();
                intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                intentCamera.addCategory(Intent.CATEGORY_DEFAULT);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                // The photo comes back with code 100, and onActivityResult then reads captureUri.
                startActivityForResult(intentCamera, 100);

        }
        catch (Exception ex) {
            String error = ex.getMessage();
        }

    }
    

    /**
     * Click handler, taking a View, that starts the camera once its permissions allow it.
     */
    public void BtnCamera_Click(View v) {

        try {
            // check for the required permissions
            int nResult = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R)
                    ? AppState.checkCameraPermission(this)
                    : checkPermissions();

            // proceed only if permissions have already been granted
            if (AppState.isGranted(nResult)) {
                launchCamera();
            }
        }
        catch (Exception e) {
            String error = e.getMessage();
        }

    }

    public void BtnGallery_Click(View v) {
        try {
            int nResult = 999;

            // From API 33 image reading is governed by READ_MEDIA_IMAGES, so only that permission
            // is checked.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {

                nResult = AppState.checkPermission(this, Manifest.permission.READ_MEDIA_IMAGES, 3);
            }
            else {
                // Below API 33 write access is tried first. On API 30 to 32, if write access is
                // not granted, read access is checked instead and decides the result.
                nResult = AppState.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 3);

                if (!AppState.isGranted(nResult) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    nResult = AppState.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 3);

                }
            }
            if (AppState.isGranted(nResult)) {
                launchGalleryPicker();
            }
        }
        catch (Exception e) {
            String error = e.getMessage();
        }

    }

    /**
     * True only when the image is 176 wide and its height fits the mode: 220 for mode 2, 198 for
     * mode 1, and any height for other modes. For example, 176x220 in mode 1 gives false. A null
     * URI, a read failure or any exception also gives false.
     */
    private Boolean isValidImageSize(Uri uri, int meterMode) {

        try {
            if (uri == null) {
                return false;
            }

            Bitmap bitmap;
            try {
                // Decodes the full image through the content resolver, so both content: and file:
                // URIs work.
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            } catch (IOException e) {
                return false;
            }


            if (bitmap.getWidth() != 176) {
                return false;
            }

            if (meterMode == 2) {
                if (bitmap.getHeight() != 220) {
                    return false;
                }
            }
            else if (meterMode == 1) {
                if (bitmap.getHeight() != 198) {
                    return false;
                }
            }
        }
        catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    protected void CreateInit() {
        super.CreateInit();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {

            // With no extras, getExtras returns null and the call throws; the catch then sets mode
            // 1.
            Bundle extras = getIntent().getExtras();
            meterMode = extras.getInt("EXEC_METER_MODE", 1);

        }
        catch (Exception e) {
            meterMode = 1;
        }
    }

    public boolean hasPermission(String permission) {
        // True only when the permission is granted to this app right now.
        return PermissionChecker.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Writes the PNG into the external cache dir under a millisecond timestamp name and returns
     * the file's URI, or null when the file cannot be opened. PNG is lossless, so the quality value 100 has no effect.
     */
    public Uri saveBitmapAsPng(Bitmap bitmap) {
        File filesDir = this.getExternalCacheDir();
        File imageFile = new File(filesDir, String.valueOf(System.currentTimeMillis()) + ".png");

        OutputStream os = null;
        try {
            // The boolean result is ignored. A file that already exists under the same name is
            // truncated when it is opened below.
            imageFile.createNewFile();
            os = new FileOutputStream(imageFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The file could not be opened, so no image is written and the caller receives null.
        if (os == null) {
            return null;
        }

        // The compress result is not checked; the URI is returned either way.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);

        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A file: URI, which isValidImageSize can read back through the content resolver.
        return Uri.fromFile(imageFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Successful results for codes 100, 101 and 104 all lead into the crop step. The else-if
        // below sends everything else to the base class, except a successful crop (102).
        if ((requestCode == 100 || requestCode == 101 || requestCode == 104) && resultCode == RESULT_OK) {

            try {
                // The default input is the camera's MediaStore entry; the gallery branch and a
                // returned data URI replace it.
                Uri inputUri = captureUri;
                Uri imageUri;


                if (requestCode == 104) {
                    Uri u = intent.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};


                    // A document ID such as "image:42" splits into "image" and "42", so id is
                    // "42". An ID without a colon throws at split[1] and ends in the catch below.
                    String docId = DocumentsContract.getDocumentId(u);
                    String[] split = docId.split(":");
                    String id = split[1];
                    Cursor c;

                    ContentResolver cr = getContentResolver();
                    c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Images.Media._ID + "=?", new String[] { id }, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                    c.moveToFirst();
                    // The content URI is the images collection plus the row id, e.g.
                    // .../images/media/42 for id "42".
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

                    c.close();

                    inputUri = imageUri;



                } else {




                    // Some camera apps return the image URI in the result; otherwise the URI
                    // created before the capture is used.
                    if (intent != null && intent.getData() != null) {
                        inputUri = intent.getData();
                        imageUri = inputUri;

                    } else {
                        imageUri = captureUri;

                        }


                    Log.d("goeshere", "onActivityResult APK19");
                }

                Date date = new Date();

                // The pattern gives 17 digits to the millisecond, so each crop gets a new name and
                // names sort by time.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                String fromedDate = dateFormat.format(date) + ".png";
                // The folder is named after the package, under the external storage root, or from
                // API 29 (no longer writable there) under the app's external files folder. A
                // mkdirs failure is only printed, and the flow continues.
                String dirPath = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getExternalFilesDir(null).getPath()
                        : Environment.getExternalStorageDirectory().getPath()) + "/" + this.getPackageName();

                Log.d("dirPath",dirPath);
                File file = new File(dirPath);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        System.out.println("CstmImg1Activity.onActivityResult:No mkdir");
                    }
                }

                // Set before the crop starts and read again when the crop result (102) arrives;
                // onSaveInstanceState keeps it across recreation.
                tmpFile = new File(dirPath + "/" + fromedDate);

                Editor edit = prefs.edit();
                edit.putBoolean("PrefAlbumMailDisp",true);
                edit.commit();
                
                // The same sizes isValidImageSize checks against: 176 wide, 198 high, or 220 in
                // mode 2.
                int maxWidth = 176;
                int maxHeight = 198;



                if (meterMode == 2) {
                    maxHeight = 220;
                }

                // The extras below request a crop with a fixed output size and aspect; apps that
                // handle this action read them.
                Intent intentTrim = new Intent("com.android.camera.action.CROP");
                intentTrim.setDataAndType(inputUri, "image/*");
                intentTrim.putExtra("crop", "true");
                intentTrim.putExtra("outputX", maxWidth);
                intentTrim.putExtra("outputY", maxHeight);

                // The aspects match the output sizes: 176/220 = 0.8 = 4/5 and 176/198 ≈ 0.889 =
                // 8/9.
                if (meterMode == 2) {
                    intentTrim.putExtra("aspectX",4);
                    intentTrim.putExtra("aspectY",5);
                }
                else {
                    intentTrim.putExtra("aspectX", 8);
                    intentTrim.putExtra("aspectY", 9);
                }
                intentTrim.putExtra("scale", true);
                intentTrim.putExtra("setWallpaper", false);
                intentTrim.putExtra("noFaceDetection", true);
                intentTrim.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());

                // From API 24 a file: URI handed to another app throws, so a content URI with a
                // write grant is used instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    String szDir = Environment.getExternalStorageDirectory().getPath();
                    AppConstants.getAppName();
                    String szPath = Environment.getExternalStorageDirectory().getPath();

                    if (szPath.startsWith("/")) {
                        String newPath = szPath.substring(1, szPath.length());
                    }
                    // The crop writes to tmpFile through the FileProvider, never over the source.
                    imageUri = ImageFileExporter.getShareFileUri(this, this, tmpFile.getPath(), false);
                    // Grant flags cover only the intent's data and ClipData URIs, so putting the
                    // output URI in ClipData is what gives the crop app write access to it.
                    intentTrim.setClipData(ClipData.newRawUri(null, imageUri));
                    intentTrim.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    // Before API 24 a plain file: URI can be passed to the crop app directly.
                    imageUri = Uri.fromFile(tmpFile);
                }

                intentTrim.putExtra("output", imageUri);

                Intent chooserIntent = Intent.createChooser(intentTrim, getResources().getString(StringIds.crop_chooser_title));
                if (chooserIntent.resolveActivity(getPackageManager()) != null) {
                    // The cropped image comes back with code 102 and is handled in the last branch
                    // below.
                    startActivityForResult(chooserIntent, 102);
                }


            } catch (Exception e) {
                String errormsg = e.getMessage();
                String errormsgLocal = e.getLocalizedMessage();
                Log.d("errortakepicture", errormsg);
                Log.d("errortakepictureLocal", errormsgLocal);
            }
        } else if (requestCode != 102 || resultCode != RESULT_OK) {
            // Cancelled or failed results, and codes this method does not handle, go to the base
            // class.
            super.onActivityResult(requestCode, resultCode, intent);
        } else {



            // The crop result carries the image URI as its data; with none, the flow stops here.
            Uri bitmapUri = (intent != null) ? intent.getData() : null;
            if (bitmapUri == null) {


                return;
            } else {

                // A crop app may ignore outputX and outputY. In that case the image is scaled, for
                // example 352x396 in mode 1 becomes 176x198, saved as a PNG, and checked again.
                boolean val = isValidImageSize(bitmapUri, meterMode);
                if (!val) {
                    Bitmap bitmap;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), bitmapUri);
                    } catch (IOException e) {
                        bitmap = null;
                    }

                    if (bitmap != null) {

                        // Modes other than 1 and 2 get 198, matching the default height used for
                        // the crop request.
                        int height = 198;
                        if (meterMode == 2) {
                             height = 220;
                        } else if (meterMode == 1) {
                            height = 198;
                        }

                        bitmap = Bitmap.createScaledBitmap(bitmap, 176, height, true);

                        // If the save fails, the URI is null and the second check returns false,
                        // so CstmImg2Activity is not started.
                        bitmapUri = saveBitmapAsPng(bitmap);
                        val = isValidImageSize(bitmapUri, meterMode);
                    }

                }


                    if (val) {
                        // Passes the mode, the checked image URI and the crop file path on; the
                        // result comes back with code 103 and goes to the base class.
                        Intent intentTrim = new Intent(this, CstmImg2Activity.class);

                        intentTrim.putExtra("exec_meter_mode", meterMode);

                        intentTrim.putExtra("cstm_img", bitmapUri);

                        intentTrim.putExtra("tmp_path", tmpFile.getPath());

                        startActivityForResult(intentTrim, 103);
                    }
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);

        // The activity may be destroyed while the camera or crop app runs, so the URI and path the
        // results depend on are restored here.
        if (savedInstanceState != null) {
            captureUri = savedInstanceState.getParcelable("captureUri");
            String tmpPath = savedInstanceState.getString("tmpFile");
            if (tmpPath != null) {
                tmpFile = new File(tmpPath);
            }
        }

        setContentView(LayoutIds.cstm_img1);

        // The "pref_cstm_img_hid" value is cleared each time the activity is created.
        final SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        preferencesEditor.remove("pref_cstm_img_hid");
        preferencesEditor.commit();

        // Runs after setContentView so prefs and meterMode are set before any button can be
        // clicked.
        CreateInit();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved together with tmpFile, which onCreate reads back under the same keys.
        outState.putParcelable("captureUri", captureUri);
        if (tmpFile != null) {
            outState.putString("tmpFile", tmpFile.getPath());
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        try {
            // Codes 100 and 120 look only at the first result, granted or not.
            if (100 == requestCode) {

                // check if permission was granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                }

            }
            else if (101 == requestCode) {

                // check if permissions were granted.
                if (grantResults.length > 0) {
                    // A storage denial ends handling at once; a camera denial does not, and the
                    // recheck below decides.
                    for (int i=0; i<permissions.length; i++) {
                        final String permission = permissions[i];
                        switch (permission) {
                            case Manifest.permission.CAMERA:
                                // the camera result alone does not decide the outcome; both are rechecked below
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                }
                                break;

                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                }
                                else {
                                    // permission was not granted
                                    return;
                                }
                                break;
                        }
                    }

                    // recheck which permission(s) are now granted and proceed with next step
                    final boolean bCameraPermitted = hasPermission(this.permissions[cameraPermissionIndex]);
                    final boolean bStoragePermitted = hasPermission(this.permissions[storagePermissionIndex]);

                    // both permissions are granted, launch the camera
                    if (bCameraPermitted && bStoragePermitted) {
                        launchCamera();
                    }

                }
            }
            else if (120 == requestCode) {

                // check if permission was granted
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchGalleryPicker();
                }

            }

        }
        catch (Exception e) {
            String error = e.getMessage();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads meterMode and prefs before the bottom bar is updated.
        CreateInit();
         // Records this screen's code in the shared state before BottomNavBarUpdate runs.
         AppState.currentScreenCode = 15;
        BottomNavBarUpdate(this);

    }
}
