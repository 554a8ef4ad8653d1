/*
 * Reacts to push-streaming state changes and logs every one. READY starts streaming on a new
 * thread and marks the activity as playing. SHUTDOWN, IOERROR and DISCONNECTED mark it as not
 * playing, and the other states are only logged.
 */
package com.selretro.zyc.ui.live.base

import android.util.Log

import com.qiniu.pili.droid.streaming.StreamingState
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener

class PushStreamingStateListener(private val activity: BasePushLiveActivity) :
    StreamingStateChangedListener {
    override fun onStateChanged(streamingState: StreamingState?, extra: Any?) {
        Log.e(activity.TAG, "streamingState = $streamingState extra = $extra")
        // A null state is logged above and otherwise ignored.
        if (null == streamingState)
            return
        when (streamingState) {
            StreamingState.PREPARING -> Log.e(activity.TAG, "PREPARING")
            StreamingState.READY -> {
                Log.e(activity.TAG, "READY")
                //开始推流
                Thread(Runnable {
                    // The flag is set before startStreaming and both run on the new thread, so the
                    // callback returns without waiting for the start call. If the manager is null,
                    // only the flag changes.
                    activity.isPlaying = true
                    activity.mMediaStreamingManager?.startStreaming()
                }).start()
            }
            StreamingState.CONNECTING -> Log.e(activity.TAG, "连接中")
            StreamingState.STREAMING -> Log.e(activity.TAG, "推流中")
            StreamingState.SHUTDOWN -> {
                //停止推流
                activity.isPlaying = false
                Log.e(activity.TAG, "直播中断")
            }
            StreamingState.IOERROR -> {
                activity.isPlaying = false
                Log.e(activity.TAG, "网络连接失败")
            }
            StreamingState.OPEN_CAMERA_FAIL -> Log.e(activity.TAG, "摄像头打开失败")
            StreamingState.DISCONNECTED -> {
                //停止推流
                activity.isPlaying = false
                Log.e(activity.TAG, "已经断开连接")
            }
            StreamingState.TORCH_INFO -> Log.e(activity.TAG, "开启闪光灯")
            else -> {
            }
        }
    }
}
