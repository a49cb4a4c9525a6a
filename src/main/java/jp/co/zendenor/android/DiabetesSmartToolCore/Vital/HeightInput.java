package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.db.HeightRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Entry screen for one height (T_VITAL_HEIGHT_DT), one per day. MainVital opens it for a new
 * height; HeightDisp opens a saved one with its "ID" extra (and "Year", "Month", "Day") for
 * editing or deleting, and reloads its list when this screen closes.
 */
public class HeightInput extends DateTimeInputActivity {

    /** The height field (cm). */
    private EditText heightEdit;

    /** ID of the record being edited, or -1 for a new height. */
    private int recordId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.height_input);
        CreateInit();
    }

    @Override
    protected void CreateInit() {
        super.CreateInit();

        heightEdit = (EditText) findViewById(ViewIds.heightEdit);
        recordId = -1;

        // An ID that no longer names a live row opens an empty new entry.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            HeightRecord record = new HeightRecord();
            record.setRecordId(extras.getInt("ID"));
            if (record.existsById()) {
                recordId = record.getRecordId();
                year = record.getYear3();
                month = record.getMonth3();
                day = record.getDay3();
                heightEdit.setText(record.getHeight());
            }
        }

        ((TextView) findViewById(ViewIds.txtTitle)).setText(recordId < 0 ? StringIds.vital_height_new : StringIds.vital_height_edit);
        ((Button) findViewById(ViewIds.btnInput)).setText(recordId < 0 ? StringIds.btnRegister : StringIds.btnUpdate);
        findViewById(ViewIds.btnDelete).setVisibility(recordId < 0 ? View.GONE : View.VISIBLE);

        UpdateDate();
    }

    /**
     * Saves the height for the shown day: a new height replaces the day's height, an edited one
     * is rewritten in place and marked for sending again.
     */
    public void BtnInput_Click(View view) {
        String text = heightEdit.getText().toString();
        if (NumberUtils.parseDoubleOrDefault(text, -1.0) <= 0) {
            new AlertDialog.Builder(this)
                    .setTitle(StringIds.inputErrorTitle)
                    .setMessage(StringIds.vital_height_error)
                    .setPositiveButton(StringIds.btnOk, null)
                    .show();
            return;
        }

        HeightRecord record = new HeightRecord();
        if (recordId < 0) {
            record.setYear3(year);
            record.setMonth3(month);
            record.setDay3(day);
            record.setHeight(text);
            record.replaceDay(AppState.mainDb);
        } else {
            // Level, clear flag and sync key time carry over from the stored row.
            record.setRecordId(recordId);
            record.existsById();
            record.setYear3(year);
            record.setMonth3(month);
            record.setDay3(day);
            record.setHeight(text);
            record.setDeviceId(0);
            record.setStatus(0);
            record.setSyncEntDatetime(AppState.currentTimestamp());
            record.update(AppState.mainDb);
        }
        BaseActivity.setDoukiFlg(true);

        showDoneAndFinish(recordId < 0 ? StringIds.registerDoneTitle : StringIds.updateDoneTitle,
                recordId < 0 ? StringIds.registerDoneMessage : StringIds.updateDoneMessage);
    }

    public void BtnDelete_Click(View view) {
        new AlertDialog.Builder(this)
                .setTitle(StringIds.deleteConfirmTitle)
                .setMessage(StringIds.deleteConfirmMessage)
                .setPositiveButton(StringIds.deleteConfirmYes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        HeightRecord record = new HeightRecord();
                        record.setRecordId(recordId);
                        record.markDeleted(AppState.mainDb);
                        BaseActivity.setDoukiFlg(true);
                        showDoneAndFinish(StringIds.deleteDoneTitle, StringIds.deleteDoneMessage);
                    }
                })
                .setNegativeButton(StringIds.deleteConfirmNo, null)
                .show();
    }

    private void showDoneAndFinish(int title, int message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(StringIds.btnOk, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .show();
    }
}
