/*
 * Loads a merchant's stored application, shows it in an editable form, and sends the edited form
 * back to the server. initData fetches the record by the merchantId saved in Config.SP, and
 * showViewInfo fills the views from it. Area text comes from a lazily built CityPicker, and the
 * two photos come from a file picker launched by choose() and received in onActivityResult.
 * shopImage and businessImage are shared across these steps: each holds either the server URL from
 * the load or a local path chosen by the user. check() validates the form, turns local paths into
 * base64, and posts the result.
 */
package com.selretro.zyc.ui.my.business

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.tools.other.GsonUtils
import android.majiaqi.lib.tools.other.RegularUtils
import android.os.Bundle

import androidx.collection.ArrayMap

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.tools.AppJsonFileReader
import com.selretro.zyc.tools.ImageFileUtil
import com.selretro.zyc.tools.isNotPhone
import com.selretro.zyc.tools.isNull
import com.lljjcoder.citypickerview.model.JsonArea
import com.lljjcoder.citypickerview.widget.CityPicker

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst

import kotlinx.android.synthetic.main.business_apply_detail_fragment.*

import java.io.File

/**
 * 入驻申请详情页
 */
class BusinessApplyDetailFragment : CommonFragment() {
    override fun contentViewId(): Int {
        return R.layout.business_apply_detail_fragment
    }

    /**
     * The image click listeners set this before calling choose(), and onActivityResult reads it to
     * pick the slot for the returned path. Any value other than 0 or 1 makes the picker result be
     * ignored.
     */
    private var imageSelectorType = 0 //0-店铺图片 1-营业执照
    /**
     * Holds a remote URL after loading, or a local file path after picking. check() tells the two
     * apart by the "http" prefix.
     */
    private var shopImage = ""
    private var businessImage = ""

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "商家资料"
        btnBack.setOnClickListener { pop() }
    }


    override fun bindEvent() {
        tvArea.setOnClickListener {
            Kits.XKeyboard.hideKeyboard(tvName)
            cityPicker.show()
        }
        ivShopImage.setOnClickListener {
            imageSelectorType = 0
            choose()
        }
        ivBusinessImage.setOnClickListener {
            imageSelectorType = 1
            choose()
        }
        btnLogin.setOnClickListener { check() }
    }

    override fun initData() {
        showLoading("")
        // Saving in check() reads merchantId from the same Config.SP key with the same empty
        // default, so the save targets the record loaded here.
        Config.Http.dataApi.selectMerechantById(Config.Http.buildParams().apply {
            this["merchantId"] = Config.SP.get("merchantId","")
        }).compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseTResult<ArrayMap<String, Any>>>() {
                override fun onSuccess(data: BaseTResult<ArrayMap<String, Any>>) {
                    hideLoading()
                    if (data.isSuccess) {
                        showViewInfo(data.data!!)
                    } else {
                        toast(data.msg)
                        // A server-reported failure closes the page after the message. A network
                        // failure (onFail) keeps the page open with an empty form.
                        pop()
                    }
                }

                override fun onFail(error: NetError) {
                    super.onFail(error)
                    hideLoading()
                }
            })
    }

    /**
     * Each missing key falls back to an empty string, so the view stays blank instead of showing
     * "null". Non-string values appear as their toString form.
     */
    private fun showViewInfo(params: ArrayMap<String, Any>) {
        tvName.setText((params["name"] ?: "").toString())
        tvShopName.setText((params["merchantName"] ?: "").toString())
        tvArea.setText((params["locationMessage"] ?: "").toString())
        tvAddress.setText((params["merchantAddress"] ?: "").toString())
        tvIDNum.setText((params["idCard"] ?: "").toString())
        userAccountV.setText((params["merchantPhone"] ?: "").toString())
        // If the user never picks a new shop photo, check() sends this URL back unchanged.
        shopImage = (params["merchantImg"] ?: "").toString()
        ILFactory.getLoader().loadNet(ivShopImage, shopImage, null)
        businessImage = (params["businessLicense"] ?: "").toString()
        ILFactory.getLoader().loadNet(ivBusinessImage, businessImage, null)
        tvBusinessScope.setText((params["businessScope"] ?: "").toString())
    }


    //校验提交数据
    private fun check() {
        // Fields are checked in screen order, and the method returns at the first failing check. A
        // single tap therefore reports at most one problem.
        Kits.XKeyboard.hideKeyboard(tvName)
        val name = tvName.text.toString()
        if (name.isNull("请填写法人姓名")) return
        val shopName = tvShopName.text.toString()
        if (shopName.isNull("请填写商户名称")) return
        val area = tvArea.text.toString()
        if (area.isNull("选择地区信息")) return
        val address = tvAddress.text.toString()
        if (address.isNull("请填写详细地址")) return
        val iDNum = tvIDNum.text.toString()
        if (iDNum.isNull("请填写身份证号码")) return
        val phoneNum = userAccountV.text.toString()
        if (phoneNum.isNotPhone("请填写手机号码")) return
        if (shopImage.isNull("请上传门店照片")) return
        if (businessImage.isNull("请上传营业执照")) return
        // A value with the "http" prefix is sent as it is. Anything else is treated as a file
        // path, such as /sdcard/a.jpg, and sent as the base64 text from ImageFileUtil.
        val shopImageStr = if (shopImage.startsWith("http")) shopImage else ImageFileUtil.encodeBase64File(shopImage)
        val businessImageStr = if (businessImage.startsWith("http")) businessImage else ImageFileUtil.encodeBase64File(businessImage)
        // The emptiness check runs on the text after RegularUtils.replaceBlank, not on the raw
        // input. The image encoding above has already happened even if this check then fails.
        val businessScope = RegularUtils.replaceBlank(tvBusinessScope.text.toString())
        if (businessScope.isNull("请填写经营范围")) return
        val params = Config.Http.buildParams()
        params["id"] = Config.SP.get("merchantId","").toString()
        params["name"] = name
        params["merchantName"] = shopName
        params["locationMessage"] = area
        params["merchantAddress"] = address
        params["idCard"] = iDNum
        params["merchantPhone"] = phoneNum
        params["merchantImg"] = shopImageStr
        params["businessLicense"] = businessImageStr
        params["businessScope"] = businessScope
        showLoading("")
        Config.Http.dataApi.saveMerchantInfo(params)
            .compose(bindToLifecycle())
            .compose(RxUtils.applySchedulers())
            .subscribe(object : XSubscriber<BaseResult>() {
                override fun onSuccess(data: BaseResult) {
                    hideLoading()
                    toast(data.msg)
                    // The server message is shown in both outcomes. The page closes only on
                    // success, so the user can correct the form and retry.
                    if (data.isSuccess) {
                        pop()
                    }
                }

                override fun onFail(error: NetError) {
                    super.onFail(error)
                    hideLoading()
                }
            })
    }

    @SuppressLint("CheckResult")
    private fun choose() {
        // The subscriber receives a single boolean for the two storage permissions together. The
        // picker opens only when that boolean is true.
        getRxPermissions().request(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe {
            if (it) {
                val list = ArrayList<String>()
                // The active slot's current value is passed as the preselected file. Before any
                // pick this is an empty string or the loaded URL.
                list.add(if (imageSelectorType == 0) shopImage else businessImage)
                FilePickerBuilder.getInstance()
                    .setMaxCount(1)
                    .setSelectedFiles(list)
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
                // The transition is applied right after the picker activity is started, so it
                // animates that launch.
                hostActivity.overridePendingTransition(R.anim.common_move_right_in_activity, R.anim.common_move_left_out_activity)
            } else {
                toast("未授予权限，无法使用当前功能")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK photo-picker result that carries data is handled. A cancelled pick leaves the
        // previous image and path untouched.
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO
            && resultCode == RESULT_OK
            && data != null
        ) {
            // setMaxCount(1) in choose() limits the result to one file, so only the first path is
            // used. An absent or empty list returns without changes.
            val pathList = data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA) ?: return
            if (pathList.isEmpty()) return
            when (imageSelectorType) {
                0 -> {
                    shopImage = pathList[0]
                    ILFactory.getLoader().loadFile(ivShopImage, File(pathList[0]), null)
                }
                1 -> {
                    businessImage = pathList[0]
                    ILFactory.getLoader().loadFile(ivBusinessImage, File(pathList[0]), null)
                }
            }
        }
    }


    /**
     * 选择城市操作
     */
    private val cityPicker: CityPicker by lazy {
        // This block runs on the first tap of tvArea. area.json is therefore read and parsed at
        // most once per fragment instance, on the main thread inside the click.
        val cityJson = AppJsonFileReader.getJson(context, "area.json")
        val area = GsonUtils.fromJson(cityJson, JsonArea::class.java)
        // The picker is preselected with the province, city and district from Config.currentPoint,
        // not with the area text already shown in tvArea.
        val cityPicker = CityPicker.Builder(context)
            .textSize(20)
            .titleTextColor("#333333")
            .backgroundPop(0)
            .textColor(Color.parseColor("#333333"))
            .provinceCyclic(false)
            .cityCyclic(false)
            .districtCyclic(false)
            .visibleItemsCount(5)
            .province(Config.currentPoint.province)
            .city(Config.currentPoint.city)
            .district(Config.currentPoint.district)
            .itemPadding(10)
            .confirTextColor("#333333")
            .build(area.dataList)

        if (cityPicker != null) {
            cityPicker.setOnCityItemClickListener(object : CityPicker.OnCityItemClickListener {
                override fun onSelected(vararg citySelected: String?) {
                    // The three parts are joined with no separator, so "A", "B", "C" becomes
                    // "ABC". A null element is inserted by the string template as the text "null".
                    val area = "${citySelected[0]}${citySelected[1]}${citySelected[2]}"
                    tvArea.text = area
                }

                // Cancelling keeps whatever area text was already shown.
                override fun onCancel() {}
            })
        }
        cityPicker
    }


}
