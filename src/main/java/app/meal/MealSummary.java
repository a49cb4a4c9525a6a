package app.meal;

/**
 * Plain holder. Carbohydrate and fat are 0.0 and name is null until they are set.
 */
public class MealSummary {

    private float carbohydrate; // 炭水化物
    private String name; // 名前
    private float fat; // 脂肪
   
    public float getCarbohydrate() {
        return carbohydrate;
    }

    public String getName() {
        return name;
    }

    public float getFat() {
        return fat;
    }

    public MealSummary() {
    }

    public void setCarbohydrate(float carbohydrate) {
        this.carbohydrate = carbohydrate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFat(float fat) {
        this.fat = fat;
    }
}
