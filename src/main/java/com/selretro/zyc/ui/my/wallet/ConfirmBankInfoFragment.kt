/*
 * Shows a bank card for the user to confirm and asks for the phone number reserved with the bank.
 * The card arrives through newInstance as a Parcelable. bindEvent pops straight back if it is
 * missing; otherwise it fills in the bank name and spaced card number and wires the next button.
 * sendCode checks the phone, stores it on the card and requests a verification code. On success it
 * passes the same card on to BankCodeFragment.
 */
package com.selretro.zyc.ui.my.wallet

import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.PhoneTextWatcher
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.collection.ArrayMap

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.result.bean.BankCard

class ConfirmBankInfoFragment : CommonFragment() {
    companion object {
        fun newInstance(bankCard: BankCard) = ConfirmBankInfoFragment().apply {
            arguments = Bundle().apply {
                putParcelable("bankCard", bankCard)
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        view!!.findViewById<TextView>(R.id.tvTitle).text = "验证银行卡信息"
        view!!.findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
    }

    override fun bindEvent() {
        val bankCard = arguments?.getParcelable<BankCard>("bankCard")
        // Without a card there is nothing to confirm, so the screen closes itself before any view
        // is filled.
        if(bankCard == null){
            pop()
            return
        }
        view!!.findViewById<TextView>(R.id.bankName).text = "${bankCard.openingBank}【${bankCard.bankType}】"
        // group the card number in blocks of four digits
        view!!.findViewById<TextView>(R.id.cardId).text = (bankCard.cardNumber ?: "").replace("\\w{4}(?!$)".toRegex(), "$0 ")
        view!!.findViewById<EditText>(R.id.contactPhone).addTextChangedListener(PhoneTextWatcher(view!!.findViewById<EditText>(R.id.contactPhone)))
        view!!.findViewById<Button>(R.id.btnNext).setOnClickListener {
            sendCode(bankCard)
        }
    }

    override fun contentViewId(): Int {
        return R.layout.confrim_bank_info_fragment
    }

    override fun initData() {

    }

    private fun sendCode(bankCard: BankCard) {
        // Spaces are stripped before the emptiness check, so a field holding only spaces counts as
        // empty.
        val phone = view!!.findViewById<EditText>(R.id.contactPhone).text.toString().replace(" ", "")
        if (TextUtils.isEmpty(phone)) {
            toast("请填写预留电话")
            return
        }
        // The card is updated before the request, so it carries this number even if sending the
        // code fails.
        bankCard.bankMobile = phone
        val params = ArrayMap<String, Any>()
        params.put("bankMobile", phone)
        params.put("userId", Config.SP.get("user_Id", ""))
        Config.Http.dataApi.sendBankCardCode(params)
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseTResult<String>>() {
                    override fun onSuccess(data: BaseTResult<String>) {
                        // On failure the server message is shown and the user stays on this screen
                        // to correct the number.
                        if (data.isSuccess) {
                            start(BankCodeFragment.newInstance(bankCard))
                        } else {
                            toast(data.msg)
                        }
                    }
                })
    }
}
