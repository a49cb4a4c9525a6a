package app.http;

import app.db.MealRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;

public class DetailRecord extends BaseRecord
{
	private double detailA;
	private double detailB;
	private double detailC;
	private double detailD;
	private double detailE;
	private double detailF;
	private double detailG;
	private double detailH;
	private double detailI;
	private double detailJ;
	private double detailK;
	private double detailL;
	private double detailM;

	private double detailN;
	private double detailO;
	private double detailP;
	private double detailQ;

	private int detailCount;
	private double detailRatio;
	private String detailLabel = "";
	private int detailIndex;
	private byte[] detailData;

	private int detailX;
	private int detailY;
	private String detailText;

	/**
	 * Encodes the label as UTF-8. Any exception yields an empty string, so the row is still built.
	 */
	private String decodeLabel()
	{
		try
		{
			return UrlEncodeUtil.encodeWithCharset(detailLabel, "UTF-8");
		}
		catch (Exception e)
		{
		}
		return "";
	}

	/**
	 * Follows the same rule as decodeLabel, applied to detailText.
	 */
	private String decodeText()
	{
		try
		{
			return UrlEncodeUtil.encodeWithCharset(detailText, "UTF-8");
		}
		catch (Exception e)
		{
		}
		return "";
	}

	/**
	 * recordId, the date, the time and the source fields are inherited from BaseRecord. Every call
	 * overwrites all values.
	 */
	public void load(MealRecord data)
	{
		recordId = data.getRecordId();
		dateNumber = data.getDateNumber();
		timeNumber = data.getTimeNumber();

		detailCount = data.getDetailCount();
		detailRatio = data.getDetailRatio();
		detailLabel = data.getDetailLabel();
		detailIndex= data.getDetailIndex();
		detailData = data.getDetailData();

		sourceInfo = data.getSourceInfo();
		sourceCode = data.getSourceCode();
		sourceFlag = data.getSourceFlag();
		sourceNote = data.getSourceNote();
		sourceId = data.getSourceId();

		detailX = data.getDetailX();
		detailY= data.getDetailY();
		detailText = data.getDetailText();

		detailA = data.getDetailA();
		detailB = data.getDetailB();
		detailC = data.getDetailC();

		detailD = data.getDetailD();
		detailE = data.getDetailE();
		detailF = data.getDetailF();
		detailG = data.getDetailG();
		detailH = data.getDetailH();
		detailI = data.getDetailI();
		detailJ = data.getDetailJ();
		detailK = data.getDetailK();
		detailL = data.getDetailL();
		detailM = data.getDetailM();
		detailN = data.getDetailN();
		detailO = data.getDetailO();
		detailP = data.getDetailP();
		detailQ = data.getDetailQ();
	}

	/**
	 * Column order matches the order of load, ending with detailA to detailQ, then ";;". Doubles
	 * print in Java's default form, so 100 becomes "100.0" and 1.5 stays "1.5", and the reader
	 * must accept that.
	 */
	public String toCsv()
	{
		return recordId
				+ ",," + String.format("%08d", dateNumber)
				+ ",," + String.format("%04d", timeNumber)
				+ ",," + detailCount
				+ ",," + detailRatio
				+ ",," + decodeLabel()
				+ ",," + detailIndex
				+ ",," + UrlEncodeUtil.encodeUtf8(AppState.encodeToString(detailData))

				+ ",," + sourceInfo
				+ ",," + sourceCode
				+ ",," + sourceFlag
				+ ",," + sourceNote
				+ ",," + sourceId

				+ ",," + String.valueOf(detailX)
				+ ",," + String.valueOf(detailY)
				+ ",," + decodeText()

				+ ",," + detailA
				+ ",," + detailB
				+ ",," + detailC
				+ ",," + detailD
				+ ",," + detailE
				+ ",," + detailF
				+ ",," + detailG
				+ ",," + detailH
				+ ",," + detailI
				+ ",," + detailJ
				+ ",," + detailK
				+ ",," + detailL
				+ ",," + detailM
				+ ",," + detailN
				+ ",," + detailO
				+ ",," + detailP
				+ ",," + detailQ

				+ ";;";
	}
}
