package app.meal;

/**
 * One row of the menu category table M_MENU_CATEGORY: id, name and display order.
 */
public class MenuCategory {

    private int categoryId;
    private String categoryName = "";
    private int dispNum;

    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public int getDispNum() { return dispNum; }
    public void setDispNum(int dispNum) { this.dispNum = dispNum; }
}
