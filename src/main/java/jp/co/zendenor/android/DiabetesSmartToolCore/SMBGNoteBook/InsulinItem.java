package jp.co.zendenor.android.DiabetesSmartToolCore.SMBGNoteBook;

/**
 * One row of the insulin master (T_INSULIN_DATA) as InsulinDBManager lists it: its HOT code,
 * sales name and maker.
 */
public class InsulinItem {
	private String hotcode;
	private String salesName;
	private String maker;

	public void setHotcode(String hotcode) {
		this.hotcode = hotcode;
	}

	public void setSalesName(String salesName) {
		this.salesName = salesName;
	}

	public void setMaker(String maker) {
		this.maker = maker;
	}

	public String getHotCode() {
		return this.hotcode;
	}

	public String getSalesName() {
		return this.salesName;
	}

	public String getMakerName() {
		return this.maker;
	}
}
