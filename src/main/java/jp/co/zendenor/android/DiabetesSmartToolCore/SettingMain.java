package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.blcon.BlconReceiver;
import jp.co.zendenor.android.DiabetesSmartToolCore.blcon.BluetoothSPP;
import android.app.ActivityManager;
import java.util.List;
import app.db.MealRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.CloudSettingActivity;
import android.content.pm.PackageManager;
import android.util.Log;
import androidx.core.content.ContextCompat;
import app.db.MetaSetting;
import app.shortcut.AppShortcutSetup;
import app.db.CheckRecord2;
import app.mail.RecipeShare;
import jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.MedicineSetting;
import android.content.res.Resources;
import android.content.SharedPreferences.Editor;
import app.db.IxdadexTable;
import esmbp.ActivityChecker;
import FeatureGateOne.ConnectivityChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DatabaseResetTask;
import app.ixdadex.IxdadexSync;
import android.preference.PreferenceManager;
import app.integrity.PackageChecker;
import glucose.AppLog;
import android.Manifest;
import android.view.Display;
import android.view.WindowManager;
import androidx.core.app.ActivityCompat;
import app.ixdadex.DeviceData;
import java.util.ArrayList;
import android.widget.ScrollView;
import java.util.Calendar;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc;
import android.app.Dialog;
import android.os.Bundle;
import app.ble2.BluetoothServiceHelper;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import app.upload.UploadDataEncoder;
import device.FeatureFlags;
import app.modes.AppVariantChecker;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
import app.http.HttpPostSender;

/**
 * Settings screen whose choice dialogs save the picked value, then call updateSetting to rebuild
 * the displayed rows.
 */
public 
class SettingMain extends BaseActivity4 {
	/**
	 * Static, so every instance shares one SharedPreferences; the OK handlers below write to it
	 * and expect it to be set before a dialog is shown.
	 */
	protected static SharedPreferences preferences;
	protected LinearLayout settingRow1;
	private LinearLayout settingRow2;
	private ImageView iconImage1;
	private LinearLayout settingRow3;
	protected LinearLayout settingRow4;
	protected LinearLayout settingRow5;
	protected TextView settingText;
	private LinearLayout settingRow6;
	private LinearLayout settingRow7;
	private LinearLayout settingRow8;
	protected LinearLayout settingRow9;
	protected LinearLayout settingRow10;
	private TextView valueText1;
	private LinearLayout settingRow11;
	private LinearLayout settingRow12;
	private LinearLayout settingRow13;
	protected LinearLayout settingRow14;
	private LinearLayout settingRow15;
	private TextView valueText2;
	private LinearLayout settingRow16;
	protected LinearLayout settingRow17;
	private LinearLayout settingRow18;
	private ImageView iconImage2;
	private LinearLayout settingRow19;
	protected LinearLayout settingRow20;
	private LinearLayout settingRow21;
	private LinearLayout settingRow22;
	private LinearLayout settingRow23;
	protected LinearLayout settingRow24;
	private LinearLayout settingRow25;
	private LinearLayout settingRow26;
	private LinearLayout settingRow27;
	private LinearLayout settingRow28;
	private LinearLayout settingRow29;
	private LinearLayout settingRow30;
	private LinearLayout settingRow31;
	private LinearLayout settingRow32;
	private LinearLayout settingRow33;
	protected LinearLayout settingRow34;
	private LinearLayout settingRow35;
	private LinearLayout settingRow36;
	private LinearLayout settingRow37;
	private TextView valueText3;
	protected LinearLayout settingRow38;
	private LinearLayout settingRow39;
	private LinearLayout settingRow40;
	private ImageView iconImage3;
	protected LinearLayout settingRow41;
	protected LinearLayout settingRow42;
	private LinearLayout settingRow43;
	protected LinearLayout settingRow44;
	protected LinearLayout settingRow45;
	private LinearLayout settingRow46;
	private LinearLayout settingRow47;
	protected LinearLayout settingRow48;
	protected LinearLayout settingRow49;
	protected LinearLayout mealCameraRow;
	private LinearLayout settingRow50;
	protected LinearLayout settingRow51;
	protected LinearLayout settingRow52;
	private LinearLayout mealCameraDetailRow;
	private LinearLayout settingRow53;
	protected TextView valueText4;
	protected LinearLayout settingRow54;
	private LinearLayout mealCameraFooterRow;
	private LinearLayout settingRow55;
	protected ImageView iconImage4;
	protected LinearLayout settingRow56;
	private TextView valueText5;
	private LinearLayout settingRow57;
	protected LinearLayout settingRow58;
	protected LinearLayout settingRow59;
	protected LinearLayout settingRow60;
	private LinearLayout settingRow61;
	protected TextView valueText6;
	protected LinearLayout settingRow62;
	private LinearLayout settingRow63;
	private LinearLayout settingRow64;
	protected ImageView iconImage5;
	protected LinearLayout settingRow65;
	private LinearLayout settingRow66;
	private LinearLayout settingRow67;
	protected LinearLayout settingRow68;
	protected LinearLayout settingRow69;
	private LinearLayout settingRow70;
	protected LinearLayout settingRow71;
	protected TextView valueText7;
	protected LinearLayout settingRow72;
	private LinearLayout settingRow73;
	private LinearLayout settingRow74;
	protected ImageView iconImage6;
	private MetaSetting graphPanel;
	private int workIndex;
	private LinearLayout settingRow75;
	private TextView valueText8;
	protected LinearLayout settingRow76;
	/**
	 * Label text of the entry picked in the open choice dialog; each dialog resets it before
	 * showing, because all dialogs share this one field.
	 */
	private String selectedOption;
	private long lastTime;
	private LinearLayout settingRow77;
	private ImageView iconImage7;
	protected LinearLayout settingRow78;
	private boolean flagFirst;
	private LinearLayout settingRow79;
	private LinearLayout settingRow80;
	protected TextView valueText9;
	private boolean flagSecond;
	private LinearLayout settingRow81;
	private LinearLayout settingRow82;
	protected ImageView iconImage8;
	private boolean flagThird;
	protected LinearLayout settingRow83;
	private LinearLayout settingRow84;
	private TextView valueText10;
	protected LinearLayout settingRow85;
	private int workValue1;
	protected LinearLayout settingRow86;
	private LinearLayout settingRow87;
	private ImageView iconImage9;
	protected TextView valueText11;
	private int workValue2;
	protected LinearLayout settingRow88;
	protected LinearLayout settingRow89;
	protected LinearLayout settingRow90;
	protected ImageView iconImage10;
	private int workValue3;
	protected LinearLayout settingRow91;
	private LinearLayout settingRow92;
	private LinearLayout settingRow93;
	protected LinearLayout settingRow94;
	private String[] choiceItems;
	protected LinearLayout settingRow95;
	private LinearLayout settingRow96;
	private TextView valueText12;
	protected TextView valueText13;
	protected LinearLayout settingRow97;
	private LinearLayout settingRow98;
	private ImageView iconImage11;
	protected ImageView iconImage12;
	private int workValue4;
	private LinearLayout settingRow99;
	private LinearLayout settingRow100;
	protected LinearLayout settingRow101;
	private int workValue5;
	private LinearLayout settingRow102;
	private LinearLayout settingRow103;
	protected LinearLayout settingRow104;
	private LinearLayout settingRow105;
	private TextView valueText14;
	protected TextView valueText15;
	private LinearLayout settingRow106;
	private ImageView iconImage13;
	protected ImageView iconImage14;
	private LinearLayout settingRow107;
	protected LinearLayout settingRow108;
	protected LinearLayout settingRow109;
	private LinearLayout settingRow110;
	private LinearLayout settingRow111;
	protected TextView valueText16;
	private LinearLayout settingRow112;
	private TextView valueText17;
	protected ImageView iconImage15;
	private LinearLayout settingRow113;
	private ImageView iconImage16;
	protected LinearLayout settingRow114;
	private LinearLayout settingRow115;
	private LinearLayout settingRow116;
	protected LinearLayout settingRow117;
	protected LinearLayout settingRow118;
	protected LinearLayout settingRow119;
	private LinearLayout settingRow120;
	protected TextView valueText18;
	protected LinearLayout settingRow121;
	private TextView valueText19;
	protected ImageView iconImage17;
	private LinearLayout settingRow122;
	private ImageView iconImage18;
	private LinearLayout settingRow123;
	private LinearLayout settingRow124;
	private LinearLayout settingRow125;
	private LinearLayout settingRow126;
	private LinearLayout settingRow127;
	private LinearLayout settingRow128;
	private LinearLayout settingRow129;
	private TextView valueText20;
	private LinearLayout settingRow130;
	private TextView valueText21;
	private LinearLayout settingRow131;
	private LinearLayout settingRow132;
	private LinearLayout settingRow133;
	private ImageView iconImage19;
	private LinearLayout settingRow134;
	private int workValue6;
	private LinearLayout settingRow135;
	private LinearLayout settingRow136;
	protected LinearLayout settingRow137;
	private LinearLayout settingRow138;
	protected AlertDialog.Builder dialogBuilder;
	private LinearLayout settingRow139;
	private LinearLayout settingRow140;
	private LinearLayout settingRow141;
	private LinearLayout settingRow142;
	private LinearLayout settingRow143;
	private LinearLayout settingRow144;
	private TextView valueText22;
	private LinearLayout settingRow145;
	private final int initialMode = 13;
	private final int menuItem1 = 1;
	private final int itemReminderDisp = 3;
	private final int menuItem4 = 4;
	private final int menuItem5 = 5;
	private final int menuItem6 = 6;
	private final int menuItem7 = 7;
	private final int menuItem8 = 8;
	private final int menuItem9 = 9;
	private final int menuItem10 = 10;
	private final int menuItem11 = 11;
	private final int menuItem12 = 12;
	private final int menuItem13 = 13;
	private final int menuItem14 = 14;
	private final int menuItem15 = 15;
	private final int menuItem16 = 16;
	private final int menuItem17 = 17;
	private final int menuItem19 = 19;
	private final int menuItem20 = 20;
	private final int menuItem21 = 21;
	private final int menuItem22 = 22;
	private final int menuItem23 = 23;
	private final int menuItem24 = 24;
	private final int menuItem25 = 25;
	private final int itemMealAddMemo = 26;
	private final int menuItem28 = 28;
	private final int menuItem29 = 29;
	private final int menuItem30 = 30;
	private final int itemHidUse = 31;
	private final int menuItem32 = 32;
	private final int menuItem33 = 33;
	private final int menuItem34 = 34;
	private final int menuItem35 = 35;
	private final int menuItem36 = 36;
	private final int menuItem37 = 37;
	private final int menuItem38 = 38;
	private final int menuItem39 = 39;
	private final int menuItem40 = 40;
	private final int menuItem41 = 41;
	private final int menuItem42 = 42;

	// テキスト入力欄の入力種別
	private final int inputTypeText = 1;
	private final int inputTypeMultiLine = 2;
	private final int inputTypeNumber = 3;
	private final int inputTypeDecimal = 4;
	private final int inputTypeEmail = 5;
	private final int inputTypePassword = 6;
	private final int optionFirst = 1;
	private final int optionSecond = 2;
	private final int flagOnValue = 1;
	private final int flagOffValue = 0;
	private Boolean notifyOnSync = true;
	private final int dialogTitleResId = 23;
	private final int subItem24 = 24;
	private final int kindFirst = 1;
	private final int dialogNoticeResId = 2;
	private final int modeFirst = 1;
	private final int modeSecond = 2;
	private final int tempUnitCount = 3;
	private boolean flgMealCamera = false;

	private View currentView = null;
	private int permissionResult = -1;

	private int imageQuality = 0;
	protected int viewMode = 0;
	private Boolean pendingFlag = false;

	/**
	 * Asks the handler to open the support page only when the device is online.
	 */
	private Runnable siteCheckRunnable = new Runnable() {
		@Override
		public void run() {
			// チェック結果をハンドラへ通知（0: サポートページを開く）
			siteHandler.sendEmptyMessage(AppState.isNetworkConnected(AppState.appContext) ? 0 : 1);
		}
	};

	/**
	 * Created during field initialisation, so it is bound to the activity's main-thread looper,
	 * and startActivity below runs on that thread.
	 */
	private Handler siteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The host depends on ConnectivityChecker.isAvailable(); in the other case
				// AppState.urlPrefix is put in front of the host name.
				Uri uri = Uri.parse(ConnectivityChecker.isAvailable()
						? "https://support-a.example/support/android/hid/list.aspx"
						: "https://" + AppState.urlPrefix + "support-b.example/support/android/hid/list.aspx");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}
	};

	private void startBlconService() {
		try {
			// BluetoothSPPサービスを起動
			BluetoothSPP.log("BlconServiceStart_Setting :"
					+ BlconReceiver.isServiceRunning(this,
							"jp.co.zendenor.android.DiabetesSmartToolCore.blcon.BluetoothSPP"));

			// The running check keeps a second start request from being sent to a service that is
			// already up.
			if (isServiceRunning("jp.co.zendenor.android.DiabetesSmartToolCore.blcon.BluetoothSPP") == false) {
				Intent intent = new Intent(this, BluetoothSPP.class);

				// From API 26, starting a service from this screen must go through
				// startForegroundService, and BluetoothSPP must then call startForeground within
				// the platform time limit.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
					BluetoothSPP.log("Build.VERSION_CODES.O");
					startForegroundService(intent);
				} else {
					startService(intent);
				}
			}
		} catch (Exception e) {
			// Start failures are not reported to the caller; the screen continues either way.
			e.getMessage();
		}
	}

	private void stopBlconService() {
		try {
			BluetoothSPP.log("BlconServiceStop_Setting :"
					+ BlconReceiver.isServiceRunning(this,
							"jp.co.zendenor.android.DiabetesSmartToolCore.blcon.BluetoothSPP"));

			// Stop is only requested while the service is running, so calling this with the
			// service stopped does nothing.
			if (isServiceRunning("jp.co.zendenor.android.DiabetesSmartToolCore.blcon.BluetoothSPP") == true) {
				Intent intent = new Intent(this, BluetoothSPP.class);
				BluetoothSPP.log("stopService!!!");
				stopService(intent);
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * テキスト入力画面のView生成
	 *
	 * @param title タイトル
	 * @param maxlength 最大入力文字数
	 * @param type 入力種別
	 * @param text 初期表示文字列
	 * @return 生成したView（失敗時はnull）
	 */
	private View createTextInputView(String title, int maxlength, int type,
			String text) {
		// Stays null unless the whole view is built without an exception.
		View dialogView = null;
		Context c = this;

		try {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = dm.scaledDensity;

			// Layout
			LinearLayout layout = new LinearLayout(c);
			layout.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are scaled by scaledDensity and truncated to whole pixels, e.g. at 1.5 the
			// 5-unit top margin becomes 7 px and the side margins 15 px.
			params.setMargins((int) (10 * density), (int) (5 * density), (int) (10 * density), 0);

			// タイトル
			TextView tvTitle = new TextView(c);
			tvTitle.setTextSize(16);
			tvTitle.setText(title);
			tvTitle.setGravity(Gravity.LEFT);
			layout.addView(tvTitle, params);

			// テキストボックス
			LinearLayout.LayoutParams params_text = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params_text.setMargins((int) (10 * density), (int) (5 * density), (int) (10 * density), 0);
			final EditText etText = new EditText(c);
			etText.setText(text);
			// A type outside 1 to 6 leaves the EditText's default input type unchanged.
			if (type == inputTypeText) {
				etText.setInputType(InputType.TYPE_CLASS_TEXT);
			} else if (type == inputTypeMultiLine) {
				etText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			} else if (type == inputTypeNumber) {
				etText.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if (type == inputTypeDecimal) {
				etText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			} else if (type == inputTypeEmail) {
				etText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			} else if (type == inputTypePassword) {
				etText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}
			// The length limit comes after setText, so it governs what the user types into the
			// box.
			etText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxlength) });
			etText.setGravity(Gravity.FILL_HORIZONTAL);
			layout.addView(etText, params_text);
			// The layout is only returned once everything has been built; any exception leaves the
			// result null, so callers must check for it.
			dialogView = layout;
		} catch (Exception e) {
			AppState.logError("SettingMain getTextInputDialogView err. " + e.getMessage());
		}

		return dialogView;
	}

	/**
	 * 日付と時刻の自動設定が有効かチェック
	 *
	 * @return true: 自動設定 false: 手動設定
	 */
	private boolean isAutoTimeEnabled() {
		// A missing setting reads as 0 and is treated as manual time.
		return Settings.Global.getInt(getContentResolver(), "auto_time", 0) > 0;
	}

	/**
	 * 血糖値の上部グラフ表示種別で選択ダイアログ表示
	 *
	 * @param pref 現在の設定値
	 *
	 */
	private void showBloodTopGraphDialog(int pref) {
		// Shows the current graph mode preselected and saves the new choice to PrefBloodTopGraph
		// as 0 to 3.
		try {
			String title = getString(StringIds.blood_top_graph);

			final String[] choices = new String[] {
					getResources().getString(StringIds.blood_top_graph_mode0),
					getResources().getString(StringIds.blood_top_graph_mode1),
					getResources().getString(StringIds.blood_top_graph_mode2),
					getResources().getString(StringIds.blood_top_graph_mode3) };

			int index = 0;

			// Values 0 to 2 preselect their own entry; any other value, including negatives,
			// preselects mode 3.
			if (pref == 0) {
				index = 0;
				selectedOption = getString(StringIds.blood_top_graph_mode0);
			} else if (pref == 1) {
				index = 1;
				selectedOption = getString(StringIds.blood_top_graph_mode1);
			} else if (pref == 2) {
				index = 2;
				selectedOption = getString(StringIds.blood_top_graph_mode2);
			} else {
				index = 3;
				selectedOption = getString(StringIds.blood_top_graph_mode3);
			}

			// ダイアログを表示 ＞OKボタン クリック処理＞ 選択された項目に対応するフィールドを更新
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info).setTitle(title) // タイトル
					.setSingleChoiceItems(choices, index,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									selectedOption = choices[which];
								}
							}).setPositiveButton(StringIds.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									int result = 0;
									// The choice is carried as label text and turned back into a
									// number by string comparison, so the four mode labels must
									// stay distinct; a duplicate label would always map to the
									// first match.
									if (selectedOption.equals(getString(StringIds.blood_top_graph_mode0))) {
										result = 0;
									} else if (selectedOption.equals(getString(StringIds.blood_top_graph_mode1))) {
										result = 1;
									} else if (selectedOption.equals(getString(StringIds.blood_top_graph_mode2))) {
										result = 2;
									} else {
										result = 3;
									}

									SharedPreferences.Editor editor = preferences.edit();
									editor.putInt("PrefBloodTopGraph", result);
									// commit writes synchronously, so updateSetting sees the new
									// value when it rebuilds the screen.
									editor.commit();

									// 表示更新（再作成）呼び出し
									updateSetting();
								}
							})
					.setNegativeButton(StringIds.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// nop
								}
							}).show();

		} catch (Exception e) {
			AppState.logError("SettingMain updateBloodTopGraphMode err. " + e.getMessage());
			// On failure the whole settings screen is closed, not just the dialog.
			finish();
		}
	}

	/**
	 * 2択用ダイアログ表示
	 *
	 * @param mode 設定項目
	 * @param pref 現在の設定値（1: 選択肢1）
	 *
	 */
	private void showUseModeDialog(int mode, int pref) {
		try {
			String title = "";
			String[] choices;
			int index;

			choices = new String[] {
					getResources().getString(StringIds.use),
					getResources().getString(StringIds.not_use) };
			// Only 1 means "use"; every other stored value preselects "not use".
			if (pref == 1) {
				index = 0;
				selectedOption = getString(StringIds.use);
			} else {
				index = 1;
				selectedOption = getString(StringIds.not_use);

			}

			// Only itemReminderDisp gets a title and a saved effect; any other mode shows an
			// untitled dialog whose OK only refreshes the screen.
			if (mode == itemReminderDisp) {
				title = getString(StringIds.reminder_disp_title);
			}

			// ダイアログを表示 ＞OKボタン クリック処理＞ 選択された項目に対応するフィールドを更新
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info).setTitle(title) // タイトル
					.setSingleChoiceItems(choices, index,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									selectedOption = choices[which];
								}
							})
					.setPositiveButton(StringIds.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// 1 means use and 0 means not use, matching the pref
									// convention of this dialog.
									int result = 1;
									if (selectedOption.equals(getString(StringIds.use))) {
										result = 1;
									} else {
										result = 0;
									}

									if (mode == itemReminderDisp) {
										// The reminder setting goes through graphPanel rather than
										// preferences, and the panel is written to the meta
										// database before the screen is rebuilt.
										graphPanel.setReminderDispKbn(result);
										graphPanel.update(AppState.metaDb);
									}

									// 表示更新（再作成）呼び出し
									updateSetting();
								}
							}).setNegativeButton(StringIds.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// nop
										}
									}).show();
		} catch (Exception e) {
			AppState.logError("SettingMain updateUseMode err. " + e.getMessage());
			finish();
		}
	}

	private void updateMealCameraVisibility() {
		try {
			// API24未満は食事撮影有効/無効を選択
			if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
				// The flag is cleared first so it is false whenever the stored mode is not 2.
				flgMealCamera = false;
				mealCameraRow.setVisibility(View.VISIBLE);
				mealCameraDetailRow.setVisibility(View.GONE);
				mealCameraFooterRow.setVisibility(View.VISIBLE);

				// Default 1 means disabled; only 2 enables the meal camera and calls
				// AppState.initCameraSizes.
				int cameraMode = preferences.getInt(
						"PrefMealCameraMode2", 1);
				// 有効モード
				if (cameraMode == 2) {
					flgMealCamera = true;
					AppState.initCameraSizes(true);
					// 無効モード
				} else {
					flgMealCamera = false;
				}
				// API24以上は食事写真無効
			} else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				flgMealCamera = false;
				mealCameraRow.setVisibility(View.GONE);
				mealCameraDetailRow.setVisibility(View.GONE);
				mealCameraFooterRow.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * ペアリング済みのデバイスに851PBTまたは411PBTが含まれるかチェックする.
	 * @return true: 該当機器あり false: 該当機器なし
	 */
	private boolean hasBondedMeterDevice() {
		boolean dispFlag = false;

		// Any exception, such as a device with no Bluetooth adapter or a bonded device whose name
		// is null, makes the method report false.
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			for (BluetoothDevice bt: bluetoothAdapter.getBondedDevices()) {
				// indexOf(...) > 0 counts a model string only when at least one character comes
				// before it, so a name that begins with "851PBT" or "411PBT" does not match.
				if (bt.getName().indexOf("851PBT") > 0 || bt.getName().indexOf("411PBT") > 0) {
					dispFlag = true;
					break;
				}
			}
		}catch(Exception e){
			dispFlag = false;
		}
		return dispFlag;
	}

	/**
	 * 2択用ダイアログ表示
	 *
	 * @param mode 設定項目
	 * @param pref 現在の設定値
	 *
	 */
	private void showUseMode2Dialog(int mode, boolean pref) {
		try {
			String title = "";
			String[] choices;
			int index;

			choices = new String[] {
					getResources().getString(StringIds.use),
					getResources().getString(StringIds.not_use) };
			if (pref == true) {
				index = 0;
				selectedOption = getString(StringIds.use);
			} else {
				index = 1;
				selectedOption = getString(StringIds.not_use);
			}

			if (mode == itemMealAddMemo) {
				title = getString(StringIds.meal_add_memo_title);
			} else if (mode == itemHidUse) {
				title = getString(StringIds.hid_use_title);
			}

			// ダイアログを表示 ＞OKボタン クリック処理＞ 選択された項目に対応するフィールドを更新
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info).setTitle(title) // タイトル
					.setSingleChoiceItems(choices, index,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,	int which) {
									selectedOption = choices[which];
								}
							}).setPositiveButton(StringIds.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											boolean result = false;

											if (selectedOption.equals(getString(StringIds.use))) {
												result = true;
											} else {
												result = false;
											}

											// Only these two modes write a preference; any other
											// mode skips the write but still refreshes the screen.
											if (mode == itemMealAddMemo || mode == itemHidUse) {
												SharedPreferences.Editor editor = preferences.edit();

												if (mode == itemMealAddMemo) {
													// Stored as a boolean, unlike the int values used by
													// the other dialogs.
													editor.putBoolean("PrefMealAddMemo", result);

												} else if(mode == itemHidUse) {
													editor.putBoolean("PrefHIDSanwaUse", result);
												}
												editor.commit();
											}

											// 表示更新（再作成）呼び出し
											updateSetting();
										}
									}).setNegativeButton(StringIds.cancel,
											new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// nop
										}
									}).show();
		} catch (Exception e) {
			AppState.logError("SettingMain updateUseMode2 err. " + e.getMessage());
			finish();
		}
	}
    protected LinearLayout mainLayout;
    private TextView headerText;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    protected LinearLayout contentLayout;
    private LinearLayout menuLayout;
    private TextView summaryText;
    private LinearLayout subMenuLayout;
    private LinearLayout groupLayout;
    protected LinearLayout settingRowH;
    private LinearLayout sectionLayout;
    private LinearLayout cameraLayout;
    private LinearLayout panelLayout;
    private LinearLayout containerLayout;
    private LinearLayout walkLayout;
    private LinearLayout itemLayout;
    private LinearLayout settingRowK;
    private LinearLayout detailLayout;
    private LinearLayout galleryLayout;
    private LinearLayout optionLayout;
    protected LinearLayout libreRootLayout;
    private LinearLayout extraLayout;
    private LinearLayout innerLayout;
    private LinearLayout outerLayout;
    private LinearLayout upperLayout;
    private LinearLayout lowerLayout;
    private LinearLayout leftLayout;
    protected LinearLayout dietLayout;
    private LinearLayout titleLayout;
    protected LinearLayout nfcLayout;
    private TextView statusText;
    protected LinearLayout stepLayout;
    protected LinearLayout fileLayout;
    private LinearLayout shareLayout;
    private LinearLayout rightLayout;
    protected LinearLayout topLayout;
    private boolean wearEnabled;
    private LinearLayout bottomLayout;
    private LinearLayout middleLayout;
    private int selectedType;
    protected LinearLayout rootLayout;
    private int choiceDescId;
    private String[] choiceLabels;
    private TextView versionText;
    private LinearLayout listLayout;
    private LinearLayout bluetoothLayout;
    private TextView detailText;
    protected LinearLayout actionLayout;
    private LinearLayout bpLayout;
    private LinearLayout rowMenu;
    private TextView noteText;
    private int screenMode;
    private boolean fitnessSyncFlag;
    private int selectedIndex;
    private Boolean syncPending;

    private void checkPictureSizeSetting(View view) {
        try {
            if (AppState.cameraSizesType1 == null) {
                AppState.initCameraSizes(false);
            }
            if (!AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
                this.dialogBuilder = new AlertDialog.Builder(this);
                this.dialogBuilder.setTitle(getResources().getString(StringIds.functionDisabledTitle));
                this.dialogBuilder.setMessage(getResources().getString(StringIds.functionDisabledMessage));
                this.dialogBuilder.setPositiveButton("OK", (DialogInterface.OnClickListener) null);
                this.dialogBuilder.show();
                return;
            }
            if (!AppState.hasCamera(this)) {
                this.dialogBuilder = new AlertDialog.Builder(this);
                this.dialogBuilder.setTitle(getResources().getString(StringIds.cameraUnavailableTitle));
                this.dialogBuilder.setMessage(getResources().getString(StringIds.cameraUnavailableMessage));
                this.dialogBuilder.setPositiveButton("OK", (DialogInterface.OnClickListener) null);
                this.dialogBuilder.show();
                return;
            }
            if (!AppState.hasFrontCamera()) {
                this.dialogBuilder = new AlertDialog.Builder(this);
                this.dialogBuilder.setTitle(getResources().getString(StringIds.noFrontCameraTitle));
                this.dialogBuilder.setMessage(getResources().getString(StringIds.noFrontCameraMessage));
                this.dialogBuilder.setPositiveButton("OK", (DialogInterface.OnClickListener) null);
                this.dialogBuilder.show();
                return;
            }
            selectFrontCameraSize(23, Integer.parseInt(preferences.getString("FRSelectPictureSize", "0")));
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private boolean isServiceRunning(String className) {
        List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningServices.size(); i++) {
            if (runningServices.get(i).service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    private void showMessageDialog(int titleId, int messageId) {
        new AlertDialog.Builder(this).setTitle(getResources().getString(titleId)).setMessage(getResources().getString(messageId)).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    private void menuDisplayMode(boolean checkMode) {
        try {
            final String[] modeNames = {getResources().getString(StringIds.displayModeOff), getResources().getString(StringIds.displayModeOn)};
            int checkedItem = 0;
            if (checkMode) {
                this.selectedOption = getString(StringIds.displayModeOn);
                checkedItem = 1;
            } else {
                if (!checkMode) {
                    this.selectedOption = getString(StringIds.displayModeOff);
                }
            }
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(getString(StringIds.displayModeTitle)).setSingleChoiceItems(modeNames, checkedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SettingMain.this.selectedOption = modeNames[which];
                }
            }).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean displayChecked = !SettingMain.this.selectedOption.equals(SettingMain.this.getString(StringIds.displayModeOff));
                    SharedPreferences.Editor edit = SettingMain.preferences.edit();
                    edit.putBoolean("PrefWeCheckDisplayMode", displayChecked);
                    edit.commit();
                    SettingMain.this.updateSetting();
                }
            }).setNegativeButton(StringIds.buttonCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception e) {
            AppState.logError("SettingMain menuDisplayMode err. " + e.getMessage());
            finish();
        }
    }

    private void updateWeightTani(int mode, int unitKbn) {
        try {
            final String[] unitNames = {getResources().getString(StringIds.weightUnitDefault), getResources().getString(StringIds.weightUnitAlternate)};
            int checkedItem = 0;
            if (unitKbn == 0) {
                this.selectedOption = getString(StringIds.weightUnitDefault);
            } else {
                this.selectedOption = getString(StringIds.weightUnitAlternate);
                checkedItem = 1;
            }
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(getString(StringIds.weightUnitTitle)).setSingleChoiceItems(unitNames, checkedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SettingMain.this.selectedOption = unitNames[which];
                }
            }).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int taniKbn = 0;
                    if (!SettingMain.this.selectedOption.equals(SettingMain.this.getString(StringIds.weightUnitDefault))) {
                        taniKbn = 1;
                    }
                    SharedPreferences.Editor edit = SettingMain.preferences.edit();
                    edit.putInt("PrefWeightTaniKbn", taniKbn);
                    edit.commit();
                    SettingMain.this.updateSetting();
                }
            }).setNegativeButton(StringIds.buttonCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateWeightTani err. " + e.getMessage());
            finish();
        }
    }

    private void clearMealCameraMode() {
        try {
            if (preferences.getInt("PrefMealCameraMode", 1) != 1) {
                SharedPreferences.Editor edit = preferences.edit();
                edit.putInt("PrefMealCameraMode", 1);
                edit.commit();
                updateSetting();
            }
        } catch (Exception e) {
        }
    }

    private void syncOnOrDoukiFlagOn() {
        if (!this.syncPending.booleanValue()) {
            AppState.setDoukiAlarm(this);
        }
    }

    private boolean dalvarenAuthOldFlagCheck() {
        try {
            if (preferences.getInt("prefeSMBGAuth", 0) != 2 && !preferences.getBoolean("prefeSMBGAuthOldFlg", false)) {
                this.dialogBuilder = new AlertDialog.Builder(this);
                this.dialogBuilder.setTitle(getResources().getString(StringIds.dalvarenAuthTitle));
                this.dialogBuilder.setMessage(getResources().getString(StringIds.dalvarenAuthMessage));
                this.dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                this.dialogBuilder.show();
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    private void selectBackCameraSize(final int mode, int checkedItem) {
        try {
            final String[] sizeNames = AppState.cameraSizesType0.getPictureSizeArray();
            String title = "";
            if (mode == 5) {
                title = getString(StringIds.backCameraSizeTitle);
            }
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(title).setSingleChoiceItems(sizeNames, checkedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SettingMain.this.selectedOption = sizeNames[which];
                }
            }).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SettingMain.this.updateBackCameraSize(mode);
                }
            }).setNegativeButton(StringIds.buttonCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception e) {
            AppState.logError("SettingMain selectBackCameraSize err. " + e.getMessage());
            finish();
        }
    }

    private boolean dalvarenLoginFlagCheck() {
        try {
            if (preferences.getString("prefeSMBGLoginID", "").length() != 0 && preferences.getString("prefeSMBGLoginPassword", "").length() != 0) {
                return true;
            }
            this.dialogBuilder = new AlertDialog.Builder(this);
            this.dialogBuilder.setTitle(getResources().getString(StringIds.dalvarenLoginTitle));
            this.dialogBuilder.setMessage(getResources().getString(StringIds.dalvarenLoginMessage));
            this.dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            this.dialogBuilder.show();
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    private void selectFrontCameraSize(final int mode, int checkedItem) {
        try {
            final String[] sizeNames = AppState.cameraSizesType1.getPictureSizeArray();
            String title = "";
            if (mode == 23) {
                title = getString(StringIds.frontCameraSizeTitle);
            }
            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(title).setSingleChoiceItems(sizeNames, checkedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SettingMain.this.selectedOption = sizeNames[which];
                }
            }).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SettingMain.this.updateFrontCameraSize(mode);
                }
            }).setNegativeButton(StringIds.buttonCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } catch (Exception e) {
            AppState.logError("SettingMain selectFrontCameraSize err. " + e.getMessage());
            finish();
        }
    }

    private boolean keyOptimizeFlagCheck() {
        boolean result = true;
        try {
            if (preferences.getInt("PrefKeyOptimize", -1) != 1 && new MealRecord().countUnsyncedUnsent() > 0) {
                this.dialogBuilder = new AlertDialog.Builder(this);
                this.dialogBuilder.setTitle(getResources().getString(StringIds.keyOptimizeTitle));
                this.dialogBuilder.setMessage(getResources().getString(StringIds.keyOptimizeMessage));
                this.dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                this.dialogBuilder.show();
                result = false;
            }
            return result;
        } catch (Exception e) {
            return true;
        }
    }

    private void showPaGuide() {
        try {
            this.dialogBuilder = new AlertDialog.Builder(this);
            this.dialogBuilder.setTitle(getResources().getString(StringIds.paGuideTitle));
            this.dialogBuilder.setMessage(getResources().getString(StringIds.paGuideMessage));
            this.dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            this.dialogBuilder.show();
        } catch (Exception e) {
        }
    }

    // Picks the choice arrays by app variant and the Oishi Kenko display setting
    private void chkChoiceSelectEvent() {
        if (AppVariantChecker.isEnabled()) {
            if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
                this.selectedType = ArrayIds.choiceTypesFull;
                this.choiceDescId = ArrayIds.choiceDescsFull;
                this.choiceLabels = getResources().getStringArray(this.selectedType);
                return;
            }
            this.selectedType = ArrayIds.choiceTypesBasic;
            this.choiceDescId = ArrayIds.choiceDescsBasic;
            this.choiceLabels = getResources().getStringArray(this.selectedType);
        } else if (FeatureFlags.isEnabled()) {
            if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
                this.selectedType = ArrayIds.choiceTypesFull;
                this.choiceDescId = ArrayIds.choiceDescsFull;
                this.choiceLabels = getResources().getStringArray(this.selectedType);
                return;
            }
            this.selectedType = ArrayIds.choiceTypesBasic;
            this.choiceDescId = ArrayIds.choiceDescsBasic;
            this.choiceLabels = getResources().getStringArray(this.selectedType);
        } else if (!preferences.getBoolean("PrefOishiKenkoShowCheck", false)) {
            if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
                this.selectedType = ArrayIds.choiceTypesFull;
                this.choiceDescId = ArrayIds.choiceDescsFull;
                this.choiceLabels = getResources().getStringArray(this.selectedType);
                return;
            }
            this.selectedType = ArrayIds.choiceTypesBasic;
            this.choiceDescId = ArrayIds.choiceDescsBasic;
            this.choiceLabels = getResources().getStringArray(this.selectedType);
        } else if (AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            this.selectedType = ArrayIds.choiceTypesOishiFull;
            this.choiceDescId = ArrayIds.choiceDescsOishiFull;
            this.choiceLabels = getResources().getStringArray(this.selectedType);
        } else {
            this.selectedType = ArrayIds.choiceTypesOishiBasic;
            this.choiceDescId = ArrayIds.choiceDescsOishiBasic;
            this.choiceLabels = getResources().getStringArray(this.selectedType);
        }
    }

    private void showBleFailedDialog() {
        this.dialogBuilder = new AlertDialog.Builder(this);
        this.dialogBuilder.setTitle(getResources().getString(StringIds.bleFailedTitle));
        this.dialogBuilder.setMessage(getResources().getString(StringIds.bleFailedMessage));
        this.dialogBuilder.setCancelable(false);
        this.dialogBuilder.setPositiveButton(getResources().getString(StringIds.buttonOk), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        this.dialogBuilder.show();
    }

    private void dalvarenDoukiConfirm(boolean showOfflineMessage) {
        AlertDialog.Builder builder;
        try {
            if (dalvarenAuthOldFlagCheck()) {
                boolean wear = this.wearEnabled;
                if (wear || !AppState.isNetworkConnected(this)) {
                    if (!AppState.isNetworkConnected(this)) {
                        AppState.showOfflineNotice(this);
                        if (preferences.getBoolean("PrefDalvarenAutoDoukiFlg", false) && showOfflineMessage) {
                            new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(getString(StringIds.doukiTitle)).setMessage(getString(StringIds.doukiOfflineMessage)).setPositiveButton(getString(StringIds.doukiOk), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                        }
                    }
                } else {
                    MealRecord mealRecord = new MealRecord();
                    if (preferences.getInt("PrefKeyOptimize", -1) != 1 && mealRecord.countUnsyncedUnsent() > 0) {
                        this.dialogBuilder = new AlertDialog.Builder(this);
                        this.dialogBuilder.setTitle(getResources().getString(StringIds.keyOptimizeTitle));
                        this.dialogBuilder.setMessage(getResources().getString(StringIds.keyOptimizeMessage));
                        this.dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        this.dialogBuilder.show();
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putBoolean("PrefDalvarenAutoDoukiFlg", false);
                        edit.commit();
                        updateSetting();
                        return;
                    }
                    if (mealRecord.countRecentUnsent() >= 5) {
                        builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(getString(StringIds.allSendTitle)).setMessage(getString(StringIds.allSendMessage)).setPositiveButton(getString(StringIds.allSendYes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.DtAllSend");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                SettingMain.this.startActivity(intent);
                            }
                        }).setNegativeButton(getString(StringIds.allSendNo), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    } else {
                        String message = getString(StringIds.doukiStartMessage);
                        if (!isAutoTimeEnabled()) {
                            message = (message + "\n\n") + getString(StringIds.autoTimeWarning);
                        }
                        builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(getString(StringIds.doukiTitle)).setMessage(message).setPositiveButton(getString(StringIds.doukiOk), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                    builder.show();
                    BaseActivity.setDoukiFlg(true);
                }
            }
        } catch (Exception e) {
            AppState.logError("SettingMain showDalvarenDoukiDialog err. " + e.getMessage());
            finish();
        }
    }

    private void updateMealCamera() {
        if (!this.fitnessSyncFlag) {
            updateTopGraphSelectByArray(ArrayIds.mealCameraModeEntries, ArrayIds.mealCameraModeValues, String.valueOf(preferences.getInt("PrefMealCameraMode", AppState.getDefaultMealCameraMode())), "PrefMealCameraMode", getResources().getString(StringIds.mealCameraModeTitle), 2);
        }
    }

    private void openEntryPage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.entryUrl)));
        } catch (Exception e) {
        }
    }

    private void updateMealCamera2() {
        updateTopGraphSelectByArray(ArrayIds.mealCameraMode2Entries, ArrayIds.mealCameraMode2Values, String.valueOf(preferences.getInt("PrefMealCameraMode2", AppState.getDefaultMealCameraMode2())), "PrefMealCameraMode2", getResources().getString(StringIds.mealCameraModeTitle), 2);
    }

    private void startCloudSetting() {
        try {
            startActivityForResult(new Intent(this, CloudSettingActivity.class), 13);
        } catch (Exception e) {
        }
    }

    private void showPaInputGuide() {
        try {
            this.dialogBuilder = new AlertDialog.Builder(this);
            this.dialogBuilder.setTitle(getResources().getString(StringIds.paInputGuideTitle));
            this.dialogBuilder.setMessage(getResources().getString(StringIds.paInputGuideMessage));
            this.dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            this.dialogBuilder.show();
        } catch (Exception e) {
        }
    }

    private void openTanitaSite(String prefKey) {
        String url = "";
        try {
            String query = "id=" + preferences.getString("prefeSMBGLoginID", "") + "&pw=" + preferences.getString("prefeSMBGLoginPassword", "") + "&dt=" + AppState.currentTimestamp() + "&act=4";
            int target = -1;
            // Pick the Tanita page that matches the preference key
            int hashCode = prefKey.hashCode();
            if (hashCode != 483045080) {
                if (hashCode == 732758669) {
                    if (prefKey.equals("PrefVitalBloodPressureTanitaDisp")) {
                        target = 0;
                    }
                }
            } else if (prefKey.equals("PrefVitalWeightTanitaDisp")) {
                target = 1;
            }
            if (target == 0) {
                url = AppConstants.bodyScaleSetBloodPressureUrl;
            } else if (target == 1) {
                url = AppConstants.bodyScaleSetWeightUrl;
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url + "?ucd=" + AppState.encryptDesEde(query, "e-smbg"))));
        } catch (Exception e) {
        }
    }

    private void showWebPage() {
        try {
            this.dialogBuilder = new AlertDialog.Builder(this);
            this.dialogBuilder.setTitle(getResources().getString(StringIds.webPageTitle));
            this.dialogBuilder.setMessage(getResources().getString(StringIds.webPageMessage));
            this.dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            this.dialogBuilder.show();
        } catch (Exception e) {
        }
    }

    private void settingEnabled(boolean enabled, boolean subEnabled) {
        if (ConnectivityChecker.isEnabled()) {
            this.dietLayout.setEnabled(enabled);
            findViewById(ViewIds.dietTitle).setEnabled(enabled);
            findViewById(ViewIds.dietValue).setEnabled(enabled);
            this.nfcLayout.setEnabled(enabled);
            findViewById(ViewIds.nfcTitle).setEnabled(enabled);
            findViewById(ViewIds.nfcValue).setEnabled(enabled);
            this.settingRowH.setEnabled(enabled);
            findViewById(ViewIds.settingRowHTitle).setEnabled(enabled);
            findViewById(ViewIds.settingRowHValue).setEnabled(enabled);
            this.cameraLayout.setEnabled(enabled);
            findViewById(ViewIds.cameraTitle).setEnabled(enabled);
            findViewById(ViewIds.cameraValue).setEnabled(enabled);
            this.walkLayout.setEnabled(enabled);
            findViewById(ViewIds.walkTitle).setEnabled(enabled);
            findViewById(ViewIds.walkValue).setEnabled(enabled);
            this.settingRowK.setEnabled(enabled);
            findViewById(ViewIds.settingRowKTitle).setEnabled(enabled);
            findViewById(ViewIds.settingRowKValue).setEnabled(enabled);
            this.galleryLayout.setEnabled(enabled);
            findViewById(ViewIds.galleryTitle).setEnabled(enabled);
            findViewById(ViewIds.galleryValue).setEnabled(enabled);
            this.bluetoothLayout.setEnabled(enabled);
            findViewById(ViewIds.bluetoothTitle).setEnabled(enabled);
            findViewById(ViewIds.bluetoothValue).setEnabled(enabled);
            this.libreRootLayout.setEnabled(enabled);
            findViewById(ViewIds.libreRootTitle).setEnabled(enabled);
            findViewById(ViewIds.libreRootValue).setEnabled(enabled);
            this.stepLayout.setEnabled(enabled);
            findViewById(ViewIds.stepTitle).setEnabled(enabled);
            findViewById(ViewIds.stepValue).setEnabled(enabled);
            this.fileLayout.setEnabled(enabled);
            findViewById(ViewIds.fileTitle).setEnabled(enabled);
            this.bpLayout.setEnabled(enabled);
            findViewById(ViewIds.bpTitle).setEnabled(enabled);
            findViewById(ViewIds.bpValue).setEnabled(enabled);
            this.rowMenu.setEnabled(enabled);
            findViewById(ViewIds.rowMenuTitle).setEnabled(enabled);
            findViewById(ViewIds.rowMenuValue).setEnabled(enabled);
            this.shareLayout.setEnabled(enabled);
            findViewById(ViewIds.shareTitle).setEnabled(enabled);
            if (!subEnabled) {
                this.fileLayout.setEnabled(subEnabled);
                findViewById(ViewIds.fileTitle).setEnabled(subEnabled);
                this.bpLayout.setEnabled(subEnabled);
                findViewById(ViewIds.bpTitle).setEnabled(subEnabled);
                findViewById(ViewIds.bpValue).setEnabled(subEnabled);
                this.rowMenu.setEnabled(subEnabled);
                findViewById(ViewIds.rowMenuTitle).setEnabled(subEnabled);
                findViewById(ViewIds.rowMenuValue).setEnabled(subEnabled);
                this.shareLayout.setEnabled(subEnabled);
                findViewById(ViewIds.shareTitle).setEnabled(subEnabled);
            }
        }
    }
    /**
     * Key values for updateControlMode: 0 selects the glucose title and preference key, 1 the
     * insulin ones. Any other key keeps the glucose title and writes no preference.
     */
    private static final int CONTROL_MODE_GLU = 0;
    private static final int CONTROL_MODE_INSULIN = 1;

    protected LinearLayout glucoseLayout;
    protected LinearLayout blconLayout;
    protected LinearLayout cloudPanel;
    protected LinearLayout libreBackgroundLayout;
    protected LinearLayout activityPanel;
    protected LinearLayout reviewLayout;
    protected LinearLayout settingsLayout;

    private LinearLayout dispLayout;
    private LinearLayout demoLayout;
    private LinearLayout controlLayout;
    private LinearLayout cameraSdLayout;
    private LinearLayout bloodGraphLayout;
    private LinearLayout graphModeLayout;
    private LinearLayout dispModeLayout;
    protected LinearLayout serverLayout;

    private LinearLayout sharePanel;
    private LinearLayout backCameraSizeLayout;

    private LinearLayout activityLayout;
    private LinearLayout insulinLayout;

    private LinearLayout shortcutsLayout;

    private TextView graphLabel;
    private TextView tanitaLabel;

    private ImageView fitbitIcon;

    private TextView fitbitLabel;

    private Handler uiHandler;

    /**
     * 複数の設定項目で共用 checkBox
     *
     * @param values     Array key
     * @param labels     チェック表示
     * @param pref       設定のPref Key
     * @param dialogName Title 内容
     * @param mode       1: String, 2: Integer
     */
    private void showAppShortcutsDialog(final int values, int labels, final String prefName, final String pref, String dialogName, final int mode) {
        // Shows a multi-choice dialog whose items each carry one bit value, pre-checks the items
        // whose bits are set in the stored mask, and on OK saves the sum of the checked values.
        // Saving happens only when at most four items are checked and AppShortcutSetup accepts the
        // mask.
        try {
            //SharedPrefから設定値を読み込み
            int prefInt = preferences.getInt(pref, this.imageQuality);

            final String[] menuName = getResources().getStringArray(labels);
            //各対象毎のNameIDを設定
            final String sNumId[] = getResources().getStringArray(values);

            // Sized by the label array but filled by index from the value array. The two resource
            // arrays must be parallel, in the same order and of the same length.
            final boolean[] checked = new boolean[menuName.length];
            for (int iCnt = 0; iCnt < sNumId.length; iCnt++) {
                try {
                    // An entry is pre-checked only when its value is exactly one of 1, 2, 4 ...
                    // 512 and that bit is set in the mask. Example: mask 5 with values "1", "2",
                    // "4" checks the first and third items. Values such as "3" or "1024", and
                    // non-numeric entries (caught below), stay unchecked.
                    if (Integer.parseInt(sNumId[iCnt]) == 1
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 1) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 2
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 2) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 4
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 4) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 8
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 8) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 16
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 16) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 32
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 32) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 64
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 64) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 128
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 128) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 256
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 256) {
                        checked[iCnt] = true;
                    } else if (Integer.parseInt(sNumId[iCnt]) == 512
                            && (Integer.parseInt(sNumId[iCnt]) & prefInt) == 512) {
                        checked[iCnt] = true;
                    } else {
                        checked[iCnt] = false;
                    }
                } catch (Exception e) {
                }
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setIcon(android.R.drawable.ic_dialog_info);
            alertDialog.setTitle(dialogName);
            // OK
            alertDialog.setPositiveButton(StringIds.ok, null);
            // キャンセル.
            alertDialog.setNegativeButton(StringIds.cancel, null);
            // The dialog edits this same array, so it always mirrors the live check state that the
            // OK handler sums.
            alertDialog.setMultiChoiceItems(menuName, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Click時の処理
                    checked[which] = isChecked;
                }
            });
            // getButton returns a button only after show(). Replacing the positive listener here
            // keeps the dialog from closing on its own, so it can stay open when the limit is
            // exceeded.
            final AlertDialog dialog = alertDialog.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: checked values "1", "4" and "16" give sum 21 and count 3. Entries
                    // that fail to parse add nothing and are not counted.
                    int sum = 0;
                    int count = 0;
                    //選択された項目の値を合計
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            try {
                                sum += Integer.parseInt(sNumId[i]);
                                count++;
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Zero to four checked items are accepted, and zero saves a mask of 0. If
                    // setShortcuts returns false, the preference is left unchanged, but the dialog
                    // still closes and the screen is refreshed.
                    if (count <= 4) {
                        // ショートカットの設定
                        if (AppShortcutSetup.setShortcuts(SettingMain.this, sum)) {
                            //変更時にPrefを書き換え
                            SharedPreferences.Editor editor = preferences.edit();
                            // Mode 1 stores the mask as a decimal string, mode 2 as an int. Any
                            // other mode writes nothing, though the commit still runs.
                            if (mode == 1) {
                                editor.putString(pref, String.valueOf(sum));
                            } else if (mode == 2) {
                                editor.putInt(pref, sum);
                            }
                            // commit() writes synchronously, so updateSetting below already sees
                            // the new value.
                            editor.commit();
                        }
                        //ダイアログから戻る.
                        dialog.dismiss();
                        //画面を再表示
                        updateSetting();
                        return;
                    }

                    //アプリショートカット設定は4つまで
                    AlertDialog.Builder aDialog = new AlertDialog.Builder(SettingMain.this);
                    aDialog.setTitle(getResources().getString(StringIds.shortcutLimitTitle));
                    aDialog.setMessage(getResources().getString(StringIds.shortcutLimitMessage));
                    // Closing this warning leaves the shortcut dialog open with its checks intact,
                    // so the user can uncheck items and press OK again.
                    aDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    aDialog.show();
                }
            });
            // Closes without saving. The checked array is discarded with the dialog.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            // Any failure while building or handling the dialog is logged and closes this screen.
            AppState.logError("SettingMain updateAppShortcutsSelectByArray err. " + e.getMessage());
            finish();
        }
    }

    /**
     * 背面カメラ解像度を更新する
     *
     * @param mode 5: ユーザにより選択されたものを保存
     */
    private void updateBackCameraSize(int mode) {
        try {
            String[] items = AppState.cameraSizesType0.getPictureSizeArray();
            // If the selected option matches no listed size, or is null, index 0 is what gets
            // saved.
            int selectIdx = 0;
            // ダイアログで選択されたオプションの位置を取得する.
            for (int i = 0; i < items.length; ++i) {
                if (items[i].equals(this.selectedOption)) {
                    selectIdx = i;
                    break;
                }
            }
            // ユーザによって選択された時だけ保存する.
            if (mode == 5) {
                SharedPreferences.Editor editor = preferences.edit();
                // ユーザが選択した背面カメラサイズを保存.
                editor.putString("BKSelectPictureSize", String.valueOf(selectIdx));
                editor.commit();
            }
            // 設定画面を更新させる.
            updateSetting();
        } catch (Exception e) {
            AppState.logError("SettingMain updateBackCameraSize err. " + e.getMessage());
            finish();
        }
    }

    /**
     * 通信サービス使用有無　更新
     *
     * @param mode 1: 有効
     *             それ以外: 無効
     */
    private void updateBlconService(int mode) {
        try {
            final String[] items = new String[]{getResources().getString(StringIds.blconServiceOn), getResources().getString(StringIds.blconServiceOff)};
            int selectIdx = 0;

            // Any mode other than 1 preselects "off".
            if (mode == 1) {
                selectIdx = 0;
                this.selectedOption = getString(StringIds.blconServiceOn);
            } else {
                selectIdx = 1;
                this.selectedOption = getString(StringIds.blconServiceOff);
            }
            final int selectIndex = selectIdx;

            String newTitle = getString(StringIds.blconServiceTitle);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle(newTitle);
            dialog.setSingleChoiceItems(items, selectIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    selectedOption = items[i];
                }
            });
            // OK
            dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Defaults to 2 (off). The stored value becomes 1 only after the "on" choice
                    // passes the Bluetooth checks below.
                    int mode = 2;
                    if (selectedOption.equals(getString(StringIds.blconServiceOn))) {
                        boolean isBLEEnable = BluetoothAdapter.getDefaultAdapter().isEnabled();
                        // With Bluetooth disabled, a notice is shown and "off" is stored even
                        // though "on" was chosen.
                        if (isBLEEnable == false) {
                            // Bluetoothが無効の場合の処理
                            showMessageDialog(StringIds.bluetoothOffTitle, StringIds.bluetoothOffMessage);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                && ContextCompat.checkSelfPermission(SettingMain.this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                            mode = 1;
                            requestBluetoothPermissions();
                        } else {
                            // With Bluetooth on and permission held, "on" sticks only if a bonded
                            // meter is found. Otherwise a notice is shown and "off" is stored.
                            boolean hasDevice = hasBondedMeterDevice();
                            if (hasDevice == true) {
                                // 登録されている計測器がある
                                mode = 1;
                            } else {
                                mode = 2;
                                showMessageDialog(StringIds.noMeterTitle, StringIds.noMeterMessage);
                            }
                        }
                    }
                    // Always written, so choosing "off" or failing a check overwrites a previous
                    // "on".
                    SharedPreferences.Editor e = preferences.edit();
                    e.putInt("BlconService", mode);
                    e.commit();
                    // 設定画面を更新させる.
                    updateSetting();
                }
            });
            // キャンセル.
            dialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateBlconService err. " + e.getMessage());
            finish();
        }
    }

    /**
     * 血糖推移グラフ
     *
     * @param mode 保存されている表示モード (1, 0, それ以外)
     */
    private void updateBloodGraphMode(int mode) {
        try {
            int selectIdx = 0;

            // Item order is One, Zero, Two, while the stored values are 1, 0, 2. The list index is
            // not the stored value, so the mapping above and below must change together.
            final String[] trainingMode = new String[]{getResources().getString(StringIds.bloodGraphModeOne), getResources().getString(StringIds.bloodGraphModeZero), getResources().getString(StringIds.bloodGraphModeTwo)};
            // A stored value other than 1 or 0 preselects the third item.
            if (mode == 1) {
                selectIdx = 0;
                this.selectedOption = getString(StringIds.bloodGraphModeOne);
            } else if (mode == 0) {
                selectIdx = 1;
                this.selectedOption = getString(StringIds.bloodGraphModeZero);
            } else {
                selectIdx = 2;
                this.selectedOption = getString(StringIds.bloodGraphModeTwo);
            }
            final int selectIndex = selectIdx;
            String newTitle = getString(StringIds.bloodGraphModeTitle);

            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setTitle(newTitle)
                    .setSingleChoiceItems(trainingMode, selectIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            selectedOption = trainingMode[i];
                        }
                    })
                    // OK
                    .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Any text other than the first two labels saves 2.
                            int setMode = 2;
                            if (selectedOption.equals(getString(StringIds.bloodGraphModeOne))) {
                                setMode = 1;
                            } else if (selectedOption.equals(getString(StringIds.bloodGraphModeZero))) {
                                setMode = 0;
                            } else {
                                setMode = 2;
                            }
                            SharedPreferences.Editor e = preferences.edit();
                            // 処理の選択.
                            e.putInt("PrefBloodGraphOtherMode", setMode);
                            e.commit();
                            // 設定画面を更新させる.
                            updateSetting();
                        }
                    })
                            // キャンセル.
                    .setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                        }
                    })
                    .show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateBloodGraphMode err. " + e.getMessage());
            finish();
        }
    }

    /**
     * カメラデータのSDカード保存モード
     *
     * @param mode true: on
     *             false: off
     */
    private void updateCameraSdSaveMode(boolean mode) {
        try {
            final String[] items = new String[]{getResources().getString(StringIds.gallerySaveOn), getResources().getString(StringIds.gallerySaveOff)};
            int selectIdx = 0;

            if (mode) {
                selectIdx = 0;
                this.selectedOption = getString(StringIds.gallerySaveOn);
            } else {
                selectIdx = 1;
                this.selectedOption = getString(StringIds.gallerySaveOff);
            }
            final int selectIndex = selectIdx;

            String newTitle = getString(StringIds.gallerySaveTitle);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle(newTitle);
            dialog.setSingleChoiceItems(items, selectIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    selectedOption = items[i];
                }
            });
            // OK
            dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean checkFlg = false;
                    if (selectedOption.equals(getString(StringIds.gallerySaveOn))) {
                        checkFlg = true;
                        // Saving to shared storage asks for WRITE_EXTERNAL_STORAGE with request
                        // code 120 (mode 1 skips it from API 29). Until it is granted, the handler
                        // returns without saving, and onRequestPermissionsResult saves it once granted.
                        pendingPermissionView = contentLayout;
                        permissionResult = AppState.checkPermission(SettingMain.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
                        if (!AppState.isGranted(permissionResult)) {
                            return;
                        }
                    }
                    SharedPreferences.Editor e = preferences.edit();
                    // 処理の選択.
                    e.putBoolean("PrefGallerySaveFlg", checkFlg);
                    e.commit();
                    // 設定画面を更新させる.
                    updateSetting();
                }
            });
            // キャンセル.
            dialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateCameraSDSaveMode err. " + e.getMessage());
            finish();
        }
    }

    /**
     * コントロールモードを更新する
     *
     * @param mode 現在の設定値
     * @param key  0: Glu
     *             1: Insulin
     */
    private void updateControlMode(boolean mode, final int key) {
        try {
            final String[] items = new String[]{getResources().getString(StringIds.controlModeOn), getResources().getString(StringIds.controlModeOff)};
            int selectIdx = 0;

            // The items list "on" first, so false maps to index 1.
            if (mode == false) {
                selectIdx = 1;
                this.selectedOption = getString(StringIds.controlModeOff);
            } else {
                selectIdx = 0;
                this.selectedOption = getString(StringIds.controlModeOn);
            }
            final int selectIndex = selectIdx;

            // Title falls back to the glucose one when the key is neither constant.
            String newTitle = getString(StringIds.controlModeGluTitle);
            if (key == CONTROL_MODE_GLU) {
                newTitle = getString(StringIds.controlModeGluTitle);
            } else if (key == CONTROL_MODE_INSULIN) {
                newTitle = getString(StringIds.controlModeInsulinTitle);
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle(newTitle);
            dialog.setSingleChoiceItems(items, selectIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    selectedOption = items[i];
                }
            });
            // OK
            dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean value;
                    if (selectedOption.equals(getString(StringIds.controlModeOn))) {
                        value = true;
                    } else {
                        value = false;
                    }
                    SharedPreferences.Editor e = preferences.edit();
                    // 処理の選択.
                    if (key == CONTROL_MODE_GLU) {
                        e.putBoolean("PrefControlModeGlu", value);
                    } else if (key == CONTROL_MODE_INSULIN) {
                        e.putBoolean("PrefControlModeInsulin", value);
                    }
                    e.commit();
                    // 設定画面を更新させる.
                    updateSetting();
                    // Runs after the refresh, once the new flag is already committed.
                    prepareSPMenu();
                }
            });
            // キャンセル.
            dialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateControlMode err. " + e.getMessage());
            finish();
        }
    }

    /**
     * レビュー表示の有無を更新する
     *
     * @param mode true: 表示
     *             false: 非表示
     */
    private void updateReviewShow(Boolean mode) {
        try {
            final String[] items = new String[]{getResources().getString(StringIds.reviewShowOn), getResources().getString(StringIds.reviewShowOff)};
            int selectIdx = 0;

            // The parameter is a boxed Boolean. A null value throws on unboxing, and the catch
            // below then closes the screen.
            if (mode == true) {
                selectIdx = 0;
                this.selectedOption = getString(StringIds.reviewShowOn);
            } else {
                selectIdx = 1;
                this.selectedOption = getString(StringIds.reviewShowOff);
            }
            final int selectIndex = selectIdx;

            String newTitle = getString(StringIds.reviewShowTitle);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle(newTitle);
            dialog.setSingleChoiceItems(items, selectIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    selectedOption = items[i];
                }
            });
            // OK
            dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean value;
                    if (selectedOption.equals(getString(StringIds.reviewShowOn))) {
                        value = true;
                    } else {
                        value = false;
                    }
                    SharedPreferences.Editor e = preferences.edit();
                    // 処理の選択.
                    e.putBoolean("PrefReviewShowFlg", value);
                    e.commit();
                    // 設定画面を更新させる.
                    updateSetting();
                }
            });
            // キャンセル.
            dialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            // Unlike the other dialogs, this failure path closes the screen without writing a log.
            finish();
        }
    }

    /**
     * デモモード : ログインキャンセルの設定切り替え
     *
     * @param mode 現在の設定値
     */
    private void updateDemoLoginCancel(Boolean mode) {
        try {
            // Item order here is Off, On, the reverse of the other on/off dialogs. Index 1 means
            // on.
            final String[] items = new String[]{getResources().getString(StringIds.demoOptionOff), getResources().getString(StringIds.demoOptionOn)};
            int selectIdx = 0;

            if (mode == true) {
                selectIdx = 1;
                this.selectedOption = getString(StringIds.demoOptionOn);
            } else {
                selectIdx = 0;
                this.selectedOption = getString(StringIds.demoOptionOff);
            }
            final int selectIndex = selectIdx;

            String newTitle = getString(StringIds.demoLoginCancelTitle);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle(newTitle);
            dialog.setSingleChoiceItems(items, selectIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    selectedOption = items[i];
                }
            });
            // OK
            dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean value;
                    if (selectedOption.equals(getString(StringIds.demoOptionOn))) {
                        value = true;
                    } else {
                        value = false;
                    }
                    SharedPreferences.Editor e = preferences.edit();
                    // 処理の選択.
                    e.putBoolean("PrefDemoSmartOneHealthLoginCancel", value);
                    e.commit();
                    // 設定画面を更新させる.
                    updateSetting();
                }
            });
            // キャンセル.
            dialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * デモモード : サーバの接続先切替
     *
     * @param mode 現在の設定値
     */
    private void updateDemoServerSwitch(Boolean mode) {
        try {
            // Same Off, On order as the login-cancel dialog, so true preselects index 1.
            final String[] items = new String[]{getResources().getString(StringIds.demoOptionOff), getResources().getString(StringIds.demoOptionOn)};
            int selectIdx = 0;

            if (mode == true) {
                selectIdx = 1;
                this.selectedOption = getString(StringIds.demoOptionOn);
            } else {
                selectIdx = 0;
                this.selectedOption = getString(StringIds.demoOptionOff);
            }
            final int selectIndex = selectIdx;

            String newTitle = getString(StringIds.demoServerSwitchTitle);

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle(newTitle);
            dialog.setSingleChoiceItems(items, selectIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    selectedOption = items[i];
                }
            });
            // OK
            dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean value;
                    if (selectedOption.equals(getString(StringIds.demoOptionOn))) {
                        value = true;
                    } else {
                        value = false;
                    }
                    SharedPreferences.Editor e = preferences.edit();
                    // 処理の選択.
                    e.putBoolean("PrefDemoSmartOneHealthServerSwitch", value);
                    e.commit();
                    // 設定画面を更新させる.
                    updateSetting();
                }
            });
            // キャンセル.
            dialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * 表示モードの切り替え
     *
     * @param mode 1:   表示アプリ情報 (DB)
     *             33:  活動量表示 (Pref)
     * @param ids  1:   有効
     *             それ以外: 無効
     */
    private void updateDispMode(int mode, final int ids) {
        try {
            // Stays empty for any mode other than 1 or 33, giving a dialog with a blank title.
            String newTitle = "";
            final String[] items = new String[]{getResources().getString(StringIds.dispModeOn), getResources().getString(StringIds.dispModeOff)};
            int selectIdx = 0;

            // Only ids 1 preselects "on". Every other value preselects "off".
            if (ids == 1) {
                selectIdx = 0;
                this.selectedOption = getString(StringIds.dispModeOn);
            } else {
                selectIdx = 1;
                this.selectedOption = getString(StringIds.dispModeOff);
            }
            final int selectIndex = selectIdx;

            if (mode == 1) {
                newTitle = getString(StringIds.dispModeTitle);
            } else if (mode == 33) {
                newTitle = getString(StringIds.activityDispTitle);
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_info);
            dialog.setTitle(newTitle);
            dialog.setSingleChoiceItems(items, selectIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    selectedOption = items[i];
                }
            });
            // OK
            dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    int selectNum;
                    if (selectedOption.equals(getString(StringIds.dispModeOn))) {
                        selectNum = 1;
                    } else {
                        selectNum = 0;
                    }
                    // Mode 1 persists through the MetaSetting record into the database, and mode
                    // 33 through preferences. Other modes save nothing but still refresh the
                    // screen.
                    if (mode == 1) {
                        //表示アプリ情報に登録し、DBに書き込み
                        graphPanel.setCsiiDispKbn(selectNum);
                        graphPanel.update(AppState.metaDb);
                    } else if (mode == 33) {
                        SharedPreferences.Editor e = preferences.edit();
                        // 処理の選択.
                        e.putInt("PrefActivityDisp", selectNum);
                        e.commit();
                        // The activity display update runs only when the display is switched on.
                        // Switching it off just stores 0.
                        if (selectNum == 1) {
                            applyWalkmeterDisplayChoice();
                        }
                    }
                    // 設定画面を更新させる.
                    updateSetting();
                }
            });
            // キャンセル.
            dialog.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                }
            });
            dialog.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateDispMode err. " + e.getMessage());
            Log.e("error", e.getMessage());
            finish();
            finish();
        }
    }
    private LinearLayout sectionPanel;
    private TextView sectionLabel;
    protected LinearLayout rowGraph;
    private ImageView tanitaIcon;
    private LinearLayout tanitaLayout;
    private LinearLayout googleFitLayout;
    private TextView googleFitLabel;
    private ImageView googleFitIcon;
    private LinearLayout ixdadexLayout;
    private TextView ixdadexLabel;
    private ImageView ixdadexIcon;
    protected LinearLayout syncPanel;
    private LinearLayout jawboneLayout;
    private TextView jawboneLabel;
    private LinearLayout pairingPanel;
    protected LinearLayout loginLayout;
    private LinearLayout pdfLayout;
    private int unitSetting;

    /**
     * Shows an On/Off choice for display mode. The list is ordered On, Off, so an unchecked state
     * preselects index 1.
     */
    private void updateDisplayMode(boolean isChecked) {
        try {
            final String[] values = new String[] { getResources().getString(StringIds.displayModeOn), getResources().getString(StringIds.displayModeOff) };
            int choice = 0;
            if (isChecked == false) {
                selectedOption = getString(StringIds.displayModeOff);
                choice = 1;
            } else {
                selectedOption = getString(StringIds.displayModeOn);
            }

            String title = getString(StringIds.displayModeTitle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Anything but the Off label counts as on. Both labels must stay
                            // distinct in every translation, or a pick cannot be told apart.
                            boolean displayMode = !(selectedOption.equals(getString(StringIds.displayModeOff)));
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("PrefDisplayMode", displayMode);

                            // commit() writes synchronously, so the new flag is already stored
                            // when the screen refresh and the shortcut rebuild below run.
                            editor.commit();

                            updateSetting();
                            // The app shortcuts are rebuilt only after a display mode change.
                            AppShortcutSetup.setupFirstShortcuts(SettingMain.this);
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateDisplayMode err. " + e.getMessage());
            this.finish();
        }
    }

    /**
     * One On/Off dialog shared by three settings, chosen by ID: 19 is mail sending, 21 is SD
     * saving, 32 is dalvaRen auto-sync. Any other ID shows an untitled dialog whose OK stores nothing
     * but still refreshes the screen.
     */
    private void updateDoMode(final int ID,final  boolean isChecked) {
        try {
            String title = "";
            final String[] values = new String[] { getResources().getString(StringIds.doModeOn), getResources().getString(StringIds.doModeOff) };
            int choice = 0;
            if (isChecked == true) {
                selectedOption = getString(StringIds.doModeOn);
            } else {
                selectedOption = getString(StringIds.doModeOff);
                choice = 1;
            }

            if (ID == 19) {
                title = getString(StringIds.mailSendTitle);
            } else if (ID == 21) {
                title = getString(StringIds.sdSaveTitle);
            } else if (ID == 32) {
                title = getString(StringIds.dalvarenAutoSyncTitle);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only an exact match with the On label turns the flag on.
                            boolean isDoMode =selectedOption.equals(getString(StringIds.doModeOn));
                            SharedPreferences.Editor editor = preferences.edit();
                            if (ID == 19) {
                                editor.putBoolean("PrefMailSendFlg", isDoMode);

                                editor.commit();
                            } else if (ID == 21) {
                                editor.putBoolean("PrefSDSaveFlg", isDoMode);

                                editor.commit();
                            } else if (ID == 32) {
                                editor.putBoolean("PrefDalvarenAutoDoukiFlg", isDoMode);

                                editor.commit();

                                // Only the auto-sync flag is applied right away. The call comes
                                // after commit(), so the stored flag is already the new one.
                                dalvarenDoukiConfirm(true);
                            }
                            updateSetting();
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateDoMode err. " + e.getMessage());
            this.finish();
        }
    }

    /**
     * Three-way choice for how events appear in the PDF. choice must be 0 to 2. Any other value
     * throws on the array lookup, which the catch handles by logging and closing the screen.
     */
    private void updateEventPDFDisplay(int choice) {
        try {
            final String[] values = new String[] { getResources().getString(StringIds.eventPdfDisplayMode0), getResources().getString(StringIds.eventPdfDisplayMode1), getResources().getString(StringIds.eventPdfDisplayMode2) };

            selectedOption = values[choice];

            String title = getString(StringIds.eventPdfDisplayTitle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // This local shadows the parameter. It is recomputed from the picked
                            // label so the stored int is 0, 1 or 2.
                            int choice = 0;
                            if (selectedOption.equals(values[0])) {
                                choice = 0;
                            } else if (selectedOption.equals(values[1])) {
                                choice = 1;
                            } else {
                                // Any label that is neither of the first two falls through to 2.
                                choice = 2;
                            }
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt(
                                            "PrefEventPDFDisplay",
                                            choice);

                            editor.commit();

                            updateSetting();
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateEventPDFDisplay err. " + e.getMessage());
            this.finish();
        }
    }

    /**
     * No dialog here. The picked size label comes from selectedOption, which must already have
     * been set by the caller. Only ID 23 is stored, but the screen is refreshed for any ID.
     */
    private void updateFrontCameraSize(int ID) {
        try {
            //保存処理
            int pos = 0;
            // The index into this list is what gets stored, not the size text. The saved value
            // therefore stays meaningful only while the list keeps the same order.
            String[] fc = AppState.cameraSizesType1.getPictureSizeArray();
            for(int i = 0;i < fc.length;i++)
            {
                if(fc[i].equals(selectedOption))
                {
                    // If the label is not in the list, pos stays 0 and the first size is saved.
                    // For example, with sizes {A, B, C} and label B, the stored value is "1".
                    pos = i;
                    break;
                }
            }
            if(ID == 23) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(
                        "FRSelectPictureSize",
                        String.valueOf(pos));

                editor.commit();
            }
            updateSetting();

        } catch (Exception e) {
            AppState.logError("SettingMain updateFrontCameraSize err. " + e.getMessage());
            this.finish();
        }
    }
    /**
     * The list is ordered Off, On here, the reverse of the display-mode dialog, so checked maps to
     * index 1.
     */
    private void updateGluInputFormat(boolean isChecked) {
        try {
            final String[] values = new String[] { getResources().getString(StringIds.gluInputFormatOff), getResources().getString(StringIds.gluInputFormatOn) };
            int choice = 0;
            if (isChecked == false) {
                selectedOption = getString(StringIds.gluInputFormatOff);
            } else {
                selectedOption = getString(StringIds.gluInputFormatOn);
                choice = 1;
            }

            String title = getString(StringIds.gluInputFormatTitle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Anything but the Off label enables the simple input format.
                            boolean isSimpleInputFormat = !(selectedOption.equals(getString(StringIds.gluInputFormatOff)));
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(
                                    "PrefGluInputFormat",
                                    isSimpleInputFormat);

                            editor.commit();

                            updateSetting();
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateGluInputFormat err. " + e.getMessage());
            this.finish();
        }
    }

    /**
     * The list is ordered Off, On, so checked maps to index 1.
     */
    private void updateGluListFormat(boolean isChecked) {
        try {
            final String[] values = new String[] { getResources().getString(StringIds.gluListFormatOff), getResources().getString(StringIds.gluListFormatOn) };
            int choice = 0;
            if (isChecked == false) {
                selectedOption = getString(StringIds.gluListFormatOff);
            } else {
                selectedOption = getString(StringIds.gluListFormatOn);
                choice = 1;
            }

            String title = getString(StringIds.gluListFormatTitle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Anything but the Off label enables the list format.
                            boolean isDoorListFormat = !(selectedOption.equals(getString(StringIds.gluListFormatOff)));
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(
                                    "PrefGluListFormat",
                                    isDoorListFormat);

                            editor.commit();

                            updateSetting();
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateGluListFormat err. " + e.getMessage());
            this.finish();
        }
    }

    /**
     * The list is ordered On, Off, so unchecked maps to index 1.
     */
    private void updateGluMeasTiming(boolean isChecked) {
        try {
            final String[] values = new String[] { getResources().getString(StringIds.gluMeasTimingOn), getResources().getString(StringIds.gluMeasTimingOff) };
            int choice = 0;
            if (isChecked == true) {
                selectedOption = getString(StringIds.gluMeasTimingOn);
            } else {
                selectedOption = getString(StringIds.gluMeasTimingOff);
                choice = 1;
            }

            String title = getString(StringIds.gluMeasTimingTitle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Anything but the Off label turns measurement timing on.
                            boolean isMeasTiming = !(selectedOption.equals(getString(StringIds.gluMeasTimingOff)));
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(
                                    "PrefGluMeasTiming",
                                    isMeasTiming);

                            editor.commit();

                            updateSetting();
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateGluMeasTiming err. " + e.getMessage());
            this.finish();
        }
    }

    /**
     * Two-unit choice for glucose. A glucoseTaniKbn of 0 preselects the first unit, and any
     * non-zero value preselects the second.
     */
    private void updateGlucoseTani(int ID, int glucoseTaniKbn) {
        try {
            final String[] values = new String[] { getResources().getString(StringIds.glucoseTani0), getResources().getString(StringIds.glucoseTani1) };
            int choice = 0;
            if (glucoseTaniKbn == 0) {
                selectedOption = getString(StringIds.glucoseTani0);
            } else {
                selectedOption = getString(StringIds.glucoseTani1);
                choice = 1;
            }

            String title = getString(StringIds.glucoseTaniTitle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Anything but the first unit's label maps to kbn 1, so only 0 or 1 is
                            // ever passed on.
                            boolean isSecondTani = !(selectedOption.equals(getString(StringIds.glucoseTani0)));

                            // Unlike the other dialogs, this setting is not written to
                            // SharedPreferences. It is set on graphPanel and then passed the
                            // database, before the screen refresh.
                            graphPanel.setGlucoseTaniKbn(isSecondTani ? 1 : 0);
                            graphPanel.update(AppState.metaDb);
                            updateSetting();
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateGlucoseTani err. " + e.getMessage());
            this.finish();
        }
    }

    /**
     * The list is ordered Off, On, so checked maps to index 1.
     */
    private void updateGlutabKbn(boolean isChecked) {
        try {
            final String[] values = new String[] { getResources().getString(StringIds.gluFukidashiOff), getResources().getString(StringIds.gluFukidashiOn) };
            int choice = 0;
            if (isChecked == false) {
                selectedOption = getString(StringIds.gluFukidashiOff);
            } else {
                selectedOption = getString(StringIds.gluFukidashiOn);
                choice = 1;
            }

            String title = getString(StringIds.gluFukidashiTitle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Anything but the Off label turns the flag on.
                            boolean isGlutabKbn = !(selectedOption.equals(getString(StringIds.gluFukidashiOff)));
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(
                                    "PrefGluFukidashi",
                                    isGlutabKbn);

                            editor.commit();

                            updateSetting();
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateGlutabKbn err. " + e.getMessage());
            this.finish();
        }
    }

    /**
     * The list is ordered Show, Hide, so a hidden state preselects index 1.
     */
    private void updateHbA1cMenu(boolean isChecked) {
        try {
            final String[] values = new String[] { getResources().getString(StringIds.hbA1cMenuShow), getResources().getString(StringIds.hbA1cMenuHide) };
            int choice = 0;
            if (isChecked == true) {
                selectedOption = getString(StringIds.hbA1cMenuShow);
            } else {
                selectedOption = getString(StringIds.hbA1cMenuHide);
                choice = 1;
            }

            String title = getString(StringIds.hbA1cMenuTitle);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only an exact match with the Show label makes the menu visible.
                            boolean isHbA1cMenu = selectedOption.equals(getString(StringIds.hbA1cMenuShow));
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean(
                                    "PrefHbA1cMenuDisp",
                                    isHbA1cMenu);

                            editor.commit();

                            updateSetting();

                            // Called after the flag is committed so the menu is rebuilt from the
                            // new value.
                            prepareAPMenu();
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updateHbA1cMenu err. " + e.getMessage());
            this.finish();
        }
    }
    /**
     * Picks a measurement time for one slot. typeId 11 to 14 map to PrefMeasTime02 to 05, and 37
     * maps to PrefMeasTime06. Preferences hold the value form, while the dialog lists the label
     * form.
     */
    private void updatePelriFenTime(final int typeId) {
        try {
            String title = "";
            int choice = 0;
            final String[] values = getResources().getStringArray(ArrayIds.pelrifen_meas_time_entries);
            switch (typeId) {
                case 11:
                    // Converts the stored value, or the slot's default, into its label. The
                    // arguments are read as (from array, to array, key).
                    selectedOption = findArrayValue(ArrayIds.pelrifen_meas_time_values,ArrayIds.pelrifen_meas_time_entries,preferences.getString("PrefMeasTime02", getString(StringIds.defaultMeasTime02)));
                    title = getString(StringIds.measTime02Title);
                    break;
                case 12:
                    selectedOption = findArrayValue(ArrayIds.pelrifen_meas_time_values,ArrayIds.pelrifen_meas_time_entries,preferences.getString("PrefMeasTime03", getString(StringIds.defaultMeasTime03)));
                    title = getString(StringIds.measTime03Title);
                    break;
                case 13:
                    selectedOption = findArrayValue(ArrayIds.pelrifen_meas_time_values,ArrayIds.pelrifen_meas_time_entries,preferences.getString("PrefMeasTime04", getString(StringIds.defaultMeasTime04)));
                    title = getString(StringIds.measTime04Title);
                    break;
                case 14:
                    selectedOption = findArrayValue(ArrayIds.pelrifen_meas_time_values,ArrayIds.pelrifen_meas_time_entries,preferences.getString("PrefMeasTime05", getString(StringIds.defaultMeasTime05)));
                    title = getString(StringIds.measTime05Title);
                    break;
                case 37:
                    selectedOption = findArrayValue(ArrayIds.pelrifen_meas_time_values,ArrayIds.pelrifen_meas_time_entries,preferences.getString("PrefMeasTime06", getString(StringIds.defaultMeasTime06)));
                    title = getString(StringIds.measTime06Title);
                    break;
            }
            // If the label is not in the list, choice stays 0 and the first entry shows as picked.
            // selectedOption still holds the unmatched label until the user taps an entry.
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(selectedOption)) {
                    choice = i;
                    break;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle(title);
            builder.setSingleChoiceItems(values, choice,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedOption = values[which];
                        }
                    });
            builder.setPositiveButton(StringIds.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Converts the picked label back to its stored value. This is the
                            // reverse of the lookup used to seed the dialog.
                            String value = findArrayValue(ArrayIds.pelrifen_meas_time_entries, ArrayIds.pelrifen_meas_time_values, selectedOption);
                            // The new time is checked against the slot's rules before anything is
                            // written. An invalid pick leaves the stored times untouched.
                            boolean isValid = hasMeasTimeSet(typeId, value);

                            if (isValid) {
                                SharedPreferences.Editor editor = preferences
                                        .edit();

                                // The key switch here must list the same typeIds as the one above.
                                // An unknown typeId reaches commit() with no change.
                                switch (typeId) {
                                    case 11:
                                        editor.putString(
                                                "PrefMeasTime02",
                                                value);
                                        break;
                                    case 12:
                                        editor.putString(
                                                "PrefMeasTime03",
                                                value);
                                        break;
                                    case 13:
                                        editor.putString(
                                                "PrefMeasTime04",
                                                value);
                                        break;
                                    case 14:
                                        editor.putString(
                                                "PrefMeasTime05",
                                                value);
                                        break;
                                    case 37:
                                        editor.putString(
                                                "PrefMeasTime06",
                                                value);
                                        break;
                                }

                                editor.commit();

                                // Reloads the measurement times before the screen refresh, so the
                                // refresh shows the new value.
                                buildMenuItem();

                                updateSetting();
                            } else {
                                // The dialog still closes, since standard AlertDialog buttons
                                // dismiss it, so the user has to reopen it to pick again.
                                showMeasTimeError();
                            }
                        }
                    });
            builder.setNegativeButton(StringIds.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();
        } catch (Exception e) {
            AppState.logError("SettingMain updatePelriFenTime err. " + e.getMessage());
            this.finish();
        }
    }
	private LinearLayout dialogPanel = null;
	private TextView titleText = null;
	private ImageView iconView = null;

	private int graphLowerLimit;
	private int graphUpperLimit;

	private CheckRecord2 menuItem = null;

	private LinearLayout rowWalk = null;

	private LinearLayout mediwalkLayout = null;

	private LinearLayout mediwalkPanel = null;
	private TextView mediwalkLabel = null;

	protected LinearLayout deviceLayout = null;

	private LinearLayout rowLogin = null;

	private LinearLayout rowLibre = null;

	/*
	 * 設定値からチェック情報を作成してデータベースへ保存する
	 */
	private void buildMenuItem(){
		// A non-numeric stored time makes parseInt throw, and the catch then skips
		// updateInDatabase, so the saved check record stays as it was.
		try{
			menuItem = new CheckRecord2();
			menuItem.setCheckId(9);
			menuItem.setCheckName(preferences.getString("PrefMenu", getString(StringIds.menuDefault)));
			menuItem.setMessage(preferences.getString("PrefComment", getString(StringIds.commentDefault)));
			menuItem.setCheckKbn1(1);
			menuItem.setMeasTime1(0);

			// A negative time marks the slot as off (kind 0). When PrefUndouUmu is 1, slots 2 and
			// 3 get kinds 2 and 3 instead of 1; slots 4 to 6 only ever use 0 or 1.
			menuItem.setMeasTime2(Integer.parseInt(preferences.getString("PrefMeasTime02", getString(StringIds.defaultMeasTime02))));
			if (Integer.parseInt(preferences.getString("PrefMeasTime02", getString(StringIds.defaultMeasTime02))) < 0){
				menuItem.setCheckKbn2(0);
			}else{
				if (Integer.parseInt(preferences.getString("PrefUndouUmu", getString(StringIds.undou_default))) ==  1){
					menuItem.setCheckKbn2(2);
				}else{
					menuItem.setCheckKbn2(1);
				}
			}

			menuItem.setMeasTime3(Integer.parseInt(preferences.getString("PrefMeasTime03", getString(StringIds.defaultMeasTime03))));
			if (Integer.parseInt(preferences.getString("PrefMeasTime03", getString(StringIds.defaultMeasTime03))) < 0){
				menuItem.setCheckKbn3(0);
			}else{
				if (Integer.parseInt(preferences.getString("PrefUndouUmu", getString(StringIds.undou_default))) ==  1){
					menuItem.setCheckKbn3(3);
				}else{
					menuItem.setCheckKbn3(1);
				}
			}

			menuItem.setMeasTime4(Integer.parseInt(preferences.getString("PrefMeasTime04", getString(StringIds.defaultMeasTime04))));
			if (Integer.parseInt(preferences.getString("PrefMeasTime04", getString(StringIds.defaultMeasTime04))) < 0){
				menuItem.setCheckKbn4(0);
			}else{
				menuItem.setCheckKbn4(1);
			}

			menuItem.setMeasTime5(Integer.parseInt(preferences.getString("PrefMeasTime05", getString(StringIds.defaultMeasTime05))));
			if (Integer.parseInt(preferences.getString("PrefMeasTime05", getString(StringIds.defaultMeasTime05))) < 0){
				menuItem.setCheckKbn5(0);
			}else{
				menuItem.setCheckKbn5(1);
			}

			menuItem.setMeasTime6(Integer.parseInt(preferences.getString("PrefMeasTime06", getString(StringIds.defaultMeasTime06))));
			if (Integer.parseInt(preferences.getString("PrefMeasTime06", getString(StringIds.defaultMeasTime06))) < 0){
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
						// the handler returns and onRequestPermissionsResult saves it once granted.
						// Mode 1 skips the request from API 29.
						pendingPermissionView = galleryMemoLayout;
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

	private RecipeShare mailBuilder = new RecipeShare();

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
		    			  buildMenuItem();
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
						str = getString(StringIds.reminderDefault);
					}					
				}catch(Exception e){
					str = getString(StringIds.reminderDefault);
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
								// The upper line defaults to convertGlucoseUnitInt(180) and the
								// lower line to convertGlucoseUnitInt(70).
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
					// reverseConvertGlu and then cast to int, so any fraction left after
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

		meas2 = preferences.getString("PrefMeasTime02", getString(StringIds.defaultMeasTime02));
		meas3 = preferences.getString("PrefMeasTime03", getString(StringIds.defaultMeasTime03));
		meas4 = preferences.getString("PrefMeasTime04", getString(StringIds.defaultMeasTime04));
		meas5 = preferences.getString("PrefMeasTime05", getString(StringIds.defaultMeasTime05));
		meas6 = preferences.getString("PrefMeasTime06", getString(StringIds.defaultMeasTime06));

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
    private TextView titleView;

    private TextView aanddLabel;
    private LinearLayout aanddLayout;

    /**
	 * 記録単位を更新する
	 * @param tempTaniKbn 0:摂氏 1:華氏
	 */
    private void updateTempTani(
    	int elapsed,
		int tempTaniKbn
	) {
    	try {
            final String options[] = new String[2];
			Resources resources = getResources();
			options[0] = resources.getString(StringIds.tempUnitCelsius);	//摂氏
			options[1] = getResources().getString(StringIds.tempUnitFahrenheit);	//華氏
		    int checkedItem = 0;
		    if (tempTaniKbn == 0) {
		    	selectedOption = getString(StringIds.tempUnitCelsius);
			} else {
		    	checkedItem = 1;
				selectedOption = getString(StringIds.tempUnitFahrenheit);
		    }

		    String title = getString(StringIds.tempUnitDialogTitle);
		    new AlertDialog.Builder(SettingMain.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(title)
			.setSingleChoiceItems(options, checkedItem, new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int whichButton) {
			    	selectedOption = options[whichButton];
			    }
			})
			.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int which) {
					int selectedTempTaniKbn = selectedOption.equals(getString(StringIds.tempUnitCelsius)) ? 0 : 1;

					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("PrefTempTaniKbn", selectedTempTaniKbn);
					editor.commit();

            		//画面更新
            		updateSetting();
			    }
			})
			.setNegativeButton(StringIds.dialogCancel, null)
			.show();

    	} catch(Exception err) {
    		AppState.logError("SettingMain updateTempTani err. " + err.getMessage());
    		finish();
    	}
	}



	/**
	 * 対象の外部サイトを開く
	 * @param	prefKey	表示対象のPrefキー
	 */
    private void openSmbgWebPage(final String prefKey){
    	try{
            String url = "";
            String UrlParameter = "";
            String UrlParameterEncode = "";
            UrlParameter = "id=" + preferences.getString("prefeSMBGLoginID", "");
            UrlParameter += "&pw=" + preferences.getString("prefeSMBGLoginPassword", "");
            UrlParameter += "&dt=" + AppState.currentTimestamp();
            UrlParameter += "&act=5";

    		//Prefキーから開くURLを決定
    		switch (prefKey) {
				case "PrefVitalBloodPressureAanddDisp"://血圧設定
					url = AppConstants.healthMeterSetBloodPressUrl;
					break;
				case "PrefVitalWeightAanddDisp"://体重設定
					url = AppConstants.healthMeterSetWeightUrl;
					break;
				case "PrefVitalBodyTemperatureAanddDisp"://体温設定
					url = AppConstants.healthMeterSetTemperatureUrl;
					break;
				case "PrefVitalBloodSugarAanddDisp"://血糖設定
					url = AppConstants.healthMeterSetGlucoseUrl;
					break;
				default:
					break;
    		}
    		UrlParameterEncode = AppState.encryptDesEde(UrlParameter, "e-smbg");
    	    final Uri uri = Uri.parse(url + "?ucd=" + UrlParameterEncode);
			final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
			startActivity(intent);
    	}catch(Exception e) {
    	}
    }

    private String findArrayValue(int labelId, int valueId, String target) {
		String[] arrLbl = this.getResources().getStringArray(labelId);
    	int index = 0;
		for (int i=0; i<arrLbl.length; i++) {
			if (arrLbl[i].equals(target)) {
				index = i;
				break;
			}
		}
		String[] arr = this.getResources().getStringArray(valueId);
		return arr[index];
	}

    private void updateTopGraphSelectByArray(
		int valueId
		, int labelId
		, String key
		, String prefName
		, String title
		, int type
	) {
		try {
			// 現在の設定値を取得
			int nowTopGraph = Integer.parseInt(key);

			String lbls[] = this.getResources().getStringArray(labelId);
			final String vals[] = this.getResources().getStringArray(valueId);
			final boolean checked[] = new boolean[lbls.length];
			for (int i=0; i<vals.length; i++) {
				try {
					if (Integer.parseInt(vals[i]) == 1 && (Integer.parseInt(vals[i]) & nowTopGraph) == 1) checked[i] = true;
					else if (Integer.parseInt(vals[i]) == 2 && (Integer.parseInt(vals[i]) & nowTopGraph) == 2) checked[i] = true;
					else if (Integer.parseInt(vals[i]) == 4 && (Integer.parseInt(vals[i]) & nowTopGraph) == 4) checked[i] = true;
					else checked[i] = false;
				} catch (Exception err) {
				}
			}

    		new AlertDialog.Builder(SettingMain.this)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(title)
			.setMultiChoiceItems(lbls, checked, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, final int whichButton, boolean isChecked) {
					checked[whichButton] = isChecked;
				}
			})
			.setPositiveButton(StringIds.dialogOk, new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int which) {
					int val = 0;
					for (int i=0; i<checked.length; i++) {
						if (checked[i]) {
							try {
								val += Integer.parseInt(vals[i]);
							} catch (Exception err) {
							}
						}
					}
					SharedPreferences.Editor editor = preferences.edit();
					if (type == 1) editor.putString(prefName, String.valueOf(val));
					else if (type == 2) editor.putInt(prefName, (val));
					editor.commit();
            		//画面更新
            		updateSetting();
			    }
			})
			.setNegativeButton(StringIds.dialogCancel, null)
			.show();

    	} catch(Exception err) {
    		AppState.logError("SettingMain updateTopGraphSelectByArray err. " + err.getMessage());
    		finish();
    	}
	}
    private LinearLayout storageLayout;
    private ImageView statusIcon;
    private LinearLayout demoDataLayout;
    protected LinearLayout glucoseSensorLayout;
    protected String currentValue;
    private LinearLayout reviewShowLayout;
    protected LinearLayout i6hrcSettingLayout;
    protected LinearLayout libreLayout;
    private LinearLayout weCheckLayout;
    private LinearLayout i6hrcLayout;
    private LinearLayout libreDetailLayout;
    private LinearLayout displayModeLayout;
    private TextView infoText;
    protected LinearLayout dialog4Layout;
    private LinearLayout hidSiteLayout;
    private ImageView infoIcon;
    private LinearLayout resetLayout;
    protected LinearLayout reminderDispLayout;
    private LinearLayout headerPanel;
    private LinearLayout doseTimeLayout;
    private LinearLayout serviceInfoLayout;
    protected LinearLayout gluFukidashiLayout;
    private LinearLayout hidSanwaLayout;
    private LinearLayout medicineAlarmLayout;
    private LinearLayout demoLoginCancelLayout;
    private LinearLayout gluTaniLayout;
    private LinearLayout customImgSelectLayout;
    private LinearLayout medicineDataInitLayout;
    private LinearLayout gluInputFormatLayout;
    protected LinearLayout googleFitDispLayout;
    private LinearLayout oneHealthLayout;
    private LinearLayout gluListFormatLayout;
    protected LinearLayout dataSaveAltLayout;
    private LinearLayout nfcSiteLayout;
    protected LinearLayout backupAltLayout;
    private LinearLayout cstmImg1Layout;
    protected LinearLayout googleFitSyncLayout;
    protected LinearLayout restoreAltLayout;
    private LinearLayout pictureSizeLayout;
    private LinearLayout nfcAttachLayout;
    protected LinearLayout upgradeLayout;
    protected LinearLayout tanitaWeightLayout;
    protected LinearLayout glucoseModeLayout;
    private LinearLayout mealCameraLayout;
    protected LinearLayout hba1cLayout;
    private LinearLayout alarmPanel;
    private TextView footerText;
    private LinearLayout unitPanel;
    protected LinearLayout ixdadexWeightLayout;
    protected LinearLayout insulinModeLayout;
    protected LinearLayout insulinShuLayout;
    private LinearLayout walkmeterI6hrcLayout;
    private LinearLayout menuBasalLayout;
    protected LinearLayout manualSendLayout;
    private LinearLayout dialog28Layout;
    protected LinearLayout aanddWeightLayout;
    protected LinearLayout manualKikanLayout;
    private LinearLayout dialog29Layout;
    protected LinearLayout autoHelpLayout;
    private LinearLayout dialog30Layout;
    private MetaSetting metaSetting;
    private LinearLayout seiriLayout;
    private TextView deviceText;
    private LinearLayout galleryMemoLayout;
    private ImageView deviceIcon;
    protected LinearLayout vitalBpTanitaLayout;
    private LinearLayout eventPdfLayout;
    private LinearLayout walkmeterFitbitLayout;
    private LinearLayout walkmeterMediwalkLayout;
    /**
     * Gates the demo, server and token rows handled near the end of Button_Click. While this is
     * false, those rows do nothing.
     */
    private boolean hiddenSettingsUnlocked;
    protected LinearLayout dataSaveLayout;
    private LinearLayout carboTypeLayout;
    private TextView meterText;
    protected LinearLayout vitalBpIxdadexLayout;
    private LinearLayout carboCountLayout;
    private ImageView meterIcon;
    protected LinearLayout carboListLayout;
    private int topGraphIndex;
    protected LinearLayout optimizeLayout;
    protected LinearLayout vitalBpAanddLayout;
    private LinearLayout bloodGraphOtherLayout;
    private TextView syncText;
    protected LinearLayout bodyTempPanel;
    private LinearLayout dialog9Layout;
    private ImageView syncIcon;
    /** アプリショートカットの選択肢 */
    private int shortcutArrayId;
    private LinearLayout dialog10Layout;
    private LinearLayout googleFitWalkLayout;
    private int shortcutLabelId;
    private LinearLayout dialog11Layout;
    private LinearLayout googleFitSettingLayout;
    protected LinearLayout vitalBodyTempAanddLayout;
    private LinearLayout dialog12Layout;
    private LinearLayout dialog13Layout;
    private ImageView checkIcon;
    private LinearLayout dialog14Layout;
    protected LinearLayout ixdadexWalkLayout;
    protected LinearLayout vitalBodyTempIxdadexLayout;
    private LinearLayout dialog37Layout;
    private LinearLayout undouLayout;
    private TextView linkText;
    private ImageView linkIcon;
    protected LinearLayout jawboneWalkLayout;
    protected LinearLayout vitalBloodSugarLayout;
    protected LinearLayout resetDataLayout;
    private ImageView serviceIcon;
    private LinearLayout dialog17Layout;
    private LinearLayout weightTaniLayout;
    private TextView serviceText;
    private LinearLayout bloodGraphModeLayout;
    private LinearLayout mailLayout;
    private LinearLayout tempTaniLayout;
    private LinearLayout loginPanel;
    private LinearLayout dialog20Layout;
    private LinearLayout jikeiGraphLayout;
    private LinearLayout insulinInputLayout;
    private LinearLayout resetHelpLayout;
    private int initialValue;
    private View lastClicked;
    private Boolean pairingCheck;

    /**
     * Selects which device list a site URL is built for: HID, NFC or BLE, with 1830 and 7510
     * variants for HID and BLE.
     */
    public enum UrlMode {
        URL_MODE_HID_1830, URL_MODE_HID_7510,
        URL_MODE_NFC, URL_MODE_BLE_1830,
        URL_MODE_BLE_7510
    }

    /**
     * ボタンクリック時の処理.
     * @param view View
     */
    public void Button_Click(final View view) {

        // Any exception not caught inside a branch, such as a NumberFormatException from a stored
        // picture size, lands in the outer catch. That catch logs the error and finishes the
        // activity rather than leaving the screen up.
        try {
            // This is stored before any branch runs, so it records every tap, including the ones
            // that are handled in place and return early.
            lastClicked = view;

            // One intent is shared by every branch. A branch that opens a screen sets the class
            // name (and sometimes extras) here and does not return. The intent is only started by
            // the common code at the end of the method.
            final Intent intent = new Intent(Intent.ACTION_MAIN);



            // 「データ蓄積設定」押下
            if (view == dataSaveLayout || view == dataSaveAltLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingDataSave");
            }

            // 「パネル開時最上段」
            if (view == pairingPanel) {
                if (ActivityChecker.check()) {
                    // Which dialog is shown, and which default it falls back to, depends on
                    // ActivityChecker. The dialog reads PrefBloodTopGraph with a default of 3,
                    // while the other path reads PrefTopGraph with a default of 5.
                    showBloodTopGraphDialog(preferences.getInt("PrefBloodTopGraph", 3));
                } else {
                    // As with the other list choices in this method, the last argument is 2 for a
                    // preference read with getInt and 1 for one read with getString. The int value
                    // is passed as a string to match the dialog's values array.
                    updateTopGraphSelectByArray(selectedType, choiceDescId, String.valueOf(preferences.getInt("PrefTopGraph", 5)), "PrefTopGraph", getResources().getString(StringIds.top_graph_title), 2);
                }
                return;
            }
            // 「アプリショートカット」
            if (view == loginPanel) {
                // The reduced shortcut list is used only when the region is domestic and
                // PrefDisplayMode is false. Every other combination gets the full list.
                if (AppState.isJapaneseLocale() && !preferences.getBoolean("PrefDisplayMode", true)) {
                    // shortcutArrayId holds the entries array and shortcutLabelId the values
                    // array. They are kept in fields and passed to the dialog below in that order.
                    shortcutArrayId = ArrayIds.app_shortcuts_display_mode_entries;
                    shortcutLabelId = ArrayIds.app_shortcuts_display_mode_values;
                    prepareSPMenu();
                } else {
                    shortcutArrayId = ArrayIds.app_shortcuts_entries;
                    shortcutLabelId = ArrayIds.app_shortcuts_values;
                    prepareAPMenu();
                }
                // imageQuality is the fallback value used when PrefAppShortcuts has never been
                // saved.
                showAppShortcutsDialog(shortcutArrayId, shortcutLabelId, String.valueOf(preferences.getInt("PrefAppShortcuts", imageQuality)), "PrefAppShortcuts", getResources().getString(StringIds.app_shortcuts_title), 2);
                return;
            }


            // 「データ削除」押下
            if (view == glucoseLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.DtDeleteActivity");
            }
            // 「データバックアップ設定」押下
            if (view == reviewLayout || view == backupAltLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.DataBackupActvity");
            }
            // 「データ最適化」押下
            if (view == optimizeLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.DataOptimizeActivity");
            }
            // 「データ復元」押下
            if (view == libreBackgroundLayout || view == restoreAltLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.DataRestoreActvity");
            }
            // 「アップグレード」押下

            if (view == upgradeLayout) {
                final Intent i = new Intent(this, MainActivity.class);
                i.putExtra("IS_FORCED_UPDATE", true);
                startActivity(i);
                finish();
                return;
            }
            // インスリン入力方法 押下

            if (view == insulinInputLayout) {
                showInsulinInputModeDialog(preferences.getInt("PrefInsulinInputMode", 0));
                return;
            }
            // CSII表示 押下
            if (view == rowMenu) {
                updateDispMode(1, metaSetting.getCsiiDispKbn());
                return;
            }

            // 写真・動画保存先
            if (view == contentLayout) {
                updateCameraSdSaveMode(preferences.getBoolean("PrefGallerySaveFlg", false));
                return;
            }

            // 「カーボリストDL」押下
            if (view == glucoseSensorLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CarboListDL.MainActivity");
            }
            // 「リマインダー表示」押下
            if (view == settingsLayout) {
                showUseModeDialog(3, metaSetting.getReminderDispKbn());
                return;
            }

            if (view == dialog4Layout) {
                showDialog(4);
                return;
            }
            // 「リマインダー表示」画面へ
            if (view == reminderDispLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ReminderDisp");
            }

            if (view == resetHelpLayout) {
                showPaGuide();
                return;
            }

            // グルコースメーターのON/OFF
            if (view == glucoseModeLayout) {
                libreRootLayout.setBackgroundResource(DrawableIds.setting_row_background);
                // libreRootLayout's background is reset before the mode is toggled, and
                // bodyTempPanel is hidden after it. All three happen on every tap, whatever the
                // stored value.
                updateControlMode(preferences.getBoolean("PrefControlModeGlu", false), 0);
                bodyTempPanel.setVisibility(View.GONE);
                return;
            }
            // インスリンポンプのON/OFF
            if (view == insulinModeLayout) {
                updateControlMode(preferences.getBoolean("PrefControlModeInsulin", false), 1);

                return;
            }
            // HbA1c表示
            if (view == hba1cLayout) {
                updateHbA1cMenu(preferences.getBoolean("PrefHbA1cMenuDisp", false));
                return;
            }
            // 血糖値の一括手動送信 押下
            if (view == manualSendLayout) {
                // The three checks run in order: user, then plan, then device. The first one that
                // fails ends the tap with no screen opened, and any message to the user comes from
                // inside the check.
                if (!dalvarenLoginFlagCheck()) {
                    return;
                }
                if (!dalvarenAuthOldFlagCheck()) {
                    return;
                }
                if (!keyOptimizeFlagCheck()) {
                    return;
                }
                // The same readiness rules apply to both apps. Only the target screen differs
                // between Smart One Health and the dalvaRen send screen.
                if (AppState.isRestrictedEnvironment(this)) {
                    intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.smart_one_health_core.cloud.ManualAllSend");
                } else {
                    intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.DtAllSend");
                }
            }
            // 期間設定での血糖値手動送信 押下
            if (view == manualKikanLayout) {
                // Same three checks in the same order as the bulk send above. The first failure
                // stops the tap.
                if (!dalvarenLoginFlagCheck()) {
                    return;
                }
                if (!dalvarenAuthOldFlagCheck()) {
                    return;
                }
                if (!keyOptimizeFlagCheck()) {
                    return;
                }
                if (AppState.isRestrictedEnvironment(this)) {
                    intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.smart_one_health_core.cloud.ManualKikanSend");
                } else {
                    intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.DtKikanSend");
                }
            }
            // 自動送信ヘルプ 押下
            if (view == autoHelpLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.DtAutoHelp");
            }


            // 「血糖値吹き出し」押下
            if (view == gluFukidashiLayout) {
                updateGlutabKbn(preferences.getBoolean("PrefGluFukidashi", true));
                return;
            }
            // 「血糖値単位」押下
            if (view == gluTaniLayout) {
                updateGlucoseTani(24, metaSetting.getGlucoseTaniKbn());
                return;
            }
            // 「血糖値入力画面」押下
            if (view == gluInputFormatLayout) {
                updateGluInputFormat(preferences.getBoolean("PrefGluInputFormat", false));
                return;
            }
            // 「血糖値一覧画面」押下
            if (view == gluListFormatLayout) {
                updateGluListFormat(preferences.getBoolean("PrefGluListFormat", false));
                return;
            }
            // 「血糖値上下限設定」押下
            if (view == libreRootLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingGluLowerUpperSelect");
            }

            // 「Libreデータ」
            if (view == libreLayout || view == nfcLayout) {
                showLibreDataDialog(preferences.getBoolean("PrefGluLibreData", false));
                return;
            }
            // 「血糖測定タイミング」
            if (view == galleryLayout) {
                updateGluMeasTiming(preferences.getBoolean("PrefGluMeasTiming", true));
                return;
            }

            // 画像サイズ 押下
            if (view == pictureSizeLayout) {
                // The size is stored as a string and parsed here. A non-numeric stored value
                // throws into the outer catch, which closes the screen.
                selectBackCameraSize(5, Integer.parseInt(preferences.getString("BKSelectPictureSize", "0")));
                return;
            }


            // 食事のカメラ撮影 押下
            if (view == mealCameraLayout) {
                // Only a permission state of 1 or 2 lets the request go ahead. Any other value
                // ends the tap silently.
                permissionResult = AppState.checkStoragePermission(SettingMain.this);
                if (permissionResult != 1 && permissionResult != 2) {
                    return;
                }
                requestMealCameraPermission();

                return;
            }
            // 食事の画像登録 押下
            if (view == headerLayout) {
                // Same permission gate as the meal camera row: only states 1 and 2 continue.
                permissionResult = AppState.checkStoragePermission(SettingMain.this);
                if (permissionResult != 1 && permissionResult != 2) {
                    return;
                }
                requestGalleryPermission();

                return;
            }
            // インスリン定期注射input 押下
            if (view == insulinShuLayout) {
                // 遷移先のアクティビティ
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinShuInput");
            }
            // 基礎インスリン入力 押下
            if (view == menuBasalLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp.MenuBasalInputTop");
            }

            if (view == dialog28Layout) {
                //ダイアログ表示
                showDialog(28);
                return;
            }


            if (view == dialog29Layout) {
                // ダイアログ表示
                showDialog(29);
                return;
            }

            if (view == dialog30Layout) {
                //ダイアログ表示
                showDialog(30);
                return;
            }

            // 「生理表示」
            if (view == seiriLayout) {
                showSeiriDisplayDialog(preferences.getBoolean("PrefSeiriDisplay", false));
                return;
            }

            // 「カメラ撮影をメモに記録する」
            if (view == galleryMemoLayout) {
                showMemoSdSaveDialog(preferences.getBoolean("PrefGalleryMemoSaveFlg", false));
                return;
            }

            // 「イベントPDF表示」
            if (view == eventPdfLayout) {
                updateEventPDFDisplay(preferences.getInt("PrefEventPDFDisplay", 1));
                return;
            }

            // 「歩数計設定」
            if (view == walkmeterMediwalkLayout) {
                // This row and graphModeLayout open the same walk meter settings screen.
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.SettingActivity");
            }

            // 「Walkメーター　ウォークウィジェットの表示」
            if (view == blconLayout) {
                handleWalkmeterSelection("PrefActivityWalkmeterWalkwidgetDisp", true);
                return;
            }

            // 「歩数計設定」画面へ
            if (view == graphModeLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter.SettingActivity");
            }

            // 「Walkメーター　Fitbit連携表示」のタイミング設定
            if (view == walkmeterFitbitLayout) {
                handleWalkmeterSelection("PrefActivityWalkmeterFitbitDisp", true);
                return;
            }

            // 「連携Fitbitの設定サイト」へ
            if (view == cameraSdLayout) {
                // commit() writes synchronously, so the chosen service number is saved before the
                // selection screen is started. Each link row stores its own number here: 1, 7, 8,
                // 4, 5, 2 or 3.
                final Editor editPref = preferences.edit();
                editPref.putInt("ActivityWalkmeterSetting", 1);
                editPref.commit();
                intent.putExtra("LoginURL", AppConstants.setActivityUrl);
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingActivityTypeSelect");
            }

            // 「Walkメーター　TANITA連携表示」のタイミング設定
            if (view == serverLayout) {
                // When the TANITA walk display is currently 1, a PreferenceSyncThread is started
                // for it with FALSE before the toggle. The thread runs concurrently, and nothing
                // here waits for it to finish.
                if (preferences.getInt("PrefActivityWalkmeterTanitaDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefActivityWalkmeterTanitaDisp", Boolean.FALSE)).start();
                }
                handleWalkmeterSelection("PrefActivityWalkmeterTanitaDisp", true);
                return;
            }
            // 「連携TANITAの設定サイト」へ
            if (view == demoLayout) {
                final Editor editPref = preferences.edit();
                editPref.putInt("ActivityWalkmeterSetting", 7);
                editPref.commit();
                intent.putExtra("LoginURL", AppConstants.setActivityUrl);
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingActivityTypeSelect");
            }

            // 「Walkメーター　AANDD連携表示」のタイミング設定
            if (view == rootLayout) {
                // Same pattern as TANITA: when the AANDD walk display is 1, a background sync with
                // FALSE is started before the toggle, and the toggle does not wait for it.
                if (preferences.getInt("PrefActivityWalkmeterAanddDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefActivityWalkmeterAanddDisp", Boolean.FALSE)).start();
                }
                handleWalkmeterSelection("PrefActivityWalkmeterAanddDisp", true);
                return;
            }
            // 「連携AANDDの設定サイト」へ
            if (view == aanddLayout) {
                final Editor editPref = preferences.edit();
                editPref.putInt("ActivityWalkmeterSetting", 8);
                editPref.commit();
                intent.putExtra("LoginURL", AppConstants.setActivityUrl);
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingActivityTypeSelect");
            }
            // 「Walkメーター I6HRC　歩数測定機能連携」のタイミング設定
            if (view == i6hrcSettingLayout) {
                // The pairing check is cleared at most once. It is reset to false before
                // WalkMeterResetTask runs, so later taps skip this block.
                if (pairingCheck) {
                    pairingCheck = false;
                    new WalkMeterResetTask(SettingMain.this).execute();
                }
                handleWalkmeterSelection("PrefActivityWalkmeterI6HRCDisp", true);
                return;
            }

            // 「WalkメーターI6HRC」の設定
            if (view == i6hrcLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC.I6HRCSettingActivityTypeSelect");
            }
            // 「Walkメーター　GOOGLEFIT連携表示」のタイミング設定
            if (view == googleFitWalkLayout) {
                handleWalkmeterSelection("PrefActivityWalkmeterGooglefitDisp", true);
                return;
            }
            // 「连携GOOGLEFITの設定サイト」へ
            if (view == googleFitSettingLayout) {
                // Same one-time pairing-check reset as the I6HRC row. It happens before the
                // service number is stored and the GoogleFit screen is opened.
                if (pairingCheck) {
                    pairingCheck = false;
                    new WalkMeterResetTask(SettingMain.this).execute();
                }
                final Editor editPref = preferences.edit();
                editPref.putInt("ActivityWalkmeterSetting", 4);
                editPref.commit();
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.GoogleFitSettingActivityTypeSelect");
            }
            // 「Walkメーター　OMRONCONNECT連携表示」のタイミング設定
            if (view == ixdadexWalkLayout) {
                handleWalkmeterSelection("PrefActivityWalkmeterIXDADEXConnectDisp", true);
                return;
            }
            // 「IxdadexConnect Activity」へ
            if (view == ixdadexLayout) {
                // The service number is written before the install check. It is therefore stored
                // whichever dialog or screen follows.
                final Editor editPref = preferences.edit();
                editPref.putInt("ActivityWalkmeterSetting", 5);
                editPref.commit();
                // IXDADEXConnectが未インストールの場合ダイアログを表示.
                if (!IxdadexSync.isIxdadexInstalled(this)) {
                    IxdadexSync.showInstallDialog(this);
                } else {
                    // IXDADEX Connectでの測定データがない場合、指示ダイアログを表示.
                    if (IxdadexTable.countAll() <= 0) {
                        IxdadexSync.showStartDialog(this);
                        return;
                    } else {
                        // Only a result of 0 from syncDeviceList opens IXDADEXConnectActivity. Any
                        // other value shows the cooperation dialog and ends the tap.
                        int version = IxdadexSync.syncDeviceList(this);
                        if (version != 0) {
                            IxdadexSync.showCooperationDialog(this);
                            return;
                        } else {
                            intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.IXDADEXConnect.IXDADEXConnectActivity");
                        }
                    }
                }
            }
            // 「Walkメーター　Jawbone連携表示」のタイミング設定
            if (view == jawboneWalkLayout) {
                handleWalkmeterSelection("PrefActivityWalkmeterJawboneDisp", true);
                return;
            }
            // 「连携Jawboneの設定サイト」へ
            if (view == jawboneLayout) {
                final Editor editPref = preferences.edit();
                editPref.putInt("ActivityWalkmeterSetting", 2);
                editPref.commit();
                intent.putExtra("LoginURL", AppConstants.setActivityUrl);
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingActivityTypeSelect");
            }
            // 「Walkme mediwalk 連携表示」のタイミング設定
            if (view == mediwalkLayout) {
                // Choosing mediwalk checks both the TANITA and the AANDD walk displays. It starts
                // a separate background sync with FALSE for each one that is currently 1, and then
                // toggles the mediwalk display.
                if (preferences.getInt("PrefActivityWalkmeterTanitaDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefActivityWalkmeterTanitaDisp", Boolean.FALSE)).start();
                }
                if (preferences.getInt("PrefActivityWalkmeterAanddDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefActivityWalkmeterAanddDisp", Boolean.FALSE)).start();
                }

                handleWalkmeterSelection("PrefActivityWalkmeterMediwalkDisp", true);
                return;
            }
            // 「连携mediwalkの設定サイト」へ
            if (view == mediwalkPanel) {
                final Editor editPref = preferences.edit();
                editPref.putInt("ActivityWalkmeterSetting", 3);
                editPref.commit();
                intent.putExtra("LoginURL", "");
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingActivityTypeSelect");
            }
            // 「炭水化物タイプ」を押す
            if (view == carboTypeLayout) {
                // The carbohydrate type is stored as a string and defaults to "gi" when unset. The
                // last argument is 1 because the preference is read with getString.
                showRadioSelectByArray(ArrayIds.carbo_type_entries, ArrayIds.carbo_type_values, preferences.getString("carbocount_pref1_lst_carbo_type", "gi"), "carbocount_pref1_lst_carbo_type", getResources().getString(StringIds.carbo_type_title), 1);
                return;
            }
            if (view == carboCountLayout) {
                showDialog(7);
                return;
            }
            // 「カーボリスト初期化」を押す
            if (view == carboListLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.CarboList.SettingInit");
            }
            //Googlefit　Fitness連携　をプッシュ
            if (view == googleFitDispLayout) {
                toggleSetting("PrefActivityWalkmeterGooglefitDisp");
                return;
            }

            //GoogleFit　体重同期　をプッシュ
            if (view == googleFitSyncLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFitWeight.GoogleFitWeightSettingActivity");
            }
            // 「体重　TANITA連携表示」のタイミング設定
            if (view == tanitaWeightLayout) {
                // Same pattern as the walk displays: when the weight display is 1, a background
                // sync with FALSE starts before toggleSetting, and nothing waits for it.
                if (preferences.getInt("PrefVitalWeightTanitaDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefVitalWeightTanitaDisp", Boolean.FALSE)).start();
                }
                toggleSetting("PrefVitalWeightTanitaDisp");
                return;
            }
            // 「体重　OMRONCONNECT連携表示」のタイミング設定
            if (view == ixdadexWeightLayout) {
                toggleSetting("PrefVitalWeightIXDADEXConnectDisp");
                return;
            }
            // 「体重　AANDD連携表示」のタイミング設定
            if (view == aanddWeightLayout) {
                // AANDD weight follows the same rule: the background sync runs only when the
                // stored flag is 1.
                if (preferences.getInt("PrefVitalWeightAanddDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefVitalWeightAanddDisp", Boolean.FALSE)).start();
                }
                toggleSetting("PrefVitalWeightAanddDisp");
                return;
            }

            // 「血圧　TANITA連携表示」のタイミング設定
            if (view == vitalBpTanitaLayout) {
                // Blood pressure via TANITA: the background sync runs only when the stored flag is
                // 1, then the display is updated.
                if (preferences.getInt("PrefVitalBloodPressureTanitaDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefVitalBloodPressureTanitaDisp", Boolean.FALSE)).start();
                }
                X0("PrefVitalBloodPressureTanitaDisp");
                return;
            }
            // 「血圧　OMRONCONNECT連携表示」のタイミング設定
            if (view == vitalBpIxdadexLayout) {
                X0("PrefVitalBloodPressureIXDADEXConnectDisp");
                return;
            }
            // 「血圧　AANDD連携表示」のタイミング設定
            if (view == vitalBpAanddLayout) {
                // Blood pressure via AANDD: the background sync runs only when the stored flag is
                // 1.
                if (preferences.getInt("PrefVitalBloodPressureAanddDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefVitalBloodPressureAanddDisp", Boolean.FALSE)).start();
                }
                X0("PrefVitalBloodPressureAanddDisp");
                return;
            }
            // 「体温　OMRONCONNECT連携表示」のタイミング設定
            if (view == vitalBodyTempIxdadexLayout) {
                Z0("PrefVitalBodyTemperatureIXDADEXConnectDisp");
                return;
            }
            // 「体温　AANDD連携表示」のタイミング設定
            if (view == vitalBodyTempAanddLayout) {
                // Body temperature via AANDD: the background sync runs only when the stored flag
                // is 1.
                if (preferences.getInt("PrefVitalBodyTemperatureAanddDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefVitalBodyTemperatureAanddDisp", Boolean.FALSE)).start();
                }
                Z0("PrefVitalBodyTemperatureAanddDisp");
                return;
            }
            // 「血糖　AANDD連携表示」のタイミング設定
            if (view == vitalBloodSugarLayout) {
                // Blood sugar via AANDD: the background sync runs only when the stored flag is 1.
                if (preferences.getInt("PrefVitalBloodSugarAanddDisp", 0) == 1) {
                    new Thread(new PreferenceSyncThread("PrefVitalBloodSugarAanddDisp", Boolean.FALSE)).start();
                }
                Y0("PrefVitalBloodSugarAanddDisp");
                return;
            }

            if (view == bloodGraphOtherLayout || view == bloodGraphModeLayout) {
                // Both rows share one stored key, but the default used when it is unset depends on
                // ActivityChecker: 2 when the check passes, 1 otherwise.
                updateBloodGraphMode(ActivityChecker.check() ? preferences.getInt("PrefBloodGraphOtherMode", 2) : preferences.getInt("PrefBloodGraphOtherMode", 1));
                return;
            }
            // 体重単位 押下
            if (view == weightTaniLayout) {
                updateWeightTani(35, preferences.getInt("PrefWeightTaniKbn", 0));
                return;
            }
            // 体温単位 押下
            if (view == tempTaniLayout) {
                updateTempTani(36, preferences.getInt("PrefTempTaniKbn", 0));
                return;
            }

            if (view == dialog9Layout) {
                showDialog(9);
                return;
            }
            if (view == dialog10Layout) {
                showDialog(10);
                return;
            }

            if (view == dialog11Layout) {
                updatePelriFenTime(11);
                return;
            }
            if (view == dialog12Layout) {
                updatePelriFenTime(12);
                return;
            }

            if (view == dialog13Layout) {
                updatePelriFenTime(13);
                return;
            }
            if (view == dialog14Layout) {
                updatePelriFenTime(14);
                return;
            }

            if (view == dialog37Layout) {
                updatePelriFenTime(37);
                return;
            }
            // 運動の有無 押下
            if (view == undouLayout) {
                // The exercise preference is stored as a string, and its default comes from a
                // string resource rather than a literal.
                showRadioSelectByArray(ArrayIds.pelrifen_undou_umu_values, ArrayIds.pelrifen_undou_umu_entries, preferences.getString("PrefUndouUmu", getString(StringIds.undou_default)), "PrefUndouUmu", getResources().getString(StringIds.undou_title), 1);
                return;
            }
            // ユーザデータ初期化 押下
            if (view == resetDataLayout) {
                resetData();
                return;
            }
            if (view == insulinLayout) {
                //ダイアログ表示
                showDialog(16);
                showDialog(16);
                return;
            }
            if (view == dialog17Layout) {
                showDialog(17);
                return;
            }

            // eSMBG自動同期 押下
            if (view == shortcutsLayout) {
                updateDoMode(32, preferences.getBoolean("PrefDalvarenAutoDoukiFlg", false));
                return;
            }

            // 時間帯設定 押下
            if (view == bluetoothLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.TimezoneInput2");
            }

            // 「メール送信」押下
            if (view == mailLayout) {
                updateDoMode(19, preferences.getBoolean("PrefMailSendFlg", false));
                return;
            }
            if (view == dialog20Layout) {
                showDialog(20);
                return;
            }

            // SD保存 押下
            if (view == deviceLayout) {
                updateDoMode(21, preferences.getBoolean("PrefSDSaveFlg", false));
                return;
            }
            if (view == pdfLayout) {
                showDialog(22);
                return;
            }
            if (view == storageLayout) {
                // Same permission gate as the camera rows: only states 1 and 2 let the storage
                // mode change.
                permissionResult = AppState.checkStoragePermission(SettingMain.this);
                if (permissionResult != 1 && permissionResult != 2) {
                    return;
                }
                updateCameraSdSaveMode(preferences.getBoolean("PrefGallerySaveFlg", false));
                return;
            }
            if (view == displayModeLayout) {
                updateDisplayMode(preferences.getBoolean("PrefDisplayMode", true));
                return;
            }
            // hidサイト押下
            if (view == hidSiteLayout) {
                try {
                    // The shared static urlPrefix is overwritten with the cloud prefix on every site
                    // tap. The URL is built from it afterwards.
                    AppState.urlPrefix = AppConstants.cloudPrefix;
                    String url;
                    // When ConnectivityChecker passes, the URL is urlScheme plus the list path.
                    // Otherwise urlPrefix is inserted between them. The domestic region uses the
                    // plain path and other regions the G variant.
                    if (ConnectivityChecker.check()) {
                        buildUrl(UrlMode.URL_MODE_HID_1830);
                        url = (AppState.isJapaneseLocale() ? (AppConstants.urlScheme + AppConstants.hidListUrl1830) : (AppConstants.urlScheme + AppConstants.hidListUrl1830G));

                    } else {
                        url = (AppState.isJapaneseLocale() ? (AppConstants.urlScheme + AppState.urlPrefix + AppConstants.hidListUrl1830) : (AppConstants.urlScheme + AppState.urlPrefix + AppConstants.hidListUrl1830G));

                    }
                    final Uri uri = Uri.parse(url);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return;
                } catch (Exception e) {
                    AppState.logError("SettingMain hid site err! msg=" + e.getMessage());
                    return;
                }
            }
            // hidサイト押下
            if (view == headerPanel) {
                try {
                    AppState.urlPrefix = AppConstants.cloudPrefix;
                    String url;
                    // Same URL rules as the HID 1830 row, using the 7510 paths.
                    if (ConnectivityChecker.check()) {
                        url = AppState.isJapaneseLocale() ? (AppConstants.urlScheme + AppConstants.hidListUrl7510) : (AppConstants.urlScheme + AppConstants.hidListUrl7510G);

                    } else {
                        url = (AppState.isJapaneseLocale() ? (AppConstants.urlScheme + AppState.urlPrefix + AppConstants.hidListUrl7510) : (AppConstants.urlScheme + AppState.urlPrefix + AppConstants.hidListUrl7510G));
                    }

                    final Uri uri = Uri.parse(url);
                    // サイト表示
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return;
                } catch (Exception e) {
                    AppState.logError("SettingMain hid site err! msg=" + e.getMessage());
                    return;
                }
            }
            // 「三和HID使用」押下
            if (view == hidSanwaLayout) {
                showUseMode2Dialog(31, preferences.getBoolean("PrefHIDSanwaUse", false));
                return;
            }
            // カスタム画像選択 押下
            if (view == customImgSelectLayout) {
                // 遷移先のアクティビティ指定
                intent.putExtra("EXEC_METER_MODE", 1);
                // The custom image screens are told which mode to run in through EXEC_METER_MODE:
                // 1 here, 2 for the custom image row below.
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.GT1830.CstmImgSelectActivity");
            }
            // カスタム画像削除 押下
            if (view == activityLayout) {
                // 遷移先のアクティビティ指定
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.GT1830.CstmImgDelActivity");
            }
            // nfcサイト押下
            if (view == nfcSiteLayout) {
                try {

                    AppState.urlPrefix = AppConstants.cloudPrefix;
                    String url;
                    // Same URL rules as the HID rows, using the NFC list paths.
                    if (ConnectivityChecker.check()) {
                        url = AppState.isJapaneseLocale() ? (AppConstants.urlScheme + AppConstants.nfcListUrl) : (AppConstants.urlScheme + AppConstants.nfcListUrlG);

                    } else {
                        url = (AppState.isJapaneseLocale() ? (AppConstants.urlScheme + AppState.urlPrefix + AppConstants.nfcListUrl) : (AppConstants.urlScheme + AppState.urlPrefix + AppConstants.nfcListUrlG));
                    }


                    final Uri uri = Uri.parse(url);
                    // サイト表示
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return;
                } catch (Exception e) {
                    AppState.logError("SettingMain nfc site err! msg=" + e.getMessage());
                    return;
                }
            }
            // カスタム画像 押下
            if (view == cstmImg1Layout) {
                // 遷移先のアクティビティ指定
                intent.putExtra("EXEC_METER_MODE", 2);
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.GT1830.CstmImg1Activity");
            }
            // NFCタグ登録 押下
            if (view == nfcAttachLayout) {
                // 遷移先のアクティビティ指定
                intent.putExtra("EXEC_MODE", 4);
                // The NFC attach screen receives EXEC_MODE 4.
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.GT1840.NfcAttachActivity");
            }
            // bleサイト押下
            if (view == dialogPanel) {
                try {
                    AppState.urlPrefix = AppConstants.cloudPrefix;
                    String url;
                    // Same URL rules as the HID rows, using the BLE 7510 paths.
                    if (ConnectivityChecker.check()) {
                        url = (AppState.isJapaneseLocale() ? (AppConstants.urlScheme + AppConstants.bleListUrl7510) : (AppConstants.urlScheme + AppConstants.bleListUrl7510G));

                    } else {
                        url = (AppState.isJapaneseLocale() ? (AppConstants.urlScheme + AppState.urlPrefix + AppConstants.bleListUrl7510) : (AppConstants.urlScheme + AppState.urlPrefix + AppConstants.bleListUrl7510G));
                    }

                    final Uri uri = Uri.parse(url);
                    // サイト表示
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return;
                } catch (Exception e) {
                    AppState.logError("SettingMain ble site err! msg=" + e.getMessage());
                    return;
                }
            }

            // bleサイト押下
            if (view == alarmPanel) {
                try {
                    AppState.urlPrefix = AppConstants.cloudPrefix;
                    String url;

                    // Same URL rules as the HID rows, using the BLE 1830 paths.
                    if (ConnectivityChecker.check()) {
                        url = (AppState.isJapaneseLocale() ? (AppConstants.urlScheme + AppConstants.bleListUrl1830) : (AppConstants.urlScheme + AppConstants.bleListUrl1830G));
                    } else {
                        url = (AppState.isJapaneseLocale() ? (AppConstants.urlScheme + AppState.urlPrefix + AppConstants.bleListUrl1830) : (AppConstants.urlScheme + AppState.urlPrefix + AppConstants.bleListUrl1830G));
                    }
                    final Uri uri = Uri.parse(url);
                    // サイト表示
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return;
                } catch (Exception e) {
                    AppState.logError("SettingMain ble site err! msg=" + e.getMessage());
                    return;
                }
            }

            // 「Bluetoothの設定」押下
            if (view == unitPanel) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.ble.MainActivity");
            }
            // BLE動画サイト押下
            if (view == walkmeterI6hrcLayout) {
                try {
                    // This row picks its URL with isJapanese(this), while the other site
                    // rows use isJapaneseLocale(). It also adds no urlScheme or urlPrefix prefix.
                    final Uri uri = Uri.parse(AppState.isJapanese(this) ? AppConstants.bleMovieUrl : AppConstants.bleMovieUrlG);
                    // サイト表示
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return;
                } catch (Exception e) {
                    AppState.logError("SettingMain ble site err! msg=" + e.getMessage());
                    return;
                }
            }
            // BLEコントロールサービスのON/OFF
            if (view == backCameraSizeLayout) {
                // The BLE control service state is read as an int, with a default of 2 when unset.
                updateBlconService(preferences.getInt("BlconService", 2));

                return;
            }


            // 服薬時間を登録 押下
            if (view == doseTimeLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.SetDoseTime");
            }
            // 服薬アラーム 押下
            if (view == medicineAlarmLayout) {
                showDialog(34);

                return;
            }

            // 「服薬管理データ初期化」押下
            if (view == medicineDataInitLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.DataInit");
            }

            // グラフの表示形式 押下
            if (view == jikeiGraphLayout) {
                // The graph mode is stored as an int with a default of 2 and is passed to the
                // dialog as a string.
                showRadioSelectByArray(ArrayIds.jikei_graph_entries, ArrayIds.jikei_graph_values, String.valueOf(preferences.getInt("PrefJikeiGraphMode", 2)), "PrefJikeiGraphMode", getResources().getString(StringIds.jikei_graph_title), 2);
                return;
            }

            if (view == demoDataLayout) {
                // 隠し設定が無効なら何もしない
                if (!hiddenSettingsUnlocked) {
                    return;
                }
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.DemoDataInputActvity");
            }

            if (view == libreDetailLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.Libre.DataLibreDeleteActvity");
            }
            if (view == dispModeLayout) {
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.Libre.LibreDataKikanSend");
            }

            if (view == serviceInfoLayout) {
                // 隠し設定が無効なら何もしない
                if (!hiddenSettingsUnlocked) {
                    return;
                }
                // The stored Smart One Health token is emptied and committed before the service
                // info screen opens. That screen therefore starts with no saved token.
                Editor edt = preferences.edit();
                // トークンをクリアする
                edt.putString("SmartOneHealthUserPrefToken", "");
                edt.commit();
                intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.smart_one_health_core.User.ServiceinfoActivity");
            }

            if (view == demoLoginCancelLayout && hiddenSettingsUnlocked) {
                updateDemoLoginCancel(preferences.getBoolean("PrefDemoSmartOneHealthLoginCancel", false));
                return;
            }


            if (view == bloodGraphLayout && hiddenSettingsUnlocked) {
                updateDemoServerSwitch(preferences.getBoolean("PrefDemoSmartOneHealthServerSwitch", false));
                return;
            }


            if (view == oneHealthLayout) {
                // 隠し設定が無効なら何もしない
                if (!hiddenSettingsUnlocked) {
                    return;
                }
                // Which demo server selection screen opens depends on whether the running app is
                // Smart One Health.
                if (AppState.isRestrictedEnvironment(this)) {
                    intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.smart_one_health_core.YD.SettingDemoServerSelect");

                } else {
                    intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SettingDemoServerSelect");

                }
            }

            // リセット　押下
            if (view == resetLayout) {

                // The database reset runs only from the positive button. The negative button and a
                // cancel by back press or an outside tap both close the dialog and change nothing.
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // 確認ダイアログ表示
                alertDialog.setCancelable(true).setTitle(getResources().getString(StringIds.reset_dialog_title)).setMessage(getResources().getString(StringIds.reset_dialog_message)).setPositiveButton(getResources().getString(StringIds.reset_dialog_positive), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The reset task is created on each confirmation and takes this activity
                        // as its context.
                        final DatabaseResetTask task = new DatabaseResetTask(SettingMain.this);
                        task.startReset();
                    }
                }).setNegativeButton(getResources().getString(StringIds.reset_dialog_negative), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                    }
                }).show();
                return;
            }


            // レビュー表示 押下
            if (view == reviewShowLayout && hiddenSettingsUnlocked) {
                updateReviewShow(preferences.getBoolean("PrefReviewShowFlg", true));
                return;
            }

            // WeCheck表示モード
            if (view == weCheckLayout) {
                menuDisplayMode(preferences.getBoolean("PrefWeCheckDisplayMode", true));
                return;
            }
            // Only reached by branches that did not return. They all set a class name on the
            // shared intent above, and here it is started in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            AppState.logError("SettingMain Button_Click err. " + e.getMessage());
            finish();
        }
    }
	private ImageView aanddIcon;
	private LinearLayout settingRowA2;
	protected LinearLayout settingRowB0;
	private LinearLayout settingRowB2;
	private LinearLayout statusLayout;
	private LinearLayout settingRowC0;
	protected LinearLayout sensorSettingLayout;
	private LinearLayout settingRowD0;
	private LinearLayout settingRowD2;
	protected LinearLayout healthConnectLayout;
	private LinearLayout settingRowE0;
	private TextView i6hrcLabel;
	private LinearLayout settingRowE2;
	private LinearLayout settingRowF0;
	private ImageView i6hrcIcon;
	private LinearLayout settingRowF2;
	protected LinearLayout settingRowG;
	private LinearLayout settingRowG0;
	private LinearLayout settingRowG1;
	private LinearLayout settingRowG2;
	protected LinearLayout nfc;
	private LinearLayout settingRowH0;
	private LinearLayout settingRowH1;
	private LinearLayout settingRowH2;
	private LinearLayout settingRowI;
	private LinearLayout settingRowI0;
	private LinearLayout settingRowI1;
	private LinearLayout settingRowI2;
	private LinearLayout settingRowJ;
	private LinearLayout settingRowJ0;
	protected LinearLayout settingRowJ1;
	private LinearLayout settingRowJ2;
	private LinearLayout settingRowK0;
	private TextView googleFitSyncLabel;
	protected LinearLayout settingRowK2;
	private LinearLayout settingRowL;
	private LinearLayout settingRowL0;
	private ImageView googleFitSyncIcon;
	protected LinearLayout settingRowL2;
	protected LinearLayout settingRowM;
	private LinearLayout settingRowM0;
	protected LinearLayout settingRowM1;
	protected LinearLayout settingRowM2;
	private LinearLayout settingRowN0;
	protected LinearLayout settingRowN1;
	protected LinearLayout settingRowN2;
	private LinearLayout settingRowO0;
	protected LinearLayout settingRowO1;
	protected LinearLayout settingRowO2;
	private LinearLayout settingRowP0;
	protected TextView dialogText;
	protected LinearLayout settingRowP2;
	private LinearLayout settingRowQ0;
	protected ImageView alarmIcon;
	private LinearLayout settingRowR0;
	protected LinearLayout settingRowR1;
	protected LinearLayout settingRowR2;
	protected LinearLayout settingRowS;
	private LinearLayout settingRowS0;
	protected LinearLayout settingRowS2;
	private LinearLayout settingRowT;
	private LinearLayout settingRowT0;
	protected ImageView shareIcon;
	protected LinearLayout settingRowT2;
	private LinearLayout settingRowU;
	private LinearLayout settingRowU0;
	protected LinearLayout settingRowU2;
	private LinearLayout settingRowV;
	protected TextView valueText;
	protected LinearLayout settingRowV2;
	private LinearLayout settingRowW;
	protected ImageView cloudIcon;
	private int clickCount;
	private LinearLayout settingRowX;
	private TextView walkwidgetLabel;
	protected LinearLayout settingRowX1;
	private long lastClickTime;
	private LinearLayout settingRowY;
	private ImageView walkwidgetIcon;
	protected LinearLayout settingRowY1;
	private boolean configured;
	private LinearLayout walkmeterSectionLayout;
	private LinearLayout settingRowZ0;
	protected TextView settingRowY1Label;
	protected ImageView settingRowY1Icon;
	private LinearLayout sectionRowB0;
	protected LinearLayout sectionRowB2;
	private LinearLayout sectionRowC0;
	protected TextView sectionRowB2Label;
	protected LinearLayout sectionRowD0;
	protected LinearLayout tanitaPanel;
	protected ImageView sectionRowB2Icon;
	protected LinearLayout sectionRowE;
	private LinearLayout walkmeterDeviceLayout;
	protected LinearLayout sectionRowE2;
	private LinearLayout sectionRowF0;
	protected TextView sectionRowE2Label;
	private LinearLayout sectionRowG0;
	protected ImageView sectionRowE2Icon;
	private LinearLayout sectionRowH0;
	private LinearLayout sectionRowH1;
	protected LinearLayout sectionRowH2;
	private LinearLayout sectionRowI0;
	protected LinearLayout sectionRowI2;
	private LinearLayout sectionRowJ0;
	protected TextView sectionRowI2Label;
	private LinearLayout sectionRowK0;
	protected ImageView sectionRowI2Icon;
	private LinearLayout sectionRowL0;
	protected LinearLayout sectionRowL2;
	private LinearLayout sectionRowM0;
	protected TextView sectionRowL2Label;
	private LinearLayout sectionRowN0;
	protected ImageView sectionRowL2Icon;
	private LinearLayout graphLayout;
	protected LinearLayout sectionRowO2;
	private LinearLayout sectionRowP0;
	protected LinearLayout sectionRowP1;
	protected LinearLayout sectionRowP2;
	protected LinearLayout summaryLayout;
	protected TextView sectionRowP2Label;
	protected LinearLayout sectionRowR0;
	protected ImageView sectionRowP2Icon;
	private ImageView jawboneIcon;
	private LinearLayout sectionRowS2;

	private View pendingView;
	private LinearLayout sdk25Row;
	private LinearLayout sectionRowT2, sectionRowU2, sectionRowV2, sectionRowW2, sectionRowX2, sectionRowY, sectionRowY2, sectionRowZ2;
	private int dataSaveKbn;

	@Override
	protected void CreateInit() {
		// Base setup runs first.
		super.CreateInit();

		// Everything below runs inside one try block. If any step throws, the catch logs the
		// message and closes this screen. That includes a cast or call on a view that findViewById
		// did not find. The user never sees a half-set-up page.
		try {
			// Reset on each creation so that values from an earlier instance do not carry over.
			pendingView = null;
			permissionResult = -1;
			// The click counter and last click time start from zero each time the screen is
			// created.
			clickCount = 0;			lastClickTime = 0;
			preferences = PreferenceManager
					.getDefaultSharedPreferences(this);

			activityPanel = (LinearLayout)findViewById( R.id.ActivityPanel);
			reviewLayout = (LinearLayout)findViewById( R.id.ReviewLayout);
			glucoseLayout = (LinearLayout)findViewById( R.id.GlucoseLayout);
			sectionRowE = (LinearLayout)findViewById( R.id.SectionRowE);
			libreBackgroundLayout = (LinearLayout)findViewById( R.id.LibreBackgroundLayout);
			bodyTempPanel = (LinearLayout)findViewById( R.id.BodyTempPanel);
			pairingPanel = (LinearLayout)findViewById( R.id.PairingPanel);
			statusText = (TextView) findViewById( R.id.StatusText);
			sdk25Row = (LinearLayout)findViewById( R.id.Sdk25Row);
			loginPanel = (LinearLayout)findViewById( R.id.LoginPanel);
			sectionRowY = (LinearLayout)findViewById( R.id.SectionRowY);
			rowMenu = (LinearLayout)findViewById( R.id.RowMenu);
			contentLayout = (LinearLayout)findViewById( R.id.ContentLayout);
			glucoseSensorLayout = (LinearLayout)findViewById( R.id.GlucoseSensorLayout);
			statusLayout = (LinearLayout)findViewById( R.id.StatusLayout);
			healthConnectLayout = (LinearLayout)findViewById( R.id.HealthConnectLayout);
			settingsLayout = (LinearLayout)findViewById( R.id.SettingsLayout);
			settingRowG = (LinearLayout)findViewById( R.id.SettingRowG);
			sectionRowY2 = (LinearLayout)findViewById( R.id.SectionRowY2);
			nfc = (LinearLayout)findViewById( R.id.Nfc);
			settingRowI = (LinearLayout)findViewById( R.id.SettingRowI);
			settingRowJ = (LinearLayout)findViewById( R.id.SettingRowJ);
			settingRowK = (LinearLayout)findViewById( R.id.SettingRowK);
			settingRowL = (LinearLayout)findViewById( R.id.SettingRowL);
			settingRowM = (LinearLayout)findViewById( R.id.SettingRowM);
			galleryLayout = (LinearLayout)findViewById( R.id.GalleryLayout);
			libreRootLayout = (LinearLayout)findViewById( R.id.LibreRootLayout);
			libreDetailLayout = (LinearLayout)findViewById( R.id.LibreDetailLayout);
			libreOptionLayout = (LinearLayout)findViewById( R.id.LibreOptionLayout);
			googleFitSyncLayout = (LinearLayout)findViewById( R.id.GoogleFitSyncLayout);
			demoLayout = (LinearLayout)findViewById( R.id.DemoLayout);
			oneHealthLayout = (LinearLayout)findViewById( R.id.OneHealthLayout);
			specialLayout = (LinearLayout)findViewById( R.id.SpecialLayout);
			visibleLayout = (LinearLayout)findViewById( R.id.VisibleLayout);
			// Rows that Button_Click handles
			dataSaveLayout = (LinearLayout)findViewById( R.id.DataSaveLayout);
			dataSaveAltLayout = (LinearLayout)findViewById( R.id.DataSaveAltLayout);
			backupAltLayout = (LinearLayout)findViewById( R.id.BackupAltLayout);
			optimizeLayout = (LinearLayout)findViewById( R.id.OptimizeLayout);
			restoreAltLayout = (LinearLayout)findViewById( R.id.RestoreAltLayout);
			upgradeLayout = (LinearLayout)findViewById( R.id.UpgradeLayout);
			insulinInputLayout = (LinearLayout)findViewById( R.id.InsulinInputLayout);
			dialog4Layout = (LinearLayout)findViewById( R.id.Dialog4Layout);
			reminderDispLayout = (LinearLayout)findViewById( R.id.ReminderDispLayout);
			resetHelpLayout = (LinearLayout)findViewById( R.id.ResetHelpLayout);
			glucoseModeLayout = (LinearLayout)findViewById( R.id.GlucoseModeLayout);
			insulinModeLayout = (LinearLayout)findViewById( R.id.InsulinModeLayout);
			hba1cLayout = (LinearLayout)findViewById( R.id.Hba1cLayout);
			manualSendLayout = (LinearLayout)findViewById( R.id.ManualSendLayout);
			manualKikanLayout = (LinearLayout)findViewById( R.id.ManualKikanLayout);
			autoHelpLayout = (LinearLayout)findViewById( R.id.AutoHelpLayout);
			gluFukidashiLayout = (LinearLayout)findViewById( R.id.GluFukidashiLayout);
			gluTaniLayout = (LinearLayout)findViewById( R.id.GluTaniLayout);
			gluInputFormatLayout = (LinearLayout)findViewById( R.id.GluInputFormatLayout);
			gluListFormatLayout = (LinearLayout)findViewById( R.id.GluListFormatLayout);
			pictureSizeLayout = (LinearLayout)findViewById( R.id.PictureSizeLayout);
			insulinShuLayout = (LinearLayout)findViewById( R.id.InsulinShuLayout);
			menuBasalLayout = (LinearLayout)findViewById( R.id.MenuBasalLayout);
			dialog28Layout = (LinearLayout)findViewById( R.id.Dialog28Layout);
			dialog29Layout = (LinearLayout)findViewById( R.id.Dialog29Layout);
			dialog30Layout = (LinearLayout)findViewById( R.id.Dialog30Layout);
			seiriLayout = (LinearLayout)findViewById( R.id.SeiriLayout);
			galleryMemoLayout = (LinearLayout)findViewById( R.id.GalleryMemoLayout);
			eventPdfLayout = (LinearLayout)findViewById( R.id.EventPdfLayout);
			walkmeterMediwalkLayout = (LinearLayout)findViewById( R.id.WalkmeterMediwalkLayout);
			walkmeterFitbitLayout = (LinearLayout)findViewById( R.id.WalkmeterFitbitLayout);
			serverLayout = (LinearLayout)findViewById( R.id.ServerLayout);
			i6hrcSettingLayout = (LinearLayout)findViewById( R.id.I6hrcSettingLayout);
			googleFitWalkLayout = (LinearLayout)findViewById( R.id.GoogleFitWalkLayout);
			googleFitSettingLayout = (LinearLayout)findViewById( R.id.GoogleFitSettingLayout);
			ixdadexWalkLayout = (LinearLayout)findViewById( R.id.IxdadexWalkLayout);
			jawboneWalkLayout = (LinearLayout)findViewById( R.id.JawboneWalkLayout);
			carboTypeLayout = (LinearLayout)findViewById( R.id.CarboTypeLayout);
			carboCountLayout = (LinearLayout)findViewById( R.id.CarboCountLayout);
			carboListLayout = (LinearLayout)findViewById( R.id.CarboListLayout);
			googleFitDispLayout = (LinearLayout)findViewById( R.id.GoogleFitDispLayout);
			tanitaWeightLayout = (LinearLayout)findViewById( R.id.TanitaWeightLayout);
			ixdadexWeightLayout = (LinearLayout)findViewById( R.id.IxdadexWeightLayout);
			aanddWeightLayout = (LinearLayout)findViewById( R.id.AanddWeightLayout);
			vitalBpTanitaLayout = (LinearLayout)findViewById( R.id.VitalBpTanitaLayout);
			vitalBpIxdadexLayout = (LinearLayout)findViewById( R.id.VitalBpIxdadexLayout);
			vitalBpAanddLayout = (LinearLayout)findViewById( R.id.VitalBpAanddLayout);
			vitalBodyTempIxdadexLayout = (LinearLayout)findViewById( R.id.VitalBodyTempIxdadexLayout);
			vitalBodyTempAanddLayout = (LinearLayout)findViewById( R.id.VitalBodyTempAanddLayout);
			vitalBloodSugarLayout = (LinearLayout)findViewById( R.id.VitalBloodSugarLayout);
			bloodGraphOtherLayout = (LinearLayout)findViewById( R.id.BloodGraphOtherLayout);
			bloodGraphModeLayout = (LinearLayout)findViewById( R.id.BloodGraphModeLayout);
			weightTaniLayout = (LinearLayout)findViewById( R.id.WeightTaniLayout);
			tempTaniLayout = (LinearLayout)findViewById( R.id.TempTaniLayout);
			dialog9Layout = (LinearLayout)findViewById( R.id.Dialog9Layout);
			dialog10Layout = (LinearLayout)findViewById( R.id.Dialog10Layout);
			dialog11Layout = (LinearLayout)findViewById( R.id.Dialog11Layout);
			dialog12Layout = (LinearLayout)findViewById( R.id.Dialog12Layout);
			dialog13Layout = (LinearLayout)findViewById( R.id.Dialog13Layout);
			dialog14Layout = (LinearLayout)findViewById( R.id.Dialog14Layout);
			dialog37Layout = (LinearLayout)findViewById( R.id.Dialog37Layout);
			undouLayout = (LinearLayout)findViewById( R.id.UndouLayout);
			resetDataLayout = (LinearLayout)findViewById( R.id.ResetDataLayout);
			dialog17Layout = (LinearLayout)findViewById( R.id.Dialog17Layout);
			shortcutsLayout = (LinearLayout)findViewById( R.id.ShortcutsLayout);
			mailLayout = (LinearLayout)findViewById( R.id.MailLayout);
			dialog20Layout = (LinearLayout)findViewById( R.id.Dialog20Layout);
			storageLayout = (LinearLayout)findViewById( R.id.StorageLayout);
			displayModeLayout = (LinearLayout)findViewById( R.id.DisplayModeLayout);
			hidSiteLayout = (LinearLayout)findViewById( R.id.HidSiteLayout);
			headerPanel = (LinearLayout)findViewById( R.id.HeaderPanel);
			hidSanwaLayout = (LinearLayout)findViewById( R.id.HidSanwaLayout);
			customImgSelectLayout = (LinearLayout)findViewById( R.id.CustomImgSelectLayout);
			activityLayout = (LinearLayout)findViewById( R.id.ActivityLayout);
			nfcSiteLayout = (LinearLayout)findViewById( R.id.NfcSiteLayout);
			cstmImg1Layout = (LinearLayout)findViewById( R.id.CstmImg1Layout);
			nfcAttachLayout = (LinearLayout)findViewById( R.id.NfcAttachLayout);
			dialogPanel = (LinearLayout)findViewById( R.id.DialogPanel);
			alarmPanel = (LinearLayout)findViewById( R.id.AlarmPanel);
			unitPanel = (LinearLayout)findViewById( R.id.UnitPanel);
			walkmeterI6hrcLayout = (LinearLayout)findViewById( R.id.WalkmeterI6hrcLayout);
			backCameraSizeLayout = (LinearLayout)findViewById( R.id.BackCameraSizeLayout);
			doseTimeLayout = (LinearLayout)findViewById( R.id.DoseTimeLayout);
			medicineAlarmLayout = (LinearLayout)findViewById( R.id.MedicineAlarmLayout);
			medicineDataInitLayout = (LinearLayout)findViewById( R.id.MedicineDataInitLayout);
			jikeiGraphLayout = (LinearLayout)findViewById( R.id.JikeiGraphLayout);
			demoDataLayout = (LinearLayout)findViewById( R.id.DemoDataLayout);
			serviceInfoLayout = (LinearLayout)findViewById( R.id.ServiceInfoLayout);
			demoLoginCancelLayout = (LinearLayout)findViewById( R.id.DemoLoginCancelLayout);
			bloodGraphLayout = (LinearLayout)findViewById( R.id.BloodGraphLayout);
			resetLayout = (LinearLayout)findViewById( R.id.ResetLayout);
			reviewShowLayout = (LinearLayout)findViewById( R.id.ReviewShowLayout);
			weCheckLayout = (LinearLayout)findViewById( R.id.WeCheckLayout);
			libreLayout = (LinearLayout)findViewById( R.id.LibreLayout);
			nfcLayout = (LinearLayout)findViewById( R.id.NfcLayout);
			titleText = (TextView) findViewById( R.id.TitleText);
			mealCameraLayout = (LinearLayout)findViewById( R.id.MealCameraLayout);
			headerLayout = (LinearLayout)findViewById( R.id.HeaderLayout);
			headerText = (TextView) findViewById( R.id.HeaderText);
			settingRowS = (LinearLayout)findViewById( R.id.SettingRowS);
			settingRowT = (LinearLayout)findViewById( R.id.SettingRowT);
			settingRowX = (LinearLayout)findViewById( R.id.SettingRowX);
			settingRowY = (LinearLayout)findViewById( R.id.SettingRowY);
			walkmeterSectionLayout = (LinearLayout)findViewById( R.id.WalkmeterSectionLayout);
			settingRowU = (LinearLayout)findViewById( R.id.SettingRowU);
			settingRowV = (LinearLayout)findViewById( R.id.SettingRowV);
			settingRowW = (LinearLayout)findViewById( R.id.SettingRowW);
			controlLayout = (LinearLayout)findViewById( R.id.ControlLayout);
			blconLayout = (LinearLayout)findViewById( R.id.BlconLayout);
			graphModeLayout = (LinearLayout)findViewById( R.id.GraphModeLayout);
			walkwidgetLabel = (TextView) findViewById( R.id.WalkwidgetLabel);
			walkwidgetIcon = (ImageView) findViewById( R.id.WalkwidgetIcon);
			settingRowZ0 = (LinearLayout)findViewById( R.id.SettingRowZ0);
			cameraSdLayout = (LinearLayout)findViewById( R.id.CameraSdLayout);
			fitbitLabel = (TextView) findViewById( R.id.FitbitLabel);
			fitbitIcon = (ImageView) findViewById( R.id.FitbitIcon);
			tanitaPanel = (LinearLayout)findViewById( R.id.TanitaPanel);
			tanitaLayout = (LinearLayout)findViewById( R.id.TanitaLayout);
			tanitaLabel = (TextView) findViewById( R.id.TanitaLabel);
			tanitaIcon = (ImageView) findViewById( R.id.TanitaIcon);
			// The glucose layout is always hidden here.
			glucoseLayout.setVisibility( View.GONE);
			// If loading MetaSetting throws, dataSaveKbn falls back to 1. That is the value that
			// hides activityPanel below, so a failed load hides the panel rather than showing it.
			try {
				metaSetting = new MetaSetting();
				metaSetting.loadFromDb();
				dataSaveKbn = metaSetting.getDataSaveKbn();
			} catch( Exception e) {
				dataSaveKbn = 1;
			}
			// Only the value 1 hides activityPanel and swaps in the hidden background on
			// reviewLayout. Any other value, including 0, shows the panel.
			if( dataSaveKbn == 1) {
				activityPanel.setVisibility( View.GONE);
				reviewLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.infect_hidden));
			} else {
				activityPanel.setVisibility( View.VISIBLE);
			}
			blconLayout.setVisibility( View.GONE);
			// These preference writes happen on every creation of the screen. The walkwidget
			// display value is forced to 0 and pref_cstm_img_hid is dropped. apply() updates the
			// in-memory values at once and writes them to disk in the background.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("PrefActivityWalkmeterWalkwidgetDisp", 0);
			editor.remove( "pref_cstm_img_hid");
			editor.apply();
			// Any one of the three checks being true is enough to switch settingRowZ0 to this
			// background.
			if (ConnectivityChecker.check() || PackageChecker.check() || ActivityChecker.check()) {
				settingRowZ0.setBackground(ContextCompat.getDrawable(this, R.drawable.infect));
			}
			sectionRowH1 = (LinearLayout)findViewById( R.id.SectionRowH1);
			googleFitLayout = (LinearLayout) findViewById( R.id.GoogleFitLayout);
			googleFitLabel = (TextView) findViewById( R.id.GoogleFitLabel);
			googleFitIcon = (ImageView) findViewById( R.id.GoogleFitIcon);
			googleFitIcon.setVisibility( View.GONE);
			rowGraph = (LinearLayout) findViewById(R.id.RowGraph);
			ixdadexLayout = (LinearLayout)findViewById( R.id.IxdadexLayout);
			ixdadexLabel = (TextView) findViewById(R.id.IxdadexLabel);
			ixdadexIcon = (ImageView) findViewById( R.id.IxdadexIcon);
			sectionRowP1 = (LinearLayout )findViewById(R.id.SectionRowP1);
			jawboneLayout = (LinearLayout)findViewById( R.id.JawboneLayout);
			jawboneLabel = (TextView) findViewById( R.id.JawboneLabel);
			jawboneIcon = (ImageView) findViewById( R.id.JawboneIcon);
			mediwalkLayout = (LinearLayout)findViewById(R.id.MediwalkLayout);
			mediwalkPanel = (LinearLayout)findViewById(R.id.MediwalkPanel);
			mediwalkLabel = (TextView) findViewById( R.id.MediwalkLabel);
			mediwalkIcon = (ImageView) findViewById( R.id.MediwalkIcon);
			sensorSettingLayout = (LinearLayout)findViewById(R.id.SensorSettingLayout);
			i6hrcLayout = (LinearLayout)findViewById( R.id.I6hrcLayout);
			i6hrcLabel = (TextView) findViewById( R.id.I6hrcLabel);
			i6hrcIcon = (ImageView) findViewById( R.id.I6hrcIcon);
			rootLayout = (LinearLayout)findViewById( R.id.RootLayout);
			aanddLayout = (LinearLayout)findViewById( R.id.AanddLayout);
			aanddLabel = (TextView) findViewById( R.id.AanddLabel);
			aanddIcon = (ImageView) findViewById( R.id.AanddIcon);
			sectionRowB0 = (LinearLayout)findViewById( R.id.SectionRowB0);
			sectionRowC0 = (LinearLayout)findViewById( R.id.SectionRowC0);
			sectionRowD0 = (LinearLayout)findViewById( R.id.SectionRowD0);
			walkmeterDeviceLayout = (LinearLayout) findViewById(R.id.WalkmeterDeviceLayout);
			sectionRowF0 = (LinearLayout)findViewById( R.id.SectionRowF0);
			sectionRowG0 = (LinearLayout)findViewById( R.id.SectionRowG0);
			sectionRowH0 = (LinearLayout)findViewById( R.id.SectionRowH0);
			sectionRowI0 = (LinearLayout)findViewById( R.id.SectionRowI0);
			sectionRowJ0 = (LinearLayout)findViewById( R.id.SectionRowJ0);
			sectionRowK0 = (LinearLayout)findViewById( R.id.SectionRowK0);
			sectionRowL0 = (LinearLayout)findViewById( R.id.SectionRowL0);
			sectionRowM0 = (LinearLayout)findViewById( R.id.SectionRowM0);
			sectionRowN0 = (LinearLayout)findViewById( R.id.SectionRowN0);
			graphLayout = (LinearLayout)findViewById( R.id.GraphLayout);
			sectionRowP0 = (LinearLayout)findViewById( R.id.SectionRowP0);
			summaryLayout = (LinearLayout)findViewById( R.id.SummaryLayout);
			sectionRowR0 = (LinearLayout)findViewById( R.id.SectionRowR0);
			insulinLayout = (LinearLayout)findViewById( R.id.InsulinLayout);
			dispModeLayout = (LinearLayout)findViewById( R.id.DispModeLayout);
			dispLayout = (LinearLayout)findViewById( R.id.DispLayout);
			hiddenLayout = (LinearLayout)findViewById( R.id.HiddenLayout);
			bluetoothLayout = (LinearLayout)findViewById( R.id.BluetoothLayout);
			rowWalk = (LinearLayout) findViewById(R.id.RowWalk);
			rowLogin = (LinearLayout) findViewById(R.id.RowLogin);
			deviceLayout = (LinearLayout) findViewById(R.id.DeviceLayout);
			pdfLayout = (LinearLayout) findViewById(R.id.PdfLayout);
			settingRowB0 = (LinearLayout)findViewById( R.id.SettingRowB0);
			settingRowC0 = (LinearLayout)findViewById( R.id.SettingRowC0);
			settingRowD0 = (LinearLayout)findViewById( R.id.SettingRowD0);
			settingRowE0 = (LinearLayout)findViewById( R.id.SettingRowE0);
			// A missing key reads as the empty string, so pairingCheck stays false. Only an exact,
			// case-sensitive match of the stored device name sets it true.
			String pairDev = preferences.getString("WalkMeterPairingDevice", "");
			if( pairDev.equals("i6HCR")){
				AppLog.log( "pairDev = " + pairDev);
				pairingCheck = true;
			} else {
				AppLog.log( "pairDevなし");
				pairingCheck = false;
			}

			settingRowJ1 = (LinearLayout)findViewById( R.id.SettingRowJ1);
			googleFitSyncLabel = (TextView) findViewById( R.id.GoogleFitSyncLabel);
			googleFitSyncIcon = (ImageView) findViewById( R.id.GoogleFitSyncIcon);
			googleFitSyncIcon.setVisibility( View.GONE);
			settingRowM1 = (LinearLayout)findViewById( R.id.SettingRowM1);
			settingRowN1 = (LinearLayout)findViewById( R.id.SettingRowN1);
			settingRowO1 = (LinearLayout)findViewById( R.id.SettingRowO1);
			dialogText = (TextView) findViewById( R.id.DialogText);
			alarmIcon = (ImageView)findViewById( R.id.AlarmIcon);
			alarmIcon.setVisibility(View.GONE);
			settingRowR1 = (LinearLayout) findViewById( R.id.SettingRowR1);
			settingText = (TextView) findViewById( R.id.SettingText);
			shareIcon = (ImageView) findViewById( R.id.ShareIcon);
			shareIcon.setVisibility( View.GONE);
			cloudPanel = (LinearLayout) findViewById( R.id.CloudPanel);
			valueText = (TextView) findViewById( R.id.ValueText);
			cloudIcon = (ImageView) findViewById(R.id.CloudIcon);
			cloudIcon.setVisibility(View.GONE);
			settingRowX1 = (LinearLayout) findViewById( R.id.SettingRowX1);
			settingRowY1 = (LinearLayout) findViewById( R.id.SettingRowY1);
			settingRowY1Label = (TextView) findViewById( R.id.SettingRowY1Label);
			settingRowY1Icon = (ImageView) findViewById(R.id.SettingRowY1Icon);
			settingRowY1Icon.setVisibility(View.GONE);
			sectionRowB2 = (LinearLayout) findViewById( R.id.SectionRowB2);
			sectionRowB2Label = (TextView) findViewById(R.id.SectionRowB2Label);
			sectionRowB2Icon = (ImageView) findViewById(R.id.SectionRowB2Icon);
			sectionRowB2Icon.setVisibility(View.GONE);
			sectionRowE2 = (LinearLayout) findViewById( R.id.SectionRowE2);
			sectionRowE2Label = (TextView)findViewById(R.id.SectionRowE2Label);
			sectionRowE2Icon = (ImageView)findViewById(R.id.SectionRowE2Icon);
			sectionRowE2Icon.setVisibility(View.GONE);
			sectionRowH2 = (LinearLayout) findViewById( R.id.SectionRowH2);
			sectionRowL2 = (LinearLayout) findViewById( R.id.SectionRowL2);
			sectionRowL2Label = (TextView) findViewById( R.id.SectionRowL2Label);
			sectionRowL2Icon = (ImageView) findViewById( R.id.SectionRowL2Icon);
			sectionRowL2Icon.setVisibility( View.GONE);
			sectionRowI2 = (LinearLayout) findViewById( R.id.SectionRowI2);
			sectionRowI2Label = (TextView) findViewById( R.id.SectionRowI2Label);
			sectionRowI2Icon = (ImageView) findViewById( R.id.SectionRowI2Icon);
			sectionRowI2Icon.setVisibility( View.GONE);
			sectionRowO2 = (LinearLayout) findViewById( R.id.SectionRowO2);
			sectionRowP2 = (LinearLayout) findViewById( R.id.SectionRowP2);
			sectionRowP2Label = (TextView) findViewById( R.id.SectionRowP2Label);
			sectionRowP2Icon = (ImageView) findViewById( R.id.SectionRowP2Icon);
			sectionRowP2Icon.setVisibility( View.GONE);
			// settingRowB0 is shown only when the extra menu is enabled and ActivityChecker is
			// false.
			if( AppState.isStagingBuild() && !ActivityChecker.check()) {
				settingRowB0.setVisibility( View.VISIBLE);
			} else {
				settingRowB0.setVisibility( View.GONE);
			}

			settingRowF0 = (LinearLayout) findViewById(R.id.SettingRowF0);
			settingRowG0 = (LinearLayout)findViewById( R.id.SettingRowG0);
			settingRowH0 = (LinearLayout)findViewById( R.id.SettingRowH0);
			settingRowO0 = (LinearLayout)findViewById( R.id.SettingRowO0);
			settingRowI0 = (LinearLayout) findViewById( R.id.SettingRowI0);
			settingRowJ0 = (LinearLayout) findViewById( R.id.SettingRowJ0);
			settingRowK0 = (LinearLayout) findViewById( R.id.SettingRowK0);
			settingRowL0 = (LinearLayout) findViewById( R.id.SettingRowL0);
			settingRowM0 = (LinearLayout) findViewById( R.id.SettingRowM0);
			settingRowN0 = (LinearLayout) findViewById( R.id.SettingRowN0);
			sectionRowZ2 = (LinearLayout) findViewById( R.id.SectionRowZ2);
			settingRowA2 = (LinearLayout) findViewById( R.id.SettingRowA2);
			settingRowB2 = (LinearLayout)findViewById(R.id.SettingRowB2);
			settingRowD2 = (LinearLayout) findViewById( R.id.SettingRowD2);
			settingRowE2 = (LinearLayout) findViewById( R.id.SettingRowE2);
			settingRowG2 = (LinearLayout) findViewById( R.id.SettingRowG2);
			settingRowH2 = (LinearLayout) findViewById( R.id.SettingRowH2);
			settingRowI2 = (LinearLayout) findViewById( R.id.SettingRowI2);
			settingRowJ2 = (LinearLayout) findViewById( R.id.SettingRowJ2);
			settingRowK2 = (LinearLayout) findViewById( R.id.SettingRowK2);
			settingRowL2 = (LinearLayout) findViewById( R.id.SettingRowL2);
			settingRowM2 = (LinearLayout) findViewById( R.id.SettingRowM2);
			settingRowN2 = (LinearLayout) findViewById( R.id.SettingRowN2);
			settingRowF2 = (LinearLayout) findViewById( R.id.SettingRowF2);
			// The SDK level is read once and used for the API 25 check further down.
			int android = Build.VERSION.SDK_INT;
			configured = true;
			settingRowP0 = (LinearLayout) findViewById( R.id.SettingRowP0);
			settingRowQ0 = (LinearLayout) findViewById( R.id.SettingRowQ0);
			settingRowR0 = (LinearLayout) findViewById( R.id.SettingRowR0);
			settingRowS0 = (LinearLayout) findViewById( R.id.SettingRowS0);
			settingRowT0 = (LinearLayout) findViewById( R.id.SettingRowT0);
			settingRowU0 = (LinearLayout) findViewById( R.id.SettingRowU0);
			// settingRowT0 is made visible here and again below through layout.
			settingRowT0.setVisibility( View.VISIBLE);
			settingRowG1 = (LinearLayout) findViewById( R.id.SettingRowG1);
			settingRowH1 = (LinearLayout) findViewById( R.id.SettingRowH1);
			settingRowI1 = (LinearLayout) findViewById( R.id.SettingRowI1);
			sectionRowS2 = (LinearLayout) findViewById( R.id.SectionRowS2);
			sectionRowT2 = (LinearLayout) findViewById( R.id.SectionRowT2);
			sectionRowU2 = (LinearLayout) findViewById( R.id.SectionRowU2);
			sectionRowV2 = (LinearLayout) findViewById( R.id.SectionRowV2);
			sectionRowW2 = (LinearLayout) findViewById( R.id.SectionRowW2);
			sectionRowX2 = (LinearLayout) findViewById( R.id.SectionRowX2);
			((LinearLayout) findViewById( R.id.ShownSettingRow)).setVisibility( View.VISIBLE);
			((LinearLayout) findViewById( R.id.HiddenSettingRow)).setVisibility( View.GONE);
			// Android 7.1 (API 25) 以上のみ表示
			if (android >= Build.VERSION_CODES.N_MR1) {
				sdk25Row.setVisibility( View.VISIBLE);
			} else {
				sdk25Row.setVisibility( View.GONE);
			}
			LinearLayout layout;
			if( PackageChecker.check()) {
				settingRowO0.setVisibility(View.VISIBLE);
				settingRowK0.setVisibility( View.VISIBLE);
				layout = settingRowT0;
			} else {
				settingRowO0.setVisibility( View.VISIBLE);
				settingRowK0.setVisibility( View.VISIBLE);
				layout = settingRowT0;
			}
			layout.setVisibility( View.VISIBLE);
			sectionRowZ2.setVisibility( View.GONE);
			settingRowH0.setVisibility( View.GONE);
			LinearLayout unixTimestampLayout;
			// Exactly one row is hidden through unixTimestampLayout. When both checks are false it
			// is UnixTimestampLayout. Otherwise it is settingRowL0, and the jawbone and mediwalk
			// views are hidden as well.
			if( !ConnectivityChecker.check() && !PackageChecker.check()) {
				unixTimestampLayout = (LinearLayout)findViewById( R.id.UnixTimestampLayout);
			} else {
				sectionRowP1.setVisibility( View.GONE);
				jawboneLayout.setVisibility( View.GONE);
				mediwalkLayout.setVisibility( View.GONE);
				mediwalkPanel.setVisibility(View.GONE);
				mediwalkLabel.setVisibility(View.GONE);
				mediwalkIcon.setVisibility(View.GONE);
				unixTimestampLayout = settingRowL0;
			}
			unixTimestampLayout.setVisibility( View.GONE);
			// These two blocks are independent. Either an Ixdadex category-two count of zero or
			// less, or a true ConnectivityChecker, hides the graph row and the Ixdadex views.
			// Nothing later in this method shows them again.
			if( IxdadexTable.countCategoryTwo() <= 0) {
				rowGraph.setVisibility( View.GONE);
				ixdadexLayout.setVisibility( View.GONE);
				ixdadexLabel.setVisibility( View.GONE);
				ixdadexIcon.setVisibility( View.GONE);
			}
			if (ConnectivityChecker.check()) {
				rowGraph.setVisibility( View.GONE);
				ixdadexLayout.setVisibility( View.GONE);
				ixdadexLabel.setVisibility( View.GONE);
				ixdadexIcon.setVisibility( View.GONE);
			}
			// The jawbone row and its label and icon are hidden here whatever the branch above
			// decided.
			sectionRowP1.setVisibility( View.GONE);
			jawboneLayout.setVisibility( View.GONE);
			jawboneLabel.setVisibility( View.GONE);
			jawboneIcon.setVisibility( View.GONE);
			// This runs unless both checks are true. When both are true, sectionRowY2 keeps the
			// visibility it had before this point.
			if( !ConnectivityChecker.check() || !PackageChecker.check()){
				if( mailBuilder.hasRecipes()) {
					// settingRowG takes the middle-row background only when sectionRowY2 is shown.
					settingRowG.setBackgroundResource( R.drawable.row_background_middle);
					sectionRowY2.setVisibility( View.VISIBLE);
				} else {
					sectionRowY2.setVisibility( View.GONE);
				}
			}
			chkChoiceSelectEvent();
			// The view with id RankTotalLayout is always hidden.
			LinearLayout heartRateLayout = (LinearLayout) findViewById( R.id.RankTotalLayout);
			heartRateLayout.setVisibility( View.GONE);

			updateMealCameraVisibility();
			// settingRowC0 is shown when either check is true, and hidden only when both are
			// false.
			if( ConnectivityChecker.check() || PackageChecker.check()) {
				settingRowC0.setVisibility( View.VISIBLE);
			} else {
				settingRowC0.setVisibility( View.GONE);
			}
			// These three rows are looked up only when PHR is enabled. Otherwise the fields are
			// not assigned in this method.
			if( AppVariantChecker.isEnabled()) {
				settingRowT2 = (LinearLayout) findViewById( R.id.SettingRowT2);
				settingRowU2 = (LinearLayout) findViewById( R.id.SettingRowU2);
				settingRowV2 = (LinearLayout) findViewById( R.id.SettingRowV2);
			}
			// The sensor setting and i6hrc rows are hidden when either Libre mode or
			// ActivityChecker is true.
			if( AppState.isLibreMode() || ActivityChecker.check()) {
				sensorSettingLayout.setVisibility( View.GONE);
				i6hrcLayout.setVisibility( View.GONE);
			}
			// settingRowR0 gets the middle-row background when settingRowS0 is made visible in
			// Libre mode.
			if( AppState.isLibreMode()) {
				settingRowR0.setBackgroundResource( R.drawable.row_background_middle);
				settingRowS0.setVisibility( View.VISIBLE);
			}
			settingRowO2 = (LinearLayout) findViewById( R.id.SettingRowO2);
			settingRowP2 = (LinearLayout) findViewById( R.id.SettingRowP2);
			settingRowR2 = (LinearLayout) findViewById( R.id.SettingRowR2);
			settingRowS2 = (LinearLayout) findViewById( R.id.SettingRowS2);
			// In Libre mode settingRowN1 is shown, and settingRowO1 and the cloud panel are
			// hidden. settingRowR1 is hidden when Ixdadex category 1 has no rows. settingRowX1
			// replaces settingRowY1 when category 0 has rows.
			if( AppState.isLibreMode()) {
				settingRowN1.setVisibility( View.VISIBLE);
				settingRowO1.setVisibility( View.GONE);
				cloudPanel.setVisibility( View.GONE);
				if( IxdadexTable.countByCategory( 1) <= 0) {
					settingRowR1.setVisibility(View.GONE);
				}
				if( IxdadexTable.countByCategory( 0) > 0) {
					settingRowX1.setVisibility( View.VISIBLE);
					settingRowY1.setVisibility( View.GONE);
				}
			}
			// Runs after the Libre block, so a true ConnectivityChecker wins where the two differ.
			// Here settingRowR1 is hidden with no count check.
			if( ConnectivityChecker.check()) {
				settingRowN1.setVisibility( View.VISIBLE);
				settingRowO1.setVisibility( View.GONE);
				settingRowR1.setVisibility(View.GONE);
				cloudPanel.setVisibility( View.GONE);
			}
			// Called last, after every view is looked up and every visibility rule above has been
			// applied.
			updateSetting();
		} catch (Exception e) {
			AppState.logError("SettingMain CreateInit err. " + e.getMessage());
			finish();
		}
	}
    private LinearLayout deviceRow, meterRow, weightRow, bloodPressureRow;
    private LinearLayout activityRow, googleFitRow, ixdadexRow, tanitaRow;
    private LinearLayout aandDRow, walkmeterRow, helpRow;
    private boolean initialized;

    /**
     * Only the stored values 0 and 1 are handled; any other value returns with nothing written and
     * no updateSetting call.
     */
    protected void toggleSetting(String prefKey) {
        try {
            SharedPreferences.Editor editor = preferences.edit();
            int defaultMessageResId = 0;
            int prefValue = preferences.getInt(prefKey, 0);

            if (prefValue != 0) {
                if (prefValue != 1) {
                    return;
                }
                // On → Off
                editor.putInt(prefKey, 0);
                editor.commit();
            } else {
                // Off → On
                editor.putInt(prefKey, 1);
                // The new value is committed synchronously before any device handling, so it stays
                // 1 even when a later branch returns early or throws.
                editor.commit();
                if (prefKey.equals("PrefVitalWeightTanitaDisp")) {
                    openTanitaSite(prefKey);
                    // With at most one collabo in category 1, the collabo flag is cleared to 0 on
                    // every registered device in that category. A null list skips this step.
                    if (IxdadexTable.countCollaboByCategory(1) <= 1) {
                        ArrayList<DeviceData> list = IxdadexTable.loadRegisteredByCategory(1);
                        if (list != null) {
                            for (DeviceData d : list) {
                                IxdadexTable.updateCollaboFlag(AppState.mainDb,
                                        d.getSerial(), d.getName(), d.getStatus(), 0);
                            }
                        }
                    }
                } else if (prefKey.equals("PrefVitalWeightIXDADEXConnectDisp")) {
                    // Every path in this branch returns before updateSetting, including the one
                    // where the IXDADEX app is missing and only the install dialog is shown.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    if (!IxdadexSync.isIxdadexInstalled(this)) {
                        IxdadexSync.showInstallDialog(this);
                        return;
                    }
                    // With at most one collabo in category 1, the first registered device gets
                    // collabo flag 1 and the device list is synced. A sync result of 0 opens the
                    // IXDADEX connect screen, and any other result shows the cooperation dialog.
                    if (IxdadexTable.countCollaboByCategory(1) <= 1) {
                        ArrayList<DeviceData> list = IxdadexTable.loadRegisteredByCategory(1);
                        if (list != null) {
                            DeviceData d = list.get(0);
                            IxdadexTable.updateCollaboFlag(AppState.mainDb,
                                    d.getSerial(), d.getName(), d.getStatus(), 1);
                        }
                        // The sync runs only after the flag update above, so that update comes
                        // first.
                        int result = IxdadexSync.syncDeviceList(this);
                        if (result == 0) {
                            intent.setClassName(AppConstants.packageName,
                                    "jp.co.zendenor.android.DiabetesSmartToolCore.IXDADEXConnect.IXDADEXConnectActivity");
                            // The IXDADEX connect screen is launched as a new task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return;
                        }
                        IxdadexSync.showCooperationDialog(this);
                        return;
                    }
                    // With more than one collabo in category 1, only the start dialog is shown and
                    // no flags change.
                    IxdadexSync.showStartDialog(this);
                    return;
                } else if (!prefKey.equals("PrefVitalWeightAanddDisp")) {
                    // The message is googleFitMessage only for the Google Fit key. Every other key
                    // reaching here gets defaultMessageResId.
                    int messageResId = prefKey.equals("PrefActivityWalkmeterGooglefitDisp")
                            ? StringIds.googleFitMessage : defaultMessageResId;
                    // Showing the dialog does not wait for an answer, and the method returns
                    // without updateSetting. Only the positive button opens the Google Fit weight
                    // settings screen.
                    dialogBuilder = new AlertDialog.Builder(SettingMain.this);
                    dialogBuilder.setTitle(getResources().getString(StringIds.linkDialogTitle));
                    dialogBuilder.setMessage(getResources().getString(messageResId));
                    dialogBuilder.setNegativeButton(getString(StringIds.buttonCancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    dialogBuilder.setPositiveButton(getString(StringIds.buttonSetting),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.setClassName(AppConstants.packageName,
                                            "jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFitWeight.GoogleFitWeightSettingActivity");
                                    startActivity(intent);
                                }
                            });
                    dialogBuilder.show();
                    return;
                } else {
                    openSmbgWebPage(prefKey);
                    // Same rule as the Tanita branch: the flag is cleared on all registered
                    // category 1 devices once the web page has been opened.
                    if (IxdadexTable.countCollaboByCategory(1) <= 1) {
                        ArrayList<DeviceData> list = IxdadexTable.loadRegisteredByCategory(1);
                        if (list != null) {
                            for (DeviceData d : list) {
                                IxdadexTable.updateCollaboFlag(AppState.mainDb,
                                        d.getSerial(), d.getName(), d.getStatus(), 0);
                            }
                        }
                    }
                }
            }

            // This is reached only by On → Off and by the Tanita and A&D branches.
            updateSetting();

        } catch (Exception e) {
            e.getMessage();
        }
    }

    protected Uri buildUrl(UrlMode mode) {
        // When ConnectivityChecker.isAvailable() is true, urlScheme is used alone. Otherwise
        // AppState.urlPrefix is inserted between urlScheme and the mode path.
        String url = ConnectivityChecker.isAvailable()
                ? AppConstants.urlScheme
                : AppConstants.urlScheme + AppState.urlPrefix;
        return Uri.parse(url + urlPathFor(mode));
    }

    /**
     * mode must not be null, because a switch on a null enum throws NullPointerException. A mode
     * with no case returns the empty path.
     */
    protected String urlPathFor(UrlMode mode) {
        String path = "";
        // Each mode has one path in each set: the plain set when
        // ConnectivityChecker.isAvailable() is true, and the set ending in G otherwise. A new
        // UrlMode needs a case in both switches.
        if (ConnectivityChecker.isAvailable()) {
            switch (mode) {
                case URL_MODE_HID_1830:
                    path = AppConstants.hidListUrl1830;
                    break;
                case URL_MODE_HID_7510:
                    path = AppConstants.hidListUrl7510;
                    break;
                case URL_MODE_NFC:
                    path = AppConstants.nfcListUrl;
                    break;
                case URL_MODE_BLE_1830:
                    path = AppConstants.bleListUrl1830;
                    break;
                case URL_MODE_BLE_7510:
                    path = AppConstants.bleListUrl7510;
                    break;
            }
        } else {
            switch (mode) {
                case URL_MODE_HID_1830:
                    path = AppConstants.hidListUrl1830G;
                    break;
                case URL_MODE_HID_7510:
                    path = AppConstants.hidListUrl7510G;
                    break;
                case URL_MODE_NFC:
                    path = AppConstants.nfcListUrlG;
                    break;
                case URL_MODE_BLE_1830:
                    path = AppConstants.bleListUrl1830G;
                    break;
                case URL_MODE_BLE_7510:
                    path = AppConstants.bleListUrl7510G;
                    break;
            }
        }
        return path;
    }

    public void Help_OnClick(View view) {
        try {
            WindowManager windowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display disp = windowMgr.getDefaultDisplay();

            StatusDialog statusDialog = new StatusDialog(SettingMain.this);

            // The dialog takes 90% of the default display width and 80% of its height. For
            // example, 1080 × 1920 gives 972 × 1536, with the fractions truncated by the int cast.
            statusDialog.setDialogWidth((int) (disp.getWidth() * 0.90));
            statusDialog.setDialogHeight((int) (disp.getHeight() * 0.80));

            // Each help row and its icon open the matching help page
            LinearLayout rowPage1 = (LinearLayout) findViewById(ViewIds.helpRowPage1);
            ImageView iconPage1 = (ImageView) findViewById(ViewIds.helpIconPage1);
            LinearLayout rowPage1Alt = (LinearLayout) findViewById(ViewIds.helpRowPage1Alt);
            ImageView iconPage1Alt = (ImageView) findViewById(ViewIds.helpIconPage1Alt);
            LinearLayout rowPage2 = (LinearLayout) findViewById(ViewIds.helpRowPage2);
            ImageView iconPage2 = (ImageView) findViewById(ViewIds.helpIconPage2);
            LinearLayout rowPage5 = (LinearLayout) findViewById(ViewIds.helpRowPage5);
            ImageView iconPage5 = (ImageView) findViewById(ViewIds.helpIconPage5);
            LinearLayout rowPage31 = (LinearLayout) findViewById(ViewIds.helpRowPage31);
            ImageView iconPage31 = (ImageView) findViewById(ViewIds.helpIconPage31);
            LinearLayout rowPage32 = (LinearLayout) findViewById(ViewIds.helpRowPage32);
            ImageView iconPage32 = (ImageView) findViewById(ViewIds.helpIconPage32);
            LinearLayout rowPage38 = (LinearLayout) findViewById(ViewIds.helpRowPage38);
            ImageView iconPage38 = (ImageView) findViewById(ViewIds.helpIconPage38);
            LinearLayout rowPage35 = (LinearLayout) findViewById(ViewIds.helpRowPage35);
            ImageView iconPage35 = (ImageView) findViewById(ViewIds.helpIconPage35);
            LinearLayout rowPage36 = (LinearLayout) findViewById(ViewIds.helpRowPage36);
            ImageView iconPage36 = (ImageView) findViewById(ViewIds.helpIconPage36);
            LinearLayout rowPage33 = (LinearLayout) findViewById(ViewIds.helpRowPage33);
            ImageView iconPage33 = (ImageView) findViewById(ViewIds.helpIconPage33);
            LinearLayout rowPage34 = (LinearLayout) findViewById(ViewIds.helpRowPage34);
            ImageView iconPage34 = (ImageView) findViewById(ViewIds.helpIconPage34);
            LinearLayout rowPage37 = (LinearLayout) findViewById(ViewIds.helpRowPage37);
            ImageView iconPage37 = (ImageView) findViewById(ViewIds.helpIconPage37);
            LinearLayout rowPage61 = (LinearLayout) findViewById(ViewIds.helpRowPage61);
            ImageView iconPage61 = (ImageView) findViewById(ViewIds.helpIconPage61);
            LinearLayout rowPage71 = (LinearLayout) findViewById(ViewIds.helpRowPage71);
            ImageView iconPage71 = (ImageView) findViewById(ViewIds.helpIconPage71);
            LinearLayout rowPage62 = (LinearLayout) findViewById(ViewIds.helpRowPage62);
            ImageView iconPage62 = (ImageView) findViewById(ViewIds.helpIconPage62);
            LinearLayout rowPage72 = (LinearLayout) findViewById(ViewIds.helpRowPage72);
            ImageView iconPage72 = (ImageView) findViewById(ViewIds.helpIconPage72);
            LinearLayout rowPage40 = (LinearLayout) findViewById(ViewIds.helpRowPage40);
            ImageView iconPage40 = (ImageView) findViewById(ViewIds.helpIconPage40);
            LinearLayout rowPage41 = (LinearLayout) findViewById(ViewIds.helpRowPage41);
            ImageView iconPage41 = (ImageView) findViewById(ViewIds.helpIconPage41);
            LinearLayout rowPage63 = (LinearLayout) findViewById(ViewIds.helpRowPage63);
            ImageView iconPage63 = (ImageView) findViewById(ViewIds.helpIconPage63);
            LinearLayout rowPage73 = (LinearLayout) findViewById(ViewIds.helpRowPage73);
            ImageView iconPage73 = (ImageView) findViewById(ViewIds.helpIconPage73);
            LinearLayout rowPage73Second = (LinearLayout) findViewById(ViewIds.helpRowPage73Second);
            ImageView iconPage73Second = (ImageView) findViewById(ViewIds.helpIconPage73Second);
            LinearLayout rowPage73Third = (LinearLayout) findViewById(ViewIds.helpRowPage73Third);
            ImageView iconPage73Third = (ImageView) findViewById(ViewIds.helpIconPage73Third);
            LinearLayout rowPage4 = (LinearLayout) findViewById(ViewIds.helpRowPage4);

            // The checks are independent ifs, not else-ifs, so each page number must belong to a
            // distinct view. A view that matches none still shows the dialog without setStatusCode.
            if (view == iconPage1 || view == rowPage1) {
                statusDialog.setStatusCode(1);
            }
            // The alternate row shares page 1 with the first row.
            if (view == iconPage1Alt || view == rowPage1Alt) {
                statusDialog.setStatusCode(1);
            }
            if (view == iconPage2 || view == rowPage2) {
                statusDialog.setStatusCode(2);
            }
            if (view == iconPage5 || view == rowPage5) {
                statusDialog.setStatusCode(5);
            }
            if (view == iconPage31 || view == rowPage31) {
                statusDialog.setStatusCode(31);
            }
            if (view == iconPage32 || view == rowPage32) {
                statusDialog.setStatusCode(32);
            }
            if (view == iconPage38 || view == rowPage38) {
                statusDialog.setStatusCode(38);
            }
            if (view == iconPage35 || view == rowPage35) {
                statusDialog.setStatusCode(35);
            }
            if (view == iconPage36 || view == rowPage36) {
                statusDialog.setStatusCode(36);
            }
            if (view == iconPage33 || view == rowPage33) {
                statusDialog.setStatusCode(33);
            }
            if (view == iconPage34 || view == rowPage34) {
                statusDialog.setStatusCode(34);
            }
            if (view == iconPage37 || view == rowPage37) {
                statusDialog.setStatusCode(37);
            }
            if (view == iconPage40 || view == rowPage40) {
                statusDialog.setStatusCode(40);
            }
            if (view == iconPage61 || view == rowPage61) {
                statusDialog.setStatusCode(61);
            }
            if (view == iconPage62 || view == rowPage62) {
                statusDialog.setStatusCode(62);
            }
            if (view == iconPage71 || view == rowPage71) {
                statusDialog.setStatusCode(71);
            }
            if (view == iconPage72 || view == rowPage72) {
                statusDialog.setStatusCode(72);
            }
            if (view == iconPage41 || view == rowPage41) {
                statusDialog.setStatusCode(41);
            }
            if (view == rowPage63 || view == iconPage63) {
                statusDialog.setStatusCode(63);
            }
            if (view == iconPage73 || view == rowPage73) {
                statusDialog.setStatusCode(73);
            }
            // The three page 73 rows all open the same page.
            if (view == iconPage73Second || view == rowPage73Second) {
                statusDialog.setStatusCode(73);
            }
            if (view == iconPage73Third || view == rowPage73Third) {
                statusDialog.setStatusCode(73);
            }
            // Page 4 is reached only from its row because it has no icon.
            if (view == rowPage4) {
                statusDialog.setStatusCode(4);
            }
            statusDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Nothing is requested until the user taps OK, and dismissing the dialog requests nothing.
     */
    public void requestBluetoothPermissions() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingMain.this);
            builder.setTitle(StringIds.bluetoothPermissionTitle);
            builder.setMessage(StringIds.bluetoothPermissionMessage);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String[] permissions = new String[]{
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_ADVERTISE,
                            Manifest.permission.BLUETOOTH_CONNECT};
                    // The result arrives in onRequestPermissionsResult with request code 0x85
                    // (133), so any handler there must check that same code.
                    ActivityCompat.requestPermissions(SettingMain.this, permissions, 0x85);
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * The positive and neutral buttons hand off to startCloudSetting and openEntryPage, and
     * Cancel only closes the dialog. Each call replaces the shared dialogBuilder field.
     */
    protected void showOptionsDialog() {
        try {
            dialogBuilder = new AlertDialog.Builder(SettingMain.this);
            dialogBuilder.setTitle(getResources().getString(StringIds.optionsDialogTitle));
            dialogBuilder.setMessage(getResources().getString(StringIds.optionsDialogMessage));
            dialogBuilder.setPositiveButton(getResources().getString(StringIds.optionsPositive),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startCloudSetting();
                        }
                    });
            dialogBuilder.setNeutralButton(getResources().getString(StringIds.optionsNeutral),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openEntryPage();
                        }
                    });
            dialogBuilder.setNegativeButton(getResources().getString(StringIds.buttonCancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dialogBuilder.show();
        } catch (Exception e) {
        }
    }

    /**
     * The value is written and committed only when it differs from the stored one, and a missing
     * key counts as 0.
     */
    protected void saveSettingType(int settingType) {
        SharedPreferences.Editor editor = preferences.edit();
        int currentValue = preferences.getInt("PrefActivitySettingType", 0);
        if (currentValue != settingType) {
            editor.putInt("PrefActivitySettingType", settingType);
            editor.commit();
        }
    }

    private static final int TEST_UI_CLICK_COUNT = 5;

    /**
     * Key of the walkmeter being selected. It is set in handleWalkmeterSelection and read by
     * applyWalkmeterDisplayChoice and the OK listener.
     */
    protected String dispMode;
    private LinearLayout orgPanel;
    private LinearLayout orgPanelJ0;
    protected LinearLayout orgPanelV;
    private LinearLayout layTxtV;
    private LinearLayout layTxtV_0;
    protected LinearLayout layTxtV_3;
    private LinearLayout layTxtV_2;
    private LinearLayout txtInMu;
    protected LinearLayout bottomPanel;
    protected LinearLayout headerPanel_JAjp;
    private LinearLayout txtWalkmeter;
    private String[] itemLabels;
    private LinearLayout txtWalkmeterInmu;
    protected LinearLayout menuPanel;
    protected AlertDialog.Builder dlg;
    private int menuNewId;
    private int menuCsvOutId;
    private int appCloseCode;
    private int imgQuality;

    // 1:walkwidget 2:Fitbit 3:Jawbone 6:Mediwalk 7:Google Fit 8:IXDADEX connect 9:i6HRC 10:TANITA 11:A&D
    protected int activeDeviceType;
    private Handler handler;

    protected final String
            PREF_ACTIVITY_DISP                 = "PrefActivityDisp",
            PREF_ACTIVITY_DISP_2               = "PrefActivityDisp2",
            PREF_ACTIVITY_WALKMETER_I6HRC_DISP = "PrefActivityWalkmeterI6HRCDisp",
            PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP = "PrefActivityWalkmeterWalkwidgetDisp",
            PREF_ACTIVITY_WALKMETER_FITBIT_DISP = "PrefActivityWalkmeterFitbitDisp",
            PREF_ACTIVITY_WALKMETER_TANITA_DISP = "PrefActivityWalkmeterTanitaDisp",
            PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP = "PrefActivityWalkmeterGooglefitDisp",
            PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP = "PrefActivityWalkmeterIXDADEXConnectDisp",
            PREF_ACTIVITY_WALKMETER_JAWBONE_DISP = "PrefActivityWalkmeterJawboneDisp",
            PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP = "PrefActivityWalkmeterMediwalkDisp",
            PREF_ACTIVITY_WALKMETER_AANDD_DISP = "PrefActivityWalkmeterAanddDisp"
            ;
    protected final String
            PREF_WALKMETER_SETTING = "ActivityWalkmeterSetting";

    //////////////メソッド//////////////////

    // ウォークメーター表示モードの設定
    protected void applyWalkmeterDisplayChoice() {

        // Preference 取得
        SharedPreferences pref = preferences;

        try {
            SharedPreferences.Editor editor = pref.edit();

            // With dispMode null, nothing is written and the stored flags stay as they were.
            if (null != dispMode) {

                // Switching on a String compares with equals(). The PREF_ constants can be case
                // labels only while they stay final with literal initializers.
                switch (dispMode) {
                    case PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP:

                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 1);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        // PREF_ACTIVITY_DISP_2 becomes 1 for the walkwidget and I6HRC choices and
                        // in the default branch, and 0 for the others.
                        editor.putInt(PREF_ACTIVITY_DISP_2, 1);

                        break;

                    case PREF_ACTIVITY_WALKMETER_FITBIT_DISP:

                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 1);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_DISP_2, 0);

                        break;

                    case PREF_ACTIVITY_WALKMETER_TANITA_DISP:

                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 1);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_DISP_2, 0);

                        break;

                    case PREF_ACTIVITY_WALKMETER_AANDD_DISP:

                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 1);
                        editor.putInt(PREF_ACTIVITY_DISP_2, 0);

                        break;

                    // This branch does not write PREF_ACTIVITY_DISP_2, so that value keeps
                    // whatever was stored before.
                    case PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP:
                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 1);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        break;

                    case PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP:
                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 1);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_DISP_2, 0);
                        break;
                    case PREF_ACTIVITY_WALKMETER_JAWBONE_DISP:

                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 1);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_DISP_2, 0);

                        break;
                    case PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP:

                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 1);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_DISP_2, 0);

                        break;

                    // Here the I6HRC flag is left at its stored value; only the other flags are
                    // set to 0.
                    case PREF_ACTIVITY_WALKMETER_I6HRC_DISP:

                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_DISP_2, 1);

                        break;

                    // An unknown key clears every walkmeter flag. This is the only branch that
                    // also resets PREF_ACTIVITY_DISP.
                    default:
                        editor.putInt(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_FITBIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_TANITA_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_I6HRC_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_WALKMETER_AANDD_DISP, 0);
                        editor.putInt(PREF_ACTIVITY_DISP_2, 1);
                        editor.putInt(PREF_ACTIVITY_DISP, 0);

                        break;
                }
                // commit writes synchronously, so the Google Fit flag read just below already
                // reflects the branch above.
                editor.commit();

                // The Google Fit flag stays 1 only when it was just selected and
                // CheckGoogleFitSync reports true.
                if (preferences.getInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0) == 1) {

                    if (ComFunc.CheckGoogleFitSync(this)) {
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 1);

                    } else {
                        editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                    }
                } else {
                    editor.putInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0);
                }
            }

        } catch (Exception e) {
            String err = e.getMessage();
        }

    } //applyWalkmeterDisplayChoice


    /**
     * ウォークメータ 選択毎の処理
     *
     * @param key        onClickで受け渡されたリソースに割り当てたPreferenceキー
     * @param useWMarr   true: 歩数計ごとの確認メッセージを表示する
     */
    protected void handleWalkmeterSelection(String key, boolean useWMarr) {

        try {

            SharedPreferences pref = preferences;
            SharedPreferences.Editor editor = pref.edit();
            int msgId = 0;

            // Google Fit 連携中に別の歩数計が選ばれた場合はフラグを立てる
            if (!key.equals(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP) && pref.getInt(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP, 0) == 1) {
                editor.putInt("PrefActivityDisp_nothing", 1);
                editor.commit();
            }
            switch (pref.getInt(key, 0)) {
                case 0:
                    // The OK listener reads dispMode later, not key. Another selection made before
                    // OK is pressed replaces the value it will use.
                    dispMode = key;

                    // If key matches none of the constants, msgId stays 0. getString(0) then
                    // throws, and the catch below skips the dialog.
                    if (useWMarr) {

                        if (key.equals(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP)) {
                            msgId = StringIds.walkwidgetConfirm;
                        }
                        if (key.equals(PREF_ACTIVITY_WALKMETER_FITBIT_DISP)) {
                            msgId = StringIds.fitbitConfirm;
                        }
                        if (key.equals(PREF_ACTIVITY_WALKMETER_TANITA_DISP)) {
                            msgId = StringIds.tanitaConfirm;
                        }
                        if (key.equals(PREF_ACTIVITY_WALKMETER_AANDD_DISP)) {
                            msgId = StringIds.aanddConfirm;
                        }
                        if (key.equals(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP)) {
                            msgId = StringIds.googleFitConfirm;
                        }
                        if (key.equals(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP)) {
                            // With zero or one registered category-2 device the single-device
                            // message is shown; with two or more, the multi-device one.
                            if (IxdadexTable.countRegisteredCategoryTwo() <= 1) {
                                msgId = StringIds.ixdadexConnectConfirm;
                            } else {
                                msgId = StringIds.ixdadexConnectMultiConfirm;
                            }
                        }
                        if (key.equals(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP)) {
                            msgId = StringIds.jawboneConfirm;
                        }
                        if (key.equals(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP)) {
                            msgId = StringIds.mediwalkConfirm;
                        }
                        if (key.equals(PREF_ACTIVITY_WALKMETER_I6HRC_DISP)) {
                            msgId = StringIds.i6hrcConfirm;
                        }

                    } else {

                        msgId = StringIds.walkmeterSelectNotice;
                    }

                    dlg = new AlertDialog.Builder(this);
                    dlg.setTitle(getResources().getString(StringIds.walkmeterDialogTitle));
                    dlg.setMessage(getResources().getString(msgId));

                    // Only the confirmation form offers Cancel. The notice form has OK alone.
                    if (useWMarr) {
                        // Cancel stores nothing, but dispMode keeps the key chosen above.
                        dlg.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                    }

                    dlg.setPositiveButton(getString(StringIds.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    // Preference
                                    SharedPreferences pref = preferences;
                                    SharedPreferences.Editor editor;
                                    editor = pref.edit();

                                    // Each branch records the device type and starts
                                    // ConsentCheckRunnable on its own thread, so the check runs
                                    // off the UI thread and after this listener returns.
                                    if (dispMode.equals(PREF_ACTIVITY_WALKMETER_WALKWIDGET_DISP)) {
                                        editor.putInt(PREF_ACTIVITY_DISP, 0);
                                        activeDeviceType = 1;
                                        new Thread(new ConsentCheckRunnable(0, 0, true)).start();
                                    }

                                    if (dispMode.equals(PREF_ACTIVITY_WALKMETER_GOOGLEFIT_DISP)) {
                                        // Choosing this device stops an I6HRC pairing that this
                                        // screen started.
                                        if (pairingCheck) {
                                            pairingCheck = false;
                                            new WalkMeterResetTask(SettingMain.this).execute();
                                        }
                                        editor.putInt(PREF_ACTIVITY_DISP, 1);
                                        activeDeviceType = 7;
                                        new Thread(new ConsentCheckRunnable(0, 1, true)).start();

                                        // This commits before the Google Fit activity starts, so
                                        // that screen already sees PREF_WALKMETER_SETTING set to
                                        // 4.
                                        editor.putInt(PREF_WALKMETER_SETTING, 4);
                                        editor.commit();

                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.GoogleFitSettingActivityTypeSelect");
                                        startActivity(intent);
                                    }
                                    if (dispMode.equals(PREF_ACTIVITY_WALKMETER_OMRONCONNECT_DISP)) {
                                        // With at most one registered category-2 device, that
                                        // first device is marked for collaboration.
                                        if (IxdadexTable.countRegisteredCategoryTwo() <= 1) {
                                            ArrayList<DeviceData> deviceDataList = IxdadexTable.loadRegisteredByCategory(2);
                                            if (deviceDataList == null) {
                                                // Returning here also skips the final commit, so
                                                // PREF_ACTIVITY_DISP and activeDeviceType are not
                                                // set for this choice.
                                                return;
                                            }
                                            IxdadexTable.updateCollaboFlag(AppState.mainDb, deviceDataList.get(0).getSerial(), deviceDataList.get(0).getName(), deviceDataList.get(0).getStatus(), 1);
                                        }

                                        editor.putInt(PREF_ACTIVITY_DISP, 1);
                                        activeDeviceType = 8;
                                        new Thread(new ConsentCheckRunnable(0, 1, true)).start();
                                    }
                                    if (dispMode.equals(PREF_ACTIVITY_WALKMETER_FITBIT_DISP)
                                            || dispMode.equals(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP)) {
                                        if (pairingCheck) {
                                            pairingCheck = false;
                                            new WalkMeterResetTask(SettingMain.this).execute();
                                        }

                                        // ログインがされていなかったら回避
                                        if (preferences.getString("prefeSMBGLoginID", "").equals("") ||
                                                preferences.getString("prefeSMBGLoginPassword", "").equals("")) {
                                            showOptionsDialog();
                                        } else {
                                            if (dispMode.equals(PREF_ACTIVITY_WALKMETER_FITBIT_DISP)) {
                                                editor.putInt(PREF_ACTIVITY_DISP, 1);
                                                activeDeviceType = 2;
                                                new Thread(new ConsentCheckRunnable(1, 2, true)).start();
                                            }
                                            if (dispMode.equals(PREF_ACTIVITY_WALKMETER_JAWBONE_DISP)) {
                                                editor.putInt(PREF_ACTIVITY_DISP, 1);
                                                activeDeviceType = 3;
                                                new Thread(new ConsentCheckRunnable(3, 2, true)).start();
                                            }
                                        }
                                    }

                                    if (dispMode.equals(PREF_ACTIVITY_WALKMETER_TANITA_DISP)) {
                                        // TANITA
                                        // ログインがされていなかったら回避
                                        if (preferences.getString("prefeSMBGLoginID", "").equals("") ||
                                                preferences.getString("prefeSMBGLoginPassword", "").equals("")) {
                                            showOptionsDialog();
                                        } else {
                                            if (dispMode.equals(PREF_ACTIVITY_WALKMETER_TANITA_DISP)) {
                                                editor.putInt(PREF_ACTIVITY_DISP, 1);
                                                activeDeviceType = 10;
                                                new Thread(new ConsentCheckRunnable(0, 2, true)).start();
                                            }
                                        }
                                    }

                                    if (dispMode.equals(PREF_ACTIVITY_WALKMETER_AANDD_DISP)) {
                                        // A&D
                                        // ログインがされていなかったら回避
                                        if (preferences.getString("prefeSMBGLoginID", "").equals("") ||
                                                preferences.getString("prefeSMBGLoginPassword", "").equals("")) {
                                            showOptionsDialog();
                                        } else {
                                            if (dispMode.equals(PREF_ACTIVITY_WALKMETER_AANDD_DISP)) {
                                                editor.putInt(PREF_ACTIVITY_DISP, 1);
                                                activeDeviceType = 11;
                                                new Thread(new ConsentCheckRunnable(0, 2, true)).start();
                                            }
                                        }
                                    }

                                    if (dispMode.equals(PREF_ACTIVITY_WALKMETER_MEDIWALK_DISP)) {
                                        editor.putInt(PREF_ACTIVITY_DISP, 1);
                                        activeDeviceType = 6;
                                        new Thread(new ConsentCheckRunnable(0, 1, true)).start();
                                    }

                                    // PREF_ACTIVITY_DISP is not written for this device. The
                                    // consent check starts before the permission checks below.
                                    if (dispMode.equals(PREF_ACTIVITY_WALKMETER_I6HRC_DISP)) {
                                        activeDeviceType = 9;
                                        new Thread(new ConsentCheckRunnable(0, 1, true)).start();
                                        int permI6HRCchk = 0;
                                        // 位置情報アクセス許可設定チェック
                                        permI6HRCchk = AppState.checkLocationPermission(SettingMain.this);
                                        // Only a result of 3 triggers a permission request, with
                                        // request code 131. Results 1 and 2 pass without action.
                                        switch (permI6HRCchk) {
                                            case 1:
                                            case 2:
                                                break;
                                            case 3:
                                                //位置情報アクセス許可要求ダイアログの表示
                                                ActivityCompat.requestPermissions
                                                        (SettingMain.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 131);
                                                break;
                                        }
                                        // 外部ストレージへのアクセス許可設定チェック
                                        int permStorageChk = AppState.checkStoragePermission(SettingMain.this);
                                        switch (permStorageChk) {
                                            case 1:
                                            case 2:
                                                break;
                                            case 3:
                                                //外部ストレージへのアクセス許可要求ダイアログの表示
                                                ActivityCompat.requestPermissions(SettingMain.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 120);
                                                break;
                                        }
                                        // 位置情報アクセス許可、外部ストレージアクセス許可が両方許可された場合
                                        if ((permI6HRCchk == 1)
                                                && (permStorageChk == 1)) {
                                            // The value written is "i6HCR", and readers must
                                            // compare against this exact string.
                                            editor.putString("WalkMeterPairingDevice", "i6HCR");
                                            editor.commit();
                                            // This is the only place that sets pairingCheck to
                                            // true; the other device branches and deselecting
                                            // I6HRC clear it.
                                            pairingCheck = true;

                                            Intent intentPairing = new Intent(Intent.ACTION_MAIN);
                                            intentPairing.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.i6HRC.PairStart3");
                                            // Request code 10 identifies this pairing screen's
                                            // result.
                                            startActivityForResult(intentPairing, 10);

                                            // The service is started only if it is not already
                                            // running, so a second selection does not start a
                                            // second one.
                                            if (!BluetoothServiceHelper.Companion.isBluetoothLeServiceRunning(SettingMain.this)) {
                                                Intent serviceIntent = BluetoothServiceHelper.Companion.getBluetoothLeServiceIntent(getApplicationContext());
                                                startService(serviceIntent);
                                            }
                                        }
                                    }

                                    // One commit covers the PREF_ACTIVITY_DISP writes of every
                                    // branch above.
                                    editor.commit();
                                }
                            });
                    dlg.show();

                    break;

                case 1:
                    // apply writes to disk in the background, but the in-memory value is already 0
                    // when updateSetting runs.
                    editor.putInt(key, 0);
                    editor.apply();

                    if (key.equals(PREF_ACTIVITY_WALKMETER_I6HRC_DISP)) {
                        // Turning I6HRC off clears pairingCheck, so a later selection does not try
                        // to cancel that pairing.
                        pairingCheck = false;
                    }
                    updateSetting();

                    break;
            }

        } catch (Exception e) {
            String err = e.getMessage();
        }

    } // handleWalkmeterSelection

    /* ---------------------------------------------------------- */
    /* OnClickListener                                            */
    /* ---------------------------------------------------------- */
    public void Setting_OnClick(final View v) {

        try {

            // This local variable shadows the static preferences field inside this method.
            android.content.SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(this);
            // While PrefHIDSanwaUse is true, taps are not counted at all, so the hidden dialog
            // cannot be reached.
            if (preferences
                    .getBoolean("PrefHIDSanwaUse", false)) {
                return;
            }

            // Taps chain while each gap is at most 1000 ms. Taps at 0, 900, 1800, 2700 and 3600 ms
            // reach a count of 5 on the last one. A gap of 1001 ms starts the count again at 1.
            long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
            //前回クリック時間を保持していない場合
            if (lastClickTime == 0) {
                //クリック時間を保持
                lastClickTime = currentTimeMillis;
                //クリック回数に1を設定
                clickCount = 1;
            }
            //前回クリック時間からの差分が間隔時間より小さい場合
            else if (currentTimeMillis - lastClickTime <= 1000L) {
                //クリック回数をインクリメント
                clickCount++;
                //クリック時間を保持
                lastClickTime = currentTimeMillis;
            }
            //前回クリック時間からの差分が間隔時間より大きい場合
            else {
                //クリック時間を保持
                lastClickTime = currentTimeMillis;
                //クリック回数に1を設定
                clickCount = 1;
            }

            //上まで処理して、クリック回数がTEST_UI_CLICK_COUNTの場合
            if (clickCount == TEST_UI_CLICK_COUNT) {
                // The count is compared with ==, so a sixth quick tap does not reopen the dialog.
                // It opens again only after a pause longer than one second resets the count.
                final EditText input = new EditText(this);

                new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle(getString(StringIds.hiddenSettingsTitle))
                        .setView(input)
                        .setPositiveButton(getString(StringIds.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        // String.trim removes only characters up to U+0020, so an
                                        // ideographic space (U+3000) around the input is kept and
                                        // the match below fails.
                                        StringBuilder sb = new StringBuilder(input
                                                .getText().toString().trim());
                                        boolean err = false;
                                        // 全角英数字を半角に変換
                                        for (int i = 0; i < sb.length(); i++) {
                                            char ch = sb.charAt(i);
                                            if ((ch >= '０' && ch <= '９')
                                                    || (ch >= 'Ａ' && ch <= 'Ｚ')
                                                    || (ch >= 'ａ' && ch <= 'ｚ')) {
                                                sb.setCharAt(i, (char) (ch - 0xfee0));
                                            }
                                        }
                                        // The comparison runs on the converted text, so a code
                                        // typed in full-width digits matches the same way as one
                                        // typed in ASCII.
                                        if (sb.toString().equals("1829")) {
                                            err = true;
                                            hiddenLayout.setVisibility(View.VISIBLE);
                                            ((ScrollView) findViewById(ViewIds.settingScrollView)).fullScroll(ScrollView.FOCUS_DOWN);
                                        } else {
                                            // A wrong code hides the panel again, even if an
                                            // earlier entry had opened it.
                                            hiddenLayout.setVisibility(View.GONE);
                                        }
                                        // The flag always ends up equal to the panel's visibility:
                                        // true only when the code matched.
                                        hiddenSettingsUnlocked = err;
                                    }
                                })
                        .setNegativeButton(getString(StringIds.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                    }
                                }).show();
            }

        } catch (Exception e) {
            AppState.logError("SettingMain Setting_OnClick err. " + e.getMessage());
            finish();
        }

    }
	private LinearLayout photoLayout;
	private TextView labelView;
	private boolean initFlag;
	private int displayMode;
	protected LinearLayout jumpTargetLayout;
	private int menuGroupId;
	private int menuLabelId;
	private LinearLayout medicineLayout;
	protected LinearLayout bloodPressureLayout;
	private LinearLayout bodyLayout;
	private Boolean scrollPending;
	private View pendingPermissionView;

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
					openTanitaSite(key);
                    int iState = IxdadexTable.countCollaboByCategory(0);
                    if(iState<=1){
                        ArrayList<DeviceData> device = IxdadexTable.loadRegisteredByCategory(0);
                        if(device!= null){
                            for(DeviceData data:device){
                                IxdadexTable.updateCollaboFlag(AppState.mainDb, data.getSerial(), data.getName(), data.getStatus(), 0);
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
                            IxdadexTable.updateCollaboFlag(AppState.mainDb, device.get(0).getSerial(), device.get(0).getName(), device.get(0).getStatus(), 1);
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
                                IxdadexTable.updateCollaboFlag(AppState.mainDb, data.getSerial(), data.getName(), data.getStatus(), 0);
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
                            IxdadexTable.updateCollaboFlag(AppState.mainDb, device.get(0).getSerial(), device.get(0).getName(), device.get(0).getStatus(), 1);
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
                                IxdadexTable.updateCollaboFlag(AppState.mainDb, data.getSerial(), data.getName(), data.getStatus(), 0);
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
					BluetoothServiceHelper.Companion.startBluetoothLeService(this);
				}
			} else if (requestCode == 10 && resultCode == RESULT_CANCELED) {
				BluetoothServiceHelper.Companion helper = BluetoothServiceHelper.Companion;
				if (helper.isBluetoothLeServiceRunning(this)) {
					helper.stopBluetoothLeService(this);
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
			scrollPending = false;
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
						title = getString(StringIds.reminderTitle);
						msgString = getString(StringIds.reminderMessage);
						value = preferences.getString( "PrefReminderTime", getString(StringIds.reminderDefault) );
						viewTyp = 3;
						editlen = 2;
						break;

					case	7:
						title = getString(StringIds.carbRatioTitle);
						msgString = getString(StringIds.carbRatioMessage);
						value = preferences.getString("carbocount_pref1_edt_one_carbo", "10.0");
						viewTyp = 4;
						editlen = 5;
						break;

					case	20:
						title = getString(StringIds.mailTitle);
						msgString = getString(StringIds.mailMessage);
						value = preferences.getString("PrefMailAddress","" );
						viewTyp = 5;
						break;

					case	22:
						title = getString(StringIds.sdFolderTitle);
						msgString = getString(StringIds.sdFolderMessage);
						value = preferences.getString("PrefSDSaveFolder", "" );
						viewTyp = 6;
						break;

					case	34:
						title = getString(StringIds.medicineTimeTitle);
						msgString = getString(StringIds.medicineTimeMessage);
						value = MedicineSetting.getAlarmTime(this);
						viewTyp = 3;
						editlen = 2;
						break;

					case	9:
						title = getString(StringIds.menuTitle);
						msgString = getString(StringIds.menuMessage);
						value = preferences.getString("PrefMenu", getString(StringIds.menuDefault));
						editlen = 50;
						break;

					case	10:
						title = getString(StringIds.commentTitle);
						msgString = getString(StringIds.commentMessage);
						value = preferences.getString("PrefComment", getString(StringIds.commentDefault));
						editlen = 100;
						break;

					case	16:
						title = getString(StringIds.loginIdTitle);
						msgString = getString(StringIds.loginIdMessage);
						value = preferences.getString( "prefeSMBGLoginID","" );
						viewTyp = 6;
						editlen = 10;
						break;

					case	17:
						title = getString( StringIds.loginPasswordTitle);
						msgString = getString(StringIds.loginPasswordMessage);
						value = preferences.getString( "prefeSMBGLoginPassword","" );
						viewTyp = 6;
						editlen = 10;
						break;

					case	38:
						title = getString(StringIds.graphUpperTitle);
						if (AppState.getGlucoseUnitKbn() == 0) {
							editlen = 3;
							viewTyp = 3;
							msgString = getString(StringIds.graphUpperMessageMg);
						}else{
							editlen = 4;
							viewTyp = 4;
							msgString = getString(StringIds.graphUpperMessageMmol);
						}
						float graphUpper = AppState.convertGlucoseUnit(preferences.getInt("PrefGluGraphLineUpper", 180));
						value = AppState.formatGlucoseValue(graphUpper);
						break;

					case	39:
						title = getString(StringIds.graphLowerTitle);
						if (AppState.getGlucoseUnitKbn() == 0) {
							editlen = 3;
							viewTyp = 3;
							msgString = getString(StringIds.graphLowerMessageMg);
						}else {
							editlen = 4;
							viewTyp = 4;
							msgString = getString(StringIds.graphLowerMessageMmol);
						}
						float graphLower = AppState.convertGlucoseUnit(preferences.getInt("PrefGluGraphLineLower", 70));
						value = AppState.formatGlucoseValue(graphLower);
						break;

					case	28:
						title = getString(StringIds.pdfMail1Title);
						msgString = getString(StringIds.pdfMailMessage);
						value = preferences.getString("PrefPDFOutMail1","" );
						editlen = 100;
						viewTyp = 5;
						break;
					case	29:
						title = getString(StringIds.pdfMail2Title);
						msgString = getString(StringIds.pdfMailMessage);
						value = preferences.getString("PrefPDFOutMail2","" );
						editlen = 100;
						viewTyp = 5;
						break;
					case	30:
						title = getString(StringIds.pdfMail3Title);
						msgString = getString(StringIds.pdfMailMessage);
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
				.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						LinearLayout layout = (LinearLayout) item;
						EditText edit = (EditText) layout.getChildAt(1);
						String value = edit.getText().toString();

						String stringValue = edit.getText().toString();
						checkTextData(id, stringValue);

					removeDialog(id);

					if ((id == 16) || (id == 17))
					{
						setBloodGraphLineEnabled(false);
					}

					updateSetting();
					}
				})
				.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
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
                            IxdadexTable.updateCollaboFlag(AppState.mainDb, serialID, deviceType, Integer.parseInt(userId), 1);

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
						checkPictureSizeSetting(pendingPermissionView);
					} else if (pendingPermissionView == mealCameraLayout) {
						updateMealCamera();
					} else if (pendingPermissionView == headerLayout) {
						updateMealCamera2();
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
				if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
					if (!hasBondedMeterDevice()) {
						showMessageDialog(StringIds.bluetoothPermissionTitle, StringIds.bluetoothPermissionMessage);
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
        activeDeviceType = getActivityDisplayKind();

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
					menuGroupId = ArrayIds.spMenuGroup1;
					menuLabelId = ArrayIds.spMenuLabel1;
					if (insulinmode && hba1cmode) {
						menuGroupId = ArrayIds.spMenuGroup4;
						menuLabelId = ArrayIds.spMenuLabel4;
					} else if (insulinmode) {
						menuGroupId = ArrayIds.spMenuGroup2;
						menuLabelId = ArrayIds.spMenuLabel2;
					} else if (hba1cmode) {
						menuGroupId = ArrayIds.spMenuGroup3;
						menuLabelId = ArrayIds.spMenuLabel3;
					}
				} else {
					menuGroupId = ArrayIds.spMenuGroup0;
					menuLabelId = ArrayIds.spMenuLabel0;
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
					menuGroupId = ArrayIds.apMenuGroup1;
					menuLabelId = ArrayIds.apMenuLabel1;
					if (insulinmode && hba1cmode) {
						menuGroupId = ArrayIds.apMenuGroup4;
						menuLabelId = ArrayIds.apMenuLabel4;
					} else if (insulinmode) {
						menuGroupId = ArrayIds.apMenuGroup2;
						menuLabelId = ArrayIds.apMenuLabel2;
					} else if (hba1cmode) {
						menuGroupId = ArrayIds.apMenuGroup3;
						menuLabelId = ArrayIds.apMenuLabel3;
					}
				} else {
					menuGroupId = ArrayIds.apMenuGroup0;
					menuLabelId = ArrayIds.apMenuLabel0;
				}
			}
		}
	}

    /** プリファレンスの設定を画面に反映させる */
    protected void updateSetting() {
		try {
            // プリファレンス読み込み
            graphPanel = new MetaSetting();
            graphPanel.loadFromDb();
            // The preferences field is static, so every instance shares it and this call replaces
            // it each time.
            preferences =  PreferenceManager.getDefaultSharedPreferences(this);
            TextView text;

            // ---- SMBGデータ保存 ------------------------------------------------------------------
            if (graphPanel.getDataSaveKbn() == 1) {
                text = findViewById(ViewIds.vO);
                text.setText(getString(StringIds.Mt));
            } else {
                text = findViewById(ViewIds.vO);
                text.setText(getString(StringIds.Nt));
            }
            // ActivityChecker takes precedence over the tablet check. The value is stored only in
            // imageQuality and is not shown on screen here.
            if (ActivityChecker.isActive()){
                imageQuality = 356;
            }else {
                // 画像クウォリティ設定
                if (ConnectivityChecker.isTablet()){
                    imageQuality = 116;
                }else {
                    imageQuality = 101;
                }
            }

            // ---- CSIIデータ表示 ------------------------------------------------------------------
            if (graphPanel.getCsiiDispKbn() == 1) {
                text = findViewById(ViewIds.sP);
                text.setText(getString(StringIds.Fs));
            } else {
                text = findViewById(ViewIds.sP);
                text.setText(getString(StringIds.Es));
            }
            // ---- SVTデータ表示 ------------------------------------------------------------------
            if (graphPanel.getSvtDispKbn() == 1) {
                text = findViewById(ViewIds.tP);
                text.setText(getString(StringIds.Fs));
            } else {
                text = findViewById(ViewIds.tP);
                text.setText(getString(StringIds.Es));
            }
            // ---- カメラ画像保存フラグ ------------------------------------------------------------
            boolean aBool = preferences.getBoolean("PrefGallerySaveFlg",false);
            if (aBool) {
                text = findViewById(ViewIds.sO);
                text.setText(getString(StringIds.Lt));
            } else {
                text = findViewById(ViewIds.sO);
                text.setText(getString(StringIds.Kt));
            }

            // ---- インスリン単位入力 --------------------------------------------------------------
            aBool = (preferences.getInt("PrefInsulinInputMode", 0) == 0);
            if (aBool) {
                text = (TextView) findViewById(ViewIds.nP);
                text.setText(getString(StringIds.Sr));
            } else {
                text = (TextView) findViewById(ViewIds.nP);
                text.setText(getString(StringIds.Rr));
            }

            // ---- 食事カメラメモ詳細入力 ----------------------------------------------------------
            aBool = (preferences.getBoolean("PrefMealAddMemo", false));
            if (aBool) {
                text = (TextView) findViewById(ViewIds.oP);
                text.setText(getString(StringIds.bu));
            } else {
                text = (TextView) findViewById(ViewIds.oP);
                text.setText(getString(StringIds.au));
            }

            // ---- リマインダー表示 ----------------------------------------------------------------
            aBool = graphPanel.getReminderDispKbn() == 1;
            if (aBool) {
                text = findViewById(ViewIds.zP);
                text.setText(getString(StringIds.bu));
            } else {
                text = findViewById(ViewIds.zP);
                text.setText(getString(StringIds.au));
            }
            text = findViewById(ViewIds.AP);
            text.setText(preferences.getString("PrefReminderTime", getString(StringIds.reminderDefault)) + " " + getString(StringIds.mB));

            // ---- 血糖値吹き出し表示フラグ
            aBool = (preferences.getBoolean("PrefGluFukidashi", true));
            if (aBool) {
                text = (TextView) findViewById(ViewIds.JP);
                text.setText(getString(StringIds.Gr));
            } else {
                text = (TextView) findViewById(ViewIds.JP);
                text.setText(getString(StringIds.Fr));
            }

            // ---- メニュー用血糖値連携入力 ----------------------------------------------------------
            aBool = (preferences.getBoolean("PrefControlModeGlu", false));
            boolean aBool2 = (preferences.getBoolean("PrefControlModeInsulin", false));
            if (aBool2) {
                text = (TextView) findViewById(ViewIds.oL);
                text.setText(getString(StringIds.ks));
            } else {
                text = (TextView) findViewById(ViewIds.oL);
                text.setText(getString(StringIds.js));
            }
            if (aBool) {
                text = findViewById(ViewIds.CP);
                text.setText(getString(StringIds.ks));
                // The glucose control key also drives graphLayout, so this row's text and the
                // graph section always switch together.
                graphLayout.setVisibility(View.VISIBLE);
            } else {
                text = findViewById(ViewIds.CP);
                text.setText(getString(StringIds.js));
                graphLayout.setVisibility(View.GONE);
            }
            // Both flags are passed after their labels are set. The insulin flag comes from its
            // own key, not from aBool.
            settingEnabled(aBool, aBool2);

            // ---- HbA1cデータ表示 ----------------------------------------------------------------
            aBool = (preferences.getBoolean("PrefHbA1cMenuDisp", false));
            if (aBool) {
                text = findViewById(ViewIds.nL);
                text.setText(getString(StringIds.kr));
            } else {
                text = findViewById(ViewIds.nL);
                text.setText(getString(StringIds.jr));
            }

            // ---- 血糖値単位 ----------------------------------------------------------------------
            if (graphPanel.getGlucoseTaniKbn() == 0) {
                text = findViewById(ViewIds.cP);
                text.setText(getString(StringIds.Dr));
            } else {
                text = findViewById(ViewIds.cP);
                text.setText(getString(StringIds.Er));
            }

            // ---- 血糖値の入力形式・一覧形式 -------------------------------------------------------------------
            boolean bFeatureFlg = FeatureFlags.isEnabled();
            boolean bIsOfficialBuild = AppVariantChecker.isOfficialBuild();
            // The two format rows are made visible only here. When neither condition holds, their
            // visibility is left as the layout defines it.
            if (bFeatureFlg || bIsOfficialBuild){
                View linear = findViewById(ViewIds.fq);
                linear.setVisibility(View.VISIBLE);

                if (!preferences.getBoolean("PrefGluInputFormat", false)) {
                    text = findViewById(ViewIds.TO);
                    text.setText(getString(StringIds.or));
                } else {
                    text = findViewById(ViewIds.TO);
                    text.setText(getString(StringIds.pr));
                }

                linear = findViewById(ViewIds.hq);
                linear.setVisibility(View.VISIBLE);

                if (!preferences.getBoolean("PrefGluListFormat", false)) {
                    text = findViewById(ViewIds.XO);
                    text.setText(getString(StringIds.ur));
                } else {
                    text = findViewById(ViewIds.XO);
                    text.setText(getString(StringIds.vr));
                }
            }

            // ---- FreeStyleLibre -------------------------------------------------------
            // 対応端末か確認
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
            // Without an NFC adapter the link flag is forced to false and written with commit().
            // The write must happen before the design switch below, which reads the same key.
            // Otherwise a stored true would still show the detail and option rows.
            if (null == adapter) {
                libreLayout.setVisibility(View.GONE);
                nfcLayout.setVisibility(View.GONE);
                SharedPreferences.Editor ed = preferences.edit();
                ed.putBoolean("PrefGluLibreData",false);
                // commit() writes synchronously, so the read below already sees false.
                ed.commit();
                libreRootLayout.setBackgroundResource(DrawableIds.G2);
            }else{
                // 連携値表示
                aBool = (preferences.getBoolean("PrefGluLibreData", false));
                if (aBool) {
                    text = findViewById(ViewIds.yO);
                    text.setText(getString(StringIds.kr));
                } else {
                    text = findViewById(ViewIds.yO);
                    text.setText(getString(StringIds.jr));
                }
                libreLayout.setVisibility(View.VISIBLE);
            }
            // ---- リブレ設定画面デザイン切替 -------------------------------------------------------
            if (preferences.getBoolean("PrefGluLibreData", false)) {
                libreBackgroundLayout.setBackgroundResource(DrawableIds.H2);
                libreDetailLayout.setVisibility(View.VISIBLE);
                libreOptionLayout.setVisibility(View.VISIBLE);
            }else{
                libreBackgroundLayout.setBackgroundResource(DrawableIds.G2);
                libreDetailLayout.setVisibility(View.GONE);
                libreOptionLayout.setVisibility(View.GONE);
            }
            // ---- リブレ測定タイミング --------------------------------------------
            aBool = (preferences.getBoolean("PrefGluMeasTiming", true));
            if (aBool) {
                text = findViewById(ViewIds.ZO);
                text.setText(getString(StringIds.yr));
            } else {
                text = findViewById(ViewIds.ZO);
                text.setText(getString(StringIds.xr));
            }

            // ---- 解像度表示 ----------------------------------------------------------------------
            text = (TextView) findViewById(ViewIds.LP);
            // Shown as width "x" height, for example 1080 and 1920 give "1080x1920".
            text.setText(String.valueOf(getDisplayWidth()) + "x" + String.valueOf(getDisplayHeight()));

            // ---- 食事カメラモード ----------------------------------------------------------------
            final   int defCameraMode = AppState.getDefaultMealCameraMode();
            updateMealCameraVisibility();

            // ---- タイトル表示 --------------------------------------------------------------------
            titleText.setText(getResources().getString(StringIds.ps));
            headerLayout.setBackgroundResource(DrawableIds.F2);
            mealCameraLayout.setBackgroundResource(DrawableIds.F2);

            if (AppState.isWideLayout()){
                int cPos = 4;
                text = findViewById(ViewIds.FP);
                // The looked-up label must have at least cPos characters: 4 on wide layouts, 6
                // otherwise. A shorter one throws and closes the screen through the outer catch.
                // The stored int is looked up as text, for example mode 3 becomes "3".
                text.setText(findArrayValue(ArrayIds.mealCameraModeEntries, ArrayIds.mealCameraModeValues, String.valueOf(preferences.getInt("PrefMealCameraMode", defCameraMode))).substring(0, cPos));

                text = findViewById(ViewIds.GP);
                text.setText(findArrayValue(ArrayIds.mealCameraMode2Entries, ArrayIds.mealCameraMode2Values, String.valueOf(preferences.getInt("PrefMealCameraMode2", defCameraMode))).substring(0, cPos));
            }else{
                int cPos = 6;
                text = findViewById(ViewIds.FP);
                text.setText(findArrayValue(ArrayIds.mealCameraModeEntries, ArrayIds.mealCameraModeValues, String.valueOf(preferences.getInt("PrefMealCameraMode", defCameraMode))).substring(0, cPos));

                text = findViewById(ViewIds.GP);
                text.setText(findArrayValue(ArrayIds.mealCameraMode2Entries, ArrayIds.mealCameraMode2Values, String.valueOf(preferences.getInt("PrefMealCameraMode2", defCameraMode))).substring(0, cPos));
            }

            // ---- カメラ時メモ保存フラグ ----------------------------------------------------------
            aBool = preferences.getBoolean("PrefGalleryMemoSaveFlg",false);
            if (aBool) {
                text = findViewById(ViewIds.qP);
                text.setText(getString(StringIds.Lt));
            } else {
                text = findViewById(ViewIds.qP);
                text.setText(getString(StringIds.Kt));
            }

            // ---- PrefSeiriDisplay ----------------------------------------------------------------
            aBool = preferences.getBoolean("PrefSeiriDisplay",false);
            if (aBool) {
                text = findViewById(ViewIds.BP);
                text.setText(getString(StringIds.is));
            } else {
                text = findViewById(ViewIds.BP);
                text.setText(getString(StringIds.hs));
            }
            // ---- PrefActivityDisp ----------------------------------------------------------------
            // 連携設定の入力値をもとに設定値を更新します。
            // 値が全て無効(0)だった場合はPrefActivityDispも無効に更新
            boolean isActive = false;
            // The first matching key wins, so the order of these branches decides both isActive
            // and whether the last data time is reset. A value of 1 in
            // PrefActivityWalkmeterWalkwidgetDisp ends the chain with isActive false, even if
            // other keys are also 1.
            if (1 == preferences.getInt("PrefActivityWalkmeterWalkwidgetDisp",0)){
                ComFunc.InitGoogleFitPrefLastDataTime();
                isActive = false;
            }else if (    (1 == preferences.getInt("PrefActivityWalkmeterFitbitDisp",0))
                    ||    (1 == preferences.getInt("PrefActivityWalkmeterJawboneDisp",0))
                    ||    (1 == preferences.getInt("PrefActivityWalkmeterMediwalkDisp",0)) ) {
                ComFunc.InitGoogleFitPrefLastDataTime();
                isActive = true;
            }else if (1 == preferences.getInt("PrefActivityWalkmeterGooglefitDisp",0)){
                isActive = true;
            }else if (1 == preferences.getInt("PrefActivityWalkmeterIXDADEXConnectDisp", 0)){
                ComFunc.InitGoogleFitPrefLastDataTime();
                isActive = true;
            }else if (1 == preferences.getInt("PrefActivityWalkmeterWalkwidgetDisp",0)){
                isActive = true;
            }

            // i6HRC
            if (1 == preferences.getInt("PrefActivityWalkmeterI6HRCDisp", 0)) {
                isActive = true;
            }

            // デバイス連携時の制御
            activeDeviceType = getActivityDisplayKind();
            // This switch overrides whatever the preference chain above decided. Types -1, 0 and 1
            // force the screen to "no integration". Types 2, 3, 6, 8, 9, 10, 11 and 7 force it on.
            // Any other value (4, 5, or above 11) keeps the preference result. All forced cases
            // except 7 also reset the stored last data time.
            switch (activeDeviceType) {
                case -1:
                case 0:
                case 1:
                    ComFunc.InitGoogleFitPrefLastDataTime();
                    isActive = false;
                    break;
                case 7:
                    isActive = true;
                    break;
                case  2:
                case  3:
                case  6:
                case  8:
                case  9:
                case 10:
                case 11:
                    isActive = true;
                    ComFunc.InitGoogleFitPrefLastDataTime();
                    break;
            }

            // WalkWidget連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterWalkwidgetDisp", 0)) {
                graphModeLayout.setVisibility(View.VISIBLE);
                walkwidgetLabel.setTextColor(Color.BLACK);
                walkwidgetIcon.setVisibility(View.VISIBLE);
                currentMode = "PrefActivityWalkmeterWalkwidgetDisp";
            } else {
                graphModeLayout.setVisibility(View.GONE);
                walkwidgetLabel.setTextColor(Color.GRAY);
                walkwidgetIcon.setVisibility(View.GONE);
            }
            //Fitbit連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterFitbitDisp", 0)) {
                cameraSdLayout.setVisibility(View.VISIBLE);
                fitbitLabel.setTextColor(Color.BLACK);
                fitbitIcon.setVisibility(View.VISIBLE);
                currentMode = "PrefActivityWalkmeterFitbitDisp";
            } else {
                cameraSdLayout.setVisibility(View.GONE);
                fitbitLabel.setTextColor(Color.GRAY);
                fitbitIcon.setVisibility(View.GONE);
            }
            // Tanita連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterTanitaDisp", 0)) {
                demoLayout.setVisibility(View.VISIBLE);
                tanitaLabel.setTextColor(Color.BLACK);
                tanitaIcon.setVisibility(View.VISIBLE);
                currentMode = "PrefActivityWalkmeterTanitaDisp";
            } else {
                demoLayout.setVisibility(View.GONE);
                tanitaLabel.setTextColor(Color.GRAY);
                tanitaIcon.setVisibility(View.GONE);
            }
            // AANDD連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterAanddDisp", 0)) {
                aanddLayout.setVisibility(View.VISIBLE);
                aanddLabel.setTextColor(Color.BLACK);
                aanddIcon.setVisibility(View.VISIBLE);
                currentMode = "PrefActivityWalkmeterAanddDisp";
            } else {
                aanddLayout.setVisibility(View.GONE);
                aanddLabel.setTextColor(Color.GRAY);
                aanddIcon.setVisibility(View.GONE);
            }
            //i6HRC連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterI6HRCDisp", 0)) {
                i6hrcLayout.setVisibility(View.VISIBLE);
                i6hrcLabel.setTextColor( Color.BLACK );
                i6hrcIcon.setVisibility(View.VISIBLE);
                currentMode = "PrefActivityWalkmeterI6HRCDisp";
            }else{
                i6hrcLayout.setVisibility(View.GONE);
                i6hrcIcon.setVisibility(View.GONE);
                i6hrcLabel.setTextColor(Color.GRAY);

                // i6HRCが選択されていない場合は、ペアリング済みのi6HRCの設定を削除する
                if(!pairingCheck) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    if (sharedPreferences.getString("WalkMeterPairingDevice", "").equals("i6HCR")) {
                        BluetoothServiceHelper.Companion companion = BluetoothServiceHelper.Companion;
                        if (companion.isBluetoothLeServiceRunning(this)) {
                            Log.d("SettingMain", "Try Stop BluetoothLeService");
                            companion.stopBluetoothLeService(this);
                        }
                        // These keys are written with apply(), which is asynchronous, unlike the
                        // commit() calls elsewhere in this method. A read right after this may
                        // still see the old values only from another process, not from this
                        // preferences instance.
                        SharedPreferences.Editor prefsEd = sharedPreferences.edit();
                        prefsEd.putString("WalkMeterPairingDevice", "");
                        prefsEd.putString("WalkMeterMacAddress", "");
                        prefsEd.putString("WalkMeterName", "");
                        prefsEd.putString("WalkMeterMasterMacAddress", "");
                        prefsEd.apply();
                    }
                }
            }
            // googleFit連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterGooglefitDisp", 0) && ComFunc.CheckGoogleFitSync( this ) ) {
                googleFitLayout.setVisibility( View.VISIBLE );
                googleFitLabel.setTextColor( Color.BLACK );
                googleFitIcon.setVisibility( View.VISIBLE );
                currentMode = "PrefActivityWalkmeterGooglefitDisp";
                googleFitSyncLabel.setTextColor(Color.BLACK);
                googleFitSyncLayout.setVisibility(View.VISIBLE);
                googleFitSyncIcon.setVisibility(View.VISIBLE);
            } else {
                googleFitLayout.setVisibility( View.GONE );
                googleFitLabel.setTextColor( Color.GRAY );
                googleFitIcon.setVisibility( View.GONE );
                googleFitSyncLabel.setTextColor(Color.GRAY);
                googleFitSyncLayout.setVisibility( View.GONE );
                googleFitSyncIcon.setVisibility( View.GONE );
                ComFunc.GooglefitSignOut(this,ComFunc.getGoogleClient_Context( this ) );
                ComFunc.InitGoogleFitPrefLastDataTime();
            }
            // IxdadexConnect連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterIXDADEXConnectDisp", 0)) {
                ixdadexLayout.setVisibility( View.VISIBLE );
                ixdadexLabel.setTextColor( Color.BLACK );
                ixdadexIcon.setVisibility( View.VISIBLE );
                currentMode = "PrefActivityWalkmeterIXDADEXConnectDisp";
            } else {
                ixdadexLayout.setVisibility( View.GONE );
                ixdadexLabel.setTextColor( Color.GRAY );
                ixdadexIcon.setVisibility( View.GONE );
                // The IXDADEX collaboration flags in the database are cleared on every refresh while
                // the key is not 1, not only when it is switched off.
                IxdadexTable.clearCollaboFlags(AppState.mainDb);
            }
            // Jawbone連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterJawboneDisp", 0)) {
                jawboneLayout.setVisibility( View.VISIBLE );
                jawboneLabel.setTextColor( Color.BLACK );
                jawboneIcon.setVisibility( View.VISIBLE );
                currentMode = "PrefActivityWalkmeterJawboneDisp";
            } else {
                jawboneLayout.setVisibility( View.GONE );
                jawboneLabel.setTextColor( Color.GRAY );
                jawboneIcon.setVisibility( View.INVISIBLE);
            }
            // メディウォーク連携設定
            if (1 == preferences.getInt("PrefActivityWalkmeterMediwalkDisp", 0)) {
                mediwalkPanel.setVisibility(View.VISIBLE);
                mediwalkLayout.setBackgroundResource(DrawableIds.H2);
                mediwalkLabel.setTextColor( Color.BLACK );
                mediwalkIcon.setVisibility( View.VISIBLE );
                currentMode = "PrefActivityWalkmeterMediwalkDisp";
            }else{
                mediwalkPanel.setVisibility( View.GONE );
                mediwalkLayout.setBackgroundResource(DrawableIds.G2);
                mediwalkLabel.setTextColor( Color.GRAY );
                mediwalkIcon.setVisibility(View.INVISIBLE);
            }
            // 連携ソフト等設定をしていない場合
            if( false == isActive ) {
                if(1 != preferences.getInt("PrefActivityDisp_nothing",0)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("PrefActivityDisp2", 1);
                    editor.putInt( "PrefActivityDisp",0 );
                    editor.commit();
                }
                currentMode = "";
                activeDeviceType = 0;
                new Thread(new ConsentCheckRunnable(0, 0, false)).start();
            }
            // Defaults to 1. Any value other than 0 or 1, including out-of-range ones, shows the
            // same text as 2.
            int nPos = preferences.getInt("PrefEventPDFDisplay", 1);
            switch(nPos) {
                case 0:
                    text = findViewById(ViewIds.HO);
                    text.setText(getString(StringIds.br));
                    break;
                case 1:
                    text = findViewById(ViewIds.HO);
                    text.setText(getString(StringIds.ar));
                    break;
                case 2:
                    text = findViewById(ViewIds.HO);
                    text.setText(getString(StringIds.Zq));
                    break;
                default:
                    text = findViewById(ViewIds.HO);
                    text.setText(getString(StringIds.Zq));
                    break;
            }

            // ---- カーボカウント ------------------------------------------------------------------
            text = findViewById(ViewIds.tO);
            text.setText(findArrayValue(ArrayIds.carbo_type_entries, ArrayIds.carbo_type_values, preferences.getString("carbocount_pref1_lst_carbo_type", "gi")));
            text = findViewById(ViewIds.uO);
            text.setText(preferences.getString("carbocount_pref1_edt_one_carbo", "10.0") + " " + getString(StringIds.S3));

            // The default depends on the mode: 2 when ActivityChecker is active, 1 otherwise. Both
            // rows always show the same text, and any value other than 0 or 1 shows the third
            // text.
            int pos = 1;
            if (ActivityChecker.isActive()) {
                pos = preferences.getInt("PrefBloodGraphOtherMode", 2);
            }else {
                pos = preferences.getInt("PrefBloodGraphOtherMode", 1);
            }
            if(pos == 1 ) {
                text = (TextView) findViewById(ViewIds.QP);
                text.setText(getString(StringIds.us));
                text = (TextView) findViewById(ViewIds.PP);
                text.setText(getString(StringIds.us));
            }else if(pos == 0) {
                text = (TextView) findViewById(ViewIds.QP);
                text.setText(getString(StringIds.ws));
                text = (TextView) findViewById(ViewIds.PP);
                text.setText(getString(StringIds.ws));
            }else{
                text = (TextView) findViewById(ViewIds.QP);
                text.setText(getString(StringIds.xs));
                text = (TextView) findViewById(ViewIds.PP);
                text.setText(getString(StringIds.xs));
            }
            // ---- 体重設定 ------------------------------------------------------------------------
            pos = preferences.getInt("PrefWeightTaniKbn", 0);
            if(pos == 0) {
                text = findViewById(ViewIds.SP);
                text.setText(getString(StringIds.mE));
            }else{
                text = findViewById(ViewIds.SP);
                text.setText(getString(StringIds.nE));
            }

            // ---- 体温設定 ------------------------------------------------------------------------
			pos = preferences.getInt("PrefTempTaniKbn", 0);
			if(pos == 0) {
				text = findViewById(ViewIds.RP);
				text.setText(getString(StringIds.fE));
            }else{
				text = findViewById(ViewIds.RP);
				text.setText(getString(StringIds.gE));
            }

            // ---- 幅を超えたときに省略記号を表示 ---------------------------------------------------
            text = findViewById(ViewIds.kP);
            // Long free-text values are shortened with AppState.truncateWithSuffix to fit the row.
            // The limits are 8 here, 15 for the mail address and 14 for the folder.
            String aStr = AppState.truncateWithSuffix(preferences.getString("PrefMenu", getString(StringIds.menuDefault)), 8, "…");
            text.setText(aStr);
            
            text = findViewById(ViewIds.eP);
            aStr = AppState.truncateWithSuffix(preferences.getString("PrefComment", getString(StringIds.commentDefault)), 8, "…");
            text.setText(aStr);
            
            text = findViewById(ViewIds.fP);
            aStr = preferences.getString("PrefMeasTime02", getString(StringIds.defaultMeasTime02));
            text.setText(findArrayValue(ArrayIds.pelrifen_meas_time_values, ArrayIds.pelrifen_meas_time_entries, aStr));
            
            text = findViewById(ViewIds.gP);
            aStr = preferences.getString("PrefMeasTime03", getString(StringIds.defaultMeasTime03));
            text.setText(findArrayValue(ArrayIds.pelrifen_meas_time_values, ArrayIds.pelrifen_meas_time_entries, aStr));
            
            text = findViewById(ViewIds.hP);
            aStr = preferences.getString("PrefMeasTime04", getString(StringIds.defaultMeasTime04));
            text.setText(findArrayValue(ArrayIds.pelrifen_meas_time_values, ArrayIds.pelrifen_meas_time_entries, aStr));
            
            text = findViewById(ViewIds.iP);
            aStr = preferences.getString("PrefMeasTime05", getString(StringIds.defaultMeasTime05));
            text.setText(findArrayValue(ArrayIds.pelrifen_meas_time_values, ArrayIds.pelrifen_meas_time_entries, aStr));
            
            text = findViewById(ViewIds.jP);
            aStr = preferences.getString("PrefMeasTime06", getString(StringIds.defaultMeasTime06));
            text.setText(findArrayValue(ArrayIds.pelrifen_meas_time_values, ArrayIds.pelrifen_meas_time_entries, aStr));
            
            text = findViewById(ViewIds.lP);
            aStr = preferences.getString("PrefUndouUmu", getString(StringIds.undou_default));
            text.setText(findArrayValue(ArrayIds.pelrifen_undou_umu_values, ArrayIds.pelrifen_undou_umu_entries, aStr));

            // ---- Dsmart データ連携ログインID -------------------------------------------------
            text =  findViewById(ViewIds.DO);
            aStr = preferences.getString("prefeSMBGLoginID", "");
            text.setText(aStr);
            
            text = findViewById(ViewIds.EO);
            aStr = preferences.getString("prefeSMBGLoginPassword", "");
            // The stored value is passed through AppState.decodePassword before it is shown; an
            // empty stored value stays the default "".
            aStr = AppState.decodePassword(aStr);
            text.setText(aStr);

            // ---- Dsmart データ連携 ----
            // ---- 自動同期 -------------------------------------------------------------------------
            aBool = (preferences.getBoolean("PrefDalvarenAutoDoukiFlg", false));
            if (aBool) {
                text = findViewById(ViewIds.CO);
                text.setText(getString(StringIds.Io));
            } else {
                text = findViewById(ViewIds.CO);
                text.setText(getString(StringIds.Ho));
            }

            // ---- クラウド ------------------------------------------------------------------------
            text = findViewById(ViewIds.MP);
            text.setText(preferences.getString("svt_pref1_edt_user_id", ""));

            text = findViewById(ViewIds.NP);
            // A stored empty string is treated like a missing key, so the row always shows a host.
            if  (preferences.getString("svt_pref1_edt_user_ip", UploadDataEncoder.serverHost).equals("")){
                text.setText(UploadDataEncoder.serverHost);
            }else {
                text.setText(preferences.getString("svt_pref1_edt_user_ip", UploadDataEncoder.serverHost));
            }

            // ---- Eメール --------------------------------------------------------------------------
            aBool = (preferences.getBoolean("PrefMailSendFlg", false));
            if (aBool) {
                text = findViewById(ViewIds.JO);
                text.setText(getString(StringIds.Io));
            } else {
                text = findViewById(ViewIds.JO);
                text.setText(getString(StringIds.Ho));
            }
            text = findViewById(ViewIds.IO);
            aStr = preferences.getString("PrefMailAddress", "");
            aStr = AppState.truncateWithSuffix(aStr, 15, "…");
            text.setText(aStr);

            // ---- データ連携 ----------------------------------------------------------------------
            // ---- 端末保存 -------------------------------------------------------------------------
            aBool = (preferences.getBoolean("PrefSDSaveFlg", false));
            if (aBool) {
                text =  findViewById(ViewIds.LO);
                text.setText(getString(StringIds.Io));
            } else {
                text =  findViewById(ViewIds.LO);
                text.setText(getString(StringIds.Ho));
            }
            text = findViewById(ViewIds.MO);
            aStr = preferences.getString("PrefSDSaveFolder", "");
            aStr = AppState.truncateWithSuffix(aStr, 14, "…");
            text.setText(aStr);

            // ---- 機種依存 ------------------------------------------------------------------------
            // ---- カメラサイズ --------------------------------------------------------------------
            AppState.initCameraSizes(false);
            if (AppState.cameraSizesType0.getSelectedPictureWidth() != -1) {
                String sizeStr = String.valueOf(AppState.cameraSizesType0.getSelectedPictureWidth()) + "x" + String.valueOf(AppState.cameraSizesType0.getSelectedPictureHeight());
                text = findViewById(ViewIds.KO);
                text.setText(sizeStr);
            }else{
                text = findViewById(ViewIds.KO);
                text.setText("");
            }

            // ---- PDF出力先 -----------------------------------------------------------------------
            aStr = preferences.getString("PrefPDFOutMail1", "");
            text = findViewById(ViewIds.wP);
            text.setText(aStr);

            aStr = preferences.getString("PrefPDFOutMail2", "");
            text = findViewById(ViewIds.xP);
            text.setText(aStr);

            aStr = preferences.getString("PrefPDFOutMail3", "");
            text = findViewById(ViewIds.yP);
            text.setText(aStr);

            // ---- 自動調整モード ------------------------------------------------------------------
            aBool = (preferences.getBoolean("PrefDisplayMode", true));
            if (aBool) {
                text = findViewById(ViewIds.AO);
                text.setText(getString(StringIds.Rq));
            } else {
                text = findViewById(ViewIds.AO);
                text.setText(getString(StringIds.Qq));
            }

            // ---- データ入力拡張設定 --------------------------------------------------------------
            // ---- HID_BG002imp使用フラグ -----------------------------------------------------------
            aBool = (preferences.getBoolean("PrefHIDSanwaUse", false));
            if (aBool) {
                text = findViewById(ViewIds.dP);
                text.setText(getString(StringIds.bu));
            } else {
                text = findViewById(ViewIds.dP);
                text.setText(getString(StringIds.au));
            }

            // Defaults to 2 when the key has never been written.
            pos = preferences.getInt("BlconService",2);

            // Only 1 means the service is wanted; the default 2 and any other value stop it. When
            // the adapter is off, the "on" text is shown and the stored value stays 1, but the
            // service is not started.
            if(pos == 1) { // SharedPrefernces を オンの場合のみ
                final boolean isEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
                if(isEnabled) {
                    SharedPreferences.Editor ed = null;
                    // From API 31 (Android 12) bonded devices cannot be read without the
                    // BLUETOOTH_CONNECT runtime permission. Without it, only the permission
                    // request is made, and the text and service are left as they were.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Android12以上の場合
                        int bluetoothConnectPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
                        if (bluetoothConnectPermission != PackageManager.PERMISSION_GRANTED) {
                            requestBluetoothPermissions();
                        } else {
                            // With no bonded meter the setting falls back to 2 and the service is
                            // stopped. This keeps the stored value in step with the label shown.
                            if (!hasBondedMeterDevice()) {
                                ((TextView) findViewById(ViewIds.eO)).setText(StringIds.fq);
                                ed = preferences.edit();
                                ed.putInt("BlconService", 2);
                                stopBlconService();
                                ed.commit();
                            } else {
                                ((TextView) findViewById(ViewIds.eO)).setText(StringIds.eq);
                                startBlconService();
                            }
                        }
                    } else {
                        // Android12未満の場合
                        if (!hasBondedMeterDevice()) {
                            ((TextView) findViewById(ViewIds.eO)).setText(StringIds.fq);
                            ed = preferences.edit();
                            ed.putInt("BlconService", 2);
                            stopBlconService();
                            ed.commit();
                        } else {
                            ((TextView) findViewById(ViewIds.eO)).setText(StringIds.eq);
                            startBlconService();
                        }
                    }
                }else{
                    ((TextView) findViewById(ViewIds.eO)).setText(StringIds.eq);
                }
            }else{
                ((TextView) findViewById(ViewIds.eO)).setText(StringIds.fq);
                stopBlconService();
            }

            // 星の評価ダイアログ表示
            aBool = (preferences.getBoolean("PrefReviewShowFlg", true));
            if ( aBool ) {
                text = findViewById(ViewIds.zO);
                text.setText(StringIds.Jq);
            } else {
                text = findViewById(ViewIds.zO);
                text.setText(StringIds.Kq);
            }
            // デモ機能 OneHealth
            aBool = (preferences.getBoolean("PrefDemoSmartOneHealthLoginCancel", false));
            if ( aBool ) {
                text = findViewById(ViewIds.wO);
                text.setText(StringIds.Mq);
            } else {
                text = findViewById(ViewIds.wO);
                text.setText(StringIds.Nq);
            }
            // OneHealth 接続先
            aBool = ( preferences.getBoolean( "PrefDemoSmartOneHealthServerSwitch", false ) );
            if ( aBool ) {
                text = findViewById(ViewIds.xO);
                text.setText(StringIds.Mq);
                // This row's layout is shown only while the server switch is on.
                oneHealthLayout.setVisibility( View.VISIBLE );
            } else {
                text = findViewById(ViewIds.xO);
                text.setText(StringIds.Nq);
                oneHealthLayout.setVisibility( View.GONE );
            }

            // お薬のアラーム時刻を表示
            text = findViewById(ViewIds.pP);
            text.setText( MedicineSetting.getAlarmTime( this ) + " " + getString( StringIds.mB ) );

            // 特別機能設定
            int nIndex = preferences.getInt( "PrefJikeiGraphMode", 2 );
            if (AppState.isWideLayout()){
                text = findViewById(ViewIds.vP);
                // Same length rule as the meal camera labels: at least 4 characters on wide
                // layouts and 6 otherwise. The default index is 2.
                text.setText(findArrayValue(ArrayIds.jikei_graph_entries, ArrayIds.jikei_graph_values, String.valueOf( nIndex ) ).substring(0, 4));
            }else{
                text = findViewById(ViewIds.vP);
                text.setText(findArrayValue(ArrayIds.jikei_graph_entries, ArrayIds.jikei_graph_values, String.valueOf( nIndex ) ).substring(0, 6));
            }

            specialLayout.setVisibility( View.VISIBLE );
            summaryLayout.setVisibility( View.VISIBLE );
            // In this mode the glucose sensor row is hidden and the walk widget label uses a
            // different text.
            if (ActivityChecker.isActive()) {
                glucoseSensorLayout.setVisibility(View.GONE);
                walkwidgetLabel.setText(StringIds.bq);
            }else {
                walkwidgetLabel.setText(StringIds.aq);
            }
            // Nl is shown only on wide layouts with a health link and hidden only when the layout
            // is neither phone nor tablet. In all other cases it keeps its current visibility, and
            // the displayMode 2 branch below can still hide it.
            if( AppState.isWideLayout() && AppVariantChecker.isEnabled()) {
                ((LinearLayout)findViewById(ViewIds.Nl)).setVisibility(View.VISIBLE);
            }else if(!AppState.isPhoneLayout() && !ConnectivityChecker.isTablet() ){
                ((LinearLayout)findViewById(ViewIds.Nl)).setVisibility(View.GONE);
            }
			hiddenLayout.setVisibility( View.GONE );
			visibleLayout.setVisibility( View.VISIBLE );

			// Mode 2 hides these rows and replaces the header text. Any other value only changes
			// the header once onboarding is done.
			if (displayMode == 2){
				((TextView)findViewById(ViewIds.JK)).setText(getText(StringIds.EA));

				((LinearLayout)findViewById(ViewIds.jm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.jn)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Bl)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.gn)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Nm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Sm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.tm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Tm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.bn)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Dm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Ll)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.sn)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Al)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Ml)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Nl)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Ol)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.xm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.um)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.mr)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.rn)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Im)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.pm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.in)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.Em)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.mm)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.lq)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.go)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.qq)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.an)).setVisibility(View.GONE);
				((LinearLayout)findViewById(ViewIds.nm)).setVisibility(View.GONE);

                ((LinearLayout)findViewById(ViewIds.xm)).setVisibility(View.GONE);
			}else{
				//初回起動フラグ
				if (AppState.isOnboardingDone(SettingMain.this)) {
					text = findViewById(ViewIds.JK);
					text.setText(getText(StringIds.fB));
				}
			}

            // スマートウォッチ機能設定
            wearEnabled = AppState.isWearEnabled( this );

            if (ConnectivityChecker.isConnected() ||PackageChecker.isTrustedBuild() ) {

                // Failures in this block are caught here, so they do not reach the outer catch
                // that closes the screen.
                try {
                    // Defaults to true, so with no stored value the three rows are disabled and
                    // CsiiDispKbn is forced to 0 and written to the database. The CSII label near
                    // the top was filled from the value loaded before this write.
                    if (preferences.getBoolean("PrefWeCheckDisplayMode", true)) {
                        ((TextView) findViewById(ViewIds.BO)).setText(getString(StringIds.Tq));

                        findViewById(ViewIds.Iq).setEnabled(false);
                        findViewById(ViewIds.rP).setEnabled(false);
                        findViewById(ViewIds.sP).setEnabled(false);
                        ((TextView) findViewById(ViewIds.rP)).setTextColor(Color.parseColor("#FF888888"));
                        ((TextView) findViewById(ViewIds.sP)).setTextColor(Color.parseColor("#FF888888"));
                        graphPanel.setCsiiDispKbn(0);
                        graphPanel.update(AppState.metaDb);

                    } else {
                        ((TextView) findViewById(ViewIds.BO)).setText(getString(StringIds.Uq));

                        findViewById(ViewIds.Iq).setEnabled(true);
                        findViewById(ViewIds.rP).setEnabled(true);
                        findViewById(ViewIds.sP).setEnabled(true);
                        ((TextView) findViewById(ViewIds.rP)).setTextColor(Color.parseColor("#000000"));
                        ((TextView) findViewById(ViewIds.sP)).setTextColor(Color.parseColor("#70777F"));
                    }
                }catch (Exception e){
                    e.getMessage();
                }

            }

            // This runs after the displayMode branch, so these four rows stay hidden in this mode
            // whatever that branch did.
            if(ActivityChecker.isActive()){
                ((LinearLayout)findViewById(ViewIds.Nm)).setVisibility(View.GONE);
                ((LinearLayout)findViewById(ViewIds.Ml)).setVisibility(View.GONE);
                ((LinearLayout)findViewById(ViewIds.Im)).setVisibility(View.GONE);
                ((LinearLayout)findViewById(ViewIds.Em)).setVisibility(View.GONE);
            }
		} catch( Exception ex ) {
			AppState.logError( "SettingMain updateSetting err. " + ex.getMessage() );
			finish();
		}
	}

	protected LinearLayout
	settingLayout,
	specialLayout
	;

	private LinearLayout
	libreOptionLayout,
	hiddenLayout,
	visibleLayout
	;

	/** タイトルアイコン */
	private ImageView
	mediwalkIcon
	;

	/**
	 * Holds the preference key of the last enabled integration, or "" when none is active.
	 */
	protected String currentMode;

	private boolean settingChanged;
	private LinearLayout footerPanel;

	protected class PreferenceSyncThread extends Thread {

		/***
		 * 体重計
		 * */
		private final int kindOne;
		/***
		 * 血圧
		 * */
		private final int kindTwo;
		/***
		 * 歩数計
		 * */
		private final int kindThree;
		/***
		 * 体温計
		 * */
		private final int kindFour;
		/***
		 * 血糖値
		 * */
		private final int kindFive;
		/***
		 * 送信する機器区分
		 * */
		private int deviceKind;

		/***
		 * 書き換え対象key
		 * */
		private String prefKey;
		/***
		 * 画面更新有無
		 * */
		private Boolean showOnFinish;

		public PreferenceSyncThread(final String key, final Boolean finish) {
			kindOne = 1;
			kindTwo = 2;
			kindThree = 3;
			kindFour = 4;
			kindFive = 5;
			deviceKind = 0;

			this.prefKey = key;
			this.showOnFinish = finish;

			// Keys not listed here leave deviceKind at 0, so DEVICE_KBN is sent as "0".
			switch (key) {
				case "PrefVitalBloodSugarAanddDisp": {
					deviceKind = kindFive;
					break;
				}
				case "PrefVitalBloodPressureAanddDisp":
				case "PrefVitalBloodPressureTanitaDisp": {
					deviceKind = kindTwo;
					break;
				}
				case "PrefVitalBodyTemperatureAanddDisp": {
					deviceKind = kindFour;
					break;
				}
				case "PrefActivityWalkmeterAanddDisp":
				case "PrefActivityWalkmeterTanitaDisp": {
					deviceKind = kindThree;
					break;
				}
				case "PrefVitalWeightAanddDisp":
				case "PrefVitalWeightTanitaDisp": {
					deviceKind = kindOne;
					break;
				}
			}
		}

		/***
		 * Run
		 * 各端末切り替え スレッド
		 * */
		public void run() {
			try {
				// Nothing is sent and the screen is not refreshed unless both the stored login ID
				// and the password are non-empty.
				if (!PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("prefeSMBGLoginID", "").equals("") && !PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("prefeSMBGLoginPassword", "").equals("")) {
					HttpPostSender sender = new HttpPostSender(true, AppConstants.healthMeterDelUrl);
					sender.addParam("USER_ID", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("prefeSMBGLoginID", ""));
					sender.addParam("USER_PW", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("prefeSMBGLoginPassword", ""));
					sender.addParam("DEVICE_INFO", AppState.getDeviceInfo());
					sender.addParam("APPLI_INFO", AppState.getOsVersionInfo());
					sender.addParam("SEND_TIME", AppState.currentTimestamp());
					sender.addParam("DEVICE_KBN", String.valueOf(deviceKind));

					// The display flag under prefKey is cleared only when the server accepts the
					// request. On failure it keeps its value, but the screen is still refreshed
					// below.
					if (sender.sendForCount(5000, 5000, 1)) {
						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt(prefKey, 0);
						// commit() writes synchronously, which is acceptable here because this
						// runs off the main thread.
						editor.commit();
					}
					// 画面更新はメインスレッドで行う
					Handler handler = new Handler(Looper.getMainLooper());
					class PostAction implements Runnable {
						public void run() {
							if (showOnFinish) updateSetting();
						}
					}
					handler.post(new PostAction());
				}
			} catch (Exception e) { e.getMessage(); }
		}
	}

	public class ConsentCheckRunnable implements Runnable {
		private int useKind;
		private int settingType;
		private boolean showAfterSync;

		public ConsentCheckRunnable(int nowKind, int nowSettingType, boolean nowshowAfterSync) {
			useKind = nowKind;
			settingType = nowSettingType;
			showAfterSync = nowshowAfterSync;
		}

		/***
		 * Run
		 * クラウドの利用同意を確認し、設定種別を反映する
		 * */
		public void run() {
			// If send() fails, resultCode stays 0 and is handled the same as a rejected check.
			int resultCode = 0;

			try {
				AppState.logError("cloud userconsent check start!!");
				HttpPostSender sender = null;
				AppState.urlPrefix = AppConstants.cloudPrefix;

				if (ConnectivityChecker.isConnected()) {
					sender = new HttpPostSender(true, AppConstants.urlScheme + AppConstants.checkIdPassUrl2);
				} else {
					sender = new HttpPostSender(true, AppConstants.urlScheme + AppState.urlPrefix + AppConstants.checkIdPassUrl2);
				}

				sender.addCommonParams();
				if (sender.send()) {
					resultCode = sender.getResultCode();
				}
				// A non-zero useKind only changes local state and sends nothing more. Message 0
				// means the check passed; message 1 means it failed and the stored type is reset
				// to 0.
				if (useKind != 0) {
					if (resultCode == 1) {
						// 値確認OKなので状態のみ変更する
						saveSettingType(settingType);
						resultHandler.sendEmptyMessage(0);
					} else {
						// 値確認NGなので無効にする
						currentMode = "";
						saveSettingType(0);
						resultHandler.sendEmptyMessage(1);
					}
				} else {
					// With useKind 0, message 0 is always sent, so the failure path in
					// resultHandler is never reached from this branch.
					if (resultCode == 1) {
						// 値確認OKなので状態を送信し、保存する

						if (ConnectivityChecker.isConnected()) {
							sender = new HttpPostSender(true, AppConstants.urlScheme + AppConstants.setActivitySettingUrl);
						} else {
							if(PackageChecker.isTrustedBuild()) {
								sender = new HttpPostSender(true, AppConstants.urlScheme + AppConstants.setActivitySettingUrl);
							} else {
								sender = new HttpPostSender(true, AppConstants.urlScheme + AppState.urlPrefix + AppConstants.setActivitySettingUrl);
							}
						}

						sender.addParam("USER_ID", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("prefeSMBGLoginID", ""));
						sender.addParam("USER_PW", PreferenceManager.getDefaultSharedPreferences(AppState.appContext).getString("prefeSMBGLoginPassword", ""));
						sender.addParam("SEND_TIME", AppState.currentTimestamp());
						sender.addParam("DEVICE_INFO", AppState.getDeviceInfo());
						sender.addParam("APPLI_INFO", AppState.getOsVersionInfo());
						sender.addParam("USE_KBN", String.valueOf(useKind));

						// When the check passes, the new type is stored only if the upload
						// succeeds.
						if (sender.sendForCount(5000, 5000, 1)) {
							int tempType = preferences.getInt("PrefActivitySettingType", 0);
							// Skips the write when the stored type already matches.
							if (tempType != settingType) {
								saveSettingType(settingType);
							}
						}
					} else {
						// When the check fails, the type is still stored locally without being
						// sent.
						int tempType = preferences.getInt("PrefActivitySettingType", 0);
						if (tempType != settingType) {
							saveSettingType(settingType);
						}
					}
					resultHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}

		/**
		 * The no-argument Handler binds to the Looper of the thread that constructs this runnable.
		 * That thread must have a Looper, and handleMessage runs on it.
		 */
		private android.os.Handler resultHandler = new android.os.Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Both outcomes reapply the walkmeter display choice. Success redraws through
				// updateSetting() only if showAfterSync is set; failure always redraws.
				if (msg.what == 0) {
					applyWalkmeterDisplayChoice();
					if (showAfterSync) {
						updateSetting();
					}
				} else {
					//NG
					applyWalkmeterDisplayChoice();
					updateSetting();
				}
			}
		};
	}

	/**
	 * Clears the i6HCR walkmeter pairing in the background while a modal progress dialog blocks
	 * the screen.
	 */
	public class WalkMeterResetTask extends AsyncTask<Void, Void, Void> {
		// プログレスダイアログのためのコンテキスト
		public Context context;
		// プログレスダイアログインスタンス
		public ProgressDialog progressDialog;

		// コンストラクタでコンテキストを受け取る
		public WalkMeterResetTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			// I6HRCのペアリングを解除しているときにプログレスダイアログを表示
			AppLog.log("ペアリング解除");

			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getString(StringIds.pairingReleaseMessage));
			progressDialog.setCancelable(false);// キャンセル不可
			progressDialog.setCanceledOnTouchOutside(false);//外部タッチで消えないようにする
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			SharedPreferences.Editor editor;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String pairingDevice = sp.getString("WalkMeterPairingDevice", "");

			// ペアリング解除(BluetoothLeService停止)
			if (pairingDevice.equals("i6HCR")) {

				// The service is stopped before its pairing data is erased.
				if (BluetoothServiceHelper.Companion.isBluetoothLeServiceRunning(context)) {
					AppLog.log("Try Stop BluetoothLeService");
					BluetoothServiceHelper.Companion.stopBluetoothLeService(context);
				}

				// ペアリング済みMACアドレスを廃棄
				editor = sp.edit();
				editor.putString("WalkMeterPairingDevice", "");
				editor.putString("WalkMeterMacAddress", "");
				editor.putString("WalkMeterName", "");
				editor.putString("WalkMeterMasterMacAddress", "");
				editor.putInt("PrefActivityWalkmeterI6HRCDisp", 0);
				// apply() writes asynchronously, so the values may not be on disk yet when
				// onPostExecute runs.
				editor.apply();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// ペアリング解除が完了したらプログレスダイアログを消す
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}
	/**
	 * 食事のカメラ撮影: asks for the camera permission (request code 100); when it is already
	 * held, the meal camera choice opens at once, else onRequestPermissionsResult opens it.
	 */
	private void requestMealCameraPermission() {
		pendingPermissionView = mealCameraLayout;
		int result = AppState.checkCameraPermission(SettingMain.this);
		if (result == 1 || result == 2) {
			updateMealCamera();
		}
	}

	/**
	 * 食事の画像登録: same permission path as requestMealCameraPermission, for the second meal
	 * camera mode.
	 */
	private void requestGalleryPermission() {
		pendingPermissionView = headerLayout;
		int result = AppState.checkCameraPermission(SettingMain.this);
		if (result == 1 || result == 2) {
			updateMealCamera2();
		}
	}

	/** ユーザデータ初期化: confirms, then resets the databases as the reset row does. */
	private void resetData() {
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(StringIds.reset_dialog_title))
				.setMessage(getResources().getString(StringIds.reset_dialog_message))
				.setPositiveButton(getResources().getString(StringIds.reset_dialog_positive), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						new DatabaseResetTask(SettingMain.this).startReset();
					}
				})
				.setNegativeButton(getResources().getString(StringIds.reset_dialog_negative), null)
				.show();
	}

	/** Tells that a measurement time change would turn every time slot off. */
	private void showMeasTimeError() {
		showMessageDialog(StringIds.measTimeErrorTitle, StringIds.measTimeErrorMessage);
	}

	/** Stores whether the glucose graph draws its upper and lower limit lines. */
	private void setBloodGraphLineEnabled(boolean enabled) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("PrefGluGraphLine", enabled);
		editor.commit();
	}
}
