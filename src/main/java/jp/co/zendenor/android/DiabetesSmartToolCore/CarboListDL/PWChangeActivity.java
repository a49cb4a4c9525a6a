/*
 * Lets the user set a new password for a data ID passed in the launching intent, and sends it to a
 * server. onResume runs CreateInit, which binds the views, reads DATA_ID and clears the password
 * field. The submit button calls Button_Click, which shows a spinner the user cannot cancel and
 * starts authTask on a new thread. That thread calls changePassword for the HTTP POST and reports
 * its boolean to resultHandler as message 1 or 0. resultHandler runs on the main thread, dismisses
 * the spinner and shows a result dialog whose OK button closes the screen.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboListDL;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.HttpPostSender;

import app.inputfilter.AlphanumericInputFilter;

import FeatureGateOne.ConnectivityChecker;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class PWChangeActivity extends BaseActivity4
{
	/**************************************************************************************************
	 * Private Fields
	 **************************************************************************************************/
	private Context context;
	private TextView infoView;
	private TextView dataIdView;
	private EditText passwordInput;
	private Button submitButton;
	private LinearLayout errorLayout;

	/**
	 * A new dialog is created for each submit in beginAuthentication, and only resultHandler
	 * dismisses it, so the spinner stays up until the worker thread reports back.
	 */
	private ProgressDialog progressDialog;
	private String oldPassword = "";
	private String dataId;
	/**
	 * Static, so every instance shares the preferences object that CreateInit loaded last.
	 */
	private static SharedPreferences prefs;
	/** 接続先フォルダ */
	private String folder = "";
	
	private boolean busy = false;
	private final Handler handler = new Handler();
	/********************************************************************************************
	 * 半角文字入力フィルタを作成する外部クラスオブジェクト
	 ********************************************************************************************/
	private InputFilter[] inputFilters = {new AlphanumericInputFilter()};
	
	/**************************************************************************************************
	 * 認証スレッドタスク
	 **************************************************************************************************/	
	private Runnable authTask = new Runnable()
	{
		
		/**********************************************************************************************
		 * Threadハンドラ
		 **********************************************************************************************/
		private Handler resultHandler = new Handler()
		{
			// This Handler is built while the activity object is constructed on the main thread,
			// so it is bound to the main looper. This method therefore runs there, even though run
			// sends the messages from the worker thread.
			public void handleMessage(Message msg)
			{
				progressDialog.dismiss();
				if(msg.what == 1)
				{
					showResult(true);
				}
				else
				{
					// On failure the error layout is shown before the dialog, and it stays visible
					// only until OK finishes the activity.
					errorLayout.setVisibility(View.VISIBLE);
					showResult(false);
				}
			}
		};

		/**********************************************************************************************
		 * マルチスレッド
		 **********************************************************************************************/
		public void run()
		{
			// changePassword blocks on the network and returns false on any exception, so each run
			// ends with exactly one message: 1 for success and 0 otherwise.
			if(changePassword()==true)
			{
				resultHandler.sendEmptyMessage(1);
			}
			else
			{
				resultHandler.sendEmptyMessage(0);
			}
		}
	};

	/**************************************************************************************************
	 * ダイアログ表示
	 **************************************************************************************************/
	private void showResult(boolean result)
	{
		// 結果ダイアログを表示
		try
		{
			// 結果表示用ウィンドウを作成
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			if(result)
			{
				alertDialog.setTitle(context.getResources().getString(StringIds.pwChangeSuccessTitle));
				alertDialog.setMessage(context.getResources().getString(StringIds.pwChangeSuccessMessage));
			}
			else
			{
				alertDialog.setTitle(context.getResources().getString(StringIds.pwChangeFailedTitle));
				alertDialog.setMessage(context.getResources().getString(StringIds.pwChangeFailedMessage));
			}
			alertDialog.setPositiveButton(StringIds.okButtonLabel, new AlertDialog.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// OK closes the screen after success and after failure alike, so a failed
					// change is not retried on this screen.
					PWChangeActivity.this.finish();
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
	 * プログレスダイアログ表示
	 */
	private void beginAuthentication()
	{
		try
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getResources().getString(StringIds.pwChangeProgressMessage));
			// The dialog cannot be cancelled, so the user cannot close it while the worker thread
			// is still running; handleMessage is the only place that dismisses it.
			progressDialog.setCancelable(false);

			progressDialog.show();

			new Thread(authTask).start();
		}
		catch (Exception e)
		{

		}
	}
	
	
	
	/**
	 * パスワード更新
	 */
	private boolean changePassword()
	{
		try
		{
			// The chained assignment also stores the folder in AppState.urlPrefix for other
			// screens.
			folder = AppState.urlPrefix = AppConstants.cloudPrefix;
			
			HttpPostSender req;
			// When ConnectivityChecker.isEnabled() is true, the URL leaves out the folder segment.
			// Otherwise it is urlScheme + folder + path.
			if(ConnectivityChecker.isEnabled())
			{
				req = new HttpPostSender(true, AppConstants.urlScheme + AppConstants.carboListUpdatePassUrl);
			}
			else
			{
				req = new HttpPostSender(true, AppConstants.urlScheme + folder + AppConstants.carboListUpdatePassUrl);
			}
			
			req.addCommonParams();
			// Both values come from this screen: dataId from the DATA_ID extra, and the password
			// as typed, limited by the input filter that CreateInit sets.
			req.addParam("DATA_ID", dataId);
			req.addParam("DATA_PW", passwordInput.getText().toString());
			// The boolean from send becomes the success flag that run turns into message 1 or 0.
			return req.send();
		}
		catch (Exception e)
		{
		}
		return false;
	}
	
	/**************************************************************************************************
	 * Button Clickイベント
	 **************************************************************************************************/
	public void Button_Click(View v)
	{
		try
		{
			beginAuthentication();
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
		try
		{
			super.CreateInit();
			// CreateInit runs on every onResume, so this replaces the activity context that
			// onResume just stored; showResult later reads its strings through this application
			// context.
			context = this.getApplicationContext();

			// 項目ID絶対参照
			infoView	= (TextView)findViewById(ViewIds.infoText);
			dataIdView	= (TextView)findViewById(ViewIds.dataIdText);
			passwordInput = (EditText)findViewById(ViewIds.passwordEdit);
			submitButton =	(Button)findViewById(ViewIds.submitButton);
			errorLayout = (LinearLayout) findViewById(ViewIds.errorLayout);

			// 半角文字列のみの入力フィルタ設定
			passwordInput.setFilters(inputFilters);

			// 共有情報オブジェクト作成
			prefs = PreferenceManager.getDefaultSharedPreferences(this);

			Bundle bundle = this.getIntent().getExtras();
			if(null != bundle) // 起動時に値がセットされていなければ終了
			{
				// DATA_ID取得
				dataId = bundle.getString("DATA_ID");
				
				// 表示
				dataIdView.setText(dataId);
			}
			else
			{
				// finish() only schedules the close, so the lines after this if/else still run on
				// the views bound above.
				finish();
			}

			// Because CreateInit repeats on each resume, returning to the screen always empties
			// the password and hides the error layout again.
			passwordInput.setText("");
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			errorLayout.setVisibility(View.GONE);
		}
		catch(Exception e)
		{

		}
	}


	/**************************************************************************************************
	 * onCreate
	 **************************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The content view has to be set here, before onResume calls CreateInit, or the
		// findViewById lookups there would return null.
		setContentView(LayoutIds.pwChange);
	}

	/**************************************************************************************************
	 * onResume
	 **************************************************************************************************/
	@Override
	protected void onResume()
	{
		super.onResume();
		context = this;

		// ボトムバー処理
		AppState.currentScreenCode = 15;
		BottomNavBarUpdate(this);

		CreateInit();
	}
}
