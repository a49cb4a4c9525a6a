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
import panel.GraphPanel;
import panel.SettingPanel;
import site.SiteConfig;
import tools.SettingUtil;

/**
 * Settings screen whose choice dialogs save the picked value, then call updateSetting to rebuild
 * the displayed rows.
 */
public class SettingMain extends BaseActivity4 {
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
	protected String settingText;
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
	private SettingPanel settingPanel;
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
	private GraphPanel graphPanel;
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
	private SettingUtil settingUtil = new SettingUtil();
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
				// The host depends on SiteConfig.useAlternateSite(); in the other case
				// AppUtils.siteHostPrefix is put in front of the host name.
				Uri uri = Uri.parse(SiteConfig.useAlternateSite()
						? "https://support-a.example/support/android/hid/list.aspx"
						: "https://" + AppState.userAgentCache + "support-b.example/support/android/hid/list.aspx");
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
			if (isServiceAlive("jp.co.zendenor.android.DiabetesSmartToolCore.blcon.BluetoothSPP") == false) {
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
			if (isServiceAlive("jp.co.zendenor.android.DiabetesSmartToolCore.blcon.BluetoothSPP") == true) {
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
										// preferences, and the panel is redrawn from
										// AppUtils.database before the screen is rebuilt.
										graphPanel.setReminderDispKbn(result);
										graphPanel.update(AppState.mainDb);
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
				// setupMealCamera.
				int cameraMode = preferences.getInt(
						"PrefMealCameraMode2", 1);
				// 有効モード
				if (cameraMode == 2) {
					flgMealCamera = true;
					setupMealCamera();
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

}
