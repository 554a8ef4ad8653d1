/*
 * Main screen. On start it fetches the current user from the server, then either saves the user
 * and logs in to JMessage IM or opens the login screen. On every resume it requests storage and
 * location permissions; once they are granted, it runs the version check and starts a location fix
 * whose result is only logged. The activity is registered with JMessageClient between initView and
 * onDestroy, so onEventMainThread receives login-state changes; a user_logout event shows a dialog
 * that clears the stored user id and restarts at login. If IM login fails with 801003, the account
 * is registered and logged in again.
 */
package com.selretro.zyc.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.common.base.AppManager
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.log.XLog
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import cn.jpush.im.android.api.JMessageClient
import cn.jpush.im.android.api.event.LoginStateChangeEvent
import cn.jpush.im.android.api.options.RegisterOptionalUserInfo
import cn.jpush.im.api.BasicCallback
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.result.bean.LocationResult
import com.selretro.zyc.result.bean.ZUser
import com.selretro.zyc.tools.GDMapHelper
import com.selretro.zyc.ui.login.LoginAndRegisterActivity
import com.selretro.zyc.version.ApkVersionManager
import com.selretro.zyc.weiget.MessageDialog

class MainActivity : CommonActivity() {

    /**一个activity 对应 一个 ApkVersionManager 对象**/
    private val manager: ApkVersionManager by lazy { ApkVersionManager() }

    override fun bindEvent() {
    }

    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()
        //动态申请存储和定位权限
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe {
            if (it) {
                manager.check(false, this)
                // The lazy helper's constructor already starts locating on first access; start()
                // attaches this callback and starts again.
                mGDMapHelper.start(object : ISimpleCallback<LocationResult> {
                    override fun result(data: LocationResult) {
                        XLog.e("定位", data.toString())
                    }
                })
            }
        }
    }

    override fun initStatusBar() {
        super.initStatusBar()
        statusText(false)
    }

    /**
     * Declared after its use in onResume, but lazy, so the first access there creates it.
     */
    private val mGDMapHelper: GDMapHelper by lazy { GDMapHelper() }

    override fun contentViewId(): Int = R.layout.comment_activity

    override fun initView(savedInstanceState: Bundle?) {
        //注册事件通知
        JMessageClient.registerEventReceiver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        //销毁事件通知
        JMessageClient.unRegisterEventReceiver(this)
    }

    override fun initData() {
        // checkUser is asynchronous; the root fragment is loaded whatever its outcome.
        checkUser()
        // Skipped when a MainFragment already exists, such as one restored after recreation, so no
        // duplicate is added.
        if (findFragment(MainFragment::class.java) == null) {
            loadRootFragment(R.id.mContainerView, MainFragment())
        }
    }

    private fun checkUser() {
        Config.Http
                .dataApi
                .getUserInfo(Config.Http.buildParams())
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseTResult<ZUser>>() {
                    override fun onSuccess(data: BaseTResult<ZUser>) {
                        // A failed response and a missing user both lead to the login screen.
                        if (data.isSuccess && data.data != null) {
                            Config.saveUser(data.data!!)
                            loginIM(data.data!!.id)
                        } else {
                            startActivity(Intent(context, LoginAndRegisterActivity::class.java), true)
                        }
                    }
                })
    }

    /**
     *
     *  IM 登录状态变化的监听事件
     *
     */
    fun onEventMainThread(event: LoginStateChangeEvent) {
        // Only user_logout is handled; other reasons are ignored.
        when (event.reason) {
            LoginStateChangeEvent.Reason.user_logout -> {
                MessageDialog(AppManager.currentActivity()).setRightBtn("重新登录").showView(object : MessageDialog.DialogEvent {
                    override fun onTrue() {
                        JMessageClient.logout()
                        // The stored user id is cleared before every activity is finished and the
                        // login screen is opened.
                        Config.SP.put("user_Id", "")
                        AppManager.finishAllActivity()
                        val intent = Intent(context, LoginAndRegisterActivity::class.java)
                        startActivity(intent)
                        this@MainActivity.finish()
                    }

                    override fun onCancel() {}
                }, true, "该账号在其他设备登录，请重新登录")
            }
        }
    }

    /**
     *
     * 登录 im
     *
     */
    private fun loginIM(userId: String) {
        // The account is looked up before the empty-id check, but it is only used when userId is
        // non-empty.
        val jAccount = Config.SP.getImAccount(userId)
        if (TextUtils.isEmpty(userId)) {
            // With no user id, the login screen replaces this activity.
            runOnUiThread {
                startActivity(Intent(context, LoginAndRegisterActivity::class.java))
                this.finish()
            }
        } else {
            JMessageClient.login(jAccount, "<im-password>", object : BasicCallback() {
                override fun gotResult(responseCode: Int, responseMessage: String?) {
                    // The result is handled on the UI thread, where the toasts are shown.
                    runOnUiThread {
                        when (responseCode) {
                            0 ->
                                Log.e(javaClass.simpleName, "IM  login success account = " + jAccount)
                            // The nested callback shows a toast only on failure; a successful
                            // register-and-login is silent.
                            801003 ->
                                //用户不存在，注册以后立即登录
                                registerAndLoginIM(jAccount, object : BasicCallback() {
                                    override fun gotResult(responseCode: Int, responseMessage: String?) {
                                        if (responseCode != 0) {
                                            toast("IM 注册登录失败 " + (responseMessage ?: ""))
                                        }
                                    }
                                })
                            else ->
                                toast("IM 登录失败 " + (responseMessage ?: ""))
                        }
                    }
                }
            })
        }
    }


    /**
     *
     * im 注册并登录
     *
     * @param jAccount  账号
     * @param callback  回调
     */
    fun registerAndLoginIM(jAccount: String, callback: BasicCallback) {
        // The nickname comes from Config.chatImName. On successful registration, login reuses the
        // caller's callback, so its result is reported there; a failed registration shows a toast
        // here and never reaches that callback.
        val info = RegisterOptionalUserInfo()
        info.nickname = Config.chatImName
        JMessageClient.register(jAccount, "<im-password>", info, object : BasicCallback() {
            override fun gotResult(responseCode: Int, responseMessage: String?) {
                when (responseCode) {
                    0 ->
                        //注册成功以后，直接登录
                        JMessageClient.login(jAccount, "<im-password>", callback)
                    else ->
                        toast("IM 注册失败 " + (responseMessage ?: ""))
                }
            }
        })
    }
}
