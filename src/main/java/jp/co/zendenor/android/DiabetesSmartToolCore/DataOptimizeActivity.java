/*
 * Compresses stored meal data on request. A yes/no dialog starts an AsyncTask that counts the meal
 * records and walks them in order: it shrinks each loaded record's picture, or deletes the record
 * when its id stays negative. It then vacuums the main and walk databases. The task shares the
 * succeeded, errorMessage and progressDialog fields with the activity: onPreExecute resets the
 * first two and creates the dialog, the background work may clear succeeded, and onPostExecute
 * dismisses the dialog and builds the result message from them. A successful run also stores 1
 * under PrefKeyOptimize.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import app.db.MealRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ImageSettings;
import app.sync.WalkDbManager;

/**
 * 食事データ圧縮Activity
 *
 */
public class DataOptimizeActivity extends BaseActivity4 {

	/** 画像圧縮時の第1パラメータ */
	private static final int maxImageSize = ImageSettings.maxImageSize;

	/** 画像圧縮時の第2パラメータ */
	private static final int jpegQuality = ImageSettings.jpegQuality;


	/** 処理結果 */
	private boolean succeeded;

	/** 処理終了時メッセージ */
	private String errorMessage;

	/** 進捗状況表示ダイアログ */
	private ProgressDialog progressDialog;




	/** 圧縮開始ボタン */
	private Button optimizeButton;

	/** 圧縮実行タスク */
	private OptimizeTask optimizeTask;


	/** 設定Pref */
	private static SharedPreferences prefs;



	/**
	 * 画面要素を初期化
	 */
	protected void CreateInit() {

		super.CreateInit();
		try{

			optimizeButton = (Button)findViewById(ViewIds.btn_optimize);

			prefs = PreferenceManager.getDefaultSharedPreferences(this);

		}catch(Exception e){


		}
	}


	/**
	 * 圧縮開始ボタン押下時イベント
	 *
	 * @param view
	 */
	public void btnOptimize_Click(View view){
		try{


			// Only the positive button starts any work; the negative button just closes the
			// dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(StringIds.optimize_confirm_title))
				.setMessage(getResources().getString(StringIds.optimize_confirm_message))
				.setPositiveButton(getResources().getString(StringIds.btn_yes), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {

						startOptimizeTask();
					}
				})
				.setNegativeButton(getResources().getString(StringIds.btn_no), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {


					}
				});
			builder.show();



		}catch(Exception e){


		}
	}




	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(LayoutIds.activity_data_optimize);

	    CreateInit();

	}


	@Override
	protected void onResume(){
		super.onResume();

		AppState.currentScreenCode = 15;
		BottomNavBarUpdate(this);
	}



	/**
	 * 処理結果ダイアログ表示
	 *
	 */
	private void showResultDialog(){
		int title = 0;
		String message = "";

		AlertDialog.Builder builder = null;

		// succeeded is false only when the record loop or the vacuum step threw. The error branch
		// appends the caught message in brackets, so a message of x is shown as the error text
		// followed by [x].
		if(succeeded){

			// 設定Pref
			SharedPreferences.Editor editor = prefs.edit();
			// Written only on success, so the preference records that an optimization finished.
			editor.putInt("PrefKeyOptimize", 1);
			editor.commit();

			title = StringIds.optimize_done_title;

			builder = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(StringIds.optimize_done_message);


		}else{
			title = StringIds.optimize_error_title;

			message = getResources().getString(StringIds.optimize_error_message) + "[" + errorMessage + "]";

			builder = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message);
		}

		builder.setPositiveButton(StringIds.btn_ok, null);
		builder.show();
	}

	/**
	 * 処理開始
	 *
	 */
	private void startOptimizeTask(){

	    try{

	    	// An AsyncTask instance can be executed only once, so each confirmation builds a new
	    	// task.
	    	optimizeTask = new OptimizeTask(this);
	    	optimizeTask.execute();


	    }catch(Exception e){

	    }

	}



	/**
	 * 圧縮実行タスク
	 *
	 */
	public class OptimizeTask extends AsyncTask<Integer, Integer, Integer>{

		/** コンテキスト */
		private Context context;

		/** 圧縮対象件数 */
		private int itemCount;

		/**
		 * コンストラクタ
		 *
		 * @param context コンテキスト
		 */
		public OptimizeTask(Context context){
			super();

			this.context = context;
		}


		/**
		 * 食事データ圧縮処理
		*/
		private void optimizeRecords(){

	        try{

	        	MealRecord mealRecord;

	        	// Position after which loadNext searches. It starts at -1 and advances only to the
	        	// id of a record whose picture was compressed.
	        	int lastSearchPos = -1;

	        	// Bounded by the count taken in onPreExecute. The loop also stops early when
	        	// loadNext reports no further record.
	        	for(int i=0; i<itemCount; i++){
	        		mealRecord = new MealRecord();
	        		mealRecord.setRecordId(-1);

	        		if(!mealRecord.loadNext(lastSearchPos)){

	        			break;
	        		}

	        		// A record whose id is still the -1 set above is removed with deleteFirstAfter
	        		// at the same position, and the next pass searches from that position again.
	        		if(mealRecord.getRecordId() < 0){

	        			mealRecord.deleteFirstAfter(lastSearchPos);

	        			// Record progress runs from 1 to itemCount; the value itemCount + 1 is
	        			// reserved for the vacuum phase.
	        			publishProgress(i+1);

	        		}else{

	        			mealRecord.compressPicture(maxImageSize, jpegQuality);
	        			lastSearchPos = mealRecord.getRecordId();

	        			publishProgress(i+1);
	        		}
	        	}


	        }catch(Exception e){
	        	// An error ends only the record loop. doInBackground still goes on to vacuum, and
	        	// the false succeeded is what the result dialog reports.
	        	errorMessage = e.getMessage();
	        	succeeded = false;

	        	return;
	        }
		}

		/**
		 * タスク開始時処理
		 *
		 * @return 結果
		 */
		protected Integer doInBackground(Integer... p) {


			try{


	        	optimizeRecords();

	        	// itemCount + 1 equals the bar maximum, so this fills the bar and switches
	        	// onProgressUpdate to the vacuum message.
	        	publishProgress(itemCount + 1);

	        	// データベース圧縮
				AppState.mainDb.execSQL("VACUUM");

				// データベース圧縮
				WalkDbManager walkDb = new WalkDbManager(context);
				walkDb.vacuum();

			}catch(Exception e){
				succeeded = false;
				errorMessage = e.getMessage();

				return null;
			}

			// The return value is always null; onPostExecute takes the outcome from succeeded and
			// errorMessage instead.
			return null;

		}


		/**
		 * タスク終了時処理
		 *
		 * @param	result 結果
		 */
		protected void onPostExecute(Integer result){

			super.onPostExecute(result);

			progressDialog.dismiss();

			showResultDialog();
		}

		/**
		 * タスク中間通知処理
		 *
		 * @param	cnt 件数
		 */
		protected void onProgressUpdate(Integer... cnt) {

			super.onProgressUpdate(cnt);

			progressDialog.setProgress(cnt[0]);

			// Example: with 3 records the maximum is 4. Values 1 to 3 show the progress text with
			// (1/3) to (3/3), and 4 shows the vacuum text. If the loop stops early, for example
			// after 2, the bar jumps from 2 straight to 4.
			if(cnt[0] == itemCount + 1){
				progressDialog.setMessage(context.getResources().getString(StringIds.optimize_vacuum_message));


			}else{

				progressDialog.setMessage(context.getResources().getString(StringIds.optimize_progress_message) + "(" + cnt[0] +"/" +  String.valueOf(itemCount) + ")");
				progressDialog.setProgress(cnt[0]);
			}
		}


		/**
		 * タスク開始前処理
		 *
		 */
		protected void onPreExecute() {

			// 食事データ件数を取得
			MealRecord mealRecord = new MealRecord();
			// Counted on the UI thread before the background work starts, so one number sets both
			// the loop bound and the bar maximum.
			itemCount = mealRecord.countAll();

			succeeded = true;

			errorMessage = "";

			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(StringIds.optimize_progress_title);
			progressDialog.setMessage(context.getResources().getString(StringIds.optimize_start_message));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(itemCount + 1);
			// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();

		}
	}
}
