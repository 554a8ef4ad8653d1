/*
 * Measures the receive speed of a uid from the bytes it received since the previous call.
 */
package android.majiaqi.lib.network.netspeed

import android.net.TrafficStats
import android.os.SystemClock

class NetSpeed {
    private var lastBytes = -1L
    private var lastTime = 0L

    /** The speed since the previous call, e.g. "12 kb/s"; the first call gives "0 kb/s". */
    fun getNetSpeed(uid: Int): String {
        val bytes = TrafficStats.getUidRxBytes(uid).coerceAtLeast(0)
        val now = SystemClock.elapsedRealtime()
        val speed = if (lastBytes < 0 || now <= lastTime) 0 else (bytes - lastBytes) * 1000 / (now - lastTime) / 1024
        lastBytes = bytes
        lastTime = now
        return "$speed kb/s"
    }
}
