/*
 * Renders one page of a fourteen-day chart onto the bitmap returned by getBitmap(). drawAll first
 * recomputes a layout proportional to width and height. drawChart then draws the frame, scale,
 * date columns and row captions, and drawRecords plots the BloodPressureRecord values loaded for
 * the page's start-to-end dates, with pulse, medicine marks and memos. drawDateLabels writes one
 * WeightRecord value per date. The layout fields and the paints inherited from ChartView are
 * shared by all these steps, each step switches paint typefaces or colours and sets them back, and
 * drawChart must run before drawRecords because it sets glucoseTop and glucoseBottom, which
 * valueToY uses to map values onto the 0–300 scale.
 */
package app.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import app.db.BloodPressureRecord;
import app.db.WeightRecord;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;

//グラフの1ページのViewクラス
public class BloodGlucoseChart extends ChartView{
	/**
	 * Read only by drawChart to word the page-one heading; the plotted range comes from the
	 * calendar and mark fields instead.
	 */
	protected int displayMode; //1:月単位 それ以外:期間指定
	protected int showValues; //0:値を表示しない 1:値を表示する
	protected int chartType; //0:折れ線グラフ それ以外:棒グラフ
	/**
	 * Only used to build the heading text on page one, never to choose which records are loaded.
	 */
	protected int fromYear, fromMonth, fromDay, toYear, toMonth, toDay; //表示開始、終了の指定
	/**
	 * Date of column 0; the month is 1-based, which is why drawChart and dayIndex subtract 1
	 * before handing it to Calendar.
	 */
	protected int calendarYear, calendarMonth, calendarDay; //表示開始日

	/**
	 * drawChart stops writing date labels after the column whose month and day match these; the
	 * year is not compared there.
	 */
	protected int markYear, markMonth, markDay; //表示終了日

	/**
	 * currentIndex is 1-based: the logo and period heading appear only when it equals 1, and both
	 * values feed the "current/total" page label.
	 */
	protected int totalCount; //全ページ数
	protected int currentIndex; //対象ページ

	/**
	 * Both stay 0 until drawChart runs, so valueToY returns 0 for every value before then.
	 */
	protected float glucoseTop, glucoseBottom;//値0/値300に相当するY座標

	protected float plotTop, plotLeft, plotRight, plotBottom; //グラフ範囲
	protected float edgeMargin;
	/**
	 * From the top the order is row1Y, row2Y, the grid, then row6Y, row5Y, row4Y and row3Y
	 * downward; the bands row6Y–row5Y, row5Y–row4Y and row4Y–row3Y hold pulse, weight and
	 * medicine, and the memo band runs from row3Y to plotBottom.
	 */
	protected float row1Y, row2Y, row3Y, row4Y, row5Y, row6Y; //表の各段のY座標
	/**
	 * columnWidth is one day's column; records of entry type 1 sit at its 1/4 point and type 2 at
	 * its 3/4 point.
	 */
	protected float timeAxisX, columnWidth, labelColumnWidth;
	/**
	 * rowStep is a twentieth of the band from row2Y to row6Y; gridlines, scale numbers and
	 * captions are placed at whole multiples of it.
	 */
	protected float row1Height, row2Height, gridSpan, rowStep;
	protected float row5Height, row4Height, row3Height, row2Span;
	protected float textMarginY, textMarginX, labelSize, labelSizeAlt;
	protected float dateRightX, dateY, rangeRightX, rangeY;
	protected float footerRightX, footerY, footerY2, footerY3;

	/**
	 * Lays out the page from width and height as they stand after super(); drawAll recomputes
	 * these through computeLayout, which puts footerY3 at 0.98 of the height instead of 0.96.
	 */
	public BloodGlucoseChart() {

		super();

		//グラフの範囲の指定 : ページ全体に対する割合（上から）
		plotTop = height * 0.09f; //グラフ範囲の上端

		plotLeft = width * 0.025f; //グラフ範囲の左端
		plotRight = width - plotLeft; //グラフ範囲の右端

		plotBottom = height * 0.94f; //グラフ範囲の下端

		edgeMargin = height * 0.03f;//表、文字のスペースのマージン(縦)

		row1Y = height * 0.025f + plotTop;//表の1段目のY座標
		row2Y = height * 0.03f + row1Y;//表の2段目のY座標
		row3Y = plotBottom - height * 0.15f;//表の3段目のY座標
		row4Y = row3Y - height * 0.025f;//表の4段目のY座標
		row5Y = row4Y - height * 0.025f;//表の5段目のY座標
		row6Y = row5Y - height * 0.025f;//表の6段目のY座標

		//グラフ範囲の縦の区切りの指定
		timeAxisX = width * 0.071f + plotLeft; //縦軸の場所
		columnWidth = (plotRight - timeAxisX) / 14;

		labelColumnWidth = timeAxisX - plotLeft; //表の見出し列の幅

		row1Height = row1Y - plotTop; //表の1行目の幅
		row2Height = row2Y - row1Y; //表の2行目の幅
		gridSpan = row6Y - row2Y; //グラフ部分の高さ
		rowStep = gridSpan / 20f; //グラフの目盛り間隔
		row5Height = row5Y - row6Y; //表の5行目の幅
		row4Height = row4Y - row5Y; //表の4行目の幅
		row3Height = row3Y - row4Y; //表の3行目の幅
		row2Span = plotBottom - row3Y; //表の最下段の高さ

		textMarginY = height * 0.03f; //枠より外の文字の上余白
		textMarginX = plotLeft; //枠より外の文字の左余白
		labelSize = height * 0.04f; //枠よりそとのラベルのサイズ
		labelSizeAlt = labelSize;

		dateRightX = plotRight; //日付領域用枠の右端
		dateY = height * 0.03f; //Y座標
		rangeRightX = plotRight; //表示範囲領域用枠の右端
		rangeY = height * 0.08f; //Y座標

		footerRightX = plotRight; //フッタ領域の右端
		footerY = height * 0.96f; //Y座標
		footerY2 = height * 0.96f; //Y座標
		footerY3 = height * 0.96f; //Y座標


	}

	/**
	 * Same layout as the no-argument constructor, plus the Context that drawChart and drawRecords
	 * use to read string and drawable resources.
	 */
	public BloodGlucoseChart(Context context) {

		super();

		//グラフの範囲の指定 : ページ全体に対する割合（上から）
		plotTop = height * 0.09f; //グラフ範囲の上端

		plotLeft = width * 0.025f; //グラフ範囲の左端
		plotRight = width - plotLeft; //グラフ範囲の右端

		plotBottom = height * 0.94f; //グラフ範囲の下端

		edgeMargin = height * 0.03f;//表、文字のスペースのマージン(縦)

		row1Y = height * 0.025f + plotTop;//表の1段目のY座標
		row2Y = height * 0.03f + row1Y;//表の2段目のY座標
		row3Y = plotBottom - height * 0.15f;//表の3段目のY座標
		row4Y = row3Y - height * 0.025f;//表の4段目のY座標
		row5Y = row4Y - height * 0.025f;//表の5段目のY座標
		row6Y = row5Y - height * 0.025f;//表の6段目のY座標

		//グラフ範囲の縦の区切りの指定
		timeAxisX = width * 0.071f + plotLeft; //縦軸の場所
		columnWidth = (plotRight - timeAxisX) / 14;

		labelColumnWidth = timeAxisX - plotLeft; //表の見出し列の幅

		row1Height = row1Y - plotTop; //表の1行目の幅
		row2Height = row2Y - row1Y; //表の2行目の幅
		gridSpan = row6Y - row2Y; //グラフ部分の高さ
		rowStep = gridSpan / 20f; //グラフの目盛り間隔
		row5Height = row5Y - row6Y; //表の5行目の幅
		row4Height = row4Y - row5Y; //表の4行目の幅
		row3Height = row3Y - row4Y; //表の3行目の幅
		row2Span = plotBottom - row3Y; //表の最下段の高さ

		textMarginY = height * 0.03f; //枠より外の文字の上余白
		textMarginX = plotLeft; //枠より外の文字の左余白
		labelSize = height * 0.04f; //枠よりそとのラベルのサイズ
		labelSizeAlt = labelSize;

		dateRightX = plotRight; //日付領域用枠の右端
		dateY = height * 0.03f; //Y座標
		rangeRightX = plotRight; //表示範囲領域用枠の右端
		rangeY = height * 0.08f; //Y座標

		footerRightX = plotRight; //フッタ領域の右端
		footerY = height * 0.96f; //Y座標
		footerY2 = height * 0.96f; //Y座標
		footerY3 = height * 0.96f; //Y座標

		this.context = context;
	}

	//値をviewの座標値に変換
	protected float valueToY(int value) {
		// Linear map with 0 landing on glucoseTop and 300 on glucoseBottom; values outside 0–300
		// fall outside that span, and the 300f divisor keeps the fraction from being truncated.
		float y = 0;
		try {
			// Example with row2Y 145 and rowStep 28.5: drawChart sets glucoseTop 829 and
			// glucoseBottom −26, so 150 gives 829 − 855 × 0.5 = 401.5, exactly the 150 gridline at
			// row2Y + 9 × rowStep.
			y = glucoseTop - (glucoseTop - glucoseBottom) * (value / 300f); //Y座標値に変換
		}catch(Exception ex) {
		}
		return y;
	}
	//グラフの枠・目盛り・ラベルを描画
	private void drawChart() {
		// unit comes from ChartView; sp2 and sp4 are offsets in multiples of it used for circle
		// radii and label gaps.
		int 	sp=unit;
		float sp2 = sp*2.0f;
		float sp4 = sp*4.0f;


		String topLabel, todayLabel;
		int i;

		// Any exception ends this method quietly, keeping whatever was already drawn; drawAll
		// still goes on to drawRecords and drawDateLabels.
		try {
			Canvas canvas = new Canvas(getBitmap());

			// The logo and period heading appear on page 1 only; in a restricted build the logo is
			// skipped but the heading is still drawn.
			if(currentIndex == 1) {
				if(!AppState.isRestrictedBuild()) {
					//ロゴ
					Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),
							DrawableIds.logo),
							(int)labelSize,
							(int)labelSizeAlt,
							false);
					// The logo is scaled to labelSize × labelSizeAlt and placed at the outer
					// margins; the heading text starts one labelSize to its right.
					Matrix matrix = new Matrix();
					matrix.postTranslate(textMarginX, textMarginY);
					canvas.drawBitmap(bitmap,matrix,null);
				}

				//表示期間
				if (displayMode == 1) {
					// Month mode names only the from month; any other mode shows the from and to
					// dates joined by a wave dash.
					topLabel = AppState.formatMonthYear(fromYear,fromMonth,false);
				}
				else {
					topLabel = AppState.formatDateLocalized(fromYear,fromMonth,fromDay,false)+"～"
						+AppState.formatDateLocalized(toYear,toMonth,toDay,false);
				}
				if(AppState.isJapaneseLocale()) {
					topLabel += context.getResources().getString(StringIds.periodSuffix);
				}
				canvas.drawText(topLabel, textMarginX + labelSize, textMarginY + labelSizeAlt/1.5f, valuePaint);
			}

			//Today :
			Calendar calendar = Calendar.getInstance();
			// Calendar's MONTH is 0-based, so +1 gives the 1-based month the other date fields
			// use; the label is right-aligned by subtracting its measured width from dateRightX.
			todayLabel = context.getResources().getString(StringIds.todayPrefix)
				+ AppState.formatDateLocalized(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH) + 1,calendar.get(Calendar.DATE),false);
			canvas.drawText(todayLabel, dateRightX - textPaint.measureText(todayLabel), dateY, textPaint);

			//From to :
			topLabel = AppState.formatDateLocalized(calendarYear,calendarMonth,calendarDay,false) + " - "
				+ AppState.formatDateLocalized(markYear,markMonth,markDay,false);
			// This page's own span, from column 0's date to the end date, right-aligned like the
			// Today label.
			canvas.drawText(topLabel, rangeRightX - textPaint.measureText(topLabel), rangeY, textPaint);

			//ページ
			topLabel = String.valueOf(currentIndex) + "/" + String.valueOf(totalCount) + context.getResources().getString(StringIds.pageSuffix);
			// Centred horizontally by subtracting half its measured width from the page's middle.
			canvas.drawText(topLabel, width/2 - smallPaint.measureText(topLabel)/2, footerY2, smallPaint);

			//フッタ
			topLabel = context.getResources().getString(StringIds.footerNote);
			canvas.drawText(topLabel, footerRightX - headerPaint.measureText(topLabel), footerY, headerPaint);
			// Outside the Japanese locale a second note is written at footerY3, left-aligned with
			// the frame.
			if(!AppState.isJapaneseLocale()) {
				topLabel = context.getResources().getString(StringIds.bottomNote);
				canvas.drawText(topLabel, plotLeft, footerY3, smallPaint);
			}
			//目盛りの横線
			float glucose100Y = 0;//100
			// Both Y values are captured inside the loop so the 0–300 scale can be tied to the
			// drawn gridlines afterwards.
			float glucose200Y = 0;
			textPaint.setTypeface(android.graphics.Typeface.DEFAULT);
			// Eighteen gridlines, i from 2 to 19, labelled 240 − 10i: 220 at row2Y + 2 × rowStep
			// down to 50 at row2Y + 19 × rowStep, so a higher value sits higher on the page; the
			// 220 line gets no number.
			for (i = 2; i < 20; i++) {
				int glucose = 240-(i*10);
				String gluco = String.valueOf(glucose);

				// i = 4, 9, 14 and 19 are the 200, 150, 100 and 50 lines, drawn with
				// highlightPaint and red numbers; numbers are right-aligned sp4 left of the axis,
				// just below their line.
				if (i == 4 || i == 9 || i == 14 || i == 19) {
					canvas.drawLine(timeAxisX, row2Y + i * rowStep, plotRight, row2Y + i * rowStep, highlightPaint);
					textPaint.setColor(Color.RED);
					canvas.drawText(gluco,
						timeAxisX - textPaint.measureText(gluco) - sp4, row2Y + i * rowStep + (rowStep - textPaint.getTextSize()) / 2f, textPaint);
				}
				else {
					canvas.drawLine(timeAxisX, row2Y + i * rowStep, plotRight, row2Y + i * rowStep, gridPaint);
					if (i > 2){
						textPaint.setColor(Color.BLACK);
						canvas.drawText(gluco,
							timeAxisX - textPaint.measureText(gluco) - sp4, row2Y + i * rowStep + (rowStep - textPaint.getTextSize()) / 2f, textPaint);
					}
				}

				if (glucose == 200) {
					glucose200Y = row2Y + i * rowStep;
				}
				if (glucose == 100) {
					glucose100Y = row2Y + i * rowStep;
				}
			}

			// The loop leaves textPaint plain and possibly red; black bold is restored because the
			// labels that follow expect it.
			textPaint.setColor(Color.BLACK);
			textPaint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
			//値0/値300に相当するY座標を求める
			glucoseTop = glucose100Y + (glucose100Y - glucose200Y);
			// The 100 and 200 lines are 10 rowSteps apart, so 0 is set 10 rowSteps below the 100
			// line (row2Y + 24 × rowStep) and 300 ten above the 200 line (row2Y − 6 × rowStep);
			// interpolating between them puts every gridline value exactly on its line.
			glucoseBottom = glucose200Y - (glucose100Y - glucose200Y);

			// The flag turns true once the column matching markMonth/markDay has been labelled, so
			// later columns get no date; the ticks, captions and circles are drawn in all 14
			// columns regardless.
			boolean dateParentLabelDrawn = false;
			//日付の縦目盛り
			for (i = 0; i < 14; i++) {
				// Column boundaries only for i ≥ 1; the boundary at column 0 is the axis line
				// drawn at timeAxisX after the frame.
				if (i > 0) {
					canvas.drawLine(timeAxisX + columnWidth * i, plotTop, timeAxisX + columnWidth * i, plotBottom, axisPaint);
				}
				// Three thin ticks at 3/4, 1/2 and 1/4 of the column, from the first grid row down
				// to row6Y; the 1/4 and 3/4 ticks are where type 1 and type 2 entries are plotted.
				canvas.drawLine(timeAxisX + columnWidth * (i + 1) - columnWidth / 4f * 1, row2Y + rowStep, timeAxisX + columnWidth * (i + 1) - columnWidth / 4f * 1, row6Y, tickPaint);
				canvas.drawLine(timeAxisX + columnWidth * (i + 1) - columnWidth / 4f * 2, row2Y + rowStep, timeAxisX + columnWidth * (i + 1) - columnWidth / 4f * 2, row6Y, tickPaint);
				canvas.drawLine(timeAxisX + columnWidth * (i + 1) - columnWidth / 4f * 3, row2Y + rowStep, timeAxisX + columnWidth * (i + 1) - columnWidth / 4f * 3, row6Y, tickPaint);

				if(!dateParentLabelDrawn) {
					//日付（終了日まで表示）
					Calendar calendar2 = Calendar.getInstance();
					// Column i's date is the start date plus i days; Calendar.add rolls over month
					// and year ends.
					calendar2.set(calendarYear, calendarMonth - 1, calendarDay);
					calendar2.add(Calendar.DATE, i);
					if (calendar2.get(Calendar.MONTH) + 1 == markMonth && calendar2.get(Calendar.DATE) == markDay) dateParentLabelDrawn = true;
					todayLabel = AppState.formatMonthDay(calendar2.get(Calendar.MONTH) + 1, calendar2.get(Calendar.DATE),false);
					canvas.drawText(todayLabel, timeAxisX + columnWidth * i + columnWidth / 2 - textPaint.measureText(todayLabel) / 2,
						row2Y - (row2Height - textPaint.getTextSize()) / 2, textPaint);
				}

				//区分ラベル
				textPaint.setTypeface(android.graphics.Typeface.DEFAULT);
				// Entry captions are centred on the 1/4 and 3/4 points in the first grid row in
				// plain type, then bold is restored.
				topLabel = context.getResources().getString(StringIds.firstEntryLabel);
				canvas.drawText(topLabel,
					timeAxisX + columnWidth * (i + 1) - columnWidth / 4f * 3 - textPaint.measureText(topLabel)/2,
					row2Y + rowStep - (rowStep - textPaint.getTextSize()) / 2, textPaint);
				topLabel = context.getResources().getString(StringIds.secondEntryLabel);
				canvas.drawText(topLabel,
					timeAxisX + columnWidth * (i + 1) - columnWidth / 4f * 1 - textPaint.measureText(topLabel)/2,
					row2Y + rowStep - (rowStep - textPaint.getTextSize()) / 2, textPaint);
				// Next, per column: a centre divider in the pulse band, and two circles joined by
				// a line in the middle of the medicine band at the 1/4 and 3/4 points; row4Y +
				// row3Height / 2 equals the row3Y − row3Height / 2 that drawRecords uses for its
				// medicine marks.
				textPaint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);

				//脈
				canvas.drawLine(
					timeAxisX + columnWidth * (i + 1) - columnWidth / 2f,
					row6Y,
					timeAxisX + columnWidth * (i + 1) - columnWidth / 2f,
					row5Y,
					axisPaint);
				//服薬マーク位置（左）
				canvas.drawCircle(
					timeAxisX + columnWidth * (i + 1) - columnWidth / 4f * 3,
					row4Y + row3Height / 2,
					sp2 + sp *0.5f,
					dotPaint);
				//服薬マーク位置（右）
				canvas.drawCircle(
					timeAxisX + columnWidth * (i + 1) - columnWidth / 4f * 1,
					row4Y + row3Height / 2,
					sp2 + sp *0.5f,
					dotPaint);
				//服薬マーク位置をつなぐ線
				canvas.drawLine(
					timeAxisX + columnWidth * (i + 1) - columnWidth / 4f * 3,
					row4Y + row3Height / 2,
					timeAxisX + columnWidth * (i + 1) - columnWidth / 4f * 1,
					row4Y + row3Height / 2,
					gridPaint);
			}

			//表の横軸
			canvas.drawLine(plotLeft, row1Y, plotRight, row1Y, axisPaint);
			canvas.drawLine(plotLeft, row2Y, plotRight, row2Y, axisPaint);
			canvas.drawLine(plotLeft, row3Y, plotRight, row3Y, axisPaint);
			canvas.drawLine(plotLeft, row4Y, plotRight, row4Y, axisPaint);
			canvas.drawLine(plotLeft, row5Y, plotRight, row5Y, axisPaint);
			canvas.drawLine(plotLeft, row6Y, plotRight, row6Y, axisPaint);

			//表の文字
			textPaint.setTypeface(android.graphics.Typeface.DEFAULT);
			// Row captions are centred in the label column between plotLeft and timeAxisX, each
			// baseline half the free gap above its band's lower line.
			topLabel = context.getResources().getString(StringIds.headerRowLabel);
			canvas.drawText(topLabel,
				plotLeft + labelColumnWidth/2 - textPaint.measureText(topLabel)/2,
				row1Y - (row1Height - textPaint.getTextSize()) / 2,
				textPaint);
			topLabel = context.getResources().getString(StringIds.dateRowLabel);
			canvas.drawText(topLabel,
				plotLeft + labelColumnWidth/2 - textPaint.measureText(topLabel)/2,
				row2Y - (row2Height - textPaint.getTextSize()) / 2,
				textPaint);
				
				
				// The grid's top caption is right-aligned against the axis like the scale numbers
				// in Japanese; in other locales it is centred in the label column with the smaller
				// paint.
				if (AppState.isJapaneseLocale()) {
					topLabel = context.getResources().getString(StringIds.gridTopLabel);
					canvas.drawText(topLabel,
						timeAxisX - textPaint.measureText(topLabel) - sp4,
						row2Y + rowStep - (rowStep - textPaint.getTextSize()) / 2, 
						textPaint);
				} else {
					//小フォント
					smallPaint.setTypeface(android.graphics.Typeface.DEFAULT);
					topLabel = context.getResources().getString(StringIds.gridTopLabel);
					canvas.drawText(topLabel,
						plotLeft + labelColumnWidth/2 - smallPaint.measureText(topLabel)/2,
						row2Y + rowStep - (rowStep - smallPaint.getTextSize()) / 2,
						smallPaint);
					smallPaint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
				}
				
			//単位
			topLabel = "(" + context.getResources().getString(StringIds.unitLabel) + ")";
			
			//小フォント
			smallPaint.setTypeface(android.graphics.Typeface.DEFAULT);
				
			// Unit caption in the second grid row, right-aligned against the axis in the small
			// paint, which is switched back to bold after.
			canvas.drawText(topLabel,
				timeAxisX - smallPaint.measureText(topLabel) - sp4,
				row2Y + rowStep * 2 - (rowStep - smallPaint.getTextSize()) / 2, smallPaint);
			smallPaint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
			if (AppState.isJapaneseLocale()) {
				textPaint.setTypeface(android.graphics.Typeface.DEFAULT);
				i = 0;
				// The caption is split on single spaces and drawn one piece per line from row2Y +
				// 4 × rowStep; the -1 limit keeps empty pieces, so repeated spaces give blank
				// lines.
				String[] token = context.getResources().getString(StringIds.upperAxisCaption).split(" ", -1);
				while (i < token.length) {
					canvas.drawText(token[i], plotLeft + sp4,
						row2Y + rowStep * 4 + textPaint.getTextSize() * i, textPaint);
					i++;
				}
			} else {
				//小フォント
				smallPaint.setTypeface(android.graphics.Typeface.DEFAULT);
				i = 0;
				String[] token = context.getResources().getString(StringIds.upperAxisCaption).split(" ", -1);
				while (i < token.length) {
					canvas.drawText(token[i], plotLeft + sp4,
						row2Y + rowStep * 4 + smallPaint.getTextSize() * i, smallPaint);
					i++;
				}
			}
			if (AppState.isJapaneseLocale()) {
				
				i = 0;
				// Same layout for the lower caption, starting at row2Y + 14 × rowStep beside the
				// 100 line, again with the larger paint only in Japanese.
				String[] token = context.getResources().getString(StringIds.lowerAxisCaption).split(" ",-1);
				while(i < token.length) {
					canvas.drawText(token[i], plotLeft + sp4, row2Y + rowStep*14 + textPaint.getTextSize()*i, textPaint);
					i++;
				}
				textPaint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
			} else {  //小フォント
				i = 0;
				String[] token = context.getResources().getString(StringIds.lowerAxisCaption).split(" ",-1);
				while(i < token.length) {
					canvas.drawText(token[i], plotLeft + sp4, row2Y + rowStep*14 + smallPaint.getTextSize()*i, smallPaint);
					i++;
				}
				smallPaint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
			}
			textPaint.setTypeface(android.graphics.Typeface.DEFAULT);
			topLabel = context.getResources().getString(StringIds.pulseRowLabel);
			canvas.drawText(topLabel,
				plotLeft + labelColumnWidth/2 - textPaint.measureText(topLabel)/2,
				row5Y - (row5Height - textPaint.getTextSize()) / 2,
				textPaint);
			// The weight caption carries the unit name from AppState.
			topLabel = context.getResources().getString(StringIds.weightRowLabel)+ " (" + AppState.getWeightUnitName() + ")";
			canvas.drawText(topLabel,
				plotLeft + labelColumnWidth/2 - textPaint.measureText(topLabel) / 2 ,
				row4Y - (row4Height - textPaint.getTextSize()) / 2,
				textPaint);
			// subPaint is plain for this one caption and bold again right after.
			topLabel = context.getResources().getString(StringIds.medicineRowLabel);
			subPaint.setTypeface(Typeface.DEFAULT);
			canvas.drawText(topLabel,
				plotLeft + labelColumnWidth/2 - subPaint.measureText(topLabel) / 2,
				row3Y - (row3Height - subPaint.getTextSize()) / 2,
				subPaint);
			subPaint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
			topLabel = context.getResources().getString(StringIds.memoRowLabel);
			canvas.drawText(topLabel,
				plotLeft + labelColumnWidth/2 - textPaint.measureText(topLabel)/2,
				row3Y + (row3Height - textPaint.getTextSize()) * 3,
				textPaint);
			// Frame and axis come last so they sit over the table lines; a corner radius of 0
			// makes drawRoundRect a plain rectangle.
			textPaint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
			//枠
			canvas.drawRoundRect(new RectF(plotLeft,plotTop,plotRight,plotBottom), 0, 0, framePaint);
			//baseline
			canvas.drawLine(timeAxisX, plotTop, timeAxisX, plotBottom, axisPaint);
		}catch(Exception ex) {
		}
	}

	private void drawRecords(){
		int i, idxxx, idxx, idxx1, idxx2;
		float xxx, yyy, ulx, uly, dly, xx1, yy1, xx2, yy2;

		float sp3 = unit*3.0f;
		float sp4 = unit*4.0f;
		float sp45 = unit*4.5f;

		String str5;

		// Any exception stops the remaining plotting for this page without a message.
		try {
			Canvas canvas = new Canvas(getBitmap());

			BloodPressureRecord mBloodPressureRecord = new BloodPressureRecord();
			ArrayList<BloodPressureRecord> arrBloodPressureRecord = new ArrayList<BloodPressureRecord>();
			// Fills the list with records from column 0's date to the end date; connecting lines
			// follow the list's order.
			mBloodPressureRecord.loadRange(arrBloodPressureRecord, calendarYear, calendarMonth, calendarDay, markYear, markMonth, markDay);

			// chartType 0 draws points with connecting lines; any other value draws bars.
			if (chartType == 0) {
				//折線グラフ
				//最高値
				idxx1 = 0;
				// xx1/yy1 hold the last plotted point and idxx1 counts points, so the first point
				// gets no line.
				xx1 = -1;
				yy1 = -1;
				for (i = 0; i < arrBloodPressureRecord.size(); i++) {
					// Negative values are skipped, as are entries of a type other than 1 or 2; a
					// skipped record does not break the line, so the next point joins the last
					// plotted one.
					if (arrBloodPressureRecord.get(i).getBloodH() >= 0) {
						idxxx = dayIndex(arrBloodPressureRecord.get(i).getYear2(), arrBloodPressureRecord.get(i).getMonth2(), arrBloodPressureRecord.get(i).getDay2());
						yyy = valueToY(arrBloodPressureRecord.get(i).getBloodH());
						if (arrBloodPressureRecord.get(i).getEntryKbn() == 1) {
							// Example: day index 2 with columnWidth 87.9 puts a type 1 point at
							// timeAxisX + 3 × 87.9 − 65.9 ≈ timeAxisX + 197.8, the 1/4 point of
							// the third column.
							xxx = timeAxisX + (idxxx + 1) * columnWidth - columnWidth / 4 * 3;
						} else if (arrBloodPressureRecord.get(i).getEntryKbn() == 2) {
							xxx = timeAxisX + (idxxx + 1) * columnWidth - columnWidth / 4 * 1;
						} else {
							continue;
						}
						canvas.drawCircle(xxx, yyy, sp3, seriesOnePaint);
						idxx1++;
						//点と点をつなぐ線を引く
						if (idxx1 >= 2) {
							canvas.drawLine(xx1, yy1, xxx, yyy, seriesOnePaint);
						}
						xx1 = xxx;
						yy1 = yyy;
					}
				}


				//最低値
				idxx1 = 0;
				// Same pass for the low values in seriesTwoPaint, with its own run of connecting
				// lines.
				xx1 = -1;
				yy1 = -1;
				for (i = 0; i < arrBloodPressureRecord.size(); i++) {
					if (arrBloodPressureRecord.get(i).getBloodL() >= 0) {
						idxxx = dayIndex(arrBloodPressureRecord.get(i).getYear2(), arrBloodPressureRecord.get(i).getMonth2(), arrBloodPressureRecord.get(i).getDay2());
						yyy = valueToY(arrBloodPressureRecord.get(i).getBloodL());
						if (arrBloodPressureRecord.get(i).getEntryKbn() == 1) {
							xxx = timeAxisX + (idxxx + 1) * columnWidth - columnWidth / 4 * 3;
						} else if (arrBloodPressureRecord.get(i).getEntryKbn() == 2) {
							xxx = timeAxisX + (idxxx + 1) * columnWidth - columnWidth / 4 * 1;
						} else {
							continue;
						}
						canvas.drawCircle(xxx, yyy, sp3, seriesTwoPaint);
						idxx1++;
						//点と点をつなぐ線を引く
						if (idxx1 >= 2) {
							canvas.drawLine(xx1, yy1, xxx, yyy, seriesTwoPaint);
						}
						xx1 = xxx;
						yy1 = yyy;
					}
				}


				//グラフ上に値を表記
				if (showValues == 1) {
					//最高値
					for (i = 0; i < arrBloodPressureRecord.size(); i++) {
						// Value text starts sp4 right of its point with the baseline a third of
						// the text size below it; records are filtered exactly as for the plotted
						// points.
						if (arrBloodPressureRecord.get(i).getBloodH() >= 0) {
							idxxx = dayIndex(arrBloodPressureRecord.get(i).getYear2(), arrBloodPressureRecord.get(i).getMonth2(), arrBloodPressureRecord.get(i).getDay2());
							yyy = valueToY(arrBloodPressureRecord.get(i).getBloodH());
							if (arrBloodPressureRecord.get(i).getEntryKbn() == 1) {
								xxx = timeAxisX + (idxxx + 1) * columnWidth - columnWidth / 4 * 3;
							} else if (arrBloodPressureRecord.get(i).getEntryKbn() == 2) {
								xxx = timeAxisX + (idxxx + 1) * columnWidth - columnWidth / 4 * 1;
							} else {
								continue;
							}
							canvas.drawText(String.valueOf(arrBloodPressureRecord.get(i).getBloodH()), xxx + sp4, yyy + textPaint.getTextSize() / 3, textPaint);
						}
					}

					//最低値
					for (i = 0; i < arrBloodPressureRecord.size(); i++) {
						if (arrBloodPressureRecord.get(i).getBloodL() >= 0) {
							idxxx = dayIndex(arrBloodPressureRecord.get(i).getYear2(), arrBloodPressureRecord.get(i).getMonth2(), arrBloodPressureRecord.get(i).getDay2());
							yyy = valueToY(arrBloodPressureRecord.get(i).getBloodL());
							if (arrBloodPressureRecord.get(i).getEntryKbn() == 1) {
								xxx = timeAxisX + (idxxx + 1) * columnWidth - columnWidth / 4 * 3;
							} else if (arrBloodPressureRecord.get(i).getEntryKbn() == 2) {
								xxx = timeAxisX + (idxxx + 1) * columnWidth - columnWidth / 4 * 1;
							} else {
								continue;
							}
							canvas.drawText(String.valueOf(arrBloodPressureRecord.get(i).getBloodL()), xxx + sp4, yyy + textPaint.getTextSize() / 3, textPaint);
						}
					}
				}
			}else{
				//棒グラフ

				for (i = 0; i < arrBloodPressureRecord.size(); i++) {
					// A bar needs both values; type 3 is skipped explicitly, and any type other
					// than 1 or 2 draws nothing.
					if (arrBloodPressureRecord.get(i).getBloodH() >= 0 && arrBloodPressureRecord.get(i).getBloodL() >= 0) {
						if (arrBloodPressureRecord.get(i).getEntryKbn() == 3) {
							continue;
						} else if (arrBloodPressureRecord.get(i).getEntryKbn() == 1) {
							idxxx = dayIndex(arrBloodPressureRecord.get(i).getYear2(), arrBloodPressureRecord.get(i).getMonth2(), arrBloodPressureRecord.get(i).getDay2());
							// A type 1 bar spans 1/8 to 3/8 of the column (left edge at column
							// start + columnWidth/8, width columnWidth/4), centred on the 1/4
							// point; type 2 uses 5/8 to 7/8.
							xxx = timeAxisX + (idxxx + 1) * columnWidth - columnWidth / 8 * 7;
							uly = valueToY(arrBloodPressureRecord.get(i).getBloodH());
							dly = valueToY(arrBloodPressureRecord.get(i).getBloodL());

							ulx = xxx; xx1 = xxx; xx2 = xxx;
							// yy2 becomes the smaller Y (upper end) and yy1 the larger, whichever
							// value is higher, so RectF gets its top before its bottom.
							if(uly > dly) {
								yy1 = uly;
								yy2 = dly;
							}
							else {
								yy1 = dly;
								yy2 = uly;
							}
							// Equal values would give a zero-height rectangle, so a horizontal
							// line two units thick is drawn instead.
							if(uly != dly) {
								// Type 1 bars are filled with barFillPaint, then outlined with
								// barStrokePaint set to STROKE.
								RectF rc = new RectF(ulx, yy2, xx1 + (columnWidth / 4 * 1), yy1);
								canvas.drawRect(rc, barFillPaint);
								barStrokePaint.setStyle(Paint.Style.STROKE);
								barStrokePaint.setStrokeWidth(unit*2);
								canvas.drawRect(rc, barStrokePaint);
							}
							else {
								barStrokePaint.setStrokeWidth(unit*2);
								canvas.drawLine(xx1, yy1, xx1 + (columnWidth / 4 * 1), yy2, barStrokePaint);
							}
						}
						else if (arrBloodPressureRecord.get(i).getEntryKbn() == 2) {
							idxxx = dayIndex(arrBloodPressureRecord.get(i).getYear2(), arrBloodPressureRecord.get(i).getMonth2(), arrBloodPressureRecord.get(i).getDay2());
							xxx = timeAxisX + (idxxx + 1) * columnWidth - columnWidth / 8 * 3;
							uly = valueToY(arrBloodPressureRecord.get(i).getBloodH());
							dly = valueToY(arrBloodPressureRecord.get(i).getBloodL());
							ulx = xxx; xx1 = xxx; xx2 = xxx;
							if(uly > dly) {
								yy1 = uly;
								yy2 = dly;
							}
							else {
								yy1 = dly;
								yy2 = uly;
							}
							if(uly != dly) {
								RectF rc = new RectF(ulx, yy2, xx1 + (columnWidth / 4 * 1), yy1);
								// Type 2 bars are drawn once with barStrokePaint in
								// FILL_AND_STROKE, so they come out solid in that paint's colour;
								// the style stays set until a type 1 bar sets STROKE again.
								barStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
								canvas.drawRect(rc, barStrokePaint);
							}
							else {
								barStrokePaint.setStrokeWidth(unit*2);
								canvas.drawLine(xx1, yy1, xx1 + (columnWidth / 4 * 1), yy2, barStrokePaint);
							}
						}
					}
				}
				//値表記
				if (showValues == 1) {
					// Each bar's high and low numbers are centred on the bar's axis, baselines
					// half a text size above the Y of their own value; subPaint is plain for these
					// and bold again afterwards.
					subPaint.setTypeface(Typeface.DEFAULT);
					for (i = 0; i < arrBloodPressureRecord.size(); i++) {
						if (arrBloodPressureRecord.get(i).getEntryKbn() == 3 || arrBloodPressureRecord.get(i).getBloodH() < 0 || arrBloodPressureRecord.get(i).getBloodL() < 0) {
							continue;
						} else if (arrBloodPressureRecord.get(i).getEntryKbn() == 1) {
							idxxx = dayIndex(arrBloodPressureRecord.get(i).getYear2(), arrBloodPressureRecord.get(i).getMonth2(), arrBloodPressureRecord.get(i).getDay2());
							xxx = timeAxisX + (idxxx + 1) * columnWidth - columnWidth / 4 * 3;
							uly = valueToY(arrBloodPressureRecord.get(i).getBloodH());
							dly = valueToY(arrBloodPressureRecord.get(i).getBloodL());
							ulx = xxx; xx1 = xxx; xx2 = xxx;
							yy1 = uly;
							yy2 = dly;
							str5 = String.valueOf(arrBloodPressureRecord.get(i).getBloodH());
							canvas.drawText(str5, xx1 - subPaint.measureText(str5)/2, yy1 - subPaint.getTextSize()/2, subPaint);
							str5 = String.valueOf(arrBloodPressureRecord.get(i).getBloodL());
							canvas.drawText(str5, xx2 - subPaint.measureText(str5)/2, yy2 - subPaint.getTextSize()/2, subPaint);
						}
						else if (arrBloodPressureRecord.get(i).getEntryKbn() == 2) {
							idxxx = dayIndex(arrBloodPressureRecord.get(i).getYear2(), arrBloodPressureRecord.get(i).getMonth2(), arrBloodPressureRecord.get(i).getDay2());
							xxx = timeAxisX + (idxxx + 1) * columnWidth - columnWidth / 4 * 1;
							uly = valueToY(arrBloodPressureRecord.get(i).getBloodH());
							dly = valueToY(arrBloodPressureRecord.get(i).getBloodL());
							ulx = xxx; xx1 = xxx; xx2 = xxx;
							yy1 = uly;
							yy2 = dly;
							str5 = String.valueOf(arrBloodPressureRecord.get(i).getBloodH());
							canvas.drawText(str5, xx1 - subPaint.measureText(str5)/2, yy1 - subPaint.getTextSize()/2, subPaint);
							str5 = String.valueOf(arrBloodPressureRecord.get(i).getBloodL());
							canvas.drawText(str5, xx2 - subPaint.measureText(str5)/2, yy2 - subPaint.getTextSize()/2, subPaint);
						}
					}
					subPaint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
				}
			}


			//脈
			for (i = 0; i < arrBloodPressureRecord.size(); i++) {
				// Pulse numbers are centred on the entry's 1/4 or 3/4 point in the pulse band; a
				// negative pulse draws nothing.
				if (arrBloodPressureRecord.get(i).getPulse() >= 0) {
					idxxx = dayIndex(arrBloodPressureRecord.get(i).getYear2(), arrBloodPressureRecord.get(i).getMonth2(), arrBloodPressureRecord.get(i).getDay2());
					str5 = String.valueOf(arrBloodPressureRecord.get(i).getPulse());
					if (arrBloodPressureRecord.get(i).getEntryKbn() == 1) {
						canvas.drawText(str5,
							timeAxisX + (idxxx + 1) * columnWidth - columnWidth / 4 * 3 - textPaint.measureText(str5) / 2,
							row5Y - (row5Height - textPaint.getTextSize()) / 2,
							textPaint);
					}
					else if (arrBloodPressureRecord.get(i).getEntryKbn() == 2) {
						canvas.drawText(str5,
							timeAxisX + (idxxx + 1) * columnWidth - columnWidth / 4 * 1 - textPaint.measureText(str5) / 2,
							row5Y - (row5Height - textPaint.getTextSize()) / 2,
							textPaint);
					}
					else {
						continue;
					}
				}
			}


			//服薬マーク
			//アンチエイリアス設定
			markPaint.setAntiAlias(true);
			// A medicine flag of 1 or more draws a mark of radius 4.5 units at the entry's point
			// in the medicine band, over the circles drawChart placed there.
			for (i = 0; i < arrBloodPressureRecord.size(); i++) {
				if (arrBloodPressureRecord.get(i).getMedicineFlg() >= 1) {
					idxxx = dayIndex(arrBloodPressureRecord.get(i).getYear2(), arrBloodPressureRecord.get(i).getMonth2(), arrBloodPressureRecord.get(i).getDay2());
					if (arrBloodPressureRecord.get(i).getEntryKbn() == 1) {
						canvas.drawCircle(
							timeAxisX + (idxxx + 1) * columnWidth - columnWidth / 4 * 3,
							row3Y - row3Height / 2,
							sp45,
							markPaint);
					}
					else if (arrBloodPressureRecord.get(i).getEntryKbn() == 2) {
						canvas.drawCircle(
							timeAxisX + (idxxx + 1) * columnWidth - columnWidth / 4 * 1,
							row3Y - row3Height / 2,
							sp45,
							markPaint);
					}
				}
			}
			// markPaint is shared, so anti-aliasing is switched off again once the marks are done.
			markPaint.setAntiAlias(false);


			//メモ（日付ごとにまとめて表示）
			str5 = "";
			// str5 gathers memo text for day idxx2; it is written through drawWrappedText when a
			// memo for another day arrives, when a record without memo follows, and once more
			// after the loop.
			idxx2 = -1;
			for (i = 0; i < arrBloodPressureRecord.size(); i++) {
				if (String.valueOf(arrBloodPressureRecord.get(i).getMemo()).equals("") == false) {
					//メモ内の改行は空白に置き換える
					String strTemp = String.valueOf(arrBloodPressureRecord.get(i).getMemo());
					strTemp = strTemp.replace("\n"," ");
					idxx = dayIndex(arrBloodPressureRecord.get(i).getYear2(), arrBloodPressureRecord.get(i).getMonth2(), arrBloodPressureRecord.get(i).getDay2());
					// Same day or nothing pending: type 1 text starts the group and type 2 is
					// appended after a newline; other types hit continue, which also skips the
					// bookkeeping at the end of the loop body.
					if (idxx2 == -1 || idxx2 == idxx || str5.equals("")) {
						idxx2 = idxx;
						if (arrBloodPressureRecord.get(i).getEntryKbn() == 1) {
							str5 = context.getResources().getString(StringIds.firstEntryLabel) + ":" + strTemp;
						}
						else if (arrBloodPressureRecord.get(i).getEntryKbn() == 2) {
							if(str5.equals("") == false) {
								str5 +="\n";
							}
							str5 += context.getResources().getString(StringIds.secondEntryLabel) + ":" + strTemp;
						}
						else {
							continue;
						}
					} else {
						if (idxx2 == -1 || str5.equals("")) {

						} else {
							drawWrappedText(canvas, str5, idxx2);
						}
						str5 = "";
						idxx2 = idxx;
						if (arrBloodPressureRecord.get(i).getEntryKbn() == 1) {
							str5 = context.getResources().getString(StringIds.firstEntryLabel) + ":" + strTemp;
						}
						else if (arrBloodPressureRecord.get(i).getEntryKbn() == 2) {
							if(str5.equals("") == false) {
								str5 +="\n";
							}
							str5 += context.getResources().getString(StringIds.secondEntryLabel) + ":" + strTemp;
						}
						else {
							continue;
						}
					}
				}
				else {
					// A record without memo sets idxx to −1, so the check below flushes any
					// pending text and the next memo starts a new group.
					idxx = -1;
				}
				// Example: type 1 and type 2 memos on day 0 build "<first label>:…\n<second
				// label>:…"; a following day-0 record without memo sets idxx to −1, so this check
				// writes day 0's text and clears str5.
				if (idxx2 == -1 || idxx2 == idxx || str5.equals("")) {

				} else {
					drawWrappedText(canvas, str5, idxx2);
					str5="";
				}
				idxx2 = idxx;
			}
			//残りを出力
			if (str5.equals("")) {

			} else {
				// Writes the last group, which no later record flushed.
				drawWrappedText(canvas, str5, idxx2);
			}
		}catch(Exception ex) {
		}

	}

	/**
	 * Writes one weight value per date, centred in its day column within the weight band.
	 */
	private void drawDateLabels() {
		int i;
		int idxxx;

		try {
			Canvas canvas = new Canvas(getBitmap());

			WeightRecord mWeightRecord = new WeightRecord();
			ArrayList<WeightRecord> arrWeightRecord = new ArrayList<WeightRecord>();
			mWeightRecord.loadRangeDescending(arrWeightRecord, calendarYear, calendarMonth, calendarDay, markYear, markMonth, markDay, true);
			String dtat = "";
			// dtat holds the last date written as yyyyMMdd; a record whose date equals it is
			// skipped, so only the first record of each date in list order is shown, which works
			// only while records of one date sit next to each other.
			for (i = 0; i < arrWeightRecord.size(); i++) {
				if (dtat.equals(String.format("%04d%02d%02d", arrWeightRecord.get(i).getYear(), arrWeightRecord.get(i).getMonth(), arrWeightRecord.get(i).getDay())) == false) {
					//日付ごとに最初の1件のみ表示
					idxxx = dayIndex(arrWeightRecord.get(i).getYear(), arrWeightRecord.get(i).getMonth(), arrWeightRecord.get(i).getDay());
					String str3 = String.valueOf(arrWeightRecord.get(i).getWeightForDisplay());
					canvas.drawText(str3,
						timeAxisX + (idxxx + 1) * columnWidth - columnWidth / 2 - textPaint.measureText(str3) / 2,
						row4Y - (row4Height - textPaint.getTextSize()) / 2,
						textPaint);
					dtat = String.format("%04d%02d%02d", arrWeightRecord.get(i).getYear(), arrWeightRecord.get(i).getMonth(), arrWeightRecord.get(i).getDay());
				}
			}
		} catch(Exception ex) {
		}

	}

	//メモを列の幅で折り返して描画（最大10行）
	protected void drawWrappedText(Canvas canvas, String text, int index) {
		// Draws text as up to 10 lines in the memo band of column index, each at most columnWidth
		// − 4 units wide and starting 2 units in from the column's left edge; line n's baseline is
		// row3Y + (n + 1) × text size + 2 units.
		try {
			float sp2 = unit*2.0f;
			float sp4 = unit*4.0f;

			int length1 = 0;
			String memo2 = text;//initialize by the string of memo
			// smallPaint is plain while drawing and set back to bold at the end.
			smallPaint.setTypeface(android.graphics.Typeface.DEFAULT);
			for (int i2 = 0; i2 < 10; i2++) {
				if (memo2 == null) memo2 = "";
				if (memo2.equals("")) break;

				// breakText returns how many leading characters fit in the width.
				length1 = smallPaint.breakText(memo2, true, columnWidth - sp4, null);//文字列の幅を計測
				// A newline among the fitted characters, except the last one, ends the line early
				// and all newlines are then removed. Example: "ab\ncd" fitting whole gives length1
				// 5, the search over "ab\nc" finds 2, memo2 becomes "abcd", "ab" is drawn and "cd"
				// is left for the next line.
				int length2 = memo2.substring(0, length1 - 1).indexOf("\n");//改行文字を取得
				if (length2 != -1) {//改行文字が現れた
					length1 = length2;//出力までの長さを再計算
					memo2 = memo2.replace("\n", "");
				}
				if (length1 > 0) {
					// On the tenth line, if text remains beyond it, the line drops its last fitted
					// character and ends with an ellipsis; the rest is not drawn.
					if (i2 == 9 && memo2.equals(memo2.substring(0, length1)) == false) {
						canvas.drawText(memo2.substring(0, length1 - 1) + "…", timeAxisX + columnWidth * index + sp2, row3Y + (i2 + 1) * smallPaint.getTextSize() + sp2, smallPaint);
					} else canvas.drawText(memo2.substring(0, length1), timeAxisX + columnWidth * index + sp2, row3Y + (i2 + 1) * smallPaint.getTextSize() + sp2, smallPaint);
					// The drawn part is removed; the loop ends when nothing remains or after 10
					// lines.
					memo2 = memo2.substring(length1);
				} else {
					i2--;
				}
			}
			//フォント
			smallPaint.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
		} catch (Exception ex) {
		}
	}
	//日付インデックスの作成
	protected int dayIndex(int year ,int month, int day) {
		// Callers treat the result as a column number counted from column 0's date, matching
		// drawChart's labels where column i is the start date plus i days; the count itself comes
		// from AppState.daysBetweenDates, and −1 is returned if anything throws.
		try {
			Calendar mCalendar1 = Calendar.getInstance();
			// The fields hold 1-based months and Calendar wants 0-based, hence − 1; set leaves the
			// time-of-day fields from getInstance unchanged.
			mCalendar1.set(calendarYear, calendarMonth - 1, calendarDay); //0->1
			Calendar mCalendar2 = Calendar.getInstance();
			mCalendar2.set(year, month - 1, day); //0->1
			return AppState.daysBetweenDates(mCalendar2.getTime(), mCalendar1.getTime());
		} catch(Exception ex) {
			return -1;
		}
	}

	//グラフ描画
	public void drawAll() {
		try {
			// Layout is refreshed first so positions match the current size; drawChart must
			// precede drawRecords because it sets the 0–300 scale used by valueToY, and each
			// drawing method catches its own exceptions, so a failure in one does not stop the
			// next.
			refreshLayout();
			drawChart();
			drawRecords();
			drawDateLabels();
		}catch(Exception ex) {
		}
	}

	//総ページ数
	public void setTotalCount(int totalCount) {
		// Shown as the denominator of the page label.
		this.totalCount = totalCount;
	}

	/**
	 * 1 marks the first page, the only one that gets the logo and period heading.
	 */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	//画面によりグラフ範囲の指定
	@Override
	protected void refreshLayout() {
		try {
			// computeLayout runs after the base class so it reads width and height as that call
			// leaves them.
			super.refreshLayout();
			computeLayout();
		}
		catch(Exception ex) {

		}
	}

	/**
	 * Every position is a fixed fraction of width or height, so the page scales with the bitmap.
	 * Worked example for 1400 × 1000: plotTop 90, plotBottom 940, row1Y 115, row2Y 145, row6Y 715,
	 * row5Y 740, row4Y 765, row3Y 790, timeAxisX 134.4.
	 */
	protected void computeLayout() {

		//グラフの範囲の指定 : ページ全体に対する割合（上から）
		plotTop = height * 0.09f; //グラフ範囲の上端

		plotLeft = width * 0.025f; //グラフ範囲の左端
		plotRight = width - plotLeft; //グラフ範囲の右端

		plotBottom = height * 0.94f; //グラフ範囲の下端

		edgeMargin = height * 0.03f;//表、文字のスペースのマージン(縦)

		row1Y = height * 0.025f + plotTop;//表の1段目のY座標
		row2Y = height * 0.03f + row1Y;//表の2段目のY座標
		row3Y = plotBottom - height * 0.15f;//表の3段目のY座標
		row4Y = row3Y - height * 0.025f;//表の4段目のY座標
		row5Y = row4Y - height * 0.025f;//表の5段目のY座標
		row6Y = row5Y - height * 0.025f;//表の6段目のY座標

		//グラフ範囲の縦の区切りの指定
		timeAxisX = width * 0.071f + plotLeft; //縦軸の場所
		// Fourteen day columns fill the width right of the axis, about 87.9 each in the example;
		// drawChart's column loop uses the same count of 14.
		columnWidth = (plotRight - timeAxisX) / 14;

		labelColumnWidth = timeAxisX - plotLeft; //表の見出し列の幅

		row1Height = row1Y - plotTop; //表の1行目の幅
		row2Height = row2Y - row1Y; //表の2行目の幅
		gridSpan = row6Y - row2Y; //グラフ部分の高さ
		// Twenty steps, 28.5 in the example; drawChart's gridlines use steps 2 to 19.
		rowStep = gridSpan / 20f; //グラフの目盛り間隔
		row5Height = row5Y - row6Y; //表の5行目の幅
		row4Height = row4Y - row5Y; //表の4行目の幅
		row3Height = row3Y - row4Y; //表の3行目の幅
		row2Span = plotBottom - row3Y; //表の最下段の高さ

		textMarginY = height * 0.03f; //枠より外の文字の上余白
		textMarginX = plotLeft; //枠より外の文字の左余白
		labelSize = height * 0.04f; //枠よりそとのラベルのサイズ
		labelSizeAlt = labelSize;

		dateRightX = plotRight; //日付領域用枠の右端
		dateY = height * 0.03f; //Y座標
		rangeRightX = plotRight; //表示範囲領域用枠の右端
		rangeY = height * 0.08f; //Y座標

		footerRightX = plotRight; //フッタ領域の右端
		footerY = height * 0.96f; //Y座標
		footerY2 = height * 0.96f; //Y座標
		// The constructors put this at 0.96 of the height; this call moves it to 0.98.
		footerY3 = height * 0.98f; //Y座標
	}
	public void setChartType(int chartType) {
		this.chartType = chartType;
	}
	public void setShowValues(int showValues) {
		this.showValues = showValues;
	}

	public void setFromYear(int fromYear) {
		this.fromYear = fromYear;
	}

	public void setToYear(int toYear) {
		this.toYear = toYear;
	}
	public void setFromMonth(int fromMonth) {
		this.fromMonth = fromMonth;
	}
	public void setToMonth(int toMonth) {
		this.toMonth = toMonth;
	}
	public void setFromDay(int fromDay) {
		this.fromDay = fromDay;
	}
	public void setToDay(int toDay) {
		this.toDay = toDay;
	}
	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}
	/**
	 * The calendar fields set column 0's date and decide which records drawRecords and
	 * drawDateLabels load.
	 */
	public void setCalendarYear(int calendarYear) {
		this.calendarYear = calendarYear;
	}
	public void setCalendarMonth(int calendarMonth) {
		this.calendarMonth = calendarMonth;
	}
	public void setCalendarDay(int calendarDay) {
		this.calendarDay = calendarDay;
	}
	/**
	 * The mark fields end the loaded range and the run of date labels in drawChart.
	 */
	public void setMarkYear(int markYear) {
		this.markYear = markYear;
	}
	public void setMarkMonth(int markMonth) {
		this.markMonth = markMonth;
	}
	public void setMarkDay(int markDay) {
		this.markDay = markDay;
	}
}
