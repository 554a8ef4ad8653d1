/*
 * Exercises the live-room features from end to end. The app's own user drives real activities and
 * dialog panels by tapping, while a second account, the inner Phone class, acts from outside
 * through the data API and through the backend's IM endpoints over plain HTTP. Each test prepares
 * accounts and rooms directly through Config.Http.dataApi and the backend object. It then waits
 * with waitUntil on toasts, dialog text, log lines, view text or backend state, since requests and
 * IM traffic finish on other threads. Helpers locate views by their shown text, find dialog panels
 * by fragment tag and destroy finished activities. Songs serves the song files a test creates to
 * the music picker.
 */
package com.selretro.zyc

import android.view.View
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selretro.zyc.config.Config
import com.selretro.zyc.ui.MainActivity
import com.selretro.zyc.ui.MainFragment
import com.selretro.zyc.ui.live.CreateLiveRoomActivity
import com.selretro.zyc.ui.live.PullLiveChatActivity
import com.selretro.zyc.ui.live.PushLiveChatActivity
import com.selretro.zyc.ui.live.base.LiveRoom
import com.selretro.zyc.ui.live.im.LiveMessageAdapter
import com.selretro.zyc.ui.my.LiveRoomManagerFragment
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** Jobs 13, 26, 41, 52-61: live rooms, their chat, likes, gifts, gold, follows, pushing, muting, shop. */
@RunWith(RobolectricTestRunner::class)
class LiveTest : MyPageTest() {

    /**
     * Builds the request map from pairs in order; if a key repeats, the last value wins.
     */
    private fun params(vararg p: Pair<String, Any>) = ArrayMap<String, Any>().apply { p.forEach { put(it.first, it.second) } }

    /** Another user on another phone: an account, and a client of the IM stand-in spoken to over HTTP. */
    inner class Phone(private val phone: String) {
        /**
         * The backend user id from logging in. The IM user name is "zyc" plus this id, which is
         * also the key the muting test reads in the backend's silenced map.
         */
        val id: String
        /**
         * Set once during init and added to every im call.
         */
        private val token: String
        /**
         * Assigned by live() or directly by a test. Calling say before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var room: LiveRoom

        /**
         * Registers and logs in through the app's API first, then registers and logs in on the IM
         * side. This order is needed because the IM user name is built from the id.
         */
        init {
            registerUser(phone, "secret123")
            id = Config.Http.dataApi.login(params("account" to phone, "passWord" to "secret123")).blockingFirst().data!!.id
            post("im/register", """{"userName":"zyc$id","password":"pw","nickname":"$phone"}""")
            token = post("im/login", """{"userName":"zyc$id","password":"pw"}""")["token"].asString
        }

        /**
         * Inserts the token as the first field of a JSON object. drop(1) removes json's opening
         * brace, so json must start with "{". For example, {"wait":1} becomes
         * {"token":T,"wait":1}, with T being the token string.
         */
        fun im(path: String, json: String) = post(path, """{"token":"$token",""" + json.drop(1))

        /** Says [content] in the room as the app's IMData does, stamped [version]. */
        fun say(type: String, content: String, version: Long = System.currentTimeMillis()) = im("im/send",
            """{"roomId":${room.roomId},"values":{"keyType":"$type","keyContent":"$content","keyNickName":"$phone","keyVersion":"$version","userId":"$id"}}""")

        /** Waits for a message of [type] in the room (the app running meanwhile) and gives its values. */
        fun hears(type: String): JsonObject {
            // The polling runs on its own daemon thread because each poll blocks for up to its
            // wait while the main looper must keep running inside waitUntil. The AtomicReference
            // hands the result across threads, and compareAndSet keeps only the first match.
            val heard = java.util.concurrent.atomic.AtomicReference<JsonObject>()
            Thread {
                // Keeps polling until a match is found. Events that have no values, or that carry
                // another keyType, are skipped.
                while (heard.get() == null) for (e in im("im/poll", """{"wait":1}""")["events"].asJsonArray)
                    e.asJsonObject["values"]?.asJsonObject?.takeIf { it["keyType"]?.asString == type }?.let { heard.compareAndSet(null, it) }
            }.apply { isDaemon = true }.start()
            // A 25-second limit leaves room for several polls. If it runs out, waitUntil throws;
            // the daemon thread keeps polling but does not keep the JVM alive.
            waitUntil(25_000) { heard.get() != null }
            return heard.get()
        }

        /** Applies for a room named [name], which the operator approves (test code), and starts pushing it. */
        fun live(name: String): Phone {
            // Category 4 is sent with its name. approve plays the operator's part on the backend.
            // The live version returned by updateLiveVersion is stored on the room, and the
            // message-version test compares against that value.
            Config.Http.dataApi.applyLiveRoom(params("userId" to id, "roomName" to name, "typeId" to "4", "typeName" to "食品生鲜")).blockingFirst()
            backend.live.approve(id)
            room = Config.Http.dataApi.getLivePush(params("userId" to id)).blockingFirst().data!!
            room.version = Config.Http.dataApi.updateLiveVersion(params("userId" to id, "roomId" to room.roomId)).blockingFirst().data!!
            return this
        }
    }

    /**
     * Uses a fresh client per call with a 30-second read timeout, longer than a one-second poll
     * wait. The base URL is the app's api_base_url resource, so these calls reach the same server
     * the app talks to. A body that is not a JSON object makes the parse throw.
     */
    private fun post(path: String, body: String) = OkHttpClient.Builder().readTimeout(java.time.Duration.ofSeconds(30)).build().newCall(Request.Builder()
        .url(RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + path)
        .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute()
        .use { JsonParser.parseString(it.body()!!.string()).asJsonObject }

    /** The app's user on the home page's live zone. */
    private fun liveZone(phone: String, before: () -> Unit = {}): String {
        // The user is logged in and before() runs before MainActivity is built, so anything
        // prepared there is already present when the home page first loads.
        val id = loggedIn(phone)
        before()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shown(main, MainFragment::class.java)
        tapText("直播专区")
        return id
    }

    /** Taps the room named [name] in the live zone and waits for the room to show with its viewers. */
    private fun watch(name: String): PullLiveChatActivity {
        // Waiting for 1人 in tvCount means the room has opened and counts this one viewer.
        tapText(name)
        return next(main, PullLiveChatActivity::class.java).also { room ->
            device.Device.showSurfaces(room.window.decorView)
            // showSurfaces is applied to the room's decor view before this wait.
            waitUntil { room.text(R.id.tvCount) == "1人" }
        }
    }

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun android.app.Activity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * Checks the message adapter's data rather than visible rows, so a message counts even if it
     * has scrolled out of view.
     */
    private fun android.app.Activity.said(text: String) =
        (findViewById<RecyclerView>(R.id.contentView).adapter as LiveMessageAdapter).data.any { it.content == text }

    @Test
    fun aRoomApplicationIsPendingUntilTheOperatorApprovesIt() {
        // The user id is read from the saved session and used later to approve the room.
        val id = myPage("13400000001").let { Config.SP["user_Id", ""] as String }
        tapText("直播间管理")
        // With no room yet, opening the room manager shows this toast and then moves on to the
        // create screen.
        toastSays("您还没有直播间,请先申请")
        val create = next(main, CreateLiveRoomActivity::class.java)
        create.tap(R.id.btnSubmit)
        // Submitting an empty form is refused with the category toast.
        toastSays("请选择房间类目")
        create.findViewById<TextView>(R.id.tvName).text = "茶园直播"
        create.tap(R.id.tvLabel)
        // tvLabel opens a dialog listing categories, and the category is chosen by its text.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        tapText("食品生鲜")
        create.tap(R.id.btnSubmit)
        waitUntil { create.isFinishing }
        tapText("直播间管理")
        // While the application is pending, the manager entry shows a dialog instead of the
        // manager page.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.description)?.text == "直播间正在审核中,请耐心等待" }
        ShadowDialog.getLatestDialog().dismiss()
        backend.live.approve(id)
        tapText("直播间管理")
        val manager = shown(main, LiveRoomManagerFragment::class.java)
        // After approval the manager page loads and shows the room's name.
        waitUntil { manager.text(R.id.tvName) == "茶园直播" }
    }

    @Test
    fun aRoomFromTheLiveZoneIsWatchedWithChatLikesAndAFollowThenItsAnchorLeaves() {
        val anchor = Phone("13400000002").live("直播t52")
        liveZone("13400000003")
        val room = watch("直播t52")
        // The player's "Connected !" log line is awaited before the anchor expects the viewer's
        // join message.
        waitUntil { ShadowLog.getLogsForTag("PullLiveChatActivity").any { it.msg == "Connected !" } }
        assertEquals("进入房间", anchor.hears("join")["keyContent"].asString)
        anchor.say("msg", "欢迎光临")
        waitUntil { room.said("欢迎光临") }
        room.tap(R.id.btnMessage)
        // The chat box is a dialog opened by btnMessage; the text is typed and sent from inside
        // it.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.evContent).text = "你好"
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSend).performClick()
        assertEquals("你好", anchor.hears("msg")["keyContent"].asString)
        room.tap(R.id.btnZan)
        anchor.hears("like")
        // The anchor receives the like, and the room's like count becomes 1.
        waitUntil { room.zanNumber == 1 }
        room.tap(R.id.btnFocus)
        waitUntil { room.text(R.id.btnFocus) == "已关注" }
        // The follow is also checked on the backend. single() requires the follow list to hold
        // exactly one room.
        assertEquals("直播t52", Config.Http.dataApi.getConcernList(Config.Http.buildParams()).blockingFirst().data.single().roomName)
        anchor.say("typeClose", "已下播")
        // The anchor's close message makes the room ask the viewer whether to leave.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.description)?.text == "主播已离开房间,是否退出观看" }
        tapText("退出")
        gone(room)
        // Leaving the room sends a leave message that the anchor receives.
        assertEquals("离开房间", anchor.hears("typeLeave")["keyContent"].asString)
    }

    @Test
    fun theLiveZoneReloadsWhenVisitedAgainAndRefusesYourOwnRoomAndARoomNoLongerPushing() {
        // Inside before(), the user applies for their own room, has it approved and stamps a live
        // version, so the live zone lists that room.
        liveZone("13400000005") {
            Config.Http.dataApi.applyLiveRoom(Config.Http.buildParams().apply { put("roomName", "直播t13a"); put("typeId", "4") }).blockingFirst()
            backend.live.approve(Config.SP["user_Id", ""] as String)
            val mine = Config.Http.dataApi.getLivePush(Config.Http.buildParams()).blockingFirst().data!!
            Config.Http.dataApi.updateLiveVersion(Config.Http.buildParams().apply { put("roomId", mine.roomId) }).blockingFirst()
        }
        // This room goes live after the live zone has loaded. Switching to another tab and back
        // reloads the list, which makes the room appear.
        val gone = Phone("13400000004").live("直播t13b")
        tapText("最新供应")
        tapText("直播专区")
        tapText("直播t13a")
        toastSays("无法观看自己的直播间")
        // The room is shut after the list was loaded, so its entry is still shown but opening it
        // is refused.
        Config.Http.dataApi.shutLive(params("userId" to gone.id, "roomId" to gone.room.roomId)).blockingFirst()
        tapText("直播t13b")
        toastSays("未发现直播资源")
    }

    @Test
    fun messagesOlderThanTheRoomsLiveVersionAreNotShown() {
        val anchor = Phone("13400000006").live("直播t53")
        liveZone("13400000007")
        val room = watch("直播t53")
        // The versions are one below and one above the room's live version, and only the later
        // message must show. Checking after the later one has appeared gives the earlier one time
        // to arrive as well.
        anchor.say("msg", "上一场", anchor.room.version - 1)
        anchor.say("msg", "这一场", anchor.room.version + 1)
        waitUntil { room.said("这一场") }
        assertTrue(!room.said("上一场"))
    }

    /** Taps the view showing exactly [text] under this view, as a finger would. */
    private fun View.tapText(text: String) {
        val found = ArrayList<View>()
        // Repeats the search on each poll and clears the list first, because findViewsWithText
        // adds to it. That search matches case-insensitive substrings, so the exact comparison
        // keeps "5" from also matching labels such as "55".
        waitUntil { found.also { it.clear(); findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.any { (it as TextView).text.toString() == text } }
        var v = found.first { (it as TextView).text.toString() == text }
        // Walks up through parent views to the first clickable one, since the listener may be set
        // on a container; a parent that is not a View throws ClassCastException.
        while (!v.isClickable) v = v.parent as View
        v.performClick()
    }

    /**
     * Waits until the DialogFragment with this tag is showing, then returns its window's root
     * view, so searches stay inside that panel.
     */
    private fun panel(activity: androidx.fragment.app.FragmentActivity, tag: String): View {
        waitUntil { (activity.supportFragmentManager.findFragmentByTag(tag) as? androidx.fragment.app.DialogFragment)?.dialog?.isShowing == true }
        return (activity.supportFragmentManager.findFragmentByTag(tag) as androidx.fragment.app.DialogFragment).dialog!!.window!!.decorView
    }

    /** The activity finished: Android destroys it. */
    private fun gone(activity: android.app.Activity) {
        // Once the activity is finishing, onDestroy is called through the instrumentation so its
        // teardown runs before the test checks effects such as the leave message.
        waitUntil { activity.isFinishing }
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity)
    }

    /**
     * Matches only the description text of the latest dialog, and only while that dialog is
     * showing.
     */
    private fun dialogSays(text: String) = waitUntil {
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.description)?.text == text
    }

    @Test
    fun buyingGoldInARoomEndsUnpaidAndItsOrderIsCancelled() {
        Phone("13400000008").live("直播t41")
        val id = liveZone("13400000009")
        val room = watch("直播t41")
        room.tap(R.id.btnRecharge)
        // Waits for the gold panel's 60 option to load before tapping it.
        waitUntil { ArrayList<View>().also { panel(room, "mLiveGoldPanel").findViewsWithText(it, "60", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
        panel(room, "mLiveGoldPanel").tapText("60")
        pickPay(R.id.aliPay)
        // The payment fails with a toast that starts with 支付失败.
        waitUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.startsWith("支付失败") == true }
        settle()
        backend.billing.paid(room.orderId)
        // Marking the order paid later still leaves the user with 0 gold, which shows the order
        // had been cancelled once payment failed.
        assertEquals(0L, backend.live.gold(id))
    }

    @Test
    fun aGiftIsPaidInGoldWithItsComboAndTooLittleGoldAsksToBuy() {
        val anchor = Phone("13400000010").live("直播t55")
        // Before the room opens, a recharge order for 60 gold is created and marked paid on the
        // backend, so the room starts at 60.
        liveZone("13400000011") {
            backend.billing.paid(Config.Http.dataApi.addUserRechargeOrder(Config.Http.buildParams().apply {
                put("rechargeAmount", 6.0); put("currencyNum", 60); put("payMode", "1") }).blockingFirst().data!!)
        }
        val room = watch("直播t55")
        waitUntil { room.text(R.id.tvGoldCount) == "60" }
        room.tap(R.id.btnGift)
        // Waiting for the 100 option ensures the whole gift list has loaded.
        waitUntil { ArrayList<View>().also { panel(room, "giftDialog").findViewsWithText(it, "100", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
        panel(room, "giftDialog").tapText("5")
        // The gift message's keyContent is itself a JSON string; its giftPrice is "5".
        assertEquals("5", anchor.hears("typeGift")["keyContent"].asString.let { JsonParser.parseString(it).asJsonObject["giftPrice"].asString })
        waitUntil { room.text(R.id.tvGoldCount) == "55" }
        assertEquals("送主播爱心", room.text(R.id.gift_name))
        val combo = room.findViewById<View>(R.id.mGiftView)
        // Two seconds of main-looper time pass, then the same gift is sent again. After another
        // 1.5 seconds the combo view must still be visible.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        panel(room, "giftDialog").tapText("5")
        waitUntil { room.text(R.id.tvGoldCount) == "50" }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500))
        assertEquals(View.VISIBLE, combo.visibility)
        // Worked totals: the user has 60 − 5 − 5 = 50 left and the anchor has received 10.
        assertEquals(listOf(50L, 10L), listOf(backend.live.gold(Config.SP["user_Id", ""] as String), backend.live.gold(anchor.id)))
        panel(room, "giftDialog").tapText("100")
        // 100 exceeds the 50 left, so the app offers to buy gold.
        dialogSays("余额不足，是否立即购买")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        // Confirming that offer opens the gold panel, where the purchase again ends unpaid.
        panel(room, "mLiveGoldPanel").tapText("60")
        pickPay(R.id.aliPay)
        waitUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.startsWith("支付") == true } // the pay helper's error: unpaid
        // the gift panel still shows over the room; Back closes it and 礼物 opens it again
        (room.supportFragmentManager.findFragmentByTag("giftDialog") as androidx.fragment.app.DialogFragment).dialog!!.onBackPressed()
        settle()
        room.tap(R.id.btnGift)
        panel(room, "giftDialog").tapText("5")
        // 50 − 5 = 45 shows that the failed purchase added no gold.
        waitUntil { room.text(R.id.tvGoldCount) == "45" }
    }

    /** The app's user pushes their approved room [name] from the live-room manager. */
    private fun pushing(phone: String, name: String): PushLiveChatActivity {
        // The block prepares an approved room before the user's page opens.
        myPage(phone) {
            Config.Http.dataApi.applyLiveRoom(Config.Http.buildParams().apply { put("roomName", name); put("typeId", "4") }).blockingFirst()
            backend.live.approve(Config.SP["user_Id", ""] as String)
        }
        tapText("直播间管理")
        val manager = shown(main, LiveRoomManagerFragment::class.java)
        // The room must have loaded in the manager before play is tapped.
        waitUntil { manager.room != null }
        manager.tap(R.id.btnPlay)
        // The push screen logs 推流中 when streaming starts.
        return next(main, PushLiveChatActivity::class.java).also { reported("推流中", 1) }
    }

    /**
     * Counts every log line with this tag so far, so times is cumulative across the whole test.
     */
    private fun reported(state: String, times: Int) =
        waitUntil { ShadowLog.getLogsForTag("PushLiveChatActivity").count { it.msg == state } == times }

    @Test
    fun theAnchorPushesPausesAndEndsTheLiveWithTheCloseMessage() {
        val viewer = Phone("13400000012")
        val push = pushing("13400000013", "直播t59")
        // The room being pushed is first in the public live list.
        assertEquals("直播t59", Config.Http.dataApi.getLiveList(params("index" to 1, "size" to 10)).blockingFirst().data.first().roomName)
        viewer.room = push.room
        // The viewer joins only through the IM endpoint, not through the app.
        viewer.im("im/enter", """{"roomId":${push.room.roomId}}""")
        push.tap(R.id.btnPause)
        // Pausing logs 直播中断 once; playing again produces the second 推流中.
        reported("直播中断", 1)
        push.tap(R.id.btnPlay)
        reported("推流中", 2)
        viewer.say("like", "任性的赞一个")
        // A like from the viewer raises the anchor's like count to 1.
        waitUntil { push.text(R.id.tvZanValue) == "1" }
        push.onBackPressed()
        // Back asks the anchor to confirm ending the live. 结束 finishes the screen, and the viewer
        // then receives the close message.
        dialogSays("是否结束本次直播")
        tapText("结束")
        gone(push)
        assertEquals("已下播", viewer.hears("typeClose")["keyContent"].asString)
        // Waits until the backend's market data no longer lists this room.
        waitUntil { backend.market.rooms.isEmpty() || backend.market.rooms.none { it["roomId"].asLong == push.room.roomId } }
    }

    @Test
    fun theAnchorMutesAViewerForTheChosenTimeAndTheirMessagesAreRefused() {
        val viewer = Phone("13400000014")
        val push = pushing("13400000015", "直播t60")
        viewer.room = push.room
        viewer.im("im/enter", """{"roomId":${push.room.roomId}}""")
        viewer.say("msg", "刷屏")
        waitUntil { push.said("刷屏") }
        val list = push.findViewById<RecyclerView>(R.id.contentView)
        // The message can be in the adapter's data before its row has been laid out, so the test
        // waits for the first view holder.
        waitUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The duration is picked first, then confirmed with 禁言.
        tapText("30分钟")
        tapText("禁言")
        toastSays("设置成功")
        val until = backend.im.rooms[push.room.roomId]!!.silenced["zyc${viewer.id}"]!!
        // silenced holds the mute's end time in milliseconds. It must be about 30 × 60,000 =
        // 1,800,000 ms from now, within 10,000 ms.
        assertEquals(30 * 60_000.0, (until - System.currentTimeMillis()).toDouble(), 10_000.0)
        // While muted, the viewer's next message is refused on the IM side with code 847002.
        assertEquals(847002, viewer.say("msg", "还要说")["code"].asInt)
    }

    @Test
    fun aFollowedRoomOpensFromMyCollection() {
        val anchor = Phone("13400000016").live("直播t61")
        // The follow is made through the API before the page opens.
        myPage("13400000017") { Config.Http.dataApi.focusLiveRoom(Config.Http.buildParams().apply { put("roomId", anchor.room.roomId) }).blockingFirst() }
        val collect = my().tap(R.id.btnCollect).let { shown(main, com.selretro.zyc.ui.my.collect.MyCollectFragment::class.java) }
        // The collection's second tab lists followed rooms, and opening one there makes the anchor
        // hear a join.
        collect.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.mTabLayout).getTabAt(1)!!.select()
        tapText("直播t61")
        next(main, PullLiveChatActivity::class.java)
        anchor.hears("join")
    }

    @Test
    fun theRoomShopOrdersThroughConfirmOrderIntoThePayFlow() {
        val anchor = Phone("13400000018").live("直播t26")
        // A merchant tied to the anchor's user id is added straight into the backend's market
        // data, together with a product that has one standard priced 9.0 with an express fee of
        // 1.0.
        backend.market.merchants.add(JsonParser.parseString("""{"id":"shop-t26","userId":"${anchor.id}","merchantName":"店t26"}""").asJsonObject)
        val id = backend.market.productId()
        backend.market.products.add(JsonParser.parseString("""{"id":"$id","typeId":"4","title":"商品t26","price":9.0,"merchantId":"shop-t26",
            "merchantName":"店t26","standards":[{"id":"$id-s","productId":"$id","standardValue1":"默认","standardPrice":"9.0","standardInventory":"5","expressFee":1.0}]}""").asJsonObject)
        // A default address is saved first so the order confirmation fills it in.
        liveZone("13400000019") {
            Config.Http.dataApi.changeUserAddress(Config.Http.buildParams().apply { put("contactName", "王五"); put("contactPhone", "13400000019")
                put("contactSite", "北京市"); put("contactAddress", "一号"); put("isDefault", 1) }).blockingFirst()
        }
        val room = watch("直播t26")
        room.tap(R.id.btnShop)
        // Opening the shop sends a shop message that the anchor receives.
        assertEquals("进入店铺", anchor.hears("shop")["keyContent"].asString)
        waitUntil { ArrayList<View>().also { panel(room, "PushSettingPanel").findViewsWithText(it, "商品t26", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
        panel(room, "PushSettingPanel").tapText("商品t26")
        // Tapping the product opens a dialog whose btnPay leads to order confirmation.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnPay).performClick()
        val confirm = next(room, com.selretro.zyc.ui.order.ConfirmOrderActivity::class.java)
        val order = shown(confirm, com.selretro.zyc.ui.order.ConfirmOrderFragment::class.java)
        waitUntil { order.text(R.id.tvName) == "王五" }
        // The shipping fee shown is the standard's expressFee of 1.0.
        assertEquals("￥1.0", order.text(R.id.tvShippingFee))
        order.tap(R.id.btnPay)
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.aliPay).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnUpload).performClick()
        val detail = shown(confirm, com.selretro.zyc.ui.order.OrderDetailFragment::class.java)
        // After choosing Alipay and confirming, the order detail shows the order as waiting for
        // payment.
        waitUntil { detail.text(R.id.orderStatus) == "待支付" }
    }

    /** The phone's MediaStore as far as the music list asks it: the songs a test put on the phone. */
    class Songs : android.content.ContentProvider() {
        override fun onCreate() = true
        /**
         * Ignores the URI, projection, selection and sort order. Every query returns one row per
         * file in songs, with id 1 and album_id -1 on each row, the size taken from the file's
         * length and the title from the file name without its extension.
         */
        override fun query(uri: android.net.Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            android.database.MatrixCursor(arrayOf("_id", "artist", "_data", "duration", "_size", "album_id", "title")).apply {
                songs.forEach { addRow(arrayOf<Any>(1, "歌手", it.path, 200_000, it.length(), -1, it.nameWithoutExtension)) }
            }
        override fun getType(uri: android.net.Uri) = null
        override fun insert(uri: android.net.Uri, v: android.content.ContentValues?) = null
        override fun delete(uri: android.net.Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: android.net.Uri, v: android.content.ContentValues?, s: String?, a: Array<String>?) = 0
        /**
         * songs belongs to the class, not to one test, so files added to it remain for later
         * queries in the same JVM.
         */
        companion object { val songs = mutableListOf<java.io.File>() }
    }

    @Test
    fun theAnchorKeepsABeautyLevelPlaysASongFromThePhoneAndShowsTheirProducts() {
        // Setting the length gives the file 900,000 bytes of size without writing any data.
        val song = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "茶歌.mp3").apply { java.io.RandomAccessFile(this, "rw").use { it.setLength(900_000) } }
        Songs.songs.add(song)
        // Registering Songs under the "media" authority sends MediaStore queries to it.
        Robolectric.setupContentProvider(Songs::class.java, "media")
        val push = pushing("13400000020", "直播t59m")
        push.tap(R.id.btnMeiYan)
        panel(push, "FacePanel").findViewById<android.widget.SeekBar>(R.id.seekBar).progress = 80
        // Moving the seek bar to 80 is stored in LiveCache right away.
        assertEquals(80, com.selretro.zyc.ui.live.base.LiveCache.getFaceSeek())
        push.tap(R.id.btnMusic)
        waitUntil { ArrayList<View>().also { panel(push, "MusicPickerPanel").findViewsWithText(it, "茶歌", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
        panel(push, "MusicPickerPanel").tapText("茶歌")
        // Picking the song stores its file path in LiveCache.
        assertEquals(song.path, com.selretro.zyc.ui.live.base.LiveCache.getMusicFile())
        push.tap(R.id.btnShop)
        // The shop panel opens on the anchor's own products, titled 我的商品.
        waitUntil { panel(push, "PushSettingPanel").findViewById<TextView>(R.id.tvTitle).text == "我的商品" }
    }
}
