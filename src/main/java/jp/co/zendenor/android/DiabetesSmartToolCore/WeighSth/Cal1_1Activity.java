/*
 * Asks for the lighter calibration weight and passes it, with the base tilt received from
 * Cal0_1Activity, on to Cal1_2Activity. onCreate reads the base values from the intent on a fresh
 * start, while a restored screen reports code 4 and closes. The confirm button validates the entry
 * before launching. Result codes 1, 2 and 5 from later screens are passed back and close this one,
 * and cancel reports 4.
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

public class Cal1_1Activity extends BaseActivity2{
	/**
	 * Base tilt from the previous screen. Missing extras leave it at 0, because Bundle.getFloat
	 * returns 0 for an absent key.
	 */
	private float	baseZ		= 0.0f;
	private float	baseY		= 0.0f;
	// 確定ボタン（入力確定時にフォーカスを移す）
	private Button	m_btn_wait;

	// 無名リスナーの簡略化
	private View.OnClickListener btnCancel = new View.OnClickListener(){
		public void onClick(View v) { cancel(v); }};
	private View.OnClickListener btnScreen = new View.OnClickListener(){
		public void onClick(View v) { confirm(v); }};

	private void confirm(View v)
	{
    	// Moving focus to the button takes it off the weight field, whose focus listener then
    	// hides the soft keyboard.
    	m_btn_wait.setFocusable(true);
    	m_btn_wait.setFocusableInTouchMode(true);
    	m_btn_wait.requestFocus();
		EditText e = (EditText) findViewById(ViewIds.weightInput);
		try
		{
			float fValue = Float.parseFloat(e.getText().toString());
			// Both bounds are exclusive. 999.9 passes, while 0, 1000, a negative value or NaN
			// (every comparison with NaN is false) get the range alert.
			if ((fValue > 0.0) && (fValue < 1000.0))
			{
				Intent intent = new Intent(this, Cal1_2Activity.class);
				intent.putExtra("CAL_LOW_WEIGH_VAL", fValue);
				intent.putExtra("CAL_BASE_VALUE_X", baseZ);
				intent.putExtra("CAL_BASE_VALUE_Y", baseY);
				Cal1_1Activity.this.startActivityForResult(intent, 1);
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
			// Reached when parsing fails, for example on an empty field or on text such as abc.
			new AlertDialog.Builder(this)
				.setTitle(StringIds.inputErrorTitle)
				.setMessage(StringIds.weightFormatErrorMessage)
				.setPositiveButton(StringIds.ok, null)
				.show();
		}
	}

	/**
	 * 測定がキャンセルボタンが押された時の処理
	 */
	private void cancel(View v)
	{
		// Code 4 is not among the codes Cal0_1Activity passes up, so that screen stays open.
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
    		// Any other code, including the 4 that Cal1_2Activity passes up after a cancel on
    		// Cal2_1Activity, keeps this screen open for a new weight.
    		if ((resultCode == 1)
				|| (resultCode == 2)
				|| (resultCode == 5))
				{setResult(resultCode); finish(); }
    	}
    	else { super.onActivityResult(requestCode, resultCode, data); }
	}

	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(LayoutIds.cal1_1);
        if ((savedInstanceState == null)||(savedInstanceState.isEmpty()))
        {   //ここでInoutのパラメータを受け取って各Local変数にセット
        	try {
       			Bundle extras = getIntent().getExtras();
       			// A missing key reads as 0. With no extras bundle at all, this call throws and the
       			// parameter alert is shown instead.
       			baseZ = extras.getFloat("CAL_BASE_VALUE_X");
       			baseY = extras.getFloat("CAL_BASE_VALUE_Y");
        	} catch (Exception e) {
				new AlertDialog.Builder(this)
					.setTitle(StringIds.parameterErrorTitle)
					.setMessage(StringIds.parameterErrorMessage)
					.setPositiveButton(StringIds.ok, null)
					.show();
			}
        }
        else
        {	// 状態復元時はキャンセル扱いで終了
        	// finish does not end onCreate, so the views below are still set up.
        	setResult(4);
        	finish();
   	    }
		EditText e;
		e=(EditText) findViewById(ViewIds.weightInput);
        e.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager im = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
            }
        }
        );
		((TextView)findViewById(ViewIds.cancelText)).setOnClickListener(btnCancel);
		m_btn_wait = (Button)findViewById(ViewIds.confirmButton);
		m_btn_wait.setOnClickListener(btnScreen);
        this.CreateInit();
    }
}
