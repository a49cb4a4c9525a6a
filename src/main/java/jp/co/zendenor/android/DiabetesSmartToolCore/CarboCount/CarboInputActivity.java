/*
 * Screen where the user enters five values (a carbo-type value, fat, carb, fiber and salt) and
 * keeps them as one stored record through MenuDatabase. The carbo-type value is shown as GI or
 * calorie depending on the preference. setupScreen, run from onCreate, reads the launch extras,
 * fills the fields from the stored record, and wires the buttons, the spinner and the keyboard
 * areas. When the database has no categories, a progress dialog is shown while MenuDbLoader runs a
 * bundled SQL script on a worker thread, and loadHandler closes the dialog on the UI thread.
 * Before opening the menu, preference or calculator screens, saveFields stores the raw text;
 * saveRecord validates it before storing and opening the result screen. Under glucose unit 1,
 * carb, fiber and fat are stored multiplied by 18.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount;

import app.meal.MenuDatabase;
import app.meal.MenuDetail;
import app.meal.MealSummary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeSubActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ComNumInputDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ResourceIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AnimIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;

public class CarboInputActivity extends BottomNavResumeSubActivity implements DialogInterface.OnDismissListener {
	/**
	 * Opened in setupScreen. Each load or save method calls loadCarboData on it and treats a
	 * result above 0 as a stored record existing, which picks update over insert.
	 */
	private MenuDatabase carboDb;
	/**
	 * Set by onCreateDialog(1) and dismissed by loadHandler. It is non-null by the time the loader
	 * thread posts, because showDialog(1) runs before the thread starts.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The chosen entry is mapped to its value and written to the default SharedPreferences under
	 * PrefCarboSum.
	 */
	protected Spinner carboSumSpinner;

	/**
	 * Request codes 10 to 14 tell onActivityResult which field a ComNumInputDialog result belongs
	 * to. That switch matches them by literal value, so changing one here means changing its case
	 * too.
	 */
	protected final int requestCodeInputA = 10;
	protected final int requestCodeInputB = 11;
	protected final int requestCodeInputC = 12;
	protected final int requestCodeInputD = 13;
	protected final int requestCodeInputE = 14;

	private Button.OnClickListener prefButtonListener=new Button.OnClickListener(){
		public void onClick(View view) {
			openPrefScreen(view);
		}
	};

	private Button.OnClickListener saveButtonListener=new Button.OnClickListener(){
		public void onClick(View view) {
			saveRecord(view);
		}
	};

	private Button.OnClickListener clearButtonListener=new Button.OnClickListener(){
		public void onClick(View view) {
			clearRecord(view);
		}
	};

	private Button.OnClickListener menuTopButtonListener=new Button.OnClickListener(){
		public void onClick(View view) {
			openMenuTop(view);
		}
	};

	private Button.OnClickListener calButtonListener=new Button.OnClickListener(){
		public void onClick(View view) {
			openCarboCal(view);
		}
	};

	/**
	 * The five keyboard-hiding listeners behave identically; setupScreen attaches each one to a
	 * different hideKeyboardArea layout.
	 */
	private Button.OnClickListener hideKeyboardListener=new Button.OnClickListener(){
		public void onClick(View view) {
			hideKeyboard(view);
		}
	};
	private Button.OnClickListener hideKeyboardListener2=new Button.OnClickListener(){
		public void onClick(View view) {
			hideKeyboard(view);
		}
	};
	private Button.OnClickListener hideKeyboardListener3=new Button.OnClickListener(){
		public void onClick(View view) {
			hideKeyboard(view);
		}
	};
	private Button.OnClickListener hideKeyboardListener4=new Button.OnClickListener(){
		public void onClick(View view) {
			hideKeyboard(view);
		}
	};
	private Button.OnClickListener hideKeyboardListener5=new Button.OnClickListener(){
		public void onClick(View view) {
			hideKeyboard(view);
		}
	};

	/**
	 * Saves the field text first so the values survive the trip, then flags AppState for the menu
	 * screen. It starts that screen with request code 1, so result codes 1 to 3 from it also close
	 * this screen.
	 */
	private void openMenuTop(View view) {
		saveFields();

		AppState.fromMenuTop = true;
		AppState.keyInputMode = 2;

		Intent intent = new Intent(this, MenuTopActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Blanks all five fields and sets the label from the carbo-type preference: "gi" shows the GI
	 * label and any other value shows the calorie label.
	 */
	private void clearInputFields() {
		String carboType = PrefActivity.getCarboType(this.getBaseContext());

		((TextView)findViewById(ViewIds.carboTypeLabel)).setText(carboType.equals("gi") ? StringIds.giLabel : StringIds.calorieLabel);
		((EditText)findViewById(ViewIds.carboTypeEdit)).setText("");
		((EditText)findViewById(ViewIds.fatEdit)).setText("");
		((EditText)findViewById(ViewIds.carbEdit)).setText("");
		((EditText)findViewById(ViewIds.fiberEdit)).setText("");
		((EditText)findViewById(ViewIds.saltEdit)).setText("");
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there even
	 * though MenuDbLoader posts from a worker thread. It closes the loading dialog, then checks
	 * the preferences, which may open the preference screen.
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			progressDialog.dismiss();
			ensurePrefsSet();
		}
	};

	/**
	 * getCurrentFocus() returns null when no view has focus; the resulting NullPointerException is
	 * swallowed, and the soft-input mode change is then skipped too.
	 */
	private void hideKeyboard(View view){
		try{
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			// softInputModeを「SOFT_INPUT_STATE_ALWAYS_HIDDEN」に
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}catch (Exception e) {}
	}

	/**
	 * Each field has its own try block, so a missing or non-numeric value blanks only that field.
	 * A non-empty initKbn blanks carb and salt while the other three are still shown.
	 */
	private void populateFields(
		MenuDetail menuData,
		String initKbn,
		int carboKbn,
		String carboVal) {

		String carboType = PrefActivity.getCarboType(this.getBaseContext());

		TextView textView = (TextView)this.findViewById(ViewIds.carboTypeLabel);
		EditText editText = (EditText)this.findViewById(ViewIds.carboTypeEdit);
		try{
			String show_data;
			// Under "gi" the field shows the record's protein value, otherwise its calorie value.
			// The record holds both, so switching the preference does not lose either.
			if (carboType.equals("gi")) {
				textView.setText(StringIds.giLabel);
				show_data = menuData.getProtein();
			} else {
				textView.setText(StringIds.calorieLabel);
				show_data = menuData.getCalorie();
			}
			editText.setText(show_data);
		} catch (Exception e) {
			editText.setText("");
		}

		EditText editText2 = (EditText)this.findViewById(ViewIds.fatEdit);
		try{
			if (!menuData.getFat().equals("")){
				String show_data;
				// Unit 1 converts through MenuDatabase with 2 as the last argument. Otherwise the
				// value is rounded half-up to one decimal, e.g. "2.25" is shown as 2.3.
				if (AppState.getGlucoseUnitKbn() == 1) {
					show_data = MenuDatabase.convertMgdlToMmol(menuData.getFat(), 2);
				} else {
					float fltVal = Float.valueOf(menuData.getFat()).floatValue();
					show_data = String.valueOf(new BigDecimal(fltVal).setScale(1, BigDecimal.ROUND_HALF_UP));
				}
				editText2.setText(show_data);
			} else {
				editText2.setText("");
			}
		} catch (Exception e) {
			editText2.setText("");
		}

		EditText editText3 = (EditText)this.findViewById(ViewIds.carbEdit);
		try{
			String show_data;
			if (initKbn.equals("")) {
				// Carb and fiber go through the same conversion with last argument 1 under unit 1,
				// and are shown as stored otherwise.
				if (AppState.getGlucoseUnitKbn() == 1) {
					show_data = MenuDatabase.convertMgdlToMmol(menuData.getCarb(), 1);
				} else {
					show_data = menuData.getCarb();
				}
				editText3.setText(show_data);
			} else {
				editText3.setText("");
			}
		} catch (Exception e) {
			editText3.setText("");
		}

		EditText editText4 = (EditText)this.findViewById(ViewIds.fiberEdit);
		try{
			String show_data;
			if (AppState.getGlucoseUnitKbn() == 1) {
				show_data = MenuDatabase.convertMgdlToMmol(menuData.getFiber(), 1);
			} else {
				show_data = menuData.getFiber();
			}
			editText4.setText(show_data);
		} catch (Exception e) {
			editText4.setText("");
		}
		EditText editText5 = (EditText)this.findViewById(ViewIds.saltEdit);
		try{
			if (initKbn.equals("")) {
				// carboKbn comes from the launch extras. 1 replaces salt with carboVal; 2 adds
				// carboVal to the stored salt (stored "10" plus "5.5" shows 15.5) and falls back
				// to carboVal if either is not a number; any other value shows the stored salt.
				if (carboKbn == 1) {
					editText5.setText(carboVal);
				} else if (carboKbn == 2) {
					try {
						Float prevSummary = Float.valueOf(menuData.getSalt());
						Float nowSummary = Float.valueOf(carboVal);

						editText5.setText(String.valueOf(prevSummary+nowSummary));
					} catch (Exception e) {
						editText5.setText(carboVal);
					}
				} else {
					editText5.setText(menuData.getSalt());
				}
			} else {
				editText5.setText("");
			}
		} catch (Exception e) {
			editText5.setText("");
		}
	}

	/**
	 * Saving first lets the request-code-1 return reload the carbo-type field from the stored
	 * record without losing the other fields' text.
	 */
	private void openPrefScreen(View view) {
		saveFields();

		Intent intent = new Intent(this, PrefActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Validates in a fixed order (fiber, carbo type, fat, carb, salt), stops at the first failure
	 * and shows only that message. Each check trims the text and rejects empty input; a parse
	 * failure also clears the field. Valid values are written back normalized, e.g. "05" becomes 5
	 * in an integer field and "3" becomes 3.0 in a float field.
	 */
	private void saveRecord(View view) {
		// Returns without saving when the carbo type or one-carbo preference is unset;
		// ensurePrefsSet has already opened the preference screen in that case.
		if (ensurePrefsSet() == false) {
			return;
		}

		MenuDetail tmpData = new MenuDetail();
	    MenuDetail menuData = new MenuDetail();
	    // The stored record supplies whichever of protein or calorie is not being edited, and this
	    // result later picks update or insert.
	    int result = carboDb.loadCarboData(menuData);
	    StringBuilder sb=null;
		int data = -1;
		boolean checkResult = true;
		String msg = "";
		tmpData.setMenuId("");

		EditText editText = (EditText)this.findViewById(ViewIds.fiberEdit);
		String act_data = ((SpannableStringBuilder)editText.getText()).toString().trim();
		if (act_data.length()==0) {
			msg = getString(StringIds.fiberEmptyMessage);
			checkResult = false;
		} else {
			try{
				// Any non-zero unit accepts decimals. Unit 0 needs an integer, so "5.5" fails
				// Integer.valueOf and is reported as invalid. Zero and negative values are
				// rejected in both cases.
				if (AppState.getGlucoseUnitKbn() != 0) {
			    	Float fltVal = Float.valueOf(act_data);
			    	if (fltVal <= 0) {
						msg = getString(StringIds.fiberInvalidMessage);
						checkResult = false;
			    	} else {
			        	// Storing the normalized text keeps the saved value the same as what the
			        	// field now shows.
			        	editText.setText(String.valueOf(fltVal));
			        	act_data = String.valueOf(fltVal);
			    	}
				} else {
			    	int intVal = Integer.valueOf(act_data);
			    	if (intVal <= 0) {
						msg = getString(StringIds.fiberInvalidMessage);
						checkResult = false;
			    	} else {
			        	editText.setText(String.valueOf(intVal));
			        	act_data = String.valueOf(intVal);
			    	}
				}
				if (checkResult) {
				    tmpData.setFiber(act_data);
				}
			} catch (Exception e) {
				msg = getString(StringIds.fiberInvalidMessage);
				editText.setText("");			//数値以外が入った時クリア
				checkResult = false;
			}
		}

		String carboType = PrefActivity.getCarboType(this.getBaseContext());

		if (checkResult) {
			editText = (EditText)this.findViewById(ViewIds.carboTypeEdit);
			act_data = ((SpannableStringBuilder)editText.getText()).toString().trim();
			if (act_data.length()==0) {
				msg = getString((carboType.equals("gi")) ? StringIds.giEmptyMessage : StringIds.calorieEmptyMessage);
				checkResult = false;
			} else {
				boolean intChk = true;
				try{
					// Only the value for the current carbo type comes from the screen. The other
					// is copied from the stored record when one exists and left empty otherwise.
					if (carboType.equals("gi")) {
				    	Float fltVal = Float.parseFloat(act_data);
				    	if (fltVal <= 0) {
				    		intChk = false;
				    	} else {
				        	editText.setText(String.valueOf(fltVal));
						    tmpData.setProtein(String.valueOf(Float.parseFloat(act_data)));
						    data = result;
						    if (data > 0) {
						    	tmpData.setCalorie(menuData.getCalorie());
						    } else {
						    	tmpData.setCalorie("");
						    }
				    	}
					}else{
				    	Float fltVal = Float.parseFloat(act_data);
				    	if (fltVal <= 0) {
				    		intChk = false;
				    	} else {
				        	editText.setText(String.valueOf(fltVal));
						    tmpData.setCalorie(String.valueOf(Float.parseFloat(act_data)));
						    data = result;
						    if (data > 0) {
						    	tmpData.setProtein(menuData.getProtein());
						    } else {
						    	tmpData.setProtein("");
						    }
				    	}
					}
					if (intChk == false) {
						msg = getString((carboType.equals("gi")) ? StringIds.giInvalidMessage : StringIds.calorieInvalidMessage);
						checkResult = false;
					}
				} catch (Exception e) {
					msg = getString((carboType.equals("gi")) ? StringIds.giInvalidMessage : StringIds.calorieInvalidMessage);
					editText.setText("");			//数値以外が入った時クリア
					checkResult = false;
				}
			}
		}

		if (checkResult) {
			editText = (EditText)this.findViewById(ViewIds.fatEdit);
			act_data = ((SpannableStringBuilder)editText.getText()).toString().trim();
			if (act_data.length()==0) {
				msg = getString(StringIds.fatEmptyMessage);
				checkResult = false;
			} else {
				try{
			    	Float fltVal = Float.parseFloat(act_data);
			    	// Fat must be greater than zero.
			    	if (fltVal <= 0) {
						msg = getString(StringIds.fatInvalidMessage);
						checkResult = false;
			    	} else {
			        	editText.setText(String.valueOf(fltVal));
					    tmpData.setFat(String.valueOf(fltVal));
			    	}
				} catch (Exception e) {
					msg = getString(StringIds.fatInvalidMessage);
					editText.setText("");			//数値以外が入った時クリア
					checkResult = false;
				}
			}
		}

		if (checkResult) {
			editText = (EditText)this.findViewById(ViewIds.carbEdit);
			act_data = ((SpannableStringBuilder)editText.getText()).toString().trim();
			if (act_data.length()==0) {
				msg = getString(StringIds.carbEmptyMessage);
				checkResult = false;
			} else {
				try{
					if (AppState.getGlucoseUnitKbn() != 0) {
				    	Float fltVal = Float.valueOf(act_data);
				    	if (fltVal <= 0) {
							msg = getString(StringIds.carbInvalidMessage);
							checkResult = false;
				    	} else {
				        	editText.setText(String.valueOf(fltVal));
				        	act_data = String.valueOf(fltVal);
				    	}
					} else {
				    	int intVal = Integer.valueOf(act_data);
				    	if (intVal <= 0) {
							msg = getString(StringIds.carbInvalidMessage);
							checkResult = false;
				    	} else {
				        	editText.setText(String.valueOf(intVal));
				        	act_data = String.valueOf(intVal);
				    	}
					}
					if (checkResult) {
					    tmpData.setCarb(act_data);
					}
				} catch (Exception e) {
					msg = getString(StringIds.carbInvalidMessage);
					editText.setText("");			//数値以外が入った時クリア
					checkResult = false;
				}
			}
		}

		if (checkResult) {
			editText = (EditText)this.findViewById(ViewIds.saltEdit);
			act_data = ((SpannableStringBuilder)editText.getText()).toString().trim();
			if (act_data.length()==0) {
				msg = getString(StringIds.saltEmptyMessage);
				checkResult = false;
			} else {
				try{
			    	Float fltVal = Float.parseFloat(act_data);
			    	// Salt accepts zero, while the other fields must be positive.
			    	if (fltVal < 0) {
						msg = getString(StringIds.saltInvalidMessage);
						checkResult = false;
			    	} else {
			        	editText.setText(String.valueOf(Float.parseFloat(act_data)));
					    tmpData.setSalt(String.valueOf(Float.parseFloat(act_data)));
			    	}
				} catch (Exception e) {
					msg = getString(StringIds.saltInvalidMessage);
					editText.setText("");			//数値以外が入った時クリア
					checkResult = false;
				}
			}
		}

		if (checkResult) {
			// mmol/L表示時はmg/dL(×18)に換算して保存
			if (AppState.getGlucoseUnitKbn() == 1) {
				tmpData.setCarb(String.valueOf((int)Math.round(Double.parseDouble(tmpData.getCarb())*18.0)));
				tmpData.setFiber(String.valueOf((int)Math.round(Double.parseDouble(tmpData.getFiber())*18.0)));
				double fatDouble = Double.valueOf(tmpData.getFat()).doubleValue() * 18.0;
				tmpData.setFat(String.valueOf(new BigDecimal(fatDouble).setScale(2, BigDecimal.ROUND_HALF_UP)));
			}
			// After storing, the result screen is started with request code 1, so its result codes
			// 1 to 3 also close this screen.
			if (result > 0) {
				carboDb.updateCarboData(tmpData);
			} else {
				carboDb.insertCarboData(tmpData);
			}
			Intent intent = new Intent(this.getApplication(), CarboResultActivity.class);
			startActivityForResult(intent,1);
			overridePendingTransition(AnimIds.enterAnim, AnimIds.exitAnim);
		} else {
		    sb = new StringBuilder(16);
		    sb.append(msg);
		    new AlertDialog.Builder(this)
        		.setTitle(StringIds.inputErrorTitle)
        		.setMessage(sb.toString())
        		.setPositiveButton(StringIds.ok, null)
        		.show();
		}
	}

	/**
	 * Runs when a request-code-1 screen returns a code other than 1 to 3. It refreshes only the
	 * carbo-type label and field, because the carbo-type preference may have changed; the other
	 * fields keep their text.
	 */
	private void reloadInput() {
		MenuDetail menuData = new MenuDetail();

		String carboType = PrefActivity.getCarboType(this.getBaseContext());
		int result = 0;

		TextView textView = (TextView)this.findViewById(ViewIds.carboTypeLabel);
		EditText editText = (EditText)this.findViewById(ViewIds.carboTypeEdit);

		if (carboType.equals("gi")) {
			textView.setText(StringIds.giLabel);
		    result = carboDb.loadCarboData(menuData);
		    if (result > 0) {
		    	editText.setText(menuData.getProtein());
		    } else {
		    	editText.setText("");
		    }
		} else {
			textView.setText(StringIds.calorieLabel);
		    result = carboDb.loadCarboData(menuData);
		    if (result > 0) {
		    	editText.setText(menuData.getCalorie());
		    } else {
		    	editText.setText("");
		    }
		}
	}

	/**
	 * Returns false when the carbo type or the one-carbo preference is an empty string, after
	 * starting the preference screen (not for a result).
	 */
	private boolean ensurePrefsSet() {
		boolean prefSet = true;

		String carboType = PrefActivity.getCarboType(this.getBaseContext());
		String oneCarbo = PrefActivity.getOneCarbo(this.getBaseContext());

		if (carboType.equals("") || oneCarbo.equals("")) {
			Intent intent = new Intent(this.getApplication(), PrefActivity.class);
			startActivity(intent);

			prefSet = false;
		}

		return prefSet;
	}

	/**
	 * Compares canonical paths, which resolve '..' segments, and throws when the entry's path does
	 * not begin with the root's path, e.g. for an entry name with enough '../' segments to leave
	 * the files directory.
	 */
	private void validateZipPath(File entryFile, String expectedRootPath) throws Exception {
		String expectedPath = new File(expectedRootPath).getCanonicalPath();
		String actualPath = entryFile.getCanonicalPath();

		if (actualPath.startsWith(expectedPath) == false) {
			throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", actualPath));
		}
	}

	/**
	 * Started by setupScreen when the database has no categories. It extracts only the first entry
	 * of the bundled menu_db.zip into the app's files directory, then passes each line of the
	 * extracted text to carboDb.execute in file order.
	 */
	private class MenuDbLoader implements Runnable {
		public void run() {
			try {
			    String fileName = "menu_db.zip";	// zipファイル名取得
			    InputStream assetsFileStream = getResources().getAssets().open(fileName, AssetManager.ACCESS_STREAMING);	// アセット取得
			    ZipInputStream zipInputStream = new ZipInputStream(assetsFileStream);	// 解凍用InputStream作成
			    try {
			    ZipEntry zipEntry = zipInputStream.getNextEntry();

			    // An archive with no entries skips both extraction and loading.
			    if (zipEntry != null) {
			        File outFile = new File(getFilesDir().toString(), zipEntry.getName());	// 展開のファイル作成

			        try {
			        	// If the check fails, the method returns here after the outer finally has
			        	// closed the zip stream.
			        	validateZipPath(outFile, getFilesDir().toString());
			        } catch (Exception e) {
			        	e.printStackTrace();
			        	return;
			        }

			        String outName = outFile.getCanonicalPath();	// 展開のファイル名取得
			        FileOutputStream fileOutputStream = new FileOutputStream(outName, false);	// 解凍用OutputStream作成

			        // ファイル読込サイズ・バッファ初期化
			        final int READ_BINARY_SIZE = 1024;
			        byte[] byteBuffer = new byte[READ_BINARY_SIZE];
			        int readByteSize = 0;

			        // 解凍
			        try {
			        // read returns -1 at the end of the current entry, which ends the copy; a read
			        // of 0 bytes writes nothing and loops again.
			        while (true) {
			            readByteSize = zipInputStream.read(byteBuffer, 0, READ_BINARY_SIZE);
			            if (readByteSize > -1) {
			                fileOutputStream.write(byteBuffer, 0, readByteSize);
			            } else {
			                break;
			            }
			        }

			        } finally {
			        // 各ストリームの片付け
			        fileOutputStream.close();
			        }
			        zipInputStream.closeEntry();

			        // 解凍したファイルの読込
			        BufferedReader  br = new BufferedReader(new InputStreamReader(new FileInputStream(outName)));
			        try {
			        String line;
			        while ((line = br.readLine()) != null) {
			        	// Blank lines are skipped; every other line is passed as one statement.
			        	if (line.equals("") == false)
			        		carboDb.execute(line);
			        }
			        } finally {
			        	br.close();
			        }
			    }
			    } finally {
			    	zipInputStream.close();
			    }
			} catch(Exception e) {
			    e.printStackTrace();
			}
			// Reached after loading finishes or after an exception has been logged; the message
			// makes loadHandler close the dialog on the UI thread.
			loadHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Saves the fields, then opens the calculator with request code 2; on RESULT_OK its CARBO
	 * extra is put into the salt field.
	 */
	private void openCarboCal(View view){
		saveFields();

		Intent intent = new Intent(this,CarboCalActivity.class);
		startActivityForResult(intent,2);
	}

    /**
     * Empties the shared AppState.carboItems list, creating it if null, so each visit starts with
     * no items. Launch extras are read only when there is no non-empty saved state. A missing
     * extras bundle throws, and initKbn then becomes "ON", which later blanks carb and salt.
     */
    protected void setupScreen(Bundle savedInstanceState)
    {
    	super.CreateInit();

    	String initKbn = "";
    	String carboVal = "";
    	int carboKbn = 0;
    	ArrayList<MealSummary> _MealSummary;

    	_MealSummary = AppState.carboItems;
    	if(_MealSummary == null){
    		AppState.carboItems = new ArrayList<MealSummary>();
    	}else{
    		_MealSummary.clear();
    	}

		if ((savedInstanceState != null) && (savedInstanceState.isEmpty() == false)) {
		} else {
	    	try{
	    		initKbn = getIntent().getExtras().getString("INIT_KBN");
	    		// CARBO_KBN and CARBO_VALUE are read only when the kind is positive; otherwise
	    		// carboKbn stays 0 and populateFields shows the stored salt.
	    		if(getIntent().getExtras().getInt("CARBO_KBN")>0){
	    			carboKbn = getIntent().getExtras().getInt("CARBO_KBN");
	    			carboVal = getIntent().getExtras().getString("CARBO_VALUE");
	    		}
	    	}catch(Exception e){
	    		initKbn="ON";
	    	}
		}

		// getString returns null when INIT_KBN is absent, and setting "" here keeps the later
		// equals calls from throwing.
		if (initKbn == null) {
			initKbn = "";
		}

    	carboSumSpinner=(Spinner)findViewById(ViewIds.carboSumSpinner);

    	carboSumSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
    		public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
				Spinner spinner = (Spinner)adapterView;
				// Maps the displayed entry back to its value by position; the value must parse as
				// an integer or parseInt throws.
				String code = mapSelectionToValue(ArrayIds.carboSumEntries, ArrayIds.carboSumValues, (String)spinner.getSelectedItem());

    			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
    			SharedPreferences.Editor editor = pref.edit();
    			editor.putInt("PrefCarboSum", Integer.parseInt(code));
    			editor.commit();
    		}
    		public void onNothingSelected(AdapterView adapterView) {}
    	});

   		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
    	// The stored integer is used directly as the spinner position, defaulting to 2 when
    	// nothing has been stored.
    	carboSumSpinner.setSelection(pref.getInt("PrefCarboSum", 2));

    	carboDb = new MenuDatabase(this);

   		// No categories means the menu data has not been loaded. showDialog(1) creates
   		// progressDialog before the loader thread starts, so loadHandler can dismiss it, and the
   		// preference check runs after loading. Otherwise the check runs now, but only when initKbn
   		// is non-empty.
   		if (carboDb.countCategories() == 0) {
   			showDialog(1);
   			new Thread(new MenuDbLoader()).start();
   		} else {
   			if (!initKbn.equals("")) {
   				ensurePrefsSet();
   			}
   		}

   		MenuDetail detailData = new MenuDetail();
   		// A stored record fills the fields; otherwise they are blanked.
   		if (carboDb.loadCarboData(detailData) > 0) {
   			populateFields(detailData, initKbn, carboKbn, carboVal);
   		} else {
   			clearInputFields();
   		}

    	Button button;
   		button =(Button)this.findViewById(ViewIds.saveButton);
   		button.setOnClickListener(saveButtonListener);

    	Button button2;
    	button2 =(Button)this.findViewById(ViewIds.clearButton);
    	button2.setOnClickListener(clearButtonListener);

    	Button button3;
    	button3 =(Button)this.findViewById(ViewIds.menuTopButton);
    	button3.setOnClickListener(menuTopButtonListener);

    	Button button4;
    	button4 =(Button)this.findViewById(ViewIds.carboCalButton);
    	button4.setOnClickListener(calButtonListener);

    	Button button5;
    	button5 =(Button)this.findViewById(ViewIds.prefButton);
    	button5.setOnClickListener(prefButtonListener);

		//hideKeyboard
	    LinearLayout hkLayout;
	    hkLayout = (LinearLayout)this.findViewById(ViewIds.hideKeyboardArea1);
	    hkLayout.setOnClickListener(hideKeyboardListener);
	    hkLayout = (LinearLayout)this.findViewById(ViewIds.hideKeyboardArea2);
	    hkLayout.setOnClickListener(hideKeyboardListener2);
	    hkLayout = (LinearLayout)this.findViewById(ViewIds.hideKeyboardArea3);
	    hkLayout.setOnClickListener(hideKeyboardListener3);
	    hkLayout = (LinearLayout)this.findViewById(ViewIds.hideKeyboardArea4);
	    hkLayout.setOnClickListener(hideKeyboardListener4);
	    hkLayout = (LinearLayout)this.findViewById(ViewIds.hideKeyboardArea5);
	    hkLayout.setOnClickListener(hideKeyboardListener5);

		TextView txtView;
		EditText edtText;
	    // Any non-zero unit uses decimal input limited to 4 characters for fiber and carb. Unit 0
	    // uses phone-style input limited to 3 characters. Both fields share one filter array.
	    if (AppState.getGlucoseUnitKbn() != 0){
			txtView =(TextView)this.findViewById(ViewIds.fiberUnitLabel);
	    	txtView.setText(StringIds.unitMmol);

			txtView =(TextView)this.findViewById(ViewIds.carbUnitLabel);
	    	txtView.setText(StringIds.unitMmol);

			edtText =(EditText)this.findViewById(ViewIds.fiberEdit);
			edtText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			edtText =(EditText)this.findViewById(ViewIds.carbEdit);
			edtText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(4);
			((EditText)this.findViewById(ViewIds.fiberEdit)).setFilters(filters);
			((EditText)this.findViewById(ViewIds.carbEdit)).setFilters(filters);

	    }else{
			txtView =(TextView)this.findViewById(ViewIds.fiberUnitLabel);
	    	txtView.setText(StringIds.unitMgdl);

	    	txtView =(TextView)this.findViewById(ViewIds.carbUnitLabel);
	    	txtView.setText(StringIds.unitMgdl);

			edtText =(EditText)this.findViewById(ViewIds.fiberEdit);
			edtText.setInputType(InputType.TYPE_CLASS_PHONE);
			edtText =(EditText)this.findViewById(ViewIds.carbEdit);
			edtText.setInputType(InputType.TYPE_CLASS_PHONE);

			InputFilter[] filters = new InputFilter[1];
			filters[0] = new InputFilter.LengthFilter(3);
			((EditText)this.findViewById(ViewIds.fiberEdit)).setFilters(filters);
			((EditText)this.findViewById(ViewIds.carbEdit)).setFilters(filters);
	    }
  	}

    /**
     * The soft keyboard is hidden before the layout is set so it does not appear for the first
     * focused field. setupScreen needs the content view in place for its findViewById calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.setContentView(LayoutIds.carboInput);

        this.setupScreen(savedInstanceState);
  	}

   	/**
   	 * Only id 1, the loading dialog, is built here. It is shown at once and kept in progressDialog
   	 * for loadHandler to dismiss.
   	 */
   	@Override
	protected Dialog onCreateDialog(int id) {
    	if (id != 1) {
   	    	return super.onCreateDialog(id);
   	    }

   	    progressDialog = new ProgressDialog(this);
   	    progressDialog.setTitle(getString(StringIds.loadingTitle));
   	    progressDialog.setMessage(getString(StringIds.loadingMessage));
   	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
   	    progressDialog.show();

   	 	return progressDialog;
   	}

   	/**
   	 * Dismisses the dialog passed in.
   	 */
   	public void onDismiss(DialogInterface dialog) {
   		dialog.dismiss();
   	}

   	@Override
   	public boolean onCreateOptionsMenu(Menu menu)
   	{
   		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflator = getMenuInflater();
		menuInflator.inflate(ResourceIds.carboInputMenu, menu);

		return(true);
	}

	/**
	 * The preference item saves the fields and opens preferences with request code 1. The event is
	 * still passed to the superclass, and its return value is returned.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId()==ViewIds.prefMenuItem)
		{
			saveFields();

			Intent intent=new Intent(this,PrefActivity.class);//起動するActivityを指定
			startActivityForResult(intent,1);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Compares the tapped view with each of the five fields by identity and launches
	 * ComNumInputDialog with a field-specific InputMode and request code 10 to 14. Fat uses 97
	 * under unit 1 and 96 otherwise. A view that matches no field launches nothing.
	 */
	private void NumInput(View view){
	    Intent intent=null;
	    intent=new Intent(this,ComNumInputDialog.class);
	    if(view==(TextView)findViewById(ViewIds.fiberEdit)){
    		intent.putExtra("InputMode", 1);
    		intent.putExtra("TabMode", 1);
	    	intent.putExtra("Mode", 1);
	    	startActivityForResult(intent, requestCodeInputA);
	    }
	    if(view==(TextView)findViewById(ViewIds.carboTypeEdit)){
    		intent.putExtra("InputMode", 96);
    		intent.putExtra("TabMode", 1);
	    	intent.putExtra("Mode", 1);
	    	startActivityForResult(intent, requestCodeInputB);
	    }
	    if(view==(TextView)findViewById(ViewIds.fatEdit)){
	    	if (AppState.getGlucoseUnitKbn() == 1) {
	    		intent.putExtra("InputMode", 97);
	    	} else {
	    		intent.putExtra("InputMode", 96);
	    	}
    		intent.putExtra("TabMode", 1);
	    	intent.putExtra("Mode", 1);
	    	startActivityForResult(intent, requestCodeInputC);
	    }
	    if(view==(TextView)findViewById(ViewIds.carbEdit)){
    		intent.putExtra("InputMode", 1);
    		intent.putExtra("TabMode", 1);
	    	intent.putExtra("Mode", 1);
	    	startActivityForResult(intent, requestCodeInputD);
	    }
	    if(view==(TextView)findViewById(ViewIds.saltEdit)){
    		intent.putExtra("InputMode", 3);
    		intent.putExtra("TabMode", 1);
	    	intent.putExtra("Mode", 1);
	    	startActivityForResult(intent, requestCodeInputE);
	    }
	}

    /**
     * Stores the screen's text without validation, so unfinished input survives navation to other
     * screens. Under unit 1, non-empty fat, carb and fiber are multiplied by 18 as in saveRecord;
     * text that is not a number makes the Double parsing throw NumberFormatException to the
     * caller. Salt is stored as typed.
     */
    protected void saveFields()	{
		MenuDetail tmpData = new MenuDetail();
	    MenuDetail menuData = new MenuDetail();
	    int result = carboDb.loadCarboData(menuData);
	    String act_data = "";
		String carboType = PrefActivity.getCarboType(this.getBaseContext());
		EditText edtText;

    	//タンパク質・カロリー
	    edtText = (EditText)this.findViewById(ViewIds.carboTypeEdit);
	    act_data = ((SpannableStringBuilder)edtText.getText()).toString().trim();
	    // Only the current carbo type comes from the screen; the other value is copied from the
	    // stored record when one exists.
	    if (carboType.equals("gi")) {
	    	tmpData.setProtein(act_data);
	    	if (result > 0) {
	    		tmpData.setCalorie(menuData.getCalorie());
	    	} else {
	    		tmpData.setCalorie("");
	    	}
	    } else {
	    	tmpData.setCalorie(act_data);
	    	if (result > 0) {
	    		tmpData.setProtein(menuData.getProtein());
	    	} else {
	    		tmpData.setProtein("");
	    	}
	    }

    	//脂質
    	edtText = (EditText)this.findViewById(ViewIds.fatEdit);
    	act_data = ((SpannableStringBuilder)edtText.getText()).toString().trim();
		if (act_data.equals("") == false && AppState.getGlucoseUnitKbn() == 1) {
			double fltVal = Double.valueOf(act_data).doubleValue() * 18.0;
			act_data = String.valueOf(new BigDecimal(fltVal).setScale(2, BigDecimal.ROUND_HALF_UP));
		}
    	tmpData.setFat(act_data);

    	//炭水化物
    	edtText = (EditText)this.findViewById(ViewIds.carbEdit);
    	act_data = ((SpannableStringBuilder)edtText.getText()).toString().trim();
		if (act_data.equals("") == false && AppState.getGlucoseUnitKbn() == 1) {
			int intVal = (int)Math.round(Double.parseDouble(act_data)*18.0);
			act_data = String.valueOf(intVal);
		}
		tmpData.setCarb(act_data);

		// 食物繊維
    	edtText = (EditText)this.findViewById(ViewIds.fiberEdit);
    	act_data = ((SpannableStringBuilder)edtText.getText()).toString().trim();
		if (act_data.equals("") == false && AppState.getGlucoseUnitKbn() == 1) {
			int intVal = (int)Math.round(Double.parseDouble(act_data)*18.0);
			act_data = String.valueOf(intVal);
		}
		tmpData.setFiber(act_data);

    	//塩分・糖質量
    	edtText = (EditText)this.findViewById(ViewIds.saltEdit);
    	tmpData.setSalt(((SpannableStringBuilder)edtText.getText()).toString().trim());

    	if (result > 0) {
    		carboDb.updateCarboData(tmpData);
    	} else {
    		carboDb.insertCarboData(tmpData);
    	}
	}

    /**
     * The button id decides which of fiber, fat and the carbo-type value come from the screen and
     * which from the stored record. Carb and salt are read from the screen in every case. An id
     * that matches no branch sets only carb and salt before storing.
     */
    protected void saveSingleField(int viewId) {
		MenuDetail tmpData = new MenuDetail();
	    MenuDetail menuData = new MenuDetail();
	    int result = carboDb.loadCarboData(menuData);
	    String act_data = "";
		String carboType = PrefActivity.getCarboType(this.getBaseContext());
		EditText edtText;

		if (viewId == ViewIds.calcGiButton) {
			// Gi値 入力後の処理
	    	edtText = (EditText)this.findViewById(ViewIds.carboTypeEdit);
	    	act_data = ((SpannableStringBuilder)edtText.getText()).toString().trim();
		    if (carboType.equals("gi")) {
		    	tmpData.setProtein(act_data);
		    	if (result > 0) {
		    		tmpData.setCalorie(menuData.getCalorie());
		    	} else {
		    		tmpData.setCalorie("");
		    	}
		    } else {
		    	tmpData.setCalorie(act_data);
		    	if (result > 0) {
		    		tmpData.setProtein(menuData.getProtein());
		    	} else {
		    		tmpData.setProtein("");
		    	}
		    }
		    // For calcGiButton and calcPriceButton, fiber and fat are copied from the stored record
		    // rather than from the screen.
		    if (result > 0) {
		    	tmpData.setFiber(menuData.getFiber());
		    	tmpData.setFat(menuData.getFat());
		    }
		} else if (viewId == ViewIds.calcPriceButton) {
			// タンパク質 入力後の処理
	    	edtText = (EditText)this.findViewById(ViewIds.carboTypeEdit);
	    	act_data = ((SpannableStringBuilder)edtText.getText()).toString().trim();
		    if (carboType.equals("gi")) {
		    	tmpData.setProtein(act_data);
		    	if (result > 0) {
		    		tmpData.setCalorie(menuData.getCalorie());
		    	} else {
		    		tmpData.setCalorie("");
		    	}
		    } else {
		    	tmpData.setCalorie(act_data);
		    	if (result > 0) {
		    		tmpData.setProtein(menuData.getProtein());
		    	} else {
		    		tmpData.setProtein("");
		    	}
		    }
		    if (result > 0) {
		    	tmpData.setFiber(menuData.getFiber());
		    	tmpData.setFat(menuData.getFat());
		    }
	    } else if (viewId == ViewIds.calcCarboDiffButton) {
	    	//食物繊維 入力後の処理
	    	edtText = (EditText)this.findViewById(ViewIds.fiberEdit);
	    	act_data = ((SpannableStringBuilder)edtText.getText()).toString().trim();
			if (act_data.equals("") == false && AppState.getGlucoseUnitKbn() == 1) {
				int intVal = (int)Math.round(Double.parseDouble(act_data)*18.0);
				act_data = String.valueOf(intVal);
			}
	    	tmpData.setFiber(act_data);

		   	// 脂質
	    	edtText = (EditText)this.findViewById(ViewIds.fatEdit);
	    	act_data = ((SpannableStringBuilder)edtText.getText()).toString().trim();
			if (act_data.equals("") == false && AppState.getGlucoseUnitKbn() == 1) {
				double fltVal = Double.valueOf(act_data).doubleValue() * 18.0;
				act_data = String.valueOf(new BigDecimal(fltVal).setScale(2, BigDecimal.ROUND_HALF_UP));
			}
	    	tmpData.setFat(act_data);

	    	// gi・カロリー
	    	if (result > 0) {
	    		edtText = (EditText)this.findViewById(ViewIds.carboTypeEdit);
	    		((SpannableStringBuilder)edtText.getText()).toString().trim();
	    		if (carboType.equals("gi")) {
	    			tmpData.setProtein(menuData.getProtein());
	    		} else {
	    			tmpData.setCalorie(menuData.getCalorie());
	    		}
	    	}
	    } else if (viewId == ViewIds.calcTotalButton) {
	    	// 脂質 入力後の処理
	    	// 食物繊維
	    	edtText = (EditText)this.findViewById(ViewIds.fiberEdit);
	    	act_data = ((SpannableStringBuilder)edtText.getText()).toString().trim();
			if (act_data.equals("") == false && AppState.getGlucoseUnitKbn() == 1) {
				int intVal = (int)Math.round(Double.parseDouble(act_data)*18.0);
				act_data = String.valueOf(intVal);
			}
	    	tmpData.setFiber(act_data);

	    	// gi・カロリー
	    	edtText = (EditText)this.findViewById(ViewIds.carboTypeEdit);
	    	act_data = ((SpannableStringBuilder)edtText.getText()).toString().trim();
		    if (carboType.equals("gi")) {
		    	tmpData.setProtein(act_data);
		    	if (result > 0) {
		    		tmpData.setCalorie(menuData.getCalorie());
		    	} else {
		    		tmpData.setCalorie("");
		    	}
		    } else {
		    	tmpData.setCalorie(act_data);
		    	if (result > 0) {
		    		tmpData.setProtein(menuData.getProtein());
		    	} else {
		    		tmpData.setProtein("");
		    	}
		    }

	    	// 脂質
	    	edtText = (EditText)this.findViewById(ViewIds.fatEdit);
	    	act_data = ((SpannableStringBuilder)edtText.getText()).toString().trim();
	 		if (act_data.equals("") == false && AppState.getGlucoseUnitKbn() == 1) {
	 			double fltVal = Double.valueOf(act_data).doubleValue() * 18.0;
	 			act_data = String.valueOf(new BigDecimal(fltVal).setScale(2, BigDecimal.ROUND_HALF_UP));
	 		}
	    	tmpData.setFat(act_data);
	    }

		// 炭水化物
    	edtText = (EditText)this.findViewById(ViewIds.carbEdit);
    	act_data = ((SpannableStringBuilder)edtText.getText()).toString().trim();
		if (act_data.equals("") == false && AppState.getGlucoseUnitKbn() == 1) {
			int intVal = (int)Math.round(Double.parseDouble(act_data)*18.0);
			act_data = String.valueOf(intVal);
		}
		tmpData.setCarb(act_data);

    	// 塩分・糖質量
    	edtText = (EditText)this.findViewById(ViewIds.saltEdit);
    	tmpData.setSalt(((SpannableStringBuilder)edtText.getText()).toString().trim());

    	if (result > 0) {
    		carboDb.updateCarboData(tmpData);
    	} else {
    		carboDb.insertCarboData(tmpData);
    	}

    }

    /**
     * Deletes the stored record and blanks the fields, with no confirmation step.
     */
    protected void clearRecord(View view) {
		carboDb.deleteCarboData();
		clearInputFields();
	}

	/**
	 * Finds the selection's index in the entries array and returns the value at the same index in
	 * the values array, so the two arrays must stay parallel. With entries {"A","B","C"},
	 * selection "B" gives index 1; a selection that is not found falls back to index 0.
	 */
	protected String mapSelectionToValue(int spnId, int valuesId, String selection) {
		String[] items = getResources().getStringArray(spnId);
		int selectionIndex = 0;

		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(selection)) {
				selectionIndex = i;
				break;
			}
		}

		return getResources().getStringArray(valuesId)[selectionIndex];
	}

	@Override
	protected void onActivityResult(int requestCode,
									int resultCode,
									Intent data) {
		// Request code 1 covers the menu, preference and result screens. Result codes 1 to 3 are
		// passed on to this screen's caller and finish it; any other code reloads the carbo-type
		// field.
		switch (requestCode) {
			case 1:
				if (resultCode != 1 &&
					resultCode != 2 &&
					resultCode != 3) {
					reloadInput();
				}else{
					// 結果コード1～3は呼び出し元へ返して終了する
					setResult(resultCode);
					finish();
				}
				break;
			case 2:
				// A cancelled calculator leaves the salt field as it was; a null data intent
				// blanks it through the catch.
				if (resultCode != RESULT_OK) {
					break;
				}
				//塩分・炭水化物欄に入力
				try {
					((EditText)findViewById(ViewIds.saltEdit)).setText(data.getCharSequenceExtra("CARBO"));
				}catch (Exception e) {
					((EditText)findViewById(ViewIds.saltEdit)).setText("");
				}
				break;
		    // Cases 10 to 14 match requestCodeInputA to E; the DT extra replaces the text of the
		    // matching field.
		    case 10:
		    	if(resultCode==RESULT_OK){
		    		((EditText)findViewById(ViewIds.fiberEdit)).setText(data.getExtras().getString("DT"));
		    	} else {
		    		super.onActivityResult(requestCode, resultCode, data);
		    	}
		    	break;
		    case 11:
		    	if(resultCode==RESULT_OK){
		    		((EditText)findViewById(ViewIds.carboTypeEdit)).setText(data.getExtras().getString("DT"));
		    	} else {
		    		super.onActivityResult(requestCode, resultCode, data);
		    	}
		    	break;
		    case 12:
		    	if(resultCode==RESULT_OK){
		    		((EditText)findViewById(ViewIds.fatEdit)).setText(data.getExtras().getString("DT"));
		    	} else {
		    		super.onActivityResult(requestCode, resultCode, data);
		    	}
		    	break;
		    case 13:
		    	if(resultCode==RESULT_OK){
		    		((EditText)findViewById(ViewIds.carbEdit)).setText(data.getExtras().getString("DT"));
		    	} else {
		    		super.onActivityResult(requestCode, resultCode, data);
		    	}
		    	break;
		    case 14:
		    	if(resultCode==RESULT_OK){
		    		((EditText)findViewById(ViewIds.saltEdit)).setText(data.getExtras().getString("DT"));
		    	} else {
		    		super.onActivityResult(requestCode, resultCode, data);
		    	}
		    	break;

			default:
				super.onActivityResult(requestCode, resultCode,	data);
		}
	}

	/**
	 * Takes a View so it can serve as a layout onClick handler; it forwards to NumInput.
	 */
	public void BtnNumInput_Click(View view){
		NumInput(view);
	}
 }
