/*
 * Text preference built the same way as EditIdTextPreference, plus a show-password CheckBox
 * created in the constructor. Clicking the box switches the EditText between visible-password and
 * password input variations, each combined with the input type taken from the XML attributes.
 * Stored text, dependency notification, row background and state save/restore follow the same path
 * as the ID preference: setText stores and persists, and saved state carries the text only when
 * the preference is not persistent.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import jp.co.zendenor.android.DiabetesSmartToolCore.AttrIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * EditIdTextPreference クラスとほぼ同様の仕様
 */
public class EditPasswdTextPreference extends DialogPreference {

    /**
     * Per-instance fields; each constructor call sets those of its own instance.
     */
    public EditText editText;
    // パスワード表示の状態と、表示切り替え用のチェックボックス
    public boolean showPassword;
    /**
     * Gets the framework's checkbox id and a label from StringIds.showPasswordLabel; it starts
     * unchecked, matching showPassword.
     */
    public CheckBox showPasswordCheckBox;
    public int inputType;
    public String currentText;
    public Context context;
    /**
     * Resolved by name once at class load; 0 when not found, meaning no default style.
     */
    public static final int defaultStyleRes = Resources.getSystem().getIdentifier("editTextPreferenceStyle", "attr", "android");

    /**
     * コンストラクタ
     */
    public EditPasswdTextPreference(Context context, AttributeSet attrs) {
        this(context, attrs, defaultStyleRes);
    }

    /**
     * コンストラクタ
     */
    public EditPasswdTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        editText = new EditText(context, attrs);
        // Built from the same XML attributes as the EditText, so attributes meant for the text
        // field also reach the checkbox.
        showPasswordCheckBox = new CheckBox(context, attrs);
        // edit
        int edit_id = Resources.getSystem().getIdentifier("edit", "id", "android");
        // The framework edit id lets code that looks up that id find this field.
        editText.setId(edit_id);
        // 初期値を残す
        inputType = editText.getInputType();
        // checkbox
        int checkbox_id = Resources.getSystem().getIdentifier("checkbox", "id", "android");
        showPasswordCheckBox.setId(checkbox_id);
        showPasswordCheckBox.setText(context.getResources().getString(StringIds.showPasswordLabel));
        showPasswordCheckBox.setInputType(InputType.TYPE_CLASS_TEXT);
        // チェックボックスの上下の余白を広げる
        float density = this.context.getResources().getDisplayMetrics().density;
        // 5 dp becomes pixels with rounding: at density 2.0, 5*2+0.5 = 10.5 truncates to 10 px,
        // added to both the top and the bottom padding.
        showPasswordCheckBox.setPadding(
                showPasswordCheckBox.getPaddingLeft(),
                showPasswordCheckBox.getPaddingTop() + (int) (5 * density + 0.5f),
                showPasswordCheckBox.getPaddingRight(),
                showPasswordCheckBox.getPaddingBottom() + (int) (5 * density + 0.5f)
        );
        // チェックボックスの上下の距離をゆったりさせる
        LinearLayout.LayoutParams llParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
        // These margins are raw pixels, not dp, so their visual size varies with screen density.
        llParams.setMargins(10, 30, 10, 30);
        showPasswordCheckBox.setLayoutParams(llParams);
        showPassword = false;
        // CompoundButton toggles its checked state before calling the click listener, so the
        // toggle reads the new state.
        showPasswordCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // トグル制御
                togglePasswordVisibility();
            }
        });
        // 両方を有効にする
        editText.setEnabled(true);
        showPasswordCheckBox.setEnabled(true);
    }

    /**
     * パスワードの表示・非表示を切り替える
     */
    private void togglePasswordVisibility() {
        try {
            // The variation bits are ORed onto the original type: TYPE_CLASS_TEXT (0x1) gives 0x91
            // when shown and 0x81 when hidden.
            if (showPasswordCheckBox.isChecked()) {
                // パスワード表示
                editText.setInputType(inputType | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                // パスワード非表示
                editText.setInputType(inputType | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Puts the cursor after the last character once the field is masked again.
                editText.setSelection(editText.getText().length());
            }
        } catch (Exception e) {
        }
    }

    /**
     * テキストのゲット
     */
    public String getText() {
        return currentText;
    }

    /**
     * Bind state
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // 背景の設定
        try {
            int[] attrs = {AttrIds.resourceId};
            // Resolves one theme attribute; 0 when unset, and setBackgroundResource(0) removes the
            // background.
            TypedArray ta = context.obtainStyledAttributes(attrs);
            // タイトルとサマリの領域
            int bid = ta.getResourceId(0, 0);
            ta.recycle();
            holder.itemView.setBackgroundResource(bid);
        } catch (Exception e) {
            // Any failure here is ignored and the row keeps its previous background.
            e.getMessage();
        }
    }

    /**
     * 初期値
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a string for the String cast in onSetInitialValue.
        return a.getString(index);
    }

    /**
     * ステイト復元
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Null or foreign state goes to the base class unchanged.
        if (state == null || !state.getClass().equals(PasswdSavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        PasswdSavedState myState = (PasswdSavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Restore the instance's text
        setText(myState.text);
    }

    /**
     * ステイト保存
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // A persistent preference reloads from storage, so only a non-persistent one saves the
        // text in instance state.
        final Parcelable superState = super.onSaveInstanceState();
        // Check whether this Preference is persistent (continually saved)
        if (isPersistent()) {
            // No need to save instance state since it's persistent, use superclass state
            return superState;
        }

        // Create instance of custom BaseSavedState
        final PasswdSavedState myState = new PasswdSavedState(superState);
        // Set the state's text with the Preference's text
        myState.text = getText();
        return myState;
    }

    /**
     * 前回値を反映させる
     */
    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // The fallback for a missing persisted value is this instance's currentText.
        setText(restorePersistedValue ? getPersistedString(currentText) : (String) defaultValue);
    }


    /**
     * テキストのセット
     */
    public void setText(String text) {
        // Compares blocking before and after: text going from "" to "pw" re-enables dependents,
        // while a change between two non-empty values notifies nothing.
        final boolean wasBlocking = shouldDisableDependents();
        currentText = text;
        persistString(text);
        final boolean isBlocking = shouldDisableDependents();
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking);
        }
    }

    @Override
    public boolean shouldDisableDependents() {
        // Null or empty text disables dependents, as does the base rule.
        return TextUtils.isEmpty(currentText) || super.shouldDisableDependents();
    }

    // Save instance state
    private static class PasswdSavedState extends Preference.BaseSavedState {
        String text;

        public PasswdSavedState(Parcel source) {
            super(source);
            // Reads the text after the base fields, mirroring the write order in writeToParcel.
            text = source.readString();
        }

        public PasswdSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(text);
        }

        /**
         * The Parcelable contract needs this creator to rebuild PasswdSavedState from a Parcel.
         */
        public static final Parcelable.Creator<PasswdSavedState> CREATOR = new Parcelable.Creator<PasswdSavedState>() {
            @Override
            public PasswdSavedState createFromParcel(Parcel in) {
                return new PasswdSavedState(in);
            }

            @Override
            public PasswdSavedState[] newArray(int size) {
                return new PasswdSavedState[size];
            }
        };
    }
}
