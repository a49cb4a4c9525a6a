/*
 * Supplies SQL text for V_VITAL_WEIGHT_DT, a view over T_VITAL_WEIGHT_DT that keeps only rows with
 * DELETE_FLG 0 and joins YEAR, MONTH and DAY into one DATETIME string. It also gives the matching
 * DROP statement and the view's column names and types.
 */
package app.db;

/**
 *
 * V_VITAL_WEIGHT_DT
 * 体重データのビュー
 *
 */
public class VitalWeightView {

    /*ビュー名*/
    private final static String VIEW_NAME = "V_VITAL_WEIGHT_DT";
    /*データカラム数*/
    private final static int columnCount = columnNames().length;

    public static String[] columnNames(){
        String columnName[] =
            {
                "ID",
                "DATETIME",
                "WEIGHT",
                "SYNC_ENT_DATETIME"
            };
        return columnName;
    }

    public static String[] columnTypes(){
        String columnType[] =
            {
                        "INTEGER" ,
                        "",
                        "TEXT",
                        "TEXT"
            };
        return columnType;
    }

    /**
     * 体重日付取得用のビューを作成するSQLを返す
     */
    public static String createWeightViewSql(){

        // MONTH and DAY are left-padded by prefixing '00' and keeping the last two characters, so
        // month 3 becomes '003' and then '03'. With '1200' appended, each value reads as noon of
        // that day.
        String sql =
                " CREATE VIEW " + getViewName() + " AS" +
                "   SELECT S.ID ," +
                "          S.YEAR ||" +
                "          SUBSTR('00' || S.MONTH, -2, 2) ||" +
                "          SUBSTR('00' || S.DAY, -2, 2) || '1200' AS DATETIME ," +
                "          S.WEIGHT," +
                "           S.SYNC_ENT_DATETIME" +
                "     FROM T_VITAL_WEIGHT_DT S" +
                "    WHERE S.DELETE_FLG = 0" +
                "   " ;
        return sql;
    }

    /**
     * SYNC_ENT_DATETIMEを含まない体重日付取得用のビューを作成するSQLを返す
     */
    public static String createWeightViewSimpleSql() {

        // Builds the same view without SYNC_ENT_DATETIME, so it has three columns while
        // columnNames lists four.
        String sql =
                " CREATE VIEW " + getViewName() + " AS" +
                "   SELECT S.ID ," +
                "          S.YEAR ||" +
                "          SUBSTR('00' || S.MONTH, -2, 2) ||" +
                "          SUBSTR('00' || S.DAY, -2, 2) || '1200' AS DATETIME ," +
                "          S.WEIGHT" +
                "     FROM T_VITAL_WEIGHT_DT S" +
                "    WHERE S.DELETE_FLG = 0" +
                "   " ;
        return sql;
    }

    /**
     * SYNC_ENT_DATETIMEを含む体重日付取得用のビューを作成するSQLを返す
     */
    public static String createWeightViewWithSyncSql() {

        // Produces exactly the same text as createWeightViewSql.
        String sql =
                " CREATE VIEW " + getViewName() + " AS" +
                "   SELECT S.ID ," +
                "          S.YEAR ||" +
                "          SUBSTR('00' || S.MONTH, -2, 2) ||" +
                "          SUBSTR('00' || S.DAY, -2, 2) || '1200' AS DATETIME ," +
                "          S.WEIGHT," +
                "           S.SYNC_ENT_DATETIME" +
                "     FROM T_VITAL_WEIGHT_DT S" +
                "    WHERE S.DELETE_FLG = 0" +
                "   " ;
        return sql;
    }

    public static String getViewName() {
        return VIEW_NAME;
    }

    /**
     * ビューを削除するSQLを返す
     */
    public static String dropViewSql(){
        // Has no IF EXISTS, so running it when the view is absent makes SQLite raise an error.
        String sql =
                "DROP VIEW " + getViewName()
                ;
        return sql;
    }

    public static int getColumnCount() {
        return columnCount;
    }
}
