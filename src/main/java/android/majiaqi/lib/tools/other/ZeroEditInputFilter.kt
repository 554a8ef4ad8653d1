/*
 * Input filter for amounts: refuses an edit whose result is not a number with no leading zeros
 * and at most decimalDigits digits after the point ("0.5", "12.25"; not "01", ".5", "1.255").
 */
package android.majiaqi.lib.tools.other

import android.text.InputFilter
import android.text.Spanned

class ZeroEditInputFilter(decimalDigits: Int) : InputFilter {
    private val amount = Regex("^(0|[1-9]\\d*)(\\.\\d{0,$decimalDigits})?$")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        return if (result.isEmpty() || amount.matches(result)) null else ""
    }
}
