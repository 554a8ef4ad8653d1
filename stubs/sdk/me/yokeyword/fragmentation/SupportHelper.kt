/*
 * Stands in for Fragmentation's SupportHelper: shows and hides the soft keyboard for a view
 * through the InputMethodManager.
 */
package me.yokeyword.fragmentation

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object SupportHelper {

    @JvmStatic
    fun hideSoftInput(view: View?) {
        if (view == null) return
        imm(view)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showSoftInput(view: View) {
        view.requestFocus()
        imm(view)?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun imm(view: View) = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
}
