/*
 * A deprecated walk-meter home screen. It shows today's step total, warns when the sensor flag is
 * off, opens the day graph, period graph, settings and help screens, and lets the user switch the
 * sensor mode. onCreate only sets the layout, while onResume does all view lookups, database reads
 * and listener wiring, so that work reruns each time the screen returns. The radio group shows the
 * stored sensor setting and, through onCheckedChanged, writes changes back through the
 * WalkDbManager created in onResume. While AppState reports the separate walk meter app as not
 * installed, each resume shows a notice that can open its market page.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import app.sync.ActivityType;
import app.sync.BloodSugarRecord;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Main program.
 */
@Deprecated
public class MainActivity extends Activity implements
        RadioGroup.OnCheckedChangeListener {
    /**
     * Market URI that openMarket opens with ACTION_VIEW when the notice's positive button is
     * pressed.
     */
    private static final String WALK_METER_URI = "market://details?id=jp.co.zendenor.android.diabeteswalkmeter";

    // buttons
    private View.OnClickListener dayGraphListener = new View.OnClickListener() {
        public void onClick(View v) {
            openDayGraph(v);
        }
    };
    private View.OnClickListener jikeiGraphListener = new View.OnClickListener() {
        public void onClick(View v) {
            openJikeiGraph(v);
        }
    };
    private View.OnClickListener settingListener = new View.OnClickListener() {
        public void onClick(View v) {
            openSetting(v);
        }
    };
    private View.OnClickListener helpListener = new View.OnClickListener() {
        public void onClick(View v) {
            Help_OnClick(v);
        }
    };

    private View.OnLongClickListener historyLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return onHistoryLongClick(v);
        }
    };

    /**
     * Replaced on every resume. onCheckedChanged uses it, and that listener is only registered
     * after this field is set.
     */
    private WalkDbManager noteLoader;

    private RadioGroup modeGroup;

    private void Help_OnClick(View view) {
        Intent helpIntent = new Intent(this, HelpActivity.class);
        startActivity(helpIntent);
    }

    private boolean onHistoryLongClick(View view) {
        // Long click does nothing but consumes the event
        return true;
    }

    private void openDayGraph(View view) {
        startActivity(new Intent(this, GraphDayActivity.class));
    }

    private void openJikeiGraph(View view) {
        Intent jikeiActivity = new Intent(this, GraphJikeiActivity.class);
        jikeiActivity.putExtra("KIKAN_ID", 3);
        startActivity(jikeiActivity);
    }

    private void openSetting(View view) {
        Intent settingsActivity = new Intent(this, SettingActivity.class);
        startActivity(settingsActivity);
    }

    private void openMarket() {
        Uri marketUri = Uri.parse(WALK_METER_URI);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        startActivity(marketIntent);
    }

    /**
     * The method has no body, so the calls to it produce no output; the failure path in onResume
     * also logs through Log.e.
     */
    private void logMessage(String msg) {
            // reserved.
    }

    /**
     * Stores SENSOR_ON or SENSOR_OFF for the two sensor radio buttons and ignores any other group
     * or id.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group == modeGroup) {
            if (checkedId == ViewIds.radio_sensor_on) {
                noteLoader.updateSensorFlg2(ActivityType.SENSOR_ON);
            } else if (checkedId == ViewIds.radio_sensor_off) {
                noteLoader.updateSensorFlg2(ActivityType.SENSOR_OFF);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.walk_meter_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String date;
        Calendar today;
        logMessage("walkmain onResume..");

        try {
            TextView totalView = (TextView) findViewById(ViewIds.total_steps_text);
            TextView labelView = (TextView) findViewById(ViewIds.total_steps_label);
            TextView sensorErrText = (TextView) findViewById(ViewIds.sensor_error_text);
            long sum;

            today = Calendar.getInstance();

            noteLoader = new WalkDbManager(this);
            WalkRecord entry = new WalkRecord();

            // Resets the panel and the error text on each resume, so the error text shows only
            // when the check below finds the sensor off.
            findViewById(ViewIds.main_panel).setVisibility(View.VISIBLE);
            sensorErrText.setVisibility(View.GONE);

            noteLoader.getLatestEntry(entry);
            // If getLatestEntry leaves an empty date, the total is 0 and no query runs. Otherwise
            // today's sum is read with a yyyyMMdd key; Calendar.MONTH is zero-based, so month
            // index 2 becomes "03".
            if (!entry.getDate().equals("")) {
                date = String.valueOf(today.get(Calendar.YEAR))
                        + String.format("%1$02d", (today.get(Calendar.MONTH) + 1))
                        + String.format("%1$02d", (today.get(Calendar.DATE)));
                sum = noteLoader.getWalkSum(date);
            } else {
                sum = 0;
            }

            if (noteLoader.getSensorFlg() == ActivityType.SENSOR_OFF) {
                sensorErrText.setVisibility(View.VISIBLE);
            }

            totalView.setText(String.valueOf(sum));

            LinearLayout dayGraph = (LinearLayout) findViewById(ViewIds.day_graph_button);
            LinearLayout jikeiGraph = (LinearLayout) findViewById(ViewIds.jikei_graph_button);
            LinearLayout settingBtn = (LinearLayout) findViewById(ViewIds.setting_button);
            LinearLayout helpBtn = (LinearLayout) findViewById(ViewIds.help_button);

            dayGraph.setOnClickListener(dayGraphListener);
            jikeiGraph.setOnClickListener(jikeiGraphListener);
            settingBtn.setOnClickListener(settingListener);
            helpBtn.setOnClickListener(helpListener);

            jikeiGraph.setOnLongClickListener(historyLongClickListener);

            // Show notice if necessary
            if (!AppState.isWalkMeterInstalled()) {
                // The notice offers the separate walk meter app while it is not installed
                new AlertDialog.Builder(this)
                        .setTitle(
                                getResources().getString(StringIds.notice_title))
                        .setMessage(
                                getResources().getString(StringIds.notice_message))
                        .setPositiveButton(
                                getResources().getString(StringIds.notice_positive),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Open marketplace
                                    	openMarket();
                                    }
                                })
                        .setNegativeButton(
                                getResources().getString(StringIds.notice_negative),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // DO NOTHING
                                    }
                                }).show();
            }

            modeGroup = (RadioGroup) findViewById(ViewIds.sensor_mode_group);

            BloodSugarRecord rec = new BloodSugarRecord();
            // A getSetting result of 0 checks the sensor-on button; any other result lets the
            // stored flag choose the button.
            if (noteLoader.getSetting(rec) == 0) {
                modeGroup.check(ViewIds.radio_sensor_on);
            } else {
                if (rec.getSensorFlg() == ActivityType.SENSOR_ON) {
                    modeGroup.check(ViewIds.radio_sensor_on);
                } else {
                    modeGroup.check(ViewIds.radio_sensor_off);
                }
            }

            // Attached after the initial check, so setting the stored value on the first resume
            // does not write it back.
            modeGroup.setOnCheckedChangeListener(this);
        } catch (Exception e) {
            String errMsg = e.getMessage();
            logMessage(errMsg);
            Log.e("WalkMeter", "walkmain onResume failed", e);
            Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
        }

    }

}
