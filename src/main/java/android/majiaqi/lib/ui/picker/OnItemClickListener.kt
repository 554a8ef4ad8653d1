/*
 * Single-method callback that receives the item chosen in a picker.
 */
package android.majiaqi.lib.ui.picker

interface OnItemClickListener<T> {
    fun onItemResult(data: T)
}
