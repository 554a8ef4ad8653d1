/*
 * Shows the user's invite code as a QR image and as up to six single-character boxes, with actions
 * to share the link, save the QR image and open ShareResultFragment. The link, content, is built
 * lazily from the stored user_Id and from the invite code that Config.SP supplies when the
 * fragment is constructed. initView draws the QR bitmap once the ImageView has been measured and
 * keeps it in bitmap. A long press in bindEvent asks for storage permissions, then saveImage
 * writes that same bitmap as a JPEG and toasts the path or the error.
 */
package com.selretro.zyc.ui.my.share

import android.Manifest
import android.graphics.Bitmap
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.os.Bundle
import android.os.Environment
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.zxing.client.result.ParsedResultType
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.mylhyl.zxing.scanner.encode.QREncode
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ShareFragment : CommonFragment() {
    /**
     * Read once when the fragment is constructed, so a code stored later only appears in a new
     * instance.
     */
    private val shareCode = Config.SP.get("inviteCode", "") as String
    /**
     * Lazy, so the user id is read on first use; the QR code and the share dialog both use this
     * same string.
     */
    private val content by lazy {
        "http://share.example//api/getShare?userId="+Config.SP.get("user_Id","") + "&invitationCode=$shareCode"
    }

    /**
     * Assigned only inside the post callback in initView, and read by saveImage.
     */
    private lateinit var bitmap: Bitmap

    override fun contentViewId(): Int {
        return R.layout.share_fragment
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(R.id.btnBack).setOnClickListener { pop() }

        // post waits until the view has been measured, so measuredHeight is known; the width is
        // set equal to the height to make the view square.
        requireView().findViewById<ImageView>(R.id.mQrCode).post {
            requireView().findViewById<ImageView>(R.id.mQrCode).apply {
                layoutParams = layoutParams.apply {
                    height = requireView().findViewById<ImageView>(R.id.mQrCode).measuredHeight
                    width = requireView().findViewById<ImageView>(R.id.mQrCode).measuredHeight
                }
            }
            // Encoded at 600 px in the text colour with zero margin, then shown in the squared
            // view.
            bitmap = QREncode.Builder(requireContext())
                .setColor(ContextCompat.getColor(requireContext(), R.color.textColor))
                .setMargin(0)
                .setParsedResultType(ParsedResultType.TEXT)
                .setContents(content)
                .setSize(600)
                .setSize(600)
                .build()
                .encodeAsBitmap()
            requireView().findViewById<ImageView>(R.id.mQrCode).setImageBitmap(bitmap)
        }

        // Fills the six digit views from left to right and ignores characters after the sixth. For
        // example, a 4-character code fills tvNum1 to tvNum4 and leaves the others with their
        // layout text.
        var i = 0
        for (char in shareCode) {
            when (i++) {
                0 -> requireView().findViewById<TextView>(R.id.tvNum1).text = char.toString()
                1 -> requireView().findViewById<TextView>(R.id.tvNum2).text = char.toString()
                2 -> requireView().findViewById<TextView>(R.id.tvNum3).text = char.toString()
                3 -> requireView().findViewById<TextView>(R.id.tvNum4).text = char.toString()
                4 -> requireView().findViewById<TextView>(R.id.tvNum5).text = char.toString()
                5 -> requireView().findViewById<TextView>(R.id.tvNum6).text = char.toString()
            }
        }
    }

    override fun initData() {

    }

    override fun bindEvent() {
        requireView().findViewById<TextView>(R.id.btnShare).setOnClickListener {
            // The dialog gets the same link that the QR code encodes, with the app name placed
            // before the invitation phrase in the title.
            val title = "${getString(R.string.app_name)}诚邀您加入"
            SharePickerDialog(requireContext())
                .show(content, title)
        }

        requireView().findViewById<ImageView>(R.id.mQrCode).setOnLongClickListener {
            // The image is saved only when the request reports true for the storage permissions;
            // returning true consumes the long press.
            getRxPermissions().request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe {
                if (it) saveImage()
            }
            true
        }

        requireView().findViewById<TextView>(R.id.btnInviteFriend).setOnClickListener {
            start(ShareResultFragment())
        }
    }

    internal fun saveImage() {
        // Wraps the file write in a Flowable so it passes through RxUtils.applySchedulers and the
        // lifecycle binding; it emits the absolute path once or signals the IOException.
        Flowable.create(FlowableOnSubscribe<String> {
            // 首先保存图片
            val dir = Environment.getExternalStorageDirectory().toString() + "/download/"
            // The file is named after the invite code, so saving again overwrites the earlier
            // image.
            val file = File(dir, shareCode + ".jpg")
            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(file)
                // Quality 100 is the highest JPEG setting. The stream is flushed before the path
                // is emitted, so the reported file already holds the data.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
                it.onNext(file.absolutePath)
            } catch (e: IOException) {
                e.printStackTrace()
                it.onError(e)
            } finally {
                // Closed in finally so the stream is released whether compress succeeded or threw.
                if (fos != null) {
                    fos.close()
                }
            }
        }, BackpressureStrategy.ERROR)
            .compose(RxUtils.applySchedulers())
            .compose(bindToLifecycle())
            .subscribe(object : XSubscriber<String>() {
                override fun onSuccess(data: String) {
                    toast("已保存至$data")
                }

                // Toasts the failure message, or empty text when the error has no message.
                override fun onFail(error: NetError) {
                    toast(error.message ?: "")
                }
            })
    }
}
