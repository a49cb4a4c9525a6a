/*
 * Holds a list row's name text and delete button, each found once by ID in the inflated row view.
 */
package app.glucose2

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

// RecyclerView部品
class ItemViewHolder(item: View) : RecyclerView.ViewHolder(item) {
    val nameText: TextView = item.findViewById(ViewIds.text_item_name)
    val deleteButton: ImageButton = item.findViewById(ViewIds.image_button)
}
