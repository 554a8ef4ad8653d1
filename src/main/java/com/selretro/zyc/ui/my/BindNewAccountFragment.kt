/*
 * Binds a new phone number in two steps: sendCode asks the server for a verification code for the
 * number typed in the account field, and the upload button sends that number with the entered code
 * to resetPhone. A CountDownButtonHelper, created in initView, drives the code button. sendCode
 * starts it before anything else and stops it whenever the request cannot go ahead or fails. After
 * a successful reset the account is saved under the account key in Config.SP and the login and
 * register screen is opened.
 */
package com.selretro.zyc.ui.my

import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.tools.other.CountDownButtonHelper
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArrayMap
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.tools.isNull
import com.selretro.zyc.ui.login.LoginAndRegisterActivity

class BindNewAccountFragment : CommonFragment() {

    /**
     * Set in initView; showDownBtn throws if it runs before that.
     */
    private lateinit var mCountDownButtonHelper: CountDownButtonHelper

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
        requireView().findViewById<TextView>(R.id.tvTitle).text = "绑定新手机"
        val btnCode = requireView().findViewById<Button>(R.id.btnCode)

        mCountDownButtonHelper = CountDownButtonHelper(btnCode, "发送验证码", "", 60, 1)
    }

    override fun bindEvent() {
        requireView().findViewById<Button>(R.id.btnCode).setOnClickListener {
            sendCode()

        }

        requireView().findViewById<Button>(R.id.btnUpload).setOnClickListener {
            val codeView = requireView().findViewById<EditText>(R.id.codeV)
            // The keyboard is hidden before any check, so it closes even when validation stops the
            // submit.
            Kits.XKeyboard.hideKeyboard(codeView)
            val account = requireView().findViewById<EditText>(R.id.userAccountV).text.toString()
            val code = requireView().findViewById<EditText>(R.id.codeV).text.toString()
            // The account is checked before the code, so with both empty only the account prompt
            // appears.
            if (account.isNull("请填写账号")) return@setOnClickListener
            if (code.isNull("请填写验证码")) return@setOnClickListener
            val params: ArrayMap<String, Any> = Config.Http.buildParams()
            params["phone"] = account
            params["code"] = code
            Config.Http.dataApi.resetPhone(params)
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(result: BaseResult) {
                        toast(result.msg)
                        if (result.isSuccess) {
                            // The account is stored only once the server reports success; a failed
                            // result only shows its message.
                            Config.SP.put("account", account)
                            startActivity(
                                Intent(
                                    context,
                                    LoginAndRegisterActivity::class.java
                                ), true
                            )
                        }
                    }
                })

        }
    }

    private fun showDownBtn(isShow: Boolean) {
        if (isShow) {
            mCountDownButtonHelper.start(false)
        } else {
            mCountDownButtonHelper.stop(true)
        }
    }

    private fun sendCode() {
        // The countdown starts on tap, before the field is checked, so an empty number starts it
        // and then stops it right away.
        showDownBtn(true)
        val phone = requireView().findViewById<EditText>(R.id.userAccountV).text.toString()
        if (phone.isNull("请填写手机号")) {
            showDownBtn(false)
            return
        }
        val params: ArrayMap<String, Any> = Config.Http.buildParams()
        params["phone"] = phone
        // Example: typing a number and tapping the button sends it under phone. If the result is
        // not successful or the call fails, the countdown is stopped, while a successful result
        // leaves it running.
        Config.Http.dataApi.resetPhoneCode(params)
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseTResult<String>>() {
                override fun onSuccess(data: BaseTResult<String>) {
                    toast(data.msg)
                    if (!data.isSuccess) {
                        showDownBtn(false)
                    }
                }

                override fun onFail(error: NetError) {
                    super.onFail(error)
                    showDownBtn(false)
                }


            })
    }

    override fun contentViewId() = R.layout.bind_phone_fragment

    override fun initData() {

    }
}
