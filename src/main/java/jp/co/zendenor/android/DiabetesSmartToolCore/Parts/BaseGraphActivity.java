package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import java.util.Calendar;
import java.util.Date;

/**
 * The graph screen of CalendarGraphActivity with a period that may also be counted in months:
 * with unitType 2 the period holds rangeLength whole months (one cell each), from the first day
 * of its first month to the last day of its last month, and the previous and next buttons move
 * it by its own number of months. With unitType 1 it is the day period of CalendarGraphActivity.
 */
public class BaseGraphActivity extends CalendarGraphActivity {

	/** Unit of rangeLength for a period of months. */
	protected static final int UNIT_MONTH = 2;

	/** Spans a graph sets up beside defaultTotalSpan: the expanded span and the steps. */
	protected int expandedTotalSpan;
	protected int defaultStepSize;
	protected int expandedStepSize;

	@Override
	protected void updateRangeForExpand(boolean keepEnd) {
		if (unitType != UNIT_MONTH) {
			super.updateRangeForExpand(keepEnd);
			return;
		}
		Calendar cal = dayStart(keepEnd ? rangeEnd : null);
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		rangeEnd = cal.getTime();
		periodCount = rangeLength;
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, 1 - periodCount);
		rangeStart = cal.getTime();
	}

	/** With months, the end moves by the period's months; the base then sets the period and redraws. */
	@Override
	protected void movePeriod(int direction) {
		if (unitType == UNIT_MONTH) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(rangeEnd);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.MONTH, direction * periodCount);
			rangeEnd = cal.getTime();
			direction = 0;
		}
		super.movePeriod(direction);
	}

	/** Months from the month of start to the month of date (0 in the same month, less before it). */
	protected int countMonthsBetween(Date date, Date start) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int months = cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
		cal.setTime(start);
		return months - (cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH));
	}

	/** Keeps the shown part of the graph bitmap within the bitmap. */
	protected void updateScrollBounds() {
		float max = graphView.getWidth() > 0 ? Math.max(0, graphWidth - graphView.getWidth()) : 0;
		scrollPosition = Math.max(0, Math.min(scrollPosition, max));
	}

	/** The graph has no motion but its scroll: the next draw shows the bitmap from its left edge. */
	protected void resetAnimationState() {
		scrollPosition = 0;
	}
}
