/*
 * Lets the user enter or edit one meal record. A record holds calories, carbohydrate, protein,
 * lipid, fiber, salt, an optional extended nutrient set, a comment, a meal type, a photo and an
 * optional reminder. CreateInit binds the views and fills them from an existing record in the
 * intent extras, from a recipe, or with blanks. It then snapshots the starting values so
 * updateEditedFlag can later tell whether anything changed. Sub-screens for numeric input, food
 * search, camera, gallery, past photos and meal type report back through onActivityResult, which
 * adds to or overwrites the fields; the photo travels as JPEG bytes in AppState.takePicMealData
 * and as a file at localImagePath. Saving runs from BtnInput_Click through saveAfterTimeCheck and
 * saveMealRecord to showSaveConfirmDialog, which writes the MealRecord and schedules the reminder.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import esmbp.ActivityChecker;
import app.glucose2.NutrientAdapter;
import FeatureGateOne.ConnectivityChecker;
import app.db.MealRecord;
import app.db.MetaSetting;
import app.db.TwoDaysEntry;
import device.FeatureFlags;
import helpers.AppInitializer;
import app.integrity.PackageChecker;
import kotlin.Unit;
import app.modes.AppVariantChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.BitmapLoader;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AlarmScheduler;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount.CaloMealKeyInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.IntUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.TimePickerDialog2;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UriPathResolver;
import jp.co.zendenor.android.DiabetesSmartToolCore.oishi_kenko.KiyakuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.oishi_kenko.SearchActivity;

// 食事画面
public class MealInput extends DateTimeInputActivity implements DialogInterface.OnDismissListener {
    /**
     * Meal time snapshot, set only when the form is reset after a new record has been saved.
     * Together with savedYear, savedMonth and savedDay it lets BtnInput_Click tell whether the
     * user moved the date or time of an otherwise empty entry.
     */
    private int savedHour;
    private int savedMinute;
    private Double savedFiber;
    private ImageButton photoEditButton;
    private TextView photoSizeText;
    private LinearLayout photoContainer;
    private ImageButton rotateLeftButton;
    private ImageButton rotateRightButton;
    /**
     * Request code that onActivityResult matches in an empty branch, so such a result is neither
     * processed here nor passed on to the superclass.
     */
    private static final int REQUEST_CAMERA = 10;
    /**
     * Step count handed to BitmapLoader.decodeScaledFile by compressAndStorePhoto. updatePhotoView
     * zeroes it after rewriting the temporary file with the rotated image, so each rotate press
     * turns the picture one step from how it is shown now. BtnRotate_Click wraps it to zero on
     * reaching plus or minus four.
     */
    private int rotationSteps = 0;
    // 画像の最大表示幅（画面幅に対する割合）
    private static final double ASPECT_RATIO = 0.7;
    /**
     * carbTotal and the other base totals hold the values that arrived with an edited record in
     * the intent extras. Foods added through mealItemAdapter are summed on top of them in
     * writeTotalsToEdits and applyPendingFoodData, so emptying the list falls back to the record's
     * own values rather than to zero.
     */
    private double carbTotal;
    /**
     * Set true in CreateInit when the intent came from the daily graph add menu; the date extras
     * from that menu then replace the date read earlier.
     */
    private boolean fromDailyGraph;
    /**
     * Comment text kept as the baseline for updateEditedFlag, alongside the saved numeric values
     * and the saved photo.
     */
    private String memo;
    private String[] mealTypeNames;
    private byte[] photoBackup;
    private TextView emptyView;
    /**
     * Current meal type code. Type 7 hides the photo, date-time and reminder sections and blanks
     * every nutrient on save; type 6 shows the advice button in staging builds with display mode
     * off.
     */
    private int mealType;
    /**
     * True only after showSaveConfirmDialog has reset the form for another entry. CreateInit sets
     * it false, so the empty-entry prompt in BtnInput_Click does not appear on a freshly opened
     * screen.
     */
    private boolean entryUntouched;
    /**
     * Measurement timing selector; its listener maps the chosen label to measTimingType, which
     * saveMealRecord stores as the record's meas kind.
     */
    private Spinner timingSpinner;
    /**
     * Reminder selector whose entries are none, four fixed offsets and a picked time; its listener
     * sets timeOffsetMinutes and timeOption together.
     */
    private Spinner timeSpinner;
    private double lipidTotal;
    private double proteinTotal;
    private Button adviceButton;
    /**
     * Holds what AppState.acquire returned on Android O and later, so onDestroy releases only what
     * was actually acquired.
     */
    private boolean releaseOnDestroy;
    /**
     * Static, so every instance shares it and each CreateInit reassigns it; anything that reads it
     * must run after CreateInit has set it.
     */
    private static SharedPreferences prefs;
    private TextView titleText;
    private double fiberTotal;
    /**
     * Path of the image being edited, empty when there is none. It may name a gallery file or the
     * temporary local_image.png written by saveBitmapLocally; only the temporary file is ever
     * deleted.
     */
    private String localImagePath = null;
    /**
     * Record covering the current meal date, reloaded by updateSectionVisibility each time the
     * date changes.
     */
    private TwoDaysEntry dateRecord = null;
    /**
     * timeOption is the selected reminder spinner index: 0 for none, 1 to 4 for the fixed offsets,
     * 5 for the picked time. previousTimeOption keeps the prior index so a cancelled picker can
     * put it back.
     */
    private int timeOption = 0, previousTimeOption = 0;
    // 食事時刻からのリマインダーまでの分数（-1 は時刻指定）
    private int timeOffsetMinutes = 0;
    /**
     * spinnerReady stops the reminder listener from reopening the time picker while
     * populateTimeSpinner rebuilds the adapter; recipeMode is cleared by updateSectionVisibility
     * before it is tested.
     */
    private boolean spinnerReady = true, recipeMode = false;
    /**
     * Food list adapter. Its sums are added to the base totals, and it calls back into
     * fillEditsFromTotals and writeTotalsToEdits.
     */
    private NutrientAdapter mealItemAdapter;
    /**
     * Copy of the photo bytes when the baseline was taken. updateEditedFlag compares it by content
     * with AppState.takePicMealData through Arrays.equals, where two nulls count as equal.
     */
    private byte[] savedPhoto;
    /**
     * Title and message of the completion dialog, chosen in CreateInit by whether the record is
     * new or edited and, for new ones, by build.
     */
    private String dialogTitle;
    private String dialogMessage;
    private Button primaryButton;
    private Button deleteButton;
    private Button cancelButton;
    private ImageButton cameraButton;
    private ImageButton galleryButton;
    private ImageButton deletePhotoButton;
    private Button mealTypeButton;
    private Button saveButton;
    private LinearLayout recipePanel;
    private static final int REQUEST_MEAL_TYPE = 19;
    private static final int REQUEST_TAKE_PIC = 13;
    private static final int REQUEST_PAST_PIC = 11;
    private static final int REQUEST_PICK_GALLERY = 100;
    private static final int REQUEST_HOSYOKU = 18;
    private static final int REQUEST_INPUT = 5;
    private static final int REQUEST_INPUT_CARBO = 6;
    private static final int REQUEST_INPUT_PROTEIN = 14;
    private static final int REQUEST_INPUT_LIPID = 15;
    private static final int REQUEST_INPUT_FIBLE = 16;
    private static final int REQUEST_INPUT_SALT = 17;
    private static final int REQUEST_INPUT_EXTCARBO = 20;
    private static final int REQUEST_INPUT_EXTSUGAR = 21;
    private static final int REQUEST_INPUT_EXTVITAMINA = 22;
    private static final int REQUEST_INPUT_EXTVITAMINB1 = 25;
    private static final int REQUEST_INPUT_EXTVITAMINB2 = 26;
    private static final int REQUEST_INPUT_EXTVITAMINB6 = 27;
    private static final int REQUEST_INPUT_EXTVITAMINB12 = 28;
    private static final int REQUEST_INPUT_EXTVITAMINC = 29;
    private static final int REQUEST_INPUT_EXTPOTASSIUM = 30;
    private static final int REQUEST_INPUT_EXTCALCIUM = 31;
    private static final int REQUEST_INPUT_EXTMAGNESIUM = 32;
    private static final int REQUEST_INPUT_EXTIRON = 33;
    private static final int REQUEST_OISHIKENKO = 51;
    private static final String localImageName = "local_image.png";
    /**
     * Click handler for the button held in saveButton; it opens the recipe search or, while the
     * terms are not accepted, the terms screen.
     */
    private final View.OnClickListener oishiKenkoListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onOishiKenkoClick(view);
        }
    };

    /**
     * Opens the calorie key-input screen when the calorie calculator button is pressed.
     */
    private final View.OnClickListener calMealListener = view -> openCalMealKeyInput(view);

    /**
     * Attached to the scroll container so a tap on empty space closes the soft keyboard.
     */
    private final View.OnClickListener hideKeyboardListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hideKeyboard(v);
        }

    };
    private LinearLayout nutrientsPanel;
    /**
     * Whether the extra nutrient panel is open. BtnNutrients_Click and BtnDetail_Click both read
     * and flip it, so the two toggles stay in step.
     */
    private boolean detailsExpanded = false;
    private final View.OnClickListener detailClickListener = this::BtnDetail_Click;
    private ImageButton detailToggleButton;

    /**
     * Timing code chosen in timingSpinner and stored as the record's meas kind; it stays 0 until
     * the spinner reports a matching selection.
     */
    private int measTimingType = 0;
    /**
     * savedMealType and the saved fields after it are the baseline against which updateEditedFlag
     * decides whether anything changed. Numeric baselines use -1 as the parse default for a blank
     * or unreadable field.
     */
    private int savedMealType;
    private int savedYear, savedMonth, savedDay;
    private int savedCalories;
    private Double savedCarbs;
    private Double savedProtein;
    private Double savedLipid;
    private Double savedSalt;
    private EditText calorieEdit;
    private EditText carbEdit;
    private EditText commentEdit;
    private ImageView photoView;
    private EditText proteinEdit;
    private EditText lipidEdit;
    private EditText fiberEdit;
    private EditText saltEdit;
    private EditText extCarbEdit;
    private EditText extSugarEdit;
    private EditText extVitaminAEdit;
    private EditText extVitaminDEdit;
    private EditText extVitaminEEdit;
    private EditText extVitaminB1Edit;
    private EditText extVitaminB2Edit;
    private EditText extVitaminB6Edit;
    private EditText extVitaminB12Edit;
    private EditText extVitaminCEdit;
    private EditText extPotassiumEdit;
    private EditText extCalciumEdit;
    private EditText extMagnesiumEdit;
    private EditText extIronEdit;
    /**
     * Time chosen in the reminder time picker. -1 in either field means nothing has been picked,
     * and populateTimeSpinner then shows the pick-time label instead of a time.
     */
    private int pickedHour = -1, pickedMinute = -1;
    /**
     * Builder reused for the completion dialog and for the camera error dialogs.
     */
    private AlertDialog.Builder alertBuilder;
    /**
     * Id of the record being edited, or -1 for a new entry. It decides insert against update,
     * which baseline comparison updateEditedFlag uses, and whether the delete button is visible.
     */
    private int measurementId;
    private int calorieTotal;
    private double extCarbTotal;
    private double extSugarTotal;
    private double extVitaminATotal;
    private double extVitaminDTotal;
    private double extVitaminETotal;
    private double extVitaminB1Total;
    private double extVitaminB2Total;
    private double extVitaminB6Total;
    private double extVitaminB12Total;
    private double extVitaminCTotal;
    private double extPotassiumTotal;
    private double extCalciumTotal;
    private double extMagnesiumTotal;
    private double extIronTotal;
    private double saltTotal;
    /**
     * Display width and height written by computeScaledImageSize and read straight afterwards in
     * updatePhotoView.
     */
    private Integer[] imageSize = new Integer[2];
    /**
     * Record built by saveMealRecord and written by showSaveConfirmDialog; an id of -1 on it
     * selects insert.
     */
    private MealRecord recordItem = null;
    /**
     * Meal type codes allowed in staging builds with display mode off; CreateInit replaces any
     * other edited type by the first of these.
     */
    private int[] mealTypeValues = {1, 3, 4, 6, 7, 8};

    /**
     * Progress dialog created by onCreateDialog for id 1; the handler below dismisses it on any
     * message it receives.
     */
    private ProgressDialog progressDialog;
    private Handler dismissDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
        }
    };
    /**
     * Recipe id, or several ids joined with commas when more than one recipe food is added; empty
     * when none is linked.
     */
    private String recipeId = "";
    private static final int REQUEST_INPUT_VITAMIN_D = 23;
    private static final int REQUEST_INPUT_VITAMIN_E = 24;
    /**
     * Compared with AppState.foodInputType to choose how applyPendingFoodData handles a selected
     * food. CreateInit also uses this value as the meal type of a new entry.
     */
    private final int OldUserID = 1;
    private final int NewUserID = 2;

    // 食事画面の表示項目を初期化
    private void resetAllFields() {
        // Writes 0 into every field and zeroes every base total, then empties the food list, so
        // later adapter sums start from nothing. Only the retry confirmation calls this.
        carbEdit.setText("0");    //炭水化物
        calorieEdit.setText("0"); //熱量(カロリー)
        proteinEdit.setText("0");  //たん白質
        lipidEdit.setText("0");     //脂質
        fiberEdit.setText("0");     //食物繊維
        saltEdit.setText("0");      //食塩
        commentEdit.setText("");    //コメント
        calorieTotal=0;             //カロリー
        carbTotal=0;                //炭水化物
        proteinTotal=0;             //たん白質
        lipidTotal=0;               //脂質
        fiberTotal=0;               //食物繊維
        saltTotal=0;                //食塩
        // Clearing the adapter and showing the empty label keeps the list and the totals
        // consistent with each other.
        mealItemAdapter.clearItems();
        emptyView.setVisibility(View.VISIBLE);
        extCarbTotal = 0;               // 糖質（炭水化物）
        extSugarTotal = 0;              // 糖類
        extVitaminATotal = 0;           // ビタミンA
        extVitaminDTotal = 0;           // ビタミンD
        extVitaminETotal = 0;           // ビタミンE
        extVitaminB1Total = 0;          // ビタミンB1
        extVitaminB2Total = 0;          // ビタミンB2
        extVitaminB6Total = 0;          // ビタミンB6
        extVitaminB12Total = 0;         // ビタミンB12
        extVitaminCTotal = 0;           // ビタミンC
        extPotassiumTotal = 0;          // カリウム
        extCalciumTotal = 0;            // カルシウム
        extMagnesiumTotal = 0;          // マグネシウム
        extIronTotal = 0;               // 鉄

        extCarbEdit.setText("0");         // 糖質
        extSugarEdit.setText("0");        // 糖類
        extVitaminAEdit.setText("0");     // ビタミンA
        extVitaminDEdit.setText("0");     // ビタミンD
        extVitaminEEdit.setText("0");     // ビタミンE
        extVitaminB1Edit.setText("0");    // ビタミンB1
        extVitaminB2Edit.setText("0");    // ビタミンB2
        extVitaminB6Edit.setText("0");    // ビタミンB6
        extVitaminB12Edit.setText("0");   // ビタミンB12
        extVitaminCEdit.setText("0");     // ビタミンC
        extPotassiumEdit.setText("0");    // カリウム
        extCalciumEdit.setText("0");      // カルシウム
        extMagnesiumEdit.setText("0");    // マグネシウム
        extIronEdit.setText("0");         // 鉄
        // The retry button is drawn greyed after a reset. onActivityResult colours it enabled
        // again in extended builds once any sub-screen returns.
        Button helpButton = findViewById(ViewIds.retryButton);
        helpButton.setTextColor(ContextCompat.getColorStateList(context, ColorIds.disabledText));
    }
    // データを変更した場合のフラグ処理（共通処理）
    private void markDailyGraphRefresh() {
        // Only when ActivityChecker reports enabled are the two daily graph flags written. apply
        // stores them in the background without blocking this screen.
        if (ActivityChecker.isEnabled()) {
            SharedPreferences.Editor prefsEditor = getSharedPreferences("DailyGraphSharedPrefs", MODE_PRIVATE).edit();
            prefsEditor.putBoolean("RefreshDailyGraph", true);
            prefsEditor.putBoolean("fromDailyGraphMeal", true);
            prefsEditor.apply();
        }
    }
    // 食事データの登録・更新と完了ダイアログ
    private void showSaveConfirmDialog() {
        // An id of -1 means saveMealRecord built a new record, so it is inserted; any other id
        // updates that row. mUpdFlg remembers which, for the OK handler below.
        if (recordItem.getRecordId()==-1) {
            mUpdFlg = false;
            recordItem.insertRecord(AppState.mainDb);
        } else {
            mUpdFlg = true;
            recordItem.updateRecord(AppState.mainDb);
        }
        // A nonzero offset means a reminder was chosen. For a fixed offset the time is meal time
        // plus offset on the clock, e.g. 23:00 plus 120 minutes gives 01:00. For -1 the picked
        // time is used unchanged. The time goes to AppState and the meal reminder is rescheduled.
        if (timeOffsetMinutes != 0) {
            if (timeOffsetMinutes != -1) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, recordItem.getMeasHour());
                calendar.set(Calendar.MINUTE, recordItem.getMeasMinute());
                calendar.add(Calendar.MINUTE, timeOffsetMinutes);
                pickedHour = calendar.get(Calendar.HOUR_OF_DAY);
                pickedMinute = calendar.get(Calendar.MINUTE);
            }
            AppState.reminderHour = pickedHour;
            AppState.reminderMinute = pickedMinute;
            AppState.setAlarmTime(AppState.reminderHour, AppState.reminderMinute);
            new AlarmScheduler().refreshMealReminder(this);
        }
        // Not cancelable, so the user must press OK and the follow-up below runs every time.
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(dialogTitle);
        alertBuilder.setMessage(dialogMessage );
        alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After an update the daily graph is flagged for refresh and the screen closes.
                // After an insert the form is cleared and its baselines reset so another meal can
                // be entered. Extended builds close after that reset too.
                if (mUpdFlg) {
                    // データを変更した場合のフラグ処理（共通処理）
                    markDailyGraphRefresh();
                    finish();
                    System.gc();
                    return;
                }
                commentEdit.setText("");    //コメント
                calorieEdit.setText("");    //熱量(カロリー)
                carbEdit.setText("");       //炭水化物
                proteinEdit.setText("");    //たん白質
                lipidEdit.setText("");      //脂質
                fiberEdit.setText("");      //食物繊維
                saltEdit.setText("");       //食塩
                if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
                    extCarbEdit.setText("");        //糖質
                    extSugarEdit.setText("");       //糖類
                    extVitaminAEdit.setText("");    //ビタミンA
                    extVitaminDEdit.setText("");    //ビタミンD
                    extVitaminEEdit.setText("");    //ビタミンE
                    extVitaminB1Edit.setText("");   //ビタミンB1
                    extVitaminB2Edit.setText("");   //ビタミンB2
                    extVitaminB6Edit.setText("");   //ビタミンB6
                    extVitaminB12Edit.setText("");  //ビタミンB12
                    extVitaminCEdit.setText("");    //ビタミンC
                    extPotassiumEdit.setText("");   //カリウム
                    extCalciumEdit.setText("");     //カルシウム
                    extMagnesiumEdit.setText("");   //マグネシウム
                    extIronEdit.setText("");        //鉄
                }
                mealItemAdapter.clearItems();
                emptyView.setVisibility(View.VISIBLE);
                AppState.takePicMealData = null;
                if (recipeMode) {
                    timingSpinner.setSelection(0, true);
                }
                timeSpinner.setSelection(0, true);
                deleteLocalImageIfSet(); // 画像の削除
                photoContainer.setVisibility(View.GONE); //画像の表示・非表示
                // The baselines are re-read from the now-blank fields, so updateEditedFlag sees no
                // change until the user types again. savedYear to savedMinute record the current
                // date and time for the empty-entry check.
                dateFormat = formatDateTimeKey();
                memo = commentEdit.getText().toString();
                savedCalories = IntUtils.parseIntOrDefault(calorieEdit.getText().toString(), -1);
                savedCarbs = NumberUtils.parseDoubleOrDefault(carbEdit.getText().toString(), -1.0);
                savedProtein = NumberUtils.parseDoubleOrDefault(proteinEdit.getText().toString(), -1.0);
                savedLipid = NumberUtils.parseDoubleOrDefault(lipidEdit.getText().toString(), -1.0);
                savedFiber = NumberUtils.parseDoubleOrDefault(fiberEdit.getText().toString(), -1.0);
                savedSalt = NumberUtils.parseDoubleOrDefault(saltEdit.getText().toString(), -1.0);
                if (AppState.takePicMealData == null) {
                    savedPhoto = null;
                } else {
                    savedPhoto = AppState.takePicMealData.clone();
                }
                savedMealType = 1;  //食事種類
                measurementId = -1; //食事レコードID
                timeOption = 0; //時刻コンボボックスの選択肢序数
                timeOffsetMinutes = 0;
                pickedHour = -1;        //選択された時刻（時）
                pickedMinute = -1;      //選択された時刻（分）
                savedYear = year;   //食事日
                savedMonth = month; //食事日
                savedDay = day;     //食事日
                savedHour = hour;     //食事時刻
                savedMinute = minute; //食事時刻
                // mealType goes back to 1, and refreshMealTypeButton redraws the button and the
                // type-dependent sections to match.
                mealType = 1;       //食事種類
                entryUntouched = true;
                recipeId = "";
                Log.i("MealInput", "alertDialogBuilder.setPositiveButton");
                refreshMealTypeButton();
                // RESULT_OK tells the caller that a meal was registered, even while the screen
                // stays open for another entry.
                setResult(Activity.RESULT_OK);
                if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
                    finish();
                }
            }
        });
        alertBuilder.show();
        // Raises the flag through BaseActivity.setDoukiFlg once the database write has been made.
        BaseActivity.setDoukiFlg(true);
    }

    // 食べた画像のサイズ
    private void computeScaledImageSize(int width, int height) {
        // The image may take at most ASPECT_RATIO of the display width. Narrower images keep their
        // size; wider ones are scaled with their proportions kept, using integer division.
        // Example: a 1080 display allows 756, so 1000 by 750 becomes 756 by 567, while 600 by 400
        // stays unchanged.
        int maxWidth = (int) (getDisplayWidth() * ASPECT_RATIO);
        if (maxWidth > width) {
            imageSize[0] = width;
            imageSize[1] = height;
            return;
        }
        imageSize[0] = maxWidth;
        imageSize[1] = maxWidth * height / width;
    }
    // uri → pathの変換(共通処理)
    private final String uriToPath(Uri uri) {
        // Delegates to UriPathResolver; the gallery branch of onActivityResult treats a null or
        // empty result as having no direct file path.
        return UriPathResolver.resolvePath(this, uri);
    }
    // タイトルバーのボタンをタップ
    @Override
    public void Menu_Click(View v) {
        // Refreshes EditGmnMode first so the superclass menu handling reads an up-to-date value.
        updateEditedFlag();
        super.Menu_Click(v);
    }
    //編集テキストの修正チェック処理
    private void updateEditedFlag() {
        // Reads each field the same way the baselines were taken, with -1 for an unreadable
        // number, so an untouched blank field equals its blank baseline. Doubles are compared
        // through NumberUtils.equalsRounded rather than exactly.
        String currentDateTime = formatDateTimeKey();
        String currentComment = commentEdit.getText().toString();
        int currentCalories = IntUtils.parseIntOrDefault(calorieEdit.getText().toString(), -1);
        Double currentCarbs = NumberUtils.parseDoubleOrDefault(carbEdit.getText().toString(), -1.0);
        Double currentProtein = NumberUtils.parseDoubleOrDefault(proteinEdit.getText().toString(), -1.0);
        Double currentLipid = NumberUtils.parseDoubleOrDefault(lipidEdit.getText().toString(), -1.0);
        Double currentFiber = NumberUtils.parseDoubleOrDefault(fiberEdit.getText().toString(), -1.0);
        Double currentSalt = NumberUtils.parseDoubleOrDefault(saltEdit.getText().toString(), -1.0);
        // For a new entry the date and time take no part in the comparison; the photo, numbers,
        // comment and meal type decide the result.
        if (measurementId < 0) {
            if (Arrays.equals(savedPhoto, AppState.takePicMealData) && savedCalories == currentCalories && NumberUtils.equalsRounded(savedCarbs,currentCarbs) && NumberUtils.equalsRounded(savedProtein,currentProtein) && NumberUtils.equalsRounded(savedLipid, currentLipid) && NumberUtils.equalsRounded(savedFiber, currentFiber) && NumberUtils.equalsRounded(savedSalt, currentSalt) && memo.equals(currentComment) && savedMealType == mealType && recipeId == "") {
                EditGmnMode = false;
                return;
            } else {
                EditGmnMode = true;
                return;
            }
        }
        // For an existing record the formatted date-time key is compared too, so moving the meal
        // to another day or time marks the form as edited.
        if (Arrays.equals(savedPhoto,AppState.takePicMealData) && savedCalories == currentCalories && NumberUtils.equalsRounded(savedCarbs,currentCarbs) && NumberUtils.equalsRounded(savedProtein,currentProtein) && NumberUtils.equalsRounded(savedLipid, currentLipid) && NumberUtils.equalsRounded(savedFiber, currentFiber) && NumberUtils.equalsRounded(savedSalt, currentSalt) && memo.equals(currentComment) && dateFormat.equals(currentDateTime) && savedMealType == mealType) {
            EditGmnMode = false;
        } else {
            EditGmnMode = true;
        }
    }
    //食べた画像の削除
    private void deleteLocalImageIfSet() {
        // localImagePath must not be null here; onCreate sets it to an empty string before
        // CreateInit runs, so the check starts from a non-null value.
        if (!localImagePath.equals("")) {
            deleteTempImageFile();
        }
    }
    // 一時保存した画像ファイルの削除
    private void deleteTempImageFile() {
        // Only the temporary file in the app-named folder under the external files directory is
        // deleted; a path to a gallery file is just forgotten. If the temporary file is already
        // gone the method returns before clearing the path, and an exception leaves the path as it
        // was.
        try {
            String dirPath = getExternalFilesDir(null).getPath() + "/" + AppConstants.getAppName();
            if (localImagePath.equals(dirPath + "/" + localImageName)) {
                File file = new File(dirPath, localImageName);
                if (!file.exists()) {
                    return;
                }
                AppState.deleteImageFile(file);
            }
            localImagePath = "";
        } catch (Exception ignored) {
        }
    }
    //キーボードを隠す
    private void hideKeyboard(View view) {
        try {
            // Hides the keyboard for the focused view and keeps it hidden for this window. With
            // nothing focused getCurrentFocus returns null and the catch absorbs the failure.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ignored) {
        }
    }
    /**
     * Redraws the photo area; lifecycle callbacks, focus changes and every photo action call it.
     * With photo bytes and a type other than 7 it decodes them scaled to the display width, sizes
     * the view, and writes the decoded bitmap to the temporary file, which also points
     * localImagePath at it. The text argument only reaches the log, and any exception is logged
     * and ignored.
     */
    private void updatePhotoView(String text) {
        try {
            Log.i("PictureResize", text + " " + AppState.takePicMealData);
            // The container first follows whether an image path exists. When photo bytes are
            // present and the type is not 7 it is made visible again below.
            if (localImagePath.length() == 0) {
                photoContainer.setVisibility(View.GONE);
            } else {
                if (mealType != 7) {
                    photoContainer.setVisibility(View.VISIBLE);
                } else {
                    photoContainer.setVisibility(View.GONE);
                }
            }
            if (AppState.takePicMealData == null) {
                photoView.setVisibility(View.GONE);
                photoEditButton.setEnabled(false);
            } else {
                if (mealType != 7) {
                    photoView.setVisibility(View.VISIBLE);
                    BitmapLoader bitmapLoader = new BitmapLoader(Bitmap.Config.ARGB_8888);
                    Bitmap decodeScaledBytes = bitmapLoader.decodeScaledBytes(AppState.takePicMealData, display.getWidth());
                    photoView.setImageBitmap(decodeScaledBytes);
                    computeScaledImageSize(decodeScaledBytes.getWidth(), decodeScaledBytes.getHeight());
                    // The margins are 5 units times the display density, so they keep the same
                    // physical size on any screen.
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize[0], imageSize[1], 17.0f);
                    imageParams.setMargins(0, (int) (getMetrics().density * 5.0f), (int) (getMetrics().density * 5.0f), 0);
                    photoView.setLayoutParams(imageParams);
                    photoEditButton.setEnabled(true);
                    // Zeroing the steps before saving the bitmap means the temporary file now
                    // holds the rotated image, and the next rotation starts from it.
                    rotationSteps = 0;
                    saveBitmapLocally(decodeScaledBytes);
                    photoContainer.setVisibility(View.VISIBLE);
                } else {
                    photoView.setVisibility(View.GONE);
                    photoEditButton.setEnabled(false);
                }
            }
            // The size label takes the byte count in kilobytes by integer division, e.g. 153600
            // bytes gives 150 KB.
            if (AppState.takePicMealData == null) {
                photoSizeText.setVisibility(View.GONE);
            } else {
                photoSizeText.setVisibility(View.GONE);
                photoSizeText.setText(AppState.takePicMealData.length / 1024 + " KB");
            }
            // The advice button appears only in staging builds with PrefDisplayMode off and meal
            // type 6.
            if (AppState.isStagingBuild() && !prefs.getBoolean("PrefDisplayMode", true) && mealType == 6) {
                adviceButton.setVisibility(View.VISIBLE);
            } else {
                adviceButton.setVisibility(View.GONE);
            }
        } catch (Exception exec) {
            Log.i("PictureResize", exec.getMessage());
            exec.getMessage();
        }
    }
    // カメラ起動
    private void startCameraCapture() {
        // Clears the capture flag, then picks the camera screen. Below API 24 the
        // PrefMealCameraMode2 preference, 1 by default, selects TakePicMeal2, and any other value
        // TakePicMeal; from API 24 TakePicMeal2 is used. The result comes back under
        // REQUEST_TAKE_PIC.
        Intent intent;
        AppState.setCaptureFlag(false);
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < 24) {
            if (prefs.getInt("PrefMealCameraMode2", 1) == 1) {
                intent = new Intent(this, TakePicMeal2.class);
            } else {
                intent = new Intent(this, TakePicMeal.class);
            }
        } else if (sdk >= 24) {
            intent = new Intent(this, TakePicMeal2.class);
        } else {
            intent = null;
        }
        if (intent != null) {
            startActivityForResult(intent, REQUEST_TAKE_PIC);
        }
    }
    /**
     * Starts the camera only when write-storage permission is already granted. The last argument,
     * 101, is the code that onRequestPermissionsResult routes back here after a grant.
     */
    private void requestStoragePermission() {
        try {
            if (AppState.isGranted(AppState.checkPermissionWithCode(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1, 101))) {
                startCameraCapture();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
    /**
     * Runs the checks in a fixed order before the camera: connect the AppState connector if
     * needed, then require a network, a license, at least one camera and a connected connector.
     * Each failure shows its own dialog and stops; only when all pass does the storage permission
     * step follow.
     */
    private void checkCameraPermission() {
        try {
            if (!AppState.connector.isConnected()) {
                AppState.connector.connect();
            }
            if (!AppState.isNetworkConnected(this)) {
                alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(getResources().getString(StringIds.usageErrorTitle));
                alertBuilder.setMessage(getResources().getString(StringIds.usageErrorMessage));
                alertBuilder.setPositiveButton("OK", null);
                alertBuilder.show();
                return;
            }
            if (!AppState.licensed) {
                alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(getResources().getString(StringIds.measurementErrorTitle));
                alertBuilder.setMessage(getResources().getString(StringIds.measurementErrorMessage));
                alertBuilder.setPositiveButton("OK", null);
                alertBuilder.show();
                return;
            }
            //カメラが端末に存在しているかを確認
            if (AppState.getCameraCount() == 0) {
                alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(getResources().getString(StringIds.noCameraTitle));
                alertBuilder.setMessage(getResources().getString(StringIds.noCameraMessage));
                alertBuilder.setPositiveButton("OK", null);
                alertBuilder.show();
                return;
            }
            if (!AppState.connector.isConnected()) {
                alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(getResources().getString(StringIds.apiAuthErrorTitle));
                alertBuilder.setMessage(getResources().getString(StringIds.apiAuthErrorMessage));
                alertBuilder.setPositiveButton("OK", null);
                alertBuilder.show();
                return;
            }
            requestStoragePermission();
        } catch (Exception exec) {
            exec.getMessage();
        }
    }

    // カメラ起動ボタン
    public void BtnTakePic_Click(View view) {
        // AppState.checkCameraPermission returns a state; only 1 or 2 lead on to the checks, and
        // any other value does nothing here.
        try {
            int launchState = AppState.checkCameraPermission(this);
            if (launchState == 1 || launchState == 2) {
                checkCameraPermission();
            }
        } catch (Exception exec) {
            exec.getMessage();
        }
    }
    // 過去の写真を選択
    public void BtnPastPic_Click(View view) {
        // The past-photo button stays disabled while the list is open, so a second launch cannot
        // start; onActivityResult enables it again whatever the result.
        AppState.photoListMode = 1;
        startActivityForResult(new Intent(this, MealPhotoList2.class), REQUEST_PAST_PIC);
        galleryButton.setEnabled(false);
    }
    // ギャラリー起動ボタン
    public void BtnGetGallery_Click(View view) {
        // Asks for READ_MEDIA_IMAGES on Android 13 and later and READ_EXTERNAL_STORAGE before
        // that. If already granted the picker opens at once; otherwise the answer arrives in
        // onRequestPermissionsResult, where code 120 opens it.
        if (AppState.isGranted(AppState.checkPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE, 3))) {
            openGalleryPicker();
        }
    }
    //ギャラリーピッカー起動(共通処理)
    public void openGalleryPicker() {
        try {
            // commit writes PrefAlbumMailDisp synchronously before the picker starts. ACTION_PICK
            // with an image type lets the user choose one image, returned under
            // REQUEST_PICK_GALLERY.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("PrefAlbumMailDisp", true);
            edit.commit();
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, REQUEST_PICK_GALLERY);
        } catch (Exception exec) {
            exec.getMessage();
        }
    }
    // パーミッション要求の結果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each code resumes the step that asked: 100 restarts the camera checks, 120 opens the
        // gallery picker, and 101 retries the storage step that leads to the camera.
        try {
            // An empty array, from an interrupted request, does nothing. Denial returns without
            // retrying.
            if (100 == requestCode) {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        checkCameraPermission();
                    } else {
                        return;
                    }
                }
            }
            if (120 == requestCode) {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openGalleryPicker();
                    } else {
                        return;
                    }
                }
            }
            if (101 == requestCode) {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission();
                    } else {
                        return;
                    }
                }
            }
        } catch (Exception exec) {
            exec.getMessage();
        }
    }
    public void BtnCancel_Click(View view) {
        try {
            // Closes the screen only when the click came from the cancel button itself; a call
            // from any other view does nothing.
            if (view == cancelButton) {
                finish();
            }
        } catch (Exception ignored) {
        }
    }
    public void BtnDelPic_Click(View view) {
        // Clearing the shared bytes before deleting the temporary file lets updatePhotoView hide
        // the photo, since it checks both the bytes and the path.
        AppState.takePicMealData = null;
        deleteLocalImageIfSet();
        updatePhotoView("BtnDelPic_Click");
    }
    //登録ボタン
    public void BtnInput_Click(View view) {
        // Starts the save. A chosen reminder needs exact alarms on Android 12 and later and
        // enabled notifications on Android 13 and later; if either is missing the user is sent to,
        // or offered, the settings and nothing is saved. An unchanged empty entry is then
        // confirmed first, and any other entry goes straight to saveAfterTimeCheck.
        AlarmManager am;
        NotificationManager notiMgr;
        try {
            int sdk = Build.VERSION.SDK_INT;
            // timeOption 0 means no reminder, so the exact-alarm check is skipped; otherwise the
            // system screen for granting exact alarms to this package opens and the save stops
            // there.
            if (sdk >= 31) {
                am = (AlarmManager) getSystemService(ALARM_SERVICE);
                if (timeOption != 0 && !am.canScheduleExactAlarms()) {
                    String packageName = AppConstants.packageName;
                    Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + packageName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;
                }
            }
            // Notifications off with a reminder selected: a dialog offers the app's notification
            // settings, and the save stops whichever button is pressed.
            if (sdk >= 33) {
                notiMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (timeOption != 0 && !notiMgr.areNotificationsEnabled()) {
                    new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.notificationOffTitle)).setMessage(getResources().getString(StringIds.notificationOffMessage)).setPositiveButton(getResources().getString(StringIds.openSettings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                            startActivity(intent);
                        }
                    }).setNegativeButton(getResources().getString(StringIds.notNow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    return;
                }
            }
            //データをインプットボックスから取得
            String mealCarbo = carbEdit.getText().toString().trim();
            String mealCal = calorieEdit.getText().toString().trim();
            String mealProtein = proteinEdit.getText().toString().trim();
            String mealLipid = lipidEdit.getText().toString().trim();
            String mealFiber = fiberEdit.getText().toString().trim();
            String mealSalt = saltEdit.getText().toString().trim();
            String mealComment = commentEdit.getText().toString().trim();

            // Staging builds in carbohydrate-only mode leave protein, lipid, fiber and salt out of
            // the empty check.
            if (AppState.isStagingBuild() && AppState.isCarboOnly()) {
                mealProtein = "";
                mealLipid = "";
                mealFiber = "";
                mealSalt = "";
            }
            if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
                extCarbEdit.getText().toString().trim();
                extSugarEdit.getText().toString().trim();
                extVitaminAEdit.getText().toString().trim();
                extVitaminDEdit.getText().toString().trim();
                extVitaminEEdit.getText().toString().trim();
                extVitaminB1Edit.getText().toString().trim();
                extVitaminB2Edit.getText().toString().trim();
                extVitaminB6Edit.getText().toString().trim();
                extVitaminB12Edit.getText().toString().trim();
                extVitaminCEdit.getText().toString().trim();
                extPotassiumEdit.getText().toString().trim();
                extCalciumEdit.getText().toString().trim();
                extMagnesiumEdit.getText().toString().trim();
                extIronEdit.getText().toString().trim();
            }
            // The prompt appears only for a form reset after an earlier save, with every field and
            // the photo empty, no fixed-offset reminder, and the date and time unchanged since
            // that reset. Answering yes saves anyway; no leaves the form as it is.
            if (entryUntouched && mealCarbo.equals("") && mealCal.equals("") && mealProtein.equals("")
                    && mealLipid.equals("") && mealFiber.equals("") && mealSalt.equals("")
                    && mealComment.equals("") && AppState.takePicMealData == null) {
                if ((timeOffsetMinutes == 0 || timeOffsetMinutes == -1) && savedYear == year && savedMonth == month
                        && savedDay == day && savedHour == hour && savedMinute == minute) {
                    new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.emptyEntryTitle)).setMessage(getResources().getString(StringIds.emptyEntryMessage)).setPositiveButton(getResources().getString(StringIds.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveAfterTimeCheck();
                        }
                    }).setNegativeButton(getResources().getString(StringIds.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    return;
                }
            }
            saveAfterTimeCheck();
        } catch (Exception ignored) {
        }
    }
    // リマインダー時刻が過去でないかを確認してから保存
    private void saveAfterTimeCheck() {
        // Builds the moment the reminder would fire and, if it is already past, asks whether to
        // save without the reminder. Answering yes clears timeOffsetMinutes first, so
        // showSaveConfirmDialog schedules nothing. With no reminder it saves at once.
        try {
            Calendar calendar = Calendar.getInstance();
            if (timeOffsetMinutes != 0) {
                if (timeOffsetMinutes != -1) {
                    // Calendar months start at 0 while month here starts at 1, hence month - 1.
                    // Seconds are zeroed so the time is exact to the minute. A fixed offset counts
                    // from the meal time, e.g. a meal at 12:00 with 90 minutes fires at 13:30 that
                    // day.
                    calendar.set(year, month - 1, day);
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                    calendar.set(Calendar.MINUTE, minute);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.add(Calendar.MINUTE, timeOffsetMinutes);
                } else {
                    // A picked time lands on the meal day, or on the next day when it is not after
                    // the meal time, comparing hour*100+minute. A meal at 20:30 (2030) with 07:15
                    // picked (715) gives 07:15 the next day; 12:00 picked after an 08:00 meal
                    // stays on the same day.
                    calendar.set(year, month - 1, day);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    if (hour * 100 + minute >= pickedHour * 100 + pickedMinute) {
                        calendar.add(Calendar.DATE, 1);
                    }
                    calendar.set(Calendar.HOUR_OF_DAY, pickedHour);
                    calendar.set(Calendar.MINUTE, pickedMinute);
                }
                // Compared with the current instant; a reminder time already past brings up the
                // question instead of a silent save.
                if (Calendar.getInstance().after(calendar)) {
                    new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.pastTimeTitle)).setMessage(getResources().getString(StringIds.pastTimeMessage)).setPositiveButton(getResources().getString(StringIds.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            timeOffsetMinutes = 0;
                            saveMealRecord();
                        }
                    }).setNegativeButton(getResources().getString(StringIds.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    return;
                }
            }
            saveMealRecord();
        } catch (Exception e) {
            e.getMessage();
        }
    }
    //食事データ保存
    private void saveMealRecord() {
        // Copies the form into a new MealRecord and hands it to showSaveConfirmDialog. An
        // exception anywhere is swallowed, and then nothing is saved and no dialog appears.
        try {
            // Meal type 7 is stored without photo, nutrients, food list or reminder; the fields
            // are blanked here before they are copied below.
            if (mealType == 7) {
                AppState.takePicMealData = null;

                calorieEdit.setText("");
                carbEdit.setText("");
                proteinEdit.setText("");
                lipidEdit.setText("");
                fiberEdit.setText("");
                saltEdit.setText("");

                if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
                    extCarbEdit.setText("");
                    extSugarEdit.setText("");
                    extVitaminAEdit.setText("");
                    extVitaminDEdit.setText("");
                    extVitaminEEdit.setText("");
                    extVitaminB1Edit.setText("");
                    extVitaminB2Edit.setText("");
                    extVitaminB6Edit.setText("");
                    extVitaminB12Edit.setText("");
                    extVitaminCEdit.setText("");
                    extPotassiumEdit.setText("");
                    extCalciumEdit.setText("");
                    extMagnesiumEdit.setText("");
                    extIronEdit.setText("");
                }
                mealItemAdapter.clearItems();
                emptyView.setVisibility(View.VISIBLE);
                timeOffsetMinutes = 0;
            }
            // A new entry gets id -1 so showSaveConfirmDialog inserts it, with level, clear flag
            // and status at 0 and both sync times set to the current timestamp.
            if (measurementId < 0) {
                recordItem = new MealRecord();
                recordItem.setRecordId(-1);
                recordItem.setYear(year);
                recordItem.setMonth(month);
                recordItem.setDay(day);
                recordItem.setMeasHour(hour);
                recordItem.setMeasMinute(minute);
                recordItem.setCarbo(carbEdit.getText().toString().trim());
                recordItem.setCalorie(calorieEdit.getText().toString().trim());
                recordItem.setProteins(proteinEdit.getText().toString().trim());
                recordItem.setLipid(lipidEdit.getText().toString().trim());
                recordItem.setFiber(fiberEdit.getText().toString().trim());
                recordItem.setSaltAmount(saltEdit.getText().toString().trim());
                if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
                    recordItem.setCarbo(extCarbEdit.getText().toString().trim());
                    recordItem.setSugar(extSugarEdit.getText().toString().trim());
                    recordItem.setVitaminA(extVitaminAEdit.getText().toString().trim());
                    recordItem.setVitaminD(extVitaminDEdit.getText().toString().trim());
                    recordItem.setVitaminE(extVitaminEEdit.getText().toString().trim());
                    recordItem.setVitaminB1(extVitaminB1Edit.getText().toString().trim());
                    recordItem.setVitaminB2(extVitaminB2Edit.getText().toString().trim());
                    recordItem.setVitaminB6(extVitaminB6Edit.getText().toString().trim());
                    recordItem.setVitaminB12(extVitaminB12Edit.getText().toString().trim());
                    recordItem.setVitaminC(extVitaminCEdit.getText().toString().trim());
                    recordItem.setPotassium(extPotassiumEdit.getText().toString().trim());
                    recordItem.setCalcium(extCalciumEdit.getText().toString().trim());
                    recordItem.setMagnesium(extMagnesiumEdit.getText().toString().trim());
                    recordItem.setIron(extIronEdit.getText().toString().trim());
                }
                recordItem.setPicData(AppState.takePicMealData);
                // Names of the listed foods are added to the comment, after a line break when the
                // user also typed one, so the stored comment records what was in the list.
                String comment = commentEdit.getText().toString();
                if (mealItemAdapter != null) {
                    if ((mealItemAdapter.getItemCount() > 0)) {
                        if (comment.isEmpty()) {
                            comment = mealItemAdapter.joinMenuNames();
                        } else {
                            comment += "\n" + mealItemAdapter.joinMenuNames();
                        }
                    }
                }
                recordItem.setComment(comment);
                recordItem.setMeasKind(measTimingType);
                // 計測機器ID
                recordItem.setDeviceId(0);
                recordItem.setMealType(mealType);
                recordItem.setLevel(0);
                recordItem.setClearFlg(0);
                recordItem.setStatus(0);
                recordItem.setSyncEntDatetime(AppState.currentTimestamp());
                recordItem.setSyncKeyDatetime(AppState.currentTimestamp());
            } else {
                // An edit keeps measurementId so the row is updated. Level, clear flag and the
                // sync key time come from the stored row when it loads, status is reset to 0 and
                // the entry time renewed; if it does not load, these keep what a fresh MealRecord
                // holds.
                recordItem = new MealRecord();
                recordItem.setRecordId(measurementId);
                recordItem.setYear(year);
                recordItem.setMonth(month);
                recordItem.setDay(day);
                recordItem.setMeasHour(hour);
                recordItem.setMeasMinute(minute);
                recordItem.setCarbo(carbEdit.getText().toString().trim());
                recordItem.setCalorie(calorieEdit.getText().toString().trim());
                recordItem.setProteins(proteinEdit.getText().toString().trim());
                recordItem.setLipid(lipidEdit.getText().toString().trim());
                recordItem.setFiber(fiberEdit.getText().toString().trim());
                recordItem.setSaltAmount(saltEdit.getText().toString().trim());
                if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
                    recordItem.setCarbo(extCarbEdit.getText().toString().trim());
                    recordItem.setSugar(extSugarEdit.getText().toString().trim());
                    recordItem.setVitaminA(extVitaminAEdit.getText().toString().trim());
                    recordItem.setVitaminD(extVitaminDEdit.getText().toString().trim());
                    recordItem.setVitaminE(extVitaminEEdit.getText().toString().trim());
                    recordItem.setVitaminB1(extVitaminB1Edit.getText().toString().trim());
                    recordItem.setVitaminB2(extVitaminB2Edit.getText().toString().trim());
                    recordItem.setVitaminB6(extVitaminB6Edit.getText().toString().trim());
                    recordItem.setVitaminB12(extVitaminB12Edit.getText().toString().trim());
                    recordItem.setVitaminC(extVitaminCEdit.getText().toString().trim());
                    recordItem.setPotassium(extPotassiumEdit.getText().toString().trim());
                    recordItem.setCalcium(extCalciumEdit.getText().toString().trim());
                    recordItem.setMagnesium(extMagnesiumEdit.getText().toString().trim());
                    recordItem.setIron(extIronEdit.getText().toString().trim());
                }
                recordItem.setPicData(AppState.takePicMealData);
                String comment = commentEdit.getText().toString();
                if (mealItemAdapter != null) {
                    if ((mealItemAdapter.getItemCount() > 0)) {
                        if (comment.isEmpty()) {
                            comment = mealItemAdapter.joinMenuNames();
                        } else {
                            comment += "\n" + mealItemAdapter.joinMenuNames();
                        }
                    }
                }
                recordItem.setComment(comment);
                recordItem.setMeasKind(measTimingType);
                recordItem.setDeviceId(0);
                recordItem.setMealType(mealType);
                MealRecord existingRecord = new MealRecord();
                existingRecord.setRecordId(measurementId);
                if (existingRecord.loadById()) {
                    recordItem.setLevel(existingRecord.getLevel());
                    recordItem.setClearFlg(existingRecord.getClearFlg());
                    recordItem.setStatus(0);
                    recordItem.setSyncEntDatetime(AppState.currentTimestamp());
                    recordItem.setSyncKeyDatetime(existingRecord.getSyncKeyDatetime());
                }
            }
            // recipeId is set after the branch, so both new and edited records carry it.
            recordItem.setRecipeId(recipeId);
            // With PrefGallerySaveFlg on and a photo present, the JPEG bytes are also copied to
            // the shared image collection under a name built from the current time in the pattern
            // yyyyMMddHHmmss.jpg.
            if (prefs.getBoolean("PrefGallerySaveFlg", false) && AppState.takePicMealData != null) {
                Calendar calendar2 = Calendar.getInstance();
                savePhotoToGallery(new SimpleDateFormat("yyyyMMddHHmmss").format(calendar2.getTime()) + ".jpg", AppState.takePicMealData);
            }
            showSaveConfirmDialog();

        } catch (Exception ignored) {
        }
    }
    /**
     * Inserts a JPEG entry into the device's image collection and writes the bytes into it. The
     * folder name comes from the first build check that matches. From Android 10 the entry goes
     * under Pictures in that folder through RELATIVE_PATH; earlier versions insert into the
     * external volume without it.
     */
    private void savePhotoToGallery(String fileName, byte[] data) {
        OutputStream fos = null;

        try {
            // 保存先フォルダ
            String folder;
            if (ConnectivityChecker.isEnabled()) {
                folder = "WeCheck";
            } else if (PackageChecker.isTrustedBuild()) {
                folder = "TaraTsek";
            } else if (ActivityChecker.isEnabled()) {
                folder = "eSMBP";
            } else if (AppVariantChecker.isOfficialBuild()) {
                folder = "SmartOneHealth";
            } else if (FeatureFlags.isEnabled()) {
                folder = "SaluDi";
            } else {
                folder = "dalvaRen";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                // TITLE is left empty; DISPLAY_NAME carries the timestamp name and DATE_TAKEN the
                // current time.
                contentValues.put(MediaStore.MediaColumns.TITLE, "");
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folder);
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = resolver.openOutputStream(imageUri);
            } else {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.TITLE, "");
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                Uri imageCollection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                Uri imageUri = resolver.insert(imageCollection, contentValues);
                fos = resolver.openOutputStream(imageUri);
            }
            // The write has its own try so a failure is only printed; the stream is closed in
            // finally in every case where it was opened.
            try {
                fos.write(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 合計値を入力欄へ戻す
    private Unit fillEditsFromTotals() {
        // Callback from mealItemAdapter that puts the base totals back into the fields without any
        // list sums and shows the empty-list label. A total of zero becomes an empty field rather
        // than 0.
        String empty = "";
        emptyView.setVisibility(View.VISIBLE);
        if ((calorieTotal == 0)) {
            calorieEdit.setText(empty);
        } else {
            calorieEdit.setText(String.valueOf(calorieTotal));
        }
        if ((carbTotal == 0.0)) {
            carbEdit.setText(empty);
        } else {
            carbEdit.setText(String.valueOf(carbTotal));
        }
        if ((proteinTotal == 0.0)) {
            proteinEdit.setText(empty);
        } else {
            proteinEdit.setText(String.valueOf(proteinTotal));
        }
        if ((lipidTotal == 0.0)) {
            lipidEdit.setText(empty);
        } else {
            lipidEdit.setText(String.valueOf(lipidTotal));
        }
        if ((fiberTotal == 0.0)) {
            fiberEdit.setText(empty);
        } else {
            fiberEdit.setText(String.valueOf(fiberTotal));
        }
        if ((saltTotal == 0.0)) {
            saltEdit.setText(empty);
        } else {
            saltEdit.setText(String.valueOf(saltTotal));
        }
        if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
            if ((extCarbTotal == 0.0)) {
                extCarbEdit.setText(empty);
            } else {
                extCarbEdit.setText(String.valueOf(extCarbTotal));
            }
            if ((extSugarTotal == 0.0)) {
                extSugarEdit.setText(empty);
            } else {
                extSugarEdit.setText(String.valueOf(extSugarTotal));
            }
            if ((extVitaminATotal == 0.0)) {
                extVitaminAEdit.setText(empty);
            } else {
                extVitaminAEdit.setText(String.valueOf(extVitaminATotal));
            }
            if ((extVitaminDTotal == 0.0)) {
                extVitaminDEdit.setText(empty);
            } else {
                extVitaminDEdit.setText(String.valueOf(extVitaminDTotal));
            }
            if ((extVitaminETotal == 0.0)) {
                extVitaminEEdit.setText(empty);
            } else {
                extVitaminEEdit.setText(String.valueOf(extVitaminETotal));
            }
            if ((extVitaminB1Total == 0.0)) {
                extVitaminB1Edit.setText(empty);
            } else {
                extVitaminB1Edit.setText(String.valueOf(extVitaminB1Total));
            }
            if ((extVitaminB2Total == 0.0)) {
                extVitaminB2Edit.setText(empty);
            } else {
                extVitaminB2Edit.setText(String.valueOf(extVitaminB2Total));
            }
            if ((extVitaminB6Total == 0.0)) {
                extVitaminB6Edit.setText(empty);
            } else {
                extVitaminB6Edit.setText(String.valueOf(extVitaminB6Total));
            }
            if ((extVitaminB12Total == 0.0)) {
                extVitaminB12Edit.setText(empty);
            } else {
                extVitaminB12Edit.setText(String.valueOf(extVitaminB12Total));
            }
            if ((extVitaminCTotal == 0.0)) {
                extVitaminCEdit.setText(empty);
            } else {
                extVitaminCEdit.setText(String.valueOf(extVitaminCTotal));
            }
            if ((extPotassiumTotal == 0.0)) {
                extPotassiumEdit.setText(empty);
            } else {
                extPotassiumEdit.setText(String.valueOf(extPotassiumTotal));
            }
            if ((extCalciumTotal == 0.0)) {
                extCalciumEdit.setText(empty);
            } else {
                extCalciumEdit.setText(String.valueOf(extCalciumTotal));
            }
            if ((extMagnesiumTotal == 0.0)) {
                extMagnesiumEdit.setText(empty);
            } else {
                extMagnesiumEdit.setText(String.valueOf(extMagnesiumTotal));
            }
            if ((extIronTotal == 0.0)) {
                extIronEdit.setText(empty);
            } else {
                extIronEdit.setText(String.valueOf(extIronTotal));
            }
        }
        return null;
    }
    //食品リストの合計値を入力欄へ反映
    private Unit writeTotalsToEdits() {
        // Callback from mealItemAdapter that shows base total plus list sum in each field. Main
        // nutrients use String.format with one decimal, salt two. Extended ones use DecimalFormat
        // patterns that drop trailing zeros, e.g. 3.0 prints as 3.0 with %.1f but as 3 with #.#.
        // No upper cap is applied here.
        DecimalFormat decimalFormat1 = new DecimalFormat("#.#");  //数値表示の小数点書式
        DecimalFormat decimalFormat2 = new DecimalFormat("#.##"); //数値表示の小数点書式
        calorieEdit.setText(String.valueOf(calorieTotal + mealItemAdapter.sumMenuIds()));
        carbEdit.setText(String.format("%.1f", Double.valueOf(carbTotal + mealItemAdapter.sumEnergy())));
        proteinEdit.setText(String.format("%.1f", Double.valueOf(proteinTotal + mealItemAdapter.sumProtein())));
        lipidEdit.setText(String.format("%.1f", Double.valueOf(lipidTotal + mealItemAdapter.sumFat())));
        fiberEdit.setText(String.format("%.1f", Double.valueOf(fiberTotal + mealItemAdapter.sumCarbohydrate())));
        saltEdit.setText(String.format("%.2f", Double.valueOf(saltTotal + mealItemAdapter.sumSodium())));
        if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
            extCarbEdit.setText(decimalFormat2.format(extCarbTotal + mealItemAdapter.sumFiber()));
            extSugarEdit.setText(decimalFormat2.format(extSugarTotal + mealItemAdapter.sumSalt()));
            extVitaminAEdit.setText(decimalFormat1.format(extVitaminATotal + mealItemAdapter.sumCalcium()));
            extVitaminDEdit.setText(decimalFormat1.format(extVitaminDTotal + mealItemAdapter.sumIron()));
            extVitaminEEdit.setText(decimalFormat2.format(extVitaminETotal + mealItemAdapter.sumVitaminC()));
            extVitaminB1Edit.setText(decimalFormat2.format(extVitaminB1Total + mealItemAdapter.sumVitaminA()));
            extVitaminB2Edit.setText(decimalFormat2.format(extVitaminB2Total + mealItemAdapter.sumPotassium()));
            extVitaminB6Edit.setText(decimalFormat2.format(extVitaminB6Total + mealItemAdapter.sumZinc()));
            extVitaminB12Edit.setText(decimalFormat1.format(extVitaminB12Total + mealItemAdapter.sumPhosphorus()));
            extVitaminCEdit.setText(decimalFormat2.format(extVitaminCTotal + mealItemAdapter.sumVitaminB()));
            extPotassiumEdit.setText(decimalFormat2.format(extPotassiumTotal + mealItemAdapter.sumCholesterol()));
            extCalciumEdit.setText(decimalFormat2.format(extCalciumTotal + mealItemAdapter.sumVitaminD()));
            extMagnesiumEdit.setText(decimalFormat2.format(extMagnesiumTotal + mealItemAdapter.sumIodine()));
            extIronEdit.setText(decimalFormat2.format(extIronTotal + mealItemAdapter.sumNiacin()));
        }
        return null;
    }
    //レシピ検索画面（規約未同意の場合は規約画面）を起動
    private void onOishiKenkoClick(View view) {
        // Sets AppState.fromOishiKenko, then opens the search screen when OishiKenkoKiyakuFlg is
        // stored as true, else the terms screen. Both report under REQUEST_OISHIKENKO, where
        // result 3 applies the chosen food.
        Intent intent;
        AppState.fromOishiKenko = true;
        if (prefs.getBoolean("OishiKenkoKiyakuFlg", false)) {
            intent = new Intent(this, SearchActivity.class);
        } else {
            intent = new Intent(this, KiyakuActivity.class);
        }
        startActivityForResult(intent, REQUEST_OISHIKENKO);
    }
    //補食選択画面からの戻り時に食品名をコメントへ追記
    private void appendFoodName(int resultCode) {
        // resultCode packs two 1-based indexes as medium * 1000 + small. Example: 2003 gives
        // medium 2 and small 3, so the text is the second medium name, a space and the third small
        // name; 2001 gives the second medium name alone, and 0 adds nothing. An index outside the
        // arrays throws, and the catch leaves the comment unchanged.
        try {
            String[] niaFoodMediumName = getResources().getStringArray(ArrayIds.foodMediumNames);
            String[] niaFoodSmallName = getResources().getStringArray(ArrayIds.foodSmallNames);
            String currentComment = commentEdit.getText().toString();
            String selectedFoodName;
            if (resultCode == 0) {
                selectedFoodName = "";
            } else {
                int mediumCategoryIndex = (resultCode / 1000);
                int smallFoodIndex = (resultCode % 1000);
                if (smallFoodIndex == 1) {
                    selectedFoodName = niaFoodMediumName[(mediumCategoryIndex - 1)];
                } else {
                    selectedFoodName = niaFoodMediumName[(mediumCategoryIndex - 1)] + " " + niaFoodSmallName[(smallFoodIndex - 1)];
                }
            }
            if (!selectedFoodName.equals("")) {
                if (currentComment.equals("")) {
                    commentEdit.setText(selectedFoodName);
                } else {
                    commentEdit.setText(currentComment + "," + selectedFoodName);
                }
            }
        } catch (Exception ignored) {
        }
    }
    //カロリー計算機ボタン押下時の動作
    private void openCalMealKeyInput(View view) {
        // Flags AppState for the key-input screen in mode 1 and starts it with request code 1;
        // onActivityResult applies the pending food when it returns result 3.
        Intent intent;
        AppState.fromCalMealKeyInput = true;
        AppState.keyInputMode = 1;
        intent = new Intent(this, CaloMealKeyInputActivity.class);
        startActivityForResult(intent, 1);
    }
    //選択された食品の成分を入力欄・食品リストへ反映
    private void applyPendingFoodData() {
        // Applies the food that a search or key-input screen left in AppState's pending fields.
        // When foodInputType equals OldUserID only the calorie and carbohydrate text are copied
        // into the fields, and the name may go into the comment. Otherwise every value is parsed,
        // the food is added to the list, and each field becomes base total plus list sum.
        double v;
        if (AppState.foodInputType == OldUserID) {
            calorieEdit.setText(AppState.pendingCalorie);
            carbEdit.setText(AppState.pendingCarbo);
            // The name goes into the comment only with PrefMealAddMemo on in staging builds that
            // are carbohydrate-only or have reminders disabled; it follows existing text after a
            // comma and space.
            if (prefs.getBoolean("PrefMealAddMemo", false) && (AppState.isStagingBuild()) && (AppState.isCarboOnly() || AppState.isReminderDisabled())) {
                if ((commentEdit.getText().toString().length() == 0)) {
                    commentEdit.setText(AppState.pendingFoodName);
                } else {
                    commentEdit.setText(commentEdit.getText().toString() + ", " + AppState.pendingFoodName);
                }
            }
        } else {
            int calorie;
            // An unreadable value is shown in its field as raw text and counts as zero for the
            // list entry.
            try {
                calorie = Integer.parseInt(AppState.pendingCalorie);
            } catch (Exception e) {
                calorieEdit.setText(AppState.pendingCalorie);
                calorie = 0;
            }
            float carbo;
            try {
                carbo = Float.parseFloat(AppState.pendingCarbo);
            } catch (Exception e2) {
                carbEdit.setText(AppState.pendingCarbo);
                carbo = 0.0f;
            }
            float protein;
            try {
                protein = Float.parseFloat(AppState.pendingProtein);
            } catch (Exception e3) {
                proteinEdit.setText(AppState.pendingProtein);
                protein = 0.0f;
            }
            float lipid;
            try {
                lipid = Float.parseFloat(AppState.pendingLipid);
            } catch (Exception e4) {
                lipidEdit.setText(AppState.pendingLipid);
                lipid = 0.0f;
            }
            float fiber;
            try {
                fiber = Float.parseFloat(AppState.pendingFiber);
            } catch (Exception e5) {
                fiberEdit.setText(AppState.pendingFiber);
                fiber = 0.0f;
            }
            float salt;
            try {
                salt = Float.parseFloat(AppState.pendingSalt);
            } catch (Exception e6) {
                saltEdit.setText(AppState.pendingSalt);
                salt = 0.0f;
            }
            float extCarbo;
            float sugar;
            float vitaminA;
            float vitaminD;
            float vitaminE;
            float vitaminB1;
            float vitaminB2;
            float vitaminB6;
            float vitaminB12;
            float vitaminC;
            float potassium;
            float calcium;
            float magnesium;
            float iron;
            // Builds without the extended set add zeros for those nutrients. The extended
            // carbohydrate is parsed from the same pending carbohydrate string as the main field.
            if (!AppVariantChecker.isOfficialBuild() && !FeatureFlags.isEnabled()) {
                extCarbo = 0.0f;
                sugar = 0.0f;
                vitaminA = 0.0f;
                vitaminD = 0.0f;
                vitaminE = 0.0f;
                vitaminB1 = 0.0f;
                vitaminB2 = 0.0f;
                vitaminB6 = 0.0f;
                vitaminB12 = 0.0f;
                vitaminC = 0.0f;
                potassium = 0.0f;
                calcium = 0.0f;
                magnesium = 0.0f;
                iron = 0.0f;
            } else {
                try {
                    extCarbo = Float.parseFloat(AppState.pendingCarbo);
                } catch (Exception e7) {
                    extCarbEdit.setText(AppState.pendingCarbo);
                    extCarbo = 0.0f;
                }
                try {
                    sugar = Float.parseFloat(AppState.pendingSugar);
                } catch (Exception e8) {
                    extSugarEdit.setText(AppState.pendingSugar);
                    sugar = 0.0f;
                }
                try {
                    vitaminA = Float.parseFloat(AppState.pendingVitaminA);
                } catch (Exception e9) {
                    extVitaminAEdit.setText(AppState.pendingVitaminA);
                    vitaminA = 0.0f;
                }
                try {
                    vitaminD = Float.parseFloat(AppState.pendingVitaminD);
                } catch (Exception e10) {
                    extVitaminDEdit.setText(AppState.pendingVitaminD);
                    vitaminD = 0.0f;
                }
                try {
                    vitaminE = Float.parseFloat(AppState.pendingVitaminE);
                } catch (Exception e11) {
                    extVitaminEEdit.setText(AppState.pendingVitaminE);
                    vitaminE = 0.0f;
                }
                try {
                    vitaminB1 = Float.parseFloat(AppState.pendingVitaminB1);
                } catch (Exception e12) {
                    extVitaminB1Edit.setText(AppState.pendingVitaminB1);
                    vitaminB1 = 0.0f;
                }
                try {
                    vitaminB2 = Float.parseFloat(AppState.pendingVitaminB2);
                } catch (Exception e13) {
                    extVitaminB2Edit.setText(AppState.pendingVitaminB2);
                    vitaminB2 = 0.0f;
                }
                try {
                    vitaminB6 = Float.parseFloat(AppState.pendingVitaminB6);
                } catch (Exception e14) {
                    extVitaminB6Edit.setText(AppState.pendingVitaminB6);
                    vitaminB6 = 0.0f;
                }
                try {
                    vitaminB12 = Float.parseFloat(AppState.pendingVitaminB12);
                } catch (Exception e15) {
                    extVitaminB12Edit.setText(AppState.pendingVitaminB12);
                    vitaminB12 = 0.0f;
                }
                try {
                    vitaminC = Float.parseFloat(AppState.pendingVitaminC);
                } catch (Exception e16) {
                    extVitaminCEdit.setText(AppState.pendingVitaminC);
                    vitaminC = 0.0f;
                }
                try {
                    potassium = Float.parseFloat(AppState.pendingPotassium);
                } catch (Exception e17) {
                    extPotassiumEdit.setText(AppState.pendingPotassium);
                    potassium = 0.0f;
                }
                try {
                    calcium = Float.parseFloat(AppState.pendingCalcium);
                } catch (Exception e18) {
                    extCalciumEdit.setText(AppState.pendingCalcium);
                    calcium = 0.0f;
                }
                try {
                    magnesium = Float.parseFloat(AppState.pendingMagnesium);
                } catch (Exception e19) {
                    extMagnesiumEdit.setText(AppState.pendingMagnesium);
                    magnesium = 0.0f;
                }
                try {
                    iron = Float.parseFloat(AppState.pendingIron);
                } catch (Exception e20) {
                    extIronEdit.setText(AppState.pendingIron);
                    iron = 0.0f;
                }
            }
            // The list now holds at least one item, so the empty label is hidden.
            mealItemAdapter.addItem(AppState.pendingFoodName, calorie, carbo, protein, lipid, fiber, salt, extCarbo, sugar, vitaminA, vitaminD, vitaminE, vitaminB1, vitaminB2, vitaminB6, vitaminB12, vitaminC, potassium, calcium, magnesium, iron);
            emptyView.setVisibility(View.GONE);
            // Each field is capped before display: calories at 9999, e.g. a base of 500 plus a
            // list sum of 9600 shows 9999; carbohydrate, protein, lipid and fiber at 9999.9; salt
            // and every extended value at 999.99.
            int calorieSum = calorieTotal + mealItemAdapter.sumMenuIds();
            if ((calorieSum > 9999)) {
                calorieSum = 9999;
            }
            calorieEdit.setText(String.valueOf(calorieSum));
            v = carbTotal + mealItemAdapter.sumEnergy();
            if ((v > 9999.9)) {
                v = 9999.9;
            }
            carbEdit.setText(String.format("%.1f", Double.valueOf(v)));
            v = proteinTotal + mealItemAdapter.sumProtein();
            if ((v > 9999.9)) {
                v = 9999.9;
            }
            proteinEdit.setText(String.format("%.1f", Double.valueOf(v)));
            v = lipidTotal + mealItemAdapter.sumFat();
            if ((v > 9999.9)) {
                v = 9999.9;
            }
            lipidEdit.setText(String.format("%.1f", Double.valueOf(v)));
            v = fiberTotal + mealItemAdapter.sumCarbohydrate();
            if ((v > 9999.9)) {
                v = 9999.9;
            }
            fiberEdit.setText(String.format("%.1f", Double.valueOf(v)));
            v = saltTotal + mealItemAdapter.sumSodium();
            if ((v > 999.99)) {
                v = 999.99;
            }
            saltEdit.setText(String.format("%.2f", Double.valueOf(v)));
            if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
                v = extCarbTotal + mealItemAdapter.sumFiber();
                if ((v > 999.99)) {
                    v = 999.99;
                }
                extCarbEdit.setText(String.format("%.1f", Double.valueOf(v)));
                v = extSugarTotal + mealItemAdapter.sumSalt();
                if ((v > 999.99)) {
                    v = 999.99;
                }
                extSugarEdit.setText(String.format("%.1f", Double.valueOf(v)));
                v = extVitaminATotal + mealItemAdapter.sumCalcium();
                if ((v > 999.99)) {
                    v = 999.99;
                }
                extVitaminAEdit.setText(String.format("%.0f", Double.valueOf(v)));
                v = extVitaminDTotal + mealItemAdapter.sumIron();
                if ((v > 999.99)) {
                    v = 999.99;
                }
                extVitaminDEdit.setText(String.format("%.1f", Double.valueOf(v)));
                v = extVitaminETotal + mealItemAdapter.sumVitaminC();
                if ((v > 999.99)) {
                    v = 999.99;
                }
                extVitaminEEdit.setText(String.format("%.1f", Double.valueOf(v)));
                v = extVitaminB1Total + mealItemAdapter.sumVitaminA();
                if ((v > 999.99)) {
                    v = 999.99;
                }
                extVitaminB1Edit.setText(String.format("%.2f", Double.valueOf(v)));
                v = extVitaminB2Total + mealItemAdapter.sumPotassium();
                if ((v > 999.99)) {
                    v = 999.99;
                }
                extVitaminB2Edit.setText(String.format("%.2f", Double.valueOf(v)));
                v = extVitaminB6Total + mealItemAdapter.sumZinc();
                if ((v > 999.99)) {
                    v = 999.99;
                }
                extVitaminB6Edit.setText(String.format("%.2f", Double.valueOf(v)));
                v = extVitaminB12Total + mealItemAdapter.sumPhosphorus();
                if ((v > 999.99)) {
                    v = 999.99;
                }
                extVitaminB12Edit.setText(String.format("%.1f", Double.valueOf(v)));
                v = extVitaminCTotal + mealItemAdapter.sumVitaminB();
                if ((v > 999.99)) {
                    v = 999.99;
                }
                extVitaminCEdit.setText(String.format("%.0f", Double.valueOf(v)));
                v = extPotassiumTotal + mealItemAdapter.sumCholesterol();
                if ((v > 999.99)) {
                    v = 999.99;
                }
                extPotassiumEdit.setText(String.format("%.0f", Double.valueOf(v)));
                v = extCalciumTotal + mealItemAdapter.sumVitaminD();
                if ((v > 999.99)) {
                    v = 999.99;
                }
                extCalciumEdit.setText(String.format("%.0f", Double.valueOf(v)));
                v = extMagnesiumTotal + mealItemAdapter.sumIodine();
                if ((v > 999.99)) {
                    v = 999.99;
                }
                extMagnesiumEdit.setText(String.format("%.0f", Double.valueOf(v)));
                v = extIronTotal + mealItemAdapter.sumNiacin();
                if ((v > 999.99)) {
                    v = 999.99;
                }
                extIronEdit.setText(String.format("%.1f", Double.valueOf(v)));
            }
        }
    }

    // 食事画像の圧縮・保存
    private void compressAndStorePhoto() {
        // Reads the image at localImagePath scaled to ImageSettings.maxImageSize and turned by
        // rotationSteps, compresses it to JPEG at ImageSettings.jpegQuality, and stores the bytes
        // as the meal photo. A failure leaves the previous bytes in place, and the view is redrawn
        // either way.
        BitmapLoader bitmapLoader = new BitmapLoader(Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            bitmapLoader.decodeScaledFile(localImagePath, ImageSettings.maxImageSize, rotationSteps).compress(Bitmap.CompressFormat.JPEG, ImageSettings.jpegQuality, byteArrayOutputStream);
            AppState.takePicMealData = byteArrayOutputStream.toByteArray().clone();
        } catch (Exception ignored) {
        }
        updatePhotoView("CallGalleryData");
    }

    // 食事種類ボタンと関連項目の表示を更新
    private void refreshMealTypeButton() {
        // Redraws the meal type button and the sections that depend on the type. Types 1 to 5, 7
        // and 8 have their own icons; 6 and any unknown code use the default icon. The label comes
        // from the names array in staging builds with display mode off, otherwise from
        // MealRecord.getMealTypeName.
        int drawableId;
        try {
            Log.i("MealInput", "updateMealTypeButton");
            if (mealType == 1) {
                drawableId = DrawableIds.mealType1Icon;
            } else {
                if (mealType == 2) {
                    drawableId = DrawableIds.mealType2Icon;
                } else {
                    if (mealType == 3) {
                        drawableId = DrawableIds.mealType3Icon;
                    } else {
                        if (mealType == 4) {
                            drawableId = DrawableIds.mealType4Icon;
                        } else {
                            if (mealType == 5) {
                                drawableId = DrawableIds.mealType5Icon;
                            } else {
                                if (mealType == 6) {
                                    drawableId = DrawableIds.mealTypeDefaultIcon;
                                } else {
                                    if (mealType == 7) {
                                        drawableId = DrawableIds.mealType7Icon;
                                    } else {
                                        if (mealType == 8) {
                                            drawableId = DrawableIds.mealType8Icon;
                                        } else {
                                            drawableId = DrawableIds.mealTypeDefaultIcon;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if ((AppState.isStagingBuild()) && !prefs.getBoolean("PrefDisplayMode", true)) {
                mealTypeButton.setText(MealRecord.pickMealValue(mealType, mealTypeNames));
            } else {
                mealTypeButton.setText(MealRecord.getMealTypeName(mealType));
            }
            mealTypeButton.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
            // Reminder display setting, read from the database on every call.
            MetaSetting metaset = new MetaSetting();
            metaset.loadFromDb();

            // Type 7 disables all photo buttons and hides the date-time, reminder and recipe
            // sections.
            if (mealType == 7) {
                cameraButton.setEnabled(false);
                galleryButton.setEnabled(false);
                deletePhotoButton.setEnabled(false);
                updatePhotoView("写真の削除ボタン・写真");
                ((RelativeLayout) findViewById(ViewIds.dateTimeLayout)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(ViewIds.reminderLayout)).setVisibility(View.GONE);
                recipePanel.setVisibility(View.GONE);
            } else {
                cameraButton.setEnabled(true);
                // The past-photo button is usable only when at least one meal record exists.
                if (new MealRecord().countRecords() == 0) {
                    galleryButton.setEnabled(false);
                } else {
                    galleryButton.setEnabled(true);
                }
                deletePhotoButton.setEnabled(true);
                updatePhotoView("else 写真の削除ボタン・写真");
                ((RelativeLayout) findViewById(ViewIds.dateTimeLayout)).setVisibility(View.VISIBLE);
                if (AppState.isReminderDisabled()) {
                    ((LinearLayout) findViewById(ViewIds.reminderLayout)).setVisibility(View.GONE);
                } else {
                    if (metaset.getReminderDispKbn() == 1) {
                        ((LinearLayout) findViewById(ViewIds.reminderLayout)).setVisibility(View.VISIBLE);
                    } else {
                        ((LinearLayout) findViewById(ViewIds.reminderLayout)).setVisibility(View.GONE);
                    }
                }
                // Taken together these two checks leave the recipe panel visible only in staging
                // builds with reminders disabled that are not carbohydrate-only; other builds keep
                // the visibility set in CreateInit.
                if (AppState.isStagingBuild() && (AppState.isCarboOnly() || AppState.isReminderDisabled())) {
                    recipePanel.setVisibility(View.VISIBLE);
                }
                if (AppState.isStagingBuild() && AppState.isCarboOnly()) {
                    recipePanel.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }
    /**
     * Each of these handlers opens ComNumInputAddDialog with an input mode for one field and its
     * own request code. onActivityResult either adds the returned DT value to that field or, when
     * UWAGAKI is 1, replaces it.
     */
    public void BtnInputCal_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 2);
        startActivityForResult(intent, REQUEST_INPUT);
    }
    public void BtnInputCarbo_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 3);
        startActivityForResult(intent, REQUEST_INPUT_CARBO);
    }
    public void BtnInputProtein_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 15);
        startActivityForResult(intent, REQUEST_INPUT_PROTEIN);
    }
    public void BtnInputLipid_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 16);
        startActivityForResult(intent, REQUEST_INPUT_LIPID);
    }
    public void BtnInputFiber_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 17);
        startActivityForResult(intent, REQUEST_INPUT_FIBLE);
    }
    public void BtnInputSalt_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 18);
        startActivityForResult(intent, REQUEST_INPUT_SALT);
    }
    public void BtnInputCarbohydrate_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 20);
        startActivityForResult(intent, REQUEST_INPUT_EXTCARBO);
    }
    public void BtnInputSugar_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 21);
        startActivityForResult(intent, REQUEST_INPUT_EXTSUGAR);
    }
    public void BtnInputVitamina_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 22);
        startActivityForResult(intent, REQUEST_INPUT_EXTVITAMINA);
    }
    /**
     * Vitamin D and E use REQUEST_INPUT_VITAMIN_D and REQUEST_INPUT_VITAMIN_E, declared apart from
     * the other request codes.
     */
    public void BtnInputVitamind_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 23);
        startActivityForResult(intent, REQUEST_INPUT_VITAMIN_D);
    }
    public void BtnInputVitamine_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 24);
        startActivityForResult(intent, REQUEST_INPUT_VITAMIN_E);
    }
    public void BtnInputVitaminb1_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 25);
        startActivityForResult(intent, REQUEST_INPUT_EXTVITAMINB1);
    }
    public void BtnInputVitaminb2_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 26);
        startActivityForResult(intent, REQUEST_INPUT_EXTVITAMINB2);
    }
    public void BtnInputVitaminb6_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 27);
        startActivityForResult(intent, REQUEST_INPUT_EXTVITAMINB6);
    }
    public void BtnInputVitaminb12_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 28);
        startActivityForResult(intent, REQUEST_INPUT_EXTVITAMINB12);
    }
    public void BtnInputVitaminc_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 29);
        startActivityForResult(intent, REQUEST_INPUT_EXTVITAMINC);
    }
    public void BtnInputPotassium_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 30);
        startActivityForResult(intent, REQUEST_INPUT_EXTPOTASSIUM);
    }
    public void BtnInputCalcium_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 31);
        startActivityForResult(intent, REQUEST_INPUT_EXTCALCIUM);
    }
    public void BtnInputMagnesium_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 32);
        startActivityForResult(intent, REQUEST_INPUT_EXTMAGNESIUM);
    }
    public void BtnInputIron_Click(View view) {
        Intent intent = new Intent(this, ComNumInputAddDialog.class);
        intent.putExtra("InputMode", 33);
        startActivityForResult(intent, REQUEST_INPUT_EXTIRON);
    }
    public void BtnDelete_Click(View view) {
        try {
            // Only asks for confirmation; the deletion itself happens in the dialog's yes handler.
            confirmDeleteMeal();
        } catch (Exception ignored) {
        }
    }
    public void BtnHosyoku_Click(View view) {
        try {
            // HosyokuSelect answers with a result code that appendFoodName turns into a food name
            // for the comment.
            startActivityForResult(new Intent(this, HosyokuSelect.class), REQUEST_HOSYOKU);
        } catch (Exception ignored) {
        }
    }
    public void BtnMealType_Click(View view) {
        try {
            // MealTypeSelect returns the chosen type as its result code, which onActivityResult
            // stores in mealType.
            startActivityForResult(new Intent(this, MealTypeSelect.class), REQUEST_MEAL_TYPE);
        } catch (Exception ignored) {
        }
    }

    // ダイアログ外をタップ → 画面を閉じる
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // A touch whose coordinates fall outside the decor view's hit rectangle closes the screen.
        // The event is still passed on to the superclass, so the touch is dispatched as usual
        // while finish takes effect.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (!dialogBounds.contains((int)motionEvent.getX(), (int)motionEvent.getY())) {
            finish();
        }
        return super.dispatchTouchEvent(motionEvent);
    }
    public void BtnRetry_Click(View view) {
        // Asks before resetAllFields wipes every field, total and listed food.
        new AlertDialog.Builder(this).setMessage(getResources().getString(StringIds.retryMessage)).setPositiveButton(getResources().getString(StringIds.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetAllFields();
            }
        }).setNegativeButton(getResources().getString(StringIds.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    public void BtnRotate_Click(View btn) {
        // Left lowers the count and right raises it; reaching four either way returns it to zero.
        // Since updatePhotoView zeroes the count after each redraw, one press means one step from
        // the image as now shown.
        if (btn == rotateLeftButton) {
            rotationSteps--;
        } else if (btn == rotateRightButton) {
            rotationSteps++;
        }
        if ((rotationSteps <= -4) || (rotationSteps >= 4)) {
            rotationSteps = 0;
        }
        compressAndStorePhoto();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The photo is redrawn because its size depends on the display width.
        super.onConfigurationChanged(newConfig);
        Log.i("MealInput", "onConfigurationChanged");
        updatePhotoView("onConfigurationChanged");
    }
    // 画面表示
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Picks the extended layout in official or feature-flag builds and sets the header by
        // whether a record id of zero or more was passed, then runs CreateInit and
        // updateSectionVisibility.
        Log.i("MealInput", "onCreate");
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(!AppVariantChecker.isOfficialBuild() && !FeatureFlags.isEnabled() ? LayoutIds.mealInput : LayoutIds.mealInputExt);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getInt("MeasID", -1) >= 0) {
            ((TextView) findViewById(ViewIds.headerText)).setText(getText(StringIds.mealEditHeader));
            ((TextView) findViewById(ViewIds.headerSubText)).setVisibility(View.GONE);
        } else if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
            ((TextView) findViewById(ViewIds.headerText)).setText(getText(StringIds.mealInputHeaderExt));
        } else {
            ((TextView) findViewById(ViewIds.headerText)).setText(getText(StringIds.mealInputHeader));
        }
        mealTypeNames = getResources().getStringArray(ArrayIds.mealTypeNames);
        // The empty path must be in place before CreateInit, because the photo helpers call
        // methods on localImagePath.
        localImagePath = "";
        CreateInit();
        updateSectionVisibility();
        photoBackup = null;
    }
    //画像をローカルに保存
    public void saveBitmapLocally(Bitmap bitmap) {
        // Writes the bitmap as PNG to local_image.png in an app-named folder under the external
        // files directory, creating the folder if needed, and points localImagePath at it for
        // later rotation or deletion. A file error returns early and keeps the old path. A null
        // bitmap writes nothing and leaves a path of only a slash and the file name.
        String path2;
        if (bitmap != null) {
            try {
                path2 = getExternalFilesDir(null).getPath() + "/" + AppConstants.getAppName();
                File dir = new File(path2);
                if (!dir.exists()) {
                    boolean mkdirResult = dir.mkdirs();
                    if (!mkdirResult) {
                        System.out.println("CstmImg1Activity.onActivityResult:No mkdir");
                    }
                }
                File file = new File(path2, localImageName);
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            } catch (IOException e2) {
                e2.printStackTrace();
                return;
            }
        } else {
            path2 = "";
        }
        localImagePath = path2 + "/" + localImageName;
    }
    @Override
    public void Smbg_Menu_Click(View btn) {
        // Like Menu_Click, refreshes EditGmnMode before handing over to the superclass.
        updateEditedFlag();
        super.Smbg_Menu_Click(btn);
    }

    private void updateSectionVisibility() {
        // Shows or hides the reminder and date-time sections for the current date and meal type.
        // The date is packed into a zero-padded yyyymmdd number, month 3 and day 5 becoming 03 and
        // 05 after the four-digit year, to load the covering TwoDaysEntry.
        MetaSetting meta = new MetaSetting();
        meta.loadFromDb();

        dateRecord = new TwoDaysEntry();
        String dateKey = String.format("%04d%02d%02d", year, month, day);
        int numDateKey = Integer.parseInt(dateKey);
        dateRecord.selectByDateCovering(numDateKey);
        recipeMode = false;
        if (!AppState.isReminderDisabled()) {
            if (recipeMode) {
                LinearLayout acquiredDataLayout = findViewById(ViewIds.acquiredDataLayout);
                acquiredDataLayout.setVisibility(View.VISIBLE);
                LinearLayout recipeLayout = findViewById(ViewIds.reminderLayout);
                recipeLayout.setVisibility(View.VISIBLE);
                return;
            }
            // With reminders enabled the acquired-data section is hidden. When the reminder
            // display setting is 1 the reminder section follows the meal type, hidden for type 7
            // and shown otherwise, and in extended builds the date-time row follows it.
            LinearLayout acquiredDataLayout2 = findViewById(ViewIds.acquiredDataLayout);
            acquiredDataLayout2.setVisibility(View.GONE);

            if (meta.getReminderDispKbn() == 1) {
                if (mealType == 7) {
                    LinearLayout recipeLayout2 = findViewById(ViewIds.reminderLayout);
                    recipeLayout2.setVisibility(View.GONE);
                    if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
                        RelativeLayout dateTimeLayout = findViewById(ViewIds.dateTimeLayout);
                        dateTimeLayout.setVisibility(View.GONE);
                    }
                } else {
                    LinearLayout recipeLayout3 = findViewById(ViewIds.reminderLayout);
                    recipeLayout3.setVisibility(View.VISIBLE);
                    if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
                        RelativeLayout dateTimeLayout2 = findViewById(ViewIds.dateTimeLayout);
                        dateTimeLayout2.setVisibility(View.VISIBLE);
                    }
                }
                return;
            }
        }
        // Reminders disabled, or a display setting other than 1, leaves the reminder section
        // hidden.
        LinearLayout recipeLayout5 = findViewById(ViewIds.reminderLayout);
        recipeLayout5.setVisibility(View.GONE);
    }
    // 時刻ピッカー
    public void showTimePicker(int h, int m) {
        // Android 13 and later use the platform TimePickerDialog in 24-hour mode with
        // timeSetListener6; older versions use TimePickerDialog2, whose cancel restores the
        // previous spinner entry. A chosen time lands in pickedHour and pickedMinute, and the
        // spinner is rebuilt to show it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            timePicker = new TimePickerDialog(this, 3, timeSetListener6, h, m, true);
            timePicker.setTitle(StringIds.timePickerTitle);
            timePicker.onCreatePanelView(h);
            timePicker.onCreatePanelView(m);
            timePicker.show();
        } else {
            TimePickerDialog2 timePickerDialog2 = new TimePickerDialog2(this, new TimePickerDialog2.TimePickerCallback() {
                @Override
                public void onTimeSet(DialogInterface dialog, int which, int pickedHours, int pickedMinutes) {
                    pickedHour = pickedHours;
                    pickedMinute = pickedMinutes;
                    populateTimeSpinner();
                }
                @Override
                public void onCancel() {
                    timeOption = previousTimeOption;
                    timeSpinner.setSelection(timeOption);
                }
            }, h, m, "");
            timePickerDialog2.show();
        }
    }
    // 時刻ピッカーで時刻が選択されたとき
    TimePickerDialog.OnTimeSetListener timeSetListener6 = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int sHour, int sMinute) {
            pickedHour = sHour;
            pickedMinute = sMinute;
            populateTimeSpinner();
        }
    };

    @Override
    protected void UpdateDate() {
        // After the superclass updates the date, the reminder sections are worked out again for
        // the new date.
        try {
            super.UpdateDate();
            updateSectionVisibility();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.i("MealInput", "onWindowFocusChanged");
        // Redraws the photo on every focus change; when a photo is shown this also rewrites the
        // temporary image file.
        updatePhotoView("onWindowFocusChanged");
    }

    /**
     * Rebuilds the reminder spinner, its last entry showing the pick-time label or the picked
     * time, e.g. 7 and 5 give 7:05. The first call turns spinnerReady false; setSelection then
     * fires the listener with the time label, which matches no fixed entry, so the listener sets
     * spinnerReady back to true instead of reopening the picker. A call while it is false does
     * nothing.
     */
    private void populateTimeSpinner() {
        if (spinnerReady == true) {
            spinnerReady = false;
        } else {
            return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, LayoutIds.spinnerItem);
        adapter.add(getString(StringIds.reminderNone));
        adapter.add(getString(StringIds.reminder30));
        adapter.add(getString(StringIds.reminder60));
        adapter.add(getString(StringIds.reminder90));
        adapter.add(getString(StringIds.reminder120));
        if ((pickedHour ==-1) || (pickedMinute ==-1)) {
            adapter.add(getString(StringIds.reminderPickTime));
        } else {
            adapter.add(String.valueOf(pickedHour) + ":" + String.format("%02d", pickedMinute));
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSpinner.setAdapter(adapter);
        timeSpinner.setPromptId(StringIds.reminderPrompt);
        timeSpinner.setSelection(timeOption, true);
    }
    // 各画面からの戻り
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles each sub-screen result by request code; unmatched cases go to the superclass.
        // Numeric input results add the returned DT text to the field's current value, or replace
        // it when UWAGAKI is 1. After any branch, extended builds colour the retry button as
        // enabled.
        double newCarbs2;
        DecimalFormat df0 = new DecimalFormat("#.#");  //数値表示の小数点書式
        DecimalFormat df1 = new DecimalFormat("#.##"); //数値表示の小数点書式
        // Code 1 is the calorie key-input screen; result 3 means a food was chosen.
        if (requestCode == 1) {
            if (resultCode == 3) {
                applyPendingFoodData();
            }
        } else if (requestCode == REQUEST_OISHIKENKO) {
            // A recipe food also records its recipe id: it replaces recipeId for old-style input
            // or when none is set yet, and is appended after a comma otherwise.
            if (resultCode == 3) {
                applyPendingFoodData();
                if (AppState.foodInputType == OldUserID || recipeId.equals("")) {
                    recipeId = AppState.pendingRecipeId;
                } else {
                    recipeId += "," + AppState.pendingRecipeId;
                }
            }
        } else if (requestCode == REQUEST_PAST_PIC) {
            // A result other than cancelled copies that record's values from AppState into the
            // form, takes its meal type and redraws the photo. The int cast treats any value above
            // -2 and at most -1 as absent and blanks the field, e.g. -1.0 and -1.5 do, -0.5 does
            // not.
            if (resultCode != Activity.RESULT_CANCELED)  {
                deleteLocalImageIfSet(); //画像の削除
                if (AppState.pastCalorie != -1) {
                    calorieEdit.setText(String.valueOf(AppState.pastCalorie));
                } else {
                    calorieEdit.setText("");
                }
                newCarbs2 = AppState.pastCarbo;
                if ((int) newCarbs2 != -1) {
                    carbEdit.setText(String.valueOf(newCarbs2));
                } else {
                    carbEdit.setText("");
                }
                newCarbs2 = AppState.pastProtein;
                if ((int) newCarbs2 != -1) {
                    proteinEdit.setText(String.valueOf(newCarbs2));
                } else {
                    proteinEdit.setText("");
                }
                newCarbs2 = AppState.pastLipid;
                if ((int) newCarbs2 != -1) {
                    lipidEdit.setText(String.valueOf(newCarbs2));
                } else {
                    lipidEdit.setText("");
                }
                newCarbs2 = AppState.pastFiber;
                if ((int) newCarbs2 != -1) {
                    fiberEdit.setText(String.valueOf(newCarbs2));
                } else {
                    fiberEdit.setText("");
                }
                newCarbs2 = AppState.pastSalt;
                if ((int) newCarbs2 != -1) {
                    saltEdit.setText(String.valueOf(newCarbs2));
                } else {
                    saltEdit.setText("");
                }
                if (AppState.pastHasComment) {
                    commentEdit.setText(AppState.pastComment);
                } else {
                    commentEdit.setText("");
                }

                if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
                    newCarbs2 = AppState.pastExtCarbo;
                    if ((int) newCarbs2 != -1) {
                        extCarbEdit.setText(String.valueOf(newCarbs2));
                    } else {
                        extCarbEdit.setText("");
                    }
                    newCarbs2 = AppState.pastSugar;
                    if ((int) newCarbs2 != -1) {
                        extSugarEdit.setText(String.valueOf(newCarbs2));
                    } else {
                        extSugarEdit.setText("");
                    }
                    newCarbs2 = AppState.pastVitaminA;
                    if ((int) newCarbs2 != -1) {
                        extVitaminAEdit.setText(String.valueOf(newCarbs2));
                    } else {
                        extVitaminAEdit.setText("");
                    }
                    newCarbs2 = AppState.pastVitaminD;
                    if ((int) newCarbs2 != -1) {
                        extVitaminDEdit.setText(String.valueOf(newCarbs2));
                    } else {
                        extVitaminDEdit.setText("");
                    }
                    newCarbs2 = AppState.pastVitaminE;
                    if ((int) newCarbs2 != -1) {
                        extVitaminEEdit.setText(String.valueOf(newCarbs2));
                    } else {
                        extVitaminEEdit.setText("");
                    }
                    newCarbs2 = AppState.pastVitaminB1;
                    if ((int) newCarbs2 != -1) {
                        extVitaminB1Edit.setText(String.valueOf(newCarbs2));
                    } else {
                        extVitaminB1Edit.setText("");
                    }
                    newCarbs2 = AppState.pastVitaminB2;
                    if ((int) newCarbs2 != -1) {
                        extVitaminB2Edit.setText(String.valueOf(newCarbs2));
                    } else {
                        extVitaminB2Edit.setText("");
                    }
                    newCarbs2 = AppState.pastVitaminB6;
                    if ((int) newCarbs2 != -1) {
                        extVitaminB6Edit.setText(String.valueOf(newCarbs2));
                    } else {
                        extVitaminB6Edit.setText("");
                    }
                    newCarbs2 = AppState.pastVitaminB12;
                    if ((int) newCarbs2 != -1) {
                        extVitaminB12Edit.setText(String.valueOf(newCarbs2));
                    } else {
                        extVitaminB12Edit.setText("");
                    }
                    newCarbs2 = AppState.pastVitaminC;
                    if ((int) newCarbs2 != -1) {
                        extVitaminCEdit.setText(String.valueOf(newCarbs2));
                    } else {
                        extVitaminCEdit.setText("");
                    }
                    newCarbs2 = AppState.pastPotassium;
                    if ((int) newCarbs2 != -1) {
                        extPotassiumEdit.setText(String.valueOf(newCarbs2));
                    } else {
                        extPotassiumEdit.setText("");
                    }
                    newCarbs2 = AppState.pastCalcium;
                    if ((int) newCarbs2 != -1) {
                        extCalciumEdit.setText(String.valueOf(newCarbs2));
                    } else {
                        extCalciumEdit.setText("");
                    }
                    newCarbs2 = AppState.pastMagnesium;
                    if ((int) newCarbs2 != -1) {
                        extMagnesiumEdit.setText(String.valueOf(newCarbs2));
                    } else {
                        extMagnesiumEdit.setText("");
                    }
                    newCarbs2 = AppState.pastIron;
                    if ((int) newCarbs2 != -1) {
                        extIronEdit.setText(String.valueOf(newCarbs2));
                    } else {
                        extIronEdit.setText("");
                    }
                }

                mealType = AppState.pastMealType;
                Log.i("MealInput", "過去画像選択画面からの戻り");
                refreshMealTypeButton();
                updatePhotoView("過去画像選択画面からの戻り");
            }
            // Re-enabled for every outcome, undoing the disable in BtnPastPic_Click.
            galleryButton.setEnabled(true);
        } else if (requestCode == REQUEST_CAMERA) {
            // 何もしない
        } else if (requestCode == REQUEST_PICK_GALLERY && resultCode == Activity.RESULT_OK) {
            // A picked image resets rotation and resolves to a file path; compressAndStorePhoto
            // then loads it into the photo bytes and redraws. The container is shown afterwards
            // even when loading failed.
            try {
                Log.e("==========TEST==", "SELECT PHOTO");
                rotationSteps = 0;
                if (data.getData() != null) {
                    Uri uri2 = data.getData();
                    localImagePath = uriToPath(uri2);
                    // When no file path resolves from a content URI, the bitmap is loaded through
                    // MediaStore. It is written to the temp file, so compressAndStorePhoto has a
                    // path to read.
                    if (((localImagePath == null || localImagePath.equals("")))) {
                        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri2.getScheme())) {
                            Bitmap bitmapImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri2);
                            saveBitmapLocally(bitmapImage);
                        }
                    }
                    compressAndStorePhoto();
                }
                compressAndStorePhoto();
            } catch (Exception e2) {
            }
            photoContainer.setVisibility(View.VISIBLE);
        } else if (requestCode == REQUEST_TAKE_PIC && resultCode == Activity.RESULT_OK) {
            // The old temporary file is removed and the view is redrawn from the current bytes in
            // AppState.
            deleteLocalImageIfSet(); // 画像の削除
            updatePhotoView("REQUEST_TAKE_PIC");
        } else if (requestCode == REQUEST_INPUT && resultCode == Activity.RESULT_OK) {
            // Add mode: the field text and the returned DT are parsed separately, each counting as
            // 0 when unreadable, and the sum is capped at 9999, e.g. 9800 plus 500 shows 9999
            // while 300 plus 250 shows 550. With UWAGAKI 1 the DT text replaces the field as
            // given.
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                int dt = 0;
                try {
                    dt = Integer.parseInt(calorieEdit.getText().toString());
                } catch(Exception e) {
                }
                try {
                    dt = dt + Integer.parseInt(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999)) {
                    dt = 9999;
                }
                calorieEdit.setText(String.valueOf(dt));
            } else {
                calorieEdit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_CARBO && resultCode == Activity.RESULT_OK) {
            // Same add-or-replace rule for carbohydrate, capped at 9999.9 and shown with one
            // decimal, e.g. 12.3 plus 4.56 shows 16.9.
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(carbEdit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                carbEdit.setText(String.format("%.1f", dt));
            } else {
                carbEdit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_PROTEIN && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(proteinEdit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                proteinEdit.setText(String.format("%.1f", dt));
            } else {
                proteinEdit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_LIPID && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(lipidEdit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                lipidEdit.setText(String.format("%.1f", dt));
            } else {
                lipidEdit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_FIBLE && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(fiberEdit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                fiberEdit.setText(String.format("%.1f", dt));
            } else {
                fiberEdit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_SALT && resultCode == Activity.RESULT_OK) {
            // Salt is capped at 999.99 and shown with two decimals.
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(saltEdit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 999.99)) {
                    dt = 999.99;
                }
                saltEdit.setText(String.format("%.2f", dt));
            } else {
                saltEdit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_EXTCARBO && resultCode == Activity.RESULT_OK) {
            // Extended nutrients follow the same rule with a 9999.9 cap but use DecimalFormat,
            // which drops trailing zeros: 2.5 plus 0.5 shows 3 rather than 3.0.
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(extCarbEdit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                extCarbEdit.setText(df1.format(dt));
            } else {
                extCarbEdit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_EXTSUGAR && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(extSugarEdit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                extSugarEdit.setText(df1.format(dt));
            } else {
                extSugarEdit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_EXTVITAMINA && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(extVitaminAEdit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                extVitaminAEdit.setText(df0.format(dt));
            } else {
                extVitaminAEdit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_VITAMIN_D && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(extVitaminDEdit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                extVitaminDEdit.setText(df0.format(dt));
            } else {
                extVitaminDEdit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_VITAMIN_E && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(extVitaminEEdit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                extVitaminEEdit.setText(df1.format(dt));
            } else {
                extVitaminEEdit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_EXTVITAMINB1 && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(extVitaminB1Edit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                extVitaminB1Edit.setText(df1.format(dt));
            } else {
                extVitaminB1Edit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_EXTVITAMINB2 && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(extVitaminB2Edit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                extVitaminB2Edit.setText(df1.format(dt));
            } else {
                extVitaminB2Edit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_EXTVITAMINB6 && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(extVitaminB6Edit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                extVitaminB6Edit.setText(df1.format(dt));
            } else {
                extVitaminB6Edit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_EXTVITAMINB12 && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(extVitaminB12Edit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                extVitaminB12Edit.setText(df1.format(dt));
            } else {
                extVitaminB12Edit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_EXTVITAMINC && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(extVitaminCEdit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                extVitaminCEdit.setText(df1.format(dt));
            } else {
                extVitaminCEdit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_EXTPOTASSIUM && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(extPotassiumEdit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                extPotassiumEdit.setText(df1.format(dt));
            } else {
                extPotassiumEdit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_EXTCALCIUM && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(extCalciumEdit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                extCalciumEdit.setText(df1.format(dt));
            } else {
                extCalciumEdit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_EXTMAGNESIUM && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(extMagnesiumEdit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                extMagnesiumEdit.setText(df0.format(dt));
            } else {
                extMagnesiumEdit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_INPUT_EXTIRON && resultCode == Activity.RESULT_OK) {
            if (data.getExtras().getInt("UWAGAKI") != 1) {
                double dt = 0;
                try {
                    dt = Double.parseDouble(extIronEdit.getText().toString());
                } catch (Exception e) {
                }
                try {
                    dt = dt + Double.parseDouble(data.getExtras().getString("DT"));
                } catch (Exception e) {
                }
                if ((dt > 9999.9)) {
                    dt = 9999.9;
                }
                extIronEdit.setText(df1.format(dt));
            } else {
                extIronEdit.setText(data.getExtras().getString("DT"));
            }
        } else if (requestCode == REQUEST_MEAL_TYPE && resultCode >= 0) {
            mealType = resultCode;
            Log.i("MealInput", "「食事種類一覧」での選択肢を追記");
            refreshMealTypeButton();
        } else if (requestCode == REQUEST_HOSYOKU && resultCode >= 0) {
            // Result 0 adds nothing; any other code names a food for the comment.
            appendFoodName(resultCode);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Any return from a sub-screen restores the enabled colour of the retry button that
        // resetAllFields greyed out.
        if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
            Button helpButton = findViewById(ViewIds.retryButton);
            helpButton.setTextColor(ContextCompat.getColorStateList(context, ColorIds.enabledText));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("MealInput", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("MealInput", "onResume");
        // Redraws the photo from AppState each time the screen resumes.
        updatePhotoView("onResume");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("MealInput", "onRestart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("MealInput", "onStop");
    }

    @Override
    protected void onDestroy() {
        // Releases what CreateInit acquired and deletes the temporary image so it does not outlive
        // the screen.
        super.onDestroy();
        if (releaseOnDestroy) {
            AppState.release(this);
        }
        deleteLocalImageIfSet();
        Log.i("MealInput", "onDestroy");
    }

    public void BtnNutrients_Click(View view) {
        // Toggles the nutrient panel without touching the arrow icon; BtnDetail_Click changes the
        // icon as well.
        if (detailsExpanded) {
            nutrientsPanel.setVisibility(View.GONE);
            detailsExpanded = false;
        } else {
            nutrientsPanel.setVisibility(View.VISIBLE);
            detailsExpanded = true;
        }
    }

    public void BtnDetail_Click(View view) {
        if (detailsExpanded) {
            detailToggleButton.setImageResource(DrawableIds.arrowDown);
            nutrientsPanel.setVisibility(View.GONE);
            detailsExpanded = false;
        } else {
            detailToggleButton.setImageResource(DrawableIds.arrowUp);
            nutrientsPanel.setVisibility(View.VISIBLE);
            detailsExpanded = true;
        }
    }

    private void openTimePickerForNow() {
        int baseHour, baseMinute;
        // Opens the picker at the previously picked time, or at the current time when none has
        // been picked.
        if ((pickedHour !=-1) && (pickedMinute !=-1)) {
            baseHour = pickedHour;
            baseMinute = pickedMinute;
        } else {
            Calendar calendar = Calendar.getInstance();
            baseHour = calendar.get(Calendar.HOUR_OF_DAY);
            baseMinute = calendar.get(Calendar.MINUTE);
        }
        showTimePicker(baseHour, baseMinute);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 1 creates the progress dialog, which is shown at once and kept in progressDialog
        // so dismissDialogHandler can close it; other ids go to the superclass.
        if (id != 1) {
            return super.onCreateDialog(id);
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(StringIds.progressTitle));
        progressDialog.setMessage(getString(StringIds.progressMessage));
        progressDialog.setProgressStyle(0);
        progressDialog.show();
        return progressDialog;
    }
    @Override
    protected void CreateInit() {
        // Binds the views, sets up the food list and both spinners, fills the form from the
        // intent, then snapshots the baselines for updateEditedFlag. The order matters: prefs and
        // the edit fields must be set before the extras are read, and the baselines must be taken
        // after the fields are filled.
        super.CreateInit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            releaseOnDestroy = AppState.acquire(this);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Cancelled is the default result; only a completed save or delete switches it to OK.
        setResult(Activity.RESULT_CANCELED);
        photoView = findViewById(ViewIds.photoImage);
        photoView.setVisibility(View.GONE);
        calorieEdit = findViewById(ViewIds.calorieEdit);
        carbEdit = findViewById(ViewIds.carboEdit);
        commentEdit = findViewById(ViewIds.commentEdit);
        proteinEdit = findViewById(ViewIds.proteinEdit);
        lipidEdit = findViewById(ViewIds.lipidEdit);
        fiberEdit = findViewById(ViewIds.fiberEdit);
        saltEdit = findViewById(ViewIds.saltEdit);
        // The extended fields exist only in the extended layout, so they are looked up only in
        // those builds and stay null elsewhere.
        if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
            extCarbEdit = findViewById(ViewIds.extCarboEdit);
            extSugarEdit = findViewById(ViewIds.sugarEdit);
            extVitaminAEdit = findViewById(ViewIds.vitaminAEdit);
            extVitaminDEdit = findViewById(ViewIds.vitaminDEdit);
            extVitaminEEdit = findViewById(ViewIds.vitaminEEdit);
            extVitaminB1Edit = findViewById(ViewIds.vitaminB1Edit);
            extVitaminB2Edit = findViewById(ViewIds.vitaminB2Edit);
            extVitaminB6Edit = findViewById(ViewIds.vitaminB6Edit);
            extVitaminB12Edit = findViewById(ViewIds.vitaminB12Edit);
            extVitaminCEdit = findViewById(ViewIds.vitaminCEdit);
            extPotassiumEdit = findViewById(ViewIds.potassiumEdit);
            extCalciumEdit = findViewById(ViewIds.calciumEdit);
            extMagnesiumEdit = findViewById(ViewIds.magnesiumEdit);
            extIronEdit = findViewById(ViewIds.ironEdit);
        }
        RecyclerView recordList = findViewById(ViewIds.mealItemList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recordList.getContext(), layoutManager.getOrientation());
        itemDecoration.setDrawable(getDrawable(DrawableIds.listDivider));
        recordList.addItemDecoration(itemDecoration);
        recordList.setLayoutManager(layoutManager);
        emptyView = findViewById(ViewIds.mealItemEmpty);
        emptyView.setVisibility(View.VISIBLE);
        // The adapter calls back into fillEditsFromTotals and writeTotalsToEdits. Their
        // Unit return type fits the callback, and both return null.
        mealItemAdapter = new NutrientAdapter(this::fillEditsFromTotals, this::writeTotalsToEdits);
        recordList.setAdapter(mealItemAdapter);
        primaryButton = findViewById(ViewIds.primaryButton);
        deleteButton = findViewById(ViewIds.deleteButton);
        cancelButton = findViewById(ViewIds.cancelButton);
        cameraButton = findViewById(ViewIds.cameraButton);
        galleryButton = findViewById(ViewIds.galleryButton);
        deletePhotoButton = findViewById(ViewIds.deletePhotoButton);
        photoEditButton = findViewById(ViewIds.photoEditButton);
        photoEditButton.setEnabled(false);
        mealTypeButton = findViewById(ViewIds.mealTypeButton);
        adviceButton = findViewById(ViewIds.adviceButton);
        saveButton = findViewById(ViewIds.oishiKenkoButton);
        LinearLayout recipeTableLayout = findViewById(ViewIds.recipeTableLayout);
        LinearLayout mealAdviceLayout = findViewById(ViewIds.mealAdviceLayout);
        recipePanel = findViewById(ViewIds.recipePanel);
        // Staging builds that are carbohydrate-only or have reminders disabled show the recipe
        // table; other builds hide the table, advice and recipe panel, then non-staging builds
        // show advice again. Carbohydrate-only staging builds finally hide advice and the recipe
        // panel.
        if (AppState.isStagingBuild() && (AppState.isCarboOnly() || AppState.isReminderDisabled())) {
            recipeTableLayout.setVisibility(View.VISIBLE);
        } else {
            recipeTableLayout.setVisibility(View.GONE);
            mealAdviceLayout.setVisibility(View.GONE);
            recipePanel.setVisibility(View.GONE);
            if (!AppState.isStagingBuild()) {
                mealAdviceLayout.setVisibility(View.VISIBLE);
            }
        }
        if (AppState.isStagingBuild() && AppState.isCarboOnly()) {
            mealAdviceLayout.setVisibility(View.GONE);
            recipePanel.setVisibility(View.GONE);
        }
        // The recipe search button is hidden in the builds checked first and whenever
        // PrefOishiKenkoShowCheck is off.
        if (ConnectivityChecker.isEnabled() || PackageChecker.isTrustedBuild()) {
            saveButton.setVisibility(View.GONE);
        } else if (!prefs.getBoolean("PrefOishiKenkoShowCheck", false)) {
            saveButton.setVisibility(View.GONE);
        }
        dateRow = findViewById(ViewIds.dateRow);
        timeRow = findViewById(ViewIds.timeRow);
        titleText = findViewById(ViewIds.titleText);
        timingSpinner = findViewById(ViewIds.timingSpinner);
        timeSpinner = findViewById(ViewIds.timeSpinner);
        photoSizeText = findViewById(ViewIds.photoSizeText);
        // The first populateTimeSpinner call turns spinnerReady false while no listener is
        // attached yet, so the flag is set back to true by hand.
        populateTimeSpinner();
        spinnerReady = true;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, new String[]{getString(StringIds.timingFirst), getString(StringIds.timingSecond), getString(StringIds.timingThird), getString(StringIds.timingFourth), getString(StringIds.timingFifth), getString(StringIds.timingSixth)});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timingSpinner.setAdapter(adapter);
        timingSpinner.setPromptId(StringIds.timingPrompt);
        timingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Labels are compared rather than positions, mapping each of the six timing labels
                // to its ImageSettings code; an unmatched label keeps the previous code.
                String content = (String) ((Spinner)parent).getSelectedItem();
                if (content.equals(getString(StringIds.timingFirst))) {
                    measTimingType = ImageSettings.timingFirst;
                } else if (content.equals(getString(StringIds.timingSecond))) {
                    measTimingType = ImageSettings.timingSecond;
                } else if (content.equals(getString(StringIds.timingThird))) {
                    measTimingType = ImageSettings.timingThird;
                } else if (content.equals(getString(StringIds.timingFourth))) {
                    measTimingType = ImageSettings.timingFourth;
                } else if (content.equals(getString(StringIds.timingFifth))) {
                    measTimingType = ImageSettings.timingFifth;
                } else if (content.equals(getString(StringIds.timingSixth))) {
                    measTimingType = ImageSettings.timingSixth;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fixed entries set their offset and index directly. The last entry opens the time
                // picker when spinnerReady is true; when false, the selection came from
                // populateTimeSpinner's own rebuild and only spinnerReady is restored.
                String selectedItem = (String) ((Spinner)parent).getSelectedItem();
                if (selectedItem.equals(getString(StringIds.reminderNone))) {
                    timeOffsetMinutes = 0;
                    timeOption = 0;
                    return;
                }
                if (selectedItem.equals(getString(StringIds.reminder30))) {
                    timeOffsetMinutes = 30;
                    timeOption = 1;
                    return;
                }
                if (selectedItem.equals(getString(StringIds.reminder60))) {
                    timeOffsetMinutes = 60;
                    timeOption = 2;
                    return;
                }
                if (selectedItem.equals(getString(StringIds.reminder90))) {
                    timeOffsetMinutes = 90;
                    timeOption = 3;
                    return;
                }
                if (selectedItem.equals(getString(StringIds.reminder120))) {
                    timeOffsetMinutes = 120;
                    timeOption = 4;
                    return;
                }
                if (spinnerReady) {
                    timeOffsetMinutes = -1;
                    previousTimeOption = timeOption;
                    timeOption = 5;
                    openTimePickerForNow();
                    return;
                }
                spinnerReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
        saveButton.setOnClickListener(oishiKenkoListener);
        if (!AppVariantChecker.isOfficialBuild()) {
            FeatureFlags.isEnabled();
        }
        Button calMealButton = findViewById(ViewIds.calMealButton);
        calMealButton.setOnClickListener(calMealListener);
        LinearLayout scrollContainer = findViewById(ViewIds.scrollContainer);
        scrollContainer.setOnClickListener(hideKeyboardListener);
        photoContainer = findViewById(ViewIds.photoContainer);
        rotateLeftButton = findViewById(ViewIds.rotateLeftButton);
        rotateRightButton = findViewById(ViewIds.rotateRightButton);
        photoContainer.setVisibility(View.GONE);
        detailToggleButton = findViewById(ViewIds.detailToggleButton);
        detailToggleButton.setOnClickListener(detailClickListener);
        nutrientsPanel = findViewById(ViewIds.nutrientsPanel);
        detailsExpanded = false;
        nutrientsPanel.setVisibility(View.GONE);
        Bundle extras = getIntent().getExtras();
        // A PicMealFlg extra marks an existing record: its id, date, time and values come from the
        // extras, and a negative value stands for an empty field. The values are kept as base
        // totals for the food list too.
        if (extras != null && extras.getString("PicMealFlg") != null) {
            measurementId = extras.getInt("MeasID");
            year = extras.getInt("MeasYear");
            month = extras.getInt("MeasMonth");
            day = extras.getInt("MeasDay");
            hour = extras.getInt("MeasHour");
            minute = extras.getInt("MeasMinute");

            if (extras.getDouble("CarboDT") < 0) {
                carbEdit.setText("");
            } else {
                carbTotal = extras.getDouble("CarboDT");
                carbEdit.setText(String.valueOf(carbTotal));
            }

            if (extras.getInt("CalorieDT") < 0) {
                calorieEdit.setText("");
            } else {
                calorieTotal = extras.getInt("CalorieDT");
                calorieEdit.setText(String.valueOf(calorieTotal));
            }

            if (extras.getDouble("ProteinDT") < 0) {
                proteinEdit.setText("");
            } else {
                proteinTotal = extras.getDouble("ProteinDT");
                proteinEdit.setText(String.valueOf(proteinTotal));
            }

            if (extras.getDouble("LipidDT") < 0) {
                lipidEdit.setText("");
            } else {
                lipidTotal = extras.getDouble("LipidDT");
                lipidEdit.setText(String.valueOf(lipidTotal));
            }
            if (extras.getDouble("FiberDT") < 0) {
                fiberEdit.setText("");
            } else {
                fiberTotal = extras.getDouble("FiberDT");
                fiberEdit.setText(String.valueOf(fiberTotal));
            }
            if (extras.getDouble("SaltDT") < 0) {
                saltEdit.setText("");
            } else {
                saltTotal = extras.getDouble("SaltDT");
                saltEdit.setText(String.valueOf(saltTotal));
            }

            // CarboDT fills both the main and the extended carbohydrate field.
            if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
                // 炭水化物
                if (extras.getDouble("CarboDT") < 0) {
                    extCarbEdit.setText("");
                } else {
                    extCarbTotal = extras.getDouble("CarboDT");
                    extCarbEdit.setText(String.valueOf(extCarbTotal));
                }
                // 糖類
                if (extras.getDouble("SugarDT") < 0) {
                    extSugarEdit.setText("");
                } else {
                    extSugarTotal = extras.getDouble("SugarDT");
                    extSugarEdit.setText(String.valueOf(extSugarTotal));
                }
                // ビタミンA
                if (extras.getDouble("VitaminaDT") < 0) {
                    extVitaminAEdit.setText("");
                } else {
                    extVitaminATotal = extras.getDouble("VitaminaDT");
                    extVitaminAEdit.setText(String.valueOf(extVitaminATotal));
                }
                // ビタミンD
                if (extras.getDouble("VitamindDT") < 0) {
                    extVitaminDEdit.setText("");
                } else {
                    extVitaminDTotal = extras.getDouble("VitamindDT");
                    extVitaminDEdit.setText(String.valueOf(extVitaminDTotal));
                }
                // ビタミンE
                if (extras.getDouble("VitamineDT") < 0) {
                    extVitaminEEdit.setText("");
                } else {
                    extVitaminETotal = extras.getDouble("VitamineDT");
                    extVitaminEEdit.setText(String.valueOf(extVitaminETotal));
                }
                // ビタミンB1
                if (extras.getDouble("Vitaminb1DT") < 0) {
                    extVitaminB1Edit.setText("");
                } else {
                    extVitaminB1Total = extras.getDouble("Vitaminb1DT");
                    extVitaminB1Edit.setText(String.valueOf(extVitaminB1Total));
                }
                // ビタミンB2
                if (extras.getDouble("Vitaminb2DT") < 0) {
                    extVitaminB2Edit.setText("");
                } else {
                    extVitaminB2Total = extras.getDouble("Vitaminb2DT");
                    extVitaminB2Edit.setText(String.valueOf(extVitaminB2Total));
                }
                // ビタミンB6
                if (extras.getDouble("Vitaminb6DT") < 0) {
                    extVitaminB6Edit.setText("");
                } else {
                    extVitaminB6Total = extras.getDouble("Vitaminb6DT");
                    extVitaminB6Edit.setText(String.valueOf(extVitaminB6Total));
                }
                // ビタミンB12
                if (extras.getDouble("Vitaminb12DT") < 0) {
                    extVitaminB12Edit.setText("");
                } else {
                    extVitaminB12Total = extras.getDouble("Vitaminb12DT");
                    extVitaminB12Edit.setText(String.valueOf(extVitaminB12Total));
                }
                // ビタミンC
                if (extras.getDouble("VitamincDT") < 0) {
                    extVitaminCEdit.setText("");
                } else {
                    extVitaminCTotal = extras.getDouble("VitamincDT");
                    extVitaminCEdit.setText(String.valueOf(extVitaminCTotal));
                }
                // カリウム
                if (extras.getDouble("PotassiumDT") < 0) {
                    extPotassiumEdit.setText("");
                } else {
                    extPotassiumTotal = extras.getDouble("PotassiumDT");
                    extPotassiumEdit.setText(String.valueOf(extPotassiumTotal));
                }
                // カルシウム
                if (extras.getDouble("CalciumDT") < 0) {
                    extCalciumEdit.setText("");
                } else {
                    extCalciumTotal = extras.getDouble("CalciumDT");
                    extCalciumEdit.setText(String.valueOf(extCalciumTotal));
                }
                // マグネシウム
                if (extras.getDouble("MagnesiumDT") < 0) {
                    extMagnesiumEdit.setText("");
                } else {
                    extMagnesiumTotal = extras.getDouble("MagnesiumDT");
                    extMagnesiumEdit.setText(String.valueOf(extMagnesiumTotal));
                }
                // 鉄
                if (extras.getDouble("IronDT") < 0) {
                    extIronEdit.setText("");
                } else {
                    extIronTotal = extras.getDouble("IronDT");
                    extIronEdit.setText(String.valueOf(extIronTotal));
                }
            }

            // A PicMealFlg of no clears any photo bytes left in AppState.
            if (extras.getString("PicMealFlg").equals("no")) {
                AppState.takePicMealData = null;
                savedPhoto = null;
            }
            commentEdit.setText(extras.getString("Comment"));
            try {
                // In staging builds with display mode off, an edited type not in mealTypeValues
                // becomes the first allowed value, e.g. 2 becomes 1 while 6 stays. A failure while
                // reading the type falls back to 1.
                mealType = extras.getInt("MealType");
                if ((AppState.isStagingBuild()) && !prefs.getBoolean("PrefDisplayMode", true)) {
                    int index = 0;
                    while (true) {
                        if (((index >= mealTypeValues.length) || (mealType == mealTypeValues[index]))) {
                            break;
                        }
                        index++;
                    }
                    if (index == mealTypeValues.length) {
                        mealType = mealTypeValues[0];
                    }
                }
            } catch (Exception f) {
                mealType = 1;
            }
            recipeId = extras.getString("RecipeID");
        } else {
            // Without PicMealFlg this is a new entry stamped with the current date and time;
            // Calendar months start at 0, hence the +1.
            measurementId = -1;
            Calendar sysdateCal = Calendar.getInstance();
            year = sysdateCal.get(Calendar.YEAR);
            month = 1 + sysdateCal.get(Calendar.MONTH);
            day = sysdateCal.get(Calendar.DATE);
            hour = sysdateCal.get(Calendar.HOUR_OF_DAY);
            minute = sysdateCal.get(Calendar.MINUTE);
            // A Recipe_ID extra prefills the fields from the recipe's values, and with
            // PrefMealAddMemo on puts the recipe name in the comment; a negative value leaves its
            // field empty.
            if (extras != null && extras.getString("Recipe_ID") != null) {
                recipeId = extras.getString("Recipe_ID");
                commentEdit.setText("");
                if (prefs.getBoolean("PrefMealAddMemo", false) && !extras.getString("Recipe_Name", "").equals("")) {
                    commentEdit.setText(extras.getString("Recipe_Name"));
                }
                if (extras.getDouble("Recipe_CarboDT") < 0) {
                    carbEdit.setText("");
                } else {
                    carbEdit.setText(String.valueOf(extras.getDouble("Recipe_CarboDT")));
                }

                if (extras.getInt("Recipe_CalorieDT") < 0) {
                    calorieEdit.setText("");
                } else {
                    calorieEdit.setText(String.valueOf(extras.getInt("Recipe_CalorieDT")));
                }

                if (extras.getDouble("Recipe_ProteinDT") < 0) {
                    proteinEdit.setText("");
                } else {
                    proteinEdit.setText(String.valueOf(extras.getDouble("Recipe_ProteinDT")));
                }
                if (extras.getDouble("Recipe_LipidDT") < 0) {
                    lipidEdit.setText("");
                } else {
                    lipidEdit.setText(String.valueOf(extras.getDouble("Recipe_LipidDT")));
                }
                if (extras.getDouble("Recipe_FiberDT") < 0) {
                    fiberEdit.setText("");
                } else {
                    fiberEdit.setText(String.valueOf(extras.getDouble("Recipe_FiberDT")));
                }
                if (extras.getDouble("Recipe_SaltDT") < 0) {
                    saltEdit.setText("");
                } else {
                    saltEdit.setText(String.valueOf(extras.getDouble("Recipe_SaltDT")));
                }
            } else {
                recipeId = "";
                carbEdit.setText("");
                calorieEdit.setText("");
                commentEdit.setText("");
                proteinEdit.setText("");
                lipidEdit.setText("");
                fiberEdit.setText("");
                saltEdit.setText("");
                if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
                    extCarbEdit.setText("");
                    extSugarEdit.setText("");
                    extVitaminAEdit.setText("");
                    extVitaminDEdit.setText("");
                    extVitaminEEdit.setText("");
                    extVitaminB1Edit.setText("");
                    extVitaminB2Edit.setText("");
                    extVitaminB6Edit.setText("");
                    extVitaminB12Edit.setText("");
                    extVitaminCEdit.setText("");
                    extPotassiumEdit.setText("");
                    extCalciumEdit.setText("");
                    extMagnesiumEdit.setText("");
                    extIronEdit.setText("");
                }
            }
            Log.i("TakePicMealData", "TakePicMealData = null");
            // A new entry starts with no photo and meal type 1.
            AppState.takePicMealData = null;
            mealType = OldUserID;
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // 新規作成のときは削除ボタンは非表示
        if (measurementId <0) {
            deleteButton.setVisibility(View.GONE);
            titleText.setText(StringIds.newMealTitle);
            // The completion dialog wording and the primary button label depend on new against
            // edit and, for new entries, on the build.
            if (!AppVariantChecker.isOfficialBuild() && !FeatureFlags.isEnabled()) {
                primaryButton.setText(StringIds.registerButton);
                dialogTitle = getResources().getString(StringIds.registeredTitle);
                dialogMessage = getResources().getString(StringIds.registeredMessage);
            } else {
                primaryButton.setText(StringIds.saveButton);
                dialogTitle = getResources().getString(StringIds.savedTitle);
                dialogMessage = getResources().getString(StringIds.savedMessage);
            }
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            titleText.setText(StringIds.editMealTitle);
            primaryButton.setText(StringIds.updateButton);
            dialogTitle = getResources().getString(StringIds.updatedTitle);
            dialogMessage = getResources().getString(StringIds.updatedMessage);
        }
        // The date labels are drawn here and again after the daily graph date override below.
        super.UpdateDate();
        ImageButton pastPicButton = findViewById(ViewIds.galleryButton);
        if (new MealRecord().countRecords() == 0) {
            pastPicButton.setEnabled(false);
        } else {
            pastPicButton.setEnabled(true);
        }
        // Baselines for updateEditedFlag are taken now that the fields hold their starting values.
        if (AppState.takePicMealData == null) {
            savedPhoto = null;
        } else {
            savedPhoto = AppState.takePicMealData.clone();
        }
        dateFormat = formatDateTimeKey();
        memo = commentEdit.getText().toString();
        try {
            // With a recipe the numeric baselines are parsed from empty strings instead of the
            // fields, so prefilled recipe values compare as changes.
            if (!recipeId.equals("")) {
                savedCalories = IntUtils.parseIntOrDefault("", -1);
                savedCarbs = NumberUtils.parseDoubleOrDefault("", -1.0d);
                savedProtein = NumberUtils.parseDoubleOrDefault("", -1.0d);
                savedLipid = NumberUtils.parseDoubleOrDefault("", -1.0d);
                savedFiber = NumberUtils.parseDoubleOrDefault("", -1.0d);
                savedSalt = NumberUtils.parseDoubleOrDefault("", -1.0d);
            } else {
                savedCalories = IntUtils.parseIntOrDefault(calorieEdit.getText().toString(), -1);
                savedCarbs = NumberUtils.parseDoubleOrDefault(carbEdit.getText().toString(), -1.0d);
                savedProtein = NumberUtils.parseDoubleOrDefault(proteinEdit.getText().toString(), -1.0d);
                savedLipid = NumberUtils.parseDoubleOrDefault(lipidEdit.getText().toString(), -1.0d);
                savedFiber = NumberUtils.parseDoubleOrDefault(fiberEdit.getText().toString(), -1.0d);
                savedSalt = NumberUtils.parseDoubleOrDefault(saltEdit.getText().toString(), -1.0d);
            }
        } catch (Exception e) {
            savedCalories = IntUtils.parseIntOrDefault(calorieEdit.getText().toString(), -1);
            savedCarbs = NumberUtils.parseDoubleOrDefault(carbEdit.getText().toString(), -1.0d);
            savedProtein = NumberUtils.parseDoubleOrDefault(proteinEdit.getText().toString(), -1.0d);
            savedLipid = NumberUtils.parseDoubleOrDefault(lipidEdit.getText().toString(), -1.0d);
            savedFiber = NumberUtils.parseDoubleOrDefault(fiberEdit.getText().toString(), -1.0d);
            savedSalt = NumberUtils.parseDoubleOrDefault(saltEdit.getText().toString(), -1.0d);
        }
        savedMealType = mealType;
        fromDailyGraph = false;
        Bundle extras3 = getIntent().getExtras();
        // Opened from the daily graph add menu, the date is replaced by that menu's date after the
        // baselines were taken.
        if (extras3 != null && extras3.getString("FromActivity") != null && extras3.getString("FromActivity").equals("DailyGraphAddMeasMenu")) {
            year = extras3.getInt("MeasYear");
            month = extras3.getInt("MeasMonth");
            day = extras3.getInt("MeasDay");
            fromDailyGraph = true;
        }
        entryUntouched = false;
        super.UpdateDate();
        Log.i("MealInput", "super.UpdateDate();");
        refreshMealTypeButton();
    }
    // 食事データ削除の確認
    private void confirmDeleteMeal() {
        // On yes the record with measurementId is marked deleted in the main database and the
        // success dialog follows; no leaves everything unchanged.
        new AlertDialog.Builder(this).setCancelable(true).setTitle(getResources().getString(StringIds.deleteTitle)).setMessage(getResources().getString(StringIds.deleteMessage)).setPositiveButton(getResources().getString(StringIds.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MealRecord record = new MealRecord();
                record.setRecordId(measurementId);
                record.markDeleted(AppState.mainDb);
                showDeleteSuccessDialog();
            }
        }).setNegativeButton(getResources().getString(StringIds.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    private void showDeleteSuccessDialog() {
        // Not cancelable, so OK runs every time: it flags the daily graph for refresh, reports
        // RESULT_OK and closes the screen.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        try {
            alertBuilder.setTitle(getResources().getString(StringIds.deletedTitle));
            alertBuilder.setMessage(getResources().getString(StringIds.deletedMessage));
            alertBuilder.setCancelable(false);
            alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    markDailyGraphRefresh();
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
            alertBuilder.show();
            BaseActivity.setDoukiFlg(true);
        } catch (Exception e) {
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
    }
}
