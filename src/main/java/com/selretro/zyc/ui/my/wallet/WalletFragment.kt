/*
 * Shows the wallet of a ZUser passed in through the arguments and opens the recharge, cash-out and
 * log screens. newInstance stores the user under "user", and bindEvent reads that key to fill the
 * balance texts and wire the buttons. initData loads the avatar from the stored "headUrl" into a
 * circular image.
 */
package com.selretro.zyc.ui.my.wallet

import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.imageloader.ILFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.bean.ZUser

class WalletFragment : CommonFragment() {

    override fun contentViewId(): Int {
        return R.layout.wallet_fragment
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvTitle).text = "我的钱包"
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            this@WalletFragment.pop()
        }
    }

    override fun bindEvent() {
        // Without a "user" argument the method returns here, so none of the buttons below get
        // listeners and the balances stay unset.
        val user = arguments?.getParcelable<ZUser>("user") ?: return
        requireView().findViewById<TextView>(R.id.btnRecharge).setOnClickListener {
            this@WalletFragment.start(RechargeFragment())
        }
        requireView().findViewById<TextView>(R.id.btnCashMoney).setOnClickListener {
            // Only the VIP balance is passed to cash-out, tagged with typeVip. The shop balance is
            // displayed but is not offered for withdrawal from this screen.
            this@WalletFragment.start(CashOutFragment.newInstance(user.vipBalance, CashOutFragment.typeVip))
        }

        requireView().findViewById<TextView>(R.id.allBalances).text = user.allBalance.toString()
        requireView().findViewById<TextView>(R.id.shopBanlance).text = user.shopBalance.toString()
        requireView().findViewById<TextView>(R.id.vipBalances).text = user.vipBalance.toString()
        requireView().findViewById<TextView>(R.id.btnCashLog).setOnClickListener {
            this@WalletFragment.start(CashLogFragment())
        }
        requireView().findViewById<TextView>(R.id.btnRechargeLog).setOnClickListener {
            this@WalletFragment.start(RechargeLogFragment())
        }
    }

    override fun initData() {
        // The "as String" cast throws if the stored value is not a String.
        ILFactory.getLoader().loadCircle(
                Config.SP.get("headUrl", "") as String,
                requireView().findViewById(R.id.ivImage),
                Config.headOp
        )
    }

    companion object {
        /**
         * The "user" key must match the key that bindEvent reads. A fragment built any other way
         * shows no balances.
         */
        fun newInstance(user: ZUser): WalletFragment {
            val fragment = WalletFragment()
            val bundle = Bundle()
            bundle.putParcelable("user", user)
            fragment.arguments = bundle
            return fragment
        }
    }
}
