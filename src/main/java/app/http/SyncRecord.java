package app.http;

import app.db.BasalInfo;

public class SyncRecord extends BaseRecord {
	// フィールド
	private int count;	// インデックス番号
	private double weight;
	private String label;
	public SyncRecord()
	{
		this.label = "";
	}

	/*
	   データをロードする

	   @param basal ロード元のデータ
	*/
	public void load( BasalInfo basal )
	{
		this.recordId = basal.getId();
		this.count = basal.getIndexNo();
		this.label = basal.getStartTime();
		this.weight = basal.getInsulinRate();
		this.syncKeyDatetime = basal.getSyncKeyDatetime();
	}

	/*
	   送信用に文字列化する

	   @return 文字列化した情報
	*/
	public String serialize()
	{
		// Fields are joined with "__" and each record ends with "::", so serialized records can be
		// concatenated into one list.
		return this.recordId + "__" + this.count + "__" + this.label + "__" + this.weight + "__" + this.syncKeyDatetime + "::";
	}
}
