/*
 * A failed request, with the message shown to the user.
 */
package android.majiaqi.lib.network.client

class NetError(message: String?) : Exception(message)
