/*
 * Records one insulin dose. A keypad edits a text field limited to three integer digits and one
 * decimal place, and a spinner picks the insulin from InsulinRecord2 records that have a name.
 * saveInsulin writes an InsulinRecord to AppState.mainDb, using the date and time held by
 * DateTimeInputActivity. onCreate picks the layout and then CreateInit binds the views, fills the
 * spinner and may take the date or time from the launching intent. savedValue and savedUnitId
 * remember the last save, so updateEditedFlag can set EditGmnMode when the shown value or unit
 * differs. leaveWithConfirm and the menu handlers rely on that flag before leaving the screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import app.db.InsulinRecord;
import app.db.InsulinRecord2;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ColorItemListAdapter;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.ColorLabelItem;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils;

public class InsulinInput extends DateTimeInputActivity {
	
	// 各ボタン
	private Button button0;		// インスリン入力：テンキー("0")
	private Button button1;		// インスリン入力：テンキー("1")
	private Button button2;		// インスリン入力：テンキー("2")
	private Button button3;		// インスリン入力：テンキー("3")
	private Button button4;		// インスリン入力：テンキー("4")
	private Button button5;		// インスリン入力：テンキー("5")
	private Button button6;		// インスリン入力：テンキー("6")
	private Button button7;		// インスリン入力：テンキー("7")
	private Button button8;		// インスリン入力：テンキー("8")
	private Button button9;		// インスリン入力：テンキー("9")
	private Button buttonDot;	// インスリン入力：テンキー(".")	
	private Button buttonClear;	// インスリン入力：クリアボタン
	private Button buttonCancel;	// インスリン入力：キャンセルボタン
	private Button buttonGlu;	// インスリン入力：血糖値入力ボタン
	private ImageButton buttonMenu;		// インスリン入力：メニューボタン
	
	// 表示テキスト
	private TextView displayText;		// 表示テキスト
	
	// 入力インスリン種スピナー
	private Spinner unitSpinner;		// インスリン種選択スピナー
	/**
	 * This starts as the default spinner choice picked in CreateInit, and the spinner listener
	 * updates it along with the name and type.
	 */
	private int selectedUnitId;		// 選択されたインスリンID
	private String selectedUnitName;	// 選択されたインスリン名
	private String selectedUnitType;	// 選択されたインスリン種別名
	/**
	 * This is indexed by spinner position, in parallel with the ColorLabelItem array given to the
	 * adapter.
	 */
	private ArrayList<String> unitTypes;// スピナーに対応するインスリン種別名
	private ArrayList<Integer> unitIds;	// スピナーに対応するインスリンID
	private ArrayList<String> unitNames;	// スピナーに対応するインスリン名
	
	/**
	 * onCreate reads this before setContentView, so it affects the layout only if it is set before
	 * then; it also decides whether OK on the save-complete dialog finishes the screen.
	 */
	protected boolean portrait = false;

	// 本画面からの血糖値入力要求フラグ
	protected boolean gluInputRequested = false;

	// ダイアログビルダー
	private AlertDialog.Builder confirmDialogBuilder;

	/**
	 * A value of -1.0 means nothing has been saved since the field was last reset;
	 * updateEditedFlag compares the shown value against it.
	 */
	private Double savedValue;
	private int savedUnitId;
	
	// 遷移元がGluInputかどうか
	private boolean fromGluInput;
	// 遷移元がDailyGraphAddMeasMenuかどうか
	private boolean fromDailyGraph;


	/**
	 * キャンセルボタンを押したときのイベント
	 * @param view
	 */
	public void BtnCancel_Click(View view) {
		try {
			if (view == buttonCancel) {
				finish();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * テンキーの数字をクリアする
	 * @param view
	 */
	public void BtnClear_Click(View view) {
		// "---" is the placeholder that BtnNum_Click and BtnTen_Click treat as an empty field.
		if (view == buttonClear) {
			// "---"を表記.
			displayText.setText("---");
		}
	}
    
	/**
	 * 血糖値入力画面へ遷移
	 * @param view
	 */
	public void BtnGluInput_Click(View view) {
	    // 本画面のフラグ更新
	    gluInputRequested = true;
	    
	    // 血糖値入力画面への遷移
	    Intent intentG = new Intent(Intent.ACTION_MAIN);
	    // The intent names GluInput by its class string and passes the current date and time with
	    // "InsulinInput" as the origin. The edited flag is refreshed before leaveWithConfirm
	    // because that method reads EditGmnMode.
	    intentG.setClassName( AppConstants.packageName,
				    "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluInput");
	    intentG.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    intentG.putExtra( "MeasID" , -1 ); 
	    intentG.putExtra("FromActivity", "InsulinInput");
	    intentG.putExtra("MeasYear" , year);
	    intentG.putExtra("MeasMonth", month);
	    intentG.putExtra("MeasDay"  , day);
	    intentG.putExtra("MeasHour" , hour);
	    intentG.putExtra("MeasMinute",minute);
	    // 変更フラグ更新
	    updateEditedFlag();
	    // インテント実行
	    leaveWithConfirm(intentG);
	}

	/**
	 * 保存ボタンを押したときのイベント
	 * @param view
	 */
	public void BtnInput_Click(View view) {
		// インスリンデータの保存
		saveInsulin();
	}

	/**
	 * テンキーボタンを押した時のイベント
	 * @param view
	 */
	public void BtnNum_Click(View view) {
		try {

			// "---"表記の場合は""に変更.
			if(displayText.getText().toString().equals("---")){
				displayText.setText("");
			}

			// 小数点なしの場合.
			if ((displayText.getText().toString().indexOf(".") == -1)) {
				// 文字数チェック.
				if (displayText.getText().toString().length() >= 3) {
					// Without a decimal point, at most three digits are allowed: "12" can become
					// "123", but a fourth digit is ignored.
					return;
				}
			} else {
				// 小数点以下の文字数チェック.
				if ((displayText.getText().toString().length() - displayText.getText().toString().indexOf(".")) >= 2) {
					// With a decimal point, only one digit may follow it: "12." gives 3 − 2 = 1,
					// so one more digit is allowed, while "12.5" gives 2 and further digits are
					// ignored.
					return;
				}
			}

			// 0のみ表記の場合は""に変更.
			if (displayText.getText().toString().equals("0")) {
				// A lone leading zero is replaced, so "0" followed by 5 becomes "5"; "0." keeps
				// its zero because it no longer equals "0".
				displayText.setText("");
			}

			// 各ボタン押下時の処理.
			if (view == button1) {
				displayText.setText(displayText.getText() + "1");
			}
			if (view == button2) {
				displayText.setText(displayText.getText() + "2");
			}
			if (view == button3) {
				displayText.setText(displayText.getText() + "3");
			}
			if (view == button4) {
				displayText.setText(displayText.getText() + "4");
			}
			if (view == button5) {
				displayText.setText(displayText.getText() + "5");
			}
			if (view == button6) {
				displayText.setText(displayText.getText() + "6");
			}
			if (view == button7) {
				displayText.setText(displayText.getText() + "7");
			}
			if (view == button8) {
				displayText.setText(displayText.getText() + "8");
			}
			if (view == button9) {
				displayText.setText(displayText.getText() + "9");
			}
			if (view == button0) {
				displayText.setText(displayText.getText() + "0");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * "."ボタンを押したときのイベント
	 * @param view
	 */
	public void BtnTen_Click(View view) {
		// "---"表記の場合は"0."に変更.
		if (view == buttonDot) {
			String strdispVal = displayText.getText().toString();
			// The placeholder becomes "0.", and a second point is ignored. This path has no length
			// check, so "123" can become "123.".
			if (strdispVal.equals("---")) {
				displayText.setText("0.");
			} else if (strdispVal.indexOf(".") == -1) {
				displayText.setText(strdispVal + ".");
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity#CreateInit()
	 */
	@Override
	protected void CreateInit() {
		
		super.CreateInit();
        super.showDeviceLinks();
        
        // 各項目のビュー状態
        displayText = (TextView)findViewById(ViewIds.textInsulinValue);
		displayText.setText("---");
        button1     = (Button)findViewById(ViewIds.numKey1);
        button2     = (Button)findViewById(ViewIds.numKey2);
        button3     = (Button)findViewById(ViewIds.numKey3);
        button4     = (Button)findViewById(ViewIds.numKey4);
        button5     = (Button)findViewById(ViewIds.numKey5);
        button6     = (Button)findViewById(ViewIds.numKey6);
        button7     = (Button)findViewById(ViewIds.numKey7);
        button8     = (Button)findViewById(ViewIds.numKey8);
        button9     = (Button)findViewById(ViewIds.numKey9);
        button0     = (Button)findViewById(ViewIds.numKey0);
        buttonDot   = (Button)findViewById(ViewIds.numKeyDot);
        buttonClear = (Button)findViewById(ViewIds.buttonClear);
        unitSpinner = (Spinner)findViewById(ViewIds.spinnerInsulin);
        buttonMenu  = (ImageButton)findViewById(ViewIds.buttonMenu);
        buttonGlu   = (Button)findViewById(ViewIds.buttonGluInput);
        buttonCancel= (Button)findViewById(ViewIds.buttonCancel);
                
        // 日時ラベルの日時更新
        super.UpdateDate();
        
        // スピナー内に表示するデータの取得
        InsulinRecord2 insuParam = new InsulinRecord2();
        ArrayList<InsulinRecord2> insuParamRec = new ArrayList<InsulinRecord2>();
        insuParam.loadAll(insuParamRec);
        
        // スピナーに設定するためのデータを整形
        unitTypes = new ArrayList<String>();
        unitTypes.clear();
        // The loop runs backwards so that removing a record does not skip the next one; records
        // with an empty name never reach the spinner.
        for(int i=insuParamRec.size()-1 ; i>=0 ; i--){
        	if(insuParamRec.get(i).getInsulinName().equals("")){
        		insuParamRec.remove(i);
        	}
        }
        // The array is sized after the removals, so spinner positions line up with unitTypes and
        // the item array.
        ColorLabelItem[] insuItems = new ColorLabelItem[insuParamRec.size()];
        unitIds = new ArrayList<Integer>();
        unitIds.clear();
        unitNames = new ArrayList<String>();
        unitNames.clear();
        selectedUnitId = 0;
        selectedUnitName = "";
        selectedUnitType = "";
        int selectionIndex = 0;
        // スピナーに入力する内容の設定
        for(int i=0;i<insuParamRec.size();i++){
        	unitIds.add(insuParamRec.get(i).getRecordId());
        	unitNames.add(insuParamRec.get(i).getInsulinName());
        	unitTypes.add(insuParamRec.get(i).getTitle());
        	insuItems[i] = new ColorLabelItem();
        	insuItems[i].setCount(insuParamRec.get(i).getRecordId());
        	insuItems[i].setLabel(insuParamRec.get(i).getInsulinName());
        	insuItems[i].setColor(insuParamRec.get(i).getColor2());
        	// The first record is taken as the default, and any later record whose default-display
        	// value equals ultraFastDefaultDisp replaces it, so the last such match wins. With no
        	// records, the id, name and type stay 0, "" and "".
        	if(insuParamRec.get(i).getDefaultDisp() == InsulinRecord2.ultraFastDefaultDisp || i == 0) {
        		selectedUnitId = insuItems[i].getCount();
        		selectedUnitName = insuItems[i].getLabel();
        		selectedUnitType = insuParamRec.get(i).getTitle();
        		selectionIndex = i;
        	}
        }

        
        // スピナーにアダプタを設定
        unitSpinner.setAdapter(new ColorItemListAdapter(this,LayoutIds.spinnerColorItem,insuItems));
        // インスリン種選択アダプターからのデフォルト選択
        unitSpinner.setSelection(selectionIndex);

        // スピナーのセレクター
		unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// スピナー選択
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Spinner spnr = (Spinner) parent;
				// スピナーに入力されている項目のColorLabelItem
				ColorLabelItem item = (ColorLabelItem)(spnr.getSelectedItem());
				// 選択されたインスリンID
	        	selectedUnitId = item.getCount();
	        	// 選択されたインスリン名
	        	selectedUnitName = item.getLabel();
	        	// 選択された種別名
	        	selectedUnitType = unitTypes.get(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		
		// 編集フラグ
        savedValue = -1.0;
        savedUnitId = selectedUnitId;
		fromGluInput = false;

        // 血糖値入力画面から遷移
        Bundle glbundle = getIntent().getExtras();
		// A launch from GluInput supplies the full date and time.
		if (glbundle != null && glbundle.getString( "FromActivity" ) != null && glbundle.getString( "FromActivity" ).equals( "GluInput") ) {
    		year  = glbundle.getInt("MeasYear");
        	month = glbundle.getInt("MeasMonth");
        	day   = glbundle.getInt("MeasDay");
        	hour  = glbundle.getInt("MeasHour");
        	minute= glbundle.getInt("MeasMinute");

        	fromGluInput = true;
			super.UpdateDate();
        }
        
		// DailyGraphAddMeasMenuから呼び出し
		fromDailyGraph = false;
		Bundle mibundle = getIntent().getExtras();
        // A launch from DailyGraphAddMeasMenu supplies only the date, so the hour and minute keep
        // the values set earlier by CreateInit.
        if (mibundle != null && mibundle.getString( "FromActivity" ) != null && mibundle.getString( "FromActivity" ).equals( "DailyGraphAddMeasMenu") ) {
    		year  = mibundle.getInt("MeasYear");
        	month = mibundle.getInt("MeasMonth");
        	day   = mibundle.getInt("MeasDay");

        	fromDailyGraph = true;
        }
		// 日時ラベルの日時更新
		super.UpdateDate();

	}

	/*
	 * (non-Javadoc)
	 * @see jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity#Menu_Click(android.view.View)
	 */
	@Override
	public void Menu_Click(View view) {
		// The flag is refreshed so EditGmnMode matches the current entry before the inherited
		// handler runs.
		updateEditedFlag();
		super.Menu_Click(view);
	}

	protected boolean saveInsulin() {
		
		// 入力されたインスリンデータを保存
		Double dobInsulin = -1.0;
		// Any result below zero, including the -1.0 fallback passed in, shows an error and saves
		// nothing.
		if (NumberUtils.parseDoubleOrDefault(displayText.getText().toString(),dobInsulin) < 0) {
			// エラーダイアログ
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(StringIds.errorTitle));
			builder.setMessage(getResources().getString(StringIds.insulinValueError));
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			builder.show();
			return false;
		}
		try{
	        // インスリンデータ保存
	        InsulinRecord insuParamRec = new InsulinRecord();
	        // 測定時間設定
	        insuParamRec.setYear(year);
	        insuParamRec.setMonth(month);
	        insuParamRec.setDay(day);
	        insuParamRec.setMeasHour(hour);
	        insuParamRec.setMeasMinute(minute);
	        // インスリン数量
	        insuParamRec.setInsulinId(selectedUnitId);
	        insuParamRec.setInsulinName(selectedUnitName);
	        // The amount is stored from the displayed text, not from the parsed double.
	        insuParamRec.setInsulinFromString((displayText.getText().toString()));
	        insuParamRec.setLevel(0);
	        // 抹消フラグ
	        insuParamRec.setClearFlg(0);
	        // ステータス
	        insuParamRec.setStatus(0) ;
	        // 同期キー
	        insuParamRec.setSyncEntDatetime(AppState.currentTimestamp()) ;
	        insuParamRec.setSyncKeyDatetime(AppState.currentTimestamp()) ;

	        
	        insuParamRec.setTitle(selectedUnitType);
	        
	        // If the insert or anything after it throws, the method returns false with no message,
	        // and savedValue is left as it was.
	        insuParamRec.insertRecord(AppState.mainDb);
	        
	        // The saved baseline is updated only after a successful insert, so updateEditedFlag
	        // then sees no change.
	        savedValue = NumberUtils.parseDoubleOrDefault(displayText.getText().toString(),dobInsulin);
	        savedUnitId = selectedUnitId;
	        
	        // When leaving for glucose input, no completion dialog is shown, because
	        // leaveWithConfirm starts the next screen and finishes this one.
	        if(!gluInputRequested){
	        	// 保存完了メッセージ
	        	confirmDialogBuilder = new AlertDialog.Builder(this);
	        	confirmDialogBuilder.setTitle(getResources().getString(StringIds.saveCompleteTitle));
	        	confirmDialogBuilder.setMessage(getResources().getString(StringIds.saveCompleteMessage));
	        	confirmDialogBuilder.setPositiveButton("OK",
	        			new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, 
	        				int whichButton) {
	        			// In landscape the screen stays open for another entry: the display goes
	        			// back to "---" and the baseline to -1.0, while savedUnitId is kept.
	        			if(portrait){
	        				finish();
	        			}else{
	        				// 値を-1.0に変更
	        				savedValue = -1.0;
	        				// 表示初期化
	        				displayText.setText("---");
	        			}
	        		}
	        	});
	        	confirmDialogBuilder.show();
	        }
	        // 同期フラグ更新
	        BaseActivity.setDoukiFlg(true);
		}catch(Exception ex){
			return false;
		}
		return true;
	}

    protected void updateEditedFlag() {
    	// 入力された値を取得
		Double dobInsulin = (double) -1;
		Double newValue = NumberUtils.parseDoubleOrDefault(displayText.getText().toString(),dobInsulin);
		
		// An unusable or negative entry counts as unedited, so leaving does not prompt to save.
		if (newValue < 0){
			EditGmnMode = false;
			return;
		}
		
		int newUnitId = selectedUnitId;
		
		boolean valueIsEqual = NumberUtils.equalsRounded(savedValue,newValue);
		// For example, after saving 12.5 with unit 3, showing 12.5 with unit 3 clears the flag,
		// while choosing another unit or typing 12.6 sets it.
		if (!valueIsEqual || (savedUnitId != newUnitId)) {
			EditGmnMode = true;
		}
		else {
			EditGmnMode = false;
		}
    }
    
	/**
	 * 血糖値入力画面への遷移前に保存メッセージを出す
	 */
	public void leaveWithConfirm(final Intent intent) {
		
        // Choosing Yes leaves only if saveInsulin succeeds; choosing No stays on this screen and
        // clears the glucose request so later saves show their dialog again.
        if(EditGmnMode) {
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(StringIds.saveConfirmTitle))
			.setMessage(getResources().getString(StringIds.saveConfirmMessage))
			.setPositiveButton(getResources().getString(StringIds.buttonYes),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (saveInsulin()) {
						startActivity(intent);
						finish();
					}
				}
			})
			.setNegativeButton(getResources().getString(StringIds.buttonNo),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// 保存をしないときは血糖値入力画面へ遷移しない
					gluInputRequested = false;
				}
			})
			.show();
        } else {
        	// With no unsaved change, the screen leaves at once.
        	startActivity(intent);
        	finish();
        }
	}

	/*
	 * (non-Javadoc)
	 * @see jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity#Smbg_Menu_Click(android.view.View)
	 */
	@Override
	public void Smbg_Menu_Click(View view) {
		// The flag is refreshed so the inherited handler sees the current edit state.
		updateEditedFlag();
		super.Smbg_Menu_Click(view);
	}

	/**
	 * Activityが作成された時に呼ばれる
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウトの設定
		int layoutId = LayoutIds.insulinInputPortrait;
		// The portrait layout is used when portrait is true; otherwise displays at least 854 px
		// tall get the full layout and shorter ones, such as 800 px, get the compact one.
		if (!portrait) {
			layoutId = LayoutIds.insulinInputCompact;

			if (getDisplayHeight() >= 854) {
				layoutId = LayoutIds.insulinInput;
			}
		}
		// CreateInit runs after setContentView because it looks up views from this layout.
		setContentView(layoutId);

        // 初期処理
		CreateInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This screen's code is stored in AppState each time the screen returns to the foreground.
		AppState.currentScreenCode = 11;
		
    	// ボタンの調整.
		AdjustButton(this);
	}
}
