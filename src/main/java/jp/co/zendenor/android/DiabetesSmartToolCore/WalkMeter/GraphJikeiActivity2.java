/*
 * Draws a bar chart of daily step counts for the date range rangeStart to rangeEnd, using the
 * canvases, plot fields and scroll logic inherited from CalendarGraphActivity. CreateInit sets up
 * the paints, header width, screen orientation and a layout listener, and starts the device sync
 * task once. redraw either runs drawGraph on a DrawGraphTask in the background, or redraws only
 * the scale on the calling thread and copies graphBitmap to the surface at the snapped scroll
 * position. drawGraph recomputes the plot bounds, draws the grid and date labels, sets the y
 * range, loads the day records and paints one colored bar per day. The preference
 * "PrefActivityDisp" picks the record source, and "PrefStepGraphRotVertical" holds the orientation
 * across launches.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.WalkMeter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.ActivityExtDayRecord;
import app.db.IxdadexTable;

import app.ixdadex.DataSyncTask;

import app.sync.ActivityType;
import app.sync.EntryComparator;
import app.sync.WalkDbManager;
import app.sync.WalkRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarGraphActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

public class GraphJikeiActivity2 extends CalendarGraphActivity implements CalendarGraphActivity.GraphRefreshListener {
	// z軸（歩数）の初期値
	private final int  	defaultMax			    = 12000;
	private final int  	defaultMaxStep			= 3000;
	private final int  	defaultMin			    = 0;
	private final int  	defaultStepValue		= 2000;
	private final int  	defaultTickSpacing		= 500;
	private final int  	defaultDivisions   		= 6;
	/**
	 * Top of the y axis. updateYRange resets it before each plot, and valueToY clamps anything
	 * above it to plotTop.
	 */
	private int  		maxValue			    = 12000;
	/**
	 * Stays 0 in this class, so the axis always starts at zero steps.
	 */
	private int  		minValue			    = 0;;
	/**
	 * Step value between horizontal grid lines. With 6 divisions, 2000 × 6 = 12000, which matches
	 * the default maxValue.
	 */
	private int  		yStep				    = 2000;
	private int  		divisions  			    = 6;
	private Paint 		valuePaint;
	private Paint       unitPaint;
	private Paint       gradientPaint;
	private Button		rotateButton;
	/**
	 * Non-null once a sync task has been created, which stops CreateInit from starting another
	 * sync on later calls.
	 */
	private DataSyncTask ixdadexSync;
	/**
	 * Kept in a field so CreateInit can remove the same instance before adding it again, leaving
	 * one registration after each rotation.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener graphLayoutListener;


	/**
	 * 日付をX値に変換します
	 * @param date
	 * @return
	 */
	private float dateToX(Date today, Date date, int hour, int mins)
	{
		float ret = 0;

		try {
			/* 引数の日付・時・分を元にX軸を計算する */
			int diffDays;
			// Day offset from the first argument, which the call site passes as rangeStart. It is
			// used as the day cell index.
			diffDays = AppState.daysBetweenDates(date, today);
			int i = diffDays;
			// Each day is plotWidth/periodCount wide, and hours and minutes add fractions of a
			// day. For example, plotWidth 700 and periodCount 7 give 100 per day, so day 2 at
			// 12:00 lands at plotLeft + 250. Any exception leaves x at 0.
			ret = plotLeft + ((plotWidth / periodCount * i) + (plotWidth / (periodCount * 24f)) * hour) + (plotWidth / (periodCount * 1440f)) * mins;
		} catch (Exception ex) {

		}

		return ret;
	}

	/**
	 * データをY値に変換します
	 * @param data
	 */
	private float valueToY(long data) {
		float ret = 0;
		try {
			// Clamps to the plot edges, and values in between scale linearly. With min 0, max
			// 12000, plotBottom 700 and plotHeight 600, a value of 3000 maps to 700 −
			// 3000·600/12000 = 550.
			if (data <= minValue)
				ret = plotBottom;
			else if (data >= maxValue)
				ret = plotTop;
			else
				ret = plotBottom - ((data - minValue) * plotHeight) / (maxValue - minValue);
		} catch (Exception ex) {

		}
		return ret;
	}


	/**
	 * グラフと軸ラベルを描画します(ヘッダ以外)
	 * @return
	 */
	private boolean drawGraph(boolean fillblank)
	{
		// Becomes false when any step below throws. The rest of the drawing is then skipped.
		boolean ret = true;

		try {
			float x, y;
			int i;

			try {
				// Waits 200 ms before drawing. An interruption is ignored and drawing continues.
				Thread.sleep(200);
			} catch (InterruptedException e1) {
			}

			// drawScale and the value-to-pixel helpers read the plot bounds, so the bounds must be
			// recomputed first.
			updateLayout();
			// グリッドと軸ラベルを描画
			drawScale();

			// グラフを描画
			/* 背景を塗りつぶし */
			headerCanvas.drawColor(getResources().getColor(ColorIds.graph_background));

			//グラフ項目のレンジを最新化
			updateYRange();
			// Dash pattern of 2 pixels on and 2 pixels off.
			DashedLine dashedLine = new DashedLine(new float[]{2, 2});

			// データを点線表示
			for (i = 0; i <= divisions; i++)
			{
				Point a = new Point();
				a.set((int)(plotLeft + gridPaint.getStrokeWidth()),(int)(plotTop + (plotHeight/divisions*i)));
				Point b = new Point();
				b.set((int)(plotRight - gridPaint.getStrokeWidth()),(int)(plotTop + (plotHeight/divisions*i)));

				if (i != 0 && i != divisions) {
					dashedLine.drawDashedLine(graphCanvas, thinGridPaint, a, b);
				}
				// ヘッダ部の目盛り線の値を表示
				if (!(i == 0 && maxValue == defaultMax)) {
					String text = String.valueOf((divisions-i) * yStep + minValue);
					headerCanvas.drawText(text,(headerImage.getWidth() - valuePaint.measureText(text) - 5*getMetrics().density),(a.y + 5*getMetrics().density), valuePaint);
				}

				// The unit caption goes once, about 1.5 text heights below the top gridline, in
				// the header's right-aligned column.
				if (i == 0) {
					// ヘッダ部の単位を表示してみる
					String unit = "(" +  getResources().getString(StringIds.graph_unit) + ")";
					headerCanvas.drawText(unit, (headerImage.getWidth() - unitPaint.measureText(unit) - 5*getMetrics().density), (a.y + valuePaint.getTextSize() + valuePaint.getTextSize()/2), unitPaint);
				}
			}

			WalkDbManager walkDbManager = new WalkDbManager(this);
			ArrayList<WalkRecord> lt = new ArrayList<WalkRecord>();
			// Builds yyyyMMdd keys. Date.getYear counts from 1900 and getMonth is 0-based, so
			// March 5 becomes "…0305".
			String firstday = String.valueOf((rangeStart.getYear() + 1900)) + String.format("%1$02d",rangeStart.getMonth() + 1)
					 + String.format("%1$02d",rangeStart.getDate());;
			String lastday = String.valueOf((rangeEnd.getYear() + 1900)) + String.format("%1$02d",rangeEnd.getMonth() + 1)
					  + String.format("%1$02d",rangeEnd.getDate());
			// Holds the date key of the previous record. A record whose key equals the one just
			// before it draws no second bar for that day.
			String lastType = "";

			// 表示モードを取得
			preferences = PreferenceManager.getDefaultSharedPreferences(this);
			int actMode = preferences.getInt("PrefActivityDisp", 0);

			// Mode 0 uses getWalkSummaries alone. Any other mode merges getWalkSummaries2 with
			// ActivityExtDayRecord step values.
			if (actMode == 0) {
				walkDbManager.getWalkSummaries(firstday, lastday, lt);
			} else {
				// 歩数単独なので歩数データだけ取得して無いものはActivity表から
				walkDbManager.getWalkSummaries2(firstday, lastday, lt);
				// activity_extday_tblから歩数データ(日付範囲)を取得

				ActivityExtDayRecord tempActivityData = new ActivityExtDayRecord();
				ArrayList<ActivityExtDayRecord> lt_actrec = new ArrayList<ActivityExtDayRecord>();
				tempActivityData.loadByDateSpan(firstday, lastday, lt_actrec);
				for (int i_tmp = 0; i_tmp < lt_actrec.size(); i_tmp++) {
					// Rows with step2 of 0 are appended too, but the loop below draws bars only
					// for steps greater than 0.
					if (lt_actrec.get(i_tmp).getStep2() >= 0) {
						WalkRecord tmp = new WalkRecord();
						tmp.setDateKey(lt_actrec.get(i_tmp).getDate());
						tmp.setSteps(lt_actrec.get(i_tmp).getStep2());
						tmp.setType(ActivityType.STEP_ONLY);
						lt.add(tmp);
					}
				}
				// The merged list is sorted with EntryComparator because the duplicate-date check
				// below compares only neighboring entries.
				Collections.sort(lt, new EntryComparator(false, false));
			}

			for (i = 0; i < lt.size(); i++) {
				if (lt.get(i).getSteps() > 0 && !lastType.equals(lt.get(i).getDateKey())) {
					// Rewrites the yyyyMMdd key as yyyy/MM/dd for parsing. Hour and minute 0 place
					// the bar at the left edge of its day cell.
					x = dateToX(rangeStart, AppState.parseSlashDate(lt.get(i).getDateKey().substring(0, 4) + "/" + lt.get(i).getDateKey().substring(4, 6) + "/" + lt.get(i).getDateKey().substring(6, 8)), 0, 0);
					y = valueToY(lt.get(i).getSteps());

					// インナー血糖測定
					LinearGradient s = null;
					// Start and end colors are the same, so each gradient is a solid fill. Blue
					// marks inner measurement, green marks spot measurement, and pink marks every
					// other type.
					if (lt.get(i).getType() == ActivityType.INNER_MEASUREMENT) {
						s = new LinearGradient(x + getMetrics().density*1, y, (int) cellWidth + x - getMetrics().density*1, y, Color.rgb(58, 180, 244), Color.rgb(58, 180, 244), Shader.TileMode.CLAMP);
					}
					// スポット血糖測定
					else if (lt.get(i).getType() == ActivityType.SPOT_MEASUREMENT) {
						s = new LinearGradient(x + getMetrics().density*1, y, (int) cellWidth + x - getMetrics().density*1, y, Color.rgb(51, 204, 102), Color.rgb(51, 204, 102), Shader.TileMode.CLAMP);
					}
					// 歩数単独
					else {
						// normal,snsに関わらず
						s = new LinearGradient(x + getMetrics().density*1, y, (int) cellWidth + x - getMetrics().density*1, y, Color.rgb(255, 128, 255), Color.rgb(255, 128, 255), Shader.TileMode.CLAMP);

				    }

					gradientPaint.setShader(s);
					// The bar is inset 1 dp from each side of the cell and stops 1 dp above
					// plotBottom, so the frame stays visible.
					graphCanvas.drawRect(x + getMetrics().density*1, y, x + (int) cellWidth - getMetrics().density*1, (int) plotBottom - getMetrics().density*1, gradientPaint);
				}

				lastType = lt.get(i).getDateKey();
			}
		} catch (Exception ex) {
			ret = false;
		}
		return ret;
	}

	/**
	 * グリッド線、軸ラベル(X,Y)を描画します
	 */
	private void drawScale() {

		try {
			int i;
			float x;
			float y;
			Calendar cal = Calendar.getInstance();
			String dateStr;
			Date datetmp;

			graphCanvas.drawColor(getResources().getColor(ColorIds.graph_background));

			/* 大枠を描画 */
			graphCanvas.drawRect(plotLeft, plotTop, plotRight, plotBottom, gridPaint);

			/* 時刻範囲*/
			int tcnt = 0;

			// periodCount+1本分の縦グリッド(x軸グリッド)を描画
			for (i = 0; i <= periodCount; i++)
			{
				// Vertical gridlines sit at cell boundaries, giving periodCount+1 of them. Index 0
				// and periodCount fall on the frame.
				x = plotLeft + (cellWidth * i);

				//------------------------------
				// X軸header作成
				//------------------------------
				// 最小セルの幅がX軸ラベルより小さい場合は、太線
				if (isCellBelowDoubleSize())
				{
					if (i != 0) {
						if (i != periodCount) {
							// 最後は大枠なので描かない
							graphCanvas.drawLine(x, plotTop, x, plotBottom, faintGridPaint);
						}
						// セルの半分に線を描く
						graphCanvas.drawLine(x - cellWidth/2, plotTop, x - cellWidth/2, plotBottom, thinGridPaint);
					}
				}
				else {
					if (i != 0 && i != periodCount) {
						graphCanvas.drawLine(x, plotTop, x, plotBottom, thinGridPaint);
					}
				}
			}

			/* 日付範囲から横軸の日付をセット */
			for (i = 0; i < periodCount; i++) {
				cal.setTime(rangeStart);
				cal.add(Calendar.DATE, i);
				datetmp = cal.getTime();
				dateStr = AppState.formatMonthDay(datetmp.getMonth()+1, datetmp.getDate());		// "月/日"でセット

				// Half of plotWidth/periodCount moves the label to the middle of its day cell,
				// and half the text width centers it.
				x = plotLeft + ((cellWidth) * i) + (plotWidth / (periodCount * 2)) - smallTextPaint.measureText(dateStr) / 2;	// 中心寄せ

				// 日時が軸ラベルより小さい場合は、１つ飛ばしにする
				if (isCellAboveBaseSize())
				{
					if (i % 2 == 1) { // 1つおきに描画
						if (tcnt == 0) {
							y = plotBottom + (int)(12 * getMetrics().density);
							tcnt = 1;
						} else {
							y = plotBottom + (int)(24 * getMetrics().density);
							tcnt = 0;
						}
						if(i + 1 == periodCount) {
							x = x - (10 * getMetrics().density);
						}
						graphCanvas.drawText(dateStr, x, y, smallTextPaint);
					}
				}
				else {
					// Otherwise every day is labeled, with even indexes at 24 dp and odd at 12 dp,
					// so neighboring labels sit on two rows.
					if (i % 2 == 0) {
						// 偶数角
						y = plotBottom + (int)(24 * getMetrics().density);
					} else {
						y = plotBottom + (int)(12 * getMetrics().density);
					}

					graphCanvas.drawText(dateStr, x, y, smallTextPaint);
				}
			}
		} catch (OutOfMemoryError e) {
			// Errors are only shown as a toast and are not rethrown, so the caller continues with
			// whatever was drawn.
			android.widget.Toast.makeText(this.getBaseContext(), "DrawScale OutOfMemoryError", android.widget.Toast.LENGTH_LONG).show();
		} catch (Exception ex) {
			android.widget.Toast.makeText(this.getBaseContext(), "DrawScale Exception", android.widget.Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * グリッド線、軸ラベル(X,Y)を描画します
	 */
	private void redrawScale() {

		try {

			// Used by redraw's direct path, which does not go through drawGraph and so needs the
			// bounds refreshed here.
			updateLayout();
			drawScale();
		} catch (OutOfMemoryError e) {
			android.widget.Toast.makeText(this.getBaseContext(), "DrawScale OutOfMemoryError", android.widget.Toast.LENGTH_LONG).show();
		} catch (Exception ex) {
			android.widget.Toast.makeText(this.getBaseContext(), "DrawScale Exception", android.widget.Toast.LENGTH_LONG).show();
		}
	}

	private void updateLayout() {
		try {
			// Plot margins are dp values scaled by density. For example, density 2 and basePadding
			// 10 give plotLeft 20 and plotRight graphWidth − 20, so the horizontal margins are
			// equal.
			plotLeft = basePadding * getMetrics().density;
			plotRight = graphWidth - plotLeft;
			plotTop = labelMargin * getMetrics().density;
			plotBottom = graphHeight - headerHeight * getMetrics().density;
			plotWidth = plotRight - plotLeft;
			plotHeight = plotBottom - plotTop;
		} catch (Exception e) {

		}

	}

	/***
	 * OMRON機器同期処理
	 */
	private void startIxdadexSync(){
		try	{
			Log.i("GraphJikeiActivity2", "StartIXDADEXSync-----------------");

			// Creates and runs the sync task only when category 2 has an entry. If this throws
			// before the task is created, ixdadexSync stays null and the next CreateInit tries
			// again.
			if (IxdadexTable.loadCollaboByCategory(2) != null)
			{
				ixdadexSync = new DataSyncTask(GraphJikeiActivity2.this, 2);
				ixdadexSync.execute();
			}
			else
			{
				Log.i("GraphJikeiActivity2" , "[ERR]連携するデバイスがない");
			}
		}
		catch(Exception ex)
		{
			String test = ex.getMessage();
		}
	}

	private void updateYRange() {

		WalkDbManager db = new WalkDbManager(this);
		// sd[0] carries the maximum and sd[1] the minimum. Only sd[0] affects the axis below.
		int sd[] = new int[2];

		int[] Graph2_StepRange = new int[2];
		int actMode = PreferenceManager.getDefaultSharedPreferences(this).getInt("PrefActivityDisp", 0);

		if (actMode == 0) {
			db.getMaxMinValue(rangeStart, rangeEnd, sd);
		} else {
			//歩数単独の時は各歩数の範囲で
			db.getMaxMinValue2(rangeStart, rangeEnd, sd);
			ActivityExtDayRecord tempActivityData = new ActivityExtDayRecord();
			tempActivityData.setDataKbn(-1);
			tempActivityData.getStepRange(rangeStart, rangeEnd, Graph2_StepRange);
			// In step-only mode the two sources are combined by keeping the larger maximum and the
			// smaller minimum.
			sd[0] = Graph2_StepRange[0] > sd[0] ? Graph2_StepRange[0] : sd[0];
			sd[1] = Graph2_StepRange[1] < sd[1] ? Graph2_StepRange[1] : sd[1];

		}
		// Rounds the maximum up to a multiple of 12000 and scales yStep to match. For example,
		// 15000 gives ceil(1.25) = 2, so max is 24000 and yStep is 4000, and 6 × 4000 still
		// reaches the top.
		if (sd[0] <= 0) {
			//最小値が０の時は、defaltの値を戻す
			maxValue = defaultMax;
			yStep = defaultStepValue;
		} else {
			maxValue = (int)(Math.ceil(sd[0] / (double)defaultMax) * defaultMax);
			yStep = (int)(Math.ceil(sd[0] / (double)defaultMax) * defaultStepValue);
		}
	}


	public void Btn_Click_Rotation(View v) {

		boolean bl_portrate = false;
		try {

			// Toggles orientation. Landscape switches to portrait and stores true, while portrait
			// or undefined switches to landscape and stores false.
			switch (getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				 bl_portrate = true;
				 setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				 rotateButton.setBackgroundResource(DrawableIds.btn_rotate_portrait);
			     break;
			case Configuration.ORIENTATION_PORTRAIT:
				 bl_portrate = false;
				 setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				 rotateButton.setBackgroundResource(DrawableIds.btn_rotate_landscape);
			     break;
			case Configuration.ORIENTATION_UNDEFINED:
			default:
				 bl_portrate = false;
				 setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				 rotateButton.setBackgroundResource(DrawableIds.btn_rotate_landscape);
			     break;
			}


			// プリファレンスにCKの状態を保存
			SharedPreferences.Editor prefEditor = preferences.edit();
			// CreateInit reads this key back, with true as the default, to set the starting
			// orientation.
			prefEditor.putBoolean("PrefStepGraphRotVertical", bl_portrate);
			prefEditor.commit();

			System.gc();
			// CreateInit rebuilds the paints, the header width and the listener. The sync is
			// started only once.
			CreateInit();

		} catch (Exception e) {
			String test = e.getMessage();
		}
	}

	@Override
	protected void CreateInit() {
		// setRefreshListener routes the base class's refresh calls to this activity's refresh.
		super.CreateInit();
		setRefreshListener(this);

		//歩数表を見ると、sync接続するようにする
		if (ixdadexSync == null) {
			startIxdadexSync();
		}

		// 項目依存処理
		rangeLength = defaultTotalSpan;
		unitType = 1;
		updateRangeForExpand(false);
		onDataUpdated();

		// 項目表示用のペイント
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextSize(13 * getMetrics().density);

		unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unitPaint.setColor(Color.BLACK);
		unitPaint.setTextSize(10 * getMetrics().density);


		gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gradientPaint.setARGB(125, 0, 0, 0);

		//回転ボタン
		this.rotateButton = (Button) this.findViewById(ViewIds.btnrotate2);

		//--------------------------------
		// 目盛り線用のヘッダイメージ(値＋幅）をlayoutparamを変更して適用=====
		//--------------------------------
		int o_bstep_pix[] = new int[2];

		LinearLayout.LayoutParams params;
		float width = 0;;

		// Sizes the header column to fit the wider of "99999" and the unit caption. Both are
		// compared using valuePaint, and if the caption is wider it is measured again with
		// unitPaint.
		o_bstep_pix[0] = (int) valuePaint.measureText("99999");
		o_bstep_pix[1] = (int) valuePaint.measureText("(" + getResources().getString(StringIds.header_unit) + ")");

		if (o_bstep_pix[0] > o_bstep_pix[1]) {
			// 表示する文字の幅に合わせて、ヘッダ最小幅を変更
			width = valuePaint.measureText("99999");
		}
		else {
			width = unitPaint.measureText("(" + getResources().getString(StringIds.header_unit) + ")");
		}

		// Adds 10 dp of width, which covers the 5 dp right margin that drawGraph subtracts when
		// right-aligning header text.
		params = new LinearLayout.LayoutParams((int)(width + 10*getMetrics().density), LinearLayout.LayoutParams.FILL_PARENT);
		headerImage.setLayoutParams(params);

		// 初期起動時のグラフの向き設定とボタン表示
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to true, so the first launch requests portrait.
		boolean bl_portrate = preferences.getBoolean("PrefStepGraphRotVertical", true);
		if (!bl_portrate) {
		    setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			rotateButton.setBackgroundResource(DrawableIds.btn_rotate_landscape);
		}
		else {
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			rotateButton.setBackgroundResource(DrawableIds.btn_rotate_portrait);
		}

		//グラフサイズが変更された場合の処理
		ViewTreeObserver vto = graphView.getViewTreeObserver();
		if (graphLayoutListener == null) {
			graphLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Records the new view height so the next updateLayout computes plotBottom
					// from it.
					graphHeight = graphView.getHeight();
				}
			};
		}
		vto.removeGlobalOnLayoutListener(graphLayoutListener);
		vto.addOnGlobalLayoutListener(graphLayoutListener);
	}

	public void redraw(boolean forceSnap, boolean redrawTopLabel,
			boolean redrawAll) {
		try {
			// Locks the surface canvas before choosing a path.
			onLayoutReady();
			surfaceCanvas = surfaceHolder.lockCanvas();

			// With forceSnap, a background task draws the graph. busy is set here so another
			// request is ignored while it is true.
			if (forceSnap) {
				if (!busy) {
					busy = true;
					redrawTask = new DrawGraphTask(this, redrawTopLabel,
							redrawAll);
					redrawTask.execute();
				}
			} else {
				// Create Graph Bitmap
				initBitmaps(false, redrawAll);
				// Create Scale Bitmap
				redrawScale();
				// Position is fixed while redraw
				scrollPosition = computeSnapPosition();

				updateRangeLabel();

				surfaceCanvas
						.drawBitmap(graphBitmap, scrollPosition * -1, 0, null);
				surfaceHolder.unlockCanvasAndPost(surfaceCanvas);

				refreshControls();
				onDataUpdated();
			}
		} catch (Exception e) {
			// Releases a canvas that is still held, so the surface is not left locked after an
			// error.
			if (surfaceCanvas != null) {
				try { surfaceHolder.unlockCanvasAndPost(surfaceCanvas); } catch (Exception ex) {}
			}
			onDataUpdated();
			android.widget.Toast.makeText(this.getBaseContext(),
					"ReDraw Exception", android.widget.Toast.LENGTH_LONG)
					.show();
		}

	}

	@Override
	public void refresh(boolean redrawAll, boolean forceSnap,
			boolean redrawTopLabel) {
		// Arguments are passed by position, so the listener's redrawAll goes to forceSnap,
		// forceSnap goes to redrawTopLabel, and redrawTopLabel goes to redrawAll.
		redraw(redrawAll, forceSnap, redrawTopLabel);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before findViewById and CreateInit look up views.
		setContentView(LayoutIds.graphjikei_05);

		// タイトル文字サイズ調整
		TextView t = (TextView) this.findViewById(ViewIds.txtTitleGrajikei);
		t.setTextSize(AppState.fitTextSize(this.getText(StringIds.graph_title).toString(),
				getDisplayWidth(), getMetrics()));

		CreateInit();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Runs drawGraph through RedrawTask. rotateButton is not clickable from onPreExecute until
	 * onPostExecute.
	 */
	public class DrawGraphTask extends RedrawTask {

		public DrawGraphTask(Context context, boolean redrawTopLabel,
				boolean redrawAll) {
			super(context, redrawTopLabel, redrawAll);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rotateButton.setClickable(false);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// drawGraph's boolean result is ignored. The task returns −1 only when it is
				// cancelled and 0 otherwise.
				drawGraph(redrawTopLabel);
				if (isCancelled()) {
					return -1;
				}
			} catch (Exception e) {
				android.widget.Toast.makeText(getBaseContext(),
						"doInBackground Exception",
						android.widget.Toast.LENGTH_LONG).show();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			rotateButton.setClickable(true);
		}
	}
}
