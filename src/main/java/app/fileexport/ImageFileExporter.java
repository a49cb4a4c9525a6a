/*
 * Writes byte arrays to external storage, registers JPEGs with the media store and shares files
 * through FileProvider URIs in a send chooser. saveImageFile and saveFileToPackageDir write into a
 * directory under app-scoped external storage from Android Q on, or under the external storage
 * root on older releases. saveImageFile also passes names ending in "jpg" to saveToMediaStore or
 * addToGallery, depending on the API level. The two share methods call getShareFileUri, which
 * looks in the same package-named directory that saveFileToPackageDir writes to. Most failures are
 * printed and swallowed, except the IOExceptions declared by the two save methods.
 */
package app.fileexport;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import esmbp.ActivityChecker;
import FeatureGateOne.ConnectivityChecker;
import device.FeatureFlags;
import app.integrity.PackageChecker;
import app.modes.AppVariantChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class ImageFileExporter {

    /**
     * Used only before Q: it inserts a media row pointing at an already written file through its
     * absolute DATA path and length, so gallery apps can list it. Any error is printed only.
     */
    private static void addToGallery(Context context, String dirName, String fileName) {

        File file = new File(dirName, fileName);
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues(7);
            values.put(MediaStore.Images.ImageColumns.TITLE, "");
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
            values.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
            values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the bytes as a JPEG in a subfolder of the shared Pictures directory. Nothing is thrown
     * to the caller, because all errors end in a printed stack trace.
     */
    public static void saveToMediaStore(Context context, String fileName, byte[] data) {
        OutputStream out = null;

        try {
            String folderName = "";

            // The checkers are tried in order and the first one that returns true picks the
            // folder, so order decides the result when more than one is true. The last branch is
            // the fallback.
            if (ConnectivityChecker.isEnabled()) {
                folderName = "WeCheck";
            } else if (PackageChecker.isTrustedBuild()) {
                folderName = "TaraTsek";
            } else if (ActivityChecker.isEnabled()) {
                folderName = "eSMBP";
            } else if (AppVariantChecker.isOfficialBuild()) {
                folderName = "SmartOneHealth";
            } else if (FeatureFlags.isEnabled()) {
                folderName = "PartnerApp";
            } else {
                folderName = "dalvaRen";
            }

            // From Q on, the file is created through a media row with RELATIVE_PATH, for example
            // Pictures/<folder>, and written through the stream the resolver opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues(4);
                values.put(MediaStore.Images.ImageColumns.TITLE, "");
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName);

                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                out = resolver.openOutputStream(uri);
            } else {
                // Older releases write straight into the public Pictures folder. This method does
                // not create that folder, so if it is absent the FileOutputStream fails and the
                // error is only printed.
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + folderName);
                File file = new File(dir, fileName);
                out = new FileOutputStream(file);
            }

            try {
                out.write(data);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the stream whether or not the write succeeded; a failing close falls
                // through to the outer catch.
                if (out != null) {
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When flag is true, fileName is taken as a name inside the package-named directory; when
     * false, it is taken as a full path. For example, flag false with "/sdcard/x.csv" uses that
     * path as given.
     */
    public static Uri getShareFileUri(Context context, Activity activity, String fileName, boolean flag) {
        File file = null;

        if (flag) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String filePath = activity.getExternalFilesDir(null).getPath() + "/" + context.getPackageName();
                file = new File(filePath + "/" + fileName);
            } else {
                String dirName = Environment.getExternalStorageDirectory().getPath() + "/" + context.getPackageName();
                file = new File(dirName + "/" + fileName);
            }
        } else {
            file = new File(fileName);
        }

        String packageName = AppConstants.packageName;
        String provider = "";
        // Uses the same checker order as the folder choice, so a given build pairs its folder with
        // its provider suffix.
        if (ConnectivityChecker.isEnabled()) {
            provider = ".fileprovider_wecheck";
        } else if (PackageChecker.isTrustedBuild()) {
            provider = ".fileprovider_taratsek";
        } else if (ActivityChecker.isEnabled()) {
            provider = ".fileprovider_esmbp";
        } else if (AppVariantChecker.isOfficialBuild()) {
            provider = ".fileprovider_smartonehealth." + packageName;
        } else if (FeatureFlags.isEnabled()) {
            provider = ".fileprovider_partnerapp." + packageName;
        } else {
            provider = ".fileprovider." + packageName;
        }

        Uri uri = null;
        try {
            // E.g. the default branch gives packageName + ".fileprovider." + packageName, the
            // authority the manifest declares. Callers get null on failure.
            uri = FileProvider.getUriForFile(context, packageName + provider, file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * The directory is dirName under app-scoped external storage on Q and later, or under the
     * external storage root before Q. The result of mkdirs is ignored, so an existing directory is
     * fine.
     */
    public static void saveImageFile(Context context, String dirName, String fileName, byte[] data) throws IOException {
        File dirPath;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dirPath = new File(context.getExternalFilesDir(null), dirName);
        } else {
            dirPath = new File(Environment.getExternalStorageDirectory(), dirName);
        }
        dirPath.mkdirs();

        File file = new File(dirPath.getAbsolutePath(), fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
        }
        finally {
            // Because this runs in finally, the media step below also runs when opening or writing
            // threw, and the IOException propagates afterwards.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The test is case-sensitive, so "photo.JPG" is not registered. On Q and later the
            // bytes are written again as a separate media item; before Q the file just written is
            // indexed in place.
            if (fileName.endsWith("jpg")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    saveToMediaStore(context, fileName, data);
                } else {
                    addToGallery(context, dirPath.getAbsolutePath(), fileName);
                }
            }
        }
    }

    /**
     * Uses the same layout as saveImageFile, but the directory is always named after the package,
     * which is where getShareFileUri looks when flag is true. No media registration happens.
     */
    public static void saveFileToPackageDir(Context context, String fileName, byte[] data) throws IOException {
        File dirPath;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dirPath = new File(context.getExternalFilesDir(null), context.getPackageName());
        } else {
            dirPath = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        }
        dirPath.mkdirs();

        File file = new File(dirPath.getAbsolutePath(), fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent with optional subject, body and recipients. Only the
     * "image/jpeg" type resolves fileName inside the package directory; any other type treats it
     * as a full path. If getShareFileUri returns null, the intent carries a null stream.
     */
    public static void shareFileByEmail(Context context, Activity activity, String[] emails, String subject, String body, String fileName, String type) {
        try {
            Intent intent = new Intent();
            if (subject != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }

            if (body != null) {
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }

            intent.setAction(Intent.ACTION_SEND);
            if ( emails != null && emails.length > 0) {
                intent.putExtra(Intent.EXTRA_EMAIL, emails);
            }
            Uri attachment = getShareFileUri(context, activity, fileName, type.equals("image/jpeg"));

            intent.putExtra(Intent.EXTRA_STREAM, attachment);
            intent.setType(type);

            Intent chooser = Intent.createChooser(intent, context.getResources().getString(StringIds.mailChooserTitle));
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(chooser,PackageManager.MATCH_DEFAULT_ONLY);
            // Each package that can handle the chooser gets read and write access to the content
            // URI before the chooser starts, so the chosen app can open the attachment.
            for ( ResolveInfo resolveInfo : resInfoList ) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission( packageName, attachment, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
            }
            activity.startActivity(chooser);

        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Follows the same flow as shareFileByEmail without subject or recipients. It always resolves
     * fileName inside the package directory and uses the share chooser title.
     */
    public static void shareText(Context context, Activity activity, String body, String fileName, String type) {
        try {
            Intent intent = new Intent();
            if (body != null) {
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }

            intent.setAction(Intent.ACTION_SEND);
            Uri attachment = getShareFileUri(context, activity, fileName, true);

            intent.putExtra(Intent.EXTRA_STREAM, attachment);
            intent.setType(type);

            Intent chooser = Intent.createChooser(intent, context.getResources().getString(StringIds.shareChooserTitle));
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(chooser,PackageManager.MATCH_DEFAULT_ONLY);
            for ( ResolveInfo resolveInfo : resInfoList ) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission( packageName, attachment, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
            }
            activity.startActivity(chooser);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
