/*
 * For the streamer activity, scrolls the message list to its last item when the chat layout's
 * bottom edge moves up. The scroll is deferred with post until layout finishes.
 */
package com.selretro.zyc.ui.live

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.selretro.zyc.R

/**
 * 监听聊天框大小改变
 */
class PushChatLayoutChangeListener(private val activity: PushLiveChatActivity) : View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (bottom < oldBottom) {
            activity.findViewById<RecyclerView>(R.id.contentView).post({
                // Empty lists are skipped, because the target index would be -1.
                if (activity.mLiveMessageAdapter.itemCount > 0) {
                    activity.findViewById<RecyclerView>(R.id.contentView).smoothScrollToPosition(activity.mLiveMessageAdapter.itemCount - 1)
                }
            })
        }
    }
}
