package com.selretro.zyc

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.majiaqi.lib.XConf
import android.os.Looper
import androidx.collection.ArrayMap
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import backend.Backend
import cn.jpush.im.android.api.JMessageClient
import com.selretro.zyc.config.Config
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** The backend stand-in on the port the app's setting names, one for all tests. */
object Server {
    val backend: Backend by lazy { Backend.start(18080) }
}

/** Base of the app's tests: the backend runs, XConf holds this test's Application, the IM ends with the test. */
abstract class AppTest {
    val backend get() = Server.backend
    /** Tasks the app's Rx schedulers run now (requests, timers); a request's answer is posted to the main looper before its task ends. */
    private val running = AtomicInteger()

    @Before
    fun startApp() {
        backend
        RxJavaPlugins.setScheduleHandler { task -> Runnable { running.incrementAndGet(); try { task.run() } finally { running.decrementAndGet() } } }
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        XConf::class.java.getDeclaredField("app").apply { isAccessible = true }.set(XConf, RuntimeEnvironment.getApplication())
        // each test's app has its own directories; FileProvider keeps the first one's roots in a static cache
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /** The test's app ends as a phone ends it: its screens pause, stop and go (their requests and bus listeners with them). */
    @After
    fun endApp() {
        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
        val android = InstrumentationRegistry.getInstrumentation()
        for (activity in monitor.getActivitiesInStage(Stage.RESUMED)) runCatching { android.callActivityOnPause(activity) }
        for (stage in listOf(Stage.STARTED, Stage.PAUSED))
            for (activity in monitor.getActivitiesInStage(stage)) runCatching { android.callActivityOnStop(activity) }
        for (stage in listOf(Stage.CREATED, Stage.STOPPED))
            for (activity in monitor.getActivitiesInStage(stage)) runCatching { android.callActivityOnDestroy(activity) }
        JMessageClient.logout()
    }

    /** Runs the main looper while the app's network and timer threads work, until [done]. */
    fun waitUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Waits until the app's requests are answered and the answers handled (a screen's loads end before the test acts on it). */
    fun quiet() = waitUntil { running.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle }

    /** Lets the app run for [ms] with nothing to wait for. */
    fun settle(ms: Long = 500) = runCatching { waitUntil(ms) { false } }

    /** Waits for the app to start an activity, then builds it as Android would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        var intent: Intent? = null
        waitUntil { shadowOf(from).nextStartedActivity?.also { intent = it } != null }
        check(intent!!.component!!.className == type.name) { "started ${intent!!.component!!.className}" }
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** The visible fragment of [type] in the activity's stack, once it shows. */
    fun <T : Fragment> shown(activity: FragmentActivity, type: Class<T>): T {
        var found: T? = null
        waitUntil {
            found = activity.supportFragmentManager.fragments.filterIsInstance(type).lastOrNull { it.isVisible }
            found != null
        }
        return found!!
    }

    /** A user registered and logged in as the login screen does it (the session saved); returns the user's id. */
    fun loggedIn(phone: String, password: String = "secret123"): String {
        registerUser(phone, password)
        val user = Config.Http.dataApi.login(ArrayMap<String, Any>().apply {
            put("account", phone)
            put("passWord", password)
        }).blockingFirst().data!!
        Config.saveUser(user)
        return user.id
    }

    /** A user registered through the backend's own register path, as the register screen does it. */
    fun registerUser(phone: String, password: String) {
        Config.Http.dataApi.getRegisterCode(phone).blockingFirst()
        Config.Http.dataApi.register(ArrayMap<String, Any>().apply {
            put("userPhone", phone)
            put("userPassword", password)
            put("remark", backend.accounts.lastCode(phone))
        }).blockingFirst()
    }
}
