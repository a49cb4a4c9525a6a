package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

import android.graphics.Canvas;

/**
 * The daily graph as the pump (CSII) notebook opens it: MainSMBG, MainMeal, the navigation,
 * TotalInsulinList and the amidakuji screen start this name for pump users. It is
 * DailyGraphActivity2 with the pump's day drawn on each page, as the one-day pump graph
 * (GraphDisp01_Land_CSII) draws it.
 */
public class GraphDisp02_Land_CSII extends DailyGraphActivity2 {

	/**
	 * The day's basal and bolus lines and its bolus marks; each mark is a touch item whose
	 * rowIndex opens its bolus in the day popup.
	 */
	@Override
	protected void drawPumpDay(Canvas canvas, final int dayIndex, int year, int month, int day) {
		final PumpDayGraph pump = new PumpDayGraph(getResources(), getDensity(), scaledTextSize * getDensity(), year, month, day);
		pump.draw(canvas, leftX, columnWidth2, bottomY2, bottomY, iconScale, captionTextPaint,
				(left, top, right, bottom, matrix, bolusId) -> {
					GraphCell mark = new GraphCell();
					mark.left = left;
					mark.top = top;
					mark.right = right;
					mark.bottom = bottom;
					mark.bitmap = pump.bolusMark.copy(bitmapConfig2, true);
					mark.selectedBitmap = pump.bolusMarkSelected.copy(bitmapConfig2, true);
					mark.matrix = matrix;
					mark.rowIndex = bolusId;
					cellLists[dayIndex].add(mark);
				});
	}
}
