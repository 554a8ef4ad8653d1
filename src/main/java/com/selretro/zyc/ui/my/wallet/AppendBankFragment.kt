/*
 * Adds a bank card in the first step: it reads the cardholder name, card number and ID number,
 * checks them locally, then asks the bank API about the card number. bindEvent wires the input
 * formatting and the next button. queryBankInfo does the checks and the request. A validated reply
 * is turned into readable bank and card-type names through BankHelper. Those names and the typed
 * fields are packed into a BankCard, which is handed to ConfirmBankInfoFragment for the next step.
 */
package com.selretro.zyc.ui.my.wallet

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.log.XLog
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XClient
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.RegularUtils
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.bean.BankCard
import com.selretro.zyc.result.bean.BankInfo
import com.selretro.zyc.weiget.NumberTextWatcher

class AppendBankFragment : CommonFragment() {


    override fun initData() {}
    /**
     * Sets the screen title; the back button pops this fragment off the stack.
     */
    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvTitle).text = "添加银行卡"
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }
    }

    /**
     * Both number fields get a NumberTextWatcher bound to the same EditText it listens to; the
     * next button only starts validation, and nothing is sent until every check passes.
     */
    override fun bindEvent() {
        requireView().findViewById<EditText>(R.id.cardId)
            .addTextChangedListener(
                NumberTextWatcher(
                    requireView().findViewById<EditText>(R.id.cardId)
                )
            )
        requireView().findViewById<EditText>(R.id.idCardV)
            .addTextChangedListener(
                NumberTextWatcher(
                    requireView().findViewById<EditText>(R.id.idCardV)
                )
            )
        requireView().findViewById<Button>(R.id.btnNext).setOnClickListener { queryBankInfo() }
    }


    /**
     * Spaces are removed from all three inputs before checking, so a value made only of spaces
     * counts as empty and the request carries the bare card number.
     */
    private fun queryBankInfo() {
        val owner = requireView().findViewById<EditText>(R.id.ownerName).text.toString()
            .replace(" ", "")


        val bankNo = requireView().findViewById<EditText>(R.id.cardId).text.toString()
            .replace(" ", "")


        val idNo = requireView().findViewById<EditText>(R.id.idCardV).text.toString()
            .replace(" ", "")

        // The checks run in a fixed order (name, card number, ID number, ID format) and the first
        // one that fails shows its toast and returns, so only one message appears per tap.
        if (TextUtils.isEmpty(owner)) {
            toast("请填写持卡人姓名")
            return
        }

        if (TextUtils.isEmpty(bankNo)) {
            toast("请填写银行卡号")
            return
        }


        if (TextUtils.isEmpty(idNo)) {
            toast("请填写持卡人身份证号")
            return
        }

        // Only the ID number gets a format check here; the card number is judged by the server's
        // validated flag instead.
        if (!RegularUtils.isIDCard(idNo)) {
            toast("请检查持卡人身份证号")
            return
        }

        // The request is tied to this fragment's lifecycle through bindToLifecycle, and its
        // threading comes from XClient's scheduler.
        Config.Http.getBankApi()
            .queryBankInfo("utf-8", true, bankNo)
            .compose(bindToLifecycle())
            .compose(XClient.getScheduler())
            .subscribe(object : XSubscriber<BankInfo>() {
                override fun onSuccess(data: BankInfo) {
                    if (data.validated) {
                        // An unknown bank code or card type yields null from BankHelper, and a
                        // placeholder label is used instead, so the confirm screen always gets
                        // non-null names.
                        val bankName =
                            BankHelper.instances.queryBankName(
                                data.bank
                            ) ?: "未知银行"
                        val bankType =
                            BankHelper.instances.queryBankType(
                                data.cardType
                            ) ?: "未知类型"
                        XLog.e("bankName = $bankName  bankType = $bankType")
                        // The card holds the space-free values that were checked above, not the
                        // raw field text.
                        start(
                            ConfirmBankInfoFragment.newInstance(
                                BankCard().apply {
                                    cardHolder = owner
                                    cardNumber = bankNo
                                    idNumber = idNo
                                    openingBank = bankName
                                    this.bankType = bankType
                                }
                            )
                        )
                    } else {
                        // An unvalidated card number keeps the user on this screen with a prompt
                        // to recheck it.
                        toast("请检查银行卡号")
                    }
                }

                override fun onFail(error: NetError) {
                    // A failure with no message shows an empty toast.
                    toast(error.message ?: "")
                }
            })


    }

    override fun contentViewId(): Int {
        return R.layout.append_bank_fragment
    }


}
