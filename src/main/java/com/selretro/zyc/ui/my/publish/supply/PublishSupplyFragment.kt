/*
 * Edits a product (a supply) that arrives as a Parcelable argument, then uploads it as a new
 * product or as an update. showProduct fills the form from the product, and bindEvent wires the
 * type picker, image pickers, spec editor and upload button. Images come back from a file picker
 * through onActivityResult, and specs come back from a child fragment through onFragmentResult.
 * The imageSelectorType flag must be set before choose runs, because it decides where the picked
 * paths go. Uploading builds the parameter map inside a Flowable, compresses images with Tiny,
 * Base64-encodes them, and on success returns RESULT_OK and pops the fragment.
 */
package com.selretro.zyc.ui.my.publish.supply

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.majiaqi.lib.common.event.RxUtils
import android.majiaqi.lib.common.fragment.CommonFragment
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.majiaqi.lib.network.client.NetError
import android.majiaqi.lib.network.client.XSubscriber
import android.majiaqi.lib.tools.other.ZeroEditInputFilter
import android.majiaqi.lib.ui.picker.ActionSheetTools
import android.os.Bundle

import androidx.collection.ArrayMap

import com.selretro.zyc.R
import com.selretro.zyc.config.Config
import com.selretro.zyc.result.BaseResult
import com.selretro.zyc.result.bean.Product
import com.selretro.zyc.result.bean.ProductSpec
import com.selretro.zyc.tools.ImageFileUtil
import com.selretro.zyc.tools.isNull
import com.zxy.tiny.Tiny

import droidninja.filepicker.FilePickerBuilder
import droidninja.filepicker.FilePickerConst

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

import java.io.File

import kotlinx.android.synthetic.main.publish_supply_fragment.*

class PublishSupplyFragment : CommonFragment() {

    // Created on first use. submit and update read tvProductType's tag as the type id, so whatever
    // this sheet leaves on that view's tag is what gets sent.
    private val mActionSheetTools: ActionSheetTools by lazy(SupplyActionSheetToolsFactory)
    // Detail image entries: URLs from the loaded product, or local paths from the picker. The list
    // is capped at 9 by the adapter calls and the click handler, and update splits it by the
    // "http" prefix.
    private var banners = ArrayList<String>()
    // 0 routes picker results to the main image and 1 routes them to banners. Every picker launch
    // sets this first.
    private var imageSelectorType = 0
    // Local path of a newly picked main image. showProduct never sets it, so it stays empty until
    // the user picks one. submit refuses an empty value, and update then sends an empty mainImg.
    private var mainImage = ""
    private lateinit var mAlbumAdapter: SupplyImageAdapter
    private var specs: ArrayList<ProductSpec> = ArrayList()
    // Read from the arguments in showProduct. A null or empty id sends the upload button to
    // submit, otherwise to update.
    private var product: Product? = null

    companion object {
        fun newInstance(product: Product): PublishSupplyFragment {
            val fragment = PublishSupplyFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("product", product)
            }
            return fragment
        }
    }

    override fun contentViewId() = R.layout.publish_supply_fragment
    override fun initData() {

    }

    // The standards list is cast rather than copied. A null product leaves every field blank and
    // the lists empty.
    private fun showProduct() {
        product = arguments?.getParcelable("product")
        @Suppress("UNCHECKED_CAST")
        specs = (product?.standards ?: ArrayList()) as ArrayList<ProductSpec>
        tvProductType.text = product?.typeName ?: ""
        tvProductType.tag = product?.typeId
        tvProductName.setText(product?.title)
        tvPrice.setText(product?.price?.toString())
        tvExpressFee.setText(product?.expressFee?.toString())
        tvInventory.setText(product?.inventory?.toString())
        ILFactory.getLoader().loadNet(ivProductMainImage, product?.mainImg
                ?: "", ILoader.Options(R.drawable.upload, R.drawable.upload))
        tvContent.setText(product?.introduction ?: "")
        banners = ArrayList()
        // Empty entries are dropped after the split, so a null or blank detailsImg leaves an empty
        // list. For example, "a,,b" splits to three entries and keeps two.
        val list = product?.detailsImg?.split(",") ?: ArrayList<String>()
        banners.addAll(list)
        banners = ArrayList(banners.filter { it.isNotEmpty() })
        mAlbumAdapter.update(banners, 9)
    }

    // The adapter must exist before showProduct, which calls update on it.
    override fun initView(savedInstanceState: Bundle?) {
        btnBack.setOnClickListener { pop() }
        tvTitle.text = "供应编辑"
        mAlbumAdapter = SupplyImageAdapter(context)
        albumResult.adapter = mAlbumAdapter
        showProduct()
    }

    override fun bindEvent() {
        tvPrice.filters = arrayOf(ZeroEditInputFilter(2))
        tvProductType.setOnClickListener {
            mActionSheetTools.showBottomSelectView(context, Config.Data.classifyData(), tvProductType)
        }
        ivProductMainImage.setOnClickListener {
            imageSelectorType = 0
            choose(1)
        }
        // The last cell counts as the add slot, except when banners already holds 9 entries; then
        // that cell is treated as an image like the others.
        albumResult.setOnItemClickListener { parent, _, position, _ ->
            if (position == parent.childCount - 1) {
                if (banners.size == 9) {
                    showBigImage()
                } else {
                    imageSelectorType = 1
                    choose(9)
                }
            } else {
                showBigImage()
            }
        }
        // Positions past the end of banners, such as the add cell, are ignored. Returning true
        // consumes the long press so no click follows.
        albumResult.setOnItemLongClickListener { _, _, position, _ ->
            if (position < banners.size) {
                banners.removeAt(position)
                mAlbumAdapter.update(banners, 9)
            }
            return@setOnItemLongClickListener true
        }
        // Specs can only be edited once a default express fee is entered. The fee is passed to the
        // editor, and request code 1 is matched in onFragmentResult.
        btnSpecSetting.setOnClickListener {
            val expressFee = tvExpressFee.text.toString()
            if (expressFee.isNull("请设置默认运费后，添加规格")) {
                return@setOnClickListener
            }
            startForResult(SupplySpecEditorFragment.newInstance(specs, expressFee), 1)
        }
        btnUpload.setOnClickListener {
            if (product?.id.isNullOrEmpty()) submit()
            else update()
        }
    }

    // Only request 1 with RESULT_OK and a bundle replaces specs. If the bundle has no list under
    // "data", specs becomes empty.
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            @Suppress("UNCHECKED_CAST")
            specs = data.getParcelableArrayList("data") ?: ArrayList()
        }
    }

    @SuppressLint("CheckResult")
    private fun choose(max: Int) {
        getRxPermissions().request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe {
            if (it) {
                val originalPhotos = if (imageSelectorType == 0) arrayListOf(mainImage) else banners
                FilePickerBuilder.getInstance().setMaxCount(max)
                        .setSelectedFiles(originalPhotos)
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
                // Runs right after the picker launch so the transition applies to the picker
                // activity.
                hostActivity.overridePendingTransition(R.anim.common_move_right_in_activity, R.anim.common_move_left_out_activity)
            } else toast("未授予权限，无法使用当前功能")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker's selection replaces the old one entirely. For the main image only the first
        // path is kept.
        if (requestCode == FilePickerConst.REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            val photoPaths = data.getStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA)
            if (photoPaths.isNullOrEmpty()) {
                return
            }
            when (imageSelectorType) {
                0 -> {
                    mainImage = photoPaths[0]
                    ILFactory.getLoader().loadFile(ivProductMainImage, File(mainImage), null)
                }
                1 -> {
                    banners = photoPaths
                    mAlbumAdapter.update(banners, 9)
                }
            }
            toast("长按可移除图片")
        }
    }

    // Checks the fields in order and stops at the first one that fails. A main image is required
    // here, unlike update.
    private fun submit() {
        val typeId = tvProductType.tag?.toString() ?: ""
        if (typeId.isNull("请选择商品类型")) return
        val title = tvProductName.text.toString()
        if (title.isNull("请填写商品标题")) return
        val price = tvPrice.text.toString()
        if (price.isNull("请填写商品售价")) return
        val inventory = tvInventory.text.toString()
        if (inventory.isNull("请设置库存")) return
        if (mainImage.isNull("请上传商品主图")) return

        showLoading("")
        // The map is built inside the Flowable so compression and encoding happen in the stream
        // rather than directly here. Exactly one map is emitted, or an error is raised.
        Flowable.create<ArrayMap<String, Any>>({
            val params = Config.Http.buildParams()
            // The key here is productId, while update sends the same value under id.
            params["productId"] = product?.id
            params["typeId"] = typeId
            params["typeName"] = tvProductType.text.toString()
            params["title"] = title
            params["price"] = price
            params["merchantId"] = Config.SP["merchantId", ""]
            // A blank express fee is sent as "0".
            params["expressFee"] = if (tvExpressFee.text.isNullOrBlank()) "0" else tvExpressFee.text.toString()
            params["inventory"] = inventory
            params["introduction"] = tvContent.text.toString()
            params["standards"] = specs

            // Compression runs synchronously. A blank output path ends the stream with an error,
            // so no request is made.
            val result = Tiny.getInstance().source(mainImage).asFile().compressSync()
            if (result.outfile.isNullOrBlank()) {
                it.onError(Exception("商品主图处理出问题了"))
            } else {
                params["mainImg"] = ImageFileUtil.encodeBase64File(result.outfile)
                val banner = ArrayList<String>()
                // Every banner entry goes through batch compression, and each output path is
                // Base64-encoded in the order returned.
                val list = Tiny.getInstance().source(banners.toTypedArray()).batchAsFile().batchCompressSync().outfiles
                for (path in list) {
                    banner.add(ImageFileUtil.encodeBase64File(path))
                }
                params["banner"] = banner
                it.onNext(params)
            }
        }, BackpressureStrategy.ERROR)
                .flatMap(AddProductRequest)
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    // Hides the loading state and shows the server message either way. Only a
                    // successful result reports RESULT_OK to the caller and closes this screen.
                    override fun onSuccess(data: BaseResult) {
                        hideLoading()
                        toast(data.msg)
                        if (data.isSuccess()) {
                            setFragmentResult(Activity.RESULT_OK, Bundle())
                            pop()
                        }
                    }

                    override fun onFail(error: NetError) {
                        super.onFail(error)
                        toast(error.message)
                        hideLoading()
                    }
                })
    }

    // Same checks as submit but without the main image, since an existing product may keep its
    // current one.
    private fun update() {
        val typeId = tvProductType.tag?.toString() ?: ""
        if (typeId.isNull("请选择商品类型")) return
        val title = tvProductName.text.toString()
        if (title.isNull("请填写商品标题")) return
        val price = tvPrice.text.toString()
        if (price.isNull("请填写商品售价")) return
        val inventory = tvInventory.text.toString()
        if (inventory.isNull("请设置库存")) return

        showLoading("")
        Flowable.create<ArrayMap<String, Any>>({
            val params = Config.Http.buildParams()
            params["id"] = product?.id
            params["typeId"] = typeId
            params["typeName"] = tvProductType.text.toString()
            params["title"] = title
            params["price"] = price
            params["merchantId"] = Config.SP["merchantId", ""]
            params["expressFee"] = if (tvExpressFee.text.isNullOrBlank()) "0" else tvExpressFee.text.toString()
            params["inventory"] = inventory
            params["introduction"] = tvContent.text.toString()
            params["standards"] = specs

            // Sends an empty mainImg when no new image was picked or compression produced no file.
            if (mainImage.isEmpty()) {
                params["mainImg"] = ""
            } else {
                val result = Tiny.getInstance().source(mainImage).asFile().compressSync()
                if (result.outfile.isNullOrBlank()) {
                    params["mainImg"] = ""
                } else {
                    params["mainImg"] = ImageFileUtil.encodeBase64File(result.outfile)
                }
            }
            if (banners.isEmpty()) {
                params["banner"] = ArrayList<String>()
            } else {
                // Remote images are sent back as URLs; local ones are compressed and appended as Base64
                val list = banners.filter { it.startsWith("http") }.toMutableList()
                // Remote entries come first and compressed local ones are appended, so mixed order
                // is not kept. For example, [a URL, a local path] becomes [that URL, Base64 of the
                // local file].
                val local = banners.filter { !it.startsWith("http") }.toMutableList()
                if (local.isNotEmpty()) {
                    val compressList = Tiny.getInstance().source(local.toTypedArray()).batchAsFile().batchCompressSync().outfiles
                    for (path in compressList) {
                        // Compression outputs with empty paths are skipped, so a failed local
                        // image is left out of the list instead of failing the update.
                        if (path.isNotEmpty()) {
                            list.add(ImageFileUtil.encodeBase64File(path))
                        }
                    }
                }
                params["banner"] = list
            }

            // Unlike submit, no image failure here produces an error. The request is always
            // attempted.
            it.onNext(params)
        }, BackpressureStrategy.ERROR)
                .flatMap(UpdateProductRequest)
                .compose(bindToLifecycle())
                .compose(RxUtils.applySchedulers())
                .subscribe(object : XSubscriber<BaseResult>() {
                    override fun onSuccess(data: BaseResult) {
                        hideLoading()
                        toast(data.msg)
                        if (data.isSuccess()) {
                            setFragmentResult(Activity.RESULT_OK, Bundle())
                            pop()
                        }
                    }

                    override fun onFail(error: NetError) {
                        super.onFail(error)
                        toast(error.message)
                        hideLoading()
                    }
                })
    }

    private fun showBigImage() {

    }
}
