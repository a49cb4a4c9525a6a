package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * A message dialog with one check box (such as "do not show again") and an OK button. The
 * listener hears every change of the box and the button press, with the box state.
 */
public class CheckboxDialog extends AlertDialog {

    public interface CheckboxDialogListener {
        void onCheckedChanged(boolean isChecked);

        void onClick(DialogInterface dialog, int which, boolean isChecked);
    }

    public CheckboxDialog(Context context, final CheckboxDialogListener listener, int theme,
                          String message, String checkLabel, boolean checked) {
        super(context, theme);
        setMessage(message);
        final CheckBox checkBox = new CheckBox(context);
        checkBox.setText(checkLabel);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(isChecked);
            }
        });
        setView(checkBox);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(dialog, which, checkBox.isChecked());
            }
        });
    }
}
