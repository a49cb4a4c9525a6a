/*
 * Packs up to five InsulinRecord2 entries by list position into a row. Each slot gives a name,
 * value and flag, followed by level, clearFlg, syncEntDatetime and then the five notes, joined by
 * ",," and ending in ";;".
 */
package app.http;

import java.util.ArrayList;

import app.db.InsulinRecord2;
import jp.co.zendenor.android.DiabetesSmartToolCore.Parts.UrlEncodeUtil;

public class SlotRecord extends BaseRecord
{
	private String[] slotNames = new String[5];
	private int[] slotValues = new int[5];
	private int[] slotFlags = new int[5];
	private String[] slotNotes = new String[5];

	/**
	 * Entry i fills slot i, so a sixth entry throws ArrayIndexOutOfBoundsException and an empty
	 * list throws at get(0). With fewer entries, the remaining slots keep null names and notes and
	 * zero values and flags.
	 */
	public void load(ArrayList<InsulinRecord2> data)
	{
		for (int i = 0; i < data.size(); ++i)
		{
			slotNames[i] = data.get(i).getInsulinName();
			slotValues[i] = data.get(i).getColor2();
			slotFlags[i] = data.get(i).getDefaultDisp();

			slotNotes[i] = data.get(i).getTitle();
		}

		level = data.get(0).getLevel();
		clearFlg = data.get(0).getClearFlg();
		syncEntDatetime = data.get(0).getSyncEntDatetime();
	}

	/**
	 * Names and notes go through UrlEncodeUtil.encodeUtf8 but the numbers do not. The notes come
	 * after the shared fields, not beside their slot.
	 */
	public String toCsv()
	{
		return UrlEncodeUtil.encodeUtf8(slotNames[0])
				+ ",," + String.valueOf(slotValues[0])
				+ ",," + String.valueOf(slotFlags[0])
				+ ",," + UrlEncodeUtil.encodeUtf8(slotNames[1])
				+ ",," + String.valueOf(slotValues[1])
				+ ",," + String.valueOf(slotFlags[1])
				+ ",," + UrlEncodeUtil.encodeUtf8(slotNames[2])
				+ ",," + String.valueOf(slotValues[2])
				+ ",," + String.valueOf(slotFlags[2])
				+ ",," + UrlEncodeUtil.encodeUtf8(slotNames[3])
				+ ",," + String.valueOf(slotValues[3])
				+ ",," + String.valueOf(slotFlags[3])
				+ ",," + UrlEncodeUtil.encodeUtf8(slotNames[4])
				+ ",," + String.valueOf(slotValues[4])
				+ ",," + String.valueOf(slotFlags[4])

				+ ",," + level
				+ ",," + clearFlg
				+ ",," + syncEntDatetime

				+ ",," + UrlEncodeUtil.encodeUtf8(slotNotes[0])
				+ ",," + UrlEncodeUtil.encodeUtf8(slotNotes[1])
				+ ",," + UrlEncodeUtil.encodeUtf8(slotNotes[2])
				+ ",," + UrlEncodeUtil.encodeUtf8(slotNotes[3])
				+ ",," + UrlEncodeUtil.encodeUtf8(slotNotes[4])
				+ ";;";
	}
}
