/*
 * Mutable record of one meal search result that can be turned into a request string. Callers set
 * its fields through setters, and reset gives every field a defined start value. toRequestString
 * joins the fields in a fixed order. Description and source URL are held here but left out of that
 * string.
 */
package app.meal;

public class MealSearchRecord
{
    /**
     * sortIndex, count and calorie read 0 before reset and -1 after it, until their setters run.
     */
    private int sortIndex;              //ソートインデックス
    private int count;                  //カウント
    private String storeName;           //店名
    private String menuName;            //メニュー名
    private int calorie;                //カロリー
    private String imageUrl;            //画像URL
    private String proteins;            //タンパク質
    private String lipid;               //脂質
    private String carb;                //炭水化物
    private String fiber;               //食物繊維
    private String syncKey;             //同期キー
    private String menuId;              //メニューID
    private String saltAmount;           //食塩相当量
    /**
     * percent is kept as text and goes into the request string exactly as given.
     */
    private String percent;             //配分率

    /**
     * description and sourceUrl are cleared by reset but are not part of toRequestString.
     */
    private String description;         //解説
    private String sourceUrl;           //引用元

    public String getStoreName()
    {
        return this.storeName;
    }

    public String getPercent()
    {
        return this.percent;
    }

    public String getImageUrl()
    {
        return this.imageUrl;
    }

    /**
     * 初期化を行う。
     */
    public void reset()
    {
        // Every field gets a non-null start value, so toRequestString after reset prints empty
        // text for an unset string instead of the word null.
        this.sortIndex = -1;
        this.count = -1;
        this.storeName = "";           //店名
        this.menuName = "";            //メニュー名
        this.calorie = -1;                //カロリー
        this.imageUrl = "";            //画像URL
        this.proteins = "";            //タンパク質
        this.lipid = "";               //脂質
        this.carb = "";                //炭水化物
        this.fiber = "";               //食物繊維
        this.saltAmount = "";           //食塩相当量
        this.percent = "";             //配分率
        this.syncKey = "";             //同期キー
        this.menuId = "";              //メニューID
        this.description = "";         //解説
        this.sourceUrl = "";           //引用元
    }

    /**
     * menuId is text here, while MealIntakeRecord keeps its menuId as an int.
     */
    public void setMenuId(String menuId)
    {
        this.menuId = menuId;
    }

    public void setFiber(String fiber)
    {
        this.fiber = fiber;
    }

    /**
     * ソートインデックスを設定する。
     * @param argSortIndex ソートインデックス
     */
    public void setSortIndex(int argSortIndex)
    {
        this.sortIndex = argSortIndex;
    }

    /**
     * 解説を設定する。
     * @param argDescription 解説
     */
    public void setDescription(String argDescription)
    {
        this.description = argDescription;
    }

    /**
     * 引用元を設定する。
     * @param argSourceUrl 引用元
     */
    public void setSourceUrl(String argSourceUrl)
    {
        this.sourceUrl = argSourceUrl;
    }

    /**
     * カロリーを設定する。
     * @param argCalorie
     */
    public void setCalorie(int argCalorie)
    {
        this.calorie = argCalorie;
    }

    /**
     * タンパク質を設定する。
     * @param argProteins
     */
    public void setProteins(String argProteins)
    {
        this.proteins = argProteins;
    }

    public void setSaltAmount(String argSaltAmount)
    {
        this.saltAmount = argSaltAmount;
    }

    /**
     * メニュー名を設定する。
     * @param argMenuName
     */
    public void setMenuName(String argMenuName)
    {
        this.menuName = argMenuName;
    }

    /**
     * 炭水化物を設定する。
     * @param argCarb
     */
    public void setCarb(String argCarb)
    {
        this.carb = argCarb;
    }

    /**
     * カウントを設定する。
     * @param argCount
     */
    public void setCount(int argCount)
    {
        this.count = argCount;
    }

    /**
     * 店名を設定する。
     * @param argStoreName
     */
    public void setStoreName(String argStoreName)
    {
        this.storeName = argStoreName;
    }

    /**
     * 脂質を設定する。
     * @param argLipid
     */
    public void setLipid(String argLipid)
    {
        this.lipid = argLipid;
    }

    /**
     * 同期キーを設定する。
     * @param argSyncKey
     */
    public void setSyncKey(String argSyncKey)
    {
        this.syncKey = argSyncKey;
    }

    public void setPercent(String argPercent)
    {
        this.percent = argPercent;
    }

    /**
     * 画像URLを設定する。
     * @param argImageUrl
     */
    public void setImageUrl(String argImageUrl)
    {
        this.imageUrl = argImageUrl;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getFiber()
    {
        return fiber;
    }

    /**
     * オブジェクトを文字列に変換する。
     * @return 項目を連結した文字列
     */
    public String toRequestString()
    {
        try
        {
            // The format is the code 201, then fourteen fields, with ",," before each one, then
            // ";;". Values are written as given, with no escaping. Example: after reset, with
            // sortIndex 0, count 1, storeName S, menuName M and calorie 250, the result is
            // 201,,0,,1,,S,,M,,250 followed by nine empty fields (eighteen commas) and then ;;.
            return "201,," + this.sortIndex + ",," + this.count + ",," + this.storeName + ",," + this.menuName + ",," + this.calorie + ",," + this.imageUrl + ",," + this.proteins + ",," + this.lipid + ",," + this.carb + ",," + this.fiber + ",," + this.syncKey + ",," + this.menuId + ",," + this.saltAmount + ",," + this.percent + ";;";
        } catch (Exception ex) {}

        // Reached only if building the string throws; the caller then gets empty text instead of
        // an exception.
        return "";
    }

    public int getSortIndex()
    {
        return sortIndex;
    }

    public String getSourceUrl()
    {
        return sourceUrl;
    }

    public int getCalorie()
    {
        return calorie;
    }

    public String getProteins()
    {
        return proteins;
    }

    public String getSaltAmount()
    {
        return saltAmount;
    }

    /**
     * Reads -1 after reset until setCount is called.
     */
    public int getCount()
    {
        return count;
    }
}
