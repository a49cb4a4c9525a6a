/*
 * Shows a numeric keypad dialog that builds one number in a display text and returns it to the
 * screen that started it. The caller passes an integer InputMode in the intent extras. onCreate
 * uses it to pick the help text and whether the decimal-point key shows, and the digit handler
 * uses it to cap integer and decimal digits. The display starts as "---", which means nothing has
 * been entered. Confirming sets RESULT_OK with the value under "DT" and, in most modes, an
 * overwrite flag under "UWAGAKI". Closing or cancelling finishes without setting a result.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;

/**
 * The key handlers are public methods that take a View, the form Android uses for click handlers
 * named in a layout. Each one compares the view with the stored button fields to tell which key
 * was pressed.
 */
public class ComNumInputAddDialog extends Activity {
	/**
	 * Set once in onCreate from the "InputMode" extra, which is 0 if the key is absent. It drives
	 * the help text, the decimal key's visibility, the digit limits and the range check on
	 * confirm.
	 */
	private int InputMode;

    /**
     * Holds the value being typed; the text "---" stands for empty, and Btn_Click turns it into an
     * empty "DT" result.
     */
    private TextView dt_disp;
    private TextView txt_close;
    private TextView txt_mode;
    private TableLayout tbl_bt;

    private Button mButton1;
    private Button mButton2;
    private Button mButton3;
    private Button mButton4;
    private Button mButton5;
    private Button mButton6;
    private Button mButton7;
    private Button mButton8;
    private Button mButton9;
    private Button mButton0;
    private Button mButtonC;
    /**
     * The decimal-point key: onCreate hides it for whole-number modes, and BtnTen_Click adds at
     * most one point.
     */
    private Button mButton10;
    private Button mButtonWS;
    /**
     * Hidden overwrite key; confirming through it sends UWAGAKI 1 instead of 0.
     */
    private Button mButtonUwagaki;
    private Button mButtonCancel;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		helpers.AppInitializer.initialize(this);

		//タイトルを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//ViewSetting =========================================================================
		setContentView(R.layout.add_num_input);

        //Listenerセット===================================================================
		try {
			dt_disp = (TextView) findViewById(R.id.add_num_dt);
			// The placeholder is in place before any key can be pressed, so every handler can test
			// for it.
			dt_disp.setText("---");

	        //数字
	        mButton1 = (Button)findViewById(R.id.add_button1);
	        mButton2 = (Button)findViewById(R.id.add_button2);
	        mButton3 = (Button)findViewById(R.id.add_button3);
	        mButton4 = (Button)findViewById(R.id.add_button4);
	        mButton5 = (Button)findViewById(R.id.add_button5);
	        mButton6 = (Button)findViewById(R.id.add_button6);
	        mButton7 = (Button)findViewById(R.id.add_button7);
	        mButton8 = (Button)findViewById(R.id.add_button8);
	        mButton9 = (Button)findViewById(R.id.add_button9);
	        mButton0 = (Button)findViewById(R.id.add_button0);
	        mButton10 = (Button)findViewById(R.id.add_button10);
	        mButtonC = (Button)findViewById(R.id.add_button_c);

	        txt_close = (TextView)findViewById(R.id.txt_add_close);

	        //うわ書き用隠しボタン
	        mButtonUwagaki = (Button)findViewById(R.id.add_button_uwagaki);

	        //確定
	        mButtonWS = (Button)findViewById(R.id.add_button_ws);

	        mButtonCancel = (Button)findViewById(R.id.add_button_cancel);

	        //サブボタン
	        txt_mode = (TextView) findViewById(R.id.input_help_text);
	        tbl_bt = (TableLayout) findViewById(R.id.modify_table);


	        //遷移先Activityで指定したInputModeを受け取る
	        Bundle extras = getIntent().getExtras();
	        // Must be read before the switch below, which depends on it.
	        InputMode = extras.getInt("InputMode");

	        //入力モードによって表示と小数点ボタンを切り替え
	        TextView text = (TextView)findViewById(R.id.input_help_text);
	        text.setVisibility( View.VISIBLE );

	        // Per mode, chooses the help text and shows or hides the decimal key. Modes not listed
	        // keep the layout's defaults.
	        switch(InputMode)
			{
	        case 1:
	        	// Glucose unit 0 is entered as a whole number, so the point is hidden; other units
	        	// show the point and the mmol help text.
	        	if(AppState.getGlucoseUnitKbn() == 0){
	        		((TextView)findViewById(R.id.input_help_text)).setText(R.string.CMN_FORM_BS);
	        		mButton10.setVisibility( View.INVISIBLE );
	        	}else{
	        		((TextView)findViewById(R.id.input_help_text)).setText(R.string.COM00_BSINPUTHELP_MMOL);
	        		mButton10.setVisibility( View.VISIBLE );
	        	}
	        	break;
	        case 2:
	        	((TextView)findViewById(R.id.input_help_text)).setText(R.string.CMN_FORM_TM);
	        	mButton10.setVisibility( View.INVISIBLE );
	        	break;
	        case 3:
	        	((TextView)findViewById(R.id.input_help_text)).setText(R.string.CMN_FORM_BF_DT);
	        	mButton10.setVisibility( View.VISIBLE );
	        	break;
	        case 4:
	        	((TextView)findViewById(R.id.input_help_text)).setText(R.string.CMN_FORM_MEAL);
	        	mButton10.setVisibility( View.VISIBLE );
	        	break;
	        case 5:
	        	((TextView)findViewById(R.id.input_help_text)).setText(R.string.CMN_FORM_HOMA);
	        	mButton10.setVisibility( View.INVISIBLE );
	        	break;
	        case 6:
	        	((TextView)findViewById(R.id.input_help_text)).setText(R.string.CMN_FORM_CRP);
	        	mButton10.setVisibility( View.INVISIBLE );
	        	break;
	        case 7:
	        case 8:
	        	((TextView)findViewById(R.id.input_help_text)).setText(R.string.CMN_FORM_CHOL);
	        	mButton10.setVisibility( View.VISIBLE );
	        	break;
	        case 9:
	        	// The weight unit changes only the help text; the point stays visible either way.
	        	if(AppState.getWeightUnitKbn() == 0){
	        		((TextView)findViewById(R.id.input_help_text)).setText(R.string.CMN_FORM_IA);
	        	}else{
	        		((TextView)findViewById(R.id.input_help_text)).setText(R.string.CMN_FORM_IA_UNIT2);
	        	}
	        	mButton10.setVisibility( View.VISIBLE );
	        	break;
	        case 10:
	        	((TextView)findViewById(R.id.input_help_text)).setText(R.string.CMN_FORM_IASEN);
	        	mButton10.setVisibility( View.VISIBLE );
	        	break;
	        case 15:
	        case 16:
	        case 17:
	        case 18:
	        	((TextView)findViewById(R.id.input_help_text)).setText(R.string.CMN_FORM_BF_DT);
	        	mButton10.setVisibility( View.VISIBLE );
	        	break;

	        case 19:
	        	((TextView)findViewById(R.id.input_help_text)).setText("");
	        	mButton10.setVisibility( View.INVISIBLE );
	        	// Mode 19 also hides the close text, so its tap handler cannot be reached in that
	        	// mode.
	        	txt_close.setVisibility( View.GONE );
	        	break;

	        case 20:
	        case 21:
	        	((TextView)findViewById(R.id.input_help_text)).setText(R.string.CMN_FORM_BMI_WEIGHT);
	        	mButton10.setVisibility( View.VISIBLE );
	        	break;
	        case 22:
	        	((TextView)findViewById(R.id.input_help_text)).setText(R.string.CMN_FORM_BMI_HEIGHT);
	        	mButton10.setVisibility( View.INVISIBLE );
	        	break;
	        case 23:
	        case 28:
	        	((TextView)findViewById(R.id.input_help_text)).setText(R.string.CMN_FORM_BMI_HEIGHT);
	        	mButton10.setVisibility( View.VISIBLE );
	        	break;
	        case 24:
	        case 25:
	        case 26:
	        case 27:
	        case 33:
	        	((TextView)findViewById(R.id.input_help_text)).setText(R.string.CMN_FORM_URINE_ALBUMIN);
	        	mButton10.setVisibility( View.VISIBLE );
	        	break;
	        case 29:
	        case 30:
	        case 31:
	        case 32:
	        	((TextView)findViewById(R.id.input_help_text)).setText(R.string.CMN_FORM_URINE_ALBUMIN);
	        	mButton10.setVisibility( View.INVISIBLE );
	        	break;

	        case 90:
	        	// Modes 90, 96 and 97 show no help line and center the number; only 96 and 97
	        	// allow a point.
	        	txt_mode.setVisibility( View.GONE );
	        	dt_disp.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	        	mButton10.setVisibility( View.INVISIBLE );
	        	break;
	        case 96:
	        case 97:
	        	txt_mode.setVisibility( View.GONE );
	        	dt_disp.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	        	mButton10.setVisibility( View.VISIBLE );
	        	break;

	        default:
	        	break;

			}

		// Centers the dialog window on screen.
		this.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        //閉じるボタン押下で画面を閉じる
        txt_close.setOnClickListener( new View.OnClickListener() {
            // Finishes without setResult, so the caller receives RESULT_CANCELED and no data.
            public void onClick(View v) {
                finish();//返り値無しで終了
            }
        });

        } catch (Exception e) {
        	;
        }
    }
	//************************************************************************************
	//* タイトルメニューボタンパターン切り替え
	//************************************************************************************
	public void BtnCancel_Click(View view){
		// Like the close text, this gives the caller RESULT_CANCELED with no data.
		try {
			finish();
		} catch (Exception e) {
			;
		}
    }

	public void BtnClear_Click(View view){
		// Only the C key resets, back to the "---" placeholder, so a later confirm returns an
		// empty value.
		if(view == mButtonC){
				dt_disp.setText("---");
		}
    }

    /**
     * Each limit is checked before the digit is added, so a limit of N allows at most N
     * characters. Once a point is present, the test caps the digits after it instead: for "12.3"
     * the length 4 minus the point index 2 gives 2, so a mode with a limit of 2 refuses more.
     */
    public void BtnNum_Click(View view) {
		try {
			// Clearing the placeholder first lets the length checks count only real characters.
			if( dt_disp.getText().toString().equals("---") ) dt_disp.setText("");

	    	// A return inside this switch leaves the display as it is and adds no digit.
	    	switch(InputMode){
	        	case 1:
		        	if(AppState.getGlucoseUnitKbn() == 0){
		    			if( dt_disp.getText().toString().length() >= 3 ) return;		//mg/dlだったら、3桁
		        	}else{
		        		// Units other than 0 allow two integer digits and one decimal, such as
		        		// "12.5".
		        		if( dt_disp.getText().toString().contains(".") == false ){
			    			if( dt_disp.getText().toString().length() >= 2 ) return;
		        		}else{
			    			if( dt_disp.getText().toString().length() - dt_disp.getText().toString().indexOf(".") >= 2 ) return;	//小数点以下は１桁のみ
		        		}
		        	}
		        	break;

		        case 2:
		        case 29:
		        case 31:
		        case 32:
		        	// Every mode from here through the five-digit group hides the point in
		        	// onCreate, so only the integer length matters.
		        	if( dt_disp.getText().toString().length() >= 4 ) return;
		        	break;

		        case 5:
		        case 6:
		        case 19:
		        case 90:
		        	if( dt_disp.getText().toString().length() >= 3 ) return;
		            break;

		        case 22:
		        case 30:
		        	if( dt_disp.getText().toString().length() >= 5 ) return;
		        	break;

		        case 15:
		        case 16:
		        case 17:
		        case 20:
		        case 21:
		        	if( dt_disp.getText().toString().contains(".") == false ){
		    			if( dt_disp.getText().toString().length() >= 4 ) return;
		        	}else{
		    			if( dt_disp.getText().toString().length() - dt_disp.getText().toString().indexOf(".") >= 2 ) return;	//小数点以下は１桁のみ
		        	}
		        	break;

		    	    case 3:
		    	    case 4:
		    	    case 9:
		    	    case 23:
		    	    case 24:
		    	    case 28:
		    	    case 33:
		    	    case 96:
			    	 	if( dt_disp.getText().toString().contains(".") == false ){
			    			if( dt_disp.getText().toString().length() >= 3 ) return;
			    		}else{
			    			if( dt_disp.getText().toString().length() - dt_disp.getText().toString().indexOf(".") >= 2 ) return;	//小数点以下は１桁のみ
			    		}
			    	 	break;

		    	    case 7:
		    	    case 18:
		    	    case 27:
		    	    case 97:
		    	    	if( dt_disp.getText().toString().contains(".") == false ){
		    	    		if( dt_disp.getText().toString().length() >= 3 ) return;
		    	    	}else{
		    	    		// Two decimals: "1.23" gives 4 minus 1, which is 3, so a fourth
		    	    		// character after the point is refused.
		    	    		if( dt_disp.getText().toString().length() - dt_disp.getText().toString().indexOf(".") >= 3 ) return;	//小数点以下は2桁のみ
		    			}
		    	    	break;

		    	    case 8:
		    	    	if( dt_disp.getText().toString().contains(".") == false ){
		    	    		if( dt_disp.getText().toString().length() >= 2 ) return;
		    	    	}else{
		    	    		// Three decimals are allowed, and the 50 cap below applies as well.
		    	    		if( dt_disp.getText().toString().length() - dt_disp.getText().toString().indexOf(".") >= 4 ) return;	//小数点以下は3桁のみ
		    			}
		    	    	break;

		    	    case 10:
		    	    	if( dt_disp.getText().toString().contains(".") == false ){
		    	    		if( dt_disp.getText().toString().length() >= 2 ) return;
		    	    	}else{
		    	    		if( dt_disp.getText().toString().length() - dt_disp.getText().toString().indexOf(".") >= 2 ) return;	//小数点以下は１桁のみ
		    			}
		    	    	break;

		            case 25:
		            case 26:
		            	if( dt_disp.getText().toString().contains(".") == false ){
			    			if( dt_disp.getText().toString().length() >= 2 ) return;
		            	}else{
			    			if( dt_disp.getText().toString().length() - dt_disp.getText().toString().indexOf(".") >= 3 ) return;	//小数点以下は2桁のみ
		            	}
		            	break;

		        default:
		        	// A mode missing from this switch accepts no digits at all.
		        	return;
		    	 }

            // A lone "0" is replaced rather than extended, so "0" followed by 7 gives "7", not
            // "07"; "0." is not affected.
            if( dt_disp.getText().toString().equals("0") ) dt_disp.setText("");
            String str = dt_disp.getText().toString();
            if( view == mButton1 ) str += "1";
            if( view == mButton2 ) str += "2";
            if( view == mButton3 ) str += "3";
            if( view == mButton4 ) str += "4";
            if( view == mButton5 ) str += "5";
            if( view == mButton6 ) str += "6";
            if( view == mButton7 ) str += "7";
            if( view == mButton8 ) str += "8";
            if( view == mButton9 ) str += "9";
            if( view == mButton0 ) str += "0";

            // 入力モード8では50を超える値は受け付けない
            if( InputMode == 8 && Double.parseDouble(str) > 50.0 ) return;

            // For mode 8, "5" followed by 1 gives "51", which parses above 50 and is dropped,
            // leaving "5". Any exception in this handler also leaves the display unchanged.
            dt_disp.setText( str );
		} catch (Exception e) {
			;
		}
    }

    public void BtnTen_Click(View view){
    	// From "---" the point gives "0."; a second point is ignored. Digit limits are not checked
    	// here, so the point can follow a full integer part.
    	if( view == mButton10 ) {
    		String str = dt_disp.getText().toString();	// ピリオドを付与する前の文字列
    		if( str.equals("---") ){						// ＂---＂の時は＂0.＂を表示
    			dt_disp.setText( "0." );
    		} else if( str.contains(".") == false ) {		// ピリオドがないときだけピリオドを表示
    			dt_disp.setText(str + "." );
    		}
    	}
    }

    /**
     * Builds the result intent; an early return shows an alert and keeps the dialog open for
     * correction.
     */
    public void Btn_Click(View view){
		try {

	    	Intent intent = new Intent();
	    	// The placeholder means nothing was typed, so DT is "" along with the overwrite flag.
	    	if( dt_disp.getText().toString().equals("---") ){
	    		intent.putExtra( "DT", ""  );
	    		if( view == mButtonUwagaki )
	    			intent.putExtra( "UWAGAKI", 1  );  //個別うわ書きボタンの時かどうかのフラグ渡す
	    		else
		            intent.putExtra( "UWAGAKI", 0  );

	    	}else{
	    		// A value ending in a point, such as "12.", is refused with an alert.
	    		if( dt_disp.getText().toString().endsWith( "." ) ){
	    			AlertDialog.Builder dialog;
		            dialog = new AlertDialog.Builder(this);
		            dialog.setTitle( getResources().getString(R.string.CMN_01_REGIST_Q) );
		            dialog.setMessage( getResources().getString(R.string.COM02_COUSE_ERROER) );
		            dialog.setPositiveButton("OK", (DialogInterface.OnClickListener )new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                }
		            } );
		            dialog.show();
		    		return;
	    		}

	    		// Other modes return the text as typed, with the overwrite flag.
	    		if( this.InputMode != 19 ){
		    		intent.putExtra( "DT", dt_disp.getText().toString()  );
		    		if( view == mButtonUwagaki )
		    			intent.putExtra( "UWAGAKI", 1  );  //個別うわ書きボタンの時かどうかのフラグ渡す
		    		else
			            intent.putExtra( "UWAGAKI", 0  );
	    		}else{
	    			String str = dt_disp.getText().toString();
	    			// Mode 19 has no point key and at most three digits, so parseInt sees a whole
	    			// number. Only 1 to 200 is accepted: "250" or "0" shows an alert, and an
	    			// accepted value is returned without an UWAGAKI extra.
	    			int int_data = Integer.parseInt(str);
	    			if( int_data > 200 || int_data < 1 ) {
	    			AlertDialog.Builder dialog ;
		            dialog = new AlertDialog.Builder(this);

		            dialog.setTitle( getResources().getString(R.string.CMN_01_REGIST_Q) );
		            dialog.setMessage( getResources().getString(R.string.RLOW_INPUT_02) );

		            dialog.setPositiveButton("OK", (DialogInterface.OnClickListener )new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                }
		            } );
		            dialog.show();
		            return;
	    			}else{

	    				intent.putExtra( "DT", str  );
	    			}
	    		}
	    	}

        //Activityを終了
		setResult(Activity.RESULT_OK, intent);
		// setResult is called before finish, so the caller receives the intent.
		finish();

		} catch (Exception e) {
			;
		}
    }

	/**
	 * Button widths are known only after layout, so the resize runs here and not in onCreate,
	 * where getWidth would still be 0. It runs on every focus change, whether focus is gained or
	 * lost.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		//コンポーネント縦サイズを半分に
		halveButtonHeights();
	}

	/*
	 * コンポーネント縦サイズを半分にする
	 * 
	 * param なし
	 * return なし
	 * 
	 **/
	private void halveButtonHeights() {
		//コンポーネント縦サイズを半分に
        mButton1.setHeight((int) (mButton1.getWidth() * 0.5f));
        // The float product is cut down to an int, so a key 101 pixels wide gets a height of 50.
        // The same applies to each key.
        mButton2.setHeight((int) (mButton2.getWidth() * 0.5f));
        mButton3.setHeight((int) (mButton3.getWidth() * 0.5f));
        mButton4.setHeight((int) (mButton4.getWidth() * 0.5f));
        mButton5.setHeight((int) (mButton5.getWidth() * 0.5f));
        mButton6.setHeight((int) (mButton6.getWidth() * 0.5f));
        mButton7.setHeight((int) (mButton7.getWidth() * 0.5f));
        mButton8.setHeight((int) (mButton8.getWidth() * 0.5f));
        mButton9.setHeight((int) (mButton9.getWidth() * 0.5f));
        mButton0.setHeight((int) (mButton0.getWidth() * 0.5f));
        mButton10.setHeight((int) (mButton10.getWidth() * 0.5f));
        mButtonC.setHeight((int) (mButtonC.getWidth() * 0.5f));
	}
}
