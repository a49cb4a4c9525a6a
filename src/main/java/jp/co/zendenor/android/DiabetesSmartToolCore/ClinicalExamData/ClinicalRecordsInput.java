/*
 * Runs a screen that either collects up to five pictures from the camera or gallery for a new
 * clinical record, or shows one stored picture with its date and sync status. In new-entry mode
 * each picture becomes an ImageRecord that holds its own full and preview JPEG copies, while
 * AppState.pictureData and AppState.imageData carry the picture on screen. refreshPicture draws
 * from those shared arrays and saves the preview to a local PNG, which rotation later reads back.
 * The input button moves each record through UploadStatus: syncShotInfos writes ShotInfo rows, the
 * image is uploaded, its info is sent, and the table is updated after each stage. In view mode the
 * screen offers server-side deletion or opens a list screen for the date of a matching data row,
 * and onCreate must set the layout before CreateInit reads the launch extras that pick the mode.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.checkup.CouponChecker;
import app.checkup.ImageApiClient;
import app.db.ShotInfoRecord;
import app.db.VariousTable;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BitmapLoader;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UriPathResolver;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ImageSettings;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.TakePicMeal;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.TakePicMemo2;

import helpers.AppInitializer;
import device.FeatureFlags;
import FeatureGateOne.ConnectivityChecker;
import app.integrity.PackageChecker;
import app.modes.AppVariantChecker;
import esmbp.ActivityChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Relies on DateTimeInputActivity2 for CreateInit, getDisplayWidth, getMetrics and the display
 * field used when sizing the picture. The button handlers named BtnXxx_Click take a View and are
 * reached from the layout, not from code in this class.
 */
public class ClinicalRecordsInput extends DateTimeInputActivity2 {

    /**
     * Holds one ImageRecord per picture, in the order the pictures were added. Index i pairs with
     * uploadIds[i], and the list never grows past maxRecords because updateCountView disables both
     * picture sources once that many are held.
     */
    private ArrayList<ImageRecord> records;

	private TextView countLabel;
	private ImageView pictureView;
	private ImageButton galleryButton;
	private ImageButton cameraButton;
	private ImageButton deleteButton;
	private ImageButton leftButton;
	private ImageButton rightButton;
	private ImageButton rotateLeftButton;
	private ImageButton rotateRightButton;

    /**
     * Caps the number of pictures per entry. It also sizes uploadIds, so BtnDelPic_Click's shift
     * always has maxRecords - i - 1 slots to copy.
     */
    private final int maxRecords = 5;

    /**
     * Tracks records.size(): it is incremented when a camera or gallery picture is appended and
     * decremented by BtnDelPic_Click. The loops in syncShotInfos and BtnInput_Click use it as
     * their bound.
     */
    private int recordCount = 0;
    /**
     * Holds the 1-based position of the picture shown, so the record on screen is
     * records.get(currentIndex - 1). A value of 0 means no picture, and every lookup guards on
     * currentIndex > 0 or on i == currentIndex - 1.
     */
    private int currentIndex = 0;
    /**
     * Holds the turn value passed to BitmapLoader. refreshPicture resets it to 0 after every
     * redraw, so each rotate press adds a single step to bytes that are already turned, and
     * BtnRotate_Click keeps it between -3 and 3.
     */
    private int rotation;
    /**
     * Comes from the MeasID extra and is forced to -1 when the ImageID extra is empty.
     * BtnInput_Click takes the upload path when it is negative and the list path otherwise, which
     * includes the value 0 it keeps when there are no extras.
     */
    private int measId;
    /**
     * Holds the data id loaded by loadShotInfo. BtnInput_Click's list path searches for it, and
     * CreateInit hides the input button when it is null or empty.
     */
    private String serialNumber;
    private int shotFlag;
    private int shotType;
    private String shotDate;
    private String shotLabel;
    /**
     * Starts as the ImageID extra, where an empty string selects new-entry mode. In new-entry mode
     * BtnInput_Click overwrites it with each id the server returns from uploadImage.
     */
    private String imageId;
    /**
     * Holds the token read from preferences in CreateInit, or "" when none is stored. It is sent
     * with every updateImageRecord call.
     */
    private String userToken;
    /**
     * Comes from the PstToken extra. It is used for uploadImage and for the checkCouponStatus call
     * in BtnInput_Click.
     */
    private String pstToken;
    /**
     * Set from the PicDeleteFlg extra. The value 0 is the only one that makes the server delete
     * button visible in view mode.
     */
    private int picDeleteFlag;
    private String uploadDate;
    /**
     * Holds the width and height that computeImageSize works out for the picture view's layout
     * parameters.
     */
    private Integer[] imageSize = new Integer[2];

    /**
     * Parallels records. syncShotInfos stores the row's sync key timestamp in slot i when it
     * inserts that record, and BtnInput_Click uploads and sends info only for slots that are
     * non-null.
     */
    private String[] uploadIds;
    /**
     * Names the PNG under the app's external files directory and app-name folder. refreshPicture
     * writes the shown preview there, and buildImageBytes(false) reads it back through imagePath.
     */
    private final String localImageName = "local_image.png";

    /**
     * Static, and assigned in CreateInit. startCameraCapture reads it, so CreateInit must have run
     * before a capture starts.
     */
    private static SharedPreferences sharedPrefs;
    /**
     * Holds the MediaStore row that startCameraCapture inserts for the camera to write into.
     * onActivityResult falls back to it when the result intent carries no data Uri.
     */
    private Uri cameraImageUri;

    /**
     * Points at the local preview PNG or at a picked gallery file, and is "" when there is
     * neither. clearLocalImage and deleteLocalImage compare against it to decide what to remove.
     */
    protected String imagePath;
    /**
     * Holds the file path resolved from the camera result Uri in onActivityResult, which
     * loadCameraImage then decodes.
     */
    private String galleryImagePath;

    private final ImageApiClient webClient = new ImageApiClient();
    private final CouponChecker tokenComparer = new CouponChecker();

    /**
     * Tracks a record's progress. STS_INIT means in memory only; STS_DB means a ShotInfo row
     * exists; STS_UPLOAD means the image is on the server; STS_SENDINFO means the info update
     * succeeded; STS_IDLE means that state is written back. STS_ERRINFO marks a failed info step,
     * and STS_ERRUP is handled like STS_DB for upload and row deletion.
     */
    enum UploadStatus{
        STS_INIT,
        STS_DB,
        STS_UPLOAD,
        STS_SENDINFO,
        STS_IDLE,
        STS_ERRUP,
        STS_ERRINFO
    }

    /**
     * Sizes uploadIds before any record exists. Every slot starts null, so no upload happens for a
     * slot until syncShotInfos fills it.
     */
    public ClinicalRecordsInput() {
        uploadIds = new String[maxRecords];
    }

    /**
     * Builds AppState.imageData (the preview, scaled to ImageSettings.maxImageSize) and
     * AppState.pictureData (the full image) as JPEG. Any failure is swallowed, but the picture is
     * still refreshed from whatever bytes are current.
     */
    private void buildImageBytes(boolean fromGallery){
        try {
            BitmapLoader loader = new BitmapLoader(Bitmap.Config.ARGB_8888);
            Bitmap preview;
            Bitmap full;
            ByteArrayOutputStream previewStream = new ByteArrayOutputStream();
            ByteArrayOutputStream fullStream = new ByteArrayOutputStream();

            if (fromGallery) {
                // A gallery pick forces the turn to 1 above API 26 and to 0 otherwise, matching
                // loadCameraImage. Any rotate presses are ignored for a new gallery picture.
                rotation = Build.VERSION.SDK_INT > Build.VERSION_CODES.O ? 1 : 0;
            }

            // When fromGallery is false, imagePath is the local PNG that refreshPicture last
            // saved. The new preview is therefore turned from what is on screen, not from the
            // original file.
            preview = loader.decodeScaledFile(imagePath, ImageSettings.maxImageSize, rotation);
            preview.compress(Bitmap.CompressFormat.JPEG, ImageSettings.jpegQuality, previewStream);
            AppState.imageData = previewStream.toByteArray().clone();

            // A gallery pick decodes the full image from the file, while a rotation re-decodes the
            // current pictureData with the turn. Each press therefore builds on the result of the
            // previous one.
            if (fromGallery) {
                full = loader.decodeFileRotated(imagePath);
                full.compress(Bitmap.CompressFormat.JPEG, ImageSettings.jpegQuality, fullStream);
            } else {
                full = loader.decodeBytesRotated(AppState.pictureData, rotation);
                full.compress(Bitmap.CompressFormat.JPEG, ImageSettings.jpegQuality, fullStream);
            }

            // pictureData is replaced only after both encodes succeed. If the full decode throws
            // after the preview step, imageData is already new while pictureData stays old.
            AppState.pictureData = fullStream.toByteArray().clone();
            previewStream.close();
            fullStream.close();
        } catch (Exception e) {
            e.getMessage();
        }
        // Runs even after a failure. It resets rotation to 0 and overwrites the local PNG with
        // whatever preview is now current.
        refreshPicture();
    }

    /**
     * Removes the preview file only when imagePath points at it. Any other path, such as a picked
     * gallery file, is forgotten by clearing imagePath while the file is left alone. When the
     * local file is already missing, imagePath is kept.
     */
    private void deleteLocalImage() {
        try {
            // Builds the same directory that saveLocalBitmap writes to, so the equality check
            // below matches the path it stored.
            String path = getExternalFilesDir(null).getPath() + "/" + AppConstants.getAppName();
            if(imagePath.equals( path+ "/" + localImageName)) {
                File file = new File(path, localImageName);
                if(!file.exists()){
                    return;
                } else {
                    AppState.wipeAndDelete(file);
                    imagePath = "";
                }
            } else {
                imagePath = "";
            }
        } catch (Exception e) {
            Log.d("ClinicalRecordsInput", "DeleateLocalImage:" + e.getMessage());
        }
    }

    /**
     * Marks the ShotInfo row of the shown record as deleted, but only when that record is STS_DB
     * or STS_ERRUP. STS_INIT records have no row yet (shotId -1), and uploaded records keep their
     * rows. Errors are ignored, so the removal from memory still goes ahead.
     */
    private void deleteShotRecord() {
        try {
            // Must run before BtnDelPic_Click removes the record, because it reads the record at
            // currentIndex - 1.
            if (currentIndex > 0) {
                UploadStatus status = records.get(currentIndex - 1).getStatus();
                if (status == UploadStatus.STS_DB || status == UploadStatus.STS_ERRUP) {
                    ShotInfoRecord record = new ShotInfoRecord();
                    record.setRecordId(records.get(currentIndex - 1).getShotId());
                    record.markDeleted(AppState.mainDb);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the stored full picture for measId. The preview is rebuilt from it by recompressBytes
     * instead of being read from the table.
     */
    private void loadShotImage(int measId) {
        try {
            ShotInfoRecord record = new ShotInfoRecord();
            byte[] imageBlob = record.getPicDataById(measId);
            if(imageBlob != null) {
                AppState.pictureData = imageBlob;
                AppState.imageData = recompressBytes(AppState.pictureData);
                refreshPicture();
                Toast.makeText(this, this.getResources().getString(StringIds.picture_loaded), Toast.LENGTH_SHORT).show();
            } else {
                // With no stored picture, the shared arrays are kept while returning from the
                // camera, so a capture in progress is not lost when the screen is rebuilt.
                if (!AppState.returningFromCamera) {
                    AppState.pictureData = null;
                    AppState.imageData = null;
                }
                refreshPicture();
            }
        } catch (Exception e) {
            Log.d("ClinicalRecordsInput", "GetShotInfo:" + e.getMessage());
        }
    }

    /**
     * Copies the stored fields only when reloadById succeeds. Otherwise they keep their defaults,
     * and the null serialNumber makes CreateInit hide the input button.
     */
    private void loadShotInfo(int measId) {
        try {
            ShotInfoRecord record = new ShotInfoRecord();
            record.setRecordId(measId);
            if (record.reloadById()) {
                serialNumber = record.getDataId();
                shotDate = record.getSendDate();
                shotFlag = record.getAppStatus();
                shotType = record.getSvrStatus();
                shotLabel = record.getInputDate();
            }
        } catch (Exception e) {
			Log.d("ClinicalRecordsInput", "GetShotInfo:" + e.getMessage());
        }
    }

    private void deleteImageRecord() {
        try {
            ShotInfoRecord record = new ShotInfoRecord();
            // Sends the server update with flag 1 and the launch upload date. A reply whose
            // success is true marks the picture deleted in the local table by measId, and the OK
            // button then closes the screen.
            JSONObject result = webClient.updateImageRecord(userToken, imageId, uploadDate, 1);
            if (result != null) {
                if (result.getBoolean("success")){
                    record.markPictureDeleted(AppState.mainDb, measId);
                    new AlertDialog.Builder(this)
                            .setTitle(this.getString(StringIds.delete_done_title))
                            .setMessage(this.getString(StringIds.delete_done_message))
                            .setCancelable(false)
                            .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ClinicalRecordsInput.this.finish();
                                }
                            } ).show();
                    return;
                }
            }
            // Reached when the reply is null or its success is false. If reading the reply throws,
            // the catch below only logs and no dialog appears.
            new AlertDialog.Builder(this)
                    .setTitle(this.getString(StringIds.error_title))
                    .setMessage(this.getString(StringIds.delete_failed_message))
                    .setCancelable(false)
                    .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    } ).show();
        } catch (Exception e) {
            Log.d("ClinicalRecordsInput", "ImageDeleteProc:" + e.getMessage());
        }
    }

    /**
     * Skips the delete when imagePath is "", so nothing is removed before a picture has been shown
     * or after a previous cleanup.
     */
    private void clearLocalImage() {
        if (!imagePath.equals("")) {
            deleteLocalImage();
        }
    }

    /**
     * Removes the shown picture. Example: with three records and currentIndex 3, row index 2 is
     * marked deleted, then removed; recordCount becomes 2; size 2 < 3 moves currentIndex to 2; and
     * record index 1 is shown. With currentIndex 1 instead, index 0 goes and currentIndex stays 1,
     * now showing the former second picture.
     */
    public void BtnDelPic_Click(View v) {
        deleteShotRecord();

        // Only i == currentIndex - 1 matches, so one record is removed when currentIndex is 1 or
        // more and none when it is 0.
        for(int i=0; i<maxRecords; i++){
            if (i == currentIndex - 1) {
                records.remove(i);
                // Keeps uploadIds aligned with records. Example: removing index 1 copies slots
                // 2..4 into 1..3 and nulls slot 4.
                System.arraycopy(uploadIds, i + 1, uploadIds, i, maxRecords - i - 1);
                uploadIds[maxRecords - 1] = null;
                recordCount--;
            }
        }

        // currentIndex moves back only when the last picture was removed. When none remain it
        // falls to 0, and the shared arrays are cleared so the placeholder shows.
        if (records.size() < currentIndex) {
            currentIndex--;
            if (records.size() == 0){
                AppState.pictureData = null;
                AppState.imageData = null;
            }
        }

        // Loads the now-current record's bytes into the shared arrays. With currentIndex 0 nothing
        // matches and the arrays stay null.
        for(int i=0; i<maxRecords; i++){
            if (i == currentIndex - 1) {
                AppState.pictureData = records.get(i).getImageBytes();
                AppState.imageData = records.get(i).getPreviewBytes();
            }
        }

        // The old preview file is deleted first, and refreshPicture then writes a new one from the
        // current picture, if any.
        clearLocalImage();
        refreshPicture();
        updateCountView();
    }

    /**
     * Asks for confirmation before server deletion. The button is visible only in view mode with
     * picDeleteFlag 0, and only the positive choice calls deleteImageRecord.
     */
    public void BtnDelete_Click(View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(this.getString(StringIds.delete_confirm_title));
        dialog.setMessage(this.getString(StringIds.delete_confirm_message));
        dialog.setPositiveButton(this.getResources().getString(StringIds.delete_confirm_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ClinicalRecordsInput.this.deleteImageRecord();
            }

        }).setNegativeButton(this.getResources().getString(StringIds.delete_confirm_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    public void BtnGetGallery_Click(View v) {
    	// READ_MEDIA_IMAGES replaces READ_EXTERNAL_STORAGE from API 33. The gallery opens here
    	// only when AppState reports the check as granted.
    	String permName = Manifest.permission.READ_EXTERNAL_STORAGE;
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    		permName = Manifest.permission.READ_MEDIA_IMAGES;
    	}
    	if (AppState.isGranted(AppState.checkPermission(this, permName, 3))) {
            openGallery();
		}
    }

    // Writes the state of every record to the ShotInfo table
    private void syncShotInfos() {
        try {
            // One ShotInfoRecord is reused for every record. Any field a branch does not set keeps
            // the value from the previous iteration.
            ShotInfoRecord record = new ShotInfoRecord();

            for (int i = 0; i < recordCount; i++) {
                // The INIT and DB checks are joined by else-if, so a record inserted in this pass
                // is not updated again in the same pass. After the insert it is STS_DB, which none
                // of the later ifs match.
                if(records.get(i).getStatus() == UploadStatus.STS_INIT){
                    uploadIds[i] = null;
                    // ShotInfoに登録
                    record.setImageId("");
                    record.setPicData(records.get(i).getImageBytes());
                    record.setAppStatus(0);
                    record.setSvrStatus(0);
                    record.setSendDate("");
                    record.setUploadDate("");
                    record.setInputDate("");
                    record.setDataId("");
                    record.setDeviceId(0);
                    record.setLevel(0);
                    record.setClearFlg(0);
                    record.setStatus(0);
                    record.setSyncEntDatetime(AppState.currentTimestamp());

                    record.setSyncKeyDatetime(AppState.currentTimestamp());
                    // The row's sync key becomes uploadIds[i]. Only records inserted through this
                    // branch therefore qualify for upload in BtnInput_Click.
                    uploadIds[i] = record.getSyncKeyDatetime();

                    // The id of the inserted row becomes the record's shotId, which later updates
                    // and deleteShotRecord use.
                    int id = record.insertAndGetId(AppState.mainDb);
                    records.get(i).setShotId(id);
                    records.get(i).setStatus(UploadStatus.STS_DB);
                } else if(records.get(i).getStatus() == UploadStatus.STS_DB){
                    // ShotInfoを更新
                    record.setRecordId(records.get(i).getShotId());
                    // Rewrites the stored picture of an STS_DB row with app status 0. A rotation
                    // made after the insert therefore reaches the table on the next pass.
                    record.setImageId("");
                    record.setPicData(records.get(i).getImageBytes());
                    record.setAppStatus(0);
                    record.setSvrStatus(0);
                    record.setSendDate("");
                    record.setUploadDate("");
                    record.setInputDate("");
                    record.setDataId("");
                    record.setDeviceId(0);
                    record.setLevel(0);
                    record.setClearFlg(0);
                    record.setStatus(0);
                    record.setSyncEntDatetime(AppState.currentTimestamp());
                    record.update(AppState.mainDb);
                }

                // Records the server image id and upload timestamp with app status 1 and an empty
                // send date.
                if(records.get(i).getStatus() == UploadStatus.STS_UPLOAD){
                    // ShotInfoを更新
                    record.setRecordId(records.get(i).getShotId());
                    record.setImageId(records.get(i).getUploadId());
                    record.setPicData(records.get(i).getImageBytes());
                    record.setAppStatus(1);
                    record.setSvrStatus(0);
                    record.setSendDate("");
                    record.setUploadDate(records.get(i).getDate());
                    record.setInputDate("");
                    record.setDataId("");
                    record.setDeviceId(0);
                    record.setLevel(0);
                    record.setClearFlg(0);
                    record.setStatus(0);
                    record.setSyncEntDatetime(AppState.currentTimestamp());
                    record.update(AppState.mainDb);
                }

                // Writes app status 0 and status 1 for a record whose upload failed.
                if(records.get(i).getStatus() == UploadStatus.STS_ERRUP){
                    record.setAppStatus(0);
                    record.setStatus(1);
                    record.setSyncEntDatetime(AppState.currentTimestamp());
                    record.update(AppState.mainDb);
                }

                // Stores the info timestamp as the send date with app status 2, then marks the
                // record STS_IDLE. Later passes skip it.
                if(records.get(i).getStatus() == UploadStatus.STS_SENDINFO){
                    // ShotInfoを更新
                    record.setRecordId(records.get(i).getShotId());
                    record.setImageId(records.get(i).getUploadId());
                    record.setPicData(records.get(i).getImageBytes());
                    record.setAppStatus(2);
                    record.setSvrStatus(0);
                    record.setSendDate(records.get(i).getInfoId());
                    record.setUploadDate(records.get(i).getDate());
                    record.setInputDate("");
                    record.setDataId("");
                    record.setDeviceId(0);
                    record.setLevel(0);
                    record.setClearFlg(0);
                    record.setStatus(0);
                    record.setSyncEntDatetime(AppState.currentTimestamp());
                    record.update(AppState.mainDb);
                    records.get(i).setStatus(UploadStatus.STS_IDLE);
                }

                // Writes the same values as the STS_UPLOAD branch (app status 1, empty send date),
                // and the record stays STS_ERRINFO. The next input press retries only the info
                // step.
                if(records.get(i).getStatus() == UploadStatus.STS_ERRINFO){
                    record.setRecordId(records.get(i).getShotId());
                    record.setImageId(records.get(i).getUploadId());
                    record.setPicData(records.get(i).getImageBytes());
                    record.setAppStatus(1);
                    record.setSvrStatus(0);
                    record.setSendDate("");
                    record.setUploadDate(records.get(i).getDate());
                    record.setInputDate("");
                    record.setDataId("");
                    record.setDeviceId(0);
                    record.setLevel(0);
                    record.setClearFlg(0);
                    record.setStatus(0);
                    record.setSyncEntDatetime(AppState.currentTimestamp());
                    record.update(AppState.mainDb);
                }
            }

            // Removes the preview file after each pass. refreshPicture writes it again on the next
            // redraw.
            clearLocalImage();
        } catch (Exception e) {
			// An exception ends the pass, so records after the failing one are not written until a
			// later pass.
			Log.d("ClinicalRecordsInput", "ShotInfoUpdate:" + e.getMessage());
        }
    }

    /**
     * In new-entry mode this saves, uploads and sends info for every picture, returning at the
     * first failure with an error dialog. A later press resumes from each record's status. In view
     * mode it opens the list screen for the date of the data row matching serialNumber.
     */
    public void BtnInput_Click(View v) {
        Intent intent;
        try {
            if(measId < 0) {
                // These passes insert every STS_INIT record as an STS_DB row and fill its
                // uploadIds slot, which must happen before the upload loop.
                syncShotInfos();
                syncShotInfos();

                // When the feature flag is on and checkCouponStatus returns false for pstToken and
                // the stored user id, the screen closes. The rows are already written at this
                // point and nothing is uploaded.
                if (FeatureFlags.isFeatureEnabled(this)) {
                    if (!tokenComparer.checkCouponStatus(pstToken, PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("SmartOneHealthUserPrefID", ""))) {
                        finish();
                        return;
                    }
                }

                // Uploads each STS_DB or STS_ERRUP record that has an uploadIds entry. Each record
                // that succeeds gets the server id and a timestamp and becomes STS_UPLOAD.
                for (int i = 0; i < recordCount; i++) {
                    if((records.get(i).getStatus() == UploadStatus.STS_DB) || (records.get(i).getStatus() == UploadStatus.STS_ERRUP)) {
                        if(uploadIds[i] != null) {
                            byte[] uploadBytes = records.get(i).getImageBytes();

                            imageId = webClient.uploadImage(pstToken, uploadIds[i], uploadBytes);
                            // A null id stops the loop. Records uploaded before it keep STS_UPLOAD
                            // in memory and are written by the sync passes of the next press,
                            // which also skip re-uploading them.
                            if(imageId == null) {
                                new AlertDialog.Builder(this)
                                        .setTitle(this.getString(StringIds.error_title))
                                        .setMessage(this.getString(StringIds.upload_failed_message))
                                        .setCancelable(false)
                                        .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
            
                                            }
                                        } ).show();
                                return;
                            }
                            records.get(i).setUploadId(imageId);
                            records.get(i).setDate(AppState.currentTimestamp());
                            records.get(i).setStatus(UploadStatus.STS_UPLOAD);
                        }
                    }
                }

                // Persists the STS_UPLOAD rows (app status 1) before the info step begins.
                syncShotInfos();
                String str;

                // Sends info for each uploaded record, and for each record left in STS_ERRINFO,
                // using flag 0 and its upload timestamp.
                for (int i = 0; i < recordCount; i++) {
                    if ((records.get(i).getStatus() == UploadStatus.STS_UPLOAD) || (records.get(i).getStatus() == UploadStatus.STS_ERRINFO)) {
                        if (uploadIds[i] != null) {
                            str = records.get(i).getDate();
                            imageId = records.get(i).getUploadId();
                            JSONObject result = webClient.updateImageRecord(userToken, imageId, str, 0);
                            boolean success = false;
                            try {
                                if(result == null){
                                    new AlertDialog.Builder(this)
                                            .setTitle(this.getString(StringIds.error_title))
                                            .setMessage(this.getString(StringIds.send_info_failed_message))
                                            .setCancelable(false)
                                            .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            } ).show();
                                    // A null reply returns without changing the status, so the
                                    // record is retried as STS_UPLOAD on the next press.
                                    return;
                                }

                                // A reply without success marks the record STS_ERRINFO, so the
                                // next press retries only the info step. An exception while
                                // reading the reply is logged and handled the same way.
                                success = result.getBoolean("success");
                            } catch (Exception e) {
                                Log.d("ClinicalRecordsInput", "sendShotInfo:" + e.getMessage());
                            }
                            if (!success){
                                records.get(i).setStatus(UploadStatus.STS_ERRINFO);
                                new AlertDialog.Builder(this)
                                        .setTitle(this.getString(StringIds.error_title))
                                        .setMessage(this.getString(StringIds.send_info_failed_message))
                                        .setCancelable(false)
                                        .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        } ).show();
                                return;
                            }

                            // Stores the info timestamp. The following sync writes app status 2
                            // and moves the record to STS_IDLE.
                            records.get(i).setInfoId(AppState.currentTimestamp());
                            records.get(i).setStatus(UploadStatus.STS_SENDINFO);
                        }
                    }
                }

                syncShotInfos();
                // The completion dialog appears only when at least one picture exists, and its OK
                // button closes the screen. With no pictures the press ends with no dialog.
                if (recordCount != 0) {
                    final ClinicalRecordsInput parent = this;

                    new AlertDialog.Builder(this)
                            .setTitle(this.getString(StringIds.input_done_title))
                            .setMessage(this.getString(StringIds.input_done_message))
                            .setCancelable(false)
                            .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    parent.finish();
                                }
                            } ).show();
                }
            } else {
                try {
                    VariousTable variousTable = new VariousTable();

                    ArrayList<VariousTable> dateRecords = new ArrayList<>();
                    dateRecords.clear();
                    // Fills dateRecords and returns how many rows it loaded. Zero rows shows the
                    // data-not-found dialog.
                    int count = variousTable.getDataIdList(dateRecords);
                    if (count == 0) {
                        new AlertDialog.Builder(this)
                                .setTitle(this.getString(StringIds.error_title))
                                .setMessage(this.getString(StringIds.data_not_found_message))
                                .setCancelable(false)
                                .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                } ).show();
                    } else {
                        int found = -1;

                        int index;
                        // Finds the first row whose data id contains serialNumber anywhere, for
                        // example "A12" inside "X-A12-3". After the break, index still points at
                        // that row.
                        for(index = 0; index < count; ++index) {
                            String dataID = dateRecords.get(index).getDataId();
                            if(dataID != "") {
                                found = dataID.indexOf(this.serialNumber);
                                if(found != -1) {
                                    break;
                                }
                            }
                        }

                        if(found == -1) {
                            new AlertDialog.Builder(this)
                                    .setTitle(this.getString(StringIds.error_title))
                                    .setMessage(this.getString(StringIds.data_not_found_message))
                                    .setCancelable(false)
                                    .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    } ).show();
                        } else {
                            // The matching row's year, month and day go to InputList as extras,
                            // along with two flags set to 0.
                            int year = dateRecords.get(index).getYear9();
                            int month = dateRecords.get(index).getMonth9();
                            int day = dateRecords.get(index).getDay();
                            intent = new Intent(Intent.ACTION_MAIN);
                            // InputList opens only when AppState.isRestrictedBuild() is true.
                            // Otherwise the method returns with no dialog.
                            if(!AppState.isRestrictedBuild()) {
                                return;
                            }
        
                            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData.InputList");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("Year", year);
                            intent.putExtra("Month", month);
                            intent.putExtra("Day", day);
                            intent.putExtra("Cflg", 0);
                            intent.putExtra("IqviaCheck", 0);
                            this.startActivity(intent);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        } catch (Exception e) {
			Log.d("ClinicalRecordsInput", "BtnInput_Click:" + e.getMessage());
        }
    }

    /**
     * Assumes the left button is enabled only when currentIndex is above 1, which updateCountView
     * ensures. Example: going from 3 to 2 shows records[1], after the label and button states are
     * already updated.
     */
    public void BtnLeft_Click(View v) {
        currentIndex -= 1;
        updateCountView();

        for(int i=0; i<maxRecords; i++){
            if (i == currentIndex - 1) {
                AppState.pictureData = records.get(i).getImageBytes();
                AppState.imageData = records.get(i).getPreviewBytes();
                refreshPicture();
            }
        }

        updateDeleteButton();
    }

    /**
     * Mirrors BtnLeft_Click. updateCountView keeps the right button disabled at the last picture,
     * so currentIndex - 1 stays a valid index.
     */
    public void BtnRight_Click(View v) {
        currentIndex += 1;
        updateCountView();

        for(int i=0; i<maxRecords; i++){
            if (i == currentIndex - 1) {
                AppState.pictureData = records.get(i).getImageBytes();
                AppState.imageData = records.get(i).getPreviewBytes();
                refreshPicture();
            }
        }

        updateDeleteButton();
    }

    public void BtnRotate_Click(View v) {
        // With no pictures there is nothing to turn, so rotation and the shared arrays stay as
        // they are.
        if(recordCount == 0){
            return;
        }

        if (v == rotateLeftButton) {
            rotation -= 1;
        } else if (v == rotateRightButton) {
            rotation += 1;
        }

        // Because refreshPicture resets rotation to 0 after every rebuild, a press normally yields
        // 1 or -1. The check still wraps any value reaching ±4 back to 0.
        if(rotation <= -4 || rotation >= 4) {
            rotation = 0;
        }

        // Re-encodes AppState.pictureData with the new turn, then stores the result into the record
        // currently shown. The record keeps its own copies, so later changes to the shared arrays
        // do not reach it.
        buildImageBytes(false);

        // The turned bytes replace the shown record's copies. Without this step, browsing away and
        // back would show the unturned picture again.
        for(int i=0; i<maxRecords; i++){
            if (i == currentIndex - 1) {
                records.get(i).resetImages(AppState.pictureData, AppState.imageData);
            }
        }
    }

    public void BtnTakePic_Click(View v) {
        try {
            int ret = AppState.checkCameraPermission(this);
            // Continues only for checkCameraPermission results 1 and 2.
            if (ret == 1 ||ret == 2) {
                checkCameraPreconditions();
            }
        } catch (Exception e) {
			Log.d("ClinicalRecordsInput", "BtnTakePic_Click:" + e.getMessage());
        }
    }

    /**
     * Tries to connect the connector first, then checks the network, the license, the camera count
     * and the connection, in that order. The first failed check shows its dialog, and
     * requestCameraPermission runs only when all four pass.
     */
    private void checkCameraPreconditions() {
        try {
            AlertDialog.Builder alert;
            if (!AppState.connector.isConnected()) {
                // Runs before the checks, so the connection test at the end sees the state after
                // this attempt.
                AppState.connector.connect();
            }

            if (!AppState.isNetworkConnected(this)) {
                alert = new AlertDialog.Builder(this);
                alert.setTitle(this.getResources().getString(StringIds.device_unavailable_title));
                alert.setMessage(this.getResources().getString(StringIds.device_unavailable_message));
                alert.setPositiveButton("OK", (DialogInterface.OnClickListener)null);
                alert.show();
            } else if (!AppState.licensed) {
                alert = new AlertDialog.Builder(this);
                alert.setTitle(this.getResources().getString(StringIds.session_invalid_title));
                alert.setMessage(this.getResources().getString(StringIds.session_invalid_message));
                alert.setPositiveButton("OK", (DialogInterface.OnClickListener)null);
                alert.show();
            } else if(AppState.getCameraCount() == 0){
                alert = new AlertDialog.Builder(this);
                alert.setTitle(this.getResources().getString(StringIds.plan_unavailable_title));
                alert.setMessage(this.getResources().getString(StringIds.plan_unavailable_message));
                alert.setPositiveButton("OK", (DialogInterface.OnClickListener)null);
                alert.show();
            } else if (!AppState.connector.isConnected()) {
                alert = new AlertDialog.Builder(this);
                alert.setTitle(this.getResources().getString(StringIds.not_connected_title));
                alert.setMessage(this.getResources().getString(StringIds.not_connected_message));
                alert.setPositiveButton("OK", (DialogInterface.OnClickListener)null);
                alert.show();
			} else {
                requestCameraPermission();
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private void requestCameraPermission() {
        try {
        	// From API 30 the capture starts at once. Older versions need WRITE_EXTERNAL_STORAGE,
        	// checked with 101 as an argument; onRequestPermissionsResult's 101 branch calls this
        	// method again once the permission is granted.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        		startCameraCapture();
        	} else  {
				if (AppState.isGranted(AppState.checkPermissionWithCode(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 2, 101))) {
        			startCameraCapture();
        		}
        	}
        } catch (Exception e) {
            Log.d("ClinicalRecordsInput", "TakePicMeal_CamStorage:" + e.getMessage());
        }
    }

    private void startCameraCapture() {
        // Starts a new capture by calling AppState.setCaptureFlag(false).
        AppState.setCaptureFlag(false);
        Intent cameraIntent = null;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion < 24) {
            int cameraMode = sharedPrefs.getInt("PrefMealCameraMode2", 1);
            if (cameraMode == 1) {
                cameraIntent = new Intent(this, TakePicMemo2.class);
            } else {
                cameraIntent = new Intent(this, TakePicMeal.class);
            }
        } else if (sdkVersion >= 24) {
                cameraIntent = new Intent(this, TakePicMemo2.class);
        }

        if (cameraIntent != null) {
            // Set before launching, so that if the screen is rebuilt, CreateInit and loadShotImage
            // keep the shared arrays. onActivityResult clears it for request code 13.
            AppState.returningFromCamera = Boolean.valueOf(true);

            try {
            	// The first matching build check picks the Pictures subfolder. "dalvaRen" is used
            	// when none match.
            	String saveDir = "dalvaRen";
            	if (ConnectivityChecker.isWeCheckBuild()) {
            		saveDir = "WeCheck";
            	} else if (PackageChecker.isTrustedBuild()) {
            		saveDir = "TaraTsek";
            	} else if (ActivityChecker.isEsmbpBuild()) {
            		saveDir = "eSMBP";
            	} else if (AppVariantChecker.isOfficialBuild()) {
                    saveDir = "SmartOneHealth";
                } else if (FeatureFlags.isSaluDiBuild()) {
					saveDir = "SaluDi";
				}
            	
            	// From API 29 the row is placed under Pictures with RELATIVE_PATH, a column that
            	// exists only from that version. The camera writes into the inserted Uri, and the
            	// result comes back with request code 13.
            	if (sdkVersion > 28) {
            		String fileName = System.currentTimeMillis() + ".jpg";
            		ContentValues values = new ContentValues();
            		values.put(MediaStore.Images.Media.TITLE, fileName);
            		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            		values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis()/1000);
            		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            		values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + saveDir);
            		cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            		cameraIntent = new Intent();
            		cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            		cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
            		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            		startActivityForResult(cameraIntent, 13);
            	} else {
            		// API 28 and below insert into the "external" volume without a relative path
            		// and with an empty title. The camera is launched the same way.
            		ContentResolver cr = this.getContentResolver();
            		String fileName = System.currentTimeMillis() + ".jpg";
            		ContentValues values = new ContentValues();
            		values.put(MediaStore.Images.Media.TITLE, "");
            		values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            		values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            		cameraImageUri = cr.insert(MediaStore.Images.Media.getContentUri("external"), values);
            		cameraIntent = new Intent();
            		cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            		cameraIntent.addCategory(Intent.CATEGORY_DEFAULT);
            		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            		startActivityForResult(cameraIntent, 13);
            	}
            } catch (Exception e) {
            	e.getMessage();
            }
        }

    }

    /**
     * Fits the picture to 70% of the display width, halved when orientation is 2 (landscape), and
     * never enlarges it. Example: a 1080-wide portrait display gives a target of 756, so a
     * 1000x750 bitmap becomes 756x567 (756*750/1000); a 600x400 bitmap keeps its own size.
     */
    private void computeImageSize(int width, int height) {
        int size;
        if(getResources().getConfiguration().orientation == 2) {
            size = (int) (getDisplayWidth() * 0.7 * 0.5);
        } else {
            size = (int) (getDisplayWidth() * 0.7);
        }

        if (size > width) {
            imageSize[0] = width;
            imageSize[1] = height;
        } else {
            imageSize[0] = size;
            // The height keeps the aspect ratio, using integer division that rounds down.
            imageSize[1] = (size * height) / width;
        }
    }

    /**
     * The output goes to AppState.imageData, and the same array is returned. If decoding fails,
     * the previous imageData is returned. Null input returns null.
     */
    private byte[] recompressBytes(byte[] data) {
        byte[] recompressed = null;

        if(data != null) {
            try {
                BitmapLoader loader = new BitmapLoader(Bitmap.Config.ARGB_8888);
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // Scales the picture down to ImageSettings.maxImageSize before re-encoding, so the
                // preview stays small whatever size the stored picture is.
                Bitmap bitmap = loader.decodeScaledBytes(data, ImageSettings.maxImageSize);
                bitmap.compress(Bitmap.CompressFormat.JPEG, ImageSettings.jpegQuality, bs);
                AppState.imageData = bs.toByteArray().clone();
                bs.close();
            } catch (Exception e) {
                Log.d("ClinicalRecordsInput", "getDisplayData:" + e.getMessage());
            }
            recompressed = AppState.imageData;
        }

        return recompressed;
    }

    private final String resolveUriPath(Uri uri) {
        // Can return null or "". The gallery branch of onActivityResult checks for both before
        // reading the picture.
        return UriPathResolver.resolvePath(this, uri);
    }

    /**
     * Example: three pictures with the second shown gives "2/3" with both arrows enabled. Reaching
     * maxRecords disables both picture sources, and with no pictures the sources are left as they
     * were.
     */
    private void updateCountView() {
        if (recordCount > 0) {
            rightButton.setEnabled(currentIndex != recordCount);
            leftButton.setEnabled(currentIndex != 1);
            countLabel.setText(Integer.toString(currentIndex) + "/" + Integer.toString(recordCount));
            if (recordCount == maxRecords){
                galleryButton.setEnabled(false);
                cameraButton.setEnabled(false);
            } else {
                galleryButton.setEnabled(true);
                cameraButton.setEnabled(true);
            }
        } else {
            leftButton.setEnabled(false);
            rightButton.setEnabled(false);
            countLabel.setText("");
        }
        // Runs last, so the delete button reflects the upload state of the record now shown.
        updateDeleteButton();
    }

    /**
     * The preview is scaled to ImageSettings.maxImageSize and, above API 26, decoded with rotation
     * argument 1. Both images use ImageSettings.jpegQuality.
     */
    private void loadCameraImage() {
        try {
            BitmapLoader loader = new BitmapLoader(Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Bitmap bitmap;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                bitmap = loader.decodeScaledFile(galleryImagePath, ImageSettings.maxImageSize, 1);
                bitmap.compress(Bitmap.CompressFormat.JPEG, ImageSettings.jpegQuality, output);
            } else {
                bitmap = loader.decodeScaledFile(galleryImagePath, ImageSettings.maxImageSize, 0);
                bitmap.compress(Bitmap.CompressFormat.JPEG, ImageSettings.jpegQuality, output);
            }
            // imageData is written before the full image is decoded. If that decode throws,
            // pictureData stays null (onActivityResult cleared it), and the caller's null check
            // catches the partial result.
            AppState.imageData = output.toByteArray().clone();
            ByteArrayOutputStream outputBack = new ByteArrayOutputStream();
            bitmap = loader.decodeFileRotated(galleryImagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, ImageSettings.jpegQuality, outputBack);
            AppState.pictureData = outputBack.toByteArray().clone();
            output.close();
            outputBack.close();
        } catch (Exception e) {
		e.getMessage();
        }
    }

    @Override
    protected void CreateInit() {
        // Must run after setContentView, because every findViewById below needs the layout.
        super.CreateInit();

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        userToken = sharedPrefs.getString("SmartOneHealthUserPrefToken", "");

        countLabel = (TextView) findViewById(ViewIds.count_text);

        Button buttonView = (Button) findViewById(ViewIds.input_button);
        Button delButtonView = (Button) findViewById(ViewIds.delete_button);

        galleryButton = (ImageButton) findViewById(ViewIds.gallery_button);
        cameraButton = (ImageButton) findViewById(ViewIds.camera_button);
        deleteButton = (ImageButton) findViewById(ViewIds.delete_pic_button);
        leftButton = (ImageButton) findViewById(ViewIds.left_button);
        rightButton = (ImageButton) findViewById(ViewIds.right_button);
        rotateLeftButton = (ImageButton) findViewById(ViewIds.rotate_left_button);
        rotateRightButton = (ImageButton) findViewById(ViewIds.rotate_right_button);

        records = new ArrayList<ImageRecord>();
        records.clear();

        // With no records this disables both arrows and clears the label. It must come after the
        // buttons are looked up, because updateDeleteButton uses deleteButton.
        updateCountView();
        pictureView = (ImageView) findViewById(ViewIds.picture_view);

        // Keeps the shared arrays while returning from the camera, so a capture survives the
        // screen being rebuilt.
        if (!AppState.returningFromCamera) {
            AppState.pictureData = null;
            AppState.imageData = null;
        }

        imagePath = "";
        // Shows the placeholder, or the kept camera picture, and needs pictureView and
        // deleteButton already assigned.
        refreshPicture();

        delButtonView.setVisibility(View.GONE);
        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            measId = extras.getInt("MeasID");
            imageId = extras.getString("ImageID");
            pstToken = extras.getString("PstToken");
            uploadDate = extras.getString("UpLoadDate");
            picDeleteFlag = extras.getInt("PicDeleteFlg");

            // A non-empty ImageID selects view mode. All editing and navigation controls are
            // hidden, and the stored picture and its info are loaded.
            if(!imageId.equals("")) {
                LinearLayout buttonLayoutView = (LinearLayout) findViewById(ViewIds.button_layout);
                buttonLayoutView.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                LinearLayout rotateLayoutView = (LinearLayout) findViewById(ViewIds.rotate_layout);
                rotateLayoutView.setVisibility(View.GONE);
                LinearLayout buttonLayout2View =  (LinearLayout)findViewById(ViewIds.button_layout2);
                buttonLayout2View.setVisibility(View.GONE);

                loadShotImage(measId);
                loadShotInfo(measId);

                TextView dateLabel = (TextView) findViewById(ViewIds.date_text);

                dateLabel.setVisibility(View.VISIBLE);
                String result = "";

                // AppState.utcToLocalTimestamp's result is cut as characters 0-3/4-5/6-7 for the
                // date and 8-9:10-11 for the time.
                if(shotDate != null && shotDate.length() > 12){
                    String formatted = AppState.utcToLocalTimestamp(shotDate);
                    result = formatted.substring(0, 4) + "/" + formatted.substring(4, 6) + "/" + formatted.substring(6, 8) + " ";
                    result += formatted.substring(8, 10) + ":" + formatted.substring(10, 12);
                }

                dateLabel.setText(this.getResources().getString(StringIds.shot_date_label) + result);

                TextView labelText = (TextView) findViewById(ViewIds.label_text);
                labelText.setVisibility(View.VISIBLE);

                // The status text is built from the stored input date, app status and server
                // status loaded by loadShotInfo.
                labelText.setText(AppState.getSyncStatusText(this, shotLabel, shotFlag, shotType));

                TextView uuidText = (TextView) findViewById(ViewIds.image_id_text);
                uuidText.setVisibility(View.VISIBLE);
                // Appends the id to the text the layout already gives this view.
                uuidText.setText((String) uuidText.getText() + imageId);

                if(picDeleteFlag == 0) {
                    delButtonView.setVisibility(View.VISIBLE);
                }
            } else {
                // Marks new-entry mode for BtnInput_Click and hides the date, status and id labels
                // that apply only to view mode.
                measId = -1;
                ((TextView) findViewById(ViewIds.date_text)).setVisibility(View.GONE);
                ((TextView) findViewById(ViewIds.label_text)).setVisibility(View.GONE);
                ((TextView) findViewById(ViewIds.image_id_text)).setVisibility(View.GONE);
            }
        }

        // The keyboard stays closed on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // A measId of 0 or above, which covers view mode and launches without extras, turns the
        // input button into the list button. Without a serialNumber the button is hidden and the
        // title shows the no-data text.
        if(measId >= 0) {
            buttonView.setText(StringIds.list_button_text);
            if((serialNumber == null) || (serialNumber.length() <= 0)) {
                buttonView.setVisibility(View.GONE);
                ((TextView) findViewById(ViewIds.title_text)).setText(this.getText(StringIds.no_data_text));
            }
        } else {
            buttonView.setText(StringIds.input_button_text);
        }

    }

    public void Layout_Click(View v) {
    }

    public void openGallery() {
        try {
            // Stores PrefAlbumMailDisp as true before the pick is launched.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("PrefAlbumMailDisp", true);
            editor.commit();
            Intent galleryIntent = new Intent();
            galleryIntent.setType("image/*");
            galleryIntent.setAction(Intent.ACTION_PICK);
            // Request code 12 routes the picked image to the gallery branch of onActivityResult.
            startActivityForResult(galleryIntent, 12);
        } catch (Exception e) {
			Log.d("ClinicalRecordsInput", "GetGallery:" + e.getMessage());
        }
    }

    protected void refreshPicture() {
        try {
            // A null pictureData shows the no_image drawable and disables the delete button.
            if (AppState.pictureData == null) {
                pictureView.setVisibility(View.VISIBLE);
                Bitmap bitmap = null;

                bitmap = BitmapFactory.decodeResource(getResources(), DrawableIds.no_image);
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.JPEG,50, byteStream);
                computeImageSize(bitmap.getWidth(), bitmap.getHeight());

                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(imageSize[0], imageSize[1], Gravity.CENTER);
                layoutParam.setMargins(0, 0, (int) (5 * getMetrics().density), (int) (5 * getMetrics().density));

                pictureView.setImageBitmap(bitmap);
                pictureView.setLayoutParams(layoutParam);
                deleteButton.setEnabled(false);
            } else {
                pictureView.setVisibility(View.VISIBLE);
                BitmapLoader loader = new BitmapLoader(Bitmap.Config.ARGB_8888);
                // Decodes imageData, the preview, rather than the full pictureData. It is scaled
                // to the display width before computeImageSize fits it to the layout.
                Bitmap resizedBitmap = loader.decodeScaledBytes(AppState.imageData, display.getWidth());

                pictureView.setImageBitmap(resizedBitmap);
                computeImageSize(resizedBitmap.getWidth(), resizedBitmap.getHeight());
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(imageSize[0], imageSize[1], Gravity.CENTER);
                layoutParam.setMargins(0, 0, (int) (5 * getMetrics().density), (int) (5 * getMetrics().density));
                pictureView.setLayoutParams(layoutParam);
                // Enables delete for any shown picture. Callers such as onResume and
                // updateCountView then run updateDeleteButton to disable it for uploaded records.
                deleteButton.setEnabled(true);
                // Resets rotation so the next rotate press starts from the bytes just drawn.
                rotation = 0;
                // Saves the shown preview as the local PNG and points imagePath at it.
                // buildImageBytes(false) reads that file when the user rotates.
                saveLocalBitmap(resizedBitmap);
            }
        } catch (Exception e) {
			Log.d("ClinicalRecordsInput", "PictureResize:" + e.getMessage());
        }
    }

    public void saveLocalBitmap(Bitmap bitmap) {
        try {
            String path = "";
            if (bitmap != null) {
                path = getExternalFilesDir(null).getPath() + "/" + AppConstants.getAppName();
                File dir = new File(path);
                // If the directory does not exist
                if (!dir.exists()) {
                    if (!dir.mkdirs()) {
                        System.out.println("CstmImg1Activity.onActivityResult:No mkdir");
                    }
                }

                File file = new File(path, localImageName);
                FileOutputStream outputStream = new FileOutputStream(file);
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.close();
            }
            // imagePath changes only after the file is written. If opening or writing throws, it
            // keeps its previous value.
            imagePath = path + "/" + localImageName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri selectedImageUri;
        String path;

        if(requestCode == 13 && resultCode == Activity.RESULT_OK) {
            // Deletes the previous preview file before the new capture is read.
            clearLocalImage();
            AppState.returningFromCamera = Boolean.valueOf(false);
            try {
                 // Uses the data Uri from the camera when there is one, and otherwise the Uri
                 // inserted in startCameraCapture.
                 selectedImageUri = intent != null && intent.getData() != null ? intent.getData() : cameraImageUri;
                 galleryImagePath = resolveUriPath(selectedImageUri);

                // Cleared so that a failure inside loadCameraImage shows up as a null array below.
                AppState.pictureData = null;
                AppState.imageData = null;
                loadCameraImage();
                // On failure the shown record's bytes are restored and no record is added.
                if (AppState.pictureData == null || AppState.imageData == null) {
                    if (currentIndex > 0) {
                        AppState.pictureData = records.get(currentIndex - 1).getImageBytes();
                        AppState.imageData = records.get(currentIndex - 1).getPreviewBytes();
                    }
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            ImageRecord record = new ImageRecord();
            record.setImages(AppState.pictureData.clone(), AppState.imageData.clone());
            records.add(record);
            // Pre-increment makes the new picture current. Example: with two records, recordCount
            // and currentIndex both become 3.
            currentIndex = ++recordCount;

            updateCountView();
        } else if(requestCode == 12 && resultCode == Activity.RESULT_OK) {
            try {
                Bitmap bitmap;
                rotation = 0;
                // A pick that returns no data Uri is ignored and adds nothing.
                if (intent.getData() != null) {
                    selectedImageUri = intent.getData();
                    path = resolveUriPath(selectedImageUri);
                    imagePath = path;

                    // If the URI has no file path, a content image is read through the resolver.
                    // It is written to the local file, which becomes imagePath for
                    // buildImageBytes.
                    if (path == null || path.equals("")) {
                        if ("content".equalsIgnoreCase(selectedImageUri.getScheme())) {
                            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
                            saveLocalBitmap(bitmap);
                        }
                    }

                    // Builds both JPEGs from imagePath, which is either the resolved file or the
                    // local PNG just written from the content Uri.
                    buildImageBytes(true);

                    ImageRecord record = new ImageRecord();
                    record.setImages(AppState.pictureData.clone(), AppState.imageData.clone());
                    records.add(record);
                    currentIndex = ++recordCount;

                    updateCountView();
                }
            } catch (Exception e) {
				Log.d("ClinicalRecordsInput", "onActivityResult:" + e.getMessage());
            }
        } else {
            // A cancelled or failed capture still clears returningFromCamera. Other request codes
            // go to the superclass.
            if (requestCode == 13) {
                AppState.returningFromCamera = false;
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(LayoutIds.clinical_records_input);
        ((TextView) findViewById(ViewIds.title_text)).setTextSize(AppState.fitTextSize(this.getText(StringIds.title_new).toString(), getDisplayWidth(), getMetrics()));
        Bundle extras = getIntent().getExtras();
        if(extras != null && !extras.getString("ImageID").equals("")) {
            ((TextView) findViewById(ViewIds.title_text)).setText(this.getText(StringIds.title_view));
        } else {
            ((TextView) findViewById(ViewIds.title_text)).setText(this.getText(StringIds.title_new));
        }
        // Runs CreateInit only after the layout and title are set, because it looks up views from
        // that layout.
        this.CreateInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the local preview PNG when the screen is destroyed.
        clearLocalImage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if(100 == requestCode) {
                if(grantResults.length <= 0) {
                    return;
                }

                if(grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                checkCameraPreconditions();
            }

            if(120 == requestCode) {
                if(grantResults.length <= 0) {
                    return;
                }

                if(grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                openGallery();
            }

            if(101 == requestCode) {
                if(grantResults.length <= 0) {
                    return;
                }

                if(grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                requestCameraPermission();
            }
        } catch (Exception e) {
			Log.d("ClinicalRecordsInput", "onRequestPermissionsResult:" + e.getMessage());
        }
		
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the shared arrays, so a picture set in onActivityResult appears here. This
        // also rewrites the local PNG.
        refreshPicture();
        // Must follow refreshPicture, which enables delete for any picture. This call disables it
        // again for a picture that has been uploaded.
        updateDeleteButton();
    }

    /**
     * Enables delete only for a shown record that has no server upload id. Once uploaded, a
     * picture can no longer be removed here.
     */
    private void updateDeleteButton() {
        if(currentIndex > 0){
            if(records.get(currentIndex -1).getUploadId() == null){
                deleteButton.setEnabled(true);
            } else {
                deleteButton.setEnabled(false);

            }
        } else {
            deleteButton.setEnabled(false);
        }
    }

    /**
     * Holds one picture's full and preview bytes with its upload state. shotId links it to its
     * ShotInfo row, uploadId to the server image, and date and infoId to the upload and info
     * timestamps.
     */
    private class ImageRecord {
        private byte[] imageBytes = null;
        private byte[] previewBytes;
        private UploadStatus status;
        private String uploadId;
        private String infoId;
        private String date;
        private int shotId;

        /**
         * New records start as STS_INIT with shotId -1, meaning no table row exists yet.
         */
        public ImageRecord(){
            status = UploadStatus.STS_INIT;
            shotId = -1;
        }

        /**
         * Stores copies, so later changes to AppState.pictureData or imageData leave this record
         * unchanged. Null arrays throw here.
         */
        public boolean setImages(byte[] fullBytes, byte[] previewBytes){
            this.imageBytes = new byte[fullBytes.length];
            this.imageBytes = fullBytes.clone();
            this.previewBytes = new byte[previewBytes.length];
            this.previewBytes = previewBytes.clone();

            return true;
        }

        /**
         * Replaces both arrays with copies of the new ones. BtnRotate_Click uses it after
         * re-encoding.
         */
        public boolean resetImages(byte[] fullBytes, byte[] previewBytes){
            imageBytes = null;
            this.previewBytes = null;

            return setImages(fullBytes, previewBytes);
        }

        /**
         * Returns the stored array itself. Callers put it into AppState.pictureData, so the two
         * share that array until buildImageBytes or loadCameraImage assigns new ones.
         */
        public byte[] getImageBytes(){
            return imageBytes;
        }

        public int getShotId(){
            return shotId;
        }

        public String getUploadId(){
            return uploadId;
        }

        public byte[] getPreviewBytes(){
            return previewBytes;
        }

        public String getInfoId(){
            return infoId;
        }

        public UploadStatus getStatus(){
            return status;
        }

        public String getDate() {
            return date;
        }

        public void setShotId(int id){
            shotId = id;
        }

        public void setUploadId(String id){
            uploadId = id;
        }

        public void setInfoId(String id){
            infoId = id;
        }

        public void setStatus(UploadStatus status){
            this.status = status;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
