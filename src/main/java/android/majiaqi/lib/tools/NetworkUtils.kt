/*
 * Network state of the device.
 */
package android.majiaqi.lib.tools

import android.content.Context
import android.majiaqi.lib.XConf
import android.net.ConnectivityManager

object NetworkUtils {
    fun isConnected(): Boolean {
        val cm = XConf.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // False when the service is missing, there is no active network, or that network is not
        // connected.
        return cm?.activeNetworkInfo?.isConnected == true
    }
}
