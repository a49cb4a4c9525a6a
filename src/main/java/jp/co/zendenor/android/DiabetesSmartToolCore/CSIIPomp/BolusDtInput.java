/*
 * Provides the screen for entering or editing a bolus record: a first and second amount, a
 * duration slot, a measurement date and time, and, for existing records, an optional cancel date
 * and time. CreateInit reads the ID extra to choose new or edit mode, loads the record when
 * editing, and snapshots the inputs as a baseline that updateEditFlag compares against before menu
 * navigation. btnInput_Click checks for a pump-stop overlap and the cancel ordering, then asks for
 * confirmation and calls saveRecord, which inserts or updates through BolusRecord and takes a new
 * snapshot. The pickers write into either the inherited measurement fields or the cancel fields,
 * and a date before today makes them show a warning and reopen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import app.db.BolusRecord;
import app.db.PompStopRecord;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimePickerDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimePickerDialog2;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatePickerAlertDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DeepRadioGroup;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.TimePickerDialog2;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ComNumInputDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class BolusDtInput extends DateTimeInputActivity {

	/**
	 * Baseline amounts captured in CreateInit and after each save, which updateEditFlag compares
	 * with the current text; -1.0 stands for an empty or unparsable field.
	 */
	private Double savedFirstValue;
	private Double savedSecondValue;
	/**
	 * Baseline spinner position, compared the same way as the amounts.
	 */
	private int savedSlotPosition;
	private boolean fromDailyGraph;
	/**
	 * Set only on API level O and above, when AppState.acquire returns true, so that onDestroy
	 * releases exactly what was acquired.
	 */
	private boolean needsCleanup;
	private String confirmTitle;
	private String confirmMessage;
	private String completeTitle;
	private String completeMessage;
	/**
	 * Container for the cancel controls; it is hidden for new records, which makes
	 * buildDateTimeString return "" for them.
	 */
	private LinearLayout recordLayout;
	private EditText firstAmountEdit;
	private EditText secondAmountEdit;
	private LinearLayout dateTimeLayout;
	private LinearLayout patternLayout;
	private TextView warningText;
	private Button deleteButton;
	private Button registerButton;
	protected TextView dateLabel;
	protected TextView dayLabel;
	protected TextView weekdayLabel;
	protected TextView timeLabel;
	protected TextView dateValue;
	protected TextView dayValue;
	protected TextView weekdayValue;
	protected TextView timeValue;
	private DeepRadioGroup modeGroup;
	private RadioButton patternRadio;
	private RadioButton cancelRadio;
	protected LinearLayout patternDateButton;
	protected LinearLayout patternTimeButton;
	/**
	 * Cancel date and time fields, using a one-based month unlike the Android pickers; they are
	 * shown by updateDisplay and saved as a twelve-digit yyyyMMddHHmm string.
	 */
	protected int cancelYear;
	protected int cancelMonth;
	protected int cancelDay;
	protected int cancelHour;
	protected int cancelMinute;
	private Spinner slotSpinner;
	/**
	 * -1 means a new record is being entered, and zero or more is the database id of the record
	 * being edited.
	 */
	private int recordId;
	private AlertDialog.Builder alertBuilder;
	/**
	 * Baseline result of buildDateTimeString, compared with the current value in edit mode only.
	 */
	private String savedDateTime;
	/**
	 * These values must match the literal 10 and 11 tested in onActivityResult.
	 */
	private final int requestCodeFirst = 10;
	private final int requestCodeSecond = 11;
	/**
	 * Tells dateTimeSetListener that the current pick targets the cancel fields rather than the
	 * measurement fields; btnPicDatetime_Click sets it before opening a picker.
	 */
	private Boolean isDateTimePick = false;

	/**
	 * Asks for confirmation; on Yes the record is marked deleted by id alone, and the completion
	 * dialog then closes the screen.
	 */
	private void showDeleteConfirm() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(StringIds.deleteConfirmTitle))
				.setMessage(getResources().getString(StringIds.deleteConfirmMessage))
				.setPositiveButton(getResources().getString(StringIds.yesLabel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						BolusRecord rec = new BolusRecord();
						rec.setRecordId(recordId);
						rec.markDeleted(AppState.mainDb);
						showCloseDialog();
					}
				})
				.setNegativeButton(getResources().getString(StringIds.noLabel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
	}

	/**
	 * Shows the delete-complete message, where OK finishes the activity, and raises the base
	 * class's synchronization flag; any exception is swallowed, so neither step is guaranteed to
	 * happen.
	 */
	private void showCloseDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		try {
			alertDialog.setTitle(getResources().getString(StringIds.deleteCompleteTitle));
			alertDialog.setMessage(getResources().getString(StringIds.deleteCompleteMessage));
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			alertDialog.show();
			BaseActivity.setDoukiFlg(true);
		} catch (Exception e) {
		}
	}

	// Marks the screen as edited when the inputs differ from the last saved state.
	private void updateEditFlag() {
		// Current measurement key, compared with dateFormat, which holds the baseline taken at
		// load or save time.
		String dateKey = formatDateTimeKey();
		String cancelKey = buildDateTimeString();
		// An empty amount parses to -1.0, the same default used for the baseline, so an untouched
		// empty field compares as unchanged.
		Double defaultValue = -1.0;
		Double firstValue = NumberUtils.parseDoubleOrDefault(firstAmountEdit.getText().toString(), defaultValue);
		Double secondValue = NumberUtils.parseDoubleOrDefault(secondAmountEdit.getText().toString(), defaultValue);
		int slotPosition = slotSpinner.getSelectedItemPosition();
		// New records compare only the amounts and the slot; existing records also compare the
		// measurement key and the cancel string, because those are only editable, and only stored,
		// in edit mode.
		if (recordId < 0
				? NumberUtils.equalsRounded(savedFirstValue, firstValue) && NumberUtils.equalsRounded(savedSecondValue, secondValue)
						&& savedSlotPosition == slotPosition
				: dateFormat.equals(dateKey) && savedDateTime.equals(cancelKey)
						&& NumberUtils.equalsRounded(savedFirstValue, firstValue) && NumberUtils.equalsRounded(savedSecondValue, secondValue)
						&& savedSlotPosition == slotPosition) {
			EditGmnMode = false;
		} else {
			EditGmnMode = true;
		}
	}

	/**
	 * Fills the inputs from the stored record. If loadById returns false, the fields keep the
	 * defaults set in CreateInit.
	 */
	private void loadRecord() {
		try {
			BolusRecord rec = new BolusRecord();
			rec.setRecordId(recordId);
			if (rec.loadById()) {
				year = rec.getYear();
				month = rec.getMonth();
				day = rec.getDay();
				hour = rec.getMeasHour();
				minute = rec.getMeasMinute();
				// Refreshes the measurement labels and the pump-stop warning for the loaded time.
				UpdateDate();
				firstAmountEdit.setText(String.format("%.3f", rec.getNormalValue()));
				// Reverses the mapping in saveRecord: a 45-minute length gives 45 / 15 - 2 = 1, so
				// the spinner's first item is 30 minutes and each later item adds 15.
				slotSpinner.setSelection(rec.getTimeLength() / 15 - 2);
				secondAmountEdit.setText(String.format("%.3f", rec.getSquareValue()));
				// An empty stored cancel string means no cancel pattern was set.
				if (rec.getCancelDatetime().length() == 0) {
					cancelRadio.setChecked(true);
					rdoCancelPtn_Click(cancelRadio);
				} else {
					patternRadio.setChecked(true);
					// The radio handler resets the cancel fields to the current time, so the
					// stored cancel values must be assigned after this call or they would be
					// overwritten.
					rdoCancelPtn_Click(patternRadio);
					cancelYear = rec.getTimestampYear();
					cancelMonth = rec.getTimestampMonth();
					cancelDay = rec.getTimestampDay();
					cancelHour = rec.getTimestampHour();
					cancelMinute = rec.getTimestampMinute();
					updateDisplay();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a BolusRecord from the inputs and either inserts it (new mode) or updates it (edit
	 * mode), then takes a new baseline and shows the completion dialog; all exceptions are
	 * swallowed.
	 */
	private void saveRecord() {
		try {
			BolusRecord rec = new BolusRecord();
			rec.setRecordId(recordId);
			rec.setYear(year);
			rec.setMonth(month);
			rec.setDay(day);
			rec.setMeasHour(hour);
			rec.setMeasMinute(minute);
			// Unlike updateEditFlag, empty or invalid text is stored as zero here.
			rec.setNormalValue(NumberUtils.parseDoubleOrZero(firstAmountEdit.getText().toString()));
			rec.setSquareValue(NumberUtils.parseDoubleOrZero(secondAmountEdit.getText().toString()));
			// Spinner position 0 is stored as (0 + 2) * 15 = 30 minutes, and position 2 as 60.
			rec.setTimeLength((slotSpinner.getSelectedItemPosition() + 2) * 15);
			rec.setSortOrder(BolusRecord.sharedCounter);

			// In new mode the cancel string is empty and the status fields start at zero;
			// afterwards the inputs are cleared so the next entry can be typed without leaving the
			// screen.
			if (recordId < 0) {
				rec.setCancelDatetime("");
				rec.setLevel(0);
				rec.setClearFlg(0);
				rec.setStatus(0);
				rec.setSyncEntDatetime(AppState.currentTimestamp());
				rec.setSyncKeyDatetime(AppState.currentTimestamp());
				rec.markDeleted(AppState.mainDb);
				rec.insert(AppState.mainDb);
				firstAmountEdit.setText("");
				secondAmountEdit.setText("");
				slotSpinner.setSelection(0);
				// False makes the completion OK button leave the screen open after an insert.
				mUpdFlg = false;
			} else {
				// The cancel radio stores an empty string; the pattern radio stores the
				// twelve-digit cancel time, for example 2:05 on the ninth ends in 090205.
				if (modeGroup.getCheckedRadioButtonId() == ViewIds.cancelRadio) {
					rec.setCancelDatetime("");
				} else {
					rec.setCancelDatetime(String.format("%04d%02d%02d%02d%02d", cancelYear, cancelMonth, cancelDay, cancelHour, cancelMinute));
				}
				// Keeps the stored level and clear flag when the existing row can be read; status
				// is reset to zero and the sync entry time is refreshed.
				BolusRecord existing = new BolusRecord();
				existing.setRecordId(recordId);
				if (existing.loadById()) {
					rec.setLevel(existing.getLevel());
					rec.setClearFlg(existing.getClearFlg());
					rec.setStatus(0);
					rec.setSyncEntDatetime(AppState.currentTimestamp());
				}
				rec.update(AppState.mainDb);
				// True makes the completion OK button finish the activity after an update.
				mUpdFlg = true;
			}

			// Re-snapshots the baseline from the fields as they now stand (already cleared in new
			// mode), so updateEditFlag sees no pending edit.
			dateFormat = formatDateTimeKey();
			savedDateTime = buildDateTimeString();
			savedFirstValue = NumberUtils.parseDoubleOrDefault(firstAmountEdit.getText().toString(), -1.0);
			savedSecondValue = NumberUtils.parseDoubleOrDefault(secondAmountEdit.getText().toString(), -1.0);
			savedSlotPosition = slotSpinner.getSelectedItemPosition();

			alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle(completeTitle);
			alertBuilder.setMessage(completeMessage);
			alertBuilder.setPositiveButton(getResources().getString(StringIds.completeButtonLabel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (mUpdFlg) {
						finish();
						System.gc();
					}
				}
			});
			alertBuilder.show();
			BaseActivity.setDoukiFlg(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the numeric input screen for whichever amount field was tapped; Mode is 0 when editing
	 * and 1 for a new record, and the request code tells onActivityResult which field gets the
	 * result.
	 */
	public void BtnBolusInput_Click(View view) {
		Intent intent = new Intent(this, ComNumInputDialog.class);
		intent.putExtra("Mode", recordId >= 0 ? 0 : 1);
		if (view == firstAmountEdit) {
			intent.putExtra("InputMode", 11);
			startActivityForResult(intent, requestCodeFirst);
		} else if (view == secondAmountEdit) {
			intent.putExtra("InputMode", 11);
			startActivityForResult(intent, requestCodeSecond);
		}
	}

	public void BtnDelete_Click(View view) {
		try {
			showDeleteConfirm();
		} catch (Exception e) {
		}
	}

	/**
	 * Binds the views, chooses new or edit mode from the ID extra, loads the record when editing,
	 * and records the baseline for edit detection; any exception is swallowed, so a failure can
	 * leave later fields unset.
	 */
	@Override
	protected void CreateInit() {
		super.CreateInit();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				needsCleanup = AppState.acquire(this);
			}
			warningText = (TextView) findViewById(ViewIds.warningText);
			recordLayout = (LinearLayout) findViewById(ViewIds.recordLayout);
			dateTimeLayout = (LinearLayout) findViewById(ViewIds.dateTimeLayout);
			patternLayout = (LinearLayout) findViewById(ViewIds.patternLayout);
			deleteButton = (Button) findViewById(ViewIds.deleteButton);
			registerButton = (Button) findViewById(ViewIds.registerButton);
			firstAmountEdit = (EditText) findViewById(ViewIds.firstAmountEdit);
			firstAmountEdit.setText("");
			secondAmountEdit = (EditText) findViewById(ViewIds.secondAmountEdit);
			secondAmountEdit.setText("");
			slotSpinner = (Spinner) findViewById(ViewIds.slotSpinner);
			slotSpinner.setSelection(0);
			modeGroup = (DeepRadioGroup) findViewById(ViewIds.modeGroup);
			patternRadio = (RadioButton) findViewById(ViewIds.patternRadio);
			cancelRadio = (RadioButton) findViewById(ViewIds.cancelRadio);
			// The measurement and cancel sections reuse the same child ids, so each lookup is
			// scoped to its own parent layout.
			dateLabel = (TextView) dateTimeLayout.findViewById(ViewIds.txtYear);
			dayLabel = (TextView) dateTimeLayout.findViewById(ViewIds.txtDay);
			weekdayLabel = (TextView) dateTimeLayout.findViewById(ViewIds.txtWeek);
			timeLabel = (TextView) dateTimeLayout.findViewById(ViewIds.txtTime);
			dateValue = (TextView) patternLayout.findViewById(ViewIds.txtYear);
			dateValue.setText("");
			dayValue = (TextView) patternLayout.findViewById(ViewIds.txtDay);
			dayValue.setText("");
			weekdayValue = (TextView) patternLayout.findViewById(ViewIds.txtWeek);
			weekdayValue.setText("");
			timeValue = (TextView) patternLayout.findViewById(ViewIds.txtTime);
			timeValue.setText("");
			dateRow = (LinearLayout) dateTimeLayout.findViewById(ViewIds.layoutDate);
			timeRow = (LinearLayout) dateTimeLayout.findViewById(ViewIds.layoutTime);
			patternDateButton = (LinearLayout) patternLayout.findViewById(ViewIds.layoutDate);
			patternTimeButton = (LinearLayout) patternLayout.findViewById(ViewIds.layoutTime);

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// A missing or negative ID means a new record: the cancel section and the delete
				// button are hidden and the register wording is used.
				if (extras.getInt("ID", -1) < 0) {
					recordId = -1;
					recordLayout.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					registerButton.setText(StringIds.registerButtonLabel);
					confirmTitle = getResources().getString(StringIds.registerConfirmTitle);
					confirmMessage = getResources().getString(StringIds.registerConfirmMessage);
					completeTitle = getResources().getString(StringIds.registerCompleteTitle);
					completeMessage = getResources().getString(StringIds.registerCompleteMessage);
				} else {
					recordId = extras.getInt("ID");
					// Loads before the views are made visible and before the baseline is taken, so
					// the loaded values become the baseline.
					loadRecord();
					recordLayout.setVisibility(View.VISIBLE);
					deleteButton.setVisibility(View.VISIBLE);
					registerButton.setText(StringIds.updateButtonLabel);
					confirmTitle = getResources().getString(StringIds.updateConfirmTitle);
					confirmMessage = getResources().getString(StringIds.updateConfirmMessage);
					completeTitle = getResources().getString(StringIds.updateCompleteTitle);
					completeMessage = getResources().getString(StringIds.updateCompleteMessage);
				}
			} else {
				recordId = -1;
				recordLayout.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				registerButton.setText(StringIds.registerButtonLabel);
				confirmTitle = getResources().getString(StringIds.registerConfirmTitle);
				confirmMessage = getResources().getString(StringIds.registerConfirmMessage);
				completeTitle = getResources().getString(StringIds.addCompleteTitle);
				completeMessage = getResources().getString(StringIds.addCompleteMessage);
			}

			// The baseline is taken before the daily-graph date override below; that override
			// changes only the measurement date, which updateEditFlag ignores in new mode.
			UpdateDate();
			dateFormat = formatDateTimeKey();
			savedDateTime = buildDateTimeString();
			savedFirstValue = NumberUtils.parseDoubleOrDefault(firstAmountEdit.getText().toString(), -1.0);
			savedSecondValue = NumberUtils.parseDoubleOrDefault(secondAmountEdit.getText().toString(), -1.0);
			savedSlotPosition = slotSpinner.getSelectedItemPosition();
			fromDailyGraph = false;
			Bundle fromExtras = getIntent().getExtras();
			// When opened from the daily graph menu, the measurement date is preset from the
			// extras, while the hour and minute keep their existing values.
			if (fromExtras != null && fromExtras.getString("FromActivity") != null
					&& fromExtras.getString("FromActivity").equals("DailyGraphAddMeasMenu")) {
				year = fromExtras.getInt("MeasYear");
				month = fromExtras.getInt("MeasMonth");
				day = fromExtras.getInt("MeasDay");
				fromDailyGraph = true;
			}
			UpdateDate();
		} catch (Exception e) {
		}
	}

	/**
	 * Hides the soft keyboard when the background is tapped; if nothing has focus, getCurrentFocus
	 * returns null and the resulting exception is swallowed.
	 */
	public void Layout_Click(View v) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
		}
	}

	@Override
	public void Menu_Click(View v) {
		// Refreshes EditGmnMode so that it is current when the base class's menu handler runs.
		updateEditFlag();
		super.Menu_Click(v);
	}

	/**
	 * Writes the cancel date and time into the cancel section's labels, including the weekday name
	 * and its color.
	 */
	protected void updateDisplay() {
		try {
			dateValue.setText(String.valueOf(cancelYear) + getString(StringIds.yearSuffix) + String.valueOf(cancelMonth) + getString(StringIds.monthSuffix));
			dayValue.setText(String.valueOf(cancelDay));
			String weekStr = AppState.getWeekdayName(cancelYear, cancelMonth, cancelDay);
			weekdayValue.setText(weekStr);
			int weekday = AppState.getWeekdayNumber(cancelYear, cancelMonth, cancelDay);
			// Saturday and Sunday get their own colors; every other day is shown in white.
			if (weekday == Calendar.SATURDAY) {
				weekdayValue.setTextColor(getResources().getColor(ColorIds.saturday));
			} else if (weekday == Calendar.SUNDAY) {
				weekdayValue.setTextColor(getResources().getColor(ColorIds.sunday));
			} else {
				weekdayValue.setTextColor(Color.WHITE);
			}
			// Pads hour and minute to two digits, for example 9 and 5 become 09:05.
			timeValue.setText(String.format("%02d:%02d", cancelHour, cancelMinute));
		} catch (Exception e) {
		}
	}

	@Override
	public void Smbg_Menu_Click(View v) {
		// Same as Menu_Click: the edit flag is refreshed before the base handler runs.
		updateEditFlag();
		super.Smbg_Menu_Click(v);
	}

	/**
	 * Extends the base date refresh by writing the cancel month label and showing the warning when
	 * a pump-stop record overlaps the measurement time.
	 */
	@Override
	protected void UpdateDate() {
		try {
			super.UpdateDate();
			dateValue.setText(AppState.formatMonthYearPadded(cancelYear, cancelMonth));
			PompStopRecord stop = new PompStopRecord();
			// The warning is shown only when an overlapping stop is found and it has a
			// non-negative id; every other outcome hides it.
			if (stop.findOverlapping(year, month, day, hour, minute)) {
				if (stop.getRecordId() >= 0) {
					warningText.setVisibility(View.VISIBLE);
				} else {
					warningText.setVisibility(View.GONE);
				}
			} else {
				warningText.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Validates and then asks for confirmation before saving; the visible pump-stop warning alone
	 * is enough to block the save.
	 */
	public void btnInput_Click(View view) {
		try {
			if (warningText.getVisibility() == View.VISIBLE) {
				alertBuilder = new AlertDialog.Builder(this);
				alertBuilder.setTitle(getResources().getString(StringIds.inputErrorTitle));
				alertBuilder.setMessage(getResources().getString(StringIds.pumpStoppedMessage));
				alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alertBuilder.show();
			} else {
				// Only an edited record with a cancel pattern is checked; new records have no
				// cancel time.
				if (recordId >= 0 && modeGroup.getCheckedRadioButtonId() == ViewIds.patternRadio) {
					String measTime = String.format("%04d%02d%02d%02d%02d", year, month, day, hour, minute);
					String cancelTime = String.format("%04d%02d%02d%02d%02d", cancelYear, cancelMonth, cancelDay, cancelHour, cancelMinute);
					// Both strings have a fixed width, so string order matches time order; for
					// example, a measurement at 12:00 with a cancel at 11:30 on the same day
					// compares greater and is rejected, and equal times are rejected too.
					if (measTime.compareTo(cancelTime) >= 0) {
						alertBuilder = new AlertDialog.Builder(this);
						alertBuilder.setTitle(getResources().getString(StringIds.inputErrorTitle));
						alertBuilder.setMessage(getResources().getString(StringIds.cancelTimeErrorMessage));
						alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						alertBuilder.show();
						return;
					}
				}
				new AlertDialog.Builder(this)
						.setTitle(confirmTitle)
						.setMessage(confirmMessage)
						.setPositiveButton(getResources().getString(StringIds.yesLabel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								saveRecord();
							}
						})
						.setNegativeButton(getResources().getString(StringIds.noLabel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.show();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void btnPicDate_Click(View view) {
		if (view == dateRow) {
			super.btnPicDate_Click(view);
		}
		if (view == patternDateButton) {
			selectedYear = cancelYear;
			selectedMonth = cancelMonth;
			selectedDay = cancelDay;
			showDatePicker();
		}
	}

	@Override
	public void btnPicDatetime_Click(View view) {
		if (view == dateRow) {
			// Cleared so that dateTimeSetListener applies the result to the measurement fields.
			isDateTimePick = false;
			super.btnPicDatetime_Click(view);
		}
		if (view == patternDateButton) {
			isDateTimePick = true;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				selectedYear = cancelYear;
				selectedMonth = cancelMonth;
				selectedDay = cancelDay;
				selectedHour = cancelHour;
				selectedMinute = cancelMinute;
				showDateTimePicker();
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					// Passes cancelMonth - 1 because this dialog takes a zero-based month, and the
					// listener adds 1 back.
					dateTimePicker = new DateTimePickerDialog(this, 3, dateTimeSetListener, cancelYear, cancelMonth - 1, cancelDay, cancelHour, cancelMinute, true);
					dateTimePicker.setTitle(getText(StringIds.dateTimePickerTitle));
				} else {
					dateTimePicker = new DateTimePickerDialog(this, dateTimeSetListener, cancelYear, cancelMonth - 1, cancelDay, cancelHour, cancelMinute, true);
				}
				dateTimePicker.onCreatePanelView(cancelYear);
				dateTimePicker.onCreatePanelView(cancelMonth - 1);
				dateTimePicker.onCreatePanelView(cancelDay);
				dateTimePicker.onCreatePanelView(cancelHour);
				dateTimePicker.onCreatePanelView(cancelMinute);
				dateTimePicker.show();
			}
		}
	}

	@Override
	public void btnPicTime_Click(View view) {
		// The cancel time button opens showTimePicker, which writes the cancel time without any
		// past-date check.
		if (view == timeRow) {
			super.btnPicTime_Click(view);
		}
		if (view == patternTimeButton) {
			showTimePicker();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		EditText target;
		// A cancelled or unrecognized result is passed to the base class; on success the DT extra
		// becomes the text of the matching amount field.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			target = firstAmountEdit;
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			target = secondAmountEdit;
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
			return;
		}
		target.setText(intent.getExtras().getString("DT"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.bolusDtInput);
		Bundle extras = getIntent().getExtras();
		String title;
		TextView titleText;
		// The same ID test as CreateInit: zero or more selects the edit title.
		if (extras != null && extras.getInt("ID", -1) >= 0) {
			title = getText(StringIds.editTitle).toString();
			titleText = (TextView) findViewById(ViewIds.titleText);
			titleText.setText((CharSequence) title);
			titleText = (TextView) findViewById(ViewIds.titleText);
			titleText.setTextSize(AppState.fitTextSize(title, getDisplayWidth(), getMetrics()));
		} else {
			title = getText(StringIds.addTitle).toString();
			titleText = (TextView) findViewById(ViewIds.titleText);
			titleText.setText((CharSequence) title);
			titleText = (TextView) findViewById(ViewIds.titleText);
			titleText.setTextSize(AppState.fitTextSize(title, getDisplayWidth(), getMetrics()));
		}
		CreateInit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (needsCleanup) {
			AppState.release(this);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Date-only listener for the cancel date: a date before today shows a warning and reopens the
	 * picker at the rejected date, otherwise the one-based cancel date is stored and displayed.
	 */
	DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			String today = String.format("%04d%02d%02d",
					cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DATE));
			String selected = String.format("%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);
			// Compares whole dates only, so today is accepted whatever the time.
			if (AppState.dayDiffFromStrings("yyyymmdd", selected, today) < 0) {
				selectedYear = year;
				// Kept zero-based because it is passed straight back to the DatePickerDialog.
				selectedMonth = monthOfYear;
				selectedDay = dayOfMonth;
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				alertDialog.setTitle(context.getResources().getString(StringIds.pastDateTitle));
				alertDialog.setMessage(context.getResources().getString(StringIds.pastDateMessage));
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						datePicker = new DatePickerDialog(context, dateSetListener, selectedYear, selectedMonth, selectedDay);
						datePicker.onCreatePanelView(selectedYear);
						datePicker.onCreatePanelView(selectedMonth);
						datePicker.onCreatePanelView(selectedDay);
						datePicker.show();
					}
				});
				alertDialog.show();
			} else {
				cancelYear = year;
				cancelMonth = monthOfYear + 1;
				cancelDay = dayOfMonth;
				updateDisplay();
			}
		}
	};

	/**
	 * Stores the picked time as the cancel time with no past check.
	 */
	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			cancelHour = hourOfDay;
			cancelMinute = minute;
			updateDisplay();
		}
	};

	/**
	 * Shared by the measurement and cancel date-time pickers, with isDateTimePick choosing which
	 * fields receive the result.
	 */
	DateTimePickerDialog.OnDateTimeSetListener dateTimeSetListener = new DateTimePickerDialog.OnDateTimeSetListener() {
		@Override
		public void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
			Calendar cal = Calendar.getInstance();
			String today = String.format("%04d%02d%02d",
					cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DATE));
			String selected = String.format("%04d%02d%02d", year, monthOfYear + 1, dayOfMonth);
			// The past-date refusal applies here only when minDateEnabled is set. Today's date is
			// allowed, because only dates strictly before today are rejected.
			if (AppState.dayDiffFromStrings("yyyymmdd", selected, today) < 0 && minDateEnabled) {
				selectedYear = year;
				// selectedMonth keeps the zero-based picker month in this listener, because it is
				// passed straight back to the reopened picker.
				selectedMonth = monthOfYear;
				selectedDay = dayOfMonth;
				selectedHour = hourOfDay;
				selectedMinute = minute;
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
				alertDialog.setTitle(context.getResources().getString(StringIds.pastDateTitle));
				alertDialog.setMessage(context.getResources().getString(StringIds.pastDateMessage));
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
							dateTimePicker = new DateTimePickerDialog(context, 3, dateTimeSetListener, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, true);
							dateTimePicker.setTitle(context.getText(StringIds.dateTimePickerTitle));
						} else {
							dateTimePicker = new DateTimePickerDialog(context, dateTimeSetListener, selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, true);
						}
						dateTimePicker.onCreatePanelView(selectedYear);
						dateTimePicker.onCreatePanelView(selectedMonth);
						dateTimePicker.onCreatePanelView(selectedDay);
						dateTimePicker.onCreatePanelView(selectedHour);
						dateTimePicker.onCreatePanelView(selectedMinute);
						// Pins the reopened dialog to the top of the window.
						WindowManager.LayoutParams params = new WindowManager.LayoutParams();
						params.gravity = Gravity.TOP;
						dateTimePicker.getWindow().setAttributes(params);
						dateTimePicker.show();
					}
				});
				alertDialog.show();
			} else if (isDateTimePick) {
				cancelYear = year;
				cancelMonth = monthOfYear + 1;
				cancelDay = dayOfMonth;
				cancelHour = hourOfDay;
				cancelMinute = minute;
				updateDisplay();
				isDateTimePick = false;
			} else {
				// The measurement fields are qualified with BolusDtInput.this because the listener
				// parameters have the same names; UpdateDate then rechecks the pump-stop overlap.
				BolusDtInput.this.year = year;
				BolusDtInput.this.month = monthOfYear + 1;
				BolusDtInput.this.day = dayOfMonth;
				BolusDtInput.this.hour = hourOfDay;
				BolusDtInput.this.minute = minute;
				UpdateDate();
			}
		}
	};

	/**
	 * Applies a DateTimePickerDialog2 result to the cancel fields, or warns and reopens the picker
	 * when the date is before today.
	 */
	public void applyDateTimePick() {
		Calendar cal = Calendar.getInstance();
		String today = String.format("%04d%02d%02d",
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DATE));
		// In this path selectedMonth is one-based (showDateTimePicker subtracts 1 when opening), so it
		// is formatted without adjustment.
		String selected = String.format("%04d%02d%02d", selectedYear, selectedMonth, selectedDay);
		if (AppState.dayDiffFromStrings("yyyymmdd", selected, today) < 0) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(context.getResources().getString(StringIds.pastDateTitle));
			alertDialog.setMessage(context.getResources().getString(StringIds.pastDateMessage));
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Reopens with the rejected values still in the selected fields, so the user
					// starts from the previous choice.
					showDateTimePicker();
				}
			});
			alertDialog.show();
		} else {
			cancelYear = selectedYear;
			cancelMonth = selectedMonth;
			cancelDay = selectedDay;
			cancelHour = selectedHour;
			cancelMinute = selectedMinute;
			updateDisplay();
		}
	}

	/**
	 * Date-only version of applyDateTimePick: selectedMonth is copied into cancelMonth as it is,
	 * so it is treated as one-based, which matches the subtraction in showDatePicker.
	 */
	public void applyDatePick() {
		Calendar cal = Calendar.getInstance();
		String today = String.format("%04d%02d%02d",
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DATE));
		String selected = String.format("%04d%02d%02d", selectedYear, selectedMonth, selectedDay);
		if (AppState.dayDiffFromStrings("yyyymmdd", selected, today) < 0) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(context.getResources().getString(StringIds.pastDateTitle));
			alertDialog.setMessage(context.getResources().getString(StringIds.pastDateMessage));
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					showDatePicker();
				}
			});
			alertDialog.show();
		} else {
			cancelYear = selectedYear;
			cancelMonth = selectedMonth;
			cancelDay = selectedDay;
			updateDisplay();
		}
	}

	/**
	 * Gives the cancel value for edit detection: "" when the cancel section is hidden or the
	 * cancel radio is chosen, otherwise the same twelve-digit form that saveRecord stores.
	 */
	protected String buildDateTimeString() {
		if (recordLayout.getVisibility() == View.GONE) {
			return "";
		}
		if (modeGroup.getCheckedRadioButtonId() == ViewIds.cancelRadio) {
			return "";
		}
		return String.format("%04d%02d%02d%02d%02d", cancelYear, cancelMonth, cancelDay, cancelHour, cancelMinute);
	}

	/**
	 * Choosing the pattern radio resets the cancel time to now and shows its section; choosing the
	 * cancel radio hides the section but leaves the cancel fields unchanged.
	 */
	public void rdoCancelPtn_Click(View view) {
		try {
			RadioButton selected = (RadioButton) findViewById(modeGroup.getCheckedRadioButtonId());
			if (selected == patternRadio) {
				Calendar cal = Calendar.getInstance();
				cancelYear = cal.get(Calendar.YEAR);
				cancelMonth = cal.get(Calendar.MONTH) + 1;
				cancelDay = cal.get(Calendar.DATE);
				cancelHour = cal.get(Calendar.HOUR_OF_DAY);
				cancelMinute = cal.get(Calendar.MINUTE);
				updateDisplay();
				patternLayout.setVisibility(View.VISIBLE);
			} else if (selected == cancelRadio) {
				patternLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens DateTimePickerDialog2 at the top of the screen with a zero-based month; the callback
	 * stores the values as given, and applyDateTimePick then validates them.
	 */
	public void showDateTimePicker() {
		DateTimePickerDialog2 dialog = new DateTimePickerDialog2(this, new DateTimePickerDialog2.OnDateTimeSetListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onDateTimeSet(DialogInterface dialog, int which, int year, int month, int day, int hourOfDay, int minute) {
				selectedYear = year;
				selectedMonth = month;
				selectedDay = day;
				selectedHour = hourOfDay;
				selectedMinute = minute;
				applyDateTimePick();
			}
		}, selectedYear, selectedMonth - 1, selectedDay, selectedHour, selectedMinute, "");
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.TOP;
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	/**
	 * Opens the date dialog with a zero-based month; the callback stores the result in the
	 * selected fields, and applyDatePick then validates it.
	 */
	public void showDatePicker() {
		DatePickerAlertDialog dialog = new DatePickerAlertDialog(this, new DatePickerAlertDialog.DateSelectCallback() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onClick(DialogInterface dialog, int which, int year, int month, int day) {
				selectedYear = year;
				selectedMonth = month;
				selectedDay = day;
				applyDatePick();
			}
		}, selectedYear, selectedMonth - 1, selectedDay, "");
		dialog.show();
	}

	/**
	 * Opens at the current cancel time and writes the picked time straight back into the cancel
	 * fields.
	 */
	public void showTimePicker() {
		TimePickerDialog2 dialog = new TimePickerDialog2(this, new TimePickerDialog2.TimePickerCallback() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onTimeSet(DialogInterface dialog, int which, int hourOfDay, int minute) {
				cancelHour = hourOfDay;
				cancelMinute = minute;
				updateDisplay();
			}
		}, cancelHour, cancelMinute, "");
		dialog.show();
	}
}
