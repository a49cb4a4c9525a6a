package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import java.util.UUID;

import jp.co.zendenor.android.DiabetesSmartToolCore.ble_gt7510.Gt7510BleConstants;

/**
 * GATT ids of the byte-protocol glucose meter (BluetoothLeService, PairCodeInput) and the phase of
 * its exchange. The UUIDs of the meter's vendor service below are this build's own; a meter must
 * offer them.
 * The phase uses the same constants as the GT-7510 exchange, kept apart in this static field.
 */
public class BleGattUuids {

	public static Gt7510BleConstants.CommPhase phase;

	public final static UUID mainServiceUuid = UUID.fromString("4a5b0000-7c1e-4d2a-9f3b-5e6d7c8b9a01");
	/** Meter type 3 exchanges its frames over this characteristic. */
	public final static UUID notifyCharUuid = UUID.fromString("4a5b0001-7c1e-4d2a-9f3b-5e6d7c8b9a01");
	/** Every other meter type exchanges its frames over this characteristic. */
	public final static UUID reportCharUuid = UUID.fromString("4a5b0002-7c1e-4d2a-9f3b-5e6d7c8b9a01");

	// The BLE pulse oximeter of the live SpO2 graph (Spo2RealtimeGraph): its name characteristic,
	// read first, and its link's service, where it notifies frames on the command characteristic and
	// takes them on the data characteristic. These values too are this build's own.
	public final static String batteryServiceUuid = "4a5b1000-7c1e-4d2a-9f3b-5e6d7c8b9a01";
	public final static String deviceNameUuid = "4a5b1001-7c1e-4d2a-9f3b-5e6d7c8b9a01";
	public final static String serviceUuid = "4a5b2000-7c1e-4d2a-9f3b-5e6d7c8b9a01";
	public final static String commandCharUuid = "4a5b2001-7c1e-4d2a-9f3b-5e6d7c8b9a01";
	public final static String dataCharUuid = "4a5b2002-7c1e-4d2a-9f3b-5e6d7c8b9a01";
}
