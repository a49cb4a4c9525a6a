/*
 * Plain holder for one medicine search hit, filled by MedicineSearchTask from a JSON object.
 */
package app.glucose3;

public class MedicineItem {

	/**
	 * Every field starts as an empty string, so a getter returns "" rather than null until a
	 * setter stores something else.
	 */
	private String hotCode="";

	private String salesName="";

	private String maker="";

	private String insulinFlag="";

	private String yjCode="";

	private String pmCode="";

	public String getHotCode() {
		return hotCode;
	}

	public String getMaker() {
		return maker;
	}

	public String getPmCode() {
		return pmCode;
	}

	public String getSalesName() {
		return salesName;
	}

	public String getYjCode() {
		return yjCode;
	}

	public void setInsulinFlag(String insulinFlag) {
		this.insulinFlag = insulinFlag;
	}

	public void setHotCode(String hotCode) {
		this.hotCode = hotCode;
	}

	public void setMaker(String maker) {
		this.maker = maker;
	}

	public void setPmCode(String pmCode) {
		this.pmCode = pmCode;
	}

	public void setSalesName(String salesName) {
		this.salesName = salesName;
	}

	public void setYjCode(String yjCode) {
		this.yjCode = yjCode;
	}
}
