/*
 * Regroups an EditText's content into blocks of four characters separated by single spaces after
 * every edit. The text is rewritten only when the grouping actually differs from what is there.
 */
package com.selretro.zyc.weiget

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * 输入号码时每 4 位加一个空格
 */
class NumberTextWatcher(private val editText: EditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val raw = s?.toString() ?: return
        // Spaces the user typed are stripped before regrouping. For example, "123456789" becomes
        // "1234 5678 9", and "12 34" becomes "1234".
        val formatted = raw.replace(" ", "").chunked(4).joinToString(" ")
        if (formatted != raw) {
            // Detaching during setText stops this watcher from reacting to its own rewrite. The
            // cursor is then moved to the end, so editing in the middle jumps the cursor there.
            editText.removeTextChangedListener(this)
            editText.setText(formatted)
            editText.setSelection(formatted.length)
            editText.addTextChangedListener(this)
        }
    }
}
