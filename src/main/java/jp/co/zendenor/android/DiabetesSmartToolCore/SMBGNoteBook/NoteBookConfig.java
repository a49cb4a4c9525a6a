/*
 * Supplies the shared log tag, two feature switches read once when the interface is initialized,
 * and the four screens the note tab bar offers.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import device.FeatureFlags;
import app.modes.AppVariantChecker;

public interface NoteBookConfig {
    String TAG = createTag();

    boolean walkEnabled = FeatureFlags.isEnabled();
    boolean activityEnabled = AppVariantChecker.isOfficialBuild();

    static String createTag() {
        return "b1";
    }

    enum NoteScreen {
        WALK_GRAPH,
        WALK_LIST,
        ACTIVITY_GRAPH,
        ACTIVITY_LIST
    }
}
