/*
 * Lets the user take a photo or pick an image, crops it to 176 pixels wide (and 220 high when
 * commKbn is 1), checks the size and passes the result to the next screen. A button handler checks
 * permissions and calls launchCamera (request 100) or openGallery (request 104). onActivityResult
 * then turns the returned image into a crop request (102) that writes to tmpFile. When the crop
 * returns, the image is validated or rescaled and CstmImg2Activity is started (103). photoUri and
 * tmpFile are kept across recreation through the saved instance state, while execMeterMode and
 * commKbn are reread from the intent extras on every create and resume.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GT7510;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;

import helpers.AppInitializer;

import app.fileexport.ImageFileExporter;
import app.meter.MeterUtil;

// 7510
/**
 * Class:カスタムイメージ設定１
 *
 */
public class CstmImg1Activity extends BaseActivity4 {
	/**
	 * Static, and assigned in CreateInit; openGallery, launchCamera and onActivityResult call edit
	 * on it, so they rely on CreateInit having run first, which onCreate ensures.
	 */
	private static SharedPreferences sharedPrefs;
	/**
	 * Destination the crop is told to write to; its path is forwarded to the next screen as
	 * "tmp_path" and kept in the saved instance state.
	 */
	private File tmpFile;
	/**
	 * MediaStore row created before capture; used as the image when the camera result carries no
	 * data.
	 */
	private Uri photoUri;
	/**
	 * Read from the extra "EXEC_METER_COMM_KBN" with default 1; the value 1 selects a 220 output
	 * height and forces execMeterMode to 3.
	 */
	private int commKbn;// 連携計測区分
	/**
	 * Read from the extra "EXEC_METER_MODE" with default 3; in mode 3, isValidImage also requires
	 * a height of 220, and the value is forwarded to the next screen.
	 */
	private int execMeterMode;
	/**
	 * Compared with grantResults entries; PackageManager.PERMISSION_GRANTED is 0, so a non-zero
	 * result means denied.
	 */
	private final int noneValue = 0;
	private final int grantedValue = 1;
	private AlertDialog permissionDialog;
	/**
	 * Order matters: index 0 (camera) and index 1 (storage) are used by position in
	 * checkPermissions and onRequestPermissionsResult.
	 */
	private final String[] permissions = {
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * BtnCamera_Click
	 *
	 * @param view
	 */
	public void BtnCamera_Click(View view) {
		// The camera starts here only when AppState.isGranted accepts the result; after a request,
		// the launch happens in onRequestPermissionsResult under code 100 or 101.
		try {
			int permissionGranted;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				permissionGranted = AppState.checkCameraPermission(this);
			} else {
				permissionGranted = checkPermissions();
			}
			if (AppState.isGranted(permissionGranted)) {
				launchCamera();
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * BtnGallery_Click
	 *
	 * @param view
	 */
	public void BtnGallery_Click(View view) {
		try {
			int result;
			// From API 33 READ_MEDIA_IMAGES is checked; below that, write storage is checked, and
			// on API 30 to 32 read storage is tried when write is not granted.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				result = AppState.checkPermission(this, Manifest.permission.READ_MEDIA_IMAGES, 3);
			} else {
				result = AppState.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 3);
				if (!AppState.isGranted(result)) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						result = AppState.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 3);
					}
				}
			}
			if (AppState.isGranted(result)) {
				openGallery();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * checkPermissions
	 *
	 * @return 1: already granted, 2: below Android M, 3: requested, 0: otherwise, 999: error
	 */
	private int checkPermissions() {
		// Example: camera granted, storage denied and no rationale needed, so only storage is
		// requested with code 101 and 3 is returned.
		try{
			final boolean cameraPermitted = hasPermission(permissions[0]);
			final boolean extPermitted = hasPermission(permissions[1]);
			// パーミッションの確認
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				return 2;
			}
			if (cameraPermitted && extPermitted) {
				return 1;
			} else if (!extPermitted && !cameraPermitted) {
				// With both missing, only the storage rationale is consulted; if it applies, a
				// dialog is shown and 0 is returned, so nothing starts until its OK sends the
				// request.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(CstmImg1Activity.this,
						permissions[1])) {
					ActivityCompat.requestPermissions(CstmImg1Activity.this, permissions, 101);
					return 3;
				} else {
					showPermissionsDialog(permissions, 101);
				}
				return 0;
			} else if (!cameraPermitted){
				ActivityCompat.requestPermissions(CstmImg1Activity.this, new String[]{permissions[0]},
						101);
				return 3;
			} else if (!extPermitted) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(CstmImg1Activity.this,
						permissions[1])) {
					ActivityCompat.requestPermissions(CstmImg1Activity.this, new String[]{permissions[1]},
							101);
					return 3;
				} else {
					showSinglePermissionDialog(permissions[1], 101);
				}
				return 0;
			}
		} catch (Exception e) {
			return 999;
		}
		return 0;
	}

	/**
	 * onRequestPermissionsResult
	 *
	 * @param requestCode  リクエストコード
	 * @param permissions  permission（配列）
	 * @param grantResults grantResults（配列）
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			// Code 100 launches the camera when the first result is granted.
			if (100 == requestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				launchCamera();
				return;
			}
			if (101 == requestCode && grantResults.length > 0) {
				int count = 0;
				// count walks grantResults in step with permissions; a denied storage result
				// (non-zero) returns without launching the camera.
				for (String permission : permissions) {
					switch (permission) {
						case Manifest.permission.CAMERA:
							if (grantResults[count] != noneValue) ;
							break;
						case Manifest.permission.WRITE_EXTERNAL_STORAGE:
							if (grantResults[count] != noneValue) {
								return;
							}
							break;
					}
					count++;
				}
				// Actual grants are checked again, because a single-permission request carries
				// only one result.
				boolean cameraPermitted = hasPermission(this.permissions[0]);
				boolean extPermitted = hasPermission(this.permissions[1]);
				if (cameraPermitted && extPermitted) {
					launchCamera();
				}
			}
			// A grant under code 120 opens the picker.
			if (120 == requestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openGallery();
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * showSinglePermissionDialog
	 *
	 * @param permission  パーミッション
	 * @param requestCode パーミッションのリクエストコード
	 */
	private void showSinglePermissionDialog(String permission, int requestCode) {
		try {
			// The field is the guard that allows one dialog at a time. Both buttons and a cancel
			// clear it so that a later call can build a new one.
			if (permissionDialog == null) {
				AlertDialog.Builder permissionDialogBuilder = new AlertDialog.Builder(this);
				permissionDialogBuilder.setTitle(R.string.permission_dialog_title);
				permissionDialogBuilder.setMessage(R.string.permission_dialog_mn);
				permissionDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Requests only the one given permission, under the caller's request code.
						ActivityCompat.requestPermissions(CstmImg1Activity.this,
								new String[]{permission},
								requestCode);
						permissionDialog.dismiss();
						permissionDialog = null;
					}
				});
				permissionDialogBuilder.setNegativeButton(R.string.dsc81n_3_clickNg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						permissionDialog.dismiss();
						permissionDialog = null;
					}
				});
				permissionDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						permissionDialog = null;
					}
				});
				permissionDialogBuilder.create();
				permissionDialog = permissionDialogBuilder.show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * showPermissionsDialog
	 *
	 * @param permissions パーミッション配列
	 * @param requestCode パーミッションのリクエストコード
	 */
	private void showPermissionsDialog(String permissions[], int requestCode) {
		try {
			// Builds and shows a new dialog on every call and stores it in permissionDialog; both
			// buttons and a cancel clear the field.
			AlertDialog.Builder permissionDialogBuilder = new AlertDialog.Builder(this);
			permissionDialogBuilder.setTitle(R.string.permission_dialog_title);
			permissionDialogBuilder.setMessage(R.string.permission_dialog_mn);
			permissionDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK requests the whole array under the given code.
					ActivityCompat.requestPermissions(CstmImg1Activity.this, permissions, requestCode);
					permissionDialog.dismiss();
					permissionDialog = null;
				}
			});
			permissionDialogBuilder.setNegativeButton(R.string.dsc81n_3_clickNg, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					permissionDialog.dismiss();
					permissionDialog = null;
				}
			});
			permissionDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					permissionDialog = null;
				}
			});
			permissionDialogBuilder.create();
			permissionDialog = permissionDialogBuilder.show();
		} catch (Exception e) {
		}
	}

	/**
	 * hasPermission
	 *
	 * @param permission パーミッション
	 * @return 付与結果（付与：true,未付与：false）
	 */
	public boolean hasPermission(String permission) {
		return PermissionChecker.checkSelfPermission(this,
				permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * openGallery
	 */
	private void openGallery() {
		try {
			// The "PrefAlbumMailDisp" flag is set to true before leaving for another app;
			// launchCamera and onActivityResult do the same.
			SharedPreferences.Editor Prefeditor = sharedPrefs.edit();
			Prefeditor.putBoolean("PrefAlbumMailDisp", true);
			Prefeditor.commit();

			// The picker returns a document URI, and onActivityResult reads its document id under
			// code 104.
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			startActivityForResult(intent, 104);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * launchCamera
	 */
	private void launchCamera() {
		try {
			// The path only becomes the TITLE of the MediaStore row; the camera writes to
			// photoUri.
			String filePath = this.getFilesDir().getPath() + "/cstm_img.jpg";
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, filePath);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			SharedPreferences.Editor Prefeditor = sharedPrefs.edit();
			Prefeditor.putBoolean("PrefAlbumMailDisp", true);
			Prefeditor.commit();

			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);  // 出力先
			startActivityForResult(intent, 100);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * 画像の幅が176であるか（メーターモード3では高さ220も）を確認する。
	 */
	private Boolean isValidImage(Uri uri, int meterMode) {
		// Returns false on a null URI, an unreadable image or any exception. Example: 176x300
		// passes in mode 1 but fails in mode 3, which needs exactly 176x220.
		try {
			Bitmap bitmap = null;
			try {
				if (uri == null)
					return false;
				bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
			} catch (IOException e) {
				return false;
			}
			if (bitmap.getWidth() != 176)
				return false;
			if (meterMode == 3 && bitmap.getHeight() != 220)
				return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * saveBitmapAsPng
	 * @param bitmap
	 * @return
	 */
	public Uri saveBitmapAsPng(Bitmap bitmap) {
		// The name comes from the current millisecond, inside the external cache folder; null is
		// returned when the file can't be opened.
		File file = new File(this.getExternalCacheDir(), String.valueOf(System.currentTimeMillis()) + ".png");
		FileOutputStream out = null;
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (out == null) {
			return null;
		}
		// PNG is lossless, so the quality value 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return Uri.fromFile(file);
	}

	/**
	 * onActivityResult
	 *
	 * @param requestCode 	要求コード
	 * @param resultCode	結果コード
	 * @param data			データ
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera (100), 101 and picker (104) results all lead to the crop request.
		if (((100 == requestCode || 101 == requestCode ||
				104 == requestCode)
				&& RESULT_OK == resultCode)) {
			try {
				Uri uri = null;
				if (requestCode == 104) {
					uri = data.getData();
					final String[] column = {MediaStore.Images.Media.DATA};
					String docId = DocumentsContract.getDocumentId(uri);
					// The document id is split on ':' and the second part is used as the media
					// _ID; for example "image:42" gives "42", and uri becomes the images
					// collection URI with 42 appended.
					String id = docId.split(":")[1];
					String sel = MediaStore.Images.Media._ID + "=?";
					final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[]{id}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
					cursor.moveToFirst();
					uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
					cursor.close();
				} else {
					// Camera apps given EXTRA_OUTPUT often return no data, so the row inserted in
					// launchCamera is used instead.
					if (data == null || data.getData() == null) {
						uri = photoUri;
					} else {
						uri = data.getData();
					}
				}


				Date mDate = new Date();
				// The pattern gives a 17-digit timestamp, so the file name is those digits plus
				// ".png".
				SimpleDateFormat fileNameDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				String clippedFileName = fileNameDate.format(mDate) + ".png";

				// From API 29 the app can no longer write under the storage root, so the folder is
				// under its external files folder.
				String strDir = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? getExternalFilesDir(null).getPath()
						: Environment.getExternalStorageDirectory().getPath()) + "/" + this.getPackageName();
				File dir = new File(strDir);
				// A failed mkdirs is only logged, and the steps after it still run.
				if (!(dir.exists())) {
					if (!(dir.mkdirs())) {
						System.out.println("CstmImg1Activity.onActivityResult:No mkdir");
					}
				}
				tmpFile = new File(strDir + "/" + clippedFileName);

				SharedPreferences.Editor Prefeditor = sharedPrefs.edit();
				Prefeditor.putBoolean("PrefAlbumMailDisp", true);
				Prefeditor.commit();

				// commKbn 1 forces mode 3 and a 176x220 output; other values pass outputY 0.
				if (commKbn == 1) {
					execMeterMode = 3;
				}
				// These extras are read by whichever crop app handles the action, so each app may
				// honour them differently.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");

				intent.putExtra("outputX", 176);
				if (commKbn != 1) {
					intent.putExtra("outputY", 0);
				} else {
					intent.putExtra("outputY", 220);
				}
				intent.putExtra("aspectX", 8);
				intent.putExtra("aspectY", 9);
				intent.putExtra("scale", true);
				intent.putExtra("setWallpaper", false);
				intent.putExtra("noFaceDetection", true);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
				// The crop is told to write to tmpFile: from N on through the FileProvider, with
				// write access granted, and before N as a file URI.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					String fileLocation = Environment.getExternalStorageDirectory().getPath() + "/" + AppConstants.getAppName();
					File file = new File(fileLocation + "/" + clippedFileName);
					int index = Environment.getExternalStorageDirectory().getPath().startsWith("/") ? 1 : 0;
					String tmpPathSubStr = Environment.getExternalStorageDirectory().getPath().substring(index, Environment.getExternalStorageDirectory().getPath().length());
					uri = ImageFileExporter.getShareFileUri(this, this, tmpFile.getPath(), false);
					intent.setClipData(ClipData.newRawUri(null, uri));
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				} else {
					uri = Uri.fromFile(tmpFile);
				}
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

				String title = getResources().getString(R.string.dsc001n_img1_clip);
				Intent chooser = Intent.createChooser(intent, title);
				// When no app can handle the crop, nothing is started and the user gets no
				// message.
				if (chooser.resolveActivity(getPackageManager()) != null) {
					startActivityForResult(chooser, 102);
				}
			} catch (Exception e) {
				e.getMessage();
				e.getMessage();
			}
		} else if (requestCode == 102 && RESULT_OK == resultCode) {
			// If the crop result fails validation, it is scaled to 176x220, saved as a cache PNG
			// and checked again. Example: a 300x340 crop becomes 176x220 and then passes in both
			// modes.
			Uri uri = (data != null) ? data.getData() : null;
			if (uri != null) {
				boolean validImage = isValidImage(uri, execMeterMode);
				if (!validImage) {
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
						if (bitmap != null) {
							bitmap = Bitmap.createScaledBitmap(bitmap, 176, 220, true);
							// saveBitmapAsPng can return null; isValidImage then returns false and
							// no screen is started.
							uri = this.saveBitmapAsPng(bitmap);
							validImage = isValidImage(uri, execMeterMode);
						}
					} catch (IOException e) {
					}
				}
				if (validImage) {
					// The next screen gets the mode, the image URI and the tmpFile path, and its
					// result comes back under code 103.
					Intent intent = new Intent(this, CstmImg2Activity.class);

					intent.putExtra("exec_meter_mode", execMeterMode);
					intent.putExtra("cstm_img", uri);
					// tmpFile was set when the crop request was built in the branch above, or
					// restored in onCreate.
					intent.putExtra("tmp_path", tmpFile.getPath());
					startActivityForResult(intent, 103);
				}
			}
		} else {
			// Every other code, including 103, is handed to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * onSaveInstanceState
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values are saved so that a recreation during the camera or crop step does not lose
		// them.
		outState.putParcelable("photo_uri", photoUri);
		if (tmpFile != null) {
			outState.putString("tmp_path", tmpFile.getPath());
		}
	}

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are restored before CreateInit runs.
		if (savedInstanceState != null && savedInstanceState.getString("tmp_path") != null) {
			tmpFile = new File(savedInstanceState.getString("tmp_path"));
		}
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photo_uri");
		}

		AppInitializer.initialize(this);
		setContentView(R.layout.cstm_img1_activity);
		MeterUtil.logDump("7510 CstmImg1Activity onCreate");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// "pref_cstm_img_hid" is cleared each time the activity is created.
		editor.remove("pref_cstm_img_hid");
		editor.commit();
		CreateInit();
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();

		AppState.currentScreenCode = 15;
		BottomNavBarUpdate(this);

		// CreateInit runs again on each resume and rereads the extras, which overwrites
		// execMeterMode and commKbn, including the value 3 set in onActivityResult.
		CreateInit();
	}

	/**
	 * CreateInit
	 */
	@Override
	protected void CreateInit() {
		super.CreateInit();
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		Bundle extras = null;
		try {
			Intent intent = getIntent();
				// getExtras returns null when there are no extras; the exception that follows is
				// caught and the default 3 is used, and the same happens for commKbn with default
				// 1.
				extras = intent.getExtras();
				execMeterMode = extras.getInt("EXEC_METER_MODE", 3);
		} catch (Exception e) {
			execMeterMode = 3;
		}

		try{
			Intent intent = getIntent();
			extras = intent.getExtras();
			commKbn = extras.getInt("EXEC_METER_COMM_KBN", 1);// 連携計測区分
		} catch (Exception e) {
			commKbn = 1;
		}
	}
}
