/*
 * Loads glucose readings for a span of days from per-serial database tables, splits them into
 * continuous segments, and shifts each part toward calibration readings fetched through
 * SmbgRecord. In getRecords, loadRecordsWithSegments gathers rows with queryRecords,
 * assignSegmentTypes writes status types (2 opens a segment, 3 closes it, 1 marks a middle record)
 * and group numbers, and findStartTime/findEndTime copy each segment's bounding keys onto its
 * records; filterByInterpolation then splits the list by kind, builds calibration points with
 * buildCorrectionPoints and applies applyOffset or applyInterpolation. Time comparisons rely on
 * formatKey's yyyyMMddHHmm digits parsed as long, and the correction methods change record values
 * in place. The static anyFlagged is shared by all instances and rewritten by every filterByKind
 * call. Other helpers pick records around a given day, keep the agreement preference, and post a
 * usage log.
 */
package app.glucose.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCursor;
import android.preference.PreferenceManager;

import app.db.LibreSmbgRecord;
import app.db.SmbgRecord;

import app.http.HttpPostSender;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.ColorIds;

public class GlucoseSeries {
	public static boolean logEnabled = false;
	/**
	 * Kind codes; isValidPair returns false when either argument equals codeSecond.
	 */
	public final int codeFirst = 100;
	public final int codeSecond = 101;
	public final int codeThird = 102;
	/**
	 * Static, so every instance sees the same value; filterByKind resets it to false and sets it
	 * true once a record of the requested kind reports isFlagged, so it reflects only the latest
	 * call.
	 */
	public static boolean anyFlagged = true;
	public static boolean syncPending = false;
	/** Whether the Libre agreement text was scrolled to its end (the day popup then lets it be confirmed). */
	public boolean scrolledToBottom = false;

	// Libre ログの送信
	public Runnable sendLibreLogTask = new Runnable() {
		@Override
		public void run() {
			// Builds a POST sender for the log endpoint, adds the device and user fields with
			// agreement type 1, and sends; any exception, such as a network failure, is swallowed
			// so the task ends without reporting.
			try {
				HttpPostSender sender = new HttpPostSender(true, "https://logs.example/smart/LibreLog.aspx/");
				GlucoseSeries.addLogParams(sender, 1);
				sender.send();
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Adds six log fields to sender in order; the login ID comes from default shared preferences
	 * and is an empty string if never stored, and agreeType is sent as a decimal string. If any
	 * step throws, the remaining fields are skipped and the caller is not told.
	 */
	public static void addLogParams(HttpPostSender sender, int agreeType) {
		try {
			// Reads through AppState.appContext, so that context must already be set when this
			// runs.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppState.appContext);
			sender.addParam("DEVICE_INFO", AppState.getDeviceInfo());
			sender.addParam("APPLI_INFO", AppState.getOsVersionInfo());
			sender.addParam("UUID", AppState.getOrCreateUuid(AppState.appContext));
			sender.addParam("USER_ID", prefs.getString("prefeSMBGLoginID", ""));
			sender.addParam("SEND_TIME", AppState.currentTimestamp());
			sender.addParam("DOUI_KBN", String.valueOf(agreeType));
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the agreement flag from default shared preferences; false when it was never written.
	 */
	public boolean isLibreAgreed(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefLibreDoui", false);
	}

	public void setLibreAgreed(Context context, boolean agreed) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("prefLibreDoui", agreed);
		// commit writes synchronously and returns a success flag that is not checked;
		// isLibreAgreed reads the same key back.
		editor.commit();
	}

	/**
	 * Returns a new list of the records whose kind equals groupKind, in input order, and sets the
	 * static anyFlagged to whether any of them is flagged; an empty input or no match leaves
	 * anyFlagged false.
	 */
	public List<GlucoseRecord> filterByKind(List<GlucoseRecord> recordList, int groupKind) {
		List<GlucoseRecord> list = new ArrayList<GlucoseRecord>();
		anyFlagged = false;

		for (GlucoseRecord row : recordList) {
			if (row.getKind() == groupKind) {
				list.add(row);
				// Once a flagged record has been seen the check is skipped, so the flag stays true
				// for the rest of the loop.
				if(anyFlagged != true) {
					if (row.isFlagged() == true)
						anyFlagged = true;
				}
			}
		}
		return list;
	}
	/**
	 * Same selection as filterByKind but leaves anyFlagged alone; filterByInterpolation uses it to
	 * split the series into one list per kind.
	 */
	public List<GlucoseRecord> filterByType(List<GlucoseRecord> recordList, int groupKind) {
		List<GlucoseRecord> list = new ArrayList<GlucoseRecord>();

		for (int i = 0; i < recordList.size(); i++) {
			if (recordList.get(i).getKind() == groupKind) {
				list.add(recordList.get(i));
			}
		}
		return list;
	}

	/**
	 * Keeps records whose year, month and day all equal the arguments; month is compared exactly
	 * as stored on the record, with no 0/1-based conversion.
	 */
	public List<GlucoseRecord> filterByDate(List<GlucoseRecord> recordList, int year, int month, int day) {
		List<GlucoseRecord> list = new ArrayList<GlucoseRecord>();

		for (GlucoseRecord row : recordList) {
			if (row.getYear() == year && row.getMonth() == month && row.getDay() == day) {
				list.add(row);
			}
		}
		return list;
	}

	// 3つの日付のいずれかに一致するデータを抽出
	public List<GlucoseRecord> filterByDates(List<GlucoseRecord> recordList, int year1, int month1, int day1,
			int year2, int month2, int day2, int year3, int month3, int day3) {
		// A record matches if it falls on any one of the three dates; a null list yields an empty
		// list, and an exception mid-loop returns whatever matched before it.
		List<GlucoseRecord> list = new ArrayList<GlucoseRecord>();

		if (recordList != null) {
			try {
				for (GlucoseRecord row : recordList) {
					if (row.getYear() == year1 && row.getMonth() == month1 && row.getDay() == day1
							|| row.getYear() == year2 && row.getMonth() == month2 && row.getDay() == day2
							|| row.getYear() == year3 && row.getMonth() == month3 && row.getDay() == day3) {
						list.add(row);
					}
				}
			} catch (Exception e) {
				String msg = e.getMessage();
			}
		}
		return list;
	}

	/**
	 * rangeDays is the span that both loaders pass to formatStartDate and nextDateString, so
	 * changing it widens or narrows the queried window.
	 */
	public final int defaultDays = 14;
	public final int rangeDays = 14;        // 対象日数
	/**
	 * Status type that marks the last record of a segment; findEndTime compares against it, while
	 * assignSegmentTypes writes the literal 3.
	 */
	public final int typeEnd = 3;
	public final int countLimit = 5;
	public final int alphaClear = 0;
	public final int alphaOpaque = 255;
	public final int percentBase = 100;
	public final int percentMax = 100;

	/**
	 * Turns a record's timestamp into a comparable number: for month 3, day 5, 9:07 the key ends
	 * in 03050907 after the four year digits, so a later timestamp always gives a larger long.
	 */
	private long keyValue(GlucoseRecord record) {
		return Long.parseLong(formatKey(record.getYear(), record.getMonth(), record.getDay(), record.getHour(), record.getMinute()));
	}

	// 15分単位に切り上げた時刻文字列
	private static String roundUpToQuarter(String hour, String minute) {
		// Rounds an hour/minute pair up to the next quarter hour and caps it at 03:00: minute 0-15
		// gives :15, 16-30 gives :30, 31-45 gives :45, 46-59 moves to the next hour at :00. The
		// hour text is kept as passed in, so hour "01" with minute "20" returns "01:30"; hour 3
		// with any minute returns "03:00".
		try {
			int min = Integer.parseInt(minute);
			int hr = Integer.parseInt(hour);

			if (min >= 0 && min <= 15) {
				if (hr == 3) {
					return "03:00";
				}
				return hour + ":15";
			}
			if (16 <= min && min <= 30) {
				if (hr == 3) {
					return "03:00";
				}
				return hour + ":30";
			}
			if (31 <= min && min <= 45) {
				if (hr == 3) {
					return "03:00";
				}
				return hour + ":45";
			}
			// The hour rolls over here, so 2:50 becomes hour 3 and formats as "03:00", and any
			// starting hour of 3 or more is capped to "03:00".
			if (46 <= min && min <= 59) {
				if (++hr > 3) {
					return "03:00";
				}
				return (hr < 9 ? "0" + String.valueOf(hr) : String.valueOf(hr)) + ":00";
			}
		} catch (Exception e) {
			String msg = e.getMessage();
		}
		// Reached when parsing fails or the minute lies outside 0-59.
		return "00:00";
	}

	/**
	 * Lists the serial tables overlapping the window, queries their rows, assigns segment status
	 * types, then stamps each record with its segment's start and end keys; returns null if any
	 * step throws.
	 */
	public List<GlucoseRecord> loadRecords(Context context, int year, int month, int day) {
		try {
			LibreSmbgRecord libreRecord = new LibreSmbgRecord();
			List<GlucoseRecord> list = new ArrayList<GlucoseRecord>();

			// The window starts rangeDays before the given date and ends at the date returned by
			// nextDateString.
			List<String> tableList = libreRecord.listSerialsInRange(formatStartDate(year, month, day, rangeDays), nextDateString(year, month, day, rangeDays));
			list = queryRecords(context, year, month, day, tableList, rangeDays);
			list = assignSegmentTypes(list);

			// Must run after assignSegmentTypes, because findStartTime and findEndTime look for
			// the status types 2 and 3 it writes; each call scans outward from j, so this loop can
			// take time quadratic in the list length.
			for (int j = 0; j < list.size(); j++) {
				list.get(j).setStartKey(findStartTime(j, list));
				list.get(j).setEndKey(findEndTime(j, list));
			}
			return list;
		} catch (Exception e) {
			String msg = e.getMessage();
			return null;
		}
	}

	/**
	 * Loads the segmented records and returns them corrected by filterByInterpolation; when
	 * loading fails, loadRecordsWithSegments returns null, filterByInterpolation hands that null
	 * straight back, and the caller receives null.
	 */
	public List<GlucoseRecord> getRecords(Context context, int year, int month, int day) {
		List<GlucoseRecord> list = null, newlist = null;
		try {
			list = new ArrayList<GlucoseRecord>();

			list = loadRecordsWithSegments(context,year,month,day);
			newlist = filterByInterpolation(list);
		} catch (Exception e) {
			String msg = e.getMessage();
		}
		return newlist;
	}

	/**
	 * Same steps as loadRecords, in the same order; getRecords calls this one.
	 */
	public List<GlucoseRecord> loadRecordsWithSegments(
			Context context, int year, int month, int day) {
		try {
			LibreSmbgRecord libreRecord = new LibreSmbgRecord();
			List<GlucoseRecord> list = new ArrayList<GlucoseRecord>();

			List<String> tableList = libreRecord.listSerialsInRange(formatStartDate(year, month, day, rangeDays), nextDateString(year, month, day, rangeDays));
			list = queryRecords(context, year, month, day, tableList, rangeDays);
			list = assignSegmentTypes(list);

			for (int j = 0; j < list.size(); j++) {
				list.get(j).setStartKey(findStartTime(j, list));
				list.get(j).setEndKey(findEndTime(j, list));
			}
			return list;
		} catch (Exception e) {
			String msg = e.getMessage();
			return null;
		}
	}


	/**
	 * For each serial table name, runs the date-range query built by LibreSmbgRecord against
	 * AppState.mainDb and turns every row into a GlucoseRecord with its date, hour, minute,
	 * serial, converted glucose, status type, full alpha and the graph colour. Tables are appended
	 * in tableList order, and assignSegmentTypes reads the result in that order, so the order
	 * decides the segments. An exception stops the loop and returns the rows of the tables already
	 * finished.
	 */
	public List<GlucoseRecord> queryRecords(Context context, int year, int month, int day, List<String> tableList, int days) {
		List<GlucoseRecord> list = new ArrayList<GlucoseRecord>();
		try {
			LibreSmbgRecord record = new LibreSmbgRecord();

			for (String table : tableList) {
				String sql = record.buildDateRangeQuery(formatStartDate(year, month, day, days), nextDateString(year, month, day, days), table);
				// The cast expects rawQuery to return an SQLiteCursor; the row count is read first
				// and the loop advances with moveToNext once per row.
				SQLiteCursor cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
				int locRec = cursor.getCount();
				cursor.moveToFirst();

				List<GlucoseRecord> drList = new ArrayList<GlucoseRecord>();
				for (int i = 0, rows = locRec; i < rows; i++) {
					GlucoseRecord dr = new GlucoseRecord();

					record = new LibreSmbgRecord();
					record.readFromCursor(cursor);

					dr.setDateInt(record.getMeasDate());
					dr.setMeasHour(record.getMeasHour());
					dr.setMeasMinute(record.getMeasMinute());
					dr.setSerialId(record.getSerialId());

					dr.setGlucose(record.getGlucoseConverted());
					dr.setStatusType(record.getStatusType());
					dr.setAlpha(255);
					dr.setColor(context.getResources().getColor(ColorIds.libreGraph));

					drList.add(dr);
					cursor.moveToNext();
				}
				cursor.close();
				list.addAll(drList);
			}
		} catch (Exception e) {
			String msg = e.getMessage();
		}
		return list;
	}
	/**
	 * Walks the records in order writing a group number and a status type: the first record
	 * becomes 2, the last becomes 3, and a middle record becomes 3 and closes its group when the
	 * next record has a different segment key or lies more than 15 minutes away; the record after
	 * such a break becomes 2. Middle records that stay in their segment and were 2 or 3 become 1;
	 * other status values are kept as read.
	 */
	public List<GlucoseRecord> assignSegmentTypes(List<GlucoseRecord> records) {
		// add subid
		int subid = 0;
		// Set when a record closes a segment, so the following record is made type 2 without its
		// own gap check.
		boolean ResetJiban = false;
		for (int i = 0; i < records.size(); i++) {
			GlucoseRecord prev = new GlucoseRecord();
			GlucoseRecord next = new GlucoseRecord();
			GlucoseRecord base = records.get(i);
			// The group is written before any break is detected, so the record that closes a
			// segment keeps the old number and only the next record gets the incremented subid.
			records.get(i).setGroup(subid);

			if (	i == 0 ) {
				if (base.getStatusType() != 2 ) {
					records.get(i).setStatusType(2);
				}
			} else if ( i == records.size() - 1 ) {
				if (base.getStatusType() != 3 ) {
					records.get(i).setStatusType(3);
				}
			}else if (ResetJiban == true) {
				records.get(i).setStatusType(2);
				ResetJiban = false;
			} else {
				// True only while i + 1 is before the last index, so the second-to-last record
				// gets no comparison and keeps its status as read.
				if (i + 1 < records.size() - 1 ) {
					next = records.get(i + 1);
					String baseKey = formatDateTime(base.getYear(), base.getMonth(), base.getDay(), base.getHour(), base.getMinute());
					String nextKey = formatDateTime(next.getYear(), next.getMonth(), next.getDay(), next.getHour(), next.getMinute());

					boolean timeAdjusted = false;

					// 15分を超える間隔は別の区間
					long timeLag = minutesDifference(nextKey, baseKey);
					// minutesDifference returns the absolute gap, e.g. 10:00 and 10:20 give 20,
					// which exceeds 15 and splits the segment; a gap of exactly 15 minutes stays
					// in the same segment.
					if (timeLag > 15) {
						timeAdjusted = true;
					}
					// If base.getSegmentKey() returns null, equals throws here and the loader's
					// catch returns null for the whole list.
					if (base.getSegmentKey().equals(next.getSegmentKey()) && !timeAdjusted) {
						if (base.getStatusType() == 2 || base.getStatusType() == 3) {
							records.get(i).setStatusType(1);
						}
					} else {
						records.get(i).setStatusType(3);
						subid++;
						ResetJiban = true;
					}
				}
			}
		}
		return records;
	}

	/**
	 * Returns a position derived from the first record whose key lies in [beginDate, endDate): i +
	 * 1 normally, or i when that record sits exactly on beginDate and is not the first. With
	 * HHmm-only keys 1000, 1015, 1030, begin 1015 and end 1045, record 1 matches on the boundary
	 * and 1 is returned. Returns 0 when nothing matches or on exception.
	 */
	public int countInRange(List<GlucoseRecord> list, String beginDate, String endDate) {
		int result = 0;
		try {
			for (int i = 0; i < list.size(); i++) {
				String keyDate = formatKey(list.get(i).getYear(), list.get(i).getMonth(), list.get(i).getDay(), list.get(i).getHour(), list.get(i).getMinute());

				// The second clause also accepts the second-to-last record when it equals endDate,
				// which the half-open range would exclude.
				if (isInRange(beginDate, endDate, keyDate) ||
						(i + 1 == list.size() - 1 && endDate.equals(keyDate) == true)) {
					if (i != 0 && beginDate.equals(keyDate) == true) {         // １件目の境界を重複して返さない。
						result = i;
					} else {
						result = i + 1;
					}
					break;
				}
			}
		} catch (Exception e) {
			String msg = e.getMessage();
		}
		return result;
	}
	/**
	 * Finds the consecutive pair (i, i + 1) whose span [key i, key i + 1) contains the point's
	 * time, returning i when the point is exactly on record i and i > 0, otherwise i + 1; the last
	 * pair also matches when the point equals the final record's time. With HHmm keys 1000, 1015,
	 * 1030 and a point at 1020, pair (1015, 1030) matches and 2 is returned. Returns 0 with no
	 * match, under two records, or on exception.
	 */
	public int indexOfSegmentEnd(List<GlucoseRecord> list, CalibrationPoint point) {
		int result = 0;

		try {
			int nextPos = 0;
			String beginDate = "", keyDate = "";

			beginDate = formatKey(point.getYear(), point.getMonth(), point.getDay(), point.getHour(), point.getMinute());

			for (int i = 0; i < list.size(); i++) {
				keyDate = formatKey(list.get(i).getYear(), list.get(i).getMonth(), list.get(i).getDay(), list.get(i).getHour(), list.get(i).getMinute());

				nextPos = i + 1;
				if (nextPos < list.size()) {
					GlucoseRecord next = list.get(nextPos);
					String endDate = formatKey(next.getYear(), next.getMonth(), next.getDay(), next.getHour(), next.getMinute());

					if (isInRange(keyDate, endDate, beginDate) ||
							(nextPos == list.size() - 1 && endDate.equals(beginDate) == true)
							) {
						if (i != 0 && beginDate.equals(keyDate) == true)            // １件目の境界を重複して返さない。
							result = i;
						else
							result = nextPos;            // 2件目
						break;
					}
				} else {
					result = 0;
					break;
				}
			}
		} catch (Exception e) {
			String msg = e.getMessage();
		}
		return result;
	}

	/**
	 * Uses the same pair search as indexOfSegmentEnd and returns the point's value minus a
	 * record's value: record i when the point is exactly on it, otherwise record i + 1, with no
	 * special case for i = 0. A point of 120 at 1020 between records 1015 (110) and 1030 (115)
	 * returns 5; no match or an exception returns 0.
	 */
	public float computeOffset(List<GlucoseRecord> list, CalibrationPoint point) {
		float result = 0;

		try {
			int nextPos = 0;
			String keyDate = "";

			String beginDate = formatKey(point.getYear(), point.getMonth(), point.getDay(), point.getHour(), point.getMinute());

			for (int i = 0; i < list.size(); i++) {
				keyDate = formatKey(list.get(i).getYear(), list.get(i).getMonth(), list.get(i).getDay(), list.get(i).getHour(), list.get(i).getMinute());

				nextPos = i + 1;
				if (nextPos < list.size()) {
					GlucoseRecord next = list.get(nextPos);
					String endDate = formatKey(next.getYear(), next.getMonth(), next.getDay(), next.getHour(), next.getMinute());

					if (isInRange(keyDate, endDate, beginDate) ||
							(nextPos == list.size() - 1 && endDate.equals(beginDate) == true)
							) {
						if (beginDate.equals(keyDate) == true) {
							result = point.getValue() - list.get(i).getValue();
						} else {
							result = point.getValue() - next.getValue();
						}
						break;
					}
				}
				else {
					result = 0;
					break;
				}
			}
		} catch (Exception e) {
			String msg = e.getMessage();
		}
		return result;
	}

	/**
	 * Shifts one segment toward several calibration points: records up to the one matched by the
	 * first point get that point's difference, records between each pair of consecutive points get
	 * a linearly changing correction, and records from the one matched by the last point onward
	 * get the last point's difference. Values change in place and the same list is returned; null
	 * is returned if anything throws.
	 */
	public List<GlucoseRecord> applyInterpolation(
			List<GlucoseRecord> list, List<CalibrationPoint> billingSeries) {
		try {
			// -999 marks "not found yet" for both the differences and the indexes.
			float repair1st = -999, repair2nd = -999;
			int repair1stId = -999, repair2ndId = -999;
			int nextPos = 0;
			String keyDate = "";

			for (int i = 0; i < list.size(); i++) {
				GlucoseRecord current = list.get(i);
				keyDate = formatKey(current.getYear(), current.getMonth(), current.getDay(), current.getHour(), current.getMinute());

				nextPos = i + 1;
				if (nextPos < list.size()) {
					GlucoseRecord next = list.get(nextPos);
					String endDate = formatKey(next.getYear(), next.getMonth(), next.getDay(), next.getHour(), next.getMinute());

					for (int j = 0; j < billingSeries.size(); j++) {
						String beginDate = formatKey(billingSeries.get(j).getYear(), billingSeries.get(j).getMonth(), billingSeries.get(j).getDay(), billingSeries.get(j).getHour(), billingSeries.get(j).getMinute());

						// Only the first and last calibration points are matched in this loop;
						// every consecutive pair of points is handled afterwards in the pairwise
						// pass.
						if (j == 0) {		// 1st
							if (isInRange(keyDate, endDate, beginDate) &&
									repair1stId == -999 && repair1st == -999) {
								if (keyDate.equals(beginDate) == true) {
									repair1st = billingSeries.get(0).getValue() - current.getValue();
									repair1stId = i;
								} else {
									repair1st = billingSeries.get(0).getValue() - next.getValue();
									repair1stId = nextPos;
								}
							}
						} else if (j == billingSeries.size() - 1) {
							if (isInRange(keyDate, endDate, beginDate) &&
									repair2ndId == -999 && repair2nd == -999) {
								if (keyDate.equals(beginDate) == true) {
									// For the last point the difference is taken against next in
									// both branches, while repair2ndId is i on an exact key match
									// and nextPos otherwise.
									repair2nd = billingSeries.get(billingSeries.size() - 1).getValue() - next.getValue();
									repair2ndId = i;
								} else {
									repair2nd = billingSeries.get(billingSeries.size() - 1).getValue() - next.getValue();
									repair2ndId = nextPos;
								}
							} else {
								// Lets the last point match when it equals the final record's
								// time, which the half-open range excludes.
								if (nextPos == list.size() - 1 && endDate.equals(beginDate) == true) {
									repair2nd = billingSeries.get(billingSeries.size() - 1).getValue() - next.getValue();
									repair2ndId = nextPos;
								}
							}
						}
					}
				} else {
					break;
				}
			}

			// 1st
			if (repair1stId != -999 && repair1st != -999) {
				// Skipped when the difference is exactly zero; otherwise records 0 through
				// repair1stId each get it added, e.g. a difference of 5 raises each by 5.
				if (Math.abs(repair1st) > 0) {
					for (int k = 0; k <= repair1stId; k++) {
						list.get(k).setAdjusted(true);
						list.get(k).setValue(list.get(k).getValue() + repair1st);
					}
				}
			}

			// nextPos is reused as the loop step, so each pass handles points m and m + 1 and the
			// loop stops once m + 1 runs past the last point; it runs only when both end points
			// were matched.
			if (repair2ndId != -999 && repair1stId != -999) {
				for (int m = 0; m < billingSeries.size(); m = nextPos) {
					String beginDate = formatKey(billingSeries.get(m).getYear(), billingSeries.get(m).getMonth(), billingSeries.get(m).getDay(), billingSeries.get(m).getHour(), billingSeries.get(m).getMinute());

					nextPos = m + 1;
					if (nextPos >= billingSeries.size()) {
						break;
					}
					CalibrationPoint nextPoint = billingSeries.get(nextPos);
					String endDate = formatKey(nextPoint.getYear(), nextPoint.getMonth(), nextPoint.getDay(), nextPoint.getHour(), nextPoint.getMinute());

					int markIndex = indexOfSegmentEnd(list, nextPoint);
					int indexInSeg = countInRange(list, beginDate, endDate);

					// Number of steps between the first and last record of this stretch, clamped
					// to at least 1 so the division below never divides by zero.
					int vectors = markIndex - indexInSeg;
					if (vectors <= 0) {
						vectors = 1;
					}

					// computeOffset reads values already changed by the first-point shift and
					// earlier passes, because records are modified in place. Example: offsets 5 at
					// point m and 11 at point m + 1 over 3 steps give a gradient of 2, so the four
					// records get 5, 7, 9 and 11 added.
					float gradient = (computeOffset(list, nextPoint) - computeOffset(list, billingSeries.get(m))) / vectors;

					float change2 = computeOffset(list, billingSeries.get(m));

					for (int width = 0, c = indexInSeg; c <= markIndex; c++) {
						list.get(c).setAdjusted(true);
						list.get(c).setValue((width * gradient) + change2 + list.get(c).getValue());
						width ++;
					}
				}
			}

			// 2nd
			if (repair2ndId != -999 && repair2nd != -999) {
				// Records from repair2ndId to the end get the last point's difference added, on
				// top of the earlier shifts.
				if (Math.abs(repair2nd) > 0) {
					for (int k = repair2ndId; k < list.size(); k++) {
						list.get(k).setAdjusted(true);
						list.get(k).setValue(list.get(k).getValue() + repair2nd);
					}
				}
			}

			return list;
		} catch (Exception e) {
			String s = e.getMessage();
		}
		return null;
	}

	// どちらも codeSecond でなければ true
	public boolean isValidPair(int priorKind, int activeKind) {
		return (priorKind != codeSecond && activeKind != codeSecond) ? true : false;
	}

	/**
	 * Searches backward from index, including index, for the nearest record with status type 2 and
	 * returns its formatKey; if none is found or the search throws, the first record's key is
	 * returned, and on an empty list that fallback throws IndexOutOfBoundsException to the caller.
	 */
	public String findStartTime(int index, List<GlucoseRecord> preload) {
		try {
			for (int i = index; i >= 0; i--) {
				GlucoseRecord rdr = preload.get(i);
				if (rdr.getStatusType() == 2) {
					return formatKey(preload.get(i).getYear(), preload.get(i).getMonth(), preload.get(i).getDay(), preload.get(i).getHour(), preload.get(i).getMinute());
				}
			}
		} catch (Exception e) {
			String msg = e.getMessage();
		}
		return formatKey(preload.get(0).getYear(), preload.get(0).getMonth(), preload.get(0).getDay(), preload.get(0).getHour(), preload.get(0).getMinute());
	}

	/**
	 * Searches forward from index, including index, for the first record of status typeEnd and
	 * returns its key, otherwise the last record's key; for statuses 2, 1, 3, 2, 3 and index 1 it
	 * returns the key of record 2.
	 */
	public String findEndTime(int index, List<GlucoseRecord> preload) {
		try {
			for (int i = index, j = preload.size(); j > i; i++) {
				GlucoseRecord rdr = preload.get(i);

				if (rdr.getStatusType() == typeEnd)
					return formatKey(preload.get(i).getYear(), preload.get(i).getMonth(), preload.get(i).getDay(), preload.get(i).getHour(), preload.get(i).getMinute());
			}
		} catch (Exception e) {
			String msg = e.getMessage();
		}
		return formatKey(preload.get(preload.size() - 1).getYear(), preload.get(preload.size() - 1).getMonth(), preload.get(preload.size() - 1).getDay(), preload.get(preload.size() - 1).getHour(), preload.get(preload.size() - 1).getMinute());
	}

	/**
	 * 区間ごとに校正・補間を行う
	 */
	public List<GlucoseRecord> filterByInterpolation(List<GlucoseRecord> mainList) {
		// Splits the series by kind from 0 up to the last record's kind, builds calibration points
		// inside each part's start and end keys (read from its first record), and applies nothing,
		// one offset, or interpolation by point count; parts are appended in kind order. A null or
		// empty input is returned unchanged, and any exception returns the original mainList
		// instead of the partial result.
		try {
			if (mainList == null || mainList.size() <= 0)
				return mainList;

			// The last record's kind is taken as the highest, so the list is expected in kind
			// order; a kind with no records gives an empty part whose get(0) throws, returning
			// mainList.
			int maxKind = mainList.get(mainList.size() - 1).getKind();

			List<GlucoseRecord> altList = new ArrayList<GlucoseRecord>();
			List<CalibrationPoint> billingSeries = new ArrayList<CalibrationPoint>();

            for (int seq = 0; seq <= maxKind; seq++) {
                List<GlucoseRecord> dt = filterByType(mainList, seq);
                if (dt == null)
                	return mainList;

                billingSeries = buildCorrectionPoints(dt, dt.get(0).getStartKey(), dt.get(0).getEndKey());

				// One point shifts the whole part by a constant and two or more go to
				// applyInterpolation; if buildCorrectionPoints returned null, size() throws and
				// mainList is returned.
				switch (billingSeries.size()) {
					case 0:
					    // do nothing
						break;
					case 1:		// 校正
						dt = applyOffset(dt, billingSeries.get(0));
						break;
					default:	// 補間
						dt = applyInterpolation(dt, billingSeries);
						break;
				}
                if (dt != null)
                    altList.addAll(dt);
                dt.clear();
            }
			return altList;
		} catch (Exception e) {
		}
		return mainList;
	}

	/**
	 * Finds the first record whose key equals the calibration point's key and adds the point's
	 * value minus that record's value to every record, marking each adjusted; e.g. a point of 130
	 * on a record reading 118 adds 12 to all. With no matching key or a zero difference the list
	 * is returned unchanged, and an exception returns null.
	 */
	public List<GlucoseRecord> applyOffset(List<GlucoseRecord> mainList, CalibrationPoint baseline) {
		try {
		    // 与えられた端点をもとに補正値

		    float offset =	0;
		    int noDates = mainList.size();

		    String reference = formatKey(baseline.getYear(), baseline.getMonth(), baseline.getDay(), baseline.getHour(), baseline.getMinute());

		    for (int i = 0; i <  noDates; i++) {
                GlucoseRecord rec = mainList.get(i);
                String current = formatKey(rec.getYear(), rec.getMonth(), rec.getDay(), rec.getHour(), rec.getMinute());

                if (reference.equals(current) == true) {
                    offset = baseline.getValue() - rec.getValue();
                    break;
                }
            }

		    if (offset != 0) {
                for (int i = 0; i < mainList.size(); i++) {
                    mainList.get(i).setAdjusted(true);
                    mainList.get(i).setValue(mainList.get(i).getValue() + offset);
                }
            }
			return mainList;
		} catch (Exception e) {
			String s = e.getMessage();
		}
		return null;
	}

	/**
	 * Half-open test begin <= key < next on the numeric values of formatKey-style strings; a null
	 * or non-numeric string throws NumberFormatException to the caller.
	 */
	public boolean isInRange(String temaDate, String nextDate, String keyDate) {
		return (Long.parseLong(keyDate) >= Long.parseLong(temaDate) && Long.parseLong(keyDate) < Long.parseLong(nextDate)) ? true : false;
	}

	/**
	 * Builds "yyyy/MM/dd HH:mm" with single digits zero-padded, the layout that minutesDifference
	 * and formatElapsed parse; month 3, day 5, 9:07 give "/03/05 09:07" after the year.
	 */
	public String formatDateTime(int year, int month, int day, int hours, int minute) {
		String strYear = String.valueOf(year);
		String strMonth = (String.valueOf(month).length() == 1) ? "0" + String.valueOf(month) : String.valueOf(month);
		String strDay = (String.valueOf(day).length() == 1) ? "0" + String.valueOf(day) : String.valueOf(day);
		String strHour = (String.valueOf(hours).length() == 1) ? "0" + String.valueOf(hours) : String.valueOf(hours);
		String strMinute = (String.valueOf(minute).length() == 1) ? "0" + String.valueOf(minute) : String.valueOf(minute);
		return strYear + "/" + strMonth + "/" + strDay + " " + strHour + ":" + strMinute;
	}

	/**
	 * Absolute difference in whole minutes between two "yyyy/MM/dd HH:mm" strings in the default
	 * time zone, so argument order does not matter; if a string fails to parse, the stack trace is
	 * printed and the null date then throws NullPointerException.
	 */
	public long minutesDifference(String Date1, String Date2) {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Date date1 = null, date2 = null;

		try {
			date2 = dateformat.parse(Date2);
			date1 = dateformat.parse(Date1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return Math.abs((date1.getTime() - date2.getTime()) / (60 * 1000)); // 分
	}

	// 経過時間を15分単位の "HH:mm" で返す
	public String formatElapsed(String begin, String end) {
		// Splits the begin-to-end minutes into hours and remaining minutes and passes both to
		// roundUpToQuarter, so 1 h 50 min rounds to "02:00" and results are capped at "03:00". An
		// end earlier than begin yields "00:00", either from the negative rest or from the
		// unparsable hour text.
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Date date1 = null, date2 = null;

		try {
			date1 = dateformat.parse(begin);
			date2 = dateformat.parse(end);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int minutes = (int) ((date2.getTime() - date1.getTime()) / 60000L);
		int hours = minutes / 60;
		int rest = minutes - hours * 60;
		if (rest / 60 >= 0 && rest >= 0) {
			if (Math.abs(rest) >= 180) {
				return "03:00";
			}
			return roundUpToQuarter(hours < 9 ? "0" + String.valueOf(hours) : String.valueOf(hours),
					rest < 9 ? "0" + String.valueOf(rest) : String.valueOf(rest));
		}
		return "00:00";
	}

	/**
	 * Concatenates the fields without separators into yyyyMMddHHmm, zero-padding single digits, so
	 * for a four-digit year the parsed long orders timestamps in time; isInRange, keyValue and
	 * every key comparison in this class depend on this layout.
	 */
	public String formatKey(int year, int month, int day, int hours, int minute) {
		String strYear = String.valueOf(year);
		String strMonth = (String.valueOf(month).length() == 1) ? "0" + String.valueOf(month) : String.valueOf(month);
		String strDay = (String.valueOf(day).length() == 1) ? "0" + String.valueOf(day) : String.valueOf(day);
		String strHour = (String.valueOf(hours).length() == 1) ? "0" + String.valueOf(hours) : String.valueOf(hours);
		String strMinute = (String.valueOf(minute).length() == 1) ? "0" + String.valueOf(minute) : String.valueOf(minute);
		return strYear + strMonth + strDay + strHour + strMinute;
	}

	/**
	 * Same padding as formatKey for the date part only, giving yyyyMMdd.
	 */
	public String formatDate(int year, int month, int day) {
		String strYear = String.valueOf(year);
		String strMonth = (String.valueOf(month).length() == 1) ? "0" + String.valueOf(month) : String.valueOf(month);
		String strDay = (String.valueOf(day).length() == 1) ? "0" + String.valueOf(day) : String.valueOf(day);
		return strYear + strMonth + strDay;
	}

	/**
	 * Returns the first date in a stepped sequence that is on or after today, otherwise the last
	 * date reached. Each pass restarts from the previous pass's date and adds i days, so offsets
	 * from the start add up as 0, 1, 3, 6, 10 and so on; with rangeDays 14 the final date is 105
	 * days after the start. The parameters are overwritten, so after an exception the fallback
	 * formats the date reached.
	 */
	public String nextDateString(int year, int month, int day, int rangeDays) {
		try {
			Calendar cal = Calendar.getInstance();
			// Today's date as yyyyMMdd in the default time zone, compared numerically against each
			// candidate below.
			cal.setTimeInMillis(System.currentTimeMillis());

			long nowDate = Long.parseLong(formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE)));
			cal = Calendar.getInstance();

			for (int i = 0; i <= rangeDays; i++) {
				cal.set(year, month - 1, day);
				cal.add(Calendar.DATE, i);

				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH) + 1;
				day = cal.get(Calendar.DATE);

				long checkDate = Long.parseLong(formatDate(year, month, day));
				if (checkDate >= nowDate) {
					return formatDate(year, month, day);
				}
			}
		} catch (Exception e) {
			String msg = e.getMessage();
		}
		return formatDate(year, month, day);
	}

	/**
	 * Subtracts days with Calendar, which rolls across month and year ends, e.g. day 5 of month 3
	 * minus 14 days lands in month 2; month is 1-based on both input and output.
	 */
	public String formatStartDate(int year, int month, int day, int days) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, day);
		cal.add(Calendar.DATE, -days);
		return formatDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
	}

	/**
	 * Collects calibration points for one segment: a record whose time plus 15 minutes lies in
	 * [beginDate, endDate) uses readings from its time to 15 minutes later; otherwise the last
	 * record (when there are two or more) looks 15 minutes back, and any other record looks from
	 * its time to endDate. One reading gives its value, several their average. Adjacent duplicate
	 * points are then dropped; an exception returns null.
	 */
	public List<CalibrationPoint> buildCorrectionPoints(List<GlucoseRecord> dataSeries, String beginDate, String endDate) {
		try {
			int nxtPos = 1;

			dataSeries.get(0).getStartKey();
			dataSeries.get(0).getEndKey();

			SmbgRecord billingRecord = new SmbgRecord();

			Calendar AdjustedDate = Calendar.getInstance();
			List<CalibrationPoint> mediumSeries = new ArrayList<CalibrationPoint>();

			for (int i = 0; i < dataSeries.size(); i++) {
			    // 補正１
				GlucoseRecord rowDataF = dataSeries.get(i);

				String key1Form = formatKey(rowDataF.getYear(), rowDataF.getMonth(), rowDataF.getDay(), rowDataF.getHour(), rowDataF.getMinute());
				AdjustedDate.set(rowDataF.getYear(), rowDataF.getMonth() - 1, rowDataF.getDay(), rowDataF.getHour(), rowDataF.getMinute());
				// A record at 10:50 gives key2Form for 11:05; Calendar carries the change across
				// hour and day ends.
				AdjustedDate.add(Calendar.MINUTE, 15);

				String key2Form = formatKey(AdjustedDate.get(Calendar.YEAR), AdjustedDate.get(Calendar.MONTH) + 1, AdjustedDate.get(Calendar.DATE), AdjustedDate.get(Calendar.HOUR_OF_DAY), AdjustedDate.get(Calendar.MINUTE));

				if (isInRange(beginDate, endDate, key2Form) == true) {
					List<CalibrationPoint> rows = billingRecord.getRecordsBetween(key1Form, key2Form);

					if (rows.size() == 1) {
						CalibrationPoint row1 = new CalibrationPoint();
						// The point is placed on the following record's time, or on this record's
						// own time when it is the last one.
						nxtPos = i + 1;
						if (nxtPos < dataSeries.size()) {
							GlucoseRecord rdrPrime = dataSeries.get(nxtPos);
							row1.setYear(rdrPrime.getYear());
							row1.setMonth(rdrPrime.getMonth());
							row1.setDay(rdrPrime.getDay());
							row1.setHour(rdrPrime.getHour());
							row1.setMinute(rdrPrime.getMinute());
						} else {
							row1.setYear(rowDataF.getYear());
							row1.setMonth(rowDataF.getMonth());
							row1.setDay(rowDataF.getDay());
							row1.setHour(rowDataF.getHour());
							row1.setMinute(rowDataF.getMinute());
						}

						row1.setValue(rows.get(0).getValue());
						mediumSeries.add(row1);

					} else if (rows.size() > 1) {
						CalibrationPoint row1 = new CalibrationPoint();
						nxtPos = i + 1;
						if (nxtPos < dataSeries.size()) {
							GlucoseRecord rdrPrime = dataSeries.get(nxtPos);
							row1.setYear(rdrPrime.getYear());
							row1.setMonth(rdrPrime.getMonth());
							row1.setDay(rdrPrime.getDay());
							row1.setHour(rdrPrime.getHour());
							row1.setMinute(rdrPrime.getMinute());
						} else {
							row1.setYear(rowDataF.getYear());
							row1.setMonth(rowDataF.getMonth());
							row1.setDay(rowDataF.getDay());
							row1.setHour(rowDataF.getHour());
							row1.setMinute(rowDataF.getMinute());
						}

						row1.setValue(billingRecord.getAverageGlucoseBetween(key1Form, key2Form));

						mediumSeries.add(row1);
					}
				}

				// 補正２
				else if (i == dataSeries.size() - 1 && i >= 1) {       // 最後のデータ（15分前から）
					// Reached when the record's time plus 15 minutes falls outside the segment;
					// the window covers the 15 minutes before the last record, and the point keeps
					// that record's own time.
					AdjustedDate.set(rowDataF.getYear(), rowDataF.getMonth() - 1, rowDataF.getDay(), rowDataF.getHour(), rowDataF.getMinute());
					AdjustedDate.add(Calendar.MINUTE, -15);

					String key0Form = formatKey(AdjustedDate.get(Calendar.YEAR), AdjustedDate.get(Calendar.MONTH) + 1, AdjustedDate.get(Calendar.DATE), AdjustedDate.get(Calendar.HOUR_OF_DAY), AdjustedDate.get(Calendar.MINUTE));
					List<CalibrationPoint> rows = billingRecord.getRecordsBetween(key0Form, key1Form);

					if (rows.size() == 1) {
						CalibrationPoint row0 = new CalibrationPoint();
						row0.setYear(rowDataF.getYear());
						row0.setMonth(rowDataF.getMonth());
						row0.setDay(rowDataF.getDay());
						row0.setHour(rowDataF.getHour());
						row0.setMinute(rowDataF.getMinute());
						row0.setValue(rows.get(0).getValue());

						mediumSeries.add(row0);

					} else if (rows.size() > 1) {
						CalibrationPoint row0 = new CalibrationPoint();
						row0.setYear(rowDataF.getYear());
						row0.setMonth(rowDataF.getMonth());
						row0.setDay(rowDataF.getDay());
						row0.setHour(rowDataF.getHour());
						row0.setMinute(rowDataF.getMinute());
						row0.setValue(billingRecord.getAverageGlucoseBetween(key0Form, key1Form));

						mediumSeries.add(row0);
					}

				} else {
					// 補正３
					List<CalibrationPoint> rows = billingRecord.getRecordsBetween(key1Form, endDate);
					// The window here runs from the record's time to the segment's endDate, so it
					// can cover more than 15 minutes; the point is placed on the following
					// record's time when one exists.
					if (rows.size() == 1) {
						CalibrationPoint row1 = new CalibrationPoint();
						nxtPos = i + 1;
						if (nxtPos < dataSeries.size()) {
							GlucoseRecord rdrPrime = dataSeries.get(nxtPos);
							row1.setYear(rdrPrime.getYear());
							row1.setMonth(rdrPrime.getMonth());
							row1.setDay(rdrPrime.getDay());
							row1.setHour(rdrPrime.getHour());
							row1.setMinute(rdrPrime.getMinute());
						} else {
							row1.setYear(rowDataF.getYear());
							row1.setMonth(rowDataF.getMonth());
							row1.setDay(rowDataF.getDay());
							row1.setHour(rowDataF.getHour());
							row1.setMinute(rowDataF.getMinute());
						}

						row1.setValue(rows.get(0).getValue());
						mediumSeries.add(row1);

					} else if (rows.size() > 1) {
						CalibrationPoint row1 = new CalibrationPoint();
						nxtPos = i + 1;
						if (nxtPos < dataSeries.size()) {
							GlucoseRecord rdrPrime = dataSeries.get(nxtPos);
							row1.setYear(rdrPrime.getYear());
							row1.setMonth(rdrPrime.getMonth());
							row1.setDay(rdrPrime.getDay());
							row1.setHour(rdrPrime.getHour());
							row1.setMinute(rdrPrime.getMinute());
						} else {
							row1.setYear(rowDataF.getYear());
							row1.setMonth(rowDataF.getMonth());
							row1.setDay(rowDataF.getDay());
							row1.setHour(rowDataF.getHour());
							row1.setMinute(rowDataF.getMinute());
						}

						row1.setValue(billingRecord.getAverageGlucoseBetween(key1Form, endDate));
						mediumSeries.add(row1);
					}
				}
			}

			// Removes a point when the next one has the same key and the same value; after a
			// removal the loop continues at x + 1, so the element shifted into position x is not
			// compared with its new successor.
			if (mediumSeries.size() >= 1) {
				int ascPos = 0;
				for (int x = 0; x < mediumSeries.size(); x = ascPos) {
					CalibrationPoint cur = mediumSeries.get(x);
					String key3Form = formatKey(cur.getYear(), cur.getMonth(), cur.getDay(), cur.getHour(), cur.getMinute());
					float cost = cur.getValue();

					ascPos = x + 1;
					if (ascPos < mediumSeries.size()) {
						cur = mediumSeries.get(ascPos);
						String key4Form = formatKey(cur.getYear(), cur.getMonth(), cur.getDay(), cur.getHour(), cur.getMinute());
						float value2 = cur.getValue();

						if (key3Form.equals(key4Form) == true && cost == value2) {
							// Remove one
							mediumSeries.remove(x);
						}
					}
				}
			}
			return mediumSeries;

		} catch (Exception e) {
			String msg = e.getMessage();
		}

		return null;
	}

	/**
	 * 次の日の最後のデータ
	 */
	public GlucoseRecord findLatestOfNextDay(List<GlucoseRecord> dataSeries, int pre_yr, int pre_mon, int pre_day) {
		// Returns the record with the greatest timestamp among those dated the day after the given
		// date whose delete flag is 0; null when the list is null, nothing matches, or an
		// exception occurs. On equal keys the first one in list order is kept, since only a
		// strictly greater key replaces it.
		if (dataSeries == null)
			return null;

		try {
			Calendar cal = Calendar.getInstance();
			cal.set(pre_yr, pre_mon - 1, pre_day);
			cal.add(Calendar.DATE, 1);

			List<GlucoseRecord> altList = new ArrayList<GlucoseRecord>();
			for (GlucoseRecord row : dataSeries) {
				if (row.getYear() == cal.get(Calendar.YEAR) &&
						row.getMonth() == cal.get(Calendar.MONTH) + 1 &&
						row.getDay() == cal.get(Calendar.DATE) &&
						row.getDeleteFlag() == 0) {
					altList.add(row);
				}
			}

			if (altList.size() > 0) {
				long latest = keyValue(altList.get(0));
				int pos = 0;
				for (int i = 0; i < altList.size(); i++) {
					if (latest < keyValue(altList.get(i))) {
						latest = keyValue(altList.get(i));
						pos = i;
					}
				}
				return altList.get(pos);
			}
			return null;
		} catch (Exception e) {
			String msg = e.getMessage();
			return null;
		}
	}

	/**
	 * 前の日の最初のデータの直前のデータ
	 */
	public GlucoseRecord findEntryBeforePreviousDay(List<GlucoseRecord> dataSeries, int pre_yr, int pre_mon, int pre_day) {
		// Finds the earliest non-deleted record dated the day before the given date and returns
		// the list entry just before it, unless that would be index 0 or below, in which case the
		// earliest record itself is returned; a match at index 4 returns index 3, a match at index
		// 1 returns index 1.
		if (dataSeries == null)
			return null;

		try {
			Calendar cal = Calendar.getInstance();
			cal.set(pre_yr, pre_mon - 1, pre_day);
			cal.add(Calendar.DATE, -1);

			List<GlucoseRecord> altList = new ArrayList<GlucoseRecord>();
			// Parallel to altList, holding each match's index in dataSeries so its neighbour can
			// be looked up afterwards.
			List<Integer> posList = new ArrayList<Integer>();
			for (int i = 0; i < dataSeries.size(); i++) {
				if (dataSeries.get(i).getYear() == cal.get(Calendar.YEAR) &&
						dataSeries.get(i).getMonth() == cal.get(Calendar.MONTH) + 1 &&
						dataSeries.get(i).getDay() == cal.get(Calendar.DATE) &&
						dataSeries.get(i).getDeleteFlag() == 0) {
					altList.add(dataSeries.get(i));
					posList.add(Integer.valueOf(i));
				}
			}

			if (altList.size() > 0) {
				long earliest = keyValue(altList.get(0));
				int pos = 0;
				for (int i = 0; i < altList.size(); i++) {
					if (earliest > keyValue(altList.get(i))) {
						earliest = keyValue(altList.get(i));
						pos = i;
					}
				}
				if (posList.get(pos).intValue() - 1 > 0) {
					return dataSeries.get(posList.get(pos).intValue() - 1);
				}
				return dataSeries.get(posList.get(pos));
			}
			return null;
		} catch (Exception e) {
			String msg = e.getMessage();
			return null;
		}
	}

	/**
	 * Returns two records: the last record dated the day before the given date that appears before
	 * the first record of the given date, then that first record. The scan stops at the given
	 * date, so later previous-day records are ignored; with no previous-day record get(-1) throws
	 * and null is returned, and with no record on the given date the second element is a new empty
	 * GlucoseRecord.
	 */
	public List<GlucoseRecord> findDayPair(List<GlucoseRecord> dataSeries, int pre_yr, int pre_mon, int pre_day) {
		if (dataSeries == null)
			return null;

		try {
			List<GlucoseRecord> altList = new ArrayList<GlucoseRecord>();
			List<GlucoseRecord> list = new ArrayList<GlucoseRecord>();
			GlucoseRecord jCur = new GlucoseRecord();

			Calendar cal = Calendar.getInstance();
			cal.set(pre_yr, pre_mon - 1, pre_day);
			cal.add(Calendar.DATE, -1);

			Calendar cal2 = Calendar.getInstance();
			cal2.set(pre_yr, pre_mon - 1, pre_day);

			for (int i = 0; i < dataSeries.size(); i++) {

				if (dataSeries.get(i).getYear() == cal.get(Calendar.YEAR) &&
						dataSeries.get(i).getMonth() == cal.get(Calendar.MONTH) + 1 &&
						dataSeries.get(i).getDay() == cal.get(Calendar.DATE)) {
					list.add(dataSeries.get(i));

				} else if (dataSeries.get(i).getYear() == cal2.get(Calendar.YEAR) &&
						dataSeries.get(i).getMonth() == cal2.get(Calendar.MONTH) + 1 &&
						dataSeries.get(i).getDay() == cal2.get(Calendar.DATE)) {
					jCur = dataSeries.get(i);
					break;
				}
			}

			// 前の日
			altList.add(list.get(list.size() - 1));

			altList.add(jCur);

			return altList;
		} catch (Exception e) {
			String msg = e.getMessage();
		}
		return null;
	}

	/**
	 * 同じ日付(前の日) の表引き
	 */
	public GlucoseRecord findLastOfPreviousDay(List<GlucoseRecord> dataSeries, int pre_yr, int pre_mon, int pre_day) {

		// Returns the last record in list order dated the day before the given date, without
		// checking the delete flag; null for a null list, no match, or an exception.
		if (dataSeries == null)
			return null;
		try {
			List<GlucoseRecord> altList = new ArrayList<GlucoseRecord>();
			Calendar cal = Calendar.getInstance();
			cal.set(pre_yr, pre_mon - 1, pre_day);
			cal.add(Calendar.DATE, -1);

			for (int i = 0; i < dataSeries.size(); i++) {
				if (dataSeries.get(i).getYear() == cal.get(Calendar.YEAR) &&
						dataSeries.get(i).getMonth() == cal.get(Calendar.MONTH) + 1 &&
						dataSeries.get(i).getDay() == cal.get(Calendar.DATE)) {
					altList.add(dataSeries.get(i));
				}
			}

			if (altList.size() > 0)
				return altList.get(altList.size() - 1);

		} catch (Exception e) {
			String msg = e.getMessage();
		}
		return null;
	}


	/**
	 * 同じ日付(次の日) の表引き
	 */
	public GlucoseRecord findNextDayEntry(List<GlucoseRecord> dataSeries, int pre_yr, int pre_mon, int pre_day) {

		// Returns the first record in list order dated the day after the given date, or null; a
		// null list throws inside the try and also yields null.
		try {
			Calendar cal = Calendar.getInstance();
			cal.set(pre_yr, pre_mon - 1, pre_day);
			cal.add(Calendar.DATE, 1);

			for (int i = 0; i < dataSeries.size(); i++) {
				if (dataSeries.get(i).getYear() == cal.get(Calendar.YEAR) &&
						dataSeries.get(i).getMonth() == cal.get(Calendar.MONTH) + 1 &&
						dataSeries.get(i).getDay() == cal.get(Calendar.DATE)) {
					return dataSeries.get(i);
				}
			}
		} catch (Exception e) {
			String msg = e.getMessage();
		}
		return null;
	}

	/**
	 * 同じ日付(次の日) の表引き
	 */
	public List<GlucoseRecord> findDayWithPrevious(List<GlucoseRecord> dataSeries, int pre_yr, int pre_mon, int pre_day) {
		// Finds the first record dated the day after the given date and returns it together with
		// the entry immediately before it in the list, when it is not at index 0; null when
		// nothing matches, the list is null, or an exception occurs.
		try {
			Calendar cal = Calendar.getInstance();
			cal.set(pre_yr, pre_mon - 1, pre_day);
			cal.add(Calendar.DATE, 1);

			List<GlucoseRecord> altList = new ArrayList<GlucoseRecord>();

			for (int i = 0; i < dataSeries.size(); i++) {
				if (dataSeries.get(i).getYear() == cal.get(Calendar.YEAR) &&
						dataSeries.get(i).getMonth() == cal.get(Calendar.MONTH) + 1 &&
						dataSeries.get(i).getDay() == cal.get(Calendar.DATE)) {
					if (i > 0) {
						// 直前のデータ
						altList.add(dataSeries.get(i - 1));
					}

					altList.add(dataSeries.get(i));
					break;
				}
			}

			if (altList.size() > 0)
				return altList;
		} catch (Exception e) {
			String s = e.getMessage();
		}
		return null;
	}

}
