/*
 * Edits the text of an EditPasswdTextPreference with a checkbox that reveals the password.
 * newInstance stores the preference key in the fragment arguments. onBindDialogView copies the
 * stored text and showPassword flag into the preference's EditText and CheckBox, styles the
 * checkbox and sets the input type. It then moves both widgets into the android edittext_container
 * of the new dialog view. onDialogClosed reads the EditText back and, on a positive result, saves
 * the value only if the change listener accepts it.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * Dialog for EditPasswdTextPreference. The EditText and the checkbox are fields of that
 * preference and are shared by every dialog it opens, so each bind moves them into the current dialog's view.
 */
public class PasswordPreferenceDialog extends BasePreferenceDialog {

    /**
     * Switches between visible and masked password input and keeps the extra inputType flags. Any
     * exception here is ignored, so binding continues.
     */
    private void applyInputType() {

        try {

            final EditPasswdTextPreference preference = getEditPreference();

            if (preference.showPasswordCheckBox.isChecked() == true) {

                // The variation bits are OR'ed with the preference's extra bits. With inputType
                // TYPE_CLASS_TEXT (0x1), visible gives 0x90|0x1 = 0x91 and masked gives 0x80|0x1 =
                // 0x81. inputType should therefore carry only class and flag bits.
                preference.editText.setInputType( InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | preference.inputType );

            } else {
                preference.editText.setInputType( InputType.TYPE_TEXT_VARIATION_PASSWORD | preference.inputType );
                // After masking, the cursor is put after the last character, for example at 8 for
                // an 8-character password.
                preference.editText.setSelection( preference.editText.getText().length() );
            }

        } catch( Exception e ) {

        }
    }

    private EditPasswdTextPreference getEditPreference() {

        return (EditPasswdTextPreference) getPreference();
    }

    public static PasswordPreferenceDialog newInstance( String p_key ) {

        // The shared argumentKey is set before it is used as the bundle key for p_key.
        argumentKey = "p_key";

        PasswordPreferenceDialog fragment = new PasswordPreferenceDialog();

        Bundle b = new Bundle( 1 );

        b.putString( argumentKey, p_key );

        fragment.setArguments( b );

        return fragment;
    }

    /**
     * Returns the flag stored on the preference, not the checkbox's current state.
     */
    public boolean isShowPasswordChecked() {

        return getEditPreference().showPassword;
    }

    /**
     * Returns the stored text, not what is currently typed in the EditText.
     */
    public String getPasswordValue() {

        return getEditPreference().currentText;
    }

    protected void addCheckBox( View v, CheckBox showPasswordBox ) {

        // The container id is looked up by name in the platform's resources. If v has no such
        // view, the checkbox is simply not added.
        final View editContainer = v.findViewById( Resources.getSystem().getIdentifier( "edittext_container", "id", "android" ) );

        if( editContainer != null ) {

            ( (ViewGroup) editContainer ).addView(
                    showPasswordBox
            );
        }
    }

    protected void addEditText( View v, EditText editText ) {

        final View editContainer = v.findViewById( Resources.getSystem().getIdentifier( "edittext_container", "id", "android" ) );

        // Without the container, the EditText stays detached and the dialog shows no input field.
        if( editContainer != null ) {

            ( (ViewGroup) editContainer ).addView(
                    editText,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
    }

    @Override
    protected boolean needInputMethod() {
        /**
         * We want the input method to show, if possible, when dialog is displayed
         */
        return true;
    }

    @Override
    protected void onBindDialogView( View v ) {

        super.onBindDialogView( v );

        final EditPasswdTextPreference preference = getEditPreference();

        // Text and checked state are loaded before applyInputType, so the masking matches the
        // stored flag.
        preference.editText.setText( getPasswordValue() );

        preference.showPasswordCheckBox.setChecked( isShowPasswordChecked() );

        preference.showPasswordCheckBox.setText( v.getContext().getResources().getString( StringIds.show_password ) );

        preference.showPasswordCheckBox.setInputType( InputType.TYPE_CLASS_TEXT );

        //マージンの設定
        final float scale = preference.context.getResources().getDisplayMetrics().density;

        // Adds 5 dp of padding above and below, converted to pixels with rounding. For example,
        // density 2.0 gives (int)(10.5) = 10 px.
        preference.showPasswordCheckBox.setPadding(
                preference.showPasswordCheckBox.getPaddingLeft(),
                preference.showPasswordCheckBox.getPaddingTop() + (int)(5.0f * scale + 0.5f),
                preference.showPasswordCheckBox.getPaddingRight(),
                preference.showPasswordCheckBox.getPaddingBottom() + (int)(5.0f * scale + 0.5f)
        );

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );

        // These margins are raw pixels and are not scaled by density.
        params.setMargins( 10, 30, 10, 30 );

        preference.showPasswordCheckBox.setLayoutParams( params );

        applyInputType();

        ViewParent oldParent = preference.editText.getParent();

        // A View can have only one parent and addView rejects a child that already has one. Each
        // widget is therefore removed from its previous dialog's container before being added
        // again.
        if( oldParent != v ) {

            if( oldParent != null ) {

                ( (ViewGroup) oldParent ).removeView( preference.editText );
            }

            addEditText( v, preference.editText );
        }

        oldParent = preference.showPasswordCheckBox.getParent();

        if( oldParent != v ) {

            if( oldParent != null ) {

                ( (ViewGroup) oldParent ).removeView( preference.showPasswordCheckBox );
            }

            addCheckBox( v, preference.showPasswordCheckBox );
        }
    }

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState ) {

        // The base dialog must be an AlertDialog, or this cast throws ClassCastException.
        return (AlertDialog) super.onCreateDialog( savedInstanceState );
    }

    @Override
    public void onDialogClosed( boolean positiveResult ) {

        if( positiveResult == true ) {

            final EditPasswdTextPreference preference = getEditPreference();

            // The value comes from the EditText, not the stored currentText.
            final String value = preference.editText.getText().toString();

            // If the change listener returns false, the edit is dropped and the stored text stays
            // as it was.
            if( preference.callChangeListener( value ) == true ) {

                preference.setText( value );
            }
        }
    }

    @Override
    protected void onPrepareDialogBuilder( AlertDialog.Builder builder ) {

        super.onPrepareDialogBuilder( builder );

        final EditPasswdTextPreference preference = getEditPreference();
    }

}
