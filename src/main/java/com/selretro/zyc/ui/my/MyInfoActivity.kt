/*
 * Lets the user edit their profile (real name, sex, birthday, email, area, address and avatar) and
 * sends the changes to the server. initView fills the form from the ZUser passed in the launching
 * intent, and bindEvent attaches the area picker, the birthday picker, the avatar flow and the
 * submit button. The avatar flow runs in order: a permission request, then a single-image file
 * picker, then onActivityResult launching a crop intent that writes to a file named by fileName,
 * then a second result that previews the cropped file and records its path in photoPath. fileName
 * is shared by both result branches, and submit reads photoPath, so a new crop replaces the avatar
 * that is sent.
 */
package com.selretro.zyc.ui.my

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.majiaqi.lib.common.activity.CommonActivity
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.tools.other.GsonUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.bean.ZUser
import com.selretro.zyc.tools.AppJsonFileReader
import com.selretro.zyc.tools.ImageFileUtil
import com.selretro.zyc.tools.SoftHideKeyBoardUtil
import com.lljjcoder.citypickerview.model.JsonArea
import com.lljjcoder.citypickerview.widget.CityPicker
import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst
import kotlinx.android.synthetic.main.my_info_fragment.*
import java.io.File
import java.util.Date

class MyInfoActivity : CommonActivity() {
    /**
     * Set only inside initView when the "user" extra is present; submit later reads its userIcon
     * as the fallback avatar value.
     */
    private lateinit var user: ZUser


    //文件选择
    val filePath = ArrayList<String>()
    //裁剪
    private val CROP_IMAGE = 3
    /**
     * Stays empty until a crop succeeds; submit uses this emptiness to choose between the existing
     * icon value and a Base64 encoding of the cropped file.
     */
    private var photoPath = ""
    /**
     * Regenerated as "headImage" + current millis + ".jpg" on each avatar tap, so each crop writes
     * a separate file; both onActivityResult branches build the same output URI from it.
     */
    var fileName = "headImage.jpg"

    override fun initStatusBar() {
        super.initStatusBar()
        SoftHideKeyBoardUtil.assistActivity(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener {
            finish()
        }

        tvTitle.text = "完善资料"
        // Fields are filled only when the extra exists; null strings fall back to "" so the views
        // never receive null.
        intent.getParcelableExtra<ZUser?>("user")?.let {
            user = it
            ILFactory.getLoader().loadCircle(user.userIcon ?: "", ivImage, Config.headOp)
            tvRealName.setText(user.userRealName)
            // Sex code 0 checks the man button and 1 the woman button; any other value leaves the
            // group unchecked, which submit then sends as 2.
            when (user.userSex) {
                0 -> sexGroup.check(R.id.btnMan)
                1 -> sexGroup.check(R.id.btnWoman)
            }
            tvBirthday.text = user.userBirthday ?: ""

            tvEmail.setText(user.userEmail ?: "")

            tvArea.text = user.userSite ?: ""

            tvAddress.setText(user.userDetailedAddress ?: "")
        }
    }

    /**
     * Lazy, so area.json is read and parsed only the first time the area field is tapped; the
     * initial wheel positions come from Config.currentPoint.
     */
    private val cityPicker: CityPicker by lazy {
        val json = AppJsonFileReader.getJson(context, "area.json")
        val area = GsonUtils.fromJson(json, JsonArea::class.java)
        CityPicker.Builder(context).textSize(20).titleTextColor("#333333")
            .backgroundPop(0x00000000).textColor(Color.parseColor("#333333")).provinceCyclic(false)
            .cityCyclic(false).districtCyclic(false).visibleItemsCount(5)
            .province(Config.currentPoint.province).city(Config.currentPoint.city)
            .district(Config.currentPoint.district)
            .itemPadding(10).confirTextColor("#333333").build(area.dataList).apply {
                setOnCityItemClickListener(object : CityPicker.OnCityItemClickListener {
                    override fun onCancel() {

                    }

                    override fun onSelected(vararg citySelected: String?) {
                        // Province, city and district are joined with no separator, e.g. "A", "B",
                        // "C" becomes "ABC"; this text is what submit sends as userSite.
                        val area = citySelected[0] + citySelected[1] + citySelected[2]
                        findViewById<TextView>(R.id.tvArea).text = area
                    }
                })
            }
    }

    override fun bindEvent() {
        tvArea.setOnClickListener {
            Kits.XKeyboard.hideKeyboard(tvRealName)
            cityPicker.show()
        }

        //生日
        tvBirthday.setOnClickListener {
            Kits.XKeyboard.hideKeyboard(tvRealName)
            timePicker.show()
        }

        ivImage.setOnClickListener {
            // The subscriber gets one boolean for the combined request, so the picker opens only
            // when all three permissions are granted.
            rxPermissions.request(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            ).subscribe {
                if (it) {
                    fileName = "headImage" + System.currentTimeMillis() + ".jpg"
                    // At most one file can be picked, and the previous pick in filePath is passed
                    // back as the preselected item.
                    FilePickerBuilder.instance.setMaxCount(1)
                        .setSelectedFiles(filePath)
                        .setActivityTheme(R.style.FilePickerTheme)
                        .setActivityTitle("选中头像")
                        .enableVideoPicker(false)
                        .enableCameraSupport(true)
                        .showGifs(false)
                        .showFolderView(true)
                        .enableSelectAll(false)
                        .enableImagePicker(true)
                        .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .pickPhoto(this)
                    context.overridePendingTransition(
                        R.anim.common_move_right_in_activity,
                        R.anim.common_move_left_out_activity
                    )
                } else {
                    toast("权限未许可无法使用！")
                }
            }
        }

        btnUpload.setOnClickListener { submit() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The output URI is rebuilt on every result from the current fileName, so the crop request
        // and the crop result point at the same file.
        val externalStorageDirectory = Environment.getExternalStorageDirectory()//得到外存目录
        val out = Uri.parse("file:///" + externalStorageDirectory.path + "/" + fileName)
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                //选择图片或者视频
                val dataList = data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA)
                // A null or empty selection returns early and leaves the previous filePath entry
                // and avatar untouched.
                if (Kits.XEmpty.check(dataList)) return
                val path = dataList!![0]
                filePath.clear()
                filePath.add(path)

                // On Android N and later a content URI from this FileProvider authority is used;
                // older versions get a plain file URI.
                var filePathUri: Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(
                        context,
                        "com.selretro.zyc.droidninja.filepicker.provider",
                        File(path)
                    )
                } else {
                    Uri.fromFile(File(path))
                }
                // The crop action is not guaranteed to exist on every device, so its absence is
                // caught below and reported with a toast instead of crashing.
                try {
                    val picIntent = Intent("com.android.camera.action.CROP")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // These grants let the external crop app read and write the content URI
                        // passed to it.
                        picIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        picIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    }
                    picIntent.setDataAndType(filePathUri, "image/*")
                    // 设置裁剪
                    picIntent.putExtra("crop", "true")
                    // aspectX aspectY 是宽高的比例
                    picIntent.putExtra("aspectX", 1)
                    // A 1:1 aspect ratio together with the 600x600 output below yields a square
                    // avatar.
                    picIntent.putExtra("aspectY", 1)
                    // outputX,outputY 是剪裁图片的宽高
                    picIntent.putExtra("outputX", 600)
                    picIntent.putExtra("outputY", 600)
                    picIntent.putExtra("scale", true)
                    // The crop is written to the file at out, and with return-data false no bitmap
                    // comes back in the extras; the CROP_IMAGE branch reads the file instead.
                    picIntent.putExtra("output", out) //Save to modified URI
                    picIntent.putExtra("return-data", false)
                    picIntent.putExtra(
                        "outputFormat",
                        Bitmap.CompressFormat.JPEG.toString()
                    )
                    picIntent.putExtra("noFaceDetection", true)

                    startActivityForResult(
                        picIntent,
                        CROP_IMAGE
                    )//带返回值的
                } catch (anfe: ActivityNotFoundException) {
                    // display an error message
                    val errorMessage = "当前设备不支持头像剪裁功能"
                    toast(errorMessage)
                }
            }
        } else if (requestCode == CROP_IMAGE && resultCode == RESULT_OK) {
            try {
                // photoPath is set before decoding, so submit still uploads the cropped file even
                // when the preview load fails and is caught.
                photoPath = out.path ?: ""
                ILFactory.getLoader()
                    .loadCircle(BitmapFactory.decodeFile(photoPath), ivImage, Config.headOp)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Pattern applied to the picked date, giving a four-digit year, two-digit month and two-digit
     * day joined by hyphens; submit sends this text unchanged.
     */
    var format = "yyyy-MM-dd"
    /**
     * Built lazily on the first tap; the type array enables only the year, month and day wheels.
     */
    private val timePicker: TimePickerView by lazy {
        TimePickerBuilder(context, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date, v: View?) {
                tvBirthday.text = Kits.XDate.getTime(date, format)
            }
        })
            .setType(booleanArrayOf(true, true, true, false, false, false))// 只显示年月日
            .setCancelText("取消")//取消按钮文字
            .setSubmitText("确定")//确认按钮文字
            .setTitleText("请选择出生日期")//标题
            .setOutSideCancelable(false)
            .isCyclic(true)//是否循环滚动
            .setTitleColor(ContextCompat.getColor(context, R.color.themeColor))//标题文字颜色
            .setSubmitColor(ContextCompat.getColor(context, R.color.themeColor))//确定按钮文字颜色
            .setCancelColor(ContextCompat.getColor(context, R.color.themeColor))//取消按钮文字颜色
            .setTitleBgColor(ContextCompat.getColor(context, R.color.baseBackground))//标题背景颜色
            .setBgColor(0xffffffff.toInt())//滚轮背景颜色
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false)//是否显示为对话框样式
            .build()
    }

    /**
     * 请求修改用户信息
     */
    private fun submit() {
        // The loading indicator is hidden in both onSuccess and onFail, so every network outcome
        // clears it.
        showLoading("")
        val userRealName = tvRealName.text.toString()
        // Mirrors the mapping in initView: 0 for man, 1 for woman, and 2 when neither button is
        // checked.
        val sex = when (sexGroup.checkedRadioButtonId) {
            R.id.btnMan -> 0
            R.id.btnWoman -> 1
            else -> 2
        }
        val birthday = tvBirthday.text.toString()
        val email = tvEmail.text.toString()
        val area = tvArea.text.toString()
        val address = tvAddress.text.toString()
        // Without a new crop, the existing icon value (or "") is sent back; otherwise the cropped
        // file is Base64-encoded and sent in its place.
        val headPic = if (photoPath.isEmpty()) (user.userIcon ?: "") else {
            ImageFileUtil.encodeBase64File(photoPath)
        }
        val map = ArrayMap<String, Any>().apply {
            // The id comes from stored preferences under "user_Id" and is cast to String,
            // defaulting to "" when the key is absent.
            put("id", Config.SP.get("user_Id", "") as String)
            put("userRealName", userRealName)
            put("userEmail", email)
            put("userBirthday", birthday)
            put("userSex", sex)
            put("userSite", area)
            put("userDetailedAddress", address)
            put("userIcon", headPic)
        }
        // bindToLifecycle ties the request to this activity's lifecycle, so the subscription is
        // released when the activity goes away.
        Config.Http.dataApi.changeUserInfo(map).compose<BaseResult>(bindToLifecycle())
            .compose(RxUtils.applySchedulers<BaseResult>()).subscribe(
                object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                        hideLoading()
                        // Only a successful server result closes the screen; otherwise the server
                        // message is shown and the form stays open for correction.
                        if (data.isSuccess) {
                            finish()
                        } else {
                            toast(data.msg)
                        }
                    }

                    override fun onFail(error: NetError) {
                        // The base failure handling runs first, then the loading indicator started
                        // in submit is hidden.
                        super.onFail(error)
                        hideLoading()
                    }
                }
            )
    }

    override fun initData() {
    }

    override fun contentViewId(): Int = R.layout.my_info_fragment
}
