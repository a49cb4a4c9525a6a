/*
 * Requests an account reminder for one e-mail address. The form checks that the field is non-empty
 * and that a network is active, then shows a spinner and posts the address on a background thread.
 * The worker stores its outcome in resultCode and response, then signals resultHandler on the UI
 * thread. The handler dismisses the spinner and opens the completion screen on success or shows an
 * error. A result of 9 from the completion screen is passed on to this screen's caller.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.dalvaRen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.UrlConfig;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Reminder extends BaseActivity4 implements OnDismissListener {

	private OnClickListener submitListener = new OnClickListener() {
		public void onClick(View v) {
			onSubmitClick(v);
		}
	};

	private OnClickListener cancelListener = new OnClickListener() {
		public void onClick(View v) {
			onCancelClick(v);
		}
	};

	private OnClickListener hideKeyboardListener = new OnClickListener() {
		public void onClick(View v) {
			hideKeyboard(v);
		}
	};

	private TextView mailField;

	/**
	 * The worker thread writes these fields and resultHandler reads them after its message; codes
	 * are 0 success, 1 encoding failed, 2 setup failed, 3 send or reply failed, 4 server text
	 * without the success prefix.
	 */
	private String response = "";
	private String mail = "";
	private String loginId = "";
	private String loginPassword = "";
	private int resultCode = 0;

	/**
	 * Built on the UI thread with the activity, so handleMessage runs there and can touch dialogs.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (resultCode == 0) {

				proceedToEnd();
			} else {
				showErrorDialog();
			}
		}
	};

	/**
	 * Request code 1 is the one onActivityResult checks for.
	 */
	private void proceedToEnd() {
		Intent intent = new Intent(this, ReminderEnd.class);
		startActivityForResult(intent, 1); // 9番で帰ってくる
	}

	private void onCancelClick(View v) {
		finish();
	}

	private ProgressDialog progressDialog;

	/**
	 * The only check is that the trimmed address is non-empty; no format check is made before
	 * sending.
	 */
	private void onSubmitClick(View v) {
		String errmsg = "";
		boolean blnGood = true;

		String email = mailField.getText().toString().trim();
		if (email.length() == 0) {
			blnGood = false;
			errmsg = getString(StringIds.mail_empty);
		}

		if (blnGood == true) {
			/* 送信処理 */
			if (blnGood != true)
				return;

			ConnectivityManager cm = (ConnectivityManager) AppState.appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// A null active network counts as offline, and the user gets an alert instead of a
			// request.
			NetworkInfo nw = cm.getActiveNetworkInfo();
			if (nw != null) {
				// mail must be set before the thread starts because the worker reads it; the
				// spinner shown here is dismissed by resultHandler.
				this.mail = email;
				showDialog(1);
				new Thread(new ReminderTask()).start();
			} else {
				new AlertDialog.Builder(this).setTitle(StringIds.network_error_title)
						.setMessage(getString(StringIds.network_unavailable))
						.setPositiveButton(StringIds.ok, null).show();
			}

		} else {
			new AlertDialog.Builder(this).setTitle(StringIds.input_error_title)
					.setMessage(errmsg)
					.setPositiveButton(StringIds.ok, null).show();
		}

	}

	/**
	 * A null focus makes the call throw; the exception is ignored, and the input mode is left
	 * unchanged.
	 */
	private void hideKeyboard(View v) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {

		}
	}

	/**
	 * For code 4 the decoded server reply becomes the message itself; an unknown code shows an
	 * empty message.
	 */
	private void showErrorDialog() {

		String errMess = "";
		if (resultCode == 1) { // post失敗
			errMess = getString(StringIds.post_failed);
		} else if (resultCode == 2) { // post作成失敗
			errMess = getString(StringIds.reminder_failed);
		} else if (resultCode == 3) { // sendとレスポンス失敗
			errMess = getString(StringIds.response_failed);
		} else if (resultCode == 4) { // 内容ダメ
			errMess = response;
		}
		new AlertDialog.Builder(this).setTitle(StringIds.reminder_error_title)
				.setMessage(errMess)
				.setPositiveButton(StringIds.ok, null).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.reminder);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		CreateInit();
	}

	@Override
	protected void CreateInit() {
		super.CreateInit();

		// Binds the address field and both buttons; tapping the top layout hides the keyboard.
		this.mailField = (TextView) findViewById(ViewIds.reminder_mail);

		Button submitButton = (Button) findViewById(ViewIds.reminder_send_button);
		submitButton.setOnClickListener(submitListener);

		Button cancelButton = (Button) findViewById(ViewIds.cancel_button);
		cancelButton.setOnClickListener(cancelListener);

		LinearLayout topLayout = (LinearLayout) findViewById(ViewIds.top_layout);
		topLayout.setOnClickListener(hideKeyboardListener);
	}

	/**
	 * Result 9 from the completion screen, sent by its back key, is passed on and this screen
	 * finishes; other results leave it open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == 9) {
				setResult(9);
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Every path ends by setting resultCode and sending one message to resultHandler.
	 */
	private class ReminderTask implements Runnable {
		public void run() {
			String _url = UrlConfig.withDemoServer("https://glucose-portal.example/smart/Reminder.aspx");
			try {
				HttpPost post = new HttpPost(_url);
				List < NameValuePair > param = new ArrayList < NameValuePair > ();

				param.add(new BasicNameValuePair("MAIL", mail));

				try {
					post.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				} catch (Exception e1) {
					resultCode = 1; // post失敗
					resultHandler.sendEmptyMessage(0);
					return;
				}

				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					response = httpClient.execute(post, new ResponseHandler < String > () {
						public String handleResponse(HttpResponse response) throws IOException {
							// A non-200 status throws and is reported as code 3.
							if (response.getStatusLine().getStatusCode() != 200) {
								throw new IOException();
							}
							// Reads the body as UTF-8, then URL-decodes it.
							return URLDecoder.decode(EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
						}
					});

					// After the 7-character prefix $$OK';', the reply holds two parts split by
					// ',,'; for example, $$OK';'p,,q gives p and q. A missing second part throws
					// and becomes code 3.
					if (response.startsWith("$$OK';'") == true) {
						loginId = response.substring(7).split(",,")[0];
						loginPassword = response.substring(7).split(",,")[1];
						resultCode = 0; // success
						resultHandler.sendEmptyMessage(0);
						return;
					} else {
						resultCode = 4; // メッセージ
						resultHandler.sendEmptyMessage(0);
						return;
					}
				} catch (Exception e1) {

					resultCode = 3; // sendとレスポンス失敗
					resultHandler.sendEmptyMessage(0);
					return;
				} finally {
					// Runs on every exit from the inner try, so the client's connections are
					// released.
					httpClient.getConnectionManager().shutdown();
				}

			} catch (Exception e2) {
				// Catches failures outside the inner blocks, such as the HttpPost constructor
				// rejecting the URL.
				resultCode = 2; // post作成失敗
				resultHandler.sendEmptyMessage(0);
				return;
			}

		}
	}

	/**
	 * Id 1 creates the spinner and keeps it in progressDialog for resultHandler; Android reuses it
	 * on later showDialog(1) calls.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 1:
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle(getString(StringIds.progress_title));
				progressDialog.setMessage(getString(StringIds.reminder_progress));
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.show();
				dialog = progressDialog;
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	public void onDismiss(DialogInterface dialog) {
		dialog.dismiss();
	}
}
