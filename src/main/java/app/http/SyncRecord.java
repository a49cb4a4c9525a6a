/*
 * Copies one basal entry into a record and flattens it into a single delimited string for sending;
 * call load before serialize, or defaults are sent.
 */
package app.http;

import app.db.BasalInfo;

public class SyncRecord extends BaseRecord {
	// フィールド
	private int indexNo;	// インデックス番号
	private double insulinRate;
	private String startTime;
	public SyncRecord()
	{
		this.startTime = "";
	}

	/*
	   データをロードする

	   @param basal ロード元のデータ
	*/
	public void load( BasalInfo basal )
	{
		this.recordId = basal.getId();
		this.indexNo = basal.getIndexNo();
		this.startTime = basal.getStartTime();
		this.insulinRate = basal.getInsulinRate();
		this.syncKeyDatetime = basal.getSyncKeyDatetime();
	}

	/*
	   送信用に文字列化する

	   @return 文字列化した情報
	*/
	public String serialize()
	{
		// Fields are joined by "__" and the record ends with "::", e.g. "7__2__...::".
		return this.recordId + "__" + this.indexNo + "__" + this.startTime + "__" + this.insulinRate + "__" + this.syncKeyDatetime + "::";
	}
}
