/*
 * Lists the event kinds that can be added and opens EventInput for the row that is tapped.
 * CreateInit looks up each kind's row and collects paired normal and alternate sub-rows into two
 * parallel lists. It then hides or shows rows according to build type and preferences, and records
 * a date when the screen is launched from DailyGraphAddMeasMenu. onResume sets display mode 21
 * and, in restricted builds, reveals the glucose-control rows when one preference is on and the
 * insulin-control rows only when both are. Button_Click maps the tapped row to an EVENT_KBN number
 * and forwards any stored date.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import esmbp.ActivityChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.R;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;

/**
 * イベント種別の選択
 */
public class EventInputSelect extends SmbgMenuActivity
{
	/**
	 * Static and shared; it is assigned in CreateInit and read later in onResume.
	 */
	private static SharedPreferences prefs;
	/**
	 * Parallel to alternateModeLayouts: entry i of each list belongs to the same event row,
	 * because CreateInit adds to both in the same order, nine pairs in all.
	 */
	private ArrayList<LinearLayout> normalModeLayouts = new ArrayList<LinearLayout>();
	private ArrayList<LinearLayout> alternateModeLayouts = new ArrayList<LinearLayout>();
	private LinearLayout optionalLayout;
	private LinearLayout eventKind3Layout;
	private LinearLayout eventKind2Layout;
	private LinearLayout eventKind4Layout;
	private LinearLayout eventKind5Layout;
	private LinearLayout insulinControlLayout;
	private LinearLayout insulinControlExtraLayout;
	private LinearLayout seiriLayout;
	private LinearLayout seiriExtraLayout1;
	private LinearLayout seiriExtraLayout2;
	private LinearLayout glucoseControlLayout;
	private LinearLayout glucoseControlExtraLayout;
	private LinearLayout eventKind6Layout;
	private LinearLayout eventKind10Layout;
	private LinearLayout eventKind11Layout;
	private LinearLayout eventKind12Layout;
	private TextView backText;
	private LinearLayout contentLayout;
	private BounceScrollView contentScrollView;

	/**
	 * A value of -1 means the screen was not opened from the daily graph; Button_Click forwards
	 * the date only when the year is above 0.
	 */
	private int fromMeasYear;
	private int fromMeasMonth;
	private int fromMeasDay;
	private boolean fromDailyGraph;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// SDK 9 and up picks the scroll layout. contentScrollView is set only in this branch, so
		// onWindowFocusChanged tests the same condition before using it.
		if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
		{
			setContentView(R.layout.activity_event_input_select2);
			contentLayout = (LinearLayout) findViewById(R.id.layout_main_base);
			contentScrollView = (BounceScrollView) findViewById(R.id.layout_BounceScrollView);
		}
		else
		{
			// normal
			setContentView(R.layout.activity_event_input_select);
		}

		// Called after setContentView, because every findViewById inside it needs the chosen
		// layout to be in place.
		CreateInit();
	}

	@Override
	protected void CreateInit()
	{
		super.CreateInit();

		// ヘッダタイトル設定
		backText = (TextView) findViewById(R.id.EVENT_SELECT_HEAD_STR);

		eventKind3Layout = (LinearLayout) findViewById(R.id.INPUT_ADD_KIND_3_LAYOUT);
		normalModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_KIND_3_LAYOUT_ELECTRONICS));
		alternateModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_KIND_3_LAYOUT_ALTERNATE));

		eventKind2Layout = (LinearLayout) findViewById(R.id.INPUT_ADD_KIND_2_LAYOUT);
		normalModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_KIND_2_LAYOUT_ELECTRONICS));
		alternateModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_KIND_2_LAYOUT_ALTERNATE));

		eventKind4Layout = (LinearLayout) findViewById(R.id.INPUT_ADD_KIND_4_LAYOUT);
		normalModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_KIND_4_LAYOUT_ELECTRONICS));
		alternateModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_KIND_4_LAYOUT_ALTERNATE));

		eventKind5Layout = (LinearLayout) findViewById(R.id.INPUT_ADD_KIND_5_LAYOUT);
		normalModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_KIND_5_LAYOUT_ELECTRONICS));
		alternateModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_KIND_5_LAYOUT_ALTERNATE));

		insulinControlLayout = (LinearLayout) findViewById(R.id.INPUT_ADD_INSULIN_CONTROL_LAYOUT);
		// The extra rows here and for glucose control are switched together with their main row in
		// onResume.
		insulinControlExtraLayout = (LinearLayout) findViewById(R.id.INPUT_ADD_INSULIN_CONTROL_LAYOUT_EXTRA);
		normalModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_INSULIN_CONTROL_LAYOUT_ELECTRONICS));
		alternateModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_INSULIN_CONTROL_LAYOUT_ALTERNATE));

		seiriLayout = (LinearLayout) findViewById(R.id.INPUT_ADD_SEIRI_LAYOUT);
		normalModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_SEIRI_LAYOUT_ELECTRONICS));
		alternateModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_SEIRI_LAYOUT_ALTERNATE));

		glucoseControlLayout = (LinearLayout) findViewById(R.id.INPUT_ADD_GLUCOSE_CONTROL_LAYOUT);
		glucoseControlExtraLayout = (LinearLayout) findViewById(R.id.INPUT_ADD_GLUCOSE_CONTROL_LAYOUT_EXTRA);
		normalModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_GLUCOSE_CONTROL_LAYOUT_ELECTRONICS));
		alternateModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_GLUCOSE_CONTROL_LAYOUT_ALTERNATE));

		seiriExtraLayout1 = (LinearLayout) findViewById(R.id.INPUT_ADD_SEIRI_LAYOUT_EXTRA_1);
		seiriExtraLayout2 = (LinearLayout) findViewById(R.id.INPUT_ADD_SEIRI_LAYOUT_EXTRA_2);

		eventKind6Layout = (LinearLayout) findViewById(R.id.INPUT_ADD_KIND_6_LAYOUT);
		normalModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_KIND_6_LAYOUT_ELECTRONICS));
		alternateModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_KIND_6_LAYOUT_ALTERNATE));

		eventKind10Layout = (LinearLayout) findViewById(R.id.INPUT_ADD_KIND_10_LAYOUT);
		normalModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_KIND_10_LAYOUT_ELECTRONICS));
		alternateModeLayouts.add((LinearLayout) findViewById(R.id.INPUT_ADD_KIND_10_LAYOUT_ALTERNATE));

		eventKind11Layout = (LinearLayout) findViewById(R.id.INPUT_ADD_KIND_11_LAYOUT);
		eventKind12Layout = (LinearLayout) findViewById(R.id.INPUT_ADD_KIND_12_LAYOUT);

		optionalLayout = (LinearLayout) findViewById(R.id.EVENT_INPUT_OPTIONAL_LAYOUT);

		// 代替モード時はオプション項目を表示しない
		if (AppState.isRestrictedBuild())
		{
			optionalLayout.setVisibility(View.GONE);
		}

		// 生理項目の表示切替
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The setting defaults to false, which hides the seiri row and both of its extra rows.
		if (prefs.getBoolean("PrefSeiriDisplay", false) == true)
		{
			seiriLayout.setVisibility(View.VISIBLE);
			seiriExtraLayout1.setVisibility(View.VISIBLE);
			seiriExtraLayout2.setVisibility(View.VISIBLE);
		}
		else
		{
			seiriLayout.setVisibility(View.GONE);
			seiriExtraLayout1.setVisibility(View.GONE);
			seiriExtraLayout2.setVisibility(View.GONE);
		}

		// 遷移元情報の初期化
		fromDailyGraph = false;
		// Reset on each CreateInit, so a date from an earlier launch is never reused.
		fromMeasYear = -1;
		fromMeasMonth = -1;
		fromMeasDay = -1;

		Intent intent;
		intent = getIntent();
		Bundle bundleP;
		bundleP = intent.getExtras();
		if (bundleP != null)
		{
			// Only this caller supplies a date; launches from anywhere else leave the -1 markers
			// in place.
			if ((bundleP.getString("FromActivity") != null) && bundleP.getString("FromActivity").equals("DailyGraphAddMeasMenu"))
			{
				fromMeasYear = bundleP.getInt("MeasYear");
				fromMeasMonth = bundleP.getInt("MeasMonth");
				fromMeasDay = bundleP.getInt("MeasDay");
				fromDailyGraph = true;
			}
		}
		// Pair visibility is set only when ActivityChecker reports unavailable; otherwise the
		// layout's own defaults stand.
		if (!ActivityChecker.isAvailable())
		{
			// Alternate rows appear only on a staging build whose PrefDisplayMode is false;
			// because that setting defaults to true, normal rows are the default.
			if (AppState.isStagingBuild() && !prefs.getBoolean("PrefDisplayMode", true))
			{
				// 表示モードに応じてレイアウトを切り替える
				for (int i = 0; i < normalModeLayouts.size(); i++)
				{
					normalModeLayouts.get(i).setVisibility(View.GONE);
					alternateModeLayouts.get(i).setVisibility(View.VISIBLE);
				}
			}
			else
			{
				for (int i = 0; i < normalModeLayouts.size(); i++)
				{
					normalModeLayouts.get(i).setVisibility(View.VISIBLE);
					alternateModeLayouts.get(i).setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Mode 21 is stored globally and passed to onModeSelected on every resume, not only the
		// first.
		AppState.dispMode = 21;
		onModeSelected(this, 21);

		// 代替モード時の表示切替
		if (AppState.isRestrictedBuild())
		{
			// Glucose false hides all four rows. Glucose true with insulin false shows only the
			// glucose rows. Both true shows all four. Insulin true alone shows nothing.
			boolean pdfdisplay1 = prefs.getBoolean("PrefControlModeGlu", false);
			boolean pdfdisplay2 = prefs.getBoolean("PrefControlModeInsulin", false);

			// インスリン調整モードは、２つの設定のANDモードとする
			insulinControlLayout.setVisibility(View.GONE);
			insulinControlExtraLayout.setVisibility(View.GONE);
			glucoseControlLayout.setVisibility(View.GONE);
			glucoseControlExtraLayout.setVisibility(View.GONE);

			if (pdfdisplay1 == true)
			{
				glucoseControlLayout.setVisibility(View.VISIBLE);
				glucoseControlExtraLayout.setVisibility(View.VISIBLE);

				if (pdfdisplay2 == true)
				{
					insulinControlLayout.setVisibility(View.VISIBLE);
					insulinControlExtraLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// The same SDK test as in onCreate guards contentScrollView, which is assigned only under
		// it.
		if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
		{
			contentScrollView.setLuckyMode(true);
			contentScrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}
	}

	/**
	 * Back ボタン押下
	 */
	@Override
	public void BtnBack_Click(View v)
	{
		try
		{
			// Only the header text view closes the screen; any other view passed in does nothing.
			if (v == backText)
			{
				finish();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * イベント種別押下
	 */
	public void Button_Click(View v) {

		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.EventInput");

		// Each row maps to a fixed kind, for example insulinControlLayout to 7, seiriLayout to 8
		// and glucoseControlLayout to 9. A view matching none of them sends no EVENT_KBN extra.
		if (v == eventKind3Layout) {
			i.putExtra("EVENT_KBN", 3);
		}
		if (v == eventKind2Layout) {
			i.putExtra("EVENT_KBN", 2);
		}
		if (v == eventKind4Layout) {
			i.putExtra("EVENT_KBN", 4);
		}
		if (v == eventKind5Layout) {
			i.putExtra("EVENT_KBN", 5);
		}
		if (v == insulinControlLayout) {
			i.putExtra("EVENT_KBN", 7);
		}
		if (v == seiriLayout) {
			i.putExtra("EVENT_KBN", 8);
		}
		if (v == glucoseControlLayout) {
			i.putExtra("EVENT_KBN", 9);
		}
		if (v == eventKind6Layout) {
			i.putExtra("EVENT_KBN", 6);
		}
		if (v == eventKind10Layout) {
			i.putExtra("EVENT_KBN", 10);
		}
		if (v == eventKind11Layout) {
			i.putExtra("EVENT_KBN", 11);
		}
		if (v == eventKind12Layout) {
			i.putExtra("EVENT_KBN", 12);

		}

		// True only after a DailyGraphAddMeasMenu launch, so that caller's date is passed on to
		// the input screen.
		if (fromMeasYear > 0)
		{
			i.putExtra("FromActivity", "DailyGraphAddMeasMenu");
			i.putExtra("MeasYear", fromMeasYear);
			i.putExtra("MeasMonth", fromMeasMonth);
			i.putExtra("MeasDay", fromMeasDay);
		}

		// NEW_TASK is set on the intent before it is started.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}
}
