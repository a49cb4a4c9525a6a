/*
 * Lets the user add or edit a dated free-text memo with an optional photo and a choice of one of
 * five icons, then stores it through SmbgMemo in AppState.mainDb. CreateInit reads the intent
 * extras to choose between editing the record given by MeasID and adding a new record for a date,
 * and UpdateDate with loadExistingRecord fills the screen from the memo stored for that date. The
 * photo is kept in the shared AppState.pictureData byte array: camera (request 13) and gallery
 * (request 12) results set it, encodePicture re-encodes it with the chosen rotation, and
 * updateImageView shows it and writes a PNG copy to a local file tracked by imagePath. savedText
 * and savedImage record the last loaded or saved state so that checkEditMode can set EditGmnMode
 * before menu navigation. AppState.returningFromCamera keeps reloads from clearing a picture while
 * the camera screen is open.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.db.SmbgMemo;
import helpers.AppInitializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.BitmapLoader;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UriPathResolver;

/**
 * year, month, day, dateRow, timeRow, EditGmnMode, mUpdFlg and display are not declared here and
 * are used as inherited members.
 */
public class MemoInput extends DateTimeInputActivity2
{

	protected EditText memoEdit;
	private Button confirmButton;
	private Button deleteButton;
	private Button cancelButton;

	/**
	 * Assigned in CreateInit; startCameraWithPermission and saveRecord read it, so they depend on
	 * CreateInit having run.
	 */
	private static SharedPreferences prefs;		//プリファレンス
	private ImageButton takePicButton;
	private ImageButton deletePicButton;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * BtnInput_Click uses it as the query for other memos on the same date; saveRecord replaces it
	 * with the record that is written.
	 */
	private SmbgMemo memoRecord;
	private boolean fromDailyGraph;
	/**
	 * Set in CreateInit from the "FromActivity" extra. When true, saveRecord shows no result
	 * dialog and closes the screen after saving.
	 */
	private boolean fromDmnoteInput;

	/**
	 * Text and picture captured after each load or save; checkEditMode compares the current state
	 * against them.
	 */
	private String savedText;
	private byte[] savedImage;
	/**
	 * A negative value means a new record is inserted. A value of zero or more is the id of the
	 * record that is updated or deleted.
	 */
	private int measId;

	/**
	 * Only set on API 26 and above; on lower levels it stays false and onDestroy does not release
	 * the camera.
	 */
	private boolean cleanupNeeded;
	/**
	 * Chosen in CreateInit by the sign of measId (added or edited texts) and shown by saveRecord.
	 */
	private String dialogTitle;
	private String dialogMessage;

	@Override
	protected void onDestroy() {
		// After the base teardown, the camera is released only when CreateInit flagged it, and any
		// local image copy is deleted.
		super.onDestroy();

		if (cleanupNeeded) {
			AppState.releaseCamera(this);
		}

		clearTempImage();
	}

	public void BtnCancel_Click(View v){
		try {
			// Ignores clicks from any other view bound to this handler.
			if (v == cancelButton) {
				finish();
			}
		} catch (Exception ex) {
		}
	}

	public void BtnDelPic_Click(View v) {

		//撮影写真の削除
		AppState.pictureData = null;
		// When the local file is removed, clearTempImage empties imagePath, so updateImageView
		// hides the image layout and shows the placeholder with the delete button disabled.
		clearTempImage();
		updateImageView();
	}

	public void BtnDelete_Click(View v) {
		try {
			//確認ダイアログの表示
			confirmDelete();
		} catch (Exception ex) {
		} finally {
		}
	}

	public void BtnGetGallery_Click(View v) {
		// ギャラリーから写真を選択する処理

		int SDK_Version = Build.VERSION.SDK_INT;
		// API 33 and above use the media-images permission; older levels use external storage read
		// permission.
		String permission = SDK_Version >= 33 ?
				Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
		boolean onClear = AppState.isGranted(AppState.checkPermission(this, permission, 3));
		// The gallery opens only when the check reports the permission as granted; otherwise
		// nothing more happens in this handler.
		if (onClear) {
			pickFromGallery();
		}
	}

	//入力ボタン押下
	public void BtnInput_Click(View v) {
		try {

			// The query record carries the current id and date so loadSameDateOthers can fill
			// smbgMemo with the other memos for that date.
			memoRecord = new SmbgMemo();
			memoRecord.setRecordId(measId);
			memoRecord.setYear(year);
			memoRecord.setMonth(month);
			memoRecord.setDay(day);
			ArrayList<SmbgMemo> smbgMemo = new ArrayList<SmbgMemo>();
			// If the query returns false nothing is saved. A non-empty list asks the user first,
			// and an empty list saves at once.
			if (memoRecord.loadSameDateOthers(smbgMemo)) {

				//同日の自由記載メモが存在する場合
				if (smbgMemo.size() > 0) {

					new AlertDialog.Builder(this)
							.setTitle(getResources().getString(StringIds.duplicateMemoTitle))
							.setMessage(getResources().getString(StringIds.duplicateMemoMessage))
							.setPositiveButton(getResources().getString(StringIds.buttonYes), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

									// Forces saveRecord into its insert branch, so Yes adds
									// another memo for the date instead of overwriting the edited
									// record.
									measId = -1;

									saveRecord();
								}
							})
							.setNegativeButton(getResources().getString(StringIds.buttonNo), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									//キャンセル
								}
							})
							.show();

				} else {

					saveRecord();

				}

			}

		} catch (Exception ex) {
		} finally {
		}
	}

	//履歴ボタン押下
	public void BtnRireki_Click(View v) {
		try {

			//メモの履歴を取得
		SharedPreferences prefs =
		PreferenceManager.getDefaultSharedPreferences(this);
		// saveRecord stores the last non-empty memo text under this key. An empty string means
		// there is no history, and a stored value replaces the whole memo field.
		String s = prefs.getString("pref_memo_rireki","");	//履歴取り出し、編集
		if(s.equals("")){
		}else{
				memoEdit.setText(s);
		}
		}
		catch (Exception ex) {
		}
		finally {
		}
	}

	/**
	 * Compared with the "PrefMealCameraMode2" preference in startCameraWithPermission to pick the
	 * camera screen below Android 7.0.
	 */
	private final int optionOne = 1;				// 使用するカメラアプリ
	private final int optionTwo  = 2;				// 使用するカメラアプリ
	private final int sdkMarshmallow = Build.VERSION_CODES.M;
	private final int sdkNougat = Build.VERSION_CODES.N;	//Android7.0

	protected LinearLayout imageLayout;
	private ImageButton rotateLeftButton;
	private ImageButton rotateRightButton;
	/**
	 * Quarter-turn steps passed to BitmapLoader. updateImageView resets it to 0 and rewrites the
	 * local file from the rotated picture, so each press turns the picture one step from its
	 * current orientation.
	 */
	private int rotation;

	public void BtnRotate_Click(View v) {
		if (v == rotateLeftButton) {
			--rotation;
		} else if (v == rotateRightButton) {
			++rotation;
		}
		// Keeps the count within -3..3; for example, four left steps in a row give -1, -2, -3,
		// then -4, which becomes 0.
		if (rotation <= -4 || 4 <= rotation) rotation = 0;

		// encodePicture decodes the file at imagePath, so rotation acts on the local copy written
		// by saveLocalImage or on the file picked from the gallery.
		encodePicture();
	}

	public void BtnTakePic_Click(View v) {
		try {
			int cameraState = AppState.checkCameraPermission(this);
			// Proceeds only when AppState.checkCameraPermission returns 1 or 2.
			if (cameraState != 1 && cameraState != 2) {
				return;
			}

			// The remaining network, license and device checks happen inside checkCameraAndStart,
			// which onRequestPermissionsResult also calls for request code 100.
			checkCameraAndStart();
		} catch (Exception ex) {
			String msg = ex.getMessage();
		}
	}

	/**
	 * Tries to connect first, then checks network, license, camera count and connection in that
	 * order. The first failed check shows its error dialog and stops, so a network error hides any
	 * later problem.
	 */
	private void checkCameraAndStart() {
		try {

			// The connection attempt comes before the checks. If it is still not connected at the
			// last check, the not-connected dialog is shown.
			if (!AppState.connector.isConnected()) {
				AppState.connector.connect();
			}

			if (!AppState.isNetworkConnected(this)) {
				dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle(getResources().getString(StringIds.networkErrorTitle));
				dialogBuilder.setMessage(getResources().getString(StringIds.networkErrorMessage));
				dialogBuilder.setPositiveButton("OK", null);
				dialogBuilder.show();
				return;

			} else if (!AppState.licensed) {

				dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle(getResources().getString(StringIds.licenseErrorTitle));
				dialogBuilder.setMessage(getResources().getString(StringIds.licenseErrorMessage));
				dialogBuilder.setPositiveButton("OK", null);
				dialogBuilder.show();
				return;

			} else if (AppState.getCameraCount() == 0) {

				dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle(getResources().getString(StringIds.noDeviceTitle));
				dialogBuilder.setMessage(getResources().getString(StringIds.noDeviceMessage));
				dialogBuilder.setPositiveButton("OK", null);
				dialogBuilder.show();
				return;

			} else if (!AppState.connector.isConnected()) {
				dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle(getResources().getString(StringIds.notConnectedTitle));
				dialogBuilder.setMessage(getResources().getString(StringIds.notConnectedMessage));
				dialogBuilder.setPositiveButton("OK", null);
				dialogBuilder.show();
				return;

			} else {

				// アクセス許可チェック後にカメラを起動
				startCameraWithPermission();
			}

		} catch (Exception ex) {
			String msg = ex.getMessage();
		}
	}

	/**
	 * Request code 101 matches the branch in onRequestPermissionsResult that calls this method
	 * again once storage access is granted.
	 */
	private void startCameraWithPermission() {
		try {
			String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			int requestCode = 101;
			int REQUEST_PERMISSIONS = 1;

			boolean isPermission;
			isPermission = AppState.isGranted(AppState.checkPermissionWithCode(this, permission, REQUEST_PERMISSIONS, requestCode));
			if (isPermission) {
				AppState.setCaptureFlag(false);
				Intent intent = null;

				if (Build.VERSION.SDK_INT < sdkNougat) {
					// Only below Android 7.0 can the preference pick the screen: the default
					// optionOne and the value 1 open TakePicMemo2, and any other value opens
					// TakePicMemo.
					int option = prefs.getInt("PrefMealCameraMode2", optionOne);
					if (option == optionOne) {             // 使用するカメラアプリ
						intent = new Intent(this, TakePicMemo2.class);
					} else {
						intent = new Intent(this, TakePicMemo.class);
					}

				} else if ( Build.VERSION.SDK_INT >= sdkNougat) {
					intent = new Intent(this, TakePicMemo2.class);
				}

				if (intent != null) {
					// Set before launch so that CreateInit, UpdateDate and loadExistingRecord keep
					// AppState.pictureData while the camera screen is active; onActivityResult
					// clears it for request 13.
					AppState.returningFromCamera = true;
					startActivityForResult(intent, 13);
				}
			}


		} catch (Exception ex)
		{
			ex.getStackTrace();
		}

	}

	/**
	 * Called from onCreate after the layout is set. It binds the views, wires the icon grid,
	 * resolves the mode and date from the extras, records the baseline state, sets up the buttons
	 * and the history row, and ends with UpdateDate, which loads the memo for the resolved date.
	 */
	@Override
	protected void CreateInit()
	{
		super.CreateInit();

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			cleanupNeeded = AppState.shouldReleaseCamera(this);
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);	//プリファレンスを取得
		memoEdit = (EditText)findViewById(R.id.inpMemo);
		confirmButton = (Button)findViewById(R.id.btnMemoInputOK);
		deleteButton = (Button)findViewById(R.id.btnMemoDel);
		cancelButton = (Button)findViewById(R.id.btnMemoCancel);
		dateRow = (LinearLayout)findViewById(R.id.linearLayoutInpMemoDamp);
		timeRow = (LinearLayout)findViewById(R.id.linearLayoutInpMemoDamp01);
		takePicButton = (ImageButton)findViewById(R.id.btnCam);
		deletePicButton =  (ImageButton)findViewById(R.id.btnDelPic);

		imageView = (ImageView)findViewById(R.id.previewImage);
		imageLayout = (LinearLayout)findViewById(R.id.imageLayout);
		rotateLeftButton = (ImageButton)findViewById(R.id.btnRotCntrClkW);
		rotateRightButton = (ImageButton)findViewById(R.id.btnRotClkW);
		imageLayout.setVisibility(View.GONE);

		// Each of the five rows holds an unselected image in column 0 and a selected image in
		// column 1. Only one of the pair is visible, and a selected row i is saved as selfAssess
		// i+1.
		imageViews = new ImageView[5][2];
		imageViews[0][0] = (ImageView) findViewById(R.id.drp0_t);
		imageViews[1][0] = (ImageView) findViewById(R.id.drp1_t);
		imageViews[2][0] = (ImageView) findViewById(R.id.drp2_t);
		imageViews[3][0] = (ImageView) findViewById(R.id.drp3_t);
		imageViews[4][0] = (ImageView) findViewById(R.id.drp4_t);

		imageViews[0][1] = (ImageView) findViewById(R.id.drpd0_t);
		imageViews[1][1] = (ImageView) findViewById(R.id.drpd1_t);
		imageViews[2][1] = (ImageView) findViewById(R.id.drpd2_t);
		imageViews[3][1] = (ImageView) findViewById(R.id.drpd3_t);
		imageViews[4][1] = (ImageView) findViewById(R.id.drpd4_t);

		for (int i = 0; i < imageViews.length; ++i) {
			for (int j = 0; j < imageViews[i].length; ++j) {
				imageViews[i][j].setOnClickListener(toggleClickListener);
			}
		}

		// A fresh open drops any leftover picture, while a return from the camera keeps the
		// captured one.
		if (AppState.returningFromCamera == false){
			AppState.pictureData = null;
		}

		// An empty path makes updateImageView hide the image area until a local copy exists.
		imagePath = "";
		updateImageView();

		Bundle extras = getIntent().getExtras();
		if (extras != null){
			// Edit mode for an existing record: the date comes from the extras and the date and
			// time rows are hidden. The record itself is loaded by the UpdateDate call at the end.
			if (extras.getInt("MeasID", -1) >= 0) {
				measId = extras.getInt("MeasID");
				year = extras.getInt("MeasYear");
				month = extras.getInt("MeasMonth");
				day = extras.getInt("MeasDay");
				dateRow.setVisibility( LinearLayout.INVISIBLE);
				timeRow.setVisibility( LinearLayout.INVISIBLE);
			} else {
				//測定IDがない場合は、呼び出し元に応じて今日の日付を設定する
				if (extras.getString("FromActivity") != null) {
					// Today's date set here is overwritten further down with the MeasYear,
					// MeasMonth and MeasDay extras for the same caller.
					if (extras.getString("FromActivity").equals("DailyGraphAddMeasMenu")) {
						measId = -1;
						Calendar now = Calendar.getInstance();
						year = now.get(Calendar.YEAR);
						month = now.get(Calendar.MONTH) + 1;
						day = now.get(Calendar.DATE);
						memoEdit.setText("");
						loadExistingRecord();
						dateRow.setVisibility( LinearLayout.VISIBLE);
						timeRow.setVisibility( LinearLayout.VISIBLE);
					}
				}
				if (extras.getString("FromActivity") != null) {
					if (extras.getString("FromActivity").equals("DmnoteInputAddMeasMenu")) {
						measId = -1;
						Calendar now = Calendar.getInstance();
						year = now.get(Calendar.YEAR);
						month = now.get(Calendar.MONTH) + 1;
						day = now.get(Calendar.DATE);
						memoEdit.setText("");
						dateRow.setVisibility( LinearLayout.VISIBLE);
						timeRow.setVisibility( LinearLayout.VISIBLE);
					}
				}
			}
		} else {
			// Without extras the screen adds a memo for today and loads any memo already stored
			// for today.
			measId = -1;
			Calendar now = Calendar.getInstance();
			year = now.get(Calendar.YEAR);
			month = now.get(Calendar.MONTH) + 1;
			day = now.get(Calendar.DATE);
			memoEdit.setText("");
			loadExistingRecord();

			dateRow.setVisibility( LinearLayout.VISIBLE);
			timeRow.setVisibility( LinearLayout.VISIBLE);
		}
		// Baseline for checkEditMode. The picture is cloned so that savedImage is a separate array
		// compared by content.
		savedText = memoEdit.getText().toString();
		if (AppState.pictureData == null) {
			savedImage = null;
		} else {
			savedImage = new byte[AppState.pictureData.length];
			savedImage = AppState.pictureData.clone();
		}

		//ソフトキーボードは初期表示させない
		Window hideKeyboard;
		hideKeyboard = this.getWindow();
		hideKeyboard.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		//Buttonの文字列をセット
		if (measId < 0){
			// Add mode: there is nothing to delete, the confirm button reads as add, and the added
			// texts are used for the result dialog.
			deleteButton.setVisibility(View.GONE);
			confirmButton.setText(StringIds.buttonAdd);

			dialogTitle = getResources().getString(StringIds.memoAddedTitle);
			dialogMessage = getResources().getString(StringIds.memoAddedMessage);
		}else{
			deleteButton.setVisibility(View.VISIBLE);
			confirmButton.setText(StringIds.buttonUpdate);

			dialogTitle = getResources().getString(StringIds.memoEditedTitle);
			dialogMessage = getResources().getString(StringIds.memoEditedMessage);
		}

		//履歴ボタンの表示設定
		String s = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_memo_rireki","");
		// With no stored history the history button is disabled and dimmed, and the alternate row
		// is shown instead.
		if(s.equals("")){
			findViewById(R.id.btnRireki).setEnabled(false);
			findViewById(R.id.btnRirekiImg).setAlpha(0.5f);
			findViewById(R.id.layoutRireki).setVisibility(View.GONE);
			findViewById(R.id.layoutRirekiItem).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.btnRireki).setEnabled(true);
			findViewById(R.id.btnRirekiImg).setAlpha(1.0f);
			findViewById(R.id.layoutRireki).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutRirekiItem).setVisibility(View.GONE);
		}

		fromDailyGraph = false;
		Bundle extras1 =getIntent().getExtras();
		if(extras1!=null){
			if (extras1.getString("FromActivity") != null) {
				// Bundle.getInt returns 0 for a missing key, so a caller that omits these extras
				// leaves the date as zeros.
				if (extras1.getString("FromActivity").equals("DailyGraphAddMeasMenu")) {
					year = extras1.getInt("MeasYear");
					month = extras1.getInt("MeasMonth");
					day = extras1.getInt("MeasDay");
					fromDailyGraph = true;
				}
			}
		}

		//DMNoteから起動した場合の処理
		fromDmnoteInput = false;
		Bundle extras2 =getIntent().getExtras();
		if(extras2!=null){
			if (extras2.getString("FromActivity") != null) {
				if (extras2.getString("FromActivity").equals("DmnoteInputAddMeasMenu")) {
					year = extras2.getInt("MeasYear");
					month = extras2.getInt("MeasMonth");
					day = extras2.getInt("MeasDay");
					fromDmnoteInput = true;
				}
			}
		}

		// Runs after the date is final so the reload and the baseline use the caller's date.
		UpdateDate();
	}

	public void Layout_Click(View v){
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus returns null and the resulting exception is
			// absorbed by the catch.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		catch (Exception ex) {
		}
		finally {
		}
	}

	@Override
	public void Menu_Click(View v) {
		// The edit flag is refreshed before the base handler runs so that it sees whether there
		// are unsaved changes.
		checkEditMode();
		super.Menu_Click(v);
	}

	@Override
	public void Smbg_Menu_Click(View v) {
		checkEditMode();
		super.Smbg_Menu_Click(v);
	}

	@Override
	protected void UpdateDate() {
		try {
			super.UpdateDate();

			// The local copy belongs to the previous date, so it is removed before the memo for
			// the new date is loaded.
			clearTempImage();
			if (AppState.returningFromCamera == false) {
				//登録済みメモの取得
				loadExistingRecord();
			}

			// After a reload the loaded state becomes the new baseline, so moving between dates
			// does not count as an edit.
			savedText = memoEdit.getText().toString();
			if (AppState.pictureData == null) {
				savedImage = null;
			} else {
				savedImage = new byte[AppState.pictureData.length];
				savedImage = AppState.pictureData.clone();
			}
		}catch (Exception ex) {
		} finally {
		}
	}

	/**
	 * EditGmnMode ends up false only when the text matches savedText and the picture matches
	 * savedImage by content. One null and one non-null picture always counts as changed, for
	 * example taking a photo on a memo that had none.
	 */
	private void checkEditMode() {

		if ( (savedImage != null) && (AppState.pictureData != null) ) {
			if (savedText.equals(memoEdit.getText().toString()) &&
			Arrays.equals(savedImage, AppState.pictureData) ) {
				EditGmnMode = false;
			} else {
				EditGmnMode = true;
			}
		} else {
			if ((savedImage == null) && (AppState.pictureData == null) ) {
				if (savedText.equals(memoEdit.getText().toString())) {
					EditGmnMode = false;
				} else {
					EditGmnMode = true;
				}
			} else {
				EditGmnMode = true;
			}
		}
	}

	public void pickFromGallery() {
		//ギャラリーを開くメソッド
		try {
			SharedPreferences.Editor editor01 = PreferenceManager.getDefaultSharedPreferences(this).edit();
			// Writes a flag that this class never reads back.
			editor01.putBoolean("PrefAlbumMailDisp", true);
			editor01.commit();

			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			//リクエストコード12で起動
			startActivityForResult(intent, 12);
		}catch (Exception ex) {
			String msg = ex.getMessage();
		}
	}

	// 一時保存したlocal_imageを削除する
	private final String localImageName = "local_image.png";
	private void clearTempImage(){
		// Does nothing when imagePath is null or empty.
		if(imagePath != null && !imagePath.equals("")){
			deleteLocalImage();
		}
	}

	private void deleteLocalImage() {
		try {
			String storeLocation = this.getExternalFilesDir(null).getPath() + "/"
					+ AppConstants.getAppName();
			// Only the app's own local copy is deleted. A gallery file path is never deleted, but
			// imagePath is still cleared.
			if (imagePath.equals(storeLocation + "/" + localImageName)) {
				File file = new File(storeLocation, localImageName);
				if (!file.exists()) {
					// A missing file returns early and leaves imagePath unchanged, as does any
					// exception.
					return;
				}
				AppState.wipeAndDelete(file);
			}
			imagePath = "";
		} catch (Exception ex) {
		}
	}

	/**
	 * Only reachable through the delete button, which CreateInit shows only when measId is zero or
	 * more. Yes marks that record deleted, drops the picture and local copy, and then shows the
	 * finish dialog.
	 */
	private void confirmDelete() {

		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(StringIds.deleteConfirmTitle))
				.setMessage(getResources().getString(StringIds.deleteConfirmMessage))
				.setPositiveButton(getResources().getString(StringIds.buttonYes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					//メモの削除処理

					SmbgMemo memoRecord;
					memoRecord = new SmbgMemo();
					memoRecord.setRecordId(measId);
					memoRecord.markDeleted(AppState.mainDb);

					//撮影写真の削除
					AppState.pictureData = null;
					clearTempImage();
					imageLayout.setVisibility(View.GONE);

					showFinishDialog();
					}
				})
				.setNegativeButton(getResources().getString(StringIds.buttonNo), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						//キャンセル
					}
				})

				.show();
	}

	private void showFinishDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				try {
					dialogBuilder.setTitle(getResources().getString(StringIds.deletedTitle));
					dialogBuilder.setMessage(getResources().getString(StringIds.deletedMessage));
					dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MemoInput.this.finish();
						}
					});
					dialogBuilder.show();

					// The flag is set as soon as the dialog is shown, without waiting for OK.
					BaseActivity.setDoukiFlg(true);

				} catch (Exception ex) {
				}
			}

	protected ImageView imageView;

	/**
	 * When true, onCreate inflates the alternate layout instead of memolayout.
	 */
	protected boolean altLayout = false;


	/**
	 * Path of the file encodePicture decodes: either the gallery file or the local PNG copy. An
	 * empty string means there is no file.
	 */
	protected String imagePath;

	protected ImageView[][] imageViews;

	/**
	 * Width and height computed by computeImageSize for the preview layout parameters.
	 */
	private Integer[] imageSize = new Integer[2];

	/**
	 * The target width is 70% of the display width in portrait and 35% in landscape. A narrower
	 * image keeps its own size, and a wider one is scaled to the target keeping its aspect ratio;
	 * for example, a 1080 display gives 756, so 1512x2016 becomes 756x1008.
	 */
	private void computeImageSize(int width, int height) {
		double imageMargin = 0.7;
		int imageSize_x = (int)(getDisplayWidth() * imageMargin);

		Configuration config = getResources().getConfiguration();
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
			imageSize_x = (int)(getDisplayWidth() * imageMargin * 0.5);
		}

		if (imageSize_x > width) {
			this.imageSize[0] = width;
			this.imageSize[1] = height;
		} else {
			this.imageSize[0] = imageSize_x;
			this.imageSize[1] = imageSize_x * height / width;
		}
	}

	private String getPathFromUri(Uri uri) {
		return UriPathResolver.resolvePath(this, uri);
	}

	// 回転を反映した画像をJPEGに変換して保持する
	private void encodePicture() {

		BitmapLoader bitmapLoader = new BitmapLoader(Bitmap.Config.ARGB_8888);
		// Decodes the file with the size limit and the current rotation applied. The result is
		// JPEG-compressed into the shared picture, and updateImageView then redraws it and
		// replaces the local copy.
		Bitmap rotatedBitmap = bitmapLoader.decodeScaledFile(imagePath, ImageSettings.maxImageSize, rotation);

		ByteArrayOutputStream os = new ByteArrayOutputStream();

		rotatedBitmap.compress(Bitmap.CompressFormat.JPEG,
				ImageSettings.jpegQuality, os);
		AppState.pictureData = os.toByteArray().clone();

		updateImageView();

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialization runs before the layout is set and before CreateInit.
		AppInitializer.initialize(this);

		if (!altLayout) {
			setContentView(R.layout.memolayout);
		} else {
			setContentView(R.layout.memolayout_alt);
		}

		Bundle extras = getIntent().getExtras();
		// With extras the header defaults to the edit title. The new-memo title is used only when
		// DailyGraphAddMeasMenu passes isEntry as true, or when there are no extras at all.
		if(extras != null){
			TextView titleLabel = (TextView) findViewById(R.id.accessoriesHeaderText);
			titleLabel.setText(getText(StringIds.headerEditMemo));

			if(extras.getString("FromActivity") != null) {
				if (extras.getString("FromActivity").equals("DailyGraphAddMeasMenu")) {
					boolean isNewData = extras.getBoolean("isEntry");
					if (isNewData) {
						titleLabel = (TextView) findViewById(R.id.accessoriesHeaderText);
						titleLabel.setText(getText(StringIds.headerNewMemo));
					}
				}
			}
		}else {
			TextView titleLabel = (TextView) findViewById(R.id.accessoriesHeaderText);
			titleLabel.setText(getText(StringIds.headerNewMemo));
		}

		CreateInit();
	}



	private void saveImageToGallery(String fileName, byte[] pictureData ) {

		try {
			// Folder name used under Pictures. The first check that passes picks the name, and
			// when none passes the initial value stays.
			String TKY_AppName = "dalvaRen";

			if (FeatureGateOne.ConnectivityChecker.isConnected()) {
				TKY_AppName = "WeCheck";
			} else if (app.integrity.PackageChecker.isTrustedBuild()) {
				TKY_AppName = "TaraTsek";
			} else if (esmbp.ActivityChecker.isActive()) {
				TKY_AppName = "eSMBP";
			} else if (app.modes.AppVariantChecker.isOfficialBuild()) {
				TKY_AppName = "SmartOneHealth";
			} else if (device.FeatureFlags.isEnabled()) {
				TKY_AppName = "SaluDi";
			}

			final OutputStream imageOutStream; //画像の出力ストリーム

			//外部データ保存場所へのファイル保存
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
				final ContentResolver resolver = getContentResolver();

				final ContentValues insertValues = new ContentValues();
				insertValues.put(MediaStore.Images.ImageColumns.TITLE, "");  			// タイトル
				insertValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);  // ファイル名
				insertValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());  // 現在時間
				insertValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg"); // ファイルのタイプ
				insertValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + TKY_AppName); // 保存先

				final Uri insertUri =
						resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insertValues);
				imageOutStream = resolver.openOutputStream(insertUri);
			} else {
				final ContentResolver resolver = getContentResolver();

				final ContentValues insertValues = new ContentValues();
				insertValues.put(MediaStore.Images.ImageColumns.TITLE, "");  			// タイトル
				insertValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);  // ファイル名
				insertValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());  // 現在時間
				insertValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg"); // ファイルのタイプ

				final Uri insertUri =
						resolver.insert(MediaStore.Images.Media.getContentUri("external"), insertValues);
				imageOutStream = resolver.openOutputStream(insertUri);
			}

			// The stream is closed in finally whether or not the write succeeds. Write errors are
			// only printed.
			try {
				imageOutStream.write(pictureData);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				imageOutStream.close();
			}


		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Saves the screen state, then optionally copies the picture to the device gallery, resets the
	 * baseline, shows the result dialog, removes the local copy, sets the sync flag and updates
	 * the memo history.
	 */
	private void saveRecord() {

		try {
			// 選択された体調アイコン（未選択は0）
			int selfAssess = 0;
			// The first row showing its selected image gives 1 to 5, and 0 means no icon is
			// selected. toggleClickListener allows at most one selected row.
			for(int i = 0; i < this.imageViews.length; ++i){
				if(this.imageViews[i][1].getVisibility() == View.VISIBLE){

					selfAssess = i+1;
					break;
				}
			}

			// Insert path: level, clear flag, status and device start at 0, and both sync
			// timestamps are set to the current time.
			if (measId < 0) {
				memoRecord = new SmbgMemo();
				memoRecord.setYear(year);
				memoRecord.setMonth(month);
				memoRecord.setDay(day);
				memoRecord.setMemo(memoEdit.getText().toString());
				memoRecord.setLevel(0);
				memoRecord.setClearFlg(0);
				memoRecord.setStatus(0);
				memoRecord.setDeviceId(0);
				memoRecord.setSyncEntDatetime(AppState.currentTimestamp());
				memoRecord.setSyncKeyDatetime(AppState.currentTimestamp());
				memoRecord.setPicData(AppState.pictureData);
				memoRecord.setSelfAssess(selfAssess);

				// Checked by the result dialog: after an add, OK leaves the screen open; after an
				// update, OK closes it.
				mUpdFlg = false;		// 追加・編集フラグ

				memoRecord.insertRecord(AppState.mainDb);

			} else {
				memoRecord = new SmbgMemo();
				memoRecord.setRecordId(measId);
				memoRecord.setYear(year);
				memoRecord.setMonth(month);
				memoRecord.setDay(day);
				memoRecord.setMemo(memoEdit.getText().toString());
				memoRecord.setDeviceId(0);
				memoRecord.setPicData(AppState.pictureData);
				memoRecord.setSelfAssess(selfAssess);

				SmbgMemo memoTable = new SmbgMemo();

				memoTable.setRecordId(measId);
				// Level, clear flag and the sync key time are copied from the stored row. If
				// loadById fails, they are left unset on the updated record.
				if (memoTable.loadById()) {
					memoRecord.setLevel(memoTable.getLevel());
					memoRecord.setClearFlg(memoTable.getClearFlg());
					memoRecord.setStatus(0);

					// The entry timestamp is refreshed, while the key timestamp keeps the stored
					// value.
					memoRecord.setSyncEntDatetime(AppState.currentTimestamp());
					memoRecord.setSyncKeyDatetime(memoTable.getSyncKeyDatetime());
				}
				mUpdFlg = true;		// 追加・編集フラグ
				memoRecord.updateRecord(AppState.mainDb);

			}

			boolean mPrfEntrySaveBoolean = false;
			// Copying to the gallery is opt-in through this preference, and is skipped when there
			// is no picture.
			mPrfEntrySaveBoolean = prefs.getBoolean("PrefGalleryMemoSaveFlg", mPrfEntrySaveBoolean);

			//端末ギャラリーへの画像保存
			if (mPrfEntrySaveBoolean && AppState.pictureData != null) {
				Calendar now = Calendar.getInstance();
				//ファイル名の作成
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
				String toDay = format.format(now.getTime());
				String fileName = toDay + ".jpg";

				saveImageToGallery(fileName, AppState.pictureData);
			}

			// The saved state becomes the baseline, so checkEditMode reports no changes after a
			// save.
			savedText = memoEdit.getText().toString();
			if (AppState.pictureData == null) {
				savedImage = null;
			} else {
				savedImage = new byte[AppState.pictureData.length];
				savedImage = AppState.pictureData.clone();
			}

			if (fromDmnoteInput == false) {
				dialogBuilder = new AlertDialog.Builder(this);

				dialogBuilder.setTitle(dialogTitle);
				dialogBuilder.setMessage(dialogMessage);
				dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//編集時のみ画面を閉じる
						if (mUpdFlg) {
							MemoInput.this.finish();
							System.gc();
						}
					}
				});
				dialogBuilder.show();
			}

			// The local copy is removed and the image area hidden, while AppState.pictureData
			// itself stays set.
			clearTempImage();
			imageLayout.setVisibility(View.GONE);
			BaseActivity.setDoukiFlg( true );

			//入力したメモを履歴に保存
			if(!memoEdit.getText().toString().equals("")){
				SharedPreferences prefs =
						PreferenceManager.getDefaultSharedPreferences(MemoInput.this);
				SharedPreferences.Editor editor = prefs.edit();    //プリファレンスを操作可能にする
				editor.putString("pref_memo_rireki",memoEdit.getText().toString());
				editor.commit();
			}

			//DMNoteから遷移した場合は閉じる
			if (fromDmnoteInput ==true) {
				finish();
				System.gc();
			}

		} catch (Exception ex) {
		} finally {

		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		try {

			if (100 == requestCode) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				} else {

					// 許可しなかった場合は何も処理しない
					return;
				}
				// 許可済みの場合に実行する処理
				// カメラを起動する処理

				checkCameraAndStart();
			}
			if (120 == requestCode) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				} else {

					// 許可しなかった場合は何も処理しない
					return;
				}
				// 許可済みの場合に実行する処理
				// ギャラリーを開く処理

				pickFromGallery();
			}

			if (101 == requestCode) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				} else {

					// 許可しなかった場合は何も処理しない
					return;
				}
				// 許可済みの場合に実行する処理
				// カメラを起動する処理

				startCameraWithPermission();
			}
		} catch (Exception ex) {
			String msg = ex.getMessage();
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// After the camera screen returns, the old local copy is deleted first, and
		// updateImageView then draws AppState.pictureData and writes a fresh copy.
		if (requestCode == 13 && resultCode == RESULT_OK) {
			clearTempImage();
			// Cleared once the camera screen returns. Until then the earlier reloads keep
			// the picture.
			AppState.returningFromCamera = false;
			updateImageView();
		} else if (requestCode == 12 && resultCode == RESULT_OK) {
			//アルバムから画像を取得

			try {

				// A newly picked image starts unrotated.
				rotation = 0;

				if (intent.getData() != null) {
					Uri uri = intent.getData();
					// When the URI resolves to a readable path, encodePicture decodes that file
					// directly.
					imagePath = getPathFromUri(uri);
					if (imagePath == null || imagePath.equals("")) {

						Bitmap bmp = null;
						// When no file path can be resolved, a content URI is decoded directly.
						// It is written to the local file so encodePicture can load it from
						// imagePath.
						if ("content".equalsIgnoreCase(uri.getScheme())) {

							bmp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);

							saveLocalImage(bmp);   // 保存用
						}
					}

					encodePicture();

				}
			} catch (Exception ex) {
				String msg = ex.getMessage();

			}

			// The image area is shown even when decoding failed or no data came back.
			imageLayout.setVisibility(View.VISIBLE);

		} else {
			// A cancelled or failed camera result also clears the flag, so later reloads can reset
			// the picture again. All other results go to the base class.
			if (requestCode == 13) {
				AppState.returningFromCamera = false;
			}
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Shows the stored picture, or a placeholder when there is none, sized by computeImageSize
	 * with 5dp right and bottom margins. With a picture it also resets rotation and saves a local
	 * PNG copy, which sets imagePath.
	 */
	protected void updateImageView() {


		try {

			// Only an empty string hides the area; a null imagePath counts as visible.
			if(imagePath != null && imagePath.length() == 0){
				imageLayout.setVisibility(View.GONE);
			}else{
				imageLayout.setVisibility(View.VISIBLE);
			}

			if (AppState.pictureData == null) {

				// 画像データ削除、クリア時の処理
				imageView.setVisibility(View.VISIBLE);
				Bitmap bm = BitmapFactory.decodeResource(getResources(), DrawableIds.noImage);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 50, bos);

				computeImageSize(bm.getWidth(), bm.getHeight());
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize[0], imageSize[1], 17);
				imageParams.setMargins(0, 0,
						(int) (getMetrics().density * 5), (int) (getMetrics().density * 5));

				imageView.setImageBitmap(bm);
				imageView.setLayoutParams(imageParams);

				deletePicButton.setEnabled(false);

			} else {
				imageView.setVisibility(View.VISIBLE);

				BitmapLoader bitmapLoader = new BitmapLoader(Bitmap.Config.ARGB_8888);
				// The picture is decoded scaled to the display width. This scaled bitmap is what
				// saveLocalImage stores and what later rotations start from.
				Bitmap bm = bitmapLoader.decodeScaledBytes(AppState.pictureData, display.getWidth());


				imageView.setImageBitmap(bm);
				computeImageSize(bm.getWidth(), bm.getHeight());
				LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize[0], imageSize[1], 17);
				imageParams.setMargins(0, 0,
						(int) (getMetrics().density * 5), (int) (getMetrics().density * 5));
				imageView.setLayoutParams(imageParams);

				deletePicButton.setEnabled(true);
				// The rotation is now part of the local copy written next, so the counter starts
				// again from 0.
				rotation = 0;

				saveLocalImage(bm);	//保存用

				imageLayout.setVisibility(View.VISIBLE);
			}


		} catch (Exception ex) {
			String msg = ex.getMessage();
		}
	}

	//画面以外をタッチしたら閉じる処理
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// A touch whose coordinates fall outside the decor view's hit rectangle finishes the
		// activity. The event is still passed on to the base dispatch.
		Rect r = new Rect();
		//表示領域のRectを求める。
		this.getWindow().getDecorView().getHitRect(r);
		if (!r.contains((int) event.getX(), (int) event.getY())) {
			finish();
		}
		return super.dispatchTouchEvent(event);
	}

	// 保存用（ローカルに保存）
	public void saveLocalImage(Bitmap bmp) {

		String storeLocation;
		if (bmp != null) {

			try {
				storeLocation = this.getExternalFilesDir(null).getPath() + "/"
						+ AppConstants.getAppName();

				FileOutputStream fos;
				File isExist = new File(storeLocation);
				boolean isExistOrStoreResult = false;
				if (!isExist.exists()) {
					isExistOrStoreResult = isExist.mkdirs();
					if (isExistOrStoreResult == false) {
						System.out.println("CstmImg1Activity.onActivityResult:No mkdir");
					}
				}

				File file = new File(storeLocation, localImageName);

				fos = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		} else {
			storeLocation = "";
		}

		this.imagePath = storeLocation  + "/" + localImageName;
	}

	/**
	 * A tap flips the tapped row between its two images and resets every other row to unselected,
	 * so at most one row is selected and tapping the selected row clears it. For example, with row
	 * 1 selected, tapping row 3 selects row 3, which saveRecord stores as 4.
	 */
	private View.OnClickListener toggleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			for	(int i = 0; i < imageViews.length; ++i) {
				if ( (v == imageViews[i][0]) || (v == imageViews[i][1]) ) {

					if (imageViews[i][0].getVisibility() == View.VISIBLE) {
						imageViews[i][0].setVisibility(View.GONE);
						imageViews[i][1].setVisibility(View.VISIBLE);
					} else {
						imageViews[i][0].setVisibility(View.VISIBLE);
						imageViews[i][1].setVisibility(View.GONE);
					}
				} else {
					imageViews[i][0].setVisibility(View.VISIBLE);
					imageViews[i][1].setVisibility(View.GONE);
				}
			}

			return;
		}
	};

	/**
	 * Resets the icons, then loads the memos for the current date. The first result sets the icon,
	 * text and picture and shows a toast. With no result or a failed query, the text is cleared
	 * and, unless the camera is returning, the picture too.
	 */
	private void loadExistingRecord() {

		try {
			//表示をリセットする。

			for(int i = 0; i < imageViews.length; ++i) {

				imageViews[i][0].setVisibility(View.VISIBLE);
				imageViews[i][1].setVisibility(View.GONE);
			}

			SmbgMemo memo = new SmbgMemo();

			memo.setYear(year);
			memo.setMonth(month);
			memo.setDay(day);

			ArrayList<SmbgMemo> smbgMemo = new ArrayList<SmbgMemo>();
			smbgMemo.clear();

			if (memo.loadByMeasDate(smbgMemo)) {

				if (smbgMemo.size() == 0) {
					memoEdit.setText("");
					if (AppState.returningFromCamera == false) {
						AppState.pictureData = null;
					}

				} else {

					int selfAssess = smbgMemo.get(0).getSelfAssess();
					if(selfAssess != 0){
						// A stored value k selects grid row k-1, so values 1 to 5 map onto the
						// five rows.
						this.imageViews[selfAssess-1][0].setVisibility(View.GONE);
						this.imageViews[selfAssess-1][1].setVisibility(View.VISIBLE);
					}

					memoEdit.setText(smbgMemo.get(0).getMemo());

					AppState.pictureData = smbgMemo.get(0).getPicData();
					// Redraws right away because this branch returns before the shared
					// updateImageView call at the end.
					updateImageView();

					Toast.makeText(MemoInput.this, getResources().getString(StringIds.memoLoaded), Toast.LENGTH_SHORT).show();
					return;
				}
			} else {

				memoEdit.setText("");
				if (AppState.returningFromCamera == false) {
					AppState.pictureData = null;
				}
			}

			updateImageView();



		} catch (Exception ex) {

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen as code 21 before the mode callback runs.
		AppState.currentScreenCode = 21;
		onModeSelected(this, 21);
		updateImageView();
		// Calls the base UpdateDate directly, bypassing this class's override, so resuming neither
		// reloads the memo nor deletes the local copy that updateImageView just wrote.
		super.UpdateDate();
	}

}
