/*
 * Robolectric tests that store a user, build MainActivity and poll shared state until the screen's
 * asynchronous work shows: the IM client's current user, Config.SP, Config.currentPoint, the
 * restored fragment tree and the latest dialog. Each waitUntil sits between a trigger and its
 * assertion, because logins, location and pushes finish after setup returns.
 */
package com.selretro.zyc

import android.widget.TextView
import cn.jpush.im.android.api.JMessageClient
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.bean.LocationResult
import com.selretro.zyc.ui.MainActivity
import com.selretro.zyc.ui.MainFragment
import com.selretro.zyc.ui.my.MyFragment
import com.selretro.zyc.ui.login.LoginAndRegisterActivity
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

/** Job 6: the main screen loads its user and logs in to the IM; an unknown user goes to login. */
@RunWith(RobolectricTestRunner::class)
class MainTest : AppTest() {

    @Test
    fun mainLoadsTheUserAndRegistersThenLogsInTheImAccount() {
        val id = loggedIn("13700000001")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Polls because the IM registration and login end after setup; a null getMyInfo keeps the
        // wait going.
        waitUntil { JMessageClient.getMyInfo()?.userName == Config.SP.getImAccount(id) }
        assertEquals("13700000001", Config.SP["account", ""])
    }

    /** Job 75: the main screen's one location; the served AMap client finds no fix here and says why. */
    @Test
    fun withNoFixTheLocationCarriesTheClientsReason() {
        loggedIn("13700000003")
        // A fresh LocationResult replaces anything an earlier test left, so the wait below passes
        // only on what this screen writes.
        Config.currentPoint = LocationResult()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil(30_000) { Config.currentPoint.msg.isNotEmpty() }
        assertEquals(1, Config.currentPoint.success)
    }

    /** A turned phone rebuilds the main screen: the restored tabs still switch. */
    @Test
    fun theRebuiltMainScreenSwitchesItsRestoredTabs() {
        loggedIn("13700000004")
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        shown(screen.get(), MainFragment::class.java)
        // recreate destroys the activity and rebuilds it from saved state, as a rotation would.
        screen.recreate()
        // Looked up again because the rebuild replaces the activity and its fragments.
        val main = shown(screen.get(), MainFragment::class.java)
        // Position 4 is expected to show MyFragment; single() also fails if the restore left two
        // copies.
        main.setCurrentPosition(4)
        assertTrue(main.childFragmentManager.fragments.filterIsInstance<MyFragment>().single().isVisible)
    }

    @Test
    fun aUserTheBackendDoesNotKnowIsSentToLogin() {
        // Only a stored id, one the backend has no user for, without loggedIn.
        Config.SP.put("user_Id", "no-such-user")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        next(main, LoginAndRegisterActivity::class.java)
    }

    @Test
    fun loggingInTheSameImAccountElsewhereAsksToLogInAgain() {
        val id = loggedIn("13700000002")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil { JMessageClient.getMyInfo() != null }
        // A second login for the same IM account, posted straight to the backend's im/login
        // endpoint as another device would.
        val body = "{\"userName\":\"${Config.SP.getImAccount(id)}\",\"password\":\"<im-password>\"}"
        OkHttpClient().newCall(Request.Builder().url(RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + "im/login")
            .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().close()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("该账号在其他设备登录，请重新登录", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.description).text)
    }
}
