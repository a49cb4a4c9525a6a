/*
 * Runs a keyword search for medicines over HTTP off the UI thread, parses the JSON array reply
 * into MedicineItem objects, and hands the list with an error message to
 * QRLoadResult.setSourceData. doInBackground calls requestMedicines, which fills items and
 * errorMessage, and then deliverResults publishes them. Cancelling through onCancel disconnects
 * both connections and sets the cancelled flag that the request and read loops check between
 * steps.
 */
package app.glucose3;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.QRLoadResult;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicineSearchTask extends AsyncTask<String, Integer, Long> implements
		DialogInterface.OnCancelListener {

	private final String	resultOk		= "OK";
	private final String	resultCancel	= "CANCEL";
	private final String	resultError		= "ERR";

	private Context				context;
	public ProgressDialog		progressDialog;
	private String				keyword			= "";
	private String				suffix			= "";
	private String				errorMessage	= "";
	/**
	 * Created only in parseMedicines, so it is null when the request fails before parsing, and
	 * partly filled if parsing stops midway.
	 */
	public ArrayList<MedicineItem> items;
	private HttpURLConnection	searchConnection;
	private HttpURLConnection	responseConnection;

	public MedicineSearchTask(Context context, String keyword, String suffix) {
		super();
		this.context = context;
		this.keyword = keyword;
		this.suffix = suffix;
	}

	private boolean parseMedicines(String values) {

		try {
			items = new ArrayList<MedicineItem> ();
			JSONArray array = new JSONArray (values);

			int completeRate = 50 / array.length ();

			for (int index = 0; index < array.length (); index++) {
				if(isCancelled()){
					return false;
				}

				MedicineItem item = new MedicineItem();

				JSONObject obj = array.getJSONObject (index);
				item.setSalesName (obj.getString ("sales_name"));
				// An empty maker is stored as "-". A missing key makes getString throw, which
				// fails the whole parse.
				item.setMaker (obj.getString ("maker") != null && !obj.getString ("maker").equals ("") ? obj
						.getString ("maker") : "-");
				item.setHotCode (obj.getString ("hotcode"));
				item.setInsulinFlag (obj.getString ("insulin_flg"));
				item.setYjCode (obj.getString ("yjcode"));
				item.setPmCode (obj.getString ("pmcode"));

				items.add (item);
			}

			return true;
		}
		catch (Exception e) {
			Log.e ("Err CreateJSON: ", e.getMessage ());
			e.getMessage ();
		}

		return false;
	}

	@Override
	protected Long doInBackground (String... args) {
		try {
			String result = requestMedicines();

			// An empty result means an exception path returned "". If none of those paths set a
			// message, a generic connection error is used.
			if(errorMessage.length () <= 0 && result.length () <= 0) {
				errorMessage = context.getString (StringIds.connection_error);
			}

			deliverResults();
			Thread.sleep (300);
			return (long) 123;
		}
		catch (InterruptedException e) {
			e.printStackTrace ();
			return null;
		}
	}

	public String requestMedicines() {
		try {
			String encodedKeyword = URLEncoder.encode (keyword, "UTF-8");
			// The keyword is form-encoded, so "a b" is sent as "a+b", while suffix is appended
			// exactly as given.
			String url = AppConstants.medicineGetUrl + "?keyword=" + encodedKeyword + suffix;

			// リクエストURLを開く
			URL searchUrl = new URL (url);
			searchConnection = (HttpURLConnection) searchUrl.openConnection ();
			// Connect and read each time out after 60 seconds.
			searchConnection.setConnectTimeout (60000);
			searchConnection.setReadTimeout (60000);

			if(isCancelled()){
				return resultCancel;
			}

			searchConnection.setRequestMethod ("GET");
			searchConnection.connect ();

			// Status 200 が返ってきたら、内容を読み込む
			int statusCode = searchConnection.getResponseCode ();

			if(isCancelled()){
				return resultCancel;
			}

			if (statusCode == HttpURLConnection.HTTP_OK) {
				// The status comes from searchConnection, but the body is read through a second
				// connection opened on the same URL.
				responseConnection = (HttpURLConnection) searchUrl.openConnection ();
				InputStream inputStream = responseConnection.getInputStream ();

				// 取得した情報から1つのStringにまとめる
				String response;
				try {
					response = readResponse (inputStream);
				}
				finally {
					inputStream.close ();
				}

				if(isCancelled()){
					return resultCancel;
				}

				// responseStringをParseする
				if (response.length () <= 0 || response.equals("[]")) {
					errorMessage = context.getString (StringIds.no_search_result);
					return resultError;
				}
				else {
					if (parseMedicines (response)) {
						errorMessage = "";
						return resultOk;
					}
					else {
						errorMessage = context.getString (StringIds.parse_error);
						// A parse failure sets the parse error message but returns the cancel
						// marker.
						return resultCancel;
					}
				}
			}
			else {
				// For a 404 the message ends with "（statusCode = 404）".
				errorMessage = context.getString (StringIds.connection_error) + "（statusCode = " + statusCode + "）";
				return resultError;
			}
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace ();
		}
		catch (ProtocolException e) {
			e.printStackTrace ();
		}
		catch (MalformedURLException e) {
			e.printStackTrace ();
		}
		catch (IOException e) {
			e.printStackTrace ();
			// Only an IOException whose message is exactly "timeout" gets the timeout text; any
			// other leaves errorMessage for doInBackground to fill.
			if ("timeout".equals (e.getMessage ())) {
				errorMessage = context.getString (StringIds.timeout_error);
			}
		}
		finally {
			if (searchConnection != null) {
				searchConnection.disconnect ();
			}

			if (responseConnection != null) {
				responseConnection.disconnect ();
			}
		}
		return "";
	}

	protected void onPostExecute (Long result) {
		try {
			Thread.sleep (400);
		}
		catch (InterruptedException e) {
			e.printStackTrace ();
		}
	}

	protected void deliverResults(){
		try {
			if(progressDialog != null){
				progressDialog.dismiss ();
			}

			// items and errorMessage are read here on the background thread, after
			// requestMedicines has returned.
			QRLoadResult.setSourceData (items, errorMessage);
			Thread.sleep (400);
		}
		catch (InterruptedException e) {
			e.printStackTrace ();
		}
	}

	protected void onProgressUpdate (Integer... progress) {
		if(progressDialog != null){
			progressDialog.setProgress (progress[0]);
		}
	}

	public String readResponse (InputStream is) throws IOException {
		// レスポンスの読み出し
		StringBuffer sb = new StringBuffer ();
		BufferedReader in = new BufferedReader (new InputStreamReader (is, "UTF-8"));

		String line;
		// readLine drops line breaks, so the lines are joined with nothing between them. A cancel
		// during the read returns "", and requestMedicines then reports the cancel.
		while ((line = in.readLine ()) != null) {
			if(isCancelled()){
				return "";
			}

			sb.append (line);
		}

		try {
			is.close ();
		}
		catch (Exception e) {
			e.printStackTrace ();
		}

		return sb.toString ();
	}

	@Override
	public void onCancel (DialogInterface dialog) {

		try {
			// キャンセル通知
			cancel (true);

			if (searchConnection != null) {
				searchConnection.disconnect ();
			}

			if (responseConnection != null) {
				responseConnection.disconnect ();
			}
		}
		catch (Exception e) {
			e.getMessage ();
		}
	}

	@Override
	protected void onCancelled () {
		if(progressDialog != null){
			progressDialog.dismiss ();
		}
	}

	@Override
	protected void onPreExecute () {
		try {
			// Cleared here, so the null checks elsewhere skip the dialog unless it is assigned
			// after execute starts.
			progressDialog = null;

		}
		catch (Exception e) {
			e.getMessage ();
		}
	}
}
