/*
 * Shows the splash layout and, 2000 ms after initData, opens MainActivity when a user_Id is stored
 * or LoginAndRegisterActivity when it is empty.
 */
package com.selretro.zyc.ui.login

import android.content.Intent
import android.majiaqi.lib.common.activity.CommonActivity
import android.os.Bundle
import android.text.TextUtils

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.ui.MainActivity

class SplashActivity : CommonActivity() {
    override fun contentViewId(): Int = R.layout.splash_activity

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun bindEvent() {
    }

    override fun initData() {
        // The id is read once before the delay, so a value stored during the two seconds is not
        // seen.
        val userId = Config.SP["user_Id", ""] as String
        uiHandler.postDelayed({
            if (TextUtils.isEmpty(userId)) {
                startActivity(Intent(context, LoginAndRegisterActivity::class.java), true)
            } else startActivity(Intent(context, MainActivity::class.java), true)
        }, 2000)
    }
}
