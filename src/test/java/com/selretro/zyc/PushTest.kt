/*
 * Starts the push setup the way a process start would, by touching the app's push content
 * provider, then reads Robolectric's captured logs. The logs must show that the device's
 * ANDROID_ID was read, that a registration id exists and that setting the alias returned result 0.
 * Last, it sends a custom message straight to the receiver and checks that the receiver logs it.
 */
package com.selretro.zyc

import android.provider.Settings
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import com.selretro.zyc.jpush.PushTagAndAliasReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** Job 74: the push SDK connects when the app starts; the receiver binds the device's ANDROID_ID as the alias. */
@RunWith(RobolectricTestRunner::class)
class PushTest : AppTest() {

    @Test
    fun onConnectTheAliasIsTheDeviceIdAndItsResultComesBack() {
        val app = RuntimeEnvironment.getApplication()
        // The id must be in place before the provider starts, because the start-up logs the value
        // it reads.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        // Acquiring a client for the authority creates the provider, which starts the push setup.
        // The client is closed at once.
        app.contentResolver.acquireContentProviderClient("com.selretro.zyc.jpush")!!.close() // the process starts its providers
        // settle lets the asynchronous connect and alias callbacks run before the logs are read.
        settle()
        assertEquals("9774d56d682e549c", ShadowLog.getLogsForTag("machineId").single().msg)
        assertTrue(JPushInterface.getRegistrationID(app).isNotEmpty())
        assertEquals("alias 9774d56d682e549c result 0", ShadowLog.getLogsForTag("TagAliasOperatorHelper").single().msg)
        // A custom message whose extra is the JSON type order must reach onMessage, which logs it.
        PushTagAndAliasReceiver().onMessage(app, CustomMessage().apply { extra = "{\"type\":\"order\"}" })
        assertTrue(ShadowLog.getLogsForTag("JPushMessageReceiver").any { it.msg.startsWith("[onMessage]") })
    }
}
