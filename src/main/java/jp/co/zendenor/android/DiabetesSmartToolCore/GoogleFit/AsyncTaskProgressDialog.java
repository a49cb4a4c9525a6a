/*
 * Runs a one-off Google Fit history read for a chosen fetch mode as an AsyncTask, with a
 * ProgressDialog prepared in onPreExecute. doInBackground checks through ComFunc that sync may
 * start, builds the read request from m_mode and starts the asynchronous read. The success
 * listener passes the response to ComFunc.GetData, stores the last data time and dismisses the
 * dialog. A thread started alongside the read posts to a Handler after five seconds, which also
 * dismisses it, so the dialog closes on success or on timeout, whichever comes first. The returned
 * string only tells whether the read could be started, not whether data arrived.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

/**
 * GoogleFitデータ取得処理クラス
 */
public class AsyncTaskProgressDialog extends android.os.AsyncTask<Void, Void, String> {
	/**
	 * These stay null or 0 when the constructor gets null or 0, and later code reads m_Context and
	 * m_Activity without checks, so callers must pass real values.
	 */
	private Activity m_Activity = null;
	private Context m_Context = null;
	private int m_mode = 0;
	//処理されたかどうかのフラグ
	private boolean EndFlg = false;
	//ProgressDialogクラスのインスタンス
	public ProgressDialog m_ProgressDialog;

	/**
	 * Built in doInBackground from m_mode and null until then.
	 */
	DataReadRequest m_DataReadRequest = null;
	/**
	 * The first constructor looks this up once at construction, so a sign-in made later is not
	 * seen by that instance; the second keeps the given account and leaves this null if null is
	 * passed.
	 */
	GoogleSignInAccount m_GoogleSignInAccount = null;


	/**
	 * コンストラクタ
	 * @param activity
	 * @param context
	 * @param mode 取得モード
	 */
	public AsyncTaskProgressDialog(Activity activity, Context context, int mode){
		if(activity != null) {
			m_Activity = activity;
		}
		if(context != null) {
			m_Context = context;
		}
		if(mode != 0) {
			m_mode = mode;
		}

		m_GoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
		m_DataReadRequest = null;

		EndFlg = false;

	}

	/**
	 *  コンストラクタ
	 * @param activity
	 * @param context
	 * @param signInAccount
	 * @param mode 取得モード
	 */
	public AsyncTaskProgressDialog(Activity activity
			, Context context
			, GoogleSignInAccount signInAccount
			, int mode){
		if(activity != null) {
			m_Activity = activity;
		}
		if(context != null) {
			m_Context = context;
		}
		if(mode != 0) {
			m_mode = mode;
		}
		if(signInAccount != null) {
			m_GoogleSignInAccount = signInAccount;
		}

		m_DataReadRequest = null;

		EndFlg = false;

	}

	/**
	 * Builds and shows an alert from m_Context whose OK button only closes it; showing a dialog
	 * has to happen on the UI thread.
	 */
	private void ErrMessageDialog(String errMsg){
		AlertDialog.Builder builder = new AlertDialog.Builder(m_Context);
		builder.setTitle(m_Context.getString(StringIds.errorTitle));
		builder.setMessage(errMsg);
		DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		builder.setPositiveButton("OK", yesListener);
		AlertDialog dialog = builder.create();
		dialog.show();
	}



	@Override
	protected String doInBackground(Void... params) {
		// An empty string means the read was started; a non-empty value is the localized error
		// text.
		String ErrMsg = "";

		try {

			// Returns before any request is built when ComFunc reports that sync may not start.
			if(!ComFunc.CheckGoogleFitSyncStart(m_Context)){
				return (ErrMsg = m_Context.getResources().getString(StringIds.googleFitErrorMessage));
			}

			m_DataReadRequest = ComFunc.CreateHistoryData(m_mode);
			if(m_DataReadRequest == null){
				return (ErrMsg = m_Context.getResources().getString(StringIds.googleFitErrorMessage));
			}

			// Only starts the read; the data arrives later in the success listener, after this
			// method has already returned.
			readHistoryData(m_DataReadRequest);

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception while checking, building or starting the read becomes the same generic
			// error message.
			ErrMsg = m_Context.getResources().getString(StringIds.googleFitErrorMessage);
		}
		return ErrMsg;
	}


	@Override
	protected void onCancelled() {
		super.onCancelled();

		// Closes the dialog only if it is showing, and marks the run as not finished.
		if ((m_ProgressDialog != null) && (m_ProgressDialog.isShowing() == true)) {
			//-処理が途中終了した
			EndFlg = false;
			m_ProgressDialog.dismiss();
		}

	}

	/**
	 * The error string from doInBackground is not used here; closing the dialog is left to the
	 * success listener and the timer.
	 */
	@Override
	protected void onPostExecute(String msg) {
		// タスク終了時に呼ばれるメソッド
	}

	/**
	 * Runs on the UI thread before doInBackground, which is why the dialog is created here; it
	 * needs a non-null m_Activity.
	 */
	@Override
	protected void onPreExecute() {
		//doInBackground()の処理が開始する前に呼ばれる
		//ProgressDialogの準備...
		m_ProgressDialog = new ProgressDialog( m_Activity );

		//ProgressDialogの設定
		String message = m_Context.getResources().getString(StringIds.loadingMessage);
		m_ProgressDialog.setMessage(message);
	}

	/**
	 * Called from readHistoryData just before the read is issued, so the five-second countdown
	 * runs in parallel with the request.
	 */
	private void CountTime(){
		new Thread(new TimeCount()).start();

	}

	/**
	 * Does nothing when there is no dialog or it is already closed, so both the timer and the
	 * success listener can call it in either order.
	 */
	public void dismiss() {
		if ((m_ProgressDialog != null) && (m_ProgressDialog.isShowing() == true)) {
			m_ProgressDialog.dismiss();
		}
	}

	/**
	 * タイマーハンドラー
	 */
	private Handler handler = new Handler() {
		//受信イベント...
		//「HandlerクラスのsendEmptyMessage()」が実行されると呼ばれる
		@Override
		public void handleMessage(Message msg) {
			//ダイアログの消去
			dismiss();
		}
	};

	/**
	 * タイマー処理
	 */
	private class TimeCount implements Runnable {
		//Threadが開始されると呼ばれる
		@Override
		public void run() {
			//5秒待つ...
			try {
				// Waits 5 × 1000 = 5000 ms; if the sleep is interrupted the exception is swallowed
				// and the message is sent early.
				Thread.sleep(5 * 1000);
			} catch (Exception e) {
				e.getMessage();
			}

			//HandlerのhandleMessage()を実行する
			handler.sendEmptyMessage(0);
		}
	}






	/**
	 * Returns the task with listeners attached; doInBackground ignores this return value.
	 */
	private Task<DataReadResponse> readHistoryData(DataReadRequest readRequest) {
		// タイムアウト時間をセット
		CountTime();

		return Fitness.getHistoryClient(m_Context, m_GoogleSignInAccount)
				.readData(readRequest)
				.addOnSuccessListener(new OnSuccessListener<DataReadResponse>() {
					@Override
					public void onSuccess(DataReadResponse dataReadResponse) {
						// Googleから値が返ってきた場合
						// Google Fit からデータを取得
						ComFunc.GetData(dataReadResponse, m_mode);
						// Set only after a successful read; onCancelled sets it back to false.
						EndFlg = true;

						//終了日時の保存
						ComFunc.SaveGoogleFitPrefLastDataTime();

						// Closes the dialog as soon as the data is stored, without waiting for the
						// five-second timer.
						dismiss();
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						// 失敗時は何もしない
					}
				});
	}



}
