/*
 * Drives the login screen: it prefills the last account, logs in with account and password or
 * through WeChat authorization via UMShareAPI, and opens MainActivity after saving the returned
 * user with Config.saveUser. Both login paths post an ArrayMap to Config.Http.dataApi and treat
 * the BaseTResult<ZUser> the same way. RegisterFragment is opened for a result under
 * registerRequest, and its returned account and password are copied into the input fields.
 */
package com.selretro.zyc.ui.login

import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.log.XLog
import android.majiaqi.lib.tools.Kits
import android.os.Bundle
import android.text.TextUtils

import androidx.collection.ArrayMap

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.result.bean.ZUser
import com.selretro.zyc.tools.isNull
import com.selretro.zyc.ui.MainActivity
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import kotlinx.android.synthetic.main.login_fragment.*

class LoginFragment : CommonFragment() {
    // Request code given to startForResult for RegisterFragment; onFragmentResult only reacts to
    // results carrying this same code.
    private var registerRequest = 1

    override fun contentViewId(): Int = R.layout.login_fragment

    override fun initView(savedInstanceState: Bundle?) {
        // Prefills the account saved under the "account" key and leaves the field untouched when
        // that value is empty.
        val account = Config.SP["account", ""] as String
        if (!Kits.XEmpty.check(account)) {
            userAccountV.setText(account)
            userAccountV.setSelection(account.length)
        }
    }

    override fun bindEvent() {
        btnLogin.setOnClickListener {
            login()
        }

        btnLoginByWx.setOnClickListener {
            val platform = SHARE_MEDIA.WEIXIN
            // Only starts WeChat authorization; the user data arrives later in
            // authListener.onComplete, which makes the server login request.
            UMShareAPI.get(_mActivity).getPlatformInfo(_mActivity, platform, authListener)
        }

        btnRegister.setOnClickListener {
            startForResult(RegisterFragment(), registerRequest)
        }

        btnForget.setOnClickListener {
            val account = userAccountV.text.toString()
            // Stops here when the account fails the isNull check, so ForgetPwdCodeFragment is only
            // opened with a typed account.
            if (account.isNull("请先填写账号")) return@setOnClickListener
            start(ForgetPwdCodeFragment.newInstance(account))
        }
    }

    /**
     * 账号密码登录
     */
    private fun login() {
        val account = userAccountV.text.toString()
        val password = userPasswordV.text.toString()
        if (account.isNull("请填写登录账号")) return
        if (password.isNull("请填写登录密码")) return

        val map = ArrayMap<String, Any>()
        map["account"] = account
        map["passWord"] = password
        Config.Http.dataApi
                .login(map)
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseTResult<ZUser>>() {
                    override fun onSuccess(data: BaseTResult<ZUser>) {
                        // A user is saved and MainActivity started only for a successful result
                        // with a non-null user; a success without user data or a failed result
                        // shows a toast instead.
                        if (data.isSuccess) {
                            val user = data.data
                            if (user != null) {
                                Config.saveUser(user)
                                startActivity(Intent(context, MainActivity::class.java), true)
                            } else toast("未获取到用户信息")
                        } else toast(data.msg)
                    }
                })
    }

    // Receives the result of the getPlatformInfo call made by the WeChat button. Only WeChat
    // completions lead to a server request, other platforms get a toast, and errors or
    // cancellation are only logged.
    private var authListener = object : UMAuthListener {
        override fun onStart(platform: SHARE_MEDIA) {
            XLog.d("登录的第三方平台是:$platform")
        }

        override fun onComplete(platform: SHARE_MEDIA, action: Int, map: Map<String, String>) {
            when (platform) {
                SHARE_MEDIA.WEIXIN -> {
                    // Any key missing from the returned map becomes an empty string, and the
                    // request is still sent with those empty fields.
                    val openId = map["openid"] ?: ""
                    val userName = map["name"] ?: ""
                    val userIcon = map["iconurl"] ?: ""
                    val userSex = map["gender"] ?: ""
                    val city = map["city"] ?: ""
                    val province = map["province"] ?: ""

                    // Gender is sent as "0" only when the returned gender equals 男 exactly; any
                    // other value, including a missing one, is sent as "1".
                    val params = ArrayMap<String, Any>()
                    params["openId"] = openId
                    params["userName"] = userName
                    params["userIcon"] = userIcon
                    // 0 男性 1 女性
                    params["userSex"] = if (TextUtils.equals("男", userSex)) "0" else "1"


                    // Province and city are joined with no separator, e.g. Guangdong and Shenzhen
                    // give GuangdongShenzhen; with both missing the site is empty.
                    params["userSite"] = province + city

                    Config.Http.dataApi
                            .loginByWeChat(params)
                            .compose(bindToLifecycle())
                            .compose(RxUtils.applySchedulers())
                            .subscribe(object : XSubscriber<BaseTResult<ZUser>>() {
                                override fun onSuccess(data: BaseTResult<ZUser>) {
                                    // Same outcome handling as the password login in login().
                                    if (data.isSuccess) {
                                        val user = data.data
                                        if (user != null) {
                                            Config.saveUser(user)
                                            startActivity(Intent(context, MainActivity::class.java), true)
                                        } else toast("未获取到用户信息")
                                    } else toast(data.msg)
                                }

                            })
                }
                else -> {
                    toast("暂未开放")
                }
            }
        }

        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            XLog.d("登录失败" + t.message)
        }

        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            XLog.d("取消登录")
        }
    }

    override fun initData() {
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Acts only on a RESULT_OK result of the registration request that carries a bundle;
        // userAccount and password are the keys RegisterFragment.registerFinish writes, each
        // defaulting to empty.
        if (registerRequest == requestCode && resultCode == RESULT_OK && data != null) {
            val userAccount = data.getString("userAccount", "")
            val password = data.getString("password", "")
            userAccountV.setText(userAccount)
            userPasswordV.setText(password)
            userPasswordV.setSelection(password.length)
        }
    }
}
