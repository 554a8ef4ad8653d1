/*
 * Tests the wallet screens, built on MyPageTest, a base shared with other "我的" tests. MyPageTest
 * logs a phone in, runs an optional setup, starts the main activity and opens the "我的" tab. It
 * adds helpers that find and tap views by text, fill or read fields of fragments and wait for
 * toasts or the payment dialog. WalletTest creates paid recharges and bank cards with these
 * helpers. It checks balances and records against fresh reads from the data API and the backend,
 * not just against the screens.
 */
package com.selretro.zyc

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.selretro.zyc.config.Config
import com.selretro.zyc.ui.MainActivity
import com.selretro.zyc.ui.MainFragment
import com.selretro.zyc.ui.my.MyFragment
import com.selretro.zyc.ui.my.PayVipFragment
import com.selretro.zyc.ui.my.wallet.AppendBankFragment
import com.selretro.zyc.ui.my.wallet.BankCodeFragment
import com.selretro.zyc.ui.my.wallet.BankManagerFragment
import com.selretro.zyc.ui.my.wallet.CashOutFragment
import com.selretro.zyc.ui.my.wallet.ConfirmBankInfoFragment
import com.selretro.zyc.ui.my.wallet.RechargeFragment
import com.selretro.zyc.ui.my.wallet.RechargeLogFragment
import com.selretro.zyc.ui.my.wallet.WalletFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Base of the "my" page tests: a logged-in user on the main screen's "我的" tab. */
abstract class MyPageTest : AppTest() {
    /**
     * Set only by myPage; reading it through any helper before myPage ran throws Kotlin's
     * UninitializedPropertyAccessException.
     */
    lateinit var main: MainActivity

    /**
     * before runs after login and before the main activity is built, so data it creates, such as a
     * paid recharge, is there when the screens first load.
     */
    fun myPage(phone: String, before: () -> Unit = {}): MyFragment {
        loggedIn(phone)
        before()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shown(main, MainFragment::class.java)
        tapText("我的")
        // Returns only once the tab holds its user, so callers can read values that depend on the
        // loaded profile.
        return my().also { my -> waitUntil { my.user != null } }
    }

    /** The "我的" tab, a child of the main screen, once it shows. */
    fun my(): MyFragment {
        val tabs = shown(main, MainFragment::class.java).childFragmentManager
        waitUntil { tabs.fragments.any { it is MyFragment && it.isVisible } }
        // The wait above ensures a visible MyFragment is among the tab fragments, so first cannot
        // fail here.
        return tabs.fragments.filterIsInstance<MyFragment>().first()
    }

    /** Taps the view showing [text] in the open dialog or else the window, as a finger would. */
    fun tapText(text: String) {
        // Searches depth first and returns the first match; GONE and INVISIBLE views and
        // everything under them are skipped, and text must equal the key exactly.
        fun find(v: View): View? = if (v.visibility != View.VISIBLE) null
            else if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Only the latest dialog is searched, and only while it shows; otherwise the search falls
        // back to the main window.
        fun window() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView ?: main.window.decorView
        waitUntil { find(window()) != null }
        var view = find(window())!!
        // Climbs to the first clickable ancestor, so tapping a label inside a row or button clicks
        // the row or button.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
    }

    fun <T : Fragment> open(text: String, type: Class<T>): T = tapText(text).let { shown(main, type) }
    fun Fragment.type(id: Int, text: String) = requireView().findViewById<TextView>(id).setText(text)
    fun Fragment.tap(id: Int) = requireView().findViewById<View>(id).performClick()
    fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    fun Fragment.rows(id: Int = R.id.dataView) = requireView().findViewById<RecyclerView>(id)
    fun RecyclerView.row(n: Int, id: Int) = findViewHolderForAdapterPosition(n)!!.itemView.findViewById<TextView>(id)
    /**
     * Only the latest toast is compared, so a message followed by another toast before the check
     * is not seen.
     */
    fun toastSays(text: String) = waitUntil { ShadowToast.getTextOfLatestToast()?.toString() == text }
    /**
     * Waits for a dialog to show, then picks the payment option by id and confirms with btnUpload,
     * both in the latest dialog.
     */
    fun pickPay(id: Int) = waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }.also {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnUpload).performClick()
    }
    /**
     * Reads the user again from the API, so balances are checked against the backend and not
     * against what a screen shows.
     */
    fun user() = Config.Http.dataApi.getUserInfo(Config.Http.buildParams()).blockingFirst().data!!
}

/** Jobs 32-34, 36-39, 42: wallet, recharge, cards, cash-out, records, VIP cards. */
@RunWith(RobolectricTestRunner::class)
class WalletTest : MyPageTest() {

    /** A recharge the user placed and the provider reported paid (test code only). */
    private fun paidRecharge(amount: String) = Config.Http.dataApi.recharge(Config.Http.buildParams().apply {
        // orderType 0 is the recharge order the wallet tests use; the amount goes in as a string,
        // e.g. "20".
        put("orderType", 0)
        put("payPrice", amount)
    }).blockingFirst().data!!.also { backend.billing.paid(it) }

    private fun addCard(bankManager: BankManagerFragment, number: String) {
        val append = bankManager.tap(R.id.appendBank).let { shown(main, AppendBankFragment::class.java) }
        append.type(R.id.ownerName, "张三")
        append.type(R.id.cardId, number)
        append.type(R.id.idCardV, "11010519491231002X")
        val confirm = append.tap(R.id.btnNext).let { shown(main, ConfirmBankInfoFragment::class.java) }
        confirm.type(R.id.contactPhone, "13300000090")
        val code = confirm.tap(R.id.btnNext).let { shown(main, BankCodeFragment::class.java) }
        code.type(R.id.codeV, backend.accounts.lastCode("13300000090")!!)
        // The code entered is the last one the backend issued for the contact phone, so the card
        // is saved only if the flow sent a code to that number.
        code.tap(R.id.btnNext)
    }

    @Test
    fun twoCardsAddedThroughTheLookupAndCodeTakeACashOutWithinTheBalance() {
        // The recharge of 20 is paid before the main activity starts, so the wallet opens with a
        // balance of 20.0.
        myPage("13300000001") { paidRecharge("20") }
        val wallet = open("我的钱包", WalletFragment::class.java)
        assertEquals("20.0", wallet.text(R.id.vipBalances))
        val cashOut = wallet.tap(R.id.btnCashMoney).let { shown(main, CashOutFragment::class.java) }
        val banks = cashOut.tap(R.id.changeCard).let { shown(main, BankManagerFragment::class.java) }
        addCard(banks, "6217001234567890123")
        // The list is read again only once the bank list is visible again with one row, so the
        // second card is added from the state the first one left.
        waitUntil { banks.isVisible && banks.rows(R.id.mDataView).adapter!!.itemCount == 1 }
        addCard(banks, "6222021234567890")
        waitUntil { banks.isVisible && banks.rows(R.id.mDataView).findViewHolderForAdapterPosition(1) != null }
        assertEquals("中国工商银行", banks.rows(R.id.mDataView).row(1, R.id.bankName).text)
        banks.rows(R.id.mDataView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitUntil { cashOut.isVisible }
        // The cash-out screen shows the chosen card's bank and its last four digits:
        // 6222021234567890 gives (7890).
        assertEquals("中国工商银行(7890)", cashOut.text(R.id.changeCard))
        cashOut.type(R.id.cashOutMoney, "25")
        cashOut.tap(R.id.btnSubmit)
        // 25 is more than the balance of 20, so it is refused with 余额不足 and no request is made.
        toastSays("余额不足")
        cashOut.type(R.id.cashOutMoney, "15")
        cashOut.tap(R.id.btnSubmit)
        toastSays("提现申请已提交")
        my()
        // 20 − 15 = 5.0 left after the request; the delta 0.0 makes the comparison exact.
        assertEquals(5.0, user().vipBalance, 0.0)
        val log = Config.Http.dataApi.getWithdrawalEecord(Config.Http.buildParams()).blockingFirst().data.single()
        // The single withdrawal record holds the amount, the full card number and the pending
        // status 审核中.
        assertEquals(listOf("15.0", "6222021234567890", "审核中"), listOf(log.totalPrice, log.reciprocalAccount, log.statusName))
    }

    @Test
    fun addingACardRefusesEmptyFieldsABadIdAnUnknownCardAndAWrongCode() {
        myPage("13300000002")
        val banks = open("我的钱包", WalletFragment::class.java).tap(R.id.btnCashMoney)
            .let { shown(main, CashOutFragment::class.java) }.tap(R.id.changeCard).let { shown(main, BankManagerFragment::class.java) }
        val append = banks.tap(R.id.appendBank).let { shown(main, AppendBankFragment::class.java) }
        // The checks run in a fixed order: the empty name is reported first, then the ID number,
        // then the card number, each after the previous one was fixed.
        append.tap(R.id.btnNext)
        toastSays("请填写持卡人姓名")
        append.type(R.id.ownerName, "张三")
        append.type(R.id.cardId, "9999001234567890")
        append.type(R.id.idCardV, "110105194912310021")
        append.tap(R.id.btnNext)
        toastSays("请检查持卡人身份证号")
        append.type(R.id.idCardV, "11010519491231002X")
        append.tap(R.id.btnNext)
        toastSays("请检查银行卡号")
        append.type(R.id.cardId, "6228481234567890")
        val confirm = append.tap(R.id.btnNext).let { shown(main, ConfirmBankInfoFragment::class.java) }
        assertEquals("中国农业银行【储蓄卡】", confirm.text(R.id.bankName))
        confirm.type(R.id.contactPhone, "13300000091")
        val code = confirm.tap(R.id.btnNext).let { shown(main, BankCodeFragment::class.java) }
        // Picks a code certain to differ from the one sent: 111111 if the backend issued 000000,
        // otherwise 000000.
        code.type(R.id.codeV, if (backend.accounts.lastCode("13300000091") == "000000") "111111" else "000000")
        code.tap(R.id.btnNext)
        toastSays("验证码错误")
        // None of the refused attempts may have saved a card for the user.
        assertEquals(0, Config.Http.dataApi.getUserBank(Config.Http.buildParams()).blockingFirst().data.size)
    }

    @Test
    fun anUnpaidRechargeIsCancelledAndNeverCredited() {
        myPage("13300000003")
        val recharge = open("我的钱包", WalletFragment::class.java).tap(R.id.btnRecharge).let { shown(main, RechargeFragment::class.java) }
        // The third preset row (index 2) fills the amount field with 20.
        recharge.rows().findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals("20", recharge.text(R.id.mRechargeMoney))
        recharge.tap(R.id.btnRecharge)
        pickPay(R.id.aliPay)
        // The payment is left unpaid on the Alipay path, which reports 支付失败 and some detail after
        // it, so only the start of the toast is checked.
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("支付失败") == true }
        settle()
        // Marking the order paid after the failure must not credit it, so the balance read back
        // stays 0.0.
        backend.billing.paid(recharge.orderId)
        assertEquals(0.0, user().vipBalance, 0.0)
    }

    @Test
    fun aPaidRechargeShowsInTheWalletAndItsRecords() {
        myPage("13300000004") { paidRecharge("50") }
        val wallet = open("我的钱包", WalletFragment::class.java)
        // The 50 paid before login shows in allBalances, the field the first test does not check.
        assertEquals("50.0", wallet.text(R.id.allBalances))
        val log = wallet.tap(R.id.btnRechargeLog).let { shown(main, RechargeLogFragment::class.java) }
        waitUntil { log.rows().findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tvPrice) != null }
        assertEquals("充值金额：50.0", log.rows().row(0, R.id.tvPrice).text)
    }

    @Test
    fun aVipCardOrderStaysUnpaidAndIsCancelled() {
        // MyFragment's list is scrolled to row 12 so that the VIP entry is laid out and found by
        // tapText.
        myPage("13300000005").rows().scrollToPosition(12)
        settle(200)
        val vip = open("VIP", PayVipFragment::class.java)
        waitUntil { vip.rows().findViewHolderForAdapterPosition(1) != null }
        assertEquals("年度会员卡", vip.rows().row(1, R.id.tvName).text)
        vip.rows().row(0, R.id.btnAddToMerchant).performClick()
        pickPay(R.id.wxPay)
        // With WeChat pay chosen and WeChat not installed, the app stops with this toast and the
        // order stays unpaid.
        toastSays("请先安装微信应用")
        settle()
        val pay = Config.Http.dataApi.doVipPay(ArrayMap<String, Any>().apply { put("orderId", vip.orderId); put("payMode", "1") })
        // Paying the same order afterwards, with payMode "1", is refused with 订单已取消, so the failed
        // attempt cancelled the order.
        assertEquals("订单已取消", pay.blockingFirst().msg)
        assertFalse(vip.orderId.isEmpty())
    }
}
