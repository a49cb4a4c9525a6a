/*
 * Draws a timeline chart onto the bitmap held by ChartBase. The chart has one row per day from the
 * start date, 24 hour columns, a text column on the right, a header and a legend. Callers set the
 * six start and end date parts through the setters and then call drawAll. drawAll builds the
 * paints and layout in allocateBitmap, draws the frame and legend, then layers meal triangles,
 * event and alert icons, flags, SmbgRecord readings, daily bars with boluses, insulin markers and
 * finally the per-day text. Every layer shares the layout fields: dayIndex turns a record's date
 * into a row and toX turns an hour and minute into an x position. Each layer catches its own
 * exceptions, so a failure in one layer does not stop the layers drawn after it.
 */
package app.glucose2;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.widget.Toast;

import app.db.BolusRecord;
import app.db.EventRecord;
import app.db.InsulinRecord;
import app.db.InsulinRecord2;
import app.db.MealRecord;
import app.db.MedicineCheckDosing;
import app.db.SmbgMemo;
import app.db.SmbgRecord;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEntry;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.CalendarEventLoader;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;

public class GlucoseTimelineView extends ChartBase {
	/**
	 * Fixed number of day rows. cellSize, the row lines and the drawTable text array are all sized
	 * by it, while the day loops run to getDayCount, which this constant does not cap.
	 */
	private static final int dayNum = 35;
	/**
	 * Number of hour columns between columnStartX and columnEndX; toX divides each column into 60
	 * minutes.
	 */
	private static final int hourNum = 24;

	/**
	 * Date parts of the inclusive range, with months 1-based (Calendar calls subtract 1).
	 * getStartDate and getEndDate pack them into yyyymmdd integers for the record loaders.
	 */
	private int startYear, startMonth, startDay, endYear, endMonth, endDay;

	private Paint hourLabelPaint;
	private Paint dayLabelPaint;
	private Paint smallLabelPaint;
	private Paint gridPaint3;
	private Paint axisPaint;
	private Paint borderPaint;
	private Paint dataTextPaint;

	private DashedLine dashEffect;

	private float top;
	private float bottom;
	private float left;
	private float right;
	private float gridWidth;
	private float gridHeight;
	/**
	 * Height of one day row. It is also the size unit for icons, markers, triangles and legend
	 * entries, so changing the row count rescales all of them.
	 */
	private float cellSize;
	private float halfCell;
	private float timeLabelX;
	/**
	 * x of the 0:00 line. columnEndX is the 24:00 line, and toX maps times linearly between the
	 * two.
	 */
	private float columnStartX;
	private float columnEndX;
	private float columnWidth;
	private float textColumnX;
	/**
	 * Right edge of the text column used by drawTable; the column starts at textColumnX and covers
	 * 23% of gridWidth.
	 */
	private float textColumnEnd;
	private float leftMargin;
	private float headerY;
	private float legendGap;
	private float headerRightX;
	private float headerTopY;
	private float titleRightX;
	private float titleY;
	private float rightEdgeX;
	private float dateY;

	/**
	 * Computes the same layout as updateLayout from the bitmap size ChartBase holds at
	 * construction. allocateBitmap recomputes it, so drawAll always uses values that match the
	 * allocated bitmap. Example: a 1000x1400 bitmap gives top 140, bottom 1295 and cellSize
	 * 1155/35 = 33. It also gives columnStartX 167, columnEndX 725 and columnWidth 558/24 = 23.25.
	 */
	public GlucoseTimelineView(Context context) {
		top = 0.1f * bitmapHeight;
		bottom = 0.925f * bitmapHeight;
		left = 0.05f * bitmapWidth;
		right = 0.95f * bitmapWidth;
		gridWidth = right - left;
		gridHeight = bottom - top;
		cellSize = gridHeight / dayNum;
		halfCell = cellSize / 2.0f;
		timeLabelX = gridWidth * 0.09f + left;
		columnStartX = gridWidth * 0.13f + left;
		columnEndX = gridWidth * 0.75f + left;
		columnWidth = (columnEndX - columnStartX) / hourNum;
		textColumnX = gridWidth * 0.76f + left;
		textColumnEnd = gridWidth * 0.99f + left;
		leftMargin = left;
		headerY = bitmapHeight * 0.93f;
		legendGap = gridWidth * 0.1f;
		headerRightX = right;
		headerTopY = bitmapHeight * 0.03f;
		titleRightX = right;
		titleY = bitmapHeight * 0.96f;
		rightEdgeX = right;
		dateY = bitmapHeight * 0.09f;
		this.context = context;
	}

	/**
	 * Draws two layers per day row. First it draws green bars for runs of positive values in the
	 * day profile, each labelled with the run's sum divided by 60. Then it draws red triangles for
	 * boluses with a positive normal value, labelled with that value. Both passes walk the days
	 * from the start date with a Calendar and use i as the 1-based row.
	 */
	private void drawDailyBars() {
		try {
			Canvas c = new Canvas(getBitmap());
			Paint textPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint1.setColor(Color.BLACK);
			textPaint1.setStyle(Paint.Style.STROKE);
			textPaint1.setAntiAlias(true);
			textPaint1.setTextSize(6 * scale);
			//
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.RED);
			p.setStyle(Paint.Style.FILL);
			//
			Paint p2 = new Paint(Paint.ANTI_ALIAS_FLAG);
			p2.setColor(Color.GREEN);
			p2.setStyle(Paint.Style.FILL);
			//
			float fromX = 0;
			float fromY = 0;
			float stopX = 0;
			float stopY = 0;
			Calendar cl = Calendar.getInstance();
			// Calendar months are zero-based, hence month - 1. The first iteration uses the start
			// date as set, and each later one adds a day before reading year, month and day.
			cl.set(startYear, startMonth - 1, startDay);
			//
			ArrayList<BolusRecord> bolus = new ArrayList<BolusRecord>();
			//
			int fromH = 0;
			int fromM = 0;
			int stopH = 0;
			int stopM = 0;
			double sum = 0;
			boolean err_reset = false;
			//
			int tRec = (int) getDayCount();

			for (int i = 1; i <= tRec; i++) {
				//クリア
				ArrayList<Double> arrDouble = new ArrayList<Double>();
				arrDouble.clear();
				BolusRecord b_rec = new BolusRecord();
				//
				if (i != 1) {
					cl.add(Calendar.DATE, 1); //1日プラスする
				}
				int y = cl.get(Calendar.YEAR);
				int m = cl.get(Calendar.MONTH) + 1;
				int d = cl.get(Calendar.DATE);

				b_rec.setYear(y);
				b_rec.setMonth(m);
				b_rec.setDay(d);

				//プロファイル1日分読み込み
				arrDouble = b_rec.getDayProfileWithPrevious();
				// a run in progress does not carry over to the next day
				double th = 0.0;

				for (int j = 0; j < arrDouble.size(); j++) {
					// A run starts at the first positive value while no run is open (th == 0). It
					// records the start time and seeds sum with that value.
					if (arrDouble.get(j) > 0 && th == 0) {
						//初回のみ
						th = arrDouble.get(j);
						fromH = (int) Math.floor(j / 60.0f);
						fromM = j % 60;
						sum = th + 0;
					} else {
						//2回目以降
						sum += arrDouble.get(j);
						// A run ends at the first non-positive value, or at the last index if the
						// value there is still positive. That way a run reaching the end of the
						// profile is still drawn, ending at the last minute.
						if (arrDouble.get(j) <= 0 && th > 0) {
							stopH = (int) Math.floor(j / 60.0f);
							stopM = j % 60;
							err_reset = true;
						} else if (arrDouble.get(j) > 0 && th > 0 && j == (arrDouble.size() - 1)) {
							stopH = (int) Math.floor(j / 60.0f);
							stopM = j % 60;
							err_reset = true;
						}
					}
					// Once a run closes, it is drawn and every run variable is reset. This lets
					// the next positive value open a new run on the same day.
					if (err_reset) {
						err_reset = false;
						//
						fromX = toX(fromH, fromM);
						fromY = i * cellSize + top;
						stopX = toX(stopH, stopM);
						// The bar spans from the row's bottom edge (fromY) up to 85% of the row
						// height (stopY), so it fills the lowest 15% of the row. With cellSize 33
						// that is about 5 px.
						stopY = (i - 1) * cellSize + top + (cellSize * 0.85f);
						RectF rect = new RectF(fromX, fromY, stopX, stopY);
						c.drawRoundRect(rect, 0, 0, p2);
						c.drawRoundRect(rect, 0, 0, textPaint1);
						//
						String strText = String.format("%.2f", (sum / 60));
						float strLen = textPaint1.measureText(strText);
						float xx = (fromX + stopX) / 2.0f - strLen / 2.0f;
						c.drawText(strText, xx, stopY - (cellSize * 0.01f), textPaint1);
						//
						sum = 0;
						fromH = 0;
						fromM = 0;
						stopH = 0;
						stopM = 0;
						th = 0;
					}
				}
			}
			//
			cl = Calendar.getInstance();
			cl.set(startYear, startMonth - 1, startDay);
			//
			//ボーラスすべて
			tRec = (int) getDayCount();
			for (int i = 1; i <= tRec; i++) {
				if (i != 1) {
					cl.add(Calendar.DATE, 1); //1日プラスする
				}
				int y = cl.get(Calendar.YEAR);
				int m = cl.get(Calendar.MONTH) + 1;
				int d = cl.get(Calendar.DATE);
				//
				BolusRecord b_rec = new BolusRecord();
				b_rec.setYear(y);
				b_rec.setMonth(m);
				b_rec.setDay(d);
				//クリア
				bolus.clear();
				//読み込み
				if (b_rec.loadDayRecords(bolus)) {
					for (int j = 0; j < bolus.size(); j++) {
						if (bolus.get(j).getNormalValue() > 0) {
							//ボーラスの印
							float pointX = toX(bolus.get(j).getMeasHour(), bolus.get(j).getMeasMinute());
							// Each triangle has its apex at 85% of the row height and a base on
							// the row's bottom edge, 0.15 cellSize wide and centered on the bolus
							// time. It is filled red and then outlined with the black stroke
							// paint.
							float pointY = (i - 1) * cellSize + top + (cellSize * 0.85f);
							float x1 = pointX - 0.15f * cellSize / 2.0f;
							float y1 = i * cellSize + top;
							float x2 = pointX + 0.15f * cellSize / 2.0f;
							float y2 = i * cellSize + top;
							drawTriangle(c, pointX, pointY, x1, y1, x2, y2, p);
							drawTriangle(c, pointX, pointY, x1, y1, x2, y2, textPaint1);
							String strText = String.format("%.2f", bolus.get(j).getNormalValue());
							float strLen = textPaint1.measureText(strText);
							float xx = pointX - strLen / 2.0f;
							float yy = pointY - (cellSize * 0.01f);
							c.drawText(strText, xx, yy, textPaint1);
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Draws one icon per EventRecord in the date range, placed at the event's row and time. Only
	 * the event kinds listed in the switch have an icon; any other kind is skipped.
	 */
	private void drawEventIcons() {
		try {
			Canvas c = new Canvas(getBitmap());
			int i = 0;
			EventRecord e_rec = new EventRecord();
			ArrayList<EventRecord> arr = new ArrayList<EventRecord>();
			//クリア
			arr.clear();
			//読み込み
			if (e_rec.loadListByDateRangeOrdered(arr, getStartDate(), getEndDate(), true)) {
				for (i = 0; i < arr.size(); i++) {
					//該当の日付の場所
					int recNo = (int) dayIndex(arr.get(i).getYear9(), arr.get(i).getMonth9(), arr.get(i).getDay());
					float pointY = ((recNo - 1) * cellSize) + top + (cellSize * 0.01f);
					//
					Resources res;
					int drawableId;
					// The continue in the default case skips to the next event, so no bitmap is
					// decoded for kinds without an icon.
					switch (arr.get(i).getEventKbn()) {
					case 2:
						res = context.getResources();
						drawableId = DrawableIds.icon_event_2;
						break;
					case 3:
						res = context.getResources();
						drawableId = DrawableIds.icon_event_3;
						break;
					case 4:
						res = context.getResources();
						drawableId = DrawableIds.icon_event_4;
						break;
					case 5:
						res = context.getResources();
						drawableId = DrawableIds.icon_event_5;
						break;
					case 6:
						res = context.getResources();
						drawableId = DrawableIds.icon_event_6;
						break;
					case 7:
						res = context.getResources();
						drawableId = DrawableIds.icon_event_7;
						break;
					case 10:
						res = context.getResources();
						drawableId = DrawableIds.icon_event_10;
						break;
					case 101:
						res = context.getResources();
						drawableId = DrawableIds.icon_event_101;
						break;
					case 102:
						res = context.getResources();
						drawableId = DrawableIds.icon_event_102;
						break;
					default:
						continue;
					}
					Bitmap bitmapIcon = BitmapFactory.decodeResource(res, drawableId);
					Rect settingRectIn = new Rect(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
					// The icon box is 0.64 cellSize wide and 0.768 cellSize tall, centered on the
					// event time (x - 0.32 cellSize). It starts 1% of a row below the row's top
					// edge.
					float iconX = toX(arr.get(i).getHour(), arr.get(i).getMinute()) - cellSize * 0.32f;
					RectF settingRectOut = new RectF(iconX, pointY, cellSize * 0.64f + iconX, cellSize * 0.64f * 1.2f + pointY);
					c.drawBitmap(bitmapIcon, settingRectIn, settingRectOut, null);
					// The bitmap is decoded for each event and recycled right after drawing, so
					// only one icon bitmap is held at a time.
					bitmapIcon.recycle();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Draws start, middle and end flag icons in the gap left of the 0:00 line, one per daily
	 * summary record whose kind is in one of the three case pairs. The three bitmaps are decoded
	 * once before the loop and recycled after it.
	 */
	private void drawFlagIcons() {
		try {
			Canvas c = new Canvas(getBitmap());
			Bitmap bitmapIcon1 = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_flag_start);
			Rect settingRectIn1 = new Rect(0, 0, bitmapIcon1.getWidth(), bitmapIcon1.getHeight());
			//
			Bitmap bitmapIcon2 = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_flag_middle);
			Rect settingRectIn2 = new Rect(0, 0, bitmapIcon2.getWidth(), bitmapIcon2.getHeight());
			//
			Bitmap bitmapIcon3 = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_flag_end);
			Rect settingRectIn3 = new Rect(0, 0, bitmapIcon3.getWidth(), bitmapIcon3.getHeight());
			//
			EventRecord eRec = new EventRecord();
			ArrayList<EventRecord> arr = new ArrayList<EventRecord>();
			arr.clear();
			if (eRec.loadDailyEventSummaryRange(arr, getStartDate(), getEndDate())) {
				for (int i = 0; i < arr.size(); i++) {
					//該当の日付の場所
					int recNo = (int) dayIndex(arr.get(i).getYear9(), arr.get(i).getMonth9(), arr.get(i).getDay());
					// Flags sit 0.18 cellSize below the row's top edge. Their x of columnStartX -
					// 0.74 cellSize with width 0.64 cellSize leaves a 0.1 cellSize gap before the
					// 0:00 line.
					float pointY = ((recNo - 1) * cellSize) + top + (cellSize * 0.18f);
					//
					float iconX;
					RectF rectF;
					switch (arr.get(i).getEventKbn()) {
					case 8:
					case 15:
						iconX = columnStartX - cellSize * 0.74f;
						rectF = new RectF(iconX, pointY, cellSize * 0.64f + iconX, cellSize * 0.64f + pointY);
						c.drawBitmap(bitmapIcon1, settingRectIn1, rectF, null);
						break;
					case 9:
					case 16:
						iconX = columnStartX - cellSize * 0.74f;
						rectF = new RectF(iconX, pointY, cellSize * 0.64f + iconX, cellSize * 0.64f + pointY);
						c.drawBitmap(bitmapIcon2, settingRectIn2, rectF, null);
						break;
					case 17:
					case 24:
						iconX = columnStartX - cellSize * 0.74f;
						rectF = new RectF(iconX, pointY, iconX + cellSize * 0.64f, cellSize * 0.64f + pointY);
						c.drawBitmap(bitmapIcon3, settingRectIn3, rectF, null);
						break;
					default:
						continue;
					}
				}
			}
			bitmapIcon1.recycle();
			bitmapIcon2.recycle();
			bitmapIcon3.recycle();
		} catch (Exception e) {
		}
	}

	/**
	 * Draws each SmbgRecord in the range as a small dot at its time with its display text. A
	 * yellow dot in the upper half of the row is used when getShokugo() is 0; a green dot in the
	 * lower half is used otherwise.
	 */
	private void drawNoteLabels() {
		try {
			Canvas c = new Canvas(getBitmap());
			//
			int i = 0;
			Paint.FontMetrics fm;
			//
			fm = smallLabelPaint.getFontMetrics();
			//
			Bitmap bitmapGlucose[] = new Bitmap[2];
			bitmapGlucose[0] = BitmapFactory.decodeResource(context.getResources(), DrawableIds.dot_yellow);
			bitmapGlucose[1] = BitmapFactory.decodeResource(context.getResources(), DrawableIds.dot_green);
			//
			Bitmap bitmapIcon[] = new Bitmap[2];
			for (i = 0; i < bitmapIcon.length; i++) {
				Matrix matrix = new Matrix();
				// The dots are scaled to half a row in height and 1.1 times that factor in width.
				// For example, a 20x20 source with cellSize 33 has a y scale of 0.825 and becomes
				// about 18x16.5.
				matrix.postScale(cellSize / (bitmapGlucose[i].getHeight() * 2) * 1.1f, cellSize / (bitmapGlucose[i].getHeight() * 2));
				bitmapIcon[i] = Bitmap.createBitmap(bitmapGlucose[i], 0, 0, bitmapGlucose[i].getWidth(), bitmapGlucose[i].getHeight(), matrix, true);
			}
			// The decoded sources are recycled once the scaled copies exist; only bitmapIcon is
			// used for drawing.
			for (i = 0; i < bitmapGlucose.length; i++) {
				if (bitmapGlucose[i] != null) {
					bitmapGlucose[i].recycle();
					bitmapGlucose[i] = null;
				}
			}
			//
			SmbgRecord bs_dt = new SmbgRecord();
			ArrayList<SmbgRecord> arr = new ArrayList<SmbgRecord>();
			//クリア
			arr.clear();
			if (bs_dt.loadRecordsInDateRange(arr, startYear, startMonth, startDay, endYear, endMonth, endDay, true)) {
				for (i = 0; i < arr.size(); i++) {
					int recNo = (int) dayIndex(arr.get(i).getYear9(), arr.get(i).getMonth9(), arr.get(i).getDay());
					String labelText = arr.get(i).getGlucoseDisplayText();
					float tFromX = toX(arr.get(i).getMeasHour(), arr.get(i).getMeasMinute());
					// The text is centered over the dot: the dot starts at tFromX, so the center
					// is tFromX plus half the dot width, minus half the text width.
					float labelX = bitmapIcon[0].getWidth() / 2.0f + tFromX - smallLabelPaint.measureText(labelText) / 2.0f;
					int iconType;
					float iconX, iconY, labelY;
					// When getShokugo() is 0, the dot's top is at the row's top edge and the text
					// uses the first of rowTextY's two rows. Otherwise the dot's top is at mid-row
					// and the text uses the second row, both nudged down by 0.05 cellSize.
					if (arr.get(i).getShokugo() == 0) {
						labelY = rowTextY((cellSize * recNo) + top, cellSize, fm, 2, 1) + (cellSize * 0.05f);
						iconX = tFromX;
						iconY = ((cellSize * recNo) + top - (cellSize / 2.0f));
						iconType = 0;
					} else {
						labelY = rowTextY((cellSize * recNo) + top, cellSize, fm, 2, 2) + (cellSize * 0.05f);
						iconX = tFromX;
						iconY = (cellSize * recNo) + top;
						iconType = 1;
					}
					// iconY is half a row below the intended dot top, so subtracting 0.5 cellSize
					// gives the row top or the mid-row.
					c.drawBitmap(bitmapIcon[iconType], iconX, iconY - (cellSize * 0.5f), null);
					c.drawText(labelText, labelX, labelY, smallLabelPaint);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Draws one marker per InsulinRecord in the range. The marker's fill color comes from the
	 * InsulinRecord2 entry whose record id matches its insulin id. It is a diamond when
	 * getNovopenKbn() is 1 and a circle otherwise, with the formatted amount to its right.
	 */
	private void drawPointMarkers() {
		try {
			Canvas c = new Canvas(getBitmap());
			Paint textPaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint1.setColor(Color.BLACK);
			textPaint1.setStyle(Paint.Style.STROKE);
			textPaint1.setAntiAlias(true);
			textPaint1.setTextSize(6 * scale);
			//
			Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			colorPaint.setStyle(Paint.Style.FILL);
			//
			InsulinRecord2 ir_obj = new InsulinRecord2();
			ArrayList<InsulinRecord2> arrI = new ArrayList<InsulinRecord2>();
			//クリア
			arrI.clear();
			//読み込み
			if (!ir_obj.loadAll(arrI)) {
				return;
			}
			int i = 0;
			float fromX = 0;
			float fromY = 0;
			//
			Calendar calPre = null;
			int shareCount = 0;
			String dateKeyPre = "";
			int recNo = 0;
			InsulinRecord iir1rec = new InsulinRecord();
			ArrayList<InsulinRecord> iir1 = new ArrayList<InsulinRecord>();
			//クリア
			iir1.clear();
			//
			if (iir1rec.loadInRangeFull(iir1, startYear, startMonth, startDay, endYear, endMonth, endDay, true, true)) {
				for (i = 0; i < iir1.size(); i++) {
					recNo = (int) dayIndex(iir1.get(i).getYear9(), iir1.get(i).getMonth9(), iir1.get(i).getDay());
					// markers of the same date key within 5 of each other are stacked upward
					if (calPre == null || iir1.get(i).toCalendar() == null || !dateKeyPre.equals(iir1.get(i).getDateKey())
							|| AppState.minutesBetween(calPre, iir1.get(i).toCalendar()) > 5) {
						shareCount = 0;
					} else {
						shareCount++;
					}
					fromX = toX(iir1.get(i).getMeasHour(), iir1.get(i).getMeasMinute());
					// Marker centers sit 0.125 cellSize above the row's bottom edge and rise 0.25
					// cellSize per stack level. With cellSize 32, level 0 is 4 px above the bottom
					// and level 2 is 20 px above.
					fromY = recNo * cellSize + top - shareCount * (cellSize * 0.25f) - (cellSize * 0.25f) * 0.5f;
					colorPaint.setColor(Color.WHITE);
					// This is a linear search for the first matching id. If nothing matches, the
					// fill stays white.
					for (int ii = 0; ii < arrI.size(); ii++) {
						if (iir1.get(i).getInsulinId() == arrI.get(ii).getRecordId()) {
							colorPaint.setColor(arrI.get(ii).getColor2());
							break;
						}
					}
					// x5 is the square's half-side times 0.707. After the 45 degree rotation its
					// corners reach the same 0.125 cellSize radius as the circle (cellSize 32
					// gives x5 about 2.83 and corners at 4 px). The canvas is rotated back so
					// later drawing is unaffected.
					if (iir1.get(i).getNovopenKbn() == 1) {
						// diamond: square rotated by 45 degrees
						float x5 = cellSize * 0.25f * 0.5f * 0.707f;
						c.rotate(45, fromX, fromY);
						c.drawRect(fromX - x5, fromY + x5, fromX + x5, fromY - x5, colorPaint);
						c.drawRect(fromX - x5, fromY + x5, fromX + x5, fromY - x5, textPaint1);
						c.rotate(-45, fromX, fromY);
					} else {
						//通常
						c.drawCircle(fromX, fromY, cellSize * 0.25f * 0.5f, colorPaint);
						c.drawCircle(fromX, fromY, cellSize * 0.25f * 0.5f, textPaint1);
					}
					String strText = iir1.get(i).getInsulinFormatted();

					// The text starts 0.15 cellSize right of the center, with its baseline at the
					// marker's bottom edge.
					float cx = fromX + cellSize * 0.25f * 0.6f;
					float cy = fromY + cellSize * 0.25f * 0.5f;
					if (iir1.get(i).getNovopenKbn() == 1) {
						textPaint1.setColor(Color.BLUE);
					} else {
						textPaint1.setColor(Color.BLACK);
					}
					c.drawText(strText, cx, cy, textPaint1);
					//
					calPre = iir1.get(i).toCalendar() == null ? null : (Calendar) iir1.get(i).toCalendar().clone();
					dateKeyPre = iir1.get(i).getDateKey();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Draws two triangles per MealRecord along the row's top edge. The magenta one runs from the
	 * meal time to two hours later and is a quarter row tall. The cyan one runs from one hour to
	 * two hours after the meal and is an eighth of a row tall.
	 */
	private void drawTickMarks() {
		try {
			Canvas c = new Canvas(getBitmap());
			//食事時間
			MealRecord m_rec = new MealRecord();
			ArrayList<MealRecord> arrM = new ArrayList<MealRecord>();
			//クリア
			arrM.clear();
			// The loader's return value is not checked; whatever the list holds afterwards is
			// drawn.
			m_rec.loadRangeWithSync(arrM, startYear, startMonth, startDay, endYear, endMonth, endDay, true);
			for (int i = 0; i < arrM.size(); i++) {
				int recNo_stop = (int) dayIndex(arrM.get(i).getYear9(), arrM.get(i).getMonth9(), arrM.get(i).getDay());
				float pointY = cellSize * (recNo_stop - 1) + top;
				//食事
				float baseX = toX(arrM.get(i).getMeasHour(), arrM.get(i).getMeasMinute());
				// toX does not wrap past 24 hours. A meal at 23:00 ends at toX(25, 0), one column
				// right of the 24:00 line.
				float headX = toX(arrM.get(i).getMeasHour() + 1, arrM.get(i).getMeasMinute());
				float stopX = toX(arrM.get(i).getMeasHour() + 2, arrM.get(i).getMeasMinute());
				//
				drawTriangle(c, baseX, pointY, baseX, pointY + (cellSize / 4.0f), stopX, pointY, magentaPaint);
				drawTriangle(c, headX, pointY, headX, pointY + (cellSize / 8.0f), stopX, pointY, cyanPaint);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Draws an event icon for each MedicineCheckDosing row in the range at its check hour and
	 * minute. It uses the same box size and offsets as drawEventIcons.
	 */
	private void drawAlertIcons() {
		try {
			Canvas c = new Canvas(getBitmap());
			MedicineCheckDosing mc_obj = new MedicineCheckDosing();
			ArrayList<MedicineCheckDosing> arr = new ArrayList<MedicineCheckDosing>();
			//クリア
			arr.clear();
			//読み込み
			if (mc_obj.loadByDateRange(getStartDate(), getEndDate(), arr, true)) {
				for (int i = 0; i < arr.size(); i++) {
					//該当の日付の場所
					int recNo = (int) dayIndex(arr.get(i).getYear(), arr.get(i).getMonth(), arr.get(i).getDay());
					float pointY = ((recNo - 1) * cellSize) + top + (cellSize * 0.01f);
					//
					Bitmap bitmapIcon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_event_2);
					Rect settingRectIn = new Rect(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
					float iconX = toX(arr.get(i).getCheckHour(), arr.get(i).getCheckMin()) - cellSize * 0.32f;
					RectF settingRectOut = new RectF(iconX, pointY, cellSize * 0.64f + iconX, cellSize * 0.64f * 1.2f + pointY);
					c.drawBitmap(bitmapIcon, settingRectIn, settingRectOut, null);
					bitmapIcon.recycle();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds one text line per day row and draws it in the right-hand column. When readEvent is
	 * true it adds calendar entries first, then SmbgMemo memos, EventRecord display texts and
	 * medicine dose labels, joined with ", ". Any exception ends the method and its message goes
	 * to showMessage.
	 */
	private void drawTable(boolean readEvent) {
		String strText = "";
		try {
			// Available text width in whole pixels, for example 0.23 * 900 = 207 for a 900 px
			// grid. Text wider than this is split over two lines.
			int len = (int) (textColumnEnd - textColumnX);
			int i = 0;
			String[] nTable = new String[dayNum]; //初期化
			for (i = 0; i < nTable.length; i++) {
				nTable[i] = "";
			}
			//
			Canvas c = new Canvas(getBitmap());
			//
			Paint.FontMetrics fm;
			fm = dataTextPaint.getFontMetrics();
			//
			if (readEvent) {
				CalendarEventLoader del_cal = new CalendarEventLoader(context);
				ArrayList<CalendarEntry> arrCal = new ArrayList<CalendarEntry>();
				if (del_cal.queryCalendarEvents(arrCal, startYear, startMonth, startDay, endYear, endMonth, endDay, 2) && arrCal.size() > 0) {
					//繰り返しイベントの展開
					del_cal.expandRecurringEntries(arrCal);
					for (i = 0; i < arrCal.size(); i++) {
						String titleLabel = "";
						// All-day entries get the localized all-day label before the title. Timed
						// entries read like "9:05" + the localized "to" text + "10:30 title", with
						// minutes padded to two digits.
						if (arrCal.get(i).isAllDay()) {
							//終日イベント
							titleLabel = context.getResources().getString(StringIds.glucose_timeline_all_day) + " " + arrCal.get(i).getTitle();
						} else {
							titleLabel = String.valueOf(arrCal.get(i).getBeginHour()) + ":" + String.format("%02d", arrCal.get(i).getBeginMinute())
									+ context.getResources().getString(StringIds.glucose_timeline_to) + String.valueOf(arrCal.get(i).getEndHour()) + ":" + String.format("%02d", arrCal.get(i).getEndMinute())
									+ " " + arrCal.get(i).getTitle();
						}
						// dayIndex is 1-based, so subtracting 1 gives the array slot; the start
						// date goes to nTable[0].
						int recNo = (int) dayIndex(arrCal.get(i).getBeginYear(), arrCal.get(i).getBeginMonth(), arrCal.get(i).getBeginDay()) - 1;
						if (nTable[recNo].length() == 0) {
							nTable[recNo] = nTable[recNo] + titleLabel;
						} else {
							nTable[recNo] = nTable[recNo] + ", " + titleLabel;
						}
					}
				}
			}
			//自己測定データ
			new SmbgMemo();
			//
			String dbQr;
			//該当日を取得する
			dbQr = "SELECT * FROM " + "T_SMBGMEMO_DT";
			dbQr += " WHERE MEAS_YEAR * 10000 + ";
			dbQr += "       MEAS_MONTH * 100 + ";
			dbQr += "       MEAS_DAY >=  " + getStartDate();
			dbQr += "   AND MEAS_YEAR * 10000 + ";
			dbQr += "       MEAS_MONTH * 100 + ";
			dbQr += "       MEAS_DAY <=  " + getEndDate();
			dbQr += "   AND DELETE_FLG = " + 0 + " ";
			dbQr += " ORDER BY MEAS_YEAR DESC, MEAS_MONTH DESC , MEAS_DAY DESC ";
			// The loop is driven by getCount with moveToFirst and moveToNext, and the finally
			// block closes the cursor even when reading a row throws.
			SQLiteCursor c3 = (SQLiteCursor) AppState.mainDb.rawQuery(dbQr, null);
			try {
			int tRec2 = c3.getCount();
			c3.moveToFirst();
			for (i = 0; i < tRec2; i++) {
				SmbgMemo rec_obj = new SmbgMemo();
				rec_obj.readFromCursor(c3);
				//該当の日付の場所
				int recNo = (int) dayIndex(rec_obj.getYear9(), rec_obj.getMonth9(), rec_obj.getDay()) - 1;
				if (nTable[recNo].length() == 0) {
					nTable[recNo] = rec_obj.getMemo();
				} else {
					nTable[recNo] = nTable[recNo] + ", " + rec_obj.getMemo();
				}
				//次のレコード
				c3.moveToNext();
			}
			} finally {
			//クローズ
			c3.close();
			}
			EventRecord event_rec = new EventRecord();
			ArrayList<EventRecord> arrEvent = new ArrayList<EventRecord>();
			//クリア
			arrEvent.clear();
			//読み込み
			event_rec.loadListByDateRangeOrdered(arrEvent, getStartDate(), getEndDate(), false);
			for (i = 0; i < arrEvent.size(); i++) {
				//該当の日付の場所
				int recNo = (int) dayIndex(arrEvent.get(i).getYear9(), arrEvent.get(i).getMonth9(), arrEvent.get(i).getDay()) - 1;
				if (nTable[recNo].length() == 0) {
					nTable[recNo] = nTable[recNo] + arrEvent.get(i).getDisplayText();
				} else {
					nTable[recNo] = nTable[recNo] + ", " + arrEvent.get(i).getDisplayText();
				}
			}
			//お薬の測定時間
			MedicineCheckDosing mc_obj = new MedicineCheckDosing();
			ArrayList<MedicineCheckDosing> arr = new ArrayList<MedicineCheckDosing>();
			//クリア
			arr.clear();
			//読み込み
			if (mc_obj.loadByDateRange(getStartDate(), getEndDate(), arr, true)) {
				for (i = 0; i < arr.size(); i++) {
					//該当の日付の場所
					int recNo = (int) dayIndex(arr.get(i).getYear(), arr.get(i).getMonth(), arr.get(i).getDay()) - 1;
					if (nTable[recNo].length() == 0) {
						nTable[recNo] = nTable[recNo] + arr.get(i).getDoseTimeLabel(context);
					} else {
						nTable[recNo] = nTable[recNo] + ", " + arr.get(i).getDoseTimeLabel(context);
					}
				}
			}
			float strLen = 0;
			float x2;
			for (i = 0; i < nTable.length; i++) {
				x2 = textColumnX;
				strText = nTable[i];
				strLen = dataTextPaint.measureText(strText);
				// For text wider than len, breakText returns how many characters fit. That prefix
				// goes on row 1, and the rest is fitted again for row 2. Anything beyond the
				// second fit is not drawn.
				if (strLen > len) {
					// text wider than the column is split over two lines
					int nSize = dataTextPaint.breakText(strText, true, len, null);
					int recNo = i + 1;
					int rowNo = 1;
					float pointY = rowTextY((cellSize * recNo) + top, cellSize, fm, 2, rowNo);
					c.drawText(strText.substring(0, nSize), x2, pointY, dataTextPaint);
					//次の行
					strText = strText.substring(nSize);
					//2行目
					recNo = i + 1;
					rowNo = 2;
					nSize = dataTextPaint.breakText(strText, true, len, null);
					pointY = rowTextY((cellSize * recNo) + top, cellSize, fm, 2, rowNo);
					c.drawText(strText.substring(0, nSize), x2, pointY, dataTextPaint);
				} else {
					int recNo = i + 1;
					// Text that fits is centered vertically in its row by centerTextY.
					float pointY = centerTextY((cellSize * recNo) + top, cellSize, fm);
					c.drawText(strText, x2, pointY, dataTextPaint);
				}
			}
		} catch (Exception e) {
			showMessage(e.getMessage());
		}
	}

	/*
	 * ヘッダー部Bitmap描画
	 */
	private void drawHeader() {
		// Draws the static frame under all data layers. This covers the date range and today's
		// date at the top, a legend of icon-and-label entries at 93% of the height, the footer
		// note, the outer border, hour lines with labels, row lines and the day labels.
		try {
			Canvas c = new Canvas(getBitmap());
			String headerStr = "";
			//
			headerStr = AppState.formatDateLocalized(startYear, startMonth, startDay, false) + " - " + AppState.formatDateLocalized(endYear, endMonth, endDay, false);
			c.drawText(headerStr, headerRightX - valueTextPaint.measureText(headerStr), headerTopY, valueTextPaint);
			Calendar c1 = Calendar.getInstance();
			int year = c1.get(Calendar.YEAR);
			int month = c1.get(Calendar.MONTH) + 1;
			int day = c1.get(Calendar.DATE);
			// Today's date comes from the device clock at draw time and is right-aligned just
			// above the grid at 9% of the height.
			headerStr = context.getResources().getString(StringIds.common_today_date) + AppState.formatDateLocalized(year, month, day, false);
			c.drawText(headerStr, rightEdgeX - titleTextPaint.measureText(headerStr), dateY, titleTextPaint);
			//
			String msgStr = "";
			float labelY = headerY;
			float labelX = leftMargin + (legendGap * 0);
			Bitmap bitmapIcon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_legend_memo_help);
			Rect settingRectIn = new Rect(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
			RectF settingRectOut = new RectF(labelX, labelY, 0.64f * cellSize + labelX, 0.64f * cellSize + labelY);
			c.drawBitmap(bitmapIcon, settingRectIn, settingRectOut, null);
			//
			msgStr = context.getResources().getString(StringIds.event_memo_help);
			// The label starts 0.74 cellSize right of the entry's start. It is centered on the
			// 0.64 cellSize icon by shifting the baseline by half of ascent plus descent.
			float e1 = labelTextPaint.measureText(msgStr);
			//テキスト表示
			c.drawText(msgStr, labelX + cellSize * 0.74f, labelY + cellSize * 0.64f / 2.0f
					- (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2, labelTextPaint);
			bitmapIcon.recycle();
			// Each entry advances x by its icon slot, its text width and a 30 px gap. For example,
			// with cellSize 33 and text 100 px wide it advances 24.42 + 100 + 30 = 154.42.
			labelX = labelX + (cellSize * 0.74f + e1 + 30);
			//
			msgStr = context.getResources().getString(StringIds.event_exercise);
			e1 = labelTextPaint.measureText(msgStr);
			// wrap to the second legend row when the entry does not fit
			if (cellSize * 0.74f + e1 + 30 + labelX > bitmapWidth - leftMargin) {
				// There is only one extra row. Any later entry that overflows resets x to the left
				// margin on that same second row, at headerY + 0.74 cellSize + 5.
				labelY = headerY + 0.74f * cellSize + 5;
				labelX = leftMargin;
			}
			bitmapIcon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_flag_middle);
			settingRectIn = new Rect(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
			settingRectOut = new RectF(labelX, labelY, 0.64f * cellSize + labelX, 0.64f * cellSize + labelY);
			c.drawBitmap(bitmapIcon, settingRectIn, settingRectOut, null);
			//表示
			c.drawText(msgStr, labelX + cellSize * 0.74f, labelY + cellSize * 0.64f / 2.0f - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2, labelTextPaint);
			bitmapIcon.recycle();
			labelX = labelX + (cellSize * 0.74f + e1 + 30);
			//
			msgStr = context.getResources().getString(StringIds.event_obstract);
			e1 = labelTextPaint.measureText(msgStr);
			if (cellSize * 0.74f + e1 + 30 + labelX > bitmapWidth - leftMargin) {
				labelY = headerY + 0.74f * cellSize + 5;
				labelX = leftMargin;
			}
			bitmapIcon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_flag_start);
			settingRectIn = new Rect(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
			settingRectOut = new RectF(labelX, labelY, 0.64f * cellSize + labelX, 0.64f * cellSize + labelY);
			c.drawBitmap(bitmapIcon, settingRectIn, settingRectOut, null);
			//表示
			c.drawText(msgStr, labelX + cellSize * 0.74f, labelY + cellSize * 0.64f / 2.0f - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2, labelTextPaint);
			bitmapIcon.recycle();
			labelX = labelX + (cellSize * 0.74f + e1 + 30);
			//
			msgStr = context.getResources().getString(StringIds.event_sick);
			e1 = labelTextPaint.measureText(msgStr);
			if (cellSize * 0.74f + e1 + 30 + labelX > bitmapWidth - leftMargin) {
				labelY = headerY + 0.74f * cellSize + 5;
				labelX = leftMargin;
			}
			bitmapIcon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_legend_sick);
			settingRectIn = new Rect(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
			settingRectOut = new RectF(labelX, labelY, 0.64f * cellSize + labelX, 0.64f * cellSize + labelY);
			c.drawBitmap(bitmapIcon, settingRectIn, settingRectOut, null);
			//表示
			c.drawText(msgStr, labelX + cellSize * 0.74f, labelY + cellSize * 0.64f / 2.0f - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2, labelTextPaint);
			bitmapIcon.recycle();
			labelX = labelX + (cellSize * 0.74f + e1 + 30);
			//
			msgStr = context.getResources().getString(StringIds.event_journey);
			e1 = labelTextPaint.measureText(msgStr);
			if (cellSize * 0.74f + e1 + 30 + labelX > bitmapWidth - leftMargin) {
				labelY = headerY + 0.74f * cellSize + 5;
				labelX = leftMargin;
			}
			bitmapIcon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_legend_journey);
			settingRectIn = new Rect(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
			settingRectOut = new RectF(labelX, labelY, 0.64f * cellSize + labelX, 0.64f * cellSize + labelY);
			c.drawBitmap(bitmapIcon, settingRectIn, settingRectOut, null);
			//表示
			c.drawText(msgStr, labelX + cellSize * 0.74f, labelY + cellSize * 0.64f / 2.0f - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2, labelTextPaint);
			bitmapIcon.recycle();
			labelX = labelX + (cellSize * 0.74f + e1 + 30);
			//
			msgStr = context.getResources().getString(StringIds.event_meal_after);
			e1 = labelTextPaint.measureText(msgStr);
			if (cellSize * 0.74f + e1 + 30 + labelX > bitmapWidth - leftMargin) {
				labelY = headerY + 0.74f * cellSize + 5;
				labelX = leftMargin;
			}
			bitmapIcon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_legend_meal_after);
			settingRectIn = new Rect(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
			settingRectOut = new RectF(labelX, labelY, 0.64f * cellSize + labelX, 0.64f * cellSize + labelY);
			c.drawBitmap(bitmapIcon, settingRectIn, settingRectOut, null);
			//表示
			c.drawText(msgStr, labelX + cellSize * 0.74f, labelY + cellSize * 0.64f / 2.0f - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2, labelTextPaint);
			bitmapIcon.recycle();
			labelX = labelX + (cellSize * 0.74f + e1 + 30);
			//
			msgStr = context.getResources().getString(StringIds.event_meal_before);
			e1 = labelTextPaint.measureText(msgStr);
			if (cellSize * 0.74f + e1 + 30 + labelX > bitmapWidth - leftMargin) {
				labelY = headerY + 0.74f * cellSize + 5;
				labelX = leftMargin;
			}
			bitmapIcon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_legend_meal_before);
			settingRectIn = new Rect(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
			settingRectOut = new RectF(labelX, labelY, 0.64f * cellSize + labelX, 0.64f * cellSize + labelY);
			c.drawBitmap(bitmapIcon, settingRectIn, settingRectOut, null);
			//表示
			c.drawText(msgStr, labelX + cellSize * 0.74f, labelY + cellSize * 0.64f / 2.0f - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2, labelTextPaint);
			labelX = labelX + (cellSize * 0.74f + e1 + 30);
			//
			msgStr = context.getResources().getString(StringIds.event_x_bd);
			e1 = labelTextPaint.measureText(msgStr);
			if (cellSize * 0.74f + e1 + 30 + labelX > bitmapWidth - leftMargin) {
				labelY = headerY + 0.74f * cellSize + 5;
				labelX = leftMargin;
			}
			bitmapIcon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_legend_x_bd);
			settingRectIn = new Rect(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
			settingRectOut = new RectF(labelX, labelY, 0.64f * cellSize + labelX, 0.64f * cellSize + labelY);
			c.drawBitmap(bitmapIcon, settingRectIn, settingRectOut, null);
			//表示
			c.drawText(msgStr, labelX + cellSize * 0.74f, labelY + cellSize * 0.64f / 2.0f - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2, labelTextPaint);
			bitmapIcon.recycle();
			labelX = labelX + (cellSize * 0.74f + e1 + 30);
			//
			msgStr = context.getResources().getString(StringIds.legend_label_9);
			e1 = labelTextPaint.measureText(msgStr);
			if (cellSize * 0.74f + e1 + 30 + labelX > bitmapWidth - leftMargin) {
				labelY = headerY + 0.74f * cellSize + 5;
				labelX = leftMargin;
			}
			bitmapIcon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_legend_9);
			settingRectIn = new Rect(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
			settingRectOut = new RectF(labelX, labelY, 0.64f * cellSize + labelX, 0.64f * cellSize + labelY);
			c.drawBitmap(bitmapIcon, settingRectIn, settingRectOut, null);
			//表示
			c.drawText(msgStr, labelX + cellSize * 0.74f, labelY + cellSize * 0.64f / 2.0f - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2, labelTextPaint);
			bitmapIcon.recycle();
			labelX = labelX + (cellSize * 0.74f + e1 + 30);
			//
			msgStr = context.getResources().getString(StringIds.legend_label_10);
			e1 = labelTextPaint.measureText(msgStr);
			if (cellSize * 0.74f + e1 + 30 + labelX > bitmapWidth - leftMargin) {
				labelY = headerY + 0.74f * cellSize + 5;
				labelX = leftMargin;
			}
			bitmapIcon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_legend_10);
			settingRectIn = new Rect(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
			settingRectOut = new RectF(labelX, labelY, 0.64f * cellSize + labelX, 0.64f * cellSize + labelY);
			c.drawBitmap(bitmapIcon, settingRectIn, settingRectOut, null);
			//表示
			c.drawText(msgStr, labelX + cellSize * 0.74f, labelY + cellSize * 0.64f / 2.0f - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2, labelTextPaint);
			labelX = labelX + (cellSize * 0.74f + e1 + 30);
			//
			msgStr = context.getResources().getString(StringIds.legend_label_11);
			e1 = labelTextPaint.measureText(msgStr);
			if (cellSize * 0.74f + e1 + 30 + labelX > bitmapWidth - leftMargin) {
				labelY = headerY + 0.74f * cellSize + 5;
				labelX = leftMargin;
			}
			bitmapIcon = BitmapFactory.decodeResource(context.getResources(), DrawableIds.icon_legend_11);
			settingRectIn = new Rect(0, 0, bitmapIcon.getWidth(), bitmapIcon.getHeight());
			settingRectOut = new RectF(labelX, labelY, 0.64f * cellSize + labelX, 0.64f * cellSize + labelY);
			c.drawBitmap(bitmapIcon, settingRectIn, settingRectOut, null);
			//表示
			c.drawText(msgStr, labelX + cellSize * 0.74f, labelY + cellSize * 0.64f / 2.0f - (labelTextPaint.getFontMetrics().ascent + labelTextPaint.getFontMetrics().descent) / 2, labelTextPaint);
			bitmapIcon.recycle();
			//
			msgStr = context.getResources().getString(StringIds.chart_footer_note);
			c.drawText(msgStr, titleRightX - smallTextPaint.measureText(msgStr), titleY, smallTextPaint);
			//グラフ外枠
			RectF b1 = new RectF(left, top, right, bottom);
			c.drawRoundRect(b1, 0, 0, blackLinePaint);
			c.drawLine(columnStartX, top, columnStartX, bottom, blackLinePaint);
			//時間線
			float labelX_sub = 0.0f;
			// i runs from 0 to 24 inclusive, giving 25 lines. Every third hour (0, 3, ..., 24)
			// gets a solid line with its number centered above the top edge; the rest are dashed.
			for (int i = 0; i <= hourNum; i++) {
				if (i % 3 == 0) {
					c.drawLine(columnStartX + (columnWidth * i), top, columnStartX + (columnWidth * i), bottom, blackLinePaint);
					//時刻
					labelX_sub = toX(i, 0);
					labelX = labelX_sub - hourLabelPaint.measureText(String.valueOf(i)) / 2.0f;
					c.drawText(String.valueOf(i), labelX, top - (bitmapHeight * 0.01f), hourLabelPaint);
				} else {
					Point point1 = new Point();
					point1.set((int) (columnStartX + (columnWidth * i)), (int) top);
					Point point2 = new Point();
					point2.set((int) (columnStartX + (columnWidth * i)), (int) bottom);
					dashEffect.drawDashedLine(c, gridPaint, point1, point2);
				}
			}

			//行
			for (int i = 1; i < dayNum; i++) {
				c.drawLine(left, top + (cellSize * i), right, top + (cellSize * i), blackLinePaint);
			}
			//日付
			Paint.FontMetrics fm = dayLabelPaint.getFontMetrics();
			Calendar cl = Calendar.getInstance();
			cl.set(startYear, startMonth - 1, startDay);
			//
			int y = 0;
			int m = 0;
			int d = 0;
			int wday = 0;
			int tRec = 0;
			float pointY_f = 0;
			float pointX_f = 0;
			// Day labels are written one per day of the range, vertically centered in their rows.
			tRec = (int) getDayCount();

			for (int i = 1; i <= tRec; i++) {
				if (i != 1) {
					cl.add(Calendar.DATE, 1); //1日プラスする
				}
				y = cl.get(Calendar.YEAR);
				m = cl.get(Calendar.MONTH) + 1;
				d = cl.get(Calendar.DATE);
				//
				pointY_f = centerTextY((cellSize * i) + top, cellSize, fm);
				String k = "";
				wday = AppState.getWeekdayNumber(y, m, d);
				// In the Japanese locale the label reads "d (weekday) " right-aligned to
				// timeLabelX. Otherwise it reads "d weekday" left-aligned at the grid's left edge.
				if (AppState.isJapaneseLocale()) {
					k = String.valueOf(d) + " (" + AppState.getWeekdayName(y, m, d) + ") ";
					pointX_f = timeLabelX - dayLabelPaint.measureText(k);
				} else {
					k = String.valueOf(d) + " " + AppState.getWeekdayName(y, m, d);
					pointX_f = left;
				}
				// Saturday labels are blue, Sunday red and all others black.
				if (wday == Calendar.SATURDAY) {
					dayLabelPaint.setColor(Color.BLUE);
					c.drawText(k, pointX_f, pointY_f, dayLabelPaint);
				} else if (wday == Calendar.SUNDAY) {
					dayLabelPaint.setColor(Color.RED);
					c.drawText(k, pointX_f, pointY_f, dayLabelPaint);
				} else {
					dayLabelPaint.setColor(Color.BLACK);
					c.drawText(k, pointX_f, pointY_f, dayLabelPaint);
				}
			}
			// dayLabelPaint is a shared field, so it is set back to black after the loop ends on a
			// colored day.
			dayLabelPaint.setColor(Color.BLACK);
		} catch (Exception e) {
		}
	}

	/**
	 * Packs the end date as year * 10000 + month * 100 + day. For example, month 3 day 5 of year Y
	 * gives Y * 10000 + 305, which the record loaders and the memo query compare against.
	 */
	private int getEndDate() {
		return endYear * 10000 + endMonth * 100 + endDay;
	}

	private int getStartDate() {
		return startYear * 10000 + startMonth * 100 + startDay;
	}

	/**
	 * Recomputes every layout field from the current bitmapWidth and bitmapHeight. The grid takes
	 * 5% to 95% of the width and 10% to 92.5% of the height, and the inner columns are fractions
	 * of gridWidth.
	 */
	private void updateLayout() {
		try {
			top = 0.1f * bitmapHeight;
			bottom = 0.925f * bitmapHeight;
			left = 0.05f * bitmapWidth;
			right = 0.95f * bitmapWidth;
			gridWidth = right - left;
			gridHeight = bottom - top;
			cellSize = gridHeight / dayNum;
			halfCell = cellSize / 2.0f;
			timeLabelX = gridWidth * 0.09f + left;
			columnStartX = gridWidth * 0.13f + left;
			columnEndX = gridWidth * 0.75f + left;
			columnWidth = (columnEndX - columnStartX) / hourNum;
			textColumnX = gridWidth * 0.76f + left;
			textColumnEnd = gridWidth * 0.99f + left;
			leftMargin = left;
			headerY = bitmapHeight * 0.93f;
			legendGap = gridWidth * 0.1f;
			headerRightX = right;
			headerTopY = bitmapHeight * 0.03f;
			titleRightX = right;
			titleY = bitmapHeight * 0.96f;
			rightEdgeX = right;
			dateY = bitmapHeight * 0.09f;
		} catch (Exception e) {
		}
	}

	/**
	 * Maps a time linearly onto the hour columns. With columnStartX 167 and columnWidth 23.25,
	 * 6:30 gives 167 + 139.5 + 11.625 = 318.125. Hours of 24 or more land past the 24:00 line.
	 */
	private float toX(int hour, int minute) {
		return columnStartX + hour * columnWidth + minute * (columnWidth / 60.0f);
	}

	/**
	 * The six date setters only store values. They must all be called before drawAll, because
	 * every layer reads the date fields while drawing.
	 */
	public void setEndMonth(int monthValue) {
		this.endMonth = monthValue;
	}

	public void setStartMonth(int monthValue) {
		this.startMonth = monthValue;
	}

	public void setEndYear(int yearValue) {
		this.endYear = yearValue;
	}

	public void setStartYear(int yearValue) {
		this.startYear = yearValue;
	}

	/**
	 * Allocates the base bitmap, recomputes the layout for it and creates the paints this class
	 * uses. Every draw method depends on these, so drawAll calls this first.
	 */
	@Override
	protected void allocateBitmap() {
		try {
			super.allocateBitmap();
			// updateLayout runs after the base allocation so the layout matches the bitmap size in
			// effect after that call.
			updateLayout();
			valueTextPaint.setTextSize(12 * scale);
			//グリッド
			dashEffect = new DashedLine(new float[] { 2, 2 });
			//
			dayLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			dayLabelPaint.setColor(Color.BLACK);
			dayLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
			dayLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			dayLabelPaint.setAntiAlias(true);
			dayLabelPaint.setTextSize(12 * scale);
			//
			smallLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			smallLabelPaint.setColor(Color.BLACK);
			smallLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
			smallLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			smallLabelPaint.setAntiAlias(true);
			smallLabelPaint.setTextSize(7 * scale);
			//
			gridPaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
			gridPaint3.setColor(context.getResources().getColor(ColorIds.firstClass));
			gridPaint3.setStyle(Paint.Style.FILL_AND_STROKE);
			gridPaint3.setStrokeWidth(1.0f);
			//
			axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			axisPaint.setColor(context.getResources().getColor(ColorIds.axis));
			axisPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			axisPaint.setStrokeWidth(1.0f);

			borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			borderPaint.setColor(Color.BLACK);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(2.0f);
			//24時間
			hourLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			hourLabelPaint.setColor(Color.BLACK);
			hourLabelPaint.setTypeface(Typeface.DEFAULT_BOLD);
			hourLabelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			hourLabelPaint.setAntiAlias(true);
			hourLabelPaint.setTextSize(12 * scale);

			dataTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			dataTextPaint.setColor(Color.BLACK);
			dataTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
			dataTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			dataTextPaint.setAntiAlias(true);
			dataTextPaint.setTextSize(6 * scale);
		} catch (Exception e) {
			// Index 3 of the current stack trace names a caller frame. It is appended to the toast
			// so the message shows where allocation was triggered.
			String methodName_err = Thread.currentThread().getStackTrace()[3].getMethodName();
			Toast.makeText(context, e.getMessage() + "[" + methodName_err + "]", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Redraws the whole chart. Later layers paint over earlier ones, so the frame from drawHeader
	 * comes first and the text column last. Each step catches its own exceptions, so a failing
	 * layer still lets the later layers draw.
	 */
	public void drawAll(boolean readEvent) {
		try {
			allocateBitmap();
			drawHeader();
			drawTickMarks(); //食事タイムの三角
			drawEventIcons();
			drawAlertIcons();
			drawFlagIcons();
			drawNoteLabels(); //BGLラベル
			drawDailyBars(); //アクティブタイムとボーラス
			drawPointMarkers(); //ポイントマーカー
			drawTable(readEvent); //テーブル
		} catch (Exception e) {
		}
	}

	/**
	 * Counts both ends of the range: when the helper reports 34 days between start and end, 35 day
	 * rows are drawn by the day loops.
	 */
	public long getDayCount() {
		return AppState.daysBetweenDateStrings("yyyymmdd", String.valueOf(getStartDate()), String.valueOf(getEndDate())) + 1L;
	}

	/**
	 * Returns a 1-based row number for a date relative to the start date, using the same helper as
	 * getDayCount. Callers placing graphics use it directly, and drawTable subtracts 1 to index
	 * nTable.
	 */
	public long dayIndex(int yYYY, int mM, int dd) {
		return AppState.daysBetweenDateStrings("yyyymmdd", String.valueOf(getStartDate()), String.valueOf((yYYY * 10000) + (mM * 100) + dd)) + 1L;
	}

	public void setEndDay(int dayValue) {
		this.endDay = dayValue;
	}

	public void setStartDay(int dayValue) {
		this.startDay = dayValue;
	}
}
