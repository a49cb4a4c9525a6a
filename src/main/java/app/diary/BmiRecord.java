/*
 * Computes BMI values from stored weight and height readings and holds one computed point per
 * weight reading. calcBmi takes weight in kilograms and height in centimetres as text, and returns
 * text with one decimal. loadRecords reads the weight readings in a date range, asks
 * HeightRecord.loadLatestBefore for a height on each reading's date, and builds a BmiRecord for
 * every reading where that lookup succeeds. It also tracks the largest and smallest BMI in a
 * two-element array. The getters then give display text and a Date for each point.
 */
package app.diary;

import app.db.HeightRecord;
import app.db.WeightRecord;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.zendenor.android.DiabetesSmartToolCore.AppState;

public class BmiRecord {
        private int year;
        private int month;
        private int day;
        /**
         * Filled from the weight reading's hour in loadRecords.
         */
        private int stateCode;
        /**
         * Filled from the weight reading's minute in loadRecords.
         */
        private int colorIndex;
        /**
         * Text from calcBmi; it is empty when that calculation failed.
         */
        private String valueText;

    // Bmi計算
    public static String calcBmi(String weight, String height) {
        // Stays empty when either input fails to parse, so callers see empty text rather than an
        // exception.
        String bmi = "";
        try {
            //身長を数値へ変換
            double dHeight = Float.parseFloat(height);
            //体重を小数点以下1桁へ四捨五入
            double dWeight = new BigDecimal(weight).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            //BMI計算
            dHeight = dHeight / 100; //身長をｍ単位へ変換
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            bmi = decimalFormat.format(dWeight / (dHeight * dHeight));

        } catch (Exception ex){
        }
        return bmi;
    }

    //小数点以下1位で四捨五入し、数値に変換します。
    public static double roundToOneDecimal(double value) {
        try{
            // The double constructor keeps the exact binary value, so 0.15, which is stored just
            // below 0.15, rounds to 0.1. NaN or infinity makes the constructor throw, and the
            // result is 0.
            value = new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        } catch (Exception ex){
            value = 0;
        }
        return value;
    }

    // BMIレコードの取得　最大値・最小値も取得します。
    public boolean loadRecords(ArrayList<BmiRecord> bmiRecords, double[] bmiMaxMin, int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        boolean result = false;
        boolean ret = true;
        int i;
        // Index 0 holds the maximum and index 1 the minimum, so the array needs at least two
        // slots. 0.0 also means "not set yet", so the first parsed BMI fills both.
        bmiMaxMin[0] = 0.0;
        bmiMaxMin[1] = 0.0;
        try {
            // 体重情報リストを取得する
            WeightRecord weightRecord = new WeightRecord();
            ArrayList<WeightRecord> dateList = new ArrayList<WeightRecord>();

            // 指定期間の体重リストを取得
            result = weightRecord.loadRange(dateList,startYear, startMonth, startDay, endYear, endMonth, endDay);

            if(result == true) {
                for(i = 0; i < dateList.size(); i++) {
                    //BMI計算
                    HeightRecord heightRecord = new HeightRecord();
                    heightRecord.setYear3(dateList.get(i).getYear());
                    heightRecord.setMonth3(dateList.get(i).getMonth());
                    heightRecord.setDay3(dateList.get(i).getDay());
                    // 最新の身長を取得できた場合
                    if(heightRecord.loadLatestBefore(heightRecord) == true) {
                        // 表示用体重値を取得
                        String weight = dateList.get(i).getWeightForDisplay();
                        String height = heightRecord.getHeight();

                        // BMIを計算
                        String bmi = calcBmi(weight, height);
                        //最大値・最小値を算出
                        //0.0の場合は、無し
                        try {
                            // An empty BMI text from calcBmi throws here and is left out of the
                            // max and min. The record is still added below, with empty text.
                            double dBmi = Double.parseDouble(bmi);
                            //最大値
                            if( (bmiMaxMin[0] == 0.0) || (bmiMaxMin[0] < dBmi) ){
                                bmiMaxMin[0] = dBmi;
                            }
                            //最小値
                            if (bmiMaxMin[1] == 0.0 || bmiMaxMin[1] > dBmi) {
                                bmiMaxMin[1] = dBmi;
                            }
                        } catch (NumberFormatException e) {
                        }

                        // 表示値を設定する。
                        BmiRecord bmiData = new BmiRecord();
                        bmiData.year = dateList.get(i).getYear();
                        bmiData.month = dateList.get(i).getMonth();
                        bmiData.day = dateList.get(i).getDay();
                        bmiData.stateCode = dateList.get(i).getHour();
                        bmiData.colorIndex = dateList.get(i).getMinute();
                        bmiData.valueText = String.valueOf(bmi);

                        bmiRecords.add(bmiData);
                    }
                }
                // 最大値・最小値は小数点以下第１位で丸める。
                bmiMaxMin[0] = new BigDecimal(bmiMaxMin[0]).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                bmiMaxMin[1] = new BigDecimal(bmiMaxMin[1]).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

            }
        } catch (Exception ex) {
            // 例外時は体重リストの取得結果を返す
            ret = result;
        }
        return ret;
    }

    //小数点以下１位で四捨五入した桁を表示します。
    public String getValueText() {
        String value = valueText;
        try {
            // "---" passes through unchanged. Other text is rounded again and printed through
            // String.valueOf(double), so "21" becomes "21.0". Unparsable or null text gives "".
            if (! valueText.equals("---")) {
                value = String.valueOf(new BigDecimal(valueText).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
            }
        } catch (Exception ex){
            value = "";
        }
        return value;
    }

    public int getStateCode() {
        return stateCode;
    }

    public Date getDate() {
        Date retDate;
        try {
            // Any failure while formatting or parsing gives null, so callers must handle a null
            // date.
            retDate = AppState.parseSlashDate(String.format("%04d/%02d/%02d", year, month, day));
        } catch (Exception ex){
            retDate = null;
        }
        return retDate;
    }

    public int getColorIndex() {
        return colorIndex;
    }
}
