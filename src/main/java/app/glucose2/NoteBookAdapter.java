/*
 * Draws one chart row per GraphData item in a list and caches each row's bitmap in the item behind
 * a SoftReference. getView re-renders a row only when that cache is empty or has been cleared by
 * the garbage collector. Each render rebuilds the paints and the scaled images. It draws an hour
 * grid for the day, then the records loaded for that date in the item's mode. For blood glucose
 * and insulin rows it also saves each bubble's rectangle in graphData.points, with indices in
 * graphData.labels. The touch listener hit-tests those rectangles and opens a detail screen for
 * the tapped day.
 */
package app.glucose2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db.InsulinRecord;
import app.db.InsulinRecord2;
import app.db.MealRecord;
import app.db.SmbgRecord;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.ImageSettings;

public class NoteBookAdapter extends ArrayAdapter<GraphData>{
	private Context context;
	private WindowManager windowManager;
	private Display display;
	private DisplayMetrics metrics;
	private LayoutInflater inflater;
	/**
	 * Static, so every adapter instance shares one preferences handle, and each constructor call
	 * reassigns it.
	 */
	private static SharedPreferences prefs;
	/**
	 * RGB_565 uses two bytes per pixel and has no alpha channel, so each row bitmap is opaque and
	 * is first filled with white.
	 */
	private final Bitmap.Config pixelConfig = Bitmap.Config.RGB_565;
	private Paint topLinePaint;
	private Paint threeHourPaint;
	private Paint sixHourPaint;
	private Paint gridPaint;
	private Paint valuePaint;
	private Paint valueBluePaint;
	private Paint valueRedPaint;
	private Paint notePaint;
	private Paint noteBluePaint;
	private Paint noteRedPaint;
	private Paint labelPaint;
	private Paint smallLabelPaint;
	private Paint insulinTextPaint;
	/**
	 * Sizes in dp. initResources multiplies them by the display density to get the pixel values in
	 * chartHeight, bubbleSize and markerSize.
	 */
	private final int baseHeightDp = 27;
	private final int baseBubbleDp = 26;
	private final int baseMarkerDp = 22;
	/**
	 * The starting pixel values are only placeholders; initResources overwrites all three before
	 * any drawing uses them.
	 */
	private int chartHeight = 72;
	private int bubbleSize = 65;
	private int markerSize = 60;
	/**
	 * Set at the start of each render from the orientation and the image sizes. timeToX reads
	 * them, so it gives correct positions only after that setup has run for the current row.
	 */
	private float plotLeft;
	private float plotRight;
	private float plotWidth;
	private Bitmap[] rawBubbleBitmaps;
	private Bitmap[] rawMarkerBitmaps;
	/**
	 * Index 0 holds the bubble decoded from bubblePreMeal and index 1 the one from bubblePostMeal,
	 * both scaled to bubbleSize pixels high.
	 */
	private Bitmap[] bubbleBitmaps;
	private Bitmap[] markerBitmaps;
	/**
	 * Scratch value that picks a bubble image for the glucose point being drawn.
	 */
	private int bubbleIndex;
	/**
	 * Reassigned on every getView call for whichever row is being bound, so these hold only the
	 * most recent row's views.
	 */
	private LinearLayout headerLayout;
	private TextView titleView;
	private ImageView chartView;
	/**
	 * Makes sure the render-failure dialog is shown at most once over the adapter's lifetime.
	 */
	private boolean warned;
	/**
	 * Passes 0 as the layout resource because getView inflates its own row layout and never uses
	 * ArrayAdapter's default view.
	 */
	public NoteBookAdapter(Context context, List<GraphData> items, WindowManager windowManager){
		super(context, 0, items);
		this.context = context;
		this.windowManager = windowManager;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		warned = false;
	}

	/**
	 * Treats a tap as a press and release that both land inside the same saved rectangle of
	 * graphData.points. Each listener instance is bound to one list position.
	 */
	private class ItemTouchListener implements View.OnTouchListener{
		private int position;
		/**
		 * True only between an ACTION_DOWN inside a saved rectangle and the following ACTION_UP or
		 * ACTION_CANCEL.
		 */
		private boolean pressed;
		public ItemTouchListener(ImageView canvas, int position){
			this.position = position;
			pressed = false;
		}
		
		@Override
		public boolean onTouch(View view, MotionEvent event){
			int mask = event.getAction();
			// Masking removes the pointer-index bits, so events from a second finger still compare
			// equal to the base action codes.
			int actionCode = mask & MotionEvent.ACTION_MASK;
			switch (actionCode){
				case MotionEvent.ACTION_DOWN: {
					GraphData data = getItem(position);
					// Walks the labels from last to first. Points are drawn in ascending order, so
					// where bubbles overlap the one drawn on top is tested first.
					for (int i = data.labels.size() - 1; i >= 0; --i){
						if (event.getX() >= data.points.get(data.labels.get(i)).left 
						 && event.getX() <= data.points.get(data.labels.get(i)).right
						 && event.getY() >= data.points.get(data.labels.get(i)).top
						 && event.getY() <= data.points.get(data.labels.get(i)).bottom){
							pressed = true;
							return true;
						}
					}
					// Returns true even on a miss so the view keeps receiving this gesture's later
					// events.
					return true;
				}
				case MotionEvent.ACTION_MOVE: {
					break;
				}
				case MotionEvent.ACTION_UP: {
					// An ACTION_UP with no prior press inside a rectangle does nothing. A press
					// followed by a release outside every rectangle clears the flag without
					// opening anything.
					if (pressed){
						pressed = false;
						GraphData data = getItem(position);
						for (int i = data.labels.size() - 1; i >= 0; --i){
							if (event.getX() >= data.points.get(data.labels.get(i)).left 
							 && event.getX() <= data.points.get(data.labels.get(i)).right
							 && event.getY() >= data.points.get(data.labels.get(i)).top
							 && event.getY() <= data.points.get(data.labels.get(i)).bottom){
								// The item's getWidth, getHeight and getPadding values go into the
								// MeasYear, MeasMonth and MeasDay extras. These are the same
								// values renderNoteBitmap receives as year, month and day.
								// FLAG_ACTIVITY_NEW_TASK lets the stored Context start the
								// activity even when it is not an Activity.
								if (data.getSelectedIndex() == ImageSettings.MODE_SMBG){
									Intent intent = new Intent(Intent.ACTION_MAIN);
									intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.GluDisp2");
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("MeasYear", data.getWidth());
									intent.putExtra("MeasMonth", data.getHeight());
									intent.putExtra("MeasDay", data.getPadding());
									context.startActivity(intent);
								}
								// Insulin rows open a different screen with the same three date
								// extras. Meal rows save no rectangles, so no branch here ever
								// fires for them.
								if (data.getSelectedIndex() == ImageSettings.MODE_INSULIN){
									Intent intent = new Intent(Intent.ACTION_MAIN);
									intent.setClassName(AppConstants.packageName, "jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook.InsulinDisp");
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("MeasYear", data.getWidth());
									intent.putExtra("MeasMonth", data.getHeight());
									intent.putExtra("MeasDay", data.getPadding());
									context.startActivity(intent);
								}
								return true;
							}
						}
						return true;
					}
					break;
				}
				// A cancelled gesture only clears the press, so the next ACTION_UP cannot launch a
				// screen.
				case MotionEvent.ACTION_CANCEL:{
					if (pressed){
						pressed = false;
					}
					break;
				}
			}
			return true;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		GraphData graphData = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(LayoutIds.noteBookRow, null);
		}
		headerLayout = (LinearLayout)convertView.findViewById(ViewIds.noteBookHeader);
		titleView = (TextView)convertView.findViewById(ViewIds.noteBookTitle);
		// getAnimated decides whether the row shows its header with getLabel as the title.
		// Otherwise the header is GONE and takes no space.
		if (graphData.getAnimated()){
			headerLayout.setVisibility(View.VISIBLE);
			titleView.setText(graphData.getLabel());
		}
		else{
			headerLayout.setVisibility(View.GONE);
		}
		chartView = (ImageView)convertView.findViewById(ViewIds.noteBookChart);
		// A new listener is attached on each bind because the position it captures changes when
		// the view is recycled.
		chartView.setOnTouchListener(new ItemTouchListener(chartView, position));
		// Renders only when no cache exists or the SoftReference has been cleared. A row whose
		// bitmap is still held is shown without redrawing.
		if (graphData.cachedBitmap == null || graphData.cachedBitmap.get() == null){
			if ((graphData.cachedBitmap != null) && (graphData.cachedBitmap.get() != null)){
				graphData.cachedBitmap.get().recycle();
				graphData.cachedBitmap = null;
				System.gc();
			}
			// The item's getWidth, getHeight and getPadding values fill the year, month and day
			// parameters. getSelectedIndex supplies the mode and getScrollOffset the index.
			graphData.cachedBitmap = renderSoftBitmap(graphData.getWidth(), graphData.getHeight(), graphData.getPadding(), graphData.getSelectedIndex(), graphData.getScrollOffset(), position);
			// A failed render still yields a SoftReference, one whose get() is null. The dialog
			// appears on the first such failure only, and the row is then shown with no image.
			if (graphData.cachedBitmap == null || graphData.cachedBitmap.get() == null){
				System.gc();
				if (warned == false){
					AppState.showInfoDialog(context);
				}
				warned = true;
			}
		}
		// Clearing the image first drops the view's reference to any earlier bitmap before the new
		// one is set.
		chartView.setImageBitmap(null);
		chartView.setImageBitmap(graphData.cachedBitmap.get());
		return convertView;
	}

	/**
	 * Maps a time of day to a pixel column, with plotWidth / 24 per hour and plotWidth / 1440 per
	 * minute. Example: plotLeft 100 and plotWidth 960 put 13:30 at 100 + 40 × 13 + 0.667 × 30 =
	 * 640. The result is not clamped, so an hour above 24 lands past plotRight.
	 */
	private float timeToX(int hour, int minute){
		float x = 0;
		try{
			x = plotLeft + (plotWidth / 24 * hour) + (plotWidth / 1440 * minute);
		}
		catch (Exception e){
			x = 0.0f;
		}
		return x;
	}

	/**
	 * Returns a finished row bitmap, or null for an unknown mode, any exception or an
	 * OutOfMemoryError. For glucose and insulin rows it also rebuilds the item's points and labels
	 * as a side effect.
	 */
	private Bitmap renderNoteBitmap(int year, int month, int day, int type, int index, int position){
		Canvas canvas = null;
		Bitmap bitmap = null;
		DashedLine dashedLine= null;
		try{
			// Must come first, because the metrics, paints, pixel sizes and scaled images all used
			// below are created here.
			initResources();
			dashedLine= new DashedLine(new float[]{2.0f, 2.0f});
			GraphData graphData = new GraphData();
			graphData = getItem(position);
			int width = metrics.widthPixels;
			int height;
			// The glucose row grows by one bubble height when the PrefGluFukidashi preference is
			// stored as true. chartHeight × 2 − (chartHeight − bubbleSize) reduces to chartHeight
			// + bubbleSize. At density 2 that is 54 + 52 = 106 pixels, so a second band of bubbles
			// fits.
			if ((type == ImageSettings.MODE_SMBG) && prefs.contains("PrefGluFukidashi") && prefs.getBoolean("PrefGluFukidashi", true)){
				height = chartHeight * 2 - (chartHeight - bubbleSize);
			}
			else{
				height = chartHeight;
			}
			bitmap = Bitmap.createBitmap(width, height, pixelConfig);
			canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			// In landscape the margins are fractions of the width. For example, 1920 pixels gives
			// plotLeft 153.6, or 192 for insulin rows, and plotRight 1824. The wider insulin
			// margin leaves room for the marker and index number.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				if (type == ImageSettings.MODE_INSULIN){
					plotLeft = (float)width * 0.1f;
				}
				else{
					plotLeft = (float)width * 0.08f;
				}
				plotRight = (float)width * 0.95f;
				plotWidth = plotRight - plotLeft;
			}
			else{
				// In portrait the left margin is 1.5 or 1.9 marker widths, truncated to whole
				// pixels. The right margin of 0.7 bubble widths lets a bubble that starts near
				// midnight still show most of its image.
				if (type == ImageSettings.MODE_INSULIN){
					plotLeft = (int)((float)markerBitmaps[0].getWidth() * 1.9);
				}
				else{
					plotLeft = (int)((float)markerBitmaps[0].getWidth() * 1.5);
				}
				plotRight = width - (int)((float)bubbleBitmaps[0].getWidth() * 0.7);
				plotWidth = plotRight - plotLeft;
			}
			// Text baseline 5 dp above the bottom of the base band. For example, at density 2 it
			// is 54 − 10 = 44.
			float y = (chartHeight - (metrics.density * 5.0f));
			Paint pinkPaint = new Paint();
			pinkPaint.setColor(Color.MAGENTA);
			pinkPaint.setAlpha(128);
			Paint skyPaint = new Paint();
			skyPaint.setColor(Color.CYAN);
			skyPaint.setAlpha(128);
			// Alpha 192 makes the bubble images partly transparent, so grid lines drawn earlier
			// show through.
			Paint insulinRectPaint = new Paint();
			insulinRectPaint.setAlpha(192);
			int color;
			// Glucose and meal rows use the shared background color. Insulin rows take theirs from
			// the InsulinRecord2 whose id is the index argument.
			if (type == ImageSettings.MODE_SMBG){
				color = context.getResources().getColor(ColorIds.noteBookBackground);
			}
			else if (type == ImageSettings.MODE_MEAL){
				color = context.getResources().getColor(ColorIds.noteBookBackground);
			}
			else if (type == ImageSettings.MODE_INSULIN){
				InsulinRecord2 record2 = new InsulinRecord2();
				record2.setRecordId(index);
				record2.loadById();
				color = record2.getColor2();
			}
			else{
				// Any other mode aborts the render. getView then treats the null like a memory
				// failure and shows the warning dialog.
				return null;
			}
			canvas.drawColor(color);
			// Draws 25 vertical lines, at hours 0 through 24. Hours 0, 6, 12, 18 and 24 use
			// sixHourPaint, hours 3, 9, 15 and 21 use threeHourPaint, and every other hour gets a
			// 2-on, 2-off dashed line.
			for (int i = 0; i <= 24; ++i){
				float offset = (plotWidth / 24 * i);
				if (i % 6 == 0){
					canvas.drawLine(plotLeft + offset, 0.0f, plotLeft + offset, (float)height, sixHourPaint);
				}
				else if (i % 3 == 0){
					canvas.drawLine(plotLeft + offset, 0.0f, plotLeft + offset, (float)height, threeHourPaint);
				}
				else{
					Point pointA = new Point();
					pointA.set((int)(plotLeft + offset), 0);
					Point pointB = new Point();
					pointB.set((int)(plotLeft + offset), height);
					dashedLine.drawDashedLine(canvas, gridPaint, pointA, pointB);
				}
			}
			// The insulin marker is drawn so its right edge meets plotLeft, followed by the index
			// number just left of the plot.
			if (type == ImageSettings.MODE_INSULIN){
				Bitmap insulinBitmap = markerBitmaps[2];
				float insulinX = plotLeft - (float)markerBitmaps[2].getWidth();
				// Integer division runs before the cast. With chartHeight 54 and markerSize 44 the
				// top is 5, which centers the marker vertically.
				float insulinY = (float)((chartHeight - markerSize) / 2);
				try{
					canvas.drawBitmap(insulinBitmap, insulinX, insulinY, null);
				}
				catch (Exception e){
					return null;
				}
				catch (OutOfMemoryError oome){
					return null;
				}
				canvas.drawText(String.valueOf(index), plotLeft - (metrics.density * 8.0f), chartHeight - 5, insulinTextPaint);
			}
			if (type == ImageSettings.MODE_SMBG){
				int dayOfWeek = AppState.getWeekdayNumber(year, month, day);
				String dispDate = AppState.getWeekdayName(year, month, day);
				// A one-character weekday name is wrapped in parentheses. Longer names are drawn
				// unchanged.
				if (dispDate.length() == 1){
					dispDate = "(" + dispDate + ")";
				}
				String dispDay = String.format("%02d", day);
				// Saturday selects the blue paints, Sunday selects red, and any other day
				// black. The day number is centred in the gutter left of plotLeft.
				if (dayOfWeek == Calendar.SATURDAY){
					canvas.drawText(dispDay, (plotLeft - valueBluePaint.measureText(dispDay)) / 2, y, valueBluePaint);
				}
				else if (dayOfWeek == Calendar.SUNDAY){
					canvas.drawText(dispDay, (plotLeft - valueRedPaint.measureText(dispDay)) / 2, y, valueRedPaint);
				}
				else{
					canvas.drawText(dispDay, (plotLeft - valuePaint.measureText(dispDay)) / 2, y, valuePaint);
				}
				if (prefs.contains("PrefGluFukidashi") && prefs.getBoolean("PrefGluFukidashi", true)){
					if (dayOfWeek == Calendar.SATURDAY){
						canvas.drawText(dispDate, (plotLeft - noteBluePaint.measureText(dispDate)) / 2, (float)height * 0.80f, noteBluePaint);
					}
					else if (dayOfWeek == Calendar.SUNDAY){
						canvas.drawText(dispDate, (plotLeft - noteRedPaint.measureText(dispDate)) / 2, (float)height * 0.80f, noteRedPaint);
					}
					else{
						canvas.drawText(dispDate, (plotLeft - notePaint.measureText(dispDate)) / 2, (float)height * 0.80f, notePaint);
					}
				}
			}
			else if (type == ImageSettings.MODE_MEAL){
				int dayOfWeek = AppState.getWeekdayNumber(year, month, day);
				String dispDay = String.format("%02d", day);
				if (dayOfWeek == Calendar.SATURDAY){
					canvas.drawText(dispDay, (plotLeft - valueBluePaint.measureText(dispDay)) / 2, y, valueBluePaint);
				}
				else if (dayOfWeek == Calendar.SUNDAY){
					canvas.drawText(dispDay, (plotLeft - valueRedPaint.measureText(dispDay)) / 2, y, valueRedPaint);
				}
				else{
					canvas.drawText(dispDay, (plotLeft - valuePaint.measureText(dispDay)) / 2, y, valuePaint);
				}
			}
			else if (type == ImageSettings.MODE_INSULIN){
				int dayOfWeek = AppState.getWeekdayNumber(year, month, day);
				String dispDay = String.format("%02d", day);
				// In insulin rows the day number sits at a fixed 2.5 dp from the left edge, not
				// centered in the gutter, because the marker fills the gutter.
				if (dayOfWeek == Calendar.SATURDAY){
					canvas.drawText(dispDay, (metrics.density * 2.5f), y, valueBluePaint);
				}
				else if (dayOfWeek == Calendar.SUNDAY){
					canvas.drawText(dispDay, (metrics.density * 2.5f), y, valueRedPaint);
				}
				else{
					canvas.drawText(dispDay, (metrics.density * 2.5f), y, valuePaint);
				}
			}
			// Drawn after the grid and labels so a full-width rule at y = 0 always separates this
			// row from the one above.
			canvas.drawLine(0.0f, 0.0f, (float)width, 0.0f, topLinePaint);
			String info = "";
			// Glucose rows first shade each meal time. A translucent magenta triangle spans from
			// the meal time to two hours later, a quarter of chartHeight deep. A cyan one spans
			// from hour one to hour two, an eighth deep.
			if (type == ImageSettings.MODE_SMBG){
				MealRecord mealData = new MealRecord();
				mealData.setYear(year);
				mealData.setMonth(month);
				mealData.setDay(day);
				ArrayList<MealRecord> mealRecords = new ArrayList<MealRecord>();
				mealRecords.clear();
				mealData.loadDay(mealRecords);
				for (int col = 0; col < mealRecords.size(); ++col){
					float x = timeToX(mealRecords.get(col).getMeasHour(), mealRecords.get(col).getMeasMinute());
					float x2 = timeToX(mealRecords.get(col).getMeasHour() + 1, mealRecords.get(col).getMeasMinute());
					float x3 = timeToX(mealRecords.get(col).getMeasHour() + 2, mealRecords.get(col).getMeasMinute());
					drawTriangle(canvas, x, 0, x, (float)chartHeight / 4, x3, 0, pinkPaint);
					drawTriangle(canvas, x2, 0, x2, (float)chartHeight / 8, x3, 0, skyPaint);
				}
				mealRecords.clear();
				SmbgRecord smbgData = new SmbgRecord();
				smbgData.setYear(year);
				smbgData.setMonth(month);
				smbgData.setDay(day);
				ArrayList<SmbgRecord> smbgRecords = new ArrayList<SmbgRecord>();
				smbgData.loadRecordsOfDay(smbgRecords);
				// Points are rebuilt on every render. Labels are cleared and refilled with 0, 1, 2
				// and so on only when their count no longer matches the records. Each label must
				// be a valid index into points, since the touch listener reads
				// points.get(labels.get(i)).
				graphData.points.clear();
				if (graphData.labels.size() != smbgRecords.size()){
					graphData.labels.clear();
				}
				for (int col = 0; col < smbgRecords.size(); ++col){
					float x = timeToX(smbgRecords.get(col).getMeasHour(), smbgRecords.get(col).getMeasMinute());
					// A getShokugo value of 1 selects the second bubble image. With the preference
					// on, that bubble also drops to the lower band at top = bubbleSize.
					if (smbgRecords.get(col).getShokugo() == 1){
						bubbleIndex = 1;
					}
					else{
						bubbleIndex = 0;
					}
					PlotPoint point = new PlotPoint();
					point.left = x;
					if (prefs.contains("PrefGluFukidashi") && prefs.getBoolean("PrefGluFukidashi", true)){
						if (smbgRecords.get(col).getShokugo() == 1){
							point.top = (float)bubbleSize;
						}
						else{
							point.top = 0.0f;
						}
					}
					else{
						point.top = 0.0f;
					}
					point.right = point.left + (float)bubbleBitmaps[bubbleIndex].getWidth();
					point.bottom = point.top + (float)bubbleBitmaps[bubbleIndex].getHeight();
					point.paint = insulinRectPaint;
					// The PlotPoint radius field holds the label's x, which centers the text in
					// the bubble: x + (bubble width − text width) / 2. Text of five or more
					// characters is measured with the 10 dp paint, shorter text with the 17 dp
					// one.
					point.radius = x + (bubbleBitmaps[bubbleIndex].getWidth() - (String.valueOf(smbgRecords.get(col).getGlucoseDisplayText()).length() >= 5 ? smallLabelPaint : labelPaint).measureText(smbgRecords.get(col).getGlucoseDisplayText())) / 2; 
					// The strokeWidth field holds the label's baseline y. It is pushed down by
					// bubbleSize to follow a bubble in the lower band.
					if (prefs.contains("PrefGluFukidashi") && prefs.getBoolean("PrefGluFukidashi", true)){
						if (smbgRecords.get(col).getShokugo() == 1){
							point.strokeWidth = (float)bubbleSize + y;
						}
						else{
							point.strokeWidth = y;
						}
					}
					else{
						point.strokeWidth = y;
					}
					point.value = smbgRecords.get(col).getGlucoseDisplay();
					point.label = smbgRecords.get(col).getGlucoseDisplayText();
					point.style = smbgRecords.get(col).getShokugo();
					graphData.points.add(point);
					// Appends an index only while labels is being refilled. When the count already
					// matched, the existing indices are kept.
					if (graphData.labels.size() != smbgRecords.size()){
						graphData.labels.add(col);
					}
					canvas.drawBitmap(bubbleBitmaps[bubbleIndex], point.left , point.top, point.paint);
					if (String.valueOf(smbgRecords.get(col).getGlucoseDisplayText()).length() >= 5){
						// The label paints are shared with insulin rows, which may recolor them,
						// so black is set again before each glucose label.
						smallLabelPaint.setColor(Color.BLACK);
						canvas.drawText(smbgRecords.get(col).getGlucoseDisplayText(), point.radius, point.strokeWidth, smallLabelPaint);
					}
					else{
						labelPaint.setColor(Color.BLACK);
						canvas.drawText(smbgRecords.get(col).getGlucoseDisplayText(), point.radius, point.strokeWidth, labelPaint);
					}
				}
			}
			else if (type == ImageSettings.MODE_MEAL){
				MealRecord mealData = new MealRecord();
				mealData.setYear(year);
				mealData.setMonth(month);
				mealData.setDay(day);
				ArrayList<MealRecord> mealRecords = new ArrayList<MealRecord>();
				mealRecords.clear();
				mealData.loadDay(mealRecords);
				for (int col = 0; col < mealRecords.size(); ++col){
					float x = timeToX(mealRecords.get(col).getMeasHour(), mealRecords.get(col).getMeasMinute());
					// Meal bubbles are vertically centered in the band and show the carbohydrate
					// text. No PlotPoint is saved, so meal rows cannot be tapped.
					canvas.drawBitmap(bubbleBitmaps[0], x, (chartHeight - bubbleSize) / 2, insulinRectPaint);
					if (String.valueOf(mealRecords.get(col).getCarboText()).length() >= 5){
						info = mealRecords.get(col).getCarboText();
						canvas.drawText(info, x + (bubbleBitmaps[0].getWidth() - smallLabelPaint.measureText(mealRecords.get(col).getCarboText())) / 2, y, smallLabelPaint);
					}
					else{
						info = mealRecords.get(col).getCarboText();
						canvas.drawText(info, x + (bubbleBitmaps[0].getWidth() - labelPaint.measureText(mealRecords.get(col).getCarboText())) / 2, y, labelPaint);
					}
				}
			}
			else if (type == ImageSettings.MODE_INSULIN){
				InsulinRecord insulinData = new InsulinRecord();
				insulinData.setYear(year);
				insulinData.setMonth(month);
				insulinData.setDay(day);
				insulinData.setInsulinId(index);
				ArrayList<InsulinRecord> insulinRecords = new ArrayList<InsulinRecord>();
				insulinRecords.clear();
				insulinData.loadSameDay(insulinRecords);
				// Same points and labels bookkeeping as glucose rows, but every insulin bubble
				// uses image 0 at the top of the row.
				graphData.points.clear();
				if (graphData.labels.size() != insulinRecords.size()){
					graphData.labels.clear();
				}
				for (int col = 0; col < insulinRecords.size(); ++col){
					float x = timeToX(insulinRecords.get(col).getMeasHour(), insulinRecords.get(col).getMeasMinute());
					PlotPoint point = new PlotPoint();
					point.left = x;
					point.top = 0.0f;
					point.right = point.left + (float)bubbleBitmaps[0].getWidth();
					point.bottom = point.top + (float)bubbleBitmaps[0].getHeight();
					point.paint = insulinRectPaint;
					point.radius = (bubbleBitmaps[0].getWidth() - labelPaint.measureText(String.valueOf(insulinRecords.get(col).getInsulin()))) / 2 + x; 
					point.strokeWidth = y;
					point.value = insulinRecords.get(col).getInsulin();
					point.label = String.valueOf(insulinRecords.get(col).getInsulin());
					// A style of −1 sets insulin points apart from glucose points, whose style
					// holds the getShokugo value.
					point.style = -1;
					graphData.points.add(point);
					if (graphData.labels.size() != insulinRecords.size()){
						graphData.labels.add(col);
					}
					canvas.drawBitmap(bubbleBitmaps[0], point.left , point.top, insulinRectPaint);
					if (String.valueOf(insulinRecords.get(col).getInsulin()).length() >= 5){
						// A record flag of 1 switches the dose text to a resource color, otherwise
						// it is black. The color is set on the shared paint on every pass.
						if (insulinRecords.get(col).getNovopenKbn() == 1){
							smallLabelPaint.setColor(context.getResources().getColor(ColorIds.novopenText));
						}
						else{
							smallLabelPaint.setColor(Color.BLACK);
						}
						canvas.drawText(String.valueOf(insulinRecords.get(col).getInsulin()), x + (bubbleBitmaps[0].getWidth() - smallLabelPaint.measureText(String.valueOf(insulinRecords.get(col).getInsulin()))) / 2, y, smallLabelPaint);
					}
					else{
						if (insulinRecords.get(col).getNovopenKbn() == 1){
							labelPaint.setColor(context.getResources().getColor(ColorIds.novopenText));
						}
						else{
							labelPaint.setColor(Color.BLACK);
						}
						canvas.drawText(String.valueOf(insulinRecords.get(col).getInsulin()), x + (bubbleBitmaps[0].getWidth() - labelPaint.measureText(String.valueOf(insulinRecords.get(col).getInsulin()))) / 2, y, labelPaint);
					}
				}
			}
			return bitmap;
		}
		catch (Exception e){
		}
		catch (OutOfMemoryError oome){
		}
		// Reached only after an exception or OutOfMemoryError in the block above. Any bitmap
		// partly drawn so far is dropped.
		return null;
	}

	/**
	 * The SoftReference lets the garbage collector reclaim row bitmaps under memory pressure.
	 * getView detects the cleared reference and draws the row again.
	 */
	private SoftReference<Bitmap> renderSoftBitmap(int year, int month, int day, int type, int index, int position){
		return new SoftReference<Bitmap>(renderNoteBitmap(year, month, day, type, index, position));
	}

	/**
	 * Runs at the start of every render. It reloads the display metrics and recreates every paint
	 * and scaled image, so density-based sizes follow the current display.
	 */
	private void initResources(){
        display = windowManager.getDefaultDisplay();
        metrics = context.getResources().getDisplayMetrics();
        display.getMetrics(metrics);
		topLinePaint = new Paint();
		topLinePaint.setColor(Color.BLACK);
		topLinePaint.setStyle(Style.STROKE);
		topLinePaint.setStrokeWidth(metrics.density * 1.0f);
		threeHourPaint = new Paint();
		threeHourPaint.setColor(Color.BLACK);
		threeHourPaint.setStyle(Style.STROKE);
		threeHourPaint.setStrokeWidth(metrics.density * 1.0f);
		sixHourPaint = new Paint();
		sixHourPaint.setColor(Color.BLACK);
		sixHourPaint.setStyle(Style.STROKE);
		sixHourPaint.setStrokeWidth(metrics.density * 1.0f);
		gridPaint = new Paint();
		gridPaint.setColor(Color.BLACK);
		gridPaint.setStyle(Style.STROKE);
		gridPaint.setStrokeWidth(metrics.density * 1.0f);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextSize(metrics.density * 20.0f);
		valueBluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valueBluePaint.setColor(Color.BLUE);
		valueBluePaint.setTextSize(metrics.density * 20.0f);
		valueRedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valueRedPaint.setColor(Color.RED);
		valueRedPaint.setTextSize(metrics.density * 20.0f);
		notePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		notePaint.setColor(Color.BLACK);
		notePaint.setTextSize(metrics.density * 18.0f);
		noteBluePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		noteBluePaint.setColor(Color.BLUE);
		noteBluePaint.setTextSize(metrics.density * 18.0f);
		noteRedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		noteRedPaint.setColor(Color.RED);
		noteRedPaint.setTextSize(metrics.density * 18.0f);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.BLACK);
		labelPaint.setTextSize(metrics.density * 17.0f);
		smallLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		smallLabelPaint.setColor(Color.BLACK);
		smallLabelPaint.setTextSize(metrics.density * 10.0f);
		insulinTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		insulinTextPaint.setColor(Color.BLACK);
		insulinTextPaint.setTextSize(metrics.density * 10.0f);
		// Casting to int truncates. At density 1.5, for example, 27 dp gives 40 pixels, 26 dp
		// gives 39 and 22 dp gives 33.
		chartHeight = (int)(baseHeightDp * metrics.density);
		bubbleSize = (int)(baseBubbleDp * metrics.density);
		markerSize = (int)(baseMarkerDp * metrics.density);
		rawBubbleBitmaps = new Bitmap[2];
		rawBubbleBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), DrawableIds.bubblePreMeal);
		rawBubbleBitmaps[1] = BitmapFactory.decodeResource(context.getResources(), DrawableIds.bubblePostMeal);
		bubbleBitmaps = new Bitmap[2];
		for (int i = 0; i < 2; ++i){
			Matrix matrix = new Matrix();
			// The same factor, target size divided by raw height, is applied to both axes. That
			// keeps the aspect ratio and makes the height equal bubbleSize. A raw height of 100
			// with bubbleSize 52 scales by 0.52.
			matrix.postScale((float)bubbleSize / (float)rawBubbleBitmaps[i].getHeight(), (float)bubbleSize / (float)rawBubbleBitmaps[i].getHeight());
			bubbleBitmaps[i] = Bitmap.createBitmap(rawBubbleBitmaps[i], 0, 0, rawBubbleBitmaps[i].getWidth(), rawBubbleBitmaps[i].getHeight(), matrix, true);
		}
		// The full-size decoded images are recycled once scaled, because drawing only uses the
		// scaled copies.
		for (int i = 0; i < 2; ++i){
			if (rawBubbleBitmaps[i] != null){
				rawBubbleBitmaps[i].recycle();
				rawBubbleBitmaps[i] = null;
			}
		}
		rawBubbleBitmaps = null;
		// Scaled to markerSize the same way. Only index 0, whose width sets the portrait left
		// margin, and index 2, the insulin marker, are read while drawing.
		rawMarkerBitmaps = new Bitmap[3];
		rawMarkerBitmaps[0] = BitmapFactory.decodeResource(context.getResources(), DrawableIds.noteMarker);
		rawMarkerBitmaps[1] = BitmapFactory.decodeResource(context.getResources(), DrawableIds.noteSubMarker);
		rawMarkerBitmaps[2] = BitmapFactory.decodeResource(context.getResources(), DrawableIds.insulinMarker);
		markerBitmaps = new Bitmap[3];
		for (int i = 0; i < 3; ++i){
			Matrix matrix = new Matrix();
			matrix.postScale((float)markerSize / (float)rawMarkerBitmaps[i].getHeight(), (float)markerSize / (float)rawMarkerBitmaps[i].getHeight());
			markerBitmaps[i] = Bitmap.createBitmap(rawMarkerBitmaps[i], 0, 0, rawMarkerBitmaps[i].getWidth(), rawMarkerBitmaps[i].getHeight(), matrix, true);
		}
		for (int i = 0; i < 3; ++i){
			if (rawMarkerBitmaps[i] != null){
				rawMarkerBitmaps[i].recycle();
				rawMarkerBitmaps[i] = null;
			}
		}
		rawMarkerBitmaps = null;
	}
	
	/**
	 * Closes the outline back to its first point. Paint's default FILL style means the triangle is
	 * drawn filled.
	 */
	private void drawTriangle(Canvas canvas, float x1, float y1, float x2, float y2, float x3, float y3, Paint paint){
		Path path = new Path();
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.lineTo(x1, y1);
		canvas.drawPath(path, paint);
	}
}
