package app.mail;

import android.graphics.Bitmap;

/**
 * 計測のリーディングデータを表すクラス
 *
 */
public class ReadingItem {

    // サムネイル
    public Bitmap thumbnail = null;
    private String footer;
    private Bitmap image;
    // カテゴリ
    private String category;
    // 日付文字列
    private String date;

    // 種別
    private int kind;

    private String comment;
    private float value;
    private String unitLabel, unit, label, extra, note;
    private String title;
    private float sugar, carbs;

    public String getSugar() {
        if (sugar < 0) {
            return "---";
        } else {
            return String.format("%.1f", sugar);
        }
    }

    public String getFooter() {
        return footer;
    }

    public String getValue() {

        if (value < 0) {
            return "---";
        } else {
            return String.valueOf(value);
        }
    }


    public String getUnitLabel() {
        return unitLabel;
    }


    public String getCarbs() {
        if (carbs < 0) {
            return "---";
        } else {
            return String.format("%.1f", carbs);
        }
    }


    public String getLabel() {
        return label;

    }


    public String getCategory() {

        return category;
    }

    public String getDate() {
        return date;
    }


    public int getKind() {

        return kind;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setSugar(float sugar) {
        this.sugar = sugar;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setValue(float value) {
        this.value = value;
    }


    public void setComment(String comment){
        this.comment = comment;
    }
    public void setUnitLabel(String unitLabel){
        this.unitLabel = unitLabel;
    }
    public void setCarbs(float carbs){
        this.carbs = carbs;
    }


    public void setUnit(String unit){
        this.unit = unit;
    }
    public void setLabel(String label){
        this.label = label;
    }
    public void setCategory(String category){

        this.category = category;
    }
    public void setDate(String date){
        this.date = date;
    }
    public void setKind(int kind){
        this.kind = kind;
    }
    public void setImage(Bitmap image){
        if (image != null) {
            this.image = image;
        }else {
            this.image = null;
        }
    }
    public void setTitle(String title){
        this.title = title;
    }

    public void setNote(String note){
        this.note = note;
    }
}
