/*
 * Parses JSON strings into objects of a given class through one shared Gson instance.
 */
package app.ble2

import com.google.gson.Gson

class GsonHelper {

    companion object {
        private val gson = Gson()

        fun <T> parseJson(json: String?, clazz: Class<T>?): T {
            return gson.fromJson(json, clazz)
        }
    }
}
