/*
 * Last step of password reset: it takes the account and verification code passed to newInstance,
 * asks for a new password and submits all three to resetPassWord. initView copies the arguments
 * into the lateinit fields that the upload click handler reads later, so it has to run before any
 * click. Passwords shorter than 8 characters are rejected locally and never sent. On a successful
 * response the fragment pops itself; otherwise only the message is shown.
 */
package com.selretro.zyc.ui.login

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.common.event.RxUtils
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.collection.ArrayMap
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult

/***
 *    desc   : 忘记密码
 */
class ForgetPwdFragment : CommonFragment() {
    companion object {
        /**
         * The keys userAccount and code must match the ones read back in initView.
         */
        fun newInstance(userAccount: String, code: String): ForgetPwdFragment {
            val fragment = ForgetPwdFragment()
            val arg = Bundle()
            arg.putString("userAccount", userAccount)
            arg.putString("code", code)
            fragment.arguments = arg
            return fragment
        }
    }

    override fun swipeBackEnable() = true
    override fun contentViewId() = R.layout.forget_pwd_fragment

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<TextView>(R.id.tvTitle).text = "设置新密码"

        // Missing arguments become empty strings, so the lateinit fields are always set once
        // initView runs.
        userAccount = arguments?.getString("userAccount") ?: ""
        code = arguments?.getString("code") ?: ""
    }

    override fun initData() {

    }

    override fun bindEvent() {
        // Focuses the password field with the soft keyboard as soon as events are bound.
        showSoftInput(view!!.findViewById<EditText>(R.id.userPasswordV))

        view!!.findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }

        view!!.findViewById<Button>(R.id.btnUpload).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // this@ForgetPwdFragment is needed because the onClick parameter named view
                // shadows the fragment's view property.
                val pwd = (this@ForgetPwdFragment.view!!.findViewById<EditText>(R.id.userPasswordV)).text.toString()
                // The check is length < 8, so a 7-character password is refused and an 8-character
                // one passes.
                if (pwd.length < 8) {
                    toast("请设置8位以上的密码")
                    return
                }
                val param = ArrayMap<String, Any>()
                param["phone"] = userAccount
                param["passWord"] = pwd
                // verCode carries the code entered on the previous screen.
                param["verCode"] = code
                Config.Http.dataApi.resetPassWord(param)
                        .compose(bindToLifecycle())
                        .compose(RxUtils.applySchedulers())
                        .subscribe(object : XSubscriber<BaseResult>() {
                            // Only success pops the screen. A rejected reset leaves the typed
                            // password in place, and network errors go to XSubscriber's default
                            // handling because onFail is not overridden.
                            override fun onSuccess(data: BaseResult) {
                                toast(data.msg)
                                if (data.isSuccess) {
                                    pop()
                                }
                            }
                        })
            }
        })
    }

    /**
     * Both fields are assigned in initView.
     */
    private lateinit var userAccount: String
    private lateinit var code: String
}
