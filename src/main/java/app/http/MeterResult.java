/*
 * Carries one TwoDaysEntry. load copies its start and end dates and times, the check values with
 * their time strings, the free texts of the 07 group, the two memos, the notice flags, the
 * inherited sync fields and three pictures. toCsv writes them as one ",,"-separated row ending in
 * ";;", with numbers as plain decimals without padding. Free texts go through encodeText and then
 * lose their separator pairs. The pictures go through AppState.encodeToString and
 * UrlEncodeUtil.encodeUtf8. The four getters expose only the date and time range, and they read
 * zero until load has run.
 */
package app.http;

import app.db.TwoDaysEntry;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;

public class MeterResult extends BaseRecord
{
	/**
	 * Plain int dates copied from TwoDaysEntry; toCsv writes them unpadded, unlike the eight-digit
	 * dates in DetailRecord.
	 */
	private int startDate, endDate;
	private int check01_1;
	/**
	 * Time strings are appended to the row as they are, without encoding or stripping, so a null
	 * one prints "null".
	 */
	private String check01_1Time;
	private int check01_2;
	private String check01_2Time;
	private int check02_1;
	private String check02_1Time;
	private int check02_2;
	private String check02_2Time;
	private int check03_1;
	private String check03_1Time;
	private int check03_2;
	private String check03_2Time;
	private int check04;
	private String check04Time;
	private int check05;
	private String check05Time;
	private int check06;
	private String check06Time;
	private int check07_1;
	/**
	 * Only the 07 checks have a text field; toCsv encodes and strips each text, but not its time
	 * string.
	 */
	private String check07_1Text, check07_1Time;
	private int check07_2;
	private String check07_2Text, check07_2Time;
	private int check07_3;
	private String check07_3Text, check07_3Time;
	private int check07_4;
	private String check07_4Text, check07_4Time;
	private int check07_5;
	/**
	 * doctMemo and userMemo get the same encoding and stripping as the 07 texts and follow
	 * check07_5Time in the row.
	 */
	private String check07_5Text, check07_5Time, doctMemo, userMemo;
	/**
	 * One notice flag per check plus noticeCheckDate and noticeFlgStartDate, written in the order
	 * declared here.
	 */
	private int noticeCheckDate, noticeFlgStartDate, noticeFlgCheck01_1, noticeFlgCheck01_2, noticeFlgCheck02_1;
	private int noticeFlgCheck02_2, noticeFlgCheck03_1, noticeFlgCheck03_2, noticeFlgCheck04, noticeFlgCheck05;
	private int noticeFlgCheck06, noticeFlgCheck07_1, noticeFlgCheck07_2, noticeFlgCheck07_3, noticeFlgCheck07_4;
	private int noticeFlgCheck07_5;
	private int stopKbn;
	/**
	 * Picture bytes, written after stopKbn, each through AppState.encodeToString and then
	 * UrlEncodeUtil.encodeUtf8.
	 */
	private byte[] commentPicData, otherPicData1, otherPicData2;
	/**
	 * startTime and endTime are the last two columns, after the pictures, even though they pair
	 * with startDate and endDate at the front of the row.
	 */
	private int startTime, endTime;

	/**
	 * Shared by the seven free-text fields. Any exception from the encoder gives an empty column
	 * instead of failing the whole row.
	 */
	private String encodeText(String val)
	{
		try
		{
			return UrlEncodeUtil.encodeWithCharset(val, "UTF-8");
		}
		catch (Exception e)
		{
		}
		return "";
	}

	/**
	 * Copies every field one to one without checks. Nothing is encoded here, so encoding happens
	 * only when toCsv runs.
	 */
	public void load(TwoDaysEntry data)
	{
		recordId = data.getRecordId();
		startDate = data.getStartDate();
		endDate = data.getEndDate();

		check01_1 = data.getCheck01_1();
		check01_1Time = data.getCheck01_1Time();

		check01_2 = data.getCheck01_2();
		check01_2Time = data.getCheck01_2Time();
		check02_1 = data.getCheck02_1();

		check02_1Time = data.getCheck02_1Time();

		check02_2 = data.getCheck02_2();
		check02_2Time = data.getCheck02_2Time();

		check03_1 = data.getCheck03_1();
		check03_1Time = data.getCheck03_1Time();

		check03_2 = data.getCheck03_2();
		check03_2Time = data.getCheck03_2Time();

		check04 = data.getCheck04();
		check04Time = data.getCheck04Time();

		check05 = data.getCheck05();
		check05Time = data.getCheck05Time();

		check06 = data.getCheck06();
		check06Time = data.getCheck06Time();

		check07_1 = data.getCheck07_1();

		check07_1Text = data.getCheck07_1Text();
		check07_1Time = data.getCheck07_1Time();
		check07_2 = data.getCheck07_2();

		check07_2Text = data.getCheck07_2Text();
		check07_2Time = data.getCheck07_2Time();
		check07_3 = data.getCheck07_3();

		check07_3Text = data.getCheck07_3Text();
		check07_3Time = data.getCheck07_3Time();
		check07_4 = data.getCheck07_4();

		check07_4Text = data.getCheck07_4Text();
		check07_4Time = data.getCheck07_4Time();
		check07_5 = data.getCheck07_5();

		check07_5Text = data.getCheck07_5Text();
		check07_5Time = data.getCheck07_5Time();
		doctMemo = data.getDoctMemo();
		userMemo = data.getUserMemo();

		noticeCheckDate = data.getNoticeCheckDate();
		noticeFlgStartDate = data.getNoticeFlgStartDate();
		noticeFlgCheck01_1 = data.getNoticeFlgCheck01_1();
		noticeFlgCheck01_2 = data.getNoticeFlgCheck01_2();
		noticeFlgCheck02_1 = data.getNoticeFlgCheck02_1();
		noticeFlgCheck02_2 = data.getNoticeFlgCheck02_2();
		noticeFlgCheck03_1 = data.getNoticeFlgCheck03_1();
		noticeFlgCheck03_2 = data.getNoticeFlgCheck03_2();
		noticeFlgCheck04 = data.getNoticeFlgCheck04();
		noticeFlgCheck05 = data.getNoticeFlgCheck05();
		noticeFlgCheck06 = data.getNoticeFlgCheck06();
		noticeFlgCheck07_1 = data.getNoticeFlgCheck07_1();
		noticeFlgCheck07_2 = data.getNoticeFlgCheck07_2();
		noticeFlgCheck07_3 = data.getNoticeFlgCheck07_3();
		noticeFlgCheck07_4 = data.getNoticeFlgCheck07_4();
		noticeFlgCheck07_5 = data.getNoticeFlgCheck07_5();

		level = data.getLevel();
		clearFlg = data.getClearFlg();
		status = data.getStatus();
		syncEntDatetime = data.getSyncEntDatetime();
		syncKeyDatetime = data.getSyncKeyDatetime();

		stopKbn = data.getStopKbn();
		commentPicData = data.getCommentPicData();
		otherPicData1 = data.getOtherPicData1();

		otherPicData2 = data.getOtherPicData2();

		startTime = data.getStartTime();
		endTime = data.getEndTime();
	}

	public int getEndDate()
	{
		return endDate;
	}

	public int getEndTime()
	{
		return endTime;
	}

	/**
	 * replaceAll takes a regex, but ",," and ";;" match literally. It scans left to right without
	 * overlap, so ",,," becomes "," and ";;;;" becomes empty.
	 */
	public String toCsv()
	{
		// Any exception while the row is being built is caught below, and the whole row becomes an
		// empty string rather than being partly written.
		try
		{
			// Free-text fields are encoded and stripped of the ",," and ";;" separators
			return recordId
					+ ",," + startDate
					+ ",," + endDate

					+ ",," + check01_1
					+ ",," + check01_1Time

					+ ",," + check01_2
					+ ",," + check01_2Time
					+ ",," + check02_1

					+ ",," + check02_1Time

					+ ",," + check02_2
					+ ",," + check02_2Time

					+ ",," + check03_1
					+ ",," + check03_1Time

					+ ",," + check03_2
					+ ",," + check03_2Time

					+ ",," + check04
					+ ",," + check04Time

					+ ",," + check05
					+ ",," + check05Time

					+ ",," + check06
					+ ",," + check06Time
					+ ",," + check07_1
					+ ",," + encodeText(check07_1Text).replaceAll(",,", "").replaceAll(";;", "")
					+ ",," + check07_1Time
					+ ",," + check07_2

					+ ",," + encodeText(check07_2Text).replaceAll(",,", "").replaceAll(";;", "")
					+ ",," + check07_2Time
					+ ",," + check07_3

					+ ",," + encodeText(check07_3Text).replaceAll(",,", "").replaceAll(";;", "")
					+ ",," + check07_3Time
					+ ",," + check07_4

					+ ",," + encodeText(check07_4Text).replaceAll(",,", "").replaceAll(";;", "")
					+ ",," + check07_4Time
					+ ",," + check07_5
					+ ",," + encodeText(check07_5Text).replaceAll(",,", "").replaceAll(";;", "")
					+ ",," + check07_5Time
					+ ",," + encodeText(doctMemo).replaceAll(",,", "").replaceAll(";;", "")
					+ ",," + encodeText(userMemo).replaceAll(",,", "").replaceAll(";;", "")

					+ ",," + noticeCheckDate
					+ ",," + noticeFlgStartDate
					+ ",," + noticeFlgCheck01_1
					+ ",," + noticeFlgCheck01_2
					+ ",," + noticeFlgCheck02_1
					+ ",," + noticeFlgCheck02_2
					+ ",," + noticeFlgCheck03_1
					+ ",," + noticeFlgCheck03_2
					+ ",," + noticeFlgCheck04
					+ ",," + noticeFlgCheck05
					+ ",," + noticeFlgCheck06
					+ ",," + noticeFlgCheck07_1
					+ ",," + noticeFlgCheck07_2
					+ ",," + noticeFlgCheck07_3
					+ ",," + noticeFlgCheck07_4
					+ ",," + noticeFlgCheck07_5

					+ ",," + level
					+ ",," + clearFlg
					+ ",," + status
					+ ",," + syncEntDatetime
					+ ",," + syncKeyDatetime
					+ ",," + stopKbn
					+ ",," + UrlEncodeUtil.encodeUtf8(AppState.encodeToString(commentPicData))
					+ ",," + UrlEncodeUtil.encodeUtf8(AppState.encodeToString(otherPicData1))
					+ ",," + UrlEncodeUtil.encodeUtf8(AppState.encodeToString(otherPicData2))
					+ ",," + startTime
					+ ",," + endTime
					+ ";;";
		}
		catch (Exception e)
		{
		}
		// Reached only after an exception. Callers get an empty string with no ";;" terminator, so
		// an empty result marks a failed row.
		return "";
	}

	public int getStartDate()
	{
		return startDate;
	}

	public int getStartTime()
	{
		return startTime;
	}
}
