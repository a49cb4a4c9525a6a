/*
 * On each bind of the dialog view, loads the preference's current text into its EditText and moves
 * that EditText from any earlier parent into the platform's edittext_container. On a positive
 * close, the typed value is saved through the preference only if its change listener accepts it.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

/**
 * Dialog for EditIdTextPreference. It edits through the EditText that is stored on
 * that preference class.
 */
public class IdPreferenceDialog extends BasePreferenceDialog {

	private EditIdTextPreference getIdPreference() {
		return (EditIdTextPreference) getPreference();
	}

	/**
	 * Sets argumentKey to "id_key" first, then stores the preference key under that name in the
	 * fragment's arguments.
	 */
	public static IdPreferenceDialog newInstance(String key) {
		argumentKey = "id_key";
		IdPreferenceDialog fragment = new IdPreferenceDialog();
		Bundle b = new Bundle(1);
		b.putString(argumentKey, key);
		fragment.setArguments(b);
		return fragment;
	}

	public String getPreferenceValue() {
		// The value comes from the preference instance.
		return getIdPreference().currentText;
	}

	/**
	 * Looks up the framework id edittext_container by name. If the view has no such container, the
	 * EditText is not added and the dialog shows without it.
	 */
	protected void addEditTextToContainer(View widgetView, EditText addToThis) {
		int containerId = Resources.getSystem().
				getIdentifier("edittext_container", "id", "android");

		ViewGroup dialogViewGroup = (ViewGroup)
				widgetView.findViewById(containerId);
		if (dialogViewGroup != null) {
			dialogViewGroup.addView(addToThis,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

		}
	}

	@Override
	protected boolean needInputMethod() {
		return true;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		EditText editText = getIdPreference().editText;
		editText
				.setText(getPreferenceValue());
		float dp = getIdPreference().context
				.getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams layoutparams =
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutparams.setMargins(10, 30, 10, 30);
		// The preference's EditText is reused each time the dialog opens, and a view can have only
		// one parent, so it is detached from any earlier parent before being added again. If its
		// parent is view itself, it is left in place.
		ViewParent oldParent = editText.getParent();
		if (oldParent != view) {
			if (oldParent != null) {
				((ViewGroup) oldParent).removeView(editText);
			}
			addEditTextToContainer(view, editText);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return (AlertDialog) super.onCreateDialog(savedInstanceState);
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			EditIdTextPreference editIdTextPreference = getIdPreference();
			String value = editIdTextPreference.editText.getText()
					.toString();
			// callChangeListener lets a registered listener reject the value, and only an accepted
			// value is stored with setText.
			if (editIdTextPreference.callChangeListener(value)) {
				editIdTextPreference.setText(value);
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		getIdPreference();
	}

}
