/*
 * Shows short toasts with the application context (XConf.context); null or empty text shows
 * nothing. Calls from other threads are moved to the main thread.
 */
package android.majiaqi.lib.tools.other

import android.majiaqi.lib.XConf
import android.os.Handler
import android.os.Looper
import android.widget.Toast

class ToastHelper private constructor() {

    fun show(msg: CharSequence?) {
        if (msg.isNullOrEmpty()) return
        val show = Runnable { Toast.makeText(XConf.context, msg, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
    }

    companion object {
        @JvmField
        val DEFAULT = ToastHelper()
    }
}
