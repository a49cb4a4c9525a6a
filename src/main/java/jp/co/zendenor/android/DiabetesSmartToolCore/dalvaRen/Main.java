/*
 * A menu screen whose rows start other screens through Button_Click, after CreateInit has cached
 * the row layouts and the default SharedPreferences. Before a data-sending row launches its
 * screen, it must pass checkLoginCredentials, checkAuthSetting (for the two data sends only) and
 * checkOptimizeNeeded, in that order. Each check shows a dialog and stops the launch when it
 * fails. The cloud row instead opens CloudSettingActivity for a result, and openCloudSetting
 * records whether auto sync was on. When that result arrives once, checkDoukiState compares the
 * recorded state with the current one to announce enabling or disabling, then calls
 * BaseActivity.setDoukiFlg or cancels the alarm.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.db.MealRecord;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

import helpers.AppInitializer;

/**
 * ユーザーに設定してもらう項目（電子血糖手帳）
 */
public class Main extends BaseActivity4 {

	/**
	 * Snapshot of PrefDalvarenAutoDoukiFlg, taken in openCloudSetting.
	 */
	private boolean autoDoukiEnabled;

	private final int firstRequestCode = 1;
	/**
	 * A final int with a constant initializer is a compile-time constant, which lets it serve as a
	 * case label in onActivityResult.
	 */
	private final int cloudSettingRequestCode = 2;
	private LinearLayout cloudSettingLayout;
	private LinearLayout autoHelpLayout;
	private LinearLayout dtKikanSendLayout;
	private LinearLayout dtAllSendLayout;
	private LinearLayout commentSendLayout;
	private LinearLayout timezoneLayout;
	private LinearLayout idEntryLayout;
	private AlertDialog.Builder dialogBuilder;
	private BounceScrollView scrollView;
	private LinearLayout containerLayout;
	/**
	 * This static field is reassigned in CreateInit and checkDoukiState. Every check method reads
	 * it, so CreateInit must have run before any click.
	 */
	private static SharedPreferences prefs;
	//定期同期可能?
	private boolean doukiLinked;
	// 定期情報更新フラグ
	private boolean awaitingCloudSetting;

	/** ログイン設定のチェック */
	private boolean checkLoginCredentials() {
		try {
			// A missing or empty ID or password blocks the action with a login-required dialog.
			// Any exception thrown while checking falls through and returns true.
			if ((prefs.getString("prefeSMBGLoginID", "").length() == 0) ||
					(prefs.getString("prefeSMBGLoginPassword", "").length() == 0)) {
				dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle(getResources().getString(StringIds.loginRequiredTitle));
				dialogBuilder.setMessage(getResources().getString(StringIds.loginRequiredMessage));
				dialogBuilder.setPositiveButton("OK",
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						});
				dialogBuilder.show();
				return false;
			}
		} catch (Exception ex) {
		}
		return true;
	}

	/** 最適化設定と未送信データのチェック */
	private boolean checkOptimizeNeeded() {
		try {
			// The unsent-data check runs only when PrefKeyOptimize is not 1, and a missing key
			// reads as -1. Example: with PrefKeyOptimize at -1 and 3 unsynced records, the dialog
			// is shown and the method returns false.
			if (prefs.getInt("PrefKeyOptimize", -1) != 1) {
				MealRecord mealRecord = new MealRecord();
				if (mealRecord.countUnsyncedUnsent() > 0) {
					dialogBuilder = new AlertDialog.Builder(this);
					dialogBuilder.setTitle(getResources().getString(StringIds.optimizeRequiredTitle));
					dialogBuilder.setMessage(getResources().getString(StringIds.optimizeRequiredMessage));
					dialogBuilder.setPositiveButton("OK",
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {}
							});
					dialogBuilder.show();
					return false;
				}
			}
		} catch (Exception ex) {
		}
		return true;
	}

	/** クラウド設定画面を開く */
	private void openCloudSetting() {
		try {
			// Set before the launch so that onActivityResult handles the result only for a launch
			// made from here, and only once.
			awaitingCloudSetting = true;
			// Records the auto sync state before the settings screen opens. checkDoukiState
			// compares it with the state on return to tell a new enabling apart from one that was
			// already on.
			doukiLinked = AppState.isSmbgAutoSyncEnabled(this);
			autoDoukiEnabled = prefs.getBoolean("PrefDalvarenAutoDoukiFlg", false);
			startActivityForResult(new Intent(this, CloudSettingActivity.class),
					cloudSettingRequestCode);
		} catch (Exception ex) {
		}
	}

	/** 日時の自動設定が有効か */
	private boolean isAutoTimeOn() {
		// Reads the system automatic date and time setting; if the value is missing it defaults to
		// 0, which counts as off.
		return Settings.Global.getInt(this.getContentResolver(),
				android.provider.Settings.Global.AUTO_TIME, 0) > 0;
	}

	/** クラウド設定画面からの復帰処理 */
	private void checkDoukiState() {
		try {
			// Fetched again so that any values changed while the other screen was open are read
			// fresh.
			prefs = PreferenceManager.getDefaultSharedPreferences(this);

			// 認証設定
			if (!checkAuthSetting()) {
				return;
			}
			// There are three cases: sync off before and on now announces enabling; sync off now
			// cancels the alarm; sync on before and still on does nothing. Example: with
			// doukiLinked false, sync now enabled and PrefKeyOptimize at 1, the optimize warning
			// is skipped and the unsent count decides the dialog.
			if (!doukiLinked &&
					AppState.isSmbgAutoSyncEnabled(this)) {
				// 定期同期データ未同期チェック
				MealRecord mealRecord = new MealRecord();
				// Unsynced records without optimization: show a warning, clear
				// PrefDalvarenAutoDoukiFlg, and skip setDoukiFlg.
				if (prefs.getInt("PrefKeyOptimize", -1) != 1 &&
						mealRecord.countUnsyncedUnsent() > 0) {

					dialogBuilder = new AlertDialog.Builder(this);
					dialogBuilder.setTitle(getResources().getString(StringIds.optimizeRequiredTitle));
					dialogBuilder.setMessage(getResources().getString(StringIds.optimizeRequiredMessage));
					dialogBuilder.setPositiveButton("OK",
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {}
							});
					dialogBuilder.show();
					SharedPreferences.Editor ed = prefs.edit();
					ed.putBoolean("PrefDalvarenAutoDoukiFlg", false);
					ed.commit();
					return;
				}

				// ＃未送信データが5項目以上あるか？
				AlertDialog.Builder dialog;
				// Five or more recent unsent records bring up an offer to open DtAllSend; fewer
				// brings up the plain enabled notice.
				if(mealRecord.countRecentUnsent() >= 5) {
					dialog = new AlertDialog.Builder(this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(getString(StringIds.unsentDataTitle))
							.setMessage(getString(StringIds.unsentDataMessage))
							.setPositiveButton(getString(StringIds.sendAllButton),
									new AlertDialog.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {

											Intent intent = new Intent(Intent.ACTION_MAIN);
											// Started by class name within
											// AppConstants.packageName, in a new task, the same
											// way Button_Click starts its screens.
											intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.DtAllSend");
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										}
									})
							.setNegativeButton(getString(StringIds.cancelButton),
									new AlertDialog.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									});
				} else {

					// 自動同期開始のお知らせ
					String msg = getString(StringIds.autoSyncEnabledMessage);
					// When automatic date and time is off, a second paragraph is added to the
					// message after a blank line.
					if(!this.isAutoTimeOn())
						msg = msg + "\n\n" + getString(StringIds.autoTimeDisabledMessage);
					dialog = new AlertDialog.Builder(this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(getString(StringIds.autoSyncTitle))
							.setMessage(msg)
							.setPositiveButton(getString(StringIds.autoSyncOkButton),
									new AlertDialog.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									});
				}

				dialog.show();
				// show() does not wait for the user to answer, so the flag is set while the dialog
				// is still on screen.
				BaseActivity.setDoukiFlg(true);
			} else if (!AppState.isSmbgAutoSyncEnabled(this)) {
				// 解除を検知する
				AppState.cancelDoukiAlarm(this);
				// ダイアログ通知
				if (prefs.getBoolean("PrefDalvarenAutoDoukiFlg", false)) {
					// Sync counts as disabled whenever it is off on return, even if it was already
					// off. The notice appears only while PrefDalvarenAutoDoukiFlg is still true.
					new AlertDialog.Builder(this)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setTitle(getString(StringIds.autoSyncTitle))
							.setMessage(getString(StringIds.autoSyncDisabledMessage))
							.setPositiveButton(getString(StringIds.autoSyncOkButton),
									new AlertDialog.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {}
									})
							.show();
				}
			}
		} catch (Exception ex) {
			// Any exception on this path finishes the menu screen.
			this.finish();
		}
	}

	/**
	 * 認証設定
	 * @return true:OK false:NG
	 */
	private boolean checkAuthSetting(){
		try {
			// The check passes when prefeSMBGAuth is 2 or prefeSMBGAuthOldFlg is true; the
			// defaults, 0 and false, fail it. An exception while reading also passes, because the
			// catch falls through to true.
			if(prefs.getInt("prefeSMBGAuth", 0) == 2 ||
					prefs.getBoolean("prefeSMBGAuthOldFlg", false)) {
				// do nothing
			} else {
				dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle(getResources().getString(StringIds.authRequiredTitle));
				dialogBuilder.setMessage(getResources().getString(StringIds.authRequiredMessage));
				dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
				dialogBuilder.show();
				return false;
			}
		} catch (Exception ex) {
		}
		return true;
	}

	public void ButtonDalvarenSite_Click(View v) {
		try {
			// If no activity handles the URI, the catch shows the error.
			Uri uri = Uri.parse(AppConstants.entryUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception ex) {
			Toast.makeText(this, ex.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * ボタンのクリック
	 * @param v Viewオブジェクト
	 */
	public void Button_Click(View v)
	{
		try{
            // A single intent is filled in by whichever row matches. The timezone, ID entry and
            // auto help rows need no checks and only set the class name. A failed check returns
            // before startActivity, so nothing is launched.
            Intent intent = new Intent(Intent.ACTION_MAIN);

			if (v == commentSendLayout) {
				// ログイン設定のチェック
				if (!checkLoginCredentials()) return;
				// 最適化設定と未送信データのチェック
				if (!checkOptimizeNeeded()) return;
				intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.CommentSend");
			}

			if (v == dtAllSendLayout) {

				// ログイン設定のチェック
				if (!checkLoginCredentials()) return;

				// 認証設定
				if(!checkAuthSetting()){
					return;
				}

				// 最適化設定と未送信データのチェック
				if (!checkOptimizeNeeded()) return;

				intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.DtAllSend");
			}

			if (v == dtKikanSendLayout) {

				// ログイン設定のチェック
				if (!checkLoginCredentials()) return;

				// 認証設定
				if(!checkAuthSetting()){
					return;
				}

				// 最適化設定と未送信データのチェック
				if (!checkOptimizeNeeded()) return;

				intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.DtKikanSend");
			}

			if (v == timezoneLayout) {
				intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.TimezoneInput2");
			}

			if (v == idEntryLayout) {
				intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.IDEntry");
			}

			// Returns early because openCloudSetting already starts its own activity for a result,
			// and the shared intent below has no target set for this row.
			if (v == cloudSettingLayout) {
				// クラウド設定画面を開く
				openCloudSetting();
				return;
			}

			if (v == autoHelpLayout) {
				intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen.DtAutoHelp");
			}

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		catch(Exception ex) {
		}
	}
	
	/**
	 * 初期化処理<br>
	 * 
	 */
	@Override
	protected void CreateInit() {
	    super.CreateInit();
		try {
			dtAllSendLayout = (LinearLayout) findViewById(ViewIds.dtAllSendLayout);
			dtKikanSendLayout = (LinearLayout) findViewById(ViewIds.dtKikanSendLayout);
			commentSendLayout = (LinearLayout) findViewById(ViewIds.commentSendLayout);
			timezoneLayout = (LinearLayout) findViewById(ViewIds.timezoneLayout);
			idEntryLayout = (LinearLayout) findViewById(ViewIds.idEntryLayout);
			cloudSettingLayout = (LinearLayout) findViewById(ViewIds.cloudSettingLayout);
			autoHelpLayout = (LinearLayout) findViewById(ViewIds.autoHelpLayout);

			prefs = PreferenceManager.getDefaultSharedPreferences(this);

			// Shows the login-required dialog on entry when credentials are missing. Its return
			// value is ignored, so the menu still opens.
			checkLoginCredentials();
		} catch(Exception ex) {
			finish();
		}
	}

	/**
	 * アクティビティ リザルト
	 * @param requestCode リクエストコード
	 * @param resultCode リザルトコード
	 * @param intent intent
	 * @see Activity#startActivityForResult(Intent, int)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			switch (requestCode) {
				// resultCode is not examined, so leaving the cloud settings screen by back or by
				// any other route runs the check.
				case cloudSettingRequestCode:
					// クラウド設定画面からの復帰処理
					if (awaitingCloudSetting) {
						// Cleared before checkDoukiState runs, so a second delivery does not run
						// the check twice.
						awaitingCloudSetting = false;
						checkDoukiState();
					}
					break;

				default:
					super.onActivityResult(requestCode, resultCode, intent);
			}
		} catch(Exception ex) {
		}
	}
	
	/**
	 * OnCreateメソッド
	 * @see Activity#onCreate(Bundle)
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            AppInitializer.initialize(this);

            // From API 9 (GINGERBREAD) the web layout is used. Only then are containerLayout and
            // scrollView found, so otherwise they stay null.
            if(AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)){
                setContentView(LayoutIds.mainWeb);
                containerLayout = (LinearLayout)findViewById(ViewIds.rootLayout);
                scrollView = (BounceScrollView)findViewById(ViewIds.scrollView);
            }
            else{
                setContentView(LayoutIds.main);
            }
			// Every flag starts false, so results are ignored until openCloudSetting sets
			// awaitingCloudSetting.
			doukiLinked = false;
			autoDoukiEnabled = false;
			awaitingCloudSetting = false;
            CreateInit();
        } catch(Exception ex) {
            this.finish();
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// AppState.currentNavItem設定
		AppState.currentScreenCode = 15;
		// ボトムナビゲーションバーの更新
		BottomNavBarUpdate(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		try{
			if(AppState.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)){
				// Uses the same version check as onCreate, so scrollView is used only when it was
				// looked up; the catch absorbs any failure.
				scrollView.setScrollEnabled(true);
				scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
			}
		}
		catch(Exception ex){
		}
	}
}
