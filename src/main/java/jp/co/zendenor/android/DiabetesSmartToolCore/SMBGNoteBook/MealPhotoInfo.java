/*
 * Shows one stored meal record in a dialog hosted by this activity: its photo, date and time,
 * calorie and carbohydrate totals, comment and favorite flag. onCreate sizes the dialog from the
 * display metrics and orientation, wires the listeners, loads the record named by
 * AppState.recordId, fills the views and then shows the dialog. The back key, dialog cancel and
 * cancel button all dismiss and finish with RESULT_CANCELED. Save copies the record's nutrient
 * values, and the comment if its box is ticked, into AppState statics and finishes with the record
 * id as the result code. The favorite toggle writes to the database on each change, apart from
 * save or cancel.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.MealRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StyleIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class MealPhotoInfo extends BaseActivity
{
    /**
     * Shared by the listeners below, which dismiss it through MealPhotoInfo.this because their own
     * parameter shadows the name.
     */
    private Dialog dialog;
    /**
     * Read once in onCreate; the orientation picks the layout, the widths and how the calorie and
     * carb labels are joined.
     */
    private Configuration configuration;
    /**
     * Assigned only in the load block of onCreate; the save listener reads it later, and save
     * stays disabled if loading threw.
     */
    private MealRecord mealRecord;
    private CompoundButton toggle;
    
    /**
     * Returns the photo decoded at full size and shrunk only when wider than width, keeping the
     * aspect ratio; a 1200x900 photo with width 600 gives ratio 2 and a 600x450 bitmap. Any
     * exception, such as null picture data or undecodable bytes making decodeByteArray return
     * null, yields null.
     */
    private Bitmap decodeScaledBitmap(int width, MealRecord mealRecord)
    {
        Bitmap bitmap = null;
        
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            bitmap = BitmapFactory.decodeByteArray(mealRecord.getPicData(), 0, mealRecord.getPicData().length, options);
            float ratio = (float)bitmap.getWidth() / width;
            
            if (ratio > 1.0f)
            {
                // After a full decode outWidth and outHeight hold the source size, so they match
                // the decoded bitmap's dimensions.
                int newWidth = (int)(options.outWidth / ratio);
                int newHeight = (int)(options.outHeight / ratio);
                
                bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
            }
        }
        catch (Exception e)
        {
            bitmap = null;
        }
        
        return bitmap;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        super.onCreate(savedInstanceState);
        
        WindowManager windowManager = getWindowManager();
        DisplayMetrics metrics      = new DisplayMetrics();

        windowManager.getDefaultDisplay().getMetrics(metrics);
        
        dialog = new Dialog(this, StyleIds.themeDialog);
        configuration = getResources().getConfiguration();
        
        int dialogWidth = 0;
        int photoWidth = 0;
        
        int displayHeight = metrics.heightPixels;
        
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // 縦（Portrait）の場合
            dialog.setContentView(LayoutIds.layoutPortrait);
            // Portrait takes 90% of the screen width, for example 1080 - 108 = 972, and the photo
            // gets 20 pixels less, 952.
            dialogWidth = metrics.widthPixels - (int)(metrics.widthPixels * 0.1f);
            photoWidth = dialogWidth - 20;
        }
        else
        {
            //---------------------------------------------------------------
            // 横（Landscape）の場合
            //---------------------------------------------------------------
            dialog.setContentView(LayoutIds.layoutLandscape);
            // Landscape takes 85% of the width, for example 1920 - 288 = 1632.
            dialogWidth = metrics.widthPixels - (int)(metrics.widthPixels * 0.15f);
            
            // The photo width comes from half the screen height scaled by the display ratio, with
            // integer math left to right: height 1080 and ratio getters 4 and 3 give 540 * 4 / 3 =
            // 720.
            photoWidth = displayHeight / 2 * AppState.displayRatio.getRatioWidth() / AppState.displayRatio.getRatioHeight();
        }
        
        //---------------------------------------------------------------
        // キーバインドクラスリスナー
        //---------------------------------------------------------------
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // BACK キーが押下された場合はdialogを閉じる
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // Returning false below lets the back event keep propagating after the dialog
                    // is dismissed and the activity finished.
                    MealPhotoInfo.this.dialog.dismiss();
                    
                    setResult(RESULT_CANCELED);

                    finish();
                }
                
                return false;
            }
        });
        
        //---------------------------------------------------------------
        // ダイアログキャンセルリスナー
        //---------------------------------------------------------------
        dialog.setOnCancelListener(new Dialog.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                MealPhotoInfo.this.dialog.dismiss();

                setResult(RESULT_CANCELED);

                finish();
            }
        });
        
        //---------------------------------------------------------------
        // 表示の幅を設定
        //---------------------------------------------------------------
        dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        
        //---------------------------------------------------------------
        // ダイアログ内のキャンセルボタンのリスナー
        //---------------------------------------------------------------
        Button cancelButton = (Button)dialog.findViewById(ViewIds.buttonCancel);
        
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MealPhotoInfo.this.dialog.dismiss();

                setResult(RESULT_CANCELED);
                
                finish();
            }
        });
        
        //---------------------------------------------------------------
        // ダイアログ内の保存ボタンのリスナー
        //---------------------------------------------------------------
        Button saveButton = (Button)dialog.findViewById(ViewIds.buttonSave);

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each value is copied into AppState statics that outlive this activity; the
                // caller reads them after seeing the record id as the result code.
                AppState.takePicMealData      = mealRecord.getPicData();
                AppState.pastCalorie      = mealRecord.getCalorie();

                AppState.pastCarbo        = mealRecord.getCarbo();
                AppState.pastProtein     = mealRecord.getProteins();
                AppState.pastLipid        = mealRecord.getLipid();
                AppState.pastFiber        = mealRecord.getFiber();
                AppState.pastSalt   = mealRecord.getSaltAmount();
                AppState.pastMealType     = mealRecord.getMealType();
                AppState.pastExtCarbo     = mealRecord.getCarbo();
                AppState.pastSugar        = mealRecord.getSugar();
                
                AppState.pastVitaminA     = mealRecord.getVitaminA();
                AppState.pastVitaminD     = mealRecord.getVitaminD();
                AppState.pastVitaminE     = mealRecord.getVitaminE();
                
                AppState.pastVitaminB1    = mealRecord.getVitaminB1();
                AppState.pastVitaminB2    = mealRecord.getVitaminB2();
                AppState.pastVitaminB6    = mealRecord.getVitaminB6();
                AppState.pastVitaminB12   = mealRecord.getVitaminB12();
                AppState.pastVitaminC     = mealRecord.getVitaminC();
                
                AppState.pastPotassium    = mealRecord.getPotassium();
                AppState.pastCalcium      = mealRecord.getCalcium();
                AppState.pastMagnesium    = mealRecord.getMagnesium();
                AppState.pastIron         = mealRecord.getIron();
                
                CheckBox commentCheckBox = (CheckBox)MealPhotoInfo.this.dialog.findViewById(ViewIds.commentCheckBox);
                
                // The comment is carried over only when the box is ticked; otherwise an empty
                // string is stored so no earlier comment remains.
                AppState.pastHasComment = commentCheckBox.isChecked();
                AppState.pastComment = (AppState.pastHasComment ? mealRecord.getComment() : "");
                
                MealPhotoInfo.this.dialog.dismiss();
                
                // A result code equal to the record id lets the caller tell a save apart from the
                // cancel paths.
                setResult(AppState.recordId);
                
                finish();
            }
        });
        
        try
        {
            mealRecord = new MealRecord();

            // Fills the freshly created record from the row with AppState.recordId; any exception
            // from here to the end of the block skips the remaining view setup and disables save.
            mealRecord.loadInto(AppState.recordId, mealRecord);

            ImageView photoImage = (ImageView)dialog.findViewById(ViewIds.photoImage);
            ImageView mealIcon   = (ImageView)dialog.findViewById(ViewIds.mealIcon);
            TextView noPhotoText = (TextView)dialog.findViewById(ViewIds.noPhotoText);
            
            LinearLayout.LayoutParams photoParams  = new LinearLayout.LayoutParams(photoWidth,      LinearLayout.LayoutParams.WRAP_CONTENT);
            
            photoImage.setLayoutParams(photoParams);
            noPhotoText.setLayoutParams(new LinearLayout.LayoutParams(photoWidth, AppState.displayRatio.getRatioHeight() * photoWidth / AppState.displayRatio.getRatioWidth()));
            // The effective no-photo box is 10 pixels narrower and shorter than the photo area,
            // with height from the display ratio: width 952 and ratio getters 4 and 3 give 3 * 952
            // / 4 - 10 = 704 and width 942.
            noPhotoText.setLayoutParams(new LinearLayout.LayoutParams(photoWidth - 10, AppState.displayRatio.getRatioHeight() * photoWidth / AppState.displayRatio.getRatioWidth() - 10));
            
            if (mealRecord.getPicData() != null)
            {
                // The result may be null if decoding fails, and then the image view shows nothing
                // while the no-photo text stays hidden.
                Bitmap bitmap = decodeScaledBitmap(photoWidth, mealRecord);

                photoImage.setImageBitmap(bitmap);
                photoImage.setVisibility(View.VISIBLE);
                
                noPhotoText.setVisibility(View.GONE);
            }
            else
            {
                photoImage.setVisibility(View.GONE);
                
                noPhotoText.setVisibility(View.VISIBLE);
            }
            
            // Makes the record's date the app-wide selected date before this dialog is shown.
            AppState.setSelectedDate(mealRecord.getYear9(),
                                     mealRecord.getMonth9(),
                                     mealRecord.getDay());
            
            TextView dateTimeText = (TextView)dialog.findViewById(ViewIds.dateTimeText);
            // Only the minute is zero-padded, so 7:05 is shown rather than 07:05.
            dateTimeText.setText(AppState.formatDate(mealRecord.getYear9(), mealRecord.getMonth9(), mealRecord.getDay()) + " " + mealRecord.getMeasHour() + ":" + String.format("%02d", mealRecord.getMeasMinute()));
            
            // The icon is 16 density-independent pixels, converted to pixels by density; density 3
            // gives 48 pixels.
            mealIcon.setImageBitmap(MealRecord.loadScaledIcon(this, mealRecord.getMealType(), (int)(getMetrics().density * 16), true));
            
            String calorie = getString(StringIds.labelCalorie) + "：";
            String carbo   = getString(StringIds.labelCarbo)   + "：";
            
            // -1 means no value recorded
            if (mealRecord.getCalorie() != -1)
            {
                calorie += String.valueOf(mealRecord.getCalorie()) + getString(StringIds.unitKcal);
            }
            else
            {
                calorie += "---" + getString(StringIds.unitKcal);
            }
            
            // Carbohydrate is compared after an int cast, so a stored -1.0 counts as no value and
            // shows "---".
            if ((int)mealRecord.getCarbo() != -1)
            {
                carbo += String.valueOf(mealRecord.getCarbo()) + getString(StringIds.unitGram);
            }
            else
            {
                carbo += "---" + getString(StringIds.unitGram);
            }

            TextView caloriesCarbsText = (TextView)dialog.findViewById(ViewIds.caloriesCarbsText);
            
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                caloriesCarbsText.setText(calorie + "\n" + carbo);
            }
            else
            {
                // Landscape puts both labels on one line separated by full-width spaces; portrait
                // stacks them.
                caloriesCarbsText.setText(calorie + "　　" + carbo);
            }
            
            TextView commentText = (TextView)dialog.findViewById(ViewIds.commentText);
            CheckBox commentCheckBox = (CheckBox)dialog.findViewById(ViewIds.commentCheckBox);
            
            if (mealRecord.getComment().length() > 0)
            {
                commentText.setText(getString(StringIds.labelComment) + "：" + mealRecord.getComment());
                commentText.setVisibility(View.VISIBLE);
                commentCheckBox.setVisibility(View.VISIBLE);
            }
            else
            {
                commentText.setVisibility(View.GONE);
                commentCheckBox.setVisibility(View.GONE);
                // Unchecking the hidden box guarantees save stores an empty comment when the
                // record has none.
                commentCheckBox.setChecked(false);
            }

            // Reached only when every step above succeeded, so save is usable only with a fully
            // loaded record.
            saveButton.setEnabled(true);
        }
        catch (Exception e)
        {
            saveButton.setEnabled(false);
        }
        
        //---------------------------------------------------------------
        // お気に入りボタンのリスナー
        //---------------------------------------------------------------
        try
        {
            toggle = (CompoundButton)dialog.findViewById(ViewIds.favoriteToggle);
            // The initial state is set before the listener is attached, so showing the dialog
            // never triggers a database write.
            if (mealRecord.getFavoriteFlag() == 1)
                toggle.setChecked(true);
            else
                toggle.setChecked(false);
            
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    // A new record holding only the id and flag is written through updateFavorite,
                    // so each toggle is stored at once, whether or not the user later saves or
                    // cancels.
                    MealRecord mealRecord = new MealRecord();
                    
                    mealRecord.setRecordId(AppState.recordId);
                    mealRecord.setFavoriteFlag((isChecked == true) ? 1 : 0);
                    mealRecord.updateFavorite(AppState.mainDb);
                }
            });
        }
        catch (Exception e)
        {
        }
        
        //---------------------------------------------------------------
        // ダイアログ表示
        //---------------------------------------------------------------
        dialog.show();
    }
}
