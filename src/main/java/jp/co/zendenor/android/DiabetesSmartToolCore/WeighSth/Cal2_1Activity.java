/*
 * Asks for the heavier calibration weight and, if it is in range and above the lighter one, starts
 * Cal2_2Activity with both weights, the sensor value measured for the lighter weight and the base
 * tilt. The four carried values come from the intent on a fresh start and from the saved state
 * after a restore, since onSaveInstanceState writes them under the same keys. Result codes 1, 2
 * and 5 from Cal2_2Activity are passed back and close this screen. Cancel reports 4, which
 * Cal1_2Activity passes up.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WeighSth;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity2;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class Cal2_1Activity extends BaseActivity2{
	// 前の画面から継承
	private float	lowWeigh	= 0.0f;
	private float	lowSensor	= 0.0f;
	private float   baseZ		= 0.0f;
	private float	baseY		= 0.0f;
	// キイ待ちのためにフォーカスを移動
	private Button	btnConfirm;
	// 無名リスナーの簡略化
	private View.OnClickListener btnCancel = new View.OnClickListener(){
		public void onClick(View v) { cancel(v); }};
	private View.OnClickListener btnScreen = new View.OnClickListener(){
		public void onClick(View v) { confirm(v); }};
	//
	// 確定ボタン押し
	//
	private void confirm(View v)
	{
    	// Taking focus to the button removes it from the weight field, whose listener then hides
    	// the soft keyboard.
    	btnConfirm.setFocusable(true);
    	btnConfirm.setFocusableInTouchMode(true);
    	btnConfirm.requestFocus();
		EditText e = (EditText) findViewById(ViewIds.weightInput);
		try
		{
			float fValue = Float.parseFloat(e.getText().toString());
			// The range check comes first. With lowWeigh 100, an entry of 1200 gets the range
			// alert, 100 gets the order alert because the heavier weight must be strictly larger,
			// and 150 goes on.
			if ((fValue > 0.0) && (fValue < 1000.0))
			{
				if(fValue > lowWeigh)
				{
					Intent intent = new Intent(this, Cal2_2Activity.class);
					// The key spelled HEIGH carries the heavier weight, and any screen that reads
					// it must use this exact key.
					intent.putExtra("CAL_HEIGH_WEIGH_VAL", fValue);
					intent.putExtra("CAL_LOW_WEIGH_VAL", lowWeigh);
					intent.putExtra("CAL_LOW_SENSOR_VAL", lowSensor);
					intent.putExtra("CAL_BASE_VALUE_X", baseZ);
					intent.putExtra("CAL_BASE_VALUE_Y", baseY);
					Cal2_1Activity.this.startActivityForResult(intent, 1);
				}
				else
				{
					new AlertDialog.Builder(this)
						.setTitle(StringIds.inputErrorTitle)
						.setMessage(StringIds.weightOrderErrorMessage)
						.setPositiveButton(StringIds.ok, null)
						.show();
				}
			}
			else
			{
				new AlertDialog.Builder(this)
					.setTitle(StringIds.inputErrorTitle)
					.setMessage(StringIds.weightRangeErrorMessage)
					.setPositiveButton(StringIds.ok, null)
					.show();
			}
		} catch (Exception ex) {
			// Parsing failures, such as an empty field, land here. NaN parses, but it fails the
			// range check instead.
			new AlertDialog.Builder(this)
				.setTitle(StringIds.inputErrorTitle)
				.setMessage(StringIds.weightFormatErrorMessage)
				.setPositiveButton(StringIds.ok, null)
				.show();
		}
	}
	//
	// キャンセルボタン押し
	//
	private void cancel(View v)
	{
		// Cal1_2Activity passes code 4 up and closes, and Cal1_1Activity then stays open for a new
		// lighter weight.
		setResult(4);
		finish();
	}
	//
	//	Create時の初期化
	//
	@Override
	protected void CreateInit() {
		super.CreateInit();
	}
	//
	// OnActivityResult  (中間のActivityから制御が戻った時の処理)
	//
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	if (requestCode == 1)
    	{	// 測定結果（resultCode）を返して終了する
    		// Any other code keeps this screen open, with its carried values, for another entry.
    		if ((resultCode == 1)
				|| (resultCode == 2)
				|| (resultCode == 5))
				{setResult(resultCode); finish(); }
    	}
    	else { super.onActivityResult(requestCode, resultCode, data); }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// These are the same keys as the intent extras, so onCreate reads both sources the same
		// way.
		outState.putFloat("CAL_LOW_WEIGH_VAL", lowWeigh);
		outState.putFloat("CAL_LOW_SENSOR_VAL", lowSensor);
		outState.putFloat("CAL_BASE_VALUE_X", baseZ);
		outState.putFloat("CAL_BASE_VALUE_Y", baseY);
	}

	/** Called when the activity is first created. */
	@Override
                public void onCreate(Bundle savedInstanceState)
	                {
	                        super.onCreate(savedInstanceState);
	                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	                        setContentView(LayoutIds.cal2_1);
	                        // A bundle written by onSaveInstanceState always holds the four keys,
	                        // so it is never empty and the else branch reads them back.
	                        if ((savedInstanceState == null)||(savedInstanceState.isEmpty()))
	                        {       //ここでInoutのパラメータを受け取って各Local変数にセット
                                            try {
	                                               // Missing keys read as 0. With no extras at all this
	                                               // throws, the parameter alert is shown, and the
	                                               // fields stay at 0.
	                                               Bundle extras = getIntent().getExtras();
	                                               lowWeigh = extras.getFloat("CAL_LOW_WEIGH_VAL");
	                                               lowSensor = extras.getFloat("CAL_LOW_SENSOR_VAL");
	                                               baseZ = extras.getFloat("CAL_BASE_VALUE_X");
	                                               baseY = extras.getFloat("CAL_BASE_VALUE_Y");
	                            }catch (Exception e) {
	                                               new AlertDialog.Builder(this)
	                                                             .setTitle(StringIds.parameterErrorTitle)
	                                                             .setMessage(StringIds.parameterErrorMessage)
	                                                             .setPositiveButton(StringIds.ok, null)
	                                                             .show();
                                                        }
	                        }
	                        else
	                        {
	                                               // On restore the four values are taken from the
	                                               // saved state.
	                                               lowWeigh = savedInstanceState.getFloat("CAL_LOW_WEIGH_VAL");
	                                               lowSensor = savedInstanceState.getFloat("CAL_LOW_SENSOR_VAL");
	                                               baseZ = savedInstanceState.getFloat("CAL_BASE_VALUE_X");
	                                               baseY = savedInstanceState.getFloat("CAL_BASE_VALUE_Y");
	                        }
				EditText e;
                                e=(EditText) findViewById(ViewIds.weightInput);
                                e.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		                                public void onFocusChange(View v, boolean hasFocus)
		                                {
                                                    // Runs when focus leaves the weight field, for
                                                    // example when confirm moves it to the button, and
                                                    // hides the keyboard.
                                                    if (!hasFocus) {
                                                            InputMethodManager im = (InputMethodManager)
                                                            getSystemService(INPUT_METHOD_SERVICE);
                                                            im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                                            }
                                                        }
	                                        }
	                              );
					((TextView)findViewById(ViewIds.cancelText)).setOnClickListener(btnCancel);
	                                // Kept in a field so that confirm can move focus to it.
	                                btnConfirm = (Button)findViewById(ViewIds.confirmButton);
	                                btnConfirm.setOnClickListener(btnScreen);
	                                this.CreateInit();
	                }
}
