/*
 * Shows a paged preview of a glucose chart over a date range passed in the launching intent, and
 * saves every page into one PDF. CreateInit reads the range and modes and splits the range into
 * 14-day pages, the first window focus sizes the preview and draws page 1, and the page buttons
 * move pageNo with wrap-around. A save runs from the save button through prepareSave, which names
 * the file and asks before overwriting, to a worker thread that renders each page as JPEG into
 * PdfBuilder, writes the file and, on Android 10 and later, copies it into shared Documents
 * storage. The worker's finally block posts to a handler that closes the spinner and shows the
 * result; on success, OK logs the export and may offer mail. The page-date fields that
 * computePeriod writes are shared by the preview and the save loop.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.Vital;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.chart.BloodGlucoseChart;
import app.chart.GlucoseChartView;
import app.db.PdfLogEntry;
import app.fileexport.ImageFileExporter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PdfBuilder;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * 血糖PDF出力画面Activityクラスです。
 */
public class BloodPdfDisp extends BaseActivity {

	/**
	 * Compared with 1 in prepareSave and showMailConfirm: 1 names the file by month and logs the
	 * whole start month, while any other value uses the full start-to-end range; it defaults to 1
	 * when KIKAN_MODE is missing.
	 */
	private int periodMode;
	private int gluDispMode;			/* グラフ表示		    0:ﾍﾟｰｼﾞ  1:ｳｨﾝﾄﾞｳ			*/
	private int measValMode;			/* 測定値増減表示	    0:なし  1:あり			*/
	private int obiDispMode;			/* お薬表示　　　　　　 0:なし  1:あり			*/
	private int startYear;		/* 表示対象開始(年) 		*/
	private int startMonth;		/* 表示対象開始(月) 		*/
	private int startDay;		/* 表示対象開始(日)			*/
	private int endYear;		/* 表示対象終了(年) 		*/
	private int endMonth;		/* 表示対象終了(月) 		*/
	private int endDay;			/* 表示対象終了(日） 		*/
	/**
	 * Written only by computePeriod, and read by the chart setters that run right after it.
	 */
	private int pageStartYear;	/* ページ対象開始(年) 		*/
	private int pageStartMonth;	/* ページ対象開始(月) 		*/
	private int pageStartDay;	/* ページ対象開始(日)		*/
	private int pageEndYear;	/* ページ対象終了(年) 		*/
	private int pageEndMonth;	/* ページ対象終了(月) 		*/
	private int pageEndDay;		/* ページ対象終了(日） 		*/
	private Context context;
	/**
	 * Number of 14-day pages in the range, set in CreateInit; it bounds paging and sizes the
	 * per-page JPEG stream array.
	 */
	private int pageCount;
	/**
	 * One-based page shown in the preview, starting at 1.
	 */
	private int pageNo;
	private boolean firstFocus; 	/* 初回フォーカス時の初期表示フラグ */
	/**
	 * Only the exact string "OK" leads to the mail prompt after a save; any other value finishes
	 * the activity.
	 */
	private String mailDialog; 	/* メール送信オプション */
	/**
	 * App-specific external files folder on Android 10 and later, shared external storage before
	 * that, each followed by the app name and "/pdf"; it is empty when storage is not mounted.
	 */
	private String outputDir; 	/* PDFファイル出力フォルダ文字列 */
	private String pdfPath; 	/* PDFファイルパス */
	/**
	 * Cleared on the UI thread before the worker starts, set by the worker once writePdf returns,
	 * and read back on the UI thread; volatile makes the worker's write visible there.
	 */
	private volatile boolean pdfWritten; 	/* PDFファイル書込完了フラグ */
	private Button saveButton;
	private Button nextButton;
	private Button prevButton;
	private ImageView previewImage; 	/* プレビュー表示用ImageView　*/
	private TextView pageLabel; 	/* ページ番号ラベル */
	private AlertDialog.Builder resultDialog;
	public final int jpegInitialQuality = 100; 		/* 初期 画質指定 (jpeg) */
	/**
	 * Subtracted from the JPEG quality after each failed compress attempt in writePdfFile.
	 */
	public final int jpegQualityStep = 5; 			/* 画質調整用値(loop減算用) */
	private MediaScannerConnection scannerConnection;
	private final int outputLongSide = 294;	/* 出力サイズ上限値 */
	private final int outputShortSide = 210;	/* 出力サイズ上限値 */
	/**
	 * Built in prepareSave and reused as the MediaStore display name of the shared copy.
	 */
	String pdfFileName;
	private ProgressDialog progressDialog;
	/**
	 * Made with the no-argument constructor, so it uses the Looper of the thread that creates the
	 * activity; the worker's sendEmptyMessage therefore runs handleMessage on the UI thread, where
	 * dialogs may be touched.
	 */
	private Handler handler = new Handler()
	{
		/**
		 * メッセージ受信時の処理です。
		 *
		 * @param msg メッセージ
		 */
		public void handleMessage(final Message msg) {
			// The spinner is closed before the result dialog opens, so the two are never shown
			// together.
			progressDialog.dismiss();
			showSaveResultDialog();
		}
	};


	/**
	 * メディアスキャン処理の実装クラスです。
	 */
	MediaScannerConnection.MediaScannerConnectionClient scannerClient =
			new MediaScannerConnection.MediaScannerConnectionClient()
	{
		/**
		 * 接続時の処理です。
		 */
		public void onMediaScannerConnected()
		{
			// Scans the private copy at pdfPath as a PDF so media queries can see it.
			String mediaFilePath = pdfPath;
			scannerConnection.scanFile(mediaFilePath, "application/pdf");
		}
		public void onScanCompleted(final String path, final Uri uri)
		{
			// Releases the scanner connection once the single scan it was opened for has finished.
			scannerConnection.disconnect();
		}
	};

	/**
	 * 表示プレビューの描画を行います。
	 */
	private void renderPdfPreview()
	{
		// Recomputes the page dates for the current pageNo first, so the setters below get that
		// page's range.
		computePeriod(pageNo);
		try {
			// Window-mode chart, chosen by refreshPreview when gluDispMode is not 0; the page-mode
			// chart is in renderPagePreview.
			GlucoseChartView mChart = new GlucoseChartView(this);
			mChart.setDisplayMode(periodMode);
			mChart.setShowValues(measValMode);
			mChart.setChartType(obiDispMode);
			mChart.setFromYear(startYear);
			mChart.setFromMonth(startMonth);
			mChart.setFromDay(startDay);
			mChart.setToYear(endYear);
			mChart.setToMonth(endMonth);
			mChart.setToDay(endDay);
			mChart.setCalendarYear(pageStartYear);
			mChart.setCalendarMonth(pageStartMonth);
			mChart.setCalendarDay(pageStartDay);
			mChart.setMarkYear(pageEndYear);
			mChart.setMarkMonth(pageEndMonth);
			mChart.setMarkDay(pageEndDay);
			mChart.setTotalCount(pageCount);
			mChart.setCurrentIndex(pageNo);
			mChart.drawAll();
			// If anything above throws, the catch keeps the previous preview image.
			previewImage.setImageBitmap(mChart.getBitmap());
			System.gc();
		} catch (Exception e) {
		}
	}

	/**
	 * プレビューを再描画します。
	 */
	private void refreshPreview()
	{
		System.gc();
		// Same choice as in writePdfFile: mode 0 draws the page-layout chart and any other value
		// draws the window chart.
		if(gluDispMode == 0) {
			renderPagePreview();
		} else {
			renderPdfPreview();
		}
	}

	/**
	 * プレビューの縦横比を調整します。
	 */
	private void resizePreview()
	{
		try {
			final double wideRatio = 1.4;
			// Width is height times 1.4, so a 500-pixel-high view becomes 700 wide; getHeight is
			// only useful after layout, which is why this runs on first window focus.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(previewImage.getHeight() * wideRatio), previewImage.getHeight());
			previewImage.setLayoutParams(lp);
		} catch (Exception e) {
		}
	}

	/**
	 * 保存結果ダイアログを表示します。
	 */
	private void showSaveResultDialog()
	{
		DialogInterface.OnClickListener listener;
		// Success is judged by whether the PDF was written into the output folder. Only then does OK lead on to the
		// log entry and the mail prompt, while the failure dialog's OK just closes it.
		File Outputfile = new File(outputDir);
		if (pdfWritten && Outputfile.exists()){
			resultDialog = new AlertDialog.Builder(this);
			resultDialog.setTitle(getResources().getString(StringIds.pdfSavedTitle));
			// The full path is added to the message so the user can see where the file went.
			resultDialog.setMessage(getResources().getString(StringIds.pdfSavedMessage) + pdfPath);
			listener = new DialogInterface.OnClickListener()
			{
			// Only the success dialog continues, to logging and the mail prompt.
			public void onClick(final DialogInterface dialog,final int which){showMailConfirm();}};
		} else {
			resultDialog = new AlertDialog.Builder(this);
			resultDialog.setTitle(getResources().getString(StringIds.pdfSaveFailedTitle));
			resultDialog.setMessage(getResources().getString(StringIds.pdfSaveFailedMessage) + pdfPath);
			// With a null listener, OK just closes the dialog and the activity stays open.
			listener = null;
		}
		resultDialog.setPositiveButton("OK", listener);
		resultDialog.show();
	}

	/**
	 * バックグラウンドで保存を実行します。
	 */
	private void saveInBackground()
	{
		// 保存処理
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getResources().getString(StringIds.pdfSaving));
		// The spinner cannot be cancelled, so it blocks input until the handler dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Reset before the worker starts so that a true left over from an earlier save cannot be
		// reported as success.
		pdfWritten = false;
		// A new thread is started for each save; it always ends by posting to the handler.
		Thread thread = new Thread(new PdfWriteTask());
		thread.start();
	}
	/**
	 * PDF出力のバックグラウンドタスクです。
	 */
	private class PdfWriteTask implements Runnable {
		public void run() {
			writePdfFile();
		}
	}
	/**
	 * ファイル保存処理の準備を行います。
	 */
	private void prepareSave()
	{
		try {
			if (periodMode == 1) {
				if (gluDispMode == 1) {
					// In month mode the name is the prefix, "G_" in window mode, then a four-digit
					// year and two-digit month joined by a hyphen; otherwise both full dates
					// appear as yyyymmdd joined by a hyphen.
					pdfFileName = getResources().getString(StringIds.pdfFilePrefix) + "G_" + String.format("%04d-%02d", startYear, startMonth) + ".pdf";
				} else {
					pdfFileName = getResources().getString(StringIds.pdfFilePrefix) + String.format("%04d-%02d", startYear, startMonth) + ".pdf";
				}
			} else {
				if (gluDispMode == 1) {
					pdfFileName = getResources().getString(StringIds.pdfFilePrefix) + "G_" + String.format("%04d%02d%02d-%04d%02d%02d", startYear, startMonth, startDay, endYear, endMonth, endDay) + ".pdf";
				} else {
					pdfFileName = getResources().getString(StringIds.pdfFilePrefix) + String.format("%04d%02d%02d-%04d%02d%02d", startYear, startMonth, startDay, endYear, endMonth, endDay) + ".pdf";
				}
			}

			pdfPath = outputDir + File.separator + pdfFileName;

			// Creates any missing folders on the path before the existence check and the write.
			File outputDirFile = new File(pdfPath).getParentFile();
			if (!outputDirFile.exists()) {
				outputDirFile.mkdirs();
			}
			// If the file exists, Yes starts the save and No leaves everything as it was.
			if (new File(pdfPath).exists()){ //ファイル存在時処理
				AlertDialog.Builder oDialog = new AlertDialog.Builder(BloodPdfDisp.this);
				oDialog.setTitle(getResources().getString(StringIds.overwriteTitle));
				oDialog.setMessage(getResources().getString(StringIds.overwriteMessage));
				oDialog.setPositiveButton(getResources().getString(StringIds.yes), new DialogInterface.OnClickListener(){
					public void onClick(final DialogInterface dialog,final int which){saveInBackground();}});
				oDialog.setNegativeButton(getResources().getString(StringIds.no), new DialogInterface.OnClickListener(){
					public void onClick(final DialogInterface dialog,final int which){}});
				oDialog.show();
			} else {
				saveInBackground();
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}
	/**
	 * PDFファイルを生成します（バックグラウンドスレッド内で実行）。
	 */
	private void writePdfFile()
	{
		try {
			try {
				System.gc();
				// One JPEG stream per page, indexed from 0 while page numbers run from 1.
				ByteArrayOutputStream[] bos = new ByteArrayOutputStream[pageCount];
				boolean bOK;
				PdfBuilder pdfDoc = new PdfBuilder(true); // PDFファイル作成

				for (int n = 0; n < pageCount; n++) {
					// Sets the page-date fields for this one-based page before the chart reads
					// them.
					computePeriod(n + 1);
					bOK = false;

					int dispqty = 100; //初期画質
					if (gluDispMode == 0) {  // 1ページ毎ビットマップJpeg-byte変換
						BloodGlucoseChart mChart = new BloodGlucoseChart(this);

						mChart.setDisplayMode(periodMode);
						mChart.setShowValues(measValMode);
						mChart.setChartType(obiDispMode);
						mChart.setFromYear(startYear);
						mChart.setFromMonth(startMonth);
						mChart.setFromDay(startDay);
						mChart.setToYear(endYear);
						mChart.setToMonth(endMonth);
						mChart.setToDay(endDay);
						mChart.setCalendarYear(pageStartYear);
						mChart.setCalendarMonth(pageStartMonth);
						mChart.setCalendarDay(pageStartDay);
						mChart.setMarkYear(pageEndYear);
						mChart.setMarkMonth(pageEndMonth);
						mChart.setMarkDay(pageEndDay);
						mChart.setTotalCount(pageCount);
						mChart.setCurrentIndex(n + 1);
						mChart.drawAll();

						// Compresses at quality 100 and, while compress returns false, retries
						// with a fresh stream at 5 less, for at most 20 tries (100 down to 5).
						while ((dispqty > 0) && (!bOK)) {
							bos[n] = new ByteArrayOutputStream();
							System.gc();
							bOK = mChart.getBitmap().compress(Bitmap.CompressFormat.JPEG, dispqty, bos[n]);
							dispqty -= jpegQualityStep;
						}
						// Frees the chart once its bitmap has been encoded, before the next page
						// is drawn.
						mChart.release();
					} else { // 画面部分
						GlucoseChartView mChart = new GlucoseChartView(this);

						mChart.setDisplayMode(periodMode);
						mChart.setShowValues(measValMode);
						mChart.setChartType(obiDispMode);
						mChart.setFromYear(startYear);
						mChart.setFromMonth(startMonth);
						mChart.setFromDay(startDay);
						mChart.setToYear(endYear);
						mChart.setToMonth(endMonth);
						mChart.setToDay(endDay);
						mChart.setCalendarYear(pageStartYear);
						mChart.setCalendarMonth(pageStartMonth);
						mChart.setCalendarDay(pageStartDay);
						mChart.setMarkYear(pageEndYear);
						mChart.setMarkMonth(pageEndMonth);
						mChart.setMarkDay(pageEndDay);
						mChart.setTotalCount(pageCount);
						mChart.setCurrentIndex(n + 1);
						mChart.drawAll();
						while ((dispqty > 0) && (!bOK)) {
							bos[n] = new ByteArrayOutputStream();
							System.gc();
							bOK = mChart.getBitmap().compress(Bitmap.CompressFormat.JPEG, dispqty, bos[n]);
							dispqty -= jpegQualityStep;
						}
						mChart.release();
					}
					bos[n].flush();
					// Hands this page's JPEG bytes to the PDF as one image, in page order.
					pdfDoc.addImage(bos[n].toByteArray());
					bos[n].close();
					System.gc();
				}
				pdfDoc.setFilePath(pdfPath);
				pdfDoc.writePdf();
				// Set only after writePdf returns; a failure in the shared copy below does not
				// clear it.
				pdfWritten = true;
				// 共有ストレージ(Documents)にも保存
				File pdfFile = new File(pdfPath);
				if (pdfFile.exists()){
					// Only from Android 10 is the file also copied through MediaStore, since
					// before that outputDir already lies on shared storage.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {  //Android10以降
						FileInputStream fis = new FileInputStream(pdfFile);
						ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
						// The buffer is as large as the whole file, so the loop usually finishes
						// in one read and appends each chunk it gets.
						final int bufferSize = (int) pdfFile.length(); // 配列化するとき int型でキャストになるので注意
						final byte[] buffer = new byte[bufferSize];
						int len;
						try {
							while ((len = fis.read(buffer)) != -1) {
								byteBuffer.write(buffer, 0, len);
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							fis.close();
						}
						byte[] bytePdfData = byteBuffer.toByteArray();
						String Dirs;
						// The first matching gate picks the subfolder name, and "dalvaRen" is used
						// when none matches.
						if(FeatureGateOne.ConnectivityChecker.isEnabled()) {
							// Becomes the subfolder under Documents in the relative path below.
							Dirs = "WeCheck";
						}else if(app.integrity.PackageChecker.isTrustedBuild()) {
							Dirs = "TaraTsek";
						}else if(esmbp.ActivityChecker.isEnabled()) {
							Dirs = "eSMBP";
						}else if(app.modes.AppVariantChecker.isOfficialBuild()) {
							Dirs =  "SmartOneHealth";
						}else if(device.FeatureFlags.isEnabled()) {
							Dirs =  "SaluDi";
						} else {
							Dirs =  "dalvaRen";
						}
						try {
							ContentResolver resolver = getContentResolver();
							ContentValues contentValues = new ContentValues();
							// The shared copy keeps the private file's name and is placed under
							// Documents plus the chosen subfolder.
							contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, pdfFileName);
							contentValues.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/pdf");
							contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + File.separator + Dirs);
							contentValues.put(MediaStore.MediaColumns.TITLE, "BPpdf");
							// DATE_ADDED is given in seconds, while DATE_TAKEN is given in
							// milliseconds.
							contentValues.put(MediaStore.Files.FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
							contentValues.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
							Uri ImagesUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
							// Inserting the row returns the content URI that the following writes
							// open.
							Uri uriTarget = resolver.insert(ImagesUri, contentValues);
							try {
								ParcelFileDescriptor ofd = getContentResolver().openFileDescriptor(uriTarget, "w");
								FileOutputStream fos=new FileOutputStream(ofd.getFileDescriptor());
								fos.write(bytePdfData);
								fos.close();
								ofd.close();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							try (OutputStream out = resolver.openOutputStream(uriTarget)) {
								out.write(bytePdfData);
							}
						} catch (Exception printError) {
							printError.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				// Returning skips the media scan, but the finally block still posts to the
				// handler, so the spinner closes and the result dialog appears.
				e.getMessage();
				return;
			}
			try {
				// Uses the application context; scannerClient scans pdfPath once connected and
				// then disconnects.
				scannerConnection = new MediaScannerConnection(this.getApplicationContext(), scannerClient);
				scannerConnection.connect();
			} catch (Exception e){
			}
		} finally {
			// Runs on every path, including the early return, so the UI thread always hears that
			// the worker ended.
			handler.sendEmptyMessage(0);
		}
	}


	/**
	 * PDFをメールで送信します。
	 */
	private void sendByMail()
	{
		SharedPreferences prefGlc = PreferenceManager.getDefaultSharedPreferences(this);
		// Gathers up to three recipient addresses from preferences in order 1, 2, 3, and skips
		// empty ones.
		ArrayList<String> mailto = new ArrayList<>();
		mailto.clear();
		if (prefGlc.getString("PrefPDFOutMail1", "").length() > 0) {
			mailto.add(prefGlc.getString("PrefPDFOutMail1", ""));
		}
		if (prefGlc.getString("PrefPDFOutMail2", "").length() > 0) {
			mailto.add(prefGlc.getString("PrefPDFOutMail2", ""));
		}
		if (prefGlc.getString("PrefPDFOutMail3", "").length() > 0) {
			mailto.add(prefGlc.getString("PrefPDFOutMail3", ""));
		}

		String type = "application/pdf";
		String imgPath = pdfPath;
		// Shares the private PDF file, then closes this screen.
		ImageFileExporter.shareFileByEmail(this, this, mailto.toArray(new String[0]), "", "", imgPath, type);
		finish();
	}

	private void showMailConfirm() {

		try {
			PdfLogEntry entry = new PdfLogEntry();
			// The table name is AppState.currentTimestamp().
			entry.setTableName(AppState.currentTimestamp());
			entry.setOutMode(periodMode);

			String eDay = "";
			// Starts from the base flag and adds one constant for each enabled option, so window
			// mode with values shown adds pdfFlagFour and pdfFlagEight.
			int startFlag = PdfLogEntry.pdfFlagTwo;
			// In month mode the log covers the whole start month: Calendar months start at 0,
			// hence startMonth - 1, and getActualMaximum gives the last day, such as 30 for month
			// 4 or 29 for month 2 in a leap year.
			if (periodMode == 1) {
				Calendar c = Calendar.getInstance();
				c.set(startYear, startMonth - 1, 1);
				int endMaxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				entry.setStartDate(String.valueOf(startYear) + String.format ("%02d", startMonth) + "01");
				eDay = String.valueOf(startYear) + String.format ("%02d", startMonth) + String.format ("%02d", endMaxDay);
			} else {
				entry.setStartDate(String.valueOf(startYear) + String.format ("%02d", startMonth) + String.format ("%02d", startDay));
				eDay = String.valueOf(endYear) + String.format ("%02d", endMonth) + String.format ("%02d", endDay);
			}
			entry.setEndDate(eDay);

			if (gluDispMode == 1) {
				//グラフ ウィンドウ表示
				startFlag += PdfLogEntry.pdfFlagFour;
			}
			if (measValMode == 1) {
				//再測定値　画面表示有り
				startFlag += PdfLogEntry.pdfFlagEight;
			}
			if (obiDispMode == 1) {
				//お薬情報　画面表示有り
				startFlag += PdfLogEntry.pdfFlagSixteen;
			}

			entry.setFormatKbn(startFlag);
			entry.setPdfKbn(PdfLogEntry.outModePrint);
			// 登録
			entry.insert(AppState.mainDb);
		} catch (Exception e) {
			// A logging failure is only recorded, and the mail step below still runs.
			AppState.logError("PDFLog err! msg=" + e.getMessage());
		}

		// Yes sends the mail and No closes the screen, so either answer ends the activity.
		if(mailDialog.equals("OK")) {

			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(StringIds.mailConfirmTitle))
			.setMessage(getResources().getString(StringIds.mailConfirmMessage))
			.setPositiveButton(getResources().getString(StringIds.yes),
			new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,final int which) {
					sendByMail();
				}
			})
			.setNegativeButton(getResources().getString(StringIds.no),
			new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog,final int which) {
					BloodPdfDisp.this.finish();
				}
			}) .show();
		} else {
			finish();
		}
	}
	/**
	 * ページ番号ラベルを更新します。
	 */
	private void updatePageLabel()
	{
		try {
			// Shows the page as "pageNo/pageCount" plus a suffix, such as "2/5" and then the
			// suffix.
			pageLabel.setText(pageNo + "/" + pageCount + getResources().getString(StringIds.pageSuffix));
		} catch (Exception e) {
		}
	}
	/**
	 * 指定ページの対象期間を計算します。
	 * @param pPage ページ番号
	 */
	private void computePeriod(final int pPage)
	{
		// Page p starts (p-1)*14 days after the range start. Calendar.add rolls over months, so
		// day 25 of a 31-day month plus 14 days gives day 8 of the next month.
		Calendar c = Calendar.getInstance();
		c.set(startYear,  startMonth-1, startDay);
		c.add(Calendar.DAY_OF_MONTH, (pPage-1)*14);		// 対象開始日
		pageStartYear = c.get(Calendar.YEAR);
		pageStartMonth = c.get(Calendar.MONTH)+1;
		pageStartDay = c.get(Calendar.DAY_OF_MONTH);
		c = Calendar.getInstance();
		c.set(startYear,  startMonth-1, startDay);
		// Adding 14*p - 1 days makes each page cover 14 days counting both ends: page 1 covers
		// days 0 to 13 after the start.
		c.add(Calendar.DAY_OF_MONTH, 14*pPage -1);		// 対象終了日
		Calendar c1 = Calendar.getInstance();
		c1.set(endYear,  endMonth-1, endDay);
		// The page end is clamped to the range end. Starting on day 1 and ending on day 20, page 2
		// would run to day 28 but ends on day 20, and an equal date also takes the range end.
		if(c.getTime().compareTo(c1.getTime()) < 0) {
			pageEndYear = c.get(Calendar.YEAR);
			pageEndMonth = c.get(Calendar.MONTH)+1;
			pageEndDay = c.get(Calendar.DAY_OF_MONTH);
		} else {
			pageEndYear = c1.get(Calendar.YEAR);
			pageEndMonth = c1.get(Calendar.MONTH)+1;
			pageEndDay = c1.get(Calendar.DAY_OF_MONTH);
		}

	}
	/**
	 * ページプレビューを描画します。
	 */
	private void renderPagePreview()
	{
		// As in renderPdfPreview, the page dates are set for pageNo before the chart is
		// configured.
		computePeriod(pageNo);
		try {
			// Page-layout chart, used when gluDispMode is 0, the same type that writePdfFile
			// encodes in that mode.
			BloodGlucoseChart mChart = new BloodGlucoseChart(this);
			mChart.setDisplayMode(periodMode);
			mChart.setShowValues(measValMode);
			mChart.setChartType(obiDispMode);
			mChart.setFromYear(startYear);
			mChart.setFromMonth(startMonth);
			mChart.setFromDay(startDay);
			mChart.setToYear(endYear);
			mChart.setToMonth(endMonth);
			mChart.setToDay(endDay);
			mChart.setCalendarYear(pageStartYear);
			mChart.setCalendarMonth(pageStartMonth);
			mChart.setCalendarDay(pageStartDay);
			mChart.setMarkYear(pageEndYear);
			mChart.setMarkMonth(pageEndMonth);
			mChart.setMarkDay(pageEndDay);
			mChart.setTotalCount(pageCount);
			mChart.setCurrentIndex(pageNo);
			mChart.drawAll();
			previewImage.setImageBitmap(mChart.getBitmap());
			System.gc();
		} catch (Exception e) {
		}
	}

	/**
	 * 戻るボタンが押下されました時の処理です。
	 *
	 * @param v ビュー
	 */
	public void BtnBack_Click(final View v)
	{
		try {
			finish();
		} catch (Exception e) {
		}
	}

	/**
	 * 前頁/次頁ボタンが押下されました時の処理です。
	 *
	 * @param v ビュー
	 */
	public void BtnIndex_Click(final View v)
	{
		try {
			// Going back from page 1 wraps to the last page.
			if(v == prevButton) { // 前頁
				pageNo--;
				if(pageNo <= 0) {
					pageNo = pageCount;
				}
			}
			// Going forward from the last page wraps to page 1; with a single page, both buttons
			// stay on page 1.
			if(v == nextButton) {
				pageNo++;
				if(pageNo > pageCount) {
					pageNo = 1;
				}
			}
			updatePageLabel();
			refreshPreview();
		} catch (Exception e) {
		}
	}

	/**
	 * 保存ボタンが押下されました時の処理です。
	 *
	 * @param v ビュー
	 */
	public void BtnSaveFile_Click(final View v)
	{
		try {
			// Android 10 and later needs no storage permission here, because the code writes to
			// the app-specific folder and through MediaStore.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				prepareSave();
			} else if (AppState.isGranted(AppState.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", 120))) {
				prepareSave();
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}


	/*****************************************************************************************
	 * GUI側イベント
	 ********************************************************/

	protected void CreateInit() {
		try {
			// Paging starts at 1, and firstFocus lets the first window focus draw the preview.
			pageNo = 1;
			context = this;
			firstFocus = true;
			previewImage = (ImageView) findViewById(ViewIds.imgPreview);
			saveButton = (Button) findViewById(ViewIds.btnSave);
			nextButton = (Button) findViewById(ViewIds.btnNext);
			prevButton = (Button) findViewById(ViewIds.btnPrev);
			pageLabel = (TextView) findViewById(ViewIds.txtPage);
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				Calendar cal = Calendar.getInstance();
				// Any missing key falls back to 1 for the period mode, 0 for the other modes and
				// today's date for both ends of the range.
				periodMode = extras.getInt("KIKAN_MODE", 1);
				gluDispMode = extras.getInt("GLUDISP_MODE", 0);
				measValMode = extras.getInt("MEASVAL_MODE", 0);
				obiDispMode = extras.getInt("OBIDISP_MODE", 0);
				startYear = extras.getInt("YEAR_STR", cal.get(Calendar.YEAR));
				startMonth = extras.getInt("MONTH_STR", cal.get(Calendar.MONTH) + 1);
				startDay = extras.getInt("DAY_STR", cal.get(Calendar.DAY_OF_MONTH));
				endYear = extras.getInt("YEAR_END", cal.get(Calendar.YEAR));
				endMonth = extras.getInt("MONTH_END", cal.get(Calendar.MONTH) + 1);
				endDay = extras.getInt("DAY_END", cal.get(Calendar.DAY_OF_MONTH));
				mailDialog = extras.getString("MAIL_DIALOG");

				// Dates are packed as yyyymmdd integers for the day-difference helper.
				int sDt = 10000 * startYear + 100 * startMonth + startDay;
				int eDt = 10000 * endYear + 100 * endMonth + endDay;
				double wPage = (AppState.daysBetweenDateStrings("yyyymmdd", String.valueOf(sDt), String.valueOf(eDt)) + 1) / 14.0;
				// The inclusive day count is split into 14-day pages and rounded up: a 29-day
				// difference gives 30 days, and 30/14 ≈ 2.14 rounds up to 3 pages.
				pageCount = (int) Math.ceil(wPage);
			} else {
				// Without extras the screen closes, and the range and page fields stay unset.
				finish();
			}

			boolean mExternalRead = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
			if (mExternalRead) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					outputDir = getExternalFilesDir(null).getPath() + "/" + AppConstants.getAppName() + "/pdf";
				} else {
					outputDir = Environment.getExternalStorageDirectory().getPath() + "/" + AppConstants.getAppName() + "/pdf";
				}
			} else {
				outputDir = "";
			}
			// Shows "1/pageCount" until the user pages.
			updatePageLabel();
		} catch (Exception e) {
			e.getMessage();
		}
	}

	/**
	 * Activityが生成される時の処理です。
	 *
	 * @param savedInstanceState 保存されたインスタンスの状態。前回保存されていない場合はnull
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout has to be set before CreateInit looks up its views.
		setContentView(LayoutIds.bloodPdfDisp);
		CreateInit();
	}

	protected void onDestroy() {
		super.onDestroy();
		try {
			// Clears the preview so that the ImageView no longer refers to the last chart bitmap.
			previewImage.setImageDrawable(null);
			System.gc();
		} catch (Exception e) {
		}
	}

	/**
	 * パーミッションリクエストの結果を処理します。
	 *
	 * @param requestCode リクエストコード
	 * @param permissions パーミッション
	 * @param grantResults 付与結果
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode,
										   final String[] permissions,
										   final int[] grantResults) {
		try {
			// Only request 120 with a granted first result resumes the save; a denial does
			// nothing.
			if (120 == requestCode) {
				if (grantResults.length > 0) {
					if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						prepareSave();
					}
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs only on the first focus, when the preview has been laid out and has a height; later
		// focus changes do not redraw.
		if(firstFocus) {
			firstFocus = false;
			resizePreview();
			refreshPreview();
		}
	}
}
