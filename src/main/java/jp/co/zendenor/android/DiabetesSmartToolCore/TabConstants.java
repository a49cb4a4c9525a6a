/*
 * Declares the two tab kinds and the log tag TabNavigation uses.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

public interface TabConstants {

    enum TabType {
        TAB_GRAPH,
        TAB_LIST
    }

    String TAG = buildTag();

    static String buildTag() {
        return "j";
    }

}
