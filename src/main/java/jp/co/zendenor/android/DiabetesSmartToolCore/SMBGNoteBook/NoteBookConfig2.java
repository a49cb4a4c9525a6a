/*
 * Holds shared notebook settings: a log tag, two feature switches read once when the interface is
 * first initialized, and the destinations NoteTabNavigator recognizes.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import app.modes.AppVariantChecker;
import device.FeatureFlags;

public interface NoteBookConfig2 {

    String logTag = initLogTag();
    boolean isTabFeatureOn = FeatureFlags.isEnabled();
    boolean isGraphFeatureOn = AppVariantChecker.isEnabled();

    static String initLogTag() {
        return "s";
    }

    enum NoteDestination {
        JIK_GRAPH_DISP_03,
        GRAPH_HENDOU_DISP_01,
        SEPA_GRAPH_DISP,
        VIEW_EDIT_BLOOD_GLUCOSE;
    }
}
