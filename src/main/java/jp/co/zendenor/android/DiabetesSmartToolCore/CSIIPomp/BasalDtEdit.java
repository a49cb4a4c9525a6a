/*
 * Shows one stored basal record for editing and can save or soft-delete it. onCreate sets the
 * layout and calls CreateInit, which finds the views, allocates three point lists and bitmaps, and
 * builds the paints. The first onWindowFocusChanged after that loads the basal settings, draws a
 * 24-hour step graph for patterns 1 to 3, reads the record ID from the intent and fills the date,
 * time and radio choice from the record. Saving rebuilds the record from the form, and deleting
 * marks it deleted. Both paths end in a dialog whose OK closes the screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.db.BasalInfo;
import app.db.BasalRecord;
import app.db.BasalRecord2;
import app.db.BasalSetting;

import app.reading.TimeValue;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DeepRadioGroup;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class BasalDtEdit extends DateTimeInputActivity {
	/**
	 * Read from the intent extra "ID". The same ID is used to load, update and soft-delete the
	 * record.
	 */
	private int recordId;
	/**
	 * Basal id (1, 2, 3 or 9) as of the last load or save. checkEditChanged compares the current
	 * radio choice against it.
	 */
	private int savedType;
	/**
	 * Index 0, 1 and 2 hold the rate change points of basal ids 1, 2 and 3. Id 9 has no list and
	 * no graph.
	 */
	private ArrayList<TimeValue>[] pointsByType;
	private Bitmap[] graphBitmaps;
	private ImageView[] graphViews;
	/**
	 * Set true as the last step of CreateInit and cleared after the first load, so the data load
	 * in onWindowFocusChanged runs only once.
	 */
	private boolean initialized;

	// Displays
	protected Display defaultDisplay;
	protected DisplayMetrics metrics;

	// Paints
	private Paint borderPaint;
	private Paint gridPaint;
	private Paint labelPaint;
	private Paint fillPaint;
	private Paint valuePaint;
	private Paint smallTextPaint;
	private Paint barPaint;
	private Paint.FontMetrics fontMetrics;

	// Range
	private double minValue;
	/**
	 * The constructor's 5.0 is a starting value only: drawGraph replaces it with the rounded-up
	 * largest rate. minValue stays 0 and is the bottom of the value axis.
	 */
	private double maxValue;
	private RadioButton radioTypeA;
	private RadioButton radioTypeB;
	private RadioButton radioTypeC;
	private RadioButton radioTypeOther;
	private DeepRadioGroup radioGroup;
	private Button actionButton;
	private AlertDialog.Builder dialogBuilder;

	public BasalDtEdit() {
		maxValue = 5.0;
		minValue = 0.00;
		graphBitmaps = null;
	}

	/**
	 * Yes soft-deletes the record by recordId and then shows the completion dialog. No only closes
	 * the dialog.
	 */
	private void showDeleteConfirm() {
		new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.deleteConfirmTitle))
				.setMessage(getResources().getString(StringIds.deleteConfirmMessage))
				.setPositiveButton(getResources().getString(StringIds.dialogYes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BasalRecord2 basalRecord = new BasalRecord2();
						basalRecord.setRecordId(recordId);
						basalRecord.softDeleteById(AppState.mainDb);
						showCompleteDialog();
					}
				})
				.setNegativeButton(getResources().getString(StringIds.dialogNo), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * The activity closes only when OK is pressed. The flag is set right after the dialog is
	 * shown, and any exception is swallowed.
	 */
	private void showCompleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		try {
			builder.setTitle(getResources().getString(StringIds.deleteCompleteTitle));
			builder.setMessage(getResources().getString(StringIds.deleteCompleteMessage));
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});

			builder.show();
			BaseActivity.setDoukiFlg(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Expands the stored change points into one value per minute and draws them into a new bitmap
	 * for the given ImageView. Each point sets its value from its own minute to the end of the
	 * day, so a later point overwrites an earlier one from its start onward. The result is a
	 * correct step shape when the list is ordered by time. For example, points 0:00 at 0.5 and
	 * 6:00 at 1.0 give minutes 0–359 = 0.5 and 360–1439 = 1.0.
	 */
	private void drawGraph(int type) {
		try {
			// One value per minute of the day
			Double[] dataPoints = new Double[1440];
			for (int i = 0; i < 1440; i++) {
				dataPoints[i] = 0.0;
			}

			// Before layout the view size is 0, and createBitmap then throws. The catch below
			// leaves the graph undrawn in that case.
			int width = graphViews[type].getWidth();
			int height = graphViews[type].getHeight();
			graphBitmaps[type] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(graphBitmaps[type]);
			canvas.drawColor(getResources().getColor(ColorIds.graphBackground));

			// The left margin is the width of "999.999" in the value font, room enough for the
			// axis labels. The right margin is half of that.
			float verticalLabels = valuePaint.measureText("999.999");
			float startX = verticalLabels;
			float endX = width - verticalLabels / 2;
			float startY = 2 * smallTextPaint.getTextSize();
			float endY = height - startY;
			float plotWidth = endX - startX;
			// Width of one minute column. For example, a 720 px plot gives 0.5 px per minute.
			float widthPerStep = plotWidth / 1440.0f;

			canvas.drawRect(new RectF(startX, startY, width - verticalLabels / 2, endY), fillPaint);
			canvas.drawRect(new RectF(startX, startY, width - verticalLabels / 2, endY), borderPaint);

			float midY = (startY + endY) / 2.0f;
			int totalSteps = 24;
			int labelInterval = 2;
			float dataHeight = endY - startY;

			canvas.drawLine(startX, midY, width - verticalLabels / 2, midY, gridPaint);
			// Hour labels go every 2 hours from 0 to 24. Inner grid lines are drawn only from 2 to
			// 22 because 0 and 24 lie on the border.
			for (int hour = 0; hour <= totalSteps; hour += labelInterval) {
				float x = startX + (plotWidth / 24.0f) * hour;
				if (hour >= 2 && hour <= 22) {
					canvas.drawLine(x, startY, x, endY, gridPaint);
				}
				canvas.drawText(String.valueOf(hour), x - labelPaint.measureText(String.valueOf(hour)) / 2, endY + labelPaint.getTextSize(), labelPaint);
			}

			// Minutes before the first point keep 0.0.
			for (int j = 0; j < pointsByType[type].size(); j++) {
				for (int min = pointsByType[type].get(j).getMinutesOfDay(); min < 1440; min++) {
					dataPoints[min] = pointsByType[type].get(j).getValue();
				}
			}
			// Starts below every value, so the result is the largest per-minute rate. That is 0.0
			// when the list is empty.
			Double maxReading = -1.0;
			for (int i = 0; i < 1440; i++) {
				if (maxReading < dataPoints[i]) {
					maxReading = dataPoints[i];
				}
			}


			String value = String.format("%.03f", minValue);
			canvas.drawText(value, startX - valuePaint.measureText(value) - 7, endY, valuePaint);

			// The axis top is the rate rounded up to a whole number. For example, a maximum of
			// 1.25 gives labels 2.000 at the top and 1.000 on the midline.
			maxValue = Math.ceil(maxReading);
			value = String.format("%.03f", maxValue);
			canvas.drawText(value, startX - valuePaint.measureText(value) - 7,
					startY - (fontMetrics.ascent + fontMetrics.descent), valuePaint);

			value = String.format("%.03f", maxValue / 2);
			canvas.drawText(value, startX - valuePaint.measureText(value) - 7,
					midY - (fontMetrics.ascent + fontMetrics.descent) / 2, valuePaint);
			canvas.drawText(getString(StringIds.basalUnit), startX - (smallTextPaint.measureText(getString(StringIds.basalUnit)) + metrics.density * 2),
					(float) (startY - smallTextPaint.getTextSize() * 0.8), smallTextPaint);

			for (int i = 0; i < 1440; i++) {
				float columnStartX = i * widthPerStep + startX;
				float columnTopY;
				// An all-zero pattern makes maxValue 0. This branch avoids a zero divisor and puts
				// every column on the baseline.
				if (maxValue > 0) {
					// Example: endY 300, startY 20 (height 280), value 1.0, axis 0–2 gives a top
					// of 300 − 140 = 160.
					columnTopY = (float) (endY - (dataPoints[i] - minValue) * dataHeight / (maxValue - minValue));
				} else {
					columnTopY = endY;
				}
				// Both gradient stops are the same colour, so each column is drawn solid. A new
				// shader is created for every column.
				LinearGradient gradient = new LinearGradient(columnStartX, columnTopY, columnStartX + widthPerStep, columnTopY, Color.rgb(58, 180, 244),
						Color.rgb(58, 180, 244), Shader.TileMode.CLAMP);
				barPaint.setShader(gradient);
				canvas.drawLine(columnStartX, columnTopY, columnStartX, (int) endY, barPaint);
			}

			// The midline and hour grid lines are drawn again so they appear on top of the
			// columns.
			canvas.drawLine(startX, midY, width - verticalLabels / 2, midY, gridPaint);
			for (int hour = 2; hour <= 22; hour += labelInterval) {
				float x = startX + (plotWidth / 24.0f) * hour;
				canvas.drawLine(x, startY, x, endY, gridPaint);
			}

			graphViews[type].setImageBitmap(graphBitmaps[type]);
		} catch (Exception e) {
		}
	}

	/**
	 * Maps the checked radio button to a basal id (1, 2 or 3; anything else is 9). It then sets
	 * EditGmnMode when that id or the formatted date-time differs from the snapshot taken at load
	 * or save.
	 */
	private void checkEditChanged() {
		String currentDatetime = formatDateTimeKey();
		int currentType = 9;
		if (radioGroup.getCheckedRadioButtonId() == ViewIds.radioBasal1) {
			currentType = 1;
		} else if (radioGroup.getCheckedRadioButtonId() == ViewIds.radioBasal2) {
			currentType = 2;
		} else if (radioGroup.getCheckedRadioButtonId() == ViewIds.radioBasal3) {
			currentType = 3;
		} else if (radioGroup.getCheckedRadioButtonId() == ViewIds.radioBasalOther) {
			currentType = 9;
		}

		if (savedType != currentType || !dateFormat.equals(currentDatetime)) {
			EditGmnMode = true;
		} else {
			EditGmnMode = false;
		}
	}

	/**
	 * For each basal setting, labels the matching radio button with the setting's name. For ids 1
	 * to 3 it also loads that pattern's rows as TimeValue points (start time and rate, rank −1)
	 * and redraws that graph. Id 9 only gets its label, and other ids are ignored. If the settings
	 * fail to load, nothing changes.
	 */
	private void loadBasalData() {
		try {
			BasalSetting basalSetting = new BasalSetting();
			ArrayList<BasalSetting> basalList = new ArrayList<BasalSetting>();
			basalList.clear();
			if (basalSetting.loadAll(basalList)) {
				int i = 0;
				while (i < basalList.size()) {
					switch (basalList.get(i).getBasalId()) {
					case 1:
						RadioButton radioButton = radioTypeA;
						radioButton.setText(basalList.get(i).getBasalName());
						// A new list replaces the old one, so repeated loads do not add duplicate
						// points. If the rows fail to load, the list stays empty and the graph is
						// drawn all zero.
						pointsByType[0] = new ArrayList<>();
						BasalRecord dailyBasalRecord = new BasalRecord();
						dailyBasalRecord.setBasalId(basalList.get(i).getBasalId());
						ArrayList<BasalRecord> dailyBasalList = new ArrayList<BasalRecord>();
						dailyBasalList.clear();
						if (dailyBasalRecord.loadAll(dailyBasalList)) {
							pointsByType[0].clear();
							for (int j = 0; j < dailyBasalList.size(); j++) {
								TimeValue tmpTBR = new TimeValue();
								tmpTBR.setTime(dailyBasalList.get(j).getStartTime());
								tmpTBR.setValue(dailyBasalList.get(j).getInsulinRate());
								tmpTBR.setRank(-1);
								pointsByType[0].add(tmpTBR);
							}
						}
						drawGraph(0);
						break;
					case 2:
						RadioButton radioButton2 = radioTypeB;
						radioButton2.setText(basalList.get(i).getBasalName());
						pointsByType[1] = new ArrayList<>();
						BasalRecord dailyBasalRecord2 = new BasalRecord();
						dailyBasalRecord2.setBasalId(basalList.get(i).getBasalId());
						ArrayList<BasalRecord> dailyBasalList2 = new ArrayList<BasalRecord>();
						dailyBasalList2.clear();
						if (dailyBasalRecord2.loadAll(dailyBasalList2)) {
							pointsByType[1].clear();
							for (int j = 0; j < dailyBasalList2.size(); j++) {
								TimeValue tmpTBR2 = new TimeValue();
								tmpTBR2.setTime(dailyBasalList2.get(j).getStartTime());
								tmpTBR2.setValue(dailyBasalList2.get(j).getInsulinRate());
								tmpTBR2.setRank(-1);
								pointsByType[1].add(tmpTBR2);
							}
						}
						drawGraph(1);
						break;
					case 3:
						RadioButton radioButton3 = radioTypeC;
						radioButton3.setText(basalList.get(i).getBasalName());
						pointsByType[2] = new ArrayList<>();
						BasalRecord dailyBasalRecord3 = new BasalRecord();
						dailyBasalRecord3.setBasalId(basalList.get(i).getBasalId());
						ArrayList<BasalRecord> dailyBasalList3 = new ArrayList<BasalRecord>();
						dailyBasalList3.clear();
						if (dailyBasalRecord3.loadAll(dailyBasalList3)) {
							pointsByType[2].clear();
							for (int j = 0; j < dailyBasalList3.size(); j++) {
								TimeValue tmpTBR3 = new TimeValue();
								tmpTBR3.setTime(dailyBasalList3.get(j).getStartTime());
								tmpTBR3.setValue(dailyBasalList3.get(j).getInsulinRate());
								tmpTBR3.setRank(-1);
								pointsByType[2].add(tmpTBR3);
							}
						}
						drawGraph(2);
						break;
					case 9:
						RadioButton radioButton4 = radioTypeOther;
						radioButton4.setText(basalList.get(i).getBasalName());
						break;
					}
					i++;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Every size is scaled by display density. For example, 12 × density 2.0 gives 24 px text.
	 */
	private void initPaints() {
		try {
			defaultDisplay = getWindowManager().getDefaultDisplay();
			metrics = new DisplayMetrics();
			defaultDisplay.getMetrics(metrics);

			borderPaint = new Paint();
			borderPaint.setColor(Color.BLACK);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth((float) Math.ceil(1 * metrics.density));

			gridPaint = new Paint();
			gridPaint.setColor(Color.GRAY);
			gridPaint.setStyle(Paint.Style.STROKE);
			gridPaint.setStrokeWidth((float) Math.ceil(0.5f * metrics.density));

			labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			labelPaint.setColor(Color.BLACK);
			labelPaint.setTextSize(12 * metrics.density);

			fillPaint = new Paint();
			fillPaint.setColor(getResources().getColor(ColorIds.graphFill));
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setStrokeWidth(1 * metrics.density);

			valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			valuePaint.setColor(Color.BLACK);
			valuePaint.setTextSize(12 * metrics.density);
			// Taken after the text size is set. drawGraph uses the ascent and descent to centre
			// the axis labels on their lines.
			fontMetrics = valuePaint.getFontMetrics();

			smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			smallTextPaint.setColor(Color.BLACK);
			smallTextPaint.setTextSize(8 * metrics.density);

			barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			barPaint.setARGB(125, 0, 0, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the stored row first so its basal id can be compared after the update. It then builds
	 * a full replacement row from the inherited date and time fields and the radio choice. Last,
	 * it refreshes the change-check snapshot and shows a dialog that closes the screen.
	 */
	private void saveBasal() {
		try {
			BasalRecord2 originalRecord = new BasalRecord2();
			originalRecord.setRecordId(recordId);
			originalRecord.loadActiveById();

			BasalRecord2 updatedRecord = new BasalRecord2();
			updatedRecord.setRecordId(recordId);
			updatedRecord.setYear(year);
			updatedRecord.setMonth(month);
			updatedRecord.setDay(day);
			updatedRecord.setMeasHour(hour);
			updatedRecord.setMeasMinute(minute);

			// Stays 9 for the "other" choice and when nothing is checked.
			int selectedBasal = 9;
			if (radioGroup.getCheckedRadioButtonId() == ViewIds.radioBasal1) {
				updatedRecord.setBasalId(1);
				updatedRecord.setBasalName(radioTypeA.getText().toString());
				// StopKbn is 1 for patterns 1 to 3 and 0 for "other". It is not set when no button
				// is checked.
				updatedRecord.setStopKbn(1);
				selectedBasal = 1;
			} else if (radioGroup.getCheckedRadioButtonId() == ViewIds.radioBasal2) {
				updatedRecord.setBasalId(2);
				updatedRecord.setBasalName(radioTypeB.getText().toString());
				updatedRecord.setStopKbn(1);
				selectedBasal = 2;
			} else if (radioGroup.getCheckedRadioButtonId() == ViewIds.radioBasal3) {
				updatedRecord.setBasalId(3);
				updatedRecord.setBasalName(radioTypeC.getText().toString());
				updatedRecord.setStopKbn(1);
				selectedBasal = 3;
			} else if (radioGroup.getCheckedRadioButtonId() == ViewIds.radioBasalOther) {
				updatedRecord.setBasalId(9);
				updatedRecord.setBasalName(radioTypeOther.getText().toString());
				updatedRecord.setStopKbn(0);
			} else {
				updatedRecord.setBasalName("");
				updatedRecord.setBasalId(9);
			}

			updatedRecord.setDeviceId(0);
			BasalRecord2 dbRecord = new BasalRecord2();
			dbRecord.setRecordId(recordId);
			// Level, clear flag and sync key are carried over from the stored row, and the entry
			// timestamp is renewed. If the row cannot be loaded, these fields stay unset on the
			// update.
			if (dbRecord.loadActiveById()) {
				updatedRecord.setLevel(dbRecord.getLevel());
				updatedRecord.setClearFlg(dbRecord.getClearFlg());
				updatedRecord.setStatus(0);
				updatedRecord.setSyncEntDatetime(AppState.currentTimestamp());
				updatedRecord.setSyncKeyDatetime(dbRecord.getSyncKeyDatetime());
			}
			updatedRecord.updateRecord(AppState.mainDb);

			// The BasalInfo rows under this record's sync key are deleted and rebuilt only when
			// the basal id changed. For example, stored 1 and chosen 2 triggers the rebuild.
			if (originalRecord.getBasalId() != selectedBasal) {
				BasalInfo basalInfo = new BasalInfo();
				basalInfo.setSyncKeyDatetime(updatedRecord.getSyncKeyDatetime());
				basalInfo.deleteBySyncKey(AppState.mainDb);
				basalInfo.insertFromBasalTable(AppState.mainDb, recordId, selectedBasal, updatedRecord.getSyncKeyDatetime());
			}

			// Updates the snapshot so checkEditChanged sees no pending edit after the save.
			dateFormat = formatDateTimeKey();
			savedType = selectedBasal;

			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(getResources().getString(StringIds.saveCompleteTitle));
			dialogBuilder.setMessage(getResources().getString(StringIds.saveCompleteMessage));
			dialogBuilder.setPositiveButton(getResources().getString(StringIds.dialogOk), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			dialogBuilder.show();
			BaseActivity.setDoukiFlg(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Takes a View so it can serve as a layout click handler. Exceptions from building the dialog
	 * are swallowed.
	 */
	public void BtnDelete_Click(View view) {
		try {
			showDeleteConfirm();
		} catch (Exception e) {
		}
	}

	/**
	 * All three arrays have three slots, matching basal ids 1 to 3. Each list starts empty so
	 * drawGraph never reads null. If any step throws, initialized stays false and no data is ever
	 * loaded.
	 */
	@Override
	protected void CreateInit() {
		try {
			super.CreateInit();
			radioTypeA = (RadioButton) findViewById(ViewIds.radioBasal1);
			radioTypeB = (RadioButton) findViewById(ViewIds.radioBasal2);
			radioTypeC = (RadioButton) findViewById(ViewIds.radioBasal3);
			radioTypeOther = (RadioButton) findViewById(ViewIds.radioBasalOther);
			radioGroup = (DeepRadioGroup) findViewById(ViewIds.radioGroupBasal);
			actionButton = (Button) findViewById(ViewIds.actionButton);
			pointsByType = new ArrayList[3];
			graphBitmaps = new Bitmap[3];
			int i = 0;
			while (i < pointsByType.length) {
				pointsByType[i] = new ArrayList<>();
				i++;
			}
			graphViews = new ImageView[3];
			graphViews[0] = (ImageView) findViewById(ViewIds.imageGraph1);
			graphViews[1] = (ImageView) findViewById(ViewIds.imageGraph2);
			graphViews[2] = (ImageView) findViewById(ViewIds.imageGraph3);
			initPaints();
			initialized = true;
		} catch (Exception e) {
		}
	}

	/**
	 * Refreshes the edit flag before the inherited menu handling runs.
	 */
	@Override
	public void Menu_Click(View view) {
		checkEditChanged();
		super.Menu_Click(view);
	}

	@Override
	public void Smbg_Menu_Click(View view) {
		checkEditChanged();
		super.Smbg_Menu_Click(view);
	}

	/**
	 * Saves only after the user confirms with Yes. No does nothing.
	 */
	public void btnInput_Click(View view) {
		try {
			new AlertDialog.Builder(this).setTitle(getResources().getString(StringIds.saveConfirmTitle))
					.setMessage(getResources().getString(StringIds.saveConfirmMessage))
					.setPositiveButton(getResources().getString(StringIds.dialogYes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveBasal();
						}
					})
					.setNegativeButton(getResources().getString(StringIds.dialogNo), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		} catch (Exception e) {
		}
	}

	/**
	 * Fits the subtitle text size to the screen width before CreateInit runs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.basalDtEdit);

		TextView textView = findViewById(ViewIds.textSubTitle);
		textView.setTextSize(AppState.fitTextSize(getText(StringIds.basalEditTitle).toString(), getDisplayWidth(), getMetrics()));
		CreateInit();
	}

	/**
	 * The load happens here instead of in onCreate, so by this point the ImageViews have their
	 * final sizes for drawGraph.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (initialized) {
			loadBasalData();
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				recordId = bundle.getInt("ID");
			} else {
				finish();
			}

			BasalRecord2 record = new BasalRecord2();
			record.setRecordId(recordId);
			// Copies the stored date and time into the inherited fields and refreshes their
			// display. It then checks the radio button for the stored basal id, where an unknown
			// id leaves none checked, and takes the snapshot used by checkEditChanged.
			if (record.loadActiveById()) {
				year = record.getYear();
				month = record.getMonth();
				day = record.getDay();
				hour = record.getMeasHour();
				minute = record.getMeasMinute();
				UpdateDate();

				switch (record.getBasalId()) {
				case 1:
					RadioButton radioButton = radioTypeA;
					radioButton.setChecked(true);
					break;
				case 2:
					RadioButton radioButton2 = radioTypeB;
					radioButton2.setChecked(true);
					break;
				case 3:
					RadioButton radioButton3 = radioTypeC;
					radioButton3.setChecked(true);
					break;
				case 9:
					RadioButton radioButton4 = radioTypeOther;
					radioButton4.setChecked(true);
					break;
				}

				dateFormat = formatDateTimeKey();
				savedType = record.getBasalId();
			}
			// Cleared so later focus changes, such as returning from a dialog, do not reload the
			// record over the user's edits.
			initialized = false;
		}
	}
}
