/*
 * Edits one category, selected by the "ID" extra that `onCreate` reads from the starting intent.
 * Each `onResume` calls `CreateInit`, which loads that category from `MenuDatabase` into the name
 * field, color swatch and display number field, and closes the screen if the load fails. The color
 * button opens a picker that updates the swatch and `colorValue`. The update button checks the
 * name and the display number, limits the number to the current maximum, and saves through
 * `updateCategory` with the display number as it was loaded; the screen closes once the success
 * dialog is dismissed.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboList;

import app.meal.SyncStatusRecord;
import app.meal.MenuDatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ColorPickerDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * Category update screen class
 *
 */
public class CtgUpdateActivity extends BottomNavResumeSubActivity {

    /**
     * Record filled by `loadCategory` in `CreateInit`; the update builds a fresh record instead of
     * modifying this one.
     */
    private SyncStatusRecord record;
    private int recordId;
    /**
     * Display number as loaded from the database, passed to `updateCategory` together with the new
     * value.
     */
    private int dispNumBefore;
    /**
     * Current color as a decimal ARGB integer string; it starts with the loaded value, is replaced
     * by picker selections, and is written back unchanged by the update.
     */
    private String colorValue;

    private AlertDialog.Builder dialogBuilder;

    // Hides the keyboard when clicked outside the EditText
    private View.OnClickListener hideKeyboard = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hideKeyboard(v);
        }
    };

    /**
     * Hide keyboard
     */
    private void hideKeyboard(View v) {
        // If nothing has focus, `getCurrentFocus` returns null and the exception is swallowed, so
        // the tap simply does nothing.
        try {
            InputMethodManager inputManager =(InputMethodManager)getSystemService(v.getContext().INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch(Exception ex){}
    }

    /**
     * Close screen
     *
     * @param v View
     */
    public void BtnBack_Click(View v) {
        finish();
    }

    /**
     * Create Category Update page
     */
    @Override
    protected void CreateInit() {

        AppState.currentScreenCode = 41;
        super.CreateInit();

        final LinearLayout llConetnts = (LinearLayout) findViewById(ViewIds.contentsLayout);
        // Tapping the background of the contents layout hides the soft keyboard.
        llConetnts.setOnClickListener(hideKeyboard);

        record = new SyncStatusRecord();
        MenuDatabase database = new MenuDatabase(this);
        // `loadCategory` fills the record passed in and returns whether the category was found.
        if (database.loadCategory(recordId, record)) {
            ((EditText) findViewById(ViewIds.nameEdit)).setText(record.getKeyword());
            ((TextView) findViewById(ViewIds.colorView)).setBackgroundColor(Integer.parseInt(record.getSortOrder()));
            ((EditText) findViewById(ViewIds.dispNumEdit)).setText(String.valueOf(record.getLimit()));
            colorValue = record.getSortOrder();
            dispNumBefore = record.getLimit();
        } else {
            // When the category cannot be loaded, the screen closes instead of showing empty
            // fields.
            finish();
        }
    }

    /**
     * Color selection process
     * @param v View
     */
    public void btnClick_Color(View v) {

        try {
            // The picker opens on the currently chosen color. If the value is not numeric, no
            // picker is shown.
            int color = Integer.parseInt(colorValue);

            ColorPickerDialog mColorPickerDialog;

            mColorPickerDialog = new ColorPickerDialog(this,
                new ColorPickerDialog.OnColorSelectedListener() {

                    @Override
                    public void onColorSelected(int color) {

                        ((TextView) findViewById(ViewIds.colorView)).setBackgroundColor(color);
                        // The picked color is kept as a decimal string, the same form the category
                        // list parses back into a color.
                        colorValue = String.valueOf(color);
                    }

                }, color, this.getDisplayHeight(), this.getDisplayWidth());
            mColorPickerDialog.show();
        }
        catch (Exception ex){ }
    }

    /**
     * Update button click processing
     * @param v View
     */
    public void btnClick_Update(View v) {

        boolean valid = true;

        // In the case of disabled, a button is pushed to prevent repeated pressing
        Button bt = (Button) findViewById(ViewIds.updateButton);
        // The button stays disabled until the attempt finishes. It is re-enabled only when
        // validation or the save fails; after a successful save it stays disabled until the screen
        // closes.
        bt.setEnabled(false);

        // validate Name field is entered
        String errorMessage = "";
        // The name is only checked for being non-empty, and the display number is checked only
        // once the name has passed, so just one error message is shown.
        if (((EditText) findViewById(ViewIds.nameEdit)).getText().toString().length() == 0) {
            valid = false;
            errorMessage = getString(StringIds.nameRequiredMessage);
        }
        // validate number field
        if (valid) {
            String editTextValue = ((EditText) findViewById(ViewIds.dispNumEdit)).getText().toString();

            if (editTextValue.length() == 0) {
                valid = false;
                errorMessage = getString(StringIds.dispNumInvalidMessage);
            } else {
                try {
                    // The display number must be a positive integer. For example, "0" or "-3" is
                    // rejected with the message, and the field is left as typed.
                    Integer carolVal = Integer.valueOf(editTextValue);
                    if(carolVal <= 0){
                        valid = false;
                        errorMessage = getString(StringIds.dispNumInvalidMessage);
                    }

                } catch (Exception ex) {
                    // Input that is not an integer, such as "abc" or a number beyond the `int`
                    // range, is rejected and the field is cleared.
                    valid = false;
                    errorMessage = getString(StringIds.dispNumInvalidMessage);
                    ((EditText) findViewById(ViewIds.dispNumEdit)).setText("");
                }
            }
        }

        MenuDatabase database = null;
        if (valid) {
            // Limit the number to the current maximum
            database = new MenuDatabase(this);
            // A number above the current maximum is written back into the field as that maximum.
            // For example, 12 with a maximum of 8 becomes 8; when the maximum is 0 or less, the
            // field becomes 1.
            int maxVal = database.maxCategoryDispNum();
            if (maxVal < Integer.parseInt(((EditText) findViewById(ViewIds.dispNumEdit)).getText().toString()) ) {
                if (maxVal > 0) {
                    ((EditText) findViewById(ViewIds.dispNumEdit)).setText(String.valueOf(maxVal));
                }else{
                    ((EditText) findViewById(ViewIds.dispNumEdit)).setText(String.valueOf(1));
                }
            }
        }

        if (valid) {
            //Update Category in database
            SyncStatusRecord mydata = new SyncStatusRecord();
            mydata.setPageNo(recordId);
            mydata.setKeyword(((EditText) findViewById(ViewIds.nameEdit)).getText().toString());
            mydata.setSortOrder(colorValue);
            // The display number is re-read from the field so that any value limited above is the
            // one saved.
            mydata.setLimit(Integer.parseInt(((EditText) findViewById(ViewIds.dispNumEdit)).getText().toString()));
            // `database` is never null here, because it was created in the previous block under
            // the same `valid` condition.
            if (database.updateCategory(mydata, dispNumBefore)) {
                AlertDialog.Builder confirmUpdateDialog = new AlertDialog.Builder(this)
                        .setTitle(getString(StringIds.updateCompleteTitle))
                        .setMessage(getString(StringIds.updateCompleteMessage))
                        .setPositiveButton(StringIds.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        CtgUpdateActivity.this.finish();
                                    }
                                });
                confirmUpdateDialog.show();
                // Returning here skips the shared error dialog below and keeps the update button
                // disabled until OK closes the screen.
                return;
            } else {
                dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(getString(StringIds.errorTitle));
                dialogBuilder.setMessage(getString(StringIds.updateFailedMessage));
            }
        }else {
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(getString(StringIds.inputErrorTitle));
            dialogBuilder.setMessage(errorMessage);
        }
        // Shared ending for a failed save and for invalid input: the dialog only closes on OK, and
        // the button is enabled again so the user can retry.
        dialogBuilder.setPositiveButton(getString(StringIds.ok), null);
        dialogBuilder.show();
        bt = (Button) findViewById(ViewIds.updateButton);
        bt.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The soft keyboard stays hidden when the screen opens, even though it contains text
        // fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(LayoutIds.ctgUpdate);

        // A screen recreated with saved state closes right away instead of restoring; the next
        // `onResume` is then not meant to load a category.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        // `getInt` returns 0 if the extra is missing, and the load in `CreateInit` then decides
        // whether the screen stays open.
        recordId = extras.getInt("ID");
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {

        super.onResume();
        // Reloading on every resume refills the fields from the database each time the screen
        // comes back to the foreground.
        CreateInit();
    }
}
