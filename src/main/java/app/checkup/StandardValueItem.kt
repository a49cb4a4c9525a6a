/*
 * A checkup item's lower and upper reference bounds as text, separately for men and women.
 */
package app.checkup

data class StandardValueItem(
    private var item_no:String,
    private val item_name:String,
    private val tani:String,
    val base_lo_man:String,
    val base_hi_man:String,
    val base_lo_woman:String,
    val base_hi_woman:String,
)
