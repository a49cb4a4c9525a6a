package settings;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * Default glucose unit for a fresh settings row: the second unit (mmol/L) where the app runs in
 * Russian, mg/dL elsewhere.
 */
public final class UnitDefault {

	private UnitDefault() {
	}

	public static boolean useSecondUnit() {
		return AppState.isLocaleLanguage("ru");
	}
}
