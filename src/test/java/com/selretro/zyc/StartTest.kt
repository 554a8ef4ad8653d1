/*
 * Launches StartActivity fresh in each test and follows which activity it starts next. On first
 * launch it shows the agreement dialog, then the guide or the splash, then login or main,
 * depending on the stored flags and the start images the backend serves. Within a test, Config.SP
 * keeps its values across launches, and the second launch of the first test relies on that.
 */
package com.selretro.zyc

import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import com.google.gson.JsonArray
import com.selretro.zyc.base.BaseWebActivity
import com.selretro.zyc.config.Config
import com.selretro.zyc.ui.MainActivity
import com.selretro.zyc.ui.StartActivity
import com.selretro.zyc.ui.login.LoginAndRegisterActivity
import com.selretro.zyc.ui.login.SplashActivity
import com.selretro.zyc.ui.login.WelcomeGuideActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Job 1: first launch, the agreement, the guide or the splash screen, then login or main. */
@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    /**
     * setup takes the activity through to resumed, so its start-up logic has already run when it
     * is returned.
     */
    private fun launch() = Robolectric.buildActivity(StartActivity::class.java).setup().get()

    private fun agreement(): Dialog {
        // The agreement dialog may appear after launch, so the helper waits until one is showing.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun firstLaunchAgreesThenTheGuideSkipsToLoginAfterItsCountdown() {
        val start = launch()
        agreement().findViewById<View>(R.id.btnOk).performClick()
        val guide = next(start, WelcomeGuideActivity::class.java)
        // The backend is expected to serve two guide images, and they are passed on in the intent.
        assertEquals(2, guide.intent.getStringArrayListExtra("guideImages")!!.size)
        next(guide, LoginAndRegisterActivity::class.java)

        // Clears the recorded dialogs, so a null latest dialog afterwards means the second launch
        // showed none.
        ShadowDialog.reset()
        val again = launch()
        next(again, WelcomeGuideActivity::class.java)
        assertNull("the agreement shows once", ShadowDialog.getLatestDialog())
    }

    @Test
    fun cancelExitsAndTheAgreementsOpenTheirPages() {
        val start = launch()
        val dialog = agreement()
        dialog.findViewById<View>(R.id.btnPrivacy).performClick()
        val page = next(start, BaseWebActivity::class.java)
        assertEquals("http://app.example/api/getPrivacyAgreement", page.intent.getStringExtra("url"))
        // A volume key goes to onKeyDown, and the page must not treat it like back.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        assertFalse("a volume key leaves the page open", page.isFinishing)
        dialog.findViewById<View>(R.id.btnService).performClick()
        assertEquals("http://app.example/api/getUserAgreement", next(start, BaseWebActivity::class.java).intent.getStringExtra("url"))
        dialog.findViewById<View>(R.id.btnCancel).performClick()
        assertTrue(start.isFinishing)
    }

    @Test
    fun withoutStartImagesTheSplashLeadsALoggedInUserToMain() {
        // The seeded start images are swapped for an empty array and put back in finally, even if
        // an assertion fails.
        val images = backend.seed.remove("startImages")
        try {
            backend.seed.add("startImages", JsonArray())
            // firstInit false skips the agreement and the guide, and a stored user id sends the
            // splash to main rather than to login.
            Config.SP.put("firstInit", false)
            Config.SP.put("user_Id", "1")
            val splash = next(launch(), SplashActivity::class.java)
            next(splash, MainActivity::class.java)
        } finally {
            backend.seed.add("startImages", images)
        }
    }
}
