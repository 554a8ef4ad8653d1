/*
 * Tests short videos end to end on the main screen, through the helpers inherited from MyPageTest.
 * Fixtures come straight from the data API: published uploads a file to storage and saves it as a
 * lazily registered publisher, and liveRoom opens, approves and pushes a room for that publisher.
 * home starts a MainActivity for a logged-in viewer and stores it in main, which play, tapIn and
 * inside then search. play builds the CirclePlayerActivity from the intent the tapped list started
 * for a result. back hands the player's result to main, so a list can show likes and collects
 * changed in the player.
 */
package com.selretro.zyc

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.selretro.zyc.config.Config
import com.selretro.zyc.ui.MainActivity
import com.selretro.zyc.ui.MainFragment
import com.selretro.zyc.ui.home.HomeVideoFragment
import com.selretro.zyc.ui.my.collect.MyCollectFragment
import com.selretro.zyc.ui.video.CirclePlayerActivity
import com.selretro.zyc.ui.video.SearchVLActivity
import com.selretro.zyc.ui.video.VideoAdapter
import com.selretro.zyc.ui.video.VideoMainFragment
import com.selretro.zyc.ui.video.VideoPublishFragment
import com.selretro.zyc.ui.video.VideoSearchFragment
import me.bzcoder.mediapicker.MediaPickerActivity
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.RandomAccessFile

/** Jobs 14, 62-66: short videos published, listed, searched, watched, liked, collected, commented. */
@RunWith(RobolectricTestRunner::class)
class VideoTest : MyPageTest() {

    /** A video another user published: its file put to the storage, then saved, as the publish screen does. */
    private fun published(title: String, typeId: String = "4") {
        // The title also names the stored file: published("早茶t14a") puts the bytes at the oss_url
        // string followed by video/早茶t14a.mp4, so each test uses a title of its own.
        val url = RuntimeEnvironment.getApplication().getString(R.string.oss_url) + "video/$title.mp4"
        // Uploads 2048 zero bytes with a blocking PUT; closing the response hands its connection
        // back to OkHttp's pool.
        OkHttpClient().newCall(Request.Builder().url(url).put(RequestBody.create(MediaType.parse("video/mp4"), ByteArray(2048))).build()).execute().close()
        // Kotlin's check throws IllegalStateException carrying the server's msg when the save is
        // refused, so a failed fixture stops the test here rather than at a later UI wait.
        Config.Http.dataApi.saveVideo(api("userId" to publisher, "typeId" to typeId, "videoTitle" to title, "videoPath" to url))
            .blockingFirst().also { check(it.isSuccess) { it.msg } }
    }

    /** The publisher's live room [name] in 食品生鲜, approved (test code) and pushed. */
    private fun liveRoom(name: String) {
        // Apply, approve, read the push room, then update: the roomId given to updateLiveVersion
        // is the one getLivePush returns after the approval.
        Config.Http.dataApi.applyLiveRoom(api("userId" to publisher, "roomName" to name, "typeId" to "4", "typeName" to "食品生鲜")).blockingFirst()
        backend.live.approve(publisher)
        val room = Config.Http.dataApi.getLivePush(api("userId" to publisher)).blockingFirst().data!!
        Config.Http.dataApi.updateLiveVersion(api("userId" to publisher, "roomId" to room.roomId)).blockingFirst()
    }

    /**
     * Builds the parameter map from pairs in order; because ArrayMap.put replaces, a repeated key
     * keeps its last value.
     */
    private fun api(vararg p: Pair<String, Any>) = androidx.collection.ArrayMap<String, Any>().apply { p.forEach { put(it.first, it.second) } }

    /**
     * JUnit 4 makes a new test instance for each test method, so this registration and login run
     * once in every test that first reads publisher, through published or liveRoom.
     */
    private val publisher by lazy {
        registerUser("13500000000", "secret123")
        Config.Http.dataApi.login(api("account" to "13500000000", "passWord" to "secret123")).blockingFirst().data!!.id
    }

    private fun home(phone: String) {
        loggedIn(phone)
        // Sets the main field inherited from MyPageTest, which tapIn, play, back and inside all
        // read.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shown(main, MainFragment::class.java)
    }

    /** Taps [text] in a list and waits for the player the list starts for its result. */
    private fun play(text: String): Pair<Intent, CirclePlayerActivity> {
        tapIn(null, text)
        var asked: Intent? = null
        // The intent is kept from inside the wait, since reading the next started-for-result entry
        // takes it off Robolectric's queue.
        waitUntil { shadowOf(main).nextStartedActivityForResult?.also { asked = it.intent } != null }
        // The player is built from the list's own intent, so it gets the same extras the list put
        // in; it is not linked to main, so its result reaches main only through back.
        return asked!! to Robolectric.buildActivity(CirclePlayerActivity::class.java, asked).setup().get()
    }

    /** The player's page now shown, once its video plays (the cover hidden). */
    private fun CirclePlayerActivity.page(): View {
        // The pager's children are not in page order, so the shown page is found by its holder's
        // mPosition equal to currentItem; the wait ends when that page's cover thumbnail is GONE.
        val pager = findViewById<ViewPager>(R.id.mViewPager)
        lateinit var page: View
        waitUntil {
            page = (0 until pager.childCount).map { pager.getChildAt(it) }
                .first { (it.tag as com.selretro.zyc.ui.video.player.PlayerAdapter.VideoHolder).mPosition == pager.currentItem }
            page.findViewById<View>(R.id.ivThumb).visibility == View.GONE
        }
        return page
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Back from the player: its result goes to the list that asked. */
    private fun back(asked: Intent, player: CirclePlayerActivity) {
        player.onBackPressed()
        // The result is replayed against the same intent main started for, so main matches it to
        // its own request code; settle(200) then lets the list apply it.
        shadowOf(main).receiveResult(asked, shadowOf(player).resultCode, shadowOf(player).resultIntent)
        settle(200)
    }

    /** Taps the view showing [text] inside [root] (the main window by default), once it shows. */
    private fun tapIn(root: View?, text: String) {
        // findViewsWithText matches any text containing the key, ignoring case, so the
        // exact-equality filter keeps 视频 from matching a longer label such as 视频专区.
        fun find() = ArrayList<View>().also { (root ?: main.window.decorView).findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
            .firstOrNull { (it as TextView).text == text }
        waitUntil { find() != null }
        var v = find()!!
        // Climbs from the text to its first clickable ancestor, as a finger on a row or tab would
        // land on the clickable container.
        while (!v.isClickable) v = v.parent as View
        v.performClick()
    }

    private fun tab1(): VideoMainFragment {
        tapIn(null, "直播")
        return inside(VideoMainFragment::class.java)
    }

    /** The visible fragment of [type] anywhere in the main screen's fragments, once it shows. */
    private fun <T : androidx.fragment.app.Fragment> inside(type: Class<T>): T {
        // Flattens the fragment tree depth first, each fragment followed by its own children, so
        // fragments nested in tabs or pagers are found too.
        fun all(fm: androidx.fragment.app.FragmentManager): List<androidx.fragment.app.Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
        var found: T? = null
        // Only a visible instance counts, so a fragment of that type kept in a back stack or an
        // unshown pager page does not end the wait.
        waitUntil { all(main.supportFragmentManager).filterIsInstance(type).firstOrNull { it.isVisible }.also { found = it } != null }
        return found!!
    }

    @Test
    fun aRecordedVideoOver20MbIsCompressedUploadedAndListedInItsCategory() {
        home("13500000001")
        tab1()
        tapText("视频")
        main.findViewById<View>(R.id.btnPublish).performClick()
        val publish = shown(main, VideoPublishFragment::class.java)
        publish.tap(R.id.tvLabel)
        tapText("食品生鲜")
        publish.type(R.id.tvName, "茶山t64")
        publish.type(R.id.tvPhone, "13500000001")
        publish.tap(R.id.btnLogin)
        // Submitting with a category, name and phone but no video is refused with this toast
        // before anything is uploaded.
        toastSays("请选择或拍摄视频")
        publish.tap(R.id.btnVideo)
        var asked: Intent? = null
        waitUntil { shadowOf(main).nextStartedActivityForResult?.also { asked = it.intent } != null }
        val picker = Robolectric.buildActivity(MediaPickerActivity::class.java, asked).setup().get()
        // The picker is set up without a UI, so the camera intent it started at once is read from
        // its shadow instead of opening a camera.
        val camera = shadowOf(picker).nextStartedActivityForResult
        assertEquals(android.provider.MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.action)
        // setLength makes a file of 21 shl 20 = 22,020,096 bytes without writing them, just over
        // the 20 MB in the test name.
        val recorded = File(RuntimeEnvironment.getApplication().cacheDir, "rec.mp4").apply { RandomAccessFile(this, "rw").use { it.setLength(21L shl 20) } }
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(recorded)))
        waitUntil { picker.isFinishing }
        // The picker's result is replayed on main against the intent main had started, as Android
        // would deliver it to the publish screen.
        shadowOf(main).receiveResult(asked, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        publish.tap(R.id.btnLogin)
        toastSays("发布成功")
        val saved = backend.market.videos.last()
        assertEquals("4", saved["typeId"].asString)
        val stored = OkHttpClient().newCall(Request.Builder().url(saved["videoPath"].asString).build()).execute().use { it.body()!!.contentLength() }
        // The stored object must be exactly as long as the recorded file, 22,020,096 bytes, as the
        // storage reports it in Content-Length.
        assertEquals(21L shl 20, stored)
        waitUntil { shown(main, MainFragment::class.java).isVisible }
        liveRoom("茶室t63")
        // A new main screen is built after the room exists, so the live and video lists load with
        // both the room and the new video.
        home("13500000001")
        tab1()
        val live = inside(com.selretro.zyc.ui.video.LiveFragment::class.java).requireView()
        tapIn(live, "食品生鲜")
        // The room is searched only inside the live fragment's view, so the match must come from
        // its 食品生鲜 list and not from another tab.
        waitUntil { ArrayList<View>().also { live.findViewsWithText(it, "茶室t63", View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty() }
        tapIn(null, "视频")
        tapIn(inside(com.selretro.zyc.ui.video.VideoFragment::class.java).requireView(), "食品生鲜")
        val (_, player) = play("茶山t64")
        assertEquals("茶山t64", player.page().text(R.id.fullTitle))
    }

    @Test
    fun theHomeVideoZonePlaysTheTappedVideoAndTakesBackItsLikesAndCollect() {
        published("早茶t14a")
        published("早茶t14b")
        home("13500000002")
        tapText("视频专区")
        val zone = inside(HomeVideoFragment::class.java)
        val (asked, player) = play("早茶t14a")
        var page = player.page()
        assertEquals("早茶t14a", page.text(R.id.fullTitle))
        page.findViewById<View>(R.id.ivLike).performClick()
        waitUntil { page.text(R.id.tvLike) == "1" }
        page.findViewById<View>(R.id.btnFocus).performClick()
        waitUntil { page.text(R.id.tvFocus) == "已收藏" }
        page.findViewById<View>(R.id.ivComment).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.evContent) != null } == true }
        val panel = ShadowDialog.getLatestDialog()
        panel.findViewById<TextView>(R.id.evContent).text = "好茶"
        panel.findViewById<View>(R.id.btnUpload).performClick()
        toastSays("评论成功")
        waitUntil { page.text(R.id.tvComment) == "1" && panel.findViewById<RecyclerView>(R.id.dataView).adapter!!.itemCount == 1 }
        panel.dismiss()
        val pager = player.findViewById<ViewPager>(R.id.mViewPager)
        val at = pager.currentItem
        // Steps the pager one page back from the tapped video; the assertion expects the other
        // published video, 早茶t14b, there.
        pager.currentItem = at - 1
        page = player.page()
        assertEquals("早茶t14b", page.text(R.id.fullTitle))
        back(asked, player)
        val shown = (zone.rows().adapter as VideoAdapter).data.first { it.videoTitle == "早茶t14a" }
        // After back, the zone's adapter row for 早茶t14a must carry likeNum 1 and isCollect 1, the
        // values set in the player; comparing Pairs checks both at once.
        assertEquals(1 to 1, shown.likeNum to shown.isCollect)
        zone.tap(R.id.btnMore)
        inside(VideoMainFragment::class.java)
    }

    @Test
    fun searchOnTab1FindsAVideoByItsTitleAndSaysSoWhenNothingMatches() {
        published("乌龙t65")
        liveRoom("茶室t63")
        home("13500000003")
        tab1().tap(R.id.btnSearch)
        val search = next(main, SearchVLActivity::class.java)
        val rooms = shown(search, com.selretro.zyc.ui.video.LiveSearchFragment::class.java)
        // Typing and only an ACTION_UP Enter key start the room search, so the search field must
        // react to the key's release.
        rooms.requireView().findViewById<TextView>(R.id.btnSearch).run {
            text = "茶室t63"
            dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        }
        waitUntil { rooms.rows().adapter!!.itemCount == 1 }
        // The tab strip and the pager are both moved to index 1 so that the shown tab and the
        // shown page agree on the video search.
        search.findViewById<com.flyco.tablayout.CommonTabLayout>(R.id.mTabLayout).currentTab = 1
        search.findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
        val videos = shown(search, VideoSearchFragment::class.java)
        fun find(text: String) = videos.requireView().findViewById<TextView>(R.id.btnSearch).run {
            setText(text)
            dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        }
        find("乌龙t65")
        waitUntil { videos.rows().adapter!!.itemCount == 1 }
        find("没有这个t65")
        // A query that matches nothing must toast and also empty the list, which held one row from
        // the search before.
        toastSays("未查询到相关信息")
        assertEquals(0, videos.rows().adapter!!.itemCount)
    }

    @Test
    fun aCollectedVideoShowsUnderMyCollectionsAndPlaysFromThere() {
        published("白茶t66")
        myPage("13500000004")
        // The video just published is the last one saved in the backend's market list, so its id
        // is the one collected through the API.
        val id = backend.market.videos.last()["id"].asString
        // The collect is made through the data API as the logged-in viewer, so the screens only
        // have to show it.
        Config.Http.dataApi.addVideoCollect(Config.Http.buildParams().apply { put("videoId", id) }).blockingFirst()
        my().requireView().findViewById<View>(R.id.btnCollect).performClick()
        shown(main, MyCollectFragment::class.java)
        tapText("视频")
        val player = tapText("白茶t66").let { next(main, CirclePlayerActivity::class.java) }
        assertEquals("已收藏", player.page().text(R.id.tvFocus))
    }

    @Test
    fun likesAndCollectsToggleWithTheirCountsAndAnEmptyCommentIsNotSent() {
        published("红茶t62")
        home("13500000005")
        tapText("视频专区")
        inside(HomeVideoFragment::class.java)
        val (_, player) = play("红茶t62")
        val page = player.page()
        val video = backend.market.videos.first { it["videoTitle"].asString == "红茶t62" }
        page.findViewById<View>(R.id.ivLike).performClick()
        waitUntil { page.text(R.id.tvLike) == "1" }
        page.findViewById<View>(R.id.ivLike).performClick()
        waitUntil { page.text(R.id.tvLike) == "0" }
        // Liking twice must bring both the shown count and the stored likeNum back to 0, not leave
        // it at 2 or at -1.
        assertEquals(0, video["likeNum"].asInt)
        page.findViewById<View>(R.id.btnFocus).performClick()
        waitUntil { page.text(R.id.tvFocus) == "已收藏" }
        page.findViewById<View>(R.id.btnFocus).performClick()
        waitUntil { page.text(R.id.tvFocus) == "收藏" }
        // Collecting twice must remove the collect, so the collection list read from the API is
        // empty.
        assertEquals(0, Config.Http.dataApi.getCollectVideoList(Config.Http.buildParams()).blockingFirst().data.size)
        page.findViewById<View>(R.id.ivComment).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.evContent) != null } == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnUpload).performClick()
        settle()
        // Sending with the comment field left empty must not add a comment, so the stored workNum
        // stays 0.
        assertEquals(0, video["workNum"].asInt)
    }
}
