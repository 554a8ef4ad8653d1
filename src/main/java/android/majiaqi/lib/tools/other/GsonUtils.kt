/*
 * JSON to objects with Gson.
 */
package android.majiaqi.lib.tools.other

import com.google.gson.Gson
import com.google.gson.JsonParseException

object GsonUtils {
    private val gson = Gson()

    /** Throws JsonParseException when the text is not JSON of that class, including empty text. */
    fun <T> fromJson(json: String, clazz: Class<T>): T =
        gson.fromJson(json, clazz) ?: throw JsonParseException("empty json for ${clazz.simpleName}")
}
