/*
 * Holds the three text values of one T_DM_RESULT row; DmRecordDao fills it in loadResult and reads
 * it in insertResult and updateResult, and any field may be null.
 */
package app.db2;

public class DmResult {
    private String level;
    private String bairitsu;
    private String bloodYear;

    public void setBairitsu(String bairitsu) {
        this.bairitsu = bairitsu;
    }

    public void setBloodYear(String bloodYear) {
        this.bloodYear = bloodYear;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getBairitsu() {
        return bairitsu;
    }

    public String getBloodYear() {
        return bloodYear;
    }

    public String getLevel() {
        return level;
    }
}
