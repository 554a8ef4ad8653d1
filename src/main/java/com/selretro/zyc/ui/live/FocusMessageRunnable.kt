package com.selretro.zyc.ui.live

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.selretro.zyc.R
import com.selretro.zyc.ui.live.base.IMData

internal class FocusMessageRunnable(
                private val activity: PullLiveChatActivity,
                private val msg: IMData
        ) : Runnable {
            override fun run() {
                 activity.mLiveMessageAdapter.addData(msg)
                (activity.findViewById<View>(R.id.contentView) as RecyclerView).smoothScrollToPosition(activity.mLiveMessageAdapter.getItemCount() - 1)
            }
        }
