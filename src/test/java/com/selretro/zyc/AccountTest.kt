/*
 * Drives the login activity's fragments through taps against the backend that AppTest starts. It
 * covers password login, WeChat login, registration with a code and resetting a forgotten
 * password. Setup such as registering a user goes straight through Config.Http.dataApi. Results
 * are checked both on screen, through toasts, shown fragments and the next activity, and on the
 * backend through loginWorks. Every wait goes through waitUntil, because requests finish on other
 * threads and post their answers to the main looper.
 */
package com.selretro.zyc

import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.fragment.app.Fragment
import com.selretro.zyc.config.Config
import com.selretro.zyc.ui.MainActivity
import com.selretro.zyc.ui.MainFragment
import com.selretro.zyc.ui.login.ForgetPwdCodeFragment
import com.selretro.zyc.ui.login.ForgetPwdFragment
import com.selretro.zyc.ui.login.LoginAndRegisterActivity
import com.selretro.zyc.ui.login.LoginFragment
import com.selretro.zyc.ui.login.RegisterFragment
import me.sugarkawhi.bottomnavigationbar.BottomNavigationBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 2-5: log in, WeChat log-in (this phone's WeChat user), register with a code, reset a forgotten password. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {

    private val activity by lazy { Robolectric.buildActivity(LoginAndRegisterActivity::class.java).setup().get() }

    /**
     * These helpers look up ids inside the fragment's own view, so the fragment must already have
     * a view; tests get fragments through shown for that reason.
     */
    private fun Fragment.type(id: Int, text: String) = requireView().findViewById<TextView>(id).setText(text)
    private fun Fragment.tap(id: Int) = requireView().findViewById<TextView>(id).performClick()
    private fun Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    /**
     * Polls until the newest toast has exactly this text. An earlier matching toast that has since
     * been replaced does not count.
     */
    private fun toastSays(text: String) = waitUntil { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Asks the backend directly, without the UI, whether these credentials log in right now.
     */
    private fun loginWorks(phone: String, password: String) = Config.Http.dataApi.login(ArrayMap<String, Any>().apply {
        put("account", phone)
        put("passWord", password)
    }).blockingFirst().isSuccess

    @Test
    fun loginOpensTheMainScreenWithItsFiveTabs() {
        registerUser("13900000001", "secret123")
        val login = shown(activity, LoginFragment::class.java)
        login.type(R.id.userAccountV, "13900000001")
        login.type(R.id.userPasswordV, "secret123")
        login.tap(R.id.btnLogin)
        // next waits for the login screen to start an activity, checks that it is MainActivity,
        // and builds it from that intent.
        val main = next(activity, MainActivity::class.java)
        val tabs = shown(main, MainFragment::class.java).requireView().findViewById<BottomNavigationBar>(R.id.bottomNavigationBar)
        assertEquals(5, tabs.childCount)
    }

    @Test
    fun loginRefusesEmptyFieldsAndAWrongPassword() {
        registerUser("13900000002", "secret123")
        val login = shown(activity, LoginFragment::class.java)
        // Each tap with a field still empty gives its own toast, with the account checked before
        // the password.
        login.tap(R.id.btnLogin)
        toastSays("请填写登录账号")
        login.type(R.id.userAccountV, "13900000002")
        login.tap(R.id.btnLogin)
        toastSays("请填写登录密码")
        login.type(R.id.userPasswordV, "wrong")
        login.tap(R.id.btnLogin)
        toastSays("账号或密码错误")
        // After three refused attempts no activity has been started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun weChatLoginSignsInThisPhonesWeChatUserOnceAndAgain() {
        shown(activity, LoginFragment::class.java).tap(R.id.btnLoginByWx)
        next(activity, MainActivity::class.java)
        // Keeps the user id saved by the first WeChat login. A second login from a fresh activity
        // must save the same id, which shows the existing account is reused rather than a new one
        // being created.
        val id = Config.SP["user_Id", ""]
        assertEquals("微信用户", Config.SP["userName", ""])
        val again = Robolectric.buildActivity(LoginAndRegisterActivity::class.java).setup().get()
        shown(again, LoginFragment::class.java).tap(R.id.btnLoginByWx)
        next(again, MainActivity::class.java)
        assertEquals(id, Config.SP["user_Id", ""])
    }

    @Test
    fun registerWithTheCodeReturnsToTheFilledLoginForm() {
        shown(activity, LoginFragment::class.java).tap(R.id.btnRegister)
        val register = shown(activity, RegisterFragment::class.java)
        register.type(R.id.userAccountV, "13900000003")
        register.tap(R.id.btnCode)
        // The code is read from the backend's record of codes sent to the number.
        waitUntil { backend.accounts.lastCode("13900000003") != null }
        // After a code is sent, the button no longer shows its idle label.
        assertNotEquals("the code button counts down", "发送验证码", register.text(R.id.btnCode))
        register.type(R.id.codeV, backend.accounts.lastCode("13900000003")!!)
        register.type(R.id.userPasswordV, "secret123")
        register.type(R.id.confirmPwd, "secret123")
        register.tap(R.id.btnUpload)
        val login = shown(activity, LoginFragment::class.java)
        // Registering leads back to the login form with the new account, and its password, already
        // filled in.
        waitUntil { login.text(R.id.userAccountV) == "13900000003" }
        assertEquals("secret123", login.text(R.id.userPasswordV))
        // The new account also logs in directly on the backend.
        assertTrue(loginWorks("13900000003", "secret123"))
    }

    @Test
    fun registerRefusesAWrongCode() {
        shown(activity, LoginFragment::class.java).tap(R.id.btnRegister)
        val register = shown(activity, RegisterFragment::class.java)
        register.type(R.id.userAccountV, "13900000004")
        register.tap(R.id.btnCode)
        waitUntil { backend.accounts.lastCode("13900000004") != null }
        // Types a code known to be wrong: 000000, unless that happens to be the real code, in
        // which case 111111.
        register.type(R.id.codeV, "000000".takeIf { it != backend.accounts.lastCode("13900000004") } ?: "111111")
        register.type(R.id.userPasswordV, "secret123")
        register.type(R.id.confirmPwd, "secret123")
        register.tap(R.id.btnUpload)
        toastSays("验证码错误")
        // The register form stays open and no account was created.
        assertTrue(register.isVisible)
        assertFalse(loginWorks("13900000004", "secret123"))
    }

    @Test
    fun aResetPasswordLogsInAndTheOldOneNoLonger() {
        registerUser("13900000005", "oldpass123")
        val login = shown(activity, LoginFragment::class.java)
        login.type(R.id.userAccountV, "13900000005")
        login.tap(R.id.btnForget)
        val codeForm = shown(activity, ForgetPwdCodeFragment::class.java)
        waitUntil { backend.accounts.lastCode("13900000005") != null }
        codeForm.type(R.id.codeV, backend.accounts.lastCode("13900000005")!!)
        codeForm.tap(R.id.btnNext)
        val newPassword = shown(activity, ForgetPwdFragment::class.java)
        // A five-character password is refused with the minimum-length toast.
        newPassword.type(R.id.userPasswordV, "short")
        newPassword.tap(R.id.btnUpload)
        toastSays("请设置8位以上的密码")
        newPassword.type(R.id.userPasswordV, "newpass123")
        newPassword.tap(R.id.btnUpload)
        toastSays("密码修改成功")
        // A successful reset returns to the login screen.
        shown(activity, LoginFragment::class.java)
        assertTrue(loginWorks("13900000005", "newpass123"))
        // Only the new password logs in; the old one is refused.
        assertFalse(loginWorks("13900000005", "oldpass123"))
    }
}
