/*
 * Lets the user create or edit a live room, prefilling name, category and cover from a LiveRoom
 * passed as the "room" intent extra. The category id rides on the tvLabel view's tag, which the
 * submit handler reads back. A cover picked through the file picker is recorded in images by
 * onActivityResult. On submit that path is Base64-encoded and sent with the other fields to
 * applyLiveRoom.
 */
package com.selretro.zyc.ui.live

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.ui.picker.ActionSheetTools
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.tools.ImageFileUtil
import com.selretro.zyc.ui.live.base.LiveRoom
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst

class CreateLiveRoomActivity : CommonActivity() {



    override fun contentViewId(): Int {
        return R.layout.create_live_room_activity
    }

    /**
     * Null when the intent has no "room" extra; the fields then start blank and roomId is sent as
     * null.
     */
    var room: LiveRoom? = null

    override fun initData() {

    }

    /**
     * Filled only by onActivityResult, and only the first path is read on submit; while it stays
     * empty, roomImage is sent as an empty string.
     */
    var images: ArrayList<String> = arrayListOf()
    private val actionSheetTools: ActionSheetTools by lazy { ActionSheetTools() }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        findViewById<TextView>(R.id.tvTitle).run { text = "我的直播间" }


        room = intent.getParcelableExtra("room")


        findViewById<EditText>(R.id.tvName).run { setText(room?.roomName ?: "") }
        findViewById<TextView>(R.id.tvLabel).run { text = room?.typeName ?: "" }
        // The tag stores the category id; submit reads it with an as? String cast, so an id stored
        // as any other type counts as no category selected.
        findViewById<TextView>(R.id.tvLabel).run { tag = room?.typeId }
        ILFactory.getLoader().loadNet(findViewById(R.id.ivImage), room?.roomImage ?: "", ILoader.Options(R.drawable.upload, R.drawable.upload))


        findViewById<TextView>(R.id.tvLabel).setOnClickListener {
            // Hides the keyboard before the bottom sheet opens, since the name field may still
            // have focus.
            Kits.XKeyboard.hideKeyboard(findViewById(R.id.tvName))
            actionSheetTools.showBottomSelectView(context, "", Config.Data.classifyData(), findViewById<TextView>(R.id.tvLabel))
        }
        findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            // A null, empty or blank id stops the request before the loading indicator is shown.
            val typeId = findViewById<TextView>(R.id.tvLabel).tag as? String
            if (typeId.isNullOrBlank()) {
                toast("请选择房间类目")
                return@setOnClickListener
            }
            showLoading("")
            // An encoding failure falls back to an empty string, so the request is still sent,
            // just without a cover.
            val imageBase64 = if (images.isNotEmpty()) try {
                ImageFileUtil.encodeBase64File(images[0])
            } catch (e: Exception) {
                ""
            } else ""
            Config.Http.dataApi
                    .applyLiveRoom(Config.Http.buildParams()
                            .apply {
                                this["roomName"] = findViewById<EditText>(R.id.tvName).text.toString()
                                this["typeId"] = typeId
                                this["typeName"] = findViewById<TextView>(R.id.tvLabel).text.toString()
                                this["roomImage"] = imageBase64
                                // Carries the existing room's id when editing, and null when the
                                // screen was opened without a room.
                                this["roomId"] = room?.roomId
                            })
                    .compose(RxUtils.applySchedulers<BaseResult>())
                    .subscribe(object : XSubscriber<BaseResult>() {
                        // Both callbacks call hideLoading to dismiss the indicator shown before
                        // the request, whichever way the call ends.
                        override fun onSuccess(data: BaseResult) {
                            hideLoading()
                            // The screen closes only on a successful result; otherwise it stays
                            // open with the server's message, so the user can retry.
                            if (data.isSuccess()) {
                                finish()
                            } else {
                                toast(data.msg)
                            }
                        }

                        override fun onFail(error: NetError) {
                            hideLoading()
                            toast(error.message)
                        }
                    })
        }


    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.ivImage).setOnClickListener {
            Kits.XKeyboard.hideKeyboard(findViewById(R.id.tvName))
            // The picker opens only once both storage permissions are granted; a refusal just
            // shows a toast.
            rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .subscribe { isGranted ->
                        if (isGranted) {
                            // The max count of 1 means the result carries a single path, which
                            // matches the images[0] read on submit.
                            FilePickerBuilder.getInstance()
                                    .setMaxCount(1)
                                    .setSelectedFiles(ArrayList())
                                    .setActivityTheme(R.style.FilePickerTheme)
                                    .setActivityTitle("图片选择")
                                    .enableVideoPicker(false)
                                    .enableCameraSupport(true)
                                    .showGifs(false)
                                    .showFolderView(true)
                                    .enableSelectAll(false)
                                    .enableImagePicker(true)
                                    .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                    .pickPhoto(this)
                            context.overridePendingTransition(R.anim.common_move_right_in_activity, R.anim.common_move_left_out_activity)
                        } else {
                            toast("未授予权限，无法使用当前功能")
                        }
                    }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the photo picker are handled here; any other request code is ignored.
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val photoPaths = data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA)
                // An empty or missing selection returns early, keeping any earlier pick and its
                // preview.
                if (photoPaths == null || photoPaths.isEmpty()) {
                    return
                }
                // The whole list is replaced, so a new pick overrides the previous cover, and
                // Glide previews the local file in the same view.
                images = photoPaths
                val url = photoPaths[0]
                Glide.with(findViewById<ImageView>(R.id.ivImage)).load(url).into(findViewById(R.id.ivImage))
            }
        }
    }

}
