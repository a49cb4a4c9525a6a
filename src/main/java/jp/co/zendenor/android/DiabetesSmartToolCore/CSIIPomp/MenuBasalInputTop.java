/*
 * Shows a menu of three basal entries. Each one opens BasalInput with BASAL_ID 1, 2 or 3. onCreate
 * picks a scrolling layout on API 9 and above and a plain layout below that, then calls CreateInit
 * to find the entry views. onWindowFocusChanged turns on bounce scrolling, but only for the
 * scrolling layout.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.modes.AppVariantChecker;

import device.FeatureFlags;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class MenuBasalInputTop extends BaseActivity4
{

	/**
	 * The three basal layouts are compared by identity in Button_Click. bottomLayout is assigned
	 * only for the scrolling layout.
	 */
	private LinearLayout basalLayout1, basalLayout2, basalLayout3, bottomLayout;
	private BounceScrollView scrollView;

	// --------------------------------------------------------------------------
	public void BtnBack_Click(View view)
	{
		try
		{
			finish();
		} catch (Exception ex)
		{
			Log.d("MenuBasalInputTop", "BtnBack_Click:" + ex.getMessage());
		}
	}

	// --------------------------------------------------------------------------
	public void Button_Click(View view)
	{
		// Every entry opens the same screen, and only the BASAL_ID extra differs. A view that
		// matches none of the three starts BasalInput without that extra.
		Intent intent = new Intent("android.intent.action.MAIN");;
		intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.BasalInput");

		if (view == basalLayout1)
			intent.putExtra("BASAL_ID",1);
		if (view == basalLayout2)
			intent.putExtra("BASAL_ID",2);
		if (view == basalLayout3)
			intent.putExtra("BASAL_ID",3);

		// The new screen is started in a new task.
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
			// These lookups must run after setContentView, which onCreate calls first.
			basalLayout1 = (LinearLayout) findViewById(ViewIds.basalLayout1);
			basalLayout2 = (LinearLayout) findViewById(ViewIds.basalLayout2);
			basalLayout3 = (LinearLayout) findViewById(ViewIds.basalLayout3);

			// Show the back layout when either variant flag is set
			boolean V22Mode = FeatureFlags.isV22Mode();
			boolean isOfficial = AppVariantChecker.isOfficialBuild();
			if((V22Mode == true) || (isOfficial == true))
			{
				// The back layout is shown so the screen can be closed through BtnBack_Click.
				findViewById( ViewIds.backLayout).setVisibility(View.VISIBLE);
			}

		}
		catch(Exception ex)
		{
			// Failures while finding views are only logged, so the screen still opens.
			Log.d("MenuBasalInputTop", "CreateInit:" + ex.getMessage());
		}
	}

	// --------------------------------------------------------------------------
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// From API 9 (GINGERBREAD) the scrolling layout is used. Only then are bottomLayout and
		// scrollView assigned.
		if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
		{
			setContentView(LayoutIds.menuBasalInputTopScroll);
			bottomLayout = (LinearLayout) findViewById(ViewIds.bottomLayout);
			scrollView = (BounceScrollView) findViewById(ViewIds.scrollView);
		}
		else
		{
			setContentView(LayoutIds.menuBasalInputTop);
		}
		// Fits the header text size to the basal input title and the display width, in both
		// layouts.
		TextView header = (TextView) findViewById(ViewIds.headerText);
		header.setTextSize(AppState.fitTextSize(getText(StringIds.basalInputTitle).toString(),
				getDisplayWidth(), getMetrics()));
		// Runs after setContentView, because CreateInit finds views in the chosen layout.
		CreateInit();
	}

	// --------------------------------------------------------------------------
	@Override
	public void onResume()
	{
		super.onResume();
		// Records this screen in AppState and then updates the bottom navigation bar.
		AppState.currentScreenCode = 11;
		BottomNavBarUpdate(this);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// The same check as in onCreate. scrollView is non-null only from API 9.
		if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD))
		{
			// Enables scrolling and always-on overscroll for the bounce effect.
			scrollView.setScrollEnabled(true);
			scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}
	}
}
