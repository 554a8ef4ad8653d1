/*
 * Robolectric tests that drive the merchant screens under the My page and check both the shown
 * text and the records kept by backend. The private helpers build state over Config.Http.dataApi
 * instead of the UI: merchant applies, gets approved and pays its fee; product publishes under
 * that merchant; order logs a buyer in, orders and pays, then puts the seller's id back. Tests
 * therefore call merchant before product and product before order, usually inside myPage's block.
 * Photos are real JPEG files handed to the app by answering the picker activity it started for a
 * result.
 */
package com.selretro.zyc

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.JsonObject
import com.selretro.zyc.config.Config
import com.selretro.zyc.ui.home.demand.MyDemandFragment
import com.selretro.zyc.ui.home.supply.MySupplyFragment
import com.selretro.zyc.ui.my.business.BusinessApplyDetailFragment
import com.selretro.zyc.ui.my.business.BusinessApplyFragment
import com.selretro.zyc.ui.my.business.BusinessCenterFragment
import com.selretro.zyc.ui.my.business.BusinessOrderDetailFragment
import com.selretro.zyc.ui.my.business.BusinessOrderListFragment
import com.selretro.zyc.ui.my.business.BusinessOrderManagerFragment
import com.selretro.zyc.ui.my.business.StatisticsFragment
import com.selretro.zyc.ui.my.publish.PublishDemandFragment
import com.selretro.zyc.ui.my.publish.supply.PublishSupplyFragment
import com.selretro.zyc.ui.my.publish.supply.SpecEditorAdapter
import com.selretro.zyc.ui.my.publish.supply.SupplySpecEditorFragment
import com.selretro.zyc.ui.my.wallet.BankManagerFragment
import com.selretro.zyc.ui.my.wallet.CashOutFragment
import com.selretro.zyc.ui.my.wallet.ShopCashLogFragment
import droidninja.filepicker.FilePickerConst
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

/** Jobs 28-31, 35, 40, 43-47: publishing, the merchant application and gate, centre, profile, statistics, orders, shop cash-out. */
@RunWith(RobolectricTestRunner::class)
class MerchantTest : MyPageTest() {

    /**
     * Adds each pair to the common params from buildParams, so every call carries those alongside
     * its own fields.
     */
    private fun api(vararg params: Pair<String, Any?>) = Config.Http.buildParams().apply { params.forEach { (k, v) -> put(k, v) } }

    /** Photos on the phone where the file picker finds them (one solid colour each). */
    private fun photos(n: Int) = (1..n).map { i ->
        File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "p$i.jpg").apply {
            // A 60x60 RGB image with nothing drawn on it, written as a JPEG so the picker and
            // upload see a real file.
            javax.imageio.ImageIO.write(java.awt.image.BufferedImage(60, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", this)
        }.path
    }

    /** The file picker the app opened answers with these photos. */
    private fun pick(paths: List<String>) {
        var intent: Intent? = null
        // Robolectric hands each started-for-result activity over once, so every pick answers one
        // request; the wait covers the app starting the picker late.
        waitUntil { shadowOf(main).nextStartedActivityForResult?.also { intent = it.intent } != null }
        // Answers RESULT_OK with the paths under FilePickerConst.KEY_SELECTED_MEDIA, as the picker
        // would.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, Intent().putStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, ArrayList(paths)))
    }

    /** Taps the album grid's last cell (add images); the picker answers [paths]. */
    private fun Fragment.addImages(paths: List<String>) {
        val grid = requireView().findViewById<AdapterView<*>>(R.id.albumResult)
        // The grid fills after layout, so no cell exists until the first pass.
        waitUntil { grid.childCount > 0 }
        // Uses childCount, the laid-out cells, so the last one is the add cell only while every
        // cell is on screen.
        grid.performItemClick(grid.getChildAt(grid.childCount - 1), grid.childCount - 1, 0)
        pick(paths)
    }

    /**
     * Fills a field of whichever dialog opened last, such as the spec editor's add dialog.
     */
    private fun dialogType(id: Int, text: String) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).setText(text)

    /** The user's application, sent as the apply screen sends it, approved by the operator and its fee paid (test code only). */
    private fun merchant(phone: String, shop: String = "店$phone"): String {
        // The code must be requested first so backend.accounts.lastCode has one to send with the
        // application.
        Config.Http.dataApi.getApplyCode(phone).blockingFirst()
        val fields = listOf("name" to "张三", "merchantName" to shop, "locationMessage" to "浙江省杭州市西湖区", "merchantAddress" to "龙井路1号",
            "idCard" to "11010519491231002X", "merchantPhone" to phone, "merchantImg" to "aGk=", "businessLicense" to "aGk=", "businessScope" to "茶叶")
        // The data of the reply is the id that product later sends as merchantId.
        val id = Config.Http.dataApi.applyMerchant(api(*fields.toTypedArray(), "code" to backend.accounts.lastCode(phone))).blockingFirst().data!!
        // approve takes the user id from the common params and returns the fee that billing.paid
        // settles; only then does the user count as a merchant.
        backend.billing.paid(backend.merchants.approve(Config.Http.buildParams()["userId"].toString()))
        return id
    }

    /** A product of the merchant published as the publish screen sends it. */
    private fun product(merchantId: String, title: String, vararg specs: String) = Config.Http.dataApi.addProduct(api(
        "typeId" to "4", "typeName" to "食品生鲜", "title" to title, "price" to "10", "merchantId" to merchantId, "expressFee" to "2",
        "inventory" to "9", "introduction" to "", "mainImg" to "aGk=", "banner" to listOf("aGk="),
        "standards" to specs.map { mapOf("standardValue1" to it, "standardPrice" to "10", "standardInventory" to "9", "expressFee" to 2.0) }
    )).blockingFirst().let { backend.market.products.last { it["title"].asString == title } }

    /** An order another user placed for [product] and paid (test code only), left in [status]. */
    private fun order(buyer: String, product: JsonObject, status: String = "1"): JsonObject {
        // Kept because loggedIn below switches the stored user to the buyer.
        val seller = Config.SP["user_Id", ""]
        loggedIn(buyer)
        // The buyer needs an address before an order can be created; the first one listed is used.
        Config.Http.dataApi.changeUserAddress(api("contactName" to "李四", "contactPhone" to buyer, "contactSite" to "杭州", "contactAddress" to "1号", "isDefault" to "1")).blockingFirst()
        val address = Config.Http.dataApi.getUserAddressList(Config.Http.buildParams()).blockingFirst().data.first().id
        val spec = product.getAsJsonArray("standards")[0].asJsonObject["id"].asString
        // One unit of the product's first spec; with the price of 10 and fee of 2 that product
        // sends, the order comes to 12.0.
        val id = Config.Http.dataApi.createOrder(api("addressId" to address,
            "itemList" to listOf(mapOf("productId" to product["id"].asString, "standardId" to spec, "num" to 1)))).blockingFirst().data!!
        backend.billing.paid(id)
        // Only "5" acts: the buyer asks for a refund. Any other status leaves the order as payment
        // left it.
        if (status == "5") Config.Http.dataApi.refund(api("orderId" to id)).blockingFirst()
        // Puts the seller back directly in Config.SP rather than logging in again.
        Config.SP.put("user_Id", seller)
        // Tests read and edit this object after UI actions and expect the backend's state in it,
        // as the statistics and refund tests do.
        return backend.shop.orders.first { it["id"].asString == id }
    }

    /**
     * The shop name text starts with the five-character label 商家名称：, so a length above 5 means the
     * name has loaded.
     */
    private fun centre() = open("商家中心", BusinessCenterFragment::class.java).also { c -> waitUntil { c.text(R.id.tvShopName).length > 5 } }

    @Test
    fun aDemandWithTwoImagesIsPublishedAndItsImagesAreServed() {
        myPage("13800000001")
        val publish = open("发布求购", PublishDemandFragment::class.java)
        publish.tap(R.id.btnUpload)
        // With nothing filled in, the type is the first field refused.
        toastSays("请选择类型")
        publish.tap(R.id.labelChoose)
        tapText("食品生鲜")
        publish.type(R.id.tvName, "求购樱桃")
        publish.type(R.id.tvPhone, "13800000001")
        publish.type(R.id.tvContent, "要新鲜的")
        publish.addImages(photos(2))
        publish.tap(R.id.btnUpload)
        toastSays("发布成功")
        val demand = backend.market.demands.last()
        // Choosing 食品生鲜 stores type id "4" with its name.
        assertEquals(listOf("求购樱桃", "4", "食品生鲜"), listOf("purchaseName", "purchaseTypeId", "purchaseTypeName").map { demand[it].asString })
        assertEquals(2, demand.getAsJsonArray("imgs").size())
        // Fetching the second image's URL checks that the upload was stored and is served.
        assert(URL(demand.getAsJsonArray("imgs")[1].asString).readBytes().isNotEmpty())
    }

    @Test
    fun myDemandIsEditedKeepingItsRemoteImageThenDeleted() {
        myPage("13800000002") {
            merchant("13800000002")
            Config.Http.dataApi.publishDemand(api("purchaseTypeId" to "1", "purchaseTypeName" to "电子数码", "purchaseName" to "求购耳机",
                "purchaseContactWay" to "13800000002", "purchaseContactValue" to "蓝牙", "imgs" to listOf("aGk="))).blockingFirst()
        }
        // The demand made in myPage's block shows as a count of 1.
        assertEquals("1", my().text(R.id.tvDemand))
        // The stored URL of the demand's existing image, fed back to the picker below.
        val kept = backend.market.demands.last().getAsJsonArray("imgs")[0].asString
        val mine = my().tap(R.id.btnDemand).let { shown(main, MyDemandFragment::class.java) }
        waitUntil { mine.rows().findViewHolderForAdapterPosition(0) != null }
        mine.rows().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val edit = shown(main, PublishDemandFragment::class.java)
        edit.type(R.id.tvName, "求购降噪耳机")
        // The kept URL rides with one new photo; the assertion below expects it to stay first,
        // unchanged.
        edit.addImages(listOf(kept) + photos(1))
        edit.tap(R.id.btnUpload)
        toastSays("修改成功")
        val demand = backend.market.demands.last()
        assertEquals("求购降噪耳机", demand["purchaseName"].asString)
        assertEquals(listOf(kept), demand.getAsJsonArray("imgs").take(1).map { it.asString })
        // After saving, the list shows again and must have reloaded before its first row is
        // tapped.
        waitUntil { mine.isVisible && mine.rows().findViewHolderForAdapterPosition(0) != null }
        mine.rows().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // tvRight on the edit screen deletes the demand; the wait ends once no record with the new
        // name is left.
        shown(main, PublishDemandFragment::class.java).tap(R.id.tvRight)
        waitUntil { backend.market.demands.none { it["purchaseName"].asString == "求购降噪耳机" } }
    }

    @Test
    fun aSupplyWithTwoSpecsAndImagesIsPublished() {
        myPage("13800000003") { merchant("13800000003") }
        val publish = open("发布供应", PublishSupplyFragment::class.java)
        publish.tap(R.id.tvProductType)
        tapText("食品生鲜")
        publish.type(R.id.tvProductName, "龙井")
        publish.type(R.id.tvPrice, "88")
        publish.type(R.id.tvExpressFee, "5")
        publish.type(R.id.tvInventory, "20")
        publish.tap(R.id.ivProductMainImage)
        // Answers the picker opened by the main-image tap.
        pick(photos(1))
        publish.addImages(photos(2))
        val specs = publish.tap(R.id.btnSpecSetting).let { shown(main, SupplySpecEditorFragment::class.java) }
        // Three specs are added through the editor's dialog, one per pass.
        for ((name, price) in listOf("散装" to "50", "罐装" to "88", "礼盒" to "168")) {
            specs.tap(R.id.btnAdd)
            dialogType(R.id.tvName, name); dialogType(R.id.tvPrice, price); dialogType(R.id.tvStock, "10")
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnUpload).performClick()
        }
        waitUntil { specs.rows().adapter!!.itemCount == 3 && specs.rows().findViewHolderForAdapterPosition(0) != null }
        // Removes the first spec, 散装, so the product keeps 罐装 and 礼盒 in that order.
        specs.rows().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnRemove).performClick()
        // Confirming the editor returns to the publish screen, which must be visible before its
        // upload is tapped.
        specs.tap(R.id.btnUpload)
        waitUntil { publish.isVisible }
        publish.tap(R.id.btnUpload)
        toastSays("发布成功")
        val product = backend.market.products.last()
        assertEquals(listOf("罐装", "礼盒"), product.getAsJsonArray("standards").map { it.asJsonObject["standardValue1"].asString })
        // The two images from the album grid become the banner; the main image is separate.
        assertEquals(2, product.getAsJsonArray("banner").size())
        assert(URL(product["mainImg"].asString).readBytes().isNotEmpty())
    }

    @Test
    fun mySupplyIsEditedKeepingSpecsAndImages() {
        // A product with two specs and one banner image, which editing only the price must keep.
        myPage("13800000004") { product(merchant("13800000004"), "碧螺春", "小罐", "大罐") }
        assertEquals("1", my().text(R.id.tvSupply))
        val mine = my().tap(R.id.btnSupply).let { shown(main, MySupplyFragment::class.java) }
        waitUntil { mine.rows().findViewHolderForAdapterPosition(0) != null }
        mine.rows().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val edit = shown(main, PublishSupplyFragment::class.java)
        edit.type(R.id.tvPrice, "12")
        edit.tap(R.id.btnUpload)
        toastSays("修改成功")
        val product = backend.market.products.last { it["title"].asString == "碧螺春" }
        // The new price of 12 replaces 10.
        assertEquals(12.0, product["price"].asDouble, 0.0)
        assertEquals(2, product.getAsJsonArray("standards").size())
        assertEquals(1, product.getAsJsonArray("banner").size())
    }

    /** Long-presses the album grid's last cell, the add cell while fewer than nine images show; returns the images left. */
    private fun Fragment.longPressAddCell(): Int {
        val grid = requireView().findViewById<AdapterView<*>>(R.id.albumResult)
        // More than one cell means at least one image besides the add cell.
        waitUntil { grid.childCount > 1 }
        grid.onItemLongClickListener.onItemLongClick(grid, grid.getChildAt(grid.childCount - 1), grid.childCount - 1, 0)
        // The adapter's count includes the add cell, so one is taken off to get the images left.
        return grid.adapter.count - 1
    }

    @Test
    fun longPressingTheAddCellOfADemandOrASupplyRemovesNoImage() {
        myPage("13800000014") { merchant("13800000014") }
        val demand = open("发布求购", PublishDemandFragment::class.java)
        demand.addImages(photos(1))
        assertEquals(1, demand.longPressAddCell())
        // Leaves the demand screen before the supply screen is opened.
        demand.pop()
        val supply = open("发布供应", PublishSupplyFragment::class.java)
        supply.addImages(photos(2))
        assertEquals(2, supply.longPressAddCell())
    }

    @Test
    fun specsKeepTheirNamesWhenTheListScrollsAndTakeAFeeOfOnlyAPoint() {
        myPage("13800000015") { merchant("13800000015") }
        val publish = open("发布供应", PublishSupplyFragment::class.java)
        // The product-level fee is set before the editor opens.
        publish.type(R.id.tvExpressFee, "5")
        val specs = publish.tap(R.id.btnSpecSetting).let { shown(main, SupplySpecEditorFragment::class.java) }
        val names = (1..8).map { "规格$it" }
        for (name in names) {
            specs.tap(R.id.btnAdd)
            // Each spec gets a shipping fee of a lone point, which the test name says the editor
            // takes.
            dialogType(R.id.tvName, name); dialogType(R.id.tvPrice, "10"); dialogType(R.id.tvStock, "10"); dialogType(R.id.tvShippingFee, ".")
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnUpload).performClick()
        }
        waitUntil { specs.rows().adapter!!.itemCount == 8 && specs.rows().findViewHolderForAdapterPosition(0) != null }
        // Types the lone point again straight into the first row.
        specs.rows().row(0, R.id.tvShippingFee).text = "."
        // Twelve scrolls of 150 px move the list 1800 px, so rows are recycled and rebound to
        // other specs.
        repeat(12) { specs.rows().scrollBy(0, 150); settle(50) } // a finger scrolls down the list
        // After rebinding, the adapter's data must still hold the eight names in the order they
        // were added.
        assertEquals(names, (specs.rows().adapter as SpecEditorAdapter).data.map { it.standardValue1 })
    }

    @Test
    fun anApplicationRefusesAWrongCodeThenStaysPendingAfterTheFeePrompt() {
        myPage("13800000005")
        val apply = open("商家中心", BusinessApplyFragment::class.java)
        // Opening the centre as a non-merchant lands on the apply screen with this toast.
        toastSays("您还不是商家,请先申请入驻")
        assertEquals("500元", apply.text(R.id.tvApplyMoney))
        // An empty form is refused first on the legal person's name.
        apply.tap(R.id.btnLogin)
        toastSays("请填写法人姓名")
        apply.type(R.id.tvName, "王五"); apply.type(R.id.tvShopName, "王五茶庄"); apply.type(R.id.tvAddress, "龙井路2号")
        apply.tap(R.id.tvArea)
        // Confirms the area picker as it opens.
        tapText("确定")
        apply.type(R.id.tvIDNum, "11010519491231002X"); apply.type(R.id.userAccountV, "13800000005"); apply.type(R.id.tvBusinessScope, "茶叶")
        apply.tap(R.id.btnCode)
        // Waits until the requested code is recorded, so the checks below can compare against it.
        waitUntil { backend.accounts.lastCode("13800000005") != null }
        apply.tap(R.id.ivShopImage)
        pick(photos(1))
        apply.tap(R.id.ivBusinessImage)
        // drop(1) keeps p2.jpg, so the licence differs from the shop image.
        pick(photos(2).drop(1))
        apply.requireView().findViewById<CheckBox>(R.id.btnRule).isChecked = true
        // Chooses whichever of two fixed codes differs from the one issued, so the wrong-code path
        // always runs.
        apply.type(R.id.tvCode, if (backend.accounts.lastCode("13800000005") == "000000") "111111" else "000000")
        apply.tap(R.id.btnLogin)
        toastSays("验证码错误")
        apply.type(R.id.tvCode, backend.accounts.lastCode("13800000005")!!)
        apply.tap(R.id.btnLogin)
        toastSays("申请已提交,请等待审核")
        // A successful application asks right away for the fee.
        assertEquals("需支付入驻费￥500元", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvTitle).text.toString())
        pickPay(R.id.aliPay)
        toastSays("支付宝支付暂未开放")
        // Unpaid and unapproved, the centre answers with the pending-review dialog.
        tapText("商家中心")
        waitUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.description)?.text == "入驻申请审核中,请耐心等待" }
    }

    @Test
    fun theGateAnswersNoApplicationPendingFeeUnpaidAndPaid() {
        myPage("13800000006")
        // No application yet: the apply screen opens and is closed again.
        open("商家中心", BusinessApplyFragment::class.java).pop()
        Config.Http.dataApi.getApplyCode("13800000006").blockingFirst()
        merchantApply("13800000006")
        tapText("商家中心")
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.description)?.text == "入驻申请审核中,请耐心等待" }
        // Dismissed so the next wait sees the newly opened dialog, not this one.
        ShadowDialog.getLatestDialog().dismiss()
        // Approving returns the fee, left unpaid for now.
        val fee = backend.merchants.approve(Config.SP["user_Id", ""].toString())
        tapText("商家中心")
        // Approved but unpaid, the centre asks for the fee instead.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvTitle)?.text == "已申请商家入驻,需支付入驻费￥500元" }
        pickPay(R.id.wxPay)
        toastSays("微信支付暂未开放")
        backend.billing.paid(fee)
        // Once the fee is paid, the centre opens and shows the shop name after its label.
        assertEquals("店13800000006", centre().text(R.id.tvShopName).removePrefix("商家名称："))
    }

    /**
     * The apply call alone, without approval or fee; the caller must have requested a code first.
     */
    private fun merchantApply(phone: String) = Config.Http.dataApi.applyMerchant(api("name" to "赵六", "merchantName" to "店$phone",
        "locationMessage" to "杭州", "merchantAddress" to "1号", "idCard" to "11010519491231002X", "merchantPhone" to phone,
        "merchantImg" to "aGk=", "businessLicense" to "aGk=", "businessScope" to "茶", "code" to backend.accounts.lastCode(phone))).blockingFirst()

    @Test
    fun theCentreShowsTodaysOrdersPaidAmountAndIncome() {
        myPage("13800000007") { order("13800000107", product(merchant("13800000007", "七号店"), "白茶", "盒")) }
        val centre = centre()
        assertEquals("商家名称：七号店", centre.text(R.id.tvShopName))
        // One order paid at 10 plus a fee of 2 shows as counts of 1 and 1 and amounts of 12.0.
        assertEquals(listOf("1", "1", "12.0", "12.0"), listOf(R.id.tvCount1, R.id.tvCount2, R.id.tvCount3, R.id.balance).map { centre.text(it) })
    }

    @Test
    fun theMerchantProfileIsEditedAndShownBack() {
        myPage("13800000008") { merchant("13800000008") }
        val info = centre().tap(R.id.btnBusinessInfo).let { shown(main, BusinessApplyDetailFragment::class.java) }
        // The profile loads asynchronously; the shop name confirms it arrived.
        waitUntil { info.text(R.id.tvShopName) == "店13800000008" }
        info.type(R.id.tvBusinessScope, "茶叶、茶具")
        info.tap(R.id.btnLogin)
        toastSays("保存成功")
        // Back on the centre, the profile is opened again so the scope is read from the backend.
        val again = shown(main, BusinessCenterFragment::class.java).tap(R.id.btnBusinessInfo).let { shown(main, BusinessApplyDetailFragment::class.java) }
        waitUntil { again.text(R.id.tvBusinessScope) == "茶叶、茶具" }
    }

    @Test
    fun statisticsCountTheMonthsChosenAndReset() {
        myPage("13800000009") {
            val p = product(merchant("13800000009"), "红茶", "袋")
            order("13800000109", p)
            // Backdates the second order's record to January 2020, outside the default range.
            order("13800000119", p).addProperty("createTime", "2020-01-15 10:00:00")
        }
        val stats = centre().tap(R.id.btnStatistics).let { shown(main, StatisticsFragment::class.java) }
        // The default range counts only the order left at its creation time.
        waitUntil { stats.text(R.id.orderSum) == "1" }
        stats.tap(R.id.startTimeView)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val wheels = ArrayList<NumberPicker>()
        // Walks the dialog's view tree depth first, collecting every NumberPicker it reaches.
        fun collect(v: View) { if (v is NumberPicker) wheels.add(v) else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).forEach { collect(g.getChildAt(it)) } } }
        collect(ShadowDialog.getLatestDialog().window!!.decorView)
        // The first wheel found is taken as the year and the second as the month.
        wheels[0].value = 2020; wheels[1].value = 1
        tapText("确定")
        waitUntil { stats.text(R.id.startTimeView) == "2020-01" && stats.text(R.id.orderSum) == "2" }
        // From 2020-01 both orders count: two records, 2 × 12.0 = 24.0 paid.
        assertEquals(listOf("2", "24.0", "2"), listOf(R.id.recordSum, R.id.paySum, R.id.orderNum).map { stats.text(it) })
        // Resetting drops the chosen start, so the count goes back to 1.
        stats.tap(R.id.resetTimeView)
        waitUntil { stats.text(R.id.orderSum) == "1" }
    }

    @Test
    fun ordersAreShippedFromTheListAndARefundIsAgreedInTheDetail() {
        lateinit var paid: JsonObject
        lateinit var refund: JsonObject
        myPage("13800000010") {
            val p = product(merchant("13800000010"), "绿茶", "袋")
            paid = order("13800000110", p)
            // A second buyer asks for a refund, so this order starts in status "5".
            refund = order("13800000111", p, "5")
        }
        val manager = centre().tap(R.id.btnOrderManager).let { shown(main, BusinessOrderManagerFragment::class.java) }
        // The manager holds one list fragment per status; each is found by its orderStatus
        // argument.
        fun list(status: String) = manager.childFragmentManager.fragments.filterIsInstance<BusinessOrderListFragment>()
            .first { it.arguments?.getString("orderStatus") == status }
        waitUntil { list("1").rows().findViewHolderForAdapterPosition(0) != null }
        // btnConfirm on the paid order's row ships it, moving it to status "2" and off list "1".
        list("1").rows().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil { list("1").mAdapter!!.data.isEmpty() }
        assertEquals("2", paid["orderStatus"].asString)
        // Switches to the refund tab, whose list holds status "5".
        tapText("退款申请")
        waitUntil { list("5").rows().findViewHolderForAdapterPosition(0) != null }
        list("5").rows().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shown(main, BusinessOrderDetailFragment::class.java)
        // The refuse button shows only once the detail has loaded a refund-pending order.
        waitUntil { detail.requireView().findViewById<View>(R.id.btnRefuse).visibility == View.VISIBLE }
        detail.tap(R.id.btnAgree)
        waitUntil { list("5").isVisible && list("5").mAdapter!!.data.isEmpty() }
        assertEquals("6", refund["orderStatus"].asString)
        // Both orders credited 12.0 each; the agreed refund takes one back, leaving 12.0.
        assertEquals(12.0, user().shopBalance, 0.0)
    }

    @Test
    fun refundsAgreedOrRefusedMoveStateAndMoneyOnlyOnce() {
        lateinit var a: JsonObject
        lateinit var b: JsonObject
        myPage("13800000011") {
            val p = product(merchant("13800000011"), "乌龙", "袋")
            a = order("13800000112", p, "5")
            b = order("13800000113", p, "5")
        }
        // Two paid orders give 24.0 even while both refunds are pending.
        assertEquals(24.0, user().shopBalance, 0.0)
        fun modify(o: JsonObject, status: String) = Config.Http.dataApi.modifyRefund(api("orderId" to o["id"].asString, "status" to status)).blockingFirst()
        // Status "0" refuses: order a moves to "7" and keeps its money with the shop.
        assertEquals("已拒绝退款", modify(a, "0").msg)
        assertEquals("7", a["orderStatus"].asString)
        assertEquals("已同意退款", modify(b, "1").msg)
        // A second agree on the same order is turned away, because b is no longer pending.
        assertEquals("只有申请退款中的订单可以处理", modify(b, "1").msg)
        // b stays at "6" and the shop balance drops only once, to 12.0.
        assertEquals(listOf("6", 12.0), listOf(b["orderStatus"].asString, user().shopBalance))
        // Switches to b's buyer to read the refunded balance.
        Config.SP.put("user_Id", b["userId"].asString)
        assertEquals(12.0, user().vipBalance, 0.0)
        // As b's buyer, order a is answered as not existing.
        assertEquals("订单不存在", modify(a, "1").msg)
    }

    @Test
    fun theShopBalanceIsCashedOutWithinItAndListedInTheShopRecords() {
        myPage("13800000012") {
            // One paid order leaves a shop balance of 12.0 to cash out.
            order("13800000114", product(merchant("13800000012"), "普洱", "饼"))
            // The card code is requested first so lastCode can supply it when the card is added.
            Config.Http.dataApi.sendBankCardCode(api("bankMobile" to "13800000012")).blockingFirst()
            Config.Http.dataApi.addUserBankCard(com.selretro.zyc.result.bean.BankCard().apply {
                userId = Config.SP["user_Id", ""].toString(); cardNumber = "6217001234567890123"; openingBank = "中国建设银行"; cardHolder = "张三"
                bankMobile = "13800000012"; bankType = "储蓄卡"; code = backend.accounts.lastCode("13800000012") }).blockingFirst()
        }
        val cashOut = centre().tap(R.id.btnCashMoney).let { shown(main, CashOutFragment::class.java) }
        // changeCard opens the card list; tapping a card returns to the cash-out screen.
        val banks = cashOut.tap(R.id.changeCard).let { shown(main, BankManagerFragment::class.java) }
        waitUntil { banks.rows(R.id.mDataView).findViewHolderForAdapterPosition(0) != null }
        banks.rows(R.id.mDataView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { cashOut.isVisible }
        // 13 is above the 12.0 balance and is refused.
        cashOut.type(R.id.cashOutMoney, "13")
        cashOut.tap(R.id.btnSubmit)
        toastSays("余额不足")
        cashOut.type(R.id.cashOutMoney, "10")
        cashOut.tap(R.id.btnSubmit)
        toastSays("提现申请已提交")
        my()
        // 12.0 − 10 = 2.0 stays in the shop balance.
        assertEquals(2.0, user().shopBalance, 0.0)
        val log = centre().tap(R.id.btnCashLog).let { shown(main, ShopCashLogFragment::class.java) }
        waitUntil { log.rows().findViewHolderForAdapterPosition(0) != null }
        // The first row names the card's bank and type and the amount taken.
        assertEquals(listOf("中国建设银行储蓄卡", "提现10.0元"), listOf(R.id.tvTitle, R.id.tvPrice).map { log.rows().row(0, it).text.toString() })
    }

    @Test
    fun othersCannotEditAndEmptyFieldsAreRefusedWithTheAppsMessages() {
        myPage("13800000013") { product(merchant("13800000013"), "黄茶", "袋") }
        // A demand by the merchant, which another user then tries to change.
        Config.Http.dataApi.publishDemand(api("purchaseTypeId" to "1", "purchaseName" to "求购茶", "purchaseContactWay" to "13800000013",
            "purchaseContactValue" to "散装")).blockingFirst()
        val demand = backend.market.demands.last()["id"].asString
        val product = backend.market.products.last()["id"].asString
        // Without purchaseName the call is refused with the app's own message.
        assertEquals("请填写求购名称", Config.Http.dataApi.publishDemand(api("purchaseTypeId" to "1", "purchaseContactWay" to "1",
            "purchaseContactValue" to "x")).blockingFirst().msg)
        // From here on a different user sends the calls.
        loggedIn("13800000213")
        assertEquals("求购信息不存在", Config.Http.dataApi.updatePurchase(api("id" to demand, "purchaseTypeId" to "1", "purchaseName" to "改",
            "purchaseContactWay" to "1", "purchaseContactValue" to "x")).blockingFirst().msg)
        assertEquals("求购信息不存在", Config.Http.dataApi.deletePurchase(api("ids" to demand)).blockingFirst().msg)
        assertEquals("商品不存在或已下架", Config.Http.dataApi.updateProduct(api("id" to product, "typeId" to "4", "title" to "改",
            "price" to "1", "inventory" to "1")).blockingFirst().msg)
        // This user never applied, so adding a product is refused.
        assertEquals("请先入驻成为商家", Config.Http.dataApi.addProduct(api("typeId" to "4", "title" to "x", "price" to "1",
            "inventory" to "1", "mainImg" to "aGk=")).blockingFirst().msg)
        // None of the refused calls changed the merchant's demand or product.
        assertEquals(listOf("求购茶", "黄茶"), listOf(backend.market.demands.last()["purchaseName"].asString, backend.market.products.last()["title"].asString))
    }
}
