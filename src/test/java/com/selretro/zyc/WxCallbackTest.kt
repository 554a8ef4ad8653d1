package com.selretro.zyc

import android.content.Intent
import com.selretro.zyc.wxapi.WXEntryActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 73: WeChat answers a share or sign-in by opening the app's wxapi.WXEntryActivity. */
@RunWith(RobolectricTestRunner::class)
class WxCallbackTest : AppTest() {

    @Test
    fun theWeChatEntryClosesWithNothingToHandOn() {
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).setup().get()
        assertTrue(entry.isFinishing)
    }
}
