/*
 * Lets the user add a menu entry under a chosen category. CreateInit runs on every resume, fills
 * the category spinner from MenuDatabase, and keeps the chosen category's page number in
 * selectedId. btnClick_Add checks the name, protein, fiber, carbohydrate and display-number fields
 * in that order, and only the first failure is reported. It then either saves at once or asks for
 * confirmation when fiber is filled but carbohydrate is empty. SaveEntry caps the display number,
 * builds a MealSearchRecord with a new menu id and inserts it, closing the screen after a
 * successful save.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboList;

import app.meal.MealSearchRecord;
import app.meal.MenuDatabase;
import app.meal.SyncStatusRecord;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class MenuAddActivity extends BottomNavResumeSubActivity {

	/**追加時のcategory id */
	private int selectedId;
	/** カテゴリ選択処理 */
	private Spinner spinner;
	/** カテゴリ一覧*/
	private ArrayList<SyncStatusRecord> menuItems;
	/**
	 * Reused by each dialog shown after a failed check, a confirmation request or a failed save;
	 * only the latest builder is kept.
	 */
	private AlertDialog.Builder dialogBuilder;
		
	/**
	 * True only when fiber has text and carbohydrate is empty: fiber "3" with carbohydrate ""
	 * gives true, and btnClick_Add then asks before saving.
	 */
	private boolean IsOneNonEmpty()
	{
		int lenFiber = ((EditText)findViewById(ViewIds.fiberInput)).getText().toString().length();
		int lenCarb = ((EditText)findViewById(ViewIds.carboInput)).getText().toString().length();
		
		return lenFiber>0 && lenCarb==0;
	}
	/**
	 * 　キーボードを隠す
	 */
	private void hideKeyboard(View v) {
		try{
			InputMethodManager inputMethodManager =
					(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when nothing has focus; the exception that follows is
			// caught and ignored.
			inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
			// Also keeps the keyboard from opening again on its own for this window.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		catch(Exception e){
			//失敗しても無視する
		}
	}
	/**
	 * 　キーボード入力枠を隠す
	 */
	private View.OnClickListener MyListener = new View.OnClickListener() {
		// Attached to the base layout in CreateInit, so tapping outside the inputs closes the
		// keyboard.
		public void onClick(View v) {
			hideKeyboard(v);
		}
	};
	/**
	 * 保存する
	*/
	private void SaveEntry() {
		boolean returnValue;
		MenuDatabase menuDatabase;
		MealSearchRecord mSearchRecord;
		int nNextID;
		try {
			menuDatabase = new MenuDatabase(this);

			//保存する
			int maxDispNum = menuDatabase.maxMenuDispNum(selectedId);
			// Caps the display number at one past the category's current maximum: with a maximum
			// of 5, an entry of 9 is rewritten to 6, while 4 stays as it is.
			if(maxDispNum + 1 < Integer.parseInt(((EditText)findViewById(ViewIds.dispNumInput)).getText().toString())){
				((EditText)findViewById(ViewIds.dispNumInput)).setText((String.valueOf(maxDispNum + 1)));
			}
			mSearchRecord = new MealSearchRecord();	
			mSearchRecord.setSortIndex(selectedId);
				
			// A new menu id is fetched from the database on each save and stored through setCount.
			nNextID = menuDatabase.nextMenuId();
			mSearchRecord.setCount(nNextID);
			mSearchRecord.setStoreName(((EditText)findViewById(ViewIds.nameInput)).getText().toString());
			mSearchRecord.setImageUrl(((EditText)findViewById(ViewIds.proteinInput)).getText().toString());										
			mSearchRecord.setFiber(((EditText)findViewById(ViewIds.fiberInput)).getText().toString());
			mSearchRecord.setPercent(((EditText)findViewById(ViewIds.carboInput)).getText().toString());																
			mSearchRecord.setMenuId(((EditText)findViewById(ViewIds.menuIdInput)).getText().toString());
			// Reads the display number after the cap above, so the stored value matches what the
			// field now shows.
			mSearchRecord.setCalorie(Integer.parseInt(((EditText)findViewById(ViewIds.dispNumInput)).getText().toString()));
			
			returnValue = menuDatabase.insertMenu(mSearchRecord);
			if (returnValue) 
			{
				new AlertDialog.Builder(MenuAddActivity.this)
					.setTitle(getString(StringIds.saveSuccessTitle))
					.setMessage(getString(StringIds.saveSuccessMessage))
					.setPositiveButton(StringIds.okLabel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The screen closes only when OK is pressed, so the success message stays
						// until it is dismissed.
						finish();
						}
					}).show();
			}
		else {
			dialogBuilder = new AlertDialog.Builder(MenuAddActivity.this);
			dialogBuilder.setTitle(getString(StringIds.saveFailedTitle));
			dialogBuilder.setMessage(getString(StringIds.saveFailedMessage));
			dialogBuilder.setPositiveButton(getString(StringIds.okLabel), null);				
			//dialogを表示する
			dialogBuilder.show();
			// Re-enables save so the user can retry, since btnClick_Add returns without enabling
			// it on the direct save path.
			Button btnSave = (Button)findViewById(ViewIds.saveButton);
			btnSave.setEnabled(true);
		}				
		} 
		catch (Exception e) {
			// Any exception, such as a parse failure, is swallowed: no dialog is shown and the
			// save button is left as it was.
			e.getMessage();
		}
	}
	private boolean HasInput()
	{
		int lenFiber = ((EditText)findViewById(ViewIds.fiberInput)).getText().toString().length();
		int lenCarb = ((EditText)findViewById(ViewIds.carboInput)).getText().toString().length();
		// True when fiber or carbohydrate has text; lets one of the two stay empty as long as the
		// other is filled.
		return lenFiber>0 || lenCarb>0;
	};
	/**
	*閉じるをクリックした場合の処理
	*/
	public void BtnBack_Click(View v){
		finish();
		return;
	}
	
	@Override
	protected void CreateInit()	{

		AppState.currentScreenCode = 42;

		super.CreateInit();
		MenuDatabase menuDatabase;
		spinner = (Spinner)findViewById(ViewIds.categorySpinner);
		int i;

		
		spinner.setOnItemSelectedListener(
			new Spinner.OnItemSelectedListener(){
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					Spinner spinner = (Spinner)parent;
					String item = (String) spinner.getSelectedItem();
					for (int i = 0; i < menuItems.size(); i++)
					{
						if(item.equals(menuItems.get(i).getKeyword()))
						{
							//SelectedItemに対応するcategory IDを取得								
							selectedId = menuItems.get(i).getPageNo();
						}
					}
					
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {	
				}
				
			}
		);

		LinearLayout lay = (LinearLayout) findViewById(ViewIds.baseLayout);
		lay.setOnClickListener(MyListener);
		
		menuDatabase = new MenuDatabase(this);
		menuItems = new ArrayList<SyncStatusRecord>();
		// Reloaded on every resume, so the list reflects the database each time the screen
		// returns.
		menuDatabase.loadAllCategories(menuItems);

		spinner.setPromptId(StringIds.categoryPrompt);
		
		//ドロップダウンリスト設定
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Defaults to the first listed category, which matches the spinner's initial selection;
		// stays -1 when no category is listed.
		selectedId = -1;
		int index = 0;
		for(i = 0;i < menuItems.size();i++){
			// The category with page number 998 is left out of the list and cannot be chosen here.
			if(menuItems.get(i).getPageNo() == 998){
				continue;
			}
			
			if(index == 0){
				selectedId = menuItems.get(i).getPageNo();
			}
			adapter.add(menuItems.get(i).getKeyword());
			index++;
		}
		spinner.setAdapter(adapter);
	}
	
	public void btnClick_Add(View v) 
	{	
		Button btnSave = (Button)findViewById(ViewIds.saveButton);		
		// Disabled to block repeat taps while the click is handled; the paths below decide when it
		// is enabled again.
		btnSave.setEnabled(false);
		String errmsg = "";
		boolean isErr = false;
		if(((EditText)findViewById(ViewIds.nameInput)).getText().toString().length()== 0)
		{
			errmsg = getString(StringIds.nameRequiredError);
		}
		else {
			// isErr stays true while every check so far has passed; each later check runs only in
			// that case and sets it false with its own message.
			isErr = true;
		}

		if (isErr == true) 						
		{
			try {									
				String strProtein = ((EditText)findViewById(ViewIds.proteinInput)).getText().toString();		
				// Accepts values from 0 up to but not including 10000, and valid text is rewritten
				// in float form, so "12" becomes "12.0". An empty field reaches the else branch,
				// where parsing throws and the catch reports the range error.
				if(strProtein.length() != 0 && (Float.parseFloat(strProtein) < 0 || 10000 <= Float.parseFloat(strProtein))){
					isErr = false;
					errmsg = getString(StringIds.proteinRangeError);
				}
				else
				{
					((EditText)findViewById(ViewIds.proteinInput)).setText((String.valueOf(Float.parseFloat(strProtein))));
				}
			}
			catch (Exception e) {
				isErr = false;
				errmsg = getString(StringIds.proteinRangeError);
			}
		}

		if (isErr == true) 						
		{
			try {									
				String strFiber = ((EditText)findViewById(ViewIds.fiberInput)).getText().toString();		
				// Empty fiber passes when carbohydrate has text; errmsg is still empty here, so
				// the field is set to empty text. When both are empty, parsing the empty text
				// throws and the amount error is reported.
				if(strFiber.length() == 0 && HasInput())
				{
					((EditText)findViewById(ViewIds.fiberInput)).setText(errmsg);
				}
				else if(strFiber.length() != 0 && (Float.parseFloat(strFiber) < 0 || 10000 <= Float.parseFloat(strFiber))){
					isErr = false;
					errmsg = getString(StringIds.amountRangeError);
				}
				else
				{
					((EditText)findViewById(ViewIds.fiberInput)).setText((String.valueOf(Float.parseFloat(strFiber))));
				}
			}
			catch (Exception e) {
				isErr = false;
				errmsg = getString(StringIds.amountRangeError);
			}
		}
		
		if (isErr == true) 						
		{
			try {									
				String strCarbo = ((EditText)findViewById(ViewIds.carboInput)).getText().toString();		
				// Same rule as fiber: empty carbohydrate passes only when fiber has text.
				if(strCarbo.length() == 0 && HasInput())
				{
					((EditText)findViewById(ViewIds.carboInput)).setText(errmsg);
				}
				else if(strCarbo.length() != 0 && (Float.parseFloat(strCarbo) < 0 || 10000 <= Float.parseFloat(strCarbo))){
					isErr = false;
					errmsg = getString(StringIds.amountRangeError);
				}
				else
				{
					((EditText)findViewById(ViewIds.carboInput)).setText((String.valueOf(Float.parseFloat(strCarbo))));
				}
			}
			catch (Exception e) {
				isErr = false;
				errmsg = getString(StringIds.amountRangeError);
			}
		}
		
		if (isErr == true) 		
		{
			String strCal = ((EditText)findViewById(ViewIds.dispNumInput)).getText().toString();				

			if(strCal.length() == 0){
				isErr = false;
				errmsg = getString(StringIds.dispNumError);
			}else{
				try {
					// The display number must parse as an integer above zero, so "0", "-3" and
					// "2.5" fail; text that cannot be parsed is also cleared from the field.
					int value = Integer.valueOf(strCal).intValue();
					if(value <= 0){
						isErr = false;
						errmsg = getString(StringIds.dispNumError);
					}
				} catch (Exception e) {
					isErr = false;
					errmsg = getString(StringIds.dispNumError);
					((EditText)findViewById(ViewIds.dispNumInput)).setText("");
				}
			}
		}
		
		try {
			if (isErr == true) 
			{
				// When fiber is set but carbohydrate is empty the user must confirm: Yes calls
				// SaveEntry and No does nothing.
				if(IsOneNonEmpty())
				{
					btnSave.setEnabled(true);
					dialogBuilder = new AlertDialog.Builder(MenuAddActivity.this);
					dialogBuilder.setTitle(getString(StringIds.confirmTitle));
					dialogBuilder.setMessage(getString(StringIds.confirmMessage)); 				
					dialogBuilder.setPositiveButton(getResources().getString(StringIds.yesLabel), new DialogInterface.OnClickListener() { 					
						public void onClick(DialogInterface dialog, int which) {
							SaveEntry();
						}
					}); 
					dialogBuilder.setNegativeButton(getResources().getString(StringIds.noLabel), new
					DialogInterface.OnClickListener() { 					
						public void onClick(DialogInterface dialog, int which) {
						}
					}); 
					dialogBuilder.show();
					btnSave = (Button)findViewById(ViewIds.saveButton);
				}
				else
				{
					// Returns before the re-enable below, so the button stays disabled unless
					// SaveEntry's failure branch enables it.
					SaveEntry();
					return;
				}
			}
			else{
				dialogBuilder = new AlertDialog.Builder(MenuAddActivity.this);
				dialogBuilder.setTitle(getString(StringIds.inputErrorTitle));
				dialogBuilder.setMessage(errmsg); 				
				dialogBuilder.setPositiveButton(getString(StringIds.okLabel), null); 
				dialogBuilder.show();	
				btnSave = (Button)findViewById(ViewIds.saveButton);
			}			
			// Reached after the confirmation or error dialog is shown, so the user can edit the
			// fields and tap again.
			btnSave.setEnabled(true);
		} 
		catch (Exception e) {
			e.getMessage();
		}		
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keyboard starts hidden; CreateInit is not called here because onResume follows
		// onCreate and runs it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(LayoutIds.menuAdd);

	}
	
	@Override protected void onResume() 
	{
		super.onResume();
		// Rebuilds the listeners, the category list and the default selection on every resume,
		// which also resets selectedId.
		CreateInit();
	}

}
