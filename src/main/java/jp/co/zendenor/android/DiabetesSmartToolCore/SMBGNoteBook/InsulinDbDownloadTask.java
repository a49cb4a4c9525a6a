package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import app.db.MetaSetting;

/**
 * インスリンDBダウンロードタスク。HttpURLConnectionを使用してDBファイルをダウンロードする。
 **/
public final class InsulinDbDownloadTask extends AsyncTask<URL, Void, Boolean> {

	/** ダウンロードしたDBを保存するファイル名 */
	private String filePath = "";

	/**
	 * コンストラクタ
	 * 
	 * @param filePath ダウンロードしたDBを保存するファイル名
	 */
	public InsulinDbDownloadTask(String filePath) {
		InsulinShuSearchInput.log("InsulinHttpGetTask");
        // A null or empty path keeps the default "".
        if (filePath != null && filePath.length() > 0) {
        	this.filePath = filePath;
        }
	}

	@Override
	protected Boolean doInBackground(URL... params) {
		InsulinShuSearchInput.log("InsulinHttpGetTask-doInBackground");
		// This holds the destination file path. It starts as the constructor path unless the
		// setting below replaces it.
		String urlStr = filePath;

		HttpURLConnection con = null;
		try {
			// Only the first URL is used. Calling with no URL throws
			// ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
			URL url01 = params[0];
			InsulinShuSearchInput.log("InsulinHttpGetTask-doInBackground-url:" + url01);

			//ダウンロード先のDBのファイル名を取得
			MetaSetting metaSetting = new MetaSetting();
			metaSetting.loadFromDb();
			// When the setting is 2, the file is saved as insulinMaster.db under
			// AppState.dataDirPath.
			if (metaSetting.getDataSaveKbn() == 2) {
				urlStr = AppState.dataDirPath + "/" + "insulinMaster.db";
			}
			InsulinShuSearchInput.log("InsulinHttpGetTask-doInBackground-filePath:" + urlStr);

			con = (HttpURLConnection) url01.openConnection();
			// 通信
			con.connect();
			InsulinShuSearchInput.log("InsulinHttpGetTask-doInBackground-con.connect()");
			final int status = con.getResponseCode();
			InsulinShuSearchInput.log("InsulinHttpGetTask-doInBackground-status:" + status);

			// Any status other than 200 writes no file and returns false.
			if (status == HttpURLConnection.HTTP_OK) {
				// 通信確立
				InputStream in = con.getInputStream();
				DataInputStream dataInput = new DataInputStream(in);
				// The body goes to a temporary file first, so a transfer that breaks off leaves the
				// stored database untouched.
				File tmpFile = new File(urlStr + ".tmp");
				FileOutputStream fos = null;
				byte[] buffer = new byte[4096];
				int size;
				try {
					fos = new FileOutputStream(tmpFile);
					DataOutputStream output = new DataOutputStream(fos);

					InsulinShuSearchInput.log("InsulinHttpGetTask-doInBackground-ファイルを読み込む");
					// The body is copied in 4096-byte chunks until the stream ends.
					while ((size = dataInput.read(buffer)) != -1) {
						output.write(buffer, 0, size);
					}
				} finally {
					// アプリケーションが保持していたコンピュータ資源をすべて解放
					try {
						if (fos != null) {
							fos.close();
						}
					} finally {
						dataInput.close();
						in.close();
					}
				}
				// The whole file is then copied over the database in place, not renamed, so a
				// helper that already holds the database open reads the new content.
				FileInputStream tmpInput = new FileInputStream(tmpFile);
				try {
					fos = new FileOutputStream(urlStr);
					while ((size = tmpInput.read(buffer)) != -1) {
						fos.write(buffer, 0, size);
					}
				} finally {
					tmpInput.close();
					fos.close();
				}
				tmpFile.delete();
				InsulinShuSearchInput.log("InsulinHttpGetTask-doInBackground-処理成功");
				return true;
			}
		} catch (IOException e) {
			InsulinShuSearchInput.log("InsulinHttpGetTask-doInBackground-ERR" + e.getLocalizedMessage());
			e.printStackTrace();
		} finally {
			// The connection is closed on success and on failure alike.
			if (con != null) {
				// コネクションを切断
				InsulinShuSearchInput.log("InsulinHttpGetTask-doInBackground-コネクションを切断");
				con.disconnect();
				con = null;
			}
		}
		return false;
	}
}
