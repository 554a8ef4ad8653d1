/*
 * Checks and masks for phone numbers, ID card numbers and bank card numbers.
 */
package android.majiaqi.lib.tools.other

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object RegularUtils {

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    fun isMobile(mobile: String): Boolean = Regex("^1[3-9]\\d{9}$").matches(mobile)

    /**
     * A resident ID card number: 15 digits with a valid yyMMdd birth date, or 18 characters with a
     * valid yyyyMMdd birth date and the GB 11643 check character (0-9 or X) at the end.
     */
    fun isIDCard(idCard: String): Boolean {
        if (Regex("^\\d{15}$").matches(idCard)) return isDate("19" + idCard.substring(6, 12))
        if (!Regex("^\\d{17}[\\dXx]$").matches(idCard) || !isDate(idCard.substring(6, 14))) return false
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        val sum = (0 until 17).sumOf { (idCard[it] - '0') * weights[it] }
        return "10X98765432"[sum % 11] == idCard[17].uppercaseChar()
    }

    private fun isDate(yyyyMMdd: String): Boolean = try {
        SimpleDateFormat("yyyyMMdd", Locale.US).apply { isLenient = false }.parse(yyyyMMdd) != null
    } catch (e: ParseException) {
        false
    }

    /** Removes all whitespace: spaces, tabs and line breaks. */
    fun replaceBlank(str: String): String = str.replace(Regex("\\s"), "")

    /** Hides the middle four digits of a mobile number: 13812345678 -> 138****5678. */
    fun replaceMobile(mobile: String): String = mobile.replace(Regex("^(\\d{3})\\d{4}(\\d{4})$"), "$1****$2")

    /** Hides all but the first and last four digits of a card number: 6222...1234 -> 6222********1234. */
    fun replaceCenterBank(cardNo: String): String =
        if (cardNo.length <= 8) cardNo else cardNo.take(4) + "*".repeat(cardNo.length - 8) + cardNo.takeLast(4)
}
