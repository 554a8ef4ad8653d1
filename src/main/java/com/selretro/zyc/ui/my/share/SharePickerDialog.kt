/*
 * Shows a full-width dialog at the bottom of the screen that shares a web link to WeChat chat or
 * WeChat Moments through the Umeng share SDK. The caller passes the link and its description to
 * show(content, description), which builds the UMWeb before the dialog appears. Both share buttons
 * then send that same UMWeb with one shared listener.
 */
package com.selretro.zyc.ui.my.share

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.selretro.zyc.R
import com.selretro.zyc.base.BaseDialog
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

class SharePickerDialog(context: Context) : BaseDialog(context) {
    /**
     * Built only in show(content, description); a share button tapped before that call reaches an
     * uninitialized lateinit and throws.
     */
    private lateinit var web: UMWeb
    private var content = ""
    private var description = ""
    private var mISimpleCallback: ISimpleCallback<String>? = null

    private val listener = object : UMShareListener {
        override fun onStart(p0: SHARE_MEDIA?) {
        }

        override fun onResult(p0: SHARE_MEDIA?) {
        }

        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
        }

        override fun onCancel(p0: SHARE_MEDIA?) {
        }
    }

    override fun getView(): Int {
        return R.layout.share_pop_windows
    }

    init {
        window?.setWindowAnimations(R.style.picker_dialog_anim)

        // Width matches the screen and height wraps the share layout, so with bottom gravity the
        // dialog sits like a sheet.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        window?.setGravity(Gravity.BOTTOM)
    }

    override fun reader(context: Context, view: View) {

        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        popupWindow.setBackgroundDrawable(ColorDrawable(0))

        popupWindow.isOutsideTouchable = true

        popupWindow.isTouchable = true

        view.findViewById<View>(R.id.share_cancel)
            .setOnClickListener { dismiss() }

        view.findViewById<View>(R.id.wechat)
            .setOnClickListener {
                // The context given to the constructor must be an Activity, because ShareAction is
                // built from it; any other Context fails this cast.
                ShareAction(context as Activity).setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(web)
                    .setCallback(listener)
                    .share()
            }

        view.findViewById<View>(R.id.wechatmoments)
            .setOnClickListener {
                ShareAction(context as Activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(web)
                    .setCallback(listener)
                    .share()
            }
    }


    fun show(content: String, description: String) {
        this.content = content
        this.description = description
        // content becomes the link URL. The title is always the app name and the thumbnail is a
        // fixed drawable, so only the URL and the description change per call.
        web = UMWeb(content)
        web.title = context.getString(R.string.app_name)
        web.setThumb(UMImage(context, R.drawable.share))
        web.description = description
        // Shown last so that web is ready before any button can be tapped.
        show()
    }
}
