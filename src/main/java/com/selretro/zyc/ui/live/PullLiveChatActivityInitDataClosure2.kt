package com.selretro.zyc.ui.live

import android.view.View

internal object PullLiveChatActivityInitDataClosure2 : View.OnClickListener {

    override fun onClick(v: View) {

    }
}
