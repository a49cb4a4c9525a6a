package jp.co.zendenor.android.DiabetesSmartToolCore.CarboCount

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Client of the online meal-nutrition search: a keyword search answered by page as
 * {"total_count", "total_page", "data": [menus]}, and the menus' images.
 */
class MealSearch {
    companion object {
        /** The meal-nutrition search service's address. */
        @JvmField
        var apiUrl = "https://api.meals.example/v1/"

        /** One page of menus for the keyword, or null when the service cannot be reached. */
        @JvmStatic
        fun searchMeals(keyword: String, page: Int): JSONObject? = try {
            val conn = URL(apiUrl + "meals?keyword=" + URLEncoder.encode(keyword, "UTF-8") + "&page=" + page)
                .openConnection() as HttpURLConnection
            try {
                if (conn.responseCode == 200) JSONObject(conn.inputStream.bufferedReader().use { it.readText() }) else null
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            null
        }

        /** The image at the url, or null when there is none. */
        @JvmStatic
        fun fetchImage(url: String): Bitmap? = try {
            URL(url).openStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }

        @JvmStatic
        fun loadBitmap(url: String): Bitmap? = if (url.isEmpty()) null else fetchImage(url)
    }
}
