package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.widget.NestedScrollView;
import app.db.SmbgRecord;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppConstants;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.BounceScrollView;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.DashedLine;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.PolynomialFitter;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.SmbgMenuActivity;
import jp.co.zendenor.android.DiabetesSmartToolCore.StringIds;
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds;

/**
 * Activity for the blood glucose notebook. It shows one of three views (weekly graph, day, list)
 * and draws the weekly graph into a bitmap shown by graphImageView. It receives callbacks from the
 * chart lines it creates.
 */
public class MainSMBG extends SmbgMenuActivity implements chart.ChartCallback {
	private static SharedPreferences prefs;

	protected LinearLayout firstPanel;

    private int pageIndex;

    private Canvas canvas;

    private Paint linePaint;
    private Paint shadeAltPaint;
    private Paint alertDotPaint;
    private Paint normalDotPaint;
    private Paint blueLinePaint;
    private Paint gridPaint;
    private Paint gridLinePaint;
    private Paint accentPaint;
    private Paint fillTextPaint;
    private Paint dayLabelPaint;
    private Paint axisPaint;
    private Paint unitLabelPaint;
    private Paint averageLinePaint;
    private Paint innerOutlinePaint;
    private Paint valueLabelPaint;

    private float plotLeft;
    private float plotTop;
    private float plotRight;
    private float plotBottom;
    private float plotWidth;
    private float plotHeight;
    private float dayWidth;
    private int minValue;
    private int maxValue;
    private int itemCount;

    private final float baseTextSize;
    private final float paddingTop;
    private final int defaultColor;
	protected boolean loadPending;

    private boolean hasData;
    private boolean checkPending;

	protected BounceScrollView scrollView;

	protected Bitmap graphBitmap;
    private ArrayList<LinearLayout> panelList;
    private ArrayList<chart.ChartLine> doukiItems;
    private chart.ChartLine xAxisLine;
    private chart.ChartLine dataStore;

	protected LinearLayout jikGraphButton;
	protected LinearLayout graphLandButton;

	protected ImageView graphImageView;

	/**
	 * Rebuilds the weekly graph on a new bitmap. With no data it only hides the graph section.
	 * Every exception in the body is caught, so a failure stops the drawing at that step.
	 */
	protected void redrawGraph() {
        //------
        // 最初に指定のデータがないことを確認
        //------
		if (!hasData) {
			LinearLayout ElDF = (LinearLayout) findViewById(ViewIds.graphSection);
			ElDF.setVisibility(View.GONE);
			return;
		}

        //------
        // データの生成
        //------
		ArrayList<Double> xArrayList = new ArrayList<>();
		ArrayList<Double> yArrayList = new ArrayList<>();

        try {
			//------
			// 画面情報を取得
			//------
			// 幅を計算
			// 各日のポイントを計算
			// グラフBITMAPの生成
			if (graphImageView.getWidth() > 0) {
				//------
                // 画面サイズの情報取得ができた場合は、それを基に、サイズを決める
                //------
				plotLeft = 25 * getMetrics().density;
				plotRight = graphImageView.getWidth() - (5 * getMetrics().density);
				plotTop = 5 * getMetrics().density;
                plotBottom = graphImageView.getHeight() - (5 * getMetrics().density);

				plotWidth = plotRight - plotLeft;
                dayWidth = plotWidth / 7;
                plotHeight = plotBottom - plotTop;

                //------
                // 既に作成済みのグラフイメージがあれば、それは一旦破棄
                //------
				if (graphBitmap != null) {
					// Frees the previous bitmap's pixel memory before a new one replaces it.
					graphBitmap.recycle();
					graphBitmap = null;
				}
				graphBitmap = Bitmap.createBitmap(graphImageView.getWidth(), graphImageView.getHeight(), Bitmap.Config.ARGB_8888);
				// 後続処理のため、現在のグラフビューのサイズを保存
				AppState.cachedGraphWidth = graphImageView.getWidth();
				AppState.cachedGraphHeight = graphImageView.getHeight();

            } else {
				//------
                // 画面サイズの情報取得ができなかった場合は、既にキャッシュしていデータからサイズを決める
                //------
                plotLeft = 25 * getMetrics().density;
				plotRight = AppState.cachedGraphWidth - (5 * getMetrics().density);
                plotTop = 5 * getMetrics().density;
				plotBottom = AppState.cachedGraphHeight - (5 * getMetrics().density);

                plotWidth = plotRight - plotLeft;
                dayWidth = plotWidth / 7;
                plotHeight = plotBottom - plotTop;

                //------
                // 既に作成済みのグラフイメージがあれば、それは一旦破棄
                //------
				if (graphBitmap != null) {
					graphBitmap.recycle();
					graphBitmap = null;
				}
				graphBitmap = Bitmap.createBitmap(AppState.cachedGraphWidth, AppState.cachedGraphHeight, Bitmap.Config.ARGB_8888);
            }

			canvas = new Canvas(graphBitmap);
            // Color 0 is fully transparent, so the bitmap starts empty.
            canvas.drawColor(0);

            //------
			// グラフの各要素を生成
            //------
			if (doukiItems != null) {
				// Lines from the previous draw still hold the old canvas, so they are released
				// before the list is replaced.
				for (int zi = 0; zi < doukiItems.size(); zi++) {
					chart.ChartLine tempLine = doukiItems.get(zi);
					tempLine.release();
				}
			}

			doukiItems = new ArrayList<>();

			// Axes and grid lines get index -1 and start at once. Data lines get sequential
			// indexes, are kept in doukiItems, and only the first one is started at the end.
			xAxisLine = new chart.ChartLine(-1);
			xAxisLine.setDuration(10000);
			xAxisLine.setCanvas(canvas);
			xAxisLine.setLinePaint(axisPaint);
			xAxisLine.setCallback(this);
            xAxisLine.setStartX(plotLeft); xAxisLine.setStartY(plotBottom); xAxisLine.setEndX(plotRight); xAxisLine.setEndY(plotBottom);

			dataStore = new chart.ChartLine(-1);
			dataStore.setDuration(10000);
			dataStore.setCanvas(canvas);
			dataStore.setLinePaint(axisPaint);
			dataStore.setCallback(this);
            dataStore.setStartX(plotLeft); dataStore.setStartY(plotBottom); dataStore.setEndX(plotLeft); dataStore.setEndY(plotTop);

            xAxisLine.start();
            dataStore.start();

            //------
			// グリッドに使う数値を取得する
            //------
			if (AppState.getGlucoseUnit() == 0) {
                // mg/dl
                maxValue = 300;
                minValue = 0;
                itemCount = 50;
            } else {
                // mmol/l
                maxValue = 30;
                minValue = 0;
                itemCount = 5;
            }


            //------
			// グリッドラインを生成する；Graph Grid Line [0, 50, 100, 150, 200, 250, 300]
            //------
			// Draw grid lines
			int gridNo = ((int) (maxValue - minValue) / itemCount);
			chart.ChartLine grid_iLine;
            chart.ChartLine[] Grid_array = new chart.ChartLine[gridNo];
            for (int gi = 0; gi < gridNo; gi++) {
                float yPos = valueToY(itemCount * (gi + 1));

                grid_iLine = new chart.ChartLine(-1);
                grid_iLine.setDuration(10000);
                grid_iLine.setCanvas(canvas);
                grid_iLine.setLinePaint(gridLinePaint);
                grid_iLine.setCallback(this);

                grid_iLine.setStartX(plotLeft);
                grid_iLine.setStartY(yPos);
                grid_iLine.setEndX(plotRight);
                grid_iLine.setEndY(yPos);
				grid_iLine.start();

                Grid_array[gi] = grid_iLine;
            }

            //------
			// 血糖値の、上限・下限のライン
            //------
			if (prefs.getBoolean("PrefGluGraphLine", false)) {
                // The dash pattern scales with the column width: each dash is 30% of a day wide
                // and each gap 20%.
                float[] temp = {(plotWidth / 7) * 0.3f, (plotWidth / 7) * 0.2f};
				DashedLine dashedLine = new DashedLine(temp);

                // The thresholds are read from preferences (defaults 180 and 70) and converted to
                // the display unit. A line is drawn only if its value lies within the scale.
                float upLimitValue = AppState.toDisplayGlucose(prefs.getInt("PrefGluGraphLineUpper", 180));

                if (minValue <= upLimitValue && upLimitValue <= maxValue) {
                    float glucoseUpY = valueToY(upLimitValue);
					Point internalPoint1 = new Point();
					Point internalPoint2 = new Point();
					internalPoint1.set((int) plotLeft, (int) glucoseUpY);
					internalPoint2.set((int) plotRight, (int) glucoseUpY);

					dashedLine.drawDashedLine(canvas, fillTextPaint, internalPoint1, internalPoint2);
                }

                float downLimitValue = AppState.toDisplayGlucose(prefs.getInt("PrefGluGraphLineLower", 70));

                if (minValue <= downLimitValue && downLimitValue <= maxValue) {
                    Point internalPoint1 = new Point();
					Point internalPoint2 = new Point();

                    float glucoseDownY = valueToY(downLimitValue);

                    internalPoint1.set((int) plotLeft, (int) glucoseDownY);
					internalPoint2.set((int) plotRight, (int) glucoseDownY);

					dashedLine.drawDashedLine(canvas, gridPaint, internalPoint1, internalPoint2);
                }
            }

            //------
            // グラフの左側に数値を書く。で、表示する値はグリッドラインの数値に合わせる。そして、一番、下から、順番に、値、座標を算出して、出力する。
            //------
			// 一番下の線の数値
			String yAxisStr;

            if (AppState.getGlucoseUnit() == 0) {
                yAxisStr = String.format("%d", minValue);
            } else {
                yAxisStr = String.format("%.01f", (float) minValue);
            }

            // Each label is right-aligned to 90% of plotLeft. Adding a quarter of the text height
            // to the baseline centers the text on its line.
            float yStrX = plotLeft - (plotLeft * 0.1f) - valueLabelPaint.measureText(yAxisStr); // X軸の位置
            float yStrY = plotBottom + getTextHeight(valueLabelPaint)/4;

			canvas.drawText(yAxisStr, yStrX, yStrY, valueLabelPaint);

            // 下から２番目の、ライン
            if (AppState.getGlucoseUnit() == 0) {
                yAxisStr = String.format("%d", minValue + (itemCount * 2));
            } else {
                yAxisStr = String.format("%.01f", (float) (minValue + (itemCount * 2)));
            }

            yStrX = plotLeft - (plotLeft * 0.1f) - valueLabelPaint.measureText(yAxisStr); // X軸の位置
            yStrY = valueToY(minValue + (itemCount * 2)) + getTextHeight(valueLabelPaint)/4;
			canvas.drawText(yAxisStr, yStrX, yStrY, valueLabelPaint);

			// 3番目
			if (AppState.getGlucoseUnit() == 0) {
                yAxisStr = String.format("%d", minValue + (itemCount * 4));
            } else {
                yAxisStr = String.format("%.01f", (float) (minValue + (itemCount * 4)));
            }

            yStrX = plotLeft - (plotLeft * 0.1f) - valueLabelPaint.measureText(yAxisStr); // X軸の位置
            yStrY = valueToY(minValue + (itemCount * 4)) + getTextHeight(valueLabelPaint)/4;
			canvas.drawText(yAxisStr, yStrX, yStrY, valueLabelPaint);

            // 一番上の、
            if (AppState.getGlucoseUnit() == 0) {
                yAxisStr = String.format("%d", maxValue);
            } else {
                yAxisStr = String.format("%.01f", (float) maxValue);
            }

            yStrX = plotLeft - (plotLeft * 0.1f) - valueLabelPaint.measureText(yAxisStr); // X軸の位置
            yStrY = plotTop + getTextHeight(valueLabelPaint)/4;
			canvas.drawText(yAxisStr, yStrX, yStrY, valueLabelPaint);

            // mg/dLの表示
			if (AppState.getGlucoseUnit() == 0) {
				yAxisStr = getResources().getString(StringIds.unitMgDl);
			} else {
				yAxisStr = getResources().getString(StringIds.unitMmolL);
			}

			yStrX = plotLeft - (plotLeft * 0.1f) - unitLabelPaint.measureText(yAxisStr); // X軸の位置
			// The unit label goes one sixth of the plot height below the top.
			yStrY = plotTop + (plotHeight / 6);
			canvas.drawText(yAxisStr, yStrX, yStrY, unitLabelPaint);

            //------
			// 縦軸、X軸に相当する日付を印字する
            //------
			Calendar tempCal = Calendar.getInstance();
            // Starting six days back makes the seven columns end with today.
            tempCal.add(Calendar.DATE, -6);
            int tempMonth = -1;
            float dayXPos;

            String xAxisStr;

            for (int i = 0; i < 7; i++) {
				// The first label always shows the month. Later labels show it only when the month
				// changes from the previous column.
				if (AppState.isJapaneseLocale()) {
					// 日本語
					if (i == 0) {
						xAxisStr = String.format("%d/%d", tempCal.get(Calendar.MONTH) + 1, tempCal.get(Calendar.DATE));
					} else {
						if (tempMonth == (tempCal.get(Calendar.MONTH) + 1)) {
							xAxisStr = String.format("%d", tempCal.get(Calendar.DATE));
						} else {
							xAxisStr = String.format("%d/%d", tempCal.get(Calendar.MONTH) + 1, tempCal.get(Calendar.DATE));
						}
					}
				} else {
					// 英語
					if (i == 0) {
						// The index is month + 1, that is 1 to 12, so monthLabelsEn must have at
						// least 13 entries.
						xAxisStr = String.format("%s %d", AppConstants.monthLabelsEn[tempCal.get(Calendar.MONTH) + 1], tempCal.get(Calendar.DATE));
					} else {
						if (tempMonth == (tempCal.get(Calendar.MONTH) + 1)) {
							xAxisStr = String.format("%d", tempCal.get(Calendar.DATE));
						} else {
							xAxisStr = String.format("%s %d", AppConstants.monthLabelsEn[tempCal.get(Calendar.MONTH) + 1], tempCal.get(Calendar.DATE));
						}
					}
				}

                // Centers the label inside its day column.
                dayXPos = plotLeft + (dayWidth * i) + (dayWidth - dayLabelPaint.measureText(xAxisStr))/2;
                float dayYPos = plotBottom - (plotHeight * 0.03f);
                canvas.drawText(xAxisStr, dayXPos, dayYPos, dayLabelPaint);

                tempMonth = tempCal.get(Calendar.MONTH) + 1;
                tempCal.add(Calendar.DATE, 1);
            }

			// Short ticks at the six inner day boundaries, rising 3% of the plot height from the
			// bottom.
			for (int i = 1; i < 7; i++) {
				float keyXPos = plotLeft + (dayWidth * i);
				// 日の境界に短い区切り線を引く
				float baseVlineY = plotBottom - (plotHeight * 0.03f);
				canvas.drawLine(keyXPos, plotBottom, keyXPos, baseVlineY, linePaint);
			}

            //------
            // この時点で７日分のデータに絞り込んで、用意しておく
            //------
            if (new SmbgRecord().hasGlucoseRecords()) {
				SmbgRecord tempRecord = new SmbgRecord();
				ArrayList<SmbgRecord> recList = new ArrayList<>();
                recList.clear();
                Date startDate;

                Calendar calStart = Calendar.getInstance();
                Calendar calEnd = Calendar.getInstance();
				// startDate keeps the current time of day. The query covers the same six days back
				// through today that the labels show.
				calStart.add(Calendar.DATE, -6);
                startDate = calStart.getTime();

				int drawCount = 0;

				float bsX1, bsY1;

				bsX1 = -1;
				bsY1 = -1;

				if (tempRecord.loadRecordsInDateRangeFiltered(recList, calStart.get(Calendar.YEAR), calStart.get(Calendar.MONTH) + 1, calStart.get(Calendar.DATE),
					calEnd.get(Calendar.YEAR), calEnd.get(Calendar.MONTH) + 1, calEnd.get(Calendar.DATE), true)) {
					Date tempDateA;

					for (int i = 0; i < recList.size(); i++) {
						chart.ChartLine iLine = new chart.ChartLine(drawCount);
						drawCount += 1;

						iLine.setDuration(10000);
						iLine.setCanvas(canvas);
						iLine.setLinePaint(linePaint);
						// 終点の描画設定
						SmbgRecord billData = recList.get(i);
						// End marker rules: time zone 7 and 8 get highlighted points with their
						// own paints, and shokugo 1 gets the blue paint. Any other record gets the
						// normal paint.
						if (billData.getTimeZone() == 7) {
							iLine.setEndPointHighlighted(true);
							iLine.setEndPointPaint(alertDotPaint);
						} else if (billData.getTimeZone() == 8) {
							iLine.setEndPointHighlighted(true);
							iLine.setEndPointPaint(shadeAltPaint);
						} else if (billData.getShokugo() == 1) {
							iLine.setEndPointPaint(blueLinePaint);
						} else {
							iLine.setEndPointPaint(normalDotPaint);
						}

						// 始点の描画設定
						if (i == 0) {
							// 一番最初のものは、自身の値に合わせる
							if (billData.getTimeZone() == 7) {
								iLine.setStartPointHighlighted(true);
								iLine.setStartPointPaint(alertDotPaint);
							} else if (billData.getTimeZone() == 8) {
								iLine.setStartPointHighlighted(true);
								iLine.setStartPointPaint(shadeAltPaint);
							} else if (billData.getShokugo() == 1) {
								iLine.setStartPointPaint(blueLinePaint);
							} else {
								iLine.setStartPointPaint(normalDotPaint);
							}
						} else {
							// 前の値に合わせて、端点の形状を決める
							SmbgRecord peekData = recList.get(i - 1);
							if (peekData.getTimeZone() == 7) {
								iLine.setStartPointHighlighted(true);
								iLine.setStartPointPaint(alertDotPaint);
							} else if (peekData.getTimeZone() == 8) {
								iLine.setStartPointHighlighted(true);
								iLine.setStartPointPaint(shadeAltPaint);
							} else if (peekData.getShokugo() == 1) {
								iLine.setStartPointPaint(blueLinePaint);
							} else {
								iLine.setStartPointPaint(normalDotPaint);
							}
						}

						iLine.setDrawStartPoint(true);
						iLine.setDrawEndPoint(true);
						iLine.setPointRadius(2 * this.getMetrics().density);
						iLine.setCallback(this);

						tempDateA = billData.getDate();

						// Example with plotWidth 660 and plotLeft 50: a record two days after
						// startDate at 12:30 gives 50 + 188.57 + 47.14 + 1.96 ≈ 287.7.
						float gX = timeToX(startDate, tempDateA, billData.getMeasHour(), billData.getMeasMinute());
						float gradientLevel = valueToY(billData.getGlucoseDisplay());
						xArrayList.add((double) gX);
						yArrayList.add((double) gradientLevel);

						// bsX1, bsY1を利用して、前の値を記憶しておく
						if (bsX1 < 0) {
							iLine.setStartX(gX - 1);
							iLine.setStartY(gradientLevel); // 一番最初のLINEは、幅が狭いでもいいようにする。
						} else {
							iLine.setStartX(bsX1);
							iLine.setStartY(bsY1);
						}

						bsX1 = gX;
						bsY1 = gradientLevel;
						iLine.setEndX(bsX1);
						iLine.setEndY(bsY1);

						doukiItems.add(iLine); // 最初から追加しておく
					}
				}

				//------
				// 平均値を出力し、そのライン
				//------
				if (recList.size() != 0) {
					float tempIntA = 0, avgInt;

					for (int i = 0; i < recList.size(); i++) {
						tempIntA = tempIntA + recList.get(i).getGlucoseDisplay();
					}

					tempIntA = tempIntA / recList.size();
					avgInt = valueToY(tempIntA);

					chart.ChartLine iLine = new chart.ChartLine(drawCount);
					drawCount += 1;

					iLine.setDuration(5000);
					iLine.setCanvas(canvas);
					iLine.setLinePaint(averageLinePaint);
					iLine.setCallback(this);

					iLine.setStartX(plotLeft);
					iLine.setStartY(avgInt);
					iLine.setEndX(plotRight);
					iLine.setEndY(avgInt);
					doukiItems.add(iLine);
				}

				//------
				// トレンドライン（回帰直線）
				//------
				if (xArrayList.size() >= 2) {
					// Only coefficient 0 (intercept) and coefficient 1 (slope) are used, as y =
					// c1·x + c0 in pixel coordinates. At least two points are needed.
					ArrayList<Double> temp = PolynomialFitter.leastSquares(xArrayList, yArrayList, 2);

					float baseLineX1, baseLineX2, baseLineY1, baseLineY2;

					// If the fitted line leaves the plot at the left or right edge, that end is
					// moved to where the line crosses the top or bottom.
					if ((float) (temp.get(1) * plotLeft + temp.get(0)) > plotBottom) {
						// 画面の左端でのY値が、画面より、下の場合
						baseLineX1 = (float) (((float) plotBottom - temp.get(0)) / temp.get(1));
						baseLineY1 = (float) plotBottom;
					} else if ((float) (temp.get(1) * plotLeft + temp.get(0)) < plotTop) {
						// 画面の左端でのY値が、画面より、上の場合
						baseLineX1 = (float) (((float) plotTop - temp.get(0)) / temp.get(1));
						baseLineY1 = (float) plotTop;
					} else {
						// 画面の左端でのY値が、画面内の場合
						baseLineX1 = (float) plotLeft;
						baseLineY1 = (float) (temp.get(1) * plotLeft + temp.get(0));
					}

					if ((float) (temp.get(1) * plotRight + temp.get(0)) < plotTop) {
						// 画面の右端でのY値が、画面より、上にあるとき
						baseLineX2 = (float) (((float) plotTop - temp.get(0)) / temp.get(1));
						baseLineY2 = (float) plotTop;
					} else if ((float) (temp.get(1) * plotRight + temp.get(0)) > plotBottom) {
						// 画面の右端でのY値が、画面より、下にあるとき
						baseLineX2 = (float) (((float) plotBottom - temp.get(0)) / temp.get(1));
						baseLineY2 = (float) plotBottom;
					} else {
						// 画面の右端でのY値が、画面内の場合
						baseLineX2 = (float) plotRight;
						baseLineY2 = (float) (temp.get(1) * plotRight + temp.get(0));
					}

					chart.ChartLine iLine = new chart.ChartLine(drawCount);
					drawCount += 1;

					iLine.setDuration(5000);
					iLine.setCanvas(canvas);
					iLine.setLinePaint(accentPaint);
					iLine.setCallback(this);

					iLine.setStartX(baseLineX1);
					iLine.setStartY(baseLineY1);
					iLine.setEndX(baseLineX2);
					iLine.setEndY(baseLineY2);

					doukiItems.add(iLine);
				}

				//------
				// 日ごとの平均線を生成する
				//------
				int tempLB = 0;
				float tempLBB = 0;

				for (int i = 0; i < recList.size(); i++) {
					SmbgRecord thisRecord = recList.get(i);
					String tempDateActive = thisRecord.getDateKey();

					tempLBB = tempLBB + thisRecord.getGlucoseDisplay();
					tempLB++;

					// A run ends at the last record or just before the date key changes. Its
					// average is drawn from 9:00 to 15:00 of that day.
					if (i == (recList.size() - 1) || (!tempDateActive.equals(recList.get(i + 1).getDateKey()))) {
						// 当日の最後のデータ、或いは、次の日のデータになる直前の場合
						float tempLBAvg = valueToY(tempLBB / tempLB);

						chart.ChartLine iLine;
						// The last day's line gets index -1, like the axes, instead of a sequence
						// number.
						if (i == (recList.size() - 1)) {
							iLine = new chart.ChartLine(-1);
						} else {
							iLine = new chart.ChartLine(drawCount);
							drawCount += 1;
						}

						iLine.setDuration(5000);
						iLine.setCanvas(canvas);
						iLine.setLinePaint(innerOutlinePaint);
						iLine.setCallback(this);

						iLine.setStartX(timeToX(startDate, thisRecord.getDate(), 9, 0));
						iLine.setStartY(tempLBAvg);
						iLine.setEndX(timeToX(startDate, thisRecord.getDate(), 15, 0));
						iLine.setEndY(tempLBAvg);

						doukiItems.add(iLine);

						// 次に備えて準備
						tempLB = 0;
						tempLBB = 0;
					}
				}

				pageIndex = 0;

				// Only the first numbered item is started here.
				doukiItems.get(pageIndex).start();
            }
        } catch (Exception ER) {
        }
    }

	/**
	 * Maps a day offset and time of day to x. Each day is plotWidth/7 wide, and hours and minutes
	 * are fractions of that. The result is 0 if daysBetween throws.
	 */
	protected float timeToX(Date dateBase, Date dateActive, int hour, int minute) {
        float ret = 0;

        try {
			int diffDays = AppState.daysBetween(dateActive, dateBase);
			ret = plotLeft + (plotWidth / 7) * diffDays + (plotWidth / (7 * 24)) * hour + (plotWidth / (7 * 24 * 60)) * minute;
        } catch (Exception ER) {
        }

        return ret;
    }

	/**
	 * Values at or below minValue map to plotBottom. Values above maxValue are not clamped and
	 * land above plotTop. Example: a bottom of 410, a height of 400 and the 0–300 scale put 150 at
	 * y = 210.
	 */
	protected float valueToY(float measValue) {
        float ret = 0;

        try {
            if (measValue <= minValue) {
				ret = plotBottom;
            } else {
				ret = plotBottom - ((measValue - minValue) * plotHeight) / (maxValue - minValue);
            }
        } catch (Exception ER) {
        }

        return ret;
    }

	/**
	 * Shows the view for targetView: 21 is the weekly graph, 22 the day view, and any other value
	 * the list. The disabled button marks the current tab.
	 */
	protected void switchView(int targetView) {
        ImageButton z08Image = (ImageButton) findViewById(ViewIds.graphTabButton);
        ImageButton z13Image = (ImageButton) findViewById(ViewIds.dayTabButton);
        ImageButton z18Image = (ImageButton) findViewById(ViewIds.listTabButton);

        z08Image.setEnabled(true);
        z13Image.setEnabled(true);
        z18Image.setEnabled(true);

        switch (targetView) {
            case 21: {
                z08Image.setEnabled(false);
                break;
            }

            case 22: {
                z13Image.setEnabled(false);
                break;
            }

            case 23: {
                z18Image.setEnabled(false);
                break;
            }
        }

		if (targetView == 21) {
			//-------------------------
			// 1週間グラフ表示
			//-------------------------
			if (AppState.isSdkAtLeast(9)) {
				scrollView.setBounceEnabled(true);
			}
			refreshSummaryViews();

			LinearLayout el = findViewById(ViewIds.graphLayout);
			el.setVisibility(View.VISIBLE);

			LinearLayout recordListElement = findViewById(ViewIds.dayLayout);
            recordListElement.setVisibility(View.GONE);

			recordListElement = findViewById(ViewIds.listLayout);
            recordListElement.setVisibility(View.GONE);

            // graphViewを更新するための処理
			if (graphImageView != null) {
				// Before layout the view has no width, so the existing bitmap is shown instead of
				// redrawing from cached sizes.
				if (graphImageView.getWidth() <= 0) {
					graphImageView.setImageBitmap(graphBitmap);
                } else {
                    // キャンバスに描画をする
                    redrawGraph();
                }
            }

			LinearLayout layoutLinkRecord = findViewById(ViewIds.linkRecordLayout);
            layoutLinkRecord.setVisibility(View.GONE);

			// While loadPending is set, the graph data is loaded by GraphLoadTask on a separate
			// thread.
			if (loadPending) {
				try {
					Thread nThread = new Thread(new GraphLoadTask());
					nThread.start();
				} catch (Exception ER) {
				}
			}
		} else if (targetView == 22) {
			if (AppState.isSdkAtLeast(9)) {
				scrollView.setBounceEnabled(true);
			}
			// 一週間表示関連の処理を隠す
			LinearLayout el = findViewById(ViewIds.graphLayout);
			el.setVisibility(View.GONE);

			LinearLayout recordListElement = findViewById(ViewIds.dayLayout);
			recordListElement.setVisibility(View.VISIBLE);

			recordListElement = findViewById(ViewIds.listLayout);
			recordListElement.setVisibility(View.GONE);
        } else {
			if (AppState.isSdkAtLeast(9)) {
				scrollView.setBounceEnabled(true);
			}
			// 一週間表示関連の処理を隠す
			LinearLayout el = findViewById(ViewIds.graphLayout);
			el.setVisibility(View.GONE);

			LinearLayout recordListElement = findViewById(ViewIds.dayLayout);
			recordListElement.setVisibility(View.GONE);

			// リスト表示関連の処理を表示
			recordListElement = findViewById(ViewIds.listLayout);
			recordListElement.setVisibility(View.VISIBLE);
        }

        // 一番上に位置を合わせる
		NestedScrollView scrollViewA = (NestedScrollView) findViewById(ViewIds.mainScrollView);
		scrollViewA.fullScroll(View.FOCUS_UP);

		if (AppState.isSdkAtLeast(9)) {
			scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}
	}

}
