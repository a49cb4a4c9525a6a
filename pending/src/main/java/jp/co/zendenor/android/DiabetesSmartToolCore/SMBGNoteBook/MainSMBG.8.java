package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import chart.ChartCallback;
import chart.ChartLine;
import app.db.EmergencyAlert;
import app.db.ImageRecord;
import app.db.MetaSetting;
import gate.ConnectivityChecker;
import app.mail.SupportRequest;
import notice.NoticeReader;
import app.ixdadex.DataSyncTask;
import app.modes.AppVariantChecker;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.EmergencyDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit.ComFunc;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CheckboxDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Tutorial.TutorialActivity_AppStart;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import org.json.JSONObject;

public class MainSMBG extends SmbgMenuActivity implements ChartCallback{

	private static SharedPreferences prefs = null;

	private boolean checkPending = false;

	private boolean loadPending = false;

	protected LinearLayout gluInputButton;

	protected LinearLayout insulinInputButton;

	protected LinearLayout dailyLogButton;

	protected LinearLayout dmNoteButton;

	protected LinearLayout dmNoteButton2;

	protected LinearLayout jikGraphButton;

	protected LinearLayout evtDispButton;

	protected LinearLayout hba1cDispButton;

	protected LinearLayout csvOutButton;

	protected LinearLayout csiiPumpButton;

	protected LinearLayout menuLayout;

	protected BounceScrollView scrollView;
	protected ImageView graphImageView;
	protected Bitmap graphBitmap;
	protected GlucoseGraphActivity.GraphBitmapTask dayImageTask;

	private final float baseTextSize;
	private final int imageHeight;
	private final int imageWidth;

	protected LinearLayout jikGraphLayout;

	protected LinearLayout extraRowLayout;

	private TextView doukiTextView;
	private Paint blueLinePaint;

	private MetaSetting doukiInfo = null;
	protected boolean doukiFlag;
	private DataSyncTask doukiTask;
	private boolean hasDate;
	private boolean hasInfo;
	private boolean focusChecked;

	private LinearLayout layoutVt;

	private ArrayList<LinearLayout> doukiLayouts;

	private ArrayList<LinearLayout> doukiRows;

	private ArrayList<ChartLine> doukiItems;

	private String recipeJson;
	private Bitmap recipeBitmap;

	private boolean hasData;

	private Handler doukiHandler;

	private Handler recipeHandler;

	private Handler mainHandler;

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		try {
			// Startup checks run once. Every branch that opens a screen or dialog clears
			// startupPending before returning, so later focus changes skip straight to the graph
			// refresh below.
			if(AppState.startupPending)
			{
				try{
					EmergencyAlert emergencyAlerts = new EmergencyAlert();
					emergencyAlerts.loadAll();
					if(emergencyAlerts.getEmgId() > 0)
					{
						Calendar today = Calendar.getInstance();
						// Today as a yyyyMMdd integer, so a plain integer comparison with the
						// expiry string orders by calendar day.
						int todayNum = Integer.parseInt(String.format("%04d%02d%02d", today.get(Calendar.YEAR), today.get(Calendar.MONTH)+1, today.get(Calendar.DATE)));
						// The emergency dialog is shown only while unchecked and not past its
						// expiry day; it ends all other startup checks for this pass.
						if(emergencyAlerts.getCheckFlg() == 0 && todayNum <= Integer.parseInt(emergencyAlerts.getExpiredDate()))
						{
							AppState.startupPending = false;
							Intent intent = new Intent(this, EmergencyDialog.class);
							startActivity(intent);
							return;
						}
						if(emergencyAlerts.getSendFlg() == 0)
						{
							emergencyAlerts.startUpload(this, emergencyAlerts);
						}
					}
				}catch(Exception ex){}

				// Order sets priority: PDF check, app-start tutorial, BLE log consent,
				// activity-recognition permission, then notification permission. Only the first
				// one that applies is shown.
				if(focusChecked) {
					if (AppState.isJapanese() && AppState.isAccepted() && AppState.startupPending && !prefs.getBoolean("PrefPDFCheck", false)) {
						AppState.startupPending = false;
						Intent intent = new Intent(this, PDFCheck.class);
						startActivity(intent);
						return;
					} else if (AppState.isJapanese() && AppState.isAccepted() && !prefs.getBoolean("PREF_KEY_TUTORIAL_APPSTART_DISP", false)) {
						AppState.startupPending = false;
						Intent intent = new Intent(this, TutorialActivity_AppStart.class);
						startActivity(intent);
						return;
					}else if(prefs.getString("BleMacAddress", "").length() > 0 && prefs.getString("pref_ble_log", "").equals("")){
						this.showLogConfirmDialog();
						AppState.startupPending = false;
						return;
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						if (GoogleSignIn.getLastSignedInAccount(this) != null && ComFunc.CheckGoogleFitSyncStart(this)) {
							if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
								showPermissionDialog();
								AppState.startupPending = false;
								return;
							}
						}
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						if (!notificationManager.areNotificationsEnabled()){
							if(prefs.getString("BleMacAddress", "").length() > 0) {
								if (!prefs.getBoolean("PrefNotificationPermissionDialogBLE", false)) {
									// The checkbox value is stored both on change and on button
									// click. Once it is stored as true, this dialog is no longer
									// offered.
									AlertDialog dialog = new CheckboxDialog(this, new CheckboxDialog.CheckboxDialogListener() {
										SharedPreferences.Editor editor = MainSMBG.prefs.edit();

										@Override
										public void onCheckedChanged(boolean isChecked) {
											editor.putBoolean("PrefNotificationPermissionDialogBLE", isChecked);
											editor.apply();
										}

										@Override
										public void onClick(DialogInterface dialog, int which, boolean isChecked) {
											editor.putBoolean("PrefNotificationPermissionDialogBLE", isChecked);
											editor.apply();
											//アプリの通知設定画面を表示
											Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
											intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
											startActivity(intent);
										}

									}, android.R.style.Theme_Material_Light_Dialog,
											getString(StringIds.notificationDialogMessage),
											getString(StringIds.notificationDialogCheckLabel),
											false);
									WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
									layoutParams.gravity = Gravity.CENTER;
									dialog.getWindow().setAttributes(layoutParams);
									dialog.setTitle(getResources().getString(StringIds.notificationDialogTitle));
									dialog.show();
									AppState.startupPending = false;
									return;
								}
							}
						}
					}
				}
				AppState.startupPending = false;
			}
		}catch(Exception ex){
			// Any failure during the startup checks is dropped so the graph refresh below still
			// runs.
			ex.getMessage();
		}
		if (checkPending) {
			// In smart mode with either control mode off, the graph scrolls to its latest data
			// through a separate GlucoseGraphActivity object wired to this screen's views.
			// Otherwise the graph view is rebuilt.
			if (AppState.isSmartModeOn() && (!prefs.getBoolean("PrefControlModeGlu", false) || !prefs.getBoolean("PrefControlModeInsulin", false))){
				GlucoseGraphActivity activity = new GlucoseGraphActivity();
				activity.scrollView = findViewById(ViewIds.graphScrollView);
				activity.graphImageLeft = findViewById(ViewIds.graphImageLeft);
				activity.graphImageRight = findViewById(ViewIds.graphImageRight);
				activity.scrollToLatest();
			}else {
				this.initGraphView();
			}
		}
		redrawGraph();
		// The douki layout is hidden on every focus change.
		LinearLayout doukiLayout = findViewById(ViewIds.doukiLayout);
		doukiLayout.setVisibility(View.GONE);
		// Official builds refresh the remind list only when the SmartOneHealthUserPrefSoc value is
		// 0. Other builds read the douki string first and always refresh it.
		if(AppVariantChecker.isOfficialBuild())
		{
			if(prefs.getInt("SmartOneHealthUserPrefSoc", 0) == 0){
				this.updateRemindList();
			}
		}else{
			NoticeReader.readDoukiStr(this);
			this.updateRemindList();
		}
 		if (AppState.isFeatureEnabled(9))
		{
			scrollView.setBounceEnabled(true);
			scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}
	}

	public String getDoukiErrMsg()
	{
		return prefs.getString("PrefDoukiErrMsg", "");
	}

	public String getDoukiErrTime()
	{
		return prefs.getString("PrefDoukiErrTime", "");
	}

	protected float getTextHeight(Paint paint)
	{
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Ascent is negative, so this gives the full line height from the top of the tallest glyph
		// to the bottom of the lowest.
		return fontMetrics.descent - fontMetrics.ascent;
	}

	public boolean isNetworkAvailable() {
		try {
			ConnectivityManager cm = (ConnectivityManager)getApplicationContext()
					.getSystemService(this.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// Reports false on any exception as well as when no network is active.
			return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
		} catch (Exception ex) {
			Log.e("Connectivity Exception", ex.getMessage());
			return false;
		}
	}

	@Override
	public void refreshImage(int v, int h) {
		graphImageView.setImageBitmap(graphBitmap);
	}

	private class DoukiInfoFetcher implements Runnable {
		@Override
		public void run() {
			try {
				// The recipe service is checked again only while the stored flag is still true.
				// Once it is stored as false, this check is skipped from then on.
				if(prefs.getBoolean("PrefOishiKenkoShowCheck",true))
				{
					boolean check = AppState.checkRecipeService(MainSMBG.this);
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainSMBG.this).edit();
					editor.putBoolean("PrefOishiKenkoShowCheck",check);
					editor.commit();
				}
					logVolleyResponse("SupprotProgress_run");
					// Cleared first so that a missing network leaves no stale notice from an
					// earlier run.
					AppState.keyDate = "";
					AppState.keyInfo = "";
					ConnectivityManager cmanager = null;
					if (AppState.appContext != null)
					{
						cmanager = (ConnectivityManager) AppState.appContext.getSystemService(AppState.appContext.CONNECTIVITY_SERVICE);
					}
					NetworkInfo netInfo = cmanager != null ? cmanager.getActiveNetworkInfo() : null;
					if (netInfo != null) {
						byte[] myBuff = new byte[1024];
						String query = "?UUID=" + AppState.readUuid(AppState.appContext);
						query = query + "&DEVICE=Android";
						// Spaces are replaced so the device type stays a single query token.
						query += "&TYPE=" + (Build.MANUFACTURER + "_" + Build.PRODUCT + "_" + Build.MODEL).replace(" ", "_");
						query += "&OS=" + android.os.Build.VERSION.RELEASE;
						query += "&VERSION=" + AppState.readAppVersion(AppState.appContext);
						logVolleyResponse("get uuid");
						// Up to three attempts. Attempts 0 and 2 use the AppConstants.userAgent
						// prefix and attempt 1 uses none; the first waits 3 s to connect and later
						// ones 5 s.
						for(int i=0;i<3;i++){
							try{
								if (i == 0 || i == 2)
								{
									AppState.urlPrefix = AppConstants.userAgent;
								}else{
									AppState.urlPrefix = "";
								}
								int timeout = 3;
								if(i != 0){
									timeout = 5;
								}
								logVolleyResponse("get url");
								java.net.URL url = null;
								if (ConnectivityChecker.isEnabled())
								{
									if(AppState.isJapanese()) {
										url = new java.net.URL(AppConstants.osVersion + AppConstants.supportUrl + query);
									}
									else {
										url = new java.net.URL(AppConstants.osVersion + AppConstants.supportUrlG + query);
									}
								}else{
									if(AppState.isJapanese()) {
										url = new java.net.URL(AppConstants.osVersion + AppState.urlPrefix + AppConstants.supportUrl + query);
									}else{
										url = new java.net.URL(AppConstants.osVersion + AppState.urlPrefix + AppConstants.supportUrlG + query);
									}
								}
								try {
									HttpURLConnection con = (HttpURLConnection) url.openConnection();
									con.setRequestMethod("GET");
									con.setConnectTimeout(timeout * 1000);
									con.connect();
									InputStream is = con.getInputStream();
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									int len;
									while (true) {
										len = is.read(myBuff);
										// A read of 0 or -1 ends the body.
										if (len <= 0) {
											break;
										}
										baos.write(myBuff, 0, len);
									}
									byte[] responseBytes = baos.toByteArray();
									String supportHtml = new String(responseBytes);
									logVolleyResponse("日付の取得");
									String startTag = "id=\"key_date\">";
									String endTag = "</td>";
									int i1 = supportHtml.indexOf(startTag) + startTag.length();
									int i2 = supportHtml.indexOf(endTag, i1);
									AppState.keyDate = supportHtml.substring(i1, i2);

									// An empty date still counts as present unless
									// ConnectivityChecker is enabled.
									if(AppState.keyDate.length() > 0) {
										hasDate = true;
									}else if(ConnectivityChecker.isEnabled()){
										hasDate = false;
									}else{
										hasDate = true;
									}
									// A trailing "_info" marks extra notice content. Its 5
									// characters are cut off, so "yyyy/MM/dd_info" (15 characters)
									// becomes the 10-character date.
									if(AppState.keyDate.indexOf("_info") > 0)
									{
										hasInfo = true;
										AppState.keyDate = AppState.keyDate.substring(0, AppState.keyDate.length() - 5);
									}else{
										hasInfo = false;
									}
									// Only the 10-character yyyy/MM/dd form is kept. Any other
									// length clears the date.
									if(AppState.keyDate.length() != 10)
									{
										AppState.keyDate = "";
									}else{
										if(!AppState.isJapanese())
										{
											int year = Integer.parseInt(AppState.keyDate.split("/",-1)[0]);
											int month = Integer.parseInt(AppState.keyDate.split("/",-1)[1]);
											int days = Integer.parseInt(AppState.keyDate.split("/",-1)[2]);
											AppState.keyDate = AppState.formatDate(year, month, days);
										}
									}
									logVolleyResponse("サポート内容(画像上)取得");
									startTag = "id=\"key_info\">";
									endTag = "</td>";
									int i3 = supportHtml.indexOf(startTag) + startTag.length();
									int i4 = supportHtml.indexOf(endTag, i3);
									AppState.keyInfo = supportHtml.substring(i3, i4);
									AppState.keyInfo = AppState.keyInfo.replaceAll("<br />","\n");
									logVolleyResponse("サポート内容(画像下)取得");
									startTag = "id=\"key_info2\">";
									endTag = "</td>";
									i3 = supportHtml.indexOf(startTag) + startTag.length();
									i4 = supportHtml.indexOf(endTag, i3);
									AppState.keyInfo2 = supportHtml.substring(i3, i4);
									AppState.keyInfo2 = AppState.keyInfo2.replaceAll("<br />","\n");
									logVolleyResponse("画像コード");
									String imgCode = "";
									startTag = "id=\"key_img_code\">";
									endTag = "</td>";
									i3 = supportHtml.indexOf(startTag) + startTag.length();
									i4 = supportHtml.indexOf(endTag, i3);
									imgCode = supportHtml.substring(i3, i4);
									ImageRecord imgRecord = new ImageRecord();
									imgRecord.setImgCode(imgCode);
									// A locally stored image for this code is reused. If there is
									// none, an empty code removes all stored images, and any other
									// code is downloaded and saved.
									if (imgRecord.loadImage())
									{
										AppState.imageData = imgRecord.getImgData();
									} else {
										if ("".equals(imgCode))
										{
											imgRecord.deleteAll(AppState.database);
											AppState.imageData = null;
										} else {
											imgRecord.uploadAndSave(AppState.database, AppState.urlPrefix);
											AppState.imageData = imgRecord.getImgData();
										}
									}
									logVolleyResponse("緊急通知情報");
									EmergencyAlert emergency = new EmergencyAlert();
									startTag = "id=\"key_emg_id\">";
									endTag = "</td>";
									i3 = supportHtml.indexOf(startTag) + startTag.length();
									i4 = supportHtml.indexOf(endTag, i3);
									String emgId = supportHtml.substring(i3, i4);
									// A new emergency alert is fetched only when its id is not
									// stored yet. An unparsable id is ignored, and an empty id
									// removes all stored alerts.
									if (emgId.length() > 0){
										try {
											emergency.setEmgId(Integer.parseInt(emgId));
											if (!emergency.exists()){
												emergency.receive(AppState.database, AppState.urlPrefix);
											}
										} catch (Exception exc) {
										}
									} else {
										emergency.deleteAll(AppState.database);
									}
									// Retries stop as soon as any notice text or image was
									// obtained.
									if(!AppState.keyInfo.equals("") || !AppState.keyInfo2.equals("") || AppState.imageData != null)
									{
										//お知らせの内容が取得できたら再試行しない
										break;
									}
								} catch (Exception ex) {
									logVolleyResponse("err_1:" + ex.getMessage());
									AppState.keyDate = "";
									AppState.keyInfo = "";
									AppState.keyInfo2 = "";
									AppState.imageData = null;
									new EmergencyAlert().deleteAll(AppState.database);
								}
							}catch(Exception ex){
								logVolleyResponse("err_2:" + ex.getMessage());
								AppState.keyDate = "";
								AppState.keyInfo = "";
								AppState.keyInfo2 = "";
								AppState.imageData = null;
								break;
							}
						}
					}
			}catch(Exception ex){
				logVolleyResponse("err_3:" + ex.getMessage());
				AppState.keyDate = "";
				AppState.keyInfo = "";
				AppState.imageData = null;
			}
			logVolleyResponse("終了通知");
			// Sent on every path, success or failure, so the handler always hears that the fetch
			// finished.
			doukiHandler.sendEmptyMessage(0);
		}

	}

	/**
	 * Fetches the daily recipe JSON, then its photo. Message 2 reports any non-200 status or
	 * exception, and message 0 reports that recipeJson and recipeBitmap were both set.
	 */
	private class GraphLoadTask implements Runnable {
		@Override
		public void run() {
			try
			{
				// 接続を取得
				String urlStr = "https://recipe-api.example/v1/recipes/daily_recommended/?photo_geometry=100x100c";
				URL apiUrl = new URL(urlStr);
				HttpURLConnection conn = (HttpURLConnection) apiUrl.openConnection();
				conn.setRequestProperty("Accept", "application/json");
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				conn.setRequestProperty("Authorization", "Basic " + SupportRequest.encodeCredentials());
				conn.setRequestMethod("GET");
				// 接続
				conn.connect();
				// レスポンスコードを取得
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK)
				{
					// レスポンスボディを文字列で取得
					InputStream in = conn.getInputStream();
					recipeJson = SupportRequest.readStream(in);
					in.close();
				}
				else
				{
					conn.disconnect();
					recipeHandler.sendEmptyMessage(2);
					return;
				}
				conn.disconnect();
				JSONObject jsonRes1 = new JSONObject(recipeJson);
				JSONObject jsonRes2 = jsonRes1.getJSONObject("recipe");
				String photo = jsonRes2.getString("photo_url");
				urlStr = photo;
				URL photoUrl = new URL(urlStr);
				conn = (HttpURLConnection) photoUrl.openConnection();
				conn.setRequestProperty("Accept", "image/jpeg");
				conn.setRequestProperty("Content-Type", "image/jpeg");
				// photo_url comes from the response body. Credentials are attached only when
				// scheme, host and port match the API URL.
				if (isSameOrigin(apiUrl, photoUrl))
				{
					conn.setRequestProperty("Authorization", "Basic " + SupportRequest.encodeCredentials());
				}
				conn.setRequestMethod("GET");
				// 接続
				conn.connect();
				// レスポンスコードを取得
				code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK)
				{
					// レスポンスボディを画像として取得
					InputStream in = conn.getInputStream();
					recipeBitmap = BitmapFactory.decodeStream(in);
					in.close();
				}
				else
				{
					conn.disconnect();
					recipeHandler.sendEmptyMessage(2);
					return;
				}
				conn.disconnect();
			}catch(Exception ex){
				recipeHandler.sendEmptyMessage(2);
				return;
			}
			recipeHandler.sendEmptyMessage(0);
		}

		private boolean isSameOrigin(URL a, URL b) {
			int portA = a.getPort() != -1 ? a.getPort() : a.getDefaultPort();
			int portB = b.getPort() != -1 ? b.getPort() : b.getDefaultPort();
			return a.getProtocol().equalsIgnoreCase(b.getProtocol())
					&& a.getHost().equalsIgnoreCase(b.getHost())
					&& portA == portB;
		}
	}
}
