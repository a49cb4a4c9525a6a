/*
 * Carries one T_DM_LIFE row as nine strings, one per column, with plain getters and setters and no
 * checks, so any field may be null. DmRecordDao copies the getters into ContentValues for
 * insertLife and updateLife, and loadLife writes each column back through the setters, so adding a
 * field means changing the table in DmDbHelper and all three DAO methods.
 */
package app.db2;

public class LifeRecord {
    /**
     * Stored in the seibetsu column.
     */
    private String sex;
    private String year;
    private String bloodHi;
    private String hba1c;
    private String hdlC;
    private String ldlC;
    private String ttlC;
    private String tg;
    private String tabako;

    public void setBloodHi(String bloodHi) {
        this.bloodHi = bloodHi;
    }

    public void setHba1c(String hba1c) {
        this.hba1c = hba1c;
    }

    public void setHdlC(String hdlC) {
        this.hdlC = hdlC;
    }

    public void setLdlC(String ldlC) {
        this.ldlC = ldlC;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTg(String tg) {
        this.tg = tg;
    }

    public void setTabako(String tabako) {
        this.tabako = tabako;
    }

    public void setTtlC(String ttlC) {
        this.ttlC = ttlC;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getBloodHi() {
        return bloodHi;
    }

    public String getHba1c() {
        return hba1c;
    }

    public String getHdlC() {
        return hdlC;
    }

    public String getLdlC() {
        return ldlC;
    }

    public String getSex() {
        return sex;
    }

    public String getTg() {
        return tg;
    }

    public String getTabako() {
        return tabako;
    }

    public String getTtlC() {
        return ttlC;
    }

    public String getYear() {
        return year;
    }
}
