/*
 * Turns lists of health-record objects into delimited text and posts that text to an upload server
 * over HTTP. Each public encode method joins one record's fields with ",," and puts ";;" between
 * records. Free-text fields go through UrlEncodeUtil.padSeparatorsTrimmed and picture byte fields
 * through AppState.encodeToString; other values are appended as they are. encodeBasalData also
 * nests, inside one field per record, a "::"-separated list of "__"-joined items picked by sync
 * key. uploadData reads the shared static connection and credential fields, builds the URL with
 * buildUploadUrl, sends the text as a form POST and reports the server's reply through a
 * one-element output array.
 */
package app.upload;

import app.db.BasalInfo;
import app.db.BasalRecord2;
import app.db.BasalTempRecord;
import app.db.BloodPressureRecord;
import app.db.BolusRecord;
import app.db.EventRecord;
import app.db.EyeCheckRecord;
import app.db.Hba1cRecord;
import app.db.InsulinRecord;
import app.db.MealRecord;
import app.db.PompStopRecord;
import app.db.SmbgMemo;
import app.db.SmbgRecord;
import app.db.TwoDaysEntry;
import app.db.VibrateRecord;
import app.db.WeightRecord;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import app.sync.WalkRecord;

/**
 * Has no instance state: every member is static, so the connection fields below are shared by all
 * callers and must be set before uploadData runs.
 */
public class UploadDataEncoder {
	/**
	 * Host part of the URL that buildUploadUrl builds; a null value makes String.concat throw
	 * there.
	 */
	public static String serverHost = "192.168.137.1";
	/**
	 * When null or empty, buildUploadUrl leaves out the ":port" part of the URL.
	 */
	public static String serverPort = "8080";
	/**
	 * Sent unchanged as the DL_ID form field by uploadData.
	 */
	public static String dlId = "";
	/**
	 * Sent unchanged as the PATIENT_ID form field.
	 */
	public static String patientId = "";
	/**
	 * Sent as USER_ID; when null or empty, uploadData sends seven spaces instead.
	 */
	public static String userId = "";
	/**
	 * Sent unchanged as the USER_PW form field.
	 */
	public static String userPassword = "";

    /**
     * 2日エントリの結果を送信用の文字列に変換する
     *
     * @param records エントリ(2日エントリの結果)レコード型データリスト
     * @return エントリ(2日エントリの結果)
     */
    public static String encodeTwoDaysData(ArrayList<TwoDaysEntry> records)
    {
    	// Any exception, such as a null list or a null record, throws away the partial text and
    	// returns ""; an empty list also gives "".
    	try
    	{
    		StringBuffer sbResults = new StringBuffer();
    		for(int i = 0; i < records.size(); i++)
    		{
    			// The separator goes before every record except the first, so two records give
    			// "A;;B" with no trailing ";;".
    			if(i > 0)
    			{
    				sbResults.append(";;");
    			}

    			// Fields are positional, with no names in the output, so adding, removing or
    			// reordering one shifts every later field for whoever reads the string.
    			sbResults.append(records.get(i).getRecordId());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getStartDate());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getEndDate());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck01_1());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck01_1Time());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck01_2());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck01_2Time());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck02_1());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck02_1Time());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck02_2());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck02_2Time());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck03_1());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck03_1Time());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck03_2());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck03_2Time());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck04());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck04Time());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck05());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck05Time());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck06());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck06Time());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck07_1());
    			sbResults.append(",,");
    			// Only the free-text fields go through padSeparatorsTrimmed; check and time values
    			// are appended exactly as their getters return them.
    			sbResults.append(UrlEncodeUtil.padSeparatorsTrimmed(records.get(i).getCheck07_1Text()));
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck07_1Time());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck07_2());
    			sbResults.append(",,");
    			sbResults.append(UrlEncodeUtil.padSeparatorsTrimmed(records.get(i).getCheck07_2Text()));
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck07_2Time());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck07_3());
    			sbResults.append(",,");
    			sbResults.append(UrlEncodeUtil.padSeparatorsTrimmed(records.get(i).getCheck07_3Text()));
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck07_3Time());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck07_4());
    			sbResults.append(",,");
    			sbResults.append(UrlEncodeUtil.padSeparatorsTrimmed(records.get(i).getCheck07_4Text()));
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck07_4Time());
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck07_5());
    			sbResults.append(",,");
    			sbResults.append(UrlEncodeUtil.padSeparatorsTrimmed(records.get(i).getCheck07_5Text()));
    			sbResults.append(",,");
    			sbResults.append(records.get(i).getCheck07_5Time());
    			sbResults.append(",,");
    	        sbResults.append(UrlEncodeUtil.padSeparatorsTrimmed(records.get(i).getDoctMemo()));
    	        sbResults.append(",,");
    	        sbResults.append(UrlEncodeUtil.padSeparatorsTrimmed(records.get(i).getUserMemo()));
    	        sbResults.append(",,");
    	        sbResults.append(records.get(i).getNoticeCheckDate());
    	        sbResults.append(",,");
    	        sbResults.append(records.get(i).getNoticeFlgCheck01_1());
    	        sbResults.append(",,");
    	        sbResults.append(records.get(i).getNoticeFlgCheck01_2());
    	        sbResults.append(",,");
    	        sbResults.append(records.get(i).getNoticeFlgCheck02_1());
    	        sbResults.append(",,");
    	        sbResults.append(records.get(i).getNoticeFlgCheck02_2());
    	        sbResults.append(",,");
    	        sbResults.append(records.get(i).getNoticeFlgCheck03_1());
    	        sbResults.append(",,");
    	        sbResults.append(records.get(i).getNoticeFlgCheck03_2());
    	        sbResults.append(",,");
    	        sbResults.append(records.get(i).getNoticeFlgCheck04());
    	        sbResults.append(",,");
    	        sbResults.append(records.get(i).getNoticeFlgCheck05());
    	        sbResults.append(",,");
    	        sbResults.append(records.get(i).getNoticeFlgCheck06());
    	        sbResults.append(",,");
    	        sbResults.append(records.get(i).getNoticeFlgCheck07_1());
    	        sbResults.append(",,");
    	        sbResults.append(records.get(i).getNoticeFlgCheck07_2());
    	        sbResults.append(",,");
    	        sbResults.append(records.get(i).getNoticeFlgCheck07_3());
    	        sbResults.append(",,");
    	        sbResults.append(records.get(i).getNoticeFlgCheck07_4());
    	        sbResults.append(",,");
    	        sbResults.append(records.get(i).getNoticeFlgCheck07_5());
    	        sbResults.append(",,");
    	        sbResults.append(records.get(i).getNoticeFlgStartDate());
    	        sbResults.append(",,");
    	        // Picture byte data becomes text through AppState.encodeToString, the same
    	        // conversion uploadData applies to the whole DATA payload.
    	        sbResults.append(AppState.encodeToString(records.get(i).getCommentPicData()));
    	        sbResults.append(",,");
    	        sbResults.append(AppState.encodeToString(records.get(i).getOtherPicData1()));
    	        sbResults.append(",,");
    	        sbResults.append(AppState.encodeToString(records.get(i).getOtherPicData2()));
			    sbResults.append(",,");
			    // Start and end times are the last two fields, after the three picture fields.
			    sbResults.append(records.get(i).getStartTime());
			    sbResults.append(",,");
			    sbResults.append(records.get(i).getEndTime());
    		}

    		return sbResults.toString();
    	}
    	catch(Exception ex)
    	{
    		return "";
    	}
    }

	/**
	 * Builds the nested item list for one basal record. It keeps only the items whose sync key
	 * equals syncKk, joins each kept item's five fields with "__", and puts "::" between kept
	 * items. Example: items keyed K, X, K with syncKk K give "a__..__K::c__..__K", and the middle
	 * item is skipped. No match gives "". A null sync key on an item makes equals throw, and the
	 * whole list then becomes "".
	 */
	private static String encodeItemsFor(ArrayList<BasalInfo> items, String syncKk)
	{
        try
        {
        	StringBuffer sb = new StringBuffer();
            int searchCount = 0;
            for(int i = 0; i < items.size(); i++)
            {
            	// 同期キーがそろっていないものは除外する
                if(items.get(i).getSyncKeyDatetime().equals(syncKk) == false)
                {
                	continue;
                }

                // Counting matches instead of using i keeps skipped items from leaving a leading
                // or doubled "::".
                if(searchCount > 0)
                {
                	sb.append("::");
                }

            	sb.append(items.get(i).getId());
                sb.append("__");
                sb.append(items.get(i).getIndexNo());
                sb.append("__");
                sb.append(items.get(i).getStartTime());
                sb.append("__");
                sb.append(items.get(i).getInsulinRate());
                sb.append("__");
                // Each item repeats its sync key, which is the same key the owning record carries
                // as its last field.
                sb.append(items.get(i).getSyncKeyDatetime());

            	searchCount++;
            }

            return sb.toString();
        }
        catch(Exception ex)
        {
        	return "";
        }
	}

	/**
	 * 基礎インスリンの設定内容を送信用の文字列に変換する
	 *
	 * @param records 基礎インスリンの設定内容
	 * @return 基礎インスリンの設定内容
	 */
	public static String encodeBasalData(ArrayList<BasalRecord2> records, ArrayList<BasalInfo> items)
	{
		// Each record's matching items are nested as its seventh field. They use "::" and "__", so
		// the nested list stays inside one ",," field. The full item list is scanned again for
		// every record, so the work grows with records times items.
		try
		{
			StringBuffer sb = new StringBuffer();

			for(int i = 0; i < records.size(); i++)
			{
				if(i > 0)
				{
					sb.append(";;");
				}

		    	sb.append(records.get(i).getRecordId());
		        sb.append(",,");
		        sb.append(records.get(i).getMeasDateText());
		        sb.append(",,");
		        sb.append(records.get(i).getMeasTimeText());
		        sb.append(",,");
		        sb.append(records.get(i).getBasalId());
		        sb.append(",,");
		        // The basal name is the only free-text field in this record and the only one
		        // padded.
		        sb.append(UrlEncodeUtil.padSeparatorsTrimmed(records.get(i).getBasalName()));
		        sb.append(",,");
		        sb.append(records.get(i).getStopKbn());
		        sb.append(",,");
		        // encodeItemsFor catches its own exceptions, so a failure there only empties this
		        // field and the record is still written.
		        sb.append(encodeItemsFor(items, records.get(i).getSyncKeyDatetime()));
		        sb.append(",,");
		        sb.append(records.get(i).getSyncKeyDatetime());
	        }

	        return sb.toString();
		}
		catch(Exception ex)
		{
			return "";
		}
	}

	/**
	 * 一時設定内容を送信用の文字列に変換する
	 *
	 * @param records 一時設定内容
	 * @return 一時設定内容
	 */
	public static String encodeBasalTmpData(ArrayList<BasalTempRecord> records)
	{
		// Seven fields per record, with the cancel datetime last; any exception returns "".
		try
		{
			StringBuffer sb = new StringBuffer();

			for(int i = 0; i < records.size(); i++)
			{
				if(i > 0)
				{
					sb.append(";;");
				}

		    	sb.append(records.get(i).getRecordId());
		        sb.append(",,");
		        sb.append(records.get(i).getMeasDateString());
		        sb.append(",,");
		        sb.append(records.get(i).getMeasTimeString());
		        sb.append(",,");
		        sb.append(records.get(i).getTimeLength());
		        sb.append(",,");
		        sb.append(records.get(i).getInsulinRate());
		        sb.append(",,");
				sb.append(records.get(i).getInsulinPercent());
		        sb.append(",,");
				sb.append(records.get(i).getCancelDatetime());
	        }

	        return sb.toString();
		}
		catch(Exception ex)
		{
			return "";
		}
	}

	/**
   	 * 血圧サンプルデータを送信用の文字列に変換する
   	 *
   	 * @param records 血圧サンプルデータ
   	 * @return 血圧サンプルデータ
   	 */
	public static String encodeBloodData(ArrayList<BloodPressureRecord> records)
	{
		// Nine fields per record; only the memo, which comes last, is padded.
		try
		{
			StringBuffer sb = new StringBuffer();

			for(int i = 0; i < records.size(); i++)
			{
    			if(i > 0)
    			{
    				sb.append(";;");
    			}

    			sb.append(records.get(i).getRecordId());
    			sb.append(",,");
    			sb.append(records.get(i).getDateKey());
    			sb.append(",,");
    			sb.append(records.get(i).getBloodH());
    			sb.append(",,");
    			sb.append(records.get(i).getBloodL());
    			sb.append(",,");
    			sb.append(records.get(i).getHourMinuteKey());
    			sb.append(",,");
    			sb.append(records.get(i).getPulse());
    			sb.append(",,");
    			sb.append(records.get(i).getEntryKbn());
    			sb.append(",,");
    			sb.append(records.get(i).getMedicineFlg());
    			sb.append(",,");
    			sb.append(UrlEncodeUtil.padSeparatorsTrimmed(records.get(i).getMemo()));
			}

    		return sb.toString();
		}
		catch(Exception ex)
		{
			return "";
		}
	}

	/**
   	 * ボーラスデータを送信用の文字列に変換する
   	 *
   	 * @param records ボーラスデータ
   	 * @return ボーラスデータ
   	 */
	public static String encodeBolusData(ArrayList<BolusRecord> records)
	{
		// Eight fields per record: both amount fields, the time length and the sort order, then
		// the cancel datetime.
		try
		{
			StringBuffer sb = new StringBuffer();

			for(int i = 0; i < records.size(); i++)
			{
				if(i > 0)
				{
					sb.append(";;");
				}

	            sb.append(records.get(i).getRecordId());
			    sb.append(",,");
			    sb.append(records.get(i).getDateString());
			    sb.append(",,");
			    sb.append(records.get(i).getTimeString());
			    sb.append(",,");
			    sb.append(records.get(i).getNormalValue());
			    sb.append(",,");
			    sb.append(records.get(i).getSquareValue());
			    sb.append(",,");
			    sb.append(records.get(i).getTimeLength());
			    sb.append(",,");
			    sb.append(records.get(i).getSortOrder());
			    sb.append(",,");
			    sb.append(records.get(i).getCancelDatetime());
    		}

    		return sb.toString();
		}
		catch(Exception ex)
		{
			return "";
		}
	}

	/**
	 * Builds a 17-digit yyyyMMddHHmmssSSS string for the start or end of a day, shifted back by
	 * AppState.getTimeZoneOffsetHours(). month is 1-based here. Example: day 1 of month 3 at start
	 * of day with an offset of 9 becomes 15:00:00.000 on the last day of month 2. Calendar.add
	 * carries the change into the day, month and year.
	 */
	public static String formatDateTime(int year, int month, int day, int hms)
	{
		try
		{
			// getInstance works in the default time zone and starts from the current instant, so
			// every field used later must be set explicitly.
			Calendar cdr = Calendar.getInstance();

			// hms is only compared with zero: 0 selects midnight and any other value selects the
			// last millisecond of the day.
			if(hms == 0)
			{
    			// 当日０時
				cdr.set(year, month - 1, day, 0, 0, 0);
				// set(year, month, day, h, m, s) leaves milliseconds alone, so without this line
				// the current time's milliseconds would leak into the result.
				cdr.set(Calendar.MILLISECOND, 0);
			}
			else
			{
				// 当日の２３：５９：５９．９９９
				cdr.set(year, month - 1, day, 23, 59, 59);
				cdr.set(Calendar.MILLISECOND, 999);
			}

			AppState.getTimeZoneOffsetHours();
			// Subtracting the offset hours moves a positive offset earlier in time; a zero offset
			// leaves the value unchanged.
			cdr.add(Calendar.HOUR_OF_DAY, AppState.getTimeZoneOffsetHours() * -1);

			// MONTH is 0-based in Calendar, so 1 is added back; the widths 4+2+2+2+2+2+3 give 17
			// digits.
			return String.format("%04d%02d%02d%02d%02d%02d%03d", cdr.get(Calendar.YEAR), cdr.get(Calendar.MONTH) + 1, cdr.get(Calendar.DATE), cdr.get(Calendar.HOUR_OF_DAY), cdr.get(Calendar.MINUTE), cdr.get(Calendar.SECOND), cdr.get(Calendar.MILLISECOND));
		}
		catch(Exception ex)
		{
			// Any exception gives "" rather than a partial timestamp.
			return "";
		}
	}

    /**
     * イベントデータを送信用の文字列に変換する
     *
     * @param records イベントデータ
     * @return イベントデータ
     */
    public static String encodeEventData(ArrayList<EventRecord> records)
    {
    	// Five fields per record; only the memo, which comes last, is padded.
    	try
    	{
    		StringBuffer sb = new StringBuffer();

    		for(int i = 0; i < records.size(); i++)
    		{
    			if(i > 0)
    			{
    				sb.append(";;");
    			}

    			sb.append(records.get(i).getRecordId());
    			sb.append(",,");
   			    sb.append(records.get(i).getDateKey());
   			    sb.append(",,");
    			sb.append(records.get(i).getHourMinuteKey());
    			sb.append(",,");
    			sb.append(records.get(i).getEventKbn());
    			sb.append(",,");
    			sb.append(UrlEncodeUtil.padSeparatorsTrimmed(records.get(i).getMemo()));
    		}

    		return sb.toString();
    	}
    	catch(Exception ex)
    	{
        	return "";
    	}
    }

    /**
     * 目の様子データを送信用の文字列に変換する
     *
     * @param records 目の様子データ
     * @return 目の様子データ
     */
    public static String encodeEyeChkData(ArrayList<EyeCheckRecord> records)
    {
    	// Uses getId as the first field, not getRecordId, followed by date, time and level.
    	try
    	{
    		StringBuffer sb = new StringBuffer();

    		for(int i = 0; i < records.size(); i++)
    		{
    			if(i > 0)
    			{
    				sb.append(";;");
    			}

   			    sb.append(records.get(i).getId());
  				sb.append(",,");
  				sb.append(records.get(i).getMeasDateString());
  				sb.append(",,");
   				sb.append(records.get(i).getMeasTimeString());
  				sb.append(",,");
 				sb.append(records.get(i).getLevel());
    		}

    		return sb.toString();
    	}
    	catch(Exception ex)
    	{
    		return "";
    	}
    }

    /**
     * バイブレーションノートデータを送信用の文字列に変換する
     *
     * @param records バイブレーションノートデータ
     * @return バイブレーションノートデータ
     */
    public static String encodeFootVibData(ArrayList<VibrateRecord> records)
    {
    	// Five fields per record: getId, date, time, level and the clear flag.
    	try
    	{
    		StringBuffer sb = new StringBuffer();

    		for(int i = 0; i < records.size(); i++)
    		{
    			if(i > 0)
    			{
    				sb.append(";;");
    			}

   			    sb.append(records.get(i).getId());
  				sb.append(",,");
  				sb.append(records.get(i).getDateString());
  				sb.append(",,");
  				sb.append(records.get(i).getTimeString());
  				sb.append(",,");
  				sb.append(records.get(i).getLevel());
  				sb.append(",,");
  				sb.append(records.get(i).getClearFlg());
    		}

    		return sb.toString();
    	}
    	catch(Exception ex)
    	{
    		return "";
    	}
    }

    /**
     * 血糖データを送信用の文字列に変換する
     *
     * @param dataList 血糖データ
     * @return 血糖データ
     */
    public static String encodeGluData(ArrayList<SmbgRecord> dataList)
    {
    	// Five fields per record: record ID, date key, time text, glucose value and the getShokugo
    	// value.
    	try
    	{
    		StringBuffer sbResults = new StringBuffer();
    		for(int i = 0; i < dataList.size(); i++)
    		{
    			if(i > 0)
    			{
    				sbResults.append(";;");
    			}

    			sbResults.append(dataList.get(i).getRecordId());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getDateKey());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getTimeText());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getGlucose());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getShokugo());
    		}

    		return sbResults.toString();
    	}
    	catch(Exception ex)
    	{
    		return "";
    	}
    }

    /**
     * hba1cデータを送信用の文字列に変換する
     *
     * @param dataList hba1cデータ
     * @return hba1cデータ
     */
    public static String encodeHbA1cData(ArrayList<Hba1cRecord> dataList)
    {
    	// Three fields per record: record ID, date string and value.
    	try
    	{
    		StringBuffer sbResults = new StringBuffer();
    		for(int i = 0; i < dataList.size(); i++)
    		{
    			if(i > 0)
    			{
    				sbResults.append(";;");
    			}

    			sbResults.append(dataList.get(i).getRecordId());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getDateString());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getHba1c());
    		}

    		return sbResults.toString();
    	}
    	catch(Exception ex)
    	{
    		return "";
    	}
    }

    /**
     * インスリンデータを送信用の文字列に変換する
     *
     * @param dataList インスリンデータ
     * @return インスリンデータ
     */
    public static String encodeInsData(ArrayList<InsulinRecord> dataList)
    {
    	// Six fields per record; only the insulin name is padded.
    	try
    	{
    		StringBuffer sbResults = new StringBuffer();
    		for(int i = 0; i < dataList.size(); i++)
    		{
    			if(i > 0)
    			{
    				sbResults.append(";;");
    			}

    			sbResults.append(dataList.get(i).getRecordId());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getDateKey());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getTimeKey());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getInsulinId());
    			sbResults.append(",,");
    			sbResults.append(UrlEncodeUtil.padSeparatorsTrimmed(dataList.get(i).getInsulinName()));
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getInsulin());
    		}

    		return sbResults.toString();
    	}
    	catch(Exception ex)
    	{
    		return "";
    	}
    }

    /**
     * 食事・間食プロファイルデータを送信用の文字列に変換する
     *
     * @param dataList 食事・間食プロファイルデータ
     * @return 食事・間食プロファイルデータ
     */
    public static String encodeMealData(ArrayList<MealRecord> dataList)
    {
    	// Seven fields per record; the comment is padded and the picture bytes come last, through
    	// AppState.encodeToString.
    	try
    	{
    		StringBuffer sbResults = new StringBuffer();
    		for(int i = 0; i < dataList.size(); i++)
    		{
    			if(i > 0)
    			{
    				sbResults.append(";;");
    			}

    			sbResults.append(dataList.get(i).getRecordId());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getDateKey());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getTimeCode());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getCalorie());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getCarbo());
    			sbResults.append(",,");
    			sbResults.append(UrlEncodeUtil.padSeparatorsTrimmed(dataList.get(i).getComment()));
    			sbResults.append(",,");
    			sbResults.append(AppState.encodeToString(dataList.get(i).getPicData()));
    		}

    		return sbResults.toString();
    	}
    	catch(Exception ex)
    	{
    		return "";
    	}
    }

    /**
     * 血糖メモデータを送信用の文字列に変換する
     *
     * @param dataList 血糖メモデータ
     * @return 血糖メモデータ
     */
    public static String encodeMemoData(ArrayList<SmbgMemo> dataList)
    {
    	// Three fields per record; only the memo is padded.
    	try
    	{
    		StringBuffer sbResults = new StringBuffer();
    		for(int i = 0; i < dataList.size(); i++)
    		{
    			if(i > 0)
    			{
    				sbResults.append(";;");
    			}

    			sbResults.append(dataList.get(i).getRecordId());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getMeasDateString());
    			sbResults.append(",,");
    			sbResults.append(UrlEncodeUtil.padSeparatorsTrimmed(dataList.get(i).getMemo()));
    		}

    		return sbResults.toString();
    	}
    	catch(Exception ex)
    	{
    		return "";
    	}
    }

    /**
     * ポンプ停止データを送信用の文字列に変換する
     *
     * @param dataList ポンプ停止データ
     * @return ポンプ停止データ
     */
    public static String encodePumpStopData(ArrayList<PompStopRecord> dataList)
    {
    	// Five fields per record: record ID, then the start date and time, then the end date and
    	// time.
    	try
    	{
    		StringBuffer sbResults = new StringBuffer();
    		for(int i = 0; i < dataList.size(); i++)
    		{
    			if(i > 0)
    			{
    				sbResults.append(";;");
    			}

    			sbResults.append(dataList.get(i).getRecordId());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getMeasStartDate());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getMeasStartTime());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getMeasEndDate());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getMeasEndTime());
    		}

    		return sbResults.toString();
    	}
    	catch(Exception ex)
    	{
    		return "";
    	}
    }

    /**
     * URLを組み立てる
     *
     * @return URL
     */
    public static String buildUploadUrl()
    {
		String strServerUrl = "";
		if(serverPort != null && !serverPort.isEmpty())
		{
			strServerUrl = strServerUrl.concat("http://").concat(serverHost).concat(":").concat(serverPort);
		}
		else
		{
			strServerUrl = strServerUrl.concat("http://").concat(serverHost);
		}

		// The page path is fixed and does not depend on any field.
		strServerUrl = strServerUrl.concat("/").concat("SMT_DataSend.aspx");

		return strServerUrl;
    }

    /**
     * 運動の詳細データを送信用の文字列に変換する
     *
     * @param dataList 運動の詳細データ
     * @return 運動の詳細データ
     */
    public static String encodeWalkData(ArrayList<WalkRecord> dataList)
    {
    	// Uses getSubId rather than a record ID, followed by date and step count.
    	try
    	{
    		StringBuffer sbResults = new StringBuffer();
    		for(int i = 0; i < dataList.size(); i++)
    		{
    			if(i > 0)
    			{
    				sbResults.append(";;");
    			}

    			sbResults.append(dataList.get(i).getSubId());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getDateString());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getStepCount());
    		}

    		return sbResults.toString();
    	}
    	catch(Exception ex)
    	{
    		return "";
    	}
    }

    /**
     * 運動の概要データを送信用の文字列に変換する
     *
     * @param dataList 運動の概要データ
     * @return 運動の概要データ
     */
    public static String encodeWalkData2(ArrayList<WalkRecord> dataList)
    {
    	// Reads the same record type as encodeWalkData but writes only sub ID and step count, with
    	// no date field.
    	try
    	{
    		StringBuffer sbResults = new StringBuffer();
    		for(int i = 0; i < dataList.size(); i++)
    		{
    			if(i > 0)
    			{
    				sbResults.append(";;");
    			}

    			sbResults.append(dataList.get(i).getSubId());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getStepCount());
    		}

    		return sbResults.toString();
    	}
    	catch(Exception ex)
    	{
    		return "";
    	}
    }

    /**
     * 体重データを送信用の文字列に変換する
     *
     * @param dataList 体重データ
     * @return 体重データ
     */
    public static String encodeWeightData(ArrayList<WeightRecord> dataList)
    {
    	// Three fields per record; the weight comes from getWeightFormatted, so its text form is
    	// whatever that getter produces.
    	try
    	{
    		StringBuffer sbResults = new StringBuffer();
    		for(int i = 0; i < dataList.size(); i++)
    		{
    			if(i > 0)
    			{
    				sbResults.append(";;");
    			}

    			sbResults.append(dataList.get(i).getRecordId());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getDateKey());
    			sbResults.append(",,");
    			sbResults.append(dataList.get(i).getWeightFormatted());
    		}

    		return sbResults.toString();
    	}
    	catch(Exception ex)
    	{
    		return "";
    	}
    }

    /**
	 * アップロードする
	 *
	 * @param strData アップロードするデータ
     * @param mode モード
     * @param status ステータス
	 * @param errorMessage 成功時はサーバーの応答、失敗時はエラーメッセージ
	 * @return アップロードに成功すれば true、失敗すれば false
	 */
	public static boolean uploadData(String strData, int mode, int status, final String[] errorMessage)
	{
		// Starts as true; every failure path sets it to false, writes errorMessage[0] and returns
		// early. errorMessage must therefore be a non-null array with at least one slot.
		boolean result = true;

		try
		{
			HttpPost httpPost = new HttpPost(buildUploadUrl());
			List<NameValuePair> nameValuePairs;

			// ユーザーIDが未設定なら空白で埋める
			String strUserId = userId;
			// Both null and empty count as unset and become seven spaces.
			if(strUserId == null || strUserId.isEmpty())
			{
				strUserId = "       ";
			}

			// Eight form fields are sent; VERSION is always "2", and mode and status are sent as
			// decimal text.
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("DL_ID", dlId));
			nameValuePairs.add(new BasicNameValuePair("PATIENT_ID", patientId));
			nameValuePairs.add(new BasicNameValuePair("USER_ID", strUserId));
			nameValuePairs.add(new BasicNameValuePair("USER_PW", userPassword));
			nameValuePairs.add(new BasicNameValuePair("MODE", String.valueOf(mode)));
			nameValuePairs.add(new BasicNameValuePair("STATUS", String.valueOf(status)));
			nameValuePairs.add(new BasicNameValuePair("VERSION", String.valueOf(2)));
			// strData is turned into UTF-8 bytes and then into text by AppState.encodeToString;
			// the form entity URL-encodes that text again. A null strData throws here and is
			// reported with code=003.
			nameValuePairs.add(new BasicNameValuePair("DATA", AppState.encodeToString(strData.getBytes(java.nio.charset.StandardCharsets.UTF_8))));

			try
			{
				// A failure here returns code=001 before the HTTP client exists, so nothing has to
				// be shut down.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			}
			catch(Exception ex)
			{
				result = false;
				errorMessage[0] = ex.getMessage() + " code=001";

				return result;
			}

			// A new client is made for each call and is shut down in the finally block below, so
			// no connection outlives one upload.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParam = httpClient.getParams();
			// 300000 ms is five minutes and applies to the connection timeout parameter; no other
			// timeout is set here.
			httpParam.setParameter("http.connection.timeout", 300000);

			try
			{
				// Only status 200 returns the response body; every other code becomes a fixed
				// message, which never carries the success prefix and so is treated as a failure
				// below.
				ResponseHandler<String> responseHandler = new ResponseHandler<String>()
				{
	    			@Override
	    			public String handleResponse(HttpResponse response) throws IOException
	    			{
						String strResponse;

	                    switch(response.getStatusLine().getStatusCode())
	                    {
	                    	case HttpStatus.SC_OK:
	                    			strResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
	                    			// The one-argument URLDecoder.decode uses the platform default
	                    			// charset and turns '+' into a space.
	                    			strResponse = URLDecoder.decode(strResponse);
	                    		break;

	                    	case HttpStatus.SC_NOT_FOUND:
	                    			strResponse = "404 not found error.";
	                    		break;

	                    	case HttpStatus.SC_REQUEST_TIMEOUT:
	                    			strResponse = "timout error.";
	                    		break;

	                    	default:
	                    			// Example: a 500 reply becomes "500 error.".
	                    			strResponse = String.valueOf(response.getStatusLine().getStatusCode()) + " error.";
	                    		break;
	                    }
	    				return strResponse;
	    			}
				};

				// 送信して応答を確認する
				String response = httpClient.execute(httpPost, responseHandler);
				// Success needs the exact seven-character prefix "$$OK';'". substring(7) removes
				// it and hands the rest to the caller, so "$$OK';'abc" yields "abc".
				if(response.startsWith("$$OK';'"))
				{
					errorMessage[0] = response.substring(7);
					result = true;
				}
				else
				{
					result = false;
					// On failure the whole response text, such as "404 not found error.", becomes
					// the message.
					errorMessage[0] = response;
				}
			}
			catch(Exception ex)
			{
				// Connection and I/O errors thrown by execute end up here with code=002; the
				// finally block still runs before the return.
				result = false;
				errorMessage[0] = ex.getMessage() + " code=002";

				return result;
			}
			finally
			{
				// Runs on success and on failure, so the client's connections are released on
				// every path once the client exists.
				httpClient.getConnectionManager().shutdown();
			}
		}
		catch(Exception ex1)
		{
			// Catches anything thrown before or outside the inner blocks, such as a null
			// serverHost while building the URL. getMessage may be null, which gives "null
			// code=003".
			result = false;
			errorMessage[0] = ex1.getMessage() + " code=003";

			return result;
		}

		return result;
	}
}
