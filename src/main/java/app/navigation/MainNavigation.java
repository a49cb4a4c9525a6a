/*
 * Routes taps on the three footer mode buttons to activities and sizes that footer. Each open
 * method compares the tapped view by reference with the three buttons looked up through ViewIds.
 * Apart from one graph path, it then reports mode 21, 22 or 23 to
 * NavigationCallback.onModeSelected and starts an explicit ACTION_MAIN intent. That intent carries
 * the same number as the DISP_MODE extra and uses FLAG_ACTIVITY_CLEAR_TOP. The target class
 * depends on which button was tapped and on the ActivityChecker and
 * AppState.isRestrictedEnvironment checks. resizeButtons reads and may set the shared
 * AppState.dispMode, and updateButtonStates disables the button that matches a mode.
 */
package app.navigation;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.db.MetaSetting;
import esmbp.ActivityChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Has only static methods and keeps no fields; callers pass the activity and callback on each
 * call, so the only shared state is what it reads and writes in AppState.
 */
public final class MainNavigation {

	/**
	 * The buttons are sized buttonWidth px wide and AppState.buttonWidth px tall, while both
	 * footer heights come from AppState.buttonWidth alone. densityScale only enters the footer-bar
	 * threshold. An exception anywhere in the outer block ends the method without rethrowing, and
	 * the callback is then not called.
	 */
	public static void resizeButtons(NavigationCallback callback,
			Activity activity, float densityScale, int buttonWidth) {
		try {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidth, AppState.buttonWidth);
			params.width = buttonWidth;
			params.height = AppState.buttonWidth;
			// One LayoutParams object is handed to all three buttons, so the three share the same
			// width and height values.
			activity.findViewById(ViewIds.firstModeButton).setLayoutParams(params);
			activity.findViewById(ViewIds.secondModeButton).setLayoutParams(params);
			activity.findViewById(ViewIds.thirdModeButton).setLayoutParams(params);

			// Grow the footer bar only when the buttons need more than 48dp
			if ((int) ((double) AppState.buttonWidth * 1.34D) > (int) (densityScale * 48F)) {
				// Example: AppState.buttonWidth 80 gives 107 px. With densityScale 2.0 the limit is
				// 96 px, so the bar grows to 107 px. With buttonWidth 60 (80 px) the bar keeps
				// its size.
				LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						(int) ((double) AppState.buttonWidth * 1.34D));
				((LinearLayout) activity.findViewById(ViewIds.footerBar)).setLayoutParams(footerParams);
			}

			// A dispMode of -1 is replaced by 21 before the callback runs, so this method never
			// passes -1 to onModeSelected, and the new value stays in AppState for later readers.
			if (AppState.dispMode == -1) {
				AppState.dispMode = 21;
			}

			// Kept in its own try so that a missing or failing footer container cannot stop the
			// onModeSelected call below; a null from getLayoutParams would throw here and be
			// ignored.
			try {
				View footerContainer = activity.findViewById(ViewIds.footerContainer);
				if (footerContainer != null) {
					ViewGroup.LayoutParams containerParams = footerContainer.getLayoutParams();
					containerParams.height = (int) ((double) AppState.buttonWidth * 1.34D);
					footerContainer.setLayoutParams(containerParams);
				}
			} catch (Exception ignored) {
			}

			callback.onModeSelected(activity, AppState.dispMode);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Picks one of three sets of target classes. The first set is used when
	 * ActivityChecker.isActive() is true, the second when
	 * AppState.isRestrictedEnvironment(activity) is true, and the last otherwise. Within each set
	 * the button checks are separate ifs, not else-ifs: a first or second button starts its
	 * activity, then reaches the third-button check and returns there. A view that matches no
	 * button starts nothing and reports nothing.
	 */
	public static void openMealOrRecordScreen(NavigationCallback callback, Activity activity, View buttonView) {
		// Assigned only on the third-button path; every other path returns before the shared tail
		// reads it.
		Intent intent;
		if (ActivityChecker.isActive()) {
			// The comparison is by reference, so buttonView must be the very view object found
			// under that id in this activity.
			if (buttonView == activity.findViewById(ViewIds.firstModeButton)) {
				callback.onModeSelected(activity, 21);
				Intent modeIntent = new Intent(Intent.ACTION_MAIN);
				modeIntent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.SmarteSMBPJPN.BP.MainMeal");
				modeIntent.putExtra("DISP_MODE", 21);
				// setFlags replaces any earlier flags rather than adding to them.
				modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(modeIntent);
			}

			if (buttonView == activity.findViewById(ViewIds.secondModeButton)) {
				callback.onModeSelected(activity, 22);
				Intent modeIntent = new Intent(Intent.ACTION_MAIN);
				modeIntent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.SmarteSMBPJPN.BP.MainMeal");
				modeIntent.putExtra("DISP_MODE", 22);
				modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(modeIntent);
			}

			if (buttonView != activity.findViewById(ViewIds.thirdModeButton)) {
				return;
			}

			callback.onModeSelected(activity, 23);
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.SmarteSMBPJPN.BP.MainMeal");
		} else if (AppState.isRestrictedEnvironment(activity)) {
			if (buttonView == activity.findViewById(ViewIds.firstModeButton)) {
				callback.onModeSelected(activity, 21);
				Intent modeIntent = new Intent(Intent.ACTION_MAIN);
				modeIntent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.smart_one_health_core.YD.MainLifeRecord");
				modeIntent.putExtra("DISP_MODE", 21);
				modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(modeIntent);
			}

			if (buttonView == activity.findViewById(ViewIds.secondModeButton)) {
				callback.onModeSelected(activity, 22);
				Intent modeIntent = new Intent(Intent.ACTION_MAIN);
				modeIntent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.smart_one_health_core.YD.MainLifeRecord");
				modeIntent.putExtra("DISP_MODE", 22);
				modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(modeIntent);
			}

			if (buttonView != activity.findViewById(ViewIds.thirdModeButton)) {
				return;
			}

			callback.onModeSelected(activity, 23);
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.smart_one_health_core.YD.MainLifeRecord");
		} else {
			if (buttonView == activity.findViewById(ViewIds.firstModeButton)) {
				callback.onModeSelected(activity, 21);
				Intent modeIntent = new Intent(Intent.ACTION_MAIN);
				modeIntent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainMeal");
				modeIntent.putExtra("DISP_MODE", 21);
				modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(modeIntent);
			}

			if (buttonView == activity.findViewById(ViewIds.secondModeButton)) {
				// Unlike the other buttons, this one skips onModeSelected and DISP_MODE. It starts
				// its intent with FLAG_ACTIVITY_NEW_TASK instead of CLEAR_TOP.
				Intent graphIntent = new Intent(Intent.ACTION_MAIN);
				// The settings are loaded before the branch because both callback paths below take
				// this MetaSetting.
				MetaSetting metaSetting = new MetaSetting();
				metaSetting.loadFromDb();
				if (AppState.isRestrictedEnvironment(activity)) {
					// The callback builds the intent only when both preferences are true; a
					// missing key reads as false and selects the fixed GraphDisp02_Land class.
					if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
							"PrefControlModeGlu", false)
							&& (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(
									"PrefControlModeInsulin", false))) {
						// The callback may return any intent; setFlags below then overwrites
						// whatever flags it carried with FLAG_ACTIVITY_NEW_TASK alone.
						graphIntent = callback.createIntent(metaSetting);
					} else {
						graphIntent.setClassName(AppConstants.packageName,
								"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp02_Land");
					}
				} else {
					graphIntent = callback.createIntent(metaSetting);
				}

				graphIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(graphIntent);
			}

			if (buttonView != activity.findViewById(ViewIds.thirdModeButton)) {
				return;
			}

			callback.onModeSelected(activity, 23);
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainMeal");
		}

		// Tail shared by the third button in all three branches, whichever class name the branch
		// set.
		intent.putExtra("DISP_MODE", 23);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * Targets a single class in every case, with no environment checks. None of the three ifs
	 * returns early; if buttonView matches no button, nothing is reported or started.
	 */
	public static void openMainOtherScreen(NavigationCallback callback, Activity activity, View buttonView) {
		if (buttonView == activity.findViewById(ViewIds.firstModeButton)) {
			callback.onModeSelected(activity, 21);
			Intent modeIntent = new Intent(Intent.ACTION_MAIN);
			modeIntent.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.SmarteSMBPJPN.BP.MainOther");
			modeIntent.putExtra("DISP_MODE", 21);
			modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(modeIntent);
		}

		if (buttonView == activity.findViewById(ViewIds.secondModeButton)) {
			callback.onModeSelected(activity, 22);
			Intent modeIntent = new Intent(Intent.ACTION_MAIN);
			modeIntent.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.SmarteSMBPJPN.BP.MainOther");
			modeIntent.putExtra("DISP_MODE", 22);
			modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(modeIntent);
		}

		if (buttonView == activity.findViewById(ViewIds.thirdModeButton)) {
			callback.onModeSelected(activity, 23);
			Intent modeIntent = new Intent(Intent.ACTION_MAIN);
			modeIntent.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.SmarteSMBPJPN.BP.MainOther");
			modeIntent.putExtra("DISP_MODE", 23);
			modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(modeIntent);
		}
	}

	/**
	 * Two-way form of the same routing: AppState.isRestrictedEnvironment alone chooses between two
	 * target classes, and no ActivityChecker test is made. As before, only the third button
	 * reaches the shared tail.
	 */
	public static void openSmbgScreen(NavigationCallback callback, Activity activity, View buttonView) {
		Intent intent;
		if (AppState.isRestrictedEnvironment(activity)) {
			if (buttonView == activity.findViewById(ViewIds.firstModeButton)) {
				callback.onModeSelected(activity, 21);
				Intent modeIntent = new Intent(Intent.ACTION_MAIN);
				modeIntent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.smart_one_health_core.YD.MainActivity");
				modeIntent.putExtra("DISP_MODE", 21);
				modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(modeIntent);
			}

			if (buttonView == activity.findViewById(ViewIds.secondModeButton)) {
				callback.onModeSelected(activity, 22);
				Intent modeIntent = new Intent(Intent.ACTION_MAIN);
				modeIntent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.smart_one_health_core.YD.MainActivity");
				modeIntent.putExtra("DISP_MODE", 22);
				modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(modeIntent);
			}

			if (buttonView != activity.findViewById(ViewIds.thirdModeButton)) {
				return;
			}

			callback.onModeSelected(activity, 23);
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.smart_one_health_core.YD.MainActivity");
		} else {
			if (buttonView == activity.findViewById(ViewIds.firstModeButton)) {
				callback.onModeSelected(activity, 21);
				Intent modeIntent = new Intent(Intent.ACTION_MAIN);
				modeIntent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG");
				modeIntent.putExtra("DISP_MODE", 21);
				modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(modeIntent);
			}

			if (buttonView == activity.findViewById(ViewIds.secondModeButton)) {
				callback.onModeSelected(activity, 22);
				Intent modeIntent = new Intent(Intent.ACTION_MAIN);
				modeIntent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG");
				modeIntent.putExtra("DISP_MODE", 22);
				modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(modeIntent);
			}

			if (buttonView != activity.findViewById(ViewIds.thirdModeButton)) {
				return;
			}

			callback.onModeSelected(activity, 23);
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainSMBG");
		}

		intent.putExtra("DISP_MODE", 23);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * All three buttons are enabled first, so only the button for modeId stays disabled, whatever
	 * state an earlier call left. Example: modeId 22 leaves the first and third buttons enabled,
	 * and any value other than 21, 22 or 23 leaves all three enabled. The casts throw
	 * ClassCastException if a view under these ids is not an ImageButton.
	 */
	public static void updateButtonStates(NavigationCallback callback, Activity activity, int modeId) {
		ImageButton firstButton = (ImageButton) activity.findViewById(ViewIds.firstModeButton);
		ImageButton secondButton = (ImageButton) activity.findViewById(ViewIds.secondModeButton);
		ImageButton thirdButton = (ImageButton) activity.findViewById(ViewIds.thirdModeButton);
		firstButton.setEnabled(true);
		secondButton.setEnabled(true);
		thirdButton.setEnabled(true);

		// The button of the current mode is disabled
		switch (modeId) {
			case 21:
				firstButton.setEnabled(false);
				break;
			case 22:
				secondButton.setEnabled(false);
				break;
			case 23:
				thirdButton.setEnabled(false);
				break;
			default:
				break;
		}
	}

	/**
	 * Same three-way routing as openMealOrRecordScreen, but the first test is
	 * ActivityChecker.isActiveIn(activity), which takes the activity. The restricted branch goes
	 * to the same class as in that method.
	 */
	public static void openVitalScreen(NavigationCallback callback, Activity activity, View buttonView) {
		Intent intent;
		if (ActivityChecker.isActiveIn(activity)) {
			if (buttonView == activity.findViewById(ViewIds.firstModeButton)) {
				callback.onModeSelected(activity, 21);
				Intent modeIntent = new Intent(Intent.ACTION_MAIN);
				modeIntent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.SmarteSMBPJPN.BP.MainActivity");
				modeIntent.putExtra("DISP_MODE", 21);
				modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(modeIntent);
			}

			if (buttonView == activity.findViewById(ViewIds.secondModeButton)) {
				callback.onModeSelected(activity, 22);
				Intent modeIntent = new Intent(Intent.ACTION_MAIN);
				modeIntent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.SmarteSMBPJPN.BP.MainActivity");
				modeIntent.putExtra("DISP_MODE", 22);
				modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(modeIntent);
			}

			if (buttonView != activity.findViewById(ViewIds.thirdModeButton)) {
				return;
			}

			callback.onModeSelected(activity, 23);
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.SmarteSMBPJPN.BP.MainActivity");
		} else if (AppState.isRestrictedEnvironment(activity)) {
			if (buttonView == activity.findViewById(ViewIds.firstModeButton)) {
				callback.onModeSelected(activity, 21);
				Intent modeIntent = new Intent(Intent.ACTION_MAIN);
				modeIntent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.smart_one_health_core.YD.MainLifeRecord");
				modeIntent.putExtra("DISP_MODE", 21);
				modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(modeIntent);
			}

			if (buttonView == activity.findViewById(ViewIds.secondModeButton)) {
				callback.onModeSelected(activity, 22);
				Intent modeIntent = new Intent(Intent.ACTION_MAIN);
				modeIntent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.smart_one_health_core.YD.MainLifeRecord");
				modeIntent.putExtra("DISP_MODE", 22);
				modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(modeIntent);
			}

			if (buttonView != activity.findViewById(ViewIds.thirdModeButton)) {
				return;
			}

			callback.onModeSelected(activity, 23);
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.smart_one_health_core.YD.MainLifeRecord");
		} else {
			if (buttonView == activity.findViewById(ViewIds.firstModeButton)) {
				callback.onModeSelected(activity, 21);
				Intent modeIntent = new Intent(Intent.ACTION_MAIN);
				modeIntent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainVital");
				modeIntent.putExtra("DISP_MODE", 21);
				modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(modeIntent);
			}

			if (buttonView == activity.findViewById(ViewIds.secondModeButton)) {
				callback.onModeSelected(activity, 22);
				Intent modeIntent = new Intent(Intent.ACTION_MAIN);
				modeIntent.setClassName(AppConstants.packageName,
						"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainVital");
				modeIntent.putExtra("DISP_MODE", 22);
				modeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(modeIntent);
			}

			if (buttonView != activity.findViewById(ViewIds.thirdModeButton)) {
				return;
			}

			callback.onModeSelected(activity, 23);
			intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.MainVital");
		}

		intent.putExtra("DISP_MODE", 23);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	/**
	 * Builds an explicit ACTION_MAIN intent but does not start it. A CsiiDispKbn of exactly 1
	 * selects the GraphDisp02_Land_CSII class, and any other value, including 0, selects
	 * GraphDisp02_Land. No flags are set here.
	 */
	public static Intent createGraphIntent(
			NavigationCallback callback,
			MetaSetting metaSetting) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (metaSetting.getCsiiDispKbn() == 1) {
			intent.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp02_Land_CSII");
		} else {
			intent.setClassName(AppConstants.packageName,
					"jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GraphDisp02_Land");
		}
		return intent;
	}

}
