/*
 * A full-screen picker that lets the user choose or type a clinical exam result and returns it to
 * the activity that started it. onCreate removes the title bar and calls setupLayout. setupLayout
 * uses the KEY_TYPE_NAME extra to choose one of four layouts, the matching list of option string
 * ids and the option buttons that map to them. It then fills the field from INPUT_DATA and sets
 * labels from the INPUT flag. Tapping an option or the confirm button returns RESULT_OK with
 * INPUT_STRING and KEY_TYPE_NAME; back returns RESULT_CANCELED.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ClinicalExamData;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

import helpers.AppInitializer;

import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class ExpansionInput extends Activity
{
	private LinearLayout keypadLayout;
	private LinearLayout rowLayout1;
	private LinearLayout rowLayout2;
	private EditText inputField;
	private Button clearButton;
	private Button hiddenButton;
	private Button confirmButton;
	/**
	 * numButton1 to numButton6 map by position to activeIds entries 0 to 5. Buttons a layout lacks
	 * are set to null, so they never match a clicked view.
	 */
	private Button numButton1;
	private Button numButton2;
	private Button numButton3;
	private Button numButton4;
	private Button numButton5;
	private Button numButton6;


	//タイトル
	private String titleText;
	//メッセージ
	private String messageText;
	//デフォルトテキスト
	private final String defaultText = "";
	
	/** ECGの場合の各ボタンの文字列を格納 */
	private Integer[] ecgIds = {StringIds.ecgOption1, StringIds.ecgOption2, StringIds.ecgOption3};
	
	/** クリアも含めた定性検査の各ボタンの文字列を格納 */
	private Integer[] qualitativeIds = {StringIds.qualitativeOption1, StringIds.qualitativeOption2, StringIds.qualitativeOption3, StringIds.qualitativeOption4, StringIds.qualitativeOption5};
	
	/** US検査の場合の各ボタンの文字列を格納 */
	private Integer[] usIds = {StringIds.usOption1, StringIds.usOption2, StringIds.usOption3, StringIds.usOption4};
	
	/** 血尿の場合の各ボタンの文字列を格納 */
	private Integer[] hematuriaIds = {StringIds.hematuriaOption1, StringIds.hematuriaOption2, StringIds.hematuriaOption3, StringIds.hematuriaOption4, StringIds.hematuriaOption5, StringIds.hematuriaOption6};

	/** アクティブなグリッドの選択文字列ID */
	private Integer[] activeIds;
	
	//文字列
	private String typeName;


	/**
	 * Each branch assigns activeIds, typeName and the six button fields together, so the number of
	 * non-null buttons always equals the array length: 3 for ECG, 5 for the qualitative test, 4
	 * for US and 6 otherwise.
	 */
	private void setupLayout()
	{
		try
		{
			Bundle bundle = this.getIntent().getExtras();
			// The literal is compared against the extra, so a missing or unknown KEY_TYPE_NAME
			// falls through to the hematuria branch instead of throwing.
			if("ECG".equals(bundle.getString("KEY_TYPE_NAME")))
			{
				setContentView(LayoutIds.expansionInputEcg);
				// 先頭は補助のためのテキスト表示なのでそのための処理
				if(bundle.getInt("INPUT", 0) != 0)
				{
					// The header is replaced only when INPUT is non-zero; otherwise the layout's
					// own text stays.
					TextView textView=(TextView)findViewById(ViewIds.headerText);
					textView.setText(getText(StringIds.ecgHeader));
				}
				// ECGの時だけ文字IDが3個
				activeIds = ecgIds;
				typeName = "ECG";
				
				numButton1 = (Button) findViewById(ViewIds.option1Button);
				numButton2 = (Button) findViewById(ViewIds.option2Button);
				numButton3 = (Button) findViewById(ViewIds.option3Button);
				// ECG has three ids, so buttons 4 to 6 are null and BtnNum_Click never reads
				// activeIds[3] or beyond.
				numButton4 = null;
				numButton5 = null;
				numButton6 = null;
			}
			else if("UP_QUALITATIVE".equals(bundle.getString("KEY_TYPE_NAME")))
			{
				setContentView(LayoutIds.expansionInputQualitative);
				// 先頭は補助のためのテキスト表示なのでそのための処理
				if(bundle.getInt("INPUT", 0) != 0)
				{
					TextView textView=(TextView)findViewById(ViewIds.headerText);
					textView.setText(getText(StringIds.qualitativeHeader));
				}
				// 定性の時だけ文字IDが5個
				activeIds = qualitativeIds;
				typeName = "UP_QUALITATIVE";
				
				numButton1 = (Button) findViewById(ViewIds.option1Button);
				numButton2 = (Button) findViewById(ViewIds.option2Button);
				numButton3 = (Button) findViewById(ViewIds.option3Button);
				numButton4 = (Button) findViewById(ViewIds.option4Button);
				numButton5 = (Button) findViewById(ViewIds.option5Button);
				numButton6 = null;
			}
			else if("US".equals(bundle.getString("KEY_TYPE_NAME")))
			{
				setContentView(LayoutIds.expansionInputUs);
				// 先頭は補助のためのテキスト表示なのでそのための処理
				if(bundle.getInt("INPUT", 0) != 0)
				{
					TextView textView=(TextView)findViewById(ViewIds.headerText);
					textView.setText(getText(StringIds.usHeader));
				}
				// US検査の時だけ文字IDが4個
				activeIds = usIds;
				typeName = "US";
				
				numButton1 = (Button) findViewById(ViewIds.option1Button);
				numButton2 = (Button) findViewById(ViewIds.option2Button);
				numButton3 = (Button) findViewById(ViewIds.option3Button);
				numButton4 = (Button) findViewById(ViewIds.option4Button);
				numButton5 = null;
				numButton6 = null;

			}
			else
			{
				setContentView(LayoutIds.expansionInputHematuria);
				// 先頭は補助のためのテキスト表示なのでそのための処理
				if(bundle.getInt("INPUT", 0) != 0)
				{
					TextView textView=(TextView)findViewById(ViewIds.headerText);
					textView.setText(getText(StringIds.hematuriaHeader));
				}
				// 血尿の時だけ文字IDが6個
				activeIds = hematuriaIds;
				// This branch returns HEMATURIA, not the extra's value, so a caller that passed an
				// unknown name gets HEMATURIA back.
				typeName = "HEMATURIA";
				
				numButton1 = (Button) findViewById(ViewIds.option1Button);
				numButton2 = (Button) findViewById(ViewIds.option2Button);
				numButton3 = (Button) findViewById(ViewIds.option3Button);
				numButton4 = (Button) findViewById(ViewIds.option4Button);
				numButton5 = (Button) findViewById(ViewIds.option5Button);
				numButton6 = (Button) findViewById(ViewIds.option6Button);
			}

				
			//入力欄の取得
			keypadLayout = (LinearLayout) findViewById(ViewIds.keypadLayout);
			inputField = (EditText) findViewById(ViewIds.inputEdit);
			
			//インプットデータの取得
			
			String inputStr = "";
			bundle.getString("INPUT_DATA","");
			inputStr = bundle.getString("INPUT_DATA", "");
			// Pre-fills the field with INPUT_DATA, or with an empty string when that extra is
			// absent.
			inputField.setText(inputStr);
			
			//クリアボタン
			clearButton = (Button) findViewById(ViewIds.clearButton);
			//Enterボタン
			confirmButton = (Button) findViewById(ViewIds.confirmButton);
			//インビジブルボタン
			hiddenButton = (Button) findViewById(ViewIds.hiddenButton);
			hiddenButton.setVisibility(View.GONE);
			
			// 確定ボタン、クリアボタンの背景Drawableを設定
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) 
			{
	            confirmButton.setBackground(getApplicationContext().getDrawable(DrawableIds.confirmButtonBackground));
	            clearButton.setBackground(getApplicationContext().getDrawable(DrawableIds.clearButtonBackground));
	        } 
	        else 
	        {
	        	confirmButton.setBackground(ContextCompat.getDrawable(getApplicationContext(),DrawableIds.confirmButtonBackground));
	        	clearButton.setBackground(ContextCompat.getDrawable(getApplicationContext(),DrawableIds.clearButtonBackground));
			}
			//ボタン行レイアウト
			rowLayout1 = (LinearLayout) keypadLayout.findViewById(ViewIds.rowLayout1);
			rowLayout2 = (LinearLayout) keypadLayout.findViewById(ViewIds.rowLayout2);
			
			//タイトル、メッセージ、ボタン等の事前設定
			Bundle extras = this.getIntent().getExtras();
			// The INPUT flag chooses between the input and confirm labels for the confirm button
			// and for the title and message strings.
			if(null!=extras && (extras.getInt("INPUT", 0) != 0))
			{
				confirmButton.setText(StringIds.inputButtonLabel);
				titleText =  getResources().getString(StringIds.inputTitle);
				messageText = getResources().getString(StringIds.inputMessage);
			}
			else
			{
				Calendar.getInstance(); 
				confirmButton.setText(StringIds.confirmButtonLabel);
				titleText =  getResources().getString(StringIds.defaultTitle);
				messageText = getResources().getString(StringIds.defaultMessage); 
			}
			// INVISIBLE hides the two button rows while keeping their space in the layout, unlike
			// GONE.
			rowLayout1.setVisibility(View.INVISIBLE);
			rowLayout2.setVisibility(View.INVISIBLE);
		}
		catch(Exception e)
		{
			e.getMessage();
		}
	}
	
	//戻るボタンを押した時の動作（キーボードを隠す）
	public void BtnBack_Click(View v)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(inputField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		try
		{
			// Waits 500 ms on the calling thread before finishing.
			Thread.sleep(500);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		Intent intent = new Intent();
		// Back returns RESULT_CANCELED with an empty intent, so the caller gets no INPUT_STRING.
		setResult(RESULT_CANCELED,intent);
		finish();
		super.onActivityResult(0, RESULT_CANCELED, intent);
	}
	
	//クリアボタンを押した時の動作
	public void BtnClear_Click(View v)
	{
		if(v == clearButton)
		{
			// defaultText is empty, so clearing empties the field; the check ignores any other
			// view wired to this handler.
			inputField.setText(defaultText);
		}
	}
	
	/**
	 * 結果項目のクリック動作
	 * @param v
	 */
	public void BtnNum_Click(View v)
	{
		//数値入力ボタンが押された時の動作
		try
		{
			// At most one comparison can match. The chosen option's string replaces the field text
			// and is returned at once below, so picking an option ends the screen without a
			// confirm tap.
			if(v == numButton1 ) inputField.setText(getResources().getString(activeIds[0]));
			if(v == numButton2 ) inputField.setText(getResources().getString(activeIds[1]));
			if(v == numButton3 ) inputField.setText(getResources().getString(activeIds[2]));
			if(v == numButton4 ) inputField.setText(getResources().getString(activeIds[3]));
			if(v == numButton5 ) inputField.setText(getResources().getString(activeIds[4]));
			if(v == numButton6 ) inputField.setText(getResources().getString(activeIds[5]));
		
			// 選択完了処理
			try
			{
				// This runs even when v matches none of the buttons, and then returns whatever the
				// field currently holds.
				Intent extras  = new Intent();
				extras.putExtra("INPUT_STRING", inputField.getText().toString());
				extras.putExtra("KEY_TYPE_NAME", typeName);
				setResult(RESULT_OK, extras);
				finish();
				super.onActivityResult(0, RESULT_OK, extras);
			}
			catch(Exception e)
			{
				e.getMessage();
			}

		}
		catch(Exception e)
		{
		}
		
	}

	
	public void btnInput_Click(View v)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.hideSoftInputFromWindow(inputField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
	
			// Unlike the option buttons, this returns the text as the user typed or edited it.
			Intent extras  = new Intent();
			extras.putExtra("INPUT_STRING", inputField.getText().toString());
			extras.putExtra("KEY_TYPE_NAME", typeName);
			setResult(RESULT_OK, extras);
			finish();
			super.onActivityResult(0, RESULT_OK, extras);
		}
		catch(Exception e)
		{
			e.getMessage();
		}
	}

	/******************************************************
	 * 各OS専用初期化処理を呼び出す                       *
	 ******************************************************/
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		AppInitializer.initialize(this);
		// requestWindowFeature must come before setupLayout, because setupLayout calls
		// setContentView and window features cannot be requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try
		{
			setupLayout();
		}
		catch(Exception e)
		{
			e.getMessage();
		}
		// Sizes the window to fill the screen once the content is set.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
