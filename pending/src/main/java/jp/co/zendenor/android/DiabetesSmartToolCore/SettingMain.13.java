package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.ble2.BluetoothServiceHelper;
import FeatureGateOne.ConnectivityChecker;
import app.http.HttpPostSender;
import app.integrity.PackageChecker;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import logging.AppLog;

public class SettingMain extends BaseActivity4 {

	protected static SharedPreferences preferences;
	protected AlertDialog.Builder dialogBuilder;
	protected LinearLayout glucoseSensorLayout;
	protected LinearLayout glucoseLayout;
	protected LinearLayout activityPanel;
	protected LinearLayout libreBackgroundLayout;
	protected LinearLayout reviewLayout;
	protected LinearLayout cloudPanel;
	protected LinearLayout bodyTempPanel;

	protected String currentMode;
	protected LinearLayout rootLayout;
	private TextView statusText;
	private final int initialMode;
	private final int dialogTitleResId;
	private Boolean notifyOnSync;

	private boolean fitnessSyncFlag;

	private LinearLayout headerPanel;
	private LinearLayout footerPanel;
	private LinearLayout loginPanel;
	private LinearLayout pairingPanel;
	private LinearLayout dialogPanel;
	private LinearLayout alarmPanel;
	private LinearLayout unitPanel;
	private LinearLayout sharePanel;
	private boolean hiddenSettingsUnlocked;
	private int selectedType;
	private String[] choiceLabels;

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
				AppState.userAgentCache = AppConstants.userAgent;

				if (ConnectivityChecker.isConnected()) {
					sender = new HttpPostSender(true, AppConstants.osVersion + AppConstants.checkIdPassUrl2);
				} else {
					sender = new HttpPostSender(true, AppConstants.osVersion + AppState.userAgentCache + AppConstants.checkIdPassUrl2);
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
							sender = new HttpPostSender(true, AppConstants.osVersion + AppConstants.setActivitySettingUrl);
						} else {
							if(PackageChecker.isTrustedBuild()) {
								sender = new HttpPostSender(true, AppConstants.osVersion + AppConstants.setActivitySettingUrl);
							} else {
								sender = new HttpPostSender(true, AppConstants.osVersion + AppState.userAgentCache + AppConstants.setActivitySettingUrl);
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
				// Both outcomes reapply the walkmeter display choice. Only success may redraw
				// through updateSetting(), and only if showAfterSync is set.
				if (msg.what == 0) {
					applyWalkmeterDisplayChoice();
					if (showAfterSync) {
						updateSetting();
					}
				} else {
					//NG
					applyWalkmeterDisplayChoice();
					refreshPanels();
				}
			}
		};
	}

	public enum UrlMode {
		URL_MODE_HID_1830,
		URL_MODE_HID_7510,
		URL_MODE_NFC,
		URL_MODE_BLE_1830,
		URL_MODE_BLE_7510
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
			progressDialog.setMessage(getString(StringResources.pairingReleaseMessage));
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

}
