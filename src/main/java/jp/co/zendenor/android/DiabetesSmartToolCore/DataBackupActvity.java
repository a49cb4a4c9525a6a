/*
 * Backs up the settings and the SQLite databases into one zip file under the external files
 * directory. CreateInit fixes the target path and wires the button, and a confirmed click opens a
 * 12-step progress dialog and starts run on a worker thread. run writes a config file, then zips
 * it with the meta database and each data database plus its -shm, -wal and -journal companions.
 * Its progress and outcome go through the shared fields progressMessage, resultMessage,
 * backupSucceeded and backupSize. The message handler then shows the result dialog, which on
 * success also inserts a backup log row.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.db.DbBackupLog;
import app.db.MetaSetting;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.LoginUploadClient;

/**
 * Implements Runnable so that this activity's run method is the body of the backup thread created
 * in startBackupProgress.
 */
public class  DataBackupActvity extends BaseActivity4 implements Runnable {

	private static SharedPreferences preferences = null;
	/**
	 * Set once in CreateInit from the time the screen was built, so backups started again from the
	 * same screen write to the same file name.
	 */
	private String backupFileName = null;
	private String backupDir = null;
	private LoginUploadClient loginClient = null;
	/**
	 * Reset to 0 at the start of run, it accumulates the bytes reported by available() on each
	 * file as it is opened, and showBackupResult stores it in the log row.
	 */
	private int backupSize = 0;

	private Context appContext = null;
	
	// 背景スレッド処理関連
	private Thread backupThread = null;
	/**
	 * Written by the worker thread, then read on the UI thread by messageHandler when a message
	 * with a nonzero what arrives.
	 */
	private String progressMessage;
	private String resultMessage;
	private boolean backupSucceeded;
	
	/**
	 * Backup starts only from the positive button of this confirmation dialog; the negative button
	 * closes it and leaves all state unchanged.
	 */
	private void onBackupButtonClick(View v) {
		try {
			new AlertDialog.Builder(this).
			setTitle(this.getResources().getString(StringIds.backupConfirmTitle)).
			setMessage(this.getResources().getString(StringIds.backupConfirmMessage)).
			setPositiveButton(this.getResources().getString(StringIds.confirmPositiveLabel),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startBackupProgress();
				}
			}).setNegativeButton(this.getResources().getString(StringIds.confirmNegativeLabel),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 何もしない
				}
			}).show();
		} catch(Exception ex) {
			ex.getMessage();
		}		
	}
	
	// ボタン用のリスナー
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackupButtonClick(v);
		}
	};
	
	// プログレスダイアログ
	private ProgressDialog progressDialog = null;
	
	// メッセージハンドラ
	private Handler messageHandler = new Handler() {
		// what == 0 is sent once at the end of run and shows the outcome; any other value only
		// copies the latest progressMessage into the dialog.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showBackupResult();
			} else {
				progressDialog.setMessage(progressMessage);
			}
		}
	};
	
	// バックアップ生成
	private void createBackupConfig() {
		// バックアップコンフィグ生成
		MetaSetting metaSetting = new MetaSetting();
		// The save kbn read here is copied into the config, so a restore can tell which database
		// location the data came from.
		metaSetting.loadFromDb();
		
		PreferenceBackup prefData = new PreferenceBackup();
		prefData.setDataSaveKbn(metaSetting.getDataSaveKbn());
		// Fixed version values for each database are written into the config alongside the
		// preferences.
		prefData.setMetaDbVersion(7);
		prefData.setMainDbVersion(51);
		prefData.setWalkDbVersion(7);
		prefData.setWeighDbVersion(1);
		prefData.setCarboDbVersion(4);
		prefData.setKibunDbVersion(1);
		prefData.setDmlifeDbVersion(1);

		prefData.exportPreferences(appContext);
		// run later looks for this file under the app's files directory and fails the backup if it
		// is absent.
		prefData.saveSettings(appContext, "backup_config.dat");
	}

	// プログレス表示の開始
	private void startBackupProgress() {
		try {
			progressDialog = new ProgressDialog(DataBackupActvity.this);
			progressDialog.setTitle(StringIds.backupProgressTitle);
			progressDialog.setMessage(getResources().getString(StringIds.backupStartMessage));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// 12 steps match the progress values run sets: 1 for the config, 2 for compression
			// start, then i + 3 for i from 0 to 9, ending at 12.
			progressDialog.setMax(12);
			progressDialog.setCancelable(false);
			progressDialog.show();

			// The dialog is shown before the thread starts, because run calls setProgress on it
			// right away.
			backupThread = new Thread(this);
			backupThread.start();
		} catch (Exception ex) {
		}
	}

	// メディアスキャナ
	private MediaScannerConnection mediaScanner = null;
	MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
		
		@Override
		public void onMediaScannerConnected() {
			// Scans the zip path built from the same directory and file name that run wrote to, so
			// the file becomes visible to media browsers.
			String filePath = backupDir + "/" + backupFileName;
			mediaScanner.scanFile(filePath, "application/zip");				
		}
		@Override
		public void onScanCompleted(String path, Uri uri) {
			// Disconnecting when the single scan finishes releases the connection opened at the
			// end of run.
			mediaScanner.disconnect();
			
		}
		
	};

	// バックアップ結果の表示
	private void showBackupResult() {
		// Runs on the UI thread through messageHandler after run has set backupSucceeded and
		// resultMessage.
		if (backupSucceeded) {
			new AlertDialog.Builder(this).
			setTitle(StringIds.backupDoneTitle).
			setMessage(StringIds.backupDoneMessage).
			setPositiveButton(StringIds.closeLabel, null).
			show();

			// バックアップログを記録
			try {
				DbBackupLog dbBackupLog = new DbBackupLog();
				// The current timestamp is stored in the table-name column, so each successful
				// backup gets its own log row.
				dbBackupLog.setTableName(AppState.currentTimestamp());
				dbBackupLog.setDbSize(backupSize);
				MetaSetting metaSetting = new MetaSetting();
				metaSetting.loadFromDb();
				dbBackupLog.setSaveKbn(metaSetting.getDataSaveKbn());
				// A failure while logging only writes an error entry; the success dialog is
				// already shown.
				dbBackupLog.insert(AppState.mainDb);
			} catch (Exception ex) {
				AppState.logError("DBBackupLog err! msg=" + ex.getMessage());
			}

		} else {
			new AlertDialog.Builder(this).
			setTitle(StringIds.backupErrorTitle).
			setMessage(resultMessage).
			setPositiveButton(StringIds.closeLabel, null).
			show();	
		}
	}

	@Override
	protected void CreateInit() {
		try {
			super.CreateInit();

			Button btn = (Button)findViewById(ViewIds.backupButton);
			btn.setOnClickListener(buttonClickListener);

			preferences = PreferenceManager.getDefaultSharedPreferences(this);

			appContext = getApplicationContext();
			
			// バックアップのファイル名を決める
			Date nowDate = new Date();
			// The 14-digit yyyyMMddHHmmss pattern plus ".bk" gives names that sort in time order.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			backupFileName = sdf.format(nowDate) + ".bk";
			// getExternalFilesDir is app-specific external storage; the app-name folder under it
			// is created later by run if missing.
			backupDir = this.getExternalFilesDir(null).getPath() + "/" + AppConstants.getAppName();
			TextView tv = (TextView)findViewById(ViewIds.backupPathText);
			tv.setText(backupDir + "/" + backupFileName);

			// ヘルスケアでのバックアップが可能かどうかを調べる
			tv = (TextView)findViewById(ViewIds.backupNoteText);
			loginClient = new LoginUploadClient(this);
			// The note appears only when both the login id and the password are non-empty and the
			// result code is 0.
			if ((loginClient.getLoginId().length() != 0) && 
					(loginClient.getPassword().length() != 0) &&
					(loginClient.getResultCode() == 0)) {
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.GONE);
			}

		} catch (Exception ex) {
			// Any setup failure disables the backup button, so run can never start with the paths
			// or loginClient left null.
			AppState.logError("DataBackup init err! msg=" + ex.getMessage());
			View backupButton = findViewById(ViewIds.backupButton);
			if (backupButton != null) {
				backupButton.setEnabled(false);
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before CreateInit, because that method looks up views by id.
		setContentView(LayoutIds.dataBackup);
		
		CreateInit();
	}
	
	/**
	 * データバックアップ本体
	 */
	public void run() {
		try {
			// Both flags start true, and any failed step sets success to false, which makes every
			// later step skip.
			backupSucceeded = true;
			String msg = "";
			boolean success = true;
			backupSize = 0;

			// AppState.updateAllDeviceIds is called only when status is not 0, the opposite of the
			// status condition that shows the note on screen.
			if (loginClient.getResultCode() != 0) {
				AppState.updateAllDeviceIds(appContext, loginClient);
			}

			// 外部ストレージ確認
			if (!AppState.isExternalStorageReady()) {
				// The storage check fails first, so no config or zip is created when external
				// storage is not ready.
				Thread.sleep(500);
				msg = this.getResources().getString(StringIds.storageErrorMessage);
				success = false;
			}
		
			// バックアップのworkファイル、preferenceファイルを作る
			if (success) {
				try {
					Thread.sleep(500);
					progressDialog.setProgress(1);
					progressMessage = getResources().getString(StringIds.configCreatingMessage);
					// The nonzero what makes the handler show progressMessage, which is assigned
					// just before the message is sent.
					messageHandler.sendEmptyMessage(1);

					createBackupConfig();
					Thread.sleep(500);
					File configFile = new File(appContext.getFilesDir().getPath() + "/backup_config.dat");
					if (!configFile.exists()) {
						msg = this.getResources().getString(StringIds.configErrorMessage);
						success = false;
					}
				} catch (Exception ex) {
					Thread.sleep(500);
					msg = this.getResources().getString(StringIds.configErrorMessage) + ex.getMessage();
					success = false;
				}
			}

			if (success) {
				try {
					Thread.sleep(500);
					progressDialog.setProgress(2);
					progressMessage = getResources().getString(StringIds.fileCompressingMessage);
					messageHandler.sendEmptyMessage(1);

					// Slot 0 holds the config file and slot 1 the meta database; slots 2 to 9 hold
					// the eight data databases, and only those slots fill the companion arrays.
					String[] src = new String[10];
					String[] shm = new String[10];
					String[] wal = new String[10];
					String[] journal = new String[10];

					src[0] = appContext.getFilesDir().getPath() + "/backup_config.dat";

					src[1] = this.getDatabasePath("db_DiabetesSmartTool_meta").getPath();

					MetaSetting metaSetting = new MetaSetting();
					metaSetting.loadFromDb();
					// A save kbn of 2 reads the databases under AppState.dataDirPath; any other value
					// reads them by plain name from the default database folder.
					if (metaSetting.getDataSaveKbn() != 2) {
						src[2] = this.getDatabasePath("db_DiabetesSmartTool").getPath();
						shm[2]= this.getDatabasePath("db_DiabetesSmartTool").getPath() + "-shm";
						wal[2] = this.getDatabasePath("db_DiabetesSmartTool").getPath() + "-wal";
						journal[2] = this.getDatabasePath("db_DiabetesSmartTool").getPath() + "-journal";

						src[3] = this.getDatabasePath("WalkMeter.db").getPath();
						shm[3] = this.getDatabasePath("WalkMeter.db").getPath() + "-shm";
						wal[3] = this.getDatabasePath("WalkMeter.db").getPath() + "-wal";
						journal[3] = this.getDatabasePath("WalkMeter.db").getPath() + "-journal";

						src[4] = this.getDatabasePath("WeighSth.db").getPath();
						shm[4] = this.getDatabasePath("WeighSth.db").getPath() + "-shm";
						wal[4] = this.getDatabasePath("WeighSth.db").getPath() + "-wal";
						journal[4] = this.getDatabasePath("WeighSth.db").getPath() + "-journal";

						src[5] = this.getDatabasePath("KibunChk.db").getPath();
						shm[5] = this.getDatabasePath("KibunChk.db").getPath() + "-shm";
						wal[5] = this.getDatabasePath("KibunChk.db").getPath() + "-wal";
						journal[5] = this.getDatabasePath("KibunChk.db").getPath() + "-journal";

						src[6] = this.getDatabasePath("CarboCount.db").getPath();
						shm[6] = this.getDatabasePath("CarboCount.db").getPath() + "-shm";
						wal[6] = this.getDatabasePath("CarboCount.db").getPath() + "-wal";
						journal[6] = this.getDatabasePath("CarboCount.db").getPath() + "-journal";

						src[7] = this.getDatabasePath("DMLifeChk.db").getPath();
						shm[7] = this.getDatabasePath("DMLifeChk.db").getPath() + "-shm";
						wal[7] = this.getDatabasePath("DMLifeChk.db").getPath() + "-wal";
						journal[7] = this.getDatabasePath("DMLifeChk.db").getPath() + "-journal";
						
						src[8] = this.getDatabasePath("insulinMaster.db").getPath();
						shm[8] = this.getDatabasePath("insulinMaster.db").getPath() + "-shm";
						wal[8] = this.getDatabasePath("insulinMaster.db").getPath() + "-wal";
						journal[8] = this.getDatabasePath("insulinMaster.db").getPath() + "-journal";

						src[9] = this.getDatabasePath("novopenMaster.db").getPath();
						shm[9] = this.getDatabasePath("novopenMaster.db").getPath() + "-shm";
						wal[9] = this.getDatabasePath("novopenMaster.db").getPath() + "-wal";
						journal[9] = this.getDatabasePath("novopenMaster.db").getPath() + "-journal";

					} else {
						src[2] = this.getDatabasePath(AppState.dataDirPath + "/db_DiabetesSmartTool").getPath();
						shm[2]= this.getDatabasePath(AppState.dataDirPath + "/db_DiabetesSmartTool").getPath() + "-shm";
						wal[2] = this.getDatabasePath(AppState.dataDirPath + "/db_DiabetesSmartTool").getPath() + "-wal";
						journal[2] = this.getDatabasePath(AppState.dataDirPath + "/db_DiabetesSmartTool").getPath() + "-journal";

						src[3] = this.getDatabasePath(AppState.dataDirPath + "/WalkMeter.db").getPath();
						shm[3] = this.getDatabasePath(AppState.dataDirPath + "/WalkMeter.db").getPath() + "-shm";
						wal[3] = this.getDatabasePath(AppState.dataDirPath + "/WalkMeter.db").getPath() + "-wal";
						journal[3] = this.getDatabasePath(AppState.dataDirPath + "/WalkMeter.db").getPath() + "-journal";

						src[4] = this.getDatabasePath(AppState.dataDirPath + "/WeighSth.db").getPath();
						shm[4] = this.getDatabasePath(AppState.dataDirPath + "/WeighSth.db").getPath() + "-shm";
						wal[4] = this.getDatabasePath(AppState.dataDirPath + "/WeighSth.db").getPath() + "-wal";
						journal[4] = this.getDatabasePath(AppState.dataDirPath + "/WeighSth.db").getPath() + "-journal";

						src[5] = this.getDatabasePath(AppState.dataDirPath + "/KibunChk.db").getPath();
						shm[5] = this.getDatabasePath(AppState.dataDirPath + "/KibunChk.db").getPath() + "-shm";
						wal[5] = this.getDatabasePath(AppState.dataDirPath + "/KibunChk.db").getPath() + "-wal";
						journal[5] = this.getDatabasePath(AppState.dataDirPath + "/KibunChk.db").getPath() + "-journal";

						src[6] = this.getDatabasePath(AppState.dataDirPath + "/CarboCount.db").getPath();
						shm[6] = this.getDatabasePath(AppState.dataDirPath + "/CarboCount.db").getPath() + "-shm";
						wal[6] = this.getDatabasePath(AppState.dataDirPath + "/CarboCount.db").getPath() + "-wal";
						journal[6] = this.getDatabasePath(AppState.dataDirPath + "/CarboCount.db").getPath() + "-journal";

						src[7] = this.getDatabasePath(AppState.dataDirPath + "/DMLifeChk.db").getPath();
						shm[7] = this.getDatabasePath(AppState.dataDirPath + "/DMLifeChk.db").getPath() + "-shm";
						wal[7] = this.getDatabasePath(AppState.dataDirPath + "/DMLifeChk.db").getPath() + "-wal";
						journal[7] = this.getDatabasePath(AppState.dataDirPath + "/DMLifeChk.db").getPath() + "-journal";

						src[8] = this.getDatabasePath(AppState.dataDirPath + "/insulinMaster.db").getPath();
						shm[8] = this.getDatabasePath(AppState.dataDirPath + "/insulinMaster.db").getPath() + "-shm";
						wal[8] = this.getDatabasePath(AppState.dataDirPath + "/insulinMaster.db").getPath() + "-wal";
						journal[8] = this.getDatabasePath(AppState.dataDirPath + "/insulinMaster.db").getPath() + "-journal";

						src[9] = this.getDatabasePath(AppState.dataDirPath + "/novopenMaster.db").getPath();
						shm[9] = this.getDatabasePath(AppState.dataDirPath + "/novopenMaster.db").getPath() + "-shm";
						wal[9] = this.getDatabasePath(AppState.dataDirPath + "/novopenMaster.db").getPath() + "-wal";
						journal[9] = this.getDatabasePath(AppState.dataDirPath + "/novopenMaster.db").getPath() + "-journal";
					}
					// mkdirs creates any missing parent folders; a false result fails the backup
					// with the directory error message.
					File saveDir = new File(backupDir);
					if (!saveDir.exists()) {
						if (!saveDir.mkdirs()){
							msg = this.getResources().getString(StringIds.dirCreateErrorMessage);
							success = false;
						}
					}

					byte[] buff = new byte[1024];
					FileOutputStream fos = null;
					ZipOutputStream zos = null;

					if (success) {
						try {
							// Opening the stream creates or truncates the target file, so a rerun
							// with the same name replaces the earlier zip.
							fos = new FileOutputStream(backupDir + "/" + backupFileName);
							zos = new ZipOutputStream(fos);
						} catch(Exception ex2) {
							msg = this.getResources().getString(StringIds.zipCreateErrorMessage) + ex2.getMessage();
							success = false;
						}
					}

					if (success) {
						InputStream ins = null;
						try {
							// Any slot whose file does not exist is skipped, so databases never
							// created on this device leave no entry in the zip.
							for (int i = 0; i < 10; i++) {
								if (new File(src[i]).exists()) {
									ins = new FileInputStream(src[i]);
									backupSize += ins.available();
									// The entry name is the part after the last '/', so a path
									// ending in "/databases/WalkMeter.db-wal" becomes the entry
									// "WalkMeter.db-wal" at the zip root.
									String entryName = src[i].substring(src[i].lastIndexOf("/") + 1);
									zos.putNextEntry(new ZipEntry(entryName));
									// The file is copied in 1024-byte chunks until read returns
									// -1.
									int len;
									while ((len = ins.read(buff)) != -1) {
										zos.write(buff, 0, len);
									}
									ins.close();
									zos.closeEntry();
								}
								// Companions are read only from slot 2 on, because slots 0 and 1
								// hold null there and new File(null) would throw.
								if(i >= 2){
									// -shm、-wal、-journalファイルもバックアップ対象とする
									if (new File(shm[i]).exists()) {
										ins = new FileInputStream(shm[i]);
										backupSize += ins.available();
										String entryName = shm[i].substring(shm[i].lastIndexOf("/") + 1);
										zos.putNextEntry(new ZipEntry(entryName));
										int len;
										while ((len = ins.read(buff)) != -1) {
											zos.write(buff, 0, len);
										}
										ins.close();
										zos.closeEntry();
									}
									if (new File(wal[i]).exists()) {
										ins = new FileInputStream(wal[i]);
										backupSize += ins.available();
										String entryName = wal[i].substring(wal[i].lastIndexOf("/") + 1);
										zos.putNextEntry(new ZipEntry(entryName));
										int len;
										while ((len = ins.read(buff)) != -1) {
											zos.write(buff, 0, len);
										}
										ins.close();
										zos.closeEntry();
									}
									if (new File(journal[i]).exists()) {
										ins = new FileInputStream(journal[i]);
										backupSize += ins.available();
										String entryName = journal[i].substring(journal[i].lastIndexOf("/") + 1);
										zos.putNextEntry(new ZipEntry(entryName));
										int len;
										while ((len = ins.read(buff)) != -1) {
											zos.write(buff, 0, len);
										}
										ins.close();
										zos.closeEntry();
									}
								}
								if (success) {
									Thread.sleep(500);
									// Progress runs from 3 at i = 0 to 12 at i = 9, which is the
									// dialog's maximum.
									progressDialog.setProgress(i + 3);
								}
							}
							// Closing the zip stream writes the central directory and also closes
							// the file stream it wraps.
							zos.close();
						} catch(Exception ex2) {
							// Each close sits in its own try so that one failure does not stop the
							// others, and a partly written zip file is left on disk.
							try { if (ins != null) ins.close(); } catch (Exception ex3) { }
							try { zos.close(); } catch (Exception ex3) { }
							try { fos.close(); } catch (Exception ex3) { }
							msg = this.getResources().getString(StringIds.zipWriteErrorMessage) + ex2.getMessage();
							success = false;
						}
					}
				} catch (Exception ex) {
					Thread.sleep(500);
					msg = this.getResources().getString(StringIds.fileBackupErrorMessage) + ex.getMessage();
					success = false;
				}
			}
			// The scan connection is made on every run, whether the backup succeeded or not.
			try{
				mediaScanner = new MediaScannerConnection(getApplicationContext(), scanClient);
				mediaScanner.connect();
			} catch (Exception e){
				e.getMessage();
			}

			// The final outcome is copied into the shared fields that showBackupResult reads.
			if (success) {
				backupSucceeded = true;
				resultMessage = "";
			} else {
				backupSucceeded = false;
				resultMessage = msg;
			}
		} catch (Exception ex) {
			// Any exception not caught by a step lands here, and the failure message gets the
			// exception text appended.
			backupSucceeded = false;
			resultMessage = this.getResources().getString(StringIds.backupFailedMessage) + ex.getMessage();
		}

		// These two calls come after every path, including the outer catch, so the dialog always
		// closes and the result is always shown.
		progressDialog.dismiss();
		messageHandler.sendEmptyMessage(0);
	}
}
