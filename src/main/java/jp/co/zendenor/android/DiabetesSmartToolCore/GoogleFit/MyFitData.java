/*
 * Holds one activity-and-step record for display, as a mutable bean with a getter and a setter for
 * each private field. Every field starts at zero or an empty string, and Clear puts them all back
 * to those values so that an instance can be reused. setActivity is the only setter with logic: it
 * rounds the value to one decimal place before storing it.
 */
package jp.co.zendenor.android.DiabetesSmartToolCore.GoogleFit;

import java.math.BigDecimal;

/**データを表示するのためシングルデータを貯める */
public class MyFitData {
    private int 	mId = 0;
    private String  mEntryDate = "";
    private String 	mEntryTime = "";
    /**
     * Left as a boxed Double, but its setter always stores a rounded, non-null value.
     */
    private Double 	mActivity = 0.0;
    private int		mStep = 0;
    private String 	mSyncEntDateTime = "";
    private int 	mDataKbn = 0;
    private int 	mTimeKbn = 0;
    private int 	mDeviceId = 0;
    private int 	mSubId = 0;
    private int 	mDeleteFlg = 0;
    private int 	mDALVAREN_SeNo = 0;

    /**
     * Must reset the same fields to the same defaults as the declarations above, so that a cleared
     * instance matches a new one.
     */
    public void Clear(){
        mId = 0;
        mEntryDate = "";
        mEntryTime = "";
        mActivity = 0.0;
        mStep = 0;
        mSyncEntDateTime = "";
        mDataKbn = 0;
        mTimeKbn = 0;
        mDeviceId = 0;
        mSubId = 0;
        mDeleteFlg = 0;
        mDALVAREN_SeNo = 0;
    }

    public Double getActivity() {
        return mActivity;
    }

    public int getDataKbn() {
        return mDataKbn;
    }

    public int getDeleteFlg() {
        return mDeleteFlg;
    }

    public int getDeviceId() {
        return mDeviceId;
    }

    public int getDALVAREN_SeNo() {
        return mDALVAREN_SeNo;
    }

    public String getEntryDate() {
        return mEntryDate;
    }

    public String getEntryTime() {
        return mEntryTime;
    }

    public int getId() {
        return mId;
    }

    public int getStep() {
        return mStep;
    }

    public int getSubId() {
        return mSubId;
    }

    public String getSyncEntDateTime() {
        return mSyncEntDateTime;
    }

    public int getTimeKbn() {
        return mTimeKbn;
    }

    /**
     * Rounds half up to one decimal place, so 1.04 is stored as 1.0 and 1.05 as 1.1. A null
     * argument throws NullPointerException when valueOf unboxes it, and mActivity then keeps its
     * old value.
     */
    public void setActivity(Double activity) {
        //ディシマルの位置を変更
        BigDecimal roundBD = BigDecimal.valueOf(activity);
        // BigDecimal.valueOf(double) uses the shortest decimal form of the value, so 2.25 becomes
        // 2.3 and 0.15 becomes 0.2.
        roundBD = roundBD.setScale(1, BigDecimal.ROUND_HALF_UP);

        //丸めた値を現在の値に
        this.mActivity = roundBD.doubleValue();
    }

    public void setDataKbn(int mDataKbn) {
        this.mDataKbn = mDataKbn;
    }

    public void setDeleteFlg(int mDeleteFlg) {
        this.mDeleteFlg = mDeleteFlg;
    }

    public void setDeviceId(int mDeviceId) {
        this.mDeviceId = mDeviceId;
    }

    public void setDALVAREN_SeNo(int mDALVAREN_SeNo) {
        this.mDALVAREN_SeNo = mDALVAREN_SeNo;
    }

    /**
     * Date and time are stored as separate strings, and neither setter checks their format.
     */
    public void setEntryDate(String mEntryDate) {
        this.mEntryDate = mEntryDate;
    }

    public void setEntryTime(String mEntryTime) {
        this.mEntryTime = mEntryTime;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setStep(int mStep) {
        this.mStep = mStep;
    }

    public void setSubId(int mSubId) {
        this.mSubId = mSubId;
    }

    public void setSyncEntDateTime(String mSyncEntDateTime) {
        this.mSyncEntDateTime = mSyncEntDateTime;
    }

    public void setTimeKbn(int mTimeKbn) {
        this.mTimeKbn = mTimeKbn;
    }
}
