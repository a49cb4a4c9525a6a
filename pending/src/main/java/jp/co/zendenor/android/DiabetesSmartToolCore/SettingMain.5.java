package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.db.CheckRecord2;
import app.db.MetaSetting;
import app.mail.RecipeShare;
import app.shortcut.AppShortcutSetup;
import jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineSetting;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;

public class SettingMain extends BaseActivity4 {

	protected LinearLayout rootLayout = null;
	private LinearLayout dialogPanel = null;
	private TextView titleText = null;
	private TextView statusText = null;
	private ImageView iconView = null;

	private LinearLayout libreBackgroundLayout = null;

	private final int graphLowerLimit;
	private final int graphUpperLimit;
	
	private int unitSetting;
	
	// SharedPreferences
	protected static SharedPreferences preferences = null;

	private String[] choiceLabels;
	private String selectedOption;

	private CheckRecord2 menuItem = null;

	private LinearLayout rowWalk = null;

	private LinearLayout mediwalkLayout = null;

	private LinearLayout mediwalkPanel = null;
	private TextView mediwalkLabel = null;

	private LinearLayout bloodGraphLayout = null;

	private LinearLayout bluetoothLayout = null;

	private LinearLayout dispModeLayout = null;

	private LinearLayout shortcutsLayout = null;

	protected LinearLayout deviceLayout = null;

	protected LinearLayout pdfLayout = null;

	protected LinearLayout controlLayout = null;

	private LinearLayout rowLogin = null;

	protected LinearLayout cloudPanel = null;

	private LinearLayout rowGraph = null;

	private LinearLayout rowLibre = null;

	// 権限要求の結果
	private int permissionResult;

	/*
	 * 設定値からチェック情報を作成してデータベースへ保存する
	 */
	private void buildMenuItem(){
		// A non-numeric stored time makes parseInt throw, and the catch then skips
		// updateInDatabase, so the saved check record stays as it was.
		try{
			menuItem = new CheckRecord2();
			menuItem.setCheckId(9);
			menuItem.setCheckName(preferences.getString("PrefMenu", getString(StringIds.kh)));
			menuItem.setMessage(preferences.getString("PrefComment", getString(StringIds.eh)));
			menuItem.setCheckKbn1(1);
			menuItem.setMeasTime1(0);

			// A negative time marks the slot as off (kind 0). When PrefUndouUmu is 1, slots 2 and
			// 3 get kinds 2 and 3 instead of 1; slots 4 to 6 only ever use 0 or 1.
			menuItem.setMeasTime2(Integer.parseInt(preferences.getString("PrefMeasTime02", getString(StringIds.fh))));
			if (Integer.parseInt(preferences.getString("PrefMeasTime02", getString(StringIds.fh))) < 0){
				menuItem.setCheckKbn2(0);
			}else{
				if (Integer.parseInt(preferences.getString("PrefUndouUmu", getString(StringIds.lh))) ==  1){
					menuItem.setCheckKbn2(2);
				}else{
					menuItem.setCheckKbn2(1);
				}
			}

			menuItem.setMeasTime3(Integer.parseInt(preferences.getString("PrefMeasTime03", getString(StringIds.gh))));
			if (Integer.parseInt(preferences.getString("PrefMeasTime03", getString(StringIds.gh))) < 0){
				menuItem.setCheckKbn3(0);
			}else{
				if (Integer.parseInt(preferences.getString("PrefUndouUmu", getString(StringIds.lh))) ==  1){
					menuItem.setCheckKbn3(3);
				}else{
					menuItem.setCheckKbn3(1);
				}
			}

			menuItem.setMeasTime4(Integer.parseInt(preferences.getString("PrefMeasTime04", getString(StringIds.hh))));
			if (Integer.parseInt(preferences.getString("PrefMeasTime04", getString(StringIds.hh))) < 0){
				menuItem.setCheckKbn4(0);
			}else{
				menuItem.setCheckKbn4(1);
			}

			menuItem.setMeasTime5(Integer.parseInt(preferences.getString("PrefMeasTime05", getString(StringIds.ih))));
			if (Integer.parseInt(preferences.getString("PrefMeasTime05", getString(StringIds.ih))) < 0){
				menuItem.setCheckKbn5(0);
			}else{
				menuItem.setCheckKbn5(1);
			}

			menuItem.setMeasTime6(Integer.parseInt(preferences.getString("PrefMeasTime06", getString(StringIds.jh))));
			if (Integer.parseInt(preferences.getString("PrefMeasTime06", getString(StringIds.jh))) < 0){
				menuItem.setCheckKbn6(0);
			}else{
				menuItem.setCheckKbn6(1);
			}

			menuItem.updateInDatabase(AppState.mainDb);

		}catch(Exception e){
		}
	}
	
	/**
	 * インスリン入力モード設定ダイアログを表示する
	 * @param config 現在の入力モード
	 */
	private void showInsulinInputModeDialog(final int config){
		try{
			final String[] items = new String[2];
			items[0] = getResources().getString(StringIds.Sr);
			items[1] = getResources().getString(StringIds.Rr);
			
			// selectedOption starts at the current setting, so pressing OK without touching the
			// list saves the same value again.
			int checkedItem = 0;
			if(config == 0){
				selectedOption = getString(StringIds.Sr);
			}else{
				selectedOption = getString(StringIds.Rr);
				checkedItem = 1;
			}
			
			String configTitle = getString(StringIds.Qr);
			
			new AlertDialog.Builder(this)
		    .setIcon(android.R.drawable.ic_dialog_info)
		    .setTitle(configTitle)
		    .setSingleChoiceItems(items,
		    					  checkedItem,
								  new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int item) {
		        selectedOption = items[item];
		      }
		    })
		    .setPositiveButton(StringIds.I2, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int item) {
		    	  int modeValue = 1;
		    	  // The choice is matched by its label text: the Sr label saves 0, and anything
		    	  // else saves 1.
		    	  if(selectedOption.equals(getString(StringIds.Sr))){
		    		  modeValue = 0;
		    	  }else{
		    		  modeValue = 1;
		    	  }
		    	  
		    	  //////////////////////////////////////////////////
		    	  // Save setting
		    	  SharedPreferences.Editor editor = preferences.edit();
		    	  editor.putInt("PrefInsulinInputMode", modeValue);
		    	  editor.commit();
		    	  //////////////////////////////////////////////////
		    	  
		    	  updateSetting();
		      }
		    })
		    .setNegativeButton(StringIds.D2, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int item) {
		      }
		    })
		    .show();
			
		}catch(Exception e){
			AppState.logError("SettingMain updateInsulinInputMode err. " + e.getMessage());
			finish();
		}
	}
	
	/**
	 * Libre Data設定ダイアログを表示する
	 * @param config true:はい false:いいえ
	 */
	private void showLibreDataDialog(final boolean config){
		try{
			final String[] items = new String[2];
			items[0] = getResources().getString(StringIds.sr);
			items[1] = getResources().getString(StringIds.rr);
			
			int checkedItem = 0;
			if(config){
				selectedOption = getString(StringIds.sr);
			}else{
				selectedOption = getString(StringIds.rr);
				checkedItem = 1;
			}
			
			String configTitle = getString(StringIds.qr);
			
			new AlertDialog.Builder(this)
		    .setIcon(android.R.drawable.ic_dialog_info)
		    .setTitle(configTitle)
		    .setSingleChoiceItems(items,
		    					  checkedItem,
								  new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int item) {
		        selectedOption = items[item];
		      }
		    })
		    .setPositiveButton(StringIds.I2, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int item) {
		    	  boolean libreData = true;
		    	  // The sr label means true, and any other label means false.
		    	  if(selectedOption.equals(getString(StringIds.sr))){
		    		  libreData = true;
		    	  }else{
		    		  libreData = false;
		    	  }
		    	  
		    	  SharedPreferences.Editor editor = preferences.edit();
		    	  editor.putBoolean("PrefGluLibreData", libreData);
		    	  editor.commit();
		    	  
		    	  updateSetting();
		      }
		    })
		    .setNegativeButton(StringIds.D2, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int item) {
		      }
		    })
		    .show();
			
		}catch(Exception e){
			AppState.logError("SettingMain updateLibreData err. " + e.getMessage());
			finish();
		}
	}
	
	private void setupShortcuts() {
		// App shortcuts exist only from API 25 (N_MR1) on, and are also gated by
		// AppState.isShortcutSupported().
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && AppState.isShortcutSupported()) {
			SharedPreferences.Editor editor = preferences.edit();

			// 初期ショートカットをセットする
			AppShortcutSetup.setupFirstShortcuts(this);
				
			// ショートカットをセットする  0111 0100 (116)
			AppShortcutSetup.setShortcuts(this, 116);
			editor.putString("PrefAppShortcuts", String.valueOf(116));
			editor.putInt("PrefAppShortcuts", 116);
			editor.apply();
			
		}
	}


	/**
	 * SDカード保存設定ダイアログを表示する
	 * @param config true:はい false:いいえ
	 */
	private void showMemoSdSaveDialog(final boolean config){
		try{
			final String[] items = new String[2];
			items[0] = getResources().getString(StringIds.Lt);
			items[1] = getResources().getString(StringIds.Kt);

			int checkedItem = 0;
			if(config){
				selectedOption = getString(StringIds.Lt);
			}else{
				selectedOption = getString(StringIds.Kt);
				checkedItem = 1;
			}

			String configTitle = getString(StringIds.Wr);

			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(configTitle)
			.setSingleChoiceItems(items,
					checkedItem,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					selectedOption = items[item];
				}
			})
			.setPositiveButton(StringIds.I2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					boolean checkFlg = true;
					if(selectedOption.equals(getString(StringIds.Lt))){
						checkFlg = true;
						// The flag is saved only once the write permission is granted; otherwise
						// the handler returns, the old flag stays and the screen is not refreshed.
						// 1 is the request code passed through.
						permissionResult = AppState.checkPermission(SettingMain.this,
								android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
						if(!AppState.isGranted(permissionResult)) {
							return;	// 処理を中断
						}
					}else{
						checkFlg = false;
					}

					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("PrefGalleryMemoSaveFlg", checkFlg);
					editor.commit();

					updateSetting();
				}
			})
			.setNegativeButton(StringIds.D2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
				}
			})
			.show();

		}catch(Exception e){
			AppState.logError("SettingMain updateMemoSDSaveMode err. " + e.getMessage());
			finish();
		}
	}

	private RecipeShare mailBuilder;

	private void sendMail() {
        try {
            Intent intent = new Intent();
            String text = mailBuilder.buildShareText(this);

            // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps.
            // Exceptions, such as when no app can handle it, are swallowed, so nothing is shown to
            // the user.
            intent.setAction(android.content.Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));

            android.content.Context context = this;
            String subject = context.getResources().getString(StringIds.TB);

            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            startActivity(intent);
        }catch(Exception e){
            e.getMessage();
        }
	}

	/**
	 * 指定された配列リソース定義からラジオボタン選択ダイアログを生成して表示する
	 * @param sysClass 設定項目の種別
	 * @param arrayId 参照する配列リソース定義のID
	 * @param selectedKey 既に選択された値
	 * @param configKey プリファレンスキー
	 * @param configTitle ダイアログタイトル
	 * @param configType 値の種別 1:String 2:int
	 */
	private void showRadioSelectByArray(int sysClass,
			int arrayId,
			String selectedKey,
			final String configKey, String  configTitle,
			final int configType ){
		try{
			
			final int sysClassFinal = sysClass;
			final int arrayIdFinal = arrayId;
			final String[] items = getResources().getStringArray(arrayId);
			
			selectedOption = findArrayValue(sysClass, arrayId, selectedKey);
			
			// If the stored value's label is not in the array, the dialog preselects the first
			// item.
			int defaultSelectedNumber = 0;
			for(int i = 0;i < items.length;i ++){
				if(items[i].equals(selectedOption)){
					defaultSelectedNumber = i;
					break;
				}
			}
			new AlertDialog.Builder(this)
		    .setIcon(android.R.drawable.ic_dialog_info)
		    .setTitle(configTitle)
		    .setSingleChoiceItems(items,
		    					  defaultSelectedNumber,
								  new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int item) {
		        selectedOption = items[item];
		      }
		    })
		    .setPositiveButton(StringIds.I2, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int item) {
		    	  String configValue = findArrayValue(arrayIdFinal, sysClassFinal, selectedOption);
		    	  //////////////////////////////////////////////////
		    	  // Save setting
		    	  SharedPreferences.Editor editor = preferences.edit();
		    	  
		    	  // configType 1 stores the value as a String and 2 parses it as an int; any other
		    	  // type writes nothing, though the commit below still runs.
		    	  switch(configType){
		    	  case 1:editor.putString(configKey, configValue);
		    	  		 break;
		    	  case 2:editor.putInt(configKey, Integer.parseInt(configValue));
		    	  		 break;
		    	  }
		    	  editor.commit();
		    	  // The commit above must come first, because buildMenuItem reads PrefUndouUmu
		    	  // back from preferences and would otherwise rebuild the check record from the
		    	  // old value.
		    	  if(configKey.equals("PrefUndouUmu")){
		    		  buildMenuItem();	// チェック情報を更新する
		    		  if(configValue.equals("1")){
		    			  resetMeasTimeDefaults();
		    		  }
		    	  }
		    	  //////////////////////////////////////////////////
		    	  
		    	  updateSetting();
		      }
		    })
		    .setNegativeButton(StringIds.D2, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int item) {
		      }
		    })
		    .show();
			
		}catch(Exception e){
			AppState.logError("SettingMain updateRadioSelectByArray err. " + e.getMessage());
			finish();
		}
	}

	/**
	 * Each sysClass validates its own text and writes one preference. Branches that return early
	 * commit on their own or write elsewhere, and an unknown sysClass writes nothing.
	 */
	private void checkTextData(int sysClass, String str){
		try{
			SharedPreferences.Editor editor = preferences.edit();
			
			if(sysClass == 4){	// リマインダー時間
				try{
					// Zero, negative or non-numeric input falls back to the default reminder time
					// from resources.
					if(Integer.parseInt(str) <= 0){
						str = getString(StringIds.Jt);
					}					
				}catch(Exception e){
					str = getString(StringIds.Jt);
				}
				editor.putString("PrefReminderTime", str.trim());
			}else if (sysClass == 7) {		// 炭水化物量
				try {
					// Values outside 0.1 to 999.9 fall back to "10.0"; for example, "0.05" and
					// "abc" both store "10.0". The accepted text is stored without trimming.
					if ( (Float.parseFloat(str) < 0.1F)
						||(Float.parseFloat(str) > 999.9F) ) {
						str = "10.0";
					}
				}catch(Exception e){
					str = "10.0";
				}
				editor.putString("carbocount_pref1_edt_one_carbo", str);

			// Eメール
			}else if (sysClass == 20) {
				editor.putString("PrefMailAddress", str.trim());

			// SDカード保存フォルダ
			}else if (sysClass == 22) {
				
				editor.putString("PrefSDSaveFolder", str.trim());

			// 服薬アラーム時間
			}else if (sysClass == 34) {
				try{
					if(Integer.parseInt(str) <= 0){
						str = getString(StringIds.Cs);
					}
				}catch(Exception e){
					str = getString(StringIds.Cs);
				}
				// The alarm time is saved through MedicineSetting, not through this editor, so the
				// method returns before the shared commit.
				MedicineSetting.setAlarmTime(this, str.trim());
				return;
			
			// メニュー
			}else if (sysClass ==  9) {
				editor.putString("PrefMenu", str);
				// Commit before buildMenuItem, which reads PrefMenu and PrefComment back from
				// preferences.
				editor.commit();
				buildMenuItem();	// チェック情報を更新
				return;

			// コメント
			}else if (sysClass ==  10) {
				editor.putString("PrefComment", str);
				editor.commit();
				buildMenuItem();	// チェック情報を更新
				return;

			// ログインID
			}else if (sysClass ==  16) {
				String oldStr = preferences.getString("prefeSMBGLoginID", "");
				editor.putString("prefeSMBGLoginID", str.trim());
				editor.commit();
				// ログインIDが変わった場合はデバイスIDをリセット
				if (!oldStr.equals(str.trim())){
					MetaSetting metaSetting = new MetaSetting();
					metaSetting.resetDeviceId(AppState.metaDb);
				}
				return;
			// パスワード
			}else if (sysClass ==  17) {
				editor.putString("prefeSMBGLoginPassword", str.trim());

			// Eメール１
			}else if (sysClass ==  28) {
				editor.putString("PrefPDFOutMail1", str.trim());

			// Eメール２
			}else if (sysClass ==  29) {
				editor.putString("PrefPDFOutMail2", str.trim());

			// Eメール３
			}else if (sysClass ==  30) {
				editor.putString("PrefPDFOutMail3", str.trim());

			// 血糖値グラフ 上限・下限
			}else if (sysClass == 38 || sysClass == 39) {
				// With unit 0, the limit is stored as an int as entered, and only negative or
				// non-numeric input takes the default.
				if (AppState.getGlucoseUnitKbn() == 0) {
					if (sysClass == 38) {
						try {
							// 負の値の場合は既定値
							if(Integer.parseInt(str) < 0){
								// The upper line defaults to getDefaultGraphLimit(180) and the
								// lower line to getDefaultGraphLimit(70).
								str = String.valueOf(AppState.convertGlucoseUnitInt(180));
							}
						}catch(Exception e){
							str = String.valueOf(AppState.convertGlucoseUnitInt(180));
						}
						editor.putInt("PrefGluGraphLineUpper", Integer.parseInt(str.trim()));
					}else{
						try {
							// 負の値の場合は既定値
							if(Integer.parseInt(str) < 0){
								str = String.valueOf(AppState.convertGlucoseUnitInt(70));
							}
						}catch(Exception e){
							str = String.valueOf(AppState.convertGlucoseUnitInt(70));
						}
						editor.putInt("PrefGluGraphLineLower", Integer.parseInt(str.trim()));
					}



				}else{
					// In the other unit, input must be between 0 and 50. It is converted with
					// convertGraphLimit and then cast to int, so any fraction left after
					// conversion is dropped.
					if (sysClass == 38) {
						try {
							// 範囲外の場合は既定値
							if(Float.parseFloat(str) < 0){
								str = String.valueOf(AppState.convertGlucoseUnitInt(180));
							}
							if(Float.parseFloat(str) > 50){
								str = String.valueOf(AppState.convertGlucoseUnitInt(180));
							}
						}catch(Exception e){
							str = String.valueOf(AppState.convertGlucoseUnitInt(180));
						}
						editor.putInt("PrefGluGraphLineUpper", (int) AppState.reverseConvertGlu(Float.parseFloat(str.trim())) );
					}else{
						try {
							// 範囲外の場合は既定値
							if(Float.parseFloat(str) < 0){
								str = String.valueOf(AppState.convertGlucoseUnitInt(70));
							}
							if(Float.parseFloat(str) > 50){
								str = String.valueOf(AppState.convertGlucoseUnitInt(70));
							}
						}catch(Exception e){
							str = String.valueOf(AppState.convertGlucoseUnitInt(70));
						}
						editor.putInt("PrefGluGraphLineLower", (int) AppState.reverseConvertGlu(Float.parseFloat(str.trim())) );
					}

				}
			}else{
				return;
			}
			
			editor.commit();
			
		}catch(Exception e){
			// Any error while saving is logged and closes the settings screen.
			AppState.logError("SettingMain checkTextData err. " + e.getMessage());
			finish();
		}
	}
	
	/**
	 * セイリ表示設定ダイアログを表示する
	 * @param config true:はい false:いいえ
	 */
	private void showSeiriDisplayDialog(final boolean config){
		try{
			final String[] items = new String[2];
			items[0] = getResources().getString(StringIds.is);
			items[1] = getResources().getString(StringIds.hs);
			
			int checkedItem = 0;
			if(config){
				selectedOption = getString(StringIds.is);
			}else{
				selectedOption = getString(StringIds.hs);
				checkedItem = 1;
			}
			
			String configTitle = getString(StringIds.gs);
			
			new AlertDialog.Builder(this)
		    .setIcon(android.R.drawable.ic_dialog_info)
		    .setTitle(configTitle)
		    .setSingleChoiceItems(items,
		    					  checkedItem,
								  new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int item) {
		        selectedOption = items[item];
		      }
		    })
		    .setPositiveButton(StringIds.I2, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int item) {
		    	  boolean checkFlg = true;
		    	  // The is label means true, and any other label means false.
		    	  if(selectedOption.equals(getString(StringIds.is))){
		    		  checkFlg = true;
		    	  }else{
		    		  checkFlg = false;
		    	  }
		    	  
		    	  //////////////////////////////////////////////////
		    	  // Save setting
		    	  SharedPreferences.Editor editor = preferences.edit();
		    	  editor.putBoolean("PrefSeiriDisplay", checkFlg);
		    	  editor.commit();
		    	  //////////////////////////////////////////////////
		    	  
		    	  updateSetting();
		      }
		    })
		    .setNegativeButton(StringIds.D2, new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int item) {
		      }
		    })
		    .show();
			
		}catch(Exception e){
			AppState.logError("SettingMain updateSeiriDisplay err. " + e.getMessage());
			finish();
		}
	}
	
	/**
	 * Returns false only when all five slots would be "-1" after the edit, so a caller can refuse
	 * a change that turns every slot off. The pending value replaces the stored one first:
	 * sysClass 11 to 14 map to slots 2 to 5 and 37 to slot 6. Any other sysClass checks the stored
	 * values alone.
	 */
	private boolean hasMeasTimeSet(int sysClass, String str){
		String meas2 = "";
		String meas3 = "";
		String meas4 = "";
		String meas5 = "";
		String meas6 = "";

		meas2 = preferences.getString("PrefMeasTime02", getString(StringIds.fh));
		meas3 = preferences.getString("PrefMeasTime03", getString(StringIds.gh));
		meas4 = preferences.getString("PrefMeasTime04", getString(StringIds.hh));
		meas5 = preferences.getString("PrefMeasTime05", getString(StringIds.ih));
		meas6 = preferences.getString("PrefMeasTime06", getString(StringIds.jh));

		if(sysClass == 11){
			meas2 = str;
		}else if(sysClass == 12){
			meas3 = str;
		}else if(sysClass == 13){
			meas4 = str;
		}else if(sysClass == 14){
			meas5 = str;
		}else if (sysClass == 37) {
			meas6 = str;
		}

		// The test is a plain string match, so only the exact text "-1" counts as off.
		if(meas2.equals("-1")
		&& meas3.equals("-1")
		&& meas4.equals("-1")
		&& meas5.equals("-1")
		&& meas6.equals("-1")){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * The first flag set to 1 wins, in the fixed order below. The returned codes are not
	 * sequential, and 0 means no activity source is shown.
	 */
	private int getActivityDisplayKind(){
		int actDispKbn = 0;
		
		if(preferences.getInt("PrefActivityWalkmeterWalkwidgetDisp", 0) == 1){
			actDispKbn = 1;
		}else if(preferences.getInt("PrefActivityWalkmeterFitbitDisp", 0) == 1){
			actDispKbn = 2;
		}else if(preferences.getInt("PrefActivityWalkmeterTanitaDisp", 0) == 1){
			actDispKbn = 10;
		}else if(preferences.getInt("PrefActivityWalkmeterAanddDisp", 0) == 1){
			actDispKbn = 11;
		}else if(preferences.getInt("PrefActivityWalkmeterGooglefitDisp", 0) == 1){
			actDispKbn = 7;
		}else if(preferences.getInt("PrefActivityWalkmeterIXDADEXConnectDisp", 0) == 1){
			actDispKbn = 8;
		}else if(preferences.getInt("PrefActivityWalkmeterJawboneDisp", 0) == 1){
			actDispKbn = 3;
		}else if(preferences.getInt("PrefActivityWalkmeterMediwalkDisp", 0) == 1){
			actDispKbn = 6;
		}
		else if(preferences.getInt("PrefActivityWalkmeterI6HRCDisp", 0) == 1){
			actDispKbn = 9;
		}
		
		return actDispKbn;
	}
	
}
