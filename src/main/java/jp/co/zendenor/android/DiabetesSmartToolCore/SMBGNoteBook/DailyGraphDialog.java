/*
 * Shows a popup with the details of one kind of diary entry for a single day and lets the user
 * open the matching editor. The entry kind is picked by whichever record id is non-negative. The
 * host sets the date, size, mode and ids through the setters before the dialog is first shown,
 * because onCreate calls initViews, which sizes the window, binds the views, wires the listeners
 * and calls one load method. Each load method shows its own layout, hides the others and fills the
 * shared header, text and icon views from a record object. openEditor starts the editor through
 * the host activity and sets editPending, so onWindowFocusChanged reloads the same section once
 * focus returns.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.glucose2.ResultListAdapter;
import app.glucose2.EventListAdapter;
import app.db.BloodPressureRecord;
import app.db.BolusRecord;
import app.db.EventRecord;
import app.db.EventMaster;
import app.db.InsulinRecord;
import app.db.PompStopRecord;
import app.db.SmbgRecord;
import app.glucose.history.GlucoseRecord;
import app.glucose.history.GlucoseSeries;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.Libre.CustomDialogScrollView;

/**
 * Record ids default to 0, which passes every >= 0 check, so the host must set each id it does not
 * want shown to a negative value. initViews, openEditor and onWindowFocusChanged all test the ids
 * in the same order: glucose, graph, blood pressure, event, insulin, bolus. The first id that
 * matches wins.
 */
public class DailyGraphDialog extends Dialog {
	/**
	 * Mode 0 means the context is a DailyGraphActivity. Any other value passed to setActivityMode
	 * means a DailyGraphActivity2. Every click handler and openEditor casts context on that basis
	 * when it runs, so the context type must match the mode.
	 */
	private static final int GRAPH_MODE = 0;

	private CustomDialogScrollView scrollView;
	private View scrollBottomView;
	private ImageView iconView;//イメージアイコン

	private ImageButton editButton;//編集ボタン
	private Button confirmButton;//確認ボタン
	private LinearLayout closeLayout;//閉じるボタン
	private LinearLayout editLayout;
	private LinearLayout glucoseLayout;
	 private LinearLayout bloodPressureLayout;
	private LinearLayout eventLayout;
	private LinearLayout insulinLayout;
	private LinearLayout noteLayout;
	private LinearLayout pumpLayout;
	private LinearLayout bolusLayout;
	private LinearLayout basalLayout;
	private TextView measureTimeView;
	private TextView dateView;
	private TextView typeLabelView;
	private TextView valueView;
	private TextView unitView;
	private TextView memoView;
	private TextView statusView;
	private TextView pumpInfoView;
	private TextView bolusValueView;
	private TextView basalValueView;
	private TextView noteView;
	private TextView detailView;
	private ListView glucoseList;
	private ListView bloodPressureList;
	private Context context;

	private int glucoseRecordId;
	private int bloodPressureRecordId;
	private int eventRecordId;
	private int insulinRecordId;
	 private int bolusRecordId;
	/**
	 * Selects the graph summary branch in loadGraph. Its actual value is never read, only whether
	 * it is negative.
	 */
	private int graphRecordId;

	// Graph
	private LinearLayout graphLayout;
	private TextView scrollContentView;
	private TextView summaryView;
	/**
	 * Created anew in each initViews call. It holds the scroll-to-bottom and sync-pending flags
	 * and the consent flag used by the confirm button. It also supplies the day's graph records
	 * and the date and elapsed-time formatting for loadGraph.
	 */
	private GlucoseSeries syncHelper;
	private int activityMode = GRAPH_MODE;

	/**
	 * The day shown. The glucose, blood pressure, insulin and graph loaders query by it, and their
	 * editors receive it as MeasYear, MeasMonth and MeasDay. Event and bolus look their data up by
	 * record id instead.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Passed straight to Window.setLayout in initViews, so they must be set before the dialog is
	 * first shown. Later changes have no effect on an already created dialog.
	 */
	private int dialogWidth;
	private int dialogHeight;
	/**
	 * Set by openEditor and cleared either by onWindowFocusChanged after it reloads or by
	 * openEditor's catch when the launch throws. While it is false, focus changes never trigger a
	 * reload.
	 */
	private boolean editPending;

	public DailyGraphDialog(Context context) {
		super(context, R.style.DailyGraphDialogTheme);

		this.context = context;
		// The mode is reset here, so setActivityMode must be called after construction to select
		// the DailyGraphActivity2 host.
		activityMode = GRAPH_MODE;
	}

	/**
	 * Runs once from onCreate after setContentView, so every findViewById resolves against the
	 * dialog layout. An exception anywhere stops the remaining binding and the load at that point,
	 * and is only logged.
	 */
	private void initViews() {
		try {
			getWindow().setLayout(dialogWidth, dialogHeight);

			syncHelper = new GlucoseSeries();

			editPending = false;

			this.closeLayout = (LinearLayout) findViewById(R.id.close_layout);
			this.glucoseLayout = (LinearLayout) findViewById(R.id.glucose_layout);
			this.bloodPressureLayout = (LinearLayout) findViewById(R.id.blood_pressure_layout);

			this.eventLayout = (LinearLayout) findViewById(R.id.event_layout);
			this.insulinLayout = (LinearLayout) findViewById(R.id.insulin_layout);

			this.pumpLayout = (LinearLayout) findViewById(R.id.pump_layout);
			this.bolusLayout = (LinearLayout) findViewById(R.id.bolus_layout);
			this.basalLayout = (LinearLayout) findViewById(R.id.basal_layout);

			this.measureTimeView = (TextView) findViewById(R.id.measure_time_text);
			this.dateView = (TextView) findViewById(R.id.date_text);
			this.pumpInfoView = (TextView) findViewById(R.id.pump_info_text);

			// Blood Glucose
			this.glucoseList = (ListView) findViewById(R.id.glucose_list);
			glucoseList.setScrollingCacheEnabled(false);

			// Blood Pressure
			this.bloodPressureList = (ListView) findViewById(R.id.blood_pressure_list);
			bloodPressureList.setScrollingCacheEnabled(false);

			this.noteView = (TextView) findViewById(R.id.note_text);
			this.detailView = (TextView) findViewById(R.id.detail_text);

			this.bolusValueView = (TextView) findViewById(R.id.bolus_value_text);
			this.basalValueView = (TextView) findViewById(R.id.basal_value_text);
			this.noteLayout = (LinearLayout) findViewById(R.id.note_layout);
			this.typeLabelView = (TextView) findViewById(R.id.type_label_text);
			this.unitView = (TextView) findViewById(R.id.unit_text);
			this.statusView = (TextView) findViewById(R.id.status_text);
			this.valueView = (TextView) findViewById(R.id.value_text);
			this.memoView = (TextView) findViewById(R.id.memo_text);

			this.scrollView = new CustomDialogScrollView(context);
			this.scrollView = (CustomDialogScrollView) findViewById(R.id.scroll_view);
			this.scrollBottomView = this.scrollView
					.findViewById(R.id.scroll_content_text);
			this.scrollView.setScrollBottomMargin(scrollBottomView.getHeight());

			// Graph
			this.graphLayout = (LinearLayout) findViewById(R.id.graph_layout);
			this.summaryView = (TextView) findViewById(R.id.summary_text);
			this.scrollContentView = (TextView) findViewById(R.id.scroll_content_text);

			this.editLayout = (LinearLayout) findViewById(R.id.edit_layout);

			this.confirmButton = (Button) findViewById(R.id.confirm_button);
			// The confirm button stays disabled until the scroll view reports reaching the bottom.
			// The listener below records that on syncHelper and enables the button, and the flag
			// is reset first so every new dialog starts unconfirmed.
			confirmButton.setEnabled(false);

			syncHelper.scrolledToBottom = false;

			// Lets the content text scroll inside its own bounds, independently of the outer
			// scroll view.
			scrollContentView.setMovementMethod(ScrollingMovementMethod
					.getInstance());

			scrollView
					.setScrollToBottomListener(new CustomDialogScrollView.ScrollToBottomListener() {
						@Override
						public void onScrollToBottom(CustomDialogScrollView view) {
							syncHelper.scrolledToBottom = true;
							confirmButton.setEnabled(true);
						}
					});

			this.iconView = (ImageView) findViewById(R.id.icon_image);
			this.editButton = (ImageButton) findViewById(R.id.edit_button);
			// The host is flagged through setDirty or setUpdateRequested, chosen by activityMode,
			// before control passes to openEditor.
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (activityMode == GRAPH_MODE) {
						((DailyGraphActivity) context).setDirty(true);
					} else {
						((DailyGraphActivity2) context).setUpdateRequested(true);
					}

					openEditor();
				}
			});

			// Confirming flags the host the same way as the edit button, saves consent on
			// syncHelper, and closes the dialog.
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (activityMode == GRAPH_MODE) {
						((DailyGraphActivity) context).setDirty(true);
					} else {
						((DailyGraphActivity2) context).setUpdateRequested(true);
					}

					// The previous consent state must be read before setLibreAgreed overwrites it.
					// The upload starts only when the flag goes from off to on and there is an
					// active network. syncPending is set to true either way.
					boolean isDouiEnabled = syncHelper.isLibreAgreed(context);
					syncHelper.syncPending = true;

					syncHelper.setLibreAgreed(context, true);

					if (!isDouiEnabled) {
						ConnectivityManager connMgr = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo networkInfo = connMgr
								.getActiveNetworkInfo();
						// The send task runs on a new thread off the UI thread. The dialog is
						// dismissed right away without waiting for it to finish.
						if (networkInfo != null)
							(new Thread(syncHelper.sendLibreLogTask)).start();
					}

					dismiss();
				}
			});

			this.closeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});

			// Tapping a list row or any of the area layouts below only closes the dialog. None of
			// them opens an editor.
			this.glucoseList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							dismiss();
						}
					});

			((LinearLayout) findViewById(R.id.glucose_area_layout))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dismiss();
						}
					});
			((LinearLayout) findViewById(R.id.blood_pressure_area_layout))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dismiss();
						}
					});

			this.bloodPressureList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							dismiss();
						}
					});

			((LinearLayout) findViewById(R.id.insulin_area_layout))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dismiss();
						}
					});

			// Load Data
			if (glucoseRecordId >= 0) {
				loadGlucose();
			} else if (graphRecordId >= 0) {
				loadGraph();
			} else if (bloodPressureRecordId >= 0) {
				loadBloodPressure();
			} else if (eventRecordId >= 0) {
				loadEvent();
			} else if (insulinRecordId >= 0) {
				loadInsulin();
			} else if (bolusRecordId >= 0) {
				loadBolus();
			}

		} catch (Exception e) {
			String message = e.getMessage();

			Log.i("Exception", message);
		}
	}

	/**
	 * Queries by the dialog's date rather than by bloodPressureRecordId. A status of 2 fills the
	 * header and the list, a status of 1 leaves the views as they are, and any other status closes
	 * the dialog.
	 */
	private void loadBloodPressure() {
		Log.i("DailyGraphCustomDialog", "GetBloodPressureDt");
		try {
			this.glucoseLayout.setVisibility(View.GONE);
			this.graphLayout.setVisibility(View.GONE);
			this.bloodPressureLayout.setVisibility(View.VISIBLE);
			this.insulinLayout.setVisibility(View.GONE);
			this.pumpLayout.setVisibility(View.GONE);
			this.eventLayout.setVisibility(View.GONE);

			BloodPressureRecord bloodPressureDt = new BloodPressureRecord();

			bloodPressureDt.setYear2(this.year);
			bloodPressureDt.setMonth2(this.month);
			bloodPressureDt.setDay2(this.day);
			int ret = bloodPressureDt.loadDayStatus();
			int bloodPressureLog_year = 0;

			int bloodPressureLog_month = 0;

			int bloodPressureLog_day = 0;

			if (ret == 2) {

				// After loadDayStatus the date shown is read back from the record, not taken from
				// the dialog fields.
				bloodPressureLog_year = bloodPressureDt.getYear2();
				bloodPressureLog_month = bloodPressureDt.getMonth2();
				bloodPressureLog_day = bloodPressureDt.getDay2();

				measureTimeView.setText(AppState.formatDate(bloodPressureLog_year, bloodPressureLog_month, bloodPressureLog_day));

				typeLabelView.setText(getDateLabel(bloodPressureLog_year, bloodPressureLog_month, bloodPressureLog_day));
				// getDateColor returns -1 for weekdays, which becomes black. Saturday and Sunday
				// use their own colour resources, so the label colour depends only on the weekday.
				if (this.getDateColor(bloodPressureLog_year, bloodPressureLog_month, bloodPressureLog_day) == -1) {
					this.typeLabelView
							.setTextColor(Color.BLACK);
				} else {
					this.typeLabelView
							.setTextColor(getDateColor(bloodPressureLog_year, bloodPressureLog_month, bloodPressureLog_day));
				}

				this.valueView.setText(getContext().getResources().getString(
						R.string.measurement_title));

				this.iconView.setBackgroundResource(R.drawable.blood_pressure_icon);
				this.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				// %04d%02d%02d zero-pads each part into an eight-digit key, so month 3 and day 9
				// become 03 and 09. The query takes an array, and here it holds a single day.
				String[] arBirth = { String.format("%04d%02d%02d",
						bloodPressureLog_year, bloodPressureLog_month,
						bloodPressureLog_day) };

				ArrayList<BloodPressureRecord> arBlook = new ArrayList<BloodPressureRecord>();
				// The adapter is replaced only when loadByDates reports success. Otherwise the
				// list keeps whatever adapter it already had.
				if (bloodPressureDt.loadByDates(arBlook, arBirth)) {
					ResultListAdapter adapter = new ResultListAdapter(context,
							arBlook);

					this.bloodPressureList.setAdapter(adapter);
				}

			} else if (ret != 1) {
				dismiss();
			}
			return;
		} catch (Exception e) {
			String message = e.getMessage();
		}
	}

	private void loadBolus() {
		try {
			this.glucoseLayout.setVisibility(View.GONE);
			this.bloodPressureLayout.setVisibility(View.GONE);
			this.pumpLayout.setVisibility(View.VISIBLE);
			this.eventLayout.setVisibility(View.GONE);
			this.insulinLayout.setVisibility(View.GONE);
			this.graphLayout.setVisibility(View.GONE);

			// Unlike the day-based loaders, the bolus is looked up by bolusRecordId, and the date
			// comes from the loaded record. Statuses 2, 1 and other are handled as in
			// loadBloodPressure.
			BolusRecord bolusDt = new BolusRecord();
			bolusDt.setRecordId(bolusRecordId);
			int nRet = bolusDt.loadStatusById();

			if (nRet == 2) {
				PompStopRecord pompStopDt = new PompStopRecord();

				boolean isScpStop = false;
				// Searches for a pump stop record inside the bolus window, from the bolus time
				// over getTimeLength. A hit with a non-negative id overwrites the bolus cancel
				// time with the stop's start as twelve digits (year, month, day, hour, minute). It
				// also adds the pump_stop_note text further down.
				if (pompStopDt.findFirstInWindow(bolusDt.getYear(),
						bolusDt.getMonth(), bolusDt.getDay(),
						bolusDt.getMeasHour(), bolusDt.getMeasMinute(),
						bolusDt.getTimeLength())
						&& pompStopDt.getRecordId() >= 0) {
					isScpStop = true;
					bolusDt.setCancelDatetime(String.format(
							"%04d%02d%02d%02d%02d",
							pompStopDt.getMeasYearStart(),
							pompStopDt.getMeasMonthStart(),
							pompStopDt.getMeasDayStart(),
							pompStopDt.getMeasHourStart(),
							pompStopDt.getMeasMinuteStart()));
				}

				this.measureTimeView.setText(bolusDt
						.getMeasurementDateText());

				this.typeLabelView.setText(AppState.getWeekdayName(bolusDt.getYear(), bolusDt.getMonth(), bolusDt.getDay()));

				if (bolusDt.getStatusColor() == -1) {
					this.typeLabelView
							.setTextColor(Color.BLACK);
				} else {
					this.typeLabelView.setTextColor(bolusDt.getStatusColor());
				}

				this.dateView
						.setText(bolusDt.getTimeColonString());

				this.valueView.setText(getContext().getResources().getString(
						R.string.bolus_title));

				this.iconView.setBackgroundResource(R.drawable.bolus_icon);

				// The normal and square amounts each control their own row, so a bolus can show
				// either, both or neither. Amounts print with three decimals, so 1.5 becomes 1.500
				// followed by the insulin unit.
				if (bolusDt.getNormalValue() != 0.0) {
					this.bolusLayout.setVisibility(View.VISIBLE);
					this.bolusValueView
							.setText(String.format("%.3f",
									bolusDt.getNormalValue())
									+ getContext().getResources().getString(
											R.string.insulin_unit));
				} else {
					this.bolusLayout.setVisibility(View.GONE);
				}

				// The basal row adds the length text from getTimeLengthText after the amount and
				// unit.
				if (bolusDt.getSquareValue() != 0) {
					this.basalLayout.setVisibility(View.VISIBLE);
					this.basalValueView.setText(
							String.format("%.3f", bolusDt.getSquareValue())
									+ getContext().getResources().getString(
											R.string.insulin_unit)
									+ " "
									+ bolusDt
											.getTimeLengthText(getContext()));

					// the note row is only updated when a basal amount is shown
					if (bolusDt.getCancelDatetime().length() != 0) {
						this.noteLayout.setVisibility(View.VISIBLE);
						// The note text is the cancel time text, followed by the rated amount and
						// the elapsed text in parentheses.
						String strValue = bolusDt.getCancelDatetimeText()
								+ "("
								+ String.format("%.3f", bolusDt
										.getRatedValue())
								+ getContext().getResources().getString(
										R.string.insulin_unit) + ", "
								+ bolusDt.getElapsedText(getContext()) + ")";
						// isScpStop is true only when the pump stop search above matched. In that
						// case the cancel time also came from that stop record.
						if (isScpStop) {
							strValue += "  "
									+ getContext().getResources().getString(
											R.string.pump_stop_note);
						}

						this.pumpInfoView.setText(strValue);
					} else {
						this.noteLayout.setVisibility(View.GONE);
					}
				} else {
					this.basalLayout.setVisibility(View.GONE);
				}

			} else if (nRet != 1) {
				dismiss();
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Looks the event up by eventRecordId and names it through EventMaster by its kbn. If no
	 * master row matches, the name is set to an empty string rather than kept from an earlier
	 * load.
	 */
	private void loadEvent() {
		try {
			this.glucoseLayout.setVisibility(View.GONE);
			this.bloodPressureLayout.setVisibility(View.GONE);
			this.insulinLayout.setVisibility(View.GONE);
			this.pumpLayout.setVisibility(View.GONE);
			this.eventLayout.setVisibility(View.VISIBLE);
			this.graphLayout.setVisibility(View.GONE);

			EventRecord eventDt = new EventRecord();

			eventDt.setRecordId(eventRecordId);
			int nRet = eventDt.getRecordStatus();

			if (nRet == 2) {
				this.measureTimeView.setText(eventDt
						.getDateText());

				this.typeLabelView.setText(eventDt.getDayOfWeekName());

				if (eventDt.getEventColor() == -1) {
					this.typeLabelView
							.setTextColor(Color.BLACK);
				} else {
					this.typeLabelView.setTextColor(eventDt
							.getEventColor());
				}

				this.dateView
						.setText(eventDt.getTimeText());

				EventMaster eventTypeDt = new EventMaster();
				eventTypeDt.setEventKbn(eventDt.getEventKbn());
				if (eventTypeDt.loadByEventKbn()) {
					this.valueView.setText(eventTypeDt.getEventName());
				} else {
					this.valueView.setText("");
				}
				int kbn = eventDt.getEventKbn();
				// Each listed kbn has its own icon. Any other value leaves the icon background as
				// it was, either from the layout or from a previous load.
				switch (kbn) {
				case 2:
					this.iconView.setBackgroundResource(R.drawable.event_icon_2);
					break;
				case 5:
					this.iconView.setBackgroundResource(R.drawable.event_icon_5);
					break;
				case 11:
					this.iconView.setBackgroundResource(R.drawable.event_icon_11);
					break;
				case 4:
					this.iconView.setBackgroundResource(R.drawable.event_icon_4);
					break;
				case 3:
					this.iconView.setBackgroundResource(R.drawable.event_icon_3);
					break;
				case 6:
					this.iconView.setBackgroundResource(R.drawable.event_icon_6);
					break;
				case 7:
					this.iconView.setBackgroundResource(R.drawable.event_icon_7);
					break;
				case 8:
					this.iconView.setBackgroundResource(R.drawable.event_icon_8);
					break;
				case 101:
					this.iconView.setBackgroundResource(R.drawable.event_icon_101);
					break;
				case 9:
					this.iconView.setBackgroundResource(R.drawable.event_icon_9);
					break;
				case 10:
					this.iconView.setBackgroundResource(R.drawable.event_icon_10);
					break;
				case 12:
					this.iconView.setBackgroundResource(R.drawable.event_icon_12);
					break;
				case 102:
					this.iconView.setBackgroundResource(R.drawable.event_icon_102);
					break;
				default:
				}

				this.memoView.setText(eventDt.getMemo());
			} else if (nRet != 1) {
				dismiss();
			}
			return;
		} catch (Exception e) {
            String message = e.getMessage();
        }
	}

	/**
	 * Day-based like loadBloodPressure, and follows the same 2, 1 or other status handling and the
	 * same weekday colouring.
	 */
	private void loadGlucose() {
		Log.i("DailyGraphCustomDialog", "GetGlucoseDt");
		try {
			this.glucoseLayout.setVisibility(View.VISIBLE);
			this.bloodPressureLayout.setVisibility(View.GONE);
			this.insulinLayout.setVisibility(View.GONE);
			this.eventLayout.setVisibility(View.GONE);
			this.pumpLayout.setVisibility(View.GONE);
			this.graphLayout.setVisibility(View.GONE);

			SmbgRecord millisDt = new SmbgRecord();

			millisDt.setMeasYear(this.year);
			millisDt.setMeasMonth(this.month);
			millisDt.setMeasDay(this.day);
			int ret = millisDt.loadDayStatus();

			int glucoseLog_year = 0;

			int glucoseLog_month = 0;

			int glucoseLog_day = 0;

			if (ret == 2) {

				glucoseLog_year = millisDt
						.getMeasYear();
				glucoseLog_month = millisDt.getMeasMonth();
				glucoseLog_day = millisDt.getMeasDay();

				this.measureTimeView.setText(AppState.formatDate(glucoseLog_year, glucoseLog_month, glucoseLog_day));

				this.typeLabelView.setText(getDateLabel(glucoseLog_year, glucoseLog_month, glucoseLog_day));
				if (this.getDateColor(glucoseLog_year, glucoseLog_month, glucoseLog_day) == -1) {
					this.typeLabelView
							.setTextColor(Color.BLACK);
				} else {
					this.typeLabelView
							.setTextColor(getDateColor(glucoseLog_year, glucoseLog_month, glucoseLog_day));
				}

				this.valueView.setText(getContext().getResources().getString(
						R.string.glucose_title));

			
				this.iconView.setBackgroundResource(R.drawable.glucose_icon);
				this.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				// Builds the same eight-digit zero-padded day key used by the blood pressure
				// query.
				String[] arBirth = { String.format("%04d%02d%02d",
						glucoseLog_year, glucoseLog_month, glucoseLog_day) };

				ArrayList<SmbgRecord> arBlook = new ArrayList<SmbgRecord>();
				// The row list is shown only when the query succeeds. On failure the previous
				// adapter stays in place.
				if (millisDt.loadRecordsForDates(arBlook, arBirth)) {
					EventListAdapter adapter = new EventListAdapter(context,
							arBlook);

					this.glucoseList.setAdapter(adapter);
				}

			} else if (ret != 1) {
				dismiss();
			}
			return;
		} catch (Exception e) {
			String message = e.getMessage();
		}
	}

	/**
	 * Day-based like the glucose loader, but it also builds a multi-line detail text from every
	 * insulin record of that day.
	 */
	private void loadInsulin() {
		try {
			this.glucoseLayout.setVisibility(View.GONE);
			this.bloodPressureLayout.setVisibility(View.GONE);
			this.pumpLayout.setVisibility(View.GONE);
			this.eventLayout.setVisibility(View.GONE);
			this.insulinLayout.setVisibility(View.VISIBLE);
			this.graphLayout.setVisibility(View.GONE);

			InsulinRecord insulinDt = new InsulinRecord();

			insulinDt.setYear(this.year);
			insulinDt.setMonth(this.month);
			insulinDt.setDay(this.day);
			int nRet = insulinDt.getDayRecordStatus();

			// The header is filled only on status 2. Status 1 leaves the views as they are, and
			// any other status closes the dialog.
			if (nRet == 2) {
				this.measureTimeView.setText(insulinDt.getDayCaption());

				this.typeLabelView.setText(AppState.getWeekdayName(insulinDt.getYear(), insulinDt.getMonth(), insulinDt.getDay()));
				if (insulinDt.getStatusColor() == -1) {
					this.typeLabelView
							.setTextColor(Color.BLACK);
				} else {
					this.typeLabelView.setTextColor(insulinDt
							.getStatusColor());
				}

				this.valueView.setText(getContext().getResources().getString(
						R.string.insulin_title));

				this.iconView.setBackgroundResource(R.drawable.insulin_icon);

				this.noteView.setText(insulinDt.getInsulinName());

				StringBuilder detail = new StringBuilder();

				String nDate = String.format("%04d%02d%02d", new Object[]{
						insulinDt.getYear(), insulinDt.getMonth(), insulinDt.getDay()});

				ArrayList<InsulinRecord> hourly_arHourInjDt = new ArrayList<InsulinRecord>();

				insulinDt.loadForDates(hourly_arHourInjDt,
						new String[]{nDate});

				// Each line is the time, the amount and the insulin name, separated by full-width
				// spaces (U+3000). A newline is added only between lines, so the text has no
				// trailing newline; an empty list leaves the detail empty.
				for (int i = 0; i < hourly_arHourInjDt.size(); i++) {
					detail.append(String.format("%02d:%02d",new Object[] {hourly_arHourInjDt.get(i).getMeasHour(), hourly_arHourInjDt.get(i).getMeasMinute()}) + "\u3000");

					// %.01f rounds to one decimal. Three-character results such as 2.5 get two
					// leading spaces, while wider ones such as 12.5 are left as they are.
					String iu = String.format("%.01f", new Object[]{hourly_arHourInjDt.get(i).getInsulin()});
					if (iu.length() == 3) {
						iu = "  " + iu;
					}
					
					detail.append(iu + getContext().getResources().getString(R.string.insulin_unit) + "\u3000");
					
					detail.append(hourly_arHourInjDt.get(i).getInsulinName());

					if (i < hourly_arHourInjDt.size() - 1) {
						detail.append("\n");
					}
				}

				this.detailView.setText(detail.toString());
			} else if (nRet != 1) {
				dismiss();
			}
			return;
		} catch (Exception e) {
            String message = e.getMessage();
        }
	}

	/**
	 * Has no status check. It always shows the graph layout, swaps the edit controls for the
	 * confirm button, and derives a duration from the day's records.
	 */
	private void loadGraph() {
		try {
			this.graphLayout.setVisibility(View.VISIBLE);
			this.bloodPressureLayout.setVisibility(View.GONE);
			this.glucoseLayout.setVisibility(View.GONE);
			this.insulinLayout.setVisibility(View.GONE);
			this.pumpLayout.setVisibility(View.GONE);
			this.eventLayout.setVisibility(View.GONE);

			this.valueView.setText(getContext().getResources().getString(
					R.string.measurement_title));

			this.iconView.setBackgroundResource(R.drawable.graph_icon);
			this.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			this.confirmButton.setVisibility(View.VISIBLE);
			this.editButton.setVisibility(View.GONE);
			this.editLayout.setVisibility(View.GONE);

			ArrayList<String> contentLines = new ArrayList<String>();
			List<GlucoseRecord> graphPoints = syncHelper.loadRecords(context,
					this.year, this.month, this.day);

			GlucoseRecord tempGlucoseRecordDt = new GlucoseRecord();
			String strStart = "";

			// start: the point just before the first following point of type 0
			int startYear = 0;
			int startMonth = 0;
			int startDay = 0;
			int startHour = 0;
			int startMinute = 0;
			// With types 1, 1, 0, 0 the loop stops at i = 1, so the second record gives the start.
			// An empty or single-record list skips the loop, and the start stays all zeros.
			for (int i = 0; i < graphPoints.size() - 1; i++) {
				tempGlucoseRecordDt = graphPoints.get(i + 1);

				if (tempGlucoseRecordDt.getType() == 0) {
					startYear = graphPoints.get(i).getYear()
							;
					startMonth = graphPoints.get(i).getMonth();
					startDay = graphPoints.get(i).getDay();
					startHour = graphPoints.get(i).getHour();
					startMinute = graphPoints.get(i).getMinute();
					break;
				}
			}
			strStart = syncHelper.formatDateTime(startYear, startMonth,
					startDay, startHour, startMinute);

			// end: the last point of type 0
			int endYear = 0;
			int endMonth = 0;
			int endDay = 0;
			int endHour = 0;
			int endMinute = 0;
			// The loop keeps overwriting, so the last type-0 record wins. With the same 1, 1, 0, 0
			// list the end is the fourth record; with no type-0 record the end stays all zeros.
			for (int i = 0; i < graphPoints.size(); i++) {
				tempGlucoseRecordDt = graphPoints.get(i);

				if (tempGlucoseRecordDt.getType() == 0) {
					endYear = graphPoints.get(i).getYear()
							;
					endMonth = graphPoints.get(i).getMonth();
					endDay = graphPoints.get(i).getDay();
					endHour = graphPoints.get(i).getHour();
					endMinute = graphPoints.get(i).getMinute();
				}
			}
			String strEnd = syncHelper.formatDateTime(endYear, endMonth,
					endDay, endHour, endMinute);

			// The elapsed text is computed from the two formatted strings, so both must use
			// syncHelper's own formatDateTime layout.
			String strDuration = syncHelper.formatElapsed(strStart, strEnd);

			String strSummary = getContext().getResources().getString(
					R.string.duration_prefix)
					+ strDuration;

			this.summaryView.setText(strSummary);
			return;
		} catch (Exception e) {
            String message = e.getMessage();
        }

	}

	/**
	 * The screen launched and its request code depend on the first non-negative id. The result
	 * goes back to the host activity's onActivityResult, not to this dialog.
	 */
	private void openEditor() {
		Log.i("DailyGraphCustomDialog", "ImgBtnEdit_Click");

		// Set before the launch so that the focus regained after the editor closes triggers the
		// reload in onWindowFocusChanged.
		this.editPending = true;

		try {
			Intent launch = new Intent(Intent.ACTION_MAIN);

			if (glucoseRecordId >= 0) {
				// setClassName with AppConstants.packageName targets one explicit activity, so the
				// ACTION_MAIN action does not select the screen.
				launch.setClassName(AppConstants.packageName,
				"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluDisp2");

				launch.putExtra("MeasYear", this.year);
				launch.putExtra("MeasMonth", this.month);
				launch.putExtra("MeasDay", this.day);
				launch.putExtra("isEntry", false);
				launch.putExtra("CallingDailyDialog", true);

				if (activityMode != GRAPH_MODE) {
					((DailyGraphActivity2) context).startActivityForResult(
							launch, 1006);
				} else {
					((DailyGraphActivity) context).startActivityForResult(launch, 1006);
				}
			}

			else if (graphRecordId >= 0) {
				launch.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluDisp2");

				launch.putExtra("MeasYear", this.year);
				launch.putExtra("MeasMonth", this.month);
				launch.putExtra("MeasDay", this.day);
				launch.putExtra("isEntry", false);
				launch.putExtra("CallingDailyDialog", true);

				if (activityMode != GRAPH_MODE) {
					((DailyGraphActivity2) context).startActivityForResult(
							launch, 1006);
				} else {
					((DailyGraphActivity) context).startActivityForResult(
							launch, 1006);
				}
			}

			else if (bloodPressureRecordId >= 0) {
				launch.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.Vital.BloodDisp");
				launch.putExtra("MeasYear", this.year);
				launch.putExtra("MeasMonth", this.month);
				launch.putExtra("MeasDay", this.day);

				if (activityMode != GRAPH_MODE) {
					((DailyGraphActivity2) context).startActivityForResult(
							launch, 1007);
				} else {
					((DailyGraphActivity) context).startActivityForResult(
							launch, 1007);
				}
			} else if (eventRecordId >= 0) {
				// The event is loaded first so the editor receives its stored fields. If loadById
				// fails, the method returns without launching anything.
				EventRecord eventDt = new EventRecord();

				eventDt.setRecordId(eventRecordId);
				if (!eventDt.loadById()) {
					return;
				}

				launch.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EventInput");

				launch.putExtra("EVENT_ID", eventRecordId);
				launch.putExtra("EVENT_ID", eventDt.getRecordId());
				launch.putExtra("EVENT_KBN", eventDt.getEventKbn());
				launch.putExtra("MeasYear", eventDt.getYear());
				launch.putExtra("MeasMonth", eventDt.getMonth());
				launch.putExtra("MeasDay", eventDt.getDay());
				launch.putExtra("MeasHour", eventDt.getHour());
				launch.putExtra("MeasMinute", eventDt.getMinute());
				launch.putExtra("Memo", eventDt.getMemo());
				launch.putExtra("DailyMemoFlg", eventDt.getDailyMemoFlg());
				launch.putExtra("CallingDailyDialog", true);
				if (activityMode != GRAPH_MODE) {
					((DailyGraphActivity2) context).startActivityForResult(
							launch, 1001);
				} else {
					((DailyGraphActivity) context).startActivityForResult(
							launch, 1001);
				}
			} else if (insulinRecordId >= 0) {
				launch.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinDisp");
				launch.putExtra("MeasYear", this.year);
				launch.putExtra("MeasMonth", this.month);
				launch.putExtra("MeasDay", this.day);
				launch.putExtra("CallingDailyDialog", true);
				if (activityMode != GRAPH_MODE) {
					((DailyGraphActivity2) context).startActivityForResult(
							launch, 1002);
				} else {
					((DailyGraphActivity) context).startActivityForResult(
							launch, 1002);
				}
			} else if (bolusRecordId >= 0) {
				// The bolus editor receives only the record id and the calling flag, with no date
				// extras.
				launch.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BolusDtInput");

				launch.putExtra("ID", bolusRecordId);
				launch.putExtra("CallingDailyDialog", true);

				if (activityMode != GRAPH_MODE) {
					((DailyGraphActivity2) context).startActivityForResult(
							launch, 1003);
				} else {
					((DailyGraphActivity) context).startActivityForResult(
							launch, 1003);
				}
			}
		} catch (Exception e) {
			// Clearing the flag here keeps a failed launch from causing a reload on the next focus
			// change.
			this.editPending = false;
		}
	}

	public void setBloodPressureRecordId(int bloodPressureRecordId) {
		this.bloodPressureRecordId = bloodPressureRecordId;
	}

	/**
	 * Used by the day-based loaders for the weekday label, and kept in step with getDateColor,
	 * which picks the label colour.
	 */
	public String getDateLabel(int year, int month, int day) {
		return AppState.getWeekdayName(year, month, day);
	}

	/**
	 * Only Saturday and Sunday get a colour. Every other day returns -1, which callers treat as
	 * "no special colour".
	 */
	public int getDateColor(int year, int month, int day) {
		switch (AppState.getWeekdayNumber(year, month, day)) {
		case Calendar.SATURDAY:
			return AppState.appContext.getResources().getColor(R.color.saturday_text);
		case Calendar.SUNDAY:
			return AppState.appContext.getResources().getColor(R.color.sunday_text);
		default:
		}
		return -1;
	}

	/**
	 * Dialog calls this on the first show or create. requestWindowFeature runs before
	 * setContentView, as Android requires, and every setter must have been called before this
	 * point.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			Log.i("DailyGraphCustomDialog", "onCreate");

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.daily_graph_custom_dialog);

			initViews();

			return;
		} catch (Exception e) {
			String message = e.getMessage();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		Log.i("DailyGraphCustomDialog", "onDetachedFromWindow");

	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.i("DailyGraphCustomDialog", "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.i("DailyGraphCustomDialog", "onStop");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i("DailyGraphCustomDialog", "onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);

		// Reloads only when an edit was started and focus has come back. The flag is cleared
		// first, so later focus changes do not reload again. The loaders re-query the records, so
		// changes saved in the editor appear in the dialog.
		if ((this.editPending) && (hasFocus)) {
			this.editPending = false;

			if (glucoseRecordId >= 0) {
				loadGlucose();
			}

			else if (graphRecordId >= 0) {
				loadGraph();
			}

			else if (bloodPressureRecordId >= 0) {
				loadBloodPressure();
			} else if (eventRecordId >= 0) {
				loadEvent();
			}

			else if (insulinRecordId >= 0) {
				loadInsulin();
			}

			else if (bolusRecordId >= 0) {
				loadBolus();
			}
		}
	}

	/**
	 * Set a negative value for every id that should not be shown, since 0 counts as present.
	 */
	public void setBolusRecordId(int bolusRecordId) {
		this.bolusRecordId = bolusRecordId;
	}

	public void setEventRecordId(int eventRecordId) {
		this.eventRecordId = eventRecordId;
	}

	public void setGlucoseRecordId(int glucoseRecordId) {
		this.glucoseRecordId = glucoseRecordId;
	}

	public void setInsulinRecordId(int insulinRecordId) {
		this.insulinRecordId = insulinRecordId;
	}

	/**
	 * Only logs before the normal show, which triggers onCreate the first time it is called.
	 */
	@Override
	public void show() {
		Log.i("DailyGraphCustomDialog", "show");

		super.show();
	}

	public void setDialogHeight(int dialogHeight) {
		this.dialogHeight = dialogHeight;
	}

	public void setDialogWidth(int dialogWidth) {
		this.dialogWidth = dialogWidth;
	}

	public void setGraphRecordId(int graphRecordId) {
		this.graphRecordId = graphRecordId;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * Any non-zero mode makes the click handlers and openEditor treat context as a
	 * DailyGraphActivity2.
	 */
	public void setActivityMode(int mode) {
		this.activityMode = mode;
	}

}
