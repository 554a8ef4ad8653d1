/*
 * Shows a list of notices one at a time in the view's text and switches to the next every 3
 * seconds. A runnable re-posts itself to do the switching. A click hands the notice showing at
 * that moment to the caller's callback. Initialising again and detaching from the window both
 * cancel the pending switch.
 */
package com.selretro.zyc.weiget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.selretro.zyc.result.bean.Notice

/**
 * 公告轮播：每 3 秒切换一条，点击回调当前公告
 */
class MarqueeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var notices: List<Notice> = emptyList()
    private var index = 0
    private val next = object : Runnable {
        override fun run() {
            // With zero or one notice the runnable returns without re-posting, so the cycle stops
            // and a single notice stays shown. Example with 3 notices at index 2: (2 + 1) % 3 = 0
            // wraps back to the first.
            if (notices.size > 1) {
                index = (index + 1) % notices.size
                text = notices[index].noticeTitle
                postDelayed(this, 3000)
            }
        }
    }

    fun initMarqueeTextView(list: List<Notice>, click: (Notice) -> Unit) {
        // Cancels any pending switch first, so repeated initialisation never runs two chains that
        // advance the index twice per period.
        removeCallbacks(next)
        notices = list
        index = 0
        text = list.firstOrNull()?.noticeTitle
        // Reads the current notice at click time, not at setup, so the callback gets whatever is
        // shown then; an empty list gives no callback.
        setOnClickListener { current()?.let(click) }
        postDelayed(next, 3000)
    }

    fun current(): Notice? = notices.getOrNull(index)

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Without this the runnable would keep re-posting itself after the view has left the
        // window.
        removeCallbacks(next)
    }
}
