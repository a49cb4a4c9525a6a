/*
 * Static entry points for the Bluetooth layer: init turns on debug logging and registers the
 * callback with the message receiver, and getSdk builds an instance through SdkSettings.
 * isPacketValid filters send tasks by the stored SDK type, which is read anew on each call.
 */
package app.sdk;

import android.content.Context;

import app.log.Logger;

import queue.SendTask;

/**
 * Bluetooth SDKを一括で取得
 */
public class SdkFacade
{
	//-----------------------------------------------
	// 初期化
	//-----------------------------------------------
	public static void init(Context context, SdkCallback callback)
	{
		// BLEデバッグ用
		final boolean isDebug = true;
		Logger.init(isDebug, "SuperBleSDK");

		// BLEメッセージ受取用
		BleEventReceiver.getInstance(context, callback);
	}

	public static com.melsavia.blemidautumn.bluetooth.impl.a getSdk(Context context)
	{
		return SdkSettings.createSdk(context);
	}

	// BLEデバイス間メッセージ
	public static boolean isPacketValid(SendTask task)
	{
		// Only the type equal to sdkTypeCode (3 unless reassigned) is checked: data shorter than
		// two bytes, or starting with 0x21, 0xFF, is rejected, and every other type passes.
		if (isSdkTypeCode(task.getContext()))
		{
			byte[] bytes = task.getData();

			if (bytes.length >= 2)
			{
				if (bytes[0] == 0x21 && bytes[1] == (byte) 0xFF)
				{
					return false;
				}
			}
			else
			{
				return false;
			}
		}

		return true;
	}

	//-----------------------------------------------
	// BLE SEVICE接続
	//-----------------------------------------------
	public static int sdkTypeCode = 3;

	public static boolean isSdkTypeCode(Context context)
	{
		return getSdkType(context) == sdkTypeCode;
	}

	public static int getSdkType(Context context)
	{
		return SdkSettings.getSdkType(context);
	}

    public static void setSdkType(Context context, int type)
	{
        SdkSettings.setSdkType(context, type);
    }
}
