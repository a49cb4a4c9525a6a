/*
 * Holds the shared Bluetooth LE identifiers for the device link, which are the characteristic UUID
 * strings and the UUID objects parsed from them. It also holds an enum naming each step of the
 * connection, authentication and remote-command exchanges. Every member is static, and the static
 * phase field is the only mutable state.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.ble_gt7510;

import java.util.UUID;

public class Gt7510BleConstants {

	/**
	 * This is null until some caller assigns it. Because it is static and non-final, every class
	 * reads and may change the same value.
	 */
	public static CommPhase phase;

	//*** characteristic UUIDs *******
	public static String serialNumberUuidString = "00002a25-0000-1000-8000-00805f9b34fb";
	/**
	 * These strings are non-final, but the UUIDs below are parsed from them once, during class
	 * initialisation. Changing a string later therefore leaves its UUID unchanged.
	 */
	public static String remoteCommandUuidString = "7ae40001-53f6-4628-8894-b231f30a81d7";
	public static String remoteDataUuidString = "7ae41001-53f6-4628-8894-b231f30a81d7";
	public static String remoteStatusUuidString = "7ae42001-53f6-4628-8894-b231f30a81d7";
	public static String remoteIndicationUuidString = "7ae42002-53f6-4628-8894-b231f30a81d7";

	/*** Services UUID ***/
	public final static UUID deviceInfoServiceUuid = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");

	/*** Characteristic UUID *******/
	public final static UUID serialNumberUuid = UUID.fromString(serialNumberUuidString);
	/**
	 * UUID.fromString throws IllegalArgumentException on a malformed string, which here would make
	 * class initialisation fail.
	 */
	public final static UUID remoteCommandUuid = UUID.fromString(remoteCommandUuidString);
	public final static UUID remoteDataUuid = UUID.fromString(remoteDataUuidString);
	public final static UUID remoteStatusUuid = UUID.fromString(remoteStatusUuidString);
	public final static UUID remoteIndicationUuid = UUID.fromString(remoteIndicationUuidString);
	/**
	 * This is the standard Client Characteristic Configuration descriptor, which is written to
	 * enable indications on a characteristic.
	 */
	public final  static UUID clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


	/**
	 * Declaration order fixes the ordinal() values, so inserting a constant shifts those of all
	 * that follow. The remote-command constants are grouped by the two-letter code in their names,
	 * each a request step followed by its result steps.
	 */
	public static enum CommPhase{
		NOT_CONNECT,
		DEVICE_NAME_SEND,
		DEVICE_NAME_RET_READ,
		COMM_SETTING_END,
		AUTH_DEVICE_IFNO_READ,
		AUTH_CHARENGE_GET,
		AUTH_SEND_AUTHCODE,
		INDICATION_ENABLE_CUSTOM_SECURITY,
		INDICATION_ENABLE_CUSTOM_COMMAND,
		ESTABLISHMENT_PHASE,
		TERMINATION_PHASE,
		REMOTE_COMMAND_PHASE_RE_R,          //一括データ受信・リモートコマンド実行要求
		REMOTE_COMMAND_PHASE_RE_E,          //一括データ受信・リモートコマンド実行結果要素
		REMOTE_COMMAND_PHASE_RE_DATA,       //一括データ受信・リモートコマンド実行リザルトデータ

		REMOTE_COMMAND_PHASE_WI_W,          //一括WiFi情報設定・リモートコマンド実行要求
		REMOTE_COMMAND_PHASE_WI_I,          //一括WiFi情報設定・リモートコマンド実行リザルト要素
		REMOTE_COMMAND_PHASE_WI_SEND_PRE,   //一括WiFi情報設定・リモートコマンド実行準備完了通知
		REMOTE_COMMAND_PHASE_WI_SEND_HEADER,//一括WiFi情報設定・リモートコマンド実行実行準備完了通知
		REMOTE_COMMAND_PHASE_WI_SEND_DATA,  //一括WiFi情報設定・WiFi情報データ
		REMOTE_COMMAND_PHASE_WI_SEND_END,   //一括WiFi情報設定・リモートコマンド実行終了通知

		REMOTE_COMMAND_PHASE_RD_R,          //測定データ削除・リモートコマンド実行要求
		REMOTE_COMMAND_PHASE_RD_D,          //測定データ削除・リモートコマンド実行リザルト要素

		REMOTE_COMMAND_PHASE_RT_R,          //リアルタイムデータ受信・リモートコマンド実行要求
		REMOTE_COMMAND_PHASE_RT_T,          //リアルタイムデータ受信・リモートコマンド実行リザルトタイプ
		REMOTE_COMMAND_PHASE_BD_B,          //生体情報データ受信・リモートコマンド実効要求
		REMOTE_COMMAND_PHASE_BD_D,          //生体情報データ受信・リモートコマンド実行リザルトデータ
		ACTION_RECEIVE_MODE,
		REMOTE_ERROR,
	}





	/**
	 * Everything is static, so an instance carries no state of its own.
	 */
	public Gt7510BleConstants() {

	}





}
