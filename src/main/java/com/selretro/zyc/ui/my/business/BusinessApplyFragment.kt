/*
 * Runs a merchant sign-up form, from field entry through server submission to a payment choice.
 * The fee amount comes in through the fragment arguments and is shown on the form. Area, photo and
 * verification-code inputs each fill their own view or field through separate flows: a lazily
 * built city picker, a permission-gated file picker whose result returns in onActivityResult, and
 * a countdown-guarded code request. check() reads all of these, validates them in order, and only
 * then posts the application.
 */
package com.selretro.zyc.ui.my.business

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.Kits
import android.majiaqi.lib.tools.other.CountDownButtonHelper
import android.majiaqi.lib.tools.other.GsonUtils
import android.majiaqi.lib.tools.other.RegularUtils
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.BaseTResult
import com.selretro.zyc.tools.AppJsonFileReader
import com.selretro.zyc.tools.ImageFileUtil
import com.selretro.zyc.tools.isNotPhone
import com.selretro.zyc.tools.isNull
import com.selretro.zyc.ui.pay.PayPickerPanel
import com.lljjcoder.citypickerview.model.JsonArea
import com.lljjcoder.citypickerview.widget.CityPicker

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst

import kotlinx.android.synthetic.main.business_apply_fragment.*

import java.io.File

class BusinessApplyFragment : CommonFragment() {

    override fun contentViewId(): Int {
        return R.layout.business_apply_fragment
    }

    companion object {
        /**
         * Stores the fee under the "money" key, which initView reads back.
         */
        fun newInstance(money: String): BusinessApplyFragment {
            val fragment = BusinessApplyFragment()
            val arguments = Bundle()
            arguments.apply {
                this.putString("money", money)
            }
            fragment.arguments = arguments
            return fragment
        }
    }


    /**
     * Fee text shown on the form and in the payment prompt; keeps "0" until initView reads the
     * arguments.
     */
    var money = "0"
    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        tvTitle.text = "商家入驻"
        btnBack.setOnClickListener { pop() }
        // The helper must be created here, before any tap on btnCode, because getCode and
        // showDownBtn use the lateinit field.
        mCountDownButtonHelper = CountDownButtonHelper(btnCode, "发送验证码", "", 60, 1)
        btnCode.setOnClickListener {
            getCode()
        }
        money = arguments?.getString("money") ?: "0"
        // A missing argument falls back to "0" and stays visible. Only an explicit empty string
        // hides the fee row.
        if (TextUtils.equals(money, "")) {
            moneyView.visibility = View.GONE
        } else {
            moneyView.visibility = View.VISIBLE
        }
        tvApplyMoney.text = money + "元"
    }

    override fun bindEvent() {
        tvArea.setOnClickListener {
            Kits.XKeyboard.hideKeyboard(tvName)
            cityPicker!!.show()
        }
        ivShopImage.setOnClickListener {
            // The slot index must be set before choose(), because onActivityResult reads it later
            // to decide which image the picked file fills.
            imageSelectorType = 0
            choose()
        }
        ivBusinessImage.setOnClickListener {
            imageSelectorType = 1
            choose()
        }
        btnLogin.setOnClickListener {
            check()
        }

    }

    /**
     * Validates the fields in order and returns at the first one the extension checks reject, so
     * only one problem is reported per tap. The terms checkbox is checked last, and nothing is
     * sent until every check passes.
     */
    private fun check() {
        Kits.XKeyboard.hideKeyboard(tvName)
        val name = tvName.text.toString()
        if (name.isNull("请填写法人姓名")) return
        val merchantName = tvShopName.text.toString()
        if (merchantName.isNull("请填写商户名称")) return
        val locationMessage = tvArea.text.toString()
        if (locationMessage.isNull("选择地区信息")) return
        val address = tvAddress.text.toString()
        if (address.isNull("请填写详细地址")) return
        val idCard = tvIDNum.text.toString()
        if (idCard.isNull("请填写身份证号码")) return
        val phone = userAccountV.text.toString()
        // The phone number gets isNotPhone here, which is stricter than the isNull check in
        // getCode.
        if (phone.isNotPhone("请填写手机号码")) return
        val code = tvCode.text.toString()
        if (code.isNull("请填写验证码")) return
        if (shopImage.isNull("请上传门店照片")) return
        if (businessImage.isNull("请上传营业执照")) return
        // The scope text passes through replaceBlank before it is validated, so the checked value
        // is also the value sent.
        val businessScope = RegularUtils.replaceBlank(tvBusinessScope.text.toString())
        if (businessScope.isNull("请填写经营范围")) return
        if (!btnRule.isChecked) {
            toast("阅读并同意《商家申请条款》")
            return
        }

        val params = Config.Http.buildParams()
        params["name"] = name
        params["merchantName"] = merchantName
        params["locationMessage"] = locationMessage
        params["merchantAddress"] = address
        params["idCard"] = idCard
        params["merchantPhone"] = phone
        params["code"] = code
        // Both images are sent as Base64 of the file contents read from the stored local paths,
        // not as the paths themselves.
        params["merchantImg"] = ImageFileUtil.encodeBase64File(shopImage)
        params["businessLicense"] = ImageFileUtil.encodeBase64File(businessImage)
        params["businessScope"] = businessScope
        showLoading("")
        Config.Http.dataApi
                .applyMerchant(params)
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseTResult<String>>() {
                    override fun onSuccess(data: BaseTResult<String>) {
                        hideLoading()
                        toast(data.msg)
                        // The server message is shown whether or not the call succeeded. The
                        // payment panel opens only on success.
                        if (data.isSuccess) {
                            PayPickerPanel(context!!, ISimpleCallback {
                                // Choices "1" and "2" show a toast and pop this fragment, "cancel"
                                // finishes the host, and any other value does nothing.
                                when (it) {
                                    "1" -> {
                                        toast("支付宝支付暂未开放")
                                        pop()
                                    }
                                    "2" -> {
                                        toast("微信支付暂未开放")
                                        pop()
                                    }
                                    "cancel" -> {
                                        finish()
                                    }
                                }
                            }).show("需支付入驻费￥${money}元", "2")
                        }
                    }

                    override fun onFail(error: NetError) {
                        // Delegates error handling to the base subscriber, then clears the loading
                        // state that showLoading set before the request.
                        super.onFail(error)
                        hideLoading()
                    }
                })
    }

    // 0: shop photo, 1: business licence
    private var imageSelectorType = 0
    private var shopImage = ""
    private var businessImage = ""



    /**
     * Built on the first tap of tvArea. It reads area.json, parses it into JsonArea, and starts
     * the wheels at Config.currentPoint's province, city and district.
     */
    private val cityPicker by lazy {
        val str = AppJsonFileReader.getJson(context, "area.json")
        val bean = GsonUtils.fromJson<JsonArea>(str, JsonArea::class.java)
        CityPicker
                .Builder(context)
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
                .build(bean.dataList)
                ?.apply {

                    this.setOnCityItemClickListener(object : CityPicker.OnCityItemClickListener {

                        override fun onSelected(vararg citySelected: String?) {
                            // Joins province, city and district with no separator; for example,
                            // "A", "B" and "C" become "ABC".
                            val text = "${citySelected[0]}${citySelected[1]}${citySelected[2]}"
                            tvArea.text = text
                        }

                        override fun onCancel() {

                        }

                    })
                }

    }

    /**
     * Asks for both storage permissions together; the picker opens only if all of them are
     * granted.
     */
    @SuppressLint("CheckResult")
    private fun choose() {
        getRxPermissions()
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {
                        FilePickerBuilder.instance
                                .setMaxCount(1)
                                .setSelectedFiles(if (imageSelectorType == 0) arrayListOf(shopImage) else arrayListOf(businessImage))
                                .setActivityTheme(R.style.FilePickerTheme)
                                .setActivityTitle("图片选择") // 标题
                                .enableVideoPicker(false)
                                .enableCameraSupport(true)
                                .showGifs(false)
                                .showFolderView(true)
                                .enableSelectAll(false)
                                .enableImagePicker(true)
                                .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .pickPhoto(this)
                        // Overrides the activity transition right after the picker launch so the
                        // slide animations apply to it.
                        hostActivity.overridePendingTransition(
                                R.anim.common_move_right_in_activity,
                                R.anim.common_move_left_out_activity)
                    } else {
                        toast("未授予权限，无法使用当前功能")
                    }
                }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Handles only a successful photo-picker result that carries data. Other request codes
        // have already been passed to super.
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK && intent != null) {
            val photoPaths = intent
                    .getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA)
            // An empty or missing selection leaves both the stored path and the preview unchanged.
            if (photoPaths.isNullOrEmpty()) {
                return
            }
            // Only the first path is used, which matches the maximum count of one. A slot value
            // other than 0 or 1 is ignored.
            when (imageSelectorType) {
                0 -> {
                    shopImage = photoPaths[0]
                    ILFactory.getLoader().loadFile(ivShopImage, File(photoPaths[0]), null)
                }
                1 -> {
                    businessImage = photoPaths[0]
                    ILFactory.getLoader().loadFile(ivBusinessImage, File(photoPaths[0]), null)

                }
            }
        }
    }

    private lateinit var mCountDownButtonHelper: CountDownButtonHelper

    /**
     * The only place the countdown starts or stops; getCode uses it for both.
     */
    private fun showDownBtn(start: Boolean) {
        if (start) {
            mCountDownButtonHelper.start(false)
        } else {
            mCountDownButtonHelper.stop(true)
        }
    }

    /**
     * Starts the countdown before the request, so the button is blocked while the request is in
     * flight. It is reset when the server reports failure or the call fails.
     */
    private fun getCode() {
        val phone = userAccountV.text.toString()
        if (phone.isNull("请输入手机号码")) return
        showDownBtn(true)
        Config.Http.dataApi
                .getApplyCode(phone)
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                        if (data.isSuccess) {
                            toast(data.msg)
                        } else {
                            showDownBtn(false)
                        }
                    }

                    override fun onFail(error: NetError) {
                        super.onFail(error)
                        showDownBtn(false)
                    }
                })
    }


}
