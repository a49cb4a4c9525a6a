package app.mail;

import android.graphics.Bitmap;

/**
 * One row of the recipe list (RecipeList, shown by ReadingAdapter): the recipe id is kept as the
 * date, then the title, photo, author, and energy, carbohydrate and available carbohydrate, each as
 * its text, value and unit.
 */
public class ReadingItem {
    private String date, title, note, category, comment, unitLabel, unit, label, extra, footer;
    private Bitmap image;
    private float value, carbs, sugar;
    private int kind;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public void setNote(String note) { this.note = note; }
    public Bitmap getImage() { return image; }
    public void setImage(Bitmap image) { this.image = image; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public void setComment(String comment) { this.comment = comment; }
    public float getValue() { return value; }
    public void setValue(float value) { this.value = value; }
    public String getUnitLabel() { return unitLabel; }
    public void setUnitLabel(String unitLabel) { this.unitLabel = unitLabel; }
    public void setUnit(String unit) { this.unit = unit; }
    public float getCarbs() { return carbs; }
    public void setCarbs(float carbs) { this.carbs = carbs; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public void setExtra(String extra) { this.extra = extra; }
    public float getSugar() { return sugar; }
    public void setSugar(float sugar) { this.sugar = sugar; }
    public String getFooter() { return footer; }
    public void setFooter(String footer) { this.footer = footer; }
    public int getKind() { return kind; }
    public void setKind(int kind) { this.kind = kind; }
}
