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
		dateInt = data.getDateNumber();
		timeKey = data.getTimeNumber();

		detailCount = data.getCalorie();
		detailRatio = data.getCarbo();
		detailLabel = data.getComment();
		detailIndex= data.getMeasKind();
		detailData = data.getPicData();

		level = data.getLevel();
		clearFlg = data.getClearFlg();
		status = data.getStatus();
		syncEntDatetime = data.getSyncEntDatetime();
		syncKeyDatetime = data.getSyncKeyDatetime();

		detailX = data.getMealType();
		detailY= data.getFavoriteFlag();
		detailText = data.getRecipeId();

		detailA = data.getProteins();
		detailB = data.getLipid();
		detailC = data.getFiber();

		detailD = data.getSaltAmount();
		detailE = data.getSugar();
		detailF = data.getVitaminA();
		detailG = data.getVitaminD();
		detailH = data.getVitaminE();
		detailI = data.getVitaminB1();
		detailJ = data.getVitaminB2();
		detailK = data.getVitaminB6();
		detailL = data.getVitaminB12();
		detailM = data.getVitaminC();
		detailN = data.getPotassium();
		detailO = data.getCalcium();
		detailP = data.getMagnesium();
		detailQ = data.getIron();
	}

	/**
	 * Column order matches the order of load, ending with detailA to detailQ, then ";;". Doubles
	 * print in Java's default form, so 100 becomes "100.0" and 1.5 stays "1.5", and the reader
	 * must accept that.
	 */
	public String toCsv()
	{
		return recordId
				+ ",," + String.format("%08d", dateInt)
				+ ",," + String.format("%04d", timeKey)
				+ ",," + detailCount
				+ ",," + detailRatio
				+ ",," + decodeLabel()
				+ ",," + detailIndex
				+ ",," + UrlEncodeUtil.encodeUtf8(AppState.encodeToString(detailData))

				+ ",," + level
				+ ",," + clearFlg
				+ ",," + status
				+ ",," + syncEntDatetime
				+ ",," + syncKeyDatetime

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
