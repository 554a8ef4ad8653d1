/*
 * Logs under XConf.LOG_TAG while XConf.LOG is on.
 */
package android.majiaqi.lib.log

import android.majiaqi.lib.XConf
import android.util.Log

object XLog {
    fun d(msg: String) {
        if (XConf.LOG) Log.d(XConf.LOG_TAG, msg)
    }

    fun e(msg: String) = e(XConf.LOG_TAG, msg)

    fun e(tag: String, msg: String) {
        if (XConf.LOG) Log.e(tag, msg)
    }
}
