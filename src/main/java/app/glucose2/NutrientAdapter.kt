/*
 * Keeps the menu entries chosen for a RecyclerView, each with a name, an integer ID and nineteen
 * nutrient amounts, stored in parallel lists by position. addItem appends to every list and
 * notifies the insertion. Each row's delete button removes the same index from every list and then
 * calls one of two callbacks, depending on whether rows remain. The sum methods total one list
 * over all current entries, and joinMenuNames joins the names into one string.
 */
package app.glucose2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.zendenor.android.DiabetesSmartToolCore.LayoutIds

/**
 * viewNoItemLabel runs after a deletion empties the list and viewNutrients after a deletion that
 * leaves entries; neither runs on addItem or clearItems.
 */
class NutrientAdapter(
    private val viewNoItemLabel: () -> Unit,
    private val viewNutrients: () -> Unit
) : RecyclerView.Adapter<ItemViewHolder>() {

    // 栄養データを保持するリスト
    private val menuIds = mutableListOf<Int>()
    /**
     * Every list here and menuNames must keep the same length, with index i in each describing the
     * same entry; a new nutrient list has to be added to, removed from and cleared in addItem,
     * removeItem and clearItems alike.
     */
    private val energyValues = mutableListOf<Float>()
    private val proteinValues = mutableListOf<Float>()
    private val fatValues = mutableListOf<Float>()
    private val carbValues = mutableListOf<Float>()
    private val sodiumValues = mutableListOf<Float>()
    private val fiberValues = mutableListOf<Float>()
    private val saltValues = mutableListOf<Float>()
    private val calciumValues = mutableListOf<Float>()
    private val ironValues = mutableListOf<Float>()
    private val vitaminCValues = mutableListOf<Float>()
    private val vitaminAValues = mutableListOf<Float>()
    private val potassiumValues = mutableListOf<Float>()
    private val zincValues = mutableListOf<Float>()
    private val phosphorusValues = mutableListOf<Float>()
    private val vitaminBValues = mutableListOf<Float>()
    private val cholesterolValues = mutableListOf<Float>()
    private val vitaminDValues = mutableListOf<Float>()
    private val iodineValues = mutableListOf<Float>()
    private val niacinValues = mutableListOf<Float>()

    /**
     * Its size is the row count that getItemCount reports.
     */
    private var menuNames = mutableListOf<String>()

    // アイテムの追加
    fun addItem(
        menuName: String,
        menuId: Int,
        calorie: Float,
        protein: Float,
        fat: Float,
        carbs: Float,
        sodium: Float,
        fiber: Float,
        salt: Float,
        calcium: Float,
        iron: Float,
        vitaminC: Float,
        vitaminA: Float,
        potassium: Float,
        zinc: Float,
        phosphorus: Float,
        vitaminB: Float,
        cholesterol: Float,
        vitaminD: Float,
        iodine: Float,
        niacin: Float
    ) {
        menuNames.add(menuName)
        menuIds.add(menuId)
        energyValues.add(calorie)
        proteinValues.add(protein)
        fatValues.add(fat)
        carbValues.add(carbs)
        sodiumValues.add(sodium)
        fiberValues.add(fiber)
        saltValues.add(salt)
        calciumValues.add(calcium)
        ironValues.add(iron)
        vitaminCValues.add(vitaminC)
        vitaminAValues.add(vitaminA)
        potassiumValues.add(potassium)
        zincValues.add(zinc)
        phosphorusValues.add(phosphorus)
        vitaminBValues.add(vitaminB)
        cholesterolValues.add(cholesterol)
        vitaminDValues.add(vitaminD)
        iodineValues.add(iodine)
        niacinValues.add(niacin)
        // The new entry sits at the last index; for example, the third add notifies position 2.
        notifyItemInserted(menuNames.size - 1)
    }

    // アイテムの削除
    private fun removeItem(holder: ItemViewHolder) {
        // A holder that is not bound to a position reports NO_POSITION (-1); the tap is ignored,
        // which keeps removeAt from being called with -1.
        if (holder.adapterPosition == RecyclerView.NO_POSITION) return
        // Every list loses this same index before notifyItemRemoved announces the change at the
        // end, so the lists stay aligned.
        menuIds.removeAt(holder.adapterPosition)
        energyValues.removeAt(holder.adapterPosition)
        proteinValues.removeAt(holder.adapterPosition)
        fatValues.removeAt(holder.adapterPosition)
        carbValues.removeAt(holder.adapterPosition)
        sodiumValues.removeAt(holder.adapterPosition)
        fiberValues.removeAt(holder.adapterPosition)
        saltValues.removeAt(holder.adapterPosition)
        calciumValues.removeAt(holder.adapterPosition)
        ironValues.removeAt(holder.adapterPosition)
        vitaminCValues.removeAt(holder.adapterPosition)
        vitaminAValues.removeAt(holder.adapterPosition)
        potassiumValues.removeAt(holder.adapterPosition)
        zincValues.removeAt(holder.adapterPosition)
        phosphorusValues.removeAt(holder.adapterPosition)
        vitaminBValues.removeAt(holder.adapterPosition)
        cholesterolValues.removeAt(holder.adapterPosition)
        vitaminDValues.removeAt(holder.adapterPosition)
        iodineValues.removeAt(holder.adapterPosition)
        niacinValues.removeAt(holder.adapterPosition)
        menuNames.removeAt(holder.adapterPosition)
        notifyItemRemoved(holder.adapterPosition)

        // リストが空かどうかで分岐
        if (menuNames.size == 0) {
            viewNoItemLabel.invoke()
        } else {
            viewNutrients.invoke()
        }
    }

    // リストを結合して返すメソッド
    fun joinMenuNames(): String {
        // Gives an empty string when there are no entries; otherwise one name per line, with no
        // trailing newline.
        return menuNames.joinToString("\n") // 改行で結合
    }

    // RecyclerView部品を使用する
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView but leaves attaching it to the RecyclerView.
        return ItemViewHolder(inflater.inflate(LayoutIds.menu_item, parent, false))
    }

    override fun getItemCount(): Int {
        return menuNames.size
    }

    // RecyclerView部品に値を当て込む
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.nameText.text = menuNames[position]
        // The listener captures the holder, not position, so removeItem reads the row's position
        // at tap time, which stays correct after earlier rows have been deleted.
        holder.deleteButton.setOnClickListener {
            removeItem(holder)
        }
    }

    fun clearItems() {
        // アイテムの数を取得
        val initialSize = menuNames.size

        // 各リストからすべて削除
        menuNames.clear()
        menuIds.clear()
        energyValues.clear()
        proteinValues.clear()
        fatValues.clear()
        carbValues.clear()
        sodiumValues.clear()
        fiberValues.clear()
        saltValues.clear()
        calciumValues.clear()
        vitaminCValues.clear()
        ironValues.clear()
        vitaminAValues.clear()
        potassiumValues.clear()
        zincValues.clear()
        phosphorusValues.clear()
        vitaminBValues.clear()
        cholesterolValues.clear()
        vitaminDValues.clear()
        iodineValues.clear()
        niacinValues.clear()

        notifyItemRangeRemoved(0, initialSize)
    }

    /**
     * Each sum covers all current entries in insertion order; with no entries it returns 0.
     */
    fun sumEnergy(): Float {
        return energyValues.sum()
    }

    fun sumProtein(): Float {
        return proteinValues.sum()
    }

    fun sumFat(): Float {
        return fatValues.sum()
    }

    fun sumCarbohydrate(): Float {
        return carbValues.sum()
    }

    fun sumSodium(): Float {
        return sodiumValues.sum()
    }

    fun sumFiber(): Float {
        return fiberValues.sum()
    }

    fun sumSalt(): Float {
        return saltValues.sum()
    }

    fun sumCalcium(): Float {
        return calciumValues.sum()
    }

    fun sumIron(): Float {
        return ironValues.sum()
    }

    fun sumVitaminC(): Float {
        return vitaminCValues.sum()
    }

    fun sumVitaminA(): Float {
        return vitaminAValues.sum()
    }

    fun sumPotassium(): Float {
        return potassiumValues.sum()
    }

    fun sumZinc(): Float {
        return zincValues.sum()
    }

    fun sumPhosphorus(): Float {
        return phosphorusValues.sum()
    }

    fun sumVitaminB(): Float {
        return vitaminBValues.sum()
    }

    fun sumCholesterol(): Float {
        return cholesterolValues.sum()
    }

    fun sumVitaminD(): Float {
        return vitaminDValues.sum()
    }

    fun sumIodine(): Float {
        return iodineValues.sum()
    }

    fun sumNiacin(): Float {
        return niacinValues.sum()
    }

    /**
     * Adds the ID numbers themselves rather than counting entries; for example, IDs 3 and 5 give
     * 8.
     */
    fun sumMenuIds(): Int {
        return menuIds.sum()
    }
}
