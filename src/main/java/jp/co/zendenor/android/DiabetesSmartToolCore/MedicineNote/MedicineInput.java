/*
 * Edits one medicine record on a single form. CreateInit either loads an existing record, chosen
 * by the "ID" extra, with its image and dose-time rows, or resets to defaults. It then snapshots
 * the values, and refreshView copies the record into the row texts. Row taps open choice, text,
 * dose, date or image dialogs whose OK handlers write into the shared medicineRecord and redraw
 * the form. Saving branches on editMode: a new record gets a timestamp sync key, and existing ones
 * are updated, with dosing check rows rebuilt only when the schedule changed. The snapshot fields
 * drive both the unsaved-change test and the schedule-change test, so snapshotFormState must run
 * after every load or reset.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import app.db.MedicineCheckDosing;
import app.db.MedicineRecord;
import app.db.MedicineImage;

import app.glucose3.ImageRotateDialog;
import app.glucose3.ImageSelectListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UriPathResolver;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ImageSettings;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BitmapLoader;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AlarmScheduler;
import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;

public class MedicineInput extends SmbgMenuActivity implements ImageSelectListener {
	/**
	 * -1 means a new record; a positive value is the record id taken from the "ID" extra.
	 * saveNewRecord chooses insert or update on this.
	 */
	protected int editMode;
	/**
	 * The one record every dialog writes into and refreshView reads from; nothing reaches the
	 * database until saveNewRecord or saveRecord runs.
	 */
	protected MedicineRecord medicineRecord;
	/**
	 * Holds the snapshot of the start date as a yyyymmdd int, not a count; isDoseChanged and
	 * isAnyFieldChanged compare it with getStartDate.
	 */
	protected int savedCount;
	protected Button firstButton;
	protected Button secondButton;
	/**
	 * These numbers serve as dialog ids for showDialog and onCreateDialog and as request codes for
	 * the choice and image dialogs. kindTwelve and kindThirteen are also the activity request
	 * codes for gallery pick and camera, and kindTen is the unit id meaning a unit name typed by
	 * the user.
	 */
	private final int kindOne = 1;
	private final int kindTwo = 2;
	private final int kindThree = 3;
	private final int kindFour = 4;
	private final int kindFive = 5;
	private final int kindSix = 6;
	private final int kindSeven = 7;
	private final int kindEight = 8;
	private final int kindNine = 9;
	private final int kindTen = 10;
	private final int kindEleven = 11;
	private final int kindTwelve = 12;
	private final int kindThirteen = 13;
	private final int kindFourteen = 14;
	protected TextView dateText;
	/**
	 * Dialog id of the free-text unit name dialog opened from the dose dialog's spinner.
	 */
	private final int kindHundred = 100;
	/**
	 * Selectors passed to buildTextInputView to pick the EditText input type; typeOne is plain
	 * text and typeThree digits only.
	 */
	private final int typeOne = 1;
	private final int typeTwo = 2;
	private final int typeThree = 3;
	private final int typeFour = 4;
	private final int typeFive = 5;
	private final int typeSix = 6;
	private final int modeZero = 0;
	private final int modeOne = 1;
	private LinearLayout medicineNameRow;
	private LinearLayout categoryRow;
	private LinearLayout dateRow;
	private LinearLayout countRow;
	private LinearLayout intervalRow;
	private LinearLayout doseRow;
	private LinearLayout memoRow;
	private LinearLayout imageRow;
	private LinearLayout unitRow;
	private LinearLayout doseListRow;
	private LinearLayout timingRow;
	private LinearLayout typeRow;
	private LinearLayout prescriptionRow;
	private LinearLayout noteRow;
	/**
	 * Holds the dose-time row group; refreshView sets it visible when the interval is unset or is
	 * not 8.
	 */
	private LinearLayout doseListArea;
	private LinearLayout extraRow;
	private TextView nameText;
	private TextView categoryText;
	private TextView countText;
	private TextView intervalText;
	private TextView doseText;
	private TextView memoText;
	private TextView unitText;
	private TextView doseListText;
	private TextView timingText;
	private TextView typeText;
	private TextView noteText;
	private ImageView imageView;
	private SeekBar seekBar;
	/**
	 * Read twice in CreateInit and again in markDailyGraphRefresh, so it must be set before a save
	 * or delete dialog is confirmed.
	 */
	private Bundle extras;
	/**
	 * Dose times as entries joined by ";;", each entry "timezone,,hour,,minute,,dosage,,unit
	 * id,,unit name". An empty string means no times are set; several methods turn null into ""
	 * before comparing.
	 */
	private String doseList;
	private boolean fromDailyGraph;
	/**
	 * Remembers which field the platform date picker edits, because dateSetListener is one shared
	 * listener.
	 */
	private int pickerKind;
	/**
	 * Working values for the dose dialog, kept in fields so they survive the trip to the free-text
	 * unit dialog and back.
	 */
	private double savedDoseValue;
	private int savedTaniValue;
	private String savedTaniName;
	/**
	 * Label of the item last picked in a choice or image dialog; the OK handler turns it back into
	 * an id.
	 */
	private String selectedText;
	private String taniName;
	private AlertDialog.Builder dialogBuilder;
	private static SharedPreferences prefs;
	/**
	 * Both flags are set in onCreate before CreateInit, because CreateInit and resetForm read them
	 * to choose title texts.
	 */
	private boolean isHealthAppA;
	private boolean isHealthAppB;
	private TextView imageHintText;
	//画像
	private Uri imageUri;
	/**
	 * Path of the latest captured or picked image file; deleteTempImage only removes the file when
	 * this equals the local temp image path.
	 */
	private String imagePath;
	/**
	 * JPEG bytes of the current picture, or null when there is none; these bytes, not a file, are
	 * written to MedicineImage.
	 */
	private byte[] imageBytes;
	/**
	 * Set by any image capture, pick, rotate or delete, and cleared by snapshotFormState;
	 * saveRecord writes or deletes the image row only when it is true.
	 */
	private boolean imageChanged;
	/**
	 * Index 0 is the camera permission and index 1 the storage permission; other methods refer to
	 * them by these indexes.
	 */
	private final String[] permissions = { "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE" };
    private boolean finished;
    private String savedName;
    private int savedCategory;
    private int savedIntervalCount;
    private int savedInterval;
    private double savedDose;
    private int savedTaniId;
    private String savedMemo;
    private int savedState;
    private String savedDoseList;
    private int savedPeriod;
    private int savedUnit;
    private int savedTiming;
    private String savedTag;
    private TextView titleText;
    /**
     * Name of the temp image kept under the external files directory in a folder named after the
     * app.
     */
    private final String imageFileName = "local_image.png";
    private Button webButton;
    private DatePickerDialog datePicker;

	/**
	 * Binds every row and text view, sets up the alarm-volume bar and then fills medicineRecord.
	 * It loads the record named by a positive "ID" extra, or else resets to defaults. When opened
	 * from the daily graph it then presets the start date.
	 */
	@Override
	protected void CreateInit() {
		super.CreateInit();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		finished = false;
		// Starts as "" rather than null so clearTempImage and deleteTempImage can compare it
		// straight away.
		imagePath = "";

		//ワーニングダイアログ初期化
		permissionDialog = null;

		titleText = findViewById(ViewIds.title_text);
		medicineNameRow = findViewById(ViewIds.row_medicine_name);
		categoryRow = findViewById(ViewIds.row_category);
		dateRow = findViewById(ViewIds.row_date);
		countRow = findViewById(ViewIds.row_count);
		intervalRow = findViewById(ViewIds.row_interval);
		doseRow = findViewById(ViewIds.row_dose);
		memoRow = findViewById(ViewIds.row_memo);
		imageRow = findViewById(ViewIds.row_image);
		unitRow = findViewById(ViewIds.row_unit);
		doseListRow = findViewById(ViewIds.row_dose_list);
		timingRow = findViewById(ViewIds.row_timing);
		typeRow = findViewById(ViewIds.row_type);
		prescriptionRow = findViewById(ViewIds.row_prescription);
		noteRow = findViewById(ViewIds.row_note);
		doseListArea = findViewById(ViewIds.dose_list_area);
		extraRow = findViewById(ViewIds.row_extra);
		webButton = findViewById(ViewIds.web_button);
		// The extra row is shown only when this feature check is active.
		if (device.FeatureFlags.isActive()) {
			extraRow.setVisibility(View.VISIBLE);
		} else {
			extraRow.setVisibility(View.GONE);
		}
		nameText = findViewById(ViewIds.name_text);
		categoryText = findViewById(ViewIds.category_text);
		dateText = findViewById(ViewIds.date_text);
		countText = findViewById(ViewIds.count_text);
		intervalText = findViewById(ViewIds.interval_text);
		doseText = findViewById(ViewIds.dose_text);
		memoText = findViewById(ViewIds.memo_text);
		unitText = findViewById(ViewIds.unit_text);
		doseListText = findViewById(ViewIds.dose_list_text);
		timingText = findViewById(ViewIds.timing_text);
		typeText = findViewById(ViewIds.type_text);
		noteText = findViewById(ViewIds.note_text);
		imageHintText = findViewById(ViewIds.image_hint_text);

		imageView = findViewById(ViewIds.image_view);
		seekBar = findViewById(ViewIds.volume_seek_bar);

		//音声ボリューム取得
		AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// The bar runs from 0 to the device's maximum alarm-stream volume, and its position is
		// stored as the record's sound level.
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		seekBar.setMax(maxVolume);

		//音声ボリューム変更処理
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for programmatic changes too, so refreshView's setProgress writes the same
				// level back into the record.
				medicineRecord.setSoundLevel(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		firstButton = findViewById(ViewIds.first_button);
		secondButton = findViewById(ViewIds.second_button);

		// New entry is the default: the first button reads "register" and the delete button stays
		// hidden until a record loads.
		firstButton.setText(getResources().getString(StringIds.register));
		//２つ目のボタンを隠す
		secondButton.setVisibility(View.GONE);

		// Start as a new record; only a successful load below switches to edit mode.
		editMode = -1;
		imageBytes = null;
		doseList = "";
		medicineRecord = new MedicineRecord();
		MedicineImage medicineImage = new MedicineImage();

		//タイトル
		titleText.setText(getResources().getString(StringIds.title_register));
		((TextView)findViewById(ViewIds.title_text)).setTextSize(AppState.fitTextSize(
			getText(StringIds.title_register).toString(), getDisplayWidth(), getMetrics()));

		extras = getIntent().getExtras();
		if (extras != null) {
			// A missing "ID" extra gives -1, and 0 or less is also treated as a new record.
			editMode = extras.getInt("ID", -1);
			if (editMode > 0) {
				medicineRecord.setRecordId(editMode);
				// A failed load falls through to resetForm, so the form opens empty in new-record
				// mode.
				if (medicineRecord.loadById()) {
					// Edit setup needs a non-empty sync key, because the image and dosing check
					// rows are found by that key.
					if (!medicineRecord.getSyncKeyDatetime().equals("")) {
						savedDoseValue = medicineRecord.getDailyDose();
						savedTaniValue = medicineRecord.getTaniId();
						// Unit id 10 means a user-typed unit whose name is stored on the record;
						// any other id gets its name from the unit arrays.
						if (savedTaniValue != 10) {
							taniName = AppState.lookupArrayValue(ArrayIds.tani_ids, ArrayIds.tani_names, String.valueOf(savedTaniValue));
						} else {
							taniName = medicineRecord.getTaniName();
						}
						medicineImage.setSyncKeyDatetime(medicineRecord.getSyncKeyDatetime());
						ArrayList<MedicineImage> imageRecords = new ArrayList<>();
						boolean success = medicineImage.loadBySyncKey(imageRecords);
						// Only the first image row is shown and edited.
						if (success && imageRecords.size() > 0) {
							imageBytes = imageRecords.get(0).getPicData();
						}
						// Rebuilds the dose-time string from the stored check rows so it can be
						// compared later and passed to the dose-time screen.
						doseList = serializeDoseList();
						titleText.setText(getResources().getString(StringIds.title_edit));

						if ((isHealthAppA || isHealthAppB) && MedicineDispCopy.getCopyFlag()) {
							((TextView) findViewById(ViewIds.title_text)).setText(getString(StringIds.title_copy));
						}

						firstButton.setText(getResources().getString(StringIds.update));
						//２つ目のボタンを表示
						secondButton.setVisibility(View.VISIBLE);
						((TextView)findViewById(ViewIds.title_text)).setTextSize(AppState.fitTextSize(
							getText(StringIds.title_edit).toString(), getDisplayWidth(), getMetrics()));
						// Snapshot right after loading so the loaded values do not count as
						// unsaved changes.
						snapshotFormState();
						refreshView();
					}
				} else {
					resetForm();
				}
			} else {
				resetForm();
			}
		} else {
			resetForm();
		}
		fromDailyGraph = false;
		// The extras are read again for the daily-graph case, which can preset the start date
		// whether or not a record was loaded.
		extras = getIntent().getExtras();
		if (extras != null) {
			if((extras.getString("FromActivity") != null) &&
				extras.getString("FromActivity").equals("DailyGraphAddMeasMenu")) {

				int measYear = extras.getInt("MeasYear");
				int measMonth = extras.getInt("MeasMonth");
				int measDay = extras.getInt("MeasDay");
				// Packs year, month and day as yyyymmdd: year times 10000 plus month times 100
				// plus day, with the month taken as 1-based.
				medicineRecord.setStartDate((measYear * 10000) + (measMonth * 100) + measDay);
				fromDailyGraph = true;
				// Snapshot again so the preset date is treated as the starting state, not as a
				// user change.
				snapshotFormState();
				refreshView();
			}
		}
	}

	/**
	 * Activityの生成処理
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Calls CreateInit only after the layout is set and the two feature flags are read, since
		// CreateInit depends on both.
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.medicine_input);
		isHealthAppA = device.FeatureFlags.isActive();
		isHealthAppB = app.modes.AppVariantChecker.isActive();
		CreateInit();
	}

	/**
	 * Menu_Click Override.
	 */
	@Override
	public void Menu_Click(final View v) {
		// Tells the base menu handling whether the form has unsaved edits before it acts on the
		// tap.
		EditGmnMode = isAnyFieldChanged();
		super.Menu_Click(v);
	}

	public boolean hasPermission(String permissionType) {
		// True only when PermissionChecker reports the permission as granted.
		int permissionState = PermissionChecker.checkSelfPermission(this, permissionType);
		if (permissionState == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}
	/**
	 * Returns a status code that callers pass to AppState.isGranted. The codes are 1 when both are
	 * granted, 2 below Android 6, and 3 when a request with code 101 has just been started. 0
	 * means a rationale dialog was shown or the permission is still missing, and 999 means an
	 * exception occurred.
	 */
	private int checkCameraPermissions() {
		//カメラ・ストレージ権限チェック
		try{
			boolean cameraPermission = this.hasPermission(permissions[0]);
			boolean storagePermission = this.hasPermission(permissions[1]);

			// Runtime permissions exist only from Android 6, so older versions go straight to code
			// 2.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				if (cameraPermission && storagePermission) {
					//すべての権限OK
					return 1;
				}

				// With both missing, the decision rests on the storage rationale flag: no
				// rationale means request both at once, otherwise explain first.
				if (!storagePermission && !cameraPermission) {
					//すべて未取得
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
						//権限要求
						ActivityCompat.requestPermissions(this, this.permissions, 101);
						//要求中
						return 3;
					} else {
						//追加説明を表示
						showPermissionRationaleAll(permissions, 101);
					}
				} else if (!cameraPermission) {
					//カメラ許可なし
					//権限要求
					ActivityCompat.requestPermissions(this, new String[]{permissions[0]}, 101);
					//要求中
					return 3;
				} else if (!storagePermission) {
					//ストレージ許可なし
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
						//権限要求
						ActivityCompat.requestPermissions(this, new String[]{permissions[1]}, 101);
						//要求中
						return 3;
					} else {
						//追加説明を表示
						showPermissionRationale(permissions[1], 101);
					}
				}
			} else {
				//Android6未満。許可取得済み
				return 2;
			}
			//権限不足
			return 0;
		}catch(Exception ex){
		}
		//エラー
		return 999;
	}

	// 表示用ダイアログ
	private AlertDialog permissionDialog = null;
	/**
	 * 指定された権限に対する追加説明を表示する。
	 * 権限が未取得の場合に、追加説明による権限取得を促す。
	 *
	 * @param permission 権限名
	 * @param requestCode
	 * 	権限の状態を要求
	 * 	@see #requestPermissions(String[], int)
	 */
	private void showPermissionRationale(final String permission, final int requestCode) {
		try{
			// The null check keeps a second rationale dialog from stacking on one already showing;
			// each button or cancel clears the field so the next call can show again.
			if (permissionDialog == null){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(StringIds.permission_dialog_title);
				builder.setMessage(StringIds.permission_dialog_message);

				// OKボタンの設定
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The answer arrives in onRequestPermissionsResult under the same request
						// code.
						ActivityCompat.requestPermissions(MedicineInput.this, new String[]{permission}, requestCode);
						// ダイアログを閉じる
						permissionDialog.dismiss();
						permissionDialog = null;
					}
				});
				// NGボタンの設定
				builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ダイアログを閉じる
						permissionDialog.dismiss();
						permissionDialog = null;
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						permissionDialog = null;
					}
				});
				builder.create();
				// show returns the dialog, which is kept so the button handlers can dismiss it.
				permissionDialog = builder.show();
			}
		}catch(Exception ex){
		}
	}
	/**
	 * 指定された権限に対する追加説明を表示する。
	 * 権限が未取得の場合に、追加説明による権限取得を促す。
	 *
	 * @param permissionList 権限名のリスト
	 * @param requestCode
	 * 	権限の状態を要求
	 * 	@see #requestPermissions(String[], int)
	 */
	private void showPermissionRationaleAll(final String[] permissionList, final int requestCode) {

		try{
			// Unlike the single-permission version this has no null guard, so each call builds a
			// new dialog and replaces permissionDialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringIds.permission_dialog_title);
			builder.setMessage(StringIds.permission_dialog_message);

			// OKボタンの設定
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					// Asks for the whole list at once, and the result comes back with the given
					// request code.
					ActivityCompat.requestPermissions(MedicineInput.this, permissionList, requestCode);
					// ダイアログを閉じる
					permissionDialog.dismiss();
					permissionDialog = null;
				}
			});
			// NGボタンの設定
			builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// ダイアログを閉じる
					permissionDialog.dismiss();
					permissionDialog = null;
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					permissionDialog = null;
				}
			});
			builder.create();
			permissionDialog = builder.show();
		}catch(Exception ex){}
	}

	/**
	 * パーミッションの取得結果を表す。<br>
	 *
	 * @param requestCode
	 * 	権限の取得要求時に指定したコード
	 *	@see #requestPermissions(String[], int)
	 * @param permissions 権限
	 * @param grantResults 取得結果のリスト
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
										   final int[] grantResults) {
		// Handles three request codes: 100 for the camera alone, 101 for camera plus storage, and
		// 120 for gallery reading.
		try {
			// Setting this preference to true records that a picture source was allowed; the same
			// key is written in showImageSourceDialog.
			final String PREF_KEY_MEDICINE = "PrefAlbumMailDisp";
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			//カメラ権限取得
			if (100 == requestCode) {
				// Only the first result is checked for code 100; on success the camera opens and
				// the preference is committed.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					editor.putBoolean(PREF_KEY_MEDICINE, true);
					// パーミッション取得に成功した時の処理
					startCamera();
					editor.commit();
					return;
				}
			}

			//カメラ／ストレージ権限取得
			if (101 == requestCode) {
				// For code 101 a denied storage permission ends the method without starting the
				// camera, and camera entries are skipped in the loop.
				if (grantResults.length > 0) {

					//ストレージが許可されたかチェック
					for (int i = 0; i < permissions.length; i++) {
						String permission = permissions[i];
						switch (permission) {
							case "android.permission.CAMERA": {
								break;
							}
							case "android.permission.WRITE_EXTERNAL_STORAGE": {
								if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
									//ストレージがNG
									return;
								}
								break;
							}
						}
					}

					//カメラ、ストレージ許可済みか確認
					boolean cameraPermission = this.hasPermission(this.permissions[0]);
					boolean storagePermission = this.hasPermission(this.permissions[1]);
					if (cameraPermission && storagePermission) {
						editor.putBoolean(PREF_KEY_MEDICINE, true);
						startCamera();
						editor.commit();
					}
				}
			}
			if (120 == requestCode) {
				// On success the gallery picker opens at once, so the user does not have to tap
				// the menu again.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// パーミッション取得に成功した時の処理
					startImagePick();
				}
			}
		}catch(Exception ex){
			ex.getMessage();
		}
	}

	public void btnImage_Click(View v) {
		try {
			// Always offers the menu without a delete entry, whatever the current image state.
			showImageSourceDialog(kindEight, ArrayIds.image_menu_ids, ArrayIds.image_menu_names);
		} catch (Exception ex) {
		}
	}

	/**
	 * 保存ボタン クリックイベント
	 */
	public void BtnInput_Click(View v) {
		// Checks run in order: exact-alarm permission, then notification permission, then the name
		// and count fields. Only when all pass is the record saved.
		try {
			String message = "";
			boolean isValid = true;

			//Android12以上はアラームの正確な実行を許可していないと保存・設定を行わない
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				// On Android 12 and later, a record with alarm flag 1 is not saved while exact
				// alarms are not allowed; the settings screen opens instead and the user must tap
				// save again.
				AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
				if (medicineRecord.getAlartFlg() == 1
					&& !alarmManager.canScheduleExactAlarms()) {
					//アラームの予約ができないので、アラーム許可設定画面へ遷移
					String pkgName = AppConstants.packageName;
					Intent intent_permission = new Intent (android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:"+pkgName));
					intent_permission.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent_permission);
					return;
				}
			}

			//Android13以上は通知を許可していないと保存・設定を行わない
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				// On Android 13 and later, an alarm record is not saved while notifications are
				// off. The dialog offers the app's notification settings and returns without
				// saving.
				if (medicineRecord.getAlartFlg() == 1
					&& !notificationManager.areNotificationsEnabled()) {
					//通知を許可していないので、通知遷移確認ダイアログ表示
					AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.notification_disabled_title)).setMessage(getResources().getString(StringIds.notification_disabled_message)).setPositiveButton(getResources().getString(StringIds.open_notification_settings), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//アプリ通知設定画面を開く
							Intent intent = (new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS))
								.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName());
							startActivity(intent);

						}
					}).setNegativeButton(getResources().getString(StringIds.close), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
					return;
				}
			}

			// Only the first failing check sets the message; for example an empty name reports the
			// name error even when the count is empty too.
			if (nameText.getText().toString().length() == 0) {
				isValid = false;
				message = getString(StringIds.name_required);
			}
			if (isValid && countText.getText().toString().length() == 0) {
				message = getString(StringIds.count_required);
				isValid = false;
			}

			// saveNewRecord picks insert or update from editMode.
			if (isValid) {
				//DBに記録する
				saveNewRecord();
			} else {
				//エラーダイアログを表示
				dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle(getString(StringIds.input_error_title));
				dialogBuilder.setMessage(message);
				dialogBuilder.setPositiveButton(getString(StringIds.ok), null);
				dialogBuilder.show();
				// Re-enables the save button after an input error.
				firstButton.setEnabled(true);
			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result: the previous temp image is removed before the new picture is read in.
		if ((requestCode == kindThirteen) && (resultCode == RESULT_OK)) {
			//カメラ
			// 一時保存している画像は不要なので、削除する
			clearTempImage();
			//画像取込を行う
			try {
				Uri selectedImage;
				// Some camera apps return the picture's URI in the data; otherwise it is the
				// imageUri that startCamera passed as EXTRA_OUTPUT.
				if (data != null && data.getData() != null) {
					selectedImage = data.getData();
				} else {
					selectedImage = imageUri;
				}
				// The URI is turned into a file path that storeCapturedImage decodes and
				// compresses into imageBytes.
				this.imagePath = getImagePathFromUri(selectedImage);
				storeCapturedImage();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if ((requestCode == kindTwelve) && (resultCode == RESULT_OK)) {
			//フォルダ選択
			// 一時保存している画像は不要なので、削除する
			clearTempImage();
			//画像取込を行う
			try {
				if (data.getData() != null) {
					Uri uri = data.getData();

					// Gallery result: the picked URI is resolved to a file path, which is empty
					// when UriPathResolver cannot resolve it or fails.
					imagePath = getImagePathFromUri(uri);

					if (imagePath == null || imagePath.equals("")) {
						// A content URI with no file path is decoded straight from the resolver
						// and scaled to maxImageSize wide with the aspect kept. A 2000 by 1500
						// picture with a maxImageSize of 800 gets a height of 1500*800/2000 = 600.
						if ("content".equalsIgnoreCase(uri.getScheme())) {
							// Scaled to maxImageSize wide, as storeCapturedImage does for a file.
							Bitmap picked = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
							onImageSelected(0, Bitmap.createScaledBitmap(picked, ImageSettings.maxImageSize,
									picked.getHeight() * ImageSettings.maxImageSize / picked.getWidth(), true));
						}
					}
				}
				storeCapturedImage();
			} catch (Exception ex) {
				ex.getMessage();
			}
		} else if ((requestCode == 61) && (resultCode == RESULT_OK)) {
			// Result of the dose-time screen started with code 61: the unit id, unit name and new
			// dose-time string replace the current ones.
			Bundle extras = data.getExtras();
			savedTaniValue = extras.getInt("TANI_ID");
			taniName = extras.getString("TANI_NAME");
			doseList = extras.getString("DOSE_LIST");

			medicineRecord.setTaniId(savedTaniValue);
			medicineRecord.setTaniName(taniName);
			refreshView();
		} else if ((requestCode == 63) && (resultCode == RESULT_OK)) {
			//薬検索結果を取得
			Bundle extras = data.getExtras();
			// Result of the medicine search started with code 63. A non-empty HOT code sets the
			// medicine kbn to 6, and an empty one sets 0.
			String name = extras.getString("MED_SEARCH");
			String hotCode = extras.getString("MED_HOTCODE");
			String yjCode = extras.getString("MED_YJCODE");
			String pmCode = extras.getString("MED_PMCODE");
			medicineRecord.setMedicineName(name);
			medicineRecord.setMedicineCode(hotCode);
			medicineRecord.setYjCode(yjCode);
			medicineRecord.setPmCode(pmCode);
			if (!hotCode.equals("")) {
				medicineRecord.setMedicineKbn(6);
			} else {
				medicineRecord.setMedicineKbn(0);
			}
			refreshView();
		} else {
			// Any other request code or a cancelled result goes to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		int maxLength = 3;
		int inputType = typeOne;
		String message = "";
		try {
			String title;
			String currentText;
			switch (id) {
			case kindOne:
				title = getString(StringIds.name_dialog_title);
				message = getString(StringIds.name_dialog_message);
				currentText = medicineRecord.getMedicineName();
				maxLength = 50;
				break;
			case kindFour:
				title = getString(StringIds.count_dialog_title);
				message = getString(StringIds.count_dialog_message);
				// A dosing period below 1 means unset, so the field opens empty instead of showing
				// 0.
				currentText = (medicineRecord.getDosingPeriod() >= 1) ? String.valueOf(medicineRecord.getDosingPeriod()) :
					"";
				inputType = typeThree;
				break;
			case kindSeven:
				title = getString(StringIds.memo_dialog_title);
				message = getString(StringIds.memo_dialog_message);
				currentText = medicineRecord.getMemo();
				maxLength = 50;
				break;
			case kindFourteen:
				title = getString(StringIds.note_dialog_title);
				message = getString(StringIds.note_dialog_message);
				// The note field is multi-line text of up to 250 characters.
				inputType = typeTwo;
				currentText = medicineRecord.getUsage();
				maxLength = 250;
				break;
			case kindHundred:
				title = getString(StringIds.tani_dialog_title);
				message = getString(StringIds.tani_dialog_message);
				// The free unit field is prefilled only when taniName is not one of the listed
				// unit names, so a listed unit opens it empty.
				currentText = AppState.lookupArrayValue(ArrayIds.tani_names, ArrayIds.tani_ids, taniName).equals("") ? taniName :
					"";
				maxLength = 10;
				break;
			// Any other id, kindSix included, gets empty texts and a zero length limit; kindSix
			// then takes the dose branch below.
			default:
				title = "";
				currentText = "";
				maxLength = 0;
				inputType = 0;
			}

			final int arrayId1 = ArrayIds.tani_ids;
			final int arrayId2 = ArrayIds.tani_names;

			if (id != kindSix) {
				final View inputView = buildTextInputView(message, maxLength, inputType, currentText);
				return new AlertDialog.Builder(this).setIcon(0).setTitle(title)
						.setView(inputView)
						.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {    // 決定ボタンクリック時の処理
							public void onClick(DialogInterface dialog, int whichButton) {

								// Child 1 is the EditText because buildTextInputView adds the
								// description first and the edit field second.
								EditText editText = (EditText)((LinearLayout)inputView).getChildAt(1);
								String text = editText.getText().toString().trim();

								// removeDialog drops the cached dialog, so the next showDialog
								// with this id builds it again from current values.
								removeDialog(id);
								if (id != kindHundred) {
									applyDialogInput(id, text);
									refreshView();
								} else {
									// A typed unit always gets id 10. An empty entry falls back to
									// the listed name for id 10, and the dose dialog then reopens
									// with the new unit.
									savedTaniValue = kindTen;
									taniName = text;
									if (text.equals("")) {
										taniName = AppState.lookupArrayValue(arrayId1, arrayId2, String.valueOf(savedTaniValue));
									}
									showDoseDialog();
								}
							}
						})
						.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {    // キャンセルボタンクリック時の処理
							public void onClick(DialogInterface dialog, int whichButton) {
								removeDialog(id);

								// Cancelling the free unit dialog also goes back to the dose
								// dialog rather than closing the flow.
								if (id == kindHundred) {
									showDoseDialog();
								}
							}
						}).create();
			}
			// The dose dialog is built from the working values, not the record, so a trip through
			// the unit dialog keeps what was typed.
			final View doseView = buildDoseInputView(savedDoseValue, savedTaniValue, taniName);
			return new AlertDialog.Builder(this).setIcon(0).setTitle(getString(StringIds.dose_dialog_title))
					.setView(doseView)
					.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {    // 決定ボタンクリック時の処理
						public void onClick(DialogInterface dialog, int whichButton) {

							// Fixed child layout from buildDoseInputView: outer child 1 is the
							// row, and in the row child 0 is the dose field and child 1 the
							// spinner.
							LinearLayout outerTable = (LinearLayout)doseView;
							LinearLayout bodyTable = (LinearLayout)outerTable.getChildAt(1);
							EditText editText = (EditText)bodyTable.getChildAt(0);
							String doseText = editText.getText().toString();
							Spinner spinner = (Spinner)bodyTable.getChildAt(1);
							String selectedItem = (String)spinner.getSelectedItem();
							// Maps the selected label back to its id; a label not in the list,
							// such as a user-typed name, becomes 10.
							String taniValue = AppState.lookupArrayValue(arrayId2, arrayId1, selectedItem);
							if (taniValue.equals("")) {
								taniValue = String.valueOf(kindTen);
							}
							// Dose text that does not parse is stored as -1, which refreshView
							// shows as an empty dose.
							double value = -1;
							try {
								value = Double.parseDouble(doseText);
							} catch (Exception ex) {
							}
							medicineRecord.setDailyDose(value);
							medicineRecord.setTaniId(Integer.parseInt(taniValue));
							medicineRecord.setTaniName(selectedItem);

							removeDialog(id);
							refreshView();
						}
					})
					.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {    // キャンセルボタンクリック時の処理

						public void onClick(DialogInterface dialog, int whichButton) {
							removeDialog(id);
						}
					}).create();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * アクティビティ再開時処理.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * True when the start date, dosing period, dosing interval or dose-time string differ from the
	 * snapshot, meaning the dosing check rows must be rebuilt. An exception gives false.
	 */
	private boolean isDoseChanged() {
		boolean doseChanged = false;
		try {
			if (doseList == null) {
				doseList = "";
			}
			if(savedCount != medicineRecord.getStartDate()) {
				doseChanged = true;
			}
			else if(savedIntervalCount != medicineRecord.getDosingPeriod()) {
				doseChanged = true;
			}
			else if(savedInterval != medicineRecord.getDosingInterval()) {
				doseChanged = true;
			}
			else if(!savedDoseList.equals(doseList)) {
				doseChanged = true;
			}
		} catch (Exception ex) {
		}
		return doseChanged;
	}

	/**
	 * Deletes the file only when imagePath is exactly the temp image path in the app folder of the
	 * external files directory. imagePath is then cleared in every case except an exception or a
	 * missing temp file.
	 */
	private void deleteTempImage() {
		try {
			//テンポラリーファイルを削除
			String dirPath = this.getExternalFilesDir(null).getPath() + "/" + AppConstants.getAppName();
			if (imagePath.equals(dirPath + "/" + imageFileName)) {
				File file = new File(dirPath, imageFileName);
				if (!file.exists()) {
					return;
				}
				AppState.wipeAndDelete(file);
			}
			imagePath = "";
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	/**
	 * 薬保存処理.
	 */
	private void saveRecord() {
		// Update path for an existing record. It removes the check rows before the update when the
		// schedule changed, updates the record, writes or deletes the image, and rebuilds the
		// check rows, then shows the done dialog and refreshes alarms.
		try {
			if (isDoseChanged()) {
				MedicineCheckDosing medicineCheckDosing = new MedicineCheckDosing();
				medicineCheckDosing.setSyncKeyDatetime(medicineRecord.getSyncKeyDatetime());
				medicineCheckDosing.deleteFromDb(AppState.mainDb);
			}
			// The save time is set as the record's entry datetime before the update.
			medicineRecord.setDeviceId(0);
			String currentDatetime = AppState.currentTimestamp();
			medicineRecord.setSyncEntDatetime(currentDatetime);
			boolean success = medicineRecord.update(AppState.mainDb);
			// A failed update stops here with no message and no image or dosing changes.
			if (!success) {
				return;
			}
			if (imageChanged) {
				MedicineImage medicineImage = new MedicineImage();
				medicineImage.setSyncKeyDatetime(medicineRecord.getSyncKeyDatetime());
				// With bytes present the single image row, index 1, is updated or inserted; with
				// bytes cleared the image row for this sync key is deleted.
				if (imageBytes != null) {
					medicineImage.setIndexNo(1);
					medicineImage.setPicData(imageBytes);
					if (medicineImage.exists()) {
						medicineImage.updatePicture(AppState.mainDb);
					} else {
						medicineImage.insertRecord(AppState.mainDb);
					}
				} else {
					medicineImage.deleteRecord(AppState.mainDb);
				}
			}
			// The snapshot is unchanged at this point, so this gives the same answer as the check
			// at the start of the method.
			if (isDoseChanged()) {
				if (doseList == null) {
					doseList = "";
				}
				if (!doseList.equals("") && medicineRecord.getDosingInterval() != 8) { //必要回数の場合は除く
					//MedicineCheckDosing登録
					DecimalFormat formatter = new DecimalFormat();
					formatter.setDecimalSeparatorAlwaysShown(false);
					ArrayList<Integer> dateList = new ArrayList<>();
					// One check row is made for each date times each dose entry. A period of 3
					// days, an interval of 2 and two dose entries give six rows: two on each of
					// days 0, 2 and 4.
					fillDateList(dateList);
					// The -1 limit keeps trailing empty fields, so the field positions stay fixed.
					String[] sqldoseList = doseList.split(";;", -1);
					for (int i = 0; i < dateList.size(); i++) {
						for (int j = 0; j < sqldoseList.length; j++) {
							String[] splitdoseList = sqldoseList[j].split(",,", -1);
							MedicineCheckDosing medicineCheckDosing = new MedicineCheckDosing();
							medicineCheckDosing.setSyncKeyDatetime(medicineRecord.getSyncKeyDatetime());
							medicineCheckDosing.setDosingDate(dateList.get(i));
							// Only fields 0 to 3 (timezone, hour, minute, dosage) are used; the
							// unit id and name at 4 and 5 are not stored per row.
							medicineCheckDosing.setTimezoneId(Integer.parseInt(splitdoseList[0]));
							medicineCheckDosing.setCheckHour(Integer.parseInt(splitdoseList[1]));
							medicineCheckDosing.setCheckMin(Integer.parseInt(splitdoseList[2]));
							medicineCheckDosing.setDosage(Double.parseDouble(splitdoseList[3]));
							medicineCheckDosing.setCheckedFlg(0);
							medicineCheckDosing.insertIntoDb(AppState.mainDb);
						}
					}
				}
			}

			// The dialog cannot be cancelled; only its OK button closes the screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setCancelable(false).setTitle(getString(StringIds.update_done_title))
				.setMessage(getString(StringIds.update_done_message));
			final AlertDialog alertDialog = builder.create();
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(StringIds.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(
						DialogInterface dialog, int which) {
						markDailyGraphRefresh();
						finish();
						System.gc();
						return;
					}
				});
			//ダイアログを表示
			alertDialog.show();

			// These run as soon as the dialog is shown, without waiting for OK, so alarms match
			// the saved record even if the screen is left another way.
			BaseActivity.setDoukiFlg(true);
			AppState.setMedicineAlarm(this);

			// アラーム更新
			AlarmScheduler mainAlarmManager = new AlarmScheduler();
			mainAlarmManager.refreshData(this);

		} catch (Exception ex) {
		}
	}

	/**
	 * Returns the form to a blank new record: defaults from initDefaults, no dose times, no image,
	 * then a fresh snapshot so nothing counts as changed.
	 */
	private void resetForm() {

		if(isHealthAppA || isHealthAppB) {
			((TextView)(findViewById(ViewIds.title_text))).setText(getString(
				StringIds.title_register_alt));
		}
		medicineRecord.initDefaults(this);
		doseList = "";
		imageBytes = null;
		snapshotFormState();
		refreshView();
	}

	/**
	 * Routes a tap to the matching row by comparing the view with the stored row views.
	 */
	public void Button_Click(final View v) {
		try {
			//Webボタン押下
			if (v == webButton) {
				try {
					// Menu "6" and the YJ code, when present, become parameters of the encrypted
					// request.
					String menu = "6";
					String p1 = "";
					if (medicineRecord.getYjCode() != null && !medicineRecord.getYjCode().equals("")) {
						p1 = medicineRecord.getYjCode();
					}

					String id = prefs.getString("prefeSMBGLoginID", "");
					String pw = prefs.getString("prefeSMBGLoginPassword", "");
					String currentDT = AppState.currentTimestamp();

					//Web接続
					String param = "id=" + id + "&pw=" + pw + "&dt=" + currentDT + "&menu=" + menu
						+ "&p1=" + p1;

					// The login id and password from preferences are joined with the time, menu
					// and info code and passed through AppState.encryptDesEde. Only the resulting token
					// goes into the URL.
					String pPram = AppState.encryptDesEde(param, "e-smbg");

					// A non-Japanese locale uses the pharmaInfoUrlG address, and a Japanese locale
					// uses pharmaInfoUrl.
					String baseUrl = !AppState.isJapaneseLocale() ? AppConstants.pharmaInfoUrlG
						: AppConstants.pharmaInfoUrl;

					Uri uri = Uri.parse(baseUrl + "?ucd=" + pPram);
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return;
			}

			if (v == medicineNameRow) {
				// In these two variants the name is typed into a text dialog; otherwise the
				// medicine search screen opens and returns with code 63.
				if(FeatureGateOne.ConnectivityChecker.isActive() || app.integrity.PackageChecker.isActive()){
					showDialog(kindOne); // 薬入力ダイアログを表示
				} else {
					Intent i = new Intent(this, MedicineChkInput.class);
					i.putExtra("NAME", medicineRecord.getMedicineName());
					// setClassName replaces the target given in the Intent constructor, so the
					// search screen opens, not MedicineChkInput.
					i.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineSearchInput");
					startActivityForResult(i, 63);
				}
			} else if (v == categoryRow) {
				showChoiceDialog(kindTwo, ArrayIds.category_ids, ArrayIds.category_names, medicineRecord.getCategoryId());
			} else if (v == dateRow) {
				// A start date of -1 means unset, so the picker opens on today. The +1 is needed
				// because Calendar months are 0-based while this picker call takes 1-based months.
				if (medicineRecord.getStartDate() != -1) {
					showDateTimePickerLegacy(kindThree, medicineRecord.getStartYear(), medicineRecord.getStartMonth(),
						medicineRecord.getStartDay());
				} else {
					Calendar calendar = Calendar.getInstance();
					showDateTimePickerLegacy(kindThree, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
				}
			} else if (v == countRow) {
				showDialog(kindFour); // 回数入力ダイアログを表示
			} else if (v == intervalRow) {
				showChoiceDialog(kindFive, ArrayIds.interval_ids, ArrayIds.interval_names, medicineRecord.getDosingInterval());
			} else if (v == doseRow) {
				// Copies the record's dose and unit into the working fields that the dose dialog
				// is built from.
				savedDoseValue = medicineRecord.getDailyDose();
				savedTaniValue = medicineRecord.getTaniId();
				taniName = medicineRecord.getTaniName();
				showDialog(kindSix); // 用量選択ダイアログを表示
			} else if (v == memoRow) {
				showDialog(kindSeven); // メモ入力ダイアログを表示
			} else if (v == imageRow) {
				//画像入力
				if (imageBytes != null) {
					// With a picture present the edit menu is used; its ids can include 4, which
					// deletes the image.
					showImageSourceDialog(kindEight, ArrayIds.image_menu_edit_ids, ArrayIds.image_menu_edit_names);
				} else {
					showImageSourceDialog(kindEight, ArrayIds.image_menu_ids, ArrayIds.image_menu_names);
				}
			} else if (v == imageView) {
				// Tapping an existing picture opens the rotate dialog at 90% of the display width
				// and 70% of its height; the rotated bitmap comes back through onImageSelected.
				if (imageBytes != null) {
					//画像ダイアログ表示
					Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
					ImageRotateDialog dialog = new ImageRotateDialog(this, this, 0);
					//画面幅・高さ設定
					dialog.setWidth((int)(display.getWidth() * 0.9));
					dialog.setHeight((int)(display.getHeight() * 0.7));
					dialog.setOriginalBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
					dialog.show();
				} else {
					showImageSourceDialog(kindEight, ArrayIds.image_menu_ids, ArrayIds.image_menu_names);
				}
			} else if (v == unitRow) {
				// The unit row edits the alarm flag, using the unit arrays for its labels.
				showChoiceDialog(kindNine, ArrayIds.unit_ids, ArrayIds.unit_names, medicineRecord.getAlartFlg());
			} else if (v == doseListRow) {
			// 服用時間指定ボタン押下時
				Intent i = new Intent(this, MedicineChkInput.class);
				i.putExtra("SYNC_KEY_DATETIME", medicineRecord.getSyncKeyDatetime());
				i.putExtra("TANI_ID", medicineRecord.getTaniId());
				i.putExtra("TANI_NAME", medicineRecord.getTaniName());
				if (doseList == null) {
					doseList = "";
				}
				i.putExtra("DOSE_LIST", doseList);
				// The dose-time screen receives the current unit and dose times and returns them
				// under code 61.
				startActivityForResult(i, 61);
			} else if (v == timingRow) {
				// The timing row edits the dosing-check flag with the same unit arrays.
				showChoiceDialog(kindEleven, ArrayIds.unit_ids, ArrayIds.unit_names, medicineRecord.getCheckDosingFlg());
			} else if (v == typeRow) {
				showChoiceDialog(kindTwelve, ArrayIds.type_ids, ArrayIds.type_names, medicineRecord.getMannerSoundFlg());
			} else if (v == noteRow) {
				showDialog(kindFourteen); // 備考入力ダイアログを表示
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * imageArrayId names the id array and requestArrayId the label array. The chosen label is
	 * mapped to id 1 for the camera, 2 for the gallery or 4 to delete the picture; other ids do
	 * nothing.
	 */
	private void showImageSourceDialog(final int requestCode, final int imageArrayId, final int requestArrayId) {
		try {
			final String[] imageAry = getResources().getStringArray(requestArrayId);
			final CharSequence title;
			if (requestCode == kindEight) {
				title = getString(StringIds.image_dialog_title);
			} else {
				title = "";
			}
			new AlertDialog.Builder(this)
				.setIcon(0)
				.setTitle(title)
				.setItems(imageAry, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						selectedText = imageAry[which];
						String buttonId = AppState.lookupArrayValue(requestArrayId, imageArrayId,
							selectedText);
						int buttonValue = Integer.parseInt(buttonId);
						if (requestCode == kindEight) {
							SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MedicineInput.this).edit();
							switch (buttonValue) {
							case 1:
								// Android 11 and later use AppState.checkCameraPermission, while
								// older versions use the local check, which may start a request.
								// When a request is pending the camera opens later from
								// onRequestPermissionsResult.
								if (AppState.isGranted(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
										? AppState.checkCameraPermission(MedicineInput.this)
										: checkCameraPermissions())) {
									editor.putBoolean("PrefAlbumMailDisp", true);
									startCamera();
								}
								break;
							case 2:
								String permissionType;
								// Android 13 and later read gallery pictures with
								// READ_MEDIA_IMAGES; older versions use READ_EXTERNAL_STORAGE.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
									permissionType = "android.permission.READ_MEDIA_IMAGES";
								} else {
									permissionType = "android.permission.READ_EXTERNAL_STORAGE";
								}
								if (AppState.isGranted(AppState.checkPermission(MedicineInput.this,
										permissionType, 3))) {
									editor.putBoolean("PrefAlbumMailDisp", true);
									startImagePick();
								}
								break;
							case 4:
								// Clearing the bytes with imageChanged set makes saveRecord delete
								// the stored image row.
								imageBytes = null;
								imageChanged = true;
								// 一時保存している画像を削除する
								clearTempImage();

								refreshView();
								break;
							}
							// The editor is committed for every choice, even when nothing was put
							// into it.
							editor.commit();
						}
					}
				}).show();
		} catch (Exception ex) {
			// Any failure while building the menu closes the screen.
			finish();
		}
	}

	/**
	 * arrayId1 is the id array and arrayId2 the label array at the same positions. The OK button
	 * converts the chosen label back to an id and stores it in the record field given by
	 * requestCode.
	 */
	private void showChoiceDialog(final int requestCode, final int arrayId1, final int arrayId2, int defaultValue) {
		try {
			final String[] items = getResources().getStringArray(arrayId2);
			CharSequence title = "";
			// Preselects the label for the current value: a value of 3 looks up the label for id 3
			// and finds its index. An unknown value leaves the index at -1, so nothing is checked.
			selectedText = AppState.lookupArrayValue(arrayId1, arrayId2, String.valueOf(defaultValue));
			int selectedIndex = -1;
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(selectedText)) {
					selectedIndex = i;
					break;
				}
			}

			// The numeric cases match kindNine, kindFive, kindEleven and kindTwelve; the category
			// case uses kindTwo.
			switch (requestCode) {
			case kindTwo:
				title = getString(StringIds.category_dialog_title);
				break;
			case 9:
				title = getString(StringIds.unit_dialog_title);
				break;
			case 5:
				title = getString(StringIds.interval_dialog_title);
				break;
			case 11:
				title = getString(StringIds.timing_dialog_title);
				break;
			case 12:
				title = getString(StringIds.type_dialog_title);
				break;
			default:
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setIcon(0)
				.setTitle(title)
				.setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Picking an item only records its label; the record changes only when OK
						// is pressed.
						selectedText = items[which];
					}
				})
				.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							// If the label has no id, parsing fails, the record stays unchanged,
							// and the form is still redrawn.
							String buttonId = AppState.lookupArrayValue(arrayId2, arrayId1,
								selectedText);
							switch (requestCode) {
							case kindTwo:
								medicineRecord.setCategoryId(Integer.parseInt(buttonId));
								medicineRecord.setCategoryName(selectedText);
								break;
							case kindFive:
								medicineRecord.setDosingInterval(Integer.parseInt(buttonId));
								break;
							case kindNine:
								medicineRecord.setAlartFlg(Integer.parseInt(buttonId));
								break;
							case kindEleven:
								medicineRecord.setCheckDosingFlg(Integer.parseInt(buttonId));
								break;
							case kindTwelve:
								medicineRecord.setMannerSoundFlg(Integer.parseInt(buttonId));
								break;
							}
						} catch (Exception ex) {
						}
						refreshView();
					}
				});

			// Cancel leaves the record as it was; selectedText keeps the last pick but is
			// overwritten when the next dialog opens.
			builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
		} catch (Exception ex) {
			finish();
		}
	}

	/**
	 * 入力ダイアログのOKボタン押下時。
	 * @param id	ダイアログID
	 * @param txt	入力値
	 */
	private void applyDialogInput(int id, String txt) {
		// Writes text-dialog input into the record field chosen by the dialog id; ids without a
		// case are ignored.
		switch (id) {
		case kindOne://薬の名前
			try {
				medicineRecord.setMedicineName(txt);
			} catch (Exception ex) {
			}
			break;
		case kindFour://回数
			try {
				// Only whole numbers from 1 to 90 are accepted; "120" or non-numeric text is
				// dropped silently and the old period stays.
				if (Integer.parseInt(txt) >= 1 && Integer.parseInt(txt) <= 90) {
					medicineRecord.setDosingPeriod(Integer.parseInt(txt));
				}
			} catch (Exception ex) {
			}
			break;
		case kindSeven: //メモ
			try {
				medicineRecord.setMemo(txt);
			} catch (Exception ex) {
			}
			break;
		case kindFourteen:
			try {
				medicineRecord.setUsage(txt);
			} catch (Exception ex) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Copies every editable value into the saved fields and clears imageChanged. Any change after
	 * this counts as unsaved, and a change to the schedule fields counts as a dosing change.
	 */
	protected void snapshotFormState() {
		if (doseList == null) {
			doseList = "";
		}
		savedName = medicineRecord.getMedicineName();
		savedCategory = medicineRecord.getCategoryId();
		savedCount = medicineRecord.getStartDate();
		savedIntervalCount = medicineRecord.getDosingPeriod();
		savedInterval = medicineRecord.getDosingInterval();
		savedDose = medicineRecord.getDailyDose();
		savedTaniId = medicineRecord.getTaniId();
		// The same unit-name rule as CreateInit: id 10 keeps the record's own name, and other ids
		// take the listed name.
		if (savedTaniId != 10) {
			savedTaniName = AppState.lookupArrayValue(ArrayIds.tani_ids, ArrayIds.tani_names, String.valueOf(savedTaniId));
		} else {
			savedTaniName = medicineRecord.getTaniName();
		}
		savedMemo = medicineRecord.getMemo();
		savedState = medicineRecord.getAlartFlg();
		savedDoseList = doseList;
		savedPeriod = medicineRecord.getCheckDosingFlg();
		savedUnit = medicineRecord.getMannerSoundFlg();
		savedTiming = medicineRecord.getSoundLevel();
		savedTag = medicineRecord.getUsage();
		imageChanged = false;
	}

	/**
	 * Returns true at the first field that differs from the snapshot, with image changes checked
	 * last. Any exception, such as a null field, gives false.
	 */
	private boolean isAnyFieldChanged() {
		try {
			if (doseList == null) {
				doseList = "";
			}
			if (!savedName.equals(medicineRecord.getMedicineName())) {
				return true;
			}
			if (savedCategory != medicineRecord.getCategoryId()) {
				return true;
			}
			if (savedCount != medicineRecord.getStartDate()) {
				return true;
			}
			if (savedIntervalCount != medicineRecord.getDosingPeriod()) {
				return true;
			}
			if (savedInterval != medicineRecord.getDosingInterval()) {
				return true;
			}
			if (savedDose != medicineRecord.getDailyDose()) {
				return true;
			}
			if (savedTaniId != medicineRecord.getTaniId()) {
				return true;
			}
			if (!savedTaniName.equals(medicineRecord.getTaniName())) {
				return true;
			}
			if (!savedMemo.equals(medicineRecord.getMemo())) {
				return true;
			}
			if (savedState != medicineRecord.getAlartFlg()) {
				return true;
			}
			if (!savedDoseList.equals(doseList)) {
				return true;
			}
			if (savedPeriod != medicineRecord.getCheckDosingFlg()) {
				return true;
			}
			if (savedUnit != medicineRecord.getMannerSoundFlg()) {
				return true;
			}
			if (savedTiming != medicineRecord.getSoundLevel()) {
				return true;
			}
			if (!savedTag.equals(medicineRecord.getUsage())) {
				return true;
			}
			if(imageChanged) {
				return true;
			}
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * 文字入力ダイアログ用View作成
	 * @param messageId   説明文
	 * @param maxLength   文字入力の最大数
	 * @param inputType   入力形式 値：typeOne、typeTwo、typeThree、typeFour、typeFive、typeSix
	 * @param currentText 現在の文字列
	 */
	private View buildTextInputView(String messageId, int maxLength, int inputType, String currentText) {
		// Returns a vertical layout with the description as child 0 and the EditText as child 1;
		// the OK handler in onCreateDialog relies on that order. It returns null if building
		// fails.
		View view;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float scaledDensity = metrics.scaledDensity;

			LinearLayout outerTable = new LinearLayout(this);
			outerTable.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams outerLayout =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins scale with the font density: at a scaledDensity of 2 they are 20 and 10
			// pixels.
			int margin10 = (int)(10 * scaledDensity);
			int margin5 = (int)(5 * scaledDensity);
			outerLayout.setMargins(margin10, margin5, margin10, 0);

			LinearLayout.LayoutParams bodyLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			bodyLayout.setMargins(margin10, margin5, margin10, 0);
			TextView desText = new TextView(this);
			desText.setTextSize(16);
			desText.setText(messageId);
			desText.setGravity(Gravity.LEFT);

			EditText editText = new EditText(this);
			editText.setText(currentText);
			//inputTypeによる入力形式設定
			if (inputType == typeOne) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
			} else if (inputType == typeTwo) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			} else if (inputType == typeThree) {
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if (inputType == typeFour) {
				editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			} else if (inputType == typeFive) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else if (inputType == typeSix) {
				editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			// maxLength caps the typed characters; the default case in onCreateDialog passes 0,
			// which allows none.
			editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
			editText.setGravity(Gravity.FILL_HORIZONTAL);

			outerTable.addView(desText, outerLayout);
			outerTable.addView(editText, bodyLayout);

			view = outerTable;
		} catch (Exception ex) {
			return null;
		}
		return view;
	}

	/**
	 * 用量・単位ダイアログ用View作成
	 * @param defaultValue 用量ダイアログ開いた時の初期値
	 * @param defaultItem  単位ダイアログ開いた時の初期選択項目
	 * @param defaultUser  ユーザー指定の単位名
	 */
	private View buildDoseInputView(double defaultValue, int defaultItem, String defaultUser) {
		// Returns a vertical layout whose child 1 is a row holding the dose EditText and the unit
		// spinner, side by side with equal weight. The dose dialog's OK handler reads them by
		// these positions.
		View view;

		try {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float scaledDensity = metrics.scaledDensity;

			LinearLayout outerTable = new LinearLayout(this);
			outerTable.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams outerLayout =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int margin10 = (int)(10 * scaledDensity);
			int margin5 = (int)(5 * scaledDensity);
			outerLayout.setMargins(margin10, margin5, margin10, 0);

			LinearLayout.LayoutParams bodyLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			bodyLayout.setMargins(margin10, margin5, margin10, 0);

			LinearLayout.LayoutParams bodyWeithLayout =
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			bodyWeithLayout.weight = 1;
			LinearLayout.LayoutParams spinnerWeithLayout =
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			spinnerWeithLayout.setMargins(margin5, 0, 0, 0);
			spinnerWeithLayout.weight = 1;

			//表題
			TextView desText = new TextView(this);
			desText.setTextSize(16);
			desText.setText(getString(StringIds.dose_dialog_message));
			desText.setGravity(Gravity.LEFT);

			LinearLayout bodyTable = new LinearLayout(this);
			bodyTable.setOrientation(LinearLayout.HORIZONTAL);

			final EditText doseEdit = new EditText(this);
			doseEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			// Only a positive dose is prefilled, so an unset or -1 dose opens empty; the format
			// drops a trailing ".0".
			if (defaultValue > 0) {
				DecimalFormat formatter = new DecimalFormat();
				formatter.setDecimalSeparatorAlwaysShown(false);
				doseEdit.setText(formatter.format(defaultValue));
			}
			// The dose text is limited to five characters.
			doseEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
			doseEdit.setGravity(Gravity.CENTER);

			final int arrayId1 = ArrayIds.tani_ids;
			final int arrayId2 = ArrayIds.tani_names;

			Spinner spinner = new Spinner(this);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					Spinner spinner = (Spinner)parent;
					// The spinner starts unfocusable, so the first selection callback, fired by
					// setSelection during layout, only turns focus on and does not open the unit
					// text dialog.
					if (!spinner.isFocusable()) {
						spinner.setFocusable(true);
					} else {
						String txt = (String)spinner.getSelectedItem();
						String buttonId = AppState.lookupArrayValue(arrayId2, arrayId1, txt);
						// A later pick of the entry for id 10, or of a label with no id, saves the
						// typed dose and opens the free unit dialog in place of this one.
						if (Integer.parseInt(buttonId.equals("") ? String.valueOf(kindTen) : buttonId) == kindTen) {
							try {
								savedDoseValue = Double.parseDouble(doseEdit.getText().toString());
							} catch (Exception ex) {
								savedDoseValue = -1;
							}
							savedTaniValue = kindTen;
							taniName = txt;
							showDialog(kindHundred);
							removeDialog(kindSix);
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}

			});

			String[] taniAry = getResources().getStringArray(arrayId2);
			// When the unit is user-typed, its name replaces the label at index 9, which is the
			// position that setSelection picks for id 10.
			if (defaultItem == kindTen && !defaultUser.equals("")) {
				taniAry[kindNine] = defaultUser;
			}
			ArrayAdapter<CharSequence> unitAdapter =
				new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, taniAry);
			unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(unitAdapter);
			spinner.setPrompt(getString(StringIds.tani_prompt));
			spinner.setFocusable(false);
			// Selects position id minus 1, so id 1 is the first entry and id 10 the tenth.
			spinner.setSelection(defaultItem - 1);

			bodyTable.addView(doseEdit, bodyWeithLayout);
			bodyTable.addView(spinner, spinnerWeithLayout);

			outerTable.addView(desText, outerLayout);
			outerTable.addView(bodyTable, bodyLayout);

			view = outerTable;
		} catch (Exception ex) {
			ex.getMessage();
			ex.getMessage();
			return null;
		}
		return view;
	}

	public void BtnDelete_Click(final View v)
	{
		try{
			new AlertDialog.Builder(this)
				.setTitle(getResources().getString(StringIds.delete_confirm_title))
				.setMessage(getResources().getString(StringIds.delete_confirm_message))
				.setPositiveButton(getResources().getString(StringIds.delete), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Deletion runs only after the user confirms in this dialog.
						onDeleteConfirmed();
					}
				})
				.setNegativeButton(getResources().getString(StringIds.not_delete), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
		} catch (Exception ex) {
		}
	}

	/**
	 * Marks the record deleted and removes its image and dosing check rows by the shared sync key,
	 * then refreshes the sync flag and alarms. The screen closes when the done dialog's OK is
	 * pressed.
	 */
	private void onDeleteConfirmed() {
		try {
			//薬・画像・服用チェックの該当データ削除
			medicineRecord.markDeleted(AppState.mainDb);

			MedicineImage medicineImage = new MedicineImage();
			medicineImage.setSyncKeyDatetime(medicineRecord.getSyncKeyDatetime());
			medicineImage.deleteRecord(AppState.mainDb);

			MedicineCheckDosing medicineCheckDosing = new MedicineCheckDosing();
			medicineCheckDosing.setSyncKeyDatetime(medicineRecord.getSyncKeyDatetime());
			medicineCheckDosing.deleteFromDb(AppState.mainDb);

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setCancelable(false).setTitle(getString(StringIds.delete_done_title))
				.setMessage(getString(StringIds.delete_done_message));
			final AlertDialog alertDialog = builder.create();
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(StringIds.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(
						DialogInterface dialog, int which) {
						markDailyGraphRefresh();
						finish();
						return;
					}
				});
			//ダイアログを表示
			alertDialog.show();

			BaseActivity.setDoukiFlg(true);
			AppState.setMedicineAlarm(this);

			// アラーム更新
			AlarmScheduler mainAlarmManager = new AlarmScheduler();
			mainAlarmManager.refreshData(this);

		} catch (Exception ex) {
		}
	}

	private void startCamera() {
		try {
			//写真保存フォルダ名を取得する。
			final String path1 = "WeCheck";
			final String path2 = "TaraTsek";
			final String path3 = "eSMBP";
			final String path4 = "SmartOneHealth";
			final String path5 = "SaluDi";
			final String path6 = "dalvaRen";
			String ymlName;
			// The picture folder name comes from the first active variant check in this order; the
			// last name is used when none is active.
			if (FeatureGateOne.ConnectivityChecker.isActive()) {
				ymlName = path1;
			} else if (app.integrity.PackageChecker.isActive()) {
				ymlName = path2;
			} else if (esmbp.ActivityChecker.isActive()) {
				ymlName = path3;
			} else if (app.modes.AppVariantChecker.isActive()) {
				ymlName = path4;
			} else if (device.FeatureFlags.isActive()) {
				ymlName = path5;
			} else {
				ymlName = path6;
			}

			Intent intent = null;

			//android 10バージョン判定
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
				long now = System.currentTimeMillis();
				// The file name is the current time in milliseconds plus ".jpg".
				String fileName = now + ".jpg";
				ContentValues content = new ContentValues();

				content.put(MediaStore.MediaColumns.TITLE, fileName);
				content.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				content.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
				content.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
				content.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

				//保存先ディレクトリ設定
				content.put(MediaStore.Images.Media.RELATIVE_PATH,
					Environment.DIRECTORY_PICTURES + File.separator + ymlName);

				ContentResolver mContentResolver = getContentResolver();
				//uri取得
				imageUri =
					mContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);

				intent = new Intent();
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// The camera writes into imageUri, which onActivityResult uses when the result has
				// no data URI.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			} else {
				ContentResolver mContentResolver = getContentResolver();

				long tim = System.currentTimeMillis();
				String fileName = tim + ".jpg";
				ContentValues content = new ContentValues();

				content.put(MediaStore.Images.Media.TITLE, "");
				content.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
				content.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
				content.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

				//uri取得
				imageUri =
					mContentResolver.insert(MediaStore.Images.Media.getContentUri("external"),
						content);

				intent = new Intent();
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			}
			//写真取得
			startActivityForResult(intent, kindThirteen);
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	private final String getImagePathFromUri(final Uri in_uri) {
		try {
			// Any failure while resolving gives "", which callers treat as no path.
			return UriPathResolver.resolvePath(this, in_uri);
		} catch (Exception ex) {
		}
		return "";
	}

	private void startImagePick() {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			// The picked picture returns to onActivityResult under kindTwelve.
			startActivityForResult(intent, kindTwelve);
		} catch (Exception ex) {
		}
	}

	private void showDoseDialog() {
		try {
			// Reopens the dose dialog after the free unit dialog closes.
			showDialog(kindSix);
		} catch (Exception ex) {
		}
	}

	/**
	 * Does nothing when imagePath is null or empty.
	 */
	private void clearTempImage() {
		if(imagePath != null && !imagePath.equals("")) {
			deleteTempImage();
		}
	}

	/**
	 * Decodes imagePath scaled to ImageSettings.maxImageSize and keeps it as JPEG bytes at
	 * ImageSettings.jpegQuality. These bytes, not the file, are what get saved.
	 */
	private void storeCapturedImage() {
		try {
			//画像ファイルを読み込みJPEGに圧縮して保持する
			BitmapLoader bitmapLoader = new BitmapLoader(Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// A decode failure leaves bitmap null; the exception is caught and the previous
			// imageBytes are kept.
			Bitmap bitmap = bitmapLoader.decodeScaledFile(imagePath, ImageSettings.maxImageSize, 0);
			bitmap.compress(Bitmap.CompressFormat.JPEG, ImageSettings.jpegQuality, baos);
			// The bytes are kept as a separate array.
			imageBytes = baos.toByteArray().clone();
			baos.close();

			Bitmap bitmapSrc = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = date_format.format(calendar.getTime());

			// The new picture counts as a change for isAnyFieldChanged and saveRecord.
			imageChanged = true;
			refreshView();
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	private void decodeStoredImage() {
		try {
			// With imageBytes null the decode throws, the flag is not set and the form is not
			// redrawn.
			Bitmap bitmapSrc = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			imageChanged = true;
			refreshView();
		} catch (Exception ex) {
		}
	}

	private void showDateTimePickerLegacy(int kind, int year, int month, int day) {
		try {
			String title = "";
			// Only the start-date kind gets a title; other kinds pass "" and the picker keeps its
			// own title.
			if (kind == kindThree) {
				title = getString(StringIds.start_date_dialog_title);
			}
			showDateTimePicker(kind, year, month, day, title);
		} catch (Exception ex) {
		}
	}

	private void markDailyGraphRefresh() {
		// finished is set whether or not the daily-graph flags are written.
		finished = true;
		// Both preference flags are written only when the "fromDailyGraph" extra is true and this
		// variant check is active.
		if (extras.getBoolean("fromDailyGraph") && esmbp.ActivityChecker.isActive()) {
			SharedPreferences prefs = getSharedPreferences("DailyGraphSharedPrefs", MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("RefreshDailyGraph", true);
			edit.putBoolean("fromDailyGraphMedicine", true);
			edit.apply();
		}
	}

	/**
	 * Inserts a new record, or updates an existing one after optional confirmation. In edit mode,
	 * when the schedule changed and some dose checks are already marked, the user must agree to
	 * overwrite before saveRecord runs.
	 */
	private void saveNewRecord() {
		try {
			if (editMode == -1) {
				//新規追加モード
				String syncKey = AppState.currentTimestamp();
				medicineRecord.setStatus(0);
				medicineRecord.setDeviceId(0);
				medicineRecord.setLevel(0);
				medicineRecord.setSyncEntDatetime(syncKey);
				medicineRecord.setSyncKeyDatetime(syncKey);

				boolean success = medicineRecord.insert(AppState.mainDb);
				// If the insert fails nothing else is written and no dialog is shown.
				if (!success) {
					return;
				}

				if (imageBytes != null) {
					MedicineImage medicineImage = new MedicineImage();
					medicineImage.setSyncKeyDatetime(syncKey);
					medicineImage.setIndexNo(1);
					medicineImage.setPicData(imageBytes);
					medicineImage.insertRecord(AppState.mainDb);
				}

				if (doseList == null) {
					doseList = "";
				}
				// The check rows are built in the same way as in saveRecord: one per date from
				// fillDateList for each dose entry.
				if (!doseList.equals("") && medicineRecord.getDosingInterval() != 8) { //必要回数の場合は除く
					//MedicineCheckDosing登録
					DecimalFormat formatter = new DecimalFormat();
					formatter.setDecimalSeparatorAlwaysShown(false);
					ArrayList<Integer> dateList = new ArrayList<>();
					fillDateList(dateList);
					String[] sqldoseList = doseList.split(";;", -1);
					for (int i = 0; i < dateList.size(); i++) {
						for (int j = 0; j < sqldoseList.length; j++) {
							String[] splitdoseList = sqldoseList[j].split(",,", -1);
							MedicineCheckDosing medicineCheckDosing = new MedicineCheckDosing();
							medicineCheckDosing.setSyncKeyDatetime(syncKey);
							medicineCheckDosing.setDosingDate(dateList.get(i));
							medicineCheckDosing.setTimezoneId(Integer.parseInt(splitdoseList[0]));
							medicineCheckDosing.setCheckHour(Integer.parseInt(splitdoseList[1]));
							medicineCheckDosing.setCheckMin(Integer.parseInt(splitdoseList[2]));
							medicineCheckDosing.setDosage(Double.parseDouble(splitdoseList[3]));
							medicineCheckDosing.setCheckedFlg(0);
							medicineCheckDosing.insertIntoDb(AppState.mainDb);
						}
					}
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(getString(StringIds.register_done_title)).setMessage(getString(StringIds.register_done_message));
				final AlertDialog alertDialog = builder.create();
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					getString(StringIds.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(
							DialogInterface dialog, int which) {
							// OK clears the form for another entry instead of closing the screen;
							// editMode stays -1, so the next save inserts again.
							resetForm();
							return;
						}
					});
				//ダイアログを表示
				alertDialog.show();

				BaseActivity.setDoukiFlg(true);
				AppState.setMedicineAlarm(this);

				// アラーム更新
				AlarmScheduler mainAlarmManager = new AlarmScheduler();
				mainAlarmManager.refreshData(this);

			} else {
				boolean doseChanged = isDoseChanged();
				if (doseChanged) {
					MedicineCheckDosing medicineCheckDosing = new MedicineCheckDosing();
					medicineCheckDosing.setSyncKeyDatetime(medicineRecord.getSyncKeyDatetime());
					// Only checks already marked on existing rows trigger the question; otherwise
					// the old rows are replaced without asking.
					if (medicineCheckDosing.countChecked() > 0) {
						//すでに登録があったら上書きするか
						new AlertDialog.Builder(this).setTitle(getString(StringIds.overwrite_dosing_title))
							.setMessage(getString(StringIds.overwrite_dosing_message)).setPositiveButton(StringIds.overwrite,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									saveRecord();
									return;
								}
							}).setNegativeButton(StringIds.not_overwrite,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									return;
								}
							}).show();
						// Returns here so saveRecord runs only from the overwrite button.
						return;
					}
				}
				saveRecord();
			}
		} catch (Exception ex) {
		}
	}

	public void showDateTimePicker(final int kind, final int year, final int month, final int day, final String title) {
		// Android 13 and later use the platform DatePickerDialog, which takes a 0-based month, so
		// month - 1 is passed and pickerKind is kept for dateSetListener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			pickerKind = kind;
			int monthIndex = month - 1;
			datePicker =
				new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, dateSetListener, year,
					monthIndex, day);
			datePicker.setTitle(StringIds.date_picker_title);

			//年・月・日それぞれでパネルビュー生成を呼び出す
			datePicker.onCreatePanelView(year);
			datePicker.onCreatePanelView(monthIndex);
			datePicker.onCreatePanelView(day);

			// A non-empty title replaces the generic date picker title.
			if (!title.equals("")) {
				datePicker.setTitle(title);
			}

			datePicker.show();
		} else {
			// Older versions use DatePickerAlertDialog, which sets the start date in its own
			// callback when kind is kindThree.
			AlertDialog dialog =
				new DatePickerAlertDialog(this, new DatePickerAlertDialog.DateSelectCallback() {
					public void onClick(DialogInterface dialog, int which, int year_f, int monthOfYear_f, int dayOfMonth_f) {
						if (kind == kindThree) {
							String valueString = String.format("%04d%02d%02d", year_f, monthOfYear_f, dayOfMonth_f);
							medicineRecord.setStartDate(Integer.parseInt(valueString));
						}
						refreshView();
					}

					public void onCancel() {
					}
				}, year, month - 1, day, "");
			if (!title.equals("")) {
				dialog.setTitle(title);
			}
			dialog.show();
		}
	}

	/**
	 * 画像ダイアログから戻った時に、画像データを更新する
	 * @param mode	処理結果
	 * @param imageBitmap	操作後の画像
	 * */
	@Override
	public void onImageSelected(int mode, Bitmap imageBitmap) {
		// mode is not used; the bitmap is compressed to JPEG at jpegQuality and replaces
		// imageBytes, then decodeStoredImage marks the change and redraws.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			imageBitmap.compress(Bitmap.CompressFormat.JPEG, ImageSettings.jpegQuality, baos);
			imageBytes = baos.toByteArray().clone();
			decodeStoredImage();
		} catch (Exception ex) {
		}
	}

	/**
	 * Adds one yyyymmdd int per dosing-period day, starting at the start date and stepping by the
	 * dosing interval. A period of 3 with an interval of 7 gives the start date and the dates 7
	 * and 14 days later.
	 */
	private void fillDateList(ArrayList<Integer> dateList) {
		try {
			//登録日
			Calendar resultCalendar = Calendar.getInstance();
			resultCalendar.set(medicineRecord.getStartYear(), medicineRecord.getStartMonth() - 1,
				medicineRecord.getStartDay());

			for (int i = 0; i < medicineRecord.getDosingPeriod(); i++) {
				if (i == 0) {
					// The first date is the start date itself; adding 0 days leaves it unchanged.
					resultCalendar.add(Calendar.DAY_OF_MONTH, 0);
				} else {
					// Calendar.add rolls over month and year ends, so steps across a month end
					// give valid dates.
					resultCalendar.add(Calendar.DAY_OF_MONTH, medicineRecord.getDosingInterval());
				}
				String s = String.format("%04d%02d%02d", resultCalendar.get(Calendar.YEAR), resultCalendar.get(Calendar.MONTH) + 1, resultCalendar.get(Calendar.DAY_OF_MONTH));
				// The month is 1-based in the formatted value, matching the start-date format.
				dateList.add(Integer.parseInt(s));
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds the dose-time string from the check rows stored under the record's sync key. Timezone
	 * 1 at 8:30 with dosage 1.0 becomes "1,,8,,30,,1.0,,", followed by the record's unit id, ",,"
	 * and the unit name. Entries are joined by ";;", and a failed load or exception gives "".
	 */
	private String serializeDoseList() {
		try {
			final String seperator = ";;";
			final String reseperator = ",,";
			StringBuilder builder = new StringBuilder();
			ArrayList<MedicineCheckDosing> doseList = new ArrayList<>();
			MedicineCheckDosing medicineCheckDosing = new MedicineCheckDosing();
			medicineCheckDosing.setSyncKeyDatetime(medicineRecord.getSyncKeyDatetime());
			boolean success = medicineCheckDosing.loadTimezonesForKey(doseList);
			if (success) {
				for (int i = 0; i < doseList.size(); i++) {
					if (i != 0) {
						builder.append(seperator);
					}
					builder.append(String.valueOf(doseList
						.get(i).getTimezoneId()));
					builder.append(reseperator);
					builder.append(String.valueOf(doseList
						.get(i).getCheckHour()));
					builder.append(reseperator);
					builder.append(String.valueOf(doseList
						.get(i).getCheckMin()));
					builder.append(reseperator);
					builder.append(String.valueOf(doseList
						.get(i).getDosage()));
					builder.append(reseperator);
					builder.append(String.valueOf(medicineRecord.getTaniId()));
					builder.append(reseperator);
					builder.append(medicineRecord.getTaniName());
				}
			}
			return builder.toString();
		} catch (Exception ex) {
		}
		return "";
	}

	protected void refreshView() {
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			float scaledDensity = metrics.scaledDensity;
			// Target size in pixels for the picture thumbnail, scaled by font density.
			int textSizePx = (int)(112 * scaledDensity);

			nameText.setText(medicineRecord.getMedicineName());
			categoryText.setText(AppState.lookupArrayValue(ArrayIds.category_ids, ArrayIds.category_names,
				String.valueOf(medicineRecord.getCategoryId())));
			// A start date of -1 shows the "not set" text.
			dateText.setText(medicineRecord.getStartDate() != -1 ? medicineRecord.getFormattedStartDate() :
				getResources().getString(StringIds.not_set));
			countText.setText(
				medicineRecord.getDosingPeriod() >= 1 ? String.valueOf(medicineRecord.getDosingPeriod()) +
					" " + getResources().getString(StringIds.days) : getResources().getString(StringIds.not_set));
			// An interval of 1 or more shows its label; an interval below 1 shows "not set" and
			// still shows the dose-time area.
			if (medicineRecord.getDosingInterval() >= 1) {
				intervalText.setText(AppState.lookupArrayValue(ArrayIds.interval_ids, ArrayIds.interval_names,
					String.valueOf(medicineRecord.getDosingInterval())));
				if (medicineRecord.getDosingInterval() != 8) { //必要回数の場合は除く
					doseListArea.setVisibility(View.VISIBLE);
				}
			} else {
				intervalText.setText(getResources().getString(StringIds.not_set));
				doseListArea.setVisibility(View.VISIBLE);
			}
			if (medicineRecord.getDailyDose() > 0) {
				DecimalFormat formatter = new DecimalFormat();
				formatter.setDecimalSeparatorAlwaysShown(false);
				// Unit id 10 shows the record's own unit name; any other id shows its listed name
				// after the formatted dose.
				doseText.setText(
					(medicineRecord.getTaniId() != 10) ? formatter.format(medicineRecord.getDailyDose()) +
						" " + AppState.lookupArrayValue(ArrayIds.tani_ids, ArrayIds.tani_names,
						String.valueOf(medicineRecord.getTaniId())) : formatter.format(
						medicineRecord.getDailyDose()) + " " + medicineRecord.getTaniName());
			} else {
				doseText.setText("");
			}
			memoText.setText(medicineRecord.getMemo());
            if (imageBytes != null) {
				// The stored bytes are compressed and scaled to the thumbnail size for display,
				// and the hint text appears only while a picture exists.
				imageView.setImageBitmap(MedicineImage.decodeScaledBitmap(MedicineImage.compressImage(imageBytes), textSizePx));
				imageHintText.setVisibility(View.VISIBLE);
            } else {
            	imageView.setImageResource(DrawableIds.no_image);
				imageHintText.setVisibility(View.GONE);
            }
			unitText.setText(AppState.lookupArrayValue(ArrayIds.unit_ids, ArrayIds.unit_names,
				String.valueOf(medicineRecord.getAlartFlg())));
			if (doseList == null) {
				doseList = "";
			}
			// Shows only whether dose times exist, not the times themselves.
			doseListText.setText(doseList.equals("") ? getResources().getString(StringIds.not_set) : getResources().getString(StringIds.set));
			timingText.setText(AppState.lookupArrayValue(ArrayIds.unit_ids, ArrayIds.unit_names,
				String.valueOf(medicineRecord.getCheckDosingFlg())));
			typeText.setText(AppState.lookupArrayValue(ArrayIds.type_ids, ArrayIds.type_names,
				String.valueOf(medicineRecord.getMannerSoundFlg())));
			noteText.setText(medicineRecord.getUsage());
			//音量のシークバー
			seekBar.setProgress(medicineRecord.getSoundLevel());
		}catch(Exception ex){
		}
	}

	/**
	 * Shared by every platform date picker; pickerKind tells which field it edits.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener =
		new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year_f,
								  int monthOfYear_f, int dayOfMonth_f) {
				if (pickerKind == kindThree) {
					// The platform month is 0-based, so 1 is added: month index 2 is written as
					// "03".
					String valueString = String.format("%04d%02d%02d", year_f, monthOfYear_f + 1, dayOfMonth_f);
					medicineRecord.setStartDate(Integer.parseInt(valueString));
				}

				// 表示を変更する
				refreshView();
			}
		};

}
