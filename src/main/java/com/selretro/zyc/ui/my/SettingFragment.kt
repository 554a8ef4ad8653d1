/*
 * Builds the settings screen: it fills in the version label and the stored account, then wires
 * each row to an action. Most rows open another fragment with start() or a web page through
 * BaseWebActivity. The shop-rule row first fetches its title and target from the agreement API.
 * Logout overwrites stored ids in Config.SP before finishing, and the cache row both shows and
 * clears DataCleanManager's cache. Every hook finds views through requireView(), so each must run
 * only while the fragment's view exists.
 */
package com.selretro.zyc.ui.my

import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.io.DataCleanManager
import android.majiaqi.lib.tools.other.RegularUtils
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.collection.ArrayMap

import com.selretro.zyc.R
import com.selretro.zyc.base.BaseWebActivity
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.ui.login.ForgetPwdCodeFragment
import com.selretro.zyc.version.ApkVersionManager

/**
 * 描述：设置专用界面
 */
class SettingFragment : CommonFragment() {

    /**
     * Built lazily, so no version manager exists until the version label is first tapped.
     */
    private val apkVersionManager by lazy {
        ApkVersionManager()
    }

    override fun contentViewId(): Int {
        return R.layout.setting_fragment
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
        requireView().findViewById<TextView>(R.id.tvTitle).text = "设置"
    }

    /**
     * The account label reads the "account" entry of Config.SP with an empty-string default; the
     * cast fails if a non-String is stored under that key.
     */
    override fun bindEvent() {

        //版本号
        requireView().findViewById<TextView>(R.id.tvVersion).text = "v1.1.6"
        //账号
        requireView().findViewById<TextView>(R.id.bindNewAccount).text = RegularUtils.replaceMobile(Config.SP.get("account", "") as String)

        requireView().findViewById<TextView>(R.id.tvVersion).setOnClickListener {
            //检车版本更新
            apkVersionManager.check(true, _mActivity)
        }
        // Logout overwrites only the two id entries and leaves "account" in place; finish() runs
        // after both writes.
        requireView().findViewById<Button>(R.id.loginOut).setOnClickListener {
            Config.SP.put("user_Id", "")
            Config.SP.put("merchantId", "")
            finish()
        }

        requireView().findViewById<TextView>(R.id.btnForget).setOnClickListener { start(ForgetPwdCodeFragment.newInstance(Config.SP.get("account", "") as String)) }
        requireView().findViewById<TextView>(R.id.bindNewAccount).setOnClickListener { start(BindNewAccountFragment()) }
        requireView().findViewById<TextView>(R.id.btnAppEvaluate).setOnClickListener { start(AppEvaluateFragment()) }
        requireView().findViewById<LinearLayout>(R.id.btnService).setOnClickListener {
            BaseWebActivity.start("服务协议", "http://app.example/api/getUserAgreement")
        }
        requireView().findViewById<LinearLayout>(R.id.btnPrivacy).setOnClickListener {
            BaseWebActivity.start("隐私协议", "http://app.example/api/getPrivacyAgreement")
        }
        requireView().findViewById<LinearLayout>(R.id.shopRule).setOnClickListener {

            // The call is bound to this fragment's lifecycle and uses RxUtils schedulers; on
            // success, the "content" value is handed to BaseWebActivity as its url extra.
            Config.Http.dataApi
                    .getAgreement(1)
                    .compose(bindToLifecycle())
                    .compose(RxUtils.applySchedulers())
                    .subscribe(object : XSubscriber<BaseTResult<ArrayMap<String, Any>>>() {
                        override fun onSuccess(data: BaseTResult<ArrayMap<String, Any>>) {
                            if (data.isSuccess) {
                                // If data.data is null or lacks the key, toString() on the null
                                // result produces the text "null", which is passed on as is.
                                val title = data.data?.get("title").toString()
                                val content = data.data?.get("content").toString()
                                startActivity(Intent(context, BaseWebActivity::class.java)
                                        .putExtra("title", title)
                                        .putExtra("url", content))
                            } else {
                                toast(data.msg)
                            }
                        }
                    })
        }
        // Needs an attached context, since context!! throws otherwise; the label is blanked after
        // clearing rather than re-measured.
        requireView().findViewById<TextView>(R.id.btnCache).setOnClickListener {
            //清除缓存
            DataCleanManager.clearAllCache(context!!)
            requireView().findViewById<TextView>(R.id.btnCache).text = ""
        }
    }

    /**
     * Any exception while measuring the cache leaves the label blank instead of failing the
     * screen.
     */
    override fun initData() {
        try {
            requireView().findViewById<TextView>(R.id.btnCache).text = DataCleanManager.getTotalCacheSize(context!!)
        } catch (e: Exception) {
            requireView().findViewById<TextView>(R.id.btnCache).text = ""
        }
    }
}
