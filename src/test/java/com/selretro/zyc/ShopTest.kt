/*
 * Runs shopping flows end to end. Products, merchants and demands are added straight into the test
 * backend's market as JSON, then the app is opened at the home screen and driven by taps. Orders
 * and their states are checked in backend.shop.orders. Small helpers build API parameter maps over
 * Config.Http.buildParams, place an order directly through dataApi, and find a view inside a
 * recycler row by walking up from a text view. Order states are stored as strings and read as
 * codes: 1 once paid, 2 once shipped, 5 after a refund and 8 after a cancel.
 */
package com.selretro.zyc

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import com.google.gson.JsonParser
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.bean.Order
import com.selretro.zyc.ui.MainActivity
import com.selretro.zyc.ui.MainFragment
import com.selretro.zyc.ui.my.collect.MyCollectFragment
import com.selretro.zyc.ui.order.ConfirmOrderFragment
import com.selretro.zyc.ui.order.OrderDetailFragment
import com.selretro.zyc.ui.shop.CartFragment
import com.selretro.zyc.ui.shop.ShopDetailFragment
import com.selretro.zyc.ui.shop.product.ProductDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 8, 9, 17-25, 27, 48: browsing, product, collection, cart, check-out, orders. */
@RunWith(RobolectricTestRunner::class)
class ShopTest : MyPageTest() {

    /** The id of a product [name] as its merchant published it, with one spec. */
    private fun product(name: String, price: Double, fee: Double) = backend.market.productId().also { id -> backend.market.products.add(JsonParser.parseString(
        """{"id":"$id","typeId":"4","title":"商品$name","price":$price,"expressFee":$fee,"merchantId":"shop-$name","merchantName":"店$name",
           "standards":[{"id":"$id-s","productId":"$id","standardValue1":"默认","standardPrice":"$price","standardInventory":"9","expressFee":$fee}]}"""
    ).asJsonObject) }

    /**
     * Logs in, builds MainActivity through setup so it reaches the resumed state, and waits for
     * MainFragment. main is replaced, so later helpers act on this activity.
     */
    private fun home(phone: String): MainActivity {
        loggedIn(phone)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shown(main, MainFragment::class.java)
        return main
    }

    /**
     * Starts from buildParams, so its entries are kept, then puts each given pair on top; a key
     * already present is overwritten.
     */
    private fun api(params: Map<String, Any?>) = Config.Http.buildParams().apply { params.forEach { (k, v) -> put(k, v) } }

    /**
     * first throws NoSuchElementException when no stored order has that id.
     */
    private fun order(id: String) = backend.shop.orders.first { it["id"].asString == id }

    /** The id of an unpaid order of two of [product] to the user's default address. */
    private fun placed(product: String): String {
        // A default address is saved first, so getUserDefaultAddress has one to return.
        Config.Http.dataApi.changeUserAddress(api(mapOf("contactName" to "韩梅梅", "contactPhone" to "13200000004",
            "contactSite" to "北京市", "contactAddress" to "一号", "isDefault" to 1))).blockingFirst()
        val address = Config.Http.dataApi.getUserDefaultAddress(Config.Http.buildParams()).blockingFirst().data!!
        // Two units of the product's single spec, whose id is the product id plus -s, the same way
        // product() names it.
        val item = Order.Detail().apply { productId = product; standardId = "$product-s"; num = 2 }
        // createOrder answers with the new order's id as its data.
        return Config.Http.dataApi.createOrder(api(mapOf("addressId" to address.id, "itemList" to arrayListOf(item)))).blockingFirst().data!!
    }

    @Test
    fun aReviewedSupplyFromHomeShowsItsReviewIsCollectedAndShowsInMyCollection() {
        val product = product("t8a", 12.5, 3.0)
        home("13200000001")
        // The order is marked paid through billing, not through the app's pay screen.
        val id = placed(product).also { backend.billing.paid(it) }
        order(id).addProperty("orderStatus", "2") // shipped by its merchant
        // Receipt can only be confirmed once the order is shipped, which is why status 2 is set
        // first.
        Config.Http.dataApi.confirmReceipt(api(mapOf("orderId" to id))).blockingFirst()
        Config.Http.dataApi.orderEvaluate(api(mapOf("orderId" to id, "commentImg" to "", "commentContent" to "好茶"))).blockingFirst()
        tapText("商品t8a")
        val detail = shown(main, ProductDetailFragment::class.java)
        // The price shows as ￥ followed by the Double as printed, so 12.5 reads ￥12.5.
        waitUntil { detail.text(R.id.tvDiscount) == "￥12.5" }
        tapText("商品评价")
        waitUntil { detail.rows().findViewHolderForAdapterPosition(0) != null }
        // contentV's text is a CharSequence, so toString is needed for the comparison to match a
        // String.
        assertEquals("好茶", detail.rows().row(0, R.id.contentV).text.toString())
        detail.tap(R.id.btnCollect)
        waitUntil { detail.text(R.id.tvCollect) == "已收藏" }
        detail.pop()
        tapText("我的")
        // The my page's collection count becomes 1 once the collect has been saved.
        waitUntil { my().text(R.id.tvCollect) == "1" }
        val collect = my().tap(R.id.btnCollect).let { shown(main, MyCollectFragment::class.java) }
        waitUntil { collect.rows().adapter!!.itemCount == 1 }
    }

    @Test
    fun aDemandRowLikesAndTakesACommentButNotAnEmptyOne() {
        // A demand with no likes and no comments, which the home list's 最新求购 tab shows.
        backend.market.demands.add(JsonParser.parseString("""{"id":"t8d","purchaseName":"求购t8d","likeNum":0,"commentsNum":0}""").asJsonObject)
        home("13200000002")
        tapText("最新求购")
        waitUntil { main.window.decorView.findViewsWithText("求购t8d").isNotEmpty() }
        quiet() // the list loads twice when first shown: a later answer would put back the count from before the like
        findIn(R.id.btnZan).performClick()
        // The like count goes from 0 to 1.
        waitUntil { findIn(R.id.btnZanNum).text == "1" }
        findIn(R.id.btnShare).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val panel = ShadowDialog.getLatestDialog()
        // Sending while the text is still empty must leave the backend's comment count at 0.
        // settle lets any request finish before the check.
        panel.findViewById<TextView>(R.id.btnUpload).performClick()
        settle()
        assertEquals(0, backend.market.demands.last()["commentsNum"].asInt)
        panel.findViewById<TextView>(R.id.evContent).text = "还要吗"
        panel.findViewById<TextView>(R.id.btnUpload).performClick()
        toastSays("评论成功")
        // The dialog's comment list gains the one new comment.
        waitUntil { panel.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.dataView).adapter!!.itemCount == 1 }
    }

    /** The view of [id] in the home demand list's row showing "求购t8d". */
    private fun findIn(id: Int): TextView {
        // Walks up from the first view showing the title until an ancestor contains id. If none
        // does, the walk passes the root, where the parent is no View, and the cast throws.
        val title = main.window.decorView.findViewsWithText("求购t8d")
        var v = title.first() as android.view.View
        while (v.findViewById<TextView>(id) == null) v = v.parent as android.view.View
        return v.findViewById(id)
    }

    /**
     * Wraps the platform's list-filling findViewsWithText so that it returns the matching views.
     */
    private fun android.view.View.findViewsWithText(text: String) =
        ArrayList<android.view.View>().also { findViewsWithText(it, text, android.view.View.FIND_VIEWS_WITH_TEXT) }

    @Test
    fun twoProductsInTheCartCheckOutUnpaidToTheOrderWhichIsCancelled() {
        product("t8b", 10.0, 5.0)
        val second = product("t8c", 20.0, 0.0)
        home("13200000003")
        Config.Http.dataApi.changeUserAddress(api(mapOf("contactName" to "李雷", "contactPhone" to "13200000003",
            "contactSite" to "浙江省杭州市西湖区", "contactAddress" to "文三路1号", "contactSex" to "1", "isDefault" to 1))).blockingFirst()
        tapText("商品t8b")
        val detail = shown(main, ProductDetailFragment::class.java)
        waitUntil { detail.text(R.id.tvDiscount) == "￥10.0" }
        detail.tap(R.id.btnAddCart)
        // + raises the dialog's quantity from 1 to 2, so the cart holds two of t8b.
        tapText("+")
        tapText("加入购物车")
        toastSays("添加成功")
        // The second product enters the cart through the API with quantity 1.
        Config.Http.dataApi.addUserCart(api(mapOf("productId" to second, "num" to 1, "productStandardId" to "$second-s", "merchantId" to "shop-t8c"))).blockingFirst()
        val cart = detail.tap(R.id.btnCart).let { shown(main, CartFragment::class.java) }
        waitUntil { cart.rows().adapter!!.itemCount == 2 }
        cart.tap(R.id.btnNormal)
        // Goods total: 2 × 10.0 + 1 × 20.0 = 40.0, with no shipping included.
        assertEquals("￥40.0", cart.text(R.id.orderPrice))
        val confirm = cart.tap(R.id.btnSubmit).let { shown(main, ConfirmOrderFragment::class.java) }
        // Shipping is 5.0 from t8b's fee plus 0.0 from t8c's, not multiplied by t8b's quantity of
        // two.
        assertEquals("￥5.0", confirm.text(R.id.tvShippingFee))
        waitUntil { confirm.text(R.id.tvName) == "李雷" }
        confirm.tap(R.id.btnPay)
        // Choosing WeChat pay without completing payment leaves the order unpaid.
        pickPay(R.id.wxPay)
        val detailOfOrder = shown(main, OrderDetailFragment::class.java)
        waitUntil { detailOfOrder.text(R.id.orderStatus) == "待支付" }
        val id = backend.shop.orders.last()["id"].asString
        // The stored total is the 40.0 of goods plus 5.0 shipping, which makes 45.0.
        assertEquals(45.0, order(id)["totalPrice"].asDouble, 0.0)
        detailOfOrder.tap(R.id.btnCancel0)
        // Cancelling an unpaid order moves it to status 8.
        waitUntil { order(id)["orderStatus"].asString == "8" }
    }

    @Test
    fun anEmptiedQuantityStepsToOneWithEitherButton() {
        product("t8f", 6.0, 0.0)
        home("13200000005")
        tapText("商品t8f")
        shown(main, ProductDetailFragment::class.java).also { d -> waitUntil { d.text(R.id.tvDiscount) == "￥6.0" } }.tap(R.id.btnAddCart)
        val count = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvCount)
        // After the count is emptied, either button sets it to 1 rather than stepping from an
        // empty value.
        count.text = ""
        tapText("-")
        assertEquals("1", count.text.toString())
        count.text = ""
        tapText("+")
        assertEquals("1", count.text.toString())
    }

    @Test
    fun theDialerOpensForAShopAlthoughTheCallPermissionIsDenied() {
        backend.market.merchants.add(JsonParser.parseString("""{"id":"shop-t8g","merchantName":"店t8g","typeId":"4","merchantPhone":"057100000002","businessScope":"茶"}""").asJsonObject)
        home("13200000006")
        // The call permission is denied at the platform, so the app has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE)
        tapText("商家")
        quiet() // the recommended shops answer first; a later tap's answer is then the last to land
        tapText("食品生鲜")
        tapText("店t8g")
        val shop = shown(main, ShopDetailFragment::class.java)
        // The description becomes visible once the shop detail has loaded.
        waitUntil { shop.requireView().findViewById<android.view.View>(R.id.tvDescription).visibility == android.view.View.VISIBLE }
        shop.tap(R.id.btnCall)
        val asked = shadowOf(main).lastRequestedPermission
        // The request is answered as denied by hand. ACTION_DIAL needs no permission, so the
        // dialer must still open.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)) // the user denies
        waitUntil { shadowOf(main).nextStartedActivity?.action == Intent.ACTION_DIAL }
    }

    @Test
    fun orderStatesMoveOnlyByTheRulesAndPaymentOnlyByTheProvider() {
        val product = product("t8e", 8.0, 2.0)
        home("13200000004")
        val id = placed(product)
        val post = api(mapOf("orderId" to id))
        // A refund is refused while the order is unpaid.
        assertEquals("只有待发货的订单可以申请退款", Config.Http.dataApi.refund(post).blockingFirst().msg)
        assertEquals("未支付", Config.Http.dataApi.doLooperQueryOrderStatus(id).blockingFirst().msg)
        // Only billing's paid call moves the order to status 1.
        backend.billing.paid(id)
        assertEquals("1", order(id)["orderStatus"].asString)
        assertEquals("只能取消待支付的订单", Config.Http.dataApi.cancelOrder(post).blockingFirst().msg)
        assertEquals("只有已发货的订单可以确认收货", Config.Http.dataApi.confirmReceipt(post).blockingFirst().msg)
        // Code 0 means success, and refunding a paid order moves it to status 5.
        assertEquals(0, Config.Http.dataApi.refund(post).blockingFirst().code)
        assertEquals("5", order(id)["orderStatus"].asString)
    }
}
