/*
 * DialogPreference holding a text value, with a pre-built EditText that carries the framework's
 * edit id and the XML attributes, and whose starting input type is kept in inputType. setText is
 * the one write path: it stores currentText, persists it, and notifies dependents when the text's
 * emptiness flips. Save and restore wrap the text in EditIdSavedState only when the preference is
 * not persistent, and binding sets the row background from the theme attribute AttrIds.resourceId.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import jp.co.zendenor.android.DiabetesSmartToolCore.AttrIds;

/**
 * 編集管理
 */
public class EditIdTextPreference extends DialogPreference {
    /**
     * Per-instance fields; each constructor call sets those of its own instance.
     */
    public EditText editText;
    public int inputType;
    public String currentText;
    public Context context;
    /**
     * Resolved by name once at class load; getIdentifier returns 0 when not found, which leaves
     * the two-argument constructor without a default style.
     */
    public static final int defaultStyleRes = Resources.getSystem().getIdentifier("editTextPreferenceStyle", "attr", "android");


    /**
     * コンストラクタ
     */
    public EditIdTextPreference(Context context, AttributeSet attrs) {
        this(context, attrs, defaultStyleRes);
    }

    /**
     * コンストラクタ
     */
    public EditIdTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        editText = new EditText(context, attrs);
        // edit
        int edit_id = Resources.getSystem().getIdentifier("edit", "id", "android");
        // Uses the framework's edit id, so code looking up that id finds this EditText.
        editText.setId(edit_id);
        // 初期値を残す
        inputType = editText.getInputType();
        editText.setEnabled(true);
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
            // Resolves a single theme attribute; getResourceId returns 0 when it is unset, and
            // setBackgroundResource(0) clears the background.
            TypedArray ta = context.obtainStyledAttributes(attrs);
            // タイトルとサマリの領域
            int bid = ta.getResourceId(0, 0);
            ta.recycle();
            holder.itemView.setBackgroundResource(bid);
        } catch (Exception e) {
            // Any failure while resolving or applying the background is ignored, so binding
            // continues without it.
            e.getMessage();
        }
    }

    /**
     * 初期値
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a string, matching the String cast in onSetInitialValue.
        return a.getString(index);
    }

    /**
     * ステイト復元
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State of any other type, including null, goes to the base class untouched.
        if (state == null || !state.getClass().equals(EditIdSavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }
        EditIdSavedState myState = (EditIdSavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        // Restore the instance's text
        setText(myState.text);
    }

    /**
     * ステイト保存
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        // A persistent preference reloads its value from storage, so only a non-persistent one
        // carries the text in saved state.
        final Parcelable superState = super.onSaveInstanceState();
        // Check whether this Preference is persistent (continually saved)
        if (isPersistent()) {
            // No need to save instance state since it's persistent, use superclass state
            return superState;
        }

        // Create instance of custom BaseSavedState
        final EditIdSavedState myState = new EditIdSavedState(superState);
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
        // Blocking is sampled before and after the change: going from "" to "abc" flips it from
        // true to false and re-enables dependents, while "a" to "b" notifies nothing.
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
        // Null or empty text disables dependent preferences, as does the base rule.
        return TextUtils.isEmpty(currentText) || super.shouldDisableDependents();
    }

    // Save instance state
    private static class EditIdSavedState extends Preference.BaseSavedState {
        String text;

        public EditIdSavedState(Parcel source) {
            super(source);
            // Reads the text after the base fields, in the same order that writeToParcel writes
            // them.
            text = source.readString();
        }

        public EditIdSavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(text);
        }

        /**
         * The Parcelable contract needs this creator to rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<EditIdSavedState> CREATOR = new Parcelable.Creator<EditIdSavedState>() {
            @Override
            public EditIdSavedState createFromParcel(Parcel in) {
                return new EditIdSavedState(in);
            }

            @Override
            public EditIdSavedState[] newArray(int size) {
                return new EditIdSavedState[size];
            }
        };
    }
}
