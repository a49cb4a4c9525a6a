package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Entry of the BLE pulse oximeter's connection key (at least 4 characters), kept as "input" in the
 * "CnKey" preferences that MainVital, Spo2Input and Spo2RealtimeGraph read. Saving opens the live
 * graph, which pairs with the oximeter that advertises that key. Mode 1 (a change of oximeter from
 * the live graph) starts from the key in use; mode 0 starts empty.
 */
public class CnkeyInput extends BaseActivity {
	private static int inputMode;

	private EditText keyEdit;
	private SharedPreferences keyPrefs;

	public static void setInputMode(int mode) {
		inputMode = mode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.cnkey_input);
		TextView title = (TextView) findViewById(ViewIds.titleText);
		title.setTextSize(AppState.fitTextSize(getText(StringIds.cnkeyTitle).toString(), getDisplayWidth(), getMetrics()));

		keyPrefs = getSharedPreferences("CnKey", MODE_PRIVATE);
		keyEdit = (EditText) findViewById(ViewIds.cnkeyEdit);
		if (inputMode == 1) {
			keyEdit.setText(keyPrefs.getString("input", ""));
		}
	}

	public void BtnSave_Click(View view) {
		String key = keyEdit.getText().toString().trim();
		if (key.length() < 4) {
			new AlertDialog.Builder(this).setTitle(StringIds.cnkeyTitle).setMessage(StringIds.cnkeyTooShort)
					.setPositiveButton("OK", null).show();
			return;
		}
		keyPrefs.edit().putString("input", key).commit();
		AppConstants.defaultPrefs = keyPrefs;
		inputMode = 0;
		Intent intent = new Intent(this, Spo2RealtimeGraph.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	public void BtnBack_Click(View view) {
		inputMode = 0;
		finish();
	}
}
