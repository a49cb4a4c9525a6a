/*
 * Lets the user choose which of three stored basal patterns, or an "other" entry, applies at a
 * chosen date and time, and saves that choice. Creation sets up the views, paints and date.
 * Records load only on the first window-focus change, because each slot's graph is drawn into a
 * bitmap sized from its ImageView. loadRecords labels the radio buttons from BasalSetting rows and
 * fills slotEntries from BasalRecord rows, then drawGraph turns each slot into a per-minute step
 * chart. Saving runs btnInput_Click, then confirmSave, then saveRecord. selectedMode keeps the
 * last saved choice so updateEditFlag can tell whether the selection changed.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.db.BasalInfo;
import app.db.BasalRecord;
import app.db.BasalRecord2;
import app.db.BasalSetting;
import app.reading.TimeValue;

import java.util.ArrayList;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DateTimeInputActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DeepRadioGroup;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

public class BasalDtInput extends DateTimeInputActivity {

    private Button saveButton;
    private DeepRadioGroup radioGroup;
    private RadioButton rbSlot1;
    private RadioButton rbSlot2;
    private RadioButton rbSlot3;
    private RadioButton rbOther;
    private AlertDialog.Builder dialogBuilder;
    //最大値
    private double maxValue =5.0; 
    //最小値
    private double minValue = 0.0;
    private Paint axisPaint;
    private Paint gridLinePaint;
    private Paint labelPaint;
    private Paint fillPaint;
    private Paint textPaint;
    private Paint.FontMetrics fontMetrics;
    private Paint smallTextPaint;
    private Paint linePaint;
    /**
     * Index 0 to 2 of graphViews, slotEntries and graphBitmaps each stand for basal slots 1 to 3.
     * drawGraph(i) reads slotEntries[i] and the size of graphViews[i], and replaces
     * graphBitmaps[i].
     */
    private ImageView[] graphViews;
    private ArrayList<TimeValue>[] slotEntries;
    private Bitmap[] graphBitmaps = null;
    /**
     * Set true in CreateInit and cleared after the first onWindowFocusChanged, so records load and
     * graphs draw once, after layout has given the ImageViews a size.
     */
    private boolean loadPending;
    
    /** モード */
    private int selectedMode;
	/**
	 * Filled in initPaints. Its density scales every stroke width and text size, so initPaints
	 * must run before any drawing.
	 */
	protected DisplayMetrics displayMetrics;
	protected Display defaultDisplay;
    
    /** サマリー画面から月間画面に遷移した */
	private boolean fromGraph;

    /**
	 * グラフ描画処理
	 */	
    private void drawGraph(int index) {
		// Any exception is swallowed and leaves that slot without a new image. This includes
		// Bitmap.createBitmap rejecting a view whose width or height is still zero.
		try {
			//1分刻みのデータ配列
			Double[] yData = null;

			//1日のデータ数
			int dayNum = 24 * 60;
			
			// One bucket per minute of the day, 1440 in all; index m is minute m after midnight.
			yData = new Double[dayNum];
			
			//0で初期化
			for(int tmpIdx = 0;tmpIdx < dayNum;tmpIdx++){
				
				yData[tmpIdx] = 0.0;
				
			}
			
			//ビットマップの幅・高さを取得
			int width = graphViews[index].getWidth();
			int height = graphViews[index].getHeight();
	
			//ビットマップを生成
			graphBitmaps[index] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	
			// Canvasを生成
			Canvas canvas = new Canvas(graphBitmaps[index]);
	
			//背景色
			canvas.drawColor(getResources().getColor(ColorIds.graphBackground));
			
			// マージンを見直し
			float left   = textPaint.measureText("999.999");					// 退避領域 (マージン左)
			// The left margin fits a seven-character value label like those on the y axis. The top
			// leaves two small-text lines for the unit label, and the bottom mirrors the top so
			// the hour labels fit below the frame.
			float top    = smallTextPaint.getTextSize() * 2;					// 退避領域 (マージン上)
			float right  = width - textPaint.measureText("999.999") / 2;		// 退避領域 (マージン右)  
			float bottom = height - top;										// 退避領域 (マージン下)
			
			float chartWidth  = right - left;									// グラフ幅
			float chartHeight = bottom - top;									// グラフ高さ
			// Horizontal pixels per minute; minute m is drawn at left + m * xScale.
			float xScale = chartWidth / dayNum;									// x軸単位

			// 枠
			RectF rect = new RectF();
			rect.left = left;
			rect.top = top;
			rect.right = right;
			rect.bottom = bottom;
			
			canvas.drawRect(rect, fillPaint);
			canvas.drawRect(rect, axisPaint);
			
			// X軸
			canvas.drawLine(left, (top + bottom) / 2, right, (top + bottom) / 2, axisPaint);
			
			//X軸ラベルの描画
			//最後の時間もたす
			for (int t = 0; t <= 24; t+=2) {
				// Hours 0 to 24 in steps of 2 give 13 labels. Gridlines are skipped at 0 and 24
				// because those x positions are the frame's left and right edges.
				float ix = left + chartWidth / 24 * t;
				float iy = bottom;
				//線を書く
				if(t < 2 || t > 22){
					//何もかかない
				}else{
					canvas.drawLine(ix, top, ix, bottom, gridLinePaint);
				}
				
				canvas.drawText(String.valueOf(t), ix - labelPaint.measureText(String.valueOf(t))/ 2, iy + labelPaint.getTextSize(), labelPaint);
	
			}
			
			//描画用配列に値をセット
			for (int i = 0; i < slotEntries[index].size(); i++) {
	
				// Each entry holds its rate from its start minute to the end of the day, and a
				// later entry in the list overwrites the minutes from its own start on. Entries in
				// ascending start order therefore give a step function; for example 0.5 from 00:00
				// and 1.2 from 06:00 set minutes 0-359 to 0.5 and 360-1439 to 1.2.
				int startIdx = slotEntries[index].get(i).getMinutesOfDay();
				
				//startIdxから1日分のインスリン量を挿入する
				for(int idx = startIdx;idx < dayNum;idx++){
	
					yData[idx] = slotEntries[index].get(i).getValue();
									
				}
			}
			
			// The scan covers all 1440 buckets, so minutes before the first entry, still 0.0, take
			// part in the maximum.
			double dMax = -1;
	
			//最大値を求める
			for (int i = 0; i < yData.length; i++) {
				if(dMax < yData[i]){
					dMax = yData[i];
				}
			}

			//縦軸目盛の描画			
			//最小値
			String sMin = String.format("%.03f", minValue);
			canvas.drawText(sMin,left - textPaint.measureText(sMin) - 7, bottom, textPaint);
			//最大値（切り上げ）
			maxValue = Math.ceil(dMax);
			// The top of the scale is the peak rounded up to a whole unit, and the middle label is
			// half of it. With a peak of 1.2, the labels read 0.000, 2.000 and 1.000. maxValue is
			// a shared field and each drawGraph call rewrites it.
			String sValue = String.format("%.03f", maxValue);
			
			// Subtracting ascent plus descent from top moves the baseline down, so most of the
			// label lies just inside the top edge of the frame.
			canvas.drawText(sValue,
					        left - textPaint.measureText(sValue) - 7,
					        top - (fontMetrics.ascent + fontMetrics.descent),
					        textPaint);
			
			//中間値
			double dValue = maxValue / 2.0;
			sValue = String.format("%.03f", dValue);
	
			// Offsetting by half of ascent plus descent centres the label vertically on the middle
			// axis line.
			canvas.drawText(sValue,
					        left - textPaint.measureText(sValue) - 7,
					        (top + bottom) / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2,
					        textPaint);

	        //Y軸単位
			canvas.drawText(getString(StringIds.graphUnit),
					        left - (smallTextPaint.measureText(getString(StringIds.graphUnit)) + displayMetrics.density * 2),
					        (float)(top - smallTextPaint.getTextSize() * 0.8),
					        smallTextPaint);
	    	
			//グラフの描画
			for (int idx = 0; idx < dayNum; idx += 1) {
				
				float startY = 0;
	
				startY = bottom;
				
				// For an all-zero slot maxValue is 0 and the scale range is empty. The scaling is
				// skipped, which avoids dividing by zero, and every minute stays on the bottom
				// line.
				if (maxValue > 0) {
					// A linear map where minValue sits at bottom and maxValue at top. For example,
					// rate 1.2 with maxValue 2.0 lands 60% of chartHeight above the bottom.
					startY = (float) (bottom - (yData[idx] - minValue) * chartHeight / (maxValue - minValue));
				}
				
				float startX = idx * xScale + left;
				
				// グラデーションを追加
				// 塗りつぶし部分
				LinearGradient  gradient = new LinearGradient(startX, startY, startX+xScale, startY,
						     									  Color.rgb(58, 180, 244), Color.rgb(58, 180, 244),
						     									  Shader.TileMode.CLAMP);
				// Each minute is a vertical line from its rate down to the bottom, so the 1440
				// lines together fill the area under the step curve. Both gradient stops use the
				// same colour.
				linePaint.setShader(gradient);
				canvas.drawLine(startX, startY, startX, (int) bottom, linePaint);

			}

			//上書き用
			//X軸
			canvas.drawLine(left, (top + bottom) / 2, right, (top + bottom) / 2, gridLinePaint);

			//縦グリッド線の再描画
			for (int t = 2; t <= 22; t+=2) {
				// The middle line and the gridlines are drawn again after the bars, because the
				// bars cover them.
				float ix = left + chartWidth / 24 * t;
				//線を書く
				canvas.drawLine(ix, top, ix, bottom, gridLinePaint);
			}
	    	
			//ImageViewにビットマップをセット
			graphViews[index].setImageBitmap(graphBitmaps[index]);


		} catch (Exception e) {
			// 例外は無視する
		}
	}

    /***************************************************
	*	編集フラグ設定
	***************************************************/
	private void updateEditFlag(){

		// Maps the checked button to the ids that saveRecord stores: 1 to 3 for the slots and 9
		// for anything else, including the other button or no selection.
		int targetId = 0;
		
		//項目追加
		if(radioGroup.getCheckedRadioButtonId() == ViewIds.radioBasal1){
			targetId = 1;
		}else if(radioGroup.getCheckedRadioButtonId() == ViewIds.radioBasal2){
			targetId = 2;
		}else if(radioGroup.getCheckedRadioButtonId() == ViewIds.radioBasal3){
			targetId = 3;
		}else {
			targetId = 9;
		}

		// The inherited EditGmnMode becomes true only when the selection differs from
		// selectedMode. selectedMode is 1 after creation and the last saved id after a save.
		if(selectedMode == targetId){
			//変更なし
			EditGmnMode = false;
		}else{
			//変更あり
			EditGmnMode = true;
		}

	}


	/**
	 * レコード読み込み
	 */
    private void loadRecords() {
    	// Any failure, including one from a database call, is swallowed, and labels and graphs
    	// stay as they were.
    	try{
    		BasalSetting wstData = new BasalSetting();
			ArrayList<BasalSetting> wstDataList = new ArrayList<BasalSetting>();

			wstDataList.clear();
			// Each setting row is handled by its basal id. Ids 1 to 3 fill one slot each, id 9
			// only renames the other button, and any other id is ignored.
			if(wstData.loadAll(wstDataList)){
				
				for (int lIdx = 0; lIdx < wstDataList.size(); lIdx++) {
					switch(wstDataList.get(lIdx).getBasalId()) {
					case 1: {
						//ラジオボタン
						rbSlot1.setText(wstDataList.get(lIdx).getBasalName());

						// The slot's list is replaced before loading, so a reload never mixes in
						// old entries. If the record query returns false, the slot stays empty and
						// its graph shows a flat line at zero.
						slotEntries[0] = new ArrayList<TimeValue>();
						//TBT_BASAL_RECORD取得
						BasalRecord wstBasalRec = new BasalRecord();
						wstBasalRec.setBasalId(wstDataList.get(lIdx).getBasalId());

						ArrayList<BasalRecord> wstBasalRecList = new ArrayList<BasalRecord>();
						wstBasalRecList.clear();
						if(wstBasalRec.loadAll(wstBasalRecList)){
							//Slot1への取得記録
							slotEntries[0].clear();
							
							for(int idx=0;idx < wstBasalRecList.size();idx++){

								TimeValue entry = new TimeValue();
								entry.setTime(wstBasalRecList.get(idx).getStartTime());
								entry.setValue(wstBasalRecList.get(idx).getInsulinRate());
								// Each BasalRecord becomes one graph entry: its start time becomes
								// the entry's time and its insulin rate the entry's value.
								entry.setRank(-1);

								slotEntries[0].add(entry);
								
							}
						}
						// Drawing right after loading needs a laid-out ImageView.
						// onWindowFocusChanged ensures this by being the only caller of this
						// method.
						drawGraph(0);
						break;
					}
					case 2: {
						//ラジオボタン
						rbSlot2.setText(wstDataList.get(lIdx).getBasalName());

						slotEntries[1] = new ArrayList<TimeValue>();
						//TBT_BASAL_RECORD取得
						BasalRecord wstBasalRec = new BasalRecord();
						wstBasalRec.setBasalId(wstDataList.get(lIdx).getBasalId());

						ArrayList<BasalRecord> wstBasalRecList = new ArrayList<BasalRecord>();
						wstBasalRecList.clear();
						if(wstBasalRec.loadAll(wstBasalRecList)){
							//Slot2への取得記録
							slotEntries[1].clear();
							
							for(int idx=0;idx < wstBasalRecList.size();idx++){

								TimeValue entry = new TimeValue();
								entry.setTime(wstBasalRecList.get(idx).getStartTime());
								entry.setValue(wstBasalRecList.get(idx).getInsulinRate());
								entry.setRank(-1);

								slotEntries[1].add(entry);
								
							}
						}
						drawGraph(1);
						break;
					}
					case 3: {
						//ラジオボタン
						rbSlot3.setText(wstDataList.get(lIdx).getBasalName());

						slotEntries[2] = new ArrayList<TimeValue>();
						//TBT_BASAL_RECORD取得
						BasalRecord wstBasalRec = new BasalRecord();
						wstBasalRec.setBasalId(wstDataList.get(lIdx).getBasalId());

						ArrayList<BasalRecord> wstBasalRecList = new ArrayList<BasalRecord>();
						wstBasalRecList.clear();
						if(wstBasalRec.loadAll(wstBasalRecList)){
							//Slot3への取得記録
							slotEntries[2].clear();
							
							for(int idx=0;idx < wstBasalRecList.size();idx++){

								TimeValue entry = new TimeValue();
								entry.setTime(wstBasalRecList.get(idx).getStartTime());
								entry.setValue(wstBasalRecList.get(idx).getInsulinRate());
								entry.setRank(-1);

								slotEntries[2].add(entry);
								
							}
						}
						drawGraph(2);
						break;
					}
					// For id 9, no records are loaded and no graph is drawn.
					case 9:
						//ラジオボタン
						rbOther.setText(wstDataList.get(lIdx).getBasalName());
						break;								
					}					
				}
			}
			
    	}catch(Exception e){
    		// 例外は無視する
    	}
	}
    
	/** Paintの初期設定 */
	private void initPaints() {
		try{
			// The screen density is read first because every size below is scaled by it; for
			// example, 12 * 2.0 gives 24-pixel labels at density 2.0.
			defaultDisplay = getWindowManager().getDefaultDisplay();
			displayMetrics = new DisplayMetrics();
			defaultDisplay.getMetrics(displayMetrics);
			
			//軸
			axisPaint = new Paint();
			axisPaint.setColor(Color.BLACK);
			axisPaint.setStyle(Paint.Style.STROKE);
			// Math.ceil rounds strokes up to whole pixels, so the 0.5 grid stroke still comes out
			// as 1 pixel at density 1.0.
			axisPaint.setStrokeWidth((float)Math.ceil(1 * displayMetrics.density));

			//グリッド
			gridLinePaint = new Paint();
			gridLinePaint.setColor(Color.GRAY);
			gridLinePaint.setStyle(Paint.Style.STROKE);
			gridLinePaint.setStrokeWidth((float)Math.ceil(0.5f * displayMetrics.density));

			//ラベル
			labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			labelPaint.setColor(Color.BLACK);
			labelPaint.setTextSize(12 * displayMetrics.density);

			//塗りつぶし
			fillPaint = new Paint();
			fillPaint.setColor(getResources().getColor(ColorIds.graphFill));
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setStrokeWidth(1 * displayMetrics.density);

			//TEXT
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(12 * displayMetrics.density);

			// Font metrics are taken after textPaint's size is set. drawGraph uses them to place
			// the y-axis labels vertically.
			fontMetrics   = textPaint.getFontMetrics();
			smallTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			smallTextPaint.setColor(Color.BLACK);
			smallTextPaint.setTextSize(8 * displayMetrics.density);

			// グラフ接続線
			linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			linePaint.setARGB(125, 0, 0, 0);
		}catch(Exception e){
		}
	}
	
	/** 代謝情報保存 */
    private void saveRecord() {
		// Failures are swallowed. If any step throws, the later steps, such as the completion
		// dialog and the sync flag, are skipped.
		try{

			//既存データ情報取得
			BasalRecord2 wgmnbRec = new BasalRecord2();
			wgmnbRec.setYear(year);
			wgmnbRec.setMonth(month);
			wgmnbRec.setDay(day);
			wgmnbRec.setMeasHour(hour);
			wgmnbRec.setMeasMinute(minute);
			
			if(wgmnbRec.loadActiveAtMeasTime()){
				wgmnbRec.getRecordId();
			}
			//新規データ情報
			wgmnbRec = new BasalRecord2();
			wgmnbRec.setYear(year);
			wgmnbRec.setMonth(month);
			wgmnbRec.setDay(day);
			wgmnbRec.setMeasHour(hour);
			wgmnbRec.setMeasMinute(minute);
			
			int targetId = 9;
			
			//項目追加
			if(radioGroup.getCheckedRadioButtonId() == ViewIds.radioBasal1){
				wgmnbRec.setBasalId(1);
				wgmnbRec.setBasalName(rbSlot1.getText().toString());
				wgmnbRec.setStopKbn(1);
				targetId = 1;
			}else if(radioGroup.getCheckedRadioButtonId() == ViewIds.radioBasal2){
				wgmnbRec.setBasalId(2);
				wgmnbRec.setBasalName(rbSlot2.getText().toString());
				wgmnbRec.setStopKbn(1);
				targetId = 2;
			}else if(radioGroup.getCheckedRadioButtonId() == ViewIds.radioBasal3){
				wgmnbRec.setBasalId(3);
				wgmnbRec.setBasalName(rbSlot3.getText().toString());
				wgmnbRec.setStopKbn(1);
				targetId = 3;
			}else if(radioGroup.getCheckedRadioButtonId() == ViewIds.radioBasalOther){
				wgmnbRec.setBasalId(9);
				wgmnbRec.setBasalName(rbOther.getText().toString());
				wgmnbRec.setStopKbn(0);
				targetId = 9;
			}else {
				//既存データを読み込めていない状態で実行したときの対応
				wgmnbRec.setBasalId(9);
				// With no button checked, the record is saved as id 9 with an empty name, and
				// targetId stays 9.
				wgmnbRec.setBasalName("");
			}

			//装置IDは0固定で送信する
			wgmnbRec.setDeviceId(0);
			
			//上書き時処理
			//削除フラグを更新
			wgmnbRec.softDeleteByMeasTime(AppState.mainDb);

			//レコード追加
			wgmnbRec.setLevel(0);
			wgmnbRec.setClearFlg(0);
			wgmnbRec.setStatus(0);

			wgmnbRec.setSyncEntDatetime(AppState.currentTimestamp());
			wgmnbRec.setSyncKeyDatetime(AppState.currentTimestamp());
						 			 
			// The soft delete of records at the same date and time runs before this insert, so the
			// new row is the active one for that time afterwards.
			wgmnbRec.insertRecord(AppState.mainDb);
	   			
			//新規データ情報
			wgmnbRec = new BasalRecord2();
			wgmnbRec.setYear(year);
			wgmnbRec.setMonth(month);
			wgmnbRec.setDay(day);
			wgmnbRec.setMeasHour(hour);
			wgmnbRec.setMeasMinute(minute);

			// The active record at that time is read back to get its record id and sync key. The
			// BasalInfo detail insert for targetId is keyed on these values.
			if(wgmnbRec.loadActiveAtMeasTime()){
				//確認済み
				BasalInfo bbinfo = new BasalInfo();
				bbinfo.insertFromBasalTable(AppState.mainDb, wgmnbRec.getRecordId(), targetId ,wgmnbRec.getSyncKeyDatetime());
			}
			
			//保存最新のモードに合わせる
			this.selectedMode = targetId;
			
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle((getResources().getString(StringIds.saveCompleteTitle)));
			dialogBuilder.setMessage((getResources().getString(StringIds.saveCompleteMessage))); 
			dialogBuilder.setPositiveButton("OK", null);
			dialogBuilder.show();
			
			//同期完了フラグをON
			BaseActivity.setDoukiFlg(true);
			
		}catch(Exception e){
		}
	}
    
    /** 確認ダイアログ表示 */
	private void confirmSave() {
		try {
			//登録データ情報
			BasalRecord2 wgmnbRec = new BasalRecord2();
			// recordId starts at -1, so after loading, an id of 0 or more shows that an active
			// record already exists at the chosen date and time.
			wgmnbRec.setRecordId(-1);
			wgmnbRec.setYear(year);
			wgmnbRec.setMonth(month);
			wgmnbRec.setDay(day);
			wgmnbRec.setMeasHour(hour);
			wgmnbRec.setMeasMinute(minute);

			if (wgmnbRec.loadActiveAtMeasTime()) {
				//既存データあり
				if(wgmnbRec.getRecordId() >= 0){
						// An existing record is replaced only after the user agrees; No closes the
						// dialog without saving.
						new AlertDialog.Builder(this)
							.setTitle(getResources().getString(StringIds.overwriteTitle))
							.setMessage(getResources().getString(StringIds.overwriteMessage)) 
							.setPositiveButton(getResources().getString(StringIds.buttonYes), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									//上書き保存
									saveRecord();
								}
							}).setNegativeButton(getResources().getString(StringIds.buttonNo), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();

				}else{
					//既存データなし
					saveRecord();
				}
			}

		} catch (Exception e) {
		}

	} 
    
    /*********************************************************
	 *　メニューボタンイベント
	 *********************************************************/
	
	/**
	 * メニューボタンクリック処理
	 * @param v ビュー
	 */	
    @Override
    public void Menu_Click(View v){		
    	// The edit flag is refreshed before the superclass handles the click, so it matches the
    	// current selection.
    	updateEditFlag();
		super.Menu_Click(v);    	
    }
	
    /**
     * メニューボタンクリック処理
     * @param v ビュー
     */	
    @Override
    public void Smbg_Menu_Click(View v){
    	// Same order as Menu_Click: refresh the flag first, then let the superclass act.
    	updateEditFlag();
		super.Smbg_Menu_Click(v);    	
    }
    
	/*********************************************************
	 *　選択ボタンイベント
	 *********************************************************/
    
 /**
 * 選択ボタンクリック処理
 * @param v ビュー
 */	
 public void btnInput_Click(View v){
	 try{
 	    	// This is the first of up to two confirmations. Yes runs confirmSave, which may ask
 	    	// again about overwriting.
 	    	new AlertDialog.Builder(this) 
 	            .setTitle((getResources().getString(StringIds.registerTitle)))
 	            .setMessage((getResources().getString(StringIds.registerMessage))) 
 	            .setPositiveButton((getResources().getString(StringIds.buttonYes)), new DialogInterface.OnClickListener() {
 	                @Override 
 	                public void onClick(DialogInterface dialog, int which) {
 	                	confirmSave();
 	                }
 	            }).setNegativeButton((getResources().getString(StringIds.buttonNo)), new DialogInterface.OnClickListener() {
 	                @Override 
 	                public void onClick(DialogInterface dialog, int which) {
 	                }
 	            }).show();

    }catch(Exception e){
    	 
     }
 }

/** 
 * onCreate
 * @param icicle 状態保持用変数
 */	
@Override
public void onCreate(Bundle icicle) { 
    super.onCreate(icicle);
    // The layout must be set before the subtitle lookup and CreateInit, because both look up views
    // in it.
    setContentView(LayoutIds.basalDtInput); 
    
	TextView textView = (TextView) findViewById(ViewIds.textSubTitle);
	textView.setTextSize(AppState.fitTextSize(getText(StringIds.basalInputTitle).toString(),
			getDisplayWidth(),
			getMetrics()));

    CreateInit();
	
}

@Override
protected void CreateInit(){
	try{
		super.CreateInit();
	
		//ボタン
		saveButton = (Button) findViewById(ViewIds.btnInput);
		
		//ラジオボタン
		radioGroup = (DeepRadioGroup) findViewById(ViewIds.radioGroupBasal);
		rbSlot1 = (RadioButton) findViewById(ViewIds.radioBasal1);
		rbSlot2 = (RadioButton) findViewById(ViewIds.radioBasal2);
		rbSlot3 = (RadioButton) findViewById(ViewIds.radioBasal3);
		rbOther = (RadioButton) findViewById(ViewIds.radioBasalOther);
		
		// One list and one bitmap slot per basal slot. The lists start empty, so every slot has a
		// non-null list before loadRecords runs.
		slotEntries = new ArrayList[3];
		graphBitmaps = new Bitmap[3];
		for(int idx = 0;idx < slotEntries.length;idx++){
			slotEntries[idx] = new ArrayList<TimeValue>();
		}

		graphViews = new ImageView[3];
	    
		//ImageViewを取得
	    graphViews[0] = (ImageView)findViewById(ViewIds.imageGraph1);
	    graphViews[1] = (ImageView)findViewById(ViewIds.imageGraph2);
	    graphViews[2] = (ImageView)findViewById(ViewIds.imageGraph3);
		
	    // Slot 1 is the starting mode, so updateEditFlag reports a change when any other choice is
	    // checked before a save.
	    selectedMode = 1;
		initPaints();
		
		loadPending = true;
		
		fromGraph = false;
		
		//引数取得
		Bundle exte = getIntent().getExtras();
		//サマリーから
		if(	exte != null && exte.getString("FromActivity") != null && exte.getString("FromActivity").equals("DailyGraphAddMeasMenu")){
			
			// Year, month and day come from the extras only when the screen is opened from
			// DailyGraphAddMeasMenu; hour and minute are not changed here.
			year       = exte.getInt("MeasYear");
			month      = exte.getInt("MeasMonth");
			day        = exte.getInt("MeasDay");
			fromGraph = true;
		}
		
		// UpdateDate runs after the extras are applied, so it sees the final date.
		UpdateDate();
		
	}catch(Exception e){
	}
}

/** ウィンドウがフォーカスを得たときに起動する */
@Override
public void onWindowFocusChanged(boolean hasFocus) {
	super.onWindowFocusChanged(hasFocus);
	
	// Runs on the first focus change, whether focus is gained or lost. After that the flag stops
	// reloads, so returning to this screen does not re-read settings.
	if (loadPending) {
		loadRecords();
		loadPending = false;
	}
};

}
