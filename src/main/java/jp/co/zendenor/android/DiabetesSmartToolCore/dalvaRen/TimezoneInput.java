/*
 * Lets the user split the day into five consecutive time zones and saves them as records 1 to 5.
 * Each zone has a start time shown as text and an end time picked from a spinner of ten-minute
 * steps. Picking an end time copies it into the next zone's start, and zone 5 feeds zone 1, so the
 * zones form a closed ring. On creation the screen builds the time list, wires the spinners and
 * selects the saved end times, and their listeners refill the start texts. On the input button the
 * ring is checked to wrap past midnight at most once, and then all five records are written in
 * order.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.TimeZoneRecord;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * Each zone n pairs timeTextn as its start with timeSpinnern as its end. All parsing in this class
 * expects both to hold "HH:MM" text, split at the colon.
 */
@Deprecated
public class TimezoneInput extends BaseActivity4 {
    /**
     * End times of zones 1 to 5. All five share one adapter, so a given position means the same
     * time in every spinner.
     */
    private Spinner timeSpinner1;
    private Spinner timeSpinner2;
    private Spinner timeSpinner3;
    private Spinner timeSpinner4;
    private Spinner timeSpinner5;

    /**
     * Start times of zones 1 to 5. The user never edits them directly; copySpinnerTextToView fills
     * each one from the previous zone's spinner.
     */
    private TextView timeText1;
    private TextView timeText2;
    private TextView timeText3;
    private TextView timeText4;
    private TextView timeText5;

    /**
     * Holds the same 144 strings as the spinner adapter, in the same order, so an index found here
     * is a valid spinner position.
     */
    private ArrayList<String> timeOptions;
    /**
     * Rebuilt for every dialog shown, so only the latest builder is kept.
     */
    private AlertDialog.Builder alertBuilder;

    /**
     * Linear search by exact string equality. It returns -1 when the time is absent, for example
     * "08:05", which is not on a ten-minute step.
     */
    private int indexOfTime(String time) {
        for (int i = 0; i < timeOptions.size(); i++) {
            if (timeOptions.get(i).equals(time)) return i;
        }
        return -1;
    }

    // At most one of the five zones may wrap past midnight (start later than end).
    private boolean isTimeRangeValid() {
        int[][] ranges = new int[5][2];
        boolean isValid = false;
        try {
            // Each time becomes hour times 100 plus minute, so "22:30" gives 2230 and "06:00"
            // gives 600. Comparing these integers orders times within a single day.
            int newStart1 = Integer.parseInt(timeText1.getText().toString().split(":")[0]) * 100 +
                    Integer.parseInt(timeText1.getText().toString().split(":")[1]);

            int newEnd1 = Integer.parseInt(timeSpinner1.getSelectedItem().toString().split(":")[0]) * 100 +
                    Integer.parseInt(timeSpinner1.getSelectedItem().toString().split(":")[1]);

            int newStart2 = Integer.parseInt(timeText2.getText().toString().split(":")[0]) * 100 +
                    Integer.parseInt(timeText2.getText().toString().split(":")[1]);

            int newEnd2 = Integer.parseInt(timeSpinner2.getSelectedItem().toString().split(":")[0]) * 100 +
                    Integer.parseInt(timeSpinner2.getSelectedItem().toString().split(":")[1]);

            int newStart3 = Integer.parseInt(timeText3.getText().toString().split(":")[0]) * 100 +
                    Integer.parseInt(timeText3.getText().toString().split(":")[1]);

            int newEnd3 = Integer.parseInt(timeSpinner3.getSelectedItem().toString().split(":")[0]) * 100 +
                    Integer.parseInt(timeSpinner3.getSelectedItem().toString().split(":")[1]);

            int newStart4 = Integer.parseInt(timeText4.getText().toString().split(":")[0]) * 100 +
                    Integer.parseInt(timeText4.getText().toString().split(":")[1]);

            int newEnd4 = Integer.parseInt(timeSpinner4.getSelectedItem().toString().split(":")[0]) * 100 +
                    Integer.parseInt(timeSpinner4.getSelectedItem().toString().split(":")[1]);

            int newStart5 = Integer.parseInt(timeText5.getText().toString().split(":")[0]) * 100 +
                    Integer.parseInt(timeText5.getText().toString().split(":")[1]);
            int newEnd5 = Integer.parseInt(timeSpinner5.getSelectedItem().toString().split(":")[0]) * 100 +
                    Integer.parseInt(timeSpinner5.getSelectedItem().toString().split(":")[1]);

            ranges[0] = new int[]{newStart1, newEnd1};
            ranges[1] = new int[]{newStart2, newEnd2};
            ranges[2] = new int[]{newStart3, newEnd3};
            ranges[3] = new int[]{newStart4, newEnd4};
            ranges[4] = new int[]{newStart5, newEnd5};

            int cnt = 0;
            for (int i = 0; i < 5; i++) {
                // Equal start and end does not count as a wrap. A zone from 2200 to 600 does
                // count, since 2200 > 600.
                if (ranges[i][0] > ranges[i][1]) {
                    cnt++;
                }
            }
            if (cnt <= 1) {
                isValid = true;
            }
        } catch (Exception ignored) {
        }
        // Any parse failure jumps past the assignment and the method reports invalid. Examples are
        // text without a colon, or a null spinner selection whose toString throws.
        return isValid;
    }

    // The end time of one zone becomes the start time of the next one.
    public void copySpinnerTextToView(Spinner spinner, View v) {
        // Called from every spinner's selection listener. The view argument is not used here.
        String timeSelected = (String) spinner.getSelectedItem();

        TextView targetView = null;

        // The target is chosen by the spinner's view id, so this works with the parent passed to a
        // listener. Any other spinner returns early and leaves every text unchanged.
        if (spinner.getId() == ViewIds.timeSpinner1) {
            targetView = timeText2;
        } else if (spinner.getId() == ViewIds.timeSpinner2) {
            targetView = timeText3;
        } else if (spinner.getId() == ViewIds.timeSpinner3) {
            targetView = timeText4;
        } else if (spinner.getId() == ViewIds.timeSpinner4) {
            targetView = timeText5;
        } else if (spinner.getId() == ViewIds.timeSpinner5) {
            // Zone 5's end closes the ring by becoming zone 1's start.
            targetView = timeText1;
        } else {
            return;
        }
        targetView.setText(timeSelected);
    }

    public void BtnInput_Click(View v) {
        try {
            // Validation runs before any write, so when the zones wrap midnight more than once
            // nothing is saved.
            if (!isTimeRangeValid()) {
                alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle(getResources().getString(StringIds.invalidRangeTitle));
                alertBuilder.setMessage(getResources().getString(StringIds.invalidRangeMessage));
                alertBuilder.setPositiveButton("OK", null);
                alertBuilder.show();
                return;
            }

            // One record object is reused for all five writes. Each block overwrites the id and
            // all four time fields before update, so no value carries over from the previous zone.
            TimeZoneRecord record = new TimeZoneRecord();

            // Record ids 1 to 5 match the zone numbers that CreateInit maps back to spinners.
            record.setRecordId(1);
            record.setHourStart(Integer.parseInt(timeText1.getText().toString().split(":")[0]));
            record.setMinuteStart(Integer.parseInt(timeText1.getText().toString().split(":")[1]));

            record.setHourEnd(Integer.parseInt(timeSpinner1.getSelectedItem().toString().split(":")[0]));
            record.setMinuteEnd(Integer.parseInt(timeSpinner1.getSelectedItem().toString().split(":")[1]));

            // Each update is a separate write. If a later step throws, the zones already written
            // stay saved and the catch shows the error instead of the saved dialog.
            record.update(AppState.mainDb);

            record.setRecordId(2);

            record.setHourStart(Integer.parseInt(timeText2.getText().toString().split(":")[0]));
            record.setMinuteStart(Integer.parseInt(timeText2.getText().toString().split(":")[1]));

            record.setHourEnd(Integer.parseInt(timeSpinner2.getSelectedItem().toString().split(":")[0]));
            record.setMinuteEnd(Integer.parseInt(timeSpinner2.getSelectedItem().toString().split(":")[1]));

            record.update(AppState.mainDb);

            record.setRecordId(3);

            record.setHourStart(Integer.parseInt(timeText3.getText().toString().split(":")[0]));
            record.setMinuteStart(Integer.parseInt(timeText3.getText().toString().split(":")[1]));

            record.setHourEnd(Integer.parseInt(timeSpinner3.getSelectedItem().toString().split(":")[0]));
            record.setMinuteEnd(Integer.parseInt(timeSpinner3.getSelectedItem().toString().split(":")[1]));

            record.update(AppState.mainDb);

            record.setRecordId(4);

            record.setHourStart(Integer.parseInt(timeText4.getText().toString().split(":")[0]));
            record.setMinuteStart(Integer.parseInt(timeText4.getText().toString().split(":")[1]));

            record.setHourEnd(Integer.parseInt(timeSpinner4.getSelectedItem().toString().split(":")[0]));
            record.setMinuteEnd(Integer.parseInt(timeSpinner4.getSelectedItem().toString().split(":")[1]));

            record.update(AppState.mainDb);

            record.setRecordId(5);

            record.setHourStart(Integer.parseInt(timeText5.getText().toString().split(":")[0]));
            record.setMinuteStart(Integer.parseInt(timeText5.getText().toString().split(":")[1]));

            record.setHourEnd(Integer.parseInt(timeSpinner5.getSelectedItem().toString().split(":")[0]));
            record.setMinuteEnd(Integer.parseInt(timeSpinner5.getSelectedItem().toString().split(":")[1]));

            record.update(AppState.mainDb);


            // Reached only when all five updates returned without throwing.
            alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(getResources().getString(StringIds.savedTitle));
            alertBuilder.setMessage(getResources().getString(StringIds.savedMessage));
            alertBuilder.setPositiveButton("OK", null);
            alertBuilder.show();
        } catch (Exception ex) {
            // Any exception, parse errors included, is shown as the raw exception text under the
            // invalid-range title.
            alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(getResources().getString(StringIds.invalidRangeTitle));
            alertBuilder.setMessage(ex.toString());
            alertBuilder.setPositiveButton("OK", null);
            alertBuilder.show();
        }
    }

    @Override
    protected void CreateInit() {
        // Base setup runs first. The rest of this method needs the layout that onCreate sets
        // before calling it.
        super.CreateInit();

        // Any failure here, from view lookup to loading, silently ends setup and keeps whatever
        // was done up to that point.
        try {

            // A single adapter serves all five spinners, so the list of times is the same for each
            // zone.
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            timeOptions = new ArrayList<>();
            timeOptions.clear();
            // 24 hours times 6 ten-minute steps gives 144 entries, from "00:00" to "23:50".
            // Position p stands for hour p / 6 and minute (p % 6) * 10, so position 45 is "07:30".
            for (int hour = 0; hour < 24; hour++) {
                for (int minute = 0; minute < 60; minute += 10) {
                    String timeString = String.format("%02d", hour) + ":" + String.format("%02d", minute);
                    adapter.add(timeString);

                    // Added in the same loop as the adapter item, which keeps both lists in step
                    // index for index.
                    timeOptions.add(String.format("%02d", hour) + ":" + String.format("%02d", minute));
                }
            }

            timeText1 = findViewById(ViewIds.timeText1);
            timeText2 = findViewById(ViewIds.timeText2);
            timeText3 = findViewById(ViewIds.timeText3);
            timeText4 = findViewById(ViewIds.timeText4);
            timeText5 = findViewById(ViewIds.timeText5);

            timeSpinner1 = (Spinner) findViewById(ViewIds.timeSpinner1);
            timeSpinner2 = (Spinner) findViewById(ViewIds.timeSpinner2);
            timeSpinner3 = (Spinner) findViewById(ViewIds.timeSpinner3);
            timeSpinner4 = (Spinner) findViewById(ViewIds.timeSpinner4);
            timeSpinner5 = (Spinner) findViewById(ViewIds.timeSpinner5);

            timeSpinner1.setAdapter(adapter);
            timeSpinner2.setAdapter(adapter);
            timeSpinner3.setAdapter(adapter);
            timeSpinner4.setAdapter(adapter);
            timeSpinner5.setAdapter(adapter);

            // Each listener passes its own spinner so copySpinnerTextToView can find the next
            // zone's start text. The listeners are attached before the saved values are selected
            // below.
            timeSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    copySpinnerTextToView((Spinner) parent, view);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            timeSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    copySpinnerTextToView((Spinner) parent, view);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            timeSpinner3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    copySpinnerTextToView((Spinner) parent, view);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            timeSpinner4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    copySpinnerTextToView((Spinner) parent, view);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            timeSpinner5.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    copySpinnerTextToView((Spinner) parent, view);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            {
                Spinner dest;
                // Loads every saved zone into the list. If loading fails the method returns, and
                // the spinners keep their first item.
                TimeZoneRecord record = new TimeZoneRecord();
                ArrayList<TimeZoneRecord> list = new ArrayList<>();
                if (!record.loadAll(list)) {
                    return;
                }
                // Only ids 1 to 5 are applied and other ids are skipped. Saved start times are not
                // read, because each start comes from the previous zone's end.
                for (int cnt = 0; cnt < list.size(); cnt++) {
                    switch (list.get(cnt).getRecordId()) {
                        case 1:
                            dest = timeSpinner1;
                            break;
                        case 2:
                            dest = timeSpinner2;
                            break;
                        case 3:
                            dest = timeSpinner3;
                            break;
                        case 4:
                            dest = timeSpinner4;
                            break;
                        case 5:
                            dest = timeSpinner5;
                            break;
                        default:
                            continue;
                    }
                    // Selecting the saved end time fires that spinner's listener, which writes the
                    // same time into the next zone's start text.
                    dest.setSelection(indexOfTime(list.get(cnt).getEndTime()));
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before CreateInit, because its findViewById calls need these
        // views.
        setContentView(LayoutIds.timezoneInput);
        CreateInit();
        // Stores this screen's code in shared app state before the bottom navigation bar is
        // refreshed.
        AppState.currentScreenCode = 14;

        BottomNavBarUpdate(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only passes the focus change on to the base activity.
        super.onWindowFocusChanged(hasFocus);
    }
}
