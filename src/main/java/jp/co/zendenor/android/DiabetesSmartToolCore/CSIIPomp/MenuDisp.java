/*
 * Shows the pump menu. It has seven buttons, and each one starts a different screen through
 * Button_Click. Each button contains a normal and an alternate sub-layout, kept at the same index
 * in two parallel lists. Exactly one of the two is shown: the alternate one only on a staging
 * build whose PrefDisplayMode preference is false. onCreate sets the layout and loads the
 * preferences before calling CreateInit. onResume calls CreateInit again, so the display mode is
 * applied anew each time the screen returns.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.modes.AppVariantChecker;

import device.FeatureFlags;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class MenuDisp extends SmbgMenuActivity
{
	private LinearLayout basalDtLayout, basalTempLayout, bolusLayout, evtLayout, pompStopLayout, totalInsulinLayout,basalInputLayout, menuLayout;
	private BounceScrollView scrollView;
	/**
	 * Static preferences, assigned in onCreate before the first CreateInit, which reads them on
	 * staging builds.
	 */
	private static SharedPreferences prefs;
	/**
	 * Parallel lists: index i in both lists belongs to the same button. Each button adds one entry
	 * to each list, so the two sizes match.
	 */
	private ArrayList<LinearLayout> normalLayouts = new ArrayList<LinearLayout>();
	private ArrayList<LinearLayout> alternateLayouts = new ArrayList<LinearLayout>();

	// --------------------------------------------------------------------------
	public void Button_Click(View view)
	{
		// The target screen is chosen by which button view was clicked. A view that matches none
		// leaves the intent without a class name.
		Intent intent = new Intent("android.intent.action.MAIN");

		if (view == basalDtLayout)
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BasalDtList");
		if (view == basalTempLayout)
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BasalDtTempList");
		if (view == bolusLayout)
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BolusDtList");
		if (view == evtLayout)
		{
			// EvtDisp reads this extra as its header text, and hides the header when it is empty.
			intent.putExtra("TXT_HEADER_STRING", getResources().getString(StringIds.eventTitle));
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.EvtDisp");
		}

		if (view == pompStopLayout)
            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.PompStopDtList");

		if (view == totalInsulinLayout)
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.TotalInsulinList");

		if (view == basalInputLayout)
			intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.MenuBasalInputTop");

		// Every target screen is started in a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	// --------------------------------------------------------------------------
	@Override
	protected void CreateInit()
	{
		super.CreateInit();
		try
		{
			// Each button adds its clickable layout and its normal and alternate sub-layouts, in
			// the same order for every button.
			basalDtLayout = (LinearLayout)( this.findViewById( ViewIds.basalDtButton)) ;
			normalLayouts.add((LinearLayout)(this.findViewById(ViewIds.basalDtNormal)));
			alternateLayouts.add((LinearLayout)(this.findViewById(ViewIds.basalDtAlternate)));

			basalTempLayout = (LinearLayout)( this.findViewById( ViewIds.basalTempButton)) ;
			normalLayouts.add((LinearLayout)(this.findViewById(ViewIds.basalTempNormal)));
			alternateLayouts.add((LinearLayout)(this.findViewById(ViewIds.basalTempAlternate)));

			bolusLayout = (LinearLayout)( this.findViewById( ViewIds.bolusButton)) ;
			normalLayouts.add((LinearLayout)(this.findViewById(ViewIds.bolusNormal)));
			alternateLayouts.add((LinearLayout)(this.findViewById(ViewIds.bolusAlternate)));

			evtLayout = (LinearLayout)( this.findViewById( ViewIds.eventButton)) ;
			normalLayouts.add((LinearLayout)(this.findViewById(ViewIds.eventNormal)));
			alternateLayouts.add((LinearLayout)(this.findViewById(ViewIds.eventAlternate)));

			pompStopLayout = (LinearLayout)( this.findViewById( ViewIds.pompStopButton)) ;
			normalLayouts.add((LinearLayout)(this.findViewById(ViewIds.pompStopNormal)));
			alternateLayouts.add((LinearLayout)(this.findViewById(ViewIds.pompStopAlternate)));

			totalInsulinLayout = (LinearLayout)( this.findViewById( ViewIds.totalInsulinButton)) ;
			normalLayouts.add((LinearLayout)(this.findViewById(ViewIds.totalInsulinNormal)));
			alternateLayouts.add((LinearLayout)(this.findViewById(ViewIds.totalInsulinAlternate)));

			basalInputLayout = (LinearLayout)( this.findViewById( ViewIds.basalInputButton)) ;
			normalLayouts.add((LinearLayout)(this.findViewById(ViewIds.basalInputNormal)));
			alternateLayouts.add((LinearLayout)(this.findViewById(ViewIds.basalInputAlternate)));




			// isStagingBuild is checked first, so the preference is read only on staging builds. A
			// missing PrefDisplayMode defaults to true, which keeps the normal layouts.
			if (AppState.isStagingBuild() && !prefs.getBoolean("PrefDisplayMode", true))
			{
				// Shows the alternate sub-layout of every button and hides the normal one.
				for (int i=0; i<normalLayouts.size(); i++)
				{
					normalLayouts.get(i).setVisibility(View.GONE);
					alternateLayouts.get(i).setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// Shows the normal sub-layout of every button and hides the alternate one.
				for (int i=0; i<normalLayouts.size(); i++)
				{
					normalLayouts.get(i).setVisibility(View.VISIBLE);
					alternateLayouts.get(i).setVisibility(View.GONE);
				}
			}

			// Hide the menu, show the back layout and replace the header when either variant flag is set
			boolean V22Mode = FeatureFlags.isV22Mode();
			boolean isOfficial = AppVariantChecker.isOfficialBuild();
			// The bottom menu gives way to a back layout, and the header is replaced with the pump
			// menu header string.
			if((V22Mode == true) || (isOfficial == true))
			{
			    findViewById( ViewIds.bottomMenuLayout).setVisibility(View.GONE);
			    findViewById( ViewIds.backLayout).setVisibility(View.VISIBLE);
				((TextView) findViewById( ViewIds.headerText)).setText(getString(StringIds.pumpMenuHeader));
			}
		}
		catch(Exception ex)
		{
		}
	}

	// --------------------------------------------------------------------------
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// From API 9 (GINGERBREAD) the scrolling layout is used. Only then are menuLayout and
		// scrollView assigned.
		if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
		{
			setContentView(LayoutIds.menuDispScroll);
			// menuLayout and scrollView are assigned only on the scrolling layout path.
			menuLayout = (LinearLayout) findViewById(ViewIds.bottomLayout);
			scrollView = (BounceScrollView) findViewById(ViewIds.scrollView);
		}
		else
		{
			setContentView(LayoutIds.menuDisp);
		}
		TextView header = (TextView) findViewById(ViewIds.headerText);
		// Fits the header text size to the pump menu title and the display width.
		header.setTextSize(AppState.fitTextSize(getText(StringIds.pumpMenuTitle).toString(), getDisplayWidth(), getMetrics()));

		// display setting
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// prefs was assigned just above. CreateInit reads it on staging builds, so this order is
		// required.
		CreateInit();
	}

	// --------------------------------------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs again on resume, so a changed PrefDisplayMode is applied when the user comes back.
		CreateInit();

		AppState.currentScreenCode = 11;
		// Updates the buttons, then refreshes the navigation after the screen code is recorded in
		// AppState.
		AdjustButton(this);
		refreshNavigation();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// The same check as in onCreate. scrollView is non-null only from API 9.
		if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
		{
			// Enables scrolling and always-on overscroll for the bounce effect on the scrolling
			// layout.
			scrollView.setScrollEnabled(true);
			scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}
	}
}
