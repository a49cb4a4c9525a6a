/*
 * Holds constants shared by the medicine note code: a one-letter tag prefix, two flags read once
 * from external checkers when the interface is first initialized, and two screen modes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import device.FeatureFlags;
import app.modes.AppVariantChecker;

public abstract interface MedicineNoteConstants
{
	public static final String tagPrefix = buildTagPrefix();
	public static final boolean featureEnabled = FeatureFlags.isEnabled();
	public static final boolean isTargetVariant = AppVariantChecker.isTargetVariant();

	public enum ScreenMode
	{
		MEDICINE_LIST, MEDICINE_REGIST;
		private ScreenMode()
		{
		}
	}
	
	public static String buildTagPrefix() {
		return "b";
	}
}
