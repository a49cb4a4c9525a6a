package jp.co.zendenor.android.DiabetesSmartToolCore.Parts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * Loads event instances from the Android calendar provider and reshapes them for per-day display.
 * Dates are handled as yyyyMMdd integers.
 */
public class CalendarEventLoader {

	private Context context;

	/*
	 * Constructor
	 */
	public CalendarEventLoader(Context context) {
		this.context = context;
	}

	/*
	 * Build URI for finding instances of events in a given Julian day range
	 */
	private Uri buildInstancesUri(int startDay, int endDay, Uri uri) {

		// The by-day instances URI takes the start and end Julian day as two trailing path
		// segments.
		return Uri.withAppendedPath(uri, startDay + "/" + endDay);
	}

	/*
	 * Copy source contents into a target object.
	 */
	private void copyEntry(CalendarEntry source, CalendarEntry target) {

		target.setRowId(source.getRowId());
		target.setEventId(source.getEventId());
		target.setTitle(source.getTitle());
		target.setBeginYear(source.getBeginYear());
		target.setBeginMonth(source.getBeginMonth());
		target.setBeginDay(source.getBeginDay());
		target.setBeginHour(source.getBeginHour());
		target.setBeginMinute(source.getBeginMinute());
		target.setEndYear(source.getEndYear());
		target.setEndMonth(source.getEndMonth());
		target.setEndDay(source.getEndDay());
		target.setEndHour(source.getEndHour());
		target.setEndMinute(source.getEndMinute());
		target.setDayCode(source.getDayCode());
		target.setAllDay(source.isAllDay());
		target.setCalendarName(source.getCalendarName());
		target.setCalendarId(source.getCalendarId());
		target.setLowValue(source.getLowValue());
		target.setHighValue(source.getHighValue());
		target.setEventStartMillis(source.getEventStartMillis());
		target.setGenerated(source.isGenerated());
	}

	/*
	 * Sort entries according to sortMode. sortMode = 1 - all day events
	 * first, then by start time and event id. sortMode = 2 - by start date
	 * first, then as in sortMode 1.
	 */
	private void sortEntries(ArrayList<CalendarEntry> entries, int sortMode) {

		// Null entries compare equal. When start times match, the entry with the lower event id
		// sorts after the other.
		Collections.sort(entries, new Comparator<CalendarEntry>() {

			@Override
			public int compare(CalendarEntry object1, CalendarEntry object2) {

				if (object1 == null || object2 == null)
					return 0;

				if (sortMode == 1) {

					if (object1.isAllDay() != object2.isAllDay()) {
						if (object1.isAllDay())
							return -1;
						else
							return 1;
					}
					if (object1.getEventStartMillis() < object2.getEventStartMillis()) {
						return -1;
					} else if (object1.getEventStartMillis() > object2.getEventStartMillis()) {
						return 1;
					} else {
						if (object1.getEventId() < object2.getEventId()) {
							return 1;
						} else if (object1.getEventId() > object2.getEventId()) {
							return -1;
						}
					}
				} else
				if (sortMode == 2) {

					if (object1.getStartDate() < object2.getStartDate()) {
						return -1;
					} else if (object1.getStartDate() > object2.getStartDate()) {
						return 1;
					} else {
						if (object1.isAllDay() != object2.isAllDay()) {
							if (object1.isAllDay())
								return -1;
							else
								return 1;
						}

						if (object1.getEventStartMillis() < object2.getEventStartMillis()) {
							return -1;
						} else if (object1.getEventStartMillis() > object2.getEventStartMillis()) {
							return 1;
						} else {
							if (object1.getEventId() < object2.getEventId()) {
								return 1;
							} else if (object1.getEventId() > object2.getEventId()) {
								return -1;
							}
						}
					}
				}
				// Reached for any sortMode other than 1 or 2, and when start time and event id
				// both match.
				return 0;
			}
		});
	}

	/*
	 * Split all day events that cover one of the given dates (yyyyMMdd) into
	 * generated entries beginning on that date. Remaining all day events that
	 * were not generated are removed.
	 */
	public void splitEntriesAtDates(ArrayList<CalendarEntry> events, int start, int startPlus1, int startPlus2) {

		boolean bAdded = false;
		boolean bAdded1 = false;
		boolean bAdded2 = false;

		for (int i = 0; i < events.size(); i++) {

			if (events.get(i).isAllDay()) {

				int iAdded = 0;

				// Check against the first date
				if (events.get(i).getStartDate().intValue() <= start && events.get(i).getEndDate().intValue() > start && !bAdded) {

					CalendarEntry entry = new CalendarEntry();
					copyEntry(events.get(i), entry);
					entry.setBeginYear(entry.extractYear(start));
					entry.setBeginMonth(entry.extractMonth(start));
					entry.setBeginDay(entry.extractDay(start));
					entry.setGenerated(true);
					// Copies go right after position i, so the following checks still read the
					// original at i.
					events.add(i + 1, entry);
					bAdded = true;
					iAdded++;
				}

				// Check against the second date
				if (events.get(i).getStartDate().intValue() <= startPlus1 && events.get(i).getEndDate().intValue() > startPlus1 && !bAdded1) {

					CalendarEntry entry = new CalendarEntry();
					copyEntry(events.get(i), entry);
					entry.setBeginYear(entry.extractYear(startPlus1));
					entry.setBeginMonth(entry.extractMonth(startPlus1));
					entry.setBeginDay(entry.extractDay(startPlus1));
					entry.setGenerated(true);
					// The pre-increment places this copy behind those already added. Copies for
					// all three dates land at i+1, i+2 and i+3.
					events.add(i + ++iAdded, entry);
					bAdded1 = true;
				}

				// Check against the third date
				if (events.get(i).getStartDate().intValue() <= startPlus2 && events.get(i).getEndDate().intValue() > startPlus2 && !bAdded2) {

					CalendarEntry entry = new CalendarEntry();
					copyEntry(events.get(i), entry);
					entry.setBeginYear(entry.extractYear(startPlus2));
					entry.setBeginMonth(entry.extractMonth(startPlus2));
					entry.setBeginDay(entry.extractDay(startPlus2));
					entry.setGenerated(true);
					events.add(i + ++iAdded, entry);
					bAdded2 = true;
				}

				if (iAdded > 0) {

					// After the original is removed, the copies sit at i..i+iAdded-1. Skipping
					// iAdded-1, plus the loop step, moves past them. Example: i = 5 and iAdded = 3
					// gives copies at 5..7, and the next index is 8.
					events.remove(i);
					i += (iAdded - 1);
				}
			}

		} // end for.

		// Runs backwards, so a removal never shifts an element not yet visited.
		for (int iCnt = events.size() - 1; iCnt >= 0; iCnt--) {

			if (events.get(iCnt).isAllDay() && !events.get(iCnt).isGenerated()) {
				events.remove(iCnt);
			}
		}

		sortEntries(events, 2);
	}

	/*
	 * Expand events that span across multiple days into one entry per day so
	 * that they can be displayed on the calendar.
	 */
	public void expandRecurringEntries(ArrayList<CalendarEntry> events) {

		Integer iGeneratedRows = 0;
		CalendarEntry nextEntry;

		for (int iCnt = 0; iCnt < events.size(); iCnt++) {

			nextEntry = events.get(iCnt);

			int iDaysSpan = AppState.daysBetweenYmd(nextEntry.getEndYear(), nextEntry.getEndMonth(), nextEntry.getEndDay(), nextEntry.getBeginYear(),
					nextEntry.getBeginMonth(), nextEntry.getBeginDay());

			// All-day ends are exclusive, so an all-day event needs a span of two days before it
			// covers more than one.
			if ((nextEntry.isAllDay() && iDaysSpan >= 2) ||
				(!nextEntry.isAllDay() && iDaysSpan >= 1)) {
				int iDate = nextEntry.getStartDate();

				// The all-day loop stops before the end date; the timed loop includes it.
				while ((nextEntry.isAllDay() && iDate < nextEntry.getEndDate().intValue()) ||
					   (!nextEntry.isAllDay() && iDate <= nextEntry.getEndDate().intValue()))
				{
					CalendarEntry entry = new CalendarEntry();
					copyEntry(nextEntry, entry);

					if (nextEntry.isAllDay()) {

						entry.setBeginYear(Integer.parseInt(String.valueOf(iDate).substring(0, 4)));
						entry.setBeginMonth(Integer.parseInt(String.valueOf(iDate).substring(4, 6)));
						entry.setBeginDay(Integer.parseInt(String.valueOf(iDate).substring(6, 8)));
						entry.setEndYear(Integer.parseInt(String.valueOf(iDate).substring(0, 4)));
						entry.setEndMonth(Integer.parseInt(String.valueOf(iDate).substring(4, 6)));
						entry.setEndDay(Integer.parseInt(String.valueOf(iDate).substring(6, 8)));

					} else {

						// set to indicate the specific day this entry needs to show
						// on the calendar.
						entry.setBeginYear(Integer.parseInt(String.valueOf(iDate).substring(0, 4)));
						entry.setBeginMonth(Integer.parseInt(String.valueOf(iDate).substring(4, 6)));
						entry.setBeginDay(Integer.parseInt(String.valueOf(iDate).substring(6, 8)));

						entry.setEndYear(Integer.parseInt(String.valueOf(iDate).substring(0, 4)));
						entry.setEndMonth(Integer.parseInt(String.valueOf(iDate).substring(4, 6)));
						entry.setEndDay(Integer.parseInt(String.valueOf(iDate).substring(6, 8)));

						if (nextEntry.getStartDate().intValue() != iDate) {

							// not the first day: the entry begins at 00:00.
							int iLastDay = nextEntry.getEndDate();

							entry.setBeginHour(0);
							entry.setBeginMinute(0);

							if (iLastDay != iDate) {

								// if date we're looking at is not last day, set end time to 24:00
								entry.setEndHour(24);
								entry.setEndMinute(0);
							}
						} else {
							entry.setEndHour(24);
							entry.setEndMinute(0);
						}
					}

					iGeneratedRows++;
					events.add(iCnt + iGeneratedRows, entry);

					// Advance to the next day.
					Calendar extend = Calendar.getInstance();
					// Each day is counted from the unchanged begin date, so Calendar handles month
					// and year rollover. Example: 20240131 plus 1 gives 20240201.
					extend.set(nextEntry.getBeginYear(), nextEntry.getBeginMonth() - 1, nextEntry.getBeginDay());
					extend.add(Calendar.DATE, iGeneratedRows);

					iDate = Integer.parseInt(String.valueOf(extend.get(Calendar.YEAR))
							+ String.format("%02d", extend.get(Calendar.MONTH) + 1)
							+ String.format("%02d", extend.get(Calendar.DATE)));
				}

				// Remove original entry and move list back 1.
				events.remove(iCnt);
				// The generated days now occupy iCnt onward, and this skips past them so they are
				// not expanded again.
				iCnt += (iGeneratedRows - 1);
				iGeneratedRows = 0;
			}
		}

		sortEntries(events, 2);
	}

	/*
	 * Returns the lowest value of the events that are not all day events,
	 * capped at the default value.
	 */
	public float findLowestOtherValue(ArrayList<CalendarEntry> events, float fDefaultValue) {

		float fLowestValue = -1;

		for (int i = 0; i < events.size(); i++) {

			if (events.get(i).isAllDay())
				continue;

			if (fLowestValue == -1 || fLowestValue > events.get(i).getLowValue()) {
				fLowestValue = events.get(i).getLowValue();
			}
		}

		if (fLowestValue == -1) {
			return fDefaultValue;
		} else if (fLowestValue < fDefaultValue) {
			return fLowestValue;
		}

		return fDefaultValue;
	}

	/*
	 * Returns the smallest low value of the other entries that is not below
	 * the low value of the primary entry, capped at the primary entry's high
	 * value.
	 */
	public float findNextHigherValue(ArrayList<CalendarEntry> events, int primaryIdx) {

		float fLowestOf = events.get(primaryIdx).getLowValue();
		float fHighestValue = events.get(primaryIdx).getHighValue();
		float fLowestValue = -1;

		for (int i = 0; i < events.size(); i++) {

			if (i == primaryIdx)
				continue;

			if (events.get(i).getLowValue() >= fLowestOf) {
				if (fLowestValue == -1 || fLowestValue > events.get(i).getLowValue()) {
					fLowestValue = events.get(i).getLowValue();
				}
			}
		}

		if (fLowestValue == -1) {
			return fHighestValue;
		} else if (fLowestValue < fHighestValue) {
			return fLowestValue;
		}

		return fHighestValue;
	}

	/*
	 * Returns the high value of the primary entry, capped at the low value of
	 * the first following entry that starts later.
	 */
	public float findBoundaryValueAfter(ArrayList<CalendarEntry> events, int primaryIdx) {

		float fBoundaryValue = events.get(primaryIdx).getHighValue();
		long millisStart = events.get(primaryIdx).getStartTimestamp();

		int iNext = primaryIdx + 1;

		if (iNext >= events.size())
			return fBoundaryValue;

		for (int i = iNext; i < events.size(); i++) {

			if (millisStart < events.get(i).getStartTimestamp()) {
				if (fBoundaryValue > events.get(i).getLowValue()) {
					fBoundaryValue = events.get(i).getLowValue();
				}
				break;
			}
		}

		return fBoundaryValue;
	}

	/*
	 * Public interface for loadCalendarEvents.
	 */
	public boolean loadCalendarEvents(ArrayList<CalendarEntry> entryList, int beginYear, int beginMonth, int beginDay,
			int endYear, int endMonth, int endDay) {

		return queryCalendarEvents(entryList, beginYear, beginMonth, beginDay, endYear, endMonth, endDay, 1);
	}

	/*
	 * Loads all calendar event instances within the given date range into
	 * entries and sorts them by sortMode (see sortEntries).
	 */
	public boolean queryCalendarEvents(ArrayList<CalendarEntry> entries, int beginYear, int beginMonth,
			int beginDay, int endYear, int endMonth, int endDay, int sortMode) {

		try {

			Time time = new Time("UTC");

			time.setToNow();
			// allDay makes Time treat the value as a date only, so the range is whole UTC days.
			// The Julian days are then taken with a zero offset.
			time.allDay = true;
			time.year = beginYear;
			time.month = beginMonth - 1;
			time.monthDay = beginDay;
			time.hour = 0;
			time.minute = 0;
			time.second = 0;

			long eventStartMillis = time.toMillis(true);
			int startDay = Time.getJulianDay(eventStartMillis, 0);

			time.year = endYear;
			time.month = endMonth - 1;
			time.monthDay = endDay;

			long eventEndMillis = time.toMillis(true);
			int endDayCode = Time.getJulianDay(eventEndMillis, 0);

			// Columns are read below by position (0 to 8), so the order here must not change.
			// Column 6, calendar_color, is stored as the day code.
			String[] projection = new String[] { "_id", "event_id", "begin", "end", "title", "allDay", "calendar_color", "calendar_id", "calendar_displayName" };

			Uri uri = CalendarContract.Instances.CONTENT_BY_DAY_URI;
			Uri queryUri = buildInstancesUri(startDay, endDayCode, uri);

			Cursor cursor = context.getContentResolver().query(queryUri, projection, null, null, null);
			if (cursor != null) {
				try {

				int iRowCount = cursor.getCount();
				cursor.moveToFirst();

				for (int i = 0; i < iRowCount; i++) {

					CalendarEntry entry = new CalendarEntry();

					entry.setRowId(cursor.getInt(0));
					entry.setEventId(cursor.getInt(1));
					entry.setEventStartMillis(cursor.getLong(2));

					// Timed events are converted in the device's default time zone; all-day
					// events are stored at UTC midnight and are converted in UTC.
					String strTimeZone = cursor.getInt(5) == 1 ? Time.TIMEZONE_UTC : Time.getCurrentTimezone();
					Time dbTimeBegin = new Time(strTimeZone);
					dbTimeBegin.set(Long.parseLong(cursor.getString(2)));
					entry.setBeginYear(dbTimeBegin.year);
					entry.setBeginMonth(dbTimeBegin.month + 1);
					entry.setBeginDay(dbTimeBegin.monthDay);
					entry.setBeginHour(dbTimeBegin.hour);
					entry.setBeginMinute(dbTimeBegin.minute);

					Time dbTimeEnd = new Time(strTimeZone);
					dbTimeEnd.set(Long.parseLong(cursor.getString(3)));
					entry.setEndYear(dbTimeEnd.year);
					entry.setEndMonth(dbTimeEnd.month + 1);
					entry.setEndDay(dbTimeEnd.monthDay);
					entry.setEndHour(dbTimeEnd.hour);
					entry.setEndMinute(dbTimeEnd.minute);

					entry.setTitle(cursor.getString(4));

					try {

                        // Only the value 1 means all day. Any other value, or a failed read,
                        // counts as a timed event.
                        int iAllDay = cursor.getInt(5);

                        if (iAllDay == 1) {
						    entry.setAllDay(true);
                        } else {
                            entry.setAllDay(false);
                        }

					} catch (Exception e) {
						entry.setAllDay(false);
					}
					// All-day entries carry a date only. Split and expand treat their end date as
					// exclusive.
					if (entry.isAllDay()) {
						// all day events run from 00:00 to 00:00
						entry.setBeginHour(0);
						entry.setBeginMinute(0);
						entry.setEndHour(0);
						entry.setEndMinute(0);
					}

					entry.setDayCode(cursor.getInt(6));
					entry.setCalendarId(cursor.getInt(7));
					entry.setCalendarName(cursor.getString(8));

					entries.add(entry);

					cursor.moveToNext();
				}

				sortEntries(entries, sortMode);
				} finally {
					cursor.close();
				}
			}

		} catch (Exception e) {
			String strTmp = e.getMessage();
			return false;
		}

		return true;
	}
	
}
