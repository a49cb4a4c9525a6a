package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import app.db.BloodPressureRecord;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PolynomialFitter;

public class DailyGraphActivity2 extends BaseActivity {
	protected int measYear;
	protected int measMonth;
	protected int measDay;
	protected DailyGraphDialog popup;
	protected TextView titleText;
	protected Bitmap[] bitmaps;
	protected int showValues;
	protected int lowLimit2;
	protected int currentPage;
	protected int chartWidth;
	protected ArrayList<CalloutItem>[] calloutLists;
	protected ArrayList<CalloutItem>[] lowCalloutLists;
	protected ArrayList<Integer>[] indexLists;
	protected ArrayList<Integer>[] hitIndexesHigher;
	protected Paint linePaint2;
	protected int columnCount;
	protected ArrayList<Integer>[] hitIndexesLower;
	protected ArrayList<Integer>[] drawnIndexes;
	protected Paint bodyTextPaint;
	protected Paint highPaint;
	protected Paint innerPaint;
	protected Paint midPaint;
	protected Paint midPaintLower;
	protected DisplayMetrics metrics;
	protected float bottomY;
	protected ArrayList<GraphCell>[] cellLists;
	protected float gridColumnSpacing;
	protected float bottomY2;
	protected float plotHeight2;
	protected float leftX;
	private int[] limitDates;
	protected float rightX;
	protected float columnWidth2;
	protected final Bitmap.Config bitmapConfig2;
	protected final int borderSize;
	protected int valueMax;
	protected int valueMin;
	protected int controlMax;
	protected int controlMin;
	protected final int colorStepMid;
	protected final int lowLimit;
	protected final int highLimit;
	protected final int gridDivisions;
	protected int glucoseMax;
	protected int glucoseMin;
	protected int longValueMax;
	protected int longValueMin;
	protected final int endYear;
	protected int doubleValueMax;
	protected int doubleValueMin;
	protected int dayOffset2;
	protected int displayIndex;
	protected int auxType1;
	protected int auxType2;
	protected int memoSlotType;
	protected int memoType;
	protected int detailSlotType;

    /**
     * Tap area of one plotted point, as left, top, right and bottom in canvas pixels. The color
     * field holds the record id of that point. Every field is a primitive, so a clone shares
     * nothing with the original.
     */
    protected class CalloutItem implements Cloneable {
    	public float startX;
    	public float startY;
    	public float endX;
    	public float bottom;
    	public int color;

		/**
		 * Returns null if super.clone throws; the exception is only printed.
		 */
		@Override
		public CalloutItem clone() {
			CalloutItem cloned = null;
			try{
				cloned = (CalloutItem) super.clone();
			}catch(Exception e){
				e.printStackTrace();
			}
			return cloned;
		}
    }

	/**
	 * 値(valueMin～valueMax)をY座標に変換する。valueMin以下は下端とする.
	 */
	protected float valueToY(float value) {
		float y = 0.0F;
		try {
			// Example: bottomY2=400, plotHeight2=300, valueMin=0, valueMax=300, value=150 gives
			// 400-150*300/300=250. The division is float, so valueMax equal to valueMin gives
			// Infinity or NaN rather than an exception for the catch.
			y = value <= valueMin ? bottomY2 : bottomY2 - (value - valueMin) * plotHeight2 / (valueMax - valueMin);
		} catch (Exception e) {}
		return y;
	}

	/**
	 * Same mapping as valueToY, in double precision over doubleValueMin to doubleValueMax. Values
	 * at or below the minimum sit on bottomY2.
	 */
	protected float doubleValueToY(double value) {
		float y = 0.0F;
		try {
			int min = this.doubleValueMin;
			y = value <= min ? bottomY2 : (float) (bottomY2 - (value - min) * plotHeight2 / (doubleValueMax - min));
		} catch (Exception e) {}
		return y;
	}

	/**
	 * Unlike valueToY this does not clamp, so values below valueMin land below bottomY2.
	 */
	protected float valueToYRaw(float value) {
		float y = 0.0F;
		try {
			y = bottomY2 - (value - valueMin) * plotHeight2 / (valueMax - valueMin);
		} catch (Exception e) {}
		return y;
	}

	/**
	 * No clamping: callers clip the results against bottomY and bottomY2 themselves.
	 */
	protected float glucoseToYRaw(float value) {
		float y = 0.0F;
		try {
			y = bottomY2 - (value - glucoseMin) * plotHeight2 / (glucoseMax - glucoseMin);
		} catch (Exception e) {}
		return y;
	}

	/**
	 * The long difference turns to float when multiplied by plotHeight2, so the division is float.
	 */
	protected float longValueToY(long value) {
		float y = 0.0F;
		try {
			y = value <= longValueMin ? bottomY2 : bottomY2 - (value - longValueMin) * plotHeight2 / (longValueMax - longValueMin);
		} catch (Exception e) {}
		return y;
	}

	/**
	 * 指定日が今日以前かどうか.
	 */
	protected synchronized boolean isNotAfterToday(int year, int month, int day) {
		Calendar target = Calendar.getInstance();
		// Calendar months are 0-based, so month must already be 0-based here. Only the date part
		// is formatted, so the hour and minute left from getInstance do not matter.
		target.set(year, month, day);
		Calendar today = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// yyyyMMdd read as an int keeps date order, e.g. 20231231 < 20240101.
		int todayValue = Integer.parseInt(format.format(today.getTime()));
		return Integer.parseInt(format.format(target.getTime())) <= todayValue;
	}

	/**
	 * 今日(yyyyMMdd)が指定した期限日より前かどうか.
	 */
	protected boolean isBeforeLimitDate(int index) {
		Calendar today = Calendar.getInstance();
		// limitDates holds yyyyMMdd ints and index must be inside the array. On the limit day
		// itself this returns false.
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(today.getTime())) < limitDates[index];
	}

	/**
	 * Opens the detail dialog for one record. type picks which record id gets offset; all the
	 * other ids are set to -1.
	 */
	protected void showPopup(int type, int offset, int dialogParams) {
		final WindowManager mrWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp;
		disp = mrWindowManager.getDefaultDisplay();
		popup = new DailyGraphDialog(DailyGraphActivity2.this);
		popup.setDialogWidth(chartWidth);
		// Example: a display 1920 px high gives a dialog 1728 px high.
		popup.setDialogHeight((int) (disp.getHeight() * 0.9));
		
		computeShownDate(dialogParams);
		
		// type and offset are kept in lowLimit2 and currentPage after the dialog opens.
		lowLimit2 = type;
		currentPage = offset;
		
		popup.setYear(measYear);
		popup.setMonth(measMonth);
		popup.setDay(measDay);

		popup.setActivityMode(1);
		
		// The branches are tried in this order. If two of these fields hold equal values, the
		// earlier branch wins.
		if (type == memoSlotType) {
			popup.setGlucoseRecordId(offset);
			popup.setGraphRecordId(-1);
			popup.setBloodPressureRecordId(-1);
			popup.setEventRecordId(-1);
			popup.setInsulinRecordId(-1);
			popup.setBolusRecordId(-1);
		} else if (type == detailSlotType) {
			popup.setGlucoseRecordId(-1);
			popup.setGraphRecordId(-1);
			popup.setBloodPressureRecordId(offset);
			popup.setEventRecordId(-1);
			popup.setInsulinRecordId(-1);
			popup.setBolusRecordId(-1);
		} else if (type == dayOffset2) {
			popup.setGlucoseRecordId(-1);
			popup.setGraphRecordId(-1);
			popup.setBloodPressureRecordId(-1);
			popup.setEventRecordId(offset);
			popup.setInsulinRecordId(-1);
			popup.setBolusRecordId(-1);
		} else if (type == displayIndex) {
			popup.setGlucoseRecordId(-1);
			popup.setGraphRecordId(-1);
			popup.setBloodPressureRecordId(-1);
			popup.setEventRecordId(-1);
			popup.setInsulinRecordId(offset);
			popup.setBolusRecordId(-1);
		} else if (type == memoType) {
			popup.setGlucoseRecordId(-1);
			popup.setGraphRecordId(offset);
			popup.setBloodPressureRecordId(-1);
			popup.setEventRecordId(-1);
			popup.setInsulinRecordId(-1);
			popup.setBolusRecordId(-1);
		} else {
			// Any type that matches none of the fields is taken as a bolus record id.
			popup.setGlucoseRecordId(-1);
			popup.setGraphRecordId(-1);
			popup.setBloodPressureRecordId(-1);
			popup.setEventRecordId(-1);
			popup.setInsulinRecordId(-1);
			popup.setBolusRecordId(offset);
		}
		popup.show();
	}


	/**
	 * 指定した座標範囲の角を四隅だけ角丸にした画像ビットマップを生成する.
	 * @param bitmap
	 * @param x 角丸の横半径
	 * @param y 角丸の縦半径
	 * @return Bitmap 指定した座標範囲の角を四隅だけ角丸にした画像ビットマップ.
	 * 
	 */
	public Bitmap toRoundedBitmap(Bitmap bitmap, float x, float y) {
		final int width = bitmap.getWidth();
		final int height = bitmap.getHeight();
		final Rect rect = new Rect(0, 0, width, height);
		final RectF rectf = new RectF(0, 0, width, height);
		final Bitmap output = Bitmap.createBitmap(width, height, bitmapConfig2);
		final Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The rounded rectangle is drawn first as the mask. SRC_IN then keeps bitmap pixels only
		// where the mask is painted, so these two steps cannot swap.
		canvas.drawRoundRect(rectf, x, y, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

		/**
		 * （通日）グルコースデータを表示する
		 * @param canvas
		 * @param currRow
		 * @param currYear
		 * @param currMonth
		 * @param currDay
		 */
		protected void drawGlucoseGraph(Canvas canvas, int currRow, int currYear, int currMonth, int currDay) {
			try {
			// 前日の情報をとってきて、Xをどこから始めるかを決める。
			BloodPressureRecord pre = new BloodPressureRecord();
			pre.setYear2(currYear);
			pre.setMonth2(currMonth);
			pre.setDay2(currDay);
			float preStartX;
			float preStartY2;
			float preStartY;
			float preStartXLow;
			// If there is a reading on an earlier day, the first segment starts off the left edge
			// and is clipped to the graph.
			if(pre.loadPreviousDay() && pre.getYear2()>=0){
				Calendar preCalendar = Calendar.getInstance();
				// Months in the records are 1-based and Calendar months are 0-based, hence the -1.
				preCalendar.set(pre.getYear2(),pre.getMonth2()-1,pre.getDay2(),pre.getHour(),pre.getMinute());
				Calendar startCalendar = Calendar.getInstance();
				startCalendar.set(currYear,currMonth-1, currDay,0,0);
			    // One day spans columnWidth2 pixels. Example: columnWidth2=720 gives 0.5 px per
			    // minute, so a gap of 120 minutes shifts the point 60 px from leftX.
			    preStartX=leftX-columnWidth2/1440.0F*AppState.minutesBetween(startCalendar, preCalendar);
			    preStartY2 = glucoseToYRaw(pre.getBloodH());
			    preStartY = glucoseToYRaw(pre.getBloodL());
			    preStartXLow = preStartX;
			}else{
				// rightX here marks "no previous point". The preStartX>=rightX test below skips
				// the incoming segment.
				preStartX = rightX;
				preStartXLow = preStartX;
				preStartY = -1f;
				preStartY2= -1f;
			}
			// 次の日の情報をとってきて、線をどこまで伸ばすかを決める。
			BloodPressureRecord nex = new BloodPressureRecord();
			nex.setYear2(currYear);
			nex.setMonth2(currMonth);
			nex.setDay2(currDay);
			float nextEndX;
			float nextEndY2;
			float nextEndXLow;
			float nextEndY;
			if(nex.loadNextDay() && nex.getYear2()>=0){
				Calendar nextCalendar = Calendar.getInstance();
				nextCalendar.set(nex.getYear2(),nex.getMonth2()-1,nex.getDay2(),nex.getHour(),nex.getMinute());
				Calendar endCalendar = Calendar.getInstance();
				endCalendar.set(currYear,currMonth-1, currDay,23,59);
			    // Same scale as the previous-day point, measured from 23:59 of this day.
			    nextEndXLow=rightX+columnWidth2/1440.0F*AppState.minutesBetween(endCalendar, nextCalendar);
			    nextEndY2 = glucoseToYRaw(nex.getBloodH());
			    nextEndY = glucoseToYRaw(nex.getBloodL());
			    nextEndX = nextEndXLow;
			}else{
				// leftX marks "no next point" for the nextEndX<=leftX test below.
				nextEndXLow = leftX;
				nextEndX = nextEndXLow;
				nextEndY = -1f;
				nextEndY2 = -1f;
			}

			// DBから指定日のデータを取得する
			String bpSql = "SELECT * FROM T_VITAL_BLOOD_DT"
					+ " WHERE YEAR IS NOT NULL ";
			bpSql += "   AND DELETE_FLG = 0 ";
			// A zero year, month or day drops that filter.
			if (currYear != 0) {
				bpSql += "   AND YEAR = " + currYear;
			}
			if (currMonth != 0) {
				bpSql += "   AND MONTH = " + currMonth;
			}
			if (currDay != 0) {
				bpSql += "   AND DAY = " + currDay;
			}

			// Rows come in time order, so each segment joins consecutive readings. Equal times
			// keep sync order.
			bpSql += " ORDER BY YEAR , MONTH , DAY , HOUR , MINUTE,  SYNC_ENT_DATETIME ";

			SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(bpSql, null);

				// カーソルループ（上の値）
				int maxCursor = cursor.getCount();
				cursor.moveToFirst();
				String bloodBigStr = "";
				// -1 means no segment start yet, so the first reading has no incoming line unless
				// a previous-day point exists.
				float lineStartX = -1f;
				float lineStartY = -1f;
				float point_X = -1f;
				for (int j = 0; j < maxCursor; j++) {
					BloodPressureRecord bloodPressureRecord = new BloodPressureRecord();
					bloodPressureRecord.readCursor(cursor);
					float strt_x = timeToX(
							bloodPressureRecord.getHour(),
							bloodPressureRecord.getMinute());
					float strt_y = glucoseToYRaw(bloodPressureRecord.getBloodH());
					if(j == 0 && !(preStartX>=rightX)){
						// 前日の点と結んだ直線をグラフの左端または上下端で切る
						ArrayList<Double> preX = new ArrayList<Double>();
						ArrayList<Double> preY = new ArrayList<Double>();
						preX.clear();
						preY.clear();
						preX.add((double)preStartX);
						preX.add((double)strt_x);
						preY.add((double)preStartY2);
						preY.add((double)strt_y);
						// With two points the degree-2 fit is the line through them. get(0) is the
						// intercept and get(1) the slope.
						ArrayList<Double> coefficient = PolynomialFitter.leastSquares(
								preX, preY, 2);
						// The line is cut where it leaves the graph. If its y at leftX is below
						// bottomY2 or above bottomY, the start point moves along the line to that
						// edge. Otherwise the start is on the left edge.
						float preYNow=(float) (coefficient.get(1)*leftX+coefficient.get(0));
						 if(preYNow>bottomY2){
							 lineStartX=(float) ((bottomY2-coefficient.get(0))/coefficient.get(1));
							 lineStartY=bottomY2;
						 }else{
							 preYNow=(float) (coefficient.get(1)*leftX+coefficient.get(0));
							 if(preYNow<bottomY){
								 lineStartX=(float) ((bottomY-coefficient.get(0))/coefficient.get(1));
								 lineStartY=bottomY;
							 }else{
								 lineStartX=leftX;
								 lineStartY=(float) (coefficient.get(1)*leftX+coefficient.get(0));
							 }
						 }
					}
					// After the first reading this draws from the previous reading to this one.
					if(lineStartX!=-1f&&lineStartY!=-1f){
						canvas.drawLine(lineStartX, lineStartY, strt_x, strt_y, highPaint);
					}
					// 血糖値点
					int flg=0;
					// entryKbn 1 and 3 share a paint with radii 4 and 2 density, 2 uses midPaint.
					// Other values draw no marker and no label, but still get a line and a tap
					// area.
					switch (bloodPressureRecord.getEntryKbn()) {
					case 1:
						canvas.drawCircle(strt_x, strt_y, metrics.density
								* 4, highPaint);
						flg=1;
						break;
					case 2:
						canvas.drawCircle(strt_x, strt_y, metrics.density
								* 4, midPaint);
						flg=1;
						break;
					case 3:
						canvas.drawCircle(strt_x, strt_y, metrics.density
								* 2, highPaint);
						flg=1;
						break;
					}
					if(flg==1&&showValues==1){
						bloodBigStr=String.valueOf(bloodPressureRecord.getBloodH());
						// hour*100+minute, e.g. 22:45 gives 2245. From 22:30 on, the label goes
						// left of the point so it stays inside the graph.
						if (bloodPressureRecord.getHour() * 100
								+ bloodPressureRecord.getMinute() < 2230) {
							point_X = getDensity() * 6.0F + strt_x;
						} else {
							point_X = strt_x - getDensity() * 6.0F - bodyTextPaint.measureText(bloodBigStr);
						}
						canvas.drawText(bloodBigStr, point_X, bodyTextPaint.getTextSize() / 3
								+ strt_y, bodyTextPaint);
					}
					
					// タップ判定用の範囲
					float floatValue = metrics.density * 4f*2f;
					CalloutItem calloutItem = new CalloutItem();
					calloutItem.startX = strt_x - floatValue;
					calloutItem.startY = strt_y - floatValue;
					calloutItem.endX = calloutItem.startX + floatValue * 2f;
					calloutItem.bottom = calloutItem.startY + floatValue * 2f;
					if(flg==1&&showValues==1){
						if(bloodPressureRecord.getHour() * 100
								+ bloodPressureRecord.getMinute() < 2230 ){
							calloutItem.endX=calloutItem.endX+bodyTextPaint.measureText(bloodBigStr);
						}else{
							calloutItem.startX=point_X;
						}
					}
					calloutItem.color=bloodPressureRecord.getRecordId();
					calloutLists[currRow].add(calloutItem);
					int bloodH = bloodPressureRecord.getBloodH();
					int lastTime = bloodPressureRecord.getHour() * 100
							+ bloodPressureRecord.getMinute();
					// For the last reading, the line toward the next day's point is clipped at the
					// right edge or at bottomY or bottomY2.
					if(j==maxCursor-1 && !(nextEndX<=leftX)){
						// 翌日の点と結んだ直線をグラフの右端または上下端で切る
						ArrayList<Double> nextX = new ArrayList<Double>();
						ArrayList<Double> nextY = new ArrayList<Double>();
						nextX.clear();
						nextY.clear();
						nextX.add((double)nextEndX);
						nextX.add((double)strt_x);
						nextY.add((double)nextEndY2);
						nextY.add((double)strt_y);
						ArrayList<Double> coefficient = PolynomialFitter.leastSquares(
								nextX, nextY, 2);
						 float nextYNow=(float) (coefficient.get(1)*rightX+coefficient.get(0));
						 float nextX_temp;
						 float nextY_temp;
						 if(nextYNow<bottomY){
							 nextX_temp=(float) ((bottomY-coefficient.get(0))/coefficient.get(1));
							 nextY_temp=bottomY;
						 }else{
							 nextYNow=(float) (coefficient.get(1)*rightX+coefficient.get(0));
							 if(nextYNow>bottomY2){
								 nextX_temp=(float) ((bottomY2-coefficient.get(0))/coefficient.get(1));
								 nextY_temp=bottomY2;
							 }else{
								 nextX_temp=rightX;
								 nextY_temp=(float) (coefficient.get(1)*rightX+coefficient.get(0));
							 }
						 }
						canvas.drawLine(strt_x, strt_y,nextX_temp, nextY_temp, highPaint);
						// The marker is drawn again so it sits on top of the outgoing line.
						switch (bloodPressureRecord.getEntryKbn()) {
						case 1:
							canvas.drawCircle(strt_x, strt_y, metrics.density
									* 4, highPaint);
							break;
						case 2:
							canvas.drawCircle(strt_x, strt_y, metrics.density
									* 4, midPaint);
							break;
						case 3:
							canvas.drawCircle(strt_x, strt_y, metrics.density
									* 2, highPaint);
							break;
						}
						// This label depends only on showValues, so it appears even for entryKbn
						// values that got no marker.
						if(showValues==1){
							String lastStr=String.format("%d", bloodH);
							if(lastTime < 2230){
								point_X = getDensity() * 6.0F + strt_x;
							}else{
								point_X = strt_x - getDensity() * 6.0F - bodyTextPaint.measureText(lastStr);
							}
							canvas.drawText(lastStr, point_X, bodyTextPaint.getTextSize() / 3 + strt_y, bodyTextPaint);
						}
					}
					cursor.moveToNext();
					// The current reading becomes the start of the next segment.
					lineStartY = strt_y;
					lineStartX = strt_x;
				}

				// カーソルループ（下の値）
				cursor.moveToFirst();
				// The second pass reuses the same cursor and count for the lower values. It uses
				// innerPaint, midPaintLower and lowCalloutLists.
				float lowLineStartX = -1f;
				float lowLineStartY = -1f;
				float lowPoint_X = -1f;
				for (int j = 0; j < maxCursor; j++) {
					BloodPressureRecord bloodPressureRecord = new BloodPressureRecord();
					bloodPressureRecord.readCursor(cursor);
					float strt_x = timeToX(
							bloodPressureRecord.getHour(),
							bloodPressureRecord.getMinute());
					float strt_y = glucoseToYRaw(bloodPressureRecord.getBloodL());
					// Same clipping as the upper pass, using the previous day's lower value.
					if(j == 0 && !(preStartXLow>=rightX)){
						ArrayList<Double> preX = new ArrayList<Double>();
						ArrayList<Double> preY = new ArrayList<Double>();
						preX.clear();
						preY.clear();
						preX.add((double)preStartXLow);
						preX.add((double)strt_x);
						preY.add((double)preStartY);
						preY.add((double)strt_y);
						ArrayList<Double> coefficient = PolynomialFitter.leastSquares(
								preX, preY, 2);
						float preYNow=(float) (coefficient.get(1)*leftX+coefficient.get(0));
						 if(preYNow>bottomY2){
							 lowLineStartX=(float) ((bottomY2-coefficient.get(0))/coefficient.get(1));
							 lowLineStartY=bottomY2;
						 }else{
							 preYNow=(float) (coefficient.get(1)*leftX+coefficient.get(0));
							 if(preYNow<bottomY){
								 lowLineStartX=(float) ((bottomY-coefficient.get(0))/coefficient.get(1));
								 lowLineStartY=bottomY;
							 }else{
								 lowLineStartX=leftX;
								 lowLineStartY=(float) (coefficient.get(1)*leftX+coefficient.get(0));
							 }
						 }
					}
					if(lowLineStartX!=-1f&&lowLineStartY!=-1f){
						canvas.drawLine(lowLineStartX, lowLineStartY, strt_x, strt_y, innerPaint);
					}
					int flg=0;
					switch (bloodPressureRecord.getEntryKbn()) {
					case 1:
						canvas.drawCircle(strt_x, strt_y, metrics.density
								* 4, innerPaint);
						flg=1;
						break;
					case 2:
						canvas.drawCircle(strt_x, strt_y, metrics.density
								* 4, midPaintLower);
						flg=1;
						break;
					case 3:
						canvas.drawCircle(strt_x, strt_y, metrics.density
								* 2, innerPaint);
						flg=1;
						break;
					}
					if(flg==1&&showValues==1){
						bloodBigStr=String.valueOf(bloodPressureRecord.getBloodL());
						lowPoint_X = bloodPressureRecord.getHour() * 100
								+ bloodPressureRecord.getMinute() < 2230 ? getDensity() * 6.0F + strt_x
								: strt_x - getDensity() * 6.0F - bodyTextPaint.measureText(bloodBigStr);
						canvas.drawText(bloodBigStr, lowPoint_X, strt_y
								+ bodyTextPaint.getTextSize() / 3, bodyTextPaint);
					}
					
					float floatValue = metrics.density * 4f*2f;
					CalloutItem calloutItem = new CalloutItem();
					calloutItem.startX = strt_x - floatValue;
					calloutItem.startY = strt_y - floatValue;
					calloutItem.endX = calloutItem.startX + floatValue * 2f;
					calloutItem.bottom = calloutItem.startY + floatValue * 2f;
					if(flg==1&&showValues==1){
						if(bloodPressureRecord.getHour() * 100
								+ bloodPressureRecord.getMinute() < 2230 ){
							calloutItem.endX=calloutItem.endX+bodyTextPaint.measureText(bloodBigStr);
						}else{
							calloutItem.startX=lowPoint_X;
						}
					}
					calloutItem.color=bloodPressureRecord.getRecordId();
					lowCalloutLists[currRow].add(calloutItem);
					int bloodL = bloodPressureRecord.getBloodL();
					int lastTime = bloodPressureRecord.getHour() * 100
							+ bloodPressureRecord.getMinute();
					if(j==maxCursor-1 && !(nextEndXLow<=leftX)){
						ArrayList<Double> nextX = new ArrayList<Double>();
						ArrayList<Double> nextY = new ArrayList<Double>();
						nextX.clear();
						nextY.clear();
						nextX.add((double)nextEndXLow);
						nextX.add((double)strt_x);
						nextY.add((double)nextEndY);
						nextY.add((double)strt_y);
						ArrayList<Double> coefficient = PolynomialFitter.leastSquares(
								nextX, nextY, 2);
						 float nextYNow=(float) (coefficient.get(1)*rightX+coefficient.get(0));
						 float nextX_temp;
						 float nextY_temp;
						 if(nextYNow<bottomY){
							 nextX_temp=(float) ((bottomY-coefficient.get(0))/coefficient.get(1));
							 nextY_temp=bottomY;
						 }else{
							 nextYNow=(float) (coefficient.get(1)*rightX+coefficient.get(0));
							 if(nextYNow>bottomY2){
								 nextX_temp=(float) ((bottomY2-coefficient.get(0))/coefficient.get(1));
								 nextY_temp=bottomY2;
							 }else{
								 nextX_temp=rightX;
								 nextY_temp=(float) (coefficient.get(1)*rightX+coefficient.get(0));
							 }
						 }
						canvas.drawLine(strt_x, strt_y,nextX_temp, nextY_temp, innerPaint);
						switch (bloodPressureRecord.getEntryKbn()) {
						case 1:
							canvas.drawCircle(strt_x, strt_y, metrics.density
									* 4, innerPaint);
							break;
						case 2:
							canvas.drawCircle(strt_x, strt_y, metrics.density
									* 4, midPaintLower);
							break;
						case 3:
							canvas.drawCircle(strt_x, strt_y, metrics.density
									* 2, innerPaint);
							break;
						}
						if(showValues==1){
							String lastStr=String.format("%d", bloodL);
							if(lastTime < 2230){
								lowPoint_X = getDensity() * 6.0F + strt_x;
							}else{
								lowPoint_X = strt_x - getDensity() * 6.0F - bodyTextPaint.measureText(lastStr);
							}
							canvas.drawText(lastStr, lowPoint_X, bodyTextPaint.getTextSize() / 3 + strt_y, bodyTextPaint);
						}
					}
					cursor.moveToNext();
					lowLineStartY = strt_y;
					lowLineStartX = strt_x;
				}
				cursor.close();
				// Indexes are appended, so drawing the same row twice without clearing the lists
				// gives duplicate entries.
				for (int i = 0; i < calloutLists[currRow].size(); i++) {
					hitIndexesHigher[currRow].add(Integer.valueOf(i));
				}
				for (int i = 0; i < lowCalloutLists[currRow].size(); i++) {
					hitIndexesLower[currRow].add(Integer.valueOf(i));
				}

			}
			catch(Exception ex) {logMessage("DrawGlucoseGraph[" + String.valueOf(currRow) + "] err. msg=" + ex.getMessage());}

		}
}
