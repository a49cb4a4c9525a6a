package app.meal;

/**
 * Holds the search paging parameters and turns them into one request record.
 */
public class SyncStatusRecord
{
    private int pageNo;              //ページ番号
    private String keyword;          //検索キーワード
    private int limit;               //表示数
    private String sortOrder;        //ソート順

    /**
     * 初期化を行う。
     */
    public void reset()
    {
        try {
            // A value of -1 or "" marks a field as unset after reset().
            this.pageNo = -1;
            this.keyword = "";
            this.limit = -1;
            this.sortOrder = "";
        } catch (Exception ex) {
        }
    }

    /**
     * 項目 pageNo の値を設定する。
     * @param argPageNo ページ番号
     */
    public void setPageNo(int argPageNo)
    {
        this.pageNo = argPageNo;
    }

    /**
     * 項目 keyword の値を設定する。
     * @param argKeyword 検索キーワード
     */

    public void setKeyword(String argKeyword)
    {
        this.keyword = argKeyword;
    }

    /**
     * 項目 sortOrder の値を設定する。
     * @param argSortOrder ソート順
     */
    public void setSortOrder(String argSortOrder)
    {
        this.sortOrder = argSortOrder;
    }

    /**
     * 項目 limit の値を設定する。
     * @param argLimit 表示数
     */
    public void setLimit(int argLimit)
    {
        this.limit = argLimit;
    }

    /**
     * オブジェクトを文字列に変換する。
     * @return 項目を連結した文字列
     */
    public String toRequestString()
    {
        try {
            // Fields are joined with ",," and the record ends with ";;". Values are not escaped,
            // so the keyword must not contain either token. Example: page 1, "rice", "asc", 20
            // gives "200,,1,,rice,,asc,,20;;".
            return "200,," + this.pageNo + ",," + this.keyword + ",," + this.sortOrder + ",," + this.limit + ";;";
        } catch (Exception ex) {}

        return "";
    }


    // 以下ゲッター
    public int getPageNo() {
        return pageNo;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public int getLimit() {
        return limit;
    }
}
