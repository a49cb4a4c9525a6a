/*
 * Searches a remote medicine list by keyword on a background thread while a cancelable progress
 * dialog shows progress from 0 to 100. runSearch builds the query URL, reads the HTTP status from
 * one connection and the body from a second connection to the same URL, then parseJson turns the
 * JSON array into MedicineItem objects stored in results. Failure text goes to errorMessage, and
 * onPostExecute hands results and errorMessage to MedicineSearchInput before calling the callback.
 * Cancelling the dialog cancels the task and disconnects both connections, and the worker checks
 * isCancelled between steps so it can stop early.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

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

import app.glucose3.MedicineItem;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicineSearchTask extends AsyncTask<String, Integer, Long> implements DialogInterface.OnCancelListener {

	private Context context;
	private String keyword;
	/**
	 * Held in fields rather than locals so that onCancel, on the UI thread, can disconnect them
	 * while the worker thread is blocked on them.
	 */
	private HttpURLConnection connection;
	private HttpURLConnection responseConnection;
    private final String okResult = "OK";
    private final String cancelResult = "CANCEL";
    private final String errorResult = "ERR";
    
    /**
     * Stays empty on success; it holds a user-facing message for no hits, an HTTP error, a timeout
     * or a generic failure, and onPostExecute reads it.
     */
    private String errorMessage = "";

    /**
     * Null until parseJson runs, so it is still null when the search stops before parsing.
     */
    public ArrayList<MedicineItem> results;
    public ProgressDialog progressDialog;

    /**
     * Must be set with setCallback before the task completes, because onPostExecute calls it
     * directly.
     */
    private SearchCallback callback;

    public static class SearchCallback {
        public void onFinished(Long result) {

        }
    }

    public MedicineSearchTask(Context context, String keyword) {       
        this.context = context;
        this.keyword = keyword;
    }

    /**
     * Fills results from a JSON array string and reports item progress above 50; returns false
     * when cancelled or when any parse step throws.
     */
    private boolean parseJson(String inputStr) {
        try {
            int count = 0;
            int progress;

            results = new ArrayList<MedicineItem>();
            JSONArray jsonArray = new JSONArray(inputStr);
            // Each item's share of the remaining 50 points, by integer division: 20 items give 2
            // each, so item 20 reaches 90; 200 items give 0, which is raised to 1 below.
            progress = 50 / jsonArray.length();
            if (progress <= 0) {
            	progress = 1;
            }
            while (count < jsonArray.length()) {
                if (isCancelled()) {
                    return false;
                }
                JSONObject jsonObj;
                jsonObj = jsonArray.getJSONObject(count);
                
                MedicineItem medicineItem = new MedicineItem();
                medicineItem.setSalesName(jsonObj.getString("sales_name"));
                // An empty maker string is stored as "-".
                if ((jsonObj.getString("maker") == null) || ((jsonObj.getString("maker") != null) && (jsonObj.getString("maker").equals("")))) {
                    medicineItem.setMaker("-");
                } else {
                	medicineItem.setMaker(jsonObj.getString("maker"));
                }
                medicineItem.setHotCode(jsonObj.getString("hotcode"));
                medicineItem.setInsulinFlag(jsonObj.getString("insulin_flg"));
                medicineItem.setYjCode(jsonObj.getString("yjcode"));
                medicineItem.setPmCode(jsonObj.getString("pmcode"));

                results.add(medicineItem);

        	    count += 1;
        	    // With the floor of 1 per item, a long list can pass 100; it is then held at 99,
        	    // so 100 is reported only by doInBackground at the very end. For example, with 200
        	    // items, item 60 gives 110, shown as 99.
        	    int current = (progress * count) + 50;
        	    if (current > 100) {
        	    	current = 99;
        	    }
        	    publishProgress(current);
            }
            return true;
        } catch (Exception e) {
        	Log.e("Err CreateJSON: ", e.getMessage());
        	e.getMessage();
        	return false;
        }
    }
    
    /**
     * Ignores its parameters and runs runSearch. It returns 123 unless the sleep is interrupted,
     * so success or failure must be read from results and errorMessage, not from the Long.
     */
    @Override
    protected Long doInBackground(String... params) {
	    try {
	    	String data;
	    	data = runSearch();
	        // The status strings runSearch returns are never empty, so this branch is taken only
	        // on its exception path; there, if no timeout message was set, a generic failure
	        // message is used.
	        if ((errorMessage.length() > 0) || (data.length() > 0)) {
	        }
	        else {
	        	errorMessage = context.getString(StringIds.medicineSearchFailed);
	        }
	        publishProgress(100);
	        // Keeps the finished progress on screen for 300 ms before onPostExecute runs.
	        Thread.sleep(300);
	    } catch (InterruptedException e) {
	        e.printStackTrace();
	        return null;
	    }
	    return 123L;
    }

    /**
     * Returns "OK" after a successful parse, "CANCEL" when cancelled or when parsing fails, "ERR"
     * with errorMessage set for no hits or a non-200 status, and "" when an exception is caught.
     */
    public String runSearch() {
    	try {
    	    // The keyword is URL-encoded as UTF-8 so spaces and non-ASCII text survive in the
    	    // query string; insulin_flg is always sent as 0.
    	    String encodeKeyword = URLEncoder.encode(keyword, "UTF-8");
    		String url = AppConstants.medicineGetUrl + "?keyword=" + encodeKeyword + "&insulin_flg=0";
    		URL searchUrl = new URL(url);
    		connection = (HttpURLConnection) searchUrl.openConnection();
    		connection.setConnectTimeout(60*1000);
    		connection.setReadTimeout(60*1000);
    		this.publishProgress(20);
    		if (isCancelled()) {
	            return cancelResult;
    		}
    		connection.setRequestMethod("GET");
    		connection.connect();
    		int responseCode = connection.getResponseCode();
    		this.publishProgress(40);
    		if (isCancelled()) {
	            return cancelResult;
    		}
            if (responseCode == 200) {
                // The body is read through a fresh connection on the same URL, which makes a
                // second request; the status checked above came from the first.
                responseConnection = (HttpURLConnection) searchUrl.openConnection();
        		InputStream inputStream = responseConnection.getInputStream();
        		String response;
        		try {
        			response = readStream(inputStream);
        		} finally {
        			inputStream.close();
        		}
        		this.publishProgress(50);

        		if (isCancelled()) {
		           	return cancelResult;
        		}
        		else if ((response.length() > 0) && (!response.equals("[]"))) {
                	boolean isCreateJson = parseJson(response);
                    if (isCreateJson) {
                    	return okResult;
                    }
	        		else {
		           		return cancelResult;
	        		}
                }
        		else {
                	errorMessage = context.getString(StringIds.medicineSearchNoResult);
                	return errorResult;
        		}
            }
            else {
                errorMessage = context.getString(StringIds.medicineSearchFailed) + "（statusCode = " + responseCode + "）";
                return errorResult;
            }
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	} catch (ProtocolException e) {
    		e.printStackTrace();
    	} catch (MalformedURLException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    		// タイムアウト時
    		if (e.getMessage().equals("timeout")) {
            	errorMessage = context.getString(StringIds.medicineSearchTimeout);
    		}
    	} finally {
    		// Both connections are released on every exit path, including the early cancel
    		// returns.
    		if (connection != null) {
    			connection.disconnect();
    		}
    		if (responseConnection != null) {
    			responseConnection.disconnect();
    		}
    	}
    	return "";
    }

    /**
     * Runs only when the task was not cancelled; a cancelled task goes to onCancelled, which only
     * closes the dialog, so the callback is not called then.
     */
    @Override
    protected void onPostExecute(Long result) {
    	try {
	        MedicineSearchInput.setSearchData(results, errorMessage);
	        // Sleeps 400 ms on the UI thread before closing the dialog.
	        Thread.sleep(400);
	        progressDialog.dismiss();
	        callback.onFinished(result);
    	} catch (InterruptedException e) {
    		e.printStackTrace();
    	}
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        progressDialog.setProgress(progress[0]);
    }

    /**
     * Joins the lines with no separator, which the JSON parser does not need; returns an empty
     * string if the task is cancelled mid-read.
     */
    public String readStream(InputStream is) throws IOException {
        StringBuffer sb = new StringBuffer();
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line;
        while ((line = br.readLine()) != null) {
    		if (isCancelled()) {
                return "";
    		}
        	sb.append(line);
        }
	    try {
	    	// Closes the stream here as well; runSearch closes it again in its finally block.
	    	is.close();
	    }
	    catch(Exception e) {
	    	e.printStackTrace();	   
	    }
        return sb.toString();
    }

    public void setCallback(SearchCallback callback) {
        this.callback = callback;
    }
    
    /**
     * Called when the user cancels the progress dialog. cancel(true) also interrupts the worker,
     * and disconnecting makes a blocked network read fail, so the worker reaches an isCancelled
     * check or a catch.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        try {
    		this.cancel(true);
		   	if (connection != null) {
			   	connection.disconnect();
		   	}
		   	if (responseConnection != null) {
			   	responseConnection.disconnect();
		   	}
        }
        catch (Exception e) {
        	e.getMessage(); 
        }
    }

    @Override
    protected void onCancelled() {
        progressDialog.dismiss();
    }

    /**
     * Builds the progress dialog that onProgressUpdate, onCancelled and onPostExecute use, so it
     * must exist before any of them run.
     */
    @Override
    protected void onPreExecute() {
        try {
	        progressDialog = new ProgressDialog(context);
	        progressDialog.setTitle(context.getString(StringIds.medicineSearchProgressTitle));
	        progressDialog.setMessage(context.getString(StringIds.medicineSearchProgressMessage));
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog.setCancelable(true);
	        // Registers the task itself, so cancelling the dialog reaches onCancel.
	        progressDialog.setOnCancelListener(this);
	        progressDialog.setMax(100);
	        progressDialog.setProgress(0);
	        progressDialog.show();
    	}
        catch (Exception e) {
        	e.getMessage(); 
        }
    }
}
