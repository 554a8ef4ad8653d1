/*
 * Drives the my page and the screens it opens through the app's real activities and fragments
 * under Robolectric, then checks both what the UI shows and what the test backend stored. Each
 * test starts by logging in its own phone number through myPage, and works with the main, backend
 * and user() members and the tap, open, shown and next helpers it inherits from MyPageTest.
 * Server-side effects are checked by calling Config.Http.dataApi directly and blocking on the
 * first emission. Asynchronous screen loads are awaited with waitUntil before anything is read
 * from them.
 */
package com.selretro.zyc

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.widget.ImageView
import androidx.collection.ArrayMap
import com.selretro.zyc.base.BaseWebActivity
import com.selretro.zyc.config.Config
import com.selretro.zyc.ui.login.LoginAndRegisterActivity
import com.selretro.zyc.ui.my.AppEvaluateFragment
import com.selretro.zyc.ui.my.BindNewAccountFragment
import com.selretro.zyc.ui.my.MyInfoActivity
import com.selretro.zyc.ui.my.SettingFragment
import com.selretro.zyc.ui.my.msg.MessageDetailFragment
import com.selretro.zyc.ui.my.share.MessageCenterFragment
import com.selretro.zyc.ui.my.share.ShareFragment
import com.selretro.zyc.ui.my.share.ShareResultFragment
import droidninja.filepicker.FilePickerConst
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 49, 51, 67-70: messages, invite and share, my page, profile, settings, customer service. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : MyPageTest() {

    @Test
    fun myPageShowsTheUserAndCustomerServiceIsUnderConstruction() {
        val my = myPage("13300000011")
        assertEquals("13300000011", my.text(R.id.tvName))
        // A new account starts with a zero balance, which the page prints as 0.0.
        assertEquals("0.0", my.text(R.id.tvBalance))
        // Customer service has no screen: tapping it only raises a toast.
        tapText("客服中心")
        toastSays("客服中心,施工中")
    }

    @Test
    fun aMessageOpensWithItsImages() {
        myPage("13300000012")
        val centre = open("消息中心", MessageCenterFragment::class.java)
        // The message list binds asynchronously, and findViewHolderForAdapterPosition returns null
        // until row 0 has been laid out.
        waitUntil { centre.rows().findViewHolderForAdapterPosition(0) != null }
        assertEquals("会员卡上线", centre.rows().row(0, R.id.title).text)
        // Tapping the first row's item view opens the detail of that same message.
        centre.rows().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = shown(main, MessageDetailFragment::class.java)
        assertEquals("会员卡上线", detail.text(R.id.tvName))
        // The detail lists one row per image of the message, so two rows means both images came
        // through.
        assertEquals(2, detail.rows().adapter!!.itemCount)
    }

    @Test
    fun theInviteCodeAndQrAreSavedSharedAndInviteesListed() {
        myPage("13300000013")
        // The test reads the first and sixth characters of this code, so it must be at least six
        // long.
        val code = user().invitationCode!!
        // A second account registers with the inviter's code so that it shows up as an invitee. A
        // registration code must be requested first, and the backend's last code for that number
        // is sent as remark.
        Config.Http.dataApi.getRegisterCode("13300000014").blockingFirst()
        Config.Http.dataApi.register(ArrayMap<String, Any>().apply {
            put("userPhone", "13300000014"); put("userPassword", "secret123"); put("invitationCode", code)
            put("remark", backend.accounts.lastCode("13300000014"))
        }).blockingFirst()
        val share = open("邀请好友", ShareFragment::class.java)
        // The code is shown one character per view: tvNum1 holds index 0 and tvNum6 holds index 5.
        assertEquals(code.substring(0, 1), share.text(R.id.tvNum1))
        assertEquals(code.substring(5, 6), share.text(R.id.tvNum6))
        // The QR image is produced asynchronously, and a long press made before a drawable is set
        // would have nothing to save.
        waitUntil { share.requireView().findViewById<ImageView>(R.id.mQrCode).drawable != null }
        // Gives external storage the download folder a device has, so saving the QR has a
        // directory to write into.
        java.io.File(android.os.Environment.getExternalStorageDirectory(), "download").mkdirs() // as on a phone
        share.requireView().findViewById<ImageView>(R.id.mQrCode).performLongClick()
        // Only the prefix of the toast is checked, not the rest of its text.
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("已保存至") == true }
        share.tap(R.id.btnShare)
        // Share opens a dialog, which is closed again before the invitee list is opened.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        val invitees = share.tap(R.id.btnInviteFriend).let { shown(main, ShareResultFragment::class.java) }
        waitUntil { invitees.rows().findViewHolderForAdapterPosition(0) != null }
        // The invitee 13300000014 is shown masked, keeping the first three and last four digits:
        // 133****0014.
        assertEquals("133****0014", invitees.rows().row(0, R.id.tvPhone).text)
    }

    @Test
    fun profileChangesAreStoredAndShownBack() {
        myPage("13300000015")
        tapText("我的资料")
        val info = next(main, MyInfoActivity::class.java)
        // Tapping the avatar starts a picker for a result, and the started intent is captured so
        // that a result can be delivered back to it.
        info.findViewById<android.view.View>(R.id.ivImage).performClick()
        var picker: Intent? = null
        // also stores the intent in picker as a side effect, while the condition itself only tests
        // for non-null.
        waitUntil { shadowOf(info).nextStartedActivityForResult?.also { picker = it.intent } != null }
        // A real 60 by 60 JPEG is written with ImageIO, so the picked path points at an image that
        // can be decoded.
        val photo = File(info.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "me.jpg").apply {
            javax.imageio.ImageIO.write(java.awt.image.BufferedImage(60, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", this)
        }
        // The picker answers with a list holding the photo path under
        // FilePickerConst.KEY_SELECTED_MEDIA, and the activity then starts a crop.
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK, Intent().putStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, arrayListOf(photo.path)))
        val crop = shadowOf(info).nextStartedActivityForResult.intent
        assertEquals("com.android.camera.action.CROP", crop.action)
        // Nothing performs the crop under Robolectric, so the photo is copied to the file named by
        // the crop intent's output Uri. copyTo throws if that file already exists.
        photo.copyTo(File(crop.getParcelableExtra<Uri>("output")!!.path!!)) // the phone's crop app writes the square
        // The result carries no data, so the uploaded image can only come from the output file.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null)
        info.findViewById<android.widget.TextView>(R.id.tvRealName).text = "张三"
        // Choosing the woman button must be stored as userSex 1, as the assertion below expects.
        info.findViewById<android.widget.RadioButton>(R.id.btnWoman).performClick()
        info.findViewById<android.widget.TextView>(R.id.tvEmail).text = "z@example.com"
        info.findViewById<android.widget.TextView>(R.id.tvAddress).text = "科技路1号"
        info.findViewById<android.view.View>(R.id.btnUpload).performClick()
        // The activity finishing is taken as the end of the upload.
        waitUntil { info.isFinishing }
        with(user()) {
            assertEquals(listOf("张三", 1, "z@example.com", "科技路1号"), listOf(userRealName, userSex, userEmail, userDetailedAddress))
            // The avatar URL is fetched over HTTP and must match the photo byte for byte.
            assertTrue(photo.readBytes().contentEquals(OkHttpClient().newCall(Request.Builder().url(userIcon!!).build()).execute().body()!!.bytes()))
        }
    }

    @Test
    fun settingsCheckTheVersionTakeFeedbackShowRulesAndChangeThePhone() {
        myPage("13300000016")
        val settings = open("设置", SettingFragment::class.java)
        // The version check finds nothing newer and says so in a toast.
        settings.tap(R.id.tvVersion)
        toastSays("已是最新版本")
        settings.tap(R.id.shopRule)
        assertEquals("注册条款", next(main, BaseWebActivity::class.java).intent.getStringExtra("title"))
        val feedback = settings.tap(R.id.btnAppEvaluate).let { shown(main, AppEvaluateFragment::class.java) }
        // An empty remark is refused with a toast.
        feedback.tap(R.id.btnUpload)
        toastSays("请留下你的意见或反馈后提交")
        feedback.type(R.id.tvRemark, "很好用")
        feedback.tap(R.id.btnUpload)
        toastSays("感谢您的反馈")
        // After the feedback is sent, the settings fragment is back on top, so the binding screen
        // is opened from there.
        val bind = shown(main, SettingFragment::class.java).tap(R.id.bindNewAccount).let { shown(main, BindNewAccountFragment::class.java) }
        bind.type(R.id.userAccountV, "13300000017")
        bind.tap(R.id.btnCode)
        // The code is issued asynchronously after btnCode, and the backend keeps the last code per
        // phone for the test to type in.
        waitUntil { backend.accounts.lastCode("13300000017") != null }
        bind.type(R.id.codeV, backend.accounts.lastCode("13300000017")!!)
        bind.tap(R.id.btnUpload)
        // Binding a new phone sends the user to the login screen.
        next(main, LoginAndRegisterActivity::class.java)
        // A successful login with the new number proves the account's phone was changed on the
        // backend.
        assertEquals("13300000017", Config.Http.dataApi.login(ArrayMap<String, Any>().apply {
            put("account", "13300000017"); put("passWord", "secret123")
        }).blockingFirst().data!!.userPhone)
    }

    @Test
    fun loggingOutForgetsTheUserAndClosesTheMainScreen() {
        myPage("13300000018")
        open("设置", SettingFragment::class.java).tap(R.id.loginOut)
        assertTrue(main.isFinishing)
        // The default x would be returned only if the key were missing, so an empty result means
        // the id was written as an empty string.
        assertEquals("", Config.SP["user_Id", "x"])
        // Logging out opens no other screen, login included.
        assertTrue(shadowOf(main).nextStartedActivity == null)
    }
}
