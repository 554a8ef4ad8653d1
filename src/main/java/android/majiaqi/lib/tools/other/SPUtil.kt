/*
 * Values kept in a named SharedPreferences file; the type of the value (or of the default when
 * reading) picks the preference type: SPUtil.putApply(ctx, key, 5, "live"), SPUtil[ctx, key, 0, "live"].
 */
package android.majiaqi.lib.tools.other

import android.content.Context

object SPUtil {

    fun putApply(context: Context, key: String, value: Any, fileName: String) {
        val editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    operator fun get(context: Context, key: String, default: Any, fileName: String): Any {
        val sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        return when (default) {
            is Int -> sp.getInt(key, default)
            is Long -> sp.getLong(key, default)
            is Float -> sp.getFloat(key, default)
            is Boolean -> sp.getBoolean(key, default)
            else -> sp.getString(key, default.toString()) ?: default
        }
    }
}
