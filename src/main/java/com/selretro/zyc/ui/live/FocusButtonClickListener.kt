/*
 * Toggles following of the live room. A click posts userId and roomId to focusLiveRoom, using
 * RxUtils schedulers and bound to the activity lifecycle. A delivered response flips the room's
 * follow state and the button label.
 */
package com.selretro.zyc.ui.live

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.network.client.XSubscriber
import android.view.View
import android.widget.TextView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult

/**
 * 直播间关注
 */
internal class FocusButtonClickListener(private val activity: PullLiveChatActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val params = Config.Http.buildParams()
        params.put("roomId", activity.room.roomId)
        Config.Http.dataApi.focusLiveRoom(params)
                .compose(RxUtils.applySchedulers<BaseResult>())
                .compose(activity.bindToLifecycle<BaseResult>())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                        // The new state is the opposite of room.isFocus: when it is true,
                        // isConcern becomes 0 and the label reads 关注; otherwise isConcern becomes
                        // 1 and the label reads 已关注.
                        if (activity.room.isFocus) {
                            activity.room.isConcern = 0
                            activity.findViewById<TextView>(R.id.btnFocus).text = "关注"
                        } else {
                            activity.room.isConcern = 1
                            activity.findViewById<TextView>(R.id.btnFocus).text = "已关注"
                        }
                    }
                })
    }
}
