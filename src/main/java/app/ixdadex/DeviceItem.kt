/*
 * One device list row; status is its only mutable field, set by the toggle.
 */
package app.ixdadex

import android.graphics.Bitmap

class DeviceItem (val img: Bitmap, val title: String, val info: String, var status: Int, val serial: String, val name: String, val userId: Int) {
}
