/*
 * Mutable record for one meal intake entry: its list position, total row count, store and menu
 * names, calorie and nutrient values, plus a second group of menu-row fields. Fields are filled
 * one by one through setters. The first group starts as null or 0, while the second group's
 * strings start as empty text, so their getters return empty text until a setter runs.
 */
package app.meal;

public class MealIntakeRecord
{
    /**
     * Display position of this record; reads 0 until setSortIndex is called.
     */
    private int sortIndex;              //ｲﾝﾃﾞｯｸｽ
    /**
     * Total number of rows, stored on each record; it has a setter but no getter in this class.
     */
    private int rowCount;               //総件数
    private String storeName;           //ﾚｽﾄﾗﾝ名
    private String menuName;            //ﾒﾆｭｰ名
    /**
     * Calorie is an int while the other nutrients are strings, so a fractional value has to be
     * made whole before it is passed to setCalorie.
     */
    private int calorie;                //ｶﾛﾘｰ
    private String imageUrl;            //画像ﾊﾟｽ
    /**
     * Nutrient strings are stored exactly as given, with no parsing, and stay null until their
     * setter runs.
     */
    private String proteins;            //ﾀﾝﾊﾟｸ質
    private String lipid;               //脂肪
    private String carb;                //炭水化物
    private String fiber;               //食物繊維

    /**
     * 食物繊維を設定する。
     * @param argFiber 食物繊維
     */
    public void setFiber(String argFiber)
    {
        this.fiber = argFiber;
    }

    /**
     * ﾌﾟﾛﾃｲﾝを設定する。
     * @param argProteins タンパク質
     */
    public void setProteins(String argProteins)
    {
        this.proteins = argProteins;
    }

    /**
     * 店名を設定する。
     * @param argStoreName 店名
     */
    public void setStoreName(String argStoreName)
    {
        this.storeName = argStoreName;
    }

    /**
     * ｲﾝﾃﾞｯｸｽを設定する。
     * @param argSortIndex 表示順
     */
    public void setSortIndex(int argSortIndex)
    {
        this.sortIndex = argSortIndex;
    }

    /**
     * 脂質を設定する。
     * @param argLipid 脂質
     */
    public void setLipid(String argLipid)
    {
        this.lipid = argLipid;
    }

    /**
     * MENU名を設定する。
     * @param argMenuName メニュー名
     */
    public void setMenuName(String argMenuName)
    {
        this.menuName = argMenuName;
    }

    /**
     * 画像ﾊﾟｽを設定する。
     * @param argImageUrl 画像パス
     */
    public void setImageUrl(String argImageUrl)
    {
        this.imageUrl = argImageUrl;
    }

    /**
     * 炭水化物を設定する。
     * @param argCarb 炭水化物
     */
    public void setCarb(String argCarb)
    {
        this.carb = argCarb;
    }

    /**
     * ｶﾛﾘｰを設定する。
     * @param argCalorie カロリー
     */
    public void setCalorie(int argCalorie)
    {
        this.calorie = argCalorie;
    }

    /**
     * 総件数を設定する。
     * @param argRowCount 総件数
     */
    public void setRowCount(int argRowCount)
    {
        this.rowCount = argRowCount;
    }

    public String getCarb()
    {
        return carb;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getLipid()
    {
        return lipid;
    }

    public int getSortIndex()
    {
        return sortIndex;
    }

    public String getStoreName()
    {
        return storeName;
    }

    public String getProteins()
    {
        return proteins;
    }

    public String getFiber()
    {
        return fiber;
    }

    // The food unit of a menu row (M_MENU) as MenuDatabase loads it.
    private int menuId;
    /**
     * Category and display number of the menu row; both read 0 until set.
     */
    private int categoryId;
    private int dispNum;
    private String keyword = "";
    private String energy = "";
    private String protein = "";
    /**
     * liquid and carbo are separate fields from lipid and carb above, so setting one of a pair
     * leaves the other unchanged.
     */
    private String liquid = "";
    private String carbo = "";
    private String salt = "";

    public int getMenuId() { return menuId; }
    public void setMenuId(int menuId) { this.menuId = menuId; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public int getDispNum() { return dispNum; }
    public void setDispNum(int dispNum) { this.dispNum = dispNum; }
    public String getKeyword() { return keyword; }
    public void setKeyword(String keyword) { this.keyword = keyword; }
    public String getEnergy() { return energy; }
    public void setEnergy(String energy) { this.energy = energy; }
    public String getProtein() { return protein; }
    public void setProtein(String protein) { this.protein = protein; }
    public String getLiquid() { return liquid; }
    public void setLiquid(String liquid) { this.liquid = liquid; }
    public String getCarbo() { return carbo; }
    public void setCarbo(String carbo) { this.carbo = carbo; }
    public String getSalt() { return salt; }
    public void setSalt(String salt) { this.salt = salt; }

    /**
     * Returns the same menuName field that setMenuName fills, so both groups of fields share one
     * menu name.
     */
    public String getMenuName() { return menuName; }
}
