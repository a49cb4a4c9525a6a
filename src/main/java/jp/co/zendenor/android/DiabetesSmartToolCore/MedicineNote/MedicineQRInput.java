/*
 * Scans medicine notebook QR codes, joins multi-page codes and hands the text to JahisParser.
 * onCreate starts the scanner, and each result reaches handleScanResult through onActivityResult.
 * handleScanResult stores the page in pages, then parses a single-page code, waits for missing
 * pages, or shows a dialog whose dismissal starts another scan. Once every page of a set is
 * present, collectPages puts their texts in page order and buildJahisText joins and filters them.
 * The parser then calls onParseComplete, which opens QRLoadResult, or onParseError, which drops
 * the stored pages.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;

import app.glucose3.JahisListener;
import app.glucose3.JahisParser;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class MedicineQRInput extends SmbgMenuActivity implements JahisListener {
	/**
	 * Header mode of the latest scan, taken from the top four bits of the first raw byte;
	 * buildJahisText uses it to choose how page texts are joined.
	 */
	private int encodingMode;
	/**
	 * Page texts in page order, filled by collectPages; buildJahisText and hasRecord201 read only
	 * this list.
	 */
	private ArrayList<String> pageTexts = new ArrayList <String>();
	private String scannedText = "";
	/**
	 * Pages scanned so far for the current set; cleared when the set is rejected as invalid or
	 * fails to parse.
	 */
	private ArrayList<QRPage> pages = new ArrayList<QRPage>();

	//-------------------------------------------------------------------
	//		title   	:showIncompleteDialog
	//		content 	:未読み取りページのダイアログ表示
	//					
	private void showIncompleteDialog(int total, int count) {
		
		// Shows how many pages are present out of the total, e.g. 2 of 3 gives "2/3".
		String number = count  + "/" + total;
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(StringIds.dialog_title));
		
		String msg = getResources().getString(StringIds.msg_incomplete_prefix) + number + getResources().getString(StringIds.msg_incomplete_suffix);

		alert.setMessage(msg);
		
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				}
		});
		
		// The scan restarts on dismiss, not only on OK, so closing the dialog in any way returns
		// to the scanner.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				startScan();
			}
		});		
		alert.show();
	}

	//-------------------------------------------------------------------
	//		title   	:showDuplicateDialog
	//		content 	:保存済みページのダイアログ表示
	//					
	private void showDuplicateDialog() {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(StringIds.dialog_title));
		alert.setMessage(getResources().getString(StringIds.msg_duplicate_page));
		
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {

				}
		});
		
		// Stored pages are kept, so the next scan continues the same set.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				startScan();
			}
		});		
		alert.show();
	}

	//-------------------------------------------------------------------
	//		title   	:showMismatchDialog
	//		content 	:QRコード不一致ダイアログ表示
	//					
	private void showMismatchDialog() {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(StringIds.dialog_title));
		alert.setMessage(getResources().getString(StringIds.msg_page_mismatch));
		
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {

				}
		});
		
		// Stored pages are kept; only the page just scanned is left out.
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				startScan();
			}
		});		
		alert.show();
	}

	//-------------------------------------------------------------------
	//		title   	:showInvalidDialog
	//		content 	:不正QRコードダイアログ表示
	//					
	private void showInvalidDialog() {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(StringIds.dialog_title));
		alert.setMessage(getResources().getString(StringIds.msg_invalid_qr));
		
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {

				}
		});
		
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				startScan();
			}
		});		
		alert.show();
	}

	//-------------------------------------------------------------------
	//		title   	:独自QRコードの読み取りを行う
	//		content 	
	//					 
	private void handleScanResult(String qr, byte[] rawBytes) {
		try {			
			QRPage page = new QRPage();
			encodingMode = 0;
			int recordCount201 = 0;
			// A result of one character or less is ignored: no page is stored, no dialog appears
			// and no new scan starts.
			if(qr.length() > 1) {

				// 先頭バイトの上位4ビットが3の場合、ページ情報を先頭バイトから取得する
				encodingMode = (rawBytes[0] & 0xF0) >> 4;
				if(encodingMode == 3) {					
				    int maxPageCount = (rawBytes[1] & 0xF0) >> 4;
				    int pageNumber = rawBytes[0] & 0x0F ;
				    String medicationCode = String.valueOf(((rawBytes[1] & 0x0F) << 4) + ((rawBytes[2] & 0xF0) >> 4));					
					page.setCode(medicationCode);
					page.setTotal(maxPageCount + 1);
					page.setIndex(pageNumber + 1);
					// A mode 3 page is marked last when the total minus one is at least 1, i.e.
					// when the total is 2 or more.
					if(0 <= maxPageCount - 1)
						page.setLast(true);
					else
						page.setLast(false);					
				}

				StringReader stringReader = new StringReader(qr) ;
				BufferedReader lineReader = new BufferedReader(stringReader);
				String line = null;
				// Counts 201 records in this page; a 911 record sets the code, total, index and
				// last flag, overriding any values from the header bytes.
				while ((line = lineReader.readLine()) != null) {
					Log.d("", line);
					String [] lineArray = line.split(",");
					if(lineArray[0].equals(String.valueOf(201))) {
						recordCount201++;
					}					
					if(lineArray[0].equals(String.valueOf(911))) {			
						page.setCode(lineArray[1]);
						page.setTotal(Integer.parseInt(lineArray[2]));
						page.setIndex(Integer.parseInt(lineArray[3]));
						page.setLast(true);
					}
				}
				// The whole scanned text is kept; 911 and extra header lines are filtered out
				// later by buildJahisText.
				page.setText(qr);
				// Stored pages are checked only once one of them is marked last. A missing or
				// different code rejects the new page as a mismatch, and an equal code with an
				// equal index rejects it as a duplicate; in either case the page is not stored.
				if(hasLastPage()) {
					for(QRPage pg: pages) {
						if(page.getCode() == null || !page.getCode().equals(pg.getCode())) {
							showMismatchDialog();
							return;
						} else {
							if(page.getIndex() == pg.getIndex() && page.getCode().equals(pg.getCode())) {
								showDuplicateDialog();
								return;								
							}
						}
						
					}					
				}
				pages.add(page);				
				
				if(0 <= pages.size() - 1) {
					int maxPageCount = 0;
					int count = 0;
					if(hasLastPage()) {
						// The expected total comes from the first stored page; e.g. with total 3
						// and indexes 1 and 3 stored, count is 2 and the incomplete dialog shows
						// "2/3".
						maxPageCount = pages.get(0).getTotal();		//大元の総ページに設定
						for(int i = 1;i <= maxPageCount;i++) {
							for (QRPage pg : pages) {
								if(pg.getIndex() == i)
									count++;
							}
						}
						if(count == maxPageCount) {
							// collectPages must run before hasRecord201 and buildJahisText,
							// because both read pageTexts; a complete set without any 201 record
							// is discarded as invalid.
							collectPages(maxPageCount);
							if(hasRecord201()) {
								JahisParser jahisParser = new JahisParser();
								jahisParser.setListener(MedicineQRInput.this);	
						 		jahisParser.parse(buildJahisText());
							} else {
								pages.clear();
								showInvalidDialog();
							}

						}else {
							showIncompleteDialog(maxPageCount, count);
						}
					} else if(recordCount201 > 0) {
						JahisParser jahisParser = new JahisParser();
						jahisParser.setListener(MedicineQRInput.this);	
				 		jahisParser.parse(qr);
					} else {
						pages.clear();
						showInvalidDialog();
					}
				}
			}			
		} catch(Exception e) {
			// Any exception, such as too few raw bytes or a non-numeric field in a 911 record,
			// ends in the invalid dialog, which restarts scanning; stored pages are not cleared on
			// this path.
			showInvalidDialog();
			String msg = e.getMessage();			
		}
	}

	//-------------------------------------------------------------------
	//		title   	:CreateInit (オーバーライド)
	//		content 	:画面制御初期化処理
	//						 画面コントロール取得、初期設定を行う
	//												
	@Override
	protected void CreateInit() {
		try {
			super.CreateInit();
			
		}		
		catch(Exception e) {
		}
	}

	//-------------------------------------------------------------------
	//	   title      :onCreate イベント処理(オーバーライド)
	//	   content    :アクティビティ初期化を行う  
	//												
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// バーコードリーダを起動
	    startScan();        
		// The scanner starts before CreateInit; its result comes back later through
		// onActivityResult.
		CreateInit();
	}

	//-------------------------------------------------------------------
	//	   title      :onPause イベント処理(オーバーライド)
	//												
	@Override
	protected void onPause() 
	{
		super.onPause();
	}	

	//-------------------------------------------------------------------
	//	   title      :onResume イベント処理(オーバーライド)
	//	 			  
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	//-------------------------------------------------------------------
	//		title   	:onActivityResultイベント処理(override)
	//		content 	:スキャン画面から戻った時に呼び出される処理。
	//					 読み取り結果のデータを受け取り、処理する
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		// parseActivityResult gives null for results that did not come from the scanner, and those
		// go to the superclass.
		IntentResult result = IntentIntegrator.parseActivityResult(
				requestCode, resultCode, intent);
				
		if (result != null) {
			// If contents == null, it means cancelled.
			if (result.getContents() == null) { 
				// キャンセル処理
				finish();
			} else {
				// 戻り値が存在する場合
				handleScanResult(result.getContents(), result.getRawBytes()); 
			}
		} else {
			super.onActivityResult(requestCode,resultCode,intent);
		}
	}	

	//-------------------------------------------------------------------
	//		title   	:parseイベント処理(override)
	//		content 	:解析完了時処理
	//					 パーサーの解析完了時に呼び出される
	@Override
	public void onParseComplete(JahisParser jahis) {
		
        try {
        	// Only a non-empty parse result opens QRLoadResult with the parser's text in "QRData"
        	// and closes this screen; an empty result leaves the screen open without a new scan.
        	if(0 <= jahis.lines.size() - 1) {
				Intent startActivity = new Intent(Intent.ACTION_MAIN);
				startActivity.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.MedicineNote.QRLoadResult");
				startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity.putExtra("QRData", jahis.text);
				startActivity(startActivity);
				finish();
        	}
        }
    	catch(Exception e) {
        	// If starting QRLoadResult fails, an error dialog appears; only its OK button restarts
        	// scanning, because no dismiss listener is set.
        	AlertDialog.Builder alert = new AlertDialog.Builder(MedicineQRInput.this);
    		alert.setTitle(getResources().getString(StringIds.title_result_error));
    		alert.setMessage(getResources().getString(StringIds.msg_result_error));
    		
    		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog,int which) {
    				startScan();
    				}
    		});	
    		alert.show();
    	}
	}

	//-------------------------------------------------------------------
	//		title   	:parseイベント処理(override)
	//		content 	:解析エラー時処理
	//					 パーサーの解析エラー時に呼び出される	
	@Override
	public void onParseError(JahisParser jahis) {
		// Drops every stored page, so the next scan starts a new set; only OK restarts the
		// scanner.
		pages.clear();
		
    	AlertDialog.Builder alert = new AlertDialog.Builder(MedicineQRInput.this);
		alert.setMessage(getResources().getString(StringIds.msg_parse_error));
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				startScan();
			}
		});
		
		alert.show();
	}

	//-------------------------------------------------------------------
	//	   title      :startScan()
	//	   content    :QRコードのスキャンを開始する
	//	
	public void startScan() {
        // バーコードリーダを起動
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        // Scans QR codes only, with camera 0, no beep, no saved barcode image and unlocked
        // orientation, using QRCodeCaptureActivity as the capture screen.
        intentIntegrator.setDesiredBarcodeFormats("QR_CODE");
        intentIntegrator.setPrompt(getString(StringIds.qr_scan_prompt));		        
        intentIntegrator.setCameraId(0);
        intentIntegrator.setBeepEnabled(false);
        intentIntegrator.setBarcodeImageEnabled(false);
        intentIntegrator.setOrientationLocked(false);
        intentIntegrator.setCaptureActivity(QRCodeCaptureActivity.class);

        intentIntegrator.initiateScan();
	}

	//-------------------------------------------------------------------
	//	   title      :
	//	   content    :最終ページ受信済み判定処理
	//	
	public boolean hasLastPage() {

		// True when any stored page is marked last; an empty list gives false.
		for(QRPage pg : pages) {
			if(pg.isLast())
				return true;
		}

		return false;
	}

	//-------------------------------------------------------------------
	//	   title      :
	//	   content    :201レコード有り判定処理
	//	
	
	public boolean hasRecord201() {
		// Works on the joined text from buildJahisText, so it returns false when pageTexts is
		// empty or the build fails; a line counts when its first comma field is exactly 201.
		String data = buildJahisText();
		if(data.equals(""))
			return false;
		
		StringReader stringReader;
		BufferedReader lineReader;
		try {
			stringReader = new StringReader(data);
			lineReader= new BufferedReader(stringReader);
			
			int recordCount201 = 0;
			String line = null;
			while ((line = lineReader.readLine()) != null) {
				Log.d("", line);
				String [] lineArray = line.split(",");
				if(lineArray[0].equals(String.valueOf(201))) {
					recordCount201++;
				}
			}
			return 0 < recordCount201;
		}
		catch(Exception e) 
		{
			String msg = e.getMessage();
			return false;
		}
	}

	//-------------------------------------------------------------------
	//	   title      :
	//	   content    :分割ページ纏め処理
	//	
	public void collectPages(int pagenum) {

    	pageTexts.clear();
		// Walks indexes 1 to pagenum and appends the text of each page with that index, so texts
		// come out in page order whatever order they were scanned in.
		for(int i = 1;i <= pagenum;i++) {
			for (QRPage pg : pages) {
				if(pg.getIndex() == i)
					pageTexts.add(pg.getText());
			}
		}
	}

	//-------------------------------------------------------------------
	//		title   	:
	//		content 	:分割ページのテキストを結合し、解析用テキストを組み立てる
	//					 改行判定処理
	//					
	public String buildJahisText() {
		try {
			// An empty pageTexts, or an exception in any step, returns an empty string.
			if(0 <= pageTexts.size() - 1) {								
				String tmpStr = "";				
				// E.g. outside mode 3, "201,a" and "201,b" become "201,a\n201,b\n", and the
				// trimming below then removes the final newline.
				for(String str: pageTexts) {
					if(encodingMode == 3) {	//先頭バイトにページ情報がある場合はそのまま連結
						tmpStr = tmpStr + str;
					} else {				//それ以外は末尾に改行を補って連結
						if(!str.substring(str.length() - 1, str.length()).equals("\n")) {
							tmpStr = tmpStr + str + "\n";
						} else {
							tmpStr = tmpStr + str;
						}
					}
				}
				
				if(1 < tmpStr.length()) {		//末尾に改行があれば削除
					if(tmpStr.substring(tmpStr.length() - 1, tmpStr.length()).equals("\n"))
						tmpStr = tmpStr.substring(0, tmpStr.length() - 1);
				}			
				
				StringReader stringReader = new StringReader(tmpStr) ;
				BufferedReader lineReader = new BufferedReader(stringReader);
				String allText = "";
				int jahisTcNum = 0;
				String line = null;
				// A line is kept only if it has at least two comma fields and its first field is
				// longer than one character and is not 911. Lines whose first field isNumeric
				// accepts are kept in order. Among the other lines, only those starting with
				// JAHISTC pass, so a header repeated on every page appears once.
				while ((line = lineReader.readLine()) != null) {
					String [] lineArray = line.split(",");
					if(1 < lineArray.length) {
						if(1 < lineArray[0].length() && !lineArray[0].equals(String.valueOf(911))) {
				
							if(JahisParser.isNumeric(lineArray[0])) {
								allText = allText + line + "\n";
							} else {
								// JAHISTC ヘッダ行は最初の1行のみ採用
								if(!lineArray[0].substring(0, 7).equals("JAHISTC"))
									continue;
								jahisTcNum++;
								if(jahisTcNum == 1)
									allText = allText + line + "\n";
							}
						}
					}
				}
				if(1 < allText.length()) {		//末尾に改行があれば削除
					if(allText.substring(allText.length() - 1, allText.length()).equals("\n"))
						allText = allText.substring(0, allText.length() - 1);
				}		
				return allText;
			}		
		}
		catch(Exception e) 
		{
			String msg = e.getMessage();
		}

		return "";
	}
	/**
	 * One scanned page. code links the pages of a set, index is 1-based, total is the page count,
	 * text is the raw scan, and last opens the multi-page checks in handleScanResult; code stays
	 * null until a header or 911 record sets it.
	 */
	public class QRPage {
		private String code;
		private int index;
		private int total;
		private boolean last;
		private String text;

		public QRPage() {
			index = 0;
			total = 0;
			last = false;
			text = "";
		}

		public String getCode() {
			return code;
		}

		public int getTotal() {
			return total;
		}

		public int getIndex() {
			return index;
		}

		public String getText() {
			return text;
		}

		public boolean isLast() {
			return last;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public void setTotal(int total) {
			this.total = total;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setLast(boolean last) {
			this.last = last;
		}
	}
}
