/*
 * Binds DeviceItem rows to a list layout, showing the image, title, info and a toggle whose
 * visibility and checked state follow the item's status. Clicks on the toggle and on the row
 * container are both forwarded to the parent ListView as item clicks. The view id is passed as the
 * row id so the list's listener can tell the two apart. A toggle click also writes status 1 or 0
 * back to the item in place before forwarding.
 */
package app.ixdadex

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.ToggleButton
import jp.co.zendenor.android.DiabetesSmartToolCore.ViewIds

class DeviceListAdapter(
        context: Context,
        private val layoutId: Int,
        private val mItems: MutableList<DeviceItem>
        ) : ArrayAdapter<DeviceItem>(context, layoutId, mItems) {

        inner class ViewHolder {
            lateinit var img: ImageView
            lateinit var title: TextView
            lateinit var sub: TextView
            lateinit var collabo: ToggleButton
            lateinit var device_item: LinearLayout
        }

        private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A fresh holder is made on every call and is not read back from the tag, so every
            // view lookup runs again even for a recycled view.
            val holder = ViewHolder()
            var itemView = convertView

            if (itemView == null) {
                // Inflated with no parent; a recycled convertView is reused as is and rebound
                // below.
                itemView = inflater.inflate(layoutId, null)
            }


            // ListViewに表示するデータを取得
            try {

                val item = mItems[position]
                // アイコン画像
                holder.device_item = itemView!!.findViewById(ViewIds.layout_device_item)
                holder.img = itemView.findViewById(ViewIds.img_ixdadex_item_category)
                holder.img.setImageBitmap(item.img)

                // titleを設定
                holder.title = itemView.findViewById(ViewIds.txt_ixdadex_item_title1)
                holder.title.text = item.title


                holder.sub = itemView.findViewById(ViewIds.txt_ixdadex_item_info)
                holder.sub.text = item.info

                holder.collabo = itemView.findViewById(ViewIds.switch_ixdadex_item)
                // Status mapping: -999 hides the toggle, 1 shows it checked, and any other value,
                // such as 0, shows it unchecked.
                if (item.status == -999) {
                    holder.collabo.visibility = View.GONE
                }
                else if (item.status == 1) {
                    holder.collabo.visibility = View.VISIBLE
                    holder.collabo.isChecked = true
                } else {
                    holder.collabo.visibility = View.VISIBLE
                    holder.collabo.isChecked = false
                }

                itemView.tag = holder

                holder.collabo.setOnClickListener{ v ->
                    val chk = v.findViewById<View>(ViewIds.switch_ixdadex_item) as ToggleButton
                    // position is captured when the row is bound, so the item is read by that
                    // index at click time.
                    val item = mItems[position]
                    Log.i(" onItemClick","ListViewDeviceAdapter chk:" + chk.isChecked)
                    Log.i(" onItemClick","ListViewDeviceAdapter:" + item.title)

                    // Status is written before performItemClick, so the list's listener already
                    // sees the new value.
                    if(chk.isChecked){
                        item.status = 1
                    }else{
                        item.status = 0
                    }
                    (parent as ListView).performItemClick(v, position, ViewIds.switch_ixdadex_item.toLong())
                }

                // A click on the row container reports layout_device_item as the id, in contrast
                // to the toggle's switch id.
                holder.device_item.setOnClickListener{ v ->
                    (parent as ListView).performItemClick(v, position, ViewIds.layout_device_item.toLong())
                }

                // This listener only logs the new checked state; status changes come from the
                // click listener above.
                holder.collabo.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
                    android.util.Log.i("[test]","isChecked:" + isChecked +"  position:"+position)

                }
            }catch(ex:Exception){
            }

            // The view is returned even when binding threw partway, leaving whatever fields were
            // already set.
            return itemView!!
        }
    }
