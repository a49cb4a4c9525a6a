/*
 * Keeps the last sync time and the last sync error, as a message and a time, in the default shared
 * preferences, and turns numeric sync error codes into display text. A code is taken from the
 * number in parentheses by parseErrorCode and sorted into one of four message kinds by
 * classifyErrorCode. getErrorMessage or getErrorText then renders it from string resources. The
 * error save methods write PrefDoukiErrMsg and PrefDoukiErrTime together and commit synchronously,
 * while isSyncStale reads the PrefDoukiTime value that saveSyncTime writes. Methods that touch
 * preferences or resources need AppState.appContext to be set.
 */
package app.dalvaren.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.clock.SerialUtil;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class SyncStatusStore {

	/**
	 * Returns true only when a saved sync time exists and lies at least 72 whole hours before now;
	 * a missing or empty time, an unparsable string or any exception gives false.
	 */
	public static boolean isSyncStale() {
		try {
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(AppState.appContext);

			SharedPreferences.Editor editor = sharedPrefs.edit();

			String sDoukiTime = sharedPrefs.getString("PrefDoukiTime",
					"");
			if (sDoukiTime.equals("") == false) {

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				Date dbdateTime;
				Date nowdateTime;

				dbdateTime = dateFormat.parse(sDoukiTime);
				nowdateTime = dateFormat.parse(SerialUtil.currentDateTime());

				// 差分が72時間以上の場合
				long lsub = nowdateTime.getTime() - dbdateTime.getTime();
				// Integer division truncates to whole hours: 71 h 59 min gives 71 and stays fresh,
				// 72 h 0 min gives 72 and is stale; a saved time in the future gives a negative
				// difference and false.
				if(lsub / (60*60*1000) >= 72){
					return true;
				}
			}

		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * The listed codes match kind 2 of classifyErrorCode, -999 gives the default text and 25 gives
	 * an empty string; any other code gets the prefix plus the code and a closing parenthesis, so
	 * 7 becomes prefix + "7)".
	 */
	public static String getErrorText(int code) {
		switch (code) {
		case (-999):
			return AppState.appContext.getResources().getString(StringIds.sync_err_default);

		case (2):
			return AppState.appContext.getResources().getString(StringIds.sync_err_code_2);

		case (51):
			return AppState.appContext.getResources().getString(StringIds.sync_err_code_51);

		case (29):
			return AppState.appContext.getResources().getString(StringIds.sync_err_code_29);

		case (43):
			return AppState.appContext.getResources().getString(StringIds.sync_err_code_43);

		case (21):
			return AppState.appContext.getResources().getString(StringIds.sync_err_code_21);

		case (27):
			return AppState.appContext.getResources().getString(StringIds.sync_err_code_27);

		case (25):
			return "";

		default:
			return AppState.appContext.getResources().getString(StringIds.sync_err_code_prefix) + code
					+ ")";
		}
	}

	/**
	 * Both error keys are overwritten with empty strings rather than removed, so readers get "" in
	 * either case.
	 */
	public static void clearErrorPrefs() {
		try {
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(AppState.appContext);

			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("PrefDoukiErrTime", "");
			editor.putString("PrefDoukiErrMsg", "");
			editor.commit();

		} catch (Exception e) {
			e.getMessage();
		}
	}

	public static void clearSyncTime() {
		try {
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(AppState.appContext);

			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("PrefDoukiTime", "");
			editor.commit();

		} catch (Exception e) {
			e.getMessage();
		}
	}

	public static void saveSyncTime() {
		try {
			AppState.logError("SaveCloudStartTime KEY_PREF_CLOUD_TIME:"
					+ SerialUtil.currentDateTime());

			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(AppState.appContext);

			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("PrefDoukiTime",
					SerialUtil.currentDateTime());
			editor.commit();

		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * The message comes from getErrorMessage and is stored with the current time. When the message
	 * is empty, only codes 25 and 42 go on and store an empty message over the previous one; any
	 * other code with an empty message returns without writing.
	 */
	public static void saveError(String err) {
		try {
			String errorMsg = getErrorMessage(err);

			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(AppState.appContext);

			SharedPreferences.Editor editor = sharedPrefs.edit();

			if (errorMsg.equals("")) {
				if (parseErrorCode(err) != 25
						&& parseErrorCode(err) != 42) {
					return;
				}
				editor.putString("PrefDoukiErrMsg",
						errorMsg);
			}

			String errTime = SerialUtil.currentDateTime();
			// Drops the last three characters of the current time, which under the yyyy/MM/dd
			// HH:mm:ss pattern that isSyncStale parses this value with removes ":ss".
			editor.putString("PrefDoukiErrTime",
					errTime.substring(0, errTime.length() - 3));
			editor.putString("PrefDoukiErrMsg", errorMsg);
			editor.commit();

		} catch (Exception e) {
			e.getMessage();
		}
	}

	public static void saveErrorWithTime(String err, String time) {
		try {
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(AppState.appContext);

			SharedPreferences.Editor editor = sharedPrefs.edit();

			String t = time;
			// An empty time is stored as the "- - -" placeholder, the same one saveErrorMessage
			// uses when isTime is false.
			if (t.equals(""))
				t = "- - -";

			editor.putString("PrefDoukiErrTime", t);
			editor.putString("PrefDoukiErrMsg", err);
			editor.commit();

		} catch (Exception e) {
			e.getMessage();
		}
	}

	public static void saveErrorMessage(String err, boolean isTime) {
		try {
			SharedPreferences sharedPrefs = PreferenceManager
					.getDefaultSharedPreferences(AppState.appContext);

			SharedPreferences.Editor editor = sharedPrefs.edit();
			
			String t = "- - -";
			if(isTime){
				String time = SerialUtil.currentDateTime();
				t = time.substring(0, time.length() - 3);
			}
			
			editor.putString("PrefDoukiErrTime", t);
			editor.putString("PrefDoukiErrMsg", err);
			editor.commit();

		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * For example, "(29)" parses to 29, classifies as kind 2 and goes to getErrorText, while a
	 * string with no number in parentheses becomes -999, kind 3, the default message.
	 */
	public static String getErrorMessage(String err) {

		int err_cd = parseErrorCode(err);

		switch (classifyErrorCode(err_cd)) {
		case 1: // メッセージ + 括弧付きエラーコード
			return AppState.appContext.getResources().getString(StringIds.sync_err_code_prefix) + err_cd
					+ ")";

		case 2:
			return getErrorText(err_cd);

		case 3:
			return AppState.appContext.getResources().getString(StringIds.sync_err_default);

		case 0:
			return "";

		default:
			return getErrorText(err_cd);
		}
	}

	/**
	 * Reads the number between the first "(" and the first ")", so "failed(51)" gives start 7, end
	 * 9 and 51. A missing parenthesis, non-numeric content, ")" before "(" or a null string all
	 * end as -999.
	 */
	public static int parseErrorCode(String err) {
		try {
			int start = err.indexOf("(") + 1;
			int end = err.indexOf(")");

			if (start > 0 && end > 0) {

				return Integer.parseInt(err.substring(start, end));

			} else {
				return -999;
			}

		} catch (Exception e) {
			e.getMessage();

			return -999;
		}
	}

	/**
	 * Returns "" when no sync time has been saved, or after clearSyncTime.
	 */
	public static String getSyncTime() {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(AppState.appContext);

		sharedPrefs.edit();
		return sharedPrefs.getString("PrefDoukiTime", "");
	}

	// 0: no message, 1: message with code, 2: message for the code, 3: default message
	public static int classifyErrorCode(int err_cd){
		
		// Any code not listed, including -999 from parseErrorCode, falls through to kind 3.
		switch (err_cd) {
		
		case 1:
		case 3:
		case 4:
		case 5:
		case 8:
		case 18:
		case 19:
		case 22:
		case 26:
		case 30:
		case 34:
		case 35:
			return 1;
		
		case 2:
		case 21:
		case 27:
		case 29:
		case 43:
		case 51:
			return 2;

		case 25:
		case 42:
			return 0;
		
		default:
			return 3;
		}
	}
}
