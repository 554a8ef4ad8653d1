/*
 * Formats a phone number while it is typed as 3-4-4 digits separated by spaces, e.g.
 * "138 1234 5678".
 */
package android.majiaqi.lib.tools.other

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class PhoneTextWatcher(private val editText: EditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        // The spaces are stripped first, so the grouping is rebuilt from the digits alone whatever
        // the edit did.
        val digits = s.toString().replace(" ", "")
        val formatted = StringBuilder()
        // A space goes before the 4th and 8th digit: "13812345678" becomes "138 1234 5678"; digits
        // after the 11th are appended with no further spaces.
        digits.forEachIndexed { i, c ->
            if (i == 3 || i == 7) formatted.append(' ')
            formatted.append(c)
        }
        if (formatted.toString() != s.toString()) {
            // The watcher is detached while it rewrites the text, so its own replace does not call
            // afterTextChanged again.
            editText.removeTextChangedListener(this)
            s.replace(0, s.length, formatted)
            editText.addTextChangedListener(this)
        }
    }
}
