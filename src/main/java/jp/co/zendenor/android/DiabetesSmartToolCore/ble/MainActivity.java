package jp.co.zendenor.android.DiabetesSmartToolCore.ble;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import FeatureGateOne.ConnectivityChecker;
import glucose.AppLog;
import app.integrity.PackageChecker;
import app.meter2.ServiceController;

import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class MainActivity extends BaseActivity4
{
	private static SharedPreferences	prefs				= null;

	private TextView	macAddressText					= null;
	private TextView	yomiageText						= null;
	private TextView	splashTimeText					= null;
	private TextView	measTimingText					= null;
	private TextView	dalvarenText						= null;
	private TextView	getAllDataText					= null;
	private TextView	dispLogText						= null;
	
	private LinearLayout	pairedDeviceLayout			= null;
	private LinearLayout	yomiageLayout				= null;
	private LinearLayout	splashTimeLayout			= null;
	private LinearLayout	measTimingLayout			= null;
	private LinearLayout	dalvarenLayout					= null;
	private LinearLayout	getAllDataLayout			= null;
	private LinearLayout	dispLogLayout				= null;
	private ImageView		connectionIcon				= null;
	private LinearLayout	connectionLayout			= null;
	private LinearLayout	helpButton					= null;

	private int				clickCount					= 0;
	private long			lastClickTime				= 0;
	
	private String			selectedChoice				= null;
	
	private boolean			is1830Enabled				= false;

	/**
	 * コンストラクタ
	 */
	public MainActivity()
	{
		super();
	}

	/**
	 * BLEログ送信の確認
	 */
	private void ConfirmBLELog()
	{
		try
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String value = sp.getString("pref_ble_log", "");

			if (value.equals("")) {

				new AlertDialog.Builder(this).setCancelable(false)
											 .setTitle(getResources().getString(StringIds.ble_log_confirm_title))
											.setMessage(getResources().getString(StringIds.ble_log_confirm_message))
											.setPositiveButton(getResources().getString(StringIds.button_yes),
														new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int which) {

																	setBleLogSetting("log");

																	ShowInfoDialog();
												                }
											}).setNegativeButton(getResources().getString(StringIds.button_no),
													new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {

																setBleLogSetting("no");
															}
											}).show();
			}

		} catch (Exception ex) {

			String sMsg = ex.getMessage();
		}
	}

	/**
	 * ヘルプ表示
	 */
	private void Help()
	{
		try {

			// オンライン取説を表示
			Uri naviUri = Uri.parse(AppState.isJapaneseLocale() ? AppConstants.bleTroubleUrl : AppConstants.bleTroubleUrlG);
			Intent naviIntent = new Intent(Intent.ACTION_VIEW, naviUri);

			startActivity(naviIntent);


		} catch (Exception ex) {

		}
	}

	/**
	 * 設定画面上更新
	 */
	private void SettingViewUpdate()
	{
		try {

			// BLEのＭＡＣアドレス表示
			String macAddress = prefs.getString("BleMacAddress", "");
			if (macAddress.length() > 0) {

				macAddressText.setText(StringIds.ble_setting_macaddress_reg);
			}
			else {

				macAddressText.setText(StringIds.ble_setting_macaddress_none);
			}

			// 読み上げ表示
			int yomiage = prefs.getInt("BleYomiage", 1);
			if (yomiage == 1) {

				// 有効
				yomiageText.setText(StringIds.ble_setting_yomiage_on);
			}
			else {

				// 無効
				yomiageText.setText(StringIds.ble_setting_yomiage_off);
			}


			// 測定タイミング表示
			int meastiming = prefs.getInt("BleMeasTiming", 1);
			if (meastiming == 1) {

				// リアルタイム
				measTimingText.setText(StringIds.ble_setting_meastiming_realtime);
			}
			else {

				// 接続時まとめて
				measTimingText.setText(StringIds.ble_setting_meastiming_collect);
			}


			// e-SMBG表示
			int dalvarenInt = prefs.getInt("BleDalvaRen", 2);
			if (dalvarenInt == 1) {

				// 有効
				dalvarenText.setText(StringIds.ble_setting_dalvaren_on);
			}
			else {

				// 無効
				dalvarenText.setText(StringIds.ble_setting_dalvaren_off);
			}
			
			// e-SMBG設定について最終決定
			Boolean loginfo = loginCheck();
			dalvarenLayout.setVisibility(View.VISIBLE);


			// すべてのデータを取得表示
			String pairingDevice = prefs.getString("BlePairingDevice", "none");
			if (!pairingDevice.equals("none") && !pairingDevice.equals("")) {

				pairedDeviceLayout.setVisibility(View.VISIBLE);

				if (pairingDevice.equals("GT-7510") || pairingDevice.equals("GT-1830")) {

					getAllDataLayout.setVisibility(View.VISIBLE);
					
					if (!loginfo.booleanValue()) {

						// e-SMBG情報無し.
						dalvarenLayout.setVisibility(View.GONE);
					}
					else {
	
						dalvarenLayout.setBackgroundResource(DrawableIds.bg_itemlist_board);
					}
				}
				else {

					getAllDataLayout.setVisibility(View.GONE);		
					measTimingLayout.setBackgroundResource(DrawableIds.bg_itemlist_board);
					
					if (!loginfo.booleanValue()) {

						// e-SMBG情報無し.
						dalvarenLayout.setVisibility(View.GONE);
					}
					else {

						dalvarenLayout.setBackgroundResource(DrawableIds.bg_itemlist_board);
					}
				}
			}
			else {

				getAllDataLayout.setVisibility(View.GONE);
				pairedDeviceLayout.setVisibility(View.GONE);
				
				if (loginfo.booleanValue()) {
				
					// ログイン済み
					dalvarenLayout.setBackgroundResource(DrawableIds.bg_itemlist_board_last);
				}
				else {
					
					measTimingLayout.setBackgroundResource(DrawableIds.bg_itemlist_board_last);
					dalvarenLayout.setVisibility(View.GONE);
				}
				
				if (prefs.getInt("BleGetAllData", 2) == 1) {
					
					// すべてのデータ Off.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("BleGetAllData", 2);  // off
					
					editor.commit();
				}
			}

			int getAllDataInt = prefs.getInt("BleGetAllData", 2);
			if (getAllDataInt == 1) {

				// 有効
				getAllDataText.setText(StringIds.ble_setting_get_alldata_on);
			}
			else {

				// 無効
				getAllDataText.setText(StringIds.ble_setting_get_alldata_off);
			}




			// ＢＬＥログ表示
			int dispLog = prefs.getInt("BleDispLog", 2);
			if (dispLog == 1) {

				// 有効
				dispLogText.setText(StringIds.ble_setting_disp_log_on);
			}
			else {

				// 無効
				dispLogText.setText(StringIds.ble_setting_disp_log_off);
			}

			// 自動接続・通常接続表示
			int connectionMode = prefs.getInt("BleConnectionMode", 1);
			if (connectionMode == 1) {

				// 自動接続
				connectionLayout.setVisibility(View.GONE);
				connectionIcon.setVisibility(View.VISIBLE);
			}
			else {

				// 通常接続
				connectionLayout.setVisibility(View.VISIBLE);
				connectionIcon.setVisibility(View.GONE);
			}

			// 起動画面表示秒数
			int splashDisplayTime = prefs.getInt("BleSplushGmn", 5);
			if(splashDisplayTime == 0){
				splashTimeText.setText(StringIds.ble_setting_splash_time_off);
			}
			else if(splashDisplayTime == 5){
				splashTimeText.setText(StringIds.ble_setting_splash_time_5);
			}
			else if(splashDisplayTime == 10){
				splashTimeText.setText(StringIds.ble_setting_splash_time_10);
			}
			else if(splashDisplayTime == 15){
				splashTimeText.setText(StringIds.ble_setting_splash_time_15);
			}
			else if(splashDisplayTime == 20){
				splashTimeText.setText(StringIds.ble_setting_splash_time_20);
			}
			else if(splashDisplayTime == 25){
				splashTimeText.setText(StringIds.ble_setting_splash_time_25);
			}
			else if(splashDisplayTime == 30){
				splashTimeText.setText(StringIds.ble_setting_splash_time_30);
			}
			else{
				splashTimeText.setText(StringIds.ble_setting_splash_time_off);
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * サービス再起動
	 */
	private void SetConnectTimer()
	{
		try {

			BluetoothLeService.logDebug("■---SetConnectTimer------");

			SettingViewUpdate();

			// 一旦停止
			BluetoothLeService.logDebug("■SetConnectTimer-stopBluetoothLeService");
			ServiceController.stopBleService(this);

			try {

				// 2秒待つ
				Thread.sleep(2000);

			} catch (InterruptedException ex) {

				ex.printStackTrace();
			}

			// 開始
			BluetoothLeService.logDebug("■SetConnectTimer-startBluetoothLeService");
			ServiceController.startBleService(this);

		} catch (Exception ex) {

			String sMsg = ex.getMessage();
		}
	}

	private void setBleLogSetting(String strSettinsg) {

		SharedPreferences.Editor editor;

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		editor = sp.edit();
		editor.putString("pref_ble_log", strSettinsg);
		editor.putInt("pref_ble_log_send_count", 0);
		editor.commit();
	}

	private Boolean loginCheck() {

		Boolean		ret = true;

		String		strLoginId = prefs.getString("prefeSMBGLoginID", "");
		String		strLoginPassword = prefs.getString("prefeSMBGLoginPassword", "");

		if ((strLoginId != null && strLoginPassword != null) &&
			(!strLoginId.equals("") && !strLoginPassword.equals(""))) {

			ret = true;
		}
		else {

			ret = false;
		}

		return ret;
	}

	/**
	 * BLEログ送信の案内表示
	 */
	private void ShowInfoDialog()
	{
		new AlertDialog.Builder(this).setCancelable(false)
			.setTitle(getResources().getString(StringIds.ble_log_confirm_title))
			.setMessage(getResources().getString(StringIds.ble_log_info_message))
			.setPositiveButton(getResources().getString(StringIds.button_ok),
						new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
				                }
				}).show();
	}
	
	/**
	 * 初期化
	 */
	@Override
	protected void CreateInit()
	{
		try {

			super.CreateInit();

			is1830Enabled = false;

			// 変数の初期化
			prefs			= PreferenceManager.getDefaultSharedPreferences(this);
			
			// Viewの取得
			macAddressText	= (TextView)findViewById(ViewIds.txt_ble_macaddress);	// BLEのＭＡＣアドレス
			yomiageText		= (TextView)findViewById(ViewIds.txt_ble_yomiage);	// 読み上げ
			splashTimeText	= (TextView)findViewById(ViewIds.txt_ble_splash_time);	// 起動画面表示秒数
			measTimingText	= (TextView)findViewById(ViewIds.txt_ble_meastiming);	// 測定タイミング
			dalvarenText		= (TextView)findViewById(ViewIds.txt_ble_dalvaren);	// e-SMBG
			getAllDataText	= (TextView)findViewById(ViewIds.txt_ble_get_alldata);	// すべてのデータを取得
			dispLogText		= (TextView)findViewById(ViewIds.txt_ble_disp_log);	// ＢＬＥログ
			
			yomiageLayout	= (LinearLayout)findViewById(ViewIds.layout_ble_yomiage);	// 読み上げ設定
			splashTimeLayout= (LinearLayout)findViewById(ViewIds.layout_ble_splash_time);	// 起動画面表示秒数設定
			measTimingLayout= (LinearLayout)findViewById(ViewIds.layout_ble_meastiming);	// 測定タイミング設定
			dalvarenLayout		= (LinearLayout)findViewById(ViewIds.layout_ble_dalvaren);	// e-SMBG設定
			getAllDataLayout= (LinearLayout)findViewById(ViewIds.layout_ble_get_alldata);	// すべてのデータを取得設定
			dispLogLayout	= (LinearLayout)findViewById(ViewIds.layout_ble_disp_log);	// ＢＬＥログ設定

			pairedDeviceLayout	= (LinearLayout)findViewById(ViewIds.layout_ble_paired_device);	// ペアリングしたデバイス設定

			connectionIcon	= (ImageView)findViewById(ViewIds.img_connection_mode);		// 自動・通常接続アイコン
			connectionLayout= (LinearLayout)findViewById(ViewIds.layout_connection_mode);	// 自動・通常接続設定

			helpButton		= (LinearLayout)findViewById(ViewIds.layout_ble_help);	// ヘルプ.			
			
			if (AppState.isJapaneseLocale()) {
				
				if (!AppState.isReadoutSupported(this) && !AppState.isRestrictedBuild()) {
					
					yomiageLayout.setVisibility(View.GONE);
				}
				else {
					
					yomiageLayout.setVisibility(View.VISIBLE);
				}			
			}
			else {
				
				yomiageLayout.setVisibility(View.GONE);
			}
			
			if (ConnectivityChecker.isActive()) {

				yomiageLayout.setVisibility(View.GONE);

			} else if (PackageChecker.isTrustedBuild()) {

				yomiageLayout.setVisibility(View.GONE);

			}

			// ＢＬＥログ設定は設定値に関わらず非表示
			int dispLog = prefs.getInt("BleDispLog", 2);
			if (dispLog == 1) {
				
				dispLogLayout.setVisibility(View.GONE);
			}
			else {
				
				dispLogLayout.setVisibility(View.GONE);
			}
			
			// e-SMBG設定について最終決定
			Boolean loginfo = loginCheck();
			dalvarenLayout.setVisibility(View.VISIBLE);
			

			// すべてのデータを取得表示
			String pairingDevice = prefs.getString("BlePairingDevice", "none");
			if (!pairingDevice.equals("none") && !pairingDevice.equals("")) {

				pairedDeviceLayout.setVisibility(View.VISIBLE);

				if (pairingDevice.equals("GT-7510") || pairingDevice.equals("GT-1830")) {

					getAllDataLayout.setVisibility(View.VISIBLE);

					if (!loginfo.booleanValue()) {

						// e-SMBG情報無し.
						dalvarenLayout.setVisibility(View.GONE);
					}
					else {
	
						dalvarenLayout.setBackgroundResource(DrawableIds.bg_itemlist_board);
					}
				}
				else {

					getAllDataLayout.setVisibility(View.GONE);		
					measTimingLayout.setBackgroundResource(DrawableIds.bg_itemlist_board);
					
					if (!loginfo.booleanValue()) {

						// e-SMBG情報無し.
						dalvarenLayout.setVisibility(View.GONE);
					}
					else {

						dalvarenLayout.setBackgroundResource(DrawableIds.bg_itemlist_board);
					}
				}
			}
			else {

				getAllDataLayout.setVisibility(View.GONE);
				pairedDeviceLayout.setVisibility(View.GONE);
				
				if (loginfo.booleanValue()) {
	
					// ログイン済み
					dalvarenLayout.setBackgroundResource(DrawableIds.bg_itemlist_board_last);
				}
				else {
					
					measTimingLayout.setBackgroundResource(DrawableIds.bg_itemlist_board_last);
					dalvarenLayout.setVisibility(View.GONE);
				}
				
				if (prefs.getInt("BleGetAllData", 2) == 1) {
					
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("BleGetAllData", 2);  // off
					
					editor.commit();
				}
			}

			if (ConnectivityChecker.isActive()) {

				helpButton.setVisibility(View.GONE);

			} else if (PackageChecker.isTrustedBuild()) {

				helpButton.setVisibility(View.GONE);

			}
			
			if (AppState.isRestrictedBuild()) {
				
				helpButton.setVisibility(View.GONE);
			}

		} catch (Exception ex) {

			String sMsg = ex.getMessage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.ble_main);

		CreateInit();
	}

	/**
	 * 画面表示時
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		SettingViewUpdate();

		AppState.currentScreenCode = 15;
		BottomNavBarUpdate(this);
		
		CreateInit();
	}
	
	/**
	 * ActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		boolean bRet = false;
        if (requestCode == 10 && resultCode == RESULT_OK) {

            AppLog.log("Pairing...");

            try {

            	// stopService
            	AppLog.log("stopService(main_activity)...");
				ServiceController.stopBleService(this);

            } catch (Exception ex) {

            	AppLog.log("!! ERR stopService " + ex.getMessage());
            }

        	try {

        		// 2秒待つ
				Thread.sleep(2000);

	        	// startService
				AppLog.log("startService(main_activity)...");
	        	ServiceController.startBleService(this);

        	} catch(Exception ex) {

    			AppLog.log("!! ERR startService " + ex.getMessage());
        	}

        	try {

	        	Bundle bundle = data.getExtras();
	        	bRet = bundle.getBoolean("PAIRING_RET", false);
	        	if (bRet == true) {

	        		ConfirmBLELog();
	        	}

        	} catch (Exception ex) {

    			AppLog.log("!! ERR ConfirmBLELog " + ex.getMessage());
        	}
        }

        super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * ヘルプボタン押された時
	 */
	public void Help_OnClick(View view)
	{
		try {
			Help();

		} catch (Exception ex) {

			String sMsg = ex.getMessage();
		}
	}

	/**
	 * 設定ボタン押された時
	 */
	public void Setting_OnClick(View view)
	{
		try
		{
			
			final EditText	input = new EditText(this);
			long	curMSec = Calendar.getInstance().getTimeInMillis();

			if (lastClickTime == 0) {

				lastClickTime = curMSec;
				clickCount = 1;
			}
			else {

				if ((curMSec - lastClickTime) <= 1000) {

					clickCount++;
					lastClickTime = curMSec;
				}
				else {

					lastClickTime = curMSec;
					clickCount = 1;
				}
			}
			
			if (clickCount == 5) {
				
				new AlertDialog.Builder(this).setIcon( android.R.drawable.ic_dialog_info )
				 							 .setTitle(getString(StringIds.password_input_title))
				 							 .setView(input)
				 							 .setPositiveButton(getString(StringIds.button_ok), new DialogInterface.OnClickListener()
										     {
												public void onClick(DialogInterface dialog, int which)
												{
													StringBuilder	edit = new StringBuilder(input.getText().toString().trim());

													// 全角英数を半角英数に変換
													for (int i = 0; i < edit.length(); i++) {

														char fullCode = edit.charAt(i);
														char halfCode = '\u0000';

														if (((fullCode >= 0xFF10) && (fullCode <= 0xFF19)) || // full number 0-9
															((fullCode >= 0xFF21) && (fullCode <= 0xFF3A)) || // full Alphabet UPPER A-Z
															((fullCode >= 0xFF41) && (fullCode <= 0xFF5A))) { // full Alphabet LOWER a-z

															halfCode = (char)(fullCode - 0xFEE0);

															edit.setCharAt(i, halfCode);
														}
													}
													
													String	pass = edit.toString();
													if (pass.equals("1830")) {

														// GT-1830拡張対応(ログ)
														dispLogLayout.setVisibility(View.VISIBLE);
														
														is1830Enabled = true;
													}
													else {
														
														dispLogLayout.setVisibility(View.GONE);
														
														is1830Enabled = false;
													}
											}
				 							 }).setNegativeButton(getString(StringIds.button_cancel), new DialogInterface.OnClickListener()
										     {
												public void onClick(DialogInterface dialog, int which) {
													
													return;
										        }
										     }).show();
			}
			
		} catch(Exception ex) {

			String sMsg = "SettingMain Setting_OnClick err. " + ex.getMessage();
			
			AppState.logError(sMsg);
			
			this.finish();
		}
	}

	/**
	 * 読み上げ押された時
	 */
	private void showYomiageDialog(int val)
	{
		try
		{
			Resources res = getResources();
			String yomiageOn	= res.getString(StringIds.ble_setting_yomiage_on);
			String yomiageOff	= res.getString(StringIds.ble_setting_yomiage_off);

			final String[] items	= new String[]{yomiageOn, yomiageOff};
			Integer selectedItem	= 0;

			if(val == 1){	// 読み上げ「ON」

				selectedItem = 0;
				selectedChoice = getString(StringIds.ble_setting_yomiage_on);
			}
			else{	// 読み上げ「OFF」

				selectedItem = 1;
				selectedChoice = getString(StringIds.ble_setting_yomiage_off);
			}

			String yomiageMsg = getString(StringIds.ble_setting_yomiage_title);

			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
										 .setTitle(yomiageMsg)
										 .setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {

													selectedChoice = items[which];

											}}
										 )
										 .setPositiveButton(StringIds.button_ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													
													int yomiage = 1;
													if(selectedChoice.equals(getString(StringIds.ble_setting_yomiage_on))){
														yomiage = 1;	// 読み上げ「ON」
													}
													else{
														yomiage = 2;	// 読み上げ「OFF」
													}

													// 読み上げ設定
													SharedPreferences.Editor editor = prefs.edit();
													editor.putInt("BleYomiage", yomiage);
													editor.commit();

													SettingViewUpdate();
											}}
										).setNegativeButton(StringIds.button_cancel, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
										
													return;
										        }	
										    })
										    .show();
		}
		catch(Exception ex)
		{
			this.finish();
		}
	}

	/**
	 * 測定タイミング押された時
	 */
	private void showMeasTimingDialog(int val)
	{
		try
		{
			Resources res = getResources();
			String timingRealtime	= res.getString(StringIds.ble_setting_meastiming_realtime);
			String timigCollect		= res.getString(StringIds.ble_setting_meastiming_collect);

			final String[] items	= new String[]{timingRealtime, timigCollect};
			Integer selectedItem	= 0;

			if(val == 1){	// リアルタイム

				selectedItem = 0;
				selectedChoice = getString(StringIds.ble_setting_meastiming_realtime);
			}
			else{	// 接続時にまとめて

				selectedItem = 1;
				selectedChoice = getString(StringIds.ble_setting_meastiming_collect);
			}

			String meastimingMsg = getString(StringIds.ble_setting_meastiming_title);

			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
										 .setTitle(meastimingMsg)
										 .setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {

													selectedChoice = items[which];

											}}
										 )
										 .setPositiveButton(StringIds.button_ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													
													int meastiming = 1;
													if(selectedChoice.equals(getString(StringIds.ble_setting_meastiming_realtime))){
														meastiming = 1;	// リアルタイム
													}
													else{
														meastiming = 2;	// 接続時にまとめて
													}
													
													// 測定タイミング設定
													SharedPreferences.Editor editor = prefs.edit();
													editor.putInt("BleMeasTiming", meastiming);
													editor.commit();

													SettingViewUpdate();
											}}
										).setNegativeButton(StringIds.button_cancel, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
										
													return;
										        }	
										    })
										    .show();
		}
		catch(Exception ex)
		{
			
			this.finish();
		}
	}
	

	/**
	 * e-SMBG 押された時
	 */
	private void showDalvarenDialog(int val)
	{
		try
		{
			Resources res = getResources();
			String dalvarenOn	= res.getString(StringIds.ble_setting_dalvaren_on);
			String dalvarenOff	= res.getString(StringIds.ble_setting_dalvaren_off);

			final String[] items	= new String[]{dalvarenOn, dalvarenOff};
			Integer selectedItem	= 0;

			if(val == 1){	// e-SMBG「ON」

				selectedItem = 0;
				selectedChoice = getString(StringIds.ble_setting_dalvaren_on);
			}
			else{	// e-SMBG「OFF」

				selectedItem = 1;
				selectedChoice = getString(StringIds.ble_setting_dalvaren_off);
			}

			String dalvarenMsg = getString(StringIds.ble_setting_dalvaren_title);

			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
										 .setTitle(dalvarenMsg)
										 .setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {

													selectedChoice = items[which];

											}}
										 )
										 .setPositiveButton(StringIds.button_ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													
													int dalvarenInt = 1;
													if(selectedChoice.equals(getString(StringIds.ble_setting_dalvaren_on))){
														dalvarenInt = 1;	// e-SMBG「ON」
													}
													else{
														dalvarenInt = 2;	// e-SMBG「OFF」
													}

													// e-SMBG設定
													SharedPreferences.Editor editor = prefs.edit();
													editor.putInt("BleDalvaRen", dalvarenInt);
													editor.commit();

													SettingViewUpdate();
											}}
										).setNegativeButton(StringIds.button_cancel, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
										
													return;
										        }	
										    })
										    .show();
		}
		catch(Exception ex)
		{
			this.finish();
		}
	}
	
	/**
	 * すべてのデータを取得 押された時
	 */
	private void showGetAllDataDialog(int val)
	{
		try
		{
			Resources res = getResources();
			String getAllDataOn		= res.getString(StringIds.ble_setting_get_alldata_on);
			String getAllDataOff	= res.getString(StringIds.ble_setting_get_alldata_off);

			final String[] items	= new String[]{getAllDataOn, getAllDataOff};
			Integer selectedItem	= 0;

			if(val == 1){	// すべてのデータを取得「ON」

				selectedItem = 0;
				selectedChoice = getString(StringIds.ble_setting_get_alldata_on);
			}
			else{	// すべてのデータを取得「OFF」

				selectedItem = 1;
				selectedChoice = getString(StringIds.ble_setting_get_alldata_off);
			}

			String getAllDataMsg = getString(StringIds.ble_setting_get_alldata_title);

			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
										 .setTitle(getAllDataMsg)
										 .setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {

													selectedChoice = items[which];

											}}
										 )
										 .setPositiveButton(StringIds.button_ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													
													int getAllDataInt = 1;
													if(selectedChoice.equals(getString(StringIds.ble_setting_get_alldata_on))){
														getAllDataInt = 1;	// すべてのデータを取得「ON」
													}
													else{
														getAllDataInt = 2;	// すべてのデータを取得「OFF」
													}

													// すべてのデータを取得設定
													SharedPreferences.Editor editor = prefs.edit();
													editor.putInt("BleGetAllData", getAllDataInt);
													editor.commit();

													SettingViewUpdate();
											}}
										).setNegativeButton(StringIds.button_cancel, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
										
													return;
										        }	
										    })
										    .show();
		}
		catch(Exception ex)
		{
			
			this.finish();
		}
	}
	
	/**
	 * ＢＬＥログ 押された時
	 */
	private void showDispLogDialog(int val)
	{
		try
		{
			Resources res = getResources();
			String dispLogOn	= res.getString(StringIds.ble_setting_disp_log_on);
			String dispLogOff	= res.getString(StringIds.ble_setting_disp_log_off);

			final String[] items	= new String[]{dispLogOn, dispLogOff};
			Integer selectedItem	= 0;

			if(val == 1){	// ＢＬＥログ「ON」

				selectedItem = 0;
				selectedChoice = getString(StringIds.ble_setting_disp_log_on);
			}
			else{	// ＢＬＥログ「OFF」

				selectedItem = 1;
				selectedChoice = getString(StringIds.ble_setting_disp_log_off);
			}

			String dispLogMsg = getString(StringIds.ble_setting_disp_log_title);

			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
										 .setTitle(dispLogMsg)
										 .setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {

													selectedChoice = items[which];

											}}
										 )
										 .setPositiveButton(StringIds.button_ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													
													int dispLogInt = 1;
													if(selectedChoice.equals(getString(StringIds.ble_setting_disp_log_on))){
														dispLogInt = 1;	// ＢＬＥログ「ON」
													}
													else{
														dispLogInt = 2;	// ＢＬＥログ「OFF」
													}

													// ＢＬＥログ設定
													SharedPreferences.Editor editor = prefs.edit();
													editor.putInt("BleDispLog", dispLogInt);
													editor.commit();

													SettingViewUpdate();
											}}
										).setNegativeButton(StringIds.button_cancel, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
										
													return;
										        }	
										    })
										    .show();
		}
		catch(Exception ex)
		{
			
			this.finish();
		}
	}
	
	/**
	 * 自動・通常接続 押された時
	 */
	private void showConnectionModeDialog()
	{
		new AlertDialog.Builder(this).setCancelable(false)
			 .setTitle(getResources().getString(StringIds.connection_mode_title))
			.setMessage(getResources().getString(StringIds.connection_mode_message))
			.setPositiveButton(getResources().getString(StringIds.button_yes),
						new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									// 通常接続
									SharedPreferences.Editor editor = prefs.edit();
									editor.putInt("BleConnectionMode", 2);
									editor.commit();

									connectionLayout.setVisibility(View.VISIBLE);
									connectionIcon.setVisibility(View.GONE);

									SetConnectTimer();
				                }
				}).setNegativeButton(getResources().getString(StringIds.button_no),
						new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									// キャンセル
									connectionLayout.setVisibility(View.GONE);
									connectionIcon.setVisibility(View.VISIBLE);
				                }
				}).show();
	}

	/**
	 * 起動画面表示秒数 押された時
	 */
	private void showSplashTimeDialog(int val)
	{
		try
		{
			Resources res = getResources();
			String splashTimeOff	= res.getString(StringIds.ble_setting_splash_time_off);
			String splashTime5		= res.getString(StringIds.ble_setting_splash_time_5);
			String splashTime10		= res.getString(StringIds.ble_setting_splash_time_10);
			String splashTime15		= res.getString(StringIds.ble_setting_splash_time_15);
			String splashTime20		= res.getString(StringIds.ble_setting_splash_time_20);
			String splashTime25		= res.getString(StringIds.ble_setting_splash_time_25);
			String splashTime30		= res.getString(StringIds.ble_setting_splash_time_30);

			final String[] items	= new String[]{splashTimeOff, splashTime5, splashTime10, splashTime15, splashTime20, splashTime25, splashTime30};
			Integer selectedItem	= 0;

			if(val == 0){	// Off

				selectedItem = 0;
				selectedChoice = getString(StringIds.ble_setting_splash_time_off);
			}
			else if(val == 5){	// 5秒

				selectedItem = 1;
				selectedChoice = getString(StringIds.ble_setting_splash_time_5);
			}
			else if(val == 10){	// 10秒

				selectedItem = 2;
				selectedChoice = getString(StringIds.ble_setting_splash_time_10);
			}
			else if(val == 15){	// 15秒

				selectedItem = 3;
				selectedChoice = getString(StringIds.ble_setting_splash_time_15);
			}
			else if(val == 20){	// 20秒

				selectedItem = 4;
				selectedChoice = getString(StringIds.ble_setting_splash_time_20);
			}
			else if(val == 25){	// 25秒

				selectedItem = 5;
				selectedChoice = getString(StringIds.ble_setting_splash_time_25);
			}
			else if(val == 30){	// 30秒

				selectedItem = 6;
				selectedChoice = getString(StringIds.ble_setting_splash_time_30);
			}
			else{	// Off

				selectedItem = 0;
				selectedChoice = getString(StringIds.ble_setting_splash_time_off);
			}


			String splashMsg = getString(StringIds.ble_setting_splash_time_title);

			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
										 .setTitle(splashMsg)
										 .setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {

													selectedChoice = items[which];

											}}
										 )
										 .setPositiveButton(StringIds.button_ok, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													
													int splashTime = 0;

													if(selectedChoice.equals(getString(StringIds.ble_setting_splash_time_off))){
														splashTime = 0;
													}
													else if(selectedChoice.equals(getString(StringIds.ble_setting_splash_time_5))){
														splashTime = 5;
													}
													else if(selectedChoice.equals(getString(StringIds.ble_setting_splash_time_10))){
														splashTime = 10;
													}
													else if(selectedChoice.equals(getString(StringIds.ble_setting_splash_time_15))){
														splashTime = 15;
													}
													else if(selectedChoice.equals(getString(StringIds.ble_setting_splash_time_20))){
														splashTime = 20;
													}
													else if(selectedChoice.equals(getString(StringIds.ble_setting_splash_time_25))){
														splashTime = 25;
													}
													else if(selectedChoice.equals(getString(StringIds.ble_setting_splash_time_30))){
														splashTime = 30;
													}

													// 起動画面表示秒数設定
													SharedPreferences.Editor editor = prefs.edit();
													editor.putInt("BleSplushGmn", splashTime);
													editor.commit();

													SettingViewUpdate();
											}}
										).setNegativeButton(StringIds.button_cancel, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
										
													return;
										        }	
										    })
										    .show();
		}
		catch(Exception ex)
		{
			this.finish();
		}
	}

	/**
	 * ボタン押された時
	 */
	public void Button_Click(View view)
	{
		// 読み上げ
		if (view == yomiageLayout) {

			int yomiage = prefs.getInt("BleYomiage", 1);
			
			showYomiageDialog(yomiage);
		}

		// 測定タイミング
		if (view == measTimingLayout) {

			int meastiming = prefs.getInt("BleMeasTiming", 1);
			
			showMeasTimingDialog(meastiming);
		}
		
		// e-SMBG
		if (view == dalvarenLayout) {

			int dalvaren = prefs.getInt("BleDalvaRen", 2);
			
			showDalvarenDialog(dalvaren);
		}
		
		// すべてのデータを取得
		if (view == getAllDataLayout) {

			int getAllData = prefs.getInt("BleGetAllData", 2);
			
			showGetAllDataDialog(getAllData);
		}
		
		// ＢＬＥログ
		if (view == dispLogLayout) {

			int dispLog = prefs.getInt("BleDispLog", 2);
			
			showDispLogDialog(dispLog);
		}
		
		// 自動・通常接続
		if (view == pairedDeviceLayout) {

			int connectionMode = prefs.getInt("BleConnectionMode", 1);
			
			
			try {
				
				if (connectionMode == 1) {
					
					// 自動接続の場合は通常接続への変更を確認
					showConnectionModeDialog();
				}
				else {

					// 自動接続に戻す
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("BleConnectionMode", 1);
					editor.commit();

					connectionLayout.setVisibility(View.GONE);
					connectionIcon.setVisibility(View.VISIBLE);
				}
			} catch (Exception ex) {

				this.finish();
			}		}

		// ヘルプ
		if (view == helpButton) {
			
			try {
				
				Help();
				
			} catch (Exception ex) {
				
				
			}
		}

		// 起動画面表示秒数
		if (view == splashTimeLayout) {

			int splashTime = prefs.getInt("BleSplushGmn", 5);
			
			showSplashTimeDialog(splashTime);
		}
	}
	
	/**
	 * ペアリングボタン押された
	 */
	public void btnPairStart_Click(View view)
	{
		Intent intent;
		
		intent = new Intent(this, PairStart.class);
		try {
			
			startActivityForResult(intent, 10);
		} catch(Exception ex) {
			
		}
	}
}
