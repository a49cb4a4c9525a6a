/*
 * Holds one MealRecord as a flat set of fields: load copies every value across, and toCsv later
 * turns them into one ",,"-separated row ending in ";;". The free texts comment and recipeId go
 * through the two private encode helpers, which fall back to an empty string. The picture bytes
 * pass through AppState.encodeToString and then UrlEncodeUtil.encodeUtf8. load must run before
 * toCsv, or the numeric columns print their zero defaults.
 */
package app.http;

import app.db.MealRecord;
import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;

public class DetailRecord extends BaseRecord
{
	private double proteins;
	private double lipid;
	private double fiber;
	private double saltAmount;
	private double sugar;
	private double vitaminA;
	private double vitaminD;
	private double vitaminE;
	private double vitaminB1;
	private double vitaminB2;
	private double vitaminB6;
	private double vitaminB12;
	private double vitaminC;

	private double potassium;
	private double calcium;
	private double magnesium;
	private double iron;

	private int calorie;
	private double carbo;
	/**
	 * load overwrites this with the MealRecord value, so the empty default only matters if toCsv
	 * runs before load.
	 */
	private String comment = "";
	private int measKind;
	/**
	 * Raw picture bytes; toCsv never writes them directly, only their AppState.encodeToString
	 * form.
	 */
	private byte[] picData;

	private int mealType;
	private int favoriteFlag;
	private String recipeId;

	/**
	 * Encodes the comment as UTF-8. Any exception yields an empty string, so the row is still built.
	 */
	private String encodeComment()
	{
		try
		{
			return UrlEncodeUtil.encodeWithCharset(comment, "UTF-8");
		}
		catch (Exception e)
		{
		}
		return "";
	}

	/**
	 * Follows the same rule as encodeComment, applied to recipeId.
	 */
	private String encodeRecipeId()
	{
		try
		{
			return UrlEncodeUtil.encodeWithCharset(recipeId, "UTF-8");
		}
		catch (Exception e)
		{
		}
		return "";
	}

	/**
	 * Copies values one to one without checks or conversion. The date and time go into the
	 * inherited dateInt and timeKey fields, which toCsv pads to eight and four digits.
	 */
	public void load(MealRecord data)
	{
		recordId = data.getRecordId();
		dateInt = data.getDateNumber();
		timeKey = data.getTimeNumber();

		calorie = data.getCalorie();
		carbo = data.getCarbo();
		comment = data.getComment();
		measKind= data.getMeasKind();
		picData = data.getPicData();

		level = data.getLevel();
		clearFlg = data.getClearFlg();
		status = data.getStatus();
		syncEntDatetime = data.getSyncEntDatetime();
		syncKeyDatetime = data.getSyncKeyDatetime();

		mealType = data.getMealType();
		favoriteFlag= data.getFavoriteFlag();
		recipeId = data.getRecipeId();

		proteins = data.getProteins();
		lipid = data.getLipid();
		fiber = data.getFiber();

		saltAmount = data.getSaltAmount();
		sugar = data.getSugar();
		vitaminA = data.getVitaminA();
		vitaminD = data.getVitaminD();
		vitaminE = data.getVitaminE();
		vitaminB1 = data.getVitaminB1();
		vitaminB2 = data.getVitaminB2();
		vitaminB6 = data.getVitaminB6();
		vitaminB12 = data.getVitaminB12();
		vitaminC = data.getVitaminC();
		potassium = data.getPotassium();
		calcium = data.getCalcium();
		magnesium = data.getMagnesium();
		iron = data.getIron();
	}

	/**
	 * Column order matches the order of load, ending with proteins to iron, then ";;". Doubles
	 * print in Java's default form, so 100 becomes "100.0" and 1.5 stays "1.5", and the reader
	 * must accept that.
	 */
	public String toCsv()
	{
		// Only comment and recipeId go through the fallback helpers. The picture encoding is
		// called directly, so an exception there leaves toCsv instead of producing an empty
		// column.
		return recordId
				+ ",," + String.format("%08d", dateInt)
				+ ",," + String.format("%04d", timeKey)
				+ ",," + calorie
				+ ",," + carbo
				+ ",," + encodeComment()
				+ ",," + measKind
				+ ",," + UrlEncodeUtil.encodeUtf8(AppState.encodeToString(picData))

				+ ",," + level
				+ ",," + clearFlg
				+ ",," + status
				+ ",," + syncEntDatetime
				+ ",," + syncKeyDatetime

				+ ",," + String.valueOf(mealType)
				+ ",," + String.valueOf(favoriteFlag)
				+ ",," + encodeRecipeId()

				+ ",," + proteins
				+ ",," + lipid
				+ ",," + fiber
				+ ",," + saltAmount
				+ ",," + sugar
				+ ",," + vitaminA
				+ ",," + vitaminD
				+ ",," + vitaminE
				+ ",," + vitaminB1
				+ ",," + vitaminB2
				+ ",," + vitaminB6
				+ ",," + vitaminB12
				+ ",," + vitaminC
				+ ",," + potassium
				+ ",," + calcium
				+ ",," + magnesium
				+ ",," + iron

				+ ";;";
	}
}
