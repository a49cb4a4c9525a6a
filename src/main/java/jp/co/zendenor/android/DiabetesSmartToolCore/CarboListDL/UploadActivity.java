/*
 * Sends every stored category and menu record from the local MenuDatabase to a server in one POST,
 * and reports the outcome. Button_Click calls startUpload, which shows a spinner the user cannot
 * cancel, hides the content layout, clears the log and starts uploadTask on a new thread. That
 * thread runs upload, which builds the DATA parameter, posts it, writes a status integer to the
 * default SharedPreferences and queues log lines through handler. run then posts a change to the
 * content layout's visibility and sends 1 or 0 to resultHandler, which dismisses the spinner and
 * shows the result dialog.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboListDL;

import app.http.HttpPostSender;

import app.meal.MenuDatabase;
import app.meal.MealSearchRecord;
import app.meal.SyncStatusRecord;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import FeatureGateOne.ConnectivityChecker;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class UploadActivity extends BaseActivity4
{
	/**************************************************************************************************
	 * Private Fields
	 **************************************************************************************************/
	private Context context;
	private Button actionButton;

	private LinearLayout contentLayout;
	private ProgressDialog progressDialog;
	private TextView logView;
	
	private String folder = "";

	/**
	 * Set to true on each failure path in upload.
	 */
	private boolean hasErrors = false;
	/**
	 * A newline-joined list built by appendError.
	 */
	private String errorMessages = "";

	private static SharedPreferences prefs;
	/**
	 * Bound to the main looper because it is created with the activity. appendMessage and run use
	 * it to change views from the worker thread.
	 */
	private final Handler handler = new Handler();

	/**************************************************************************************************
	 * アップロードスレッドタスク
	 **************************************************************************************************/
	private Runnable uploadTask = new Runnable()
	{

		/**********************************************************************************************
		 * Threadハンドラ
		 **********************************************************************************************/
		private Handler resultHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				progressDialog.dismiss();
				showResult(msg.what==1);
			}
		};
		
		/**********************************************************************************************
		 * マルチスレッド
		 **********************************************************************************************/
		public void run()
		{
			// The visibility post and the result message go to handlers on the same main looper,
			// so the layout change is applied before the dialog appears.
			if(upload() == true)
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						try
						{
							// On success the content layout is kept hidden; the failure branch
							// below makes it visible instead.
							contentLayout.setVisibility(View.GONE);
						}
						catch (Exception e)
						{
						}
					}
				});
				resultHandler.sendEmptyMessage(1);
			}
			else
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						try
						{
							contentLayout.setVisibility(View.VISIBLE);
						}
						catch (Exception e)
						{
						}
					}
				});
				resultHandler.sendEmptyMessage(0); // 失敗フラグ
			}
		}
	};

	/**************************************************************************************************
	 * ダイアログ表示
	 **************************************************************************************************/
	private void showResult(final boolean success)
	{
		// 結果ダイアログを表示
		try
		{
			// 結果表示用ウィンドウを作成
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			if(success)
			{
				alertDialog.setTitle(context.getResources().getString(StringIds.uploadSuccessTitle));
				alertDialog.setMessage(context.getResources().getString(StringIds.uploadSuccessMessage));
			}
			else
			{
				alertDialog.setTitle(context.getResources().getString(StringIds.uploadFailedTitle));
				alertDialog.setMessage(context.getResources().getString(StringIds.uploadFailedMessage));
			}
			alertDialog.setPositiveButton(StringIds.okButtonLabel, new AlertDialog.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Only a successful upload closes the screen. After a failure, OK just
					// dismisses the dialog and the user can press the button again.
					if(success)
					{
						UploadActivity.this.finish();
					}
				}
			});
			alertDialog.show();
		}
		catch(Exception e)
		{
			e.getMessage();
		}
	}

	/**
	 * アップロード
	 */
	private boolean upload()
	{
		try
		{
			folder = AppState.urlPrefix = AppConstants.cloudPrefix;
			HttpPostSender req;
			if(ConnectivityChecker.isEnabled())
			{
				req = new HttpPostSender(true, AppConstants.urlScheme + AppConstants.carboListUploadUrl);
			}
			else
			{
				req = new HttpPostSender(true, AppConstants.urlScheme + folder + AppConstants.carboListUploadUrl);
			}
			
			req.addCommonParams();
			MenuDatabase menuDatabase = new MenuDatabase(this);
			ArrayList<SyncStatusRecord> categoryList = new ArrayList<SyncStatusRecord>();
			ArrayList<MealSearchRecord> menuList = new ArrayList<MealSearchRecord>();
			// Categories are appended before menus, so the request carries all category records
			// first, in the order loadAllCategories returned them.
			menuDatabase.loadAllCategories(categoryList);
			menuDatabase.loadMenus(menuList, -1);
			StringBuilder data = new StringBuilder();
			for(int index = 0; index < categoryList.size(); index++)
			{
				data.append(categoryList.get(index).toRequestString());
			}
			for(int index = 0; index < menuList.size(); index++)
			{
				data.append(menuList.get(index).toRequestString());
			}
			// The last two characters of the joined records are dropped: a 30-character string is
			// sent as its first 28 characters, and an empty string is sent as it is. A length of
			// exactly one gives a negative end index, which throws and ends in the catch that
			// returns false.
			String result = data.length() > 0 ? data.substring(0, data.length() - 2) : data.toString();
			req.addParam("DATA", result);
			
			// sendForString reports only whether the transport succeeded; the server's own verdict
			// is read separately through getResultCode.
			boolean httpResult = req.sendForString();

			if(httpResult)
			{
				/********************************************************************************************
				 * HTTP同期データ処理が正常終了している場合
				 *******************************************************************************************/
				if(req.getResultCode() == 2)
				{
					appendMessage(StringIds.syncErrorHeader);
					appendMessage(StringIds.uploadResultErrorMessage);
					hasErrors = true;
					appendError(context.getResources().getString(StringIds.uploadResultErrorMessage));
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("prefeSMBGAuth", 1);
					editor.commit();
					return false;
				}
				else
				{
					// Any other result code counts as success and stores 2 under the same key;
					// commit writes synchronously, before the method returns true.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("prefeSMBGAuth", 2);
					editor.commit();
					return true;
				}
			}
			else
			{
				appendMessage(StringIds.syncErrorHeader);
				appendMessage(StringIds.uploadSendFailedMessage);
				hasErrors = true;
				appendError(context.getResources().getString(StringIds.uploadSendFailedMessage));
				return httpResult;
			}
		}
		catch (Exception e) {}
		return false; // エラー発生時
	}

	/**
	 * エラーメッセージを追加
	 */
	private void appendError(String message)
	{
		/* 過去のエラーメッセージがあるか */
		if(!errorMessages.equals(""))
		{
			// For example, after an empty start, then "A", then "B", the field holds "A" and then
			// "A\nB"; the first message gets no leading newline.
			errorMessages = errorMessages + "\n" + message;
		}
		else
		{
			errorMessages = message;
		}
	}


	/**
	 * プログレスダイアログ表示
	 */
	private void startUpload()
	{
		try
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(StringIds.uploadProgressMessage));
			progressDialog.setCancelable(false);

			progressDialog.show();
			// The layout is hidden here as well as at init, so a failure layout from an earlier
			// attempt is not shown during the new upload; the worker later shows or hides it.
			contentLayout.setVisibility(View.GONE);
			logView.setText("");
			new Thread(uploadTask).start();
		}
		catch (Exception e) {}
	}

	/**
	 * 状態表示イベント
	 */
	private void appendMessage(final int state)
	{
		// Called from the worker thread, so the text change is posted to the main looper. Each
		// call appends a newline and the string for the given resource id.
		handler.post(new Runnable()
		{
			public void run()
			{
				try
				{
					logView.setText(logView.getText()+"\n"+getText(state));
				}
				catch (Exception e) {}
			}
		});
	}
	
	/**************************************************************************************************
	 * Button Clickイベント
	 **************************************************************************************************/
	public void Button_Click(View v)
	{
		try
		{
			startUpload();
		}
		catch (Exception e)
		{

		}
	}

	/**************************************************************************************************
	 * Activityイベントメソッド
	 **************************************************************************************************/
	@Override
	protected void CreateInit()
	{
		super.CreateInit();
		try
		{
			context = this.getApplicationContext();

			// 項目ID絶対参照
			actionButton = (Button)findViewById(ViewIds.uploadButton);
			contentLayout = (LinearLayout) findViewById(ViewIds.contentLayout);
			logView = (TextView)findViewById(ViewIds.logText);

			// 共有情報オブジェクト作成
			prefs = PreferenceManager.getDefaultSharedPreferences(this);

			// The layout starts hidden on each resume; only a failed upload makes it visible.
			contentLayout.setVisibility(View.GONE);
		}
		catch(Exception e) {}
	}


	/**************************************************************************************************
	 * onCreate
	 **************************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must be set before onResume calls CreateInit, so that the view lookups find this
		// layout's views.
		setContentView(LayoutIds.upload);
	}
	
	/**************************************************************************************************
	 * onResume
	 **************************************************************************************************/
	@Override
	protected void onResume()
	{
		super.onResume();

		// ボトムバー処理
		AppState.currentScreenCode = 15;
		BottomNavBarUpdate(this);

		CreateInit();
	}
}
