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
		recordNo = data.getRecordNo();
		sequence = data.getSequence();

		channel = data.getChannel();
		channelName = data.getChannelName();

		stateCode = data.getStateCode();
		stateName = data.getStateName();
		stateFlag = data.getStateFlag();

		stateText = data.getStateText();

		deviceType = data.getDeviceType();
		deviceName = data.getDeviceName();

		userNo = data.getUserNo();
		userName = data.getUserName();

		mealType = data.getMealType();
		mealName = data.getMealName();

		markType = data.getMarkType();
		markName = data.getMarkName();

		operatorNo = data.getOperatorNo();
		operatorName = data.getOperatorName();

		laneNo = data.getLaneNo();
		laneName = data.getLaneName();

		slotNo = data.getSlotNo();

		slotNoteA = data.getSlotNoteA();
		slotNoteB = data.getSlotNoteB();
		slotCode = data.getSlotCode();

		noteA = data.getNoteA();
		noteB = data.getNoteB();
		codeA = data.getCodeA();

		noteC = data.getNoteC();
		noteD = data.getNoteD();
		codeB = data.getCodeB();

		noteE = data.getNoteE();
		noteF = data.getNoteF();
		codeC = data.getCodeC();

		noteG = data.getNoteG();
		noteH = data.getNoteH();
		noteI = data.getNoteI();
		noteJ = data.getNoteJ();

		valueA = data.getValueA();
		valueB = data.getValueB();
		valueC = data.getValueC();
		valueD = data.getValueD();
		valueE = data.getValueE();
		valueF = data.getValueF();
		valueG = data.getValueG();
		valueH = data.getValueH();
		valueI = data.getValueI();
		valueJ = data.getValueJ();
		valueK = data.getValueK();
		valueL = data.getValueL();
		valueM = data.getValueM();
		valueN = data.getValueN();
		valueO = data.getValueO();
		valueP = data.getValueP();

		sourceInfo = data.getSourceInfo();
		sourceCode = data.getSourceCode();
		sourceFlag = data.getSourceFlag();
		sourceNote = data.getSourceNote();
		sourceId = data.getSourceId();

		extraCode = data.getExtraCode();
		dataA = data.getDataA();
		dataB = data.getDataB();

		dataC = data.getDataC();

		kind = data.getKind();
		resultFlag = data.getResultFlag();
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

					+ ",," + sourceInfo
					+ ",," + sourceCode
					+ ",," + sourceFlag
					+ ",," + sourceNote
					+ ",," + sourceId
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
