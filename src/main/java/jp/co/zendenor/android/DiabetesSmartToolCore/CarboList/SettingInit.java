/*
 * Resets the menu data by executing each line of a bundled text asset through MenuDatabase, with a
 * file-level backup for protection. btnClick_Init asks for confirmation. importCarboList then
 * copies the live database file to a _bk file beside the default database path, runs every
 * non-empty asset line, and deletes the backup once all lines succeed. On failure, restoreDatabase
 * copies the backup back over the live file and deletes it. The live file's location depends on
 * the data-save setting read through MetaSetting, while the backup always sits next to the default
 * path; showResultDialog reports the outcome.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CarboList;

import app.db.MetaSetting;
import app.meal.CarboCountDbHelper;
import app.meal.MenuDatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BaseActivity4;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class SettingInit extends BaseActivity4 {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

        // レイアウトを設定
        setContentView(LayoutIds.setting_init);

        // 画面の初期化
        CreateInit();

	}

	@Override
	protected void onResume(){
		super.onResume();
		// The screen code is set on every resume before the bottom navigation is refreshed.
		AppState.currentScreenCode = 15;
		BottomNavBarUpdate(this);
	}


	private void restoreDatabase(){

		try{

			//DBヘルパーをリセット
			CarboCountDbHelper.resetInstance();

            MetaSetting meta = new MetaSetting();
            meta.loadFromDb();

			// データーベースパスの取得
			// 保存先の設定によってパスを変える
			File sdDir;
			// A setting of 2 places the database under AppState.dataDirPath. Any other value keeps
			// it at the default path.
			if(meta.getDataSaveKbn() != 2) {
				sdDir = getDatabasePath("CarboCount.db");
			}else{
				sdDir = getDatabasePath( AppState.dataDirPath
						+"/CarboCount.db");
			}
			String newDBPath = sdDir.getPath();

            // sdDir is reused for the default path because the backup is always named after the
            // default database file plus _bk, even when the restore target lies elsewhere.
            sdDir = getDatabasePath("CarboCount.db");
            String currentDBPath = sdDir.getPath();

			String backupDB = currentDBPath + "_bk";

			//バックアップファイルを読み込み
			FileInputStream fromFile = new FileInputStream(backupDB);
			FileChannel fromChannel = fromFile.getChannel();

			//元のDBファイルを置き換え
			FileOutputStream toFile = new FileOutputStream(newDBPath);
			FileChannel toChannel = toFile.getChannel();
			// transferTo copies the backup starting at offset 0 for its full size, and opening the
			// output stream has already truncated the target.
			fromChannel.transferTo(0, fromChannel.size(), toChannel);

			//ファイルチャンネルを閉じる
			fromChannel.close();
			toChannel.close();

			//バックアップファイルの削除
			deleteBackup();

		}catch(Exception ex){

			// Any failure, including a missing backup file, is reported through the result dialog
			// rather than thrown, so callers cannot tell whether the restore succeeded.
			String msg12 = ex.getMessage();
			showResultDialog(false, msg12);
		}
	}

	private void deleteBackup() throws IOException{

		// バックアップファイルのパスの取得
		File sdDir;
            sdDir = getDatabasePath("CarboCount.db");
        String currentDBPath = sdDir.getPath();

		// The path is rebuilt from the default database location, matching where backupDatabase
		// writes the copy.
		String backupDB = currentDBPath + "_bk";
		//バックアップファイルの削除
		File backup = new File(backupDB);
		AppState.deleteImageFile(backup);

	}

	private void importCarboList(){
		InputStream in = null;
		BufferedReader read = null;

		try {
			//バックアップの作成
			if(!backupDatabase()){

				// When the backup cannot be made, the import stops before any line is executed, so
				// the database is left as it was.
				showResultDialog(false, getString(StringIds.msg_backup_error));
				return;

			}

			MenuDatabase db = new MenuDatabase(this);

			// 各行の情報を取得する
			AssetManager as = getResources().getAssets();
			final String fileName = AppState.isJapaneseLocale() ?
					"carbolist_db.txt" : "carbolist_db_eng.txt";
			in = as.open(fileName);
			read = new BufferedReader(new InputStreamReader(in));
			String text;
			while ((text = read.readLine()) != null) {
				if (!text.equals("")) {

					// Each two-character backslash-n sequence becomes a real newline before
					// execution, so one asset line can carry multi-line text; blank lines are
					// skipped.
					text = text.replace("\\n", "\n");


					//取得した行をデータベースに追加
					db.execute(text);
				}
			}

			//正常終了時はバックアップファイルを削除
			deleteBackup();

			// On success the error text is empty, and showResultDialog ignores it.
			showResultDialog(true, "");

		} catch (Exception e) {
			String msg = e.getMessage();

			try{

				// restoreDatabase handles its own exceptions, so the dialog shown here carries the
				// import's error message.
				restoreDatabase();
				showResultDialog(false, msg);

			}catch(Exception ex){

				//エラー表示時の例外
				String msg2 = ex.getMessage();
				restoreDatabase();
				showResultDialog(false, msg2);

			}

		} finally {
			try {
				// Closing the reader also closes the wrapped asset stream, so the stream is closed
				// directly only when the reader was never created.
				if (read != null) read.close(); else if (in != null) in.close();
			} catch (IOException ignored) {
			}
		}
	}

	//現時点でDBに存在しているメニューデータをバックアップ
	private boolean backupDatabase(){
		try{
			//DBヘルパーをリセット
			CarboCountDbHelper.resetInstance();

            MetaSetting meta = new MetaSetting();
            meta.loadFromDb();

			// データーベースパスの取得
			// 保存先の設定によってパスを変える
			File sdDir;
			if(meta.getDataSaveKbn() != 2) {
				sdDir = getDatabasePath("CarboCount.db");
			}else{
				sdDir = getDatabasePath( AppState.dataDirPath
						+"/CarboCount.db");
			}

			String currentDBPath = sdDir.getPath();
			// The backup path always uses the default database location, even when the live
			// database is elsewhere, so deleteBackup can find it without reading the setting.
			String backupDB = getDatabasePath( "CarboCount.db").getPath() + "_bk";

			//元のDBファイルに対するチャンネルのオープン
			FileInputStream fromFile = new FileInputStream(currentDBPath);
			FileChannel fromChannel = fromFile.getChannel();

			//バックアップファイルに対するチャネルのオープン
			FileOutputStream toFile = new FileOutputStream(backupDB);
			FileChannel toChannel = toFile.getChannel();

			//DBデータをバックアップ用ファイルにコピー
			fromChannel.transferTo(0, fromChannel.size(), toChannel);
			fromChannel.close();
			toChannel.close();

			return true;
		}catch(Exception ex){
			String msg = ex.getMessage();

			// Any exception makes the method return false, which importCarboList reports as a
			// backup error.
			return false;
		}
	}

	@Override
	protected void CreateInit() {

		super.CreateInit();
	}

	//初期化ボタン処理
	public void btnClick_Init(View v) {

		try {
			// AlertDialog.Builderクラスを使ってAlertDialogの準備をする
			new AlertDialog.Builder(this)
				// AlertDialogのタイトルを設定する
				.setTitle(getResources().getString(StringIds.title_init_confirm))
				// メッセージを設定する
				.setMessage(getResources().getString(StringIds.msg_init_confirm))
					// ダイアログのYesボタンに対する処理
					.setPositiveButton(getResources().getString(StringIds.btn_yes),
							new DialogInterface.OnClickListener() {
								// The import runs only when Yes is pressed; the No handler does
								// nothing beyond closing the dialog.
								public void onClick(DialogInterface dialog, int whichButton) {

									//データのインポート
									importCarboList();

								}
							})
					// ダイアログのNoボタンに対する処理
					.setNegativeButton(getResources().getString(StringIds.btn_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
					// AlertDialogを表示する
					.show();
		} catch (Exception ex) {
		}

	}

	//処理結果のダイアログを表示する
	private void showResultDialog(boolean isSuccess, String error){

		AlertDialog.Builder dialog;
		String msg;

	    if(isSuccess){
	    	dialog = new AlertDialog.Builder(this).setTitle( StringIds.title_import_done);
	        msg = getResources().getString(StringIds.msg_import_done);

	    } else {
	    	dialog = new AlertDialog.Builder(this).setTitle( StringIds.title_import_error);
	        // The error text is appended directly after the generic message, with no separator.
	        msg = getResources().getString(StringIds.msg_import_error) + error;

	    }

	    dialog.setMessage(msg)
	          .setPositiveButton( StringIds.btn_ok,  null)
	          .show();
	}
}
