/*
 * Second step of password reset: it requests a verification code for the account given to
 * newInstance, then hands the account and the typed code on to ForgetPwdFragment. bindEvent sends
 * a code as soon as events are bound, and again on each tap of btnCode. sendCode starts the
 * countdown before anything else, so it relies on initView having already created the helper;
 * otherwise the lateinit field throws. A failed request or an unsuccessful result stops the
 * countdown.
 */
package com.selretro.zyc.ui.login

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
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.tools.isNull

/***
 *    desc   : 验证码
 */
class ForgetPwdCodeFragment : CommonFragment() {
    /**
     * Created in initView and only used through showDownBtn.
     */
    private lateinit var mCountDownButtonHelper: CountDownButtonHelper

    companion object {
        /**
         * The account is stored under the key "account". Both sendCode and the next-button handler
         * read it back and fall back to an empty string when the arguments are missing.
         */
        fun newInstance(account: String): ForgetPwdCodeFragment {
            val fragment = ForgetPwdCodeFragment()
            val bundle = Bundle()
            bundle.putString("account", account)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun swipeBackEnable() = true

    override fun contentViewId() = R.layout.forget_pwd_code_fragment

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
        view!!.findViewById<TextView>(R.id.tvTitle).text = "修改密码"

        val btnCode = view!!.findViewById<Button>(R.id.btnCode)

        // Binds the countdown to the same btnCode button that bindEvent gives the resend listener.
        mCountDownButtonHelper = CountDownButtonHelper(btnCode, "发送验证码", "", 60, 1)
    }

    override fun initData() {

    }

    override fun bindEvent() {
        // The first code request happens without a tap; tapping btnCode repeats the request.
        sendCode()
        view!!.findViewById<Button>(R.id.btnCode).setOnClickListener { sendCode() }

        view!!.findViewById<Button>(R.id.btnNext).setOnClickListener {
            Kits.XKeyboard.hideKeyboard(view!!.findViewById<EditText>(R.id.codeV))
            // The account comes from the arguments, not from an input field, so it is always the
            // value passed to newInstance.
            val account = arguments?.getString("account") ?: ""
            val code = (view!!.findViewById<EditText>(R.id.codeV)).text.toString()

            if (account.isNull("请填写账号")) return@setOnClickListener

            if (code.isNull("请填写验证码")) return@setOnClickListener

            // startWithPop opens the reset screen and removes this one, so going back from there
            // skips the code step.
            startWithPop(ForgetPwdFragment.newInstance(account, code))
        }
    }

    private fun showDownBtn(start: Boolean) {
        // A single switch for sendCode: true when a request begins, false when the request fails
        // or the server rejects it.
        if (start) mCountDownButtonHelper.start(false) else mCountDownButtonHelper.stop(true)
    }

    /**
     * 发送验证码
     */
    private fun sendCode() {
        showDownBtn(true)

        val account = arguments?.getString("account") ?: ""
        if (account.isNull("请填写手机号")) return

        val params = Config.Http.buildParams()
        params["phone"] = account
        // bindToLifecycle ends the subscription with this fragment's lifecycle, so callbacks do
        // not reach a destroyed view.
        Config.Http.dataApi.getResetCode(params)
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseTResult<String>>() {
                    // Any parsed response shows its msg. A non-success result stops the countdown,
                    // while a success leaves it running.
                    override fun onSuccess(data: BaseTResult<String>) {
                        toast(data.msg)
                        if (!data.isSuccess) {
                            showDownBtn(false)
                        }
                    }

                    override fun onFail(error: NetError) {
                        // super.onFail keeps the base subscriber's error handling before the
                        // countdown is stopped.
                        super.onFail(error)
                        showDownBtn(false)
                    }
                })
    }
}
