/*
 * Copies one BasalRecord's id, index, start time and rate, and toCsv writes them separated by "__"
 * and ended by "::" instead of the ",," and ";;" used by the other rows.
 */
package app.http;

import app.db.BasalRecord;

public class SummaryRecord extends BaseRecord
{
	private int basalId;
	private int indexNo;
	private double insulinRate;
	private String startTime = "";

	public void load(BasalRecord data)
	{
		basalId = data.getBasalId();
		indexNo = data.getIndexNo();
		startTime = data.getStartTime();
		insulinRate = data.getInsulinRate();
	}

	public String toCsv()
	{
		return String.valueOf(basalId)
				+ "__" + String.valueOf(indexNo)
				+ "__" + startTime
				+ "__" + String.valueOf(insulinRate)
				+ "::";
	}
}
