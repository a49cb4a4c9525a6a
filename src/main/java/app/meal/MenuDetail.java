/*
 * Holds one menu's detail values (id, calorie, protein, fat, carbohydrate, fiber and salt), with
 * the unit of each noted beside its field.
 */
package app.meal;

/**
 * メニュー詳細データを定義
 */
public class MenuDetail {

	private String menuId;	//メニューID
	/**
	 * Each value is kept as text exactly as set, with no parsing or range check, and reads null
	 * until set.
	 */
	private String calorie;	//カロリー(kcal)
	private String protein;	//タンパク質(g)
	private String fat;	//脂質(g)
	private String carb;	//炭水化物(g)
	private String fiber;	//食物繊維(g)
	private String salt;	//食塩相当量(g)

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}
	public void setProtein(String protein) {
		this.protein = protein;
	}
	public void setFat(String fat) {
		this.fat = fat;
	}
	public void setCarb(String carb) {
		this.carb = carb;
	}
	public void setFiber(String fiber) {
		this.fiber = fiber;
	}
	public void setSalt(String salt) {
		this.salt = salt;
	}

	public String getMenuId() {
		return menuId;
	}
	public String getCalorie() {
		return calorie;
	}
	public String getProtein() {
		return protein;
	}
	public String getFat() {
		return fat;
	}
	public String getCarb() {
		return carb;
	}
	public String getFiber() {
		return fiber;
	}
	public String getSalt() {
		return salt;
	}
}
