/*
 * Runnable that appends one chat message to the activity's adapter and smoothly scrolls the list
 * to its last item. Callers post it to the list view so it runs on the UI thread.
 */
package com.selretro.zyc.ui.live

import androidx.recyclerview.widget.RecyclerView

import com.selretro.zyc.R
import com.selretro.zyc.ui.live.base.IMData

internal class AppendMessageRunnable(
                private val activity: PullLiveChatActivity,
                private val msg: IMData
        ) : Runnable {
            override fun run() {
                 activity.mLiveMessageAdapter.addData(msg)
                activity.findViewById<RecyclerView>(R.id.contentView).smoothScrollToPosition(activity.mLiveMessageAdapter.getItemCount() - 1)
            }
        }
