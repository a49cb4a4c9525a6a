package app.meal;

/**
 * Plain holder. Carbohydrate and weight are 0.0 and name is null until they are set.
 */
public class MealSummary {

    private float carbohydrate; // 炭水化物
    private String name; // 名前
    private float weight; // 重量
   
    public float getCarbohydrate() {
        return carbohydrate;
    }

    public String getName() {
        return name;
    }

    public float getWeight() {
        return weight;
    }

    public MealSummary() {
    }

    public void setCarbohydrate(float carbohydrate) {
        this.carbohydrate = carbohydrate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
