/*
 * Folds up to twelve DoseTimeRecord entries into twelve four-digit columns, then level, clearFlg
 * and syncEntDatetime, with no ";;" at the end.
 */
package app.http;

import java.util.ArrayList;

import app.db.DoseTimeRecord;

public class MonthlyRecord extends BaseRecord
{
	private int[] monthlyValues = new int[12];

	/**
	 * Each entry lands at index recordId - 1, so ids must be 1 to 12; recordId 3 with key 730
	 * prints "0730" as the third column. Duplicates keep the last value, missing ids print "0000",
	 * and an empty list throws at get(0).
	 */
	public void load(ArrayList<DoseTimeRecord> data)
	{
		for (int i = 0; i < data.size(); ++i)
		{
			monthlyValues[data.get(i).getRecordId() - 1] = data.get(i).getHourMinuteKey();
		}

		level = data.get(0).getLevel();
		clearFlg = data.get(0).getClearFlg();
		syncEntDatetime = data.get(0).getSyncEntDatetime();
	}

	public String toCsv()
	{
		return String.format("%04d", monthlyValues[0])
				+ ",," + String.format("%04d", monthlyValues[1])
				+ ",," + String.format("%04d", monthlyValues[2])
				+ ",," + String.format("%04d", monthlyValues[3])
				+ ",," + String.format("%04d", monthlyValues[4])
				+ ",," + String.format("%04d", monthlyValues[5])
				+ ",," + String.format("%04d", monthlyValues[6])
				+ ",," + String.format("%04d", monthlyValues[7])
				+ ",," + String.format("%04d", monthlyValues[8])
				+ ",," + String.format("%04d", monthlyValues[9])
				+ ",," + String.format("%04d", monthlyValues[10])
				+ ",," + String.format("%04d", monthlyValues[11])

				+ ",," + level
				+ ",," + clearFlg
				+ ",," + syncEntDatetime
				;
	}
}
