/*
 * Lets the user enter insulin doses for up to five insulin rows at one date and time, then saves
 * each filled row as its own InsulinRecord. CreateInit labels and colours the rows from the
 * InsulinRecord2 list and puts "---" in every input as the empty marker. Tapping an input opens a
 * number dialog whose result comes back through onActivityResult. validateAndSave writes the
 * records, copies the saved values into savedDoses and pushes the dose set into five remembered
 * preference slots, which BtnDo_Click lets the user reload. detectChanges compares the inputs with
 * savedDoses to set EditGmnMode, which startAfterConfirm checks before the screen is left.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import app.db.InsulinRecord;
import app.db.InsulinRecord2;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class InsulinInputMulti extends DateTimeInputActivity {
	/**
	 * Read in three places: onCreate uses it to pick the layout, BtnInputInsulin_Click adds an
	 * Orientation extra, and the saved dialog's OK finishes the screen instead of clearing the
	 * inputs.
	 */
	protected boolean isLandscape = false;
	/**
	 * Set by BtnGluInput_Click so that a save started from the confirm dialog skips the "saved"
	 * dialog. It is cleared again when that save fails or the user cancels.
	 */
	protected boolean gluInputPending = false;

	/**
	 * onActivityResult matches the literal 16 rather than this field, so the two values must
	 * change together.
	 */
	private final int doRequestCode = 16;
	private boolean fromDailyGraph;
	private boolean fromGluInput;
	protected final int maxRows = 5;
	/**
	 * Title of each row's InsulinRecord2 entry, indexed by row number minus one, copied into every
	 * InsulinRecord saved for that row. It stays empty for hidden rows.
	 */
	private String[] rowIds = { "", "", "", "", "" };
	/**
	 * The value last saved per row, indexed by row number minus one, with -1.0 meaning nothing
	 * saved. detectChanges uses it as the baseline.
	 */
	protected Double[] savedDoses;

    private LinearLayout rowLayout1, rowLayout2, rowLayout3, rowLayout4, rowLayout5;
    private TextView colorBar1, colorBar2, colorBar3, colorBar4, colorBar5;
    protected EditText doseInput1, doseInput2, doseInput3, doseInput4, doseInput5;
    private TextView doseLabel1, doseLabel2, doseLabel3, doseLabel4, doseLabel5;

	private Button okButton, cancelButton;
    private ScrollView scrollView;
    private ImageButton imageButton;
	private AlertDialog.Builder dialogBuilder;

	// Sets EditGmnMode when any entered dose differs from the last saved one.
	private void detectChanges() {
		// Reset first so a true result from an earlier check never carries over.
		EditGmnMode = false;
		int i;
		Double[] results = new Double[maxRows];
		for (i = 0; i < maxRows; i++) {
			switch (i) {
				case 0:
					// The -1.0 fallback is the same marker savedDoses holds for an unsaved row, so
					// a row whose text does not parse compares equal to a row that was never
					// saved. All five inputs are read, hidden rows included.
					results[i] = NumberUtils.parseDoubleOrDefault(doseInput1.getText().toString(), -1.0);
					break;
				case 1:
					results[i] = NumberUtils.parseDoubleOrDefault(doseInput2.getText().toString(), -1.0);
					break;
				case 2:
					results[i] = NumberUtils.parseDoubleOrDefault(doseInput3.getText().toString(), -1.0);
					break;
				case 3:
					results[i] = NumberUtils.parseDoubleOrDefault(doseInput4.getText().toString(), -1.0);
					break;
				case 4:
					results[i] = NumberUtils.parseDoubleOrDefault(doseInput5.getText().toString(), -1.0);
					break;
				default:
					EditGmnMode = false;
					return;
			}
		}
		// Example: savedDoses[1] is -1.0 and row 2 now reads 2.5, so the check differs and
		// EditGmnMode becomes true.
		for (i = 0; i < maxRows; i++) {
			if (!NumberUtils.equalsRounded(savedDoses[i], results[i])) {
				EditGmnMode = true;
				return;
			}
		}
	}

	/**
	 * Maps a 1-based row number to its view. Any other index, including 0, falls back to row 1, so
	 * callers must pass 1 to 5. The three getters below follow the same rule.
	 */
	private LinearLayout getRowLayout(int index) {
		switch (index) {
			case 1: return rowLayout1;
			case 2: return rowLayout2;
			case 3: return rowLayout3;
			case 4: return rowLayout4;
			case 5: return rowLayout5;
			default: return rowLayout1;
		}
	}

	private TextView getColorBar(int index) {
		switch (index) {
			case 1: return colorBar1;
			case 2: return colorBar2;
			case 3: return colorBar3;
			case 4: return colorBar4;
			case 5: return colorBar5;
			default: return colorBar1;
		}
	}

	private TextView getDoseLabel(int index) {
		switch (index) {
			case 1: return doseLabel1;
			case 2: return doseLabel2;
			case 3: return doseLabel3;
			case 4: return doseLabel4;
			case 5: return doseLabel5;
			default: return doseLabel1;
		}
	}

	private EditText getDoseInput(int index) {
		switch (index) {
			case 1: return doseInput1;
			case 2: return doseInput2;
			case 3: return doseInput3;
			case 4: return doseInput4;
			case 5: return doseInput5;
			default: return doseInput1;
		}
	}

	// Fills the inputs from a stored dose set ("row:dose,row:dose,...").
	private void loadSavedDoses(int slot) {
		String key;
		try {
			// Slot 0 to 4 selects PrefInsuDo01 to PrefInsuDo05. Any other slot returns with the
			// inputs unchanged.
			switch (slot) {
				case 0:
					key = "PrefInsuDo01";
					break;
				case 1:
					key = "PrefInsuDo02";
					break;
				case 2:
					key = "PrefInsuDo03";
					break;
				case 3:
					key = "PrefInsuDo04";
					break;
				case 4:
					key = "PrefInsuDo05";
					break;
				default:
					return;
			}

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
			String data = settings.getString(key, "");

			// Every input is blanked first, so rows missing from the stored set show "---" instead
			// of an older value.
			for (int i = 0; i < maxRows; i++) {
				getDoseInput(i + 1).setText("---");
			}

			String[] itemAry = data.split(",", -1);
			for (int j = 0; j < itemAry.length; j++) {
				// Each item is split on ":" into a row number and a dose. The dose is parsed and
				// printed again, so stored "1:4.0,3:2.5" gives row 1 "4.0" and row 3 "2.5". An
				// empty or malformed stored string throws here and lands in the catch, which
				// leaves the blanks and skips the scroll.
				getDoseInput(Integer.parseInt(itemAry[j].split(":", -1)[0])).setText(String.valueOf(Double.parseDouble(itemAry[j].split(":", -1)[1])));
				if (getDoseInput(Integer.parseInt(itemAry[j].split(":", -1)[0])).getText().toString().length() == 0) {
					getDoseInput(Integer.parseInt(itemAry[j].split(":", -1)[0])).setText("---");
				}
			}
			// Scrolls to the bottom after the inputs are filled.
			scrollView.fullScroll(View.FOCUS_DOWN);
		} catch (Exception e) {
		}
	}

	// Stores the current doses as the newest of five remembered dose sets.
	private void saveDoses() {
        try {
            String newDose = "";
            // Only visible rows holding real text go into the set, each as "row:dose" with the
            // dose printed again through Double.parseDouble. For example, "4" in row 1 and "2.5"
            // in row 3 become "1:4.0,3:2.5". That normal form lets the exact string match below
            // spot a repeated set. If any parse fails, the catch skips the whole save.
            for (int i = 0; i < maxRows; i++) {
                int rowIdx = i + 1;
                if (getRowLayout(rowIdx).getVisibility() == View.GONE) continue;
                if (getDoseInput(rowIdx).getText().toString().equals("---")) continue;
                if (getDoseInput(rowIdx).getText().toString().length() == 0) continue;

                if (newDose.equals("")) {
                    newDose = String.valueOf(rowIdx) + ":" +
                            Double.parseDouble(getDoseInput(rowIdx).getText().toString());
                } else {
                    newDose = newDose + "," + String.valueOf(rowIdx) + ":" +
                            Double.parseDouble(getDoseInput(rowIdx).getText().toString());
                }
            }

            String[] doseArray = new String[5];
            doseArray[0] = PreferenceManager.getDefaultSharedPreferences(this).getString("PrefInsuDo01", "");
            doseArray[1] = PreferenceManager.getDefaultSharedPreferences(this).getString("PrefInsuDo02", "");
            doseArray[2] = PreferenceManager.getDefaultSharedPreferences(this).getString("PrefInsuDo03", "");
            doseArray[3] = PreferenceManager.getDefaultSharedPreferences(this).getString("PrefInsuDo04", "");
            doseArray[4] = PreferenceManager.getDefaultSharedPreferences(this).getString("PrefInsuDo05", "");

            // An identical set already stored is moved to the front; otherwise the oldest is dropped.
            int insertIdx = 4;
            for (int i = 0; i < maxRows; i++) {
                if (doseArray[i].equals(newDose)) {
                    insertIdx = i;
                    break;
                }
            }

            // Shifts slots 0 to insertIdx-1 down one and puts the new set at slot 0. With slots
            // [A,B,C,D,E]: saving C gives [C,A,B,D,E], and saving a new X gives [X,A,B,C,D].
            for (int i = insertIdx; i >= 0; i--) {
                if (i == 0) {
                    doseArray[i] = newDose;
                } else {
                    doseArray[i] = doseArray[i - 1];
                }
            }

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("PrefInsuDo01", doseArray[0]);
            editor.putString("PrefInsuDo02", doseArray[1]);
            editor.putString("PrefInsuDo03", doseArray[2]);
            editor.putString("PrefInsuDo04", doseArray[3]);
            editor.putString("PrefInsuDo05", doseArray[4]);
            // commit writes synchronously, so the slots are stored before BtnDo_Click can read
            // them.
            editor.commit();
        } catch (Exception e) {
        }
    }

	public void BtnCancel_Click(View view) {
		try {
			// Finishes only when the click came from the cancel button.
			if (view == cancelButton) {
	            finish();
	        }
		} catch (Exception e) {
		}
	}

	public void BtnDo_Click(View view) {
		try {
			// When all five slots are empty there is nothing to pick, so a notice appears instead
			// of the picker.
			if (PreferenceManager.getDefaultSharedPreferences(this).getString("PrefInsuDo01", "").equals("")
			        && PreferenceManager.getDefaultSharedPreferences(this).getString("PrefInsuDo02", "").equals("")
			        && PreferenceManager.getDefaultSharedPreferences(this).getString("PrefInsuDo03", "").equals("")
			        && PreferenceManager.getDefaultSharedPreferences(this).getString("PrefInsuDo04", "").equals("")
			        && PreferenceManager.getDefaultSharedPreferences(this).getString("PrefInsuDo05", "").equals("")) {
			    new AlertDialog.Builder(this).setTitle(StringIds.noDoseHistoryTitle).setMessage(StringIds.noDoseHistoryMessage).setPositiveButton(StringIds.okLabel, null).show();
			}
			else {
			    Intent intent = new Intent(this, InsulinDoInput.class);
			    // InsulinDoInput's result code is taken as the slot index in onActivityResult and
			    // passed to loadSavedDoses.
			    startActivityForResult(intent, doRequestCode);
			}
		} catch (Exception e) {
		}
	}

	public void BtnGluInput_Click(View view) {
		// Must be set before startAfterConfirm, because a save from its confirm dialog reads this
		// flag.
		gluInputPending = true;
		Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluInput");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("MeasID", -1);
        // The current date and time go to the glucose screen together with the FromActivity tag,
        // and FLAG_ACTIVITY_CLEAR_TOP is set on the intent.
        intent.putExtra("FromActivity", "InsulinInputMulti");
        intent.putExtra("MeasYear", this.year);
        intent.putExtra("MeasMonth", this.month);
        intent.putExtra("MeasDay", this.day);
        intent.putExtra("MeasHour", this.hour);
        intent.putExtra("MeasMinute", this.minute);
        // Refreshes EditGmnMode so startAfterConfirm asks about unsaved doses.
        detectChanges();
        startAfterConfirm(intent);
	}

	public void BtnInputInsulin_Click(View view) {
		// A view that matches no input keeps 0, so the request code is 7, which onActivityResult
		// passes to the base class.
		int inputIdx = 0;
		if (view == doseInput1) {
			inputIdx = 1;
		} else if (view == doseInput2) {
			inputIdx = 2;
		} else if (view == doseInput3) {
			inputIdx = 3;
		} else if (view == doseInput4) {
			inputIdx = 4;
		} else if (view == doseInput5) {
			inputIdx = 5;
		}
		Intent intent = new Intent(this, ComNumInputDialog.class);
		intent.putExtra("Mode", 1);
		intent.putExtra("InputMode", 4);
		if (isLandscape) {
			intent.putExtra("Orientation", 83);
		}
		// Request codes 8 to 12 identify the input row in onActivityResult.
		startActivityForResult(intent, inputIdx + 7);
	}

	public void BtnInput_Click(View view) {
		validateAndSave();
	}

	@Override
	protected void CreateInit() {
		ArrayList<InsulinRecord2> recordList = new ArrayList<>();
		try {
			// The base setup runs before the views here are looked up.
			super.CreateInit();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			this.okButton = (Button) findViewById(ViewIds.okButton);
			this.doseLabel1 = (TextView) findViewById(ViewIds.doseLabel1);
			this.doseLabel2 = (TextView) findViewById(ViewIds.doseLabel2);
			this.doseLabel3 = (TextView) findViewById(ViewIds.doseLabel3);
			this.doseLabel4 = (TextView) findViewById(ViewIds.doseLabel4);
			this.doseLabel5 = (TextView) findViewById(ViewIds.doseLabel5);
			this.doseInput1 = (EditText) findViewById(ViewIds.doseInput1);
			this.doseInput2 = (EditText) findViewById(ViewIds.doseInput2);
			this.doseInput3 = (EditText) findViewById(ViewIds.doseInput3);
			this.doseInput4 = (EditText) findViewById(ViewIds.doseInput4);
			this.doseInput5 = (EditText) findViewById(ViewIds.doseInput5);
			this.rowLayout1 = (LinearLayout) findViewById(ViewIds.rowLayout1);
			this.rowLayout2 = (LinearLayout) findViewById(ViewIds.rowLayout2);
			this.rowLayout3 = (LinearLayout) findViewById(ViewIds.rowLayout3);
			this.rowLayout4 = (LinearLayout) findViewById(ViewIds.rowLayout4);
			this.rowLayout5 = (LinearLayout) findViewById(ViewIds.rowLayout5);
			this.colorBar1 = (TextView) findViewById(ViewIds.colorBar1);
			this.colorBar2 = (TextView) findViewById(ViewIds.colorBar2);
			this.colorBar3 = (TextView) findViewById(ViewIds.colorBar3);
			this.colorBar4 = (TextView) findViewById(ViewIds.colorBar4);
			this.colorBar5 = (TextView) findViewById(ViewIds.colorBar5);
			this.imageButton = (ImageButton) findViewById(ViewIds.imageButton);
			this.scrollView = (ScrollView) findViewById(ViewIds.scrollView);
			this.cancelButton = (Button) findViewById(ViewIds.cancelButton);
			new InsulinRecord2().loadAll(recordList);
			// Record i fills row i+1. A record with an empty insulin name hides its row, and
			// hidden rows are skipped by validateAndSave and saveDoses.
			for (int i = 0; i < recordList.size(); i++) {
				if (recordList.get(i).getInsulinName().length() == 0) {
					getRowLayout(i + 1).setVisibility(View.GONE);
				} else {
					int rowIdx = i + 1;
					getDoseLabel(rowIdx).setText(recordList.get(i).getInsulinName());
					getColorBar(rowIdx).setBackgroundColor(recordList.get(i).getColor2());
					rowIds[i] = recordList.get(i).getTitle();
				}
			} 
			// Every row starts as unsaved (-1.0) showing "---", so a fresh screen reports no
			// changes in detectChanges.
			savedDoses = new Double[5];
			for (int i = 0; i < 5; i++) {
				savedDoses[i] = -1.0;
				getDoseInput(i + 1).setText("---");
			}
			fromGluInput = false;
			Bundle bundle = getIntent().getExtras();
			// Coming from the glucose screen, the full date and time are copied, so doses line up
			// with that measurement.
			if (bundle != null && bundle.getString("FromActivity") != null && bundle.getString("FromActivity").equals("GluInput")) {
				this.year = bundle.getInt("MeasYear");
				this.month = bundle.getInt("MeasMonth");
				this.day = bundle.getInt("MeasDay");
				this.hour = bundle.getInt("MeasHour");
				this.minute = bundle.getInt("MeasMinute");
				fromGluInput = true;
				super.UpdateDate();
			}
			fromDailyGraph = false;
			Bundle bundle2 = getIntent().getExtras();
			// The daily graph supplies only the date, so the hour and minute keep their values.
			if (bundle2 != null && bundle2.getString("FromActivity") != null && bundle2.getString("FromActivity").equals("DailyGraphAddMeasMenu")) {
				this.year = bundle2.getInt("MeasYear");
				this.month = bundle2.getInt("MeasMonth");
				this.day = bundle2.getInt("MeasDay");
				fromDailyGraph = true;
				super.UpdateDate();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void Menu_Click(View view) {
		// Brings EditGmnMode up to date before the base handler runs.
		detectChanges();
		super.Menu_Click(view);
	}

	/**
	 * Returns true only after every filled row is stored. startAfterConfirm uses the result to
	 * decide whether to leave.
	 */
	protected boolean validateAndSave() {
		boolean hasValidInput = false;
		// The first pass only validates, so a bad value in any row stops the save before a single
		// record is inserted. Rows showing "---" or blank are skipped.
		for (int row = 1; row <= 5; row++) {
			if (getRowLayout(row).getVisibility() == View.GONE) {
				continue;
			}
			if (getDoseInput(row).getText().toString().equals("---")) continue;
			if (getDoseInput(row).getText().toString().length() == 0) continue;

			double doseValue = NumberUtils.parseDoubleOrDefault(getDoseInput(row).getText().toString(), -1.0);
			// A negative parsed value, including the -1.0 fallback for text that does not parse,
			// shows the input error and aborts.
			if (doseValue < 0.0) {
				AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
				errorDialog.setTitle(getResources().getString(StringIds.inputErrorTitle));
				errorDialog.setMessage(getResources().getString(StringIds.inputErrorMessage));
				errorDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				errorDialog.show();
				return false;
			}
			hasValidInput = true;
		}
		// All visible rows empty also counts as an input error.
		if (!hasValidInput) {
			AlertDialog.Builder errorDialog = new AlertDialog.Builder(this);
			errorDialog.setTitle(getResources().getString(StringIds.inputErrorTitle));
			errorDialog.setMessage(getResources().getString(StringIds.inputErrorMessage));
			errorDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			errorDialog.show();
			return false;
		}
		for (int row = 1; row <= 5; row++) {
			if (getRowLayout(row).getVisibility() == View.GONE) continue;
			if (getDoseInput(row).getText().toString().equals("---")) continue;
			if (getDoseInput(row).getText().toString().length() == 0) continue;

			InsulinRecord hourlyRecord = new InsulinRecord();
			hourlyRecord.setYear(this.year);
			hourlyRecord.setMonth(this.month);
			hourlyRecord.setDay(this.day);
			hourlyRecord.setMeasHour(this.hour);
			hourlyRecord.setMeasMinute(this.minute);
			// The row number serves as the insulin id, and the row label and rowIds entry supply
			// the name and title.
			hourlyRecord.setInsulinId(row);
			hourlyRecord.setInsulinName(getDoseLabel(row).getText().toString());
			hourlyRecord.setInsulinFromString(getDoseInput(row).getText().toString());
			hourlyRecord.setLevel(0);
			hourlyRecord.setClearFlg(0);
			hourlyRecord.setStatus(0);
			hourlyRecord.setSyncEntDatetime(AppState.currentTimestamp());
			hourlyRecord.setSyncKeyDatetime(AppState.currentTimestamp());
			hourlyRecord.setTitle(rowIds[row - 1]);
			hourlyRecord.insertRecord(AppState.mainDb);
			// Recording what was saved makes detectChanges see these rows as unchanged.
			savedDoses[row - 1] = NumberUtils.parseDoubleOrDefault(getDoseInput(row).getText().toString(), -1.0);
		}
		// Runs after the inserts, and only on the success path, so only sets that were actually
		// stored become remembered sets.
		saveDoses();
		// Skipped when a glucose-input save is pending, since startAfterConfirm starts that screen
		// and finishes this one right after.
		if (!gluInputPending) {
		    this.dialogBuilder = new AlertDialog.Builder(this);
		    this.dialogBuilder.setTitle(getResources().getString(StringIds.savedTitle));
		    this.dialogBuilder.setMessage(getResources().getString(StringIds.savedMessage));
		    this.dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            if (InsulinInputMulti.this.isLandscape) {
		                InsulinInputMulti.this.finish();
		                return;
		            }
		            // In portrait the screen is cleared for a new entry, and savedDoses returns to
		            // -1.0 so the cleared inputs count as unchanged.
		            for (int i = 0; i < InsulinInputMulti.this.maxRows; i++) {
		                InsulinInputMulti.this.savedDoses[i] = -1.0;
		                InsulinInputMulti.this.getDoseInput(i + 1).setText("---");
		            }
		        }
		    });
		    this.dialogBuilder.show();
		}
		// Set after every successful save.
		BaseActivity.setDoukiFlg(true);
		return true;
	}

	public void startAfterConfirm(final Intent intent) {
		// EditGmnMode must be fresh, which is why each caller runs detectChanges first.
		if (EditGmnMode) {
		    new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.unsavedChangesTitle)).setMessage(getResources().getString(StringIds.unsavedChangesMessage)).setPositiveButton(getResources().getString(StringIds.saveLabel), new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            // The intent starts only when the save succeeds. On failure the user stays
		            // with the error dialog, and the pending flag is dropped so a later manual
		            // save shows the "saved" dialog.
		            if (validateAndSave()) {
		                startActivity(intent);
		                finish();
		            } else {
		                gluInputPending = false;
		            }
		        }
		    }).setNegativeButton(getResources().getString(StringIds.cancelLabel), new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            // Cancelling keeps the user on this screen with nothing saved.
		            gluInputPending = false;
		        }
			}).show();
		} else {
		    // With no unsaved changes the screen is left without asking.
		    startActivity(intent);
		    finish();
		}
	}

	@Override
	public void Smbg_Menu_Click(View view) {
		// Same as Menu_Click: EditGmnMode is brought up to date before the base handler runs.
		detectChanges();
		super.Smbg_Menu_Click(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 8 to 12 carry a number for rows 1 to 5 in the DT extra. An empty result is turned
		// back into "---" so the save checks treat the row as empty.
		if (requestCode == 8 && resultCode == RESULT_OK) {
			getDoseInput(1).setText(data.getExtras().getString("DT"));
			if (getDoseInput(1).getText().toString().length() == 0) {
				getDoseInput(1).setText("---");
			}
		} else if (requestCode == 9 && resultCode == RESULT_OK) {
			getDoseInput(2).setText(data.getExtras().getString("DT"));
			if (getDoseInput(2).getText().toString().length() == 0) {
				getDoseInput(2).setText("---");
			}
		} else if (requestCode == 10 && resultCode == RESULT_OK) {
			getDoseInput(3).setText(data.getExtras().getString("DT"));
			if (getDoseInput(3).getText().toString().length() == 0) {
				getDoseInput(3).setText("---");
			}
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			getDoseInput(4).setText(data.getExtras().getString("DT"));
			if (getDoseInput(4).getText().toString().length() == 0) {
				getDoseInput(4).setText("---");
			}
		} else if (requestCode == 12 && resultCode == RESULT_OK) {
			getDoseInput(5).setText(data.getExtras().getString("DT"));
			if (getDoseInput(5).getText().toString().length() == 0) {
				getDoseInput(5).setText("---");
			}
		} else if (requestCode == 16 && resultCode >= 0) {
			loadSavedDoses(resultCode);
		} else {
			// All other request codes go to the base class.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is requested before the layout is chosen. The layout depends only on
		// isLandscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(isLandscape ? LayoutIds.insulinInputMultiLandscape : LayoutIds.insulinInputMulti);
		// Must come after setContentView, because CreateInit looks up views in that layout.
		CreateInit();
	}
}
