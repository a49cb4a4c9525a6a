/*
 * Copies one ActivityExtDayRecord into fields through load, and toCsv then joins them into a
 * single row with ",," between columns and ";;" at the end.
 */
package app.http;

import app.db.ActivityExtDayRecord;

public class EventRecord extends BaseRecord
{
	private double ratio;
	private int countA, countB, countC;

	public void load(ActivityExtDayRecord data)
	{
		recordId = data.getRecordId();
		dateNumber = data.getDateNumber();

		ratio = data.getRatio();
		countA = data.getCountA();
		countB = data.getCountB();
		countC= data.getCountC();

		sourceInfo = data.getSourceInfo();
		sourceCode = data.getSourceCode();
		sourceFlag = data.getSourceFlag();
		sourceNote = data.getSourceNote();
	}

	/**
	 * The date is zero-padded to eight digits, so 123 becomes "00000123", and sourceNote sits
	 * between countA and countB rather than in load order.
	 */
	public String toCsv()
	{
		return recordId
				+ ",," + String.format("%08d", dateNumber)

				+ ",," + String.valueOf(ratio)
				+ ",," + String.valueOf(countA)
				+ ",," + sourceNote
				+ ",," + String.valueOf(countB)
				+ ",," + String.valueOf(countC)
				+ ",," + sourceInfo
				+ ",," + sourceCode
				+ ",," + sourceFlag
				+ ";;";
	}
}
