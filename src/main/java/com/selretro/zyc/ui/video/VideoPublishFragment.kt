/*
 * Lets the user pick or record one video, choose a category, enter a title, phone and description,
 * and publish it. The picker result arrives in onActivityResult, which stores the file path in
 * path and shows a preview. The submit button runs upload, which checks the form and builds the
 * request parameters. Files over 20 MB go through compressVideo first, whose success hands the
 * compressed copy to oss, while smaller files go straight to oss. oss uploads the file, puts the
 * returned URL into the parameters as videoPath, then sends them through saveVideo and closes the
 * screen when the server reports success.
 */
package com.selretro.zyc.ui.video

import android.app.Activity
import android.content.Intent
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.tools.io.FileUtils
import android.majiaqi.lib.tools.other.RegularUtils
import android.majiaqi.lib.ui.picker.ActionSheetTools
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.collection.ArrayMap

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.tools.Glide4Engine
import com.selretro.zyc.tools.OssManager
import com.selretro.zyc.tools.isNull
import com.vincent.videocompressor.VideoCompress
import com.zhihu.matisse.Matisse

import java.io.File

import me.bzcoder.mediapicker.SmartMediaPicker
import me.bzcoder.mediapicker.config.MediaPickerEnum

class VideoPublishFragment : CommonFragment() {

    /**
     * Local path of the chosen video. It stays empty until a picker result arrives, and upload
     * stops while it is empty.
     */
    private var path = ""

    /**
     * Both picker buttons share this one builder, and each click sets the picker type on it before
     * building, so the type always matches the button pressed. It allows zero images and one
     * video, and the length limit works out to 1000 * 120 * 0.50 = 60000.
     */
    private val builder: SmartMediaPicker.Builder by lazy {
        SmartMediaPicker.builder(this)
            .withMaxImageSelectable(0)
            .withMaxVideoSelectable(1)
            .withCountable(true)
            .withMaxVideoLength((1000 * 120 * 0.50).toLong())
            .withMaxVideoSize(20)
            .withMaxHeight(4500)
            .withMaxWidth(4500)
            .withMaxImageSize(15)
            .withIsMirror(false)
            .withImageEngine(Glide4Engine())
    }

    private val mActionSheetTools: ActionSheetTools by lazy {
        ActionSheetTools()
    }

    override fun contentViewId(): Int {
        return R.layout.video_publish_fragment
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tvTitle).text = "发布视频"
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            pop()
        }
    }

    override fun initData() {

    }

    /**
     * The category sheet is given the tvLabel view itself, and upload later reads the chosen
     * category id from that view's tag.
     */
    override fun bindEvent() {
        requireView().findViewById<ImageView>(R.id.btnVideo).setOnClickListener {
            builder.withMediaPickerType(MediaPickerEnum.CAMERA).build().show()
        }
        requireView().findViewById<ImageView>(R.id.btnImage).setOnClickListener {
            builder.withMediaPickerType(MediaPickerEnum.PHOTO_PICKER).build().show()
        }
        requireView().findViewById<TextView>(R.id.tvLabel).setOnClickListener {
            Kits.XKeyboard.hideKeyboard(requireView().findViewById(R.id.tvName))
            mActionSheetTools.showBottomSelectView(
                context,
                "",
                Config.Data.classifyData(),
                requireView().findViewById<TextView>(R.id.tvLabel)
            )
        }
        requireView().findViewById<Button>(R.id.btnLogin).setOnClickListener {
            upload()
        }
    }

    /**
     * The checks run in the order category, title, phone, video, and the first one that fails
     * returns, so only one prompt appears at a time.
     */
    private fun upload() {
        Kits.XKeyboard.hideKeyboard(requireView().findViewById(R.id.tvName))
        val name = requireView().findViewById<EditText>(R.id.tvName).text.toString()
        val phone = requireView().findViewById<EditText>(R.id.tvPhone).text.toString()
        // as? String gives null when the tag is unset or is not a String, and isNullOrBlank then
        // blocks the upload.
        val typeId: String? = requireView().findViewById<TextView>(R.id.tvLabel).tag as? String
        if (typeId.isNullOrBlank()) {
            toast("请选择视频类目")
            return
        }
        if (name.isNull("请填写视频标题")) return
        if (phone.isNull("请填写联系电话")) return
        if (path.isNull("请选择或拍摄视频")) return
        val params = Config.Http.buildParams()
        params["typeId"] = typeId
        params["videoTitle"] = name
        params["videoUserMobile"] = phone
        params["videoContent"] = RegularUtils.replaceBlank(requireView().findViewById<EditText>(R.id.tvContent).text.toString())
        params["merchantId"] = Config.SP.get("merchantId", "")

        // Videos larger than 20 MB are compressed before upload
        val mb = File(path).length() / 1024 / 1024
        // Integer division truncates the size, so a 21,500,000-byte file gives 20 and is uploaded
        // uncompressed. Only files of 21 MiB (22,020,096 bytes) or more are compressed.
        if (mb > 20) {
            compressVideo(params, mb)
        } else {
            // On this branch the loading dialog opens here, while on the compress branch onStart
            // opens it. oss only updates or hides the dialog.
            showLoading("正在上传视频")
            oss(path, params, false)
        }
    }

    /**
     * The compressed copy is written to the public Downloads folder under a name stamped with the
     * current time. fileSize is only used in the progress text.
     */
    private fun compressVideo(params: ArrayMap<String, Any>, fileSize: Long) {
        val destPath =
            "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath}${File.separator}VID_${
                Kits.XDate.getCurDateStr(
                    "yyyyMMdd_HHmmss"
                )
            }.mp4"
        VideoCompress.VideoCompressTask(
            object : VideoCompress.CompressListener {
                override fun onStart() {
                    Log.e(
                        "压缩时间",
                        "${Kits.XDate.getCurDateStr("yyyy-MM-dd HH:mm:ss") ?: ""} "
                    )
                    showLoading("处理中：${fileSize}M")
                }

                override fun onSuccess() {
                    Log.e(
                        "压缩时间",
                        " ${Kits.XDate.getCurDateStr("yyyy-MM-dd HH:mm:ss") ?: ""}"
                    )
                    Log.e("压缩size", " ${File(destPath).length() / 1024 / 1024}")
                    // del is true here, so the compressed copy is removed after a successful
                    // upload, and the originally selected file is kept.
                    oss(destPath, params, true)
                }

                override fun onFail() {
                    hideLoading()
                    toast("视频处理失败")
                }

                // Progress is posted through uiHandler before it touches the dialog, and percent
                // is cut to a whole number, so 42.9 shows as 42%.
                override fun onProgress(percent: Float) {
                    uiHandler.post {
                        updateLoadMsg("处理中：${fileSize}M ${percent.toInt()}%")
                    }
                }
            }, 2
        ).execute(path, destPath)
    }

    /**
     * del decides whether the file at path is deleted once the storage upload succeeds. The
     * publish request is sent only after that upload returns a URL.
     */
    fun oss(path: String, params: ArrayMap<String, Any>, del: Boolean) {
        OssManager.getInstance().uploadVideo(
            context,
            0,
            path,
            object : OssManager.OnUploadListener {
                override fun onProgress(
                    position: Int,
                    currentSize: Long,
                    totalSize: Long
                ) {
                    // Sizes are truncated to whole MB, so a 900 KB upload shows 0/0M.
                    val current = (currentSize / 1024 / 1024).toInt()
                    val total = (totalSize / 1024 / 1024).toInt()
                    uiHandler.post {
                        updateLoadMsg("发布中【$current/${total}M】")
                    }
                }

                override fun onSuccess(
                    position: Int,
                    uploadPath: String,
                    imageUrl: String
                ) {
                    uiHandler.post {
                        updateLoadMsg("请稍候【100%】")
                    }
                    // The URL returned by the upload is stored as videoPath in the same params map
                    // that upload built.
                    params["videoPath"] = imageUrl
                    if (del)
                        FileUtils.deleteFile(path)
                    Config.Http.dataApi
                        .saveVideo(params)
                        .compose(RxUtils.applySchedulers())
                        .compose(this@VideoPublishFragment.bindToLifecycle())
                        .subscribe(object : XSubscriber<BaseResult>() {
                            override fun onSuccess(data: BaseResult) {
                                hideLoading()
                                toast(data.msg)
                                // The server message is shown in both cases, but the screen closes
                                // only when isSuccess is true.
                                if (data.isSuccess)
                                    pop()
                            }

                            override fun onFail(error: NetError) {
                                super.onFail(error)
                                hideLoading()
                            }
                        })
                }

                // When the upload fails, the dialog is closed without a message.
                override fun onFailure(position: Int) {
                    uiHandler.post {
                        hideLoading()
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 23 reads paths through Matisse, and 101 reads the CAMERA_PATH extra. Any
        // other code leaves the list empty, so path stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            var result = ArrayList<String>()
            when (requestCode) {
                23 -> {
                    result = Matisse.obtainPathResult(data) as java.util.ArrayList<String>
                }
                101 -> {
                    result = data?.getStringArrayListExtra("CAMERA_PATH") ?: ArrayList()
                }
            }
            if (!Kits.XEmpty.check(result)) {
                try {
                    // Only the first returned path is used, and a new pick replaces the previous
                    // video.
                    path = result[0]
                    val file = File(path)
                    Log.e("文件大小", " ${file.length() / 1024 / 1024}")
                    // If reading the file or loading the preview throws, the exception is printed,
                    // and path keeps the value just assigned.
                    ILFactory.getLoader().loadFile(requireView().findViewById(R.id.ivImage), File(path), null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Picker returned without capturing, usually because the camera permission is missing
        if (resultCode == 103){
            toast("请检查相机权限")
        }
    }
}
