/*
 * Shows one month of meal records as a list, with per-day nutrient totals on the first row of each
 * date and a count of meals for each of eight meal types. Every load goes through LoadMealsTask.
 * Its onPreExecute shows a spinner and resets the counts, doInBackground calls loadMeals to
 * rebuild items from MealRecord, and onPostExecute binds the list, toggles the empty view and
 * fills the count labels. onResume starts a load each time the screen returns, and the month and
 * sort buttons start one after changing year, month or sortDescending, ignoring taps while a load
 * runs. Tapping a row packs the record's fields into an intent for MealInput.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.db.MealRecord;

import app.glucose2.ItemAdapter2;

import app.glucose2.Measurement;

import app.modes.AppVariantChecker;

import device.FeatureFlags;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BottomNavResumeActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Lists the meals of one month.
 */
public class MealDisp3 extends BottomNavResumeActivity {

    /**
     * Rows shown by the list. loadMeals replaces the list on every load, and onPause sets it to
     * null until the next load rebuilds it.
     */
    private ArrayList<Measurement> items = new ArrayList<Measurement>();
    private ItemAdapter2 adapter;
    private TextView monthLabel;
    private Button prevMonthButton;
    private Button nextMonthButton;
    protected LinearLayout emptyView;
    protected ListView listView;

    /**
     * Most recently started load; isLoading checks it so button taps cannot start a second load
     * while one runs.
     */
    private LoadMealsTask loadTask;
    /**
     * Created fresh in each onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Flipped by BtnSort_Click; loadMeals passes its negation to loadDaySorted.
     */
    private boolean sortDescending;
    /** Number of meals per meal type (1-8), indexed by type - 1. */
    int[] categoryCounts = new int[8];

    /** Displayed year and month. */
    private int year, month;

    /**
     * Hidden in onCreate for the official build or when the feature flag is on.
     */
    private Button extraButton;

    /**
     * Ends the activity; loadMeals calls it when reading the records throws.
     */
    private void finishWithError(String code) {
        finish();
    }

    /**
     * True only while a task exists and has not reached FINISHED; a null task, before any load has
     * started, counts as idle.
     */
    private boolean isLoading() {
        return loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * Runs on the task's background thread. It reads the records for year and month, converts each
     * into a Measurement row and tallies categoryCounts; any exception is logged and ends the
     * activity.
     */
    private void loadMeals() {

        try {
            MealRecord mealLog = new MealRecord();
            mealLog.setYear(year);
            mealLog.setMonth(month);

            ArrayList<MealRecord> records = new ArrayList<MealRecord>();
            records.clear();

            // When found is false, items stays the new empty list, so onPostExecute shows the
            // empty view.
            boolean found = mealLog.loadDaySorted(records, !sortDescending);

            // Holds the previous record's date key so only the first row of each date gets daily
            // totals; this relies on records of one date being adjacent in the list.
            String lastDateKey = "";

            ArrayList<Measurement> loaded = new ArrayList<Measurement>();
            // items points at the list while it is being filled, so onPostExecute sees every row
            // added, including rows added before an exception.
            items = loaded;

            if (found) {
                Measurement measurement;
                double totals[];
                int counts[];
                for (int i = 0; i < records.size(); i++) {
                    measurement = new Measurement();
                    // Meal values are stored in Measurement fields named for glucose data, and the
                    // row click listener reads them back with the matching getters, so both
                    // mappings must change together. For example, carbs go in through setGlucose
                    // and come out through getGlucose as CarboDT.
                    measurement.setFlags(records.get(i).getRecordId());
                    measurement.setYear(records.get(i).getYear9());
                    measurement.setMonth(records.get(i).getMonth9());
                    measurement.setDay(records.get(i).getDay());
                    measurement.setHour(records.get(i).getMeasHour());
                    measurement.setMinute(records.get(i).getMeasMinute());
                    measurement.setGlucose(records.get(i).getCarbo());
                    measurement.setMinValue(records.get(i).getSugar());
                    measurement.setHigh(records.get(i).getLipid());
                    measurement.setThreshold(records.get(i).getFiber());
                    measurement.setMeanValue(records.get(i).getSaltAmount());
                    measurement.setLow(records.get(i).getProteins());
                    measurement.setMaxValue(records.get(i).getVitaminA());
                    measurement.setVariation(records.get(i).getVitaminD());
                    measurement.setBedtime(records.get(i).getVitaminE());
                    measurement.setBeforeMeal(records.get(i).getVitaminB1());
                    measurement.setStdDeviation(records.get(i).getVitaminB2());
                    measurement.setFasting(records.get(i).getVitaminB6());
                    measurement.setAfterMeal(records.get(i).getVitaminB12());
                    measurement.setDinner(records.get(i).getVitaminC());
                    measurement.setLunch(records.get(i).getPotassium());
                    measurement.setBreakfast(records.get(i).getCalcium());
                    measurement.setSnack(records.get(i).getMagnesium());
                    measurement.setEstimate(records.get(i).getIron());
                    measurement.setResultNumber(records.get(i).getCalorie());
                    measurement.setImageData(records.get(i).getThumbnailJpeg());
                    measurement.setSerialNumber(records.get(i).getComment());
                    measurement.setResultCode(records.get(i).getMealType());
                    measurement.setDisplayName(records.get(i).getRecipeId());

                    int type = records.get(i).getMealType();
                    measurement.setThumbnailData(
                            MealRecord.loadIconBytes(this, type, true));

                    // Only types 1 to 8 have a counter. For example, type 3 increments
                    // categoryCounts[2], while 0 or 9 is skipped so the index stays in range; such
                    // rows still get an icon.
                    if (type > 0 && type < 9) {
                        categoryCounts[type - 1]++;
                    }

                    // Later rows of the same date are marked invalid and carry no totals.
                    if (lastDateKey.equals(records.get(i).getDateKey())) {
                        measurement.setValid(false);
                    } else {
                        // Fresh arrays for each date keep the previous day's values out. A zero in
                        // counts[k] means that total has no value and is shown as ---.
                        totals = new double[3];
                        counts = new int[3];
                        mealLog.loadDailyTotals(
                                records.get(i).getYear9(), records.get(i).getMonth9(),
                                records.get(i).getDay(), totals, counts);

                        // Example: totals[0] of 1234.6 with a nonzero count gives note 1234
                        // because the cast truncates; totals[1] of 45.26 gives label 45.3 and
                        // totals[2] of 3.456 gives subtitle 3.46.
                        if (counts[0] > 0) {
                            measurement.setNote(String.valueOf((int) totals[0]));
                        } else {
                            measurement.setNote("---");
                        }
                        if (counts[1] > 0) {
                            measurement.setLabel(String.format("%.1f", totals[1]));
                        } else {
                            measurement.setLabel("---");
                        }
                        if (counts[2] > 0) {
                            measurement.setSubtitle(String.format("%.2f", totals[2]));
                        } else {
                            measurement.setSubtitle("---");
                        }

                        measurement.setValid(true);
                    }
                    lastDateKey = records.get(i).getDateKey();
                    loaded.add(measurement);
                }
            }
        } catch (Exception e) {
            Log.e("MealDisp3", "loadMeals failed (001)", e);
            finishWithError("001");
        }
    }

    /**
     * Runs one load, with setup and teardown on the main thread around loadMeals on a background
     * thread. It writes the activity's fields directly instead of returning data, and its result
     * is always 0.
     */
    public class LoadMealsTask extends AsyncTask<Integer, Integer, Integer> {

        private Context context;

        public LoadMealsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(context.getResources().getString(StringIds.progressMessage));
            progressDialog.setCancelable(true);
            progressDialog.show();
            // Reset before each load; otherwise loadMeals would add onto the previous load's
            // counts.
            categoryCounts = new int[8];
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            loadMeals();
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // year and month were already updated before the task started, so the label matches
            // the loaded month.
            monthLabel.setText(AppState.formatMonthYearPadded(year, month));
            if (items == null || items.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

            // Counter index i goes to label mealTypeCount(i+1). The statements are not in index
            // order, but each index appears once.
            adapter = new ItemAdapter2(getApplicationContext(), items);
            ((TextView) findViewById(ViewIds.mealTypeCount1))
                    .setText(String.valueOf(categoryCounts[0]));
            ((TextView) findViewById(ViewIds.mealTypeCount2))
                    .setText(String.valueOf(categoryCounts[1]));
            ((TextView) findViewById(ViewIds.mealTypeCount7))
                    .setText(String.valueOf(categoryCounts[6]));
            ((TextView) findViewById(ViewIds.mealTypeCount6))
                    .setText(String.valueOf(categoryCounts[5]));
            ((TextView) findViewById(ViewIds.mealTypeCount3))
                    .setText(String.valueOf(categoryCounts[2]));
            ((TextView) findViewById(ViewIds.mealTypeCount5))
                    .setText(String.valueOf(categoryCounts[4]));
            ((TextView) findViewById(ViewIds.mealTypeCount4))
                    .setText(String.valueOf(categoryCounts[3]));
            ((TextView) findViewById(ViewIds.mealTypeCount8))
                    .setText(String.valueOf(categoryCounts[7]));

            listView.setAdapter(adapter);

            // Pairs with the show in onPreExecute.
            progressDialog.dismiss();
            System.gc();
        }
    }

    /**
     * Starts MealInput with only MENU_DISP_MODE and none of the record extras that the row click
     * sends.
     */
    public void BtnAdd_Click(View v) {
        try {
            Intent intent;
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealInput");
            intent.putExtra("MENU_DISP_MODE", 12);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Moves the shown month by one in the direction of the tapped button, then reloads; any other
     * view keeps the same month but still reloads.
     */
    public void BtnMonth_Click(View v) {
        if (isLoading()) {
            return;
        }
        try {
            Calendar cal = Calendar.getInstance();

            // Calendar months are zero-based, hence month - 1. Day 1 means add never has to clamp
            // a day such as the 31st.
            cal.set(year, month - 1, 1);
            if (v == prevMonthButton) {
                cal.add(Calendar.MONTH, -1);
            }
            if (v == nextMonthButton) {
                cal.add(Calendar.MONTH, +1);
            }
            // Date.getYear counts from 1900 and getMonth from 0, so both are shifted back.
            // Example: month 12 with the next button gives year + 1 and month 1.
            year = cal.getTime().getYear() + 1900;
            month = cal.getTime().getMonth() + 1;

            loadTask = new LoadMealsTask(this);
            loadTask.execute();
        } catch (Exception e) {
        }
    }

    /**
     * Reverses the sort order and reloads the same month; ignored while a load runs.
     */
    public void BtnSort_Click(View v) {
        if (isLoading()) {
            return;
        }
        sortDescending = !sortDescending;
        loadTask = new LoadMealsTask(this);
        loadTask.execute();
    }

    /**
     * Binds the views, installs the row click handler and sets the month. It uses the current
     * month unless the starting intent carries extras, in which case MeasYear and MeasMonth
     * replace it.
     */
    @Override
    protected void CreateInit() {

        super.CreateInit();

        monthLabel = (TextView) findViewById(ViewIds.monthTitle);
        prevMonthButton = (Button) findViewById(ViewIds.prevMonthButton);
        nextMonthButton = (Button) findViewById(ViewIds.nextMonthButton);
        emptyView = (LinearLayout) findViewById(ViewIds.emptyLayout);

        listView = (ListView) findViewById(ViewIds.mealList);
        listView.setScrollingCacheEnabled(false);

        // Opens the selected meal in MealInput.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows are Measurement objects built by loadMeals, so the cast holds for this
                // adapter.
                Measurement item = (Measurement) ((ListView) parent).getItemAtPosition(position);
                Log.i("MealDisp3", "call MealInput!!");

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(AppConstants.packageName,
                        "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MealInput");
                intent.putExtra("MeasID", item.getFlags());
                intent.putExtra("MeasYear", item.getYear());
                intent.putExtra("MeasMonth", item.getMonth());
                intent.putExtra("MeasDay", item.getDay());
                intent.putExtra("MeasHour", item.getHour());
                intent.putExtra("MeasMinute", item.getMinute());
                intent.putExtra("CarboDT", item.getGlucose());
                intent.putExtra("CalorieDT", item.getResultNumber());
                intent.putExtra("Comment", item.getSerialNumber());
                intent.putExtra("MealType", item.getResultCode());
                intent.putExtra("ProteinDT", item.getLow());
                intent.putExtra("LipidDT", item.getHigh());
                intent.putExtra("FiberDT", item.getThreshold());
                intent.putExtra("SaltDT", item.getMeanValue());
                intent.putExtra("SugarDT", item.getMinValue());
                intent.putExtra("VitaminaDT", item.getMaxValue());
                intent.putExtra("VitamindDT", item.getVariation());
                intent.putExtra("VitamineDT", item.getBedtime());
                intent.putExtra("Vitaminb1DT", item.getBeforeMeal());
                intent.putExtra("Vitaminb2DT", item.getStdDeviation());
                intent.putExtra("Vitaminb6DT", item.getFasting());
                intent.putExtra("Vitaminb12DT", item.getAfterMeal());
                intent.putExtra("VitamincDT", item.getDinner());
                intent.putExtra("PotassiumDT", item.getLunch());
                intent.putExtra("CalciumDT", item.getBreakfast());
                intent.putExtra("MagnesiumDT", item.getSnack());
                intent.putExtra("IronDT", item.getEstimate());

                // The picture is not put in the intent. It is reloaded by record id and handed
                // over through AppState.takePicMealData, and PicMealFlg tells MealInput whether to
                // look for it.
                if (item.getImageData() == null) {
                    intent.putExtra("PicMealFlg", "no");
                } else {
                    intent.putExtra("PicMealFlg", "ok");

                    MealRecord mr = new MealRecord();
                    mr.setRecordId(item.getFlags());
                    mr.loadById();
                    AppState.takePicMealData = mr.getPicData();
                }
                intent.putExtra("RecipeID", item.getDisplayName());
                startActivityForResult(intent, 100);
            }
        });

        // Initialize at the current year/month.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;

        // With any extras present, both values come from them; Bundle.getInt returns 0 for a
        // missing key.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            year = bundle.getInt("MeasYear");
            month = bundle.getInt("MeasMonth");
        }
        // Each creation of the screen starts with the order given by false.
        sortDescending = false;
    }

    /**
     * Adds nothing beyond the base class; the list is refreshed by the load in onResume when the
     * screen returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same official-or-flag test picks the layout, shows the banner again and hides
        // extraButton.
        if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
            setContentView(LayoutIds.mealDisp3Variant);
        } else {
            setContentView(LayoutIds.mealDisp3);
        }

        // The banner rules run in order and the last one applied wins. The banner is hidden for
        // non-premium users or users with neither a link nor device data, shown again for official
        // or flagged builds, then hidden for any premium linked user. Example: a premium user, not
        // linked, with no device data, on an official build ends with the banner visible.
        if (!AppState.isPremiumUser() || (!AppState.isLinked() && !AppState.hasDeviceData())) {
            ((ConstraintLayout) findViewById(ViewIds.bannerPanel)).setVisibility(View.GONE);
            ((ConstraintLayout) findViewById(ViewIds.bannerDetailPanel)).setVisibility(View.GONE);

            if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
                ((ConstraintLayout) findViewById(ViewIds.bannerPanel)).setVisibility(View.VISIBLE);
                ((ConstraintLayout) findViewById(ViewIds.bannerDetailPanel)).setVisibility(View.VISIBLE);
            }
        }

        if (AppState.isPremiumUser() && AppState.isLinked()) {
            ((ConstraintLayout) findViewById(ViewIds.bannerPanel)).setVisibility(View.GONE);
            ((ConstraintLayout) findViewById(ViewIds.bannerDetailPanel)).setVisibility(View.GONE);
        }

        extraButton = (Button) findViewById(ViewIds.extraButton);
        if (AppVariantChecker.isOfficialBuild() || FeatureFlags.isEnabled()) {
            extraButton.setVisibility(View.GONE);
        }

        // The views must exist from setContentView before CreateInit looks them up; the first load
        // starts later, in onResume.
        CreateInit();
    }

    /**
     * Releases the list's adapter and rows while the screen is not visible; onResume rebuilds them
     * with a new load.
     */
    @Override
    protected void onPause() {
        super.onPause();

        listView.setAdapter(null);
        adapter = null;
        items = null;
        System.gc();
    }

    /**
     * Reloads on every resume, so the list reflects the stored records each time the screen
     * returns; this path does not check isLoading.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadTask = new LoadMealsTask(this);
        loadTask.execute();
    }
}
