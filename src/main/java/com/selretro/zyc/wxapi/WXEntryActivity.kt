package com.selretro.zyc.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

/**
 * 微信分享回调
 */
class WXEntryActivity : WXCallbackActivity()
