/*
 * Exposes two static int resource ids, one fixed number and carbo_input_menu's id.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

public final class ResourceIds
{
    public static final int resourceId;
    static {
        resourceId = 2131623936;
    }
    public static final int carboInputMenu = R.menu.carbo_input_menu;
}
