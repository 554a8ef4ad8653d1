/*
 * Asks the input method manager to show the soft keyboard for the given EditText, skipping the
 * request when that service cannot be obtained.
 */
package android.majiaqi.lib.tools

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

internal class ShowKeyboardRunnable(
    private val editText: EditText
) : Runnable {

    override fun run() {
        val imm = editText.context.applicationContext.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as? InputMethodManager
        imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
