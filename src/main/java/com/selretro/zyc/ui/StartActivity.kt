/*
 * Decides the first screen at launch. onCreate requests the start images, and showRule puts up the
 * agreement dialog only while the firstInit preference is unset or true. start then routes to the
 * guide screen when images exist, or to the splash screen otherwise. A failed request passes an
 * empty list, so launch still reaches the splash screen.
 */
package com.selretro.zyc.ui

import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle

import androidx.collection.ArrayMap

import com.selretro.zyc.R
import com.selretro.zyc.base.BaseWebActivity
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseListResult
import com.selretro.zyc.ui.login.SplashActivity
import com.selretro.zyc.ui.login.WelcomeGuideActivity
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

class StartActivity : RxAppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // bindToLifecycle ties the request to this activity's lifecycle, so its callbacks stop
        // once the activity ends.
        Config.Http.dataApi.getStartImage(ArrayMap<String, Any>())
            .compose(bindToLifecycle()).compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseListResult<String>>() {
                override fun onSuccess(data: BaseListResult<String>) {
                    // The images are copied into an ArrayList because the guide screen receives
                    // them through putStringArrayList.
                    val list = ArrayList<String>().apply {
                        addAll(data.data)
                    }
                    showRule(list)
                }

                override fun onFail(error: NetError) {
                    showRule(arrayListOf())
                }

            })
    }

    fun showRule(guideImages: ArrayList<String>) {
        // A missing preference counts as a first launch. In the dialog, privacy and service open a
        // web page while the dialog stays up, and only OK moves on.
        if (Config.SP.get("firstInit", true) as Boolean) {
            ServiceNoticeDialog(this@StartActivity, object : ISimpleCallback<Int> {
                override fun result(data: Int) {
                    when (data) {
                        R.id.btnOk -> {
                            start(guideImages)
                        }
                        R.id.btnCancel -> {
                            finish()
                        }
                        R.id.btnPrivacy -> {
                            BaseWebActivity.start("隐私协议", "http://app.example/api/getPrivacyAgreement")
                        }
                        R.id.btnService -> {
                            BaseWebActivity.start("服务协议", "http://app.example/api/getUserAgreement")
                        }
                    }
                }

            }).show()
        } else {
            start(guideImages)
        }

    }

    fun start(guideImages: ArrayList<String>) {
        // The flag is cleared before navigating, so the agreement dialog is skipped on every later
        // launch.
        Config.SP.put("firstInit", false)
        if (guideImages.isEmpty()) {
            startActivity(Intent(this, SplashActivity::class.java))
            finish()
        } else {
            // The images are passed to the guide screen as the guideImages extra.
            Intent(this, WelcomeGuideActivity::class.java).apply {
                Bundle().apply {
                    putStringArrayList("guideImages", guideImages)
                }.let { putExtras(it) }
            }.let { startActivity(it) }
            finish()
        }
    }


}
