/*
 * Handles the SMS verification step of adding a bank card. newInstance stores the BankCard in the
 * arguments, and initData reads it back, shows the masked phone number and arms the next button.
 * submit then fills the same BankCard in place with the code, the stored user id and a non-default
 * flag, and sends it to addUserBankCard. On success, a bank refresh event is posted on the bus
 * before returning to BankManagerFragment, so listeners there can reload the card list.
 */
package com.selretro.zyc.ui.my.wallet

import android.majiaqi.lib.common.event.BusProvider
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.RegularUtils
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.bean.BankCard
import com.selretro.zyc.result.bean.RefreshBus
import com.selretro.zyc.tools.isNull

class BankCodeFragment : CommonFragment() {

    companion object {
        /**
         * The card travels as a Parcelable under the key "bankCard", which initData reads back
         * with the same key.
         */
        fun newInstance(bankCard: BankCard): BankCodeFragment {
            return BankCodeFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("bankCard", bankCard)
                }
            }
        }
    }

    override fun initData() {
        // pop runs only when the argument is missing; the let block ends with setOnClickListener,
        // which returns Unit rather than null, so a present card never triggers the elvis branch.
        arguments?.getParcelable<BankCard>("bankCard")?.let { bankCard ->
            requireView().findViewById<TextView>(R.id.message).text = String.format(
                "请输入手机%s收到的短信验证码",
                RegularUtils.replaceMobile(bankCard.bankMobile ?: "")
            )
            requireView().findViewById<Button>(R.id.btnNext).setOnClickListener {
                submit(bankCard)
            }
        } ?: pop()
    }

    /**
     * The button handler passes the BankCard from the arguments, so the fields set here change
     * that object before it is sent.
     */
    private fun submit(data: BankCard) {
        requireView().findViewById<EditText>(R.id.codeV).text.toString().let {
            // When isNull reports the code as missing, submit returns before any field is set or
            // any request is made.
            if (it.isNull("请填写验证码")) return
            data.code = it
            // The user id comes from stored preferences under "user_Id" with an empty-string
            // default, and is cast to String.
            Config.SP.get("user_Id", "").let { id ->
                data.userId = id as String
            }

            data.isDefault = "0"

            // Only a successful result posts the refresh event and navigates away; any other
            // result shows the server's msg and stays on this screen.
            Config.Http.dataApi
                .addUserBankCard(data)
                .compose(bindToLifecycle())
                .compose(
                    RxUtils.applySchedulers()
                ).subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                        if (data.isSuccess) {
                            BusProvider.getBus().post(RefreshBus(RefreshBus.refreshBank))
                            popTo(BankManagerFragment::class.java, false)
                        } else toast(data.msg)
                    }
                })
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvTitle).text = "手机短信验证码"
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
    }

    override fun bindEvent() {


    }

    override fun contentViewId(): Int {
        return R.layout.confrim_bank_code_fragment
    }
}
