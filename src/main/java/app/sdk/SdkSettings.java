/*
 * Keeps the SDK type and a firmware string in an app-private preferences file, and createSdk
 * chooses an SDK instance from the stored type. getSdkType and createSdk both reread the
 * preference, so setSdkType takes effect on the next call.
 */
package app.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsavia.blemidautumn.bluetooth.impl.BleService;

/**
 * Bluetooth SDK設定
 */
public class SdkSettings
{
	//-----------------------------------------------
	// private
	//-----------------------------------------------
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(
                "com.Melsavia.Ble_Sdk_Preferences",
                Context.MODE_PRIVATE);
    }


	//-----------------------------------------------
	// public
	//-----------------------------------------------
	public static int getSdkType(Context context)
	{
        SharedPreferences pref = getPrefs(context);
        // Returns 1 when no type has been stored.
        return pref.getInt("com.Melsavia.SDK_Type", 1);
	}

    public static void setSdkType(Context context, int type) {
        SharedPreferences pref = getPrefs(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("com.Melsavia.SDK_Type", type);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next getSdkType sees the new type.
        editor.apply();
    }

    public static void setFirmware(Context context, String version) {
        SharedPreferences pref = getPrefs(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("com.Melsavia.SDK_Firmware", version);
        editor.apply();
    }

    // SDK種別に応じたインスタンスを取得
    protected static com.melsavia.blemidautumn.bluetooth.impl.a createSdk(Context context)
    {
        int type = getSdkType(context);

        com.melsavia.blemidautumn.bluetooth.impl.a sdk = null;

        // Types 0 and 1 and any unlisted value use one factory, 4 and 5 share a second, and 2 and
        // 3 each have their own; all are given BleService.d, and the instance is returned as is.
        switch (type)
        {
            case 0:
                sdk = com.melsavia.blemidautumn.bluetooth.impl.e.K(BleService.d);
                break;

            case 1:
                sdk = com.melsavia.blemidautumn.bluetooth.impl.e.K(BleService.d);
                break;

            case 4:
                sdk = com.melsavia.blemidautumn.bluetooth.impl.c_2.D(BleService.d);
                break;

            case 5:
                sdk = com.melsavia.blemidautumn.bluetooth.impl.c_2.D(BleService.d);
                break;

            case 2:
                sdk = com.melsavia.blemidautumn.bluetooth.impl.b_2.T(BleService.d);
                break;

            case 3:
                sdk = com.melsavia.blemidautumn.bluetooth.impl.d_2.C(BleService.d);
                break;
                
            default:
                sdk = com.melsavia.blemidautumn.bluetooth.impl.e.K(BleService.d);
                break;
        }

        return sdk;
    }
}
