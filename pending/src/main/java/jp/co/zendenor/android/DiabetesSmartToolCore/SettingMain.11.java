package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.db.IxdadexTable;
import app.ixdadex.DeviceData;
import app.ixdadex.IxdadexSync;
import app.ble2.BluetoothServiceHelper;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc;
import jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineSetting;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC.BluetoothLeService;

@SuppressWarnings("deprecation")
public class SettingMain extends BaseActivity4 {

	protected static SharedPreferences preferences;

	protected LinearLayout contentLayout;
	private LinearLayout photoLayout;
	private LinearLayout glucoseLayout;
	private TextView labelView;
	private LinearLayout insulinLayout;
	protected LinearLayout bodyTempPanel;
	private LinearLayout summaryLayout;
	private LinearLayout bloodGraphLayout;
	protected LinearLayout cloudPanel;
	private LinearLayout cameraLayout;
	private LinearLayout mealCameraLayout;
	private LinearLayout headerLayout;
	private TextView titleView;
	protected LinearLayout settingsLayout;
	private LinearLayout dispModeLayout;
	private TextView walkwidgetLabel;
	private LinearLayout galleryMemoLayout;
	private ImageView walkwidgetIcon;
	private boolean initFlag;
	private LinearLayout graphModeLayout;
	private boolean wearEnabled;
	private LinearLayout bluetoothLayout;
	private boolean hiddenSettingsUnlocked;
	private int displayMode;
	protected LinearLayout libreRootLayout;
	private LinearLayout dispLayout;
	private String[] choiceLabels;
	protected LinearLayout jumpTargetLayout;
	private int menuGroupId;
	private int menuLabelId;
	private LinearLayout medicineLayout;
	private LinearLayout deviceLayout;
	private LinearLayout walkLayout;
	private LinearLayout reviewLayout;
	protected LinearLayout bloodPressureLayout;
	private LinearLayout cameraSdLayout;
	private LinearLayout bodyLayout;
	private Boolean scrollPending;
	private final int dialogTitleResId;
	private View pendingPermissionView;
	protected int activeDeviceType;
	private Boolean pairingCheck;
	private Handler uiHandler;

	protected void X0(String key) {
		try {
			SharedPreferences.Editor editor = preferences.edit();
			int flg = preferences.getInt(key,0);
			if (flg == 1) {
				editor.putInt(key, 0 );
				editor.commit();
			} else if (flg == 0) {
				editor.putInt(key, 1 );
				editor.commit();

				if( key.equals("PrefVitalBloodPressureTanitaDisp") ){
					clearPreference(key);
                    int iState = IxdadexTable.countCollaboByCategory(0);
                    if(iState<=1){
                        ArrayList<DeviceData> device = IxdadexTable.loadRegisteredByCategory(0);
                        if(device!= null){
                            for(DeviceData data:device){
                                IxdadexTable.updateCollaboFlag(AppState.appContext, data.getSerial(), data.getName(), data.getStatus(), 0);
                            }
                        }
                    }
				} else if( key.equals("PrefVitalBloodPressureIXDADEXConnectDisp") ){
                    Intent intentMain = new Intent(Intent.ACTION_MAIN);
                    boolean installedIxdadex = IxdadexSync.isIxdadexInstalled(this);
                    if( !installedIxdadex ){
                        IxdadexSync.showInstallDialog(this);
                        return;
                    }
                    int iState = IxdadexTable.countCollaboByCategory(0);
                    if (iState <= 1) {
                        ArrayList<DeviceData> device = IxdadexTable.loadRegisteredByCategory(0);
                        if (device != null) {
                            IxdadexTable.updateCollaboFlag(AppState.appContext, device.get(0).getSerial(), device.get(0).getName(), device.get(0).getStatus(), 1);
                        }
                        int iRet = IxdadexSync.syncDeviceList(this);
                        if(iRet == 0){
                            intentMain.setClassName( AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.IXDADEXConnect.IXDADEXConnectActivity" );
                            intentMain.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                            startActivity( intentMain );
                            return;
                        }
                        IxdadexSync.showCooperationDialog(this);
                        return;
                    }
                    IxdadexSync.showStartDialog(this);
                    return;
				} else if( key.equals("PrefVitalBloodPressureAanddDisp") ){
					openSmbgWebPage(key);
                    int iState = IxdadexTable.countCollaboByCategory(0);
                    if(iState<=1){
                        ArrayList<DeviceData> device = IxdadexTable.loadRegisteredByCategory(0);
                        if(device!= null){
                            for(DeviceData data:device){
                                IxdadexTable.updateCollaboFlag(AppState.appContext, data.getSerial(), data.getName(), data.getStatus(), 0);
                            }
                        }
                    }
				} else {
					return;
				}
			} else {
				return;
			}
		    updateSetting();
		} catch ( Exception e ) {
			e.getMessage();
		}
	}
	protected void Y0(String key) {
		try {
			SharedPreferences.Editor editor = preferences.edit();
			int flg = preferences.getInt(key,0);
			if (flg == 1) {
				editor.putInt(key, 0 );
				editor.commit();
			} else if (flg == 0) {
				editor.putInt(key, 1 );
				editor.commit();
				if( !key.equals("PrefVitalBloodSugarAanddDisp") ) {
					return;
				}
				openSmbgWebPage(key);
			} else {
				return;
			}
		    updateSetting();
		} catch ( Exception e ) {
			e.getMessage();
		}
	}
	protected void Z0(String key) {
		try {
			SharedPreferences.Editor editor = preferences.edit();
			int flg = preferences.getInt(key,0);
			if (flg == 1) {
				editor.putInt(key, 0 );
				editor.commit();
			} else if (flg == 0) {
				editor.putInt(key, 1 );
				editor.commit();

				if( key.equals("PrefVitalBodyTemperatureIXDADEXConnectDisp") ){
                    Intent intentMain = new Intent(Intent.ACTION_MAIN);
                    boolean installedIxdadex = IxdadexSync.isIxdadexInstalled(this);
                    if( !installedIxdadex ){
                        IxdadexSync.showInstallDialog(this);
                        return;
                    }
                    int iState = IxdadexTable.countCollaboByCategory(5);
                    if (iState <= 1) {
                        ArrayList<DeviceData> device = IxdadexTable.loadRegisteredByCategory(5);
                        if (device != null) {
                            IxdadexTable.updateCollaboFlag(AppState.appContext, device.get(0).getSerial(), device.get(0).getName(), device.get(0).getStatus(), 1);
                        }
                        int iRet = IxdadexSync.syncDeviceList(this);
                        if(iRet == 0) {
                            intentMain.setClassName( AppConstants.packageName,
                                    "jp.co.zendenor.android.DiabetesSmartToolCore.IXDADEXConnect.IXDADEXConnectActivity");
                            intentMain.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                            startActivity( intentMain );
                            return;
                        }
                        IxdadexSync.showCooperationDialog(this);
                        return;
                    }
                    IxdadexSync.showStartDialog(this);
                    return;
				} else if (key.equals("PrefVitalBodyTemperatureAanddDisp")) {
					openSmbgWebPage(key);
                    int iState = IxdadexTable.countCollaboByCategory(5);
                    if (iState <= 1) {
                        ArrayList<DeviceData> device = IxdadexTable.loadRegisteredByCategory(5);
                        if (device != null) {
                            for (DeviceData data : device) {
                                IxdadexTable.updateCollaboFlag(AppState.appContext, data.getSerial(), data.getName(), data.getStatus(), 0);
                            }
                        }
                    }
                } else {
					return;
				}
			} else {
				return;
			}
		    updateSetting();
		} catch ( Exception e ) {
			e.getMessage();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode != 13) {
				super.onActivityResult(requestCode, resultCode, data);
			}
			if (requestCode == 10 && resultCode == RESULT_OK) {
				if (data != null && data.getBooleanExtra("I6HRC_PAIRING_RESULT", false)) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("PrefActivityWalkmeterI6HRCDisp", 1);
					editor.commit();
					updateSetting();
					pairingCheck = Boolean.FALSE;
					BluetoothLeService.Companion.start();
				}
			} else if (requestCode == 10 && resultCode == RESULT_CANCELED) {
				BluetoothServiceHelper.Companion helper = BluetoothServiceHelper.Companion;
				if (helper.isConnected(this)) {
					helper.disconnect(this);
				}
				pairingCheck = Boolean.FALSE;
			}
		} catch ( Exception e ) {
			e.getMessage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(LayoutIds.setting_main);
			wearEnabled = false;
			initFlag = false;
			hiddenSettingsUnlocked = false;

            try{
                Intent intent = getIntent( );
                Bundle ex = intent.getExtras();
                displayMode = ex.getInt("DISP_KBN",1);
            }
            catch( Exception e){
                displayMode = 1;
            }

		} catch ( Exception e ) {
			e.getMessage();
		}
	}

	@Override
		protected Dialog onCreateDialog(final int id) {
			String msgString = "";
			String title;
			String value;
			int editlen = 255;
			// input type passed on to the text input view
			int viewTyp = 1;

			try {

				switch (id) {
					case	4:
						title = getString(SettingIds.reminderTitle);
						msgString = getString(SettingIds.reminderMessage);
						value = preferences.getString( "PrefReminderTime", getString(SettingIds.reminderDefault) );
						viewTyp = 3;
						editlen = 2;
						break;

					case	7:
						title = getString(SettingIds.carbRatioTitle);
						msgString = getString(SettingIds.carbRatioMessage);
						value = preferences.getString("carbocount_pref1_edt_one_carbo", "10.0");
						viewTyp = 4;
						editlen = 5;
						break;

					case	20:
						title = getString(SettingIds.mailTitle);
						msgString = getString(SettingIds.mailMessage);
						value = preferences.getString("PrefMailAddress","" );
						viewTyp = 5;
						break;

					case	22:
						title = getString(SettingIds.sdFolderTitle);
						msgString = getString(SettingIds.sdFolderMessage);
						value = preferences.getString("PrefSDSaveFolder", "" );
						viewTyp = 6;
						break;

					case	34:
						title = getString(SettingIds.medicineTimeTitle);
						msgString = getString(SettingIds.medicineTimeMessage);
						value = MedicineSetting.getReminderTime(this);
						viewTyp = 3;
						editlen = 2;
						break;

					case	9:
						title = getString(SettingIds.menuTitle);
						msgString = getString(SettingIds.menuMessage);
						value = preferences.getString("PrefMenu", getString(SettingIds.menuDefault));
						editlen = 50;
						break;

					case	10:
						title = getString(SettingIds.commentTitle);
						msgString = getString(SettingIds.commentMessage);
						value = preferences.getString("PrefComment", getString(SettingIds.commentDefault));
						editlen = 100;
						break;

					case	16:
						title = getString(SettingIds.loginIdTitle);
						msgString = getString(SettingIds.loginIdMessage);
						value = preferences.getString( "prefeSMBGLoginID","" );
						viewTyp = 6;
						editlen = 10;
						break;

					case	17:
						title = getString( SettingIds.loginPasswordTitle);
						msgString = getString(SettingIds.loginPasswordMessage);
						value = preferences.getString( "prefeSMBGLoginPassword","" );
						viewTyp = 6;
						editlen = 10;
						break;

					case	38:
						title = getString(SettingIds.graphUpperTitle);
						if (AppState.getGlucoseUnitKbn() == 0) {
							editlen = 3;
							viewTyp = 3;
							msgString = getString(SettingIds.graphUpperMessageMg);
						}else{
							editlen = 4;
							viewTyp = 4;
							msgString = getString(SettingIds.graphUpperMessageMmol);
						}
						float graphUpper = AppState.convertGlucoseUnit(preferences.getInt("PrefGluGraphLineUpper", 180));
						value = AppState.formatGlucoseValue(graphUpper);
						break;

					case	39:
						title = getString(SettingIds.graphLowerTitle);
						if (AppState.getGlucoseUnitKbn() == 0) {
							editlen = 3;
							viewTyp = 3;
							msgString = getString(SettingIds.graphLowerMessageMg);
						}else {
							editlen = 4;
							viewTyp = 4;
							msgString = getString(SettingIds.graphLowerMessageMmol);
						}
						float graphLower = AppState.convertGlucoseUnit(preferences.getInt("PrefGluGraphLineLower", 70));
						value = AppState.formatGlucoseValue(graphLower);
						break;

					case	28:
						title = getString(SettingIds.pdfMail1Title);
						msgString = getString(SettingIds.pdfMailMessage);
						value = preferences.getString("PrefPDFOutMail1","" );
						editlen = 100;
						viewTyp = 5;
						break;
					case	29:
						title = getString(SettingIds.pdfMail2Title);
						msgString = getString(SettingIds.pdfMailMessage);
						value = preferences.getString("PrefPDFOutMail2","" );
						editlen = 100;
						viewTyp = 5;
						break;
					case	30:
						title = getString(SettingIds.pdfMail3Title);
						msgString = getString(SettingIds.pdfMailMessage);
						value = preferences.getString("PrefPDFOutMail3","" );
						editlen = 100;
						viewTyp = 5;
						break;
					default:
						title = "";
						value = "";
						editlen = 0;
						viewTyp = 0;
						break;
				}
	                 View item = createTextInputView( msgString, editlen, viewTyp, value );

		return new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(title)
				.setView(item)
				.setPositiveButton(SettingIds.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						LinearLayout layout = (LinearLayout) item;
						EditText edit = (EditText) layout.getChildAt(1);
						String value = edit.getText().toString();

						String stringValue = edit.getText().toString();
						saveDialogValue(id, stringValue);

					removeDialog(id);

					if ((id == 16) || (id == 17))
					{
						setBloodGraphLineEnabled(false);
					}

					updateSetting();
					}
				})
				.setNegativeButton(SettingIds.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(id);
					}
				}).create();
			} catch ( Exception e ) {
				AppState.logError("SettingMain onCreateDialog err. " + e.getMessage());
				return null;
			}

		}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		try{
	        setIntent(intent);

	        String userId="";
	        String displayName ="";
	        String deviceType ="";
	        String serialID ="";
	        Uri	uri = intent.getData();
	        if (uri != null) {
				Log.d("onNewIntent", "MainActivity onNewIntent() mUri = " + uri.toString() );

		        String Result = uri.getQueryParameter( "result" );
		        displayName = uri.getQueryParameter( "displayName" );
		        deviceType = uri.getQueryParameter( "deviceType" );
		        userId = uri.getQueryParameter( "userId" );
		        serialID = uri.getQueryParameter( "serialId" );
		        Log.d("onNewIntent", "\u3010URL\u30b9\u30ad\u30fc\u30e0\u3067\u623b\u3063\u3066\u304d\u305f\u7d50\u679c\u3011\nResult   = " + Result + "\n" +
		                                                                 "deviceType    = " + deviceType + "\n" +
		                                                                 "displayName    = " + displayName + "\n" +
		                                                                 "userId   = " + userId + "\n" +
		                                                                 "serialId = " + serialID + "\n" );


                IxdadexSync.showErrorDialog(this, Integer.valueOf(Result));

                if (Result.indexOf(Result) == 2 || Result.indexOf(Result) == 0 || Result.indexOf(Result) == 4) {

                    int iRet = IxdadexSync.syncDeviceList(this);
                    if((Integer.parseInt(Result)==0) &&  !deviceType.equals("")){

                        int itemState = IxdadexSync.deviceTypeCode(deviceType);
                        int iState = IxdadexTable.countCollaboByCategory(itemState);

                        if (iState <= 0) {
                            IxdadexTable.updateCollaboFlag(AppState.appContext, serialID, deviceType, Integer.parseInt(userId), 1);

                            if(itemState == 2 || itemState == 1 || itemState == 0 || itemState == 5) {
                                IxdadexSync.enableIxdadexSettings( this, itemState );
                            }
                        }
                    }
                    if(iRet == 0){
                        Intent intentMain = new Intent(Intent.ACTION_MAIN);
                        intentMain.setClassName( AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.IXDADEXConnect.IXDADEXConnectActivity");
                        intentMain.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        startActivity( intentMain );
                    }else{
                        if (displayName == null && Integer.parseInt(Result) > 0) {
                            switch(Integer.parseInt(Result)) {
                                case 1:
                                case 4:
                                    break;
                                default:
                                    IxdadexSync.showCooperationDialog(this);
                                    break;
                            }
                        }
                    }

                }


	        }
		} catch ( Exception e ) {
			e.getMessage();
		}
		}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			SharedPreferences.Editor editor = preferences.edit();
			if (100 == requestCode) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (pendingPermissionView == photoLayout) {
						applyPhotoPermission(pendingPermissionView);
					} else if (pendingPermissionView == mealCameraLayout) {
						applyMealCameraPermission();
					} else if (pendingPermissionView == headerLayout) {
						applyHeaderPermission();
					}
				}
			}

			if (120 == requestCode) {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (pendingPermissionView == contentLayout) {
						editor.putBoolean("PrefGallerySaveFlg", true);
						editor.commit();
						updateSetting();
					} else if (pendingPermissionView == galleryMemoLayout) {
						editor.putBoolean("PrefGalleryMemoSaveFlg", true);
						editor.commit();
						updateSetting();
					}
				}
			}

			if (133 == requestCode) {
				if (grantResults.length > 0 && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
					if (!hasBondedMeterDevice()) {
						showPermissionRationale(SettingIds.bluetoothPermissionTitle, SettingIds.bluetoothPermissionMessage);
					}
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

	@Override
    protected void onResume() {
		super.onResume();
		CreateInit();
        AppState.currentScreenCode = 15;
		BottomNavBarUpdate(this);
	}

    @Override
    protected void onStop(){
        super.onStop();

        // Map the active device mode to the activity display setting
        int activityDisp;
        activeDeviceType = getActivityMode();

        switch(activeDeviceType) {
            case -1:
            case 0:
            case 1:
                activityDisp = 0;
                break;
            case 2:
            case 3:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
                activityDisp = 1;
                break;
            case 7:
                activityDisp = ComFunc.CheckGoogleFitSync(this) ? 1 : 0;
                break;
            default:
                activityDisp = -1;
                break;
        }
	    SharedPreferences.Editor editor = preferences.edit();
        if(activityDisp == 0 && preferences.getInt("PrefActivityDisp2", 1)==0){
            preferences.getInt("PrefActivityDisp2", 1);
        }
        if(activityDisp != preferences.getInt("PrefActivityDisp",0)){
            editor.putInt("PrefActivityDisp",activityDisp);
        }

        editor.commit();
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (displayMode == 3) {
			if (scrollPending) {
				ScrollView sv = (ScrollView) findViewById(ViewIds.LayoutScroll);

				sv.scrollBy(0, jumpTargetLayout.getTop()+10);
				scrollPending = Boolean.FALSE;
			}
		}

		if (displayMode == 4) {
			if (scrollPending) {
				ScrollView sv = (ScrollView) findViewById(ViewIds.LayoutScroll);
				sv.scrollBy(0, medicineLayout.getTop()+10);
				scrollPending = Boolean.FALSE;
				}
			}
	    }

	public void prepareSPMenu(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			if (AppState.isShortcutSupported()) {
				boolean glumode = preferences.getBoolean("PrefControlModeGlu",false);
				boolean insulinmode = preferences.getBoolean("PrefControlModeInsulin",false);
				boolean hba1cmode = preferences.getBoolean("PrefHbA1cMenuDisp",false);
				if (glumode) {
					menuGroupId = ShortcutIds.spMenuGroup1;
					menuLabelId = ShortcutIds.spMenuLabel1;
					if (insulinmode && hba1cmode) {
						menuGroupId = ShortcutIds.spMenuGroup4;
						menuLabelId = ShortcutIds.spMenuLabel4;
					} else if (insulinmode) {
						menuGroupId = ShortcutIds.spMenuGroup2;
						menuLabelId = ShortcutIds.spMenuLabel2;
					} else if (hba1cmode) {
						menuGroupId = ShortcutIds.spMenuGroup3;
						menuLabelId = ShortcutIds.spMenuLabel3;
					}
				} else {
					menuGroupId = ShortcutIds.spMenuGroup0;
					menuLabelId = ShortcutIds.spMenuLabel0;
				}
			}
		}
	}

	public void prepareAPMenu(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			if (AppState.isShortcutSupported()) {
				boolean glumode = preferences.getBoolean("PrefControlModeGlu", false);
				boolean insulinmode = preferences.getBoolean("PrefControlModeInsulin", false);
				boolean hba1cmode = preferences.getBoolean("PrefHbA1cMenuDisp", false);
				if (glumode) {
					menuGroupId = ShortcutIds.apMenuGroup1;
					menuLabelId = ShortcutIds.apMenuLabel1;
					if (insulinmode && hba1cmode) {
						menuGroupId = ShortcutIds.apMenuGroup4;
						menuLabelId = ShortcutIds.apMenuLabel4;
					} else if (insulinmode) {
						menuGroupId = ShortcutIds.apMenuGroup2;
						menuLabelId = ShortcutIds.apMenuLabel2;
					} else if (hba1cmode) {
						menuGroupId = ShortcutIds.apMenuGroup3;
						menuLabelId = ShortcutIds.apMenuLabel3;
					}
				} else {
					menuGroupId = ShortcutIds.apMenuGroup0;
					menuLabelId = ShortcutIds.apMenuLabel0;
				}
			}
		}
	}

}
