package app.http;

import app.db.BasalRecord;

public class SummaryRecord extends BaseRecord
{
	private int count;
	private int index;
	private double average;
	private String label = "";

	public void load(BasalRecord data)
	{
		count = data.getBasalId();
		index = data.getIndexNo();
		label = data.getStartTime();
		average = data.getInsulinRate();
	}

	/**
	 * Uses "__" between values and "::" at the end, unlike the ",," and ";;" of the other records.
	 */
	public String toCsv()
	{
		return String.valueOf(count)
				+ "__" + String.valueOf(index)
				+ "__" + label
				+ "__" + String.valueOf(average)
				+ "::";
	}
}
