/*
 * Collects a phone number, verification code and password for registration. getCode starts the
 * countdown on btnCode before requesting a code and stops it again when the server reports failure
 * or the request fails. register validates the inputs, posts them, and on success hands the phone
 * and password back to the opening fragment through setFragmentResult before popping itself.
 */
package com.selretro.zyc.ui.login

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.CountDownButtonHelper
import android.os.Bundle
import android.text.TextUtils

import androidx.collection.ArrayMap

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.tools.isNull

import kotlinx.android.synthetic.main.register_fragment.*

class RegisterFragment : CommonFragment() {
    // Created in initView; showDownBtn, called from getCode and onDestroyView, uses it, so those
    // calls depend on initView having run first.
    private lateinit var mCountDownButtonHelper: CountDownButtonHelper

    override fun contentViewId(): Int = R.layout.register_fragment

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "注册"

        mCountDownButtonHelper = CountDownButtonHelper(btnCode, "发送验证码", "", 60, 1)
    }

    override fun initData() {
    }

    override fun swipeBackEnable(): Boolean = true

    override fun bindEvent() {
        // Both the login link and the back button just pop back to the previous fragment.
        btnLogin.setOnClickListener { pop() }
        btnBack.setOnClickListener { pop() }

        btnCode.setOnClickListener { getCode() }

        btnUpload.setOnClickListener {
            register()
        }
    }


    private fun getCode() {
        val phone = userAccountV.text.toString()
        if (phone.isNull("请输入手机号码")) return
        // The countdown starts before the request, so the button is busy at once; it is reset when
        // the result is not a success or onFail runs, and the server message is toasted for every
        // result that reaches onSuccess.
        showDownBtn(true)
        Config.Http.dataApi
                .getRegisterCode(phone)
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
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

    private fun register() {
        val phone = userAccountV.text.toString()
        val code = codeV.text.toString()
        val inputPwd = userPasswordV.text.toString()
        val inputPwd2 = confirmPwd.text.toString()
        if (phone.isNull("请输入手机号码")) return
        if (code.isNull("请输入验证码")) return
        if (inputPwd.isNull("请输入密码")) return
        // Checks run in the order phone, code, password, then confirmation; an empty confirmation
        // fails the equality test whenever a password was typed.
        if (!TextUtils.equals(inputPwd2, inputPwd)) {
            toast("密码不一致")
            return
        }
        val map = ArrayMap<String, Any>()
        map["userPhone"] = phone
        map["userPassword"] = inputPwd
        // The verification code is sent under the remark key.
        map["remark"] = code

        Config.Http.dataApi
                .register(map)
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                        if (data.isSuccess) registerFinish(phone, inputPwd)
                        else toast(data.msg)
                    }

                })
    }

    private fun showDownBtn(start: Boolean) {
        if (start) mCountDownButtonHelper.start(false)
        else mCountDownButtonHelper.stop(true)
    }

    // The bundle keys userAccount and password are the ones LoginFragment.onFragmentResult reads;
    // the result is set before pop().
    private fun registerFinish(userAccount: String, password: String) {
        val bundle = Bundle()
        bundle.putString("userAccount", userAccount)
        bundle.putString("password", password)
        setFragmentResult(RESULT_OK, bundle)
        pop()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the countdown once the view is gone.
        showDownBtn(false)
    }
}
