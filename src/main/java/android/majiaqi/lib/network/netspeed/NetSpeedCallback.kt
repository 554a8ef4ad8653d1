/*
 * Receives each network speed reading as a ready-made string.
 */
package android.majiaqi.lib.network.netspeed

interface NetSpeedCallback {
    fun netSpeed(speed: String)
}
