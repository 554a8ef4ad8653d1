/*
 * Lets the user withdraw money from a balance to a chosen bank card. newInstance packs the balance
 * and a type into the arguments. bindEvent reads them back, sets the title and balance, and wires
 * the card picker, which opens BankManagerFragment for a result. onFragmentResult stores the
 * returned card in mCard and shows its bank and last four digits. submit needs both mCard and a
 * positive amount, then sends the request that matches the type and returns to MainFragment once
 * the server reports success.
 */
package com.selretro.zyc.ui.my.wallet

import android.app.Activity
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.tools.other.ZeroEditInputFilter
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.bean.BankCard
import com.selretro.zyc.ui.MainFragment

import io.reactivex.Flowable

class CashOutFragment : CommonFragment() {
    override fun initView(savedInstanceState: Bundle?) {

    }

    companion object {
        const val typeVip = "vip"
        const val typeShop = "shop"
        /**
         * Any type other than typeVip or typeShop still builds a fragment, but submit then ends in
         * a NetError instead of sending a request.
         */
        fun newInstance(balance: Double, type: String) = CashOutFragment().apply {
            arguments = Bundle().apply {
                putString("type", type)
                putDouble("balance", balance)
            }
        }
    }

    private var balance = 0.0
    /**
     * Null until a card comes back from BankManagerFragment; submit refuses to run while it is
     * null.
     */
    private var mCard: BankCard? = null

    /**
     * Matched in onFragmentResult so that only the card picker's result is taken as a card.
     */
    private var cardRequestCode = 1

    private var type = ""

    override fun bindEvent() {
        // Missing arguments fall back to an empty type, which gives the generic title, and to a
        // balance of 0.0.
        type = arguments?.getString("type") ?: ""
        balance = arguments?.getDouble("balance") ?: 0.0
        view!!.findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
        view!!.findViewById<TextView>(R.id.tvTitle).text = when (type) {
            typeVip -> "会员提现"
            typeShop -> "商家提现"
            else -> "资产提现"
        }
        view!!.findViewById<TextView>(R.id.tvBalance).text = balance.toString()
        view!!.findViewById<EditText>(R.id.cashOutMoney).filters = arrayOf(ZeroEditInputFilter(2))

        view!!.findViewById<TextView>(R.id.changeCard).setOnClickListener {
            // The keyboard is hidden before the picker is pushed so it does not stay open over the
            // next screen.
            Kits.XKeyboard.hideKeyboard(view!!.findViewById<EditText>(R.id.cashOutMoney))
            startForResult(BankManagerFragment(), cardRequestCode)
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the card picker is handled. A missing bundle or a missing "card"
        // entry leaves the previous selection unchanged.
        if (requestCode == cardRequestCode && resultCode == Activity.RESULT_OK) {
            data ?: return
            val card = data.getParcelable<BankCard>("card") ?: return
            mCard = card
            var cardNum = card.cardNumber ?: ""
            // Shows the bank followed by the last four characters in parentheses. For example,
            // cardNumber "6222021234567890" gives "(7890)" after the bank name, and a number of
            // four characters or fewer is shown whole.
            view!!.findViewById<TextView>(R.id.changeCard).text = card.openingBank + '(' +
                    (if (cardNum.length > 4) cardNum.substring(cardNum.length - 4) else cardNum) + ')'
        }
    }

    override fun contentViewId(): Int {
        return R.layout.cash_out_fragment
    }

    override fun initData() {
        view!!.findViewById<Button>(R.id.btnSubmit).setOnClickListener {
            submit()
        }
    }

    private fun submit() {
        if (mCard == null) {
            toast("请选择银行卡")
            return
        }
        val money = if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.cashOutMoney).text.toString()))
            0.0
        else view!!.findViewById<EditText>(R.id.cashOutMoney).text.toString().toDouble()
        if (money <= 0) {
            toast("请填写有效金额")
            return
        }
        Kits.XKeyboard.hideKeyboard(view!!.findViewById<EditText>(R.id.cashOutMoney))
        showLoading("")
        // Wrapping the type in Flowable.just lets either request, or the error for an unknown
        // type, go through one lifecycle-bound, scheduled subscriber.
        Flowable.just(type)
                .flatMap {
                    when (it) {
                        typeShop -> {
                            // Both request bodies send the amount, a type flag of 1, the card
                            // number as the payee account, and a remark joined from opening bank
                            // and bank type. The shop body also carries merchantId from Config.SP.
                            val map = Config.Http.buildParams().apply {
                                put("merchantId", Config.SP.get("merchantId", ""))
                                put("recordPrice", money)
                                put("recordType", 1)
                                put("accountPayee", mCard?.cardNumber)
                                put("remark", mCard?.openingBank + mCard?.bankType)
                            }
                            Config.Http.dataApi.shopWithdraw(map)
                        }
                        typeVip -> {
                            val map = Config.Http.buildParams().apply {
                                put("totalPrice", money)
                                put("orderType", 1)
                                put("reciprocalAccount", mCard?.cardNumber)
                                put("remark", mCard?.openingBank + mCard?.bankType)
                            }
                            Config.Http.dataApi.userWithdraw(map)
                        }
                        else -> Flowable.error(NetError("未发现提现类型"))
                    }
                }
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    // The server message is shown whether or not the withdrawal succeeded. Only on
                    // success does the stack pop back to MainFragment, with false passed as
                    // popTo's second argument.
                    override fun onSuccess(data: BaseResult) {
                        hideLoading()
                        toast(data.msg)
                        if (data.isSuccess) {
                            popTo(MainFragment::class.java, false)
                        }
                    }

                    // hideLoading is needed here as well, or the loading shown before the request
                    // would stay up after any failure, including the unknown-type error.
                    override fun onFail(error: NetError) {
                        super.onFail(error)
                        hideLoading()
                    }
                })
    }
}
