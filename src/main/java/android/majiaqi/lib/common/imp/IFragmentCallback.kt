/*
 * Implemented by an activity that wants messages from its fragments.
 */
package android.majiaqi.lib.common.imp

interface IFragmentCallback {
    fun onHandlerMessage(msg: Any)
}
