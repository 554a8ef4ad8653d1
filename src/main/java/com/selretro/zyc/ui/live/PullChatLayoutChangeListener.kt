/*
 * For the viewer activity, scrolls the message list to its last item when the chat layout's bottom
 * edge moves up.
 */
package com.selretro.zyc.ui.live

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.selretro.zyc.R

/**
 * 布局高度变小时，滚动到消息列表底部
 */
internal class PullChatLayoutChangeListener(private val activity: PullLiveChatActivity) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Example: a bottom moving from 1800 to 1100 triggers the scroll, but growing back does
        // not. post runs the scroll after layout, and the item-count check avoids scrolling to -1
        // on an empty list.
        if (bottom < oldBottom) {
            activity.findViewById<RecyclerView>(R.id.contentView).post {
                // 列表滑动最底部
                if (activity.mLiveMessageAdapter.getItemCount() > 0) {
                    activity.findViewById<RecyclerView>(R.id.contentView).smoothScrollToPosition(activity.mLiveMessageAdapter.getItemCount() - 1)
                }
            }
        }
    }
}
