/*
 * Shows a paged preview of glucose charts and summaries for either a single month or a date range,
 * then renders every page to a JPEG and packs the images into one PDF file. The intent extras set
 * the period, the mode and a comma-separated list of page format codes, and each code picks the
 * chart view that draws its page, both for the preview in showCurrentPage and for the export in
 * buildPdf. Saving runs the build on a worker thread behind a spinner the user cannot cancel, and
 * the worker always posts to handler, which closes the spinner and shows the result on the UI
 * thread. After a successful save a log row records what was exported, and when the caller asked
 * for it the PDF can be mailed to addresses kept in shared preferences. On Android 10 and later
 * the PDF is also copied into the shared Documents collection through MediaStore, and then, unless
 * an earlier step threw, the path is handed to the media scanner.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.annotation.SuppressLint;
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
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import esmbp.ActivityChecker;
import FeatureGateOne.ConnectivityChecker;
import app.db.PdfLogEntry;
import device.FeatureFlags;
import app.fileexport.ImageFileExporter;
import app.glucose2.ChartView;
import app.glucose2.GlucoseGraphView;
import app.glucose2.GlucoseTimelineView;
import app.glucose2.MonthGraphView;
import app.glucose2.MonthlyChartView;
import app.glucose2.PeriodChartView;
import app.integrity.PackageChecker;
import app.modes.AppVariantChecker;
import helpers.AppInitializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PdfBuilder;

public class GluPdfDisp extends BaseActivity {
	// フラグ
	private boolean initialized, scheduleFlag;
	/**
	 * buildPdf writes this on the worker thread, resetting it to false at the start and setting it
	 * to true only when the build throws. showResultDialog reads it on the UI thread after the
	 * handler message, so it sees the result of the build that just ended.
	 */
	private boolean pdfSaveFailed;
	// 入出力フォルダ
	private String outputDir, outputPath;
	// ディスプレイ
	private Display display;
	// ディスプレイマトリックス
	private DisplayMetrics displayMetrics;
	// コンテキスト
	private Context context;
	// ダイアログビルダー
	private AlertDialog.Builder dialogBuilder;
	// プログレスダイアログ
	private ProgressDialog progressDialog;
	// ビュー
	private ImageView previewImage;
	/**
	 * Shows "current/total" followed by a suffix string, and updatePageLabel refreshes it whenever
	 * pageIndex changes.
	 */
	private TextView pageLabel;
	/**
	 * BtnIndex_Click tells prevButton and nextButton apart by comparing the clicked view against
	 * each one.
	 */
	private Button actionButton, nextButton, prevButton;
	// PDF設定
	public final int maxJpegQuality = 100;
	/**
	 * The export loop compresses each page at maxJpegQuality first and lowers the quality by this
	 * step until compress succeeds. That gives at most 20 tries, at 100, 95, ... down to 5, and
	 * quality 0 is never tried because the loop stops once quality is no longer above zero.
	 */
	public final int jpegQualityStep = 5;
	/**
	 * 294 against 210 only sets the preview's aspect ratio in resizePreview, so only the ratio
	 * matters and not the units.
	 */
	private final int paperHeight = 297 - 3; // mm
	private final int paperWidth = 210; // mm
	// その他
	private int pageIndex, pageCount, periodMode, year, month, startYear,
			startMonth, startDay, endYear, endMonth, endDay;
	/**
	 * Holds one entry per page, split from the GRAPH_FORMAT extra. "1" picks the glucose graph
	 * views, "2" the summary views, and any value above 10 is a screen-copy page whose row or page
	 * number is the value minus 10, so "12" draws number 2.
	 */
	private String[] graphFormats;
	/**
	 * Only the exact string "OK" makes logAndOfferMail ask about mailing. Any other value finishes
	 * the activity right after logging.
	 */
	private String mailDialogFlag;
	// 出力ファイル名
	String fileName;
	// MediaScannner サービス
	MediaScannerConnection scanConnection;

	// 戻るボタン
	public void BtnBack_Click(View v) {
		try {
			// 画面[終了]
			GluPdfDisp.this.finish();
		} catch (Exception ex) {
		}
	}

	// ページ選択ボタン
	public void BtnIndex_Click(View v) {
		// pageIndex is 1-based and wraps in both directions. With 3 pages, previous from 1 goes to
		// 0 and wraps to 3, and next from 3 goes to 4 and wraps to 1.
		try {
			if (v == prevButton) {
				pageIndex--;
				if (pageIndex <= 0) {
					pageIndex = pageCount;
				}
			}
			if (v == nextButton) {
				pageIndex++;
				if (pageIndex > pageCount) {
					pageIndex = 1;
				}
			}
			// ページラベルを更新
			updatePageLabel();
			// ページを表示する
			showCurrentPage();
		} catch (Exception ex) {
		}
	}

	// 保存ボタン
	public void BtnSaveFile_Click(View v) {
		// Below Android 10 the file goes to shared external storage, so a storage permission must
		// be held first. Without it the click returns, and a later grant reported to
		// onRequestPermissionsResult calls savePdf. From Android 10 the output goes to the
		// app-specific directory chosen in CreateInit, so no check is made.
		try {
			// ストレージのアクセス権限を確認
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				boolean ret = AppState.isGranted(AppState.checkStoragePermission(this));
				if (!ret)
					return;
			}

            // PDF保存
            savePdf();
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	// 初期化
	protected void CreateInit() {
		// Must run after setContentView because it looks up the views by id. It also sets
		// initialized, so the first window-focus change can size and draw the preview once the
		// layout has real dimensions.
		try {
			// ページインデックス
			this.pageIndex = 1;

			// コンテキスト
			this.context = this;

			// 初期化フラグ
			this.initialized = true;

			// ビュー
			previewImage = (ImageView) findViewById(ViewIds.previewImage);
			actionButton = (Button) findViewById(ViewIds.actionButton);
			nextButton = (Button) findViewById(ViewIds.nextButton);
			prevButton = (Button) findViewById(ViewIds.prevButton);
			pageLabel = (TextView) findViewById(ViewIds.pageLabel);

			// ディスプレイ
			display = getWindowManager().getDefaultDisplay();

			// ディスプレイマトリックス
			displayMetrics = new DisplayMetrics();

			// ディスプレイを取得
			display.getMetrics(displayMetrics);

			// バンドル
			Bundle extras = getIntent().getExtras();

			if (extras != null) {
				// Missing extras default to the current month and day. Calendar.MONTH is 0-based,
				// hence the +1, so the stored months run from 1 to 12.
				Calendar now = Calendar.getInstance();

				// 月表示
				this.year = extras.getInt("YEAR", now.get(Calendar.YEAR));
				this.month = extras
						.getInt("MONTH", now.get(Calendar.MONTH) + 1);

				// 選択モード
				this.periodMode = extras.getInt("KIKAN_MODE", 1);

				// 期間表示
				this.startYear = extras.getInt("YEAR_STR",
						now.get(Calendar.YEAR));
				// The start and end fields are read only when periodMode is not 1, because mode 1
				// draws from year and month alone.
				this.startMonth = extras.getInt("MONTH_STR",
						now.get(Calendar.MONTH) + 1);
				this.startDay = extras.getInt("DAY_STR",
						now.get(Calendar.DAY_OF_MONTH));
				this.endYear = extras.getInt("YEAR_END",
						now.get(Calendar.YEAR));
				this.endMonth = extras.getInt("MONTH_END",
						now.get(Calendar.MONTH) + 1);
				this.endDay = extras.getInt("DAY_END",
						now.get(Calendar.DAY_OF_MONTH));

				// 保存用メール送信ダイアログ表示
				this.mailDialogFlag = extras.getString("MAIL_DIALOG");

				// グラフフォーマット
				this.graphFormats = extras.getString("GRAPH_FORMAT").split(",");
				// An empty format list asks the activity to finish, but the rest of this
				// initialization still runs in this call.
				if (this.graphFormats.length == 0) {
					GluPdfDisp.this.finish();
				}
				// ページカウント
				this.pageCount = this.graphFormats.length;
			} else {
				// 画面[終了]
				GluPdfDisp.this.finish();
			}

			// 保存先フォルダ
			if (Environment.getExternalStorageState().equalsIgnoreCase(
					Environment.MEDIA_MOUNTED)) {
				// From Android 10 the PDF is first written under the app-specific external files
				// directory, which needs no storage permission. Older versions write under the
				// shared external storage root, and both paths end in the app name followed by
				// pdf.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    outputDir = getExternalFilesDir(null).getPath()+ "/"+ AppConstants.getAppName()+ "/"+ "pdf";
				} else {
                    outputDir = Environment.getExternalStorageDirectory().getPath()+ "/"+ AppConstants.getAppName()+ "/"+ "pdf";
				}
			} else {
				// With no mounted storage outputDir is empty, so the outputPath that savePdf
				// builds begins with the separator.
				outputDir = "";
			}

			// フラグ
			this.scheduleFlag = extras.getBoolean("SCHEDULE_FLG");

			// ページラベルを更新
			updatePageLabel();
		} catch (Exception ex) {
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout and fields are set up here. The first preview is drawn from
		// onWindowFocusChanged, because view sizes are still zero at this point.
		setContentView(LayoutIds.gluPdfDisp);
		// 初期化
		CreateInit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the drawable releases the view's reference to the last preview bitmap when the
		// screen is destroyed.
		try {
			// 表示ドローィングのクリア
			previewImage.setImageDrawable(null);

			System.gc();
		} catch (Exception ex) {
		}
	}

	// 外部ストレージアクセス権限確認
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only request code 120 is handled here. When the first result is a grant, savePdf runs
		// just as BtnSaveFile_Click would have run it after its check.
		if (120 == requestCode) {
			try {
				if ((0 < grantResults.length) && (PackageManager.PERMISSION_GRANTED == grantResults[0])) {
					savePdf();
				}
			} catch (Exception ex) {
				ex.getMessage();
			}
		}
	}
	
	
	// プレビュー表示するビットマップを生成
	private void showPageBitmap(int page) {
		// Renders one screen-copy page. In month mode page is the row given to MonthGraphView,
		// otherwise it is the page index of ChartView over the start-to-end range, and each call
		// builds a new view and bitmap.
		try {
			MonthGraphView view1;
			ChartView view2;
			if (periodMode == 1) {
				view1 = new MonthGraphView(this);
				view1.setYear(this.year);
				view1.setMonth(this.month);
				view1.setCurrentRow(page);
				view1.drawGraph(scheduleFlag);
				previewImage.setImageBitmap(view1.getBitmap());
			} else {
				view2 = new ChartView(this);
				view2.setStartYear(this.startYear);
				view2.setStartMonth(this.startMonth);
				view2.setStartDay(this.startDay);
				view2.setEndYear(this.endYear);
				view2.setEndMonth(this.endMonth);
				view2.setEndDay(this.endDay);
				view2.setPageIndex(page);
				view2.draw(scheduleFlag);
				previewImage.setImageBitmap(view2.getBitmap());
			}
			System.gc();
		} catch (Exception ex) {
		}
	}

	// 現在のフォーマットでページをプレビュー表示
	private void showCurrentPage() {
		// ディスプレイ
		AppInitializer.initialize(context);

		// Each code matches at most one of the three tests. A code from 3 to 10 matches none and
		// leaves the previous image in place, and a non-numeric entry throws NumberFormatException
		// to the caller.
		if (Integer.parseInt(graphFormats[pageIndex - 1]) == 1) {
			// グルコースグラフを表示
			showChartPreview();
		}

		if (Integer.parseInt(graphFormats[pageIndex - 1]) == 2) {
			// サマリーを表示
			showSummaryPreview();
		}

		// For example, code "13" shows row or page 3 through showPageBitmap.
		if (Integer.parseInt(graphFormats[pageIndex - 1]) > 10) {
			// 画面コピー型
			showPageBitmap(Integer.parseInt(graphFormats[pageIndex - 1]) - 10);
		}
	}

	// サマリーを表示
	private void showSummaryPreview() {
		// Draws the summary page with MonthlyChartView in month mode and with GlucoseTimelineView
		// over the date range otherwise. Its bitmap replaces the preview image.
		try {
			MonthlyChartView view1;
			GlucoseTimelineView view2;
			if (periodMode == 1) {
				view1 = new MonthlyChartView(this);
				view1.setYear(this.year);
				view1.setMonth(this.month);
				view1.drawChart(scheduleFlag);
				previewImage.setImageBitmap(view1.getBitmap());
			} else {
				view2 = new GlucoseTimelineView(this);
				view2.setStartYear(this.startYear);
				view2.setStartMonth(this.startMonth);
				view2.setStartDay(this.startDay);
				view2.setEndYear(this.endYear);
				view2.setEndMonth(this.endMonth);
				view2.setEndDay(this.endDay);
				view2.drawAll(scheduleFlag);
				previewImage.setImageBitmap(view2.getBitmap());
			}
			System.gc();
		} catch (Exception ex) {
		}
	}

	// グルコースグラフを表示
	private void showChartPreview() {
		// Picks the glucose graph view the same way: GlucoseGraphView for a single month and
		// PeriodChartView for a date range.
		try {
			GlucoseGraphView view1;
			PeriodChartView view2;
			if (periodMode == 1) {
				view1 = new GlucoseGraphView(this);
				view1.setYear(this.year);
				view1.setMonth(this.month);
				view1.render(scheduleFlag);
				previewImage.setImageBitmap(view1.getBitmap());
			} else {
				view2 = new PeriodChartView(this);
				view2.setStartYear(this.startYear);
				view2.setStartMonth(this.startMonth);
				view2.setStartDay(this.startDay);
				view2.setEndYear(this.endYear);
				view2.setEndMonth(this.endMonth);
				view2.setEndDay(this.endDay);
				view2.draw(scheduleFlag);
				previewImage.setImageBitmap(view2.getBitmap());
			}
			System.gc();
		} catch (Exception ex) {
		}
	}

	// ページラベルを更新
	private void updatePageLabel() {
		try {
			// On page 2 of 3 this shows "2/3" followed by the pageSuffix resource string.
			pageLabel.setText(pageIndex + "/" + pageCount
					+ getResources().getString(StringIds.pageSuffix));
		} catch (Exception ex) {
		}
	}

	// プログレスの表示
	private void startPdfGeneration() {
		// プログレスダイアログを生成
		this.progressDialog = new ProgressDialog(this);
		// スタイルを指定
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// タイトルを設定
		this.progressDialog.setMessage(getResources().getString(
				StringIds.pdfCreatingMessage));
		// ロック
		this.progressDialog.setCancelable(false);
		// プログレスダイアログを表示
		this.progressDialog.show();

		// スレッドを生成
		Thread pdfBuildThread = new Thread(new PdfBuildTask());

		// スレッドを開始
		pdfBuildThread.start();
	}

	// 保存
	private void savePdf() {
		// Runs on the UI thread and only picks the file name and path, asking about an overwrite
		// when needed, while the rendering starts in startPdfGeneration. outputPath is set here
		// before the worker starts, and both buildPdf and the media scanner read it.
		try {
			// ファイル名
			if (periodMode == 1) {
				// Month mode names the file with the prefix plus year and month, so month 7 is
				// padded to 07. Range mode writes both dates as yyyyMMdd joined by a hyphen.
				fileName = getResources().getString(StringIds.pdfFileNamePrefix)
						+ String.format("%04d-%02d", this.year, this.month)
						+ ".pdf";
			} else {
				fileName = getResources().getString(StringIds.pdfFileNamePrefix)
						+ String.format("%04d%02d%02d-%04d%02d%02d",
								this.startYear, this.startMonth, this.startDay,
								this.endYear, this.endMonth, this.endDay)
						+ ".pdf";
			}

			// 出力先PDFファイルが既に存在するか判定し、
			// 存在する場合はダイアログ表示し処理続行確認する。
			outputPath = outputDir + File.separator + fileName;

			File file = new File(outputPath);
			// Creates the output folder ahead of the build, since showResultDialog later counts
			// the folder's existence as part of success. The result of mkdirs is not checked.
			file.getParentFile().mkdirs();

			// 出力済PDF存在チェック
			file = new File(outputPath);
			// An existing file with the same name is overwritten only after the user confirms.
			if (file.exists()) {
				// 上書き確認
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				// ダイアログにタイトルを設定します
				builder.setTitle(getResources().getString(StringIds.overwriteConfirmTitle));

				// ダイアログにメッセージを設定します
				builder.setMessage(getResources().getString(StringIds.overwriteConfirmMessage));

				// Yesボタンをダイアログに追加します
				builder.setPositiveButton(
						getResources().getString(StringIds.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// PDF生成処理の開始
								startPdfGeneration();
							}
						});

				// Cancelボタンをダイアログに追加します
				builder.setNegativeButton(
						getResources().getString(StringIds.no),
						new DialogInterface.OnClickListener() {
							// No only closes the dialog, leaving the existing file untouched and
							// the user on the preview.
							public void onClick(DialogInterface dialog,
									int which) {
								// 画面処理の途中終了
							}
						});

				// ダイアログを作成して表示します
				builder.show();
			} else {

				// PDF生成処理の開始
				startPdfGeneration();
			}
		} catch (Exception ex) {
			ex.getMessage();
		}
	}

	// プレビューをリサイズ
	private void resizePreview() {
		// Must run after layout so that getWidth is non-zero. The height follows the paper ratio
		// in integer math, multiplying first, so a width of 1050 pixels gives 1050 * 294 / 210 =
		// 1470 pixels.
		try {
			// ｲﾒｰｼﾞﾋﾞｭｰﾚｲｱｳﾄ変更
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					previewImage.getWidth(), previewImage.getWidth()
							* this.paperHeight / this.paperWidth);

			// ｲﾒｰｼﾞﾋﾞｭｰのパラメータを設定
			previewImage.setLayoutParams(param);
		} catch (Exception e) {
		}
	}

	// ダイアログ表示
	private void showResultDialog() {
		// 出力フォルダ存在チェック
		File dir = new File(outputDir);

		// Success is judged by the output folder existing, which savePdf creates beforehand, and by
		// the PDF build finishing without an exception. It does not look at the PDF file itself.
		if (dir.exists() && !pdfSaveFailed) {
			// OK on the success dialog goes on to logAndOfferMail, which writes the export log and
			// may offer to mail the file. OK on the failure dialog only closes it.
			dialogBuilder = new AlertDialog.Builder(this);

			dialogBuilder
					.setTitle(getResources().getString(StringIds.pdfSavedTitle));

			dialogBuilder.setMessage(getResources().getString(
					StringIds.pdfSavedMessage)
					+ outputPath);

			dialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// メール送信ダイアログ表示
							logAndOfferMail();
						}
					});

			dialogBuilder.show();
		} else {
			dialogBuilder = new AlertDialog.Builder(this);

			dialogBuilder.setTitle(getResources().getString(
					StringIds.pdfSaveFailedTitle));

			dialogBuilder.setMessage(getResources().getString(
					StringIds.pdfSaveFailedMessage)
					+ outputPath);

			dialogBuilder.setPositiveButton("OK", null);

			dialogBuilder.show();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// initialized is true only once, after CreateInit. So the resize and the first preview
		// happen on the first focus change only, whether focus was gained or lost.
		if (initialized) {
			// 初期化フラグ
			initialized = false;

			// プレビューをリサイズ
			resizePreview();

			// 現在のフォーマットでページをプレビュー表示
			showCurrentPage();
		}
	}

	/**
	 * Runs buildPdf off the UI thread, so rendering and compression do not block the spinner shown
	 * by startPdfGeneration.
	 */
	private class PdfBuildTask implements Runnable {
		@Override
		public void run() {
			// PDF生成
			buildPdf();
		}
	}

	// PDFを生成
	private void buildPdf() {
		// Reset first so that a failure from an earlier save does not carry over into this one.
		pdfSaveFailed = false;
		// Each page is drawn by a fresh view, compressed to JPEG into its own buffer and handed to
		// PdfBuilder as bytes, so pages enter the PDF in list order. recycleBitmap is called on
		// each view once its JPEG has been written.
		try {
			// ガベージコレクション
			System.gc();
			// ByteArrayOutputStreamをページ数分定義
			ByteArrayOutputStream[] bitmapBuffers = new ByteArrayOutputStream[this.pageCount];
			// PDFビルダーを定義
			PdfBuilder pdfBuilder = new PdfBuilder();
			// フォーマットでループ
			for (int index = 0; index < this.pageCount; index++) {
				// グルコースグラフ
				if (Integer.parseInt(graphFormats[index]) == 1) {
					GlucoseGraphView view1;
					PeriodChartView view2;
					if (periodMode == 1) {
						view1 = new GlucoseGraphView(this);
						view1.setYear(this.year);
						view1.setMonth(this.month);
						view1.render(scheduleFlag);
						// A failed compress can leave a partial stream, so each try starts with a
						// new buffer. If all 20 tries fail, the buffer from the quality-5 try is
						// what goes into the PDF.
						for (int quality = maxJpegQuality; quality > 0; quality -= jpegQualityStep) {
							bitmapBuffers[index] = new ByteArrayOutputStream();
							System.gc();
							if (view1
									.getBitmap()
									.compress(
											Bitmap.CompressFormat.JPEG,
											quality,
											bitmapBuffers[index])) {
								break;
							}
						}
						// ﾋﾞｯﾄﾏｯﾌﾟをﾘｻｲｸﾙ
						view1.recycleBitmap();
					} else {
						view2 = new PeriodChartView(this);
						view2.setStartYear(this.startYear);
						view2.setStartMonth(this.startMonth);
						view2.setStartDay(this.startDay);
						view2.setEndYear(this.endYear);
						view2.setEndMonth(this.endMonth);
						view2.setEndDay(this.endDay);
						view2.draw(scheduleFlag);
						// Uses the same quality ladder as the month branch, applied here to the
						// range chart.
						for (int quality = maxJpegQuality; quality > 0; quality -= jpegQualityStep) {
							// 出力ストリームを生成
							bitmapBuffers[index] = new ByteArrayOutputStream();
							// ガベージコレクション
							System.gc();
							// ビットマッップを圧縮
							if (view2
									.getBitmap()
									.compress(
											Bitmap.CompressFormat.JPEG,
											quality,
											bitmapBuffers[index])) {
								break;
							}
						}
						// ﾋﾞｯﾄﾏｯﾌﾟをﾘｻｲｸﾙ
						view2.recycleBitmap();
					}
					System.gc();
				}
				// サマリー
				if (Integer.parseInt(graphFormats[index]) == 2) {
					// Exports the summary page with the same views and calls as
					// showSummaryPreview, then runs the same quality ladder.
					if (periodMode == 1) {
						MonthlyChartView view3 = new MonthlyChartView(
								this);
						view3.setYear(this.year);
						view3.setMonth(this.month);
						view3.drawChart(scheduleFlag);
						for (int quality = maxJpegQuality; quality > 0; quality -= jpegQualityStep) {
							bitmapBuffers[index] = new ByteArrayOutputStream();
							System.gc();
							if (view3
									.getBitmap()
									.compress(
											Bitmap.CompressFormat.JPEG,
											quality,
											bitmapBuffers[index])) {
								break;
							}
						}
						view3.recycleBitmap();
					} else {
						GlucoseTimelineView view4 = new GlucoseTimelineView(
								this);
						view4.setStartYear(this.startYear);
						view4.setStartMonth(this.startMonth);
						view4.setStartDay(this.startDay);
						view4.setEndYear(this.endYear);
						view4.setEndMonth(this.endMonth);
						view4.setEndDay(this.endDay);
						view4.drawAll(scheduleFlag);
						for (int quality = maxJpegQuality; quality > 0; quality -= jpegQualityStep) {
							bitmapBuffers[index] = new ByteArrayOutputStream();
							System.gc();
							if (view4
									.getBitmap()
									.compress(
											Bitmap.CompressFormat.JPEG,
											quality,
											bitmapBuffers[index])) {
								break;
							}
						}
						view4.recycleBitmap();
					}
					System.gc();
				}
				// 画面コピー型
				if (Integer.parseInt(graphFormats[index]) > 10) {
					// Screen-copy export uses the value minus 10 as the row or page, just as the
					// preview does, so "11" renders number 1.
					if (periodMode == 1) {
						MonthGraphView view5 = new MonthGraphView(this);
						view5.setYear(this.year);
						view5.setMonth(this.month);
						view5.setCurrentRow(Integer.parseInt(graphFormats[index]) - 10);
						view5.drawGraph(scheduleFlag);
						for (int quality = maxJpegQuality; quality > 0; quality -= jpegQualityStep) {
							bitmapBuffers[index] = new ByteArrayOutputStream();
							System.gc();
							if (view5
									.getBitmap()
									.compress(
											Bitmap.CompressFormat.JPEG,
											quality,
											bitmapBuffers[index])) {
								break;
							}
						}
						view5.recycleBitmap();
					} else {
						ChartView view6 = new ChartView(this);
						view6.setStartYear(this.startYear);
						view6.setStartMonth(this.startMonth);
						view6.setStartDay(this.startDay);
						view6.setEndYear(this.endYear);
						view6.setEndMonth(this.endMonth);
						view6.setEndDay(this.endDay);
						view6.setPageIndex(Integer.parseInt(graphFormats[index]) - 10);
						view6.draw(scheduleFlag);
						for (int quality = maxJpegQuality; quality > 0; quality -= jpegQualityStep) {
							bitmapBuffers[index] = new ByteArrayOutputStream();
							System.gc();
							if (view6
									.getBitmap()
									.compress(
											Bitmap.CompressFormat.JPEG,
											quality,
											bitmapBuffers[index])) {
								break;
							}
						}
						view6.recycleBitmap();
					}
					System.gc();
				}
				// ﾊﾞｯﾌｧにﾌﾗｯｼｭ
				bitmapBuffers[index].flush();
				// PDFビルダーに画像をセット
				pdfBuilder.addImage(bitmapBuffers[index].toByteArray());
				// ﾊﾞｯﾌｧのｸﾛｰｽﾞ
				bitmapBuffers[index].close();
				// A code that matched no branch leaves its buffer null, so the flush above throws
				// and the whole save is reported as failed.
				System.gc();
			}
			// ファイルパスを設定
			pdfBuilder.setFilePath(this.outputPath);

			// PDFを出力
			pdfBuilder.writePdf();
			/*
			 * ============================================================
			 * MediaScannerへ通知
			 * ============================================================
			 */

			File file = new File(this.outputPath);
			
			//android10対応
            if(file.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                // From Android 10 the file just written in the app directory is read back whole
                // and copied into MediaStore, so it also appears in the shared Documents folder.
                // If the file cannot be opened, the exception goes to the outer catch and the save
                // is marked failed.
                FileInputStream fileInputStream = new FileInputStream(file);
                //read the bytes of the file and write it on another ByteArrayOutputStream
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                //allocate a byte buffer for reading a file of that size.
                byte[] buffer = new byte [ (int) file.length() ];
                // The buffer is sized to the file length, so one read normally gets everything,
                // but the loop still runs until read returns -1.
                int c;
                try {
                    while ((c = fileInputStream.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, c);
                    }
                } catch (IOException e) {
                    // A read error is only printed, and the copy goes on with whatever bytes were
                    // gathered.
                    e.printStackTrace();
                } finally {
                    fileInputStream.close();
                }
                //convert the byte arrays of the output stream to a raw byte[]
                byte[] fileByte = byteArrayOutputStream.toByteArray();

                String dir;
                String imageName = fileName;

                // Takes the Documents subfolder name from the first checker that reports enabled,
                // tested in this order, and uses the last name when none does.
                if(ConnectivityChecker.isEnabled()){
                    dir = "WeCheck";
                }else if(PackageChecker.isEnabled()){
                    dir = "TaraTsek";
                }else if(ActivityChecker.isEnabled()){
                    dir = "eSMBP";
                }else if(AppVariantChecker.isEnabled()){
                    dir = "SmartOneHealth";
                }else if(FeatureFlags.isEnabled()){
                    dir = "SaluDi";
                }else{
                    dir = "dalvaRen";
                }

                // Errors from here on are printed and do not set pdfSaveFailed. So a failed
                // MediaStore copy still ends with the success dialog for the file in the app
                // directory.
                try {

                    ContentResolver resolver = getContentResolver();
                    ContentValues contentValues = new ContentValues();

                    //set the metadata for our file.
                    contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, imageName);

                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");

                    // RELATIVE_PATH places the new entry under Documents, inside the chosen
                    // subfolder of shared storage.
                    contentValues.put(
                            MediaStore.MediaColumns.RELATIVE_PATH,
                            Environment.DIRECTORY_DOCUMENTS + File.separator +dir // relative to the Documents folder
                    );

                    // DATE_ADDED below is stored in seconds, hence the division by 1000, while
                    // DATE_TAKEN is in milliseconds.
                    contentValues.put(MediaStore.MediaColumns.TITLE, "BGpdf");

                    //the date the file was added
                    contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000L);

                    //set the datetaken attribute
                    contentValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

                    // insert returns the new entry's uri, or null on failure, in which case the
                    // open calls below throw into their catches.
                    Uri uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                    //Save the file to the Documents folder
                    try {
                        // The bytes are written once through a file descriptor opened for writing
                        // and again through openOutputStream on the same uri. Each stream is
                        // closed before the next step.
                        ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "w");
                        FileOutputStream stream = new FileOutputStream(pfd.getFileDescriptor());
                        stream.write(fileByte);
                        stream.close();
                        pfd.close();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    OutputStream os = resolver.openOutputStream(uri);

                    //write the byte array to the output stream
                    try {
                        os.write(fileByte);
                    } finally {
                        // Closing in finally releases the stream even when write throws, and that
                        // exception then reaches the catch below.
                        os.close();
                    }

                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
			
			// MediaScannerConnectionを生成
			this.scanConnection = new MediaScannerConnection(
					getApplicationContext(), scanClient);

			// 接続開始
			this.scanConnection.connect();
		} catch (Exception ex) {
			// Any exception from rendering, PdfBuilder, the read-back or the scanner connect lands
			// here. The finally still posts the message, so the spinner is dismissed whatever the
			// outcome.
			pdfSaveFailed = true;
		} finally {
			// ハンドラ送信
			this.handler.sendEmptyMessage(0);
		}
	}

	// ハンドラ
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// The handler was built with the no-argument constructor while the activity was being
		// created, so it uses the main thread's Looper. That lets it touch the dialogs after the
		// worker posts its message.
		@Override
		public void handleMessage(Message msg) {
			// プログレスダイアログを閉じる
			progressDialog.dismiss();

			// ダイアログ表示
			showResultDialog();
		}
	};

	// OSのmediascannerに通知
	MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {

		// connect in buildPdf is asynchronous. Once connected, outputPath is queued for scanning
		// as a PDF, and onScanCompleted disconnects, so each save opens and closes its own
		// connection.
		public void onMediaScannerConnected() {
			// MediaScannerに登録を依頼
			String[] strPath = { outputPath };

			// サポートするMimeTypeを指定
			String[] strMimeType = { "application/pdf" };

			// ファイルを登録する
			scanConnection.scanFile(strPath[0], strMimeType[0]);
		}

		public void onScanCompleted(String path, Uri uri) {
			// 接続を切る
			scanConnection.disconnect();
		}
	};

	// email送信
	private void sendPdfByMail() {
		// プリファレンスを取得
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		// メールアドレスリストを定義
		List<String> mailAdressList = new ArrayList<String>();

		// メールアドレスリストをクリア
		mailAdressList.clear();

		// メールアドレス１を取得
		if (sharedPref.getString("PrefPDFOutMail1", "").length() > 0) {
			// Collects up to three stored addresses and skips empty or unset ones, so the
			// recipient array can be empty.
			mailAdressList.add(sharedPref.getString("PrefPDFOutMail1", ""));
		}

		// メールアドレス２を取得
		if (sharedPref.getString("PrefPDFOutMail2", "").length() > 0) {
			mailAdressList.add(sharedPref.getString("PrefPDFOutMail2", ""));
		}

		// メールアドレス３を取得
		if (sharedPref.getString("PrefPDFOutMail3", "").length() > 0) {
			mailAdressList.add(sharedPref.getString("PrefPDFOutMail3", ""));
		}

		// Attaches the file at outputPath as application/pdf, with two empty strings passed after
		// the recipients.
		ImageFileExporter.shareFileByEmail(this, this, mailAdressList.toArray(new String[]{}),
				"",
				"",
				this.outputPath, "application/pdf");
	}

	// メール送信をログ＆オファー
	private void logAndOfferMail() {
		// Writes one log row for this export, then either offers mail or finishes. In month mode
		// the range runs from day 01 to the month's last day, found by setting Calendar to day 1
		// of month - 1 because Calendar months are 0-based, so month 2 of a leap year ends at 29.
		// Logging errors go to AppState.logError and do not stop the mail prompt below.
		try {
			// ログエントリを定義
			PdfLogEntry logEntry = new PdfLogEntry();

			// テーブル名を指定
			logEntry.setTableName(AppState.currentTimestamp());
			// 出力モード
			logEntry.setOutMode(this.periodMode);
			// 出力期間の開始日・終了日
			if (this.periodMode == 1) {
				// 月間の場合
				Calendar cal = Calendar.getInstance();

				// カレンダーを選択月に設定
				cal.set(this.year, this.month - 1, 1);

				// 月の最終日を取得
				int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

				// 開始日
				logEntry.setStartDate(this.year
						+ String.format("%02d", this.month) + "01");
				// 終了日
				logEntry.setEndDate(this.year
						+ String.format("%02d", this.month)
						+ String.format("%02d", lastDay));
			} else {
				// 期間の場合
				// 開始日
				logEntry.setStartDate(this.startYear
						+ String.format("%02d", this.startMonth)
						+ String.format("%02d", this.startDay));
				// 終了日
				logEntry.setEndDate(this.endYear
						+ String.format("%02d", this.endMonth)
						+ String.format("%02d", this.endDay));
			}

			// 画像フラグを生成
			int imageFlag = 0;

			// ポンプフラグ
			Boolean pumpFlg = false;

			// ページ数でループ
			for (int index = 0; index < pageCount; index++) {
				// 連続血糖モニタログ
				if (Integer.parseInt(graphFormats[index]) == 1) {
					// imageFlag adds a flag for every page, so two code-1 pages add outputFlag1
					// twice.
					imageFlag = imageFlag + PdfLogEntry.outputFlag1;
				}
				// サマリー
				if (Integer.parseInt(graphFormats[index]) == 2) {
					imageFlag = imageFlag + PdfLogEntry.outputFlag2;
				}
				// ポンプ設定
				if (Integer.parseInt(graphFormats[index]) >= 10 && pumpFlg == false) {
					// Codes of 10 or more add outputFlag4 only once, guarded by pumpFlg, however
					// many such pages there are.
					pumpFlg = true;
					imageFlag = imageFlag + PdfLogEntry.outputFlag4;
				}
			}
			// 自動設定を有効にする
			if (scheduleFlag) {
				// outputFlag8 is added only when scheduleFlag came in as true.
				imageFlag = imageFlag + PdfLogEntry.outputFlag8;
			}

			// 出力先区分を指定
			logEntry.setPdfKbn(PdfLogEntry.outModePdf);
			// 画像区分を指定
			logEntry.setFormatKbn(imageFlag);

			// PDFログエントリをDBに挿入
			logEntry.insert(AppState.mainDb);
		} catch (Exception ex) {
			// エラーログ出力
			AppState.logError("PDFLog err! msg=" + ex.getMessage());
		}

		// メール送信確認
		if (mailDialogFlag.equals("OK")) {
			// ダイアログを生成
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			// ダイアログにタイトルを設定します
			builder.setTitle(getResources().getString(StringIds.mailConfirmTitle));

			// ダイアログにメッセージを設定します
			builder.setMessage(getResources().getString(StringIds.mailConfirmMessage));

			// ボタンを追加します
			builder.setPositiveButton(
					getResources().getString(StringIds.yes),
					new DialogInterface.OnClickListener() {
						// Yes stores PrefAlbumMailDisp as true and opens the mail share, and the
						// activity is not finished on this path.
						public void onClick(DialogInterface dialog, int which) {
							// Yes ボタンがタッチされた時

							// プリファレンスを取得
							SharedPreferences pref = PreferenceManager
									.getDefaultSharedPreferences(GluPdfDisp.this);
							SharedPreferences.Editor tempEditor = pref.edit();

							// ダイアログ表示フラグを更新
							tempEditor.putBoolean("PrefAlbumMailDisp", true);

							// エディタをコミット
							tempEditor.apply();

							// メール送信
							sendPdfByMail();
						}
					});

			// ボタンを追加します
			builder.setNegativeButton(
					getResources().getString(StringIds.no),
					new DialogInterface.OnClickListener() {
						// No closes the screen without mailing.
						public void onClick(DialogInterface dialog, int which) {
							// No ボタンがタッチされた時
							GluPdfDisp.this.finish();
						}
					});

			// ダイアログを作成して表示します
			builder.show();
		} else {
			// Without the mail prompt the screen closes right after logging.
			GluPdfDisp.this.finish();
		}
	}
}
