/*
 * Tests the app's update prompt against the backend's seeded version record. Each test rewrites
 * that record's code, notes and force flag, logs a user in and starts the main activity, then
 * inspects the ApkVersionDialog that opens. The last test leaves the seed as it is: it expects
 * nothing on the main screen and a toast from the settings entry. The record copied when the test
 * is built is put back after every test, so a served version does not leak into the next test.
 */
package com.selretro.zyc

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.selretro.zyc.ui.MainActivity
import com.selretro.zyc.ui.MainFragment
import com.selretro.zyc.ui.my.SettingFragment
import com.selretro.zyc.version.ApkVersionDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Job 71: the version check from the main screen (silent) and from settings, the download and the installer. */
@RunWith(RobolectricTestRunner::class)
class VersionTest : AppTest() {

    private val seeded = backend.seed.getAsJsonObject("version").deepCopy()

    @After
    fun restoreSeed() = backend.seed.add("version", seeded)

    /**
     * Swaps in a fresh copy of the seeded record with only these three fields changed, so the
     * other seeded fields stay as they were; serve(17, false) gives code 17, the notes 修复问题 and no
     * forced update.
     */
    private fun serve(code: Int, force: Boolean) = backend.seed.add("version", seeded.deepCopy().apply {
        addProperty("code", code)
        addProperty("versionMessage", "修复问题")
        addProperty("isForce", force)
    })

    private fun main(phone: String): MainActivity {
        loggedIn(phone)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun dialog(): ApkVersionDialog {
        waitUntil { (ShadowDialog.getLatestDialog() as? ApkVersionDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as ApkVersionDialog
    }

    @Test
    fun aNewerVersionShowsItsNotesAndUpdateDownloadsTheApkForTheInstaller() {
        serve(17, false)
        val main = main("13600000101")
        val dialog = dialog()
        // The served code 17 must appear as 1.0.17, so the label is built from the code the
        // backend returned.
        assertEquals("版本：1.0.17", dialog.findViewById<TextView>(R.id.version).text)
        assertEquals("修复问题", dialog.findViewById<TextView>(R.id.description).text)
        dialog.findViewById<View>(R.id.btnComplete).performClick()
        var install: Intent? = null
        // The started intent is kept from inside the wait because reading Robolectric's next
        // started activity removes it from the queue, so a second read would give null.
        waitUntil { shadowOf(main).nextStartedActivity?.also { install = it } != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // Only lengths are compared: the file saved as app_17.apk in the app's external files
        // folder must be as long as the APK under stubs/server/files/apk.
        assertEquals(java.io.File("stubs/server/files/apk/app.apk").length(), java.io.File(main.getExternalFilesDir(null), "app_17.apk").length())
    }

    @Test
    fun aForcedVersionCannotBeCancelled() {
        serve(18, true)
        main("13600000102")
        val dialog = dialog()
        // With isForce true, the cancel button is hidden and the dialog also refuses Back and
        // outside taps, so there is no way to dismiss it.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.btnCancel).visibility)
        assertFalse(shadowOf(dialog).isCancelable)
    }

    @Test
    fun anEqualVersionIsSilentOnTheMainScreenAndToastsFromSettings() {
        val main = main("13600000103")
        // settle lets the silent check on the main screen run before the asserts, so two nulls
        // mean that nothing was shown, not that the answer had not arrived yet.
        settle()
        assertNull(ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        shown(main, MainFragment::class.java).start(SettingFragment())
        shown(main, SettingFragment::class.java).requireView().findViewById<View>(R.id.tvVersion).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "已是最新版本" }
    }
}
