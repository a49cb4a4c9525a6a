/*
 * Copies one ActivityExtDb entry into fields through load, and toCsv joins them into a
 * ",,"-separated row ending in ";;". The layout is EventRecord's plus a time column after the date
 * and three source columns at the end.
 */
package app.http;

import app.db.ActivityExtDb;

public class LogRecord extends BaseRecord
{
	private double ratio;
	private int countA, countB, countC;

	public void load(ActivityExtDb data)
	{
		recordId = data.getRecordId();
		dateNumber = data.getDateNumber();

		timeNumber = data.getTimeNumber();
		ratio = data.getRatio();
		countA = data.getCountA();
		countB = data.getCountB();
		countC= data.getCountC();
		sourceInfo = data.getSourceInfo();
		sourceCode = data.getSourceCode();
		sourceFlag = data.getSourceFlag();
		sourceNote = data.getSourceNote();
		sourceName2 = data.getSourceName2();
		sourceDeviceName2 = data.getSourceDeviceName2();
		sourceDeviceSerial = data.getSourceDeviceSerial();
	}

	/**
	 * The time is zero-padded to four digits, so 930 becomes "0930". String fields are appended as
	 * they are, so a null one prints "null".
	 */
	public String toCsv()
	{
		return recordId
				+ ",," + String.format("%08d", dateNumber)
				+ ",," + String.format("%04d", timeNumber)
				+ ",," + String.valueOf(ratio)
				+ ",," + String.valueOf(countA)
				+ ",," + sourceNote
				+ ",," + String.valueOf(countB)
				+ ",," + String.valueOf(countC)
				+ ",," + sourceInfo
				+ ",," + sourceCode
				+ ",," + sourceFlag
				+ ",," + sourceName2
				+ ",," + sourceDeviceName2
				+ ",," + sourceDeviceSerial
				+ ";;";
	}
}
