package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ArrayIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.MainAlarmManager;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import chart.ChartCallback;
import chart.ChartLine;
import connectivity.ConnectivityChecker;
import edition.EditionChecker;
import app.ixdadex.DataSyncTask;
import app.db.LibreSmbgRecord;
import app.db.MetaSetting;
import app.db.IxdadexTable;
import app.dalvaren.settings.CloudSyncUpdate;
import app.dalvaren.settings.SyncStatusStore;
import m.k_2;

public class MainSMBG extends SmbgMenuActivity implements ChartCallback
{

	private static SharedPreferences prefs;
	private int previousMode = -1;

	private ProgressDialog progressDialog;
	private DataSyncTask doukiTask;
	private CloudSyncUpdate dataSource;

	protected TextView doukiErrorMessageText;
	protected TextView doukiErrorTimeText;
	protected TextView doukiErrorTitleText;
	protected LinearLayout doukiErrorLayout;

	private final float baseTextSize;

	private Paint linePaint;
	private Paint gridPaint;
	private Paint accentPaint;

	private float dayWidth;

	private String[] stringLabels;

	private Canvas canvas;

	private MetaSetting doukiInfo = null;

	protected ImageView dayImageView;
	protected ImageView dayImageView2;

	private int itemCount;

	private final int imageHeight;
	private final float marginSize;

	private final int defaultColor;

	protected BounceScrollView scrollView;

	private LinearLayout doukiLayout;

	private int pageIndex;

	private ArrayList<ChartLine> doukiItems;
	private ChartLine dataStore;
	private final int pageCount;

	protected LinearLayout jikGraphLayout;

	private boolean useLegacyLayout;

	private Bitmap recipeBitmap;
	private boolean hasInfo;

	protected ImageView graphImageView;
	protected Bitmap graphBitmap;

	private ArrayList<LinearLayout> doukiRows;
	private boolean hasDate;

	private int reviewCount;
	private int reviewTopCount;
	private boolean focusChecked;

	protected boolean showOishiKenko;
	private boolean needsDay3Image;
	private boolean showNotice;

	Day3Graph day3Graph;
	protected Day3Graph.GraphBitmapTask dayImageTask;
	private Handler handler;

	protected LinearLayout hba1cInputButton;
	protected LinearLayout gluInputButton;
	protected LinearLayout dailyLogButton;
	protected LinearLayout hba1cGraphButton;
	protected LinearLayout hendouGraphButton;
	protected LinearLayout graphLandButton;
	protected LinearLayout dmNoteButton;
	protected LinearLayout evtDispButton;
	protected LinearLayout settingsButton;
	protected LinearLayout transferButton;
	protected LinearLayout helpButton;
	protected LinearLayout menuLayout;

	private LinearLayout tabLayout;
	private LinearLayout headerLayout;
	private LinearLayout footerLayout;

	protected LinearLayout supportButton;
	protected LinearLayout supportSeparator;
	protected LinearLayout supportFooter;
	protected LinearLayout manualButton;

	protected ImageView doukiIcon;

	protected void createDay3Image() {
		try {
			// The Libre notice is shown once. The flag is committed before the dialog opens, and
			// only when at least one active record exists.
			if(AppState.isControlMode() == true &&
					prefs.getBoolean("PrefControlModeGlu", false) == true &&
					prefs.getBoolean("PrefGluLibreData", false) == true &&
					prefs.getBoolean("PrefGluLibrefirst", false) == false) {

				int logcount = new LibreSmbgRecord().countActive(AppState.currentUserId);
				if(logcount > 0) {

					SharedPreferences.Editor se = prefs.edit();
					se.putBoolean("PrefGluLibrefirst", true);
					se.commit();

					new AlertDialog.Builder(this)
					.setTitle(StringIds.libre_first_title)
					.setMessage(StringIds.libre_first_message)
					.setCancelable(false)
					.setPositiveButton("OK", null)
					.show();

				}

			}

			// Each path cancels only its own kind of task before a new image is built.
			if( AppState.isControlMode() == true &&
					(prefs.getBoolean("PrefControlModeGlu", false) == false ||
					prefs.getBoolean("PrefControlModeInsulin", false) == false)) {

				if(dayImageTask != null){
					dayImageTask.cancel();
					dayImageTask = null;
				}

			} else {
				cancelGraphTask();
			}

			// Drop the old images before building new ones, so the old bitmaps are no longer held.
			dayImageView.setImageDrawable(null);
			dayImageView2.setImageDrawable(null);
			System.gc();

			// yesterday's date
			Calendar calender = Calendar.getInstance();
			calender.add(Calendar.DAY_OF_MONTH,-1);

			Integer mydate[]=new Integer[5];

			mydate[0] = calender.get(Calendar.YEAR) ;
			// Calendar.MONTH counts from 0, so January is stored as 1. Index 4 is left null.
			mydate[1] = calender.get(Calendar.MONTH) + 1;
			mydate[2] = calender.get(Calendar.DAY_OF_MONTH) ;
			mydate[3] = 0;

			// The same condition as above picks the path. Here the task's doInBackground runs on
			// the calling thread and its result is shown at once; dayImageTask keeps it so the
			// next call can cancel it.
			if( AppState.isControlMode() == true &&
					(prefs.getBoolean("PrefControlModeGlu", false) == false ||
					prefs.getBoolean("PrefControlModeInsulin", false) == false)) {

				Day3Graph.GraphBitmapTask mytask = day3Graph.new GraphBitmapTask(this);
				dayImageTask = mytask;

				mytask.showBitmap(mytask.doInBackground(mydate));

			} else {
				startGraphTask(mydate);
			}

		} catch (Exception e) {
			AppState.writeErrorLog("CreateDay3Image err! msg=" +e.getMessage());
		}

	}

	protected void setupLayout() {
		setContentView(LayoutIds.main_smbg);
	}

	// Handler: on button click
	@Override
	public void Smbg_Menu_Click(View v) {

		// A view matching none of the menu items leaves dispMode as it is, and switchView still
		// runs with it.
		if(v == findViewById(ViewIds.smbg_menu_top)) {
			AppState.dispMode = 21;
		}

		if(v == findViewById(ViewIds.smbg_menu_list)) {
			AppState.dispMode = 22;
		}

		if(v == findViewById(ViewIds.smbg_menu_graph)) {
			AppState.dispMode = 23;
		}

		switchView(AppState.dispMode) ;

	}

	public void Support_Click(View v) {

		if(v == this.supportButton) {

			try {
				Uri tempUri = null ;

				if(ConnectivityChecker.isConnected() == false) {

					// With hasInfo set, the page is chosen by region; otherwise the support page
					// opens.
					if(hasInfo) {
						if(AppState.isJapanRegion() == true)
							tempUri = Uri.parse(AppConstants.INFO_URL_JAPAN);
						else
							tempUri = Uri.parse(AppConstants.INFO_URL_OVERSEAS);

					}else{

						tempUri = Uri.parse(AppConstants.SUPPORT_URL);
					}

				} else {

					if(hasDate) return;
				}

				Intent intent = new Intent(Intent.ACTION_VIEW,tempUri);

				startActivity(intent);

			} catch (Exception e2) {
				new AlertDialog.Builder(this)
				.setTitle(StringIds.error_title)
				.setMessage(e2.getMessage())
				.setPositiveButton(StringIds.ok, null)
				.show();
			}

		}

		if(v == this.manualButton) {

			try {
				Uri tempUri = null ;

				tempUri = Uri.parse(AppConstants.MANUAL_URL);

				Intent intent = new Intent(Intent.ACTION_VIEW,tempUri);

				startActivity(intent);

			} catch (Exception e2) {
				new AlertDialog.Builder(this)
				.setTitle(StringIds.error_title)
				.setMessage(e2.getMessage())
				.setPositiveButton(StringIds.ok, null)
				.show();
			}

		}

	}

	// Updates the sync error panel: its visibility and the stored error message and time
	public void updateDoukiPanel()
	{
		if(prefs.getBoolean("PrefDalvarenAutoDoukiFlg", false))
		{

			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo n_info = cm.getActiveNetworkInfo();

			if (n_info == null) {
				SyncStatusStore.saveErrorMessage(this.getString(StringIds.douki_err_network), false);
			} else {
				// Each check clears the stored error only if it is its own message, so another
				// pending error is kept.
				if(getDoukiErrMsg().equals(this.getString(StringIds.douki_err_network)))
					SyncStatusStore.clearErrorPrefs();
			}

			if(SyncStatusStore.isSyncStale()) {
				SyncStatusStore.saveErrorMessage(this.getString(StringIds.douki_err_stale), false);
			} else {
				if(getDoukiErrMsg().equals(this.getString(StringIds.douki_err_stale)))
					SyncStatusStore.clearErrorPrefs();
			}

			// A time error is replaced by the time-setting error while automatic time is off; the
			// stored error time is carried over.
			if(getDoukiErrMsg().equals(this.getString(StringIds.douki_err_time))){
				if(!isAutoTimeEnabled()){

					String error = this.getDoukiErrTime() ;
					SyncStatusStore.saveErrorWithTime(this.getString(StringIds.douki_err_time_setting), error);

				}
			}

			// show the panel while an error message is stored
			if(!getDoukiErrMsg().equals("")) {
				doukiErrorLayout.setVisibility( View.VISIBLE );
				doukiErrorTitleText.setText(this.getString(StringIds.douki_err_header));
				doukiErrorTimeText.setText(this.getString(StringIds.douki_err_date) + " " + this.getDoukiErrTime());
				doukiErrorMessageText.setText(getDoukiErrMsg());

				return;
			}
		}

		doukiErrorLayout.setVisibility( View.GONE );

	}

	@Override
	public void onChartUpdated(int width, int height) {

		graphImageView.setImageBitmap(graphBitmap);

		// A negative height stops the chain. Otherwise the next item renders, and its callback
		// starts the one after it. The chain ends once pageIndex reaches the list size. The bitmap
		// is set before this check, so it is shown either way.
		if(height < 0) return;

		pageIndex++;
		if(pageIndex < doukiItems.size()){

			doukiItems.get(pageIndex).render();
		}
	}

	@Override
	public Intent createIntent(MetaSetting setting) {

		final Intent intent = new Intent(Intent.ACTION_MAIN);

		// Display kind 1 opens the CSII landscape graph; any other value opens the plain one.
		if(setting.getCsiiDispKbn() == 1){

			intent.setClassName(AppConstants.PACKAGE_NAME,
					"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp02_Land_CSII");

		}else{

			intent.setClassName(AppConstants.PACKAGE_NAME,
					"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp02_Land");
		}

		return intent;

	}

	protected void showDoukiResult(boolean isFailure, String message, int styleResId) {
		AlertDialog.Builder builder;
		// A style id of 0 or less uses the default dialog theme.
		if (styleResId > 0) {
			builder = new AlertDialog.Builder(this, styleResId);
		} else {
			builder = new AlertDialog.Builder(this);
		}

		if (!isFailure) {
			builder.setTitle(StringIds.douki_done_title)
					.setMessage(StringIds.douki_done_message)
					.setPositiveButton(StringIds.ok, null)
					.show();

			// On success, errors are cleared before updateDoukiPanel runs below, so the panel
			// hides.
			BaseActivity.setDoukiFlg(false);

			if (AppState.isScheduled(this)) {
				AppState.cancelSchedule(this);
			}

			// Reset Douki error date in local storage.
			SyncStatusStore.clearErrorPrefs();

			SyncStatusStore.saveSyncTime();

			MainAlarmManager pAlermg = new MainAlarmManager();
			pAlermg.initDefault(this);
		} else {
			String displayMessage = message;
			// A null or empty message falls back to the generic sync error text.
			if (displayMessage == null || displayMessage.length() == 0) {
				displayMessage = (String) getText(StringIds.douki_error_message);
			}
			builder.setTitle(StringIds.douki_error_title)
					.setMessage(displayMessage)
					.setPositiveButton(StringIds.ok, null)
					.show();
		}

		// These steps run on both success and failure: the running flag is cleared, the icon is
		// enabled again and keep-screen-on is released.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("PrefDoukiAppliExecNow", false);
		editor.commit();

		doukiIcon.setEnabled(true);
		updateDoukiPanel();

		dataSource = null;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	protected void startDoukiSync() {
		try {
			// No sync task is started when there is no entry for category 2.
			if (IxdadexTable.loadCollaboByCategory(2) == null) {
				return;
			}

			doukiTask = new DataSyncTask(this, 2);
			doukiTask.execute();
		} catch (Exception e) {
			e.getMessage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Determine which layout to use
		if(AppState.hasFeature(9)){
			setupLayout();
			doukiLayout = (LinearLayout) findViewById(ViewIds.douki_layout);
			scrollView = (BounceScrollView) findViewById(ViewIds.scroll_view);
			stringLabels = getResources().getStringArray(ArrayIds.smbg_labels);

		}else{
			setContentView(LayoutIds.main_smbg_legacy);
			stringLabels = getResources().getStringArray(ArrayIds.smbg_labels_legacy);
			useLegacyLayout = true;
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		AppState.initialize();

		updateRemindList();
		initPaints();

		jikGraphLayout = (LinearLayout) findViewById(ViewIds.jik_graph_layout);

		if(savedInstanceState == null || savedInstanceState.isEmpty() == true){

			try{
				// With no extras bundle this throws and falls back to mode 21. A bundle without
				// DISP_MODE gives 0.
				int pageMode = getIntent().getExtras().getInt("DISP_MODE");
				previousMode = AppState.dispMode;
				AppState.dispMode = pageMode;
				switchView(pageMode) ;

			}catch (Exception e){

				previousMode = 21 ;
				AppState.dispMode = 21;
				switchView(21) ;
			}

		} else {

			// A restored instance always starts on mode 21.
			previousMode = 21 ;
			AppState.dispMode = 21;
			switchView(21) ;
		}

		if( ConnectivityChecker.isConnected() == false &&
			prefs.getBoolean("PrefOishiKenkoShowCheck", false) == true){

		}else{
			showOishiKenko = false;

		}

		// In control mode focusChecked keeps its default of false, so the rating block below is
		// skipped.
		if(AppState.isControlMode() == true) {

		}else {

			focusChecked = prefs.getBoolean("PrefReviewShowFlg",true);
			reviewCount = prefs.getInt("PrefShowReviewCount", 0);
			reviewTopCount = prefs.getInt("PrefReviewTopCount", 0);

			// The count is capped before the increment, so the stored value never goes past 51.
			// For example, 50 is stored as 51, and 51 is read back as 50 and stored as 51 again.
			if(reviewTopCount >= 50)
				reviewTopCount = 50;

			SharedPreferences.Editor editTopCount = prefs.edit();
			editTopCount.putInt("PrefReviewTopCount", reviewTopCount + 1);
			editTopCount.commit();

		}

		try {

			if(focusChecked == true){
				int targetCnt;

				targetCnt = AppState.getReviewInterval(reviewCount);

				l3.a.q(this).h(0).i(1).k(targetCnt)
					.l(true).m(true).g(false)

				.j(new l3.e() {

					@Override
					public void a(int arg0)
					{

						// The top count is reset in every case. On -3 the show count also goes up,
						// and one commit saves both.
						SharedPreferences.Editor editTopCount = prefs.edit();
						editTopCount.putInt("PrefReviewTopCount", 0);
						Log.d("AppRate", Integer.toString(arg0));
						l3.a.a();

						if(arg0 == -3){

							if(AppState.isJapanRegion() == true &&
							   AppState.isOnline() == true) {
								Uri uri = Uri.parse(
										AppConstants.REVIEW_URL);

								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}

							editTopCount.putInt("PrefShowReviewCount", reviewCount + 1);

						}

						editTopCount.commit();

					}
				}).f();

				// When the startup notice is due, no prompt is forced. Otherwise it is forced when
				// reviewCount is 1 or 2, or when it is 0 or less and the top count has reached 50.
				if(shouldShowStartupNotice()) ;
				else
				if((reviewCount >= 1 && reviewCount < 3) ||
						(reviewCount <= 0 && reviewTopCount >= 50) )
					l3.a.p(this);
			}
		} catch (Exception e) {
			Log.d("AppRate_err", e.getMessage());
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this activity and returns false.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CreateInit();
		initPaints();
		AppState.currentTab = 11;
		AdjustButton(this);
		setHeaderTitle(this);
		onModeSelected(this, AppState.currentTab);

		// The support row is hidden in every case except unlimited edition outside control mode,
		// when isConnected is false.
		if (AppState.dispMode == 21) {
			if (!ConnectivityChecker.isConnected() && !EditionChecker.isLimited()) {
				if (AppState.isControlMode()) {
					supportButton.setVisibility(View.GONE);
					supportSeparator.setVisibility(View.GONE);
					supportFooter.setVisibility(View.GONE);
				}
			} else {
				supportButton.setVisibility(View.GONE);
				supportSeparator.setVisibility(View.GONE);
				supportFooter.setVisibility(View.GONE);
				updateCheckCodeViews(false);
				if (ConnectivityChecker.isConnected()) {
					updateCheckCodeViews(true);
				}
			}

			if (!AppState.isControlMode()) {
				try {
					new Thread(new GraphLoadTask()).start();
				} catch (Exception e) {
				}

				if (showNotice) {
					showNotice = false;
					((LinearLayout) findViewById(ViewIds.notice_layout)).setVisibility(View.GONE);

					if (showOishiKenko) {
						try {
							new Thread(new DoukiInfoFetcher()).start();
						} catch (Exception e) {
						}
					}
				}
			}

			refreshTopPage();
		}

		refreshViews();

		// prepareDay3Image must run before createDay3Image.
		if (needsDay3Image) {
			prepareDay3Image();
			createDay3Image();
		}

		// posts the stored dalvaRen login data
		if (isDalvarenLinked() && AppState.isOnline()) {
			String url = AppConstants.DALVAREN_LOGIN_URL;
			MainSMBG activity = this;
			k_2 request = new k_2(1, url, response -> activity.parseResponse(response), error -> logVolleyError(error)) {
				@Override
				protected Map<String, String> o() {
					Map<String, String> map = new HashMap<String, String>();

					map.put("USER_ID", prefs.getString("prefeSMBGLoginID",""));
					map.put("USER_PW", prefs.getString("prefeSMBGLoginPassword",""));
					map.put("DEVICE_INFO", AppState.getDeviceInfo());
					map.put("APPLI_INFO", AppState.getAppInfo());
					map.put("SEND_TIME", AppState.getSendTime());

					return map;
				}
			};
			m.m_2.a(getApplicationContext()).a(request);
		}

		refreshLayout();

		try {
			// END_MODE 1 closes the screen after the resume work. Missing extras are ignored.
			if (getIntent().getExtras().getInt("END_MODE") == 1) {
				finish();
			}
		} catch (Exception e) {
		}
	}

}
