/*
 * Lets the user edit the basal insulin schedule for one basal id, passed in the BASAL_ID extra, as
 * a list of start-time and hourly-rate pairs held in items. CreateInit sets up views and paints.
 * The first window-focus change loads the stored schedule through loadDbData, which calls
 * updateListView, which calls drawGraph. Adding or deleting rows changes items and then rebuilds
 * the list and graph. The input button asks for confirmation, and saveData rewrites the setting
 * and its records and may add history and info rows. The number-entry dialog's result is written
 * back into the amount field.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.CSIIPomp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.BasalRecord2;
import app.db.BasalInfo;
import app.db.BasalRecord;
import app.db.BasalSetting;

import device.FeatureFlags;

import app.modes.AppVariantChecker;

import helpers.AppInitializer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import app.reading.TimeValue;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.InputBaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.NumberUtils;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ComNumInputDialog;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;

/**
 * 基礎インシュリンの量を入力するクラスです。
 * <p>ユーザーの操作に応じて入力された基礎インシュリンの量をリスト表示します。<br>
 * また、リストに応じたグラフの生成および表示を行います。<br>
 * ユーザーの操作により、入力された基礎インシュリンの量をDBに登録します。<br></p>
 */
public class BasalInput extends InputBaseActivity
{
  /* ---------------------------------------------- */
  /* 変数定義 */
  /* ---------------------------------------------- */
  private EditText  AmountInput ;         // 時間ごとの基礎インシュリン量
  /**
   * Its selected item's text, with colons removed, becomes the time key of each entry added in
   * btnAddList_Click.
   */
  private Spinner   TimeSpinner ;         // 時間ごとの基礎インシュリン量を追加する際に設定する時間
  private Button    addButton ;           // ｢追加｣ボタン
  private LinearLayout listLayout ;       // 基礎インシュリン量リスト
  private ImageView graphView ;           // グラフ
  protected Display display;
  protected DisplayMetrics metrics;
  private Paint     borderPaint ;         // グラフ枠線
  private Paint     gridPaint ;           // グリッド線
  private Paint     hourLabelPaint ;      // 時間軸ラベル
  private Paint     backgroundPaint ;     // グラフ領域背景
  private Paint     valuePaint ;          // 縦軸の値ラベル
  private Paint     unitPaint ;           // 単位ラベル
  private Paint.FontMetrics fontMetrics ;
  private Paint     barPaint ;            // グラフの棒
  /**
   * drawGraph overwrites this with the ceiling of the largest scheduled rate before using it, so
   * the initial 5 never reaches the drawing.
   */
  private double    graphMax = 5 ;        // 縦軸の最大値
  /**
   * Stays 0, so it is both the bottom axis label and the base of every bar.
   */
  private double    graphMin = 0 ;        // 縦軸の最小値
  /**
   * Read from BasalSetting in loadDbData and written back unchanged by saveData; if loadById fails
   * it stays null.
   */
  private String    basalName  ;
  /**
   * Comes from the BASAL_ID extra and keys every database read and write on this screen; the
   * titles exist only for ids 1 to 3.
   */
  private int       basalId  ;
  /**
   * Replaced with a new bitmap of the image view's current size on every drawGraph call.
   */
  private Bitmap    graphBitmap = null ;
  
  /**
   * Reused by saveData and by the empty-list branch of btnInput_Click; the confirmation branch
   * builds its own local builder instead.
   */
  private android.app.AlertDialog.Builder m_dlg ; // ダイアログ用
  
  /**
   * btnAddList_Click keeps this sorted by minute of day. A row's position is its delete button's
   * tag, and it becomes the IndexNo on save.
   */
  private ArrayList<TimeValue> items ;    // 基礎インシュリン量のデータを保持する
  /**
   * Whenever this is false, the next window-focus change reloads items from the database.
   * btnInput_Click sets it to true so showing its dialogs does not trigger a reload.
   */
  private boolean       initFlag ;        // 初期化済みフラグ
  
  /**
   * 基礎インシュリン量の項目を時間順に並べ替えるための比較クラス
   */
	public class TimeComparator implements Comparator 
	{
	  /**
	   * 時間の昇順でソートします。
	   */
	  @SuppressWarnings("unchecked")
      public int compare(Object m1, Object m2)
	  {		
	    // 時間の昇順でソートします。
	    return ((TimeValue)m1).getMinutesOfDay() - ((TimeValue)m2).getMinutesOfDay();		
	  }
	}

  /**
   * リストにて、選択した項目を削除します。
   */
  private View.OnClickListener deleteClickListener = new View.OnClickListener()
  {
    /**
     * リストにて、選択した項目を削除します。
     */
    public void onClick(View v)
    {
      // The clicked view is the row's delete button, and its tag holds the row index.
      BtnDeleteItem_Click(v) ;
    }
  } ;

  /**
   * 画面で使用する各Paintを初期化します。
   * <p>画面で使用する色および大きさを設定します。<br>
   * 上記以外の処理は行いません。<br></p>
   */
  /* ---------------------------------------------- */
  /*
   * private 関数 ： 各Paint ﾌﾟﾛﾊﾟﾃｨ設定
   */
  /* ---------------------------------------------- */
  private void initPaints()
  {
    try
    {
      // Display density scales every stroke and text size below. At density 1.5, the border is
      // ceil(1.5)=2px, the grid is ceil(0.75)=1px and labels are 18px.
      display = getWindowManager().getDefaultDisplay(); 
      metrics = new DisplayMetrics();
      display.getMetrics(metrics);

      borderPaint = new Paint() ;
      borderPaint.setColor(Color.BLACK);
      borderPaint.setStyle(Paint.Style.STROKE) ;
      borderPaint.setStrokeWidth((float) Math.ceil(1.0f *metrics.density)) ;
      
      gridPaint = new Paint() ;
      gridPaint.setColor(Color.GRAY);
      gridPaint.setStyle(Paint.Style.STROKE) ;
      gridPaint.setStrokeWidth((float) Math.ceil(0.5f * metrics.density)) ;
      
      hourLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG) ;
      hourLabelPaint.setColor(Color.BLACK);
      hourLabelPaint.setTextSize(12.0f * metrics.density);

      backgroundPaint = new Paint() ;
      backgroundPaint.setColor(this.getResources().getColor(ColorIds.graphAreaColor));
      backgroundPaint.setStyle(Paint.Style.FILL) ;
      backgroundPaint.setStrokeWidth(1.0f * metrics.density) ;

      valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG) ;
      valuePaint.setColor(Color.BLACK);
      valuePaint.setTextSize(12.0f * metrics.density);
      // Captured once from the 12dp value font; drawGraph uses its ascent and descent to align
      // axis labels vertically.
      fontMetrics = valuePaint.getFontMetrics();

      unitPaint =  new Paint(Paint.ANTI_ALIAS_FLAG) ;
      unitPaint.setColor(Color.BLACK);
      unitPaint.setTextSize(8.0f * metrics.density);

      barPaint = new Paint(Paint.ANTI_ALIAS_FLAG) ;
      barPaint.setARGB(125, 0, 0, 0);
    }
    catch(Exception ex)
    {
      // A failure here leaves later paints null, so drawGraph's own catch would then log and skip
      // drawing.
      Log.d("BasalInput", "GraphInit:" + ex.getMessage()) ;
    }
  }

  /* ---------------------------------------------- */
  /*
   * private 関数 ： DBデータ取得処理
   */
  /* ---------------------------------------------- */
  /**
   * データを再取得し、リスト表示します。
   * <p>登録されたデータをDBから呼び出して表示します。<br>
   * また、呼び出したデータに応じたグラフを生成し、表示します。<br>
   * 呼び出したデータの全体については、内部のリストに退避されます。<br></p>
   */
  private void loadDbData()
  {
    try
    {
      BasalSetting basalSetting = new BasalSetting() ;
      basalSetting.setBasalId(basalId) ;
      // If no setting row is found, basalName keeps its previous value.
      if(basalSetting.loadById() == true)
      {
	    basalName = basalSetting.getBasalName() ;
      }
      
      BasalRecord basalRecord = new BasalRecord() ;
      basalRecord.setBasalId(basalId) ;
      ArrayList<BasalRecord> list = new ArrayList<BasalRecord>() ;
      list.clear();
      // items is cleared only when loadAll succeeds; on failure the current list is kept and still
      // redrawn below.
      if(basalRecord.loadAll(list) == true)
      {
  	    this.items.clear() ;
        for(int i = 0 ; i < list.size() ; i++)
        {
      	  TimeValue curTim = new TimeValue() ;
      	  curTim.setTime(list.get(i).getStartTime()) ;
      	  curTim.setValue(list.get(i).getInsulinRate()) ;
      	  // Rank -1 matches the value given to entries added by hand.
      	  curTim.setRank(-1);
      	  items.add(curTim) ;
        }
      }

      // リスト表示
      updateListView();
      
    }
    catch(Exception e)
    {
      // Any exception also skips updateListView, so the list and graph are not refreshed.
      Log.d("BasalInput", "SetDbData:" + e.getMessage()) ;
    }
  }

  /* ---------------------------------------------- */
  /*
   * private 関数 ： ﾀﾞｲｱﾛｸﾞ(ﾓｰﾀﾞﾙ)OK処理
   */
  /* ---------------------------------------------- */
  /**
   * 基礎インシュリンリストの内容をDBに登録します。
   * <p>現在の基礎インシュリン設定を更新中の場合は、履歴と有効期間のレコードも追加します。<br>
   * 登録後、完了ダイアログを表示します。<br></p>
   */
  private void saveData()
  {
    try
    {
      // 基礎インシュリン設定の登録処理
      BasalSetting setting = new BasalSetting() ;
      setting.setBasalId(basalId);
      setting.setBasalName(basalName);
      // The setting row is always written with stop code 1, whatever it held before.
      setting.setStopKbn(1) ;
      setting.setSyncEntDatetime(AppState.currentTimestamp());
      // Deleting before inserting replaces any existing row for this id instead of adding a second
      // one.
      setting.deleteFromDb(AppState.mainDb);
      setting.insert(AppState.mainDb) ;
      
      BasalRecord delRec = new BasalRecord() ;
      delRec.setBasalId(basalId) ;
      // All stored records for this id are removed first, so rows the user deleted from the list
      // do not survive the save.
      delRec.delete(AppState.mainDb);
      
      for(int i = 0 ; i < items.size(); i++)
      {
        BasalRecord record = new BasalRecord() ;
        record.setBasalId(basalId);
        // IndexNo is 1-based and follows the list order, which is ascending by start time.
        record.setIndexNo(i+1) ;
        // Any colon is stripped, so a time text of "07:30" would be stored as "0730".
        record.setStartTime(items.get(i).getTime().replace(":", "")) ;
        record.setInsulinRate(items.get(i).getValue()) ;
        record.insert(AppState.mainDb);
      }
      
      BasalRecord2 latestRecord = new BasalRecord2() ;
      // History rows are added only when the newest history entry before now belongs to this same
      // basal id.
      if(latestRecord.loadLatestBeforeNow() == true)
      {
        if(latestRecord.getBasalId() == basalId)
        {
          // 過去履歴が見つかる場合
          Calendar nowCal = Calendar.getInstance() ;
          // 新しくレコードを追加する
          BasalRecord2 newRecord = new BasalRecord2() ;
          newRecord.setYear(nowCal.get(Calendar.YEAR)) ;
          // Calendar months are zero-based, so one is added to store 1 to 12.
          newRecord.setMonth(nowCal.get(Calendar.MONTH) + 1) ;
          newRecord.setDay(nowCal.get(Calendar.DAY_OF_MONTH)) ;
          newRecord.setMeasHour(nowCal.get(Calendar.HOUR_OF_DAY)) ;
          newRecord.setMeasMinute(nowCal.get(Calendar.MINUTE)) ;
          newRecord.setBasalId(latestRecord.getBasalId()) ;
          newRecord.setBasalName(latestRecord.getBasalName()) ;
          newRecord.setStopKbn(latestRecord.getStopKbn()) ;
          newRecord.setDeviceId(0) ;
          newRecord.setLevel(0) ;
          newRecord.setClearFlg(0) ;
          newRecord.setStatus(0) ;
          newRecord.setSyncEntDatetime(AppState.currentTimestamp()) ;
          newRecord.setSyncKeyDatetime(AppState.currentTimestamp()) ;
          // softDeleteByMeasTime runs with the new row's date and minute already set, before the
          // row is inserted.
          newRecord.softDeleteByMeasTime(AppState.mainDb);
          newRecord.insertRecord(AppState.mainDb);

          // インフォメーションテーブルに必要な有効期間のレコードを追加する
          BasalRecord2 findBasalObj = new BasalRecord2() ;
          findBasalObj.setYear(newRecord.getYear());
          findBasalObj.setMonth(newRecord.getMonth()) ;
          findBasalObj.setDay(newRecord.getDay()) ;
          findBasalObj.setMeasHour(newRecord.getMeasHour()) ;
          findBasalObj.setMeasMinute(newRecord.getMeasMinute()) ;
          // Looks up the history row active at the new row's minute. Its record id, this basalId
          // and the same sync key timestamp are passed to BasalInfo.
          if(findBasalObj.loadActiveAtMeasTime() == true)
          {
            BasalInfo basalInfoObj = new BasalInfo() ;
            basalInfoObj.insertFromBasalTable(AppState.mainDb, findBasalObj.getRecordId(), this.basalId, newRecord.getSyncKeyDatetime());
          }
        }
      }
      
      m_dlg = new AlertDialog.Builder( this );
      m_dlg.setTitle(this.getResources().getString(StringIds.basalSavedTitle));
      m_dlg.setMessage(this.getResources().getString(StringIds.basalSavedMessage));
      m_dlg.setPositiveButton("OK", null) ;
      // The OK button has no listener, so closing the dialog only dismisses it.
      m_dlg.show();
      
      // Reached only when every write above finished without an exception.
      BaseActivity.setDoukiFlg(true);			
    }
    catch(Exception e)
    {
      // An exception skips the remaining steps, including the completion dialog and the flag
      // above.
      Log.d("BasalInput", "UpdateDB:" + e.getMessage()) ;
    }
  }

  /* ---------------------------------------------- */
  /*
   * private 関数 ： リスト表示更新に必要な表示領域を作成
   */
  /* ---------------------------------------------- */
  /**
   * 項目数に合わせて、リスト表示領域を追加します。
   * <p>DBなど外部から取得したデータや入力されたデータをリスト表示します。<br>
   * リストが空であれば、グラフ表示も行いません。<br></p>
   */
  private void updateListView()
  {
    try
    {
      // Rows are rebuilt from scratch on every call, so row views and tags always match the
      // current items.
      listLayout.removeAllViewsInLayout() ;
      
      // With no items, the graph is only hidden and not redrawn, so it still holds the previous
      // bitmap.
      if(items.size() == 0)
      {
  	    listLayout.setVisibility(View.GONE);
  	    graphView.setVisibility(View.GONE);
      }
      else
      {
        LayoutInflater inflater =
  	          (LayoutInflater) getApplicationContext()
  			  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(int i = 0 ; i < items.size() ; i++)
    	{
          // 項目を追加する
          // 行レイアウトを生成する
          LinearLayout layout = 
    	     (LinearLayout)inflater.inflate(LayoutIds.basalInputRow,null);

          // 時刻欄
          TextView curView = (TextView)layout.findViewById(ViewIds.basalRowTime);
          // The time column shows TimeValue's own display text rather than the raw stored time.
          curView.setText(String.valueOf(items.get(i).getTimeText()));
    		
          // 値欄
          curView = (TextView)layout.findViewById(ViewIds.basalRowValue);
          // 小数点3桁固定
          curView.setText(String.format("%.03f",
        	items.get(i).getValue()) + this.getResources().getString(StringIds.basalUnit));
      	  // 選択削除
      	  Button curBtn = (Button)layout.findViewById(ViewIds.basalRowDeleteButton);
      	  curBtn.setOnClickListener(deleteClickListener);
      	  // BtnDeleteItem_Click parses this index back. It stays valid because every change to
      	  // items is followed by a full rebuild here.
      	  curBtn.setTag(i);

          // 生成したレイアウトを追加する
          listLayout.addView(layout);

        }
      	// Both views are made visible before drawGraph, which sizes its bitmap from graphView's
      	// current width and height.
      	listLayout.setVisibility(View.VISIBLE);
      	graphView.setVisibility(View.VISIBLE);
        // グラフを更新する
        drawGraph();
      }
    }
    catch(Exception ex)
    {
      Log.d("BasalInput", "UpdateListView:" + ex.getMessage()) ;
    }
  }
  /* ---------------------------------------------- */
  /*
   * private 関数 ： 基礎インスリングラフ表示更新に必要な描画作成
   */
  /* ---------------------------------------------- */
  /**
   * リスト項目に応じた基礎インシュリングラフを表示します。
   * <p>基礎インシュリン設定の入力欄より、各項目の時間とインシュリン単位を取り込みます。<br>
   * 取り込んだ項目に応じて、グラフを生成し、表示します。<br></p>
   */
  private void drawGraph()
  {
    try
    {
      // Holds one rate per minute of the day (1440 slots), starting at zero, so minutes before the
      // first start time draw as empty.
      Double[] minuteValues = new Double[24 * 60] ;
      for(int i = 0; i < 24 * 60; i++)
      {
        minuteValues[i] = 0.0 ;
      }
      
      // Before layout these can be 0. createBitmap then throws IllegalArgumentException, which the
      // catch below logs, so the first load waits for window focus.
      int w = graphView.getWidth();
      int h = graphView.getHeight();

   	  graphBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
   	  Canvas canvas = new Canvas(graphBitmap);
   	  
   	  canvas.drawColor(getResources().getColor(ColorIds.graphBackColor));
      
      // The left margin is wide enough for a value label as wide as "999.999" in the value font.
      float leftMargine = valuePaint.measureText("999.999") ;
      
      // The bottom margin is 2.5 unit-label heights: at density 2, 8dp text is 16px, giving 40px.
      // The top margin reuses it.
      float bottomMargine = unitPaint.getTextSize() * 2.5f ;
      float topMargine = bottomMargine ;
      float rightMargine = leftMargine / 2 ;
      float graphTop = topMargine;
      float graphBottom = h - bottomMargine ; 
      float graphLeft = leftMargine ;
      float graphRight = w - rightMargine ;

      float actualWidth = graphRight - graphLeft ;
      // For example, a 720px plot width gives 0.5px per minute.
      float oneMinuteWidth = actualWidth / (24 * 60) ;
      
      RectF rect = new RectF(graphLeft, graphTop, graphRight, graphBottom);
    	
      canvas.drawRect(rect, backgroundPaint);
      canvas.drawRect(rect, borderPaint);
    	
      // 中間値グリッド
      canvas.drawLine(graphLeft, (graphTop+graphBottom )/2, graphRight, (graphTop+graphBottom )/2, gridPaint);
    	
      // 横軸（時間）を描画
      for(int i = 0; i <= 24; i += 2)
      {
        // Every 2 hours from 0 to 24 gets a label (13 labels). Only 2 to 22 get interior grid
        // lines, because the edges sit on the border.
        float curLeft = graphLeft + actualWidth / 24 * i ;

        // グリッドライン
        if((i >= 2) && (i <= 22))
        {
          canvas.drawLine(curLeft, graphTop, curLeft, graphBottom, gridPaint);
        }

        String hourLabel = String.valueOf(i);
        canvas.drawText(hourLabel, 
                        curLeft-hourLabelPaint.measureText(hourLabel)/2,
                        graphBottom+hourLabelPaint.getTextSize(),
                        hourLabelPaint);
      }

      // Starting at -1 means any rate, including all zeros, replaces it.
      double maxVal = -1 ;

      // 各時間に対する値を設定
      for(int i = 0 ; i < items.size() ; i++)
      {
        int startMinute =  items.get(i).getMinutesOfDay() ;
        
        // Each item fills from its start minute to the end of the day, and later items overwrite
        // earlier ones. With items in ascending order, each minute ends up with the latest start
        // at or before it. For example, 00:00→0.5 and 06:00→1.0 give 0.5 for minutes 0–359 and 1.0
        // for minutes 360–1439.
        for(int j = startMinute ; j < 24 * 60 ;j++)
        {
          minuteValues[j] = items.get(i).getValue() ;
        }
      }

      /* 最大値を取得 */
      for(int i = 0; i < 24 * 60 ; i++)
      {
        if(maxVal < minuteValues[i])
        {
          maxVal = minuteValues[i] ;
        }
      }
      
      // 縦軸を描画  
      // (下） 
      String bottomLabel = String.format("%.03f", graphMin);
      canvas.drawText(bottomLabel, graphLeft-valuePaint.measureText(bottomLabel)-7, graphBottom, valuePaint);
      // (上）
      graphMax = Math.ceil(maxVal) ;
      String topLabel = String.format("%.03f", graphMax);
      // ascent is negative and descent positive, so shifting by their negated sum puts the top of
      // the digits roughly level with graphTop.
      canvas.drawText(topLabel, graphLeft-valuePaint.measureText(topLabel)-7,
                      graphTop-(fontMetrics.ascent+fontMetrics.descent), valuePaint);
      // (中）
      String middleLabel = String.format("%.03f", graphMax / 2);
      // Subtracting half of ascent plus descent centres the middle label on the mid grid line.
      canvas.drawText(middleLabel, graphLeft-valuePaint.measureText(middleLabel)-7,
		    (graphTop+graphBottom)/2-(fontMetrics.ascent+fontMetrics.descent)/2, valuePaint);
      // (単位）
      canvas.drawText(this.getString(StringIds.basalUnit),
    		  graphLeft-(unitPaint.measureText(this.getString(StringIds.basalUnit))+2*metrics.density),
              (float)(graphTop-unitPaint.getTextSize()*0.8),
              unitPaint);      
      
      LinearGradient linearGradient ;
      for(int i = 0; i < 24 * 60 ; i++)
      {
        float barLeft = graphLeft + i * oneMinuteWidth ;
        float barTop = graphBottom ;
        // When graphMax is 0, bars keep their top at graphBottom, which avoids dividing by zero.
        if(graphMax>0)
        {
          // With graphBottom 400, graphTop 40, a rate of 1.0 and graphMax 2, the bar top is 400 -
          // 1.0*360/2 = 220.
          barTop = (float)(barTop-( minuteValues[i] - graphMin) * (graphBottom - graphTop) / (graphMax - graphMin)) ;
        }

        float barRight = barLeft + oneMinuteWidth  ;
        float barBottom = (int)graphBottom ;

        // Both gradient stops use the same colour, so each minute's bar is drawn in one flat blue.
        linearGradient = new LinearGradient(barLeft, barTop, 
                                            barRight, barTop,
                                            Color.rgb(58,180,244),
                                            Color.rgb(58,180,244),
                                            Shader.TileMode.CLAMP);
        barPaint.setShader(linearGradient);

        /* 縦線の描画処理 */
        canvas.drawLine(barLeft, barTop, barLeft, barBottom, barPaint) ;
      }
      
      // 中間値グリッド
      canvas.drawLine(graphLeft, (graphTop+graphBottom )/2, graphRight, (graphTop+graphBottom )/2, gridPaint);

      // 横軸（時間）のグリッドラインを描画
      for(int i = 2; i <= 22; i += 2)
      {
        // The grid is drawn again after the bars so the hour lines stay visible over the filled
        // area.
        float curLeft = graphLeft + actualWidth / 24 * i ;

        // グリッドライン
        canvas.drawLine(curLeft, graphTop, curLeft, graphBottom, gridPaint);
      }

      // 表示更新
      graphView.setImageBitmap(graphBitmap);

    }
    catch(Exception e)
    {
      // Any failure leaves graphView showing whatever bitmap it had before.
      Log.d("BasalInput", "DrawGraph:" + e.getMessage()) ;
    }
  }
  /* ---------------------------------------------- */
  /*
   * public 関数 ： ｢戻る｣ﾎﾞﾀﾝ
   */
  /* ---------------------------------------------- */
  /**
   * ｢戻る｣ボタン押下処理
   * <p>本画面を終了し、前画面に戻ります。<br></p>
   */
  public void BtnBack_Click(View view)
  {
    try
    {
      finish();
    }
    catch(Exception e)
    {
      Log.d("BasalInput", "BtnBack_Click:" + e.getMessage()) ;
    }
  }

  /**
   * 基礎インシュリン量入力ﾎﾞﾀﾝ押下処理
   * <p>数値入力ダイアログを表示します。<br></p>
   */
  public void BtnBasalInput_Click(View view)
  {
    // Request code 0 ties the result to onActivityResult, which copies the dialog's "DT" extra
    // into the amount field.
    Intent intent = new Intent( this, ComNumInputDialog.class ) ;
    intent.putExtra("InputMode", 8);
    intent.putExtra("TabMode", 0);
    startActivityForResult( intent, 0 ) ;
  }

  /**
   * ﾘｽﾄﾎﾞﾀﾝ押下処理
   * <p>選択したリストの項目を削除します。<br></p>
   */
  public void BtnDeleteItem_Click(View view)
  {
    try
    {
      // Removes the row whose index equals the button's tag. A tag beyond the list end removes
      // nothing, and the list is still rebuilt.
      for(int i = 0 ; i < items.size() ; i++)
      {
        if(Integer.parseInt(view.getTag().toString()) == i)
        {
          items.remove(i) ;
          break ;
        }
      }

      //更新・描画処理
      updateListView() ;
    }
    catch(Exception e)
    {
      Log.d("BasalInput", "BtnDeleteItem_Click:" + e.getMessage()) ;
    }
  }

  /**
   * 画面生成時の初期化処理を行います。
   * <p>画面上のコンポーネント等を取得、初期化します。<br></p>
   */
  /* ---------------------------------------------- */
  /*
   * protected 関数 ： 画面生成時の初期化処理
   */
  /* ---------------------------------------------- */
  @Override
  protected void CreateInit()
  {
    // The base-class setup runs before this screen's views are looked up.
    super.CreateInit() ;
    try
    {
      listLayout = (LinearLayout)findViewById(ViewIds.basalListLayout);
      addButton = (Button)findViewById(ViewIds.basalAddButton) ;
      
      TimeSpinner = (Spinner)findViewById(ViewIds.basalTimeSpinner);
      // Each visit starts with the spinner on its first entry and, below, the amount at "0".
      TimeSpinner.setSelection(0);

      graphView = (ImageView)findViewById(ViewIds.basalGraphImage) ;

      // 時間ごとの基礎インシュリン量
      AmountInput = (EditText)findViewById(ViewIds.basalAmountInput);
      AmountInput.setText("0");
      
      // items must exist before any focus-driven load or click handler touches it.
      items = new ArrayList<TimeValue>() ;
      items.clear();
      
      initPaints();
      // デフォルトでのキーボード表示を無効にする
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

      Bundle extras = getIntent().getExtras();
      if (extras != null)
      {
      	basalId = extras.getInt("BASAL_ID");
      }
      else
      {
      	// finish() does not stop the rest of this method, so basalId stays 0 and no title is
      	// chosen.
      	this.finish();
      }
      
      // Only ids 1 to 3 change the title; any other id keeps the layout's title text.
      if(basalId == 1)
      {
      	((TextView) findViewById(ViewIds.titleText)).setText(getString(StringIds.basal1Title));
      }
      else if(basalId == 2)
      {
      	((TextView) findViewById(ViewIds.titleText)).setText(getString(StringIds.basal2Title));
      }
      else if(basalId == 3)
      {
      	((TextView) findViewById(ViewIds.titleText)).setText(getString(StringIds.basal3Title));
      }
      
      // Ensures the first window-focus change loads the stored schedule.
      initFlag = false;

      // 条件に応じて表示を切り替える（両方の判定を行う）
      boolean featureActive = FeatureFlags.isActive();
      boolean officialBuild = AppVariantChecker.isOfficialBuild();
      // The variant view is shown when either check is true.
      if(featureActive || officialBuild)
      {
        this.findViewById(ViewIds.variantView).setVisibility(View.VISIBLE) ;
      }
    }
    catch(Exception ex)
    {
      Log.d("BasalInput", "CreateInit:" + ex.getMessage()) ;
    }
  }
  
  /**
   * ﾚｲｱｳﾄｸﾘｯｸ処理
   * <p>画面上をクリック時に動作します。<br></p>
   */
  public void Layout_Click(View view)
  {
    try
    {
        // ｷｰﾎﾞｰﾄﾞ非表示
        ((InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE))
          .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        // If no view has focus, getCurrentFocus returns null and the line above throws. The
        // exception is logged and this line is skipped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    catch(Exception ex)
    {
      Log.d("BasalInput", "Layout_Click:" + ex.getMessage()) ;
    }
  }

  /**
   * ﾘｽﾄに時間および単位などを追加します
   * <p>選択した時間と入力された単位をリストに追加します。<br>
   * すでに項目が存在する場合は、入力された内容に置き換えられます。<br></p>
   */
  public void btnAddList_Click(View view)
  {
    try
    {
      TimeValue entry = new TimeValue();
      entry.setTime(TimeSpinner.getSelectedItem().toString().replace( ":", "" ));
      entry.setValue(NumberUtils.parseDoubleOrZero(AmountInput.getText().toString()));
      entry.setRank(-1) ;

      // 存在チェック
      for(int i = items.size()-1; i >= 0; i--)
      {
    	// Walking backwards lets removals happen without skipping the next element. Any entry with
    	// the same time text is replaced by the new one.
    	if(items.get(i).getTime().equals(entry.getTime()))
    	{
    	  items.remove(i);
    	}
      }
      
      items.add(entry) ;

      // Sorting by minute of day keeps drawGraph's per-minute fill and the saved IndexNo order
      // correct.
      Collections.sort(items, new TimeComparator());
      // ﾘｽﾄ更新処理
      updateListView() ;
    }
    catch(Exception e)
    {
      Log.d("BasalInput", "btnAddList_Click:" + e.getMessage()) ;
    }
  }
  
  /**
   * ｢入力｣ﾎﾞﾀﾝ押下処理
   * <p>表示されている入力結果から基礎インシュリン量を実際に保存します。<br></p>
   */
  public void btnInput_Click(View view)
  {
    try
    {
      // Set before any dialog opens, so the focus loss and return around the dialog do not reload
      // the list.
      initFlag = true;
      if(items.size() == 0)
      {
        m_dlg = new AlertDialog.Builder( this );
        m_dlg.setTitle(this.getResources().getString(StringIds.basalEmptyTitle));
        m_dlg.setMessage(this.getResources().getString(StringIds.basalEmptyMessage));
        m_dlg.setPositiveButton("OK", null) ;
        m_dlg.show();
      }
      else
      {
        AlertDialog.Builder m_dlg = new AlertDialog.Builder( this );
        m_dlg.setTitle(getResources().getString(StringIds.basalConfirmTitle));
        m_dlg.setMessage(getResources().getString(StringIds.basalConfirmMessage));
        m_dlg.setPositiveButton(getResources().getString(StringIds.dialogYes),
        new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int whichButton)
          {
            // Choosing yes saves the current list as shown, without reloading it first.
            saveData();
          }
        });
        // ｷｬﾝｾﾙﾎﾞﾀﾝ
        m_dlg.setNegativeButton(getResources().getString(StringIds.dialogNo),
        new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int whichButton)
          {
          	// Clearing the flag makes the focus change when this dialog closes reload the schedule
          	// from the database, replacing unsaved list edits.
          	initFlag = false;
          }
        });
        m_dlg.show();
      }
    }
    catch(Exception ex)
    {
      Log.d("BasalInput", "btnInput_Click:" + ex.getMessage()) ;
    }
  }

  @Override
  protected void onActivityResult(int reqCode, int resCode, Intent data)
  {
    if( reqCode == 0 && resCode == RESULT_OK )
    {
      TextView tvInput = (TextView) findViewById(ViewIds.basalAmountInput);
      // The returned text is copied as is; it is parsed only when the user presses add.
      tvInput.setText(data.getExtras().getString("DT"));
    }
    else
    {
    	// Other request codes and cancelled results are left to the base class.
    	super.onActivityResult(reqCode, resCode, data);
    }
  }
  /**
   * onCreateを行います
   * <p>動作に必要な初期化を行います。<br></p>
   */
  /* ---------------------------------------------- */
  /*
   * public 関数 ： 画面生成イベント
   */
  /* ---------------------------------------------- */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Runs before the layout is inflated and CreateInit looks up views.
    AppInitializer.initialize(this);
    
    setContentView(LayoutIds.basalInput); 
    //画面初期化処理
    CreateInit();
  }

  /**
   * onResumeを行います
   * <p>表示中の画面番号を設定し、下部メニューを更新します。<br></p>
   */
  /* ---------------------------------------------- */
  /*
   * public 関数 ： 画面再表示イベント
   */
  /* ---------------------------------------------- */
  @Override
  public void onResume()
  {
    super.onResume();

    // The screen code is set before BottomNavBarUpdate so the bottom menu reflects this screen.
    AppState.currentScreenCode = 15 ;

    // 下部メニューボタンをセット
    BottomNavBarUpdate(this);
  }

  /**
   * onWindowFocusChangedを行います
   * <p>初回時、データをDBから読み出して設定します。<br></p>
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    
    // Loading waits for window focus rather than onCreate because drawGraph needs graphView's
    // measured size.
    if(!initFlag)
    {
      //DBデータ取得処理(起動時1回のみ実行)
      loadDbData();
      initFlag = true;
    }
  }
}
