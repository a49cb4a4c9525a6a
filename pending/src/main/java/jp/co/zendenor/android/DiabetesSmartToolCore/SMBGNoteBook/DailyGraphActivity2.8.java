package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.TextView;
import app.glucose.history.GlucoseRecord;
import app.glucose.history.GlucoseSeries;
import app.glucose.history.LibreRange;
import java.util.ArrayList;
import java.util.List;
import jp.co.zendenor.android.DiabetesSmartToolCore.BaseActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.DrawableIds;
import app.ixdadex.DataSyncTask;

public class DailyGraphActivity2 extends BaseActivity {

    protected ImageView[] cellImages;
    protected Paint bandPaint;
    protected Paint orangeStrokePaint;
    protected TextView titleText;
    protected Bitmap[] bitmaps;
    protected Boolean[] dayFlags;
    protected String[] errorMessages;
    private DataSyncTask dataCache;
    protected Paint linePaint;
    private GlucoseSeries cache;
    protected boolean dataLoaded;
    protected boolean glucoseEnabled;
    protected int currentPage;
    protected Paint gridPaint;
    protected ArrayList<ChartPoint>[] pointLists;
    protected ArrayList<CalloutItem>[] calloutLists;
    protected int contentHeight;
    protected ArrayList<CalloutItem>[] eventMarkers;
    protected ArrayList<Integer>[] indexLists;
    protected Paint greenTextPaint;
    protected ArrayList<Integer>[] barXs;
    protected Paint accentPaint;
    protected int contentRight;
    protected ArrayList<ChartPoint>[] dotPointsAlt;
    protected ArrayList<Integer>[] drawnIndexes;
    protected Paint linePaint2;
    protected FloatBounds[] graphRegions;
    protected Integer[] rowGraph;
    protected byte[][] dayThumbnails;
    protected ArrayList<BitmapItem>[] bitmapItems;
    protected ArrayList<Integer>[] mealIndexes;
    protected DisplayMetrics metrics;
    protected float bottomY;
    protected ArrayList<GraphCell>[] cellLists;
    protected ArrayList<Integer>[] iconIndexes;
    protected float bottomY2;
    protected float leftX;
    protected float rightX;
    protected int year;
    protected float columnWidth2;
    private SharedPreferences prefs2;
    protected int month;
    protected float cellWidth2;	// 血糖値アイコンのサイズ
    private boolean running;
    protected final int marginLeft;
    protected final int cellWidth;
    protected final int cellHeight;
    protected final int quarterOffset;
    protected int controlDivisionsCount;
    protected final int colorStepHigh;
    protected final int bandCount;
    protected final int outerMargin;
    protected final int borderSize;
    protected int changeCount;
    protected boolean backPressed;
    protected float strokeWidthDp;

    protected class FloatBounds implements Cloneable {
        public float left;
        public float top;
        public float right;
        public float bottom;

        @Override
        public FloatBounds clone() {
            FloatBounds obj;
            try {
                obj = (FloatBounds) super.clone();
            } catch (Exception e) {
                e.printStackTrace();
                obj = null;
            }

            return obj;
        }
    }

    protected class ChartPoint implements Cloneable {

        public float left;
        public float top;
        public float right;
        public float bottom;

        public int color;

        @Override
        public ChartPoint clone() {
            ChartPoint obj;
            try {
                obj = (ChartPoint) super.clone();
            } catch (Exception e) {
                e.printStackTrace();
                obj = null;
            }

            return obj;
        }
    }

	// Glucoseグラフ線描画
	protected void drawGlucoseGraph3(Canvas canvas, int page, int year, int month, int day) {
		if (!this.glucoseEnabled)
			return;

		List<LibreRange> libreRanges = new ArrayList<>();

		try {
			float iconX = 0f;
			List<GlucoseRecord> dayRecords = new ArrayList<>();

			List<GlucoseRecord> records = this.cache.loadRecords(this, year, month, day);
			if (records.size() > 0) {

				records = this.mapRecordsToCanvas(records);
				dayRecords = this.cache.filterByDate(records, year, month, day);
				if (dayRecords == null || dayRecords.size() <= 0)
					return;
			}

			// The kind of the day's last record sets how many kinds are walked (0 up to that
			// kind).
			int recordKind = dayRecords.get(dayRecords.size() - 1).getKind();

			boolean hasData = false;
			boolean isFirstKind = false;
			boolean isLastOnDayWithPrevious = false;
			boolean isFirstOnDayWithNext = false;

			for (int kind = 0; kind <= recordKind; kind++) {

				List<GlucoseRecord> kindRecords = this.cache.filterByKind(records, kind);
				// A kind with no records ends the whole method, so later kinds and the shaded band
				// are not drawn.
				if (kindRecords == null || kindRecords.size() <= 0)
					return;

				List<PointF> glucoseLines = this.buildTrailingLine(this.cache.findDayPair(kindRecords, year, month, day));

				// Both line helpers are read at indexes 0 and 1, so each must return at least two
				// points.
				float xa = glucoseLines.get(0).x;
				float ya = glucoseLines.get(0).y;
				float xb = glucoseLines.get(1).x;
				float yb = glucoseLines.get(1).y;

				List<PointF> currentLine = this.buildLeadingLine(this.cache.findDayWithPrevious(kindRecords, year, month, day));

				float xa2 = currentLine.get(0).x;
				float ya2 = currentLine.get(0).y;
				float xb2 = currentLine.get(1).x;
				float yb2 = currentLine.get(1).y;

				List<GlucoseRecord> rangesOnDay = this.cache.filterByKind(dayRecords, kind);

				LibreRange range = new LibreRange();

				int loopIndex = 0;
				boolean isLast = false;

				float startx = -1;
				float starty = -1;

				float nextx = -1;
				float nexty = -1;

				while (loopIndex < rangesOnDay.size()) {

					GlucoseRecord next = new GlucoseRecord();
					GlucoseRecord current = rangesOnDay.get(loopIndex);

					int nextIndex = loopIndex + 1;
					if (nextIndex < rangesOnDay.size())
						next = rangesOnDay.get(nextIndex);
					else
						isLast = true;

					float bx = current.getX();
					float by = current.getY();
					float bex = current.getAltX();
					float bey = current.getAltY();

					// isLast is never reset inside the while loop, so each kind yields at most one
					// band. It is set at the end of this block, and the single range object is
					// added only once.
					if (!isLast && next.getType() == 0) {

						float width;
						RectF rectF;

						// There are three band shapes. A day starting with type 0 runs from leftX
						// to the last record. A day ending at hour 23 with type 0 and code other
						// than 101 runs from the current record to rightX. Anything else runs from
						// the current record to the last record.
						if (loopIndex == 0 && current.getType() == 0) {

							// Here the width is the last record's x cut to an int, so it is
							// measured from x 0 rather than from leftX.
							width = (int)rangesOnDay.get(rangesOnDay.size() - 1).getX();
							rectF = new RectF(this.leftX, this.bottomY, rangesOnDay.get(rangesOnDay.size() - 1).getX(), this.bottomY2);

							GlucoseRecord prev = this.cache.findLatestOnDayBefore(records, year, month, day);
							if (prev != null) {

								float prevX = this.timeToX(prev.getHour(), prev.getMinute());
								float gap = this.rightX - prevX;

								// The icon is centred over the gap carried over from the previous
								// day plus today's part. With rightX 1000 and a previous reading
								// at x 900 (gap 100), width 200, last x 200 and icon size 40,
								// iconX = 200 - (100 + 200) / 2 - 20 = 30.
								iconX = rangesOnDay.get(rangesOnDay.size() - 1).getX() - (gap + width) / 2f - this.cellWidth2 / 2f;
								isLastOnDayWithPrevious = true;
								isFirstKind = true;
							}
						} else if (rangesOnDay.get(rangesOnDay.size() - 1).getType() == 0
								&& rangesOnDay.get(rangesOnDay.size() - 1).getHour() == 23
								&& rangesOnDay.get(rangesOnDay.size() - 1).getCode() != 101) {

							width = this.rightX - current.getX();
							rectF = new RectF(current.getX(), this.bottomY, this.rightX, this.bottomY2);

							GlucoseRecord following = this.cache.findEarliestOnDayAfter(records, year, month, day);
							if (following != null) {

								// The icon is centred over today's tail plus the part running into
								// the next day. With the next reading at x 100, width 200, current
								// x 800 and icon size 40, iconX = (100 + 200) / 2 + 800 - 20 =
								// 930.
								iconX = (this.timeToX(following.getHour(), following.getMinute()) + width) / 2f + current.getX() - this.cellWidth2 / 2f;
								isFirstOnDayWithNext = true;
								isFirstKind = true;
							}
						} else {

							width = (int)rangesOnDay.get(rangesOnDay.size() - 1).getX() - current.getX();
							rectF = new RectF(current.getX(), this.bottomY, (int)rangesOnDay.get(rangesOnDay.size() - 1).getX(), this.bottomY2);
							isFirstKind = true;
						}

						range.setBottom(this.bottomY2);
						range.setWidth(width);
						range.setRect(rectF);
						range.setColor(current.getColor());

						if (current.getX() != rangesOnDay.get(rangesOnDay.size() - 1).getX()) {
							range.setIconWidth(this.cellWidth2);
							range.setIconHeight(this.cellWidth2);

							range.setIconPosition((rangesOnDay.get(rangesOnDay.size() - 1).getX() - current.getX()) / 2f + current.getX() - this.cellWidth2 / 2f,
									this.bottomY2 / 2f);
						}

						libreRanges.add(range);

						hasData = true;
						isLast = true;
					}

					// This gate covers every segment from the current record. On the last record,
					// next is a blank GlucoseRecord.
					boolean validPair = this.cache.isValidPair(current.getCode(), next.getCode());

					// Only the first record of a kind draws the segment coming in from the
					// previous day, clipped at the left edge. A value of -1 in startx/nextx means
					// no start point.
					if (loopIndex == 0) {

						if (!(xa >= this.rightX)) {

							PointF pointF = this.clipEndPoint(xa, bx, ya, by);

							startx = pointF.x;
							starty = pointF.y;
						}
						if (!(xb >= this.rightX)) {

							PointF pointF = this.clipEndPoint(xb, bex, yb, bey);

							nextx = pointF.x;
							nexty = pointF.y;
						}
					}
					// When anyFlagged is set, all segments use the alternate points
					// (getAltX/getAltY) instead of the main ones.
					if (GlucoseSeries.anyFlagged) {

						if (current.hasAltPoint() && nextx != -1 && nexty != -1 && validPair)
							canvas.drawLine(nextx, nexty, bex, bey, this.linePaint);
					} else {

						if (startx != -1 && starty != -1 && validPair)
							canvas.drawLine(startx, starty, bx, by, this.linePaint);
					}
					// The last record draws the segment going out to the next day, clipped at the
					// edge. The alternate branch also clamps x to rightX.
					if (loopIndex == rangesOnDay.size() - 1 && validPair) {

						if (GlucoseSeries.anyFlagged) {

							if (!(xb2 <= this.leftX) && !(xa2 <= this.leftX) && current.hasAltPoint()) {

								PointF pointF = this.clipStartPoint(xb2, bex, yb2, bey);
								float x = pointF.x;
								float y = pointF.y;

								canvas.drawLine(bex, bey, x > this.rightX ? this.rightX : x, y, this.linePaint);
							}
						} else if (!(xa2 <= this.leftX)) {

							PointF pointF = this.clipStartPoint(xa2, bx, ya2, by);

							canvas.drawLine(bx, by, pointF.x, pointF.y, this.linePaint);
						}
					}
					// 次回描画用の点を保持
					nextx = bex;
					startx = bx;
					starty = by;
					loopIndex = nextIndex;
					nexty = bey;
				}		// --while
			}		// --for

			if (hasData && libreRanges.size() > 0) {

				// All kinds share one shaded rectangle: left is the smallest left and right is
				// minLeft plus the widest width. The top, bottom and colour come from the first
				// range.
				float maxWidth = libreRanges.get(0).getWidth();
				float minLeft = libreRanges.get(0).getLeft();

				for (int i = 0; i < libreRanges.size(); i++) {

					if (maxWidth < libreRanges.get(i).getWidth()) {
						maxWidth = libreRanges.get(i).getWidth();
					}
					if (minLeft > libreRanges.get(i).getLeft()) {
						minLeft = libreRanges.get(i).getLeft();
					}
				}		// --for

				Paint paint2 = new Paint();
				paint2.setColor(libreRanges.get(0).getColor());
				// An alpha of 100 out of 255 lets the graph lines show through the band.
				paint2.setAlpha(100);

				float top = libreRanges.get(0).getTop();
				float right = maxWidth + minLeft;
				canvas.drawRect(minLeft, top, right, libreRanges.get(0).getBottom(), paint2);

				if (isFirstKind && minLeft < right) {

					Paint paint = new Paint();

					Bitmap bm = BitmapFactory.decodeResource(getResources(), DrawableIds.gapIcon);
					bm = Bitmap.createScaledBitmap(bm, (int)this.cellWidth2, (int)this.cellWidth2, false);

					// Without a neighbouring-day case, the icon is centred on the combined band.
					if (!isLastOnDayWithPrevious && !isFirstOnDayWithNext)
						iconX = (right - minLeft) / 2f + minLeft - this.cellWidth2 / 2f;

					canvas.drawBitmap(bm, iconX, this.bottomY2 / 2f, paint);

					// アイコンのタップ判定領域
					ChartPoint findIt = new ChartPoint();

					// The tap box is twice the icon size and spans cellWidth2 either side of iconX
					// and of the icon top.
					findIt.left = iconX - this.cellWidth2;
					findIt.top = this.bottomY2 / 2f - this.cellWidth2;
					findIt.right = findIt.left + this.cellWidth2 * 2f;
					findIt.bottom = findIt.top + this.cellWidth2 * 2f;

					findIt.color = 0;

					this.dotPointsAlt[page].add(findIt);
				}
			}

			// Indexes are appended for every entry now in dotPointsAlt[page], including entries
			// from earlier calls.
			for (int j = 0; j < this.dotPointsAlt[page].size(); j++) {

				this.drawnIndexes[page].add(j);
			}

		} catch (Exception e) {

			// Any failure, including an empty record list, is only logged. Whatever was drawn so
			// far stays on the canvas.
			logMessage("DrawGlucoseGraph[" + String.valueOf(page) + "] err. msg=" + e.getMessage());
		}
	}		// --drawGlucoseGraph3

	protected void updatePageOverlay(int mode, int value, int page) {
		try {
			Canvas canvas = new Canvas(this.bitmaps[page]);

			// 選択項目を描画順の先頭へ移動
			if (mode == this.changeCount) {

				for (int j = (this.mealIndexes[page].size() - 1); j >= 0; j--) {
					if (this.mealIndexes[page].get(j) == value) {

						this.mealIndexes[page].remove(j);
						this.mealIndexes[page].add(0, value);
						break;
					}
				}		// --for
			} else {

				for (int j = (this.iconIndexes[page].size() - 1); j >= 0; j--) {
					if (this.iconIndexes[page].get(j) == value) {

						this.iconIndexes[page].remove(j);
						this.iconIndexes[page].add(0, value);
						break;
					}
				}		// --for
			}

			// mealIndexes must match bitmapItems in size, and iconIndexes must match cellLists. A
			// mismatch throws into the empty catch and leaves the image unchanged.
			for (int j = 0; j < this.bitmapItems[page].size(); j++) {

				RectF rectF2 = new RectF(this.bitmapItems[page].get(this.mealIndexes[page].get(j)).left, this.bitmapItems[page].get(this.mealIndexes[page].get(j)).top, this.bitmapItems[page].get(this.mealIndexes[page].get(j)).right, this.bitmapItems[page].get(this.mealIndexes[page].get(j)).bottom);

				canvas.drawRoundRect(rectF2, 2.5f * this.metrics.density, 2.5f * this.metrics.density, this.bandPaint);

				Matrix matrix = this.bitmapItems[page].get(this.mealIndexes[page].get(j)).matrix;
				float[] values = new float[9];
				matrix.getValues(values);
				float scale = values[Matrix.MSCALE_X];

				Bitmap matrixBitmap = this.bitmapItems[page].get(this.mealIndexes[page].get(j)).bitmap;
				// The corner radius is divided by the matrix x scale because the matrix scales the
				// bitmap again. At density 2 and scale 0.5, the radius is 10 bitmap pixels, which
				// draws as 5 on screen and matches the band rect's 2.5dp corners.
				matrixBitmap = toRoundedBitmap(matrixBitmap, 2.5f * this.metrics.density / scale, 2.5f * this.metrics.density / scale);
				canvas.drawBitmap(matrixBitmap, matrix, null);
			}		// --for
			for (int j = 0; j < this.cellLists[page].size(); j++) {

				canvas.drawBitmap(this.cellLists[page].get(this.iconIndexes[page].get(j)).bitmap, this.cellLists[page].get(this.iconIndexes[page].get(j)).matrix, null);
			}		// --for

			// 選択項目の強調表示
			if (mode == this.changeCount) {

				RectF rectF = new RectF(this.bitmapItems[page].get(value).left, this.bitmapItems[page].get(value).top, this.bitmapItems[page].get(value).right, this.bitmapItems[page].get(value).bottom);

				// The stroke width is held in dp and converted to pixels here.
				this.orangeStrokePaint.setStrokeWidth(this.strokeWidthDp * this.metrics.density);
				canvas.drawRoundRect(rectF, 2.5f * this.metrics.density, 2.5f * this.metrics.density, this.orangeStrokePaint);

				Matrix matrix = this.bitmapItems[page].get(value).matrix;
				float[] values = new float[9];
				matrix.getValues(values);
				float scale = values[Matrix.MSCALE_X];

				Bitmap matrixBitmap = this.bitmapItems[page].get(value).bitmap;
				matrixBitmap = toRoundedBitmap(matrixBitmap, 2.5f * this.metrics.density / scale, 2.5f * this.metrics.density / scale);
				canvas.drawBitmap(matrixBitmap, matrix, null);
			} else {

				canvas.drawBitmap(this.cellLists[page].get(value).selectedBitmap, this.cellLists[page].get(value).matrix, null);
			}

			this.cellImages[page].setImageBitmap(this.bitmaps[page]);
			this.cellImages[page].invalidate();
		} catch (Exception e) {
		}

	}

	// ページ上の各項目を再描画
	protected void renderPageItems(int page) {
		try {
			Canvas canvas = new Canvas(this.bitmaps[page]);

			for (int j = 0; j < this.bitmapItems[page].size(); j++) {

				RectF rectF = new RectF(this.bitmapItems[page].get(this.mealIndexes[page].get(j)).left, this.bitmapItems[page].get(this.mealIndexes[page].get(j)).top, this.bitmapItems[page].get(this.mealIndexes[page].get(j)).right, this.bitmapItems[page].get(this.mealIndexes[page].get(j)).bottom);

				canvas.drawRoundRect(rectF, 2.5f * this.metrics.density, 2.5f * this.metrics.density, this.bandPaint);

				Matrix matrix = this.bitmapItems[page].get(this.mealIndexes[page].get(j)).matrix;
				float[] values = new float[9];
				matrix.getValues(values);
				float scale = values[Matrix.MSCALE_X];

				Bitmap matrixBitmap = this.bitmapItems[page].get(this.mealIndexes[page].get(j)).bitmap;
				matrixBitmap = toRoundedBitmap(matrixBitmap, 2.5f * this.metrics.density / scale, 2.5f * this.metrics.density / scale);

				canvas.drawBitmap(matrixBitmap, matrix, null);
			}		// --for
			for (int j = 0; j < this.cellLists[page].size(); j++) {
				// Only cells with colIndex of 0 or less are redrawn.
				if (this.cellLists[page].get(this.iconIndexes[page].get(j)).colIndex <= 0)
					canvas.drawBitmap(this.cellLists[page].get(this.iconIndexes[page].get(j)).bitmap, this.cellLists[page].get(this.iconIndexes[page].get(j)).matrix, null);
			}		// --for

			this.cellImages[page].setImageBitmap(this.bitmaps[page]);

		}  catch (Exception e) {
		}
	}

	// メモ画像を描画領域に合わせて縮小し描画
	protected void drawMemoPicture(Canvas canvas, int page) {
		try {
			if (this.dayThumbnails[page] == null) {

				// graphRegions[page] is cleared so no hit area remains for a day without a
				// picture.
				this.graphRegions[page] = null;
				return;
			}		// --if (this.dayThumbnails[page] == null)

			// pixels is 1dp and serves as the margin around the picture.
			float pixels = getDensity() * 1f;

			float space = this.bottomY2 + pixels * 2f;
			float marginTop = this.contentHeight - pixels;
			float left = 0f + pixels;

			// The landscape screens widen the area by three icon widths.
			float availableWidth = ((this.getClass().equals(GraphDisp02_Land.class) || this.getClass().equals(GraphDisp02_Land_CSII.class))
					? this.leftX + (int)(this.cellWidth2 * 3f) : this.leftX) - pixels - left;
			float availableHeight = marginTop - space;

			// If the bytes cannot be decoded, decodeByteArray returns null and the catch logs the
			// failure. graphRegions[page] then keeps its previous value.
			Bitmap bm = BitmapFactory.decodeByteArray(this.dayThumbnails[page], 0, this.dayThumbnails[page].length);

			float ratio;
			boolean widthBased = false;
			// The smaller ratio is chosen so the picture fits both ways and keeps its aspect. The
			// other axis is centred. For a 300x200 area and a 600x200 picture, ratio is 0.5 and
			// the result is 300x100 with a top offset of 50. Ratios above 1 enlarge small
			// pictures.
			if (availableWidth / bm.getWidth() < availableHeight / bm.getHeight()) {

				ratio = availableWidth / bm.getWidth();
				widthBased = true;
			} else
				ratio = availableHeight / bm.getHeight();

			float drawWidth = bm.getWidth() * ratio;
			float drawHeight = bm.getHeight() * ratio;

			Matrix matrix = new Matrix();
			this.graphRegions[page] = new FloatBounds();

			// preScale runs before postTranslate, so the offsets are in canvas pixels, not picture
			// pixels.
			matrix.preScale(ratio, ratio);
			if (widthBased) {

				this.graphRegions[page].left = left;
				this.graphRegions[page].right = this.graphRegions[page].left + drawWidth;

				this.graphRegions[page].top = space + (availableHeight - drawHeight) / 2f;
				this.graphRegions[page].bottom = this.graphRegions[page].top + drawHeight;

				matrix.postTranslate(this.graphRegions[page].left, this.graphRegions[page].top);
			} else {

				this.graphRegions[page].left = left + (availableWidth - drawWidth) / 2f;
				this.graphRegions[page].right = this.graphRegions[page].left + drawWidth;

				this.graphRegions[page].top = space;
				this.graphRegions[page].bottom = this.graphRegions[page].top + drawHeight;

				matrix.postTranslate(this.graphRegions[page].left, this.graphRegions[page].top);
			}		// --if (widthBased)

			canvas.drawBitmap(bm, matrix, null);
		} catch (Exception e) {
			logMessage("DrawMemoPic[" + String.valueOf(page) + "] err. msg=" + e.getMessage());
		}
	}		// --drawMemoPicture
}
