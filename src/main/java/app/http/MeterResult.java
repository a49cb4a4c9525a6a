package app.http;

import app.db.TwoDaysEntry;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;

public class MeterResult extends BaseRecord
{
	private int recordNo, sequence;
	private int channel;
	private String channelName;
	private int stateCode;
	private String stateName;
	private int stateFlag;
	private String stateText;
	private int deviceType;
	private String deviceName;
	private int userNo;
	private String userName;
	private int mealType;
	private String mealName;
	private int markType;
	private String markName;
	private int operatorNo;
	private String operatorName;
	private int laneNo;
	private String laneName;
	private int slotNo;
	private String slotNoteA, slotNoteB;
	private int slotCode;
	private String noteA, noteB;
	private int codeA;
	private String noteC, noteD;
	private int codeB;
	private String noteE, noteF;
	private int codeC;
	private String noteG, noteH, noteI, noteJ;
	private int valueA, valueB, valueC, valueD, valueE;
	private int valueF, valueG, valueH, valueI, valueJ;
	private int valueK, valueL, valueM, valueN, valueO;
	private int valueP;
	private int extraCode;
	private byte[] dataA, dataB, dataC;
	private int kind, resultFlag;

	/**
	 * Encodes one text field as UTF-8. If the call throws, the field becomes an empty string, so
	 * the rest of the row can still be built.
	 */
	private String decodeUtf8(String val)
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
	 * Copies every value from the entry. recordId and the source fields are inherited from
	 * BaseRecord. Each call overwrites all fields, so one instance can be reloaded.
	 */
	public void load(TwoDaysEntry data)
	{
		recordId = data.getRecordId();
		recordNo = data.getStartDate();
		sequence = data.getEndDate();

		channel = data.getCheck01_1();
		channelName = data.getCheck01_1Time();

		stateCode = data.getCheck01_2();
		stateName = data.getCheck01_2Time();
		stateFlag = data.getCheck02_1();

		stateText = data.getCheck02_1Time();

		deviceType = data.getCheck02_2();
		deviceName = data.getCheck02_2Time();

		userNo = data.getCheck03_1();
		userName = data.getCheck03_1Time();

		mealType = data.getCheck03_2();
		mealName = data.getCheck03_2Time();

		markType = data.getCheck04();
		markName = data.getCheck04Time();

		operatorNo = data.getCheck05();
		operatorName = data.getCheck05Time();

		laneNo = data.getCheck06();
		laneName = data.getCheck06Time();

		slotNo = data.getCheck07_1();

		slotNoteA = data.getCheck07_1Text();
		slotNoteB = data.getCheck07_1Time();
		slotCode = data.getCheck07_2();

		noteA = data.getCheck07_2Text();
		noteB = data.getCheck07_2Time();
		codeA = data.getCheck07_3();

		noteC = data.getCheck07_3Text();
		noteD = data.getCheck07_3Time();
		codeB = data.getCheck07_4();

		noteE = data.getCheck07_4Text();
		noteF = data.getCheck07_4Time();
		codeC = data.getCheck07_5();

		noteG = data.getCheck07_5Text();
		noteH = data.getCheck07_5Time();
		noteI = data.getDoctMemo();
		noteJ = data.getUserMemo();

		valueA = data.getNoticeCheckDate();
		valueB = data.getNoticeFlgStartDate();
		valueC = data.getNoticeFlgCheck01_1();
		valueD = data.getNoticeFlgCheck01_2();
		valueE = data.getNoticeFlgCheck02_1();
		valueF = data.getNoticeFlgCheck02_2();
		valueG = data.getNoticeFlgCheck03_1();
		valueH = data.getNoticeFlgCheck03_2();
		valueI = data.getNoticeFlgCheck04();
		valueJ = data.getNoticeFlgCheck05();
		valueK = data.getNoticeFlgCheck06();
		valueL = data.getNoticeFlgCheck07_1();
		valueM = data.getNoticeFlgCheck07_2();
		valueN = data.getNoticeFlgCheck07_3();
		valueO = data.getNoticeFlgCheck07_4();
		valueP = data.getNoticeFlgCheck07_5();

		level = data.getLevel();
		clearFlg = data.getClearFlg();
		status = data.getStatus();
		syncEntDatetime = data.getSyncEntDatetime();
		syncKeyDatetime = data.getSyncKeyDatetime();

		extraCode = data.getStopKbn();
		dataA = data.getCommentPicData();
		dataB = data.getOtherPicData1();

		dataC = data.getOtherPicData2();

		kind = data.getStartTime();
		resultFlag = data.getEndTime();
	}

	public int getSequence()
	{
		return sequence;
	}

	public int getResultFlag()
	{
		return resultFlag;
	}

	/**
	 * Builds one row with values joined by ",," and closed by ";;". Column order is the format:
	 * adding or moving a field shifts every later column for whoever splits the row. The
	 * replaceAll patterns contain no regex metacharacters, so they match the pairs literally. A
	 * null string written without encoding appears as the text "null".
	 */
	public String toCsv()
	{
		// Any exception while the row is being built drops the whole record and returns an empty
		// string, never a partial row.
		try
		{
			// Free-text fields are encoded and stripped of the ",," and ";;" separators
			return recordId
					+ ",," + recordNo
					+ ",," + sequence

					+ ",," + channel
					+ ",," + channelName

					+ ",," + stateCode
					+ ",," + stateName
					+ ",," + stateFlag

					+ ",," + stateText

					+ ",," + deviceType
					+ ",," + deviceName

					+ ",," + userNo
					+ ",," + userName

					+ ",," + mealType
					+ ",," + mealName

					+ ",," + markType
					+ ",," + markName

					+ ",," + operatorNo
					+ ",," + operatorName

					+ ",," + laneNo
					+ ",," + laneName
					+ ",," + slotNo
					+ ",," + decodeUtf8(slotNoteA).replaceAll(",,", "").replaceAll(";;", "")
					+ ",," + slotNoteB
					+ ",," + slotCode

					+ ",," + decodeUtf8(noteA).replaceAll(",,", "").replaceAll(";;", "")
					+ ",," + noteB
					+ ",," + codeA

					+ ",," + decodeUtf8(noteC).replaceAll(",,", "").replaceAll(";;", "")
					+ ",," + noteD
					+ ",," + codeB

					+ ",," + decodeUtf8(noteE).replaceAll(",,", "").replaceAll(";;", "")
					+ ",," + noteF
					+ ",," + codeC
					+ ",," + decodeUtf8(noteG).replaceAll(",,", "").replaceAll(";;", "")
					+ ",," + noteH
					+ ",," + decodeUtf8(noteI).replaceAll(",,", "").replaceAll(";;", "")
					+ ",," + decodeUtf8(noteJ).replaceAll(",,", "").replaceAll(";;", "")

					+ ",," + valueA
					+ ",," + valueB
					+ ",," + valueC
					+ ",," + valueD
					+ ",," + valueE
					+ ",," + valueF
					+ ",," + valueG
					+ ",," + valueH
					+ ",," + valueI
					+ ",," + valueJ
					+ ",," + valueK
					+ ",," + valueL
					+ ",," + valueM
					+ ",," + valueN
					+ ",," + valueO
					+ ",," + valueP

					+ ",," + level
					+ ",," + clearFlg
					+ ",," + status
					+ ",," + syncEntDatetime
					+ ",," + syncKeyDatetime
					+ ",," + extraCode
					+ ",," + UrlEncodeUtil.encodeUtf8(AppState.encodeToString(dataA))
					+ ",," + UrlEncodeUtil.encodeUtf8(AppState.encodeToString(dataB))
					+ ",," + UrlEncodeUtil.encodeUtf8(AppState.encodeToString(dataC))
					+ ",," + kind
					+ ",," + resultFlag
					+ ";;";
		}
		catch (Exception e)
		{
		}
		return "";
	}

	public int getRecordNo()
	{
		return recordNo;
	}

	public int getKind()
	{
		return kind;
	}
}
