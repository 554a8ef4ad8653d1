/*
 * Counts down on a button after a verification code was sent: it shows the seconds left plus a
 * suffix, and the default text again when the count ends or is stopped.
 */
package android.majiaqi.lib.tools.other

import android.os.CountDownTimer
import android.widget.TextView

class CountDownButtonHelper(
    private val button: TextView,
    private val defaultText: String,
    private val suffix: String,
    max: Int,
    interval: Int
) {
    private val timer = object : CountDownTimer(max * 1000L, interval * 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            button.text = "${(millisUntilFinished + 999) / 1000}$suffix"
        }

        override fun onFinish() = stop(true)
    }

    /** Starts the count; enabled tells whether the button can be tapped meanwhile. */
    fun start(enabled: Boolean) {
        button.isEnabled = enabled
        timer.start()
    }

    /** Stops the count and shows the default text; enabled tells whether the button can be tapped. */
    fun stop(enabled: Boolean) {
        timer.cancel()
        button.isEnabled = enabled
        button.text = defaultText
    }
}
