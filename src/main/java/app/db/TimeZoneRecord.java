/*
 * Stores the time-of-day zones of table M_TIMEZONE, one row per zone ID with start and end hour
 * and minute plus sync columns, and classifies clock times into those zones. Static helpers build
 * the table, fill defaults, replace all zones from an 11-field import row, and find the row
 * containing a given time. Instance loaders read rows through AppState.mainDb or a given database,
 * and `readCursor`, `insert` and `update` all use the column order of `getColumnNames`.
 * `loadZoneBounds` produces the five boundary times that `getZoneByTime` and
 * `getZoneByTimeAndFlag` take as their `scheduleHhmm` array. `computeNotifyTime` and `isInZoneNow`
 * map a zone ID onto the row that holds its times before reading it.
 */
package app.db;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

/**
 * M_TIMEZONE : Timezone Setting 
 *
 */
public class TimeZoneRecord extends RecordBase{
	/**
	 * Start and end are kept as separate hour and minute ints; the methods below combine them as
	 * hour*100+minute (HHMM, e.g. 22:00 gives 2200) for ordering, or as hour*60+minute for
	 * durations.
	 */
	private int hourStart;
	private int minuteStart;
	private int hourEnd;
	private int minuteEnd;

	/**
	 * Computed once from `getColumnNames`, so it is 9 and follows any change to that list.
	 */
	static private final int columnCount = getColumnNames().length;

    //デフォルトレコード。[0]=ID, [1,2]=時,分開始, [3,4]=時,分終了, [5]=DALVAREN_SEND, [6]=DEVICE_ID, [7]=SUB_ID, [8]=sync_ent_datetime
	public static String[][] getDefaultRows() {
		// Each row lists its values in `getColumnNames` order. IDs 2, 4 and 6 carry hour 99 at
		// both ends, and `findZoneRowId` never matches such a row because no real HHMM below 2400
		// reaches 9900. Row 7 (22:00 to 1:00) wraps past midnight. The sync value already contains
		// single quotes, unlike the unquoted value set by the boolean constructor.
		return new String[][] {
            new String[] {String.valueOf(1), "4", "0", "11", "0",     String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'"},  //朝
            new String[] {String.valueOf(2), "99", "0", "99", "0",    String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'"},
            new String[] {String.valueOf(3), "11", "0", "16", "0",    String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'"},  //昼
            new String[] {String.valueOf(4), "99", "0", "99", "0",    String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'"},  //食後
            new String[] {String.valueOf(5), "16", "0", "22", "0",    String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'"},  //夕
            new String[] {String.valueOf(6), "99", "0", "99", "0",    String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'"},  //食後
            new String[] {String.valueOf(7), "22", "0", "1", "0",     String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'"},  //夜
            new String[] {String.valueOf(8), "1", "0", "4", "0",      String.valueOf(1), String.valueOf(0), String.valueOf(0), "'20130101000000000'"}   //深夜
        };
	}    
	
    //定形スケジュール判定に使用するデフォルトスケジュール。 [0]ID, [1,2]=時,分開始, [3,4]=時,分終了, 
    public static String[][] getDefaultSchedule() {
    	// Reference values for `isDefaultSchedule`, which matches them to stored rows by the ID in
    	// column 0. The last entry (23:00 to 5:00) crosses midnight.
    	return new String[][] {
    		new String[] {"1", "4", "0", "8", "0"},
    		new String[] {"2", "8", "0", "15", "0"},
    		new String[] {"3", "15", "0", "21", "0"},
    		new String[] {"4", "21", "0", "23", "0"},
    		new String[] {"5", "23", "0", "5", "0"}
    	};
	}

    //指定時刻を含む時間帯レコードのIDを返す
    public static int findZoneRowId(int currHour, int currMinute) {
        // Stays -1 only if building or running the query throws. When no row matches, the ID comes
        // from a record that was never read.
        int result = -1;
        SQLiteCursor cursor;
        int count;
        TimeZoneRecord record = new TimeZoneRecord();
        
        try {
            String sql = "";
            sql += "SELECT * ";
            sql += "FROM " + getTableName();

            // The first SELECT covers zones that do not cross midnight (start <= end) and that
            // satisfy start <= t < end. A zone whose start equals its end can never match here.
            sql += " WHERE (TIME_HOUR_STR * 100 + TIME_MIN_STR) <= ";
            sql += currHour * 100 + currMinute;
            sql += "   AND (TIME_HOUR_END * 100 + TIME_MIN_END) > ";
            sql += currHour * 100 + currMinute;

            sql += "   AND (TIME_HOUR_STR * 100 + TIME_MIN_STR) <= ";
            sql += "       (TIME_HOUR_END * 100 + TIME_MIN_END) ";

            // UNION ALL joins the two halves. Each half only accepts rows on its own side of the
            // start-vs-end test, so one row cannot appear in both.
            sql += " UNION ALL  ";

            sql += "SELECT * ";
            sql += "FROM " + getTableName();

            // The second SELECT covers zones that cross midnight (start > end), where t matches if
            // t >= start or t < end. Example: for t = 2330, row 7 (2200 to 100) wraps and 2200 <=
            // 2330, so it returns ID 7.
            sql += " WHERE ((TIME_HOUR_STR * 100 + TIME_MIN_STR) <= ";
            sql += currHour * 100 + currMinute;
            sql += "   OR (TIME_HOUR_END * 100 + TIME_MIN_END) > ";
            sql += currHour * 100 + currMinute + ") ";

            sql += "   AND (TIME_HOUR_STR * 100 + TIME_MIN_STR) > ";
            sql += "       (TIME_HOUR_END * 100 + TIME_MIN_END) ";

            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            count = cursor.getCount();
            cursor.moveToFirst();
            
            // Only the first result row is read. If zones overlap, the row that SQLite returns
            // first wins.
            if (count > 0) {
                record.readCursor(cursor);
            }
  
            cursor.close();

            result = record.getRecordId();
        } catch (Exception e) {}
        return result;
    }    

    /*
     * 時刻から時間帯IDを求める。
     * ID=1〜6はmealTimingが0かどうかで振り分ける。
     */
    public static int getZoneCodeAtTime(int currHour, int currMinute, int mealTiming) {
        int zoneCode = -1;

        try {
            // The row ID found here is folded so that the pairs 1/2, 3/4 and 5/6 resolve to the
            // odd member when mealTiming is 0 and to the even member otherwise. IDs 7, 8 and -1
            // pass through unchanged.
            zoneCode = findZoneRowId(currHour, currMinute);

            switch (zoneCode) {
                case 1:
                case 2:
                    zoneCode = (mealTiming == 0) ? 1 : 2;
                    break;
                case 3:
                case 4:
                    zoneCode = (mealTiming == 0) ? 3 : 4;
                    break;
                case 5:
                case 6:
                    zoneCode = (mealTiming == 0) ? 5 : 6;
                    break;
                default:
                    //そのまま設定する
                    break;
            }
            
        } catch (Exception e) {}
        return zoneCode;
    }

    /**
     * テーブルの TimeZoneID リストを返す。 
     */
    public static int[] getZoneIds() {
        // A fresh array on every call, so callers may modify it. It lists IDs 1 to 8 in ascending
        // order, and `importRow` depends on that position-to-ID mapping.
        int[] result = {1, 2, 3, 4, 5, 6, 7, 8};
        return result;
    }

	public static int getColumnCount() {
		return columnCount;
	}
	
	/**
	 * 読み込んだ行をもとに、時間帯データを入れ替える
	 */
	public static void importRow(SQLiteDatabase db, String[] importRow) {
		// The row must have 8 time fields (indexes 0 to 7) followed by a device ID, a clear flag
		// and a sync datetime. Any other length returns without touching the table.
		if (importRow.length != 11) {
			return;
		}
		try {
			// The delete and every insert share one transaction. A parse error in any field jumps
			// to the catch, skips `setTransactionSuccessful`, and rolls the table back to its
			// earlier contents. `deleteAll` and `insert` catch their own errors, so their failures
			// do not cause this rollback.
			db.beginTransaction();
			TimeZoneRecord record;
			TimeZoneRecord zoneRecord;
			
			// Indexes 8 to 10 are read before the deletion, so a bad number here aborts before
			// anything changes.
			int deviceId = Integer.parseInt(importRow[8]);
			int clearFlg = Integer.parseInt(importRow[9]);
			String syncEntDatetime = importRow[10];
			zoneRecord = new TimeZoneRecord();
			// Removes every zone row. After this import the table holds only IDs 1, 3, 5, 7 and 8.
			zoneRecord.deleteAll(db);

			//奇数番目の時刻を次の時刻で上書きする
			importRow[1] = importRow[2];
			// The caller's array is modified in place. After these copies, field i+1 for i = 0, 2
			// and 4 holds the next zone's start, which the loop uses as the current zone's end.
			importRow[3] = importRow[4];
			importRow[5] = importRow[6];
			//各時間帯レコードは順番にIDに関連付けて挿入する
			for (int i = 0; i < getZoneIds().length - 1; i++) {

			    //ID=2,4,6は挿入しない
			    if (i == 1 || i == 3 || i == 5) {
                   // With i = 0, 2, 4 and 6 the loop writes IDs 1, 3, 5 and 7. For example, field
                   // 0 "0500" and field 2 "1100" make ID 1 run from 5:00 to 11:00.
                   continue;
                }
				record = new TimeZoneRecord();
			    record.setRecordId(getZoneIds()[i]);
                
				// Each time field is a string whose first two characters are the hour and the next
				// two the minute. A field shorter than 4 characters throws and rolls the import
				// back.
				record.setHourStart(Integer.parseInt(importRow[i].substring(0, 2)));
				record.setMinuteStart(Integer.parseInt(importRow[i].substring(2, 4)));
				record.setHourEnd(Integer.parseInt(importRow[i + 1].substring(0, 2)));
				record.setMinuteEnd(Integer.parseInt(importRow[i + 1].substring(2, 4)));
				// The parsed device ID is stored in `level`, which `insert` writes to the
				// DEVICE_ID column.
				record.setLevel(deviceId);
				record.setClearFlg(clearFlg);
				record.setStatus(0);
				record.setSyncEntDatetime(syncEntDatetime);
				record.insert(db);
			}
		
			//最後の時刻から先頭の時刻までを時間帯ID=8にセットする
			int[] zoneIds = getZoneIds();
			// Index 7 is ID 8. Its start is field 7 and its end is field 0, which closes the ring
			// back to ID 1's start.
			int index = zoneIds.length - 1;
		    record =  new TimeZoneRecord();
		    record.setRecordId(getZoneIds()[index]);
		    //開始時刻
			record.setHourStart(Integer.parseInt(importRow[7].substring(0, 2)));			
			record.setMinuteStart(Integer.parseInt(importRow[7].substring(2, 4)));	
			//終了時刻
            record.setHourEnd(Integer.parseInt(importRow[0].substring(0, 2)));
			record.setMinuteEnd(Integer.parseInt(importRow[0].substring(2, 4)));	
			record.setLevel(deviceId);
			record.setClearFlg(clearFlg);
			record.setStatus(0);
			record.setSyncEntDatetime(syncEntDatetime);
			record.insert(db);
			
			// Marks the delete and all inserts for commit. Without this call, `endTransaction`
			// discards them.
			db.setTransactionSuccessful();		

		} catch(Exception e){
		} finally {
			// Runs on every path, including the early failures inside the try, so the transaction
			// opened above is always closed.
			db.endTransaction();
		}
	}

	/**
	 * Returns the absolute gap in whole minutes, truncated, whichever calendar comes first.
	 * Example: 5:00 and 11:00 on the same day differ by 21,600,000 ms, which is 21,600 s or 360
	 * minutes. It returns -1 only if the calendar arithmetic throws.
	 */
	private int minutesBetween(Calendar cal1, Calendar cal2) {
	 	int result = -1;
	 	try {
	 	 	long msec = cal1.getTimeInMillis() - cal2.getTimeInMillis();
    		//絶対値を算出
		 	if ( msec < 0 ) {
		  	 msec = msec * -1;
		 	}
     		//分に換算する
     		result = (int)(msec / 1000) / 60;
     	} catch(Exception err){
			result = -1;
		}
     	return result;
    }

	public static String getTableName() {
		return "M_TIMEZONE";
	}

	/**
	 * The column order here must match `getColumnNames` and `getColumnTypes`, because `readCursor`
	 * reads `SELECT *` results by position.
	 */
	public static String getCreateTableSql() {
		String sql = "";
		sql += " CREATE TABLE " + getTableName() + "  (";
		sql += "      ID                             INTEGER PRIMARY KEY,";
		sql += "      TIME_HOUR_STR                  INTEGER,";
		sql += "      TIME_MIN_STR                   INTEGER,";
		sql += "      TIME_HOUR_END                  INTEGER,";
		sql += "      TIME_MIN_END                   INTEGER,";
		sql += "      DALVAREN_SEND       INTEGER,";
		sql += "      DEVICE_ID        INTEGER,";
		sql += "      SUB_ID           INTEGER,";
		sql += "      SYNC_ENT_DATETIME TEXT";
		sql += "  ) ";
		return sql;
	}
	
	/**
	 * This order drives the INSERT column list and the positional reads in `readCursor`.
	 */
	public static String[] getColumnNames() {
		return new String[] {
				"ID",
				"TIME_HOUR_STR",
				"TIME_MIN_STR",
				"TIME_HOUR_END",
				"TIME_MIN_END",
				"DALVAREN_SEND",
				"DEVICE_ID",
				"SUB_ID",
				"SYNC_ENT_DATETIME"
		};
	}
	
	public static String[] getColumnTypes() {
		return new String[] {
				"INTEGER PRIMARY KEY",
				"INTEGER",
				"INTEGER",
				"INTEGER",
				"INTEGER",
				"INTEGER",
				"INTEGER",
				"INTEGER",
				"TEXT"
		};
	}

	public TimeZoneRecord() {}

	/**
	 * With true, the sync fields start at 0 and an unquoted datetime string. With false they keep
	 * Java's field defaults, as with the no-argument constructor.
	 */
	public TimeZoneRecord(boolean inited) {
		if (inited) {
			level = 0;
			clearFlg = 0;
			syncEntDatetime = "20130101000000000";
		}
	}

	@Override
	String getSubId() {
		return "ID";
	}

	/**
	 * Deletes every row in the table. Errors are swallowed, so the caller cannot tell whether it
	 * succeeded.
	 */
	public void deleteAll(SQLiteDatabase sqLiteDatabase) {
		try {
			sqLiteDatabase.execSQL("DELETE FROM " + getTableName() + " ");
		} catch (Exception e) {}
	}

	/**
	 * Reads row ID 1 into the given record, not into this one. It returns true even when no such
	 * row exists, in which case the target is left unchanged. Only an exception gives false.
	 */
	public boolean loadFirstInto(TimeZoneRecord firstRecord) {
		boolean result = false;
		
		try {
			SQLiteCursor cursor;
			int count;
			String sql = "SELECT * FROM " + getTableName();
			sql += " WHERE ID = " + 1 + " ";
			sql += " ORDER BY ID  ";	
            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			
			count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				firstRecord.readCursor(cursor);
				cursor.moveToNext();
			}
			cursor.close();
			// Reached after zero or one reads. Because ID is the primary key, the loop runs at
			// most once.
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result; 
	}

	/**
	 * Loads the row whose ID equals this record's `recordId` into this record. As with
	 * `loadFirstInto`, a missing row still returns true and leaves the fields as they were.
	 */
	public boolean loadById() {
		boolean result = false;

		try {
			SQLiteCursor cursor;
			int count;
			String sql = " SELECT * ";
			sql += "   FROM " + getTableName();
			sql += "  WHERE ID = " + recordId + " ";
			cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				readCursor(cursor);
				cursor.moveToNext();
			}
			cursor.close();
			result = true;
		} catch (Exception e) {
			result = false;
		}
		
		return result;
	}
	
    //指定DBから、全ての時間帯データを読み込む
    public boolean loadAllWith(SQLiteDatabase db, ArrayList<TimeZoneRecord> zoneArray) {
        // Same as `loadAll`, but reads from the given database instead of AppState.mainDb. Rows
        // are appended in ID order, and the list is not cleared first.
        boolean result = false;

        try {
            SQLiteCursor cursor;
	        int count;
	        String sql = "SELECT * FROM " + getTableName();
            sql += " ORDER BY ID  ";
	        cursor = (SQLiteCursor) db.rawQuery(sql, null);
	        count = cursor.getCount();
	        cursor.moveToFirst();
	        for (int i = 0; i < count; i++) {
		        //登録が必要なレコード数分、繰り返し読み込み
		        TimeZoneRecord record = new TimeZoneRecord();
                record.readCursor(cursor);
		        zoneArray.add(record);
		        cursor.moveToNext();
	        }
	        cursor.close();
	        result = true;
        } catch (Exception e) {
	        result = false;
        }

        return result;
    }

    /**
     * 全ての時間帯データを読み込む
     */
	public boolean loadAll(ArrayList<TimeZoneRecord> zoneArray) {
		// Appends one new record per row, in ascending ID order, to whatever the list already
		// holds. It returns false only when the query or a read throws, which may leave some rows
		// already added.
		boolean result = false;
		
		try {
			SQLiteCursor cursor;
			int count;
			String sql = "SELECT * FROM " + getTableName();
			sql += " ORDER BY ID  ";
			cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
			count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				//登録が必要なレコード数分、繰り返し読み込み
				TimeZoneRecord record = new TimeZoneRecord();
				record.readCursor(cursor);
				zoneArray.add(record);
				cursor.moveToNext();
			}
			cursor.close();
			result = true;
		} catch (Exception e) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * 時間帯から通知時刻を得る
	 * @param latestZone          時間帯ID
	 * @param notifyHoursArray    得られた時刻(時)
	 * @param notifyMinutesArray  得られた時刻(分)
	 * @param validArray          通知時刻が時間帯ID=1の開始時刻より前ならtrue
	 */
	public void computeNotifyTime(int latestZone, ArrayList<Integer> notifyHoursArray,
			                               ArrayList<Integer> notifyMinutesArray,
			                               ArrayList<Boolean> validArray) {
        //読み込む時間帯IDを算出
        int RealizeZoneId = 0;
        
        // Zones 2, 4 and 6 share the times of rows 1, 3 and 5, so the time values are always read
        // from the odd row or from row 7 or 8. Any other value falls back to row 1.
        switch (latestZone) {
            case 8:
                RealizeZoneId = 8;
                break;
            case 3:
            case 4:
                RealizeZoneId = 3;
                break;
            case 5:
            case 6:
                RealizeZoneId = 5;
                break;
            case 7:
                RealizeZoneId = 7;
                break;
            default: //1,2,その他
                RealizeZoneId = 1;
        }

        try {
            boolean result;
			TimeZoneRecord zoneRecord =  new TimeZoneRecord();
			zoneRecord.setRecordId(RealizeZoneId);
			if (!zoneRecord.loadById()) {
				notifyHoursArray.add(0);
				notifyMinutesArray.add(0);
				result = false;
			} else {
				// Both calendars are put on the same fixed day so that only the time of day
				// affects the difference. Seconds and milliseconds keep the current values.
				Calendar calStart = Calendar.getInstance();
				calStart.set(Calendar.YEAR, 2014);
				calStart.set(Calendar.MONTH, 0);
				calStart.set(Calendar.DAY_OF_MONTH, 1);
				calStart.set(Calendar.HOUR_OF_DAY, zoneRecord.getHourStart());
				calStart.set(Calendar.MINUTE, zoneRecord.getMinuteStart());
				
				Calendar calEnd = Calendar.getInstance();
				calEnd.set(Calendar.YEAR, 2014);
				calEnd.set(Calendar.MONTH, 0);
				// When the zone's start is not before its end (it crosses midnight, or start
				// equals end), the end is placed on the next day. Example: 22:00 to 1:00 gives a
				// gap of 180 minutes.
				if (zoneRecord.getStartHhmm() < zoneRecord.getHourEnd() * 100 + zoneRecord.getMinuteEnd()) {
					calEnd.set(Calendar.DAY_OF_MONTH, 1);
					calEnd.set(Calendar.HOUR_OF_DAY, zoneRecord.getHourEnd());
					calEnd.set(Calendar.MINUTE, zoneRecord.getMinuteEnd());
				} else {
					calEnd.set(Calendar.DAY_OF_MONTH, 2);
					calEnd.set(Calendar.HOUR_OF_DAY, zoneRecord.getHourEnd());
					calEnd.set(Calendar.MINUTE, zoneRecord.getMinuteEnd());					
				}		
				
				// This is -1 only if `minutesBetween` throws. Otherwise it is the zone length in
				// minutes.
				int diff = minutesBetween(calStart, calEnd);
				if (diff >= 0) {
					int addingMin = 0;
					// The notification falls at a fraction of the zone. Zones 7 and 8 use the
					// midpoint, the even zones use three quarters of the way in, and the rest use
					// one quarter. Example: row 1 runs 5:00 to 11:00 (360 minutes). Zone 1 adds 90
					// minutes, giving 6:30, and zone 2 adds 270 minutes, giving 9:30.
					switch (latestZone) {
					    case 8:
					    case 7:
					    	addingMin = diff / 2;
							break;
							
						case 2:
						case 4:
						case 6:
							addingMin = diff * 3 / 4;
							break;
							
						default:
							addingMin = diff / 4;
							break;
					}
					
					// Adding the minutes can roll past midnight into the next day. Only the hour
					// and minute are read back.
					calStart.add(Calendar.MINUTE, addingMin);

                    //通知時刻を設定
					notifyHoursArray.add(calStart.get(Calendar.HOUR_OF_DAY));
					notifyMinutesArray.add(calStart.get(Calendar.MINUTE));


					//通知時刻か有効かを評価
                    TimeZoneRecord record0 = new TimeZoneRecord();
                    TimeZoneRecord record1 = new TimeZoneRecord();
					
					// The return value is ignored. If row 1 is missing, `record1` keeps start 0:00
					// and no notification time counts as earlier.
					record0.loadFirstInto(record1);

					int NotifyHHMM = calStart.get(Calendar.HOUR_OF_DAY) * 100 + calStart.get(Calendar.MINUTE);
					// The flag is true only when the notification time is strictly before row 1's
					// start. Example: zone 8 from 1:00 to 4:00 gives 2:30, and 230 < 400 with the
					// default row 1, so the flag is true.
					if (NotifyHHMM <  record1.getHourStart() * 100 + record1.getMinuteStart()) {
						result = true;
					} else {
						result = false;
					}
				}else {
                    //差分が負ならば通知しない
					notifyHoursArray.add(0);
					notifyMinutesArray.add(0);
					result = false;
				}
			
			}
			// Each branch adds one hour, one minute and one flag, so callers can read the three
			// lists at the same index.
			validArray.add(result);
        } catch (Exception e) {
            notifyHoursArray.add(0);
            notifyMinutesArray.add(0);
            validArray.add(false);
         }	
		
	}


	/**
	 * syncDateRangeの範囲内にある時間帯レコードを読み込んでTrueを返す
	 */
	public boolean loadBySyncRange(ArrayList<TimeZoneRecord> timeZoneArray, String syncDateRangeStart, String syncDateRangeEnd) {
		SQLiteCursor cursor;
		int count;

		boolean result = false;
		try {
			String sql = "";
			
			// SYNC_ENT_DATETIME is compared as text against bound parameters. This gives a
			// half-open range [start, end), which orders correctly for fixed-width digit strings.
			sql += "SELECT * FROM " + getTableName() + " ";
	        sql += "  WHERE (SYNC_ENT_DATETIME >= ? " ;
	        sql += "   AND  SYNC_ENT_DATETIME <  ?) " ;
			sql += " ORDER BY ID  ";	

			cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql,
					new String[] {String.valueOf(syncDateRangeStart), String.valueOf(syncDateRangeEnd)});
			
			count  = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				TimeZoneRecord record = new TimeZoneRecord();
				record.readCursor(cursor);
				timeZoneArray.add(record);
				cursor.moveToNext();
			}
			cursor.close();
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	
	}

    //時間帯の中で、最後に同期したレコードの同期日時を取得
    public String getLastSyncDatetime() {
        // Keeps "-1" only if the query throws.
        String lastSyncDatetime = "-1";
        SQLiteCursor cursor;
        int count;

        try {
            String sql = "";
            // MAX with no GROUP BY always yields exactly one row. On an empty table its value is
            // NULL, so `getString` returns null rather than "-1".
            sql += " SELECT MAX(SYNC_ENT_DATETIME) ";
            sql += "   FROM " + getTableName() + " ";

            cursor = (SQLiteCursor) AppState.mainDb.rawQuery(sql, null);
            count = cursor.getCount();

            cursor.moveToFirst();
            String value = "-1";
            for (int i = 0; i < count; i++) {
                value = cursor.getString(0);
            }
            cursor.close();
            lastSyncDatetime = value;

        } catch (Exception e) {}

        return lastSyncDatetime;
    }


	/**
	 * `scheduleHhmm` holds five HHMM boundaries in the order morning, noon, evening, night and
	 * late night, as filled by `loadZoneBounds`. Each zone runs from its boundary up to the next
	 * one and returns 1, 3, 5, 7 or 8, or 0 when nothing matches. Example with {500, 1100, 1600,
	 * 2200, 100}: 2330 falls in the wrapped 2200–100 interval and gives 7, while 300 falls in
	 * 100–500 and gives 8.
	 */
	public int getZoneByTime(int hhmm, int previousZone, int[] scheduleHhmm) {
		int zone = 0;
		try {
			//朝
			if (scheduleHhmm[0] < scheduleHhmm[1]) {
				if (hhmm >= scheduleHhmm[0] && hhmm < scheduleHhmm[1]) {
					zone = 1;
					return zone;
				}
			} else {
				// When a boundary is not before the next one, the interval wraps midnight. It then
				// matches from the boundary up to 2400 inclusive, or from 0 up to the next
				// boundary.
				if ((hhmm >= scheduleHhmm[0] && hhmm <= 2400) || (hhmm >= 0 && hhmm < scheduleHhmm[1])) {
					zone = 1;
					return zone;					
				}
			}
			//昼
			if (scheduleHhmm[1] < scheduleHhmm[2]) {
				if (hhmm >= scheduleHhmm[1] && hhmm < scheduleHhmm[2]) {
					zone = 3;
					return zone;
				}
			} else {
				if ((hhmm >= scheduleHhmm[1] && hhmm <= 2400) || (hhmm >= 0 && hhmm < scheduleHhmm[2])) {
					zone = 3;
					return zone;					
				}
			}			
			//夕
			if (scheduleHhmm[2] < scheduleHhmm[3]) {
				if (hhmm >= scheduleHhmm[2] && hhmm < scheduleHhmm[3]) {
					zone = 5;
					return zone;
				}
			} else {
				if ((hhmm >= scheduleHhmm[2] && hhmm <= 2400) || (hhmm >= 0 && hhmm < scheduleHhmm[3])) {
					zone = 5;
					return zone;					
				}
			}
			// Night, from boundary 3 to boundary 4.
			if (scheduleHhmm[3] < scheduleHhmm[4]) {
				if (hhmm >= scheduleHhmm[3] && hhmm < scheduleHhmm[4]) {
					zone = 7;
					return zone;
				}
			} else {
				if ((hhmm >= scheduleHhmm[3] && hhmm <= 2400) || (hhmm >= 0 && hhmm < scheduleHhmm[4])) {
					zone = 7;
					return zone;					
				}
			}
			//深夜
			if (scheduleHhmm[4] >= scheduleHhmm[0]) {
				//日付をまたぐ
				if ((hhmm >= scheduleHhmm[4] && hhmm <= 2400) || (hhmm >= 0 && hhmm < scheduleHhmm[0])) {
					// Here late night counts as wrapping when its start is at or after the morning
					// boundary, which is why the test uses >= and not the strict < used above.
					zone = 8;
				}
			} else {
				//日付をまたがない
				if ((hhmm >= scheduleHhmm[4] && hhmm < scheduleHhmm[0])) {
					zone = 8;
				}				
			}			
		} catch (Exception err){
			// An array shorter than five elements ends up here. Every earlier match has already
			// returned, so the method returns 0.
			AppState.logError("M_TIMEZONE GetTimeZoneBySetting err. " + err.getMessage());
		}
		return zone;
	}


    //戻り値 0は未定義、1〜8は時間帯ID
    public int getZoneByTimeAndFlag(int hhmm, int beforeDinner, int[] scheduleHhmm) {
        // Same interval logic as `getZoneByTime`. The first three zones return their odd ID when
        // `beforeDinner` is 0 and the even ID otherwise, while night and late night always give 7
        // and 8.
        int zone = 0;
        try {
            //朝
            if (scheduleHhmm[0] < scheduleHhmm[1]) {
                if (hhmm >= scheduleHhmm[0] && hhmm < scheduleHhmm[1]) {
                    zone = (beforeDinner == 0) ? 1 : 2;
                    return zone;
                }
            } else {
                if ((hhmm >= scheduleHhmm[0] && hhmm <= 2400) || (hhmm >= 0 && hhmm < scheduleHhmm[1])) {
                    zone = (beforeDinner == 0) ? 1 : 2;
                    return zone;
                }
            }
            //昼
            if (scheduleHhmm[1] < scheduleHhmm[2]) {
                if (hhmm >= scheduleHhmm[1] && hhmm < scheduleHhmm[2]) {
                    zone = (beforeDinner == 0) ? 3 : 4;
                    return zone;
                }
            } else {
                if ((hhmm >= scheduleHhmm[1] && hhmm <= 2400) || (hhmm >= 0 && hhmm < scheduleHhmm[2])) {
                    zone = (beforeDinner == 0) ? 3 : 4;
                    return zone;
                }
            }
            //夕
            if (scheduleHhmm[2] < scheduleHhmm[3]) {
                if (hhmm >= scheduleHhmm[2] && hhmm < scheduleHhmm[3]) {
                    zone = (beforeDinner == 0) ? 5 : 6;
                    return zone;
                }
            } else {
                if ((hhmm >= scheduleHhmm[2] && hhmm <= 2400) || (hhmm >= 0 && hhmm < scheduleHhmm[3])) {
                    zone = (beforeDinner == 0) ? 5 : 6;
                    return zone;
                }
            }
            if (scheduleHhmm[3] < scheduleHhmm[4]) {
                if (hhmm >= scheduleHhmm[3] && hhmm < scheduleHhmm[4]) {
                    zone = 7;
                    return zone;
                }
            } else {
                if ((hhmm >= scheduleHhmm[3] && hhmm <= 2400) || (hhmm >= 0 && hhmm < scheduleHhmm[4])) {
                    zone = 7;
                    return zone;
                }
            }
            //深夜
            if (scheduleHhmm[4] >= scheduleHhmm[0]) {
                //日付をまたぐ
                if ((hhmm >= scheduleHhmm[4] && hhmm <= 2400) || (hhmm >= 0 && hhmm < scheduleHhmm[0])) {
                    zone = 8;
                }
            } else {
                //日付をまたがない
                if ((hhmm >= scheduleHhmm[4] && hhmm < scheduleHhmm[0])) {
                    zone = 8;
                }
            }
        } catch (Exception err){
            AppState.logError("M_TIMEZONE GetTimeZoneBySetting err. " + err.getMessage());
        }

        return zone;
    }
	
	
	
	/**
	 * Fills `durations[0..4]` with the start HHMM of rows 1, 3, 5, 7 and 8, in the layout that
	 * `getZoneByTime` expects. Rows that are absent leave their slots untouched, so an empty table
	 * changes nothing.
	 */
	public void loadZoneBounds(int[] durations) {
		try {
			TimeZoneRecord record =  new TimeZoneRecord();
        	ArrayList<TimeZoneRecord> zoneRecords = new ArrayList<TimeZoneRecord>();
        	boolean result = record.loadAll(zoneRecords);
        	if (result) {
        		// Rows with other IDs (2, 4, 6) do not match any case and are ignored.
        		for (int i = 0; i < zoneRecords.size(); i++) {
        			switch(zoneRecords.get(i).getRecordId()) {
        			    case 1: // 朝
        				    durations[0] = zoneRecords.get(i).getHourStart() * 100 +
        						                   zoneRecords.get(i).getMinuteStart();
        					break; 
                        case 3: // 昼
                            durations[1] = zoneRecords.get(i).getHourStart() * 100 +
                                                   zoneRecords.get(i).getMinuteStart();
                            break;                            
                        case 5: // 夕
                            durations[2] = zoneRecords.get(i).getHourStart() * 100 +
                                                   zoneRecords.get(i).getMinuteStart();
                            break;                            
                        case 7: // 夜
                            durations[3] = zoneRecords.get(i).getHourStart() * 100 +
                                                   zoneRecords.get(i).getMinuteStart();
                            break;                            
                        case 8: // 深夜
                            durations[4] = zoneRecords.get(i).getHourStart() * 100 +
                                                   zoneRecords.get(i).getMinuteStart();
                            break;                            
        			}
        		}
        	} else {
        		//設定されているレコードから、境界値を得られなかったので標準設定時刻を返す。
        		durations[0] = 500; // 朝
        		// Fallback boundaries, used when `loadAll` reports failure.
        		durations[1] = 1100; // 昼
        		durations[2] = 1600; // 夕
        		durations[3] = 2200; // 夜
        		durations[4] = 100; // 深夜
        	}
		} catch (Exception e) {
            //設定されているレコードから、境界値を得られなかったので標準設定時刻を返す。
			durations[0] = 500; // 朝
			// Fallback boundaries, also used when `durations` has fewer than five slots and a
			// write throws.
			durations[1] = 1100; // 昼
			durations[2] = 1600; // 夕
			durations[3] = 2200; // 夜
			durations[4] = 100; // 深夜
		}
	}
	
	
	/**
	 * Writes every column, in `getColumnNames` order, for this record's current fields. Errors are
	 * caught and dropped, so a duplicate ID or a missing table leaves no trace.
	 */
	public void insert(SQLiteDatabase db) {
		try {
			String sql = "";
			sql += "INSERT INTO " + getTableName() + " (";
			for (int i = 0; i < getColumnNames().length; i++) {
				if (i == getColumnNames().length - 1) {
					sql += " " + getColumnNames()[i] + " ";
				} else {
					sql += " " + getColumnNames()[i] + ", ";
				}
			}
			sql += ") values ( ";
			// The numeric fields are inserted as literals. Only the sync datetime goes in through
			// a bound parameter.
			sql += "  " + recordId + ", "; 

			sql += "  " + hourStart + ", ";
			sql += "  " + minuteStart + ", ";
			sql += "  " + hourEnd + ", ";
			sql += "  " + minuteEnd + ", ";
			// Values follow getColumnNames order: deviceId goes to DALVAREN_SEND, level to DEVICE_ID
			// and clearFlg to SUB_ID. update and readCursor use the same mapping, so all three
			// must change together.
			sql += "  " + deviceId + ", ";
			sql += "  " + level + ", ";
			sql += "  " + clearFlg + ", ";
			sql += " ? ";
			sql += " ) ";
			db.execSQL(sql, new Object[] {String.valueOf(syncEntDatetime)});
		} catch(Exception err){
			err.getMessage();
		}
	}

	/**
	 * Rewrites every column except ID for the row matching `recordId`. A missing row updates
	 * nothing, and no error is raised.
	 */
	public void update(SQLiteDatabase db) {
		try {
			String sql = "";
			sql += "UPDATE " + getTableName() + " ";
			sql += "   SET TIME_HOUR_STR =  " + hourStart + ", ";
			sql += "       TIME_MIN_STR =   " + minuteStart + ", ";
			sql += "       TIME_HOUR_END =  " + hourEnd + ", ";
			sql += "       TIME_MIN_END =   " + minuteEnd + ", ";
			sql += "       DALVAREN_SEND =  " + deviceId + ", ";
			sql += "       DEVICE_ID = " + level + ",  ";
			sql += "       SUB_ID = " + clearFlg + ",  ";
			sql += "       SYNC_ENT_DATETIME = ?  ";
			sql += " WHERE ID =  " + recordId + " ";
			// Any exception from either statement is swallowed, as in `insert`.
			db.execSQL(sql, new Object[] {String.valueOf(syncEntDatetime)});
			db.execSQL("commit");		
		} catch (Exception err){
			err.getMessage();
		}	
	}


	public int getHourStart() {
		return hourStart;
	}

	public void setHourStart(int hourStart) {
		this.hourStart = hourStart;
	}

	public int getMinuteStart() {
		return minuteStart;
	}

	public void setMinuteStart(int minuteStart) {
		this.minuteStart = minuteStart;
	}

	public int getHourEnd() {
		return hourEnd;
	}

	public void setHourEnd(int hourEnd) {
		this.hourEnd = hourEnd;
	}

	public int getMinuteEnd() {
		return minuteEnd;
	}

	public void setMinuteEnd(int minuteEnd) {
		this.minuteEnd = minuteEnd;
	}

	public String getStartTime() {
		String result = "";
		// Zero-pads both parts, so 9 and 5 give "09:05".
		result = String.format("%02d", hourStart) + ":" + String.format("%02d", minuteStart);
		return result;
	}

	public String getEndTime() {
		String result = "";
		result = String.format("%02d", hourEnd) + ":" + String.format("%02d", minuteEnd);
		return result;
	}

	public int getStartHhmm() {
		int result = 0;
		// Example: 22:30 gives 2230. This is only comparable to other HHMM values, not usable as a
		// duration.
		result = hourStart * 100 + minuteStart;
		return result;
	}

	public int getStartMinutes() {
		int result = 0;
		// Minutes since midnight, e.g. 22:30 gives 1350. The differences between such values are
		// durations.
		result = hourStart * 60 + minuteStart;
		return result;
	}

	public int getEndMinutes() {
		int result = 0;
		result = hourEnd * 60 + minuteEnd;
		return result; 
	}

    //定形スケジュールに従っているかを調べる。
	public boolean isDefaultSchedule(SQLiteDatabase db) {
		// Returns false if loading fails, if the row count differs from the five reference
		// entries, or if a row whose ID appears in `getDefaultSchedule` has a different start or
		// end. Rows whose ID is not in the reference list are not checked. An exception falls
		// through to the final `return true`.
		try {
			TimeZoneRecord findRecord = new TimeZoneRecord();
			ArrayList<TimeZoneRecord> schedule = new ArrayList<TimeZoneRecord>();
			schedule.clear();			
			if (!findRecord.loadAllWith(db, schedule)) {
			   return false;
		    }
			// Only the count is compared here. The IDs themselves are checked one row at a time
			// below.
			if (schedule.size() != getDefaultSchedule().length) {
			    return false;
		    }

			for (int i = 0; i < schedule.size(); i++) {
                //scheduleのレコードに対応するscheduleDefaultのレコードを得る	
			   for (int j = 0; j < getDefaultSchedule().length; j++) {
			   	  // Skips reference entries until the one with this row's ID. A row ID with no
			   	  // reference entry skips them all and passes.
			   	  if (schedule.get(i).getRecordId() != Integer.parseInt(getDefaultSchedule()[j][0])) {
			   		  continue;
			   	  }
			   	  if (schedule.get(i).getHourStart() != Integer.parseInt(getDefaultSchedule()[j][1]) ) {
			   	  	 return false;  //不正であることが分かればそこで脱出					
			   	  }
			   	  if (schedule.get(i).getMinuteStart() != Integer.parseInt(getDefaultSchedule()[j][2]) ) {
			   	  	 return false;
			   	  }		
			   	  if (schedule.get(i).getHourEnd() != Integer.parseInt(getDefaultSchedule()[j][3]) ) {
			   	  	 return false;  
			   	  }
			   	  if (schedule.get(i).getMinuteEnd() != Integer.parseInt(getDefaultSchedule()[j][4]) ) {
			   	  	 return false;
			   	  }
			   	  //この時間帯レコードはデフォルトスケジュールの標準値に一致
			   	  if (schedule.get(i).getRecordId() == 1 ||
			   		  schedule.get(i).getRecordId() == 2 ||
			   		  schedule.get(i).getRecordId() == 3) {
			   		  if (schedule.get(i).getEndMinutes() - schedule.get(i).getStartMinutes() == 10) {
			   			  return true;
			   		  }
			   		  if (schedule.get(i).getStartMinutes() == 1430 && schedule.get(i).getEndMinutes() == 0) {
			   			  return true;
			   		  }
			   	  }
			   }
					
			}
		} catch (Exception err) {}		
		//全レコードの中で不正スケジュールが見つからなかったので、定形とみなす。
		return true;
	}

	/**
	 * Uses the same zone-to-row mapping as `computeNotifyTime` and compares the row's times with
	 * the device's current hour and minute.
	 */
	public boolean isInZoneNow(int latestZone) {
        //読み込む時間帯IDを算出
        int RealizeZoneId = 0;

        switch (latestZone) {
            case 8:
                RealizeZoneId = 8;
                break;
            case 3:
            case 4:
            	RealizeZoneId = 3;
                break;
            case 5:
            case 6:
            	RealizeZoneId = 5;
                break;
            case 7:
            	RealizeZoneId = 7;
                break;
            default:
            	RealizeZoneId = 1;
                
        }
		boolean result = false;
		try {
			TimeZoneRecord zoneRecord =  new TimeZoneRecord();
			zoneRecord.setRecordId(RealizeZoneId);
			if (zoneRecord.loadById()) {
				Calendar calendar = Calendar.getInstance();
				//当日同士の中で比較
				if (zoneRecord.getStartHhmm() < zoneRecord.getHourEnd() * 100 + zoneRecord.getMinuteEnd()) {
					// For a zone that does not cross midnight, the current time must satisfy start
					// <= now < end.
					boolean isStart = zoneRecord.getStartHhmm() <= calendar.get(Calendar.HOUR_OF_DAY) * 100 +
			                                                calendar.get(Calendar.MINUTE);
					boolean isEnd = zoneRecord.getHourEnd() * 100 + zoneRecord.getMinuteEnd() > calendar.get(Calendar.HOUR_OF_DAY) * 100 +
			                                           calendar.get(Calendar.MINUTE);
					result = isStart & isEnd;
				} else {
			    //日付をまたぐ時
				boolean isStart = (zoneRecord.getStartHhmm() <= calendar.get(Calendar.HOUR_OF_DAY) * 100 +
			                                              calendar.get(Calendar.MINUTE));
				// For a wrapping zone, matching either side of midnight is enough: now >= start or
				// now < end. When start equals end this branch is taken, and every time of day
				// counts as inside.
				boolean isEnd = (zoneRecord.getHourEnd() * 100 + zoneRecord.getMinuteEnd() > calendar.get(Calendar.HOUR_OF_DAY) * 100 +
			                                         calendar.get(Calendar.MINUTE));
				result = isStart | isEnd;
				}
			} else {
				//DBレコードを取得できなかった時は無効にする。
				result = false;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

    /**
     * Reads columns by position, so the query must return them in `getColumnNames` order, as
     * `SELECT *` on this table does. An error partway through leaves the earlier fields updated
     * and the later ones unchanged.
     */
    public void readCursor(SQLiteCursor cursor) {
        try {
            recordId  = cursor.getInt(0);
            hourStart = cursor.getInt(1);
            minuteStart = cursor.getInt(2);
            hourEnd = cursor.getInt(3);
            minuteEnd = cursor.getInt(4);
            deviceId = cursor.getInt(5);
            level = cursor.getInt(6);
            clearFlg = cursor.getInt(7);
            syncEntDatetime = cursor.getString(8);
        } catch (Exception err) {}
    }


	
}
