/*
 * Restores the app's databases and settings from a ZIP backup that the user picks. After a yes/no
 * confirmation, the .bk files in the backup folder are listed in reverse name order. Picking one
 * shows a 15-step progress dialog and runs run() on a worker thread. The thread unzips the
 * archive, checks the stored database versions, closes the open databases, copies the meta
 * database and then the others into place, deletes the extracted files, restores preferences and
 * reopens the databases. Progress text travels through the progressMessage field to
 * messageHandler, and message 0 hands restoreSucceeded and resultMessage to showRestoreResult on
 * the handler's thread.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import app.db.MetaSetting;
import app.db.MetaSettingHelper;
import app.db.SubOpenHelper;
import app.db2.DmDbHelper;
import app.db2.DmRecordDao;
import app.pelrifen.PelriFenAlarm;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinDBManager;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinMasterDbHelper;
import app.meal.CarboCountDbHelper;
import app.meal.MenuDatabase;
import app.questionnaire.AnswerDatabase;
import app.questionnaire.KibunDatabaseHelper;
import app.shortcut.AppShortcutSetup;
import app.sync.DbHelper;
import app.sync.WalkDbManager;
import app.storage.DatabaseHelper;
import app.storage.NfcAvailabilityChecker;
import app.mireno.MireNoRepository;
import app.mireno.WeighDbHelper;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * データ復元準備アクティビティ
 *
 */
public class DataRestoreActvity extends BaseActivity4 implements Runnable{

	/**
	 * 復元ボタンをクリックした時の動作を定義
	 */
	private OnClickListener restoreClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {

			showRestoreConfirm(v);

		}	};

	/** バックアップフォルダ */
	private String backupDir;

	/** 選択バックアップファイル */
	private String selectedBackupFile;

	/** 終了メッセージ */
	private String resultMessage;

	/** コンテキスト */
	private Context context;


	/** バックアップファイル設定 */
	private PreferenceBackup backupConfig;

	/** 復元結果表示用進捗状況表示ダイアログ */
	private ProgressDialog progressDialog = null;

	/** データ復元スレッド */
	private Thread restoreThread;

	/** ダイアログ表示メッセージバッファ */
	private String progressMessage;

	/** メッセージ受信用ハンドラ */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){

			// run sends what 0 once, after it has dismissed the dialog. Every other value only
			// copies the latest progressMessage into the dialog.
			if(msg.what == 0){
				showRestoreResult();

			}else{

				progressDialog.setMessage(progressMessage);
			}
		}
	};

	/** データ復元処理実行結果 true:成功  false:失敗 */
	private boolean restoreSucceeded;

	/** データ復元処理結果 */
	private boolean restoreDone;

	/** 設定Pref */
	private static SharedPreferences prefs;


	/**
	 * 復元確認ダイアログを表示
	 *
	 * @param	v	呼び出し元ビュー
	 */
	private void showRestoreConfirm(View v){

		try{

		    // Confirming only opens the backup list; nothing is restored until a file is picked
		    // there.
		    new AlertDialog.Builder(this)
			    .setTitle(getResources().getString(StringIds.restore_confirm_title))
			    .setMessage(getResources().getString(StringIds.restore_confirm_message))
			    .setPositiveButton(getResources().getString(StringIds.btn_yes), new  DialogInterface.OnClickListener(){
			    	public void onClick(DialogInterface dialog, int whichButton){

			    		// バックアップメニューを表示
			    		showBackupList();

			     	}
			    })
			    .setNegativeButton(getResources().getString(StringIds.btn_no), new  DialogInterface.OnClickListener(){
			     	public  void onClick(DialogInterface  dialog, int whichButton) {
			     		// Cancel時の処理

			     	}
			    })
			    .show();

		}catch(Exception e){

			e.getMessage();
		}
	}



	/**
	 * バージョンチェック
	 *
	 * @return true:復元可
	 */
	private boolean validateBackupConfig(){

		boolean ret = true;
		try{

			backupConfig = new PreferenceBackup();
			// Reads the backup_config.dat that unzipBackup extracted. A false result fails the
			// check with the plain version-error text, and the version comparisons are skipped.
			ret = backupConfig.parseSettings(context, "backup_config.dat");

			if(!ret){

				// 設定Preferenceファイルが存在しない場合
				resultMessage = getResources().getString(StringIds.restore_version_error);

			}else{

				ret = true;
			}

			// Each check compares a stored version with the highest one this code accepts. All
			// checks run, so when several fail, resultMessage names the last failing one in this
			// order. For example, Carbo 5 and Walk 8 both fail, and the message ends in
			// WalkMeter.db.
			if(ret && ret){

		   		// バージョンチェック

		 		if(backupConfig.getDmlifeDbVersion() > 1){
					resultMessage = getResources().getString(StringIds.restore_version_error) + "DMLifeChk.db";
					ret = false;
				}

		   		if(backupConfig.getKibunDbVersion() > 1){
					resultMessage = getResources().getString(StringIds.restore_version_error) + "KibunChk.db";
					ret = false;
				}

	    		if(backupConfig.getCarboDbVersion() > 4){
					resultMessage = getResources().getString(StringIds.restore_version_error) + "CarboCount.db";
					ret = false;
				}

	    		if(backupConfig.getWeighDbVersion() > 1){
					resultMessage = getResources().getString(StringIds.restore_version_error) + "WeighSth.db";
					ret = false;
				}

	    		if(backupConfig.getWalkDbVersion() > 7){
					resultMessage = getResources().getString(StringIds.restore_version_error) + "WalkMeter.db";
					ret = false;
				}


	    		// 51 and 7 are the same versions that reopenDatabases passes to SubOpenHelper and
	    		// run passes to MetaSettingHelper.
	    		if(backupConfig.getMainDbVersion() > 51){
					resultMessage = getResources().getString(StringIds.restore_version_error) + "db_DiabetesSmartTool";
					ret = false;
				}

	    		if(backupConfig.getMetaDbVersion() > 7){
					resultMessage = getResources().getString(StringIds.restore_version_error) + "db_DiabetesSmartTool_meta";
					ret = false;
				}

			}


			return(ret);

		}catch(Exception e){
			// Rethrown to run, which reports restore_version_error followed by the exception
			// message.
			throw(e);

		}
	}

	/**
	 * Dbハンドラをクローズ
	 *
	 */
	private void closeDatabases(){

		// データベースを切断

		AppState.mainDb.close();
		// Called by run before any database file is overwritten. reopenDatabases repeats the same
		// singleton resets after the copy.
		AppState.metaDb.close();
		AppState.subHelper.close();
		AppState.metaHelper.close();
		DbHelper.resetInstance();
		WeighDbHelper.resetInstance();
		KibunDatabaseHelper.closeInstance();
		CarboCountDbHelper.resetInstance();




		
		DmDbHelper.resetInstance();
		InsulinMasterDbHelper.clearInstance();
		DatabaseHelper.resetInstance();
	}

	/**
	 * 　バックアップデータベースをバックアップファイルへコピー
	 *
	 * @param targetName	バックアップコピーファイル名
	 * @param saveKbn 		保存区分
	 *
	 * @return	true:コピー成功	false:コピー失敗
	 */
	private boolean copyDatabaseFile(String targetName, int saveKbn){


		boolean tret = true;
		FileInputStream ins = null;
		FileOutputStream outs = null;
		try{

		    // The source is the file that unzipBackup extracted into the backup folder.
		    File infile = new File(this.backupDir + "/" + targetName);
		    // A backup holds only the files that existed when it was made, so a file absent from
		    // it is skipped and the current one stays.
		    if(!infile.exists()){
		    	return(true);
		    }

		    String outPath = null;


			// saveKbn 2 means AppState.dataDirPath, which is created on demand. Every other value,
			// including 0, writes to internal storage. A failed mkdirs throws, and the catch
			// turns that into a false return.
			if(saveKbn != 2){
				// 内部ストレージに保存する場合
				File ofile = context.getDatabasePath(targetName);
				outPath = ofile.getPath();

			}else{
				// 外部ストレージ(SDCard)に保存する場合

				File sdDir = new File(AppState.dataDirPath);

				if(!sdDir.exists()){

					if(sdDir.mkdirs()){

					}else{

						throw new IOException("FAILED_TO_CREATE_PATH_ON_SD");
					}
				}

				outPath = AppState.dataDirPath + "/" + targetName;

		    }


		    // Copies the whole file through the channels from position 0. FileOutputStream
		    // truncates an existing target first.
		    ins = new FileInputStream(infile);
		    FileChannel inCh = ins.getChannel();

			outs = new FileOutputStream(outPath);
			FileChannel outCh = outs.getChannel();

	        inCh.transferTo(0, inCh.size(), outCh);

			inCh.close();
			outCh.close();

		}catch(Exception e){


			// Any failure, including the mkdirs IOException, becomes false; run then throws an
			// IOException whose message is the file name.
			tret = false;
		}finally{
			closeQuietly(ins);
			closeQuietly(outs);
		}

		return(tret);
	}


	/**
	 * 　バックアップデータベースを復元
	 *
	 * @param sourceName	バックアップコピーファイル名
	 *
	 * @return	true:コピー成功	false:コピー失敗
	 */
	private boolean restoreDatabaseFile(String sourceName){

		FileInputStream ins = null;
		FileOutputStream outs = null;
		try{

			// There is no existence check here. A missing meta file makes FileInputStream throw,
			// the method returns false, and run fails the database phase naming
			// db_DiabetesSmartTool_meta.
			File infile = new File(this.backupDir + "/" + sourceName);

		    // Unlike copyDatabaseFile, this always writes to the app's database directory,
		    // whatever the save kbn.
		    File ofile = context.getDatabasePath(sourceName);
		    String outPath = ofile.getPath();

			ins = new FileInputStream(infile);
			FileChannel inCh;

			inCh = ins.getChannel();

			outs = new FileOutputStream(outPath);
			FileChannel outCh = outs.getChannel();

	        inCh.transferTo(0, inCh.size(), outCh);

			inCh.close();
			outCh.close();

		}catch(Exception e){

			return(false);
		}finally{
			closeQuietly(ins);
			closeQuietly(outs);
		}

		return(true);
	}

	/**
	 * A null argument is skipped and an IOException on close is ignored, so closing in finally
	 * never replaces the result the method already chose.
	 */
	private static void closeQuietly(Closeable c){
		if(c == null) return;
		try{
			c.close();
		}catch(IOException e){
		}
	}

	/**
	 *　データ復元スレッド起動処理
	 *
	 */
	private void startRestoreThread(){
		try{

			progressDialog = new ProgressDialog(this);

			progressDialog.setTitle(StringIds.restore_progress_title);
			progressDialog.setMessage(getResources().getString(StringIds.restore_start_message));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// 15 matches the last setProgress step in run.
			progressDialog.setMax(15);
			progressDialog.setCancelable(false);
			progressDialog.show();


			// The activity is itself the Runnable, so run works on this instance's fields and
			// dialog.
			restoreThread = new Thread(this);
			restoreThread.start();

		}catch(Exception e){

		}

	}


	/**
	 * 　展開したバックアップファイルを削除
	 *
	 */
	private void deleteDatabaseFiles(){


		try{

			// Removes the extracted config from the files directory and the nine extracted
			// database files from the backup folder. The .bk archive itself stays.
			AppState.wipeAndDelete(new File(getFilesDir().getPath() + "/backup_config.dat"));

			AppState.wipeAndDelete(new File(this.backupDir + "/db_DiabetesSmartTool_meta"));
			AppState.wipeAndDelete(new File(this.backupDir + "/db_DiabetesSmartTool"));
			AppState.wipeAndDelete(new File(this.backupDir + "/WalkMeter.db"));
			AppState.wipeAndDelete(new File(this.backupDir + "/WeighSth.db"));
			AppState.wipeAndDelete(new File(this.backupDir + "/CarboCount.db"));
			AppState.wipeAndDelete(new File(this.backupDir + "/KibunChk.db"));
			AppState.wipeAndDelete(new File(this.backupDir + "/DMLifeChk.db"));
			AppState.wipeAndDelete(new File(this.backupDir + "/insulinMaster.db"));
			AppState.wipeAndDelete(new File(this.backupDir + "/novopenMaster.db"));


		}catch(Exception e){


		}


	}

	/**
	 * 　ZIP圧縮バックアップファイルを展開
	 *
	 * @param backupFilePath	バックアップファイルパス
	 *
	 */
	private void unzipBackup(String backupFilePath) throws IOException{

		BufferedOutputStream writer = null;
		ZipInputStream zIn = null;
		try{


	      zIn = new ZipInputStream(new FileInputStream(backupFilePath));
	      ZipEntry entry = null;

	      while((entry = zIn.getNextEntry()) != null){

	          // Only the last path segment names the output, so an entry x/WalkMeter.db is written
	          // as backupDir/WalkMeter.db.
	          File outFile = new File(entry.getName());


	          // The test uses the whole entry name, so only a top-level backup_config.dat goes to
	          // the files directory; a nested one lands in the backup folder.
	          if(outFile.toString().equals("backup_config.dat")){
	    				// 設定Preferenceファイルのみ内部ストレージに保存する場合
	    				writer = new BufferedOutputStream(new FileOutputStream(getFilesDir().getPath() + "/" +
	    						outFile.getName()));

				}else{
	    				// DBファイルはバックアップフォルダに展開

			                writer = new BufferedOutputStream(new FileOutputStream(this.backupDir + "/" +
							outFile.getName()));

				}

	          // Copies in 1024-byte chunks. read returns -1 at the end of the current entry, not
	          // the end of the whole archive.
	          byte [] buf = new byte[1024];

	          int len;
	          while((len = zIn.read(buf)) != -1){

	              writer.write(buf, 0, len);

	          }

	          zIn.closeEntry();
	          // Each entry's writer is closed here. The finally block covers a writer left open
	          // when an exception interrupts an entry.
	          writer.close();
	      }

		}catch(Exception e){

			// Rethrown to run, which reports restore_unzip_error followed by the exception
			// message.
			throw(e);
		}finally{
			closeQuietly(writer);
			closeQuietly(zIn);
		}
	}


	/**
	 * データバースメニューを表示
	 *
	 */
	private void showBackupList(){

		try{
	  		// バックアップフォルダのリストを表示
	      	File din = new File(this.backupDir);
	      	// list returns null when the folder is missing or unreadable, and that case falls
	      	// through to the no-backup dialog below.
	      	final String[] names = din.list(AppState.endsWithFilter(".bk"));

			if((names != null) && (names.length) > 0){

			    final List<String> tmplist = new ArrayList<String>();
			    for(int i=0; i< names.length; i++){
			        tmplist.add(names[i]);
			    }

			    // The names are sorted ascending, reversed, and copied back into names so that the
			    // index the dialog reports picks the shown string. For example, a.bk, c.bk, b.bk
			    // is shown as c.bk, b.bk, a.bk.
			    Collections.sort(tmplist);
			    Collections.reverse(tmplist);

			    for(int i=0; i< names.length; i++){
			    	names[i] = tmplist.get(i);
			    }
			}

			AlertDialog.Builder dlg = null;

			if(names != null && names.length > 0){
			    // ダイアログを作成する
		        dlg = new AlertDialog.Builder(this)
		        	.setTitle(getResources().getString(StringIds.restore_select_title))
				    .setItems(names, new  DialogInterface.OnClickListener(){
				    	public void onClick(DialogInterface dialog, int which){

			        		// 選択されたバックアップファイル
		        			selectedBackupFile = names[which];

		        			// データ復元スレッド起動
		        			startRestoreThread();

				     	}
				    });

			}else{
		        dlg = new AlertDialog.Builder(this)
			    	.setTitle(StringIds.restore_error_title)
			    	.setMessage(getResources().getString(StringIds.restore_no_backup_message))
			    	.setPositiveButton(StringIds.btn_ok, null);

			}

			dlg.show();

 		}catch(Exception e){

 		}
    }

	/**
	 * データベースハンドラを再生成
	 *
	 *
	 */
	private void reopenDatabases(){

		try{

			// データベース接続
			AppState.initCameraSizes(true);

			// Reads the settings through AppState.metaDb and writes them back with device id 0.
			MetaSetting metaSetting = new MetaSetting();
			metaSetting.loadFromDb();

			metaSetting.setDeviceId(0);
			metaSetting.update(AppState.metaDb);


	        String filePath = "";
			// Save kbn 2 makes the main helper open its file under AppState.dataDirPath. Any other
			// value leaves the prefix empty, which matches where copyDatabaseFile put the file.
			if(metaSetting.getDataSaveKbn() == 2){
				// 外部ストレージ(SDCard)に保存する場合
				filePath = AppState.dataDirPath + "/";
			}

			AppState.subHelper = new SubOpenHelper(getApplicationContext(), "db_DiabetesSmartTool", 51, filePath);
			AppState.mainDb = AppState.subHelper.getWritableDatabase();

	        // These are the same resets closeDatabases performs.
	        DbHelper.resetInstance();
	        WeighDbHelper.resetInstance();
	        KibunDatabaseHelper.closeInstance();
	        CarboCountDbHelper.resetInstance();

	        
	        DmDbHelper.resetInstance();
	        InsulinMasterDbHelper.clearInstance();
	        DatabaseHelper.resetInstance();

	        // DbManagerの再初期化
	        WalkDbManager walkdb = new WalkDbManager(getApplicationContext());

	        MireNoRepository weighrepo = new MireNoRepository(getApplicationContext());



	 		// アンケートデータベースオープン
	 		AnswerDatabase answerDb = new AnswerDatabase(getApplicationContext());

	 		MenuDatabase menuDb = new MenuDatabase(getApplicationContext());

	 		DmRecordDao dmrecordDb = new DmRecordDao(getApplicationContext());

			InsulinDBManager insulinDb = new InsulinDBManager(getApplicationContext());

			NfcAvailabilityChecker novopenDb = new NfcAvailabilityChecker(getApplicationContext());



			System.gc();

		}catch(Exception e){
			// In run this becomes restore_settings_error plus the message; when called from the
			// back key, the error is dropped.
			throw(e);
		}
	}


	/**
	 * 復元結果を表示
	 *
	 */
	private void showRestoreResult(){

		// Called on the handler's thread after the worker finishes. Alarms, the PelriFen alarm and
		// shortcuts are set up again only after a successful restore.
		if(restoreSucceeded){

			// 復元完了
		    new AlertDialog.Builder(this)
			    .setTitle(StringIds.restore_done_title)
			    .setMessage(StringIds.restore_done_message)
			    .setPositiveButton(StringIds.btn_ok, new  DialogInterface.OnClickListener(){
			    	public void onClick(DialogInterface dialog, int which){


			    	}
			    	})
			    .show();


			// アラームデータを再読み込み、再設定
		    AlarmScheduler mainAlarmManager = new AlarmScheduler();
		    mainAlarmManager.initDefault(this);

	    	// ヘルスシーカーアラーム再設定
		    PelriFenAlarm.scheduleAlarm(this);

			// ショートカット再設定
	  		AppShortcutSetup.setupFirstShortcuts(this);

		}else{

			// 復元失敗
		    new AlertDialog.Builder(this)
			    .setTitle(StringIds.restore_error_title)
			    .setMessage(this.resultMessage)
			    .setPositiveButton(StringIds.btn_ok, new  DialogInterface.OnClickListener(){
			    	public void onClick(DialogInterface dialog, int which){


			    	}
			    	})
			    .show();


		}

		return;

	}


	/**
	 * 画面のセットアップ
	 */
	protected void CreateInit() {

		super.CreateInit();
		try {

			// 各ボタンにClickListenerを設定
			Button btnRestore = (Button) findViewById(ViewIds.btn_restore);
			btnRestore.setOnClickListener(restoreClickListener);


			// 設定Pref
			prefs = PreferenceManager.getDefaultSharedPreferences(this);


			// The application context is used later by the worker thread. If getExternalFilesDir
			// returns null because shared storage is unavailable, the next statement throws, and
			// the catch logs the error and disables the restore button.
			context = getApplicationContext();

			// バックアップフォルダを指定
			this.backupDir = getExternalFilesDir(null).getPath() + "/" + AppConstants.getAppName();

			TextView txtPath = (TextView) findViewById(ViewIds.txt_backup_path);
			txtPath.setText(this.backupDir);

			// 復元完了フラグOFF
			this.restoreDone = false;

		}catch(Exception e){

			AppState.logError("DataRestore init err! msg=" + e.getMessage());
			View restoreButton = findViewById(ViewIds.btn_restore);
			if (restoreButton != null) {
				restoreButton.setEnabled(false);
			}
		}

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(LayoutIds.activity_data_restore);

	    CreateInit();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Backキーが押された場合に処理をトラップしています。	
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			// restoreDone is true only when run closed the databases but did not get past
			// reopenDatabases, so they are reopened here before leaving; any error is ignored.
			if ( restoreDone ){
				// 復元完了の場合、データベースとアプリの各種変数を復元データベースに差し替える
				
				try{
					reopenDatabases();
				}catch(Exception e){	

				}
			}
			// 画面を終了
			this.finish();
			return false;	
		}
		
		return super.onKeyDown(keyCode, msg);	
	}

	@Override
	public void onResume() {

		super.onResume();
		AppState.currentScreenCode = 15;
		BottomNavBarUpdate(this);

	}

	
	public void run(){
		try{

			// 復元処理初期化
			this.restoreSucceeded = true;
			// bResult gates each phase below. Once it is false, the later phases are skipped, so
			// tmpResultMessage keeps the text of the first failure.
			boolean bResult = true;
			String tmpResultMessage = "";


			// SDカードがマウントされている事を確認
			if(!AppState.isExternalStorageReady()){
				bResult = false;
				Thread.sleep(500);
				tmpResultMessage = getResources().getString(StringIds.storage_unavailable_message);

			}



			// バックアップファイルを展開します。
			if(bResult){
				Thread.sleep(500);

				//　ファイル解凍　処理中です
				progressDialog.setProgress(1);
				this.progressMessage = getResources().getString(StringIds.restore_unzip_message);
				// Message 1 tells the handler to show progressMessage, which is written just
				// before each send.
				messageHandler.sendEmptyMessage(1);

				try{

					// Database files go to the backup folder and the config goes to the files
					// directory.
					unzipBackup(this.backupDir + "/" + this.selectedBackupFile);

				}catch(Exception e){
					Thread.sleep(500);
					bResult = false;

					tmpResultMessage = getResources().getString(StringIds.restore_unzip_error) + e.getMessage();

				}

			}



			// バージョンチェックを行います。
			if(bResult){
				Thread.sleep(500);

				//　バージョンチェック中です
				progressDialog.setProgress(2);
				this.progressMessage = getResources().getString(StringIds.restore_version_check_message);
				messageHandler.sendEmptyMessage(1);

				try{
					// バージョンチェック
					bResult = validateBackupConfig();

					if(!bResult){

						// バージョンチェック失敗
						tmpResultMessage = this.resultMessage;

					}

				}catch(Exception e){

					Thread.sleep(500);
					bResult = false;

					tmpResultMessage = getResources().getString(StringIds.restore_version_error) + e.getMessage();

				}
			}


			// DBマネージャをCloseします。
			if(bResult){
				Thread.sleep(500);

				//　データベースハンドラ切断中です
				progressDialog.setProgress(3);
				this.progressMessage = getResources().getString(StringIds.restore_close_db_message);
				messageHandler.sendEmptyMessage(1);

				try{

					// A failure here is ignored and the restore continues, and restoreDone then
					// stays false.
					closeDatabases();

					// Tells onKeyDown that the databases are closed, so they are reopened if run
					// never reaches its own reopen step.
					this.restoreDone = true;

				}catch(Exception e){

				}



			}


			// データベースを復元します。


			// db_DiabetesSmartTool_meta
			if(bResult){
				Thread.sleep(1000);
				//　データベース復元中です
				progressDialog.setProgress(4);
				this.progressMessage = getResources().getString(StringIds.restore_db_message);
				messageHandler.sendEmptyMessage(1);

				// Each failed copy throws an IOException whose message is the file name, so the
				// result reads restore_db_error followed by that name.
				try{

					// メタ情報データベースを復元
					if(!restoreDatabaseFile("db_DiabetesSmartTool_meta")){ throw new IOException("db_DiabetesSmartTool_meta"); }


					// メタ情報データベースオープン
					Thread.sleep(500);

					progressDialog.setProgress(5);

					// The meta database is restored and opened before the others because its
					// DataSaveKbn decides where every other file is copied: 2 puts them under
					// AppState.dataDirPath, and any other value puts them in the app's database directory.
					AppState.metaHelper = new MetaSettingHelper(getApplicationContext(), "db_DiabetesSmartTool_meta", 7);
					AppState.metaDb = AppState.metaHelper.getWritableDatabase();

					MetaSetting metaSetting = new MetaSetting();
					metaSetting.loadFromDb();


					// メインデータベースを復元
					if(!copyDatabaseFile("db_DiabetesSmartTool", metaSetting.getDataSaveKbn())){ throw new IOException("db_DiabetesSmartTool"); }


					Thread.sleep(500);
					progressDialog.setProgress(6);
					if(!copyDatabaseFile("WalkMeter.db", metaSetting.getDataSaveKbn())){ throw new IOException("WalkMeter.db"); }


					Thread.sleep(500);
					progressDialog.setProgress(7);
					if(!copyDatabaseFile("WeighSth.db", metaSetting.getDataSaveKbn())){ throw new IOException("WeighSth.db"); }


					Thread.sleep(500);
					progressDialog.setProgress(8);
					if(!copyDatabaseFile("CarboCount.db", metaSetting.getDataSaveKbn())){ throw new IOException("CarboCount.db"); }


					Thread.sleep(500);
					progressDialog.setProgress(9);
					if(!copyDatabaseFile("KibunChk.db", metaSetting.getDataSaveKbn())){ throw new IOException("KibunChk.db"); }


					Thread.sleep(500);
					progressDialog.setProgress(10);
					if(!copyDatabaseFile("insulinMaster.db", metaSetting.getDataSaveKbn())){ throw new IOException("insulinMaster.db"); }


					Thread.sleep(500);
					progressDialog.setProgress(11);
					if(!copyDatabaseFile("novopenMaster.db", metaSetting.getDataSaveKbn())){ throw new IOException("novopenMaster.db"); }

					Thread.sleep(500);
					progressDialog.setProgress(12);
					if(!copyDatabaseFile("DMLifeChk.db", metaSetting.getDataSaveKbn())){ throw new IOException("DMLifeChk.db"); }




				}catch(Exception e){

					Thread.sleep(500);
					bResult = false;

					tmpResultMessage = getResources().getString(StringIds.restore_db_error) + e.getMessage();

				}
			}


			// 展開した一時ファイルを削除します。
			if(bResult){
				Thread.sleep(500);

				//　テンポラリファイル削除中です
				progressDialog.setProgress(13);
				this.progressMessage = getResources().getString(StringIds.restore_cleanup_message);
				messageHandler.sendEmptyMessage(1);


				// Runs only on success here; the failure branches at the end delete the same
				// files.
				deleteDatabaseFiles();

			}

			// アプリの変数を復元します。(各種設定値)
			if(bResult){
				Thread.sleep(500);

				//　アプリ設定　復元中です
				progressDialog.setProgress(14);
				this.progressMessage = getResources().getString(StringIds.restore_settings_message);
				messageHandler.sendEmptyMessage(1);


				// An error in either step below yields restore_settings_error plus the message.
				// restoreDone then stays true, so the back key retries reopenDatabases.
				try{

					// アプリ設定復元
					backupConfig.restorePreferences(context);

					// アプリ変数復元(データベースオープン)
					reopenDatabases();

					// 復元完了フラグOFF
					this.restoreDone = false;

					Thread.sleep(1000);
					progressDialog.setProgress(15);

				}catch(Exception e){

					Thread.sleep(500);
					bResult = false;

					tmpResultMessage = getResources().getString(StringIds.restore_settings_error) + e.getMessage();

				}
			}


			// 結果フラグに設定します。
			// エラーの場合resultMessageに格納します。
			if(bResult){

				this.restoreSucceeded = true;
				resultMessage = "";

			}else{

				deleteDatabaseFiles();

				this.restoreSucceeded = false;
				resultMessage = tmpResultMessage;
			}


		}catch(Exception e){

			// Reached for errors outside the per-phase catches, such as an InterruptedException
			// from a sleep.
			deleteDatabaseFiles();

			this.restoreSucceeded = false;
			resultMessage = getResources().getString(StringIds.restore_error_message) + e.getMessage();
		}

		// The dialog is dismissed before message 0 is sent, so the result dialog appears after the
		// progress dialog is gone.
		progressDialog.dismiss();
		messageHandler.sendEmptyMessage(0);

	}


}
