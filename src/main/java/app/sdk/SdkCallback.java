/*
 * Declares the callbacks a Bluetooth listener implements: data and raw bytes, info and error text,
 * progress and result codes, connect and disconnect, scan state and scan results, device name, and
 * start, end and clear notices.
 */
package app.sdk;

import scan.DeviceScanResult;

/**
 * Bluetooth結果(コールバック)
 */
public interface SdkCallback
{
	public abstract void onData(byte[] data);
	public abstract void onRaw(byte[] data);
	public abstract void onInfo(String data);
	public abstract void onError(String data);

	public abstract void onProgress(int current, int max);
	public abstract void onResult(int flag, int error, String state);

	public abstract void onConnect();
	public abstract void onDisconnect();

    public abstract void onScanState(boolean started);
	public abstract void onStatus(DeviceScanResult result);
	public abstract void onName(String data);

	public abstract void onStart();
	public abstract void onEnd();
	public abstract void onClear();
}
